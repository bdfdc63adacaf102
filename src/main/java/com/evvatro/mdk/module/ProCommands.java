/*
 * Builds and keeps the serial command strings for the module's registers as space-separated hex
 * byte text, keyed by readable item labels. Every constructor ends in the two-argument one. That
 * constructor stores the frequency and firmware version, fills every map and list in
 * produceCommands, then trims them in updateCommands. On 868 modules the CSMA entries give way to
 * LBT entries at the same addresses, and firmware below major version 2 loses the encryption and
 * join entries. Register strings come from toReadByteString and toWriteByteString, and
 * command-register strings from makeCMDString and readBuildCommand. setFreq and setType re-run the
 * trimming on the same map objects the getters hand out.
 */
package com.evvatro.mdk.module;

import com.evvatro.mdk.module.param.R2ModuleCommand;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Essentially, this class is a database for Register Read and Write
 * commands used to configure the module's serial interface.
 * It keeps the register command strings in a few convenient maps.
 */
public class ProCommands {

    protected static final String READ = "Read";
    protected static final String WRITE = "Write";
    protected static final String READ_NV = "Read NV";
    protected static final String PROGRAM = "Write NV";
    protected static final String CMD = "CMD Register Commands";

    /**
     * Each map goes from an item label to its command as hex byte text. For example, a volatile
     * read of a register that needs no escape is "FF 02 FE " followed by the register's hex text.
     * All are LinkedHashMaps, so keys come back in insertion order, and entries added later by
     * updateCommands go to the end.
     */
    protected List<String> COMMANDS;
    protected Map<String, String> READ_ITEMS;
    protected Map<String, String> READ_NV_ITEMS;
    protected Map<String, String> WRITE_ITEMS;
    protected Map<String, String> PROGRAM_ITEMS;
    protected Map<String, String> CMD_ITEMS;
    /**
     * Plain label lists, not maps; updateCommands adds or removes LASTNETAD in both to follow the
     * firmware version.
     */
    protected List<String> MULTI_READ_STRINGS;
    protected List<String> MULTI_WRITE_STRINGS;

    /**
     * freq and majorFirmwareVersion are the inputs updateCommands reads; type is stored by the
     * Type constructor and by setType.
     */
    protected Module.Freq freq;
    protected Module.Type type;
    protected int majorFirmwareVersion;

    /**
     * Item labels used as map keys. One label can sit in several maps with different addresses:
     * POWER_MODE is register 0x4D in READ_ITEMS and WRITE_ITEMS but 0x02 in READ_NV_ITEMS and
     * PROGRAM_ITEMS.
     */
    public static final String CRC_ERR_COUNT = "CRC Error Count";
    public static final String HOP_TABLE = "Channel Hop Table";
    public static final String POWER_MODE = "TX Output Power Mode";
    public static final String UART_DATA_RATE = "UART Baud Rate";
    public static final String NETWORK_MODE = "Network Addressing Mode";
    public static final String TX_TIMEOUT = "Transmit Wait Timeout";
    public static final String MAX_TX_RETRIES = "Maximum Transmit Retries";
    public static final String USE_CRC = "CRC Enable";
    public static final String UART_MTU = "UART Byte Count Trigger";
    public static final String SHOW_VERSION = "Show Version";
    public static final String CSMA_MODE = "CSMA Enable";
    public static final String LBT_MODE = "LBT Enable";
    public static final String OP_MODE = "Idle Mode";
    public static final String ACK_ON_WAKE = "ACK on Wake";
    public static final String USER_DEST_ID = "User Destination Address";
    public static final String USER_SRC_ID = "User Source Address";
    public static final String USER_ID_MASK = "User ID Mask";
    public static final String DEST_DSN = "Destination DSN Address";
    public static final String EXCEPTION_MASK = "Legacy Exception Mask";
    public static final String CMD_HALT = "CMD Halts Traffic";
    public static final String COMPAT_MODE = "Compatibility Mode";
    public static final String AUTO_ADDR = "Auto Addressing";
    public static final String MY_DSN = "Local DSN Address";
    public static final String CUST_ID = "Custom ID";
    public static final String RELEASE_NUM = "Release Number";
    public static final String EXCEPTION = "Legacy Exception Code";
    public static final String LGP_RSSI = "Last Good Packet RSSI";
    public static final String IMMED_RSSI = "Immediate RSSI";
    public static final String FIRMWARE_VER = "Firmware Version";
    public static final String NVCYCLE = "Non-Volatile Erase Cycles";
    public static final String LSTATUS = "Status Lines";
    // Encryption
    public static final String SECSTAT = "Security Status";
    public static final String JOINST = "Join Status";
    public static final String EEXFLAG0 = "Exception Flags 0";
    public static final String EEXFLAG1 = "Exception Flags 1";
    public static final String EEXMASK0 = "Exception Mask 0";
    public static final String EEXMASK1 = "Exception Mask 1";
    public static final String PKTOPT = "Packet Options";
    public static final String SECOPT = "Security Options";
    public static final String LASTNETAD = "Last Network Address Assigned";

    /**
     * Labels for CMD_ITEMS, whose strings are all built around PRModule.REG_COMMAND rather than a
     * configuration register address.
     */
    public static final String SEND_PACKET = "Send Packet";
    public static final String GET_PACKET_HEADER = "Get Packet Header";
    public static final String GET_PACKET_DATA = "Get Packet Data";
    public static final String GET_PACKET_HEADER_AND_DATA = "Get Packet Header and Data";
    public static final String CLEAR_RECEIVED_PACKET = "Clear Received Packet";
    public static final String CLEAR_OUTBOUND_BUFFER = "Clear Outbound Buffer";
    public static final String CLEAR_INPUT_BUFFER = "Clear Input Buffer";
    // Encryption
    public static final String JOIN_HALT_JOIN = "Halt Join";
    public static final String JOIN_GENERATE_KEY = "Generate Key";
    public static final String JOIN_BEGIN_JOIN = "Begin Join";
    public static final String WRITE_V_KEY = "Write Volatile Key";
    public static final String WRITE_NV_KEY = "Write Non-Volatile Key";
    public static final String CLEAR_V_KEY = "Clear Volatile Key";
    public static final String CLEAR_NV_KEY = "Clear Non-Volatile Key";
    public static final String RELOAD_KEY = "Reload Key";
    public static final String NV_RESET = "Factory Defaults Reset";

    public static final String GET_BUILD_OPT = "Get Firmware Build Option";

    /**
     * Equivalent to ProCommands(Module.Freq.F916, 2).
     */
    public ProCommands() {
        this(Module.Freq.F916);
    }

    /**
     * Uses major firmware version 2, which hasEncryption counts as encrypted, so all encryption
     * items are kept.
     */
    public ProCommands(Module.Freq freq) {
        this(freq, 2);
    }

    /**
     * Builds the default set (F916, major version 2) and stores the type.
     */
    public ProCommands(Module.Type type) {
        // type is assigned only after the chained constructor has built and trimmed the maps, and
        // no further update runs here.
        this();
        this.type = type;
    }

    public ProCommands(Module.Freq freq, int majorFirmwareVersion) {
        // Both fields must be set before produceCommands and updateCommands run, because
        // updateCommands reads them through isPro868 and hasEncryption.
        this.freq = freq;
        this.majorFirmwareVersion = majorFirmwareVersion;
        // Builds the full set, including the CSMA items and all encryption items, then lets
        // updateCommands make the 868 and version adjustments.
        produceCommands();
        updateCommands();
    }

    /**
     * The double-brace initializers below create anonymous subclasses of LinkedList and
     * LinkedHashMap. These are Serializable with no serialVersionUID, and the annotation silences
     * that warning.
     */
    @SuppressWarnings("serial")
    protected void produceCommands() {
        // The order here is the order getCommands returns: Read, Write, Read NV, Write NV, CMD.
        COMMANDS = new LinkedList<String>() {{
            add(READ);
            add(WRITE);
            add(READ_NV);
            add(PROGRAM);
            add(CMD);
        }};

        // Volatile register reads. Every WRITE_ITEMS key is here with the same address. The map
        // also holds entries with no write form: EXCEPTION, LGP_RSSI, IMMED_RSSI, LSTATUS,
        // SECSTAT, JOINST and the two exception flag registers.
        READ_ITEMS = new LinkedHashMap<String, String>() {{
            put(CRC_ERR_COUNT, toReadByteString((byte)0x40));
            put(HOP_TABLE, toReadByteString((byte)0x4B));
            put(POWER_MODE, toReadByteString((byte)0x4D));
            put(UART_DATA_RATE, toReadByteString((byte)0x4E));
            put(NETWORK_MODE, toReadByteString((byte)0x4F));
            put(TX_TIMEOUT, toReadByteString((byte)0x50));
            put(MAX_TX_RETRIES, toReadByteString((byte)0x52));
            put(USE_CRC, toReadByteString((byte)0x53));
            put(UART_MTU, toReadByteString((byte)0x54));
            // CSMA_MODE is always inserted here; for 868 modules updateCommands replaces it with
            // LBT_MODE at the same address, 0x56.
            put(CSMA_MODE, toReadByteString((byte)0x56));
            put(OP_MODE, toReadByteString((byte)0x58));
            put(ACK_ON_WAKE, toReadByteString((byte)0x59));
            put(USER_DEST_ID, toReadByteString((byte)0x5A));
            put(USER_SRC_ID, toReadByteString((byte)0x5E));
            put(USER_ID_MASK, toReadByteString((byte)0x62));
            put(DEST_DSN, toReadByteString((byte)0x68));
            put(EXCEPTION_MASK, toReadByteString((byte)0x6C));
            put(CMD_HALT, toReadByteString((byte)0x6E));
            put(COMPAT_MODE, toReadByteString((byte)0x70));
            put(AUTO_ADDR, toReadByteString((byte)0x71));
            put(EXCEPTION, toReadByteString((byte)0x79));
            put(LGP_RSSI, toReadByteString((byte)0x7B));
            put(IMMED_RSSI, toReadByteString((byte)0x7C));
            put(LSTATUS, toReadByteString((byte) 0xC6));
            put(SECSTAT, toReadByteString((byte) 0xC9));
            put(JOINST, toReadByteString((byte) 0xCA));
            put(EEXFLAG0, toReadByteString((byte) 0xCF));
            put(EEXFLAG1, toReadByteString((byte) 0xCE));
            put(EEXMASK0, toReadByteString((byte) 0xD2));
            put(EEXMASK1, toReadByteString((byte) 0xD1));
            put(PKTOPT, toReadByteString((byte) 0xD3));
            put(SECOPT, toReadByteString((byte) 0xD4));
        }};

        // Non-volatile reads use different addresses for the same labels, e.g. HOP_TABLE is 0x00
        // here and 0x4B in READ_ITEMS. Every PROGRAM_ITEMS key appears here with the same address.
        // The map also holds FIRMWARE_VER, MY_DSN, CUST_ID and RELEASE_NUM, which have no program
        // form.
        READ_NV_ITEMS = new LinkedHashMap<String, String>() {{
            put(HOP_TABLE, toReadByteString((byte)0x00));
            put(POWER_MODE, toReadByteString((byte)0x02));
            put(UART_DATA_RATE, toReadByteString((byte)0x03));
            put(NETWORK_MODE, toReadByteString((byte)0x04));
            put(TX_TIMEOUT, toReadByteString((byte)0x05));
            put(MAX_TX_RETRIES, toReadByteString((byte)0x07));
            put(USE_CRC, toReadByteString((byte)0x08));
            put(UART_MTU, toReadByteString((byte)0x09));
            put(SHOW_VERSION, toReadByteString((byte)0x0A));
            put(CSMA_MODE, toReadByteString((byte)0x0B));
            put(OP_MODE, toReadByteString((byte)0x0D));
            put(ACK_ON_WAKE, toReadByteString((byte)0x0E));
            put(USER_DEST_ID, toReadByteString((byte)0x0F));
            put(USER_SRC_ID, toReadByteString((byte)0x13));
            put(USER_ID_MASK, toReadByteString((byte)0x17));
            // Inserted between USER_ID_MASK and DEST_DSN, so that is where it appears in
            // getReadNVItemStrings even though its address is much higher.
            put(FIRMWARE_VER, toReadByteString((byte)0xC0));
            put(DEST_DSN, toReadByteString((byte)0x1D));
            put(EXCEPTION_MASK, toReadByteString((byte)0x21));
            put(CMD_HALT, toReadByteString((byte)0x23));
            put(COMPAT_MODE, toReadByteString((byte)0x25));
            put(AUTO_ADDR, toReadByteString((byte)0x26));
            put(MY_DSN, toReadByteString((byte)0x34));
            put(CUST_ID, toReadByteString((byte)0x39));
            put(RELEASE_NUM, toReadByteString((byte)0x78));
            put(EEXMASK0, toReadByteString((byte) 0x82));
            put(EEXMASK1, toReadByteString((byte) 0x81));
            put(PKTOPT, toReadByteString((byte) 0x83));
            put(SECOPT, toReadByteString((byte) 0x84));
            put(LASTNETAD, toReadByteString((byte) 0x8C));
        }};

        // Volatile writes, built with toWriteByteString on the same addresses READ_ITEMS uses for
        // these labels.
        WRITE_ITEMS = new LinkedHashMap<String, String>() {{
            put(CRC_ERR_COUNT, toWriteByteString((byte)0x40));
            put(HOP_TABLE, toWriteByteString((byte)0x4B));
            put(POWER_MODE, toWriteByteString((byte)0x4D));
            put(UART_DATA_RATE, toWriteByteString((byte)0x4E));
            put(NETWORK_MODE, toWriteByteString((byte)0x4F));
            put(TX_TIMEOUT, toWriteByteString((byte)0x50));
            put(MAX_TX_RETRIES, toWriteByteString((byte)0x52));
            put(USE_CRC, toWriteByteString((byte)0x53));
            put(UART_MTU, toWriteByteString((byte)0x54));
            put(CSMA_MODE, toWriteByteString((byte)0x56));
            put(OP_MODE, toWriteByteString((byte)0x58));
            put(ACK_ON_WAKE, toWriteByteString((byte)0x59));
            put(USER_DEST_ID, toWriteByteString((byte)0x5A));
            put(USER_SRC_ID, toWriteByteString((byte)0x5E));
            put(USER_ID_MASK, toWriteByteString((byte)0x62));
            put(DEST_DSN, toWriteByteString((byte)0x68));
            put(EXCEPTION_MASK, toWriteByteString((byte)0x6C));
            put(CMD_HALT, toWriteByteString((byte)0x6E));
            put(COMPAT_MODE, toWriteByteString((byte)0x70));
            put(AUTO_ADDR, toWriteByteString((byte)0x71));
            put(EEXMASK0, toWriteByteString((byte) 0xD2));
            put(EEXMASK1, toWriteByteString((byte) 0xD1));
            put(PKTOPT, toWriteByteString((byte) 0xD3));
            put(SECOPT, toWriteByteString((byte) 0xD4));
        }};

        // Non-volatile writes, built with toWriteByteString on the READ_NV_ITEMS addresses for
        // these labels.
        PROGRAM_ITEMS = new LinkedHashMap<String, String>() {{
            put(HOP_TABLE, toWriteByteString((byte)0x00));
            put(POWER_MODE, toWriteByteString((byte)0x02));
            put(UART_DATA_RATE, toWriteByteString((byte)0x03));
            put(NETWORK_MODE, toWriteByteString((byte)0x04));
            put(TX_TIMEOUT, toWriteByteString((byte)0x05));
            put(MAX_TX_RETRIES, toWriteByteString((byte)0x07));
            put(USE_CRC, toWriteByteString((byte)0x08));
            put(UART_MTU, toWriteByteString((byte)0x09));
            put(SHOW_VERSION, toWriteByteString((byte)0x0A));
            put(CSMA_MODE, toWriteByteString((byte)0x0B));
            put(OP_MODE, toWriteByteString((byte)0x0D));
            put(ACK_ON_WAKE, toWriteByteString((byte)0x0E));
            put(USER_DEST_ID, toWriteByteString((byte)0x0F));
            put(USER_SRC_ID, toWriteByteString((byte)0x13));
            put(USER_ID_MASK, toWriteByteString((byte)0x17));
            put(DEST_DSN, toWriteByteString((byte)0x1D));
            put(EXCEPTION_MASK, toWriteByteString((byte)0x21));
            put(CMD_HALT, toWriteByteString((byte)0x23));
            put(COMPAT_MODE, toWriteByteString((byte)0x25));
            put(AUTO_ADDR, toWriteByteString((byte)0x26));
            put(EEXMASK0, toWriteByteString((byte) 0x82));
            put(EEXMASK1, toWriteByteString((byte) 0x81));
            put(PKTOPT, toWriteByteString((byte) 0x83));
            put(SECOPT, toWriteByteString((byte) 0x84));
            put(LASTNETAD, toWriteByteString((byte) 0x8C));
        }};

        // Command-register entries. All but GET_BUILD_OPT go through makeCMDString.
        CMD_ITEMS = new LinkedHashMap<String, String>() {{
            put(SEND_PACKET, makeCMDString(PRModule.CMD_SENDP));
            put(GET_PACKET_HEADER, makeCMDString(PRModule.CMD_GETPH));
            put(GET_PACKET_DATA, makeCMDString(PRModule.CMD_GETPD));
            put(GET_PACKET_HEADER_AND_DATA, makeCMDString(PRModule.CMD_GETPHD));
            // Built by readBuildCommand instead. A command code at or above 0x80 is negative as a
            // Java byte, and for such a code that method emits an extra FE and a reduced code.
            put(GET_BUILD_OPT, readBuildCommand(PRModule.CMD_GET_BUILDOPT));
            put(CLEAR_RECEIVED_PACKET, makeCMDString(PRModule.CMD_CLRRXP));
            put(CLEAR_OUTBOUND_BUFFER, makeCMDString(PRModule.CMD_CLROB));
            put(CLEAR_INPUT_BUFFER, makeCMDString(PRModule.CMD_CLRIB));
            put(JOIN_HALT_JOIN, makeCMDString(PRModule.CMD_JOINCTL, PRModule.CMD_JOIN_HALT));
            put(JOIN_GENERATE_KEY, makeCMDString(PRModule.CMD_JOINCTL, PRModule.CMD_JOIN_BE_MASTER));
            put(JOIN_BEGIN_JOIN, makeCMDString(PRModule.CMD_JOINCTL, PRModule.CMD_JOIN_START));
            // The key type is followed by sixteen 0x00 bytes. updateCommands builds this same
            // entry again, so both copies must stay alike.
            put(WRITE_V_KEY, makeCMDString(PRModule.CMD_WRKEY, PRModule.NKV_KEY_TYPE, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00));
            put(WRITE_NV_KEY, makeCMDString(PRModule.CMD_WRKEY, PRModule.NKN_KEY_TYPE, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                    (byte)0x00, (byte)0x00));
            put(CLEAR_V_KEY, makeCMDString(PRModule.CMD_CLRKEY, PRModule.NKV_KEY_TYPE));
            put(CLEAR_NV_KEY, makeCMDString(PRModule.CMD_CLRKEY, PRModule.NKN_KEY_TYPE));
            put(RELOAD_KEY, makeCMDString(PRModule.CMD_RLDKEY));
            // Sends its command code with two check bytes from PRModule; updateCommands never
            // removes this entry.
            put(NV_RESET, makeCMDString(PRModule.CMD_NV_SET_DEFAULT, PRModule.CMD_NV_DEFAULT_CHECKBYTE_1, PRModule.CMD_NV_DEFAULT_CHECKBYTE_2));
        }};

        // Insertion order is kept. LASTNETAD starts last, and if updateCommands removes and later
        // restores it, it goes back to the end.
        MULTI_READ_STRINGS = new LinkedList<String>(){{
            add(USER_DEST_ID);
            add(USER_SRC_ID);
            add(USER_ID_MASK);
            add(DEST_DSN);
            add(MY_DSN);
            add(CUST_ID);
            add(FIRMWARE_VER);
            add(NVCYCLE);
            add(LASTNETAD);
        }};

        MULTI_WRITE_STRINGS = new LinkedList<String>(){{
            add(USER_DEST_ID);
            add(USER_SRC_ID);
            add(USER_ID_MASK);
            add(DEST_DSN);
            add(LASTNETAD);
        }};
    }

    /**
     * The first vararg is the command code and any further bytes are its parameters. All are
     * passed to R2ModuleCommand.formatWriteCommandString as a write to PRModule.REG_COMMAND.
     */
    private String makeCMDString(byte... commandCodeAndOtherPossibleParams) {
        return R2ModuleCommand.formatWriteCommandString(PRModule.REG_COMMAND, commandCodeAndOtherPossibleParams);
    }

    /**
     * Builds FF, a length byte, PRModule.REG_COMMAND, then the code. A code below 0x80 is
     * non-negative as a byte and gives length 2. A code of 0x80 or more is negative, so it is sent
     * as FE followed by the code minus 0x80, and the length becomes 3. If unsignedInt returns 0x90
     * for (byte)0x90, the last byte is 0x10.
     */
    public String readBuildCommand(byte commandCode) {
        byte[] command;
        if (commandCode < 0) {
            command = new byte[] { (byte)0xFF, 3, PRModule.REG_COMMAND, (byte)0xFE, (byte) (ByteUtilities.unsignedInt(commandCode) - 0x80) };
        } else {
            command = new byte[] { (byte)0xFF, 2, PRModule.REG_COMMAND, commandCode };
        }

        return ByteUtilities.toByteString(command);
    }

    /**
     * Byte-array form of toReadByteString: FF, length, FE, then the address. When
     * needsCommandEscape is true, one more FE is added and the length becomes 3.
     */
    public byte[] formatReadCommandByteArray(byte registerAddress) {
        // Computed before the branch and placed last in both layouts.
        byte escapedAddress = ByteUtilities.escapeIfNeeded(registerAddress);
        byte[] returnVal;

        if (ByteUtilities.needsCommandEscape(registerAddress)) {
            // Need to add extra escape byte
            returnVal = new byte[] {(byte) 0xFF, 0x03, (byte) 0xFE, (byte) 0xFE, escapedAddress };
        } else {
            returnVal = new byte[] {(byte) 0xFF, 0x02, (byte) 0xFE, escapedAddress };
        }

        return returnVal;
    }

    /**
     * Swaps the CSMA items for LBT items on 868 modules (and back otherwise),
     * and adds or removes the encryption items depending on the firmware version.
     */
    private void updateCommands() {
        // Every add is guarded by containsKey or contains, so calling this repeatedly leaves the
        // maps unchanged, and only a change of freq or version moves entries. A re-added key goes
        // to the end of its LinkedHashMap. After setFreq(F868) and then setFreq(F916), CSMA_MODE
        // moves from its place after UART_MTU to the last position of READ_ITEMS.
        if (isPro868()) {
            READ_ITEMS.remove(CSMA_MODE);
            WRITE_ITEMS.remove(CSMA_MODE);
            READ_NV_ITEMS.remove(CSMA_MODE);
            PROGRAM_ITEMS.remove(CSMA_MODE);

            // LBT_MODE reuses the CSMA addresses, 0x56 for volatile and 0x0B for non-volatile, so
            // only the label changes.
            if (!READ_ITEMS.containsKey(LBT_MODE)) {
                READ_ITEMS.put(LBT_MODE, toReadByteString((byte) 0x56));
            }
            if (!WRITE_ITEMS.containsKey(LBT_MODE)) {
                WRITE_ITEMS.put(LBT_MODE, toWriteByteString((byte) 0x56));
            }
            if (!READ_NV_ITEMS.containsKey(LBT_MODE)) {
                READ_NV_ITEMS.put(LBT_MODE, toReadByteString((byte) 0x0B));
            }
            if (!PROGRAM_ITEMS.containsKey(LBT_MODE)) {
                PROGRAM_ITEMS.put(LBT_MODE, toWriteByteString((byte) 0x0B));
            }
        } else {
            READ_ITEMS.remove(LBT_MODE);
            WRITE_ITEMS.remove(LBT_MODE);
            READ_NV_ITEMS.remove(LBT_MODE);
            PROGRAM_ITEMS.remove(LBT_MODE);

            // These addresses must match those produceCommands used for CSMA_MODE, because this
            // branch restores it after an 868 setting.
            if (!READ_ITEMS.containsKey(CSMA_MODE)) {
                READ_ITEMS.put(CSMA_MODE, toReadByteString((byte) 0x56));
            }
            if (!WRITE_ITEMS.containsKey(CSMA_MODE)) {
                WRITE_ITEMS.put(CSMA_MODE, toWriteByteString((byte) 0x56));
            }
            if (!READ_NV_ITEMS.containsKey(CSMA_MODE)) {
                READ_NV_ITEMS.put(CSMA_MODE, toReadByteString((byte) 0x0B));
            }
            if (!PROGRAM_ITEMS.containsKey(CSMA_MODE)) {
                PROGRAM_ITEMS.put(CSMA_MODE, toWriteByteString((byte) 0x0B));
            }
        }

        // Restores exactly the entries the else branch removes, using the addresses
        // produceCommands used. The EEXFLAG, EEXMASK, PKTOPT and LSTATUS entries are touched by
        // neither branch and stay for any version.
        if (hasEncryption()) {
            if (!READ_ITEMS.containsKey(JOINST)) {
                READ_ITEMS.put(JOINST, toReadByteString((byte) 0xCA));
            }
            if (!READ_ITEMS.containsKey(SECOPT)) {
                READ_ITEMS.put(SECOPT, toReadByteString((byte) 0xD4));
            }
            if (!READ_ITEMS.containsKey(SECSTAT)) {
                READ_ITEMS.put(SECSTAT, toReadByteString((byte) 0xC9));
            }

            if (!READ_NV_ITEMS.containsKey(SECOPT)) {
                READ_NV_ITEMS.put(SECOPT, toReadByteString((byte) 0x84));
            }
            if (!READ_NV_ITEMS.containsKey(LASTNETAD)) {
                READ_NV_ITEMS.put(LASTNETAD, toReadByteString((byte) 0x8C));
            }

            if (!WRITE_ITEMS.containsKey(SECOPT)) {
                WRITE_ITEMS.put(SECOPT, toWriteByteString((byte) 0xD4));
            }

            if (!PROGRAM_ITEMS.containsKey(SECOPT)) {
                PROGRAM_ITEMS.put(SECOPT, toWriteByteString((byte) 0x84));
            }
            if (!PROGRAM_ITEMS.containsKey(LASTNETAD)) {
                PROGRAM_ITEMS.put(LASTNETAD, toWriteByteString((byte) 0x8C));
            }

            if (!MULTI_READ_STRINGS.contains(LASTNETAD)) {
                MULTI_READ_STRINGS.add(LASTNETAD);
            }
            if (!MULTI_WRITE_STRINGS.contains(LASTNETAD)) {
                MULTI_WRITE_STRINGS.add(LASTNETAD);
            }

            if (!CMD_ITEMS.containsKey(CLEAR_INPUT_BUFFER)) {
                CMD_ITEMS.put(CLEAR_INPUT_BUFFER, makeCMDString(PRModule.CMD_CLRIB));
            }
            if (!CMD_ITEMS.containsKey(JOIN_HALT_JOIN)) {
                CMD_ITEMS.put(JOIN_HALT_JOIN, makeCMDString(PRModule.CMD_JOINCTL, PRModule.CMD_JOIN_HALT));
            }
            if (!CMD_ITEMS.containsKey(JOIN_GENERATE_KEY)) {
                CMD_ITEMS.put(JOIN_GENERATE_KEY, makeCMDString(PRModule.CMD_JOINCTL, PRModule.CMD_JOIN_BE_MASTER));
            }
            if (!CMD_ITEMS.containsKey(JOIN_BEGIN_JOIN)) {
                CMD_ITEMS.put(JOIN_BEGIN_JOIN, makeCMDString(PRModule.CMD_JOINCTL, PRModule.CMD_JOIN_START));
            }
            if (!CMD_ITEMS.containsKey(WRITE_V_KEY)) {
                // Same bytes as the entry built in produceCommands; if they differed, a restored
                // entry would not match a freshly built one.
                CMD_ITEMS.put(WRITE_V_KEY, makeCMDString(PRModule.CMD_WRKEY, PRModule.NKV_KEY_TYPE, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
            }
            if (!CMD_ITEMS.containsKey(WRITE_NV_KEY)) {
                CMD_ITEMS.put(WRITE_NV_KEY, makeCMDString(PRModule.CMD_WRKEY, PRModule.NKN_KEY_TYPE, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
            }
            if (!CMD_ITEMS.containsKey(CLEAR_V_KEY)) {
                CMD_ITEMS.put(CLEAR_V_KEY, makeCMDString(PRModule.CMD_CLRKEY, PRModule.NKV_KEY_TYPE));
            }
            if (!CMD_ITEMS.containsKey(CLEAR_NV_KEY)) {
                CMD_ITEMS.put(CLEAR_NV_KEY, makeCMDString(PRModule.CMD_CLRKEY, PRModule.NKN_KEY_TYPE));
            }
            if (!CMD_ITEMS.containsKey(RELOAD_KEY)) {
                CMD_ITEMS.put(RELOAD_KEY, makeCMDString(PRModule.CMD_RLDKEY));
            }
        } else {
            // Runs for a major version below 2. Removing an absent key or element has no effect,
            // so calling this again changes nothing.
            READ_ITEMS.remove(JOINST);
            READ_ITEMS.remove(SECOPT);
            READ_ITEMS.remove(SECSTAT);

            READ_NV_ITEMS.remove(SECOPT);
            READ_NV_ITEMS.remove(LASTNETAD);

            WRITE_ITEMS.remove(SECOPT);

            PROGRAM_ITEMS.remove(SECOPT);
            PROGRAM_ITEMS.remove(LASTNETAD);

            MULTI_READ_STRINGS.remove(LASTNETAD);
            MULTI_WRITE_STRINGS.remove(LASTNETAD);

            CMD_ITEMS.remove(CLEAR_INPUT_BUFFER);
            CMD_ITEMS.remove(JOIN_HALT_JOIN);
            CMD_ITEMS.remove(JOIN_GENERATE_KEY);
            CMD_ITEMS.remove(JOIN_BEGIN_JOIN);
            CMD_ITEMS.remove(WRITE_V_KEY);
            CMD_ITEMS.remove(WRITE_NV_KEY);
            CMD_ITEMS.remove(CLEAR_V_KEY);
            CMD_ITEMS.remove(CLEAR_NV_KEY);
            CMD_ITEMS.remove(RELOAD_KEY);
        }
    }

    /**
     * Enum identity test; a null freq is not F868 and so takes the CSMA branch.
     */
    private boolean isPro868() {
        return freq == Module.Freq.F868;
    }

    /**
     * Versions 2 and up count as encrypted: 1 gives false, while 2 and 3 give true.
     */
    private boolean hasEncryption() {
        return majorFirmwareVersion >= 2;
    }

    /**
     * Rebuilds in place, so map objects already returned by the getters see the CSMA/LBT swap at
     * once.
     */
    public void setFreq(Module.Freq freq) {
        this.freq = freq;
        updateCommands();
    }

    private boolean isHPA() {
        return this.type == Module.Type.PR_A;
    }

    /**
     * Re-runs updateCommands with the current freq and majorFirmwareVersion after storing type.
     */
    public void setType(Module.Type type) {
        this.type = type;
        updateCommands();
    }

    /**
     * Only stores the value; the maps change to match it on the next setFreq or setType call,
     * since those run updateCommands.
     */
    public void setMajorFirmwareVersion(int majorFirmwareVersion) {
        this.majorFirmwareVersion = majorFirmwareVersion;
    }

    /**
     * toArray allocates a new array on each call, so changing the returned array does not touch
     * COMMANDS.
     */
    public String[] getCommands() {
        return COMMANDS.toArray(new String[]{});
    }

    /**
     * Returns the field itself, not a copy. Edits by the caller change this instance, and later
     * updateCommands calls change the map the caller holds.
     */
    public Map<String, String> getReadItems() {
        return READ_ITEMS;
    }

    public Map<String, String> getReadNVItems() {
        return READ_NV_ITEMS;
    }

    public Map<String, String> getWriteItems() {
        return WRITE_ITEMS;
    }

    public Map<String, String> getProgramItems() {
        return PROGRAM_ITEMS;
    }

    public Map<String, String> getCommandItems() {
        return CMD_ITEMS;
    }

    /**
     * Keys come out in map insertion order, in a fresh array on each call.
     */
    public String[] getReadItemStrings() {
        return READ_ITEMS.keySet().toArray(new String[]{});
    }

    public String[] getReadNVItemStrings() {
        return READ_NV_ITEMS.keySet().toArray(new String[]{});
    }

    public String[] getWriteItemStrings() {
        return WRITE_ITEMS.keySet().toArray(new String[]{});
    }

    public String[] getProgramItemStrings() {
        return PROGRAM_ITEMS.keySet().toArray(new String[]{});
    }

    public String[] getCommandItemStrings() {
        return CMD_ITEMS.keySet().toArray(new String[]{});
    }

    /**
     * Returns the live list, which updateCommands may change in place.
     */
    public List<String> getMultiReadStrings() {
        return MULTI_READ_STRINGS;
    }

    public List<String> getMultiWriteStrings() {
        return MULTI_WRITE_STRINGS;
    }

    protected PRModule MODULE = new PRModule(null);

    /**
     * Read form: FF, length, FE, then the address. When needsCommandEscape is true, the length
     * becomes 03, an extra FE is inserted and the escaped address replaces the raw one. A register
     * needing no escape gives "FF 02 FE " followed by its hex text, which toByteArray turns into
     * four bytes.
     */
    protected static String toReadByteString(byte register) {
        String cmdLength = "02";

        String addressString = ByteUtilities.toHexString(register);

        String possibleExtraEscape = "";

        if (ByteUtilities.needsCommandEscape(register)) {
            cmdLength = "03";
            addressString = ByteUtilities.toHexString(ByteUtilities.escapeIfNeeded(register));
            possibleExtraEscape = "FE ";
        }

        return "FF " + cmdLength + " FE " + possibleExtraEscape + addressString;
    }

    /**
     * Write form: FF, length, an FE only when escaping is needed, the address, then a trailing 00.
     * Unlike the read form, there is no fixed FE before the address. A register needing no escape
     * gives "FF 02 ", its hex text and " 00", which toByteArray turns into four bytes.
     */
    protected static String toWriteByteString(byte register) {
        String cmdLength = "02";
        String possibleExtraEscape = "";
        String addressString = ByteUtilities.toHexString(register);

        if (ByteUtilities.needsCommandEscape(register)) {
            cmdLength = "03";
            addressString = ByteUtilities.toHexString(ByteUtilities.escapeIfNeeded(register));
            possibleExtraEscape = "FE ";
        }

        return "FF " + cmdLength + " " + possibleExtraEscape + addressString + " 00";
    }

    /**
     * Splits on runs of whitespace and parses each token with parseHexByte, so the input should
     * have no leading space. "FF 02 FE 40" yields a four-byte array, and strings from
     * toReadByteString and toWriteByteString fit this format.
     */
    public static byte[] toByteArray(String command) {
        String[] strings = command.split("\\s+");
        byte[] bytes = new byte[strings.length];
        for (int i=0; i<bytes.length; ++i) {
            bytes[i] = ByteUtilities.parseHexByte(strings[i]);
        }
        return bytes;
    }
}

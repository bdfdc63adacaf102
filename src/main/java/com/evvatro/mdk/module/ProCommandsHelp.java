/*
 * Builds a fixed catalogue of HTML help pages for a module's UART registers and commands, keyed by
 * display name, and serves them through getHelp and helpEntryExists. One shared instance is
 * created when the class loads. Its constructor calls the add overloads, which all lead to the
 * five-argument add, and the command builders; each writes one finished page into PARAM_HELP. Java
 * runs instance field initializers before the constructor body, so every table and cell string
 * declared below is already built when the constructor uses it. The markup relies on the CSS
 * classes declared in HTML_AND_CSS.
 */
package com.evvatro.mdk.module;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the page map and shared markup fragments. The constructor is protected, so a subclass can
 * build its own catalogue with the same add methods, while other code reaches the shared one
 * through getInstance.
 */
public class ProCommandsHelp {

    /**
     * Created during class initialization, so the constructor runs when the class is first used;
     * while that constructor runs, instance itself is still null.
     */
    private static ProCommandsHelp instance = new ProCommandsHelp();
    /**
     * SUFFIX_V1 and SUFFIX_V2 match the " V1" and " V2" endings of keys added in the constructor,
     * so appending one to a base name such as "TX Output Power Mode" gives an existing key.
     */
    public static final String SUFFIX_868 = " 868";
    public static final String SUFFIX_V1 = " V1";
    public static final String SUFFIX_V2 = " V2";
    public static ProCommandsHelp getInstance() {
        return instance;
    }

    /**
     * Order matters only for repeated names: PARAM_HELP.put replaces an earlier page with the same
     * key, so the last registration for a name wins. A null address side documents a register that
     * has only a volatile or only a non-volatile address.
     */
    protected ProCommandsHelp() {
        //Add register definitions

        add("CRC Error Count", new byte[]{(byte)0x40}, null);

        //Typical registers with both volatile and non-volatile address
        add("Channel Hop Table", (byte)0x4b, (byte)0x00, HOP_SEQUENCES_TABLE);
        add("TX Output Power Mode", (byte)0x4d, (byte)0x02, POWER_MODE_TABLE);
        // The key keeps " V2", and only " V1" is stripped for headings, so this page's heading
        // also reads "TX Output Power Mode V2".
        add("TX Output Power Mode V2", (byte)0x4d, (byte)0x02, POWER_MODE_TABLE_V2);

        add("UART Baud Rate", (byte)0x4e, (byte)0x03, DATA_RATE_TABLE);
        add("Network Addressing Mode", (byte)0x4f, (byte)0x04, NETWORK_MODE_TABLE);
        // The heading drops " V1", so this entry and the one above both display "Network
        // Addressing Mode" while staying separate keys; the V1 table lacks the encryption flag
        // row.
        add("Network Addressing Mode V1", (byte)0x4f, (byte)0x04, NETWORK_MODE_TABLE_V1);


        add("Transmit Wait Timeout", (byte)0x50, (byte)0x05, MINIMUM_TXTO_TABLE);
        // No extraHTML, so the page ends after the write command.
        add("Maximum Transmit Retries", (byte)0x52, (byte)0x07);
        add("CRC Enable", (byte)0x53, (byte)0x08, CRC_CONTROL_TABLE);
        add("UART Byte Count Trigger", (byte)0x54, (byte)0x09);
        // Passing null as the volatile side picks the byte[] overload, because null cannot convert
        // to a primitive byte; only the non-volatile address is shown, and a write command is
        // still included.
        add("Show Version", null, new byte[]{0x0a}, SHOW_VERSION_TABLE);
        // CSMA Enable and LBT Enable document the same address pair and differ only in the
        // settings table appended.
        add("CSMA Enable", (byte)0x56, (byte)0x0b, CSMA_ENABLE_TABLE);
        add("LBT Enable", (byte)0x56, (byte)0x0b, LBT_868_TABLE);
        add("Idle Mode", (byte)0x58, (byte)0x0d, OP_MODE_TABLE);
        add("ACK on Wake", (byte)0x59, (byte)0x0e, ACK_ON_WAKE_TABLE);

        // Four-byte registers list each address byte, and formatAddressesString joins them with
        // hyphens, as in 0x5A-0x5B-0x5C-0x5D. The escape decision in add looks only at the first
        // byte of each array.
        add("User Destination Address", new byte[]{0x5a, 0x5b, 0x5c, 0x5d}, new byte[]{0x0f, 0x10, 0x11, 0x12});
        add("User Source Address", new byte[]{0x5e, 0x5f, 0x60, 0x61}, new byte[]{0x13, 0x14, 0x15, 0x16});
        add("User ID Mask", new byte[]{0x62, 0x63, 0x64, 0x65}, new byte[]{0x17, 0x18, 0x19, 0x1a});

        add("Destination DSN Address", new byte[]{0x68, 0x69, 0x6a, 0x6b}, new byte[]{0x1d, 0x1e, 0x1f, 0x20});
        add("Legacy Exception Mask", (byte)0x6c, (byte)0x21, EXCEPTION_MASK_TABLE);
        add("CMD Halts Traffic", (byte)0x6E, (byte)0x23, CMD_HALTS_TRAFFIC_TABLE);
        add("Compatibility Mode", (byte)0x70, (byte)0x25, COMPATIBILITY_MODE_TABLE);
        add("Compatibility Mode V1", (byte)0x70, (byte)0x25, COMPATIBILITY_MODE_TABLE_V1);
        add("Auto Addressing", (byte)0x71, (byte)0x26, AUTO_ADDRESS_TABLE);

        //Read-only registers
        add("Local DSN Address", null, new byte[]{0x34, 0x35, 0x36, 0x37}, true);
        add("Custom ID", null, new byte[]{0x39, 0x3a}, true);
        // Read-only, non-volatile only, followed by the table of release values.
        add("Release Number", null, new byte[]{0x78}, true, RELEASE_NUMBER_TABLE);

        // Volatile-only and read-only, followed by the table of legacy code values.
        add("Legacy Exception Code", new byte[]{0x79}, null, true, EXCEPTION_CODES_TABLE);

        // Flag registers pass readOnly false with only a volatile address, so their pages include
        // a write command. The flag page and mask page for a bank share one bit table.
        add("Exception Flags 0", new byte[]{(byte)0xCF}, null, false, EEXFLAG0_CODES);
        add("Exception Flags 1", new byte[]{(byte)0xCE}, null, false, EEXFLAG1_CODES);
        add("Exception Flags 1 V1", new byte[]{(byte)0xCE}, null, false, EEXFLAG1_CODES_V1);
        // Mask registers use the five-argument byte overload, which carries both addresses, the
        // readOnly flag and the table.
        add("Exception Mask 0", (byte)0xD2, (byte)0x82, false, EEXMASK0_CODES);
        add("Exception Mask 1", (byte)0xD1, (byte)0x81, false, EEXMASK1_CODES);
        add("Exception Mask 1 V1", (byte)0xD1, (byte)0x81, false, EEXMASK1_CODES_V1);
        add("Packet Options", (byte)0xD3, (byte)0x83, false, PACKET_OPTIONS_TABLE);
        // The cache field is already null from its initializer, because field initializers run
        // before the constructor body. The table is therefore built here, and later calls reuse
        // it.
        add("Join Status", new byte[]{(byte)0xCA}, null, true, get_JOINST_CODES());
        add("Status Lines", new byte[]{(byte)0xC6}, null, true, LSTATUS_TABLE);
        add("Security Options", (byte)0xD4, (byte)0x84, false, SECURITY_OPTIONS_TABLE);
        add("Security Status", new byte[]{(byte)0xC9}, null, false, SECURITY_STATUS_TABLE);

        // Four non-volatile bytes only, with readOnly false, so the page shows a write command
        // addressed to those four bytes.
        add("Last Network Address Assigned", null, new byte[]{(byte)0x8c, (byte)0x8d, (byte)0x8e, (byte)0x8f}, false);
        add("Last Good Packet RSSI", new byte[]{0x7b}, null, true);
        add("Immediate RSSI", new byte[]{0x7c}, null, true);
        // Addresses 0xC0 to 0xC3 match the register rows listed in FIRMWARE_VERSION_TABLE.
        add("Firmware Version", null, new byte[]{(byte)0xC0,(byte)0xC1,(byte)0xC2,(byte)0xC3}, true, FIRMWARE_VERSION_TABLE);

        //Complex commands
        addSimpleCMDItem("Send Packet", (byte)0x01);
        addSimpleCMDItem("Get Packet Header", (byte)0x02);
        addSimpleCMDItem("Get Packet Data", (byte)0x03);
        addSimpleCMDItem("Get Packet Header and Data", (byte)0x04);
        // Code 0x21 is the same byte formatted into Build_OPT; this entry, however, gets the plain
        // simple layout without the build option table.
        addSimpleCMDItem("Get Firmware Build Option", (byte)0x21);
        addSimpleCMDItem("Clear Received Packet", (byte)0x05);
        addSimpleCMDItem("Clear Outbound Buffer", (byte)0x06);
        addSimpleCMDItem("Clear Input Buffer", (byte)0x07);

        //Join commands
        addJoinCMDItem("Halt Join", (byte)0x00);
        addJoinCMDItem("Generate Key", (byte)0x01);
        addJoinCMDItem("Begin Join", (byte)0x02);


        //Remaining commands
        addOtherCMDItems();

    }

    /**
     * Cells computed once per instance. REG_VALUE and ESCAPED_CMD_ADDRESS_BYTE_CELL use the same
     * expression on the same byte, so their text is identical; Build_OPT formats 0x21 the same
     * way.
     */
    private final String REG_VALUE = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString(ByteUtilities.escapeIfNeeded((byte)0xC7)) + "</TD>";
    private final String Build_OPT= "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString(ByteUtilities.escapeIfNeeded((byte)0x21)) + "</TD>";
    /**
     * Header and escape cells are formatted without escapeIfNeeded, while address and check-byte
     * cells pass through it first.
     */
    private final String HEADER_BYTE_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString((byte)0xFF) + "</TD>";
    private final String ESCAPE_BYTE_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString((byte)0xFE) + "</TD>";
    private final String ESCAPED_CMD_ADDRESS_BYTE_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString(ByteUtilities.escapeIfNeeded((byte)0xc7)) + "</TD>";
    private final String LENGTH_BYTE_THREE_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString((byte)0x03) + "</TD>";
    private final String LENGTH_BYTE_TWO_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString((byte)0x02) + "</TD>";
    /**
     * Written as a literal, where the other length cells go through toPrefixedSingleByteHexString.
     */
    private final String LENGTH_BYTE_FOUR_CELL = "<TD>0x04</TD>";
    private final String ESCAPE_NV_RESET_CHECKBYTE1_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString(ByteUtilities.escapeIfNeeded((byte)0xAA)) + "</TD>";
    private final String ESCAPE_NV_RESET_CHECKBYTE2_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString(ByteUtilities.escapeIfNeeded((byte)0xBB)) + "</TD>";
    /**
     * Holds the same 0x10 that addJoinCMDItem formats inline as its command code.
     */
    private final String JOINCTL_BYTE_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString((byte)0x10) + "</TD>";
    private final String CLEAR_KEY_BYTE_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString((byte)0x12) + "</TD>";
    private final String WRITE_KEY_BYTE_CELL = "<TD>" +  ByteUtilities.toPrefixedSingleByteHexString((byte)0x11) + "</TD>";

    /**
     * Same opening and closing markup that the command builders below write inline around their
     * rows.
     */
    private final String COMMAND_HTML_BEGINNING = "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>";
    private final String COMMAND_HTML_END = "</TABLE></TD></TR></TABLE>";

    //Create protocol available parameter list
    protected final Map<String, String> PARAM_HELP = new HashMap<String, String>();

    /**
     * Returns null for a name with no page, as HashMap.get does.
     */
    public String getHelp(String d){
        return PARAM_HELP.get(d);
    }

    /**
     * Lets a caller check for a page before relying on getHelp's result.
     */
    public boolean helpEntryExists(String d){
        return PARAM_HELP.containsKey(d);
    }

    /**
     * The first inner array holds the column labels. The later rows map the four register values
     * 0x00 to 0x03 to a setting and output power.
     */
    private final String POWER_MODE_TABLE = Module.makeTable("TX Output Power Mode Register Settings", new String[][]{
            {"V1", "Power Setting", "Typical Output Power (dBm)"},
            {"0x00", "Low", "-5"},
            {"0x01", "Mid - Low", "0"},
            {"0x02", "Mid - High", "+5"},
            {"0x03", "High", "+9"}});

    /**
     * Eleven values, 0x00 to 0x0A; the first two map to the same setting and power.
     */
    private final String POWER_MODE_TABLE_V2 = Module.makeTable("TX Output Power Mode Register Settings", new String[][]{
            {"V1", "Power Setting", "Typical Output Power (dBm)"},
            {"0x00", "Very Very Low", "-8"},
            {"0x01", "Very Very Low", "-8"},
            {"0x02", "Very Low", "+5"},
            {"0x03", "Low", "+10"},
            {"0x04", "Mid-Low", "+15"},
            {"0x05", "Medium", "+20"},
            {"0x06", "Mid - High", "+22"},
            {"0x07", "High", "+24"},
            {"0x08", "Very High", "+25"},
            {"0x09", "Very Very High", "+26"},
            {"0x0A", "Maximum", "+27"}});


    /**
     * Appended by addSimpleCMDItemsBO after its command table.
     */
    public final String BUILD_OPTION_TABLE =  Module.makeTable("Build options", new String[][]{
            {"V1", "Build Name ", "Firmware Version "},
            {"0x01", "BUILDOPT_RS485_DIRCTL", "HUM-PRO-485"}});

    /**
     * Two tables joined: a command layout with fixed byte values, then the same response rows as
     * BUILD_OPTION_TABLE.
     */
    public final String BUILD_OPTION_complete =  Module.makeTable("Get Firmware Build Option", new String[][]{
            {"Command", "", ""},
            {"Header", "Size", "Escape", "Address", "Command Code"},
            {"0xFF", "0x03", "0xFE", "0x47", "0x21"}})
            +   Module.makeTable("Build option Response", new String[][]{
            {"V1", "Build Name ", "Firmware Version "},
            {"0x01", "BUILDOPT_RS485_DIRCTL", "HUM-PRO-485"}});


    /**
     * Each row holds four channel/frequency pairs, so row n lists channels n, n+8, n+16 and n+24;
     * for n = 2 that is channels 2, 10, 18 and 26.
     */
    private final String RF_CHANNEL_TABLE =  Module.makeTable("RF Channels", new String[][]{
            {"Channel", "Frequency", "Channel", "Frequency", "Channel", "Frequency", "Channel", "Frequency"},
            {"0", "902.971", "8", "908.986", "16", "915.000", "24", "921.015"},
            {"1", "903.723", "9", "909.737", "17", "915.752", "25", "921.766"},
            {"2", "904.475", "10", "910.489", "18", "916.504", "26", "922.518"},
            {"3", "905.226", "11", "911.241", "19", "917.255", "27", "923.270"},
            {"4", "905.978", "12", "911.993", "20", "918.007", "28", "924.022"},
            {"5", "906.730", "13", "912.745", "21", "918.759", "29", "924.774"},
            {"6", "907.482", "14", "913.496", "22", "919.511", "30", "925.525"},
            {"7", "908.234", "15", "914.248", "23", "920.263", "31", "926.277"}});

    protected final String HOP_SEQUENCES_TABLE =  Module.makeTable("Hop Sequences", new String[][]{
            {"V1", "Channel Hop Sequence"},
            {"0x00", "Hop Sequence 0"},
            {"0x01", "Hop Sequence 1"},
            {"0x02", "Hop Sequence 2"},
            {"0x03", "Hop Sequence 3"},
            {"0x04", "Hop Sequence 4"},
            {"0x05", "Hop Sequence 5"}});

    /**
     * Values start at 0x01; 0x00 has no row.
     */
    private final String DATA_RATE_TABLE = Module.makeTable("UART Baud Rate Register Settings", new String[][]{
            {"V1", "Baud Rate"},
            {"0x01", "9,600"},
            {"0x02", "19,200"},
            {"0x03", "38,400"},
            {"0x04", "57,600"},
            {"0x05", "115,200"},
            {"0x06", "10,400 - not supported by PC"},
            {"0x07", "31,250 - not supported by PC"}});

    /**
     * Rows with a leading + are flags added to a base mode. For example, 0x06 + 0x10 gives 0x16:
     * user networking with RF acknowledgement.
     */
    private final String NETWORK_MODE_TABLE = Module.makeTable("Network Addressing Mode Register Settings", new String[][]{
            {"V1", "Meaning"},
            {"0x04", "DSN Networking Mode"},
            {"0x06", "User Networking Mode"},
            {"0x07", "Extended User Networking Mode"},
            {"+0x08", "Use Extended Preamble"},
            {"+0x10", "Use RF Acknowledgement"},
            {"+0x20", "Transmit Using Encryption"}});

    /**
     * Same as NETWORK_MODE_TABLE without the +0x20 encryption row; the V1 entry uses it.
     */
    private final String NETWORK_MODE_TABLE_V1 = Module.makeTable("Network Addressing Mode Register Settings", new String[][]{
            {"V1", "Meaning"},
            {"0x04", "DSN Networking Mode"},
            {"0x06", "User Networking Mode"},
            {"0x07", "Extended User Networking Mode"},
            {"+0x08", "Use Extended Preamble"},
            {"+0x10", "Use RF Acknowledgement"}});

    /**
     * Minimum transmit wait per baud rate, appended to the Transmit Wait Timeout page.
     */
    private final String MINIMUM_TXTO_TABLE = Module.makeTable("Minimum TXTO Values", new String[][]{
            {"Baud Rate", "Minimum TXTO"},
            {"9,600", "3ms"},
            {"19,200", "2ms"},
            {"38,400", "2ms"},
            {"57,600", "2ms"},
            {"115,200", "2ms"}});

    private final String ACK_TIMEOUT_TABLE = Module.makeTable("Acknowledgement Timeout Times", new String[][]{
            {"Baud Rate", "Timeout Time"},
            {"9600", "75ms"},
            {"19200", "45ms"},
            {"38400", "30ms"},
            {"57600", "30ms"},
            {"115200", "30ms"}});

    private final String CRC_CONTROL_TABLE = Module.makeTable("CRC Enable Register Settings", new String[][]{
            {"V1", "Mode"},
            {"0x00", "CRC Disabled"},
            {"0x01", "CRC Enabled"}});

    /**
     * The 0x01 row warns that UART input is lost while the startup message is sent, so commands
     * must wait until it has completed.
     */
    private final String SHOW_VERSION_TABLE = Module.makeTable("Show Version Register Settings", new String[][]{
            {"V1", "Meaning"},
            {"0x00", "Startup message is NOT output on reset or power-up"},
            {"0x01", "Startup message is output on reset or power-up. This is a blocking call, and any incoming UART data is lost during the transmission of this message through the TXD line. All UART commands must be sent after this message has completed."}});

    private final String CSMA_ENABLE_TABLE = Module.makeTable("CSMA Enable Register Settings", new String[][]{
            {"V1", "Mode"},
            {"0x00", "Disable CSMA"},
            {"0x01", "Enable CSMA"}});

    /**
     * Three values for the register CSMA also uses, one more than CSMA_ENABLE_TABLE.
     */
    private final String LBT_868_TABLE = Module.makeTable("LBT Enable Register Settings", new String[][]{
            {"V1", "Mode"},
            {"0x00", "Disable LBT"},
            {"0x01", "Enable LBT without duty cycle constraints"},
            {"0x02", "Enable LBT with duty cycle constraints"}});

    private final String OP_MODE_TABLE = Module.makeTable("Idle Mode Register Settings", new String[][]{
            {"V1", "Mode"},
            {"0x00", "Awake Mode"},
            {"0x01", "Sleep Mode"}});

    private final String ACK_ON_WAKE_TABLE = Module.makeTable("ACK on Wake Register Settings", new String[][]{
            {"V1", "Mode"},
            {"0x00", "Disable ACK"},
            {"0x01", "Enable ACK"}});

    /**
     * Each value is an example mask. 0x60 is 0x40 | 0x20, so it admits the exceptions of both
     * those rows.
     */
    private final String EXCEPTION_MASK_TABLE = Module.makeTable("Example Exception Code Masks", new String[][]{
            {"V1", "Exception Mask Description"},
            {"0x08", "Allows only EX_BUFOVFL and EX_RFOVFL to trigger the EX line"},
            {"0x10", "Allows only EX_WRITEREGFAILED to trigger the EX line"},
            {"0x20", "Allows only EX_NORFACK to trigger the EX line"},
            {"0x40", "Allows only EX_BADCRC, EX_BADHEADER, EX_BADSEQID and EX_BADFRAMETYPE exceptions to trigger the EX line"},
            {"0x60", "Allows EX_BADCRC, EX_BADHEADER, EX_BADSEQID, EX_BADFRAMETYPE and EX_NORFACK exceptions to trigger the EX line"},
            {"0xFF", "Allows all exceptions to trigger the EX line"}});

    /**
     * Rows are bit positions, not register values; bits 4 to 7 must stay 0.
     */
    private final String PACKET_OPTIONS_TABLE = Module.makeTable("Packet Options", new String[][]{
            {"Bit #",   "Name",    "Option"},
            {"0", "TXPKT", "Packet Transmit"},
            {"1", "TXnCMD", "Transmit when nCMD Lowered"},
            {"2", "RXPKT", "Packet Receive"},
            {"3", "RXP_CTS", "Use CTS for RXPKT Transfer"},
            {"4-7", "Reserved", "Reserved (must be 0)"}});

    /**
     * Shared by EEXMASK0_CODES and EEXFLAG0_CODES, so a mask bit and a flag bit with the same
     * number describe the same exception.
     */
    public final String[][] EEX0_TABLE =
            {{"Bit #",   "Exception Code Name",  "Description"},
            {String.valueOf(0),  "EX_BUFOVFL", "Internal RXD UART buffer overflowed"},
            {String.valueOf(1), "EX_RFOVFL",  "Internal TXD UART packet buffer overflowed"},
            {String.valueOf(2),  "EX_WRITEREGFAILED", "Attempted write to register failed"},
            {String.valueOf(3),  "EX_NORFACK", "Acknowledgment not received after maximum number of retries"},
            {String.valueOf(4),  "EX_BADCRC", "Bad CRC detected on incoming packet"},
            {String.valueOf(5),  "EX_BADHEADER", "Bad CRC detected in packet header"},
            {String.valueOf(6),  "EX_BADSEQID", "Sequence ID was incorrect in ACK packet"},
            {String.valueOf(7),  "EX_BADFRAMETYPE", "Attempted transmit with Invalid setting in reg:ADDMODE or invalid packet type in received packet header"},};

    private final String EEXMASK0_CODES =  Module.makeTable("EEXMASK0 Exception Bit Masks", EEX0_TABLE);

    private final String EEXFLAG0_CODES =  Module.makeTable("EEXFLAG0 Exception Bits", EEX0_TABLE);

    /**
     * Bits 0 to 5 are defined and 6 and 7 are reserved. EEX1_TABLE_V1 below keeps only bits 0 and
     * 1.
     */
    public final String[][] EEX1_TABLE =
            {{"Bit #",   "Exception Code Name",  "Description"},
            {String.valueOf(0),  "EX_TXDONE", "A data packet has been transmitted."},
            {String.valueOf(1),  "EX_RXWAIT", "Received data bytes are waiting to be read " +
                    "(cleared by reading or discarding all data, not by writing EEXFLAG1)."},
            {String.valueOf(2),  "EX_UNENCRYPT", "Received packet was not encrypted." +
                    "  This can only occur when SECOPT:EN_UNENC=1."},
            {String.valueOf(3),  "EX_SEQDEC", "Received encrypted packet " +
                    "sequence number is less than previous."},
            {String.valueOf(4),  "EX_SEQSKIP", "Received encrypted sequence number is " +
                    "more than one higher the previous sequence number."},
            {String.valueOf(5),  "EX_JOIN", "A JOIN operation has been started, " +
                    "which can result in register changes."},
            {"6-7",  "Reserved", ""}};

    public final String[][] EEX1_TABLE_V1 =
            {{"Bit #",   "Exception Code Name",  "Description"},
            {String.valueOf(0),  "EX_TXDONE", "A data packet has been transmitted."},
            {String.valueOf(1),  "EX_RXWAIT", "Received data bytes are waiting to be read " +
                    "(cleared by reading or discarding all data, not by writing EEXFLAG1)."},
            {"2-7",  "Reserved", ""}};

    private final String EEXMASK1_CODES =  Module.makeTable("EEXMASK1 Exception Bit Masks", EEX1_TABLE);

    private final String EEXMASK1_CODES_V1 =  Module.makeTable("EEXMASK1 Exception Bit Masks", EEX1_TABLE_V1);

    private final String EEXFLAG1_CODES =  Module.makeTable("EEXFLAG1 Exception Bits", EEX1_TABLE);

    private final String EEXFLAG1_CODES_V1 =  Module.makeTable("EEXFLAG1 Exception Bits", EEX1_TABLE_V1);

    /**
     * Every bit in this bank is reserved.
     */
    public final String[][] EEX2_TABLE =
            {{"Bit #",   "Exception Code Name",  "Description"},
            {"0-7", "Reserved", ""}};

    private final String EEXMASK2_CODES =  Module.makeTable("EEXMASK2 Exception Bit Masks", EEX2_TABLE);



    private final String EEXFLAG2_CODES =  Module.makeTable("EEXFLAG2 Exception Bit Masks", EEX2_TABLE);

    /**
     * Two tables with empty titles: bank 0 first, then bank 1.
     */
    private final String EEXFLAGS_TABLE =
            Module.makeTable("", EEX0_TABLE)
                    + Module.makeTable("", EEX1_TABLE);

    /**
     * Cache for get_JOINST_CODES; null until the first call builds the HTML.
     */
    private String JOINST_CODES = null;

    /**
     * Builds the join status table once from PRModule's code collection, then returns the cached
     * string on every later call.
     */
    public String get_JOINST_CODES() {

        if(JOINST_CODES == null) {
            // The length is the collection size plus one: row 0 is the header, and the other rows
            // are indexed by counter. Every key advances counter, including the unknown value,
            // which writes no cells.
            String[][] table = new String[PRModule.getJoinstCodesCollectionSize() + 2 - 1][2];
            table[0][0] = "Code";
            table[0][1] = "Status";
            int counter = 1;
            // Trace with three keys, the third being the unknown value: the length is 4. Keys one
            // and two fill rows 1 and 2. At the third key, counter is 3, which equals length - 1,
            // so the JOINACT row fills row 3 and counter moves to 4. The unknown key then writes
            // nothing, and counter ends at 5.
            for (int i : PRModule.getJoinstCodesKeySet()) {
                //The JOINACT flag row goes into the second to last row
                if(counter == table.length - 1) {
                    // The leading + marks a flag added to a status code, as in the other flag
                    // tables.
                    table[counter][0] = "+" + String.format("0x%02X", PRModule.JOINACT_FLAG);
                    table[counter][1] = "JOINACT- MODE_IND active with pairing status, serial write operations are inhibited";
                    counter++;
                }
                //Code 0x3F is not listed
                if (i != PRModule.JOINST_UNKNOWN_VALUE) {
                    table[counter][0] = String.format("0x%02X", i);
                    table[counter][1] = PRModule.getJoinstMessage(i);
                }
                counter++;
            }
            // Stored so later calls, including from the constructor's Join Status entry, get the
            // same string without rebuilding.
            JOINST_CODES = Module.makeTable("Join Status Codes", table);
        }
        return JOINST_CODES;
    }

    /**
     * Bit layout of the status-line register; bit 7 is reserved.
     */
    private final String LSTATUS_TABLE = Module.makeTable("Status Lines", new String[][]{
            {"Bit #",   "Name",    "Status"},
            {"0", "EX", "Exception"},
            {"1", "PA_EN", "Transmitter Active"},
            {"2", "LNA_EN", "Receiver Active"},
            {"3", "nCTS", "Incoming data buffer near full"},
            {"4", "MODE_IND", "RF data transfer active (TX or RX)"},
            {"5", "BE", "Buffer empty"},
            {"6", "CONFIRM", "Confirm signal from base unit (PRO-HPRC only)"},
            {"7", "Reserved", ""}});

    /**
     * Bit 6 must be 1. Bit 4 picks the role during a join, and both meanings share one cell.
     */
    private final String SECURITY_OPTIONS_TABLE = Module.makeTable("Security Options", new String[][]{
            {"Bit #",   "Name",    "Description"},
            {"0", "PB_RESET", "Permit factory reset from PB input sequence"},
            {"1", "PSHARE", "Permit key sharing "},
            {"2", "PGKEY", "Permit clearing key and changing key"},
            {"3", "CHGADDR", "Permit changing an address"},
            {"4", "KEYRCV", "1: Receive key and address during JOIN operation (slave)\n\r0: Send key and address during JOIN operation (master)"},
            {"5", "EN_UNENC", "Enable receiving unencrypted packets"},
            {"6", "Reserved", "Reserved (must be 1)"},
            {"7", "EN_CHANGE", "Enable changes to security options"}});

    /**
     * Only bits 1 and 2 carry meaning.
     */
    private final String SECURITY_STATUS_TABLE = Module.makeTable("Security Status", new String[][]{
            {"Bit #",   "Status"},
            {"0", "Reserved"},
            {"1", "Key NKV Set"},
            {"2", "Key NKN Set"},
            {"3", "Reserved"},
            {"4", "Reserved"},
            {"5", "Reserved"},
            {"6", "Reserved"},
            {"7", "Reserved"}});

    private final String CMD_HALTS_TRAFFIC_TABLE = Module.makeTable("CMD Halts Traffic Register Settings", new String[][]{
            {"V1", "Mode"},
            {"0x00", "Disable Halt"},
            {"0x01", "Enable Halt"}});

    @SuppressWarnings("unused")
    private final String LNA_MODE_TABLE = Module.makeTable("LNA Mode Register Settings", new String[][]{
            {"V1", "Meaning", "IIP3 Increase", "Sensitivity Decrease"},
            {"0x00", "AGC Enabled", "Variable", "Variable"},
            {"0x01", "High Sensitivity", "Reference", "Reference"},
            {"0x02", "Mid Linearity", "19.1dB", "6.5dB"},
            {"0x03", "High Linearity", "41.8dB", "9.5dB"}});

    /**
     * Three values; the V1 variant below drops 0x03.
     */
    private final String COMPATIBILITY_MODE_TABLE = Module.makeTable("Compatibility Mode Register Settings", new String[][]{
            {"V1","Mode"},
            {"0x00", "Enable Compatibility Mode"},
            {"0x02", "Regular Addressing Mode"},
            {"0x03", "Network Addressing Mode"}});

    private final String COMPATIBILITY_MODE_TABLE_V1 = Module.makeTable("Compatibility Mode Register Settings", new String[][]{
            {"V1", "Mode"},
            {"0x00", "Enable Compatibility Mode"},
            {"0x02", "Regular Addressing Mode"}});

    /**
     * Values 0x04, 0x06 and 0x07 mirror the base network mode codes, with 0x00 to disable and 0x0F
     * for any mode.
     */
    private final String AUTO_ADDRESS_TABLE = Module.makeTable("Auto Addressing Register Settings", new String[][]{
            {"Auto Address Value", "Meaning", "Action"},
            {"0x00", "Auto Addressing disabled", "Destination Registers not populated"},
            {"0x04", "DSN Auto Address", "Auto-populates DSN Address Destination Register Only"},
            {"0x06", "User Auto Address Mode", "Auto-populates User Address Destination Register"},
            {"0x07", "Extended User Auto Address Mode", "Auto-populates User Address Destination Register"},
            {"0x0F", "Any Auto Address Mode", "Auto-populates DSN Address Destination Register"}});

    /**
     * Register addresses are formatted with toPrefixedSingleByteHexString, like the command cells.
     */
    private final String FIRMWARE_VERSION_TABLE = Module.makeTable("Firmware Version Numbers", new String[][]{
            {"Register Name", "Register Address", "Version Number"},
            {"FWVER3", ByteUtilities.toPrefixedSingleByteHexString((byte) 0xC0), "major version"},
            {"FWVER2", ByteUtilities.toPrefixedSingleByteHexString((byte) 0xC1), "minor version"},
            {"FWVER1", ByteUtilities.toPrefixedSingleByteHexString((byte) 0xC2), "increment"},
            {"FWVER0", ByteUtilities.toPrefixedSingleByteHexString((byte) 0xC3), "suffix"}});

    private final String R250_RELEASE_NUMBER_TABLE = Module.makeTable("Release Number Register Settings", new String[][]{
                {"V1", "Release Number"},
                {"0x0D", "1.0.5"},
                {"0x10", "1.0.5a"},
                {"0x11", "1.1.0"},
                {"0x14", "1.1.0 (Brazil)"}});
    /**
     * Maps the Release Number register value to a module variant; appended to the Release Number
     * page.
     */
    private final String RELEASE_NUMBER_TABLE = Module.makeTable("Release Number Register Settings", new String[][]{
                {"Release Number", "Module Version"},
                {"0x20", "Hum-900-PRO"},
                {"0x21", "Hum-900-PRO-HH"},
                {"0x22", "Hum-868-PRO"},
                {"0x24", "Hum-868-PRC"},
                {"0x25", "Hum-900-PRC"},
                {"0x26", "Hum-A-900-PRO"}});

    /**
     * Legacy codes are whole values, not bit positions; their names match bits in EEX0_TABLE.
     */
    private final String EXCEPTION_CODES_TABLE = Module.makeTable("Transceiver Legacy Exception Codes", new String[][]{
           {"V1", "Exception Code Name", "Description"},
           {"0x08", "EX_BUFOVFL", "Internal UART buffers overflowed."},
           {"0x09", "EX_RFOVFL", "Internal RF packet buffer overflowed."},
           {"0x13", "EX_WRITEREGFAILED", "Attempted write to register failed."},
           {"0x20", "EX_NORFACK", "Acknowledgement packet not received after maximum number of retries."},
           {"0x40", "EX_BADCRC", "Bad CRC detected on incoming packet."},
           {"0x42", "EX_BADHEADER", "Bad CRC detected in packet header."},
           {"0x43", "EX_BADSEQID", "Sequence ID was incorrect in ACK packet."},
           {"0x44", "EX_BADFRAMETYPE", "Unsupported frame type specified."}});

    /**
     * Opens the document and body. It defines span.v and span.nv, which makeAddrHelpHtml uses to
     * color volatile and non-volatile addresses, and the layout class used around every command
     * table. Pages in PARAM_HELP carry no head or style, so these rules apply only when a page
     * follows this string.
     */
    public final String HTML_AND_CSS = "<HTML><HEAD>" +
            "<style type='text/css'>" +
            " body  { font-family:sans-serif;background-color:#C6C8CA;padding:8px; }" +
            " h2    { font-size:13pt;background-color:#BD2126;color:white;padding:0px 4px 2px 4px;margin-bottom:6px; }" +
            " h3    { font-size:12pt;font-weight:bold;margin:0px 6px 4px 6px; }" +
            " table { border-collapse:separate;border-spacing:2px;margin-bottom:6px; }" +
            " th    { font-size:11pt;font-weight:bold;background-color:#C6C8CA;padding:1px 4px 1px 4px;text-align:center; }" +
            " td    { font-size:11pt;background-color:white;padding:1px 4px 1px 4px;text-align:center; }" +
            " td.lt { font-size:11pt;background-color:white;padding:1px 4px 1px 4px;text-align:left; }" +
            " span.v  { color:#007D00; }" +
            "span.nv { color:#0000FF; }" +
            "table.layout { border-collapse:separate;border-spacing:2px;margin-bottom:0px;width:44px; " +
            "} td.layout { background-color:#C6C8CA;padding:1px 4px 1px 4px;text-align:left; " +
            "}</style></HEAD><BODY>";

    /**
     * The overloads below differ only in their defaults: readOnly is false and extraHTML is null
     * unless given.
     */
    protected void add(String helpName, byte[] volatileAddresses, byte[] nonVolatileAddresses) {
        add(helpName, volatileAddresses, nonVolatileAddresses, false, null);
    }

    /**
     * Single-byte form of the overload above.
     */
    protected void add(String helpName, byte volatileAddress, byte nonVolatileAddress) {
        add(helpName, new byte[]{volatileAddress}, new byte[]{nonVolatileAddress}, false, null);
    }

    protected void add(String helpName, byte[] volatileAddresses, byte[] nonVolatileAddresses, String extraHTML) {
        add(helpName, volatileAddresses, nonVolatileAddresses, false, extraHTML);
    }

    protected void add(String helpName, byte volatileAddress, byte nonVolatileAddress, String extraHTML) {
        add(helpName, new byte[]{volatileAddress}, new byte[]{nonVolatileAddress}, false, extraHTML);
    }

    protected void add(String helpName, byte[] volatileAddresses, byte[] nonVolatileAddresses, boolean readOnly){
        add(helpName, volatileAddresses, nonVolatileAddresses, readOnly, null);
    }

    protected void add(String helpName, byte volatileAddress, byte nonVolatileAddress, boolean readOnly) {
        add(helpName, new byte[]{volatileAddress}, new byte[]{nonVolatileAddress}, readOnly, null);
    }

    /**
     * Single-byte form that carries every option.
     */
    protected void add(String helpName, byte volatileAddress, byte nonVolatileAddress, boolean readOnly, String extraHTML) {
        add(helpName, new byte[]{volatileAddress}, new byte[]{nonVolatileAddress}, readOnly, extraHTML);
    }


    /**
     * Builds one register page: a heading, the read command with its response, the write command
     * unless readOnly is set, then extraHTML if one is given.
     */
    protected void add(String helpName, byte[] volatileAddresses, byte[] nonVolatileAddresses, boolean readOnly, String extraHTML) {

        // Only " V1" is stripped, and wherever it occurs in the name; "Compatibility Mode V1"
        // shows as "Compatibility Mode".
        String displayedHeading = helpName.replace(" V1", ""); //Remove a possible version identifier from the displayed heading
        String HTML_ESCAPE_STR = "";
        String HTML_ESCAPE_COMMAND_STR = "";
        // In the read command, the bytes after Size are the escape and the address, two in all. An
        // address that needs escaping adds one more escape cell, giving 3.
        int commandLength = 2;
        //Checks whether the first byte of either address needs an escape
        if((volatileAddresses != null) && ByteUtilities.needsCommandEscape(volatileAddresses[0])) {
            commandLength = 3;
            HTML_ESCAPE_STR = ESCAPE_BYTE_CELL;
            HTML_ESCAPE_COMMAND_STR = "<TD>Escape</TD>";
        } else if ((nonVolatileAddresses != null) && ByteUtilities.needsCommandEscape(nonVolatileAddresses[0])) {
            commandLength = 3;
            HTML_ESCAPE_STR = ESCAPE_BYTE_CELL;
            HTML_ESCAPE_COMMAND_STR = "<TD>Escape</TD>";
        }
        // Formats the length as 0x02 or 0x03 for the shared size cell.
        String HTML_COMMAND_LENGTH_BYTE_CELL = "<TD>" + String.format("0x%02X", commandLength) + "</TD>";

        //Address as shown in the response
        String nonEscapedAddressString = makeAddrHelpHtml(volatileAddresses, nonVolatileAddresses, false);
        //If one of the addresses need to be escaped, escape the address
        String escapedAddressString = makeAddrHelpHtml(volatileAddresses, nonVolatileAddresses, true);
        String readCommandString = "<TABLE><TR><TD class=layout><H3>Read Command</H3><TABLE><TR>" +
                "<TD>Header</TD>" +
                "<TD>Size</TD>" +
                "<TD>Escape</TD>" +
                HTML_ESCAPE_COMMAND_STR +
                "<TD>Address</TD>" +
                "</TR><TR>" +
                HEADER_BYTE_CELL +
                HTML_COMMAND_LENGTH_BYTE_CELL +
                ESCAPE_BYTE_CELL +
                HTML_ESCAPE_STR +
                "<TD>" + escapedAddressString + "</TD>" +
                "</TR>" +
                "</TABLE></TD>" +
                "<TD class=layout></TD>" +
                "<TD class=layout><H3>Read Response</H3><TABLE><TR>" +
                "<TD>ACK</TD>"+
                "<TD>Address</TD>"+
                "<TD>Value</TD>" +
                "</TR>" +
                "<TR><TD>0x06</TD>"+
                "<TD>" + nonEscapedAddressString + "</TD>"+
                "<TD>V1</TD></TR></TABLE></TD></TR></TABLE>";

        //Some entries do not have write command values
        String writeCommandString = "";
        // Entries added with readOnly true get only the read command and response.
        if(readOnly == false) {
            // The write table has no fixed Escape column: Header, Size, the optional escape,
            // Address and the value V1. It reuses the read command's size cell.
            writeCommandString = "<TABLE><TR><TD class=layout><H3>Write Command</H3><TABLE><TR>" +
                    "<TD>Header</TD>" +
                    "<TD>Size</TD>" +
                    HTML_ESCAPE_COMMAND_STR +
                    "<TD>Address</TD>" +
                    "<TD>Value</TD>" +
                    "</TR><TR>" +
                    HEADER_BYTE_CELL +
                    HTML_COMMAND_LENGTH_BYTE_CELL +
                    HTML_ESCAPE_STR +
                    "<TD>" + escapedAddressString + "</TD>" +
                    "<TD>V1</TD>" +
                    "</TR>" +
                    "</TABLE></TD></TR></TABLE>";
        }

        String writeReadString;
        // extraHTML always comes last, after the write table or straight after the read table on
        // read-only pages.
        if(extraHTML == null){
            writeReadString = readCommandString + writeCommandString;
        } else {
            writeReadString = readCommandString + writeCommandString + extraHTML;
        }
        // The heading uses displayedHeading, while the key keeps the full helpName, so V1 variants
        // remain distinct entries.
        PARAM_HELP.put(helpName, "<H2>" + displayedHeading + "</H2>" + writeReadString);
    }

    /**
     * Size is fixed at 0x03, counting the escape, address and command code cells.
     */
    protected void addSimpleCMDItem(String helpName, byte commandCode) {
        //Create command table
        String cmdWriteMiddle = "<TR><TD>Header</TD><TD>Size</TD><TD>Escape</TD><TD>Address</TD><TD>Command Code</TD></TR>";
        // For Send Packet, the row holds the cells for 0xFF, 0x03, 0xFE, the escaped command
        // address and code 0x01.
        cmdWriteMiddle += "<TR>" + HEADER_BYTE_CELL + LENGTH_BYTE_THREE_CELL + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL + "<TD>" + ByteUtilities.toPrefixedSingleByteHexString(commandCode) +
                "</TD></TR>";
        String cmdWriteResultStr =  "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                cmdWriteMiddle +
                "</TABLE></TD></TR></TABLE>";
        PARAM_HELP.put(helpName, "<H2>" + helpName + "</H2>" + cmdWriteResultStr);
    }

    /**
     * Variant of addSimpleCMDItem that appends BUILD_OPTION_TABLE after the command table.
     */
    protected void addSimpleCMDItemsBO(String helpName, byte commandCode) {
        //Create command table
        String cmdWriteMiddle = "<TR><TD>Header</TD><TD>Size</TD><TD>Address</TD><TD>Command Code</TD></TR>";
        // Reads REG_VALUE and Build_OPT through the static instance rather than this. instance is
        // null while the singleton is being constructed, so calling this from the constructor
        // would throw NullPointerException.
        cmdWriteMiddle += "<TR>" + HEADER_BYTE_CELL + LENGTH_BYTE_TWO_CELL + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL +instance.REG_VALUE + instance.Build_OPT + "</TR>";
        String cmdWriteResultStr =  "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                cmdWriteMiddle +
                "</TABLE></TD></TR></TABLE>" + BUILD_OPTION_TABLE;
        PARAM_HELP.put(helpName, "<H2>" + helpName + "</H2>" + cmdWriteResultStr);
    }

    /**
     * Size is fixed at 0x04, counting escape, address, command code and sub-command.
     */
    protected void addJoinCMDItem(String helpName, byte subCommandCode) {
        //Create command table
        String cmdWriteMiddle = "<TR><TD>Header</TD><TD>Size</TD><TD>Escape</TD><TD>Address</TD><TD>Command Code</TD><TD>Sub-Command Code</TD></TR>";
        // For Begin Join, the row holds 0xFF, 0x04, 0xFE, the escaped address, 0x10 and 0x02.
        cmdWriteMiddle += "<TR>" + HEADER_BYTE_CELL + LENGTH_BYTE_FOUR_CELL + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL +
                "<TD>" + ByteUtilities.toPrefixedSingleByteHexString((byte)0x10) +
                "</TD><TD>" + ByteUtilities.toPrefixedSingleByteHexString(subCommandCode) +
                "</TD></TR>";
        String cmdWriteResultStr =  "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                cmdWriteMiddle +
                "</TABLE></TD></TR></TABLE>";
        PARAM_HELP.put(helpName, "<H2>" + helpName + "</H2>" + cmdWriteResultStr);
    }

    /**
     * Fixed pages for the key and factory reset commands, written straight into PARAM_HELP with
     * literal keys.
     */
    protected void addOtherCMDItems() {
        //Write key registers V15 - V0

        String WRITE_KEY_EXTRA_INFO = "<TABLE><TR><TD>*There are 16 byte values that must be specified for the encryption key.<br />The length of the command and the corresponding length byte value will depend on whether key value bytes were escaped.</TD></TR></TABLE>";


        // Size is shown as L* because sixteen key bytes, any of which may be escaped, make the
        // length vary; key type 1 marks the volatile key.
        String dspCWriteMiddle = "<TR><TD>Header</TD><TD>Size</TD><TD>Escape</TD><TD>Address</TD><TD>Command Code</TD><TD>Key Type</TD><TD>MSB of key</TD><TD>...</TD><TD>LSB of key</TD></TR><TR>" +
                                HEADER_BYTE_CELL + "<TD>L*</TD>" + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL +
                                WRITE_KEY_BYTE_CELL + "<TD>" + ByteUtilities.toPrefixedSingleByteHexString((byte)1) +
                                "</TD><TD>V15</TD><TD>...</TD><TD>V0</TD></TR>";
        String dspCWriteResultStr =  "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                                     dspCWriteMiddle +
                                     "</TABLE></TD></TR></TABLE>" +
                                     WRITE_KEY_EXTRA_INFO;
        PARAM_HELP.put("Write Volatile Key", "<H2>Write Volatile Key</H2>" + dspCWriteResultStr);

        // Same layout with key type 2, for the non-volatile key.
        String WRITE_NVKey_COMMAND_MIDDLE = "<TR><TD>Header</TD><TD>Size</TD><TD>Escape</TD><TD>Address</TD><TD>Command Code</TD><TD>Key Type</TD><TD>MSB of key</TD><TD>...</TD><TD>LSB of key</TD></TR><TR>" +
                                            HEADER_BYTE_CELL + "<TD>L*</TD>" + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL +
                                            WRITE_KEY_BYTE_CELL + "<TD>" + ByteUtilities.toPrefixedSingleByteHexString((byte)2) +
                                            "</TD><TD>V15</TD><TD>...</TD><TD>V0</TD></TR>";
        String WRITE_NVKEY_COMMAND = "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                WRITE_NVKey_COMMAND_MIDDLE +
                "</TABLE></TD></TR></TABLE>" +
                WRITE_KEY_EXTRA_INFO;
        PARAM_HELP.put("Write Non-Volatile Key", "<H2>Write Non-Volatile Key</H2>" + WRITE_NVKEY_COMMAND);

        // No key bytes, so the size is fixed at 0x04: escape, address, command code and key type.
        String CLEAR_VKey_COMMAND_MIDDLE = "<TR><TD>Header</TD><TD>Size</TD><TD>Escape</TD><TD>Address</TD><TD>Command Code</TD><TD>Key Type</TD></TR><TR>" +
                                           HEADER_BYTE_CELL + "<TD>0x04</TD>" + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL +
                                           CLEAR_KEY_BYTE_CELL + "<TD>" + ByteUtilities.toPrefixedSingleByteHexString((byte)1) +
                                           "</TD></TR>";
        String CLEAR_VKEY_COMMAND = "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                                    CLEAR_VKey_COMMAND_MIDDLE +
                                    "</TABLE></TD></TR></TABLE>";
        PARAM_HELP.put("Clear Volatile Key", "<H2>Clear Volatile Key</H2>" + CLEAR_VKEY_COMMAND);

        String CLEAR_NVKEY_COMMAND_MIDDLE = "<TR><TD>Header</TD><TD>Size</TD><TD>Escape</TD><TD>Address</TD><TD>Command Code</TD><TD>Key Type</TD></TR><TR>" +
                                            HEADER_BYTE_CELL + "<TD>0x04</TD>" + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL +
                                            CLEAR_KEY_BYTE_CELL + "<TD>" + ByteUtilities.toPrefixedSingleByteHexString((byte)2) +
                                            "</TD></TR>";
        String CLEAR_NVKEY_COMMAND = "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                CLEAR_NVKEY_COMMAND_MIDDLE +
                "</TABLE></TD></TR></TABLE>";
        PARAM_HELP.put("Clear Non-Volatile Key", "<H2>Clear Non-Volatile Key</H2>" + CLEAR_NVKEY_COMMAND);

        //Reload key
        addSimpleCMDItem("Reload Key", (byte)0x13);

        //Factory Reset Keys
        String FACTORY_COMMAND_MIDDLE = "<TR><TD>Header</TD><TD>Size</TD><TD>Escape</TD><TD>Address</TD><TD>Command Code</TD><TD>Escape</TD><TD>Check Byte 1</TD><TD>Escape</TD><TD>Check Byte 2</TD></TR><TR>" +
                                        HEADER_BYTE_CELL + "<TD>0x07</TD>" + ESCAPE_BYTE_CELL + ESCAPED_CMD_ADDRESS_BYTE_CELL +
                                        "<TD>" + ByteUtilities.toPrefixedSingleByteHexString((byte)0x20) + "</TD>" +
                                        ESCAPE_BYTE_CELL + ESCAPE_NV_RESET_CHECKBYTE1_CELL + ESCAPE_BYTE_CELL + ESCAPE_NV_RESET_CHECKBYTE2_CELL +
                                        "</TR>";
        String FACTORY_COMMAND = "<TABLE><TR><TD class=layout><H3>Command</H3><TABLE>" +
                                  FACTORY_COMMAND_MIDDLE +
                                  "</TABLE></TD></TR></TABLE>";
        PARAM_HELP.put("Factory Defaults Reset", "<H2>Factory Defaults Reset</H2>" + FACTORY_COMMAND);
    }

    //Generate the html used to display the address type and values
    protected String makeAddrHelpHtml(byte[] volatileAddresses, byte[] nonVolatileAddresses, boolean escapeIfNeeded)
    {
        // Null means that side is left out of the output.
        String volatileString = null;

        //The volatile address is show first
        if (volatileAddresses != null) {
            volatileString = formatAddressesString(volatileAddresses, escapeIfNeeded);
        }

        String nonVolatileString = null;
        //Show the non-volatile address if needed
        if (nonVolatileAddresses != null) {
            nonVolatileString = formatAddressesString(nonVolatileAddresses, escapeIfNeeded);
        }

        //Make the output string and HTML format it
        String outAddressString = "";
        // Example: volatile {0x4D} and non-volatile {0x02} give <span class=v>0x4D</span><BR
        // /><span class=nv>0x02</span>. With both null, the result is an empty string.
        if (volatileString != null)
            outAddressString += "<span class=v>" + volatileString + "</span>";

        //Checks if a new line has to be added to separate the two addresses
        if ((volatileString != null) && (nonVolatileString != null))
            outAddressString += "<BR />";

        if (nonVolatileString != null)
            outAddressString += "<span class=nv>" + nonVolatileString + "</span>";
        return outAddressString;
    }

    //Turns addresses into the display string
    protected String formatAddressesString(byte[] addresses, boolean escapeIfNeeded) {
        // On the raw path, each byte prints as 0x and two uppercase hex digits. String.format
        // treats a negative Byte as unsigned, so (byte)0xCF prints 0xCF.
        StringBuilder addressesBuilder = new StringBuilder();
        for(byte addr : addresses) {
            if(escapeIfNeeded) {
                addressesBuilder.append(String.format("0x%02X", ByteUtilities.escapeIfNeeded(addr)));
            } else {
                addressesBuilder.append(String.format("0x%02X", addr));
            }

            // Every byte is followed by a hyphen, and the last one is deleted below. An empty
            // array would make deleteCharAt(-1) throw StringIndexOutOfBoundsException, so arrays
            // need at least one byte.
            addressesBuilder.append('-');
        }
        addressesBuilder.deleteCharAt(addressesBuilder.length() - 1); //Delete the last '-'
        return addressesBuilder.toString();
    }
}

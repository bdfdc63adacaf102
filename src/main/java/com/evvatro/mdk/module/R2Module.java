package com.evvatro.mdk.module;

import com.evvatro.mdk.module.param.AddressMode;
import com.evvatro.mdk.module.param.FirmwareVersion;
import com.evvatro.mdk.module.param.Profile;
import com.evvatro.mdk.module.param.R2ModuleCommand;
import com.evvatro.mdk.module.param.R2Profile;
import com.evvatro.mdk.module.param.UserMask;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.R2SerialComm;
import com.evvatro.mdk.module.serial.SerialComm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An R2 module is one of many subclasses of {@link Module}. This class
 * contains all of the R250 methods for setting and reading various
 * registers.
 * <p>
 * For the sake of convenience, many methods in this class refer to
 * registers using their R250 naming convention.  Many registers have
 * a non-volatile duplicate.  In this API, we denote methods reading
 * the latter registers with an "nv" prefix in the name.  So, for
 * example, <em>hop table</em> has both volatile and non-volatile
 * variants in the R250 series. As such, there are two corresponding
 * methods in the API, {@link R2Module#getHopTable()} and {@link R2Module#readnvHopTable()}.
 * The first reads the volatile register, and the second reads the
 * non-volatile counterpart. The non-volatile <em>hop table</em> is written
 * with the {@link R2Module#programHopTable(byte)} method.
 * <P>
 * There are two types of methods: a high-level method for setting
 * default parameter settings ({@link R2Module#setDefaultConfig()}), and
 * various <i>low-level</i> methods for setting and/or reading various
 * parameters.
 */
public class R2Module extends Module {
	final Logger logger = LoggerFactory.getLogger(R2Module.class);

    //register locations
	//read only locations
	public static final byte REG_EXCEPTION = 0x79;       // read latest exception
	public static final byte REG_LGP_RSSI = 0x7b;        // RSSI value of last good packet
	public static final byte REG_IMMED_RSSI = 0x7c;      // read current rssi value
	public static final byte REG_CRC_ERR_COUNT = 0x40;   // read CRC error counter
	//read/write locations
	public static final byte REG_HOP_TABLE = 0x4b;       // R250 hopping table
	public static final byte REG_POWER_MODE = 0x4d;      // R250 power mode
	public static final byte REG_UART_DATA_RATE = 0x4e;   // RF, UART data rate
	public static final byte REG_ADDRESS_MODE = 0x4f;     // network mode, serial, close, address filtering
	public static final byte REG_TX_TIMEOUT = 0x50;       // TX timeout
	public static final byte REG_MAX_TX_RETRIES = 0x52;   // maximum TX retries
	public static final byte REG_USE_CRC = 0x53;              //CRC enable, disable control
	public static final byte REG_UART_MTU = 0x54;        // UART minimum transfer unit
	public static final byte REG_CSMA_MODE = 0x56;        // CSMA enable, disable
	public static final byte REG_OP_MODE = 0x58;         // operating mode (RF+Serial, RF only)
	public static final byte REG_ACK_ON_WAKE = 0x59;      // ACK on Wake, with sleepy devices
	public static final byte REG_USER_DEST_ID_3 = 0x5a;    // user destination ID [31:24]
	public static final byte REG_USER_DEST_ID_2 = 0x5b;    // user destination ID [23:16]
	public static final byte REG_USER_DEST_ID_1 = 0x5c;    // user destination ID [15:8]
	public static final byte REG_USER_DEST_ID_0 = 0x5d;    // user destination ID [7:0]
	public static final byte REG_USER_SRC_ID_3 = 0x5e;     // user source ID [31:24]
	public static final byte REG_USER_SRC_ID_2 = 0x5f;     // user source ID [23:16]
	public static final byte REG_USER_SRC_ID_1 = 0x60;     // user source Id [15:8]
	public static final byte REG_USER_SRC_ID_0 = 0x61;     // user source ID [7:0]
	public static final byte REG_USER_ID_MASK_3 = 0x62;    // user id mask [31:24]
	public static final byte REG_USER_ID_MASK_2 = 0x63;    // user id mask [23:16]
	public static final byte REG_USER_ID_MASK_1 = 0x64;    // user id mask [15:8]
	public static final byte REG_USER_ID_MASK_0 = 0x65;    // user id mask [7:0]
	public static final byte REG_DEST_DSN_3 = 0x68;        // destination DSN [31:24]
	public static final byte REG_DEST_DSN_2 = 0x69;        // destination DSN [23:16]
	public static final byte REG_DEST_DSN_1 = 0x6a;        // destination DSN [15:8]
	public static final byte REG_DEST_DSN_0 = 0x6b;        // destination DSN [7:0]
	public static final byte REG_EXCEPTION_MASK = 0x6c;    // exception mask
	public static final byte REG_CMD_HALT = 0x6e;          // allow cmd character to halt TX uart transfers
	public static final byte REG_LNA_MODE = 0x6f;        // enable receiver low noise amplifyer
	public static final byte REG_COMPAT_MODE = 0x70;     // bit 1 controls behavior of dest dsn and user dest ID registers
	public static final byte REG_AUTO_ADDR = 0x71;        // allow to set automatic operation mode for filtering outgoing packets
	//non-volatile read only locations
	public static final byte REG_NV_MY_DSN_3 = 0x34;          // module serial number [31:24]
	public static final byte REG_NV_MY_DSN_2 = 0x35;          // module serial number [23:16]
	public static final byte REG_NV_MY_DSN_1 = 0x36;          // module serial number [15:8]
	public static final byte REG_NV_MY_DSN_0 = 0x37;          // module serial number [7:0]
	public static final byte REG_NV_CUST_ID_1 = 0x39;        // customer ID [15:8]
	public static final byte REG_NV_CUST_ID_0 = 0x3a;        // customer ID [7:0]
	public static final byte REG_NV_RELEASE_NUM = 0x78;// release revision number
	// non-volatile read/write locations
	public static final byte REG_NV_HOP_TABLE = 0x00;          // RF hopping table
	public static final byte REG_NV_POWER_MODE = 0x02;          // power mode
	public static final byte REG_NV_UART_DATA_RATE = 0x03;      // RF and UART data rate
	public static final byte REG_NV_ADDRESS_MODE = 0x04;        // network mode, serial, close, address filtering
	public static final byte REG_NV_TX_TIMEOUT = 0x05;          // transmit time out
	public static final byte REG_NV_MAX_TX_RETRIES = 0x7;      // maximum tx retries
	public static final byte REG_NV_USE_CRC = 0x8;              // enable disable CRC
	public static final byte REG_NV_UART_MTU = 0x9;             // UART minimum transfer unit
	public static final byte REG_NV_SHOW_VERSION = 0xa;         // show firmware release version number at system initialization
	public static final byte REG_NV_CSMA_MODE = 0xb;           // 0/1 (false/true) CSMA disabled/enabled
	public static final byte REG_NV_OP_MODE = 0xd;            //mode 0, system operates as a transparent serial to RF packet bridge
	public static final byte REG_NV_ACK_ON_WAKE = 0xe;           // operation mode on wake packet reception
	public static final byte REG_NV_USER_DEST_ID_3 = 0xf;     // user destination ID [31:24]
	public static final byte REG_NV_USER_DEST_ID_2 = 0x10;    // user destination id [23:16]
	public static final byte REG_NV_USER_DEST_ID_1 = 0x11;    // user destination ID [15:8]
	public static final byte REG_NV_USER_DEST_ID_0 = 0x12;    // user destination id [7:0]
	public static final byte REG_NV_USER_SRC_ID_3 = 0x13;      // user source id [31:24]
	public static final byte REG_NV_USER_SRC_ID_2 = 0x14;      // user source id [23:16]
	public static final byte REG_NV_USER_SRC_ID_1 = 0x15;      // user source id [15:8]
	public static final byte REG_NV_USER_SRC_ID_0 = 0x16;     // user source Id [7:0]
	public static final byte REG_NV_USER_ID_MASK_3 = 0x17;     // user ID mask [31:24]
	public static final byte REG_NV_USER_ID_MASK_2 = 0x18;     // user ID mask [23:16]
	public static final byte REG_NV_USER_ID_MASK_1 = 0x19;     // user ID mask [15:8]
	public static final byte REG_NV_USER_ID_MASK_0 = 0x1a;     // user ID mask [7:0]
	public static final byte REG_NV_DEST_DSN_3 = 0x1d;          // destination DSN [31:24]
	public static final byte REG_NV_DEST_DSN_2 = 0x1e;          // destination dsn [23:16]
	public static final byte REG_NV_DEST_DSN_1 = 0x1f;          // destination DSN [15:8]
	public static final byte REG_NV_DEST_DSN_0 = 0x20;          // destination DSN [7:0]
	public static final byte REG_NV_EXCEPTION_MASK = 0x21;      // exception mask
	public static final byte REG_NV_CMD_HALT = 0x23;            // allow cmd character to halt TX uart transfers
	public static final byte REG_NV_LNA_MODE = 0x24;          // receiver low noise amplifyer mode
	public static final byte REG_NV_COMPAT_MODE = 0x25;       // compatibility mode
	public static final byte REG_NV_AUTO_ADDR = 0x26;         // allow to set automatic operation mode for filtering outgoing packets

	/**
	 * UART rate codes as stored in the data rate register. They are not in ascending speed order:
	 * 6 and 7 come after 115200, and setUARTDataRate() clamps both to DATARATE_115200.
	 */
	final public static byte DATARATE_2400 = 0;
	final public static byte DATARATE_9600 = 1;
	final public static byte DATARATE_19200 = 2;
	final public static byte DATARATE_38400 = 3;
	final public static byte DATARATE_57600 = 4;
	final public static byte DATARATE_115200 = 5;
	final public static byte DATARATE_10400 = 6;
	final public static byte DATARATE_31250 = 7;

	/**
	 * Values for the auto-addressing register. getAutoAddressing() returns only the low four bits,
	 * and 15 is the largest value that fits in them.
	 */
	final public static byte AUTO_ADDR_DIS = 0;
	final public static byte AUTO_ADDR_DSN = 4;
	final public static byte AUTO_ADDR_USER = 6;
	final public static byte AUTO_ADDR_EXTU = 7; //addressing by extended user address --- extended user address to be implemented
	final public static byte AUTO_ADDR_ANY = 15; // recover destination in pkt header only, not implemented


	//exceptions
	final public static byte BUFOVFL = (byte)0x8;       // interface buffer overflow
	final public static byte RFOVFL = (byte)0x9;        // rf buffer overflow
	final public static byte WRFAIL = (byte)0x13;       // write command to non-volatile register
	final public static byte NORFACK = (byte)0x20;      // no rf ack received
	final public static byte BADCRC  = (byte)0x40;      // bad RF CRC
	final public static byte BADHDR = (byte)0x42;       // bad frame header
	final public static byte BADSEQ = (byte)0x43;       // bad packet seq number
	final public static byte BADFRM = (byte)0x44;       // length and packet type don't match

	/**
	 * Typed as R2SerialComm so the R2-specific calls (nCMD line control, wake, forced data check)
	 * are available. getSerialComm() hands it out as the base type.
	 */
	protected R2SerialComm serialComm;
	/**
	 * RF rates that getRFRate() can report; toString() gives a display label for each.
	 */
	public enum RF_RATE {
		BPS_LOW_R250,
		BPS_19200,
		BPS_38400,
		BPS_152000;

		@Override
		public String toString() {
			switch (this) {
				case BPS_LOW_R250:
					return "R250 low RF rate";
				case BPS_19200:
					return "19200 bits per second";
				case BPS_38400:
					return "38400 bits per second";
				case BPS_152000:
					return "152000 bits per second";
				default:
					return "unknown";
			}
		}
	};

	/**
	 * Create a representation of a particular R2 module.
	 *
	 * @param serialComm {@link com.evvatro.mdk.module.serial.SerialComm} object which allows communication to
	 * module.
	 */
	public R2Module(R2SerialComm serialComm) {
		this.serialComm = serialComm;
	}

	/**
	 * Returns the <i>type</i> of this module, which is always R2 for
	 * this subclass.
	 *
	 * @return <i>type</i> of module
	 */
	@Override
	public Type getType() {
		return Type.R2;
	}

	/**
	 * Returns the frequency for which this module is operating, which is always
	 * 916Mhz.
	 *
	 * @return <i>frequency</i> of this module
	 */
	@Override
	public Freq getFreq() {
		return Freq.F916;
	}
    
    /**
     * Retrieve the SerialComm object for the serial port we use to
     * communicate with the module.
     *
     * @return SerialComm object
     */
    @Override
    public SerialComm getSerialComm() {
    	return serialComm;
    }
    
    /**
     * Factory DSN of the first module that isConnected() reads successfully. 0 means none has been
     * latched yet.
     */
    private int originalDSN = 0;

    /**
     * Returns whether the module is detected via the specified
     * {@link com.evvatro.mdk.module.serial.SerialComm} object.
     * The factory DSN read first is remembered; later calls report a
     * module as connected only while the same DSN is read back.
     *
     * @return true if module is connected, otherwise false.
     */
    @Override
    public boolean isConnected() {
    	try {
    	    int currentDSN = readnvFactoryDSN();
    	    
    	    // Because 0 marks "not latched", a module whose DSN reads as 0 never latches, and the
    	    // next module that answers becomes the reference.
    	    if (originalDSN == 0) {
    	    	originalDSN = currentDSN;
    	    }
    	    
			// A different module answering on the same port reads a different DSN, so it is
			// reported as not connected for the lifetime of this object.
			return currentDSN == originalDSN;
		} catch (CommandException e) {
			logger.debug("Module is not connected at port: " + serialComm.getPortName());
			return false;
		}
    }
    
    /**
     * Device Name
     *
     * @return device name
     * @throws CommandException
     */
    @Override
    public String getDeviceName() throws CommandException {
        return "R250";
    }
    
	/**
	 * Retrieve current address of this module.
	 *
	 * @return current local address
	 * @throws CommandException
	 */
	@Override
	public int getLocalAddress() throws CommandException {
		// The local address is the factory DSN, not the user source ID set by setSourceAddress().
		return readnvFactoryDSN();
	}
	
	/**
	 * Retrieve current module profile for this device.
	 *
	 * @return current module profile object
	 * @throws CommandException 
	 */
	@Override
	public Profile getCurrentProfile() throws CommandException {
		// 33 register reads in all: 17 one-byte registers plus four 4-byte values at four reads
		// each. Any failure aborts the method, and no partial profile is returned.
		byte channelHopTable = getHopTable();
		byte powerMode = getPowerMode();
		byte uartDataRate = getUARTDataRate();
		byte networkMode = getAddressMode().toByte();
		byte txTimeout = getTXTimeout();
		byte maxTXRetries = getMaxTXRetries();
		byte crcControl = getCRCControl();
		byte uartMinTransUnit = getUARTMinTransUnit();
		// Show version has only a non-volatile register, so that value goes into the profile.
		byte showVersion = readnvShowVersion();
		byte csmaEnable = getCSMAEnable();
		byte operatingMode = getOperatingMode();
		byte ackOnWake = getACKonWake();
		int destinationAddress = getDestinationAddress();
		int sourceAddress = getSourceAddress();
		int addressMask = getAddressMaskValue();
		int destinationDSN = getDestinationDSN();
		byte exceptionMask = getExceptionMask();
		byte cmdHaltsTraffic = getCMDHaltsTraffic();
		byte receiverLNAMode = getReceiverLNAMode();
		byte compatibilityMode = getCompatibilityMode();
		byte autoAddressing = getAutoAddressing();
		
		return new R2Profile(channelHopTable,
			     powerMode,
			     uartDataRate,
			     networkMode,
			     txTimeout,
			     maxTXRetries,
			     crcControl,
			     uartMinTransUnit,
			     showVersion,
			     csmaEnable,
			     operatingMode,
			     ackOnWake,
			     destinationAddress,
			     sourceAddress,
			     addressMask,
			     destinationDSN,
			     exceptionMask,
			     cmdHaltsTraffic,
			     receiverLNAMode,
			     compatibilityMode,
			     autoAddressing);
	}
	
	/**
	 * Set this module using {@link Profile} object. This object must be
	 * of type {@link R2Profile}.
	 *
	 * @param profile profile object
	 * @throws CommandException 
	 */
	@Override
	public void setCurrentProfile(Profile profile) throws CommandException {
		// A profile of any other Profile subclass throws ClassCastException before any register is
		// written.
		R2Profile r2Profile = (R2Profile) profile;
		
		// Registers are written one at a time. A CommandException part way through leaves the
		// earlier registers changed and the later ones as they were.
		setHopTable(r2Profile.getHopTable());
		setPowerMode(r2Profile.getPowerMode());
		// This also switches the host baud rate, so every later command in this method goes at the
		// profile's rate.
		setUARTDataRate(r2Profile.getUARTDataRate());
		setAddressMode(new AddressMode(r2Profile.getNetworkMode()));
		setTXTimeout(r2Profile.getTXTimeout());
		setMaxTXRetries(r2Profile.getMaxTXRetries());
		setCRCControl(r2Profile.getCRCControl());
		setUARTMinTransUnit(r2Profile.getUARTMinTransUnit());
		// No set show version command
		setCSMAEnable(r2Profile.getCSMAEnable());
		// The volatile operating mode is left unchanged here; only its non-volatile copy is
		// programmed below.
		setACKonWake(r2Profile.getACKonWake());
		setDestinationAddress(r2Profile.getDestinationAddress());
		setSourceAddress(r2Profile.getSourceAddress());
		setAddressMask(r2Profile.getAddressMask());
		setDestinationDSN(r2Profile.getDestinationDSN());
		setExceptionMask(r2Profile.getExceptionMask());
		setCMDHaltsTraffic(r2Profile.getCMDHaltsTraffic());
		setReceiverLNAMode(r2Profile.getReceiverLNAMode());
		setCompatibilityMode(r2Profile.getCompatibilityMode());
		setAutoAddressing(r2Profile.getAutoAddressing());
		
		// Also write the same values to the non-volatile registers
		programHopTable(r2Profile.getHopTable());
		programPowerMode(r2Profile.getPowerMode());
		programUARTDataRate(r2Profile.getUARTDataRate());
		programAddressMode(new AddressMode(r2Profile.getNetworkMode()));
		programTXTimeout(r2Profile.getTXTimeout());
		programMaxTXRetries(r2Profile.getMaxTXRetries());
		programCRCControl(r2Profile.getCRCControl());
		programUARTMinTransUnit(r2Profile.getUARTMinTransUnit());
		programShowVersion(r2Profile.getShowVersion());
		programCSMAEnable(r2Profile.getCSMAEnable());
		programOperatingMode(r2Profile.getOperatingMode());
		programACKonWake(r2Profile.getACKonWake());
		programDestinationAddress(r2Profile.getDestinationAddress());
		programSourceAddress(r2Profile.getSourceAddress());
		programAddressMask(r2Profile.getAddressMask());
		programDestinationDSN(r2Profile.getDestinationDSN());
		programExceptionMask(r2Profile.getExceptionMask());
		programCMDHaltsTraffic(r2Profile.getCMDHaltsTraffic());
		programReceiverLNAMode(r2Profile.getReceiverLNAMode());
		programCompatibilityMode(r2Profile.getCompatibilityMode());
		programAutoAddressing(r2Profile.getAutoAddressing());
	}

    /**
     * Forces the serial communication layer to check for data.
     *
     * @throws Exception if the underlying data check fails
     */
    public void forceDataCheck() throws Exception {
        serialComm.forceDataCheck();
    }

    /**
     * Read contents of UART receive buffer. As there were no queries sent,
     * these bytes should then comprise an RF packet.
     *
     * @return byte array of received packet.
     * @throws CommandException
     */
    @Override
    public byte[] readData() throws CommandException {
    	return serialComm.readData();
    }
    
    /**
     * Send bytes out over UART. This command will cause the module
     * to send an RF packet to another node.
     *
     * @param data byte array of packet data
     * @throws CommandException
     */
    @Override
    public void writeData(byte[] data) throws CommandException {
    	serialComm.writeData(data);
    }
    
    /**
     * Set the baud rate for serial data between the module and host.
     * This does <em>not</em> modify the <em>data rate byte</em> on
     * the module itself, but simply changes the baud rate on the
     * host device for subsequent communication and stores it in
     * the preferences.
     *
     * @param rateCode baud rate DATARATE code
     * @throws CommandException
     */
    public void setBaudRate(byte rateCode) throws CommandException {
        // The host port is switched before the preference is stored. If setDataRate throws, the
        // preference keeps its previous value.
        serialComm.setDataRate(rateCode);
        PreferenceManager.putR2BaudRate(rateCode);
    }
    
    /**
     * Find the baud rate of the connected R2 radio module. The stored
     * baud rate is tried first, then the other rates; the rate that
     * works is stored in the preferences.
     *
     * @return release number read from the module
     * @throws CommandException if no rate works
     */
    public byte autoBaud() throws CommandException {

        // The stored rate is tried first. If it works it is already in the preferences, so nothing
        // is stored on that path.
        byte firstRate = PreferenceManager.getR2BaudRate();
        
        try {
            serialComm.setDataRate(firstRate);
            return readnvReleaseNumber();
        } catch (CommandException e) {
            logger.debug("Failed to set Data Rate: " + e);
            // Only codes 1 to 5 (DATARATE_9600 through DATARATE_115200) are probed here, so 0, 6
            // and 7 are never tried in the loop. The stored rate is skipped because it has just
            // failed.
            for (byte rateCode = 1; rateCode < 6; rateCode++) {
                if (rateCode != firstRate) {
                    try {
                    	serialComm.setDataRate(rateCode);
                    	byte relNum = readnvReleaseNumber();
                        // The rate is stored only after a release-number read has succeeded at it.
                        PreferenceManager.putR2BaudRate(rateCode);
                        return relNum;
                    } catch (CommandException e2) {
                        logger.debug("Failed to set Data Rate: " + e2);
                    }
                } 
            }
            // When no rate answers, the host stays at the last rate tried: DATARATE_115200, or
            // DATARATE_57600 if 115200 was the stored rate.
            throw new CommandException((byte) -10,
                "Attempts to fix Data Rate failed");
        }
    }
    
    /**
     * Sets default configuration of module and clears CRC error count register.
     * Programs module registers, so that they are in default state.
     * @throws CommandException
     * 
     */
    public void setDefaultConfig() throws CommandException {
        // The CRC error counter is zeroed, and the latest exception is read and discarded, before
        // any configuration register changes.
        clearCRCErrorCount();
        getLatestException();

        setHopTable((byte)0);
        setPowerMode((byte)3);
        // The host also switches to 9600 baud, so every command after this one is sent at 9600.
        setUARTDataRate(DATARATE_9600);
        setAddressMode(new AddressMode(AddressMode.NETWORK_DSN));
        setTXTimeout((byte)16);
        setMaxTXRetries((byte)26);
        setCRCControl((byte)1);
        setUARTMinTransUnit((byte)64);
        setCSMAEnable((byte)1);
        setOperatingMode((byte)0);
        setACKonWake((byte)1);
        // -1 fills all four bytes of each address, mask and DSN with 0xFF, each byte going out in
        // the escaped form.
        setDestinationAddress(-1);
        setSourceAddress(-1);
        setAddressMask(-1);
        setDestinationDSN(-1);
        // (byte)-1 sets every bit of the exception mask (0xFF).
        setExceptionMask((byte)-1);
        setCMDHaltsTraffic((byte)0);
        // Receiver LNA mode is left untouched on PRModule instances, in both the volatile and the
        // non-volatile register.
        if(!(this instanceof PRModule)) {
        	setReceiverLNAMode((byte)0);
        }
        setCompatibilityMode((byte)0);
        setAutoAddressing(AUTO_ADDR_DIS);

        // The non-volatile copies get the same values and take effect on the module only after a
        // power cycle or command strobe. Show version is written only here, as it has no volatile
        // register.
        programHopTable((byte)0);
        programPowerMode((byte)3);
        programUARTDataRate(DATARATE_9600);
        programAddressMode(new AddressMode(AddressMode.NETWORK_DSN));
        programTXTimeout((byte)16);
        programMaxTXRetries((byte)26);
        programCRCControl((byte)1);
        programUARTMinTransUnit((byte)64);
        programShowVersion((byte)1);
        programCSMAEnable((byte)1);
        programOperatingMode((byte)0);
        programACKonWake((byte)1);
        programDestinationAddress(-1);
        programSourceAddress(-1);
        programAddressMask(-1);
        programDestinationDSN(-1);
        programExceptionMask((byte)-1);
        programCMDHaltsTraffic((byte)0);
        if(!(this instanceof PRModule)) {
        	programReceiverLNAMode((byte)0);
        }
        programCompatibilityMode((byte)0);
        programAutoAddressing(AUTO_ADDR_DIS);
    }


    /**
     * Return the latest exception of the module.
     *
     * @return latest exception
     * @throws CommandException
     */
    public byte getLatestException() throws CommandException {
        return read(REG_EXCEPTION);
    }

    /**
     * Get the last know good incoming packet RSSI.
     *
     * @return RSSI
     * @throws CommandException
     */
    public byte getLastGoodPacketRSSI() throws CommandException {
        return read(REG_LGP_RSSI);
    }
    
    /**
     * Get the current RSSI.
     *
     * @return RSSI
     * @throws CommandException
     */
    public byte getCurrentRSSI() throws CommandException {
        return read(REG_IMMED_RSSI);
    }

    /**
     * Retrieve number of corrupt RF packet byte errors received
     * since last power of sequence or variable clear. These are errors
     * caught by the RF CRC.
     *
     * @return CRC error count
     * @throws CommandException */
    public byte getCRCErrorCount() throws CommandException {
        return read(REG_CRC_ERR_COUNT);
    }
    
    /**
     * Sets the number of corrupt RF packet byte errors received since
     * last power or sequence of variable clear. These are errors
     * caught by the RF CRC. Also note that while
     * this register represents a <i>transceiver</i> state, it is cleared
     * on the <i>module</i>.
     *
     * @param count number of corrupt packet errors (normally set to 0)
     * @throws CommandException
     */
    public void setCRCErrorCount(byte count) throws CommandException {
        // Any count is written as given; clearCRCErrorCount() is the same write with 0.
        write(REG_CRC_ERR_COUNT, count);
    }
    
    /**
     * Clear CRC error count to 0.
     *
     * @throws CommandException
     */
    public void clearCRCErrorCount() throws CommandException {
        write(REG_CRC_ERR_COUNT, (byte)0);
    }

    /**
     * Retrieve the current hop table. The hop table is the
     * array of channels expressed in the form of a selection
     * byte on which to hop.
     *
     * @return hop table
     * @throws CommandException
     */
    public byte getHopTable() throws CommandException {
        return read(REG_HOP_TABLE);
    }

    /**
     * Set the set of channels being used in the hop mode.
     *
     * @param hopTable R250 hop table (default: 0x00)
     * @throws CommandException
     */
    public void setHopTable(byte hopTable) throws CommandException {
    	write(REG_HOP_TABLE, hopTable);
    }

    /**
     * Retrieve contents of non-volatile programmed hop table.
     *
     * @return programmed hop table
     * @throws CommandException
     */
    public byte readnvHopTable() throws CommandException {
        return read(REG_NV_HOP_TABLE);
    }

    /**
     * Program hop table.
     * <P>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a power-cycle or module
     * command strobe.
     *
     * @param hopTable hop table to program
     * @throws CommandException
     */
    public void programHopTable(byte hopTable) throws CommandException {
        write(REG_NV_HOP_TABLE, hopTable);
    }

    /**
     * Retrieve the current power mode.
     * @return power mode
     * @throws CommandException
     */
    public byte getPowerMode() throws CommandException {
        return read(REG_POWER_MODE);
    }

    /**
     * Set RF transmission power.
     *
     * @param powerMode RF power mode (default: 3)
     * @throws CommandException
     */
    public void setPowerMode(byte powerMode) throws CommandException {
        write(REG_POWER_MODE, powerMode);
    }

    /**
     * Retrieve contents of non-volatile power mode.
     *
     * @return non-volatile power mode register contents
     * @throws CommandException
     */
    public byte readnvPowerMode() throws CommandException {
        return read(REG_NV_POWER_MODE);
    }

    /**
     * Program power mode. <b>Note:</b> Changes made to
     * this value will only be detected by the
     * <b>module</b> after a power-cycle or module command strobe.
     *
     * @param powerMode RF power mode (default: 3)
     * @throws CommandException
     */
    public void programPowerMode(byte powerMode) throws CommandException {
        write(REG_NV_POWER_MODE, powerMode);
    }

    /**
     * Retrieve data rate currently in use by the <b>module</b>, regardless
     * of the baud rate set on the <b>host</b>.
     *
     * @return data rate
     * @throws CommandException
     */
    public byte getUARTDataRate() throws CommandException {
        return read(REG_UART_DATA_RATE);
    }
    
    /**
     * Set the UART baud rate on both the <b>module</b> and <b>host</b>.
     * Rate codes above DATARATE_115200 are limited to DATARATE_115200.
     *
     * @param rateCode DATA_RATE code describing baud rate
     * @throws CommandException
     */
    public void setUARTDataRate(byte rateCode) throws CommandException {
        // The comparison is signed. Codes 6 and 7 (DATARATE_10400, DATARATE_31250) become
        // DATARATE_115200, and negative bytes pass through unchanged.
        if(rateCode > DATARATE_115200) {
        	rateCode = DATARATE_115200;
        }
        // The module register is written first, at the host rate still in use, and only then is
        // the host switched to match. In the reverse order the write would go out at a rate the
        // module is not yet using.
        write(REG_UART_DATA_RATE, rateCode);
        // This also stores the code in the preferences, so autoBaud() tries it first next time.
        setBaudRate(rateCode);
    }

    /**
     * Retrieve contents of non-volatile UART data rate.
     *
     * @return non-volatile UART data rate
     * @throws CommandException
     */
    public byte readnvUARTDataRate() throws CommandException {
        return read(REG_NV_UART_DATA_RATE);
    }

    /**
     * Program non-volatile contents of UART data rate register.
     * Rate codes above DATARATE_115200 are limited to DATARATE_115200.
     * <P>
     * <b>Caution:</b> This value should correspond to the current
     * baud rate of the <b>host</b>, as it is configured on the <b>module</b>
     * after a power cycle or module command strobe. For example: if the module and
     * host are currently set to 19200 baud, then the UART data
     * rate value should be 2.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a power-cycle or module
     * command strobe.
     *
     * @param rateCode UART data rate
     * @throws CommandException
     */
    public void programUARTDataRate(byte rateCode) throws CommandException {
        // Same clamp as setUARTDataRate(). The host rate is not touched, because the module uses
        // this value only after a power cycle or command strobe.
        if(rateCode > DATARATE_115200) {
        	rateCode = DATARATE_115200;
        }
        write(REG_NV_UART_DATA_RATE, rateCode);
    }

    /**
     * Retrieve <b>module</b> network mode configuration.
     *
     * @return address mode object representing current address mode
     * @throws CommandException
     */
    public AddressMode getAddressMode() throws CommandException {
        return new AddressMode(read(REG_ADDRESS_MODE));
    }

    /**
     * Set <b>module</b> network mode.
     *
     * @param addressMode address mode object representing a configuration of address mode to set
     * @throws CommandException
     */
    public void setAddressMode(AddressMode addressMode) throws CommandException {
    	write(REG_ADDRESS_MODE, addressMode.toByte());
    }

    /**
     * Retrieve contents of non-volatile <i>network mode</i>
     * register.
     *
     * @return non-volatile network mode configuration
     * @throws CommandException
     */
    public AddressMode readnvAddressMode() throws CommandException {
        return new AddressMode(read(REG_NV_ADDRESS_MODE));
    }

    /**
     * Program contents of non-volatile network mode register.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a power-cycle or module
     * command strobe.
     *
     * @param networkMode network mode
     * @throws CommandException
     */
    public void programAddressMode(AddressMode networkMode) throws CommandException {
        write(REG_NV_ADDRESS_MODE, networkMode.toByte());
    }

    /**
     * Retrieve current time out value for place link setup,
     * packet relaying, and packet re-transmission.
     *
     * @return TX timeout value
     * @throws CommandException
     */
    public byte getTXTimeout() throws CommandException {
        return read(REG_TX_TIMEOUT);
    }

    /**
     * Set time out value for place link setup packet relay
     * and packet re-transmission.
     *
     * @param timeout timeout value (default: 0x10)
     * @throws CommandException
     */
    public void setTXTimeout(byte timeout) throws CommandException {
        write(REG_TX_TIMEOUT, timeout);
    }

    /**
     * Retrieve contents of non-volatile TX timeout register.
     *
     * @return TX timeout
     * @throws CommandException
     */
    public byte readnvTXTimeout() throws CommandException {
        return read(REG_NV_TX_TIMEOUT);
    }

    /**
     * Program contents of non-volatile TX timeout register.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a
     * power cycle or module command strobe.
     * @param timeout TX timeout
     * @throws CommandException
     */
    public void programTXTimeout(byte timeout) throws CommandException {
        write(REG_NV_TX_TIMEOUT, timeout);
    }

    /**
     * Retrieve maximum number of TX retries to initiate
     * place link setup procedure or to re-transmit a
     * data packet for ACK to be received.
     *
     * @return max TX retries
     * @throws CommandException
     */
    public byte getMaxTXRetries() throws CommandException {
        return read(REG_MAX_TX_RETRIES);
    }

    /**
     * Set maximum number of TX retries to initiate place link
     * link setup procedure or to re-transmit data packet for
     * ACK to be received.
     *
     * @param maxRetries max TX retries (default: 0x1a)
     * @throws CommandException
     */
    public void setMaxTXRetries(byte maxRetries) throws CommandException {
        write(REG_MAX_TX_RETRIES, maxRetries);
    }

    /**
     * Retrieve contents of non-volatile max TX retries register.
     *
     * @return max TX retries
     * @throws CommandException
     */
    public byte readnvMaxTXRetries() throws CommandException {
        return read(REG_NV_MAX_TX_RETRIES);
    }

    /**
     * Program contents of non-volatile max TX retries.
     * <p>
     * <b>Note:</b> Changes made to this value will only
     * be detected by the <b>module</b> after
     * a power-cycle or module command strobe.
     *
     * @param maxRetries max TX retries
     * @throws CommandException
     */
    public void programMaxTXRetries(byte maxRetries) throws CommandException {
        write(REG_NV_MAX_TX_RETRIES, maxRetries);
    }

    /**
     * Retrieve CRC enable/disable byte.
     * @return CRC enable/disable byte
     * @throws CommandException
     */
    public byte getCRCControl() throws CommandException {
        return read(REG_USE_CRC);
    }

    /**
     * Controls whether CRC is calculated and appended to packet
     * or is calculated and tested by receiver. Also determines
     * CRC programmed into frame headers.
     *
     * @param crcControl CRC control byte
     * @throws CommandException
     */
    public void setCRCControl(byte crcControl) throws CommandException {
        write(REG_USE_CRC, crcControl);
    }

    /**
     * Retrieve contents of non-volatile CRC enable/disable
     * register.
     *
     * @return CRC control code
     * @throws CommandException
     */
    public byte readnvCRCControl() throws CommandException {
        return read(REG_NV_USE_CRC);
    }

    /**
     * Program contents of non-volatile CRC
     * enable/disable register.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a
     * power-cycle or module command strobe.
     *
     * @param crcControl CRC control byte
     * @throws CommandException
     */
    public void programCRCControl(byte crcControl) throws CommandException {
        write(REG_NV_USE_CRC, crcControl);
    }

    /**
     * Retrieve UART minimum transfer unit.
     *
     * @return UART minimum transfer unit
     * @throws CommandException
     */
    public byte getUARTMinTransUnit() throws CommandException {
        return read(REG_UART_MTU);
    }

    /**
     * Set minimum transfer unit for UART data. This
     * is the quantity of data to be accumulated before
     * packaging a serial input frame for RF transmission.
     *
     * @param minTransUnit minimum transfer unit
     * @throws CommandException
     */
    public void setUARTMinTransUnit(byte minTransUnit) throws CommandException {
        write(REG_UART_MTU, minTransUnit);
    }

    /**
     * Retrieve non-volatile contents of UART
     * minimum transfer unit register.
     *
     * @return non-volatile contents of UART minimum transfer unit
     * @throws CommandException
     */
    public byte readnvUARTMinTransUnit() throws CommandException {
        return read(REG_NV_UART_MTU);
    }

    /**
     * Program contents of non-volatile UART minimum transfer unit
     * register.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a
     * power-cycle or module command strobe.
     *
     * @param minTransUnit minimum transfer unit in bytes to program
     * @throws CommandException
     */
    public void programUARTMinTransUnit(byte minTransUnit) throws CommandException {
        write(REG_NV_UART_MTU, minTransUnit);
    }

    /**
     * Retrieve <i>show version</i> flag value.
     *
     * @return nv show version value
     * @throws CommandException
     */
    public byte readnvShowVersion() throws CommandException {
        return read(REG_NV_SHOW_VERSION);
    }

    /**
     * Controls whether module should send release number at
     * initialization. Set to 01 for version number to
     * be displayed at powerup or reset.
     *
     * @param showVersion show version flag
     * @throws CommandException
     */
    public void programShowVersion(byte showVersion) throws CommandException {
        write(REG_NV_SHOW_VERSION, showVersion);
    }

    /**
     * Retrieve <i>CSMA Enable</i> flag.
     *
     * @return CSMA enable flag
     * @throws CommandException
     */
    public byte getCSMAEnable() throws CommandException {
        return read(REG_CSMA_MODE);
    }

    /**
     * Controls use of CSMA algorithm.
     *
     * @param csmaMode CSMA mode
     * @throws CommandException
     */
    public void setCSMAEnable(byte csmaMode) throws CommandException {
        write(REG_CSMA_MODE, csmaMode);
    }

    /**
     * Retrieves the contents of the non-volatile register
     * for the <i>CSMA Enable</i> flag.
     *
     * @return non-volatile CSMA enable flag
     * @throws CommandException
     */
    public byte readnvCSMAEnable() throws CommandException {
        return read(REG_NV_CSMA_MODE);
    }

    /**
     * Program a non-volatile <i>CSMA Enable</i> flag
     * which is loaded to <b>module</b> during next
     * <b>module</b> reset, module command strobe, or
     * power <b>cycle</b>.
     *
     * @param csmaMode CSMA enable flag to program
     * @throws CommandException
     */
    public void programCSMAEnable(byte csmaMode) throws CommandException {
        write(REG_NV_CSMA_MODE, csmaMode);
    }

    /**
     * Retrieve <b>module</b> operating mode.
     *
     * @return operating mode byte
     * @throws CommandException
     */
    public byte getOperatingMode() throws CommandException {
        return read(REG_OP_MODE);
    }

    /**
     * Set the operating mode of the <b>module</b>.
     *
     * @param opMode operating mode identifier
     * @throws CommandException
     */
    public void setOperatingMode(byte opMode) throws CommandException {
        write(REG_OP_MODE, opMode);
    }

    /**
     * Retrieve non-volatile operating mode register contents.
     *
     * @return operating mode register contents
     * @throws CommandException
     */
    public byte readnvOperatingMode() throws CommandException {
        return read(REG_NV_OP_MODE);
    }

    /**
     * Program contents of non-volatile operating
     * mode register.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a
     * power-cycle or module command strobe.
     *
     * @param opMode operating mode identifier
     * @throws CommandException
     */
    public void programOperatingMode(byte opMode) throws CommandException {
        write(REG_NV_OP_MODE, opMode);
    }

    /**
     * Retrieve ACK on wake flag.
     *
     * @return ACK on wake flag.
     * @throws CommandException
     */
    public byte getACKonWake() throws CommandException {
        return read(REG_ACK_ON_WAKE);
    }

    /**
     * Controls whether a module 
     * should ACK a wake packet.
     *
     * @param ackOnWake ack on wake flag.
     * @throws CommandException
     */
    public void setACKonWake(byte ackOnWake) throws CommandException {
        write(REG_ACK_ON_WAKE, ackOnWake);
    }

    /**
     * Retrieve ACK on wake flag from non-volatile
     * memory.
     *
     * @return ACK on wake flag.
     * @throws CommandException
     */
    public byte readnvACKonWake() throws CommandException {
        return read(REG_NV_ACK_ON_WAKE);
    }

    /**
     * Program contents of non-volatile ACK on wake
     * mode register.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a
     * power-cycle or module command strobe.
     *
     * @param ackOnWake ACK on wake flag
     * @throws CommandException
     */
    public void programACKonWake(byte ackOnWake) throws CommandException {
        write(REG_NV_ACK_ON_WAKE, ackOnWake);
    }

    /**
     * Retrieve contents of the destination address.
     *
     * @return user destination ID
     * @throws CommandException
     */
    public int getDestinationAddress() throws CommandException {
        return readFour(REG_USER_DEST_ID_3);
    }

    /**
     * Sets the destination address.
     *
     * @param destAddress user destination ID
     * @throws CommandException
     */
    public void setDestinationAddress(int destAddress) throws CommandException {
        writeFour(REG_USER_DEST_ID_3, destAddress);
    }
    
    /**
     * Retrieve contents of non-volatile destination address.
     *
     * @return a non-volatile destination address
     * @throws CommandException
     */
    public int readnvDestinationAddress() throws CommandException {
        return readFour(REG_NV_USER_DEST_ID_3);
    }
    
    /**
     * Program contents of non-volatile destination address.
     *
     * @param destAddress destination address
     * @throws CommandException
     */
    public void programDestinationAddress(int destAddress) throws CommandException {
    	writeFour(REG_NV_USER_DEST_ID_3, destAddress);
    }
    
    /**
     * Retrieve contents of source address.
     *
     * @return contents of source address
     * @throws CommandException
     */
    public int getSourceAddress() throws CommandException {
        return readFour(REG_USER_SRC_ID_3);
    }

    /**
     * Sets the address of this device.
     *
     * @param sourceAddress source address
     * @throws CommandException
     */
    public void setSourceAddress(int sourceAddress) throws CommandException {
    	writeFour(REG_USER_SRC_ID_3, sourceAddress);
    }
    
    /**
     * Retrieve contents of non-volatile source address.
     *
     * @return a non-volatile source address
     * @throws CommandException
     */
    public int readnvSourceAddress() throws CommandException {
        return readFour(REG_NV_USER_SRC_ID_3);
    }
    
    /**
     * Program contents of non-volatile source address.
     *
     * @param sourceAddress source address
     * @throws CommandException
     */
    public void programSourceAddress(int sourceAddress) throws CommandException {
    	writeFour(REG_NV_USER_SRC_ID_3, sourceAddress);
    }
    
    /**
     * Retrieve address mask value.
     *
     * @return the address mask value
     * @throws CommandException
     */
    public int getAddressMaskValue() throws CommandException {
        return readFour(REG_USER_ID_MASK_3);
    }

    
    /**
     * Retrieve address mask.
     *
     * @return address mask
     * @throws CommandException
     */
    public UserMask getAddressMask() throws CommandException {
        return new UserMask(getAddressMaskValue());
    }

    /**
     * A user mask intended for filtering out OTA 
     * packets according to their user address. 
     * Registers bit value corresponds to the bits 
     * of the user source, user destination, and 
     * their respective mask fields.
     *
     * @param addressMask 32-bit integer representing bit mask
     * @throws CommandException
     */
    public void setAddressMask(int addressMask) throws CommandException {
    	writeFour(REG_USER_ID_MASK_3, addressMask);
    }
    
    /**
     * Retrieve contents of non-volatile address mask.
     *
     * @return a non-volatile address mask
     * @throws CommandException
     */
    public int readnvAddressMask() throws CommandException {
        return readFour(REG_NV_USER_ID_MASK_3);
    }
    
    /**
     * Program contents of non-volatile address mask.
     *
     * @param addressMask integer value of address mask
     * @throws CommandException
     */
    public void programAddressMask(int addressMask) throws CommandException {
    	writeFour(REG_NV_USER_ID_MASK_3, addressMask);
    }
    
    /**
     * Retrieve contents of destination device
     * serial number register.
     *
     * @return destination DSN
     * @throws CommandException
     */
    public int getDestinationDSN() throws CommandException {
        return readFour(REG_DEST_DSN_3);
    }

    /**
     * Sets the destination DSN.
     *
     * @param destDSN destination device serial number
     * @throws CommandException
     */
    public void setDestinationDSN(int destDSN) throws CommandException {
    	writeFour(REG_DEST_DSN_3, destDSN);
    }
    
    /**
     * Retrieve contents of non-volatile destination device
     * serial number.
     *
     * @return destination DSN
     * @throws CommandException
     */
    public int readnvDestinationDSN() throws CommandException {
        return readFour(REG_NV_DEST_DSN_3);
    }

    /**
     * Program contents of non-volatile destination device
     * serial number.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a
     * power cycle or module command strobe.
     *
     * @param destDSN destination device serial number
     * @throws CommandException
     */
    public void programDestinationDSN(int destDSN) throws CommandException {
    	writeFour(REG_NV_DEST_DSN_3, destDSN);
    }
    
    /**
     * Retrieve exception mask.
     *
     * @return exception mask
     * @throws CommandException
     */
    public byte getExceptionMask() throws CommandException {
        return read(REG_EXCEPTION_MASK);
    }

    /**
     * Controls whether or not user application is notified
     * via serial port of selected packet corruption errors.
     *
     * @param exceptionMask exception mask
     * @throws CommandException
     */
    public void setExceptionMask(byte exceptionMask) throws CommandException {
        write(REG_EXCEPTION_MASK, exceptionMask);
    }

    /**
     * Retrieve non-volatile exception mask. Determines whether or not
     * module should send an error message to the UART for a particular
     * exception event.
     *
     * @return non-volatile exception mask copy
     * @throws CommandException
     */
    public byte readnvExceptionMask() throws CommandException {
        return read(REG_NV_EXCEPTION_MASK);
    }
    
    /**
     * Program non-volatile exception mask.
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a power cycle or module command
     * strobe.
     *
     * @param exceptionMask exception mask (default: 0xff)
     * @throws CommandException
     */
    public void programExceptionMask(byte exceptionMask) throws CommandException {
        write(REG_NV_EXCEPTION_MASK, exceptionMask);
    }

    /**
     * Retrieve <i>CMDHaltsTraffic</i>
     *
     * @return command halts traffic value
     * @throws CommandException
     */
    public byte getCMDHaltsTraffic() throws CommandException {
        return read(REG_CMD_HALT);
    }

    /**
     * Set whether the command character halts TX UART transfers.
     *
     * @param cmdHaltsTraffic command halts traffic value
     * @throws CommandException
     */
    public void setCMDHaltsTraffic(byte cmdHaltsTraffic) throws CommandException {
        write(REG_CMD_HALT, cmdHaltsTraffic);
    }

    /**
     * Retrieve non-volatile command halts traffic register.
     *
     * @return command halts traffic value
     * @throws CommandException
     */
    public byte readnvCMDHaltsTraffic() throws CommandException {
        return read(REG_NV_CMD_HALT);
    }

    /**
     * Program non-volatile command halts traffic register.
     *
     * @param cmdHaltsTraffic command halts traffic value
     * @throws CommandException
     */
    public void programCMDHaltsTraffic(byte cmdHaltsTraffic) throws CommandException {
        write(REG_NV_CMD_HALT, cmdHaltsTraffic);
    }

    /**
     * Retrieve <i>ReceiverLNAMode</i>.
     *
     * @return ReceiverLNAMode
     * @throws CommandException
     */
    public byte getReceiverLNAMode() throws CommandException {
        return read(REG_LNA_MODE);
    }

    /**
     * This register sets whether the <b>module</b> does not go into 
     * (bit 0 = 1) or does go into (bit 0 = 0) low power operation
     * mode for the receiver low noise amplifyer (LNA).
     *
     * @param receiverLNAMode receiver LNA mode
     * @throws CommandException
     */
    public void setReceiverLNAMode(byte receiverLNAMode) throws CommandException {
        write(REG_LNA_MODE, receiverLNAMode);
    }

    /**
     * Retrieve the non-volatile ReceiverLNA mode
     * @return ReceiverLNA mode
     * @throws CommandException
     */
    public byte readnvReceiverLNAMode() throws CommandException {
        return read(REG_NV_LNA_MODE);
    }

    /**
     * Program non-volatile receiver LNA mode register.
     *
     * @param receiverLNAMode receiver LNA mode
     * @throws CommandException
     */
    public void programReceiverLNAMode(byte receiverLNAMode) throws CommandException {
        write(REG_NV_LNA_MODE, receiverLNAMode);
    }

    /**
     * Retrieve compatibility mode
     *
     * @return compatibility mode
     * @throws CommandException
     */
    public byte getCompatibilityMode() throws CommandException {
        return read(REG_COMPAT_MODE);
    }

    /**
     * set compatibility mode. A mode of 1 is written as 2.
     *
     * @param mode compatibility mode byte
     * @throws CommandException
     */
    public void setCompatibilityMode(byte mode) throws CommandException {
        // Mode 1 is stored as 2, which sets bit 1, the bit REG_COMPAT_MODE uses.
        // getCompatibilityMode() then reads back 2, not 1. All other values are written unchanged.
        mode = (mode == 1) ? (byte)2 : mode;
        write(REG_COMPAT_MODE, mode);
    }

    /**
     * Read non-volatile compatibility mode register.
     *
     * @return value
     * @throws CommandException
     */
    public byte readnvCompatibilityMode() throws CommandException {
        return read(REG_NV_COMPAT_MODE);
    }

    /**
     * Program compatibility mode.
     *
     * @param mode compatibility mode
     * @throws CommandException
     */
    public void programCompatibilityMode(byte mode) throws CommandException {
        // There is no 1-to-2 mapping here: the byte goes into the non-volatile register exactly as
        // given.
        write(REG_NV_COMPAT_MODE, mode);
    }

    /**
     * Retrieve auto-addressing mode (low four bits of the register).
     *
     * @return auto-addressing mode
     * @throws CommandException
     */
    public byte getAutoAddressing() throws CommandException {
    	// Only the low four bits are kept, so a register reading 0x36 gives 6 (AUTO_ADDR_USER).
    	// setAutoAddressing() writes the whole byte, so a get-then-set round trip clears the upper
    	// four bits.
        return (byte)(ByteUtilities.unsignedInt(read(REG_AUTO_ADDR)) & 0x0F);
    }

    /**
     * Set the auto-addressing mode for outgoing packets.
     *
     * @param autoAddressing auto-addressing mode
     * @throws CommandException
     */
    public void setAutoAddressing(byte autoAddressing) throws CommandException {
        write(REG_AUTO_ADDR, autoAddressing);
    }

    /**
     * Retrieve contents of non-volatile auto addressing register.
     *
     * @return auto addressing mode register contents
     * @throws CommandException
     */
    public byte readnvAutoAddressing() throws CommandException {
        return read(REG_NV_AUTO_ADDR);
    }
    
    /**
     * Programs the non-volatile auto-addressing mode register, which sets the
     * mode of operation of the autoaddressing feature for outgoing packets
     * (see the AUTO_ADDR_* constants).
     * <p>
     * <b>Note:</b> Changes made to this value will only be
     * detected by the <b>module</b> after a power-cycle or module command strobe.
     *
     * @param autoAddressing contents of the non-volatile auto addressing register
     * @throws CommandException
     */
    public void programAutoAddressing(byte autoAddressing) throws CommandException {
        write(REG_NV_AUTO_ADDR, autoAddressing);
    }
    
    /**
     * Retrieve contents of non-volatile four byte serial number
     * which is unique for each device.
     *
     * @return non-volatile device serial number
     * @throws CommandException
     */
    public int readnvFactoryDSN() throws CommandException {
        // Reads 0x34 through 0x37, most significant byte first. isConnected() and
        // getLocalAddress() both depend on this value.
        return readFour(REG_NV_MY_DSN_3);
    }
    
    /**
     * Retrieve non-volatile customer ID number.
     *
     * @return non-volatile customer ID
     * @throws CommandException
     */
    public short readnvCustomerID() throws CommandException {
        return readTwo(REG_NV_CUST_ID_1);
    }
    
    /**
     * Retrieve non-volatile contents of REG_NV_RELEASE_NUM
     * register.
     *
     * @return non-volatile release number byte
     * @throws CommandException
     */
    public byte readnvReleaseNumber() throws CommandException {
        return read(REG_NV_RELEASE_NUM);
    }
    
    /**
     * Read and parse firmware version from R2 firmware.
     */
    @Override
	public FirmwareVersion readFirmwareVersion() throws CommandException {
		return new FirmwareVersion(readnvReleaseNumber());
	}

    /**
     * Get the RF rate for this module based on the module's current UART data rate.
     *
     * @return RF_RATE
     */
    public RF_RATE getRFRate() {
    	// A CommandException from this read propagates to the caller, although this method
    	// declares none.
    	byte uartDataRate = getUARTDataRate();
    	
    	RF_RATE rfRate;
    	// Codes 3 to 5 (38400 baud and up) map to BPS_152000. Every other code, including 6 and 7,
    	// maps to BPS_LOW_R250, so BPS_19200 and BPS_38400 are never returned here.
    	switch(uartDataRate) {
    	case DATARATE_38400:
    	case DATARATE_57600:
    	case DATARATE_115200:
    		rfRate = RF_RATE.BPS_152000;
    		break;
    	default:
    		rfRate = RF_RATE.BPS_LOW_R250;
    		break;
    	}
    	
    	return rfRate;
    }
    
	public byte[] wakeModuleIfIdle() {
		return serialComm.wakeModuleIfIdle();
	}
    
    /**
     * Raise the nCMD line so the module handles RF data.
     */
	public void forceRFDataMode() {
		serialComm.nCMDRaise();
	}
    
    /**
     * Lower the nCMD line so the module accepts serial commands.
     */
	public void forceSerialCommandMode() {
		serialComm.nCMDLower();
	}
    
	/***************************************************************************************************************
	 *                                                                                                             *
	 *                                             Read Byte Value                                                 *
	 *                                                                                                             *
	 **************************************************************************************************************/
	protected byte read(byte reg) throws CommandException {
		// Read request: start byte 0xFF, length 2, 0xFE (-2), then the register. The register is
		// not escaped here, so the address must be below 0x80, as every REG_ constant in this
		// class is.
		byte[] command = new byte[] { R2ModuleCommand.HEADER_BYTE, R2ModuleCommand.L2, (byte) -2, reg };

		final byte[] response = this.serialComm.read(command);
		
		// Only the third byte of the reply is kept. A reply shorter than three bytes throws
		// ArrayIndexOutOfBoundsException, not CommandException.
		return response[2];

	}

    
    /***************************************************************************************************************
	 *                                                                                                             *
	 *                                                   Write Byte Values                                         *
	 *                                                                                                             *
	 **************************************************************************************************************/
    protected byte[] write(byte reg, byte ... values) throws CommandException {
        // Java chooses the fixed-arity write(byte, byte) for every call with exactly one value, so
        // this varargs form is reached only with zero values or two or more. Escaping for that
        // case is left to R2ModuleCommand.
        byte[] command = R2ModuleCommand.formatWriteCommandByteArray(reg, values);
        // The module's reply is returned raw and is not checked here.
        return this.serialComm.write(command);
    }
	
	public byte[] formatReadCommandByteArray(byte registerAddress)
	{
		// Builds a read request without sending it. An address that needs escaping becomes 0xFF,
		// 3, 0xFE, 0xFE, escaped address. Any other address gives 0xFF, 2, 0xFE, address, the same
		// frame read() sends.
		byte addressValueEmployed = ByteUtilities.escapeIfNeeded(registerAddress);
		byte[] returnVal;
		if (ByteUtilities.needsCommandEscape(registerAddress))
		{
			returnVal = new byte[] { R2ModuleCommand.HEADER_BYTE, R2ModuleCommand.L3, (byte) -2, R2ModuleCommand.ESCAPE_BYTE, addressValueEmployed };
		} else
		{
			returnVal = new byte[] { R2ModuleCommand.HEADER_BYTE, R2ModuleCommand.L2, (byte) -2, addressValueEmployed };
		}

		return returnVal;
	}
	
	
	/***************************************************************************************************************
	 *                                                                                                             *
	 *                                                   Write Byte Value                                          *
	 *                                                                                                             *
	 **************************************************************************************************************/
    protected byte[] write(byte reg, byte value) throws CommandException {
    	
    	byte[] command;
        // Bytes 0x80 to 0xFF are not sent as they are. They go as a three-byte payload: the
        // register, the escape byte 0xFE (-2), then the value minus 128. For example, -1 (0xFF) is
        // sent as 0xFE, 0x7F, and -128 (0x80) as 0xFE, 0x00. Values 0 to 0x7F go unescaped with a
        // length of 2.
        if (value < 0) {
            // negative values are escaped and sent as (unsigned value - 128)
            command = new byte[] { R2ModuleCommand.HEADER_BYTE, R2ModuleCommand.L3, reg, R2ModuleCommand.ESCAPE_BYTE, (byte)(ByteUtilities.unsignedInt(value)-128)};
        } else {
            command = new byte[] { R2ModuleCommand.HEADER_BYTE, R2ModuleCommand.L2, reg, value};
        }
       // The reply is returned unparsed; none of the setters in this class look at it.
       return this.serialComm.write(command);
    }
    
    /***************************************************************************************************************
	 *                                                                                                             *
	 *                                             Read op command byte value                                      *
	 *                                                                                                             *
	 **************************************************************************************************************/
	protected byte[] readBuildCommand(byte reg, byte value) throws CommandException {
		byte[] command;
        // Same encoding as the single-byte write: values 0x80 to 0xFF are sent as 0xFE followed by
        // the value minus 128, with a length of 3.
        if (value < 0) {
            command = new byte[] { R2ModuleCommand.HEADER_BYTE, R2ModuleCommand.L3, reg, R2ModuleCommand.ESCAPE_BYTE, (byte)(ByteUtilities.unsignedInt(value)-128)};
        } else {
            command = new byte[] { R2ModuleCommand.HEADER_BYTE, R2ModuleCommand.L2, reg, value};
        }


		// Unlike write(), the reply comes from executeCommandAndReadResponse and is handed back
		// whole to the caller.
		final byte[] response = serialComm.executeCommandAndReadResponse(command);
		
		System.out.println("command buildopt " + ByteUtilities.toHexString(command));
		System.out.println("command buildopt response   " + ByteUtilities.toHexString(response));
        
        return response;

	}

	
	/***************************************************************************************************************
	 *                                                                                                             *
	 *                                             Read Four Byte Value                                            *
	 *                                                                                                             *
	 **************************************************************************************************************/
	protected int readFour(byte reg) throws CommandException {

		final byte[] fourBytes = new byte[4];

		// These are four separate register reads, one serial round trip each, from reg up to reg +
		// 3. Callers pass the _3 register, which holds bits [31:24], so fourBytes[0] is the most
		// significant byte.
		fourBytes[0] = read((byte) (reg + 0));
		fourBytes[1] = read((byte) (reg + 1));
		fourBytes[2] = read((byte) (reg + 2));
		fourBytes[3] = read((byte) (reg + 3));

		return ByteUtilities.toInt(fourBytes);

	}
	
	/***************************************************************************************************************
	 *                                                                                                             *
	 *                                              Read Two Byte Value                                            *
	 *                                                                                                             *
	 **************************************************************************************************************/
	protected short readTwo(byte reg) throws CommandException {

		final byte[] twoBytes = new byte[2];

		// Read high byte first: REG_NV_CUST_ID_1 (0x39) holds [15:8] and the next register holds
		// [7:0].
		twoBytes[0] = read((byte) (reg + 0));
		twoBytes[1] = read((byte) (reg + 1));

		return ByteUtilities.toShort(twoBytes);

	}
	
	/***************************************************************************************************************
	 *                                                                                                             *
	 *                                             Write Four Byte Value                                           *
	 *                                                                                                             *
	 **************************************************************************************************************/
	protected void writeFour(byte reg, int value) throws CommandException {

		// Four independent writes, from reg up to reg + 3. If one throws CommandException, the
		// registers already written keep their new bytes and the rest keep the old ones.
		write((byte) (reg + 0), ByteUtilities.byte1(value));
		write((byte) (reg + 1), ByteUtilities.byte2(value));
		write((byte) (reg + 2), ByteUtilities.byte3(value));
		write((byte) (reg + 3), ByteUtilities.byte4(value));

	}
}

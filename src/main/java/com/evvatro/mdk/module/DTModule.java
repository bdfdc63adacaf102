/*
 * Drives a radio module over a serial link. Each command is a one-byte code framed with its
 * parameters between a start byte and an end byte, sent through the shared DTSerialComm, and
 * answered with a fixed-size reply. For the commands that check it, the reply's second-to-last
 * byte is a status code. Higher-level Module methods such as getDeviceName, isConnected and
 * writeData are built on these raw commands, and getFreq fills its cached band lazily from the
 * device name. autoBaud should run before other commands when the stored data rate may be wrong,
 * and writeData sends to whatever address setDataDestination last stored. Static helpers turn the
 * 868 channel table into combo box labels and an HTML table.
 */
package com.evvatro.mdk.module;

import com.evvatro.mdk.module.param.ADCValue;
import com.evvatro.mdk.module.param.FAConfiguration;
import com.evvatro.mdk.module.param.FirmwareVersion;
import com.evvatro.mdk.module.param.IOConfiguration;
import com.evvatro.mdk.module.param.NodeConfiguration;
import com.evvatro.mdk.module.param.Profile;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.DTSerialComm;
import com.evvatro.mdk.module.serial.SerialComm;

import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DTModule extends Module {
	
	/**
	 * Used only by autoBaud, to record each data rate that failed.
	 */
	final Logger logger = LoggerFactory.getLogger(DTModule.class);
	
	/**
	 * STATE_WAKEUP and STATE_UNKNOWN share 0x00, so a readModuleState result of 0 matches both
	 * names; the other states are the distinct codes 1 to 4.
	 */
	public static final byte STATE_WAKEUP = 0x00;
	public static final byte STATE_UNKNOWN = 0x00;
	public static final byte STATE_SLEEP  = 0x01;
	public static final byte STATE_RX_IDLE = 0x02;
	public static final byte STATE_RX_ON   = 0x03;
	public static final byte STATE_TX_ON   = 0x04;


	/**
	 * pack puts DS first and DE last in every outgoing frame.
	 */
	public static final byte DS = 0x3C; // Dart Start
	public static final byte DE = 0x3E; // Dart End

	/**
	 * Each code goes in byte 1 of the frame that pack builds, right after DS.
	 */
	public static final byte MSG_RESPOND_SEND_DATA_PACKET = 0x20;
	public static final byte MSG_SEND_DATA_PACKET = 0x21;
	public static final byte MSG_READ_NODE_CONFIGURATIONS = 0x22;
	public static final byte MSG_WRITE_NODE_CONFIGURATIONS = 0x23;
	public static final byte MSG_READ_IO_CONFIGURATIONS = 0x24;
	public static final byte MSG_READ_ADC_VALUE = 0x26;
	public static final byte MSG_READ_DIGITAL_INPUT_VALUE = 0x27;
	public static final byte MSG_WRITE_DIGITAL_OUTPUT_VALUE = 0x28;
	public static final byte MSG_READ_CHANNEL_NUMBER = 0x29;
	public static final byte MSG_WRITE_CHANNEL_NUMBER = 0x2A;
	public static final byte MSG_READ_TX_POWER_LEVEL = 0x2B;
	public static final byte MSG_WRITE_TX_POWER_LEVEL = 0x2C;
	public static final byte MSG_READ_MODULE_STATE = 0x2D;
	public static final byte MSG_WRITE_MODULE_STATE = 0x2E;
	public static final byte MSG_READ_AMBIENT_RSSI = 0x2F;
	public static final byte MSG_RESTORE_FACTORY_DEFAULTS = 0x30;
	public static final byte MSG_READ_DEVICE_NAME = 0x31;
	public static final byte MSG_READ_FIRMWARE_VERSION = 0x32;
	public static final byte MSG_READ_DEVICE_SN = 0x33;
	public static final byte MSG_WRITE_DEVICE_SN = 0x34;
	public static final byte MSG_READ_FREQUENCY_OFFSET = 0x35;
	public static final byte MSG_WRITE_FREQUENCY_OFFSET = 0x36;
	public static final byte MSG_READ_FA_CONFIGURATIONS = 0x37;
	public static final byte MSG_WRITE_FA_CONFIGURATIONS = 0x38;
	
	public static final byte MSG_BROADCAST_MESSAGE_FROM_AP = 0x39;
	public static final byte MSG_READ_ASSOCIATES_LIST = 0x3A;
	public static final byte MSG_DELETE_ASSOCIATE = 0x3B;
	public static final byte MSG_RESET_MODULE = 0x3C;
	public static final byte MSG_READ_ASSOCIATES_COUNT = 0x3D;

	public static final byte MSG_OUTPUT_CW_SIGNAL = 0x42;

	public static final byte MSG_READ_AES_KEY = 0x43;
	public static final byte MSG_WRITE_AES_KEY = 0x44;
	public static final byte MSG_READ_AES_IV = 0x45;
	public static final byte MSG_WRITE_AES_IV = 0x46;

	public static final byte MSG_READ_MODULE_TEMPERATURE = 0x47;

	/**
	 * Rows in each column group of makeCommandTabChannelsTable.
	 */
	private final static int CHANNELS_IN_COLUMN = 18;
	/**
	 * Left out of the combo box labels and jumped over in the HTML table; its entry stays in the
	 * map.
	 */
	public static final int SKIPPED_CHANNEL = 65;

	/**
	 * Maps channel numbers 0 to 68 to frequencies in MHz, 0.1 MHz apart from 863.15, so channel n
	 * is 863.15 + 0.1·n (channel 20 is 865.15); sorted keys let both helpers walk channels in
	 * order.
	 */
	public static final SortedMap<Integer, Double> CHANNELS_FOR_868 = new TreeMap<Integer, Double>();
	static {
		CHANNELS_FOR_868.put(0, 863.15);
		CHANNELS_FOR_868.put(1, 863.25);
		CHANNELS_FOR_868.put(2, 863.35);
		CHANNELS_FOR_868.put(3, 863.45);
		CHANNELS_FOR_868.put(4, 863.55);
		CHANNELS_FOR_868.put(5, 863.65);
		CHANNELS_FOR_868.put(6, 863.75);
		CHANNELS_FOR_868.put(7, 863.85);
		CHANNELS_FOR_868.put(8, 863.95);
		CHANNELS_FOR_868.put(9, 864.05);
		CHANNELS_FOR_868.put(10, 864.15);
		CHANNELS_FOR_868.put(11, 864.25);
		CHANNELS_FOR_868.put(12, 864.35);
		CHANNELS_FOR_868.put(13, 864.45);
		CHANNELS_FOR_868.put(14, 864.55);
		CHANNELS_FOR_868.put(15, 864.65);
		CHANNELS_FOR_868.put(16, 864.75);
		CHANNELS_FOR_868.put(17, 864.85);
		CHANNELS_FOR_868.put(18, 864.95);
		CHANNELS_FOR_868.put(19, 865.05);
		CHANNELS_FOR_868.put(20, 865.15);
		CHANNELS_FOR_868.put(21, 865.25);
		CHANNELS_FOR_868.put(22, 865.35);
		CHANNELS_FOR_868.put(23, 865.45);
		CHANNELS_FOR_868.put(24, 865.55);
		CHANNELS_FOR_868.put(25, 865.65);
		CHANNELS_FOR_868.put(26, 865.75);
		CHANNELS_FOR_868.put(27, 865.85);
		CHANNELS_FOR_868.put(28, 865.95);
		CHANNELS_FOR_868.put(29, 866.05);
		CHANNELS_FOR_868.put(30, 866.15);
		CHANNELS_FOR_868.put(31, 866.25);
		CHANNELS_FOR_868.put(32, 866.35);
		CHANNELS_FOR_868.put(33, 866.45);
		CHANNELS_FOR_868.put(34, 866.55);
		CHANNELS_FOR_868.put(35, 866.65);
		CHANNELS_FOR_868.put(36, 866.75);
		CHANNELS_FOR_868.put(37, 866.85);
		CHANNELS_FOR_868.put(38, 866.95);
		CHANNELS_FOR_868.put(39, 867.05);
		CHANNELS_FOR_868.put(40, 867.15);
		CHANNELS_FOR_868.put(41, 867.25);
		CHANNELS_FOR_868.put(42, 867.35);
		CHANNELS_FOR_868.put(43, 867.45);
		CHANNELS_FOR_868.put(44, 867.55);
		CHANNELS_FOR_868.put(45, 867.65);
		CHANNELS_FOR_868.put(46, 867.75);
		CHANNELS_FOR_868.put(47, 867.85);
		CHANNELS_FOR_868.put(48, 867.95);
		CHANNELS_FOR_868.put(49, 868.05);
		CHANNELS_FOR_868.put(50, 868.15);
		CHANNELS_FOR_868.put(51, 868.25);
		CHANNELS_FOR_868.put(52, 868.35);
		CHANNELS_FOR_868.put(53, 868.45);
		CHANNELS_FOR_868.put(54, 868.55);
		CHANNELS_FOR_868.put(55, 868.65);
		CHANNELS_FOR_868.put(56, 868.75);
		CHANNELS_FOR_868.put(57, 868.85);
		CHANNELS_FOR_868.put(58, 868.95);
		CHANNELS_FOR_868.put(59, 869.05);
		CHANNELS_FOR_868.put(60, 869.15);
		CHANNELS_FOR_868.put(61, 869.25);
		CHANNELS_FOR_868.put(62, 869.35);
		CHANNELS_FOR_868.put(63, 869.45);
		CHANNELS_FOR_868.put(64, 869.55);
		CHANNELS_FOR_868.put(65, 869.65);
		CHANNELS_FOR_868.put(66, 869.75);
		CHANNELS_FOR_868.put(67, 869.85);
		CHANNELS_FOR_868.put(68, 869.95);
	}

	/**
	 * Builds one label per channel except SKIPPED_CHANNEL, so 69 entries fill 68 slots; channels
	 * above 65 move down one index to close the gap, e.g. channel 66 lands at index 65 and channel
	 * 68 at index 67, so index i is channel i below 65 and channel i+1 from 65 up.
	 */
	public static String[] makeChannelComboBoxValues() {
		String[] channelsForComboBox = new String[CHANNELS_FOR_868.size() - 1];
		
		for (Map.Entry<Integer, Double> entry : CHANNELS_FOR_868.entrySet()) {
			int currentIndex = entry.getKey();
			if (entry.getKey() == SKIPPED_CHANNEL) {
				continue;
			}
			if (entry.getKey() > SKIPPED_CHANNEL) {
				currentIndex--;
			}
			// The frequency is printed by Double's string form, e.g. "Channel 3 (863.45)".
			channelsForComboBox[currentIndex] = "Channel " + entry.getKey() + " (" + entry.getValue() + ")";
		}
		
		return channelsForComboBox;
	}

	/**
	 * Lays channels out in groups of 18 rows: tableChunks is ceil(69 / 18) = 4 groups, 72 cells in
	 * all. Row i of group j shows channel i + 18j, shifted up by one from 65 on, so channel 65
	 * never appears.
	 */
	public static String makeCommandTabChannelsTable() {
		StringBuilder sb = new StringBuilder();

		sb.append("<H2>Channel Table</H2>");
		sb.append("<TABLE>");

		sb.append("<TR>");
		int tableChunks = (int) Math.ceil(CHANNELS_FOR_868.size() / (double) CHANNELS_IN_COLUMN);
		for (int i=1; i<=tableChunks; i++) {
			sb.append("<TH>Channel #</TH><TH>Freq (MHz)</TH>");
		}
		sb.append("</TR>");

		for (int i=0; i<CHANNELS_IN_COLUMN; i++) {
			sb.append("<TR>");
			for (int j=0; j<tableChunks; j++) {
				// Example: row 11, group 3 gives 65, shown as 66; row 13 gives 67, shown as 68;
				// rows 14 to 17 pass 68 and land on 69 to 72, which get blank cells.
				int currentChannel = i + CHANNELS_IN_COLUMN*j;
				if (currentChannel >= SKIPPED_CHANNEL) {
					currentChannel++;
				}
				// Blank cells keep every row the same width when a slot falls past channel 68.
				if (CHANNELS_FOR_868.containsKey(currentChannel)) {
					sb.append("<TD>" + currentChannel + "</TD><TD>" + CHANNELS_FOR_868.get(currentChannel) + "</TD>");
				} else {
					sb.append("<TD>&nbsp;</TD><TD>&nbsp;</TD>");
				}						
			}
			sb.append("</TR>");
		}

		sb.append("</TABLE>");
		return sb.toString();
	}

	/**
	 * Transport for every command; getSerialComm and the data rate methods use the same instance.
	 */
	private DTSerialComm serialComm;


	public DTModule(DTSerialComm serialComm) {
		this.serialComm = serialComm;
	}

	@Override
	public Type getType() {
		return Type.DT;
	}

	/**
	 * Band guessed from the device name; stays null until a name matches one of the patterns
	 * below.
	 */
	private Freq freq = null;

	/**
	 * If getDeviceName throws, the exception is printed and null is returned; a name that matches
	 * no pattern also leaves null, so callers must handle a null band.
	 */
	@Override
	public Freq getFreq() {
		if (freq == null) {  // MDK may not have set freq yet
			try {
				getDeviceName(); // this will set freq, if it can
			} catch (CommandException e) {
				System.out.println(e);
			}
		}
		return freq;
	}

	// Figure out module frequency based on regex of communicated module name
	private Pattern P916 = Pattern.compile("^\\w+-9\\d\\d-.*");  
	private Pattern P2P4 = Pattern.compile("^\\w+-2[\\.P]4-.*");
	private Pattern P868 = Pattern.compile("^\\w+-8\\d\\d-.*");  
	
	/**
	 * Patterns are tried in order 9xx, 2.4 (with a dot or P), then 8xx. A name must start with
	 * word characters, a hyphen, the band digits and another hyphen, and matches() needs the whole
	 * name to fit, e.g. "AB-868-X" gives F868; a name matching none leaves freq untouched.
	 */
	private void guessFrequency(String name) {
		if (P916.matcher(name).matches()) {
			freq = Freq.F916;
		} else if (P2P4.matcher(name).matches()) {
			freq = Freq.F2P4;
		} else if (P868.matcher(name).matches()) {
			freq = Freq.F868; 
		} else {
			System.out.println("Frequency of '" + name + "' could not be determined");
		}
	}

	@Override
	public SerialComm getSerialComm() {
		return serialComm;
	}

	/**
	 * Serial number from the first successful isConnected; never cleared, so every later call
	 * compares against it.
	 */
	private String originalNumber = null;

	/**
	 * The link counts as up only when the serial number still reads and equals the first one seen;
	 * any CommandException, or a module with another number on the port, yields false.
	 */
	@Override
	public boolean isConnected() {
		try {
			String currentNumber = String.valueOf(readDeviceSN());
			if (originalNumber == null) {
				originalNumber = currentNumber; 
			}
			return currentNumber.equals(originalNumber);
		} catch (CommandException e) {
			return false;
		}
	}

	@Override
	public String getPortName() {
		return serialComm.getPortName();
	}

	/**
	 * The port rate changes first and the code is stored after, so a throwing setDataRate stores
	 * nothing and the next autoBaud still starts from the old code.
	 */
	public void setBaudRate(byte rateCode) throws CommandException {
		serialComm.setDataRate(rateCode);
		PreferenceManager.putDTBaudRate(rateCode);
	}

	/**
	 * Probes data rates by switching the port and reading the device name. The stored code is
	 * tried first, then the fixed list in order, skipping the code already tried. The first code
	 * whose name read doesn't throw is saved and its name returned; when the stored code works,
	 * the preference is left alone. If every code fails, CommandException code -10 is thrown.
	 */
	public String autoBaud() throws CommandException {
		byte firstRate = PreferenceManager.getDTBaudRate();
		try {
			serialComm.setDataRate(firstRate);
			return readDeviceName();
		} catch (CommandException e) {
			logger.debug("Failed to set Data Rate: " + e);
			// if the first attempt doesn't work, iterate through remaining baud rates
			byte[] rateCodes = {3, 5, 7, 8, 9, 2, 1, 0, 4, 6};
			for (byte rateCode : rateCodes) {
				if (rateCode != firstRate) {
					try {
						serialComm.setDataRate(rateCode);
						String name = readDeviceName();
						PreferenceManager.putDTBaudRate(rateCode);
						return name;
					} catch (CommandException f) {
						logger.debug("Failed to set Data Rate: " + f);
					}
				}
			}		
		}
		throw new CommandException((byte) -10, "Attempts to fix Data Rate failed.");
	}

	/**
	 * Every call while freq is still null also tries to guess the band from the returned name.
	 */
	@Override
	public String getDeviceName() throws CommandException {
		String name = readDeviceName();
		if (freq == null) {
			guessFrequency(name);
		}
		return name;
	}

	public int getSerialNumber() throws CommandException {
		return readDeviceSN();
	}

	/**
	 * Reads the whole 58-byte node configuration just for its device address.
	 */
	@Override
	public int getLocalAddress() throws CommandException {
		NodeConfiguration config = readNodeConfiguration();
		return config.getDeviceAddress();
	}

	@Override
	public Profile getCurrentProfile() throws CommandException {
		return null;
	}

	@Override
	public void setCurrentProfile(Profile profile) throws CommandException {
		return;
	}

	@Override
	public byte[] readData() throws CommandException {
		return serialComm.readData();
	}

	public byte getLatestRSSI() {
		return serialComm.getLatestRSSI();
	}

	/**
	 * Splits data into 32-byte packets sent to dataDest in order: 70 bytes go as 32, 32 and 6,
	 * exactly 32 bytes go as one packet, and an empty array still sends one empty packet. A
	 * CommandException stops the loop, and any earlier packets stay sent.
	 */
	@Override
	public void writeData(byte[] data) throws CommandException {
		while (data.length > 32) {  // DT's limit per packet
			byte[] chomp = Arrays.copyOfRange(data, 0, 32);
			sendDataPacket(dataDest, chomp);
			data = Arrays.copyOfRange(data, 32, data.length);
		}
		sendDataPacket(dataDest, data);  // send what's left
	}

	/**
	 * Zero until setDataDestination runs, so call that before writeData.
	 */
	private int dataDest;  // destination address for outgoing data packet

	public void setDataDestination(int dataDest) {
		this.dataDest = dataDest;
	}

	/**
	 * Parameters are the 4-byte destination from ByteUtilities.putInt, then a length byte of 5
	 * plus the payload size. For a 32-byte chunk from writeData, that byte is 37 and the frame is
	 * 40 bytes with start, command and end. The 4-byte reply is checked by checkStatus.
	 */
	public void sendDataPacket(int destAddr, byte[] data) throws CommandException {
		byte[] params = new byte[5];
		ByteUtilities.putInt(destAddr, params, 0);
		params[4] = (byte) (5 + data.length);
		byte[] command = pack(MSG_SEND_DATA_PACKET, params, data);
		byte[] response = new byte[4];
		// send gets a buffer sized for the expected reply, and the array it returns is what gets
		// checked and parsed.
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	public NodeConfiguration readNodeConfiguration() throws CommandException {
		byte[] command = pack(MSG_READ_NODE_CONFIGURATIONS);
		// The whole 58-byte reply, status included, goes to NodeConfiguration once checkStatus
		// passes.
		byte[] response = new byte[58];
		response = serialComm.send(command, response);
		checkStatus(response);
		return new NodeConfiguration(response);
	}

	public void writeNodeConfiguration(NodeConfiguration nodeConfig) throws CommandException {
		byte[] params = nodeConfig.getParams();
		byte[] command = pack(MSG_WRITE_NODE_CONFIGURATIONS, params);	
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);		
	}

	public IOConfiguration readIOConfiguration(int portNum, int pinNum) throws CommandException {
		// Port and pin are cast to one byte each, making a 5-byte frame: start, command, port,
		// pin, end.
		byte[] params = {(byte) portNum, (byte) pinNum};
		byte[] command = pack(MSG_READ_IO_CONFIGURATIONS, params);
		byte[] response = new byte[8];
		response = serialComm.send(command, response);
		checkStatus(response);
		return new IOConfiguration(response);		
	}

	public ADCValue readADCValue(int portNum, int pinNum) throws CommandException {
		byte[] params = {(byte) portNum, (byte) pinNum};
		byte[] command = pack(MSG_READ_ADC_VALUE, params);
		byte[] response = new byte[8];
		response = serialComm.send(command, response);
		checkStatus(response);
		return new ADCValue(response);		
	}

	public byte readDigitalInputValue(int portNum, int pinNum) throws CommandException {
		byte[] params = {(byte) portNum, (byte) pinNum};
		byte[] command = pack(MSG_READ_DIGITAL_INPUT_VALUE, params);
		byte[] response = new byte[7];
		response = serialComm.send(command, response);
		checkStatus(response);
		// The input value sits at index 4 of the 7-byte reply, just before the status byte at
		// index 5.
		return response[4];
	}

	public void writeDigitalOutputValue(int portNum, int pinNum, byte value) throws CommandException {
		byte[] params = {(byte) portNum, (byte) pinNum, value};
		byte[] command = pack(MSG_WRITE_DIGITAL_OUTPUT_VALUE, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	/**
	 * Reads byte 2 of the 4-byte reply, right after the start and command bytes; the other
	 * single-byte reads here use the same layout.
	 */
	public byte readChannelNumber() throws CommandException {
		byte[] command = pack(MSG_READ_CHANNEL_NUMBER);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		return response[2];
	}

	public void writeChannelNumber(byte channelNumber) throws CommandException {
		byte[] params = {channelNumber};
		byte[] command = pack(MSG_WRITE_CHANNEL_NUMBER, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	public byte readTXPowerLevel() throws CommandException {
		byte[] command = pack(MSG_READ_TX_POWER_LEVEL);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		return response[2];
	}

	public void writeTXPowerLevel(byte powerLevel) throws CommandException {
		byte[] params = {powerLevel};
		byte[] command = pack(MSG_WRITE_TX_POWER_LEVEL, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	public byte readModuleState() throws CommandException {
		byte[] command = pack(MSG_READ_MODULE_STATE);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		return response[2];
	}

	public void writeModuleState(byte moduleState) throws CommandException {
		byte[] params = {moduleState};
		byte[] command = pack(MSG_WRITE_MODULE_STATE, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	public byte readAmbientRSSI() throws CommandException {
		byte[] command = pack(MSG_READ_AMBIENT_RSSI);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		return response[2];
	}

	public void restoreFactoryDefaults() throws CommandException {
		byte[] command = pack(MSG_RESTORE_FACTORY_DEFAULTS);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	/**
	 * Drops the first two and last two bytes of the 14-byte reply, leaving 10 bytes decoded with
	 * the platform default charset; getDeviceName, guessFrequency and autoBaud all work on this
	 * string.
	 */
	public String readDeviceName() throws CommandException {
		byte[] command = pack(MSG_READ_DEVICE_NAME);
		byte[] response = new byte[14];
		response = serialComm.send(command, response);
		return new String(Arrays.copyOfRange(response,2,response.length - 2));
	}

	@Override
	public FirmwareVersion readFirmwareVersion() throws CommandException {
		byte[] command = pack(MSG_READ_FIRMWARE_VERSION);
		byte[] response = new byte[7];
		response = serialComm.send(command, response);
		return new FirmwareVersion(response);
	}

	/**
	 * ByteUtilities.toInt decodes the number from index 2 of the 7-byte reply; isConnected
	 * compares these values as strings.
	 */
	public int readDeviceSN() throws CommandException {
		byte[] command = pack(MSG_READ_DEVICE_SN);
		byte[] response = new byte[7];
		response = serialComm.send(command, response);
		return ByteUtilities.toInt(response, 2);
	}

	/**
	 * putInt writes the number into 4 parameter bytes, making a 7-byte frame.
	 */
	public void writeDeviceSN(int serialNumber) throws CommandException {
		byte[] params = new byte[4];
		ByteUtilities.putInt(serialNumber, params, 0);
		byte[] command = pack(MSG_WRITE_DEVICE_SN, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	public byte readFrequencyOffset() throws CommandException {
		byte[] command = pack(MSG_READ_FREQUENCY_OFFSET);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		return response[2];
	}

	public void writeFrequencyOffset(byte offset) throws CommandException {
		byte[] params = {offset};
		byte[] command = pack(MSG_WRITE_FREQUENCY_OFFSET, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	/**
	 * FAConfiguration is built from byte 2 alone; writeFreqAgilityConfiguration sends it back as
	 * the single byte from asByte.
	 */
	public FAConfiguration readFAConfiguration() throws CommandException {
		byte[] command = pack(MSG_READ_FA_CONFIGURATIONS);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		return new FAConfiguration(response[2]);
	}

	public void writeFreqAgilityConfiguration(FAConfiguration faConfig) throws CommandException {
		byte[] params = {faConfig.asByte()};
		byte[] command = pack(MSG_WRITE_FA_CONFIGURATIONS, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	/**
	 * A length byte precedes the data, with no address, so a 10-byte message makes a 14-byte
	 * frame.
	 */
	public void broadcastMessageFromAP(byte[] data) throws CommandException {
		byte[] params = {(byte) data.length};
		byte[] command = pack(MSG_BROADCAST_MESSAGE_FROM_AP, params, data);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	public byte readAssociatesCount() throws CommandException {
		byte[] command = pack(MSG_READ_ASSOCIATES_COUNT);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		return response[2];
	}

	/**
	 * The buffer holds 4 bytes plus 7 per associate the caller expects: count 3 gives 25 bytes,
	 * with addresses decoded at offsets 6, 13 and 20. readAssociatesCount can supply count.
	 */
	public int[] readAssociatesList(int count) throws CommandException {
		byte[] command = pack(MSG_READ_ASSOCIATES_LIST);
		byte[] response = new byte[4 + 7*count];
		response = serialComm.send(command, response);
		// The loop bound comes from the module's own count byte, read unsigned, but no more than
		// the argument the buffer was sized for.
		count = Math.min(count, response[2] & 0xFF); // refresh to get correct count
		int[] addresses = new int[count];
		for (int i=0; i<count; i++) {
			addresses[i] = ByteUtilities.toInt(response,6+7*i);			
		}
		return addresses;
	}

	/**
	 * The address is encoded with putInt, the same 4-byte form sendDataPacket uses for
	 * destinations.
	 */
	public void deleteAssociate(int deviceAddress) throws CommandException {
		byte[] params = new byte[4];
		ByteUtilities.putInt(deviceAddress, params, 0);
		byte[] command = pack(MSG_DELETE_ASSOCIATE, params);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	public void resetModule() throws CommandException {
		byte[] command = pack(MSG_RESET_MODULE);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}
	
	/**
	 * Copies indexes 2 to 17 of the 19-byte reply, a 16-byte key.
	 */
	public byte[] readAESKey() throws CommandException {
		byte[] command = pack(MSG_READ_AES_KEY);
		byte[] response = new byte[19];
		response = serialComm.send(command, response);
		return Arrays.copyOfRange(response, 2, 18);
	}

	/**
	 * The key bytes are the whole parameter block, so a 16-byte key makes a 19-byte frame; its
	 * length isn't checked here.
	 */
	public void writeAESKey(byte[] aesKey) throws CommandException {
		byte[] command = pack(MSG_WRITE_AES_KEY, aesKey);
		byte[] response = new byte[4];
		response = serialComm.send(command, response);
		checkStatus(response);
	}

	/**
	 * Status is the second-to-last reply byte at any reply length; zero passes, and any other
	 * value becomes the CommandException code.
	 */
	private void checkStatus(byte[] response) throws CommandException {
		byte errorCode = response[response.length - 2];
		if (errorCode != 0) {
			throw new CommandException(errorCode, "Command was not successful.");
		}
	}

	/**
	 * With no parameters the frame is 3 bytes: start, command, end.
	 */
	private byte[] pack(byte cmdType) {
		return pack(cmdType, null, null);
	}

	private byte[] pack(byte cmdType, byte[] params) {
		return pack(cmdType, params, null);
	}

	/**
	 * The frame is DS, command, params, data, DE, with no length or checksum field; null params or
	 * data count as empty. For example, writeChannelNumber(7) gives {DS, 0x2A, 7, DE}.
	 */
	private byte[] pack(byte cmdType, byte[] params, byte[] data) {
		int pLen = (params == null) ? 0 : params.length;
		int dLen = (data == null) ? 0 : data.length;
		int length = 3 + pLen + dLen;
		byte[] command = new byte[length];
		command[0] = DS;
		command[1] = cmdType;
		for (int i=0; i<pLen; i++) {
			command[i+2] = params[i];
		}
		for (int i=0; i<dLen; i++) {
			command[i+2+pLen] = data[i];
		}
		command[length-1] = DE;		
		return command;
	}
}

/*
 * Builds command frames as space-separated hex strings: DTModule.DS, the message type, zeroed
 * parameter bytes, then DTModule.DE. The frames sit in maps keyed by display name, one each for
 * special commands, reads and writes. The constructor fills every list and map, then fits the read
 * and write name lists to the frequency band; setFreq repeats only that fitting, adding or
 * removing CHANNEL_NUMBER and FREQUENCY_AGILITY in place. Static helpers convert frames between
 * hex strings and byte arrays, and give the expected response size for each message type.
 */
package com.evvatro.mdk.module;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DTCommands {
	/**
	 * READ and WRITE end with a space, unlike the other names, and that space is part of the
	 * value.
	 */
	public static final String READ  = "Read ";
	public static final String WRITE = "Write ";
	public static final String SEND = "Send Data Packet";
	public static final String RESTORE = "Restore Factory Default Configurations";
	public static final String BROADCAST = "Send Broadcast Packet";
	public static final String DELETE_ASSOC = "Delete Associated Module";
	public static final String RESET_MODULE = "Reset Module";
	public static final String NODE_CONFIGURATIONS = "Non-volatile Configurations";
	public static final String IO_CONFIGURATIONS = "I/O Configurations";
	public static final String ADC_VALUE = "Analog Voltage Value";
	public static final String DIGITAL_INPUT_VALUE = "Digital Input Value";
	public static final String DIGITAL_OUTPUT_VALUE = "Digital Output Value";
	public static final String CHANNEL_NUMBER = "Channel Number";
	public static final String TX_POWER_LEVEL = "TX Power Level";
	public static final String MODULE_STATE = "Radio State";
	public static final String AMBIENT_RSSI = "Ambient RSSI";
	public static final String DEVICE_NAME = "Device Name";
	public static final String FIRMWARE_VERSION = "Firmware Version";
	public static final String DEVICE_SN = "Module Serial Number";
	public static final String AES_KEY = "AES Key";
	public static final String MODULE_TEMPERATURE = "Module Temperature";
	public static final String FREQUENCY_AGILITY = "Frequency Agility Configurations";
	public static final String ASSOCIATES_COUNT = "Associated Module Count";
	public static final String ASSOCIATES_LIST = "Associated Modules";

	private Module.Freq freq;
	public DTCommands() {
		this(Module.Freq.F916);
	}
	public DTCommands(Module.Freq freq) {
		this.freq = freq;
		// The full item lists are built, then updateCommands trims them to the band.
		produceCommands();
		updateCommands();
	}
	/**
	 * Only the name lists change: READ_ITEMS and WRITE_ITEMS keep every entry for both bands, so a
	 * name dropped from a list still maps to its frame.
	 */
	public void setFreq(Module.Freq freq){
		this.freq = freq;
		updateCommands();
	}
	public String[] getCommands() {
		// Callers get a new array, so changing it leaves COMMANDS as it is; the map getters below
		// return the maps themselves, so a caller's put or remove changes this object.
		return COMMANDS.toArray(new String[0]);
	}
	public Module.Freq getFreq() {
		return freq;
	}
	public boolean isDT868() {
		return freq == Module.Freq.F868;
	}
	public boolean isDT900() {
		return freq == Module.Freq.F916;
	}
	public Map<String,String>getSpecialCmds(){
		return SPECIAL_CMDS;
	}
	public Map<String,String> getReadItems() {
		return READ_ITEMS;
	}
	public Map<String,String> getWriteItems(){
		return WRITE_ITEMS;
	}
	public String[] getReadItemStrings(){
		return READ_ITEM_STRINGS.toArray(new String[0]);
	}
	public String[] getWriteItemStrings(){
		return WRITE_ITEM_STRINGS.toArray(new String[0]);
	}
	private DTModule MODULE = new DTModule(null);
	protected List<String> COMMANDS;
	protected Map<String,String> SPECIAL_CMDS;
	protected Map<String,String> READ_ITEMS;
	protected Map<String,String> WRITE_ITEMS;
	protected List<String> READ_ITEM_STRINGS;
	protected List<String> WRITE_ITEM_STRINGS;

	/**
	 * Each double-brace initializer is an anonymous subclass whose block runs as it is built, and
	 * its pack calls reach this object's private pack. HashMaps keep no set order, so display
	 * order comes from the separate name lists.
	 */
	private void produceCommands(){
		COMMANDS = new LinkedList<String>(){{
			add(READ);
			add(WRITE);
			add(SEND);
			add(RESTORE);
			add(BROADCAST);
			add(DELETE_ASSOC);
			add(RESET_MODULE);
		}};
		SPECIAL_CMDS = new HashMap<String, String>() {{
			// Each template is a whole frame: pack(MSG_SEND_DATA_PACKET, {0,0,0,0,6,0}) gives "3C 21
			// 00 00 00 00 06 00 3E".
			put(SEND,pack(DTModule.MSG_SEND_DATA_PACKET ,new byte[]{0,0,0,0,6,0}));
			put(RESTORE,pack(DTModule.MSG_RESTORE_FACTORY_DEFAULTS));
			put(BROADCAST,pack(DTModule.MSG_BROADCAST_MESSAGE_FROM_AP,new byte[]{0}));
			put(DELETE_ASSOC,pack(DTModule.MSG_DELETE_ASSOCIATE ,new byte[]{0,0,0,0}));
			// MSG_RESET_MODULE equals the frame start byte DS, so this frame reads "3C 3C 3E".
			put(RESET_MODULE,pack(DTModule.MSG_RESET_MODULE));
		}};
		READ_ITEMS = new HashMap<String, String>() {{
			put(NODE_CONFIGURATIONS  ,pack(DTModule.MSG_READ_NODE_CONFIGURATIONS));
			// These reads carry two zero parameter bytes, giving five-byte frames.
			put(IO_CONFIGURATIONS    ,pack(DTModule.MSG_READ_IO_CONFIGURATIONS   ,new byte[2]));
			put(ADC_VALUE            ,pack(DTModule.MSG_READ_ADC_VALUE           ,new byte[2]));
			put(DIGITAL_INPUT_VALUE  ,pack(DTModule.MSG_READ_DIGITAL_INPUT_VALUE ,new byte[2]));
			put(CHANNEL_NUMBER       ,pack(DTModule.MSG_READ_CHANNEL_NUMBER));
			put(TX_POWER_LEVEL       ,pack(DTModule.MSG_READ_TX_POWER_LEVEL));
			put(MODULE_STATE         ,pack(DTModule.MSG_READ_MODULE_STATE));
			put(AMBIENT_RSSI         ,pack(DTModule.MSG_READ_AMBIENT_RSSI));
			put(DEVICE_NAME          ,pack(DTModule.MSG_READ_DEVICE_NAME));
			put(FIRMWARE_VERSION     ,pack(DTModule.MSG_READ_FIRMWARE_VERSION));
			put(DEVICE_SN            ,pack(DTModule.MSG_READ_DEVICE_SN));
			put(FREQUENCY_AGILITY    ,pack(DTModule.MSG_READ_FA_CONFIGURATIONS));
			put(ASSOCIATES_COUNT     ,pack(DTModule.MSG_READ_ASSOCIATES_COUNT));
			put(ASSOCIATES_LIST      ,pack(DTModule.MSG_READ_ASSOCIATES_LIST));
			put(AES_KEY              ,pack(DTModule.MSG_READ_AES_KEY));
			put(MODULE_TEMPERATURE   ,pack(DTModule.MSG_READ_MODULE_TEMPERATURE));
		}};
		WRITE_ITEMS = new HashMap<String, String>() {{
			// Each write frame carries zeroed placeholder bytes sized for its payload, e.g. 54 for
			// node configurations, giving a 57-byte frame.
			put(NODE_CONFIGURATIONS       ,pack(DTModule.MSG_WRITE_NODE_CONFIGURATIONS  ,new byte[54]));
			put(DIGITAL_OUTPUT_VALUE      ,pack(DTModule.MSG_WRITE_DIGITAL_OUTPUT_VALUE ,new byte[3]));
			put(CHANNEL_NUMBER            ,pack(DTModule.MSG_WRITE_CHANNEL_NUMBER       ,new byte[1]));
			put(TX_POWER_LEVEL            ,pack(DTModule.MSG_WRITE_TX_POWER_LEVEL       ,new byte[1]));
			put(MODULE_STATE              ,pack(DTModule.MSG_WRITE_MODULE_STATE         ,new byte[1]));
			put(FREQUENCY_AGILITY         ,pack(DTModule.MSG_WRITE_FA_CONFIGURATIONS    ,new byte[1]));
			put(AES_KEY                   ,pack(DTModule.MSG_WRITE_AES_KEY              ,new byte[16]));
		}};

		READ_ITEM_STRINGS = new LinkedList<String>(){{
			add(NODE_CONFIGURATIONS);
			add(IO_CONFIGURATIONS);
			add(ADC_VALUE);
			add(DIGITAL_INPUT_VALUE);
			add(CHANNEL_NUMBER);
			add(TX_POWER_LEVEL);
			add(MODULE_STATE);
			add(AMBIENT_RSSI);
			add(DEVICE_NAME);
			add(FIRMWARE_VERSION);
			add(DEVICE_SN);
			add(FREQUENCY_AGILITY);
			add(ASSOCIATES_COUNT);
			add(ASSOCIATES_LIST);
			add(AES_KEY);
			add(MODULE_TEMPERATURE);
		}};
		WRITE_ITEM_STRINGS = new LinkedList<String>(){{
			add(NODE_CONFIGURATIONS);
			add(DIGITAL_OUTPUT_VALUE);
			add(TX_POWER_LEVEL);
			add(MODULE_STATE);
			add(CHANNEL_NUMBER);
			add(FREQUENCY_AGILITY);
			add(AES_KEY);
		}};
	}

	/**
	 * Each offset counts the names that follow the item in its full list: four follow
	 * FREQUENCY_AGILITY in READ_ITEM_STRINGS, and only AES_KEY follows the band item in
	 * WRITE_ITEM_STRINGS. Inserting at size minus offset therefore puts the item back in its first
	 * place.
	 */
	private static final int INDEX_OFFSET_READ_FA = 4;
	private static final int INDEX_OFFSET_WRITE_CHANNEL = 1;
	private static final int INDEX_OFFSET_WRITE_FA = 1;

	/**
	 * remove(Object) does nothing when the name is absent, and each add first checks contains, so
	 * repeated calls or switching bands back and forth never duplicate a name.
	 */
	private void updateCommands() {
		if(isDT868()) {
			READ_ITEM_STRINGS.remove(FREQUENCY_AGILITY);
			WRITE_ITEM_STRINGS.remove(FREQUENCY_AGILITY);
			if(!WRITE_ITEM_STRINGS.contains(CHANNEL_NUMBER)) {
				// Coming from F916, the write list is NODE, DIGITAL_OUTPUT, TX, STATE, AES, so
				// CHANNEL_NUMBER goes in at 5 − 1 = 4, just before AES_KEY.
				WRITE_ITEM_STRINGS.add(WRITE_ITEM_STRINGS.size() - INDEX_OFFSET_WRITE_CHANNEL,CHANNEL_NUMBER);
			}
		} else {
			WRITE_ITEM_STRINGS.remove(CHANNEL_NUMBER);
			if(!WRITE_ITEM_STRINGS.contains(FREQUENCY_AGILITY)) {
				WRITE_ITEM_STRINGS.add(WRITE_ITEM_STRINGS.size() - INDEX_OFFSET_WRITE_FA, FREQUENCY_AGILITY);
			}
			if(!READ_ITEM_STRINGS.contains(FREQUENCY_AGILITY)) {
				// Coming from F868, the read list holds 15 names, so FREQUENCY_AGILITY goes in at
				// index 11, after DEVICE_SN and before ASSOCIATES_COUNT, as in the full list.
				READ_ITEM_STRINGS.add(READ_ITEM_STRINGS.size() - INDEX_OFFSET_READ_FA, FREQUENCY_AGILITY);
			}
		}
	}

	private String pack(byte cmdType){
		return pack(cmdType,null,null);
	}
	private String pack(byte cmdType,byte[] params){
		return pack(cmdType,params,null);
	}
	/**
	 * A null params or data counts as empty. The frame is the start byte, cmdType, params, data
	 * and the end byte, so one parameter and no data give 3 + 1 + 0 = 4 bytes.
	 */
	private String pack(byte cmdType,byte[] params,byte[] data){
		int pLen = params==null ? 0 : params.length;
		int dLen = data==null ? 0 : data.length;
		int length = 3 + pLen + dLen;
		byte[] command = new byte[length];
		// frame start byte '<'
		command[0] = DTModule.DS;
		command[1] = cmdType;
		for(int i = 0;i < pLen;i++)
			command[i + 2] = params[i];
		for(int i = 0;i < dLen;i++)
			command[i + 2 + pLen] = data[i];
		// frame end byte '>'
		command[length - 1] = DTModule.DE;
		return toByteString(command);
	}

	public static String toByteString(byte[] byteArray){
		String s = "";
		for(byte b : byteArray)
			s += ByteUtilities.toHexString(b) + " ";
		return s.trim();
	}
	/**
	 * Each whitespace-separated token is parsed as hex, so "0A FF" gives {10, -1}. Leading
	 * whitespace yields an empty first token, which fails with NumberFormatException.
	 */
	public static byte[] toByteArray(String command){
		String[] strings = command.split("\\s+");
		byte[] bytes = new byte[strings.length];
		for(int i = 0;i<bytes.length;i++)
			bytes[i] = ByteUtilities.parseHexByte(strings[i]);
		return bytes;
	}
	
	// expected response length for each command type
	public static byte[] getResponseArray(byte messageType) {
		// Each call returns a new zero-filled array sized for that message type's response, e.g.
		// 58 bytes for MSG_READ_NODE_CONFIGURATIONS. Case labels must be distinct constants, so
		// two message types with the same value can't both be listed. Any type not listed reaches
		// the default, whose message shows the type as a signed decimal byte.
		switch(messageType) {
		case DTModule.MSG_SEND_DATA_PACKET:
			return new byte[4];
		case DTModule.MSG_READ_NODE_CONFIGURATIONS:
			return new byte[58];
		case DTModule.MSG_WRITE_NODE_CONFIGURATIONS:
			return new byte[4];
		case DTModule.MSG_READ_IO_CONFIGURATIONS:
			return new byte[8];
		case DTModule.MSG_READ_ADC_VALUE:
			return new byte[8];
		case DTModule.MSG_READ_DIGITAL_INPUT_VALUE:
			return new byte[7];
		case DTModule.MSG_WRITE_DIGITAL_OUTPUT_VALUE:
			return new byte[4];
		case DTModule.MSG_READ_CHANNEL_NUMBER:
			return new byte[4];
		case DTModule.MSG_WRITE_CHANNEL_NUMBER:
			return new byte[4];
		case DTModule.MSG_READ_TX_POWER_LEVEL:
			return new byte[4];
		case DTModule.MSG_WRITE_TX_POWER_LEVEL:
			return new byte[4];
		case DTModule.MSG_READ_MODULE_STATE:
			return new byte[4];
		case DTModule.MSG_WRITE_MODULE_STATE:
			return new byte[4];
		case DTModule.MSG_READ_AMBIENT_RSSI:
			return new byte[4];
		case DTModule.MSG_RESTORE_FACTORY_DEFAULTS:
			return new byte[4];
		case DTModule.MSG_READ_DEVICE_NAME:
			return new byte[14];
		case DTModule.MSG_READ_FIRMWARE_VERSION:
			return new byte[7];
		case DTModule.MSG_READ_DEVICE_SN:
			return new byte[7];
		case DTModule.MSG_WRITE_DEVICE_SN:
			return new byte[4];
		case DTModule.MSG_READ_FREQUENCY_OFFSET:
			return new byte[4];
		case DTModule.MSG_WRITE_FREQUENCY_OFFSET:
			return new byte[4];
		case DTModule.MSG_READ_FA_CONFIGURATIONS:
			return new byte[4];
		case DTModule.MSG_WRITE_FA_CONFIGURATIONS:
			return new byte[4];
		case DTModule.MSG_BROADCAST_MESSAGE_FROM_AP:
			return new byte[4];
		case DTModule.MSG_DELETE_ASSOCIATE:
			return new byte[4];
		case DTModule.MSG_RESET_MODULE:
			return new byte[4];
		case DTModule.MSG_READ_ASSOCIATES_COUNT:
			return new byte[4];
		case DTModule.MSG_OUTPUT_CW_SIGNAL:
			return new byte[4];
		case DTModule.MSG_READ_AES_KEY:
			return new byte[19];
		case DTModule.MSG_WRITE_AES_KEY:
			return new byte[4];
		case DTModule.MSG_READ_MODULE_TEMPERATURE:
			return new byte[6];
		default:
			throw new RuntimeException("response array not defined for " + messageType);
		}
	}
}

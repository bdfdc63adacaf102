package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.ByteUtilities;

import java.util.Arrays;

/**
 * Encapsulates the Node Configuration parameters of a device.
 */
public class NodeConfiguration {

	/**
	 * Device type codes are stored unchanged in params[0] and read back from response[2]. toString
	 * names only these three.
	 */
	public static final byte DEVICE_AP = 0x31; // - Access Point
	public static final byte DEVICE_RE = 0x32; // - Repeater
	public static final byte DEVICE_ED = 0x33; // - End Device

	/**
	 * Baud constants are codes 0x00 to 0x09, not rates. toString maps each code back to its rate.
	 */
	public static final byte BAUD_1200 = 0x00;
	public static final byte BAUD_2400 = 0x01;
	public static final byte BAUD_4800 = 0x02;
	public static final byte BAUD_9600 = 0x03;
	public static final byte BAUD_14400 = 0x04;
	public static final byte BAUD_19200 = 0x05;
	public static final byte BAUD_28800 = 0x06;
	public static final byte BAUD_38400 = 0x07;
	public static final byte BAUD_57600 = 0x08;
	public static final byte BAUD_115200 = 0x09;

	/**
	 * The default settings.  Baud rate is default to 9600, and network ID to 0xAABBCCDD.
	 */
	public static final NodeConfiguration DEFAULT = new NodeConfiguration(DEVICE_ED, 0x33221100, BAUD_9600,
			FAConfiguration.DEFAULT.asByte(), (byte) 1, 0xAABBCCDD, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, new byte[16]);

	/**
	 * Variant of {@link #DEFAULT}, but with modified baudrate
	 *
	 * @param baudRate Baudrate at which to put the module.
	 * @return New NodeConfiguration instance.
	 */
	public static NodeConfiguration getDefaultWithBaud(final byte baudRate) {
		// Same values as DEFAULT except the baud code. Each call gets its own zeroed 16-byte key
		// array.
		return new NodeConfiguration(NodeConfiguration.DEVICE_ED, 0x33221100, baudRate,
				FAConfiguration.DEFAULT.asByte(), (byte) 1, 0xAABBCCDD, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, new byte[16]);
	}

	/**
	 * Device type.
	 */
	private byte deviceType;

	/**
	 * Device address.
	 */
	private int deviceAddress;
	/**
	 * Baud Rate.
	 */
	private byte baudRateCode;
	/**
	 * Channels in use.  (bit map)
	 */
	private byte channelMap;
	/**
	 * TX Power Level
	 */
	private byte txPowerLevel;
	/**
	 * Network ID.
	 */
	private int networkID;
	/**
	 * Configures GPIO 0-7 to the analog pins.
	 * Bit value one indicate that the corresponding GPIO pin is configured as an analog.
	 * port.  For example, 00000011 sets both port0 & 1 as an analog param, and all other
	 * ports on the device as normal GPIO pins.
	 */
	private byte gpioAnalogs;

	/**
	 * Configures GPIO 0-7 to the output pins.
	 * Bit value one indicate that the corresponding GPIO pin is configured as an output
	 * port.  For example, 00000011 sets both port0 & 1 as output.
	 */
	private byte gpioOutputs;

	/**
	 * Configures GPIO 0-7 as wake up pins.
	 * Bit value one indicate that the corresponding GPIO pin is configured as a wake up
	 * port.  For example, 00000011 sets both port0 & 1 as wake up pins.
	 */
	private byte wakeUpPins;

	/**
	 * Configures GPIO 0-7 pulldown enabled.
	 * Bit value one indicate that the corresponding GPIO pin is configured as internal
	 * pulldown resistor enabled.  For example, 00000011 sets both port0 & 1 as
	 * internal pull down resistor enabled, and all others as disabled.
	 */
	private byte gpioPullDown;

	/**
	 * Configures GPIO 0-7 high impedance status.
	 * Bit value one indicate that the corresponding GPIO pin is configured as high
	 * impedance.  For example, 00000011 sets both port0 & 1 as high impedance, all other
	 * pins as normal (low impedance).
	 */
	private byte gpioHighImps;

	/**
	 * AES Key.  16-bytes.
	 */
	private byte[] aesKey;

	/**
	 * Constructor.
	 *
	 * @param deviceType      New Device Type.
	 * @param deviceAddress   Device Address.
	 * @param baudRateCode    Baud Rate.
	 * @param channelMap      Channels in use.
	 * @param txPowerLevel    TX Power Level.
	 * @param networkID       Network ID.
	 * @param gpioAnalogs     GPIO Analogs.
	 * @param gpioOutputs     GPIO Outputs.
	 * @param wakeUpPins      Wake Up Pins.
	 * @param gpioPullDown    Pull Down Resistor enabled/disabled.
	 * @param gpioHighImps    High Impedance enabled/disabled.
	 * @param aesKey          16-byte AES Key.
	 */
	public NodeConfiguration(final byte deviceType,
			final int deviceAddress,
			final byte baudRateCode,
			final byte channelMap,
			final byte txPowerLevel,
			final int networkID,
			final byte gpioAnalogs,
			final byte gpioOutputs,
			final byte wakeUpPins,
			final byte gpioPullDown,
			final byte gpioHighImps,
			final byte[] aesKey) {
		// The key is kept as given, not copied. getParams reads its first 16 bytes, so a null key
		// or one shorter than 16 bytes throws there, and a null key also throws in hashCode.
		this.deviceType = deviceType;
		this.deviceAddress = deviceAddress;
		this.baudRateCode = baudRateCode;
		this.channelMap = channelMap;
		this.txPowerLevel = txPowerLevel;
		this.networkID = networkID;
		this.gpioAnalogs = gpioAnalogs;
		this.gpioOutputs = gpioOutputs;
		this.wakeUpPins = wakeUpPins;
		this.gpioPullDown = gpioPullDown;
		this.gpioHighImps = gpioHighImps;
		this.aesKey = aesKey;
	}

	/**
	 * Constructor variant with no AES key to be filled in (set to 0's)
	 *
	 * @param deviceType      New Device Type.
	 * @param deviceAddress   Device Address.
	 * @param baudRateCode    Baud Rate.
	 * @param channelMap      Channels in use.
	 * @param txPowerLevel    TX Power Level.
	 * @param networkID       Network ID.
	 * @param gpioAnalogs     GPIO Analogs.
	 * @param gpioOutputs     GPIO Outputs.
	 * @param wakeUpPins      Wake Up Pins.
	 * @param gpioPullDown    Pull Down Resistor enabled/disabled.
	 * @param gpioHighImps    High Impedance enabled/disabled.
	 */
	public NodeConfiguration(final byte deviceType,
			final int deviceAddress,
			final byte baudRateCode,
			final byte channelMap,
			final byte txPowerLevel,
			final int networkID,
			final byte gpioAnalogs,
			final byte gpioOutputs,
			final byte wakeUpPins,
			final byte gpioPullDown,
			final byte gpioHighImps) {
		// Fills the key with 16 zero bytes so getParams always has 16 bytes to copy.
		this(deviceType, deviceAddress, baudRateCode, channelMap, txPowerLevel, networkID, gpioAnalogs,
				gpioOutputs, wakeUpPins, gpioPullDown, gpioHighImps, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
	}

	/**
	 * Constructor from a Node Configuration response.
	 *
	 * @param response The response to parse.
	 */
	public NodeConfiguration(final byte[] response) {
		// The response layout is the getParams layout shifted by two bytes: response[2] is
		// params[0], the address is response[3..6] (params[1..4]), and so on. Response bytes 9, 17
		// and 18 are not read, matching params 7, 15 and 16, which getParams leaves zero. A
		// response shorter than 22 bytes throws here.
		this.deviceType = response[2];
		this.deviceAddress = ByteUtilities.toInt(response, 3);
		this.baudRateCode = response[7];
		this.channelMap = response[8];
		this.txPowerLevel = response[10];
		this.networkID = ByteUtilities.toInt(response, 11);
		this.gpioAnalogs = response[15];
		this.gpioOutputs = response[16];
		this.wakeUpPins = response[19];
		this.gpioPullDown = response[20];
		this.gpioHighImps = response[21];
		// Copies bytes 22 to 37, so later changes to the response don't reach the key. If the
		// response holds 22 to 37 bytes, copyOfRange pads the key with zeros up to 16 bytes.
		this.aesKey = Arrays.copyOfRange(response, 22, 38);
	}

	/**
	 * @param newDeviceType New device type.
	 * @param newNetworkID  New network ID.
	 */
	public void setNetworkParams(final byte newDeviceType, final int newNetworkID) {
		this.deviceType = newDeviceType;
		this.networkID = newNetworkID;
	}

	/**
	 * @return Parameter array for programming the module.
	 */
	public byte[] getParams() {
		// 38 + 8 + 8 = 54 bytes. Only bytes 0 to 35 are written. Bytes 7, 15, 16 and 36 to 53 stay
		// zero.
		final byte[] params = new byte[38 + 8 + 8];
		params[0] = this.deviceType;
		// The address takes bytes 1 to 4, so the next field starts at 5. The response constructor
		// reads it back with toInt at the matching offset.
		ByteUtilities.putInt(this.deviceAddress, params, 1);
		params[5] = this.baudRateCode;
		params[6] = this.channelMap;
		params[8] = this.txPowerLevel;

		// The network ID takes bytes 9 to 12, just before the GPIO analog byte at 13.
		ByteUtilities.putInt(this.networkID, params, 9);
		params[13] = this.gpioAnalogs;
		params[14] = this.gpioOutputs;
		params[17] = this.wakeUpPins;
		params[18] = this.gpioPullDown;
		params[19] = this.gpioHighImps;
		// The key fills bytes 20 to 35. Exactly 16 bytes are read, whatever the key's length.
		for (int i = 0; i < 16; i++) {
			params[20 + i] = this.aesKey[i];
		}
		return params;
	}

	/**
	 * @return The device type.
	 */
	public byte getDeviceType() {
		return this.deviceType;
	}

	/**
	 * @return The device address.
	 */
	public int getDeviceAddress() {
		return this.deviceAddress;
	}

	/**
	 * @return The baud rate code.
	 */
	public byte getBaudRateCode() {
		return this.baudRateCode;
	}

	/**
	 * @return The TX Power level.
	 */
	public byte getTxPowerLevel() {
		return this.txPowerLevel;
	}

	/**
	 * @return The Channel Map.
	 */
	public byte getChannelMap() {
		return this.channelMap;
	}

	/**
	 * @return The Network ID.
	 */
	public int getNetworkID() {
		return this.networkID;
	}

	/**
	 * @return GPIO Analogs.
	 */
	public byte getGPIOAnalogs() {
		return this.gpioAnalogs;
	}

	/**
	 * @return GPIO Outputs.
	 */
	public byte getGPIOOutputs() {
		return this.gpioOutputs;
	}

	/**
	 * @return Wake-Up Pins
	 */
	public byte getWakeUpPins() {
		return this.wakeUpPins;
	}

	/**
	 * @return GPIO Pull Down Enabled.
	 */
	public byte getGPIOPullDown() {
		return this.gpioPullDown;
	}

	/**
	 * @return GPIO High Impedance enabled.
	 */
	public byte getGPIOHighImps() {
		return this.gpioHighImps;
	}

	/**
	 * @return AES Key.
	 */
	public byte[] getAESKey() {
		return this.aesKey;
	}

	/**
	 * Creates a string representation of the parameter values.
	 *
	 * @return a string representation of the parameter values.
	 */
	@Override
	public String toString() {
		String s = "";
		// An unknown device type adds nothing, so the string then starts with the address.
		switch (this.deviceType) {
			case DEVICE_AP:
				s += "AP ";
				break;
			case DEVICE_RE:
				s += "RE ";
				break;
			case DEVICE_ED:
				s += "ED ";
				break;
		}
		s += ByteUtilities.toHexString(this.deviceAddress) + " ";
		// An unknown baud code adds nothing, and the channel map follows directly.
		switch (this.baudRateCode) {
			case BAUD_1200:
				s += "1200 ";
				break;
			case BAUD_2400:
				s += "2400 ";
				break;
			case BAUD_4800:
				s += "4800 ";
				break;
			case BAUD_9600:
				s += "9600 ";
				break;
			case BAUD_14400:
				s += "14400 ";
				break;
			case BAUD_19200:
				s += "19200 ";
				break;
			case BAUD_28800:
				s += "28800 ";
				break;
			case BAUD_38400:
				s += "38400 ";
				break;
			case BAUD_57600:
				s += "57600 ";
				break;
			case BAUD_115200:
				s += "115200 ";
				break;
		}
		s = s + ByteUtilities.toBinString(this.channelMap) + " " +
				this.txPowerLevel + " " +
				ByteUtilities.toHexString(this.networkID) + " " +
				ByteUtilities.toBinString(this.gpioAnalogs) + " " +
				ByteUtilities.toBinString(this.gpioOutputs) + " " +
				ByteUtilities.toBinString(this.wakeUpPins) + " " +
				ByteUtilities.toBinString(this.gpioPullDown) + " " +
				ByteUtilities.toBinString(this.gpioHighImps) + " " +
				ByteUtilities.toHexString(this.aesKey);
		return s;
	}

	/**
	 * Overrides equals method.
	 *
	 * @param   object  Object to compare
	 * @return Check for equality.
	 */
	@Override
	public boolean equals(final Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof NodeConfiguration)) {
			return false;
		}
		final NodeConfiguration other = (NodeConfiguration) object;
		// The key is compared by content, so two instances with equal key bytes are equal even
		// when they hold separate arrays.
		return this.deviceType == other.getDeviceType() &&
				this.deviceAddress == other.getDeviceAddress() &&
				this.baudRateCode == other.getBaudRateCode() &&
				this.channelMap == other.getChannelMap() &&
				this.txPowerLevel == other.getTxPowerLevel() &&
				this.networkID == other.getNetworkID() &&
				this.gpioAnalogs == other.getGPIOAnalogs() &&
				this.gpioOutputs == other.getGPIOOutputs() &&
				this.wakeUpPins == other.getWakeUpPins() &&
				this.gpioPullDown == other.getGPIOPullDown() &&
				this.gpioHighImps == other.getGPIOHighImps() &&
				Arrays.equals(this.aesKey, other.getAESKey());
	}

	/**
	 * Overrides hashCode method.
	 *
	 * @return The hash code for this class.
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects hash alike. Bytes are sign-extended and
		// int overflow wraps, which only changes the hash value.
		int hash = 17;
		hash = 31 * hash + this.deviceType;
		hash = 31 * hash + this.deviceAddress;
		hash = 31 * hash + this.baudRateCode;
		hash = 31 * hash + this.channelMap;
		hash = 31 * hash + this.txPowerLevel;
		hash = 31 * hash + this.networkID;
		hash = 31 * hash + this.gpioAnalogs;
		hash = 31 * hash + this.gpioOutputs;
		hash = 31 * hash + this.wakeUpPins;
		hash = 31 * hash + this.gpioPullDown;
		hash = 31 * hash + this.gpioHighImps;
		for (byte b : this.aesKey) {
			hash = 31 * hash + b;
		}
		return hash;
	}
}

/*
 * Stand-in for the commercial "Serialio" serial-port library's SerialConfig class, which cannot
 * be obtained here. Written from this project's callers (DesktopSerialIOComm.openPort); the real
 * port work is done by jSerialComm in SerialPortLocal. Only the members the project calls exist.
 */
package Serialio;

/**
 * Settings for one serial port, handed to {@link SerialPortLocal}'s constructor.
 * <p>
 * Codes, as the project passes them:
 * <ul>
 * <li>bit rate: 0..14 are rate codes (0 = 110, 1 = 150, 2 = 300, 3 = 600, 4 = 1200, 5 = 2400,
 * 6 = 4800, 7 = 9600, 8 = 19200, 9 = 38400, 10 = 57600, 11 = 115200, 12 = 230400,
 * 13 = 460800, 14 = 921600 bit/s, as DTSerialIOComm's BR_ constants list them); any larger
 * value is itself the rate in bit/s (the project passes 14400 and 28800 that way).</li>
 * <li>data bits: 0 = 5, 1 = 6, 2 = 7, 3 = 8 bits (the project uses 3).</li>
 * <li>stop bits: 0 = 1 stop bit, 1 = 2 stop bits (the project uses 0).</li>
 * <li>parity: 0 = none, 1 = odd, 2 = even (the project uses 0).</li>
 * </ul>
 * Only the codes the project uses are known from its code; the other data-bit, stop-bit and
 * parity codes are this stand-in's own numbering. A code outside these ranges is refused with
 * an {@link IllegalArgumentException}.
 */
public class SerialConfig {

	/** Bit/s for rate codes 0..14. */
	private static final int[] RATE_FOR_CODE = {
		110, 150, 300, 600, 1200, 2400, 4800, 9600,
		19200, 38400, 57600, 115200, 230400, 460800, 921600
	};

	private final String portName;
	private int bitRate = 7; // 9600 until set
	private int dataBits = 3; // 8
	private int stopBits = 0; // 1
	private int parity = 0; // none

	/**
	 * @param portName The port to use, e.g. /dev/ttyUSB0 (a symlink to a pseudo-terminal is
	 *            fine) or COM3.
	 */
	public SerialConfig(String portName) {
		if (portName == null || portName.isEmpty()) {
			throw new IllegalArgumentException("No port name given");
		}
		this.portName = portName;
	}

	/**
	 * @param bitRate A rate code 0..14, or a rate in bit/s above that.
	 */
	public void setBitRate(int bitRate) {
		if (bitRate < 0) {
			throw new IllegalArgumentException("Invalid bit rate code: " + bitRate);
		}
		this.bitRate = bitRate;
	}

	/**
	 * @param dataBits 0..3 for 5..8 data bits.
	 */
	public void setDataBits(int dataBits) {
		if (dataBits < 0 || dataBits > 3) {
			throw new IllegalArgumentException("Invalid data bits code: " + dataBits);
		}
		this.dataBits = dataBits;
	}

	/**
	 * @param stopBits 0 for one stop bit, 1 for two.
	 */
	public void setStopBits(int stopBits) {
		if (stopBits < 0 || stopBits > 1) {
			throw new IllegalArgumentException("Invalid stop bits code: " + stopBits);
		}
		this.stopBits = stopBits;
	}

	/**
	 * @param parity 0 none, 1 odd, 2 even.
	 */
	public void setParity(int parity) {
		if (parity < 0 || parity > 2) {
			throw new IllegalArgumentException("Invalid parity code: " + parity);
		}
		this.parity = parity;
	}

	// ---- read by SerialPortLocal ----

	String portName() {
		return portName;
	}

	/** The code (or rate) as it was set. */
	int bitRateCode() {
		return bitRate;
	}

	/** The rate in bit/s. */
	int bitsPerSecond() {
		return bitRate < RATE_FOR_CODE.length ? RATE_FOR_CODE[bitRate] : bitRate;
	}

	int dataBitCount() {
		return dataBits + 5;
	}

	/** 1 or 2. */
	int stopBitCount() {
		return stopBits + 1;
	}

	/** 0 none, 1 odd, 2 even. */
	int parityCode() {
		return parity;
	}
}

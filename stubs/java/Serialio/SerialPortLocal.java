/*
 * Stand-in for the commercial "Serialio" serial-port library's SerialPortLocal class, which
 * cannot be obtained here. Written from this project's callers (DesktopSerialIOComm,
 * DTSerialIOComm, R2SerialIOComm); the real port work is handed to jSerialComm
 * (com.fazecast:jSerialComm). Only the members the project calls exist.
 */
package Serialio;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One serial port, opened from a {@link SerialConfig}.
 * <ul>
 * <li>The constructor opens the port; {@link #close()} and {@link #open()} close and reopen it
 * with the same settings.</li>
 * <li>Reads ({@link #getData(byte[])}, {@link #getData(byte[], int, int)}, {@link #getByte()})
 * wait up to the receive timeout ({@link #setTimeoutRx(int)}) for the bytes asked for and
 * return what came in that time. A receive timeout of 0 means: do not wait, take what is
 * there.</li>
 * <li>Writes ({@link #putData(byte[])}) may take up to the transmit timeout
 * ({@link #setTimeoutTx(int)}) to hand the bytes to the driver; 0 means no limit.</li>
 * <li>Ports are named by path (/dev/ttyUSB0; a symlink to a pseudo-terminal, as socat makes,
 * works too) or, on Windows, as COM3.</li>
 * </ul>
 * Every I/O method throws {@link IOException} when the port is not open or the driver reports
 * an error.
 */
public class SerialPortLocal {

	private static final boolean WINDOWS =
			System.getProperty("os.name", "").startsWith("Win");

	/** USB vendor ids of the makers whose drivers the project looks for. */
	private static final int VID_FTDI = 0x0403, VID_SILABS = 0x10C4;

	private final SerialConfig config;
	private final SerialPort port;
	/** Milliseconds. */
	private volatile int timeoutRx = 0, timeoutTx = 0;

	/**
	 * Opens the port named in the configuration, with its settings.
	 *
	 * @throws IOException When there is no such port or it cannot be opened.
	 */
	public SerialPortLocal(SerialConfig config) throws IOException {
		if (config == null) {
			throw new IllegalArgumentException("No configuration given");
		}
		this.config = config;
		try {
			port = SerialPort.getCommPort(config.portName());
		}
		catch (SerialPortInvalidPortException e) {
			throw new IOException("No such serial port: " + config.portName(), e);
		}
		catch (LinkageError e) {
			throw nativeUnavailable(e);
		}
		open();
	}

	// ------------------------------------------------------------------ port list

	/**
	 * Lets the library get ready (jSerialComm loads its native part on first use) and tells how
	 * ports are listed. This stand-in has one way only, asking the operating system through
	 * jSerialComm, reported as 0; -1 means the native part could not be loaded, so no port can
	 * be listed or opened.
	 */
	public static int getPortListMode() {
		try {
			SerialPort.getCommPorts();
			return 0;
		}
		catch (LinkageError e) {
			System.err.println("Serial port library unavailable: " + e);
			return -1;
		}
	}

	/**
	 * @return The names of the serial ports the operating system knows: COM3 style on Windows,
	 *         paths such as /dev/ttyUSB0 elsewhere. Zero-length when there are none.
	 * @throws IOException When the ports cannot be listed.
	 */
	public static String[] getPortList() throws IOException {
		SerialPort[] ports = listPorts();
		String[] names = new String[ports.length];
		for (int i = 0; i < ports.length; i++) {
			names[i] = nameOf(ports[i]);
		}
		return names;
	}

	/**
	 * @return For each port of {@link #getPortList()}, its name and the maker of its USB
	 *         adapter: "FTDI" and "Silicon Laboratories" are recognized by USB vendor id,
	 *         otherwise the maker the system reports (possibly empty).
	 * @throws IOException When the ports cannot be listed.
	 */
	public static PortDriverInfo[] getDriverInfoList() throws IOException {
		List<PortDriverInfo> infos = new ArrayList<PortDriverInfo>();
		for (SerialPort p : listPorts()) {
			String maker;
			int vid = p.getVendorID();
			if (vid == VID_FTDI) {
				maker = "FTDI";
			}
			else if (vid == VID_SILABS) {
				maker = "Silicon Laboratories";
			}
			else {
				maker = p.getManufacturer();
			}
			infos.add(new PortDriverInfo(nameOf(p), maker));
		}
		return infos.toArray(new PortDriverInfo[0]);
	}

	private static SerialPort[] listPorts() throws IOException {
		try {
			return SerialPort.getCommPorts();
		}
		catch (LinkageError e) {
			throw nativeUnavailable(e);
		}
	}

	private static String nameOf(SerialPort p) {
		return WINDOWS ? p.getSystemPortName() : p.getSystemPortPath();
	}

	private static IOException nativeUnavailable(LinkageError e) {
		return new IOException("Serial port library unavailable: " + e, e);
	}

	// ------------------------------------------------------------------ open / close

	/**
	 * Opens the port again with the configured settings and timeouts; does nothing when it is
	 * open.
	 *
	 * @throws IOException When the port cannot be opened or configured.
	 */
	public synchronized void open() throws IOException {
		if (port.isOpen()) {
			return;
		}
		if (!port.setComPortParameters(config.bitsPerSecond(), config.dataBitCount(),
				config.stopBitCount() == 2 ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT,
				config.parityCode() == 1 ? SerialPort.ODD_PARITY
						: config.parityCode() == 2 ? SerialPort.EVEN_PARITY
						: SerialPort.NO_PARITY)) {
			throw new IOException("Cannot set " + describe() + ": error " + port.getLastErrorCode());
		}
		port.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
		applyTimeouts();
		if (!port.openPort()) {
			throw new IOException("Cannot open " + describe() + ": error "
					+ port.getLastErrorCode());
		}
	}

	public boolean isOpen() {
		return port.isOpen();
	}

	/**
	 * @throws IOException When the driver refuses to close the port.
	 */
	public synchronized void close() throws IOException {
		if (port.isOpen() && !port.closePort()) {
			throw new IOException("Cannot close " + config.portName() + ": error "
					+ port.getLastErrorCode());
		}
	}

	/**
	 * @return The bit rate as it was set on the configuration: a rate code 0..14 or a rate in
	 *         bit/s.
	 */
	public int getBitRate() {
		return config.bitRateCode();
	}

	// ------------------------------------------------------------------ timeouts

	/**
	 * @param millis How long a write may take to hand its bytes to the driver; 0 for no limit.
	 */
	public void setTimeoutTx(int millis) {
		timeoutTx = Math.max(0, millis);
		applyTimeouts();
	}

	/**
	 * @param millis How long a read waits for the bytes asked for; 0 for not waiting.
	 */
	public void setTimeoutRx(int millis) {
		timeoutRx = Math.max(0, millis);
	}

	/**
	 * Reads never block inside jSerialComm (they wait in {@link #read}); writes block up to the
	 * transmit timeout, where jSerialComm takes 0 as no limit as well.
	 */
	private void applyTimeouts() {
		port.setComPortTimeouts(SerialPort.TIMEOUT_NONBLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING,
				0, timeoutTx);
	}

	// ------------------------------------------------------------------ receiving

	/**
	 * @return The number of received bytes waiting to be read.
	 * @throws IOException When the port is not open or the driver fails.
	 */
	public int rxReadyCount() throws IOException {
		checkOpen();
		int n = port.bytesAvailable();
		if (n < 0) {
			throw new IOException("Cannot query " + config.portName() + ": error "
					+ port.getLastErrorCode());
		}
		return n;
	}

	/**
	 * Discards all received bytes not yet read.
	 *
	 * @throws IOException When the port is not open or the driver fails.
	 */
	public void rxFlush() throws IOException {
		byte[] sink = new byte[256];
		int n;
		while ((n = rxReadyCount()) > 0) {
			if (port.readBytes(sink, Math.min(n, sink.length)) < 0) {
				throw readFailed();
			}
		}
	}

	/**
	 * Fills the whole array, waiting up to the receive timeout.
	 *
	 * @return The number of bytes read; less than the array's length on timeout.
	 * @throws IOException When the port is not open or the driver fails.
	 */
	public int getData(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * Reads <code>length</code> bytes into the array from <code>offset</code> on, waiting up
	 * to the receive timeout.
	 *
	 * @return The number of bytes read; less than <code>length</code> on timeout.
	 * @throws IOException When the port is not open or the driver fails.
	 */
	public int getData(byte[] buffer, int offset, int length) throws IOException {
		if (offset < 0 || length < 0 || offset + length > buffer.length) {
			throw new IndexOutOfBoundsException("offset " + offset + ", length " + length
					+ ", array length " + buffer.length);
		}
		return read(buffer, offset, length);
	}

	/**
	 * Reads one byte, waiting up to the receive timeout.
	 *
	 * @return The byte as 0..255, or -1 when none came in time.
	 * @throws IOException When the port is not open or the driver fails.
	 */
	public int getByte() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
	}

	/**
	 * Takes what is waiting and, while bytes are missing, polls every millisecond until the
	 * receive timeout has passed since the call.
	 */
	private int read(byte[] buffer, int offset, int length) throws IOException {
		checkOpen();
		long deadline = System.nanoTime() + timeoutRx * 1_000_000L;
		int got = 0;
		while (got < length) {
			int ready = rxReadyCount();
			if (ready > 0) {
				int n = port.readBytes(buffer, Math.min(ready, length - got), offset + got);
				if (n < 0) {
					throw readFailed();
				}
				got += n;
				continue;
			}
			if (System.nanoTime() - deadline >= 0) {
				break;
			}
			try {
				Thread.sleep(1);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return got;
	}

	private IOException readFailed() {
		return new IOException("Cannot read from " + config.portName() + ": error "
				+ port.getLastErrorCode());
	}

	// ------------------------------------------------------------------ sending

	/**
	 * Hands all bytes to the driver, waiting up to the transmit timeout for room.
	 *
	 * @throws IOException When the port is not open, the driver fails or the timeout passed
	 *             before all bytes were taken.
	 */
	public void putData(byte[] data) throws IOException {
		checkOpen();
		if (data.length == 0) {
			return;
		}
		int n = port.writeBytes(data, data.length);
		if (n < 0) {
			throw new IOException("Cannot write to " + config.portName() + ": error "
					+ port.getLastErrorCode());
		}
		if (n < data.length) {
			throw new IOException("Transmit timeout on " + config.portName() + ": "
					+ n + " of " + data.length + " bytes sent");
		}
	}

	/**
	 * Waits until the driver has sent out everything written. Gives up without error after the
	 * time those bytes need on the line plus one second, and returns at once where the driver
	 * cannot tell how much is pending.
	 *
	 * @throws IOException When the port is not open.
	 */
	public void txDrain() throws IOException {
		checkOpen();
		int pending = port.bytesAwaitingWrite();
		if (pending <= 0) {
			return;
		}
		// 10 bits per byte (start, 8 data, stop), bit/s from the configuration.
		long lineMillis = pending * 10_000L / Math.max(1, config.bitsPerSecond());
		long deadline = System.nanoTime() + (lineMillis + 1000) * 1_000_000L;
		while (port.bytesAwaitingWrite() > 0 && System.nanoTime() - deadline < 0) {
			try {
				Thread.sleep(1);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	// ------------------------------------------------------------------ control lines

	/**
	 * Asserts (true) or clears (false) RTS. A pseudo-terminal (/dev/pts/...) has no modem
	 * lines, so there this does nothing.
	 *
	 * @throws IOException When the port is not open or the driver refuses.
	 */
	public void setRTS(boolean on) throws IOException {
		checkOpen();
		boolean done = on ? port.setRTS() : port.clearRTS();
		if (!done && !isPseudoTerminal()) {
			throw new IOException("Cannot " + (on ? "set" : "clear") + " RTS on "
					+ config.portName() + ": error " + port.getLastErrorCode());
		}
	}

	private boolean isPseudoTerminal() {
		String path = port.getSystemPortPath();
		return path != null && path.startsWith("/dev/pts/");
	}

	// ------------------------------------------------------------------ helpers

	private void checkOpen() throws IOException {
		if (!port.isOpen()) {
			throw new IOException("Port not open: " + config.portName());
		}
	}

	private String describe() {
		return config.portName() + " (" + config.bitsPerSecond() + " bit/s, "
				+ config.dataBitCount() + " data bits, " + config.stopBitCount()
				+ " stop bit(s), parity " + config.parityCode() + ")";
	}
}

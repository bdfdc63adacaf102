package com.evvatro.mdk.desk.serial;

import Serialio.PortDriverInfo;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import com.evvatro.mdk.desk.ModulesPanel;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.serial.CommLogger;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.DataListener;
import com.evvatro.mdk.module.serial.SerialComm;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Base class to help implementers of the {@link SerialComm} interface with
 * the Serialio library.</p>
 * <p>
 * The native Serialio library is loaded from the working directory
 * (<code>user.dir</code>):</p>
 * <ul>
 *	<li>Windows (32-bit): <code>jspWin32.dll</code></li>
 *	<li>Windows (64-bit): <code>jspWin64.dll</code></li>
 *	<li>OS X: <code>libjspMacOSX64.jnilib</code></li>
 *	<li>Linux (32-bit): <code>libjspLux86.so</code></li>
 *	<li>Linux (64-bit): <code>libjspLux86_64bit.so</code></li>
 * </ul>
 */
public abstract class DesktopSerialIOComm implements SerialComm {

	final static Logger appLogger = LoggerFactory.getLogger(DesktopSerialIOComm.class);

	/**
	 * Set once by the static initializer; at most one is true. With none true, getComPorts returns
	 * an empty array.
	 */
	public static boolean RUNNING_WINDOWS = false;
	public static boolean RUNNING_LINUX = false;
	public static boolean RUNNING_OS_X = false;
	
	private ModulesPanel modulesPanel;

	static {
		// Only Exceptions are caught and logged. An Error such as UnsatisfiedLinkError from
		// System.load still fails class initialization.
		try {
			String userDir = System.getProperty("user.dir");

			String osName = System.getProperty("os.name");
			String osArch = System.getProperty("os.arch");

			String libFile = null;
			// amd64 picks the 64-bit library and any arch containing "86" the 32-bit one; other
			// arches load nothing.
			if (osName.startsWith("Win")) {
				RUNNING_WINDOWS = true;
				if (osArch.equals("amd64")) {
					libFile = userDir + File.separator + "jspWin64.dll";
				}
				else if (osArch.contains("86"))
				{
					libFile = userDir + File.separator + "jspWin32.dll";
				}
			}
			else if (osName.equals("Mac OS X")) {
				RUNNING_OS_X = true;
				libFile = userDir + File.separator + "libjspMacOSX64.jnilib";
			}
			else if (osName.equals("Linux")) {
				RUNNING_LINUX = true;
				if (osArch.equals("amd64")) {
					libFile = userDir + File.separator + "libjspLux86_64bit.so";
				}
				else if (osArch.contains("86")) {
					libFile = userDir + File.separator + "libjspLux86.so";
				}
			}

			appLogger.info("Serialio Library: version 10.1.2: build 9221");
			appLogger.info("Copyright (c) 1996-2012 Serialio.com, All Rights Reserved.");
			if (libFile != null) {
				System.load(libFile);
				appLogger.info("SerialPort library loaded: " + libFile);
			}
			else {
				appLogger.info("No SerialPort library for "
					+ osName + "/" + osArch + ".");
			}

			// Silence the library's console output while it initializes.
			PrintStream saveOut = System.out;
			// System.out is process-wide, so other threads' console output is also discarded until
			// it is restored.
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
				}
			}));
			try {
				SerialPortLocal.getPortListMode();
			}
			finally {
				System.setOut(saveOut);
			}
		}
		catch (Exception e) {
			appLogger.error("Exception during static init of "+
					"DesktopSerialIOComm: " + e, e);
		}
	}

	// Delay in milliseconds before opening a port on OS X:
	private static final int OS_X_SLEEP = 250;
	/**
	 * On Linux, ports are /dev entries whose names contain ttyUSB, e.g. /dev/ttyUSB0.
	 */
	private static final File dev = new File("/dev/");
	private static final FilenameFilter filter = new FilenameFilter() {
		private final String telltale = "ttyUSB";

		public boolean accept(File dir, String name) {
			return name.contains(telltale);
		}
	};
	/**
	 * When true, append writes nothing and subclasses skip their traces.
	 */
	protected boolean silent = false;

	private CommLogger commLogger = null;

	protected String portName = null;

	protected SerialPortLocal serialPort = null;

	/**
	 * Creates an object that will help with the base requirements of
	 * communication.
	 * 
	 * @param modulesPanel
	 */
	public DesktopSerialIOComm(String portName, ModulesPanel modulesPanel) {
		this.portName = portName;
		this.modulesPanel = modulesPanel;
	}
	
	/**
	 * True only when the panel's active module uses this same port name.
	 */
	private boolean isActiveModuleIOComm() {
		boolean isActiveModule = false;
		if (modulesPanel != null && modulesPanel.getActiveModule() != null)
			isActiveModule = Objects.equals(modulesPanel.getActiveModule().getPortName(), portName);
		
		return isActiveModule;
	}
	
	protected void closePortIfNotActiveModule() {
		if (!isActiveModuleIOComm()) {
			closePort();
		}
	}

	/**
	 * Gets the names of the USB serial communication ports on the system on
	 * which this adapter has been instantiated.
	 * @return The zero-length array at least.
	 */
	public static String[] getComPorts() {
		// Windows keeps ports whose driver maker is FTDI or Silicon Laboratories; a failed driver
		// query gives an empty list. OS X keeps names containing usbserial.
		try {
			if(RUNNING_WINDOWS) {

				String[] portList = SerialPortLocal.getPortList();
				List<String> usbPorts = new LinkedList<String>();
				try {
					for(PortDriverInfo pdi : SerialPortLocal.getDriverInfoList()) {
						String mfgr = pdi.getDriverMfgr();

						if(mfgr.equals("FTDI") || mfgr.equals("Silicon Laboratories")) {
							for(String portName : portList) {
								if(portName.equals(pdi.getPortName())) {
									usbPorts.add(portName);
									break;
								}
							}
						}
					}
				}
				catch (IOException e) {
				}

				return usbPorts.toArray(new String[0]);
			}
			else if(RUNNING_LINUX) {
				File[] files = dev.listFiles(filter);
				String[] ports = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					ports[i] = files[i].toString();
				}
				return ports;
			}
			else if(RUNNING_OS_X) {
				String[] ports = SerialPortLocal.getPortList();
				// Keep only the USB serial ports:
				String telltale = "usbserial";
				int nonUSB = 0;
				for(String name : ports) {
					if(!name.contains(telltale)) {
						nonUSB++;
					}
				}
				// With no non-USB names, the library's array is returned as it is.
				if(nonUSB > 0) {
					// Five ports with two non-USB ones give a three-slot array.
					String[] usbPorts = new String[ports.length-nonUSB];
					int index = 0;
					for(String name : ports) {
						if(name.contains(telltale)) {
							usbPorts[index] = name;
							index++;
						}
					}
					ports = usbPorts;
				}

				return ports;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return new String[0];
	}

	/**
	 * @return The name of the port
	 * @see #closePort()
	 */
	@Override
	public String getPortName() {
		return portName;
	}

	/**
	 * Closes the comm port in use. This is assumed to have been successfully
	 * opened in the first place by this class or a subclass.
	 */
	@Override
	public void closePort() {
		// Only raises a flag; the thread stops at its next loop check.
		if (dataChecker != null) {
			dataChecker.stopChecking();
			dataChecker = null;
		}

		if (serialPort != null) {
			if(serialPort.isOpen())
				try {
					serialPort.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// A null port makes the next openPort build a new configuration, which is how a new
			// bit rate takes effect.
			serialPort = null;
		}
	}

	/**
	 * @return <b>true</b> when connected; <b>false</b> otherwise.
	 */
	public boolean isConnected() {
		// True once a port object exists, even if it is not open.
		return serialPort != null;
	}

	/**
	 * Returns the previous setting so callers can restore it.
	 */
	public boolean setSilentMode(boolean newSilent) {
		boolean oldSilent = silent;
		silent = newSilent;
		return oldSilent;
	}

	/**
	 * Sets the logger that receives the communication trace.
	 * @param logger
	 */
	public void setCommLogger(CommLogger logger) {
		commLogger = logger;
	}

	public CommLogger getCommLogger() {
		return commLogger;
	}

	protected void append(String s) {
		if (!silent && commLogger != null) {
			commLogger.append(s);
		}
	}

	/**
	 * <p>
	 * Opens the port for writing to and reading from.</p>
	 * <p>
	 * {@link #portName} must be set first.</p>
	 * @param bitRate One of the bit rate codes provided in the
	 *	<code>Serialio</code> library.
	 * @param txTimeout The number of milliseconds for a transmit timeout.
	 * @param rxTimeout The number of milliseconds for a receive timeout.
	 * @throws Exception Thrown when no port is selected or the port could not
	 *	be opened.
	 */
	protected void openPort(
			int bitRate,
			int txTimeout,
			int rxTimeout)
	throws Exception {
		try {

			if (portName == null) {
				throw new Exception("No COM port selected");
			}

			// Settings, timeouts and the checker thread are set only when a new port object is
			// built. An existing one is merely reopened, so changing the rate needs closePort
			// first.
			if (serialPort == null) {
				// Open serial port
				SerialConfig serialConfig = new SerialConfig(portName);
				// Set data rate
				serialConfig.setBitRate(bitRate);
				// Configure settings
				serialConfig.setDataBits(3);
				serialConfig.setStopBits(0);
				serialConfig.setParity(0);

				if (RUNNING_OS_X) {
					Thread.sleep(OS_X_SLEEP);
				}

				serialPort = new SerialPortLocal(serialConfig);

				// Set timeouts (milliseconds)
				serialPort.setTimeoutTx(txTimeout);
				serialPort.setTimeoutRx(rxTimeout);

				// One checker per port object; closePort stops it.
				dataChecker = new DataChecker();
				dataChecker.start();
			}

			if (!serialPort.isOpen()) {
				serialPort.open();
			}
		}
		catch(Exception e) {
			if (appLogger.isDebugEnabled()) {
				e.printStackTrace();
			}
			appLogger.debug("Error trying to open port " + portName);
			throw e;
		}
	}

	//////////////////////////// LCD COMMUNICATION ////////////////////////////
	private boolean skipLcd = false;

	/**
	 * <p>
	 * Sends lines of up to 16 characters to the LCD display.</p>
	 * <p>
	 * The port will be closed, opened with bit rate code 10 and timeouts of
	 * 100 milliseconds, and closed again afterwards.</p>
	 * @param lineOne The first line of text.
	 * @param lineTwo The second line of text.
	 * @throws CommandException
	 * @see #openPort(int, int, int)
	 * @see #sendLCDCommand(int, String)
	 */
	public void sendLCDCommands(String lineOne, String lineTwo)
			throws CommandException {
		appLogger.info("sendLCDCommands(" + lineOne + ", " + lineTwo + ")");
		if (skipLcd)
			return;

		// Closing forces openPort to reconfigure at code 10 with 100 ms timeouts. The port is left
		// closed afterwards, so the next openPort uses the caller's own rate.
		closePort();

		try {
			openPort(DTSerialIOComm.BR_57600, 100, 100);
		} catch (Exception e) {
			appLogger.info("Failed opening port: " + e);
			throw new CommandException((byte) -10,
					"Failed opening port.", e);
		}

		try {
			sendLCDCommand(1, lineOne);
			sendLCDCommand(2, lineTwo);
		} catch (IOException e) {
			appLogger.info("Failed sending LCD command: " + e);
			throw new CommandException((byte) -10,
					"Failed sending LCD command.", e);
		} finally {
			closePort();
		}

		try {
			// Interruption is logged, not passed on.
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			appLogger.debug("Exception while sleeping: " + e);
		}
	}

	/**
	 * <p>
	 * Important: Doesn't open and close the port. The port needs to be already
	 * opened in writable mode for this.</p>
	 * @param row 1 or 2
	 * @param line of text to send to the given <code>row</code>.
	 * @throws IOException
	 * @see #sendLCDCommands(String, String)
	 */
	protected void sendLCDCommand(int row, String line) throws IOException {
		// "<PGDCK1,1," is 10 characters. Padding with 16 spaces and cutting at 26 keeps exactly 16
		// characters of text, so the frame is 27 bytes. Longer lines are truncated.
		line = "<PGDCK1," + row + "," + line + "                ";
		line = line.substring(0, 26) + ">";
		byte[] bytes = line.getBytes();

		serialPort.rxFlush(); // Discard possible up-flow.

		append("LCD command: " + ByteUtilities.toHexString(bytes) + '\n');

		serialPort.putData(bytes);
		serialPort.txDrain();
	}

	////////////////// DATA CHECKING ///////////////
	/**
	 * Sets the listener to be notified of incoming data.
	 */
	@Override
	public void setDataListener(DataListener listener) {
		this.listener = listener;
	}
	private DataListener listener = null;
	private DataChecker dataChecker = null;
	protected boolean busy = false;

	/**
	 * Polls every 10 ms and calls the listener on this thread only when idle, a listener is set
	 * and bytes are waiting.
	 */
	class DataChecker extends Thread {
		private volatile boolean stopIt = false;

		public void stopChecking() {
			stopIt = true;
		}

		public void run() {
			while (!stopIt) {
				try {
					// closePort may null the field while this loop still runs.
					SerialPortLocal port = serialPort;
					if (!busy
							&& listener != null
							&& port != null
							&& port.rxReadyCount() > 0) {
						listener.youGotData();
					}
					sleep(10);
				}
				catch (InterruptedException e) {
					appLogger.debug("Error while running DataChecker: " + e);
					// An interrupt ends the thread only after stopChecking; otherwise polling goes
					// on.
					if (stopIt) {
						return;
					}
				}
				catch(IOException e) {
					appLogger.debug("Error while running DataChecker: " + e);
					// A port read failure ends polling for good.
					stopIt = true;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Checks for data by calling the listener directly and delaying briefly
	 * between successive calls while data is waiting.
	 * 
	 * @throws Exception
	 *             Thrown because of the call to
	 *             {@link DataListener#handleData()}.
	 */
	public void forceDataCheck() throws Exception {
		if (listener != null) {
			// Repeats while bytes remain, pausing 20 ms between calls.
			while (serialPort.rxReadyCount() > 0) {
				listener.handleData();
				Thread.sleep(20);
			}
		}
	}

	/**
	 * @return The bit rate of the port in bits per second (9600 for an
	 *	unknown bit rate code).
	 */
	public float getRealBitRate() {
		// Same codes as the BR_ constants in DTSerialIOComm; e.g. 11 gives 115200. 14400 and 28800
		// have no code, so DTSerialIOComm.setDataRate sets them as the rate itself.
		switch(serialPort.getBitRate()) {
			case DTSerialIOComm.BR_110:
				return 110;
			case DTSerialIOComm.BR_150:
				return 150;
			case DTSerialIOComm.BR_300:
				return 300;
			case DTSerialIOComm.BR_600:
				return 600;
			case DTSerialIOComm.BR_1200:
				return 1200;
			case DTSerialIOComm.BR_2400:
				return 2400;
			case DTSerialIOComm.BR_4800:
				return 4800;
			case DTSerialIOComm.BR_9600:
				return 9600;
			case DTSerialIOComm.BR_19200:
				return 19200;
			case DTSerialIOComm.BR_38400:
				return 38400;
			case DTSerialIOComm.BR_57600:
				return 57600;
			case DTSerialIOComm.BR_115200:
				return 115200;
			case DTSerialIOComm.BR_230400:
				return 230400;
			case DTSerialIOComm.BR_460800:
				return 460800;
			case DTSerialIOComm.BR_921600:
				return 921600;
			case 14400:
				return 14400;
			case 28800:
				return 28800;
			default:
				return 9600;
		}
	}
}

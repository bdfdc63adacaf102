package com.evvatro.mdk.desk.serial;

import com.evvatro.mdk.desk.ModulesPanel;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.DTSerialComm;

import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @see {@link DesktopSerialIOComm} for the native library setup expected on
 * 	the host system.
 */
public class DTSerialIOComm extends DesktopSerialIOComm implements DTSerialComm {

	/**
	 * Logs under the DTSerialComm interface name, not this class.
	 */
	final Logger logger = LoggerFactory.getLogger(DTSerialComm.class);

	/**
	 * Serialio bit rate codes, not bits per second; getRealBitRate maps them back, e.g. BR_9600 =
	 * 7 gives 9600.
	 */
	public final static int BR_110 = 0;
	public final static int BR_150 = 1;
	public final static int BR_300 = 2;
	public final static int BR_600 = 3;
	public final static int BR_1200 = 4;
	public final static int BR_2400 = 5;
	public final static int BR_4800 = 6;
	public final static int BR_9600 = 7;
	public final static int BR_19200 = 8;
	public final static int BR_38400 = 9;
	public final static int BR_57600 = 10;
	public final static int BR_115200 = 11;
	public final static int BR_230400 = 12;
	public final static int BR_460800 = 13;
	public final static int BR_921600 = 14;

	/**
	 * Milliseconds. TRANSMIT_TIMEOUT also sets the minimum gap between the end of one exchange and
	 * the next send.
	 */
	private final static int TRANSMIT_TIMEOUT = 100, RECEIVE_TIMEOUT = 700;

	// Keep these so they can be output if needed:
	private byte[] command = null, response = null;

	private boolean busy = false;

	/**
	 * End time of the last exchange or error, used to space out the next send.
	 */
	private long doneTime = System.currentTimeMillis();

	public DTSerialIOComm(String portName, ModulesPanel modulesPanel) {
		super(portName, modulesPanel);
	}

	/**
	 * <p>
	 * This command sets the data rate for the port.</p>
	 * <p>
	 * The port is automatically closed first and re-opened once the bit rate
	 * has been set.</p>
	 * @param rateCode The code corresponding to the desired bit rate:
	 * <ul>
	 *	<li>0: 1200</li>
	 *	<li>1: 2400</li>
	 *	<li>2: 4800</li>
	 *	<li>3: 9600</li>
	 *	<li>4: 14400</li>
	 *	<li>5: 19200</li>
	 *	<li>6: 28800</li>
	 *	<li>7: 38400</li>
	 *	<li>8: 57600</li>
	 *	<li>9: 115200</li>
	 * </ul>
	 * Any other code only closes the port.
	 * @throws CommandException Thrown if the port could not be opened.
	 */
	public void setDataRate(int rateCode) throws CommandException {
		// Closing first drops the port object, so openPort builds a new configuration with the new
		// rate; an open port would keep its old one.
		try {
			closePort();
			switch (rateCode) {
				case 0:
					openPort(BR_1200);
					logger.debug("Setting BR_1200  ");
					break;
				case 1:
					openPort(BR_2400);
					logger.debug("Setting BR_2400  ");
					break;
				case 2:
					openPort(BR_4800);
					logger.debug("Setting BR_4800  ");
					break;
				case 3:
					openPort(BR_9600);
					logger.debug("Setting BR_9600  ");
					break;
				case 4:
					openPort(14400);
					logger.debug("Setting BR_14400 ");
					break;
				case 5:
					openPort(BR_19200);
					logger.debug("Setting BR_19200 ");
					break;
				case 6:
					openPort(28800);
					logger.debug("Setting BR_28800 ");
					break;
				case 7:
					openPort(BR_38400);
					logger.debug("Setting BR_38400 ");
					break;
				case 8:
					openPort(BR_57600);
					logger.debug("Setting BR_57600 ");
					break;
				case 9:
					openPort(BR_115200);
					logger.debug("Setting BR_115200");
					break;
			}
		}
		catch(Exception e) {
			logger.error("Failed opening port: "+e);
			throwCommandException((byte) -10, "Failed opening port.", e);
		}
	}

	/**
	 * Last code passed to openPort(int); openPort() reopens at this rate.
	 */
	private int bitRate = BR_9600;
	/**
	 * Opens the serial port at the last-set bit rate.
	 * @throws Exception When the port could not be opened.
	 * @see #openPort(int, int, int)
	 * @see #getComPorts()
	 */
	@Override
	public void openPort() throws Exception {
		openPort(bitRate, TRANSMIT_TIMEOUT, RECEIVE_TIMEOUT);
	}

	/**
	 * Opens the serial port with the given encoded bit rate and the default
	 * timeouts:
	 * <ul>
	 *	<li>transmit timeout = {@value #TRANSMIT_TIMEOUT}</li>
	 *	<li>receive timeout = {@value #RECEIVE_TIMEOUT}</li>
	 * </ul>
	 * @param bitRate The Serialio bit rate code.
	 * @see #openPort(int, int, int)
	 * @see #getComPorts()
	 */
	private void openPort(int bitRate) throws Exception {
		// Stored before opening so later openPort() calls keep using this rate.
		this.bitRate = bitRate;
		openPort();
	}

	@Override
	public byte[] send(byte[] command, byte[] response)
	throws CommandException {
		// Error code -11 is retried; any other code is rethrown at once. Four attempts run here
		// and a fifth below, whose exception reaches the caller.
		int tries = 1;
		while (tries < 5) {
			try {
				return syncSend(command, response);
			} catch (CommandException e) {
				logger.debug("Error while sending command: " + e);
				if (e.getErrorCode() != -11) {
					throw e;
				}
				tries++;
			}
		}
		return syncSend(command, response);
	}
	/**
	 * <p>
	 * Sends the given bytes out the port and expect a response of a particular
	 * length.</p>
	 * <p>
	 * It is assumed that a valid port has been configured, but if not, one will
	 * be opened with the current bit rate. See:
	 * {@link #openPort(int, int, int)}</p>
	 * @param command The command to send out the port (not <b>null</b> or
	 *	empty).
	 * @param response The bytes to read back in and of which the array length
	 *	determines how many will be read (not <b>null</b> or empty).
	 * @return The response (the same one passed in, but having been filled).
	 * @throws CommandException Thrown when the port could not be opened, the
	 *	command could not be sent or the response could not be read.
	 */
	private synchronized byte[] syncSend(byte[] command, byte[] response)
	throws CommandException {
		// Every failure path goes through throwCommandException, which clears this flag and stamps
		// doneTime.
		busy = true;
		if (!silent) {
			append("command " + ByteUtilities.toHexString(command));
		}
		// Kept so error messages can include the exchange.
		this.command = command;
		this.response = response;
		try {
			// Opens lazily; an open port is left as it is.
			openPort();
		} catch (Exception e) {
			throwCommandException((byte) -10, "Failed opening port.", e);
			if (logger.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
		// If the last exchange ended at 1000 ms and it is now 1040 ms, this sleeps 1000 + 100 -
		// 1040 = 60 ms.
		long sleepTime = doneTime + TRANSMIT_TIMEOUT - System.currentTimeMillis();
		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
		}
		try {
			// Stale bytes are discarded so they are not read as the start of the response.
			int readyCount = serialPort.rxReadyCount();
			if (readyCount > 0) {
				byte[] garbage = new byte[readyCount];
				serialPort.getData(garbage);
				System.out.print("Garbage in: " + ByteUtilities.toHexString(garbage));
			}
			serialPort.putData(command);
			// Waits until the command is fully sent before reading.
			serialPort.txDrain();
		} catch (IOException e) {
			throwCommandException((byte) -10, "Failed sending command.", e);
		}
		try {
			// The array length fixes how many bytes are expected; a short count is reported as a
			// timeout.
			int bytesRead = serialPort.getData(response);
			if (bytesRead != response.length) {
				throwCommandException((byte) -10,
					"Timed out waiting for response. "
					+ "Bytes read = " + bytesRead);
			}
		} catch (IOException e) {
			throwCommandException((byte) -10, "Failed receiving response.", e);
		}

		if (!silent) {
			append(" response " + ByteUtilities.toHexString(response) + '\n');
		}

		// Only reached on success; failures stamp the time inside the throw helpers.
		doneTime = System.currentTimeMillis();
		busy = false;
		return response;
	}

	/**
	 * Shared empty result, returned whenever no frame is read.
	 */
	private final static byte[] NO_DATA = new byte[0];
	/**
	 * Second-to-last byte of the last frame read; 0 until one arrives.
	 */
	private byte rssi = 0;

	public byte getLatestRSSI() {
		return rssi;
	}

	/**
	 * Frame: 0x3C, 0x20, four bytes, a length byte, then length - 4 bytes ending in 0x3E. Waits for
	 * a running command exchange to end, so it cannot take the command's response; returns empty
	 * when fewer than 8 bytes are waiting.
	 */
	public synchronized byte[] readData()
	throws CommandException {		
		byte[] data = NO_DATA;
		if(busy)
			return data;

		try {
			// Eight bytes is one more than the seven-byte preamble.
			if(serialPort.rxReadyCount() < 8) {
				return NO_DATA;
			}
			else {
				openPort();
			}
		}
		catch(Exception e) {
			throwDataException((byte) -10, "Failed opening port.", e);
		}

		try {
			byte[] preamble = new byte[7];

			// Get Preamble
			preamble[0] = (byte)serialPort.getByte();		
			// Skips bytes until the 0x3C start marker.
			while( preamble[0] != DTModule.DS ) {
				System.out.println("Garbage in: " + ByteUtilities.toHexString(preamble[0]));
				preamble[0] = (byte)serialPort.getByte();
			}
			
			// Fills preamble indexes 1 to 6.
			int bytesRead = serialPort.getData(preamble, 1, 6);		
			if(bytesRead != 6)
				throwDataException((byte) -10, "Timed out waiting for data. Expected "+preamble.length+
						" bytes, read only "+(1+bytesRead)+": "+ByteUtilities.toHexString(preamble));

			boolean preambleOK = (preamble[1] == DTModule.MSG_RESPOND_SEND_DATA_PACKET);
			if (!preambleOK)
				throwDataException((byte) -10, "Data preamble not as expected: "
					+ ByteUtilities.toHexString(preamble));

			if (!silent) {
				append("data in: " + ByteUtilities.toHexString(preamble));
			}
			ByteUtilities.toInt(preamble, 2);
			// Get data length
			int length = preamble[6];
			// The shortest frame, with no data, has a length byte of 6.
			if (length < 6)
				throwDataException((byte) -10, "Data length not as expected: "
					+ ByteUtilities.toHexString(preamble));

			// read in the rest of the data
			byte[] remainder = new byte[length - 5 + 1];
			// preamble[6] is signed, so a length byte of 0x80 or more is refused above. A length
			// byte of 10 gives a 6-byte remainder.
			bytesRead = serialPort.getData(remainder);
			if(bytesRead != remainder.length)
				throwDataException((byte) -10, "Timed out waiting for data. Expected "+remainder.length+
						" bytes, read only "+bytesRead+": "+ByteUtilities.toHexString(remainder));

			// check end of data
			boolean remainderOK = remainder[remainder.length-1] == DTModule.DE;
			// The frame must end with 0x3E.
			if(!remainderOK)
				throwDataException((byte) -10, "Data not as expected: "
						+ ByteUtilities.toHexString(remainder));

			if (!silent) {
				append(ByteUtilities.toHexString(remainder) + '\n');
			}

			// Drops the RSSI byte and the end marker; a 6-byte remainder gives 4 data bytes.
			data = Arrays.copyOfRange(remainder, 0, remainder.length-2);

			rssi = remainder[remainder.length-2];
		}
		catch(IOException e) {
			throwDataException((byte) -10, "Failed reading incoming data.", e);
		}

		// Spaces the next command send after this read.
		doneTime = System.currentTimeMillis();

		return data;
	}

	/**
	 * The error code is the response's second-to-last byte; zero means success and any other value
	 * becomes the exception's code.
	 */
	private void checkForDTErrorCodes(byte[] response)
	throws CommandException {
		// Throw an exception if there's an error.
		byte errorCode = response[response.length - 2];
		if (errorCode != 0) {
			throwCommandException(errorCode, "The command was not successful.");
		}
	}

	private void throwCommandException(byte errorCode, String message)
	throws CommandException {
		throwCommandException(errorCode, message, null);
	}

	/**
	 * Always throws. It also clears busy and stamps doneTime, so callers need no cleanup of their
	 * own.
	 */
	private void throwCommandException(
		byte errorCode, String message, Throwable cause)
	throws CommandException {
		message = portName + " Command error: " + message;
		if (command != null) {
			message += " " + ByteUtilities.toHexString(command);
		}
		if (response != null) {
			message += ByteUtilities.toHexString(response);
		}
		if (cause != null) {
			message += ": " + cause;
		}
		append("\n" + message + "\n");
		doneTime = System.currentTimeMillis();
		busy = false;
		throw new CommandException(errorCode, message, cause);
	}
	private void throwDataException(byte errorCode, String message)
	throws CommandException {
		throwDataException(errorCode, message, null);
	}

	/**
	 * Like throwCommandException, but the message leaves out the last command and response.
	 */
	private void throwDataException(
		byte errorCode, String message, Throwable cause)
	throws CommandException {
		message = portName + " Data error: " + message;
		if (cause != null) {
			message += ": " + cause;
		}
		append("\n" + message + "\n");
		doneTime = System.currentTimeMillis();
		busy = false;
		throw new CommandException(errorCode, message, cause);
	}

	private String toString(byte[] command, byte[] response) {
		return "Command: " + ByteUtilities.toHexString(command)
			+ " Response: " + ByteUtilities.toHexString(response);
	}
}

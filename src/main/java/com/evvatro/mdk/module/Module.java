package com.evvatro.mdk.module;

import com.evvatro.mdk.module.param.FirmwareVersion;
import com.evvatro.mdk.module.param.Profile;
import com.evvatro.mdk.module.serial.CommLogger;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.SerialComm;

/**
 * An abstract class that is extended by all module specific Java APIs.
 */
public abstract class Module
{
	private static final String WINDOW_TITLE = "Linx Wireless Data Development Application";
	
	/**
	 * Java bytes are signed, so each code is its hex value minus 256, e.g. 0xF0 = 240 - 256 = -16;
	 * compare against response bytes as bytes, since an int literal 0xF0 never equals a byte.
	 */
	public static final byte ERR_NONE = -16;	// 0xF0
	public static final byte ERR_CMND = -15;	// 0xF1
	public static final byte ERR_VALU = -14;	// 0xF2
	public static final byte ERR_INTN = -13;	// 0xF3
	public static final byte ERR_SNFG = -12;	// 0xF4
	public static final byte ERR_TIME = -11;	// 0xF5
	public static final byte ERR_UNKN = -10;	// 0xF6
	
	public static final byte P1 = (byte) 0x80;
	public static final byte P2 = (byte) 0x55;
	
	public enum Type
	{
		DT, R2, PR, PR_A, PRC
	}
	
	public enum Freq
	{
		NONE, F916, F2P4, F868
	}
	
	/**
	 * @return The title to display in a window
	 */
	public static String getWindowTitle()
	{
		return WINDOW_TITLE;
	}
	
	/**
	 * Gets the type of module this class implements
	 * @return A Type enum
	 */
	public abstract Type getType();
	
	/**
	 * Gets the band of module this class implements
	 * @return A Freq enum
	 */
	public abstract Freq getFreq();
	
	/**
	 * Gets the SerialComm class used by this class
	 * @return The SerialComm instance
	 */
	public abstract SerialComm getSerialComm();
	
	/**
	 * Checks if the SerialComm class used to talk to the module is currently connected to a module
	 * @return boolean
	 */
	public abstract boolean isConnected();
	
	/**
	 * Sets the silent mode of the SerialComm class used to talk to the module.
	 * @param silent Value to set
	 * @return The value reported by the SerialComm class
	 */
	public boolean setSilentMode(boolean silent)
	{
		// These delegating methods call getSerialComm() on every use, so a subclass must return a
		// usable instance before any of them run.
		return getSerialComm().setSilentMode(silent);
	}
	
	/**
	 * Sets the CommLogger class
	 * @param cl The CommLogger class
	 */
	public void setCommLogger(CommLogger cl)
	{
		getSerialComm().setCommLogger(cl);
	}
	
	/**
	 * @return The CommLogger class
	 */
	public CommLogger getCommLogger()
	{
		return getSerialComm().getCommLogger();
	}
	
	/**
	 * @return The serial port name
	 */
	public String getPortName()
	{
		return getSerialComm().getPortName();
	}
	
	/**
	 * Creates a HTML table for use with CommLogger
	 * @param title Table title string
	 * @param contents Array of rows, the first row renders as header cells, each row should be the same length
	 * @return The HTML table as a string
	 */
	public static final String makeTable(String title, String[][] contents)
	{
		String table = "<H2>" + title + "</H2><TABLE>";
		boolean headers = true;
		for (String[] row : contents)
		{
			table += "<TR>";
			for (String cell : row)
			{
				if (headers)
				{
					table += "<TH>" + cell + "</TH>";
				}
				else
				{
					table += "<TD class=lt>" + cell + "</TD>";
				}
			}
			// Cleared after the first row whatever its length, so an empty first row still uses up
			// the header slot.
			headers = false;
			table += "</TR>";
		}
		table += "</TABLE>";
		return table;
	}
	
	/**
	 * @return The current profile being used by the module
	 * @throws CommandException
	 */
	public abstract Profile getCurrentProfile() throws CommandException;
	
	/**
	 * Sets the profile that will be used by the module
	 * @param profile The profile to use
	 * @throws CommandException
	 */
	public abstract void setCurrentProfile(Profile profile) throws CommandException;
	
	/**
	 * Gets the devices friendly name string if available
	 * @return The device name
	 * @throws CommandException
	 */
	public abstract String getDeviceName() throws CommandException;
	
	/**
	 * Gets the devices address if available
	 * @return The devices address
	 * @throws CommandException
	 */
	public abstract int getLocalAddress() throws CommandException;
	
	/**
	 * Read data received by the module
	 * @return An array of bytes read from the module
	 * @throws CommandException A set of conditions is met that leads to a failure to read data
	 */
	public abstract byte[] readData() throws CommandException;
	
	/**
	 * Writes data to the module for transmission to other modules
	 * @param data Array of bytes to send in the data payload
	 * @throws CommandException
	 */
	public abstract void writeData(byte[] data) throws CommandException;
	
	/**
	 * Reads the module's firmware version and returns the parsed fields
	 * @return The parsed version string
	 * @throws CommandException
	 */
	public abstract FirmwareVersion readFirmwareVersion() throws CommandException;
}

package com.evvatro.mdk.module;

import java.util.prefs.Preferences;

/**
 * Manages storing and retrieving user preferences
 */

public class PreferenceManager
{
	private static final String PREF_PRO_FIRST = "PREF_PRO_FIRST";
	private static final String PREF_R2_BAUD_RATE = "PREF_R2_BAUD_RATE";
	private static final String PREF_DT_BAUD_RATE = "PREF_DT_BAUD_RATE";
	
	private static final boolean DEFAULT_PRO_FIRST = false;
	/**
	 * Returned whenever the key is absent from the preferences node.
	 */
	private static final byte DEFAULT_R2_BAUD_RATE = 0x01;
	private static final byte DEFAULT_DT_BAUD_RATE = 0x03;
	
	/**
	 * Gets the user preference for if Pro command mode commands should be preferred over RC command mode commands
	 * @return The user preference
	 */
	public static boolean getProFirst()
	{
		return getPrefs().getBoolean(PREF_PRO_FIRST, DEFAULT_PRO_FIRST);
	}
	
	/**
	 * Sets the user preference for if Pro command mode commands should be preferred over RC command mode commands
	 * @param b The user preference
	 */
	public static void putProFirst(boolean b)
	{
		getPrefs().putBoolean(PREF_PRO_FIRST, b);
	}
	
	/**
	 * Gets the user preference of Baud Rate for the R2 and other DT Series based modules
	 * @return The user preference baud rate byte code
	 */
	public static byte getR2BaudRate()
	{
		// Stored as an int. The cast keeps the low 8 bits, so a code written by putR2BaudRate
		// reads back unchanged, e.g. (byte) 0x81 is stored as -127 and returns 0x81.
		return (byte) getPrefs().getInt(PREF_R2_BAUD_RATE, DEFAULT_R2_BAUD_RATE);
	}
	
	/**
	 * Sets the user preference of Baud Rate for the R2 and other DT Series based modules
	 * @param b The user preference baud rate byte code
	 */
	public static void putR2BaudRate(byte b)
	{
		// The byte is sign-extended, so codes of 0x80 and above are stored as negative ints.
		getPrefs().putInt(PREF_R2_BAUD_RATE, b);
	}
	
	/**
	 * Gets the user preference of Baud Rate for the DT and other DT Series based modules
	 * @return The user preference baud rate byte code
	 */
	public static byte getDTBaudRate()
	{
		return (byte) getPrefs().getInt(PREF_DT_BAUD_RATE, DEFAULT_DT_BAUD_RATE);
	}
	
	/**
	 * Sets the user preference of Baud Rate for the DT and other DT Series based modules
	 * @param b The user preference baud rate byte code
	 */
	public static void putDTBaudRate(byte b)
	{
		getPrefs().putInt(PREF_DT_BAUD_RATE, b);
	}
	
	private static Preferences getPrefs()
	{
		// Keyed by this class's package, so all keys share one per-user node. Moving the class or
		// renaming a key makes stored values unreachable, and the defaults apply.
		return Preferences.userNodeForPackage(PreferenceManager.class);
	}
}

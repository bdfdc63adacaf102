package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.PRModule;

/**
 * Encapsulates the release of a PRO module device.
 */
public class ProModuleRelease {

	private byte releaseNumber;

	/**
	 * Constructor.
	 *
	 * @param releaseNumber Release number from the module.
	 */
	public ProModuleRelease(byte releaseNumber) {
		this.releaseNumber = releaseNumber;
	}

	/**
	 * Constructor.
	 *
	 * @param module The module to read the release number from.
	 */
	public ProModuleRelease(PRModule module) {
		// The number is read from the module once, here. Later changes on the module are not
		// reflected.
		this.releaseNumber = module.readnvReleaseNumber();
	}

	/**
	 * Return the release number.
	 *
	 * @return The release number.
	 */
	public byte getReleaseNumber() {
		return this.releaseNumber;
	}

	/**
	 * Creates a string representation of the release information.
	 *
	 * @return A string representation of the object.
	 */
	@Override
	public String toString() {
		String moduleDesc;

		// Any release number not listed here, including unknown ones, gets the default
		// description.
		switch (this.releaseNumber) {
			case (byte) 0x21:
				moduleDesc = "HUM-900-PRO Handheld";
				break;
			case (byte) 0x22:
				moduleDesc = "HUM-868-PRO";
				break;
			case (byte) 0x24:
				moduleDesc = "HUM-868-PRC";
				break;
			case (byte) 0x25:
				moduleDesc = "HUM-900-PRC";
				break;
			case (byte) 0x26:
				moduleDesc = "HUM-A-900-PRO";
				break;
			default:
				moduleDesc = "HUM-900-PRO";
		}

		// The byte prints as two hex digits, including values above 0x7F. For example, 0x22 gives
		// "0x22 [...]".
		return String.format("0x%02X [" + moduleDesc + "]", this.releaseNumber);
	}
}

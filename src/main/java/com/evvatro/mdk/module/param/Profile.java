package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.ByteUtilities;

import java.io.Serializable;

/**
 * Encapsulates the profile of a module.
 */
public abstract class Profile implements Serializable {

	/**
	 * Changing this value makes profiles serialized with the old value fail to deserialize.
	 */
	static final long serialVersionUID = -53867300742667039L;

	/**
	 * A prototype profile instance.
	 */
	public static final Profile PROTOTYPE = new DTProfile();

	/**
	 * Name of Profile.
	 */
	private String name;

	/**
	 * Local Address.
	 */
	private int localAddress;

	/**
	 * Constructor.
	 */
	public Profile() {
		// A non-null default keeps equals and hashCode working. After setName(null), both throw
		// NullPointerException.
		this.name = "No Name";
	}

	/**
	 * Sets common instance variables.
	 *
	 * @param newLocalAddress Local Address.
	 */
	public void setCommon(final int newLocalAddress) {
		this.localAddress = newLocalAddress;
	}

	/**
	 * Sets the name of the profile.
	 *
	 * @param newName New Profile Name.
	 */
	public void setName(final String newName) {
		this.name = newName;
	}

	/**
	 * Returns the name of the profile.
	 *
	 * @return The name of the profile.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @return The Local Address.
	 */
	public int getLocalAddress() {
		return this.localAddress;
	}


	/**
	 * Returns a string representation only of the name and local address.
	 *
	 * @return the name and the hex local address.
	 */
	@Override
	public String toString() {
		return this.name + " " + ByteUtilities.toHexString(this.localAddress);
	}

	/**
	 * Returns a string that describes this profile.
	 *
	 * @return The profile description.
	 */
	public String getDescription() {
		// getProfileDescription is public and non-final, so subclasses can extend the text after
		// the name line.
		return "Profile Name: \t" + this.name + '\n' + getProfileDescription();
	}

	/**
	 * Returns a string that describes the parts of the profile common to all profiles.
	 *
	 * @return the description.
	 */
	public String getProfileDescription() {
		return "Local Address: \t" + ByteUtilities.toHexString(this.localAddress);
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
		if (!(object instanceof Profile)) {
			return false;
		}
		final Profile other = (Profile) object;
		// Only the name and the local address are compared. Fields added by a subclass don't
		// affect equality unless the subclass overrides this.
		return this.name.equals(other.getName()) &&
				this.localAddress == other.getLocalAddress();
	}

	/**
	 * Overrides hashCode method.
	 *
	 * @return The hash code for this class.
	 */
	@Override
	public int hashCode() {
		int hash = 17;
		hash = 31 * hash + this.name.hashCode();
		hash = 31 * hash + this.localAddress;
		return hash;
	}
}

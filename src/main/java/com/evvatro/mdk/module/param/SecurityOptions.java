/*
 * Holds one byte of security option flags with one bit per option, built either from a raw byte or
 * from eight booleans. The has methods each test one bit, toByte returns the byte unchanged, and
 * toString, equals and hashCode all work from that same byte, so two objects built either way with
 * the same flags are equal.
 */
package com.evvatro.mdk.module.param;

public class SecurityOptions
{
	
	public static final byte PB_RESET = 0x01;
	public static final byte PSHARE = 0x02;
	public static final byte PGKEY = 0x04;
	public static final byte CHGADDR = 0x08;
	public static final byte KEYRCV = 0x10;
	public static final byte EN_UNENC = 0x20;
	public static final byte EN_MJOIN = 0x40;
	/**
	 * The cast is needed because the int literal 0x80 (128) is outside the byte range; as a byte
	 * it becomes -128, the sign bit.
	 */
	public static final byte EN_CHANGE = (byte)0x80;
	
	private byte securityOptions;
	
	public SecurityOptions(byte securityOptions)
	{
		this.securityOptions = securityOptions;
	}
	
	/**
	 * Each true argument ORs its flag into the byte, so bPB_Reset and bKeyRcv alone give 0x01 |
	 * 0x10 = 0x11. The compound |= narrows back to byte implicitly, which is why no cast is
	 * written.
	 */
	public SecurityOptions(boolean bPB_Reset, boolean bPShare, boolean bPgKey, boolean bChgAddr, boolean bKeyRcv, boolean bEn_Unenc, boolean bEn_MJoin, boolean bEn_Change)
	{
		this.securityOptions = 0x00;

		this.securityOptions |= (bPB_Reset)? PB_RESET : 0x00;
		this.securityOptions |= (bPShare)? PSHARE : 0x00;
		this.securityOptions |= (bPgKey)? PGKEY : 0x00;
		this.securityOptions |= (bChgAddr)? CHGADDR : 0x00;
		this.securityOptions |= (bKeyRcv)? KEYRCV : 0x00;
		this.securityOptions |= (bEn_Unenc)? EN_UNENC : 0x00;
		this.securityOptions |= (bEn_MJoin)? EN_MJOIN : 0x00;
		this.securityOptions |= (bEn_Change)? EN_CHANGE : 0x00;
	}
	
	public boolean hasPBResetEnabled() {
		return (securityOptions & PB_RESET) != 0x00;
	}
	
	public boolean hasKeySharing() {
		return (securityOptions & PSHARE) != 0x00;
	}
	
	public boolean hasKeyClearingEnabled() {
		return (securityOptions & PGKEY) != 0x00;
	}
	
	public boolean hasChangeAddressEnabled() {
		return (securityOptions & CHGADDR) != 0x00;
	}
	
	public boolean hasSlaveRole() {
		return (securityOptions & KEYRCV) != 0x00;
	}
	
	public boolean hasReceiveUnencryptEnabled() {
		return (securityOptions & EN_UNENC) != 0x00;
	}
	
	public boolean hasMasterJoinAbility() {
		return (securityOptions & EN_MJOIN) != 0x00;
	}
	
	public boolean hasEnableChange() {
		return (securityOptions & EN_CHANGE) != 0x00;
	}
	
	/**
	 * Returns the byte exactly as stored, so a value passed to the byte constructor comes back as
	 * given, including the sign bit from EN_CHANGE.
	 */
	public byte toByte() {
		return securityOptions;
	}
	
	@Override
	public String toString() {
		// Builds eight Yes/No lines, one per flag, in the same bit order as the constants, with no
		// trailing newline.
		String returnString = "";
		
		returnString += "Push-Button Reset: " + (hasPBResetEnabled()?"Yes":"No");
		returnString += "\nKey Sharing: " + (hasKeySharing()?"Yes":"No");
		returnString += "\nKey Clearing: " + (hasKeyClearingEnabled()?"Yes":"No");
		returnString += "\nAddress Changing: " + (hasChangeAddressEnabled()?"Yes":"No");
		returnString += "\nHas Slave Role: " + (hasSlaveRole()?"Yes":"No");
		returnString += "\nReceive Unencrypted: " + (hasReceiveUnencryptEnabled()?"Yes":"No");
		returnString += "\nCan start Master Join: " + (hasMasterJoinAbility()?"Yes":"No");
		returnString += "\nCan change critical options: " + (hasEnableChange()?"Yes":"No");
		
		return returnString;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}
		if( !(object instanceof SecurityOptions) )
		{
			return false;
		}
		
		SecurityOptions other = (SecurityOptions)object;
		
		// Compares the whole byte, so every one of the eight flags must match.
		return this.securityOptions == other.toByte();
	}
	
	@Override
	public int hashCode()
	{
		// The raw byte equals compares, so equal objects hash alike.
		return securityOptions;
	}
}

/*
 * Wraps a security status byte in which 0x02 marks a volatile network key and 0x04 a non-volatile
 * one. Bits other than these two are kept by the byte constructor and count in toByte and equals,
 * but no has method reads them.
 */
package com.evvatro.mdk.module.param;

public class SecurityStatus
{
	
	public static final byte NKN = 0x04;
	public static final byte NKV = 0x02;
	
	private byte secstat_value;
	
	public SecurityStatus(byte secstat_value)
	{
		this.secstat_value = secstat_value;
	}

	public SecurityStatus(boolean bHasVolatileKey, boolean bHasNonVolatileKey)
	{
		byte nkvByte = (bHasVolatileKey)? NKV : 0x00;
		byte nknByte = (bHasNonVolatileKey)? NKN : 0x00;
		
		// Both flags true give 0x02 | 0x04 = 0x06; both false give 0x00.
		this.secstat_value = (byte)(nkvByte | nknByte);
	}
	
	/**
	 * True when either key bit is set, so 0x02, 0x04 and 0x06 all count.
	 */
	public boolean hasAnyKey()
	{
		return hasVolatileKey() || hasNonVolatileKey();
	}

	public boolean hasVolatileKey() {
		return (secstat_value & NKV) != 0x00;
	}

	public boolean hasNonVolatileKey() {
		return (secstat_value & NKN) != 0x00;
	}

	public byte toByte() {
		return secstat_value;
	}
	
	@Override
	public String toString()
	{
		String returnString = "";
		
		returnString += "Volatile Network Key: " + (hasVolatileKey()?"Yes":"No");
		returnString += "\nNon-Volatile Network Key: " + (hasNonVolatileKey()?"Yes":"No");
		
		return returnString;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if(object == this)
		{
			return true;
		}
		if( !(object instanceof SecurityStatus) )
		{
			return false;
		}
		
		SecurityStatus other = (SecurityStatus)object;
		
		return this.secstat_value == other.toByte();
	}
}

package com.evvatro.mdk.module.param;

import java.io.Serializable;

/**
 * Represents the configuration settings retrieved from a module.  This can be
 * used to create a copy of a module's settings.
 */
public class R2Profile extends Profile implements Serializable
{
	/**
	 * Keep this value fixed so that profiles serialized earlier can still be read back; changing
	 * it makes those saved copies fail to load.
	 */
	static final long serialVersionUID = 4783889179769451441L;	

	private byte hopTable;
	private byte powerMode;
	private byte uartDataRate;
	private byte networkMode;
	private byte txTimeout;
	private byte maxTXRetries;
	private byte crcControl;
	private byte uartMinTransUnit;
	private byte showVersion;
	private byte csmaEnable;
	private byte operatingMode;
	private byte ackOnWake;
	private int destinationAddress;
	private int sourceAddress;
	private int addressMask;
	private int destinationDSN;
	private byte exceptionMask;
	private byte cmdHaltsTraffic;
	private byte receiverLNAMode;
	private byte compatibilityMode;
	private byte autoAddressing;

	/** Creates a profile with no data */
	protected R2Profile() {
		
	}
	
    /**
     * Creates a profile with values retrieved from a module
     */
    public R2Profile(byte hopTable, byte powerMode, byte uartDataRate, byte networkMode, byte txTimeout, byte maxTXRetries,
                   byte crcControl, byte uartMinTransUnit, byte showVersion, byte csmaEnable, byte operatingMode,
                   byte ackOnWake, int destinationAddress, int sourceAddress, int addressMask, int destinationDSN,
                   byte exceptionMask, byte cmdHaltsTraffic, byte receiverLNAMode, byte compatibilityMode, byte autoAddressing) {

        // Values are stored exactly as given, with no range checks, so a profile can hold any byte
        // a module reports.
        this.hopTable = hopTable;
        this.powerMode = powerMode;
        this.uartDataRate = uartDataRate;
        this.networkMode = networkMode;
        this.txTimeout = txTimeout;
        this.maxTXRetries = maxTXRetries;
        this.crcControl = crcControl;
        this.uartMinTransUnit = uartMinTransUnit;
        this.showVersion = showVersion;
        this.csmaEnable = csmaEnable;
        this.operatingMode = operatingMode;
        this.ackOnWake = ackOnWake;
        this.destinationAddress = destinationAddress;
        this.sourceAddress = sourceAddress;
        this.addressMask = addressMask;
        this.destinationDSN = destinationDSN;
        this.exceptionMask = exceptionMask;
        this.cmdHaltsTraffic = cmdHaltsTraffic;
        this.receiverLNAMode = receiverLNAMode;
        this.compatibilityMode = compatibilityMode;
        this.autoAddressing = autoAddressing;
    }
    
    /** Returns the Hop Table setting when the profile was created */
	public byte getHopTable() {
		return hopTable;
	}

	/** Returns the Power Mode setting when the profile was created */
	public byte getPowerMode() {
		return powerMode;
	}

	/** Returns the UART Data Rate setting when the profile was created */
	public byte getUARTDataRate() {
		return uartDataRate;
	}

	/** Returns the Network Mode setting when the profile was created */
	public byte getNetworkMode() {
		return networkMode;
	}

	/** Returns the TX Timeout setting when the profile was created */
	public byte getTXTimeout() {
		return txTimeout;
	}

	/** Returns the Max TX Retries setting when the profile was created */
	public byte getMaxTXRetries() {
		return maxTXRetries;
	}

	/** Returns the CRC Control setting when the profile was created */
	public byte getCRCControl() {
		return crcControl;
	}

	/** Returns the UART Min Trans Unit setting when the profile was created */
	public byte getUARTMinTransUnit() {
		return uartMinTransUnit;
	}

	/** Returns the Show Version setting when the profile was created */
	public byte getShowVersion() {
		return showVersion;
	}

	/** Returns the CS/MA Enable setting when the profile was created */
	public byte getCSMAEnable() {
		return csmaEnable;
	}

	/** Returns the Operating Mode setting when the profile was created */
	public byte getOperatingMode() {
		return operatingMode;
	}

	/** Returns the ACK On Wake setting when the profile was created */
	public byte getACKonWake() {
		return ackOnWake;
	}

	/** Returns the Destination Address setting when the profile was created */
	public int getDestinationAddress() {
		return destinationAddress;
	}

	/** Returns the Source Address setting when the profile was created */
	public int getSourceAddress() {
		return sourceAddress;
	}

	/** Returns the Address Mask setting when the profile was created */
	public int getAddressMask() {
		return addressMask;
	}

	/** Returns the Destination DSN setting when the profile was created */
	public int getDestinationDSN() {
		return destinationDSN;
	}
	
	/** Returns the Exception Mask setting when the profile was created */
	public byte getExceptionMask() {
		return exceptionMask;
	}

	/** Returns the Command Halts Traffic setting when the profile was created */
	public byte getCMDHaltsTraffic() {
		return cmdHaltsTraffic;
	}

	/** Returns the Receiver LNA Mode setting when the profile was created */
	public byte getReceiverLNAMode() {
		return receiverLNAMode;
	}

	/** Returns the Compatibility Mode setting when the profile was created */
	public byte getCompatibilityMode() {
		return compatibilityMode;
	}

	/** Returns the Auto Addressing setting when the profile was created */
	public byte getAutoAddressing() {
		return autoAddressing;
	}
    
	/** Equals comparison based on all settings retrieved from module */
	@Override
    public boolean equals(Object object)
    {
    	// Comparing with itself short-circuits; any object that is not an R2Profile, including
    	// null, is never equal.
    	if(object == this) return true;
    	if( !(object instanceof R2Profile) ) return false;
    	
    	R2Profile other = (R2Profile)object;
    	
        // Every setting takes part, and only these 21 settings do, so nothing held by Profile
        // affects equality. A new setting must be added here and in hashCode together, or equal
        // profiles could hash differently.
        return hopTable == other.getHopTable() &&
                powerMode == other.getPowerMode() &&
                uartDataRate == other.getUARTDataRate() &&
                networkMode == other.getNetworkMode() &&
                txTimeout == other.getTXTimeout() &&
                maxTXRetries == other.getMaxTXRetries() &&
                crcControl == other.getCRCControl() &&
                uartMinTransUnit == other.getUARTMinTransUnit() &&
                showVersion == other.getShowVersion() &&
                csmaEnable == other.getCSMAEnable() &&
                operatingMode == other.getOperatingMode() &&
                ackOnWake == other.getACKonWake() &&
                destinationAddress == other.getDestinationAddress() &&
                sourceAddress == other.getSourceAddress() &&
                addressMask == other.getAddressMask() &&
                destinationDSN == other.getDestinationDSN() &&
                exceptionMask == other.getExceptionMask() &&
                cmdHaltsTraffic == other.getCMDHaltsTraffic() &&
                receiverLNAMode == other.getReceiverLNAMode() &&
                compatibilityMode == other.getCompatibilityMode() &&
                autoAddressing == other.getAutoAddressing();
    }

    /** Hash code based on the settings stored in this object */
    @Override
    public int hashCode() {

        // Standard 17/31 scheme over the same fields equals uses. Overflow just wraps, which is
        // harmless for a hash.
        int hash = 17;

        // Byte fields are sign-extended when added, so a stored 0x80 adds -128 rather than 128.
        // With hopTable = 2 the hash after this step is 17 * 31 + 2 = 529.
        hash = hash * 31 + this.hopTable;
        hash = hash * 31 + this.powerMode;
        hash = hash * 31 + this.uartDataRate;
        hash = hash * 31 + this.networkMode;
        hash = hash * 31 + this.txTimeout;
        hash = hash * 31 + this.maxTXRetries;
        hash = hash * 31 + this.crcControl;
        hash = hash * 31 + this.uartMinTransUnit;
        hash = hash * 31 + this.showVersion;
        hash = hash * 31 + this.csmaEnable;
        hash = hash * 31 + this.operatingMode;
        hash = hash * 31 + this.ackOnWake;
        // The four address fields are ints and are added at full width.
        hash = hash * 31 + this.destinationAddress;
        hash = hash * 31 + this.sourceAddress;
        hash = hash * 31 + this.addressMask;
        hash = hash * 31 + this.destinationDSN;
        hash = hash * 31 + this.exceptionMask;
        hash = hash * 31 + this.cmdHaltsTraffic;
        hash = hash * 31 + this.receiverLNAMode;
        hash = hash * 31 + this.compatibilityMode;
        hash = hash * 31 + this.autoAddressing;

        return hash;
    }
}

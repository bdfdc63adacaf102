package com.evvatro.mdk.module;

import com.evvatro.mdk.module.param.AddressMode;
import com.evvatro.mdk.module.param.SecurityOptions;
import com.evvatro.mdk.module.param.SecurityStatus;
import com.evvatro.mdk.module.param.UserMask;

/**
 * This helper class should be used to determine the compatibility of two modules. It will check all differences between two
 * configurations as well as encryption settings and determine if a transmitter configuration will allow be received by a receiver
 * configuration. <br>
 * (This class is meant to be used with R2Pro RF Modules)
 */
public class ProReceiveCompatibility {

	private boolean freqBandsMismatch = false;
	private boolean rfDataRateMismatch = false;
	private boolean hoptableMismatch = false;
	private boolean customerIDsMismatch = false;
	private boolean addressingMismatch = false;
	private boolean compatModesMismatch = false;
	private boolean encryptionMismatch = false;
	private String explanationMessage;
	private boolean willReceiveTransmissions, rfAcksWillWork, rfAcksRequested;

	private PRModule receiver, transmitter;

	private SecurityOptions receiverSECOPT;
	private SecurityStatus receiverSECSTAT, transmitterSECSTAT;
	private AddressMode transmitterAddressMode;
	private byte receiverCompatMode, transmitterCompatMode, receiverHopTable, transmitterHopTable, receiverReleaseNumber,
			transmitterReleaseNumber;
	private UserMask receiverUserMask;
	private int transmitterDestinationDSN, transmitterUserDestinationAddress, receiverDSN, receiverUserSourceAddress;
	private short receiverCustomerID, transmitterCustomerID;
	private R2Module.RF_RATE transmitterRFRate, receiverRFRate;

	/**
	 * Constructor that calculates the compatibility of two configurations. An explanation for the result is given when calling the
	 * getExplanationMessage() method.
	 *
	 * @param receiver
	 *            The receiver module
	 * @param transmitter
	 *            the transmitter module
	 */
	public ProReceiveCompatibility(PRModule receiver, PRModule transmitter) {
		this.receiver = receiver;
		this.transmitter = transmitter;

		collectRelevantModuleSettings(this.receiver, this.transmitter);

		// rfAcksRequested has to be set before checkReceiveCompatibility runs, because that method
		// reads it when it sets rfAcksWillWork. With the order swapped, rfAcksWillWork would
		// always be false.
		rfAcksRequested = checkRFAcksRequested();
		willReceiveTransmissions = checkReceiveCompatibility();
		buildExplanationMessage();
	}

	/**
	 * Constructor that calculates the compatibility of two configurations. An explanation for the result is given when calling the
	 * getExplanationMessage() method.
	 *
	 * @param receiverSECOPT
	 *            The receiver SECOPT register value
	 * @param receiverSECSTAT
	 *            The receiver SECSTAT register value
	 * @param receiverUserMask
	 *            The receiver User mask register value
	 * @param receiverReleaseNumber
	 *            The receiver Release number register value
	 * @param receiverCompatMode
	 *            The receiver COMPAT register value
	 * @param receiverUserSourceAddress
	 *            the receiver's User source address
	 * @param receiverDSN
	 *            the receiver's unit DSN
	 * @param receiverCustomerID
	 *            the receiver's Customer ID
	 * @param receiverHopTable
	 *            the receiver's HOPTABLE register value
	 * @param receiverRFRate
	 *            the receiver's configured RF rate
	 * @param transmitterAddressMode
	 *            the transmitter's address mode
	 * @param transmitterSECSTAT
	 *            the transmitter's SECSTAT register value
	 * @param transmitterUserMask
	 *            the transmitter's User mask register value
	 * @param transmitterReleaseNumber
	 *            the transmitter's Release number register value
	 * @param transmitterCompatMode
	 *            the transmitter's COMPAT register value
	 * @param transmitterDestinationUserAddress
	 *            the transmitter's destination User address
	 * @param transmitterDestinationDSN
	 *            the transmitter's destination DSN
	 * @param transmitterCustomerID
	 *            the transmitter's Customer ID
	 * @param transmitterHopTable
	 *            the transmitter's HOPTABLE value
	 * @param transmitterRFRate
	 *            the transmitter's configured RF rate
	 */
	public ProReceiveCompatibility(SecurityOptions receiverSECOPT, SecurityStatus receiverSECSTAT, UserMask receiverUserMask,
			byte receiverReleaseNumber, byte receiverCompatMode, int receiverUserSourceAddress, int receiverDSN,
			short receiverCustomerID, byte receiverHopTable, R2Module.RF_RATE receiverRFRate, AddressMode transmitterAddressMode,
			SecurityStatus transmitterSECSTAT, UserMask transmitterUserMask, byte transmitterReleaseNumber,
			byte transmitterCompatMode, int transmitterDestinationUserAddress, int transmitterDestinationDSN,
			short transmitterCustomerID, byte transmitterHopTable, R2Module.RF_RATE transmitterRFRate) {
		collectRelevantModuleSettings(receiverSECOPT, receiverSECSTAT, receiverUserMask, receiverReleaseNumber,
				receiverCompatMode, receiverUserSourceAddress, receiverDSN, receiverCustomerID, receiverHopTable, receiverRFRate,
				transmitterAddressMode, transmitterSECSTAT, transmitterUserMask, transmitterReleaseNumber, transmitterCompatMode,
				transmitterDestinationUserAddress, transmitterDestinationDSN, transmitterCustomerID, transmitterHopTable,
				transmitterRFRate);

		// Same order as the other constructor. Settings come first, then rfAcksRequested, then the
		// checks, and the message last, since the message only reads flags the checks have already
		// set.
		rfAcksRequested = checkRFAcksRequested();
		willReceiveTransmissions = checkReceiveCompatibility();
		buildExplanationMessage();

	}

	/**
	 * Parse arguments that determine if two configurations are compatible
	 *
	 * @param receiverSECOPT
	 *            The receiver SECOPT register value
	 * @param receiverSECSTAT
	 *            The receiver SECSTAT register value
	 * @param receiverUserMask
	 *            The receiver User mask register value
	 * @param receiverReleaseNumber
	 *            The receiver Release number register value
	 * @param receiverCompatMode
	 *            The receiver COMPAT register value
	 * @param receiverUserSourceAddress
	 *            the receiver's User source address
	 * @param receiverDSN
	 *            the receiver's unit DSN
	 * @param receiverCustomerID
	 *            the receiver's Customer ID
	 * @param receiverHopTable
	 *            the receiver's HOPTABLE register value
	 * @param receiverRFRate
	 *            the receiver's configured RF rate
	 * @param transmitterAddressMode
	 *            the transmitter's address mode
	 * @param transmitterSECSTAT
	 *            the transmitter's SECSTAT register value
	 * @param transmitterUserMask
	 *            the transmitter's User mask register value
	 * @param transmitterReleaseNumber
	 *            the transmitter's Release number register value
	 * @param transmitterCompatMode
	 *            the transmitter's COMPAT register value
	 * @param transmitterDestinationUserAddress
	 *            the transmitter's destination User address
	 * @param transmitterDestinationDSN
	 *            the transmitter's destination DSN
	 * @param transmitterCustomerID
	 *            the transmitter's Customer ID
	 * @param transmitterHopTable
	 *            the transmitter's HOPTABLE value
	 * @param transmitterRFRate
	 *            the transmitter's configured RF rate
	 */
	public void collectRelevantModuleSettings(SecurityOptions receiverSECOPT, SecurityStatus receiverSECSTAT,
			UserMask receiverUserMask, byte receiverReleaseNumber, byte receiverCompatMode, int receiverUserSourceAddress,
			int receiverDSN, short receiverCustomerID, byte receiverHopTable, R2Module.RF_RATE receiverRFRate,
			AddressMode transmitterAddressMode, SecurityStatus transmitterSECSTAT, UserMask transmitterUserMask,
			byte transmitterReleaseNumber, byte transmitterCompatMode, int transmitterDestinationUserAddress,
			int transmitterDestinationDSN, short transmitterCustomerID, byte transmitterHopTable,
			R2Module.RF_RATE transmitterRFRate) {
		// Calling this after construction only replaces the stored settings. The results and the
		// explanation message are not computed again, and the mismatch flags keep their earlier
		// values.
		this.receiverSECOPT = receiverSECOPT;
		this.receiverSECSTAT = receiverSECSTAT;
		this.receiverUserMask = receiverUserMask;
		this.receiverReleaseNumber = receiverReleaseNumber;
		this.receiverCompatMode = receiverCompatMode;
		this.receiverUserSourceAddress = receiverUserSourceAddress;
		this.receiverDSN = receiverDSN;
		this.receiverCustomerID = receiverCustomerID;
		this.receiverHopTable = receiverHopTable;
		this.receiverRFRate = receiverRFRate;

		this.transmitterSECSTAT = transmitterSECSTAT;
		this.transmitterAddressMode = transmitterAddressMode;
		this.transmitterReleaseNumber = transmitterReleaseNumber;
		this.transmitterCompatMode = transmitterCompatMode;
		this.transmitterUserDestinationAddress = transmitterDestinationUserAddress;
		this.transmitterDestinationDSN = transmitterDestinationDSN;
		this.transmitterCustomerID = transmitterCustomerID;
		this.transmitterHopTable = transmitterHopTable;
		this.transmitterRFRate = transmitterRFRate;
	}

	private void collectRelevantModuleSettings(PRModule receiver, PRModule transmitter) {

		// On the receiver side, the source address and factory DSN are read. On the transmitter
		// side, the destination address and destination DSN are read instead.
		collectRelevantModuleSettings(receiver.getSecurityOptions(), receiver.getSecurityStatus(), receiver.getAddressMask(),
				receiver.readnvReleaseNumber(), receiver.getCompatibilityMode(), receiver.getSourceAddress(),
				receiver.readnvFactoryDSN(), receiver.readnvCustomerID(), receiver.getHopTable(), receiver.getRFRate(),

				transmitter.getAddressMode(), transmitter.getSecurityStatus(), transmitter.getAddressMask(),
				transmitter.readnvReleaseNumber(), transmitter.getCompatibilityMode(), transmitter.getDestinationAddress(),
				transmitter.getDestinationDSN(), transmitter.readnvCustomerID(), transmitter.getHopTable(),
				transmitter.getRFRate());

	}

	private boolean destinationExactlyMatchesSource() {

		// Network types 6 and 7 use user addresses, all others use DSNs
		switch (transmitterAddressMode.getNetworkType()) {
		// Network types 6 and 7 compare the transmitter's destination user address with the
		// receiver's user source address.
		case AddressMode.NETWORK_USER:
		case AddressMode.NETWORK_EXTU:
			return transmitterUserDestinationAddress == receiverUserSourceAddress;
		default:
			// Every other network type compares the destination DSN with the receiver's factory
			// DSN.
			return transmitterDestinationDSN == receiverDSN;
		}

	}

	private boolean releasesAreCompatible() {
		boolean compatible;

		// Release 22 receiver can only ever receive from another release 22
		if (receiverReleaseNumber == 34)
			compatible = (transmitterReleaseNumber == 34);
		// Other receivers can only receive from all other releases besides a release 22 (one way compatibility)
		else
			compatible = (transmitterReleaseNumber == 33 || transmitterReleaseNumber == 32 || transmitterReleaseNumber == 38);

		// A release mismatch is reported under the frequency band message.
		freqBandsMismatch |= !compatible;
		return compatible;
	}

	// If the receiver and transmitter are not using the same RF rate, they will not receive each others transmissions
	private boolean rfRatesMatch() {
		boolean ratesMatch = receiverRFRate == transmitterRFRate;
		rfDataRateMismatch |= !ratesMatch;
		return ratesMatch;
	}

	// If the receiver and transmitter are not on the same hop pattern, they will not receive each others transmissions
	private boolean hopTablesMatch() {
		boolean patternsMatch = receiverHopTable == transmitterHopTable;
		hoptableMismatch |= !patternsMatch;
		return patternsMatch;
	}

	private boolean customerIDsMatch() {
		boolean customerIDsMatch = receiverCustomerID == transmitterCustomerID;

		// A customer ID mismatch is only flagged outside network type 4 and when encryption is disabled
		if (transmitterAddressMode.getNetworkType() != AddressMode.NETWORK_DSN
				&& !transmitterAddressMode.hasEncryption()) {
			customerIDsMismatch |= !customerIDsMatch;
		}

		return customerIDsMatch;
	}

	private boolean checkReceiveCompatibility() {
		// Every check runs even after one fails, because &= does not short-circuit. Each check
		// also sets its own mismatch flag, so the message can list every reason.
		boolean willReceive = true;

		willReceive &= releasesAreCompatible();
		willReceive &= rfRatesMatch();
		willReceive &= hopTablesMatch();
		willReceive &= addressConfigurationCompatible();
		willReceive &= compatModesUserModesCompatible();
		willReceive &= customerIDsMatch();
		willReceive &= encryptionCompatible();

		// Acknowledgments need the transmission received and an exact address match, not just a
		// masked or broadcast one. A transmission can therefore be received while its acks fail.
		rfAcksWillWork = (rfAcksRequested && willReceive && destinationExactlyMatchesSource());

		return willReceive;
	}

	private boolean compatModesUserModesCompatible() {
		boolean compatible = true;

		// If the receiver is in COMPAT mode 0, the transmitter must be in COMPAT mode 0 as well
		if (receiverCompatMode == PRModule.COMPAT_RELAXED_ADDRESS) {
			compatible &= (transmitterCompatMode == PRModule.COMPAT_RELAXED_ADDRESS);
		}

		// If the transmitter is in COMPAT mode 0, the receiver must be in COMPAT mode 0 as well
		else // (receiverCompatMode != 0)
		{
			if (transmitterCompatMode == PRModule.COMPAT_RELAXED_ADDRESS) {
				compatible &= (receiverCompatMode == PRModule.COMPAT_RELAXED_ADDRESS);
			}

			// If neither the receiver nor the transmitter is in COMPAT mode 0, anything goes
		}

		// A COMPAT mismatch is not flagged for network type 4
		compatModesMismatch |= !compatible && (transmitterAddressMode.getNetworkType() != AddressMode.NETWORK_DSN);

		return compatible;
	}

	private boolean maskingCompatible() {
		boolean compatible = true;

		// For network type 4, masking compatibility does not matter

		if (transmitterAddressMode.getNetworkType() != AddressMode.NETWORK_DSN) {

			// Helper variables that store values after bit-wise AND operations
			int maskGroup1 = receiverUserMask.getGroup1().getGroupBitsValue();
			int maskGroup2 = receiverUserMask.getGroup2().getGroupBitsValue();
			int maskGroup3 = receiverUserMask.getGroup3().getGroupBitsValue();

			// Each group mask keeps only that group's bits of an address. A group counts as a
			// broadcast when the masked destination equals the group mask itself.
			int sourceGroup1 = receiverUserSourceAddress & maskGroup1;
			int destGroup1 = transmitterUserDestinationAddress & maskGroup1;

			int sourceGroup2 = receiverUserSourceAddress & maskGroup2;
			int destGroup2 = transmitterUserDestinationAddress & maskGroup2;

			int sourceGroup3 = receiverUserSourceAddress & maskGroup3;
			int destGroup3 = transmitterUserDestinationAddress & maskGroup3;

			int fullMaskedDest = receiverUserMask.getMaskValue() & transmitterUserDestinationAddress;
			int fullMaskedSource = receiverUserMask.getMaskValue() & receiverUserSourceAddress;

			/********************************** Receiver is in COMPAT mode 0 ***********************************/

			if (receiverCompatMode == PRModule.COMPAT_RELAXED_ADDRESS) {

				// The masked addresses must match or the destination must be a broadcast
				compatible &= (fullMaskedDest == fullMaskedSource) || (fullMaskedDest == receiverUserMask.getMaskValue());

			}

			/********************************* Receiver is in COMPAT mode 2 **********************************/

			else if (receiverCompatMode == PRModule.COMPAT_NORMAL_ADDRESS) {

				// Both the source and destination must match exactly
				// OR
				// The destination contains a broadcast
				compatible &= (sourceGroup1 == destGroup1);
				compatible &= (sourceGroup2 == destGroup2) || (destGroup2 == maskGroup2);
				compatible &= (sourceGroup3 == destGroup3) || (destGroup3 == maskGroup3);

			}

			/********************************* Receiver is in COMPAT mode 3 **********************************/

			else if (receiverCompatMode == PRModule.COMPAT_NETWORK_ADDRESS) {
				// Mode 3 checks only group 1, so groups 2 and 3 are ignored. Receiver COMPAT modes
				// other than 0, 2 and 3 put no masking condition on the address.
				compatible &= (destGroup1 == sourceGroup1);
			}
		}

		return compatible;
	}

	private boolean addressConfigurationCompatible() {

		boolean compatible = true;

		// For network type 4 the destination DSN must match the receiver DSN, unless the receiver is in COMPAT mode 0 and the
		// destination DSN is -1
		if (transmitterAddressMode.getNetworkType() == AddressMode.NETWORK_DSN) {
			// In network type 4, && binds tighter than ||. A DSN of -1 is therefore accepted only
			// with receiver COMPAT 0, while an exact DSN match is accepted in any mode.
			compatible &= destinationExactlyMatchesSource()
					|| receiverCompatMode == PRModule.COMPAT_RELAXED_ADDRESS && transmitterDestinationDSN == -1;
		}

		compatible &= maskingCompatible();
		addressingMismatch = !compatible;

		return compatible;
	}

	private boolean encryptionCompatible() {

		boolean compatible = true;

		if (transmitterAddressMode.hasEncryption()) {
			// If the volatile key register contains a key [and the transmitter has its key properly set at this time]
			if (transmitterSECSTAT != null && transmitterSECSTAT.hasVolatileKey()) {
				// The receiver must also have a valid key to receive this
				compatible &= (receiverSECSTAT != null && receiverSECSTAT.hasVolatileKey());
			}
			// If the volatile key register does not contain a key
			else {
				// The receiver also must not have a valid key to receive this
				compatible &= (receiverSECSTAT == null || !receiverSECSTAT.hasVolatileKey());
			}
		} else {
			// If the transmitter has encryption disabled (be it key is set or not), the SECOPT register of the receiver will always
			// matter
			// If the SECOPT register is null then we assume that the SECOPT register was not set up since the SECOPT register is
			// supposed to be
			// set by default to accept encrypted transmissions
			// If the SECOPT register is valid, it must also be set to receive unencrypted transmissions
			compatible &= (receiverSECOPT == null || receiverSECOPT.hasReceiveUnencryptEnabled());
		}

		encryptionMismatch |= !compatible;

		return compatible;

	}

	/**
	 * Taken from the transmitter's address mode only. The receiver has no part in whether acks are
	 * requested.
	 */
	private boolean checkRFAcksRequested() {
		return transmitterAddressMode.hasAcks();
	}

	/**
	 * The flags are appended in a fixed order with no separator between them.
	 */
	private void buildExplanationMessage() {
		StringBuilder messageBuilder = new StringBuilder();

		if (freqBandsMismatch) {
			messageBuilder.append("Frequency bands do not match.");
		}
		if (rfDataRateMismatch) {
			messageBuilder.append("RF rates do not match.");
		}
		if (hoptableMismatch) {
			messageBuilder.append("HOPTABLE register values do not match.");
		}
		if (addressingMismatch) {
			messageBuilder
					.append("The destination and address values do not match up according to the current receiver masking scheme.");
		}
		if (compatModesMismatch) {
			messageBuilder
					.append("The COMPAT register values do not match up according to the current addressing mode.");
		}
		if (customerIDsMismatch) {
			messageBuilder.append("Customer IDs do not match.");
		}
		if (encryptionMismatch) {
			messageBuilder.append("The encryption settings are not compatible.");
		}

		explanationMessage = messageBuilder.toString();

		// An empty builder means no reported mismatch.
		if (messageBuilder.length() > 0) {
			explanationMessage = "Transmissions cannot be received for the following reason(s):\n" + explanationMessage;
		} else {
			explanationMessage = "Transmissions can be received under current module configurations.";
		}

		// The ack sentence is added only when the transmitter's address mode requests acks.
		if (rfAcksRequested)
			explanationMessage += "\nRequested RF acknowledgments will " + (rfAcksWillWork ? "" : "not ")
					+ "be received under current module configurations.";
	}

	class EncryptionMismatch {

		public boolean receiverMissingKey = false;
		public boolean receiverOnlyReceivesEncrypted = false;

		public EncryptionMismatch() {

		}
	};

	class AddressMismatch {

		public boolean destinationSourceNotIdentical, maskingDoesNotMatch, compatModesUserModesMismatch;

	};

	/**
	 * Returns a boolean that describes whether or not the transmitter's configuration will allow it to transmit data to the
	 * receiver's configuration
	 *
	 * @return true if the transmitter will be received by the receiver
	 */
	public boolean willReceive() {
		// Fixed at construction time.
		return willReceiveTransmissions;
	}

	/**
	 * If RF Acks were requested by the transmitter, returns a boolean that describes whether or not the receiver will be able to
	 * send RF acknowledgment packets back to the transmitter based on the addressing configurations of each.
	 *
	 * @return true if RF Acks are requested and will be received
	 */
	public boolean rfAcksWillWork() {
		return rfAcksWillWork;
	}

	/**
	 * Returns a message that describes if transmissions will NOT be received based on current configurations or if transmissions
	 * will be received.
	 *
	 * @return The explanation message from the willReceive() method
	 */
	public String getExplanationMessage() {
		// Always set, because both constructors call buildExplanationMessage.
		return explanationMessage;
	}

	/**
	 * Returns a String that lists the connection settings
	 *
	 * @return a String containing the connection settings
	 */
	@Override
	public String toString() {
		return "receiver SECOPT: " + (receiverSECOPT == null ? null : ByteUtilities.toPrefixedSingleByteHexString(receiverSECOPT.toByte())) + " receiver SECSTAT: "
				+ (receiverSECSTAT == null ? null : ByteUtilities.toPrefixedSingleByteHexString(receiverSECSTAT.toByte())) + " receiver UMASK: "
				+ receiverUserMask.getMaskValue() + " receiver RELEASE: "
				+ ByteUtilities.toPrefixedSingleByteHexString(receiverReleaseNumber) + " receiver COMPAT: "
				+ ByteUtilities.toPrefixedSingleByteHexString(receiverCompatMode) + " receiver USRCID: "
				+ ByteUtilities.toHexString(receiverUserSourceAddress) + " receiver DSN: "
				+ ByteUtilities.toHexString(receiverDSN) + " receiver CUSTID: "
				+ ByteUtilities.toHexString(receiverCustomerID) + " receiver HOPTABLE: "
				+ ByteUtilities.toPrefixedSingleByteHexString(receiverHopTable) + " receiver RF RATE: " + receiverRFRate
				+ " transmitter ADDMODE: " + ByteUtilities.toPrefixedSingleByteHexString(transmitterAddressMode.toByte())
				+ " transmitter SECSTAT: " + (transmitterSECSTAT == null ? null : ByteUtilities.toPrefixedSingleByteHexString(transmitterSECSTAT.toByte()))
				+ " transmitter RELEASE: " + ByteUtilities.toPrefixedSingleByteHexString(transmitterReleaseNumber)
				+ " transmitter COMPAT: " + ByteUtilities.toPrefixedSingleByteHexString(transmitterCompatMode)
				+ " transmitter DESTID: " + ByteUtilities.toHexString(transmitterUserDestinationAddress)
				+ " transmitter CUSTID: " + ByteUtilities.toHexString(transmitterCustomerID) + " transmitter HOPTABLE: "
				+ ByteUtilities.toPrefixedSingleByteHexString(transmitterHopTable) + " transmitter RF RATE: "
				+ transmitterRFRate;
	}

}

package com.evvatro.mdk.module.param;

/**
 * Encapsulates the packet options parameters of a Wireless Module.
 */
public class PacketOptions {

	/**
	 * Single-bit flags combined with OR. The byte constructor keeps bits 4 to 7 as given, toByte
	 * returns them, and equals compares them.
	 */
	public static final byte TXPKT = 0x01;
	public static final byte TXnCMD = 0x02;
	public static final byte RXPKT = 0x04;
	public static final byte RXP_CTS = 0x08;

	private byte packetOptions;

	/**
	 * Constructor.
	 * 
	 * @param packetOptions
	 *            The packet options.
	 */
	public PacketOptions(final byte packetOptions) {
		this.packetOptions = packetOptions;
	}

	/**
	 * Constructor.
	 * 
	 * @param bTransmitPacket
	 *            Should the Wireless Module blink the PKT line when an RF
	 *            frame is transmitted?
	 * @param bTransmitnCMD
	 *            Should the Wireless Module blink the nCMD/CTS line when an
	 *            RF frame is transmitted?
	 * @param bReceivePacket
	 *            Should the Wireless Module blink the PKT line when an RF
	 *            frame is received?
	 * @param bRXPnCTS
	 *            Should the receive packet drive the PKT line and the CLEAR to
	 *            SEND line high?
	 */
	public PacketOptions(final boolean bTransmitPacket, final boolean bTransmitnCMD, final boolean bReceivePacket,
			final boolean bRXPnCTS) {
		// Each flag contributes its bit or zero. For example, all true gives 0x0F and only
		// bReceivePacket gives 0x04.
		final byte txPktByte = (bTransmitPacket == true) ? TXPKT : 0;
		final byte txnCMDByte = (bTransmitnCMD == true) ? TXnCMD : 0;
		final byte rxPktByte = (bReceivePacket == true) ? RXPKT : 0;
		final byte rxpCTSByte = (bRXPnCTS == true) ? RXP_CTS : 0;

		this.packetOptions = (byte) (txPktByte | txnCMDByte | rxPktByte | rxpCTSByte);
	}

	/**
	 * @return Should the Wireless Module blink the PKT line when an RF frame
	 *         is transmitted?
	 */
	public boolean hasTransmitPacket() {
		return (this.packetOptions & TXPKT) != 0;
	}

	/**
	 * @return Should the Wireless Module blink the nCMD/CTS line when an RF
	 *         frame is transmitted?
	 */
	public boolean hasTXnCMD() {
		return (this.packetOptions & TXnCMD) != 0;
	}

	/**
	 * @return Should the Wireless Module blink the PKT line when an RF frame
	 *         is received?
	 */
	public boolean hasReceivePacket() {
		return (this.packetOptions & RXPKT) != 0;
	}

	/**
	 * @return Should the receive packet drive the PKT line and the CLEAR
	 *         to SEND line high?
	 */
	public boolean hasRXPnCTS() {
		return (this.packetOptions & RXP_CTS) != 0;
	}

	/**
	 * @return Packet Options as a byte.
	 */
	public byte toByte() {
		return this.packetOptions;
	}

	/**
	 * @return Displays contents of packet options as Yes/No.
	 */
	@Override
	public String toString() {
		String returnString = "";

		returnString += "Transmit Packet: " + (this.hasTransmitPacket() ? "Yes" : "No");
		returnString += "\nTXnCMD: " + (this.hasTXnCMD() ? "Yes" : "No");
		returnString += "\nReceive Packet: " + (this.hasReceivePacket() ? "Yes" : "No");
		returnString += "\nRXP_CTS: " + (this.hasRXPnCTS() ? "Yes" : "No");

		return returnString;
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
		if (!(object instanceof PacketOptions)) {
			return false;
		}
		final PacketOptions other = (PacketOptions) object;
		// The whole byte is compared, so values that differ only in bits 4 to 7 are not equal even
		// though every has* accessor agrees.
		return this.packetOptions == other.toByte();
	}

	/**
	 * Hashes the byte that equals compares, so equal options hash alike.
	 */
	@Override
	public int hashCode() {
		return this.packetOptions;
	}
}

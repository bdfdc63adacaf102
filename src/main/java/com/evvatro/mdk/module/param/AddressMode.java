/*
 * Wraps the one-byte address mode, whose low three bits hold the network type and whose higher
 * bits flag acknowledgements, preamble and encryption. The flag constructor ORs the type with each
 * enabled flag, and the getters mask those bits back out. equals and hashCode compare only the raw
 * byte.
 */
package com.evvatro.mdk.module.param;

public class AddressMode {
  public static final byte NETWORK_DSN = (byte) 0x4;
  public static final byte NETWORK_USER = (byte) 0x6;
  public static final byte NETWORK_EXTU = (byte) 0x7;
  public static final byte NETWORK_PRE = (byte) 0x8;

  public static final byte NETWORK_ACK = (byte) 0x10;
  public static final byte NETWORK_ENC = (byte) 0x20;
  /**
   * A DSN type with every flag clear.
   */
  public static final AddressMode DEFAULT = new AddressMode(NETWORK_DSN);
  private byte addressMode;

  public AddressMode(byte addressMode) {
    this.addressMode = addressMode;
  }

  public AddressMode(byte typeByte, boolean acks, boolean encrypt, boolean preamble) {
    byte acksByte = 0;
    if (acks) {
      acksByte = NETWORK_ACK;
    }
    byte encryptByte = 0;
    if (encrypt) {
      encryptByte = NETWORK_ENC;
    }
    byte premByte = 0;
    if (preamble) {
      premByte = NETWORK_PRE;
    }

    // Example: NETWORK_USER with acks and encryption gives 0x06 | 0x10 | 0x20 = 0x36. The type
    // byte is not masked, so any bits it has above 0x07 are kept and can read back as flags.
    this.addressMode = (byte) (typeByte | acksByte | encryptByte | premByte);
  }

  public AddressMode(byte typeByte, boolean acks, boolean encrypt) {
    this(typeByte, acks, encrypt, false);
  }

  public byte getNetworkType() {
    // Mask 0x07 keeps only the type bits, so NETWORK_PRE (0x8), the bit just above them, never
    // changes the type.
    return (byte) (this.addressMode & 0x07);
  }

  // Get acknowledgement
  public boolean hasAcks() {
    return (this.addressMode & NETWORK_ACK) != 0;
  }

  // Return whether there is a preamble byte for the network
  public boolean hasPreamble() {
    return (this.addressMode & NETWORK_PRE) != 0;
  }

  // Get encryption
  public boolean hasEncryption() {
    return (this.addressMode & NETWORK_ENC) != 0;
  }

  public byte toByte() {
    return this.addressMode;
  }

  @Override
  public String toString() {
    String acks = hasAcks() ? "RFAck" : "NoRFAck";
    String prem = hasPreamble() ? "Preamble" : "NoPreamb";

    // Only types 0x4, 0x6 and 0x7 are named. Any other masked type gives Unknown, and the
    // encryption flag is never shown.
    switch (getNetworkType()) {
      case NETWORK_DSN:
        return "DSN:" + acks + ":" + prem;
      case NETWORK_USER:
        return "User:" + acks + ":" + prem;
      case NETWORK_EXTU:
        return "ExtUser:" + acks + ":" + prem;
    }

    return "Unknown";
  }

  @Override
  public boolean equals(final Object object) {
    if (object == this) {
      return true;
    } else if (!(object instanceof AddressMode)) {
      return false;
    }

    final AddressMode other = (AddressMode) object;
    return this.addressMode == other.toByte();
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + this.addressMode;
    return hash;
  }
}

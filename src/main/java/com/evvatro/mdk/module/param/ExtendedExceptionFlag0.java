/*
 * Holds the EEXFLAG0 status byte, either given directly or read from a PRModule, and answers one
 * question per error bit. Each BIT constant is a bit position paired with a DESC text. Each has
 * method tests the mask 1 shifted left by that position.
 */
package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.serial.CommandException;

public class ExtendedExceptionFlag0 {
  byte byteValue;

  public static final int BUFOVFL_BIT = 0;
  public static final int RFOVFL_BIT = 1;
  public static final int WRITEREGFAILED_BIT = 2;
  public static final int NORFACK_BIT = 3;
  public static final int BADCRC_BIT = 4;
  public static final int BADHEADER_BIT = 5;
  public static final int BADSEQID_BIT = 6;
  public static final int BADFRAMETYPE_BIT = 7;

  public static final String BUFOVFL_DESC = "Internal RXD UART buffer overflowed";
  public static final String RFOVFL_DESC = "Internal TXD UART packet buffer overflowed";
  public static final String WRITEREGFAILED_DESC = "Attempted write to register failed";
  public static final String NORFACK_DESC =
      "Acknowledgment not received after maximum number of retries";
  public static final String BADCRC_DESC = "Bad CRC detected on incoming packet";
  public static final String BADHEADER_DESC = "Bad CRC detected in packet header";
  public static final String BADSEQID_DESC = "Sequence ID was incorrect in ACK packet";
  public static final String BADFRAMETYPE_DESC =
      "Attempted transmit with Invalid setting in reg:ADDMODE or invalid packet type in received packet header";

  public ExtendedExceptionFlag0(byte byteValue) {
    this.byteValue = byteValue;
  }

  /**
   * Reads the register through the module, so a failed command propagates as CommandException and
   * no object is built.
   */
  public ExtendedExceptionFlag0(PRModule module) throws CommandException {
    this.byteValue = module.getEEXFLAG0();
  }

  public boolean hasBufferOverflow() {
    return (this.byteValue & (byte) (1 << BUFOVFL_BIT)) != 0;
  }

  public boolean hasRFOverflow() {
    return (this.byteValue & (byte) (1 << RFOVFL_BIT)) != 0;
  }

  public boolean hasWriteRegisterFailed() {
    return (this.byteValue & (byte) (1 << WRITEREGFAILED_BIT)) != 0;
  }

  public boolean hasNoRFAck() {
    return (this.byteValue & (byte) (1 << NORFACK_BIT)) != 0;
  }

  public boolean hasBadCRC() {
    return (this.byteValue & (byte) (1 << BADCRC_BIT)) != 0;
  }

  public boolean hasBadHeader() {
    return (this.byteValue & (byte) (1 << BADHEADER_BIT)) != 0;
  }

  public boolean hasBadSequenceId() {
    return (this.byteValue & (byte) (1 << BADSEQID_BIT)) != 0;
  }

  public boolean hasBadFrameType() {
    // For bit 7 the cast mask is -128. Both sides widen to int with sign extension, so the AND is
    // still non-zero exactly when the top bit is set.
    return (this.byteValue & (byte) (1 << BADFRAMETYPE_BIT)) != 0;
  }

  public boolean hasAnyExceptions() {
    // True when any of the eight bits is set, including bits that have no named constant; a zero
    // byte means no flags.
    return this.byteValue != 0;
  }

  public byte toByte() {
    return this.byteValue;
  }
}

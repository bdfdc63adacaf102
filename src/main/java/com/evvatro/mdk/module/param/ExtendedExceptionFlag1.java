/*
 * Holds the EEXFLAG1 status byte, either given directly or read from a PRModule. It exposes six
 * status bits (transmit done, receive waiting, unencrypted packet, sequence decrement or skip,
 * join started), each tested with 1 shifted by its BIT position.
 */
package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.serial.CommandException;

public class ExtendedExceptionFlag1 {
  byte byteValue;

  public static final int TXDONE_BIT = 0;
  public static final int RXWAIT_BIT = 1;
  public static final int UNENCRYPT_BIT = 2;
  public static final int SEQDEC_BIT = 3;
  public static final int SEQSKIP_BIT = 4;
  /**
   * Bits 6 and 7 have no constant or getter here, but they still count in hasAnyExceptions.
   */
  public static final int JOIN_BIT = 5;

  public static final String TXDONE_DESC = "A data packet has been transmitted.";
  public static final String RXWAIT_DESC =
      "Received data bytes are waiting to be read (cleared by reading or discarding all data, not by writing EEXFLAG1).";
  public static final String UNENCRYPT_DESC =
      "Received packet was not encrypted.  This can only occur when SECOPT:EN_UNENC=1.";
  public static final String SEQDEC_DESC =
      "Received encrypted packet sequence number is less than previous.";
  public static final String SEQSKIP_DESC =
      "Received encrypted sequence number is more than one higher the previous sequence number.";
  public static final String JOIN_DESC =
      "A JOIN operation has been started, which can result in register changes.";

  public ExtendedExceptionFlag1(byte byteValue) {
    this.byteValue = byteValue;
  }

  /**
   * Reading the register can fail with CommandException, which passes straight to the caller.
   */
  public ExtendedExceptionFlag1(PRModule module) throws CommandException {
    this.byteValue = module.getEEXFLAG1();
  }

  public boolean hasTxDone() {
    return (this.byteValue & (byte) (1 << TXDONE_BIT)) != 0;
  }

  public boolean hasRxWait() {
    return (this.byteValue & (byte) (1 << RXWAIT_BIT)) != 0;
  }

  public boolean hasUnencryptReceived() {
    return (this.byteValue & (byte) (1 << UNENCRYPT_BIT)) != 0;
  }

  public boolean hasSequenceNumberDecrement() {
    return (this.byteValue & (byte) (1 << SEQDEC_BIT)) != 0;
  }

  public boolean hasSequenceNumberSkip() {
    return (this.byteValue & (byte) (1 << SEQSKIP_BIT)) != 0;
  }

  public boolean hasJoinStarted() {
    return (this.byteValue & (byte) (1 << JOIN_BIT)) != 0;
  }

  public boolean hasAnyExceptions() {
    // Also true when only informational bits such as TXDONE or RXWAIT are set, so true here does
    // not by itself mean an error.
    return this.byteValue != 0;
  }

  public byte toByte() {
    return this.byteValue;
  }
}

/*
 * Describes one I/O pin: its port, its pin, whether it is analog or digital, and whether it is an
 * input or output. It is built from values or parsed from a reply, and getParams packs it into
 * four bytes with each flag as 0x01 or 0x00. equals and hashCode use all four fields.
 */
package com.evvatro.mdk.module.param;

public class IOConfiguration {
  private byte portNum;
  private byte pinNum;
  private boolean analog;
  private boolean output;

  public IOConfiguration(int portNum, int pinNum, boolean isAnalog, boolean isOutput) {
    // The casts narrow the ints, so values above 127 wrap to negative bytes.
    this.portNum = (byte) portNum;
    this.pinNum = (byte) pinNum;
    this.analog = isAnalog;
    this.output = isOutput;
  }

  // portNum,pinIndex,isAnalog,isOutput
  public IOConfiguration(byte[] dataIn) {
    // Bytes 0 and 1 are skipped and any non-zero flag byte means true, so the reply needs at least
    // six bytes.
    this.portNum = dataIn[2];
    this.pinNum = dataIn[3];
    this.analog = dataIn[4] != 0;
    this.output = dataIn[5] != 0;
  }

  // returns "portNum,pinNum,isAnalog,isOutput"
  public byte[] getParams() {
    byte[] params = new byte[4];
    params[0] = this.portNum;
    params[1] = this.pinNum;
    params[2] = this.getADConfig();
    params[3] = this.getIOConfig();
    return params;
  }

  public byte getPortNum() {
    return this.portNum;
  }

  public byte getPinNum() {
    return this.pinNum;
  }

  public byte getADConfig() {
    return this.analog ? (byte) 0x01 : (byte) 0x00;
  }

  public byte getIOConfig() {
    return this.output ? (byte) 0x01 : (byte) 0x00;
  }

  public boolean isAnalog() {
    return this.analog;
  }

  public boolean isOutput() {
    return this.output;
  }

  @Override
  public String toString() {
    // Example: a digital output on port 1, pin 3 prints as 1.3:DO.
    return this.portNum
        + "."
        + this.pinNum
        + ":"
        + (this.analog ? "A" : "D")
        + (this.output ? "O" : "I");
  }

  @Override
  public boolean equals(final Object object) {
    if (object == this) {
      return true;
    } else if (!(object instanceof IOConfiguration)) {
      return false;
    }

    final IOConfiguration other = (IOConfiguration) object;
    return this.portNum == other.getPortNum()
        && this.pinNum == other.getPinNum()
        && this.analog == other.isAnalog()
        && this.output == other.isOutput();
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + this.portNum;
    hash = 31 * hash + this.pinNum;
    hash = 31 * hash + this.getADConfig();
    hash = 31 * hash + this.getIOConfig();
    return hash;
  }
}

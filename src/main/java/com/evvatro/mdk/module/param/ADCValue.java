/*
 * Decodes an ADC reply into port, pin and a 12-bit sample, and turns the sample into volts,
 * reading values above 2047 as negative.
 */
package com.evvatro.mdk.module.param;

public class ADCValue {
  private byte portNum;
  private byte pinNum;
  private short analogValue;

  // portNum,pinNum,analogValue[1],analogValue[0]
  public ADCValue(byte[] returnedBytes) {
    // Bytes 0 and 1 are skipped, so the reply needs at least six bytes or indexing throws.
    this.portNum = returnedBytes[2];
    this.pinNum = returnedBytes[3];
    this.analogValue = ADCValue.to12BitADCValue(returnedBytes, 4);
  }

  public byte getPortNum() {
    return this.portNum;
  }

  public byte getPinNum() {
    return this.pinNum;
  }

  public short getAnalogValue() {
    return this.analogValue;
  }

  // TODO: calculated for 3.3v -- may vary with different power supply
  public double getVoltageValue() {
    // 1 sign bit with 11 least bits [0 to 2047]
    if (this.analogValue > 2047) {
      // Values above 2047 are shifted down by 4095, so 2048 gives -2047 and about -3.3 V, and 4095
      // gives 0 V.
      int subtractor = ((int) Math.pow(2, 12)) - 1;
      return ((this.analogValue - subtractor) / 2047.0) * 3.3;
    }
    return (this.analogValue / 2047.0) * 3.3;
  }

  public static short to12BitADCValue(byte[] bytes, int firstIndex) {
    return (short)
        ((((0xFF & bytes[firstIndex]) << 4) | (0xFF & bytes[firstIndex + 1])));
  }

  @Override
  public String toString() {
    return portNum + "." + pinNum + ":" + analogValue;
  }
}

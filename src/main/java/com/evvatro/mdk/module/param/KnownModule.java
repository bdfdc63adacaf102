/*
 * Records a module by address, optional nickname, type, frequency and major firmware version, plus
 * a live Module link. The link is transient, so after deserialization it is null until setModule
 * is called. setModule also copies type, frequency and the firmware major version from the live
 * module.
 */
package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.serial.CommandException;

import java.io.Serializable;

public class KnownModule implements Serializable {
  static final long serialVersionUID = 1739827054403264230L;
  private transient Module module = null;
  private int address;
  private String name = null;
  private Module.Type type;
  private Module.Freq freq;
  private int majorFirmwareVersion;
  public static final int NICKNAME_CHAR_LIMIT = 8;

  protected KnownModule() {}

  public KnownModule(int address, Module.Type type) {
    this(address, type, 0);
  }

  public KnownModule(int address, Module.Type type, int majorFirmwareVersion) {
    this.address = address;
    this.type = type;
    this.majorFirmwareVersion = majorFirmwareVersion;
  }

  public int getAddress() {
    return this.address;
  }

  public void setAddress(int address) {
    this.address = address;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Module.Type getType() {
    return this.type;
  }

  public void setType(Module.Type type) {
    this.type = type;
  }

  public Module.Freq getFreq() {
    return this.freq;
  }

  public void setFreq(Module.Freq freq) {
    this.freq = freq;
  }

  public Module getModule() {
    return this.module;
  }

  public String getPortName() {
    // Throws NullPointerException when no module is attached, unlike isConnected, which checks for
    // null.
    return this.module.getPortName();
  }

  public int getVersion() {
    return this.majorFirmwareVersion;
  }

  public void setModule(Module module) {
    this.module = module;

    if (module != null) {
      setFreq(module.getFreq());
      setType(module.getType());

      try {
        // Sends a command to the module. On CommandException the trace is printed and the major
        // version falls back to 1, which makes isProWithEncryption false.
        majorFirmwareVersion = module.readFirmwareVersion().getMajor();
      } catch (CommandException e) {
        e.printStackTrace();
        majorFirmwareVersion = 1;
      }
    }
  }

  public boolean isConnected() {
    return (this.module != null) && this.module.isConnected();
  }

  public String getMoniker() {
    // An empty nickname counts as none, and the address is shown in hex instead.
    return (this.name != null && !this.name.isEmpty())
        ? this.name
        : ByteUtilities.toHexString(this.address);
  }

  public boolean isProWithEncryption() {
    // Both PR and PR_A need a major version above 1, so the default 0 from the two-argument
    // constructor gives false.
    return (this.getType() == Module.Type.PR && this.getVersion() > 1)
        || (this.getType() == Module.Type.PR_A && this.getVersion() > 1);
  }

  public boolean isPro() {
    return this.getType() == Module.Type.PR;
  }

  public boolean isHPA() {
    return this.getType() == Module.Type.PR_A;
  }

  public boolean isDT() {
    return this.getType() == Module.Type.DT;
  }

  @Override
  public String toString() {
    return this.type
        + " "
        + ByteUtilities.toHexString(this.address)
        + " "
        + (this.name != null ? this.name : "");
  }
}

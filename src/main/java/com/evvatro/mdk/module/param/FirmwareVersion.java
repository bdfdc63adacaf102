/*
 * Builds a version of major, minor, increment and text suffix from three encodings: a command
 * reply, a packed int revision, or a single code looked up in a fixed table. toString prints
 * major.minor.incr and appends -suffix only when the suffix has visible text.
 */
package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.ByteUtilities;

public class FirmwareVersion {

  private int major; // 0 to 255
  private int minor;
  private int incr;
  private String suffix = "";

  public FirmwareVersion(byte[] bytesFromFirmwareCommandOutput) {
    this.major = ByteUtilities.unsignedInt(bytesFromFirmwareCommandOutput[2]);
    this.minor = ByteUtilities.unsignedInt(bytesFromFirmwareCommandOutput[3]);
    this.incr = ByteUtilities.unsignedInt(bytesFromFirmwareCommandOutput[4]);
    // The suffix is the byte at index 5, decoded with the platform default charset. Indices 0 and
    // 1 are skipped, so the reply needs six bytes.
    this.suffix = new String(new byte[] {bytesFromFirmwareCommandOutput[5]});
  }

  public FirmwareVersion(int revision) {
    this.major = ByteUtilities.byte1(revision);
    this.minor = ByteUtilities.byte2(revision);
    this.incr = ByteUtilities.byte3(revision);
    int suffixNum = ByteUtilities.byte4(revision);
    // The value from byte4 picks the suffix form: top bit set gives x plus the low seven bits,
    // else bit 6 gives v plus the low six bits, else rc plus the value. For example, 0x85 gives x5
    // and 0x42 gives v2.
    if ((suffixNum & 0x80) != 0) {
      this.suffix = "x" + (suffixNum & 0x7f);
    } else if ((suffixNum & 0x40) != 0) {
      this.suffix = "v" + (suffixNum & 0x3f);
    } else {
      this.suffix = "rc" + suffixNum;
    }
  }

  // Maps a single version code to its release number
  public FirmwareVersion(byte versionCode) {
    this.major = 1;
    // An unlisted code leaves minor and incr at 0 and the suffix empty, so it prints as 1.0.0.
    switch (versionCode) {
      case 0x08:
        this.minor = 0;
        this.incr = 0;
        break;
      case 0x0a:
        this.minor = 0;
        this.incr = 2;
        break;
      case 0x0c:
        this.minor = 0;
        this.incr = 4;
        break;
      case 0x0d:
        this.minor = 0;
        this.incr = 5;
        break;
      case 0x0e:
        this.minor = 0;
        this.incr = 4;
        this.suffix = "a";
        break;
      case 0x0f:
        this.minor = 0;
        this.incr = 5;
        break;
      case 0x10:
        this.minor = 0;
        this.incr = 5;
        this.suffix = "a";
        break;
      case 0x11:
        this.minor = 1;
        this.incr = 0;
        break;
      case 0x14:
        this.minor = 1;
        this.incr = 0;
        this.suffix = "(Brazil)";
        break;
    }
  }

  public int getMajor() {
    return this.major;
  }

  public int getMinor() {
    return this.minor;
  }

  public int getIncr() {
    return this.incr;
  }

  public String getSuffix() {
    return this.suffix;
  }

  @Override
  public String toString() {
    return this.major
        + "."
        + this.minor
        + "."
        + this.incr
        + (this.suffix.trim().isEmpty() ? "" : "-" + this.suffix);
  }
}

/*
 * Builds the channel bitmap byte. Bits 0 to 3 each enable one channel, and the upper nibble holds
 * how many of them are enabled. Each channel setter sets or clears its bit and then recounts, so
 * the two nibbles stay consistent. The byte constructor stores a bitmap as given without
 * recounting.
 */
package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.ByteUtilities;

public class FAConfiguration {

  /**
   * Reads as channel 1 enabled with a count of one.
   */
  public static final FAConfiguration DEFAULT = new FAConfiguration((byte) 0x12);

  /**
   * Starts at zero, so the four-boolean constructor builds from no channels and a count of zero.
   */
  private byte faConfig = 0;

  public FAConfiguration(boolean channel0, boolean channel1, boolean channel2, boolean channel3) {
    this.setChannel0(channel0);
    this.setChannel1(channel1);
    this.setChannel2(channel2);
    this.setChannel3(channel3);
  }

  public FAConfiguration(byte bitmap) {
    this.faConfig = bitmap;
  }

  public byte asByte() {
    return this.faConfig;
  }

  public boolean hasChannel0() {
    return (this.faConfig & 0x01) == 0x01;
  }

  public boolean hasChannel1() {
    return (this.faConfig & 0x02) == 0x02;
  }

  public boolean hasChannel2() {
    return (this.faConfig & 0x04) == 0x04;
  }

  public boolean hasChannel3() {
    return (this.faConfig & 0x08) == 0x08;
  }

  public void setChannel0(boolean enabled) {
    // Clearing ANDs with 0xFE (0xFF ^ 0x01). The int result is cast back to a byte before the
    // recount.
    this.faConfig =
        enabled ? (byte) (this.faConfig | 0x01) : (byte) ((0xFF ^ 0x01) & this.faConfig);
    this.setChannelCount();
  }

  public void setChannel1(boolean enabled) {
    this.faConfig =
        enabled ? (byte) (this.faConfig | 0x02) : (byte) ((0xFF ^ 0x02) & this.faConfig);
    this.setChannelCount();
  }

  public void setChannel2(boolean enabled) {
    this.faConfig =
        enabled ? (byte) (this.faConfig | 0x04) : (byte) ((0xFF ^ 0x04) & this.faConfig);
    this.setChannelCount();
  }

  public void setChannel3(boolean enabled) {
    this.faConfig =
        enabled ? (byte) (this.faConfig | 0x08) : (byte) ((0xFF ^ 0x08) & this.faConfig);
    this.setChannelCount();
  }

  // private methods

  // Upper nibble holds the number of enabled channels
  private void setChannelCount() {
    int channelCount = 0;
    channelCount += this.hasChannel0() ? 1 : 0;
    channelCount += this.hasChannel1() ? 1 : 0;
    channelCount += this.hasChannel2() ? 1 : 0;
    channelCount += this.hasChannel3() ? 1 : 0;
    // Example: with channels 0 and 2 enabled, the count is 2, shifted to 0x20, plus low nibble
    // 0x05, so the byte becomes 0x25.
    channelCount <<= 4;
    // The 0x0F mask drops the old count before the new one is added.
    this.faConfig = (byte) (channelCount + (this.faConfig & 0x0F));
  }

  // standard methods
  @Override
  public String toString() {
    return ByteUtilities.toBinString(this.faConfig);
  }

  @Override
  public boolean equals(final Object object) {
    if (object == this) {
      return true;
    } else if (!(object instanceof FAConfiguration)) {
      return false;
    }

    final FAConfiguration other = (FAConfiguration) object;
    return this.faConfig == other.asByte();
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + this.faConfig;
    return hash;
  }
}

/*
 * Holds one group's bit mask from a split user mask, together with its group number and its
 * length, which is the count of set bits in the mask.
 */
package com.evvatro.mdk.module.param;

public class UserMaskGroup {

    public enum GroupNumber {
        GROUP1, GROUP2, GROUP3
    }

    private GroupNumber groupNumber;
    private int bits;
    private int bitLength;

    public UserMaskGroup(GroupNumber groupNumber, int bits) {
        this.groupNumber = groupNumber;
        this.bits = bits;
        // The length is computed once, when the group is created. For the contiguous masks built
        // by UserMask, the bit count equals the run length; for example, 0x0000FF00 has length 8.
        this.bitLength = calculateLength();
    }

    public int getGroupBitsValue() {
        return bits;
    }

    private int calculateLength() {
        return Integer.bitCount(bits);
    }

    public int getLength() {
        return bitLength;
    }

    public GroupNumber getGroupNumber() {
        return groupNumber;
    }
}

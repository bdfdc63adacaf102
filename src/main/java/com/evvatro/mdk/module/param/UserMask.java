/*
 * Splits a 32-bit mask into three contiguous bit groups, scanning from the most significant bit:
 * leading zeros form group 1, the run of ones after them forms group 2, and every bit below that
 * run forms group 3. The constructor works out each group's length, turns each length into a mask
 * of adjacent bits, and wraps the three masks in UserMaskGroup objects. Together the three group
 * masks cover all 32 bits without overlapping.
 */
package com.evvatro.mdk.module.param;

public class UserMask {

    private int maskValue;
    private UserMaskGroup group1;
    private UserMaskGroup group2;
    private UserMaskGroup group3;

    private int group1Length;
    private int group2Length;
    private int group3Length;

    private int group1_bits;
    private int group2_bits;
    private int group3_bits;

    public UserMask(int maskValue) {
        this.maskValue = maskValue;

        group1Length = 0;
        group2Length = 0;
        group3Length = 0;

        group1_bits = 0;
        group2_bits = 0;
        group3_bits = 0;

        // Scan from the top bit: leading zeros form group 1, the following
        // run of ones forms group 2, and all remaining bits form group 3
        int masker = 1;
        // Any bits after the first run of ones, zero or one, all go into group 3; 0x0F0F gives
        // lengths 20, 4 and 8.
        int bitPlace = 31;
        int firstBit = this.maskValue & (masker << bitPlace);
        int bit = 0;
        // A mask starting with a one has no leading zeros, so group 1 stays at length 0.
        if(firstBit == 0) {
            bit = 0;
            while(bit == 0) {
                group1Length++;
                bitPlace--;
                // This stops the scan once bit 0 has been counted, so a zero mask gives group 1
                // length 32 and groups 2 and 3 length 0.
                if(bitPlace < 0)
                    break;
                bit = (this.maskValue >> bitPlace) & masker;
            }
            while(bit == 1) {
                group2Length++;
                bitPlace--;
                if(bitPlace < 0)
                    break;
                bit = (this.maskValue >> bitPlace) & masker;
            }
            // bitPlace now points at the first zero after the ones, so that bit and all bits below
            // it form group 3. For example, 0x0000FF00 gives lengths 16, 8 and 8.
            group3Length = bitPlace + 1;
        }
        else {
            bit = 1;
            while(bit == 1) {
                group2Length++;
                bitPlace--;
                if(bitPlace < 0)
                    break;
                bit = (this.maskValue >> bitPlace) & masker;
            }
            // An all-ones mask ends with bitPlace at -1, which gives group 3 length 0.
            group3Length = bitPlace + 1;
        }

        group1_bits = 0;
        group2_bits = 0;
        group3_bits = 0;

        // Each group fills the bits just below the previous one. For 0x0000FF00 the masks are
        // 0xFFFF0000, 0x0000FF00 and 0x000000FF.
        for(int i = 0; i < group1Length; i++)
            group1_bits = group1_bits | (1 << (31 - i));
        for(int i = 0; i < group2Length; i++)
            group2_bits = group2_bits | (1 << (31 - group1Length - i));
        for(int i = 0; i < group3Length; i++)
            group3_bits = group3_bits | (1 << (31 - group1Length - group2Length - i));

        group1 = new UserMaskGroup(UserMaskGroup.GroupNumber.GROUP1, group1_bits);
        group2 = new UserMaskGroup(UserMaskGroup.GroupNumber.GROUP2, group2_bits);
        group3 = new UserMaskGroup(UserMaskGroup.GroupNumber.GROUP3, group3_bits);
    }

    public int getMaskValue() {
        return maskValue;
    }

    public UserMaskGroup getGroup1() {
        return group1;
    }

    public UserMaskGroup getGroup2() {
        return group2;
    }

    public UserMaskGroup getGroup3() {
        return group3;
    }
}

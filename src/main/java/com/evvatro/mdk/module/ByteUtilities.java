/*
 * Static helpers convert integers to and from big-endian byte sequences, turn a byte's bits into
 * boolean arrays and back in either bit order, format bytes and integers as fixed-width hex or
 * binary text, and parse hex, decimal and binary strings back into signed Java types. Each put
 * method and the to method of the same width read and write the same layout, so putInt(0x12345678,
 * b, 0) writes 12 34 56 78 and toInt(b, 0) returns 0x12345678. No state is kept, so every method
 * stands alone.
 */
package com.evvatro.mdk.module;

import java.util.ArrayList;
import java.util.List;

public class ByteUtilities {
    /**
     * The long overloads look only at bits 0–31: byte1 takes bits 24–31 and byte4 bits 0–7, and
     * the byte cast drops any higher bits left by the mask or the shift.
     */
    public static byte byte1(long value) {
        return (byte)((value & 0xFF000000) >> 24);
    }
    public static byte byte2(long value) {
        return (byte)((value & 0x00FF0000) >> 16);
    }
    public static byte byte3(long value) {
        return (byte)((value & 0x0000FF00) >> 8);
    }
    public static byte byte4(long value) {
        return (byte)(value & 0x000000FF);
    }
    /**
     * Writes the low 32 bits big-endian into bytes[i..i+3]; the array needs four slots from i or
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static void putUInt(long value,byte[] bytes,int i){
        bytes[i + 0] = byte1(value);
        bytes[i + 1] = byte2(value);
        bytes[i + 2] = byte3(value);
        bytes[i + 3] = byte4(value);
    }

    public static long toUInt(byte value) {
        return unsignedInt(value);
    }
    public static long toUInt(byte[] bytes) {
        return toUInt(bytes,0);
    }
    /**
     * Masking each byte with 0xFF stops sign extension, and the long casts keep bit 31 from making
     * the result negative, so FF FF FF FE gives 4294967294.
     */
    public static long toUInt(byte[] bytes,int i) {
        return ((long)(0xFF & bytes[i]) << 24)
                | ((long)(0xFF & bytes[i+1]) << 16)
                | ((long)(0xFF & bytes[i+2]) << 8)
                | ((0xFF & bytes[i+3]));
    }

    /**
     * The arithmetic shift may copy the sign bit upward, but the byte cast throws those bits away.
     */
    public static byte byte1(int value) {
        return (byte)((value & 0xFF000000) >> 24);
    }
    public static byte byte2(int value) {
        return (byte)((value & 0x00FF0000) >> 16);
    }
    public static byte byte3(int value) {
        return (byte)((value & 0x0000FF00) >> 8);
    }
    public static byte byte4(int value) {
        return (byte)(value & 0x000000FF);
    }
    public static void putInt(int value,byte[] bytes,int i){
        bytes[i + 0] = byte1(value);
        bytes[i + 1] = byte2(value);
        bytes[i + 2] = byte3(value);
        bytes[i + 3] = byte4(value);
    }
    public static int toInt(byte[] bytes) {
        return toInt(bytes, 0);
    }
    /**
     * A first byte of 0x80 or more gives a negative int, e.g. FF FF FF FE gives -2.
     */
    public static int toInt(byte[] bytes,int i) {
        return (0xFF & bytes[i]) << 24
                | (0xFF & bytes[i+1]) << 16
                | (0xFF & bytes[i+2]) << 8
                | (0xFF & bytes[i+3]);
    }

    public static byte byte1(short value) {
        return (byte)((value & 0xFF00) >> 8);
    }
    public static byte byte2(short value) {
        return (byte)(value & 0x00FF);
    }
    public static void putShort(short value,byte[] bytes,int i){
        bytes[i + 0] = byte1(value);
        bytes[i + 1] = byte2(value);
    }
    public static short toShort(byte[] bytes) {
        return toShort(bytes, 0);
    }
    /**
     * The short cast puts the sign back, so FF FE gives -2.
     */
    public static short toShort(byte[] bytes,int i) {
        return (short)((0xFF & bytes[i]) << 8 | (0xFF & bytes[i + 1]));
    }

    public static int unsignedInt(byte value) {
        return 0xff & value;
    }
    public static int unsignedInt(short value) {
        return 0xffff & value;
    }
    public static long unsignedInt(int value) {
        return 0xffffffffL & value;
    }

    /**
     * Index 0 is the most significant bit, so 0xA0 gives true, false, true, then five false.
     */
    public static boolean[] bitsToBooleans(byte b){
        return new boolean[]{
                (b & 0x80) != 0,
                (b & 0x40) != 0,
                (b & 0x20) != 0,
                (b & 0x10) != 0,
                (b & 0x08) != 0,
                (b & 0x04) != 0,
                (b & 0x02) != 0,
                (b & 0x01) != 0
        };
    }

    /**
     * Element 0 sets 0x80, element 1 sets 0x40, so {true,false,true} gives 0xA0. After eight
     * shifts order is 0, so later elements set nothing, and a shorter array leaves the low bits
     * clear.
     */
    public static byte booleansToBits(boolean[] boolArray) {
        int b = 0;
        int order = 0x80;
        for(boolean bool : boolArray) {
            if(bool)
                b |= order;
            order  = order >> 1;
        }
        return (byte)b;
    }
    /**
     * Index n holds bit n, so 0x05 gives true, false, true, then five false.
     */
    public static boolean[] bitsToBoolsIndexed(byte b){
        return new boolean[]{
                (b & 0x01) != 0,
                (b & 0x02) != 0,
                (b & 0x04) != 0,
                (b & 0x08) != 0,
                (b & 0x10) != 0,
                (b & 0x20) != 0,
                (b & 0x40) != 0,
                (b & 0x80) != 0
        };
    }
    /**
     * Element n sets bit n, so {true,false,true} gives 0x05; the byte cast turns 0x80 << 1 into 0,
     * so elements after the eighth set nothing.
     */
    public static byte boolsToBitsIndexed(boolean[] boolArray) {
        byte b = 0;
        byte order = (byte)0x01;
        for(boolean bool : boolArray) {
            if(bool)
                b |= order;
            order  = (byte)(order << 1);
        }
        return b;
    }

    /**
     * Bytes are written as two hex digits inside brackets, e.g. {0x0A, 0xFF} gives "[ 0A FF ]",
     * and a null array gives "[ ]".
     */
    public static String toHexString(byte[] byteArray) {
        String s = "[ " ;
        if(byteArray != null)
            for(byte b : byteArray)
                s += toHexString(b) + " ";
        s += "]";
        return s;
    }

    public static String toHexString(int[] intArray) {
        String s = "[ " ;
        for(int i : intArray)
            s += toHexString(i) + " ";
        s += "]";
        return s;
    }

    public static String toHexString(byte b){
        // Masking first stops a negative byte from widening to eight digits, so -1 gives "FF".
        String s = Integer.toHexString(0xff & b);
        if(s.length() == 1)
            s = "0" + s;
        return s.toUpperCase();
    }

    public static String toHexString(short value){
        String s = Integer.toHexString(0xffff & value);
        while(s.length() < 4)
            s = "0" + s;
        return s.toUpperCase();
    }

    public static String toHexString(int value){
        // Negative values already come back as eight two's-complement digits, so only non-negative
        // ones get padded, e.g. 255 gives "000000FF".
        String s = Integer.toHexString(value);
        while(s.length() < 8)
            s = "0" + s;
        return s.toUpperCase();
    }

    public static String toPrefixedSingleByteHexString(byte value) {
        // %X prints a negative Byte argument as unsigned, so -1 gives "0xFF".
        return String.format("0x%02X",value);
    }

    public static String toDecString(int value){
        return String.valueOf(value);
    }

    public static String toBinString(byte b){
        String s = Integer.toBinaryString(0xff & b);
        while(s.length() < 8)
            s = "0" + s;
        return s;
    }
    /**
     * Putting each character in front reverses the string, so 0x01 gives "10000000".
     */
    public static String toRevBinString(byte b){
        String s = toBinString(b);
        String rev = "";
        for(int i = 0; i < 8 ; i++)
            rev = s.charAt(i) + rev;
        return rev;
    }

    /**
     * Prints the same two-digit bytes as toHexString(byte[]), but with no brackets; trim drops the
     * trailing space, and an empty array gives "".
     */
    public static String toByteString(byte[] byteArray) {
        String s = "";
        for(byte b : byteArray)
            s += toHexString(b) + " ";
        return s.trim();
    }

    /**
     * Java keeps only the low five bits of the shift count, so a bitToFlip of 32 flips bit 0.
     */
    public static int flipBit(int originalValue, int bitToFlip) {
        return originalValue ^ (1 << bitToFlip);
    }

    public static int flipHighestBit(int originalValue) {
        return flipBit(originalValue, 7);
    }

    public static boolean needsCommandEscape(byte byteValue) {
        return ((0xFF & byteValue) >> 7) > 0;
    }

    /**
     * Flipping bit 7 clears it on any byte from 0x80 up, e.g. 0x85 becomes 0x05, so the result
     * always falls in 0x00–0x7F.
     */
    public static byte escapeIfNeeded(byte byteValue) {
        byte returnValue = byteValue;
        if (needsCommandEscape(byteValue)) {
            returnValue = (byte)(ByteUtilities.flipHighestBit(byteValue));
        }
        return returnValue;
    }
    public static String commandFormByte(byte byteValue) {
        return String.format("%02X", byteValue);
    }

    public static String commandFormByte(int byteValue) {
        return commandFormByte((byte)byteValue);
    }

    public static int parseHexInt(String hexString) {
        // Parsing through long accepts values up to FFFFFFFF, which the cast turns into -1;
        // Integer.parseInt would throw on them.
        return (int)Long.parseLong(hexString, 16);
    }

    public static short parseHexShort(String hexString) {
        return (short)Integer.parseInt(hexString, 16);
    }

    public static byte parseHexByte(String hexString) {
        // Short parsing accepts up to 7FFF and the cast keeps only the low byte, so "FF" and "1FF"
        // both give -1.
        return (byte)Short.parseShort(hexString, 16);
    }

    public static short parseDecShort(String decimalString) {
        return Short.parseShort(decimalString, 10);
    }

    public static byte parseDecByte(String decimalString) {
        // Unlike the hex and binary parsers, this one does not wrap: values outside -128..127
        // throw NumberFormatException.
        return Byte.parseByte(decimalString, 10);
    }

    public static byte parseBinByte(String binString) {
        return (byte)Short.parseShort(binString, 2);
    }

    /**
     * Whitespace is removed first, then the string is cut into pieces of partitionSize characters,
     * so "0A 1B 2" with size 2 gives ["0A", "1B", "2"]; empty input gives an empty list.
     * partitionSize must be positive, because the loop steps by it.
     */
    public static List<String> getParts(String byteString,int partitionSize) {
        String noWhiteSpace = byteString.replaceAll("\\s+", "");
        List<String> parts = new ArrayList<String>();
        int len = noWhiteSpace.length();
        for (int i = 0; i < len; i += partitionSize)
        {
            parts.add(noWhiteSpace.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }
}

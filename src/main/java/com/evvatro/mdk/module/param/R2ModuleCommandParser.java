/*
 * Checks a hex-text serial command against the frame layout and sorts it into a read or a write.
 * The layout is a header byte, a length byte counting the bytes after it, a register address with
 * up to two escape bytes in front, then for writes the value bytes. parseCommandAndCheckValidity
 * runs the checks in a fixed order. Each step returns early once an error is recorded, so later
 * steps can index the bytes without repeating the earlier checks.
 * createModuleCommandFromLastParsed then builds the matching command from the bytes of that last
 * parse.
 */
package com.evvatro.mdk.module.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses and validates command strings for a Wireless Module that is issued over a serial port connection.
 */
public class R2ModuleCommandParser extends ModuleCommandParser {
    
    /**
     * Needs at least four two-digit hex pairs, with any whitespace around them, so every parsed
     * command has indices 0 to 3.
     */
    private static final String R2_COMMAND_PATTERN = "\\s*((([0-9A-Fa-f]{2})\\s*){4,})";
    private static final String TOO_MANY_HEADER_BYTES_MESSAGE = "Header byte value " + String.format("%02X", R2ModuleCommand.HEADER_BYTE) + " should not occur after the beginning of the command";
    private static final String OVER_TWO_CONSECUTIVE_ESCAPE_MESSAGE = "Command should not have three or more escape bytes in a row";
    private static final String CONSECUTIVE_ESCAPES_WRITE_COMMAND_MESSAGE = "Multiple consecutive escape bytes in a write command is not recommended for command format.  Removing pairs of consecutive escape bytes and adjusting command length byte value accordingly will produce the same desired command functionality.";
    private static final String RESERVED_BYTES_MESSAGE = "Byte values 0xF0-0xFD are reserved for future use and should not be used in serial commands.";
    private static final String ENDS_ON_ESCAPE_MESSAGE = "Command should not end on an escape byte";
    private static final String MISSING_BEGINNING_HEADER_BYTE_MESSAGE = "Header byte value " + String.format("%02X", R2ModuleCommand.HEADER_BYTE) + " must be in the beginning of command";
    private static final String NO_MEANINGFUL_COMMAND_CONTENT_MESSAGE = "Command has no meaningful content after header";
    private static final String INACCURATE_LENGTH_BYTE_MESSAGE = "Length byte of command did not match measured length";
    
    /**
     * Index of the register address byte: 2 when no escape precedes it, 3 after one escape, 4
     * after two.
     */
    private int registerAddressIndex;
    /**
     * Decoded write payload with escape bytes removed; left as an empty array for reads and after
     * a payload error.
     */
    private byte[] values;
    private R2ModuleCommand.Type commandType;
    
    public R2ModuleCommandParser() {
        super();
        setCommandPattern(R2_COMMAND_PATTERN);
    }

    @Override
    public boolean parseCommandAndCheckValidity(String commandString) {
        // The order matters: the end-escape check runs before findRegisterAddressIndex, so reading
        // index 4 there stays in range.
        if (matchesCommandPattern(commandString)) {
            setCommandBytes(commandString);
            checkForSingleHeaderByte();
            checkForEscapeAtEnd();
            checkCommandLength();
            findRegisterAddressIndex();
            determineCommandType();
            parseWriteValues();
            return !hasError();
        } else {
            appendErrorMessage(PATTERN_MISMATCH_MESSAGE);
            return false;
        }
    }
    
    @Override
    public ModuleCommand createModuleCommandFromLastParsed() {
        // Returns null on error, so callers must check validity first; the read or write choice
        // comes from determineCommandType.
        if (hasError()) {
            return null;
        } else if (commandType == R2ModuleCommand.Type.Read) {
            return new R2ModuleReadCommand(getCommandBytes());
        } else {
            return new R2ModuleWriteCommand(getCommandBytes());
        }
    }

    private byte getEscapedByteValue(byte value) {
        // Flips the top bit to undo escaping, e.g. 0x7F ^ 0x80 = 0xFF.
        return (byte)(value ^ 0x80);
    }
    
    private void parseWriteValues() {
        if (hasError()) {
            return;
        }

        // Example: FF 02 10 20 has the address at index 2, so the payload starts at index 3 and
        // decodes to [0x20].
        int valuesStartingIndex = registerAddressIndex + 1;
        if (commandType != R2ModuleCommand.Type.Write) {
            values = new byte[0];
        } else {
            List<Byte> valuesArrayList = new ArrayList<>();
            for (int i = valuesStartingIndex; i < getCommandBytes().length; i++) {
                // An escape byte and the byte after it count as one value, which is why i is
                // stepped past the escaped byte.
                if (getCommandBytes()[i] == R2ModuleCommand.ESCAPE_BYTE) {
                    if (i == getCommandBytes().length - 1) {
                        appendErrorMessage(ENDS_ON_ESCAPE_MESSAGE);
                        break;
                    }
                    if (getCommandBytes()[i + 1] == R2ModuleCommand.ESCAPE_BYTE) {
                        appendErrorMessage(CONSECUTIVE_ESCAPES_WRITE_COMMAND_MESSAGE);
                        break;
                    }
                    if (getCommandBytes()[i + 1] == R2ModuleCommand.HEADER_BYTE) {
                        appendErrorMessage(TOO_MANY_HEADER_BYTES_MESSAGE);
                        break;
                    }
                    // The range rule is checked on the escaped byte as sent, before the top bit is
                    // flipped.
                    if (!isValidValueByte(getCommandBytes()[i + 1])) {
                        appendErrorMessage(RESERVED_BYTES_MESSAGE);
                        break;
                    }
                    valuesArrayList.add(getEscapedByteValue(getCommandBytes()[i+1]));
                    i++;
                } else {
                    if (getCommandBytes()[i] == R2ModuleCommand.HEADER_BYTE) {
                        appendErrorMessage(TOO_MANY_HEADER_BYTES_MESSAGE);
                        break;
                    }
                    if (!isValidValueByte(getCommandBytes()[i])) {
                        appendErrorMessage(RESERVED_BYTES_MESSAGE);
                        break;
                    }
                    valuesArrayList.add(getCommandBytes()[i]);
                }
            }

            // A partly decoded payload is dropped, so values is never a prefix of a bad command.
            if (hasError()) {
                values = new byte[0];
            } else {
                values = new byte[valuesArrayList.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = valuesArrayList.get(i);
                }
            }
        }
    }
    
    private int getGivenCommandLength() {
        int commandLength = 0;
        if (getCommandByteCount() > 1) {
            // The length byte is read as a signed Java byte.
            commandLength = getCommandBytes()[1];
        }
        return commandLength;
    }
    
    private byte getCalculatedRegisterAddress() {
        byte calculatedValue = getGivenRegisterAddress();
        if (registerAddressIndex != 3) {
            calculatedValue = getEscapedByteValue(calculatedValue);
        }
        return calculatedValue;
    }
    
    private byte getGivenRegisterAddress() {
        return getCommandBytes()[registerAddressIndex];
    }
    
    private void determineCommandType() {
        if (hasError()) {
            return;
        }

        // Any byte after the address makes it a write. Example: FF 02 10 20 (address index 2, four
        // bytes) is a write, while FF 02 FE 10 (address index 3) is a read.
        if (getCommandByteCount() > registerAddressIndex + 1) {
            commandType = R2ModuleCommand.Type.Write;
        } else {
            commandType = R2ModuleCommand.Type.Read;
        }
    }
    
    private void findRegisterAddressIndex() {
        if (hasError()) {
            return;
        }

        getGivenCommandLength();

        // Only one or two escape bytes may come before the address; a third consecutive escape is
        // rejected.
        if (getCommandBytes()[2] != R2ModuleCommand.ESCAPE_BYTE) {
            registerAddressIndex = 2;
        } else if (getCommandBytes()[3] != R2ModuleCommand.ESCAPE_BYTE) {
            registerAddressIndex = 3;
        } else if (getCommandBytes()[4] != R2ModuleCommand.ESCAPE_BYTE) {
            registerAddressIndex = 4;
        } else {
            appendErrorMessage(OVER_TWO_CONSECUTIVE_ESCAPE_MESSAGE);
        }

        if (registerAddressIndex == -1) {
            appendErrorMessage(TOO_MANY_HEADER_BYTES_MESSAGE);
        } 
    }
    
    private boolean isValidValueByte(byte value) {
        // Masking with 0xFF compares the bytes as unsigned values from 0 to 255, so 0xF0 (240) is
        // above 0xEF (239) and rejected, while a plain signed compare would let it through.
        return (value & 0x00FF) <= (R2ModuleCommand.MAX_VALUE_BYTE & 0x00FF);
    }
    
    private void checkForSingleHeaderByte() {
        if (hasError()) {
            return;
        }

        // Index 0 must be the header and no later byte may be the header, escaped or not.
        if (getCommandBytes()[0] == R2ModuleCommand.HEADER_BYTE) {
            for (int i = 1; i < getCommandByteCount(); i++) {
                if (getCommandBytes()[i] == R2ModuleCommand.HEADER_BYTE) {
                    appendErrorMessage(TOO_MANY_HEADER_BYTES_MESSAGE);
                    break;
                }
            }
        } else {
            appendErrorMessage(MISSING_BEGINNING_HEADER_BYTE_MESSAGE);
        }
    }

    private void checkForEscapeAtEnd() {
        if (hasError()) {
            return;
        }

        if (getCommandBytes()[getCommandByteCount() - 1] == R2ModuleCommand.ESCAPE_BYTE) {
            appendErrorMessage(ENDS_ON_ESCAPE_MESSAGE);
        }
    }
    
    private int getMeasuredParameterPortionLength() {
        // Subtracts the header and length bytes: FF 02 10 20 measures 2, which matches its length
        // byte.
        return getCommandBytes().length - 2;
    }

    private void checkCommandLength() {
        if (hasError()) {
            return;
        }

        // Both length errors can be appended in one pass, since neither branch returns.
        if (getMeasuredParameterPortionLength() < 1) {
            appendErrorMessage(NO_MEANINGFUL_COMMAND_CONTENT_MESSAGE);
        }
        if (getGivenCommandLength() != getMeasuredParameterPortionLength()) {
            appendErrorMessage(INACCURATE_LENGTH_BYTE_MESSAGE);
        }
    }

    public boolean isReadCommand() {
        // Only true after a parse that reached determineCommandType; a null type gives false.
        return getCommandType() == R2ModuleCommand.Type.Read;
    }
    
    private R2ModuleCommand.Type getCommandType() {
        return commandType;
    }
}

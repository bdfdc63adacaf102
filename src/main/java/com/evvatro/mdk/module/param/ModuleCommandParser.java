/*
 * Base for parsers that check a command string and turn it into bytes. It gives subclasses a regex
 * setter and matcher, setCommandBytes to convert a hex string into bytes, and an error message
 * string that grows with each appended error.
 */
package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.ByteUtilities;

import java.util.List;
import java.util.regex.Pattern;

public abstract class ModuleCommandParser {

  // Instance variables
  private byte[] commandBytes;
  private String errorMessage;
  private String commandRegexPattern;

  private boolean hasParsedCommand = false;
  public static final String PATTERN_MISMATCH_MESSAGE =
      "The input does not match the proper command pattern";

  protected ModuleCommandParser() {
    this.errorMessage = "";
  }

  // Detects command and determines if it is valid by having a correct value.
  // TODO: Devise a less redundant way to do this.
  public abstract boolean parseCommandAndCheckValidity(String command);

  public byte[] getCommandBytes() {
    return this.commandBytes;
  }

  protected void setCommandBytes(String command) {
    this.commandBytes = makeByteArray(command);
  }

  private byte[] makeByteArray(String command) {
    List<String> parts = ByteUtilities.getParts(command, 2);
    String[] splitCommand = parts.toArray(new String[parts.size()]);
    byte[] commandBytesArray = new byte[splitCommand.length];

    // Create an array of bytes from command string - for use in executeCommand()
    for (int i = 0; i < splitCommand.length; i++) {
      // Each piece from ByteUtilities.getParts is read as hex and cast to a byte, so FF becomes
      // -1. A non-hex piece throws NumberFormatException.
      int parseValue = Integer.parseInt(splitCommand[i], 16);
      commandBytesArray[i] = (byte) parseValue;
    }
    return commandBytesArray;
  }

  public abstract ModuleCommand createModuleCommandFromLastParsed();

  protected int getCommandByteCount() {
    return this.commandBytes.length;
  }

  // Error methods
  protected void appendErrorMessage(String error) {
    // Each error gets a trailing period and space, so two errors read "A. B. ".
    this.errorMessage = this.errorMessage + error + ". ";
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  public boolean hasError() {
    return (this.errorMessage != "");
  }

  protected void setCommandPattern(String pattern) {
    this.commandRegexPattern = pattern;
  }

  protected String makeByteString(byte[] commandBytes) {
    // The capacity comes from the stored command bytes, so setCommandBytes must have run first,
    // even when a different array is passed in.
    StringBuilder builder = new StringBuilder(getCommandByteCount());
    for (int i = 0; i < commandBytes.length; i++) {
      // %02X prints a byte as two upper-case hex digits, so -1 becomes FF.
      builder.append(String.format("%02X", commandBytes[i]));
    }
    return builder.toString();
  }

  protected boolean matchesCommandPattern(String command) {
    // The whole string must match. setCommandPattern must run first, or Pattern.matches is given
    // null.
    return Pattern.matches(this.commandRegexPattern, command);
  }
}

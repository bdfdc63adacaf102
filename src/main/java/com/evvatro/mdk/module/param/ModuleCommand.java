/*
 * Base for commands that hold a raw byte array; subclasses send it over a SerialComm in
 * executeCommand and return a byte array.
 */
package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.serial.SerialComm;

public abstract class ModuleCommand {
  private byte[] commandBytes;

  // Common constructor
  protected ModuleCommand(byte[] commandBytes) {
    this.commandBytes = commandBytes;
  }

  // Retrieves command bytes
  public byte[] getCommandBytes() {
    // Returns the stored array itself, so changes by the caller reach this command.
    return this.commandBytes;
  }

  public abstract byte[] executeCommand(SerialComm comm);

  protected void throwInvalidSerialObjectException(String message) {
    throw new InvalidSerialObjectException(message);
  }
}

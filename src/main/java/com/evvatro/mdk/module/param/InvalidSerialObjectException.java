/*
 * Unchecked exception with a message, thrown by ModuleCommand's throwInvalidSerialObjectException
 * helper.
 */
package com.evvatro.mdk.module.param;

public class InvalidSerialObjectException extends RuntimeException {
  public InvalidSerialObjectException(String message) {
    super(message);
  }
}

/*
 * Runtime failure of a module command that carries the module's error byte next to its message.
 */
package com.evvatro.mdk.module.serial;

/**
 * Thrown when a module command fails: a timeout, a NACK or a non-zero status byte. Unchecked, so
 * that methods which declare nothing may pass it on.
 */
public class CommandException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in either constructor and returned as is by getErrorCode.
     */
    private final byte errorCode;

    public CommandException(byte errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CommandException(byte errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public byte getErrorCode() {
        return errorCode;
    }
}

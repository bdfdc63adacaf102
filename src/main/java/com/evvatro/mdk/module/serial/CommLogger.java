/*
 * Callback that is handed the text of a module's serial traffic trace, piece by piece.
 */
package com.evvatro.mdk.module.serial;

/**
 * Receives the trace of the serial traffic of a module.
 */
public interface CommLogger {
    public void append(String text);
}

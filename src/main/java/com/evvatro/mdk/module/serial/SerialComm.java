/*
 * Common contract for a named serial port: open, close, connection state, logger and listener
 * hookup, silent mode and bit rate.
 */
package com.evvatro.mdk.module.serial;

public interface SerialComm {
    /**
     * As a signed byte, -1 has bit pattern 0xFF.
     */
    public static final byte NO_DATA_RETURNED_CODE = -1;

    public void closePort();

    public CommLogger getCommLogger();

    public float getRealBitRate();

    public boolean isConnected();

    public void openPort() throws Exception;

    public void setCommLogger(CommLogger commLogger);

    public void setDataListener(DataListener dataListener);

    public boolean setSilentMode(boolean silent);

    public String getPortName();

    public void forceDataCheck() throws Exception;
}

package com.evvatro.mdk.module.serial;

public interface R2SerialComm extends SerialComm {
    public void setDataRate(int dataRate) throws CommandException;

    public byte[] read(byte[] command) throws CommandException;

    public byte[] write(byte[] command) throws CommandException;

    /**
     * Unlike read and write, declares no CommandException; the exception is unchecked, so
     * failures still surface as a CommandException.
     */
    public byte[] executeCommandAndReadResponse(byte[] command);

    byte[] wakeModuleIfIdle();

    public byte[] readData() throws CommandException;
    public void writeData(byte[] data) throws CommandException;
    void nCMDRaise();
    void nCMDLower();
}

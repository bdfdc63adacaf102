/*
 * Extends SerialComm with data-rate setup, command-plus-payload sends returning bytes, and RSSI
 * and data reads.
 */
package com.evvatro.mdk.module.serial;

public interface DTSerialComm extends SerialComm {
    public void setDataRate(int dataRate) throws CommandException;

    public byte[] send(byte[] command, byte[] data) throws CommandException;

    public byte getLatestRSSI();
    public byte[] readData() throws CommandException;
}

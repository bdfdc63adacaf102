package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.serial.R2SerialComm;
import com.evvatro.mdk.module.serial.SerialComm;

/**
 * Encapsulates a read command for a Wireless Module that is issued over a serial port connection.
 */
public class R2ModuleReadCommand extends R2ModuleCommand {

    /**
     * Creates a wireless module read command.
     *
     * @param commandBytes command bytes
     */
	public R2ModuleReadCommand(final byte[] commandBytes) {
		super(commandBytes);
	}

    @Override
    public byte[] executeCommand(SerialComm serialComm) {
        // Needs an R2SerialComm like the base class, but sends the bytes with read instead of
        // executeCommandAndReadResponse.
        if (!(serialComm instanceof R2SerialComm)) {
            throwInvalidSerialObjectException("SerialComm needs to be of type R2SerialComm");
        }
        return ((R2SerialComm) serialComm).read(getCommandBytes());
    }
}

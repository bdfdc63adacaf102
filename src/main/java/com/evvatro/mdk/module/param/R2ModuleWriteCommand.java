package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.serial.R2SerialComm;
import com.evvatro.mdk.module.serial.SerialComm;

/**
 * Write data from the MDK to the module.
 */
public class R2ModuleWriteCommand extends R2ModuleCommand {

    /**
     * Creates an object with command bytes to write data to the module.
     *
     * @param commandBytes  The bytes to write.
     */
    public R2ModuleWriteCommand(byte[] commandBytes) {
        super(commandBytes);
    }

    /**
     * Writes the command to the specified serial communication object.
     *
     * @param serialComm    The serial communication object, which must be an {@link R2SerialComm}
     * @return              The bytes returned by the write
     */
    @Override
    public byte[] executeCommand(SerialComm serialComm) {

        // Only an R2SerialComm offers the write call below, so any other SerialComm is passed to
        // the base-class helper with a message before the cast.
        if( !(serialComm instanceof R2SerialComm) ) {
        	throwInvalidSerialObjectException("SerialComm needs to be of type R2SerialComm");
        }

        // The command bytes are sent as they are, and the bytes the write returns go straight back
        // to the caller.
        return ((R2SerialComm)serialComm).write(getCommandBytes());
    }
}

package com.evvatro.mdk.module;

import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.R2SerialComm;

/**
 * A host side API for interfacing with PRC series modules.
 * A wake up command is sent to the module before each register access.
 */
public class PRCModule extends PRModule
{
	public PRCModule(R2SerialComm serialComm)
	{
		super(serialComm);
	}
	
	@Override
	protected byte read(byte registerMSB) throws CommandException
	{
		// Every register access is preceded by a wake-up. A failed wake-up is only logged at debug
		// level, and the access still goes ahead.
		wakeUp();
		return super.read(registerMSB);
	}
	
	@Override
	protected byte[] write(byte registerMSB, byte... values) throws CommandException
	{
		wakeUp();
		return super.write(registerMSB, values);
	}
	
	@Override
	protected byte[] write(byte registerMSB, byte value) throws CommandException
	{
		wakeUp();
		return super.write(registerMSB, value);
	}
	
	protected void wakeUp()
	{
		try
		{
			// No reply is read here.
			serialComm.write(new byte[] { (byte) 0xFF, (byte) 0x02, 0x58, (byte) 0x00 });
		}
		catch (Exception e)
		{
			logger.debug("Error during wake up command: " + e);
		}
	}
	
	@Override
	protected byte[] readBuildCommand(byte registerMSB, byte registerLSB) throws CommandException
	{
		// Building a read command also wakes the module.
		wakeUp();
		return super.readBuildCommand(registerMSB, registerLSB);
	}
}

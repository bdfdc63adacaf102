package com.evvatro.mdk.module.param;

import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.serial.R2SerialComm;
import com.evvatro.mdk.module.serial.SerialComm;

import java.util.ArrayList;

/**
 * Encapsulates a command for a Wireless Module that is issued over a serial port connection.
 */
public class R2ModuleCommand extends ModuleCommand {

	/**
	 * Byte 0 of every command is HEADER_BYTE. ESCAPE_BYTE marks that the next byte is encoded, and
	 * the parser only accepts raw value bytes up to MAX_VALUE_BYTE.
	 */
	public static final byte HEADER_BYTE = (byte) 0xFF;
	public static final byte ESCAPE_BYTE = (byte) 0xFE;
	public static final byte MAX_VALUE_BYTE = (byte) 0xEF;
	public static final byte L2 = (byte) 0x02;
	public static final byte L3 = (byte) 0x03;
	public static final byte CMD_ACK = (byte) 0x06;
	public static final byte CMD_NACK = (byte) 0x15;

    /**
     * Read or write type.
     */
    public enum Type {
        Read,
        Write,
    }

	/** Creates a wireless module command.
	 *
	 * @param commandBytes command bytes.
	 */
	public R2ModuleCommand(final byte[] commandBytes) {
		super(commandBytes);
	}

	/**
	 * Format a write command as a byte array, including escaping characters.
	 * @param registerAddress register address.
	 * @param values bytes to write.
	 * @return formatted byte array.
	 */
	public static byte[] formatWriteCommandByteArray(final byte registerAddress, final byte... values) {
		// The address and each value get an ESCAPE_BYTE prefix when needsCommandEscape says so.
		// The escaped form comes from escapeIfNeeded.
		final ArrayList<Byte> args = new ArrayList<>();
		final byte addressValueEmployed = ByteUtilities.escapeIfNeeded(registerAddress);
		if (ByteUtilities.needsCommandEscape(registerAddress)) {
			args.add(ESCAPE_BYTE);
		}
		args.add(addressValueEmployed);
		for (byte value : values) {
			if (ByteUtilities.needsCommandEscape(value)) {
				args.add(ESCAPE_BYTE);
				args.add(ByteUtilities.escapeIfNeeded(value));
			} else {
				args.add(value);
			}
		}
		// The length byte counts every byte after itself, escape bytes included. For example,
		// address 0x10 with value 0x20, neither escaped, gives FF 02 10 20. The length is cast to
		// a byte, so it only holds counts up to 255.
		final byte[] command = new byte[args.size() + 2];
		command[0] = HEADER_BYTE;
		command[1] = (byte) args.size();
		for (int i = 0; i < args.size(); i++) {
			command[i + 2] = args.get(i);
		}
		return command;
	}

	/**
	 * Format a write command as a String, including escaping characters.
	 * @param registerAddress register address.
	 * @param values bytes to write.
	 * @return formatted String.
	 */
	public static String formatWriteCommandString(final byte registerAddress, final byte... values) {
		return ByteUtilities.toByteString(formatWriteCommandByteArray(registerAddress, values));
	}

    @Override
    public byte[] executeCommand(SerialComm serialComm) {
        // Only an R2SerialComm can run this command. The cast below depends on this check.
        if (!(serialComm instanceof R2SerialComm)) {
            throwInvalidSerialObjectException("SerialComm needs to be of type R2SerialComm");
        }
        return ((R2SerialComm) serialComm).executeCommandAndReadResponse(getCommandBytes());
    }
}

package com.evvatro.mdk.desk.serial;

import com.evvatro.mdk.desk.ModulesPanel;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.R2Module;
import com.evvatro.mdk.module.param.R2ModuleCommand;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.R2SerialComm;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class R2SerialIOComm extends DesktopSerialIOComm implements R2SerialComm {
	final Logger logger = LoggerFactory.getLogger(R2SerialIOComm.class);
	
	// TODO print error message if this is exceeded
	private static final long THREE_CHAR_PAUSE = 20;
	
	private static final int TRANSMIT_TIMEOUT = 100;

	private static final int RECEIVE_TIMEOUT = 700;

	
	private byte[] command = null;
	private byte[] response = null;

	// @todo Use this
	private long doneTime = System.currentTimeMillis();

	
	public R2SerialIOComm(String portName, ModulesPanel modulesPanel) {
		super(portName, modulesPanel);
	}

	/**
	 * This never returns normally. It always throws, after logging and clearing busy, so code
	 * after a call in a catch block is never reached.
	 */
	private void throwCommandException(byte errorCode, String message) throws CommandException {
		throwCommandException(errorCode, message, null);
	}
	
	/**
	 * The message carries the port, the command hex and the response hex, or "[none]" when there
	 * is no response. busy and doneTime are updated before the throw so callers see the port idle.
	 */
	private void throwCommandException(byte errorCode, String message, Throwable cause) throws CommandException {
		message = portName + " Command error: " + message;
		if (command != null)
			message += " " + ByteUtilities.toHexString(command);
		
		if (response != null)
			message += ByteUtilities.toHexString(response);
		else
			message += "[none]";
		
		if (cause != null) {
			message += ": " + cause;
		}
		
		append("\n" + message + "\n");
		doneTime = System.currentTimeMillis();
		busy = false;
		throw new CommandException(errorCode, message, cause);
	}

	private void throwDataException(byte errorCode, String message) throws CommandException {
		throwDataException(errorCode, message, null);
	}
	
	private void throwDataException(byte errorCode, String message, Throwable cause) throws CommandException {
		message = portName + " Data error: " + message;
		if (cause != null) {
			message += ": " + cause;
		}
		
		append("\n" + message + "\n");
		doneTime = System.currentTimeMillis();
		busy = false;
		throw new CommandException(errorCode, message, cause);
	}
	
	protected void sendLCDCommand(int row, String line) throws IOException  {
		line = "<PGDCK1," + row + "," + line+"                ";
		// The 16 spaces pad the text so this cut always has 26 characters. With a one-digit row
		// the prefix "<PGDCK1,1," is 10 characters, so exactly 16 characters of text survive:
		// shorter text is padded and longer text is cut. With a two-digit or negative row only 15
		// survive. The frame sent is always 27 bytes.
		line = line.substring(0,26) + ">";

		// Convert to byte array
		byte[] bytes =line.getBytes();
		
		// Going to manually control CMD lifting and dropping.
		try {
			serialPort.rxFlush();
			serialPort.setRTS(true);
			append("LCD command: "+ByteUtilities.toHexString(bytes)+"\n");
			serialPort.putData(bytes);
			serialPort.txDrain();
			
			// Pause so that back-to-back commands are kept apart
			Thread.sleep(400);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				// RTS is released even if the sleep was interrupted or sending failed.
				serialPort.setRTS(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Copies the first byteCountReturnedFromModule bytes of the receive buffer into an array of exactly that size.
	 */
	private byte[] getSizedResponseByteArray(byte[] largeBufferOfReceivedBytes, int byteCountReturnedFromModule) {
		// The count must lie between 0 and the source length. Otherwise the copy throws a
		// NegativeArraySizeException or an ArrayIndexOutOfBoundsException.
		byte [] sizedResponseBuffer = new byte[byteCountReturnedFromModule];
		for(int currXferByte = 0; currXferByte < byteCountReturnedFromModule; currXferByte ++){
			sizedResponseBuffer[currXferByte] = largeBufferOfReceivedBytes[currXferByte];					
		}			
		return sizedResponseBuffer;
	}
	
	/**
	 * Sends the command and returns whatever bytes the module sent back.
	 */
	public byte[] executeCommandAndReadResponse(byte[] command) {
        busy = true;
        if (! silent)
        	append("command "+ByteUtilities.toHexString(command));
        this.command = command;
        this.response = null;

        try {
        	openPort();
            serialPort.setTimeoutTx(TRANSMIT_TIMEOUT);
        } catch (Exception e) {
            throwCommandException((byte) -10, "Failed opening port.", e);
        }        
         
        // Only one getData call is made, so a reply is cut to its first 5 bytes.
        byte[] responseBuffer = new byte[5]; // @todo - is there a max possible returned size?
        int bytesReceivedCount = 0;
        
        try {
    		serialPort.rxFlush();
    		serialPort.setRTS(true);
    		serialPort.putData(command);
            serialPort.txDrain();
            bytesReceivedCount = serialPort.getData(responseBuffer);
        } catch (IOException e) {
            throwCommandException((byte) -10, "Failed receiving response.", e);
        } finally{
        	try {
        		// RTS is dropped after every call, so later transfers are not left in command mode.
        		serialPort.setRTS(false);
        	} catch (IOException e) {
        		System.out.println(e);
        	}
        }

        this.response = getSizedResponseByteArray(responseBuffer, bytesReceivedCount);
        if (! silent)
        	append(" response "+ByteUtilities.toHexString(this.response)+'\n');
        doneTime = System.currentTimeMillis();
        busy = false;
        closePortIfNotActiveModule();
        return this.response;
    }

	public byte [] read(byte[] command) throws CommandException {
        busy = true;
        if (! silent) { append("command "+ByteUtilities.toHexString(command)); }
        this.command = command;
        this.response = null;
        try {
        	openPort();
            serialPort.setTimeoutTx(TRANSMIT_TIMEOUT);
        } catch (Exception e) {
            throwCommandException((byte) -10, "Failed opening port.", e);
        }        
        
        // second part - attempt to send the command
        try {
            serialPort.setRTS(true);
            try {
                // forceDataCheck failures and interrupts are swallowed so that the command is
                // still sent.
                Thread.sleep(THREE_CHAR_PAUSE);
                forceDataCheck();
            } catch(Exception fdException){
            	// purposefully ignored for now
            	System.out.println("forceDataCheck error: "+fdException);
            }            
    		// The flush comes after the pause and forceDataCheck, so bytes that arrive during them
    		// are not taken as the reply.
    		serialPort.rxFlush();
            serialPort.putData(command);
            serialPort.txDrain();
        } catch (IOException e) {
            throwCommandException((byte) -10, "Failed sending command.", e);
        }

		
        // third part - attempt to read the response from the Module
        this.response = new byte[3];
        try {
            // A -1 cast to byte equals 0xff, so a real 0xFF first byte cannot be told apart from
            // the no-reply case below.
            response[0] = (byte) serialPort.getByte();
            
            // TODO remove this debug when found if the response var can be null
            if(this.response == null){
            	logger.debug("Response variable is: "+this.response+" for command: "+ByteUtilities.toHexString(command));
            }
            
            if (this.response[0] == R2ModuleCommand.CMD_ACK) {
            	int expectedNumberOfBytes = 2;
            	// On ACK the array ends up as the ACK byte plus exactly two payload bytes, 3 in
            	// total.
            	int returnedBytes = serialPort.getData(response, 1, expectedNumberOfBytes);
				if (expectedNumberOfBytes != returnedBytes) {
					logger.debug("serialPort.getData expected "+expectedNumberOfBytes+" bytes but returned "+returnedBytes+" bytes.");
                    throwCommandException((byte) -10, "Timed out waiting for response payload.");
                }
            } else if (response[0] == R2ModuleCommand.CMD_NACK) {
                throwCommandException((byte) -10, "Received CMD_NACK response.");
            } else if (response[0] == (byte) 0xff) {
            	// for a timeout condition
            	this.response = null;
            	throwCommandException((byte) -10, "No response bytes received.");
            } else {
				throwCommandException((byte) -10, "Failed to receive a CMD_ACK response.");
            }
        } catch (IOException e) {
            throwCommandException((byte) -10, "Failed receiving response.", e);
        } finally{
        	try {
        		// RTS is dropped even when a reply check above has thrown.
        		serialPort.setRTS(false);
        	} catch (IOException e) {
        		System.out.println(e);
        	}
        }
        // fourth and final part - return the response
        if (! silent)
        	append(" response "+ByteUtilities.toHexString(this.response)+'\n');
        doneTime = System.currentTimeMillis();
        busy = false;
        closePortIfNotActiveModule();
        return this.response;
	}
	
	/**
	 * Sends a write command and checks for the acknowledgement byte.
	 */
	public byte[] write(byte[] command) throws CommandException {
		busy = true;
		// The command must have at least 3 bytes. For a bit rate change it needs 4, because
		// handleBaudRateChange reads command[3].
		boolean baudChange = (command[2] == R2Module.REG_UART_DATA_RATE);
		if (! silent) { append("command "+ByteUtilities.toHexString(command)); }
		this.command = command;
		this.response = null;
		try {
			openPort();
			serialPort.setTimeoutTx(TRANSMIT_TIMEOUT);
		} catch (Exception e) {
			throwCommandException((byte) -10, "Failed opening port.", e);
		}

		// second part - attempt to send the command
		try {
    		serialPort.rxFlush();
			serialPort.setRTS(true);
			serialPort.putData(command);
			serialPort.txDrain();
		} catch (IOException e) {
			throwCommandException((byte) -10, "Failed sending command.", e);
			
		}
		// third part - attempt to read the response from the Module
		this.response = new byte[1];
		try {
			response[0] = (byte) serialPort.getByte();
			if (response[0] == R2ModuleCommand.CMD_NACK) {
				throwCommandException((byte) -10, "Received CMD_NACK response.");
			} else if (response[0] == (byte) 0xff) {
				// When there is no reply, an empty array is returned and logged instead of the
				// 0xff byte.
				this.response = new byte[0];
				// A bit rate change accepts no reply or a non-ACK reply and reopens the port at
				// the new rate instead of failing. The returned array is then empty or holds the
				// byte that arrived.
				if (baudChange) {
					logger.debug("Baud rate change yielded no response");
					handleBaudRateChange();
				} else {
					throwCommandException((byte) -10, "No response bytes received.");
				}
			} else if (response[0] != R2ModuleCommand.CMD_ACK) {
				if (baudChange) {
					logger.debug("Baud rate change yielded non-ACK response: " + ByteUtilities.toHexString(this.response));
					handleBaudRateChange();
				} else {
					throwCommandException((byte) -10, "Failed receiving CMD_ACK response.");
				}
			}
		} catch (IOException e) {
			throwCommandException((byte) -10, "Failed receiving response.", e);
		} finally {
			try {
				serialPort.setRTS(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (! silent) {
			append(" response " + ByteUtilities.toHexString(this.response) + '\n');
		}
		doneTime = System.currentTimeMillis();
		busy = false;
		closePortIfNotActiveModule();
		return this.response;
	}
	
	/**
	 * When the user issues a "Set System Bit Rate" (0x4E) command, don't expect a response. Also,
	 * store the new bit rate so it can be used for subsequent commands. Then, close and reopen the
	 * port in order to start using the new bit rate.
	 */
	private void handleBaudRateChange() {
		// The byte is the module's UART rate code, 1 to 5, mapped as setDataRate maps it to the
		// port codes 7 to 11. If reopening fails, this is only logged and the code stays stored,
		// so the next openPort uses it.
		int newBitRate = command[3] + 6;
		this.bitRate = newBitRate;
		closePort();
		try {
			openPort();
		} catch (Exception e) {
			logger.debug("Failed to open port after bit rate change to "
					+ newBitRate + ": " + e.getMessage());
		}
	}
	
	private static final byte[] NO_DATA = new byte[0];
	
	public byte[] readData()  throws CommandException {
		// A shared zero-length array is returned when nothing is pending. It has no elements, so
		// it cannot be modified.
		byte[] data = NO_DATA;
		
		try {
			openPort();
		} catch (Exception e) {
			throwCommandException((byte) -10, "Failed opening port.", e);
		}
		
		try {
			int bytesToRead = serialPort.rxReadyCount();
			if (bytesToRead > 0) {
				data = new byte[bytesToRead];
				// Exactly the count reported as ready must be read. A short read is a data error.
				if (bytesToRead != serialPort.getData(data)) {
					throwDataException((byte) -10, "Timed out reading incoming data.");
				}
				if (!silent) {
					append("data in: " + ByteUtilities.toHexString(data) + "\n");
				}				
			}
		} catch (Exception e) {
			throwDataException((byte) -10, "Failed reading incoming data.", e);
		}

		doneTime = System.currentTimeMillis();
		return data;
	}
	public void writeData(byte[] data) throws CommandException {
		long timeRequired = 0;
		long endTime = 0;
		
		try {
			openPort();
			
			// (#  of bytes * 10 bits per byte) / (# of bits per second) = total length of time
			//       to transmit X number of bytes, in milliseconds
			timeRequired = (long)(1000*10*(data.length+3) / getRealBitRate());
			
			// The end time is taken before sending, so the later sleep covers only what is left
			// after txDrain returns.
			endTime = System.currentTimeMillis()+timeRequired;
			
			serialPort.setTimeoutTx(0);
		} catch (Exception e) {
			throwCommandException((byte) -10, "Failed opening port.", e);
		}
		
		try {
			// Data goes out with RTS deasserted, the same state nCMDRaise sets. Commands assert
			// RTS.
			serialPort.setRTS(false);
			serialPort.putData(data);
			serialPort.txDrain();
			if (! silent) {
            	append("data out: " + ByteUtilities.toHexString(data) + "\n");
			}
		} catch (Exception e) {
			throwDataException((byte) -10, "Failed writing outgoing data.", e);
		}
		
		// Wait until the transmission is sure to be complete, then return the call
		timeRequired = endTime-System.currentTimeMillis();
		if(timeRequired > 0){
			try {
				Thread.sleep(timeRequired);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
		}
		doneTime = System.currentTimeMillis();
	}



	/**
	 * Try to wake up the module in the event that it is idle.  This can be
	 * run any time after opening the port.
	 * 
	 * @return the bytes the module sent back
	 */
	public byte [] wakeModuleIfIdle() {
		byte[] command = {(byte) 0xFF, (byte) 0x02, 
				(byte)0xFE, (byte) 0x58,};
		busy = true;
		if (! silent)
			append("(For waking up module if in idle mode) command "+ByteUtilities.toHexString(command));
		this.command = command;
		this.response = null;
        // try to open using the given port
        try {
        	openPort();
        	serialPort.setTimeoutTx(TRANSMIT_TIMEOUT);
        } catch (Exception e) {
            throwCommandException((byte) -10, "Failed opening port.", e);
        }        
        // second part - attempt to send the command
        try {
            serialPort.setRTS(true);
            try {
                Thread.sleep(THREE_CHAR_PAUSE);
                forceDataCheck();
            } catch(Exception fdException){
            	// purposefully ignored for now
            	System.out.println("forceDataCheck error: "+fdException);
            }            
    		serialPort.rxFlush();
            serialPort.putData(command);
            serialPort.txDrain();
        } catch (IOException e) {
            throwCommandException((byte) -10, "Failed sending command.", e);
        }

		
        // third part - attempt to read the response from the Module
        this.response = new byte[10];
        int bytesReturned = 0;
        try {
        	bytesReturned = serialPort.getData(this.response);
        } catch (IOException e) {
            throwCommandException((byte) -10, "Failed receiving response.", e);
        } finally{
        	try {
        		serialPort.setRTS(false);
        	} catch (IOException e) {
        		System.out.println(e);
        	}
        }
        // The array is trimmed to the bytes actually read, so a reply of 3 bytes returns a 3-byte
        // array.
        if(bytesReturned != this.response.length){
        	// Fix up the local var to have only the actual length that we got back
        	byte[] newResponse = new byte[bytesReturned];
        	for(int i = 0; i < bytesReturned; i++){
        		newResponse[i] = this.response[i];
        	}
        	this.response = newResponse;
        }
        // fourth and final part - return the response
        if (! silent)
        	append(" response "+ByteUtilities.toHexString(this.response)+'\n');
        doneTime = System.currentTimeMillis();
        busy = false;
        closePortIfNotActiveModule();
        return this.response;
	}
	
	
	
	public void setDataRate(int rateCode) throws CommandException {
		try {
			closePort();
			// Codes 1 to 5 map to openPort codes 7 to 11. Code 0 is turned into a
			// CommandException. Any other code leaves the port closed without an error.
			switch(rateCode){
				// 2400 is no longer supported, so throw exception if user wants this rate
				case 0:
					throw new Exception("Data rate of 2400 no longer supported");
				case 1:
					openPort(DTSerialIOComm.BR_9600);logger.debug("Setting Data Rate of 9600");
					break;
				case 2:
					openPort(DTSerialIOComm.BR_19200);logger.debug("Setting Data Rate of 19200");
					break;
				case 3:
					openPort(DTSerialIOComm.BR_38400);logger.debug("Setting Data Rate of 38400");
					break;
				case 4:
					openPort(DTSerialIOComm.BR_57600);logger.debug("Setting Data Rate of 57600");
					break;
				case 5:
					openPort(DTSerialIOComm.BR_115200);logger.debug("Setting Data Rate of 115200");
					break;
			}
		}catch(Exception e){
			logger.debug("Failed opening port: "+e);
			throwCommandException((byte) -10, "Failed opening port: "+e.getMessage(), e);
		}
	}
	/**
	 * The default code 7 is the one setDataRate logs as 9600.
	 */
	private int bitRate = DTSerialIOComm.BR_9600;

    public void openPort() throws Exception {
        openPort(bitRate, TRANSMIT_TIMEOUT, RECEIVE_TIMEOUT);
    }

	/**
	 * The code is kept so that every later openPort() call reopens at this rate.
	 */
	private void openPort(int bitRate) throws Exception {
		this.bitRate = bitRate;
		openPort();
	}
	
	/**
	 * Raising nCMD means deasserting RTS.
	 */
	public void nCMDRaise() {
		try {
			serialPort.setRTS(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lowering nCMD means asserting RTS.
	 */
	public void nCMDLower() {
		try {
			serialPort.setRTS(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

package com.evvatro.mdk.desk;

import com.evvatro.mdk.module.DataReader;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.DataListener;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The DataHandler class routes incoming data from a module to interested DataReader objects.
public class DataHandler implements DataListener 
{
	final Logger logger = LoggerFactory.getLogger(DataHandler.class);
	// Module from which to read
	private Module module;
	// DataReaders to get the new data
	private DataReader[] dataReaders; 

	// Construct with the DataReaders:
	public DataHandler(DataReader[] dataReaders) {
		// This constructor does not register with a module; setModule must be called for any data
		// to arrive.
		this.dataReaders = dataReaders;
	}

	// Construct with Module and DataReader:
	public DataHandler(Module module, DataReader dataReader) {
		this.dataReaders = new DataReader[] { dataReader }; 
		setModule(module);
	}

	// Set up communication with Module 
	public void setModule(Module module) {
		this.module = module;
		if (module != null) {
			// A null module clears the field but leaves any earlier listener registration in
			// place.
			module.getSerialComm().setDataListener(this);
		}
	}

	public void youGotData() {
		// Without a module there is nothing to read, so the notification is dropped.
		if (module == null)	{
			return;
		}
		// Handle the data on the AWT event thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				handleData();
			}
		});
	}

	// Get the data and send to the appropriate reader 
	public void handleData() {
		try {
			// One read per notification, and every reader receives the same array.
			byte data[] = module.readData();
			for (DataReader reader: dataReaders) {
				reader.readData(data);	
			}
		} catch (CommandException e) {
			logger.debug("\nDataHandler: "+e.getMessage());
			if (logger.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	}
}

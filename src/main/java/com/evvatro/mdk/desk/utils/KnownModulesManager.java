package com.evvatro.mdk.desk.utils;

import com.evvatro.mdk.desk.Main;
import com.evvatro.mdk.desk.serial.DesktopSerialIOComm;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.KnownModule;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps known modules and user-given names, each keyed by module address and saved with Java
 * serialization in a per-version folder. On construction it offers to import lists from older
 * versions and folders.
 */
public class KnownModulesManager
{
	/**
	 * Linx folder inside the user's Local Application Data folder.
	 */
	public static final String LOCAL_APP_DATA_LINX = System.getenv("LOCALAPPDATA") + "/Linx";
	/**
	 * Used as the old folder on every OS and as the current folder off Windows.
	 */
	public static final String USER_HOME_LINX = System.getProperty("user.home") + "/Linx";
	public String _linxUserFolderPath;
	public String _linxOldUserFolderPath;

	/**
	 * Shared by all instances and used as parent for error boxes and import prompts. It must be
	 * set before construction for the constructor's prompts to use it.
	 */
	private static Component errorParent = null;

	public static void setErrorParent(Component component) {
		errorParent = component;
	}

	private File knownModulesFile;
	private Map<Integer, KnownModule> knownModules;

	private List<ChangeListener> listeners = new LinkedList<ChangeListener>();

	private File givenNamesFile;
	private Map<Integer, String> givenNames;
	private Pattern versionRecognizer = Pattern.compile("([0-9])\\.([0-9])\\.([0-9])(\\.([0-9]+))?");

	private KnownModule activeModule = null;
	
	public KnownModulesManager()
	{
		
		// Check for OS, before making an intial determination
		// of the main application user data directory
		if(DesktopSerialIOComm.RUNNING_WINDOWS)
		{
			_linxUserFolderPath = LOCAL_APP_DATA_LINX;
		}
		else
		{
			_linxUserFolderPath = USER_HOME_LINX;
		}
		
		// Old directory, may have stuff in it to import (regardless
		// of what operating system is in use)
		_linxOldUserFolderPath = USER_HOME_LINX;

		/*
		 * Read known modules.
		 */
		loadKnownModules();

		/*
		 * Read from the names file, and set up new names file.
		 */
		loadGivenNames();

		// Known modules must be loaded first: when no names file exists yet, the given names are
		// seeded from them. Declining an import also deletes that folder's names file before the
		// name imports below run. Both maps are then written back so the current version folder
		// holds both files; a write failure is ignored here.
		try
		{
			writeKnownModules();
			writeGivenNames();
		}
		catch (IOException e1)
		{
		}
	}

	public KnownModule getActiveModule() {
		return activeModule;
	}

	/**
	 * Lookup creates and saves a known module if none matches the address and type.
	 */
	public void setActiveModule(Module module) {
		KnownModule mod = null;
		if (module != null)
			mod = getKnownModule(module.getLocalAddress(), module.getType(), module.getFreq());
		activeModule = mod;
	}

	public boolean hasActiveModule() {
		return activeModule != null;
	}

	private void loadGivenNames()
	{
		// Names live at <root>/WDDevApp/<Main.VERSION>/names_data_map.serialized, one file per
		// program version.
		givenNamesFile = new File(_linxUserFolderPath + "/WDDevApp/" + Main.VERSION + "/names_data_map.serialized");
		givenNamesFile.getParentFile().mkdirs();
		try
		{
			if (givenNamesFile.exists())
			{
				givenNames = readGivenNames();
			}
			else
			{
				givenNames = new HashMap<Integer, String>();

				for (KnownModule knownModule : knownModules.values())
				{
					if (knownModule.getName() != null)
					{
						givenNames.put(knownModule.getAddress(), knownModule.getName());
					}
				}
			}
		}
		catch (IOException e)
		{
			LayoutHelpers.stdErrBox(errorParent, "KnownModulesManager", e);
		}


		// Import all given names files found in old directory
		// (pre versioning -- only one version of program
		// was running when this was in effect)
		File oldGivenNamesFile = new File(_linxOldUserFolderPath + "/names_data_map.serialized");
		// Imports only add addresses not yet named, so current names win, and earlier sources win
		// over later ones. Order: old root, then old version folders, then current version
		// folders. Re-reading the current file adds nothing.
		importGivenNames(oldGivenNamesFile, givenNames);

		// Import all given names found in the version folders
		// (post versioning)
		File[] otherVersionFolders = getNewerFormatVersionFolders();

		for (File foundDir : otherVersionFolders) {
			oldGivenNamesFile = new File(foundDir, "names_data_map.serialized");
			
			importGivenNames(oldGivenNamesFile, givenNames);
		}
	}


	@SuppressWarnings("unchecked")
	private void loadKnownModules() {
		ObjectInputStream oisForKnownModules = null;

		try {

			knownModulesFile = new File(_linxUserFolderPath + "/WDDevApp/" + Main.VERSION + "/known_data_modules.serialized");
			if (!knownModulesFile.exists()) {
				knownModulesFile.getParentFile().mkdirs();
			} else {
				// An unreadable file starts an empty list below, so the imports still run.
				try {
					oisForKnownModules = new ObjectInputStream(new FileInputStream(knownModulesFile));
					knownModules = (Map<Integer, KnownModule>) oisForKnownModules.readObject();
				} catch (IOException | ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

			if (knownModules == null) {
				knownModules = new HashMap<Integer, KnownModule>();
			}

			// The oldest format sits directly in the old root, whose folder name "Linx" selects
			// the pre-versioning wording of the prompt.
			File oldestVersionKnownModulesFile = new File(_linxOldUserFolderPath + "/known_data_modules.serialized");
			askToImportIntoKnownModules(oldestVersionKnownModulesFile, knownModules);

			File[] versionFolders = getNewerFormatVersionFolders();

			for (File foundDir : versionFolders) {
				
				File olderKnownModulesFile = new File(foundDir, "known_data_modules.serialized");
				// Skips the current version's own folder so the user is never asked to import the
				// list just loaded.
				if (!olderKnownModulesFile.getParentFile().getName().equals(Main.VERSION))
					askToImportIntoKnownModules(olderKnownModulesFile, knownModules);
				
			}

		} finally {
			try {
				if (oisForKnownModules != null) {
					oisForKnownModules.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} // end loadKnownModules


	/**
	 * Compiles a list of Linx data folders that match the Linx program's version format - stores in an array
	 * 
	 * @return Returns a File[] of the folders contained in associated Linx root directory
	 */
	private File[] getNewerFormatVersionFolders() {

		// Filter for Linx version folders
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return versionRecognizer.matcher(file.getName()).matches();
			}
		};

		// Add both old and new to the list (if they are not equal), first from OLD folder, then NEW
		File[] oldVersionFolders = new File[0];

		/*
		 * Are old and new locations equal?
		 */
		if (!_linxOldUserFolderPath.equals(_linxUserFolderPath)) {
			
			// Old version folders are scanned only when the old and current roots differ,
			// otherwise every folder would be listed twice. listFiles returns null when the folder
			// does not exist.
			File oldRootDir = new File(_linxOldUserFolderPath + "/WDDevApp");
			oldVersionFolders = oldRootDir.listFiles(filter);

		}

		File curRootDir = new File(_linxUserFolderPath + "/WDDevApp");
		File[] curVersionFolders = curRootDir.listFiles(filter);

		return mergeFileLists(oldVersionFolders, curVersionFolders);
	}

	/**
	 * Merges two arrays of Files (handles null entries in the event of the a directory not existing. One will always exist, the other
	 * may not.
	 * 
	 * @param oldFiles
	 * @param curFiles
	 * @return The merged array
	 */
	private File[] mergeFileLists(File[] oldFiles, File[] curFiles) {

		if (oldFiles == null || oldFiles.length < 1)
			return curFiles;

		int oldLen = oldFiles.length;
		// curFiles is assumed non-null. The current version folder is created before any call, so
		// the current root exists. Example: 2 old plus 3 current gives 5, old ones first.
		int curLen = curFiles.length;

		File[] combined = new File[oldLen + curLen];

		System.arraycopy(oldFiles, 0, combined, 0, oldLen);
		System.arraycopy(curFiles, 0, combined, oldLen, curLen);

		return combined;
	}

	/**
	 * Compares another known modules list with the current instance's known modules list. (Other known modules list could be from an earlier
	 * version of the Linx application). Asks the user if they want to import the other version's known modules list into the current version,
	 * to avoid duplicating modules that were previously set up, etc. If yes is chosen, then those modules that are not recognized by the
	 * current known modules list are added to it. If no is chosen, that version's known modules list and its given names file are deleted,
	 * so the import is not offered again.
	 * 
	 * @param otherKnownModulesListFile
	 * @param currentKnownModulesMap
	 */
	@SuppressWarnings("unchecked")
	private void askToImportIntoKnownModules(File otherKnownModulesListFile, Map<Integer, KnownModule> currentKnownModulesMap) {

		boolean keepKnownModulesList = true; // False once the user declines to import the other list
		ObjectInputStream oisForOtherKnownModules = null;

		try {

			if (otherKnownModulesListFile.exists()) {

				Map<Integer, KnownModule> otherNotInCurrent = new HashMap<Integer, KnownModule>();
				oisForOtherKnownModules = new ObjectInputStream(new FileInputStream(otherKnownModulesListFile));
				Map<Integer, KnownModule> otherKnownModulesMap = (Map<Integer, KnownModule>) oisForOtherKnownModules.readObject();

				// Check other map against the current list to see which modules aren't recognized as being known tothis version, and
				// build a list of those
				for (Map.Entry<Integer, KnownModule> entry : otherKnownModulesMap.entrySet()) {
					// Only addresses missing from the current map are offered, so existing entries
					// are never overwritten.
					if (!currentKnownModulesMap.containsKey(entry.getKey())) {
						otherNotInCurrent.put(entry.getKey(), entry.getValue());
					}
				}

				// No dialog when the other list adds no new addresses; the file is then kept and
				// checked again on the next start.
				if (otherNotInCurrent.size() > 0) {

					String parentDirectoryName = otherKnownModulesListFile.getParentFile().getName();
					String versionDescription;

					// Matches versioning scheme?
					Matcher versionMatcher = versionRecognizer.matcher(parentDirectoryName);

					if (versionMatcher.matches()) {
						versionDescription = "version " + parentDirectoryName;
					} else {
						if (parentDirectoryName.equals("Linx")) {
							versionDescription = "a version before 1.1.5";
						} else {
							versionDescription = "another version";
						}
					}

					int result = JOptionPane.showConfirmDialog(errorParent, "A known modules list from " + versionDescription
							+ " of the software has been detected.\nDo you want to import its modules into the current instance of the software?",
							"Older Version Modules List", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);

					// Any answer other than Yes, including closing the dialog, counts as declining
					// and leads to deleting the other list.
					if (result == JOptionPane.YES_OPTION) {
						// User wants to add those unknown modules to the current instance
						for (Map.Entry<Integer, KnownModule> entry : otherNotInCurrent.entrySet()) {
							currentKnownModulesMap.put(entry.getKey(), entry.getValue());
						}
					} else {
						keepKnownModulesList = false;
					}
				} // End of if block that checks unrecognized modules in the other version; do they exist or not?
			} // end if block to check if other module list file exists or not

		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} finally {
			if (oisForOtherKnownModules != null) {
				try {
					oisForOtherKnownModules.close();
					// The stream is closed before deleting, so the file is not held open.
					// Declining also removes the names file in the same folder, so neither list is
					// offered or imported again.
					if (!keepKnownModulesList) {
						otherKnownModulesListFile.delete(); // User chooses not to keep the list, delete it so that we no longer ask
															// ourselves about this list

						String abspath = otherKnownModulesListFile.getAbsolutePath();
						// Cuts at the last separator to get the folder, e.g.
						// ".../WDDevApp/1.1.6/known_data_modules.serialized" gives
						// ".../WDDevApp/1.1.6".
						String path = abspath.substring(0, abspath.lastIndexOf(File.separator));

						File otherGivenNamesFile = new File(path + "/names_data_map.serialized");


						if (otherGivenNamesFile.exists())
						{
							otherGivenNamesFile.delete();
						}


					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Import all the names stored in the existing names_data_map.serialized file into the current file
	 * 
	 * @param oldGivenNamesFile
	 * @param currentGivenNamesMap
	 */
	@SuppressWarnings("unchecked")
	private void importGivenNames(File oldGivenNamesFile, Map<Integer, String> currentGivenNamesMap) {

		if (oldGivenNamesFile.exists()) {

			Map<Integer, String> oldGivenNamesMap = new HashMap<Integer, String>();
			ObjectInputStream oisOldGivenNames = null;

			try {

				oisOldGivenNames = new ObjectInputStream(new FileInputStream(oldGivenNamesFile));
				oldGivenNamesMap = (Map<Integer, String>) oisOldGivenNames.readObject();

				// Go through map and add those old names if the address
				// does not already exist in current names map
				for (Map.Entry<Integer, String> entry : oldGivenNamesMap.entrySet()) {
					if (!currentGivenNamesMap.containsKey(entry.getKey())) {
						currentGivenNamesMap.put(entry.getKey(), entry.getValue());
					}
				}

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (oisOldGivenNames != null) {
						oisOldGivenNames.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Moves the known module stored at the old address to the new address.
	 * @param oldAddress address of the known module to update
	 * @param newAddress that this known module's address needs to be changed to
	 */
	public void fireAddressChange(int oldAddress, int newAddress)
	{
		KnownModule knownModule = knownModules.get(oldAddress);
		if(knownModule != null) // known module exists at the old address?
		{
			// updating the address in the knownModule record found at the old address...
			knownModule.setAddress(newAddress);

			// ... that is where new address is written.
			// Setting if the ID# already exists will simply overwrite the
			// previous copy of this name since there can be only 1 name per ID#
			knownModules.put(newAddress, knownModule);
			
			// ... so that, to avoid duplicate ID#s in our
			// knownModules map (left over from previous, now-defunct ID#),
			// delete the known module from
			// the knownModules map that has the old ID#, it being defunct.
			removeKnownModule(oldAddress);

			// removeKnownModule has already rewritten the file, so the moved entry is persisted
			// before listeners run.
			fireChangeEvent(knownModule);
		}
	}

	public void fireNewKnownChange()
	{
		// For when a new known module is created, so listeners know right away
		fireChangeEvent(this);
	}

	private void fireChangeEvent(Object source)
	{
		ChangeEvent event = new ChangeEvent(source);

		// Listeners run synchronously on the caller's thread, in the order they were added.
		for (ChangeListener listener : listeners)
		{
			listener.stateChanged(event);
		}
	}

	public KnownModule[] getKnownModules()
	{
		return knownModules.values().toArray(new KnownModule[0]);
	}

	public KnownModule[] getKnownModules(Module.Type type, Integer... addressesToExclude)
	{
		List<KnownModule> modules = new LinkedList<KnownModule>();

		// An empty exclusion list excludes nothing.
		ArrayList<Integer> excludedAddresses = new ArrayList<Integer>(Arrays.asList(addressesToExclude));

		for (KnownModule module : knownModules.values())
		{
			if (module.getType() == type && !excludedAddresses.contains(module.getAddress()))
				modules.add(module);
		}

		return modules.toArray(new KnownModule[0]);
	}

	public KnownModule getKnownModule(int address, Module.Type type) {
		// This overload creates with freq F916, while the createIfAbsent overload below uses NONE.
		return getKnownModule(address, type, Module.Freq.F916, true);
	}

	public KnownModule getKnownModule(int address, Module.Type type, Module.Freq freq) {
		return getKnownModule(address, type, freq, true);
	}

	public KnownModule getKnownModule(int address, Module.Type type, boolean createIfAbsent) {
		return getKnownModule(address, type, Module.Freq.NONE, createIfAbsent);
	}

	public KnownModule getKnownModule(int address, Module.Type type, Module.Freq freq, boolean createIfAbsent)
	{
		KnownModule knownModule = knownModules.get(address);

		// An address stored with a different type counts as absent. When creating, the new module
		// replaces the stored one at that address.
		if (knownModule != null && knownModule.getType() != type)
			knownModule = null;

		if (knownModule == null && createIfAbsent == true)
		{
			knownModule = new KnownModule(address, type);

			try
			{
				// The name is taken from the given names, so a name outlives removal and
				// recreation of its module.
				knownModule.setName(getGivenName(address));
				knownModule.setFreq(freq);
				knownModule.setType(type);
				knownModules.put(address, knownModule);
				writeKnownModules();
			}
			catch (IOException e)
			{
				LayoutHelpers.stdErrBox(errorParent, "KnownModulesManager", e);
			}
		}

		return knownModule;
	}

	/**
	 * Returns a KnownModule matching the supplied Moniker
	 * @param moniker to search for
	 * @return KnownModule found; null if none found
	 */
	public KnownModule getModuleByMoniker(String moniker)
	{
		KnownModule returnValue = null;

		for (KnownModule knownModule : getKnownModules()) {
			// Returns the first match in the map's iteration order, which HashMap leaves
			// unspecified.
			if (knownModule.getMoniker().equals(moniker)) {
				returnValue = knownModule;
				break;
			}
		}

		return returnValue;
	}
	
	public KnownModule saveKnownModule(Module module)
	{
		KnownModule knownModule = null;

		try
		{
			knownModule = getKnownModule(module.getLocalAddress(), module.getType(), module.getFreq());
			knownModule.setModule(module);
		}
		catch (CommandException e)
		{
			LayoutHelpers.stdErrBox(errorParent, "KnownModulesManager", e);
		}

		return knownModule;
	}

	public String getMoniker(Module module)
	{
		try
		{
			KnownModule knownModule = getKnownModule(module.getLocalAddress(), module.getType(), module.getFreq());
			return knownModule.getMoniker();
		}
		catch (CommandException e)
		{
			LayoutHelpers.stdErrBox(errorParent, "KnownModulesManager", e);
		}

		// Returned only when the lookup throws CommandException.
		return "ZZZZZ";
	}

	public void removeKnownModule(int address)
	{
		knownModules.remove(address);

		try
		{
			writeKnownModules();
		}
		catch (IOException e)
		{
			LayoutHelpers.stdErrBox(errorParent, "KnownModulesManager", e);
		}
	}

	public void nameChanged(KnownModule knownModule)
	{
		// Names are kept in their own map and file keyed by address, so they survive removal of
		// the known module.
		givenNames.put(knownModule.getAddress(), knownModule.getName());

		try
		{
			writeGivenNames();
			writeKnownModules();
		}
		catch (IOException e)
		{
			LayoutHelpers.stdErrBox(errorParent, "KnownModulesManager", e);
		}

		fireChangeEvent(knownModule);
	}


	public KnownModule[] getConnectedModules() {
		return getConnectedModules(null);
	}

	/**
	 * Get an array of connected known modules that matches an optional module that is excluded from the output
	 * @param exceptedModule Module to exclude in the connectedModules array
	 * @return KnownModule array
	 */
	public KnownModule[] getConnectedModules(Module exceptedModule){
		ArrayList<KnownModule> connectedModules = new ArrayList<KnownModule>();
		for(KnownModule km : getKnownModules()){
			if(km.isConnected() && !km.getModule().equals(exceptedModule)){
				connectedModules.add(km);
			}
		}
		return connectedModules.toArray(new KnownModule[0]);
	}

	public boolean hasConnectedModule()
	{
		boolean bFoundConnectedModule = false;

		for (KnownModule km : getKnownModules())
		{
			bFoundConnectedModule = km.isConnected();

			if (bFoundConnectedModule)
				break;
		}

		return bFoundConnectedModule;
	}


	/**
	 * Returns if there is a connected DT module
	 * @return boolean connected DT present
	 */
	public boolean hasConnectedDT(){
		boolean bFoundDT = false;
		for(KnownModule km : getKnownModules()){
			bFoundDT = ( km.isConnected() && km.getType() == Module.Type.DT );
			if(bFoundDT)
				break;
		}
		return bFoundDT;
	}


	/**
	 * Returns if there is a connected Pro module
	 * @return boolean connected Pro present
	 */
	public boolean hasConnectedPro(){
		boolean bFoundPro = false;
		for(KnownModule km : getKnownModules()){
			// Both PR and PR_A count as Pro.
			bFoundPro = (km.isConnected() && km.getType() == Module.Type.PR) || (km.isConnected() && km.getType() == Module.Type.PR_A);
			if(bFoundPro)
				break;
		}
		return bFoundPro;
	}

	private void writeKnownModules() throws IOException
	{
		if (knownModules != null)
		{
			// Each write replaces the whole file with the current map. Nothing is written while
			// the map is null.
			try (FileOutputStream fos = new FileOutputStream(knownModulesFile);
					ObjectOutputStream oos = new ObjectOutputStream(fos))
			{
				oos.writeObject(knownModules);
			}
		}
	}

	private String getGivenName(int address) throws IOException
	{
		return givenNames.get(address);
	}

	@SuppressWarnings("unchecked")
	private Map<Integer, String> readGivenNames() throws IOException
	{
		// When the stored class cannot be loaded, an empty map is returned.
		Map<Integer, String> givenNames = new HashMap<Integer, String>();

		try (FileInputStream fis = new FileInputStream(givenNamesFile);
				ObjectInputStream ois = new ObjectInputStream(fis))
		{
			givenNames = (Map<Integer, String>) ois.readObject();

		}
		catch (ClassNotFoundException e)
		{

			e.printStackTrace();
		}

		return givenNames;
	}

	private void writeGivenNames() throws IOException
	{
		if (givenNames != null)
		{
			try (FileOutputStream fos = new FileOutputStream(givenNamesFile);
					ObjectOutputStream oos = new ObjectOutputStream(fos))
			{
				oos.writeObject(givenNames);
			}
		}
	}

	/**
	 * Determine if there is a KnownModule with this address in the written-to-file KnownModules
	 * 
	 * @param address
	 *            to find the KnownModule for
	 * @return boolean that reports if the check found a KnownModule with the given address
	 */
	public boolean containsModule(int address)
	{
		return knownModules.containsKey(address);
	}

	/**
	 * Determine if there is a KnownModule matching the passed one in the written-to-file KnownModules
	 * 
	 * @param km
	 *            KnownModule to search for
	 * @return boolean that reports if the check found a matching KnownModule
	 */
	public boolean containsModule(KnownModule km)
	{
		return knownModules.containsValue(km);
	}
}

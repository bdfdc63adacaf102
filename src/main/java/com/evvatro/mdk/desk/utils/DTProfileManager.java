/*
 * Keeps DT profiles as one serialized list in a file under the user's home. Every change reads the
 * whole list, edits it and writes it all back, with no copy kept between calls. I/O failures
 * become error boxes rather than exceptions.
 */
package com.evvatro.mdk.desk.utils;

import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.param.DTProfile;
import com.evvatro.mdk.module.param.Profile;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages a list of profiles, persisting to a user_home/Linx/DTProfiles.serialized file.
 */
public class DTProfileManager implements ProfileManager {
	
	private File profilesFile;
	private Component errorParent = null;

	/**
	 * Constructs and initializes the DTProfileManager.
	 * 
	 * @param errorParent the component for standard error boxes to be centered upon.
	 */
	public DTProfileManager(Component errorParent)
	{
		// Stored only for LayoutHelpers.stdErrBox, the sole place errors are reported.
		this.errorParent = errorParent;
		profilesFile = new File(System.getProperty("user.home")+"/Linx/DTProfiles.serialized");
		// FileOutputStream fails when the Linx directory is missing, so it is created first.
		profilesFile.getParentFile().mkdirs();
		if (!profilesFile.exists()) {
			// Seeds an empty list so the first read finds a valid stream.
			writeProfiles(new LinkedList<DTProfile>());
		}
	}
	
	/**
	 * Each save rereads the whole file and rewrites it; a failed read leaves the file as it is.
	 * Duplicates are appended, and a profile that is not a DTProfile throws ClassCastException.
	 */
	public void saveProfile(Profile newProfile) {
		// Reads the file afresh instead of using a cached list, so changes written by another
		// instance in the meantime are kept.
		List<DTProfile> profiles = readDTProfiles();
		if (profiles == null) {
			return;
		}
		profiles.add((DTProfile) newProfile);
		writeProfiles(profiles);
	}
	
	/**
	 * Same read-edit-write cycle as saveProfile; a failed read leaves the file untouched.
	 */
	public void deleteProfile(Profile profile) {
		List<DTProfile> profiles = readDTProfiles();
		if (profiles == null) {
			return;
		}
		// Removes only the first element equal to profile. If there is none, the same list is
		// written back.
		profiles.remove(profile);
		writeProfiles(profiles);
	}
	
	public List<Profile> readProfiles() {
		List<DTProfile> profiles = readDTProfiles();
		// A failed read, already reported by an error box, gives an empty list rather than null;
		// copying widens the element type from DTProfile to Profile.
		return profiles == null ? new LinkedList<Profile>() : new LinkedList<Profile>(profiles);
	}
	
	/**
	 * Any read failure shows an error box and returns null, so the file is not written over.
	 */
	public List<DTProfile> readDTProfiles() {
		// Stays null unless readObject succeeds, which is the signal callers use to skip writing.
		List<DTProfile> profiles = null;
		try (FileInputStream fis = new FileInputStream(profilesFile);
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			// The cast checks only that the object is a List; element types are checked when
			// elements are used.
			profiles = (List<DTProfile>) ois.readObject();
		} catch (ClassNotFoundException e) {
			LayoutHelpers.stdErrBox(errorParent,"ProfileManager",e);
		} catch (IOException e) {
			LayoutHelpers.stdErrBox(errorParent,"ProfileManager",e);
		}
		return profiles;
	}

	private void writeProfiles(List<DTProfile> profiles) {
		// FileOutputStream truncates an existing file on opening, and try-with-resources closes
		// both streams, the object stream first.
		try (FileOutputStream fos = new FileOutputStream(profilesFile);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(profiles);
		} catch (IOException e) {
			LayoutHelpers.stdErrBox(errorParent,"ProfileManager",e);
		}
	}
}

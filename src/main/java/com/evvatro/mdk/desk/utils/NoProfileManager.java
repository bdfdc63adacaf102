/*
 * ProfileManager that holds nothing: saves and deletes do nothing, and every read returns a new
 * empty list, so callers need no null check.
 */
package com.evvatro.mdk.desk.utils;

import com.evvatro.mdk.module.param.Profile;

import java.util.LinkedList;
import java.util.List;

/**
 * Stands in while no module is selected: it holds no profiles and ignores saves and deletes.
 */
public class NoProfileManager implements ProfileManager {

	public void saveProfile(Profile newProfile) {
	}

	public void deleteProfile(Profile profile) {
	}

	public List<Profile> readProfiles() {
		return new LinkedList<Profile>();
	}
}

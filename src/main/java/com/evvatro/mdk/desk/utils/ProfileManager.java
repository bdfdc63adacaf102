/*
 * Contract for saving, deleting and listing module profiles, so the desk can use any store through
 * these three calls.
 */
package com.evvatro.mdk.desk.utils;

import com.evvatro.mdk.module.param.Profile;

import java.util.List;

/**
 * A store of saved module profiles. Each module family keeps its own store.
 */
public interface ProfileManager {

	public void saveProfile(Profile newProfile);

	public void deleteProfile(Profile profile);

	/**
	 * Returns a fresh list, so the caller may keep or change it without touching the store.
	 */
	public List<Profile> readProfiles();
}

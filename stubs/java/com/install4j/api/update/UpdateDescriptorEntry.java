/*
 * Stand-in for the install4j installer runtime's UpdateDescriptorEntry (com.install4j.api.update),
 * which is not on any registry reachable here. Written from this project's caller
 * (ManualUpdater.checkForUpdate), which only tests an entry for null; the version is kept for
 * UpdateDescriptor's comparison.
 */
package com.install4j.api.update;

/**
 * One offered version: an <code>&lt;entry newVersion="1.2.3"/&gt;</code> element of the update
 * descriptor (see {@link UpdateChecker}).
 */
public class UpdateDescriptorEntry {

	/**
	 * Only a package-private field here; the install4j class exposes the offered version through
	 * its public getNewVersion().
	 */
	final String newVersion;

	UpdateDescriptorEntry(String newVersion) {
		this.newVersion = newVersion;
	}
}

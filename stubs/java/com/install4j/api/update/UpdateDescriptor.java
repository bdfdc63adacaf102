/*
 * Stand-in for the install4j installer runtime's UpdateDescriptor (com.install4j.api.update),
 * which is not on any registry reachable here. Written from this project's caller
 * (ManualUpdater.checkForUpdate). Only the member the project calls exists.
 */
package com.install4j.api.update;

import java.util.ArrayList;
import java.util.List;

/**
 * The versions offered by an update descriptor, read by
 * {@link UpdateChecker#getUpdateDescriptor(String, ApplicationDisplayMode)}, together with the
 * version installed here.
 */
public class UpdateDescriptor {

	private final List<UpdateDescriptorEntry> entries;
	private final String installedVersion;

	UpdateDescriptor(List<UpdateDescriptorEntry> entries, String installedVersion) {
		this.entries = new ArrayList<UpdateDescriptorEntry>(entries);
		this.installedVersion = installedVersion;
	}

	/**
	 * @return The entry with the highest version above the installed one, or null when no
	 *         entry is newer. With no known installed version, every entry counts as newer.
	 */
	public UpdateDescriptorEntry getPossibleUpdateEntry() {
		UpdateDescriptorEntry best = null;
		for (UpdateDescriptorEntry e : entries) {
			if (installedVersion != null
					&& compareVersions(e.newVersion, installedVersion) <= 0) {
				continue;
			}
			if (best == null || compareVersions(e.newVersion, best.newVersion) > 0) {
				best = e;
			}
		}
		return best;
	}

	/**
	 * Compares dotted versions part by part: parts that are both numbers by value (so 1.10 is
	 * above 1.9), other parts as text; a missing part counts as 0 (1.2 equals 1.2.0).
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("[.\\-_]");
		String[] pb = b.trim().split("[.\\-_]");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c;
			if (x.matches("\\d+") && y.matches("\\d+")) {
				c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
			}
			else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}

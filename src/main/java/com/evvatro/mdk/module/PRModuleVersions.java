/*
 * Defines the release-number bytes reported by PR series module firmware and groups them into two
 * lists, one of every known release and one of the PRC releases.
 */
package com.evvatro.mdk.module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class containing PR series module release numbers
 */
public class PRModuleVersions
{
	public static final byte RELEASE_NUM_868 = (byte) 0x22;
	public static final byte RELEASE_NUM_900_HH = (byte) 0x21;
	public static final byte RELEASE_NUM_900 = (byte) 0x20;
	public static final byte RELEASE_NUM_900_PRC = (byte) 0x25;
	public static final byte RELEASE_NUM_868_PRC = (byte) 0x24;
	public static final byte RELEASE_NUM_900_HPA = (byte) 0x26;
	
	/**
	 * PRC_VERSIONS holds a subset of these values, so a new PRC release number belongs in both
	 * lists.
	 */
	public static final List<Byte> ALL_VERSIONS = new ArrayList<Byte>(Arrays.asList(RELEASE_NUM_868, RELEASE_NUM_900_HH, RELEASE_NUM_900, RELEASE_NUM_900_PRC, RELEASE_NUM_868_PRC, RELEASE_NUM_900_HPA));
	
	public static final List<Byte> PRC_VERSIONS = new ArrayList<Byte>(Arrays.asList(RELEASE_NUM_900_PRC, RELEASE_NUM_868_PRC));
}

/*
 * Stand-in for the install4j installer runtime's ApplicationDisplayMode (com.install4j.api.update),
 * which is not on any registry reachable here. Written from this project's caller
 * (ManualUpdater.checkForUpdate). Only the constant the project uses exists.
 */
package com.install4j.api.update;

/**
 * How an update check or an updater presents itself.
 */
public enum ApplicationDisplayMode {
	/** With a graphical user interface. */
	GUI
}

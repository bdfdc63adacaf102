/*
 * Stand-in for the install4j installer runtime's UserCanceledException (com.install4j.api.context),
 * which is not on any registry reachable here. Written from this project's caller
 * (ManualUpdater.checkForUpdate), which catches it around the update check.
 */
package com.install4j.api.context;

/**
 * Thrown when the user cancels an operation that shows progress. This stand-in's update check
 * shows no progress dialog, so nothing throws it yet; it is declared so callers can handle a
 * cancel apart from a failure.
 */
public class UserCanceledException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserCanceledException() {
		super("Canceled by the user");
	}
}

/*
 * Stand-in for the install4j installer runtime's ApplicationLauncher (com.install4j.api.launcher),
 * which is not on any registry reachable here. Written from this project's caller
 * (ManualUpdater.checkForUpdate), which launches the updater application this way. No updater
 * application is installed with this build, so launching one only tells the user so. Only the
 * members the project calls exist.
 */
package com.install4j.api.launcher;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts applications that come with the installation, such as an updater.
 */
public class ApplicationLauncher {

	/** Exit value passed to {@link Callback#exited(int)} when the application is not there. */
	private static final int NOT_INSTALLED = 1;

	private ApplicationLauncher() {
	}

	/**
	 * Told what became of a launched application.
	 */
	public interface Callback {
		/** The application has ended with this exit value. */
		void exited(int exitValue);

		/** The application is about to shut the program down (e.g. to replace it). */
		void prepareShutdown();
	}

	/**
	 * How a launched application shows its window.
	 */
	public enum WindowMode {
		/** In a frame of its own. */
		FRAME
	}

	/**
	 * Would start the application with the given id in this process. No such application is
	 * installed with this build: this tells the user so (a message box, or standard error when
	 * there is no screen) and then reports {@link Callback#exited(int)} with a non-zero value;
	 * {@link Callback#prepareShutdown()} is never called, as nothing will shut the program
	 * down. Called off the event dispatch thread, the message box is shown on it and this
	 * returns without waiting.
	 *
	 * @param applicationId The installer's id for the application.
	 * @param arguments Arguments for the application (may be null).
	 * @param callback Told when the application has ended (may be null).
	 * @param windowMode How the application would show its window.
	 * @param parentWindow Owner of the message box (may be null).
	 */
	public static void launchApplicationInProcess(String applicationId, String[] arguments,
			Callback callback, WindowMode windowMode, Window parentWindow) {
		// Unlike install4j, which runs the installed application with this id inside the running
		// process and reports its real exit value when it ends, this stub starts nothing: it only
		// tells the user that no updater is there and reports exit value 1.
		String message = "No updater application is installed with this program"
				+ " (application id " + applicationId + ").\n"
				+ "Please download and install the new version by hand.";
		Runnable tell = () -> {
			if (GraphicsEnvironment.isHeadless()) {
				System.err.println(message);
			}
			else {
				JOptionPane.showMessageDialog(parentWindow, message, "Update",
						JOptionPane.INFORMATION_MESSAGE);
			}
			if (callback != null) {
				callback.exited(NOT_INSTALLED);
			}
		};
		if (SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless()) {
			tell.run();
		}
		else {
			SwingUtilities.invokeLater(tell);
		}
	}
}

package com.evvatro.mdk.desk;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.LinkLabel;

import java.awt.event.MouseEvent;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

/**
 * This class is used to update the application on the user's machine
 */
public class ManualUpdater {
	
	private JLabel checkLabel;
	/**
	 * A single thread runs every delayed label reset in scheduled order.
	 */
	private ScheduledExecutorService scheduler = Executors
				.newSingleThreadScheduledExecutor();
	
	public ManualUpdater() {
		checkLabel = new LinkLabel("Check for update", "Check for update") {
			public void mouseClicked(MouseEvent evt) {
				checkForUpdate();
			}
		};
	}
	
	public JLabel getCheckLabel() {
		return checkLabel;
	}
	
	/**
	 * Checks with the install4j update checker to see if a newer version is available for download and install
	 */
	private void checkForUpdate() {
		checkLabel.setText("Checking...");
		try {
			String urlSpec = System.getProperty("mdk.updateUrl", "https://updates.example/resources/software/wd/updates.xml");

			UpdateDescriptor update = UpdateChecker
					.getUpdateDescriptor(urlSpec,
										 ApplicationDisplayMode.GUI);

			// A null entry means no newer version is offered.
			UpdateDescriptorEntry u = update.getPossibleUpdateEntry();
			if (u == null) {
				checkLabel.setText("This is the latest version.");
				revertCheckLabel();
				return;
			}
		} catch (UserCanceledException uce) {
			// A user cancel resets the label without showing an error.
			revertCheckLabel();
			return;
		} catch (Exception e) {
			checkLabel.setText("Error...");
			LayoutHelpers.stdErrBox(checkLabel, e);
			revertCheckLabel();
			return;
		}
		// an update is available, so launch the updater application
		ApplicationLauncher.Callback callbackFinal = new ApplicationLauncher.Callback() {
			public void exited(int exitValue) {
				// Runs when the launched updater exits, restoring the label after the delay.
				checkLabel.setText("Check completed.");
				revertCheckLabel();
			}
			public void prepareShutdown() {
				// if it's time to shut down
				checkLabel.setText("Shutting down...");
			}
		};
		ApplicationLauncher.launchApplicationInProcess("122",
						null, callbackFinal, ApplicationLauncher.WindowMode.FRAME, null);
	}
	
	/**
	 * Resets the text of the check-for-update label after five seconds.
	 */
	private void revertCheckLabel() {
		// Each call queues its own reset five seconds later, so repeated clicks queue several
		// resets.
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				checkLabel.setText("Check for update");
			}
		},  5, TimeUnit.SECONDS);
	}
}

package com.evvatro.mdk.desk;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.LinkLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * This class is used to update the application on the user's machine
 */
public class ManualUpdater {
	
	private JLabel checkLabel;
	/**
	 * Resets the label on the event thread five seconds after its last start.
	 */
	private Timer revertTimer = new Timer(5000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			checkLabel.setText("Check for update");
		}
	});
	
	public ManualUpdater() {
		revertTimer.setRepeats(false);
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
		// A reset still pending from an earlier check must not overwrite this one's status.
		revertTimer.stop();
		checkLabel.setText("Checking...");
		// The descriptor is read on a thread of its own, so the window keeps painting; what it
		// finds is shown back on the event thread.
		new Thread(new Runnable() {
			public void run() {
				UpdateDescriptor update = null;
				Exception failure = null;
				try {
					String urlSpec = System.getProperty("mdk.updateUrl", "https://updates.example/resources/software/wd/updates.xml");

					update = UpdateChecker
							.getUpdateDescriptor(urlSpec,
												 ApplicationDisplayMode.GUI);
				} catch (Exception e) {
					failure = e;
				}
				final UpdateDescriptor found = update;
				final Exception failed = failure;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showCheckResult(found, failed);
					}
				});
			}
		}).start();
	}

	private void showCheckResult(UpdateDescriptor update, Exception failure) {
		if (failure instanceof UserCanceledException) {
			// A user cancel resets the label without showing an error.
			revertCheckLabel();
			return;
		} else if (failure != null) {
			checkLabel.setText("Error...");
			LayoutHelpers.stdErrBox(checkLabel, failure);
			revertCheckLabel();
			return;
		}
		// A null entry means no newer version is offered.
		UpdateDescriptorEntry entry = update.getPossibleUpdateEntry();
		if (entry == null) {
			checkLabel.setText("This is the latest version.");
			revertCheckLabel();
			return;
		}
		// an update is available, so launch the updater application
		ApplicationLauncher.Callback callback = new ApplicationLauncher.Callback() {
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
						null, callback, ApplicationLauncher.WindowMode.FRAME, null);
	}
	
	/**
	 * Resets the text of the check-for-update label after five seconds.
	 */
	private void revertCheckLabel() {
		// Each call restarts the one reset, so repeated clicks do not queue several.
		revertTimer.restart();
	}
}

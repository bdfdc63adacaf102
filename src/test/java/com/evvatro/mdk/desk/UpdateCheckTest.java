/*
 * Exercises the About box's update-check label. A click reads an update descriptor from the URL in
 * the mdk.updateUrl system property, and the label text reports the outcome. The descriptors are
 * written into a JUnit temp directory, and each step points the property at a new file before
 * clicking, so the steps depend on running in order inside one test.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvatro.mdk.Gui;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * About → "Check for update" against descriptor files, as the About box builds its label.
 */
class UpdateCheckTest {

	/**
	 * Provided fresh by JUnit for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void checkForUpdateAgainstMissingOlderAndNewerDescriptors() throws Exception {
		// Only the label is kept from the updater, and every click goes to it.
		JLabel check = Gui.onEdt(() -> new ManualUpdater().getCheckLabel());

		// An unreadable URL shows an error box; the label goes back five seconds later.
		System.setProperty("mdk.updateUrl", dir.resolve("missing.xml").toUri().toString());
		// Posted with invokeLater so this thread stays free to find and close the error box.
		SwingUtilities.invokeLater(() -> click(check));
		answer("missing.xml");
		// Read just after the box closes, before the label has returned to its normal text.
		assertEquals("Error...", Gui.onEdt(check::getText));
		Gui.waitFor(() -> check.getText().equals("Check for update"), 8000);

		// Nothing newer than 1.0.0 (version_properties.txt) is offered. The click returns at once,
		// showing "Checking..." while the descriptor is read.
		useDescriptor("older.xml", "<entry newVersion=\"0.9.0\"/><entry newVersion=\"1.0.0\"/>");
		// Clicking and reading the text happen in one event-thread task, so the text is taken
		// before the descriptor read can change it.
		assertEquals("Checking...", Gui.onEdt(() -> {
			click(check);
			return check.getText();
		}));
		// Both entries are at or below 1.0.0, so no update is offered.
		Gui.waitFor(() -> check.getText().equals("This is the latest version."), 8000);

		// A newer version starts the updater, which here tells that none is installed.
		useDescriptor("newer.xml", "<entry newVersion=\"1.2.0\"/>");
		// Posted again because the updater's message box is modal.
		SwingUtilities.invokeLater(() -> click(check));
		answer("No updater application is installed");
		assertEquals("Check completed.", Gui.onEdt(check::getText));
	}

	private void useDescriptor(String name, String entries) throws Exception {
		// Wraps the entries in an updateDescriptor root. A later call overwrites the property, so
		// only the newest file is checked.
		Path file = Files.writeString(dir.resolve(name), "<updateDescriptor>" + entries + "</updateDescriptor>");
		System.setProperty("mdk.updateUrl", file.toUri().toString());
	}

	/** Waits for the message box whose text (or error text) contains the words and presses its OK. */
	private static void answer(String words) throws Exception {
		Gui.answer(words, "OK");
	}

	private static void click(JLabel label) {
		// JLabel has no doClick, so a one-click MOUSE_CLICKED at (2,2) is dispatched straight to
		// the label, which runs its listeners synchronously on the calling thread.
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1,
				false));
	}
}

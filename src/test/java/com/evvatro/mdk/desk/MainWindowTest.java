/*
 * Starts the whole program and checks the empty main window. It looks at the labels and buttons
 * shown before any module is found, the single Welcome tab, hover help and the F1 shortcut. All
 * checks run in one event-thread task, and only the wait for MoreHelpDialog happens outside it.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.MoreHelpDialog;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class MainWindowTest {

	@Test
	void mainOpensTheWindowWithItsHelp() throws Exception {
		JFrame frame = Gui.startMain();
		Gui.onEdt(() -> {
			assertNotNull(Gui.label(frame, "No active module."));
			assertNotNull(Gui.label(frame, "No modules found."));
			assertNotNull(Gui.button(frame, "Documentation"));
			assertNotNull(Gui.button(frame, "About"));
			assertNotNull(Gui.button(frame, "- Remove"));
			assertTrue(Gui.button(frame, "+ Add").isEnabled());
			// With no active module, Show Commands starts disabled while + Add is already enabled.
			assertEquals(false, Gui.button(frame, "Show Commands").isEnabled());
			JTabbedPane tabs = Gui.find(frame, JTabbedPane.class, t -> true);
			assertEquals(1, tabs.getTabCount());
			assertEquals("Welcome", tabs.getTitleAt(0));

			// Hovering a widget shows its help in the help box.
			AbstractButton add = Gui.button(frame, "+ Add");
			// A MOUSE_ENTERED event at (1,1) with no clicks takes the place of moving the pointer
			// onto the button.
			add.dispatchEvent(new MouseEvent(add, MouseEvent.MOUSE_ENTERED,
					System.currentTimeMillis(), 0, 1, 1, 0, false));
			// The help box must then hold exactly the text of HelpKeys.ADD_KNOWN.
			assertNotNull(Gui.find(frame, JTextArea.class,
					t -> t.getText().equals(HelpKeys.ADD_KNOWN.getHelpText())));

			// F1 opens More Help.
			frame.getRootPane().dispatchEvent(new KeyEvent(frame.getRootPane(), KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
		// Polled outside the task, because the dialog may appear only after the key event has been
		// handled.
		assertNotNull(Gui.waitFor(() -> Gui.window(MoreHelpDialog.class), 5000));
	}
}

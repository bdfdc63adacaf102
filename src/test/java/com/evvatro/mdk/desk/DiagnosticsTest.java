/*
 * Tests the diagnostics tab, which stays hidden until a Ctrl+Shift click on the tab strip. It uses
 * a TabbedPane from Gui.showTabs instead of the full program, with a PRO and a DT StandIn. The
 * helper gives the tabs a module, reveals and selects the tab, and returns it. The test then types
 * command lines, presses Submit and compares the read-only response area.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRModule;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** The diagnostics tab as TabbedPane builds and reveals it, against PRO and DT stand-ins. */
class DiagnosticsTest {

	/**
	 * Title of the hidden tab; indexOfTab gives -1 for it until the Ctrl+Shift click adds it.
	 */
	private static final String DIAGNOSTICS = "Authorized Personnel Only";

	/** Makes the module the tabs' module, reveals the diagnostics tab by Ctrl+Shift+click and selects it. */
	private static ProDiagnosticsTab diagnostics(TabbedPane tabs, Module module) throws Exception {
		return Gui.onEdt(() -> {
			// Refreshing with the module comes first and leaves the tab hidden again, which is why
			// the -1 check holds on the second call as well.
			tabs.refresh(module);
			JTabbedPane pane = Gui.find(tabs, JTabbedPane.class, p -> true);
			assertEquals(-1, pane.indexOfTab(DIAGNOSTICS));
			// One left click at (5,5) with both Ctrl and Shift held.
			pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			pane.setSelectedIndex(pane.indexOfTab(DIAGNOSTICS));
			// The cast throws ClassCastException if the selected component is not the diagnostics
			// tab.
			return (ProDiagnosticsTab) tabs.getSelectedTabComponent();
		});
	}

	@Test
	void linesAreSentAsReadsOrWritesAndADtModuleIsRefused() throws Exception {
		try (StandIn proStandIn = new StandIn("PRO", 0x11223344, StandIn.tmpLink("pro"));
				StandIn dtStandIn = new StandIn("DT", 0x33445566, StandIn.tmpLink("dt"))) {
			PRModule pro = proStandIn.pro();
			DTModule dt = dtStandIn.dt();
			TabbedPane tabs = Gui.onEdt(() -> Gui.showTabs(new KnownModulesManager()));

			// A DT module is refused: the tab shows that no PRO is connected and keeps Submit
			// disabled.
			ProDiagnosticsTab dtTab = diagnostics(tabs, dt);
			Gui.onEdt(() -> {
				assertTrue(Gui.label(dtTab, "No PRO Module Connected.").isShowing());
				assertFalse(Gui.button(dtTab, "Submit").isEnabled());
				return null;
			});

			ProDiagnosticsTab tab = diagnostics(tabs, pro);
			Gui.onEdt(() -> {
				JTextArea commands = Gui.find(tab, JTextArea.class, JTextArea::isEditable);
				// The editable area takes the commands and the read-only one shows the responses;
				// Gui.find tells them apart by editability alone.
				JTextArea responses = Gui.find(tab, JTextArea.class, t -> !t.isEditable());
				// A read (third byte FE), a write, a blank line (skipped), the read again.
				commands.setText("FF 02 FE 52\nFF 02 52 07\n\nFF 02 FE 52");
				Gui.button(tab, "Submit").doClick();
				// One response line for each non-blank command, in order; the blank line produces
				// nothing.
				assertEquals("06 52 1A\n06\n06 52 07\n", responses.getText());

				// A refused write ends the run: the lines after it are not sent.
				commands.setText("FF 02 78 05\nFF 02 52 09");
				Gui.button(tab, "Submit").doClick();
				assertTrue(responses.getText().contains("CMD_NACK"));
				// Reads the module directly to check its state after the refused run.
				assertEquals(7, pro.getMaxTXRetries());

				// A line too short to hold a command id ends the run with a message.
				commands.setText("FF 02");
				Gui.button(tab, "Submit").doClick();
				assertTrue(responses.getText().contains("at least three bytes"));
				// Disposed inside the same event-thread task, before the try-with-resources closes
				// both StandIn objects.
				tabs.getApplicationFrame().dispose();
				return null;
			});
		}
	}
}

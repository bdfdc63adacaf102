/*
 * Checks the Command Set tab for each module kind end to end: three simulators are started once,
 * each gets a connected module, and all tests share one TabbedPane in one frame. Each test makes
 * its module the tabs' module, picks a command and item, sends, and compares the hex texts; since
 * the modules and tab are shared, a write in one test can be seen by later ones.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRCModule;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.ProCommands;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Command Set tabs as TabbedPane builds them, against PRO, PRC and DT stand-ins. */
class CommandSetTest {

	private static StandIn proStandIn, prcStandIn, dtStandIn;
	private static PRModule pro;
	private static PRCModule prc;
	private static DTModule dt;
	private static TabbedPane tabs;

	@BeforeAll
	static void start() throws Exception {
		// Distinct serials and links give each kind its own simulator and pseudo-terminal.
		proStandIn = new StandIn("PRO", 0x11223344, StandIn.tmpLink("pro"));
		prcStandIn = new StandIn("PRC", 0x22334455, StandIn.tmpLink("prc"));
		dtStandIn = new StandIn("DT", 0x33445566, StandIn.tmpLink("dt"));
		// As ModulesPanel's tryProProtocol, tryProRCProtocol and tryDTProtocol connect them.
		pro = proStandIn.pro();
		prc = prcStandIn.prc();
		dt = dtStandIn.dt();
		tabs = Gui.onEdt(() -> Gui.showTabs(new KnownModulesManager()));
	}

	@AfterAll
	static void stop() throws Exception {
		// The shared frame is disposed on the event thread before the three child processes are
		// stopped.
		Gui.onEdt(() -> {
			tabs.getApplicationFrame().dispose();
			return null;
		});
		proStandIn.close();
		prcStandIn.close();
		dtStandIn.close();
	}

	/** Makes the module the tabs' module, as ModulesPanel does, and selects its Command Set tab. */
	private static <T extends CommandDataTab> T commandTab(Module module, Class<T> type) throws Exception {
		// All steps run in one event-thread call: refresh switches the tabs to the module, the
		// first JTabbedPane in tree order gets its Command Set tab selected, and validate lays it
		// out before the selected component is cast, which fails with ClassCastException if the
		// tab kind differs.
		return Gui.onEdt(() -> {
			tabs.refresh(module);
			JTabbedPane pane = Gui.find(tabs, JTabbedPane.class, p -> true);
			pane.setSelectedIndex(pane.indexOfTab("Command Set"));
			tabs.getApplicationFrame().validate();
			return type.cast(tabs.getSelectedTabComponent());
		});
	}

	private static void pick(CommandDataTab tab, String command, String item) {
		tab.commandsCombo.setSelectedItem(command);
		tab.itemsCombo.setSelectedItem(item);
	}

	private static int innerWidth(JComponent c) {
		// Width left for children: a 1000-pixel tab with insets 5 and 5 gives 990.
		return c.getWidth() - c.getInsets().left - c.getInsets().right;
	}

	@Test
	void proReadShowsTheRegisterValue() throws Exception {
		ProCommandDataTab tab = commandTab(pro, ProCommandDataTab.class);
		Gui.onEdt(() -> {
			pick(tab, "Read", "Transmit Wait Timeout");
			assertEquals("FF 02 FE 50", tab.commandText.getText());
			assertTrue(tab.textArea.getText().contains("Transmit Wait Timeout"));
			// doClick runs the action at once on this thread, so the response text is already set
			// on the next line.
			tab.sendButton.doClick();
			assertEquals("06 50 10", tab.responseText.getText());

			// A four-register item fills four commands and sends them all.
			pick(tab, "Read", "User Destination Address");
			assertEquals("FF 02 FE 5D", tab.commandText4.getText());
			tab.sendButton.doClick();
			assertEquals("06 5A FF", tab.responseText.getText());
			assertEquals("06 5D FF", tab.responseText4.getText());
			return null;
		});
	}

	@Test
	void proWriteChangesTheRegister() throws Exception {
		ProCommandDataTab tab = commandTab(pro, ProCommandDataTab.class);
		Gui.onEdt(() -> {
			pick(tab, "Write", "Maximum Transmit Retries");
			assertTrue(tab.commandText.getText().startsWith("FF 02 52 "));
			tab.commandText.setText("FF 02 52 05");
			// postActionEvent fires the field's action listeners, sending as the Enter key does.
			tab.commandText.postActionEvent(); // Enter
			assertEquals("06", tab.responseText.getText());
			// Checks the register through the module itself, not just the reply text.
			assertEquals(5, pro.getMaxTXRetries());
			return null;
		});
	}

	@Test
	void aMultiWriteAfterTheCustomIdReadSendsAllFourFields() throws Exception {
		ProCommandDataTab tab = commandTab(pro, ProCommandDataTab.class);
		Gui.onEdt(() -> {
			pick(tab, "Read NV", "Custom ID"); // two registers: fields 3-4 are hidden
			assertEquals("FF 02 FE 3A", tab.commandText2.getText());
			pick(tab, "Write", "User Destination Address");
			tab.sendButton.doClick();
			// Fields 3 and 4 were hidden by the two-register item, yet the four-register write
			// still fills the fourth reply.
			assertEquals("06", tab.responseText4.getText());
			return null;
		});
	}

	@Test
	void proKeyWritesPutBackForAnEncryptingModuleAreTheBuiltOnes() {
		ProCommands commands = new ProCommands(Module.Type.PR);
		// Copied, so the later type changes cannot alter the reference values.
		Map<String, String> built = new HashMap<>(commands.getCommandItems());
		// A version 1 module drops the key items; a version 2 module puts them back.
		commands.setMajorFirmwareVersion(1);
		commands.setType(Module.Type.PR);
		commands.setMajorFirmwareVersion(2);
		commands.setType(Module.Type.PR);
		assertEquals(built.get(ProCommands.WRITE_V_KEY), commands.getCommandItems().get(ProCommands.WRITE_V_KEY));
		assertEquals(built.get(ProCommands.WRITE_NV_KEY), commands.getCommandItems().get(ProCommands.WRITE_NV_KEY));
	}

	@Test
	void malformedCommandShowsTheParserMessageAndOnlyHexCanBeTyped() throws Exception {
		ProCommandDataTab tab = commandTab(pro, ProCommandDataTab.class);
		Gui.onEdt(() -> {
			tab.commandText.setText("FF 03 FE 52");
			tab.sendButton.doClick();
			// The parser's message is shown as is, trailing space included.
			assertEquals("Length byte of command did not match measured length. ", tab.responseText.getText());
			tab.commandText.setText("FF 02");
			tab.sendButton.doClick();
			assertEquals("The input does not match the proper command pattern. ", tab.responseText.getText());

			// Text holding anything but hex digits and spaces is dropped whole.
			tab.commandText.replaceSelection(" fe 0x52");
			tab.commandText.replaceSelection("g");
			// Both inserts were refused, leaving the earlier text.
			assertEquals("FF 02", tab.commandText.getText());
			tab.commandText.replaceSelection(" fe 52");
			assertEquals("FF 02 fe 52", tab.commandText.getText());
			return null;
		});
	}

	@Test
	void prcTabSendsItsOwnCommands() throws Exception {
		ProRCCommandDataTab tab = commandTab(prc, ProRCCommandDataTab.class);
		Gui.onEdt(() -> {
			pick(tab, "Read", "RC Control");
			assertEquals("FF 02 FE 6D", tab.commandText.getText());
			assertTrue(tab.textArea.getText().contains("RC Control"));
			tab.sendButton.doClick();
			assertEquals("06 6D 00", tab.responseText.getText());
			return null;
		});
	}

	@Test
	void dtReadShowsTheWholeResponseAndReadAssociatesAsksForTheCount() throws Exception {
		DTCommandDataTab tab = commandTab(dt, DTCommandDataTab.class);
		Gui.onEdt(() -> {
			pick(tab, "Read", "Device Name");
			assertEquals("3C 31 3E", tab.commandText.getText());
			assertTrue(tab.textArea.getText().contains("Device Name"));
			tab.sendButton.doClick();
			// 14 bytes: 3C 31, the 11 name bytes, 3E
			assertEquals("3C 31 48 55 4D 2D 39 30 30 2D 44 54 20 3E", tab.responseText.getText());
			pick(tab, "Read", "Associated Modules");
			// Queued rather than clicked here, because the count prompt is modal and would hold
			// this event-thread call until answered.
			SwingUtilities.invokeLater(tab.sendButton::doClick);
			return null;
		});
		JDialog ask = Gui.waitFor(() -> Gui.window(JDialog.class), 5000);
		Gui.onEdt(() -> {
			// The dialog's first text field gets the count 0.
			Gui.find(ask, JTextField.class, t -> true).setText("0");
			Gui.button(ask, "OK").doClick();
			return null;
		});
		// The reply arrives after the dialog closes, so an empty response text is polled as not
		// ready.
		assertEquals("3C 3A 00 3E", Gui.waitFor(() -> tab.responseText.getText().isEmpty() ? null
				: tab.responseText.getText(), 5000));
	}

	@Test
	void tabPartsAreLaidOutAfterAModuleChange() throws Exception {
		DTCommandDataTab dtTab = commandTab(dt, DTCommandDataTab.class);
		Gui.onEdt(() -> {
			// The cast picks the single-module refresh overload for null.
			tabs.refresh((Module) null); // the module is released
			tabs.getApplicationFrame().validate();
			// The label's box spans the tab, as BorderLayout lays it out.
			assertEquals(innerWidth(dtTab), dtTab.NO_MODULES_LABEL.getParent().getWidth());
			return null;
		});
		ProCommandDataTab proTab = commandTab(pro, ProCommandDataTab.class);
		Gui.onEdt(() -> {
			// Narrowing the frame checks that the command box follows the new width; the size is
			// put back for later tests that share the frame.
			tabs.getApplicationFrame().setSize(900, 800);
			tabs.getApplicationFrame().validate();
			assertEquals(innerWidth(proTab), proTab.commandBox.getWidth());
			tabs.getApplicationFrame().setSize(1000, 800);
			return null;
		});
	}
}

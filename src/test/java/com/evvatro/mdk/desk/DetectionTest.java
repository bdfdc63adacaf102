/*
 * Drives the whole program from Gui.startMain through a chain of StandIn modules made on separate
 * /dev/ttyUSB-detect paths, and waits on the program's own port scan instead of calling it. Each
 * nested try opens the next module while the previous one is still active. It waits until the new
 * one is listed with a PlayButton, then closes the active one, so the program must hand activity
 * to the remaining row. awaitActive, isRow, row and tabTitles read the frame and panel fields that
 * the first test sets. The second test builds its own TabbedPane and ModulesPanel and uses neither
 * field.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.EjectButton;
import com.evvatro.mdk.desk.widget.PlayButton;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The program's port scan finds DT, PRO and PRC stand-ins on /dev/ttyUSB links: a second module
 * shows under Available, and stopping the active one makes the other active with its tab set.
 */
class DetectionTest {

	/**
	 * Expected tab titles, in order, for each module type. awaitActive compares the whole list
	 * with equals, so an extra, missing or reordered tab keeps the wait from ever succeeding.
	 */
	private static final List<String> DT_TABS =
			Arrays.asList("Advanced Configuration", "Network", "Wireless Chat", "Command Set");
	private static final List<String> PRO_TABS =
			Arrays.asList("Advanced Configuration", "Wireless Chat", "Command Set");
	private static final List<String> PRC_TABS =
			Arrays.asList("RC Configuration", "Advanced Configuration", "Command Set");

	/**
	 * Limit in milliseconds passed to Gui.waitFor for every wait that depends on the port scan.
	 */
	private static final long SCAN = 60000;

	private JFrame frame;
	private ModulesPanel panel;

	@Test
	void detectsEachKindAndFollowsPlugging() throws Exception {
		// Set to false before startup and again at the end. The DT made first is then the module
		// expected to become active.
		PreferenceManager.putProFirst(false);
		frame = Gui.startMain();
		panel = Gui.onEdt(() -> Gui.find(frame, ModulesPanel.class, p -> true));
		// The process id keeps these paths apart from those of other test JVMs; a pid of 4242, for
		// example, gives /dev/ttyUSB-detect-4242-dt.
		String prefix = "/dev/ttyUSB-detect-" + ProcessHandle.current().pid() + "-";

		try (StandIn dt = new StandIn("DT", 0x2D000001, prefix + "dt")) {
			awaitActive(0x2D000001, Module.Type.DT, DT_TABS);
			try (StandIn pro = new StandIn("PRO", 0x3E000002, prefix + "pro")) {
				// Waiting for a PlayButton rather than just a row means the PRO is listed but not
				// active, since the DT's row still holds the EjectButton.
				Gui.waitFor(() -> isRow(0x3E000002, PlayButton.class), SCAN);
				// Closing the active DT's port leaves the PRO as the only module, so the program
				// has to make it active and rebuild the tabs for type PR.
				dt.close();
				awaitActive(0x3E000002, Module.Type.PR, PRO_TABS);
				// The closed DT must also drop out of the connected rows, not merely lose its
				// active state.
				assertNull(Gui.onEdt(() -> row(0x2D000001)));
				try (StandIn prc = new StandIn("PRC", 0x4C000003, prefix + "prc")) {
					Gui.waitFor(() -> isRow(0x4C000003, PlayButton.class), SCAN);
					pro.close();
					awaitActive(0x4C000003, Module.Type.PRC, PRC_TABS);
					assertNull(Gui.onEdt(() -> row(0x3E000002)));
				}
			}
		}
		// Puts the preference back to false for tests that start the program after this one.
		PreferenceManager.putProFirst(false);
	}

	/** A port check that throws leaves the scan going: plugging a module in checks the ports again. */
	@Test
	void aFailedPortCheckDoesNotStopTheScan() throws Exception {
		// Counts calls to checkPorts. The override throws on every call, so the count rises past
		// one only if checks keep coming after a failure.
		AtomicInteger checks = new AtomicInteger();
		TabbedPane tabs = Gui.onEdt(() -> Gui.showTabs(new KnownModulesManager()));
		// The panel is not stored; the test relies on constructing it to start the port checks
		// that reach the override.
		Gui.onEdt(() -> new ModulesPanel(tabs, tabs.getApplicationFrame()) {
			@Override
			public void checkPorts(String[] portNames) {
				checks.incrementAndGet();
				throw new IllegalStateException("port check failed");
			}
		});
		Gui.waitFor(() -> checks.get() > 0, 10000);
		// Snapshot taken after at least one failed check. A later rise, prompted by the new port
		// below, shows the checks went on despite the exception.
		int before = checks.get();
		try (StandIn dt = new StandIn("DT", 0x2D000004, "/dev/ttyUSB-detect-" + ProcessHandle.current().pid() + "-fail")) {
			Gui.waitFor(() -> checks.get() > before, 10000);
		}
		// Disposes the window that Gui.showTabs created for this test.
		Gui.onEdt(() -> {
			tabs.getApplicationFrame().dispose();
			return null;
		});
	}

	/** Waits until the module is the active row, showing its address, known, with the tab set. */
	private void awaitActive(int address, Module.Type type, List<String> tabs) throws Exception {
		// Eight upper-case hex digits: 0x3E000002 becomes "3E000002", the text the row must show
		// as a label or a button.
		String hex = String.format("%08X", address);
		// All four conditions are evaluated again on each poll until they hold together: the row
		// has an EjectButton, the tab titles match, the row shows the hex address, and the
		// known-modules manager lists this address with the expected type.
		Gui.waitFor(() -> isRow(address, EjectButton.class) && tabs.equals(tabTitles())
				&& (Gui.find(row(address), JLabel.class, l -> hex.equals(l.getText())) != null
						|| Gui.find(row(address), AbstractButton.class, b -> hex.equals(b.getText())) != null)
				&& Arrays.stream(panel.getKnownModulesManager().getKnownModules())
						.anyMatch(k -> k.getAddress() == address && k.getType() == type), SCAN);
	}

	private boolean isRow(int address, Class<? extends JButton> button) {
		// Null when no connected row has this address, which gives false.
		ModuleItemBox row = row(address);
		return row != null && Gui.find(row, button, b -> true) != null;
	}

	private ModuleItemBox row(int address) {
		// Looks only among getConnectedModuleItemBoxes and returns the first box with a matching
		// address, or null.
		for (ModuleItemBox box : panel.getConnectedModuleItemBoxes()) {
			if (box.getAddress() == address) {
				return box;
			}
		}
		return null;
	}

	private List<String> tabTitles() {
		// Uses the first JTabbedPane that Gui.find returns in the frame and collects its titles in
		// tab order.
		JTabbedPane tabs = Gui.find(frame, JTabbedPane.class, t -> true);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		return titles;
	}
}

/*
 * Runs the full program once for the whole class with a PRO and a DT StandIn, waits until the scan
 * lists both as connected rows, and keeps the frame, panel and StandIn objects in static fields.
 * The ordered tests build on each other: known modules are added in the first two, the PRO is
 * named in the third, the active module is changed in the fourth, and the PRO is unplugged in the
 * eighth. Rows are found by address among all ModuleItemBox components, and known rows are those
 * not in the connected list. Saved settings are checked through a fresh KnownModulesManager.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.BitCheckBox;
import com.evvatro.mdk.desk.widget.DropCheck;
import com.evvatro.mdk.desk.widget.EjectButton;
import com.evvatro.mdk.desk.widget.LinkLabel;
import com.evvatro.mdk.desk.widget.PlayButton;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRModule;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The jobs of the left column, in one program session with a PRO and a DT stand-in found by the
 * port scan. The tests run in order and share the session; the last one unplugs the PRO.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(90)
class LeftColumnTest {

	private static final int PRO = 0x11223344;
	private static final int DT = 0x22220000;
	/**
	 * The process id keeps these link paths apart from those of other test JVMs.
	 */
	private static final String LINK = "/dev/ttyUSB-left-" + ProcessHandle.current().pid();

	private static StandIn pro;
	private static StandIn dt;
	private static JFrame frame;
	private static ModulesPanel panel;

	@BeforeAll
	static void start() throws Exception {
		pro = new StandIn("PRO", PRO, LINK + "-pro");
		dt = new StandIn("DT", DT, LINK + "-dt");
		frame = Gui.startMain();
		panel = Gui.onEdt(() -> Gui.find(frame, ModulesPanel.class, p -> true));
		// Every test needs both rows connected, so startup waits up to 90 seconds for the scan to
		// list them.
		Gui.waitFor(() -> panel.getConnectedModuleItemBoxes().length == 2, 90000);
	}

	@AfterAll
	static void stop() throws Exception {
		pro.close();
		dt.close();
	}

	@Test
	@Order(1)
	void addKnownModule() throws Exception {
		// Read before the add because the new known module is expected to take the active module's
		// type.
		Module.Type type = Gui.onEdt(() -> panel.getActiveModule().getType());
		addKnown("xyz");
		// A non-hex entry brings the prompt back with an error. The next entry is trimmed and read
		// as hex, so " 1a2b " becomes 0x1A2B.
		JOptionPane again = Gui.optionPane("\"xyz\" is not a hex address");
		Gui.onEdt(() -> {
			Gui.find(again, JTextField.class, f -> true).setText(" 1a2b ");
			Gui.button(again, "OK").doClick();
			return null;
		});
		// A second Add that is cancelled must add nothing, leaving one known row.
		addKnown(null);

		// Returns null until exactly one known row exists, then the list itself.
		List<ModuleItemBox> known = Gui.waitFor(() -> knownRows().size() == 1 ? knownRows() : null, 5000);
		assertEquals(0x1A2B, known.get(0).getAddress());
		assertEquals(type, known.get(0).getKnownModule().getType());
		// A fresh manager reads what was saved, which shows the add was stored and not just drawn.
		assertNotNull(new KnownModulesManager().getKnownModule(0x1A2B, type, false));
	}

	@Test
	@Order(2)
	void selectAndRemoveKnownModules() throws Exception {
		addKnown("BEEF");
		addKnown("C0DE");
		// Three known rows: the one left by the first test plus BEEF and C0DE. Later steps refer
		// to them only by index in this list.
		List<ModuleItemBox> rows = Gui.waitFor(() -> knownRows().size() == 3 ? knownRows() : null, 5000);
		AbstractButton remove = Gui.onEdt(() -> Gui.button(frame, "- Remove"));
		// Addresses are captured now because the rows themselves are removed below.
		int keep = rows.get(0).getAddress();
		int named = rows.get(1).getAddress();
		Gui.onEdt(() -> {
			assertFalse(remove.isEnabled());
			// Shift-click selects the run back to the anchor, whichever way it goes.
			click(rows.get(2), 0, 1);
			// The plain click on row 2 put the anchor there, so this shift-click on row 0 selects
			// rows 0 to 2.
			click(rows.get(0), MouseEvent.SHIFT_DOWN_MASK, 1);
			assertTrue(rows.stream().allMatch(ModuleItemBox::isSelected));
			// A plain click starts again from the clicked row; a shift-click on it selects it alone.
			click(rows.get(1), 0, 1);
			// The plain click moved the anchor to row 1, so shift-clicking row 1 selects only it.
			// Shift-clicking row 2 afterwards selects rows 1 and 2 and leaves row 0 out.
			click(rows.get(1), MouseEvent.SHIFT_DOWN_MASK, 1);
			assertFalse(rows.get(2).isSelected());
			click(rows.get(2), MouseEvent.SHIFT_DOWN_MASK, 1);
			assertFalse(rows.get(0).isSelected());
			assertTrue(remove.isEnabled());
			nickname(rows.get(1)).setText("Keep");
			// postActionEvent fires the field's action as Enter would, saving the name before the
			// row is removed.
			nickname(rows.get(1)).postActionEvent();
			// Removes the selected rows 1 and 2. With nothing selected any more, Remove turns
			// disabled.
			remove.doClick();
			assertEquals(Arrays.asList(rows.get(0)), knownRows());
			assertFalse(remove.isEnabled());
			return null;
		});
		// A fresh manager shows the removal was saved: the kept address remains and the named one
		// is gone.
		KnownModulesManager saved = new KnownModulesManager();
		assertTrue(saved.containsModule(keep));
		assertFalse(saved.containsModule(named));

		// The name outlives the removal: adding the address again brings it back.
		addKnown(Integer.toHexString(named));
		// The re-added row is expected second, after the kept row, and shows the saved name.
		assertEquals("Keep", Gui.waitFor(() -> knownRows().size() == 2
				? nickname(knownRows().get(1)).getText() : null, 5000));
	}

	@Test
	@Order(3)
	void nicknameIsSavedShownAndSentToTheLcd() throws Exception {
		activate(PRO);
		Gui.onEdt(() -> {
			// The command log is opened before the rename so that the traffic the rename causes is
			// recorded.
			Gui.button(frame, "Show Commands").doClick();
			JTextField name = nickname(row(PRO));
			name.setText("Alpha");
			name.postActionEvent();
			return null;
		});
		LoggerDialog log = Gui.window(LoggerDialog.class);
		String[] titleAndText = Gui.onEdt(() -> {
			Gui.button(log, "Close").doClick();
			return new String[] { log.getTitle(), logText(log) };
		});
		// The log title joins the nickname and the StandIn's link path.
		assertEquals("Serial Commands for Alpha on " + pro.link, titleAndText[0]);
		// "Alpha" in the frame for the board's LCD.
		assertTrue(titleAndText[1].contains("41 6C 70 68 61"), titleAndText[1]);
		// The name is saved under the PRO's address and type PR.
		assertEquals("Alpha", new KnownModulesManager().getKnownModule(PRO, Module.Type.PR, false).getName());
	}

	@Test
	@Order(4)
	void playDoubleClickAndEjectChangeTheActiveModule() throws Exception {
		activate(PRO);
		Module proModule = Gui.onEdt(() -> panel.getActiveModule());
		// An unsaved configuration edit asks first; No keeps the active module.
		BitCheckBox edit = Gui.onEdt(() -> Gui.find((Container) tabbedPane().getSelectedTabComponent(),
				BitCheckBox.class, c -> c.isEnabled() && c.isShowing()));
		Gui.onEdt(() -> {
			edit.doClick();
			return null;
		});
		// Clicked through invokeLater so this thread is free while the confirmation is open;
		// Gui.optionPane then finds the question.
		SwingUtilities.invokeLater(() -> Gui.find(row(DT), PlayButton.class, b -> true).doClick());
		JOptionPane ask = Gui.optionPane("Discard unsaved changes?");
		Gui.onEdt(() -> {
			Gui.button(ask, "No").doClick();
			return null;
		});
		Gui.waitFor(() -> !ask.isShowing(), 5000);
		Gui.onEdt(() -> {
			assertSame(proModule, panel.getActiveModule());
			// A second click undoes the edit, so the Play click below switches modules without
			// asking.
			edit.doClick();

			Gui.find(row(DT), PlayButton.class, b -> true).doClick();
			assertEquals(Module.Type.DT, panel.getActiveModule().getType());
			assertTrue(tabTitles().contains("Network"));

			// A double click on a connected row makes it active, just as Play does.
			click(row(PRO), 0, 2);
			assertSame(proModule, panel.getActiveModule());
			assertFalse(tabTitles().contains("Network"));

			// Eject leaves no active module, yet both rows stay connected and no EjectButton
			// remains anywhere in the panel.
			Gui.find(row(PRO), EjectButton.class, b -> true).doClick();
			assertNull(panel.getActiveModule());
			assertTrue(Gui.label(frame, "No active module.").isShowing());
			assertEquals(2, panel.getConnectedModuleItemBoxes().length);
			assertNull(Gui.find(panel, EjectButton.class, b -> true));
			return null;
		});
	}

	@Test
	@Order(5)
	void addressMenusShowWhatTheModulesHold() throws Exception {
		// The module object behind the PRO row, which is the one the program talks to.
		Module proModule = Gui.onEdt(() -> row(PRO).getKnownModule().getModule());
		// Set behind the program's back: the menu reads it when it opens.
		((PRModule) proModule).setDestinationDSN(0x0A0B0C0D);
		// Only the first four PRO entries are compared; the DT menu below is compared whole, so it
		// must hold exactly these two.
		assertEquals(Arrays.asList("<html>DSN Address Mode</html>", "Destination DSN:0A0B0C0D",
				"Source DSN:11223344", "Volatile User Mask:FFFFFFFF"), menuTexts(PRO, "0A0B0C0D").subList(0, 4));
		assertEquals(Arrays.asList("Device Type:ED", "Network ID:AABBCCDD"), menuTexts(DT, "AABBCCDD"));
	}

	@Test
	@Order(6)
	void linksAndAbout() throws Exception {
		activate(PRO);
		Gui.onEdt(() -> {
			LinkLabel contact = Gui.find(frame, LinkLabel.class, l -> l.getText().equals("www.corvane.example"));
			JLabel version = Gui.label(frame, "Version " + Main.VERSION);
			assertEquals("1.0.0", Main.VERSION);
			assertTrue(contact.isShowing() && version.isShowing());
			assertTrue(Gui.label(frame, Module.getWindowTitle()).isShowing());
			dropCheck("Contact Corvane").doClick();
			dropCheck("About").doClick();
			// After the Contact and About toggles neither text shows, and one more Contact toggle
			// brings the contact link back.
			assertFalse(contact.isShowing() || version.isShowing());
			dropCheck("Contact Corvane").doClick();
			assertTrue(contact.isShowing());

			// No browser here: opening a link does nothing and breaks nothing.
			click(contact, 0, 1);
			// Clicking the link must not bring up any dialog.
			assertNull(Gui.window(JDialog.class));

			// The guide links follow the active module's type: only the PRO guide shows here, and
			// only the DT guide once the DT is active.
			assertTrue(docLink("HumPRO\u2122 900 Series Wireless Data Guide").isShowing());
			assertFalse(docLink("DT 900 Series Wireless Data Guide").isShowing());
			return null;
		});
		activate(DT);
		Gui.onEdt(() -> {
			assertFalse(docLink("HumPRO\u2122 900 Series Wireless Data Guide").isShowing());
			assertTrue(docLink("DT 900 Series Wireless Data Guide").isShowing());
			// Toggling Documentation hides the guide links.
			dropCheck("Documentation").doClick();
			assertFalse(docLink("DT 900 Series Wireless Data Guide").isShowing());
			return null;
		});
	}

	@Test
	@Order(7)
	void nicknameBeingEditedIsSavedWhenTheWindowCloses() throws Exception {
		JTextField name = Gui.onEdt(() -> nickname(row(DT)));
		Gui.onEdt(() -> {
			name.setText("Bravo");
			// The name is typed but not confirmed, so only the window closing can save it.
			name.requestFocus();
			return null;
		});
		// requestFocus takes effect later, and the closing must find this field focused.
		Gui.waitFor(() -> frame.getFocusOwner() == name, 5000);
		// Closing ends the program with System.exit; keep this JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Turns System.exit into a SecurityException that leaves the event-thread task and
				// reaches assertThrows.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, () -> Gui.onEdt(() -> {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				return null;
			}));
		} finally {
			// Removed in finally so that the tests after this one run without it.
			System.setSecurityManager(null);
		}
		// The text still being edited in the focused field was saved as the DT's name during the
		// close.
		assertEquals("Bravo", new KnownModulesManager().getKnownModule(DT, Module.Type.DT, false).getName());
	}

	@Test
	@Order(8)
	void commandLogShowsTheTrafficUntilItsPortGoesAway() throws Exception {
		activate(PRO);
		PRModule module = Gui.onEdt(() -> {
			Gui.button(frame, "Show Commands").doClick();
			return (PRModule) panel.getActiveModule();
		});
		LoggerDialog log = Gui.window(LoggerDialog.class);
		Gui.onEdt(() -> {
			// Cleared so the wait below can succeed only on traffic sent after this point.
			Gui.button(log, "Clear").doClick();
			assertEquals("", logText(log));
			return null;
		});
		// Called from the test thread to produce one command; the log shows it as a frame starting
		// with FF.
		module.getDestinationDSN();
		Gui.waitFor(() -> logText(log).contains("command [ FF "), 5000);
		Gui.onEdt(() -> {
			Gui.button(log, "Close").doClick();
			assertFalse(log.isShowing());
			Gui.button(frame, "Show Commands").doClick();
			// Show Commands brings back the same dialog instance rather than making a new one.
			assertSame(log, Gui.window(LoggerDialog.class));
			return null;
		});
		// Unplugging the PRO must close its log within 30 seconds; no later test uses the PRO.
		pro.close();
		Gui.waitFor(() -> !log.isShowing(), 30000);
	}

	@Test
	@Order(9)
	void anUnreadableKnownModulesFileStartsAnEmptyList() throws Exception {
		// Overwrites the saved known-modules file with three bytes that do not form a readable
		// list. A new manager must then start with none, which is why this test runs last.
		Files.write(Paths.get(KnownModulesManager.USER_HOME_LINX, "WDDevApp", Main.VERSION,
				"known_data_modules.serialized"), new byte[] { 1, 2, 3 });
		assertEquals(0, new KnownModulesManager().getKnownModules().length);
	}

	private static void addKnown(String text) throws Exception {
		// Posted with invokeLater because the Add prompt keeps the event thread busy while open;
		// Gui.optionPane waits for the prompt from this thread.
		SwingUtilities.invokeLater(() -> Gui.button(frame, "+ Add").doClick());
		JOptionPane ask = Gui.optionPane("Module address:");
		Gui.onEdt(() -> {
			// Null means pressing Cancel instead of entering an address.
			if (text == null) {
				Gui.button(ask, "Cancel").doClick();
			} else {
				Gui.find(ask, JTextField.class, f -> true).setText(text);
				Gui.button(ask, "OK").doClick();
			}
			return null;
		});
	}

	/** Makes the module with the address active with its Play button, unless it is already. */
	private static void activate(int address) throws Exception {
		Gui.onEdt(() -> {
			// No PlayButton means the row is active already. Either way it must end up holding the
			// EjectButton.
			PlayButton play = Gui.find(row(address), PlayButton.class, b -> true);
			if (play != null) {
				play.doClick();
			}
			assertNotNull(Gui.find(row(address), EjectButton.class, b -> true));
			return null;
		});
	}

	/** The texts of the address menu of the row once its second line holds the expected text. */
	private static List<String> menuTexts(int address, String expected) throws Exception {
		JMenu menu = Gui.onEdt(() -> Gui.find(row(address), JMenu.class, m -> true));
		Gui.onEdt(() -> {
			// Selecting the menu opens it, and the program reads the module's values then.
			menu.setSelected(true);
			return null;
		});
		try {
			return Gui.waitFor(() -> {
				List<String> texts = new ArrayList<String>();
				for (Component c : menu.getMenuComponents()) {
					// Each menu entry is cast to JLabel, so any other component type throws
					// ClassCastException.
					texts.add(((JLabel) c).getText());
				}
				// Null until the second entry holds the expected value, so Gui.waitFor keeps
				// polling while the read is still pending.
				return texts.get(1).contains(expected) ? texts : null;
			}, 5000);
		} finally {
			Gui.onEdt(() -> {
				// Runs in finally, so the menu is closed even when the wait fails.
				menu.setSelected(false);
				return null;
			});
		}
	}

	private static ModuleItemBox row(int address) {
		// Searches every ModuleItemBox in the panel, connected or known.
		return Gui.find(panel, ModuleItemBox.class, b -> b.getAddress() == address);
	}

	private static List<ModuleItemBox> knownRows() {
		List<ModuleItemBox> connected = Arrays.asList(panel.getConnectedModuleItemBoxes());
		// Known rows are the boxes not in the connected array; contains compares them with equals.
		return Gui.all(panel, ModuleItemBox.class, b -> !connected.contains(b));
	}

	private static JTextField nickname(ModuleItemBox row) {
		// The nickname field is picked by its component name, not its text.
		return Gui.find(row, JTextField.class, f -> "NICKNAME".equals(f.getName()));
	}

	private static TabbedPane tabbedPane() {
		return Gui.find(frame, TabbedPane.class, t -> true);
	}

	private static List<String> tabTitles() {
		JTabbedPane tabs = Gui.find(tabbedPane(), JTabbedPane.class, t -> true);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		return titles;
	}

	private static DropCheck dropCheck(String text) {
		return Gui.find(frame, DropCheck.class, d -> d.getText().equals(text));
	}

	private static LinkLabel docLink(String text) {
		return Gui.find(frame, LinkLabel.class, l -> l.getText().equals(text));
	}

	private static String logText(LoggerDialog log) {
		return Gui.find(log, JTextArea.class, t -> true).getText();
	}

	private static void click(Component c, int modifiers, int count) {
		// A synthetic click at (2,2) with the given modifiers and count; a count of 2 is the
		// double click that activates a row.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers,
				2, 2, count, false));
	}
}

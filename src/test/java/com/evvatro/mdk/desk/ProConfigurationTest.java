/*
 * Exercises the Advanced Configuration tab against one PRO StandIn that ConfigTabs.startWith
 * starts once for the class. All tests share the tab and the PRModule it reports as active. Tests
 * change the module directly through ConfigTabs.module, drive the tab with click, clickLater and
 * answer, and compare the widgets with values read back from the module. The module state and the
 * selected memory view carry over between tests. So most tests first call view to choose the
 * memory view they need, and some switch back to Write Settings at the end.
 */
package com.evvatro.mdk.desk;

import static com.evvatro.mdk.desk.ConfigTabs.answer;
import static com.evvatro.mdk.desk.ConfigTabs.at;
import static com.evvatro.mdk.desk.ConfigTabs.button;
import static com.evvatro.mdk.desk.ConfigTabs.click;
import static com.evvatro.mdk.desk.ConfigTabs.clickLater;
import static com.evvatro.mdk.desk.ConfigTabs.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.widget.ByteSpinner;
import com.evvatro.mdk.desk.widget.HexByteLabel;
import com.evvatro.mdk.desk.widget.HexIntText;
import com.evvatro.mdk.desk.widget.HexKeyText;
import com.evvatro.mdk.desk.widget.LEDCheckBox;
import com.evvatro.mdk.desk.widget.Resettable;
import com.evvatro.mdk.module.PRModule;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Advanced Configuration tab with a PRO stand-in, as the program finds and shows it. */
class ProConfigurationTest {

	private static StandIn pro;
	private static ProConfigurationTab tab;
	private static PRModule prModule;

	@BeforeAll
	static void start() throws Exception {
		pro = new StandIn("PRO", 0x11223344, StandIn.tmpLink("pro"));
		JFrame frame = ConfigTabs.startWith(pro.link);
		// Waits up to 20 seconds for the tab to be showing, since the program finds the module
		// through its port scan after startup.
		tab = Gui.waitFor(() -> Gui.find(frame, ProConfigurationTab.class, Component::isShowing), 20000);
		// Taken from the tab, so the tests act on the module object the tab itself uses.
		prModule = (PRModule) tab.getActiveModule();
	}

	@AfterAll
	static void stop() throws Exception {
		pro.close();
	}

	private static ByteSpinner spinner(String label) throws Exception {
		return at(tab, label, ByteSpinner.class);
	}

	private static int value(ByteSpinner spinner) throws Exception {
		// The spinner's value is an Integer; the cast lets callers compare it as an int.
		return Gui.onEdt(() -> (Integer) spinner.getValue());
	}

	private static void set(ByteSpinner spinner, int value) throws Exception {
		Gui.onEdt(() -> {
			spinner.setValue(value);
			return null;
		});
	}

	/** Selects the memory view (no unsaved edits), which re-reads the tab. */
	private static void view(String radio) throws Exception {
		// Clicks only when the radio is not already selected, so asking for the current view does
		// nothing.
		if (!Gui.onEdt(() -> button(tab, radio).isSelected())) {
			click(tab, radio);
		}
	}

	@Test
	void readFillsTheFieldsFromTheModule() throws Exception {
		view("Write Settings");
		module(() -> {
			// Changed on the module behind the tab's back, so only a fresh read can show it.
			prModule.setDestinationDSN(0x0A0B0C0D);
			return null;
		});
		// Selecting the tab reads the module.
		JTabbedPane tabs = Gui.onEdt(() -> (JTabbedPane) tab.getParent());
		Gui.onEdt(() -> {
			// Selecting another index first makes selecting this tab a real change, which is what
			// triggers the read.
			tabs.setSelectedIndex(2);
			tabs.setSelectedComponent(tab);
			return null;
		});
		Gui.onEdt(() -> {
			// Each field is found through its label's parent, so a label and its field must share
			// a container.
			assertEquals("0A0B0C0D", Gui.find(Gui.label(tab, "DESTDSN").getParent(), HexIntText.class, t -> true).getText());
			assertEquals("11223344", Gui.find(Gui.label(tab, "MYDSN").getParent(), HexIntText.class, t -> true).getText());
			assertEquals("0x20 [HUM-900-PRO]", Gui.find(Gui.label(tab, "RELEASE").getParent(), JTextField.class, t -> true).getText());
			assertEquals("2.1.0", Gui.find(Gui.label(tab, "FWVER").getParent(), JTextField.class, t -> true).getText());
			assertEquals("0", Gui.find(Gui.label(tab, "NVCYCLE").getParent(), JTextField.class, t -> true).getText());
			return null;
		});
		// Read All reads it again.
		module(() -> {
			prModule.setUARTMinTransUnit((byte) 48);
			return null;
		});
		click(tab, "Read All");
		assertEquals(48, value(spinner("BCTRIG")));
	}

	@Test
	void memoryViewSwitchReadsTheOtherMemoryAndAsksAboutEdits() throws Exception {
		view("Write Settings");
		module(() -> {
			// Different values in the two memories, 30 and 40, show which memory the spinner is
			// showing.
			prModule.setTXTimeout((byte) 30);
			prModule.programTXTimeout((byte) 40);
			return null;
		});
		click(tab, "Read All");
		assertEquals(30, value(spinner("DATATO")));
		view("Program Settings");
		assertEquals(40, value(spinner("DATATO")));

		// With an unsaved edit the switch asks first; No keeps the view and the edit.
		set(spinner("DATATO"), 41);
		// clickLater leaves this thread free while the confirmation is open, so answer can press
		// No.
		clickLater(tab, "Write Settings");
		answer("No");
		// No keeps Program Settings selected and the edited 41 in place.
		Gui.waitFor(() -> button(tab, "Program Settings").isSelected(), 10000);
		assertEquals(41, value(spinner("DATATO")));
		clickLater(tab, "Write Settings");
		answer("Yes");
		// Yes drops the edit and switches view, so the spinner shows the 30 set earlier.
		Gui.waitFor(() -> (Integer) spinner("DATATO").getValue() == 30, 10000);
	}

	@Test
	void editedFieldIsWrittenAndReadBack() throws Exception {
		view("Write Settings");
		// Programmed value saved first, so the check below can show that a write in Write Settings
		// leaves it alone.
		byte nv = module(() -> prModule.readnvUARTMinTransUnit());
		ByteSpinner bctrig = spinner("BCTRIG");
		set(bctrig, 50);
		// The changed colour marks an edit not yet written; Write returns the spinner to the
		// unchanged colour.
		assertEquals(Resettable.COLOR_CHANGED, Gui.onEdt(bctrig::getForeground));
		click(tab, "Write");
		assertEquals(Resettable.COLOR_UNCHANGED, Gui.onEdt(bctrig::getForeground));
		assertEquals(50, (int) module(() -> prModule.getUARTMinTransUnit()));
		assertEquals(nv, (byte) module(() -> prModule.readnvUARTMinTransUnit()));
		click(tab, "Read All");
		assertEquals(50, value(bctrig));
	}

	@Test
	void signedSpinnerStepsFromASetByte() throws Exception {
		Gui.onEdt(() -> {
			ByteSpinner signed = new ByteSpinner();
			signed.setByteValue((byte) -5);
			// Steps from the byte that was set, so -5 must become -4; reading it unsigned as 251
			// would give 252.
			signed.setValue(signed.getNextValue()); // as the up arrow does
			assertEquals(-4, signed.getByteValue());
			return null;
		});
	}

	@Test
	void nonVolatileWritesProgramTheNvRegisters() throws Exception {
		view("Program Settings");
		// Value saved first, so the check below can show that a write in Program Settings changes
		// only the programmed copy.
		byte vol = module(() -> prModule.getMaxTXRetries());
		set(spinner("MAXTXRETRY"), 9);
		click(tab, "Write");
		assertEquals(9, (int) module(() -> prModule.readnvMaxTXRetries()));
		assertEquals(vol, (byte) module(() -> prModule.getMaxTXRetries()));
		// Leaves the tab in the view most tests expect.
		view("Write Settings");
	}

	@Test
	void csmaCheckboxIsWrittenToEitherMemory() throws Exception {
		// Both current states are read first, since earlier tests may have left either one.
		byte nv = module(() -> prModule.readnvCSMAEnable()), vol = module(() -> prModule.getCSMAEnable());
		// One ENCSMA click and Write in each view flips that memory's value, so each must end as 1
		// minus its start: 0 becomes 1 and 1 becomes 0.
		for (String memory : new String[] { "Program Settings", "Write Settings" }) {
			view(memory);
			click(tab, "ENCSMA");
			click(tab, "Write");
		}
		assertEquals(1 - nv, (int) module(() -> prModule.readnvCSMAEnable()));
		assertEquals(1 - vol, (int) module(() -> prModule.getCSMAEnable()));
	}

	@Test
	void setDefaultsRestoresTheNvRegisters() throws Exception {
		view("Program Settings");
		module(() -> {
			// Programs 40 so that the default the test expects afterwards, 64, is a visible
			// change.
			prModule.programUARTMinTransUnit((byte) 40);
			return null;
		});
		click(tab, "Read All");
		assertEquals(40, value(spinner("BCTRIG")));
		clickLater(tab, "Set Defaults");
		answer("Yes");
		// The defaults are applied only after the Yes answer, so the spinner is polled rather than
		// read once.
		Gui.waitFor(() -> (Integer) spinner("BCTRIG").getValue() == 64, 10000);
		assertEquals(64, (int) module(() -> prModule.readnvUARTMinTransUnit()));
		view("Write Settings");
	}

	@Test
	void resetModuleReloadsTheVolatileRegisters() throws Exception {
		view("Write Settings");
		byte nv = module(() -> prModule.readnvUARTMinTransUnit());
		module(() -> {
			// Makes the volatile value differ from the programmed one, for example 64 becomes 65;
			// after the reset the test expects nv back.
			prModule.setUARTMinTransUnit((byte) (nv + 1));
			return null;
		});
		click(tab, "Read All");
		click(tab, "Reset Module");
		// The spinner shows nv without another Read All, so Reset Module also refreshes the tab.
		assertEquals(nv, value(spinner("BCTRIG")));
		assertEquals(nv, (byte) module(() -> prModule.getUARTMinTransUnit()));
	}

	@Test
	void writeAndClearKeySetTheKeyLeds() throws Exception {
		view("Write Settings");
		LEDCheckBox nkn = (LEDCheckBox) button(tab, "NKN");
		click(tab, "Encrypted Transmission"); // enables the key buttons
		// clickLater returns before the key dialog opens, so the dialog is then looked up by its
		// title.
		clickLater(tab, "Write Key");
		JDialog dialog = Gui.waitFor(() -> keyDialog("Write Key"), 10000);
		Gui.onEdt(() -> {
			// Sixteen bytes written as space-separated hex pairs.
			Gui.find(dialog, HexKeyText.class, t -> true).setText("01 23 45 67 89 AB CD EF 01 23 45 67 89 AB CD EF");
			button(dialog, "Non-Volatile").doClick();
			button(dialog, "Write Key").doClick();
			return null;
		});
		// The NKN LED turning on shows that the tab saw the non-volatile key being written.
		Gui.waitFor(nkn::isSelected, 10000);
		assertTrue(module(() -> prModule.getSecurityStatus().hasNonVolatileKey()));

		clickLater(tab, "Clear Key");
		JDialog clear = Gui.waitFor(() -> keyDialog("Clear Key"), 10000);
		Gui.onEdt(() -> {
			button(clear, "Non-Volatile").doClick();
			button(clear, "Clear Key").doClick();
			return null;
		});
		Gui.waitFor(() -> !nkn.isSelected(), 10000);
		assertFalse(module(() -> prModule.getSecurityStatus().hasNonVolatileKey()));
		// Clicked again so encryption is left as it was for the other tests.
		click(tab, "Encrypted Transmission");
	}

	private static JDialog keyDialog(String title) {
		for (Window w : Window.getWindows()) {
			// Matches a showing JDialog by exact title. It returns null until the dialog is up, so
			// Gui.waitFor keeps polling.
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	@Test
	void clearingOneExceptionFlagLeavesTheOthers() throws Exception {
		view("Write Settings");
		module(() -> {
			prModule.startJoin(); // sets JOIN in EEXFLAG1
			prModule.haltJoin();
			prModule.writeData("hello".getBytes()); // a sent packet sets TXDONE
			return null;
		});
		// Gives the sent packet time to set TXDONE before the flags are read.
		Thread.sleep(500);
		click(tab, "Read All");
		JMenu menu = Gui.onEdt(() -> Gui.find(tab, JMenu.class, m -> "EEXFLAG1".equals(m.getText())));
		// The flag value label is found two containers above the menu.
		HexByteLabel flags = Gui.onEdt(() -> Gui.find(menu.getParent().getParent(), HexByteLabel.class, l -> true));
		// 0x21 is JOIN at bit 5 (0x20) plus TXDONE at bit 0 (0x01).
		assertEquals("0x21", Gui.onEdt(flags::getText));
		Gui.onEdt(() -> {
			flagItem(menu, "Bit 0 - TXDONE").doClick();
			return null;
		});
		// Clearing only TXDONE leaves 0x21 with bit 0 off, which is 0x20.
		assertEquals(0x20, (int) module(() -> prModule.getEEXFLAG1()));
		Gui.onEdt(() -> {
			assertEquals("0x20", flags.getText());
			// The cleared flag's menu item is gone, while JOIN's item stays enabled.
			assertNull(flagItem(menu, "Bit 0 - TXDONE"));
			assertTrue(flagItem(menu, "Bit 5 - JOIN").isEnabled());
			return null;
		});
	}

	private static JMenuItem flagItem(JMenu menu, String textStart) {
		for (Component c : menu.getMenuComponents()) {
			// Matches on a text prefix, so the item text may go on past the bit name.
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(textStart)) {
				return (JMenuItem) c;
			}
		}
		return null;
	}

	@Test
	void joinInProgressStopsTheWrite() throws Exception {
		view("Write Settings");
		byte before = module(() -> prModule.getUARTMinTransUnit());
		ByteSpinner bctrig = spinner("BCTRIG");
		set(bctrig, before + 3);
		// haltJoin runs in finally, so the join ends even if an assertion fails and later writes
		// are not blocked.
		module(() -> prModule.startJoin());
		try {
			clickLater(tab, "Write");
			answer("OK"); // "A JOIN operation is in progress and serial writes are prohibited."
			assertEquals(before, (byte) module(() -> prModule.getUARTMinTransUnit()));
			// The edit stays marked changed, so the same click can write it once the join has
			// ended.
			assertEquals(Resettable.COLOR_CHANGED, Gui.onEdt(bctrig::getForeground));
		} finally {
			module(() -> prModule.haltJoin());
		}
		click(tab, "Write");
		// With the join halted, the same Write now stores before + 3, for example 64 becomes 67.
		assertEquals(before + 3, (int) module(() -> prModule.getUARTMinTransUnit()));
	}
}

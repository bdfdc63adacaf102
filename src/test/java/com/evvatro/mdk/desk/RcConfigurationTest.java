/*
 * Drives the RC Configuration tab of a running desk frame against two StandIn modules, a PRC and a
 * PRO, and checks each GUI action against the PRC's working registers (set/get) and stored
 * registers (program/read). One frame, tab and module are set up once in start and shared.
 * OrderAnnotation fixes the test order because each test leaves state the next one relies on: the
 * first three end on the Write Settings view, and the fourth makes the PRO active, which rebuilds
 * the tabs, so it must run last.
 */
package com.evvatro.mdk.desk;

import static com.evvatro.mdk.desk.ConfigTabs.answer;
import static com.evvatro.mdk.desk.ConfigTabs.button;
import static com.evvatro.mdk.desk.ConfigTabs.click;
import static com.evvatro.mdk.desk.ConfigTabs.clickLater;
import static com.evvatro.mdk.desk.ConfigTabs.module;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.ezdemo.DemoButtonLED;
import com.evvatro.mdk.desk.ezdemo.DemoPanel;
import com.evvatro.mdk.desk.widget.PlayButton;
import com.evvatro.mdk.module.PRModule;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The RC Configuration tab and its demo board with a PRC stand-in (and a PRO one beside it). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RcConfigurationTest {

	/**
	 * Serial numbers of the two StandIn instances; play matches them against PlayButton.getAddress
	 * to choose which module becomes active.
	 */
	private static final int PRC_SERIAL = 0x55667788, PRO_SERIAL = 0x11223344;
	private static StandIn prc, pro;
	private static JFrame frame;
	private static RcConfigurationTab tab;
	private static PRModule prcModule;

	@BeforeAll
	static void start() throws Exception {
		prc = new StandIn("PRC", PRC_SERIAL, StandIn.tmpLink("prc"));
		pro = new StandIn("PRO", PRO_SERIAL, StandIn.tmpLink("pro"));
		frame = ConfigTabs.startWith(prc.link, pro.link);
		play(PRC_SERIAL); // unless the PRC was made the active module already
		// Polls for up to 20000 ms until the frame holds a showing RcConfigurationTab.
		tab = Gui.waitFor(() -> Gui.find(frame, RcConfigurationTab.class, Component::isShowing), 20000);
		// Captured once; every register check in the tests goes through this reference.
		prcModule = (PRModule) tab.getActiveModule();
	}

	@AfterAll
	static void stop() throws Exception {
		prc.close();
		pro.close();
	}

	/** The Play button of an available module makes it the active one. */
	private static void play(int serial) throws Exception {
		// If no PlayButton carries the serial, nothing is clicked and no error is raised.
		Gui.onEdt(() -> {
			PlayButton play = Gui.find(frame, PlayButton.class, b -> b.getAddress() == serial);
			if (play != null) {
				play.doClick();
			}
			return null;
		});
	}

	/**
	 * Clicks the radio only when it is not already selected, so calling view twice leaves the view
	 * unchanged.
	 */
	private static void view(String radio) throws Exception {
		if (!Gui.onEdt(() -> button(tab, radio).isSelected())) {
			click(tab, radio);
		}
	}

	/** The Status Line Mask boxes; box i is bit i. */
	private static List<JCheckBox> mask() throws Exception {
		// The tests index these boxes by bit, so they depend on Gui.all returning the boxes in bit
		// order.
		return ConfigTabs.edt(() -> Gui.all(Gui.label(tab, "Status Line Mask").getParent(), JCheckBox.class, c -> true));
	}

	private static DemoPanel demo() throws Exception {
		return ConfigTabs.edt(() -> Gui.find(tab, DemoPanel.class, p -> true));
	}

	@Test
	@Order(1)
	void remoteControlBoxIsWrittenToTheSelectedMemory() throws Exception {
		// In Write Settings, Write changes only the working registers; the first half of the test
		// checks that the stored values stay put.
		view("Write Settings");
		module(() -> {
			// Zeroing the working registers and then using Read All starts every mask box and
			// control radio cleared, so the clicks below set known bits.
			prcModule.setRCStatusLineInputSelect((byte) 0);
			prcModule.setRCControl((byte) 0);
			return null;
		});
		click(tab, "Read All");
		// The stored values are taken before any Write, so later asserts can show that a
		// working-only write left them alone.
		byte nvMask = module(() -> prcModule.readRCStatusLineInputSelect());
		byte nvControl = module(() -> prcModule.readRCControl());
		List<JCheckBox> mask = mask();
		Gui.onEdt(() -> {
			mask.get(0).doClick();
			mask.get(2).doClick();
			button(tab, "All outputs are latched").doClick();
			return null;
		});
		click(tab, "Write");
		// Boxes 0 and 2 give 1 + 4 = 0x05, and the latched radio alone gives control 0x02.
		assertEquals(0x05, (int) module(() -> prcModule.getRCStatusLineInputSelect()));
		assertEquals(0x02, (int) module(() -> prcModule.getRCControl()));
		assertEquals(nvMask, (byte) module(() -> prcModule.readRCStatusLineInputSelect()));

		view("Program Settings");
		// Picks the direction opposite to stored bit 0: with nvControl 0 the C0 radio is clicked,
		// which sets bit 0, and otherwise Status clears it.
		click(tab, nvControl == 0 ? "Direction set by C0" : "Direction set by Status");
		click(tab, "Write");
		// Program Settings writes only the stored control, for example 0x00 becomes 0x01, while
		// the working control keeps the 0x02 written earlier.
		assertEquals(nvControl ^ 0x01, (int) module(() -> prcModule.readRCControl()));
		assertEquals(0x02, (int) module(() -> prcModule.getRCControl()));
		view("Write Settings");
	}

	@Test
	@Order(2)
	void resetLoadsAndDefaultsClearTheRemoteControlRegisters() throws Exception {
		view("Write Settings");
		module(() -> {
			// Stored control 0x03 (C0 direction plus latched) and stored mask 0x30 (bits 4 and 5)
			// are what Reset Module must load into the working registers and the controls.
			prcModule.programRCControl((byte) 0x03);
			prcModule.programRCStatusLineInputSelect((byte) 0x30);
			return null;
		});
		click(tab, "Reset Module");
		Gui.onEdt(() -> {
			assertTrue(button(tab, "Direction set by C0").isSelected());
			assertTrue(button(tab, "All outputs are latched").isSelected());
			// Boxes 4 and 5 match the bits of 0x30, and box 0 stays clear.
			assertTrue(mask().get(4).isSelected() && mask().get(5).isSelected() && !mask().get(0).isSelected());
			return null;
		});
		assertEquals(0x30, (int) module(() -> prcModule.getRCStatusLineInputSelect()));

		// The click must not wait, because Set Defaults opens a modal confirmation that answer
		// then accepts with Yes.
		clickLater(tab, "Set Defaults");
		answer("Yes");
		// The defaults land asynchronously, so the test polls for up to 10 s until both stored
		// registers read 0.
		Gui.waitFor(() -> prcModule.readRCControl() == 0 && prcModule.readRCStatusLineInputSelect() == 0, 10000);
		// Program Settings shows the stored values: control 0 selects Direction set by Status, and
		// mask bit 4 is clear.
		view("Program Settings");
		Gui.onEdt(() -> {
			assertTrue(button(tab, "Direction set by Status").isSelected());
			assertFalse(mask().get(4).isSelected());
			return null;
		});
		view("Write Settings");
	}

	@Test
	@Order(3)
	void demoBoardLineIsMadeAnOutputAndFollowsTheModule() throws Exception {
		view("Write Settings");
		module(() -> {
			prcModule.setRCControl((byte) 0); // direction set by the mask: the LEDs offer the menu
			// Mask 0xFF makes every line an input; Read All then loads this into the demo board.
			prcModule.setRCStatusLineInputSelect((byte) 0xFF);
			return null;
		});
		click(tab, "Read All");
		// Rows of the board: lines 0 and 7, 1 and 6, 2 and 5, 3 and 4.
		DemoButtonLED line1 = Gui.onEdt(() -> Gui.all(demo(), DemoButtonLED.class, b -> true).get(2));
		assertTrue(Gui.onEdt(line1::isEnabled)); // an input
		Gui.onEdt(() -> {
			// A right-button press with popupTrigger true opens the LED's context menu.
			line1.dispatchEvent(new MouseEvent(line1, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		// The popup lives in its own window, so shownItem searches all windows, for up to 5 s.
		JMenuItem output = Gui.waitFor(() -> shownItem("Output LED Momentary"), 5000);
		Gui.onEdt(() -> {
			output.doClick();
			return null;
		});
		assertEquals((byte) 0xFD, (byte) module(() -> prcModule.getRCStatusLineInputSelect()));
		assertFalse(Gui.onEdt(line1::isEnabled));

		// The output LED shows the line state the module reports (all lines low on the stand-in).
		Gui.onEdt(() -> {
			// Turns the LED on by hand; the board's polling must then replace this with the line
			// state the module reports.
			line1.setSelected(true);
			return null;
		});
		// Polls until a refresh turns the LED back off.
		Gui.waitFor(() -> !line1.isSelected(), 5000);
	}

	/**
	 * Returns the first showing menu item in any window whose text matches exactly, or null while
	 * none is shown.
	 */
	private static JMenuItem shownItem(String text) {
		for (Window w : Window.getWindows()) {
			JMenuItem item = Gui.find(w, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	@Test
	@Order(4)
	void demoBoardPollsOnlyWhileTheRcTabIsShown() throws Exception {
		// The timer is fetched once, so the later asserts watch the same timer even after the tabs
		// are rebuilt.
		Timer timer = demo().getTimer();
		JTabbedPane tabs = Gui.onEdt(() -> (JTabbedPane) tab.getParent());
		assertTrue(timer.isRunning()); // the RC Configuration tab is shown
		Gui.onEdt(() -> {
			tabs.setSelectedIndex(1); // Advanced Configuration
			return null;
		});
		// Selecting another tab hides the RC tab, and the board stops polling.
		assertFalse(timer.isRunning());
		Gui.onEdt(() -> {
			tabs.setSelectedComponent(tab);
			return null;
		});
		// Selecting the RC tab again restarts the same timer.
		assertTrue(timer.isRunning());

		// Making the PRO active rebuilds the tabs for it; the board stops polling the PRC.
		play(PRO_SERIAL);
		// The ProConfigurationTab showing means the tabs were rebuilt; the old board's timer must
		// stay stopped.
		Gui.waitFor(() -> Gui.find(frame, ProConfigurationTab.class, Component::isShowing), 20000);
		assertFalse(timer.isRunning());
	}
}

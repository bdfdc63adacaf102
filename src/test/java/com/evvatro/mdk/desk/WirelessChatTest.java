/*
 * Checks the Wireless Chat tab's DevicePanels against pairs of StandIn modules: what one panel
 * sends must show up in the other as chat balloons and counter fields. Two PRO instances and their
 * tabs are built once. Before each test, refresh(pros) replaces the panels, so every test starts
 * with empty ones held in a and b. The DT tests build their own tabs over short-lived DT
 * instances. Private panel fields are reached by reflection through field. Swing access goes
 * through Gui.onEdt, and every wait polls with Gui.waitFor.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.sandbox.DevicePanel;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.KnownModule;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.Cursor;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Wireless Chat tab as TabbedPane builds it, with two module stand-ins sharing the air. The
 * modules are made as the port scan makes them, but with no modules panel, so neither is the
 * active module and each closes its port after every command exchange.
 */
class WirelessChatTest {

	private static StandIn proA, proB;
	/**
	 * The same list feeds chatTab and each refresh; its first entry decides whose tabs are built.
	 */
	private static List<Module> pros;
	private static TabbedPane proTabs;
	/**
	 * Reassigned before every test; a sends as 0x11223344 and b as 0x55667788, as the balloon
	 * prefixes below show.
	 */
	private DevicePanel a, b;

	@BeforeAll
	static void startPros() throws Exception {
		proA = new StandIn("PRO", 0x11223344, StandIn.tmpLink("proA"));
		proB = new StandIn("PRO", 0x55667788, StandIn.tmpLink("proB"));
		pros = List.of(proA.pro(), proB.pro());
		proTabs = chatTab(pros);
	}

	@AfterAll
	static void stopPros() throws Exception {
		proA.close();
		proB.close();
	}

	/** A fresh pair of panels, as the modules panel's refresh of the module list makes them. */
	@BeforeEach
	void refreshPanels() throws Exception {
		Gui.onEdt(() -> {
			// Refreshing with the same modules replaces the panels, which drops the balloons and
			// counts left by the previous test.
			proTabs.refresh(pros);
			return null;
		});
		// Looked up after the refresh, so a and b point at the new panels.
		DevicePanel[] panels = panels(proTabs);
		a = panels[0];
		b = panels[1];
	}

	@Test
	void messageSentWithEnterAppearsInTheOtherPanel() throws Exception {
		enter(a, "hello there");
		// The sender's own panel shows the message as well.
		assertTrue(balloons(a).get(0).contains("hello there"));
		received(b, 1);
		// A received balloon is prefixed with the sender's serial in hex and a non-breaking space.
		assertEquals(List.of("11223344:\u00a0hello there"), balloons(b));
		assertEquals("96", Gui.onEdt(() -> text(b, "rssiText")));
	}

	@Test
	void txTimesRepeatsTheMessageAndTakesOnly1To100() throws Exception {
		Gui.onEdt(() -> {
			// txTimesText refuses values outside 1..100 and non-numbers by falling back to "1", so
			// 0, 101 and "2x" each leave "1".
			JTextField times = field(a, "txTimesText");
			for (String refused : new String[] { "0", "101", "2x" }) {
				times.setText(refused);
				assertEquals("1", times.getText());
			}
			times.setText("3");
			return null;
		});
		send(a, "thrice");
		assertEquals(Cursor.WAIT_CURSOR, // busy until the last of the three is sent
				(int) Gui.onEdt(() -> SwingUtilities.getWindowAncestor(a).getCursor().getType()));
		// b must count three received; a shows its own three sends.
		received(b, 3);
		assertEquals(3, balloons(b).size());
		assertEquals(3, balloons(a).size());
	}

	@Test
	void echoAnswersWithRssiFromOneModuleOnly() throws Exception {
		Gui.onEdt(() -> {
			// Turning echo on in b disables it in a, so only one module answers.
			echoBox(b).doClick();
			assertFalse(echoBox(a).isEnabled());
			return null;
		});
		enter(a, "ping");
		received(a, 1);
		// Index 0 is a's own "ping" and index 1 is b's echo, which carries b's serial and the RSSI
		// 96 appended after a colon.
		assertEquals("55667788:\u00a0ping: 96", balloons(a).get(1));
	}

	@Test
	void showAsBytesShowsReceivedTextInHex() throws Exception {
		Gui.onEdt(() -> {
			((JCheckBox) Gui.button(b, "Show As Bytes")).doClick();
			return null;
		});
		// Each received byte is shown as two hex digits and a space, so the three characters of
		// "Hi!" give 48 69 21 with a trailing space.
		enter(a, "Hi!");
		received(b, 1);
		assertEquals(List.of("11223344:\u00a048 69 21 "), balloons(b));
	}

	@Test
	void clearEmptiesThePanelWhichGoesOnReceiving() throws Exception {
		enter(a, "one");
		received(b, 1);
		Gui.onEdt(() -> {
			Gui.button(b, "Clear").doClick();
			return null;
		});
		assertEquals(List.of(), balloons(b));
		// Clear also resets the RX count, so received(b, 1) below waits for a fresh count of one.
		assertEquals("0", Gui.onEdt(() -> text(b, "rxCountText")));
		enter(a, "two");
		received(b, 1);
		// Only the new message is listed; the cleared balloons do not come back.
		assertEquals(List.of("11223344:\u00a0two"), balloons(b));
	}

	@Test
	void joinCommandsChangeTheJoinStatusReadBack() throws Exception {
		// The status is read in the same event-thread task as the menu click, so it must update
		// without any wait.
		assertEquals("0x61", join(b, "Begin Join"));
		assertEquals("0x0A", join(b, "Halt Join"));
		assertEquals("0x01", join(b, "Generate Key"));
		// the panel still receives after its commands
		enter(a, "joined");
		received(b, 1);
	}

	@Test
	void dtSendsToTheModuleChosenInToAndRefusesWhileAsleep() throws Exception {
		// Try-with-resources closes both DT instances even when an assert fails.
		try (StandIn dtA = new StandIn("DT", 0x10AA0001, StandIn.tmpLink("dtA"));
				StandIn dtB = new StandIn("DT", 0x10BB0002, StandIn.tmpLink("dtB"))) {
			DTModule moduleA = dtA.dt();
			DevicePanel[] panels = panels(chatTab(List.of(moduleA, dtB.dt())));
			DevicePanel dtPanelA = panels[0], dtPanelB = panels[1];
			// A's To combo preselects the other known module, B.
			assertEquals(0x10BB0002, (int) Gui.onEdt(() -> ((KnownModule) ((JComboBox<?>) field(dtPanelA,
					"toModuleCombo")).getSelectedItem()).getAddress()));
			send(dtPanelA, "hi dt");
			received(dtPanelB, 1);
			assertEquals(List.of("10AA0001:\u00a0hi dt"), balloons(dtPanelB));
			// The DT line reports an RSSI of -60, while the PRO pair reports 96.
			assertEquals("-60", Gui.onEdt(() -> text(dtPanelB, "rssiText")));

			// Module state 1 makes the panel refuse to send, as the box text checked below says.
			moduleA.writeModuleState((byte) 1);
			Gui.onEdt(() -> {
				((JTextField) field(dtPanelA, "messageText")).setText("asleep");
				return null;
			});
			// the refusal box is modal, so the click must not wait for it
			SwingUtilities.invokeLater(() -> Gui.button(dtPanelA, "Send").doClick());
			// The refusal is found by polling for up to 5 s for a JDialog.
			JDialog box = Gui.waitFor(() -> Gui.window(JDialog.class), 5000);
			Gui.onEdt(() -> {
				assertTrue(Gui.find(box, JTextArea.class, t -> true).getText().contains("sleep state"));
				box.dispose();
				return null;
			});
			// The pause gives any message that slipped past the refusal time to arrive; both sides
			// must still hold only the first message.
			Thread.sleep(1500);
			assertEquals(1, balloons(dtPanelA).size());
			assertEquals(1, balloons(dtPanelB).size());
		}
	}

	@Test
	void dtFrameWithALengthByteOver127IsADataError() throws Exception {
		try (StandIn dt = new StandIn("DT", 0x10CC0003, StandIn.tmpLink("dtC"))) {
			DTModule module = dt.dt();
			// Air header, source, destination, broadcast flag, then 130 data bytes: length byte 136.
			byte[] air = new byte[3 + 9 + 130];
			// Bytes 0..2 are the header characters S, I, D; bytes 3..10 are the zeroed source and
			// destination; byte 11 is the broadcast flag. The frame is 3 + 9 + 130 = 142 bytes.
			air[0] = 'S';
			air[1] = 'I';
			air[2] = 'D';
			air[11] = 1;
			try (DatagramSocket socket = new DatagramSocket()) {
				// The same frame goes to eight consecutive loopback ports starting at AIR_PORT, so
				// whichever one the module listens on receives it.
				for (int p = 0; p < 8; p++) {
					socket.send(new DatagramPacket(air, air.length, InetAddress.getLoopbackAddress(),
							Integer.parseInt(StandIn.AIR_PORT) + p));
				}
			}
			Thread.sleep(1000);
			// With 130 data bytes the length byte is 136, above 127, so readData fails.
			assertThrows(CommandException.class, module::readData);
		}
	}

	// ------------------------------------------------------------------------------------------

	/**
	 * The tabs for the first module, as the modules panel refreshes them, in a shown frame, with
	 * Wireless Chat selected.
	 */
	private static TabbedPane chatTab(List<Module> modules) throws Exception {
		return Gui.onEdt(() -> {
			// Every module is first saved as known, which is where the DT To combo's KnownModule
			// items come from.
			KnownModulesManager known = new KnownModulesManager();
			for (Module module : modules) {
				known.saveKnownModule(module);
			}
			TabbedPane tabs = Gui.showTabs(known);
			// Refreshes first with the first module alone, then with the whole list; the
			// DevicePanels are found after the list refresh.
			tabs.refresh(modules.get(0));
			tabs.refresh(modules);
			JTabbedPane pane = Gui.find(tabs, JTabbedPane.class, t -> true);
			// The tab is looked up by its title, not by a fixed index.
			pane.setSelectedIndex(pane.indexOfTab("Wireless Chat"));
			return tabs;
		});
	}

	private static DevicePanel[] panels(TabbedPane tabs) throws Exception {
		return Gui.onEdt(() -> Gui.all(tabs, DevicePanel.class, p -> true).toArray(new DevicePanel[0]));
	}

	/** Texts of the chat balloons in the panel, oldest first. */
	private static List<String> balloons(DevicePanel panel) throws Exception {
		// Only text areas whose parent class is named ChatBalloon count, which leaves out the
		// panel's other text areas.
		return Gui.onEdt(() -> Gui.all(panel, JTextArea.class,
				t -> t.getParent().getClass().getSimpleName().equals("ChatBalloon"))
				.stream().map(JTextArea::getText).collect(Collectors.toList()));
	}

	/** Waits until the panel's RX count shows n messages received. */
	private static void received(DevicePanel panel, int n) throws Exception {
		// Compares the RX count text with n for up to 10 s; the count grows from the last Clear or
		// refresh.
		Gui.waitFor(() -> text(panel, "rxCountText").equals(String.valueOf(n)), 10000);
	}

	/** Types the message and presses Enter. */
	private static void enter(DevicePanel panel, String message) throws Exception {
		Gui.onEdt(() -> {
			JTextField text = field(panel, "messageText");
			text.setText(message);
			// postActionEvent fires the field's action listeners just as pressing Enter would.
			text.postActionEvent();
			return null;
		});
	}

	/** Types the message and clicks Send. */
	private static void send(DevicePanel panel, String message) throws Exception {
		Gui.onEdt(() -> {
			((JTextField) field(panel, "messageText")).setText(message);
			Gui.button(panel, "Send").doClick();
			return null;
		});
	}

	private static JCheckBox echoBox(DevicePanel panel) {
		return (JCheckBox) Gui.button(panel, "Echo with RSSI");
	}

	/** Picks the item in the panel's JOIN menu and returns the join status shown afterwards. */
	private static String join(DevicePanel panel, String item) throws Exception {
		return Gui.onEdt(() -> {
			// The menu is found by its text, and every item whose text matches is clicked.
			JMenu menu = Gui.find(panel, JMenu.class, m -> "JOIN Commands".equals(m.getText()));
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (item.equals(menu.getItem(i).getText())) {
					menu.getItem(i).doClick();
				}
			}
			// joinStatusMenu shows the status as its menu text, for example "0x61" after Begin
			// Join.
			return ((JMenu) field(panel, "joinStatusMenu")).getText();
		});
	}

	private static String text(DevicePanel panel, String name) throws Exception {
		return ((JTextField) field(panel, name)).getText();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(DevicePanel panel, String name) throws Exception {
		// getDeclaredField finds only fields declared in DevicePanel itself, and setAccessible
		// lifts the private check.
		Field f = DevicePanel.class.getDeclaredField(name);
		f.setAccessible(true);
		// T is inferred at the call site, so a wrong type fails there with ClassCastException.
		return (T) f.get(panel);
	}
}

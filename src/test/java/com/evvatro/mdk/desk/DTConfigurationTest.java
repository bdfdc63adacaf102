/*
 * Exercises the DT configuration tab against one simulated DT module shared by all tests. Before
 * each test the module is put back to factory settings and reset, the flash view is selected, and
 * the tab is refreshed with the module as active; tests then change the module directly or through
 * the tab's buttons and read it back to check both sides. Clicks that open a confirmation are
 * queued with invokeLater and answered from this thread.
 */
package com.evvatro.mdk.desk;

import static com.evvatro.mdk.desk.ConfigTabs.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.ByteIndexCombo;
import com.evvatro.mdk.desk.widget.ByteValueCombo;
import com.evvatro.mdk.desk.widget.HexIntText;
import com.evvatro.mdk.desk.widget.StandardCombo;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.param.FAConfiguration;
import com.evvatro.mdk.module.param.NodeConfiguration;

import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The DT Advanced Configuration tab, as TabbedPane builds it, against a DT stand-in. */
@Timeout(60) // an error box would otherwise hold the event thread for good
class DTConfigurationTest {

	/**
	 * After factory defaults the module's address field shows this in hex: Integer.toHexString
	 * gives 12340001.
	 */
	private static final int SERIAL = 0x12340001;
	private static StandIn standIn;
	private static DTModule module;
	private static KnownModulesManager known;
	private static TabbedPane tabs;
	private static DTConfigurationTab tab;

	@BeforeAll
	static void start() throws Exception {
		standIn = new StandIn("DT", SERIAL, StandIn.tmpLink("dtconf"));
		module = standIn.dt();
		Gui.onEdt(() -> {
			known = new KnownModulesManager();
			tabs = Gui.showTabs(known);
			tabs.refresh(module); // builds the DT tabs
			// After refresh the selected tab must be the DT configuration tab, or the cast fails.
			tab = (DTConfigurationTab) tabs.getSelectedTabComponent();
			return null;
		});
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.close();
	}

	/** Factory state, non-volatile view, and the module made active as ModulesPanel does. */
	@BeforeEach
	void showFactoryModule() throws Exception {
		module.restoreFactoryDefaults();
		module.resetModule();
		Gui.onEdt(() -> {
			// The flash view is selected before the refreshes so each test starts in it.
			button("Program Settings to Non-Volatile Memory (Flash)").setSelected(true);
			known.setActiveModule(module);
			tabs.refresh(module);
			tabs.refresh(List.of(module));
			return null;
		});
	}

	@Test
	void readAllFillsTheTabFromTheModule() throws Exception {
		// AP type, new address and network, no analog or output pins.
		writeNodeConfiguration(NodeConfiguration.DEVICE_AP, 0x0A0B0C0D, 0x01020304, (byte) 0, (byte) 0);
		click("Read All");
		Gui.onEdt(() -> {
			assertTrue(button("AP - Access Point").isSelected());
			assertNotNull(Gui.find(tab, HexIntText.class, t -> t.getText().equals("0A0B0C0D")));
			assertNotNull(Gui.find(tab, HexIntText.class, t -> t.getText().equals("01020304")));
			assertTrue(button("904.5").isSelected());
			assertFalse(button("911.5").isSelected());
			assertTrue(button("925.5").isSelected());
			// 7 is the byte writeNodeConfiguration passes after the FA byte.
			assertEquals(7, Gui.find(tab, ByteValueCombo.class, c -> true).getValue());
			// The description must end with the serial in hex.
			assertNotNull(Gui.find(tab, JTextField.class, t -> t.getText().startsWith("HUM-900-DT")
					&& t.getText().endsWith("Serial Number 12340001")));
			assertNotNull(Gui.find(tab, JTextField.class, t -> t.getText().equals("-95")));
			return null;
		});
	}

	@Test
	void switchingTheMemoryViewAsksFirstAndRereads() throws Exception {
		module.writeTXPowerLevel((byte) 6); // volatile differs from non-volatile (1)
		Gui.onEdt(() -> {
			Gui.find(tab, ByteValueCombo.class, c -> true).setSelectedIndex(3); // an unsaved edit
			return null;
		});
		// Queued because the switch asks first in a modal box, answered on the next line.
		SwingUtilities.invokeLater(() -> button("Write Settings to Volatile Memory (RAM)").doClick());
		answer("No");
		Gui.onEdt(() -> {
			// No keeps the flash view and the unsaved edit.
			assertTrue(button("Program Settings to Non-Volatile Memory (Flash)").isSelected());
			assertEquals(3, Gui.find(tab, ByteValueCombo.class, c -> true).getValue());
			return null;
		});
		SwingUtilities.invokeLater(() -> button("Write Settings to Volatile Memory (RAM)").doClick());
		answer("Yes");
		// Yes switches and rereads, so the combo shows the RAM value 6 set above.
		Gui.waitFor(() -> Gui.find(tab, ByteValueCombo.class, c -> true).getValue() == 6, 10000);
	}

	@Test
	void writeSendsVolatileAndNonVolatileEdits() throws Exception {
		known.removeKnownModule(0x0A0B0C0D); // left from an earlier run
		// Volatile view first: the edit must reach RAM but leave flash untouched.
		click("Write Settings to Volatile Memory (RAM)");
		Gui.onEdt(() -> {
			Gui.find(tab, ByteValueCombo.class, c -> true).setValue((byte) 5);
			button("918.5").setSelected(true);
			button("Write").doClick();
			return null;
		});
		assertEquals(5, module.readTXPowerLevel());
		assertEquals(new FAConfiguration(false, true, true, false), module.readFAConfiguration());
		// Flash still holds the factory power level 1.
		assertEquals(1, module.readNodeConfiguration().getTxPowerLevel());

		click("Program Settings to Non-Volatile Memory (Flash)");
		Gui.onEdt(() -> {
			// 0x12340001 has no hex letters, so toHexString matches the field text exactly.
			Gui.find(tab, HexIntText.class, t -> t.getText().equals(Integer.toHexString(SERIAL)))
					.setText("0A0B0C0D");
			button("Write").doClick();
			return null;
		});
		assertEquals(0x0A0B0C0D, module.readNodeConfiguration().getDeviceAddress());
		// The known module (the module row's record) moved to the new address.
		assertTrue(known.containsModule(0x0A0B0C0D));
		assertFalse(known.containsModule(SERIAL));
	}

	@Test
	void setDefaultsRestoresAChangedNodeConfiguration() throws Exception {
		writeNodeConfiguration(NodeConfiguration.DEVICE_AP, 0x0A0B0C0D, 0x01020304, (byte) 0, (byte) 0);
		click("Read All");
		// Set Defaults confirms in a modal box, hence invokeLater and the Yes answer.
		SwingUtilities.invokeLater(() -> button("Set Defaults").doClick());
		answer("Yes");
		// Polls until the tab shows an end device on network AABBCCDD again.
		Gui.waitFor(() -> button("ED - End Device").isSelected()
				&& Gui.find(tab, HexIntText.class, t -> t.getText().equals("AABBCCDD")) != null, 10000);
		NodeConfiguration config = module.readNodeConfiguration();
		assertEquals(NodeConfiguration.DEVICE_ED, config.getDeviceType());
		assertEquals(SERIAL, config.getDeviceAddress());
		assertEquals(0xAABBCCDD, config.getNetworkID());
	}

	@Test
	void removeNodeAndRemoveAllDeleteAssociates() throws Exception {
		// Two more simulated DTs serve as end devices; try-with-resources stops them even on
		// failure.
		try (StandIn ed1 = new StandIn("DT", 0x12340002, StandIn.tmpLink("dted1"));
				StandIn ed2 = new StandIn("DT", 0x12340003, StandIn.tmpLink("dted2"))) {
			// As an AP, the module takes both end devices of its network as associates.
			writeNodeConfiguration(NodeConfiguration.DEVICE_AP, SERIAL, 0xAABBCCDD, (byte) 0, (byte) 0);
			// Associating takes time, so the count is polled for up to 50 x 100 ms, 5 seconds.
			for (int i = 0; i < 50 && module.readAssociatesCount() < 2; i++) {
				Thread.sleep(100);
			}
			click("Read All");
			StandardCombo nodes = Gui.onEdt(() -> Gui.find(tab, StandardCombo.class,
					c -> c.getItemCount() == 2 && String.valueOf(c.getItemAt(0)).startsWith("1234000")));
			assertNotNull(nodes);
			Gui.onEdt(() -> {
				// Removing index 1 must leave the first entry in place.
				Object kept = nodes.getItemAt(0);
				nodes.setSelectedIndex(1);
				button("Remove Node").doClick();
				assertEquals(1, nodes.getItemCount());
				assertEquals(kept, nodes.getItemAt(0));
				button("Remove All").doClick();
				assertEquals(0, nodes.getItemCount());
				return null;
			});
			// Remove All reached the module, not only the combo.
			assertEquals(0, module.readAssociatesCount());
		}
	}

	@Test
	void gpioRefreshReadsAPinAndRadiosWriteAnOutput() throws Exception {
		// Outputs 0x01 sets bit 0, making GPIO 0 an output.
		writeNodeConfiguration(NodeConfiguration.DEVICE_ED, SERIAL, 0xAABBCCDD, (byte) 0, (byte) 0x01);
		click("Read All");
		// The four-item combos starting with Analog Input are the pin type selectors, one per GPIO
		// in tree order.
		List<ByteIndexCombo> types = Gui.onEdt(() -> Gui.all(tab, ByteIndexCombo.class,
				c -> c.getItemCount() == 4 && "Analog Input".equals(c.getItemAt(0))));
		List<JLabel> refresh = Gui.onEdt(() -> Gui.all(tab, JLabel.class,
				l -> "Click to update".equals(l.getToolTipText())));

		// GPIO 0 is an output: High writes 1.
		Gui.onEdt(() -> {
			Gui.find(refresh.get(0).getParent(), AbstractButton.class, b -> b.getText().equals("High"))
					.doClick();
			return null;
		});
		assertEquals(1, module.readDigitalInputValue(0, 0));

		// GPIO 0 as a digital input and GPIO 2 as an analog input: the refresh icon reads each.
		Gui.onEdt(() -> {
			types.get(0).setSelectedIndex(2);
			types.get(2).setSelectedIndex(0);
			return null;
		});
		assertEquals("Logic High", clickRefresh(refresh.get(0)));
		// The expected text is the module's own ADC reading formatted the same way, so no fixed
		// voltage is assumed.
		assertEquals(new DecimalFormat("0.00 Volts").format(module.readADCValue(0, 2).getVoltageValue()),
				clickRefresh(refresh.get(2)));

		// The pin kinds go to the module with the non-volatile configuration.
		click("Write");
		NodeConfiguration config = module.readNodeConfiguration();
		// GPIO 2 analog sets bit 2, 0x04; GPIO 0 is no longer an output, so outputs are 0.
		assertEquals(0x04, config.getGPIOAnalogs());
		assertEquals(0x00, config.getGPIOOutputs());
	}

	@Test
	void readAllShowsAPullDownSetting() throws Exception {
		// Written directly with the eleven-argument constructor, then reset, before the tab
		// rereads it.
		module.writeNodeConfiguration(new NodeConfiguration(NodeConfiguration.DEVICE_ED, SERIAL,
				NodeConfiguration.BAUD_9600, (byte) 0x0F, (byte) 7, 0xAABBCCDD, (byte) 0, (byte) 0, (byte) 0,
				(byte) 1, (byte) 0));
		module.resetModule();
		click("Read All");
		assertTrue(Gui.onEdt(() -> button("Pull-down").isSelected()));
	}

	private static void writeNodeConfiguration(byte type, int address, int networkID, byte analogs,
			byte outputs) {
		// Fixed parts: 9600 baud, the FA byte from true, false, false, true, the value 7 and a
		// zero 16-byte array; a reset follows each write.
		module.writeNodeConfiguration(new NodeConfiguration(type, address, NodeConfiguration.BAUD_9600,
				new FAConfiguration(true, false, false, true).asByte(), (byte) 7, networkID, analogs, outputs,
				(byte) 0, (byte) 0, (byte) 0, new byte[16]));
		module.resetModule();
	}

	/** Clicks the refresh icon and returns the pin's status text beside it. */
	private static String clickRefresh(JLabel icon) throws Exception {
		return Gui.onEdt(() -> {
			// A one-click MOUSE_CLICKED at (1, 1) with no modifiers, dispatched on the event
			// thread so listeners run before the text is read.
			icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					1, 1, 1, false));
			// The status text is the other label in the icon's parent.
			return Gui.find(icon.getParent(), JLabel.class, l -> l != icon).getText();
		});
	}

	private static AbstractButton button(String text) {
		return Gui.button(tab, text);
	}

	private static void click(String text) throws Exception {
		Gui.onEdt(() -> {
			button(text).doClick();
			return null;
		});
	}
}

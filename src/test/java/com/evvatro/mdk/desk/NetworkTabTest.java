/*
 * Sets up three DT StandIn modules and makes the first an AP so the others can join its network.
 * The third is then removed from the AP's associates, so the tab must draw it as no longer
 * connected. The TabbedPane gets the AP as its module and then all three modules. The test edits
 * node panels and presses Refresh Network, and checks both the drawing and the values read
 * straight from the modules. NetworkPanel's private edNodes list is read by reflection and stays
 * live, so later assertions see its current contents.
 */
package com.evvatro.mdk.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.StandIn;
import com.evvatro.mdk.desk.network.HubPanel;
import com.evvatro.mdk.desk.network.NetworkPanel;
import com.evvatro.mdk.desk.network.Node;
import com.evvatro.mdk.desk.network.NodePanel;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.ByteValueCombo;
import com.evvatro.mdk.desk.widget.HexIntText;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.param.NodeConfiguration;

import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The DT Network tab, as TabbedPane builds it, against an AP and an end device stand-in. */
@Timeout(60) // an error box would otherwise hold the event thread for good
class NetworkTabTest {

	@Test
	void networkShowsTheTopologyAndWritesEditedNodes() throws Exception {
		try (StandIn apLink = new StandIn("DT", 0x12350001, StandIn.tmpLink("netap"));
				StandIn edLink = new StandIn("DT", 0x12350002, StandIn.tmpLink("neted"));
				StandIn otherLink = new StandIn("DT", 0x12350003, StandIn.tmpLink("netother"))) {
			DTModule ap = apLink.dt();
			DTModule ed = edLink.dt();
			DTModule other = otherLink.dt();
			NodeConfiguration config = ap.readNodeConfiguration();
			// Only the device type changes; the network ID passed back is the one just read.
			config.setNetworkParams(NodeConfiguration.DEVICE_AP, config.getNetworkID());
			ap.writeNodeConfiguration(config);
			ap.resetModule(); // the end devices of the same network join
			// Polls at most 50 times at 100 ms, about five seconds, until the AP lists two
			// associates and the end device one. After that it goes on whether or not the counts
			// were reached.
			for (int i = 0; i < 50 && (ap.readAssociatesCount() < 2 || ed.readAssociatesCount() < 1); i++) {
				Thread.sleep(100);
			}
			// Dropping the third device from the AP's list is what makes it the dashed node
			// asserted below.
			ap.deleteAssociate(0x12350003);

			NetworkPanel network = Gui.onEdt(() -> {
				TabbedPane tabs = Gui.showTabs(new KnownModulesManager());
				tabs.refresh(ap);
				// The AP alone first, then the list of all three modules for the network view to
				// draw.
				tabs.refresh(List.of(ap, ed, other));
				JTabbedPane pane = Gui.find(tabs, JTabbedPane.class, t -> true);
				pane.setSelectedIndex(pane.indexOfTab("Network"));
				return Gui.find(tabs, NetworkPanel.class, p -> true);
			});
			HubPanel hub = Gui.onEdt(() -> Gui.find(network, HubPanel.class, p -> true));
			// The field holds the panel's own list, not a copy, so its size and contents reflect
			// later changes the panel makes.
			List<Node> edNodes = edNodes(network);
			NodePanel edPanel = Gui.onEdt(() -> {
				assertNotNull(Gui.find(hub, NodePanel.class, p -> p.getDeviceType() == NodeConfiguration.DEVICE_AP));
				assertEquals(2, edNodes.size());
				assertTrue(edNodes.get(0).isConnected()); // solid line
				assertFalse(edNodes.get(1).isConnected()); // dashed: the AP no longer lists it
				return edNodes.get(0).getPanel();
			});

			// The end device made a repeater: written, reset, and drawn in the hub.
			Gui.onEdt(() -> {
				// Only the combo value changes here; the next line's Refresh Network is what
				// writes it.
				Gui.find(edPanel, ByteValueCombo.class, c -> true).setValue(NodeConfiguration.DEVICE_RE);
				Gui.button(network, "Refresh Network").doClick();
				assertNotNull(Gui.find(hub, NodePanel.class, p -> p.getDeviceType() == NodeConfiguration.DEVICE_RE));
				return null;
			});
			// Read straight from the module, to show the write reached it and not just the
			// drawing.
			assertEquals(NodeConfiguration.DEVICE_RE, ed.readNodeConfiguration().getDeviceType());

			// Another network ID takes it out of the AP's network.
			Gui.onEdt(() -> {
				NodePanel rePanel = Gui.find(hub, NodePanel.class, p -> p.getDeviceType() == NodeConfiguration.DEVICE_RE);
				Gui.find(rePanel, HexIntText.class, t -> true).setIntValue(0x12345678);
				Gui.button(network, "Refresh Network").doClick();
				// After the network ID change the hub holds only the AP's panel, and the former
				// end device is drawn outside the hub with the new ID.
				assertEquals(1, Gui.all(hub, NodePanel.class, p -> true).size());
				assertNotNull(Gui.find(network, NodePanel.class, p -> p.getNetworkID() == 0x12345678));
				return null;
			});
			assertEquals(0x12345678, ed.readNodeConfiguration().getNetworkID());

			// A failed write leaves the edit unwritten: the end device stays in place, still changed.
			otherLink.close();
			Gui.onEdt(() -> {
				Gui.find(edNodes.get(0).getPanel(), HexIntText.class, t -> true).setIntValue(0x0BADBEEF);
				// Clicked through invokeLater so this task returns first; the error box would
				// otherwise hold the event thread.
				SwingUtilities.invokeLater(Gui.button(network, "Refresh Network")::doClick);
				return null;
			});
			// Dismisses the error box with OK.
			Gui.answer("", "OK");
			// edNodes keeps one node, still marked changed, so the failed refresh did not count
			// the edit as written.
			assertTrue(Gui.onEdt(() -> edNodes.size() == 1 && edNodes.get(0).isChanged()));

			// Without the active module among those read, the others are listed outside the hub.
			Gui.onEdt(() -> {
				// Passing only the end device, without the AP, leaves the hub empty.
				network.refresh(List.of(ed));
				assertEquals(0, Gui.all(hub, NodePanel.class, p -> true).size());
				assertEquals(1, Gui.all(network, NodePanel.class, p -> true).size());
				return null;
			});
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Node> edNodes(NetworkPanel network) throws Exception {
		// getDeclaredField throws NoSuchFieldException if NetworkPanel no longer has a field by
		// this name.
		Field f = NetworkPanel.class.getDeclaredField("edNodes");
		f.setAccessible(true);
		return (List<Node>) f.get(network);
	}
}

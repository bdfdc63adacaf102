/*
 * Shows the modules' network as a star: the access point and range extenders sit in HubPanel at
 * the centre, up to sixteen end devices are placed around it, and the remaining nodes fill two
 * rows of extras. A line runs from each end device to the hub. refresh(Module) records the active
 * module; refresh(Collection) reads each DTModule's configuration into Node objects; showNetwork
 * rebuilds every box from that list. The refresh button writes edited device types and network IDs
 * back, resets the written modules and redraws. checkConnections reads associate lists to choose a
 * solid or dashed line for each end device.
 */
package com.evvatro.mdk.desk.network;

import com.evvatro.mdk.desk.Moduleable;
import com.evvatro.mdk.desk.NetworkTab;
import com.evvatro.mdk.desk.Refreshable;
import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.NodeConfiguration;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Displays information on the current network configuration and allows
 * Refreshing the Module display using the current configuration data as
 * the source of truth.
 */
public class NetworkPanel extends Box implements Refreshable, Moduleable {

	public static final boolean MOCKED_UP = false; // for testing
	
	private static final JLabel NO_MODULES_LABEL = new JLabel("No Modules Connected.");

	private HubPanel hubPanel = null;
	private Box northEDBox = Box.createHorizontalBox();
	private Box southEDBox = Box.createHorizontalBox();
	private Box eastEDBox = Box.createVerticalBox();
	private Box westEDBox = Box.createVerticalBox();
	/**
	 * extraBoxOne sits below the south box and takes extras 0 to 5; extraBoxTwo sits at the top
	 * and takes extras 6 to 11.
	 */
	private Box extraBoxOne = Box.createHorizontalBox(); 
	private Box extraBoxTwo = Box.createHorizontalBox(); 

	private JButton refreshButton = new JButton("Refresh Network");

	private Node apNode = null;
	/**
	 * Rebuilt on each showNetwork; reNodes is capped at four and edNodes at sixteen.
	 */
	private List<Node> reNodes = new LinkedList<Node>();
	private List<Node> edNodes = new LinkedList<Node>();

	/**
	 * A blank panel (type 0, network 0, Freq.NONE) built once and put in the hub whenever the
	 * active network has no AP.
	 */
	private NodePanel NO_AP;

	private NetworkTab parentTab;

	public NetworkPanel(NetworkTab parentTab) {
		super(BoxLayout.X_AXIS);
		this.parentTab = parentTab;
		// parentTab is set first because the HubPanel constructor calls getHelpManager, which
		// reads it. hubPanel must exist before createWidgetBox, which places it.
		hubPanel = new HubPanel(this);
		NO_AP = new NodePanel((byte)0, 0, Module.Freq.NONE, getHelpManager());
		add(LayoutHelpers.horzGlue());
		add(createWidgetBox());
		add(LayoutHelpers.horzGlue());

		refreshButton.addActionListener(new ActionListener() {
	      @Override
	      public void actionPerformed(ActionEvent event) {
				refreshNetwork(); } });
		getHelpManager().addClient(refreshButton, HelpKeys.REFRESH_NETWORK); }

	public KnownModulesManager getKnownModulesManager() {
		return parentTab.getKnownModulesManager(); }
	
	public HelpManager getHelpManager() {
		return parentTab.getHelpManager(); }

	private Module activeModule = null;
	private Node activeNode = null;

	@Override
	public void refresh(Module activeModule) {
		this.activeModule = activeModule; }
	
	/**
	 * Call refresh(Module) first. showNetwork draws the active node's network; if the active module
	 * is not in this collection or its config read fails, every node read is listed as an extra.
	 */
	@Override
	public void refresh(Collection<Module> modules) {
		// Cleared so a node from an earlier read is not kept active when the active module is
		// missing or unreadable.
		activeNode = null;
		nodes.clear();
		for(Module candidate : modules) {
			// Node needs a DTModule, so other modules are left out silently.
			if(!(candidate instanceof DTModule)) continue;
			DTModule module = (DTModule)candidate;
			try { NodeConfiguration config = module.readNodeConfiguration();
				Node node = new Node(this, module, config);
				nodes.add(node);
				if(candidate==activeModule) activeNode = node; }
			catch(CommandException ce) { LayoutHelpers.stdErrBox(this, ce); } }
		showNetwork(); }

	private List<Node> nodes = new LinkedList<Node>();

	/**
	 * Writes the device type and network ID edited in each changed panel. A node written
	 * successfully is replaced so that its panel is rebuilt from the new config. On a write
	 * failure the old node, its config as read and its edited panel stay, so it still counts as
	 * changed.
	 */
	private void refreshNetwork() {
		List<Node> newNodes = new LinkedList<Node>();
		// Resets wait until every changed node has been written, so each reset follows all writes.
		List<DTModule> resets = new LinkedList<DTModule>();
		for( Node node : nodes ) {
			if(node.isChanged()) {
				DTModule module = node.getModule();
				NodeConfiguration config = node.getConfig();
				NodePanel panel = node.getPanel();
				byte newDeviceType = panel.getDeviceType();
				int newNetworkID = panel.getNetworkID();
				byte oldDeviceType = config.getDeviceType();
				int oldNetworkID = config.getNetworkID();
				// The shared config is changed before the write. The catch puts the old values
				// back, so the config again matches what the module holds.
				config.setNetworkParams(newDeviceType, newNetworkID);
				try { module.writeNodeConfiguration(config);
					resets.add(module);
					// The new Node has no panel yet, so its panel is built from the written config
					// and isChanged turns false.
					node = new Node(this, module, config);
					// Keeps the active network pointing at the replacement node rather than the
					// old one.
					if(module==activeModule) activeNode = node; }
				catch(CommandException ce) { config.setNetworkParams(oldDeviceType, oldNetworkID);
					LayoutHelpers.stdErrBox(this, ce); } }
			newNodes.add(node); }
		for( DTModule module : resets ) {
			// A failed reset is reported only; the write stands and the node stays replaced.
			try { module.resetModule(); }
			catch(CommandException ce) { LayoutHelpers.stdErrBox(this, ce); } }
		nodes = newNodes;
		showNetwork(); }

	private void showNetwork() {
		apNode = null;
		reNodes.clear();
		edNodes.clear();
		hubPanel.clear();
		eastEDBox.removeAll();
		westEDBox.removeAll();
		northEDBox.removeAll();
		southEDBox.removeAll();
		extraBoxOne.removeAll();
		extraBoxTwo.removeAll();
		// Each box starts with glue, and every panel is added followed by glue, so members spread
		// out evenly.
		eastEDBox.add(LayoutHelpers.vertGlue());
		westEDBox.add(LayoutHelpers.vertGlue());
		northEDBox.add(LayoutHelpers.horzGlue());
		southEDBox.add(LayoutHelpers.horzGlue());
		extraBoxOne.add(LayoutHelpers.horzGlue());
		extraBoxTwo.add(LayoutHelpers.horzGlue());

		// no modules connected
		if(nodes.isEmpty()) {
			southEDBox.add(NO_MODULES_LABEL);
			southEDBox.add(LayoutHelpers.horzGlue());
			validate();
			repaint();
			return; }

		// The sort is by network ID, then device type, then address. Within the active network an
		// AP (DEVICE_AP) therefore comes first, so a first node of another type means the network
		// has no AP.
		Collections.sort(nodes);
		// With no active node these values go unused, because every node is routed to the extras.
		int activeNetID = activeNode==null ? 0 : activeNode.getNetworkID();
		Module.Freq activeFreq = activeNode==null ? null : activeNode.getFreq();
		List<Node> extraNodes = new LinkedList<Node>();
		boolean firstNode = true;

		// Nodes on another network ID or frequency, or all nodes when there is no active node, are
		// listed as extras instead.
		for( Node node : nodes ) {
			if(activeNode==null || node.getNetworkID()!=activeNetID ||
				node.getFreq()!=activeFreq) {
				extraNodes.add(node);
				continue; }
			if(firstNode) {
				firstNode = false;
				// Only the first node on the active network decides this. With NO_AP in the hub,
				// apNode stays null, so checkConnections and paintComponent draw no lines.
				if(node.getDeviceType()!=NodeConfiguration.DEVICE_AP) hubPanel.addAP(NO_AP); }
			switch(node.getDeviceType()) {
				// Sorting puts a network's APs first, so any further AP is listed as an extra,
				// with one message each.
				case NodeConfiguration.DEVICE_AP: if(apNode==null) addAP(node);
				                                  else {
				                                     LayoutHelpers.stdErrBox(this, "More than one AP in active network!");
				                                     extraNodes.add(node); }
				                                  break;
				// The fifth and later REs are listed as extras.
				case NodeConfiguration.DEVICE_RE: if(reNodes.size()<4) addRE(node);
				                                  else {
				                                     LayoutHelpers.stdErrBox(this, "More than four RE nodes in active network!");
				                                     extraNodes.add(node); }
				                                  break;
				// The seventeenth and later EDs are listed as extras.
				case NodeConfiguration.DEVICE_ED: if(edNodes.size()<16) addED(node);
				                                  else {
				                                     LayoutHelpers.stdErrBox(this, "Too many ED nodes to display!");
				                                     extraNodes.add(node); }
				                                  break; } }
		// Extras are ordered by address alone, whatever their network, and that position picks
		// their row.
		Collections.sort(extraNodes, Node.ADDRESS_COMPARATOR); // sort by address
		for( int i=0; i<extraNodes.size(); i++ ) {
			addExtra(extraNodes.get(i), i); }
		// Runs after placement because it reads apNode and edNodes.
		checkConnections();

		validate();
		repaint(); }

	private void checkConnections() {
		// With no real AP there is nothing to check, and the flags keep their old values.
		if(apNode==null) return;
		try { DTModule apModule = apNode.getModule();
			int apAddress = apNode.getDeviceAddress();
			// An empty default lets a zero count skip the list read.
			int[] apAssociates = new int[0];
			byte count = apModule.readAssociatesCount();
			if(count>0) apAssociates = apModule.readAssociatesList(count);
			for(Node edNode: edNodes ) {
				boolean connected = false;
				// An ED counts as connected only when the AP lists its address and its own first
				// associate is the AP. For example, if AP 0x10 lists 0x20 and ED 0x20 lists
				// [0x10], the line is solid; if the ED's list is empty, it is dashed.
				for(int associate: apAssociates) {
					if(associate==edNode.getDeviceAddress()) {
						int[] edAssociates = new int[0];
						count = edNode.getModule().readAssociatesCount();
						if(count>0) edAssociates = edNode.getModule().readAssociatesList(count);
						connected = edAssociates.length>0 && edAssociates[0]==apAddress; } }
				edNode.setConnected(connected); } }
		catch(CommandException ce) { LayoutHelpers.stdErrBox(this, ce); } }

	private void addAP(Node node) {
		apNode = node;
		hubPanel.addAP(node.getPanel()); }

	private void addRE(Node node) {
		reNodes.add(node);
		hubPanel.addRE(node.getPanel(), reNodes.size()); }

	private void addED(Node node) {
		edNodes.add(node);
		// Order of placement: 1 east, 2 west, 3 north, 4 south, 5 to 8 alternate north and south,
		// 9 to 12 alternate east and west, 13 to 16 alternate north and south. That gives east and
		// west three panels each and north and south five each.
		switch(edNodes.size()) {
			case 1: case 9: case 11: eastEDBox.add(node.getPanel());
											eastEDBox.add(LayoutHelpers.vertGlue());
											break;
			case 2:case 10: case 12: westEDBox.add(node.getPanel());
											westEDBox.add(LayoutHelpers.vertGlue());
											break;
			case 3: case 5: case 7:
			case 13: case 15: northEDBox.add(node.getPanel());
											northEDBox.add(LayoutHelpers.horzGlue());
											break;
			case 4: case 6: case 8:
			case 14: case 16: southEDBox.add(node.getPanel());
											southEDBox.add(LayoutHelpers.horzGlue());
											break; } }

	private void addExtra(Node node, int index) { 
		// From index 12 on, nothing is added and each such node raises its own message.
		if(index<6) { extraBoxOne.add(node.getPanel());
			extraBoxOne.add(LayoutHelpers.horzGlue()); }
		else if(index<12) { extraBoxTwo.add(node.getPanel());
			extraBoxTwo.add(LayoutHelpers.horzGlue()); }
		else LayoutHelpers.stdErrBox(this, "Too many nodes to display!"); }

	private static final Stroke CONNECT_STROKE = new BasicStroke(3f);
	/**
	 * Dashed with 8-pixel dashes and gaps, used for an ED that is not connected.
	 */
	private static final Stroke DASHED_STROKE = new BasicStroke(3f,
		BasicStroke.CAP_SQUARE,
		BasicStroke.JOIN_MITER,
		10.0f, new float[] {8.0f}, 0);
	/**
	 * Scratch objects reused on every paint. They are static, so all instances share them.
	 */
	private static Line2D.Double connection = new Line2D.Double();

	private static Rectangle bounds = new Rectangle();
	private static Point2D apCenter = new Point2D.Double();
	private static Point2D edCenter = new Point2D.Double();

	@Override
	protected void paintComponent(Graphics g) {
		// The panel paints this before its children, so the node panels cover the line ends.
		if(apNode==null) return;
		Graphics2D graphics = (Graphics2D)g;
		final Color saveColor = graphics.getColor();
		Stroke saveStroke = graphics.getStroke();
		graphics.setColor(Color.BLACK);
		graphics.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Lines end at the centre of the whole hub panel, not at the AP panel itself.
		apCenter = getCenter(hubPanel, apCenter);
		for( Node edNode : edNodes ) {
			edCenter = getCenter(edNode.getPanel(), edCenter);
			graphics.setStroke(edNode.isConnected() ? CONNECT_STROKE : DASHED_STROKE);
			connection.setLine(edCenter.getX(), edCenter.getY(), apCenter.getX(), apCenter.getY());
			graphics.draw(connection); }
		graphics.setColor(saveColor);
		graphics.setStroke(saveStroke); }

	private Point2D getCenter(Component component, Point2D center) {
		// Bounds are relative to the component's parent, so they are converted into this panel's
		// coordinates. The ED panels sit in nested boxes.
		bounds = SwingUtilities.convertRectangle(component.getParent(),
			component.getBounds(bounds), this);
		center.setLocation(bounds.getCenterX(), bounds.getCenterY());
		return center; }

	private Box createWidgetBox() {
		// From top to bottom: extraBoxTwo, glue, north EDs, the west/hub/east row, south EDs,
		// glue, extraBoxOne, glue, then the right-justified button.
		Box widgetBox = Box.createVerticalBox();
		widgetBox.add(extraBoxTwo);
		widgetBox.add(LayoutHelpers.vertGlue());
		widgetBox.add(northEDBox);
		widgetBox.add(createCenterBox());
		widgetBox.add(southEDBox);
		widgetBox.add(LayoutHelpers.vertGlue());
		widgetBox.add(extraBoxOne);
		widgetBox.add(LayoutHelpers.vertGlue());
		widgetBox.add(LayoutHelpers.rightJustify(refreshButton));
		return widgetBox; }

	private Box createCenterBox() {
		Box centerBox = Box.createHorizontalBox();
		centerBox.add(westEDBox);
		centerBox.add(LayoutHelpers.horzGlue());
		centerBox.add(hubPanel);
		centerBox.add(LayoutHelpers.horzGlue());
		centerBox.add(eastEDBox);
		return centerBox; } }

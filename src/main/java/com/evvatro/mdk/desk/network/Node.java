/*
 * Pairs a DTModule with the NodeConfiguration read from it and builds, on first use, the NodePanel
 * that shows and edits those values. NetworkPanel sorts nodes with compareTo, asks isChanged
 * whether the panel differs from the config, and stores the connected flag here for painting.
 * Device type, network ID and address come from config; the frequency comes from the module.
 */
package com.evvatro.mdk.desk.network;

import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.NodeConfiguration;

import java.util.Comparator;

public class Node implements Comparable<Node> {

	public  DTModule        module;
	public  NodeConfiguration config;
	
	private NetworkPanel    parentPanel = null;
	private NodePanel       nodePanel = null;
	private boolean         connected = false;
	
	public Node(
		NetworkPanel    parentPanel,
		DTModule module,
		NodeConfiguration config) {
		this.parentPanel = parentPanel;
		this.module = module;
		this.config = config; }

	/**
	 * Built once from the config as it stands at first call; later config changes do not rebuild
	 * it, so NetworkPanel makes a new Node after each write.
	 */
	public NodePanel getPanel() {
		if(nodePanel==null) {
			nodePanel = new NodePanel(
				getDeviceType(),
				getNetworkID(),
				getFreq(),
				getHelpManager()); }
		return nodePanel; }
	
	public boolean isConnected() {
		return connected; }
	
	public void setConnected(boolean connected) {
		this.connected = connected; }
	
	public boolean isChanged() {
		// Calling this builds the panel if none exists yet.
		NodePanel panel = getPanel();
		return
			panel.getDeviceType()!=config.getDeviceType() ||
			panel.getNetworkID()!=config.getNetworkID(); }

	public HelpManager getHelpManager() {
		return parentPanel.getHelpManager(); }

	public DTModule getModule() {
		return module; }
	
	public NodeConfiguration getConfig() {
		return this.config; }

	public int getNetworkID() {
		return config.getNetworkID(); }

	public byte getDeviceType() {
		return config.getDeviceType(); }

	public int getDeviceAddress() {
		return config.getDeviceAddress(); }
	
	public Module.Freq getFreq() {
		return module.getFreq(); }

	@Override
	public int compareTo(Node other) {
		// Ordered by network ID, then device type, then address. With DEVICE_AP < DEVICE_RE <
		// DEVICE_ED, the AP sorts first. The byte difference cannot overflow an int.
		if(getNetworkID()==other.getNetworkID()) {
			if(getDeviceType()==other.getDeviceType()) {
				return Integer.compare(getDeviceAddress(), other.getDeviceAddress()); }
			return getDeviceType()-other.getDeviceType(); }
		return Integer.compare(getNetworkID(), other.getNetworkID()); }

	@Override
	public String toString() {
		// Both values go through ByteUtilities.toHexString.
		String id = ByteUtilities.toHexString(getNetworkID())+" add:"+ByteUtilities.toHexString(getDeviceAddress());
		switch(getDeviceType()) {
			case NodeConfiguration.DEVICE_AP: return "AP net:"+id;
			case NodeConfiguration.DEVICE_RE: return "RE net:"+id;
			case NodeConfiguration.DEVICE_ED: return "ED net:"+id; }
		// Reached for any device type other than the three known ones.
		return "?? net:"+id; }

	/**
	 * Orders by address alone, ignoring network and type; nodes with equal addresses compare as
	 * equal.
	 */
	public static final Comparator<Node> ADDRESS_COMPARATOR = new Comparator<Node>() {
		@Override
		public int compare(Node objOne, Node objTwo) {
			return Integer.compare(objOne.getDeviceAddress(), objTwo.getDeviceAddress()); } }; }

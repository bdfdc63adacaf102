/*
 * Lays out a bordered "Main Network Panel" whose five BorderLayout regions each hold an empty
 * panel with a titled border naming its region, placed beside a titled "Extra" panel. loadNodes
 * and both refresh overloads have empty bodies, so the panel's content never changes after
 * construction.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ProNetworkPanel extends JPanel implements Refreshable, Moduleable {

	private JPanel mainNetworkPanel = new JPanel(new BorderLayout());
	private JPanel centerMainPanel = new JPanel();
	private JPanel northMainPanel = new JPanel();
	private JPanel eastMainPanel = new JPanel();
	private JPanel westMainPanel = new JPanel();
	private JPanel southMainPanel = new JPanel();
	private JPanel extraPanel = new JPanel();


	/**
	 * nodesMap is a raw TreeMap, so any keys put into it must be comparable with each other.
	 */
	private Map nodesMap = new TreeMap();
	private static final JLabel NO_MODULES_LABEL = new JLabel("No Modules Connected.");


	public ProNetworkPanel() {
		// With default GridBag constraints, the two children added below sit side by side in add
		// order, centered at their preferred sizes.
		setLayout (new GridBagLayout());
		add(mainNetworkPanel);
		extraPanel.setBorder(LayoutHelpers.createTitledBorder("Extra"));
		add(extraPanel);
		// Each region holds an empty panel whose titled border shows where that region lies.
		mainNetworkPanel.add(centerMainPanel, BorderLayout.CENTER);
		mainNetworkPanel.add(northMainPanel, BorderLayout.NORTH);
		mainNetworkPanel.add(eastMainPanel, BorderLayout.EAST);
		mainNetworkPanel.add(westMainPanel, BorderLayout.WEST);
		mainNetworkPanel.add(southMainPanel, BorderLayout.SOUTH);
		mainNetworkPanel.setBorder(LayoutHelpers.createTitledBorder("Main Network Panel"));
		centerMainPanel.setBorder(LayoutHelpers.createTitledBorder("Center"));
		northMainPanel.setBorder(LayoutHelpers.createTitledBorder("North"));
		eastMainPanel.setBorder(LayoutHelpers.createTitledBorder("East"));
		westMainPanel.setBorder(LayoutHelpers.createTitledBorder("West"));
		southMainPanel.setBorder(LayoutHelpers.createTitledBorder("South"));
	}



	public void loadNodes() {
		
	}

	public void refresh(Module module) {
		
	}

	/**
	 * ProNetworkTab forwards its node collection here, and this call has no effect.
	 */
	public void refresh(Collection<Module> nodes) {
		
	}
}

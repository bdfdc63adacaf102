/*
 * Wraps a ProNetworkPanel in a padded BorderLayout panel and forwards refresh(Collection) to it
 * through the Moduleable field; refresh(Module) does nothing.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ProNetworkTab extends JPanel implements Refreshable, Moduleable {
	
	@SuppressWarnings("unused")
	private Refreshable refreshable = null;
	/**
	 * The constructor sets this field, so it is non-null by the time refresh(Collection) can be
	 * called.
	 */
	private Moduleable moduleable = null;
	private ProNetworkPanel proNetworkPanel = new ProNetworkPanel();
	
	public ProNetworkTab() {
		
		this.setLayout(new BorderLayout ());
		this.setBorder (LayoutHelpers.STANDARD_PADDING);
		add(proNetworkPanel);
		refreshable = proNetworkPanel;
		moduleable = proNetworkPanel;	

	}

	@Override
	public void refresh(Module module) {

	}

	public void refresh(Collection<Module> nodes) {
		moduleable.refresh(nodes);
	}
}

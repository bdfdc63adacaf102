package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.sandbox.SandboxPanel;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Creates a basic SWING panel for the SandboxPanel to go on
 */
@SuppressWarnings("serial")
public class SandboxTab extends JPanel implements Moduleable {

	/**
	 * Points at sandboxPanel, where node refreshes are forwarded.
	 */
	private Moduleable moduleable = null;
	private SandboxPanel sandboxPanel;
	private JScrollPane scrollPane = new JScrollPane();
	private TabbedPane parentTabbedPane;

	public SandboxTab(TabbedPane parentTabbedPane) {
		this.setLayout (new BorderLayout ());
		this.setBorder (LayoutHelpers.STANDARD_PADDING);

		this.parentTabbedPane = parentTabbedPane;
		sandboxPanel = new SandboxPanel(parentTabbedPane);
		this.add(scrollPane);
		// The panel sits in the scroll pane's viewport so it can scroll. The scroll pane takes
		// BorderLayout CENTER.
		scrollPane.getViewport().add(sandboxPanel);
		moduleable = sandboxPanel;		
	}

	/**
	 * Gets the KnownModulesManager from the parent TabbedPane
	 * @return The KnownModulesManager for this application
	 */
	public KnownModulesManager getKnownModulesManager() {
		// Depends on the parent tabbed pane passed to the constructor.
		return parentTabbedPane.getKnownModulesManager();
	}

	/**
	 * Gets the HelpManager from the parent TabbedPane
	 * @return The HelpManager for this application
	 */
	public HelpManager getHelpManager() {
		return parentTabbedPane.getHelpManager();
	}

	public void refresh(Collection<Module> nodes) {
		// Passes the node collection straight to the sandbox panel.
		moduleable.refresh(nodes);
	}

}

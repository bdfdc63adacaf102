package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import javax.swing.JPanel;

/**
 * Provides common functionality for viewing and changing configuration
 * parameters on a Module.
 */
public abstract class ModuleConfigurationTab extends JPanel implements Refreshable {
	
	/**
	 * This must be set through setConfigBoxes before hasUnsavedModuleChanges or any okTo method is
	 * called. Those methods dereference it.
	 */
	private ModuleConfigBoxes configBoxes;
	/**
	 * This is never assigned in this class. getActiveModule returns null until a subclass sets it.
	 */
	protected Module module;
	private KnownModulesManager knownModulesManager;
	private HelpManager helpManager;
	private TabbedPane parentTabbedPane;
	
	public ModuleConfigurationTab(TabbedPane parentTabbedPane) {
		this.parentTabbedPane = parentTabbedPane;
		// Both managers are captured once, so later changes on the tabbed pane are not picked up.
		knownModulesManager = parentTabbedPane.getKnownModulesManager();
		helpManager = parentTabbedPane.getHelpManager();
	}
	
	public KnownModulesManager getKnownModulesManager() {
		return knownModulesManager;
	}
	
	public HelpManager getHelpManager() {
		return helpManager;
	}
	
	public TabbedPane getParentTabbedPane() {
		return parentTabbedPane;
	}
	
	protected boolean hasUnsavedModuleChanges() {
	    return configBoxes.hasUnsavedModuleConfigurationChanges();
    }
	
	protected ModuleConfigBoxes getConfigBoxes() {
		return configBoxes;
	}
	
	protected void setConfigBoxes(ModuleConfigBoxes configBoxes) {
		this.configBoxes = configBoxes;
	}
	
	/**
	 * Determines if there are changes to the module's configuration.
	 * If there are, the user is asked to confirm discarding them.
	 *
	 * @return true if the application may continue, otherwise the result
	 * of the user's confirmation.
	 */
	public boolean okToDiscardPossibleModuleChanges() {
	    // If there are no unsaved changes, this returns true without prompting. Otherwise it
	    // returns the user's choice.
	    if (configBoxes.hasUnsavedModuleConfigurationChanges()) {
		    return LayoutHelpers.confirmDialogUnsavedChanges(this);
	    }
	    return true;
	}
	
	/**
	 * Determines if there are changes to the module's configuration.
	 * If there are changes, the user is asked to confirm discarding them.
	 *
	 * @return true if the application may proceed beyond this point.
	 */
	public boolean okToChangeTabs() {
		// Tab switching and refreshing use the same discard check as
		// okToDiscardPossibleModuleChanges.
		return okToDiscardPossibleModuleChanges();
	}
	
	protected boolean okToRefresh() {
		return okToDiscardPossibleModuleChanges();
	}
	
	/**
	 * Determines if there are changes to the module's configuration.
	 * If there are changes, the user is asked to confirm discarding them.
	 *
	 * @return true if the application should proceed with the reset,
	 * false if there were changes and the user did not confirm.
	 */
	protected boolean okToReset() {
		// Same rule as okToDiscardPossibleModuleChanges: it prompts only when changes exist with
		// an active module.
		if (configBoxes.hasUnsavedModuleConfigurationChanges()) {
			return LayoutHelpers.confirmDialogUnsavedChanges(this);
		}
		return true;
	}
	
	public Module getActiveModule() {
		return module;
	}
	
	/**
	 * Performs any necessary closing work on the tab's objects. This method
	 * should be overridden by subclasses which may have additional work for
	 * shutting down the tab.
	 */
	public void closeDown() {
		
	}
}

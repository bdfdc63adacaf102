/*
 * Holds the configuration controls that a ModuleConfigurationTab subclass works with. It keeps the
 * parent tab, from which it takes the shared module and help managers. It also keeps an array of
 * Resettable controls set by subclasses, plus the radio buttons for choosing volatile or
 * non-volatile memory. Changes count as unsaved only while a module is active and any resettable
 * reports a change; confirming then asks the user. setResettablesCollection must run before the
 * change check or resetAllResettables, which both loop over the array.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.Resettable;

import javax.swing.Box;
import javax.swing.JRadioButton;

/**
 * Provides resettable functionality to ModuleConfigurationTab subclasses.
 */
public abstract class ModuleConfigBoxes implements Refreshable {
	protected ModuleConfigurationTab parentTab;
	private Resettable[] resettables;
	
	protected JRadioButton writeVolMemRadio = new JRadioButton("Write Settings to Volatile Memory (RAM)");
	protected JRadioButton writeNonVolRadio = new JRadioButton("Program Settings to Non-Volatile Memory (Flash)");
	protected Box radioParamsBox;
	
	protected ModuleConfigBoxes(ModuleConfigurationTab parentTab) {
		this.parentTab = parentTab;
	}
	
	public KnownModulesManager getKnownModulesManager() {
		return parentTab.getKnownModulesManager();
	}
	
	public HelpManager getHelpManager() {
		return parentTab.getHelpManager();
	}
	
	public boolean hasUnsavedModuleConfigurationChanges() {
		// The check short-circuits, so with no active module the resettables are not consulted at
		// all.
		return getKnownModulesManager().hasActiveModule() && isChanged();
	}
	
	private boolean isChanged() {
		boolean changed = false;
		// The loop stops at the first changed control; an empty array reports no change.
		for (Resettable rr : resettables) {
			if (rr.isChanged()) {
				changed = true;
				break;
			}
		}
		return changed;
	}

	protected boolean okToChangeMemoryTypes() {
		// It returns true without a dialog when nothing is unsaved; otherwise it returns the
		// user's answer.
		if (hasUnsavedModuleConfigurationChanges()) {
			return LayoutHelpers.confirmDialogUnsavedChanges(parentTab);
		}
		return true;
	}

	protected void setResettablesCollection(Resettable[] resettables) {
		this.resettables = resettables;
	}

	/**
	 * Loop through each Resettable assigned to this Configuration Tab,
	 * and call the Resettable's reset() method.
	 */
	protected void resetAllResettables() {
		for (Resettable rr : resettables) {
			rr.reset();
		}
	}
	
	public boolean volatileMemorySelected() {
		return writeVolMemRadio.isSelected();
	}
	
	public boolean nonVolatileMemorySelected() {
		return writeNonVolRadio.isSelected();
	}
}

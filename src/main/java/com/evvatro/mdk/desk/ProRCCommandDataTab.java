/*
 * Specializes ProCommandDataTab with the RC command set and the shared ProRCCommandsHelp instance.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.module.ProRCCommands;
import com.evvatro.mdk.module.ProRCCommandsHelp;

@SuppressWarnings("serial")
public class ProRCCommandDataTab extends ProCommandDataTab {

	public ProRCCommandDataTab(TabbedPane parentTabbedPane) {
		super(parentTabbedPane);
	}
	
	@Override
	protected void setCommands() {
		// A ProRCCommands is created only when commands is null, so repeated calls keep the first
		// instance.
		if (commands == null) {
			commands = new ProRCCommands();			
		}
	}
	
	@Override
	protected ProRCCommandsHelp initCmdHelp() {
		return ProRCCommandsHelp.getInstance();
	}

}

/*
 * Configuration tab for DT modules: it lays out the sections that DTConfigBoxes builds and keeps
 * them hidden, with the buttons disabled, until refresh receives a module. The module from the
 * latest refresh is stored and used by the Read All, Write and Set Defaults buttons and by the
 * memory-type listener. Each long action runs on the event thread with a waiting dialog around it.
 * Read All, Write and a memory-type change also mark their button through TimeConsumingOp.start
 * and finish. Set Defaults restores factory values, resets the module and rereads the
 * configuration.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.TimeConsumingOp;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class DTConfigurationTab extends ModuleConfigurationTab {
	/**
	 * Replaced on each refresh; null means no module, which hides the form.
	 */
	private Module		module			= null;

	private JButton		refreshButton	= new JButton("Read All");
	private JButton		submitButton	= new JButton("Write");
	private JButton		defaultButton	= new JButton("Set Defaults");
	/**
	 * Reads "Initializing..." until the first refresh, which switches it to "No Modules
	 * Connected.".
	 */
	private JLabel		NO_MODULES_LABEL;
	private Box			buttonBox;
	private Box			configBox;

	public DTConfigurationTab(TabbedPane parentTabbedPane) {
		super(parentTabbedPane);
		NO_MODULES_LABEL = new JLabel("Initializing...", JLabel.CENTER);

		setLayout(new BorderLayout());
		// Must run before the getDtConfigBoxes calls below, which cast the installed boxes to
		// DTConfigBoxes.
		setConfigBoxes(new DTConfigBoxes(this));
		setBorder(LayoutHelpers.STANDARD_PADDING);

		buttonBox = LayoutHelpers.centerHorz(LayoutHelpers.spaceHorz(11, refreshButton, submitButton, defaultButton));

		// Register memory sits across the top, with two columns under it; the vertical glue keeps
		// each column packed at the top.
		configBox = LayoutHelpers.spaceVert(
				11,
				getDtConfigBoxes().getRegisterMemoryBox(),
				LayoutHelpers.spaceHorz(17,
						LayoutHelpers.spaceVert(11, getDtConfigBoxes().getNetworkParamsBox(), getDtConfigBoxes()
								.getRadioParamsBox(), LayoutHelpers.vertGlue()),
						LayoutHelpers.spaceVert(11, getDtConfigBoxes().getGPIOParamsBox(), getDtConfigBoxes()
								.getNameRankSerialBox(), LayoutHelpers.vertGlue())));

		add(configBox, BorderLayout.NORTH);
		add(LayoutHelpers.centerHorz(NO_MODULES_LABEL), BorderLayout.CENTER);
		add(buttonBox, BorderLayout.SOUTH);
		// Both stay hidden until refresh is given a non-null module.
		configBox.setVisible(false);
		buttonBox.setVisible(false);
		refreshButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				if (okToRefresh()) {
					JDialog waitDialog = LayoutHelpers.makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "",
							"Refresh in progress");
					// start and finish bracket the refresh call, and the waiting dialog closes
					// only after finish.
					TimeConsumingOp.start(refreshButton);
					refresh(module);
					TimeConsumingOp.finish();
					LayoutHelpers.closeDialog(waitDialog);
				}
			}
		});

		submitButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				JDialog waitDialog = LayoutHelpers.makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "",
						"Write in progress");
				TimeConsumingOp.start(submitButton);
				submit(module);
				TimeConsumingOp.finish();
				LayoutHelpers.closeDialog(waitDialog);
			}
		});

		defaultButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				// Nothing happens unless the user answers Yes.
				if (okToSetDefaults()) {
					JDialog waitDialog = LayoutHelpers.makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "",
							"Setting defaults");
					setDefaults();
					LayoutHelpers.closeDialog(waitDialog);
				} 
			}
		});

		// Disabled until refresh enables them for a connected module.
		refreshButton.setEnabled(false);
		submitButton.setEnabled(false);
		defaultButton.setEnabled(false);
		
		// Changing the memory type rereads the whole configuration from the stored module.
		getDtConfigBoxes().addMemTypeListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				JDialog waitDialog = LayoutHelpers.makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "",
						"Loading memory settings");
				
				// Reread the whole configuration from the module.
				TimeConsumingOp.start(refreshButton);
				refresh(module);
				TimeConsumingOp.finish();
				LayoutHelpers.closeDialog(waitDialog);

			}
		});

		HelpManager helpManager = getHelpManager();
		helpManager.addClient(refreshButton, HelpKeys.READ_ALL);
		helpManager.addClient(submitButton, HelpKeys.WRITE);
		helpManager.addClient(defaultButton, HelpKeys.SET_DEFAULTS);
	}

	/**
	 * The cast holds because the constructor installs a DTConfigBoxes.
	 */
	private DTConfigBoxes getDtConfigBoxes() {
		return (DTConfigBoxes) super.getConfigBoxes();
	}

	@Override
	public void refresh(Module module) {
		// Visibility and enabled state follow whether module is null; the boxes are refreshed even
		// with null.
		this.module = module;
		boolean enabled = module != null;
		configBox.setVisible(enabled);
		NO_MODULES_LABEL.setVisible(!enabled);
		buttonBox.setVisible(enabled);
		refreshButton.setEnabled(enabled);
		submitButton.setEnabled(enabled);
		defaultButton.setEnabled(enabled);
		getDtConfigBoxes().refresh(module);
		NO_MODULES_LABEL.setText("No Modules Connected.");
	}

	public void submit(Module module) {
		// instanceof is false for null, so with no module nothing is written.
		if (module instanceof DTModule) {
			getDtConfigBoxes().submit(module);
		}
	}

	public void setDefaults() {
		if (!(module instanceof DTModule)) return;
		try {
			DTModule dtModule = (DTModule) module;
			// Restore, reset and auto-baud run in that order and are followed by a reread. A
			// CommandException at any step skips the steps after it, including the refresh, and
			// shows an error box.
			dtModule.restoreFactoryDefaults();
			dtModule.resetModule();
			dtModule.autoBaud();
			refresh(module);
		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(this, e);
		}
	}

	/**
	 * Asks user permission to set factory defaults via the dialog.
	 * 
	 * @return true to set factory defaults, false to leave the configuration as is
	 */
	private boolean okToSetDefaults() {
		// Only Yes returns true; No, Cancel or closing the dialog leave the configuration as is.
		return JOptionPane
				.showConfirmDialog(
						this,
						"This will set all user-settable configuration \n" + "parameters to factory default values. Continue?",
						"Set to Factory Defaults", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}

}

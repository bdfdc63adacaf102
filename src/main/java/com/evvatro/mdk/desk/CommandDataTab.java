/*
 * Abstract Swing panel that holds the widgets and models shared by command tabs, for subclasses to
 * lay out and drive. The constructor makes Enter in the command field press the Send button and
 * puts the help editor inside a scroll pane. Subclasses supply the layout through createCommandBox
 * and get their help through the parent tabbed pane.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.StandardCombo;
import com.evvatro.mdk.module.Module;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public abstract class CommandDataTab extends JPanel implements Refreshable {
	/**
	 * The help pane scrolls vertically when needed and never shows a horizontal bar.
	 */
	protected static final int		VSB_POLICY					= JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
	protected static final int		HSB_POLICY					= JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;

	protected JLabel				NO_MODULES_LABEL			= new JLabel("No Modules Connected.", JLabel.CENTER);
	protected Box					commandBox;
	/**
	 * An empty model that lets a combo be left with no items to choose from.
	 */
	protected ComboBoxModel			NULL_MODEL					= new DefaultComboBoxModel<String>(new String[0]);
	protected Module				module;
	protected ComboBoxModel			commandsModel;
	protected ComboBoxModel			readModel;
	protected ComboBoxModel			writeModel;
	protected JLabel				commandLabel				= new JLabel("Command");
	protected JLabel				responseLabel				= new JLabel("Response");
	protected JLabel				hintsLabel					= new JLabel("");
	protected JTextField			commandText					= LayoutHelpers.stdTextField(40);
	protected JTextField			responseText				= LayoutHelpers.stdTextField(40);
	protected JButton				sendButton					= new JButton("Send");
	protected JComboBox				commandsCombo				= new StandardCombo(new String[0]);
	protected JComboBox				itemsCombo					= new StandardCombo(new String[0]);
	protected JEditorPane			textArea					= new JEditorPane();
	protected JScrollPane			helpScrollPane				= new JScrollPane(VSB_POLICY, HSB_POLICY);
	private TabbedPane				parentTabbedPane;
	/**
	 * Pressing Enter in commandText clicks sendButton, so whatever listeners a subclass puts on
	 * the button also handle the keyboard send.
	 */
	protected ActionListener		commandSenderActionListener	= new ActionListener(){
																	@Override
																	public void actionPerformed(ActionEvent e) {
																		sendButton.doClick();
																	}
																};

	/**
	 * The parent is kept so getHelpManager can reach its HelpManager later.
	 */
	protected CommandDataTab(TabbedPane parentTabbedPane) {
		this.parentTabbedPane = parentTabbedPane;
		commandText.addActionListener(commandSenderActionListener);
		helpScrollPane.setViewportView(textArea);
	}

	protected HelpManager getHelpManager() {
		return parentTabbedPane.getHelpManager();
	}

	/**
	 * Subclasses arrange the shared widgets into the box they lay out.
	 */
	protected abstract Box createCommandBox();
}

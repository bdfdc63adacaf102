/*
 * A non-modal window shows the HTML help text passed to showHelp in a read-only scroll pane,
 * placed after a body tag that sets the font. The Close button and the window frame only hide the
 * dialog, so the same instance can be shown again with new text. Ctrl+H and F1 inside the dialog
 * call the help manager's showMoreHelp.
 */
package com.evvatro.mdk.desk.utils;

import com.evvatro.mdk.desk.widget.BaseDialog;
import com.evvatro.mdk.desk.widget.LayoutHelpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class MoreHelpDialog extends JDialog {

	private JFrame parentFrame;
	private HelpManager helpManager;
	private String boilerplate;
	private JEditorPane textArea = new JEditorPane();
	private JButton closeButton = new JButton("Close");

	public MoreHelpDialog (final JFrame parentFrame, HelpManager helpManager) {
		super(parentFrame,"More Help",false);
		this.parentFrame = parentFrame;
		this.helpManager = helpManager;
		setLayout(new BorderLayout());
		textArea.setContentType("text/html");
		textArea.setEditable(false);
		textArea.setFocusable(false);
		textArea.setMargin(new Insets(5,5,5,5));
		add(new JScrollPane(textArea));
		add(createButtonBox(),BorderLayout.SOUTH);
		setSize(647,400);
		setLocationRelativeTo(parentFrame);
		setAlwaysOnTop(false);
		// Only an opening tag: each help text is appended straight after it, and no closing tag is
		// added.
		boilerplate = "<body style='font-family:sans-serif;font-size:12pt;'>";
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setFocusable(false);
		Action moreHelpAction = new AbstractAction("Show More Help") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the field, not the constructor parameter, because the parameter is not
				// final and so cannot be used in the inner class.
				MoreHelpDialog.this.helpManager.showMoreHelp();
			}
		};
		BaseDialog.mapKeyStrokeToAction(getRootPane(),KeyStroke.getKeyStroke(KeyEvent.VK_H,InputEvent.CTRL_MASK),moreHelpAction);
		BaseDialog.mapKeyStrokeToAction(getRootPane(),KeyStroke.getKeyStroke(KeyEvent.VK_F1,0),moreHelpAction);
	}

	public void showHelp(String helpText) {
		// Replaces all earlier text, so a dialog that is already visible just shows the new
		// content.
		textArea.setText(boilerplate + helpText);
		if (!isVisible()) {
			setVisible(true);
		}
	}

	private Box createButtonBox() {
		Box box = LayoutHelpers.spaceHorz(11,LayoutHelpers.horzGlue(),new Component[]{closeButton});
		box.setBorder(LayoutHelpers.STANDARD_PADDING);
		return box;
	}
}

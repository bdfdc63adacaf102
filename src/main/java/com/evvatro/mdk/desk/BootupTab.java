/*
 * Builds a padded panel whose only content is a centred two-line HTML prompt to attach a module.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.widget.LayoutHelpers;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The "Welcome" tab, shown until a module is found.
 */
@SuppressWarnings("serial")
public class BootupTab extends JPanel {

	public BootupTab(TabbedPane parentTabbedPane) {
		this.setLayout (new BorderLayout ());
		this.setBorder (LayoutHelpers.STANDARD_PADDING);
		// With BorderLayout the label fills the centre region, and the center tags centre each
		// line.
		this.add(new JLabel("<html><center>Attach a module to a USB port.<br>"
				+ "It is found and shown here within a few seconds.</center></html>",
				SwingConstants.CENTER));
	}

}

/*
 * Check box that ties one box's visibility to its own selected state: setBox sets it at once, and
 * an item listener updates it on every change.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Check box that shows its box while checked and hides it while cleared. The box is laid out by
 * the caller, usually right under the check box.
 */
@SuppressWarnings("serial")
public class DropCheck extends JCheckBox {
	private Box box;

	/**
	 * Starts cleared, with the box hidden.
	 */
	public DropCheck(String text, Box box) {
		this(text, box, false);
	}

	/**
	 * As with JCheckBox, selected gives the starting state, and the box is shown or hidden to
	 * match.
	 */
	public DropCheck(String text, Box box, boolean selected) {
		super(text, selected);
		// Runs after super has applied the starting state, so the box starts visible exactly when
		// the check box starts checked.
		setBox(box);
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Reads the field on every change, so after setBox the listener drives the new
				// box.
				DropCheck.this.box.setVisible(isSelected());
			}
		});
	}

	/**
	 * Puts a different box under this check box's control and shows or hides it to match. The box
	 * it had before is left as it is, so the caller hides it if need be.
	 */
	public void setBox(Box box) {
		this.box = box;
		box.setVisible(isSelected());
	}
}

/*
 * JComboBox over a DefaultComboBoxModel that can silence its own action events through the quiet
 * flag and never grows taller than its preferred height.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo built over a DefaultComboBoxModel of the given items, so callers may cast getModel() to
 * DefaultComboBoxModel. Subclasses set quiet around selections made by code, so their listeners
 * see only the user's choices.
 */
@SuppressWarnings("serial")
public class StandardCombo extends JComboBox<Object> {
	/**
	 * While true, action events are dropped instead of reaching the listeners.
	 */
	protected boolean quiet = false;

	public StandardCombo(Object[] items) {
		// The model copies the array, so later additions and removals leave the caller's array
		// alone.
		super(new DefaultComboBoxModel<Object>(items));
	}

	@Override
	protected void fireActionEvent() {
		// Only action events are held back; item listeners still hear selection changes while
		// quiet is true.
		if (!quiet) {
			super.fireActionEvent();
		}
	}

	@Override
	public Dimension getMaximumSize() {
		// Height is capped at the preferred height, so layouts can stretch the combo only
		// horizontally.
		final Dimension max = super.getMaximumSize();
		final Dimension prf = getPreferredSize();
		return new Dimension(max.width, prf.height);
	}
}

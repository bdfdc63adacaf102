/*
 * Text field for whole numbers whose constructor wires three things: a DecRangeFilter built from
 * the two limits, a focus listener that selects all text on a permanent focus gain, and a document
 * listener that calls the subclass's textChanged after every accepted edit. The field is sized
 * from the limits, and its maximum height follows its preferred height.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * Decimal counterpart of HexText. A DecRangeFilter keeps the text either empty or a decimal from
 * minValue to maxValue. Subclasses compare the text with their baseline in textChanged, which runs
 * on every document edit.
 */
@SuppressWarnings("serial")
public abstract class DecText extends JTextField {
	public DecText(final int minValue, final int maxValue) {
		// Wide enough for the longer of the two limits, sign included: -128..127 gives 4 columns.
		super(Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length()));
		((AbstractDocument) getDocument()).setDocumentFilter(
			new DecRangeFilter(minValue, maxValue, getToolkit()));
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent event) {
				// A temporary focus change, such as a popup, leaves the caret and selection alone.
				if (!event.isTemporary()) {
					// Selecting everything on entry lets typing replace the old value in one step,
					// and the filter judges the replacement as a whole.
					selectAll();
				}
			}
		});
		getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(final DocumentEvent e) {
				// All three kinds of document change go to the same callback.
				textChanged();
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				textChanged();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				textChanged();
			}
		});
	}

	/**
	 * Runs during the document's notification, only after the filter let the edit through. setText
	 * on a non-empty field reaches it twice, first after the removal with the text empty, then
	 * after the insert.
	 */
	protected abstract void textChanged();

	@Override
	public Dimension getMaximumSize() {
		// Height is capped at the preferred height, so layouts can stretch the field only
		// horizontally.
		final Dimension max = super.getMaximumSize();
		final Dimension prf = getPreferredSize();
		return new Dimension(max.width, prf.height);
	}
}

/*
 * DocumentFilter whose three edit hooks all go through accepts, which rebuilds the text the edit
 * would leave and lets the edit reach the document only when that text passes.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Lets an edit through only when the whole text afterwards is empty or a decimal from min to max.
 * Any other edit is dropped whole and the toolkit beeps. With 1..100, typing "5" then "0" gives
 * "50", but a further "0" would make 500 and is refused.
 */
public class DecRangeFilter extends DocumentFilter {
	private long min;
	private long max;
	private Toolkit toolkit;

	public DecRangeFilter(long min, long max, Toolkit toolkit) {
		this.min = min;
		this.max = max;
		this.toolkit = toolkit;
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
		throws BadLocationException {
		if (accepts(fb, offset, 0, string)) {
			super.insertString(fb, offset, string, attr);
		}
	}

	@Override
	public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
		// Deletions are checked too: in a 5..100 field, deleting the "1" from "10" would leave
		// "0", so the deletion is refused.
		if (accepts(fb, offset, length, "")) {
			super.remove(fb, offset, length);
		}
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		throws BadLocationException {
		if (accepts(fb, offset, length, text)) {
			super.replace(fb, offset, length, text, attrs);
		}
	}

	/**
	 * Builds the text the edit would leave and checks it, beeping when it is refused.
	 */
	private boolean accepts(FilterBypass fb, int offset, int length, String text)
		throws BadLocationException {
		Document doc = fb.getDocument();
		String current = doc.getText(0, doc.getLength());
		// Splices the edit into the current text: with "50", offset 1, length 1 and text "7", the
		// result is "57". A null text counts as a pure deletion.
		String result = current.substring(0, offset) + (text == null ? "" : text)
			+ current.substring(offset + length);

		// Empty text always passes, so the user can clear the field to retype, even when no value
		// in the range is empty.
		boolean ok = result.isEmpty();
		if (!ok) {
			try {
				// parseLong takes a leading sign, so "-5" passes in -128..127, and "007" reads as
				// 7; spaces, letters or digits beyond the long range throw, and the empty catch
				// leaves ok false.
				long value = Long.parseLong(result);
				ok = value >= min && value <= max;
			} catch (NumberFormatException e) {
			}
		}
		if (!ok) {
			toolkit.beep();
		}
		return ok;
	}
}

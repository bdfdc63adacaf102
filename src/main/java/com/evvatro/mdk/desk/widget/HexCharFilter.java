/*
 * DocumentFilter that checks only the inserted text, never the result, so the content stays made
 * of hex digits and white space.
 */
package com.evvatro.mdk.desk.widget;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets only hex digits and white space into a document. Inserted text holding any other character
 * is dropped whole, so pasting "0x12" adds nothing. Removals always go through.
 */
public class HexCharFilter extends DocumentFilter {
	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr)
		throws BadLocationException {
		if (isHex(string)) {
			super.insertString(fb, offset, string, attr);
		}
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		throws BadLocationException {
		// Replacing a selection with "A1" goes through; replacing it with "G" is refused and the
		// selection stays as it was.
		if (isHex(text)) {
			super.replace(fb, offset, length, text, attrs);
		}
	}

	/**
	 * A null or empty string passes, so setText(null) still clears the field.
	 */
	private boolean isHex(String text) {
		if (text == null) {
			return true;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only ASCII hex digits count; any character that Character.isWhitespace accepts, tabs
			// and newlines included, also passes.
			boolean hexDigit = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')
				|| (c >= 'a' && c <= 'f');
			if (!hexDigit && !Character.isWhitespace(c)) {
				return false;
			}
		}
		return true;
	}
}

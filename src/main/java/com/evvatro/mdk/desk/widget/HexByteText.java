/*
 * Two-hex-digit field for a byte that keeps a baseline and colours its text when the entry differs
 * from it; setByteValue replaces the baseline and reset adopts the current entry.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

public class HexByteText extends HexText implements Resettable {
	private byte oldValue = 0;

	public HexByteText() {
		super(2);
	}

	public byte getByteValue() {
		return ByteUtilities.parseHexByte(getText());
	}

	public void setByteValue(final byte value) {
		// The baseline is set first and then the text, so the document callback sees an unchanged
		// value.
		oldValue = value;
		setForeground(COLOR_UNCHANGED);
		setText(ByteUtilities.toHexString(value));
	}

	@Override
	protected void textChanged() {
		setForeground(isChanged() ? COLOR_CHANGED : COLOR_UNCHANGED);
	}

	@Override
	public void reset() {
		oldValue = getByteValue();
		setForeground(COLOR_UNCHANGED);
	}

	@Override
	public boolean isChanged() {
		boolean changed = false;
		// Unparsable text counts as unchanged.
		try {
			changed = getByteValue() != oldValue;
		} catch (final NumberFormatException e) {
		}
		return changed;
	}
}

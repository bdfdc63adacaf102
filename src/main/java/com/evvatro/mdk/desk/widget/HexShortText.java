/*
 * Four-hex-digit field for a short that colours its text when the entry differs from the baseline;
 * setShortValue sets the baseline and reset adopts the current entry.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

public class HexShortText extends HexText implements Resettable {
	private short oldValue = 0;

	public HexShortText() {
		super(4);
	}

	public short getShortValue() {
		return ByteUtilities.parseHexShort(getText());
	}

	public void setShortValue(final short value) {
		// The baseline is updated before the text so the change callback reports unchanged.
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
		oldValue = getShortValue();
		setForeground(COLOR_UNCHANGED);
	}

	@Override
	public boolean isChanged() {
		boolean changed = false;
		// Unparsable text counts as unchanged.
		try {
			changed = getShortValue() != oldValue;
		} catch (final NumberFormatException e) {
		}
		return changed;
	}
}

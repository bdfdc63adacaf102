/*
 * Eight-hex-digit field for an int that colours its text when the entry differs from the stored
 * baseline; setIntValue sets the baseline and reset adopts the current entry.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

public class HexIntText extends HexText implements Resettable {
	private int oldValue = 0;

	public HexIntText() {
		// 8 selects the HexText mask of eight hex digits.
		super(8);
	}

	public int getIntValue() {
		return ByteUtilities.parseHexInt(getText());
	}

	public void setIntValue(final int value) {
		// Setting the baseline before the text leaves the colour as unchanged.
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
		oldValue = getIntValue();
		setForeground(COLOR_UNCHANGED);
	}

	@Override
	public boolean isChanged() {
		boolean changed = false;
		try {
			changed = getIntValue() != oldValue;
		} catch (final NumberFormatException e) {
		}
		return changed;
	}
}

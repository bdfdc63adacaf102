/*
 * Decimal text field for a short that keeps a baseline value and colours its text when the entry
 * differs from it; it mirrors the byte field with 16-bit limits.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

public class DecShortText extends DecText implements Resettable {
	private short oldValue = 0;

	private boolean unsigned = false;

	public DecShortText() {
		super(Short.MIN_VALUE, Short.MAX_VALUE);
	}

	public DecShortText(final int minValue, final int maxValue) {
		super(minValue, maxValue);
		// A maximum above 32767, such as a range of 0 to 65535, makes shorts show as unsigned.
		unsigned = maxValue > Short.MAX_VALUE;
	}

	public short getShortValue() {
		// Parsed as an int and then narrowed: "40000" gives (short) 40000 = -25536, the stored
		// short. Non-numeric text or text outside int range throws NumberFormatException.
		return (short) Integer.parseInt(getText());
	}

	public void setShortValue(final short value) {
		// Setting the baseline before the text keeps the colour unchanged when the text-change
		// callback runs.
		oldValue = value;
		setForeground(COLOR_UNCHANGED);
		if (unsigned) {
			setText(ByteUtilities.toDecString(ByteUtilities.unsignedInt(value)));
		} else {
			setText(ByteUtilities.toDecString(value));
		}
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
		// Unparsable entries read as unchanged rather than throwing.
		try {
			changed = getShortValue() != oldValue;
		} catch (final NumberFormatException e) {
		}
		return changed;
	}
}

/*
 * Decimal text field for a byte that remembers a baseline value and colours its text when the
 * entry differs from it. setByteValue sets a new baseline and shows it, either signed or, for a
 * range above 127, unsigned; reset adopts the current entry as the baseline.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

public class DecByteText extends DecText implements Resettable {
	private byte oldValue = 0;

	private boolean unsigned = false;

	public DecByteText() {
		super(Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	public DecByteText(final int minValue, final int maxValue) {
		super(minValue, maxValue);
		// A maximum above 127, such as a range of 0 to 255, marks the field unsigned, so bytes
		// show as 0 to 255 rather than as negative numbers.
		unsigned = maxValue > Byte.MAX_VALUE;
	}

	public byte getByteValue() {
		// Parsed as a short and then narrowed, so an unsigned entry maps back: "200" gives (byte)
		// 200 = -56. Text that is not a number in short range throws NumberFormatException.
		return (byte) Short.parseShort(getText());
	}

	public void setByteValue(final byte value) {
		// The baseline is set before the text so the text-change callback compares against the new
		// value.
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
		oldValue = getByteValue();
		setForeground(COLOR_UNCHANGED);
	}

	@Override
	public boolean isChanged() {
		boolean changed = false;
		// Unparsable text, such as an empty entry, counts as unchanged.
		try {
			changed = getByteValue() != oldValue;
		} catch (final NumberFormatException e) {
		}
		return changed;
	}
}

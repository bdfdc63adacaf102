/*
 * Field for a 16-byte key typed as sixteen space-separated hex pairs, with a baseline array
 * compared by content to colour edits. setBytes shows an array and makes it the baseline, and
 * reset adopts the current entry.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

import java.util.Arrays;

public class HexKeyText extends HexText implements Resettable {
	/**
	 * Sixteen zero bytes until setBytes or reset runs.
	 */
	private byte[] oldValue = new byte[16];

	public HexKeyText() {
		super(32);
	}

	public byte[] getBytes() {
		return toByteArray(getText());
	}

	public void setBytes(final byte[] value) {
		// Keeps the caller's array itself as the baseline, so later changes to that array change
		// what counts as unchanged.
		oldValue = value;
		setForeground(COLOR_UNCHANGED);
		setText(toByteString(value));
	}

	private String toByteString(final byte[] bytes) {
		String s = "";
		for (final byte b : bytes) {
			s += ByteUtilities.toHexString(b) + " ";
		}
		// trim drops the space after the last pair.
		return s.trim();
	}

	private byte[] toByteArray(final String text) {
		// Splitting on runs of whitespace yields one hex pair per byte.
		final String[] strings = text.split("\\s+");
		final byte[] bytes = new byte[strings.length];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = ByteUtilities.parseHexByte(strings[i]);
		}
		return bytes;
	}

	@Override
	protected void textChanged() {
		setForeground(isChanged() ? COLOR_CHANGED : COLOR_UNCHANGED);
	}

	@Override
	public void reset() {
		oldValue = getBytes();
		setForeground(COLOR_UNCHANGED);
	}

	@Override
	public boolean isChanged() {
		boolean changed = false;
		try {
			// Arrays.equals compares contents; parse failures count as unchanged.
			changed = !Arrays.equals(getBytes(), oldValue);
		} catch (final NumberFormatException e) {
		}
		return changed;
	}
}

/*
 * Read-only label that shows a byte as "0x" plus two upper-case hex digits and remembers a
 * baseline. A listener on the "text" property recolours it whenever the text changes, using the
 * changed colour while the shown byte differs from the baseline.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class HexByteLabel extends JLabel implements Resettable {
	private byte oldValue = 0;

	private PropertyChangeListener pcl;

	public HexByteLabel(final byte initialValue) {
		// %02X on a negative byte formats its unsigned value, so (byte) -1 shows as "0xFF".
		super("0x" + String.format("%02X", initialValue));
		oldValue = initialValue;
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		setFont(new Font("", Font.PLAIN, 12));
		pcl = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				textChanged();
			}
		};
		// The listener is registered after super, so the initial text set in the constructor
		// triggers no recolouring.
		addPropertyChangeListener("text", pcl);
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	public HexByteLabel() {
		this((byte) 0);
	}

	public byte getValue() {
		// substring(2) removes the "0x" prefix before parsing.
		return ByteUtilities.parseHexByte(getText().substring(2));
	}

	public void setValue(final byte value) {
		// Unlike the text fields' setters, this leaves the baseline alone, so a new value shows as
		// changed until reset is called.
		setText("0x" + String.format("%02X", value));
	}

	protected void textChanged() {
		setForeground(isChanged() ? COLOR_CHANGED : COLOR_UNCHANGED);
	}

	@Override
	public void reset() {
		oldValue = getValue();
		setForeground(COLOR_UNCHANGED);
	}

	@Override
	public boolean isChanged() {
		boolean changed = false;
		// A parse failure counts as unchanged.
		try {
			changed = getValue() != oldValue;
		} catch (final NumberFormatException e) {
		}
		return changed;
	}
}

/*
 * Spins a whole number and reads it back as a byte, colouring the editor text whenever the value
 * differs from a baseline. The default range is signed, -128 to 127. A maximum above 127 switches
 * to unsigned mode, where setByteValue shows the byte through ByteUtilities.unsignedInt. The
 * spinner is its own change listener, so each change of value recomputes the colour.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class ByteSpinner extends JSpinner implements Resettable, ChangeListener {
	private byte oldValue = 0;
	private boolean unsigned = false;
	
	public ByteSpinner() {
		this(0, Byte.MIN_VALUE, Byte.MAX_VALUE); // signed range
	}
	
	public ByteSpinner(int begValue, int minValue, int maxValue) {
		super(new SpinnerNumberModel(begValue, minValue, maxValue, 1));
		
		// With a range of 0 to 255, a spinner value of 255 parses as short 255 and casts to byte
		// -1, so both modes hand back the same byte.
		this.unsigned = maxValue > Byte.MAX_VALUE;
		this.addChangeListener(this);
	}
	
	public byte getByteValue() {
		// Parsing as a short lets values up to 255 parse before the cast wraps them into byte
		// range.
		return (byte) Short.parseShort(this.getValue().toString());
	}
	
	public void setByteValue(byte value) {
		this.oldValue = value;
		this.setForeground(Resettable.COLOR_UNCHANGED);
		if (this.unsigned) {
			this.setValue(ByteUtilities.unsignedInt(value));
		} else {
			this.setValue((int) value); // an Integer like the bounds, which the arrows compare it with
		}		
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		this.setForeground(this.isChanged() ? Resettable.COLOR_CHANGED : Resettable.COLOR_UNCHANGED);
	}

	@Override
	public void setForeground(Color foreground) {
		// The number is drawn by the editor's text field, so that field is recoloured as well. The
		// cast requires the editor to be a DefaultEditor.
		super.setForeground(foreground);
		((DefaultEditor) (this.getEditor())).getTextField().setForeground(foreground);
	}
	
	@Override
	public void reset() {
		this.oldValue = this.getByteValue();
		this.setForeground(Resettable.COLOR_UNCHANGED);
	}
	
	@Override
	public boolean isChanged() {
		boolean changed = false;
		try {
			changed = this.getByteValue() != this.oldValue;
		} catch (java.lang.NumberFormatException ex) {
			changed = false;
		}                
		return changed;
	}
	
	@Override
	public Dimension getMaximumSize() {
		Dimension max = super.getMaximumSize();
		Dimension prf = this.getPreferredSize();
		return new Dimension(max.width, prf.height);
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension prf = this.getPreferredSize();
		// A shrinking layout never squeezes the spinner narrower than 120 pixels, and the height
		// stays at the preferred height.
		return new Dimension(120, prf.height);
	}
}

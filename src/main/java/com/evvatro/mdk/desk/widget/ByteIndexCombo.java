/*
 * Treats the selected index of a combo box as a byte, so item 0 is value 0, item 1 is value 1, and
 * so on, and colours the box when the index differs from a baseline. The box starts with nothing
 * selected and a baseline of -1. getValue also returns -1 for no selection, so a fresh box reports
 * unchanged.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
public class ByteIndexCombo extends StandardCombo implements Resettable {
	private byte oldValue = -1; // sentinel value for initial no selection
	
	public ByteIndexCombo(String... items) {
		super(items);
		
		this.setSelectedIndex(-1);
		
		this.addActionListener(new ActionListener() {					
			@Override
			public void actionPerformed(ActionEvent event) {
				ByteIndexCombo.this.selectionChanged();
			}
		});
	}
	
	@Override
	public void setSelectedItem(Object item) {
		// Disallow selection of "(factory)" items
		if (item != null && item.toString().startsWith("(factory)")) {
			return;
		}
		
		super.setSelectedItem(item);
	}
		
	public void setValue(byte value) {
		// The baseline is recorded before the index changes, so any action event raised by
		// setSelectedIndex finds the new index equal to it.
		this.oldValue = value;
		this.setForeground(Resettable.COLOR_UNCHANGED);
		
		this.quiet = true;
		this.setSelectedIndex(value);
		this.quiet = false;
	}
	
	public byte getValue() {
		return (byte) this.getSelectedIndex();
	}
	
	private void selectionChanged() {
		this.setForeground(this.isChanged() ? Resettable.COLOR_CHANGED : Resettable.COLOR_UNCHANGED);
	}
	
	@Override
	public void reset() {
		this.oldValue = this.getValue();
		this.setForeground(Resettable.COLOR_UNCHANGED);
	}
	
	@Override
	public boolean isChanged() {
		return this.getValue() != this.oldValue;
	}
}

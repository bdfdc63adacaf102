/*
 * Maps each combo item to a byte from a parallel array, so item i stands for values[i], and
 * colours the box when the selected value differs from a baseline. names and values must have the
 * same length and the same order.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;

@SuppressWarnings("serial")
public class ByteValueCombo extends StandardCombo implements Resettable {
	private byte[] values;
	private byte oldValue = 0;
	
	public ByteValueCombo(String[] names, byte[] values) {
		super(names);
		
		this.values = values;
		
		this.addActionListener(new ActionListener() {					
			@Override
			public void actionPerformed(ActionEvent event) {
				ByteValueCombo.this.selectionChanged();
			}
		});
	}
	
	public void setValue(byte value) {
		// A linear search takes the first item that holds the value. With duplicates the earlier
		// item wins, and a value absent from the array leaves the selection, baseline and colour
		// untouched.
		for (int i = 0; i < this.values.length; i++) {
			if (value == this.values[i]) {
				this.oldValue = value;
				this.setForeground(Resettable.COLOR_UNCHANGED);
				
				this.quiet = true;
				this.setSelectedIndex(i);
				this.quiet = false;
				break;
			}
		}
	}
	
	public byte getValue() {
		return this.values[this.getSelectedIndex()];
	}
	
	public void setNewItems(String[] names, byte[] values) {
		// Replacing the model swaps the items but keeps oldValue, so the next isChanged compares
		// the new selection with the previous baseline.
		DefaultComboBoxModel model = new DefaultComboBoxModel(names);
		this.setModel(model);
		
		this.values = values;
	}
	
	protected void selectionChanged() {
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

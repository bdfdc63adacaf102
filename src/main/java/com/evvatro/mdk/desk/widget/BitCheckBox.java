/*
 * A check box that remembers a baseline selection and switches its text to the changed colour when
 * the selection differs from it, and back when it matches again.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

@SuppressWarnings("serial")
public class BitCheckBox extends JCheckBox implements Resettable {
	private boolean oldSelected = false;
	
	public BitCheckBox(String text) {
		super(text);
		
		this.addItemListener(new ItemListener() {			
			@Override
			public void itemStateChanged(ItemEvent event) {
				BitCheckBox.this.selectionChanged();
			}
		});
	}
		
	@Override
	public void setSelected(boolean selected) {
		// Every programmatic setSelected, not only a user click, becomes the new baseline. It is
		// stored before super, so the item event that follows finds no change.
		this.oldSelected = selected;
		this.setForeground(Resettable.COLOR_UNCHANGED);
		super.setSelected(selected);
	}
	
	private void selectionChanged() {
		this.setForeground(this.isChanged() ? Resettable.COLOR_CHANGED : Resettable.COLOR_UNCHANGED);
	}
	
	@Override
	public void reset() {
		this.oldSelected = this.isSelected();
		this.setForeground(Resettable.COLOR_UNCHANGED);
	}
	
	@Override
	public boolean isChanged() {
		return this.isSelected() != this.oldSelected;
	}
}

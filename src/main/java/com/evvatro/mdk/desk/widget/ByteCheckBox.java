/*
 * Presents a byte as a check box: any nonzero value selects it, and reading it back yields only 1
 * or 0. Change tracking and grey-when-disabled colouring work as in the radio button widget, with
 * the baseline kept as the selection state rather than as the byte.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

@SuppressWarnings("serial")
public class ByteCheckBox extends JCheckBox implements Resettable {
    private boolean oldSelected = false;

    public ByteCheckBox(String text) {
        super(text);
        addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                selectionChanged();
            }
        });
    }

    public byte getByteValue() {
        // A value of 5 set earlier reads back as 1, because only the selection is stored.
        return isSelected() ? (byte) 1 : (byte) 0;
    }

    public void setByteValue(byte value) {
        setSelected(value != 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.setForeground(enabled ? (this.isChanged() ? COLOR_CHANGED : COLOR_UNCHANGED) : Color.GRAY);
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // The baseline is stored before super, so the item event that super fires finds no change.
        oldSelected = selected;
        this.setForeground(this.isEnabled() ? COLOR_UNCHANGED : Color.GRAY);
        super.setSelected(selected);
    }

    private void selectionChanged() {
        this.setForeground(this.isEnabled() ? (this.isChanged() ? COLOR_CHANGED : COLOR_UNCHANGED) : Color.GRAY);
    }

    @Override
    public void reset() {
        oldSelected = isSelected();
        this.setForeground(this.isEnabled() ? COLOR_UNCHANGED : Color.GRAY);
    }

    @Override
    public boolean isChanged() {
        return isSelected() != oldSelected;
    }
}

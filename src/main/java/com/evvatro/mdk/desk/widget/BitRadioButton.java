/*
 * A radio button that marks a change from its baseline selection by text colour, as the check box
 * widgets do, but turns grey whenever it is disabled. Every colour decision tests the enabled
 * state first, so grey always takes precedence over the changed and unchanged colours.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class BitRadioButton extends JRadioButton implements Resettable {
    private boolean oldSelected = false;

    public BitRadioButton(String text) {
        super(text);
        addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                selectionChanged();
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The colour uses the enabled parameter, because isEnabled still reports the old state
        // until super runs.
        this.setForeground(enabled ? (this.isChanged() ? COLOR_CHANGED : COLOR_UNCHANGED) : Color.GRAY);
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // The baseline is set before super, so the resulting item event keeps the unchanged
        // colour, or grey while disabled.
        oldSelected = selected;
        setForeground(isEnabled() ? COLOR_UNCHANGED : Color.GRAY);
        super.setSelected(selected);
    }

    private void selectionChanged() {
        this.setForeground(this.isEnabled() ? (isChanged() ? COLOR_CHANGED : COLOR_UNCHANGED) : Color.GRAY);
    }

    @Override
    public void reset() {
        // Adopts the current selection as the baseline, so isChanged stays false until the next
        // toggle.
        oldSelected = isSelected();
        this.setForeground(this.isEnabled() ? COLOR_UNCHANGED : Color.GRAY);
    }

    @Override
    public boolean isChanged() {
        return isSelected() != oldSelected;
    }
}

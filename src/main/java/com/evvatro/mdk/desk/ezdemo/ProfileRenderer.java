/*
 * Feeds a profile's name, in place of the profile object, into the stock list renderer, which
 * keeps supplying the label, font and focus border.
 */
package com.evvatro.mdk.desk.ezdemo;

import com.evvatro.mdk.module.param.Profile;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a profile in a list by its name alone. Colors and selection come from the list.
 */
@SuppressWarnings("serial")
public class ProfileRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // Anything that is not a profile, such as null, is shown as the default renderer would.
        Object shown = (value instanceof Profile) ? ((Profile) value).getName() : value;
        // The parent sets the cell text from shown's toString, so a profile whose name is null
        // gives an empty cell.
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}

/*
 * Substitutes a known module's moniker for the module object before handing off to the stock list
 * renderer, which still draws colours, selection and focus.
 */
package com.evvatro.mdk.desk.sandbox;

import com.evvatro.mdk.module.param.KnownModule;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a known module by its moniker: its nickname, or its hex address when it has none.
 */
@SuppressWarnings("serial")
public class KnownModuleRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        // Anything that is not a known module, such as null, is shown as the default renderer
        // would.
        Object shown = (value instanceof KnownModule) ? ((KnownModule) value).getMoniker() : value;
        // The parent shows shown's toString as the cell text, or an empty string when shown is
        // null.
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
    }
}

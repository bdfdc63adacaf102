/*
 * Shows a padded panel holding one table with two column headers and three rows of empty strings;
 * refresh(Module) accepts a module and leaves the panel unchanged.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class ProEditRegistersTab extends JPanel implements Refreshable {

    public ProEditRegistersTab() {

        // Set layout
        this.setLayout(new BorderLayout());
        this.setBorder(LayoutHelpers.STANDARD_PADDING);

        // TODO: Initialize contents of table too
        String[] columns = {"yeah", "Hyah"};
        String[][] data = {
                {"", ""},
                {"", ""},
                {"", ""}
        };

        // The table is built directly from these arrays, so it opens with three rows of empty
        // cells.
        JTable table = new JTable(data, columns);
        // No layout constraint is given, so BorderLayout puts the table in the center region.
        this.add(table);
    }

    public void refresh(Module module) {

    }

}

/*
 * Lays out one DevicePanel per connected module in rows of a vertical Box, balancing rows and
 * columns while the panel's height leaves room for more rows. refresh rebuilds everything from the
 * module collection and opens each module's serial port; echoChecked keeps echo usable on just one
 * device by disabling it on every other device when one is checked.
 */
package com.evvatro.mdk.desk.sandbox;

import com.evvatro.mdk.desk.Moduleable;
import com.evvatro.mdk.desk.TabbedPane;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class holds all of sandbox panes. */
public class SandboxPanel extends Box implements Moduleable {

    final Logger _logger = LoggerFactory.getLogger(DevicePanel.class);

    private static final JLabel NO_MODULES_LABEL = new JLabel("No Modules Connected.");
    /**
     * Estimated height of one row; a 650-pixel panel allows 650 / 210 = 3 rows.
     */
    private static final int ROW_HEIGHT = 210;

    private List<DevicePanel> devices;
    private TabbedPane parentTabbedPane;
    private List<SandboxRow> rows;

    public SandboxPanel(TabbedPane parentTabbedPane) {
        super(BoxLayout.Y_AXIS);
        this.devices = new LinkedList<>();
        this.parentTabbedPane = parentTabbedPane;
    }

    public KnownModulesManager getKnownModulesManager() {
        return parentTabbedPane.getKnownModulesManager();
    }

    public HelpManager getHelpManager() {
        return parentTabbedPane.getHelpManager();
    }

    @Override
    public void refresh(Collection<Module> modules) {
        devices.clear();
        clearAll();
        for (Module module : modules) {
            addDevice(new DevicePanel(module, this));
            // Open port
            try {
                // The device panel is added before the port is opened, so a module whose port
                // fails still appears; the failure is only logged at debug level and its stack
                // trace printed.
                module.getSerialComm().openPort();
            } catch (Exception e) {
                _logger.debug(
                        "Failed to open port " + module.getSerialComm().getPortName() + " on Wireless Chat tab");
                e.printStackTrace();
            }
        }
        // clearAll always creates the first row, so the message has a row to go into.
        if (modules.size() == 0) rows.get(0).showNoModulesMessage();
        validate();
        repaint();
    }

    public void echoChecked(boolean checked, DevicePanel theDevice) {
        // Unchecking re-enables echo on every other device; the clicked device is left as its own
        // event set it.
        for (DevicePanel device : devices)
            if (device != theDevice) {
                // Since we got button click event of theDevice,
                // this call is just updating for other devices
                device.setEchoEnabled(!checked);
            }
    }

    private void clearAll() {
        rows = new LinkedList<>();
        removeAll();
        add(LayoutHelpers.vertGlue());
        addRow();
    }

    private void addDevice(DevicePanel devicePanel) {
        devices.add(devicePanel);
        int nRows = rows.size();
        int maxCols = 0;
        // Balancing, traced: with one empty row, devices 1 and 2 go to row 0; device 3 adds a
        // second row if it fits, device 4 also goes there, and device 5 returns to row 0 once the
        // rows are even.
        for (SandboxRow row : rows)
            maxCols = Math.max(maxCols, row.getColumns());
        int minCols = maxCols;
        for (SandboxRow row : rows)
            minCols = Math.min(minCols, row.getColumns());

        // If all rows have the same number of columns and there are more
        // columns than rows, add another row if it fits.
        if (minCols == maxCols && maxCols > nRows && roomForNewRow()) {
            addRow();
            // now we know the new row has the fewest columns
            minCols = 0;
        }

        // Find a row with min columns to add new device
        for (SandboxRow row : rows)
            if (row.getColumns() == minCols) {
                row.addDevice(devicePanel);
                break;
            }
    }

    private boolean roomForNewRow() {
        // Before the panel is laid out its height is 0, so no row beyond the first is added.
        int maxRows = getSize().height / ROW_HEIGHT; // ugly assumption but fast
        return rows.size() < maxRows;
    }

    private void addRow() {
        // Rounding an odd count up to even sets the insert index: the first call yields glue, row,
        // glue, and the second puts the new row and another glue just after the first row.
        int index = rows.size();
        if (index % 2 != 0) ++index;
        SandboxRow row = new SandboxRow();
        rows.add(row);
        add(row, index);
        add(LayoutHelpers.vertGlue(), index);
    }

    private class SandboxRow extends Box {
        public SandboxRow() {
            super(BoxLayout.X_AXIS);
            add(LayoutHelpers.horzGlue());
        }

        public int getColumns() {
            int columns = 0;
            // Only DevicePanel children count, so glue and the no-modules label are ignored.
            for (Component component : getComponents())
                if (component instanceof DevicePanel) ++columns;
            return columns;
        }

        public void addDevice(DevicePanel devicePanel) {
            add(devicePanel);
            add(LayoutHelpers.horzGlue());
        }

        public void showNoModulesMessage() {
            // The label is static and a Swing component has one parent, so adding it here removes
            // it from any earlier row.
            add(NO_MODULES_LABEL);
            add(LayoutHelpers.horzGlue());
        }
    }
}

/*
 * Shows one byte as eight check boxes and draws a one-pixel border in the changed colour around
 * the row when the ticked bits differ from a baseline mask. CheckMask is not itself a component:
 * callers place one of the boxes it builds. Each check box reports clicks to actionPerformed,
 * which compares getMask with oldMask. setMask and getMask convert through ByteUtilities, with
 * checks[i] holding boolean i. The layout methods choose whether checks[0] or checks[7] appears
 * leftmost.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class CheckMask implements ActionListener, Resettable {
    /**
     * The empty border is one pixel wide like the changed border, so switching between them does
     * not shift the row.
     */
    private static final Border UNCHANGED_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private static final Border CHANGED_BORDER = BorderFactory.createLineBorder(COLOR_CHANGED, 1);

    /**
     * On OS X the boxes are placed with no gap; elsewhere they are 5 pixels apart.
     */
    private final int SPACING = LayoutHelpers.RUNNING_OS_X ? 0 : 5;

    private byte oldMask = 0;

    private Box checksBox;
    /**
     * The labels pair S7 with checks[0] and S0 with checks[7].
     */
    private JCheckBox[] checks = { new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox() };

    public CheckMask() {
        for (JCheckBox check : checks) {
            check.setMargin(new Insets(0, 0, 0, 0));
        }

        checksBox = Box.createHorizontalBox();
        checksBox.setBorder(UNCHANGED_BORDER);
        for (JCheckBox check : checks) {
            // Only action events are observed, so a programmatic setSelected in setMask never
            // recolours the border, while a user click does.
            check.addActionListener(this);
        }
    }

    /**
     * Get widget with horizontal row of checkboxes - leftmost is LSB
     */
    public Box getChecksBox() {
        // checks[7] is passed first and the others follow in descending index, which puts S0 at
        // the left.
        LayoutHelpers.spaceHorz(checksBox, SPACING, checks[7], new Component[] { checks[6], checks[5], checks[4], checks[3], checks[2], checks[1], checks[0] });
        return checksBox;
    }

    /** Get widget with horizontal row of checkboxes - leftmost is MSB */
    public Box getChecksBoxOld() {
        LayoutHelpers.spaceHorz(checksBox, SPACING, checks[0], new Component[] { checks[1], checks[2], checks[3], checks[4], checks[5], checks[6], checks[7] });
        return checksBox;
    }

    /** Get widget with horizontal row of labeled checkboxes - leftmost is MSB */
    public Box getLabeledChecksBoxOld() {
        LayoutHelpers.spaceHorz(checksBox, SPACING, LayoutHelpers.vLabel("S7", checks[0]),
                new Component[] {
                LayoutHelpers.vLabel("S6", checks[1]),
                LayoutHelpers.vLabel("S5", checks[2]),
                LayoutHelpers.vLabel("S4", checks[3]),
                LayoutHelpers.vLabel("S3", checks[4]),
                LayoutHelpers.vLabel("S2", checks[5]),
                LayoutHelpers.vLabel("S1", checks[6]),
                LayoutHelpers.vLabel("S0", checks[7])
                });

        return checksBox;
    }

    /** Get widget with horizontal row of labeled checkboxes - leftmost is LSB */
    public Box getLabeledChecksBox() {
        LayoutHelpers.spaceHorz(checksBox, SPACING, LayoutHelpers.vLabel("S0", checks[7]),
                new Component[] {
                LayoutHelpers.vLabel("S1", checks[6]),
                LayoutHelpers.vLabel("S2", checks[5]),
                LayoutHelpers.vLabel("S3", checks[4]),
                LayoutHelpers.vLabel("S4", checks[3]),
                LayoutHelpers.vLabel("S5", checks[2]),
                LayoutHelpers.vLabel("S6", checks[1]),
                LayoutHelpers.vLabel("S7", checks[0])
                });

        return checksBox;
    }

    /** Get widget with row of labels corresponding to each checkbox */
    public Box getLabelsBox() {
        // The labels run S7 to S0 from left to right, the same order as the two layouts that put
        // the MSB first.
        JLabel[] labels = { new JLabel("S7"), new JLabel("S6"), new JLabel("S5"), new JLabel("S4"), new JLabel("S3"), new JLabel("S2"), new JLabel("S1"), new JLabel("S0")};

        LayoutHelpers.matchSize(checks[0], labels[0], labels[1], labels[2], labels[3], labels[4], labels[5], labels[6], labels[7]);

        // This row uses a fixed gap of 5 rather than SPACING.
        return LayoutHelpers.spaceHorz(5, labels[0], new Component[] { labels[1], labels[2], labels[3], labels[4], labels[5], labels[6], labels[7] });
    }

    /**
     * Set contents based on the specified mask.
     */
    public void setMask(byte mask) {
        // setSelected on the boxes fires no action event, so the border is reset here directly
        // after the baseline is stored.
        oldMask = mask;
        checksBox.setBorder(UNCHANGED_BORDER);

        boolean[] bools = ByteUtilities.bitsToBooleans(mask);
        for (int i = 0; i < bools.length; i++) {
            checks[i].setSelected(bools[i]);
        }
    }

    /**
     * Sets availability of checkboxes based on a bitmask
     *
     * @param mask sets checkboxes to enabled if corresponding bit is set.
     */    
    public void setEnabled(byte mask) {
    	// Uses the same bit-to-box order as setMask, so enabling a bit in the mask enables the box
    	// that shows that bit.
    	boolean[] bools = ByteUtilities.bitsToBooleans(mask);
        for (int i = 0; i < bools.length; i++) {
            checks[i].setEnabled(bools[i]);
        }
    }

    /** Get contents as a byte flag */
    public byte getMask() {
        // The boxes are read in index order, the same order setMask writes them.
        boolean[] bools = { checks[0].isSelected(), checks[1].isSelected(), checks[2].isSelected(), checks[3].isSelected(), checks[4].isSelected(), checks[5].isSelected(),
                checks[6].isSelected(), checks[7].isSelected() };

        return ByteUtilities.booleansToBits(bools);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Recomputed on every click, so ticking a box and then unticking it removes the border
        // again.
        this.checksBox.setBorder(isChanged() ? CHANGED_BORDER : UNCHANGED_BORDER);
    }

    @Override
    public void reset() {
        // Adopts the current ticks as the baseline, so the border clears until the next differing
        // click.
        oldMask = this.getMask();
        checksBox.setBorder(UNCHANGED_BORDER);
    }

    @Override
    public boolean isChanged() {
        return this.getMask() != oldMask;
    }
}

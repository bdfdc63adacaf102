package com.evvatro.mdk.desk.widget;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

/**
 * Bracket a set of execution steps that might take a while.
 *
 * We'd like to give the following experience to the user:
 *            Set cursor to WAIT
 *                Put up box showing message, and progress
 *            Do operation
 *            Unset cursor 
 */
public class TimeConsumingOp {

    /** Toplevel window where user is working. */
    private static Frame         frame    = null;

    /** If operation takes a while, display a progress monitor. */
    private static ProgressMonitor monitor    = null;

    /** Progress counter as op iterates. */
    private static int count;

    /**
     * Start counting ops on comp.
     */
    public static void start(Component comp) {
        // All state is static, so only one operation can be bracketed at a time, and each start
        // replaces frame.
        frame = JOptionPane.getFrameForComponent(comp);

        if (frame != null)
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Start a counter that has a known number of steps.
     */
    public static void start(Component comp, String msg, int maxOps) {
        start(comp);

        // A monitor already open is kept along with its count, so a nested start neither resets
        // progress nor changes maxOps.
        if (monitor == null) {
            monitor = new ProgressMonitor(frame, msg, "", 0, maxOps);
            count = 0;
        }
    }

    /**
     * Count another operation completed. 
     *
     * (If doing 'start(comp)' with no ops known, such stats won't affect anything.)
     */
    public static void inc() {
        // Without a monitor, as after start(comp) alone, counting has no effect.
        if (monitor != null)
            monitor.setProgress(++count);
    }

    /**
     * Finish counting ops.
     */
    public static void finish() {
        if (monitor != null) {
            monitor.close();
            monitor = null;
        }
        // The wait cursor is cleared on the frame from the most recent start.
        if (frame != null)
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}

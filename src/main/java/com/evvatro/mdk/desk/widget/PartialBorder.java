package com.evvatro.mdk.desk.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Partial border for clearly defining boundaries of a widget.
 */
@SuppressWarnings("serial") 
public class PartialBorder extends AbstractBorder {

    /**
     * Grey color used for the border lines.
     */
    private static final Color  BORDER_COLOR = new Color(130, 135, 144);

    /**
     * Thin line along top -- used above. 
     * E.g. bottom of JTabbedPane tabs.
     */
    public static final Border TOP_ONLY = new PartialBorder(new Insets(1, 0, 0, 0));

    /**
     * Thin line along left -- used right-of. 
     * E.g. separating JTabbedPane contents from 
     * pane's parent.
     */
    public static final Border LEFT_ONLY = new PartialBorder(new Insets(0, 1, 0, 0));

    /**
     * Thin line along bottom -- used below.
     */
    public static final Border BOTTOM_ONLY = new PartialBorder(new Insets(0, 0, 1, 0));

    /**
     * Thin line along right -- used left-of border. 
     * E.g. for trim along right edge of panels.
     */
    public static final Border RIGHT_ONLY = new PartialBorder(new Insets(0, 0, 0, 1));

    /**
     * Thin line along top and left.
     */
    public static final Border TOP_LEFT = new PartialBorder(new Insets(1, 1, 0, 0));

    /**
     * Thin line everywhere but top -- used like a
     * vertical 'reveal' where top will be connected
     * to something on top.
     */
    public static final Border NO_TOP = new PartialBorder(new Insets(0, 1, 1, 1));

    /**
     * Thin line everywhere -- just like the default
     * java Border.
     */
    public static final Border ALL_SIDES = new PartialBorder(new Insets(1, 1, 1, 1));

    /**
     * Which sides get a thin line: a value of 1 in an inset
     * draws a line on that side.
     */
    private Insets margin;

    /**
     * The constructor is private, so only the constants above exist, each shared by every
     * component that uses it; the border therefore keeps no per-component state.
     */
    private PartialBorder(Insets margin) {
        this.margin = margin;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        Color oldColor = g.getColor();

        g.translate(x, y);
        g.setColor(BORDER_COLOR);
        // drawLine includes both end points, so the last pixel column and row are w-1 and h-1; in
        // a 20-pixel-wide area the right line lands at x=19.
        w -= 1;
        h -= 1;
        // The two on bottom and right need adjusting
        if (margin.left == 1)
            g.drawLine(0, 0, 0, h);
        // Only an inset of exactly 1 draws a line; any other value would reserve space without
        // drawing.
        if (margin.top == 1)
            g.drawLine(0, 0, w, 0);
        if (margin.bottom == 1)
            g.drawLine(0, h, w, h);
        if (margin.right == 1)
            g.drawLine(w, 0, w, h);
        // Translation and color are restored so later painting with this Graphics is unaffected.
        g.translate(-x, -y);
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return margin;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // This copies into the caller's Insets rather than handing out the shared margin.
        insets.top = margin.top;
        insets.left = margin.left;
        insets.bottom = margin.bottom;
        insets.right = margin.right;
        return insets;
    }

}

/*
 * Paints a panel border as a solid bar along the top with a title in it, then a one-pixel outline
 * around the whole area, and reports insets that push the contents below the bar. paintBorder
 * saves and restores the Graphics font and color, and both getBorderInsets forms give the same
 * values.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border with a filled title bar across the top and a thin outline around the rest. The contents
 * start below the bar, with a small margin on every side.
 */
@SuppressWarnings("serial")
public class TitleBarBorder extends AbstractBorder {

    private static final Color BAR_COLOR = new Color(0x3C587B);

    private static final Color TITLE_COLOR = Color.WHITE;

    /**
     * Same grey as PartialBorder's lines.
     */
    private static final Color OUTLINE_COLOR = new Color(130, 135, 144);

    private static final int BAR_HEIGHT = 20;

    private static final int MARGIN = 5;

    private static final int TITLE_INDENT = 6;

    private String title;

    public TitleBarBorder(String title) {
        this.title = title;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();

        g.setColor(BAR_COLOR);
        // The bar is filled before the outline, so the outline's top and side edges show over it.
        g.fillRect(x, y, w, BAR_HEIGHT);
        // drawRect covers width + 1 pixels, so the outline is drawn one smaller to stay inside.
        g.setColor(OUTLINE_COLOR);
        g.drawRect(x, y, w - 1, h - 1);

        // The title is the component's font in bold, centered vertically in the bar.
        Font font = c.getFont().deriveFont(Font.BOLD);
        FontMetrics metrics = g.getFontMetrics(font);
        // Centers the font's line height in the bar: with height 16 and ascent 12, (20 - 16) / 2 +
        // 12 puts the baseline 14 pixels below y.
        int baseline = y + (BAR_HEIGHT - metrics.getHeight()) / 2 + metrics.getAscent();
        g.setFont(font);
        g.setColor(TITLE_COLOR);
        g.drawString(title, x + TITLE_INDENT, baseline);

        // Font and color are restored so later painting with this Graphics is unaffected.
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Top is bar plus margin, 20 + 5 = 25; the other sides get only the margin.
        return new Insets(BAR_HEIGHT + MARGIN, MARGIN, MARGIN, MARGIN);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills the passed Insets in place with the same four values as the one-argument form.
        insets.set(BAR_HEIGHT + MARGIN, MARGIN, MARGIN, MARGIN);
        return insets;
    }
}

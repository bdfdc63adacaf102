/*
 * Paints chat-style speech balloons as Swing borders: a rounded, filled and outlined body with a
 * curved tail at one bottom corner. MY shifts the balloon right by a wide left margin and puts its
 * tail at the lower right; UR keeps it at the left and puts the tail at the lower left. Each
 * singleton rebuilds one reused Path2D on every paint and reports insets that line the content up
 * with the body's straight edges.
 */
package com.evvatro.mdk.desk.sandbox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Path2D;

import javax.swing.border.AbstractBorder;

/**
 * Declared abstract, so instances come only from subclasses such as the two anonymous singletons
 * below.
 */
public abstract class BalloonBorder extends AbstractBorder {
    public static final Color MY_BACKGROUND_COLOR = new Color(0xFFDDFF);
    public static final Color MY_OUTLINE_COLOR = new Color(0xFFBBFF);
    public static final Color UR_BACKGROUND_COLOR = new Color(0xCCFFFF);
    public static final Color UR_OUTLINE_COLOR = new Color(0xAADDFF);

    protected static final int VERT_MARGIN = 3;
    protected static final int OUTER_MARGIN = 29;
    protected static final int INNER_MARGIN = 3;
    protected static final int RADIUS = 10;
    protected static final float STROKE_WIDTH = 1.2f;

    protected Stroke outlineStroke = new BasicStroke(STROKE_WIDTH);
    /**
     * One path per instance, shared by every component that instance borders; paintBorder resets
     * and rebuilds it each time.
     */
    protected Path2D outlinePath = new Path2D.Float();

    // Singleton BalloonBorder objects for other classes to use.
    public static final BalloonBorder MY = new BalloonBorder() {
        @Override
        public void paintBorder(Component component, Graphics g, int x, int y, int width,
                                int height) {
            Graphics2D graphics = (Graphics2D) g;
            RenderingHints hints = graphics.getRenderingHints();
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHints(hints);

            // 29 pixels are left empty on the left, 3 on the right and 3 at top and bottom; for x
            // 0, width 200, height 50 this gives x 29, width 168, y 3, height 44.
            x += OUTER_MARGIN;
            y += VERT_MARGIN;
            width -= OUTER_MARGIN + INNER_MARGIN;
            height -= VERT_MARGIN * 2;

            // With those numbers x0..x4 are 29, 39, 177, 187, 197 and y0..y3 are 3, 13, 37, 47;
            // the body spans x0 to x3 and the tail runs from (x3, y2) out to (x4, y3).
            float x0 = x;
            float x1 = x + RADIUS;
            float x2 = x + (width - RADIUS * 2);
            float x3 = x + (width - RADIUS);
            float x4 = x + width;

            float y0 = y;
            float y1 = y + RADIUS;
            float y2 = y + (height - RADIUS);
            float y3 = y + height;

            outlinePath.reset();
            outlinePath.moveTo(x0, y1);
            outlinePath.quadTo(x0, y0, x1, y0);
            outlinePath.lineTo(x2, y0);
            outlinePath.quadTo(x3, y0, x3, y1);
            outlinePath.lineTo(x3, y2);
            // This curve forms the tail; the bottom edge then returns straight from the tail's tip
            // to x1.
            outlinePath.quadTo(x3, y3, x4, y3);
            outlinePath.lineTo(x1, y3);
            outlinePath.quadTo(x0, y3, x0, y2);
            outlinePath.closePath();

            graphics.setColor(MY_BACKGROUND_COLOR);
            graphics.fill(outlinePath);

            graphics.setColor(MY_OUTLINE_COLOR);
            graphics.setStroke(outlineStroke);
            graphics.draw(outlinePath);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            // Left 39 and right 23 put the content between x1 and x2 of the outline (39 and 177
            // for width 200), clear of the corners and the tail.
            return getBorderInsets(c, new Insets(RADIUS, OUTER_MARGIN + RADIUS, RADIUS,
                                                 RADIUS * 2 + INNER_MARGIN));
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.set(RADIUS, OUTER_MARGIN + RADIUS, RADIUS, RADIUS * 2 + INNER_MARGIN);
            return insets;
        }
    };

    public static final BalloonBorder UR = new BalloonBorder() {
        @Override
        public void paintBorder(Component component, Graphics g, int x, int y, int width,
                                int height) {
            Graphics2D graphics = (Graphics2D) g;
            RenderingHints hints = graphics.getRenderingHints();
            hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setRenderingHints(hints);

            // Mirror image of MY: 3 pixels on the left and 29 on the right, so for width 200
            // x0..x4 become 3, 13, 23, 161, 171 and the tail sweeps from (x1, y2) back to (x0,
            // y3).
            x += INNER_MARGIN;
            y += VERT_MARGIN;
            width -= OUTER_MARGIN + INNER_MARGIN;
            height -= VERT_MARGIN * 2;

            float x0 = x;
            float x1 = x + RADIUS;
            float x2 = x + (RADIUS * 2);
            float x3 = x + (width - RADIUS);
            float x4 = x + width;

            float y0 = y;
            float y1 = y + RADIUS;
            float y2 = y + (height - RADIUS);
            float y3 = y + height;

            outlinePath.reset();
            outlinePath.moveTo(x1, y1);
            outlinePath.quadTo(x1, y0, x2, y0);
            outlinePath.lineTo(x3, y0);
            outlinePath.quadTo(x4, y0, x4, y1);
            outlinePath.lineTo(x4, y2);
            outlinePath.quadTo(x4, y3, x3, y3);
            outlinePath.lineTo(x0, y3);
            outlinePath.quadTo(x1, y3, x1, y2);
            outlinePath.closePath();

            graphics.setColor(UR_BACKGROUND_COLOR);
            graphics.fill(outlinePath);

            graphics.setColor(UR_OUTLINE_COLOR);
            graphics.setStroke(outlineStroke);
            graphics.draw(outlinePath);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            // Left 23 and right 39 put the content between x2 and x3 of the outline (23 and 161
            // for width 200).
            return getBorderInsets(c, new Insets(RADIUS, RADIUS * 2 + INNER_MARGIN, RADIUS,
                                                 RADIUS + OUTER_MARGIN));
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.set(RADIUS, RADIUS * 2 + INNER_MARGIN, RADIUS, RADIUS + OUTER_MARGIN);
            return insets;
        }
    };
}

/*
 * JButton whose only content is one shared 10-by-10 icon that paints the eject symbol in the
 * button's foreground color.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Small button showing the eject symbol, an upward triangle over a bar. It matches PlayButton in
 * size.
 */
@SuppressWarnings("serial")
public class EjectButton extends JButton {
	private static final int SIZE = 10;

	private static final Icon EJECT_ICON = new Icon() {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Painting on a copy keeps the antialias hint and color from reaching the rest of the
			// button's painting; dispose at the end releases the copy.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(c.getForeground());
			// The triangle takes the top 6 pixels and the bar the bottom 2, with a 2-pixel gap.
			g2.fillPolygon(new int[] { x, x + SIZE / 2, x + SIZE },
				new int[] { y + 6, y, y + 6 }, 3);
			// The bar runs from y+8 to y+10 across the full 10-pixel width.
			g2.fillRect(x, y + SIZE - 2, SIZE, 2);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return SIZE;
		}

		@Override
		public int getIconHeight() {
			return SIZE;
		}
	};

	public EjectButton() {
		super(EJECT_ICON);
		// A 2-pixel margin on every side keeps the button close to the icon's size.
		setMargin(new Insets(2, 2, 2, 2));
	}
}

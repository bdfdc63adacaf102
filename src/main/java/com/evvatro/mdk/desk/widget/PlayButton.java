/*
 * JButton with one shared 10-by-10 triangle icon, plus an int address fixed at construction and
 * read back through getAddress.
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
 * Small button showing a right-pointing triangle. It carries the address of the module it would
 * connect to, so one listener can serve every play button and read the address from the event
 * source.
 */
@SuppressWarnings("serial")
public class PlayButton extends JButton {
	private static final int SIZE = 10;

	private static final Icon PLAY_ICON = new Icon() {
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(c.getForeground());
			// The corners are (x+1, y), (x+9, y+5) and (x+1, y+10), leaving one pixel clear on
			// each side, with the tip at mid-height.
			g2.fillPolygon(new int[] { x + 1, x + SIZE - 1, x + 1 },
				new int[] { y, y + SIZE / 2, y + SIZE }, 3);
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

	/**
	 * Set only by the constructor and never changed, so each button stands for one address for its
	 * whole life.
	 */
	private int address;

	public PlayButton(int address) {
		super(PLAY_ICON);
		this.address = address;
		// Same 2-pixel margin as EjectButton, so the two buttons come out the same size.
		setMargin(new Insets(2, 2, 2, 2));
	}

	public int getAddress() {
		return address;
	}
}

/*
 * Check box used as an indicator: two LEDIcon instances serve as its normal and selected icons, so
 * its look follows the selected state, and a toggle model that ignores arm and press keeps the
 * user from changing it. createBlueLED is the only way to build one.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * Read-only indicator drawn as a round LED beside its text: lit while selected, grey while not.
 * Only code changes it through setSelected; clicks and keys do nothing.
 */
@SuppressWarnings("serial")
public class LEDCheckBox extends JCheckBox {
	private static final Color BLUE_ON = new Color(0x1E64FF);
	private static final Color LED_OFF = new Color(0xC8C8C8);
	private static final Color LED_OUTLINE = Color.GRAY;
	private static final int DIAMETER = 12;

	public static LEDCheckBox createBlueLED(String text) {
		// Pairs the blue lit color with the shared grey off color.
		return new LEDCheckBox(text, BLUE_ON);
	}

	private LEDCheckBox(String text, Color onColor) {
		super(text);
		setIcon(new LEDIcon(LED_OFF));
		// Swing paints the selected icon while the model is selected, so setSelected(true) lights
		// the LED.
		setSelectedIcon(new LEDIcon(onColor));
		// A model that never arms or presses cannot be toggled by the mouse or the space bar, but
		// setSelected still works.
		setModel(new JToggleButton.ToggleButtonModel() {
			@Override
			public void setArmed(boolean b) {
			}

			@Override
			public void setPressed(boolean b) {
			}
		});
		// Never takes focus, so it is skipped in tab order and shows no focus ring.
		setFocusable(false);
	}

	private static class LEDIcon implements Icon {
		private Color color;

		LEDIcon(Color color) {
			this.color = color;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			// DIAMETER - 1 keeps the outline inside the 12-pixel icon: drawOval with width 11
			// covers pixels x through x+11.
			g2.fillOval(x, y, DIAMETER - 1, DIAMETER - 1);
			g2.setColor(LED_OUTLINE);
			// Drawn after the fill, so the outline sits on top of the fill's edge.
			g2.drawOval(x, y, DIAMETER - 1, DIAMETER - 1);
			g2.dispose();
		}

		@Override
		public int getIconWidth() {
			return DIAMETER;
		}

		@Override
		public int getIconHeight() {
			return DIAMETER;
		}
	}
}

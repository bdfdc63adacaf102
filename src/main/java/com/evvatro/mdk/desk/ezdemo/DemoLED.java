/*
 * Loads a PNG from this class's package into a non-opaque, borderless label whose preferred,
 * minimum and maximum sizes all equal the image size, so layouts never resize it.
 */
package com.evvatro.mdk.desk.ezdemo;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 *  A fixed picture on the demo board, sized exactly to its image.
 *
 */

public class DemoLED extends JLabel
{
	/**
	 * Image names resolve through getResource relative to this class, so the files must sit in the
	 * same package.
	 */
	private static final String MOD_CARRIER			= "mod_carrier.png";

	/**
	 * The module carrier drawn across the top of the demo board.
	 */
	public static DemoLED createModCarrier()
	{
		return new DemoLED(MOD_CARRIER);
	}

	private DemoLED(String image)
	{
		ImageIcon icon = new ImageIcon(getClass().getResource(image));
		setIcon(icon);

		// Size the widget to the image
		Image img = icon.getImage();
		// ImageIcon has already loaded the image, so these return real pixel sizes, not -1.
		Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setBorder(null);
		setOpaque(false);
	}
}

/*
 * Paints small rounded "chiclet" badges: a filled rounded rectangle in a background colour, a
 * black outline, and a short text centred in a foreground colour. Instances are built only inside
 * the class as shared constants, and each pairs one colour scheme with one label text. getIcon
 * picks a constant from a module type and frequency, getToolTip turns the frequency into readable
 * text, and createIconLabel combines both into a JLabel. Painting works on a copy of the Graphics,
 * so the caller's context is left as it was.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.Module;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ChicletIcon implements Icon {
	/**
	 * Background colours, one per badge scheme; the UNK pair is used when no frequency is known,
	 * and also for NO_ICON.
	 */
	private static final Color BACKGROUND_UNK = new Color(0x3C587B);
	private static final Color BACKGROUND_433 = new Color(0xED2E38);
	private static final Color BACKGROUND_868 = new Color(0xADADAD);
	private static final Color BACKGROUND_916 = new Color(0xF7D117);
	private static final Color BACKGROUND_2P4 = new Color(0xC900A3);

	private static final Color FOREGROUND_UNK = Color.WHITE;
	private static final Color FOREGROUND_433 = Color.BLACK;
	private static final Color FOREGROUND_868 = Color.BLACK;
	private static final Color FOREGROUND_916 = Color.BLACK;
	private static final Color FOREGROUND_2P4 = Color.WHITE;

	private static final String SYMBOL_R250 = "250";
	private static final String SYMBOL_DT
		= "DT";
	private static final String SYMBOL_PRO = "PRO";
	private static final String SYMBOL_PRO_A = "PRO-A";
	private static final String SYMBOL_PRC = "PRC";

	/**
	 * HEIGHT and WIDTH size the rounded rectangle in pixels; the icon reports a slightly larger
	 * size.
	 */
	private static final float HEIGHT = 18.0f;

	private static final float WIDTH = 40.0f;

	private static final float DIAMETER = 6.0f;

	private static final float FONT_SIZE = 12.0f;

	private static final float STROKE_WIDTH = 1.2f;

	private static final float HALF = 0.5f;

	/**
	 * One shape shared by every instance and every paint; the arc width and height both use
	 * DIAMETER, so each corner is a quarter circle of radius 3.
	 */
	private static final RoundRectangle2D CHICLET_RECT
		= new RoundRectangle2D.Float(0.0f, 0.0f, WIDTH, HEIGHT, DIAMETER, DIAMETER);

	/**
	 * deriveFont with a float argument gives the font a size of 12.0 as a float.
	 */
	private static final Font NAME_FONT
		= new Font("SansSerif", Font.BOLD, 12).deriveFont(FONT_SIZE);

	private static final Stroke OUTLINE_STROKE = new BasicStroke(STROKE_WIDTH, BasicStroke.CAP_BUTT,
		BasicStroke.JOIN_BEVEL);

	/**
	 * With an empty name the glyph vector has no width, so paintIcon draws only the box.
	 */
	public static final Icon NO_ICON = new ChicletIcon(BACKGROUND_UNK, FOREGROUND_UNK, "");

	public static final Icon DT_UNK = new ChicletIcon(BACKGROUND_UNK, FOREGROUND_UNK, SYMBOL_DT);

	public static final Icon DT_2P4 = new ChicletIcon(BACKGROUND_2P4, FOREGROUND_2P4, SYMBOL_DT);

	public static final Icon DT_916 = new ChicletIcon(BACKGROUND_916, FOREGROUND_916, SYMBOL_DT);

	public static final Icon DT_868 = new ChicletIcon(BACKGROUND_868, FOREGROUND_868, SYMBOL_DT);

	public static final Icon R2_UNK = new ChicletIcon(BACKGROUND_UNK, FOREGROUND_UNK, SYMBOL_R250);

	public static final Icon R2_916 = new ChicletIcon(BACKGROUND_916, FOREGROUND_916, SYMBOL_R250);

	public static final Icon PR_UNK = new ChicletIcon(BACKGROUND_UNK, FOREGROUND_UNK, SYMBOL_PRO);

	public static final Icon PR_916 = new ChicletIcon(BACKGROUND_916, FOREGROUND_916, SYMBOL_PRO);

	public static final Icon PR_868 = new ChicletIcon(BACKGROUND_868, FOREGROUND_868, SYMBOL_PRO);

	public static final Icon PR_A_916 = new ChicletIcon(BACKGROUND_916, FOREGROUND_916, SYMBOL_PRO_A);

	public static final Icon PRC_868 = new ChicletIcon(BACKGROUND_868, FOREGROUND_868, SYMBOL_PRC);

	public static final Icon PRC_900 = new ChicletIcon(BACKGROUND_916, FOREGROUND_916, SYMBOL_PRC);

	/**
	 * The label shows the icon with a frequency tooltip, and the default cursor is set on the
	 * label explicitly.
	 */
	public static JLabel createIconLabel(final Module.Type type, final Module.Freq freq) {
		final Icon icon = ChicletIcon.getIcon(type, freq);
		final String tip = ChicletIcon.getToolTip(freq);
		final JLabel label = new JLabel(icon);
		label.setToolTipText(tip);
		label.setCursor(Cursor.getDefaultCursor());
		return label;
	}

	/**
	 * With no frequency, the type alone picks an "unknown" badge, and PR_A and PRC share PR_UNK.
	 * With a frequency, the type must be one that frequency has a badge for: F868 covers DT, PR
	 * and PRC, F2P4 covers only DT, and any other pairing returns NO_ICON. Example: PRC with F916
	 * returns PRC_900, which is drawn in the 916 colours.
	 */
	public static Icon getIcon(final Module.Type type, final Module.Freq freq) {
		if (freq == null) {
			switch (type) {
			case DT:
				return ChicletIcon.DT_UNK;
			case R2:
				return ChicletIcon.R2_UNK;
			case PR:
				return ChicletIcon.PR_UNK;
			case PR_A:
				return ChicletIcon.PR_UNK;
			case PRC:
				return ChicletIcon.PR_UNK;
			default:
				break;
			}
		}
		switch (freq) {
		case F916:
			switch (type) {
			case DT:
				return ChicletIcon.DT_916;
			case R2:
				return ChicletIcon.R2_916;
			case PR:
				return ChicletIcon.PR_916;
			case PR_A:
				return ChicletIcon.PR_A_916;
			case PRC:
				return ChicletIcon.PRC_900;
			default:
				break;
			}
			break;
		case F868:
			switch (type) {
			case DT:
				return ChicletIcon.DT_868;
			case PR:
				return ChicletIcon.PR_868;
			case PRC:
				return ChicletIcon.PRC_868;
			default:
				break;
			}
			break;
		case F2P4:
			switch (type) {
			case DT:
				return ChicletIcon.DT_2P4;
			default:
				break;
			}
			break;
		default:
			return ChicletIcon.NO_ICON;
		}
		return ChicletIcon.NO_ICON;
	}

	/**
	 * F916 is shown as "900 MHz"; a null or unlisted frequency yields "Frequency unknown".
	 */
	public static String getToolTip(final Module.Freq freq) {
		if (freq != null) {
			switch (freq) {
			case F916:
				return "900 MHz";
			case F868:
				return "868 MHz";
			case F2P4:
				return "2.4 GHz";
			default:
				break;
			}
		}
		return "Frequency unknown";
	}

	/**
	 * back, fore and name are set only by the private constructor and are not changed afterwards,
	 * so the shared constants can be painted from anywhere.
	 */
	private Color back;

	private Color fore;

	private String name;

	private ChicletIcon(final Color back, final Color fore, final String name) {
		this.back = back;
		this.fore = fore;
		this.name = name;
	}

	@Override
	public int getIconWidth() {
		// Reports 42 by 19, a margin beyond the 40 by 18 rectangle, because the 1.2-wide outline
		// is centred on the rectangle's edge and partly lies outside it.
		return (int) WIDTH + 2;
	}

	@Override
	public int getIconHeight() {
		return (int) HEIGHT + 1;
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		// Setup graphics context: a copy, so the host's context keeps its origin and stroke
		final Graphics2D graphics = (Graphics2D) g.create();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// After translating, the badge is drawn at the fixed origin of CHICLET_RECT, so the same
		// shape serves any x and y.
		graphics.translate(x, y);

		// Draw box
		graphics.setColor(back);
		// Filling before drawing keeps the outline on top of the fill.
		graphics.fill(CHICLET_RECT);
		graphics.setColor(Color.BLACK);
		graphics.setStroke(OUTLINE_STROKE);
		graphics.draw(CHICLET_RECT);

		// Draw txt
		graphics.setColor(fore);
		graphics.setFont(NAME_FONT);
		// Laying the text out as a glyph vector gives its exact visual bounds, which are needed
		// for centring.
		final GlyphVector gv = NAME_FONT.layoutGlyphVector(graphics.getFontRenderContext(),
			name.toCharArray(), 0, name.length(), 0);
		final Rectangle2D.Float rect2f = (Rectangle2D.Float) gv.getVisualBounds();
		// Centres the text horizontally: for text 20 wide, tx = 0.5 * (40 - 20 + 1) = 10.5. The
		// vertical value is a baseline: for text 9 high, ty = 0.5 * (18 + 9 + 1) = 14, so glyphs
		// sitting on the baseline span roughly 5 to 14.
		final float tx = HALF * (WIDTH - rect2f.width + 1.0f);
		final float ty = HALF * (HEIGHT + rect2f.height + 1.0f);
		graphics.drawGlyphVector(gv, tx, ty);
		// Disposes the copy made at the start, so the caller's Graphics stays usable.
		graphics.dispose();
	}

}

/*
 * Base for fixed-width hex entry fields: a mask formatter admits only hex digits at fixed
 * positions, and every edit to the document calls the subclass's textChanged, which the subclasses
 * use to recolour. An optional " 0x" label can be joined to the field's left side, and listeners
 * keep that label's colours matching the field. Gaining focus selects the whole entry, so typing
 * replaces it.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

public abstract class HexText extends JFormattedTextField {
	/**
	 * Counts of 2, 4 and 32 digits get their own masks, the last as sixteen space-separated pairs;
	 * any other count gets eight hex digits.
	 */
	private static MaskFormatter createFormatter(final int digits) {
		MaskFormatter formatter = null;
		try {
			switch (digits) {
			case 2:
				formatter = new MaskFormatter("HH");
				break;
			case 4:
				formatter = new MaskFormatter("HHHH");
				break;
			case 32:
				formatter = new MaskFormatter(
					"HH HH HH HH HH HH HH HH HH HH HH HH HH HH HH HH");
				break;
			default:
				formatter = new MaskFormatter("HHHHHHHH");
				break;
			}
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		// With '0' as the placeholder, unfilled positions show as '0' instead of blanks.
		formatter.setPlaceholderCharacter('0');
		return formatter;
	}

	private JLabel hexPrefix = new JLabel(" 0x");

	private Box hexPrefixedBox = null;

	public HexText(final int digits) {
		super(createFormatter(digits));
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent event) {
				if (!event.isTemporary()) {
					// select all when getting focus unless change of focus is temporary
					selectAll();
				}
			}
		});
		// Listens to every property, so a foreground change made by textChanged also reaches the
		// prefix label.
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				adjustHexPrefixColors();
			}
		});
		setColumns(digits);
		// Each insert, remove or attribute change reports through textChanged before the prefix
		// colours are synced, so the prefix picks up any new foreground.
		getDocument().addDocumentListener(new DocumentListener() {
			@Override public void changedUpdate(final DocumentEvent e) {
				textChanged();
				adjustHexPrefixColors();
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				textChanged();
				adjustHexPrefixColors();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				textChanged();
				adjustHexPrefixColors();
			}
		});
	}

	public Box getHexPrefixedBox() {
		// Built once on the first call; later calls return the same Box.
		if (hexPrefixedBox == null) {
			// The field's border omits its left side and the prefix's border omits its right side,
			// so the two share one outline.
			setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.GRAY));
			adjustHexPrefixColors();
			hexPrefix.setOpaque(true);
			// The prefix takes the field's heights plus one extra pixel of width, so both line up
			// in the row.
			hexPrefix.setMinimumSize(
				new Dimension(hexPrefix.getMinimumSize().width + 1, getMinimumSize().height));
			hexPrefix.setMaximumSize(
				new Dimension(hexPrefix.getMaximumSize().width + 1, getMaximumSize().height));
			hexPrefix.setPreferredSize(new Dimension(hexPrefix.getPreferredSize().width + 1,
				getPreferredSize().height));
			hexPrefix.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.GRAY));
			hexPrefixedBox = LayoutHelpers.spaceHorz(0, hexPrefix, new Component[] { this });
		}
		return hexPrefixedBox;
	}

	protected abstract void textChanged();

	private void adjustHexPrefixColors() {
		hexPrefix.setBackground(getBackground());
		hexPrefix.setForeground(getForeground());
	}

	@Override
	public Dimension getMaximumSize() {
		final Dimension max = super.getMaximumSize();
		final Dimension prf = getPreferredSize();
		return new Dimension(max.width, prf.height);
	}
}

/*
 * Edits one byte as eight binary digits and colours the text by whether it differs from a stored
 * baseline. setByteValue records the baseline and fills the field. Each later document edit
 * recomputes isChanged and picks the changed or unchanged colour. reset adopts the parsed current
 * text as the new baseline.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

@SuppressWarnings("serial")
public class BinByteText extends JFormattedTextField implements Resettable {
	private byte oldValue = 0;
	
	public BinByteText() {
		try {
			// The mask admits exactly eight characters, setValidCharacters limits them to 0 and 1,
			// and unfilled positions show as 0.
			MaskFormatter formatter = new MaskFormatter("########");
			formatter.setValidCharacters("01");
			formatter.setPlaceholderCharacter('0');
			this.setFormatter(formatter);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		this.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent event) {
				// A temporary focus gain, such as coming back from a popup, keeps the caret where
				// it was instead of selecting everything.
				if (!event.isTemporary()) {
					BinByteText.this.selectAll();
				}
			}
		});
		
		// XXX: maybe use an InputVerifier?
		
		this.setColumns(8);
		this.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				BinByteText.this.textChanged();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				BinByteText.this.textChanged();
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				BinByteText.this.textChanged();
			}
		});		
	}
	
	@Override
	public Dimension getMaximumSize() {
		Dimension max = super.getMaximumSize();
		// Keeps the preferred height, so a stretching layout can widen the field but never makes
		// it taller.
		Dimension prf = this.getPreferredSize();
		return new Dimension(max.width, prf.height);
	}
	
	public byte getByteValue() {
		return ByteUtilities.parseBinByte(this.getText());
	}
	
	public void setByteValue(byte value) {
		// The baseline is set before setText, so the document events raised by that call compare
		// against the new value and leave the colour unchanged.
		this.oldValue = value;
		this.setForeground(Resettable.COLOR_UNCHANGED);
		this.setText(ByteUtilities.toBinString(value));
	}
	
	private void textChanged() {
		this.setForeground(this.isChanged() ? Resettable.COLOR_CHANGED : Resettable.COLOR_UNCHANGED);
	}
	
	@Override
	public void reset() {
		this.oldValue = this.getByteValue();
		this.setForeground(Resettable.COLOR_UNCHANGED);
	}
	
	@Override
	public boolean isChanged() {
		boolean changed = false;
		try {
			changed = this.getByteValue() != this.oldValue;
		} catch (java.lang.NumberFormatException ex) {
			changed = false;
		}
		return changed;		
	}
}

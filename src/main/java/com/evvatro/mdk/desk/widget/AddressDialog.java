/*
 * One static helper that repeats a JOptionPane input box until it gets a valid hex address or a
 * cancel.
 */
package com.evvatro.mdk.desk.widget;

import com.evvatro.mdk.module.ByteUtilities;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Asks for a module address in hex.
 */
public class AddressDialog {
	/**
	 * Shows a modal input box until the user enters one to eight hex digits or cancels. Text that
	 * is not a hex address brings the box back with a note above the prompt. Surrounding spaces
	 * are ignored, so " 1a2b " gives 0x00001A2B.
	 *
	 * @return the address entered, or null if the dialog was cancelled or closed.
	 */
	public static Integer doAddressDialog(Component parent, String title, String prompt) {
		String message = prompt;
		while (true) {
			String text = JOptionPane.showInputDialog(parent, message, title,
				JOptionPane.QUESTION_MESSAGE);
			if (text == null) {
				return null;
			}
			text = text.trim();
			// At most 8 digits keeps the value within 32 bits, the width of the returned int.
			if (text.matches("[0-9A-Fa-f]{1,8}")) {
				return ByteUtilities.parseHexInt(text);
			}
			// Built each time from the original prompt, so notes do not pile up after repeated
			// mistakes; the rejected text is quoted after trimming.
			message = "\"" + text + "\" is not a hex address. Enter 1 to 8 hex digits.\n" + prompt;
		}
	}
}

/*
 * JDialog subclass adding a static helper that wires a key stroke to an Action through a
 * component's input and action maps.
 */
package com.evvatro.mdk.desk.widget;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Base for the application's dialogs, holding the key-binding helper they share with the main
 * frame.
 */
@SuppressWarnings("serial")
public class BaseDialog extends JDialog {
	/**
	 * Binds keyStroke to action while focus is anywhere in component's window. Given a root pane,
	 * the key works throughout the frame or dialog. Mapping the same key again replaces the
	 * earlier action.
	 */
	public static void mapKeyStrokeToAction(JComponent component, KeyStroke keyStroke, Action action) {
		// The key stroke's own text names the binding, so two key strokes sharing one action get
		// separate entries.
		String actionKey = keyStroke.toString();
		// WHEN_IN_FOCUSED_WINDOW lets the binding fire whichever component in the window has
		// focus, unless the focused component's own bindings consume the key first.
		component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, actionKey);
		// Both maps must use the same actionKey: the input map only names the action, which Swing
		// then looks up here.
		component.getActionMap().put(actionKey, action);
	}
}

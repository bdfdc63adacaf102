/*
 * Shared steps for configuration tab tests: the program is started through main and told to probe
 * given links, and buttons and fields are located from the visible text near them. Every lookup
 * and click goes through the event thread, via edt when the caller may already be on it.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.Gui;
import com.evvatro.mdk.module.PreferenceManager;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Helpers for the configuration tab tests: the program is started by its main and its modules
 * panel checks stand-in links the way its port watcher checks /dev ports; widgets are found by
 * the labels beside them.
 */
final class ConfigTabs {

	static JFrame startWith(String... links) throws Exception {
		JFrame frame = Gui.startMain();
		PreferenceManager.putProFirst(true); // as after an earlier PRO: PRO and PRC are tried first
		Thread.sleep(1000); // lets the port watcher's first scan (no /dev ports) finish
		ModulesPanel panel = Gui.onEdt(() -> Gui.find(frame, ModulesPanel.class, p -> true));
		panel.checkPorts(links);
		return frame;
	}

	/** The component of the type in the box that holds the label. */
	static <T extends Component> T at(Container root, String label, Class<T> type) throws Exception {
		// Searches only the label's parent, so the label must exist and sit in the same box as the
		// widget.
		return edt(() -> Gui.find(Gui.label(root, label).getParent(), type, c -> true));
	}

	/** The button with the text, else the first one whose text starts with it. */
	static AbstractButton button(Container root, String textStart) throws Exception {
		return edt(() -> {
			AbstractButton exact = Gui.button(root, textStart);
			// An exact text match is preferred over the first prefix match in tree order.
			return exact != null ? exact : Gui.find(root, AbstractButton.class,
					b -> b.getText() != null && b.getText().startsWith(textStart));
		});
	}

	static void click(Container root, String textStart) throws Exception {
		AbstractButton b = button(root, textStart);
		Gui.onEdt(() -> {
			b.doClick();
			return null;
		});
	}

	/** For buttons whose action opens a modal dialog. */
	static void clickLater(Container root, String textStart) throws Exception {
		// The button is found now on the event thread, but the click is queued, so this returns
		// while a modal dialog it opens is up.
		SwingUtilities.invokeLater(button(root, textStart)::doClick);
	}

	/** Presses the option in the option pane that is shown. */
	static void answer(String option) throws Exception {
		Gui.answer("", option);
	}

	/** Module access on the event thread, where the tabs use the module too. */
	static <T> T module(Callable<T> access) throws Exception {
		return edt(access);
	}

	/** Runs on the event thread, also when called there. */
	static <T> T edt(Callable<T> callable) throws Exception {
		// Calling directly on the event thread avoids invokeAndWait, which throws there.
		return SwingUtilities.isEventDispatchThread() ? callable.call() : Gui.onEdt(callable);
	}
}

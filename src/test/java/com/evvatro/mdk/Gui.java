/*
 * Drives the program's Swing windows from test threads. Every look into components goes through
 * onEdt, which runs a Callable with invokeAndWait and rethrows its exception, and waitFor repeats
 * such a call until it yields a value. Searches walk the component tree depth first, so find
 * returns the first match in tree order.
 */
package com.evvatro.mdk;

import com.evvatro.mdk.desk.TabbedPane;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program the way its main does and looks into its windows.
 */
public class Gui {

	static {
		// Runs before startMain or showTabs can reach program code, so the program sees the fresh
		// user.home.
		StandIn.freshHome();
	}

	/** Runs com.evvatro.mdk.desk.Main.main and returns its frame once it is shown. */
	public static JFrame startMain() throws Exception {
		com.evvatro.mdk.desk.Main.main(new String[0]);
		return waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				// Main returns before its frame may be up, so frames are polled; the first showing
				// JFrame wins.
				if (f instanceof JFrame && f.isShowing()) {
					return (JFrame) f;
				}
			}
			return null;
		}, 20000);
	}

	/**
	 * Tabs built as Main builds them, in a shown 1000 x 800 frame (their getApplicationFrame).
	 * Call on the event thread.
	 */
	public static TabbedPane showTabs(KnownModulesManager known) {
		JFrame frame = new JFrame();
		TabbedPane tabs = new TabbedPane(known, new HelpManager(frame), frame);
		frame.add(tabs);
		frame.setSize(1000, 800);
		frame.setVisible(true);
		return tabs;
	}

	/**
	 * Waits for the option pane of a shown dialog whose message, or a text area in it, holds the
	 * text ("" for any).
	 */
	public static JOptionPane optionPane(String text) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// An empty text matches every pane, since contains("") is always true.
				JOptionPane p = w.isShowing() && w instanceof JDialog
						? find((JDialog) w, JOptionPane.class, o -> String.valueOf(o.getMessage()).contains(text)
								|| find(o, JTextArea.class, t -> t.getText().contains(text)) != null)
						: null;
				if (p != null) {
					return p;
				}
			}
			return null;
		}, 10000);
	}

	/** Presses the option of that option pane. */
	public static void answer(String text, String option) throws Exception {
		JOptionPane pane = optionPane(text);
		onEdt(() -> {
			// The click runs on the event thread, after the pane was found by polling.
			button(pane, option).doClick();
			return null;
		});
	}

	/** Calls the supplier on the event thread until it gives a non-null, non-false value. */
	public static <T> T waitFor(Callable<T> supplier, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		for (;;) {
			T value = onEdt(supplier);
			// Boolean.FALSE counts as not ready, so a predicate can be passed as the supplier.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// The deadline is checked after a call, so even a zero wait tries once.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(200);
		}
	}

	public static <T> T onEdt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// invokeAndWait throws an Error when called on the event thread itself, so callers already
		// there must not use this.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				// Checked and runtime exceptions are carried out and rethrown on the calling
				// thread; other throwables come back wrapped by invokeAndWait.
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** All components of the type under the container, in tree order. */
	public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			// Each match is added before its own children are searched, giving pre-order.
			if (type.isInstance(c) && test.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type, test));
			}
		}
		return found;
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = all(root, type, test);
		return found.isEmpty() ? null : found.get(0);
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static JLabel label(Container root, String text) {
		return find(root, JLabel.class, l -> text.equals(l.getText()));
	}

	/** The shown window of the type other than the frame, or null. */
	public static <T extends Window> T window(Class<T> type) {
		// Returns the first showing window of the type in getWindows order.
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}
}

/*
 * Shows the short help of whichever registered component the mouse entered last, and keeps that
 * component's key for the longer help. addClient names each component after its HelpKeys constant
 * and attaches the one shared listener. On each mouse entry, showHelpFor turns the name back into
 * a key, stores it in currentKey and swaps a new document holding the key's short text into the
 * help area. showMoreHelp later reads the same currentKey to choose the long text, building the
 * dialog on its first call. A component whose name is not a key constant never changes what is
 * shown.
 */
package com.evvatro.mdk.desk.utils;

import com.evvatro.mdk.desk.widget.LayoutHelpers;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Shows context help for registered components. The help box placed in the modules column shows
 * the short help of the component last entered by the mouse, and showMoreHelp opens the longer
 * help of that component in a MoreHelpDialog.
 */
public class HelpManager {

	/**
	 * The help area is created with this text, and it stays until a registered component is first
	 * entered.
	 */
	private static final String START_TEXT = "Move the mouse over a part of the window to see what it does.";
	/**
	 * HTML passed to the dialog when F1 comes before any registered component has been entered, so
	 * currentKey is still null.
	 */
	private static final String NO_TOPIC_MORE_HELP = "<h3>Help</h3>"
			+ "<p>Move the mouse over a part of the main window. A short description of it appears in the Help box "
			+ "in the left column.</p>"
			+ "<p>Then press F1 or Ctrl+H to show more help about that part here.</p>";

	private JFrame parentFrame;
	/**
	 * Null until the mouse first enters a registered component. The key stays after the mouse
	 * leaves, so F1 still finds it once the hand is on the keyboard.
	 */
	private HelpKeys currentKey = null;
	/**
	 * The 6 rows and 18 columns set the preferred size the scroll pane reports, whatever text is
	 * shown.
	 */
	private JTextArea helpText = new JTextArea(START_TEXT, 6, 18);
	private Box helpBox;
	/**
	 * Built on first use: the dialog centers on the frame when it is constructed, and the frame
	 * has no size yet while Main builds the panels.
	 */
	private MoreHelpDialog moreHelpDialog = null;
	/**
	 * One listener serves every client. The key is looked up on each entry, because NodePanel
	 * and DemoButtonLED report a name that follows their current state.
	 */
	private MouseAdapter clientListener = new MouseAdapter() {
		@Override
		public void mouseEntered(MouseEvent e) {
			showHelpFor(e.getComponent());
		}
	};

	public HelpManager(JFrame parentFrame) {
		this.parentFrame = parentFrame;
		// Uses the font a plain label would get, so the help matches the labels around it and not
		// the text area's own default font.
		helpText.setFont(new JLabel().getFont());
		helpText.setLineWrap(true);
		helpText.setWrapStyleWord(true);
		helpText.setEditable(false);
		// Not focusable, so clicking the help text never takes keyboard focus away from the
		// window's other controls.
		helpText.setFocusable(false);
		helpText.setOpaque(false);
		// The scroll pane takes its size from the rows and columns, so the column keeps its width
		// and height whatever the length of the text; a long text scrolls instead.
		JScrollPane scrollPane = new JScrollPane(helpText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// The scroll pane, its viewport and the area are all transparent, so the titled box's
		// background shows through all three.
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		// Stacks the scrolling text over the F1 hint label, with 5 passed to spaceVert.
		helpBox = LayoutHelpers.spaceVert(5, scrollPane, LayoutHelpers.leftJustify(new JLabel("F1 or Ctrl+H: More Help")));
		helpBox.setBorder(LayoutHelpers.createTitledBorder("Help"));
	}

	/**
	 * Registers a component for help. Its name becomes the key's name, which Main also relies on
	 * to recognise the nickname field.
	 */
	public void addClient(JComponent client, HelpKeys key) {
		// Overwrites any name the component already had, because showHelpFor finds the key from
		// the name alone.
		client.setName(key.name());
		client.addMouseListener(clientListener);
	}

	/**
	 * Returns the same box on every call, since it can only be placed once.
	 */
	public Box getHelpBox() {
		return helpBox;
	}

	/**
	 * Opens the More Help dialog with the longer help of the component last entered by the mouse.
	 * If the dialog is already open, only its text is replaced.
	 */
	public void showMoreHelp() {
		// Later calls reuse this same dialog instance.
		if (moreHelpDialog == null) {
			moreHelpDialog = new MoreHelpDialog(parentFrame, this);
		}
		moreHelpDialog.showHelp(currentKey == null ? NO_TOPIC_MORE_HELP : currentKey.getMoreHelpText());
	}

	private void showHelpFor(Component component) {
		String name = component.getName();
		// A name that is not a key leaves the current help showing.
		if (name == null) {
			return;
		}
		try {
			// currentKey is replaced only when valueOf succeeds; valueOf throws for any name that
			// is not exactly a HelpKeys constant, and the catch below then keeps the earlier key
			// and text.
			currentKey = HelpKeys.valueOf(name);
		} catch (IllegalArgumentException e) {
			return;
		}
		// The port watcher lays out the left column off the event thread, holding the AWT tree
		// lock while it reads this text. setText would hold the document's write lock while it
		// waits for the tree lock, so the two threads could block each other for good. A filled
		// document is swapped in instead, and no document lock is held while the area revalidates.
		PlainDocument document = new PlainDocument();
		try {
			document.insertString(0, currentKey.getHelpText(), null);
		} catch (BadLocationException e) {
			// Offset 0 is always valid in a new, empty document, so this path is not expected; if
			// taken, the new key stays recorded while the old text remains on screen.
			return;
		}
		// From here the area shows the new document, and the one it showed before is no longer
		// referenced by this class.
		helpText.setDocument(document);
		// Keeps the start of the new text in view when the previous one was scrolled.
		helpText.setCaretPosition(0);
	}
}

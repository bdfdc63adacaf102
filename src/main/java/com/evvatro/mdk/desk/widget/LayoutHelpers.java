package com.evvatro.mdk.desk.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Various methods to make laying out Desktop Java Swing GUIs faster.
 */
public class LayoutHelpers {
    /**
     * Whether the Java VM we're running under identifies with Windows.
     */
    public static final boolean RUNNING_WINDOWS = System.getProperty("os.name").startsWith("Win");

    /**
     * Whether the Java VM we're running under identifies with Linux.
     */
    public static final boolean RUNNING_LINUX = System.getProperty("os.name").equals("Linux");

    /**
     * Whether the Java VM we're running under identifies with Macintosh OS X.
     */
    public static final boolean RUNNING_OS_X = System.getProperty("os.name").equals("Mac OS X");


    /**
     * Standard padding to make something look pretty in a content pane.
     */
    public static Border STANDARD_PADDING = BorderFactory.createEmptyBorder(13, 11, 10, 10);

    /**
     * Some margin space to put around components in a TitledBorder.
     *
     * After retrieving the original BorderFactory.createTitledBorder(),
     * I make it compound with a 5-pixel empty margin around it.
     */
    private static Border TITLED_PADDING = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    public static final Color RELEVANT_COLOR = Color.BLACK;
    public static final Color IRRELEVANT_COLOR = Color.LIGHT_GRAY;
    public static final Color UNSETTABLE_COLOR = Color.GRAY;

    /**
     * Create a TitledBorder with a little padding after it.
     */
    public static Border createTitledBorder(String title) {
        // The titled border is the outer one and the 5-pixel padding the inner, so the space falls
        // between the title line and the contents, not outside the title.
        return BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), TITLED_PADDING);
    }

    /**
     * Simple Strategy to change the max size of doc.
     *
     * I.e. limit the number of characters a JTextField can hold.
     */
    public static JTextField limitedCharTextField(int columns, final int char_limit) {
        // This field's document refuses any insert that would push its length past char_limit, and
        // the field selects all its text when it gains permanent focus.
        @SuppressWarnings("serial")
        final JTextField tf = new JTextField(columns)
        {
            // LimitDocument reads this at insert time, not when the document is made.
            // createDefaultModel runs inside the JTextField constructor, before this field is
            // assigned, so a copy taken there would hold zero.
            private final int CHAR_LIMIT = char_limit;

            // Pinning the maximum height to the preferred height lets box layouts stretch the
            // field sideways but never make it taller.
            @Override public Dimension getMaximumSize() {
                Dimension max = super.getMaximumSize();
                Dimension prf = this.getPreferredSize();
                return new Dimension(max.width, prf.height);
            }

            @Override
            protected Document createDefaultModel() {
                return new LimitDocument();
            }

            final class LimitDocument extends PlainDocument
            {
                @Override
                public void insertString(int offset,  String  str, AttributeSet attr) throws BadLocationException
                {
                    // A null insert is dropped without error.
                    if (str == null) return;

                    // Inserts are all or nothing: one that does not fit is discarded whole, not
                    // truncated. With a limit of 5 and 3 characters present, pasting "abc" (3 + 3
                    // = 6) inserts nothing, while "ab" fits exactly.
                    if ((getLength() + str.length()) <= CHAR_LIMIT)
                    {
                        super.insertString(offset, str, attr);
                    }
                }
            }
        };
        tf.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                // Temporary focus changes, such as to a popup or another window, leave the
                // selection alone, so the text is selected only when focus truly moves into the
                // field.
                if (!e.isTemporary())
                    tf.selectAll();
            }
        });
        return tf;
    }

    /**
     * Standard characteristics for a text field.
     */
    public static JTextField stdTextField(int columns) {
        // This has the same sideways-only sizing and select-on-focus behavior as
        // limitedCharTextField, but no length limit.
        @SuppressWarnings("serial")
        // instantiated only once in this class
            final JTextField tf = new JTextField(columns)
        {
            @Override public Dimension getMaximumSize() {
                Dimension max = super.getMaximumSize();
                Dimension prf = this.getPreferredSize();
                return new Dimension(max.width, prf.height);
            }
        };
        tf.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                if (!e.isTemporary())
                    tf.selectAll();
            }
        });
        return tf;
    }

    /**
     * The uneven insets (4 left, 2 right, 1 top and bottom) keep the single-letter button compact.
     */
    public static JButton stdWriteButton() {
        JButton button = new JButton("W");
        button.setMargin(new Insets(1, 4, 1, 2));
        return button;
    }

    /**
     * This has the same compact shape as stdWriteButton.
     */
    public static JButton stdProgramButton() {
        JButton button = new JButton("P");
        button.setMargin(new Insets(1, 4, 1, 2));
        return button;
    }

    /**
     * Standard characteristics for a spinner.
     */
    public static JSpinner stdSpinner(SpinnerModel model) {
        // The spinner never stretches vertically, and its minimum width is fixed at 120 pixels
        // whatever the model, so layouts cannot squeeze it narrower.
        @SuppressWarnings("serial") // instantiated only once in this class
        JSpinner spinner = new JSpinner(model) {
            @Override public Dimension getMaximumSize() {
                Dimension max = super.getMaximumSize();
                Dimension prf = this.getPreferredSize();
                return new Dimension(max.width, prf.height);
            }

            @Override public Dimension getMinimumSize() {
                Dimension prf = this.getPreferredSize();
                return new Dimension(120, prf.height);
            }
        };
        return spinner;
    }

    /**
     * Assemble a text area appropriate for placing descriptions in other dialogs.
     */
    public static JTextArea stdDescriptionText() {
        // Grab some default attributes from JTextField, which we know are "good"
        JTextField  field = new JTextField();

        JTextArea  descripText = new JTextArea(15, 25);     // set height and width

        // Borrowing the text field's font makes the read-only area match ordinary dialog text
        // rather than using the text area's own default.
        descripText.setFont(field.getFont());
        descripText.setEditable(false);
        descripText.setOpaque(false);			// don't use background color

        // Enable the textPane to handle Tab characters by going to the next 'tab stop'
        Document doc = descripText.getDocument();
        // Tab size is a PlainDocument property, so it is set only when the area's document is one;
        // a tab then advances to the next 4-column stop.
        if (doc instanceof PlainDocument) {
            doc.putProperty(PlainDocument.tabSizeAttribute, 4);
        }

        return descripText;
    }

    /**
     * Assemble a text area appropriate for having multiple rows and columns.
     */
    public static JTextArea stdMultilineText(int rows, int columns) {
        // Grab some default attributes from JTextField, which we know are "good"
        JTextField  field = new JTextField();

        JTextArea  multiText = new JTextArea(rows, columns);     // set height and width

        // Taking the text field's font and border makes this read-only, word-wrapped area match
        // the surrounding fields.
        multiText.setMargin(new Insets(2, 2, 2, 2));
        multiText.setFont(field.getFont());
        multiText.setBorder(field.getBorder());
        multiText.setEditable(false);
        multiText.setOpaque(false);			// don't use background color
        multiText.setLineWrap(true);
        multiText.setWrapStyleWord(true);

        return multiText;
    }

    /**
     * Standard characteristics for a scroll list, to be used over and over.
     */
    public static JScrollPane stdScrollPane(Component component, JComponent header) {
        // The header passed in has its existing border replaced. The corner labels hold a single
        // space so they get a text height and paint their lines; the lower-right one draws on its
        // top and left.
        JScrollPane scrollPane = new JScrollPane(component);

        // Give the header and the corners thin partial borders, so a solid line
        // runs below the header.
        header.setBorder(PartialBorder.BOTTOM_ONLY);

        JLabel  urCorner = new JLabel(" ");
        urCorner.setBorder(PartialBorder.BOTTOM_ONLY);

        JLabel  lrCorner = new JLabel(" ");
        lrCorner.setBorder(PartialBorder.TOP_LEFT);

        scrollPane.setColumnHeaderView(header);
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, urCorner);
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, lrCorner);

        return scrollPane;
    }

    /*
     * Enable or disable a set of JComponents
     *
     * This simply makes the code a little cleaner.
     */
    public static void setEnabled(boolean on, JComponent... components) {
        // An empty list changes nothing; a null element throws.
        for (JComponent component : components) {
            component.setEnabled(on);
        }
    }

    /**
     * This recurses through the whole component tree, so every descendant's foreground turns blue,
     * not just c's.
     */
    private static void setForegroundBlue(Component c) {
        c.setForeground(Color.BLUE);
        if (c instanceof Container) {
            Container con = (Container)c;
            for (Component sub : con.getComponents()) {
                setForegroundBlue(sub);
            }
        }
    }

    private static Random  random = new Random();

    /**
     * Every JComponent in the tree becomes opaque with its own random pale background, so the
     * bounds of nested boxes can be seen.
     */
    public static void colorize(Component c) {
        if (c instanceof JComponent) {
            ((JComponent)c).setOpaque(true);
            ((JComponent)c).setBackground(randomColor());
        }

        if (c instanceof Container) {
            Container con = (Container)c;
            for (Component sub : con.getComponents()) {
                colorize(sub);
            }
        }
    }

    private static Color  randomColor() {
        // Each channel falls in 192..255, which keeps every color light; for example, nextInt
        // returning 40 gives 232.
        int  r = 192 + random.nextInt(64);
        int  g = 192 + random.nextInt(64);
        int  b = 192 + random.nextInt(64);

        return new Color(r, g, b);
    }

    /**
     * Add a red border around comp regardless of its border.
     * If it has no border, we will set a red border.
     * If there is a border, then the red border will wrap it.
     * Toggle buttons get a red background instead.
     */
    private static final Border  RED_HELP_BORDER = BorderFactory.createLineBorder(Color.RED);
    /**
     * Toggle buttons get a red background and keep their border. Each call wraps the current
     * border again, so two calls give two nested red lines. Components that are not JComponents
     * only produce a console line.
     */
    public static void addHelpBorder(Component comp) {
        if (comp instanceof JComponent) {
            JComponent    component = (JComponent) comp;
            Border        border = component.getBorder();

            if (component instanceof JToggleButton) {
                component.setBackground(Color.RED);
                return;
            }

            if (border == null) {
                component.setBorder(RED_HELP_BORDER);
            } else {
                // There is already a standard border in place, so just enclose it inside a red border.
                component.setBorder(BorderFactory.createCompoundBorder(RED_HELP_BORDER, border));
            }
        } else {
            System.out.println("Attempted to add help border to component not JComponent");
        }
    }

    /**
     * Fill a Box with a JLabel and a JComponent, left-justified.
     * Can return the constructed Box for additional components, 
     * or simply ignore the return value.
     */
    public static Box hLabel(String label, JComponent component) {
        return hLabel(new JLabel(label), component);
    }

    /**
     * Fill a Box with a JLabel and a JComponent, left-justified.
     * Can return the constructed Box for additional components, 
     * or simply ignore the return value.
     */
    public static Box hLabel(JLabel label, JComponent component) {
        // Label and component are 5 pixels apart; more components can be added to the returned
        // box.
        return spaceHorz(5, label, component);
    }

    /**
     * Fill a Box with a JLabel and a JComponent, left-justified,
     * and then the units.
     * Can return the constructed Box for additional components, 
     * or simply ignore the return value.
     */
    public static Box hLabel(String label, JComponent component, String units) {
        // The units label follows the component with the same 5-pixel gap.
        return spaceHorz(5, new JLabel(label), component, new JLabel(units));
    }

    /**
     * Fill a Box with a JLabel and a JComponent, left-justified,
     * and then the units.
     * Can return the constructed Box for additional components, 
     * or simply ignore the return value.
     */
    public static Box hLabel(JComponent component, String units) {
        return spaceHorz(5, component, new JLabel(units));
    }

    /**
     * Fill a Vertical Box with a JLabel and a JComponent, justified.
     * Can return the constructed Box for additional components, 
     * or simply ignore the return value.
     */
    public static Box vLabel(String text, final JComponent component) {
        // The component sits above its label, and matchSize fixes both at the larger of their
        // preferred sizes, so the centered label lines up under the component.
        final JLabel  label = new JLabel(text, javax.swing.SwingConstants.CENTER);
        matchSize(label, component);

        Box  box = Box.createVerticalBox();
        box.add(component);
        box.add(label);

        return box;
    }

    /**
     * Fill a Vertical Box with a JLabel and a some JComponents,
     * with the components indented under the label.
     */
    public static Box labelAndIndent(JLabel label, JComponent... indentables) {
        Box  box = Box.createVerticalBox();

        // The label is left-justified, with 3 pixels of space before the indented rows.
        box.add(leftJustify(label));
        box.add(vertStrut(3));

        for (JComponent indentable : indentables) {
            // Each row starts with a 12-pixel strut and spaceHorz adds an 11-pixel gap after it,
            // so components begin 23 pixels in; the trailing glue keeps them to the left.
            box.add(spaceHorz(11, horzStrut(12), indentable, horzGlue()));
        }
        
        // 7 pixels of space close the group before whatever follows it.
        box.add(vertStrut(7));

        return box;
    }

    /**
     * Place a component in a horizontal box with a glue after it.
     * Presumably will be a typical vertical box with many elements,
     * but want the component justified left.
     */
    public static Box leftJustify(Component component) {
        Box  box = Box.createHorizontalBox();
        box.add(component);
        box.add(horzGlue());
        return box;
    }

    /**
     * Place a component in a vertical box with a glue after it.
     * Presumably will be a horizontal box with many elements,
     * but want the component pushed to the top.
     */
    public static Box pushToTop(Component component) {
        Box  box = Box.createVerticalBox();
        box.add(component);
        box.add(vertGlue());
        return box;
    }

    /**
     * Place a component in a horizontal box with a glue before it.
     * Presumably will be a typical vertical box with many elements,
     * but want the component justified right.
     */
    public static Box rightJustify(Component component) {
        Box  box = Box.createHorizontalBox();
        box.add(horzGlue());
        box.add(component);
        return box;
    }

    /**
     * Place a component in a horizontal box with a glue before and after it.
     * Presumably will be a typical vertical box with many elements,
     * but want the component horizontally centered.
     */
    public static Box centerHorz(Component component) {
        Box  box = Box.createHorizontalBox();
        box.add(horzGlue());
        box.add(component);
        box.add(horzGlue());
        return box;
    }

    /**
     * Place a component in a vertical box with a glue before and after it.
     * Presumably will be a horizontal box with many elements,
     * but want this component vertically centered.
     */
    public static Box centerVert(Component component) {
        Box  box = Box.createVerticalBox();
        box.add(vertGlue());
        box.add(component);
        box.add(vertGlue());
        return box;
    }

    /**
     * Fill a Horizontal Box with the components provided in the order provided,
     * and space strut between each pair.
     * Can return the constructed Box for additional components, 
     * or simply ignore the return value.
     */
    public static Box spaceHorz(int space, Component first, Component... theRest) {
        // Struts go only between components: n components give n-1 struts, with none at either
        // end.
        Box  box = Box.createHorizontalBox();
        box.add(first);

        for (Component component : theRest) {
            box.add(horzStrut(space));
            box.add(component);
        }

        return box;
    }

    /**
     * Fill a Horizontal Box with the components provided in the order provided,
     * and space strut between each pair.
     * 
     * <p>Here we supply the container box, and it will not be returned.
     */
    public static void spaceHorz(Container box, int space, Component first, Component... theRest) {
        // Components are added to the caller's container, which need not be a Box; its own layout
        // decides how they and the struts are placed.
        box.add(first);

        for (Component component : theRest) {
            box.add(horzStrut(space));
            box.add(component);
        }
    }

    /**
     * Fill a Vertical Box with the components provided in the order provided,
     * and space struts between each pair.
     * Can return the constructed Box for additional components, 
     * or simply ignore the return value.
     */
    public static Box spaceVert(int space, Component first, Component... theRest) {
        Box  box = Box.createVerticalBox();
        box.add(first);

        for (Component component : theRest) {
            box.add(vertStrut(space));
            box.add(component);
        }

        return box;
    }

    /**
     * Fill a Vertical Box with the components provided in the order provided,
     * and space struts between each pair.
     * 
     * <p>Here we supply the container box, and it will not be returned.
     */
    public static void spaceVert(Container box, int space, Component first, Component... theRest) {
        box.add(first);

        for (Component component : theRest) {
            box.add(vertStrut(space));
            box.add(component);
        }
    }

    /**
     * Set the width and height of all these components so they match those of whomever is the largest.
     * The largest component will end up unchanged.
     */
    public static void matchSize(final JComponent... components) {
        // Width and height are maximized independently, so 80x20 and 60x30 both become 80x30.
        // Preferred, minimum and maximum are all pinned, so layouts can no longer resize them. An
        // empty call changes nothing.
        Dimension  size = new Dimension(0, 0);
        for (JComponent component : components) {
            Dimension  dim = component.getPreferredSize();

            size.width = (size.width < dim.width) ?  dim.width : size.width;
            size.height = (size.height < dim.height) ?  dim.height : size.height;
        }

        for (JComponent component : components) {
            component.setPreferredSize(size);
            component.setMinimumSize(size);
            component.setMaximumSize(size);
        }
    }

    /**
     * Set the width of all these components so it matches that of whomever is the widest.
     * Each component keeps its own preferred height.
     */
    public static void matchWidth(final JComponent... components) {
        Dimension  size = new Dimension(0, 0);
        for (JComponent component : components) {
            Dimension  dim = component.getPreferredSize();

            // Only widths are compared here; the second pass rereads each component's own
            // preferred height and pins it with the shared width.
            size.width = (size.width < dim.width) ?  dim.width : size.width;
        }

        for (JComponent component : components) {
            Dimension  dim = component.getPreferredSize();
            Dimension  dimNew = new Dimension(size.width, dim.height);
            component.setPreferredSize(dimNew);
            component.setMinimumSize(dimNew);
            component.setMaximumSize(dimNew);
        }
    }

    /**
     * Set the size of all these components to the largest minimum width
     * and the largest preferred height among them.
     */
    public static void matchPanelSize(final JComponent... components) {
        Dimension  size = new Dimension(0, 0);

        for (JComponent component : components) {
            Dimension  pref = component.getPreferredSize();
            Dimension  min = component.getMinimumSize();

            // Width comes from the largest minimum width and height from the largest preferred
            // height, so panels can end up narrower than they would prefer.
            size.width = (size.width < min.width) ?  min.width : size.width;
            size.height = (size.height < pref.height) ?  pref.height : size.height;
        }

        for (JComponent component : components) {
            component.setPreferredSize(size);
            component.setMinimumSize(size);
            component.setMaximumSize(size);
        }
    }

    /**
     * Set the sizes of one or more buttons so they're snug
     * around their button labels.  This makes the relationship
     * between a grouping of buttons clearer.
     */
    public static void shrinkWrap(AbstractButton... buttons) {
        // Zero margins leave only the button's border around its label.
        Insets  shrinkWrap = new Insets(0, 0, 0, 0);

        for (AbstractButton button : buttons) {
            button.setMargin(shrinkWrap);
        }
    }

    /**
     * Set the text position of one or more buttons so the text isn't
     * floating in a wide button.
     */
    public static void placeText(int txtPos, AbstractButton... buttons) {
        for (AbstractButton button : buttons) {
            // txtPos is a SwingConstants position such as LEFT or TRAILING.
            button.setHorizontalTextPosition(txtPos);
        }
    }

    /**
     * Supply invisible horizontal glue, used to push things together/apart.
     */
    public static Component horzGlue() {
        return Box.createHorizontalGlue();
    }

    /**
     * Supply invisible vertical glue, used to push things together/apart.
     */
    public static Component vertGlue() {
        return Box.createVerticalGlue();
    }

    /**
     * Supply a standard panel width strut.
     */
    public static Component panelWidthStrut() {
        // The fixed 325-pixel strut makes a vertical box holding it at least that wide.
        return horzStrut(325);
    }

    /**
     * Supply invisible horizontal space of zero height.
     */
    public static Component horzStrut(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }

    /**
     * Supply invisible vertical space of zero width.
     */
    public static Component vertStrut(int height) {
        return Box.createRigidArea(new Dimension(0, height));
    }

    /**
     * Find the first lines of a stack trace that will actually be useful to anyone.
     */
    public static String firstBlame(Throwable throwable) {
        StackTraceElement[] elems = throwable.getStackTrace();
        String		blame = throwable.toString() + "\n";

        for (StackTraceElement elem : elems) {
            String  line = elem.toString();

            // Only frames whose text contains "linx" are kept. If none match, the result is just
            // the throwable's own line.
            if (line.indexOf("linx") > -1) {
                blame += "    " + line + "\n";
            }
        }

        return blame;
    }

    /**
     * Generate a standard error message corresponding to throwable.
     */
    public static void stdErrBox(Component comp, Throwable throwable) {

        // The filtered trace goes to standard output; the dialog shows only the class name and
        // message, and a null message appears as "null".
        System.out.println(LayoutHelpers.firstBlame(throwable));

        LayoutHelpers.stdErrBox(comp, throwable.getClass().getName() + ":\n" +throwable.getMessage());
    }

    /**
     * Generate a standard error message from a message.
     */
    public static void stdErrBox(Component comp, String message) {
        // stdMsgBox switches on the message type to pick the title suffix.
        LayoutHelpers.stdMsgBox(comp, message, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Generate a standard error message from a message, followed by a Throwable.
     */
    public static void stdErrBox(Component comp, String message, Throwable throwable) {
        LayoutHelpers.stdMsgBox(comp, message + ":\n" + throwable.getClass().getName() + ":\n"  + throwable.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Generate a standard warning message from a message.
     */
    public static void stdWarningBox(Component comp, String message) {
        LayoutHelpers.stdMsgBox(comp, message, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Generate a standard Information message from a message.
     */
    public static void stdInfoBox(Component comp, String message) {
        LayoutHelpers.stdMsgBox(comp, message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static boolean confirmDialog(Component comp, String message, String title){
        // Only Yes returns true; No, Cancel and closing the dialog all return false.
        final int result = JOptionPane.showConfirmDialog(
                comp,
                message,
                title,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);

        return result == JOptionPane.YES_OPTION;
    }

    public static boolean confirmDialogUnsavedChanges(Component comp){
        return confirmDialog(comp, "Discard unsaved changes?", "Unsaved Changes");
    }

    /**
     * Make a modeless dialog and return it to the calling thread
     * for it to be closed at a later time.
     */
    public static JDialog makeWaitingDialog (
            final JFrame parentFrame,
            final String title,
            final String message)
    {
        // The dialog is modeless so the calling thread continues; the caller later passes it to
        // closeDialog, and closing disposes it.
        final JDialog   waitingDialog = new JDialog(parentFrame, title, Dialog.ModalityType.MODELESS);
        waitingDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        final JLabel messageLbl = new JLabel(message);

        waitingDialog.getContentPane().setLayout(new BorderLayout());

        final JPanel            messagePanel = new JPanel();

        messagePanel.add(messageLbl, BorderLayout.CENTER);
        waitingDialog.getContentPane().add(messagePanel);
        waitingDialog.setSize(200, 100);
        waitingDialog.setLocationRelativeTo(parentFrame);
        waitingDialog.setVisible(true);
        // This paints the contents at once instead of waiting for a queued repaint, so the message
        // shows while the caller goes on working.
        waitingDialog.getContentPane().paintAll(messagePanel.getGraphics());

        return waitingDialog;
    }

    /**
     * Close a non-modal dialog.
     */
    public static void closeDialog(JDialog dialog) {
        final JDialog   closeThisDialog = dialog;

        // The work is queued onto the event dispatch thread, so this may be called from any
        // thread. Hiding comes first, then WINDOW_CLOSING triggers the dialog's close operation,
        // which for makeWaitingDialog disposes it.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                closeThisDialog.setVisible(false);
                closeThisDialog.dispatchEvent(new WindowEvent(closeThisDialog, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /**
     * Private Methods for displaying a message dialog.
     */
    private static void stdMsgBox(Component comp, String message, int msgType) {
        Component c = comp;
        String title = "";

        // The loop walks up to the nearest enclosing Dialog or Frame, for both the title prefix
        // and the dialog parent. If there is none, c ends null and the title is just the suffix,
        // such as "Error".
        while (c != null) {
            if (c instanceof Dialog) {
                title = ((Dialog)c).getTitle() + ": ";
                break;
            } else if (c instanceof Frame) {
                title = ((Frame)c).getTitle() + ": ";
                break;
            }
            c = c.getParent();
        }

        switch (msgType) {
            // Unknown types, like PLAIN_MESSAGE, get "Note".
            default:
            case JOptionPane.PLAIN_MESSAGE:
                title += "Note";
                break;
            case JOptionPane.ERROR_MESSAGE:
                title += "Error";
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                title += "FYI";
                break;
            case JOptionPane.WARNING_MESSAGE:
                title += "Warning";
                break;
        }

        JLabel		label = new JLabel();

        // We might be passed a message of some substantial size (consider
        // the possibility of a stack trace), so don't rely on the standard
        // showMessageDialog() behavior -- it doesn't wrap nicely -- it
        // can launch a huge message box.  

        // We'll instead create a JOptionPane that accepts another component
        // to display such as a JScrollPane.

        JTextArea        jta = new JTextArea(message);
        // Putting the text area in a scroll pane makes a long message scroll inside a 350x100 area
        // instead of growing the dialog.
        JScrollPane        jsp = new JScrollPane(jta);

        jta.setLineWrap(true);
        jta.setWrapStyleWord(true);
        // Make it look like a component saying a message, not
        // like a component open for text entry.
        jta.setFont(label.getFont());
        jta.setEditable(false);
        jta.setOpaque(false);

        // Size our scroll panel to be a wide, and not tall
        // (to minimize disruption of display)
        jsp.setPreferredSize(new Dimension(350, 100));
        jsp.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // The dialog is parented to the window found above, or to JOptionPane's default frame when
        // c is null.
        JOptionPane.showMessageDialog(c, jsp, title, msgType);
    }
}

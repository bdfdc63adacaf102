/*
 * Shows a demo board for a PRC module as three layers stacked by OverlayLayout over a background
 * image: a translucent glass that blocks the board while no module is set, a label with the
 * module's moniker, and eight button LEDs under a carrier LED. refresh loads the module's
 * input-select mask and control bits into the buttons and popup menu, then starts a 100 ms timer
 * that copies status line states onto the buttons acting as outputs. Choosing an item from a
 * button's popup menu changes that button's role and, when its input flag changes, writes a new
 * input-select mask back to the module. buttonLEDs, indexPopped and popup are shared by the timer,
 * refresh, the popup listener and the menu handler.
 */
package com.evvatro.mdk.desk.ezdemo;

import com.evvatro.mdk.desk.PortWatcher;
import com.evvatro.mdk.desk.Refreshable;
import com.evvatro.mdk.desk.TabbedPane;
import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRCModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.OverlayLayout;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoPanel extends JPanel implements
                                      ActionListener,
                                      Refreshable {
    final Logger logger = LoggerFactory.getLogger(DemoPanel.class);
    
    /**
     * Set only by refresh; null until a module is given and again after refresh(null). The timer
     * reads it, so refresh stops the timer before clearing it.
     */
    private PRCModule module = null;
    
    private Image img;
    
    private DemoLED modCarrier =
        DemoLED.createModCarrier();
    
    /**
     * Shows the moniker the known-modules manager gives the current module; set to no text when
     * there is none.
     */
    private JLabel addressLabel =
        new JLabel();
    
    /**
     * Source of the help manager used in the constructor and the known-modules manager used for
     * monikers.
     */
    private TabbedPane parentTabbedPane;
    
    private DemoButtonLED btn0 =
        DemoButtonLED.createUnpressableLeftButtonLED();
    private DemoButtonLED btn1 =
        DemoButtonLED.createUnpressableLeftButtonLED();
    private DemoButtonLED btn2 =
        DemoButtonLED.createUnpressableLeftButtonLED();
    private DemoButtonLED btn3 =
        DemoButtonLED.createUnpressableLeftButtonLED();
    private DemoButtonLED btn7 =
        DemoButtonLED.createUnpressableRightButtonLED();
    private DemoButtonLED btn6 =
        DemoButtonLED.createUnpressableRightButtonLED();
    private DemoButtonLED btn5 =
        DemoButtonLED.createUnpressableRightButtonLED();
    private DemoButtonLED btn4 =
        DemoButtonLED.createUnpressableRightButtonLED();
    
    /**
     * Index i is the button for element i of the arrays bitsToBooleans returns in the timer and in
     * refresh, so btn7 comes first; handleInputChange instead lists btn0 to btn7 when building its
     * mask for boolsToBitsIndexed.
     */
    private DemoButtonLED[] buttonLEDs =
    {
        btn7,
        btn6,
        btn5,
        btn4,
        btn3,
        btn2,
        btn1,
        btn0,
    };

	/**
	 * Created stopped in the constructor; only refresh with a module starts it, and refresh stops
	 * it first so settings load while no poll runs.
	 */
	private Timer _timer;


    public DemoPanel(TabbedPane parentTabbedPane) {
        this.parentTabbedPane = parentTabbedPane;
        
        addressLabel.setForeground(Color.WHITE);
        
        // The image is looked up next to this class, and its pixel size fixes the panel's
        // preferred, minimum and maximum size so the overlays line up with it.
        ImageIcon icon = new ImageIcon(getClass().getResource("background.png")); // NOI18N
        img = icon.getImage();
        Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
        
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setOpaque(false);
        
        // OverlayLayout stacks the three boxes over each other; the first one added sits on top,
        // so the glass lies over the labels and widgets.
        setLayout(new OverlayLayout(this));

        add(createGlassBox());
        add(createLabelsBox());
        add(createWidgetBox());

        createPopupMenu();
        
        // Listeners
        for (DemoButtonLED buttonLED : buttonLEDs) {
            buttonLED.addActionListener(this);
        }

        // Help is registered for the panel as a whole and separately for each button LED.
        HelpManager helpManager = this.parentTabbedPane.getHelpManager();
        
        helpManager.addClient(this, HelpKeys.DEMO_MODULE);
        
        for (DemoButtonLED buttonLED : buttonLEDs) {
            helpManager.addClient(buttonLED, HelpKeys.INPUT_BUTTON);
        }

        _timer =
                new Timer(100,
                        new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                // A Swing Timer fires on the event thread. No poll is made while
                                // PortWatcher.updatingPorts is set. Only disabled buttons, which
                                // refresh marks as outputs, take the line state, so input buttons
                                // keep their own look. Example: lineStates[0] true lights
                                // buttonLEDs[0], that is btn7, if it is an output.
                                if (!PortWatcher.updatingPorts) {
                                    boolean[] lineStates =
                                            ByteUtilities.bitsToBooleans(module.getRCStatusLineState());
                                    for (int i = 0; i < lineStates.length; i++) {
                                        if (!buttonLEDs[i].isEnabled()) {
                                            buttonLEDs[i].setSelected(lineStates[i]);
                                        }
                                    }
                                }
                            }
                        });
    }
    
    /**
     * Gives callers the polling timer; refresh starts and stops it itself.
     */
    public Timer getTimer() {
        return _timer;
    }
    
    @Override
    public void refresh(Module module) {
        // With no module, polling stops and the module is dropped, the glass covers the panel, the
        // address is cleared and every button is re-enabled. The popup and listeners are left as
        // they were.
        if (module == null) {
            _timer.stop();
            this.module = null;
            darkGlass.setVisible(true);

            addressLabel.setText(null);

            for (int i = 0; i < buttonLEDs.length; i++)
                buttonLEDs[i].setEnabled(true);
            
            return;
        }
        
        // Any non-null module given here must be a PRCModule, or the cast throws
        // ClassCastException.
        this.module = (PRCModule)module;
        
        // Stopped before reloading so no tick reads status lines while button roles change;
        // restarted at the end.
        _timer.stop();
        
        darkGlass.setVisible(false);
        
        String moniker =
            parentTabbedPane.getKnownModulesManager().getMoniker(module);
        addressLabel.setText(moniker);
        
        // Read button directions and latches from module

        boolean[] inputs =
            ByteUtilities.bitsToBooleans(this.module.getRCStatusLineInputSelect());
        
        // Entries are read by position: index 1 is the latch flag applied to every button, and
        // index 0 decides whether the popup menu is offered.
        boolean[] rcCtrl =
            ByteUtilities.bitsToBoolsIndexed(this.module.getRCControl());

        boolean allLatched = rcCtrl[1];
        boolean directionSetByC = rcCtrl[0];

        // Rebuilt before the loop so a menu opened afterwards offers the latched or momentary item
        // matching this module.
        reloadLEDPopupMenu(allLatched);

        // Update buttonLED input selections and latches and directions
        
        for (int i = 0; i < buttonLEDs.length; i++) {
            // Enabled means input: the timer and handleInputChange treat disabled buttons as
            // outputs. Every button gets the same latch flag.
            buttonLEDs[i].setEnabled(inputs[i]);
            buttonLEDs[i].setLatched(allLatched);
            
            if (!directionSetByC) {
                // When direction is not set by C, each button gets the one PopupListener, once
                // however often it is refreshed. When it is, every PopupListener is stripped so no
                // menu can appear.
                buttonLEDs[i].removeMouseListener(popupListener);
                buttonLEDs[i].addMouseListener(popupListener);
            }
            else {
                // Walks every listener rather than removing popupListener alone, so any
                // PopupListener instance is taken off.
                MouseListener[] listeners =
                    buttonLEDs[i].getMouseListeners();
                
                for (MouseListener listener : listeners) {
                    if (listener instanceof PopupListener) {
                        buttonLEDs[i].removeMouseListener(listener);
                    }
                }
            }
        }
        
	    _timer.start();
        
        logger.debug("DemoPanel refreshed");
    }
    
    /**
     * Returning false tells Swing the children may overlap, so repaints paint all overlay layers
     * rather than assuming one child covers a region.
     */
    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }
    
    @Override
    public void paintComponent(Graphics g) {
        // Draws only the background at its natural size; the panel is non-opaque, so nothing is
        // cleared beneath it.
        g.drawImage(img, 0, 0, null);
    }
    

    /////////////////////////////////////////////////////////////////////////////
    // Dark Glass
    /////////////////////////////////////////////////////////////////////////////
    
    private Box darkGlass;
    
    private Box createGlassBox() {
        Box box = Box.createVerticalBox();

        // Struts of 169 and 59 pixels frame the 240 by 172 glass; alignments of 0.5 and 0 centre
        // it horizontally and pin it to the top, as in the other two boxes.
        box.add(LayoutHelpers.vertStrut(169));
        box.add(createDarkGlass());
        box.add(LayoutHelpers.vertStrut(56 + 3));
        
        box.setAlignmentX(0.5f);
        box.setAlignmentY(0);

        return box;
    }

    private Box createDarkGlass() {
        darkGlass = Box.createVerticalBox();

        darkGlass.add(Box.createRigidArea(new Dimension(240, 172)));

        // An alpha of 63 out of 255 tints the board while leaving it visible.
        darkGlass.setBackground(new Color(60, 88, 123, 63));
        darkGlass.setOpaque(true);
        // Having a mouse listener makes the glass the target of mouse events over its area, so
        // while it is visible they do not reach the buttons beneath; each one is consumed.
        darkGlass.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    evt.consume();
                }
                @Override
                public void mousePressed(MouseEvent evt) {
                    evt.consume();
                }
                @Override
                public void mouseReleased(MouseEvent evt) {
                    evt.consume();
                }
                @Override
                public void mouseEntered(MouseEvent evt) {
                    evt.consume();
                }
                @Override
                public void mouseExited(MouseEvent evt) {
                    evt.consume();
                }
                });
        
        return darkGlass;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Popup Menu
    /////////////////////////////////////////////////////////////////////////////
    
    private JMenuItem inputItem =
        new JMenuItem("Input Button", new ImageIcon(getClass().getResource("btn_item.png")));
    private JMenuItem momenItem =
        new JMenuItem("Output LED Momentary", new ImageIcon(getClass().getResource("led_momen_item.png")));
    private JMenuItem latchItem =
        new JMenuItem("Output LED Latched", new ImageIcon(getClass().getResource("led_latch_item.png")));
    
    /**
     * Rebuilt by reloadLEDPopupMenu on each refresh with a module; null before the first such
     * refresh.
     */
    private JPopupMenu popup;

    /**
     * One shared instance, so refresh can remove and re-add it on each button without stacking
     * duplicates.
     */
    private PopupListener popupListener = new PopupListener();

    /**
     * Index into buttonLEDs of the button whose menu was last shown; handleInputChange applies the
     * chosen item to that button.
     */
    private int indexPopped;
    
    /**
     * All three items report to actionPerformed, which hands them to handleInputChange.
     */
    private void createPopupMenu() {
        inputItem.addActionListener(this);
        momenItem.addActionListener(this);
        latchItem.addActionListener(this);
    }
    
    /**
     * Shows the menu for a given buttonLEDs index; popup must already have been built by a refresh
     * with a module.
     */
    public void showPopup(int indexPopped, Component invoker, int x, int y) {
        this.indexPopped = indexPopped;
        popup.show(invoker, x, y);
    }
    
    private void reloadLEDPopupMenu(boolean allLatched) {
        if (module == null)
            return;
        
        // A new menu each time, holding the same item objects; Swing moves a component out of its
        // old parent when it is added to a new one.
        popup = new JPopupMenu();

        popup.add(inputItem);

        // Only one output choice is offered, matching the latch mode the module uses for every
        // output.
        if (allLatched)
            popup.add(latchItem);
        else
            popup.add(momenItem);
    }
    
    /**
     * Attached to the button LEDs only while the module's direction bit is clear.
     */
    class PopupListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent evt) {
            maybeShowPopup(evt);
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            maybeShowPopup(evt);
        }

        private void maybeShowPopup(MouseEvent evt) {
            // Both press and release are checked because which of them is the popup trigger
            // depends on the platform.
            if (evt.isPopupTrigger()) {

                DemoButtonLED btnPopped = (DemoButtonLED)evt.getComponent();

                // Finds the button's position by identity so handleInputChange knows which button
                // the menu was for.
                for (int i = 0; i < buttonLEDs.length; i++) {
                    if (buttonLEDs[i] == btnPopped) {
                        indexPopped = i;
                    }
                }

                popup.show(btnPopped, evt.getX(), evt.getY());
            }
        }
    }
    
    /**
     * The input item stands for enabled and unlatched, the latch item for disabled and latched,
     * the momentary item for disabled and unlatched. Choosing the role a button already has does
     * nothing.
     */
    private void handleInputChange(JMenuItem item) {
        DemoButtonLED btnPopped = buttonLEDs[indexPopped];
        
        boolean wasInput = btnPopped.isEnabled();
        boolean wasLatch = btnPopped.isLatched();

        boolean isInput = (item == inputItem);
        boolean isLatch = (item == latchItem);
        
        if (isInput == wasInput && isLatch == wasLatch)
            return;
        
        // Example: an input button given the momentary item becomes disabled and unlatched; its
        // input flag changed, so a new mask is written. Switching between latched and momentary
        // changes only the button and writes nothing.
        btnPopped.setEnabled(isInput);
        btnPopped.setLatched(isLatch);

        boolean inputMaskChanged = (isInput != wasInput);
        
        if (inputMaskChanged) {
            // Built in btn0 to btn7 order, the reverse of buttonLEDs, from every button's enabled
            // state.
            byte statusLineDirections =
                ByteUtilities.boolsToBitsIndexed(new boolean[] {
                    btn0.isEnabled(),
                    btn1.isEnabled(),
                    btn2.isEnabled(),
                    btn3.isEnabled(),
                    btn4.isEnabled(),
                    btn5.isEnabled(),
                    btn6.isEnabled(),
                    btn7.isEnabled()});
            
            module.setRCStatusLineInputSelect(statusLineDirections);
            
            // The mask is a signed byte, so a mask with its high bit set prints as a negative
            // number.
            logger.debug("Status line directions updated: (decimal representation) " + statusLineDirections);
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Labels
    /////////////////////////////////////////////////////////////////////////////
    
    private Box createLabelsBox() {
        Box box = Box.createVerticalBox();

        // Places the address label 118 pixels below the top, centred horizontally.
        box.add(LayoutHelpers.vertStrut(118));

        box.add(LayoutHelpers.centerHorz(addressLabel));

        box.setAlignmentX(0.5f);
        box.setAlignmentY(0);

        return box;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Widgets
    /////////////////////////////////////////////////////////////////////////////
    
    private Box createWidgetBox() {
        // Four rows, each a left button beside a right one, from btn0 with btn7 down to btn3 with
        // btn4; glue takes up any height left below them.
        Box box = Box.createVerticalBox();

        box.add(createTopBox());
        box.add(createButtonBox(btn0, btn7));
        box.add(createButtonBox(btn1, btn6));
        box.add(createButtonBox(btn2, btn5));
        box.add(createButtonBox(btn3, btn4));
        
        box.add(LayoutHelpers.vertGlue());

        box.setAlignmentX(0.5f);
        box.setAlignmentY(0);

        return box;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // TopBox
    /////////////////////////////////////////////////////////////////////////////
    
    private Box createTopBox() {
        Box box = Box.createHorizontalBox();
        
        box.add(LayoutHelpers.centerHorz(createModCarrierBox()));
        
        return box;
    }
    
    private Box createModCarrierBox() {
        Box box = Box.createVerticalBox();
        
        box.add(modCarrier);

        // 24 pixels of space between the carrier LED and the first button row.
        box.add(LayoutHelpers.vertStrut(24));
        
        return box;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Button Box
    /////////////////////////////////////////////////////////////////////////////
    
    private Box createButtonBox(DemoButtonLED btnLt, DemoButtonLED btnRt) {
        Box box = Box.createHorizontalBox();
        
        box.add(btnLt);
        box.add(btnRt);
        
        return box;
    }

    /////////////////////////////////////////////////////////////////////////////
    // ActionListener
    /////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Both the menu items and the button LEDs report here; only menu item actions do anything.
        if (evt.getSource() instanceof JMenuItem) {
            handleInputChange((JMenuItem)evt.getSource());
        }
    }
}

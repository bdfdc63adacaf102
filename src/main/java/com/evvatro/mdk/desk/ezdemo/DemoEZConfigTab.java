/*
 * Shows a demo panel above a collapsible detail area that holds two radio pairs for the RC control
 * bits and a refresh button. refresh(Module) stores the module as a PRCModule, sets each radio
 * pair from the first two bits of its RC control value and passes the module on to the demo panel.
 * Selecting a radio builds a new RC control byte from the two pairs, writes it to the module and
 * calls refresh, so the radios show the stored value again. Radio toggles do nothing until refresh
 * has received a non-null module.
 */
package com.evvatro.mdk.desk.ezdemo;

import com.evvatro.mdk.desk.ProConfigBoxes;
import com.evvatro.mdk.desk.Refreshable;
import com.evvatro.mdk.desk.TabbedPane;
import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.BitRadioButton;
import com.evvatro.mdk.desk.widget.DropCheck;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRCModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Display the RC control options (status line direction and output latching)
 * as well as the demo panel.
 */
public class DemoEZConfigTab extends JPanel implements ActionListener, Refreshable
{
    final Logger _logger = LoggerFactory.getLogger(DemoEZConfigTab.class);

    private DemoPanel _demoPanel;
    // The tabbed pane this Tab belongs to
    private TabbedPane _parentTabbedPane;
    // The module whose data is being displayed
    private PRCModule _module;

    private JLabel         _slDirectionLabel  = new JLabel("Status Line Direction");
    private BitRadioButton _slDirectionC01    = new BitRadioButton("Direction set by C0 and C1 Lines");
    private BitRadioButton _slDirectionMask   = new BitRadioButton("Direction set by Status Line Mask");

    private JLabel         _latchOpLabel      = new JLabel("Output Latching");
    private BitRadioButton _latchOpLatched    = new BitRadioButton("All outputs are latched");
    private BitRadioButton _latchOpEn          = new BitRadioButton("Outputs are latched by LATCH_EN state");


    // Action commands
    private static final String ACTION_REFRESH   = "Refresh";
    /**
     * All four radios share this command, so actionPerformed handles them with a single check.
     */
    private static final String ACTION_TOGGLE   = "Toggle";

    private JButton _refreshBtn = new JButton(ACTION_REFRESH);

    public DemoEZConfigTab(TabbedPane parentTabbedPane)
    {
        setLayout(new BorderLayout());

        _parentTabbedPane = parentTabbedPane;

        // The DemoPanel instance
        _demoPanel = new DemoPanel(parentTabbedPane);

        // A JButton's action command defaults to its text, so this check matches ACTION_REFRESH.
        // refresh re-reads the current module and returns at once if no module is set yet.
        _refreshBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                if (event.getActionCommand().equals(ACTION_REFRESH))
                {
                    refresh(_module);
                }
            }
        });

        _slDirectionC01.setActionCommand(ACTION_TOGGLE);
        _slDirectionMask.setActionCommand(ACTION_TOGGLE);
        _latchOpLatched.setActionCommand(ACTION_TOGGLE);
        _latchOpEn.setActionCommand(ACTION_TOGGLE);

        // This tab listens to all four radios, and each selection rewrites the module's whole RC
        // control byte.
        _slDirectionC01.addActionListener(this);
        _latchOpLatched.addActionListener(this);
        _slDirectionMask.addActionListener(this);
        _latchOpEn.addActionListener(this);

        setBorder(LayoutHelpers.STANDARD_PADDING);

        // Demo panel
        add(LayoutHelpers.pushToTop(LayoutHelpers.centerHorz(_demoPanel)), BorderLayout.CENTER);

        //-------------------------
        // Configuration options
        //-------------------------

        // "Refresh" button
        Box refreshBox = new Box(BoxLayout.X_AXIS);
        // Glue on both sides of the refresh button centers it in its row.
        LayoutHelpers.spaceHorz(refreshBox, 0, LayoutHelpers.horzGlue(),
                new Component[] { LayoutHelpers.centerHorz(_refreshBtn), LayoutHelpers.horzGlue() });

        // Status Line Direction
        ProConfigBoxes.groupRadios(_slDirectionC01, _slDirectionMask);
        Box slDirectionBox = LayoutHelpers.labelAndIndent(_slDirectionLabel, new JComponent[] { _slDirectionC01, _slDirectionMask });
        // Output Latching
        ProConfigBoxes.groupRadios(_latchOpLatched, _latchOpEn);
        Box latchOpBox = LayoutHelpers.labelAndIndent(_latchOpLabel, new JComponent[] { _latchOpLatched, _latchOpEn });

        Box detailBox = LayoutHelpers.spaceHorz(
                11, slDirectionBox,
                new Component[] { latchOpBox, refreshBox });
        // The strut's height is read from detailBox's preferred height at build time, so later
        // size changes of detailBox do not change it.
        Box detailWrap = LayoutHelpers.spaceHorz(
                0, detailBox,
                new Component[] { LayoutHelpers.vertStrut(detailBox.getPreferredSize().height) });
        DropCheck dropCheck = new DropCheck("Status Details", detailBox);

        add(LayoutHelpers.spaceVert(1, LayoutHelpers.leftJustify(dropCheck),
                new Component[] { detailWrap }),
                BorderLayout.SOUTH);

        // Add widget descriptions to the help manager for tooltips
        HelpManager helpManager = _parentTabbedPane.getHelpManager();
        // Each box is registered under its own help key, so hovering anywhere inside a group gives
        // that group's help.
        helpManager.addClient(slDirectionBox, HelpKeys.SERIAL_INPUT);
        helpManager.addClient(latchOpBox, HelpKeys.SERIAL_LATCH);
        helpManager.addClient(refreshBox, HelpKeys.REFRESH_BUTTON);
        helpManager.addClient(dropCheck, HelpKeys.CONFIG_DROP);
    }

    /**
     * When a new module is selected
     */
    @Override
    public void refresh(Module module)
    {
        // A null module leaves the tab and the demo panel unchanged. Any other module must be a
        // PRCModule, or the cast throws ClassCastException.
        if(module == null) return;
        _module = (PRCModule)module;

        // Set the radio buttons from the RC control bits
        boolean[] rcBools = ByteUtilities.bitsToBoolsIndexed(_module.getRCControl());

        // Each pair gets exactly one selected button: a true first element selects direction by
        // the C0 and C1 lines, and a false one selects direction by the status line mask.
        _slDirectionC01.setSelected(rcBools[0]);
        _slDirectionMask.setSelected(!rcBools[0]);

        // A true second element selects all outputs latched, and a false one selects latching by
        // the LATCH_EN state.
        _latchOpLatched.setSelected(rcBools[1]);
        _latchOpEn.setSelected(!rcBools[1]);

        // The demo panel is refreshed after the radios, with the same module.
        _demoPanel.refresh(module);

        _logger.debug("DemoEZConfigTab refreshed");
    }


    /**
     * When anything in this tab is changed
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Events with any other command, or events that arrive before a module has been set, are
        // ignored.
        if (event.getActionCommand().equals(ACTION_TOGGLE) && _module != null)
        {
            // Only the first two entries come from the radios and the other six are always false,
            // so writing this byte clears any other bits the module's RC control had. For example,
            // direction by the C0 and C1 lines with latching by LATCH_EN gives {true, false,
            // false, false, false, false, false, false}.
            byte rcCtrlBytes = ByteUtilities.boolsToBitsIndexed(new boolean[] {
                    _slDirectionC01.isSelected(),        // Direction set by C0 and C1 Lines
                    _latchOpLatched.isSelected(),        // All Outputs are latched
                    false,                               // ---
                    false,                               // ---
                    false,                               // ---
                    false, false, false });

            // Change the RCControl data on the module
            _module.setRCControl(rcCtrlBytes);
            // The byte is logged as a signed Java byte in decimal.
            _logger.debug("RCControl register updated: (decimal representation) " + rcCtrlBytes);
            // Refresh the interface
            refresh(_module);
        }
    }
}

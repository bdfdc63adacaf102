/*
 * Builds the PRO module configuration tab from three parts. The first is a horizontally scrolling
 * stack of the register/memory, remote config and module identity boxes, all taken from
 * ProConfigBoxes. The second is a row of Read All, Write, Set Defaults and Reset Module buttons,
 * and the third is a placeholder label. Each button handler opens a waiting dialog, runs its
 * operation, and closes the dialog. refresh(Module) is the single switch between the placeholder
 * view and the config view and hands the module to ProConfigBoxes. setDefaults, resetModule, Read
 * All and the memory-type listener all end in it.
 */
package com.evvatro.mdk.desk;

import static com.evvatro.mdk.desk.widget.LayoutHelpers.centerHorz;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.closeDialog;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.horzStrut;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.makeWaitingDialog;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.matchSize;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.spaceHorz;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.spaceVert;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.stdErrBox;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.vertGlue;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.widget.TimeConsumingOp;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.R2Module;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class ProModuleConfigurationTab extends ModuleConfigurationTab {

    protected JButton _refreshButton = new JButton("Read All");
    protected JButton _submitButton = new JButton("Write");
    protected JButton _defaultButton = new JButton("Set Defaults");
    protected JButton _resetButton = new JButton("Reset Module");
    protected Box _buttonBox;
    protected Box _configBox;
    protected JScrollPane _scrollPane;
    /**
     * The string of HTML line breaks is put in front of the label text to push the message well
     * down inside the label.
     */
    protected static final String BREAKS = "<br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br />";
    /**
     * The label reads "Initializing..." only until the first refresh call, which replaces the text
     * for good.
     */
    protected JLabel NO_MODULES_LABEL = new JLabel("<html>" + BREAKS + "Initializing...</html>", SwingConstants.CENTER);

    public ProModuleConfigurationTab(TabbedPane parentTabbedPane) {
        super(parentTabbedPane);

        setLayout(new BorderLayout());
        setConfigBoxes(new ProConfigBoxes(this));

        // Reset Module is not passed to matchSize with the other three buttons.
        matchSize(_refreshButton, _submitButton, _defaultButton);

        _buttonBox = centerHorz(spaceHorz(11, _refreshButton, _submitButton, _defaultButton, _resetButton));
        // getConfigBox is protected and is called here during construction, so an override such as
        // RcConfigurationTab's runs before the subclass constructor body.
        _configBox = getConfigBox();
        _scrollPane = new JScrollPane(_configBox);
        _scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Vertical scrolling stays off until refresh sees a non-null module and switches it to
        // as-needed.
        _scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        _scrollPane.setBorder(null);

        // The fixed horzStrut(660) gives the north area a width floor, and the glue on each side
        // keeps the placeholder label centered in it.
        add(spaceVert(5, vertGlue(), horzStrut(660), centerHorz(NO_MODULES_LABEL), vertGlue()), BorderLayout.NORTH);
        add(_scrollPane, BorderLayout.CENTER);
        add(_buttonBox, BorderLayout.SOUTH);

        // Both boxes stay hidden until refresh receives a non-null module.
        _configBox.setVisible(false);
        _buttonBox.setVisible(false);

        _refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // okToRefresh is inherited, and only a true result lets the dialog and the re-read
                // start.
                if (okToRefresh()) {
                    JDialog dialog = makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "", "Refresh in progress");
                    TimeConsumingOp.start(_refreshButton);
                    // refresh is passed the current module field, so Read All re-reads the same
                    // module through ProConfigBoxes.refresh.
                    refresh(module);
                    TimeConsumingOp.finish();
                    closeDialog(dialog);
                }
            }
        });

        _submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Write asks for no confirmation and passes the current module straight to submit.
                JDialog dialog = makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "", "Write in progress");
                TimeConsumingOp.start(_submitButton);
                submit(module);
                TimeConsumingOp.finish();
                closeDialog(dialog);
            }
        });

        _defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // setDefaults calls refresh itself, so the fields reload after the defaults are
                // written.
                if (okToSetDefaults()) {
                    JDialog dialog = makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "", "Setting defaults");
                    setDefaults();
                    closeDialog(dialog);
                }
            }
        });

        _resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // okToReset is inherited; the reset runs only when it returns true.
                if (okToReset()) {
                    JDialog dialog = makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "", "Resetting module");
                    resetModule();
                    closeDialog(dialog);
                }
            }
        });

        // The reset button is never disabled here or in refresh; it is only hidden together with
        // _buttonBox.
        _refreshButton.setEnabled(false);
        _submitButton.setEnabled(false);
        _defaultButton.setEnabled(false);

        // Add listener to memTypeComboBox
        getProConfigBoxes().addMemTypeListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Changing the memory type reloads every box by calling a full refresh on the
                // current module.
                JDialog dialog = makeWaitingDialog(getParentTabbedPane().getApplicationFrame(), "", "Loading memory settings");
                TimeConsumingOp.start(_refreshButton);
                refresh(module);
                TimeConsumingOp.finish();
                closeDialog(dialog);
            }
        });

        // Each button is registered with the help manager under its own HelpKeys entry.
        getHelpManager().addClient(_refreshButton, HelpKeys.READ_ALL);
        getHelpManager().addClient(_submitButton, HelpKeys.WRITE);
        getHelpManager().addClient(_defaultButton, HelpKeys.SET_DEFAULTS);
        getHelpManager().addClient(_resetButton, HelpKeys.RESET_MODULE);
    }

    protected Box getConfigBox() {
        // RcConfigurationTab overrides this method and places a demo box beside the remote config
        // box.
        return spaceVert(11, // Y space
                getProConfigBoxes().getRegisterMemoryBox(),
                spaceHorz(1, // X space
                        getProConfigBoxes().getRemoteConfigBox()),
                getProConfigBoxes().getModuleIdentityBox());
    }

    protected ProConfigBoxes getProConfigBoxes() {
        // The cast holds only because the constructor passed a ProConfigBoxes to setConfigBoxes.
        return (ProConfigBoxes) getConfigBoxes();
    }

    public void submit(Module module) {
        // The write is handed entirely to ProConfigBoxes, and nothing in this class refreshes the
        // fields afterwards.
        getProConfigBoxes().submit(module);
    }

    public void setDefaults() {
        // With no module selected this returns at once; refresh also disables the button in that
        // state.
        if (module == null) {
            return;
        }
        // The module is cast to R2Module. After the defaults are written the method waits 200 ms
        // and then calls refresh so the fields show the new values.
        try {
            ((R2Module) module).setDefaultConfig();
            // TODO: Remove this delay maybe?
            Thread.sleep(200);

            refresh(module);
        } catch (CommandException e) {
            // A CommandException is shown in an error box. An InterruptedException is only
            // printed, and the refresh is skipped.
            stdErrBox(this, e);
        } catch (InterruptedException e) {
            System.out.println("Thread sleep error setting factory defaults.");
        }
    }

    private boolean okToSetDefaults() {
        // The dialog offers Yes, No and Cancel, but only Yes returns true; No, Cancel or closing
        // the dialog all return false.
        int choice = JOptionPane.showConfirmDialog(this,
                "This will set all user-settable configuration \n" +
                        "parameters to factory default values. Continue?",
                "Set to Factory Defaults",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
        return (choice == JOptionPane.YES_OPTION);
    }

    /**
     * The module is cast to PRModule. The method saves the UART data rate, resets the module,
     * waits 200 ms, writes the saved rate back with setBaudRate, and then refreshes.
     */
    private void resetModule() {
        // Read the data rate so that it doesn't change
        PRModule mod = (PRModule) module;
        byte dataRate = mod.readnvUARTDataRate();

        // Reset the module
        mod.resetModule();
        try {
            // If the sleep is interrupted, the stack trace is printed and the data rate is still
            // restored.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Write data rate back to module if it doesn't automatically.
        mod.setBaudRate(dataRate);

        refresh(module);
    }

    /**
     * A null module shows the placeholder and hides the config and button boxes; any non-null
     * module shows them.
     */
    public void refresh(Module module) {
        this.module = module;
        boolean moduleExists = (module != null);
        _configBox.setVisible(moduleExists);
        NO_MODULES_LABEL.setVisible(!moduleExists);
        // For example, with a connected module the policy becomes as-needed, so a tall config box
        // can scroll; with none, the scroll bar stays off.
        int scrollBarPolicy = moduleExists ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
        _scrollPane.setVerticalScrollBarPolicy(scrollBarPolicy);
        _buttonBox.setVisible(moduleExists);
        _refreshButton.setEnabled(moduleExists);
        _submitButton.setEnabled(moduleExists);
        _defaultButton.setEnabled(moduleExists);
        // ProConfigBoxes.refresh is called even when module is null.
        getProConfigBoxes().refresh(module);
        // The text is set on every call, so "Initializing..." never comes back after the first
        // refresh.
        NO_MODULES_LABEL.setText("<html>" + BREAKS + "No Modules Connected.</html>");
    }
}

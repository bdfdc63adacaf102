/*
 * Lists the saved profiles for the current module and lets the user save the module's current
 * configuration under a name, program the module from one selected profile, or remove the selected
 * profiles. refresh chooses a profile manager by module type and reloads the list through it;
 * saving and removing end with a refresh, and programming refreshes the root instead. Button
 * enabling follows the state: Save needs a module, Program exactly one selected row, Remove at
 * least one. A CommandException from saving or programming is shown in an error box.
 */
package com.evvatro.mdk.desk.ezdemo;

import com.evvatro.mdk.desk.Refreshable;
import com.evvatro.mdk.desk.utils.DTProfileManager;
import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.NoProfileManager;
import com.evvatro.mdk.desk.utils.ProfileListModel;
import com.evvatro.mdk.desk.utils.ProfileManager;
import com.evvatro.mdk.desk.utils.R2ProfileManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.TitleBarBorder;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.R2Module;
import com.evvatro.mdk.module.param.Profile;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SavedProfilesPanel extends JPanel implements
                                       ActionListener,
                                       Refreshable {
    private static final Color SELECTION_COLOR =
        new Color(112, 146, 190);

    /**
     * Set only by refresh; null means no module, which selects the no-profile manager and disables
     * Save.
     */
    private Module module = null;
    
    private Box profilesBox =
        Box.createVerticalBox();

    private JButton saveButton =
        new JButton("Save Current");
    private JButton programButton =
        new JButton("Program");
    private JButton removeButton =
        new JButton("Remove");
    
    private ProfileListModel listModel =
        new ProfileListModel();
    private JList profilesList =
        new JList(listModel);

    /**
     * The active manager, one of the three below; refresh switches it by module type.
     */
    private ProfileManager profileManager;
    private NoProfileManager noProfileManager;
    private DTProfileManager dtProfileManager;
    private R2ProfileManager r2ProfileManager;

    /**
     * Given the module after a profile is programmed, so more than this panel is refreshed.
     */
    private Refreshable rootRefreshable;
    private HelpManager helpManager;

    public SavedProfilesPanel(Refreshable rootRefreshable, HelpManager helpManager) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        this.rootRefreshable = rootRefreshable;
        this.helpManager = helpManager;

        setBorder(new TitleBarBorder("Saved Profiles"));

        noProfileManager = new NoProfileManager();
        dtProfileManager = new DTProfileManager(this);
        r2ProfileManager = new R2ProfileManager(this);

        profileManager = noProfileManager;

        JScrollPane scrollPane =
            new JScrollPane(profilesList);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        profilesList.setBackground(getBackground());
        profilesList.setCellRenderer(new ProfileRenderer());

        // A prototype value lets JList size every cell from that one value instead of measuring
        // each profile.
        profilesList.setPrototypeCellValue(Profile.PROTOTYPE);
        // Single-interval selection allows one contiguous run of rows, which Remove deletes
        // together.
        profilesList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        profilesList.setSelectionBackground(SELECTION_COLOR);

        profilesList.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent evt) {
                    // Skips events sent while a selection is still being dragged and updates the
                    // buttons once it settles.
                    if (!evt.getValueIsAdjusting()) {
                        selectionChanged();
                    }
                }
            });

        // Called while module is still null, so the no-profile manager supplies the initial list
        // and Save starts disabled.
        refresh(module);

        programButton.setEnabled(false);
        
        saveButton.addActionListener(this);
        programButton.addActionListener(this);
        removeButton.addActionListener(this);
        
        // A click on the panel outside the list clears the selection, which disables Program and
        // Remove through the selection listener.
        addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    profilesList.clearSelection();
                }	    
            });
        // Sets both buttons for the empty starting selection, leaving Program and Remove disabled.
        selectionChanged();

        this.helpManager.addClient(this,                HelpKeys.SAVED_PROFILES);
        this.helpManager.addClient(saveButton,          HelpKeys.SAVE_PROFILE);
        this.helpManager.addClient(profilesList,        HelpKeys.PROFILES_LIST);
        this.helpManager.addClient(programButton,       HelpKeys.PROGRAM_PROFILE);
        this.helpManager.addClient(removeButton ,       HelpKeys.REMOVE_PROFILE);

        LayoutHelpers.matchSize(new JComponent[] {
            programButton,
            removeButton,
        });
        
        Box topButtonBox =
            LayoutHelpers.leftJustify(saveButton);
        Box botButtonBox =
            LayoutHelpers.spaceHorz(5, LayoutHelpers.horzGlue(),
                                    new Component[] {
                                        programButton,
                                        removeButton,
                                        LayoutHelpers.horzGlue()});
        
        Box box = Box.createVerticalBox();
        
        box.add(topButtonBox);
        box.add(LayoutHelpers.vertStrut(11));
        box.add(scrollPane);
        box.add(LayoutHelpers.vertStrut(11));
        box.add(botButtonBox);
        box.add(LayoutHelpers.horzStrut(180));

        add(box);
        add(LayoutHelpers.vertStrut(220));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        // If saving or programming throws, the error box is shown and the refresh that would
        // follow is skipped.
        try {
            if (source == saveButton) {
                doSave();
            }

            else if (source == programButton) {
                doProgram();
            }

            else if (source == removeButton) {
                doRemove();
            }
        }
        catch (CommandException e) {
            LayoutHelpers.stdErrBox(this, e);
        }
    }
    
    private void doSave()
        throws CommandException {

        String name =
            JOptionPane.showInputDialog(this, "Save current configuration to a profile named:",
                                        "Save Current Configuration", JOptionPane.QUESTION_MESSAGE);
        
        // A null name means the dialog was cancelled; any other string, an empty one included, is
        // used as given. Save is only enabled with a module, so module is set here.
        if (name != null) {
            Profile profile = module.getCurrentProfile();

            profile.setName(name);

            profileManager.saveProfile(profile);

            refresh(module);
        }
    }

    private void doProgram()
        throws CommandException {

        // Program is only enabled with exactly one row selected, so this is that row's profile.
        Profile profile =
            (Profile)profilesList.getSelectedValue();

        int result =
            JOptionPane.showConfirmDialog(this, "Program the current configuration to match the profile named '" + profile.getName() + "'",
                                          "Program Current Configuration", JOptionPane.OK_CANCEL_OPTION);
        
        if (result == JOptionPane.OK_OPTION) {
            // After the module takes the profile, the root refreshable gets the module so the rest
            // of the display shows its new configuration.
            module.setCurrentProfile(profile);
            
            rootRefreshable.refresh(module);
        }
    }

    private void doRemove() {
        int result =
            JOptionPane.showConfirmDialog(this, "Remove the selected profiles?", "Remove Profiles",
                                          JOptionPane.OK_CANCEL_OPTION);
        
        if (result == JOptionPane.OK_OPTION) {

            // Each selected profile is deleted through the current manager before a single reload.
            for (Object object : profilesList.getSelectedValues()) {
                profileManager.deleteProfile((Profile)object);
            }

            refresh(module);
        }
    }

    @Override
    public void refresh(Module module) {
        this.module = module;

        saveButton.setEnabled(module != null);

        if (module == null) {
            profileManager = noProfileManager;
        }
        else {
            // R2Module instances use the R2 manager and every other module uses the DT manager.
            profileManager =
                ((module instanceof R2Module)
                 ? r2ProfileManager
                 : dtProfileManager);
        }

        // The list is replaced with whatever the chosen manager reads.
        listModel.setData(profileManager.readProfiles());
    }

    private void selectionChanged() {
        int[] indices =
            profilesList.getSelectedIndices();

        // Example: two selected rows leave Program disabled and Remove enabled; no selection
        // disables both.
        programButton.setEnabled(indices.length == 1);
        removeButton.setEnabled(indices.length > 0);
    }
}

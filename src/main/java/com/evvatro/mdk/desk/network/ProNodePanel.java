/*
 * Shows a module's nickname, administrator flag, source address and address mask as a vertical
 * stack of widgets. getValuesFromModule copies values from the module into fields, and only
 * updateDisplayedValues pushes those fields into the widgets, so callers run the two in that
 * order, as the constructor does.
 */
package com.evvatro.mdk.desk.network;

import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.BitIndicatorLabel;
import com.evvatro.mdk.desk.widget.HexIntText;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.serial.CommandException;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProNodePanel extends JPanel {


    private PRModule module;

    /**
     * -1 marks an address or mask not yet read; it is what gets displayed if the first read fails.
     */
    private int userSourceAddress = -1;
    private int userMask = -1;
    private boolean isAdmin = false;
    private String nickname = "";

    private ProNodePanel nodePanel;

    private boolean connected = false;

    private JTextField nicknameText = new JTextField();
    private HexIntText userMaskText = new HexIntText();
    private HexIntText userSourceAddressText = new HexIntText();
    private BitIndicatorLabel isAdministratorValueLabel = new BitIndicatorLabel("Administrator: ",
                                                                                false);

    private KnownModulesManager knownModulesManager;

    public ProNodePanel(PRModule module, KnownModulesManager knownModulesManager) {
        this.module = module;
        this.knownModulesManager = knownModulesManager;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        getValuesFromModule();
        updateDisplayedValues();

        add(nicknameText);
        add(isAdministratorValueLabel);
        add(userSourceAddressText);
        add(userMaskText);
    }


    // get all the values from the module
    public void getValuesFromModule() {

        // Fields are assigned one by one, so a CommandException leaves those before the failing
        // call updated and the rest at their previous values, then shows an error box.
        try {
            userSourceAddress = module.getSourceAddress();
            userMask = module.getAddressMaskValue();
            isAdmin = module.isAdministrator();
            nickname = knownModulesManager.getMoniker(module);

        } catch (CommandException e) {
            LayoutHelpers.stdErrBox(this, e);
        }
    }

    public void updateDisplayedValues() {
        nicknameText.setText(nickname);
        userMaskText.setValue(userMask);
        userSourceAddressText.setValue(userSourceAddress);
        isAdministratorValueLabel.setState(isAdmin);
    }


}

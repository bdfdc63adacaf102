/*
 * Builds one Swing row for a known module, showing its type and frequency icon, its hex address,
 * an editable nickname and, for connected or active modules, an eject or play button. For Pro, HPA
 * and DT modules the address is a drop-down menu whose labels are refilled from the module through
 * updateAddressValues each time the menu opens. A nickname is saved on Enter, or on focus loss
 * when it differs from the stored one; saving goes to the known module, then to the
 * KnownModulesManager, and for a connected module it also retitles the logger dialog. The selected
 * flag toggles opacity, so the fixed background color shows only while the row is selected.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.ChicletIcon;
import com.evvatro.mdk.desk.widget.EjectButton;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.PlayButton;
import com.evvatro.mdk.desk.widget.Selectable;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.param.AddressMode;
import com.evvatro.mdk.module.param.KnownModule;
import com.evvatro.mdk.module.param.NodeConfiguration;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Lays children out left to right and keeps its selection state in the selected flag.
 */
class ModuleItemBox extends Box implements Selectable {
    /**
     * Connected rows get 6 pixels of top and bottom padding, known-only rows 2; the constructor
     * picks one of these.
     */
    private static final Border CONNECTED_BORDER = BorderFactory.createEmptyBorder(6,2,6,2);
    private static final Border KNOWN_BORDER = BorderFactory.createEmptyBorder(2,2,2,2);
    /**
     * Set as the background in the constructor but painted only while setSelected has made the box
     * opaque.
     */
    private static final Color SELECTION_COLOR = new Color(112,146,190);
    private KnownModulesManager knownModulesManager;
    private ModulesPanel modulesPanel;
    private KnownModule knownModule;
    private JLabel iconLabel;
    private JLabel addyLabel;
    private JMenuBar addyMenuBar;
    private JMenu addyMenu;
    private JTextField nameText = LayoutHelpers.limitedCharTextField(9, 8);
    /**
     * Stays null unless the row was built with active true, so addEjectListener then does nothing.
     */
    private EjectButton ejectButton = null;
    /**
     * Stays null unless the row was built connected and not active, so addPlayListener then does
     * nothing.
     */
    private PlayButton playButton = null;
    /**
     * Filled by updateAddressValues; these five are added to addyMenu only for Pro or HPA modules,
     * the two DT labels only for DT modules.
     */
    JLabel proAddressModeLabel = new JLabel();
    JLabel proDestLabel = new JLabel();
    JLabel proSrcLabel = new JLabel();
    JLabel proUsrMaskLabel = new JLabel();
    JLabel lastNetAdLabel = new JLabel();
    JLabel dtDeviceTypeLabel = new JLabel();
    JLabel dtNetworkIdLabel = new JLabel();
    private boolean selected = false;

    public ModuleItemBox(final ModulesPanel modulesPanel, final KnownModule knownModule, final boolean connected, final boolean active) {
        super(BoxLayout.X_AXIS);
        this.modulesPanel = modulesPanel;
        this.knownModulesManager = this.modulesPanel.getKnownModulesManager();

        this.knownModule = knownModule;
        iconLabel = ChicletIcon.createIconLabel(knownModule.getType(), knownModule.getFreq());
        addyLabel = new JLabel(ByteUtilities.toHexString(knownModule.getAddress()));
        addyMenuBar = new JMenuBar();
        addyMenuBar.setLayout(new BoxLayout(addyMenuBar, BoxLayout.PAGE_AXIS));
        this.addyMenu = new JMenu(ByteUtilities.toHexString(knownModule.getAddress()));
        addyMenu.setMaximumSize(TabbedPane.JMENU_DIMENSION);
        addyMenuBar.add(addyMenu);
        addyMenuBar.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        nameText.setText(knownModule.getName());
        nameText.setFont(new Font("monospaced", Font.PLAIN, 12));

        // Each address component is size-matched against a separate sample label, so its size does
        // not follow the length of the address text.
        JComponent jBoxItems[] = {addyLabel,new JLabel("DDDDDDWW")};
        LayoutHelpers.matchSize(jBoxItems);
        JComponent jBoxItemsMenu[] = {addyMenuBar,new JLabel("DDDDDDWW")};
        LayoutHelpers.matchSize(jBoxItemsMenu);

        // Safe to call this early because addyMenu and nameText already exist at this point.
        setActive(active);
        // A row that is neither active nor connected gets no button or menu, and it never calls
        // updateAddressValues, so building it reads nothing from the module.
        if (!active && !connected) {
            LayoutHelpers.spaceHorz(this, 5, LayoutHelpers.horzStrut(6), iconLabel, addyLabel, LayoutHelpers.horzStrut(16), nameText, LayoutHelpers.horzGlue(), LayoutHelpers.horzStrut(2));
        } else {
            JComponent connectButton = null;
            // When active and connected are both true, active wins and the row shows the eject
            // button.
            if (active) {
                ejectButton = new EjectButton();
                connectButton = ejectButton;
            } else {
                playButton = new PlayButton(knownModule.getAddress());
                connectButton = playButton;
            }

            // These checks are independent, so a module reporting both Pro and DT kinds gets both
            // label sets.
            if (knownModule.isPro() || knownModule.isHPA()) {
                addyMenu.add(proAddressModeLabel);
                addyMenu.add(proDestLabel);
                addyMenu.add(proSrcLabel);
                addyMenu.add(proUsrMaskLabel);
                addyMenu.add(lastNetAdLabel);
            }
            if (knownModule.isDT()) {
                addyMenu.add(dtDeviceTypeLabel);
                addyMenu.add(dtNetworkIdLabel);
            }

            // Menu kinds show addyMenuBar in place of addyLabel; checkName still updates both, so
            // either layout shows the current address.
            if (knownModule.isPro() || knownModule.isDT() || knownModule.isHPA()) {    //handle menu versions of displaying address information
                LayoutHelpers.spaceHorz(this, 5, LayoutHelpers.horzStrut(6), iconLabel, addyMenuBar, nameText, connectButton, LayoutHelpers.horzGlue());
                addyMenu.addMenuListener(new MenuListener() {

                    @Override
                    public void menuSelected(MenuEvent e) {
                        // The thread only posts the refresh back with invokeLater, so the module
                        // reads in updateAddressValues run on the event dispatch thread after this
                        // menu event has been handled.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                         updateAddressValues();
                                    }
                                });
                            }
                        }).start();
                    }
                    @Override
                    public void menuDeselected(MenuEvent e) {
                        //nop
                    }
                    @Override
                    public void menuCanceled(MenuEvent e) {
                        //nop
                    }
                });
            } else {
                LayoutHelpers.spaceHorz(this, 5, LayoutHelpers.horzStrut(6), iconLabel, addyLabel, nameText, connectButton, LayoutHelpers.horzGlue());
            }
            // Fills the labels once so they have text before the menu is first opened; for modules
            // of none of the three kinds, neither branch of updateAddressValues runs.
            updateAddressValues();
        }

        // Enter always saves, even when the text is unchanged; focus loss saves only a changed
        // name.
        nameText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                saveName();
            }
        });

        nameText.addFocusListener(new FocusListener() {
            @Override
            public void focusLost(final FocusEvent focusEvent) {
                saveNameIfNew();
            }

            @Override
            public void focusGained(final FocusEvent e) {
            }
        });

        setBorder(connected ? CONNECTED_BORDER : KNOWN_BORDER);
        setBackground(SELECTION_COLOR);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        modulesPanel.getHelpManager().addClient(nameText, HelpKeys.NICKNAME);
    }

    private JFrame getApplicationFrame() {
        return this.modulesPanel.getApplicationFrame();
    }

    public void addEjectListener(final ActionListener listener) {
        if (ejectButton != null) {
            ejectButton.addActionListener(listener);
        }
    }

    public void addPlayListener(final ActionListener listener) {
        if (playButton != null) {
            playButton.addActionListener(listener);
        }
    }

    public KnownModule getKnownModule() {
        return knownModule;
    }

    public int getAddress() {
        return knownModule.getAddress();
    }

    /**
     * Paints the whole box into an ARGB image of its current size; BufferedImage rejects a width
     * or height of zero, so the box must already be laid out.
     */
    public Image getAsImage() {
        final BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        paintAll(g);
        g.dispose();
        return image;
    }

    /**
     * Null and empty names compare equal: a stored null name with an empty field gives false, so
     * nothing is saved.
     */
    public boolean isNameNew() {
        String oldName = knownModule.getName();
        oldName = (oldName == null) ? "" : oldName;

        String newName = nameText.getText();
        newName = (newName == null) ? "" : newName;

        return !newName.equals(oldName);
    }

    public void saveNameIfNew() {
        if (isNameNew()) {
            saveName();
        }
    }

    /**
     * Reloads the name and address from knownModule, discarding any unsaved text typed into the
     * field.
     */
    public void checkName() {
        nameText.setText(knownModule.getName());
        addyLabel.setText(ByteUtilities.toHexString(knownModule.getAddress()));
        addyMenu.setText(ByteUtilities.toHexString(knownModule.getAddress()));
        this.repaint();
    }

    /**
     * Any module read may throw CommandException; one catch covers both blocks, so a failure in
     * the Pro or HPA part skips the DT part and leaves labels not yet reached showing their
     * earlier text.
     */
    public void updateAddressValues() {
        try {
            if (knownModule.isPro() || knownModule.isHPA()) {
                final PRModule prModule = (PRModule) knownModule.getModule();
                final AddressMode addressMode = prModule.getAddressMode();

                // An unrecognised network type leaves all three strings empty, so the header holds
                // at most the Encrypted line and the source and destination labels are blank.
                String addressText = "";
                String srcText = "";
                String destText = "";
                switch(addressMode.getNetworkType()) {
                    case AddressMode.NETWORK_DSN:
                        addressText += "DSN Address Mode";
                        // DSN mode takes its source from readnvFactoryDSN, while both user modes
                        // take it from getSourceAddress.
                        srcText = "Source DSN:" + ByteUtilities.toHexString(prModule.readnvFactoryDSN());
                        destText = "Destination DSN:" + ByteUtilities.toHexString(prModule.getDestinationDSN());
                        break;
                    case AddressMode.NETWORK_USER:
                        addressText += "User Address Mode";
                        srcText = "Source Address:" + ByteUtilities.toHexString(prModule.getSourceAddress());
                        destText = "Destination Address:"  +ByteUtilities.toHexString(prModule.getDestinationAddress());
                        break;
                    // Extended user mode shows the same source and destination reads as user mode;
                    // only the header text differs.
                    case AddressMode.NETWORK_EXTU:
                        addressText += "Extended User Address Mode";
                        srcText = "Source Address:" + ByteUtilities.toHexString(prModule.getSourceAddress());
                        destText = "Destination Address:"  +ByteUtilities.toHexString(prModule.getDestinationAddress());
                        break;
                    default:
                        break;
                }

                // The HTML wrapper lets the label break onto a second line for Encrypted.
                proAddressModeLabel.setText("<html>"+addressText+(addressMode.hasEncryption() ? "<br />Encrypted":"")+"</html>");
                proAddressModeLabel.setFont(new Font("",Font.BOLD,12));
                proSrcLabel.setText(srcText);
                proDestLabel.setText(destText);
                // The mask is read and shown in every address mode, including unrecognised ones.
                proUsrMaskLabel.setText("Volatile User Mask:"+ByteUtilities.toHexString(prModule.getAddressMaskValue()));
            }

            if (knownModule.isDT()) {
                final DTModule dtModule = (DTModule) knownModule.getModule();
                final NodeConfiguration nodeConfig = dtModule.readNodeConfiguration();
                String deviceTypeText = "Device Type:";
                // An unrecognised device type leaves the text as the bare prefix Device Type: with
                // no value.
                switch(nodeConfig.getDeviceType()) {
                    case NodeConfiguration.DEVICE_AP:
                        deviceTypeText += "AP";
                        break;
                    case NodeConfiguration.DEVICE_RE:
                        deviceTypeText += "RE";
                        break;
                    case NodeConfiguration.DEVICE_ED:
                        deviceTypeText += "ED";
                        break;
                    default:
                        break;
                }
                final String networkIdText = "Network ID:"+ByteUtilities.toHexString(nodeConfig.getNetworkID());

                dtDeviceTypeLabel.setText(deviceTypeText);
                dtNetworkIdLabel.setText(networkIdText);
            }
        } catch(final CommandException ce) {
            // Reports the failure in an error box anchored on this row; the constructor and the
            // menu refresh both reach this path.
            LayoutHelpers.stdErrBox(this, ce);
        }
    }

    public void saveName() {
        // The waiting dialog stays up while the name is stored and the manager is notified.
        final JDialog saveNameDialog = LayoutHelpers.makeWaitingDialog(getApplicationFrame(), "", "Saving Nickname...");
        knownModule.setName(nameText.getText());
        knownModulesManager.nameChanged(knownModule);

        // Only a connected module has a logger dialog to retitle, and the port name selects which
        // one.
        if (knownModule.isConnected()) {
            modulesPanel.updateLoggerDialogTitle(knownModule.getPortName());
        }
        LayoutHelpers.closeDialog(saveNameDialog);
    }

    @Override
    public void setSelected(final boolean selection) {
        // Opacity decides whether the SELECTION_COLOR background is painted, and repaint shows the
        // change at once.
        selected = selection;
        this.setOpaque(selection);
        this.repaint();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Active rows show the menu text and nickname in blue; addyLabel keeps its default color in
     * either state.
     */
    public void setActive(final boolean active) {
        addyMenu.setForeground(active ? Color.BLUE : Color.BLACK);
        nameText.setForeground(active ? Color.BLUE : Color.BLACK);
    }
}

package com.evvatro.mdk.desk.sandbox;

import com.evvatro.mdk.desk.DataHandler;
import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.DecRangeFilter;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.StandardCombo;
import com.evvatro.mdk.desk.widget.TimeConsumingOp;
import com.evvatro.mdk.desk.widget.VerticalDragScroller;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.DataReader;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.ProReceiveCompatibility;
import com.evvatro.mdk.module.R2Module;
import com.evvatro.mdk.module.param.AddressMode;
import com.evvatro.mdk.module.param.ExtendedExceptionFlag0;
import com.evvatro.mdk.module.param.KnownModule;
import com.evvatro.mdk.module.param.PacketOptions;
import com.evvatro.mdk.module.param.SecurityOptions;
import com.evvatro.mdk.module.param.SecurityStatus;
import com.evvatro.mdk.module.param.UserMask;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.AbstractDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a chat-like communication widget, for use by the SandboxPanel.
 */
public class DevicePanel extends JPanel implements DataReader {
    final Logger _logger= LoggerFactory.getLogger(DevicePanel.class);

    private static final int VSB_POLICY= JScrollPane.VERTICAL_SCROLLBAR_NEVER;
    private static final int HSB_POLICY= JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
    private static final long SLEEP_AFTER_TX= 500L;
    private static final int INPUT_CHAR_LIMIT= 32;

    // separates the sender's moniker from the message text
    private static final String EON= "\u00a0";
    // ends a message that is followed by more copies
    private static final char ETX= '\u0003';
    // ends the last message of a transmission
    private static final char EOT= '\u0004';

    private Module module= null;
    private int rxCount= 0;
    private SandboxPanel sandbox;
    private PacketOptions packetOptions;
    private byte cmdHaltsTraffic;
    private Image img;

    private JLabel addressLabel= whiteLabel(null);
    private Box talkBox= Box.createVerticalBox();
    private ChatBalloon theirBalloon= null;
    private JTextField messageText= LayoutHelpers.limitedCharTextField(40, INPUT_CHAR_LIMIT);
    private JButton sendButton= whiteButton("Send");
    private JScrollPane scrollPane;
    private JPanel view;
    private JLabel rssiLabel= whiteLabel("RSSI:");
    private JLabel rxCountLabel= whiteLabel("RX Count:");
    private JLabel txTimesLabel= whiteLabel("TX Times:");
    private JTextField rssiText= whiteField(null);
    private JTextField rxCountText= whiteField("0");
    private JTextField txTimesText= LayoutHelpers.stdTextField(4);
    private JButton clearButton= whiteButton("Clear");
    private JLabel exceptionLabel= whiteLabel(" ");
    private JCheckBox showBytesCheck= whiteCheck("Show As Bytes");
    private JCheckBox autoreplyCheck= whiteCheck("Echo with RSSI");
    private JLabel toModuleLabel= whiteLabel("To:");
    private JComboBox toModuleCombo;
    private JMenuItem beginJoinItem = new JMenuItem();
    private JMenuItem haltJoinItem = new JMenuItem();
    private JMenuItem generateJoinItem = new JMenuItem();
    private JMenuBar joinMenuBar = new JMenuBar();
    private JMenu joinMenu = new JMenu();
    private JMenuBar joinStatusMenuBar = new JMenuBar();
    private JMenu joinStatusMenu = new JMenu();
    private JMenuItem joinStatusMenuItem = new JMenuItem();
    private JLabel joinStatusLabel = whiteLabel("Join Status:");

    private JButton testSuiteButton = new JButton("Run Tests");
    
    private JTextArea improperSettingsWarningTextArea = new JTextArea("This module is not configured properly for " +
			"the Wireless Chat tab.  Please make sure the volatile PKTOPT register has bits 0 (TXPKT) and 2 " +
			"(RXPKT) set to 0.", 1, 40);

    private JLabel whiteLabel(String text) {
        JLabel label= new JLabel(text);
        label.setForeground(Color.WHITE);
        return label;
    }

    private JTextField whiteField(String text) {
        JTextField field= LayoutHelpers.stdTextField(4);
        field.setText(text);
        field.setForeground(Color.WHITE);
        field.setOpaque(false);
        return field;
    }

    private JButton whiteButton(String text) {
        JButton button= new JButton(text);
        button.setOpaque(false);
        return button;
    }

    private JCheckBox whiteCheck(String text) {
        JCheckBox check= new JCheckBox(text);
        check.setForeground(Color.WHITE);
        check.setOpaque(false);
        return check;
    }

    public DevicePanel(Module module, SandboxPanel sandbox) {
        this.module= module;
        this.sandbox= sandbox;

        txTimesText.setText("1");
        addressLabel.setText(this.sandbox.getKnownModulesManager().getMoniker(module));
        autoreplyCheck.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        packetOptions= new PacketOptions((byte) 0);
        cmdHaltsTraffic= 0;

        if (module instanceof DTModule) {
            int activeAddress= 0;
            try {
            	activeAddress= module.getLocalAddress();
            } catch (CommandException ex) {
                LayoutHelpers.stdErrBox(this, ex);
            }
            KnownModule[] knownModules = this.sandbox.getKnownModulesManager().getKnownModules(module.getType());
            toModuleCombo = new StandardCombo(knownModules);
            // Find active module and remove it from the list
            KnownModule self = this.sandbox.getKnownModulesManager().getKnownModule(activeAddress, module.getType(),
            		module.getFreq(), false);
            if (self != null) {
            	int index = ((DefaultComboBoxModel)toModuleCombo.getModel()).getIndexOf(self);
            	((DefaultComboBoxModel)toModuleCombo.getModel()).removeElementAt(index);           	
            }
            for (KnownModule knownModule : knownModules) {
                if (knownModule.isConnected() && (module != knownModule.getModule())) {
                	toModuleCombo.setSelectedItem(knownModule);
                    break;
                }
            }
            try {
            	int associateCount = ((DTModule)module).readAssociatesCount();
                int[] associateAddressArray = ((DTModule)module).readAssociatesList(associateCount);
                ArrayList<Integer> associateAddresses = new ArrayList<Integer>();
                for(int associateAddress : associateAddressArray) {
                	associateAddresses.add(associateAddress);
                }
                for (int address : associateAddresses) {
                    if (!this.sandbox.getKnownModulesManager().containsModule(address)) {
                    	toModuleCombo.addItem(new KnownModule(address, Module.Type.DT));
                    }
                }
            } catch (CommandException e) {
                LayoutHelpers.stdErrBox(this, e);
            }
            toModuleCombo.setRenderer(new KnownModuleRenderer());
            toModuleCombo.setOpaque(false);
            toModuleCombo.setBorder(null);
        }
        if (module instanceof PRModule) {
            try {
                PRModule prModule= (PRModule) module;
                clearModuleBuffers();
                packetOptions= prModule.getPacketOptions();
                cmdHaltsTraffic= prModule.getCMDHaltsTraffic();
                for (KnownModule connectedModule : this.sandbox.getKnownModulesManager().getConnectedModules(module)) {
                }
            } catch (CommandException ce) {
                LayoutHelpers.stdErrBox(this, ce);
            }
        }
        view= new JPanel(new BorderLayout());
        view.setBackground(new Color(0xEEEEFF));
        messageText.setBackground(new Color(0xEEEEFF));
        view.add(talkBox, BorderLayout.NORTH);
        scrollPane= new JScrollPane(view, VSB_POLICY, HSB_POLICY);
        scrollPane.setOpaque(false);
        Dimension scrollPaneDim= new Dimension(230, 200);
        scrollPane.setPreferredSize(scrollPaneDim);
        scrollPane.setMaximumSize(scrollPaneDim);
        scrollPane.setMinimumSize(scrollPaneDim);

        String imageName= LayoutHelpers.RUNNING_OS_X ? "macground.png" : "background.png";

        ImageIcon icon= new ImageIcon(getClass().getResource(imageName));
        int WIDTH_ADD= 0;
        int HEIGHT_ADD= 150;
        img= icon.getImage();
        Dimension size= new Dimension(img.getWidth(null) + WIDTH_ADD, img.getHeight(null) + HEIGHT_ADD);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setOpaque(false);

        setLayout(new OverlayLayout(this));
        add(createWidgetBox());

        // this is needed to listen for messages coming from the module
        new DataHandler(module, this);

        dragScroller= new VerticalDragScroller(scrollPane);

        messageText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                sendButton.doClick();
            }
        });
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                doSend();
            }
        });
        rssiText.setEditable(false);
        rxCountText.setEditable(false);
        ((AbstractDocument) txTimesText.getDocument()).setDocumentFilter(new DecRangeFilter(1L, 100L, getToolkit()));
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                talkBox.removeAll();
                talkBox.invalidate();
                talkBox.validate();
                talkBox.repaint();
                clearModuleBuffers();
                routineIndex= 0;
                rxCount= 0;
                rxCountText.setText("0");
                messageText.setText(null);
            }
        });
        autoreplyCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                reportEchoSelection();
            }
        });
        joinStatusMenu.addMenuListener(new MenuListener() {
          @Override
          public void menuSelected(MenuEvent e) {
            new Thread(new Runnable() {
              @Override
              public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    updateJoinStatus();
                  }
                });
              }
            }).start();
          }

          @Override
          public void menuDeselected(MenuEvent e) {
          }

          @Override
          public void menuCanceled(MenuEvent e) {
          }
        });
        updateJoinStatus();
        messageText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (event.isControlDown()) {
                    if (routine == null) {
                        routine= addressLabel.getText().equals("Abbott") ? abbott : costello;
                    }
                    if (routineIndex < routine.length) {
                        messageText.setText(routine[routineIndex]);
                        routineIndex++;
                    }
                }
            }
        });
        testSuiteButton.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		        runTestSuite();
		    }
        });
        HelpManager helpManager= this.sandbox.getHelpManager();
        helpManager.addClient(addressLabel, HelpKeys.CHAT_ADDRESS);
        helpManager.addClient(scrollPane, HelpKeys.CHAT_TALK_BOX);
        helpManager.addClient(messageText, HelpKeys.CHAT_MESSAGE);
        if (module instanceof DTModule) {
            helpManager.addClient(sendButton, HelpKeys.DT_CHAT_SEND);
            helpManager.addClient(clearButton, HelpKeys.DT_CHAT_CLEAR);
            helpManager.addClient(rssiText, HelpKeys.RSSI_LAST_PACKET);
            helpManager.addClient(rssiLabel, HelpKeys.RSSI_LAST_PACKET);
        }
        if (module instanceof PRModule) {
            helpManager.addClient(sendButton, HelpKeys.PRO_CHAT_SEND);
            helpManager.addClient(clearButton, HelpKeys.PRO_CHAT_CLEAR);
            helpManager.addClient(joinStatusLabel, HelpKeys.JOIN_STATUS);
            helpManager.addClient(joinStatusMenuBar, HelpKeys.JOIN_STATUS);
            helpManager.addClient(joinStatusMenu, HelpKeys.JOIN_STATUS);
            helpManager.addClient(joinMenuBar, HelpKeys.JOIN_COMMANDS);
            helpManager.addClient(joinMenu, HelpKeys.JOIN_COMMANDS);
            helpManager.addClient(rssiText, HelpKeys.PRSSI);
            helpManager.addClient(rssiLabel, HelpKeys.PRSSI);
        }
        helpManager.addClient(rxCountText, HelpKeys.CHAT_RX_COUNT);
        helpManager.addClient(rxCountLabel, HelpKeys.CHAT_RX_COUNT);
        helpManager.addClient(txTimesText, HelpKeys.CHAT_TX_TIMES);
        helpManager.addClient(txTimesLabel, HelpKeys.CHAT_TX_TIMES);
        helpManager.addClient(showBytesCheck, HelpKeys.SHOW_AS_BYTES);
        helpManager.addClient(autoreplyCheck, HelpKeys.ECHO_WITH_RSSI);
        if (toModuleCombo != null) {
            helpManager.addClient(toModuleCombo, HelpKeys.CHAT_TO_MODULE);
        }
        this.improperSettingsWarningTextArea.setEditable(false);
        this.improperSettingsWarningTextArea.setLineWrap(true);
        this.improperSettingsWarningTextArea.setWrapStyleWord(true);
    }

    /* Used to test the algorithm for detecting compatibility */
    private void runTestSuite() {
        SecurityOptions SECOPT = new SecurityOptions((byte) 0xFF);
        SecurityStatus NOSECURITYStatus= new SecurityStatus((byte) 0);
        UserMask USERMASK0= new UserMask(0);
        byte releaseNum = (byte) 0x20; 
        int lintechAddress = 0x5678;
        short lintechCustID = -1;
        byte masterCUSTHTBL= 0;
    	R2Module.RF_RATE CUSTBPS= R2Module.RF_RATE.BPS_19200;
        AddressMode mstrADDRMD0= new AddressMode((byte) 0x27);
        int destinationDSN = -1;
        int customerDSN = 0x3490;

    	// Matching settings on both sides
        runATest(
        		SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
        		mstrADDRMD0, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);

    	// Receiver compat mode 0, transmitter with security status 0x02
    	runATest(
        		SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x00, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
                mstrADDRMD0, new SecurityStatus((byte)0x02), USERMASK0, releaseNum, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);
    	
    	// Customer ids differ
        runATest(
        		SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, (short)0x1234, masterCUSTHTBL, CUSTBPS, 
                mstrADDRMD0, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);

    	// Receiver user mask 0xFF, different user addresses and address mode
        runATest(
           	SECOPT, NOSECURITYStatus, new UserMask(0xFF), releaseNum, (byte) 0x02, 0x1231, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
           	new AddressMode((byte)0x06), NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, 0x12FF, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);

    	// Hop tables differ
        runATest(
           	SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
           	mstrADDRMD0, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, (byte) 0x04, CUSTBPS);

    	// Release numbers differ
        runATest(
           	SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
           	mstrADDRMD0, NOSECURITYStatus, USERMASK0, (byte) 0x22, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);

        runATest(
           	SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
           	mstrADDRMD0, NOSECURITYStatus, USERMASK0, (byte) 0x21, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);
    	
    	// RF rates differ
        runATest(
           	SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
           	mstrADDRMD0, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, R2Module.RF_RATE.BPS_152000);

    	// Transmitter address mode 0x04
        runATest(
           	SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
           	new AddressMode((byte)0x04), NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);

        runATest(
           	SECOPT, NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, customerDSN, lintechCustID, masterCUSTHTBL, CUSTBPS, 
           	new AddressMode((byte)0x04), NOSECURITYStatus, USERMASK0, releaseNum, (byte) 0x02, lintechAddress, destinationDSN, lintechCustID, masterCUSTHTBL, CUSTBPS);
    }

    private ProReceiveCompatibility runATest(
    		SecurityOptions proLinkReceiverSECOPT, SecurityStatus proLinkReceiverSECSTAT, UserMask proLinkReceiverUserMask, 
    		byte proLinkReceiverReleaseNumber, byte proLinkReceiverCompatMode, int proLinkReceiverUserSourceAddress,
            int proLinkSenderDSN, short proLinkSenderCustomerID, byte proLinkSenderHopTable, R2Module.RF_RATE proLinkSenderRFRate, 
            AddressMode transmitterAddressMode, SecurityStatus transmitterSECSTAT, UserMask transmitterUserMask, byte transmitterReleaseNumber, 
            byte transmitterCompatMode, int transmitterDestinationUserAddress, int destinationDSN, short destinationCustomerID, 
            byte destinationHopTable, R2Module.RF_RATE destinationRFRate) {

    	ProReceiveCompatibility receiveTest= new ProReceiveCompatibility(
    		proLinkReceiverSECOPT,
    		proLinkReceiverSECSTAT ,
    		proLinkReceiverUserMask ,
    		proLinkReceiverReleaseNumber, 
    		proLinkReceiverCompatMode, 
    		proLinkReceiverUserSourceAddress,
            proLinkSenderDSN, 
            proLinkSenderCustomerID, 
            proLinkSenderHopTable, 
            proLinkSenderRFRate,
            transmitterAddressMode, 
            transmitterSECSTAT, 
            transmitterUserMask, 
            transmitterReleaseNumber,
            transmitterCompatMode, 
            transmitterDestinationUserAddress, 
            destinationDSN, 
            destinationCustomerID,
            destinationHopTable, 
            destinationRFRate
        );


    	
		System.out.println("\r\n" + receiveTest.getExplanationMessage());
    	
   		return receiveTest;
    }
    
    
    /**
     * Turns the <code>Echo With RSSI</code> checkbox on or off.
     * @param enabled Whether the <code>Echo With RSSI</code> checkbox should be enabled.
     */
    public void setEchoEnabled(boolean enabled) {
        autoreplyCheck.setEnabled(enabled);
    }

    /**
     * Evaluate whether the module is in packet receive mode.
     * @return true if the module is able to receive packets.
     */
    private boolean packetReceiveModeOn() {
    	return packetOptions.hasReceivePacket();
    }
    
    /**
     * Evaluate whether the module is in packet transmit mode.
     * @return true if the module is able to transmit packets.
     */
    private boolean packetTransmitModeOn() {
    	return packetOptions.hasTransmitPacket();
    }
    
    /**
     * Reports the selection of the <code>Echo With RSSI</code> check box to the sandbox panel.
     */
    private void reportEchoSelection() {
        sandbox.echoChecked(autoreplyCheck.isSelected(), this);
    }

    /**
     * Sends the typed message through the module, once or as many times as the
     * <code>TX Times</code> field asks for.
     */
    private void doSend() {
        if (module == null) {
            return;
        }
        clearExceptionText();
        String message= messageText.getText();
        if (message.length() == 0) {
            return;
        }
        if (module instanceof DTModule) {
            KnownModule knownModule= (KnownModule) toModuleCombo.getSelectedItem();
            if (knownModule == null) {
                if (toModuleCombo.getItemCount() > 0) {
                    LayoutHelpers.stdInfoBox(messageText, "Please select a destination module in the To: field.");
                } else {
                    LayoutHelpers.stdInfoBox(messageText, "There are no available modules to which to send messages.");
                }
                return;
            }
            DTModule dtModule= (DTModule) module;
            try {
                byte moduleState= dtModule.readModuleState();
                if (moduleState == DTModule.STATE_SLEEP) {
                    LayoutHelpers.stdInfoBox(messageText, "This module is in the sleep state and cannot send messages.");
                    return;
                }
            } catch (CommandException e) {
                LayoutHelpers.stdErrBox(messageText, e);
            }
            dtModule.setDataDestination(knownModule.getAddress());
        }
        int times= Integer.parseInt(txTimesText.getText());
        final byte[] data= (addressLabel.getText() + ":" + EON + message + ETX).getBytes();
        if (times > 1) {
            TimeConsumingOp.start(messageText);
            sendMultiple(data, times, message);
        } else {
            data[data.length - 1]= EOT;
            sendSingle(data, message);
        }
        try {
        	module.getSerialComm().openPort();
        } catch(Exception ex) {
        	_logger.debug("Failed to open port " + module.getSerialComm().getPortName());
        	if(_logger.isDebugEnabled()) {
        		ex.printStackTrace();
        	}
        }
        messageText.setText(null);
        if (times <= 1) {
            TimeConsumingOp.finish(); // a multiple send finishes on its own thread
        }
    }

    private void clearModuleBuffers() {
        if (module instanceof PRModule) {
            PRModule prModule= (PRModule) module;
            try {
                prModule.ClearOutboundBuffer();
                if (prModule.hasEncryption()) {
                    prModule.ClearInputBuffer();
                }
            } catch (CommandException ce) {
                LayoutHelpers.stdErrBox(sandbox, ce);
            }
            // the commands closed the port of a module that is not the active one
            reopenPort();
        }
    }

    /**
     * Opens the module's port again, so its data goes on arriving after an exchange that closed
     * the port of a module that is not the active one.
     */
    private void reopenPort() {
        try {
            module.getSerialComm().openPort();
        } catch (Exception e) {
            _logger.debug("Failed to open port: " + e.getMessage());
        }
    }

    private void sendMultiple(final byte[] data, final int times, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i= 0; i < times; i++) {
                    if (i == times - 1) {
                        data[data.length - 1]= EOT;
                    }
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                sendSingle(data, message);
                            }
                        });
                        Thread.sleep(SLEEP_AFTER_TX);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        TimeConsumingOp.finish();
                    }
                });
            }
        }).start();
    }

    private void sendSingle(byte[] data, String message) {
        try {
        	module.writeData(data);
            ChatBalloon meBalloon= createChatBalloon(true);
            meBalloon.append(new String(data));
        } catch (CommandException e) {
            LayoutHelpers.stdErrBox(messageText, e);
        }
    }

    private void doAutoReply(String message, byte rssi) {
        // A DT module echoes only to a module chosen in the To: field.
        if (module == null || (module instanceof DTModule && toModuleCombo.getSelectedItem() == null)) {
            return;
        }
        message= message.substring(message.indexOf(EON) + 1).trim();
        TimeConsumingOp.start(messageText);
        if (module instanceof DTModule) {
            KnownModule knownModule= (KnownModule) toModuleCombo.getSelectedItem();
            ((DTModule) module).setDataDestination(knownModule.getAddress());
        }
        try {
            message+= ": " + String.valueOf(rssi);
            final byte[] data= (addressLabel.getText() + ":" + EON + message + EOT).getBytes();
        	module.writeData(data);
            ChatBalloon meBalloon= createChatBalloon(true);
            meBalloon.append(new String(data));
            messageText.setText(null);
        } catch (CommandException e) {
            LayoutHelpers.stdErrBox(messageText, e);
        } finally {
            TimeConsumingOp.finish();
        }
    }

    @Override
    public void readData(byte[] data) {
        if (data.length == 0) {
            return;
        }
        String text= new String(data);
        String message= "";
        for (int pos= endMarkerPos(text); pos > -1; pos= endMarkerPos(text)) {
            if (theirBalloon == null) {
                theirBalloon= createChatBalloon(false);
            }
            theirBalloon.append(text.substring(0, pos));
            rxCount++;
            rxCountText.setText(String.valueOf(rxCount));
            message= theirBalloon.getText();
            theirBalloon= null;
            if (text.charAt(pos) == EOT) {
            	byte rssi= checkRSSI();
               if (autoreplyCheck.isSelected()) {
                   doAutoReply(message, rssi);
                }
                reopenPort();
            }
            text= text.substring(pos + 1);
        }
        if (text.length() > 0) {
            if (theirBalloon == null) {
                theirBalloon= createChatBalloon(false);
            }
            theirBalloon.append(text);
        }
    }

    private int endMarkerPos(String text) {
        int posEOT= text.indexOf(EOT);
        int posETX= text.indexOf(ETX);
        if (posEOT == -1) {
            return posETX;
        }
        if (posETX == -1) {
            return posEOT;
        }
        return Math.min(posEOT, posETX);
    }

    private ChatBalloon createChatBalloon(boolean isMe) {
        ChatBalloon balloon= new ChatBalloon(isMe);
        talkBox.add(balloon);
        talkBox.invalidate();
        return balloon;
    }

    private byte checkRSSI() {
        byte rssi= 0;
        try {
        	if (module instanceof R2Module) {            	
        		rssi= ((R2Module) module).getLastGoodPacketRSSI();
        		rssiText.setText(String.valueOf(rssi));
        	}
			else if (module instanceof DTModule) {            	
				rssi= ((DTModule) module).getLatestRSSI();
				rssiText.setText(String.valueOf(rssi));
			}
        } catch (CommandException e) {
            LayoutHelpers.stdErrBox(rssiText, e);
        }
        return rssi;
    }

    private void checkExceptions() {
        try {
            if (module instanceof R2Module) {
                byte exception= 0;
                String labelText = "";
                if (module instanceof PRModule) {
                    PRModule prModule= (PRModule) module;
                    ExtendedExceptionFlag0 eexflag0= new ExtendedExceptionFlag0(prModule);
                    if (eexflag0.hasBufferOverflow()) {
                        labelText+= "Internal RXD UART buffer overflowed" + "\r\n";
                    }
                    if (eexflag0.hasRFOverflow()) {
                        labelText+= "Internal TXD UART packet buffer overflowed" + "\r\n";
                    }
                    if (eexflag0.hasWriteRegisterFailed()) {
                        labelText+= "Attempted write to register failed" + "\r\n";
                    }
                    if (eexflag0.hasNoRFAck()) {
                        labelText+= "Acknowledgment not received after maximum number of retries" + "\r\n";
                    }
                    if (eexflag0.hasBadCRC()) {
                        labelText+= "Bad CRC detected on incoming packet" + "\r\n";
                    }
                    if (eexflag0.hasBadHeader()) {
                        labelText+= "Bad CRC detected in packet header" + "\r\n";
                    }
                    if (eexflag0.hasBadSequenceId()) {
                        labelText+= "Sequence ID was incorrect in ACK packet" + "\r\n";
                    }
                    if (eexflag0.hasBadFrameType()) {
                        labelText+= "Attempted transmit with Invalid setting in " +
                                "reg:ADDMODE or invalid packet type in received packet header";
                    }
                    prModule.setEEXFLAG0((byte) 0);
                } else {
                	exception= ((R2Module) module).getLatestException();
                    switch (exception) {
                        case 8: labelText= "Internal RXD UART buffer overflowed";break;
                        case 9: labelText= "Internal TXD UART packet buffer overflowed";break;
                        case 19: labelText= "Attempted write to register failed";break;
                        case 32: labelText= "Acknowledgment not received after maximum number of retries";break;
                        case 64: labelText= "Bad CRC detected on incoming packet";break;
                        case 66: labelText= "Bad CRC detected in packet header";break;
                        case 67: labelText= "Sequence ID was incorrect in ACK packet";break;
                        case 68: labelText= "Attempted transmit with Invalid setting in " +
                                "reg:ADDMODE or invalid packet type in received packet header";break;
                        }
                }
                exceptionLabel.setText(labelText);
            }
        } catch (CommandException e) {
            LayoutHelpers.stdErrBox(exceptionLabel, e);
        }
    }

    private void clearExceptionText() {
        exceptionLabel.setText(" ");
    }

    public byte updateJoinStatus() {
        byte returnValue = 0;
        if (module instanceof PRModule && ((PRModule) module).hasEncryption()) {
            byte joinst= (byte) PRModule.JOINST_UNKNOWN_VALUE;
            try {
                joinst= ((PRModule) module).getJoinStatus();
                returnValue = joinst;
            } catch (CommandException e) {
                LayoutHelpers.stdErrBox(this, e);
            }
            makeJoinStatusDetail(joinst);
            reopenPort();
        }
        return returnValue;
    }

    private void makeJoinStatusDetail(byte joinStatusValue) {
        joinStatusMenu.setText(String.format("0x%02X", joinStatusValue));
        joinStatusMenuItem.setText(PRModule.getJoinstMessage(joinStatusValue & (byte) ~PRModule.JOINACT_FLAG));
    }

    private void startModuleJoin() {
        if (module instanceof PRModule) {
            try {
                ((PRModule) module).startJoin();
            } catch (CommandException e) {
                LayoutHelpers.stdErrBox(this, e);
            }
            updateJoinStatus();
        }
    }

    private void haltModuleJoin() {
        if (module instanceof PRModule) {
            try {
                ((PRModule) module).haltJoin();
            } catch (CommandException e) {
                LayoutHelpers.stdErrBox(this, e);
            }
            updateJoinStatus();
        }
    }

    private void makeModuleMaster() {
        if (module instanceof PRModule) {
            try {
                ((PRModule) module).becomeMaster();
            } catch (CommandException e) {
                LayoutHelpers.stdErrBox(this, e);
            }
            updateJoinStatus();
        }
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    @Override
    public void paintComponent(Graphics g) {
        g.drawImage(img, 0, 0, null);
    }

    private class ChatBalloon extends JPanel {
        boolean monikered= false;
        private JTextArea textArea= new JTextArea() {
            @Override
            public void scrollRectToVisible(Rectangle aRect) {
                super.scrollRectToVisible(ChatBalloon.this.getBounds());
            }
        };

        public ChatBalloon(boolean isMe) {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setOpaque(false);
            textArea.setEnabled(false);
            textArea.setDisabledTextColor(Color.BLACK);
            textArea.setFont(messageText.getFont());
            textArea.setBackground(isMe ? BalloonBorder.MY_BACKGROUND_COLOR : BalloonBorder.UR_BACKGROUND_COLOR);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            setBorder(isMe ? BalloonBorder.MY : BalloonBorder.UR);
            add(textArea);
            dragScroller.addText(textArea);
        }

        public void append(String text) {
            if (showBytesCheck.isSelected()) {
                if (!monikered) {
                    int pos= text.indexOf(EON);
                    if (pos > -1) {
                        String name= text.substring(0, pos + 1);
                        textArea.append(name);
                        monikered= true;
                        text= text.substring(pos + 1);
                    }
                }
                if (monikered) {
                    for (byte b : text.getBytes()) {
                        textArea.append(ByteUtilities.toHexString(b) + " ");
                    }
                } else {
                    textArea.append(text);
                }
            } else {
                textArea.append(text);
            }
        }

        public String getText() {
            return textArea.getText();
        }
    }

    private VerticalDragScroller dragScroller;

    //--- Layout ----------------------------------------------------------------------------------

    private Box createWidgetBox() {
        Box box= Box.createHorizontalBox();
        box.add(LayoutHelpers.horzStrut(11));
        box.add(createTextsBox());
        box.add(LayoutHelpers.horzStrut(11));
        box.setAlignmentX(0.5f);
        box.setAlignmentY(0f);
        return box;
    }

    private Box createTextsBox() {
        Box box= Box.createVerticalBox();

        showBytesCheck.setHorizontalTextPosition(JTextField.LEFT);
        autoreplyCheck.setHorizontalTextPosition(JTextField.LEFT);

        LayoutHelpers.matchSize(new JComponent[] {sendButton, clearButton});
        LayoutHelpers.matchSize(new JComponent[] {rxCountLabel, txTimesLabel});
        LayoutHelpers.matchSize(new JComponent[] {rssiText, rxCountText, txTimesText});

        // ------------- order and layout of client panels ------------------

        box.add(LayoutHelpers.vertStrut(4));
        box.add(LayoutHelpers.centerHorz(addressLabel));
        box.add(LayoutHelpers.vertStrut(4));
        box.add(scrollPane);
        box.add(LayoutHelpers.vertStrut(11));
        box.add(LayoutHelpers.spaceHorz(5, messageText,
            sendButton));
        box.add(LayoutHelpers.vertStrut(11));
        if (module instanceof R2Module) {
            box.add(LayoutHelpers.spaceHorz(5, txTimesLabel, txTimesText,
                LayoutHelpers.horzGlue(), clearButton));
            box.add(LayoutHelpers.vertStrut(4));
            box.add(LayoutHelpers.spaceHorz(5, rxCountLabel, rxCountText,
                LayoutHelpers.horzGlue(), rssiLabel, rssiText));
            box.add(LayoutHelpers.vertStrut(4));
            box.add(LayoutHelpers.spaceHorz(5, showBytesCheck,
                LayoutHelpers.horzGlue(), autoreplyCheck));
            if (module instanceof PRModule) {
                PRModule prModule= (PRModule) module;
                if (prModule.hasEncryption()) {
                    box.add(LayoutHelpers.vertStrut(4));
                    joinMenu.setText("JOIN Commands");
                    beginJoinItem.setText("Begin Join");
                    haltJoinItem.setText("Halt Join");
                    generateJoinItem.setText("Generate Key");
                    joinMenu.add(beginJoinItem);
                    joinMenu.add(haltJoinItem);
                    joinMenu.add(generateJoinItem);
                    Dimension joinCommandsDim = new Dimension(100, 20);
                    joinMenuBar.add(joinMenu);
                    joinMenuBar.setPreferredSize(joinCommandsDim);
                    joinMenuBar.setMaximumSize(joinCommandsDim);
                    joinMenuBar.setMinimumSize(joinCommandsDim);
                    joinMenu.setPreferredSize(joinCommandsDim);
                    joinMenu.setMaximumSize(joinCommandsDim);
                    joinMenu.setMinimumSize(joinCommandsDim);


                    joinStatusMenuItem.setEnabled(false);
                    joinStatusMenuItem.setForeground(Color.DARK_GRAY);
                    joinStatusMenuBar.add(joinStatusMenu);
                    joinStatusMenu.add(joinStatusMenuItem);
                    joinStatusMenuBar.setToolTipText("Click to see refresh and see JOIN status detail");
                    joinStatusMenu.setToolTipText("Click to refresh and see JOIN status detail");
                    Dimension joinStatusDim = new Dimension(35, 20);
                    joinStatusMenuBar.setPreferredSize(joinStatusDim);
                    joinStatusMenuBar.setMaximumSize(joinStatusDim);
                    joinStatusMenuBar.setMinimumSize(joinStatusDim);
                    joinStatusMenu.setPreferredSize(joinStatusDim);
                    joinStatusMenu.setMaximumSize(joinStatusDim);
                    joinStatusMenu.setMinimumSize(joinStatusDim);
                    box.add(LayoutHelpers.spaceHorz(5, joinStatusLabel, joinStatusMenuBar, joinMenuBar,
                        LayoutHelpers.horzGlue()));

                    beginJoinItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                          startModuleJoin();
                        }
                    });
                    haltJoinItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                          haltModuleJoin();
                        }
                    });
                    generateJoinItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                          makeModuleMaster();
                        }
                    });
                }
                // If the packet options are wrong disable the inputs and show a warning
				if(packetReceiveModeOn() || packetTransmitModeOn()) {
					box.add(LayoutHelpers.vertStrut(5));
					this.improperSettingsWarningTextArea.setBackground(Color.RED);
					box.add(LayoutHelpers.spaceHorz(1, this.improperSettingsWarningTextArea, LayoutHelpers.horzGlue()));
					box.add(LayoutHelpers.vertStrut(5));
					setInputsEnabled(false);					
				}
            }
        } else {
            box.add(LayoutHelpers.spaceHorz(5, toModuleLabel, toModuleCombo,
                LayoutHelpers.horzGlue(), clearButton));
            box.add(LayoutHelpers.vertStrut(5));
            box.add(LayoutHelpers.spaceHorz(5, txTimesLabel, txTimesText,
                LayoutHelpers.horzGlue(), rssiLabel, rssiText));
            box.add(LayoutHelpers.vertStrut(5));
            box.add(LayoutHelpers.spaceHorz(5, rxCountLabel, rxCountText,
                LayoutHelpers.horzGlue(), showBytesCheck));
            box.add(LayoutHelpers.vertStrut(5));
            box.add(LayoutHelpers.spaceHorz(5, LayoutHelpers.horzGlue(), autoreplyCheck));
        }
        box.add(LayoutHelpers.vertStrut(5));
        box.add(LayoutHelpers.centerHorz(exceptionLabel));
        box.add(LayoutHelpers.vertStrut(5));
        return box;
    }

    private void setInputsEnabled(boolean enabled) {
		sendButton.setEnabled(enabled);
		clearButton.setEnabled(enabled);
		messageText.setEnabled(enabled);
		txTimesText.setEnabled(enabled);
		showBytesCheck.setEnabled(enabled);
		joinMenuBar.setEnabled(enabled);
		joinMenu.setEnabled(enabled);
		joinStatusMenuBar.setEnabled(enabled);
		joinStatusMenu.setEnabled(enabled);
		joinStatusMenuItem.setEnabled(enabled);				
		autoreplyCheck.setEnabled(enabled);
	}

    //--- Routine ---------------------------------------------------------------------------------

    private int routineIndex= 0;

    private String[] routine= null;

    private static final String[] costello= {
        "Well then who's on first?",
        "I mean the fellow's name!",
        "The guy on first!",
        "The first baseman!",
        "The guy playing first!",
        "Now whaddya askin' me for?",
        "Well, I'm asking YOU who's on first!",
        "That's who's name?",
        "Well go ahead and tell me.",
        "The guy on first.",
        "The first baseman.",
        "Have you got a contract with the first baseman?",
        "Who signs the contract?",
        "When you pay off the first baseman every month, who gets the money?",
        "Who is?",
        "Who's wife?",
        "All I'm tryin' to find out is what's the guy's name on first base.",
        "I'm not askin' you who's on second.",
        "I don't know.",
        "Now, how did I get on third base?",
        "If I mentioned the third baseman's name, who did I say is playing third?",
        "Never mind first - I wanna know what's the guy's name on third.",
        "I'm not askin' you who's on second.",
        "I don't know."
    };

    private static final String[] abbott= {
        "Yes!",
        "Who!",
        "Who!",
        "Who!",
        "Who is on first!",
        "I'm telling you Who is on first.",
        "That's the man's name.",
        "Yes.",
        "Who.",
        "Who!",
        "Who is on first!",
        "Absolutely.",
        "Well, naturally!\n",
        "Every dollar. Why not? The man's entitled to it.",
        "Yes. Sometimes his wife comes down and collects it.",
        "Yes.",
        "Oh, no - wait a minute, don't switch 'em around. What is on second base.",
        "Who is on first.",
        "He's on third - now we're not talkin' 'bout him.",
        "You mentioned his name!",
        "No - Who's playing first.",
        "No - What's on second.",
        "Who's on first.",
        "He's on third."
    };
}

/*
 * Builds and drives the Swing panels used to configure a PRModule. The constructor creates every
 * widget, lays the widgets out in titled boxes, wires their listeners and registers each one with
 * the help manager. refresh reads the module's registers into the widgets, from volatile or
 * non-volatile memory according to the memory radio buttons, and shows or hides sections for PRC,
 * 868 and encryption-capable modules. submit goes the other way, mostly writing only widgets whose
 * isChanged flag is set, through program* calls for non-volatile memory or set* calls for volatile
 * memory. The exception panel turns set flag bits into menu items that clear them, and two modal
 * dialogs write or clear network keys.
 */
package com.evvatro.mdk.desk;

import static com.evvatro.mdk.desk.widget.LayoutHelpers.hLabel;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.horzGlue;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.horzStrut;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.leftJustify;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.matchSize;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.rightJustify;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.spaceHorz;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.spaceVert;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.vertGlue;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.BitCheckBox;
import com.evvatro.mdk.desk.widget.BitRadioButton;
import com.evvatro.mdk.desk.widget.ByteCheckBox;
import com.evvatro.mdk.desk.widget.ByteIndexCombo;
import com.evvatro.mdk.desk.widget.ByteSpinner;
import com.evvatro.mdk.desk.widget.ByteValueCombo;
import com.evvatro.mdk.desk.widget.CheckMask;
import com.evvatro.mdk.desk.widget.DecByteText;
import com.evvatro.mdk.desk.widget.DecShortText;
import com.evvatro.mdk.desk.widget.HexByteLabel;
import com.evvatro.mdk.desk.widget.HexByteText;
import com.evvatro.mdk.desk.widget.HexIntText;
import com.evvatro.mdk.desk.widget.HexKeyText;
import com.evvatro.mdk.desk.widget.HexShortText;
import com.evvatro.mdk.desk.widget.LEDCheckBox;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.Resettable;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.param.AddressMode;
import com.evvatro.mdk.module.param.ExtendedExceptionFlag0;
import com.evvatro.mdk.module.param.ExtendedExceptionFlag1;
import com.evvatro.mdk.module.param.PacketOptions;
import com.evvatro.mdk.module.param.ProModuleRelease;
import com.evvatro.mdk.module.param.SecurityOptions;
import com.evvatro.mdk.module.param.SecurityStatus;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends ModuleConfigBoxes and takes from it parentTab, the writeVolMemRadio and writeNonVolRadio
 * pair, radioParamsBox, the help and known-module managers, and the resettable bookkeeping used
 * below. None of those are declared in this class. The widget fields below are the whole view, and
 * submit, refresh and the exception helpers all work on the same instances.
 */
public class ProConfigBoxes extends ModuleConfigBoxes {
    final static  Logger logger = LoggerFactory.getLogger(ProConfigBoxes.class);
    
	/**
	 * Builds the view in a fixed order: the resettable set, widget flags and sizes, listeners, the
	 * titled boxes (inner boxes before the boxes that hold them), and finally help registration,
	 * which needs those boxes to exist. Field initializers run after super returns and before this
	 * body starts, so every widget field is already non-null here.
	 */
	public ProConfigBoxes(ModuleConfigurationTab parentTab) {
		super(parentTab);
		// Only settings that submit can write are listed. Read-only displays such as
		// dsnSourceAddrText, nvCyclesText, the RSSI fields and customerIDText are left out. The
		// array goes to the superclass before any other setup, and submit ends with
		// resetAllResettables.
		setResettablesCollection(new Resettable[] { networkTypeCombo, acksCheck, encryptionCheck, preambleCheck,
                autoAddressCombo, dsnDestAddrText, userSourceAddrText, userDestAddrText, userAddrMaskText, lastNetworkAddrText,
                compatibilityCombo, csmaCheck, lbtCombo, hopTableCombo, txPwrCombo, operatingModeCombo, crcCheck,
                crcErrorsText, uartDataRateCombo, inputCheckMask, slDirectionC01, slDirectionMask, latchOpLatched,
                latchOpEn, uartBuffSizeSpinner, uartTXTimeoutSpinner, retriesWOAckSpinner, ackOnWakeCheck, txPktCheck,
                txnCMDCheck, rxPktCheck, rxpCTSCheck, cmdHaltCheck, showVersionCheck, legacyEXMaskText, eexmask0_bufovflCheck, eexmask0_rfovflCheck, eexmask0_wrfailCheck, eexmask0_norfackCheck,
                eexmask0_badcrcCheck, eexmask0_badhdrCheck, eexmask0_badseqCheck, eexmask0_badfrmCheck,
                eexmask1_txdone, eexmask1_rxwait, eexmask1_unencrypt, eexmask1_seqdec, eexmask1_seqskip, eexmask1_join,
                pbResetCheck, pshareCheck, pgkeyCheck, chgaddrCheck, keyrcvCheck, enunencCheck, enmjoinCheck, enchangeCheck });

		//unique pro features
		dsnSourceAddrText.setEditable(false);
		// RSSI values are displayed only. refresh and refreshExclusivelyVolatileRegisters fill
		// them from the module, and submit never reads them.
		immediateRSSIText.setEditable(false);
		lastPacketRSSIText.setEditable(false);
        // Volatile memory is the starting choice, so the first refresh reads and the first submit
        // writes through the volatile get and set calls.
        writeVolMemRadio.setSelected(true);
        // Starts read-only. refresh makes it editable only in non-volatile mode on modules with
        // encryption, which is the one path where submit writes it.
        lastNetworkAddrText.setEditable(false);
        // Grouping the two memory radios keeps exactly one of them selected. submit and refresh
        // depend on that when they test only these two buttons.
        ButtonGroup memoryGroup = new ButtonGroup();
        // The customer ID field and its label are hidden, yet refresh still reads the ID into the
        // field and help registration still covers it.
        customerIDText.setEditable(false);
        customerIDText.setVisible(false);
        customerIDLabel.setVisible(false);
        // Filled only by refresh from the parsed firmware version string, so it is never edited by
        // the user.
        firmwareVerText.setEditable(false);
        firmwareVerText.setMaximumSize(TabbedPane.JMENU_DIMENSION);
        releaseInfoText.setMaximumSize(new Dimension(300,20));
        releaseInfoText.setEditable(false);
        nvCyclesText.setEditable(false);
        // One 50x20 size is set as the maximum, preferred and minimum size, so box layouts can
        // neither stretch nor shrink the NV cycle counter.
        Dimension d = new Dimension(50, 20);
        nvCyclesText.setMaximumSize(d);
        nvCyclesText.setPreferredSize(d);
        nvCyclesText.setMinimumSize(d);

        memoryGroup.add(writeVolMemRadio);
        memoryGroup.add(writeNonVolRadio);
        // Each pair becomes exclusive. submit and refresh test only the first button of each pair,
        // which works because selecting one button in a ButtonGroup clears the other.
        groupRadios(slDirectionC01, slDirectionMask);
        groupRadios(latchOpLatched, latchOpEn);
        // Recolours the address labels whenever the user picks another addressing mode, so the
        // labels of the addresses that mode uses turn blue.
        networkTypeCombo.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
            colorAssociatedAddresses();
        }});
        // The EXMASK field is held at the fixed 50x20 size in all three size roles.
        legacyEXMaskText.setMaximumSize(TWO_DIGIT_DIMENSION);
        legacyEXMaskText.setMinimumSize(TWO_DIGIT_DIMENSION);
        legacyEXMaskText.setPreferredSize(TWO_DIGIT_DIMENSION);
        // Only insertions are acted on. A deletion leaves the colours as they were until the next
        // insertion, and refresh calls updateExMaskChecks itself after loading the mask.
        legacyEXMaskText.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {} //nothing
            public void insertUpdate(DocumentEvent e) {
                updateExMaskChecks();
            }
            public void changedUpdate(DocumentEvent e) {} //nothing
        });

        // exception menubar layout
        eexflag0_menuBar.add(eexflag0_menu);
        // A JMenuBar lays its menus along the horizontal axis by default. Switching to a page-axis
        // BoxLayout and capping the menu size keeps each flag menu a fixed-size button inside its
        // row.
        eexflag0_menuBar.setLayout(new BoxLayout(eexflag0_menuBar, BoxLayout.PAGE_AXIS));
        eexflag0_menu.setMaximumSize(TabbedPane.JMENU_DIMENSION);
        eexflag1_menuBar.add(eexflag1_menu);
        eexflag1_menuBar.setLayout(new BoxLayout(eexflag1_menuBar, BoxLayout.PAGE_AXIS));
        eexflag1_menu.setMaximumSize(TabbedPane.JMENU_DIMENSION);
        
        // Ticking or clearing encryption enables or disables both key buttons. refresh calls the
        // same method after loading the checkbox, so the buttons follow the module's stored mode.
        encryptionCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) { setAllowedEncryption(); }
		});
        // Both key buttons open modal dialogs. The open methods check for a JOIN first and show an
        // info box instead while one is running.
        writeKeyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { openWriteKeyDialog(); }
		});
		clearKeyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) { openClearKeyDialog(); }
		});
		
		// The two memory radios are sized to their content before they go into the memory row.
		LayoutHelpers.shrinkWrap(writeVolMemRadio, writeNonVolRadio);
        // The memory row holds both radios and the NV cycle counter with its label, spaced 11
        // apart.
        registerMemoryBox = spaceHorz(11, writeVolMemRadio, writeNonVolRadio,
                hLabel(nvCyclesLabel, nvCyclesText));
        registerMemoryBox.setBorder(LayoutHelpers.createTitledBorder("Memory"));

		// Sizes are matched within each call's group, so the combos share one width and the
		// address fields another, and the addressing rows line up in a column.
		matchSize(networkTypeCombo, autoAddressCombo);
		matchSize(dsnSourceAddrText, dsnDestAddrText, userSourceAddrText,
                userDestAddrText, userAddrMaskText, lastNetworkAddrText);
        // Each row is a labelComp, with the register name on the left and the widget pushed to the
        // right edge. The address fields are added through their hex-prefixed boxes, so those
        // boxes, not the bare fields, are what gets laid out and later hidden.
        networkParamsBox = spaceVert(5,
                labelComp(addmodeLabel, networkTypeCombo),
                labelComp(autoAddrLabel, autoAddressCombo),
                labelComp(dsnSourceAddrLabel, dsnSourceAddrText.getHexPrefixedBox()),
                labelComp(dsnDestAddrLabel, dsnDestAddrText.getHexPrefixedBox()),
                labelComp(userSourceAddrLabel, userSourceAddrText.getHexPrefixedBox()),
                labelComp(userDestAddrLabel, userDestAddrText.getHexPrefixedBox()),
                labelComp(userAddrMaskLabel, userAddrMaskText.getHexPrefixedBox()),
                labelComp(lastNetworkAddrLabel, lastNetworkAddrText.getHexPrefixedBox()),
                spaceHorz(5, labelComp(compatLabel, compatibilityCombo)));
		networkParamsBox.setBorder(LayoutHelpers.createTitledBorder("Addressing"));

        matchSize(lbtCombo, hopTableCombo, txPwrCombo, operatingModeCombo);
        // The extra JTextField holding eight zeros is never added to a panel. It only takes part
        // in the size matching, giving the three numeric displays a common width.
        matchSize(crcErrorsText, immediateRSSIText, lastPacketRSSIText,
                new JTextField("00000000"));
        // Checkbox text is placed to the left of the box, so the boxes line up on the right like
        // the other widgets in the column.
        LayoutHelpers.placeText(SwingConstants.LEFT, preambleCheck, acksCheck, csmaCheck, crcCheck);
        // csmaCheck and the LBT row are both laid out here, and refresh shows only the one that
        // fits the module, the LBT combo on 868 modules. retriesWOAckSpinner sits in this radio
        // column even though its size is matched with the serial spinners.
        radioParamsBox = spaceVert(5,
                rightJustify(csmaCheck),
                spaceHorz(5, lbtLabel, horzGlue(), lbtCombo),
                labelComp(hopTableLabel, hopTableCombo),
                labelComp(txPwrLabel, txPwrCombo),
                labelComp(idleLabel, operatingModeCombo),
                labelComp(arssiLabel, immediateRSSIText),
                labelComp(prssiLabel, lastPacketRSSIText),
                rightJustify(preambleCheck),
                rightJustify(acksCheck),
                labelComp(maxTxRetryLabel, retriesWOAckSpinner),
                spaceHorz(5, crcCheck, horzGlue(), crcErrorsLabel,
                        crcErrorsText), vertGlue());
        radioParamsBox.setBorder(LayoutHelpers.createTitledBorder("Radio"));
		
		// Built before serialParamsBox because that box embeds it at its bottom. refresh hides it
		// on PRC modules.
		packetOptionsBox = spaceVert(0, txPktCheck, txnCMDCheck, rxPktCheck,
                rxpCTSCheck);
		packetOptionsBox.setBorder(LayoutHelpers.createTitledBorder("Packet Options"));
		
		// serial port parameters
		matchSize(uartBuffSizeSpinner, uartTXTimeoutSpinner, retriesWOAckSpinner);
        // Same left-side text placement as the radio column, so the serial checkboxes align under
        // the spinners.
        LayoutHelpers.placeText(SwingConstants.LEFT, ackOnWakeCheck, cmdHaltCheck, showVersionCheck);
        // The serial column ends with the packet options box and vertical glue, so spare height
        // collects at the bottom.
        serialParamsBox = spaceVert(2,
                labelComp(uartBaudLabel, uartDataRateCombo),
                labelComp(bcTrigLabel, uartBuffSizeSpinner),
                labelComp(dataTimeOutLabel, uartTXTimeoutSpinner),
                rightJustify(ackOnWakeCheck),
                rightJustify(cmdHaltCheck),
                rightJustify(showVersionCheck),
                horzStrut(2),
                leftJustify(packetOptionsBox),
                vertGlue());
        serialParamsBox.setBorder(LayoutHelpers.createTitledBorder("Serial Port"));

        // remote control tab.  This tab becomes available only if the module is
        // identified as type PRC
        Box inputMaskBox = spaceHorz(11, inputMaskLabel,
                inputCheckMask.getChecksBox(), horzGlue());
        Box slDirectionBox = LayoutHelpers.labelAndIndent(slDirectionLabel,
                slDirectionC01, slDirectionMask);
        Box latchOpBox = LayoutHelpers.labelAndIndent(latchOpLabel,
                latchOpLatched, latchOpEn);
        Box remoteConfigs = spaceVert(5, slDirectionBox, latchOpBox);
        // remoteConfigBox is built for every module type. refresh enables and shows it only for
        // PRC modules and hides it for the rest.
        remoteConfigBox = spaceVert(20, inputMaskBox, remoteConfigs, vertGlue());
        remoteConfigBox.setBorder(LayoutHelpers
                .createTitledBorder("Remote Control Configuration"));

		// The three main columns get one common size so they match when placed side by side.
		matchSize(networkParamsBox, radioParamsBox, serialParamsBox);

		// exception panel---------------------------------------------------
		legacyExceptParamsBox = spaceVert(3,
		        spaceHorz(3,
                        legacyExceptLabel,
                        legacyExceptOutput,
                        horzStrut(12),
                        horzGlue()),
                spaceHorz(3,
                        legacyExMaskLabel,
                        legacyEXMaskText.getHexPrefixedBox(),
                        horzStrut(1),
                        horzGlue()));
		legacyExceptParamsBox.setBorder(LayoutHelpers.createTitledBorder("Legacy Exception Registers"));
		
		// EEX1 and EEX0 
        LayoutHelpers.shrinkWrap(eexmask0_bufovflCheck, eexmask0_rfovflCheck, eexmask0_wrfailCheck, eexmask0_norfackCheck, eexmask0_badcrcCheck,
                eexmask0_badhdrCheck, eexmask0_badseqCheck, eexmask0_badfrmCheck);
        LayoutHelpers.shrinkWrap(eexmask1_txdone, eexmask1_rxwait, eexmask1_unencrypt, eexmask1_seqdec, eexmask1_seqskip, eexmask1_join);
        // Each extended exception row holds the flag menu, the current flag byte, then one mask
        // checkbox per bit from bit 0 upward. That is the same bit order the mask helpers below
        // use.
        EEX0ParamsBox = LayoutHelpers.spaceHorz(3, eexflag0_menuBar, eexflag0Output, horzStrut(20), eexmask0_label, eexmask0_bufovflCheck, eexmask0_rfovflCheck,
                eexmask0_wrfailCheck, eexmask0_norfackCheck, eexmask0_badcrcCheck, eexmask0_badhdrCheck, eexmask0_badseqCheck,
                eexmask0_badfrmCheck, horzGlue(), horzStrut(15));
        EEX1ParamsBox = LayoutHelpers.spaceHorz(3, eexflag1_menuBar, eexflag1Output, horzStrut(20), eexmask1_label, eexmask1_txdone, eexmask1_rxwait,
                eexmask1_unencrypt, eexmask1_seqdec, eexmask1_seqskip, eexmask1_join, horzGlue(), horzStrut(15));
        // Stacks EEXFLAG0 above EEXFLAG1 under one titled border, and colorUsedExceptionSet
        // recolours that border's title.
        EEXParamsBox = spaceVert(3, EEX0ParamsBox, EEX1ParamsBox);
        EEXParamsBox.setBorder(LayoutHelpers.createTitledBorder("Standard Exception Registers"));
        // Standard exception registers sit above the legacy pair. The glue in each row keeps both
        // boxes at their natural width on the left.
        exceptionsBox = spaceVert(5, spaceHorz(5, EEXParamsBox, horzGlue()), spaceHorz(5, legacyExceptParamsBox, horzGlue()));
        exceptionsBox.setBorder(LayoutHelpers.createTitledBorder("Exceptions"));
		
		//Encryption Options----------------------------------------------------
		
        LayoutHelpers.matchSize(writeKeyButton, clearKeyButton);
        // First row: the encryption mode checkbox and the NKN indicator. Second row: both key
        // buttons and the NKV indicator. refresh hides the whole box on modules without
        // encryption.
        encryptionBox = spaceVert(5, spaceHorz(5, encryptionCheck, horzStrut(40), nknLEDCheckBox, horzGlue()),
                spaceHorz(5, writeKeyButton, clearKeyButton, horzStrut(16), nkvLEDCheckBox, horzGlue()));
        // Puts the indicator text left of its LED, matching the text placement used for the other
        // checkboxes.
        nkvLEDCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        nknLEDCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
		encryptionBox.setBorder(LayoutHelpers.createTitledBorder("Encryption Options"));
		
		// The eight security option boxes are fitted to their text and split into two rows of
		// four. refresh hides enmjoinCheck, so the second row shows three.
		LayoutHelpers.shrinkWrap(pbResetCheck, pshareCheck, pgkeyCheck, chgaddrCheck, keyrcvCheck, enunencCheck, enmjoinCheck, enchangeCheck);
		secoptParamsBox = spaceVert(5,
		        spaceHorz(3, pbResetCheck, pshareCheck,
                        pgkeyCheck, chgaddrCheck, horzGlue()),
                spaceHorz(3, keyrcvCheck, enunencCheck,
                        enmjoinCheck, enchangeCheck, horzGlue()));
		
		secoptParamsBox.setBorder(LayoutHelpers.createTitledBorder("Security Options"));

		// Identity row: the hidden customer ID, then the release and firmware version displays,
		// all read-only.
		moduleIdentityBox = spaceHorz(11,
		        hLabel(customerIDLabel, customerIDText),
                hLabel(releaseInfoLabel, releaseInfoText),
                hLabel(firmwareVersionLabel, firmwareVerText),
                horzGlue());
        moduleIdentityBox.setBorder(LayoutHelpers.createTitledBorder("Module Identity"));
        
        // tool tips
		HelpManager helpManager = getHelpManager();
		helpManager.addClient(registerMemoryBox, HelpKeys.MEMORY_FRAME);
		helpManager.addClient(writeVolMemRadio, HelpKeys.VOL_MEM);
		helpManager.addClient(writeNonVolRadio, HelpKeys.NON_VOL_MEM);
		helpManager.addClient(nvCyclesLabel, HelpKeys.NV_CYCLES);
		helpManager.addClient(nvCyclesText, HelpKeys.NV_CYCLES);
		helpManager.addClient(networkParamsBox, HelpKeys.ADDRESSING_FRAME);
		helpManager.addClient(networkTypeCombo, HelpKeys.ADDMODE);
		helpManager.addClient(addmodeLabel, HelpKeys.ADDMODE);
		helpManager.addClient(acksCheck, HelpKeys.ASSURED_DELIVERY);
		helpManager.addClient(preambleCheck, HelpKeys.PREAMBLE_ENABLE);
		helpManager.addClient(autoAddressCombo, HelpKeys.AUTOADDR);
		helpManager.addClient(autoAddrLabel, HelpKeys.AUTOADDR);
		// DSN source address: the wrapper box, the field and the label all point at
		// DSN_SOURCE_ADDR, and the other hex fields below follow the same three-client pattern.
		helpManager.addClient(dsnSourceAddrText.getHexPrefixedBox(), HelpKeys.DSN_SOURCE_ADDR);
		helpManager.addClient(dsnSourceAddrText, HelpKeys.DSN_SOURCE_ADDR);
		helpManager.addClient(dsnSourceAddrLabel, HelpKeys.DSN_SOURCE_ADDR);
		helpManager.addClient(dsnDestAddrText.getHexPrefixedBox(), HelpKeys.DSN_DEST_ADDR);
		helpManager.addClient(dsnDestAddrText, HelpKeys.DSN_DEST_ADDR);
		helpManager.addClient(dsnDestAddrLabel, HelpKeys.DSN_DEST_ADDR);
		helpManager.addClient(userSourceAddrText.getHexPrefixedBox(), HelpKeys.USRCID);
		helpManager.addClient(userSourceAddrText, HelpKeys.USRCID);
		helpManager.addClient(userSourceAddrLabel, HelpKeys.USRCID);
		helpManager.addClient(userDestAddrText.getHexPrefixedBox(), HelpKeys.UDESTID);
		helpManager.addClient(userDestAddrText, HelpKeys.UDESTID);
		helpManager.addClient(userDestAddrLabel, HelpKeys.UDESTID);
		helpManager.addClient(userAddrMaskText.getHexPrefixedBox(), HelpKeys.UMASK);
		helpManager.addClient(userAddrMaskText, HelpKeys.UMASK);
		helpManager.addClient(userAddrMaskLabel, HelpKeys.UMASK);
		helpManager.addClient(compatibilityCombo, HelpKeys.COMPAT);
		helpManager.addClient(compatLabel, HelpKeys.COMPAT);
		helpManager.addClient(lastNetworkAddrText.getHexPrefixedBox(), HelpKeys.LASTNETAD);
		helpManager.addClient(lastNetworkAddrText, HelpKeys.LASTNETAD);
		helpManager.addClient(lastNetworkAddrLabel, HelpKeys.LASTNETAD);
		// The frame boxes themselves are registered too, each with its own frame-level key,
		// besides the widgets they contain.
		helpManager.addClient(radioParamsBox, HelpKeys.RADIO_FRAME);
		helpManager.addClient(csmaCheck, HelpKeys.CSMA_ENABLE);
		helpManager.addClient(lbtCombo, HelpKeys.LBT_ENABLE);
		helpManager.addClient(lbtLabel, HelpKeys.LBT_ENABLE);
		helpManager.addClient(hopTableCombo, HelpKeys.HOP_SEQUENCE);
		helpManager.addClient(hopTableLabel, HelpKeys.HOP_SEQUENCE);
		helpManager.addClient(txPwrCombo, HelpKeys.TX_POWER_MODE);
		helpManager.addClient(txPwrLabel, HelpKeys.TX_POWER_MODE);
		helpManager.addClient(operatingModeCombo, HelpKeys.OPERATING_MODE);
		helpManager.addClient(idleLabel, HelpKeys.OPERATING_MODE);
		helpManager.addClient(crcCheck, HelpKeys.ENCRC);
		helpManager.addClient(crcErrorsText, HelpKeys.CRC_ERRORS);
		helpManager.addClient(crcErrorsLabel, HelpKeys.CRC_ERRORS);
		helpManager.addClient(immediateRSSIText, HelpKeys.IMMEDIATE_RSSI);
		helpManager.addClient(arssiLabel, HelpKeys.IMMEDIATE_RSSI);
		helpManager.addClient(lastPacketRSSIText, HelpKeys.PRSSI);
		helpManager.addClient(prssiLabel, HelpKeys.PRSSI);
		helpManager.addClient(serialParamsBox, HelpKeys.SERIAL_PORT_FRAME);
		helpManager.addClient(uartDataRateCombo, HelpKeys.UARTBAUD);
		helpManager.addClient(uartBaudLabel, HelpKeys.UARTBAUD);
		helpManager.addClient(uartBuffSizeSpinner, HelpKeys.BCTRIG);
		helpManager.addClient(bcTrigLabel, HelpKeys.BCTRIG);
		helpManager.addClient(uartTXTimeoutSpinner, HelpKeys.DATATO);
		helpManager.addClient(dataTimeOutLabel, HelpKeys.DATATO);
		helpManager.addClient(retriesWOAckSpinner, HelpKeys.MAXTXRETRY);
		helpManager.addClient(maxTxRetryLabel, HelpKeys.MAXTXRETRY);
		helpManager.addClient(ackOnWakeCheck, HelpKeys.WAKEACK);
		helpManager.addClient(cmdHaltCheck, HelpKeys.CMDHOLD);
		helpManager.addClient(showVersionCheck, HelpKeys.SHOWVER);
		helpManager.addClient(txPktCheck, HelpKeys.TXPKT);
		helpManager.addClient(txnCMDCheck, HelpKeys.TXnCMD);
		helpManager.addClient(rxPktCheck, HelpKeys.RXPKT);
		helpManager.addClient(rxpCTSCheck, HelpKeys.RXP_CTS);
		helpManager.addClient(packetOptionsBox, HelpKeys.PACKET_OPTIONS);
		helpManager.addClient(remoteConfigBox, HelpKeys.REMOTE_CONFIG);
		helpManager.addClient(inputMaskBox, HelpKeys.INPUT_MASK);
		helpManager.addClient(slDirectionBox, HelpKeys.SERIAL_INPUT);
		helpManager.addClient(latchOpBox, HelpKeys.SERIAL_LATCH);
        // Both key LEDs get their own keys even though refresh hides them on modules without
        // encryption.
        helpManager.addClient(nkvLEDCheckBox, HelpKeys.NETWORK_KEY_V);
        helpManager.addClient(nknLEDCheckBox, HelpKeys.NETWORK_KEY_NV);
		helpManager.addClient(encryptionCheck, HelpKeys.ENCRYPTION_MODE);
		helpManager.addClient(writeKeyButton, HelpKeys.WRITE_KEY);
		helpManager.addClient(clearKeyButton, HelpKeys.CLEAR_KEY);
		helpManager.addClient(exceptionsBox, HelpKeys.EXCEPTION_FRAME);
		helpManager.addClient(legacyExceptOutput, HelpKeys.LEGACY_EXCEPT);
		helpManager.addClient(legacyExceptLabel, HelpKeys.LEGACY_EXCEPT);
		helpManager.addClient(legacyEXMaskText.getHexPrefixedBox(), HelpKeys.EXMASK);
		helpManager.addClient(legacyEXMaskText, HelpKeys.EXMASK);
		helpManager.addClient(legacyExMaskLabel, HelpKeys.EXMASK);
		// Each extended flag register has three clients sharing one key: the hex output, the menu
		// bar and the menu.
		helpManager.addClient(eexflag0Output, HelpKeys.EEXFLAG_ZERO);
        helpManager.addClient(eexflag0_menuBar, HelpKeys.EEXFLAG_ZERO);
        helpManager.addClient(eexflag0_menu, HelpKeys.EEXFLAG_ZERO);
		helpManager.addClient(eexmask0_label, HelpKeys.EEXMASK_ZERO);
		helpManager.addClient(eexmask0_bufovflCheck, HelpKeys.BUFOVFL_MASK);
		helpManager.addClient(eexmask0_rfovflCheck, HelpKeys.RFOVFL_MASK);
		helpManager.addClient(eexmask0_wrfailCheck, HelpKeys.WRFAIL_MASK);
		helpManager.addClient(eexmask0_norfackCheck, HelpKeys.NORFACK_MASK);
		helpManager.addClient(eexmask0_badcrcCheck, HelpKeys.BADCRC_MASK);
		helpManager.addClient(eexmask0_badhdrCheck, HelpKeys.BADHDR_MASK);
		helpManager.addClient(eexmask0_badseqCheck, HelpKeys.BADSEQ_MASK);
		helpManager.addClient(eexmask0_badfrmCheck, HelpKeys.BADFRM_MASK);
		helpManager.addClient(eexflag1Output, HelpKeys.EEXFLAG_ONE);
		helpManager.addClient(eexflag1_menuBar, HelpKeys.EEXFLAG_ONE);
        helpManager.addClient(eexflag1_menu, HelpKeys.EEXFLAG_ONE);
		helpManager.addClient(eexmask1_label, HelpKeys.EEXMASK_ONE);
		helpManager.addClient(eexmask1_txdone, HelpKeys.TXDONE_MASK);
		helpManager.addClient(eexmask1_rxwait, HelpKeys.RXWAIT_MASK);
		helpManager.addClient(eexmask1_unencrypt, HelpKeys.UNENCRYPT_MASK);
		helpManager.addClient(eexmask1_seqdec, HelpKeys.SEQDEC_MASK);
		helpManager.addClient(eexmask1_seqskip, HelpKeys.SEQSKIP_MASK);
		helpManager.addClient(eexmask1_join, HelpKeys.JOIN_MASK);
		// The security options box has its own key, and each of its eight checkboxes has a
		// separate key.
		helpManager.addClient(secoptParamsBox, HelpKeys.SECOPT);
		helpManager.addClient(pbResetCheck, HelpKeys.PB_RESET);
		helpManager.addClient(pshareCheck, HelpKeys.PSHARE);
		helpManager.addClient(pgkeyCheck, HelpKeys.PGKEY);
		helpManager.addClient(chgaddrCheck, HelpKeys.CHGADDR);
		helpManager.addClient(keyrcvCheck, HelpKeys.KEYRCV);
		helpManager.addClient(enunencCheck, HelpKeys.EN_UNENC);
		helpManager.addClient(enmjoinCheck, HelpKeys.EN_MJOIN);
		helpManager.addClient(enchangeCheck, HelpKeys.EN_CHANGE);
		// Registered although the field is hidden. Its label is not registered.
		helpManager.addClient(customerIDText, HelpKeys.CUSTOMER_ID);
		helpManager.addClient(releaseInfoText, HelpKeys.RELEASE);
		helpManager.addClient(releaseInfoLabel, HelpKeys.RELEASE);
		helpManager.addClient(firmwareVerText, HelpKeys.FWVER);
		helpManager.addClient(firmwareVersionLabel, HelpKeys.FWVER);
	}
	
	// the GUI view  -------------------------------------------------------------------------------
	private DecShortText nvCyclesText = new DecShortText();
    private JLabel nvCyclesLabel = new JLabel("NVCYCLE");

	// Addressing (ADDMODE)
	private String[] networkTypeNames = new String[] { "DSN", "User", "Extended User" };
	private byte[] networkTypeValues = new byte[] { 4, 6, 7 };
	private ByteValueCombo networkTypeCombo = new ByteValueCombo(networkTypeNames,
            networkTypeValues);
	private JLabel addmodeLabel = new JLabel("ADDMODE");
	/**
	 * These three checkboxes and networkTypeCombo together make the AddressMode that submit
	 * builds. A change to any one of them rewrites the whole address mode.
	 */
	private BitCheckBox acksCheck = new BitCheckBox("Assured Delivery (RF ACKs)");
	private BitCheckBox preambleCheck = new BitCheckBox("Extended Preamble");
	private BitCheckBox encryptionCheck = new BitCheckBox("Encrypted Transmission");
	
	// Addressing (AUTOADDR)
	private String[] autoAddressNames = new String[] { "Off", "DSN", "User", "Extended User", "Any" };
	private byte[] autoAddressValues = new byte[] { 0, 4, 6, 7, 15 };
	private ByteValueCombo autoAddressCombo = new ByteValueCombo(autoAddressNames, autoAddressValues);
	private JLabel autoAddrLabel = new JLabel("AUTOADDR");

	// Addresses
	private HexIntText dsnSourceAddrText = new HexIntText();
	private HexIntText dsnDestAddrText = new HexIntText();
	private HexIntText userSourceAddrText = new HexIntText();
	private HexIntText userDestAddrText = new HexIntText();
	private HexIntText userAddrMaskText = new HexIntText();
    private JLabel dsnSourceAddrLabel = new JLabel("MYDSN");
    private JLabel dsnDestAddrLabel = new JLabel("DESTDSN");
    private JLabel userSourceAddrLabel = new JLabel("USRCID");
    private JLabel userDestAddrLabel = new JLabel("UDESTID");
    private JLabel userAddrMaskLabel = new JLabel("UMASK");
    private JLabel lastNetworkAddrLabel = new JLabel("LASTNETAD");
	
	private JLabel legacyExceptLabel = new JLabel("EXCEPT");
    private JLabel legacyExMaskLabel = new JLabel("EXMASK");
	private JLabel eexmask0_label = new JLabel("EEXMASK0");
	private JLabel eexmask1_label = new JLabel("EEXMASK1");
				
	//Compatibility Mode (COMPAT)
	private String compatModeNames[] = {"0x00 - Relaxed Addressing", "0x02 - Regular Addressing", "0x03 - Network Addressing"};
	private byte compatValues[] = {0x00, 0x02, 0x03};
	private ByteValueCombo compatibilityCombo = new ByteValueCombo(compatModeNames, compatValues);
	private JLabel compatLabel = new JLabel("COMPAT");
	
	private HexIntText lastNetworkAddrText = new HexIntText();

	// Encryption
	private LEDCheckBox nkvLEDCheckBox = LEDCheckBox.createBlueLED("NKV");
	private LEDCheckBox nknLEDCheckBox = LEDCheckBox.createBlueLED("NKN");
	/**
	 * Enabled only while encryptionCheck is ticked. Each opens a modal dialog after a JOIN check.
	 */
	private JButton clearKeyButton = new JButton("Clear Key");
	private JButton writeKeyButton = new JButton("Write Key");
	
	//CSMA Enable (ENCSMA)
	private ByteCheckBox csmaCheck = new ByteCheckBox("ENCSMA");
	// 868 only
	//LBT Enable (ENCSMA)
	private String LBTValues[] = {"0x00 - LBT off","0x01 - LBT on","0x02 - LBT on w/constraints"};
	private ByteIndexCombo lbtCombo = new ByteIndexCombo(LBTValues);
	private JLabel lbtLabel = new JLabel("ENCSMA");
		
	// Hop Table (HOPTABLE)
	private String[] hopTableStrings = { "0 ", "1", "2", "3", "4", "5" };
						
	private ByteIndexCombo hopTableCombo = new ByteIndexCombo(hopTableStrings);
	private JLabel hopTableLabel = new JLabel("HOPTABLE");

	//Power Mode (TXPWR)
	private String[] txPwrStrings = { "-5 dBm", "+0 dBm", "+5 dBm", "+9 dBm" };
	private ByteIndexCombo txPwrCombo = new ByteIndexCombo(txPwrStrings);
	private JLabel txPwrLabel = new JLabel("TXPWR");

	//Operating Mode (IDLE)
	private String[] operatingModeStrings = { "Awake", "Sleep" };
	/**
	 * Added as a third operating-mode choice only on PRC modules and removed again for other
	 * modules.
	 */
	private String prcOperatingModeSleepString = "Sleep when all SL low";
	private ByteIndexCombo operatingModeCombo = new ByteIndexCombo(operatingModeStrings);
	private JLabel idleLabel = new JLabel("IDLE");

	//ENCRC
	private ByteCheckBox crcCheck = new ByteCheckBox("ENCRC");

	//CRC Errors
	private DecByteText crcErrorsText = new DecByteText(0, 255);
	private JLabel crcErrorsLabel = new JLabel("CRCERRS");

	//ARSSI
	private DecByteText immediateRSSIText = new DecByteText();
	private JLabel arssiLabel = new JLabel("ARSSI");

	//PRSSI
	private DecByteText lastPacketRSSIText = new DecByteText();
	private JLabel prssiLabel = new JLabel("PRSSI");

	//UARTBAUD
	private String[] uartDataRateNames = new String[] { "9600", "19200", "38400", "57600", "115200" };
	private byte[] uartDataRateValues = new byte[] { 1, 2, 3, 4, 5 };
	private ByteValueCombo uartDataRateCombo = new ByteValueCombo(uartDataRateNames, uartDataRateValues);
	private JLabel uartBaudLabel = new JLabel("UARTBAUD");
   
	//BCTRIG 1-192
	private ByteSpinner uartBuffSizeSpinner = new ByteSpinner(64, 1, 192);
	private JLabel bcTrigLabel = new JLabel("BCTRIG");

	//DATATO
	private ByteSpinner uartTXTimeoutSpinner = new ByteSpinner(16, 0, 255);
	private JLabel dataTimeOutLabel = new JLabel("DATATO");
	//MAXTXRETRY
	private ByteSpinner retriesWOAckSpinner = new ByteSpinner(26, 0, 255);
	private JLabel maxTxRetryLabel = new JLabel("MAXTXRETRY");
	//WAKEACK
	private ByteCheckBox ackOnWakeCheck = new ByteCheckBox("WAKEACK");
	//CMDHOLD
	private ByteCheckBox cmdHaltCheck = new ByteCheckBox("CMDHOLD");
	// SHOWVER
	private ByteCheckBox showVersionCheck = new ByteCheckBox("SHOWVER");

	/**
	 * Read-only hex displays of EXCEPT, EEXFLAG0 and EEXFLAG1, filled by refresh and
	 * updateExceptionFlags.
	 */
	private HexByteLabel legacyExceptOutput = new HexByteLabel();
	private HexByteLabel eexflag0Output = new HexByteLabel();
	private HexByteLabel eexflag1Output = new HexByteLabel();

	/**
	 * The four packet option bits go into one PacketOptions value. They are hidden on PRC modules,
	 * and refresh does not reload them there.
	 */
	private BitCheckBox txPktCheck = new BitCheckBox("TXPKT");
	private BitCheckBox txnCMDCheck = new BitCheckBox("TXnCMD");
	private BitCheckBox rxPktCheck = new BitCheckBox("RXPKT");
	private BitCheckBox rxpCTSCheck= new BitCheckBox("RXP_CTS");

	private JLabel inputMaskLabel = new JLabel("Status Line Mask");
    /**
     * Holds the RC status line input mask. It is loaded and written only through the RC status
     * line input select calls, and only on PRC modules.
     */
    private CheckMask inputCheckMask = new CheckMask();
    private JLabel slDirectionLabel = new JLabel("Status Line Direction");
    /**
     * Only the first button of each pair maps to a bit: slDirectionC01 is index 0 and
     * latchOpLatched is index 1 of the RC control bits.
     */
    private BitRadioButton slDirectionC01 = new BitRadioButton("Direction set by C0 and C1 Lines");
    private BitRadioButton slDirectionMask = new BitRadioButton("Direction set by Status Line Mask");
    private JLabel latchOpLabel = new JLabel("Output Latching");
    private BitRadioButton latchOpLatched = new BitRadioButton("All outputs are latched");
    private BitRadioButton latchOpEn = new BitRadioButton("Outputs are latched by LATCH_EN state");
	
	/**
	 * Edits the legacy EXMASK. Its value also decides which exception box is highlighted: zero
	 * highlights the standard registers.
	 */
	private HexByteText legacyEXMaskText = new HexByteText();
	
	/**
	 * The flag menus list the exceptions currently set. updateExceptionFlags discards and rebuilds
	 * their items every time it runs.
	 */
	private JMenuBar eexflag0_menuBar = new JMenuBar();
	private JMenu eexflag0_menu = new JMenu("EEXFLAG0");
	/**
	 * Checkbox order is bit order: BUFOVFL is bit 0 through BADFRM at bit 7 of EEXMASK0.
	 */
	private BitCheckBox eexmask0_bufovflCheck = new BitCheckBox("BUFOVFL");
	private BitCheckBox eexmask0_rfovflCheck = new BitCheckBox("RFOVFL");
	private BitCheckBox eexmask0_wrfailCheck = new BitCheckBox("WRFAIL        ");
	private BitCheckBox eexmask0_norfackCheck = new BitCheckBox("NORFACK");
	private BitCheckBox eexmask0_badcrcCheck = new BitCheckBox("BADCRC");
	private BitCheckBox eexmask0_badhdrCheck = new BitCheckBox("BADHDR");
	private BitCheckBox eexmask0_badseqCheck = new BitCheckBox("BADSEQ");
	private BitCheckBox eexmask0_badfrmCheck = new BitCheckBox("BADFRM");
	
	private JMenuBar eexflag1_menuBar = new JMenuBar();
	private JMenu eexflag1_menu = new JMenu("EEXFLAG1");
	/**
	 * Bits 0 to 5 of EEXMASK1. The last four are hidden on modules without encryption.
	 */
	private BitCheckBox eexmask1_txdone = new BitCheckBox("TXDONE ");
	private BitCheckBox eexmask1_rxwait = new BitCheckBox("RXWAIT");
	private BitCheckBox eexmask1_unencrypt = new BitCheckBox("UNENCRYPT ");
	private BitCheckBox eexmask1_seqdec = new BitCheckBox("SEQDEC   ");
	private BitCheckBox eexmask1_seqskip = new BitCheckBox("SEQSKIP");
	private BitCheckBox eexmask1_join = new BitCheckBox("JOIN");

	/**
	 * One checkbox per security option, in the same order submit passes them to the
	 * SecurityOptions constructor.
	 */
	private BitCheckBox pbResetCheck = new BitCheckBox("PBRESET");
	private BitCheckBox pshareCheck  = new BitCheckBox("PSHARE      ");
	private BitCheckBox pgkeyCheck   = new BitCheckBox("PGKEY    ");
	private BitCheckBox chgaddrCheck = new BitCheckBox("CHGADDR");
	private BitCheckBox keyrcvCheck  = new BitCheckBox("KEYRCV  ");
	private BitCheckBox enunencCheck = new BitCheckBox("EN_UNENC");
	private BitCheckBox enmjoinCheck = new BitCheckBox("EN_MJOIN");
	private BitCheckBox enchangeCheck= new BitCheckBox("EN_CHANGE");
	
	private JLabel customerIDLabel = new JLabel("CUSTID");
	private HexShortText customerIDText = new HexShortText();
	/**
	 * Eight-column field holding the version text that refresh derives from readFirmwareVersion.
	 */
	private JTextField firmwareVerText = LayoutHelpers.stdTextField(8);
	private JLabel firmwareVersionLabel = new JLabel("FWVER");
	private JTextField releaseInfoText = new JTextField();
	private JLabel releaseInfoLabel = new JLabel("RELEASE");
	
	/**
	 * Set by addMemTypeListener and null until then. It is read only in maybeChangeMemType, which
	 * runs only through the listeners that addMemTypeListener installs.
	 */
	private ActionListener memTypeListener = null;
	
	private static final Dimension TWO_DIGIT_DIMENSION = new Dimension(50, 20);
	/**
	 * Both key dialogs use this fixed 300x150 size.
	 */
	private static final Dimension KEY_DIALOG_DIMENSION = new Dimension(300, 150);
	
	// assembly and layout --------------------------------------------------------------
	private Box registerMemoryBox;
	private Box networkParamsBox;
	private Box serialParamsBox;
	private Box remoteConfigBox;
	private Box packetOptionsBox;
	private Box exceptionsBox;
	private Box legacyExceptParamsBox;
	private Box EEXParamsBox;
	private Box EEX0ParamsBox;
	private Box EEX1ParamsBox;
	private Box encryptionBox;
	private Box secoptParamsBox;
	private Box moduleIdentityBox;
	
	/**
	 * Stores the listener and wraps it, so each radio click passes through maybeChangeMemType
	 * first. Each call adds one more wrapper to both radios, and every wrapper forwards to the
	 * listener stored last.
	 */
	public void addMemTypeListener(ActionListener memTypeListener)
	{
		this.memTypeListener = memTypeListener;
		ActionListener preMemTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				maybeChangeMemType(e);
			}		
		};
		writeVolMemRadio.addActionListener(preMemTypeListener);
		writeNonVolRadio.addActionListener(preMemTypeListener);
	}
	
	/**
	 * Lets the memory switch go ahead only when the superclass allows it. Otherwise it puts the
	 * selection back where it was.
	 */
	private void maybeChangeMemType(ActionEvent e)
	{
		if (okToChangeMemoryTypes())
		{
			memTypeListener.actionPerformed(e);
		}
		else
		{
			// Undo by reselecting the other radio. setSelected fires no ActionEvent, so this does
			// not re-enter the listener. Example: clicking Non-Volatile when a change is refused
			// gives source writeNonVolRadio, so writeVolMemRadio is selected again.
			JRadioButton sourceRadio = (JRadioButton) e.getSource();
			if (sourceRadio == writeVolMemRadio)
			{
				writeNonVolRadio.setSelected(true);
			}
			else
			{
				writeVolMemRadio.setSelected(true);
			}
		}
	}
	
	/**
	 * labeled component column layout
	 */
	private Box labelComp(Component label, Component component) {
		Box box = Box.createHorizontalBox();
		box.add( label );
		box.add( horzGlue() );
		box.add( horzStrut(5) );
		box.add( component );
		return box;
	}

	/**
	 * Each getter returns a box built in the constructor, so the result is non-null once the
	 * object exists. getRadioParamsBox returns the superclass field.
	 */
	public Box getRegisterMemoryBox() {
		return registerMemoryBox;
	}

	public Box getNetworkParamsBox() {
		return networkParamsBox;
	}

	public Box getRadioParamsBox() {
		return radioParamsBox;
	}

	public Box getSerialParamsBox() {
		return serialParamsBox;
	}
	public Box getRemoteConfigBox() {
        return remoteConfigBox;
    }
	
	public Box getExceptionsBox() {
		return exceptionsBox;
	}
	
	public Box getlegacyExceptParamsBox() {
		return legacyExceptParamsBox;
	}
	
	public Box getEEXParamsBox() {
		return EEXParamsBox;
	}
	
	public Box getEEX0ParamsBox() {
		return EEX0ParamsBox;
	}
	
	public Box getEEX1ParamsBox() {
		return EEX1ParamsBox;
	}
	
	public Box getEncryptionBox() {
		return encryptionBox;
	}
	
	public Box getSecoptParamsBox() {
		return secoptParamsBox;
	}
	
	public Box getModuleIdentityBox() {
		return moduleIdentityBox;
	}
	
	/*
	 * Lock key generation/reception options
     */
	public void LockSecurityEditing(PRModule prModule) {
		if (prModule.hasEncryption()) {
			try {
				SecurityStatus secstat = prModule.getSecurityStatus();
				SecurityOptions secopt = nonVolatileMemorySelected() ? 
		                prModule.readnvSecurityOptions() : prModule.getSecurityOptions();
                
		        // disable (prohibit) changing these bits when security options prohibit it.
                keyrcvCheck.setEnabled(!secopt.hasSlaveRole() || 
                            (!(secopt.hasKeySharing() || secopt.hasEnableChange()) || !secstat.hasAnyKey()));
                // EN_CHANGE is editable only while it is set. EN_UNENC and PSHARE are editable
                // while EN_CHANGE or their own bit is set. Example: EN_CHANGE clear with PSHARE
                // set leaves pshareCheck enabled and greys enchangeCheck.
                enchangeCheck.setEnabled(secopt.hasEnableChange());             
                enunencCheck.setEnabled(secopt.hasEnableChange() || secopt.hasReceiveUnencryptEnabled());
                pshareCheck.setEnabled(secopt.hasEnableChange() || secopt.hasKeySharing());
            
			} catch (CommandException ce) {
				LayoutHelpers.stdErrBox(parentTab, ce);
			}
		}
	}
	
	/**
	 * Re-reads the active module's key status into both LEDs, then reapplies the security locks.
	 * Both key dialogs call it after writing or clearing. If the active module is not a PRModule,
	 * the cast throws ClassCastException.
	 */
	public void UpdateSecurityStatus() {
		PRModule prModule = (PRModule) parentTab.getActiveModule();
	    if (prModule.hasEncryption()) {
	        try {
		        SecurityStatus secstat = prModule.getSecurityStatus();
		        nkvLEDCheckBox.setSelected(secstat.hasVolatileKey());
	            nknLEDCheckBox.setSelected(secstat.hasNonVolatileKey());
	            LockSecurityEditing(prModule);
	        } catch (CommandException ce) {
	            LayoutHelpers.stdErrBox(parentTab, ce);
	        }
	    }
	}
	
	/**
	 * Both key buttons follow the encryption checkbox's current state.
	 */
	public void setAllowedEncryption() {
		writeKeyButton.setEnabled(encryptionCheck.isSelected());
		clearKeyButton.setEnabled(encryptionCheck.isSelected());
	}
	
	/**
	 * Writes the form to the module. The JOIN check comes first, then the values that both memory
	 * paths share are built, then one memory path runs and the change flags are reset. Checkboxes
	 * whose register is unchanged are skipped, so only edited settings generate module commands.
	 */
	public void submit(Module module) {
	    PRModule prModule = (PRModule) module;
	    // wake the module if it is sleeping, and stop if a JOIN is in progress
	    try {
	        // A failure to wake the module or read the JOIN status shows an error box but does not
	        // stop the writes below. Only a JOIN in progress ends submit here.
	        prModule.wakeModuleIfIdle();
	        if (isJoinInProgress()) {
	            showJoinActivePopup();
	            return; // stop submit here.
	        }
	    } catch (CommandException ce) {
	        LayoutHelpers.stdErrBox(parentTab, ce);
	    }
	    // parent names the section being written and anchors the error box if a write throws. It
	    // moves forward as the writes progress.
	    Box parent = networkParamsBox;
	    boolean volMem = writeVolMemRadio.isSelected();
	    boolean nonVolMem = writeNonVolRadio.isSelected();

	    // addressing
	    AddressMode networkMode = new AddressMode(networkTypeCombo.getValue(),
	            acksCheck.isSelected(),
	            prModule.hasEncryption() ? encryptionCheck.isSelected() : false,
                preambleCheck.isSelected());
	    
	    // packet options
	    PacketOptions packetOptions = new PacketOptions(txPktCheck.isSelected(),
                txnCMDCheck.isSelected(),
                rxPktCheck.isSelected(),
                rxpCTSCheck.isSelected());
	    
        // security options
	    SecurityOptions securityOptions = null;
	    if (prModule.hasEncryption()) {
    	    securityOptions = new SecurityOptions(pbResetCheck.isSelected(),
                                                  pshareCheck.isSelected(),
                                                  pgkeyCheck.isSelected(),
                                                  chgaddrCheck.isSelected(),
                                                  keyrcvCheck.isSelected(),
                                                  enunencCheck.isSelected(),
                                                  enmjoinCheck.isSelected(),
                                                  enchangeCheck.isSelected());
	    }
	    
	    // an empty CRC error count is treated as zero
		if (crcErrorsText.getText().isEmpty()) {
			crcErrorsText.setText("0");
		}
		
	    try {
		    // Non-volatile path: program* calls, each guarded by its widget's isChanged flag, in a
		    // fixed register order. The two radios share a ButtonGroup, so this path and the
		    // volatile one do not both run.
		    if (nonVolMem) {
		        parent = radioParamsBox;
		        if (hopTableCombo.isChanged()) {
		        	prModule.programHopTable(hopTableCombo.getValue());
		        }
		        // Power mode is rewritten on HPA modules even when the combo is unchanged.
		        if (txPwrCombo.isChanged() || prModule.isHPA()) {
		        	prModule.programPowerMode(txPwrCombo.getValue());
		        }	        
		        if (uartDataRateCombo.isChanged()) {
		        	prModule.programUARTDataRate(uartDataRateCombo.getValue());
		        }
		        // A change to any of the four ADDMODE widgets rewrites the whole mode built above.
		        // Without encryption the encryption checkbox's change flag is not consulted.
		        if (networkTypeCombo.isChanged() ||
	        		acksCheck.isChanged() ||
	        		(prModule.hasEncryption() ? encryptionCheck.isChanged() : false) ||
	        		preambleCheck.isChanged())
		        {
		        	prModule.programAddressMode(networkMode);
		        }
		        if (uartTXTimeoutSpinner.isChanged()) {
		            prModule.programTXTimeout(uartTXTimeoutSpinner.getByteValue());
		        }
		        if (retriesWOAckSpinner.isChanged()) {
		            prModule.programMaxTXRetries(retriesWOAckSpinner.getByteValue());
		        }
		        if (crcCheck.isChanged()) {
		        	prModule.programCRCControl(crcCheck.getByteValue());
		        }
		        if (uartBuffSizeSpinner.isChanged()) {
		        	prModule.programUARTMinTransUnit(uartBuffSizeSpinner.getByteValue());
		        }
		        if (showVersionCheck.isChanged()) {	
		        	prModule.programShowVersion(showVersionCheck.getByteValue());
		        }
		        // CSMA is written from the LBT combo on 868 modules and from csmaCheck on the others,
		        // the control each one shows.
		        if (prModule.is868()) {
		            if (lbtCombo.isChanged()) { prModule.programCSMAEnable(lbtCombo.getValue()); }
		        }
		        else if (csmaCheck.isChanged()) { prModule.programCSMAEnable(csmaCheck.getByteValue()); }
		        if (operatingModeCombo.isChanged()) {	
		        	prModule.programOperatingMode(operatingModeCombo.getValue());
		        }
		        if (ackOnWakeCheck.isChanged()) {
		        	prModule.programACKonWake(ackOnWakeCheck.getByteValue());
		        }
		        if (userDestAddrText.isChanged())
		        {
		        	prModule.programDestinationAddress(userDestAddrText.getIntValue());
		        }
		        if (userSourceAddrText.isChanged()) {
		        	prModule.programSourceAddress(userSourceAddrText.getIntValue());
		        }
		        if (userAddrMaskText.isChanged()) {
		        	prModule.programAddressMask(userAddrMaskText.getIntValue());
		        }
		        if (dsnDestAddrText.isChanged()) {
		        	prModule.programDestinationDSN(dsnDestAddrText.getIntValue());
		        }
		        if (legacyEXMaskText.isChanged()) {
		        	prModule.programExceptionMask(legacyEXMaskText.getByteValue());
		        }
		        if (cmdHaltCheck.isChanged()) {
		        	prModule.programCMDHaltsTraffic(cmdHaltCheck.getByteValue());
		        }
                if (compatibilityCombo.isChanged()) {
                	prModule.programCompatibilityMode(compatibilityCombo.getValue());
				}
                if (autoAddressCombo.isChanged()) {
					prModule.programAutoAddressing(autoAddressCombo.getValue());
				}
				// EEXMASK1 is written before EEXMASK0 here and in the volatile path. Each mask is
				// rebuilt from all of its checkboxes, not only the changed ones.
				if (EEXMASK1HasChanges()) {
                    prModule.programEEXMASK1(getEEXMASK1ValueForWritingToModule());
                 }
				if (EEXMASK0HasChanges()) {
                    prModule.programEEXMASK0(getEEXMASK0ValueForWritingToModule());
				}
				// A change to any of the four packet option boxes rewrites all four bits. On PRC
				// modules these boxes are hidden and not reloaded by refresh.
				if (txPktCheck.isChanged() ||
						txnCMDCheck.isChanged() ||
						rxPktCheck.isChanged() |
						rxpCTSCheck.isChanged()) {
					prModule.programPacketOptions(packetOptions);
				}
				// Only the first button of each radio pair is tested. Grouping means a change in
				// either pair flips that button too. The array puts the direction choice at index
				// 0 and the latching choice at index 1, the positions refresh reads back.
				if (slDirectionC01.isChanged() ||
				        latchOpLatched.isChanged()) {
				    byte rcCtrlBytes = ByteUtilities.boolsToBitsIndexed(
		                     new boolean[] { slDirectionC01.isSelected(), 
				                            latchOpLatched.isSelected(), 
		                                    false, false,false, false, false, false});
		            prModule.programRCControl(rcCtrlBytes);
				}
				if (inputCheckMask.isChanged()) {
				    prModule.programRCStatusLineInputSelect(inputCheckMask.getMask());
				}
		        // Any of seven security boxes changing rewrites all eight option bits.
		        // enmjoinCheck is not among the triggers, but its state is still packed into
		        // securityOptions.
		        if (prModule.hasEncryption()) {
					if (pbResetCheck.isChanged() ||
					    pshareCheck.isChanged() ||
					    pgkeyCheck.isChanged()  ||
					    chgaddrCheck.isChanged() ||
                        keyrcvCheck.isChanged() ||
					    enunencCheck.isChanged() ||
                        enchangeCheck.isChanged()) {
					    prModule.programSecurityOptions(securityOptions);
					}
                    // The last network address is written only here, in non-volatile memory and on
                    // modules with encryption. refresh makes the field editable in that same case.
                    if (lastNetworkAddrText.isChanged())
                    {
                        prModule.programLastNetworkAddress(lastNetworkAddrText.getIntValue());
                    }
		        }
		        
		        // Reached only if every non-volatile write succeeded, because a throw jumps
		        // straight to the catch below.
		        getKnownModulesManager().saveKnownModule(module);
		    }
		    // Volatile path: set* calls in section order, each guarded by its widget's isChanged
		    // flag, with parent updated as each section starts.
		    if (volMem) {
		        parent = networkParamsBox;
		        if (networkTypeCombo.isChanged() ||
		        	acksCheck.isChanged() ||
		        	(prModule.hasEncryption() ? encryptionCheck.isChanged() : false) ||
		        	preambleCheck.isChanged())
		        {
		        	prModule.setAddressMode(networkMode);
		        }	
		        if (autoAddressCombo.isChanged()) {
		        	prModule.setAutoAddressing(autoAddressCombo.getValue());
		        }
		        if (dsnDestAddrText.isChanged()) {
		        	prModule.setDestinationDSN(dsnDestAddrText.getIntValue());
		        }
		        if (userSourceAddrText.isChanged()) {
		        	prModule.setSourceAddress(userSourceAddrText.getIntValue());
		        }
		        if (userDestAddrText.isChanged()) {
		        	prModule.setDestinationAddress(userDestAddrText.getIntValue());
		        }
		        if (userAddrMaskText.isChanged()) {
		        	prModule.setAddressMask(userAddrMaskText.getIntValue());
		        }
                if (compatibilityCombo.isChanged()) {
                	prModule.setCompatibilityMode(compatibilityCombo.getValue());
				}
                
                // parent moves section by section, so an error box opens over the box whose write
                // failed.
                parent = radioParamsBox;
		        if (prModule.is868()) {
		            if (lbtCombo.isChanged()) { prModule.setCSMAEnable(lbtCombo.getValue()); }
		        }
		        else if (csmaCheck.isChanged()) { prModule.setCSMAEnable(csmaCheck.getByteValue()); }
		        if (hopTableCombo.isChanged()) {
		        	prModule.setHopTable(hopTableCombo.getValue());
		        }
		        if (txPwrCombo.isChanged()) {
		        	prModule.setPowerMode(txPwrCombo.getValue());
		        }
		        if (crcCheck.isChanged()) {
		        	prModule.setCRCControl(crcCheck.getByteValue());
		        }
		        // The CRC error count is written only on this volatile path. refresh enables the
		        // field only in volatile mode.
		        if (crcErrorsText.isChanged()) {
		        	prModule.setCRCErrorCount(crcErrorsText.getByteValue());
		        }
		        	        
		        parent = serialParamsBox;
		        if (uartDataRateCombo.isChanged()) {
		        	prModule.setUARTDataRate(uartDataRateCombo.getValue());
		        }
		        if (uartBuffSizeSpinner.isChanged()) {
		        	prModule.setUARTMinTransUnit(uartBuffSizeSpinner.getByteValue());
		        }
		        if (uartTXTimeoutSpinner.isChanged()) {
		            prModule.setTXTimeout(uartTXTimeoutSpinner.getByteValue());
		        }
		        if (retriesWOAckSpinner.isChanged()) {
		            prModule.setMaxTXRetries(retriesWOAckSpinner.getByteValue());
		        }
		        if (ackOnWakeCheck.isChanged()) {
		        	prModule.setACKonWake(ackOnWakeCheck.getByteValue());	
		        }
		        if (cmdHaltCheck.isChanged()) {
		        	prModule.setCMDHaltsTraffic(cmdHaltCheck.getByteValue());
		        }
		        if (EEXMASK1HasChanges()) {
                    prModule.setEEXMASK1(getEEXMASK1ValueForWritingToModule());
                 }
                if (EEXMASK0HasChanges()) {
                    prModule.setEEXMASK0(getEEXMASK0ValueForWritingToModule());
                }
                if (txPktCheck.isChanged() ||
						txnCMDCheck.isChanged() ||
						rxPktCheck.isChanged() |
						rxpCTSCheck.isChanged()) {
					prModule.setPacketOptions(packetOptions);
				}
				
				parent = legacyExceptParamsBox;
				if (legacyEXMaskText.isChanged()) {
			    	prModule.setExceptionMask(legacyEXMaskText.getByteValue());
				}
				
				parent = EEX0ParamsBox;
				// The eexflag0 and eexflag1 exceptions are cleared by their menu item ActionListeners
				
				parent = EEX1ParamsBox;
				
				// Same RC control packing as the non-volatile path, sent with the volatile call.
				if (slDirectionC01.isChanged() ||
				        latchOpLatched.isChanged()) {

                    byte rcCtrlBytes = ByteUtilities.boolsToBitsIndexed(
                            new boolean[] { slDirectionC01.isSelected(), 
                                            latchOpLatched.isSelected(), 
                                            false, false,false, false, false, false});
		            prModule.setRCControl(rcCtrlBytes);
                }
				if (inputCheckMask.isChanged()) {
				    prModule.setRCStatusLineInputSelect(inputCheckMask.getMask());
				}
		        // security options
		        if (prModule.hasEncryption()) {
		            // Security options are written only on modules with encryption, under the same
		            // seven change triggers as above.
		            parent = secoptParamsBox;
		            if (pbResetCheck.isChanged() ||
	                    pshareCheck.isChanged() ||
	                    pgkeyCheck.isChanged()  ||
	                    chgaddrCheck.isChanged() ||
	                    keyrcvCheck.isChanged() ||
	                    enunencCheck.isChanged() ||
                        enchangeCheck.isChanged()) {
	                    prModule.setSecurityOptions(securityOptions);
	                }
		        }
		        // Saved after the security writes and before the operating mode write, so a
		        // failure in that last write comes after the save.
		        getKnownModulesManager().saveKnownModule(module);
		        
		        parent = radioParamsBox;
		        // Reapplies the security enable rules now that new options may be in the module.
		        LockSecurityEditing(prModule);
		        // Written when changed, or whenever the combo shows "Sleep", even if unchanged. It
		        // is the last register write in this branch.
		        if (operatingModeCombo.isChanged() || operatingModeCombo.getSelectedItem() == "Sleep") {
		        	prModule.setOperatingMode(operatingModeCombo.getValue());
		        }
		        
		    }
		    // Skipped when any write throws, because control jumps to the catch.
		    resetAllResettables();
	    }
	    catch (CommandException ce) { 
		    // The error box opens over the section that parent named when the write failed.
		    LayoutHelpers.stdErrBox(parent, ce);
		}
	}
	/*
	  always reads from volatile memory
    */
	public void refreshExclusivelyVolatileRegisters(PRModule prModule)
	{
	    prModule.wakeModuleIfIdle(); 
	    SecurityStatus secstat = null;
	    if (prModule.hasEncryption()) {
        	secstat = prModule.getSecurityStatus();
        	nkvLEDCheckBox.setSelected(secstat.hasVolatileKey());
        	nknLEDCheckBox.setSelected(secstat.hasNonVolatileKey());
        }
	    
	    // Set for every module type, unlike refresh, which skips the legacy display on PRC
	    // modules.
	    legacyExceptOutput.setValue(prModule.getLatestException());
	    updateExceptionFlags(prModule);
	    legacyExceptOutput.reset();
	    
	    //read only regs
    	immediateRSSIText.setByteValue(prModule.getCurrentRSSI());
	    lastPacketRSSIText.setByteValue(prModule.getLastGoodPacketRSSI());
	    crcErrorsText.setByteValue(prModule.getCRCErrorCount()); 
	}

	@Override
    public void refresh(Module module) {
		// Modules that are not PRModules are ignored and the form is left as it was.
		if (!(module instanceof PRModule)) {
			return;
		}
		
		Box parent = networkParamsBox;
		boolean volMem = writeVolMemRadio.isSelected();

	    PRModule prModule = (PRModule) module;

	    try {
          //   check if the module is sleeping, wake up if it is, and if it cannot wake up, return
            prModule.wakeModuleIfIdle(); 
            // autoBaud() returning 38 selects the eleven-entry power list, and any other value
            // selects the four-entry one. The model is replaced on every refresh before
            // txPwrCombo.setValue below, so the stored value is applied to the list just
            // installed.
            if (prModule.autoBaud() == 38 ) {
            	txPwrStrings = new String[]{"(factory) -8 dBm ", "-8 dBm", "+5 dBm", "+10 dBm", "+15 dBm", "+20 dBm", "+22 dBm", "+24 dBm", "+25 dBm", "+26 dBm", "+27 dBm" };
            	txPwrCombo.setModel(new DefaultComboBoxModel<>(txPwrStrings));
            } else {
            	txPwrStrings = new String[]{"-5 dBm", "+0 dBm", "+5 dBm", "+9 dBm" };
            	txPwrCombo.setModel(new DefaultComboBoxModel<>(txPwrStrings));
            }
          	           	
            //if this is a PRC module then we need to hide or show certain things
            boolean isPrcModule = prModule.getType() == Module.Type.PRC;
            // PRC modules hide packet options and the legacy exception registers and show the
            // remote control box. Other modules get the reverse. Each box is both enabled and made
            // visible, or neither.
            packetOptionsBox.setEnabled(!isPrcModule);
            packetOptionsBox.setVisible(!isPrcModule);
            legacyExceptParamsBox.setEnabled(!isPrcModule);
            legacyExceptParamsBox.setVisible(!isPrcModule);
            remoteConfigBox.setEnabled(isPrcModule);
            remoteConfigBox.setVisible(isPrcModule);
            
            // The count guard stops repeated refreshes from adding the PRC sleep entry again: two
            // base items plus this one make three.
            if (isPrcModule && operatingModeCombo.getItemCount() < 3) {
                operatingModeCombo.addItem(prcOperatingModeSleepString);
            } 
            // Removing an entry that is not in the combo leaves the list unchanged, so this is
            // harmless on repeated refreshes.
            if (!isPrcModule) {
                operatingModeCombo.removeItem(prcOperatingModeSleepString);
            }
            
            // The erase-cycle count is read on every refresh, whichever memory is selected.
            nvCyclesText.setShortValue(prModule.getNVEraseCycles());
            
            // addressing
            parent = networkParamsBox;

            // The address mode comes from the selected memory. networkTypeCombo, acksCheck,
            // encryptionCheck and preambleCheck are all loaded from this one value.
            AddressMode networkMode = volMem ? prModule.getAddressMode() : prModule.readnvAddressMode();
            networkTypeCombo.setValue(networkMode.getNetworkType());
            // Called directly after setValue, so the label colours follow the loaded mode.
            colorAssociatedAddresses();
            acksCheck.setSelected(networkMode.hasAcks());
            encryptionCheck.setSelected(networkMode.hasEncryption());
            setAllowedEncryption();
            preambleCheck.setSelected(networkMode.hasPreamble());
		    
            // The factory DSN is read from non-volatile memory whatever the radios say.
            dsnSourceAddrText.setIntValue(prModule.readnvFactoryDSN());

            // PRC modules skip packet options, and the hidden checkboxes keep whatever they held
            // before.
            if (!isPrcModule) {
                PacketOptions packetOptions = volMem ? prModule.getPacketOptions() : prModule.readnvPacketOptions();
                txPktCheck.setSelected(packetOptions.hasTransmitPacket());
                txnCMDCheck.setSelected(packetOptions.hasTXnCMD());
                rxPktCheck.setSelected(packetOptions.hasReceivePacket());
                rxpCTSCheck.setSelected(packetOptions.hasRXPnCTS());
            }
		    
		    SecurityOptions securityOptions = null;
            SecurityStatus secstat = null;
            
		    // enmjoinCheck is hidden on every refresh, though its value is still loaded below on
		    // modules with encryption.
		    enmjoinCheck.setVisible(false);
		    
		    //read only regs
	    	immediateRSSIText.setByteValue(prModule.getCurrentRSSI());
	    	lastPacketRSSIText.setByteValue(prModule.getLastGoodPacketRSSI());
	    	
	    	// Modules with encryption show the encryption, key and security widgets and load the
	    	// security options from the selected memory. The key status always comes from
	    	// getSecurityStatus.
	    	if (prModule.hasEncryption()) {
	    		encryptionBox.setVisible(true);
	    		encryptionCheck.setEnabled(true);
	    		nkvLEDCheckBox.setVisible(true);
	    		nknLEDCheckBox.setVisible(true);
	    		secoptParamsBox.setVisible(true);
	    		securityOptions = volMem ? prModule.getSecurityOptions() : prModule.readnvSecurityOptions();
	    		pbResetCheck.setSelected(securityOptions.hasPBResetEnabled());
		    	pshareCheck.setSelected(securityOptions.hasKeySharing());
		    	pgkeyCheck.setSelected(securityOptions.hasKeyClearingEnabled());
		    	chgaddrCheck.setSelected(securityOptions.hasChangeAddressEnabled());
		    	keyrcvCheck.setSelected(securityOptions.hasSlaveRole());
		    	enunencCheck.setSelected(securityOptions.hasReceiveUnencryptEnabled());
		    	enmjoinCheck.setSelected(securityOptions.hasMasterJoinAbility());
		    	enchangeCheck.setSelected(securityOptions.hasEnableChange());
		    	
		    	secstat = prModule.getSecurityStatus();
		    	nkvLEDCheckBox.setSelected(secstat.hasVolatileKey());
		    	nknLEDCheckBox.setSelected(secstat.hasNonVolatileKey());
		    	
		    	// These four EEXMASK1 bits are shown only on modules with encryption.
		    	// getEEXMASK1ValueForWritingToModule still packs them when they are hidden.
		    	eexmask1_unencrypt.setVisible(true);
		    	eexmask1_seqdec.setVisible(true);
		    	eexmask1_seqskip.setVisible(true);
		    	eexmask1_join.setVisible(true);
		    	// Restores the three-entry compatibility list, since an earlier refresh of a
		    	// module without encryption may have swapped in the two-entry list.
		    	compatibilityCombo.setNewItems(compatModeNames, compatValues);
		    	lastNetworkAddrLabel.setVisible(true);
		    	lastNetworkAddrText.getHexPrefixedBox().setVisible(true);
		    	
		    	// The last network address is always read from non-volatile memory.
		    	lastNetworkAddrText.setIntValue(prModule.readnvLastNetworkAddress());
	    	} 
	    	else {
	    		// Without encryption the compatibility list drops the 0x03 entry and the
	    		// encryption widgets are disabled or hidden.
	    		compatibilityCombo.setNewItems(
	    				new String[] { "0x00 - Relaxed Addressing", "0x02 - Regular Addressing"}
	    		 , new byte[] {0x00, 0x02});
	    		encryptionCheck.setEnabled(false);
	    		encryptionBox.setVisible(false);
	    		lastNetworkAddrLabel.setVisible(false);
		    	lastNetworkAddrText.getHexPrefixedBox().setVisible(false);
	    		nkvLEDCheckBox.setVisible(false);
	    		nknLEDCheckBox.setVisible(false);
	    		secoptParamsBox.setVisible(false);
	    		eexmask1_unencrypt.setVisible(false);
		    	eexmask1_seqdec.setVisible(false);
		    	eexmask1_seqskip.setVisible(false);
		    	eexmask1_join.setVisible(false);
	    	}
	    	
	    	
	    	if (volMem) {
                autoAddressCombo.setValue(prModule.getAutoAddressing());
                dsnDestAddrText.setIntValue(prModule.getDestinationDSN());
                userSourceAddrText.setIntValue(prModule.getSourceAddress());
                userDestAddrText.setIntValue(prModule.getDestinationAddress());
                userAddrMaskText.setIntValue(prModule.getAddressMaskValue());
                compatibilityCombo.setValue(prModule.getCompatibilityMode());
                // In volatile mode the last network address is read-only, matching submit, which
                // writes it only on the non-volatile path.
                lastNetworkAddrText.setEditable(false);
			}

			else {
                autoAddressCombo.setValue(prModule.readnvAutoAddressing());
                dsnDestAddrText.setIntValue(prModule.readnvDestinationDSN());
                userSourceAddrText.setIntValue(prModule.readnvSourceAddress());
                userDestAddrText.setIntValue(prModule.readnvDestinationAddress());
                userAddrMaskText.setIntValue(prModule.readnvAddressMask());
                compatibilityCombo.setValue(prModule.readnvCompatibilityMode());
                if(prModule.hasEncryption()) {
                	lastNetworkAddrLabel.setVisible(true);
                	lastNetworkAddrText.setVisible(true);
                	lastNetworkAddrText.setEditable(true);
                }
            }
	            
              // radio
            lbtCombo.setVisible(prModule.is868());
		    lbtLabel.setVisible(prModule.is868());
		    csmaCheck.setVisible(!prModule.is868());
			csmaCheck.setEnabled(!prModule.is868());
			
		    parent = radioParamsBox;

		//Checks and displays number of CRC errors
			crcErrorsText.setByteValue(prModule.getCRCErrorCount());
			crcErrorsText.setEnabled(false);
            if (volMem) {
                // Loads ENCSMA into whichever control is visible for this module, from volatile
                // memory.
                if (prModule.is868()) { lbtCombo.setValue(prModule.getCSMAEnable()); }
    			else { csmaCheck.setByteValue(prModule.getCSMAEnable()); }
			    hopTableCombo.setValue(prModule.getHopTable());
			    txPwrCombo.setValue(prModule.getPowerMode());
			    operatingModeCombo.setValue(prModule.getOperatingMode());
			    crcErrorsText.setEnabled(true);
			    crcCheck.setByteValue(prModule.getCRCControl());
			}
			else {
                // Same split as the volatile case, read from non-volatile memory.
                if (prModule.is868()) { lbtCombo.setValue(prModule.readnvCSMAEnable()); }
    			else { csmaCheck.setByteValue(prModule.readnvCSMAEnable()); }
				hopTableCombo.setValue(prModule.readnvHopTable());
				txPwrCombo.setValue(prModule.readnvPowerMode());
                operatingModeCombo.setValue(prModule.readnvOperatingMode());
				crcErrorsText.setEnabled(false);
                crcCheck.setByteValue(prModule.readnvCRCControl());
			}

		    
            // serial port
		    parent = serialParamsBox;
            if (volMem) {
			    uartDataRateCombo.setValue(prModule.getUARTDataRate());
			    uartBuffSizeSpinner.setByteValue(prModule.getUARTMinTransUnit());
			    uartTXTimeoutSpinner.setByteValue(prModule.getTXTimeout());
			    retriesWOAckSpinner.setByteValue(prModule.getMaxTXRetries());
			    ackOnWakeCheck.setByteValue(prModule.getACKonWake());
			    // SHOWVER is read from non-volatile memory even in volatile mode, and the box is
			    // disabled there because only the non-volatile path of submit writes it.
			    showVersionCheck.setEnabled(false);
			    showVersionCheck.setVisible(!isPrcModule);
			    cmdHaltCheck.setByteValue(prModule.getCMDHaltsTraffic());
			    showVersionCheck.setByteValue(prModule.readnvShowVersion());
			}
			else {
				uartDataRateCombo.setValue(prModule.readnvUARTDataRate());
			    uartBuffSizeSpinner.setByteValue(prModule.readnvUARTMinTransUnit());
			    uartTXTimeoutSpinner.setByteValue( prModule.readnvTXTimeout());
			    retriesWOAckSpinner.setByteValue(prModule.readnvMaxTXRetries());
			    ackOnWakeCheck.setByteValue(prModule.readnvACKonWake());
			    cmdHaltCheck.setByteValue(prModule.readnvCMDHaltsTraffic());
			    showVersionCheck.setVisible(!isPrcModule);
			    showVersionCheck.setEnabled(!isPrcModule);
			    showVersionCheck.setByteValue(prModule.readnvShowVersion());
			}
            
            // PRC only
            if (isPrcModule) {
                boolean rcBools[];
                if (volMem) {
                    // Index 0 of the RC control bits chooses the direction radio and index 1 the
                    // latching radio. Each pair is set to opposite values, matching the packing in
                    // submit.
                    rcBools = ByteUtilities.bitsToBoolsIndexed(prModule.getRCControl());
                    slDirectionC01.setSelected(rcBools[0]);
                    slDirectionMask.setSelected(!rcBools[0]);
                    latchOpLatched.setSelected(rcBools[1]);
                    latchOpEn.setSelected(!rcBools[1]);
                    inputCheckMask.setMask(prModule.getRCStatusLineInputSelect());
                } else {
                    rcBools = ByteUtilities.bitsToBoolsIndexed(prModule.readRCControl());
                    slDirectionC01.setSelected(rcBools[0]);
                    slDirectionMask.setSelected(!rcBools[0]);
                    latchOpLatched.setSelected(rcBools[1]);
                    latchOpEn.setSelected(!rcBools[1]);
                    inputCheckMask.setMask(prModule.readRCStatusLineInputSelect());
                }
            }
            
		    // exception panel---------------------------------------------------
		    if (!isPrcModule) {
                legacyExceptOutput.setValue(prModule.getLatestException());
		    }
		    // Extended flags are read for every module type, PRC included.
		    updateExceptionFlags(prModule);
			if (!isPrcModule) {
			    legacyExceptOutput.reset();
			}
			
			//the EXMASK is stored in all memory
			parent = legacyExceptParamsBox;
            // EXMASK is read for all module types but only shown, and used for colouring, on
            // non-PRC modules.
            byte exceptionMask = volMem ? prModule.getExceptionMask() : prModule.readnvExceptionMask();
			if (!isPrcModule) {
			    legacyEXMaskText.setByteValue(exceptionMask);
			    updateExMaskChecks();
			}
			//EEXMASK0 and EEXMASK1
            byte eex0Mask = volMem ? prModule.getEEXMASK0() : prModule.readnvEEXMASK0();
            byte eex1Mask = volMem ? prModule.getEEXMASK1() : prModule.readnvEEXMASK1();
            setEEXMASK0CheckBoxes(eex0Mask);
            setEEXMASK1CheckBoxes(eex1Mask);
        
            // Module Identity: Customer ID, Firmware Version
            parent = moduleIdentityBox;
            // The customer ID is always read from non-volatile memory into the hidden field.
            customerIDText.setShortValue(prModule.readnvCustomerID());
            
            // firmwareVersion is the full text. shownVersion is what the field displays: either
            // the whole text, or the part before the first dash when the suffix number is 0.
            String firmwareVersion = prModule.readFirmwareVersion().toString(); 
            String shownVersion;
            
            // The marker letters are checked in the order c, x, v, and only the first one found is
            // used to split.
            if (firmwareVersion.contains("c") || firmwareVersion.contains("x") || firmwareVersion.contains("v")) {
            	String[] versionParts;
            	
            	if (firmwareVersion.contains("c")) {
            		versionParts = prModule.readFirmwareVersion().toString().split("c");
            		}
            	
            	else if (firmwareVersion.contains("x")) {
            		versionParts = prModule.readFirmwareVersion().toString().split("x");
            		}
            	
            	else {
            		versionParts = prModule.readFirmwareVersion().toString().split("v");
            		}

            	// versionParts[1] is the text after the first occurrence of the marker, up to a
            	// second one if any, and must be a plain integer. Otherwise Integer.parseInt
            	// throws NumberFormatException, which the CommandException handler here does not
            	// catch. Example: "2.0c7" gives suffixNumber 7.
            	int suffixNumber = Integer.parseInt(versionParts[1]);
            	
            	// This splits before every "-" and keeps the dash on the following piece, so
            	// element 0 is the text before the first dash. For "4.1-x0" the marker split gives
            	// "0", suffixNumber is 0 and the field shows "4.1". For "4.1-x3" suffixNumber is 3
            	// and the whole string is shown.
            	String[] releaseParts = prModule.readFirmwareVersion().toString().split("(?=-)");
            	
    			// A nonzero suffix shows the whole version text.
    			if (suffixNumber != 0) {
    				shownVersion = firmwareVersion;
    			} 
    			
    			else {
    				shownVersion = releaseParts[0];
    			}
            }
            
            else {
            	shownVersion = firmwareVersion;

            }
            
            firmwareVerText.setText(shownVersion);
            
            // The release text comes from ProModuleRelease built over the same module.
            releaseInfoText.setText(new ProModuleRelease(prModule).toString());
            
            // The module is saved after every read above has succeeded.
            getKnownModulesManager().saveKnownModule(module);
            
            // Security enable rules are applied last, after the options and key status have been
            // loaded.
            LockSecurityEditing(prModule);
		}
		catch (CommandException ce) { LayoutHelpers.stdErrBox(parent, ce); }
	}

	/**
	 * Bit n of the mask selects the n-th checkbox, from bit 0 BUFOVFL through bit 7 BADFRM.
	 * Example: 0x11 ticks BUFOVFL and BADCRC. Sign extension does not disturb the tests:
	 * (byte)0x80 is -128, and -128 & 0x80 is 0x80, so BADFRM is ticked.
	 */
	private void setEEXMASK0CheckBoxes(byte eexmask0_value) {
		eexmask0_bufovflCheck.setSelected( 0 != (eexmask0_value & 1<<0) );
		eexmask0_rfovflCheck.setSelected( 0 != (eexmask0_value & 1<<1) );
		eexmask0_wrfailCheck.setSelected( 0 != (eexmask0_value & 1<<2) );
		eexmask0_norfackCheck.setSelected( 0 != (eexmask0_value & 1<<3) );
		eexmask0_badcrcCheck.setSelected( 0 != (eexmask0_value & 1<<4) );
		eexmask0_badhdrCheck.setSelected( 0 != (eexmask0_value & 1<<5) );
		eexmask0_badseqCheck.setSelected( 0 != (eexmask0_value & 1<<6) );
		eexmask0_badfrmCheck.setSelected( 0 != (eexmask0_value & 1<<7) );
	}
	
	/**
	 * Bits 0 to 5 only. Bits 6 and 7 have no checkbox, so whenever submit writes this mask they go
	 * back as 0.
	 */
	private void setEEXMASK1CheckBoxes(byte eexmask1_value) {
		eexmask1_txdone.setSelected( 0 != (eexmask1_value & 1<<0) );
		eexmask1_rxwait.setSelected( 0 != (eexmask1_value & 1<<1) );
		eexmask1_unencrypt.setSelected( 0 != (eexmask1_value & 1<<2) );
		eexmask1_seqdec.setSelected( 0 != (eexmask1_value & 1<<3) );
		eexmask1_seqskip.setSelected( 0 != (eexmask1_value & 1<<4) );
		eexmask1_join.setSelected( 0 != (eexmask1_value & 1<<5) );
	}
	
	/**
	 * Empty text is skipped, so a cleared field never reaches getByteValue. Any other text
	 * recolours the exception boxes from its value.
	 */
	private void updateExMaskChecks() {
		if (!legacyEXMaskText.getText().isEmpty()) {
            byte mask = legacyEXMaskText.getByteValue(); 
			colorUsedExceptionSet(mask);
		}
	}
	
	/**
	 * True when any of the eight boxes changed. submit then writes the whole rebuilt byte.
	 */
	private boolean EEXMASK0HasChanges() {
        return (eexmask0_bufovflCheck.isChanged() ||
                eexmask0_rfovflCheck.isChanged() ||
                eexmask0_wrfailCheck.isChanged() ||
                eexmask0_norfackCheck.isChanged() ||
                eexmask0_badcrcCheck.isChanged() ||
                eexmask0_badhdrCheck.isChanged() ||
                eexmask0_badseqCheck.isChanged() ||
                eexmask0_badfrmCheck.isChanged());
    }
    
    /**
     * True when any of the six boxes changed, including the four that are hidden on modules
     * without encryption.
     */
    private boolean EEXMASK1HasChanges() {
        return (eexmask1_txdone.isChanged() ||
                eexmask1_rxwait.isChanged() ||
                eexmask1_unencrypt.isChanged() ||
                eexmask1_seqdec.isChanged() ||
                eexmask1_seqskip.isChanged() ||
                eexmask1_join.isChanged());
    }
	
	/**
	 * Inverse of setEEXMASK0CheckBoxes. Each |= widens to int and narrows back to byte implicitly,
	 * so bit 7 gives a negative byte: BUFOVFL and BADFRM ticked gives 0x81, held as -127.
	 */
	private byte getEEXMASK0ValueForWritingToModule() {
		byte mask = 0;
		
		mask |= (eexmask0_bufovflCheck.isSelected() ? 1<<0 : 0);
		mask |= (eexmask0_rfovflCheck.isSelected() ? 1<<1 : 0);
		mask |= (eexmask0_wrfailCheck.isSelected() ? 1<<2 : 0);
		mask |= (eexmask0_norfackCheck.isSelected() ? 1<<3 : 0);
		mask |= (eexmask0_badcrcCheck.isSelected() ? 1<<4 : 0);
		mask |= (eexmask0_badhdrCheck.isSelected() ? 1<<5 : 0);
		mask |= (eexmask0_badseqCheck.isSelected() ? 1<<6 : 0);
		mask |= (eexmask0_badfrmCheck.isSelected() ? 1<<7 : 0);
		
		return mask;
	}
	
	/**
	 * Bits 0 to 5 come from the six checkboxes, and bits 6 and 7 are always 0. The boxes hidden on
	 * modules without encryption still contribute their selected state.
	 */
	private byte getEEXMASK1ValueForWritingToModule() {
		byte mask = 0;
		
		mask |= (eexmask1_txdone.isSelected() ? 1<<0 : 0);
		mask |= (eexmask1_rxwait.isSelected() ? 1<<1 : 0);
		mask |= (eexmask1_unencrypt.isSelected() ? 1<<2 : 0);
		mask |= (eexmask1_seqdec.isSelected() ? 1<<3 : 0);
		mask |= (eexmask1_seqskip.isSelected() ? 1<<4 : 0);
		mask |= (eexmask1_join.isSelected() ? 1<<5 : 0);
		
		return mask;
	}
	
	/**
	 * Menu item action that writes the complement of one exception bit to one extended flag
	 * register: a 0 in that bit and 1 in all the others. For exceptionCode 0x04 it writes
	 * (byte)~0x04, which is 0xFB. A register value matching no case writes nothing but still
	 * refreshes the menus.
	 */
	private class ClearExceptionActionListener implements ActionListener {
		byte exceptionRegister;
		byte exceptionCode;
		PRModule prModule;
		/**
		 * This field shadows the outer parentTab and is where this listener's error boxes open.
		 */
		Component parentTab;
		public ClearExceptionActionListener(byte exceptionRegister, byte exceptionCode, PRModule prModule, Component parentTab) {
			this.exceptionRegister = exceptionRegister;
			this.exceptionCode = exceptionCode;
			this.prModule = prModule;
			this.parentTab = parentTab;
		}
		/**
		 * Stops with an info box while a JOIN runs. A failure reading the JOIN status or writing
		 * the register shows an error box instead.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
                if (isJoinInProgress()) {
		            showJoinActivePopup();
		            return; // stop clearing here.
		        }
                // exceptionRegister selects EEXFLAG0, EEXFLAG1 or EEXFLAG2
                switch (exceptionRegister) {
					case PRModule.REG_EEXFLAG0:
						prModule.setEEXFLAG0((byte)~exceptionCode);
						break;					
					case PRModule.REG_EEXFLAG1:
						prModule.setEEXFLAG1((byte)~exceptionCode);
						break;
					
					case PRModule.REG_EEXFLAG2:
						prModule.setEEXFLAG2((byte)~exceptionCode);
				}
		        // Re-reads both flag registers and rebuilds both menus, so the menus match
		        // whatever the module now reports.
		        updateExceptionFlags(prModule);
			} catch (CommandException ce) {
				LayoutHelpers.stdErrBox(parentTab, ce);
			}
		}
		
	}
	
	/**
	 * Blue marks settings in use, and black marks the rest.
	 */
	private static final Color COLOR_ASSOC = Color.BLUE;
	private static final Color COLOR_PLAIN = Color.BLACK;
	
	/**
	 * Blue marks the addresses the current ADDMODE uses: MYDSN and DESTDSN for DSN, the three user
	 * fields for both User and Extended User. Any other value leaves the colours unchanged. The
	 * LASTNETAD label is never recoloured here.
	 */
	private void colorAssociatedAddresses() {
		switch (networkTypeCombo.getValue()) {
		case AddressMode.NETWORK_DSN:
			dsnSourceAddrLabel.setForeground(COLOR_ASSOC);
			dsnDestAddrLabel.setForeground(COLOR_ASSOC);
			userSourceAddrLabel.setForeground(COLOR_PLAIN);
			userDestAddrLabel.setForeground(COLOR_PLAIN);
			userAddrMaskLabel.setForeground(COLOR_PLAIN);
			break;
		case AddressMode.NETWORK_USER:
			dsnSourceAddrLabel.setForeground(COLOR_PLAIN);
			dsnDestAddrLabel.setForeground(COLOR_PLAIN);
			userSourceAddrLabel.setForeground(COLOR_ASSOC);
			userDestAddrLabel.setForeground(COLOR_ASSOC);
			userAddrMaskLabel.setForeground(COLOR_ASSOC);
			break;
		case AddressMode.NETWORK_EXTU:
			dsnSourceAddrLabel.setForeground(COLOR_PLAIN);
			dsnDestAddrLabel.setForeground(COLOR_PLAIN);
			userSourceAddrLabel.setForeground(COLOR_ASSOC);
			userDestAddrLabel.setForeground(COLOR_ASSOC);
			userAddrMaskLabel.setForeground(COLOR_ASSOC);
			break;
		default:
			// do nothing
			break;
		}
	}
	
	/**
	 * Highlights whichever exception set is in use, judged only by the legacy EXMASK value.
	 */
	private void colorUsedExceptionSet(byte exMaskValue) {
		/*
		 *  The various exception boxes are inside TitledBorders, which itself 
		 *  are inside CompoundBorders (TitledBorder, empty border). We need
		 *  to modify the outside boxes.
		 */
	    TitledBorder eexBorder = (TitledBorder)((CompoundBorder)EEXParamsBox.getBorder()).getOutsideBorder();
	    TitledBorder legacyBorder = (TitledBorder)((CompoundBorder)legacyExceptParamsBox.getBorder()).getOutsideBorder();
		// Zero highlights the standard registers and nonzero highlights the legacy ones. EXMASK
		// 0x00 turns the standard title, mask labels and flag menus blue. EXMASK 0x10 turns the
		// legacy title and labels blue instead.
		if (exMaskValue == 0) { //use the EEXMASK0
			eexBorder.setTitleColor(COLOR_ASSOC);
			eexmask0_label.setForeground(COLOR_ASSOC);
			eexmask1_label.setForeground(COLOR_ASSOC);
			eexflag0_menu.setForeground(COLOR_ASSOC);
			eexflag1_menu.setForeground(COLOR_ASSOC);
			legacyBorder.setTitleColor(COLOR_PLAIN);
			legacyExceptLabel.setForeground(COLOR_PLAIN);
			legacyExMaskLabel.setForeground(COLOR_PLAIN);
		} else { //use the EXMASK
			legacyBorder.setTitleColor(COLOR_ASSOC);
			legacyExceptLabel.setForeground(COLOR_ASSOC);
			legacyExMaskLabel.setForeground(COLOR_ASSOC);
			eexBorder.setTitleColor(COLOR_PLAIN);
			eexmask0_label.setForeground(COLOR_PLAIN);
			eexmask1_label.setForeground(COLOR_PLAIN);
			eexflag0_menu.setForeground(COLOR_PLAIN);
			eexflag1_menu.setForeground(COLOR_PLAIN);
		}
		
		// setTitleColor changes only the border object, so both boxes are repainted to show the
		// new colours.
		EEXParamsBox.repaint();
		legacyExceptParamsBox.repaint();
	}
	
	/**
	 * Makes the given radio buttons mutually exclusive. The group is not stored, and the buttons
	 * keep it reachable through their models.
	 */
	public static void groupRadios(BitRadioButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (BitRadioButton button : buttons) {
            group.add(button);
        }
	}
	
	/**
	 * Reads EEXFLAG0 and EEXFLAG1 through their wrapper classes, shows each as a hex byte, and
	 * rebuilds both menus: a header when any bit is set, then one item per set bit whose listener
	 * clears just that bit. Each menu is enabled only while it has exceptions. A CommandException
	 * shows an error box.
	 */
	private void updateExceptionFlags(PRModule prModule) {
		try {
			ExtendedExceptionFlag0 eexFlag0 = new ExtendedExceptionFlag0(prModule);
			ExtendedExceptionFlag1 eexFlag1 = new ExtendedExceptionFlag1(prModule);
			
	    	eexflag0Output.setValue(eexFlag0.toByte());
	    	eexflag0Output.reset();
	    	eexflag1Output.setValue(eexFlag1.toByte());
	    	eexflag1Output.reset();
	            
	    	// removeAll drops the previous items and their listeners, so items never pile up
	    	// across calls.
	    	eexflag0_menu.removeAll();
	    	eexflag1_menu.removeAll();
	    	    	
	    	
	    	// The header is added only when at least one bit is set.
	    	if (eexFlag0.hasAnyExceptions()) {
				// Header label saying that you can click an exception to clear it.
				JLabel header0 = new JLabel("Click an exception below to clear:");
				Font hFont = new Font("Default", Font.PLAIN, 14);
				header0.setFont(hFont);
				eexflag0_menu.add(header0);
			}
	    	if (eexFlag0.hasBufferOverflow()) {
				JMenuItem bufovflMenuItem = new JMenuItem("Bit 0 - BUFOVFL: Internal RXD UART buffer overflowed");
				eexflag0_menu.add(bufovflMenuItem);
				// Each listener captures this prModule and the bit constant for its row, so a
				// click clears that bit on the module read here.
				bufovflMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_BUFOVFL, prModule, parentTab));
	    	}
	    	if (eexFlag0.hasRFOverflow()) {
				JMenuItem rfovflMenuItem = new JMenuItem("Bit 1 - RFOVFL: Internal TXD UART packet buffer overflowed");
				eexflag0_menu.add(rfovflMenuItem);
				rfovflMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_RFOVFL, prModule, parentTab));
	    	}
	    	if (eexFlag0.hasWriteRegisterFailed()) {
				JMenuItem writeregfailedMenuItem = new JMenuItem("Bit 2 - WRFAIL: Attempted write to register failed");
				eexflag0_menu.add(writeregfailedMenuItem);
				writeregfailedMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_WRITEREGFAILED, prModule, parentTab));
	    	}
	    	if (eexFlag0.hasNoRFAck()) {
				JMenuItem noRFAckMenuItem = new JMenuItem("Bit 3 - NORFACK: Acknowledgment not received after maximum number of retries");
				eexflag0_menu.add(noRFAckMenuItem);
				noRFAckMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_NORFACK, prModule, parentTab));
	    	}
	    	if (eexFlag0.hasBadCRC()) {
				JMenuItem badcrcMenuItem = new JMenuItem("Bit 4 - BADCRC: Bad CRC detected on incoming packet");
				eexflag0_menu.add(badcrcMenuItem);
				badcrcMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_BADCRC, prModule, parentTab));
	    	}
	    	if (eexFlag0.hasBadHeader()) {
				JMenuItem badheaderMenuItem = new JMenuItem("Bit 5 - BADHEADER: Bad CRC detected in packet header");
				eexflag0_menu.add(badheaderMenuItem);
				badheaderMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_BADHEADER, prModule, parentTab));
	    	}
	    	if (eexFlag0.hasBadSequenceId()) {
				JMenuItem badseqidMenuItem = new JMenuItem("Bit 6 - BADSEQID: Sequence ID was incorrect in ACK packet");
				eexflag0_menu.add(badseqidMenuItem);
				badseqidMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_BADSEQID, prModule, parentTab));
	    	}
	    	if (eexFlag0.hasBadFrameType()) {
				JMenuItem badframetypeMenuItem = new JMenuItem("Bit 7 - BADFRAMETYPE: Attempted transmit with Invalid setting in reg:ADDMODE or invalid packet type in received packet header");
				eexflag0_menu.add(badframetypeMenuItem);
				badframetypeMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG0, PRModule.EEX_BADFRAMETYPE, prModule, parentTab));
	    	}
	    	
	    	if (eexFlag1.hasAnyExceptions()) {
				// Header label saying that you can click an exception to clear it.
				JLabel header1 = new JLabel("Click an exception below to clear:");
				Font hFont = new Font("Default", Font.PLAIN, 14);
				header1.setFont(hFont);
				eexflag1_menu.add(header1);
			}
	    	if (eexFlag1.hasTxDone()) {
				JMenuItem txdoneMenuItem = new JMenuItem("Bit 0 - TXDONE: A data packet has been transmitted.");
				eexflag1_menu.add(txdoneMenuItem);
				txdoneMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG1, PRModule.EEX_TXDONE, prModule, parentTab));
	    	}
	    	if (eexFlag1.hasRxWait()) {
				// RXWAIT gets no listener and is disabled, since its text says writing EEXFLAG1
				// does not clear it.
				JMenuItem rxwaitMenuItem = new JMenuItem("Bit 1 - RXWAIT: Received data bytes are waiting to be read (cleared by reading or discarding all data, not by writing EEXFLAG1).");
				eexflag1_menu.add(rxwaitMenuItem);
				rxwaitMenuItem.setEnabled(false);
	    	}
	    	if (eexFlag1.hasUnencryptReceived()) {
				JMenuItem unencryptMenuItem = new JMenuItem("Bit 2 - UNENCRYPT: Received packet was not encrypted.  This can only occur when SECOPT:EN_UNENC=1.");
				eexflag1_menu.add(unencryptMenuItem);
				unencryptMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG1, PRModule.EEX_UNENCRYPT, prModule, parentTab));
	    	}
	    	if (eexFlag1.hasSequenceNumberDecrement()) {
				JMenuItem seqdecMenuItem = new JMenuItem("Bit 3 - SECDEC: Received encrypted packet sequence number is less than previous.");
				eexflag1_menu.add(seqdecMenuItem);
				seqdecMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG1, PRModule.EEX_SEQDEC, prModule, parentTab));
	    	}
	    	if (eexFlag1.hasSequenceNumberSkip()) {
				JMenuItem seqskipMenuItem = new JMenuItem("Bit 4 - SEQSKIP: Received encrypted sequence number is more than one higher the previous sequence number.");
				eexflag1_menu.add(seqskipMenuItem);
				seqskipMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG1, PRModule.EEX_SEQSKIP, prModule, parentTab));
	    	}
	    	if (eexFlag1.hasJoinStarted()) {
				JMenuItem joinstartedMenuItem = new JMenuItem("Bit 5 - JOIN: A JOIN operation has been started, which can result in register changes.");
				eexflag1_menu.add(joinstartedMenuItem);
				joinstartedMenuItem.addActionListener(new ClearExceptionActionListener(PRModule.REG_EEXFLAG1, PRModule.EEX_JOIN, prModule, parentTab));
	    	}
	    	// A menu with no set exceptions is disabled, leaving only its title visible.
	    	eexflag0_menu.setEnabled(eexFlag0.hasAnyExceptions());
	    	eexflag1_menu.setEnabled(eexFlag1.hasAnyExceptions());
		} catch (CommandException ce) {
			LayoutHelpers.stdErrBox(parentTab, ce);
		}
	}
	/*
	 * Returns true if JOIN is in progress, else false
	 */
	private boolean isJoinInProgress() throws CommandException {
        byte joinst = ((PRModule)parentTab.getActiveModule()).getJoinStatus();
        return (joinst & 0x40) != 0;
    }
	
	/**
	 * Shared by submit, exception clearing and both key dialogs when a JOIN is running.
	 */
	private void showJoinActivePopup() {
	    LayoutHelpers.stdInfoBox(parentTab, "A JOIN operation is in progress and serial writes are prohibited.");
	}
	
	/**
	 * The JOIN check runs before the dialog opens. The dialog is modal and shows itself in its
	 * constructor, so this call returns only after it closes, and then frees its hidden owner.
	 */
	private void openWriteKeyDialog() {
		try {
	        // check if join is in progress, if so, display info box and return		
            if (isJoinInProgress()) {
                showJoinActivePopup();
                return;
            } else { 
            // The dialog object is not kept. All of its work happens in its own button listeners
            // before it closes.
            JFrame owner = new JFrame();
            new WriteKeyDialog(owner, "Write Key");
            owner.dispose();
            }
		} catch (CommandException ce) {
	    	LayoutHelpers.stdErrBox(parentTab, ce);
		}
	}
	
	/**
	 * Mirrors openWriteKeyDialog for clearing keys: a JOIN check, then a modal ClearKeyDialog
	 * owned by a throwaway JFrame that is disposed once the dialog returns.
	 */
	private void openClearKeyDialog() {
		try {
            // check if join is in progress, if so, display info box and return
            if (isJoinInProgress()) {
                showJoinActivePopup();
                return;
            } else {
	        JFrame owner = new JFrame();
	        new ClearKeyDialog(owner, "Clear Key");
	        owner.dispose();
            }
		} catch (CommandException ce) {
	    	LayoutHelpers.stdErrBox(parentTab, ce);
		}
	}

	/**
	 * Modal dialog with two key-type checkboxes and Clear Key and Cancel buttons. One or both key
	 * types can be cleared in one action. Its clearKeyButton field shadows the outer button of the
	 * same name.
	 */
	private class ClearKeyDialog extends JDialog {
    	
        /**
         * Both panels keep JPanel's default FlowLayout, so components appear in the order they are
         * added, and the BorderLayout position arguments do not affect their placement.
         */
        JPanel keyChoiceButtonPanel = new JPanel();
        JPanel actionButtonPanel = new JPanel();
        
        BitCheckBox nknBox = new BitCheckBox("Non-Volatile Key");
        BitCheckBox nkvBox = new BitCheckBox("Volatile Key");
        JButton clearKeyButton;
        JButton cancelButton;
        
        JLabel messageLabel = new JLabel(""); // for warnings
        
        /**
         * The dialog is modal and setVisible(true) is the last statement, so all setup must come
         * before it. The constructor returns only after the dialog closes.
         */
        public ClearKeyDialog(JFrame parent, String title) {
        	super(parent, title, true);

        	keyChoiceButtonPanel.add(nknBox, BorderLayout.WEST);
        	keyChoiceButtonPanel.add(nkvBox, BorderLayout.EAST);
        	keyChoiceButtonPanel.add(messageLabel, BorderLayout.SOUTH);
        	
			clearKeyButton = new JButton("Clear Key");
			cancelButton = new JButton("Cancel");
			
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ClearKeyDialog.this.setVisible(false);
					ClearKeyDialog.this.dispose(); // destroy window
				}
			});
			
			clearKeyButton.addActionListener(new ClearKeyActionListener());
			
			// button panel contents
			actionButtonPanel.add(clearKeyButton, BorderLayout.WEST);
			actionButtonPanel.add(cancelButton, BorderLayout.EAST);
				
			// combine panels into whole layout
        	getContentPane().add(keyChoiceButtonPanel, BorderLayout.CENTER);
			getContentPane().add(actionButtonPanel, BorderLayout.SOUTH);
			
	        this.setSize(KEY_DIALOG_DIMENSION);
			this.setLocation(700,300);
			this.setVisible(true);
        }
        
        private class ClearKeyActionListener implements ActionListener {

			public void actionPerformed(ActionEvent e) {
				// With neither key type ticked the dialog stays open and shows a red prompt, and
				// the module is not called.
				if ( ! (nknBox.isSelected() || nkvBox.isSelected()) ) {
					messageLabel.setText("Please select a key type.");
					messageLabel.setForeground(Color.RED);
					return;
				}
				else {
					PRModule prModule = (PRModule) parentTab.getActiveModule();
					
					try {
						// 2 selects the non-volatile key, 1 the volatile key
						if (nknBox.isSelected()) {
							// The non-volatile key is cleared before the volatile one. If the
							// first call throws, the second is skipped.
							prModule.ClearKey(PRModule.NKN_KEY_TYPE);
						}
						if (nkvBox.isSelected()) {
							prModule.ClearKey(PRModule.NKV_KEY_TYPE);
						}
                        // Runs once after all clears, updating the LEDs and the security locks.
                        UpdateSecurityStatus();
					} catch (CommandException ce) {
						LayoutHelpers.stdErrBox(parentTab, ce);						
					} finally {
						// The finally block closes the dialog whether the clear succeeded or
						// failed.
						ClearKeyDialog.this.setVisible(false);
						ClearKeyDialog.this.dispose();
					}
				}
			}
        }
    }
	
	/**
	 * Modal dialog like ClearKeyDialog, with a HexKeyText at the top for the key. The same key
	 * bytes go to each ticked key type.
	 */
	private class WriteKeyDialog extends JDialog {

		HexKeyText keyText = new HexKeyText();
	    
        JPanel keyChoiceButtonPanel = new JPanel();
        JPanel actionButtonPanel = new JPanel();
        
        BitCheckBox nknBox = new BitCheckBox("Non-Volatile Key");
        BitCheckBox nkvBox = new BitCheckBox("Volatile Key");
        JButton writeKeyButton;
        JButton cancelButton;
        
        JLabel messageLabel = new JLabel(""); // for warnings
        
        /**
         * As in ClearKeyDialog, setVisible(true) comes last and blocks until the dialog closes.
         */
        public WriteKeyDialog(JFrame parent, String title) {
			super(parent, title, true);

			// hangs on the west for one-check
			keyChoiceButtonPanel.add(nknBox, BorderLayout.WEST);
			// hangs on the east for other-check
			keyChoiceButtonPanel.add(nkvBox, BorderLayout.EAST);
			
			// hangs on the south for warnings
        	keyChoiceButtonPanel.add(messageLabel, BorderLayout.SOUTH);
			
			writeKeyButton = new JButton("Write Key");
			cancelButton = new JButton("Cancel");
			
			writeKeyButton.addActionListener(new WriteKeyActionListener());
			
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					WriteKeyDialog.this.setVisible(false);
					WriteKeyDialog.this.dispose(); 
				}
			});
			
			// button panel contents
			actionButtonPanel.add(writeKeyButton, BorderLayout.WEST);
			actionButtonPanel.add(cancelButton, BorderLayout.EAST);
			
			// entire panel layout
			getContentPane().add( 
					spaceHorz(0, horzStrut(2), keyText, horzStrut(2)), 
					BorderLayout.NORTH );
        	getContentPane().add(keyChoiceButtonPanel, BorderLayout.CENTER);
			getContentPane().add(actionButtonPanel, BorderLayout.SOUTH);
			
			this.setSize(KEY_DIALOG_DIMENSION);
			this.setLocation(700, 300);
			this.setVisible(true);
		}

		private class WriteKeyActionListener implements ActionListener {

			/**
			 * With no key type ticked the dialog shows a red prompt and stays open. Otherwise it
			 * writes the key and closes in every case.
			 */
			public void actionPerformed(ActionEvent e) {
			    
				if ( ! (nknBox.isSelected() || nkvBox.isSelected())) {
					messageLabel.setText("Please select a key type.");
					messageLabel.setForeground(Color.RED);
					return;
				}
				else {
					PRModule prModule = (PRModule) parentTab.getActiveModule();
					// The key text is converted once, before any write, so both key types receive
					// identical bytes.
					byte[] keyValue = keyText.getBytes();
					try {
						// 2 selects the non-volatile key, 1 the volatile key
						if (nknBox.isSelected()) {
							// Non-volatile first. A throw there skips the volatile write and goes
							// to the error box.
							prModule.WriteKey(keyValue, PRModule.NKN_KEY_TYPE);
						}
						if (nkvBox.isSelected()) {
							prModule.WriteKey(keyValue, PRModule.NKV_KEY_TYPE);
						}
                        // Updates the LEDs and security locks once, after both writes.
                        UpdateSecurityStatus();
					} catch (CommandException ce) {
						LayoutHelpers.stdErrBox(parentTab, ce);
					} finally {
						WriteKeyDialog.this.setVisible(false);
						WriteKeyDialog.this.dispose();
					}					
				}
			}		
		}
	}
	
}

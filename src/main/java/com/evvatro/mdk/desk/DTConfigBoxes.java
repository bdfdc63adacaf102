/*
 * Builds the Swing panels for configuring a DTModule and moves settings between those controls and
 * the module. Four boxes (memory, networking, radio, module identity) are laid out in the
 * constructor, and a GPIO box is delegated to DTGPIOBox. refresh(Module) loads the controls from
 * the module: it always reads the non-volatile node configuration, overlays the volatile values
 * when volatile memory is selected, and then reads live state. submit(Module) writes back through
 * writeVol or writeNV, depending on the memory radio. Only after a successful write does it save
 * the known module and clear the dirty marks. The module from the last refresh is kept so the
 * joined-node buttons can act on it.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.BitRadioButton;
import com.evvatro.mdk.desk.widget.ByteCheckBox;
import com.evvatro.mdk.desk.widget.ByteIndexCombo;
import com.evvatro.mdk.desk.widget.ByteValueCombo;
import com.evvatro.mdk.desk.widget.DecByteText;
import com.evvatro.mdk.desk.widget.HexIntText;
import com.evvatro.mdk.desk.widget.HexKeyText;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.Resettable;
import com.evvatro.mdk.desk.widget.StandardCombo;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.param.FAConfiguration;
import com.evvatro.mdk.module.param.NodeConfiguration;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Concrete config boxes for DTModule. The Box getters hand the composed panels to the owning tab.
 */
public class DTConfigBoxes extends ModuleConfigBoxes {
	//Device type
	private JLabel					devTypeLabel		= new JLabel("Device Type");
	/**
	 * The constructor puts these three in one ButtonGroup, so exactly one device type is selected.
	 * writeNV maps that selection to a NodeConfiguration device code.
	 */
	private BitRadioButton			apDeviceRadio		= new BitRadioButton("AP - Access Point");
	private BitRadioButton			edDeviceRadio		= new BitRadioButton("ED - End Device");
	private BitRadioButton			reDeviceRadio		= new BitRadioButton("RE - Range Extender");

	//Networking stuff
	private JLabel					encryptionLabel		= new JLabel("Encryption Key");
	/**
	 * Holds the AES key. refresh fills it from the module, or with 16 zero bytes when no DTModule
	 * is active.
	 */
	private HexKeyText				encryptionText		= new HexKeyText();
	private JLabel					addressLabel		= new JLabel("Address");
	private HexIntText				addressText			= new HexIntText();
	private JLabel					addBytesLabel		= new JLabel("4 bytes");
	private JLabel					networkLabel		= new JLabel("Network ID");
	private HexIntText				networkText			= new HexIntText();
	private JLabel					netBytesLabel		= new JLabel("4 bytes");
	/**
	 * Lists joined node addresses as hex strings written by refreshAssociates. removeNode and
	 * removeAllNodes parse those strings back into ints.
	 */
	private StandardCombo			nodesCombo			= new StandardCombo(new String[0]);
	private JButton					remNodeButton		= new JButton("Remove Node");
	private JButton					remAllButton		= new JButton("Remove All");

	//Hopping stuff
	private String[]				txFHPowerNames		= { "+1", "0", "-2", "-4", "-6", "-8",
			"-10", "-12", "-14", "-16", "-18", "-20", "-22", "-24", "-26", "-28", "-30",
			"-55 or less" };
	/**
	 * Paired with txFHPowerNames index by index; both arrays hold 18 entries.
	 */
	private byte[]					txFHPowerValues		= { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05,
			0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11 };
	//Agile stuff
	private String[]				txFAPowerNames		= { "-30", "-20", "-15", "-10", "-5", "0",
			"5", "7", "10" };
	/**
	 * Paired with txFAPowerNames index by index, nine entries each. For example, the name "-30"
	 * goes with 0x00 and "10" with 0x08.
	 */
	private byte[]					txFAPowerValues		= { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05,
			0x06, 0x07, 0x08 };
	private JLabel					txPowerLabel		= new JLabel("TX Power");
	/**
	 * The TX power combo is built on the agility table, so its byte value is one of 0x00 to 0x08.
	 */
	private ByteValueCombo			txPowerCombo		= new ByteValueCombo(txFAPowerNames,
			txFAPowerValues);
	private String[]				dataRateStrings		= { "1200", "2400", "4800", "9600",
			"14400", "19200", "28800", "38400", "57600", "115200" };
	private JLabel					dataRateLabel		= new JLabel("Data Rate");
	/**
	 * The combo's byte value is compared against NodeConfiguration baud codes such as BAUD_9600
	 * and written back as baudRateCode.
	 */
	private ByteIndexCombo			dataRateCombo		= new ByteIndexCombo(dataRateStrings);
	private JLabel					ambientRSSILabel	= new JLabel("RSSI Readback");
	private JLabel					dataUnitsLabel		= new JLabel("bps");

	/**
	 * Display only: readState fills it from the module's ambient RSSI, and the constructor makes
	 * it non-editable.
	 */
	private DecByteText				ambientRSSIText	= new DecByteText();
	/**
	 * Enabled only for an end device while volatile memory is selected. Both the ED item listener
	 * and enableNonVolatile keep this rule.
	 */
	private ByteCheckBox			enableSleepCheck	= new ByteCheckBox("Enable SLEEP (ED Only)");

	private DTGPIOBox				dtGPIOBox;

	//Name Rank Serial box
	private JTextField				nameRankSerial		= LayoutHelpers.stdTextField(20);
	//End Name Rank Serial box

	//Frequency Agility stuff
	private BitRadioButton			fhssRadio			= new BitRadioButton(
			"Frequency Hopping (FHSS)");
	private BitRadioButton			faRadio				= new BitRadioButton(
			"Frequency Agility (FA)");
	private ByteCheckBox			channel0Check		= new ByteCheckBox("904.5");
	private ByteCheckBox			channel1Check		= new ByteCheckBox("911.5");
	private ByteCheckBox			channel2Check		= new ByteCheckBox("918.5");
	private ByteCheckBox			channel3Check		= new ByteCheckBox("925.5");
	private JLabel frequencyChannelLabel = new JLabel("Frequency Channel");
	/**
	 * Single-channel picker shown instead of the four agility checkboxes on F868 modules. Its
	 * index is translated to a channel number by comboIndexToChannelNumber.
	 */
	private ByteIndexCombo frequencyChannelCombo = new ByteIndexCombo(DTModule.makeChannelComboBoxValues());

	/**
	 * Address read by the last readNodeConfiguration. writeNV compares against it to decide
	 * whether to fire an address-change event.
	 */
	private int oldAddress = 0;
	/**
	 * Set by every refresh. removeNode and removeAllNodes do nothing unless it is a DTModule.
	 */
	private Module module = null;
	/**
	 * The outside listener, told of memory-type changes only when okToChangeMemoryTypes allows
	 * them.
	 */
	private ActionListener memTypeListener = null;
	private Box registerMemoryBox;
	private Box networkParamsBox;
	private Box nameRankSerialBox;

	public DTConfigBoxes(ModuleConfigurationTab parentTab) {
		super(parentTab);

		//Create the remaining box
		dtGPIOBox = new DTGPIOBox(this);

		//Construct the register and memory box component
		writeNonVolRadio.setSelected(true);
		// Grouping the volatile and non-volatile radios makes them exclusive. maybeChangeMemType
		// relies on this when it re-selects the other button to undo a refused click.
		ButtonGroup memTypeGroup = new ButtonGroup();
		memTypeGroup.add(writeVolMemRadio);
		memTypeGroup.add(writeNonVolRadio);
		edDeviceRadio.setSelected(true);
		ButtonGroup devTypeGroup = new ButtonGroup();
		devTypeGroup.add(apDeviceRadio);
		devTypeGroup.add(edDeviceRadio);
		devTypeGroup.add(reDeviceRadio);

		remNodeButton.setEnabled(false);
		remAllButton.setEnabled(false);
		// Selecting a joined node enables Remove Node. Each remove button reads the module and
		// reloads the list after deleting.
		nodesCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nodeSelected();
			}
		});
		remNodeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeNode();
			}
		});
		remAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeAllNodes();
			}
		});

		// These starting values match the defaults that refresh restores when no DTModule is
		// active.
		txPowerCombo.setValue((byte) 1);
		dataRateCombo.setValue(NodeConfiguration.BAUD_9600);
		ambientRSSIText.setEditable(false);
		enableSleepCheck.setHorizontalTextPosition(SwingConstants.LEFT);
		// When AP or RE is chosen, the group deselects ED and this listener fires too. The sleep
		// box therefore tracks every device-type change, not just clicks on ED.
		edDeviceRadio.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				enableSleepCheck.setEnabled(edDeviceRadio.isSelected()
						&& writeVolMemRadio.isSelected());
			}
		});

		//Frequency Agility(FA) / Frequency Hopping(FHSS)
		fhssRadio.setEnabled(false);
		// The hopping radio stays hidden and disabled, so FA remains the selected mode unless code
		// elsewhere changes it.
		fhssRadio.setVisible(false);
		faRadio.setSelected(true);
		ButtonGroup freqTypeGroup = new ButtonGroup();
		freqTypeGroup.add(fhssRadio);
		freqTypeGroup.add(faRadio);
		// One listener is shared by both mode radios, so the channel checkboxes follow whichever
		// radio becomes selected.
		ActionListener faListener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				handleFreqChange();
			}
		};
		fhssRadio.addActionListener(faListener);
		faRadio.addActionListener(faListener);

		nameRankSerial.setEditable(false);

		// These are the controls whose changed state resetAllResettables clears after a load or a
		// successful write. A new editable control must be added here to get the same handling.
		setResettablesCollection(new Resettable[] { apDeviceRadio, edDeviceRadio, reDeviceRadio,
				encryptionText, addressText, networkText, txPowerCombo, dataRateCombo,
				enableSleepCheck, channel0Check, channel1Check, channel2Check, channel3Check,
				frequencyChannelCombo, dtGPIOBox });

		//Compose the register and memory component
		LayoutHelpers.shrinkWrap(new AbstractButton[] { writeVolMemRadio, writeNonVolRadio });
		registerMemoryBox = LayoutHelpers.spaceHorz(11, writeVolMemRadio, writeNonVolRadio);
		registerMemoryBox.setBorder(LayoutHelpers.createTitledBorder("Memory"));
		//End register and memory box

		//Compose the networkparams component
		JLabel fillerLabel1 = new JLabel();
		JLabel fillerLabel2 = new JLabel();
		LayoutHelpers.matchSize(new JComponent[] { devTypeLabel, fillerLabel1, fillerLabel2,
				addressLabel, networkLabel });
		LayoutHelpers
				.shrinkWrap(new AbstractButton[] { apDeviceRadio, edDeviceRadio, reDeviceRadio });
		LayoutHelpers.matchSize(new JComponent[] { apDeviceRadio, edDeviceRadio, reDeviceRadio });
		LayoutHelpers.matchSize(new JComponent[] { remNodeButton, remAllButton });
		// Initial text only. refresh replaces it with the module's key or with zero bytes.
		encryptionText.setText("DD DD DD DD DD DD DD DD DD DD DD DD DD DD DD DD");
		// Each device-type row starts with a label sized to match the address and network labels.
		// That keeps the radios lined up with the text fields below.
		networkParamsBox = LayoutHelpers.spaceVert(5,
				LayoutHelpers.spaceHorz(5, devTypeLabel, apDeviceRadio, LayoutHelpers.horzGlue()),
				LayoutHelpers.spaceHorz(5, fillerLabel1, edDeviceRadio, LayoutHelpers.horzGlue()),
				LayoutHelpers.spaceHorz(5, fillerLabel2, reDeviceRadio, LayoutHelpers.horzGlue()),
				LayoutHelpers.leftJustify(encryptionLabel),
				LayoutHelpers.leftJustify(encryptionText),
				LayoutHelpers.spaceHorz(5, addressLabel, addressText, addBytesLabel),
				LayoutHelpers.spaceHorz(5, networkLabel, networkText, netBytesLabel),
				LayoutHelpers.spaceHorz(5, new JLabel("Joined Modules"), nodesCombo),
				LayoutHelpers.spaceHorz(5, remNodeButton, remAllButton));
		networkParamsBox.setBorder(LayoutHelpers.createTitledBorder("Networking"));
		//End networkparams

		//Compose the radio params box component
		LayoutHelpers.matchSize(new JComponent[] { txPowerLabel, dataRateLabel, ambientRSSILabel });
		LayoutHelpers.matchSize(new JComponent[] { txPowerCombo, dataRateCombo, ambientRSSIText });
		LayoutHelpers
				.shrinkWrap(new AbstractButton[] { enableSleepCheck, fhssRadio, faRadio });

		// Assigned to the inherited field that getRadioParamsBox returns. writeVol, writeNV and
		// the read methods also use it as the error-dialog parent.
		radioParamsBox = LayoutHelpers.spaceVert(5, LayoutHelpers.spaceVert(0,
				LayoutHelpers.leftJustify(fhssRadio), LayoutHelpers.leftJustify(faRadio),
				LayoutHelpers.spaceHorz(5, LayoutHelpers.horzStrut(5), channel0Check, channel1Check,
						channel2Check, channel3Check)),
				LayoutHelpers.spaceHorz(5, frequencyChannelLabel, frequencyChannelCombo),
				LayoutHelpers.spaceHorz(5, txPowerLabel, txPowerCombo, new JLabel("dBm"),
						LayoutHelpers.horzGlue()),
				LayoutHelpers.spaceHorz(5, dataRateLabel, dataRateCombo, dataUnitsLabel,
						LayoutHelpers.horzGlue()),
				LayoutHelpers.spaceHorz(5, ambientRSSILabel, ambientRSSIText, new JLabel("dBm"),
						LayoutHelpers.horzGlue()), LayoutHelpers.leftJustify(enableSleepCheck));

		radioParamsBox.setBorder(LayoutHelpers.createTitledBorder("Radio"));
		//Radio params box end

		//Compose Name Rank Serial component
		nameRankSerialBox = LayoutHelpers.leftJustify(nameRankSerial);
		nameRankSerialBox.setBorder(LayoutHelpers.createTitledBorder("Module Identity"));
		//End Name Rank Serial component

		//Register the context help strings
		HelpManager hm = getHelpManager();
		// Labels and their controls are registered under the same key, so either one leads to the
		// same help topic.
		hm.addClient(writeVolMemRadio, HelpKeys.VOL_MEM);
		hm.addClient(writeNonVolRadio, HelpKeys.NON_VOL_MEM);
		hm.addClient(devTypeLabel, HelpKeys.DEVICE_TYPE);
		hm.addClient(apDeviceRadio, HelpKeys.DEVICE_TYPE);
		hm.addClient(edDeviceRadio, HelpKeys.DEVICE_TYPE);
		hm.addClient(reDeviceRadio, HelpKeys.DEVICE_TYPE);

		hm.addClient(encryptionLabel, HelpKeys.ENCRYPTION_KEY);
		hm.addClient(encryptionText, HelpKeys.ENCRYPTION_KEY);
		hm.addClient(addressLabel, HelpKeys.LOCAL_ADDRESS);
		hm.addClient(addressText, HelpKeys.LOCAL_ADDRESS);
		hm.addClient(networkLabel, HelpKeys.NETWORK_ID);
		hm.addClient(networkText, HelpKeys.NETWORK_ID);

		hm.addClient(nodesCombo, HelpKeys.JOINED_NODES);
		hm.addClient(remNodeButton, HelpKeys.JOINED_NODES);
		hm.addClient(remAllButton, HelpKeys.JOINED_NODES);

		hm.addClient(faRadio, HelpKeys.FREQ_AGILITY);
		hm.addClient(channel0Check, HelpKeys.FREQ_AGILITY);
		hm.addClient(channel1Check, HelpKeys.FREQ_AGILITY);
		hm.addClient(channel2Check, HelpKeys.FREQ_AGILITY);
		hm.addClient(channel3Check, HelpKeys.FREQ_AGILITY);

		hm.addClient(frequencyChannelCombo, HelpKeys.SINGLE_CHANNEL_SELECTION);

		hm.addClient(txPowerLabel, HelpKeys.TX_POWER);
		hm.addClient(txPowerCombo, HelpKeys.TX_POWER);
		hm.addClient(dataRateLabel, HelpKeys.DATA_RATE);
		hm.addClient(dataRateCombo, HelpKeys.DATA_RATE);

		hm.addClient(ambientRSSILabel, HelpKeys.RSSI_LAST_PACKET);
		hm.addClient(ambientRSSIText, HelpKeys.RSSI_LAST_PACKET);
		hm.addClient(enableSleepCheck, HelpKeys.SLEEP_MODE);

		hm.addClient(nameRankSerial, HelpKeys.MODULE_IDENTITY);
	} //end ctor

	/**
	 * Stores the caller's listener and puts a gate listener on both memory radios. The caller is
	 * reached only through maybeChangeMemType.
	 */
	public void addMemTypeListener(ActionListener listener) {
		memTypeListener = listener;
		ActionListener realListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				maybeChangeMemType(e);
			}
		};
		writeVolMemRadio.addActionListener(realListener);
		writeNonVolRadio.addActionListener(realListener);
	}

	/**
	 * Passes the event on when the inherited check allows a change. Otherwise it restores the
	 * previous selection, so the memory mode appears unchanged.
	 */
	private void maybeChangeMemType(ActionEvent e) {
		if (okToChangeMemoryTypes()) {
			memTypeListener.actionPerformed(e);
		} else {
			// Selecting the opposite radio in the group undoes the click. For example, a refused
			// click on volatile re-selects non-volatile.
			JRadioButton button = (JRadioButton) e.getSource();
			if (button == writeVolMemRadio) {
				writeNonVolRadio.setSelected(true);
			} else {
				writeVolMemRadio.setSelected(true);
			}
		}
	}

	/**
	 * Agility channel checkboxes are editable only while FA mode is selected.
	 */
	private void handleFreqChange() {
		boolean faEnable = faRadio.isSelected();
		channel0Check.setEnabled(faEnable);
		channel1Check.setEnabled(faEnable);
		channel2Check.setEnabled(faEnable);
		channel3Check.setEnabled(faEnable);
	}

	/**
	 * A selected index of -1 means no node is selected, which keeps Remove Node disabled.
	 */
	private void nodeSelected() {
		int selIndex = nodesCombo.getSelectedIndex();
		remNodeButton.setEnabled(selIndex > -1);
	}

	/**
	 * Deletes the selected associate from the module, then re-reads the list so the combo matches
	 * the module. A CommandException is reported next to the networking box.
	 */
	private void removeNode() {
		if (!(module instanceof DTModule))
			return;
		DTModule m = (DTModule) module;
		try {
			// The item is a hex string written by refreshAssociates, so parseHexInt recovers the
			// address.
			String addrStr = nodesCombo.getSelectedItem().toString();
			int addr = ByteUtilities.parseHexInt(addrStr);
			m.deleteAssociate(addr);
			refreshAssociates(m);
		} catch (CommandException ce) {
			LayoutHelpers.stdErrBox(networkParamsBox, ce);
		}
	}

	/**
	 * Deletes each listed associate in list order. The list is refreshed once, after the loop. If
	 * any delete throws, the remaining ones are skipped and the error dialog is shown.
	 */
	private void removeAllNodes() {
		if (!(module instanceof DTModule))
			return;
		DTModule m = (DTModule) module;
		ComboBoxModel model = nodesCombo.getModel();
		try {
			// The combo is not changed inside the loop, so the model size stays fixed while it is
			// walked.
			for (int i = 0; i < model.getSize(); i++) {
				String addrStr = model.getElementAt(i).toString();
				int addr = ByteUtilities.parseHexInt(addrStr);
				m.deleteAssociate(addr);
			}
			refreshAssociates(m);
		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(networkParamsBox, e);
		}
	}

	/**
	 * Rebuilds the joined-module list from the module: clear, read the count, then read that many
	 * addresses and show each in hex.
	 */
	private void refreshAssociates(DTModule m) throws CommandException {
		nodesCombo.removeAllItems();
		// The count is a byte, so only a positive value leads to reading the list. Zero or a
		// negative value leaves the combo empty.
		byte count = m.readAssociatesCount();
		if (count > 0) {
			int[] assocs = m.readAssociatesList(count);
			for (int assoc : assocs)
				nodesCombo.addItem(ByteUtilities.toHexString(assoc));
		}
		// Remove All is usable only when at least one associate was read.
		remAllButton.setEnabled(count > 0);
	}

	//getters

	public Box getRegisterMemoryBox() {
		return registerMemoryBox;
	}

	public Box getNetworkParamsBox() {
		return networkParamsBox;
	}

	public Box getRadioParamsBox() {
		return radioParamsBox;
	}

	/**
	 * The GPIO panel belongs to dtGPIOBox and is returned as that box builds it.
	 */
	public Box getGPIOParamsBox() {
		return dtGPIOBox.getGPIOParamsBox();
	}

	public Box getNameRankSerialBox() {
		return nameRankSerialBox;
	}

	//submit, refresh etc
	public void submit(Module m) {
		// The memory radio chooses the write path: volatile writes only runtime settings, while
		// non-volatile writes the whole node configuration.
		boolean writeVol = writeVolMemRadio.isSelected();

		DTModule dtm = (DTModule)m;
		boolean written;
		if (writeVol)
			written = writeVol(dtm);
		else
			written = writeNV(dtm);
		// A failed write, already reported in its dialog, leaves the edits marked as unsaved.
		if (!written)
			return;
		
		// Reached only after a successful write, so the known-modules record reflects what the
		// module accepted.
		getKnownModulesManager().saveKnownModule(m);
		
		//Clear the dirty bits
		resetAllResettables();
	}

	/**
	 * Writes the runtime settings: the key if edited, TX power, the channel or agility map, and
	 * the sleep state. It returns false after showing an error dialog next to the section being
	 * written when the failure occurred.
	 */
	public boolean writeVol(DTModule mod) {
		Box errParent = networkParamsBox;
		try {
			// The key is written only when its text was edited.
			if (encryptionText.isChanged())
				mod.writeAESKey(encryptionText.getBytes());
			// From here on, errors are reported next to the radio box instead of the networking
			// box.
			errParent = radioParamsBox;
			byte txPowerLevel = txPowerCombo.getValue();
			// Built from the checkboxes before any write. On F868 modules it goes unused, because
			// the single channel is written instead.
			FAConfiguration faConfig = new FAConfiguration(
					channel0Check.isSelected(), channel1Check.isSelected(),
					channel2Check.isSelected(), channel3Check.isSelected());
			
			mod.writeTXPowerLevel(txPowerLevel);
			
			// On F868 modules the combo index is converted to a channel number. Other frequencies
			// take the four-channel agility mask.
			if(mod.getFreq() == Module.Freq.F868) {
				byte ch = comboIndexToChannelNumber(frequencyChannelCombo.getValue());
				mod.writeChannelNumber(ch);
			} else {
				mod.writeFreqAgilityConfiguration(faConfig);
			}
			
			// The sleep box is enabled only for an ED in volatile mode, so the module state is
			// read and changed only then.
			if (enableSleepCheck.isEnabled()) {
				byte modState = mod.readModuleState();
				if (enableSleepCheck.isSelected()) {
					// Only a module in RX_ON is put to sleep. In any state other than RX_ON or
					// SLEEP, the box is unchecked so it does not claim a sleep that was not
					// requested.
					if (modState == DTModule.STATE_RX_ON)
						mod.writeModuleState(DTModule.STATE_SLEEP);
					else if (modState != DTModule.STATE_SLEEP)
						enableSleepCheck.setSelected(false);
				} else // not selected
				{
					if (modState == DTModule.STATE_SLEEP)
						mod.writeModuleState(DTModule.STATE_WAKEUP);
				}
			}
			// After every write has succeeded, the controls are marked unchanged.
			resetAllResettables();
		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(errParent, e);
			return false;
		}
		return true;
	}

	/**
	 * Packs every non-volatile setting into one NodeConfiguration, writes it, and resets the
	 * module. It then reports an address change and re-syncs the sleep box. It returns false after
	 * showing an error dialog.
	 */
	public boolean writeNV(DTModule mod) {
		Box errParent = networkParamsBox;
		try {
			// ED takes precedence, then RE; with neither selected, the device type is AP.
			byte deviceType = edDeviceRadio.isSelected() ? NodeConfiguration.DEVICE_ED
					: reDeviceRadio.isSelected() ? NodeConfiguration.DEVICE_RE
							: NodeConfiguration.DEVICE_AP;
			int deviceAddress = addressText.getIntValue();
			int networkID = networkText.getIntValue();
			errParent = radioParamsBox;
			byte txPowerLevel = txPowerCombo.getValue();
			byte baudRateCode = dataRateCombo.getValue();
			
			// The channel byte holds a single channel number on F868 modules and an agility
			// bitmask otherwise, mirroring how readNodeConfiguration decodes it.
			byte channelMap = 0;
			if(mod.getFreq() == Module.Freq.F868) {
				channelMap = comboIndexToChannelNumber(frequencyChannelCombo.getValue());
			} else {
				channelMap = new FAConfiguration(channel0Check.isSelected(), channel1Check.isSelected(), channel2Check.isSelected(), channel3Check.isSelected()).asByte();
			}
			
			errParent = getGPIOParamsBox();
			byte[] gpioConfig = dtGPIOBox.getGPIOConfig();
			// getGPIOConfig returns analogs, outputs, high-impedance and pull-down, in that array
			// order.
			byte gpioAnalogs = gpioConfig[0];
			byte gpioOutputs = gpioConfig[1];
			byte gpioHighImps = gpioConfig[2];
			byte gpioPullDown = gpioConfig[3];
			byte wakeUpGPIOs = 0;
			byte[] aesKey = encryptionText.getBytes();
			// The constructor takes pull-down before high-impedance, so the order here differs
			// from the array order. Wake-up GPIOs are always written as 0.
			NodeConfiguration config = new NodeConfiguration(deviceType, deviceAddress,
					baudRateCode, channelMap, txPowerLevel, networkID, gpioAnalogs,
					gpioOutputs, wakeUpGPIOs, gpioPullDown, gpioHighImps, aesKey);
			mod.writeNodeConfiguration(config);
			// After the reset, the module object is given the baud-rate code just written.
			mod.resetModule();
			mod.setBaudRate(baudRateCode);
			resetAllResettables();
			// Listeners hear of the move only when the address really changed; oldAddress then
			// tracks the new value for the next write.
			if (oldAddress != deviceAddress) {

				getKnownModulesManager().fireAddressChange(oldAddress, deviceAddress);
				oldAddress = deviceAddress;
			}
			//Sync the sleep checkbox with the module state
			byte modState = mod.readModuleState();
			// Reads the state after the reset so the checkbox shows what the module reports.
			enableSleepCheck.setSelected(modState == DTModule.STATE_SLEEP);

		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(errParent, e);
			return false;
		}
		return true;
	}

	/**
	 * Loads every control from the module and finally clears the dirty marks, so freshly loaded
	 * values do not count as edits.
	 */
	@Override
	public void refresh(Module m) {
		module = m;
		//Do this always so it doesn't remain disabled
		boolean isNV = writeNonVolRadio.isSelected();
		// This runs before the DTModule check, so the non-volatile controls follow the memory
		// radio even when no module is active.
		enableNonVolatile(isNV);
		// With no DTModule active, every control is reset to defaults, the identity shows "No
		// Active Module", and refresh returns early.
		if (!(m instanceof DTModule)) {
			oldAddress = 0;
			edDeviceRadio.setSelected(true);
			encryptionText.setBytes(new byte[16]);
			addressText.setIntValue(0x33221100);
			networkText.setIntValue(0);
			nodesCombo.removeAllItems();
			// The remove buttons are hidden here. readNodeConfiguration shows them again only for
			// an AP.
			remNodeButton.setVisible(false);
			remAllButton.setVisible(false);

			txPowerCombo.setValue((byte) 1);
			dataRateCombo.setValue(NodeConfiguration.BAUD_9600);
			ambientRSSIText.setByteValue((byte) 0);
			enableSleepCheck.setSelected(false);

			//Freqency agility
			channel0Check.setSelected(false);
			channel1Check.setSelected(true);
			channel2Check.setSelected(false);
			channel3Check.setSelected(false);

			dtGPIOBox.setGPIOConfig((byte) 0, (byte) 0, (byte) 0, (byte) 0);
			dtGPIOBox.refresh(m);
			//NameRankSerial
			nameRankSerial.setText("No Active Module");

			// Defaults loaded here should not count as user edits either.
			resetAllResettables();
			return;
		}
		boolean writeVol = writeVolMemRadio.isSelected();
		DTModule dtm = (DTModule) m;
		// F868 modules show the single-channel combo. Others show the agility radio and the four
		// channel checkboxes.
		boolean is868 = dtm.getFreq() == Module.Freq.F868;
		
		faRadio.setVisible(!is868);
		channel0Check.setVisible(!is868);
		channel1Check.setVisible(!is868);
		channel2Check.setVisible(!is868);
		channel3Check.setVisible(!is868);

		frequencyChannelCombo.setVisible(is868);
		frequencyChannelLabel.setVisible(is868);
		
		// The non-volatile read comes first; in volatile mode, readVolatile then overwrites the
		// key, channels, TX power and sleep box with runtime values.
		readNodeConfiguration(dtm);
		if (writeVol)
			readVolatile(dtm);
		readState(dtm);
		resetAllResettables();
	}

	/**
	 * Reads the stored NodeConfiguration into the controls and records its address in oldAddress.
	 * The error parent moves along with the section being filled, so a failure is reported beside
	 * that section.
	 */
	public void readNodeConfiguration(DTModule mod) {
		Box errParent = networkParamsBox;
		try {
			//Read from non volatile
			NodeConfiguration config = mod.readNodeConfiguration();
			oldAddress = config.getDeviceAddress();
			byte dt = config.getDeviceType();
			// An unrecognised device code matches no case, and the previous radio selection is
			// kept.
			switch (dt) {
			case NodeConfiguration.DEVICE_AP:
				apDeviceRadio.setSelected(true);
				break;
			case NodeConfiguration.DEVICE_ED:
				edDeviceRadio.setSelected(true);
				break;
			case NodeConfiguration.DEVICE_RE:
				reDeviceRadio.setSelected(true);
				break;
			}
			encryptionText.setBytes(config.getAESKey());
			addressText.setIntValue(config.getDeviceAddress());
			networkText.setIntValue(config.getNetworkID());
			// Only an access point has joined modules to remove, so the remove buttons are shown
			// for AP alone.
			boolean isAP = (dt == NodeConfiguration.DEVICE_AP);
			remNodeButton.setVisible(isAP);
			remAllButton.setVisible(isAP);
			errParent = radioParamsBox;

			txPowerCombo.setValue(config.getTxPowerLevel());
			dataRateCombo.setValue(config.getBaudRateCode());
			//Sync the sleep checkbox with the module state
			byte modState = mod.readModuleState();
			enableSleepCheck.setSelected(modState == DTModule.STATE_SLEEP);
			
			// The stored byte is decoded the same way writeNV encoded it: a channel number on F868
			// modules, otherwise an agility mask.
			FAConfiguration faConfig = new FAConfiguration(config.getChannelMap());
			if(mod.getFreq() == Module.Freq.F868) {
				// The channel number is converted to a combo index, which then picks the item at
				// that position.
				byte comboIndex = channelNumberToComboIndex(faConfig.asByte());
				frequencyChannelCombo.setSelectedItem(frequencyChannelCombo.getItemAt(comboIndex));
			} else {
				channel0Check.setSelected(faConfig.hasChannel0());
				channel1Check.setSelected(faConfig.hasChannel1());
				channel2Check.setSelected(faConfig.hasChannel2());
				channel3Check.setSelected(faConfig.hasChannel3());
			}

			errParent = getGPIOParamsBox();
			byte gpioAnalogs = config.getGPIOAnalogs();
			byte gpioOutputs = config.getGPIOOutputs();
			byte gpioHighImps = config.getGPIOHighImps();
			byte gpioPullDown = config.getGPIOPullDown();
			// This setter takes high-impedance before pull-down, the reverse of the
			// NodeConfiguration constructor.
			dtGPIOBox.setGPIOConfig(gpioAnalogs, gpioOutputs, gpioHighImps, gpioPullDown);
			//NameRankSerial
			nameRankSerial.setText(mod.readDeviceName() + ", Firmware Version "
					+ mod.readFirmwareVersion() + ", Serial Number "
					+ ByteUtilities.toHexString(mod.readDeviceSN()));

		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(errParent, e);
		}
	}

	/**
	 * Overlays runtime values on the controls after readNodeConfiguration. Any failure is reported
	 * next to the radio box.
	 */
	public void readVolatile(DTModule m) {
		try {
			// The runtime key is read only when AP is selected; otherwise the field shows 16 zero
			// bytes.
			encryptionText.setBytes(apDeviceRadio.isSelected() ? m.readAESKey() : new byte[16]);

			if(m.getFreq() == Module.Freq.F868) {
				byte comboIndex = channelNumberToComboIndex(m.readChannelNumber());
				frequencyChannelCombo.setValue(comboIndex);
			} else {
				FAConfiguration faConfig = m.readFAConfiguration();
				channel0Check.setSelected(faConfig.hasChannel0());
				channel1Check.setSelected(faConfig.hasChannel1());
				channel2Check.setSelected(faConfig.hasChannel2());
				channel3Check.setSelected(faConfig.hasChannel3());
			}
			
			txPowerCombo.setValue(m.readTXPowerLevel());
			
			//Sync the sleep checkbox with the module state
			byte modState = m.readModuleState();
			enableSleepCheck.setSelected(modState == DTModule.STATE_SLEEP);

		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(radioParamsBox, e);
		}
	}

	/**
	 * Reads values that change while the module runs: the associates list and the ambient RSSI.
	 */
	public void readState(DTModule m) {
		Box errParent = radioParamsBox;
		try {
			//Update associates list.
			refreshAssociates(m);
			ambientRSSIText.setByteValue(m.readAmbientRSSI());
		} catch (CommandException e) {
			LayoutHelpers.stdErrBox(errParent, e);
		}
		// Outside the try, so the GPIO box refreshes even when reading associates or RSSI fails.
		dtGPIOBox.refresh(m);
	}

	/**
	 * Turns the non-volatile-only controls on or off, along with the sleep box, which takes the
	 * opposite state for an ED and stays off for AP and RE.
	 */
	private void enableNonVolatile(boolean enable) {
		networkParamsBox.setEnabled(enable);
		devTypeLabel.setEnabled(enable);
		apDeviceRadio.setEnabled(enable);
		edDeviceRadio.setEnabled(enable);
		reDeviceRadio.setEnabled(enable);
		addressLabel.setEnabled(enable);
		addressText.setEnabled(enable);
		addBytesLabel.setEnabled(enable);
		networkLabel.setEnabled(enable);
		networkText.setEnabled(enable);
		netBytesLabel.setEnabled(enable);
		dataRateLabel.setEnabled(enable);
		dataRateCombo.setEnabled(enable);
		dataUnitsLabel.setEnabled(enable);
		//Sleep is only available to end devices writing volatile memory
		if (apDeviceRadio.isSelected() || reDeviceRadio.isSelected())
			enableSleepCheck.setEnabled(false);
		else
			enableSleepCheck.setEnabled(!enable);
		// The GPIO box applies the same non-volatile switch to its own controls.
		dtGPIOBox.enableNonVolatile(enable);
	}
	
	/**
	 * The combo omits DTModule.SKIPPED_CHANNEL, so indices at or above it shift up by one. Taking
	 * a skipped channel of 5 for illustration, index 4 gives channel 4 and index 5 gives channel
	 * 6.
	 */
	public byte comboIndexToChannelNumber(byte index) {
		byte ch = index;
		
		if(index >= DTModule.SKIPPED_CHANNEL)
			ch = (byte)(ch + 1);
		
		return ch;
	}
	/**
	 * Inverse of comboIndexToChannelNumber: channels at or above the skipped one shift down by
	 * one. With the same example of 5, channel 6 gives index 5 and channel 4 gives index 4.
	 */
	public byte channelNumberToComboIndex(byte ch) {
		byte index = ch;
		
		if(ch >= DTModule.SKIPPED_CHANNEL)
			index = (byte)(index - 1);
		
		return index;
	}
}

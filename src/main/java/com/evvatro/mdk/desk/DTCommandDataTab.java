package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.widget.HexCharFilter;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTCommands;
import com.evvatro.mdk.module.DTCommandsHelp;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.DTSerialComm;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.AbstractDocument;

@SuppressWarnings("serial")
public class DTCommandDataTab extends CommandDataTab {
	private Module.Freq				freq	= null;
	private DTCommands				commands;

	public DTCommandDataTab(TabbedPane parentTabbedPane) {
		super(parentTabbedPane);

		// Runs before any listener is attached, so setting the models here fires no handlers.
		setCommandLists();

		commandsCombo.addActionListener(new ActionListener(){
			/**
			 * If the user changes the value of the command box, we then load a
			 * new list of items. Additionally, we set the command text area to
			 * the example command for that particular "special" command.
			 * 
			 * @param event
			 *            passed automatically by ActionListener interface
			 */
			@Override
			public void actionPerformed(ActionEvent event) {
				handleCommandComboChange();
			}
		});

		itemsCombo.addActionListener(new ActionListener(){
			/**
			 * When the user changes the selected item, we put the corresponding
			 * formatted byte command in the Command text area (if it's a normal
			 * command, not a special command.)
			 * 
			 * @param event
			 *            passed automatically by ActionListener interface
			 */
			@Override
			public void actionPerformed(ActionEvent event) {
				handleItemsComboChange();
			}
		});

		sendButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				sendBytes();
			}
		});

		// And, of course, there should be documentation.
		textArea.setContentType("text/html");
		textArea.setEditable(false);
		textArea.setFocusable(false);
		textArea.setBorder(null);
		textArea.setMargin(new Insets(0, 0, 0, 0));

		// refresh shows and hides this box, so it has to exist before the first refresh.
		commandBox = createCommandBox();

		setLayout(new BorderLayout());
		add(LayoutHelpers.centerHorz(NO_MODULES_LABEL), BorderLayout.NORTH);
		add(commandBox, BorderLayout.CENTER);

		HelpManager helpManager = getHelpManager();
		helpManager.addClient(commandText, HelpKeys.COMMAND_TEXT);
		helpManager.addClient(sendButton, HelpKeys.SEND_BUTTON);
		helpManager.addClient(responseText, HelpKeys.RESPONSE_TEXT);
		helpManager.addClient(commandsCombo, HelpKeys.COMMAND_LIST);
		helpManager.addClient(itemsCombo, HelpKeys.ITEM_LIST);
		helpManager.addClient(textArea, HelpKeys.REFERENCE_GUIDE);
	}

	/**
	 * Creates the three models: commandsModel, readModel, and writeModel, and
	 * then sets their values.
	 */
	private void setCommandLists() {
		// DTCommands is created once and reused. Only its frequency changes on later calls.
		if (commands == null) commands = new DTCommands();
		// freq stays null until a module reports one, and DTCommands then keeps whatever frequency
		// it already has.
		if (freq != null) commands.setFreq(freq);

		// Then create models.
		commandsModel = new DefaultComboBoxModel<String>(commands.getCommands());
		readModel = new DefaultComboBoxModel<String>(commands.getReadItemStrings());
		writeModel = new DefaultComboBoxModel<String>(commands.getWriteItemStrings());

		// Now set lots of stuff.
		setBorder(LayoutHelpers.STANDARD_PADDING);
		((AbstractDocument) commandText.getDocument()).setDocumentFilter(new HexCharFilter());
		responseText.setEditable(false);
		commandsCombo.setModel(commandsModel);
		// The items list starts on the read list, matching command index 0.
		itemsCombo.setModel(readModel);

		// Makes each drop-down show all of its entries without scrolling.
		itemsCombo.setMaximumRowCount(readModel.getSize());
		commandsCombo.setMaximumRowCount(commandsModel.getSize());
	}

	private Module.Type	prevType	= null;

	/**
	 * @param freq
	 *            the new frequency
	 */
	private void setFreq(Module.Freq freq) {
		this.freq = freq;
	}

	@Override
	public void refresh(Module module) {
		this.module = module;
		boolean enabled = module != null;
		if (module != null) {
			setFreq(module.getFreq());
		}
		setCommandLists();
		commandBox.setVisible(enabled);
		NO_MODULES_LABEL.setVisible(!enabled);
		if (enabled) {
			// Fills the command text from the item now selected in the rebuilt read list.
			handleItemsComboChange();
		}
	}

	/**
	 * Sends a formatted byte command and shows the response.
	 */
	private void sendBytes() {
		if (module == null) {
			responseText.setText("No module active.");
			return;
		}
		// The cast requires a DTSerialComm. Any other type throws ClassCastException.
		DTSerialComm serialComm = (DTSerialComm) module.getSerialComm();
		try {
			// The second byte chooses the response size, so a command of fewer than two bytes is
			// refused.
			byte[] command = DTCommands.toByteArray(commandText.getText());
			if (command.length < 2) {
				responseText.setText("A command needs at least two bytes.");
				return;
			}
			byte[] response = serialComm.send(command, getResponseArray(command[1]));
			responseText.setText(DTCommands.toByteString(response));
		} catch (CommandException e) {
			responseText.setText(e.getMessage());
		}
	}

	/**
	 * Retrieves an appropriately-sized byte array to hold an expected response.
	 * 
	 * @param messageType
	 *            The second byte of the command
	 * @return the empty byte array that will be filled when a byte command is
	 *         sent.
	 */
	private byte[] getResponseArray(byte messageType) {
		byte[] buffer;
		switch (messageType) {
		// The reply is read as hex. For example, "3" gives 4 + 7*3 = 25 bytes, "0A" gives 4 + 70 =
		// 74 bytes, and Cancel gives 4 bytes.
		case 58: // read associates: length depends on the associates count
			String reply = JOptionPane
					.showInputDialog(
							this,
							"Your serial communication routines may work \n" + "differently, but this software needs to know \n"
									+ "how many bytes to allocate for the response.\n\n"
									+ "What number did Read Associates Count return?\n" + "(Enter hexadecimal number:)",
							"Needs Associates Count", JOptionPane.QUESTION_MESSAGE);
			if (reply != null) {
				int count = ByteUtilities.parseHexShort(reply);
				buffer = new byte[4 + 7 * count];
			} else {
				buffer = new byte[4];
			}
			break;
		default:
			buffer = DTCommands.getResponseArray(messageType);
			break;
		}
		return buffer;
	}

	/**
	 * Handles changes to command combo box.
	 */
	private void handleCommandComboChange() {
		// Index 0 is read and index 1 is write. Every later entry is a special command with fixed
		// text.
		int index = commandsCombo.getSelectedIndex();
		switch (index) {
		case 0: // read
			itemsCombo.setModel(readModel);
			// Index -1 leaves no item selected, so the items listener clears the command text
			// until the user picks one.
			itemsCombo.setSelectedIndex(-1);
			break;
		case 1: // write
			itemsCombo.setModel(writeModel);
			itemsCombo.setSelectedIndex(-1);
			break;
		default:
			// Special commands have no items. The command name alone is the help key.
			itemsCombo.setModel(NULL_MODEL);
			// This is the case where we're using the special Commands.
			String key = commandsCombo.getSelectedItem().toString();
			commandText.setText(commands.getSpecialCmds().get(key));
			loadHelpText(key);
		}
		// Clears the response left over from the previous command.
		responseText.setText(null);
	}

	/**
	 * Handles changes to items combo box.
	 */
	private void handleItemsComboChange() {
		responseText.setText(null);
		if (itemsCombo.getSelectedIndex() < 0) {
			commandText.setText("");
		} else {
			String key = itemsCombo.getSelectedItem().toString();
			// Only read and write reach this switch, since NULL_MODEL is empty and never has a
			// selection.
			switch (commandsCombo.getSelectedIndex()) {
			case 0: // read
				commandText.setText(commands.getReadItems().get(key));
				break;
			case 1: // write
				commandText.setText(commands.getWriteItems().get(key));
				break;
			}
			// An item's help key is the command entry followed directly by the item name, with no
			// separator.
			loadHelpText(commandsCombo.getSelectedItem().toString() + key);
		}
	}

	/**
	 * Load help into the scroll pane.
	 */
	private void loadHelpText(String key) {
		String helpStr = DTCommandsHelp.getHelp(key);
		if (helpStr == null) {
			// Missing entries are logged to stdout, and a placeholder is shown.
			System.out.println("No help found for '" + key + "'");
			helpStr = "Documentation Not Yet Available";
		}
		// On F868 a " 868" entry replaces the generic text, even if no generic text was found.
		if (freq == Module.Freq.F868 && DTCommandsHelp.helpEntryExist(key + " 868")) {
			helpStr = DTCommandsHelp.getHelp(key + " 868");
		}
		// helpStr is placed inside BODY, so it must be HTML body content.
		textArea.setText("<HTML><HEAD><style type='text/css'>" + " body "
				+ " { " + "font-family:sans-serif;" + "background-color:#C6C8CA;" + "padding:8px; " + "} " + "h2 "
				+ "   { " + "font-size:13pt;" + "background-color:#BD2126;" + "color:white;" + "padding:0px 4px 2px 4px;"
				+ "margin-bottom:6px; " + "} " + "h3 " + "   { " + "font-size:12pt;" + "font-weight:bold;"
				+ "margin:0px 6px 4px 6px; " + "} " + "table " + "{ " + "border-collapse:separate;" + "border-spacing:2px;"
				+ "margin-bottom:6px; " + "} " + "th    " + "{ " + "font-size:11pt;" + "font-weight:bold;"
				+ "background-color:#C6C8CA;" + "padding:1px 4px 1px 4px;" + "text-align:center; " + "} " + "td    " + "{ "
				+ "font-size:11pt;" + "background-color:white;" + "padding:1px 4px 1px 4px;" + "text-align:center; " + "} "
				+ "td.lt " + "{ " + "font-size:11pt;" + "background-color:white;" + "padding:1px 4px 1px 4px;"
				+ "text-align:left; " + "} " + "span.v  " + "{ " + "color:#007D00; " + "}" + "span.nv "
				+ "{ " + "color:#0000FF; " + "}" + "table.layout " + "{ "
				+ "border-collapse:separate;" + "border-spacing:2px;" + "margin-bottom:0px;" + "width:44px; " + "} "
				+ "td.layout " + "{ " + "background-color:#C6C8CA;" + "padding:1px 4px 1px 4px;" + "text-align:left; "
				+ "}" + "</style></HEAD><BODY>" + helpStr);
		// Without this the new help may open scrolled away from its start.
		textArea.setCaretPosition(0);
	}

	@Override
	protected Box createCommandBox() {
		// Equal label widths keep the three rows' fields lined up.
		LayoutHelpers.matchSize(new JComponent[] { commandLabel, responseLabel, hintsLabel });
		return LayoutHelpers.spaceVert(
				5,
				LayoutHelpers.spaceHorz(5, commandLabel, commandText, sendButton),
				LayoutHelpers.spaceHorz(5, responseLabel, responseText),
				LayoutHelpers.spaceHorz(5, hintsLabel, new JLabel("Commands"), commandsCombo, LayoutHelpers.horzStrut(6),
						new JLabel("Items"), itemsCombo, LayoutHelpers.horzGlue()), LayoutHelpers.vertStrut(1), helpScrollPane);
	}
}

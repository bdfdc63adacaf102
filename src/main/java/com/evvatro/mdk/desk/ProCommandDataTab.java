/*
 * Builds a tab for composing and sending raw hex commands to a connected PRModule. A Commands
 * combo picks a category (read, write, read NV, program, command), and an Items combo picks an
 * entry whose hex string fills the first command field. Items in the multi-read or multi-write
 * lists also fill up to three extra fields with stepped copies of that command. Send runs each
 * visible field through R2ModuleCommandParser and writes the reply or error beside it. refresh
 * rebuilds the lists from the module's frequency, type and firmware major version, and choosing an
 * item also loads HTML reference help.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.widget.HexCharFilter;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.ProCommands;
import com.evvatro.mdk.module.ProCommandsHelp;
import com.evvatro.mdk.module.param.R2ModuleCommandParser;
import com.evvatro.mdk.module.serial.CommandException;
import com.evvatro.mdk.module.serial.R2SerialComm;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProCommandDataTab extends CommandDataTab {
  final static Logger _logger = LoggerFactory.getLogger(ProCommandDataTab.class);
  protected ProCommandsHelp _cmdHelp;

  /**
   * Item lists for Commands entries 2 to 4. The read and write models for entries 0 and 1 come
   * from the base class.
   */
  protected ComboBoxModel readNVModel;
  protected ComboBoxModel programModel;
  protected ComboBoxModel cmdItemsModel;
  /**
   * command234Box holds field 2 plus command34Box with fields 3 and 4. Hiding the outer box hides
   * all three extra fields; hiding only the inner one leaves field 2.
   */
  private Box command234Box;
  private Box command34Box;
  protected JTextField commandText2 = LayoutHelpers.stdTextField(40);
  protected JTextField commandText3 = LayoutHelpers.stdTextField(40);
  protected JTextField commandText4 = LayoutHelpers.stdTextField(40);
  private Box response234Box;
  private Box response34Box;
  protected JTextField responseText2 = LayoutHelpers.stdTextField(40);
  protected JTextField responseText3 = LayoutHelpers.stdTextField(40);
  protected JTextField responseText4 = LayoutHelpers.stdTextField(40);
  /**
   * createCommandBox sizes this label to match the Send button, so the response row lines up with
   * the command row.
   */
  private JLabel responseSpacer = new JLabel();
  protected ProCommands commands;

  /**
   * These are unset until a refresh with a module. They keep their last values when refresh is
   * later called with null.
   */
  protected Module.Freq freq;
  protected int majorFirmwareVersion = 0;

  public ProCommandDataTab(TabbedPane parentTabbedPane) {
    super(parentTabbedPane);

    commandText2.addActionListener(commandSenderActionListener);
    commandText3.addActionListener(commandSenderActionListener);
    commandText4.addActionListener(commandSenderActionListener);

    // Builds the models and installs them in both combos before the listeners below are attached.
    setCommandsList();

    commandsCombo.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent event) {
            handleCommandComboChange();
          }
        });

    itemsCombo.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent event) {
            handleItemsComboChange();
          }
        });

    sendButton.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent event) {
            sendCommands();
          }
        });

    textArea.setContentType("text/html");
    textArea.setEditable(false);
    textArea.setFocusable(false);

    textArea.setBorder(null);
    textArea.setMargin(new Insets(0, 0, 0, 0));

    // This must come before handleItemsComboChange below, because checkMultiCommands always sets
    // the visibility of command234Box and response234Box.
    commandBox = createCommandBox();
    setLayout(new BorderLayout());
    add(commandBox, BorderLayout.NORTH);
    add(LayoutHelpers.centerHorz(NO_MODULES_LABEL), BorderLayout.CENTER);

    // Fills the first command field for the initial item, which is the first read entry, since a
    // DefaultComboBoxModel built from a non-empty array selects its first element.
    handleItemsComboChange();

    getHelpManager().addClient(commandText, HelpKeys.COMMAND_TEXT);

    getHelpManager().addClient(commandText2, HelpKeys.COMMAND_TEXT_MULTI);
    getHelpManager().addClient(commandText3, HelpKeys.COMMAND_TEXT_MULTI);
    getHelpManager().addClient(commandText4, HelpKeys.COMMAND_TEXT_MULTI);

    getHelpManager().addClient(sendButton, HelpKeys.SEND_BUTTON);
    getHelpManager().addClient(responseText, HelpKeys.RESPONSE_TEXT);

    getHelpManager().addClient(responseText2, HelpKeys.RESPONSE_TEXT_MULTI);
    getHelpManager().addClient(responseText3, HelpKeys.RESPONSE_TEXT_MULTI);
    getHelpManager().addClient(responseText4, HelpKeys.RESPONSE_TEXT_MULTI);

    getHelpManager().addClient(commandsCombo, HelpKeys.COMMAND_LIST);
    getHelpManager().addClient(itemsCombo, HelpKeys.ITEM_LIST);
    getHelpManager().addClient(textArea, HelpKeys.REFERENCE_GUIDE);
  }

  /**
   * commands is created only on the first call. Later refreshes reuse the same ProCommands and
   * only update its settings.
   */
  protected void setCommands() {
    // instantiate ProCommands if necessary
    if (commands == null) commands = new ProCommands();
  }

  protected void setCommandsList() {
    setCommands();

    // Only known values are pushed: null freq or type and version 0 leave the current settings of
    // commands unchanged.
    if (freq != null) commands.setFreq(freq);
    if (type != null) commands.setType(type);
    if (majorFirmwareVersion > 0) commands.setMajorFirmwareVersion(majorFirmwareVersion);

    // Fresh models are built on every call, so after a refresh the Commands combo is back on its
    // first entry and the Items combo shows the read list.
    commandsModel = new DefaultComboBoxModel<String>(commands.getCommands());

    readModel = new DefaultComboBoxModel<String>(commands.getReadItemStrings());

    writeModel = new DefaultComboBoxModel<String>(commands.getWriteItemStrings());

    readNVModel = new DefaultComboBoxModel<String>(commands.getReadNVItemStrings());

    programModel = new DefaultComboBoxModel<String>(commands.getProgramItemStrings());

    cmdItemsModel = new DefaultComboBoxModel<String>(commands.getCommandItemStrings());

    setBorder(LayoutHelpers.STANDARD_PADDING);

    ((AbstractDocument) commandText.getDocument()).setDocumentFilter(new HexCharFilter());
    ((AbstractDocument) commandText2.getDocument()).setDocumentFilter(new HexCharFilter());
    ((AbstractDocument) commandText3.getDocument()).setDocumentFilter(new HexCharFilter());
    ((AbstractDocument) commandText4.getDocument()).setDocumentFilter(new HexCharFilter());

    responseText.setEditable(false);
    responseText2.setEditable(false);
    responseText3.setEditable(false);
    responseText4.setEditable(false);

    commandsCombo.setModel(commandsModel);
    itemsCombo.setModel(readModel);

    // Row counts match the list sizes so the dropdowns show all entries without scrolling. The
    // Items count comes from readModel and is not changed when another item model is swapped in.
    itemsCombo.setMaximumRowCount(readModel.getSize());
    commandsCombo.setMaximumRowCount(commandsModel.getSize());
  }

  private Module.Type prevType = null;

  protected Module.Type type;

  @Override
  public void refresh(Module module) {
    this.module = module;

    boolean enabled = module != null;

    if (enabled) {
      setFreq(module.getFreq());
      setType(module.getType());
      // A non-null module must be a PRModule, or this cast throws. The firmware version is read
      // from the module on every refresh.
      setMajorFirmwareVersion(((PRModule) module).readFirmwareVersion().getMajor());
    }

    setCommandsList();

    commandBox.setVisible(enabled);
    NO_MODULES_LABEL.setVisible(!enabled);

    // Reselects the item model for the current category and clears responses after the models were
    // rebuilt.
    handleCommandComboChange();

    _logger.debug("Command Set tab refreshed");
  }

  private void setFreq(Module.Freq freq) {
    this.freq = freq;
  }

  private void setType(Module.Type type) {
    this.type = type;
  }

  private void setMajorFirmwareVersion(int majorFirmwareVersion) {
    this.majorFirmwareVersion = majorFirmwareVersion;
  }

  /**
   * Parses one field's hex text, runs it on the module's serial link and shows the reply in the
   * paired response field. A parse failure shows the parser's error, and a CommandException shows
   * its message. module must be set; refresh hides the send controls while there is none.
   */
  private void processTextFieldCommand(JTextField commandTextField, JTextField responseTextField) {
    String commandString = commandTextField.getText();
    R2ModuleCommandParser parser = new R2ModuleCommandParser();
    try {
      if (parser.parseCommandAndCheckValidity(commandString)) {
        byte[] response1 = parser.createModuleCommandFromLastParsed().executeCommand(module.getSerialComm());
        responseTextField.setText(ByteUtilities.toByteString(response1));
        // For this one fixed command, the reply is replaced by the result of a second raw send
        // through R2SerialComm. The check only matches text written exactly as toByteString
        // formats those bytes.
        byte[] command2 = ProCommands.toByteArray("FF 02 C7 21");
        if (commandString.equals(ByteUtilities.toByteString(command2))) {
          R2SerialComm serialComm = (R2SerialComm) module.getSerialComm();
          byte[] response = serialComm.executeCommandAndReadResponse(command2);
          responseTextField.setText(ByteUtilities.toByteString(response));
        }

      } else {
        responseTextField.setText(parser.getErrorMessage());
      }
    } catch (CommandException ce) {
      responseTextField.setText(ce.getMessage());
    }
  }

  /**
   * Field 1 is always sent; field 2 only when the extra fields are shown; fields 3 and 4 only when
   * the inner box is shown too. For example, a customer ID multi-read sends two commands and a
   * multi-write sends four.
   */
  private void sendCommands() {
    processTextFieldCommand(commandText, responseText);
    if (command234Box.isVisible()) {
      processTextFieldCommand(commandText2, responseText2);
      if (command34Box.isVisible()) {
        processTextFieldCommand(commandText3, responseText3);
        processTextFieldCommand(commandText4, responseText4);
      }
    }
  }

  protected ProCommandsHelp initCmdHelp() {
    return ProCommandsHelp.getInstance();
  }

  /**
   * Gets the help source once through initCmdHelp, which subclasses can override, and caches it.
   */
  protected final ProCommandsHelp getCmdHelp() {
    if (_cmdHelp == null) _cmdHelp = initCmdHelp();
    return _cmdHelp;
  }

  /**
   * Swaps the Items model to match the chosen category (0 read, 1 write, 2 read NV, 3 program, 4
   * command) and tries to keep the same item name selected. If the new list lacks that name,
   * getIndexOf returns -1 and the selection is cleared. Any other index leaves the model
   * unchanged.
   */
  private void handleCommandComboChange() {
    int index = commandsCombo.getSelectedIndex();
    int itemIndex = itemsCombo.getSelectedIndex();
    String currentSelectedItemString = "";
    if (itemIndex > -1) {
      currentSelectedItemString = itemsCombo.getSelectedItem().toString();
    }

    switch (index) {
      case 0:
        itemsCombo.setModel(readModel);
        break;
      case 1:
        itemsCombo.setModel(writeModel);
        break;
      case 2:
        itemsCombo.setModel(readNVModel);
        break;
      case 3:
        itemsCombo.setModel(programModel);
        break;
      case 4:
        itemsCombo.setModel(cmdItemsModel);
        break;
    }

    // This cast holds because setCommandsList builds every item model as a DefaultComboBoxModel.
    int indexToSet = ((DefaultComboBoxModel<String>) itemsCombo.getModel()).getIndexOf(currentSelectedItemString);
    itemsCombo.setSelectedIndex(indexToSet);

    // Old replies belong to the previous command, so they are cleared.
    responseText.setText(null);
    responseText2.setText(null);
    responseText3.setText(null);
    responseText4.setText(null);
  }

  /**
   * Clears old replies, then looks up the chosen item's hex command in the map for the current
   * category, updates the extra fields and loads help. With no item selected, only the first
   * command field is emptied; the extra fields and help keep their contents.
   */
  private void handleItemsComboChange() {
    responseText.setText(null);
    responseText2.setText(null);
    responseText3.setText(null);
    responseText4.setText(null);

    if (itemsCombo.getSelectedIndex() < 0) {
      commandText.setText("");
      return;
    }

    // The displayed item text is the key for both the command map and the help lookup.
    String key = itemsCombo.getSelectedItem().toString();

    switch (commandsCombo.getSelectedIndex()) {
      // Read
      case 0:
        commandText.setText(commands.getReadItems().get(key));
        break;

      // Write
      case 1:
        commandText.setText(commands.getWriteItems().get(key));
        break;

      // ReadNV
      case 2:
        commandText.setText(commands.getReadNVItems().get(key));
        break;

      // Program
      case 3:
        commandText.setText(commands.getProgramItems().get(key));
        break;

      // Command
      case 4:
        commandText.setText(commands.getCommandItems().get(key));
        break;
    }

    checkMultiCommands(key);
    loadHelpText(key);
  }

  /**
   * Read and read NV items are checked against the multi-read list, and write and program items
   * against the multi-write list; category 4 is never multi. Fields 2 to 4 get copies of the first
   * command with one byte raised by 1, 2 and 3.
   */
  private void checkMultiCommands(String itemName) {
    boolean multiRead = false;
    boolean multiWrite = false;

    switch (commandsCombo.getSelectedIndex()) {
      // Read
      case 0:
      case 2:
        multiRead = commands.getMultiReadStrings().contains(itemName);
        break;

      // Write
      case 1:
      case 3:
        multiWrite = commands.getMultiWriteStrings().contains(itemName);
        break;
    }

    if (multiRead) {
      final int LAST_BYTE;
      byte[] command = ProCommands.toByteArray(commandText.getText());
      LAST_BYTE = command.length - 1;
      // customer ID reads only span two registers
      boolean isCustID = command[LAST_BYTE] == 57;
      // Example: a last byte of 16 gives 17, 18 and 19 in fields 2 to 4. A last byte of 57 gives
      // 58 in field 2 only. Byte arithmetic wraps, so 127 steps to -128.
      command[LAST_BYTE]++;
      commandText2.setText(ByteUtilities.toByteString(command));
      command34Box.setVisible(!isCustID);
      response34Box.setVisible(!isCustID);
      if (!isCustID) {
        command[LAST_BYTE]++;
        commandText3.setText(ByteUtilities.toByteString(command));
        command[LAST_BYTE]++;
        commandText4.setText(ByteUtilities.toByteString(command));
      }
    }

    if (multiWrite) {
      final int SECOND_TO_LAST_BYTE;
      byte[] command = ProCommands.toByteArray(commandText.getText());
      // Writes step the second-to-last byte, so the last byte is the same in all four commands.
      // The command needs at least two bytes.
      SECOND_TO_LAST_BYTE = command.length - 2;
      // Shows fields 3–4 again if a customer ID read hid them.
      command34Box.setVisible(true);
      response34Box.setVisible(true);
      command[SECOND_TO_LAST_BYTE]++;
      commandText2.setText(ByteUtilities.toByteString(command));
      command[SECOND_TO_LAST_BYTE]++;
      commandText3.setText(ByteUtilities.toByteString(command));
      command[SECOND_TO_LAST_BYTE]++;
      commandText4.setText(ByteUtilities.toByteString(command));
    }

    // The outer boxes are shown only for multi items; otherwise sendCommands sends field 1 alone.
    // The inner boxes keep their last setting, which matters only while the outer box is visible.
    command234Box.setVisible(multiRead || multiWrite);
    response234Box.setVisible(multiRead || multiWrite);
  }

  protected String getHelpString(String key) {
    return getCmdHelp().getHelp(key);
  }

  /**
   * Starts from the item's plain help entry, then checks variant keys in order: " V2" for HPA
   * modules, " 868" for 868 modules, and " V1" for modules without encryption. Each existing match
   * overrides the one before, so the last applicable variant wins.
   */
  private void loadHelpText(String key) {
    String helpStr = getHelpString(key);
    if (module != null
        && module instanceof PRModule
        && ((PRModule) module).isHPA()
        && getCmdHelp().helpEntryExists(key + " V2")) {
      helpStr = getCmdHelp().getHelp(key + " V2");
    }
    if (module != null
        && module instanceof PRModule
        && ((PRModule) module).is868()
        && getCmdHelp().helpEntryExists(key + " 868")) {
      helpStr = getCmdHelp().getHelp(key + " 868");
    }
    if (module != null
        && module instanceof PRModule
        && !((PRModule) module).hasEncryption()
        && getCmdHelp().helpEntryExists(key + " V1")) {
      helpStr = getCmdHelp().getHelp(key + " V1");
    }
    // A missing entry is only reported on standard output; the page is still rebuilt.
    if (helpStr == null) System.out.println("No help found for '" + key + "'");
    // The inline style sheet sets fonts, colors and table spacing for headings, tables and the v
    // and nv span classes in the help markup.
    textArea.setText("<HTML><HEAD>"
            + "<style type='text/css'> body  { font-family:sans-serif;background-color:#C6C8CA;padding:8px; } h2    { font-size:13pt;background-color:#BD2126;color:white;padding:0px 4px 2px 4px;margin-bottom:6px; } h3    { font-size:12pt;font-weight:bold;margin:0px 6px 4px 6px; } table { border-collapse:separate;border-spacing:2px;margin-bottom:6px; } th    { font-size:11pt;font-weight:bold;background-color:#C6C8CA;padding:1px 4px 1px 4px;text-align:center; } td    { font-size:11pt;background-color:white;padding:1px 4px 1px 4px;text-align:center; } td.lt { font-size:11pt;background-color:white;padding:1px 4px 1px 4px;text-align:left; } span.v  { color:#007D00; }span.nv { color:#0000FF; }table.layout { border-collapse:separate;border-spacing:2px;margin-bottom:0px;width:44px; } td.layout { background-color:#C6C8CA;padding:1px 4px 1px 4px;text-align:left; }</style>"
            + "</HEAD><BODY>"
            + helpStr);
    // Returning the caret to the start makes the scroll pane show the top of the new text instead
    // of the previous scroll position.
    textArea.setCaretPosition(0);
  }

  @Override
  protected Box createCommandBox() {
    LayoutHelpers.matchSize(commandLabel, responseLabel, hintsLabel);

    LayoutHelpers.matchSize(sendButton, responseSpacer);

    command34Box = LayoutHelpers.spaceHorz(5, commandText3, commandText4);
    command234Box = LayoutHelpers.spaceHorz(5, commandText2, command34Box);
    // The extra fields start hidden until checkMultiCommands shows them for a multi item.
    command234Box.setVisible(false);
    response34Box = LayoutHelpers.spaceHorz(5, responseText3, responseText4);
    response234Box = LayoutHelpers.spaceHorz(5, responseText2, response34Box);
    response234Box.setVisible(false);

    return LayoutHelpers.spaceVert(
        5,
        LayoutHelpers.spaceHorz(
            5,
            commandLabel,
            commandText,
            command234Box,
            sendButton
        ),
        LayoutHelpers.spaceHorz(
            5,
            responseLabel,
            responseText,
            response234Box,
            responseSpacer
        ),
        LayoutHelpers.spaceHorz(
            5,
            hintsLabel,
            new JLabel("Commands"),
            commandsCombo,
            LayoutHelpers.horzStrut(6),
            new JLabel("Items"),
            itemsCombo,
            LayoutHelpers.horzGlue()
        ),
        LayoutHelpers.vertStrut(1),
        helpScrollPane
    );
  }
}

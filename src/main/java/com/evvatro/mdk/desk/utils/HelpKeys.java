/*
 * Each constant carries three fixed strings set by the constructor: a title, a short plain help
 * and an HTML fragment. getMoreHelpText adds the title as a heading on every call, while
 * getHelpText returns its string as is. The comment lines only group constants by screen area;
 * nothing here depends on their order. Many texts quote the same register addresses, bit values,
 * button titles and rules, so a change to a device setting or control usually means editing
 * several constants together.
 */
package com.evvatro.mdk.desk.utils;

/**
 * One key per help topic. HelpManager.addClient stores the key's name as the component's name,
 * and the help box finds the key again with valueOf, so the constant names must not change: Main
 * also compares NICKNAME by name, and NodePanel and DemoButtonLED return key names from getName.
 * Each key carries a short plain-text help for the help box and a longer HTML body fragment for
 * the More Help dialog.
 */
public enum HelpKeys {

	// Modules panel (left column) -----------------------------------------------------------------

	INFO_AREA("Contact, Documentation and About",
			"Contact details, links to the guides for the active module type, and the program version. Click a heading to open or close its section.",
			"<p>This area has three sections that open and close when their heading is clicked:</p>"
			+ "<ul><li><b>Contact</b> lists the web site, the support e-mail address and the telephone numbers.</li>"
			+ "<li><b>Documentation</b> lists the guides for the type of the active module (DT, PRO, PRO-A, PRC or R250). "
			+ "The list changes when a module of another type becomes active, and it is empty while no module is active.</li>"
			+ "<li><b>About</b> shows the program name and version.</li></ul>"
			+ "<p>Clicking a link opens it in the system web browser.</p>"),

	/**
	 * Parent topic for the left column's module lists; its long text defines Active and Available,
	 * which ACTIVE_MODULE and AVAILABLE_MODULES then describe in more detail, so the three must
	 * agree.
	 */
	CONNECTED_MODULES("Connected Modules",
			"Modules found on the serial (USB) ports of this computer. The Active module is the one the tabs work with; the others are listed under Available.",
			"<p>The program watches the serial ports and lists every module it can talk to.</p>"
			+ "<ul><li><b>Active</b> holds the module that the tabs on the right read, write and send commands to. "
			+ "Its nickname is shown in blue.</li>"
			+ "<li><b>Available</b> holds the other connected modules. Double-click one, or click its play button, to make it the active module.</li></ul>"
			+ "<p>If the configuration tab has changes that have not been written, you are asked before the active module changes.</p>"
			+ "<p>For PRO and DT modules, clicking the address opens a menu with the module's current addressing values, "
			+ "read from the module each time the menu opens.</p>"),

	/**
	 * Describes the eject path: an ejected module stays connected and moves to Available, the
	 * reverse of the activation in AVAILABLE_MODULES. It leaves the nickname field to NICKNAME.
	 */
	ACTIVE_MODULE("Active Module",
			"The module the tabs work with. Click its eject button to release it; it then moves to the Available list.",
			"<p>Only one module is active at a time. The configuration, chat, network and command tabs all talk to it.</p>"
			+ "<p>The eject button releases the module. It stays connected and moves to the Available list, and the tabs show no module. "
			+ "If there are unwritten configuration changes you are asked first.</p>"
			+ "<p>The nickname field can be edited here; see the help for the nickname field.</p>"),

	/**
	 * Double-click and the play button appear here and in CONNECTED_MODULES, and both texts warn
	 * about unwritten configuration changes, so a change to that prompt touches both.
	 */
	AVAILABLE_MODULES("Available Modules",
			"Connected modules that are not active. Double-click a module, or click its play button, to make it the active module.",
			"<p>These modules were found on the serial ports but are not being used by the tabs.</p>"
			+ "<p>Double-click a module, or click its play button, to make it the active module. "
			+ "The module that was active moves to this list. If the configuration tab has unwritten changes you are asked first, "
			+ "because they would be lost.</p>"),

	/**
	 * Its long text ties the list to nicknames and to the DT To: field of CHAT_TO_MODULE, and
	 * names the + Add and - Remove buttons covered by ADD_KNOWN and REMOVE_KNOWN.
	 */
	KNOWN_MODULES("Known Modules",
			"Modules this program remembers, with their nicknames, whether they are connected or not. Click a module to select it for removal.",
			"<p>Every module that has been connected is added to this list, together with its address, type and nickname. "
			+ "The list is saved in a folder of your user data and is kept between sessions.</p>"
			+ "<p>Known modules are used to show nicknames instead of addresses, and DT known modules are offered as destinations "
			+ "in the <b>To:</b> field of the Wireless Chat tab.</p>"
			+ "<p>Click a module to select it. Use <b>+ Add</b> to add a module by its address and <b>- Remove</b> to remove the "
			+ "selected modules from the list.</p>"),

	/**
	 * States the type rule for new entries: the active module's type, or R250 with none active.
	 * The short text repeats only the first half, so both strings change together.
	 */
	ADD_KNOWN("Add Known Module",
			"Adds a module to the Known Modules list by its address. The new entry gets the type of the active module.",
			"<p>Asks for a module address and adds a module with that address to the Known Modules list. "
			+ "This is useful for giving a nickname to a module that is not connected to this computer, for example the far end of a link.</p>"
			+ "<p>The new entry gets the type of the active module, or R250 when no module is active. "
			+ "Cancelling the address dialog adds nothing.</p>"),

	/**
	 * The enable rule, at least one selected module, is stated in both strings, so they must stay
	 * in step with how the button is enabled.
	 */
	REMOVE_KNOWN("Remove Known Modules",
			"Removes the selected modules from the Known Modules list. It is enabled while at least one known module is selected.",
			"<p>Removes every selected module from the Known Modules list, together with its stored details.</p>"
			+ "<p>Click a module in the list to select it. The button stays disabled while nothing is selected.</p>"),

	/**
	 * The window it opens is titled Serial Commands, the title NICKNAME says shows the nickname,
	 * and SEND_BUTTON sends users back to this button by name.
	 */
	SHOW_COMMANDS("Show Commands",
			"Opens a window that logs the serial commands sent to the active module and its responses while the window is open.",
			"<p>Opens the <b>Serial Commands</b> window for the active module. While the window is open it shows the bytes the program "
			+ "sends to the module and the bytes that come back. This shows the serial commands behind each action in the program.</p>"
			+ "<p><b>Clear</b> empties the log; <b>Close</b> hides the window. Text is only recorded while the window is visible.</p>"
			+ "<p>The button does nothing while no module is active.</p>"),

	/**
	 * The long text lists three save triggers: Enter, leaving the field after a change, and
	 * closing the program while the field has focus; the short text names only the first two.
	 */
	NICKNAME("Nickname",
			"A name for this module, used in place of its address. Press Enter, or leave the field, to save it.",
			"<p>Type a name to identify this module. The name is stored with the Known Modules list and is shown instead of the "
			+ "hexadecimal address in the chat panels, on the demo board and in the title of the Serial Commands window.</p>"
			+ "<p>Pressing Enter saves the name. Moving to another field saves it too if it changed, and so does closing the program "
			+ "while the field still has the focus.</p>"),

	// Configuration tabs (shared) -----------------------------------------------------------------

	MEMORY_FRAME("Memory",
			"Selects whether the tab shows and writes the volatile (RAM) settings or the non-volatile (flash) settings of the module.",
			"<p>A module keeps two copies of most settings:</p>"
			+ "<ul><li><b>Volatile memory (RAM)</b> holds the settings in use now. Changes take effect at once but are lost when the module "
			+ "is reset or loses power.</li>"
			+ "<li><b>Non-volatile memory (flash)</b> holds the settings loaded when the module starts. Changes take effect after a reset "
			+ "or power cycle.</li></ul>"
			+ "<p>Switching between the two reads all values again from the chosen memory. If there are unwritten changes you are asked first.</p>"
			+ "<p><b>NVCYCLE</b> shows how many times the non-volatile memory has been erased.</p>"),

	/**
	 * Splits its long text by module family; the DT list of settings writable to volatile memory
	 * (key, TX power, channels, sleep) is repeated in WRITE and ENCRYPTION_KEY and must match.
	 */
	VOL_MEM("Write Settings to Volatile Memory",
			"Shows and writes the settings the module is using now. They take effect at once but are lost at reset or power-down.",
			"<p>With this selected, the tab reads the working (RAM) values, and <b>Write</b> changes them. "
			+ "Selecting it reads all values again; you are asked first if there are unwritten changes.</p>"
			+ "<p><b>PRO and PRC modules:</b> each changed setting is written to its volatile register and takes effect at once. "
			+ "Settings that exist only in non-volatile memory, such as SHOWVER, are shown but cannot be changed here.</p>"
			+ "<p><b>DT modules:</b> only the encryption key, the TX power, the channel selection and the sleep state can be written "
			+ "to volatile memory. Device type, address, network ID, data rate and GPIO settings are disabled in this mode.</p>"),

	/**
	 * For PRO and PRC it sends users to RESET_MODULE to apply programmed values and to NV_CYCLES
	 * for flash wear; for DT it describes the write, reset and rate switch that DATA_RATE repeats.
	 */
	NON_VOL_MEM("Program Settings to Non-Volatile Memory",
			"Shows and writes the settings the module loads when it starts. They are kept through power-down and take effect after a reset.",
			"<p>With this selected, the tab reads the stored (flash) values, and <b>Write</b> programs them. "
			+ "Selecting it reads all values again; you are asked first if there are unwritten changes.</p>"
			+ "<p><b>PRO and PRC modules:</b> each changed setting is programmed into its non-volatile register. "
			+ "The module uses the new values after a reset or power cycle; use <b>Reset Module</b> to apply them. "
			+ "Flash memory wears with use, so avoid programming it in a loop (see NVCYCLE).</p>"
			+ "<p><b>DT modules:</b> the whole configuration is written, then the module is reset and this program switches the serial "
			+ "port to the data rate that was written.</p>"),

	/**
	 * Ties reading to the Memory selection of MEMORY_FRAME and names read-only values, such as
	 * firmware version, that have their own topics like FWVER.
	 */
	READ_ALL("Read All",
			"Reads every setting on this tab again from the module, from the memory selected above.",
			"<p>Reads all values shown on the tab from the active module, from volatile or non-volatile memory as selected in the "
			+ "<b>Memory</b> box. Read-only values such as RSSI, exception flags and firmware version are updated too.</p>"
			+ "<p>Edited values that have not been written are replaced, so you are asked first if there are any.</p>"),

	/**
	 * The red marking and the retry after a failed write appear only here; the DT volatile list
	 * must match VOL_MEM, and the JOIN rule matches WRITE_KEY, CLEAR_KEY and JOIN_STATUS.
	 */
	WRITE("Write",
			"Writes the changed settings to the module, into the memory selected above. It does not ask for confirmation.",
			"<p>Writes the settings you changed to the active module, into volatile or non-volatile memory as selected in the "
			+ "<b>Memory</b> box. Changed values are shown in red until they are written.</p>"
			+ "<p><b>PRO and PRC modules:</b> only changed settings are written. A sleeping module is woken first. "
			+ "Nothing is written while a JOIN operation is in progress.</p>"
			+ "<p><b>DT modules:</b> in volatile mode the key (if edited), TX power, channels and sleep state are written. "
			+ "In non-volatile mode the whole configuration is written and the module is reset.</p>"
			+ "<p>If a write fails, an error is shown and the changed values stay marked, so the next Write tries them again.</p>"),

	/**
	 * Its 9600 baud figure matches the first rate in UARTBAUD's list; the DT and PRO paths are
	 * described separately because their resets and rate handling differ in the texts.
	 */
	SET_DEFAULTS("Set Defaults",
			"Restores the factory default configuration of the module after you confirm, then reads the settings again.",
			"<p>After you confirm, the module's user settings are returned to their factory values and the tab reads them back.</p>"
			+ "<p><b>PRO and PRC modules:</b> the factory reset command is sent and this program switches the serial port to 9600 baud, "
			+ "the default UART rate.</p>"
			+ "<p><b>DT modules:</b> the factory defaults are restored, the module is reset and the program finds its serial rate again.</p>"
			+ "<p>Settings you made are lost, so note them first if you need them.</p>"),

	/**
	 * Gives the order of steps: the stored UART rate is read before the reset, the port switched
	 * after it, then settings reread. NON_VOL_MEM and UARTBAUD both send users here to apply flash
	 * values.
	 */
	RESET_MODULE("Reset Module",
			"Resets the module, as at power-up, so it loads its non-volatile settings. The serial port follows the stored UART rate.",
			"<p>Sends the reset command to the active module. The module restarts and loads its settings from non-volatile memory, "
			+ "so volatile changes that were not programmed are lost. This is how programmed (non-volatile) changes are applied "
			+ "without a power cycle.</p>"
			+ "<p>Before the reset the stored UART rate is read, and afterwards this program switches the serial port to it. "
			+ "The settings are then read again. You are asked first if there are unwritten changes.</p>"),

	// DT configuration ----------------------------------------------------------------------------

	DEVICE_TYPE("Device Type",
			"The role of this DT module in its network: AP (access point), ED (end device) or RE (range extender). Set in non-volatile memory.",
			"<ul><li><b>AP - Access Point</b> is the centre of the network. Other modules join it, and it keeps the list of joined modules.</li>"
			+ "<li><b>ED - End Device</b> joins an access point and exchanges data with it. Only end devices can sleep.</li>"
			+ "<li><b>RE - Range Extender</b> relays packets between the access point and end devices that are out of its range.</li></ul>"
			+ "<p>The device type is part of the non-volatile configuration, so it can only be changed with non-volatile memory selected. "
			+ "Writing it resets the module.</p>"),

	/**
	 * Sixteen bytes entered as hex means 32 hex digits; the same length and hex entry appear in
	 * WRITE_KEY for PRO modules.
	 */
	ENCRYPTION_KEY("Encryption Key",
			"The 16-byte AES key used to encrypt data, entered as 16 hexadecimal bytes. Modules must share the key to exchange data.",
			"<p>Enter the key as 16 bytes in hexadecimal. All modules that exchange data must use the same key.</p>"
			+ "<p>In volatile mode the key is written only if you edited it. The key is read back from volatile memory only on an access point; "
			+ "other device types show zeros there. In non-volatile mode the key is written with the rest of the configuration.</p>"
			+ "<p>Keep a copy of the key: modules with a different key cannot read each other's data.</p>"),

	/**
	 * Four bytes is eight hex digits; the text says a newly written address also replaces the
	 * module's entry in KNOWN_MODULES, which lists modules by address.
	 */
	LOCAL_ADDRESS("Address",
			"The 4-byte address of this DT module, in hexadecimal. Set in non-volatile memory.",
			"<p>The module's own address. Other modules use it to send data to this one, and it is shown in the Known Modules list.</p>"
			+ "<p>The address can only be changed with non-volatile memory selected. When a new address is written, the Known Modules "
			+ "entry of the module is updated to it.</p>"),

	/**
	 * Same four-byte, eight-digit size as LOCAL_ADDRESS; the Network tab link matches NODE_AP,
	 * which draws the modules sharing the active module's network ID.
	 */
	NETWORK_ID("Network ID",
			"The 4-byte network identifier, in hexadecimal. Modules with the same network ID form one network. Set in non-volatile memory.",
			"<p>Modules join and talk only to modules with the same network ID, so different networks can work side by side. "
			+ "The Network tab draws the modules that share the active module's network ID.</p>"
			+ "<p>The network ID can only be changed with non-volatile memory selected.</p>"),

	/**
	 * Both strings describe the remove buttons as access-point only; the addresses listed here
	 * also feed the destination list of CHAT_TO_MODULE.
	 */
	JOINED_NODES("Joined Modules",
			"Addresses of the modules joined to this one. On an access point, Remove Node and Remove All delete modules from that list.",
			"<p>The list shows the addresses this module reports as joined (associated) modules. It is read each time the tab is refreshed.</p>"
			+ "<p>The remove buttons are shown only for an access point:</p>"
			+ "<ul><li><b>Remove Node</b> deletes the selected address from the list in the module.</li>"
			+ "<li><b>Remove All</b> deletes every address in the list.</li></ul>"
			+ "<p>The list is read again after a removal. A removed module must join again before the access point accepts its data.</p>"),

	/**
	 * The four 900 MHz frequencies are 7 MHz apart; the text points 868 MHz users to
	 * SINGLE_CHANNEL_SELECTION by its title, so that title must stay Frequency Channel.
	 */
	FREQ_AGILITY("Frequency Agility",
			"The channels this 900 MHz DT module may use (904.5, 911.5, 918.5 and 925.5 MHz). Modules that talk to each other need a channel in common.",
			"<p>With frequency agility (FA) the module works on the checked channels. "
			+ "Check at least one channel. Modules that must communicate should have the same channels checked.</p>"
			+ "<p>This setting is shown for 900 MHz modules. 868 MHz modules use a single channel instead (see Frequency Channel). "
			+ "It can be written to volatile and to non-volatile memory.</p>"),

	/**
	 * With 100 kHz spacing from 863.15 MHz each step adds 0.1 MHz, so ten steps above the first
	 * reach 864.15 MHz; the missing channel 65 is stated only in the long text.
	 */
	SINGLE_CHANNEL_SELECTION("Frequency Channel",
			"The channel this 868 MHz DT module works on. All modules in a network must use the same channel.",
			"<p>868 MHz modules work on one fixed channel. The channels are spaced 100 kHz apart, starting at 863.15 MHz; "
			+ "channel 65 is not offered.</p>"
			+ "<p>This setting is shown only for 868 MHz modules. It can be written to volatile and to non-volatile memory.</p>"),

	/**
	 * The DT power topic; PRO and PRC power is TX_POWER_MODE, titled TX Power (TXPWR), so the two
	 * are told apart by constant name rather than title.
	 */
	TX_POWER("TX Power",
			"The transmitter output power in dBm. Lower power saves current and limits range; higher power gives more range.",
			"<p>Selects the radio output power of the DT module, in dBm. Use the lowest power that gives a reliable link, "
			+ "and observe the limits allowed in your region.</p>"
			+ "<p>The TX power can be written to volatile and to non-volatile memory.</p>"),

	/**
	 * DT only; the reset-then-switch sequence repeats NON_VOL_MEM's DT paragraph, while PRO and
	 * PRC rates are covered by UARTBAUD.
	 */
	DATA_RATE("Data Rate",
			"The serial (UART) rate in bits per second between the DT module and the computer. Set in non-volatile memory.",
			"<p>Selects the baud rate of the module's serial port. The rate can only be changed with non-volatile memory selected.</p>"
			+ "<p>After writing, the module is reset and this program switches its serial port to the new rate, "
			+ "so communication continues. Your own equipment must then use the same rate.</p>"),

	/**
	 * Shared by the DT configuration tab and the chat tab, so its text explains both readings; in
	 * its example -100 dBm is 60 dB weaker than -40 dBm.
	 */
	RSSI_LAST_PACKET("RSSI",
			"Received signal strength in dBm reported by the module. Values closer to zero mean a stronger signal.",
			"<p>RSSI (Received Signal Strength Indicator) is the radio signal level measured by the module, in dBm. "
			+ "For example, -40 dBm is a strong signal and -100 dBm a weak one.</p>"
			+ "<p>On the configuration tab the value is the ambient RSSI, read from the module when the settings were last read. "
			+ "In the Wireless Chat tab it is read after each complete message is received, so it shows the level of that message.</p>"),

	/**
	 * The enable rule needs both ED type and volatile memory, matching VOL_MEM's DT list and
	 * DEVICE_TYPE's note that only end devices sleep; DT_CHAT_SEND repeats that a sleeping module
	 * cannot send.
	 */
	SLEEP_MODE("Enable Sleep",
			"Puts an end device (ED) to sleep. Available only for an ED with volatile memory selected.",
			"<p>When checked and written, a DT end device that is receiving is put into its sleep state to save power. "
			+ "When unchecked and written, a sleeping module is woken.</p>"
			+ "<p>The box is enabled only when the device type is ED and volatile memory is selected. "
			+ "If the module is in a state from which it cannot be put to sleep, the box is cleared again. "
			+ "A sleeping module cannot send messages from the Wireless Chat tab.</p>"),

	/**
	 * The DT identity block; PRO and PRC identity is split across CUSTOMER_ID, RELEASE and FWVER
	 * instead.
	 */
	MODULE_IDENTITY("Module Identity",
			"The device name, firmware version and serial number reported by the module.",
			"<p>These values are read from the module and cannot be changed. Quote them when contacting technical support.</p>"),

	/**
	 * Four line types for eight lines; PULL_UP_DOWN applies only to the third type, and GPIO_STATE
	 * explains how each type is shown.
	 */
	GPIO_CONFIG("GPIO Type",
			"How this GPIO line of the DT module is used: analog input, digital input (high impedance or pull-up/down) or digital output.",
			"<p>Each of the eight GPIO expander lines can be set to:</p>"
			+ "<ul><li><b>Analog Input</b> - the voltage on the line is measured.</li>"
			+ "<li><b>Digital Input + Hi-imp.</b> - a logic input without internal pull resistor.</li>"
			+ "<li><b>Digital Input + PU/PD</b> - a logic input with the internal pull-up or pull-down selected below.</li>"
			+ "<li><b>Digital Output</b> - the module drives the line low or high.</li></ul>"
			+ "<p>The line types are part of the non-volatile configuration, so they can only be changed with non-volatile memory selected.</p>"),

	/**
	 * Output buttons act at once, unlike settings that wait for WRITE; the text warns the status
	 * is unknown between changing a type and writing and rereading it.
	 */
	GPIO_STATE("GPIO Status",
			"The current state of this GPIO line. Inputs show a voltage or logic level; outputs have Low and High buttons that set the line at once.",
			"<ul><li>For an analog input the measured voltage is shown, for a digital input Logic Low or Logic High. "
			+ "Click the refresh icon to read the line again.</li>"
			+ "<li>For a digital output, clicking <b>Low</b> or <b>High</b> sets the output on the module immediately; "
			+ "the Write button is not needed.</li></ul>"
			+ "<p>After the type of a line is changed, its status is unknown until the new type is written and the settings are read again.</p>"),

	/**
	 * One value shared by every line set to Digital Input + PU/PD; that type name must match the
	 * GPIO_CONFIG list word for word.
	 */
	PULL_UP_DOWN("Internal Pull-up / Pull-down",
			"Selects the internal 20 kOhm pull-up or pull-down resistor used by GPIO lines set to Digital Input + PU/PD.",
			"<p>One choice applies to every GPIO line whose type is <b>Digital Input + PU/PD</b>. "
			+ "A pull-up makes an unconnected input read high, a pull-down makes it read low.</p>"
			+ "<p>This setting can only be changed with non-volatile memory selected.</p>"),

	// PRO / PRC configuration: memory and addressing ----------------------------------------------

	NV_CYCLES("NVCYCLE",
			"How many times the non-volatile memory of the module has been erased. Read-only.",
			"<p>The module's non-volatile memory can only be erased a limited number of times. "
			+ "This counter (registers 0xC4-0xC5) goes up as settings are programmed. "
			+ "Use volatile memory for settings that change often.</p>"),

	/**
	 * Parent of the addressing topics that follow; each register it names (MYDSN, DESTDSN, USRCID,
	 * UDESTID, UMASK, AUTOADDR, COMPAT, LASTNETAD) has its own constant.
	 */
	ADDRESSING_FRAME("Addressing",
			"How this module addresses the packets it sends and filters the packets it receives. The labels of the addresses in use are blue.",
			"<p>The addressing mode (ADDMODE) selects which addresses are used:</p>"
			+ "<ul><li><b>DSN</b> - each module is identified by its factory serial number (MYDSN), and packets go to DESTDSN.</li>"
			+ "<li><b>User</b> and <b>Extended User</b> - packets carry the user source ID (USRCID) and go to the user destination ID "
			+ "(UDESTID); UMASK selects which address bits must match.</li></ul>"
			+ "<p>The labels of the registers used by the selected mode are shown in blue. AUTOADDR and COMPAT control automatic "
			+ "destination filling and compatibility with other addressing. LASTNETAD is shown only on modules with encryption.</p>"),

	/**
	 * Mode values 0x04, 0x06 and 0x07 sit below the flag bits 0x08, 0x10 and 0x20 of
	 * PREAMBLE_ENABLE, ASSURED_DELIVERY and ENCRYPTION_MODE; User mode with Assured Delivery is
	 * 0x06 + 0x10 = 0x16.
	 */
	ADDMODE("Addressing Mode (ADDMODE)",
			"Selects DSN, User or Extended User addressing for the packets this module sends.",
			"<p>Register ADDMODE (volatile 0x4F, non-volatile 0x04). The low bits select the mode:</p>"
			+ "<ul><li><b>0x04 DSN</b> - packets are addressed to a serial number (DESTDSN).</li>"
			+ "<li><b>0x06 User</b> - packets are addressed with user IDs (USRCID, UDESTID, UMASK).</li>"
			+ "<li><b>0x07 Extended User</b> - user addressing with extended user addresses.</li></ul>"
			+ "<p>Further bits of the same register are set by the check boxes <b>Extended Preamble</b> (0x08), "
			+ "<b>Assured Delivery</b> (0x10) and <b>Encrypted Transmission</b> (0x20). "
			+ "Modules that exchange data need compatible addressing settings.</p>"),

	/**
	 * Bit 0x10 of ADDMODE; retries are bounded by MAXTXRETRY and failure raises NORFACK, described
	 * in NORFACK_MASK, so those texts tell one story and must agree.
	 */
	ASSURED_DELIVERY("Assured Delivery (RF ACKs)",
			"When checked, the receiver acknowledges each packet and the sender retries until acknowledged or MAXTXRETRY is reached.",
			"<p>Sets the RF acknowledgement bit (0x10) of ADDMODE. The receiving module sends an acknowledgement for every packet addressed "
			+ "to it. If none arrives, the sender transmits the packet again, up to MAXTXRETRY times, and then reports the NORFACK exception.</p>"
			+ "<p>Acknowledgements and retries take extra air time and power.</p>"),

	/**
	 * Bit 0x08 of ADDMODE, the lowest flag bit above the mode values; the Documentation it
	 * mentions is the section listed in the left column.
	 */
	PREAMBLE_ENABLE("Extended Preamble",
			"When checked, packets are sent with an extended (longer) preamble.",
			"<p>Sets the extended preamble bit (0x08) of ADDMODE. A longer preamble makes each packet take longer to send, "
			+ "but gives a receiver that listens only part of the time, such as a sleeping module, more time to detect it. "
			+ "See the addressing guide for the module (Documentation in the left column) for when it is required.</p>"),

	/**
	 * Its values reuse ADDMODE's mode numbers 0x04, 0x06 and 0x07, plus 0x0F for Any; the
	 * registers it fills are described by DSN_DEST_ADDR and UDESTID.
	 */
	AUTOADDR("Auto Addressing (AUTOADDR)",
			"Lets the module fill in its destination address automatically from received packets, so replies go back to the sender.",
			"<p>Register AUTOADDR (volatile 0x71, non-volatile 0x26):</p>"
			+ "<ul><li><b>Off</b> (0x00) - the destination registers are not changed.</li>"
			+ "<li><b>DSN</b> (0x04) - the DSN destination register (DESTDSN) is filled in.</li>"
			+ "<li><b>User</b> (0x06) and <b>Extended User</b> (0x07) - the user destination register (UDESTID) is filled in.</li>"
			+ "<li><b>Any</b> (0x0F) - the DSN destination register is filled in.</li></ul>"),

	/**
	 * Given only non-volatile addresses, four bytes from 0x34 to 0x37; the text says it doubles as
	 * the module's address in KNOWN_MODULES.
	 */
	DSN_SOURCE_ADDR("My DSN (MYDSN)",
			"The factory serial number of this module, used as its address in DSN mode. Read-only.",
			"<p>Every module has a unique 4-byte device serial number (non-volatile registers 0x34-0x37) set at the factory. "
			+ "In DSN addressing mode it is the source address of the packets this module sends, and other modules use it as their "
			+ "DESTDSN to reach this one.</p>"
			+ "<p>This program also uses it as the module's address in the Known Modules list.</p>"),

	/**
	 * Four bytes in each memory, 0x68 to 0x6B and 0x1D to 0x20; each volatile byte is its
	 * non-volatile byte plus 0x4B, as for the other addressing registers.
	 */
	DSN_DEST_ADDR("Destination DSN (DESTDSN)",
			"The serial number of the module that packets are sent to in DSN addressing mode, in hexadecimal.",
			"<p>Register DESTDSN (volatile 0x68-0x6B, non-volatile 0x1D-0x20). In DSN mode the module sends its packets to the module "
			+ "whose MYDSN equals this value. AUTOADDR can fill it in from received packets.</p>"),

	/**
	 * Four bytes directly after UDESTID in both memories (0x5E follows 0x5D, 0x13 follows 0x12);
	 * matching against incoming destinations is filtered by UMASK.
	 */
	USRCID("User Source ID (USRCID)",
			"The user address of this module in User and Extended User addressing modes, in hexadecimal.",
			"<p>Register USRCID (volatile 0x5E-0x61, non-volatile 0x13-0x16). In user addressing modes it is the source address of "
			+ "packets sent by this module, and received packets are accepted when their destination matches it in the bits selected by UMASK.</p>"),

	/**
	 * Group addressing here depends on the receivers' UMASK; AUTOADDR's User and Extended User
	 * values fill this register from received packets.
	 */
	UDESTID("User Destination ID (UDESTID)",
			"The user address that packets are sent to in User and Extended User addressing modes, in hexadecimal.",
			"<p>Register UDESTID (volatile 0x5A-0x5D, non-volatile 0x0F-0x12). Receivers whose USRCID matches this value, "
			+ "in the bits selected by their UMASK, accept the packet. With a mask this can address a group of modules. "
			+ "AUTOADDR can fill it in from received packets.</p>"),

	/**
	 * A set bit must match, a clear bit is ignored: with mask 0xFFFFFF00, IDs that differ only in
	 * their lowest byte still match.
	 */
	UMASK("User ID Mask (UMASK)",
			"Selects which bits of the user addresses must match for a packet to be accepted, in hexadecimal.",
			"<p>Register UMASK (volatile 0x62-0x65, non-volatile 0x17-0x1A). Each set bit of the mask is a bit of the user source and "
			+ "destination IDs that is compared when filtering received packets; clear bits are ignored. "
			+ "This allows groups of modules to be addressed together.</p>"),

	/**
	 * Value 0x03 is tied to encryption firmware, like LASTNETAD, SECOPT and ENCRYPTION_MODE, so
	 * FWVER's rule on major version 1 decides whether it is offered.
	 */
	COMPAT("Compatibility Mode (COMPAT)",
			"Selects relaxed, regular or network addressing. Relaxed addressing is used to work with modules of older series.",
			"<p>Register COMPAT (volatile 0x70, non-volatile 0x25):</p>"
			+ "<ul><li><b>0x00 Relaxed Addressing</b> - compatibility mode for working with older modules.</li>"
			+ "<li><b>0x02 Regular Addressing</b> - the normal setting.</li>"
			+ "<li><b>0x03 Network Addressing</b> - offered only on modules with encryption firmware.</li></ul>"
			+ "<p>It affects how the destination registers are used and which received packets are accepted, "
			+ "so the modules of a system should use compatible settings.</p>"),

	/**
	 * Non-volatile only, four bytes from 0x8C to 0x8F, editable only in that mode; it matters on
	 * the administrator side that a clear KEYRCV selects.
	 */
	LASTNETAD("Last Network Address (LASTNETAD)",
			"The last user address handed out by this module during JOIN operations. Shown on modules with encryption; editable in non-volatile mode.",
			"<p>Non-volatile register LASTNETAD (0x8C-0x8F). It is used when this module acts as the administrator in a JOIN "
			+ "operation and assigns addresses to joining modules.</p>"
			+ "<p>It can only be changed with non-volatile memory selected. A JOIN fails (LASTNETAD overflow) when no more addresses "
			+ "are available.</p>"),

	// PRO / PRC configuration: radio --------------------------------------------------------------

	RADIO_FRAME("Radio",
			"Radio settings of the module: channel access, hop sequence, output power, idle mode, RSSI readings and CRC checking.",
			"<p>The settings in this box control how the module uses the radio channel. Modules that communicate must use the same "
			+ "hop sequence. RSSI values and the CRC error count are readings and are updated each time the tab is read.</p>"),

	/**
	 * Shares register ENCSMA with LBT_ENABLE; which of the two topics applies depends on the
	 * frequency band, as the last paragraph says.
	 */
	CSMA_ENABLE("CSMA Enable (ENCSMA)",
			"When checked, the module listens and waits for a clear channel before it transmits (carrier sense).",
			"<p>Register ENCSMA (volatile 0x56, non-volatile 0x0B). With CSMA (Carrier Sense Multiple Access) the module checks that "
			+ "the channel is not in use before transmitting, which reduces collisions when several modules send.</p>"
			+ "<p>868 MHz modules show the LBT setting in its place.</p>"),

	/**
	 * Same register as CSMA_ENABLE but with three values instead of on and off, so its title names
	 * ENCSMA too.
	 */
	LBT_ENABLE("Listen Before Talk (ENCSMA)",
			"On 868 MHz modules, selects Listen Before Talk: off, on, or on with duty-cycle constraints.",
			"<p>Register ENCSMA (volatile 0x56, non-volatile 0x0B) on 868 MHz modules:</p>"
			+ "<ul><li><b>0x00</b> - LBT off.</li>"
			+ "<li><b>0x01</b> - LBT on, without duty-cycle constraints.</li>"
			+ "<li><b>0x02</b> - LBT on, with duty-cycle constraints.</li></ul>"
			+ "<p>Check the regulations that apply where the module is used.</p>"),

	/**
	 * Its addresses show the rule most of these texts follow, volatile equals non-volatile plus
	 * 0x4B, here 0x00 + 0x4B = 0x4B; PKTOPT, SECOPT and EEXMASK0 and 1 use plus 0x50 instead.
	 */
	HOP_SEQUENCE("Hop Table (HOPTABLE)",
			"Selects one of six channel hopping sequences. Modules must use the same sequence to communicate.",
			"<p>Register HOPTABLE (volatile 0x4B, non-volatile 0x00). The module changes channel following the selected sequence. "
			+ "Modules on different sequences do not hear each other, so separate systems can use different sequences.</p>"),

	/**
	 * Standard steps are -5, 0, +5 and +9 dBm; the PRO-A list is only summarised, up to +27 dBm,
	 * and RELEASE gives 0x26 for those modules.
	 */
	TX_POWER_MODE("TX Power (TXPWR)",
			"The transmitter output power. Lower power saves current and limits range; higher power gives more range.",
			"<p>Register TXPWR (volatile 0x4D, non-volatile 0x02). Standard modules offer -5, 0, +5 and +9 dBm. "
			+ "High-power (PRO-A) modules offer a longer list up to +27 dBm.</p>"
			+ "<p>On high-power modules the value is programmed on every non-volatile write. "
			+ "Observe the output power limits that apply in your region.</p>"),

	/**
	 * The third value is PRC only; the wake-before-access rule also appears in WRITE, while the
	 * order that writes IDLE last is stated only here.
	 */
	OPERATING_MODE("Idle Mode (IDLE)",
			"Selects whether the module stays awake or sleeps when idle. PRC modules can also sleep when all status lines are low.",
			"<p>Register IDLE (volatile 0x58, non-volatile 0x0D):</p>"
			+ "<ul><li><b>Awake</b> - the receiver stays on.</li>"
			+ "<li><b>Sleep</b> - the module sleeps while idle to save power.</li>"
			+ "<li><b>Sleep when all SL low</b> (PRC only) - the module sleeps while all status lines are low.</li></ul>"
			+ "<p>In volatile mode the idle mode is written last, after all other settings. "
			+ "This program wakes a sleeping module before it reads or writes settings.</p>"),

	/**
	 * Links to CRC_ERRORS, which counts the discarded packets, and to BADCRC_MASK, the exception
	 * for the same event.
	 */
	ENCRC("CRC Enable (ENCRC)",
			"When checked, a CRC is added to each packet and received packets with a wrong CRC are discarded.",
			"<p>Register ENCRC (volatile 0x53, non-volatile 0x08). The CRC (cyclic redundancy check) detects packets damaged on the way. "
			+ "Damaged packets are counted in CRCERRS. Modules that communicate should use the same setting.</p>"),

	/**
	 * Given a single address, 0x40, unlike the paired registers; its text allows writing only with
	 * volatile memory selected, normally to set it back to 0.
	 */
	CRC_ERRORS("CRC Errors (CRCERRS)",
			"The number of received packets that failed the CRC check. It can be edited, for example set to 0, in volatile mode.",
			"<p>Register 0x40 counts received packets with a bad CRC since the module started or the count was cleared. "
			+ "A rising count suggests interference or a weak link.</p>"
			+ "<p>With volatile memory selected you can enter a new value, normally 0, and write it.</p>"),

	/**
	 * Ambient reading at 0x7C, next to PRSSI at 0x7B; PRSSI's text compares the two to judge a
	 * link's margin.
	 */
	IMMEDIATE_RSSI("Ambient RSSI (ARSSI)",
			"The signal level on the channel right now, in dBm, as read when the tab was last read. Read-only.",
			"<p>Register 0x7C reports the received signal strength the module measures at the moment of reading, whether or not a packet "
			+ "is being received. It shows the background noise and interference level. Values closer to zero mean a stronger signal.</p>"),

	/**
	 * For example, a packet at -60 dBm over an ambient -95 dBm leaves a 35 dB margin; the chat tab
	 * rereads it per message, as RSSI_LAST_PACKET also says.
	 */
	PRSSI("Packet RSSI (PRSSI)",
			"The signal strength, in dBm, of the last good packet the module received. Read-only.",
			"<p>Register 0x7B holds the RSSI measured during the last packet received without errors. "
			+ "Compare it with the ambient RSSI (ARSSI) to judge the margin of a link; values closer to zero mean a stronger signal.</p>"
			+ "<p>In the Wireless Chat tab it is read after each complete message is received.</p>"),

	// PRO / PRC configuration: serial port --------------------------------------------------------

	SERIAL_PORT_FRAME("Serial Port",
			"Settings for the module's serial (UART) port: baud rate, when data is sent, retries and start-up behaviour.",
			"<p>These settings control how data from the serial port is collected into packets and how the port behaves. "
			+ "The Packet Options box is shown here for PRO modules.</p>"),

	/**
	 * Five codes map to five rates in order, 0x01 to 9600 through 0x05 to 115200; each step
	 * doubles except 38400 to 57600, which is times 1.5. Addresses 0x4E and 0x03 follow the plus
	 * 0x4B rule.
	 */
	UARTBAUD("UART Baud Rate (UARTBAUD)",
			"The serial rate between the module and the computer. The program changes its own port rate to follow.",
			"<p>Register UARTBAUD (volatile 0x4E, non-volatile 0x03). Codes 0x01 to 0x05 select 9600, 19200, 38400, 57600 and 115200 baud.</p>"
			+ "<p>Writing the volatile value changes the rate at once and this program switches its serial port with it. "
			+ "A programmed (non-volatile) rate is used after the next reset or power cycle; <b>Reset Module</b> switches the port to it. "
			+ "Equipment that talks to the module must use the same rate.</p>"),

	/**
	 * Range 1 to 192 bytes; fewer bytes wait for DATATO, so the two settings together decide
	 * packet length and delay.
	 */
	BCTRIG("Byte Count Trigger (BCTRIG)",
			"The number of serial bytes (1 to 192) the module collects before it sends them as a packet.",
			"<p>Register BCTRIG (volatile 0x54, non-volatile 0x09). When this many bytes have arrived on the serial port, "
			+ "the module sends them in a packet. If fewer bytes arrive, they are sent when the DATATO timeout runs out.</p>"
			+ "<p>Larger values send fewer, longer packets; smaller values reduce delay.</p>"),

	/**
	 * Its 3 ms and 2 ms minimums are tied to the rates in UARTBAUD, so a rate added there needs
	 * its own minimum stated here.
	 */
	DATATO("Data Timeout (DATATO)",
			"How long, in milliseconds, the module waits for more serial data before it sends the bytes it already has.",
			"<p>Register DATATO (volatile 0x50, non-volatile 0x05). When serial data stops arriving before BCTRIG bytes are collected, "
			+ "the module waits this long and then sends what it has.</p>"
			+ "<p>The timeout must be long enough for the baud rate: at least 3 ms at 9600 baud and 2 ms at the higher rates.</p>"),

	/**
	 * With Assured Delivery, a value of 3 means up to four sends of one packet, the first plus
	 * three retries, before NORFACK is reported.
	 */
	MAXTXRETRY("Maximum Retries (MAXTXRETRY)",
			"How many times a packet is sent again when no acknowledgement arrives. Used with Assured Delivery.",
			"<p>Register MAXTXRETRY (volatile 0x52, non-volatile 0x07). With Assured Delivery on, a packet that is not acknowledged is "
			+ "transmitted again up to this many times. When all retries fail, the NORFACK exception is reported.</p>"),

	/**
	 * Addresses 0x59 and 0x0E follow the plus 0x4B rule; the sleeping modules it mentions are set
	 * up through OPERATING_MODE.
	 */
	WAKEACK("ACK on Wake (WAKEACK)",
			"Controls whether the module acknowledges a wake packet.",
			"<p>Register WAKEACK (volatile 0x59, non-volatile 0x0E). When set, a module that is woken by a packet sends an "
			+ "acknowledgement. This is used in systems with sleeping modules.</p>"),

	/**
	 * Leaves timing details to the data guide, which REFERENCE_GUIDE places under Documentation in
	 * the left column.
	 */
	CMDHOLD("CMD Halts Traffic (CMDHOLD)",
			"When checked, a serial command halts data transfers on the module's UART while it is handled.",
			"<p>Register CMDHOLD (volatile 0x6E, non-volatile 0x23). When set, the start of a serial command stops the transfer of data "
			+ "through the UART, so that data and command responses are not mixed. See the data guide for the details of the timing.</p>"),

	/**
	 * Described as having no volatile copy; VOL_MEM cites it as its example of a setting shown but
	 * not changeable in volatile mode.
	 */
	SHOWVER("Show Version (SHOWVER)",
			"When checked, the module sends its start-up message with the version on the serial port at reset and power-up.",
			"<p>Non-volatile register SHOWVER (0x0A); there is no volatile copy, so it can only be changed with non-volatile memory selected.</p>"
			+ "<p>While the start-up message is being sent, incoming serial data is lost, so commands must be sent after it ends. "
			+ "This setting is not shown for PRC modules.</p>"),

	/**
	 * Bits 0 to 3 map to TXPKT, TXnCMD, RXPKT and RXP_CTS, and 0xD3 is 0x83 + 0x50; the chat
	 * restriction reappears in TXPKT, RXPKT and PRO_CHAT_SEND.
	 */
	PACKET_OPTIONS("Packet Options (PKTOPT)",
			"Options for packet-based transmit and receive, used with the packet commands of the CMD register.",
			"<p>Register PKTOPT (volatile 0xD3, non-volatile 0x83):</p>"
			+ "<ul><li><b>TXPKT</b> (bit 0) - packet transmit.</li>"
			+ "<li><b>TXnCMD</b> (bit 1) - transmit when the nCMD line is lowered.</li>"
			+ "<li><b>RXPKT</b> (bit 2) - packet receive.</li>"
			+ "<li><b>RXP_CTS</b> (bit 3) - use CTS for packet receive transfers.</li></ul>"
			+ "<p>The Wireless Chat tab needs TXPKT and RXPKT off in volatile memory. Not shown for PRC modules.</p>"),

	/**
	 * Bit 0, value 0x01; the Send Packet command it names is under CMD Register Commands in
	 * COMMAND_LIST.
	 */
	TXPKT("Packet Transmit (TXPKT)",
			"When checked, the module is in packet transmit mode, used with the Send Packet command.",
			"<p>Bit 0 of PKTOPT. Packet transmit mode works with the <b>Send Packet</b> command "
			+ "(CMD Register Commands on the Command Set tab). See the data guide for the exact behaviour.</p>"
			+ "<p>The Wireless Chat tab does not work with this option on.</p>"),

	/**
	 * Bit 1, value 0x02; the lowercase n is part of the constant name, and valueOf matches names
	 * case-sensitively, so it must be spelt exactly.
	 */
	TXnCMD("Transmit on nCMD (TXnCMD)",
			"When checked, a waiting packet is transmitted when the nCMD line is lowered.",
			"<p>Bit 1 of PKTOPT. Used together with packet transmit, so that a host can start transmission with the nCMD line "
			+ "instead of a serial command.</p>"),

	/**
	 * Bit 2, value 0x04; all four commands it lists are under CMD Register Commands in
	 * COMMAND_LIST.
	 */
	RXPKT("Packet Receive (RXPKT)",
			"When checked, the module is in packet receive mode, used with the Get Packet commands.",
			"<p>Bit 2 of PKTOPT. Packet receive mode works with the <b>Get Packet Header</b>, <b>Get Packet Data</b>, "
			+ "<b>Get Packet Header and Data</b> and <b>Clear Received Packet</b> commands "
			+ "(CMD Register Commands on the Command Set tab). See the data guide for the exact behaviour.</p>"
			+ "<p>The Wireless Chat tab does not work with this option on.</p>"),

	/**
	 * Bit 3, value 0x08, the highest PKTOPT bit described; with all four options on, PKTOPT is
	 * 0x0F.
	 */
	RXP_CTS("Use CTS for RXPKT (RXP_CTS)",
			"When checked, the CTS line is used during packet receive transfers.",
			"<p>Bit 3 of PKTOPT. Used together with packet receive, to signal the host with the CTS line when a received packet "
			+ "is being transferred.</p>"),

	// PRC remote control --------------------------------------------------------------------------

	REMOTE_CONFIG("Remote Control Configuration",
			"PRC settings for the status lines: which lines are inputs, how their direction is set, and how outputs latch.",
			"<p>PRC modules carry the state of their eight status lines to other modules. This box sets:</p>"
			+ "<ul><li><b>Status Line Mask</b> - which lines are inputs.</li>"
			+ "<li><b>Status Line Direction</b> - whether the mask or the C0 and C1 lines decide the direction.</li>"
			+ "<li><b>Output Latching</b> - whether outputs are latched.</li></ul>"
			+ "<p>The values are written with the Write button, to the memory selected above.</p>"),

	/**
	 * Eight check boxes, one per status line; the mask takes effect only with the mask choice of
	 * SERIAL_INPUT, as the right-click topics also say.
	 */
	INPUT_MASK("Status Line Mask",
			"Selects which status lines are inputs. A checked line is an input, an unchecked line an output.",
			"<p>RC Status Line Input Select register (volatile 0x6F, non-volatile 0x24). Each check box is one status line. "
			+ "Inputs are read and sent to the other module; outputs follow the states received from it.</p>"
			+ "<p>The mask is used only when <b>Direction set by Status Line Mask</b> is selected.</p>"),

	/**
	 * Bit 0 of RC Control, which SERIAL_LATCH shares on bit 1; both texts describe the same two
	 * write paths, Write on the tab and an immediate write from the demo panel.
	 */
	SERIAL_INPUT("Status Line Direction",
			"Selects whether the direction of the status lines is set by the C0 and C1 lines or by the Status Line Mask.",
			"<p>Bit 0 of the RC Control register (volatile 0x6D, non-volatile 0x22):</p>"
			+ "<ul><li><b>Direction set by C0 and C1 Lines</b> - the levels on the module's C0 and C1 pins decide which lines are inputs.</li>"
			+ "<li><b>Direction set by Status Line Mask</b> - the Status Line Mask decides. On the demo board you can then right-click a line "
			+ "to change it.</li></ul>"
			+ "<p>On the RC Configuration tab the value is written with Write; in the Status Details panel of the demo it is written at once.</p>"),

	/**
	 * Bit 1 of RC Control; its two choices correspond to OUTPUT_LATCHED and OUTPUT_UNLATCHED,
	 * which describe how a single LED then behaves.
	 */
	SERIAL_LATCH("Output Latching",
			"Selects whether all outputs are latched or whether the LATCH_EN line decides.",
			"<p>Bit 1 of the RC Control register (volatile 0x6D, non-volatile 0x22):</p>"
			+ "<ul><li><b>All outputs are latched</b> - an output keeps its new state until it is changed again.</li>"
			+ "<li><b>Outputs are latched by LATCH_EN state</b> - the state of the LATCH_EN line decides whether outputs are latched "
			+ "or momentary.</li></ul>"
			+ "<p>On the RC Configuration tab the value is written with Write; in the Status Details panel of the demo it is written at once.</p>"),

	/**
	 * The demo-panel refresh; READ_ALL is the configuration-tab counterpart and REFRESH_NETWORK
	 * the Network tab one, three different buttons.
	 */
	REFRESH_BUTTON("Refresh",
			"Reads the status line settings and states from the module again.",
			"<p>Reads the RC Control register and the status line settings from the active PRC module and updates the demo board.</p>"),

	/**
	 * The drop panel writes volatile memory at once, unlike the RC Configuration tab, which waits
	 * for Write; SERIAL_INPUT and SERIAL_LATCH say the same.
	 */
	CONFIG_DROP("Status Details",
			"Shows or hides the status line direction and latching settings.",
			"<p>Click to open or close the panel with the Status Line Direction and Output Latching settings and the Refresh button. "
			+ "Changes made in that panel are written to the module's volatile memory at once.</p>"),

	/**
	 * About ten reads a second is roughly one every 100 ms; OUTPUT_LATCHED and OUTPUT_UNLATCHED
	 * repeat that rate and must change with it.
	 */
	DEMO_MODULE("Demo Board",
			"A picture of a PRC demo board showing the eight status lines of the active module as buttons (inputs) and LEDs (outputs).",
			"<p>The board shows the nickname of the active PRC module and its eight status lines:</p>"
			+ "<ul><li>Lines set as <b>inputs</b> are drawn as buttons.</li>"
			+ "<li>Lines set as <b>outputs</b> are drawn as LEDs. The program reads the line states about ten times a second and lights the LEDs to match.</li></ul>"
			+ "<p>When the direction is set by the Status Line Mask, right-click a line to make it an input or an output; "
			+ "the change is written to the module's volatile memory at once.</p>"
			+ "<p>While no module is active the board is dimmed and does not respond.</p>"),

	/**
	 * Mirror of the two output topics: each explains the right-click switch to the other form and
	 * the mask-direction condition.
	 */
	INPUT_BUTTON("Input Line",
			"This status line is an input. Right-click it to make it an output, when the direction is set by the Status Line Mask.",
			"<p>An input line is read by the module and its state is sent to the other module, where the matching output follows it.</p>"
			+ "<p>Right-click to change the line to an output LED. The menu is available only when <b>Direction set by Status Line Mask</b> "
			+ "is selected; the change is written to the module's volatile memory.</p>"),

	/**
	 * Matches the all-latched choice of SERIAL_LATCH; its text differs from OUTPUT_UNLATCHED only
	 * in the latching sentences.
	 */
	OUTPUT_LATCHED("Output Line (latched)",
			"This status line is a latched output. The LED shows the line state; it stays on until changed again.",
			"<p>An output line follows the state received from the other module. With latching, a change is held until the next change "
			+ "arrives. The LED is updated about ten times a second.</p>"
			+ "<p>Right-click to change the line to an input, when the direction is set by the Status Line Mask.</p>"),

	/**
	 * Momentary counterpart of OUTPUT_LATCHED; the word momentary matches SERIAL_LATCH's
	 * description of the LATCH_EN choice.
	 */
	OUTPUT_UNLATCHED("Output Line (momentary)",
			"This status line is a momentary output. The LED shows the line state; it is on only while the driving input is active.",
			"<p>An output line follows the state received from the other module. Without latching, the output is active only while "
			+ "the matching input is active. The LED is updated about ten times a second.</p>"
			+ "<p>Right-click to change the line to an input, when the direction is set by the Status Line Mask.</p>"),

	// PRO / PRC configuration: encryption ---------------------------------------------------------

	ENCRYPTION_MODE("Encrypted Transmission",
			"When checked, packets are sent encrypted with the network key. Enables the Write Key and Clear Key buttons.",
			"<p>Sets the encryption bit (0x20) of ADDMODE. The module encrypts the packets it sends with its network key, "
			+ "so the receiving modules need the same key. The NKV and NKN lights show whether a key is present.</p>"
			+ "<p>Available only on modules with encryption firmware.</p>"),

	/**
	 * NKV and NKN both come from Security Status register 0xC9, so this and NETWORK_KEY_NV share
	 * one source; both send users to WRITE_KEY and CLEAR_KEY.
	 */
	NETWORK_KEY_V("Volatile Key (NKV)",
			"Lit when the module has a network key in volatile memory. Indicator only.",
			"<p>Shows the NKV bit of the Security Status register (0xC9). Like other volatile values, the volatile key does not "
			+ "survive a reset or power-down. Use <b>Write Key</b> and <b>Clear Key</b> to change it.</p>"),

	/**
	 * Non-volatile partner of NETWORK_KEY_V; ENCRYPTION_MODE refers to the pair as the NKV and NKN
	 * lights.
	 */
	NETWORK_KEY_NV("Non-Volatile Key (NKN)",
			"Lit when the module has a network key stored in non-volatile memory. Indicator only.",
			"<p>Shows the NKN bit of the Security Status register (0xC9). The non-volatile key is kept through power-down. "
			+ "Use <b>Write Key</b> and <b>Clear Key</b> to change it.</p>"),

	/**
	 * Sixteen bytes is 32 hex digits, as for ENCRYPTION_KEY; the button follows ENCRYPTION_MODE
	 * and is held back during JOIN (JOIN_STATUS) and by PGKEY.
	 */
	WRITE_KEY("Write Key",
			"Opens a dialog to enter a 16-byte key and write it as the volatile key, the non-volatile key, or both.",
			"<p>Enter the key as 16 hexadecimal bytes, check <b>Non-Volatile Key</b>, <b>Volatile Key</b> or both, and click "
			+ "<b>Write Key</b>. The key lights are updated afterwards.</p>"
			+ "<p>The button is enabled while Encrypted Transmission is checked. It does nothing while a JOIN operation is in progress, "
			+ "and the security options may forbid changing the key (PGKEY).</p>"
			+ "<p>Keep a copy of the key: modules with different keys cannot read each other's packets.</p>"),

	/**
	 * Same enable, JOIN and PGKEY conditions as WRITE_KEY, with the same two memory check boxes
	 * but no key entry.
	 */
	CLEAR_KEY("Clear Key",
			"Opens a dialog to clear the volatile key, the non-volatile key, or both.",
			"<p>Check <b>Non-Volatile Key</b>, <b>Volatile Key</b> or both, and click <b>Clear Key</b>. The key lights are updated afterwards.</p>"
			+ "<p>The button is enabled while Encrypted Transmission is checked. It does nothing while a JOIN operation is in progress, "
			+ "and the security options may forbid clearing the key (PGKEY).</p>"),

	/**
	 * Lists seven of the eight bits: bit 6, EN_MJOIN, is absent here and its own topic says the
	 * box is hidden. Address 0xD4 is 0x84 + 0x50.
	 */
	SECOPT("Security Options (SECOPT)",
			"Permissions for key handling, JOIN operations and changes to these options.",
			"<p>Register SECOPT (volatile 0xD4, non-volatile 0x84). Each check box is one bit:</p>"
			+ "<ul><li><b>PBRESET</b> - factory reset from the push-button sequence is allowed.</li>"
			+ "<li><b>PSHARE</b> - key sharing is allowed.</li>"
			+ "<li><b>PGKEY</b> - clearing and changing the key is allowed.</li>"
			+ "<li><b>CHGADDR</b> - changing the address is allowed.</li>"
			+ "<li><b>KEYRCV</b> - the module receives the key and address in a JOIN (set) or sends them (clear).</li>"
			+ "<li><b>EN_UNENC</b> - unencrypted packets are received.</li>"
			+ "<li><b>EN_CHANGE</b> - the security options can be changed.</li></ul>"
			+ "<p>Some boxes are disabled when the current options forbid changing them. Shown only on modules with encryption firmware.</p>"),

	/**
	 * Bit 0, value 0x01; the title PBRESET drops the underscore of the constant name, which
	 * affects lookups by name, not what is shown.
	 */
	PB_RESET("PBRESET",
			"When checked, the module can be reset to factory defaults with the push-button input sequence.",
			"<p>Bit 0 of SECOPT. Clear it to prevent a factory reset, which would also remove keys and addresses, "
			+ "from being started with the push-button input.</p>"),

	/**
	 * Bit 1, value 0x02; its lock rule needs both PSHARE and EN_CHANGE clear in the values read,
	 * matching the text of EN_CHANGE.
	 */
	PSHARE("PSHARE",
			"When checked, the module may share its key with another module during a JOIN operation.",
			"<p>Bit 1 of SECOPT. When the options read from the module have PSHARE and EN_CHANGE both clear, this box is disabled "
			+ "and cannot be set again here.</p>"),

	/**
	 * Bit 2, value 0x04; WRITE_KEY and CLEAR_KEY cite this bit as the one that can forbid key
	 * changes.
	 */
	PGKEY("PGKEY",
			"When checked, the key may be cleared and changed.",
			"<p>Bit 2 of SECOPT. Clear it to protect the key from being cleared or replaced.</p>"),

	/**
	 * Bit 3, value 0x08; the JOIN it mentions is the address hand-out described by LASTNETAD and
	 * KEYRCV.
	 */
	CHGADDR("CHGADDR",
			"When checked, the module's address may be changed.",
			"<p>Bit 3 of SECOPT. Clear it to protect the address from changes, including changes during a JOIN operation.</p>"),

	/**
	 * Bit 4, value 0x10; set means receiver, clear means administrator, and the disable rule also
	 * involves PSHARE and EN_CHANGE.
	 */
	KEYRCV("KEYRCV",
			"Checked: the module receives the key and address in a JOIN. Clear: it sends them (administrator).",
			"<p>Bit 4 of SECOPT. In a JOIN operation one module, the administrator, sends its key and an address; the other receives them.</p>"
			+ "<ul><li>Set - this module receives the key and address (joining unit).</li>"
			+ "<li>Clear - this module sends them (administrator).</li></ul>"
			+ "<p>The box is disabled on a receiving module that already has a key while PSHARE or EN_CHANGE is set.</p>"),

	/**
	 * Bit 5, value 0x20; accepted unencrypted packets raise UNENCRYPT, the EEXFLAG1 event that
	 * UNENCRYPT_MASK covers.
	 */
	EN_UNENC("EN_UNENC",
			"When checked, the module also accepts packets that are not encrypted.",
			"<p>Bit 5 of SECOPT. With it clear, an encrypting module ignores unencrypted packets. "
			+ "When an unencrypted packet is accepted, the UNENCRYPT exception is raised.</p>"
			+ "<p>When the options read from the module have EN_UNENC and EN_CHANGE both clear, this box is disabled and cannot be set "
			+ "again here.</p>"),

	/**
	 * Bit 6, value 0x40; the value read is written back unchanged, so the other SECOPT edits keep
	 * it as the module had it.
	 */
	EN_MJOIN("EN_MJOIN",
			"Bit 6 of the security options. It is not offered for editing and keeps the value read from the module.",
			"<p>Bit 6 of SECOPT. The box is hidden; the value read from the module is written back unchanged when the other "
			+ "security options are written. The register reference lists this bit as reserved.</p>"),

	/**
	 * Bit 7, value 0x80; with every bit set SECOPT is 0xFF, and clearing only this one gives 0x7F,
	 * which locks the options.
	 */
	EN_CHANGE("EN_CHANGE",
			"When checked, the security options can be changed. Once cleared and written, it cannot be set again from this program.",
			"<p>Bit 7 of SECOPT. Clearing it locks the security options. After it is written clear, the box is disabled, "
			+ "and PSHARE and EN_UNENC can then be cleared but not set again.</p>"
			+ "<p>Make sure all other options are as you want them before you clear EN_CHANGE.</p>"),

	// PRO / PRC configuration: exceptions ---------------------------------------------------------

	EXCEPTION_FRAME("Exceptions",
			"Error and event flags reported by the module, and the masks that select which of them drive the EX line.",
			"<p>The module reports errors and events as exceptions and can signal them on its EX output line.</p>"
			+ "<ul><li><b>Standard Exception Registers</b> - EEXFLAG0 and EEXFLAG1 hold one bit per exception, "
			+ "and EEXMASK0 and EEXMASK1 select which bits drive the EX line.</li>"
			+ "<li><b>Legacy Exception Registers</b> - EXCEPT holds the code of the latest exception, and EXMASK selects the codes "
			+ "that drive the EX line (PRO modules only).</li></ul>"
			+ "<p>When EXMASK is 0 the standard registers are used and their titles are shown in blue; "
			+ "otherwise the legacy registers are used and shown in blue.</p>"),

	/**
	 * Codes are listed in ascending order; EXMASK's examples line up with them, 0x08 with 0x08 and
	 * 0x09, 0x10 with 0x13, 0x20 with 0x20, and 0x40 with 0x40 to 0x44.
	 */
	LEGACY_EXCEPT("Latest Exception (EXCEPT)",
			"The code of the latest exception reported by the module, in hexadecimal. Read-only.",
			"<p>Register EXCEPT (0x79). Codes:</p>"
			+ "<ul><li>0x08 EX_BUFOVFL - internal UART buffer overflowed.</li>"
			+ "<li>0x09 EX_RFOVFL - internal RF packet buffer overflowed.</li>"
			+ "<li>0x13 EX_WRITEREGFAILED - a register write failed.</li>"
			+ "<li>0x20 EX_NORFACK - no acknowledgement after the maximum number of retries.</li>"
			+ "<li>0x40 EX_BADCRC - bad CRC on an incoming packet.</li>"
			+ "<li>0x42 EX_BADHEADER - bad CRC in a packet header.</li>"
			+ "<li>0x43 EX_BADSEQID - wrong sequence ID in an acknowledgement.</li>"
			+ "<li>0x44 EX_BADFRAMETYPE - unsupported frame type.</li></ul>"),

	/**
	 * 0x00 hands control to EEXMASK_ZERO and EEXMASK_ONE, the same test EXCEPTION_FRAME uses to
	 * decide which register group is shown in blue; 0xFF selects all codes.
	 */
	EXMASK("Legacy Exception Mask (EXMASK)",
			"Selects which legacy exception codes drive the EX line, in hexadecimal. 0x00 uses the standard masks instead.",
			"<p>Register EXMASK (volatile 0x6C, non-volatile 0x21). Examples:</p>"
			+ "<ul><li>0x08 - buffer overflows (BUFOVFL, RFOVFL).</li>"
			+ "<li>0x10 - register write failures.</li>"
			+ "<li>0x20 - missing acknowledgements (NORFACK).</li>"
			+ "<li>0x40 - bad CRC, header, sequence ID and frame type.</li>"
			+ "<li>0xFF - all exceptions.</li></ul>"
			+ "<p>With 0x00 the EEXMASK0 and EEXMASK1 registers decide instead.</p>"),

	/**
	 * Bit order BUFOVFL to BADFRM, 0 to 7, must match the bit numbers in the mask topics below;
	 * NORFACK alone reads 0x08.
	 */
	EEXFLAG_ZERO("Exception Flags 0 (EEXFLAG0)",
			"Error flags set by the module, in hexadecimal. Open the menu to see them and click a flag to clear it.",
			"<p>Register EEXFLAG0 (0xCF) has one bit per error: BUFOVFL, RFOVFL, WRFAIL, NORFACK, BADCRC, BADHDR, BADSEQ and BADFRM "
			+ "(bits 0 to 7). A flag stays set until it is cleared.</p>"
			+ "<p>Click <b>EEXFLAG0</b> to list the flags that are set, and click one to clear that bit in the module. "
			+ "The menu is disabled while no flag is set. Flags cannot be cleared while a JOIN operation is in progress.</p>"),

	/**
	 * Bits 0 to 5 match TXDONE_MASK through JOIN_MASK; RXWAIT, bit 1 (0x02), is the one flag the
	 * menu will not clear, as RXWAIT_MASK also says.
	 */
	EEXFLAG_ONE("Exception Flags 1 (EEXFLAG1)",
			"Event flags set by the module, in hexadecimal. Open the menu to see them and click a flag to clear it.",
			"<p>Register EEXFLAG1 (0xCE) has one bit per event: TXDONE, RXWAIT, UNENCRYPT, SEQDEC, SEQSKIP and JOIN (bits 0 to 5).</p>"
			+ "<p>Click <b>EEXFLAG1</b> to list the flags that are set, and click one to clear it. RXWAIT cannot be cleared here: "
			+ "it clears when the waiting data is read or discarded. The menu is disabled while no flag is set.</p>"),

	/**
	 * Address 0xD2 is 0x82 + 0x50; it applies only while EXMASK is 0x00.
	 */
	EEXMASK_ZERO("Exception Mask 0 (EEXMASK0)",
			"Selects which EEXFLAG0 errors drive the EX line. Each check box is one bit.",
			"<p>Register EEXMASK0 (volatile 0xD2, non-volatile 0x82). A checked box lets the matching EEXFLAG0 error set the EX line. "
			+ "The mask is used when EXMASK is 0.</p>"),

	/**
	 * Address 0xD1 is 0x81 + 0x50; four of its six bits depend on encryption firmware, the same
	 * four that say so in their own mask topics.
	 */
	EEXMASK_ONE("Exception Mask 1 (EEXMASK1)",
			"Selects which EEXFLAG1 events drive the EX line. Each check box is one bit.",
			"<p>Register EEXMASK1 (volatile 0xD1, non-volatile 0x81). A checked box lets the matching EEXFLAG1 event set the EX line. "
			+ "UNENCRYPT, SEQDEC, SEQSKIP and JOIN are shown only on modules with encryption firmware.</p>"),

	/**
	 * First of eight EEXFLAG0 bit topics, bit 0, value 0x01; its legacy code in LEGACY_EXCEPT is
	 * 0x08.
	 */
	BUFOVFL_MASK("BUFOVFL",
			"EEXMASK0 bit 0: the EX line is set when the internal UART receive buffer overflows.",
			"<p>The internal buffer for data arriving on the module's serial input (RXD) overflowed, so data was lost.</p>"),

	/**
	 * Bit 1, value 0x02; legacy code 0x09, the second code covered by EXMASK 0x08.
	 */
	RFOVFL_MASK("RFOVFL",
			"EEXMASK0 bit 1: the EX line is set when the internal UART transmit packet buffer overflows.",
			"<p>The internal packet buffer for the module's serial output (TXD) overflowed, so data was lost.</p>"),

	/**
	 * Bit 2, value 0x04; its legacy counterpart is EX_WRITEREGFAILED, code 0x13.
	 */
	WRFAIL_MASK("WRFAIL",
			"EEXMASK0 bit 2: the EX line is set when a register write fails.",
			"<p>A write command to a register did not succeed.</p>"),

	/**
	 * Bit 3, value 0x08; closes the retry story begun in ASSURED_DELIVERY and MAXTXRETRY.
	 */
	NORFACK_MASK("NORFACK",
			"EEXMASK0 bit 3: the EX line is set when no acknowledgement arrives after the maximum number of retries.",
			"<p>With Assured Delivery on, a packet was sent MAXTXRETRY times without an acknowledgement. "
			+ "The receiver may be out of range, off, or using different settings.</p>"),

	/**
	 * Bit 4, value 0x10; the same event is counted in CRCERRS, so CRC_ERRORS and ENCRC cover it
	 * too.
	 */
	BADCRC_MASK("BADCRC",
			"EEXMASK0 bit 4: the EX line is set when an incoming packet has a bad CRC.",
			"<p>A received packet failed its CRC check. The CRC error count (CRCERRS) counts these errors.</p>"),

	/**
	 * Bit 5, value 0x20; its legacy counterpart is EX_BADHEADER, code 0x42.
	 */
	BADHDR_MASK("BADHDR",
			"EEXMASK0 bit 5: the EX line is set when an incoming packet header has a bad CRC.",
			"<p>The header of a received packet failed its CRC check.</p>"),

	/**
	 * Bit 6, value 0x40; legacy EX_BADSEQID, code 0x43. It concerns acknowledgements, unlike
	 * SEQDEC and SEQSKIP, which concern encrypted packet sequence numbers.
	 */
	BADSEQ_MASK("BADSEQ",
			"EEXMASK0 bit 6: the EX line is set when an acknowledgement has a wrong sequence ID.",
			"<p>An acknowledgement arrived that does not belong to the packet that was sent.</p>"),

	/**
	 * Bit 7, value 0x80; it covers two causes, a bad ADDMODE on transmit and a bad packet type on
	 * receive, while legacy EX_BADFRAMETYPE 0x44 names only the second.
	 */
	BADFRM_MASK("BADFRM",
			"EEXMASK0 bit 7: the EX line is set on a transmit with an invalid ADDMODE or a received packet of invalid type.",
			"<p>Either a transmission was attempted with an invalid setting in ADDMODE, or a received packet header had an invalid packet type.</p>"),

	/**
	 * EEXMASK1 bit 0, value 0x01; an event rather than an error, like the other EEXFLAG1 bits.
	 */
	TXDONE_MASK("TXDONE",
			"EEXMASK1 bit 0: the EX line is set when a data packet has been transmitted.",
			"<p>Lets a host learn from the EX line that transmission of a packet has finished.</p>"),

	/**
	 * Bit 1, value 0x02; the clear-by-reading rule matches the exception in EEXFLAG_ONE's menu
	 * text.
	 */
	RXWAIT_MASK("RXWAIT",
			"EEXMASK1 bit 1: the EX line is set while received data is waiting to be read.",
			"<p>The flag clears when all waiting data has been read or discarded; it cannot be cleared by writing EEXFLAG1.</p>"),

	/**
	 * Bit 2, value 0x04; reachable only with EN_UNENC set, and each of the two topics names the
	 * other.
	 */
	UNENCRYPT_MASK("UNENCRYPT",
			"EEXMASK1 bit 2: the EX line is set when an unencrypted packet is received.",
			"<p>This can only happen when SECOPT EN_UNENC is set. Shown only on modules with encryption firmware.</p>"),

	/**
	 * Bit 3, value 0x08; for example, sequence number 7 arriving after 9 would raise it.
	 */
	SEQDEC_MASK("SEQDEC",
			"EEXMASK1 bit 3: the EX line is set when an encrypted packet has a lower sequence number than the previous one.",
			"<p>Encrypted packets carry increasing sequence numbers; this flag reports one that went down. "
			+ "Shown only on modules with encryption firmware.</p>"),

	/**
	 * Bit 4, value 0x10; for example, 12 arriving after 9 skips ahead by three, so 10 and 11 were
	 * probably not received.
	 */
	SEQSKIP_MASK("SEQSKIP",
			"EEXMASK1 bit 4: the EX line is set when an encrypted packet's sequence number skips ahead by more than one.",
			"<p>A skip usually means that packets in between were not received. Shown only on modules with encryption firmware.</p>"),

	/**
	 * Bit 5, value 0x20, the highest EEXFLAG1 bit, so all six together are 0x3F; JOIN_STATUS and
	 * JOIN_COMMANDS describe the operation that sets it.
	 */
	JOIN_MASK("JOIN",
			"EEXMASK1 bit 5: the EX line is set when a JOIN operation starts.",
			"<p>A JOIN can change registers such as the key and the addresses, so a host may want to read the settings again afterwards. "
			+ "Shown only on modules with encryption firmware.</p>"),

	// PRO / PRC configuration: identity -----------------------------------------------------------

	CUSTOMER_ID("Custom ID (CUSTID)",
			"The customer ID stored in the module's non-volatile memory. Read-only.",
			"<p>Non-volatile registers 0x39-0x3A. The value is read from the module and cannot be changed.</p>"),

	/**
	 * Its example values 0x20 to 0x26 use the model names found across these topics, PRO, PRC and
	 * PRO-A, such as the high-power list of TX_POWER_MODE.
	 */
	RELEASE("Release (RELEASE)",
			"The release number of the module, which identifies its model. Read-only.",
			"<p>Register 0x78. For example, 0x20 is a 900 MHz PRO module, 0x22 an 868 MHz PRO module, 0x24 and 0x25 PRC modules "
			+ "and 0x26 a high-power PRO-A module.</p>"),

	/**
	 * Four bytes, 0xC0 to 0xC3, directly before NVCYCLE at 0xC4; the major-version-1 rule decides
	 * whether the encryption-only topics apply.
	 */
	FWVER("Firmware Version (FWVER)",
			"The version of the firmware in the module. Read-only.",
			"<p>Registers 0xC0-0xC3 hold the major version, minor version, increment and suffix. "
			+ "Firmware with major version 1 has no encryption features. Quote the version when contacting technical support.</p>"),

	// Command Set tab -----------------------------------------------------------------------------

	COMMAND_TEXT("Command",
			"The command bytes to send, in hexadecimal. Pick a command and item below to fill it in, edit it if needed, and press Send or Enter.",
			"<p>This field holds the bytes of one serial command, written as hexadecimal pairs separated by spaces. "
			+ "Choosing a command and an item fills it in with a ready-made command; only hexadecimal characters can be typed.</p>"
			+ "<p>For register writes, replace the value byte with the value you want before sending. "
			+ "The reference below the lists shows the layout of the command and its response.</p>"),

	/**
	 * For a four-byte register such as UDESTID, one command per byte means the first field plus
	 * three more, sent top row first.
	 */
	COMMAND_TEXT_MULTI("Command (further bytes)",
			"Further commands for registers that span several bytes. They are filled in from the first command and sent with it.",
			"<p>Registers that hold addresses or other multi-byte values take one command per byte. "
			+ "These fields are filled in from the first command with the next register addresses, and <b>Send</b> sends all of them, "
			+ "top row first. For writes, set the value byte in each field.</p>"),

	/**
	 * Title Send is shared with DT_CHAT_SEND and PRO_CHAT_SEND, so getMoreHelpText heads all three
	 * with the same heading and the body must say which button it is.
	 */
	SEND_BUTTON("Send",
			"Sends the command bytes to the active module and shows the response below.",
			"<p>Sends the command in the Command field (and the further fields, when shown) to the active module and shows what comes back "
			+ "in the Response field. If the command is not valid or the module does not answer, the error is shown there instead.</p>"
			+ "<p>Open <b>Show Commands</b> in the left column to see a log of all bytes exchanged.</p>"),

	/**
	 * Cleared when another command or item is chosen; COMMAND_TEXT describes the matching input
	 * field.
	 */
	RESPONSE_TEXT("Response",
			"The bytes the module sent back for the last command, in hexadecimal, or an error message.",
			"<p>Shows the response to the last command. The reference below the lists explains the bytes of the response. "
			+ "The field is cleared when another command or item is chosen.</p>"),

	/**
	 * Pairs one-to-one with the fields of COMMAND_TEXT_MULTI, in the same top-to-bottom order.
	 */
	RESPONSE_TEXT_MULTI("Response (further bytes)",
			"The responses to the further commands of a multi-byte register, in the same order as the commands.",
			"<p>Each field shows the response to the command field above it.</p>"),

	/**
	 * Its PRO command kinds map to the two memories, Read and Write to volatile and Read NV and
	 * Write NV to non-volatile, the same split MEMORY_FRAME explains.
	 */
	COMMAND_LIST("Commands",
			"The kind of command to build: read or write a register, or a special command.",
			"<p>For PRO and PRC modules: <b>Read</b> and <b>Write</b> work on volatile registers, <b>Read NV</b> and <b>Write NV</b> "
			+ "on non-volatile registers, and <b>CMD Register Commands</b> are actions such as packet and key commands.</p>"
			+ "<p>For DT modules: <b>Read</b> and <b>Write</b> work on the settings listed under Items; the other entries are complete commands.</p>"
			+ "<p>The Items list shows what the chosen kind of command can be used with.</p>"),

	/**
	 * Depends on the COMMAND_LIST choice and the active module type; choosing an item fills both
	 * the command field and the reference.
	 */
	ITEM_LIST("Items",
			"The register or setting the command works on. Choosing one fills in the command and shows its reference.",
			"<p>Choosing an item puts the matching command in the Command field and shows the reference for it below. "
			+ "The list depends on the command kind and on the type of the active module.</p>"),

	/**
	 * Green marks volatile and blue non-volatile addresses, the two kinds of address quoted in
	 * pairs throughout these topics.
	 */
	REFERENCE_GUIDE("Reference",
			"The layout of the selected command and its response, with register addresses and value tables.",
			"<p>Shows the bytes of the command and of the response for the chosen item. For PRO and PRC registers, volatile addresses are "
			+ "shown in green and non-volatile addresses in blue. Value tables list the meaning of the register values.</p>"
			+ "<p>For complete details, see the data guide listed under Documentation in the left column.</p>"),

	// Wireless Chat tab ---------------------------------------------------------------------------

	CHAT_ADDRESS("Chat Module",
			"The nickname, or address, of the module this chat panel sends through. It is sent at the start of each message.",
			"<p>Each connected module has its own chat panel. The name shown here is the module's nickname from the Known Modules list, "
			+ "or its address when it has no nickname. It is placed in front of each message so the receiver can see who sent it.</p>"),

	/**
	 * The Clear button here is covered by DT_CHAT_CLEAR or PRO_CHAT_CLEAR depending on the module
	 * family.
	 */
	CHAT_TALK_BOX("Conversation",
			"The messages sent and received by this module. Drag the text up or down to scroll.",
			"<p>Messages sent from this panel and messages received by this module are shown as balloons. "
			+ "Drag with the mouse to scroll through them. <b>Clear</b> removes them.</p>"),

	/**
	 * The 32-character limit appears only in the short text; the long text says the nickname goes
	 * with each message, as CHAT_ADDRESS explains.
	 */
	CHAT_MESSAGE("Message",
			"Type a message of up to 32 characters and press Enter or Send.",
			"<p>The message is sent through this module together with its nickname. The field is emptied after sending.</p>"),

	/**
	 * With TX Times 5, copies go out at 0, 0.5, 1, 1.5 and 2 seconds; the sleep rule ties to
	 * SLEEP_MODE and the destination to CHAT_TO_MODULE.
	 */
	DT_CHAT_SEND("Send",
			"Sends the message to the module selected in the To: field, as many times as TX Times says.",
			"<p>The message is sent as a data packet to the address of the module chosen in <b>To:</b>. "
			+ "Nothing is sent while no destination is selected, or while this module is asleep.</p>"
			+ "<p>With TX Times above 1, copies are sent half a second apart.</p>"),

	/**
	 * The destination comes from the addressing registers rather than a To: field; the TXPKT and
	 * RXPKT rule matches PACKET_OPTIONS, TXPKT and RXPKT.
	 */
	PRO_CHAT_SEND("Send",
			"Sends the message through this module, as many times as TX Times says. Where it goes depends on the module's addressing settings.",
			"<p>The message is written to the module's serial port and sent by radio according to its addressing settings "
			+ "(ADDMODE and the destination registers on the Advanced Configuration tab).</p>"
			+ "<p>With TX Times above 1, copies are sent half a second apart. "
			+ "Sending is disabled when the Packet Options TXPKT or RXPKT are on.</p>"),

	/**
	 * Its text names no module commands, unlike PRO_CHAT_CLEAR, which also empties the module's
	 * buffers.
	 */
	DT_CHAT_CLEAR("Clear",
			"Clears the conversation, the message field and the RX count.",
			"<p>Removes all messages from the conversation, empties the message field and sets RX Count back to 0.</p>"),

	/**
	 * Adds module commands to the local clearing; the Clear Input Buffer step is tied to
	 * encryption, like the other encryption-only topics.
	 */
	PRO_CHAT_CLEAR("Clear",
			"Clears the conversation, the message field and the RX count, and empties the module's outbound buffer.",
			"<p>Removes all messages from the conversation, empties the message field and sets RX Count back to 0. "
			+ "It also sends the Clear Outbound Buffer command to the module, and on modules with encryption the Clear Input Buffer "
			+ "command, so data still waiting in the module is discarded.</p>"),

	/**
	 * With TX Times 10 on the sender and every copy received, RX Count here reaches 10;
	 * CHAT_TX_TIMES describes this test.
	 */
	CHAT_RX_COUNT("RX Count",
			"The number of complete messages this module has received since the panel was opened or cleared.",
			"<p>Each message received completely is counted once, including each copy when the sender uses TX Times. "
			+ "<b>Clear</b> sets the count back to 0.</p>"),

	/**
	 * At the maximum of 100, 99 gaps of half a second make about 49.5 seconds between the first
	 * and last copy.
	 */
	CHAT_TX_TIMES("TX Times",
			"How many times each message is sent, from 1 to 100.",
			"<p>With a value above 1 the message is sent repeatedly, half a second apart. "
			+ "Together with RX Count on the receiving panel this is a simple test of how many messages get through.</p>"),

	/**
	 * Only messages added while it is checked are affected; earlier balloons keep their form.
	 */
	SHOW_AS_BYTES("Show As Bytes",
			"When checked, message text is shown as hexadecimal bytes after the sender's name.",
			"<p>Applies to messages added to the conversation while it is checked. Useful for seeing characters that cannot be printed.</p>"),

	/**
	 * The RSSI added is the chat-tab reading that RSSI_LAST_PACKET and PRSSI describe; only one
	 * panel may echo at a time.
	 */
	ECHO_WITH_RSSI("Echo with RSSI",
			"When checked, each complete message this module receives is sent back with its RSSI added.",
			"<p>The module replies to every complete message it receives with the same text followed by the RSSI of the received message. "
			+ "This lets the sender see the signal level at the far end.</p>"
			+ "<p>Only one chat panel can echo at a time; checking it disables the option in the other panels.</p>"),

	/**
	 * Merges two sources, the DT entries of KNOWN_MODULES other than this module and the addresses
	 * of JOINED_NODES; KNOWN_MODULES points back here.
	 */
	CHAT_TO_MODULE("To",
			"The destination module for messages from this DT module: known DT modules and modules joined to this one.",
			"<p>The list holds the DT modules in the Known Modules list, except this one, and the addresses of modules joined to this module. "
			+ "A connected module is selected at the start when there is one.</p>"),

	/**
	 * While a JOIN runs the shown value is the status plus 0x40; the refused writes it mentions
	 * match the JOIN rules in WRITE, WRITE_KEY, CLEAR_KEY and EEXFLAG_ZERO.
	 */
	JOIN_STATUS("Join Status",
			"The JOIN status register of the module, in hexadecimal. Click it to read the status again and see what it means.",
			"<p>Register JOINST (0xCA) reports the result or progress of the last JOIN operation, for example "
			+ "\"Waiting for joining unit\" or \"Fail: timeout\". The value 0x40 is added while a JOIN is active; "
			+ "while it is active, serial writes to the module are refused.</p>"),

	/**
	 * The roles in a JOIN come from KEYRCV, and the addresses an administrator hands out from
	 * LASTNETAD.
	 */
	JOIN_COMMANDS("JOIN Commands",
			"Commands to start or stop a JOIN operation, or to generate a new key and address.",
			"<p>A JOIN pairs two modules: the administrator passes its key and an address to the joining module.</p>"
			+ "<ul><li><b>Begin Join</b> - starts a JOIN operation.</li>"
			+ "<li><b>Halt Join</b> - stops a JOIN operation in progress.</li>"
			+ "<li><b>Generate Key</b> - makes the module generate a new key and address, so it can act as administrator.</li></ul>"
			+ "<p>The Join Status is read again after each command. Which role a module takes depends on the SECOPT settings.</p>"),

	// Network tab ---------------------------------------------------------------------------------

	REFRESH_NETWORK("Refresh Network",
			"Writes the device types and network IDs you changed in the diagram to the modules, resets them, and redraws the network.",
			"<p>For each node whose type or network ID was changed, the new values are programmed into the module's non-volatile "
			+ "configuration and the module is reset. The diagram is then drawn again from the modules' settings.</p>"
			+ "<p>Nodes whose write fails keep the edited values and an error is shown.</p>"),

	/**
	 * Layout counts across the node topics: one access point, up to four extenders (NODE_RE) and
	 * sixteen end devices (NODE_ED); the solid and dashed rule is repeated in NODE_ED.
	 */
	NODE_AP("Access Point",
			"A DT access point (rectangle). End devices are drawn around it with a line to the centre.",
			"<p>The diagram shows the connected DT modules that have the same network ID and frequency as the active module. "
			+ "The access point sits in the centre, range extenders next to it, and end devices around them.</p>"
			+ "<p>A solid line means the end device is joined to the access point, a dashed line that it is not. "
			+ "Modules on other networks are shown in the rows at the top and bottom.</p>"
			+ "<p>Change the type or network ID in the node and click <b>Refresh Network</b> to write it.</p>"),

	/**
	 * The limit of four extenders is stated only here.
	 */
	NODE_RE("Range Extender",
			"A DT range extender (small circle). It relays packets between the access point and distant end devices.",
			"<p>Up to four range extenders are drawn next to the access point. "
			+ "Change the type or network ID in the node and click <b>Refresh Network</b> to write it.</p>"),

	/**
	 * A line is solid only when both sides list each other: if the access point lists the device
	 * but the device lists another access point, the line is dashed.
	 */
	NODE_ED("End Device",
			"A DT end device (circle). A solid line to the centre means it is joined to the access point; a dashed line means it is not.",
			"<p>Up to sixteen end devices are drawn around the access point. The line is solid when the access point lists the end device "
			+ "as joined and the end device lists the access point, otherwise it is dashed.</p>"
			+ "<p>Change the type or network ID in the node and click <b>Refresh Network</b> to write it.</p>"),

	/**
	 * Shares its write path with NODE_NETWORK_ID; both end with a reset, as REFRESH_NETWORK says.
	 */
	NODE_TYPE("Node Device Type",
			"The device type of this module: AP, ED or RE. Change it and click Refresh Network to write it.",
			"<p>The change is written to the module's non-volatile configuration by <b>Refresh Network</b>, and the module is reset. "
			+ "A network has one access point.</p>"),

	/**
	 * Per-node form of NETWORK_ID, written only through REFRESH_NETWORK.
	 */
	NODE_NETWORK_ID("Node Network ID",
			"The network ID of this module, in hexadecimal. Change it and click Refresh Network to write it.",
			"<p>Modules with the same network ID form one network. The change is written to the module's non-volatile configuration by "
			+ "<b>Refresh Network</b>, and the module is reset.</p>"),

	// Saved profiles ------------------------------------------------------------------------------

	SAVED_PROFILES("Saved Profiles",
			"Configurations saved on this computer, which can be programmed into a module of the same kind.",
			"<p>A profile is a copy of a module's configuration, stored under a name. Save the configuration of the active module, "
			+ "then program it into the same or another module later.</p>"
			+ "<p>Click an empty part of the panel to clear the selection.</p>"),

	/**
	 * Disabled with no active module, as SHOW_COMMANDS does nothing then; the name is asked for
	 * before the configuration is read.
	 */
	SAVE_PROFILE("Save Current",
			"Reads the configuration of the active module and saves it as a profile under a name you enter.",
			"<p>Asks for a name, reads the current configuration of the active module and adds it to the list. "
			+ "It is disabled while no module is active.</p>"),

	/**
	 * Selection rules: one profile for Program, several adjacent ones via Shift for Remove,
	 * matching PROGRAM_PROFILE and REMOVE_PROFILE.
	 */
	PROFILES_LIST("Profiles",
			"The saved profiles. Select one to program it, or select several to remove them.",
			"<p>Select one profile to enable <b>Program</b>. Several adjacent profiles can be selected with Shift for <b>Remove</b>.</p>"),

	/**
	 * Needs exactly one selection, as PROFILES_LIST says, and all views are read again afterwards.
	 */
	PROGRAM_PROFILE("Program",
			"Writes the selected profile to the active module after you confirm.",
			"<p>The module's configuration is changed to match the selected profile, and all views are read again. "
			+ "Exactly one profile must be selected.</p>"),

	/**
	 * The semicolon after this last constant ends the list, so a constant added after it needs
	 * that semicolon turned into a comma.
	 */
	REMOVE_PROFILE("Remove",
			"Removes the selected profiles after you confirm.",
			"<p>The profiles are deleted from this computer. Modules are not changed.</p>");

	/**
	 * Read only by getMoreHelpText, which puts it into the heading without escaping, so a title
	 * must not contain a less-than sign or ampersand.
	 */
	private final String title;
	/**
	 * Returned unchanged; none of the short texts contain HTML tags.
	 */
	private final String helpText;
	/**
	 * Every fragment starts with a paragraph or list element, so it follows the heading as its own
	 * block.
	 */
	private final String moreHelpText;

	/**
	 * Runs once per constant when the enum class initialises; the three strings are fixed from
	 * then on.
	 */
	private HelpKeys(String title, String helpText, String moreHelpText) {
		this.title = title;
		this.helpText = helpText;
		this.moreHelpText = moreHelpText;
	}

	/**
	 * Plain text of one or two sentences for the help box.
	 */
	public String getHelpText() {
		// Returns the stored string without the title, unlike getMoreHelpText.
		return helpText;
	}

	/**
	 * HTML body fragment for the More Help dialog, headed by the topic title.
	 */
	public String getMoreHelpText() {
		// Builds a new string on every call; for WRITE it is the word Write wrapped in h3 tags,
		// followed by its paragraphs.
		return "<h3>" + title + "</h3>" + moreHelpText;
	}
}

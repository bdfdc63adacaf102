package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.dnd.ActiveTransfer;
import com.evvatro.mdk.desk.serial.DTSerialIOComm;
import com.evvatro.mdk.desk.serial.DesktopSerialIOComm;
import com.evvatro.mdk.desk.serial.R2SerialIOComm;
import com.evvatro.mdk.desk.utils.HelpKeys;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.AddressDialog;
import com.evvatro.mdk.desk.widget.ContainerSelectionHandler;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.PlayButton;
import com.evvatro.mdk.desk.widget.TimeConsumingOp;
import com.evvatro.mdk.module.ByteUtilities;
import com.evvatro.mdk.module.DTModule;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRCModule;
import com.evvatro.mdk.module.PRModule;
import com.evvatro.mdk.module.PRModuleVersions;
import com.evvatro.mdk.module.PreferenceManager;
import com.evvatro.mdk.module.param.KnownModule;
import com.evvatro.mdk.module.serial.CommLogger;
import com.evvatro.mdk.module.serial.CommandException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.dnd.DragSourceAdapter;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the GUI for the connected and known modules
 * panels. It also keeps track of the active <code>Module</code>.
 */
@SuppressWarnings("restriction")
public class ModulesPanel extends JPanel implements ChangeListener
{
	final Logger logger = LoggerFactory.getLogger(ModulesPanel.class);
	private static final long serialVersionUID = 1L;

	private TabbedPane tabbedPane;
	private JFrame applicationFrame;

	private LinkPanel linkPanel = new LinkPanel();
	private Box connectedsBox;
	private Box activeBox = createModulesBox();
	private Box availableBox = createModulesBox();
	private Box knownsBox = createModulesBox();
	private Box knownModulesBox = Box.createVerticalBox();
	private JButton addButton = new JButton( "+ Add" );
	private JButton removeButton = new JButton( "- Remove" );
	/**
	 * Field order matters here. knownsBox must already be initialised above when this handler is
	 * built.
	 */
	private MouseAdapter selClickListener = new ContainerSelectionHandler( knownsBox, this );
	private MouseAdapter dblClickListener = new DoubleClickHandler();
	private JButton commandsButton = new JButton( "Show Commands" );

	private Box ACTIVE_CONNECTION_LABEL = LayoutHelpers.leftJustify( new JLabel( "Active" ) );
	private Box AVAILABLE_CONNECTIONS_LABEL = LayoutHelpers.leftJustify( new JLabel( "Available" ) );
	/**
	 * These message boxes are single instances. redoUI removes and re-adds them on each rebuild.
	 */
	private Box NO_ACTIVE_MODULE_MESSAGE =
			LayoutHelpers.spaceHorz( 5, LayoutHelpers.horzStrut( 6 ),
					new Component[] {
						new JLabel( "No active module." ), LayoutHelpers.horzGlue() } );
	private Box NO_MODULES_FOUND_MESSAGE =
			LayoutHelpers.spaceHorz( 5, LayoutHelpers.horzStrut( 6 ),
					new Component[] {
						new JLabel( "No modules found." ), LayoutHelpers.horzGlue() } );

	private Module activeModule = null;
	private Map< String, Module > portedModules = new HashMap< String, Module >();

	private Map< String, LoggerDialog > loggerDialogs = null;

	public ModulesPanel( TabbedPane tabbedPane, JFrame applicationFrame )
	{
		super( new BorderLayout() );
		this.setBorder( LayoutHelpers.STANDARD_PADDING );
		this.tabbedPane = tabbedPane;
		this.applicationFrame = applicationFrame;
		// Built in the constructor after the field initialisers, because it adds activeBox and
		// availableBox, which must already exist.
		connectedsBox = createConnectedsBox();
		loggerDialogs = new HashMap< String, LoggerDialog >();

		this.add( createNorthBox(), BorderLayout.NORTH );
		this.add( createCenterBox(), BorderLayout.CENTER );
		this.add( createSouthBox(), BorderLayout.SOUTH );

		getHelpManager().addClient( linkPanel, HelpKeys.INFO_AREA );
		getHelpManager().addClient( connectedsBox, HelpKeys.CONNECTED_MODULES );
		getHelpManager().addClient( activeBox, HelpKeys.ACTIVE_MODULE );
		getHelpManager().addClient( availableBox, HelpKeys.AVAILABLE_MODULES );
		getHelpManager().addClient( knownsBox, HelpKeys.KNOWN_MODULES );
		getHelpManager().addClient( knownModulesBox, HelpKeys.KNOWN_MODULES );
		getHelpManager().addClient( addButton, HelpKeys.ADD_KNOWN );
		getHelpManager().addClient( removeButton, HelpKeys.REMOVE_KNOWN );
		getHelpManager().addClient( commandsButton, HelpKeys.SHOW_COMMANDS );

		// Listen to the manager so this object can react to changes.
		getKnownModulesManager().addChangeListener( this );

		// Start watching the ports so that this object can get updates about
		// what modules are or are not connected.
		new PortWatcher( this );

		addButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				addKnownModule();
			}
		} );
		removeButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				removeKnownModules();
			}
		} );
		commandsButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				openActiveModuleDialog();
			}
		} );

		// No known module is selected yet, so Remove starts disabled.
		fixButtons();
	}

	private void addKnownModule()
	{
		Integer address = AddressDialog.doAddressDialog( this,
				"Add Known Module", "Module address:" );
		// A null address means the dialog was cancelled, and nothing is added.
		if ( address != null )
		{
			// R2 is the default type. It is replaced by the active module's type when one exists.
			Module.Type type = Module.Type.R2;
			if ( activeModule != null )
			{
				type = activeModule.getType();
			}

			KnownModule knownModule =
					getKnownModulesManager().getKnownModule( address, type );
			addKnownModuleItemBox( knownModule );
		}
	}

	public Module getActiveModule()
	{
		return activeModule;
	}

	public boolean hasActiveModule()
	{
		return activeModule != null;
	}

	private void setActiveModule( Module activeModule )
	{
		this.activeModule = activeModule;
		getKnownModulesManager().setActiveModule( activeModule );
	}

	public KnownModulesManager getKnownModulesManager()
	{
		return tabbedPane.getKnownModulesManager();
	}

	public HelpManager getHelpManager()
	{
		return tabbedPane.getHelpManager();
	}

	public JFrame getApplicationFrame()
	{
		return applicationFrame;
	}

	/**
	 * getComponents returns an array snapshot, so removing boxes from knownsBox inside the loop
	 * does not disturb the iteration.
	 */
	private void removeKnownModules()
	{
		// Iterate over all the component in the known modules box and remove
		// those that are selected.
		for ( Component component : knownsBox.getComponents() )
		{
			if ( component instanceof ModuleItemBox )
			{
				ModuleItemBox moduleItemBox = ( ModuleItemBox ) component;
				if ( moduleItemBox.isSelected() )
				{
					// Remove the KnownModule from the manager.
					getKnownModulesManager().removeKnownModule(
							moduleItemBox.getAddress() );

					// Remove the ModuleItemBox from the UI.
					knownsBox.remove( moduleItemBox );
					// Need to validate so the panels immediately change shape
					// to fill the hole left by an excised ModuleItemBox.
					validate();
				}
			}
		}
		repaint();
		fixButtons();
	}

	public void updateLoggerDialogTitle( String portName )
	{
		if ( loggerDialogs.containsKey( portName ) )
		{
			loggerDialogs.get( portName ).updateTitle();
		}
	}

	private void openActiveModuleDialog()
	{
		if ( activeModule != null )
		{
			String portName = activeModule.getPortName();
			if ( !loggerDialogs.containsKey( portName ) )
			{
				loggerDialogs.put( portName, new LoggerDialog( this, activeModule, getKnownModulesManager() ) );
			}
			LoggerDialog loggerDialog = loggerDialogs.get( portName );
			// A dialog is reused per port name only while its module is still connected and has
			// the same local address as the active module. Otherwise it is replaced.
			if ( !loggerDialog.moduleIsConnected()
					|| loggerDialog.getModuleAddress() != activeModule.getLocalAddress() )
			{
				// Must dispose before making a new one or else will have
				// multiple dialogs open.
				loggerDialog.setVisible( false );
				loggerDialog.dispose();

				loggerDialogs.remove( portName );

				loggerDialog = new LoggerDialog( this, activeModule, getKnownModulesManager() );
				loggerDialogs.put( portName, loggerDialog );
			}
			// The module logs to this dialog; closeLoggers later finds the dialog through
			// getCommLogger to dispose it.
			activeModule.setCommLogger( loggerDialog );
			loggerDialog.setVisible( true );
		}
	}

	private void fixButtons()
	{
		boolean hasSelection = false;

		// If the any are selected, the remove button can be enabled.
		for ( Component component : knownsBox.getComponents() )
		{
			if ( ( component instanceof ModuleItemBox )
					&& ( ( ModuleItemBox ) component ).isSelected() )
			{
				hasSelection = true;
			}
		}

		removeButton.setEnabled( hasSelection );
	}

	public void stateChanged( ChangeEvent e )
	{
		// Selection changes only toggle the Remove button. A manager change rebuilds the whole
		// panel. Any other source only refreshes names, and the LCD of connected modules.
		if ( e.getSource() instanceof ContainerSelectionHandler )
		{
			fixButtons();
		}
		else if ( e.getSource() instanceof KnownModulesManager )
		{
			redoUI( true );
		}
		else
		{
			// Make sure all the items that are displaying nicknames are
			// up-to-date with what may have recently been changed.
			for ( Component component : activeBox.getComponents() )
			{
				if ( component instanceof ModuleItemBox )
				{
					( ( ModuleItemBox ) component ).checkName();
					setLCD( ( ( ModuleItemBox ) component ).getKnownModule() );
				}
			}
			for ( Component component : availableBox.getComponents() )
			{
				if ( component instanceof ModuleItemBox )
				{
					( ( ModuleItemBox ) component ).checkName();
					setLCD( ( ( ModuleItemBox ) component ).getKnownModule() );
				}
			}
			for ( Component component : knownsBox.getComponents() )
			{
				// Known-only items have no module attached, so only their names are refreshed
				// here.
				if ( component instanceof ModuleItemBox )
				{
					( ( ModuleItemBox ) component ).checkName();
				}
			}
		}
	}

	public void checkPorts( String[] portNames )
	{
		// The budget is twice the port count. The loop below calls inc once per port, and redoUI
		// calls inc once per module it lists.
		TimeConsumingOp.start( this,
				"Port scan process. Cancel to close...", portNames.length * 2 );
		Map< String, Module > newPortedModules = new HashMap< String, Module >();
		for ( String portName : portNames )
		{
			// Portnames map to module objects. A module that is still connected keeps its object
			// because redoUI finds the active module by reference (==), so a new object for the
			// same port would lose the active selection.
			Module module = portedModules.get( portName );
			if ( module != null )
			{
				if ( module.isConnected() )
				{
					// If the port was being watched and the module is still
					// connected, keep the same object.
					newPortedModules.put( portName, module );
				}
				else
				{
					// If there was previously a module available on this port
					// but it has since become disconnected, it needs its
					// resources freed and then a new module created.
					module.getSerialComm().closePort();
					createModule( newPortedModules, portName );
				}
			}
			else
			{
				// otherwise, this is a new port that suddenly has a module on
				// it that needs to be autobauded.
				createModule( newPortedModules, portName );
			}
			TimeConsumingOp.inc();
		}

		// Needs the old map, so it must run before portedModules is replaced. Ports missing from
		// the new map are closed and their dialogs hidden and disposed.
		closeLoggers( portedModules.values(), newPortedModules.values() );

		// redoUI reads portedModules, so the new map must be in place before it runs.
		portedModules = newPortedModules;

		redoUI( true );
	}

	public ModuleItemBox[] getConnectedModuleItemBoxes()
	{
		List< ModuleItemBox > moduleItemBoxes = new ArrayList< ModuleItemBox >();
		for ( Component component : activeBox.getComponents() )
		{
			if ( component instanceof ModuleItemBox )
			{
				moduleItemBoxes.add( ( ModuleItemBox ) component );
			}
		}
		for ( Component component : availableBox.getComponents() )
		{
			if ( component instanceof ModuleItemBox )
			{
				moduleItemBoxes.add( ( ModuleItemBox ) component );
			}
		}
		// Active boxes come first, then available ones. The copy turns the Object[] from toArray
		// into a ModuleItemBox[].
		return Arrays.copyOf( moduleItemBoxes.toArray(),
				moduleItemBoxes.toArray().length, ModuleItemBox[].class );
	}

	public void updateAllAddressValues()
	{
		for ( ModuleItemBox moduleItemBox : getConnectedModuleItemBoxes() )
		{
			moduleItemBox.updateAddressValues();
		}
	}

	/**
	 * Closes disconnected ports and their logger dialogs.
	 */
	private void closeLoggers( Collection< Module > oldModules,
			Collection< Module > newModules )
	{
		for ( Module module : oldModules )
		{
			String oldPort = module.getPortName();
			boolean portInUse = false;
			for ( Module newModule : newModules )
			{
				if ( newModule.getPortName().equals( oldPort ) )
				{
					portInUse = true;
					break;
				}
			}
			if ( !portInUse )
			{
				module.getSerialComm().closePort();
				CommLogger logger = module.getCommLogger();
				if ( logger instanceof LoggerDialog )
				{
					LoggerDialog dialog = ( LoggerDialog ) logger;
					dialog.setVisible( false );
					dialog.dispose();
				}
			}
		}
	}

	/**
	 * Attempts to connect to a PRC. If successful, creates the PRCModule and
	 * returns true. Otherwise, disables the Serial communication and returns
	 * false.
	 *
	 * @param newPortedModules - The list of new modules/ports that will be used
	 *           to update the UI
	 * @param portName - the port that is going to be connected to
	 * @return - True for success, False for failure
	 */
	private boolean tryProRCProtocol( Map< String, Module > newPortedModules,
			String portName )
	{
		// Communicate with the module using PRCModule
		R2SerialIOComm proSerialComm = new R2SerialIOComm( portName, this );
		PRCModule prcModule = new PRCModule( proSerialComm );
		try {
			//Send the "Attempting" "communication..." LCD commands
			proSerialComm.sendLCDCommands( "Attempting", "communication..." );
			// relNum is boxed to a Byte for contains, so a match depends on PRC_VERSIONS holding
			// Byte elements.
			byte relNum = prcModule.autoBaud(); // auto-baud the module
			if( PRModuleVersions.PRC_VERSIONS.contains( relNum ) ) { // Are we connected to a PRC module?
				logger.info( "Module Release Number: " + relNum );
				logger.info( "Successful connection to PRC module" );
				prcModule.initFreqAndEncryption();
				// PRC also sets the PRO-first flag, because createModule tries PRO and PRC
				// together in the same branch.
				PreferenceManager.putProFirst( true ); //set the first protocol that the application will try to use when reconnecting
				newPortedModules.put( portName, prcModule );
				return true;
			}
			else { // Connected or not, the module has the wrong release number
				logger.debug( "Module version does not match PRC" );
				proSerialComm.closePort();
				return false;
			}
		}
		catch( CommandException e ) { // Connection failed
			handleExceptionDuringTryProtocol( proSerialComm, e );
			return false;
		}
	}

	/**
	 * Attempts to connect to a PRO. If successful, creates the PRModule and
	 * returns true. Otherwise, disables the Serial communication and returns
	 * false.
	 *
	 * @param newPortedModules - The list of new modules/ports that will be used
	 *           to update the UI
	 * @param portName - the port that is going to be connected to
	 * @return - True for success, False for failure
	 */
	private boolean tryProProtocol( Map<String, Module> newPortedModules, String portName ) {
		// Communicate with the module using PRModule
		R2SerialIOComm proSerialComm = new R2SerialIOComm( portName, this );
		PRModule proModule = new PRModule( proSerialComm );
		try {
			// Send the "Attempting" "communication..." LCD commands
			proSerialComm.sendLCDCommands( "Attempting", "communication..." );
			byte relNum = proModule.autoBaud(); // auto-baud the module
			// This is the exact inverse of the PRC check in tryProRCProtocol, so a release number
			// is accepted by exactly one of the two protocols.
			if( !PRModuleVersions.PRC_VERSIONS.contains( relNum ) ) { // Not a PRC release number?
				logger.info( "Module Release Number: " + relNum );
				logger.info( "Successful connection to PRO module" );
				proModule.initFreqAndEncryption();
				PreferenceManager.putProFirst( true ); //set the first protocol that the application will try to use when reconnecting
				newPortedModules.put(portName, proModule);
				return true;
			}
			else { // Connected or not, the module has a PRC release number
				logger.debug("Module has a PRC release number. The system "
						+ "will try to connect it as a PRC" );
				proSerialComm.closePort();
				return false;
			}
		}
		catch( CommandException e1 ) { // Connection failed
			handleExceptionDuringTryProtocol( proSerialComm, e1 );
			return false;
		}
	}

	/**
	 * The failure LCD text is best effort. Its own exception is only logged, so closePort always
	 * runs.
	 */
	private void handleExceptionDuringTryProtocol(
			R2SerialIOComm proSerialComm, CommandException e1 )
	{
		logger.error( "PRO Communication to module failed: " + e1 );
		// Send the error LCD command and disable Serial Communication
		try {
			proSerialComm.sendLCDCommands( "Communication", "failed." );
		}
		catch( CommandException e2 ) {
			logger.debug("Exception while sending the LCDCommand "
					+ "('Communication failed'): " + e2 );
		}
		proSerialComm.closePort();
		logger.debug( LayoutHelpers.firstBlame( e1 ) );
	}

	/**
	 * Attempts to connect to a DT. If successful, creates the DTModule and returns
	 * true. Otherwise, disables the Serial communication and returns false.
	 *
	 * @param newPortedModules - The list of new modules/ports that will be used
	 *           to update the UI
	 * @param portName - the port that is going to be connected to
	 * @return - True for success, False for failure
	 */
	private boolean tryDTProtocol( Map<String, Module> newPortedModules, String portName ) {
		// Communicate with the module using DTModule
		DTSerialIOComm dtSerialComm = new DTSerialIOComm( portName, this );
		DTModule dtModule = new DTModule( dtSerialComm );
		try {
			// Send the "Attempting" "communication..." LCD commands
			dtSerialComm.sendLCDCommands( "Attempting", "communication..." );
			String deviceName = dtModule.autoBaud(); // auto-baud the module
			if( deviceName.contains( "HUM" ) ) {  // Are we connected to a DT module?
				logger.info( "Successful connection to DT module" );
				PreferenceManager.putProFirst( false ); // Set DT as the first protocol tried when reconnecting to modules
				newPortedModules.put( portName, dtModule );
				return true;
			}
			else { // Connected, but the device name is not recognized
				// An unrecognised name falls through to the final return false with the port
				// already closed.
				LayoutHelpers.stdErrBox( this, "Unknown device name: '" + deviceName + "'." );
				dtSerialComm.closePort();
			}
		}
		catch( CommandException e1 ) { // Connection failed
			logger.error( "DT Communication to module failed: " + e1 );
			// Send the error LCD command and disable Serial Communication
			try {
				dtSerialComm.sendLCDCommands( "Communication", "failed." );
			}
			catch( CommandException e2 ) {
				logger.debug("Exception while sending the LCDCommand "
						+ "('Communication failed'): " + e2 );
			}
			dtSerialComm.closePort();
			logger.debug( LayoutHelpers.firstBlame( e1 ) );
		}
		return false;
	}

	private void createModule( Map<String, Module> newPortedModules,
			String portName )
	{
		// See which module did we connect to before, so we can
		// automatically do a DT/PRO/PRC protocol check on this port.
		boolean bProFirst = PreferenceManager.getProFirst();
		// On a port with no module, all three tries fail and nothing is put for the port. The port
		// is then absent from portedModules and is probed again as new on the next scan.
		if( bProFirst )
			// Last connected module was PRO or PRC
		{
			// PRO accepts every release number outside PRC_VERSIONS, so the PRC try is reached
			// only when PRO saw a PRC number or the PRO exchange threw.
			if( !tryProProtocol( newPortedModules, portName ) ) // Try PRO
				if( !tryProRCProtocol( newPortedModules, portName ) ) // Try PRC
					tryDTProtocol( newPortedModules, portName ); // Try DT
		}
		else
			// Last connected module was DT
		{
			if( !tryDTProtocol( newPortedModules, portName ) ) // Try DT
				if( !tryProProtocol( newPortedModules, portName ) ) // Try PRO
					tryProRCProtocol( newPortedModules, portName ); // Try PRC
		}
	}

	/**
	 * Whenever a something has changed with the set of observable modules, this
	 * should be called to refresh the panel.
	 *
	 * @param makeActiveModule - whether an active module should be chosen;
	 *           if false, no module is active afterwards
	 */
	public void redoUI( boolean makeActiveModule )
	{
		TimeConsumingOp.start( this );

		activeBox.removeAll();
		availableBox.removeAll();

		// Addresses already shown in the Connected area, used to keep those modules out of the
		// Known Modules list. A failed address read adds -1.
		List< Integer > connAddys = new LinkedList< Integer >();
		activeBox.add( ACTIVE_CONNECTION_LABEL );

		// figure out which module should be active
		boolean activeFound = false;
		if ( makeActiveModule )
		{
			// Identity check. The active module survives only if the very same object is still in
			// portedModules after the latest port scan.
			for ( Module module : portedModules.values() )
			{
				if ( module == activeModule )
				{
					activeFound = true;
					break;
				}
			}

			if ( !activeFound )
			{
				// Cleared first so that, with no ported modules, the loop below sets nothing and
				// no module is active. The first value of a HashMap is taken, so which port wins
				// is not defined.
				setActiveModule( null );
				// The module that is currently the active module is not in the set
				// of connected modules, so the active module must be set to
				// something.
				for ( Iterator< Module > it = portedModules.values().iterator(); it.hasNext(); )
				{
					Module module = it.next();
					setActiveModule( module );
					break;
				}
			}
		}
		else
		{
			setActiveModule( null );
		}

		if ( activeModule != null )
		{
			int address = addConnected( activeModule, true );
			connAddys.add( address );
			TimeConsumingOp.inc();
		}
		else
		{
			// If there is no active module, at least have a
			// message like "No active module." so the box won't
			// collapse
			activeBox.add( NO_ACTIVE_MODULE_MESSAGE );
		}

		commandsButton.setEnabled( activeModule != null );
		tabbedPane.refresh( activeModule );
		linkPanel.refresh( activeModule );
		tabbedPane.refresh( portedModules.values() );

		availableBox.add( AVAILABLE_CONNECTIONS_LABEL );
		boolean availableFound = false;
		for ( Module module : portedModules.values() )
		{
			if ( module != activeModule )
			{
				availableFound = true;
				int address = addConnected( module, false );
				connAddys.add( address );
				TimeConsumingOp.inc();
			}
		}
		if ( !availableFound )
		{
			availableBox.add( NO_MODULES_FOUND_MESSAGE );
		}

		// Clear the Known Modules area
		knownsBox.removeAll();

		// Add every known module that was not shown in the Connected area yet
		// into the Known Modules area.
		for ( KnownModule knownModule : getKnownModulesManager().getKnownModules() )
		{
			if ( !connAddys.contains( knownModule.getAddress() ) )
			{
				// A known module that is not connected loses its module link, so setLCD and
				// getModule find nothing for it.
				knownModule.setModule( null );
				addKnownModuleItemBox( knownModule );
			}
		}

		// All done; commit the changes.
		TimeConsumingOp.finish();
		validate();
	}

	private void addKnownModuleItemBox( KnownModule knownModule )
	{
		ModuleItemBox moduleItemBox =
				new ModuleItemBox( this, knownModule, false, false );
		moduleItemBox.addMouseListener( selClickListener );
		knownsBox.add( moduleItemBox );
		validate();
	}

	private void setLCD( KnownModule knownModule )
	{
		String name = knownModule.getName();
		// The address is shown in hex on the second LCD line.
		String addy = ByteUtilities.toHexString( knownModule.getAddress() );

		//If the knownModule does not have a nickname set then nickname = "No Nickname"
		if( name == null )
			name = "No Nickname";

		// Send the name and address to the LCD
		Module module = knownModule.getModule();
		DesktopSerialIOComm serialComm;
		// Only DT and PRO module objects get LCD text. A null module fails both instanceof tests
		// and is skipped.
		if( ( module instanceof DTModule ) || ( module instanceof PRModule ) ) {
			serialComm = ( DesktopSerialIOComm ) module.getSerialComm();
			try {
				serialComm.sendLCDCommands( name, addy );
			}
			catch( CommandException e1 ) {
				logger.debug( "Exception while sending name and address to LCD: "
						+ e1 );
			}
		}
	}

	/**
	 * Add the connected modules to the active/available panels and to the
	 * known modules panel
	 *
	 * @param module - the connected module
	 * @param isActive - whether it goes into the active panel
	 * @return the module's local address, or -1 if it could not be read
	 */
	private int addConnected( Module module, boolean isActive )
	{
		boolean connected = true;
		// Stays -1 when getLocalAddress throws. The error is shown in a box and not rethrown, so
		// redoUI goes on with the other modules.
		int address = -1;
		try
		{
			address = module.getLocalAddress();
			// The manager returns the KnownModule for this module. Linking it to the live module
			// is what lets setLCD and connectTo reach the port.
			KnownModule knownModule = getKnownModulesManager().saveKnownModule( module );
			knownModule.setModule( module );
			ModuleItemBox moduleItemBox =
					new ModuleItemBox( this, knownModule, connected, isActive );
			setLCD( knownModule );
			if ( isActive )
			{
				moduleItemBox.addEjectListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						ejectActiveModule();
					}
				} );
				activeBox.add( moduleItemBox );
			}
			else
			{
				availableBox.add( moduleItemBox );
				moduleItemBox.addPlayListener( new ActionListener()
				{
					public void actionPerformed( ActionEvent e )
					{
						connectTo( ( ( PlayButton ) e.getSource() ).getAddress() );
					}
				} );
				moduleItemBox.addMouseListener( dblClickListener );
			}
		}
		catch( CommandException e )
		{
			e.printStackTrace();

			LayoutHelpers.stdErrBox( this, e );
		}
		catch( Throwable e )
		{
			LayoutHelpers.stdErrBox( this, e );
		}

		return address;
	}

	private void connectTo( int address )
	{
		if ( okToChangeActiveModule() )
		{
			for ( KnownModule knownModule : getKnownModulesManager().getKnownModules() )
			{
				// An address with no known module leaves the active module unchanged.
				if ( address == knownModule.getAddress() )
				{
					JDialog connectingDialog = LayoutHelpers.makeWaitingDialog(
							applicationFrame, "", "Connecting module..." );
					// This module is in portedModules, so the redoUI(true) below keeps it active
					// instead of picking another.
					setActiveModule( knownModule.getModule() );
					redoUI( true );
					LayoutHelpers.closeDialog( connectingDialog );
					return;
				}
			}
			// knownModule not found, which means that we will not be switching
			// modules.
			return;
		}
	}

	private Cursor nullCursor = null;
	private DragSourceAdapter deafListener = new DragSourceAdapter()
	{
	};
	
	ActiveTransfer activeTransfer = new ActiveTransfer();

	private class DoubleClickHandler extends MouseAdapter
	{
		@Override
		public void mouseClicked( MouseEvent e )
		{
			if ( e.getClickCount() == 2 )
			{
				// This listener is attached only to ModuleItemBoxes in the available area, so the
				// cast holds.
				connectTo( ( ( ModuleItemBox ) e.getSource() ).getAddress() );
			}
		}
	}

	private void ejectActiveModule()
	{
		if ( okToChangeActiveModule() )
		{
			JDialog disconnectingDialog = LayoutHelpers.makeWaitingDialog(
					applicationFrame, "", "Disconnecting module..." );
			// false leaves no module active. Every connected module stays listed, now under
			// Available.
			redoUI( false );
			LayoutHelpers.closeDialog( disconnectingDialog );
		}
	}

	private boolean okToChangeActiveModule()
	{
		boolean bOkToChangeActiveModule = true;
		// Asks only when a module is active and the selected tab is a configuration tab with
		// unsaved changes. Otherwise the change goes ahead.
		if ( activeModule != null )
		{
			Component selectedTab = tabbedPane.getSelectedTabComponent();
			if ( selectedTab instanceof ModuleConfigurationTab
					&& ( ( ModuleConfigurationTab ) selectedTab ).hasUnsavedModuleChanges() )
			{
				// Changing the active module would discard the unsaved
				// settings, so ask the user first.
				bOkToChangeActiveModule =
						LayoutHelpers.confirmDialogUnsavedChanges( this );
			}
		}
		return bOkToChangeActiveModule;
	}

	private Box createNorthBox()
	{
		Box box = Box.createVerticalBox();
		box.add( LayoutHelpers.horzStrut( 100 ) ); // overall width of panel
		box.add( createLogoBox() );
		box.add( LayoutHelpers.vertStrut( 11 ) );
		box.add( linkPanel );
		box.add( LayoutHelpers.vertStrut( 11 ) );
		box.add( getHelpManager().getHelpBox() );
		box.add( LayoutHelpers.vertStrut( 11 ) );
		box.add( connectedsBox );
		return box;
	}

	private Box createConnectedsBox()
	{
		Box box = Box.createVerticalBox();
		box.setBorder( LayoutHelpers.createTitledBorder( "Connected Modules" ) );
		box.add( activeBox );
		box.add( availableBox );
		return box;
	}

	@SuppressWarnings("serial")
	private Box createCenterBox()
	{
		Box box = knownModulesBox;
		box.setBorder( LayoutHelpers.createTitledBorder( "Known Modules" ) );
		LayoutHelpers.matchSize( new JComponent[] { addButton, removeButton } );
		box.add( LayoutHelpers.spaceHorz( 5, LayoutHelpers.horzGlue(),
				new Component[] { addButton, removeButton,
					LayoutHelpers.horzGlue() } ) );
		JScrollPane scrollPane = new JScrollPane( knownsBox );
		scrollPane.setBorder( null );
		scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		( ( ContainerSelectionHandler ) selClickListener ).addOffClickers( new Component[] { box, activeBox } );
		( ( ContainerSelectionHandler ) selClickListener ).addOffClickers( new Component[] { box, availableBox } );
		// Opaque with the panel's background, so the box paints its own background inside the
		// scroll pane.
		knownsBox.setOpaque( true );
		knownsBox.setBackground( this.getBackground() );
		box.add( scrollPane );
		return box;
	}

	private Box createSouthBox()
	{
		Box box = Box.createVerticalBox();
		box.add( LayoutHelpers.vertGlue() );
		box.add( LayoutHelpers.centerHorz( commandsButton ) );
		return box;
	}

	private Box createLogoBox()
	{
		Box box = Box.createHorizontalBox();
		box.add( new JLabel( new ImageIcon( getClass().getResource(
				"linx.png" ), "Linx Logo" ) ) );
		box.add( LayoutHelpers.horzStrut( 100 ) );
		return box;
	}

	private Box createModulesBox()
	{
		Box box = Box.createVerticalBox();
		box.setBorder( BorderFactory.createEmptyBorder( 6, 1, 6, 1 ) );
		return box;
	}
}

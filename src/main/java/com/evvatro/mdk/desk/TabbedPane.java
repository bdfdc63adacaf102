package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.desk.widget.TimeConsumingOp;
import com.evvatro.mdk.module.Module;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a series of tabs based on what type of module is selected. This class also dispatches
 * data associated with a module to the Tabs being used in this tabbedPane.
 * 
 * key methods are refresh() and adjustForModuleType().
 * 
 */

public class TabbedPane extends JPanel implements Refreshable, Moduleable
{
    static final Logger _logger = LoggerFactory.getLogger(TabbedPane.class);

    private static final String BOOTUP = "Welcome";
    private static final String CONFIGURATION = "Advanced Configuration";
    private static final String SANDBOX = "Wireless Chat";
	private static final String RCCONFIG = "RC Configuration";
    private static final String NETWORK = "Network";
    private static final String COMMANDS = "Command Set";
    private static final String DIAGNOSTICS = "Authorized Personnel Only";
    private Module module = null; // Current module;
    private Collection<Module> modules = new LinkedList<Module>();
    private boolean quiet = false;
    /**
     * Runs before every selection change, from a click or from code. The current configuration tab
     * is closed down first, and if it refuses, the selection stays where it is and no ChangeEvent
     * fires.
     */
    private JTabbedPane tabbedPane = new JTabbedPane() {
        @Override
        public void setSelectedIndex(int index)
        {
            Component current = getSelectedComponent();
            if (current instanceof ModuleConfigurationTab) {
                ModuleConfigurationTab modTab = (ModuleConfigurationTab)current;
                modTab.closeDown();
                if (!modTab.okToChangeTabs()) {
                    // this also resets the selected tab, by not advancing
                    return;
                }
            }

            super.setSelectedIndex(index);
        }
    };
    private JFrame applicationFrame;
    private BootupTab bootupTab;
    private ModuleConfigurationTab configurationTab;
    private ProConfigurationTab proConfigurationTab;
    private DTConfigurationTab dtConfigurationTab;

    private RcConfigurationTab rcConfigurationTab;
    private SandboxTab sandboxTab;
    private NetworkTab dtNetworkTab;
    private CommandDataTab commandDataTab;
    private ProCommandDataTab proCommandDataTab;
    private ProRCCommandDataTab prcCommandDataTab;
    private DTCommandDataTab dtCommandDataTab;
    private ProDiagnosticsTab proDiagnosticsTab;
    private KnownModulesManager knownModulesManager;
    private HelpManager helpManager;
    public static final int TWO_DIGIT_TEXT_WIDTH = 50;

	public Component getSelectedTabComponent() {
		return tabbedPane.getSelectedComponent();
	}

    public static final Dimension JMENU_DIMENSION = new Dimension(150, 20);

    /**
     * Constructor: just adds the tabs and registers a listener to hear about changes.
     * 
     * @param knownModulesManager provides access to the list of modules seen by this Desk app and
     *        the Peruse panel.
     * @param helpManager provides help descriptions for the tabs' widgets
     * @param applicationFrame the parent JFrame
     */
    public TabbedPane(final KnownModulesManager knownModulesManager, final HelpManager helpManager,
            final JFrame applicationFrame)
    {
        super(new BorderLayout());

        this.knownModulesManager = knownModulesManager;
        this.helpManager = helpManager;
        this.applicationFrame = applicationFrame;
        this.bootupTab = new BootupTab(this);
        this.proConfigurationTab = new ProConfigurationTab(this);
        this.dtConfigurationTab = new DTConfigurationTab(this);
		this.rcConfigurationTab = new RcConfigurationTab(this);
        this.sandboxTab = new SandboxTab(this);
        this.dtNetworkTab = new NetworkTab(this);
        this.proCommandDataTab = new ProCommandDataTab(this);
		this.prcCommandDataTab = new ProRCCommandDataTab(this);
        this.dtCommandDataTab = new DTCommandDataTab(this);
        this.proDiagnosticsTab = new ProDiagnosticsTab(this);

        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.addTab(BOOTUP, bootupTab);
        // Fixed 23-pixel gap above the tab row.
        add(Box.createVerticalStrut(23), BorderLayout.NORTH); // space above the tabs
        add(tabbedPane);
        tabbedPane.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                tabChanged();
            }
        });
        tabbedPane.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent event)
            {
                // Ctrl+Shift click reveals the diagnostics tab
                if (event.isShiftDown() && event.isControlDown()) {
                    // Adds the tab only if it is not already present. Any module change clears all
                    // tabs, so after that it has to be revealed again.
                    if (tabbedPane.indexOfComponent(proDiagnosticsTab) == -1) {
                        tabbedPane.addTab(DIAGNOSTICS, proDiagnosticsTab);
                    }
                }
            }
        });

        // This is the shared ToolTipManager, so the delay applies to every tooltip in the
        // application.
        ToolTipManager.sharedInstance().setInitialDelay(375);
    }

    public KnownModulesManager getKnownModulesManager()
    {
        return knownModulesManager;
    }

    public HelpManager getHelpManager()
    {
        return helpManager;
    }

    public JFrame getApplicationFrame()
    {
        return applicationFrame;
    }

    private void tabChanged()
    {
        // Set by refresh(Module) while tabs are removed and re-added, so the selection changes
        // caused by the rebuild do not refresh tabs with the previous module.
        if (quiet) {
            return;
        }

        TimeConsumingOp.start(this);
        Component component = tabbedPane.getSelectedComponent();
        // A tab may be both Refreshable and Moduleable. It then gets the single module first and
        // the module list second.
        if (component instanceof Refreshable) {
            ((Refreshable)component).refresh(module);
        }
        if (component instanceof Moduleable) {
            ((Moduleable)component).refresh(modules);
        }
        TimeConsumingOp.finish();
    }

    /**
     * Adjusts the tabs to the module type, then refreshes only the selected tab.
     * 
     * @param module - the selected module type that will determine what type of tab view to display
     */
    @Override
    public void refresh(Module module)
    {
        // Must surround adjustForModuleType so that the rebuild does not trigger tabChanged.
        quiet = true;
        adjustForModuleType(module);
        quiet = false;

        // Must come after adjustForModuleType, which compares the incoming module with this field
        // to decide whether to rebuild.
        this.module = module;

        // Only the selected tab is refreshed here. Other tabs pick up the stored module when
        // tabChanged runs on selection.
        Component component = tabbedPane.getSelectedComponent();
        if (component instanceof Refreshable) {
            ((Refreshable)component).refresh(module);
        }
    }

    /**
     * We're both Moduleable and Refreshable, in order to be both a panel and tabbed pane.
     */
    @Override
    public void refresh(Collection<Module> modules)
    {
        // Kept so that a tab selected later receives the list in tabChanged.
        this.modules = modules;

        Component component = tabbedPane.getSelectedComponent();
        if (component instanceof Moduleable) {
            ((Moduleable)component).refresh(modules);
        }
    }

    /**
     * Rebuilds the set of tabs when a module different from the current one is selected.
     * 
     * @param module - to get the current type selected
     */

    private void adjustForModuleType(Module module)
    {
        // Null, or the very same instance, leaves the tabs untouched. A different instance, even
        // of the same type, rebuilds them.
        if (module == null || this.module == module) {
            return;
        }

        // Types not listed fall through to default and keep whatever tabs are already shown.
        switch(module.getType()) {
        case R2:
        case PR:
            // Clearing also removes the Welcome and diagnostics tabs, and neither is added back
            // below.
            clearTabbedPane();
            configurationTab = proConfigurationTab;
            commandDataTab = proCommandDataTab;
        	
            tabbedPane.addTab(CONFIGURATION, configurationTab);
            tabbedPane.addTab(SANDBOX, sandboxTab);
            tabbedPane.addTab(COMMANDS, commandDataTab);
            break;

        case PR_A:
            clearTabbedPane();
            configurationTab = proConfigurationTab;
            commandDataTab = proCommandDataTab;
        	
            tabbedPane.addTab(CONFIGURATION, configurationTab);
            tabbedPane.addTab(SANDBOX, sandboxTab);
            tabbedPane.addTab(COMMANDS, commandDataTab);
        	break;
			
        // PRC gets the RC Configuration tab first, its own command tab and no Wireless Chat tab.
        case PRC: // Add the RC Configuration tab at the very front of the tabs						 
            clearTabbedPane();		
            configurationTab = proConfigurationTab;
            commandDataTab = prcCommandDataTab;
        	
			tabbedPane.addTab(RCCONFIG, rcConfigurationTab);		 
            tabbedPane.addTab(CONFIGURATION, configurationTab);
            tabbedPane.addTab(COMMANDS, commandDataTab);
            break; 
		    
        // DT is the only type with a Network tab, and its command tab is refreshed here even when
        // another tab is selected.
        case DT:
            clearTabbedPane();
            configurationTab = dtConfigurationTab;
            commandDataTab = dtCommandDataTab;
            tabbedPane.addTab(CONFIGURATION, configurationTab);
            tabbedPane.addTab(NETWORK, dtNetworkTab);
            tabbedPane.addTab(SANDBOX, sandboxTab);
            tabbedPane.addTab(COMMANDS, commandDataTab);

            // Brief pause before refreshing the DT command tab
            try {
                Thread.sleep(150);
            } catch(InterruptedException ie) {
                // An interruption is shown in an error box, and the command tab is still
                // refreshed.
                LayoutHelpers.stdErrBox(this, ie);
            }
            dtCommandDataTab.refresh(module);
            break;
        default:
            break;
        }
    }

    /**
     * Only a ModuleConfigurationTab is asked; any other selected tab allows discarding.
     */
    public boolean okToDiscardPossibleModuleChanges()
    {
        Component current = tabbedPane.getSelectedComponent();
        if (current instanceof ModuleConfigurationTab) {
            ModuleConfigurationTab modTab = (ModuleConfigurationTab)current;
            return modTab.okToDiscardPossibleModuleChanges();
        }
        return true;
    }

    /**
     * Remove all the current tabs from the JTabbedPane. Needed for the case when updating the tab
     * configuration due to module refresh.
     */
    private void clearTabbedPane()
    {
        // Removing tabs changes the selection without setSelectedIndex, so the demo board's
        // polling is stopped here, as leaving the RC Configuration tab would.
        rcConfigurationTab.closeDown();
        // Always removes index 0 until the pane is empty; an already empty pane is left as it is.
        while (tabbedPane.getTabCount() > 0) {
            tabbedPane.remove(0);
        }
    }
}

package com.evvatro.mdk.desk;

import static com.evvatro.mdk.desk.widget.LayoutHelpers.centerHorz;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.createTitledBorder;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.horzStrut;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.matchSize;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.pushToTop;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.spaceHorz;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.spaceVert;
import static com.evvatro.mdk.desk.widget.LayoutHelpers.vertGlue;

import com.evvatro.mdk.desk.ezdemo.DemoPanel;
import com.evvatro.mdk.module.Module;
import com.evvatro.mdk.module.PRCModule;

import javax.swing.Box;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom tab for R2 RC config panel. Uses methods from ProConfigBoxes
 * since the config panels are the same as PRO, except this config tab has
 * the additional demo panel.
 */
public class RcConfigurationTab extends ProModuleConfigurationTab {

    /**
     * Messages are logged under ProConfigurationTab's name.
     */
    static final Logger _logger = LoggerFactory.getLogger(ProConfigurationTab.class);

    /**
     * Must stay without an initializer. getConfigBox assigns it during the superclass constructor,
     * and an initializer would run afterwards and overwrite it.
     */
    private DemoPanel _demoPanel;

    /**
     * Same rule as _demoPanel: it is assigned during the superclass constructor.
     */
    private Box _remoteConfigBox;

    public RcConfigurationTab(TabbedPane parentTabbedPane) {
        // The superclass constructor calls the getConfigBox override below, which builds the demo
        // panel.
        super(parentTabbedPane);
    }

    /**
     * Refreshing the configuration tab refreshes all ProConfigBoxes as well
     * as the demo panel
     */
    public void refresh(Module module) {
        // Refresh the ProConfigBoxes portion of the panel
        super.refresh(module);

        // Refresh the demo panel
        if (module != null && module instanceof PRCModule) {
            PRCModule prcMod = (PRCModule) module;
            // Only a PRCModule reaches the demo panel; other modules only get the superclass
            // refresh.
            this.module = prcMod;
            _demoPanel.refresh(prcMod);

            _logger.debug("RC ConfigurationTab refreshed");
        } else {
            _logger.debug("RC ConfigurationTab refreshed with non PRCModule");
        }
    }

    /**
     * Gets the RcConfigurationTab's config panel.
     */
    protected Box getConfigBox() {

        // Initialize components
        _demoPanel = new DemoPanel(getParentTabbedPane());

        // Get the demo panel box centered and stretched in a big box
        Box demoBox = centerHorz(
                spaceHorz(20, // X space
                        horzStrut(20),
                        _demoPanel,
                        horzStrut(20)));
        // The titled border sits on the whole padded box, including the 20-pixel side struts.
        demoBox.setBorder(createTitledBorder("Demo Board"));

        // get remote config box from ProConfigBoxes
        _remoteConfigBox = getProConfigBoxes().getRemoteConfigBox();

        // Match the sizes of the demoBox and the remote config box
        matchSize(demoBox, _remoteConfigBox);


        // spaceVert order:
        // Register and Memory box
        // Remote config box horizontally next to the Demo Box
        // Vertical glue
        // Module Identity Box
        return spaceVert(11, // Y space
                getProConfigBoxes().getRegisterMemoryBox(),
                spaceHorz(1, // X space
                        pushToTop(_remoteConfigBox),
                        pushToTop(demoBox)),
                vertGlue(),
                getProConfigBoxes().getModuleIdentityBox());
    }

    /**
     * Submitting calls the inherited submit
     * <p>
     * TODO: Make sure the refresh is working properly
     */
    public void submit(Module module) {
        // After writing, both the config boxes and the demo panel re-read, so they show the
        // module's values. Visibility and button state are left as they were.
        super.submit(module);
        getProConfigBoxes().refresh(module);
        _demoPanel.refresh(module);
    }

    public void closeDown() {
        // The only place in this class that stops the demo panel's timer.
        _demoPanel.getTimer().stop();
    }

}

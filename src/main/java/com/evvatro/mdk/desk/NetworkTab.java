/*
 * Hosts a NetworkPanel filling the tab and forwards both single-module and module-collection
 * refreshes to it. The panel reaches the parent tabbed pane's known-modules and help managers
 * through the getters here.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.network.NetworkPanel;
import com.evvatro.mdk.desk.utils.HelpManager;
import com.evvatro.mdk.desk.utils.KnownModulesManager;
import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;

public class NetworkTab extends JPanel implements Refreshable, Moduleable {
  private TabbedPane parentTabbedPane;
  private Refreshable refreshable = null;
  private Moduleable moduleable = null;
  private NetworkPanel networkPanel = null;

  public NetworkTab(TabbedPane parentTabbedPane) {
    setLayout(new BorderLayout());
    setBorder(LayoutHelpers.STANDARD_PADDING);

    this.parentTabbedPane = parentTabbedPane;
    networkPanel = new NetworkPanel(this);
    add(networkPanel);

    // The same panel is the target for both refresh paths: refresh(Module) goes through
    // refreshable and refresh(Collection) through moduleable.
    refreshable = networkPanel;
    moduleable = networkPanel;
  }

  public KnownModulesManager getKnownModulesManager() {
    return parentTabbedPane.getKnownModulesManager();
  }

  public HelpManager getHelpManager() {
    return parentTabbedPane.getHelpManager();
  }

  @Override
  public void refresh(Module module) {
    refreshable.refresh(module);
  }

  @Override
  public void refresh(Collection<Module> modules) {
    moduleable.refresh(modules);
  }
}

/*
 * Arranges the configuration boxes supplied by ProModuleConfigurationTab into one vertical stack.
 * Register memory sits on top, then a row of network, radio and serial parameters, then encryption
 * and security options. Vertical glue pushes the exceptions and identity boxes to the bottom.
 * Refresh work is done by the superclass and only logged here.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.widget.LayoutHelpers;
import com.evvatro.mdk.module.Module;

import javax.swing.Box;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProConfigurationTab extends ProModuleConfigurationTab {
  final static Logger _logger = LoggerFactory.getLogger(ProConfigurationTab.class);

  public ProConfigurationTab(TabbedPane tabbedPane) {
    super(tabbedPane);
  }

  @Override
  protected Box getConfigBox() {
    return LayoutHelpers.spaceVert(
        11,
        getProConfigBoxes().getRegisterMemoryBox(),
        LayoutHelpers.spaceHorz(
            1,
            getProConfigBoxes().getNetworkParamsBox(),
            getProConfigBoxes().getRadioParamsBox(),
            getProConfigBoxes().getSerialParamsBox()
        ),
        LayoutHelpers.spaceHorz(
            1,
            getProConfigBoxes().getEncryptionBox(),
            LayoutHelpers.horzGlue(),
            getProConfigBoxes().getSecoptParamsBox(),
            LayoutHelpers.horzGlue()
        ),
        LayoutHelpers.vertGlue(),
        getProConfigBoxes().getExceptionsBox(),
        getProConfigBoxes().getModuleIdentityBox()
    );
  }

  @Override
  public void refresh(Module module) {
    super.refresh(module);
    _logger.debug("Advanced Configuration refreshed");
  }
}

/*
 * Polls the serial port list on a single scheduler thread started in the constructor, every 250 ms
 * after the previous scan ends. When the list differs from the last one seen, it logs the new
 * names and hands them to ModulesPanel.checkPorts. The static updatingPorts flag is true while
 * that hand-off runs. oldPorts starts as a one-entry placeholder, so the first scan counts as a
 * change unless a port has that exact name.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.desk.serial.DesktopSerialIOComm;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortWatcher implements Runnable {
  final Logger logger = LoggerFactory.getLogger(PortWatcher.class);

  public static boolean updatingPorts = false;

  private static final int REFRESH_MILLIS = 250; // Refresh port list four times per second

  private static final int JOINST_CHECK_FREQUENCY = 5 * 4;

  private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
  private String[] oldPorts = {"bogus port"};
  private ModulesPanel modulesPanel;

  private long timeAtStart;

  private long checkJOINSTcounter;

  public PortWatcher(ModulesPanel modulesPanel) {
    this.modulesPanel = modulesPanel;

    timeAtStart = new Date().getTime();

    checkJOINSTcounter = 0;

    // An initial delay of 0 runs the first scan at once. The fixed delay is measured from the end
    // of each scan, so a slow checkPorts postpones the next scan instead of overlapping it.
    scheduler.scheduleWithFixedDelay(this, 0, REFRESH_MILLIS, TimeUnit.MILLISECONDS);
  }

  @Override
  public void run() {
    checkPortList();
  }

  public void checkPortList() {
    String[] newPorts = DesktopSerialIOComm.getComPorts();
    // Arrays.equals compares entries in order, so the same ports in a new order also count as a
    // change.
    if (!Arrays.equals(newPorts, oldPorts)) {
      logger.debug("Updating ports");
      updatingPorts = true;
      oldPorts = newPorts;
      printPortNames(newPorts);
      // A thrown exception would cancel the scheduled scan for good.
      try {
        modulesPanel.checkPorts(newPorts);
      } catch (RuntimeException e) {
        logger.error("Port check failed", e);
      }
      updatingPorts = false;
      logger.debug("Finished updating ports");
    }
  }

  private void printPortNames(String[] portNames) {
    logger.info("New port list: ");
    for (String port : portNames) {
      logger.info("port = " + port);
    }
  }
}

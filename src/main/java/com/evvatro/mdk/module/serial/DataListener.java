/*
 * Callback interface with two no-argument notifications, registered through
 * SerialComm.setDataListener.
 */
package com.evvatro.mdk.module.serial;

public interface DataListener {
    void handleData();

    void youGotData();
}

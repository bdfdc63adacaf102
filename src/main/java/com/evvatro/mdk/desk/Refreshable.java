/*
 * Single callback that one-module views implement to redraw their contents.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.module.Module;

/**
 * A part of the window that shows the state of one module, the active one or null.
 */
public interface Refreshable {
    public void refresh(Module module);
}

/*
 * Single callback that multi-module views implement, receiving every module at once.
 */
package com.evvatro.mdk.desk;

import com.evvatro.mdk.module.Module;

import java.util.Collection;

/**
 * A part of the window that shows all the connected modules.
 */
public interface Moduleable {
    public void refresh(Collection<Module> modules);
}

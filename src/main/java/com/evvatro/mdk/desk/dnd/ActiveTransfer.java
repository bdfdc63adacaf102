package com.evvatro.mdk.desk.dnd;

/**
 * What a module row carries when it is dragged onto the active module slot. ModulesPanel only
 * creates one; nothing reads it yet.
 */
public class ActiveTransfer {
}

package com.evvatro.mdk.desk.widget;

import java.awt.Color;

public interface Resettable {

	  /** Color used when a Resettable control's value is changed */
	public static final Color COLOR_CHANGED = Color.RED;
	
	  /** Color used when a Resettable control's value returns to last reset. */
	public static final Color COLOR_UNCHANGED = Color.BLACK;

	/**
	 * reset sets the baseline; isChanged compares the current value against the last reset.
	 */
	public abstract void reset();

	public abstract boolean isChanged();

}

package com.evvatro.mdk.desk.widget;

/**
 * Interface for elements that can be selected, and have a 'selected'
 * renderer.
 *
 * Provides a means for a presentation-level component to indicate
 * whether a particular element is considered (semantically)
 * selected in that container.
 */
public interface Selectable
{
    /**
     * This marks the element as semantically selected or not within its container.
     */
    public void setSelected(boolean onOff);

    public boolean isSelected();
}

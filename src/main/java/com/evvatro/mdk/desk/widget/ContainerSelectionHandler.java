/*
 * Tracks a click-driven selection over the Selectable children of one container, and shift-click
 * extends it as a range. A click whose source is a Selectable replaces or extends the selection
 * and then notifies the ChangeListener. A click on anything else, such as the container itself or
 * a component passed to addOffClickers, clears all selections. The anchor item is remembered
 * between clicks as the fixed end of shift ranges.
 */
package com.evvatro.mdk.desk.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContainerSelectionHandler extends MouseAdapter {
	private Container container;

	private ChangeListener listener;

	/**
	 * Fixed end of shift ranges; null until the first click on an item, and kept by
	 * clearSelections.
	 */
	private Selectable anchorItem = null;

	public ContainerSelectionHandler(final Container container, final ChangeListener listener) {
		this.container = container;
		this.listener = listener;
		container.addMouseListener(this);
	}

	public void addOffClickers(final Component... offClickers) {
		for (final Component offClicker : offClickers) {
			offClicker.addMouseListener(this);
		}
	}

	@Override
	public void mouseClicked(final MouseEvent event) {
		if (event.getSource() instanceof Selectable) {
			handleSelectionClick((Selectable) event.getSource(), event.isShiftDown());
		} else {
			clearSelections();
		}
	}

	/**
	 * Deselects every Selectable child; the listener is not notified and the anchor is kept.
	 */
	public void clearSelections() {
		for (final Component item : container.getComponents()) {
			if (item instanceof Selectable) {
				((Selectable) item).setSelected(false);
			}
		}
	}

	/**
	 * Every selection is cleared first; then either the clicked item alone is selected or a range
	 * in container order is selected.
	 */
	private void handleSelectionClick(final Selectable clickedItem, final boolean extendSelection) {
		boolean haveSelection = false;
		for (final Component item : container.getComponents()) {
			if (item instanceof Selectable) {
				final Selectable currentItem = (Selectable) item;
				if (currentItem.isSelected()) {
					haveSelection = true;
					currentItem.setSelected(false); // clear selection opportunistically
				}
			}
		}
		// With nothing selected before, no shift, or a click on the anchor itself, selection starts
		// fresh and the anchor moves to the clicked item.
		if (!haveSelection || !extendSelection || clickedItem == anchorItem) {
			clickedItem.setSelected(true);
			anchorItem = clickedItem;
		} else {
			// Walks the children in container order, starting at whichever of the anchor or the
			// clicked item comes first and stopping at the other, both included. Example: with
			// children A B C D E and anchor B, shift-clicking D selects B, C and D, and
			// shift-clicking A selects A and B. The anchor does not move.
			boolean started = false;
			for (final Component item : container.getComponents()) {
				if (item instanceof Selectable) {
					final Selectable currentItem = (Selectable) item;
					if (!started) {
						if (currentItem == anchorItem || currentItem == clickedItem) { // begin selection
							started = true;
							currentItem.setSelected(true);
						}
					} else {
						currentItem.setSelected(true); // continue selection
						if (currentItem == anchorItem || currentItem == clickedItem) { // end selection
							break;
						}
					}
				}
			}
		}
		listener.stateChanged(new ChangeEvent(this));
	}
}

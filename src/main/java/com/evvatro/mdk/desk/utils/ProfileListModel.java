/*
 * Backs a Swing list with a profile list that setData swaps whole, reporting each swap as a
 * removal of every old row followed by an addition of every new row.
 */
package com.evvatro.mdk.desk.utils;

import com.evvatro.mdk.module.param.Profile;

import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over a list of profiles, replaced whole by setData.
 */
@SuppressWarnings("serial")
public class ProfileListModel extends AbstractListModel<Profile> {

	private List<Profile> data = new LinkedList<Profile>();

	/**
	 * The list is kept, not copied. Listeners hear the old rows removed and the new ones added,
	 * so a JList drops its selection.
	 */
	public void setData(List<Profile> data) {
		// The old size must be read before the swap, since afterwards this.data is the new list:
		// going from 3 rows to 2 fires removed 0..2, then added 0..1.
		int oldSize = this.data.size();
		this.data = data;
		if (oldSize > 0) {
			fireIntervalRemoved(this, 0, oldSize - 1);
		}
		if (!data.isEmpty()) {
			fireIntervalAdded(this, 0, data.size() - 1);
		}
	}

	@Override
	public int getSize() {
		return data.size();
	}

	@Override
	public Profile getElementAt(int index) {
		return data.get(index);
	}
}

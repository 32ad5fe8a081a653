/*
 * Container that enforces min_sel and max_sel over the checkbox children it finds by tag, and
 * reports the values of the checked ones as its data.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;

import com.pribebex.library.attr.CheckGroupAttr;

import java.util.List;

public class MXCheckGroup extends MXView {
	public MXCheckGroup(Context context, MXView parent) {
		super(context, parent);
	}

	public int getCheckedCount() {
		int count = 0;
		List list = findChildListByMXTag("checkbox");
		for (MXView object : (List<MXView>) list) {
			MXCheckBox checkBox = (MXCheckBox) object;
			if (checkBox.isChecked()) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public String getData() {
		StringBuffer buffer = new StringBuffer();
		List list = findChildListByMXTag("checkbox");
		for (MXView object : (List<MXView>) list) {
			MXCheckBox checkBox = (MXCheckBox) object;
			if (checkBox.isChecked())
				buffer.append(checkBox.getValue());
		}
		// Values are joined with no separator, so checked values a and c give ac.
		return buffer.toString();
	}

	public synchronized void onCheckedChanged(MXCheckBox checkBox) {
		int checkedCount = getCheckedCount();
		CheckGroupAttr attr = (CheckGroupAttr) getAttr();
		int min_sel = attr.getMin_sel();
		int max_sel = attr.getMax_sel();
		if (checkedCount > max_sel) {
			// With a max of 1 the group acts like radio buttons: the clicked box stays and every
			// box with a different id is unchecked. With a higher max the click is undone, so a
			// third check under max 2 is cleared.
			if (max_sel == 1) {
				List list = findChildListByMXTag("checkbox");
				for (MXView object : (List<MXView>) list) {
					if (object.getId() != checkBox.getId()) {
						MXCheckBox checkBoxToCancel = (MXCheckBox) object;
						checkBoxToCancel.setChecked(false);
					}
				}
			} else {
				checkBox.setChecked(false);
			}
		} else if (checkedCount < min_sel) {
			checkBox.setChecked(true);
		}
	}
}

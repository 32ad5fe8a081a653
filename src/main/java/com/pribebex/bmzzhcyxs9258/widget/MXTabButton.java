/*
 * Shows one tab of a tab bar as text. A touch-down finds the nearest ancestor tagged "tabbar",
 * passes this button to its onTabChanged, and then applies the pressed background and font colour
 * from the TabButtonAttr. popup puts the normal pair back.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.content.Context;
import android.view.MotionEvent;

import com.pribebex.library.attr.TabButtonAttr;

public class MXTabButton extends MXTextView {
	private int index;

	public MXTabButton(Context context, MXView parent) {
		super(context, parent);
	}

	public void checked() {
		TabButtonAttr attr = (TabButtonAttr) getAttr();
		setBackground(attr.getBackground_image_down());
		setTextColor(attr.getFont_color_down());
	}

	public int getIndex() {
		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			((MXTabBar) findParentByMXTag("tabbar")).onTabChanged(this);
			checked();
		}
		return true;
	}

	public void popup() {
		TabButtonAttr attr = (TabButtonAttr) getAttr();
		setBackground(attr.getBackground_image());
		setTextColor(attr.getFont_color());
	}

	public void setIndex(int index) {
		this.index = index;
		if (index == 0) {
			// Index 0 switches to the pressed look by itself, 300 ms after the index is set.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					checked();
				}
			}, 300);
		}
	}
}

/*
 * Container attributes: horizontal and vertical scroll switches and whether the vertical scrollbar
 * shows. Each is false unless set.
 */
package com.pribebex.library.attr;

public class DivAttr extends BaseAttr {
	private boolean scroll_x;
	private boolean scroll_y;
	private boolean scrollbar_y_show;

	public boolean isScroll_x() {
		return scroll_x;
	}

	public boolean isScroll_y() {
		return scroll_y;
	}

	public boolean isScrollbar_y_show() {
		return scrollbar_y_show;
	}
}

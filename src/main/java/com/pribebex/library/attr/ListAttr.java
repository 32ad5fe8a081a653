/*
 * List attributes: count_dividend, the select mode, the selected positions, the orientation and
 * scrollbar visibility. getSelects returns the stored array itself, so a caller's changes to it
 * reach this object.
 */
package com.pribebex.library.attr;

public class ListAttr extends BaseAttr {
	private int count_dividend;
	private int select_mode;
	private int[] selects;
	private boolean horizontal;
	private boolean scrollbar_show;

	public int getCount_dividend() {
		return count_dividend;
	}

	public int getSelect_mode() {
		return select_mode;
	}

	public int[] getSelects() {
		return selects;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public boolean isScrollbar_show() {
		return scrollbar_show;
	}
}

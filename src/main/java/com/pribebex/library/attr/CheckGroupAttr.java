/*
 * Holds a group's minimum and maximum selection counts; both read 0 when never set.
 */
package com.pribebex.library.attr;

public class CheckGroupAttr extends BaseAttr {
	private int min_sel;
	private int max_sel;

	public int getMin_sel() {
		return min_sel;
	}

	public int getMax_sel() {
		return max_sel;
	}
}

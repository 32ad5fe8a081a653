/*
 * A ListAttr with a column count and its own pull_refresh switch; these read 0 and false when
 * unset.
 */
package com.pribebex.library.attr;

public class WaterfallAttr extends ListAttr {
	private int columns;
	private boolean pull_refresh;

	public int getColumns() {
		return columns;
	}

	public boolean isPull_refresh() {
		return pull_refresh;
	}
}

/*
 * A ListAttr with one more switch, pull_refresh, which is false unless set.
 */
package com.pribebex.library.attr;

public class DynaListAttr extends ListAttr {
	private boolean pull_refresh;

	public boolean isPull_refresh() {
		return pull_refresh;
	}
}

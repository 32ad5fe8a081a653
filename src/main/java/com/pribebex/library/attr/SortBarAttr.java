/*
 * Holds the bind string of a sort bar, returned as stored.
 */
package com.pribebex.library.attr;

public class SortBarAttr extends BaseAttr {
	private String bind;

	public String getBind() {
		return bind;
	}
}

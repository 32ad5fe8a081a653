/*
 * Adds default_page and back_to_default to TextAttr. FwTabButtonAttr inherits both unchanged.
 */
package com.pribebex.library.attr;

public class FwButtonAttr extends TextAttr {
	private String default_page;
	private boolean back_to_default;

	public String getDefault_page() {
		return default_page;
	}

	public boolean isBack_to_default() {
		return back_to_default;
	}
}

/*
 * Holds a js string, returned as stored and possibly null.
 */
package com.pribebex.library.attr;

public class WebAttr extends BaseAttr {
	private String js;

	public String getJs() {
		return js;
	}
}

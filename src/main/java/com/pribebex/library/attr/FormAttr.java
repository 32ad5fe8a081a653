/*
 * Holds a form's addr string, returned as stored and possibly null.
 */
package com.pribebex.library.attr;

public class FormAttr extends BaseAttr {
	private String addr;

	public String getAddr() {
		return addr;
	}
}

/*
 * Adds the check and value strings to TextAttr, both returned as stored.
 */
package com.pribebex.library.attr;

public class CheckBoxAttr extends TextAttr {
	private String check;
	private String value;

	public String getCheck() {
		return check;
	}

	public String getValue() {
		return value;
	}
}

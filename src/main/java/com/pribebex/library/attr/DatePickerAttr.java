/*
 * Adds from and to strings to TextAttr, kept as raw text with no date parsing here.
 */
package com.pribebex.library.attr;

public class DatePickerAttr extends TextAttr {
	private String from;
	private String to;

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}

/*
 * Adds the integers input_type and max_length to TextAttr; both read 0 when never set.
 */
package com.pribebex.library.attr;

public class InputAttr extends TextAttr {
	private int input_type;
	private int max_length;

	public int getInput_type() {
		return input_type;
	}

	public int getMax_length() {
		return max_length;
	}
}

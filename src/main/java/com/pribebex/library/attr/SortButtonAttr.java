/*
 * Adds three background image strings to TextAttr, one per sort state: normal, ascending and
 * descending. Each is returned as stored.
 */
package com.pribebex.library.attr;

public class SortButtonAttr extends TextAttr {
	private String background_image_normal;
	private String background_image_asc;
	private String background_image_desc;

	public String getBackground_image_normal() {
		return background_image_normal;
	}

	public String getBackground_image_asc() {
		return background_image_asc;
	}

	public String getBackground_image_desc() {
		return background_image_desc;
	}
}

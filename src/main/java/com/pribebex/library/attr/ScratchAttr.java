/*
 * Adds the shade_image string to TextAttr, returned as stored.
 */
package com.pribebex.library.attr;

public class ScratchAttr extends TextAttr {
	private String shade_image;

	public String getShade_image() {
		return shade_image;
	}
}

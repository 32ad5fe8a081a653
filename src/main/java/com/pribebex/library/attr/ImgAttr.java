/*
 * Adds two image flags to BaseAttr, both false until set. This nullhide is a separate field from
 * the ones in TextAttr and SubitemAttr.
 */
package com.pribebex.library.attr;

public class ImgAttr extends BaseAttr {
	private boolean scalable;
	private boolean nullhide;

	public boolean isNullhide() {
		return nullhide;
	}

	public boolean isScalable() {
		return scalable;
	}

	public void setNullhide(boolean nullhide) {
		this.nullhide = nullhide;
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}
}

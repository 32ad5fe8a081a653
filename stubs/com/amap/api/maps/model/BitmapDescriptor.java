// Stand-in for the AMap map SDK: a marker or location icon, named by a drawable resource or,
// for the default marker, by a hue.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;
	private final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}

	/** 0 for a default marker. */
	public int getResourceId() {
		return resourceId;
	}

	public float getHue() {
		return hue;
	}
}

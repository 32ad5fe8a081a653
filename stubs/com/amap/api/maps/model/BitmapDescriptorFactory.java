// Stand-in for the AMap map SDK: makes marker and location icons.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0f);
	}

	/**
	 * The default pin tinted with a hue from 0 to 360 (0 is red).
	 */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, ((hue % 360f) + 360f) % 360f);
	}
}

// Stand-in for the AMap map SDK: makes marker and location icons (the stand-in's map draws no
// icon, so they carry nothing).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}

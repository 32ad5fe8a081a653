// Stand-in for the AMap map SDK: what a new marker is made of.
package com.amap.api.maps.model;

public final class MarkerOptions {

	String title;
	String snippet;

	/**
	 * The point is dropped, unlike in the SDK, which places the marker there.
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}

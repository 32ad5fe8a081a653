// Stand-in for the AMap map SDK: a marker or location icon; the stand-in's map draws none.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

// Stand-in for the AMap map SDK: a camera move, made by CameraUpdateFactory and applied by
// AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/**
	 * A bounds move centres on the box and picks the largest zoom that still shows all of it (a
	 * box of one point gets the largest zoom).
	 */
	CameraPosition apply(CameraPosition current) {
		if (bounds == null)
			return new CameraPosition(target, clamp(zoom));
		double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
				bounds.northeast.longitude - bounds.southwest.longitude);
		// Zoom comes from the degree span alone; the AMap SDK also uses the view's pixel size and
		// the padding.
		float fit = span <= 0 ? AMap.MAX_ZOOM
				: (float) Math.floor(Math.log(360.0 / span) / Math.log(2));
		return new CameraPosition(bounds.getCenter(), clamp(fit));
	}

	private static float clamp(float zoom) {
		return Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, zoom));
	}
}

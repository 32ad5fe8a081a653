// Stand-in for the AMap map SDK: MapView. A plain FrameLayout holding an AMap; no map tiles or
// native library. onMapLoaded is posted after onCreate, and runs once the view is attached.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

	private static final String KEY_LATITUDE = "amap_camera_latitude";
	private static final String KEY_LONGITUDE = "amap_camera_longitude";
	private static final String KEY_ZOOM = "amap_camera_zoom";

	private final AMap map;
	private boolean created;

	public MapView(Context context) {
		super(context);
		map = new AMap(this);
		setBackgroundColor(0xFFF1EEE8);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
			LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
					savedInstanceState.getDouble(KEY_LONGITUDE));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(target,
					savedInstanceState.getFloat(KEY_ZOOM)));
		}
		if (created)
			return;
		created = true;
		post(new Runnable() {

			@Override
			public void run() {
				if (created)
					map.mapLoaded();
			}
		});
	}

	public void onResume() {
		map.startLocation();
	}

	public void onPause() {
		map.stopLocation();
	}

	public void onDestroy() {
		map.stopLocation();
		map.clear();
		created = false;
	}

	/**
	 * Does nothing here; the AMap SDK's MapView frees map memory on this call.
	 */
	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = map.getCameraPosition();
		outState.putDouble(KEY_LATITUDE, camera.target.latitude);
		outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
		outState.putFloat(KEY_ZOOM, camera.zoom);
	}
}

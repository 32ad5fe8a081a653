// Stand-in for the AMap map SDK: the map model behind a MapView. No tiles are drawn; it keeps
// its markers and camera, runs the location source while "my location" is on, and shows a
// marker's info window as a view inside the MapView.
package com.amap.api.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedListener mapLoadedListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean locationActive;
	private Marker infoWindowMarker;
	private View infoWindow;

	private final Marker.Host markerHost = new Marker.Host() {

		@Override
		public void showInfoWindow(Marker marker) {
			showInfoWindowOf(marker);
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			if (marker == infoWindowMarker)
				removeInfoWindow();
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return marker == infoWindowMarker;
		}
	};

	/** Takes the location source's fixes; nothing reads them, so they are dropped. */
	private final LocationSource.OnLocationChangedListener locationChangedListener = location -> {
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markerHost, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Every marker added since the last clear; the AMap SDK returns only those in the visible
	 * area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		removeInfoWindow();
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/**
	 * Dropped, so no click is reported; the AMap SDK calls the listener when a marker is tapped.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	/**
	 * Ignored here; the AMap SDK draws the location dot and circle with this style.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setLocationSource(LocationSource source) {
		stopLocation();
		locationSource = source;
		if (myLocationEnabled)
			startLocation();
	}

	/**
	 * Enabling asks the location source for fixes (activate), disabling stops it (deactivate).
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled)
			startLocation();
		else
			stopLocation();
	}

	void startLocation() {
		if (locationSource != null && myLocationEnabled && !locationActive) {
			locationActive = true;
			locationSource.activate(locationChangedListener);
		}
	}

	void stopLocation() {
		if (locationSource != null && locationActive) {
			locationActive = false;
			locationSource.deactivate();
		}
	}

	void mapLoaded() {
		if (mapLoadedListener != null)
			mapLoadedListener.onMapLoaded();
	}

	private void showInfoWindowOf(Marker marker) {
		removeInfoWindow();
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null)
				view = infoWindowAdapter.getInfoContents(marker);
		}
		if (view == null) {
			// Without an adapter the window shows the title over the snippet.
			TextView text = new TextView(mapView.getContext());
			String title = marker.getTitle() == null ? "" : marker.getTitle();
			text.setText(marker.getSnippet() == null ? title : title + "\n" + marker.getSnippet());
			view = text;
		}
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		// Centred in the MapView, not above the marker as in the AMap SDK.
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		infoWindow = view;
		infoWindowMarker = marker;
	}

	private void removeInfoWindow() {
		if (infoWindow != null)
			mapView.removeView(infoWindow);
		infoWindow = null;
		infoWindowMarker = null;
	}
}

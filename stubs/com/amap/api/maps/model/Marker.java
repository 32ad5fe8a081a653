// Stand-in for the AMap map SDK: a marker on the map. Its info window is a view that the map's
// InfoWindowAdapter gives, shown inside the MapView.
package com.amap.api.maps.model;

public final class Marker {

	/**
	 * What the map does when a marker shows or hides its info window.
	 */
	public interface Host {
		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final Host host;
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}
}

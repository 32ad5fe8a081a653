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
	private String title;
	private String snippet;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		title = options.title;
		snippet = options.snippet;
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

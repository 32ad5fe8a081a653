// Stand-in for the AMap location SDK: LocationManagerProxy. No AMap positioning service exists
// here; a request hands on the last location Android's LocationManager knows (GPS, then network,
// then passive provider) as an AMapLocation, posted on the main looper. When none is known the
// listener gets nothing until a later request.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private static LocationManagerProxy instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// Listeners that asked for updates and have not been removed. A posted fix is only delivered
	// to a listener that is still here.
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	/**
	 * One proxy per application. A context of another application (a new test run) gets a new
	 * proxy.
	 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null)
			app = context;
		if (instance == null || instance.context != app)
			instance = new LocationManagerProxy(app);
		return instance;
	}

	/**
	 * The provider name (AMap's "lbs"), the interval and the distance are not used: the one fix
	 * known now is handed on.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null)
			return;
		if (!listeners.contains(listener))
			listeners.add(listener);
		// Unlike AMap, which keeps calling the listener as new fixes arrive until removeUpdates,
		// this stub posts at most one fix per call. It posts none when no provider has a last
		// known location.
		Location last = lastKnownLocation();
		if (last == null)
			return;
		final AMapLocation location = new AMapLocation(last);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listeners.contains(listener))
					listener.onLocationChanged(location);
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Drops every listener and pending fix. The next getInstance makes a new proxy.
	 */
	public void destory() {
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
		synchronized (LocationManagerProxy.class) {
			if (instance == this)
				instance = null;
		}
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		for (String provider : PROVIDERS) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					return location;
			} catch (SecurityException e) {
				// no permission for this provider: try the next one
			} catch (IllegalArgumentException e) {
				// provider unknown on this device
			}
		}
		return null;
	}
}

// Stand-in for the AMap location SDK: a position fix as AMap reports it. It is an
// android.location.Location, copied from the fix Android's LocationManager knows.
package com.amap.api.location;

import android.location.Location;

/**
 * Unlike the AMap class, this stub carries no AMap address data such as city or district; it holds
 * only what android.location.Location holds.
 */
public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}
}

// Stand-in for the AMap location SDK: the listener LocationManagerProxy reports to. It is an
// Android LocationListener that also takes AMap's own fix type.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}

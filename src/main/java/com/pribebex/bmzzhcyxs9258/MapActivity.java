package com.pribebex.bmzzhcyxs9258;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one location from the intent extras as a titled marker, along with the device's position
 * drawn by AMap. Location fixes flow from LocationManagerProxy to onLocationChanged and then to
 * the listener AMap gives to activate. Lifecycle calls are forwarded to the MapView, and pausing
 * stops location updates.
 */
public class MapActivity extends Activity implements AMapLocationListener,InfoWindowAdapter,OnMapLoadedListener,OnMarkerClickListener,LocationSource{
	private LatLng center;
	private String title;
	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	private OnLocationChangedListener locationListener;
	private LocationManagerProxy locationManager;
	private View infoWindowView;
	private View infoContentView;
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		locationManager.requestLocationUpdates("lbs", 5000, 10, this);
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		render(marker, infoContentView);
		return infoContentView;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, infoWindowView);
		return infoWindowView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);
		
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			// Missing coordinates read as 0.0. Without extras center stays null, so no marker is
			// added and the camera is not moved.
			center = new LatLng(bundle.getDouble("latitude"), bundle.getDouble("longitude"));
			title = bundle.getString("title");
		}
		
		// The MapView must get onCreate before getMap and the other map calls below.
		mapView.onCreate(savedInstanceState);
		
		infoWindowView = getLayoutInflater().inflate(R.layout.map_marker_window,
				null);
		infoContentView = getLayoutInflater().inflate(R.layout.map_marker_content,
				null);
		
		aMap = mapView.getMap();
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLoadedListener(this);
		
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		// Semi-transparent fill and border (alpha 120 of 255) for the accuracy circle around the
		// device position.
		myLocationStyle.radiusFillColor(Color.argb(120, 225, 234, 243));
		myLocationStyle.strokeColor(Color.argb(120,124,172,248));// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		
		locationManager = LocationManagerProxy.getInstance(this);
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if(null != locationListener){
			locationListener.onLocationChanged(location);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onMapLoaded() {
		if(null != center){
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 18));
			// Bounds built from a single point, with 20 px padding, center the camera on the
			// target after the zoom-18 move.
			LatLngBounds bounds = new LatLngBounds.Builder().include(center).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
			marker.showInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	protected void onPause(){
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location manager on every pause; activate starts it again when
		// the map resumes location display.
		deactivate();
		
		MobclickAgent.onPause(this);
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	protected void onResume(){
		super.onResume();
		mapView.onResume();
		
		if(null != aMap && null != center && null == marker){
			// Hue 0.0 gives the red default marker. It is added on the first resume only and stays
			// on the map across pauses.
			marker = aMap.addMarker(new MarkerOptions().position(center).title(title).icon(BitmapDescriptorFactory.defaultMarker(0.0F)));
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	public void render(Marker marker, View view){
		// Resource id 0 clears the badge image. A null title or snippet becomes empty text, and
		// any other value is shown in black.
		ImageView imageView = ((ImageView) view.findViewById(R.id.badge));
		imageView.setImageResource(0);

		String title = marker.getTitle();
		TextView titleText = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleSpan = new SpannableString(title);
			titleSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					titleSpan.length(), 0);
			titleText.setText(titleSpan);

		} else {
			titleText.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetText = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetSpan = new SpannableString(snippet);
			snippetSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					snippetSpan.length(), 0);
			snippetText.setText(snippetSpan);
		} else {
			snippetText.setText("");
		}
	}
	
}

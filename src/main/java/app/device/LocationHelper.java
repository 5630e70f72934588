/*
 * A singleton that obtains a single location fix and reports it as JSON with a reverse-geocoded
 * address. startLocating checks runtime permissions and asks for them while askPermission is true.
 * With permissions granted, it registers the listener for GPS and/or network on the UI thread. The
 * fix reaches lastLocation either from the last-known location or from the first update, after
 * which updates are removed. updateLocation handles a permission answer: it stops further asking
 * and retries only when permission was granted.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationHelper {

	private LocationManager locationManager;
	private boolean fineLocation = false;
	private Location lastLocation = null;
	/**
	 * Cleared by updateLocation, so after the first permission answer startLocating no longer asks
	 * for missing permissions.
	 */
	private boolean askPermission = true;

	@SuppressLint("MissingPermission")
	LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			setLastLocation(location);
			// One fix is enough, so updates are removed after the first callback.
			locationManager.removeUpdates(this); //更新定位后就关闭
		}

		@Override
		public void onProviderDisabled(String provider) {
			locationManager.removeUpdates(this); //关闭
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
	};

	private LocationHelper() {
		locationManager = (LocationManager) AppContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
	 * makes this happen once across threads.
	 */
	private static class LocationHolder {
		private static final LocationHelper INSTANCE = new LocationHelper();
	}

	public static LocationHelper getInstance() {
		return LocationHolder.INSTANCE;
	}

	//判断GPS是否开启
	private boolean isGpsEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	//判断网络定位是否开启
	private boolean isNetworkEnabled() {
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@SuppressLint("MissingPermission")
	private void requestLocation(final String provider, final LocationListener locationListener) {
		AppContextHolder.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A minimum time of 0 and a minimum distance of 0 request updates as often as they
				// are available. When a cached last-known fix exists, it is stored at once and the
				// listener is removed, so no update is waited for.
				locationManager.requestLocationUpdates(provider, 0L, 0.0F, locationListener);
				Location lastLocation = locationManager.getLastKnownLocation(provider);
				if (lastLocation != null) {
					setLastLocation(lastLocation);
					locationManager.removeUpdates(locationListener); //获取成功后关闭定位
				}
			}
		});
	}

	private void setLastLocation(Location location) {
		lastLocation = location;
	}

	public Address reverseGeocode(double latitude, double longitude) {
		//利用Geocoder获取地址描述信息
		Geocoder geocoder = new Geocoder(AppContextHolder.getContext(), Locale.ENGLISH);
		List<Address> addresses;
		try {
			// At most one result is asked for, and Locale.ENGLISH makes the address fields
			// English. An empty list or an IOException gives null.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getLocationJson() {
		// Returns "" until a fix has been stored, and also when building the map or the JSON
		// throws. The address keys appear only when geocoding succeeds.
		if (lastLocation != null) {
			try {
				Map<String, Object> map = new HashMap<String, Object>();
				double latitude = lastLocation.getLatitude();
				double longitude = lastLocation.getLongitude();
				map.put("latitude", latitude);
				map.put("longitude", longitude);
				Address address = reverseGeocode(latitude, longitude);
				if(address != null){
					map.put("addressLine", address.getAddressLine(0));
					map.put("adminArea", address.getAdminArea());
					map.put("countryName", address.getCountryName());
				}
				return LuaCallbacks.mapToJson(map);
			} catch (Exception ex) {
				return "";
			}
		}
		return "";
	}

	public List<String> getRequiredPermissions() {
		List<String> permissions = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (fineLocation) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
		}
		return permissions;
	}

	@SuppressLint({"MissingPermission"})
	public void startLocating() {
		// Does nothing once a fix is stored, so repeated calls do not register the listener again.
		if (lastLocation == null) {
			List<String> permissions = getRequiredPermissions();
			if (PermissionHelper.hasAllPermissions(permissions)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// The GPS provider needs fine location, which is asked for only with fineLocation.
					if (isGpsEnabled() && PermissionHelper.hasAllPermissions(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION))) {
						requestLocation(LocationManager.GPS_PROVIDER, listener);
					}
				}
				// lastLocation is checked again so that network is skipped when a fix is already
				// stored.
				if(isNetworkEnabled() && lastLocation == null) {
					requestLocation(LocationManager.NETWORK_PROVIDER, listener);
				}
			} else if(askPermission) {
				PermissionHelper.requestMissingPermissions(permissions);
			}
		}
	}

	public void updateLocation(boolean granted) {
		setAskPermission(false);
		if(granted) {
			startLocating();
		}
	}

	public void setAskPermission(boolean askPermission) {
		this.askPermission = askPermission;
	}
}

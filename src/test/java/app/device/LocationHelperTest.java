/*
 * Launches without location permission and checks that AppActivity asks for coarse location with
 * request code 10003 and that no location JSON exists yet. It then grants, feeds the result back
 * and simulates a network location update, and expects the JSON to carry the coordinates plus the
 * address from the shadow geocoder.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import in.vkoel.vkoelrummy.AppActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.AddressGeocoder.class)
public class LocationHelperTest {
	private static final String[] COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};

	/** Plays the geocoder: every point is at one address. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setAddressLine(0, "1 MG Road, Bengaluru");
			address.setAdminArea("Karnataka");
			address.setCountryName("India");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void launchAsksForLocationThenLocatesAfterGrant() throws Exception {
		AppActivity activity = TestSupport.launch();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(10003, request.requestCode);
		assertArrayEquals(COARSE, request.requestedPermissions);
		assertEquals("", LocationHelper.getInstance().getLocationJson());

		ShadowLocationManager locationManager =
				shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
		// Enabled before the grant and the simulated update, so the update comes from an enabled
		// provider.
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(COARSE);
		// 0 is PERMISSION_GRANTED; the application-level grant just above keeps the real
		// permission state in line with it.
		activity.onRequestPermissionsResult(10003, COARSE, new int[]{0});
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(12.97);
		fix.setLongitude(77.59);
		locationManager.simulateLocation(fix);
		// Runs the callbacks posted to the main looper before the JSON is read.
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject json = new JSONObject(LocationHelper.getInstance().getLocationJson());
		// Coordinates come back as strings, so 12.97 is compared as text.
		assertEquals("12.97", json.getString("latitude"));
		assertEquals("77.59", json.getString("longitude"));
		assertEquals("1 MG Road, Bengaluru", json.getString("addressLine"));
		assertEquals("Karnataka", json.getString("adminArea"));
		assertEquals("India", json.getString("countryName"));
	}
}

/*
 * Checks the JSON from DeviceInfo.getDeviceInfoJson twice. On Robolectric's default device the
 * proxy, simulator and vpn flags are false, and the fields echo Build, the locale, the time zone
 * and the operators set on the telephony shadow. Once a proxy, the operator name Android and a
 * connected VPN network are set, all three flags turn true.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import in.vkoel.vkoelrummy.AppActivity;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	/**
	 * The proxy properties are JVM-wide, so they are cleared after each test; left set, they would
	 * turn on the proxy flag in later tests in the same JVM.
	 */
	@After
	public void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void deviceInfoJsonHoldsTheFieldsAndFlagsFollowTheDevice() throws Exception {
		AppActivity activity = TestSupport.launch();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperator("40445");
		shadowOf(telephony).setSimOperator("40410");

		JSONObject plain = new JSONObject(DeviceInfo.getDeviceInfoJson());
		assertFalse(plain.getBoolean("proxy"));
		assertFalse(plain.getBoolean("simulator"));
		assertFalse(plain.getBoolean("vpn"));
		assertEquals(Build.MODEL, plain.getString("model"));
		assertEquals(Build.VERSION.SDK_INT, plain.getInt("sdk"));
		assertEquals("en", plain.getString("language"));
		assertEquals(TimeZone.getDefault().getID(), plain.getString("tzID"));
		assertEquals("40445", plain.getString("netoperator"));
		assertEquals("40410", plain.getString("simoperator"));
		// Only the key's presence is checked, not its value.
		assertTrue(plain.has("isRoot"));

		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "8080");
		// The only telephony change in this second setup, and the simulator flag below is expected
		// to follow it.
		shadowOf(telephony).setNetworkOperatorName("Android");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));

		JSONObject flagged = new JSONObject(DeviceInfo.getDeviceInfoJson());
		assertTrue(flagged.getBoolean("proxy"));
		assertTrue(flagged.getBoolean("simulator"));
		assertTrue(flagged.getBoolean("vpn"));
	}
}

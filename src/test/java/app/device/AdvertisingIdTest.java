/*
 * Plays the advertising-id service behind the same action and package IdProvider binds, launches,
 * and checks that the id it answers reaches AdvertisingIdUtil and is saved in KvStore under gaid.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {

	@Test
	public void launchReadsIdFromPlayServicesServiceAndKeepsIt() throws Exception {
		final String id = "38400000-8cf0-11bd-b23e-10b96e40000d";
		// Plays Google Play services' advertising-id service.
		Binder service = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				// Throws unless the caller wrote this descriptor as its interface token, as readId
				// does.
				data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				if (code != 1) {
					return false;
				}
				// Header first, then the string: the order in which readId calls readException and
				// readString.
				reply.writeNoException();
				reply.writeString(id);
				return true;
			}
		};
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);

		TestSupport.launch();

		// IdProvider refuses the main thread, so the id arrives from another thread and the test
		// idles the looper until it shows up.
		TestSupport.waitUntil(() -> id.equals(AdvertisingIdUtil.getAdvertisingId()));
		assertEquals(id, KvStore.getString("gaid", ""));
	}
}

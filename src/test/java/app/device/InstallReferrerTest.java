/*
 * Sets up a Play Store package whose referrer service answers with a fixed Bundle, launches, and
 * waits for InstallReferrer to become ready. It then checks both the referrer string it reports
 * and the JSON it saves in KvStore under json_install_referrer.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
	/**
	 * Action the referrer service is registered and bound under; the bind intent also names the
	 * component.
	 */
	private static final String BIND_ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";

	@Test
	public void launchReadsReferrerFromPlayStoreAndKeepsItsDetails() throws Exception {
		final Bundle details = new Bundle();
		details.putString("install_referrer", "utm_source=test&utm_medium=cpc");
		// Each timestamp key gets its own value, so a swapped key in the saved JSON would fail its
		// own assertion.
		details.putLong("referrer_click_timestamp_seconds", 1700000001L);
		details.putLong("install_begin_timestamp_seconds", 1700000002L);
		details.putLong("referrer_click_timestamp_server_seconds", 1700000003L);
		details.putLong("install_begin_timestamp_server_seconds", 1700000004L);
		details.putString("install_version", "1.2.3");
		details.putBoolean("google_play_instant", true);
		playStoreAnswers(details);

		TestSupport.launch();
		TestSupport.waitUntil(InstallReferrer::isReady);

		assertEquals("utm_source=test&utm_medium=cpc", InstallReferrer.getReferrer());
		JSONObject saved = new JSONObject(KvStore.getString("json_install_referrer", ""));
		assertEquals("utm_source=test&utm_medium=cpc", saved.getString("install_referrer"));
		assertEquals("1.2.3", saved.getString("install_version"));
		// The saved JSON holds every value as a string: longs as their decimal text and the
		// boolean true as "1".
		assertEquals("1700000001", saved.getString("referrer_click_timestamp_seconds"));
		assertEquals("1700000002", saved.getString("install_begin_timestamp_seconds"));
		assertEquals("1700000003", saved.getString("referrer_click_timestamp_server_seconds"));
		assertEquals("1700000004", saved.getString("install_begin_timestamp_server_seconds"));
		assertEquals("1", saved.getString("google_play_instant"));
	}

	/** Plays the Play Store as the install referrer library finds and binds it. */
	private static void playStoreAnswers(final Bundle details) {
		Application application = RuntimeEnvironment.getApplication();
		ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		store.setLongVersionCode(80837300);
		// The store package, its service component and an intent filter for the bind action are
		// all registered, so a query for the action resolves to that component.
		packageManager.installPackage(store);
		ComponentName service = new ComponentName("com.android.vending",
				"com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		packageManager.addServiceIfNotPresent(service);
		packageManager.addIntentFilterForService(service, new IntentFilter(BIND_ACTION));
		// Binding the explicit intent hands back this stub, whose c returns the same details for
		// any request Bundle.
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(BIND_ACTION).setComponent(service), service,
				new IGetInstallReferrerService.Stub() {
					@Override
					public Bundle c(Bundle request) {
						return details;
					}
				});
	}
}

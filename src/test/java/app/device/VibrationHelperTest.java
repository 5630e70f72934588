/*
 * Checks VibrationHelper.vibrate2(true). Without VIBRATE it asks the activity with request code
 * 10002 and waits, then vibrates for 500 ms once the grant comes back through the activity. With
 * VIBRATE granted before launch it vibrates for 500 ms at once and asks nothing.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;

import in.vkoel.vkoelrummy.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrationHelperTest {
	private static final String[] VIBRATE = {Manifest.permission.VIBRATE};

	@Before
	public void grantLocation() {
		// With location granted, the launch leaves no request pending that would answer the next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void withoutPermissionAsksForItThenVibratesOnGrant() {
		AppActivity activity = TestSupport.launch();
		// Taken before the call, so the same shadow shows first no vibration and then the one
		// after the grant.
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

		VibrationHelper.vibrate2(true);
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(10002, request.requestCode);
		assertArrayEquals(VIBRATE, request.requestedPermissions);
		assertFalse(vibrator.isVibrating());

		// Granted on the application before the result is delivered, so the permission state
		// matches the 0, granted, result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VIBRATE);
		activity.onRequestPermissionsResult(10002, VIBRATE, new int[]{0});
		assertTrue(vibrator.isVibrating());
		assertEquals(500, vibrator.getMilliseconds());
	}

	@Test
	public void withPermissionVibratesAtOnce() {
		// Granted before launch; together with the location grant from setup, no permission
		// request is made at all, which the null check below relies on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(VIBRATE);
		AppActivity activity = TestSupport.launch();

		VibrationHelper.vibrate2(true);
		assertNull(shadowOf(activity).getLastRequestedPermission());
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertEquals(500, vibrator.getMilliseconds());
	}
}

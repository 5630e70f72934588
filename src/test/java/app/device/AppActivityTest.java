/*
 * Launches AppActivity, checks that it registered itself in AppContextHolder, then drives a
 * permission request through it: a denied VIBRATE result passed to the activity must reach Lua
 * function 7 with result code -1 and the denied permission as a JSON array.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import in.vkoel.vkoelrummy.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launchSetsHelpersGoingAndHandsPermissionResultsToLua() throws Exception {
		// With location granted, the launch leaves no request pending that would answer the next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		AppActivity activity = TestSupport.launch();
		assertSame(activity, AppContextHolder.getActivity());

		// VIBRATE is neither granted nor flagged for rationale here, so the helper asks the
		// activity, using request code 10001.
		PermissionHelper.requestPermissionsFromList(Manifest.permission.VIBRATE, 7);
		assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.VIBRATE},
				new int[]{PackageManager.PERMISSION_DENIED});

		JSONObject result = TestSupport.lastLuaResult(7);
		assertEquals(-1, TestSupport.resultCode(result));
		assertEquals(new JSONArray().put(Manifest.permission.VIBRATE).toString(), TestSupport.resultData(result));
	}
}

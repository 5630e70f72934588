/*
 * Drives PermissionHelper through the launched activity and reads the answers that reach Lua.
 * checkPermissions reports code 1 until the six required permissions are granted.
 * requestRequiredPermissions asks the activity with code 10001 and passes its answers on, as -1
 * with the denied list or as 0. requestPermissionsFromList takes a comma-separated list: it
 * answers 0 when all are granted, -2 with the permissions needing rationale without asking, and
 * otherwise asks only for the rest.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import in.vkoel.vkoelrummy.AppActivity;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
	/**
	 * Order matters: the request is compared element by element, and index 5, VIBRATE, is the one
	 * denied below.
	 */
	private static final String[] REQUIRED = {
			Manifest.permission.INTERNET,
			Manifest.permission.CHANGE_NETWORK_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.VIBRATE
	};
	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

	private AppActivity activity;
	private Application application;

	@Before
	public void launch() {
		application = RuntimeEnvironment.getApplication();
		// With location granted, the launch leaves no request pending that would answer the next.
		shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = TestSupport.launch();
	}

	@Test
	public void checkPermissionsReportsMissingUntilAllAreGranted() throws Exception {
		PermissionHelper.checkPermissions(3);
		JSONObject missing = TestSupport.lastLuaResult(3);
		assertEquals(1, TestSupport.resultCode(missing));
		assertEquals(StringResources.getMissingPermissionsData(), TestSupport.resultData(missing));

		shadowOf(application).grantPermissions(REQUIRED);
		PermissionHelper.checkPermissions(3);
		assertEquals(0, TestSupport.resultCode(TestSupport.lastLuaResult(3)));
	}

	@Test
	public void requestRequiredPermissionsAsksActivityAndReportsItsAnswer() throws Exception {
		// Returns how many permissions it asked for, here all six.
		assertEquals(REQUIRED.length, PermissionHelper.requestRequiredPermissions(5));
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(10001, request.requestCode);
		assertArrayEquals(REQUIRED, request.requestedPermissions);

		int[] results = new int[REQUIRED.length];
		// An int array starts all zero, which is granted, so only VIBRATE at index 5 is denied.
		results[5] = -1;
		activity.onRequestPermissionsResult(10001, REQUIRED, results);
		JSONObject denied = TestSupport.lastLuaResult(5);
		assertEquals(-1, TestSupport.resultCode(denied));
		assertEquals(new JSONArray().put(Manifest.permission.VIBRATE).toString(), TestSupport.resultData(denied));

		// Handler 5 gets this second answer as well, so answering the request does not release it.
		activity.onRequestPermissionsResult(10001, REQUIRED, new int[REQUIRED.length]);
		JSONObject granted = TestSupport.lastLuaResult(5);
		assertEquals(0, TestSupport.resultCode(granted));
		assertEquals(StringResources.getPermissionsGrantedData(), TestSupport.resultData(granted));
	}

	@Test
	public void requestRequiredPermissionsWithNothingMissingAnswersZeroAndReleases() throws Exception {
		shadowOf(application).grantPermissions(REQUIRED);
		assertEquals(0, PermissionHelper.requestRequiredPermissions(5));
		// With nothing to ask, the plain text "0" goes to Lua rather than a result JSON, and the
		// function is released.
		assertEquals(Collections.singletonList("0"), TestSupport.luaValues(5));
		assertTrue(TestSupport.luaLog().contains("releaseLuaFunction 5"));
	}

	@Test
	public void requestPermissionsFromListReportsZeroWhenAllAreGranted() throws Exception {
		shadowOf(application).grantPermissions(CAMERA, AUDIO);
		PermissionHelper.requestPermissionsFromList(CAMERA + "," + AUDIO, 6);
		JSONObject result = TestSupport.lastLuaResult(6);
		assertEquals(0, TestSupport.resultCode(result));
		assertEquals(StringResources.getPermissionsGrantedData(), TestSupport.resultData(result));
	}

	@Test
	public void requestPermissionsFromListReportsThoseNeedingRationale() throws Exception {
		shadowOf(application).grantPermissions(CAMERA);
		// Only the rationale flag is set, not a denial; CAMERA is granted, so AUDIO alone ends up
		// in the data.
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
		PermissionHelper.requestPermissionsFromList(CAMERA + "," + AUDIO, 6);
		JSONObject result = TestSupport.lastLuaResult(6);
		assertEquals(-2, TestSupport.resultCode(result));
		// The data is List.toString text, not a JSON array, so the permission has no quotes around
		// it.
		assertEquals(Arrays.asList(AUDIO).toString(), TestSupport.resultData(result));
		// When a permission needs rationale, the activity is not asked at all.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void requestPermissionsFromListAsksActivityForTheRest() throws Exception {
		shadowOf(application).grantPermissions(CAMERA);
		PermissionHelper.requestPermissionsFromList(CAMERA + "," + AUDIO, 6);
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(10001, request.requestCode);
		// The already granted CAMERA is left out of the request.
		assertArrayEquals(new String[]{AUDIO}, request.requestedPermissions);
		// Nothing reaches Lua until the activity answers.
		assertTrue(TestSupport.luaValues(6).isEmpty());
	}
}

package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import in.vkoel.vkoelrummy.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launchSetsHelpersGoingAndHandsPermissionResultsToLua() throws Exception {
		AppActivity activity = TestSupport.launch();
		assertSame(activity, AppContextHolder.getActivity());

		PermissionHelper.requestPermissionsFromList(Manifest.permission.VIBRATE, 7);
		assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.VIBRATE},
				new int[]{PackageManager.PERMISSION_GRANTED});

		assertEquals(0, TestSupport.resultCode(TestSupport.lastLuaResult(7)));
	}
}

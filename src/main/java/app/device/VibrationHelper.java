/*
 * Vibrates the device for 500 ms on the UI thread. If checkPermission is set, the API level is 23
 * or higher, and VIBRATE is not granted, it requests VIBRATE under code 10002 instead.
 * PermissionHelper answers a grant by calling vibrate2(false), which vibrates without checking
 * again.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;

public class VibrationHelper {
	@SuppressLint({"MissingPermission"})
	public static void vibrate2(final boolean checkPermission) {
		try {
			AppContextHolder.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (checkPermission &&
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
							 AppContextHolder.getContext().checkSelfPermission(Manifest.permission.VIBRATE) !=
							 PackageManager.PERMISSION_GRANTED) {
						PermissionHelper.requestVibratePermission();
					} else {
						Vibrator vibrator = (Vibrator)AppContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(500);
					}
				}
			});
		} catch (Exception e) {
			// Only failures in posting to the UI thread are caught here. Exceptions inside run
			// happen later on the UI thread.
			e.printStackTrace();
		}
	}
}

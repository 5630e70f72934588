/*
 * Entry activity that, once the Cocos2d-x base has created itself, registers itself with
 * AppContextHolder and starts the install referrer read, the advertising id refresh and location;
 * it passes every permission result on to PermissionHelper after the base class has seen it.
 */
package in.vkoel.vkoelrummy;

import android.os.Bundle;

import app.device.AdvertisingIdUtil;
import app.device.AppContextHolder;
import app.device.InstallReferrer;
import app.device.LocationHelper;
import app.device.PermissionHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start: Android launches this activity, and it sets the helpers going.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContextHolder.init(this);
		InstallReferrer.init(this);
		AdvertisingIdUtil.refreshAdvertisingId(this);
		LocationHelper.getInstance().startLocating();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

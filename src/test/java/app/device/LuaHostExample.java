package app.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's example: launches AppActivity under Robolectric and, doing the Lua scripts'
 * part, calls a few entry points and prints what came back. Not in surefire's default run.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {

	@Test
	public void run() throws Exception {
		TestSupport.launch();

		PermissionHelper.checkPermissions(1);
		KvStore.putString("greeting", "hello from Lua");
		System.out.println("KvStore.getString(greeting) = " + KvStore.getString("greeting", ""));
		System.out.println("DeviceInfo.getDeviceInfoJson() = " + DeviceInfo.getDeviceInfoJson());
		TestSupport.waitUntil(InstallReferrer::isReady);
		System.out.println("InstallReferrer.isReady() = " + InstallReferrer.isReady());
		System.out.println("InstallReferrer.getReferrer() = \"" + InstallReferrer.getReferrer() + "\"");
		System.out.println("AdvertisingIdUtil.getAdvertisingId() = \"" + AdvertisingIdUtil.getAdvertisingId() + "\"");
		LuaCallbacks.callLuaWithResult(2, "done");

		System.out.println("What the Lua side received (Lua bridge stand-in's log):");
		for (String line : TestSupport.luaLog()) {
			System.out.println("  " + line);
		}
	}
}

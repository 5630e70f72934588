/*
 * Checks LuaCallbacks against the Lua bridge log. A result goes to its function once and the
 * function is released, and handler -1 sends nothing. A released named handler ignores a second
 * dispatch. The JSON helpers turn null into an empty string and keep only denied permissions.
 */
package app.device;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaCallbacksTest {

	@Before
	public void launch() {
		TestSupport.launch();
	}

	@Test
	public void callLuaWithResultCallsOnceAndReleasesAndMinusOneSkips() {
		LuaCallbacks.callLuaWithResult(5, "result");
		LuaCallbacks.callLuaWithResult(-1, "skipped");

		// Handler -1 leaves no log line at all, neither a call nor a release.
		assertEquals(Arrays.asList("callLuaFunctionWithString 5 result", "releaseLuaFunction 5"), TestSupport.luaLog());
	}

	@Test
	public void dispatchToHandlerWithReleaseCallsOnlyOnce() {
		LuaCallbacks.setHandlerId("onShare", 9);
		LuaCallbacks.dispatchToHandler("onShare", "first", true);
		LuaCallbacks.dispatchToHandler("onShare", "second", true);

		assertEquals(Arrays.asList("callLuaFunctionWithString 9 first", "releaseLuaFunction 9"), TestSupport.luaLog());
	}

	@Test
	public void mapToJsonTurnsNullIntoEmptyString() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("city", null);
		map.put("latitude", 12.5);

		JSONObject json = new JSONObject(LuaCallbacks.mapToJson(map));
		assertEquals("", json.getString("city"));
		assertEquals("12.5", json.getString("latitude"));
	}

	@Test
	public void deniedPermissionsToJsonListsOnlyDenied() throws Exception {
		// Only the entry whose result is -1 is kept: from a, b, c with 0, -1, 0 that is b.
		assertEquals("[\"b\"]",
				LuaCallbacks.deniedPermissionsToJson(new String[]{"a", "b", "c"}, new int[]{0, -1, 0}).toString());
	}
}

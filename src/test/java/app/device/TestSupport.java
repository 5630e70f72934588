package app.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.vkoel.vkoelrummy.AppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the start, the Lua side's log, and bounded waits. */
final class TestSupport {
	private TestSupport() {
	}

	/** Launches AppActivity the way Android does: create, start, resume. */
	static AppActivity launch() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** The Lua bridge stand-in's log lines, oldest first. */
	static List<String> luaLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** The values that reached Lua function handler, oldest first. */
	static List<String> luaValues(int handler) {
		String prefix = "callLuaFunctionWithString " + handler + " ";
		List<String> values = new ArrayList<String>();
		for (String line : luaLog()) {
			if (line.startsWith(prefix)) {
				values.add(line.substring(prefix.length()));
			}
		}
		return values;
	}

	/** The last result JSON that reached Lua function handler. */
	static JSONObject lastLuaResult(int handler) throws Exception {
		List<String> values = luaValues(handler);
		if (values.isEmpty()) {
			throw new AssertionError("nothing reached Lua function " + handler + ": " + luaLog());
		}
		return new JSONObject(values.get(values.size() - 1));
	}

	static int resultCode(JSONObject result) throws Exception {
		return result.getInt(StringResources.getResultCodeKey());
	}

	static String resultData(JSONObject result) throws Exception {
		return result.getString(StringResources.getResultDataKey());
	}

	/** Idles the main looper until done holds, for at most 20 s. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}

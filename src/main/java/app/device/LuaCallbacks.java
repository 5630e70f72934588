/*
 * Sends Java results back to Lua functions through the Cocos2d-x Lua bridge, running each call on
 * the GL thread. A Lua function id is either passed in directly or registered under a name in
 * handlerIds through setHandlerId. Once a named handler is released, its name maps to -1, so later
 * dispatches to it do nothing. dispatchResult wraps a code and data in JSON, using keys read from
 * StringResources.
 */
package app.device;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCallbacks {
	/**
	 * Maps a handler name to a Lua function id. Both a missing name and -1 mean that there is no
	 * handler to call.
	 */
	private static HashMap<String, Integer> handlerIds = new HashMap<String, Integer>();

	/**
	 * Calls the function once and then releases it, so each id passed here may be used only once.
	 * The id -1 is skipped.
	 */
	public static void callLuaWithResult(final int handler, final String result) {
		try {
			AppContextHolder.runOnGlThread(new Runnable() {
				@Override
				public void run() {
					if (-1 != handler) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, result);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
					}
				}
			});
		} catch (Exception e) {
			// Only failures in posting are caught here, such as AppContextHolder not yet being
			// initialised. Exceptions thrown inside run occur later on the GL thread.
			e.printStackTrace();
		}
	}

	/**
	 * For example, result 0 and data "x" produce the string {codeKey:0,dataKey:"x"}, with both key
	 * names read from StringResources.
	 */
	public static void dispatchResult(String handlerName, int result, String data, boolean releaseHandler) {
		String json = buildResultJson(result, data);
		dispatchToHandler(handlerName, json, releaseHandler);
	}

	public static void dispatchToHandler(final String handlerName, final String json, final boolean releaseHandler) {
		try {
			AppContextHolder.runOnGlThread(new Runnable() {
				@Override
				public void run() {
					// The id is looked up when the Runnable runs on the GL thread, not when it is
					// posted. A setHandlerId call that lands in between therefore decides which
					// function is called.
					int handler = getHandlerId(handlerName);
					if (-1 != handler) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handler, json);
						if (releaseHandler) {
							Cocos2dxLuaJavaBridge.releaseLuaFunction(handler);
							// Resetting the name to -1 makes any later dispatch under this name a
							// no-op instead of calling a released function.
							setHandlerId(handlerName, -1);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String buildResultJson(int result, String data) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(StringResources.getResultCodeKey(), result);
			jsonObj.put(StringResources.getResultDataKey(), data);
		} catch (JSONException e) {
		}
		// If a put fails, the exception is dropped and whatever keys were already added are
		// returned.
		return jsonObj.toString();
	}

	// Collects the permissions whose result is not granted.
	public static JSONArray deniedPermissionsToJson(String[] permissions, int[] results) {
		// Expects results to be at least as long as permissions. For example, ["A","B"] with
		// results [granted, denied] gives ["B"].
		JSONArray array = new JSONArray();
		for (int i = 0; i < permissions.length; i ++) {
			String p = permissions[i];
			int r = results[i];
			if (r != PackageManager.PERMISSION_GRANTED) {
				array.put(p);
			}
		}
		return array;
	}

	private static int getHandlerId(String handlerName) {
		Integer val = handlerIds.get(handlerName);
		if (val == null) {
			return -1;
		}
		return val.intValue();
	}

	public static void setHandlerId(String handlerName, int handlerId) {
		handlerIds.put(handlerName, handlerId);
	}

	public static String mapToJson(Map<String, Object> data) {
		try {
			JSONObject jsonObj = new JSONObject();
			for (Map.Entry<String, Object> entry : data.entrySet()) {
				Object val = entry.getValue();
				// A null value is stored as an empty string, and any other value as its toString.
				// An empty string is returned on JSONException.
				jsonObj.put(entry.getKey(), val != null ? val.toString() : "");
			}
			return jsonObj.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}

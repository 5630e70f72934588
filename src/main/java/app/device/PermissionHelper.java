/*
 * Checks and requests runtime permissions on the activity held by AppContextHolder, and reports
 * the outcomes to Lua handlers through LuaCallbacks. Each entry point registers a Lua handler by
 * name, finds which permissions are not yet granted, and then either answers at once or asks the
 * activity to request them. onRequestPermissionsResult then answers according to the request code
 * it is given. Answers for code 10001 go to the handler name stored most recently in
 * requestHandlerName.
 */
package app.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Runtime permission checks and requests. Below API 23 everything counts as granted. Request
 * codes: 10001 for the general and required lists, 10002 for vibrate, 10003 for
 * requestMissingPermissions(List).
 */
public class PermissionHelper {
	/**
	 * The list checked by requestRequiredPermissions and by checkPermissions.
	 */
	private static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.INTERNET,
			Manifest.permission.CHANGE_NETWORK_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.VIBRATE
	};

	// Handler name for the 10001 answer, set by the list that asked last, as both share the code.
	private static String requestHandlerName = null;

	/**
	 * An empty list returns true, and so does any list below API 23.
	 */
	public static boolean hasAllPermissions(List<String> permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String p : permissions) {
				if (AppContextHolder.getContext().checkSelfPermission(p) !=
						PackageManager.PERMISSION_GRANTED ) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true only when the target appears with a granted result. A target that is absent
	 * returns false.
	 */
	private static boolean isPermissionGranted(String[] permissions, int[] grantResults, String targetPermission) {
		for (int i = 0; i < permissions.length; i ++) {
			String p = permissions[i];
			int result = grantResults[i];
			if (p.equals(targetPermission) && result == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
		}
		return false;
	}

	public static int countMissingPermissions(String[] permissions) {
		return findMissingPermissions(permissions).size();
	}

	/**
	 * Keeps the input order. Below API 23 the list is always empty.
	 */
	public static List<String> findMissingPermissions(String[] permissions) {
		List<String> list = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String p : permissions) {
				if (AppContextHolder.getContext().checkSelfPermission(p) !=
						PackageManager.PERMISSION_GRANTED) {
					list.add(p);
				}
			}
		}
		return list;
	}

	/**
	 * Returns the missing count as seen before the request, and 0 both when nothing is missing and
	 * on an exception. The handler is registered first so the else-branch dispatch finds it. The
	 * 10001 outcome is reported under this name too.
	 */
	public static int requestRequiredPermissions(int handlerId) {
		final String handlerName = StringResources.getRequiredPermissionsHandlerName();
		int missingCount = 0;
		try {
			LuaCallbacks.setHandlerId(handlerName, handlerId);
			missingCount = countMissingPermissions(REQUIRED_PERMISSIONS);
			if (missingCount > 0) {
				// requestHandlerName is set on the UI thread immediately before the request, in
				// the same Runnable, so the 10001 answer goes to this name. For example, with two
				// permissions missing the method returns 2, and the outcome arrives later through
				// onRequestPermissionsResult.
				AppContextHolder.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						requestHandlerName = handlerName;
						requestMissingPermissions(REQUIRED_PERMISSIONS, 10001);
					}
				});
			} else {
				// Sends the plain string "0" rather than result JSON, then releases the handler.
				LuaCallbacks.dispatchToHandler(handlerName, "0", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LuaCallbacks.dispatchToHandler(handlerName, "0", true);
			return 0;
		}
		return missingCount;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void requestMissingPermissions(String[] permissions, int requestCode) {
		List<String> needsRequests = findMissingPermissions(permissions);
		int size = needsRequests.size();
		if (size > 0) {
			String[] arr = needsRequests.toArray(new String[size]);
			AppContextHolder.getActivity().requestPermissions(arr, requestCode);
		}
	}

	public static void requestVibratePermission() {
		// Request code 10002 is answered by vibrating once the permission has been granted.
		requestMissingPermissions(new String[]{Manifest.permission.VIBRATE}, 10002);
	}

	/**
	 * On API 23 and up, the handler receives code 1 with fixed data when any required permission
	 * is missing. Otherwise it receives code 0 with "[]", the toString of the empty list, and the
	 * handler stays registered. Below API 23 the handler receives the plain string "-2" and is
	 * released.
	 */
	public static void checkPermissions(int handlerId) {
		final String handlerName = StringResources.getPermissionHandlerName();
		LuaCallbacks.setHandlerId(handlerName, handlerId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AppContextHolder.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					List<String> list = findMissingPermissions(REQUIRED_PERMISSIONS);
					if (list.size() > 0) {
						LuaCallbacks.dispatchResult(handlerName, 1, StringResources.getMissingPermissionsData(), false);
					} else {
						LuaCallbacks.dispatchResult(handlerName, 0, list.toString(), false);
					}
				}
			});
		} else {
			LuaCallbacks.dispatchToHandler(handlerName, "-2", true);
		}
	}

	/**
	 * The handler name is the one checkPermissions uses, so each call replaces the handler that
	 * the other registered.
	 */
	public static void requestPermissionsFromList(String permissions, int handlerId) {
		final String handlerName = StringResources.getPermissionHandlerName();
		LuaCallbacks.setHandlerId(handlerName, handlerId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The list is split on commas without trimming, so "A, B" yields " B" with a leading
			// space.
			String[] strArray = permissions.split(",");
			List<String> granted = new ArrayList<String>();
			List<String> shouldShow = new ArrayList<String>();
			List<String> shouldNotShow = new ArrayList<String>();
			for (String p : strArray) {
				if (AppContextHolder.getContext().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
					granted.add(p);
				} else if (AppContextHolder.getActivity().shouldShowRequestPermissionRationale(p)) {
					shouldShow.add(p);
				} else {
					shouldNotShow.add(p);
				}
			}
			// Sorting into three groups: all granted answers 0. If any permission shows no
			// rationale, only those permissions are requested and the rationale ones are left out.
			// If every missing permission has a rationale, the answer is -2 with their list, so
			// "A,B" with A granted and B needing a rationale gives -2 and "[B]".
			if (granted.size() == strArray.length) {
				LuaCallbacks.dispatchResult(handlerName, 0, StringResources.getPermissionsGrantedData(), false);
			} else {
				if (shouldNotShow.size() > 0) {
					final String[] notShowArr = shouldNotShow.toArray(new String[shouldNotShow.size()]);
					AppContextHolder.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestHandlerName = handlerName;
							AppContextHolder.getActivity().requestPermissions(notShowArr, 10001);
						}
					});
				} else {
					LuaCallbacks.dispatchResult(handlerName, -2, shouldShow.toString(), false);
				}
			}
		} else {
			LuaCallbacks.dispatchResult(handlerName, 0, StringResources.getPermissionsGrantedData(), false);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 10001) {
			final String handlerName = requestHandlerName;
			// An empty permissions array yields no denials, so it is reported as code 0 with the
			// granted data.
			JSONArray array = LuaCallbacks.deniedPermissionsToJson(permissions, grantResults);
			if (array.length() > 0) {
				LuaCallbacks.dispatchResult(handlerName, -1, array.toString(), false);
			} else {
				LuaCallbacks.dispatchResult(handlerName, 0, StringResources.getPermissionsGrantedData(), false);
			}
		} else if (requestCode == 10002) {
			if (isPermissionGranted(permissions, grantResults, Manifest.permission.VIBRATE)) {
				VibrationHelper.vibrate2(false);
			}
		} else if (requestCode == 10003) {
			// Any denied result makes granted false. An empty result array counts as granted.
			boolean granted = true;
			for (int r : grantResults) {
				if (r != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			LocationHelper.getInstance().updateLocation(granted);
		}
	}

	/**
	 * Results for request code 10003 are routed to LocationHelper through
	 * onRequestPermissionsResult.
	 */
	public static void requestMissingPermissions(List<String> permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> list = new ArrayList<String>();
			for (String p : permissions) {
				if (AppContextHolder.getContext().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					list.add(p);
				}
			}
			int count = list.size();
			if (count > 0) {
				String[] arr = list.toArray(new String[count]);
				AppContextHolder.getActivity().requestPermissions(arr, 10003);
			}
		}
	}
}

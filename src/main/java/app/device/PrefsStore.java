/*
 * Reads and writes single string values in a named private SharedPreferences file of the
 * application context, and catches every Throwable.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefsStore {
	public static String getString(Context context, String storeName, String key, String defVal) {
		if (context == null) {
			return defVal;
		}
		try {
			SharedPreferences sp = context.getApplicationContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
			if (sp == null) {
				return defVal;
			}
			String value = sp.getString(key, defVal);
			// A stored empty string also yields defVal, so a stored "" with defVal "x" returns
			// "x".
			if (TextUtils.isEmpty(value)) {
				return defVal;
			}
			return value;
		} catch (Throwable e) {
			e.printStackTrace();
			return defVal;
		}
	}

	public static void putString(Context context, String storeName, String key, String value) {
		try {
			// A null context throws here. The Throwable is caught, and nothing is written.
			Context appContext = context.getApplicationContext();
			SharedPreferences sp = appContext.getSharedPreferences(storeName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			// apply writes to disk asynchronously; the in-memory value updates at once.
			editor.apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

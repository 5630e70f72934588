/*
 * Holds the context and activity passed to init, so other helpers can reach them and run work on
 * that activity's GL and UI threads. init must run first; until then every getter and runner
 * except init throws a NullPointerException carrying the "init first" message.
 */
package app.device;

import android.content.Context;

import in.vkoel.vkoelrummy.AppActivity;

import java.util.Objects;

public class AppContextHolder {
	private static AppActivity activity = null;
	private static Context appContext = null;

	public static AppActivity getActivity() {
		Objects.requireNonNull(activity, "you should init first");
		return activity;
	}

	public static Context getAppContext() {
		Objects.requireNonNull(appContext, "you should init first");
		// Returns the application context derived from the stored one, while getContext returns
		// the stored context itself.
		return appContext.getApplicationContext();
	}

	public static Context getContext() {
		Objects.requireNonNull(appContext, "you should init first");
		return appContext;
	}

	public static void init(Context context) {
		// appContext is assigned before the cast. If the context is not an AppActivity, the cast
		// throws ClassCastException with appContext already set and activity left as it was.
		appContext = context;
		activity = (AppActivity)context;
	}

	public static void runOnGlThread(Runnable r) {
		Objects.requireNonNull(activity, "you should init first");
		activity.runOnGLThread(r);
	}

	public static void runOnUiThread(Runnable r) {
		Objects.requireNonNull(activity, "you should init first");
		activity.runOnUiThread(r);
	}
}

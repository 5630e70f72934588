/*
 * Asks the Play install referrer service for the install referrer once, then keeps the answer in
 * static fields that other code polls. init marks the state Initializing and connects on the main
 * thread. The connection callback copies the referrer details, stores them as JSON through
 * KvStore, and sets the state to InitialSucceed or InitialFailed. isReady reports true only in one
 * of those two end states. Until a referrer is known, getReferrer returns an empty string.
 */
package app.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import org.json.JSONObject;

public class InstallReferrer {

	/**
	 * Kept static so the anonymous listener can read details from it and end the connection.
	 */
	private static InstallReferrerClient referrerClient = null;

	private static String installReferrer = null;
	private static String installVersion = null;
	private static Long referrerClickSeconds = 0L;
	private static Long installBeginSeconds = 0L;
	private static Long referrerClickServerSeconds = 0L;
	private static Long installBeginServerSeconds = 0L;
	private static boolean googlePlayInstant = false;

	/**
	 * None before init, Initializing from init until a handled response arrives. A response code
	 * that matches no case below leaves it at Initializing.
	 */
	private static ReferrerState referrerState = ReferrerState.None;
	private enum ReferrerState {
		None,
		Initializing,
		InitialSucceed,
		InitialFailed
	}

	public static boolean isReady() {
		if (referrerState == ReferrerState.InitialSucceed ||
				referrerState == ReferrerState.InitialFailed) {
			return true;
		}
		return false;
	}

	public static String getReferrer() {
		if (TextUtils.isEmpty(installReferrer)) {
			return "";
		}
		return installReferrer;
	}

	private static void connectReferrerClient(final Context context) {

		referrerClient = InstallReferrerClient.newBuilder(context).build();
		// startConnection returns at once; the listener below runs later on its own schedule.
		referrerClient.startConnection(new InstallReferrerStateListener() {

			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerResponse.OK:
						try {
							// Any exception while reading the details or saving them marks the
							// state InitialFailed instead of InitialSucceed.
							ReferrerDetails response = referrerClient.getInstallReferrer();
							installReferrer = response.getInstallReferrer();
							referrerClickSeconds = response.getReferrerClickTimestampSeconds();
							installBeginSeconds = response.getInstallBeginTimestampSeconds();
							referrerClickServerSeconds = response.getReferrerClickTimestampServerSeconds();
							installBeginServerSeconds = response.getInstallBeginTimestampServerSeconds();
							installVersion = response.getInstallVersion();
							googlePlayInstant = response.getGooglePlayInstantParam();

							// The JSON is stored before the state changes, so a caller that waits
							// for isReady to turn true finds the stored value already written.
							saveReferrerJson();
							referrerState = ReferrerState.InitialSucceed;
						} catch (Exception e) {
							Log.e("InstallRefererUtil", String.valueOf(e.getMessage()));
							referrerState = ReferrerState.InitialFailed;
						} finally {
							// The connection is ended on both the success path and the exception
							// path of the OK case.
							referrerClient.endConnection();
						}
						break;
					case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						Log.e("InstallRefererUtil", "API not available on the current Play Store app");
						referrerState = ReferrerState.InitialFailed;
						break;
					case InstallReferrerResponse.SERVICE_UNAVAILABLE:
						Log.e("InstallRefererUtil", "Connection couldn't be established.");
						referrerState = ReferrerState.InitialFailed;
						break;
				}
			}

			// A disconnect is ignored. No reconnect is attempted and the state is left unchanged.
			public void onInstallReferrerServiceDisconnected() { }
		});
	}

	public static void init(final Context context) {
		// Set before posting, so isReady stays false for the whole time the connection is pending.
		referrerState = ReferrerState.Initializing;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				connectReferrerClient(context);
			}
		});
	}

	private static void runOnMainThread(Runnable runnable) {
		// On the main thread the work runs inline; from any other thread it is posted to the main
		// looper through mainHandler.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * With an empty referrer the object stays empty and "{}" is stored. The timestamps are stored
	 * as decimal strings, and the instant flag as "1" or "0", so true becomes "1". A failure is
	 * swallowed and leaves the stored value unchanged.
	 */
	private static void saveReferrerJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(installReferrer)) {
				jsonObj.put("install_referrer", installReferrer);
				if (!TextUtils.isEmpty(installVersion)) {
					jsonObj.put("install_version", installVersion);
				}
				jsonObj.put("referrer_click_timestamp_seconds", referrerClickSeconds.toString());
				jsonObj.put("install_begin_timestamp_seconds", installBeginSeconds.toString());
				jsonObj.put("referrer_click_timestamp_server_seconds", referrerClickServerSeconds.toString());
				jsonObj.put("install_begin_timestamp_server_seconds", installBeginServerSeconds.toString());
				jsonObj.put("google_play_instant", googlePlayInstant ? "1" : "0");
			}
			KvStore.putString("json_install_referrer", jsonObj.toString());
		} catch (Exception e) {
		}
	}
}

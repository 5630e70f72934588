/*
 * Gathers device traits into one JSON string: root indicators from file checks, emulator hints
 * from Build fields and the network operator name, VPN and proxy state, Build properties, locale,
 * telephony operator codes and time zone. getDeviceInfoJson calls the other checks. isDeviceRooted
 * combines the three root checks with a short-circuit OR, so it stops at the first hit.
 */
package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class DeviceInfo {

	public static boolean isDeviceRooted(){
		return hasSuBinary() || hasBusybox() || hasSuperuserApk();
	}

	/*
	 * 是否存在Superuser.apk
	 */
	public static boolean hasSuperuserApk(){
		// Only a fixed system path is checked, and any exception counts as "not present".
		try{
			File file = new File("/system/app/Superuser.apk");
			if(file.exists()){
				return true;
			}
		}catch(Exception e){
		}
	    return false;
	}

	/*
	 * 是否存在busybox
	 */
	public static boolean hasBusybox() {
		String[] pathsArray = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
		// The directories are checked in order and the method returns at the first busybox that
		// both exists and is executable. An exception ends the scan with false instead of trying
		// the remaining paths.
		for(String fullPath : pathsArray){
			try{
				File f = new File(fullPath + "busybox");
				if (f.exists() && f.canExecute()){
					return	true;
				}
			} catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		return false;
	}

	/**
	 * 是否连接VPN
	 */
	public static boolean isVpnConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a VPN network, info is null and the result is false.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
		return info != null && info.isConnected();
	}

	/*
	 * 是否模拟器
	 */
	public static boolean isEmulator(){
		TelephonyManager telephonyManager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name is lowercased, so an operator named "Android" in any case matches.
		// Each group of checks below returns true on its first match.
		String operator = telephonyManager.getNetworkOperatorName().toLowerCase();
		if(operator.equals("android") || Build.MANUFACTURER.contains("Genymotion")){
			return true;
		}
		String model = Build.MODEL;
		if(model.contains("google_sdk") || model.toLowerCase().contains("droid4x") || model.contains("Emulator") || model.contains("Android SDK built for x86")){
			return true;
		}
		String hardware = Build.HARDWARE;
		if("goldfish".equals(hardware) || "vbox86".equals(hardware) || hardware.toLowerCase().contains("nox") || Build.FINGERPRINT.startsWith("generic")){
			return true;
		}
		String product = Build.PRODUCT;
		if("sdk".equals(product) || "google_sdk".equals(product) || "sdk_x86".equals(product) || "vbox86p".equals(product) || product.toLowerCase().contains("nox") || Build.BOARD.toLowerCase().contains("nox") || product.contains("vbox")){
			return true;
		}
		// Both brand and device must start with "generic"; either one alone does not count.
		if(Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
			return true;
		}
		return false;
	}

	/*
	 * 是否存在su
	 */
	public static boolean hasSuBinary(){
		String[] pathsArray = { "/system/bin/", "/system/xbin/", "/data/local/bin/", "/system/bin/failsafe/", "/data/local/xbin/", "/system/sd/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
		// Same scan as hasBusybox, but looking for an executable su across ten directories.
		for(String fullPath : pathsArray){
			try{
				File f = new File(fullPath + "su");
				if (f.exists() && f.canExecute()){
					return	true;
				}
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		return false;
	}

	public static boolean isProxyEnabled(){
		String host;
		int port;
		// From API 14 the proxy is read from the JVM properties. A missing port property becomes
		// -1, so a host with no port counts as no proxy.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
			host = System.getProperty("http.proxyHost");
			String portProperty = System.getProperty("http.proxyPort");
			port = Integer.parseInt(portProperty != null ? portProperty : "-1");
		}else{
			host = Proxy.getHost(AppContextHolder.getContext());
			port = Proxy.getPort(AppContextHolder.getContext());
		}
		// A proxy counts only when the host is non-empty and the port is not -1.
		return !TextUtils.isEmpty(host) && port != -1;
	}

	public static String getDeviceInfoJson(){
		JSONObject json = new JSONObject();
		// All puts share one try, so an exception skips the remaining keys but still returns the
		// JSON built so far.
		try{
			json.put("proxy", isProxyEnabled());
			json.put("simulator", isEmulator());
			json.put("vpn", isVpnConnected());
			json.put("model", Build.MODEL);
			json.put("board", Build.BOARD);
			json.put("device", Build.DEVICE);
			json.put("brand", Build.BRAND);
			json.put("manufacturer", Build.MANUFACTURER);
			json.put("fingerprint", Build.FINGERPRINT);
			json.put("language", Locale.getDefault().getLanguage());
			json.put("country", Locale.getDefault().getCountry());
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("hardware", Build.HARDWARE);
			json.put("user", Build.USER);
			json.put("product", Build.PRODUCT);
			TelephonyManager manager = (TelephonyManager)AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// getNetworkOperator and getSimOperator return MCC+MNC codes, which may be empty when
			// there is no network or SIM.
			json.put("netoperator", manager.getNetworkOperator());
			json.put("simoperator", manager.getSimOperator());
			json.put("isRoot", isDeviceRooted());
			TimeZone tz = TimeZone.getDefault();
			json.put("tzID", tz.getID());
			json.put("tzName", tz.getDisplayName());
			json.put("tzSName", tz.getDisplayName(false, TimeZone.SHORT));
		}catch(Exception e){
			e.printStackTrace();
		}
		return json.toString();
	}
}

/*
 * Reads and writes string values in the preference store named "kv" through PrefsStore, using
 * AppContextHolder.getAppContext.
 */
package app.device;

public class KvStore {

	private static String storeName = "kv";

	public static String getString(String prefKey, String defValue){
		return PrefsStore.getString(AppContextHolder.getAppContext(), storeName, prefKey, defValue);
	}

	public static void putString(String prefKey, String prefValue){
		PrefsStore.putString(AppContextHolder.getAppContext(), storeName, prefKey, prefValue);
	}

}

/*
 * Fetches the Google advertising ID on a background thread and falls back to IdProvider when that
 * result is empty. A non-empty result goes both into a static field and under the "gaid" key of
 * KvStore. getAdvertisingId reloads the field from KvStore while it is empty, so an ID saved by an
 * earlier refresh is returned even before the current refresh finishes.
 */
package app.device;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Google广告id工具类
 */
public class AdvertisingIdUtil {

    private static String cachedId;

    /**
     * 刷新Gaid
     */
    public static void refreshAdvertisingId(final Context context) {
        // The lookup runs on ThreadPool.executor because queryAdvertisingId throws when it is
        // called on the main thread.
        ThreadPool.executor.execute(new Runnable() {
            @Override
            public void run() {
                String gaid = queryAdvertisingId(context);
                if(TextUtils.isEmpty(gaid)){
                    gaid = queryFallbackId(context);
                }
                // An empty or null result leaves both the cached ID and the stored ID unchanged.
                if(!TextUtils.isEmpty(gaid)) {
                    cachedId = gaid;
                    KvStore.putString("gaid", cachedId);
                }
            }
        });
    }

    /**
     * 获取Gaid
     */
    public static String getAdvertisingId() {
        if(TextUtils.isEmpty(cachedId)){
            cachedId = KvStore.getString("gaid", "");
        }
        return cachedId;
    }

    private static String queryAdvertisingId(Context context){
        // Guard: the advertising ID lookup is a blocking call, so it is rejected on the main
        // looper.
        if(Looper.myLooper() == Looper.getMainLooper()){
            throw new IllegalThreadStateException("Can not be called in main thread!");
        }
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(adInfo != null) {
            return adInfo.getId();
        }
        return null;
    }

    private static String queryFallbackId(Context context){
        try {
            IdProvider.IdInfo idInfo = IdProvider.getIdInfo(context);
            if(idInfo != null) {
                return idInfo.getId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Process-wide singleton, created lazily on first access. init ignores its context, queue and
 * executor arguments and returns the same instance as instance(). getVerName forwards to
 * AppContext for the app's version name.
 */
package sdk.core;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.common.common.AppContext;

import java.util.concurrent.ExecutorService;

public class AdSdkManager {
    private volatile static AdSdkManager sInstance;

    private AdSdkManager() {
    }

    public static AdSdkManager init(Context context, RequestQueue requestQueue, ExecutorService executorService) {
        return instance();
    }

    /**
     * Double-checked locking. The outer null test avoids taking the lock once the instance exists,
     * the inner test stops two racing threads from each creating one, and volatile publishes the
     * fully built object to other threads.
     */
    public static AdSdkManager instance() {
        if (sInstance == null) {
            synchronized (AdSdkManager.class) {
                if (sInstance == null) {
                    sInstance = new AdSdkManager();
                }
            }
        }
        return sInstance;
    }

    public void exeTaskNow() {

    }

    public String getVerName(Context context) {
        return AppContext.getVersionName(context);
    }

    public synchronized static void onEvent(String eventID, String tag) {
    }

    public void startRun(Context context) {
    }
}

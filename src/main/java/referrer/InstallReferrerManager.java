/*
 * Reads the app's install referrer through the install referrer library, then stores and reports
 * what it finds, repeating on later starts until one read succeeds. initInstallReferrer queues a
 * cached task that returns early if an earlier run already succeeded or the app is not an install
 * version; otherwise it connects a client. On an OK setup result, fetchInstallReferrer parses the
 * referrer query string, saves the source pair, sets a user property, sends one analytics event
 * and records success in shared preferences. The adsMediaSource field is shared between that
 * callback path and getAdsUtmSource, which falls back to the stored pair.
 */
package referrer;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.common.common.AppContext;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.AppInstallInfo;
import com.common.common.workmanager.CacheTask;
import com.common.common.workmanager.TaskRunner;
import com.common.route.installreferrer.InstallReferrerProvider;

import java.util.HashMap;
import java.util.Map;

import statistics.Analytics;
import com.common.common.AppEventManager;

public class InstallReferrerManager implements InstallReferrerProvider {
    private static final String TAG = "GoogleInstallReferrerManager";

    /**
     * Preference flag that, once true, makes initInstallReferrer's task return without connecting.
     */
    private static final String INSTALL_REFERRER_RESULT = "install_referrer_result";

    /**
     * Built anew on each attempt in initInstallReferrer; it stays null before the first attempt,
     * which disconnect tolerates.
     */
    private InstallReferrerClient client;

    /**
     * Cached "source|package" value, filled by saveMediaSourceId or loaded from preferences on
     * first use by getAdsUtmSource.
     */
    private String adsMediaSource;

    /**
     * Does nothing when no client has been built yet.
     */
    private void disconnect() {
        if (client != null) {
            client.endConnection();
        }
    }

    /**
     * When utm_source is absent, no property is set.
     */
    private void setUtmSourceProperty(Map<String, String> referrerData) {
        if (referrerData.containsKey("utm_source")) {
            Analytics.setUserProperty("google_utm_source", referrerData.get("utm_source"));
        }
    }

    /**
     * Splits a query-style string on & and then on =, keeping only pieces that split into exactly
     * two parts. For example, "utm_source=a&utm_medium=b&flag&x=1=2&c=" gives {utm_source=a,
     * utm_medium=b}: "flag" has one part, "x=1=2" has three, and "c=" has one because split drops
     * the trailing empty string. Values are not URL-decoded, a later duplicate key overwrites an
     * earlier one, and null or empty input gives an empty map.
     */
    private Map<String, String> parseReferrer(String referrerUrl) {
        Map<String, String> ret = new HashMap<>();
        if (TextUtils.isEmpty(referrerUrl)) {
            return ret;
        }
        try {
            String[] array = referrerUrl.split("&");
            for (String s : array) {
                String[] data = s.split("=");
                if (data.length == 2) {
                    ret.put(data[0], data[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads from the connected client, so it must run only after setup reported OK. The steps run
     * in order: parse, save the media source, set the user property, send the event, then set the
     * flag. An exception at any step skips the remaining steps and is only logged.
     */
    private void fetchInstallReferrer() {
        try {
            ReferrerDetails response = client.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();
            long referrerClickServerTime = response.getReferrerClickTimestampServerSeconds();
            long installBeginServerTime = response.getInstallBeginTimestampServerSeconds();
            String installVersion = response.getInstallVersion();
            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

            Map<String, String> referrerData = parseReferrer(referrerUrl);


            Logger2.LogD(TAG, "referrerUrl = " + referrerUrl);
            Logger2.LogD(TAG, "referrerData = " + referrerData);
            Logger2.LogD(TAG, "installVersion = " + installVersion);
            Logger2.LogD(TAG, "appInstallTime = " + appInstallTime);
            Logger2.LogD(TAG, "referrerClickTime = " + referrerClickTime);
            Logger2.LogD(TAG, "referrerClickServerTime = " + referrerClickServerTime);
            Logger2.LogD(TAG, "installBeginServerTime = " + installBeginServerTime);
            Logger2.LogD(TAG, "instantExperienceLaunched = " + instantExperienceLaunched);

            saveMediaSourceId(referrerData);
            setUtmSourceProperty(referrerData);
            reportInstallReferrer(referrerUrl,
                    referrerClickTime,
                    appInstallTime,
                    referrerClickServerTime,
                    installBeginServerTime,
                    installVersion,
                    instantExperienceLaunched,
                    referrerData);
            // only a referrer that was read counts as fetched; after a failure a later start tries again
            SharedPreferencesUtil.getInstance().setBoolean(INSTALL_REFERRER_RESULT, true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.LogE(TAG, "getInstallReferrerInfo exception " + e.getMessage());
        }
    }

    /**
     * Needs both utm_source and utm_source_package to be non-empty, and a current app; for
     * example, source "a" and package "b" store "a|b". The field is updated along with the
     * preference, so getAdsUtmSource returns it without reading preferences.
     */
    private void saveMediaSourceId(Map<String, String> referrerData) {
        String utmSource = referrerData.get("utm_source");
        String utmSourcePackage = referrerData.get("utm_source_package");
        if (TextUtils.isEmpty(utmSource) || TextUtils.isEmpty(utmSourcePackage)) {
            return;
        }

        if (null == AppContext.curApp()) {
            return;
        }

        adsMediaSource = utmSource + "|" + utmSourcePackage;
        SharedPreferencesUtil.getInstance().setString(AppContext.curApp(), "ADS_MEDIA_SOURCE_ID", adsMediaSource);
    }

    /**
     * Copies referrer keys into the event under prefixed names only when they are present, while
     * the URL, install version, timestamps and instant flag are always included. The device-id and
     * inline-install keys keep their own names, and a null or empty value for either is sent as an
     * empty string.
     */
    private void reportInstallReferrer(String referrerUrl,
                                       long referrerClickTime,
                                       long appInstallTime,
                                       long referrerClickServerTime,
                                       long installBeginServerTime,
                                       String installVersion,
                                       boolean instantExperienceLaunched,
                                       Map<String, String> referrerData) {
        HashMap<String, Object> params = new HashMap<>();
        if (referrerData.containsKey("utm_source")) {
            params.put("google_utm_source", referrerData.get("utm_source"));
        }
        if (referrerData.containsKey("utm_medium")) {
            params.put("google_utm_medium", referrerData.get("utm_medium"));
        }
        if (referrerData.containsKey("")) {
            params.put("google_utm_term", referrerData.get(""));
        }
        if (referrerData.containsKey("utm_content")) {
            params.put("google_utm_content", referrerData.get("utm_content"));
        }
        if (referrerData.containsKey("utm_campaign")) {
            params.put("google_utm_campaign", referrerData.get("utm_campaign"));
        }
        if (referrerData.containsKey("gclid")) {
            params.put("google_gclid", referrerData.get("gclid"));
        }
        if (referrerData.containsKey("utm_source_package")) {
            params.put("google_utm_source_package", referrerData.get("utm_source_package"));
        }
        if (referrerData.containsKey("utm_source_package_version")) {
            params.put("google_utm_source_package_version", referrerData.get("utm_source_package_version"));
        }
        if (referrerData.containsKey("utm_source_device_id")) {
            params.put("utm_source_device_id",
                    TextUtils.isEmpty(referrerData.get("utm_source_device_id")) ? "" :
                            referrerData.get("utm_source_device_id"));
        }
        if (referrerData.containsKey("utm_source_inline_install")) {
            params.put("utm_source_inline_install",
                    TextUtils.isEmpty(referrerData.get("utm_source_inline_install")) ? "" :
                            referrerData.get("utm_source_inline_install"));
        }
        params.put("google_referrer_url", referrerUrl);
        params.put("google_app_install_time", appInstallTime);

        params.put("google_install_version", installVersion);
        params.put("google_referrer_click_time", referrerClickTime);
        params.put("google_referrer_click_server_time", referrerClickServerTime);
        params.put("google_install_begin_server_time", installBeginServerTime);
        params.put("google_instant_experience_launched", instantExperienceLaunched);
        AppEventManager.onNewEvent("google_install_referrer", params, new int[]{1});
    }

    @Override
    public String getAdsUtmSource() {
        if (AppContext.curApp() == null) {
            return "";
        }

        if (adsMediaSource == null) {
            adsMediaSource = SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), "ADS_MEDIA_SOURCE_ID", "");
        }
        return adsMediaSource;
    }

    @Override
    public void onEvent(Context context, int eventId, HashMap<String, Object> params) {

    }

    @Override
    public void initInstallReferrer() {
        TaskRunner.runCache(new CacheTask("google_install_referrer") {
            @Override
            protected void execute() {
                boolean hasGetReferrer = SharedPreferencesUtil.getInstance().getBoolean(INSTALL_REFERRER_RESULT, false);
                if (hasGetReferrer) {
                    Logger2.LogD(TAG, "已获取安装来源！");
                    return;
                }

                if (!AppInstallInfo.getInstance().isInstallVersion(AppContext.curApp())) {
                    Logger2.LogD(TAG, "非安装版本，不统计归因来源！");
                    return;
                }

                Logger2.LogD(TAG, "");

                // Replaces any earlier client in the field; disconnect ends whichever client is
                // current.
                client = InstallReferrerClient.newBuilder(AppContext.curApp()).build();
                client.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int code) {
                        Logger2.LogD(TAG, "Connect result：" + code);
                        switch (code) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:
                                fetchInstallReferrer();
                                // Disconnecting comes after fetching because fetchInstallReferrer
                                // reads from the live connection.
                                disconnect();
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                Logger2.LogD(TAG, "Connect result： API not available");
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                Logger2.LogD(TAG, "Connect result： Connection couldn't be established");
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        Logger2.LogD(TAG, "referrer_service_disconnected");
                    }
                });

                Logger2.LogD(TAG, "");
            }
        });
    }
}

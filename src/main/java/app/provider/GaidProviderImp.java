/*
 * Keeps the Google advertising id cached in memory and in SharedPreferences under
 * IDS_INFO_FETCHED_ plus a type name. initGaid first loads the stored value, then asks Google Play
 * services for the current id. It stores that id if it changed and passes it to Analytics. getGAID
 * hands out the cached value only while PrivacyUtils allows collecting user info.
 */
package app.provider;

import android.text.TextUtils;

import privacy.PrivacyUtils;

import com.common.common.AppContext;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.gaid.GaidProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import statistics.Analytics;

public class GaidProviderImp implements GaidProvider {

    private String logTag = "GaidProviderImp";
    private String gaid;

    /**
     * Returns null for an empty type or when nothing is stored under the key.
     */
    public static String getStoredGaid(String type) {
        if (!TextUtils.isEmpty(type)) {
            String KEY_IDS_INFO_FETCHED = "IDS_INFO_FETCHED_";
            String key = KEY_IDS_INFO_FETCHED + type;
            return SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), key, null);
        }
        return null;
    }

    @Override
    public String getGAID() {
        if (PrivacyUtils.isAllowCollectUserInfoNorLogError()) {
            return gaid;
        } else {
            return null;
        }
    }

    @Override
    public void initGaid() {
        // Seeding from storage means getGAID has a value even if the live lookup below fails.
        gaid = getStoredGaid("gaid");

        try {
            Logger2.LogD(logTag, "");
            long begin = System.currentTimeMillis();
            // getAdvertisingIdInfo blocks on Google Play services and must not be called on the
            // main thread, so initGaid belongs on a background thread; on the three caught
            // failures the stored id stays in use.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.curApp());

            String id = info.getId();

            notifyIdFetchedAndStoredIfNecessary("gaid", id);
            Analytics.notifyIdFetchedAndUploadIfNecessary("gaid", id);

            Logger2.LogD(logTag,
                    "" + info.getId() +
                    ", limitAdTrackingEnabled:" + info.isLimitAdTrackingEnabled() + "" + (System.currentTimeMillis() - begin));
        } catch (IOException | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Logger2.LogD(logTag, "");
        }
    }
    
    /**
     * Writes only when the id differs from the stored one: stored abc and fetched abc changes
     * nothing, while fetched xyz replaces both the field and the stored value. A null id or empty
     * type is ignored.
     */
    public void notifyIdFetchedAndStoredIfNecessary(String type, String id) {
        if (id != null && !TextUtils.isEmpty(type)) {
            String KEY_IDS_INFO_FETCHED = "IDS_INFO_FETCHED_";
            String key = KEY_IDS_INFO_FETCHED + type;
            String oldData = SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), key, null);
            if (TextUtils.isEmpty(oldData) || !oldData.equals(id)) {

                Logger2.LogD("" + type + "");
                this.gaid = id;
                SharedPreferencesUtil.getInstance().setString(AppContext.curApp(), key, id);
            }
        }
    }
}

/*
 * Builds the parameter map sent with an online-config request from app, channel, device, locale
 * and install data, then adds user properties set through Analytics. The map is kept in
 * requestParams. Later calls return that same map and update only cache_code, so values such as
 * install age or device id reflect the first call. If an exception occurs before the map is
 * created, the result is null and the next call tries again. If it occurs after, the map built so
 * far is kept and returned from then on.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.AppEventManager;
import com.common.common.AppType;
import com.common.common.utils.AppIdUtils;
import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.jh.configmanager.AdzConfigManager;

import crypto.StringDecryptor;
import privacy.PrivacyUtils;
import statistics.Analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("unchecked")
class RequestParamsBuilder {
    /**
     * Once created, the same instance is handed to every caller, so changes a caller makes to it
     * show up in later requests.
     */
    private Map<String, Object> requestParams;

    private boolean isNewInstall() {
        long launcherDays = AppLauncherDay.getInstance().getLauncherDays(AppContext.curApp());
        // Fewer than two launcher days counts as a new install: 1 is new, 2 is not.
        return launcherDays < 2;
    }

    /**
     * 创建请求json
     */
    public Map<String, Object> createRequestBean(Context context, String cacheCode) {
        if (requestParams != null) {
            // On the cached path a non-null cacheCode replaces the stored value, while null keeps
            // the previous cache_code.
            if (cacheCode != null) {
                requestParams.put("cache_code", cacheCode);
            }
            return requestParams;
        }
        try {
            String umengKey = AppContext.getUmengAppKey();
            String versionName = AppContext.getVersionName(context);
            String appChannel = ChannelUtil.instance().getAppChannel();
            // SDK builds send their own app id, and other app types reuse the Umeng key as the app
            // id.
            String appId = AppType.SDK.equals(AppContext.getAppType()) ? AppIdUtils.getAppId(AppContext.curApp()) : umengKey;
            // 时区设定
            TimeZone targetTimeZone = TimeZone.getTimeZone("Asia/Shanghai");
            // 日期格式化字符串
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long firstInstallTime = AppInstallInfo.getInstance().getFirstInstallTime(context);
            dateFormatter.setTimeZone(targetTimeZone);
            // Install time is always rendered in Asia/Shanghai time whatever the device zone. For
            // example, epoch millis 0 becomes 1970-01-01 08:00:00.
            String formattedInstallTime = dateFormatter.format(new Date(firstInstallTime));

            // 调试模式
            int debugFlag = AppEventManager.getAppDebugStatic();
            // Any nonzero debug status marks the request as a test. is_test is added only when
            // true and is never sent as false.
            boolean isTestBuild = debugFlag != 0;
            requestParams = new HashMap<>();
            requestParams.put("_pkg", AppContext.getAppPkgName(context));
            requestParams.put("_manufacturer", Build.MANUFACTURER == null
                ? "UNKNOWN" : Build.MANUFACTURER);
            requestParams.put("_brand", Build.BRAND == null
                ? "UNKNOWN" : Build.BRAND);
            requestParams.put("zone", DevicesUtils.getOsTimeZone(context));
            requestParams.put("", AdzConfigManager.getAdzConfigAppId(context));
            requestParams.put("_dev_model", Build.MODEL != null
                ? Build.MODEL : "UNKNOWN");
            requestParams.put("_inst_time", formattedInstallTime);
            requestParams.put("", AppInstallInfo.getInstance().getInstallVersion(context));
            requestParams.put("", ChannelUtil.instance().getUmengChannel());
            requestParams.put("_os_version", Build.VERSION.SDK_INT);
            requestParams.put("", ChannelUtil.instance().getCachedCHNL_FLAG());
            requestParams.put("", ChannelUtil.instance().getAppChannel2());
            requestParams.put("_chnl_country", ChannelUtil.instance().getCachedCHNL_COUNTRY());
            requestParams.put("", ChannelUtil.instance().getCachedCHNL_AZB());
            requestParams.put("", ChannelUtil.instance().getCachedCHNL_AB());
            requestParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), appId);
            // The device id is filled only when privacy settings allow collecting user info.
            // Otherwise the key is still sent, with an empty value.
            requestParams.put("_dev_id", PrivacyUtils.allowCollectUserInfo() ?
                DevicesUtils.getDeviceId(false) : "");
            requestParams.put("", appChannel);
            requestParams.put("lang", LocaleUtils.getInstance().getLocaleLanguageString(context));
            requestParams.put("_app_version", versionName);
            requestParams.put("is_new", isNewInstall());
            requestParams.put("_region", DevicesUtils.getOsCountryCode(context));
            requestParams.put("client_callback", true);
            if (cacheCode != null) {
                requestParams.put("cache_code", cacheCode);
            }
            if (isTestBuild) {
                requestParams.put("is_test", true);
            }
            if (AppType.SDK.equals(AppContext.getAppType())) {
                // The proxy flag uses the same SDK app-type test as the app id choice above.
                requestParams.put("proxy", "1");
            }
            if (!TextUtils.isEmpty(AppIdUtils.getCompanyName())) {
                requestParams.put("_company_name", AppIdUtils.getCompanyName());
            }
            requestParams.put("", 1.2d);
            Map<String, Object> userProperties = Analytics.getUserDefinedProperties();
            // A null property map is only logged, and the request is still returned without user
            // properties.
            if (userProperties == null) {
                OnlineConfigUtils.print("注意，用户设置的用户属性获取不到");
            } else {
                OnlineConfigUtils.print("用户设置的用户属性为 = " + userProperties.toString());
                // User properties are copied last, so a property whose name matches a built-in key
                // overwrites that key's value.
                for (String key : userProperties.keySet()) {
                    requestParams.put(key, userProperties.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }
}

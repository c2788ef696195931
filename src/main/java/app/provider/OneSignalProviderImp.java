/*
 * Starts OneSignal push unless the online config disables it. The app ID comes from the manifest
 * meta-data, and a handler is registered for notification taps. On a tap, the handler marks the
 * launch as coming from a push and sends a cm_message event. It then hands the app one of two
 * things through GlobalParams.setGlobeIntent: the whole additional-data JSON when that JSON has a
 * CM_TYPE, or its startParam field when its key matches a string decrypted at runtime. Any other
 * payload is only logged.
 */
package app.provider;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.AppEventManager;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.Logger2;
import com.common.common.utils.PushState;
import com.common.common.utils.ObjectUtil;
import com.common.route.onesignal.OneSignalProvider;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import crypto.StringDecryptor;

import java.util.HashMap;

import org.json.JSONObject;

public class OneSignalProviderImp implements OneSignalProvider {

    @Override
    public void initSDK() {
        // The online value is converted to an int with 0 as the default, so only an exact 1 skips
        // setup; a missing value lets setup go ahead.
        if (ObjectUtil.ObjectToIntDef(AppEventManager.getOnlineConfigParams("disable_onesignal"), 0) == 1) {
            return;
        }

        // 设置LogLevel
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        // This try covers the package and meta-data lookup; any failure there, such as a missing
        // meta-data bundle, is printed and leaves OneSignal uninitialised.
        try {
            // 从meta-data获取oneSignal的appId
            String appId = AppContext.curApp().getPackageManager()
                    .getApplicationInfo(AppContext.curApp().getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString("onesignal_app_id");
            // 初始化放在这里进行
            OneSignal.initWithContext(AppContext.curApp());
            // initWithContext runs first, and only then is the app ID set.
            OneSignal.setAppId(appId);
            OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                @Override
                public void notificationOpened(OSNotificationOpenedResult result) {
                    try {
                        // The flag and the cm_message event come before any payload parsing, so
                        // even a payload that fails to parse counts as opened from a push.
                        PushState.openedFromPush = true;
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("type", "onesignal");
                        AppEventManager.onNewEvent("cm_message", map,new int[]{1});

                        OSNotification notification = result.getNotification();
                        // If the notification carries no additional data, the calls below throw,
                        // and the catch around them absorbs it.
                        JSONObject jObject = notification.getAdditionalData();
                        String cmType = jObject.optString("CM_TYPE");
                        String jsonmessage = jObject.toString();
                        // When CM_TYPE is present, the whole JSON string is handed on, not a
                        // single field.
                        if (!TextUtils.isEmpty(cmType)) {
                            Logger2.LogD("OneSignalProviderImp", "==jsonmessage==" + jsonmessage);
                            GlobalParams.getInstance().setGlobeIntent(jsonmessage);
                        } else {
                            String key = jObject.optString("key");
                            // optString returns "" for a missing field, so an absent key fails
                            // this check before the comparison runs.
                            if (!TextUtils.isEmpty(key) && key.equals(
                                    StringDecryptor.decrypt(new byte[]{40, 46, 56, 43, 13, 1, 9,
                                            34, 3, 24, 5, 10, 5, 15, 13, 24, 5, 3, 2, 37, 2, 10, 3,
                                            39, 9, 21}, new byte[]{108}))) {
                                String startParam = jObject.optString("startParam");
                                if (!TextUtils.isEmpty(startParam)) {
                                    Logger2.LogD("OneSignalProviderImp", "==gamemessage==" + startParam);
                                    GlobalParams.getInstance().setGlobeIntent(startParam);
                                    // Returning here skips the log below once a startParam has
                                    // been passed on.
                                    return;
                                }

                            }
                            // This is reached when there is no CM_TYPE and no usable startParam;
                            // the payload is only logged, and no intent is set.
                            if (!TextUtils.isEmpty(jsonmessage)) {
                                Logger2.LogD("OneSignalProviderImp", "Invalid Json Format == " + jsonmessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

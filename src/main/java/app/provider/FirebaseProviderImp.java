/*
 * Wraps Firebase Analytics and Remote Config behind the FirebaseProvider interface. fireConfigInit
 * creates the Remote Config instance once and starts a fetch loop that reschedules itself on a
 * Handler after each fetchAndActivate completes. The next fetch comes 30 minutes after a success,
 * 5 seconds after each of up to 10 failures, and 30 minutes after that. firebaseInit must be
 * called before setUserProperty, onEventBundle or onEventMap, since those return silently while
 * analytics is null. getFireConfigValue reads whatever values are active at call time and never
 * throws.
 */
package app.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.Logger2;
import com.common.common.utils.ObjectUtil;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;
import java.util.Set;

public class FirebaseProviderImp implements FirebaseProvider {
    
    private boolean                 testMode            = false;                                  //测试模式
    /**
     * Result of the last successful fetchAndActivate: true when that fetch activated new values.
     */
    private boolean                 activated           = false;
    /**
     * Used as the minimum fetch interval when fireConfigInit builds the Remote Config settings.
     */
    public long                     fetchIntervalSeconds = 1800; // 30 minutes   获取数据时间间隔
    private FirebaseRemoteConfig    remoteConfig;
    private FirebaseAnalytics analytics;
    private char modeFlag = '1';
    /**
     * Set before a fetch starts and cleared in its completion listener, so overlapping calls to
     * fetchRemoteConfig return without starting a second request.
     */
    private boolean fetching = false;

    
    /**
     * Firebase 调试日志（不会被移除）
     */
    private void logFirebase(String msg) {
        Logger2.noRemoveLogD("COM-FirebaseProvider", msg);
    }
    
    /**
     * Consecutive failed fetches since the last success or reset; it decides between the 5-second
     * and the 30-minute retry.
     */
    private int retryCount = 0;
    
    /**
     * 请求获取谷歌在线参数
     */
    private void fetchRemoteConfig() throws Exception{
        // 如果正在同步就不执行
        if (fetching) {
            Logger2.LogD("Fireconfig", "正在请求中莫急");
            return;
        }
        // 标记正在执行
        fetching = true;

        Logger2.LogD("Fireconfig", "");
        // fetchAndActivate fetches and applies values in one step, subject to the minimum interval
        // in the settings; its listener runs on the main thread by default, so each new Handler
        // below posts to the main looper.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // 执行完成，将执行状态改成未执行
                        fetching = false;

                        if (task.isSuccessful()) {
                            Logger2.LogD("Fireconfig", "获取谷歌在线参数成功");
                            // 重试为0
                            retryCount = 0;
                            boolean updated = task.getResult();
                            activated = updated;

                            // Success schedules the next fetch 30 minutes later, forming the
                            // periodic refresh; this delay is fixed and does not depend on
                            // fetchIntervalSeconds.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //成功后每隔30分钟去更新一次在线参数
                                    Logger2.LogD("Fireconfig", "");
                                    fetchRemoteConfigSafely();
                                }
                            }, 30 * 60 * 1000);

                            Logger2.LogD("Fireconfig", "");
                        } else {
                            // Failures 1 to 10 each retry after 5 seconds; the 11th sees
                            // retryCount 11, waits 30 minutes and resets the count, so the next
                            // cycle again allows 10 quick retries.
                            retryCount++;
                            if (retryCount <= 10) {
                                Logger2.LogD("Fireconfig", "同步失败5秒后重试，重试次数：" + retryCount);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRemoteConfigSafely();
                                    }
                                }, 5 * 1000);
                            } else {
                                Logger2.LogD("Fireconfig", "失败重试次数大于10次，重试次数：" + retryCount);
                               
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRemoteConfigSafely();
                                    }
                                }, 30 * 60 * 1000);

                                Logger2.LogD("Fireconfig", "");

                                retryCount = 0;
                            }
                            Logger2.LogD("Fireconfig", "获取谷歌在线参数 failed. exception:" + task.getException().toString());
                        }
                    }
                });
    }
    
    
    /**
     * 调试日志
     */
    private void logDebug(String msg) {
        Logger2.LogD("COM-FirebaseProvider", msg);
    }
    
    /**
     * Swallows any exception thrown while starting a fetch, so neither the Handler callbacks nor
     * fireConfigInit propagate it.
     */
    private void fetchRemoteConfigSafely() {
        try {
            fetchRemoteConfig();
        } catch (Exception e) {
            Logger2.LogD("Fireconfig", "");
        }
    }

    @Override
    public void fireConfigInit() {
        Logger2.LogD("Fireconfig", "init begin");
        // Only the first call creates and configures Remote Config and starts the fetch loop;
        // later calls just log, so the loop is not started twice from here.
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings remoteConfigSettings =
                    new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(fetchIntervalSeconds)
                            .build();
            if (testMode) {
                Logger2.LogD("Fireconfig", "测试模式生效");
                fetchIntervalSeconds = 0;
            }
            // 这个方法异步跑完所有请求，不会阻塞主进程
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
            fetchRemoteConfigSafely();
        }

        Logger2.LogD("Fireconfig", "init end");
    }
    
    @Override
    public void firebaseInit(Context context) {
        // The analytics instance is obtained once; later calls reuse it but still send the user
        // properties and user id again.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }

        logFirebase("");
        
        // 更改渠道参数
        setUserProperty("channel", ChannelUtil.instance().getAppChannel());
        setUserProperty("local", ChannelUtil.instance().getChannelLocal());

        // 用户ID使用设备ID
        analytics.setUserId(DevicesUtils.getDeviceId());
    }
    
    
    /**
     * 设置用户属性
     * @param key
     * @param val
     */
    @Override
    public void setUserProperty(String key, String val) {
        // Every call reports the value once analytics exists. The value is also saved to
        // SharedPreferences only when nothing non-empty is stored under the same key. So setting
        // channel to A and later to B reports both, but the stored value stays A.
        if (null == analytics) {
            return;
        }

        // 本地还没有保存该属性时，上报后同时存到本地
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString(key, ""))) {
            analytics.setUserProperty(key, val);
            SharedPreferencesUtil.getInstance().setString(key, val);
            logDebug("firebase设置用户属性：" + key + "" + val);
        } else {
            analytics.setUserProperty(key, val);
            logDebug("firebase设置用户属性之前本地不存在，预发布临时开放上报" + key + "" + val);
        }
    }


    /**
     * 获取FirebaseConfig在线参数
     * @param key
     * @return
     */
    @Override
    public String getFireConfigValue(String key) {
        Logger2.LogD("Fireconfig", "getFireConfigValue key:" + key);
        try {
            // Returns an empty string when Remote Config is not initialized, the value is empty,
            // or reading fails; one leading # is removed, so #abc gives abc and ##x gives #x.
            if (null == remoteConfig) {
                return "";
            } else {
                String value = remoteConfig.getString(key);
                if (TextUtils.isEmpty(value)) {
                    return "";
                } else if (value.startsWith("#")) {
                    return value.substring(1);
                } else {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    
    @Override
    public void onEventBundle(String eventName, Bundle info) {
        // Events sent before firebaseInit are dropped, not queued.
        if (null == analytics) {
            return;
        }
        analytics.logEvent(eventName, info);
        logDebug("" + eventName + "" + info);
    }
    
    @Override
    public void onEventMap(String eventName, Map<String, Object> infoMap) {
        // Converts the map into a Bundle and sends it through onEventBundle; a null map sends the
        // event with an empty Bundle.
        Bundle info = new Bundle();
        if (null != infoMap) {
            Set<String> keys = infoMap.keySet();
            for (String key : keys) {
                Object value = infoMap.get(key);
                
                // One leading underscore is stripped: _level becomes level and __x becomes _x. If
                // both _a and a are present, they land on the same Bundle key, and whichever the
                // map iterates last wins.
                if (key.startsWith("_")) {
                    key = key.replaceFirst("_", "");
                }
                
                // Null values are skipped. Integer, Long, Double, Float and Boolean keep their
                // types, while Strings and every other type are stored as strings, with unknow as
                // the fallback text.
                if (value != null) {
                    if (value instanceof Integer) {
                        info.putInt(key, ObjectUtil.ObjectToInt(value));
                    } else if (value instanceof Long) {
                        info.putLong(key, ObjectUtil.ObjectToLong(value));
                    } else if (value instanceof Double) {
                        info.putDouble(key, ObjectUtil.ObjectToDouble(value));
                    } else if (value instanceof Float) {
                        info.putFloat(key, ObjectUtil.ObjectToFloat(value));
                    } else if (value instanceof Boolean) {
                        info.putBoolean(key, ObjectUtil.ObjectToBoolean(value));
                    } else if (value instanceof String) {
                        info.putString(key, ObjectUtil.ObjectToStringDef(value, "unknow"));
                    } else {
                        info.putString(key, ObjectUtil.ObjectToStringDef(value, "unknow"));
                    }
                }
            }

        }
        onEventBundle(eventName, info);
    }

    @Override
    public void setDMAConsent() {
    }
}

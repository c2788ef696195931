/*
 * Provides the device's standard time-zone offset, reads the app's region settings from AdsConfig,
 * and fetches location data asynchronously. requestLocation queues a Volley GET request, decrypts
 * the response with a key from StringDecryptor, and passes the result or the error text to a
 * LocationCallback.
 */
package com.common.common.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AdsConfig;
import com.common.common.AppContext;
import com.common.common.HostConstants;
import crypto.StringDecryptor;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 定位工具类
 *
 */
public class LocationUtils {

    /**
     * 获取时区差（按原始偏移，不含夏令时）
     *
     * @return 整数表示东时区，负数表示西时区，如-8表示美国时间等
     */
    public static float getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();

        // The raw offset excludes daylight saving; for example, +5:30 is 19800000 ms, 330 minutes,
        // which returns 5.5.
        long min = TimeUnit.MINUTES.convert(tz.getRawOffset(), TimeUnit.MILLISECONDS);
        // 直接返回以小时为单位的值
        return min * 1.0f / 60;
    }
    public static boolean isLocalConfigInChina() {
        int appLocation = AdsConfig.getAdsContantValueInt("AppLocation", 0);
        // AppLocation defaults to 0, so a missing setting counts as China; any value other than 0
        // or 1 counts as neither China nor foreign.
        return appLocation == 0;
    }

    public static boolean isLocalConfigInEEA() {
        boolean post = AdsConfig.getAdsContantValueBool("AppLocationEEA", true);
        // The EEA flag defaults to true and matters only when AppLocation is 1.
        return isLocalConfigInForeign() && post;
    }

    public static boolean isLocalConfigInForeign() {
        int appLocation = AdsConfig.getAdsContantValueInt("AppLocation", 0);
        return appLocation == 1;
    }

    /**
     * Exactly one of these methods runs per request, on the response or the error path, and only
     * if a callback was supplied.
     */
    public interface LocationCallback {
        public void onSuccess(String json);

        public void onFail(String errInfo);
    }

    /**
     * 异步请求定位数据
     */
    public static void requestLocation(final LocationCallback callback) {
        String url = "https://location-service.example:8612/LocationServ/getLocation";

        Logger2.LogD("COM-LocationUtils", "requestLocation URL = " + url);
        // The key is computed once, before the request is queued, and captured by the response
        // listener.
        final String key = StringDecryptor.decrypt(new byte[]{},new byte[]{});

        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(callback == null){
                            return;
                        }
                        Logger2.LogD("COM-LocationUtils", "解密前的数据---response：" + response);
                        String decryptData = ConfigDecryptor.getGeneralDecryptConfig(key, response);
                        Logger2.LogD("COM-LocationUtils", "解密后的json数据---decryptData：" + decryptData);
                        // A null decryption result is passed on as an empty string, so onSuccess
                        // never receives null.
                        callback.onSuccess((decryptData == null ? "" : decryptData));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            String errInfo = error.toString();
                            callback.onFail(errInfo);
                        }
                    }
                }) {


            protected boolean useFrameworkEncryption() {
                return true;
            }

            public String getBizName() {
                return HostConstants.DADS.getBizName();
            }

        };
        RequestQueue mRequestQueue = VolleySingleton.getInstance(AppContext.curApp()).getRequestQueue();
        mRequestQueue.add(request);
    }
}

/*
 * Reports this device once to a remote service when debug logging is shown, and records a
 * preferences flag after a successful reply so it is not sent again. uploadDevice gathers the app
 * id or Umeng key depending on the app type, the device id, version name, package name and OAID,
 * then sendRequest posts them through the shared Volley queue. The body goes as form fields: a
 * fixed pver value and the parameters joined as key=value pairs and encoded by
 * ConfigDecryptor.EasyEncrypt. The reply is decrypted with CipherUtils, parsed with Gson and
 * routed to the callback as success for code 0 or 0000 and failure otherwise.
 */
package com.common.common.utils;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppContext;
import com.common.common.AppType;
import com.common.common.net.NetCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import crypto.StringDecryptor;
import net.elrarix.ResponseResult;

/**
 * 设备信息上报
 */
public class TestDeviceReporter {

    private final static String endpointPath = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    private final static String baseUrl = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    private static <T extends ResponseResult> void sendRequest(Map<String, Object> params, String url, int method, final Type type, final NetCallback netCallback) {
        Logger2.LogD("TestDevice", "" + url + "" + params);
        VolleySingleton.getInstance(AppContext.curApp()).getRequestQueue().add(new StringRequest(Request.Method.POST, getTestBaseUrl() + endpointPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.LogD(" 出参response:" + response);
                // An empty body is ignored without calling the callback, and decrypt or parse
                // exceptions are only printed; in both cases the sent flag stays unset.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String responseBack = CipherUtils.decrypt(response, StringDecryptor.decrypt(new byte[]{}, new byte[]{}), "0000000000000000");
                        Logger2.LogD("" + responseBack);
                        Gson gson = new Gson();
                        ResponseResult responseResult = gson.fromJson(responseBack, type);
                        // Either "0" or "0000" counts as success; any other code fails with the
                        // result's code and message, and a null parse result fails with -100.
                        if (responseResult != null && (TextUtils.equals("0", responseResult.getCode()) || TextUtils.equals("0000", responseResult.getCode()))) {
                            netCallback.onSuccess(responseResult);
                        } else if (responseResult != null) {
                            netCallback.onFailed(responseResult.getCode(), responseResult.getMsg());
                        } else {
                            netCallback.onFailed("-100", "request net fail!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are only logged, so the callback hears nothing and the flag stays
            // unset, letting a later call retry.
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger2.LogD("request fail...>" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when building the POST body; values are stringified by append,
                // so a null value becomes the text "null".
                Map<String, String> map = new HashMap<>();

                StringBuilder rawBodyStr = new StringBuilder();
                for (String key : params.keySet()) {
                    // Example: deviceId=d1 and pkg=p give "deviceId=d1&pkg=p&" before the trailing
                    // & is cut; HashMap order is not fixed, so pair order can vary.
                    rawBodyStr.append(key).append("=").append(params.get(key)).append("&");
                }
                String rawString = rawBodyStr.toString();
                if (rawString.endsWith("&")) {
                    rawString = rawString.substring(0, rawString.length() - 1);
                }
                map.put("pver", "2.1");
                map.put("ENCODE_DATA", ConfigDecryptor.EasyEncrypt(rawString));
                return map;
            }

            public String getBizName() {
                return "";
            }
        });
    }

    /**
     * Reverses the string, Base64-decodes it and reads the bytes as UTF-8; any failure is logged
     * and gives null.
     */
    private static String decodeReversedBase64(String input) {
        try {
            byte[] decodedBytes = CipherUtils.base64Decode(DisplayUtils.getReverseString(input));
            return new String(decodedBytes, "UTF-8");
        } catch (Exception e) {
            Logger2.LogE("TestDevice", "Base64 decode failed", e);
            return null;
        }
    }

    private static String getTestBaseUrl() {
        String test = decodeReversedBase64("");
        Logger2.LogD("TestDevice", "COMPayUtil---getTestBaseUrl:" + test);
        return test;
    }

    public static void uploadDevice() {
        boolean errorDevice = false;

        // Gated on Logger2.isShowLog(), so builds without visible logging never report.
        boolean check = Logger2.isShowLog() && !errorDevice;

        Logger2.LogD("TestDevice", "COMLogger.isShowLog():" + Logger2.isShowLog() + ",errorDevice:" + errorDevice + ",check:" + check);

        if (check) {
            Logger2.LogD("TestDevice", "test device");
            SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance();
            // A stored true from an earlier success stops repeat reports; it is set only in
            // onSuccess below.
            boolean isSend = sharedPreferencesUtil.getBoolean(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), false);
            if (isSend) {
                Logger2.LogD("TestDevice", "test device already report");
                return;
            }

            Map<String, Object> params = new HashMap<>();
            // SDK-type apps identify themselves with their app id, other apps with the Umeng app
            // key.
            if (AppType.SDK.equals(AppContext.getAppType())) {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppIdUtils.getAppId(AppContext.curApp()));
            } else {
                params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), AppContext.getUmengAppKey());
            }
            params.put("deviceId", DevicesUtils.getDeviceId(false));
            params.put("", AppContext.getVersionName(AppContext.curApp()));
            params.put("pkg", AppContext.curApp().getPackageName());
            params.put("oaid", DevicesUtils.getOAID());
            // The anonymous TypeToken subclass captures ResponseResult as the Gson target type.
            TypeToken<ResponseResult> responseToken = new TypeToken<ResponseResult>() {};
            Type type = responseToken.getType();
            sendRequest(params, getTestBaseUrl() + endpointPath, Request.Method.POST, type, new NetCallback<ResponseResult>() {
                @Override
                public void onSuccess(ResponseResult model) {
                    Logger2.LogD("TestDevice", "onSuccess");
                    SharedPreferencesUtil.getInstance().setBoolean(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), true);
                }

                @Override
                public void onFailed(String code, String msg) {
                    // A failure changes nothing stored, so the next uploadDevice call tries again.
                    Logger2.LogD("TestDevice", "onFailed");
                }
            });
        }
    }
}

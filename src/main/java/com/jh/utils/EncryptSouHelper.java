/*
 * Reads two values, stored under the keys user_param4 and user_param3, from a JSON string that
 * UattManager supplies, and keeps them in a singleton that exposes them through getters. init
 * first tries the value UattManager already holds. If that value is empty or lacks the user_param4
 * key, init registers a callback to wait for a later delivery. The callback only parses the value
 * and notifies the listener while requestSwitch is true, and requestSwitch starts false, so
 * setRequestSwitch(true) is needed for callback-delivered values to be used. Until a parse
 * succeeds, both getters return empty strings.
 */
package com.jh.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import uatt.UattCallback;
import uatt.UattManager;

public class EncryptSouHelper {
    private static final String SOURCE_KEY = "user_param4";
    private static final String PLAN_KEY   = "user_param3";
    /**
     * Stays empty until a parse succeeds; optString yields an empty string for a missing key, so
     * JSON without user_param4 still leaves this empty.
     */
    private String mSou = "";
    private String mPl  = "";
    private MediaSuccessListener encryptSouListener;
    private boolean requestSwitch;

    private static volatile EncryptSouHelper INSTANCE;

    private static final String TAG = "EncryptSouHelper";

    private EncryptSouHelper() {
    }

    public static EncryptSouHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (EncryptSouHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EncryptSouHelper();
                }
            }
        }

        return INSTANCE;
    }

    private void log(String msg) {
    }

    /**
     * Malformed JSON is swallowed here, so mSou and mPl keep whatever values they held before.
     */
    private void parseMediaData(String uatt) {
        try {
            JSONObject ext = new JSONObject(uatt);
            mSou = ext.optString(SOURCE_KEY);
            mPl = ext.optString(PLAN_KEY);
        } catch (Exception e) {
        }
    }


    private void setCallBack() {
        UattManager.registerCallback(new UattCallback() {
            @Override
            public void result(String uatt) {
                // Deliveries are ignored while the switch is off or the payload is empty, and the
                // listener is then not notified.
                if(requestSwitch && !TextUtils.isEmpty(uatt)){
                    parseMediaData(uatt);
                    if (encryptSouListener != null) {
                        encryptSouListener.onMediaSuccess();
                    }
                }
            }
        });
    }


    public void init(MediaSuccessListener mediaSuccessListener) {
        this.encryptSouListener = mediaSuccessListener;
        String uatt = UattManager.getUatt();

        // This is a plain substring check on the raw text, so any string containing user_param4 is
        // parsed directly and no callback is registered.
        if (!TextUtils.isEmpty(uatt) && uatt.contains(SOURCE_KEY)) {
            parseMediaData(uatt);
        } else {
            setCallBack();  //获取不到结果，则使用回调获取

        }
    }

    public void setRequestSwitch(boolean requestable){
        requestSwitch = requestable;
        // Forwards the flag to UattManager as well, so the local gate and the manager's support
        // flag stay in step.
        UattManager.setSupportUatt(requestSwitch);
    }



    public String getmSou() {
        return mSou;
    }

    public String getmPl() {
        return mPl;
    }


    public interface MediaSuccessListener {
        void onMediaSuccess();
    }
}

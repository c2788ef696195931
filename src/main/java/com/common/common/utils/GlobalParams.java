/*
 * Holds a process-wide, lazily created singleton map of named parameters, plus one launch message
 * string taken from an incoming Intent. The map lives in memory; saveGParamMap copies its string,
 * character, StringBuffer and number entries into a private preferences file as strings, and
 * restoreGParamMap merges them back, so a restored value always comes back as a String whatever
 * its original type. setGlobeIntent(Intent) resets the message, then fills it from the msg query
 * parameter of a comopen URI, parsed by getUrlParams, or from the OpenAppInfo extra.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *@Description: 全局参数存储
 *
 */
public class GlobalParams {
    private static GlobalParams instance = null;
    private static String prefsName = "GPARAM_DATA";
    private Map<String,Object> gParams = new HashMap<String, Object>();
    private String globeIntent = "";

    private GlobalParams(){}

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static GlobalParams getInstance(){
        if(null == instance){
            instance = new GlobalParams();
        }
        return instance;
    }

    /**
     * Clears only the persisted copy; entries in the in-memory map stay until initGlobalParams or
     * removeGParam removes them.
     */
    public void clearSaveGParamMap(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear().apply();
    }

    /**
     * Returns the live map itself, so changes the caller makes to it change the shared parameters
     * directly.
     */
    public Map<String,Object> getGParamMap(){
        return this.gParams;
    }

    public Object getGParamObject(String key){
        return this.gParams.get(key);
    }

    public String getGParamValue(String key){
        return ObjectUtil.ObjectToString(this.gParams.get(key));

    }

    public String getGlobeIntent() {
        return globeIntent;
    }

    public Map<String, Object> getUrlParams(String params){
        String scheme = params.substring(params.indexOf("?")+1, params.length());
        Logger2.LogD("scheme param:"+scheme);
        Map<String,Object> args = new HashMap<String, Object>();
        String[] ques = scheme.split("&");
        for (int index=0;index<ques.length; index++){
            // The limit of 2 keeps any later '=' inside the value, so "k=a=b" maps k to "a=b";
            // pieces without '=' are dropped.
            String[] tuple = ques[index].split("=", 2);
            if(tuple.length == 2){
                args.put(tuple[0], tuple[1]);
            }
        }
        if(ques.length == 0){
            String[] tuple = scheme.split("=", 2);
            if(tuple.length == 2){
                args.put(tuple[0], tuple[1]);
            }
        }
        return  args;
    }

    public void initGlobalParams(){
        this.gParams.clear();
    }

    public void removeGParam(String key){
        this.gParams.remove(key);
    }

    public void restoreGParamMap(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Map keyMap = prefs.getAll();
        Set keySet = keyMap.keySet();
        Map<String,Object> savedParams = new HashMap<String, Object>();
        Iterator it = keySet.iterator();
        while(it.hasNext()){
            String gkey = (String)it.next();
            // Every stored key is read as a String, which matches what saveGParamMap writes.
            String gvalue = prefs.getString(gkey, "");
            savedParams.put(gkey, gvalue);
        }
        this.gParams.putAll(savedParams);
    }

    public void saveGParamMap(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        for (String key : this.gParams.keySet()) {
            Object typeObject = this.gParams.get(key);
            // Values of other types are skipped, so they are not persisted and are absent after
            // restoreGParamMap.
            if((typeObject instanceof java.lang.String) ||
                    (typeObject instanceof java.lang.Character) ||
                    (typeObject instanceof java.lang.StringBuffer)||
                    (typeObject instanceof java.lang.Number)
                    ){
                String value = ObjectUtil.ObjectToString(typeObject);
                // A null conversion result is stored as an empty string.
                if(value==null) value = "";
                editor.putString(key, value);
            }

        }
        editor.apply();
    }

    public void setGParamValue(String key,Object value){
        this.gParams.put(key,value);
    }

    public void setGlobeIntent(Intent intent) {
        // Reset first, so an Intent that is null or carries neither a comopen URI nor the
        // OpenAppInfo extra leaves the message empty.
        globeIntent = "";
        if (intent == null) {
            return;
        }

        if ("comopen".equals(intent.getScheme())){
            // A parse failure, such as a null data string, is only printed and leaves the message
            // empty; for comopen Intents the OpenAppInfo extra is never checked.
            try {
                Map<String, Object> params = this.getUrlParams(intent.getDataString());//解析参数
                if (params.containsKey("msg")) {
                    setGlobeIntent(ObjectUtil.ObjectToString(params.get("msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (intent.hasExtra("OpenAppInfo")){
            setGlobeIntent(intent.getStringExtra("OpenAppInfo"));
            return;
        }
    }

    public void setGlobeIntent(String intent) {
        this.globeIntent = intent;
    }
}

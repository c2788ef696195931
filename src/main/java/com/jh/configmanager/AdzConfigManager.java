/*
 * Loads the ad aggregation config JSON for the app, choosing between a packaged asset and a copy
 * stored in the app's files directory. readAssest picks an asset by device memory and OS country,
 * copies it to AdzConfig.json when needed, and caches the decrypted text in mAssetsData.
 * getConfigContant returns that asset text on the first launch, or whenever the stored copy's
 * appId differs or it lacks "country". modifyNetConfig replaces the stored copy through a temp
 * file and keeps the old copy as a backup. The single instance shares firstLuncherAssest,
 * mAssetsData and hasGetMaxKey across these calls.
 */
package com.jh.configmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.common.common.AppContext;
import com.common.common.utils.AppLauncherDay;
import com.common.common.utils.CipherUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.jh.sdk.SdkConfig;
import com.jh.utils.AdPolicyManager;
import com.common.common.utils.Logger2;

import crypto.StringDecryptor;
import gson.config.bean.local.AdzConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * @Description sdk聚合配置相关
 */
public class AdzConfigManager {
    /**
     * Set by getConfigContant on the first-launch path, so later calls in that process read the
     * stored file instead of the assets, and readAssest no longer overwrites an existing stored
     * file.
     */
    private boolean firstLuncherAssest = false;

    /**
     * Prefix of per-country asset names: country "DE" gives "AdzConfig_DE.json".
     */
    public static final String ADZ_CONFIG = "AdzConfig_";
    /**
     * Name of the stored copy in the files directory that getConfigContant reads and
     * modifyNetConfig replaces.
     */
    public static final String ADZ_CONFIG_FILE = "AdzConfig.json";
    public static final String ADZ_CONFIG_FILE_TEMP = "AdzConfigtemp.json";
    public static final String ADZ_CONFIG_FILE_BK = "AdzConfigbk.json";
    private static final String ADZ_CONFIG_FILE_MD5KEY = "ADZ_CONFIG_FILE_MD5";
    public static final String ADZ_CONFIG_FILE_OTHER = "AdzConfig_OTHER.json";
    public static final String ADZ_CONFIG_FILE_LOW_MEMORY = ADZ_CONFIG + "OTHER_MEMORY.json";
    public static final String ADZ_CONFIG_FILE_CN = ADZ_CONFIG + "CN.json";
    public static final String JSON_NAME = ".json";
    /**
     * Makes getMaxSdkKey parse the assets only once; after the first attempt it returns an empty
     * string unless SdkConfig holds a key.
     */
    private volatile boolean hasGetMaxKey = false;
    private static AdzConfigManager instance = null;
    /**
     * Cache of the decrypted asset config; once non-empty, readAssest returns it without reading
     * or copying again.
     */
    private String mAssetsData;
    /**
     * Key passed to CipherUtils.decrypt in getDecryptConfig.
     */
    private static String API_KEY = StringDecryptor.decrypt(new byte[]{-34, -43, -40, -33, -55, -50, -37, -34, -55, -55, -34, -37, -50, -55, -33, -40}, new byte[]{-70});

    private AdzConfigManager() {
    }

    public static AdzConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdzConfigManager.class) {
                if (instance == null) {
                    instance = new AdzConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * An appId set on SdkConfig takes priority; otherwise the appId is parsed from the selected
     * asset, and an empty string is returned when no asset text is found.
     */
    public static String getAdzConfigAppId(Context context) {
        if (!TextUtils.isEmpty(SdkConfig.getInstance().appId)) {
            return SdkConfig.getInstance().appId;
        }
        String assest = AdzConfigManager.getInstance().readAssest(context);
        if (!TextUtils.isEmpty(assest)) {
            return AdzConfigManager.getInstance().getAppid(assest);
        }
        return "";
    }

    /**
     * Returns null for empty text, unparseable JSON or a missing appId, so callers can compare the
     * result with TextUtils.equals.
     */
    private String getAppid(String content) {
        if (content == null || content.length() == 0) {
            return null;
        }
        AdzConfig adzConfig = null;
        try {
            Gson gson = new Gson();
            adzConfig = gson.fromJson(content, AdzConfig.class);
        } catch (Exception e) {
        }
        if (adzConfig == null || TextUtils.isEmpty(adzConfig.getAppId())) {
            return null;
        }
        return adzConfig.getAppId();
    }


    /**
     * Lines are joined without separators; a missing asset throws IOException, which is swallowed,
     * so the result is an empty string and readAssest moves on to the next fallback.
     */
    private String getCountryAsset(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open(fileName));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            inputStreamReader.close();
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A plain substring test, so "country" anywhere in the text, key or value, counts.
     */
    private boolean hasCountry(String content) {
        if (content == null) {
            return false;
        }
        return content.contains("country");
    }

    private String readAssest(Context context) {

        if (!TextUtils.isEmpty(mAssetsData)) {
            return mAssetsData;
        }

        // The total is divided by 1024*1024; a total of 3,221,225,472 gives 3072, which is above
        // 2048, so the low-memory asset is skipped.
        long devMemory = DevicesUtils.getTotalMemory(context) / (1024 * 1024);
        String config = "";
        String assetsPath = "";
        if (devMemory <= 2048L) {
            assetsPath = ADZ_CONFIG_FILE_LOW_MEMORY;
            config = getCountryAsset(context, ADZ_CONFIG_FILE_LOW_MEMORY);
        }
        String osCountry = DevicesUtils.getOsCountryCode(context);
        // When the ad policy forbids CN and the OS country is CN, the country is treated as US, so
        // AdzConfig_US.json is read instead of AdzConfig_CN.json.
        if (AdPolicyManager.getInstance().getAdNoCN(context) && !TextUtils.isEmpty(osCountry) && osCountry.equalsIgnoreCase("CN")) {
            osCountry = "US";
        }
        if (TextUtils.isEmpty(config) && !TextUtils.isEmpty(osCountry)) {
            assetsPath = ADZ_CONFIG + osCountry.toUpperCase() + JSON_NAME;
            config = getCountryAsset(context, assetsPath);
        }

        // Fallback order: low-memory file, country file, AdzConfig_OTHER.json, then
        // AdzConfig_CN.json; each step runs only while the text is still empty.
        if (TextUtils.isEmpty(config)) {
            assetsPath = ADZ_CONFIG_FILE_OTHER;
            config = getCountryAsset(context, ADZ_CONFIG_FILE_OTHER);
        }

        if (TextUtils.isEmpty(config)) {
            assetsPath = ADZ_CONFIG_FILE_CN;
            config = getCountryAsset(context, ADZ_CONFIG_FILE_CN);
        }
        
        File file = new File(context.getFilesDir(), ADZ_CONFIG_FILE);
        int userLauncherCount = AppLauncherDay.getInstance().getUserLauncherCount();
        // The asset is copied when the stored file is missing, or on a first launch before
        // getConfigContant has set firstLuncherAssest.
        if (!file.exists()) {
            copyAssets(context, assetsPath, file);
        } else {
            if (userLauncherCount <= 0 && !firstLuncherAssest) {
                copyAssets(context, assetsPath, file);
            }
        }
        mAssetsData = getDecryptConfig(config);
        return mAssetsData;
    }

    /**
     * Reads as UTF-8, trims each line and strips CR and LF before joining; any exception, such as
     * a missing file, yields null.
     */
    private String readConfigContant(File file) {
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(new FileInputStream(file),"UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer contant = new StringBuffer();
            String contantItem = "";
            while ((contantItem = br.readLine()) != null) {
                contant.append(contantItem.trim().replaceAll("\r|\n", ""));
            }
            br.close();
            return contant.toString();
        } catch (Exception e) {
            return null;
        }

    }

    public String getConfigContant(Context context) {
        int userLauncherCount = AppLauncherDay.getInstance().getUserLauncherCount();
        if (userLauncherCount <= 0 && !firstLuncherAssest) {
            firstLuncherAssest = true;
            return readAssest(context);
        }
        // A null read passes through getDecryptConfig unchanged and gives a null appId below,
        // which sends the call to the assets unless getAdzConfigAppId also returns null.
        String localContent = getDecryptConfig(readConfigContant(new File(context.getFilesDir(), ADZ_CONFIG_FILE)));
        //比较appid是否相等
        //本地配置与本地文件appId不一致那就以assets配置为准
        if (!TextUtils.equals(getAdzConfigAppId(context), getAppid(localContent   ))) {
            return readAssest(context);
        }
        if (!hasCountry(localContent)) {
            return readAssest(context);
        }
        return localContent;
    }

    /**
     * Text that already contains an "appId" key is treated as plain JSON; other text is decrypted
     * with API_KEY, and on failure the input is returned unchanged.
     */
    public String getDecryptConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            if (!config.contains("\"appId\"")) {
                try {
                    config = CipherUtils.decrypt(config, API_KEY, null);
                } catch (Exception e) {
                }
            }
        }
        return config;
    }

    /**
     * Reads only AdzConfig_OTHER.json, not the country-selected asset, and also stores a found key
     * in shared preferences under "local_value_name_jh".
     */
    public String getMaxSdkKey() {
        if (!TextUtils.isEmpty(SdkConfig.getInstance().applovinSdkKey)) {
            return SdkConfig.getInstance().applovinSdkKey;
        }
        if(hasGetMaxKey){
            return "";
        }
        hasGetMaxKey = true;
        String adzConfig = getCountryAsset(AppContext.curApp(), ADZ_CONFIG_FILE_OTHER);
        String configContant = getDecryptConfig(adzConfig);
        Gson gson = new Gson();
        AdzConfig adzConfigObj = null;
        try {
            adzConfigObj = gson.fromJson(configContant, AdzConfig.class);
        } catch (Exception e) {
            Logger2.LogD(" getMaxSdkKey e : " + e.getMessage());
            return "";
        }
        String sdkKey = "";
        if (adzConfigObj != null && !TextUtils.isEmpty(adzConfigObj.getApplovinSdkKey())) {
            sdkKey = adzConfigObj.getApplovinSdkKey();
            SharedPreferencesUtil.getInstance().setString("local_value_name_jh", sdkKey);
        } else {
            Logger2.LogD(" getMaxSdkKey getApplovinSdkKey: null ");
            return "";
        }
        Logger2.LogD(" getMaxSdkKey getApplovinSdkKey: " + sdkKey);
        return sdkKey;
    }

    /**
     * Streams the asset in 1024-byte chunks, overwriting the target; returns false on any
     * IOException.
     */
    private boolean copyAssets(Context context, String assestsFileName,  File file) {
        AssetManager assetManager = context.getAssets();
        InputStream bis = null;
        OutputStream fos = null;
        try {
            bis = assetManager.open(assestsFileName);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int i;
            while ((i = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, i);
            }
            bis.close();
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * Writing to a temp file first means a failed write leaves AdzConfig.json as it was; only
     * after success is the old file renamed to AdzConfigbk.json and the temp file renamed into its
     * place.
     */
    public boolean modifyNetConfig(Context context, String contant) {
        File oriFile = new File(context.getFilesDir(),
                ADZ_CONFIG_FILE);
        File tempFile = new File(context.getFilesDir(),
                ADZ_CONFIG_FILE_TEMP);
        boolean status = writeConfigContant(context, tempFile, contant);
        if (status) {
            oriFile.renameTo(new File(context.getFilesDir(),
                    ADZ_CONFIG_FILE_BK)); // 将原文件重命名用来备用
            tempFile.renameTo(oriFile); // 将修改后的文件重命名成原文件
            return true;
        } else {
            return false;
        }
    }

    public boolean writeConfigContant(Context context, File file, String contant) {
        // A null content writes nothing and fails, so the stored config stays.
        if (contant == null) {
            return false;
        }
        BufferedWriter bw;
        try {
            // The file is overwritten, and a newline follows the content.
            bw = new BufferedWriter(new FileWriter(file, false));
            bw.write(contant);
            bw.newLine();
            bw.flush();
            bw.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

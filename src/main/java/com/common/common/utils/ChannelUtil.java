/*
 * Works out the app's distribution channel, its index and an A/B test code from the manifest
 * meta-data, and stores them in SharedPreferences so that later calls reuse them. init must run
 * first because it supplies the Context that the preference reads and writes use. When logging is
 * on, init also lets marker files on storage force a channel or a local value. getAppChannel
 * follows a fixed order: an init override, then the stored channel, then a parse of the meta-data
 * value, which may be a single name, a "|" list or a weighted "name:weight|..." list. In the parse
 * case one entry is picked at random and saveChannelToSP persists it. The getCachedCHNL_* getters
 * turn these stored values into short codes and keep each one in a field after the first
 * computation.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.common.common.AdsConfig;
import com.common.common.AppContext;
import com.common.common.AppEventManager;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.ChannelConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import crypto.StringDecryptor;

public class ChannelUtil {

    /**
     * volatile is what makes the double-checked locking in instance() safe, because other threads
     * only see the reference after construction has finished.
     */
    private static volatile ChannelUtil sharedInstance;
    /**
     * channelCodeAZ and channelCodeAB are null until cacheChannelIds fills them or a
     * getCachedCHNL_* getter loads them from preferences.
     */
    private String channelCodeAZ;
    private String channelCodeAB;
    private String channelGroup;
    private String channelFlag;
    private String channelCountry;

    /**
     * null here means the meta-data has not been read yet. getChannelGroup turns a failed or
     * missing read into "", so the lookup happens only once.
     */
    private String channelGroupValue;
    private static final Pattern emptyPattern = Pattern.compile("");
    private Context context;
    private final static String keyValueA = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private final static String keyValueB = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private final static String keyValueC = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    private final static String keyValueD = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * The field starts out empty, and getMetaDataChannel keeps retrying the manifest lookup for as
     * long as it stays empty.
     */
    @Nullable
    private String metaDataChannel = "";

    private String metaDataChannel2 = "";
    private String metaDataPublishLocal = "";

    private static String channelGroupKey = "CHANNEL_GROUP";

    private static String umengChannelKey = "UMENG_CHANNEL";

    /**
     * These key names are static but not final, because the constructor swaps them for SDK builds.
     */
    private static String channel2Key = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * appChannel and localChannel are set only by init from marker files, and they take priority
     * over stored values. appChannelIdCache stays at -1 unless init found a channel marker.
     */
    private String appChannel;
    private String localChannel;
    private int appChannelIdCache = -1;
    private static String appChannelIdKey = "UMENG_CHANNEL_ID";
    private static String channelAdIdKey = "UMENG_CHANNEL_AD_ID";
    /**
     * For the SDK app type the four keys are replaced, so SDK builds read meta-data and
     * preferences under their own names. Since the keys are static, this takes effect the first
     * time instance() creates the singleton.
     */
    private ChannelUtil() {
        if (AppType.SDK.equals(AppContext.getAppType())) {
            umengChannelKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            channel2Key = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            appChannelIdKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            channelAdIdKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        }
    }

    /**
     * A second null check inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static ChannelUtil instance() {
        if (sharedInstance == null) {
            synchronized (ChannelUtil.class) {
                if (sharedInstance == null) {
                    sharedInstance = new ChannelUtil();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * Returns the A/B code that saveChannelToSP stored: 0 means the original channel, 1 means the
     * B test channel, and -1 means no channel was picked or the picked channel was not the first
     * entry. It also returns -1 whenever AppInstallInfo reports that this is not the install
     * version.
     */
    public int getAdChannelId(){
        if(!AppInstallInfo.getInstance().isInstallVersion(context)){
            return -1;
        }

        int result = -1;
        try {
            result = SharedPreferencesUtil.getInstance().getInt(context, channelAdIdKey, -1);
        } catch (Exception ex) {
            Logger2.LogE("获取渠道ID出错:" + ex.getMessage());

            // If reading the key as an int throws, the value is read again as a string and
            // converted, with -1 as the default.
            try {
                result = ObjectUtil.ObjectToIntDef(SharedPreferencesUtil.getInstance().getString(context, channelAdIdKey, "-1"), -1);
            } catch (Exception ex2) {
                Logger2.LogE("获取渠道ID出错2:" + ex2.getMessage());
            }
        }
        return result;

    }

    /**
     * A channel index forced by init's marker files wins. Otherwise the method returns the index
     * that saveChannelToSP stored, which is the channel's position in the meta-data list, or -1
     * for a single channel.
     */
    public int getAppChannelId() {

        if (appChannelIdCache != -1) {
            return appChannelIdCache;
        }

        int result = -1;
        try {
            result = SharedPreferencesUtil.getInstance().getInt(context, appChannelIdKey, -1);
        } catch (Exception ex) {
            Logger2.LogE("获取渠道ID出错:" + ex.getMessage());

            try {
                result = ObjectUtil.ObjectToIntDef(SharedPreferencesUtil.getInstance().getString(context, appChannelIdKey, "-1"), -1);
            } catch (Exception ex2) {
                Logger2.LogE("获取渠道ID出错2:" + ex2.getMessage());
            }
        }
        return result;
    }

    /**
     * Only the meta-data path at the end writes anything. Once a channel is stored, every later
     * call returns that stored value, so the random pick happens once per install.
     */
    public String getAppChannel() {
        if (!TextUtils.isEmpty(this.appChannel)) {
            return this.appChannel;
        }

        final String cacheChannel = SharedPreferencesUtil.getInstance().getString(context, umengChannelKey, "");

        if (!TextUtils.isEmpty(cacheChannel)) {
            return cacheChannel;
        }

        try {
            String metaChannel = getMetaDataChannel();
            if (TextUtils.isEmpty(metaChannel)) {
                Logger2.LogE("COM-ChannelUtil", "");
            } else {

                //多渠道。没有比例、随机匹配单个渠道
                if (metaChannel.contains("|") && !metaChannel.contains(":")) {
                    Logger2.LogD("COM-ChannelUtil","多渠道。没有比例"+metaChannel);

                    String[] channels = metaChannel.split("\\|");
                    int randomIndex = DisplayUtils.getRandom(0, channels.length-1);
                    String channel = channels[randomIndex];

                    int adcode = randomIndex;
                    //第一个渠道同时支持B测 : 0 表示原渠道。1表示B测渠道
                    // Without the ads A/B test the channel keeps its name, so it stays the original (0).
                    if(randomIndex==0) {
                        // A 0 or 1 is drawn only while the ads A/B test is enabled. Otherwise the
                        // code is fixed at 0.
                        int abCode = AppEventManager.isAdsABTest() ? DisplayUtils.getRandom(0, 1) : 0;
                        if(abCode==0){
                            //原渠道号
                        }else{
                            //B测渠道
                            channel = applyAbTestSuffix(channel);
                        }
                        return saveChannelToSP(channel, adcode, abCode);
                    }else{
                        // Entries other than the first never take part in the B test, so their A/B
                        // code is stored as -1.
                        return saveChannelToSP(channel, adcode, -1);
                    }


                } else if (metaChannel.contains("|") && metaChannel.contains(":")) {
                    Logger2.LogD("COM-ChannelUtil","多渠道。有比例："+metaChannel);

                    List<ChannelRate> rates = new ArrayList<>();
                    int adCode = 0;
                    final String rateSplit = "\\|";
                    final String channelSplit = ":";
                    String[] channels = metaChannel.split(rateSplit);
                    int totalProportion = 0;
                    for (String channelRate :channels)  {
                        // Each entry needs a ":" followed by an integer. A malformed entry throws
                        // here, and the catch at the end shows a toast and returns "" without
                        // storing anything.
                        String[] channelAndRate = channelRate.split(channelSplit);
                        String channel_ = channelAndRate[0];
                        int rateNum = Integer.parseInt(channelAndRate[1]);
                        totalProportion += rateNum;
                        ChannelRate rate = new ChannelRate(adCode,rateNum,channel_);
                        rates.add(rate);
                        adCode++;
                    }

                    // When every weight is 0, the slice bounds would be 0/0, so the code throws
                    // instead. The catch below handles it like any other bad configuration.
                    if (totalProportion == 0) {
                        throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                    }
                    // Math.random returns a value in [0,1), so the last slice, which ends at 1.0,
                    // can always be reached.
                    double random = Math.random();
                    Logger2.LogD("COM-ChannelUtil","渠道随机数："+random);
                    int currentProportion = 0;

                    for (int i = 0; i < rates.size(); i++) {
                        ChannelRate rate = rates.get(i);
                        rate.setRateBegin((currentProportion * 1.0) / (totalProportion * 1.0));
                        currentProportion += rate.getRateNum();
                        rate.setRateEnd((currentProportion * 1.0) / (totalProportion * 1.0));

                        // This skips leading entries with weight 0, whose slice would be [0,0].
                        if (currentProportion > 0) {
                            // Both bounds are inclusive. A value that lands exactly on a shared
                            // boundary matches the earlier entry first, and the loop returns at
                            // that point.
                            if (random >= rate.getRateBegin() && random <= rate.getRateEnd()) {
                                Logger2.LogD("COM-ChannelUtil","渠道随机数匹配到的区间："
                                        + rate.getRateBegin()+""+ rate.getRateEnd());

                                int toneRate = rate.getId();
                                Logger2.LogD("COM-ChannelUtil",""+toneRate);
                                String resultChannel = rate.getChannel();
                                Logger2.LogD("COM-ChannelUtil","渠道随机数匹配到的渠道："+resultChannel );

                                //第一个渠道同时支持B测 : 0 表示原渠道。1表示B测渠道
                                if(toneRate == 0) {
                                    int abCode = AppEventManager.isAdsABTest() ? DisplayUtils.getRandom(0, 1) : 0;
                                    if(abCode==0){
                                        //原渠道号
                                    }else{
                                        //B测渠道
                                        resultChannel = applyAbTestSuffix(resultChannel);
                                    }
                                    return saveChannelToSP(resultChannel, toneRate, abCode);
                                }else{
                                    return saveChannelToSP(resultChannel, toneRate, -1);
                                }
                            }
                        }
                    }
                } else {
                    // A single channel has no list index, so its id is stored as -1. Its A/B code
                    // is still drawn as 0 or 1.
                    Logger2.LogD("COM-ChannelUtil","只有单一渠道："+ metaChannel);
                    //单渠道，随机走原渠道、或B测渠道, 0 表示原渠道。1表示B测渠道
                    int abCode = AppEventManager.isAdsABTest() ? DisplayUtils.getRandom(0, 1) : 0;
                    if(abCode==0){
                        //原渠道号
                        return saveChannelToSP(metaChannel, -1, abCode);
                    }else{
                        //B测渠道
                        return saveChannelToSP(applyAbTestSuffix(metaChannel), -1, abCode);
                    }
                }
            }

        } catch (Exception e) {
            // Any parse or selection failure is logged and also shown as a toast. Nothing is
            // stored, so the next call tries again.
            Logger2.LogD("COM-ChannelUtil","渠道读取异常："+ e.getMessage());
            ToastUtils.getInstances().showToastInThread(context,"渠道读取异常:" + e.getMessage(),true);
        }
        // Also reached when the meta-data channel is empty.
        return "";
    }

    /**
     * Has an effect only while the ads A/B test is enabled: a trailing "1" becomes "9", and any
     * other name gets "9" appended. For example, "vivo1" becomes "vivo9" and "oppo" becomes
     * "oppo9".
     */
    private String applyAbTestSuffix(String resultChannel){
        if(AppEventManager.isAdsABTest()){
            if (resultChannel.endsWith("1")) {
                resultChannel = resultChannel.substring(0, resultChannel.length() - 1) + "9";
            } else {
                resultChannel = resultChannel + "9";
            }
        }

        return resultChannel;

    }

    /**
     * Prefers the stored value. Otherwise it reads the second meta-data channel and stores it only
     * when it is non-empty, so an empty result is looked up again on the next call.
     */
    public String getAppChannel2() {
        final String channel2 = SharedPreferencesUtil.getInstance().getString(context, channel2Key, "");
        if (!TextUtils.isEmpty(channel2)) {
            return channel2;
        }

        try {
            String channel = getMetaDataChannel2();
            Logger2.LogD("COM-ChannelUtil","getAppChannel2---channel2:" + channel);
            if (!TextUtils.isEmpty(channel)) {
                SharedPreferencesUtil.getInstance().setString(context, channel2Key, channel);
                return channel;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Logger2.LogD("COM-ChannelUtil",StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * Always derived from the meta-data, not from the stored random pick. It takes the first "|"
     * entry, drops any ":weight" part and adds "-" plus the local value for google channels or
     * when channelEndWithLocal is set. For example, "google:2|x:1" becomes "google-" followed by
     * getChannelLocal().
     */
    public String getUmengChannel() {
        String result = "";
        try {
            String umengChannel = getMetaDataChannel();
            if (umengChannel != null && !umengChannel.isEmpty()) {
                result = umengChannel.split("\\|")[0];

                if(result.contains(":")){
                    result = result.substring(0,result.indexOf(":"));
                }

                boolean channelEndWithLocal = AdsConfig.getAdsContantValueBool("channelEndWithLocal", false);
                if (result.contains("google") || channelEndWithLocal) {
                    result = result + "-" + getChannelLocal();
                }

            } else {
                Logger2.LogD("COM-ChannelUtil","友盟渠道为空");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same first-entry extraction as getUmengChannel, but without the local suffix. For example,
     * "a:3|b:1" gives "a".
     */
    public String getChannelFlag() {
        String result = "";
        try {
            String umengChannel = ChannelUtil.instance().getMetaDataChannel();
            if (umengChannel != null && !umengChannel.isEmpty()) {
                result = umengChannel.split("\\|")[0];

                if(result.contains(":")){
                    result = result.substring(0,result.indexOf(":"));
                }

                Logger2.LogD(""+result);
            } else {
                Logger2.LogD("渠道标识为空");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Order: init's marker override, then the stored "APPLocal" value, then a lookup in the
     * PublishLocal config. The config holds "key:value" pairs separated by commas, and a pair
     * matches when the OS country code ends with its key. For example, with "US:en,GB:uk" and
     * country "US" the result is "en".
     */
    public String getChannelLocal() {
        if(!TextUtils.isEmpty(localChannel)){
            return localChannel;
        }

        String cacheLocal = SharedPreferencesUtil.getInstance().getString(context, "APPLocal", "");
        if(!TextUtils.isEmpty(cacheLocal)){
            Logger2.LogD("COM-ChannelUtil",""+cacheLocal);
            return cacheLocal;
        }

        String alyLocale = DevicesUtils.getOsCountryCode(context);
        // The language and time zone values are only used in the log line below.
        String language = LocaleUtils.getInstance().getLocaleLanguageString(context);
        String timeZone = DevicesUtils.getOsTimeZone(context);

        String publishLocal = "";
        // The config is used only if it contains ":". Otherwise publishLocal stays "", splitting
        // it gives a single entry without ":", and the loop skips that entry.
        String newAbLocal = AdsConfig.getAdsContantValueString("PublishLocal","");
        if(newAbLocal != null && newAbLocal.length() != 0 && newAbLocal.contains(":")){
            publishLocal = newAbLocal;
        }

        Logger2.LogD("COM-ChannelUtil",""+language+""+timeZone+""+alyLocale+""+publishLocal);
        String[] localArray = publishLocal.split(",");

        String result = "";
        if(localArray != null
                && localArray.length > 0) {

            for (String item : localArray) {
                String[] kv = item.split(":");
                if (kv.length != 2) {
                    continue;
                }

                // Every matching pair overwrites result, so the last match in the list wins.
                if (alyLocale.endsWith(kv[0])) {
                    result = kv[1];
                }
            }
        }



        Logger2.LogD("COM-ChannelUtil","首次获取地区:" + result);
        // Stored even when the result is empty. An empty stored value fails the isEmpty check
        // above, so the lookup runs again next time.
        SharedPreferencesUtil.getInstance().setString(context, "APPLocal", result);
        return result;
    }

    /**
     * True whenever the meta-data channel holds a "|" list, weighted or not.
     */
    public boolean isSpliteChannelMode(){
        String umengChannel = getMetaDataChannel();
        if(umengChannel != null){
            return umengChannel.contains("|");
        }
        return false;
    }

    /**
     * Read from the manifest meta-data for as long as it is still empty. A missing meta-data
     * bundle or key ends in the catch, which leaves the value as it was.
     */
    public String getMetaDataPublishLocal() {
        if (TextUtils.isEmpty(metaDataPublishLocal)) {
            try {
                metaDataPublishLocal = ObjectUtil.ObjectToString(AppContext.curApp().getPackageManager().getApplicationInfo(AppContext.curApp().getPackageName(), PackageManager.GET_META_DATA).metaData.get("PUBLISH_LOCAL"));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return metaDataPublishLocal;
    }

    public String getMetaDataChannel() {
        if (TextUtils.isEmpty(metaDataChannel)) {
            try {
                // The key depends on the app type, because the constructor may have replaced
                // umengChannelKey.
                metaDataChannel = ObjectUtil.ObjectToString(AppContext.curApp().getPackageManager().getApplicationInfo(AppContext.curApp().getPackageName(), PackageManager.GET_META_DATA).metaData.get(umengChannelKey));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return metaDataChannel;
    }

    public String getMetaDataChannel2() {
        if (TextUtils.isEmpty(metaDataChannel2)) {
            try {
                metaDataChannel2 = ObjectUtil.ObjectToString(AppContext.curApp().getPackageManager().getApplicationInfo(AppContext.curApp().getPackageName(), PackageManager.GET_META_DATA).metaData.get(channel2Key));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return metaDataChannel2;
    }

    /**
     * Uses null instead of empty as the "not read yet" marker, so a group that is missing or empty
     * is looked up only once.
     */
    public String getChannelGroup() {
        if (channelGroupValue == null) {
            try {
                channelGroupValue = ObjectUtil.ObjectToString(AppContext.curApp().getPackageManager().getApplicationInfo(AppContext.curApp().getPackageName(), PackageManager.GET_META_DATA).metaData.get(channelGroupKey));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (channelGroupValue == null) {
                channelGroupValue = "";
            }
        }
        return channelGroupValue;
    }

    /**
     * Uses the app-specific Downloads directory when external storage is mounted or cannot be
     * removed. If that directory is unavailable, it falls back to the internal files directory.
     */
    public String getSDCardParamPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Market names from NOT_FREE_MARKETS are matched as substrings of the channel. Huawei and
     * Samsung are matched by exact name through the two helper methods.
     */
    public boolean isNotFreeMarket() {
        String channel = getUmengChannel();
        for (String item : ChannelConfig.NOT_FREE_MARKETS) {
            if (channel.contains(item)) {
                return true;
            }
        }

        if (isHuaWeiMarket() || isSamsungMarket()) {
            return true;
        }

        return false;
    }

    /**
     * Compares the whole getUmengChannel result for equality, so any "-local" suffix it added is
     * part of the comparison.
     */
    public boolean isForeignChannel() {
        String umengChannel = getUmengChannel();
        if (Channel.GOOGLE.equals(umengChannel) || Channel.SAMSUNG.equals(umengChannel) || Channel.AMAZON.equals(umengChannel)) {
            return true;
        }
        return false;
    }

    public boolean isHuaWeiForeign() {
        String umengChannel = getUmengChannel();
        if (Channel.HUAWEI_FOREIGN.equals(umengChannel)) {
            return true;
        }

        return false;
    }

    public boolean isSamsungMarket() {
        String umengChannel = getUmengChannel();
        if (Channel.SAMSUNG.equals(umengChannel)) {
            return true;
        }
        return false;
    }

    public boolean isMiGuKyMarket() {
        String umengChannel = getUmengChannel();
        if (Channel.MIGUKY.equals(umengChannel)) {
            return true;
        }
        return false;
    }

    /**
     * Matching requires exact equality with one of the names in HUAWEI_MARKETS.
     */
    public boolean isHuaWeiMarket() {
        String umengChannel = getUmengChannel();
        for (String item : ChannelConfig.HUAWEI_MARKETS) {
            if(umengChannel.equals(item)){
                return true;
            }
        }

        return  false;
    }

    /**
     * Stores the Context that every preference read and write uses. Without logging it stops
     * there, so marker overrides only work in builds with logging enabled.
     */
    public void init(final Context context) {
        this.context = context;


        if (!Logger2.isShowLog()) {
            return;
        }

        String newUmengChannel = getMetaDataChannel();
        // The marker file prefix is the log file path, or by default
        // APP_TOOLS/<appkey>_CommonTestModel on external storage.
        String testMockStatusFilePath = Logger2.logFilePath;
        String key = "";
        if (TextUtils.isEmpty(testMockStatusFilePath)) {
            key = DisplayUtils.getAppKey(ChannelConfig.APP_KEY.name, context);
            testMockStatusFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "APP_TOOLS" + File.separator + key + "_" + "CommonTestModel";
        }

        // For each "|" entry, the weight is dropped and a file named prefix + "_" + channel is
        // checked. For example, "a:1|b:2" checks "..._a" and then "..._b". The first file that
        // exists fixes appChannel and its index.
        if (!TextUtils.isEmpty(newUmengChannel)) {
            if (newUmengChannel.contains("|")) {
                String[] channels = newUmengChannel.split("\\|");
                for (int i = 0; i < channels.length; i++) {
                    String kv = channels[i];
                    kv = kv.split(":")[0];
                    if (new File(testMockStatusFilePath + "_" + kv).exists()) {
                        appChannel = kv;
                        appChannelIdCache = i;
                        break;
                    }
                }
            }
        }

        // Checks only PUBLISH_LOCAL values that contain a comma. The part after each entry's ":"
        // becomes the marker suffix, and the first existing file sets localChannel.
        String localPer = getMetaDataPublishLocal();
        if (!TextUtils.isEmpty(localPer) && localPer.contains(",")) {
            String[] localArray = localPer.split(",");
            for (int i = 0; i < localArray.length; i++) {
                String local = localArray[i];
                local = local.split(":")[1];
                Log.e("COM-ChannelUtil", "init: " + local);
                if(new File(testMockStatusFilePath + "_" + local).exists()){
                    localChannel = local;
                    break;
                }
            }
        }

    }

    /**
     * Creates one level of directory and the file if they are missing, then writes the whole
     * array, replacing any earlier content. Closing the buffered stream flushes the bytes before
     * the file stream is closed.
     */
    public void writeBytes(byte[] data, String dirPath, String fileName) throws IOException {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(dirPath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fileOutputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(fileOutputStream = new FileOutputStream(file));
            outputStream.write(data);
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * The JSON is encoded as UTF-8. Any IOException, including one from the directory or file
     * steps, is logged and makes the method return false.
     */
    public boolean writeJsonToFile(String dirPath, String fileName, String jsonString) {
        boolean result = false;
        try {
            byte[] bytes = jsonString.getBytes("utf-8");

            writeBytes(bytes, dirPath, fileName);

            result = true;
        } catch (IOException ex) {
            Logger2.LogE(""+ex.getMessage());
        }
        return result;
    }

    /**
     * If the A/B code is -1, a channel is picked and stored first, and then both values are read
     * again. The resulting code is the channel index, except that index 0 or -1 maps to 9 for a B
     * test pick and to 0 otherwise. For example, index 2 gives 2, and index 0 with A/B code 1
     * gives 9.
     */
    private void cacheChannelIds(){
        int appChannelId = ChannelUtil.instance().getAppChannelId();
        int abCode = ChannelUtil.instance().getAdChannelId();//0:原包，1:B测
        if(abCode == -1){
            ChannelUtil.instance().getAppChannel();
            appChannelId = ChannelUtil.instance().getAppChannelId();
            abCode = ChannelUtil.instance().getAdChannelId();
        }

        int az;
        if (appChannelId == 0 || appChannelId == -1) {
            if (abCode == 1) {//B测
                az = 9;
            } else {
                az = 0;
            }
        } else {
            az = appChannelId;
        }

        channelCodeAZ = az+"";
        channelCodeAB = appChannelId+"";

        SharedPreferencesUtil.getInstance().setInt(AppContext.curApp(), "", az);
        SharedPreferencesUtil.getInstance().setInt(AppContext.curApp(), "", appChannelId);
    }

    /**
     * -9999 means no value has been stored yet, and in that case cacheChannelIds computes the
     * codes and stores them.
     */
    public String getCachedCHNL_AZB() {
        if (channelCodeAZ == null) {
            int az = SharedPreferencesUtil.getInstance().getInt(AppContext.curApp(), "", -9999);
            if (-9999 == az) {
                cacheChannelIds();
            } else {
                channelCodeAZ = az + "";
            }

        }
        return channelCodeAZ;
    }

    /**
     * Same -9999 "not stored" check as getCachedCHNL_AZB. This getter returns the raw channel
     * index as a string.
     */
    public String getCachedCHNL_AB() {
        if (channelCodeAB == null) {
            int ab = SharedPreferencesUtil.getInstance().getInt(AppContext.curApp(), "", -9999);
            if (-9999 == ab) {
                cacheChannelIds();
            } else {
                channelCodeAB = ab + "";
            }

        }
        return channelCodeAB;
    }

    /**
     * A missing preference, read as null, triggers one computation from the meta-data, and the
     * result is then stored and kept in the field.
     */
    public String getCachedCHNL_FLAG() {
        if(channelFlag == null){
            String flag = SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), "", null);

            if(flag == null){
                flag = ChannelUtil.instance().getChannelFlag();
                SharedPreferencesUtil.getInstance().setString(AppContext.curApp(),"",flag);
            }

            channelFlag = flag;
        }

        return channelFlag;
    }

    /**
     * Same caching pattern as getCachedCHNL_FLAG, with the value coming from getChannelLocal.
     */
    public String getCachedCHNL_COUNTRY() {
        if(channelCountry == null){
            String flag = SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), "", null);

            if(flag == null){
                flag = ChannelUtil.instance().getChannelLocal();
                SharedPreferencesUtil.getInstance().setString(AppContext.curApp(),"",flag);
            }

            channelCountry = flag;
        }

        return channelCountry;
    }

    /**
     * Same caching pattern, with the value coming from the manifest's channel group.
     */
    public String getCachedCHNL_GROUP() {
        if(channelGroup == null){
            String group = SharedPreferencesUtil.getInstance().getString(AppContext.curApp(), "", null);

            if(group == null){
                group = ChannelUtil.instance().getChannelGroup();
                SharedPreferencesUtil.getInstance().setString(AppContext.curApp(),"",group);
            }

            channelGroup = group;
        }

        return channelGroup;
    }

    /**
     * Does nothing until init has supplied a context. The stored index it writes is what
     * getAppChannelId returns, unless a marker override is active.
     */
    public void setAppChannelIdStatic(int value){
        if(context != null){
            SharedPreferencesUtil.getInstance().setInt(context, appChannelIdKey, value);
            Logger2.LogD("外部设置渠道ID为:"+value);
        }
    }

    /**
     * The "-local" suffix is added before the channel is stored, so later getAppChannel calls
     * return the suffixed name. adcode is the list index or -1, and abCode is 0 or 1 for the first
     * or only channel, otherwise -1.
     */
    public String saveChannelToSP(String resultChannel,int adcode,int abCode){
        boolean channelEndWithLocal = AdsConfig.getAdsContantValueBool("channelEndWithLocal", false);
        if (resultChannel.contains("google") || channelEndWithLocal) {
            resultChannel = resultChannel + "-" + getChannelLocal();
        }

        SharedPreferencesUtil.getInstance().setString(context, umengChannelKey, resultChannel);
        SharedPreferencesUtil.getInstance().setInt(context, appChannelIdKey, adcode);
        SharedPreferencesUtil.getInstance().setInt(context, channelAdIdKey, abCode);
        Logger2.LogD("COM-ChannelUtil","渠道,channel="+resultChannel+", channel id = "+adcode+""+abCode);

        return resultChannel;
    }


    /**
     * One weighted list entry: its list index, weight and name, plus the [rateBegin, rateEnd]
     * slice of [0,1] that getAppChannel fills in while it searches.
     */
    static class ChannelRate {
        private int id;
        private int rateNum;
        private String channel;
        private double rateBegin;
        private double rateEnd;

        /**
         * This constructor leaves channel null, so getChannel returns null until setChannel is
         * called.
         */
        public ChannelRate(int id, int rateNum) {
            this.id = id;
            this.rateNum = rateNum;
        }

        public ChannelRate(int id, int rateNum, String channel) {
            this.id = id;
            this.rateNum = rateNum;
            this.channel = channel;
        }

        public String getChannel() {
            return channel;
        }

        public int getId() {
            return id;
        }

        public double getRateBegin() {
            return rateBegin;
        }

        public double getRateEnd() {
            return rateEnd;
        }

        public int getRateNum() {
            return rateNum;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRateBegin(double rateBegin) {
            this.rateBegin = rateBegin;
        }

        public void setRateEnd(double rateEnd) {
            this.rateEnd = rateEnd;
        }

        public void setRateNum(int rateNum) {
            this.rateNum = rateNum;
        }
    }



}

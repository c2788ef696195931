/*
 * Counts app launches and days since first launch, persisting every counter through
 * SharedPreferencesUtil, with LocalPrefs read instead for game apps or as a one-time migration
 * source when the oldVersion.txt asset is present. A single lazily created instance holds cached
 * copies of the stored values. getLauncherDays derives the day number and sets
 * firstLaunchTimeMillis, which getPlainLaunchDay24h later reads. isPlainLaunchDayEnable loads
 * lastPlainLaunchDay, which getPlainLaunchDays needs before comparing against it.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppContext;
import com.common.common.AppType;
import crypto.StringDecryptor;

import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App的启动次数记录
 *
 */
public class AppLauncherDay {
    /**
     * Volatile together with the double check in getInstance keeps another thread from seeing a
     * half-built instance.
     */
    private static volatile AppLauncherDay instance = null;

    private int userLauncherCount = 0;//用户启动次数
    private int todayLauncherCount = 0;//当日启动次数
    private boolean firstLauncherEveryDay = false;//是否当日首次启动

    /**
     * Set only inside getLauncherDays; until that runs it stays 0, and getPlainLaunchDay24h then
     * treats the current day as day 1.
     */
    private long firstLaunchTimeMillis;
    /**
     * Boxed so that null can mean not yet loaded from preferences; each of these fields is read
     * from storage once per instance and cached afterwards.
     */
    private Integer lastLaunchDay24h;
    private Integer plainLaunchCount24h;

    private Integer lastPlainLaunchDay;
    private Integer plainLaunchDaysCount;

    /**
     * Cleared by isPlainLaunchDayEnable and never set back or persisted, so a disabled state lasts
     * only for this instance.
     */
    private boolean plainLaunchDayEnabled = true;//是否开关是开启的

    //上一次app启动的时间
    private long appLastLaunchTime = 0L;
    /**
     * 获取 userLauncherCount
     */
    public int getUserLauncherCount() {
        return userLauncherCount;
    }

    /**
     * 启动次数
     */
    public int getUpdateUserLauncherCount() {
        // Returns 0 instead of the stored count whenever AppInstallInfo reports isInstallVersion
        // for the current app.
        return AppInstallInfo.getInstance().isInstallVersion(AppContext.curApp())? 0 : userLauncherCount;
    }

    /**
     * 是否每天第一次启动
     */
    public boolean isFirstLuncherEveryDay() {
        return firstLauncherEveryDay;
    }

    /**
     * 每次应用启动都需要添加user 的启动次数与每天的启动次数
     */
    public void addeUserLauncher(Context context) {
        // The key is a decrypted prefix plus the version name, so the count restarts at 0 for each
        // new version name.
        String kV = AppContext.getVersionName(context);
        String keyname = StringDecryptor.decrypt(new byte[]{},new byte[]{});
        //统计USER的启动次数
        String u_key = keyname + kV;
        userLauncherCount = SharedPreferencesUtil.getInstance().getInt(u_key, 0);
        userLauncherCount += 1;
        SharedPreferencesUtil.getInstance().setInt(u_key, userLauncherCount);
        updateDailyLaunch(context);
        // Runs once per launch: the version count is incremented and saved, then the per-day count
        // is updated.
        Logger2.LogD("COM-AppLuncherDay", kV + "" + userLauncherCount + "" + todayLauncherCount + "");
    }

    /**
     * 每天的启动次数
     */
    private void updateDailyLaunch(Context context) {

        // The day number from getLauncherDays becomes part of the key, giving each day since first
        // launch its own counter.
        int kDay = getLauncherDays(context);
        String keyDayname = StringDecryptor.decrypt(new byte[]{},new byte[]{});
        //统计每天的启动次数
        String k_d_day = keyDayname + kDay;
        todayLauncherCount = SharedPreferencesUtil.getInstance().getInt(k_d_day, 0);
        // A stored 0 means no earlier launch on this day; the flag is only ever set to true here
        // and is never reset within the instance.
        if(todayLauncherCount == 0){
            firstLauncherEveryDay = true;
        }
        todayLauncherCount += 1;
        SharedPreferencesUtil.getInstance().setInt(k_d_day, todayLauncherCount);
    }


    /**
     * Loads the current version's count without incrementing it; only addeUserLauncher adds a
     * launch.
     */
    private AppLauncherDay() {
        String kV = AppContext.getVersionName(AppContext.curApp());
        String keyname = StringDecryptor.decrypt(new byte[]{},new byte[]{});
        String u_key = keyname + kV;
        userLauncherCount = SharedPreferencesUtil.getInstance().getInt(u_key, 0);

        // Runs on first access to the singleton, so the stored previous launch time is captured
        // before it gets overwritten.
        saveAppLastLaunchTime();
    }

    public void saveAppLastLaunchTime() {
        String keyLastLaunchTime = StringDecryptor.decrypt(new byte[]{},new byte[]{});
        // The field keeps the previous launch's time (0 on the very first launch), while storage
        // receives the current time.
        appLastLaunchTime = SharedPreferencesUtil.getInstance().getLong(keyLastLaunchTime,  0L);
        long curTime = System.currentTimeMillis();
        // The stored time is only moved forward, so a clock set back leaves the later timestamp in
        // place.
        if(curTime > appLastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(keyLastLaunchTime, curTime);
        }
        Logger2.LogD("COM-AppLuncherDay", "appLastLaunchTime.>" + appLastLaunchTime + "<..curTime..>" + curTime);
    }

    public long getAppLastLaunchTime() {
        return appLastLaunchTime;
    }

    public static AppLauncherDay getInstance() {
        if (instance == null) {
            synchronized (AppLauncherDay.class) {
                if (instance == null) {
                    instance = new AppLauncherDay();
                }
            }
        }
        return instance;
    }

    /**
     * 获取游戏的第一次播放时间,eg:1443784886
     */
    public static int getFirstPlayTime(Context ctx) {
        // Stored in seconds, not milliseconds.
        final String KEY_FIRST_DATE = "user_firstPlayTime";
        if (ctx == null) {
            return 0;
        }

        // For game apps the value is only read: when nothing is stored, the current time is
        // returned but not saved, so the result changes on each call.
        if (AppType.C_GAME_APP.equals(AppContext.getAppType())) {
            int firstPlayTime = LocalPrefs.getInstance(ctx).getIntValue(KEY_FIRST_DATE, 0);
            int curTime = (int) (System.currentTimeMillis() / 1000);
            int v = firstPlayTime == 0 ? curTime : firstPlayTime;

            return v;

        }

        // The stored int is widened to long, then cast back to int when saved or returned.
        long fd = SharedPreferencesUtil.getInstance().getInt(KEY_FIRST_DATE, 0);
        // An oldVersion.txt asset triggers a one-time copy from LocalPrefs into
        // SharedPreferencesUtil; if LocalPrefs also holds 0, the next step records the current
        // time.
        if (fd == 0 && hasAssetFile("oldVersion.txt")) {
            /*说明升级前版本为旧版本*/
            fd = LocalPrefs.getInstance(ctx).getIntValue(KEY_FIRST_DATE, 0);
            SharedPreferencesUtil.getInstance().setInt(KEY_FIRST_DATE, (int) fd);
        }
        if (fd == 0) {
            //表示是安装后第一次读取，则设置值为当前时间，下次读取的时候就不是0了
            fd = (int) (System.currentTimeMillis() / 1000);
            SharedPreferencesUtil.getInstance().setInt(KEY_FIRST_DATE, (int) fd);
        }
        return (int) fd;
    }

    /**
     * 获取游戏的开启次数
     */
    public static int getPlayTimes(Context ctx) {
        final String key_playtimes = "user_playTimes";
        if (ctx == null) {
            return 0;
        }
        if (AppType.C_GAME_APP.equals(AppContext.getAppType())) {
            int times = LocalPrefs.getInstance(ctx).getIntValue(key_playtimes, 0);
            // Game apps get at least 1 but nothing is written; other apps store 1 the first time
            // nothing is found.
            times = times != 0 ? times : 1;
            return times;
        }

        int result = SharedPreferencesUtil.getInstance().getInt(key_playtimes, 0);
        if (result == 0 && hasAssetFile("oldVersion.txt")) {
            result = LocalPrefs.getInstance(ctx).getIntValue(key_playtimes, 0);
            SharedPreferencesUtil.getInstance().setInt(key_playtimes, result);
        }

        if(result == 0) {//确保无值时才去修改进去
            SharedPreferencesUtil.getInstance().setInt(key_playtimes, 1);
            result = 1;
        }
        return result;
    }

    private static boolean hasAssetFile(String fileName) {
        AssetManager am = AppContext.curApp().getAssets();
        // Success only needs the asset to open; any exception, such as a missing file, is caught
        // and yields false.
        try {
            InputStream is = am.open(fileName);
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.LogD("COM-AppLuncherDay", fileName + "");
        return false;
    }

    /**
     * 是否是用户在生命周期内第一次启动
     */
    public boolean isFirstLuncherInLife() {

        boolean isinstall = AppInstallInfo.getInstance().isInstallVersion(AppContext.curApp());
        boolean isNew = AppInstallInfo.getInstance().isFirstLaunch(AppContext.curApp());
        // True only when AppInstallInfo reports both isInstallVersion and isFirstLaunch.
        if (isinstall && isNew) {
            return true;
        }
        return false;
    }

    /**
     * 计算启动到目前日期是第几天
     */
    public int getLauncherDays(Context context) {
        Context ctx = context;
        if (context == null) {
            ctx = AppContext.curApp();
        }
        if (ctx == null) {
            return 0;
        }
        if (AppType.C_GAME_APP.equals(AppContext.getAppType())) {
            // Stored seconds times 1000L gives milliseconds; the long multiplier keeps the product
            // from overflowing int.
            firstLaunchTimeMillis = LocalPrefs.getInstance(ctx).getIntValue("user_firstPlayTime", 0) * 1000L;
        } else {
            final String KEY_FIRST_DATE = "user_firstPlayTime";
            long fd = SharedPreferencesUtil.getInstance().getInt(KEY_FIRST_DATE, 0);
            if (fd == 0 && hasAssetFile("oldVersion.txt")) {
                /*说明升级前版本为旧版本*/
                fd = LocalPrefs.getInstance(ctx).getIntValue(KEY_FIRST_DATE, 0);
                SharedPreferencesUtil.getInstance().setInt(KEY_FIRST_DATE, (int) fd);
            }
            if (fd == 0) {
                //表示是安装后第一次读取，则设置值为当前时间，下次读取的时候就不是0了
                fd = (int) (System.currentTimeMillis() / 1000);
                SharedPreferencesUtil.getInstance().setInt(KEY_FIRST_DATE, (int) fd);
            }
            firstLaunchTimeMillis = fd * 1000L;
        }

        long now = System.currentTimeMillis();
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        // Only reachable for a game app with no stored first-play time; that case counts as day 1.
        if (firstLaunchTimeMillis == 0) {
            final String format = "yyyy-MM-dd HH:mm:ss";
            final String strDate = DisplayUtils.date2TimeStamp(now, format, tz);
            Logger2.LogD("COM-AppLuncherDay", String.format(Locale.ENGLISH, "首次运行，记录时间:%s", strDate));

            return 1;
        } else if (firstLaunchTimeMillis > 0) {
            // Adds one so that the day of first launch is day 1 rather than day 0.
            int days = DisplayUtils.getIntervalDay(firstLaunchTimeMillis, now) + 1;
            final String format = "yyyy-MM-dd HH:mm:ss";
            final String fDate = DisplayUtils.date2TimeStamp(firstLaunchTimeMillis, format, tz);
            final String nDate = DisplayUtils.date2TimeStamp(now, format, tz);
            Logger2.LogD("COM-AppLuncherDay", String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", fDate, nDate));

            return days;
        }

        // Reached only if the stored first time is negative.
        return 0;
    }
    /**
     * 获取朴素点的24h循环周期
     * @return days
     */
    public int getPlainLaunchDay24h(int longTime) {
        //判断开关是否开启
        if (!isPlainLaunchDayEnable(longTime)) {
            return 0;
        }
        int days;
        // Counts whole 24-hour periods since first launch rather than calendar days: a first
        // launch 30 hours ago gives 108000000 / 86400000 = 1, plus 1 = day 2.
        if (firstLaunchTimeMillis == 0 || (days = (int)((System.currentTimeMillis() - firstLaunchTimeMillis)/ 86400 / 1000) + 1) <= 0) {
            days = 1;
        }
        if (lastLaunchDay24h == null) {
            int saveDay = SharedPreferencesUtil.getInstance().getInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), -1);
            if(saveDay == -1){
                SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), days);
                lastLaunchDay24h = days;
            }else{
                lastLaunchDay24h = saveDay;
            }
        }
        if (plainLaunchCount24h == null) {
            int saveCount = SharedPreferencesUtil.getInstance().getInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), -1);
            if(saveCount == -1){
                SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), 1);
                saveCount = 1;
            }
            plainLaunchCount24h = saveCount;
        }

        // The count rises by one per call that sees a later day, not by the gap: going from day 2
        // to day 5 adds only 1.
        if (days > lastLaunchDay24h) {
            lastLaunchDay24h = days;
            SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), days);
            plainLaunchCount24h++;
            SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), plainLaunchCount24h);
        }

        return plainLaunchCount24h;
    }

    /**
     * 连续天数计算
     * */
    public int getPlainLaunchDays(int longTime) {
        //判断开关是否开启
        if(!isPlainLaunchDayEnable(longTime)) {
            return 0;
        }
        // Starts at 1 when nothing is stored, so the first tracked day counts as one day.
        if (plainLaunchDaysCount == null) {
            int saveCount = SharedPreferencesUtil.getInstance().getInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), -1);
            if(saveCount == -1){
                SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), 1);
                saveCount = 1;
            }
            plainLaunchDaysCount = saveCount;
        }
        // lastPlainLaunchDay was loaded by the isPlainLaunchDayEnable call above, so unboxing it
        // here does not meet null.
        if (longTime > lastPlainLaunchDay) {
            lastPlainLaunchDay = longTime;
            SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), longTime);
            plainLaunchDaysCount++;
            SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), plainLaunchDaysCount);
        }
        return plainLaunchDaysCount;
    }

    /**
     * A false result ends the call chain before any counter is touched.
     */
    public boolean isPlainLaunchDayEnable(int longTime) {
        if (!plainLaunchDayEnabled) {
            return false;
        }

        if (lastPlainLaunchDay == null) {

            int saveCount = SharedPreferencesUtil.getInstance().getInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), -1);
            if(saveCount == -1){
                // With no stored day, tracking starts only if the caller passes 1; any other first
                // value turns the feature off for this instance.
                if(longTime != 1) {//如果首次发现是从1开始统计，则如果不是首次读取，则判定为功能关闭
                    plainLaunchDayEnabled = false;
                    return false;
                }
                //说明是首次
                SharedPreferencesUtil.getInstance().setInt(StringDecryptor.decrypt(new byte[]{},new byte[]{}), longTime);
                lastPlainLaunchDay = longTime;
            }else{
                lastPlainLaunchDay = saveCount;
            }
            // Once lastPlainLaunchDay is cached, later calls return true without checking
            // longTime.
            return true;
        }else{
            return true;
        }
    }
}

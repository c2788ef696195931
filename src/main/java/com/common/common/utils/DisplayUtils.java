/*
 * Stateless helpers plus one shared Random. Pixel conversions round to the nearest value by adding
 * 0.5, and the date helpers build a new SimpleDateFormat on each call. getIntervalDay counts
 * calendar days by normalizing both times to their local midnight.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.common.KnownPackages;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Screen, date and small text helpers.
 */
public class DisplayUtils {
    private static final Random random = new Random();

    public static int dip2px(Context context, float dp) {
        // 10dp at density 2.75: 27.5 + 0.5 = 28.0, which is cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A random whole number from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        // max must not be below min, or nextInt throws; min 1 and max 6 give nextInt(6) plus 1.
        return min + random.nextInt(max - min + 1);
    }

    public static String getReverseString(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    public static String date2TimeStamp(long millis, String format, TimeZone timeZone) {
        // ENGLISH keeps digits and month names fixed whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date(millis));
    }

    public static String getCurDateTimeStr() {
        return date2TimeStamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault());
    }

    /**
     * Calendar days from the first time to the second, in the device's time zone.
     */
    public static int getIntervalDay(long fromMillis, long toMillis) {
        return (int) ((dayStart(toMillis) - dayStart(fromMillis)) / 86400000L);
    }

    private static long dayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Adding the zone and DST offsets turns local midnight into a whole number of days, so a
        // 23-hour spring-forward day still divides to exactly 1.
        return calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
    }

    /**
     * A value of the manifest's application meta-data, as text.
     */
    public static String getAppKey(String name, Context context) {
        try {
            // A missing meta-data block, a lookup failure or an absent name all give ""; a numeric
            // value comes back as its text, e.g. 123 as "123".
            return ObjectUtil.ObjectToStringDef(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(name), "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The market app of the app's channel.
     */
    public static String getChannelApp() {
        // A case-sensitive match on "google" picks the last KnownPackages entry; any other channel
        // gives "".
        return ChannelUtil.instance().getUmengChannel().contains("google") ? KnownPackages.PACKAGES[7] : "";
    }
}

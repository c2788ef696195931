/*
 * Holds two fixed tables of integer pairs, with linear lookups that return the row whose first
 * element equals the given ad type, or null when no row matches.
 */
package com.ads.adapters;

public class AdApiIds {

    /**
     * Each row is {key, value}, and the lookup matches only index 0. The keys 501 to 540 each
     * appear once, but the second values are not in key order, so callers must read index 1 rather
     * than compute it from the key.
     */
    public static final int[][] ADV_API_IDS = {
            {501, 2}
            , {502, 4}
            , {503, 5}
            , {504, 6}
            , {505, 7}
            , {506, 8}
            , {507, 9}
            , {508, 10}
            , {509, 11}
            , {510, 12}
            , {511, 13}
            , {512, 14}
            , {513, 15}
            , {514, 16}
            , {515, 17}
            , {516, 18}
            , {517, 1}
            , {518, 3}
            , {519, 19}
            , {520, 20}
            , {521, 21}
            , {522, 22}
            , {523, 23}
            , {524, 24}
            , {525, 25}
            , {526, 26}
            , {527, 27}
            , {528, 28}
            , {529, 29}
            , {530, 30}
            , {531, 31}
            , {532, 32}
            , {533, 33}
            , {534, 34}
            , {535, 35}
            , {536, 36}
            , {537, 37}
            , {538, 38}
            , {539, 39}
            , {540, 40}
    };

    public static final int[][] ADV_VIDEO_INTERS_API_IDS = {
            {522, 22}
            , {524, 24}
    };

    /**
     * Scans rows in order and returns the first row whose index 0 equals adType. For example, 517
     * yields {517, 1}. The returned array is the table row itself, so writing into it changes the
     * table for every later caller.
     */
    public static int[] getApiIds(int adType) {
        int[] result = null;
        for (int[] apiIds : ADV_API_IDS) {
            if (apiIds[0] == adType) {
                result = apiIds;
                break;
            }
        }
        return result;
    }

    /**
     * Same scan over the two-row video table. Any key other than 522 or 524 gives null.
     */
    public static int[] getVideoIntersApiIds(int adType) {
        int[] result = null;
        for (int[] apiIds : ADV_VIDEO_INTERS_API_IDS) {
            if (apiIds[0] == adType) {
                result = apiIds;
                break;
            }
        }
        return result;
    }

}

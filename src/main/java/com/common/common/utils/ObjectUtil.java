/*
 * Each typed converter funnels into ObjectToDoubleDef or ObjectToLongDef. Numbers convert
 * directly, and anything else is parsed from its trimmed text. Unparsable input returns the
 * default, including null, which is read as "null".
 */
package com.common.common.utils;

/**
 * Lenient conversions of loosely typed values (numbers, strings, null). The framework's other
 * converter names point here.
 */
public class ObjectUtil {

    public static String ObjectToString(Object obj) {
        // Unlike ObjectToStringDef, null stays null here.
        return obj == null ? null : String.valueOf(obj);
    }

    public static String ObjectToStringDef(Object obj, String defaultValue) {
        return obj == null ? defaultValue : String.valueOf(obj);
    }

    public static double ObjectToDoubleDef(Object obj, double defaultValue) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(obj).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double ObjectToDouble(Object obj) {
        return ObjectToDoubleDef(obj, 0);
    }

    public static long ObjectToLongDef(Object obj, long defaultValue) {
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(obj).trim());
        } catch (Exception e) {
            // Text like "3.7" fails parseLong and goes through the double path, giving 3;
            // unparsable text still ends at the default.
            return (long) ObjectToDoubleDef(obj, defaultValue);
        }
    }

    public static long ObjectToLong(Object obj) {
        return ObjectToLongDef(obj, 0L);
    }

    public static int ObjectToIntDef(Object obj, int defaultValue) {
        // A long beyond the int range keeps only its low 32 bits after the cast.
        return (int) ObjectToLongDef(obj, defaultValue);
    }

    public static int ObjectToInt(Object obj) {
        return ObjectToIntDef(obj, 0);
    }

    public static float ObjectToFloatDef(Object obj, float defaultValue) {
        return (float) ObjectToDoubleDef(obj, defaultValue);
    }

    public static float ObjectToFloat(Object obj) {
        return ObjectToFloatDef(obj, 0f);
    }

    /**
     * true for Boolean true, "true" in any case, or a non-zero number.
     */
    public static boolean ObjectToBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        String value = String.valueOf(obj).trim();
        // Text "1" or "2.5" is true, while "0", "false" and null are false.
        return "true".equalsIgnoreCase(value) || ObjectToDoubleDef(value, 0) != 0;
    }
}

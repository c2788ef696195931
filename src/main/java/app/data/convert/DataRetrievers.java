/*
 * Offers shorthand lookups on a DataRetriever by key. Plain getters pass a zero-like default (0,
 * 0.0, 0.0f or false), and the OrNull getters pass null as the default. getMapped adds a mapping
 * step with its own fallback handling.
 */
package app.data.convert;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.Function;
import io.bidmachine.utils.data.DataRetriever;

public final class DataRetrievers {

    public static double getDouble(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getDouble(key, 0.0);
    }

    /**
     * Declares throws Exception, unlike the other getters, so callers must handle it.
     */
    @Nullable
    public static Object getOrNull(DataRetriever dataRetriever, @NonNull Object key) throws Exception {
        return dataRetriever.getOrNull(key, null);
    }

    public static int getInteger(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getInteger(key, 0);
    }

    @Nullable
    public static Float getFloatOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getFloatOrNull(key, null);
    }

    @Nullable
    public static Object getObjectOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getObjectOrNull(key, null);
    }

    public static float getFloat(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getFloat(key, 0.0f);
    }

    @Nullable
    public static Double getDoubleOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getDoubleOrNull(key, null);
    }

    @Nullable
    public static Integer getIntegerOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getIntegerOrNull(key, null);
    }

    public static boolean getBoolean(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getBoolean(key, false);
    }

    @Nullable
    public static String getStringOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getStringOrNull(key, null);
    }

    @Nullable
    public static Boolean getBooleanOrNull(DataRetriever dataRetriever, @NonNull Object key) {
        return dataRetriever.getBooleanOrNull(key, null);
    }

    /**
     * Passes null as the default, together with function, to the retriever's own getOrNullSafely.
     */
    @Nullable
    public static Object getOrNullSafely(DataRetriever dataRetriever, @NonNull Object key, @NonNull Function function) {
        return dataRetriever.getOrNullSafely(key, null, function);
    }

    /**
     * Looks the key up with defaultValue as the retriever's fallback, then applies mapper to a
     * non-null value. A null lookup returns null rather than defaultValue. Any exception from the
     * lookup or from mapper.apply is caught and turns into defaultValue; for example, a mapper
     * that throws on the value "abc" makes the call return defaultValue.
     */
    @Nullable
    public static Object getMapped(DataRetriever dataRetriever, @NonNull Object key, @Nullable Object defaultValue, @NonNull Function mapper) {
        try {
            Object value = dataRetriever.getObjectOrNull(key, defaultValue);
            return value != null ? mapper.apply(value) : null;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

/*
 * Wraps a DataConverter so callers get either a primitive with a caller-chosen fallback or a
 * nullable boxed value. The ...Or methods call the converter's one-argument OrNull form and
 * substitute the default when it returns null. The ...OrNull methods forward to the two-argument
 * form with null as the second argument.
 */
package app.data.convert;

import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataConverter;

public final class DataConverters {

    /**
     * Unboxing happens only after the null check, so a failed conversion yields defaultValue
     * instead of a NullPointerException. For example, a null result with defaultValue 1.5 returns
     * 1.5.
     */
    public static double toDoubleOr(DataConverter dataConverter, @Nullable Object value, double defaultValue) {
        Double result = dataConverter.toDoubleOrNull(value);
        return result != null ? result : defaultValue;
    }

    public static boolean toBooleanOr(DataConverter dataConverter, @Nullable Object value, boolean defaultValue) {
        Boolean result = dataConverter.toBooleanOrNull(value);
        return result != null ? result : defaultValue;
    }

    @Nullable
    public static Float toFloatOrNull(DataConverter dataConverter, @Nullable Object value) {
        return dataConverter.toFloatOrNull(value, null);
    }

    public static float toFloatOr(DataConverter dataConverter, @Nullable Object value, float defaultValue) {
        Float result = dataConverter.toFloatOrNull(value);
        return result != null ? result : defaultValue;
    }

    /**
     * Unlike the other wrappers, this one declares throws Exception, so callers must handle or
     * propagate it.
     */
    @Nullable
    public static Object toObjectOrNull(DataConverter dataConverter, @Nullable Object value) throws Exception {
        return dataConverter.toOrNull(value, null);
    }

    @Nullable
    public static String toStringOrNull(DataConverter dataConverter, @Nullable Object value) {
        return dataConverter.toStringOrNull(value, null);
    }

    @Nullable
    public static Double toDoubleOrNull(DataConverter dataConverter, @Nullable Object value) {
        return dataConverter.toDoubleOrNull(value, null);
    }

    @Nullable
    public static Boolean toBooleanOrNull(DataConverter dataConverter, @Nullable Object value) {
        return dataConverter.toBooleanOrNull(value, null);
    }

    @Nullable
    public static Integer toIntegerOrNull(DataConverter dataConverter, @Nullable Object value) {
        return dataConverter.toIntegerOrNull(value, null);
    }

    public static int toIntOr(DataConverter dataConverter, @Nullable Object value, int defaultValue) {
        Integer result = dataConverter.toIntegerOrNull(value);
        return result != null ? result : defaultValue;
    }
}

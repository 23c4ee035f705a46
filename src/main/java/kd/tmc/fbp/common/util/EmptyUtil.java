/*
 * Emptiness checks over mixed values: isNoEmpty tests one value, and isAnyoneEmpty tests several.
 */
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {
    /** Null, "", an empty collection or map, and a number equal to 0 are empty. */
    private static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Number) {
            // Any Number is compared by its decimal text, so 0, 0L and 0.00 are all empty; for
            // example, 0.00 gives signum 0.
            return new BigDecimal(value.toString()).signum() == 0;
        }
        // Other types, such as a DynamicObject or Boolean false, are never empty.
        return false;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }

    /**
     * Stops at the first empty value; with no arguments it returns false.
     */
    public static boolean isAnyoneEmpty(Object... values) {
        for (Object value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the host platform's CommonUtils: only the members this project uses.
package org.jkiss.utils;

import java.util.Map;

public class CommonUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    /** The text of a value; null gives the empty string. */
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}

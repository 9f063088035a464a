// Stand-in for the host platform's CommonUtils: only the members this project uses.
package org.jkiss.utils;

import java.util.Map;
import java.util.Objects;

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

    public static boolean equalObjects(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static String removeLeadingSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The text of a value; null gives the empty string. */
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}

// Stand-in for the host platform's MapUtils: only the members this project uses.
package org.jkiss.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtils {

    /**
     * Builds a mutable map from alternating keys and values.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keysAndValues) {
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }
}

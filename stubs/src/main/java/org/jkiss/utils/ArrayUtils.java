// Stand-in for the host platform's ArrayUtils: only the members this project uses.
package org.jkiss.utils;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtils {

    /** A new array with the element appended; a null array counts as empty. */
    public static <T> T[] add(Class<T> type, T[] array, T element) {
        @SuppressWarnings("unchecked")
        T[] result = array == null ? (T[]) Array.newInstance(type, 1) : Arrays.copyOf(array, array.length + 1);
        result[result.length - 1] = element;
        return result;
    }

    /** A new array without the first element equal to the given one. */
    public static <T> T[] remove(Class<T> type, T[] array, T element) {
        if (array == null) {
            return null;
        }
        int index = Arrays.asList(array).indexOf(element);
        if (index < 0) {
            return array;
        }
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(type, array.length - 1);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }
}

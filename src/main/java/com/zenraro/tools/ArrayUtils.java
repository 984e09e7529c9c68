/*
 * Null-safe emptiness check: null and empty collections both count as empty.
 */
package com.zenraro.tools;

import java.util.Collection;

public class ArrayUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}

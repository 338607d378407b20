/*
 * Null and empty collections both count as empty.
 */
package com.velratia.earjoy.utils;

import java.util.Collection;

public class CommonUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}

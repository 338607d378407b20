/*
 * A static string check that callers use instead of separate null and length tests.
 */
package com.velratia.earjoy.utils;

public class StringUtils {
    /** null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

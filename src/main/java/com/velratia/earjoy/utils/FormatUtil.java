/*
 * Each check is false for null and needs the whole string to match.
 */
package com.velratia.earjoy.utils;

import java.util.regex.Pattern;

/** Input formats of the login screen. */
public class FormatUtil {
    /**
     * Eleven digits: a 1, then 3 to 9, then nine more, so 13800000000 passes and 12800000000
     * fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern SMS_CODE = Pattern.compile("^\\d{6}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean checkPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean checkSmsCode(String text) {
        return text != null && SMS_CODE.matcher(text).matches();
    }

    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}

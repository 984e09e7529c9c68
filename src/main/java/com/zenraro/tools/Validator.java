/*
 * Static input checks for mobile numbers, passwords, nicknames, blank text and 18-digit resident
 * IDs; each format check returns false on null, while isBlank returns true.
 */
package com.zenraro.tools;

import java.util.regex.Pattern;

public class Validator {

    /**
     * Eleven digits starting with 1 and a second digit of 3 to 9; only isMobileNum trims before
     * matching, the password and name checks do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** Passwords: letters, digits and ASCII punctuation only. */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]+$");
    /** Nicknames: Chinese characters, letters, digits and underscore. */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: remainder 0 expects '1', remainder 2 expects 'X'.
     */
    private static final String ID_CHECK = "10X98765432";

    public static boolean isMobileNum(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isCheckPw(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    public static boolean isCheckName(String s) {
        return s != null && NAME.matcher(s).matches();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 18-digit resident ID: digits, a valid birth date and the ISO 7064 check character. */
    public static boolean IDCardValidate(String id) {
        // Checks shape only: 17 digits and a final digit or X in either case.
        if (id == null || !id.matches("^\\d{17}[\\dXx]$")) return false;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
            f.setLenient(false);
            // Non-lenient parsing rejects impossible dates such as month 13, and a birth date
            // later than now also fails.
            if (f.parse(id.substring(6, 14)).getTime() > System.currentTimeMillis()) return false;
        } catch (java.text.ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        // The last character is upper-cased so a lower-case x matches too.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK.charAt(sum % 11);
    }
}

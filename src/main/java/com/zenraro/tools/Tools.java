package com.zenraro.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public class Tools {

    /** Whole part of an amount as plain digits, e.g. 1234.9 gives "1234". */
    public static String formatNum(double num) {
        return new BigDecimal(num).setScale(0, RoundingMode.DOWN).toPlainString();
    }

    /** Age in whole years today of a birthday in seconds (milliseconds above Integer.MAX_VALUE). */
    public static int getAge(long birthday) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthday <= Integer.MAX_VALUE ? birthday * 1000 : birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (m < 0 || m == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) age--;
        return Math.max(age, 0);
    }
}

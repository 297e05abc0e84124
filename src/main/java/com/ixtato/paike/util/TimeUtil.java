/*
 * Formats a number of seconds as zero-padded "mm:ss" below one hour and "hh:mm:ss" from one hour
 * upward.
 */
package com.ixtato.paike.util;

public class TimeUtil {

    public static String formatSeconds(long second) {
        String str = "";
        if (second < 3600) {
            // For example, 125 gives "02:05" and 3725 gives "01:02:05".
            str = getTwoDecimalsValue(second / 60) + ":" + getTwoDecimalsValue(second % 60);
        } else {
            str = getTwoDecimalsValue(second / 3600) + ":" + getTwoDecimalsValue((second % 3600) / 60) + ":" + getTwoDecimalsValue(second % 60);
        }
        return str;
    }

    private static String getTwoDecimalsValue(long value) {
        String str = "";
        if (value >= 0 && value <= 9) {
            str = "0" + value;
        } else {
            str = "" + value;
        }
        return str;
    }
}

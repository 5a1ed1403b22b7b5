/*
 * Turns an IM message timestamp into a short label by comparing its calendar year and day of year
 * with today's, then formatting with the chosen pattern in the Chinese locale.
 */
package com.syvonex.wisdomforparents.IM.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间：今天显示时分，昨天显示"昨天"，今年显示月日，更早显示年月日
 */
public class DateHelper {

    /** timestamp in seconds, as IM messages carry it */
    public static String GetStringFormat(long timestamp) {
        Calendar time = Calendar.getInstance();
        // Seconds to milliseconds, e.g. 1,700,000,000 becomes 1,700,000,000,000.
        time.setTimeInMillis(timestamp * 1000);
        Calendar today = Calendar.getInstance();
        String pattern;
        // Year is checked first, so day of year is compared only within one year; a message from
        // 31 December seen on 1 January gets yyyy-MM-dd.
        if (time.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (time.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (time.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) - 1) {
            return "昨天";
        } else {
            pattern = "MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timestamp * 1000));
    }
}

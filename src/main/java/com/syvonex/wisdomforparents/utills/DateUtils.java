/*
 * Converts date strings between two SimpleDateFormat patterns, using Chinese locale rules for both
 * parsing and output.
 */
package com.syvonex.wisdomforparents.utills;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式转换
 */
public class DateUtils {

    /**
     * Rewrites a date from one pattern to another, e.g. "2016-04-26" from "yyyy-MM-dd" to
     * "MM月dd日" gives "04月26日". A null date gives ""; one that does not parse is returned as is.
     */
    public static String changeFormater(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return "";
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
            // Strict parsing: "2016-02-30" fails and comes back unchanged instead of rolling into
            // March.
            from.setLenient(false);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(from.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}

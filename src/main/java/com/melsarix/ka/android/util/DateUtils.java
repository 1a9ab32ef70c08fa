/*
 * Formats dates with SimpleDateFormat in Locale.CHINA and the device's default time zone. Every
 * overload funnels into getFormatDate(Date, String), which maps null to "". A new formatter is
 * built per call, so no formatter is shared between threads.
 */
package com.melsarix.ka.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 按指定格式返回当前时间
     * 
     * @param pattern
     * @return
     */
    public static String getCurrentDate(String pattern) {
        return getFormatDate(new Date(), pattern);
    }

    /**
     * 是否为今天(本地时区), null 返回 false
     * 
     * @param date
     * @return
     */
    public static boolean isTodayTime(Date date) {
        // Compares yyyy-MM-dd strings, so 00:01 and 23:59 on the same day match. A null date gives
        // "", which never equals today's string.
        return getFormatDate(date).equals(getFormatDate(new Date()));
    }

    /**
     * 格式化为 yyyy-MM-dd, null 返回空字符串
     * 
     * @param date
     * @return
     */
    public static String getFormatDate(Date date) {
        return getFormatDate(date, "yyyy-MM-dd");
    }

    /**
     * 按指定格式格式化日期, null 返回空字符串
     * 
     * @param date
     * @param pattern 输出格式
     * @return
     */
    public static String getFormatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 格式化为 yyyy-MM-dd HH:mm, null 返回空字符串
     * 
     * @param date
     * @return
     */
    public static String getFormatDateOnTime(Date date) {
        return getFormatDate(date, "yyyy-MM-dd HH:mm");
    }
}

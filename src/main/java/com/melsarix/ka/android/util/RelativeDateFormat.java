/*
 * Turns the gap between now and a date into a Chinese relative-time label by testing thresholds
 * from smallest to largest. A month counts as 30 days and a year as 365, and every division
 * truncates.
 */
package com.melsarix.ka.android.util;

import java.util.Date;

/**
 * 相对时间格式化: 刚刚、N分钟前、N小时前、昨天、N天前、N个月前、N年前
 */
public class RelativeDateFormat {

    private static final long ONE_MINUTE = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_DAY = 86400000L;

    /**
     * 格式化为相对当前时间的描述, null 返回空字符串
     * 
     * @param date
     * @return
     */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        // A future date gives a negative delta, which falls into the first branch and returns 刚刚.
        long delta = System.currentTimeMillis() - date.getTime();
        if (delta < ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < ONE_HOUR) {
            return delta / ONE_MINUTE + "分钟前";
        }
        if (delta < ONE_DAY) {
            return delta / ONE_HOUR + "小时前";
        }
        // 昨天 means 24 to 48 hours ago, not the previous calendar day.
        if (delta < 2L * ONE_DAY) {
            return "昨天";
        }
        if (delta < 30L * ONE_DAY) {
            return delta / ONE_DAY + "天前";
        }
        if (delta < 365L * ONE_DAY) {
            // Example: 75 days gives 75/30 = 2, i.e. 2个月前, while 29 days still reads 29天前.
            return delta / (30L * ONE_DAY) + "个月前";
        }
        return delta / (365L * ONE_DAY) + "年前";
    }
}

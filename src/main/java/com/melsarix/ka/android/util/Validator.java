/*
 * Regex and checksum checks for Chinese text, mainland mobile numbers and resident ID numbers.
 * isIDCard first matches the pattern, then runs a strict calendar check through isBirthday, and
 * for 18 digits also verifies the weighted check digit. Every public method throws
 * NullPointerException on null input.
 */
package com.melsarix.ka.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 校验工具类
 */
public class Validator {

    /**
     * 汉字
     */
    private static final Pattern CHINESE = Pattern.compile("^[\u4e00-\u9fa5]+$");

    /**
     * 手机号: 1 开头, 第二位 3-9, 共 11 位
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 18 位身份证: 17 位数字 + 校验位(数字或 X)
     */
    private static final Pattern ID_CARD_18 = Pattern.compile("^[1-9]\\d{16}[0-9Xx]$");

    /**
     * 15 位(一代)身份证
     */
    private static final Pattern ID_CARD_15 = Pattern.compile("^[1-9]\\d{14}$");

    /**
     * 18 位身份证前 17 位的加权因子 (GB 11643-1999)
     */
    private static final int[] ID_CARD_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

    /**
     * 加权和对 11 取模后对应的校验位
     */
    private static final char[] ID_CARD_CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

    /**
     * 是否全部为汉字
     * 
     * @param str
     * @return
     */
    public static boolean isChinese(String str) {
        return CHINESE.matcher(str).matches();
    }

    /**
     * 是否为手机号
     * 
     * @param mobile
     * @return
     */
    public static boolean isMobile(String mobile) {
        return MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否为身份证号: 18 位校验出生日期和校验位, 15 位校验出生日期
     * 
     * @param idCard
     * @return
     */
    public static boolean isIDCard(String idCard) {
        if (ID_CARD_18.matcher(idCard).matches()) {
            // Characters 6 to 13 hold the yyyyMMdd birth date; for example 19900101 there passes
            // this step.
            if (!isBirthday(idCard.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // The pattern guarantees the first 17 characters are digits, so subtracting '0'
                // gives each digit's value.
                sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            }
            // sum % 11 indexes the check table, so a remainder of 2 requires X. A lowercase x is
            // accepted because of the upper-casing.
            return ID_CARD_CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
        }
        if (ID_CARD_15.matcher(idCard).matches()) {
            // 15-digit numbers hold a two-digit year at positions 6 to 11, which is read as 19xx.
            return isBirthday("19" + idCard.substring(6, 12));
        }
        return false;
    }

    /**
     * yyyyMMdd 是否为 1900 年以后、不晚于今天的真实日期
     */
    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing rejects dates such as 19900230 instead of rolling them into March.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            // Valid range is 1900-01-01 through now. The parsed date is midnight, so a birth date
            // of today passes.
            return birthday.after(format.parse("18991231")) && !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}

/*
 * Null-safe emptiness test; whitespace-only strings such as " " count as non-empty.
 */
package com.melsarix.ka.android.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 字符串是否为空: null 或长度为 0 时返回 true
     * 
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

/*
 * Reads and writes string values in the private "share_data" SharedPreferences file. put stores
 * value.toString(), so numbers and booleans come back from get as strings.
 */
package com.melsarix.ka.android.util;

import android.content.Context;

/**
 * SharedPreferences 工具类, 所有数据以字符串存在同一个文件中
 */
public class SPUtils {

    /**
     * 保存在手机里的文件名
     */
    private static final String FILE_NAME = "share_data";

    /**
     * 保存数据 (value.toString())
     * 
     * @param context
     * @param key
     * @param value
     */
    public static void put(Context context, String key, Object value) {
        // apply writes to disk asynchronously, but a get right afterwards already sees the new
        // value. A null value throws NullPointerException at toString.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value.toString()).apply();
    }

    /**
     * 读取数据
     * 
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static Object get(Context context, String key, String defaultValue) {
        // getString throws ClassCastException if the key holds a non-string value.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}

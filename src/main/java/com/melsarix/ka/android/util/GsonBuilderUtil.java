/*
 * Each call builds a new Gson instance; nothing is cached.
 */
package com.melsarix.ka.android.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSONUtils 使用的 Gson: 日期按服务器格式 JSONUtils.DEFAULT_DATE_PATTERN ("yyyy-MM-dd HH:mm:ss SSS") 读写
 */
public class GsonBuilderUtil {

    public static Gson create() {
        return new GsonBuilder().setDateFormat(JSONUtils.DEFAULT_DATE_PATTERN).create();
    }
}

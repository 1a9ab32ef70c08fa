/*
 * Converts a parameter map into HttpClient NameValuePair objects, as used by
 * URLEncodedUtils.format in BaseActivity.buildUlr.
 */
package com.melsarix.ka.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Map 工具类
 */
public class MapUtils {

    /**
     * 把参数 Map 转换为表单提交用的 NameValuePair 列表
     * 
     * @param params
     * @return
     */
    public static List<NameValuePair> converMapToNameValues(Map<String, String> params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Order follows the map's iteration order. A null map throws NullPointerException, while
        // null values become pairs with a null value.
        for (Entry<String, String> entry : params.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}

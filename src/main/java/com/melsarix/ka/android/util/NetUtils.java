/*
 * Reports whether the active network is connected; having no active network returns false.
 * Querying ConnectivityManager requires the ACCESS_NETWORK_STATE permission.
 */
package com.melsarix.ka.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetUtils {

    /**
     * 网络是否已连接
     * 
     * @param context
     * @return
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

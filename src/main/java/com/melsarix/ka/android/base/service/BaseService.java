/*
 * Android service base that holds a session cookie and builds common request data for subclasses.
 * init reads the stored MELSARIX_KA value from shared preferences and, when one is present, wraps
 * it in a cookie store inside the shared cookie field, which can then be passed to the HttpUtils
 * calls. getBaseParams supplies platform, app version and device id for each request, and
 * getBaseUrl gives the server root.
 */
package com.melsarix.ka.android.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.melsarix.ka.android.util.MyCookie;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class BaseService extends Service {

    protected MyCookie cookie;

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Keeps any existing MyCookie object and replaces only its cookie store; with no stored value
     * the field is left as it was, possibly null.
     */
    public void init() {
        String cookieStr = (String) SPUtils.get(
                getApplicationContext(), "MELSARIX_KA", "");
        if (!StringUtils.isEmpty(cookieStr)) {
            if (cookie == null) {
                cookie = new MyCookie();
            }

            BasicCookieStore cookies = new BasicCookieStore();
            cookies.addCookie(new BasicClientCookie("MELSARIX_KA", cookieStr));
            cookie.setUserCookie(cookies);
        }
    }
    
    /**
     * 获取版本
     * 
     * @return
     */
    public String getVersion() {
        // Returns the manifest versionName, or an empty string if the package lookup fails.
        PackageManager packageManager = getPackageManager();
        String version = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    public Map<String, String> getBaseParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platfrom", "ANDROID");
        params.put("clientVersion", getVersion());
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        params.put("deviceId", deviceId);
        return params;
    }
    
    /**
     * The ka.baseUrl system property overrides the built-in default root.
     */
    public String getBaseUrl() {
        return System.getProperty("ka.baseUrl", "http://www.service.example");
    }

    public void setCookie(MyCookie cookie) {
        this.cookie = cookie;
    }
    
}

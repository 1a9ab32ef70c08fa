/*
 * Base for the app's activities. Each instance registers with BaseApplication in onCreate and
 * unregisters in onDestroy, so exit() can close every open page. init() must be called before
 * appContext is used, because onCreate does not call it; it also restores the saved MELSARIX_KA
 * value into a MyCookie. setCookie writes that value back through SPUtils, so the next init() sees
 * it. The static getVersion and getBaseParams need only a Context, which lets
 * CrashExceptionHandler reuse them outside any activity.
 */
package com.melsarix.ka.android.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.MapUtils;
import com.melsarix.ka.android.util.MyCookie;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 所有页面的基类: 应用上下文, 会话 cookie, 服务器地址, 公共参数和页面跳转
 */
public class BaseActivity extends Activity {

    /**
     * 会话 cookie 在 SharedPreferences 中的 key
     */
    private static final String COOKIE_KEY = "MELSARIX_KA";

    /**
     * doActivity(cls, false) 打开页面时使用的 requestCode
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Set only by init() and null until then.
     */
    protected BaseApplication appContext;

    /**
     * Null until init() finds a saved value or setCookie is called, and setCookie(null) leaves it
     * null again.
     */
    protected MyCookie cookie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // exit() 依靠这个列表关闭所有页面
        ((BaseApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁的页面不再留在 exit() 的列表中
        ((BaseApplication) getApplication()).removeActivity(this);
    }

    /**
     * 初始化应用上下文, 并读取保存的会话 cookie (没有保存时 cookie 为 null)
     */
    public void init() {
        appContext = (BaseApplication) getApplication();

        // The empty default makes a missing key and a saved empty value behave the same: in both
        // cases cookie is left as it was.
        String cookieStr = (String) SPUtils.get(
                getApplicationContext(), COOKIE_KEY, "");
        if (!StringUtils.isEmpty(cookieStr)) {
            // An existing MyCookie is reused, but its store is replaced, so any other cookies it
            // held are dropped.
            if (cookie == null) {
                cookie = new MyCookie();
            }

            // The store holds exactly one cookie, named COOKIE_KEY; this code sets no domain or
            // path on it.
            BasicCookieStore cookies = new BasicCookieStore();
            cookies.addCookie(new BasicClientCookie(COOKIE_KEY, cookieStr));
            cookie.setUserCookie(cookies);
        }
    }

    /**
     * 获取版本
     * 
     * @return
     */
    public String getVersion() {
        return getVersion(this);
    }

    /**
     * 公共请求参数, 每次返回新的 map
     */
    public Map<String, String> getBaseParams() {
        return getBaseParams(this);
    }

    /**
     * 版本号 (versionName)
     */
    public static String getVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays "" when the package lookup fails, so a lookup failure never propagates.
        String version = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 公共请求参数 (平台, 版本, 设备号), 每次返回新的 map; 崩溃上报也用它
     */
    public static Map<String, String> getBaseParams(Context context) {
        // A new HashMap is built on every call, so callers can add keys such as "exception"
        // without affecting other requests; keys go out exactly as written here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("platfrom", BaseApplication.PLAT_FROM);
        params.put("clientVersion", getVersion(context));

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null, and HashMap stores a null value as is.
        String deviceId = tm.getDeviceId();
        params.put("deviceId", deviceId);
        return params;
    }

    /**
     * 服务器地址, 系统属性 ka.baseUrl 可以指向别的服务器
     */
    public String getBaseUrl() {
        // The property is read on every call, so setting it at runtime redirects all later
        // requests.
        return System.getProperty("ka.baseUrl", BaseApplication.SERVER_NAME);
    }

    /**
     * CDN 地址, 系统属性 ka.cdnUrl 可以指向别的服务器
     */
    public String getCdnUrl() {
        return System.getProperty("ka.cdnUrl", BaseApplication.CDN_SERVER_NAME);
    }

    /**
     * 带公共参数的地址: baseUrl + path + "?" + 公共参数, 调用者再拼接 "&..."
     */
    public String buildUlr(String path) {
        // Example: path "/a.do" gives baseUrl + "/a.do?platfrom=..&clientVersion=..&deviceId=..".
        // The parameter order follows HashMap iteration, so it is not fixed.
        return getBaseUrl() + path + "?"
                + URLEncodedUtils.format(MapUtils.converMapToNameValues(getBaseParams()), "UTF-8");
    }

    public MyCookie getCookie() {
        return cookie;
    }

    /**
     * 保存会话 cookie, 下次启动 (和 BaseService.init) 从 SharedPreferences 读取
     */
    public void setCookie(MyCookie cookie) {
        this.cookie = cookie;
        String cookieStr = "";
        // Only the cookie named COOKIE_KEY is kept, and if several share that name the last one
        // wins. A null MyCookie or store saves "", which init() then ignores.
        if (cookie != null && cookie.getUserCookie() != null) {
            for (Cookie c : cookie.getUserCookie().getCookies()) {
                if (COOKIE_KEY.equals(c.getName())) {
                    cookieStr = c.getValue();
                }
            }
        }
        // Always writes, so passing null clears the stored session.
        SPUtils.put(getApplicationContext(), COOKIE_KEY, cookieStr);
    }

    /**
     * 打开页面并关闭当前页面
     */
    public void doActivity(Class<?> cls) {
        doActivity(cls, null, true);
    }

    /**
     * isFinish 为 false 时以 startActivityForResult 打开页面, 当前页面保留
     */
    public void doActivity(Class<?> cls, boolean isFinish) {
        doActivity(cls, null, isFinish);
    }

    /**
     * 带参数打开页面并关闭当前页面
     */
    public void doActivity(Class<?> cls, Map<String, Object> params) {
        doActivity(cls, params, true);
    }

    /**
     * 带参数打开页面, 每个值作为 Serializable extra 放入 Intent
     */
    public void doActivity(Class<?> cls, Map<String, Object> params, boolean isFinish) {
        // Every map value must be Serializable or the cast throws ClassCastException; null values
        // pass the cast.
        Intent intent = new Intent(this, cls);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        // With isFinish the current page closes after starting the next one. Otherwise it stays
        // open and receives the result under REQUEST_CODE in onActivityResult.
        if (isFinish) {
            startActivity(intent);
            finish();
        } else {
            startActivityForResult(intent, REQUEST_CODE);
        }
    }
}

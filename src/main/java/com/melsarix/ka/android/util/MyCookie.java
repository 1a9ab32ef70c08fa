/*
 * Serializable wrapper around one BasicCookieStore, which BaseActivity fills with the saved
 * MELSARIX_KA cookie and reads back in setCookie.
 */
package com.melsarix.ka.android.util;

import java.io.Serializable;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * 用户会话 cookie (MELSARIX_KA) 的持有者
 */
public class MyCookie implements Serializable {

    private static final long serialVersionUID = 1L;

    private BasicCookieStore userCookie;

    public BasicCookieStore getUserCookie() {
        return userCookie;
    }

    public void setUserCookie(BasicCookieStore userCookie) {
        this.userCookie = userCookie;
    }
}

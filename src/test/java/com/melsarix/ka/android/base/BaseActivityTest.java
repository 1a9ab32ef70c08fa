/*
 * Robolectric tests of BaseActivity behaviour, seen through ToolDKActivity_: cookie sharing
 * between screens, the application's list of screens, and the two doActivity forms. Each test
 * opens screens through the Steps helpers and checks the result through shadows or reflection.
 */
package com.melsarix.ka.android.base;

import android.content.Intent;

import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.MyCookie;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.tool.activity.ToolDKActivity_;
import com.melsarix.ka.android.view.tool.activity.ToolGZActivity_;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BaseActivity through a screen of the app (ToolDKActivity_). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private ToolDKActivity_ open() {
        // A null Intent is enough, since none of these tests needs extras.
        return Steps.open(ToolDKActivity_.class, null);
    }

    @Test
    public void cookieNullUntilSetThenSeenByNextScreen() {
        ToolDKActivity_ first = open();
        // A fresh screen sees no cookie before any is set.
        assertNull(first.getCookie());
        BasicCookieStore store = new BasicCookieStore();
        store.addCookie(new BasicClientCookie("MELSARIX_KA", "session-42"));
        MyCookie cookie = new MyCookie();
        cookie.setUserCookie(store);
        first.setCookie(cookie);

        // A second, separately opened screen returns the cookie set on the first, so the cookie
        // outlives a single activity instance.
        MyCookie seen = open().getCookie();
        assertEquals("MELSARIX_KA", seen.getUserCookie().getCookies().get(0).getName());
        assertEquals("session-42", seen.getUserCookie().getCookies().get(0).getValue());
    }

    @Test
    public void destroyedScreenLeavesTheAppsListOfScreens() throws Exception {
        ActivityController<ToolDKActivity_> screen = Robolectric.buildActivity(ToolDKActivity_.class).setup();
        // mList is private in BaseApplication, so it is read by reflection; renaming the field
        // breaks this test.
        Field list = BaseApplication.class.getDeclaredField("mList");
        list.setAccessible(true);
        assertTrue(((List<?>) list.get(Steps.app())).contains(screen.get()));
        // Only after the lifecycle runs through to destroy is the screen expected to be gone from
        // the list.
        screen.pause().stop().destroy();
        assertFalse(((List<?>) list.get(Steps.app())).contains(screen.get()));
    }

    @Test
    public void doActivityStartsAndFinishesWithMapExtras() {
        ToolDKActivity_ a = open();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("toUrl", "/page");
        params.put("id", 7L);
        // The map form turns each entry into an extra: "/page" becomes a String extra and 7L a
        // long extra.
        a.doActivity(ToolGZActivity_.class, params);
        Intent started = Steps.started(a);
        assertEquals(ToolGZActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("/page", started.getStringExtra("toUrl"));
        assertEquals(7L, started.getLongExtra("id", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void doActivityNotFinishingStartsForResultAndStays() {
        ToolDKActivity_ a = open();
        // Passing false keeps the caller open, and the start is made for a result, so it shows up
        // in getNextStartedActivityForResult with a non-negative request code.
        a.doActivity(ToolGZActivity_.class, false);
        ShadowActivity.IntentForResult started = Steps.shadow(a).getNextStartedActivityForResult();
        assertEquals(ToolGZActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.requestCode >= 0);
        assertFalse(a.isFinishing());
    }
}

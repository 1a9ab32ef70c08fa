/*
 * Opens the me screen for a logged-in user and for a guest, and checks what it shows and which
 * screen each row starts. The dot checks rely on the server offering 101 while the same version is
 * stored under UPDATE_VERSION_FLAG, and on the new user's unread messages. Both dots must be gone
 * once the about screen returns RESULT_OK. Started intents are read back with Steps.started and
 * named with Steps.screenOf.
 */
package com.melsarix.ka.android.view.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.AboutActivity_;
import com.melsarix.ka.android.view.user.activity.LoginActivity_;
import com.melsarix.ka.android.view.user.activity.MeActivity_;
import com.melsarix.ka.android.view.user.activity.MessageActivity_;
import com.melsarix.ka.android.view.user.activity.RegistActivity_;
import com.melsarix.ka.stubs.server.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The me page (MeActivity): name, the new-version and new-message dots, and where its rows lead. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    /**
     * Puts the server version back to 100 after the dot test raised it to 101.
     */
    @After
    public void noUpdate() {
        AppTestSupport.server().app.version = "100";
    }

    /**
     * Opens with a null intent; each test first sets up the user, either as a guest or logged in.
     */
    private static MeActivity_ me() {
        return Steps.open(MeActivity_.class, null);
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Returns the intent the click started, as Steps.started reports it, so callers can check its
     * target with Steps.screenOf.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return Steps.started(a);
    }

    @Test
    public void mePageShowsTheUserAndDotsThatGoOnceSeen() {
        AppTestSupport.server().app.version = "101";
        SPUtils.put(Steps.app(), "UPDATE_VERSION_FLAG", "101");     // declined on the splash before
        User user = Steps.loggedIn(Steps.newUser("pw123456", null));
        MeActivity_ me = me();
        assertEquals(user.userName, Steps.text(me, R.id.meUserName));
        // For a registered user the register row is GONE; the guest test expects it VISIBLE.
        assertEquals(View.GONE, visibility(me, R.id.goRegister));
        assertEquals(View.VISIBLE, visibility(me, R.id.showUpdateImage));
        assertEquals(View.VISIBLE, visibility(me, R.id.showMessageImage));

        Intent messages = click(me, R.id.myMessage);
        assertEquals(MessageActivity_.class.getName(), Steps.screenOf(messages));
        Intent about = click(me, R.id.about);
        assertEquals(AboutActivity_.class.getName(), Steps.screenOf(about));
        // Only the about screen's result is delivered, yet both dots must be gone afterwards, so
        // the test expects MeActivity to refresh both dots on that result.
        Steps.shadow(me).receiveResult(about, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, visibility(me, R.id.showUpdateImage));
        assertEquals(View.GONE, visibility(me, R.id.showMessageImage));
    }

    @Test
    public void guestIsShownAsGuestAndSentToRegister() {
        Steps.guest();
        MeActivity_ me = me();
        // Only the prefix is fixed here, so startsWith is used rather than comparing the whole
        // name.
        assertTrue(Steps.text(me, R.id.meUserName).startsWith("游客:"));
        assertEquals(View.VISIBLE, visibility(me, R.id.goRegister));
        Intent regist = click(me, R.id.meHeader);
        assertEquals(RegistActivity_.class.getName(), Steps.screenOf(regist));
        // The register intent carries from=me, just as the login intent does in the next test.
        assertEquals("me", regist.getStringExtra("from"));
    }

    @Test
    public void feedbackOpensThroughUmengAndLogOutOpensLogin() {
        Steps.guest();
        MeActivity_ me = me();
        me.findViewById(R.id.feedBack).performClick();
        // The feedback click can be seen only through a log line with the tag FeedbackAgent and
        // the message startFeedbackActivity, so this check holds only while that exact line is
        // written.
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").stream().anyMatch(l -> "startFeedbackActivity".equals(l.msg)));
        Intent login = click(me, R.id.loginOut);
        assertEquals(LoginActivity_.class.getName(), Steps.screenOf(login));
        assertEquals("me", login.getStringExtra("from"));
    }
}

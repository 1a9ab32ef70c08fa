package com.melsarix.ka.android.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.android.view.main.activity.LoadActivity_;
import com.melsarix.ka.android.view.user.activity.LoginActivity_;
import com.melsarix.ka.stubs.server.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.atomic.AtomicInteger;

/** Steps the tests of the home and user screens share: the phone's device, the splash, a log-in, a screen's texts. */
public final class Steps {

    private static final AtomicInteger SEQ = new AtomicInteger();

    private Steps() {
    }

    /** A new device id for this test's phone (a new device is a new guest); returns it. */
    public static String newDevice() {
        String id = "test-device-" + SEQ.incrementAndGet();
        ShadowTelephonyManager tm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId(id);
        return id;
    }

    /** The splash as the launcher opens it, run until it leaves; returns the intent of the screen it opens. */
    public static Intent splash() {
        AppTestSupport.server();
        final LoadActivity_ load = Robolectric.buildActivity(LoadActivity_.class).setup().get();
        AppTestSupport.waitFor(load::isFinishing);
        return started(load);
    }

    /** A registered user the server holds, with a new name. */
    public static User newUser(String password, String email) {
        User u = new User();
        u.userName = "user" + SEQ.incrementAndGet();
        u.password = password;
        u.email = email;
        return AppTestSupport.server().state.add(u);
    }

    /** A new device, the splash, then the user logged in through the login screen (opened from the me page). */
    public static User loggedIn(User user) {
        newDevice();
        splash();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class).putExtra("from", "me");
        final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        type(login, com.melsarix.ka.R.id.userNameText, user.userName);
        type(login, com.melsarix.ka.R.id.passwordText, user.password);
        login.findViewById(com.melsarix.ka.R.id.loginButton).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        started(login);
        return user;
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The next screen an activity started (null if none). */
    public static Intent started(Activity a) {
        ShadowActivity s = Shadow.extract(a);
        return s.getNextStartedActivity();
    }

    /** The next screen an activity started for a result (null if none). */
    public static Intent startedForResult(Activity a) {
        ShadowActivity s = Shadow.extract(a);
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    public static String screenOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The texts shown in a view tree, one a line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }
}

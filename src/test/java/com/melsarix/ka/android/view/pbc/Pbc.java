/*
 * Holds the steps the credit-centre tests share. These are a fresh guest with the centre reset,
 * the stored credit account, captchas read from the server, a full login through the login screen,
 * and a wait for the next screen. The static api is set by startApp and read by the tests, so
 * startApp must run first, as each test class does in its @Before.
 */
package com.melsarix.ka.android.view.pbc;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.pbc.activity.PbcLoginActivity_;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
import com.melsarix.ka.stubs.server.PbcApi;

import org.robolectric.shadows.ShadowActivity;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.type;

/** What the pbc tests share: the app started on a new device, the stand-in centre, and the login screen. */
final class Pbc {

    /**
     * Set again by every startApp and null before the first one.
     */
    static PbcApi api;

    private Pbc() {
    }

    /** The app started on a new device (a guest with its session and app index); the credit centre back at its seed. */
    static void startApp() {
        Steps.guest();
        // The reset follows the new guest, so every test begins from the seeded accounts whatever
        // earlier tests changed.
        api = AppTestSupport.server().api(PbcApi.class);
        api.reset();
    }

    static UserPbcInfo account() {
        return Steps.app().getDefaultUserPbcInfo();
    }

    /** The session's captcha once the screen has drawn a new one (other than before). */
    static String captcha(String before) {
        // Passing the captcha seen before the screen opened means the wait ends only on the newly
        // drawn one, never on a leftover from an earlier screen; null accepts any captcha.
        waitFor(() -> captcha() != null && !captcha().equals(before));
        return captcha();
    }

    static String captcha() {
        return Steps.captcha(PbcApi.CAPTCHA);
    }

    /** Opens the login screen, logs in and waits until it has moved on. */
    static PbcLoginActivity_ login(String loginname, String password) {
        // Read before opening, because opening the screen draws the captcha this login must type.
        String before = captcha();
        PbcLoginActivity_ a = Steps.open(PbcLoginActivity_.class, null);
        login(a, loginname, password, captcha(before));
        waitFor(a::isFinishing);
        return a;
    }

    static void login(PbcLoginActivity_ a, String loginname, String password, String code) {
        type(a, R.id.userNameText, loginname);
        type(a, R.id.passwordText, password);
        type(a, R.id.pbcTextValidateCode, code);
        ((CheckBox) a.findViewById(R.id.pbcLoginAgreementCheckbox)).setChecked(true);
        a.findViewById(R.id.loginButton).performClick();
    }

    /** Waits until the screen started last is the given one (a started it, for a result or not); returns its intent. */
    static Intent started(Activity a, Class<?> screen) {
        waitFor(() -> {
            // Peeking leaves the queue untouched while polling. Only when the wanted screen is at
            // the head is it taken with getNextStartedActivityForResult, so a different head keeps
            // the wait going.
            ShadowActivity.IntentForResult n = shadow(a).peekNextStartedActivityForResult();
            return n != null && n.intent.getComponent() != null && screen.getName().equals(n.intent.getComponent().getClassName());
        });
        return shadow(a).getNextStartedActivityForResult().intent;
    }
}

package com.melsarix.ka.android.view.pbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.MyCookie;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.pbc.activity.PbcLoginActivity_;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
import com.melsarix.ka.stubs.server.PbcApi;
import com.melsarix.ka.stubs.server.StubServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;

/** What the pbc tests share: the app started as LoadActivity leaves it, the stand-in centre, and the login screen. */
final class Pbc {

    static StubServer server;
    static PbcApi api;
    /** the app's session cookie (MELSARIX_KA) */
    static String cookie;

    private Pbc() {
    }

    /** A fresh guest session and app index, as LoadActivity stores them; the credit centre back at its seed. */
    static void startApp() throws Exception {
        server = AppTestSupport.server();
        api = server.api(PbcApi.class);
        api.reset();
        MyCookie c = new MyCookie();
        Map<String, String> params = new HashMap<String, String>();
        params.put("guest", "1");
        params.put("deviceId", UUID.randomUUID().toString());
        String result = HttpUtils.doPost(server.getBaseUrl() + "/about/index", params, c);
        app().setAppIndex(JSONUtils.fromJson(JSONUtils.getData(result).get("about").toString(), AppIndex.class));
        cookie = c.getUserCookie().getCookies().get(0).getValue();
        SPUtils.put(app(), "MELSARIX_KA", cookie);
    }

    static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    static UserPbcInfo account() {
        return app().getDefaultUserPbcInfo();
    }

    /** The shadow of a screen (Shadows.shadowOf does not compile against API 25 here). */
    static ShadowActivity shadow(Activity a) {
        return Shadow.extract(a);
    }

    /** The session's captcha once the screen has drawn a new one (other than before). */
    static String captcha(String before) {
        waitFor(() -> server.captchaOf(cookie, PbcApi.CAPTCHA) != null && !server.captchaOf(cookie, PbcApi.CAPTCHA).equals(before));
        return server.captchaOf(cookie, PbcApi.CAPTCHA);
    }

    static String captcha() {
        return server.captchaOf(cookie, PbcApi.CAPTCHA);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Clicks the confirm button of the latest SweetAlertDialog. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.confirm_button).performClick();
    }

    /** Opens the login screen, logs in and waits until it has moved on. */
    static PbcLoginActivity_ login(String loginname, String password) {
        String before = captcha();
        PbcLoginActivity_ a = Robolectric.buildActivity(PbcLoginActivity_.class).setup().get();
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
            ShadowActivity.IntentForResult n = shadow(a).peekNextStartedActivityForResult();
            return n != null && n.intent.getComponent() != null && screen.getName().equals(n.intent.getComponent().getClassName());
        });
        return shadow(a).getNextStartedActivityForResult().intent;
    }
}

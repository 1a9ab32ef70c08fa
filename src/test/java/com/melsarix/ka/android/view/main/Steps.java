/*
 * Gives the tests one shared set of steps for driving the app under Robolectric. These cover new
 * device ids, the splash that makes a guest, server users and login, building screens, reading
 * text from view trees, dialogs and toasts, server captchas, photo files and the share round trip.
 * Screens are chained by reading the intent an activity started last and passing it to open, so a
 * flow runs as open, click, started, open. Server state and waiting go through AppTestSupport.
 */
package com.melsarix.ka.android.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.common.activity.ShareWindow;
import com.melsarix.ka.android.view.common.activity.ShareWindow_;
import com.melsarix.ka.android.view.main.activity.LoadActivity_;
import com.melsarix.ka.android.view.user.activity.LoginActivity_;
import com.melsarix.ka.stubs.server.ShareApi;
import com.melsarix.ka.stubs.server.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Steps the tests share: the phone's device and the splash, a log-in, screens and their texts, dialogs, toasts, a share. */
public final class Steps {

    /**
     * One counter serves both newDevice and newUser, so ids never repeat within a run. For
     * example, two newDevice calls followed by newUser give test-device-1, test-device-2 and
     * user3.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    private Steps() {
    }

    public static BaseApplication app() {
        // Under Robolectric the application is the app's own BaseApplication, so the cast reaches
        // its stored accounts, city and balance.
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** A new device id for this test's phone (a new device is a new guest); returns it. */
    public static String newDevice() {
        String id = "test-device-" + SEQ.incrementAndGet();
        // The telephony shadow makes the phone's device id read back as this value from then on.
        ShadowTelephonyManager tm = Shadow.extract(app().getSystemService(Context.TELEPHONY_SERVICE));
        tm.setDeviceId(id);
        return id;
    }

    /** The splash as the launcher opens it, run until it leaves; returns the intent of the screen it opens. */
    public static Intent splash() {
        AppTestSupport.server();
        LoadActivity_ load = open(LoadActivity_.class, null);
        // The splash finishes itself once its startup work is done, so isFinishing marks that
        // point, and started reports the screen it handed over to.
        waitFor(load::isFinishing);
        return started(load);
    }

    /** The app started on a new device: a new guest with its session and the app index; returns the splash's next screen. */
    public static Intent guest() {
        newDevice();
        return splash();
    }

    /** A registered user the server holds, with a new name. */
    public static User newUser(String password, String email) {
        User u = new User();
        u.userName = "user" + SEQ.incrementAndGet();
        u.password = password;
        u.email = email;
        return AppTestSupport.server().state.add(u);
    }

    /** A new guest, then the user logged in through the login screen (opened from the me page). */
    public static User loggedIn(User user) {
        guest();
        // The login screen is built with from set to me, the way the me page opens it.
        LoginActivity_ login = open(LoginActivity_.class, new Intent().putExtra("from", "me"));
        logIn(login, user.userName, user.password);
        waitFor(login::isFinishing);
        // Reads and drops the intent the login screen started after success.
        started(login);
        return user;
    }

    /** A login screen's agreement link opens the agreement; returns that screen once its text (two parts or more) has come. */
    public static Activity agreement(Activity login, int link, Class<? extends Activity> screen) {
        login.findViewById(link).performClick();
        // The agreement screen is built from the exact intent the link started, so any extras it
        // carries reach it.
        Activity agreement = open(screen, started(login));
        // The text arrives asynchronously, and the 二、 heading after a line break shows that at
        // least the second part has loaded.
        waitFor(() -> text(agreement, R.id.pbcAgreementContext).contains("\n二、"));
        return agreement;
    }

    /** The name and the password typed into the login screen, then 登录 tapped. */
    public static void logIn(Activity login, String name, String password) {
        type(login, R.id.userNameText, name);
        type(login, R.id.passwordText, password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** A screen built as the app builds it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen has its
        // views inflated and onResume done.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** shadowOf(activity) (the overloads of Shadows.shadowOf name types after API 25 and do not compile here). */
    public static ShadowActivity shadow(Activity a) {
        return Shadow.extract(a);
    }

    /** A screen opened (by intent) for a result has finished: its result goes back to the opener. */
    public static void backTo(Activity opener, Intent intent, Activity screen) {
        // Delivers the finished screen's result code and data to the opener's onActivityResult.
        // The intent must be the one the opener started for a result, so that its request code
        // matches.
        shadow(opener).receiveResult(intent, shadow(screen).getResultCode(), shadow(screen).getResultIntent());
    }

    /** The screen an activity started last, for a result or not (null if none). */
    public static Intent started(Activity a) {
        // Removes the intent it returns from the shadow's queue. A second call returns the next
        // started intent, or null.
        return shadow(a).getNextStartedActivity();
    }

    public static String screenOf(Intent intent) {
        // A null intent gives null, so a click that started nothing reads as null in assertEquals.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The texts shown in a view tree, one a line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden text
        // never reaches the result.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add nothing, and every other text ends with a newline; texts "a", ""
        // and "b" give "a\nb\n".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** The texts of the latest dialog ("" if none). */
    public static String dialogTexts() {
        // The decor view spans the whole dialog window, so its title, message and buttons are all
        // collected.
        return ShadowDialog.getLatestDialog() == null ? "" : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Clicks the confirm button of the latest dialog. */
    public static void confirm() {
        // Throws a NullPointerException if no dialog has been shown yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    public static void waitToast(String text) {
        // Compares only against the latest toast, so a matching toast that a later toast has
        // replaced does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The captcha of a purpose that the server last drew for the app's session (its stored cookie). */
    public static String captcha(String purpose) {
        // The session cookie the app keeps in SPUtils under MELSARIX_KA tells the server which
        // session's captcha to return.
        return AppTestSupport.server().captchaOf((String) SPUtils.get(app(), "MELSARIX_KA", ""), purpose);
    }

    /** A JPEG photo on the phone, 150 high. */
    public static File photo(String name, int width) throws IOException {
        File photo = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is blank, so photos differ only by their width and the fixed height of
            // 150.
            Bitmap.createBitmap(width, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** The share button opens ShareWindow, which hands back the target chosen (with the intent that opened it). */
    public static void share(Activity screen, int button, int target) {
        screen.findViewById(button).performClick();
        Intent window = started(screen);
        // Checks that the share window opened and answers it without building it: the chosen
        // target travels as the result code and the window's own intent comes back as the data.
        assertEquals(ShareWindow_.class.getName(), screenOf(window));
        shadow(screen).receiveResult(window, target, window);
    }

    /** Shared to QQ through the share button: returns the intent to the QQ app. */
    public static Intent shareToQq(Activity screen, int button) {
        share(screen, button, ShareWindow.QQ);
        Intent qq = started(screen);
        // The next started intent must name the target app's package, so a share routed anywhere
        // else fails here.
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        return qq;
    }

    /** The QQ app reports the share done: the reward of the day's first share comes. */
    public static void qqReportsTheShareDone(Activity screen, Intent qq) {
        // Returns RESULT_OK with a tauth_response whose ret is 0 to the screen as the share app's
        // reply.
        shadow(screen).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("tauth_response", "{\"ret\":0}"));
        waitToast("+" + ShareApi.REWARD + "瓜子");
        // the app shows the toast, then keeps the new balance on its background thread
        waitFor(() -> app().getGuaZiInfo() != null && app().getGuaZiInfo().getBalance() == ShareApi.REWARD);
    }
}

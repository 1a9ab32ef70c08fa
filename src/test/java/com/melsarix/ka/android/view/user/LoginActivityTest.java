/*
 * Logs in on the screen opened with from=load and checks the result in three places: the screen
 * started next, the application's UserInfo, and the session the stub server holds for the cookie
 * saved in shared preferences. A second test checks the local refusals for a blank name and an
 * empty password, which appear as toasts at once. It then checks the server's refusal of a wrong
 * password, which must leave the screen open.
 */
package com.melsarix.ka.android.view.user;

import android.content.Intent;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.user.activity.LoginActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Log-in (LoginActivity), as the splash opens it: RSA-encrypted name and password, a new session for the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity_ loginScreen() {
        Steps.guest();
        return Steps.open(LoginActivity_.class, new Intent().putExtra("from", "load"));
    }

    @Test
    public void loginFromSplashOpensHome() {
        User user = Steps.newUser("pass1234", null);
        LoginActivity_ a = loginScreen();
        Steps.logIn(a, user.userName, "pass1234");
        waitFor(a::isFinishing);
        assertEquals(MainActivity_.class.getName(), Steps.screenOf(Steps.started(a)));
        assertEquals(user.userName, Steps.app().getUserInfo().getUserName());
        assertEquals(UserInfo.UserStatus.NORMAL, Steps.app().getUserInfo().getUserStatus());
        // The cookie is read under MELSARIX_KA with an empty default. The server must map it back
        // to this user's id, which proves the session itself was stored and not just the name.
        String cookie = (String) SPUtils.get(Steps.app(), "MELSARIX_KA", "");
        assertEquals(Long.valueOf(user.id), AppTestSupport.server().session(cookie).getUserId());
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordGetsTheServersMessage() {
        User user = Steps.newUser("pass1234", null);
        LoginActivity_ a = loginScreen();
        // A single space gets the empty-name toast, so the name counts as empty when it is only
        // whitespace.
        Steps.logIn(a, " ", "pass1234");
        // These two toasts are read without waiting, so both checks finish inside the click,
        // before any request to the server.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        Steps.logIn(a, user.userName, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        Steps.logIn(a, user.userName, "wrong");
        Steps.waitToast("账号或密码错误");
        assertFalse(a.isFinishing());
    }
}

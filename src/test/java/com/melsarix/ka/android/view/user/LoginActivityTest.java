package com.melsarix.ka.android.view.user;

import android.content.Intent;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.user.activity.LoginActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Log-in (LoginActivity), as the splash opens it: RSA-encrypted name and password, a new session for the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity_ loginScreen() {
        Steps.newDevice();
        Steps.splash();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class).putExtra("from", "load");
        return Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
    }

    private void login(LoginActivity_ a, String name, String password) {
        Steps.type(a, R.id.userNameText, name);
        Steps.type(a, R.id.passwordText, password);
        a.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void loginFromSplashOpensHome() {
        User user = Steps.newUser("pass1234", null);
        LoginActivity_ a = loginScreen();
        login(a, user.userName, "pass1234");
        waitFor(a::isFinishing);
        assertEquals(MainActivity_.class.getName(), Steps.screenOf(Steps.started(a)));
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(user.userName, app.getUserInfo().getUserName());
        assertEquals(UserInfo.UserStatus.NORMAL, app.getUserInfo().getUserStatus());
        String cookie = (String) SPUtils.get(app, "MELSARIX_KA", "");
        assertEquals(Long.valueOf(user.id), AppTestSupport.server().session(cookie).getUserId());
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordGetsTheServersMessage() {
        User user = Steps.newUser("pass1234", null);
        LoginActivity_ a = loginScreen();
        login(a, " ", "pass1234");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        login(a, user.userName, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        login(a, user.userName, "wrong");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}

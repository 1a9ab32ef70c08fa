/*
 * Changes a logged-in user's password and judges the result by user.password, the stub server's
 * copy of the user, not only by toasts. fromProfile clicks the profile's password row and asserts
 * that the click started the password screen. It then opens that screen itself with Steps.open.
 * The second test shows that the row refuses with a toast and starts nothing while no mobile or
 * e-mail is bound. It also shows that the password screen, opened directly, still rejects a wrong
 * old password.
 */
package com.melsarix.ka.android.view.user;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.MeDataActivity_;
import com.melsarix.ka.android.view.user.activity.MePasswordActivity_;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Changing the password: from the profile, only with a bound mobile or e-mail; the old password is checked. */
@RunWith(RobolectricTestRunner.class)
public class MePasswordActivityTest {

    private static MePasswordActivity_ fromProfile() {
        MeDataActivity_ data = Steps.open(MeDataActivity_.class, null);
        data.findViewById(R.id.myPassword).performClick();
        assertEquals(MePasswordActivity_.class.getName(), Steps.screenOf(Steps.started(data)));
        // Opened with a null intent, so the password screen needs no extras from the profile.
        return Steps.open(MePasswordActivity_.class, null);
    }

    private static void submit(MePasswordActivity_ a, String oldPassword, String newPassword) {
        Steps.type(a, R.id.oldPassword, oldPassword);
        Steps.type(a, R.id.newPassword, newPassword);
        a.findViewById(R.id.updatePassword).performClick();
    }

    @Test
    public void passwordIsChanged() {
        User user = Steps.loggedIn(Steps.newUser("old12345", "pw@example.com"));
        MePasswordActivity_ a = fromProfile();
        submit(a, "old12345", "new12345");
        waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The same User object shows the change, so the new password reached the server's record.
        assertEquals("new12345", user.password);
    }

    @Test
    public void refusedWhileNothingIsBoundAndForAWrongOldPassword() {
        User user = Steps.loggedIn(Steps.newUser("old12345", null));
        MeDataActivity_ data = Steps.open(MeDataActivity_.class, null);
        data.findViewById(R.id.myPassword).performClick();
        assertEquals("请绑定手机或者邮箱后再修改密码", ShadowToast.getTextOfLatestToast());
        // Null here means the refused click started no screen at all.
        assertNull(Steps.started(data));

        // Opened directly, which skips the profile's check, so that the test can reach the
        // old-password check, whose toast arrives only after waiting.
        MePasswordActivity_ a = Steps.open(MePasswordActivity_.class, null);
        submit(a, "wrong", "new12345");
        Steps.waitToast("原密码错误");
        assertEquals("old12345", user.password);
    }
}

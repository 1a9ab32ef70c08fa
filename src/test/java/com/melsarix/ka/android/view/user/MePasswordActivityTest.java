package com.melsarix.ka.android.view.user;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.MeDataActivity_;
import com.melsarix.ka.android.view.user.activity.MePasswordActivity_;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Changing the password: from the profile, only with a bound mobile or e-mail; the old password is checked. */
@RunWith(RobolectricTestRunner.class)
public class MePasswordActivityTest {

    private static MePasswordActivity_ fromProfile() {
        MeDataActivity_ data = Robolectric.buildActivity(MeDataActivity_.class).setup().get();
        data.findViewById(R.id.myPassword).performClick();
        assertEquals(MePasswordActivity_.class.getName(), Steps.screenOf(Steps.started(data)));
        return Robolectric.buildActivity(MePasswordActivity_.class).setup().get();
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
        assertEquals("new12345", user.password);
    }

    @Test
    public void refusedWhileNothingIsBoundAndForAWrongOldPassword() {
        User user = Steps.loggedIn(Steps.newUser("old12345", null));
        MeDataActivity_ data = Robolectric.buildActivity(MeDataActivity_.class).setup().get();
        data.findViewById(R.id.myPassword).performClick();
        assertEquals("请绑定手机或者邮箱后再修改密码", ShadowToast.getTextOfLatestToast());
        assertNull(Steps.started(data));

        MePasswordActivity_ a = Robolectric.buildActivity(MePasswordActivity_.class).setup().get();
        submit(a, "wrong", "new12345");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("old12345", user.password);
    }
}

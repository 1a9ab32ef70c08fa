/*
 * Checks the bind-email screen against the stub server's user API. The button label and the
 * prefilled address follow the logged-in user's current e-mail. A new address must be stored in
 * UserInfo as UN_BIND and appended to the server's list of sent mails. Three refusals and a resend
 * come back as toasts. Each bind call opens a fresh screen, so the pending state in the last test
 * must come from the stored user data and not from a screen kept open.
 */
package com.melsarix.ka.android.view.user;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.MeBindEmailActivity_;
import com.melsarix.ka.android.view.user.activity.MeDataActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.melsarix.ka.stubs.server.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Binding or changing the e-mail (MeBindEmailActivity): a new address waits for its binding mail. */
@RunWith(RobolectricTestRunner.class)
public class MeBindEmailActivityTest {

    /**
     * Opens a new screen every time, fills both fields and submits. It does not wait, so callers
     * wait for a toast or for the screen to finish.
     */
    private static MeBindEmailActivity_ bind(String email, String password) {
        MeBindEmailActivity_ a = Steps.open(MeBindEmailActivity_.class, null);
        Steps.type(a, R.id.myEmail, email);
        Steps.type(a, R.id.myPassword, password);
        a.findViewById(R.id.bindButton).performClick();
        return a;
    }

    @Test
    public void newAddressIsSentForBinding() {
        Steps.loggedIn(Steps.newUser("pw123456", "old@example.com"));
        MeBindEmailActivity_ a = Steps.open(MeBindEmailActivity_.class, null);
        // When the account already has an address, the button offers to change it rather than to
        // bind one.
        assertEquals("修改邮箱", Steps.text(a, R.id.bindButton));
        assertEquals("old@example.com", Steps.text(a, R.id.myEmail));

        a = bind("new@example.com", "pw123456");
        waitFor(a::isFinishing);
        assertEquals("发送绑定邮件成功,请到邮箱中绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(MeDataActivity_.class.getName(), Steps.screenOf(Steps.started(a)));
        UserInfo info = Steps.app().getUserInfo();
        assertEquals("new@example.com", info.getEmail());
        assertEquals(UserInfo.EmailStatus.UN_BIND, info.getEmailStatus());
        List<String> mails = AppTestSupport.server().api(UserApi.class).mails;
        // The list grows by one entry for each binding mail, so its last entry is the mail this
        // submit sent.
        assertEquals("new@example.com", mails.get(mails.size() - 1));
    }

    @Test
    public void boundAddressWrongPasswordAndResendWhilePending() {
        Steps.loggedIn(Steps.newUser("pw123456", "mine@example.com"));
        // Submitting the address that is already bound, with the right password, is refused with a
        // toast.
        bind("mine@example.com", "pw123456");
        Steps.waitToast("你的邮箱已经绑定,请勿重新操作");
        bind("other@example.com", "wrong");
        Steps.waitToast("密码错误");

        waitFor(bind("other@example.com", "pw123456")::isFinishing);
        MeBindEmailActivity_ pending = bind("other@example.com", "pw123456");
        assertEquals("重新发送绑定信息", Steps.text(pending, R.id.bindButton));
        Steps.waitToast("绑定邮件已重新发送,请到邮箱中绑定");
    }
}

package com.melsarix.ka.android.view.user;

import android.widget.Button;
import android.widget.TextView;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.MeBindEmailActivity_;
import com.melsarix.ka.android.view.user.activity.MeDataActivity_;
import com.melsarix.ka.android.view.user.domain.UserInfo;
import com.melsarix.ka.stubs.server.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** Binding or changing the e-mail (MeBindEmailActivity): a new address waits for its binding mail. */
@RunWith(RobolectricTestRunner.class)
public class MeBindEmailActivityTest {

    private static MeBindEmailActivity_ bind(String email, String password) {
        MeBindEmailActivity_ a = Robolectric.buildActivity(MeBindEmailActivity_.class).setup().get();
        Steps.type(a, R.id.myEmail, email);
        Steps.type(a, R.id.myPassword, password);
        a.findViewById(R.id.bindButton).performClick();
        return a;
    }

    @Test
    public void newAddressIsSentForBinding() {
        Steps.loggedIn(Steps.newUser("pw123456", "old@example.com"));
        MeBindEmailActivity_ a = Robolectric.buildActivity(MeBindEmailActivity_.class).setup().get();
        assertEquals("修改邮箱", ((Button) a.findViewById(R.id.bindButton)).getText().toString());
        assertEquals("old@example.com", ((TextView) a.findViewById(R.id.myEmail)).getText().toString());

        a = bind("new@example.com", "pw123456");
        waitFor(a::isFinishing);
        assertEquals("发送绑定邮件成功,请到邮箱中绑定", ShadowToast.getTextOfLatestToast());
        assertEquals(MeDataActivity_.class.getName(), Steps.screenOf(Steps.started(a)));
        UserInfo info = ((BaseApplication) RuntimeEnvironment.getApplication()).getUserInfo();
        assertEquals("new@example.com", info.getEmail());
        assertEquals(UserInfo.EmailStatus.UN_BIND, info.getEmailStatus());
        List<UserApi.Mail> mails = AppTestSupport.server().api(UserApi.class).mails;
        assertEquals("new@example.com", mails.get(mails.size() - 1).to);
    }

    @Test
    public void boundAddressWrongPasswordAndResendWhilePending() {
        Steps.loggedIn(Steps.newUser("pw123456", "mine@example.com"));
        bind("mine@example.com", "pw123456");
        waitFor(() -> "你的邮箱已经绑定,请勿重新操作".equals(ShadowToast.getTextOfLatestToast()));
        bind("other@example.com", "wrong");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        waitFor(bind("other@example.com", "pw123456")::isFinishing);
        MeBindEmailActivity_ pending = bind("other@example.com", "pw123456");
        assertEquals("重新发送绑定信息", ((Button) pending.findViewById(R.id.bindButton)).getText().toString());
        waitFor(() -> "绑定邮件已重新发送,请到邮箱中绑定".equals(ShadowToast.getTextOfLatestToast()));
    }
}

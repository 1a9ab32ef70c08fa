/*
 * Covers the credit-centre login with captcha and agreement, the credit account restored when a
 * user logs in on a new phone, and the account chooser. Each test starts from a fresh guest and a
 * reset centre through Pbc.startApp. Most flows end by waiting for a toast and for the screen
 * started next.
 */
package com.melsarix.ka.android.view.pbc;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcChoseUserActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcLoginActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcLoginAgreementActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcReportSuccessActvity_;
import com.melsarix.ka.android.view.pbc.domain.PbcInfoStatus;
import com.melsarix.ka.stubs.server.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.agreement;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.confirm;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 登录征信中心 (captcha, agreement) and the saved credit accounts. */
@RunWith(RobolectricTestRunner.class)
public class PbcLoginTest {

    @Before
    public void start() {
        Pbc.startApp();
    }

    @Test
    public void readsAgreementThenLogsInWithCaptcha() {
        PbcLoginActivity_ a = open(PbcLoginActivity_.class, null);
        // Reading the agreement first leaves the login screen open behind it, so the login then
        // goes through the same screen.
        agreement(a, R.id.pbcLoginAgreement, PbcLoginAgreementActivity_.class);

        // Passing null waits for any captcha the screen has drawn.
        Pbc.login(a, "zhangwei85", "zw850101", Pbc.captcha(null));
        waitToast("登录成功");
        // For this seeded account, a successful login moves on to the report screen.
        Pbc.started(a, PbcReportSuccessActvity_.class);
        assertEquals("张伟", Pbc.account().getRealName());
    }

    @Test
    public void creditAccountComesBackWithTheUsersLoginOnANewPhone() {
        // The credit login happens while a registered user is logged in, which is what lets the
        // next login bring the account back.
        User user = Steps.loggedIn(Steps.newUser("pw123456", "pbc@example.com"));
        Pbc.login("zhangwei85", "zw850101");
        // With the local credit account cleared, only the server's copy remains, and the second
        // login must restore it with status EXPIRE.
        app().setDefaultUserPbcInfo(null);                          // a new phone
        Steps.loggedIn(user);
        assertEquals(PbcInfoStatus.EXPIRE, Pbc.account().getStatus());
        // Home, opened with no intent, still routes the credit entry by the restored account, here
        // to the report screen.
        MainActivity_ home = open(MainActivity_.class, null);
        home.findViewById(R.id.mainContextZX).performClick();
        assertEquals(PbcReportSuccessActvity_.class.getName(), Steps.screenOf(Steps.started(home)));
    }

    @Test
    public void wrongCaptchaGetsServerMessage() {
        PbcLoginActivity_ a = open(PbcLoginActivity_.class, null);
        // Waiting for a drawn captcha first means "0000" is judged by the server rather than
        // refused as empty.
        Pbc.captcha(null);
        Pbc.login(a, "zhangwei85", "zw850101", "0000");
        waitToast("验证码错误");
    }

    @Test
    public void switchSetDefaultDeleteAndAddAccounts() {
        // Two logins store two accounts; card 0 holds the first one, which is not current, so
        // tapping it switches.
        Pbc.login("wangfang90", "wf900202");
        Pbc.login("zhangwei85", "zw850101");
        PbcChoseUserActivity_ a = open(PbcChoseUserActivity_.class, null);
        card(a, 0).performClick();                                 // switch: local only
        assertEquals("wangfang90", Pbc.account().getLoginname());
        assertTrue(a.isFinishing());

        a = open(PbcChoseUserActivity_.class, null);
        // Button 0 of card 0 is 设为默认账户, and its confirm dialog must be accepted before the request
        // is sent.
        button(a, 0, 0).performClick();                            // 设为默认账户 on the server
        confirm();
        waitToast("设置成功");
        assertEquals("DEFAULT", app().getUserPbcInfos().get(0).getUserType().name());
        PbcChoseUserActivity_ s = a;
        // The cards are rebuilt after the change, so the test waits for card 1's second button to
        // read 删除账户 before tapping it. s is an effectively final copy of a for use in the lambda.
        waitFor(() -> "删除账户".equals(button(s, 1, 1).getText().toString()));
        button(a, 1, 1).performClick();                            // 删除账户
        confirm();
        waitToast("删除成功");
        assertEquals(1, app().getUserPbcInfos().size());

        a.findViewById(R.id.addUser).performClick();
        // The add button reopens the credit login with fromAddUser set to yes.
        assertEquals("yes", Pbc.started(a, PbcLoginActivity_.class).getStringExtra("fromAddUser"));
    }

    private static LinearLayout card(PbcChoseUserActivity_ a, int i) {
        // The chooser's cards are the children of userLayout, in order.
        return (LinearLayout) ((LinearLayout) a.findViewById(R.id.userLayout)).getChildAt(i);
    }

    private static TextView button(PbcChoseUserActivity_ a, int card, int i) {
        // Child 3 of a card is the row of its action buttons, in order.
        return (TextView) ((LinearLayout) card(a, card).getChildAt(3)).getChildAt(i);
    }
}

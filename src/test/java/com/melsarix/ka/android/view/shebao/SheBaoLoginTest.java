/*
 * Covers the social-insurance login screen. Each test runs on a fresh guest app with no default
 * account and a login screen opened in setUp. The tests cover the city-specific form with its
 * captcha row, switching city, the data agreement (including a retry after being offline), and
 * refusals. Shared steps in CityAccountSteps fill the form and check refusals. The assertions read
 * the app's stored accounts and the stub server's record of logins.
 */
package com.melsarix.ka.android.view.shebao;

import android.app.Activity;
import android.content.Intent;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.shebao.activity.SheBaoChoseAreaActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginAgreementActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoMainActivity_;
import com.melsarix.ka.stubs.server.SheBaoApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.CityAccountSteps.CODE;
import static com.melsarix.ka.CityAccountSteps.agreementRetriedAfterOffline;
import static com.melsarix.ka.CityAccountSteps.label;
import static com.melsarix.ka.CityAccountSteps.refusesBadLogins;
import static com.melsarix.ka.CityAccountSteps.rows;
import static com.melsarix.ka.CityAccountSteps.stopsWithoutTheAppIndex;
import static com.melsarix.ka.CityAccountSteps.switchCity;
import static com.melsarix.ka.android.view.main.Steps.agreement;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.screenOf;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.api;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 社保登录: 城市的表单与验证码, 切换城市, 数据解析协议; 登录被拒绝的情形. */
@RunWith(RobolectricTestRunner.class)
public class SheBaoLoginTest {

    /**
     * Toast shown after a first successful login; adding a further account shows a different one.
     */
    private static final String LOGIN_OK = "登录成功,后台正在努力解析明细中..(最多需要20秒)";

    /**
     * A new login screen per test, created in setUp.
     */
    private Activity login;

    @Before
    public void setUp() {
        SheBaoTestSupport.startApp();
        // 首页的社保入口: 没有默认社保账户时打开登录
        login = open(SheBaoLoginActivity_.class, new Intent());
    }

    @Test
    public void logsInWithTheFormTheCityAsksForCaptchaIncluded() {
        // With no city chosen, the screen shows 北京, whose form puts the captcha on the third row.
        assertEquals("北京社保", text(login, R.id.shebaoMainHeader));
        fill(login, "110101198501010011", "010011", CODE);
        assertEquals("验证码", label(login, 2));

        login.findViewById(R.id.loginButton).performClick();

        // Login runs off the main thread, so the test waits until the overview has been started
        // before checking the toast and the stored account.
        waitFor(() -> shadow(login).peekNextStartedActivity() != null);
        waitToast(LOGIN_OK);
        assertEquals(SheBaoMainActivity_.class.getName(), screenOf(started(login)));
        assertTrue(login.isFinishing());
        assertEquals("张伟", app().getDefaultUserSheBaoInfo().getRealName());
        assertEquals(1, app().getUserSheBaoInfos().size());
    }

    @Test
    public void switchesTheLoginCity() {
        // Switching to 上海 rebuilds the form from that city's settings, which the next wait checks.
        switchCity(login, SheBaoChoseAreaActivity_.class, "上海");

        // The 上海 form has three rows and asks first for the card number, not the ID number.
        waitFor(() -> rows(login) == 3 && "社保卡号".equals(label(login, 0)));
        assertEquals("上海社保", text(login, R.id.shebaoMainHeader));
        assertEquals("提示:\n1.请使用社保卡卡号登录.\n2.初始密码为身份证号后六位.", text(login, R.id.showLoginMsg));
        // The city list fetched from the stub server holds four cities.
        assertEquals(4, app().getSheBaoCitys().size());
    }

    @Test
    public void readsTheDataAgreement() {
        Activity agreement = agreement(login, R.id.shebaoLoginAgreement, SheBaoLoginAgreementActivity_.class);
        assertTrue(text(agreement, R.id.pbcAgreementContext).startsWith("一、为了向您提供社保查询服务"));
    }

    @Test
    public void theAgreementOpenedOfflineLoadsOnRetryAndLeavesNoDialog() {
        agreementRetriedAfterOffline(login, R.id.shebaoLoginAgreement, SheBaoLoginAgreementActivity_.class);
    }

    @Test
    public void emptyFieldsAndUncheckedAgreementAreRefusedByTheApp_wrongFieldsByTheServer() {
        // Gets the captcha image, the agreement checkbox, a supplier for the server's login count
        // (read after each attempt), and valid ID and password for the cases where only one field
        // is wrong.
        refusesBadLogins(login, SheBaoApi.CAPTCHA, R.id.shebaoLoginAgreementCheckbox, () -> api().logins,
                "110101198501010011", "010011");
        // None of the refused attempts stored an account.
        assertNull(app().getDefaultUserSheBaoInfo());
    }

    @Test
    public void withoutTheAppIndexTheLoginStopsAtItsToastAndNothingIsSent() {
        fill(login, "110101198501010011", "010011", CODE);
        // The form is valid; the check passes the count lazily so it is read after the attempt.
        stopsWithoutTheAppIndex(login, () -> api().logins);
    }
}

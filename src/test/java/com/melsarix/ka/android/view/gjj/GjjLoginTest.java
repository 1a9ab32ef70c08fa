/*
 * Drives the housing fund login screen under Robolectric against the server data reached through
 * Gjj.api() and app(). setUp starts the app and opens a fresh login screen before every test. Each
 * test then fills the form, clicks or follows a link, and checks the views, the screen that gets
 * started and the accounts the application stores. Shared helpers from CityAccountSteps and Steps
 * do the polling, form filling and refusal checks, so each test only supplies its screen class,
 * view ids and expected texts.
 */
package com.melsarix.ka.android.view.gjj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.gjj.activity.GjjChoseAreaActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjLoginAgreementActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjMainActivity_;
import com.melsarix.ka.stubs.server.GjjApi;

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
import static com.melsarix.ka.android.view.gjj.Gjj.api;
import static com.melsarix.ka.android.view.gjj.Gjj.fill;
import static com.melsarix.ka.android.view.main.Steps.agreement;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.screenOf;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 公积金登录: 城市的表单与验证码, 切换城市, 数据解析协议; 登录被拒绝的情形. */
@RunWith(RobolectricTestRunner.class)
public class GjjLoginTest {

    /**
     * The login screen that setUp opens fresh for each test; tests read its views and the activity
     * it starts.
     */
    private Activity login;

    @Before
    public void setUp() {
        Gjj.startApp();
        login = Gjj.openLogin();
    }

    @Test
    public void logsInWithTheFormTheCityAsksForCaptchaIncluded() {
        assertEquals("北京公积金", text(login, R.id.gjjMainHeader));
        // The third value is the captcha CODE the server accepts. The label check that follows
        // shows the default city's form has three rows, captcha included.
        fill(login, "6210000000000001", "001100", CODE);
        assertEquals("[联名卡号, 密码, 验证码]", "[" + label(login, 0) + ", " + label(login, 1) + ", " + label(login, 2) + "]");

        login.findViewById(R.id.loginButton).performClick();

        // Login runs asynchronously, so the test polls until a started activity is queued before
        // reading it.
        waitFor(() -> shadow(login).peekNextStartedActivity() != null);
        Intent main = started(login);
        assertEquals(GjjMainActivity_.class.getName(), screenOf(main));
        assertEquals("login", main.getSerializableExtra("from"));
        // A successful login both opens the overview, tagged with from=login, and finishes the
        // login screen.
        assertTrue(login.isFinishing());
        waitToast("登录成功,后台正在努力解析明细...");
        // After a first login exactly one account is stored, and it is the default one.
        assertEquals("张伟", app().getDefaultUserGjjInfo().getRealName());
        assertEquals(1, app().getUserGjjInfos().size());
    }

    @Test
    public void switchesTheLoginCityAndTheFormFollows() {
        // Picking another city on the area chooser rebuilds the form, so the row count and first
        // label change asynchronously and are polled rather than read at once.
        switchCity(login, GjjChoseAreaActivity_.class, "上海");

        waitFor(() -> rows(login) == 3 && "身份证号".equals(label(login, 0)));
        assertEquals("上海公积金", text(login, R.id.gjjMainHeader));
        assertEquals("提示:\n1.请使用身份证号登录.\n2.初始密码为公积金账号后六位.\n3.还没有网上查询密码的,请先点击注册.",
                text(login, R.id.showLoginMsg));
        assertEquals(View.VISIBLE, login.findViewById(R.id.register).getVisibility());
        assertEquals(3, app().getGjjCitys().size());

        // The new city's form takes an ID number, a password and the captcha; the default account
        // afterwards is that city's seeded one.
        fill(login, "310101199103030044", "000101", CODE);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> app().getDefaultUserGjjInfo() != null);
        assertEquals("陈静", app().getDefaultUserGjjInfo().getRealName());
    }

    @Test
    public void readsTheDataAgreement() {
        Activity agreement = agreement(login, R.id.gjjLoginAgreement, GjjLoginAgreementActivity_.class);
        assertEquals("公积金数据解析协议", text(agreement, R.id.gjjMainHeader));
        assertTrue(text(agreement, R.id.pbcAgreementContext).startsWith("一、为了向您提供公积金查询服务"));
    }

    @Test
    public void theAgreementOpenedOfflineLoadsOnRetryAndLeavesNoDialog() {
        agreementRetriedAfterOffline(login, R.id.gjjLoginAgreement, GjjLoginAgreementActivity_.class);
    }

    @Test
    public void emptyFieldsAndUncheckedAgreementAreRefusedByTheApp_wrongFieldsByTheServer() {
        // The supplier reads the server's login counter, so the helper can tell refusals the app
        // makes itself (no call sent) from those the server makes. Nothing is stored as the
        // default account afterwards.
        refusesBadLogins(login, GjjApi.CAPTCHA, R.id.gjjLoginAgreementCheckbox, () -> api().logins,
                "6210000000000001", "001100");
        assertNull(app().getDefaultUserGjjInfo());
    }

    @Test
    public void withoutTheAppIndexTheLoginStopsAtItsToastAndNothingIsSent() {
        // The form is filled completely, so the app index is the only thing missing; the helper
        // checks that the login call count stays unchanged.
        fill(login, "6210000000000001", "001100", CODE);
        stopsWithoutTheAppIndex(login, () -> api().logins);
    }
}

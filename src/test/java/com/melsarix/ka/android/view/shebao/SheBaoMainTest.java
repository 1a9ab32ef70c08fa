/*
 * Tests the social-insurance overview and the screens it opens: details page by page with
 * insurance-type switching, updating with a captcha, and sharing the pension estimate to QQ. Each
 * test starts a fresh guest app whose stub server parses details at once. Tests that need the
 * waiting state raise parseMillis before logging in and end it with finishParsing. The screens
 * read the default account from the shared app object. Results are checked through view texts,
 * toasts, dialogs, and the stub's accounts.
 */
package com.melsarix.ka.android.view.shebao;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.shebao.activity.ChoseTypeActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoDetailsActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoImageActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoMainActivity_;
import com.melsarix.ka.stubs.server.SheBaoApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.CityAccountSteps.CODE;
import static com.melsarix.ka.CityAccountSteps.cells;
import static com.melsarix.ka.CityAccountSteps.noDialogShown;
import static com.melsarix.ka.CityAccountSteps.records;
import static com.melsarix.ka.CityAccountSteps.scrollToTheEnd;
import static com.melsarix.ka.CityAccountSteps.updateRefusesBadCaptchas;
import static com.melsarix.ka.CityAccountSteps.updateWithTheCaptcha;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.backTo;
import static com.melsarix.ka.android.view.main.Steps.confirm;
import static com.melsarix.ka.android.view.main.Steps.dialogTexts;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.qqReportsTheShareDone;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.shareToQq;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.api;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.login;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.loginChenJing;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.loginZhangWei;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 社保总览, 缴纳明细与险种切换, 更新数据, 分享退休金额. */
@RunWith(RobolectricTestRunner.class)
public class SheBaoMainTest {

    @Before
    public void setUp() {
        SheBaoTestSupport.startApp();
    }

    /** 首页的社保入口: 有默认社保账户时打开总览 */
    private Activity openMain() {
        // The overview takes no extras; it shows whatever account the app holds as default.
        return open(SheBaoMainActivity_.class, new Intent());
    }

    @Test
    public void showsTheOverviewAndRefreshesWhenTheServerHasParsedTheDetails() {
        // A 60-second parse keeps the details unparsed, so the overview shows its waiting line
        // until finishParsing ends it.
        api().parseMillis = 60000;
        loginZhangWei();
        Activity main = openMain();
        waitFor(() -> "张伟".equals(text(main, R.id.shebaoMainHeader)));
        assertEquals("正常", text(main, R.id.yangLaoStatus));
        // Before parsing, the company pension amount reads 0.
        assertEquals("0", text(main, R.id.yangLaoCom));
        assertEquals("后台正在加载明细和计算退休金额,请等待...", text(main, R.id.shebaoShowShare));

        // Ends parsing for this account; the open overview keeps asking and redraws once the
        // server reports it done.
        api().finishParsing(app().getDefaultUserSheBaoInfo().getId());

        waitFor(() -> "30240.00".equals(text(main, R.id.yangLaoCom)));
        assertEquals("12096.00", text(main, R.id.yangLaoPerson));
        assertEquals("15120.00", text(main, R.id.yiLiaoCom));
        assertEquals("1512.00", text(main, R.id.buChongCom));
        // The 北京 account has a supplementary amount, so its row stays visible, unlike 深圳 below.
        assertEquals(View.VISIBLE, main.findViewById(R.id.buChongLayout).getVisibility());
        assertEquals("最后缴纳日期:2016-05-20", text(main, R.id.compayDoDate));
        assertEquals("我退休后,每个月才领取230元", text(main, R.id.shebaoShowShare));
    }

    @Test
    public void leavingTheOverviewStopsAskingWhetherTheDetailsAreParsed() throws InterruptedException {
        api().parseMillis = 60000;
        loginZhangWei();
        Activity main = openMain();
        waitFor(() -> "张伟".equals(text(main, R.id.shebaoMainHeader)));
        main.findViewById(R.id.shebaoHeaderBack).performClick();
        // Gives the back press time to finish the overview and stop its polling before parsing
        // ends.
        Thread.sleep(200);
        api().finishParsing(app().getDefaultUserSheBaoInfo().getId());
        // 还在询问的话, 1.5 秒内就会取到解析完的账户(有养老保险的单位缴纳)
        Thread.sleep(3500);
        // The stored default account never received the parsed amounts, proving nothing asked
        // after the screen closed.
        assertNull(app().getDefaultUserSheBaoInfo().getYaoLaoComToAmount());
    }

    @Test
    public void detailsAskedWhileTheServerParsesCloseTheLoadingDialogAndLoadOnRetry() {
        api().parseMillis = 60000;
        loginZhangWei();
        Activity details = open(SheBaoDetailsActivity_.class,
                new Intent().putExtra("userSheBaoInfo", app().getDefaultUserSheBaoInfo()));
        // While the server is still parsing, the details screen shows this message in a dialog.
        waitFor(() -> dialogTexts().contains("明细正在解析中,请稍后再试"));
        api().finishParsing(app().getDefaultUserSheBaoInfo().getId());
        // Parsing has finished by now, so confirming the dialog retries and loads the first page.
        confirm();
        LinearLayout list = (LinearLayout) details.findViewById(R.id.shebaoLayout);
        waitFor(() -> records(list) == SheBaoApi.PAGE_SIZE);
        assertTrue(noDialogShown());
    }

    @Test
    public void showsTheDetailsOfOneInsurancePageByPageAndSwitchesTheType() {
        loginChenJing();
        Activity main = openMain();
        main.findViewById(R.id.yangLaoLayout).performClick();
        // Tapping the pension block starts the details screen; its intent is opened by hand.
        Activity details = open(SheBaoDetailsActivity_.class, started(main));
        LinearLayout list = (LinearLayout) details.findViewById(R.id.shebaoLayout);
        waitFor(() -> records(list) == SheBaoApi.PAGE_SIZE);
        assertEquals("养老保险缴纳明细", text(details, R.id.shebaoMainHeader));
        // Pension cells are date, base, company amount, personal amount and employer.
        assertEquals("[2016-05-10, 4800, 1008.00, 384.00, 上海浦江物流有限公司]", cells(list, 0));

        // 滚到底附近: 下一页, 直到没有
        scrollToTheEnd(details.findViewById(R.id.queryLoad), list);
        // Scrolling keeps loading pages until none remain; 陈静 has 14 months, so index 13 is the
        // oldest, 2015-04.
        assertEquals(14, records(list));
        assertEquals("[2015-04-10, 4800, 1008.00, 384.00, 上海浦江物流有限公司]", cells(list, 13));

        details.findViewById(R.id.otherHeader).performClick();
        Intent choose = started(details);
        Activity types = open(ChoseTypeActivity_.class, choose);
        types.findViewById(R.id.shiye).performClick();
        // Picking unemployment in the type screen and returning makes details reload from the
        // first page.
        backTo(details, choose, types);

        waitFor(() -> records(list) == SheBaoApi.PAGE_SIZE);
        assertEquals("失业保险缴纳明细", text(details, R.id.shebaoMainHeader));
        // Unemployment rows show no employer column, so each has four cells.
        assertEquals(View.GONE, details.findViewById(R.id.companyLayout).getVisibility());
        assertEquals("[2016-05-10, 4800, 72.00, 24.00]", cells(list, 0));
    }

    @Test
    public void updatesTheAccountWithACaptcha() {
        loginZhangWei();
        Activity main = openMain();
        waitFor(() -> "正常".equals(text(main, R.id.yangLaoStatus)));
        // Changes the stub account's pension status so the update returns something new.
        SheBaoApi.Person person = api().account("北京", "BJ0100001");
        person.yangLaoStatus = "PAUSE";
        try {
            Intent update = updateWithTheCaptcha(main, SheBaoImageActivity_.class, R.id.shebaoValidateCode,
                    SheBaoApi.CAPTCHA);
            waitToast("操作成功,正在更新数据..");
            shadow(main).receiveResult(update, Activity.RESULT_CANCELED, null);
            waitFor(() -> "暂停".equals(text(main, R.id.yangLaoStatus)));
        } finally {
            // Restores the stub status even if an assertion fails.
            person.yangLaoStatus = "NOMARL";
        }
    }

    @Test
    public void sharesThePensionEstimateAndGetsTheRewardWhenQqReportsTheShareDone() {
        loginZhangWei();
        Activity main = openMain();
        waitFor(() -> text(main, R.id.shebaoShowShare).startsWith("我退休后"));

        Intent qq = shareToQq(main, R.id.shebaoShare);
        assertEquals("我退休后,每个月才领取230元", qq.getStringExtra("title"));
        // The share link names this feature and carries the rank and message.
        assertTrue(qq.getStringExtra("targetUrl").contains("&type=shebao&topNumber=0&msg="));
        qqReportsTheShareDone(main, qq);
    }

    @Test
    public void shenzhenShowsNoAmountsForThreeInsurances_noPensionShowsItsLine_chengduHasNoSupplementaryType() {
        // The 深圳 form is filled with three values and no captcha.
        login("深圳", "SZ0300001", "440301199205050066", "050066");
        Activity main = openMain();
        // With no pension the share line starts with 泪奔 instead of a monthly amount.
        waitFor(() -> text(main, R.id.shebaoShowShare).startsWith("泪奔"));
        assertEquals("未参保", text(main, R.id.yangLaoStatus));
        assertEquals("--", text(main, R.id.shiYeCom));
        assertEquals("--", text(main, R.id.gongShangCom));
        assertEquals("--", text(main, R.id.shengYuCom));
        assertEquals(View.GONE, main.findViewById(R.id.buChongLayout).getVisibility());

        // Logging in 成都 makes it the default, which the type screen reads from an empty intent.
        login("成都", "CD0400001", "123456", CODE);
        Activity types = open(ChoseTypeActivity_.class, new Intent());
        assertEquals(View.GONE, types.findViewById(R.id.buchong).getVisibility());
        assertEquals(View.VISIBLE, types.findViewById(R.id.shiye).getVisibility());
    }

    @Test
    public void updateSendsTheCodeOnceOnEnter_withoutAnAccountItSaysItFailed_noDialogStays() {
        loginZhangWei();
        Activity image = open(SheBaoImageActivity_.class, new Intent());
        ((EditText) image.findViewById(R.id.search)).setText("WRONG");
        // A full press (down then up) of Enter submits the code once.
        image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        image.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitToast("验证码错误");
        assertTrue(noDialogShown());

        // With no default account the update cannot be sent, and the screen reports a network
        // failure.
        app().setDefaultUserSheBaoInfo(null);
        Activity none = open(SheBaoImageActivity_.class, new Intent());
        ((EditText) none.findViewById(R.id.search)).setText("WRONG");
        none.findViewById(R.id.submit).performClick();
        waitToast("更新异常,请检查网络");
        assertTrue(noDialogShown());
    }

    @Test
    public void updateRefusesAnEmptyCaptchaAndShowsTheServersMessageForAWrongOne() {
        loginZhangWei();
        // Runs the shared captcha refusal checks against this feature's update screen.
        updateRefusesBadCaptchas(SheBaoImageActivity_.class, R.id.shebaoValidateCode);
    }
}

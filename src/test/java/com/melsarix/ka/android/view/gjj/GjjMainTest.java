/*
 * Exercises the housing fund overview, the paged details list, the captcha update and sharing
 * under Robolectric. The server's parsing state, seeded records and reward are set through api()
 * and ShareApi. setUp only starts the app; each test logs the seeded account in through Gjj's
 * login helper. That helper's result is also the intent the overview is opened with, so the screen
 * sees the state a login would hand it. api().parseMillis holds the server in its parsing phase
 * and finishParsing ends it early, which lets a test watch the overview both before and after the
 * details are ready.
 */
package com.melsarix.ka.android.view.gjj;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.common.activity.ShareWindow;
import com.melsarix.ka.android.view.common.activity.WeiboShareActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjDetailsActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjImageActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjMainActivity_;
import com.melsarix.ka.android.view.gjj.domain.UserGjjArea;
import com.melsarix.ka.stubs.server.GjjApi;
import com.melsarix.ka.stubs.server.ShareApi;
import com.melsarix.ka.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.melsarix.ka.AppTestSupport.threadsIn;
import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.CityAccountSteps.cells;
import static com.melsarix.ka.CityAccountSteps.records;
import static com.melsarix.ka.CityAccountSteps.scrollToTheEnd;
import static com.melsarix.ka.CityAccountSteps.updateRefusesBadCaptchas;
import static com.melsarix.ka.CityAccountSteps.updateWithTheCaptcha;
import static com.melsarix.ka.android.view.gjj.Gjj.api;
import static com.melsarix.ka.android.view.gjj.Gjj.loginZhangWei;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.confirm;
import static com.melsarix.ka.android.view.main.Steps.dialogTexts;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.qqReportsTheShareDone;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.share;
import static com.melsarix.ka.android.view.main.Steps.shareToQq;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 公积金总览(余额, 解析中的刷新), 缴纳明细分页, 用验证码更新, 分享得瓜子. */
@RunWith(RobolectricTestRunner.class)
public class GjjMainTest {

    @Before
    public void setUp() {
        Gjj.startApp();
    }

    /** 登录后的总览(登录页打开的那样) */
    private static Activity mainAfterLogin() {
        // The helper's returned intent is the one a login would start the overview with. Waiting
        // for the 查看明细 label means the details have been parsed and the button is live.
        Activity main = open(GjjMainActivity_.class, loginZhangWei());
        waitFor(() -> "查看明细".equals(text(main, R.id.showHistory)));
        return main;
    }

    @Test
    public void showsBalanceAndTotalsShownAndHiddenAndRefreshesWhileTheServerParsesTheDetails() {
        // Sixty seconds of parsing keeps the server busy for the whole test, so the overview stays
        // in its waiting state until finishParsing is called.
        api().parseMillis = 60000;
        loginZhangWei();
        // 首页的公积金入口: 有默认账户时打开总览, 金额先隐藏
        Activity main = open(GjjMainActivity_.class, new Intent());
        waitFor(() -> "获取明细...".equals(text(main, R.id.showHistory)));
        // While parsing is pending, the details button shows its waiting text and cannot be
        // clicked. The totals show dashes because they are not known yet.
        assertFalse(main.findViewById(R.id.showHistory).isClickable());
        assertEquals("张伟", text(main, R.id.gjjMainHeader));
        assertEquals("正常缴存", text(main, R.id.gjjCompayType));
        assertEquals("******", text(main, R.id.gjjNowAmount));
        assertEquals("累计缴纳: ----", text(main, R.id.gjjTotalGet));

        // Ends the server's parsing for this account. The overview is still polling, so it picks
        // up the parsed account with no user action.
        api().finishParsing(app().getDefaultUserGjjInfo().getId());

        waitFor(() -> "查看明细".equals(text(main, R.id.showHistory)));
        assertEquals("累计缴纳: ****", text(main, R.id.gjjTotalGet));
        assertEquals("最后缴纳日期:2016-05-20", text(main, R.id.compayDoDate));
        assertEquals("我的公积金余额在北京才超过33.33%的居民", text(main, R.id.gjjShowShare));

        // The show-amount control toggles: the first click reveals balance and totals with two
        // decimals, the second masks them again. The shown values agree: 55500.00 paid in minus
        // 20000.00 taken out is the 35500.00 balance.
        main.findViewById(R.id.gjjShowAmount).performClick();
        assertEquals("35500.00 点击可隐藏金额 累计缴纳:55500.00 累计提取:20000.00", amounts(main));
        main.findViewById(R.id.gjjShowAmount).performClick();
        assertEquals("****** 点击可显示金额 累计缴纳: **** 累计提取: ****", amounts(main));
    }

    @Test
    public void leavingTheOverviewStopsAskingWhetherTheDetailsAreParsed() throws InterruptedException {
        api().parseMillis = 60000;
        Activity main = open(GjjMainActivity_.class, loginZhangWei());
        waitFor(() -> "获取明细...".equals(text(main, R.id.showHistory)));
        // Leaves the overview through its back control while parsing is still pending; the short
        // sleep lets the screen go before the server finishes.
        main.findViewById(R.id.gjjHeaderBack).performClick();
        Thread.sleep(200);
        api().finishParsing(app().getDefaultUserGjjInfo().getId());
        // 还在询问的话, 一秒内就会取到解析完的账户(有累计缴纳)
        Thread.sleep(2500);
        // A null total on the stored account shows the parsed account was never fetched, so
        // polling stopped along with the screen.
        assertNull(app().getDefaultUserGjjInfo().getTotalGet());
    }

    @Test
    public void estimatesTheRankingUnderALocaleWithADecimalComma() {
        api().parseMillis = 60000;
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma. The ranking text must still read 35.06%
        // with a point while parsing is pending.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity main = open(GjjMainActivity_.class, loginZhangWei());
            waitFor(() -> "获取明细...".equals(text(main, R.id.showHistory)));
            assertEquals("我的公积金余额在北京才超过35.06%的居民", text(main, R.id.gjjShowShare));
            // The screen is finished, and the default locale is restored in finally, so neither
            // outlives the test even when an assertion fails.
            main.finish();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void showsTheCompanyDetailsPageAfterPage() {
        Activity main = mainAfterLogin();
        main.findViewById(R.id.showHistory).performClick();
        // The details screen is opened with the very intent the overview started, so it receives
        // the extras the click produced.
        Activity details = open(GjjDetailsActivity_.class, started(main));
        LinearLayout list = (LinearLayout) details.findViewById(R.id.gjjLayout);
        // The first page holds exactly GjjApi.PAGE_SIZE records; each row's cells are date, kind,
        // amount and balance.
        waitFor(() -> records(list) == GjjApi.PAGE_SIZE);
        assertEquals("缴纳明细", text(details, R.id.gjjMainHeader));
        assertEquals("[2016-05-20, 汇缴2016-05, 2240.00, 35500.00]", cells(list, 0));

        // 滚到底附近: 下一页, 直到没有
        scrollToTheEnd(details.findViewById(R.id.queryLoad), list);
        // After scrolling, all 29 seeded records are listed across the pages, newest first. Index
        // 11 is a withdrawal, and the last row, index 28, is the oldest payment, whose amount
        // equals its balance.
        assertEquals(29, records(list));
        assertEquals("[2015-07-10, 提取, 20000.00, 11620.00]", cells(list, 11));
        assertEquals("[2014-03-15, 汇缴2014-03, 1860.00, 1860.00]", cells(list, 28));
    }

    @Test
    public void theLocatedCitysFormWithoutCaptcha_detailsWithoutBalanceShowTheCompany() {
        // The app's city list is replaced by two names and the current city is set to the second,
        // so the login screen opens for that city.
        List<UserGjjArea> cities = new ArrayList<UserGjjArea>();
        for (String name : new String[] {"北京", "广州"}) {
            UserGjjArea a = new UserGjjArea();
            a.setName(name);
            cities.add(a);
        }
        app().setGjjCitys(cities);
        app().setCity("广州");
        Activity login = Gjj.openLogin();
        // The three values fill this city's form in row order; none of them is a captcha.
        Gjj.fill(login, "440101199205050066", "黄敏", "050066");
        assertEquals("广州公积金", text(login, R.id.gjjMainHeader));
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadow(login).peekNextStartedActivity() != null);

        // The details screen takes the stored default account directly under the userGjjInfo
        // extra, without going through the overview.
        Activity details = open(GjjDetailsActivity_.class,
                new Intent().putExtra("userGjjInfo", app().getDefaultUserGjjInfo()));
        LinearLayout list = (LinearLayout) details.findViewById(R.id.gjjLayout);
        waitFor(() -> records(list) == GjjApi.PAGE_SIZE);
        // For this city the last column header reads company name instead of balance, and each row
        // ends with the company.
        assertEquals("公司名称", text(details, R.id.detailAmount));
        assertEquals("[2016-05-25, 汇缴2016-05, 1100.00, 广州珠江电子有限公司]", cells(list, 0));
    }

    @Test
    public void detailsWhileTheServerStillParsesThemShowItsMessageAndClose() {
        // Parsing is kept pending, so the details request meets the server's still-parsing
        // message; confirming that dialog closes the details screen.
        api().parseMillis = 60000;
        loginZhangWei();
        Activity details = open(GjjDetailsActivity_.class,
                new Intent().putExtra("userGjjInfo", app().getDefaultUserGjjInfo()));
        waitFor(() -> dialogTexts().contains("明细正在解析中,请稍后再试"));
        confirm();
        assertTrue(details.isFinishing());
    }

    @Test
    public void updatesTheAccountWithACaptcha() {
        Activity main = mainAfterLogin();
        // The balance is awaited before the update so the later change can be told apart: 35500.00
        // plus the added 2240.00 payment gives 37740.00.
        waitFor(() -> "35500.00".equals(text(main, R.id.gjjNowAmount)));
        GjjApi.SeedRecord paid = new GjjApi.SeedRecord();
        paid.date = "2016-06-20";
        paid.type = "汇缴";
        paid.add = new BigDecimal("2240.00");
        // The record is added to the server's seeded account list itself, which other tests share,
        // so the finally block removes it again whatever the outcome.
        List<GjjApi.SeedRecord> records = api().account("北京", "BJ100200301").records;
        records.add(paid);
        try {
            Intent update = updateWithTheCaptcha(main, GjjImageActivity_.class, R.id.gjjValidateCode, GjjApi.CAPTCHA);
            waitToast("更新余额成功");
            // The captcha screen's result comes back as cancelled, yet the overview still reloads
            // the account and shows the new balance.
            shadow(main).receiveResult(update, Activity.RESULT_CANCELED, null);
            waitFor(() -> "37740.00".equals(text(main, R.id.gjjNowAmount)));
        } finally {
            records.remove(paid);
        }
    }

    @Test
    public void updateRefusesAnEmptyCaptchaAndShowsTheServersMessageForAWrongOne() {
        loginZhangWei();
        // Only the login is needed here; the helper is given the captcha screen class and its
        // input id, and no overview is opened first.
        updateRefusesBadCaptchas(GjjImageActivity_.class, R.id.gjjValidateCode);
    }

    @Test
    public void sharesTheRankingAndGetsTheRewardWhenQqReportsTheShareDone() {
        Activity main = mainAfterLogin();
        // The QQ share's title carries the ranking text. The shared URL carries type=gjj and
        // topNumber=8 and ends with the qq source tag.
        Intent qq = shareToQq(main, R.id.gjjShare);
        assertEquals("我的公积金余额在北京才超过33.33%的居民,你也来查查吧.", qq.getStringExtra("title"));
        String url = qq.getStringExtra("targetUrl");
        assertTrue(url, url.contains("/share/shareMsg?") && url.contains("&type=gjj&topNumber=8&msg=") && url.endsWith("&from=qq"));
        qqReportsTheShareDone(main, qq);
    }

    @Test
    public void sharesToWeChatMomentsWeiboAndQZone_weChatsAnswerBringsTheReward() {
        Activity main = mainAfterLogin();
        share(main, R.id.gjjShare, ShareWindow.PENGYOU_QUAN);
        Intent wx = started(main);
        assertEquals("com.tencent.mm", wx.getPackage());
        // Scene 1 and the weixin source tag mark the moments share. The WXEntryActivity opened
        // next with errCode 0 is the answer that grants the reward.
        assertEquals(1, wx.getIntExtra("wx_req_scene", -1));
        assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).endsWith("&from=weixin"));
        // 微信答复"分享成功"(启动 app 的 WXEntryActivity)
        open(WXEntryActivity.class, new Intent().putExtra("wx_resp_errCode", 0));
        // The reward is credited asynchronously, so the balance and the toast are polled. The send
        // thread is then awaited so it cannot overlap the next share.
        waitFor(() -> app().getGuaZiInfo() != null && app().getGuaZiInfo().getBalance() == ShareApi.REWARD);
        waitToast("+" + ShareApi.REWARD + "瓜子");
        waitFor(() -> threadsIn("WXEntryActivity.sendShare").isEmpty());                // its thread has ended

        share(main, R.id.gjjShare, ShareWindow.WEIBO);
        Intent weibo = started(main);
        assertEquals(WeiboShareActivity_.class.getName(), weibo.getComponent().getClassName());
        assertTrue(weibo.getStringExtra("text").startsWith("我的公积金余额在北京才超过33.33%的居民,你也来查查吧. "));
        // The WEIBO share carries the ranking text followed by a space, plus the share_top_8 image
        // resource, the same 8 as topNumber in the QQ link.
        assertEquals(R.drawable.share_top_8, weibo.getIntExtra("bitId", 0));

        share(main, R.id.gjjShare, ShareWindow.QZONE);
        Intent qzone = started(main);
        assertEquals("com.tencent.mobileqq", qzone.getPackage());
        // The QZONE share sends the ranking image as a URL in its imageUrl list.
        assertEquals("[http://m.host-one.example/mobileimage/shareImage/share_top_8.png]",
                qzone.getStringArrayListExtra("imageUrl").toString());
    }

    /**
     * Joins the four amount views with single spaces, so one assertion covers balance, the
     * show/hide hint, total paid and total taken out.
     */
    private static String amounts(Activity main) {
        return text(main, R.id.gjjNowAmount) + " " + text(main, R.id.showHadd) + " " + text(main, R.id.gjjTotalGet)
                + " " + text(main, R.id.gjjTotalOut);
    }
}

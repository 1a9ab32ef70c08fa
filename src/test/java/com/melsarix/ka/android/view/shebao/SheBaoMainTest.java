package com.melsarix.ka.android.view.shebao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.melsarix.ka.CityAccountSteps;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.common.activity.ShareWindow;
import com.melsarix.ka.android.view.shebao.activity.ChoseTypeActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoDetailsActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoImageActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoMainActivity_;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.melsarix.ka.stubs.server.SheBaoApi;
import com.melsarix.ka.stubs.server.ShareApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.CityAccountSteps.app;
import static com.melsarix.ka.CityAccountSteps.cells;
import static com.melsarix.ka.CityAccountSteps.records;
import static com.melsarix.ka.CityAccountSteps.scrollToTheEnd;
import static com.melsarix.ka.CityAccountSteps.shadow;
import static com.melsarix.ka.CityAccountSteps.text;
import static com.melsarix.ka.CityAccountSteps.updateRefusesBadCaptchas;
import static com.melsarix.ka.CityAccountSteps.updateWithTheCaptcha;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.api;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.login;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.loginChenJing;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.loginZhangWei;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 社保总览, 缴纳明细与险种切换, 更新数据, 分享退休金额. */
@RunWith(RobolectricTestRunner.class)
public class SheBaoMainTest {

    @Before
    public void setUp() throws Exception {
        SheBaoTestSupport.newSession();
    }

    /** 首页的社保入口: 有默认社保账户时打开总览 */
    private Activity openMain() {
        return Robolectric.buildActivity(SheBaoMainActivity_.class, new Intent()).setup().get();
    }

    @Test
    public void showsTheOverviewAndRefreshesWhenTheServerHasParsedTheDetails() throws Exception {
        api().parseMillis = 60000;
        UserSheBaoInfo info = loginZhangWei();
        Activity main = openMain();
        SheBaoTestSupport.idle();
        assertEquals("张伟", text(main, R.id.shebaoMainHeader));
        assertEquals("正常", text(main, R.id.yangLaoStatus));
        assertEquals("0", text(main, R.id.yangLaoCom));
        assertEquals("后台正在加载明细和计算退休金额,请等待...", text(main, R.id.shebaoShowShare));

        api().finishParsing(info.getId());

        waitFor(() -> "30240.00".equals(text(main, R.id.yangLaoCom)));
        assertEquals("12096.00", text(main, R.id.yangLaoPerson));
        assertEquals("15120.00", text(main, R.id.yiLiaoCom));
        assertEquals("1512.00", text(main, R.id.buChongCom));
        assertEquals(View.VISIBLE, main.findViewById(R.id.buChongLayout).getVisibility());
        assertEquals("最后缴纳日期:2016-05-20", text(main, R.id.compayDoDate));
        assertEquals("我退休后,每个月才领取230元", text(main, R.id.shebaoShowShare));
    }

    @Test
    public void showsTheDetailsOfOneInsurancePageByPageAndSwitchesTheType() throws Exception {
        loginChenJing();
        Activity main = openMain();
        main.findViewById(R.id.yangLaoLayout).performClick();
        Activity details = Robolectric.buildActivity(SheBaoDetailsActivity_.class,
                shadow(main).getNextStartedActivity()).setup().get();
        LinearLayout list = (LinearLayout) details.findViewById(R.id.shebaoLayout);
        waitFor(() -> records(list) == SheBaoApi.PAGE_SIZE);
        assertEquals("养老保险缴纳明细", text(details, R.id.shebaoMainHeader));
        assertEquals("[2016-05-10, 4800, 1008.00, 384.00, 上海浦江物流有限公司]", cells(list, 0));

        // 滚到底附近: 下一页, 直到没有
        scrollToTheEnd(details.findViewById(R.id.queryLoad), list);
        assertEquals(14, records(list));
        assertEquals("[2015-04-10, 4800, 1008.00, 384.00, 上海浦江物流有限公司]", cells(list, 13));

        details.findViewById(R.id.otherHeader).performClick();
        Intent choose = shadow(details).getNextStartedActivity();
        Activity types = Robolectric.buildActivity(ChoseTypeActivity_.class, choose).setup().get();
        types.findViewById(R.id.shiye).performClick();
        shadow(details).receiveResult(choose, shadow(types).getResultCode(), shadow(types).getResultIntent());

        waitFor(() -> records(list) == SheBaoApi.PAGE_SIZE);
        assertEquals("失业保险缴纳明细", text(details, R.id.shebaoMainHeader));
        assertEquals(View.GONE, details.findViewById(R.id.companyLayout).getVisibility());
        assertEquals("[2016-05-10, 4800, 72.00, 24.00]", cells(list, 0));
    }

    @Test
    public void updatesTheAccountWithACaptcha() throws Exception {
        loginZhangWei();
        Activity main = openMain();
        waitFor(() -> "正常".equals(text(main, R.id.yangLaoStatus)));
        SheBaoApi.Person person = api().person("北京", "BJ0100001");
        person.yangLaoStatus = "PAUSE";
        try {
            Intent update = updateWithTheCaptcha(main, SheBaoImageActivity_.class, R.id.shebaoValidateCode,
                    SheBaoApi.CAPTCHA);
            SheBaoTestSupport.idle();
            assertEquals("操作成功,正在更新数据..", ShadowToast.getTextOfLatestToast());
            shadow(main).receiveResult(update, Activity.RESULT_CANCELED, null);
            waitFor(() -> "暂停".equals(text(main, R.id.yangLaoStatus)));
        } finally {
            person.yangLaoStatus = "NOMARL";
        }
    }

    @Test
    public void sharesThePensionEstimateAndGetsTheRewardWhenQqReportsTheShareDone() throws Exception {
        loginZhangWei();
        Activity main = openMain();
        waitFor(() -> text(main, R.id.shebaoShowShare).startsWith("我退休后"));

        CityAccountSteps.share(main, R.id.shebaoShare, ShareWindow.QQ);

        ShadowActivity.IntentForResult qq = shadow(main).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", qq.intent.getPackage());
        assertEquals("我退休后,每个月才领取230元", qq.intent.getStringExtra("title"));
        assertTrue(qq.intent.getStringExtra("targetUrl").contains("&type=shebao&topNumber=0&msg="));
        shadow(main).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("tauth_response", "{\"ret\":0}"));

        waitFor(() -> ("+" + ShareApi.REWARD + "瓜子").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ShareApi.REWARD, app().getGuaZiInfo().getBalance());
    }

    @Test
    public void shenzhenShowsNoAmountsForThreeInsurances_noPensionShowsItsLine_chengduHasNoSupplementaryType() throws Exception {
        login("深圳", "pcNo", "SZ0300001", "idCard", "440301199205050066", "password", "050066");
        Activity main = openMain();
        waitFor(() -> text(main, R.id.shebaoShowShare).startsWith("泪奔"));
        assertEquals("未参保", text(main, R.id.yangLaoStatus));
        assertEquals("--", text(main, R.id.shiYeCom));
        assertEquals("--", text(main, R.id.gongShangCom));
        assertEquals("--", text(main, R.id.shengYuCom));
        assertEquals(View.GONE, main.findViewById(R.id.buChongLayout).getVisibility());

        login("成都", "grbh", "CD0400001", "password", "123456");
        Activity types = Robolectric.buildActivity(ChoseTypeActivity_.class, new Intent()).setup().get();
        assertEquals(View.GONE, types.findViewById(R.id.buchong).getVisibility());
        assertEquals(View.VISIBLE, types.findViewById(R.id.shiye).getVisibility());
    }

    @Test
    public void updateRefusesAnEmptyCaptchaAndShowsTheServersMessageForAWrongOne() throws Exception {
        loginZhangWei();
        updateRefusesBadCaptchas(SheBaoImageActivity_.class, R.id.shebaoValidateCode);
    }
}

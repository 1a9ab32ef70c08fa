package com.melsarix.ka.android.view.shebao;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.shebao.activity.SheBaoChoseAreaActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginAgreementActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoMainActivity_;
import com.melsarix.ka.stubs.server.SheBaoApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.CityAccountSteps.CODE;
import static com.melsarix.ka.CityAccountSteps.app;
import static com.melsarix.ka.CityAccountSteps.label;
import static com.melsarix.ka.CityAccountSteps.refusesBadLogins;
import static com.melsarix.ka.CityAccountSteps.rows;
import static com.melsarix.ka.CityAccountSteps.shadow;
import static com.melsarix.ka.CityAccountSteps.stopsWithoutTheAppIndex;
import static com.melsarix.ka.CityAccountSteps.text;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.api;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.fill;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 社保登录: 城市的表单与验证码, 切换城市, 数据解析协议; 登录被拒绝的情形. */
@RunWith(RobolectricTestRunner.class)
public class SheBaoLoginTest {

    private static final String LOGIN_OK = "登录成功,后台正在努力解析明细中..(最多需要20秒)";

    private Activity login;

    @Before
    public void setUp() throws Exception {
        SheBaoTestSupport.newSession();
        // 首页的社保入口: 没有默认社保账户时打开登录
        login = Robolectric.buildActivity(SheBaoLoginActivity_.class, new Intent()).setup().get();
    }

    @Test
    public void logsInWithTheFormTheCityAsksForCaptchaIncluded() {
        assertEquals("北京社保", text(login, R.id.shebaoMainHeader));
        fill(login, "110101198501010011", "010011", CODE);
        assertEquals("验证码", label(login, 2));

        login.findViewById(R.id.loginButton).performClick();

        waitFor(() -> shadow(login).peekNextStartedActivity() != null);
        idle();
        assertEquals(SheBaoMainActivity_.class.getName(), shadow(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(LOGIN_OK, ShadowToast.getTextOfLatestToast());
        assertEquals("张伟", app().getDefaultUserSheBaoInfo().getRealName());
        assertEquals(1, app().getUserSheBaoInfos().size());
    }

    @Test
    public void switchesTheLoginCity() {
        login.findViewById(R.id.otherHeader).performClick();
        Intent chose = shadow(login).getNextStartedActivity();
        Activity areas = Robolectric.buildActivity(SheBaoChoseAreaActivity_.class, chose).setup().get();
        LinearLayout list = (LinearLayout) areas.findViewById(R.id.areaLayout);
        waitFor(() -> list.getChildCount() == 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout item = (LinearLayout) list.getChildAt(i);
            if ("上海".equals(((TextView) item.getChildAt(1)).getText().toString())) {
                item.performClick();
            }
        }
        assertTrue(areas.isFinishing());

        shadow(login).receiveResult(chose, shadow(areas).getResultCode(), shadow(areas).getResultIntent());

        waitFor(() -> rows(login) == 3 && "社保卡号".equals(label(login, 0)));
        assertEquals("上海社保", text(login, R.id.shebaoMainHeader));
        assertEquals("提示:\n1.请使用社保卡卡号登录.\n2.初始密码为身份证号后六位.", text(login, R.id.showLoginMsg));
        assertEquals(4, app().getSheBaoCitys().size());
    }

    @Test
    public void readsTheDataAgreement() {
        login.findViewById(R.id.shebaoLoginAgreement).performClick();
        Activity agreement = Robolectric.buildActivity(SheBaoLoginAgreementActivity_.class,
                shadow(login).getNextStartedActivity()).setup().get();

        waitFor(() -> text(agreement, R.id.pbcAgreementContext).length() > 0);
        assertTrue(text(agreement, R.id.pbcAgreementContext).startsWith("一、为了向您提供社保查询服务"));
        assertTrue(text(agreement, R.id.pbcAgreementContext).contains("\n二、"));
    }

    @Test
    public void emptyFieldsAndUncheckedAgreementAreRefusedByTheApp_wrongFieldsByTheServer() {
        refusesBadLogins(login, SheBaoApi.CAPTCHA, R.id.shebaoLoginAgreementCheckbox, () -> api().logins,
                "110101198501010011", "010011");
        assertEquals(null, app().getDefaultUserSheBaoInfo());
    }

    @Test
    public void withoutTheAppIndexTheLoginStopsAtItsToastAndNothingIsSent() {
        fill(login, "110101198501010011", "010011", CODE);
        stopsWithoutTheAppIndex(login, () -> api().logins);
    }
}

package com.melsarix.ka.android.view.shebao;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.shebao.activity.SheBaoChoseUserActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoMainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.CityAccountSteps.CODE;
import static com.melsarix.ka.CityAccountSteps.app;
import static com.melsarix.ka.CityAccountSteps.confirm;
import static com.melsarix.ka.CityAccountSteps.shadow;
import static com.melsarix.ka.CityAccountSteps.text;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.fill;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 账户管理: 切换显示的账户, 设为默认, 删除, 添加另一个. */
@RunWith(RobolectricTestRunner.class)
public class SheBaoChoseUserTest {

    @Test
    public void switchesSetsTheDefaultDeletesAndAddsAccounts() throws Exception {
        SheBaoTestSupport.newSession();
        SheBaoTestSupport.loginChenJing();
        SheBaoTestSupport.loginZhangWei();
        Activity main = Robolectric.buildActivity(SheBaoMainActivity_.class, new Intent()).setup().get();
        main.findViewById(R.id.otherHeader).performClick();
        Intent chose = shadow(main).getNextStartedActivity();

        // 切换: 只在本机, 回到总览显示所选账户
        Activity users = open(chose);
        assertEquals("[张伟, 北京社保, 默认账户, ----]", card(users, 1));
        ((LinearLayout) userLayout(users).getChildAt(0)).performClick();
        assertTrue(users.isFinishing());
        assertEquals("陈静", app().getDefaultUserSheBaoInfo().getRealName());
        shadow(main).receiveResult(chose, Activity.RESULT_CANCELED, null);
        waitFor(() -> "陈静".equals(text(main, R.id.shebaoMainHeader)));

        // 设为默认(服务端)
        users = open(chose);
        card(users, 0, 0).performClick();
        confirm();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // 吐司在后台线程里就出了, 列表随后才由 initData(@UiThread)重建
        Activity list = users;
        waitFor(() -> "[陈静, 上海社保, 默认账户, ----]".equals(card(list, 0)));
        assertEquals("陈静", app().getDefaultUserSheBaoInfo().getRealName());

        // 删除
        card(users, 1, 1).performClick();
        confirm();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> userLayout(list).getChildCount() == 1);
        assertEquals(1, app().getUserSheBaoInfos().size());

        // 添加: 登录页登录另一个账户后回到列表
        users.findViewById(R.id.addUser).performClick();
        assertTrue(users.isFinishing());
        Intent add = shadow(users).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(SheBaoLoginActivity_.class, add).setup().get();
        fill(login, "110101198501010011", "010011", CODE);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
        idle();
        assertEquals("添加账户成功,后台正在努力解析明细中..(最多需要20秒)", ShadowToast.getTextOfLatestToast());
        assertNull(shadow(login).getNextStartedActivity());
        assertEquals(2, app().getUserSheBaoInfos().size());
    }

    private static Activity open(Intent chose) {
        Activity users = Robolectric.buildActivity(SheBaoChoseUserActivity_.class, chose).setup().get();
        waitFor(() -> userLayout(users).getChildCount() == app().getUserSheBaoInfos().size());
        return users;
    }

    private static LinearLayout userLayout(Activity users) {
        return (LinearLayout) users.findViewById(R.id.userLayout);
    }

    /** 第 i 张卡片的按钮 b(0 默认, 1 删除) */
    private static Button card(Activity users, int i, int b) {
        LinearLayout card = (LinearLayout) userLayout(users).getChildAt(i);
        return (Button) ((LinearLayout) card.getChildAt(4)).getChildAt(b);
    }

    /** 第 i 张卡片的姓名, 地区, 两个按钮 */
    private static String card(Activity users, int i) {
        LinearLayout card = (LinearLayout) userLayout(users).getChildAt(i);
        return "[" + ((TextView) card.getChildAt(1)).getText() + ", " + ((TextView) card.getChildAt(2)).getText()
                + ", " + card(users, i, 0).getText() + ", " + card(users, i, 1).getText() + "]";
    }
}

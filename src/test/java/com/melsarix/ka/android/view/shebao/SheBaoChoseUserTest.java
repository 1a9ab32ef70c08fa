/*
 * Checks the account-management screen end to end in one Robolectric test. Two accounts are logged
 * in, and the overview's header button starts the chooser. Each phase reopens that chooser from
 * the captured intent. The phases are: switching the shown account on the device, setting the
 * default on the server, deleting an account, and adding one through the login screen. Results
 * come from the shared app object (default account and stored account list) and from toasts. Every
 * phase waits, because the list is rebuilt off the main thread.
 */
package com.melsarix.ka.android.view.shebao;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.shebao.activity.SheBaoChoseUserActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoMainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.CityAccountSteps.CODE;
import static com.melsarix.ka.CityAccountSteps.card;
import static com.melsarix.ka.CityAccountSteps.cardButton;
import static com.melsarix.ka.CityAccountSteps.cards;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.confirm;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static com.melsarix.ka.android.view.shebao.SheBaoTestSupport.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 账户管理: 切换显示的账户, 设为默认, 删除, 添加另一个. */
@RunWith(RobolectricTestRunner.class)
public class SheBaoChoseUserTest {

    @Test
    public void switchesSetsTheDefaultDeletesAndAddsAccounts() {
        SheBaoTestSupport.startApp();
        SheBaoTestSupport.loginChenJing();
        SheBaoTestSupport.loginZhangWei();
        Activity main = open(SheBaoMainActivity_.class, new Intent());
        main.findViewById(R.id.otherHeader).performClick();
        // The chooser intent is kept so each phase can open a fresh chooser from it and so a
        // result can be delivered back to main.
        Intent chose = started(main);

        // 切换: 只在本机, 回到总览显示所选账户
        Activity users = users(chose);
        // Before any change 张伟 is the default, so his card shows 默认账户 with no delete button, while
        // the other card offers both actions.
        assertEquals("[陈静 上海社保 设为默认账户 删除账户, 张伟 北京社保 默认账户 ----]", cards(users));
        // Tapping a card body only changes the device's default account and finishes the chooser.
        card(users, 0).performClick();
        assertTrue(users.isFinishing());
        assertEquals("陈静", app().getDefaultUserSheBaoInfo().getRealName());
        // The result is handed to main by hand, as when the chooser closes, and main then redraws
        // its header for the chosen account.
        shadow(main).receiveResult(chose, Activity.RESULT_CANCELED, null);
        waitFor(() -> "陈静".equals(text(main, R.id.shebaoMainHeader)));

        // 设为默认(服务端)
        users = users(chose);
        // Button 0 of card 0 is 陈静's set-default button; confirm accepts the dialog before the
        // request is sent.
        cardButton(users, 0, 0).performClick();
        confirm();
        waitToast("设置成功");
        // 吐司在后台线程里就出了, 列表随后才由 initData(@UiThread)重建
        Activity list = users;
        waitFor(() -> "[陈静 上海社保 默认账户 ----, 张伟 北京社保 设为默认账户 删除账户]".equals(cards(list)));
        assertEquals("陈静", app().getDefaultUserSheBaoInfo().getRealName());

        // 删除
        cardButton(users, 1, 1).performClick();
        confirm();
        waitToast("删除成功");
        waitFor(() -> "[陈静 上海社保 默认账户 ----]".equals(cards(list)));
        assertEquals(1, app().getUserSheBaoInfos().size());

        // 添加: 登录页登录另一个账户后回到列表
        users.findViewById(R.id.addUser).performClick();
        assertTrue(users.isFinishing());
        Intent add = started(users);
        Activity login = open(SheBaoLoginActivity_.class, add);
        fill(login, "110101198501010011", "010011", CODE);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
        waitToast("添加账户成功,后台正在努力解析明细中..(最多需要20秒)");
        // Adding an account only finishes the login screen; unlike a first login, it starts no
        // overview.
        assertNull(started(login));
        assertEquals(2, app().getUserSheBaoInfos().size());
    }

    /**
     * Opens a chooser and blocks until userLayout holds one child per stored account, because the
     * cards are built asynchronously after the activity starts.
     */
    private static Activity users(Intent chose) {
        Activity users = open(SheBaoChoseUserActivity_.class, chose);
        waitFor(() -> ((LinearLayout) users.findViewById(R.id.userLayout)).getChildCount() == app().getUserSheBaoInfos().size());
        return users;
    }
}

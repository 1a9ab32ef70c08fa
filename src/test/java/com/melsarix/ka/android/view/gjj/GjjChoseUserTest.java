/*
 * Walks one session through the GJJ account chooser. After logging in one account, it adds a
 * second through the login screen, switches between them by tapping a row, sets the default on the
 * server and deletes the other. The chooser is always opened from the overview's header by
 * chooser, which stores the starting intent in opened. back then answers that same intent, so each
 * back must follow its chooser. cards renders each card as name, city, status label and action
 * buttons.
 */
package com.melsarix.ka.android.view.gjj;

import android.app.Activity;
import android.content.Intent;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.gjj.activity.GjjChoseUserActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjLoginActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjMainActivity_;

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
import static com.melsarix.ka.android.view.main.Steps.screenOf;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 管理公积金账户: 添加, 切换, 设为默认(服务端), 删除. */
@RunWith(RobolectricTestRunner.class)
public class GjjChoseUserTest {

    @Test
    public void addsSwitchesSetsTheDefaultAndDeletesAccounts() {
        Gjj.startApp();
        Activity main = open(GjjMainActivity_.class, Gjj.loginZhangWei());

        // 切换账号 -> 添加账户: 登录页登录另一个账户后回来
        Activity users = chooser(main);
        // With one account, that account is the default and offers no actions.
        assertEquals("[张伟 北京公积金 默认账户 ----]", cards(users));
        users.findViewById(R.id.addUser).performClick();
        Intent add = started(users);
        assertEquals(GjjLoginActivity_.class.getName(), screenOf(add));
        Activity login = open(GjjLoginActivity_.class, add);
        Gjj.fill(login, "6210000000000002", "002200", CODE);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
        waitToast("添加账户成功");
        back(main);
        // The added account becomes the one shown on the overview.
        waitFor(() -> "王芳".equals(text(main, R.id.gjjMainHeader)));

        // 点一行: 只在本机切换
        users = chooser(main);
        // The newly added account is now the default; the other one offers set-default and delete.
        assertEquals("[张伟 北京公积金 设为默认账户 删除账户, 王芳 北京公积金 默认账户 ----]", cards(users));
        // Tapping a row closes the chooser at once; the overview shows that account after the
        // return.
        card(users, 0).performClick();
        assertTrue(users.isFinishing());
        back(main);
        waitFor(() -> "张伟".equals(text(main, R.id.gjjMainHeader)));

        // 设为默认账户(服务端), 再删除另一个
        Activity list = chooser(main);
        // Button 0 of a non-default card sets it as default, after a confirm dialog.
        cardButton(list, 0, 0).performClick();
        confirm();
        waitToast("设置成功");
        waitFor(() -> "[张伟 北京公积金 默认账户 ----, 王芳 北京公积金 设为默认账户 删除账户]".equals(cards(list)));
        // Button 1 of card 1 deletes that account, again after confirmation.
        cardButton(list, 1, 1).performClick();
        confirm();
        waitToast("删除成功");
        waitFor(() -> "[张伟 北京公积金 默认账户 ----]".equals(cards(list)));
        // The app's own account list is down to one as well.
        assertEquals(1, app().getUserGjjInfos().size());
    }

    /**
     * Shared between chooser and back; holds the last intent the overview started.
     */
    private static Intent opened;

    /** 总览的"切换账号" */
    private static Activity chooser(Activity main) {
        main.findViewById(R.id.otherHeader).performClick();
        opened = started(main);
        return open(GjjChoseUserActivity_.class, opened);
    }

    /** 回到总览(它在任何返回后刷新) */
    private static void back(Activity main) {
        // RESULT_CANCELED with no data is enough here.
        shadow(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
    }
}

package com.melsarix.ka.android.view.gjj;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.gjj.activity.GjjChoseUserActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjLoginActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjMainActivity_;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 管理公积金账户: 添加, 切换, 设为默认(服务端), 删除. */
@RunWith(RobolectricTestRunner.class)
public class GjjChoseUserTest {

    @Test
    public void addsSwitchesSetsTheDefaultAndDeletesAccounts() {
        Gjj.startApp();
        Activity main = Robolectric.buildActivity(GjjMainActivity_.class, Gjj.loginZhangWei()).setup().get();

        // 切换账号 -> 添加账户: 登录页登录另一个账户后回来
        Activity users = chooser(main);
        assertEquals("[张伟 默认账户 ----]", rows(users));
        users.findViewById(R.id.addUser).performClick();
        Intent add = shadow(users).getNextStartedActivity();
        assertEquals(GjjLoginActivity_.class.getName(), add.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(GjjLoginActivity_.class, add).setup().get();
        Gjj.fill(login, "6210000000000002", "002200", CODE);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
        waitFor(() -> "添加账户成功".equals(ShadowToast.getTextOfLatestToast()));
        back(main);
        waitFor(() -> "王芳".equals(text(main, R.id.gjjMainHeader)));

        // 点一行: 只在本机切换
        users = chooser(main);
        assertEquals("[张伟 设为默认账户 删除账户, 王芳 默认账户 ----]", rows(users));
        row(users, 0).performClick();
        assertTrue(users.isFinishing());
        back(main);
        waitFor(() -> "张伟".equals(text(main, R.id.gjjMainHeader)));

        // 设为默认账户(服务端), 再删除另一个
        Activity list = chooser(main);
        button(list, 0, 0).performClick();
        confirm();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "[张伟 默认账户 ----, 王芳 设为默认账户 删除账户]".equals(rows(list)));
        button(list, 1, 1).performClick();
        confirm();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> "[张伟 默认账户 ----]".equals(rows(list)));
        assertEquals(1, app().getUserGjjInfos().size());
    }

    private static Intent opened;

    /** 总览的"切换账号" */
    private static Activity chooser(Activity main) {
        main.findViewById(R.id.otherHeader).performClick();
        opened = shadow(main).getNextStartedActivity();
        return Robolectric.buildActivity(GjjChoseUserActivity_.class, opened).setup().get();
    }

    /** 回到总览(它在任何返回后刷新) */
    private static void back(Activity main) {
        shadow(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
    }

    private static LinearLayout row(Activity users, int i) {
        return (LinearLayout) ((LinearLayout) users.findViewById(R.id.userLayout)).getChildAt(i);
    }

    private static TextView button(Activity users, int row, int i) {
        return (TextView) ((LinearLayout) row(users, row).getChildAt(4)).getChildAt(i);
    }

    /** 各行: 姓名 与两个按钮的文字 */
    private static String rows(Activity users) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ((LinearLayout) users.findViewById(R.id.userLayout)).getChildCount(); i++) {
            sb.append(i == 0 ? "" : ", ").append(((TextView) row(users, i).getChildAt(1)).getText())
                    .append(' ').append(button(users, i, 0).getText()).append(' ').append(button(users, i, 1).getText());
        }
        return sb.append("]").toString();
    }
}

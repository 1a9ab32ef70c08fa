/*
 * Lists a new user's messages from the stub server and opens one of them, and separately opens the
 * screen with no session. The first test counts unread messages through UserApi.newMessages before
 * and after a click. The second expects the server's refusal to appear in a dialog, and confirming
 * that dialog must close the screen.
 */
package com.melsarix.ka.android.view.user;

import android.view.ViewGroup;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.MessageActivity_;
import com.melsarix.ka.stubs.server.User;
import com.melsarix.ka.stubs.server.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Messages (MessageActivity): the user's messages, newest first; one opened is read. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void messagesAreListedAndOneIsRead() {
        User user = Steps.loggedIn(Steps.newUser("pw123456", null));
        UserApi api = AppTestSupport.server().api(UserApi.class);
        MessageActivity_ m = Steps.open(MessageActivity_.class, null);
        ViewGroup list = (ViewGroup) m.findViewById(R.id.contextMessage);
        waitFor(() -> list.getChildCount() == 4);              // two messages, each with its divider
        // Steps.texts joins the texts line by line. Each message gives its title and a shortened
        // body ending in ..., and the dividers add no text.
        assertEquals("签到送瓜子\n每天签到可领瓜...\n欢迎使用卡汇总\n社保、公积金、...\n", Steps.texts(list));
        assertEquals(2, api.newMessages(user));

        // Child 0 is the newest message. Opening it shows its full body in a dialog and must drop
        // the server's unread count from 2 to 1.
        list.getChildAt(0).performClick();
        assertTrue(Steps.dialogTexts().contains("每天签到可领瓜子,瓜子可以在抽奖活动中使用."));
        waitFor(() -> api.newMessages(user) == 1);
    }

    @Test
    public void withoutSessionTheServersRefusalIsShownAndClosesTheScreen() {
        Steps.newDevice();
        MessageActivity_ m = Steps.open(MessageActivity_.class, null);
        waitFor(() -> Steps.dialogTexts().contains("请先登录"));
        Steps.confirm();
        // Read right after confirming, with no wait, so the screen must start finishing inside the
        // confirm click.
        assertTrue(m.isFinishing());
    }
}

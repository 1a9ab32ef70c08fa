/*
 * Drives the topic detail screen against the stub forum server: it opens a topic by id, pages
 * through its replies, checks the hot replies and praise, and posts replies to the topic and to a
 * single reply. The server's Topic objects are the live state the app changes, so counts read
 * before a click are compared with the same objects afterward. The offline test swaps the
 * ka.baseUrl system property and puts it back in a finally block, so later steps find the stub
 * server again.
 */
package com.melsarix.ka.android.view.bbs;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.bbs.activity.QueryContentActivity_;
import com.melsarix.ka.android.view.bbs.activity.QueryMainActivity_;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.stubs.server.BbsApi;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A topic's detail (QueryContentActivity): its replies page after page, the hot ones, praise, replying. */
@RunWith(RobolectricTestRunner.class)
public class QueryContentTest {

    /** The detail screen as a banner opens it: by the topic's id in "toUrl". */
    private static QueryContentActivity_ byId(long id) {
        // The id travels as a string in toUrl, the same extra a banner uses.
        QueryContentActivity_ detail = Steps.open(QueryContentActivity_.class, new Intent().putExtra("toUrl", String.valueOf(id)));
        // Waits for the first page of replies rather than for a loading text.
        waitFor(() -> !Forum.replies(detail.findViewById(R.id.answerLayout)).isEmpty());
        return detail;
    }

    @Test
    public void detailPagesItsRepliesShowsTheHotOnesAndTakesPraiseOfTopicAndReply() {
        Steps.guest();
        BbsApi.Topic topic = Forum.bbs().topicById(1);
        List<String> newest = new ArrayList<>();
        for (BbsApi.Discuss d : topic.discusses) {
            // The server keeps replies oldest first. Inserting each at the front reverses them, so
            // replies a, b, c become c, b, a, the order the screen shows.
            newest.add(0, d.content);
        }
        QueryContentActivity_ detail = byId(1);
        View answers = detail.findViewById(R.id.answerLayout);
        assertEquals(topic.title, text(detail.findViewById(R.id.titleView)));
        assertEquals("zhangsan", text(detail.findViewById(R.id.userNameView)));    // its author, not the reader
        // The first page holds ten replies.
        assertEquals(newest.subList(0, 10), Forum.replies(answers));
        Forum.nextPage(detail.findViewById(R.id.answerScroll), answers);
        // One more page shows the rest, so topic 1's replies fit in two pages.
        assertEquals(newest, Forum.replies(answers));
        // A reply to a reply is shown under it as author:content, then replier回复author:content.
        assertTrue(Steps.texts(answers).contains("zhangsan:谢谢支持\nlisi回复zhangsan:请问要开哪些证明?"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.hotHeaderLayout).getVisibility());
        assertEquals(Arrays.asList("非常实用, 收藏了", "我们这边要求连续缴存满一年", "补充: 贷款额度按贷款地政策计算"),
                Forum.replies(detail.findViewById(R.id.hotLayout)));

        // Taken before the click, because the server changes this same object.
        int praise = topic.praiseCount;
        detail.findViewById(R.id.zanLayout).performClick();
        waitFor(() -> String.valueOf(praise + 1).equals(text(detail.findViewById(R.id.zanView))));
        assertEquals(praise + 1, topic.praiseCount);
        BbsApi.Discuss newestReply = topic.discusses.get(topic.discusses.size() - 1);
        // The first row on screen is the newest reply, which is the last in the server's list.
        ViewGroup replyPraise = Forum.replyPraise(Forum.replyRows(answers).get(0));
        replyPraise.performClick();
        // Its count goes from 0 to 1, so the newest reply starts without praise.
        waitFor(() -> "1".equals(text(replyPraise.getChildAt(1))));
        assertEquals(1, newestReply.praiseCount);
    }

    @Test
    public void replyGoesToTheTopicOrToOneReply() {
        User user = Steps.loggedIn(Steps.newUser("pw123456", null));
        QueryMainActivity_ forum = Forum.open();
        // The row is picked by its title, not by position, so the test holds whatever order the
        // list has.
        Forum.topics(forum).get(Forum.titles(forum).indexOf("社保断缴三个月怎么补")).performClick();
        // The detail screen is opened with the intent that the row's click started.
        QueryContentActivity_ detail = Steps.open(QueryContentActivity_.class, Steps.started(forum));
        View answers = detail.findViewById(R.id.answerLayout);
        waitFor(() -> !Forum.replies(answers).isEmpty());

        Steps.type(detail, R.id.answerContent, "我也是, 新单位说可以补");
        detail.findViewById(R.id.submitAnswer).performClick();
        Steps.waitToast("回复成功");
        // A new reply to the topic is shown first, as the newest.
        assertEquals("我也是, 新单位说可以补", Forum.replies(answers).get(0));

        // Tapping a reply row makes the next reply go to that reply, and the input's hint then
        // names its author.
        Forum.replyRows(answers).get(Forum.replies(answers).indexOf("可以问问新单位人事, 一般可以补缴")).performClick();
        assertEquals("回复[zhangsan]", ((EditText) detail.findViewById(R.id.answerContent)).getHint().toString());
        Steps.type(detail, R.id.answerContent, "谢谢");
        detail.findViewById(R.id.submitAnswer).performClick();
        waitFor(() -> Steps.texts(answers).contains(user.userName + ":谢谢"));
        // On the server the reply is stored under the first discuss of topic 4.
        assertEquals("谢谢", Forum.bbs().topicById(4).discusses.get(0).replies.get(0).content);
    }

    @Test
    public void offlineReplyLeavesTheRepliesShownAndAPageThatFailedIsAskedForAgain() {
        Steps.loggedIn(Steps.newUser("pw123456", null));
        QueryContentActivity_ detail = byId(1);
        View answers = detail.findViewById(R.id.answerLayout);
        List<String> shown = Forum.replies(answers);
        // Saved so the finally block can restore it.
        String server = System.getProperty("ka.baseUrl");
        // Port 1 on the loopback address is expected to refuse the connection, so the reply fails
        // with the network toast.
        System.setProperty("ka.baseUrl", "http://127.0.0.1:1");          // the phone is offline
        try {
            Steps.type(detail, R.id.answerContent, "我也想知道");
            detail.findViewById(R.id.submitAnswer).performClick();
            Steps.waitToast("网络异常,请检查网络...");
            // A failed reply leaves the replies already shown in place.
            assertEquals(shown, Forum.replies(answers));
            // This page request fails too while the server is unreachable.
            Forum.nextPage(detail.findViewById(R.id.answerScroll), answers);
        } finally {
            System.setProperty("ka.baseUrl", server);
        }
        // Asked again once the server is back, the page comes, so the failed page was not counted
        // as loaded.
        Forum.nextPage(detail.findViewById(R.id.answerScroll), answers);
        assertEquals(Forum.bbs().topicById(1).discusses.size(), Forum.replies(answers).size());
    }

    @Test
    public void guestIsAskedToRegisterBeforePostingOrReplying() {
        Steps.guest();
        QueryMainActivity_ forum = Forum.open();
        forum.findViewById(R.id.queryHeaderAdd).performClick();
        Steps.waitToast("请先注册绑定账号");

        QueryContentActivity_ detail = byId(1);
        // Clears the first toast so the wait below is met only by a new one.
        ShadowToast.reset();
        Steps.type(detail, R.id.answerContent, "路过");
        detail.findViewById(R.id.submitAnswer).performClick();
        Steps.waitToast("请先注册绑定账号");
    }
}

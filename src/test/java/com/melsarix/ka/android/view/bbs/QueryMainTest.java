/*
 * Drives the forum list screen against the stub server: paging and refresh, praise from a row,
 * opening a topic or an announcement, search through the search window, posting a topic with tags
 * and pictures, category tabs and the photo picker. Screens the app starts are caught as intents
 * with Steps.started and opened by hand with Steps.open. Their results come back through
 * Steps.backTo or receiveResult on the shadow activity. Expected lists are built from the server's
 * regularTopics, so they follow whatever data the stub holds. Tests that pick pictures first mark
 * external storage as mounted.
 */
package com.melsarix.ka.android.view.bbs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.view.bbs.activity.QueryAddBbsActivity_;
import com.melsarix.ka.android.view.bbs.activity.QueryContentActivity_;
import com.melsarix.ka.android.view.bbs.activity.QueryMainActivity_;
import com.melsarix.ka.android.view.bbs.domain.Topic;
import com.melsarix.ka.android.view.common.activity.H5Activity_;
import com.melsarix.ka.android.view.common.activity.SearchWindow_;
import com.melsarix.ka.android.view.common.activity.SelectPhotoPopupWindow_;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.stubs.server.BbsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.backTo;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The forum list (QueryMainActivity): pages, refresh, praise, opening topics, search, posting a topic, the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class QueryMainTest {

    /**
     * Only the newest toast is read; earlier ones are not looked at.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Titles in the server's order, to compare with the screen's.
     */
    private static List<String> titles(List<BbsApi.Topic> topics) {
        List<String> titles = new ArrayList<>();
        for (BbsApi.Topic t : topics) {
            titles.add(t.title);
        }
        return titles;
    }

    @Test
    public void listComesPageAfterPageNewestFirstAndRefreshes() throws Exception {
        Steps.guest();
        List<String> all = titles(Forum.bbs().regularTopics());
        QueryMainActivity_ forum = Forum.open();
        View list = forum.findViewById(R.id.bbsLayout);
        // Two announcement rows head the list before the topics.
        assertTrue(Steps.texts(list).startsWith("【活动】签到攒瓜子, 抽奖赢好礼\n【公告】社区发帖规范\n"));
        // Ten topics make a page.
        assertEquals(all.subList(0, 10), Forum.titles(forum));
        Forum.nextPage(forum.findViewById(R.id.queryLoad), list);
        // A second page shows all the regular topics, so there are between 11 and 20 of them.
        assertEquals(all, Forum.titles(forum));
        Forum.nextPage(forum.findViewById(R.id.queryLoad), list);
        // A third request brings nothing and is answered with this toast.
        waitToast("已加载全部帖子");

        refresh(forum);
        // Refresh replaces the list with the first page again instead of appending to it.
        waitFor(() -> Forum.titles(forum).size() == 10);
        assertEquals(all.subList(0, 10), Forum.titles(forum));
    }

    @Test
    public void refreshDropsThePageStillComingAndStopsItsSpinnerOnAnEmptyList() throws Exception {
        Steps.guest();
        QueryMainActivity_ forum = Forum.open();
        // Holding the server's monitor keeps its answers back, so the next page's request is still
        // out when the refresh starts. The refresh's own request can only be answered after this
        // block.
        synchronized (AppTestSupport.server()) {                      // the server holds its answers meanwhile
            Forum.askNextPage(forum.findViewById(R.id.queryLoad));
            // Gives the next-page request time to reach the server and wait on the monitor.
            Thread.sleep(300);                                        // the next page's request waits there
            refresh(forum);
        }
        // Waits until no list-loading thread is left, so the list is final before it is compared.
        waitFor(() -> AppTestSupport.threadsIn("QueryMainActivity.loadData").isEmpty());
        // Only the first page shows: the page asked for before the refresh was dropped, not
        // appended.
        assertEquals(titles(Forum.bbs().regularTopics()).subList(0, 10), Forum.titles(forum));

        forum.findViewById(R.id.querySearch).performClick();
        // Result code 4 with a search that matches nothing leaves the list empty.
        shadow(forum).receiveResult(started(forum), 4, new Intent().putExtra("search", "没有这样的帖子"));
        refresh(forum);
        // The spinner must stop even when the refreshed list has no rows.
        waitFor(() -> !((SwipeRefreshLayout) forum.findViewById(R.id.queryReFresh)).isRefreshing());
    }

    /** The pull-down: the spinner turns and the list's listener is called. */
    private static void refresh(QueryMainActivity_ forum) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) forum.findViewById(R.id.queryReFresh);
        // setRefreshing only turns the spinner and does not call the listener, so the listener is
        // read from the private field and called by hand, as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");   // what the pull-down calls
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void topicIsPraisedOnceFromTheListAndOpensItsDetailOrItsPage() {
        Steps.guest();
        // The first regular topic is the first row.
        BbsApi.Topic topic = Forum.bbs().regularTopics().get(0);
        int praise = topic.praiseCount;
        QueryMainActivity_ forum = Forum.open();
        LinearLayout row = (LinearLayout) Forum.topics(forum).get(0);
        Forum.praise(row).performClick();
        // The row's count rises by one, and the server's own object follows.
        waitFor(() -> String.valueOf(praise + 1).equals(Steps.text(Forum.praise(row).getChildAt(1))));
        assertEquals("赞+1", toast());
        assertEquals(praise + 1, topic.praiseCount);
        Forum.praise(row).performClick();
        // A second tap is refused with this toast.
        waitToast("你已点过赞了");

        row.performClick();
        Intent detail = started(forum);
        assertEquals(QueryContentActivity_.class.getName(), Steps.screenOf(detail));
        // The topic is passed as a serialized Topic under "topic", with the same id.
        assertEquals(topic.id, ((Topic) detail.getSerializableExtra("topic")).getId());
        // The first horizontal row of the list is the first announcement, which opens as an H5
        // page.
        Forum.rows(forum.findViewById(R.id.bbsLayout), LinearLayout.HORIZONTAL).get(0).performClick();
        Intent page = started(forum);
        assertEquals(H5Activity_.class.getName(), Steps.screenOf(page));
        assertEquals(Topic.ActionType.H5, ((Topic) page.getSerializableExtra("topic")).getActionType());
    }

    @Test
    public void searchThroughTheSearchWindowListsTopicsMatchingTitleOrContent() {
        Steps.guest();
        QueryMainActivity_ forum = Forum.open();
        forum.findViewById(R.id.querySearch).performClick();
        Intent ask = started(forum);
        SearchWindow_ window = open(SearchWindow_.class, ask);
        // The keyword is padded with spaces, and the search still finds both topics.
        Steps.type(window, R.id.search, " 断缴 ");
        window.findViewById(R.id.submit).performClick();
        // The window hands back result code 4, the same code the list screen is given for a search
        // in the refresh test.
        assertEquals(4, shadow(window).getResultCode());
        backTo(forum, ask, window);
        Forum.loaded(forum);
        // The second title lacks the word, so the search also matches content.
        assertEquals(Arrays.asList("社保断缴三个月怎么补", "换工作后医保怎么办"), Forum.titles(forum));
    }

    @Test
    public void postTopicWithTagsAndThreePicturesFromThePicker() throws Exception {
        Steps.loggedIn(Steps.newUser("pw123456", null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);     // the phone's card, for the picker
        QueryMainActivity_ forum = Forum.open();
        forum.findViewById(R.id.queryHeaderAdd).performClick();
        Intent add = started(forum);
        QueryAddBbsActivity_ post = open(QueryAddBbsActivity_.class, add);
        Steps.type(post, R.id.bbsTitle, "单位不给交公积金怎么办");
        Steps.type(post, R.id.bbsContent, "入职半年了还没有缴存, 可以投诉吗?");
        post.findViewById(R.id.choseQZ).performClick();
        post.findViewById(R.id.choseGJJ).performClick();
        // Three pictures are picked; the choose button is then hidden.
        for (int i = 1; i <= 3; i++) {
            pick(post, Steps.photo("photo" + i + ".jpg", 200));
        }
        waitFor(() -> post.findViewById(R.id.choseImage).getVisibility() == View.GONE);
        post.findViewById(R.id.submit).performClick();
        // The post screen finishes and shows its toast once the topic is stored.
        waitFor(() -> post.isFinishing() && "发帖成功...".equals(toast()));
        // Result code 3 is what the list receives back; after it the list shows the new topic
        // first.
        assertEquals(3, shadow(post).getResultCode());

        backTo(forum, add, post);
        waitFor(() -> !Forum.titles(forum).isEmpty());
        assertEquals("单位不给交公积金怎么办", Forum.titles(forum).get(0));
        BbsApi.Topic topic = Forum.bbs().regularTopics().get(0);
        // The tags chosen on the post screen reach the server joined by a comma.
        assertEquals("公积金,求助", topic.tag);
        String[] pictures = topic.imageThumUrls.split(",");
        assertEquals(3, pictures.length);
        for (String url : pictures) {                                 // kept, served back, cached by the app
            // The cache file is named after the URL's last path segment, so a URL ending in
            // /p/abc.jpg is looked for as abc.jpg.
            File cached = new File(BaseApplication.getImageCacheRoot(), url.substring(url.lastIndexOf('/') + 1));
            try (InputStream in = new URL(url).openStream()) {
                // The bytes served back must equal the file the app cached.
                assertArrayEquals(Files.readAllBytes(cached.toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void pictureRemovedBeforePostingLeavesTheOthersPosted() throws Exception {
        Steps.loggedIn(Steps.newUser("pw123456", null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QueryAddBbsActivity_ post = open(QueryAddBbsActivity_.class, null);
        Steps.type(post, R.id.bbsTitle, "租房提取公积金要什么材料");
        Steps.type(post, R.id.bbsContent, "第一次提取, 求清单");
        pick(post, Steps.photo("a.jpg", 200));                       // the widths tell the pictures apart
        pick(post, Steps.photo("b.jpg", 300));
        post.findViewById(R.id.showImageLayout1).performClick();      // a removed
        pick(post, Steps.photo("c.jpg", 400));
        post.findViewById(R.id.submit).performClick();
        // Only the finish is awaited; the server's first regular topic is then this one.
        waitFor(post::isFinishing);
        List<Integer> widths = new ArrayList<>();
        // imageBigUrls holds the full pictures, and their widths tell them apart.
        for (String url : Forum.bbs().regularTopics().get(0).imageBigUrls.split(",")) {
            try (InputStream in = new URL(url).openStream()) {
                widths.add(ImageIO.read(in).getWidth());
            }
        }
        // Sorted, because the order the pictures are stored in is not checked.
        Collections.sort(widths);
        // b and c remain; a, removed through the first preview, was not uploaded.
        assertEquals(Arrays.asList(300, 400), widths);
    }

    @Test
    public void categoryTabsListTheTopicsWithTheirWordInTitleContentOrTags() {
        Steps.guest();
        QueryMainActivity_ forum = Forum.open();
        // tab checks the whole list; this title shows that tags are searched as well.
        assertTrue(tab(forum, R.id.querySbLayout, "社保").contains("换工作后医保怎么办"));      // tagged 社保 only
        tab(forum, R.id.queryZxLayout, "征信");
    }

    /** Taps a category tab; checks that the list holds the topics with its word, and returns their titles. */
    private static List<String> tab(QueryMainActivity_ forum, int tab, String word) {
        forum.findViewById(tab).performClick();
        Forum.loaded(forum);
        List<String> expected = new ArrayList<>();
        for (BbsApi.Topic t : Forum.bbs().regularTopics()) {
            // A topic is expected if the word appears in its title, content or tag, kept in server
            // order.
            if ((t.title + t.content + t.tag).contains(word)) {
                expected.add(t.title);
            }
        }
        assertEquals(expected, Forum.titles(forum));
        return expected;
    }

    @Test
    public void cameraWithoutTheCardHandsBackNoPicture() {
        // With no card the camera path must hand back nothing, even when the camera answers
        // RESULT_OK.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SelectPhotoPopupWindow_ picker = open(SelectPhotoPopupWindow_.class, null);
        picker.findViewById(R.id.avatarActive).performClick();
        shadow(picker).receiveResult(started(picker), Activity.RESULT_OK, new Intent());
        waitToast("没有SDCard!");
        assertTrue(picker.isFinishing());
        // No result intent is set, so the caller gets no picture.
        assertNull(shadow(picker).getResultIntent());
    }

    /** A picture chosen through the photo picker, from the gallery. */
    private static void pick(QueryAddBbsActivity_ post, File photo) {
        // Each picture is one round through the picker: its start intent is caught, the picker is
        // opened with it, and its result is handed back to the post screen.
        post.findViewById(R.id.choseImage).performClick();
        Intent ask = started(post);
        SelectPhotoPopupWindow_ picker = open(SelectPhotoPopupWindow_.class, ask);
        picker.findViewById(R.id.avatarFromPhoto).performClick();
        // The gallery's answer carries the file URI as its data.
        shadow(picker).receiveResult(started(picker), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        backTo(post, ask, picker);
        ShadowLooper.idleMainLooper();                                // the preview is shown
    }

    @Test
    public void emptyKeywordTitleOrContentIsRefusedWithTheCodesToast() {
        Steps.guest();
        SearchWindow_ window = open(SearchWindow_.class, null);
        // An empty keyword is refused with a toast, and the window stays open.
        window.findViewById(R.id.submit).performClick();
        assertEquals("请填写搜索关键词", toast());
        assertFalse(window.isFinishing());

        QueryAddBbsActivity_ post = open(QueryAddBbsActivity_.class, null);
        Steps.type(post, R.id.bbsContent, "只有内容");
        post.findViewById(R.id.submit).performClick();
        // With no title, the title is asked for first.
        assertEquals("请填写标题", toast());
        Steps.type(post, R.id.bbsTitle, "只有标题");
        // Content of only a space counts as empty.
        Steps.type(post, R.id.bbsContent, " ");
        post.findViewById(R.id.submit).performClick();
        assertEquals("请填写你要发表的内容", toast());
        // A refused post leaves the screen open.
        assertFalse(post.isFinishing());
    }
}

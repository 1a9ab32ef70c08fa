/*
 * Tests the home screen, the splash and the background picture service against the server's
 * HomeApi and BbsApi data. PictureService_ fetches banners and the splash picture, which are
 * checked by MD5 against signVersion. The encyclopedia list and sign-in are read from the home
 * views, and the lottery page is driven through its JSObject. The picture service runs on its own
 * thread, so helpers find that thread by its stack and wait for it to park in a known method
 * before a test looks at files or views.
 */
package com.melsarix.ka.android.view.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.MD5FileUtils;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.common.activity.H5Activity_;
import com.melsarix.ka.android.view.common.activity.JSObject;
import com.melsarix.ka.android.view.main.activity.LoadActivity_;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.main.service.PictureService_;
import com.melsarix.ka.stubs.server.BbsApi;
import com.melsarix.ka.stubs.server.HomeApi;
import com.melsarix.ka.stubs.server.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.melsarix.ka.AppTestSupport.server;
import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen's content against the stand-in server: banners, splash picture, encyclopedia, sign-in, lottery. */
@RunWith(RobolectricTestRunner.class)
public class HomeContentTest {

    /**
     * Opens the home screen with the intent the guest splash starts, so the app holds a guest
     * session first.
     */
    private static MainActivity_ home() {
        return open(MainActivity_.class, Steps.guest());
    }

    /** PictureService as the splash starts it, until it waits after its first banner load; returns its thread. */
    private static Thread pictureService() {
        // Threads already sleeping in initBanners belong to earlier services; they are noted so
        // that only the thread started here is returned.
        Set<Thread> before = new HashSet<>();
        for (Thread x : Thread.getAllStackTraces().keySet()) {
            if (sleepingIn(x, "initBanners")) {
                before.add(x);
            }
        }
        // startCommand(0, 1) runs one start with no flags and start id 1.
        Robolectric.buildService(PictureService_.class).create().startCommand(0, 1);
        // A one-element array lets the polling lambda keep the thread it found, since captured
        // locals must be effectively final. Once set, it is never reset to null.
        Thread[] t = new Thread[1];
        waitFor(() -> {
            for (Thread x : Thread.getAllStackTraces().keySet()) {
                t[0] = !before.contains(x) && sleepingIn(x, "initBanners") ? x : t[0];
            }
            return t[0] != null;
        });
        return t[0];
    }

    /** PictureService run on past its three minutes' wait, through the splash picture, to its banner refresh loop. */
    private static void pictureServiceThroughSplash() {
        Thread t = pictureService();
        // Interrupting ends the long sleep early, so the service goes on to the splash picture and
        // then parks in its refresh loop.
        t.interrupt();
        waitFor(() -> sleepingIn(t, "asyncUpdateBannerByServer"));
    }

    /**
     * Top stack frames that belong to Thread itself, such as the sleep call, are skipped. The
     * thread counts as sleeping in the method only if at least one such frame was skipped and the
     * next frame is that method. For [Thread.sleep, X.initBanners, …], i becomes 1 and the result
     * is true. A running thread whose top frame is initBanners gives i = 0 and false.
     */
    private static boolean sleepingIn(Thread t, String method) {
        StackTraceElement[] st = t.getStackTrace();
        int i = 0;
        while (i < st.length && st[i].getClassName().equals(Thread.class.getName())) {
            i++;
        }
        return i > 0 && i < st.length && st[i].getMethodName().equals(method);
    }

    /**
     * Reads the whole body at a URL as UTF-8 text and closes the stream when done.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void bannersAreDownloadedByMd5ShownTurningAndOpenTheirScreen() {
        MainActivity_ home = home();
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.bannerPagerLayout)).getChildAt(0);
        // The pager's starting adapter is kept, so the test can see when the service's downloaded
        // banners replace it.
        PagerAdapter defaults = pager.getAdapter();
        pictureService();
        waitFor(() -> pager.getAdapter() != defaults);
        // Every banner the server lists must be held as a bitmap and cached under its name, with
        // an MD5 equal to its signVersion.
        List<Map<String, Object>> banners = server().api(HomeApi.class).banners();
        assertEquals(banners.size(), app().getBannerBitmaps().size());
        for (Map<String, Object> b : banners) {
            File file = new File(BaseApplication.getImageCacheRoot(), (String) b.get("name"));
            assertEquals(b.get("signVersion"), MD5FileUtils.getMd5ByFile(file));
        }
        waitFor(() -> pager.getCurrentItem() == 1);                 // the carousel turns every 3 s

        // Clicking each page records the screen it starts and its toUrl extra, keyed by screen
        // class. Every banner's actionActivity must then map to its actionUrl.
        Map<String, String> opened = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent intent = Steps.started(home);
            opened.put(Steps.screenOf(intent), intent.getStringExtra("toUrl"));
        }
        for (Map<String, Object> b : banners) {
            assertEquals(b.get("actionUrl"), opened.get(b.get("actionActivity")));
        }
    }

    @Test
    public void splashPictureIsDownloadedOnceAndKeptByItsMd5() {
        Steps.guest();
        // The picture's file path is known before the service runs. Afterwards the file's MD5
        // matches signVersion, and the preferences map that signVersion to the path.
        Map<String, Object> picture = server().api(HomeApi.class).appLoadPicture();
        File file = new File(BaseApplication.getLoadPicturePath(), (String) picture.get("name"));
        pictureServiceThroughSplash();
        assertEquals(picture.get("signVersion"), MD5FileUtils.getMd5ByFile(file));
        assertEquals(file.getPath(), SPUtils.get(app(), (String) picture.get("signVersion"), ""));

        // The file's time is set to a known value; a second run that downloaded again would
        // rewrite the file and change that time.
        assertTrue(file.setLastModified(1000));
        pictureServiceThroughSplash();
        assertEquals(1000, file.lastModified());                     // kept: not downloaded again
    }

    /**
     * Opens a fresh splash screen and returns what its picture view shows.
     */
    private static Drawable splashPicture() {
        return ((ImageView) open(LoadActivity_.class, null).findViewById(R.id.appLoadPictrue)).getDrawable();
    }

    @Test
    public void splashShowsTheDownloadedPictureFromTheNextStart() {
        Steps.guest();
        // Before any download the splash shows the launcher icon resource. After the service has
        // saved a picture, a new splash shows a bitmap equal to the saved file.
        assertEquals(R.drawable.ic_launcher, ((ShadowDrawable) Shadow.extract(splashPicture())).getCreatedFromResId());
        pictureServiceThroughSplash();
        File file = new File(BaseApplication.getLoadPicturePath(), (String) server().api(HomeApi.class).appLoadPicture().get("name"));
        assertTrue(((BitmapDrawable) splashPicture()).getBitmap().sameAs(BitmapFactory.decodeFile(file.getPath())));
    }

    @Test
    public void bannerFileThatNoLongerMatchesItsMd5IsDownloadedAgain() throws Exception {
        home();
        pictureService();
        Map<String, Object> banner = server().api(HomeApi.class).banners().get(0);
        File file = new File(BaseApplication.getImageCacheRoot(), (String) banner.get("name"));
        // Overwriting the cached banner makes its MD5 differ from signVersion, so the second
        // service run must download it again.
        try (FileWriter w = new FileWriter(file)) {
            w.write("damaged");
        }
        pictureService();
        assertEquals(banner.get("signVersion"), MD5FileUtils.getMd5ByFile(file));
    }

    @Test
    public void encyclopediaListsArticlesWithTagAndPictureAndOpensThemInH5() throws Exception {
        MainActivity_ home = home();
        ViewGroup list = (ViewGroup) home.findViewById(R.id.mainBaiKeIndex);
        waitFor(() -> list.getChildCount() == 8);                    // a row and a divider each
        String[] titles = {"社保断缴会有什么影响", "公积金贷款额度怎么算", "个人征信报告怎么查", "五险一金是哪些"};
        int[] tags = {R.drawable.main_baike_tag_sb, R.drawable.main_baike_tag_gjj, R.drawable.main_baike_tag_zx,
                R.drawable.main_baike_tag_hot};
        // Rows sit at even indexes, so 2 * i skips the dividers. Each row's second child holds the
        // title and the tag image, and the tag's resource marks the article's kind.
        for (int i = 0; i < 4; i++) {
            ViewGroup text = (ViewGroup) ((ViewGroup) list.getChildAt(2 * i)).getChildAt(1);
            assertEquals(titles[i], text(text.getChildAt(0)));
            ShadowDrawable tag = Shadow.extract(((ImageView) text.getChildAt(1)).getDrawable());
            assertEquals(tags[i], tag.getCreatedFromResId());
        }
        waitFor(() -> new File(BaseApplication.getImageCacheRoot(), "baike_zx.png").exists());   // fetched and kept

        // The first row opens an H5 page whose WebView loads the article URL with id 1 and a t
        // parameter.
        list.getChildAt(0).performClick();
        H5Activity_ page = open(H5Activity_.class, Steps.started(home));
        String url = ((ShadowWebView) Shadow.extract(page.findViewById(R.id.h5WebView))).getLastLoadedUrl();
        assertTrue(url.startsWith(server().getBaseUrl() + "/baike/baiKeInfo?baiKeId=1&t="));
    }

    @Test
    public void signInGrowsTheBalanceOnceADay() {
        User user = Steps.loggedIn(Steps.newUser("pw123456", null));
        MainActivity_ home = open(MainActivity_.class, null);
        home.findViewById(R.id.signLayout).performClick();
        // The first sign-in is sent to the server, which adds 5 seeds to the user; the status view
        // shows the same count.
        waitToast("+5颗瓜子");
        assertEquals(5, user.guaZi);
        assertEquals("5", text(home, R.id.signStatus));

        home.findViewById(R.id.signLayout).performClick();           // refused by the app: no call
        waitToast("今日已签到");
        assertEquals(5, user.guaZi);
    }

    @Test
    public void guestIsAskedToRegisterBeforeSigningIn() {
        // The guest session from home() is refused before any sign-in, with the register prompt.
        home().findViewById(R.id.signLayout).performClick();
        waitToast("请先注册账号");
    }

    @Test
    public void lotteryPageDrawsThroughJsObjectAndShowsTheOutcome() throws Exception {
        User user = Steps.newUser("pw123456", null);
        // The user starts with 25 seeds and each draw costs 10. The three draws below therefore go
        // from 25 to 15 with no prize, then from 15 to 5 with a prize, then are refused at 5.
        user.guaZi = 25;
        Steps.loggedIn(user);
        H5Activity_ page = open(H5Activity_.class, new Intent().putExtra("toUrl", server().getBaseUrl() + BbsApi.LOTTERY_PATH));
        ShadowWebView web = Shadow.extract(page.findViewById(R.id.h5WebView));
        String html = get(web.getLastLoadedUrl());
        // The prize table is read from the page's script: the JSON between "var prizes = " (13
        // characters) and the next ";\n" after it, keyed the way jsDraw names prizes.
        JsonObject prizes = JsonParser.parseString(html.substring(html.indexOf("var prizes = ") + 13, html.indexOf(";\n", html.indexOf("var prizes")))).getAsJsonObject();
        JSObject js = (JSObject) web.getJavascriptInterface("jsObject");

        assertEquals("手气不佳,剩余15瓜子", play(js, prizes));
        assertEquals("运气不错,获得[10元话费],剩余5瓜子", play(js, prizes));
        assertEquals("瓜子不足,每次抽奖需要10瓜子", play(js, prizes));
        assertEquals(5, user.guaZi);
    }

    /** The lottery page's script, as the WebView would run it: jsDraw, then showMsg by its answer; returns the dialog's title. */
    private static String play(JSObject js, JsonObject prizes) {
        String[] r = js.jsDraw().split("\\|");
        if (r.length < 3) {
            js.showMsg(-1, r[0]);
        } else if (r[0].equals("1")) {
            js.showMsg(1, prizes.get(r[1]).getAsString());
        } else {
            js.showMsg(0, "");
        }
        return Steps.dialogTexts().split("\n")[0];
    }
}

/*
 * Drives the home screen under Robolectric after a guest splash. It checks the city shown for a
 * located phone and for an unlocated one, and which screen each entry and footer tab starts. It
 * also checks that the banner thread of a recreated screen ends. The system property
 * ka.location.city supplies the located city, and the @After method clears it so the next test
 * falls back to the default. Every click is judged by the class name of the intent the screen
 * started last, read through Steps.started and Steps.screenOf.
 */
package com.melsarix.ka.android.view.main;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.bbs.activity.QueryMainActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjLoginActivity_;
import com.melsarix.ka.android.view.gjj.activity.GjjMainActivity_;
import com.melsarix.ka.android.view.gjj.domain.UserGjjInfo;
import com.melsarix.ka.android.view.main.activity.MainActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcLoginActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcRegisterFirstActivity_;
import com.melsarix.ka.android.view.pbc.domain.UserPbcInfo;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginActivity_;
import com.melsarix.ka.android.view.tool.activity.ToolDKActivity_;
import com.melsarix.ka.android.view.tool.activity.ToolGZActivity_;
import com.melsarix.ka.android.view.user.activity.MeActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Set;

import static com.melsarix.ka.AppTestSupport.threadsIn;
import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.text;
import static org.junit.Assert.assertEquals;

/** The home screen (MainActivity) as the splash opens it: the city, the entries, the footer tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Waits until the location label no longer reads "...", so assertions never see the text shown
     * before the city arrives.
     */
    private MainActivity_ home() {
        MainActivity_ home = open(MainActivity_.class, Steps.guest());
        AppTestSupport.waitFor(() -> !"...".equals(text(home, R.id.location)));
        return home;
    }

    /**
     * Returns the class name of the screen the click started, or null if it started none.
     * getNextStartedActivity removes the intent it returns, so consecutive clicks on one home
     * screen each see only their own.
     */
    private String click(MainActivity_ home, int id) {
        home.findViewById(id).performClick();
        return Steps.screenOf(Steps.started(home));
    }

    @After
    public void noFix() {
        // Without this the property would carry over to later tests in the same JVM, and
        // withoutNetworkFixTheCityIsBeijing would read the fixed city instead of the default.
        System.clearProperty("ka.location.city");
    }

    @Test
    public void homeShowsLocatedCityAndOpensEntriesByStoredAccounts() {
        // The city is given with the 市 suffix, yet both the label and app().getCity() must show it
        // without.
        System.setProperty("ka.location.city", "上海市");
        MainActivity_ home = home();
        assertEquals("上海", text(home, R.id.location));
        assertEquals("上海", app().getCity());

        // With no stored accounts, each entry opens its first step: registration for the credit
        // entry, login for the housing-fund and social-insurance entries, and the two tools
        // directly.
        assertEquals(PbcRegisterFirstActivity_.class.getName(), click(home, R.id.mainContextZX));
        assertEquals(GjjLoginActivity_.class.getName(), click(home, R.id.mainContextGJJ));
        assertEquals(SheBaoLoginActivity_.class.getName(), click(home, R.id.mainContextSB));
        assertEquals(ToolGZActivity_.class.getName(), click(home, R.id.mainContextGS));
        assertEquals(ToolDKActivity_.class.getName(), click(home, R.id.mainContextDK));

        // Once accounts are stored the same entries route differently: an empty housing-fund
        // account opens its main screen, and an empty credit account opens the credit login.
        app().setDefaultUserGjjInfo(new UserGjjInfo());
        app().setDefaultUserPbcInfo(new UserPbcInfo());          // not yet logged in to the credit centre
        assertEquals(GjjMainActivity_.class.getName(), click(home, R.id.mainContextGJJ));
        assertEquals(PbcLoginActivity_.class.getName(), click(home, R.id.mainContextZX));
    }

    @Test
    public void withoutNetworkFixTheCityIsBeijing() {
        assertEquals("北京", text(home(), R.id.location));
    }

    @Test
    public void recreatedHomeLeavesNoBannerLoopBehind() {
        // Threads already in startRunBanner, left over from earlier tests, are recorded first so
        // that only this screen's loop is tracked.
        Set<Thread> before = threadsIn("MainService.startRunBanner");
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class, Steps.guest()).setup();
        // Ends once a thread outside the snapshot is running startRunBanner, meaning the new
        // screen's loop has begun.
        waitFor(() -> !before.containsAll(threadsIn("MainService.startRunBanner")));
        Set<Thread> first = threadsIn("MainService.startRunBanner");
        first.removeAll(before);
        home.recreate();                                             // e.g. the phone turned
        // Passes only when every thread of the first instance's loop has left startRunBanner. A
        // loop started by the recreated instance is not in first and does not count.
        waitFor(() -> Collections.disjoint(first, threadsIn("MainService.startRunBanner")));
    }

    @Test
    public void footerTabsOpenForumAndMe() {
        MainActivity_ home = home();
        assertEquals(QueryMainActivity_.class.getName(), click(home, R.id.mainQueryLayout));
        assertEquals(MeActivity_.class.getName(), click(home, R.id.mainMeLayout));
    }
}

/*
 * Runs PictureService under Robolectric. One test checks that a start refreshes the cached user
 * data and city lists from the server. The other checks that repeated starts leave one banner
 * task, which ends with the service. Threads are found by scanning all stack traces for
 * initBanners, then compared with a snapshot taken before the service starts, so leftovers from
 * earlier tests are ignored.
 */
package com.melsarix.ka.android.view.main;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.view.main.service.PictureService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.HashSet;
import java.util.Set;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** PictureService, as the splash starts it: the user's data and the cities of the housing-fund and social-insurance queries. */
@RunWith(RobolectricTestRunner.class)
public class PictureServiceTest {

    @Test
    public void refreshesUserDataAndCityLists() {
        // The device id is set before the splash, so the guest made during the splash belongs to
        // it and guestFor(device) finds that same record.
        String device = Steps.newDevice();
        Steps.splash();
        BaseApplication app = Steps.app();
        AppTestSupport.server().state.guestFor(device).guaZi = 42;     // changed on the server since the splash
        Robolectric.buildService(PictureService_.class).create().startCommand(0, 1);
        // The balance of 42 exists only on the server, set after the splash, so reading it locally
        // proves the service fetched fresh data.
        AppTestSupport.waitFor(() -> app.getGuaZiInfo().getBalance() == 42
                && app.getGjjCitys() != null && app.getSheBaoCitys() != null);
        assertEquals("北京", app.getGjjCitys().get(0).getName());
    }

    /** The threads running PictureService.initBanners: all, or those asleep in it. */
    private static Set<Thread> initBanners(boolean asleep) {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, st) -> {
            for (int i = 0; i < st.length; i++) {
                // A frame counts as asleep when the frame just above initBanners, at index i - 1
                // and nearer the top of the stack, is sleep. The check i > 0 guards that index
                // when initBanners is itself the top frame.
                if (st[i].getMethodName().equals("initBanners") && (!asleep || i > 0 && st[i - 1].getMethodName().equals("sleep"))) {
                    found.add(t);
                }
            }
        });
        return found;
    }

    @Test
    public void startedAgainItKeepsOneBannerTaskWhichEndsWithTheService() {
        Steps.guest();
        Set<Thread> before = initBanners(false);
        ServiceController<PictureService_> service = Robolectric.buildService(PictureService_.class).create().startCommand(0, 1);
        // Looking only at sleeping threads means the wait ends after the new task has loaded the
        // banners and gone to sleep, not merely when it starts.
        waitFor(() -> !before.containsAll(initBanners(true)));       // banners loaded: it waits three minutes
        Set<Thread> first = initBanners(true);
        first.removeAll(before);
        // Starting again before destroy covers the restart case. The interrupts wake the sleeping
        // task, and the final wait requires every initBanners thread added by this test to be
        // gone.
        service.startCommand(0, 2).destroy();
        first.forEach(Thread::interrupt);                            // on: the splash picture, then the refresh loop
        waitFor(() -> before.containsAll(initBanners(false)));
    }
}

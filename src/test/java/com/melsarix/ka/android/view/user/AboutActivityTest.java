/*
 * Opens the about screen as a guest, against the stub server, and checks that its text fields
 * match the server's app record. The update row stays hidden while the server's version equals the
 * installed 100 and shows, with the change log, once the server offers 101. The update test clicks
 * the row and confirms the prompt, then expects a toast. It then waits for a second dialog that
 * has a confirm button and requires the main looper to end with nothing scheduled.
 */
package com.melsarix.ka.android.view.user;

import android.app.Dialog;
import android.view.View;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.user.activity.AboutActivity_;
import com.melsarix.ka.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.text;
import static org.junit.Assert.assertEquals;

/** About (AboutActivity): the app's texts and versions from /about/index, and the update from there. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final StubServer server = AppTestSupport.server();

    /**
     * Puts the server version back to 100 after a test raised it, because
     * aboutShowsTextsAndVersions expects both versions at 100 and the update row gone.
     */
    @After
    public void noUpdate() {
        server.app.version = "100";
    }

    /**
     * Every test here opens the screen as a guest and passes a null intent, so the screen must
     * cope without extras.
     */
    private static AboutActivity_ about() {
        Steps.guest();
        return Steps.open(AboutActivity_.class, null);
    }

    @Test
    public void aboutShowsTextsAndVersions() {
        AboutActivity_ a = about();
        assertEquals(server.app.appContext, text(a, R.id.aboutContext));
        assertEquals(server.app.officialWebChat, text(a, R.id.aboutWebChat));
        assertEquals(server.app.officialEmail, text(a, R.id.aboutEmail));
        assertEquals(server.app.appUrl, text(a, R.id.aboutUrl));
        assertEquals("100", text(a, R.id.aboutNowVersion));
        assertEquals("100", text(a, R.id.aboutNewVersion));
        assertEquals(View.GONE, a.findViewById(R.id.showUpdate).getVisibility());
    }

    @Test
    public void updateOfAnotherPackageIsRefusedAndPromptedAgain() {
        // Offering 101 while 100 is installed is what shows the update row and the change log
        // checked below.
        server.app.version = "101";
        SPUtils.put(Steps.app(), "UPDATE_VERSION_FLAG", "101");     // declined on the splash before
        AboutActivity_ a = about();
        assertEquals("1.修复已知问题\n2.优化启动速度", text(a, R.id.aboutVersionLog));
        assertEquals(View.VISIBLE, a.findViewById(R.id.showUpdate).getVisibility());
        a.findViewById(R.id.layoutUpdate).performClick();
        // Kept before confirming, so the wait below can tell a newly shown dialog from this
        // prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        Steps.confirm();
        Steps.waitToast("更新异常");
        // The identity check keeps the prompt itself from ending the wait; the failure must bring
        // up a different dialog that has a confirm button.
        waitFor(() -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button) != null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);                 // the progress ticker has ended
        // Duration.ZERO means no task is left queued on the main looper, so nothing keeps
        // rescheduling itself after the failed update.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }
}

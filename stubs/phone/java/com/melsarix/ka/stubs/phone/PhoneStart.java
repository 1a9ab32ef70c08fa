// Stand-in for the phone: the start command. It starts the stand-in server, launches the app under Robolectric as the
// phone would (BaseApplication, then the manifest's MAIN/LAUNCHER activity), opens each screen the app starts, lets
// the app's background work finish, and prints the screen it reaches and the texts on it.
// Run: mvn -q test -Dtest=PhoneStart -Dsurefire.failIfNoSpecifiedTests=false
package com.melsarix.ka.stubs.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsarix.ka.stubs.server.StubServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startForApp();
        Context app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = Shadow.extract(app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("860000000000001");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        // the background work is done when, for a second, no screen opens and no @Background task starts or ends
        // (the home screen's banner loop, MainService.startRunBanner, never ends)
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        long end = System.currentTimeMillis() + 30000;
        long unfinished = -1;
        int quiet = 0;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = ((ShadowActivity) Shadow.extract(screen)).getNextStartedActivity();
            long now = background.getTaskCount() - background.getCompletedTaskCount();
            if (next != null) {
                screen = open(next);
                quiet = 0;
            } else {
                quiet = now == unfinished ? quiet + 1 : 0;
            }
            unfinished = now;
            Thread.sleep(50);
        }

        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        server.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            if (!text.isEmpty()) {
                System.out.println("  " + text.replace("\n", " / "));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

/*
 * Checks that an uncaught exception on a background thread ends up as a crash record in the
 * server's AboutApi, carrying the exception text, the device id and the platform. A new device is
 * registered first, so the report has a known id to compare against. join returns only after the
 * thread, including its uncaught-exception handling, has finished, and the newest record is then
 * read.
 */
package com.melsarix.ka.android.view.main;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.stubs.server.AboutApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** CrashExceptionHandler, installed by BaseApplication: an uncaught exception is reported to /about/crashException. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashIsReportedToServer() throws Exception {
        String device = Steps.newDevice();
        List<Map<String, String>> crashes = AppTestSupport.server().api(AboutApi.class).crashes;
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in a background thread");
        });
        t.start();
        t.join();
        Map<String, String> crash = crashes.get(crashes.size() - 1);
        assertTrue(crash.get("exception").startsWith("java.lang.IllegalStateException: boom in a background thread"));
        assertEquals(device, crash.get("deviceId"));
        assertEquals("ANDROID", crash.get("platfrom"));
    }
}

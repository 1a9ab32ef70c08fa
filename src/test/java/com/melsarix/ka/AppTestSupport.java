package com.melsarix.ka;

import com.melsarix.ka.stubs.server.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** Shared by the tests: the stand-in server the app is pointed at, and waiting on the app's background work. */
public final class AppTestSupport {

    private static StubServer server;

    private AppTestSupport() {
    }

    /** The stand-in server, started once; ka.baseUrl and ka.cdnUrl point the app at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.startForApp();
        }
        return server;
    }

    /** Runs the main looper until the condition holds: @Background work runs on its own threads, @UiThread work comes back through the looper. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }
}

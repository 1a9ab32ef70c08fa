/*
 * Test helpers that start StubServer once per JVM, drive Robolectric's main looper until a
 * condition holds, and find the threads currently inside a given method. server() also swaps the
 * AndroidAnnotations background executor, so it belongs before any screen starts background work.
 * waitFor() is how tests let @Background results, posted back through @UiThread, reach the views.
 */
package com.melsarix.ka;

import com.melsarix.ka.stubs.server.StubServer;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.fail;

/** Shared by the tests: the stand-in server the app is pointed at, and waiting on the app's background work. */
public final class AppTestSupport {

    private static StubServer server;

    private AppTestSupport() {
    }

    /**
     * The stand-in server, started once; ka.baseUrl and ka.cdnUrl point the app at it. @Background gets an executor
     * without a thread limit: each home screen keeps one task while it lives (its banner loop), as PictureService does, and
     * would use up the few threads of the default executor.
     */
    public static synchronized StubServer server() {
        // Lazy one-time start; synchronized on the class, so concurrent callers cannot start two
        // servers or replace the executor twice.
        if (server == null) {
            BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
            server = StubServer.startForApp();
        }
        return server;
    }

    /** Runs the main looper until the condition holds: @Background work runs on its own threads, @UiThread work comes back through the looper. */
    public static void waitFor(Callable<Boolean> condition) {
        // Deadline of 15 seconds, checked about every 20 ms; each pass first drains the queued
        // main-looper tasks, so callbacks posted by background threads run before the condition is
        // read.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                // Boolean.TRUE.equals treats a null result as false instead of unboxing it.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, becomes an AssertionError
            // that fails the test at once rather than retrying.
            throw new AssertionError(e);
        }
        fail("condition not reached in time");
    }

    /** The threads that run the method ("Class.method", e.g. "WXEntryActivity.sendShare") at this moment. */
    public static Set<Thread> threadsIn(String method) {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement e : stack) {
                // Suffix match on "." + method, so "WXEntryActivity.sendShare" matches the fully
                // qualified class name plus the method; a thread is kept once even if the method
                // appears several times in its stack, since found is a set.
                if ((e.getClassName() + "." + e.getMethodName()).endsWith("." + method)) {
                    found.add(thread);
                }
            }
        });
        return found;
    }
}

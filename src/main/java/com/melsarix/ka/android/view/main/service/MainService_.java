/*
 * Adds the runtime behaviour for MainService. getInstance_ builds a new instance for a context,
 * and init_ fills activity only when that context is a MainActivity. initBannerPage is posted to
 * the main looper and startRunBanner is handed to BackgroundExecutor.
 */
package com.melsarix.ka.android.view.main.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melsarix.ka.android.view.main.activity.MainActivity;

import org.androidannotations.api.BackgroundExecutor;

public final class MainService_
    extends MainService
{

    private Context context_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private MainService_(Context context) {
        context_ = context;
        init_();
    }

    public static MainService_ getInstance_(Context context) {
        return new MainService_(context);
    }

    private void init_() {
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            // Here activity keeps its previous value, which is null on first use, so a rebind with
            // another context type leaves the earlier activity in place.
            Log.w("MainService_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext MainActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
	public void initBannerPage() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // Because it is posted, the banner is built after this call returns, even when the
                // call is made on the main thread.
                MainService_.super.initBannerPage();
            }

        }
        );
    }

    @Override
	public void startRunBanner() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    MainService_.super.startRunBanner();
                } catch (Throwable exception) {
                    // Failures in the loop are passed to the default uncaught-exception handler
                    // rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

}

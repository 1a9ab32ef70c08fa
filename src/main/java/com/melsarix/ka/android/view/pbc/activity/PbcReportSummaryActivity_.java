/*
 * Concrete subclass that is actually launched: it looks up the views, injects the toast helper,
 * and moves the three annotated methods onto the right threads. onCreate installs its own notifier
 * around super.onCreate, then sets the layout. Each setContentView override notifies that
 * notifier, which calls onViewChanged to bind every view field and then init. showReportDetail and
 * showErrorMsg post the parent's code to the main looper, while loadReport runs the parent's code
 * on a background executor. IntentBuilder_ builds launch intents for this class from a context or
 * a support fragment.
 */
package com.melsarix.ka.android.view.pbc.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PbcReportSummaryActivity_
    extends PbcReportSummaryActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ and is notified whenever content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so work posted from the background load runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ attach to it; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so view binding, init and the first load all
        // start here, after the parent's onCreate.
        setContentView(R.layout.activity_pbc_report_summary);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The toast helper is obtained through its own getInstance_ rather than constructed here.
        toastUtils = ToastUtils_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PbcReportSummaryActivity_.IntentBuilder_ intent(Context context) {
        return new PbcReportSummaryActivity_.IntentBuilder_(context);
    }

    public static PbcReportSummaryActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new PbcReportSummaryActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Every view field is assigned before init runs, because addEvent and showReportDetail
     * dereference them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        otherDetail = ((LinearLayout) hasViews.findViewById(R.id.otherDetail));
        reportSummaryReportNo = ((TextView) hasViews.findViewById(R.id.reportSummaryReportNo));
        creditDelayNumber = ((TextView) hasViews.findViewById(R.id.creditDelayNumber));
        otherDelayNumber = ((TextView) hasViews.findViewById(R.id.otherDelayNumber));
        reportSummaryTime = ((TextView) hasViews.findViewById(R.id.reportSummaryTime));
        otherAliveNumber = ((TextView) hasViews.findViewById(R.id.otherAliveNumber));
        reportSummaryName = ((TextView) hasViews.findViewById(R.id.reportSummaryName));
        creditTotalNumber = ((TextView) hasViews.findViewById(R.id.creditTotalNumber));
        roomAliveNumber = ((TextView) hasViews.findViewById(R.id.roomAliveNumber));
        otherAssureNumber = ((TextView) hasViews.findViewById(R.id.otherAssureNumber));
        creditDetail = ((LinearLayout) hasViews.findViewById(R.id.creditDetail));
        roomTotalNumber = ((TextView) hasViews.findViewById(R.id.roomTotalNumber));
        roomDetail = ((LinearLayout) hasViews.findViewById(R.id.roomDetail));
        reportSummaryMarry = ((TextView) hasViews.findViewById(R.id.reportSummaryMarry));
        companyQueryNumber = ((TextView) hasViews.findViewById(R.id.companyQueryNumber));
        queryDetail = ((LinearLayout) hasViews.findViewById(R.id.queryDetail));
        roomAssureNumber = ((TextView) hasViews.findViewById(R.id.roomAssureNumber));
        personQueryNumber = ((TextView) hasViews.findViewById(R.id.personQueryNumber));
        otherTotalNumber = ((TextView) hasViews.findViewById(R.id.otherTotalNumber));
        creditAliveNumber = ((TextView) hasViews.findViewById(R.id.creditAliveNumber));
        roomDelayNumber = ((TextView) hasViews.findViewById(R.id.roomDelayNumber));
        showPbcReports = ((ImageButton) hasViews.findViewById(R.id.showPbcReports));
        creditAssureNumber = ((TextView) hasViews.findViewById(R.id.creditAssureNumber));
        pbcHeaderBack = ((ImageButton) hasViews.findViewById(R.id.pbcHeaderBack));
        commonDetail = ((LinearLayout) hasViews.findViewById(R.id.commonDetail));
        reportSummaryIdNo = ((TextView) hasViews.findViewById(R.id.reportSummaryIdNo));
        init();
    }

    /**
     * Always posts, even when already on the main thread, so a call from onActivityResult redraws
     * on a later pass of the main loop.
     */
    @Override
    public void showReportDetail() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PbcReportSummaryActivity_.super.showReportDetail();
            }
        });
    }

    @Override
    public void showErrorMsg(final String msg) {
        // msg is final so the posted runnable can capture it for the parent's dialog.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PbcReportSummaryActivity_.super.showErrorMsg(msg);
            }
        });
    }

    @Override
    public void loadReport() {
        // The parent's request and parsing run on the executor, never on the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PbcReportSummaryActivity_.super.loadReport();
                } catch (Throwable e) {
                    // The parent already catches Exception, so only other throwables such as
                    // Errors reach this point and are passed to the default handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PbcReportSummaryActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PbcReportSummaryActivity_.class);
        }

        /**
         * Keeps the fragment so a result started from it can be routed back to that fragment.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PbcReportSummaryActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts through the fragment when one was given, so onActivityResult is delivered to the
         * fragment; otherwise it falls back to the context-based start.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}

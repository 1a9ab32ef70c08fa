/*
 * Runs the social insurance main screen on top of SheBaoMainActivity: it fills the parent's view
 * fields, supplies its toastUtils, and moves three parent methods onto other threads. In onCreate
 * the activity registers itself with its own view-change notifier, so the setContentView call at
 * the end triggers onViewChanged, which binds every view and then calls init(). initData is sent
 * to the main thread, while getIsAsyncDetails and sendShare run on a background executor. The
 * nested IntentBuilder_ starts the screen from a Context or from a support Fragment.
 */
package com.melsarix.ka.android.view.shebao.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.ToastUtils_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SheBaoMainActivity_
    extends SheBaoMainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Held per instance; the static registerOnViewChangedListener call adds to whichever notifier
     * is current, which is why onCreate swaps this one in around init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * made the call.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ goes to it; the
        // previous notifier is put back afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass runs before any view field is bound, so it must not read them here.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored; the setContentView override below fires
        // onViewChanged, so views are bound and init() runs only from this point.
        setContentView(R.layout.activity_shebao_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the parent can already use toastUtils while it is created.
        toastUtils = ToastUtils_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three overloads notifies, so every call, including a second one, binds the
        // views again and runs init() again.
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

    /**
     * Entry point for starting this screen, e.g. intent(context).start().
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, which the cast lets through; a view of another type throws
        // ClassCastException.
        yiLiaoCom = ((TextView) hasViews.findViewById(R.id.yiLiaoCom));
        yangLaoCom = ((TextView) hasViews.findViewById(R.id.yangLaoCom));
        yangLaoPerson = ((TextView) hasViews.findViewById(R.id.yangLaoPerson));
        compayDoDate = ((TextView) hasViews.findViewById(R.id.compayDoDate));
        shebaoMainHeader = ((TextView) hasViews.findViewById(R.id.shebaoMainHeader));
        buChongStatus = ((TextView) hasViews.findViewById(R.id.buChongStatus));
        gongShangLayout = ((LinearLayout) hasViews.findViewById(R.id.gongShangLayout));
        shiYeCom = ((TextView) hasViews.findViewById(R.id.shiYeCom));
        buChongPerson = ((TextView) hasViews.findViewById(R.id.buChongPerson));
        shebaoShareImage = ((ImageView) hasViews.findViewById(R.id.shebaoShareImage));
        shiYeStatus = ((TextView) hasViews.findViewById(R.id.shiYeStatus));
        shengYuStatus = ((TextView) hasViews.findViewById(R.id.shengYuStatus));
        yangLaoStatus = ((TextView) hasViews.findViewById(R.id.yangLaoStatus));
        shebaoShowShare = ((TextView) hasViews.findViewById(R.id.shebaoShowShare));
        yiLiaoPerson = ((TextView) hasViews.findViewById(R.id.yiLiaoPerson));
        updateAmount = ((Button) hasViews.findViewById(R.id.updateAmount));
        buChongCom = ((TextView) hasViews.findViewById(R.id.buChongCom));
        buChongView = hasViews.findViewById(R.id.buChongView);
        buChongLayout = ((LinearLayout) hasViews.findViewById(R.id.buChongLayout));
        shiYePerson = ((TextView) hasViews.findViewById(R.id.shiYePerson));
        shebaoHeaderBack = ((ImageButton) hasViews.findViewById(R.id.shebaoHeaderBack));
        shengYuPerson = ((TextView) hasViews.findViewById(R.id.shengYuPerson));
        gongShangStatus = ((TextView) hasViews.findViewById(R.id.gongShangStatus));
        shengYuCom = ((TextView) hasViews.findViewById(R.id.shengYuCom));
        yiLiaoLayout = ((LinearLayout) hasViews.findViewById(R.id.yiLiaoLayout));
        shiYeLayout = ((LinearLayout) hasViews.findViewById(R.id.shiYeLayout));
        yiLiaoStatus = ((TextView) hasViews.findViewById(R.id.yiLiaoStatus));
        shebaoShare = ((LinearLayout) hasViews.findViewById(R.id.shebaoShare));
        shengYuLayout = ((LinearLayout) hasViews.findViewById(R.id.shengYuLayout));
        shebaoQueryDate = ((TextView) hasViews.findViewById(R.id.shebaoQueryDate));
        gongShangCom = ((TextView) hasViews.findViewById(R.id.gongShangCom));
        gongShangPerson = ((TextView) hasViews.findViewById(R.id.gongShangPerson));
        yangLaoLayout = ((LinearLayout) hasViews.findViewById(R.id.yangLaoLayout));
        otherHeader = ((TextView) hasViews.findViewById(R.id.otherHeader));
        // Runs last, so init() can rely on every field above being assigned.
        init();
    }

    @Override
    public void initData() {
        // post always queues, even from the UI thread, so super.initData runs later and this
        // method returns at once.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                SheBaoMainActivity_.super.initData();
            }
        });
    }

    @Override
    public void getIsAsyncDetails() {
        // The parent's method runs on the executor's thread with a delay of 0, so callers return
        // before it finishes and it must not touch views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SheBaoMainActivity_.super.getIsAsyncDetails();
                } catch (Throwable e) {
                    // Forwards the error to the default uncaught exception handler so the executor
                    // does not hide it.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendShare() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Same pattern as getIsAsyncDetails: the parent's share logic runs off the
                    // caller thread.
                    SheBaoMainActivity_.super.sendShare();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent for this screen; the fragment constructor also decides where
     * startForResult delivers the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; null means the activity-context path is used.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SheBaoMainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the Context, so the fragment must already be
            // attached.
            super(fragment.getActivity(), SheBaoMainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the request goes through it so the result comes back to that
            // fragment; otherwise the base builder starts it from the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}

/*
 * Subclass of QueryContentActivity that binds its views, injects its toast helper and runs chosen
 * parent methods on the right thread. onCreate makes its own OnViewChangedNotifier current while
 * init_ and the parent's onCreate run, so the listener that init_ registers lands on this
 * activity's notifier. It then restores the previous notifier and inflates the layout. Each
 * setContentView variant notifies that notifier, which leads to onViewChanged binding every field
 * and calling init. Four methods repost the parent's work on the main looper, four run it through
 * BackgroundExecutor, and IntentBuilder_ builds the intent that opens this activity.
 */
package com.melsarix.ka.android.view.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.base.activity.ToastUtils_;
import com.melsarix.ka.android.util.CircleImageView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QueryContentActivity_
    extends QueryContentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds only the listeners registered while it is the current notifier, which is during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, so it can be put back below
        // and other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // From here on this activity's notifier is no longer current; it stayed current only for
        // init_ and the parent's onCreate.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This still reaches onViewChanged after the restore, because the setContentView overrides
        // notify onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_query_content);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers against whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        toastUtils = ToastUtils_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent call lets findViewById in onViewChanged see the newly set
        // layout.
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

    public static QueryContentActivity_.IntentBuilder_ intent(Context context) {
        return new QueryContentActivity_.IntentBuilder_(context);
    }

    public static QueryContentActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new QueryContentActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the type the layout must declare for that id; an id missing from
        // the layout leaves its field null.
        answerView = ((TextView) hasViews.findViewById(R.id.answerView));
        hotHeaderLayout = ((LinearLayout) hasViews.findViewById(R.id.hotHeaderLayout));
        tagView = ((TextView) hasViews.findViewById(R.id.tagView));
        zanImage = ((ImageView) hasViews.findViewById(R.id.zanImage));
        userImage = ((CircleImageView) hasViews.findViewById(R.id.userImage));
        zanLayout = ((LinearLayout) hasViews.findViewById(R.id.zanLayout));
        answerScroll = ((ScrollView) hasViews.findViewById(R.id.answerScroll));
        userNameView = ((TextView) hasViews.findViewById(R.id.userNameView));
        answerContent = ((EditText) hasViews.findViewById(R.id.answerContent));
        titleView = ((TextView) hasViews.findViewById(R.id.titleView));
        zanView = ((TextView) hasViews.findViewById(R.id.zanView));
        submitAnswer = ((Button) hasViews.findViewById(R.id.submitAnswer));
        queryHeaderBack = ((LinearLayout) hasViews.findViewById(R.id.queryHeaderBack));
        contentImage = ((LinearLayout) hasViews.findViewById(R.id.contentImage));
        contentView = ((TextView) hasViews.findViewById(R.id.contentView));
        timeView = ((TextView) hasViews.findViewById(R.id.timeView));
        hotLayout = ((LinearLayout) hasViews.findViewById(R.id.hotLayout));
        answerLayout = ((LinearLayout) hasViews.findViewById(R.id.answerLayout));
        // init runs only once every field above is bound, so it may use any of them.
        init();
    }

    public void loadAnswerUi() {
        // post queues the call even when already on the main thread, so the parent's method runs
        // later, after this method has returned.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                QueryContentActivity_.super.loadAnswerUi();
            }

        }
        );
    }

    public void initData() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                QueryContentActivity_.super.initData();
            }

        }
        );
    }

    /**
     * The parameters are final so the runnable can capture them for the deferred parent call.
     */
    public void updateZanUi(final TextView zanView, final ImageView zanImage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                QueryContentActivity_.super.updateZanUi(zanView, zanImage);
            }

        }
        );
    }

    public void answerContent() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                QueryContentActivity_.super.answerContent();
            }

        }
        );
    }

    @Override
    public void zanAction(final long id, final TextView zanView, final ImageView zanImage, final String type) {
        // The parent's work runs on a background thread as a task with an empty id and serial and
        // a delay of 0.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    QueryContentActivity_.super.zanAction(id, zanView, zanImage, type);
                } catch (Throwable e) {
                    // Any Throwable, errors included, is handed to the default uncaught-exception
                    // handler with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void loadBbsTable() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    QueryContentActivity_.super.loadBbsTable();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void initAnswer() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    QueryContentActivity_.super.initAnswer();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void submitAnswer(final String answerStr, final String answerUserName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    QueryContentActivity_.super.submitAnswer(answerStr, answerUserName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<QueryContentActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; null means the builder was made from a plain
         * Context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QueryContentActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The Fragment's host activity serves as the context for building the intent.
            super(fragment.getActivity(), QueryContentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the fragment starts the activity, so the result comes back to the
            // fragment's onActivityResult; otherwise the base builder starts it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}

/*
 * Gives the forum tests one way to reach the stub server's forum API, open the list screen and
 * wait for it, and read the rows that the list and detail screens build in code. Rows are found by
 * orientation and position rather than by id. rows filters a list's LinearLayout children, and
 * titles, praise, replies and replyPraise then walk fixed child indexes inside a row, so a change
 * to those layouts shows up here first. Paging is driven the way a user does it: scroll to the
 * bottom, then lift a finger.
 */
package com.melsarix.ka.android.view.bbs;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.bbs.activity.QueryMainActivity_;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.stubs.server.BbsApi;

import java.util.ArrayList;
import java.util.List;

import static com.melsarix.ka.AppTestSupport.waitFor;

/** What the forum tests share: the list screen, the rows it and the detail screen build, a further page. */
final class Forum {

    /**
     * Only static helpers; no instances.
     */
    private Forum() {
    }

    static BbsApi bbs() {
        return AppTestSupport.server().api(BbsApi.class);
    }

    /** The forum as the footer opens it, with its first page. */
    static QueryMainActivity_ open() {
        QueryMainActivity_ forum = Steps.open(QueryMainActivity_.class, null);
        loaded(forum);
        return forum;
    }

    /** Waits until the forum's list has come. */
    static void loaded(Activity forum) {
        // The list shows this placeholder while its first request is out; once it is gone, the
        // answer has been drawn.
        waitFor(() -> !Steps.texts(forum.findViewById(R.id.bbsLayout)).contains("获取社区信息中..."));
    }

    /** Rows of a list built in code: the topic rows (vertical) or announcement and reply rows (horizontal). */
    static List<ViewGroup> rows(View list, int orientation) {
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View v = ((ViewGroup) list).getChildAt(i);
            // Children of any other type or orientation are skipped. In the forum list the
            // horizontal rows are the announcements above the topics, so the same list gives
            // either set by orientation.
            if (v instanceof LinearLayout && ((LinearLayout) v).getOrientation() == orientation) {
                rows.add((ViewGroup) v);
            }
        }
        return rows;
    }

    /** The topic rows of the forum list. */
    static List<ViewGroup> topics(Activity forum) {
        return rows(forum.findViewById(R.id.bbsLayout), LinearLayout.VERTICAL);
    }

    /** The titles the forum list shows, in order. */
    static List<String> titles(Activity forum) {
        List<String> titles = new ArrayList<>();
        for (ViewGroup row : topics(forum)) {
            // The first line of a row's text is its title.
            titles.add(Steps.texts(row).split("\n")[0]);
        }
        return titles;
    }

    /** A topic row's praise control: its foot's right part, first item (icon, count). */
    static ViewGroup praise(ViewGroup topicRow) {
        // The foot is the row's last child and its right part is the foot's last child; child 1 of
        // the praise control is the count the tests read.
        ViewGroup foot = (ViewGroup) topicRow.getChildAt(topicRow.getChildCount() - 1);
        return (ViewGroup) ((ViewGroup) foot.getChildAt(foot.getChildCount() - 1)).getChildAt(0);
    }

    /** The replies a list of the detail screen shows (answerLayout or hotLayout): their contents, in order. */
    static List<String> replies(View list) {
        List<String> contents = new ArrayList<>();
        for (ViewGroup row : replyRows(list)) {
            // Child 1 of a reply's body is its content; child 0 holds the part that carries the
            // praise control.
            contents.add(Steps.text(body(row).getChildAt(1)));
        }
        return contents;
    }

    /** The reply rows of a list of the detail screen. */
    static List<ViewGroup> replyRows(View list) {
        return rows(list, LinearLayout.HORIZONTAL);
    }

    /** A reply row's praise control (icon, count). */
    static ViewGroup replyPraise(ViewGroup replyRow) {
        return (ViewGroup) ((ViewGroup) body(replyRow).getChildAt(0)).getChildAt(1);
    }

    private static ViewGroup body(ViewGroup replyRow) {
        // Child 1 of a reply row is its body; child 0 is left aside by these helpers.
        return (ViewGroup) replyRow.getChildAt(1);
    }

    /** Scrolled to the bottom and touched, as the user asks for more; returns when the page has come. */
    static void nextPage(View scroll, View list) {
        askNextPage(scroll);
        // The list shows this footer text while a page is out, so the wait ends once the page has
        // been drawn or its request has failed.
        waitFor(() -> !Steps.texts(list).contains("加载中..."));
    }

    /** Scrolled to the bottom and touched, as the user asks for more. */
    static void askNextPage(View scroll) {
        // The scroll comes first so that the ACTION_UP dispatched next finds the ScrollView at its
        // bottom, where the lift stands for the user's request for more.
        scroll.scrollTo(0, 1000000);                                  // clamped to the bottom
        ((ScrollView) scroll).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}

/*
 * Walks the credit report flow after a credit login. It covers the identity questions, the report
 * application with a re-login when the centre session has ended, the identity-code dialog that
 * fetches the report, the summary with its sections and an earlier report, and the share of the
 * score. Each seeded account is at a different stage, shown by the screen its login starts.
 * Screens are chained by building each one from the intent the previous one started, and results
 * go back through backTo or receiveResult.
 */
package com.melsarix.ka.android.view.pbc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsarix.ka.R;
import com.melsarix.ka.android.view.pbc.activity.PbcAnswerActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcChoseActionActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcChoseReportActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcImageActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcReportApplyAcitvity_;
import com.melsarix.ka.android.view.pbc.activity.PbcReportDetailActivity_;
import com.melsarix.ka.android.view.pbc.activity.PbcReportSuccessActvity_;
import com.melsarix.ka.android.view.pbc.activity.PbcReportSummaryActivity_;
import com.melsarix.ka.android.view.pbc.domain.PbcInfoStatus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.backTo;
import static com.melsarix.ka.android.view.main.Steps.confirm;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.qqReportsTheShareDone;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.shareToQq;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.type;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The questions, the report application, the identity code, the report and the share of the score. */
@RunWith(RobolectricTestRunner.class)
public class PbcReportTest {

    @Before
    public void start() {
        Pbc.startApp();
    }

    private static LinearLayout questions(PbcAnswerActivity_ a) {
        LinearLayout list = (LinearLayout) a.findViewById(R.id.pbcAnswerQuestions);
        // The questions load from the server, and the list is complete at six children: five
        // questions followed by the submit row.
        waitFor(() -> list.getChildCount() == 6);
        return list;
    }

    @Test
    public void answersTheQuestionsFromOwnRecords() {
        // The login must go on to the question screen, which is then built afresh with no intent.
        Pbc.started(Pbc.login("wangfang90", "wf900202"), PbcAnswerActivity_.class);
        PbcAnswerActivity_ a = open(PbcAnswerActivity_.class, null);
        LinearLayout list = questions(a);
        // The server gives each right option as a 1-based number, hence the - 1 when choosing a
        // button; option 2 is child 1.
        List<Integer> right = Pbc.api.rightOptions(Pbc.account().getId());
        for (int i = 0; i < 5; i++) {
            // Child 1 of each question row is its RadioGroup.
            RadioGroup options = (RadioGroup) ((LinearLayout) list.getChildAt(i)).getChildAt(1);
            options.getChildAt(right.get(i) - 1).performClick();
        }
        // Child 5 is the submit row.
        list.getChildAt(5).performClick();
        waitToast("答题成功,身份验证码已通过短信发送至您的手机");
        Pbc.started(a, PbcReportApplyAcitvity_.class);
        assertEquals(PbcInfoStatus.ANSWER, Pbc.account().getStatus());
        // After the answers are accepted, the server holds an identity code for this login name.
        assertNotNull(Pbc.api.identityCode("wangfang90"));
    }

    @Test
    public void unansweredQuestionOrTenMinutesOut() {
        Pbc.login("wangfang90", "wf900202");
        PbcAnswerActivity_ a = open(PbcAnswerActivity_.class, null);
        LinearLayout list = questions(a);
        list.getChildAt(5).performClick();
        assertEquals("有问题未选择答案~", ShadowToast.getTextOfLatestToast());
        // Running the main looper 601 seconds ahead fires whatever was posted for up to ten
        // minutes and one second. Confirming the dialog that follows must then reopen the
        // questions.
        ShadowLooper.idleMainLooper(601, TimeUnit.SECONDS);
        confirm();                                             // 重新验证
        Pbc.started(a, PbcAnswerActivity_.class);
    }

    @Test
    public void appliesAndLogsInAgainWhenCentreSessionTimedOut() {
        Pbc.started(Pbc.login("liqiang88", "lq880707"), PbcReportApplyAcitvity_.class);
        PbcReportApplyAcitvity_ a = open(PbcReportApplyAcitvity_.class, null);
        // Ending the centre sessions makes the next application hit an ended session, which leads
        // to the image captcha screen.
        Pbc.api.endCentreSessions();
        a.findViewById(R.id.reportAppliySubmit).performClick();
        waitToast("请输入验证码登录征信中心");
        Intent image = Pbc.started(a, PbcImageActivity_.class);

        // The captcha is read before the image screen opens, as in Pbc.login, so the newly drawn
        // one is typed.
        String before = Pbc.captcha();
        PbcImageActivity_ b = open(PbcImageActivity_.class, image);
        type(b, R.id.search, Pbc.captcha(before));
        b.findViewById(R.id.submit).performClick();
        waitToast("登录成功");
        waitFor(b::isFinishing);

        // With the centre session renewed, the same submit now reaches the report screen.
        a.findViewById(R.id.reportAppliySubmit).performClick();
        Pbc.started(a, PbcReportSuccessActvity_.class);
    }

    @Test
    public void enterSendsTheImageCodeOnce() {
        Pbc.login("liqiang88", "lq880707");
        String before = Pbc.captcha();
        PbcImageActivity_ b = open(PbcImageActivity_.class, null);
        type(b, R.id.search, Pbc.captcha(before));
        // Dialogs shown so far are counted, so the check after the key events sees exactly how
        // many the enter key added.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The down and up events make one key press, which must send the code once, shown by
        // exactly one new dialog.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(b::isFinishing);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void identityCodeFetchesReportAndStatusShowsScore() {
        Pbc.login("liqiang88", "lq880707");
        PbcReportSuccessActvity_ a = open(PbcReportSuccessActvity_.class, null);
        // For this account the report screen shows the identity-code dialog as it opens, so the
        // latest alert dialog is that one.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) input.findViewById(R.id.searchInput)).setText(Pbc.api.identityCode("liqiang88"));
        input.findViewById(R.id.pbcReportSuccessButton).performClick();
        waitToast("获取成功,即将展示信用报告");
        Intent summary = Pbc.started(a, PbcReportSummaryActivity_.class);
        assertNotNull(summary.getSerializableExtra("pbcReportInfo"));

        // Returning cancelled from the summary brings the report screen back, and by then the
        // account has a score to show.
        shadow(a).receiveResult(summary, Activity.RESULT_CANCELED, null);
        int score = Pbc.account().getXiGuaScore();
        assertTrue(score > 0);
        // The share label is 西瓜信用分, then a line break, then the score.
        assertEquals("西瓜信用分\n" + score, text(a, R.id.pbcShowShare));
        assertEquals("李强", text(a, R.id.reportSuccessName));
        // The ID number is shown masked except for its last four characters.
        assertEquals("***************0035", text(a, R.id.reportSuccessIdNo));
    }

    @Test
    public void showReportWithLiveSessionOpensCodeDialog() {
        Pbc.login("liqiang88", "lq880707");
        PbcReportSuccessActvity_ a = open(PbcReportSuccessActvity_.class, null);
        // The dialog shown on opening is kept after being dismissed, so the wait below ends only
        // when a different dialog appears.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.dismiss();
        a.findViewById(R.id.reportSuccessShow).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The tap must not end on the network-error toast.
        assertNotEquals("网络异常,请重试即可", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readsSummarySectionsAndAnEarlierReport() {
        Pbc.login("zhangwei85", "zw850101");
        PbcReportSuccessActvity_ a = open(PbcReportSuccessActvity_.class, null);
        assertEquals("你的征信报告已解析", text(a, R.id.pbcReportStatusShow));
        a.findViewById(R.id.reportSuccessShow).performClick();
        PbcReportSummaryActivity_ s = open(PbcReportSummaryActivity_.class, Pbc.started(a, PbcReportSummaryActivity_.class));
        waitFor(() -> text(s, R.id.reportSummaryReportNo).length() > 0);
        assertEquals("201602182031000017", text(s, R.id.reportSummaryReportNo));
        // The four counts are joined with spaces, and this report has 2 credit cards, 1 delayed, 1
        // housing loan and 1 other guarantee.
        assertEquals("2 1 1 1", text(s, R.id.creditTotalNumber) + " " + text(s, R.id.creditDelayNumber) + " "
                + text(s, R.id.roomTotalNumber) + " " + text(s, R.id.otherAssureNumber));

        // Each pair holds a view id name, resolved at runtime with getIdentifier, and the header
        // title its detail screen must show.
        String[][] sections = {{"creditDetail", "信用卡记录"}, {"roomDetail", "房贷记录"}, {"otherDetail", "其他贷款"}, {"queryDetail", "信用查询记录"}};
        for (String[] section : sections) {
            s.findViewById(s.getResources().getIdentifier(section[0], "id", s.getPackageName())).performClick();
            // Each detail screen is built from the intent the summary started, and it must list at
            // least one row.
            PbcReportDetailActivity_ d = open(PbcReportDetailActivity_.class, Pbc.started(s, PbcReportDetailActivity_.class));
            assertEquals(section[1], text(d, R.id.pbcHeaderTitle));
            assertTrue(((LinearLayout) d.findViewById(R.id.detailContext)).getChildCount() > 0);
        }

        assertEquals(View.VISIBLE, s.findViewById(R.id.showPbcReports).getVisibility());
        s.findViewById(R.id.showPbcReports).performClick();
        Intent chooser = Pbc.started(s, PbcChoseActionActivity_.class);
        PbcChoseActionActivity_ c = open(PbcChoseActionActivity_.class, chooser);
        c.findViewById(R.id.queryHistory).performClick();
        // The chooser's result goes back to the summary as if it had finished, and the summary
        // then opens the report list.
        backTo(s, chooser, c);
        Intent reports = Pbc.started(s, PbcChoseReportActivity_.class);
        PbcChoseReportActivity_ r = open(PbcChoseReportActivity_.class, reports);
        ((LinearLayout) r.findViewById(R.id.userLayout)).getChildAt(3).performClick();   // the second row: the earlier report
        backTo(s, reports, r);
        // The summary reloads for the chosen report, and the wait ends when that report's number
        // appears. The earlier report lists no other loans.
        waitFor(() -> text(s, R.id.reportSummaryReportNo).equals("201506100912000017"));
        assertEquals("0", text(s, R.id.otherTotalNumber));
    }

    @Test
    public void sharesScoreToQqAndGetsReward() {
        Pbc.login("zhangwei85", "zw850101");
        PbcReportSuccessActvity_ a = open(PbcReportSuccessActvity_.class, null);
        Intent qq = shareToQq(a, R.id.pbcShare);
        // The share title must begin with the account's current score in the app's wording.
        assertTrue(qq.getStringExtra("title").startsWith("我的西瓜信用分数已达到" + Pbc.account().getXiGuaScore() + "分"));
        qqReportsTheShareDone(a, qq);
    }
}

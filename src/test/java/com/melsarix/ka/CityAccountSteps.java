/*
 * Drives the shared login, captcha and account screens through their view trees, addressing
 * widgets by child position rather than by id, so these helpers break if a layout's child order
 * changes. Most steps click, then block in waitFor until the expected view state, toast or started
 * intent appears. login and switchCity follow intents between activities with started(), open()
 * and backTo() from Steps. The caller supplies the server's login count as an IntSupplier, so the
 * tests can show which refusals never reached it.
 */
package com.melsarix.ka;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.android.util.SPUtils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntSupplier;

import static com.melsarix.ka.AppTestSupport.waitFor;
import static com.melsarix.ka.android.view.main.Steps.app;
import static com.melsarix.ka.android.view.main.Steps.backTo;
import static com.melsarix.ka.android.view.main.Steps.captcha;
import static com.melsarix.ka.android.view.main.Steps.confirm;
import static com.melsarix.ka.android.view.main.Steps.dialogTexts;
import static com.melsarix.ka.android.view.main.Steps.open;
import static com.melsarix.ka.android.view.main.Steps.shadow;
import static com.melsarix.ka.android.view.main.Steps.started;
import static com.melsarix.ka.android.view.main.Steps.text;
import static com.melsarix.ka.android.view.main.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Shared by the housing-fund (gjj) and social-insurance (shebao) tests, whose screens work alike: the city login form
 * (rows, filling it in, the city switch, the logins it refuses), the captcha page that updates an account, the
 * account cards, the detail lists. What differs (the screen, its ids, the captcha purpose, the server's login count) comes as parameters.
 */
public final class CityAccountSteps {

    /** fill 中代表"图上的验证码" */
    public static final String CODE = "<captcha>";

    private CityAccountSteps() {
    }

    /** 登录表单(行与分隔线交替)的第 i 行 */
    public static LinearLayout row(Activity login, int i) {
        // Rows sit at even indexes because a divider follows each row: row 0 is child 0, row 1 is
        // child 2, row 2 is child 4.
        return (LinearLayout) ((LinearLayout) login.findViewById(R.id.loginLayout)).getChildAt(i * 2);
    }

    public static int rows(Activity login) {
        // Halving the child count assumes every row has its divider: 6 children give 3 rows, and
        // an odd count such as 5 rounds down to 2.
        return ((LinearLayout) login.findViewById(R.id.loginLayout)).getChildCount() / 2;
    }

    public static String label(Activity login, int i) {
        // A row's first child is its label view.
        return text(row(login, i).getChildAt(0));
    }

    public static EditText input(Activity login, int i) {
        // A row's second child is a container whose first child is the EditText; a captcha row has
        // a third child holding the image (see fill).
        return (EditText) ((LinearLayout) row(login, i).getChildAt(1)).getChildAt(0);
    }

    /** 登录页 screen 如首页的入口打开它那样, 按行填写(values)后登录; 返回它打开的总览页的 intent */
    public static Intent login(Class<? extends Activity> screen, String purpose, String... values) {
        // Opens the login screen with an empty Intent, as the home entry does, then reuses the
        // Activity overload.
        return login(open(screen, new Intent()), purpose, values);
    }

    /** 在登录页按行填写(values)后登录; 返回它打开的总览页的 intent */
    public static Intent login(Activity login, String purpose, String... values) {
        fill(login, purpose, values);
        login.findViewById(R.id.loginButton).performClick();
        // The login completes asynchronously, so wait until the screen has queued a started
        // activity; started() then supplies that intent.
        waitFor(() -> shadow(login).peekNextStartedActivity() != null);
        return started(login);
    }

    /** 登录页的"切换城市"打开城市列表 screen, 选了 city, 结果交回登录页; 等它显示新城市的表单 */
    public static void switchCity(Activity login, Class<? extends Activity> screen, String city) {
        // otherHeader is the city-switch control; the intent it starts is used to open the city
        // list screen.
        login.findViewById(R.id.otherHeader).performClick();
        Intent chose = started(login);
        Activity areas = open(screen, chose);
        LinearLayout list = (LinearLayout) areas.findViewById(R.id.areaLayout);
        // The city list fills in asynchronously, so wait for at least one entry before searching.
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each entry's second child holds the city name. Every matching entry is clicked, and
            // if nothing matches, areas is left unfinished and the assertion below fails.
            if (city.equals(((TextView) ((LinearLayout) list.getChildAt(i)).getChildAt(1)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue(areas.isFinishing());
        // Returns from the finished list screen to the login screen for the chosen intent.
        backTo(login, chose, areas);
        // mainLayout turning visible is taken as the sign that the new city's form is ready.
        waitFor(() -> login.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
    }

    /** 按行填写登录表单; 验证码行等图片显示后填写(CODE = 图上的验证码, 用途 purpose) */
    public static void fill(Activity login, String purpose, String... values) {
        // Waits until the form has exactly as many rows as values are given, so a form still
        // loading, or one whose city has a different row count, makes this time out; three values
        // wait for 6 children in loginLayout.
        waitFor(() -> rows(login) == values.length);
        for (int i = 0; i < values.length; i++) {
            // Only a captcha row has three children. Its image sits inside the third child, and
            // its value is typed only after the picture is shown.
            if (row(login, i).getChildCount() == 3) {
                View image = ((LinearLayout) row(login, i).getChildAt(2)).getChildAt(0);
                waitFor(() -> captchaShown(image));
            }
            // The CODE marker is replaced by captcha(purpose); every other value is typed as
            // given.
            input(login, i).setText(CODE.equals(values[i]) ? captcha(purpose) : values[i]);
        }
    }

    /**
     * 登录表单(账号, 密码, 验证码三行; 协议勾选框 agreement)拒绝的登录: 空密码与未勾选的协议由 app 拒绝, 不发登录
     * (logins 不变); 错的密码由服务端拒绝, 之后换一张验证码, 已填的清空.
     */
    public static void refusesBadLogins(Activity login, String purpose, int agreement, IntSupplier logins,
            String number, String password) {
        // Snapshot of the server's login count, compared later to show that the refusals made by
        // the app sent nothing.
        int sent = logins.getAsInt();
        // An empty password row, while the number and captcha rows are filled normally.
        fill(login, purpose, number, "", CODE);
        login.findViewById(R.id.loginButton).performClick();
        // The toast is read right after the click with no waiting, which requires this refusal to
        // happen synchronously on the UI thread.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // With a password now present, unchecking the agreement isolates the second check made by
        // the app.
        input(login, 1).setText(password);
        ((CheckBox) login.findViewById(agreement)).setChecked(false);
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("请同意数据解析协议", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server.
        assertEquals(sent, logins.getAsInt());

        ((CheckBox) login.findViewById(agreement)).setChecked(true);
        // A wrong password passes the app's checks and is refused by the server, so its toast is
        // awaited rather than read at once.
        input(login, 1).setText("999999");
        login.findViewById(R.id.loginButton).performClick();
        waitToast("密码错误");
        // 登录失败后换一张验证码, 已填的验证码清空
        waitFor(() -> input(login, 2).getText().length() == 0);
    }

    /** 填好的登录表单, 如从未取到首页参数时登录: 停在 app 的吐司, 没有"登录中"的对话框, 也就没有登录请求(logins 不变) */
    public static void stopsWithoutTheAppIndex(Activity login, IntSupplier logins) {
        // Clears both the in-memory app index and the copy stored under APP_INDEX_KEY, so the
        // login cannot recover it from either.
        app().setAppIndex(null);
        SPUtils.put(app(), "APP_INDEX_KEY", "");
        int sent = logins.getAsInt();
        // Dialog count before the click; an unchanged count afterwards shows that no progress
        // dialog was opened.
        int dialogs = ShadowDialog.getShownDialogs().size();

        login.findViewById(R.id.loginButton).performClick();

        assertEquals("未获取到初始化参数,请重启应用", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(sent, logins.getAsInt());
    }

    /** 断网时(服务器地址不通)登录页的链接 link 打开的数据解析协议页 screen: 失败对话框; 联网后"再试一次"载入协议, 不留对话框 */
    public static void agreementRetriedAfterOffline(Activity login, int link, Class<? extends Activity> screen) {
        // The base URL is saved so the finally block can restore it even if opening the page or
        // the wait fails; port 1 on localhost refuses connections, which produces the
        // network-error dialog.
        String server = System.getProperty("ka.baseUrl");
        System.setProperty("ka.baseUrl", "http://127.0.0.1:1");
        Activity opened;
        try {
            login.findViewById(link).performClick();
            // The agreement screen is opened from the intent the link started, while the base URL
            // still points nowhere.
            opened = open(screen, started(login));
            waitFor(() -> dialogTexts().contains("网络异常,请重试~"));
        } finally {
            System.setProperty("ka.baseUrl", server);
        }
        Activity agreement = opened;
        // Answers the failure dialog (the retry described above) only after the real base URL is
        // back.
        confirm();
        // Reaching the second section marker "\n二、" is taken as proof that the agreement text
        // loaded.
        waitFor(() -> text(agreement, R.id.pbcAgreementContext).contains("\n二、"));
        assertTrue(noDialogShown());
    }

    /** 显示过的对话框都已关闭 */
    public static boolean noDialogShown() {
        // Also true when no dialog was ever shown; a dialog that was shown and then dismissed
        // counts as closed.
        return ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
    }

    /**
     * 总览的"更新"(updateAmount)打开验证码页 screen, 等验证码图 codeImage 显示, 填上图上的验证码(用途 purpose)提交,
     * 等验证码页关闭; 返回打开它的 intent(交回总览用).
     */
    public static Intent updateWithTheCaptcha(Activity main, Class<? extends Activity> screen, int codeImage, String purpose) {
        // updateAmount starts the captcha screen, which the test then opens itself from that
        // intent.
        main.findViewById(R.id.updateAmount).performClick();
        Intent update = started(main);
        Activity image = open(screen, update);
        // Wait for the 90-pixel-wide captcha bitmap before typing its code.
        waitFor(() -> captchaShown(image.findViewById(codeImage)));
        ((EditText) image.findViewById(R.id.search)).setText(captcha(purpose));
        image.findViewById(R.id.submit).performClick();
        // A correct captcha finishes the screen; callers hand the returned intent back to the
        // overview.
        waitFor(image::isFinishing);
        return update;
    }

    /** 验证码页 screen(验证码图 codeImage): 空的验证码由 app 拒绝, 错的由服务端拒绝, 页面留着 */
    public static void updateRefusesBadCaptchas(Class<? extends Activity> screen, int codeImage) {
        // Opened directly with an empty Intent, not through an overview.
        Activity image = open(screen, new Intent());
        image.findViewById(R.id.submit).performClick();
        // Checked without waiting, because an empty field is refused before any request is made.
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

        waitFor(() -> captchaShown(image.findViewById(codeImage)));
        ((EditText) image.findViewById(R.id.search)).setText("WRONG");
        image.findViewById(R.id.submit).performClick();
        waitToast("验证码错误");
        // A wrong code leaves the screen open for another try.
        assertFalse(image.isFinishing());
    }

    /** 验证码图片(服务端画的 90x30)已显示 */
    private static boolean captchaShown(View image) {
        Drawable bg = image.getBackground();
        // Counts as shown only when the background is a bitmap exactly 90 pixels wide; any other
        // drawable or bitmap keeps waitFor looping.
        return bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap().getWidth() == 90;
    }

    /** 账户列表(userLayout)的第 i 张卡片 */
    public static LinearLayout card(Activity users, int i) {
        // Cards are direct children of userLayout with no dividers, so card i is child i.
        return (LinearLayout) ((LinearLayout) users.findViewById(R.id.userLayout)).getChildAt(i);
    }

    /** 第 i 张卡片的按钮 b(0 设为默认, 1 删除) */
    public static TextView cardButton(Activity users, int i, int b) {
        // A card's buttons live in its fifth child (index 4).
        return (TextView) ((LinearLayout) card(users, i).getChildAt(4)).getChildAt(b);
    }

    /** 各张卡片: 姓名, 地区, 两个按钮的文字 */
    public static String cards(Activity users) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < ((LinearLayout) users.findViewById(R.id.userLayout)).getChildCount(); i++) {
            // With two cards the result reads "[name1 area1 b0 b1, name2 area2 b0 b1]": children 1
            // and 2 of each card supply the name and area.
            sb.append(i == 0 ? "" : ", ").append(((TextView) card(users, i).getChildAt(1)).getText()).append(' ')
                    .append(((TextView) card(users, i).getChildAt(2)).getText()).append(' ')
                    .append(cardButton(users, i, 0).getText()).append(' ').append(cardButton(users, i, 1).getText());
        }
        return sb.append("]").toString();
    }

    /** 明细行数(行是 LinearLayout, 分隔线与提示不是) */
    public static int records(LinearLayout list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only LinearLayout children count; dividers and the closing hint are other view
            // types. Children row, divider, row, hint give 2.
            n += list.getChildAt(i) instanceof LinearLayout ? 1 : 0;
        }
        return n;
    }

    /** 第 i 条明细各列的文字 */
    public static String cells(LinearLayout list, int i) {
        LinearLayout row = null;
        // Keeps the last LinearLayout seen and stops after counting i+1 rows, since n starts at
        // -1; for i = 1 over row, divider, row it ends on child 2. i must be below records(list).
        for (int c = 0, n = -1; n < i; c++) {
            if (list.getChildAt(c) instanceof LinearLayout) {
                row = (LinearLayout) list.getChildAt(c);
                n++;
            }
        }
        StringBuilder sb = new StringBuilder("[");
        for (int c = 0; c < row.getChildCount(); c++) {
            // Each cell is a container whose first child is the TextView read.
            sb.append(c == 0 ? "" : ", ").append(((TextView) ((LinearLayout) row.getChildAt(c)).getChildAt(0)).getText());
        }
        return sb.append("]").toString();
    }

    /** 明细页(滚动视图 scroll)滚到底附近, 一页页加载, 直到列表最后提示"已加载所有明细" */
    public static void scrollToTheEnd(View scroll, LinearLayout list) {
        waitFor(() -> {
            // Each waitFor pass scrolls to the list's current height and sends a synthetic
            // ACTION_MOVE, so every newly loaded page is passed in turn until the final hint
            // shows; the whole load must finish within waitFor's 15 seconds.
            scroll.scrollTo(0, list.getHeight());
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, 0, 0));
            return "已加载所有明细".equals(lastText(list));
        });
    }

    /** 明细列表最后的提示, 没有则 null */
    private static String lastText(LinearLayout list) {
        // For an empty list the index is -1 and getChildAt gives null, which is not a TextView, so
        // the result is null.
        View last = list.getChildAt(list.getChildCount() - 1);
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }
}

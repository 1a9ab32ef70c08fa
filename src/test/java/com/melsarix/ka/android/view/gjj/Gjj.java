package com.melsarix.ka.android.view.gjj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.R;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.gjj.activity.GjjLoginActivity_;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.stubs.server.GjjApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.melsarix.ka.AppTestSupport.waitFor;

/** 公积金测试的共用部分: app 如启动后那样(新设备, 启动页), 登录表单的填写, 经登录页登录. */
final class Gjj {

    /** fill 中代表"图上的验证码" */
    static final String CODE = "<captcha>";

    private Gjj() {
    }

    static GjjApi api() {
        return AppTestSupport.server().api(GjjApi.class);
    }

    static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** 新设备上启动 app(启动页取得游客会话与 /about/index 的首页参数); 明细立即解析完 */
    static void startApp() {
        Steps.newDevice();
        Steps.splash();
        api().parseMillis = 0;
    }

    /** 首页的公积金入口(没有默认账户时)打开的登录页 */
    static Activity openLogin() {
        return Robolectric.buildActivity(GjjLoginActivity_.class, new Intent()).setup().get();
    }

    /** 经登录页登录北京的联名卡账户; 返回登录页打开的总览页的 intent */
    static Intent login(String cardNo, String password) {
        Activity login = openLogin();
        fill(login, cardNo, password, CODE);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> shadow(login).peekNextStartedActivity() != null);
        return shadow(login).getNextStartedActivity();
    }

    /** 北京 张伟 */
    static Intent loginZhangWei() {
        return login("6210000000000001", "001100");
    }

    /** 登录表单(行与分隔线交替)的第 i 行 */
    static LinearLayout row(Activity login, int i) {
        return (LinearLayout) ((LinearLayout) login.findViewById(R.id.loginLayout)).getChildAt(i * 2);
    }

    static int rows(Activity login) {
        return ((LinearLayout) login.findViewById(R.id.loginLayout)).getChildCount() / 2;
    }

    static String label(Activity login, int i) {
        return ((TextView) row(login, i).getChildAt(0)).getText().toString();
    }

    static EditText input(Activity login, int i) {
        return (EditText) ((LinearLayout) row(login, i).getChildAt(1)).getChildAt(0);
    }

    /** 按行填写登录表单; 验证码行等图片显示后填写(CODE = 图上的验证码) */
    static void fill(Activity login, String... values) {
        waitFor(() -> rows(login) == values.length);
        for (int i = 0; i < values.length; i++) {
            if (row(login, i).getChildCount() == 3) {
                View image = ((LinearLayout) row(login, i).getChildAt(2)).getChildAt(0);
                waitFor(() -> captchaShown(image));
            }
            input(login, i).setText(CODE.equals(values[i]) ? captcha() : values[i]);
        }
    }

    /** 本会话当前的验证码 */
    static String captcha() {
        return AppTestSupport.server().captchaOf((String) SPUtils.get(app(), "MELSARIX_KA", ""), GjjApi.CAPTCHA);
    }

    /** 验证码图片(服务端画的 90x30)已显示 */
    static boolean captchaShown(View image) {
        Drawable bg = image.getBackground();
        return bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap().getWidth() == 90;
    }

    /** 点最近的对话框的确认按钮 */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    /** shadowOf(activity) (Shadows.shadowOf 的重载有 API 25 之后的类型, 编译不过) */
    static ShadowActivity shadow(Activity activity) {
        return Shadow.extract(activity);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

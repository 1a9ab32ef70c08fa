/*
 * Shared helpers for the social-insurance tests. startApp gives each test a fresh guest session
 * and a stub server that parses details at once. login goes through the real login screen,
 * switching city first when needed. fill passes this feature's captcha to CityAccountSteps. The
 * fixed accounts for 北京 and 上海 are wrapped as loginZhangWei and loginChenJing.
 */
package com.melsarix.ka.android.view.shebao;

import android.app.Activity;
import android.content.Intent;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.CityAccountSteps;
import com.melsarix.ka.R;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.android.view.shebao.activity.SheBaoChoseAreaActivity_;
import com.melsarix.ka.android.view.shebao.activity.SheBaoLoginActivity_;
import com.melsarix.ka.stubs.server.SheBaoApi;

import static com.melsarix.ka.CityAccountSteps.CODE;

/** 社保测试的共用部分: 新设备上启动的 app, 经登录页登录, 登录表单的填写(其余步骤在 CityAccountSteps). */
final class SheBaoTestSupport {

    private SheBaoTestSupport() {
    }

    /**
     * The social-insurance stub from the shared test server; tests change its settings and read
     * what it recorded.
     */
    static SheBaoApi api() {
        return AppTestSupport.server().api(SheBaoApi.class);
    }

    /** 新设备上启动 app(启动页取得游客会话与首页参数); 明细立即解析完 */
    static void startApp() {
        Steps.guest();
        // Must run before login; tests that need the waiting state set a larger value after this
        // call.
        api().parseMillis = 0;
    }

    /** 首页的社保入口(没有默认社保账户时)打开的登录页, 切换到 city(不是它显示的城市时), 按行填写后登录, 等它打开总览 */
    static void login(String city, String... values) {
        Activity login = Steps.open(SheBaoLoginActivity_.class, new Intent());
        // The header shows the city name plus 社保, so the switch is skipped when the screen already
        // shows the wanted city.
        if (!(city + "社保").equals(Steps.text(login, R.id.shebaoMainHeader))) {
            CityAccountSteps.switchCity(login, SheBaoChoseAreaActivity_.class, city);
        }
        // Fills the rows in order, waiting for the captcha image before the captcha row, logs in,
        // and waits for the overview to open.
        CityAccountSteps.login(login, SheBaoApi.CAPTCHA, values);
    }

    /** 北京 张伟 */
    static void loginZhangWei() {
        login("北京", "110101198501010011", "010011", CODE);
    }

    /** 上海 陈静(14 个月的记录) */
    static void loginChenJing() {
        login("上海", "6228480000000001", "030044", CODE);
    }

    /** 按行填写登录表单; 验证码行等图片显示后填写(CODE = 图上的验证码) */
    static void fill(Activity login, String... values) {
        // values are taken row by row; CODE is the code the captcha image shows.
        CityAccountSteps.fill(login, SheBaoApi.CAPTCHA, values);
    }
}

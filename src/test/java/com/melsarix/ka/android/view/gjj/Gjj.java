/*
 * Holds the setup shared by the GJJ tests: a fresh guest start, the stub server's GjjApi, the
 * login screen as the home entry opens it, and logins that go through CityAccountSteps with the
 * GJJ captcha. startApp also sets parseMillis to zero, so the stub's detail parsing finishes at
 * once.
 */
package com.melsarix.ka.android.view.gjj;

import android.app.Activity;
import android.content.Intent;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.CityAccountSteps;
import com.melsarix.ka.android.view.gjj.activity.GjjLoginActivity_;
import com.melsarix.ka.android.view.main.Steps;
import com.melsarix.ka.stubs.server.GjjApi;

/** 公积金测试的共用部分: app 如启动后那样(新设备, 启动页), 登录表单的填写, 经登录页登录(其余步骤在 CityAccountSteps). */
final class Gjj {

    private Gjj() {
    }

    static GjjApi api() {
        return AppTestSupport.server().api(GjjApi.class);
    }

    /** 新设备上启动 app(启动页取得游客会话与 /about/index 的首页参数); 明细立即解析完 */
    static void startApp() {
        Steps.guest();
        api().parseMillis = 0;
    }

    /** 首页的公积金入口(没有默认账户时)打开的登录页 */
    static Activity openLogin() {
        return Steps.open(GjjLoginActivity_.class, new Intent());
    }

    /** 经登录页登录北京张伟的联名卡账户; 返回登录页打开的总览页的 intent */
    static Intent loginZhangWei() {
        // The card number, the next field's value and CODE fill the login form's rows in order;
        // the returned intent is the one that opens the overview.
        return CityAccountSteps.login(GjjLoginActivity_.class, GjjApi.CAPTCHA, "6210000000000001", "001100", CityAccountSteps.CODE);
    }

    /** 按行填写登录表单; 验证码行等图片显示后填写(CODE = 图上的验证码) */
    static void fill(Activity login, String... values) {
        // Values are given row by row; CityAccountSteps waits for the captcha image before it
        // fills that row.
        CityAccountSteps.fill(login, GjjApi.CAPTCHA, values);
    }
}

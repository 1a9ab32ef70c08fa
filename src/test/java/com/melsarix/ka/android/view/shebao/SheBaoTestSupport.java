package com.melsarix.ka.android.view.shebao;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.CityAccountSteps;
import com.melsarix.ka.android.util.HttpUtils;
import com.melsarix.ka.android.util.JSONUtils;
import com.melsarix.ka.android.util.MyCookie;
import com.melsarix.ka.android.util.SPUtils;
import com.melsarix.ka.android.view.main.domain.AppIndex;
import com.melsarix.ka.android.view.shebao.domain.UserSheBaoInfo;
import com.melsarix.ka.stubs.server.SheBaoApi;
import com.melsarix.ka.stubs.server.StubServer;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.melsarix.ka.CityAccountSteps.app;

/** 社保测试的共用部分: 新设备的会话, 服务端登录, 登录表单的填写(其余步骤在 CityAccountSteps). */
final class SheBaoTestSupport {

    /** 当前测试的会话 cookie */
    static String cookie;

    private SheBaoTestSupport() {
    }

    static StubServer server() {
        return AppTestSupport.server();
    }

    static SheBaoApi api() {
        return server().api(SheBaoApi.class);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** 如 app 第一次启动: 新设备的游客会话(/about/index, guest=1), cookie 与首页参数存入 app; 明细立即解析完 */
    static void newSession() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("guest", "1");
        params.put("deviceId", "shebao-test-" + UUID.randomUUID());
        MyCookie myCookie = new MyCookie();
        String result = HttpUtils.doPost(server().getBaseUrl() + "/about/index", params, myCookie);
        app().setAppIndex(JSONUtils.fromJson(JSONUtils.getData(result).get("about").toString(), AppIndex.class));
        cookie = myCookie.getUserCookie().getCookies().get(0).getValue();
        SPUtils.put(app(), "MELSARIX_KA", cookie);
        api().parseMillis = 0;
    }

    /**
     * 在服务端登录城市的社保账号(字段名/值成对, 验证码自动补上, 需加密的字段加密), 账户如 app 登录后那样存入 app.
     */
    static UserSheBaoInfo login(String city, String... fields) throws Exception {
        MyCookie myCookie = new MyCookie();
        BasicCookieStore store = new BasicCookieStore();
        store.addCookie(new BasicClientCookie("MELSARIX_KA", cookie));
        myCookie.setUserCookie(store);
        Map<String, String> params = new HashMap<String, String>();
        params.put("area", city);
        HttpUtils.doPost(server().getBaseUrl() + "/shebao/loginImage", params, myCookie);
        for (SheBaoApi.Field f : api().city(city).fields) {
            if (f.codeType) {
                params.put(f.submitName, server().captchaOf(cookie, SheBaoApi.CAPTCHA));
            }
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i].equals(f.submitName)) {
                    params.put(f.submitName, f.encode && "1".equals(server().app.isPass) ? server().rsa.encrypt(fields[i + 1]) : fields[i + 1]);
                }
            }
        }
        String result = HttpUtils.doPost(server().getBaseUrl() + "/shebao/login", params, myCookie);
        if (!JSONUtils.isSuccess(result)) {
            throw new AssertionError(result);
        }
        UserSheBaoInfo info = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfo").toString(), UserSheBaoInfo.class);
        List<UserSheBaoInfo> infos = JSONUtils.fromJson(JSONUtils.getData(result).get("userSheBaoInfos").toString(),
                new TypeToken<List<UserSheBaoInfo>>() {
                });
        app().setDefaultUserSheBaoInfo(info);
        app().setUserSheBaoInfos(infos);
        return info;
    }

    /** 北京 张伟 */
    static UserSheBaoInfo loginZhangWei() throws Exception {
        return login("北京", "idCard", "110101198501010011", "password", "010011");
    }

    /** 上海 陈静(14 个月的记录) */
    static UserSheBaoInfo loginChenJing() throws Exception {
        return login("上海", "cardNo", "6228480000000001", "password", "030044");
    }

    /** 按行填写登录表单; 验证码行等图片显示后填写(CODE = 图上的验证码) */
    static void fill(Activity login, String... values) {
        CityAccountSteps.fill(login, SheBaoApi.CAPTCHA, values);
    }
}

// Stand-in for the app's own server: /about/index (the app index and the session's user, a guest for a new device),
// the update package it names, and /about/crashException.
package com.melsarix.ka.stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /about/index: 会话有用户时为该用户; 否则 app 发 guest=1 时为该设备(deviceId)的游客用户, 新建会话; 没有设备号则拒绝;
 * 两者都没有时(启动图片服务)只给 about. 有无新版本(isNewVersion)按请求的 clientVersion 与 about 的 version 比较. 下载地址为空时给 UPDATE_PATH(一个不是本 app 的文件: 替身没有 app 的安装包).
 * /about/crashException: 崩溃报告保存在 crashes.
 */
public class AboutApi {

    public static final String UPDATE_PATH = "/app/kahuizong.apk";

    private final StubServer server;

    /** 收到的崩溃报告 */
    public final List<Map<String, String>> crashes = new ArrayList<Map<String, String>>();

    public AboutApi(StubServer server) {
        this.server = server;
    }

    public void register() {
        server.addApi(this);
        server.route("/about/index", this::index);
        server.route("/about/crashException", this::crashException);
        server.route(UPDATE_PATH, this::updatePackage);
    }

    Reply index(Request req) {
        User user = req.user();
        if (user == null && "1".equals(req.param("guest"))) {
            if (req.isEmpty("deviceId")) {
                return Reply.fail("无法识别您的设备,请注册登录");
            }
            user = server.state.guestFor(req.param("deviceId"));
            req.newSession().setUserId(user.id);
        }
        JsonObject about = server.app.about(server);
        about.addProperty("isNewVersion", isNewer(server.app.version, req.param("clientVersion")) ? "1" : "0");
        about.add("appLoadPicture", StubServer.gson().toJsonTree(server.api(HomeApi.class).appLoadPicture()));
        if (about.get("url") == null || about.get("url").getAsString().isEmpty()) {
            about.addProperty("url", server.getBaseUrl() + UPDATE_PATH);
        }
        Reply r = Reply.ok().put("about", about);
        if (user == null) {
            return r;
        }
        UserApi users = server.api(UserApi.class);
        about.addProperty("haveMessage", users.newMessages(user) > 0);
        return server.putUser(r.put("dkRateInfo", users.dkRateInfo()), user);
    }

    /** 服务端版本(整数, 如 "207")高于客户端版本("2.0.6" 去掉点为 206)时有新版本; 客户端版本缺失或无法解析时没有 */
    static boolean isNewer(String version, String clientVersion) {
        try {
            return Integer.parseInt(version) > Integer.parseInt(clientVersion.replace(".", ""));
        } catch (RuntimeException e) {
            return false;
        }
    }

    Reply crashException(Request req) {
        if (req.isEmpty("exception")) {
            return Reply.fail("exception 不能为空");
        }
        crashes.add(new LinkedHashMap<String, String>(req.params()));
        StubServer.log("crash from " + req.param("deviceId") + ": " + req.param("exception").split("\n")[0]);
        return Reply.ok();
    }

    /** 更新包: 替身没有 app 的安装包, 给的文件不是本 app(app 校验签名时拒绝) */
    Reply updatePackage(Request req) {
        return Reply.bytes("application/vnd.android.package-archive",
                ("stand-in update package, version " + server.app.version).getBytes(StandardCharsets.UTF_8));
    }
}

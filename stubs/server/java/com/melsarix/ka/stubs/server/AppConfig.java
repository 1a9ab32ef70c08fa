// Stand-in for the app's own server: the app index (/about/index "about"), seeded from stubdata/app.json.
package com.melsarix.ka.stubs.server;

import com.google.gson.JsonObject;

/**
 * app 首页参数, 字段名同 app 的 AppIndex. publicKey 由服务端的 RSA 密钥对给出, 不在种子里.
 * 字段公开, 测试可直接改(如 isPass, version).
 */
public class AppConfig {

    public String isForce;
    public String content;
    public String appUrl;
    public String officialWebChat;
    /** "1": 标为 encode 的登录字段用 publicKey 加密发送 */
    public String isPass;
    public String url;
    public String version;
    public String officialEmail;
    public String appContext;
    public String wxAppId;
    public String wbAppId;

    /** /about/index 的 about(AppIndex), 含 publicKey; isNewVersion 由 AboutApi 按请求的 clientVersion 给出 */
    public JsonObject about(StubServer server) {
        JsonObject o = StubServer.gson().toJsonTree(this).getAsJsonObject();
        o.addProperty("publicKey", server.rsa.publicKeyBase64());
        return o;
    }
}

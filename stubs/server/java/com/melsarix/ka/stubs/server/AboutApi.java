// Stand-in for the app's own server: /about/index, the app index and the session's user (a guest for a new device).
package com.melsarix.ka.stubs.server;

/**
 * /about/index: 没有会话用户时(新设备, app 发 guest=1)新建会话并给该设备的游客用户;
 * 应答 about(AppIndex, 含 publicKey), userInfo, guaZiInfo, 以及各区域 addIndexPart 补充的键.
 */
public class AboutApi {

    private final StubServer server;

    public AboutApi(StubServer server) {
        this.server = server;
    }

    public void register() {
        server.route("/about/index", new StubServer.Handler() {
            @Override
            public Reply handle(Request req) {
                return index(req);
            }
        });
    }

    Reply index(Request req) {
        User user = req.user();
        if (user == null) {
            user = server.state.guestFor(req.deviceId());
            req.newSession().setUserId(user.id);
        }
        Reply r = Reply.ok()
                .put("about", server.app.about(server))
                .put("userInfo", user.userInfo())
                .put("guaZiInfo", user.guaZiInfo());
        for (StubServer.IndexPart p : server.indexParts()) {
            p.fill(req, user, r);
        }
        return r;
    }
}

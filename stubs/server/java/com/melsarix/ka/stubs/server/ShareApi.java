// Stand-in for the app's own server: /share/sendResult, the 瓜子 reward for a share, kept per user.
package com.melsarix.ka.stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * /share/sendResult(gjj, shebao, pbc, 微信, 微博 分享完成后调用, 只带基本参数):
 * 每个用户每天第一次分享得 REWARD 瓜子, 当天再分享 getNum 为 0.
 * 应答 getNum 与 guaZiInfo(新余额).
 */
public class ShareApi {

    /** 每天第一次分享的奖励 */
    public static final int REWARD = 5;

    private static final String LAST_SHARE_DAY = "share.lastDay";

    private final StubServer server;

    public ShareApi(StubServer server) {
        this.server = server;
    }

    public void register() {
        server.route("/share/sendResult", this::sendResult);
    }

    Reply sendResult(Request req) {
        User user = req.requireUser();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int getNum = 0;
        if (!today.equals(user.extra.get(LAST_SHARE_DAY))) {
            user.extra.put(LAST_SHARE_DAY, today);
            user.guaZi += REWARD;
            getNum = REWARD;
        }
        return Reply.ok().put("getNum", getNum).put("guaZiInfo", user.guaZiInfo());
    }
}

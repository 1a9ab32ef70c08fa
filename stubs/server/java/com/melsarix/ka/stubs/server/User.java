// Stand-in for the app's own server: a user account as the server keeps it (shared by all areas).
package com.melsarix.ka.stubs.server;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务端保存的用户. 字段公开, 由各区域直接读写(都在 StubServer 的锁下).
 * 发给 app 的形式由 userInfo() / guaZiInfo() 组成.
 */
public class User {

    public static final String GUEST = "GUEST";
    public static final String NORMAL = "NORMAL";
    static final String DEFAULT_AVATAR = "avatar.png";

    public long id;
    public String userName;
    /** 明文密码(替身不做摘要) */
    public String password;
    public String mobile;
    public String email;
    /** GUEST 或 NORMAL(UserInfo.UserStatus 的常量名) */
    public String userStatus = NORMAL;
    /** 游客用户所属设备 */
    public String deviceId;
    /** 瓜子余额 */
    public long guaZi;
    /** 最后签到时间 */
    public Date lastSignDate;
    public Date createDate = new Date();
    /** 上传的头像的名字(CDN 的 /avatar/ 下), 没有则为默认头像 DEFAULT_AVATAR */
    public String avatar;
    /** 待激活的邮箱 */
    transient String pendingEmail;
    /** 各区域的用户级状态(如分享奖励的日期) */
    public final transient Map<String, Object> extra = new ConcurrentHashMap<String, Object>();

    public boolean isGuest() {
        return GUEST.equals(userStatus);
    }

    /** 应答中的 userInfo(字段同 app 的 UserInfo); 有待激活的邮箱时为该邮箱与 UN_BIND */
    public Map<String, Object> userInfo() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userName", userName);
        m.put("userStatus", userStatus);
        m.put("avatatPath", avatar == null ? DEFAULT_AVATAR : avatar);
        m.put("mobile", mobile);
        m.put("email", pendingEmail != null ? pendingEmail : email);
        m.put("emailStatus", pendingEmail != null || email == null || email.length() == 0 ? "UN_BIND" : "BIND");
        return m;
    }

    /** 应答中的 guaZiInfo(余额与最后签到时间) */
    public Map<String, Object> guaZiInfo() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", id);
        m.put("balance", guaZi);
        m.put("lastSignDate", lastSignDate);
        return m;
    }
}

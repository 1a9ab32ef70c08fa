// Stand-in for the app's own server: the user side (register, login, password, e-mail, avatar, messages).
package com.melsarix.ka.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * /user/register, /user/findUserByUserName, /user/login, /user/updatePassword, /user/bindEmail (+ /user/activeEmail,
 * 邮件中的激活链接), /kaFile/uploadAvatar (头像在 /avatar/&lt;名字&gt; 取回), /message/getMessage, /message/readMessage.
 * 种子 stubdata/user.json: dkRateInfo(贷款利率, /about/index 带出) 与 messages(发给所有人或 to 指定的用户);
 * stubdata/avatar.png: 默认头像.
 * RSA 字段(loginName, password, oldPassword, newPassword, email)在 isPass 为 "1" 时先解密.
 */
public class UserApi {

    /** 用户名长度, 与注册页的检查一致 */
    static final int NAME_MIN = 4;
    static final int NAME_MAX = 16;

    private static final String PENDING_EMAIL = "user.pendingEmail";

    /** 种子 */
    static class Seed {
        Map<String, Object> dkRateInfo;
        List<MessageSeed> messages;
    }

    static class MessageSeed {
        String to;
        String type;
        String header;
        String context;
    }

    /** 一条消息(字段同 app 的 UserMessageInfo) */
    static class Message {
        long id;
        String type;
        String path;
        String header;
        String context;
        String status = "NEW";
    }

    /** 一封绑定邮件: 收件人与激活链接(相对服务器地址) */
    public static class Mail {
        public final String to;
        public final String link;

        Mail(String to, String link) {
            this.to = to;
            this.link = link;
        }
    }

    private final StubServer server;
    private final Seed seed;
    private final Map<String, byte[]> avatars = new LinkedHashMap<String, byte[]>();
    private final byte[] defaultAvatar;
    private final Map<Long, List<Message>> messages = new LinkedHashMap<Long, List<Message>>();
    private final Map<String, Long> emailCodes = new LinkedHashMap<String, Long>();
    /** 发出的绑定邮件 */
    public final List<Mail> mails = new ArrayList<Mail>();

    public UserApi(StubServer server) {
        this.server = server;
        this.seed = StubServer.seed("user", Seed.class);
        try (InputStream in = UserApi.class.getResourceAsStream("/stubdata/avatar.png")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            this.defaultAvatar = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("seed data not found on class path: /stubdata/avatar.png", e);
        }
    }

    public void register() {
        server.addApi(this);
        server.route("/user/register", this::register);
        server.route("/user/findUserByUserName", this::findUserByUserName);
        server.route("/user/login", this::login);
        server.route("/user/updatePassword", this::updatePassword);
        server.route("/user/bindEmail", this::bindEmail);
        server.route("/user/activeEmail", this::activeEmail);
        server.route("/kaFile/uploadAvatar", this::uploadAvatar);
        server.route("/avatar/", this::avatar);
        server.route("/message/getMessage", this::getMessage);
        server.route("/message/readMessage", this::readMessage);
    }

    // ------------------------------------------------------------ calls

    /** 注册: 游客会话的用户成为注册用户(保留其数据), 否则新建用户与会话; 应答同登录 */
    Reply register(Request req) {
        String name = decrypt(req, "loginName");
        String password = decrypt(req, "password");
        checkName(name);
        if (password.trim().length() == 0) {
            return Reply.fail("密码不能为空");
        }
        User user = req.user();
        if (user == null || !user.isGuest()) {
            user = server.state.add(new User());
            req.newSession().setUserId(user.id);
        }
        user.userName = name.trim();
        user.password = password;
        user.userStatus = User.NORMAL;
        user.deviceId = null;
        return userReply(req, user);
    }

    /** 用户名是否可用(明文) */
    Reply findUserByUserName(Request req) {
        checkName(req.param("loginName", ""));
        return Reply.ok();
    }

    /** 登录: 新会话绑定该用户; 应答 userInfo, guaZiInfo 与各区域的账户 */
    Reply login(Request req) {
        String name = decrypt(req, "loginName");
        String password = decrypt(req, "password");
        User user = server.state.userByName(name.trim());
        if (user == null || user.isGuest() || !password.equals(user.password)) {
            return Reply.fail("账号或密码错误");
        }
        req.newSession().setUserId(user.id);
        return userReply(req, user);
    }

    Reply updatePassword(Request req) {
        User user = requireRegistered(req);
        String oldPassword = decrypt(req, "oldPassword");
        String newPassword = decrypt(req, "newPassword");
        if (!oldPassword.equals(user.password)) {
            return Reply.fail("原密码错误");
        }
        if (newPassword.trim().length() == 0) {
            return Reply.fail("新密码不能为空");
        }
        user.password = newPassword;
        return Reply.ok();
    }

    /**
     * 绑定/更换邮箱(核对登录密码): type "0" 新邮箱待激活(userInfo 中为 UN_BIND), 发激活邮件, 应答 userInfo;
     * type "1" 重发待激活邮箱的邮件, 应答只带消息.
     */
    Reply bindEmail(Request req) {
        User user = requireRegistered(req);
        String email = decrypt(req, "email").trim();
        String password = decrypt(req, "password");
        if (!password.equals(user.password)) {
            return Reply.fail("密码错误");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.fail("邮箱格式不正确");
        }
        for (User u : server.state.users()) {
            if (u != user && email.equalsIgnoreCase(u.email)) {
                return Reply.fail("该邮箱已被其他账号绑定");
            }
        }
        if ("1".equals(req.param("type")) && email.equals(user.extra.get(PENDING_EMAIL))) {
            sendMail(user, email);
            return Reply.ok("绑定邮件已重新发送,请到邮箱中绑定");
        }
        if (email.equals(user.email) && user.extra.get(PENDING_EMAIL) == null) {
            return Reply.fail("你的邮箱已经绑定,请勿重新操作");
        }
        user.extra.put(PENDING_EMAIL, email);
        sendMail(user, email);
        return Reply.ok().put("userInfo", userInfo(user));
    }

    /** 邮件中的激活链接: 待激活邮箱成为绑定的邮箱 */
    Reply activeEmail(Request req) {
        Long userId = emailCodes.remove(req.param("code", ""));
        User user = userId == null ? null : server.state.user(userId);
        if (user == null || user.extra.get(PENDING_EMAIL) == null) {
            return html("链接已失效");
        }
        user.email = (String) user.extra.remove(PENDING_EMAIL);
        return html("邮箱绑定成功");
    }

    /** 上传头像(multipart 的 avatar): 每次一个新名字, 应答 userInfo */
    Reply uploadAvatar(Request req) {
        User user = requireRegistered(req);
        UploadedFile file = req.file("avatar");
        if (file == null || file.getBytes().length == 0) {
            return Reply.fail("请选择头像");
        }
        String name = user.id + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        avatars.put(name, file.getBytes());
        user.avatar = name;
        return Reply.ok().put("userInfo", userInfo(user));
    }

    /** GET /avatar/&lt;名字&gt;: 上传的头像; 还没有上传的用户(名字为 &lt;id&gt;.jpg)为默认头像 */
    Reply avatar(Request req) {
        String name = req.getPath().substring("/avatar/".length());
        byte[] bytes = avatars.get(name);
        if (bytes != null) {
            return Reply.bytes("image/jpeg", bytes);
        }
        for (User u : server.state.users()) {
            if (name.equals(u.id + ".jpg") && u.avatar == null) {
                return Reply.bytes("image/png", defaultAvatar);
            }
        }
        return Reply.httpStatus(404);
    }

    /** 消息, 分页(curPage, pageSize), 新的在前: pages */
    Reply getMessage(Request req) {
        User user = req.requireUser();
        return Reply.ok().put("pages", Page.of(messagesOf(user), req, 10));
    }

    Reply readMessage(Request req) {
        User user = req.requireUser();
        long id = req.longParam("messageId", -1);
        for (Message m : messagesOf(user)) {
            if (m.id == id) {
                m.status = "READ";
                return Reply.ok();
            }
        }
        return Reply.fail("消息不存在");
    }

    // ------------------------------------------------------------ for /about/index

    /** 贷款利率 dkRateInfo */
    Map<String, Object> dkRateInfo() {
        return seed.dkRateInfo;
    }

    /** 用户的未读消息数 */
    public int newMessages(User user) {
        int n = 0;
        for (Message m : messagesOf(user)) {
            if ("NEW".equals(m.status)) {
                n++;
            }
        }
        return n;
    }

    /** 应答中的 userInfo: 没有上传头像时为默认头像 &lt;id&gt;.jpg; 有待激活的邮箱时为该邮箱与 UN_BIND */
    Map<String, Object> userInfo(User user) {
        Map<String, Object> info = user.userInfo();
        if (user.avatar == null) {
            info.put("avatatPath", user.id + ".jpg");
        }
        Object pending = user.extra.get(PENDING_EMAIL);
        if (pending != null) {
            info.put("email", pending);
            info.put("emailStatus", "UN_BIND");
        }
        return info;
    }

    // ------------------------------------------------------------ helpers

    private Reply userReply(Request req, User user) {
        Reply r = Reply.ok().put("userInfo", userInfo(user)).put("guaZiInfo", user.guaZiInfo());
        for (StubServer.IndexPart p : server.indexParts()) {
            p.fill(req, user, r);
        }
        return r;
    }

    private String decrypt(Request req, String name) {
        String v = server.decryptIfNeeded(req.param(name, ""), true);
        if (v == null) {
            throw new Failure("数据解密失败,请重试");
        }
        return v;
    }

    private User requireRegistered(Request req) {
        User user = req.requireUser();
        if (user.isGuest()) {
            throw new Failure("请先注册账号");
        }
        return user;
    }

    private void checkName(String name) {
        name = name.trim();
        if (name.length() < NAME_MIN) {
            throw new Failure("帐号需要" + NAME_MIN + "位");
        }
        if (name.length() > NAME_MAX) {
            throw new Failure("帐号需少于" + NAME_MAX + "位");
        }
        if (server.state.userByName(name) != null) {
            throw new Failure("该帐号已被注册");
        }
    }

    private void sendMail(User user, String email) {
        String code = UUID.randomUUID().toString().replace("-", "");
        emailCodes.put(code, user.id);
        Mail mail = new Mail(email, "/user/activeEmail?code=" + code);
        mails.add(mail);
        StubServer.log("mail to " + email + ": " + mail.link);
    }

    /** 用户的消息(首次取时按种子生成), 新的在前 */
    private List<Message> messagesOf(User user) {
        List<Message> list = messages.get(user.id);
        if (list == null) {
            list = new ArrayList<Message>();
            for (MessageSeed s : seed.messages) {
                if (s.to == null || s.to.equalsIgnoreCase(user.userName)) {
                    Message m = new Message();
                    m.id = server.state.nextId();
                    m.type = s.type;
                    m.header = s.header;
                    m.context = s.context;
                    list.add(0, m);
                }
            }
            messages.put(user.id, list);
        }
        return list;
    }

    private static Reply html(String text) {
        return Reply.bytes("text/html;charset=UTF-8",
                ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the app's own server: the user side (register, login, password, e-mail, avatar, messages).
package com.melsarix.ka.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 用户: 注册, 登录, 密码, 邮箱, 头像(在 /avatar/&lt;名字&gt; 取回), 消息.
 * 种子 stubdata/user.json: dkRateInfo(贷款利率, /about/index 带出) 与 messages(发给每个用户); stubdata/avatar.png: 默认头像.
 * RSA 字段(loginName, password, oldPassword, newPassword, email)在 isPass 为 "1" 时先解密.
 */
public class UserApi {

    /** 用户名长度, 与注册页的检查一致 */
    static final int NAME_MIN = 4;
    static final int NAME_MAX = 16;

    /** 种子 */
    static class Seed {
        Map<String, Object> dkRateInfo;
        List<Message> messages;
    }

    /** 一条消息(字段同 app 的 UserMessageInfo) */
    static class Message {
        long id;
        String type;
        String header;
        String context;
        String status = "NEW";
    }

    private final StubServer server;
    private final Seed seed;
    private final Map<String, byte[]> avatars = new LinkedHashMap<String, byte[]>();
    private final Map<Long, List<Message>> messages = new LinkedHashMap<Long, List<Message>>();
    /** 发出的绑定邮件的收件人 */
    public final List<String> mails = new ArrayList<String>();

    public UserApi(StubServer server) {
        this.server = server;
        this.seed = StubServer.seed("user", Seed.class);
        avatars.put(User.DEFAULT_AVATAR, StubServer.resource("/stubdata/avatar.png"));
    }

    public void register() {
        server.addApi(this);
        server.route("/user/register", this::register);
        server.route("/user/findUserByUserName", this::findUserByUserName);
        server.route("/user/login", this::login);
        server.route("/user/updatePassword", this::updatePassword);
        server.route("/user/bindEmail", this::bindEmail);
        server.route("/kaFile/uploadAvatar", this::uploadAvatar);
        server.serve("/avatar/", avatars);
        server.route("/message/getMessage", this::getMessage);
        server.route("/message/readMessage", this::readMessage);
    }

    // ------------------------------------------------------------ calls

    /** 注册: 游客会话的用户成为注册用户(保留其数据), 否则新建用户与会话; 应答同登录 */
    Reply register(Request req) {
        String name = req.decrypted("loginName");
        String password = req.decrypted("password");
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
        return server.putUser(Reply.ok(), user);
    }

    /** 用户名是否可用(明文) */
    Reply findUserByUserName(Request req) {
        checkName(req.param("loginName", ""));
        return Reply.ok();
    }

    /** 登录: 新会话绑定该用户; 应答 userInfo, guaZiInfo 与各区域的账户 */
    Reply login(Request req) {
        String name = req.decrypted("loginName");
        String password = req.decrypted("password");
        User user = server.state.userByName(name.trim());
        if (user == null || user.isGuest() || !password.equals(user.password)) {
            return Reply.fail("账号或密码错误");
        }
        req.newSession().setUserId(user.id);
        return server.putUser(Reply.ok(), user);
    }

    Reply updatePassword(Request req) {
        User user = req.requireRegistered();
        String oldPassword = req.decrypted("oldPassword");
        String newPassword = req.decrypted("newPassword");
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
        User user = req.requireRegistered();
        String email = req.decrypted("email").trim();
        String password = req.decrypted("password");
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
        if ("1".equals(req.param("type")) && email.equals(user.pendingEmail)) {
            sendMail(email);
            return Reply.ok("绑定邮件已重新发送,请到邮箱中绑定");
        }
        if (email.equals(user.email) && user.pendingEmail == null) {
            return Reply.fail("你的邮箱已经绑定,请勿重新操作");
        }
        user.pendingEmail = email;
        sendMail(email);
        return Reply.ok().put("userInfo", user.userInfo());
    }

    /** 上传头像(multipart 的 avatar): 每次一个新名字, 应答 userInfo */
    Reply uploadAvatar(Request req) {
        User user = req.requireRegistered();
        UploadedFile file = req.file("avatar");
        if (file == null || file.getBytes().length == 0) {
            return Reply.fail("请选择头像");
        }
        String name = user.id + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        avatars.put(name, file.getBytes());
        user.avatar = name;
        return Reply.ok().put("userInfo", user.userInfo());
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

    // ------------------------------------------------------------ helpers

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

    private void sendMail(String email) {
        mails.add(email);
        StubServer.log("binding mail to " + email);
    }

    /** 用户的消息(首次取时按种子生成), 新的在前 */
    private List<Message> messagesOf(User user) {
        List<Message> list = messages.get(user.id);
        if (list == null) {
            list = new ArrayList<Message>();
            for (Message s : seed.messages) {
                Message m = new Message();
                m.id = server.state.nextId();
                m.type = s.type;
                m.header = s.header;
                m.context = s.context;
                list.add(0, m);
            }
            messages.put(user.id, list);
        }
        return list;
    }
}

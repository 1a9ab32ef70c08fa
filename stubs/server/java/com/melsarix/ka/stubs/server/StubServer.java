// Stand-in for the app's own server (com.melsarix.ka): a small HTTP server on 127.0.0.1 for tests and the start command.
package com.melsarix.ka.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务端替身: 回环地址上的 HTTP 服务, 状态保存在内存中, 启动时由 /stubdata/*.json 播种.
 * 每个业务区域一个类(GjjApi, SheBaoApi, PbcApi, UserApi, BbsApi ...), 在构造函数里注册; 所有请求在同一把锁下处理.
 */
public class StubServer {

    /** 会话 cookie 名 */
    public static final String COOKIE_NAME = "MELSARIX_KA";

    /** 日期格式: 与 app 的 GsonBuilderUtil / JSONUtils.DEFAULT_DATE_PATTERN 一致 */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";

    /** 一个请求路径的处理者 */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    /** 带用户的应答由各区域补充(例如 gjj 的 userGjjInfo / userGjjInfos) */
    public interface IndexPart {
        void fill(User user, Reply reply);
    }

    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_PATTERN).create();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final List<IndexPart> indexParts = new ArrayList<IndexPart>();
    private final List<Object> apis = new ArrayList<Object>();

    /** 用户等共享状态 */
    public final StubState state;
    /** 启动时生成的 RSA 密钥对 */
    public final Rsa rsa;
    /** 验证码 */
    public final Captcha captcha;
    /** app 首页参数(/about/index 的 about), 来自 stubdata/app.json, 可在测试中修改 */
    public final AppConfig app;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        rsa = new Rsa();
        app = seed("app", AppConfig.class);
        state = new StubState(this);
        captcha = new Captcha(this);

        // 各区域的调用
        new AboutApi(this).register();
        new ShareApi(this).register();
        new GjjApi(this).register();
        new PbcApi(this).register();
        new UserApi(this).register();
        new SheBaoApi(this).register();
        new HomeApi(this).register();
        new BbsApi(this).register();
    }

    /** 在 127.0.0.1 的空闲端口启动, 并把 app 的设置 ka.baseUrl / ka.cdnUrl 指向它 */
    public static StubServer startForApp() {
        StubServer s;
        try {
            s = new StubServer();
        } catch (IOException e) {
            throw new RuntimeException("stub server cannot start", e);
        }
        s.http.start();
        log("started at " + s.getBaseUrl());
        System.setProperty("ka.baseUrl", s.getBaseUrl());
        System.setProperty("ka.cdnUrl", s.getBaseUrl());
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    /** 注册一个路径. 路径以 "/" 结尾时作为前缀(如 "/avatar/"), 否则精确匹配. */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** 前缀 prefix 下按名字取回 files 中的文件(图片), 没有则 404 */
    void serve(String prefix, Map<String, byte[]> files) {
        route(prefix, req -> {
            String name = req.getPath().substring(prefix.length());
            byte[] bytes = files.get(name);
            return bytes == null ? Reply.httpStatus(404) : Reply.bytes(name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        });
    }

    /** 带用户的应答的补充部分 */
    public void addIndexPart(IndexPart part) {
        indexParts.add(part);
    }

    /** 区域类登记自己(在 register() 中), 以便测试用 api(GjjApi.class) 取到它 */
    public void addApi(Object api) {
        apis.add(api);
    }

    /** 已登记的区域类, 没有则 null */
    public <T> T api(Class<T> type) {
        for (Object a : apis) {
            if (type.isInstance(a)) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** 应答中放入用户的 userInfo, guaZiInfo 与各区域补充的部分(账户列表) */
    Reply putUser(Reply r, User user) {
        r.put("userInfo", user.userInfo()).put("guaZiInfo", user.guaZiInfo());
        for (IndexPart p : indexParts) {
            p.fill(user, r);
        }
        return r;
    }

    // ---------------------------------------------------------------- sessions

    /** cookie 值对应的会话, 没有则 null */
    public Session session(String cookie) {
        return cookie == null ? null : sessions.get(cookie);
    }

    /** 新建会话(应答会带 Set-Cookie) */
    Session newSession() {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        Session s = new Session(id);
        sessions.put(id, s);
        return s;
    }

    // ---------------------------------------------------------------- RSA, captcha hooks

    /** app 首页 isPass 为 "1" 且该字段加密发送(encoded)时, 解密 Base64 的 RSA 密文; 无法解密时以失败应答结束请求 */
    public String decrypt(String value, boolean encoded) {
        if (value == null || !encoded || !"1".equals(app.isPass)) {
            return value;
        }
        String v = rsa.decrypt(value);
        if (v == null) {
            throw new Failure("数据解密失败,请重启应用后重试");
        }
        return v;
    }

    /** 测试钩子: 某会话(cookie 值)某用途当前验证码的文字, 没有则 null */
    public String captchaOf(String sessionCookie, String purpose) {
        return captcha.codeOf(session(sessionCookie), purpose);
    }

    // ---------------------------------------------------------------- JSON, seed data

    /** 与 app 读法一致的 Gson(日期格式 DATE_PATTERN) */
    public static Gson gson() {
        return GSON;
    }

    /** 读取种子数据 /stubdata/&lt;name&gt;.json(允许注释) */
    public static <T> T seed(String name, Type type) {
        JsonReader reader = new JsonReader(new StringReader(new String(resource("/stubdata/" + name + ".json"), StandardCharsets.UTF_8)));
        reader.setLenient(true);
        return GSON.fromJson(JsonParser.parseReader(reader), type);
    }

    /** 类路径上的文件内容 */
    static byte[] resource(String path) {
        try (InputStream in = StubServer.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("seed data not found on class path: " + path);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }

    /** "yyyy-MM-dd" 等格式的种子日期 */
    static Date date(String pattern, String s) {
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in seed data: " + s, e);
        }
    }

    public static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    // ---------------------------------------------------------------- dispatch

    private Handler find(String path) {
        Handler h = routes.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String p : routes.keySet()) {
            if (p.endsWith("/") && path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = new Request(this, ex);
            Handler h = find(req.getPath());
            if (h == null) {
                log(ex.getRequestMethod() + " " + req.getPath() + " -> 404");
                reply = Reply.httpStatus(404);
            } else {
                synchronized (this) {
                    try {
                        reply = h.handle(req);
                    } catch (Failure f) {
                        reply = Reply.status(f.getStatus(), f.getMessage());
                    }
                }
                if (reply == null) {
                    reply = Reply.ok();
                }
                log(ex.getRequestMethod() + " " + req.getPath() + " -> " + reply.summary());
            }
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 500 " + e);
            e.printStackTrace();
            reply = Reply.httpStatus(500);
        }
        try {
            if (req != null && req.newCookie() != null) {
                ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + req.newCookie() + "; Path=/");
            }
            byte[] body = reply.body();
            ex.getResponseHeaders().set("Content-Type", reply.contentType());
            ex.sendResponseHeaders(reply.code(), body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }
}

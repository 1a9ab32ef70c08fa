// Stand-in for the app's own server: one parsed request (query string, form-urlencoded or multipart body, session cookie).
package com.melsarix.ka.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个请求: 参数(查询串与表单体合并, UTF-8), multipart 的文件, 会话.
 * app 每次都发送 systime, platfrom, clientVersion, deviceId.
 */
public class Request {

    private final StubServer server;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, UploadedFile> files = new LinkedHashMap<String, UploadedFile>();
    private Session session;
    private String newCookie;

    Request(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.path = ex.getRequestURI().getPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(type));
            } else {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1));
            }
        }
        String cookie = cookieValue(ex.getRequestHeaders().getFirst("Cookie"));
        this.session = server.session(cookie);
    }

    public String getPath() {
        return path;
    }

    // ---------------------------------------------------------------- params

    /** 参数值, 没有则 null */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    /** 参数为空(null 或只有空白)时 true */
    public boolean isEmpty(String name) {
        String v = params.get(name);
        return v == null || v.trim().length() == 0;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(params.get(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    /** 参数(缺省 ""); app 首页 isPass 为 "1" 时它是 RSA 密文, 解密(失败时以失败应答结束请求) */
    public String decrypted(String name) {
        return server.decrypt(param(name, ""), true);
    }

    /** multipart 中的文件部分, 没有则 null */
    public UploadedFile file(String name) {
        return files.get(name);
    }

    // ---------------------------------------------------------------- session

    /** 请求 cookie 对应的会话, 没有则 null */
    public Session session() {
        return session;
    }

    /** 会话, 没有则新建一个(应答带 Set-Cookie: MELSARIX_KA=...) */
    public Session sessionOrNew() {
        if (session == null) {
            newSession();
        }
        return session;
    }

    /** 总是新建会话(应答带 Set-Cookie) */
    public Session newSession() {
        session = server.newSession();
        newCookie = session.getId();
        return session;
    }

    String newCookie() {
        return newCookie;
    }

    /** 会话的用户, 没有则 null */
    public User user() {
        return session == null || session.getUserId() == null ? null : server.state.user(session.getUserId());
    }

    /** 会话的用户; 没有会话或用户时以失败应答结束请求 */
    public User requireUser() {
        User u = user();
        if (u == null) {
            throw new Failure("0", "请先登录");
        }
        return u;
    }

    /** 会话的注册用户; 游客以失败应答结束请求 */
    public User requireRegistered() {
        User u = requireUser();
        if (u.isGuest()) {
            throw new Failure("请先注册账号");
        }
        return u;
    }

    // ---------------------------------------------------------------- parsing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void parseUrlEncoded(String s) throws UnsupportedEncodingException {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String cookieValue(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && StubServer.COOKIE_NAME.equals(kv[0].trim())) {
                return kv[1].trim();
            }
        }
        return null;
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // 结束分隔符
            }
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // 内容后的 CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                pos = next;
                continue;
            }
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            addPart(head, content);
            pos = next;
        }
    }

    private void addPart(String head, byte[] content) {
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : head.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String hn = line.substring(0, colon).trim().toLowerCase();
            String hv = line.substring(colon + 1).trim();
            if ("content-disposition".equals(hn)) {
                name = attr(hv, "name");
                fileName = attr(hv, "filename");
            } else if ("content-type".equals(hn)) {
                type = hv;
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.put(name, new UploadedFile(fileName, content));
        } else {
            Charset cs = StandardCharsets.UTF_8;
            String c = type == null ? null : attr(type, "charset");
            if (c != null) {
                try {
                    cs = Charset.forName(c);
                } catch (Exception ignored) {
                }
            }
            params.put(name, new String(content, cs));
        }
    }

    private static String attr(String headerValue, String attr) {
        for (String part : headerValue.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(attr)) {
                String v = p.substring(eq + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

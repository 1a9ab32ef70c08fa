// Stand-in for the app's own server: a reply, either the app's JSON envelope {status, message, data} or raw bytes.
package com.melsarix.ka.stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应答: app 的信封 {"status","message","data"}(status "1" 成功), 或原始字节(图片, 文件).
 * data 总是一个 JSON 对象(app 用 JSONUtils.getData 取 JsonObject), 键由 put 加入;
 * 值由 StubServer.gson() 序列化(日期为 StubServer.DATE_PATTERN, null 值省略).
 */
public class Reply {

    public static final String SUCCESS = "1";
    public static final String FAIL = "0";
    /** 征信登录超时(JSONUtils.PBC_LOGIN_TIMEOUT) */
    public static final String PBC_LOGIN_TIMEOUT = "302";

    private int code = 200;
    private String status;
    private String message;
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();
    private byte[] bytes;
    private String contentType = "application/json;charset=UTF-8";

    private Reply() {
    }

    /** 成功, 无消息 */
    public static Reply ok() {
        return status(SUCCESS, "");
    }

    /** 成功, 带消息 */
    public static Reply ok(String message) {
        return status(SUCCESS, message);
    }

    /** 失败(status "0"), 带消息 */
    public static Reply fail(String message) {
        return status(FAIL, message);
    }

    /** 任意 status */
    public static Reply status(String status, String message) {
        Reply r = new Reply();
        r.status = status;
        r.message = message == null ? "" : message;
        return r;
    }

    /** 原始字节(图片, 文件) */
    public static Reply bytes(String contentType, byte[] body) {
        Reply r = new Reply();
        r.contentType = contentType;
        r.bytes = body;
        return r;
    }

    /** 只有 HTTP 状态码(如 404), 无内容 */
    public static Reply httpStatus(int code) {
        Reply r = new Reply();
        r.code = code;
        r.bytes = new byte[0];
        r.contentType = "text/plain";
        return r;
    }

    /** data 中加一个键 */
    public Reply put(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }

    int code() {
        return code;
    }

    String contentType() {
        return contentType;
    }

    /** 信封的 JSON 文本 */
    private String toJson() {
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        env.addProperty("message", message);
        env.add("data", StubServer.gson().toJsonTree(data));
        return env.toString();
    }

    byte[] body() {
        if (bytes != null) {
            return bytes;
        }
        return toJson().getBytes(StandardCharsets.UTF_8);
    }

    String summary() {
        if (bytes != null) {
            return code + " " + contentType + " " + bytes.length + " bytes";
        }
        String j = toJson();
        return j.length() > 300 ? j.substring(0, 300) + "..." : j;
    }
}

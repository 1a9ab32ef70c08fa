// Stand-in for the app's own server: a session, keyed by the MELSARIX_KA cookie.
package com.melsarix.ka.stubs.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话: cookie MELSARIX_KA 的值, 当前用户 id, 各区域的状态(键带区域前缀, 如 "captcha.pbc").
 */
public class Session {

    private final String id;
    private Long userId;
    private final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

    Session(String id) {
        this.id = id;
    }

    /** cookie 值 */
    public String getId() {
        return id;
    }

    /** 用户 id, 没有则 null */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) state.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            state.remove(key);
        } else {
            state.put(key, value);
        }
    }
}

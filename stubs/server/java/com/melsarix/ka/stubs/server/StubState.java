// Stand-in for the app's own server: the users it holds, seeded from stubdata/users.json.
package com.melsarix.ka.stubs.server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 共享状态: 用户. 种子来自 stubdata/users.json:
 * [{"userName","password","mobile","email","guaZi"}, ...], id 按顺序从 1 起.
 */
public class StubState {

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();

    StubState(StubServer server) {
        List<User> seed = StubServer.seed("users", new TypeToken<List<User>>() {
        }.getType());
        long id = 1;
        for (User u : seed) {
            u.id = id++;
            if (u.userStatus == null) {
                u.userStatus = User.NORMAL;
            }
            users.put(u.id, u);
        }
    }

    /** 新的 id(各区域共用的序列) */
    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    /** 按用户名(忽略大小写)找用户, 没有则 null */
    public synchronized User userByName(String userName) {
        if (userName == null) {
            return null;
        }
        for (User u : users.values()) {
            if (userName.equalsIgnoreCase(u.userName)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /** 加入一个用户(分配 id) */
    public synchronized User add(User u) {
        u.id = nextId();
        users.put(u.id, u);
        return u;
    }

    /** 设备的游客用户, 没有则新建 */
    public synchronized User guestFor(String deviceId) {
        for (User u : users.values()) {
            if (u.isGuest() && deviceId != null && deviceId.equals(u.deviceId)) {
                return u;
            }
        }
        User u = new User();
        u.userStatus = User.GUEST;
        u.deviceId = deviceId;
        add(u);
        u.userName = "游客" + u.id;
        return u;
    }
}

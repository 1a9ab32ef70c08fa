// Stand-in for the app's own server: what the areas whose accounts users keep share (housing fund, social insurance,
// credit report): each user's accounts with one default, and the calls delete and defaultUser.
package com.melsarix.ka.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** 用户保存的账户(UserGjjInfo, UserSheBaoInfo, UserPbcInfo), 其中一个是默认账户(DEFAULT, 其余 NOMARL). */
abstract class AccountsApi<I extends AccountsApi.Info> {

    /** 用户保存的一个账户; 其余字段在子类 */
    abstract static class Info {
        long id;
        long userId;
        /** DEFAULT 或 NOMARL */
        String userType;

        String userType() {
            return userType;
        }

        void userType(String type) {
            userType = type;
        }

        boolean isDefault() {
            return "DEFAULT".equals(userType());
        }
    }

    protected final StubServer server;
    /** 请求中账户 id 的参数名 */
    private final String idParam;
    /** 用户没有该账户时的消息 */
    private final String noInfo;
    /** 所有用户保存的账户, 按添加顺序 */
    final List<I> infos = new ArrayList<I>();

    AccountsApi(StubServer server, String idParam, String noInfo) {
        this.server = server;
        this.idParam = idParam;
        this.noInfo = noInfo;
    }

    /** 应答中放入用户的账户(默认账户与列表) */
    abstract Reply putAccounts(Reply r, User user);

    /** 登记, 并注册 &lt;prefix&gt;/delete 与 &lt;prefix&gt;/defaultUser */
    void register(String prefix) {
        server.addApi(this);
        server.route(prefix + "/delete", this::delete);
        server.route(prefix + "/defaultUser", this::defaultUser);
    }

    /** 删除账户(删除默认账户时第一个剩下的成为默认) */
    Reply delete(Request req) {
        User user = req.requireUser();
        I info = requireInfo(req);
        infos.remove(info);
        List<I> rest = accountsOf(user);
        if (info.isDefault() && !rest.isEmpty()) {
            makeDefault(user, rest.get(0));
        }
        return putAccounts(Reply.ok(), user);
    }

    /** 设为默认账户 */
    Reply defaultUser(Request req) {
        User user = req.requireUser();
        makeDefault(user, requireInfo(req));
        return putAccounts(Reply.ok(), user);
    }

    /** 用户新保存的账户 */
    I add(User user, I info) {
        info.id = server.state.nextId();
        info.userId = user.id;
        info.userType("NOMARL");
        infos.add(info);
        return info;
    }

    List<I> accountsOf(User user) {
        List<I> list = new ArrayList<I>();
        for (I i : infos) {
            if (i.userId == user.id) {
                list.add(i);
            }
        }
        return list;
    }

    /** 用户的第一个 which 的账户, 没有则 null */
    I find(User user, Predicate<I> which) {
        for (I i : accountsOf(user)) {
            if (which.test(i)) {
                return i;
            }
        }
        return null;
    }

    /** 请求所指的会话用户的账户; 没有则以 noInfo 结束请求 */
    I requireInfo(Request req) {
        long id = req.longParam(idParam, -1);
        I info = find(req.requireUser(), i -> i.id == id);
        if (info == null) {
            throw new Failure(noInfo);
        }
        return info;
    }

    void makeDefault(User user, I info) {
        for (I i : accountsOf(user)) {
            i.userType(i == info ? "DEFAULT" : "NOMARL");
        }
    }
}

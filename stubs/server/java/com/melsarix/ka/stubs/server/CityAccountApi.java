// Stand-in for the app's own server: what the housing-fund (GjjApi) and social-insurance (SheBaoApi) calls share:
// city systems with a login form, and the accounts users keep of them.
package com.melsarix.ka.stubs.server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 城市账户(公积金, 社保)的共用部分: 各城市的系统(登录表单, 其中的账户 A)来自 stubdata/&lt;area&gt;.json;
 * 用户登录某城市的账户后, 服务端保存该账户(I), 之后"解析明细"需要 parseMillis 毫秒,
 * 期间 /&lt;area&gt;/isAsyncGetDetail 回答 isAsync=true, 解析完成后才有明细.
 * 调用: /&lt;area&gt;/areas, readyLogin, loginImage, loadAgreement, login, isAsyncGetDetail, reload, delete, defaultUser;
 * /about/index 中补充 &lt;info&gt;Info(默认账户)与 &lt;info&gt;Infos. 账户的内容, 解析与明细由各区域的子类给出.
 */
public abstract class CityAccountApi<C extends CityAccountApi.City<A>, A extends CityAccountApi.Account,
        I extends CityAccountApi.Info<C, A>> extends AccountsApi<I> {

    /** 明细每页条数(app 第一次不带分页参数) */
    public static final int PAGE_SIZE = 10;

    /** 登录或更新后解析明细所需的毫秒数(0 = 立即完成); 测试可改 */
    public long parseMillis = 3000;

    /** 收到的登录请求数(测试用: 看 app 是否发出了登录) */
    public int logins;

    /** 路径前缀, 种子数据名, 验证码用途(登录与更新共用): gjj, shebao */
    private final String area;
    /** 应答与参数名的前缀: userGjj -> 参数 userGjjId, 应答 userGjjInfo / userGjjInfos */
    private final String infoName;
    /** 表单字段 match 中代表账号的名字(gjjNo, sheBaoNumber) */
    private final String numberKey;
    /** 找不到账户时的消息 */
    private final String noAccount;
    private final Seed<C> seed;

    // ------------------------------------------------------------ seed data

    static class Seed<C> {
        String agreement;
        List<C> cities;
    }

    /** 一个城市的系统 */
    public abstract static class City<A> {
        public String name;
        /** 登录提示, "|" 分行 */
        public String loginMsg;
        /** IDCARD 或 BANKCARD */
        public String loginType;
        /** 登录表单的字段 */
        public List<Field> fields;

        /** 系统中的账户 */
        abstract List<A> accounts();
    }

    /** 登录表单的一个字段(UserGjjAreaLoginParams, UserSheBaoAreaLoginParams), match 表示服务端拿它核对账户的哪一项 */
    public static class Field {
        public String showText;
        public String hint;
        public String submitName;
        public boolean password;
        public boolean codeType;
        public boolean encode;
        public boolean showRegister;
        /** 账号(gjjNo, sheBaoNumber), cardNo, idCard, realName, password 或 captcha */
        public String match;
    }

    /** 城市系统中的一个账户(登录表单核对的各项) */
    public abstract static class Account {
        public String cardNo;
        public String idCard;
        public String realName;
        public String password;
        /** MAN 或 WOMAN */
        public String sex;

        /** 账号(公积金账号, 社保号) */
        abstract String number();
    }

    /** 用户保存的账户(wire form 由子类给出); transient 字段只在服务端 */
    public abstract static class Info<C, A> extends AccountsApi.Info {
        transient C city;
        transient A account;
        /** 明细解析完成的时刻; 0 = 已完成 */
        transient long parseDueAt;
        /** 是否解析过明细 */
        transient boolean parsed;
    }

    // ------------------------------------------------------------

    protected CityAccountApi(StubServer server, Class<C> cityType, String area, String infoName, String numberKey,
            String noAccount, String noInfo) {
        super(server, infoName + "Id", noInfo);
        this.area = area;
        this.infoName = infoName;
        this.numberKey = numberKey;
        this.noAccount = noAccount;
        this.seed = StubServer.seed(area, TypeToken.getParameterized(Seed.class, cityType).getType());
    }

    public void register() {
        register("/" + area);
        server.route("/" + area + "/areas", this::areas);
        server.route("/" + area + "/readyLogin", this::readyLogin);
        server.route("/" + area + "/loginImage", this::loginImage);
        server.route("/" + area + "/loadAgreement", this::loadAgreement);
        server.route("/" + area + "/login", this::login);
        server.route("/" + area + "/isAsyncGetDetail", this::isAsyncGetDetail);
        server.route("/" + area + "/reload", this::reload);
        server.addIndexPart((user, reply) -> putAccounts(reply, user, false));
    }

    // ------------------------------------------------------------ area rules

    /** 新的用户账户(尚未读取) */
    abstract I newInfo();

    /** 读取城市系统中的账户概况(不含明细), 记下 updateDate */
    abstract void read(I info);

    /** 解析明细(解析完成时) */
    abstract void parse(I info);

    /** isAsyncGetDetail 在明细解析完成时的应答内容 */
    abstract void putParsed(Reply r, User user, I info);

    // ------------------------------------------------------------ calls

    /** 支持的城市: areas = [{name, loginMsg}] */
    Reply areas(Request req) {
        List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
        for (C c : seed.cities) {
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("name", c.name);
            a.put("loginMsg", c.loginMsg);
            areas.add(a);
        }
        return Reply.ok().put("areas", areas);
    }

    /** 城市的登录表单: params = [UserGjjAreaLoginParams / UserSheBaoAreaLoginParams], 按显示顺序 */
    Reply readyLogin(Request req) {
        C city = requireCity(req.param("area"));
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
        int order = 1;
        for (Field f : city.fields) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("id", (long) (seed.cities.indexOf(city) + 1) * 100 + order);
            p.put("area", city.name);
            p.put("orderNumber", order++);
            p.put("showText", f.showText);
            p.put("submitName", f.submitName);
            p.put("hint", f.hint);
            p.put("codeType", f.codeType);
            p.put("password", f.password);
            p.put("encode", f.encode);
            p.put("showRegister", f.showRegister);
            params.add(p);
        }
        return Reply.ok().put("params", params);
    }

    /** 新验证码: randomCodePath(相对 baseUrl 的图片地址) */
    Reply loginImage(Request req) {
        Session s = req.sessionOrNew();
        return Reply.ok().put("randomCodePath", server.captcha.issue(s, area));
    }

    /** 数据解析协议: agreement("|" 分行) */
    Reply loadAgreement(Request req) {
        return Reply.ok().put("agreement", seed.agreement);
    }

    /**
     * 登录: 按城市表单逐个字段核对(encode 字段在 isPass 为 "1" 时先解密; 字段名中的 "|" 是 app 的换行), 找到账户后
     * 保存为用户的默认账户, 开始解析明细; 应答 &lt;info&gt;Info(默认账户)与 &lt;info&gt;Infos.
     */
    Reply login(Request req) {
        logins++;
        User user = req.requireUser();
        C city = requireCity(req.param("area"));
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Field f : city.fields) {
            String v = req.param(f.submitName);
            if (v == null || v.trim().length() == 0) {
                return Reply.fail(f.showText.replace("|", "") + "不能为空");
            }
            values.put(f.match, server.decrypt(v, f.encode).trim());
        }
        if (values.containsKey("captcha")) {
            server.captcha.require(req.session(), area, values.get("captcha"));
        }
        A account = city.accounts().stream().filter(a -> identifies(a, values)).findFirst().orElse(null);
        if (account == null) {
            return Reply.fail(noAccount);
        }
        if (values.containsKey("password") && !values.get("password").equals(account.password)) {
            return Reply.fail("密码错误");
        }
        I info = find(user, i -> i.city == city && i.account == account);
        if (info == null) {
            info = add(user, newInfo());
            info.city = city;
            info.account = account;
        }
        makeDefault(user, info);
        readAccount(info);
        return putAccounts(Reply.ok(), user);
    }

    /** 明细是否仍在解析: isAsync; 解析完成时带 putParsed 的内容 */
    Reply isAsyncGetDetail(Request req) {
        User user = req.requireUser();
        I info = requireInfo(req);
        boolean async = isAsync(info);
        Reply r = Reply.ok().put("isAsync", async);
        if (!async) {
            putParsed(r, user, info);
        }
        return r;
    }

    /** 明细(oldestFirst 给出, 从旧到新), 新的在前, 按 curPage / pageSize 分页: details; 解析完成前拒绝 */
    <T> Reply details(Request req, Function<I, List<T>> oldestFirst) {
        I info = requireInfo(req);
        if (isAsync(info) || !info.parsed) {
            return Reply.fail("明细正在解析中,请稍后再试");
        }
        List<T> all = oldestFirst.apply(info);
        Collections.reverse(all);
        return Reply.ok().put("details", Page.of(all, req, PAGE_SIZE));
    }

    /** 用验证码更新账户(重新读取城市系统并解析明细): &lt;info&gt;Info(默认账户), &lt;info&gt;Infos */
    Reply reload(Request req) {
        User user = req.requireUser();
        server.captcha.require(req.session(), area, req.param("code"));
        I info = requireInfo(req);
        readAccount(info);
        return putAccounts(Reply.ok(), user);
    }

    // ------------------------------------------------------------ test hooks

    /** 城市, 没有则 null */
    C city(String name) {
        for (C c : seed.cities) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** 城市系统中的账户(按账号), 没有则 null; 测试可改它, 再"更新" */
    public A account(String cityName, String number) {
        C c = city(cityName);
        if (c != null) {
            for (A a : c.accounts()) {
                if (number.equals(a.number())) {
                    return a;
                }
            }
        }
        return null;
    }

    /** 让某账户正在进行的明细解析在下一次询问时完成(不必等 parseMillis) */
    public void finishParsing(long infoId) {
        synchronized (server) {
            for (I i : infos) {
                if (i.id == infoId && i.parseDueAt != 0) {
                    i.parseDueAt = 1;
                }
            }
        }
    }

    // ------------------------------------------------------------ work

    C requireCity(String name) {
        C c = city(name);
        if (c == null) {
            throw new Failure("暂不支持该地区");
        }
        return c;
    }

    private boolean identifies(A a, Map<String, String> values) {
        boolean any = false;
        for (Map.Entry<String, String> e : values.entrySet()) {
            String have;
            String k = e.getKey();
            if (numberKey.equals(k)) {
                have = a.number();
            } else if ("cardNo".equals(k)) {
                have = a.cardNo;
            } else if ("idCard".equals(k)) {
                have = a.idCard;
            } else if ("realName".equals(k)) {
                have = a.realName;
            } else {
                continue;
            }
            any = true;
            if (have == null || !have.equalsIgnoreCase(e.getValue())) {
                return false;
            }
        }
        return any;
    }

    /**
     * 应答中放入 &lt;info&gt;Info(默认账户, 没有则不放)与 &lt;info&gt;Infos(always 为 true 时即使为空也放; 否则没有账户时不放).
     */
    Reply putAccounts(Reply r, User user, boolean always) {
        List<I> list = accountsOf(user);
        for (I i : list) {
            isAsync(i);
        }
        I def = find(user, I::isDefault);
        if (def != null) {
            r.put(infoName + "Info", def);
        }
        if (always || !list.isEmpty()) {
            r.put(infoName + "Infos", list);
        }
        return r;
    }

    @Override
    Reply putAccounts(Reply r, User user) {
        return putAccounts(r, user, true);
    }

    /** 读取账户概况, 并开始解析明细 */
    private void readAccount(I info) {
        read(info);
        info.parseDueAt = System.currentTimeMillis() + Math.max(0, parseMillis);
        isAsync(info);
    }

    /** 到时则完成解析; 返回是否仍在解析 */
    private boolean isAsync(I info) {
        if (info.parseDueAt != 0 && System.currentTimeMillis() >= info.parseDueAt) {
            parse(info);
            info.parsed = true;
            info.parseDueAt = 0;
        }
        return info.parseDueAt != 0;
    }

    // ------------------------------------------------------------ seed dates

    /** from 到 to(含, "yyyy-MM")每个月的 day 日, 从旧到新 */
    static List<Date> monthly(String from, String to, int day) {
        List<Date> list = new ArrayList<Date>();
        Calendar c = Calendar.getInstance();
        c.setTime(StubServer.date("yyyy-MM", from));
        Date end = StubServer.date("yyyy-MM", to);
        while (!c.getTime().after(end)) {
            Calendar d = (Calendar) c.clone();
            d.set(Calendar.DAY_OF_MONTH, day);
            list.add(d.getTime());
            c.add(Calendar.MONTH, 1);
        }
        return list;
    }
}

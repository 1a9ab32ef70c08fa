// Stand-in for the app's own server: the housing-fund (公积金, gjj) calls, against city fund systems seeded from stubdata/gjj.json.
package com.melsarix.ka.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 公积金: 各城市的公积金系统(登录表单, 公积金账户及其缴存/提取记录)来自 stubdata/gjj.json;
 * 用户登录某城市的账户后, 服务端保存该账户(UserGjjInfo), 之后"解析明细"需要 parseMillis 毫秒,
 * 期间 /gjj/isAsyncGetDetail 回答 isAsync=true, 解析完成后才有累计缴纳/提取, 最后缴纳日期和明细.
 * <p>
 * 调用: /gjj/areas, /gjj/readyLogin, /gjj/loginImage, /gjj/loadAgreement, /gjj/login, /gjj/isAsyncGetDetail,
 * /gjj/loadDetails, /gjj/reload, /gjj/delete, /gjj/defaultUser; /about/index 中补充 userGjjInfo, userGjjInfos.
 */
public class GjjApi {

    /** 验证码用途(登录与更新余额共用) */
    public static final String CAPTCHA = "gjj";

    /** 明细每页条数(app 第一次不带分页参数) */
    public static final int PAGE_SIZE = 10;

    /** 登录或更新后解析明细所需的毫秒数(0 = 立即完成); 测试可改 */
    public long parseMillis = 3000;

    /** 收到的 /gjj/login 次数(测试用: 看 app 是否发出了登录) */
    public int logins;

    private final StubServer server;
    private final Seed seed;
    /** 所有用户保存的公积金账户, 按添加顺序 */
    private final List<Info> infos = new ArrayList<Info>();

    // ------------------------------------------------------------ seed data (stubdata/gjj.json)

    static class Seed {
        String agreement;
        List<City> cities;
    }

    /** 一个城市的公积金系统 */
    public static class City {
        public String name;
        /** 登录提示, "|" 分行 */
        public String loginMsg;
        /** IDCARD 或 BANKCARD(UserGjjInfo.LoginType) */
        public String loginType;
        /** 明细中是否有余额列(false 时 app 显示公司名称) */
        public boolean balanceInDetails = true;
        /** 登录表单的字段 */
        public List<Field> fields;
        public List<FundAccount> accounts;
    }

    /** 登录表单的一个字段(UserGjjAreaLoginParams), match 表示服务端拿它核对账户的哪一项 */
    public static class Field {
        public String showText;
        public String hint;
        public String submitName;
        public boolean password;
        public boolean codeType;
        public boolean encode;
        public boolean showRegister;
        /** gjjNo, cardNo, idCard, realName, password 或 captcha */
        public String match;
    }

    /** 城市公积金系统中的一个账户 */
    public static class FundAccount {
        public String gjjNo;
        public String cardNo;
        public String idCard;
        public String realName;
        public String password;
        /** MAN 或 WOMAN */
        public String sex;
        /** DEPOSIT, TURNOUT, SEALED 或 UNKNOW */
        public String companyDoType;
        /** 按月汇缴 */
        public List<Deposit> deposits = new ArrayList<Deposit>();
        /** 其他记录(补缴, 提取 ...) */
        public List<SeedRecord> records = new ArrayList<SeedRecord>();
    }

    /** 某单位从 from 到 to(含, "yyyy-MM")每月 day 日汇缴 monthly */
    public static class Deposit {
        public String companyName;
        public String from;
        public String to;
        public BigDecimal monthly;
        public int day = 15;
    }

    /** 一条记录: date "yyyy-MM-dd", type(如 "补缴", "提取"), doDate(所属年月, 可空), add / sub 金额 */
    public static class SeedRecord {
        public String date;
        public String type;
        public String doDate;
        public BigDecimal add;
        public BigDecimal sub;
        public String companyName;
    }

    // ------------------------------------------------------------ wire forms

    /** 明细(app 的 UserGjjCompanyDetail) */
    public static class Detail {
        Date arrivalDate;
        String type;
        String doDate;
        BigDecimal subAmount;
        BigDecimal addAmount;
        BigDecimal amount;
        String companyName;
    }

    /** 用户保存的公积金账户(app 的 UserGjjInfo); transient 字段只在服务端 */
    public static class Info {
        long id;
        long userId;
        String realName;
        String gjjNo;
        String loginType;
        String userGjjType;
        BigDecimal nowAmount;
        BigDecimal totalOut;
        BigDecimal totalGet;
        Date updateDate;
        String areaCode;
        Date lastDoDate;
        String companyDoType;
        String sex;
        double winNumber;
        int topNumber;

        transient City city;
        transient FundAccount fund;
        /** 明细解析完成的时刻; 0 = 已完成 */
        transient long parseDueAt;
        /** 是否解析过明细 */
        transient boolean parsed;

        public long getId() {
            return id;
        }

        public boolean isDefault() {
            return "DEFAULT".equals(userGjjType);
        }
    }

    // ------------------------------------------------------------

    public GjjApi(StubServer server) {
        this.server = server;
        this.seed = StubServer.seed("gjj", Seed.class);
    }

    public void register() {
        server.addApi(this);
        server.route("/gjj/areas", this::areas);
        server.route("/gjj/readyLogin", this::readyLogin);
        server.route("/gjj/loginImage", this::loginImage);
        server.route("/gjj/loadAgreement", this::loadAgreement);
        server.route("/gjj/login", this::login);
        server.route("/gjj/isAsyncGetDetail", this::isAsyncGetDetail);
        server.route("/gjj/loadDetails", this::loadDetails);
        server.route("/gjj/reload", this::reload);
        server.route("/gjj/delete", this::delete);
        server.route("/gjj/defaultUser", this::defaultUser);
        server.addIndexPart((req, user, reply) -> putAccounts(reply, user, false));
    }

    // ------------------------------------------------------------ calls

    /** 支持的城市: areas = [{name, loginMsg}] */
    Reply areas(Request req) {
        List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
        for (City c : seed.cities) {
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("name", c.name);
            a.put("loginMsg", c.loginMsg);
            areas.add(a);
        }
        return Reply.ok().put("areas", areas);
    }

    /** 城市的登录表单: params = [UserGjjAreaLoginParams] */
    Reply readyLogin(Request req) {
        City city = requireCity(req.param("area"));
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
        int order = 1;
        for (Field f : city.fields) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("id", (long) (seed.cities.indexOf(city) + 1) * 100 + order);
            p.put("area", city.name);
            p.put("orderNumber", order++);
            p.put("showText", f.showText);
            p.put("submitName", f.submitName);
            p.put("encode", f.encode);
            p.put("codeType", f.codeType);
            p.put("password", f.password);
            p.put("showRegister", f.showRegister);
            p.put("hint", f.hint);
            params.add(p);
        }
        return Reply.ok().put("params", params);
    }

    /** 新验证码: randomCodePath(相对 baseUrl 的图片地址) */
    Reply loginImage(Request req) {
        Session s = req.sessionOrNew();
        return Reply.ok().put("randomCodePath", server.captcha.issue(s, CAPTCHA));
    }

    /** 数据解析协议: agreement("|" 分行) */
    Reply loadAgreement(Request req) {
        return Reply.ok().put("agreement", seed.agreement);
    }

    /**
     * 登录: 按城市表单逐个字段核对(encode 字段在 isPass 为 "1" 时先解密), 找到公积金账户后保存为用户的默认账户,
     * 开始解析明细; 应答 userGjjInfo(默认账户)与 userGjjInfos.
     */
    Reply login(Request req) {
        logins++;
        User user = req.requireUser();
        City city = requireCity(req.param("area"));
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Field f : city.fields) {
            String v = req.param(f.submitName);
            if (v == null || v.trim().length() == 0) {
                return Reply.fail(f.showText + "不能为空");
            }
            v = server.decryptIfNeeded(v, f.encode);
            if (v == null) {
                return Reply.fail("数据解密失败,请重启应用后重试");
            }
            values.put(f.match, v.trim());
        }
        if (values.containsKey("captcha") && !server.captcha.check(req.session(), CAPTCHA, values.get("captcha"))) {
            return Reply.fail("验证码错误");
        }
        FundAccount fund = null;
        for (FundAccount a : city.accounts) {
            if (identifies(a, values)) {
                fund = a;
                break;
            }
        }
        if (fund == null) {
            return Reply.fail("账号不存在");
        }
        if (values.containsKey("password") && !values.get("password").equals(fund.password)) {
            return Reply.fail("密码错误");
        }
        Info info = find(user, city, fund);
        if (info == null) {
            info = new Info();
            info.id = server.state.nextId();
            info.userId = user.id;
            info.city = city;
            info.fund = fund;
            info.userGjjType = "NOMARL";
            infos.add(info);
        }
        makeDefault(user, info);
        readAccount(info);
        return putAccounts(Reply.ok(), user, true);
    }

    /** 明细是否仍在解析: isAsync; 解析完成时带 userGjjInfo */
    Reply isAsyncGetDetail(Request req) {
        Info info = requireInfo(req);
        boolean async = isAsync(info);
        Reply r = Reply.ok().put("isAsync", async);
        if (!async) {
            r.put("userGjjInfo", info);
        }
        return r;
    }

    /** 缴纳明细, 新的在前, 按 curPage / pageSize 分页: details */
    Reply loadDetails(Request req) {
        Info info = requireInfo(req);
        if (isAsync(info) || !info.parsed) {
            return Reply.fail("明细正在解析中,请稍后再试");
        }
        List<Detail> all = history(info.city, info.fund);
        Collections.reverse(all);
        return Reply.ok().put("details", Page.of(all, req, PAGE_SIZE));
    }

    /** 用验证码更新账户(重新读取公积金系统并解析明细): userGjjInfo(默认账户), userGjjInfos */
    Reply reload(Request req) {
        User user = req.requireUser();
        if (!server.captcha.check(req.session(), CAPTCHA, req.param("code"))) {
            return Reply.fail("验证码错误");
        }
        Info info = requireInfo(req);
        readAccount(info);
        return putAccounts(Reply.ok(), user, true);
    }

    /** 删除账户(删除默认账户时第一个剩下的成为默认): userGjjInfo, userGjjInfos */
    Reply delete(Request req) {
        User user = req.requireUser();
        Info info = requireInfo(req);
        infos.remove(info);
        if (info.isDefault()) {
            List<Info> rest = accountsOf(user);
            if (!rest.isEmpty()) {
                makeDefault(user, rest.get(0));
            }
        }
        return putAccounts(Reply.ok(), user, true);
    }

    /** 设为默认账户: userGjjInfo, userGjjInfos */
    Reply defaultUser(Request req) {
        User user = req.requireUser();
        makeDefault(user, requireInfo(req));
        return putAccounts(Reply.ok(), user, true);
    }

    // ------------------------------------------------------------ test hooks

    /** 城市, 没有则 null */
    public City city(String name) {
        for (City c : seed.cities) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** 城市公积金系统中的账户(按公积金账号), 没有则 null; 测试可改它的记录, 再"更新" */
    public FundAccount fundAccount(String cityName, String gjjNo) {
        City c = city(cityName);
        if (c != null) {
            for (FundAccount a : c.accounts) {
                if (gjjNo.equals(a.gjjNo)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** 让账户的明细解析在下一次查询时完成(不必等 parseMillis) */
    public void finishParsing(long userGjjId) {
        synchronized (server) {
            for (Info i : infos) {
                if (i.id == userGjjId && i.parseDueAt != 0) {
                    i.parseDueAt = 1;
                }
            }
        }
    }

    /** 用户保存的公积金账户 */
    public List<Info> accountsOf(User user) {
        List<Info> list = new ArrayList<Info>();
        for (Info i : infos) {
            if (i.userId == user.id) {
                list.add(i);
            }
        }
        return list;
    }

    // ------------------------------------------------------------ work

    private City requireCity(String name) {
        City c = city(name);
        if (c == null) {
            throw new Failure("暂不支持该地区");
        }
        return c;
    }

    private Info requireInfo(Request req) {
        User user = req.requireUser();
        long id = req.longParam("userGjjId", -1);
        for (Info i : infos) {
            if (i.id == id && i.userId == user.id) {
                return i;
            }
        }
        throw new Failure("公积金账户不存在");
    }

    private Info find(User user, City city, FundAccount fund) {
        for (Info i : infos) {
            if (i.userId == user.id && i.city == city && i.fund == fund) {
                return i;
            }
        }
        return null;
    }

    private static boolean identifies(FundAccount a, Map<String, String> values) {
        boolean any = false;
        for (Map.Entry<String, String> e : values.entrySet()) {
            String have;
            String k = e.getKey();
            if ("gjjNo".equals(k)) {
                have = a.gjjNo;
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

    private void makeDefault(User user, Info info) {
        for (Info i : accountsOf(user)) {
            i.userGjjType = i == info ? "DEFAULT" : "NOMARL";
        }
    }

    private Info defaultOf(User user) {
        for (Info i : accountsOf(user)) {
            if (i.isDefault()) {
                return i;
            }
        }
        return null;
    }

    /**
     * 应答中放入 userGjjInfo(默认账户, 没有则不放)与 userGjjInfos(always 为 true 时即使为空也放; 否则没有账户时不放).
     */
    private Reply putAccounts(Reply r, User user, boolean always) {
        List<Info> list = accountsOf(user);
        for (Info i : list) {
            isAsync(i);
        }
        Info def = defaultOf(user);
        if (def != null) {
            r.put("userGjjInfo", def);
        }
        if (always || !list.isEmpty()) {
            r.put("userGjjInfos", list);
        }
        return r;
    }

    /** 读取公积金系统中的账户概况(余额, 状态), 并开始解析明细 */
    private void readAccount(Info info) {
        FundAccount f = info.fund;
        info.realName = f.realName;
        info.gjjNo = f.gjjNo;
        info.sex = f.sex;
        info.companyDoType = f.companyDoType;
        info.areaCode = info.city.name;
        info.loginType = info.city.loginType;
        info.nowAmount = balance(info.city, f);
        info.updateDate = new Date();
        info.parseDueAt = System.currentTimeMillis() + Math.max(0, parseMillis);
        isAsync(info);
    }

    /** 到时则完成解析; 返回是否仍在解析 */
    private boolean isAsync(Info info) {
        if (info.parseDueAt != 0 && System.currentTimeMillis() >= info.parseDueAt) {
            parse(info);
            info.parseDueAt = 0;
        }
        return info.parseDueAt != 0;
    }

    /** 解析明细: 累计缴纳, 累计提取, 最后缴纳日期, 余额在本城市的排名 */
    private void parse(Info info) {
        BigDecimal got = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        Date lastDo = null;
        for (Detail d : history(info.city, info.fund)) {
            if (d.addAmount != null) {
                got = got.add(d.addAmount);
                lastDo = d.arrivalDate;
            }
            if (d.subAmount != null) {
                out = out.add(d.subAmount);
            }
        }
        info.totalGet = got;
        info.totalOut = out;
        info.lastDoDate = lastDo;
        info.nowAmount = got.subtract(out);
        int lower = 0;
        int higher = 0;
        for (FundAccount a : info.city.accounts) {
            int c = balance(info.city, a).compareTo(info.nowAmount);
            if (c < 0) {
                lower++;
            } else if (c > 0) {
                higher++;
            }
        }
        info.winNumber = new BigDecimal(lower * 100.0 / info.city.accounts.size())
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
        info.topNumber = higher + 1;
        info.parsed = true;
    }

    private static BigDecimal balance(City city, FundAccount f) {
        List<Detail> h = history(city, f);
        BigDecimal b = BigDecimal.ZERO;
        for (Detail d : h) {
            if (d.addAmount != null) {
                b = b.add(d.addAmount);
            }
            if (d.subAmount != null) {
                b = b.subtract(d.subAmount);
            }
        }
        return b;
    }

    /** 账户的全部记录, 按到账日期从旧到新, 带每条后的余额(城市无余额列时为 null) */
    static List<Detail> history(City city, FundAccount f) {
        List<Detail> list = new ArrayList<Detail>();
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        for (Deposit dep : f.deposits) {
            Calendar c = Calendar.getInstance();
            c.setTime(parse(month, dep.from));
            Date end = parse(month, dep.to);
            while (!c.getTime().after(end)) {
                Detail d = new Detail();
                Calendar day = (Calendar) c.clone();
                day.set(Calendar.DAY_OF_MONTH, dep.day);
                d.arrivalDate = day.getTime();
                d.type = "汇缴";
                d.doDate = month.format(c.getTime());
                d.addAmount = dep.monthly;
                d.companyName = dep.companyName;
                list.add(d);
                c.add(Calendar.MONTH, 1);
            }
        }
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        for (SeedRecord r : f.records) {
            Detail d = new Detail();
            d.arrivalDate = parse(date, r.date);
            d.type = r.type;
            d.doDate = r.doDate;
            d.addAmount = r.add;
            d.subAmount = r.sub;
            d.companyName = r.companyName;
            list.add(d);
        }
        Collections.sort(list, new Comparator<Detail>() {
            @Override
            public int compare(Detail a, Detail b) {
                return a.arrivalDate.compareTo(b.arrivalDate);
            }
        });
        BigDecimal b = BigDecimal.ZERO;
        for (Detail d : list) {
            if (d.addAmount != null) {
                b = b.add(d.addAmount);
            }
            if (d.subAmount != null) {
                b = b.subtract(d.subAmount);
            }
            d.amount = city.balanceInDetails ? b : null;
        }
        return list;
    }

    private static Date parse(SimpleDateFormat f, String s) {
        try {
            return f.parse(s);
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in gjj.json: " + s, e);
        }
    }
}

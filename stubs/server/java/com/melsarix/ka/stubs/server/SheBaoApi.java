// Stand-in for the app's own server: the social-insurance (社保) calls, against city insurance systems seeded from stubdata/shebao.json.
package com.melsarix.ka.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 社保: 各城市的社保系统(登录表单, 缴费比例, 参保人及其工作经历)来自 stubdata/shebao.json;
 * 用户登录某城市的社保账号后, 服务端保存该账户(UserSheBaoInfo), 先读出姓名与各险种状态, 之后"解析明细"需要 parseMillis 毫秒,
 * 期间 /shebao/isAsyncGetDetail 回答 isAsync=true; 解析完成后才有各险种累计金额, 最后缴纳日期, 估算的退休金额和明细.
 * <p>
 * 明细: 每段工作经历逐月展开为六个险种(yangLao 养老, yiLiao 医疗, shiYe 失业, gongShang 工伤, shengYu 生育, buChong 补充)
 * 的缴费记录, 单位/个人缴纳 = 缴费基数 x 城市比例; 状态为 NOACTION 的险种没有记录, buChong 只有参保人有补充保险且城市有该险种时才有.
 * 退休金额(按已缴纳估算) = (城市平均工资 + 平均缴费基数) / 2 x 缴费年数 x 1% + 养老个人账户 / 139.
 * <p>
 * 调用: /shebao/areas, /shebao/readyLogin, /shebao/loginImage, /shebao/loadAgreement, /shebao/login,
 * /shebao/isAsyncGetDetail, /shebao/{yangLao,yiLiao,shiYe,gongShang,shengYu,buChong}Details (HibernatePage 分页),
 * /shebao/reload, /shebao/delete, /shebao/defaultUser; /about/index 中补充 userSheBaoInfo, userSheBaoInfos.
 */
public class SheBaoApi {

    /** 验证码用途(登录与更新数据共用) */
    public static final String CAPTCHA = "shebao";

    /** 明细每页条数(app 第一次不带分页参数) */
    public static final int PAGE_SIZE = 10;

    /** 险种, 也是明细路径 /shebao/&lt;险种&gt;Details 的前缀 */
    public static final String[] TYPES = {"yangLao", "yiLiao", "gongShang", "shiYe", "shengYu", "buChong"};

    /** 登录或更新后解析明细所需的毫秒数(0 = 立即完成); 测试可改 */
    public long parseMillis = 3000;

    /** 收到的登录请求数(测试钩子) */
    public int logins;

    private final StubServer server;
    private final Seed seed;
    /** 所有用户保存的社保账户, 按添加顺序 */
    private final List<Info> infos = new ArrayList<Info>();

    // ------------------------------------------------------------ seed data (stubdata/shebao.json)

    static class Seed {
        String agreement;
        List<City> cities;
    }

    /** 一个城市的社保系统 */
    public static class City {
        public String name;
        /** 登录提示, "|" 分行 */
        public String loginMsg;
        /** IDCARD 或 BANKCARD(UserSheBaoInfo.SheBaoLoginType) */
        public String loginType;
        /** 城市月平均工资(估算退休金额用) */
        public BigDecimal avgWage;
        /** 险种 -> 缴费比例; 没有 buChong 的城市没有补充保险 */
        public Map<String, Rate> rates;
        /** 登录表单的字段 */
        public List<Field> fields;
        public List<Person> people;
    }

    /** 缴费比例: com 单位, per 个人(无则个人不用缴纳) */
    public static class Rate {
        public BigDecimal com;
        public BigDecimal per;
    }

    /** 登录表单的一个字段(UserSheBaoAreaLoginParams), match 表示服务端拿它核对参保人的哪一项 */
    public static class Field {
        public String showText;
        public String hint;
        public String submitName;
        public boolean password;
        public boolean codeType;
        public boolean encode;
        public boolean showRegister;
        /** sheBaoNumber, cardNo, idCard, realName, password 或 captcha */
        public String match;
    }

    /** 城市社保系统中的一个参保人; 测试可改它的状态与经历, 再"更新" */
    public static class Person {
        public String sheBaoNumber;
        public String cardNo;
        public String idCard;
        public String realName;
        public String password;
        /** MAN 或 WOMAN */
        public String sex;
        /** 各险种状态(UserSheBaoInfo.SheBaoStatus 的常量名), 缺省 NOMARL */
        public String yangLaoStatus = "NOMARL";
        public String yiBaoStatus = "NOMARL";
        public String shiYeStatus = "NOMARL";
        public String gongShangStatus = "NOMARL";
        public String shengYuStatus = "NOMARL";
        /** 是否有补充保险 */
        public boolean buChong;
        public List<Period> periods = new ArrayList<Period>();
    }

    /** 在 company 从 from 到 to(含, "yyyy-MM")每月 day 日按 base 缴纳 */
    public static class Period {
        public String company;
        public String from;
        public String to;
        public BigDecimal base;
        public int day = 15;
    }

    // ------------------------------------------------------------ wire forms

    /** 缴费记录(app 的 UserSheBaoYangLaoRecord 等, 字段相同) */
    public static class Record {
        long id;
        long userSheBaoId;
        Date doDate;
        String doType;
        BigDecimal baseAmount;
        BigDecimal companyAmount;
        BigDecimal personAmount;
        String company;
        String region;
    }

    /** 用户保存的社保账户(app 的 UserSheBaoInfo); transient 字段只在服务端 */
    public static class Info {
        long id;
        long userId;
        String sheBaoNumber;
        String realName;
        String area;
        String company;
        BigDecimal wage;
        String sex;
        String loginType;
        String userType;
        String yangLaoStatus;
        String yiBaoStatus;
        String shiYeStatus;
        String gongShangStatus;
        String shengYuStatus;
        int hasBuChong;
        BigDecimal totalAmount;
        BigDecimal yaoLaoComToAmount;
        BigDecimal yiLiaoComToAmount;
        BigDecimal yiLiaoPerToAmount;
        BigDecimal shiYeComToAmount;
        BigDecimal shiYePerToAmount;
        BigDecimal gongShangComToAmount;
        BigDecimal shengYuComToAmount;
        BigDecimal buChongComToAmount;
        BigDecimal tuiXiuAmount;
        Date lastDoDate;
        Date createDate;
        Date updateDate;

        transient City city;
        transient Person person;
        /** 明细解析完成的时刻; 0 = 已完成 */
        transient long parseDueAt;
        /** 是否解析过明细 */
        transient boolean parsed;

        public long getId() {
            return id;
        }

        public String getRealName() {
            return realName;
        }

        public boolean isDefault() {
            return "DEFAULT".equals(userType);
        }
    }

    // ------------------------------------------------------------

    public SheBaoApi(StubServer server) {
        this.server = server;
        this.seed = StubServer.seed("shebao", Seed.class);
    }

    public void register() {
        server.addApi(this);
        server.route("/shebao/areas", this::areas);
        server.route("/shebao/readyLogin", this::readyLogin);
        server.route("/shebao/loginImage", this::loginImage);
        server.route("/shebao/loadAgreement", this::loadAgreement);
        server.route("/shebao/login", this::login);
        server.route("/shebao/isAsyncGetDetail", this::isAsyncGetDetail);
        for (final String type : TYPES) {
            server.route("/shebao/" + type + "Details", req -> details(req, type));
        }
        server.route("/shebao/reload", this::reload);
        server.route("/shebao/delete", this::delete);
        server.route("/shebao/defaultUser", this::defaultUser);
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

    /** 城市的登录表单: params = [UserSheBaoAreaLoginParams], 按显示顺序 */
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
        requireCity(req.param("area"));
        Session s = req.sessionOrNew();
        return Reply.ok().put("randomCodePath", server.captcha.issue(s, CAPTCHA));
    }

    /** 数据解析协议: agreement("|" 分行) */
    Reply loadAgreement(Request req) {
        return Reply.ok().put("agreement", seed.agreement);
    }

    /**
     * 登录: 按城市表单逐个字段核对(encode 字段在 isPass 为 "1" 时先解密), 找到参保人后保存为用户的默认账户,
     * 开始解析明细; 应答 userSheBaoInfo(默认账户)与 userSheBaoInfos.
     */
    Reply login(Request req) {
        logins++;
        User user = req.requireUser();
        City city = requireCity(req.param("area"));
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Field f : city.fields) {
            String v = req.param(f.submitName);
            if (v == null || v.trim().length() == 0) {
                return Reply.fail(f.showText.replace("|", "") + "不能为空");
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
        Person person = null;
        for (Person p : city.people) {
            if (identifies(p, values)) {
                person = p;
                break;
            }
        }
        if (person == null) {
            return Reply.fail("社保账号不存在");
        }
        if (values.containsKey("password") && !values.get("password").equals(person.password)) {
            return Reply.fail("密码错误");
        }
        Info info = find(user, city, person);
        if (info == null) {
            info = new Info();
            info.id = server.state.nextId();
            info.userId = user.id;
            info.city = city;
            info.person = person;
            info.userType = "NOMARL";
            info.createDate = new Date();
            infos.add(info);
        }
        makeDefault(user, info);
        readAccount(info);
        return putAccounts(Reply.ok(), user, true);
    }

    /** 明细是否仍在解析: isAsync; 解析完成时带 userSheBaoInfo(默认账户)与 userSheBaoInfos */
    Reply isAsyncGetDetail(Request req) {
        User user = req.requireUser();
        Info info = requireInfo(req);
        boolean async = isAsync(info);
        Reply r = Reply.ok().put("isAsync", async);
        if (!async) {
            putAccounts(r, user, true);
        }
        return r;
    }

    /** 某险种的缴费明细, 新的在前, 按 curPage / pageSize 分页: details(HibernatePage: pageNumber, pageSize, elements) */
    Reply details(Request req, String type) {
        Info info = requireInfo(req);
        if (isAsync(info) || !info.parsed) {
            return Reply.fail("明细正在解析中,请稍后再试");
        }
        List<Record> all = records(info, type);
        Collections.reverse(all);
        int pageNumber = Math.max(1, req.intParam("curPage", 1));
        int pageSize = req.intParam("pageSize", PAGE_SIZE);
        if (pageSize < 1) {
            pageSize = PAGE_SIZE;
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("pageNumber", pageNumber);
        page.put("pageSize", pageSize);
        page.put("totalCount", all.size());
        // 复制: 超出最后一页时 Page.of 给的 Collections.emptyList() 在 Java 17 上 Gson 写不出
        page.put("elements", new ArrayList<Record>(Page.of(all, pageNumber, pageSize).getElements()));
        return Reply.ok().put("details", page);
    }

    /** 用验证码更新账户(重新读取社保系统并解析明细): userSheBaoInfo(默认账户), userSheBaoInfos */
    Reply reload(Request req) {
        User user = req.requireUser();
        if (!server.captcha.check(req.session(), CAPTCHA, req.param("code"))) {
            return Reply.fail("验证码错误");
        }
        Info info = requireInfo(req);
        readAccount(info);
        return putAccounts(Reply.ok(), user, true);
    }

    /** 删除账户(删除默认账户时第一个剩下的成为默认): userSheBaoInfo, userSheBaoInfos */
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

    /** 设为默认账户: userSheBaoInfo, userSheBaoInfos */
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

    /** 城市社保系统中的参保人(按社保号), 没有则 null */
    public Person person(String cityName, String sheBaoNumber) {
        City c = city(cityName);
        if (c != null) {
            for (Person p : c.people) {
                if (sheBaoNumber.equals(p.sheBaoNumber)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** 让某账户正在进行的明细解析立即完成(下一次询问时生效) */
    public void finishParsing(long userSheBaoId) {
        synchronized (server) {
            for (Info i : infos) {
                if (i.id == userSheBaoId && i.parseDueAt != 0) {
                    i.parseDueAt = 1;
                }
            }
        }
    }

    /** 用户保存的社保账户 */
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
        long id = req.longParam("userSheBaoId", -1);
        for (Info i : infos) {
            if (i.id == id && i.userId == user.id) {
                return i;
            }
        }
        throw new Failure("社保账户不存在");
    }

    private Info find(User user, City city, Person person) {
        for (Info i : infos) {
            if (i.userId == user.id && i.city == city && i.person == person) {
                return i;
            }
        }
        return null;
    }

    private static boolean identifies(Person p, Map<String, String> values) {
        boolean any = false;
        for (Map.Entry<String, String> e : values.entrySet()) {
            String have;
            String k = e.getKey();
            if ("sheBaoNumber".equals(k)) {
                have = p.sheBaoNumber;
            } else if ("cardNo".equals(k)) {
                have = p.cardNo;
            } else if ("idCard".equals(k)) {
                have = p.idCard;
            } else if ("realName".equals(k)) {
                have = p.realName;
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
            i.userType = i == info ? "DEFAULT" : "NOMARL";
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
     * 应答中放入 userSheBaoInfo(默认账户, 没有则不放)与 userSheBaoInfos(always 为 true 时即使为空也放; 否则没有账户时不放).
     */
    private Reply putAccounts(Reply r, User user, boolean always) {
        List<Info> list = accountsOf(user);
        for (Info i : list) {
            isAsync(i);
        }
        Info def = defaultOf(user);
        if (def != null) {
            r.put("userSheBaoInfo", def);
        }
        if (always || !list.isEmpty()) {
            r.put("userSheBaoInfos", list);
        }
        return r;
    }

    /** 读取社保系统中的参保信息(姓名, 单位, 各险种状态), 清掉上次解析的结果, 并开始解析明细 */
    private void readAccount(Info info) {
        Person p = info.person;
        info.sheBaoNumber = p.sheBaoNumber;
        info.realName = p.realName;
        info.area = info.city.name;
        info.sex = p.sex;
        info.loginType = info.city.loginType;
        info.yangLaoStatus = p.yangLaoStatus;
        info.yiBaoStatus = p.yiBaoStatus;
        info.shiYeStatus = p.shiYeStatus;
        info.gongShangStatus = p.gongShangStatus;
        info.shengYuStatus = p.shengYuStatus;
        info.hasBuChong = hasBuChong(info.city, p) ? 1 : 0;
        if (!p.periods.isEmpty()) {
            Period last = p.periods.get(p.periods.size() - 1);
            info.company = last.company;
            info.wage = last.base;
        }
        info.totalAmount = null;
        info.yaoLaoComToAmount = null;
        info.yiLiaoComToAmount = null;
        info.yiLiaoPerToAmount = null;
        info.shiYeComToAmount = null;
        info.shiYePerToAmount = null;
        info.gongShangComToAmount = null;
        info.shengYuComToAmount = null;
        info.buChongComToAmount = null;
        info.tuiXiuAmount = null;
        info.lastDoDate = null;
        info.parsed = false;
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

    /** 解析明细: 各险种累计金额, 最后缴纳日期, 估算的退休金额 */
    private void parse(Info info) {
        List<Record> yangLao = records(info, "yangLao");
        info.yaoLaoComToAmount = sum(yangLao, true);
        info.totalAmount = sum(yangLao, false);
        List<Record> yiLiao = records(info, "yiLiao");
        info.yiLiaoComToAmount = sum(yiLiao, true);
        info.yiLiaoPerToAmount = sum(yiLiao, false);
        List<Record> shiYe = records(info, "shiYe");
        info.shiYeComToAmount = sum(shiYe, true);
        info.shiYePerToAmount = sum(shiYe, false);
        info.gongShangComToAmount = sum(records(info, "gongShang"), true);
        info.shengYuComToAmount = sum(records(info, "shengYu"), true);
        info.buChongComToAmount = sum(records(info, "buChong"), true);
        Date last = null;
        for (String type : TYPES) {
            for (Record r : records(info, type)) {
                if (last == null || r.doDate.after(last)) {
                    last = r.doDate;
                }
            }
        }
        info.lastDoDate = last;
        info.tuiXiuAmount = yangLao.isEmpty() ? null : pension(info.city, yangLao, info.totalAmount);
        info.parsed = true;
    }

    /** 按已缴纳估算的每月退休金额(元, 取整) */
    private static BigDecimal pension(City city, List<Record> yangLao, BigDecimal personal) {
        BigDecimal bases = BigDecimal.ZERO;
        for (Record r : yangLao) {
            bases = bases.add(r.baseAmount);
        }
        BigDecimal months = new BigDecimal(yangLao.size());
        BigDecimal avgBase = bases.divide(months, 2, RoundingMode.HALF_UP);
        BigDecimal basic = city.avgWage.add(avgBase).divide(new BigDecimal(2), 2, RoundingMode.HALF_UP)
                .multiply(months).divide(new BigDecimal(12 * 100), 2, RoundingMode.HALF_UP);
        BigDecimal account = personal.divide(new BigDecimal(139), 2, RoundingMode.HALF_UP);
        return basic.add(account).setScale(0, RoundingMode.HALF_UP);
    }

    private static BigDecimal sum(List<Record> records, boolean company) {
        BigDecimal s = BigDecimal.ZERO.setScale(2);
        for (Record r : records) {
            BigDecimal v = company ? r.companyAmount : r.personAmount;
            if (v != null) {
                s = s.add(v);
            }
        }
        return s;
    }

    private static boolean hasBuChong(City city, Person p) {
        return p.buChong && city.rates.get("buChong") != null;
    }

    /** 参保人某险种是否有缴费记录 */
    private static boolean pays(City city, Person p, String type) {
        if (city.rates.get(type) == null) {
            return false;
        }
        String status;
        if ("yangLao".equals(type)) {
            status = p.yangLaoStatus;
        } else if ("yiLiao".equals(type)) {
            status = p.yiBaoStatus;
        } else if ("shiYe".equals(type)) {
            status = p.shiYeStatus;
        } else if ("gongShang".equals(type)) {
            status = p.gongShangStatus;
        } else if ("shengYu".equals(type)) {
            status = p.shengYuStatus;
        } else {
            return hasBuChong(city, p);
        }
        return !"NOACTION".equals(status);
    }

    /** 账户某险种的全部缴费记录, 从旧到新 */
    static List<Record> records(Info info, String type) {
        List<Record> list = new ArrayList<Record>();
        City city = info.city;
        Person p = info.person;
        if (!pays(city, p, type)) {
            return list;
        }
        Rate rate = city.rates.get(type);
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        int typeIndex = Arrays.asList(TYPES).indexOf(type);
        for (Period period : p.periods) {
            Calendar c = Calendar.getInstance();
            c.setTime(parse(month, period.from));
            Date end = parse(month, period.to);
            while (!c.getTime().after(end)) {
                Record r = new Record();
                r.id = info.id * 10000 + typeIndex * 1000 + list.size() + 1;
                r.userSheBaoId = info.id;
                Calendar day = (Calendar) c.clone();
                day.set(Calendar.DAY_OF_MONTH, period.day);
                r.doDate = day.getTime();
                r.doType = "正常缴费";
                r.baseAmount = period.base;
                r.companyAmount = period.base.multiply(rate.com).setScale(2, RoundingMode.HALF_UP);
                r.personAmount = rate.per == null ? null : period.base.multiply(rate.per).setScale(2, RoundingMode.HALF_UP);
                r.company = period.company;
                r.region = city.name;
                list.add(r);
                c.add(Calendar.MONTH, 1);
            }
        }
        return list;
    }

    private static Date parse(SimpleDateFormat f, String s) {
        try {
            return f.parse(s);
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in shebao.json: " + s, e);
        }
    }
}

// Stand-in for the app's own server: the social-insurance (社保) calls, against city insurance systems seeded from stubdata/shebao.json.
package com.melsarix.ka.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 社保: 各城市的社保系统(登录表单, 缴费比例, 参保人及其工作经历)来自 stubdata/shebao.json; 登录先读出姓名与各险种状态,
 * 解析完成后才有各险种累计金额, 最后缴纳日期, 估算的退休金额和明细(/shebao/&lt;险种&gt;Details).
 * 登录表单, 账户列表, 解析计时与分页在 CityAccountApi; 这里是社保账户的内容, 解析与明细.
 * <p>
 * 明细: 每段工作经历逐月展开为六个险种的缴费记录, 单位/个人缴纳 = 缴费基数 x 城市比例; 状态为 NOACTION 的险种没有记录,
 * buChong 只有参保人有补充保险且城市有该险种时才有.
 * 退休金额(按已缴纳估算) = (城市平均工资 + 平均缴费基数) / 2 x 缴费年数 x 1% + 养老个人账户 / 139.
 */
public class SheBaoApi extends CityAccountApi<SheBaoApi.City, SheBaoApi.Person, SheBaoApi.Info> {

    /** 验证码用途(登录与更新数据共用) */
    public static final String CAPTCHA = "shebao";

    /** 险种, 也是明细路径 /shebao/&lt;险种&gt;Details 的前缀 */
    public static final String[] TYPES = {"yangLao", "yiLiao", "gongShang", "shiYe", "shengYu", "buChong"};

    // ------------------------------------------------------------ seed data (stubdata/shebao.json)

    /** 一个城市的社保系统(loginType: UserSheBaoInfo.SheBaoLoginType) */
    public static class City extends CityAccountApi.City<Person> {
        /** 城市月平均工资(估算退休金额用) */
        public BigDecimal avgWage;
        /** 险种 -> 缴费比例; 没有 buChong 的城市没有补充保险 */
        public Map<String, Rate> rates;
        public List<Person> people;

        @Override
        List<Person> accounts() {
            return people;
        }
    }

    /** 缴费比例: com 单位, per 个人(无则个人不用缴纳) */
    public static class Rate {
        public BigDecimal com;
        public BigDecimal per;
    }

    /**
     * 城市社保系统中的一个参保人(登录字段 match: sheBaoNumber, cardNo, idCard, realName, password 或 captcha);
     * 测试可改它的状态与经历, 再"更新"
     */
    public static class Person extends Account {
        public String sheBaoNumber;
        /** 各险种状态(UserSheBaoInfo.SheBaoStatus 的常量名), 缺省 NOMARL */
        public String yangLaoStatus = "NOMARL";
        public String yiBaoStatus = "NOMARL";
        public String shiYeStatus = "NOMARL";
        public String gongShangStatus = "NOMARL";
        public String shengYuStatus = "NOMARL";
        /** 是否有补充保险 */
        public boolean buChong;
        public List<Period> periods = new ArrayList<Period>();

        @Override
        String number() {
            return sheBaoNumber;
        }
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

    /** 用户保存的社保账户(app 的 UserSheBaoInfo; id, userId, userType 在 AccountsApi.Info) */
    public static class Info extends CityAccountApi.Info<City, Person> {
        String sheBaoNumber;
        String realName;
        String area;
        String company;
        BigDecimal wage;
        String sex;
        String loginType;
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
    }

    // ------------------------------------------------------------

    public SheBaoApi(StubServer server) {
        super(server, City.class, CAPTCHA, "userSheBao", "sheBaoNumber", "社保账号不存在", "社保账户不存在");
    }

    /** 另有某险种的缴费明细: /shebao/&lt;险种&gt;Details (HibernatePage: pageNumber, pageSize, elements) */
    @Override
    public void register() {
        super.register();
        for (final String type : TYPES) {
            server.route("/shebao/" + type + "Details", req -> details(req, info -> records(info, type)));
        }
    }

    /** 新验证码(城市须受支持): randomCodePath */
    @Override
    Reply loginImage(Request req) {
        requireCity(req.param("area"));
        return super.loginImage(req);
    }

    // ------------------------------------------------------------ work

    @Override
    Info newInfo() {
        Info info = new Info();
        info.createDate = new Date();
        return info;
    }

    /** 解析完成时带 userSheBaoInfo(默认账户)与 userSheBaoInfos */
    @Override
    void putParsed(Reply r, User user, Info info) {
        putAccounts(r, user, true);
    }

    /** 读取社保系统中的参保信息(姓名, 单位, 各险种状态), 清掉上次解析的结果 */
    @Override
    void read(Info info) {
        Person p = info.account;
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
    }

    /** 解析明细: 各险种累计金额, 最后缴纳日期, 估算的退休金额 */
    @Override
    void parse(Info info) {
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
    List<Record> records(Info info, String type) {
        List<Record> list = new ArrayList<Record>();
        City city = info.city;
        Person p = info.account;
        if (!pays(city, p, type)) {
            return list;
        }
        Rate rate = city.rates.get(type);
        int typeIndex = Arrays.asList(TYPES).indexOf(type);
        for (Period period : p.periods) {
            for (Date day : monthly(period.from, period.to, period.day)) {
                Record r = new Record();
                r.id = info.id * 10000 + typeIndex * 1000 + list.size() + 1;
                r.userSheBaoId = info.id;
                r.doDate = day;
                r.doType = "正常缴费";
                r.baseAmount = period.base;
                r.companyAmount = period.base.multiply(rate.com).setScale(2, RoundingMode.HALF_UP);
                r.personAmount = rate.per == null ? null : period.base.multiply(rate.per).setScale(2, RoundingMode.HALF_UP);
                r.company = period.company;
                r.region = city.name;
                list.add(r);
            }
        }
        return list;
    }
}

// Stand-in for the app's own server: the housing-fund (公积金, gjj) calls, against city fund systems seeded from stubdata/gjj.json.
package com.melsarix.ka.stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 公积金: 各城市的公积金系统(登录表单, 公积金账户及其缴存/提取记录)来自 stubdata/gjj.json; 解析完成后才有累计缴纳/提取,
 * 最后缴纳日期和明细(/gjj/loadDetails). 登录表单, 账户列表, 解析计时与分页在 CityAccountApi; 这里是账户的内容, 解析与明细.
 */
public class GjjApi extends CityAccountApi<GjjApi.City, GjjApi.FundAccount, GjjApi.Info> {

    /** 验证码用途(登录与更新余额共用) */
    public static final String CAPTCHA = "gjj";

    // ------------------------------------------------------------ seed data (stubdata/gjj.json)

    /** 一个城市的公积金系统(loginType: UserGjjInfo.LoginType) */
    public static class City extends CityAccountApi.City<FundAccount> {
        /** 明细中是否有余额列(false 时 app 显示公司名称) */
        public boolean balanceInDetails = true;
        public List<FundAccount> accounts;

        @Override
        List<FundAccount> accounts() {
            return accounts;
        }
    }

    /** 城市公积金系统中的一个账户(登录字段 match: gjjNo, cardNo, idCard, realName, password 或 captcha) */
    public static class FundAccount extends Account {
        public String gjjNo;
        /** DEPOSIT, TURNOUT, SEALED 或 UNKNOW */
        public String companyDoType;
        /** 按月汇缴 */
        public List<Deposit> deposits = new ArrayList<Deposit>();
        /** 其他记录(补缴, 提取 ...) */
        public List<SeedRecord> records = new ArrayList<SeedRecord>();

        @Override
        String number() {
            return gjjNo;
        }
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

    /** 用户保存的公积金账户(app 的 UserGjjInfo; id, userId 在 AccountsApi.Info, 账户类型的字段名是 userGjjType) */
    public static class Info extends CityAccountApi.Info<City, FundAccount> {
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

        @Override
        String userType() {
            return userGjjType;
        }

        @Override
        void userType(String type) {
            userGjjType = type;
        }
    }

    // ------------------------------------------------------------

    public GjjApi(StubServer server) {
        super(server, City.class, CAPTCHA, "userGjj", "gjjNo", "账号不存在", "公积金账户不存在");
    }

    @Override
    public void register() {
        super.register();
        server.route("/gjj/loadDetails", req -> details(req, info -> history(info.city, info.account)));
    }

    // ------------------------------------------------------------ work

    @Override
    Info newInfo() {
        return new Info();
    }

    /** 解析完成时只带所问的账户: userGjjInfo */
    @Override
    void putParsed(Reply r, User user, Info info) {
        r.put("userGjjInfo", info);
    }

    /** 读取公积金系统中的账户概况(余额, 状态) */
    @Override
    void read(Info info) {
        FundAccount f = info.account;
        info.realName = f.realName;
        info.gjjNo = f.gjjNo;
        info.sex = f.sex;
        info.companyDoType = f.companyDoType;
        info.areaCode = info.city.name;
        info.loginType = info.city.loginType;
        info.nowAmount = balance(info.city, f);
        info.updateDate = new Date();
    }

    /** 解析明细: 累计缴纳, 累计提取, 最后缴纳日期, 余额在本城市的排名 */
    @Override
    void parse(Info info) {
        BigDecimal got = BigDecimal.ZERO;
        BigDecimal out = BigDecimal.ZERO;
        Date lastDo = null;
        for (Detail d : history(info.city, info.account)) {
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
    }

    private BigDecimal balance(City city, FundAccount f) {
        BigDecimal b = BigDecimal.ZERO;
        for (Detail d : history(city, f)) {
            b = after(b, d);
        }
        return b;
    }

    /** 余额 b 记入 d 之后 */
    private static BigDecimal after(BigDecimal b, Detail d) {
        if (d.addAmount != null) {
            b = b.add(d.addAmount);
        }
        return d.subAmount == null ? b : b.subtract(d.subAmount);
    }

    /** 账户的全部记录, 按到账日期从旧到新, 带每条后的余额(城市无余额列时为 null) */
    List<Detail> history(City city, FundAccount f) {
        List<Detail> list = new ArrayList<Detail>();
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        for (Deposit dep : f.deposits) {
            for (Date day : monthly(dep.from, dep.to, dep.day)) {
                Detail d = new Detail();
                d.arrivalDate = day;
                d.type = "汇缴";
                d.doDate = month.format(day);
                d.addAmount = dep.monthly;
                d.companyName = dep.companyName;
                list.add(d);
            }
        }
        for (SeedRecord r : f.records) {
            Detail d = new Detail();
            d.arrivalDate = StubServer.date("yyyy-MM-dd", r.date);
            d.type = r.type;
            d.doDate = r.doDate;
            d.addAmount = r.add;
            d.subAmount = r.sub;
            d.companyName = r.companyName;
            list.add(d);
        }
        list.sort(Comparator.comparing(d -> d.arrivalDate));
        BigDecimal b = BigDecimal.ZERO;
        for (Detail d : list) {
            b = after(b, d);
            d.amount = city.balanceInDetails ? b : null;
        }
        return list;
    }
}

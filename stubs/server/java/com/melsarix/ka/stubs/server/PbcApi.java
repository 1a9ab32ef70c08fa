// Stand-in for the app's own server: the credit-report (征信, pbc) calls, against the credit centre seeded from stubdata/pbc.json.
package com.melsarix.ka.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * 个人征信: 征信中心的人员(姓名, 身份证号, 信用记录)与其中心账号来自 stubdata/pbc.json.
 * 用户在 app 里保存的征信账户(UserPbcInfo)由服务端保存; 状态由中心的情况得出:
 * REGISTER_INIT(身份已验证) → REGISTER(已注册) → LOGIN(已登录) → ANSWER(答题通过, 身份验证码待用)
 * → ISHASREPORT(已用验证码取得报告, 验证码仍有效) / EXPIRE(验证码已过期, 报告已解析保存).
 * 登录征信中心后会话保持 SESSION_MILLIS, 过期后需要会话的调用应答 status "302".
 * 短信动态码和身份验证码写入日志, 如短信带给用户那样.
 */
public class PbcApi extends AccountsApi<PbcApi.Info> {

    /** 验证码用途(注册, 登录, 重新登录共用) */
    public static final String CAPTCHA = "pbc";

    /** 身份验证码的有效期: 7 天 */
    private static final long CODE_VALID_MILLIS = 7L * 24 * 60 * 60 * 1000;
    /** 征信中心会话的时长 */
    private static final long SESSION_MILLIS = 20 * 60 * 1000;
    /** 答题时限: 10 分钟 */
    private static final long ANSWER_MILLIS = 10 * 60 * 1000;

    private static final String NONE_ABOVE = "以上都不是";
    private static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "招商银行",
            "中信银行", "浦发银行", "兴业银行", "民生银行", "光大银行", "平安银行", "华夏银行", "广发银行", "北京银行", "上海银行"};
    private static final String[] KINDS = {"信用卡", "住房贷款", "其他贷款"};

    private final Random random = new Random();
    private Seed seed;
    /** 发出的短信动态码, 按 tcId */
    private final Map<String, Sms> sms = new LinkedHashMap<String, Sms>();

    // ------------------------------------------------------------ seed data (stubdata/pbc.json)

    static class Seed {
        String agreement;
        List<Person> people;
    }

    /** 征信中心里的一个人 */
    public static class Person {
        public String realName;
        public String idNo;
        public String marryType;
        /** 中心账号, null = 未注册 */
        public Login login;
        /** 待用的身份验证码 */
        public String identityCode;
        /** 以前取得报告的时间 "yyyy-MM-dd HH:mm:ss" */
        public List<String> reports = new ArrayList<String>();
        public List<CreditRecord> records = new ArrayList<CreditRecord>();
        public List<Guarantee> guarantees = new ArrayList<Guarantee>();
        public List<Query> queries = new ArrayList<Query>();

        transient long codeIssuedAt;
        transient boolean codeUsed;
        /** 取得过的报告, 从旧到新 */
        transient List<Report> history = new ArrayList<Report>();
    }

    /** 中心账号 */
    public static class Login {
        public String loginname;
        public String password;
        public String mobile;
    }

    /** 一条信贷记录: kind 信用卡 / 住房贷款 / 其他贷款; 日期 "yyyy-MM-dd" */
    public static class CreditRecord {
        public String kind;
        public String product;
        public String bank;
        public String openDate;
        public String closeDate;
        public String dueDate;
        public long limit;
        public long used;
        public long amount;
        public long balance;
        public int overdueMonths;
        public int longOverdueMonths;
    }

    /** 为他人担保 */
    public static class Guarantee {
        public String kind;
        public String borrower;
        public String bank;
        public String date;
        public long amount;
        public long balance;
    }

    /** 查询记录(app 的 PbcQueryInfo): type 0 机构查询, 其他为个人查询 */
    public static class Query {
        public int type;
        public String queryPerson;
        public String queryDate;
        public String queryDesc;
    }

    // ------------------------------------------------------------ wire forms

    /** 用户保存的征信账户(app 的 UserPbcInfo; id, userType 在 AccountsApi.Info); transient 字段只在服务端 */
    public static class Info extends AccountsApi.Info {
        String status;
        String loginname;
        String password;
        String realName;
        String idNo;
        Date updateDate;
        int xiGuaScore;

        transient Person person;
        transient boolean loggedIn;
        transient long sessionUntil;
        transient List<Question> questions;
        transient long questionsAt;
    }

    /** 身份验证问题(app 的 PbcQuestion); right 为正确选项 1..5 */
    public static class Question {
        String derivativeCode;
        String businessType = "QUERY_REPORT";
        String questionNo;
        String kbaNum;
        String question;
        String options1;
        String options2;
        String options3;
        String options4;
        String options5;

        transient int right;
    }

    /** 信用报告(app 的 PbcReportInfo) */
    public static class Report {
        String reportNo;
        String name;
        String marryType;
        String cardNo;
        Date getDate;
        CreditInfo pbcCreditInfo;

        transient String code;
        transient int score;
    }

    /** 报告的信用信息(app 的 PbcCreditInfo): credit = 信用卡, room = 住房贷款, other = 其他贷款 */
    public static class CreditInfo {
        int creditTotalNumber, roomTotalNumber, otherTotalNumber;
        int creditAliveNumber, roomAliveNumber, otherAliveNumber;
        int creditDelayNumber, roomDelayNumber, otherDelayNumber;
        int creditDelayLongNumber, roomDelayLongNumber, otherDelayLongNumber;
        int creditAssureNumber, roomAssureNumber, otherAssureNumber;
        int personQueryNumber, companyQueryNumber;
        List<Detail> details = new ArrayList<Detail>();
        List<Query> querys = new ArrayList<Query>();
    }

    /** 报告明细的一行(app 的 PbcCreditDetail) */
    public static class Detail {
        int orderBy;
        String creditHeader;
        String contextHeader;
        String context;
    }

    /** 一条短信动态码 */
    static class Sms {
        String mobile;
        String code;
    }

    // ------------------------------------------------------------

    public PbcApi(StubServer server) {
        super(server, "userPbcInfoId", "征信账户不存在");
        reset();
    }

    public void register() {
        register("/pbc/user");
        server.route("/pbc/register/registerFirstStep", this::registerFirstStep);
        server.route("/pbc/register/getAcvitaveCode", this::getAcvitaveCode);
        server.route("/pbc/register/registerSecondStep", this::registerSecondStep);
        server.route("/pbc/login/loginImage", this::loginImage);
        server.route("/pbc/login/loadAgreement", req -> Reply.ok().put("agreement", seed.agreement));
        server.route("/pbc/login/loginPbc", this::loginPbc);
        server.route("/pbc/login/checkLogin", this::checkLogin);
        server.route("/pbc/login/reload", this::reload);
        server.route("/pbc/user/answerCheck", this::answerCheck);
        server.route("/pbc/user/answer", this::answer);
        server.route("/pbc/user/report", this::report);
        server.route("/pbc/user/loadReport", this::loadReport);
        server.addIndexPart((user, reply) -> putAccounts(reply, user));
    }

    // ------------------------------------------------------------ calls

    /** 注册第一步: 姓名, 身份证号(isPass 为 "1" 时加密)与验证码; 应答 userPbcInfoId */
    Reply registerFirstStep(Request req) {
        User user = req.requireUser();
        server.captcha.require(req.session(), CAPTCHA, req.param("code"));
        String name = req.decrypted("name");
        String certNo = req.decrypted("certNo");
        Person p = personByIdNo(certNo.trim());
        if (p == null || !p.realName.equals(name.trim())) {
            return Reply.fail("身份信息核查未通过,请核对姓名和证件号码");
        }
        if (p.login != null) {
            return Reply.fail("该证件号码已注册,请直接登录");
        }
        Info info = find(user, i -> i.person == p);
        if (info == null) {
            info = add(user, p);
        }
        return Reply.ok().put("userPbcInfoId", info.id);
    }

    /** 短信动态码: 发往 mobileTel(写入日志); 应答 tcId */
    Reply getAcvitaveCode(Request req) {
        String mobile = req.param("mobileTel", "").trim();
        if (mobile.length() == 0) {
            return Reply.fail("请填写手机号");
        }
        Sms s = new Sms();
        s.mobile = mobile;
        s.code = String.format("%06d", random.nextInt(1000000));
        String tcId = UUID.randomUUID().toString().replace("-", "");
        sms.put(tcId, s);
        StubServer.log("pbc sms to " + mobile + ": " + s.code + " (tcId " + tcId + ")");
        return Reply.ok().put("tcId", tcId);
    }

    /** 注册第二步: 登录名, 密码(加密), 手机号, 动态码, tcId, userPbcId; 应答 userPbcInfo, userPbcInfos */
    Reply registerSecondStep(Request req) {
        User user = req.requireUser();
        long id = req.longParam("userPbcId", -1);
        Info info = find(user, i -> i.id == id);
        if (info == null || info.person.login != null) {
            return Reply.fail("请先完成身份验证");
        }
        String mobile = req.param("mobileTel", "").trim();
        Sms s = req.param("tcId") == null ? null : sms.get(req.param("tcId"));
        if (s == null || !s.mobile.equals(mobile) || !s.code.equals(req.param("verifyCode", "").trim())) {
            return Reply.fail("动态码错误");
        }
        String loginName = req.decrypted("loginName");
        String password = req.decrypted("password");
        if (personByLoginname(loginName.trim()) != null) {
            return Reply.fail("登录名已被使用");
        }
        sms.remove(req.param("tcId"));
        Login login = new Login();
        login.loginname = loginName.trim();
        login.password = password.trim();
        login.mobile = mobile;
        info.person.login = login;
        info.loginname = login.loginname;
        info.password = login.password;
        makeDefault(user, info);
        return putAccounts(Reply.ok(), user);
    }

    /** 新验证码(GET 或带 userPbcInfoId 的 POST): randomCodePath */
    Reply loginImage(Request req) {
        return Reply.ok().put("randomCodePath", server.captcha.issue(req.sessionOrNew(), CAPTCHA));
    }

    /** 登录征信中心: 登录名, 密码(加密), 验证码; 账户保存为默认账户; 应答 userPbcInfo, userPbcInfos */
    Reply loginPbc(Request req) {
        User user = req.requireUser();
        server.captcha.require(req.session(), CAPTCHA, req.param("code"));
        String loginName = req.decrypted("loginName");
        String password = req.decrypted("password");
        Person p = personByLoginname(loginName.trim());
        if (p == null) {
            return Reply.fail("登录名不存在");
        }
        if (!p.login.password.equals(password.trim())) {
            return Reply.fail("密码错误");
        }
        Info info = find(user, i -> i.person == p);
        if (info == null) {
            info = add(user, p);
        }
        info.loginname = p.login.loginname;
        info.password = p.login.password;
        info.loggedIn = true;
        info.sessionUntil = System.currentTimeMillis() + SESSION_MILLIS;
        makeDefault(user, info);
        return putAccounts(Reply.ok(), user);
    }

    /** 征信中心会话是否有效: 有效 status "1", 超时 "302" */
    Reply checkLogin(Request req) {
        requireSession(requireInfo(req));
        return Reply.ok();
    }

    /** 用验证码重新登录征信中心(会话超时后): code, userPbcInfoId; 应答 userPbcInfo, userPbcInfos */
    Reply reload(Request req) {
        User user = req.requireUser();
        server.captcha.require(req.session(), CAPTCHA, req.param("code"));
        Info info = requireInfo(req);
        if (info.person.login == null || !info.person.login.password.equals(info.password)) {
            return Reply.fail("密码错误,请重新登录");
        }
        info.loggedIn = true;
        info.sessionUntil = System.currentTimeMillis() + SESSION_MILLIS;
        return putAccounts(Reply.ok(), user);
    }

    /** 身份验证问题(由本人的信用记录生成, 限时 ANSWER_MILLIS): questions */
    Reply answerCheck(Request req) {
        Info info = requireInfo(req);
        requireSession(info);
        info.questions = questions(info.person);
        info.questionsAt = System.currentTimeMillis();
        return Reply.ok().put("questions", info.questions);
    }

    /**
     * 提交答案(answerResult_i 对应第 i 题, questionNo_i, kbaNum_i): 全部答对则征信中心发出身份验证码(写入日志),
     * 账户进入 ANSWER; 应答 userPbcInfo, userPbcInfos.
     */
    Reply answer(Request req) {
        User user = req.requireUser();
        Info info = requireInfo(req);
        requireSession(info);
        List<Question> qs = info.questions;
        if (qs == null || !qs.get(0).kbaNum.equals(req.param("kbaNum_0"))) {
            return Reply.fail("问题已失效,请重新获取问题");
        }
        info.questions = null;
        if (System.currentTimeMillis() - info.questionsAt > ANSWER_MILLIS) {
            return Reply.fail("答题超时,请重新答题");
        }
        for (int i = 0; i < qs.size(); i++) {
            Question q = qs.get(i);
            if (!q.questionNo.equals(req.param("questionNo_" + i))
                    || !String.valueOf(q.right).equals(req.param("answerResult_" + i))) {
                return Reply.fail("身份验证未通过,请重新答题");
            }
        }
        Person p = info.person;
        p.identityCode = identityCode();
        p.codeIssuedAt = System.currentTimeMillis();
        p.codeUsed = false;
        StubServer.log("pbc identity code for " + p.login.loginname + " (sms to " + p.login.mobile + "): " + p.identityCode);
        return putAccounts(Reply.ok("答题成功,身份验证码已通过短信发送至您的手机"), user);
    }

    /** 用身份验证码取得报告: code, userPbcInfoId; 应答 pbcReportInfo, userPbcInfo, userPbcInfos */
    Reply report(Request req) {
        User user = req.requireUser();
        Info info = requireInfo(req);
        requireSession(info);
        Person p = info.person;
        if (p.identityCode == null) {
            return Reply.fail("请先回答身份验证问题");
        }
        if (!p.identityCode.equalsIgnoreCase(req.param("code", "").trim())) {
            return Reply.fail("身份验证码错误");
        }
        if (System.currentTimeMillis() - p.codeIssuedAt > CODE_VALID_MILLIS) {
            return Reply.fail("身份验证码已过期,请重新答题");
        }
        Report r = null;
        if (!p.codeUsed) {
            r = build(p, new Date());
            r.code = p.identityCode;
            p.history.add(r);
            p.codeUsed = true;
        } else {
            for (Report h : p.history) {
                if (p.identityCode.equals(h.code)) {
                    r = h;
                }
            }
        }
        info.updateDate = r.getDate;
        return putAccounts(Reply.ok().put("pbcReportInfo", r), user);
    }

    /** 报告(最新的)与历史报告(新的在前): pbcReportInfo, pbcReportInfos */
    Reply loadReport(Request req) {
        Info info = requireInfo(req);
        List<Report> list = new ArrayList<Report>(info.person.history);
        if (list.isEmpty()) {
            return Reply.fail("暂无信用报告,请先查询");
        }
        Collections.reverse(list);
        return Reply.ok().put("pbcReportInfo", list.get(0)).put("pbcReportInfos", list);
    }

    // ------------------------------------------------------------ test hooks

    /** 回到种子数据的状态(所有保存的账户, 短信, 答题, 报告都清掉) */
    public void reset() {
        synchronized (server) {
            seed = StubServer.seed("pbc", Seed.class);
            infos.clear();
            sms.clear();
            for (Person p : seed.people) {
                p.history = new ArrayList<Report>();
                for (String d : p.reports) {
                    p.history.add(build(p, StubServer.date("yyyy-MM-dd HH:mm:ss", d)));
                }
                p.codeIssuedAt = System.currentTimeMillis();
            }
        }
    }

    /** 最近发往该手机的短信动态码, 没有则 null */
    public String smsCode(String mobile) {
        synchronized (server) {
            String code = null;
            for (Sms s : sms.values()) {
                if (s.mobile.equals(mobile)) {
                    code = s.code;
                }
            }
            return code;
        }
    }

    /** 征信中心发给该登录名的身份验证码, 没有则 null */
    public String identityCode(String loginname) {
        synchronized (server) {
            Person p = personByLoginname(loginname);
            return p == null ? null : p.identityCode;
        }
    }

    /** 账户当前问题的正确选项(1..5), 按题目顺序 */
    public List<Integer> rightOptions(long userPbcInfoId) {
        synchronized (server) {
            List<Integer> list = new ArrayList<Integer>();
            for (Info i : infos) {
                if (i.id == userPbcInfoId && i.questions != null) {
                    for (Question q : i.questions) {
                        list.add(q.right);
                    }
                }
            }
            return list;
        }
    }

    /** 让所有征信中心会话超时 */
    public void endCentreSessions() {
        synchronized (server) {
            for (Info i : infos) {
                i.sessionUntil = 0;
            }
        }
    }

    // ------------------------------------------------------------ accounts

    private Person personByIdNo(String idNo) {
        for (Person p : seed.people) {
            if (p.idNo.equalsIgnoreCase(idNo)) {
                return p;
            }
        }
        return null;
    }

    private Person personByLoginname(String loginname) {
        for (Person p : seed.people) {
            if (p.login != null && p.login.loginname.equalsIgnoreCase(loginname)) {
                return p;
            }
        }
        return null;
    }

    private static void requireSession(Info info) {
        if (!info.loggedIn || System.currentTimeMillis() >= info.sessionUntil) {
            throw new Failure(Reply.PBC_LOGIN_TIMEOUT, "登录超时,请重新登录征信中心");
        }
    }

    private Info add(User user, Person p) {
        Info info = add(user, new Info());
        info.person = p;
        info.realName = p.realName;
        info.idNo = p.idNo;
        return info;
    }

    /** 账户状态, 由征信中心的情况得出 */
    private static String status(Info i) {
        Person p = i.person;
        if (p.login == null || i.loginname == null) {
            return "REGISTER_INIT";
        }
        if (!i.loggedIn) {
            return "REGISTER";
        }
        if (p.identityCode != null && !p.codeUsed) {
            return "ANSWER";
        }
        if (!p.history.isEmpty()) {
            boolean valid = p.identityCode != null && System.currentTimeMillis() - p.codeIssuedAt <= CODE_VALID_MILLIS;
            return valid ? "ISHASREPORT" : "EXPIRE";
        }
        return "LOGIN";
    }

    /**
     * 应答中放入 userPbcInfo(默认账户, 没有则不放)与 userPbcInfos(注册完成的账户);
     * 西瓜分由最新的报告算出, 最后查询时间为最新报告的时间.
     */
    @Override
    Reply putAccounts(Reply r, User user) {
        List<Info> list = new ArrayList<Info>();
        for (Info i : accountsOf(user)) {
            i.status = status(i);
            List<Report> h = i.person.history;
            i.xiGuaScore = h.isEmpty() ? 0 : h.get(h.size() - 1).score;
            if (!h.isEmpty() && i.updateDate == null) {
                i.updateDate = h.get(h.size() - 1).getDate;
            }
            if (!"REGISTER_INIT".equals(i.status)) {
                list.add(i);
                if (i.isDefault()) {
                    r.put("userPbcInfo", i);
                }
            }
        }
        return r.put("userPbcInfos", list);
    }

    // ------------------------------------------------------------ questions

    /** 5 个问题: 发卡机构, 住房贷款机构, 其他贷款机构, 登记的手机号, 最早开户年份; 没有相应记录时答案为"以上都不是" */
    private List<Question> questions(Person p) {
        List<Question> list = new ArrayList<Question>();
        String kba = "KBA" + server.state.nextId();
        for (int k = 0; k < KINDS.length; k++) {
            List<String> truth = new ArrayList<String>();
            for (CreditRecord c : p.records) {
                if (c.kind.equals(KINDS[k]) && !truth.contains(c.bank)) {
                    truth.add(c.bank);
                }
            }
            List<String> others = new ArrayList<String>();
            for (String b : BANKS) {
                if (!truth.contains(b)) {
                    others.add(b);
                }
            }
            String[] q = {"以下哪家机构曾向您发放过信用卡?", "以下哪家机构曾向您发放过住房贷款?",
                    "以下哪家机构曾向您发放过其他贷款(如消费贷款、汽车贷款)?"};
            list.add(question(kba, list.size() + 1, q[k], truth.isEmpty() ? null : truth.get(random.nextInt(truth.size())), others));
        }
        String mobile = p.login.mobile;
        List<String> others = new ArrayList<String>();
        while (others.size() < 3) {
            String m = mask("1" + (3 + random.nextInt(7)) + String.format("%09d", random.nextInt(1000000000)));
            if (!m.equals(mask(mobile)) && !others.contains(m)) {
                others.add(m);
            }
        }
        list.add(question(kba, list.size() + 1, "您在征信中心登记的手机号码是?", mask(mobile), others));
        String first = null;
        for (CreditRecord c : p.records) {
            if (first == null || c.openDate.compareTo(first) < 0) {
                first = c.openDate;
            }
        }
        int year = first == null ? Calendar.getInstance().get(Calendar.YEAR) - 2 : Integer.parseInt(first.substring(0, 4));
        others = new ArrayList<String>();
        for (int d = -4; d <= 4; d++) {
            if (d != 0) {
                others.add((year + d) + "年");
            }
        }
        list.add(question(kba, list.size() + 1, "您名下最早的信贷账户是哪一年开立的?", first == null ? null : year + "年", others));
        return list;
    }

    /** 一个问题: 正确答案 right(null = "以上都不是")放在随机位置, 其余从 others 中随机取, 第 5 项总是"以上都不是" */
    private Question question(String kba, int no, String text, String right, List<String> others) {
        List<String> pool = new ArrayList<String>(others);
        Collections.shuffle(pool, random);
        List<String> options = new ArrayList<String>(pool.subList(0, right == null ? 4 : 3));
        int at = 4;
        if (right != null) {
            at = random.nextInt(4);
            options.add(at, right);
        }
        Question q = new Question();
        q.derivativeCode = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        q.questionNo = String.valueOf(no);
        q.kbaNum = kba;
        q.question = text;
        q.options1 = options.get(0);
        q.options2 = options.get(1);
        q.options3 = options.get(2);
        q.options4 = options.get(3);
        q.options5 = NONE_ABOVE;
        q.right = at + 1;
        return q;
    }

    private static String mask(String mobile) {
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    private String identityCode() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------ report

    /** 按 asOf 时的信用记录生成报告(在此之前开立的账户, 担保和查询), 并算出西瓜分 */
    static Report build(Person p, Date asOf) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(asOf);
        String asOfMonth = new SimpleDateFormat("yyyy年M月").format(asOf);
        Report r = new Report();
        r.reportNo = new SimpleDateFormat("yyyyMMddHHmmss").format(asOf) + p.idNo.substring(p.idNo.length() - 4);
        r.name = p.realName;
        r.marryType = p.marryType;
        r.cardNo = p.idNo;
        r.getDate = asOf;
        CreditInfo ci = new CreditInfo();
        r.pbcCreditInfo = ci;
        int[] total = new int[3], alive = new int[3], delay = new int[3], delayLong = new int[3], assure = new int[3];
        String first = null;
        for (CreditRecord c : p.records) {
            if (c.openDate.compareTo(day) > 0) {
                continue;
            }
            int k = kind(c.kind);
            boolean closed = c.closeDate != null && c.closeDate.compareTo(day) <= 0;
            total[k]++;
            alive[k] += closed ? 0 : 1;
            delay[k] += c.overdueMonths > 0 ? 1 : 0;
            delayLong[k] += c.longOverdueMonths > 0 ? 1 : 0;
            first = first == null || c.openDate.compareTo(first) < 0 ? c.openDate : first;
            String text;
            if (k == 0) {
                text = date(c.openDate) + c.bank + "发放的" + c.product + "（人民币账户）。"
                        + (closed ? "截至" + asOfMonth + "已销户。"
                        : String.format("截至%s，信用额度%,d，已使用额度%,d。", asOfMonth, c.limit, c.used));
            } else {
                text = String.format("%s%s发放的%,d元（人民币）%s，%s到期。", date(c.openDate), c.bank, c.amount, c.product, date(c.dueDate))
                        + (closed ? date(c.closeDate).substring(0, date(c.closeDate).indexOf('月') + 1) + "已结清。"
                        : String.format("截至%s，余额%,d。", asOfMonth, c.balance));
            }
            if (c.overdueMonths > 0) {
                text += "最近5年内有" + c.overdueMonths + "个月处于逾期状态，"
                        + (c.longOverdueMonths > 0 ? "其中" + c.longOverdueMonths + "个月逾期超过90天。" : "没有发生过90天以上逾期。");
            }
            String header = c.overdueMonths > 0 ? (k == 0 ? "发生过逾期的贷记卡账户明细如下" : "发生过逾期的账户明细如下")
                    : (k == 0 ? "从未逾期过的贷记卡及透支未超过60天的准贷记卡账户明细如下" : "从未逾期过的账户明细如下");
            detail(ci, c.kind, header, text);
        }
        for (Guarantee g : p.guarantees) {
            if (g.date.compareTo(day) <= 0) {
                assure[kind(g.kind)]++;
                detail(ci, g.kind, "为他人担保信息", String.format("%s，为%s在%s办理的贷款提供担保，担保金额%,d元。截至%s，担保贷款本金余额%,d元。",
                        date(g.date), g.borrower, g.bank, g.amount, asOfMonth, g.balance));
            }
        }
        for (Query q : p.queries) {
            if (q.queryDate.compareTo(day) <= 0) {
                ci.querys.add(q);
                if (q.type == 0) {
                    ci.companyQueryNumber++;
                } else {
                    ci.personQueryNumber++;
                }
            }
        }
        ci.creditTotalNumber = total[0];
        ci.roomTotalNumber = total[1];
        ci.otherTotalNumber = total[2];
        ci.creditAliveNumber = alive[0];
        ci.roomAliveNumber = alive[1];
        ci.otherAliveNumber = alive[2];
        ci.creditDelayNumber = delay[0];
        ci.roomDelayNumber = delay[1];
        ci.otherDelayNumber = delay[2];
        ci.creditDelayLongNumber = delayLong[0];
        ci.roomDelayLongNumber = delayLong[1];
        ci.otherDelayLongNumber = delayLong[2];
        ci.creditAssureNumber = assure[0];
        ci.roomAssureNumber = assure[1];
        ci.otherAssureNumber = assure[2];
        int years = first == null ? 0 : Integer.parseInt(day.substring(0, 4)) - Integer.parseInt(first.substring(0, 4));
        r.score = score(ci, years);
        return r;
    }

    /**
     * 西瓜分: 500 起, 每个在用账户 +15(最多 6 个), 有住房贷款 +40, 信用历史每年 +10(最多 10 年),
     * 每个发生过逾期的账户 -30, 其中逾期超过 90 天的再 -60, 每次机构查询 -5(最多 10 次); 限制在 350..900.
     */
    static int score(CreditInfo ci, int years) {
        int alive = ci.creditAliveNumber + ci.roomAliveNumber + ci.otherAliveNumber;
        int s = 500 + Math.min(alive, 6) * 15 + (ci.roomTotalNumber > 0 ? 40 : 0) + Math.min(years, 10) * 10
                - (ci.creditDelayNumber + ci.roomDelayNumber + ci.otherDelayNumber) * 30
                - (ci.creditDelayLongNumber + ci.roomDelayLongNumber + ci.otherDelayLongNumber) * 60
                - Math.min(ci.companyQueryNumber, 10) * 5;
        return Math.max(350, Math.min(900, s));
    }

    private static void detail(CreditInfo ci, String kind, String header, String text) {
        Detail d = new Detail();
        d.orderBy = ci.details.size() + 1;
        d.creditHeader = kind;
        d.contextHeader = header;
        d.context = text;
        ci.details.add(d);
    }

    private static int kind(String kind) {
        for (int k = 0; k < KINDS.length; k++) {
            if (KINDS[k].equals(kind)) {
                return k;
            }
        }
        throw new IllegalStateException("bad kind in pbc.json: " + kind);
    }

    /** "2012-03-15" -> "2012年3月15日" */
    private static String date(String ymd) {
        return new SimpleDateFormat("yyyy年M月d日").format(StubServer.date("yyyy-MM-dd", ymd));
    }
}

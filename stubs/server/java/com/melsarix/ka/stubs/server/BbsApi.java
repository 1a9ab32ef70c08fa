// Stand-in for the app's own server: the forum (topics, replies, praise, pictures), the daily sign-in and the
// lottery of 瓜子, seeded from stubdata/bbs.json with its pictures under stubdata/bbs/.
package com.melsarix.ka.stubs.server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 社区: 帖子与回复分页, 新的在前(第一页另带公告与热门回复), 搜索匹配标题, 内容和标签, 发帖(图片在 IMAGE_PATH 取回), 回复帖子或
 * 一条回复, 赞(每人每项一次). 瓜子: 每天一次签到; 抽奖每次 cost 瓜子, 每人第 winEvery 次中奖, 奖品轮流给出.
 * 发帖, 上传, 回复和签到要注册用户; 余额在 User.guaZi.
 */
public class BbsApi {

    public static final String IMAGE_PATH = "/bbsImage/";
    public static final String LOTTERY_PATH = "/guazi/lottery";

    private static final String PRAISED = "bbs.praised";
    private static final String DRAWS = "guazi.draws";

    static class Seed {
        int signAmount;
        Lottery lottery;
        int pageSize;
        int hotCount;
        int hotMinPraise;
        List<TopicSeed> topics;
    }

    static class Lottery {
        String activityId;
        int cost;
        int winEvery;
        List<Prize> prizes;
    }

    static class Prize {
        long id;
        String name;
    }

    static class TopicSeed {
        String title;
        String content;
        String tag;
        String author;
        String type;
        String actionType;
        boolean gonggao;
        int hoursAgo;
        int isEssence;
        int praiseCount;
        List<String> images;
        List<DiscussSeed> discusses;
    }

    static class DiscussSeed {
        String author;
        String answerUserName;
        String content;
        int praiseCount;
        List<DiscussSeed> replies;
    }

    /** 帖子(字段同 app 的 Topic) */
    public static class Topic {
        public long id;
        public long userId;
        /** 作者名 */
        public String userName;
        public String title;
        public String type;
        public String actionType;
        public int isEssence;
        public String content;
        public String imageThumUrls;
        public String imageBigUrls;
        public String tag;
        public int praiseCount;
        public int discussCount;
        public Date createDate;
        transient boolean gonggao;
        public final transient List<Discuss> discusses = new ArrayList<Discuss>();
    }

    /** 回复(字段同 app 的 TopicDiscuss; tdsList 是它的回复) */
    public static class Discuss {
        public long id;
        public long userId;
        public String userName;
        public Date createDate;
        public int praiseCount;
        public String content;
        Page<Second> tdsList;
        public final transient List<Second> replies = new ArrayList<Second>();

        void add(Second s) {
            replies.add(s);
            tdsList = Page.of(replies, 1, replies.size());
        }
    }

    /** 回复的回复(字段同 app 的 TopicDiscussSecond) */
    public static class Second {
        public String userName;
        public String answerUserName;
        public String content;
    }

    /** 新的在前(同一时刻的按 id) */
    private static final Comparator<Topic> NEWEST_TOPIC = Comparator.comparing((Topic t) -> t.createDate).thenComparing(t -> t.id).reversed();
    private static final Comparator<Discuss> NEWEST_DISCUSS = Comparator.comparing((Discuss d) -> d.createDate).thenComparing(d -> d.id).reversed();

    private final StubServer server;
    private final Seed seed;
    private final Map<Long, Topic> topics = new LinkedHashMap<Long, Topic>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
    private final AtomicLong topicIds = new AtomicLong();
    private final AtomicLong discussIds = new AtomicLong();
    private final AtomicLong imageIds = new AtomicLong();

    public BbsApi(StubServer server) {
        this.server = server;
        this.seed = StubServer.seed("bbs", Seed.class);
        long now = System.currentTimeMillis();
        for (TopicSeed s : seed.topics) {
            Topic t = new Topic();
            t.id = topicIds.incrementAndGet();
            t.userId = userIdOf(s.author);
            t.userName = s.author;
            t.title = s.title;
            t.type = s.type;
            t.actionType = s.actionType;
            t.isEssence = s.isEssence;
            t.content = s.content;
            t.tag = s.tag;
            t.praiseCount = s.praiseCount;
            t.gonggao = s.gonggao;
            t.createDate = new Date(now - s.hoursAgo * 3600000L);
            if (s.images != null) {
                for (String name : s.images) {
                    images.put(name, StubServer.resource("/stubdata/bbs/" + name));
                    String url = server.getBaseUrl() + IMAGE_PATH + name;
                    t.imageBigUrls = t.imageBigUrls == null ? url : t.imageBigUrls + "," + url;
                }
                t.imageThumUrls = t.imageBigUrls;
            }
            if (s.discusses != null) {
                for (DiscussSeed ds : s.discusses) {
                    Discuss d = discuss(userIdOf(ds.author), ds.author, ds.content,
                            new Date(t.createDate.getTime() + (t.discusses.size() + 1) * 60000L));
                    d.praiseCount = ds.praiseCount;
                    if (ds.replies != null) {
                        for (DiscussSeed r : ds.replies) {
                            d.add(second(r.author, r.answerUserName, r.content));
                        }
                    }
                    t.discusses.add(d);
                    t.discussCount += 1 + d.replies.size();
                }
            }
            topics.put(t.id, t);
        }
    }

    public void register() {
        server.addApi(this);
        server.route("/bbs/topicList", this::topicList);
        server.route("/bbs/query", this::query);
        server.route("/bbs/getBbsById", this::getBbsById);
        server.route("/bbs/getDiscuss", this::getDiscuss);
        server.route("/bbs/sendTopic", this::sendTopic);
        server.route("/kaFile/bbsImage", this::bbsImage);
        server.serve(IMAGE_PATH, images);
        server.route("/bbs/sendDiscuss", this::sendDiscuss);
        server.route("/bbs/clickPraise", this::clickPraise);
        server.route("/guazi/sign", this::sign);
        server.route("/guazi/draw", this::draw);
        server.route(LOTTERY_PATH, this::lottery);
    }

    // ------------------------------------------------------------ forum

    /** 帖子分页, 新的在前; 第一页带公告 */
    Reply topicList(Request req) {
        Page<Topic> page = Page.of(regularTopics(), req, seed.pageSize);
        Reply r = Reply.ok().put("topics", page);
        if (page.getPageNumber() == 1) {
            List<Topic> gonggao = new ArrayList<Topic>();
            for (Topic t : topics.values()) {
                if (t.gonggao) {
                    gonggao.add(t);
                }
            }
            Collections.sort(gonggao, NEWEST_TOPIC);
            r.put("gonggaoTopics", Page.of(gonggao, 1, gonggao.size()));
        }
        return r;
    }

    /** 标题, 内容或标签含 query 的帖子, 分页, 新的在前 */
    Reply query(Request req) {
        if (req.isEmpty("query")) {
            return Reply.fail("请填写搜索关键词");
        }
        String q = req.param("query").trim().toLowerCase();
        List<Topic> found = new ArrayList<Topic>();
        for (Topic t : regularTopics()) {
            if (t.title.toLowerCase().contains(q) || t.content.toLowerCase().contains(q) || (t.tag != null && t.tag.toLowerCase().contains(q))) {
                found.add(t);
            }
        }
        return Reply.ok().put("topics", Page.of(found, req, seed.pageSize));
    }

    Reply getBbsById(Request req) {
        Topic t = topic(req.longParam("bbsId", -1));
        return withHot(Reply.ok().put("topic", t).put("discusses", Page.of(discusses(t), 1, seed.pageSize)), t);
    }

    /** 回复分页, 新的在前; 第一页带热门回复 */
    Reply getDiscuss(Request req) {
        Topic t = topic(req.longParam("topicId", -1));
        Page<Discuss> page = Page.of(discusses(t), req, seed.pageSize);
        Reply r = Reply.ok().put("discusses", page);
        return page.getPageNumber() == 1 ? withHot(r, t) : r;
    }

    Reply sendTopic(Request req) {
        User user = req.requireRegistered();
        if (req.isEmpty("title")) {
            return Reply.fail("请填写标题");
        }
        if (req.isEmpty("content")) {
            return Reply.fail("请填写你要发表的内容");
        }
        Topic t = new Topic();
        t.id = topicIds.incrementAndGet();
        t.userId = user.id;
        t.userName = user.userName;
        t.title = req.param("title").trim();
        t.content = req.param("content").trim();
        t.tag = req.param("tag", "");
        t.imageBigUrls = req.param("imageBigUrls");
        t.imageThumUrls = req.param("imageThumUrls");
        t.createDate = new Date();
        topics.put(t.id, t);
        return Reply.ok();
    }

    /** 上传帖子图片: image1..image3 各存为新名字, 应答 path1..path3(完整地址) */
    Reply bbsImage(Request req) {
        req.requireRegistered();
        Reply r = Reply.ok();
        for (int i = 1; i <= 3; i++) {
            UploadedFile f = req.file("image" + i);
            if (f != null && f.getBytes().length > 0) {
                String fileName = f.getFileName() == null ? "" : f.getFileName();
                String ext = fileName.lastIndexOf('.') < 0 ? ".jpg" : fileName.substring(fileName.lastIndexOf('.'));
                String name = "upload_" + imageIds.incrementAndGet() + ext;
                images.put(name, f.getBytes());
                r.put("path" + i, server.getBaseUrl() + IMAGE_PATH + name);
            }
        }
        if (r.getData().isEmpty()) {
            return Reply.fail("请选择图片");
        }
        return r;
    }

    /** 回复帖子(disId 0)或一条回复; 应答第一页回复与热门回复 */
    Reply sendDiscuss(Request req) {
        User user = req.requireRegistered();
        Topic t = topic(req.longParam("topicId", -1));
        if (req.isEmpty("content")) {
            return Reply.fail("请填写回复内容");
        }
        String content = req.param("content").trim();
        long disId = req.longParam("disId", 0);
        if (disId == 0) {
            t.discusses.add(discuss(user.id, user.userName, content, new Date()));
        } else {
            Discuss d = discussOf(t, disId);
            String to = req.param("userName");
            d.add(second(user.userName, to == null || to.equals(d.userName) ? null : to, content));
        }
        t.discussCount++;
        return withHot(Reply.ok().put("discusses", Page.of(discusses(t), 1, seed.pageSize)), t);
    }

    /** 赞帖子(type "0")或回复(type "1"), 每人每项一次 */
    Reply clickPraise(Request req) {
        User user = req.requireUser();
        long id = req.longParam("id", -1);
        Topic topic = null;
        Discuss discuss = null;
        if ("1".equals(req.param("type"))) {
            for (Topic t : topics.values()) {
                for (Discuss d : t.discusses) {
                    discuss = d.id == id ? d : discuss;
                }
            }
            if (discuss == null) {
                return Reply.fail("回复不存在");
            }
        } else {
            topic = topic(id);
        }
        if (!praisedBy(user).add(req.param("type") + ":" + id)) {
            return Reply.fail("你已点过赞了");
        }
        if (topic != null) {
            topic.praiseCount++;
        } else {
            discuss.praiseCount++;
        }
        return Reply.ok();
    }

    // ------------------------------------------------------------ 瓜子

    /** 每天一次签到, 得 signAmount 瓜子 */
    Reply sign(Request req) {
        User user = req.requireRegistered();
        if (isToday(user.lastSignDate)) {
            return Reply.fail("今日已签到");
        }
        user.guaZi += seed.signAmount;
        user.lastSignDate = new Date();
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("userId", user.id);
        record.put("changeAmount", seed.signAmount);
        record.put("createDate", user.lastSignDate);
        return Reply.ok().put("guaZiInfo", user.guaZiInfo()).put("guaZiRecord", record);
    }

    /** 抽奖: 每次 cost 瓜子; 用户的第 winEvery, 2*winEvery ... 次中奖, 奖品轮流 */
    Reply draw(Request req) {
        User user = req.requireUser();
        Lottery l = seed.lottery;
        if (!l.activityId.equals(req.param("activityId"))) {
            return Reply.fail("活动不存在");
        }
        if (user.guaZi < l.cost) {
            return Reply.fail("瓜子不足,每次抽奖需要" + l.cost + "瓜子");
        }
        user.guaZi -= l.cost;
        int n = user.extra.containsKey(DRAWS) ? (Integer) user.extra.get(DRAWS) + 1 : 1;
        user.extra.put(DRAWS, n);
        boolean isGet = n % l.winEvery == 0;
        Reply r = Reply.ok().put("isGet", isGet).put("guaZiInfo", user.guaZiInfo());
        if (isGet) {
            Map<String, Object> record = new LinkedHashMap<String, Object>();
            record.put("activityId", l.activityId);
            record.put("activityProductId", l.prizes.get((n / l.winEvery - 1) % l.prizes.size()).id);
            record.put("userId", user.id);
            record.put("createDate", new Date());
            r.put("activityRecord", record);
        }
        return r;
    }

    /** 抽奖网页: 按钮的脚本调 jsObject.jsDraw(), 按结果 "中奖|奖品id|余额" 调 jsObject.showMsg */
    Reply lottery(Request req) {
        Lottery l = seed.lottery;
        Map<String, String> names = new LinkedHashMap<String, String>();
        StringBuilder list = new StringBuilder();
        for (Prize p : l.prizes) {
            names.put(String.valueOf(p.id), p.name);
            list.append("<li>").append(p.name).append("</li>");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>抽奖</title></head><body>"
                + "<h3>签到攒瓜子, 抽奖赢好礼</h3><p>每次抽奖消耗" + l.cost + "瓜子</p><ul>" + list + "</ul>"
                + "<button onclick=\"draw()\">抽奖</button>\n<script>\n"
                + "var prizes = " + StubServer.gson().toJson(names) + ";\n"
                + "function draw() {\n"
                + "  var r = jsObject.jsDraw().split('|');\n"
                + "  if (r.length < 3) { jsObject.showMsg(-1, r[0]); }\n"           // 服务器的消息或网络异常
                + "  else if (r[0] == '1') { jsObject.showMsg(1, prizes[r[1]]); }\n"
                + "  else { jsObject.showMsg(0, ''); }\n"
                + "}\n</script></body></html>";
        return Reply.bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------ for tests

    /** 帖子, 没有则 null */
    public Topic topicById(long id) {
        return topics.get(id);
    }

    /** 非公告的帖子, 新的在前 */
    public List<Topic> regularTopics() {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics.values()) {
            if (!t.gonggao) {
                list.add(t);
            }
        }
        Collections.sort(list, NEWEST_TOPIC);
        return list;
    }

    // ------------------------------------------------------------ helpers

    private Topic topic(long id) {
        Topic t = topics.get(id);
        if (t == null) {
            throw new Failure("帖子不存在");
        }
        return t;
    }

    private static Discuss discussOf(Topic t, long id) {
        for (Discuss d : t.discusses) {
            if (d.id == id) {
                return d;
            }
        }
        throw new Failure("回复不存在");
    }

    private static List<Discuss> discusses(Topic t) {
        List<Discuss> list = new ArrayList<Discuss>(t.discusses);
        Collections.sort(list, NEWEST_DISCUSS);
        return list;
    }

    /** 热门回复: 赞最多的 hotCount 条(至少 hotMinPraise 个赞); 没有时不带 */
    private Reply withHot(Reply r, Topic t) {
        List<Discuss> hot = new ArrayList<Discuss>();
        for (Discuss d : t.discusses) {
            if (d.praiseCount >= seed.hotMinPraise) {
                hot.add(d);
            }
        }
        hot.sort((a, b) -> b.praiseCount - a.praiseCount);
        return hot.isEmpty() ? r : r.put("hotDiscusses", Page.of(hot, 1, seed.hotCount));
    }

    private Discuss discuss(long userId, String userName, String content, Date date) {
        Discuss d = new Discuss();
        d.id = discussIds.incrementAndGet();
        d.userId = userId;
        d.userName = userName;
        d.content = content;
        d.createDate = date;
        return d;
    }

    private static Second second(String userName, String answerUserName, String content) {
        Second s = new Second();
        s.userName = userName;
        s.answerUserName = answerUserName;
        s.content = content;
        return s;
    }

    private long userIdOf(String userName) {
        User u = server.state.userByName(userName);
        return u == null ? 0 : u.id;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> praisedBy(User user) {
        Set<String> s = (Set<String>) user.extra.get(PRAISED);
        if (s == null) {
            s = new HashSet<String>();
            user.extra.put(PRAISED, s);
        }
        return s;
    }

    private static boolean isToday(Date date) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return date != null && day.format(date).equals(day.format(new Date()));
    }
}

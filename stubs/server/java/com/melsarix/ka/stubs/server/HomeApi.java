// Stand-in for the app's own server: the home screen's content (banners, the splash picture, the encyclopedia),
// seeded from stubdata/home.json with its images under stubdata/home/.
package com.melsarix.ka.stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * /main/loadBanner: banners(signVersion 为图片文件的小写十六进制 MD5, name, url, actionActivity, actionUrl);
 * /about/index 的 about.appLoadPicture(启动图片: signVersion, name, url), 由 AboutApi 取 appLoadPicture();
 * /baike/baiKeIndex: baikes(id, title, tag, headerImageUrl); /baike/baiKeInfo?baiKeId=: 文章网页(H5Activity 打开);
 * 图片在 IMAGE_PATH + 名字 取回.
 */
public class HomeApi {

    public static final String IMAGE_PATH = "/home/images/";

    static class Seed {
        List<BannerSeed> banners;
        BannerSeed appLoadPicture;
        List<BaiKe> baikes;
    }

    static class BannerSeed {
        String name;
        String actionActivity;
        String actionUrl;
    }

    static class BaiKe {
        long id;
        String title;
        String tag;
        String image;
        String content;
    }

    private final StubServer server;
    private final Seed seed;
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    public HomeApi(StubServer server) {
        this.server = server;
        this.seed = StubServer.seed("home", Seed.class);
        for (BannerSeed b : seed.banners) {
            images.put(b.name, StubServer.resource("/stubdata/home/" + b.name));
        }
        images.put(seed.appLoadPicture.name, StubServer.resource("/stubdata/home/" + seed.appLoadPicture.name));
        for (BaiKe b : seed.baikes) {
            images.put(b.image, StubServer.resource("/stubdata/home/" + b.image));
        }
    }

    public void register() {
        server.addApi(this);
        server.route("/main/loadBanner", this::loadBanner);
        server.route("/baike/baiKeIndex", this::baiKeIndex);
        server.route("/baike/baiKeInfo", this::baiKeInfo);
        server.serve(IMAGE_PATH, images);
    }

    Reply loadBanner(Request req) {
        return Reply.ok().put("banners", banners());
    }

    /** /main/loadBanner 的 banners */
    public List<Map<String, Object>> banners() {
        List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
        for (BannerSeed b : seed.banners) {
            Map<String, Object> m = picture(b.name);
            m.put("actionActivity", b.actionActivity);
            m.put("actionUrl", b.actionUrl.startsWith("/") ? server.getBaseUrl() + b.actionUrl : b.actionUrl);
            banners.add(m);
        }
        return banners;
    }

    /** /about/index 的 about.appLoadPicture */
    public Map<String, Object> appLoadPicture() {
        return picture(seed.appLoadPicture.name);
    }

    Reply baiKeIndex(Request req) {
        List<Map<String, Object>> baikes = new ArrayList<Map<String, Object>>();
        for (BaiKe b : seed.baikes) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", b.id);
            m.put("title", b.title);
            m.put("tag", b.tag);
            m.put("headerImageUrl", server.getBaseUrl() + IMAGE_PATH + b.image);
            baikes.add(m);
        }
        return Reply.ok().put("baikes", baikes);
    }

    /** 文章网页; 没有这篇文章时 404 */
    Reply baiKeInfo(Request req) {
        for (BaiKe b : seed.baikes) {
            if (b.id == req.longParam("baiKeId", -1)) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + b.title + "</title></head><body><h3>"
                        + b.title + "</h3><img src=\"" + IMAGE_PATH + b.image + "\"/>" + b.content + "</body></html>";
                return Reply.bytes("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.httpStatus(404);
    }

    /** 一张图片: 文件的 MD5, 名字, 地址(相对服务器地址) */
    private Map<String, Object> picture(String name) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("signVersion", md5(images.get(name)));
        m.put("name", name);
        m.put("url", IMAGE_PATH + name);
        return m;
    }

    /** 小写十六进制的 MD5(与 app 的 MD5FileUtils 相同) */
    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the app's own server: captchas it draws as PNG images and later checks.
package com.melsarix.ka.stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * 验证码: 每个会话+用途一个, 4 个字符, 画成 PNG; 核对时不区分大小写; 画新的以前一直有效.
 * 图片地址 "/captcha/&lt;token&gt;.png"(app 用 ImageLoader 取图, 不带 cookie, 所以地址里带 token).
 * 每次画出都写一行日志: "[stub-server] captcha &lt;purpose&gt; session &lt;cookie&gt;: &lt;code&gt;".
 */
public class Captcha {

    private static final String CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    private static final int WIDTH = 90;
    private static final int HEIGHT = 30;

    private final Random random = new SecureRandom();
    /** "token.png" -> code */
    private final Map<String, String> images = new ConcurrentHashMap<String, String>();

    Captcha(StubServer server) {
        server.route("/captcha/", req -> {
            String code = images.get(req.getPath().substring("/captcha/".length()));
            return code == null ? Reply.httpStatus(404) : Reply.bytes("image/png", draw(code));
        });
    }

    private static String key(String purpose) {
        return "captcha." + purpose;
    }

    /**
     * 为会话的某用途生成新验证码, 返回图片的路径(相对 baseUrl, 如 "/captcha/AB12....png").
     */
    public String issue(Session session, String purpose) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        String code = sb.toString();
        String name = UUID.randomUUID().toString().replace("-", "") + ".png";
        session.put(key(purpose), code);
        images.put(name, code);
        StubServer.log("captcha " + purpose + " session " + session.getId() + ": " + code);
        return "/captcha/" + name;
    }

    /** 核对(不区分大小写); 不对(或会话, 验证码不存在)时以"验证码错误"结束请求 */
    public void require(Session session, String purpose, String typed) {
        String code = codeOf(session, purpose);
        if (code == null || typed == null || !code.equalsIgnoreCase(typed.trim())) {
            throw new Failure("验证码错误");
        }
    }

    /** 会话某用途当前的验证码, 没有则 null */
    public String codeOf(Session session, String purpose) {
        return session == null ? null : (String) session.get(key(purpose));
    }

    /** 把 code 画成 PNG */
    private static byte[] draw(String code) throws Exception {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        Random r = new Random(code.hashCode());
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + r.nextInt(80), 150 + r.nextInt(80), 150 + r.nextInt(80)));
            g.drawLine(r.nextInt(WIDTH), r.nextInt(HEIGHT), r.nextInt(WIDTH), r.nextInt(HEIGHT));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(r.nextInt(120), r.nextInt(120), r.nextInt(120)));
            g.drawString(String.valueOf(code.charAt(i)), 8 + i * 20, 23 + r.nextInt(4) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

/*
 * Stand-in for the app's API server: the CmsTop mobile API (/mobile/index.php?app=mobile&controller=..&action=..)
 * and the quadavex app API (/api/.., /img/ID.png, /page/..). JDK only; data seeded in memory per instance.
 * Run: java stubs/server/apiserver/ApiServer.java PORT. Tests: ApiServer.start(0), url(), stop().
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ApiServer {
    private final HttpServer server;
    private final String base;
    private final long started = System.currentTimeMillis() / 1000;
    private final Map<Integer, List<Map<String, Object>>> topics = new HashMap<>(); // newest first
    private final Set<String> supported = new HashSet<>(), reported = new HashSet<>();
    private final Map<String, String[]> users = new HashMap<>(); // name -> {password, userid}
    private final List<Map<String, Object>> lives = new ArrayList<>(), reports = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> liveDetails = new HashMap<>(), videos = new LinkedHashMap<>();
    private int nextCommentId = 1;

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("API server at " + start(Integer.parseInt(args[0])).url());
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        seed();
        server.createContext("/", ex -> {
            try {
                route(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void seed() {
        users.put("reader", new String[]{"secret", "1001"});
        users.put("editor", new String[]{"editor123", "1002"});
        topics.put(2, new ArrayList<>());
        for (int i = 1; i <= 25; i++) addComment(1, "网友" + i, "第" + i + "条评论", 0, 0, started - (26 - i) * 60);
        for (int i = 1; i <= 15; i++) {
            int id = 200 + i;
            String title = "直播" + i, thumb = base + "/img/" + id + ".png";
            lives.add(m("id", String.valueOf(i), "contentid", id, "title", title, "thumb", thumb,
                    "published", String.valueOf(started - i * 600)));
            liveDetails.put(id, m("contentid", id, "title", title, "source", "新闻直播间", "description",
                    "第" + i + "场直播", "thumb", thumb, "liveurl", id == 203 ? "" : base + "/media/live" + i + ".m3u8",
                    "playable", id != 202));
        }
        video(101, "有视频的节目", base + "/media/1.mp4", 1, 1, 1);
        video(102, "没有视频的节目", "", 1, 2, 1);
        video(103, "不可评论的节目", base + "/media/1.mp4", 0, 1, 2);
        video(104, "没有评论话题的节目", base + "/media/1.mp4", 1, 0, 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = 23; i >= 1; i--) {
            reports.add(m("id", i, "title", "爆料" + i, "content", "第" + i + "条爆料的内容",
                    "createTime", format.format(new Date((started - (24 - i) * 3600) * 1000))));
        }
    }

    private void video(int id, String title, String video, int allowComment, int topicId, int catId) {
        videos.put(id, m("contentid", id, "title", title, "url", base + "/page/news?id=" + id, "description",
                title + "的简介", "thumb", base + "/img/" + id + ".png", "allowcomment", allowComment, "topicid", topicId,
                "published", String.valueOf(started - id * 60), "source", "新闻视频", "video", video, "catid", catId));
    }

    private void addComment(int topicId, String nickname, String content, int replyId, int type, long created) {
        List<Map<String, Object>> list = topics.get(topicId);
        if (list == null) topics.put(topicId, list = new ArrayList<>());
        list.add(0, m("commentid", nextCommentId++, "topicid", topicId, "content", content, "nickname", nickname,
                "created", String.valueOf(created), "supports", 0, "replyid", replyId, "type", type));
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) q.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        int id = num(q, "id", 0);
        Object data = null;
        if (path.equals("/mobile/index.php")) {
            String action = q.get("controller") + "/" + q.get("action");
            if (action.equals("content/offline")) {
                int catId = num(q, "catid", 0);
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"offline_" + catId + ".zip\"");
                send(ex, 200, "application/zip", offline(catId));
                return;
            }
            Map<String, Object> answer = mobile(action, q);
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (path.equals("/api/nav")) {
            String[] names = {"首页", "读报", "爆料", "视频", "我的"};
            int[] ids = {1, 2, 16, 3, 5};
            List<Object> nav = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                nav.add(m("id", ids[i], "moduleName", names[i], "appModuleIcon", base + "/img/nav" + ids[i] + ".png",
                        "appModuleSelectIcon", base + "/img/nav" + ids[i] + "_on.png"));
            }
            data = nav;
        } else if (path.equals("/api/about")) {
            data = m("appVersionCode", 2, "apkUrl", base + "/download/app.apk");
        } else if (path.equals("/api/exposure/mine")) {
            data = paged(reports, num(q, "page", 1), num(q, "pageSize", 10)).get("data");
        } else if (path.matches("/img/\\w+\\.png")) {
            BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.6f, 0.8f);
            for (int i = 0; i < 24 * 24; i++) image.setRGB(i % 24, i / 24, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
            return;
        } else if (path.startsWith("/page/")) {
            String title = null, text = "";
            switch (path.substring(6)) {
                case "paper": title = "电子报"; text = "今日报纸版面"; break;
                case "subject": title = "专题" + id; break;
                case "news": title = videos.containsKey(id) ? (String) videos.get(id).get("title") : "新闻" + id; break;
                case "pic": title = "图集" + id; break;
                case "exposure":
                    for (Map<String, Object> r : reports) {
                        if (r.get("id").equals(id)) { title = (String) r.get("title"); text = (String) r.get("content"); }
                    }
            }
            if (title != null) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + text + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (data != null) {
            send(ex, 200, "application/json; charset=utf-8", json(m("code", 200, "msg", "ok", "data", data)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "application/json; charset=utf-8", json(m("code", 404, "msg", "未找到")).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The CmsTop actions; null for an unknown one. */
    private Map<String, Object> mobile(String action, Map<String, String> q) {
        switch (action) {
            case "comment/ls":
                List<Map<String, Object>> list = topics.get(num(q, "topicid", 0));
                return ok(paged(list == null ? Collections.<Map<String, Object>>emptyList() : list, num(q, "page", 1), 10));
            case "comment/add":
                String content = q.containsKey("content") ? q.get("content").trim() : "";
                if (content.isEmpty()) return fail("评论内容不能为空");
                String nickname = "网友";
                for (Map.Entry<String, String[]> u : users.entrySet()) {
                    if (u.getValue()[1].equals(q.get("userid"))) nickname = u.getKey();
                }
                addComment(num(q, "topicid", 0), nickname, content, num(q, "replyid", 0), num(q, "replytype", 0),
                        System.currentTimeMillis() / 1000);
                return ok(null);
            case "comment/support":
            case "comment/report":
                boolean support = action.equals("comment/support");
                Map<String, Object> comment = null;
                for (List<Map<String, Object>> rows : topics.values()) {
                    for (Map<String, Object> row : rows) {
                        if (row.get("commentid").equals(num(q, "commentid", 0))) comment = row;
                    }
                }
                if (comment == null) return fail("评论不存在");
                if (!(support ? supported : reported).add(q.get("userid") + "/" + comment.get("commentid"))) {
                    return fail(support ? "您已经顶过了" : "您已经举报过了");
                }
                if (support) comment.put("supports", (Integer) comment.get("supports") + 1);
                return ok(null);
            case "member/login":
                String[] user = users.get(q.get("username"));
                if (user == null || !user[0].equals(q.get("password"))) return fail("用户名或密码错误");
                return ok(m("userid", user[1], "username", q.get("username")));
            case "live/ls":
                return ok(paged(lives, num(q, "page", 1), 10));
            case "live/show":
                return found(liveDetails.get(num(q, "contentid", 0)));
            case "video/show":
                return found(videos.get(num(q, "contentid", 0)));
        }
        return null;
    }

    /** Zip of index.json and one N.json answer per video of the column (column 0 holds all). */
    private byte[] offline(int catId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        List<Object> index = new ArrayList<>();
        for (Map<String, Object> v : videos.values()) {
            if (catId != 0 && !v.get("catid").equals(catId)) continue;
            index.add(m("contentid", v.get("contentid"), "title", v.get("title"), "thumb", v.get("thumb"), "modelid", 4));
            zip.putNextEntry(new ZipEntry(v.get("contentid") + ".json"));
            zip.write(json(ok(v)).getBytes(StandardCharsets.UTF_8));
        }
        zip.putNextEntry(new ZipEntry("index.json"));
        zip.write(json(index).getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private Map<String, Object> paged(List<Map<String, Object>> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return m("page", page, "pagesize", size, "total", all.size(), "time", String.valueOf(System.currentTimeMillis() / 1000),
                "data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    private static Map<String, Object> found(Map<String, Object> data) {
        return data == null ? fail("内容不存在") : ok(data);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = m("state", true);
        if (data != null) answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(String error) {
        return m("state", false, "error", error);
    }

    private static Map<String, Object> m(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        for (char c : ((String) o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return "\"" + b + "\"";
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static int num(Map<String, String> q, String key, int fallback) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}

package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Stands in for the app's backend (api.example and the other placeholder hosts, update.example, api.weixin.qq.com). */
public class BackendServer {

    static final class User {
        String username, phone = "", nickname, passwordMd5 = "", qq = "", wechat = "", weibo = "", loadtime = "", ip = "";
    }

    static final class Comment {
        String id, gameId, username, content;
        long time;
        final List<Reply> replies = new ArrayList<>();
        final Set<String> likedBy = new LinkedHashSet<>();
    }

    static final class Reply {
        String id, commentId, gameId, username, content, toUsername;
        long time;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject catalog;
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> resetTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<User, Set<String>> collected = new HashMap<>();
    private final Map<User, Set<String>> subscribed = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private int nextId = 1;
    private HttpServer http;

    private BackendServer(File stubs) throws IOException {
        catalog = JsonParser.parseString(new String(Files.readAllBytes(new File(stubs, "catalog.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        File dir = new File(stubs, "files");
        for (File f : dir.listFiles()) files.put(f.getName(), Files.readAllBytes(f.toPath()));
        for (JsonElement e : catalog.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            items.put(item.get("id").getAsString(), item);
            if (item.has("xapk")) files.put(item.get("file").getAsString(), buildXapk(item));
            if (item.has("apk")) files.put(item.get("file").getAsString(), files.get(item.get("apk").getAsString()));
        }
    }

    /** Starts on a free loopback port, with the catalog from stubs/ (found from the working directory up), and points
     *  the app at it (the app.server setting); stop() takes the setting back. */
    public static BackendServer start() {
        try {
            File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
            while (dir != null && !new File(dir, "stubs/catalog.json").exists()) dir = dir.getParentFile();
            BackendServer server = new BackendServer(new File(dir, "stubs"));
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.http.createContext("/", server::handle);
            server.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.http.start();
            System.out.println("[backend] serving on " + server.origin());
            System.setProperty("app.server", server.origin());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("app.server");
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Adds a user (plain password) and returns a login token for it. */
    public synchronized String addUser(String username, String phone, String password) {
        User u = new User();
        u.username = username;
        u.nickname = username;
        u.phone = phone == null ? "" : phone;
        u.passwordMd5 = md5(password);
        users.add(u);
        return newToken(u);
    }

    /** A fresh login token for an existing user, or null. */
    public synchronized String login(String username) {
        User u = findUser(username);
        return u == null ? null : newToken(u);
    }

    /** How many download clicks the statistics endpoint counted for this game. */
    public synchronized int clicks(String gameId) {
        return clicks.getOrDefault(gameId, 0);
    }

    // ---------------------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String origin = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5)));
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Object answer;
            synchronized (this) {
                answer = answer(name, q, origin, ex.getRemoteAddress().getAddress().getHostAddress());
            }
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (answer instanceof String) {
                send(ex, 200, "text/xml; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                String json = gson.toJson((JsonElement) answer);
                System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + abbreviate(json));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private Object answer(String name, Map<String, String> q, String origin, String ip) {
        switch (name) {
            case "app_home_api.php": return home(q.get("module"), origin);
            case "app_gameid_info_api.php": {
                JsonObject item = item(q.get("gameid"), origin);
                if (item == null) return null;
                JsonObject o = new JsonObject();
                o.add("GameItemData", item);
                return o;
            }
            case "app_gameinfo_api.php": return details(q.get("gameid"), tokens.get(q.get("token")), origin);
            case "app_getcomments_api.php":
                return q.containsKey("commentid") ? replies(q.get("commentid"), page(q))
                        : commentPage(q.get("gameid"), page(q), tokens.get(q.get("token")));
            case "app_comments_api.php": return commentAction(q);
            case "app_getcollected_api.php": return list(collected.get(tokens.get(q.get("token"))), origin);
            case "app_getsubscribe_api.php": return list(subscribed.get(tokens.get(q.get("token"))), origin);
            case "app_user_api.php": return userAction(q, ip);
            case "app_ymtoken_api.php": {
                if (tokens.get(q.get("usertoken")) == null) return result("3", "登录已失效，请重新登录", null);
                pushTokens.put(q.get("usertoken"), q.get("ymtoken"));
                return result("1", "上传成功", null);
            }
            case "app_search_api.php": return search(q.getOrDefault("keyword", ""), page(q), origin);
            case "app_click_api.php": {
                if (!items.containsKey(q.get("gameid"))) return result("0", "游戏不存在", null);
                clicks.merge(q.get("gameid"), 1, Integer::sum);
                return result("1", "ok", gson.toJsonTree(clicks.get(q.get("gameid"))));
            }
            case "config.xml": return config(origin);
            case "access_token": return wxAccessToken(q);
            case "userinfo": return wxUserInfo(q, origin);
            default: return null;
        }
    }

    // ---- catalog ----------------------------------------------------------------------------------------------

    private JsonObject item(String id, String origin) {
        JsonObject c = id == null ? null : items.get(id);
        if (c == null) return null;
        String file = c.get("file").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("icon", origin + "/img/icon_" + id + ".png");
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("type", c.get("type").getAsString());
        o.addProperty("size", file.isEmpty() ? 0 : files.get(file).length);
        o.addProperty("tags", c.get("tags").getAsString());
        o.addProperty("path", file.isEmpty() ? "" : origin + "/files/" + file);
        o.addProperty("introduction", c.get("introduction").getAsString());
        o.addProperty("version", c.get("version").getAsString());
        return o;
    }

    private JsonArray items(Iterable<JsonElement> ids, String origin) {
        JsonArray a = new JsonArray();
        for (JsonElement id : ids) a.add(item(id.getAsString(), origin));
        return a;
    }

    private JsonArray groups(String key, String origin) {
        JsonArray a = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray(key)) {
            JsonObject g = new JsonObject();
            g.addProperty("title", e.getAsJsonObject().get("title").getAsString());
            g.add("data", items(e.getAsJsonObject().getAsJsonArray("ids"), origin));
            a.add(g);
        }
        return a;
    }

    private JsonElement home(String module, String origin) {
        JsonObject recommend = new JsonObject();
        JsonArray banners = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("title", b.get("title").getAsString());
            o.addProperty("subtitle", b.get("subtitle").getAsString());
            o.addProperty("image", origin + "/img/banner_" + b.get("id").getAsString() + ".png");
            o.add("GameItemData", item(b.get("id").getAsString(), origin));
            banners.add(o);
        }
        recommend.add("bannerData", banners);
        JsonArray lines = groups("lines", origin);
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i).getAsJsonObject().add("type", catalog.getAsJsonArray("lines").get(i).getAsJsonObject().get("type"));
        }
        recommend.add("lineData", lines);
        if (module == null) {
            JsonObject o = new JsonObject();
            o.add("recommendData", recommend);
            o.add("gameData", groups("gameData", origin));
            o.add("appData", groups("appData", origin));
            return o;
        }
        switch (module) {
            case "recommendData": return recommend;
            case "gameData":
            case "appData": return groups(module, origin);
            default: return null;
        }
    }

    private JsonElement details(String id, User user, String origin) {
        JsonObject c = id == null ? null : items.get(id);
        if (c == null) return null;
        JsonObject d = new JsonObject();
        StringBuilder shots = new StringBuilder();
        for (int i = 1; i <= c.get("screenshots").getAsInt(); i++) {
            shots.append(i > 1 ? "," : "").append(origin).append("/img/shot_").append(id).append('_').append(i).append(".png");
        }
        d.addProperty("screenshot", shots.toString());
        // sent entity-escaped, as the app reads it (IntroductionLoader unescapes it, then parses the HTML)
        d.addProperty("detailedIntroduction", ("<p>" + c.get("introduction").getAsString() + "</p><img src=\""
                + origin + "/img/intro_" + id + ".png\"/>").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        JsonObject related = new JsonObject();
        for (Map.Entry<String, JsonElement> e : catalog.getAsJsonObject("collections").entrySet()) {
            related.add(e.getKey(), items(e.getValue().getAsJsonArray(), origin));
        }
        d.add("relatedCollections", related);
        d.addProperty("language", c.get("language").getAsString());
        d.addProperty("developer", c.get("developer").getAsString());
        d.add("otherVersions", new JsonArray());
        JsonArray series = new JsonArray(), recommend = new JsonArray();
        for (JsonObject other : items.values()) {
            String otherId = other.get("id").getAsString();
            if (otherId.equals(id)) continue;
            if (!c.get("series").getAsString().isEmpty() && c.get("series").equals(other.get("series"))) {
                series.add(item(otherId, origin));
            } else if (c.get("type").equals(other.get("type")) || sharesTag(c, other)) {
                recommend.add(item(otherId, origin));
            }
        }
        d.add("sameSeries", series);
        d.add("recommend", recommend);
        d.addProperty("isCollected", user != null && collected.getOrDefault(user, Set.of()).contains(id));
        d.addProperty("isSubscribe", user != null && subscribed.getOrDefault(user, Set.of()).contains(id));
        d.addProperty("webUrl", origin + "/game/" + id + ".html");
        d.addProperty("seoDescription", c.get("name").getAsString() + "：" + c.get("introduction").getAsString());
        JsonObject o = new JsonObject();
        o.add("GameDetailPageData", d);
        return o;
    }

    private static boolean sharesTag(JsonObject a, JsonObject b) {
        for (String tag : a.get("tags").getAsString().split(",")) {
            if (("," + b.get("tags").getAsString() + ",").contains("," + tag + ",")) return true;
        }
        return false;
    }

    private JsonArray list(Set<String> ids, String origin) {
        JsonArray a = new JsonArray();
        if (ids != null) for (String id : ids) a.add(item(id, origin));
        return a;
    }

    private JsonArray search(String keyword, int page, String origin) {
        List<JsonObject> hits = new ArrayList<>();
        String k = keyword.toLowerCase(Locale.ROOT);
        for (JsonObject c : items.values()) {
            if ((c.get("name").getAsString() + " " + c.get("tags").getAsString() + " " + c.get("type").getAsString()
                    + " " + c.get("introduction").getAsString()).toLowerCase(Locale.ROOT).contains(k)) hits.add(c);
        }
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * 10; i >= 0 && i < Math.min(hits.size(), page * 10); i++) {
            JsonObject item = item(hits.get(i).get("id").getAsString(), origin), o = new JsonObject();
            String path = item.get("path").getAsString();
            o.addProperty("title", item.get("name").getAsString());
            o.addProperty("logo", item.get("icon").getAsString());
            o.addProperty("format", path.isEmpty() ? "" : path.substring(path.lastIndexOf('.') + 1));
            o.addProperty("androiddown", path);
            o.addProperty("android_size", String.format(Locale.ROOT, "%.2f KB", item.get("size").getAsLong() / 1024f));
            o.addProperty("id", item.get("id").getAsString());
            o.addProperty("introduction", item.get("introduction").getAsString());
            o.addProperty("tags", item.get("tags").getAsString());
            o.addProperty("type", item.get("type").getAsString());
            o.addProperty("android_version", item.get("version").getAsString());
            a.add(o);
        }
        return a;
    }

    private String config(String origin) {
        JsonObject u = catalog.getAsJsonObject("update");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<version>" + u.get("version").getAsString()
                + "</version>\n<name>" + u.get("name").getAsString() + "</name>\n<vname>" + u.get("version").getAsString()
                + "</vname>\n<message>" + u.get("message").getAsString() + "</message>\n<url>" + origin
                + "/files/</url>\n<utype>" + u.get("utype").getAsInt() + "</utype>\n</update>\n";
    }

    // ---- comments ---------------------------------------------------------------------------------------------

    private JsonObject simpleUser(String username) {
        User u = findUser(username);
        JsonObject o = new JsonObject();
        o.addProperty("username", username);
        o.addProperty("nickname", u == null ? username : u.nickname);
        return o;
    }

    private JsonObject reply(Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("replyId", r.id);
        o.addProperty("commentId", r.commentId);
        o.addProperty("gameId", r.gameId);
        o.add("userInfo", simpleUser(r.username));
        o.addProperty("time", r.time);
        o.addProperty("content", r.content);
        o.add("replyTo", r.toUsername == null || r.toUsername.isEmpty() ? null : simpleUser(r.toUsername));
        return o;
    }

    private JsonElement commentPage(String gameId, int page, User user) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.gameId.equals(gameId)) list.add(0, c);
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * 10; i >= 0 && i < Math.min(list.size(), page * 10); i++) {
            Comment c = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("commentId", c.id);
            o.addProperty("gameId", c.gameId);
            o.add("userInfo", simpleUser(c.username));
            o.addProperty("time", c.time);
            o.addProperty("content", c.content);
            o.addProperty("replyCount", c.replies.size());
            o.addProperty("likeCount", c.likedBy.size());
            o.addProperty("isLiked", user != null && c.likedBy.contains(user.username));
            JsonArray preview = new JsonArray();
            for (int j = 0; j < Math.min(2, c.replies.size()); j++) preview.add(reply(c.replies.get(j)));
            o.add("replyPreview", preview);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("CommentData", a);
        return o;
    }

    private JsonElement replies(String commentId, int page) {
        Comment c = findComment(commentId);
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * 10; c != null && i >= 0 && i < Math.min(c.replies.size(), page * 10); i++) {
            a.add(reply(c.replies.get(i)));
        }
        return a;
    }

    private JsonElement commentAction(Map<String, String> q) {
        User user = tokens.get(q.get("token"));
        if (user == null) return result("3", "登录已失效，请重新登录", null);
        String action = q.getOrDefault("action", "");
        switch (action) {
            case "collection":
            case "subscribe": {
                String gameId = q.get("gameid");
                if (!items.containsKey(gameId)) return result("0", "游戏不存在", null);
                boolean collect = action.equals("collection");
                Set<String> set = (collect ? collected : subscribed).computeIfAbsent(user, k -> new LinkedHashSet<>());
                if (set.remove(gameId)) return result("2", collect ? "已取消收藏" : "已取消预约", null);
                set.add(gameId);
                return result("1", collect ? "收藏成功" : "预约成功", null);
            }
            case "comments": {
                String text = q.getOrDefault("comments", "").trim();
                if (text.isEmpty()) return result("0", "评论内容不能为空", null);
                String gameId = q.get("sourceid"), pid = q.getOrDefault("pid", "0");
                if (!items.containsKey(gameId)) return result("0", "游戏不存在", null);
                long now = System.currentTimeMillis() / 1000;
                if ("0".equals(pid)) {
                    Comment c = new Comment();
                    c.id = String.valueOf(nextId++);
                    c.gameId = gameId;
                    c.username = user.username;
                    c.content = text;
                    c.time = now;
                    comments.add(c);
                    return result("1", "评论成功", null);
                }
                Comment c = findComment(pid);
                if (c == null) return result("0", "评论不存在", null);
                Reply r = new Reply();
                r.id = String.valueOf(nextId++);
                r.commentId = c.id;
                r.gameId = c.gameId;
                r.username = user.username;
                r.content = text;
                r.toUsername = q.get("towho");
                r.time = now;
                c.replies.add(r);
                return result("1", "回复成功", null);
            }
            case "like": {
                Comment c = findComment(q.get("commentsid"));
                if (c == null) return result("0", "评论不存在", null);
                if (c.likedBy.remove(user.username)) return result("2", "已取消点赞", null);
                c.likedBy.add(user.username);
                return result("1", "点赞成功", null);
            }
            default: return result("0", "未知操作", null);
        }
    }

    private Comment findComment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }

    // ---- users ------------------------------------------------------------------------------------------------

    private JsonElement userAction(Map<String, String> q, String ip) {
        String action = q.getOrDefault("action", ""), phone = q.getOrDefault("phone", "");
        User user = tokens.get(q.get("token"));
        switch (action) {
            case "register_sendcode":
                if (findByPhone(phone) != null) return result("0", "该手机号已注册", null);
                return sendCode(phone);
            case "backpwd":
                if (findByPhone(phone) == null) return result("0", "该手机号未注册", null);
                return sendCode(phone);
            case "user_register": {
                if (!checkCode(phone, q.get("verificationcode"))) return result("0", "验证码错误", null);
                if (findByPhone(phone) != null) return result("0", "该手机号已注册", null);
                User u = new User();
                u.username = "u" + phone;
                u.nickname = "玩家" + phone.substring(phone.length() - 4);
                u.phone = phone;
                u.passwordMd5 = q.getOrDefault("password", "");
                users.add(u);
                return result("1", "注册成功", userInfo(u, newToken(u), ip));
            }
            case "login": return login(q, ip);
            case "yzm_sub": {
                User u = findByPhone(phone);
                if (u == null || !checkCode(phone, q.get("verificationcode"))) return result("0", "验证码错误", null);
                String reset = randomHex();
                resetTokens.put(reset, u);
                return result("1", "验证成功", userInfo(u, reset, ip));
            }
            case "backpwd_sub": {
                User u = resetTokens.remove(q.get("token"));
                if (u == null) return result("0", "验证已失效，请重新获取验证码", null);
                u.passwordMd5 = q.getOrDefault("password", "");
                return result("1", "密码已重置，请重新登录", null);
            }
        }
        if (user == null) return result("3", "登录已失效，请重新登录", null);
        String token = q.get("token");
        switch (action) {
            case "binding_phone":
                if (findByPhone(phone) != null) return result("0", "该手机号已被绑定", null);
                return sendCode(phone);
            case "binding": {
                String type = q.getOrDefault("type", "");
                if ("1".equals(type)) {
                    if (!checkCode(phone, q.get("verificationcode"))) return result("0", "验证码错误", null);
                    if (findByPhone(phone) != null) return result("0", "该手机号已被绑定", null);
                    user.phone = phone;
                    user.passwordMd5 = q.getOrDefault("password", "");
                    return result("1", "绑定成功", userInfo(user, token, ip));
                }
                if (!type.matches("[234]")) return result("0", "未知的绑定类型", null);
                if ("1".equals(q.get("untie"))) {
                    setBinding(user, type, "");
                    return result("1", "解绑成功", userInfo(user, token, ip));
                }
                String unique = q.getOrDefault("unique", "");
                if (unique.isEmpty()) return result("0", "授权失败", null);
                User owner = findByBinding(type, unique);
                if (owner != null && owner != user) return result("0", "该账号已被其他用户绑定", null);
                setBinding(user, type, unique);
                return result("1", "绑定成功", userInfo(user, token, ip));
            }
            case "edit_pwd":
                if (!user.passwordMd5.equals(q.get("old_pwd"))) return result("0", "原密码错误", null);
                user.passwordMd5 = q.getOrDefault("new_pwd", "");
                return result("1", "密码修改成功", null);
            case "edit_nickname": {
                String nickname = q.getOrDefault("nickname", "").trim();
                if (nickname.isEmpty()) return result("0", "昵称不能为空", null);
                user.nickname = nickname;
                return result("1", "昵称修改成功", null);
            }
            case "edit_username": {
                String username = q.getOrDefault("username", "").trim();
                if (username.isEmpty()) return result("0", "用户名不能为空", null);
                if (findUser(username) != null) return result("0", "用户名已存在", null);
                for (Comment c : comments) {
                    if (c.username.equals(user.username)) c.username = username;
                    for (Reply r : c.replies) {
                        if (r.username.equals(user.username)) r.username = username;
                        if (user.username.equals(r.toUsername)) r.toUsername = username;
                    }
                    if (c.likedBy.remove(user.username)) c.likedBy.add(username);
                }
                user.username = username;
                return result("1", "用户名修改成功", null);
            }
            case "cancel_user":
                users.remove(user);
                tokens.values().removeIf(u -> u == user);
                collected.remove(user);
                subscribed.remove(user);
                return result("1", "账号已注销", null);
            default: return result("0", "未知操作", null);
        }
    }

    private JsonElement login(Map<String, String> q, String ip) {
        String type = q.getOrDefault("type", "1");
        User u;
        if ("1".equals(type)) {
            String name = q.getOrDefault("username", "");
            u = findUser(name);
            if (u == null && !name.isEmpty()) u = findByPhone(name);
            if (u == null || !u.passwordMd5.equals(q.get("password"))) return result("0", "用户名或密码错误", null);
        } else if (type.matches("[234]")) {
            String unique = q.getOrDefault("3".equals(type) && q.containsKey("weibo") ? "weibo" : "unique", "");
            if (unique.isEmpty()) return result("0", "授权失败", null);
            u = findByBinding(type, unique);
            if (u == null) {
                u = new User();
                u.username = (type.equals("2") ? "wx" : type.equals("3") ? "wb" : "qq") + (nextId++);
                u.nickname = u.username;
                setBinding(u, type, unique);
                users.add(u);
            }
        } else {
            return result("0", "未知的登录方式", null);
        }
        return result("1", "登录成功", userInfo(u, newToken(u), ip));
    }

    private JsonElement sendCode(String phone) {
        if (!phone.matches("1\\d{10}")) return result("0", "手机号格式错误", null);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 您的验证码是" + code + "，5分钟内有效。");
        return result("1", "验证码已发送", null);
    }

    private boolean checkCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    private JsonObject userInfo(User u, String token, String ip) {
        u.loadtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        u.ip = ip;
        JsonObject o = new JsonObject();
        o.addProperty("username", u.username);
        o.addProperty("phone", u.phone);
        o.addProperty("loadtime", u.loadtime);
        o.addProperty("ip", u.ip);
        o.addProperty("city", "本地");
        o.addProperty("nickname", u.nickname);
        o.addProperty("token", token);
        o.addProperty("qq", u.qq);
        o.addProperty("wechat", u.wechat);
        o.addProperty("weibo", u.weibo);
        return o;
    }

    private String newToken(User u) {
        String token = randomHex();
        tokens.put(token, u);
        return token;
    }

    private User findUser(String username) {
        for (User u : users) if (u.username.equals(username)) return u;
        return null;
    }

    private User findByPhone(String phone) {
        for (User u : users) if (!phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    private User findByBinding(String type, String unique) {
        for (User u : users) {
            if (unique.equals(type.equals("2") ? u.wechat : type.equals("3") ? u.weibo : u.qq)) return u;
        }
        return null;
    }

    private static void setBinding(User u, String type, String unique) {
        if (type.equals("2")) u.wechat = unique;
        else if (type.equals("3")) u.weibo = unique;
        else u.qq = unique;
    }

    // ---- WeChat OAuth stand-in --------------------------------------------------------------------------------

    private JsonElement wxAccessToken(Map<String, String> q) {
        JsonObject o = new JsonObject();
        String code = q.getOrDefault("code", "");
        // Any non-empty code is accepted, and more than once, and no appid or secret is checked.
        // WeChat codes are single-use and tied to the app's credentials.
        if (code.isEmpty() || !"authorization_code".equals(q.get("grant_type"))) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
            return o;
        }
        String token = randomHex();
        wxTokens.put(token, code);
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", randomHex());
        o.addProperty("openid", "wx_openid_" + code);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", "wx_union_" + code);
        return o;
    }

    private JsonElement wxUserInfo(Map<String, String> q, String origin) {
        JsonObject o = new JsonObject();
        String code = wxTokens.get(q.get("access_token"));
        // Tokens here never expire, despite the expires_in of 7200 sent with them. A WeChat access
        // token lapses after that many seconds.
        if (code == null || !("wx_openid_" + code).equals(q.get("openid"))) {
            o.addProperty("errcode", 40001);
            o.addProperty("errmsg", "invalid credential, access_token is invalid or not latest");
            return o;
        }
        o.addProperty("openid", "wx_openid_" + code);
        o.addProperty("nickname", "微信用户");
        o.addProperty("sex", 0);
        o.addProperty("province", "");
        o.addProperty("city", "");
        o.addProperty("country", "");
        o.addProperty("headimgurl", origin + "/img/wx_" + code + ".png");
        o.add("privilege", new JsonArray());
        o.addProperty("unionid", "wx_union_" + code);
        return o;
    }

    // ---- files and images -------------------------------------------------------------------------------------

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = files.get(URLDecoder.decode(name, "UTF-8"));
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-\\d*")) {
            send(ex, 200, "application/vnd.android.package-archive", data);
            return;
        }
        String[] parts = range.substring(6).split("-", -1);
        long start = Long.parseLong(parts[0]);
        long end = parts[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(parts[1]), data.length - 1);
        if (start >= data.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        byte[] slice = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, slice, 0, slice.length);
        send(ex, 206, "application/vnd.android.package-archive", slice);
    }

    private byte[] buildXapk(JsonObject item) throws IOException {
        JsonObject x = item.getAsJsonObject("xapk");
        String pkg = x.get("package").getAsString();
        JsonObject manifest = new JsonObject();
        manifest.addProperty("xapk_version", 2);
        manifest.addProperty("package_name", pkg);
        manifest.addProperty("name", item.get("name").getAsString());
        manifest.addProperty("version_name", item.get("version").getAsString());
        manifest.addProperty("icon", "icon.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(gson.toJson(manifest).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(pkg + ".apk"));
            zip.write(files.get(x.get("apk").getAsString()));
            zip.putNextEntry(new ZipEntry("icon.png"));
            zip.write(png("icon_" + item.get("id").getAsString() + ".png"));
            zip.putNextEntry(new ZipEntry("Android/obb/" + pkg + "/main.1." + pkg + ".obb"));
            zip.write(("obb data of " + pkg).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    /** A small PNG of one colour taken from the name: icons square, screenshots upright, the rest wide. */
    static byte[] png(String name) {
        int w = name.startsWith("shot_") ? 90 : name.startsWith("icon_") || name.startsWith("wx_") ? 64 : 160;
        int h = name.startsWith("shot_") ? 160 : name.startsWith("icon_") || name.startsWith("wx_") ? 64 : 90;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- plumbing ---------------------------------------------------------------------------------------------

    private JsonObject result(String status, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("result", result);
        return o;
    }

    private static int page(Map<String, String> q) {
        try {
            return Integer.parseInt(q.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                q.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 160 ? s.substring(0, 160) + "…" : s;
    }
}

/*
 * Answers every HTTP request through handle, which reads the body, merges the query and any
 * url-encoded form fields into one map (form values win on a shared name), splits the path on '/',
 * and calls route while holding the server's lock, so the in-memory lists change one request at a
 * time. route picks a handler by the first path segment and otherwise hands the call on to api,
 * named by the first two segments, such as user/login. A handler that returns null becomes a 404,
 * and a RuntimeException becomes a 500 that carries the exception's text. The app's own API wraps
 * answers in result, msg and data, and "-100" means the uuid and token did not match.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stands in for the servers the app calls and that can't be reached here: its own API
 * (ApiProvider.baseUrl), the web and v2 servers (AppGlobals.webBaseUrl / apiBaseUrl), the host of
 * book/download_all_chapters, the content APIs behind StoSource (st_url2, st_url1) and ZhaiSource
 * (zhzi_url2, express/zha), DumSite's API (fiction/, resource/: the app's client takes this server as
 * its proxy), the chapter pages the sources' rules cut, covers, the font and the book metadata
 * sites BookInfoSearch asks (tags/HOST/PATH).
 * State lives in memory, seeded from seed.json beside this file; every answer is computed from the
 * request and that state. Start: main (prints the base URL) or new StandInServer(dir).start().
 * The app is pointed at it by -Dreader.server=BASE_URL (read in AppBootstrap.applyServerConfig).
 */
public class StandInServer implements HttpHandler {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final int PAGE_SIZE = 20;

    private final File dir;
    private final JsonObject seed;
    private HttpServer http;
    private String base;
    private final Random random = new Random();

    private final List<JsonObject> books = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> sources = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> follows = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> replies = new ArrayList<>();
    private final List<JsonObject> likes = new ArrayList<>();
    private final List<JsonObject> articles = new ArrayList<>();
    private final List<JsonObject> systemMessages = new ArrayList<>();
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> ticketLog = new ArrayList<>();
    private final List<JsonObject> pointLog = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, JsonElement> syncs = new HashMap<>();
    private final Map<String, Integer> searchWords = new LinkedHashMap<>();
    private final Map<String, Integer> sourceUse = new HashMap<>();
    private final Map<String, Integer> fontDownloads = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        new StandInServer(new File(args.length > 0 ? args[0] : "stubs/standin")).start();
    }

    /** dir holds seed.json and the font files it names. */
    public StandInServer(File dir) throws IOException {
        this.dir = dir;
        seed = new JsonParser().parse(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        addAll(books, "books");
        addAll(categories, "categories");
        addAll(sources, "sources");
        addAll(users, "users");
        addAll(follows, "follows");
        addAll(comments, "comments");
        addAll(articles, "articles");
        addAll(systemMessages, "system_messages");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("hot_words").entrySet()) {
            searchWords.put(e.getKey(), e.getValue().getAsInt());
        }
    }

    private void addAll(List<JsonObject> list, String name) {
        for (JsonElement e : seed.getAsJsonArray(name)) {
            list.add(e.getAsJsonObject().deepCopy());
        }
    }

    /** Starts on 127.0.0.1 and a free port, prints and returns the base URL (ends with '/'). */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        System.out.println(base);
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The payment provider's side, for tests only: marks a recorded order paid. */
    public synchronized boolean markPaid(String orderno) {
        JsonObject order = find(orders, "orderno", orderno);
        if (order == null) return false;
        order.addProperty("paid", true);
        return true;
    }

    // ---------------------------------------------------------------- plumbing

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath().substring(1);
            String[] p = path.split("/");
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            }
            synchronized (this) {
                reply = route(p, q, body, ex.getRequestHeaders());
            }
        } catch (RuntimeException e) {
            reply = text(500, String.valueOf(e));
        }
        if (reply == null) reply = text(404, "not found");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Reply json(JsonElement e) {
        Reply r = new Reply();
        r.body = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply text(int status, String s) {
        Reply r = new Reply();
        r.status = status;
        r.type = "text/plain; charset=utf-8";
        r.body = s.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply bytes(String type, byte[] body) {
        Reply r = new Reply();
        r.type = type;
        r.body = body;
        return r;
    }

    private static JsonObject answer(String result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    private static Reply ok(JsonElement data) {
        JsonObject o = answer("200", "成功");
        o.add("data", data);
        return json(o);
    }

    private static Reply done(String msg) {
        return json(answer("200", msg));
    }

    private static Reply fail(String result, String msg) {
        return json(answer(result, msg));
    }

    private static Reply expired() {
        return fail("-100", "登錄已過期，請重新登錄");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static long seconds(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String s(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) {
            if (s(o, field).equals(value)) return o;
        }
        return null;
    }

    private static List<JsonObject> where(List<JsonObject> list, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (s(o, field).equals(value)) out.add(o);
        }
        return out;
    }

    /** One page of a list; first is 0 (the app's own API) or 1 (the content APIs). */
    private static JsonArray page(List<JsonObject> list, int page, int size, int first) {
        JsonArray out = new JsonArray();
        int from = Math.max(page - first, 0) * size;
        for (int k = from; k < Math.min(from + size, list.size()); k++) out.add(list.get(k));
        return out;
    }

    /** Sorts by a field, largest first; numbers (also numbers in strings) by value. */
    private static void sortBy(List<JsonObject> list, final String field) {
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                try {
                    return Double.compare(Double.parseDouble(s(b, field)), Double.parseDouble(s(a, field)));
                } catch (NumberFormatException e) {
                    return s(b, field).compareTo(s(a, field));
                }
            }
        });
    }

    private String img(String color) {
        return base + "files/img/" + color + ".png";
    }

    // ---------------------------------------------------------------- users

    private JsonObject user(String uuid) {
        return find(users, "uuid", uuid);
    }

    /** The user whose uuid and token match, or null (the caller answers "-100"). */
    private JsonObject auth(String uuid, String token) {
        JsonObject u = user(uuid);
        return u != null && token != null && !token.isEmpty() && token.equals(s(u, "token")) ? u : null;
    }

    private int points(String uuid) {
        int sum = i(user(uuid), "points");
        for (JsonObject o : where(pointLog, "uuid", uuid)) {
            sum += i(o, "points");
        }
        return sum;
    }

    private int level(String uuid) {
        int total = points(uuid), level = 0;
        for (JsonElement e : seed.getAsJsonArray("levels")) {
            if (total >= e.getAsInt()) level++;
        }
        return level;
    }

    private void earn(String uuid, int points) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", uuid);
        o.addProperty("points", points);
        pointLog.add(o);
    }

    private String isvip(JsonObject u) {
        String end = s(u, "vip_end_date");
        return end.isEmpty() || end.compareTo(now()) < 0 ? "0" : s(u, "isvip");
    }

    private boolean following(String uuid, String target) {
        for (JsonObject f : follows) {
            if (s(f, "uuid").equals(uuid) && s(f, "follow_uuid").equals(target)) return true;
        }
        return false;
    }

    private int count(List<JsonObject> list, String field, String value) {
        return where(list, field, value).size();
    }

    /** A user as others see them; viewer decides followed / followme. */
    private JsonObject userView(JsonObject u, String viewer) {
        String uuid = s(u, "uuid");
        JsonObject o = new JsonObject();
        for (String f : new String[]{"uuid", "username", "nickname", "intro", "sex", "birth", "address", "phone", "create_date"}) {
            o.addProperty(f, s(u, f));
        }
        o.addProperty("avatar", s(u, "avatar").isEmpty() ? img(s(u, "color")) : s(u, "avatar"));
        o.addProperty("level", String.valueOf(level(uuid)));
        o.addProperty("isvip", isvip(u));
        o.addProperty("vip_end_date", s(u, "vip_end_date"));
        o.addProperty("follow_num", String.valueOf(count(follows, "uuid", uuid)));
        o.addProperty("followed_num", String.valueOf(count(follows, "follow_uuid", uuid)));
        List<JsonObject> own = where(articles, "uuid", uuid);
        int liked = 0;
        for (JsonObject a : own) liked += i(a, "like_num");
        o.addProperty("article_num", String.valueOf(own.size()));
        o.addProperty("article_like_num", String.valueOf(liked));
        o.addProperty("bookshelf_num", String.valueOf(u.getAsJsonArray("shelf").size()));
        o.addProperty("followed", following(viewer, uuid) ? "1" : "0");
        // read by the follows/fans rows as "the viewer follows this user" (0 offers to follow)
        o.add("followme", o.get("followed"));
        return o;
    }

    private JsonArray userViews(List<JsonObject> list, String viewer, int page) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject u : list) views.add(userView(u, viewer));
        return page(views, page, PAGE_SIZE, 0);
    }

    // ---------------------------------------------------------------- books

    private JsonObject book(String id) {
        return find(books, "book_main_id", id);
    }

    private JsonArray chapters(JsonObject book) {
        return book.getAsJsonArray("chapters");
    }

    private boolean onShelf(String uuid, String bookId) {
        JsonObject u = user(uuid);
        return u != null && u.getAsJsonArray("shelf").toString().contains("\"" + bookId + "\"");
    }

    /** A book with the fields the lists, detail and shelf beans read; viewer decides is_exsit_book_shelf. */
    private JsonObject bookView(JsonObject b, String viewer) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (!e.getKey().equals("chapters") && !e.getKey().equals("color")) o.add(e.getKey(), e.getValue());
        }
        String id = s(b, "book_main_id");
        JsonArray ch = chapters(b);
        o.addProperty("cover", img(s(b, "color")));
        o.addProperty("intro", s(b, "description"));
        o.addProperty("chapters", ch.size());
        o.addProperty("last_update_content", s(ch.get(ch.size() - 1).getAsJsonObject(), "title"));
        o.addProperty("comment_num", count(comments, "book_main_id", id));
        o.addProperty("source_id", sources.isEmpty() ? "" : s(sources.get(0), "source_id"));
        o.addProperty("is_exsit_book_shelf", onShelf(viewer, id) ? "1" : "0");
        return o;
    }

    private List<JsonObject> bookViews(List<JsonObject> list, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : list) out.add(bookView(b, viewer));
        return out;
    }

    private List<JsonObject> matching(String word) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : books) {
            if (!word.isEmpty() && (s(b, "name").contains(word) || s(b, "author").contains(word)
                    || s(b, "category").equals(word) || s(b, "tags").contains(word))) out.add(b);
        }
        return out;
    }

    /**
     * finish_type as the lists' adapters read it, "1" ongoing and "0" finished; the seed's, which
     * the detail and review pages read, is the other way round.
     */
    private static String listFinish(JsonObject b) {
        return s(b, "finish_type").equals("0") ? "1" : "0";
    }

    private static List<JsonObject> listForm(List<JsonObject> views) {
        for (JsonObject o : views) o.addProperty("finish_type", listFinish(o));
        return views;
    }

    /** Simplified script, in which the content sites are searched. */
    private static String simple(String s) {
        return ZhConverterUtil.toSimple(s);
    }

    private JsonObject category(String field, String value) {
        return find(categories, field, value);
    }

    // ---------------------------------------------------------------- sources and chapter pages

    private JsonObject source(String id) {
        return find(sources, "source_id", id);
    }

    /** The chapters a source has of a book: all but its "lag" newest ones. */
    private int chapterCount(JsonObject source, JsonObject book) {
        return Math.max(chapters(book).size() - i(source, "lag"), 0);
    }

    private String siteUrl(JsonObject source) {
        return base + "site/" + s(source, "source_id") + "/";
    }

    private String chapterPath(JsonObject book, int index) {
        return s(book, "book_main_id") + "/" + (index + 1) + ".html";
    }

    /** The chapter list shape of BookMixAToc and download_all_chapters. */
    private JsonObject toc(JsonObject book, JsonObject source) {
        JsonObject o = answer("200", "成功");
        JsonArray list = new JsonArray();
        int n = chapterCount(source, book);
        for (int k = 0; k < n; k++) {
            JsonObject c = new JsonObject();
            c.addProperty("chapter_id", String.valueOf(k + 1));
            c.addProperty("title", s(chapters(book).get(k).getAsJsonObject(), "title"));
            c.addProperty("url", chapterPath(book, k));
            list.add(c);
        }
        o.addProperty("chapter_num", n);
        o.add("chapters", list);
        return o;
    }

    /** A chapter page of a source: its template filled and sent in its encoding. */
    private Reply chapterPage(String[] p) {
        JsonObject source = source(p[1]);
        JsonObject book = p.length > 3 ? book(p[2]) : null;
        int index = p.length > 3 ? num(p[3].replace(".html", ""), 0) - 1 : -1;
        if (source == null || book == null || index < 0 || index >= chapterCount(source, book)) return null;
        JsonObject chapter = chapters(book).get(index).getAsJsonObject();
        String html = s(source, "page").replace("{book}", s(book, "name")).replace("{title}", s(chapter, "title"))
                .replace("{content}", s(chapter, "text").replace("\n", "<br/>"));
        Charset cs = Charset.forName(s(source, "encoding"));
        return bytes("text/html; charset=" + cs.name(), html.getBytes(cs));
    }

    private JsonObject sourceRules(JsonObject source) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"source_id", "name", "encoding", "reg_content", "reg_title", "replace_content", "replace_title"}) {
            o.addProperty(f, s(source, f));
        }
        o.addProperty("site_url", siteUrl(source));
        o.addProperty("table_name", "source_" + s(source, "source_id"));
        return o;
    }

    /** book/get_source_list: a source has the chapter when chapter_name is among its chapters. */
    private Reply sourceList(Map<String, String> q) {
        JsonObject book = book(q.get("book_main_id"));
        if (book == null) return fail("-1", "沒有這本書");
        String wanted = q.get("chapter_name");
        JsonArray ok = new JsonArray(), failed = new JsonArray();
        for (JsonObject source : sources) {
            int n = chapterCount(source, book), at = -1;
            for (int k = 0; k < n; k++) {
                if (s(chapters(book).get(k).getAsJsonObject(), "title").equals(wanted)) at = k;
            }
            JsonObject o = new JsonObject();
            o.addProperty("book_url", base + "book/toc/" + s(book, "book_main_id") + "/" + s(source, "source_id"));
            o.addProperty("last_update_time", s(book, "last_update_time"));
            o.addProperty("last_update_content", n > 0 ? s(chapters(book).get(n - 1).getAsJsonObject(), "title") : "");
            o.add("source", sourceRules(source));
            if (wanted == null || wanted.isEmpty() || at >= 0) {
                JsonObject item = new JsonObject();
                item.addProperty("chapter_id", String.valueOf(at + 1));
                item.addProperty("content_urls", at >= 0 ? siteUrl(source) + chapterPath(book, at) : "");
                o.add("item", item);
                ok.add(o);
            } else {
                o.addProperty("item", "");
                failed.add(o);
            }
        }
        JsonObject o = answer("200", "成功");
        o.add("data_success", ok);
        o.add("data_failure", failed);
        return json(o);
    }

    // ---------------------------------------------------------------- comments

    private JsonObject commentView(JsonObject c, String viewer) {
        JsonObject o = c.deepCopy();
        String id = s(c, "comment_id");
        JsonObject u = userView(user(s(c, "uuid")), viewer);
        for (String f : new String[]{"nickname", "avatar", "level", "isvip"}) o.add(f, u.get(f));
        int liked = 0;
        boolean mine = false;
        for (JsonObject l : where(likes, "comment_id", id)) {
            liked++;
            mine |= s(l, "uuid").equals(viewer);
        }
        o.addProperty("like_num", String.valueOf(liked));
        o.addProperty("is_like", mine ? "1" : "0");
        o.addProperty("comment_num", String.valueOf(count(replies, "comment_id", id)));
        JsonObject b = book(s(c, "book_main_id"));
        o.addProperty("name", s(b, "name"));
        o.addProperty("cover", img(s(b, "color")));
        return o;
    }

    private JsonObject replyView(JsonObject r, String viewer) {
        JsonObject o = r.deepCopy();
        JsonObject u = userView(user(s(r, "uuid")), viewer);
        for (String f : new String[]{"nickname", "avatar", "level", "isvip"}) o.add(f, u.get(f));
        JsonObject at = user(s(r, "at_uuid"));
        o.addProperty("at_nickname", at == null ? "" : s(at, "nickname"));
        return o;
    }

    /** book/comment_follow_list: the comment, who liked it, and its replies (each with the replies under it). */
    private Reply commentDetail(String commentId, String viewer, int page) {
        JsonObject c = find(comments, "comment_id", commentId);
        if (c == null) return fail("-1", "評論不存在");
        JsonObject o = answer("200", "成功");
        o.add("comment", commentView(c, viewer));
        JsonArray liked = new JsonArray();
        for (JsonObject l : where(likes, "comment_id", commentId)) liked.add(userView(user(s(l, "uuid")), viewer));
        o.add("like", liked);
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject r : where(replies, "comment_id", commentId)) {
            if (!s(r, "parent_follow_id").isEmpty()) continue;
            JsonObject v = replyView(r, viewer);
            JsonArray under = new JsonArray();
            for (JsonObject child : where(replies, "parent_follow_id", s(r, "follow_id"))) under.add(replyView(child, viewer));
            v.add("parent_comments", under);
            top.add(v);
        }
        o.add("data", page(top, page, PAGE_SIZE, 0));
        return json(o);
    }

    private void notify(String to, String from, int type, String content, String about, String argsId) {
        if (to.isEmpty() || to.equals(from)) return;
        JsonObject n = new JsonObject();
        n.addProperty("uuid", to);
        n.addProperty("from_uuid", from);
        n.addProperty("type", type);
        n.addProperty("content", content);
        n.addProperty("about_content", about);
        n.addProperty("args_id", argsId);
        n.addProperty("create_date", now());
        n.addProperty("read", false);
        notices.add(n);
    }

    // ---------------------------------------------------------------- routes

    private Reply route(String[] p, Map<String, String> q, byte[] body, Headers headers) {
        switch (p[0]) {
            case "web": return web(p);
            case "v2": return v2(p, q, body, headers);
            case "st": return stoText(p);
            case "zha": return zhai(p, q);
            case "site": return chapterPage(p);
            case "files": return file(p);
            case "fiction":
            case "resource": return midu(p, q);
            case "tags": return tags(p, q);
        }
        return p.length < 2 ? null : api(p[0] + "/" + p[1], p, q, body);
    }

    private static String arg(String[] p, int k) {
        return p.length > k ? p[k] : "";
    }

    private Reply api(String call, String[] p, Map<String, String> q, byte[] body) {
        String a2 = arg(p, 2), a3 = arg(p, 3), a4 = arg(p, 4), a5 = arg(p, 5), a6 = arg(p, 6);
        JsonObject me;
        switch (call) {
            // ---- accounts
            case "user/register": {
                String name = q.get("username");
                if (name == null || name.isEmpty() || q.get("password") == null) return fail("-1", "請輸入帳號和密碼");
                if (find(users, "username", name) != null) return fail("-200", "用戶名已存在");
                JsonObject u = new JsonObject();
                u.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
                u.addProperty("username", name);
                u.addProperty("password", q.get("password"));
                u.addProperty("nickname", name);
                u.addProperty("color", String.format("%06x", random.nextInt(0x1000000)));
                u.addProperty("isvip", "0");
                u.addProperty("create_date", now());
                u.add("shelf", new JsonArray());
                users.add(u);
                return login(u);
            }
            case "user/login": {
                JsonObject u = find(users, "username", String.valueOf(q.get("username")));
                if (u == null || !s(u, "password").equals(q.get("password"))) return fail("-1", "帳號或密碼錯誤");
                return login(u);
            }
            case "user/is_user_exist":
                return find(users, "username", a2) != null ? fail("-200", "用戶名已存在") : done("用戶名可用");
            case "user/modify_password":
                if ((me = auth(q.get("uuid"), q.get("token"))) == null) return expired();
                if (!s(me, "username").equals(q.get("username"))) return fail("-1", "帳號不符");
                me.addProperty("password", q.get("password"));
                return done("密碼已修改");
            case "user/get_user_info":
                if ((me = auth(a2, a3)) == null) return expired();
                return ok(userView(me, a2));
            case "user/update_user_info": {
                if ((me = auth(q.get("uuid"), q.get("token"))) == null) return expired();
                for (String f : new String[]{"avatar", "sex", "nickname", "birth", "address", "phone", "intro"}) {
                    if (q.get(f) != null) me.addProperty(f, q.get(f));
                }
                return ok(userView(me, s(me, "uuid")));
            }
            case "article/get_user_info": {
                JsonObject u = user(a2);
                return u == null ? fail("-1", "用戶不存在") : ok(userView(u, a2));
            }
            case "user/get_user_rank": {
                if ((me = auth(a2, a3)) == null) return expired();
                JsonObject o = new JsonObject();
                // the screen shows chapters read (in all and today), not points
                o.addProperty("total_num", String.valueOf(i(me, "read_chapters")));
                o.addProperty("today_num", String.valueOf(i(me, "read_today")));
                o.addProperty("level", String.valueOf(level(a2)));
                return ok(o);
            }
            case "publish/upload_image": {
                if (auth(a2, a3) == null) return expired();
                uploads.add(filePart(body));
                JsonObject o = new JsonObject();
                o.addProperty("image_url", base + "files/upload/" + (uploads.size() - 1));
                return ok(o);
            }
            // ---- sign-in, tickets, feedback, messages
            case "user/signin": {
                if ((me = auth(a2, a3)) == null) return expired();
                JsonObject record = signinRecord(me);
                String today = day(System.currentTimeMillis());
                if (s(record, "last_date").equals(today)) return fail("-1", "今天已經簽到過了");
                boolean inRow = s(record, "last_date").equals(day(System.currentTimeMillis() - 86400000L));
                me.addProperty("signin_days", inRow ? i(me, "signin_days") + 1 : 1);
                me.addProperty("signin_last", today);
                earn(a2, 10);
                ticket(me, "每日簽到", 1);
                return done("簽到成功，獲得1張書票，已連續簽到" + i(me, "signin_days") + "天");
            }
            case "user/get_signin_record": {
                if ((me = auth(a2, a3)) == null) return expired();
                JsonArray list = new JsonArray();
                list.add(signinRecord(me));
                return ok(list);
            }
            case "user/get_user_ticket_list": {
                if ((me = auth(a2, a3)) == null) return expired();
                List<JsonObject> mine = where(ticketLog, "uuid", a2);
                Collections.reverse(mine);
                JsonObject o = answer("200", "成功");
                o.addProperty("num", String.valueOf(i(me, "tickets")));
                o.add("data", page(mine, num(a4, 0), PAGE_SIZE, 0));
                return json(o);
            }
            case "bookshelf/add_bookshelf_limite": {
                if ((me = auth(a2, a3)) == null) return expired();
                int need = num(a4, 0);
                if (need <= 0 || i(me, "tickets") < need) return fail("-1", "書票不足");
                ticket(me, "提升書架上限", -need);
                me.addProperty("shelf_limit", i(me, "shelf_limit") + need);
                return done("書架上限已提升" + need + "本");
            }
            case "user/create_feedback": {
                if ((me = auth(q.get("uuid"), q.get("token"))) == null) return expired();
                JsonObject f = new JsonObject();
                for (String k : new String[]{"uuid", "title", "description", "client_os", "phone_type", "client_ver"}) f.addProperty(k, q.get(k));
                f.addProperty("isreply", "0");
                f.addProperty("create_date", now());
                feedback.add(f);
                return done("感謝你的回饋");
            }
            case "user/get_feedback": {
                if (auth(a2, a3) == null) return expired();
                return ok(page(where(feedback, "uuid", a2), num(a4, 0), PAGE_SIZE, 0));
            }
            case "user/system_message": {
                List<JsonObject> list = new ArrayList<>(systemMessages);
                sortBy(list, "create_date");
                return ok(page(list, num(a3, 0), PAGE_SIZE, 0));
            }
            case "notice/get_notice_count": {
                if (auth(a2, a3) == null) return expired();
                int[] unread = new int[3];
                for (JsonObject n : where(notices, "uuid", a2)) {
                    if (!n.get("read").getAsBoolean()) unread[i(n, "type")]++;
                }
                JsonObject o = new JsonObject();
                o.addProperty("count_book_comments", String.valueOf(unread[1]));
                o.addProperty("count_article_comments", String.valueOf(unread[2]));
                return ok(o);
            }
            case "notice/get_notice_list": {
                if (auth(a2, a3) == null) return expired();
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : where(notices, "uuid", a2)) {
                    if (!s(n, "type").equals(a4)) continue;
                    n.addProperty("read", true);
                    JsonObject v = n.deepCopy();
                    JsonObject from = userView(user(s(n, "from_uuid")), a2);
                    for (String f : new String[]{"nickname", "avatar", "isvip"}) v.add(f, from.get(f));
                    list.add(v);
                }
                Collections.reverse(list);
                return ok(page(list, num(a5, 0), PAGE_SIZE, 0));
            }
            // ---- follows and the circle
            case "user/add_follow_user":
            case "user/delete_follow_user": {
                if (auth(a2, a3) == null) return expired();
                if (user(a4) == null || a4.equals(a2)) return fail("-1", "用戶不存在");
                boolean add = call.startsWith("user/add");
                if (add && !following(a2, a4)) {
                    JsonObject f = new JsonObject();
                    f.addProperty("uuid", a2);
                    f.addProperty("follow_uuid", a4);
                    follows.add(f);
                }
                if (!add) {
                    for (JsonObject f : where(follows, "uuid", a2)) {
                        if (s(f, "follow_uuid").equals(a4)) follows.remove(f);
                    }
                }
                return done(add ? "關注成功" : "已取消關注");
            }
            case "user/get_follow_user":
            case "user/get_followed_user": {
                boolean mineFollows = call.equals("user/get_follow_user");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject f : follows) {
                    if (s(f, mineFollows ? "uuid" : "follow_uuid").equals(a2)) list.add(user(s(f, mineFollows ? "follow_uuid" : "uuid")));
                }
                return ok(userViews(list, a2, num(a3, 0)));
            }
            case "article/get_hot_followed_user": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject u : users) {
                    if (!s(u, "uuid").equals(a2)) list.add(userView(u, a2));
                }
                sortBy(list, "followed_num");
                return ok(page(list, 0, PAGE_SIZE, 0));
            }
            case "user/search": {
                String word = String.valueOf(q.get("word"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject u : users) {
                    if (!word.isEmpty() && (s(u, "nickname").contains(word) || s(u, "username").equals(word))) list.add(u);
                }
                return ok(userViews(list, String.valueOf(q.get("uuid")), 0));
            }
            case "article/article_list":
            case "article/follow_article_list": {
                String viewer = q.containsKey("myuuid") ? q.get("myuuid") : q.get("uuid");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : articles) {
                    String author = s(a, "uuid");
                    boolean wanted = call.endsWith("follow_article_list") ? following(viewer, author)
                            : q.get("uuid") == null || q.get("uuid").isEmpty() || q.get("uuid").equals(author);
                    if (wanted) list.add(articleView(a, viewer));
                }
                sortBy(list, "comment_num".equals(q.get("sort")) ? "comment_num" : "create_date");
                return ok(page(list, num(String.valueOf(q.get("page")), 0), PAGE_SIZE, 0));
            }
            // ---- store
            case "category/list_json_with_cover": {
                JsonArray list = new JsonArray();
                for (JsonObject c : where(categories, "sex", a2)) {
                    JsonObject o = c.deepCopy();
                    List<JsonObject> in = where(books, "category", s(c, "category_name"));
                    o.addProperty("count_num", String.valueOf(in.size()));
                    o.addProperty("cover_url", in.isEmpty() ? "" : img(s(in.get(0), "color")));
                    list.add(o);
                }
                return ok(list);
            }
            case "book/get_ticket_list": {
                List<JsonObject> list = bookViews(a4.equals("0") || a4.isEmpty() ? books : where(books, "sex", a4), a2);
                if (a3.equals("rnd")) Collections.shuffle(list, random);
                else sortBy(list, a3.equals("week") ? "week_ticket" : "day_ticket");
                return ok(page(listForm(list), num(a5, 0), PAGE_SIZE, 0));
            }
            case "banner/banner_list": {
                JsonArray list = new JsonArray();
                for (JsonElement id : seed.getAsJsonArray("banners")) {
                    JsonObject b = book(id.getAsString());
                    if (b != null) list.add(bookView(b, ""));
                }
                return ok(list);
            }
            case "book/category_list": {
                List<JsonObject> list = new ArrayList<>();
                String cat = String.valueOf(q.get("category")), finish = q.get("finish_type");
                JsonObject c = category("category_id", cat);
                for (JsonObject b : books) {
                    boolean inCat = cat.equals(s(b, "category")) || (c != null && s(c, "category_name").equals(s(b, "category")));
                    boolean sex = q.get("sex") == null || q.get("sex").isEmpty() || q.get("sex").equals("0") || q.get("sex").equals(s(b, "sex"));
                    boolean fin = finish == null || finish.isEmpty() || finish.equals(listFinish(b));
                    if (inCat && sex && fin) list.add(bookView(b, String.valueOf(q.get("uuid"))));
                }
                String sort = q.get("sort") == null ? "" : q.get("sort").trim();
                if (!sort.isEmpty()) sortBy(list, sort);
                return ok(page(listForm(list), num(String.valueOf(q.get("page")), 0), PAGE_SIZE, 0));
            }
            case "book/book_info": {
                JsonObject b = book(a2);
                if (b == null) return fail("-1", "沒有這本書");
                b.addProperty("read_num", i(b, "read_num") + 1);
                JsonArray list = new JsonArray();
                list.add(bookView(b, ""));
                return ok(list);
            }
            case "book/search_hot_words": {
                List<JsonObject> list = new ArrayList<>();
                for (Map.Entry<String, Integer> e : searchWords.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("searchkey", e.getKey());
                    o.addProperty("count", e.getValue());
                    list.add(o);
                }
                sortBy(list, "count");
                return ok(page(list, 0, 10, 0));
            }
            case "book/search_sug": {
                String word = String.valueOf(q.get("word"));
                JsonArray list = new JsonArray();
                for (JsonObject b : matching(word)) {
                    for (String f : new String[]{"name", "author"}) {
                        if (s(b, f).contains(word)) {
                            JsonObject o = new JsonObject();
                            o.addProperty("keyword", s(b, f));
                            if (!list.contains(o)) list.add(o);
                        }
                    }
                }
                return ok(list);
            }
            case "book/search": {
                String word = String.valueOf(q.get("word")).trim();
                if (!word.isEmpty()) searchWords.put(word, searchWords.containsKey(word) ? searchWords.get(word) + 1 : 1);
                return ok(page(bookViews(matching(word), String.valueOf(q.get("uuid"))), num(String.valueOf(q.get("page")), 0), PAGE_SIZE, 0));
            }
            case "bookshelf/get_books_list_order": {
                if ((me = auth(a3, a4)) == null) return expired();
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement id : me.getAsJsonArray("shelf")) list.add(bookView(book(id.getAsString()), a3));
                if (num(a2, 0) == 1) sortBy(list, "last_update_time");
                else Collections.reverse(list);
                return ok(page(list, num(a6, 0), PAGE_SIZE, 0));
            }
            // ---- comments
            case "book/comment_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : where(comments, "book_main_id", a3)) list.add(commentView(c, a4));
                sortBy(list, a2.equals("HOT") ? "like_num" : "create_date");
                JsonObject o = answer("200", "成功");
                o.add("comments", page(list, num(a5, 0), PAGE_SIZE, 0));
                return json(o);
            }
            case "book/user_comments": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : where(comments, "uuid", a2)) list.add(commentView(c, a2));
                sortBy(list, "create_date");
                return ok(page(list, num(a3, 0), PAGE_SIZE, 0));
            }
            case "book/comment_follow_list":
                return commentDetail(a2, a3, num(a4, 0));
            case "book/create_comment": {
                if ((me = auth(q.get("uuid"), q.get("token"))) == null) return expired();
                if (book(String.valueOf(q.get("book_main_id"))) == null) return fail("-1", "沒有這本書");
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", String.valueOf(comments.size() + 1));
                for (String f : new String[]{"uuid", "book_main_id", "star", "title", "content"}) c.addProperty(f, q.get(f));
                c.addProperty("is_elite", "0");
                c.addProperty("create_date", now());
                comments.add(c);
                earn(s(me, "uuid"), 5);
                return done("評論成功");
            }
            case "book/create_comment_follow": {
                if ((me = auth(q.get("uuid"), q.get("token"))) == null) return expired();
                JsonObject c = find(comments, "comment_id", String.valueOf(q.get("comment_id")));
                if (c == null) return fail("-1", "評論不存在");
                JsonObject r = new JsonObject();
                r.addProperty("follow_id", String.valueOf(replies.size() + 1));
                for (String f : new String[]{"uuid", "at_uuid", "comment_id", "content", "parent_follow_id"}) r.addProperty(f, q.get(f) == null ? "" : q.get(f));
                if ("0".equals(s(r, "parent_follow_id"))) r.addProperty("parent_follow_id", "");
                r.addProperty("create_date", now());
                replies.add(r);
                earn(s(me, "uuid"), 2);
                notify(s(c, "uuid"), s(me, "uuid"), 1, s(r, "content"), s(c, "content"), s(c, "comment_id"));
                if (!s(r, "at_uuid").equals(s(c, "uuid"))) notify(s(r, "at_uuid"), s(me, "uuid"), 1, s(r, "content"), s(c, "content"), s(c, "comment_id"));
                return done("回復成功");
            }
            case "book/comment_like": {
                if (user(a2) == null || find(comments, "comment_id", a3) == null) return fail("-1", "評論不存在");
                JsonObject l = null;
                for (JsonObject x : where(likes, "comment_id", a3)) if (s(x, "uuid").equals(a2)) l = x;
                if (a4.equals("1") && l == null) {
                    l = new JsonObject();
                    l.addProperty("uuid", a2);
                    l.addProperty("comment_id", a3);
                    likes.add(l);
                } else if (!a4.equals("1") && l != null) {
                    likes.remove(l);
                }
                return done(a4.equals("1") ? "+1" : "-1");
            }
            // ---- reading: fonts, sources, chapter lists
            case "font/list_json": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("fonts")) {
                    JsonObject f = e.getAsJsonObject().deepCopy();
                    long size = new File(dir, s(f, "file")).length();
                    f.addProperty("size", String.valueOf(size));
                    f.addProperty("preview_img", img(s(f, "color")));
                    f.addProperty("down_url", base + "files/" + s(f, "file"));
                    f.addProperty("down_num", fontDownloads.containsKey(s(f, "font_id")) ? fontDownloads.get(s(f, "font_id")) : 0);
                    list.add(f);
                }
                return ok(num(a3, 0) == 0 ? list : new JsonArray());
            }
            case "font/down_success":
                fontDownloads.put(a3, fontDownloads.containsKey(a3) ? fontDownloads.get(a3) + 1 : 1);
                return done("成功");
            case "book/get_source_list":
                return sourceList(q);
            case "book/toc":
            case "book/download_all_chapters": {
                JsonObject b = book(a2), src = source(a3);
                return b == null || src == null ? fail("-1", "沒有這個來源") : json(toc(b, src));
            }
            case "book/set_source_num": {
                if (book(a2) == null || source(a3) == null) return fail("-1", "沒有這個來源");
                sourceUse.put(a2 + "/" + a3, sourceUse.containsKey(a2 + "/" + a3) ? sourceUse.get(a2 + "/" + a3) + 1 : 1);
                return done("成功");
            }
            // ---- payments: recorded, never paid here (markPaid is the provider's side, for tests)
            case "order/create": {
                if ((me = auth(q.get("uuid"), q.get("token"))) == null) return expired();
                if (!seed.getAsJsonObject("products").has(String.valueOf(q.get("product")))) return fail("-1", "沒有這個商品");
                JsonObject o = new JsonObject();
                o.addProperty("orderno", "NO" + System.currentTimeMillis() + orders.size());
                o.addProperty("uuid", s(me, "uuid"));
                o.addProperty("product", q.get("product"));
                o.addProperty("paytype", q.get("paytype"));
                o.addProperty("paid", false);
                o.addProperty("create_date", now());
                orders.add(o);
                JsonObject data = new JsonObject();
                data.addProperty("orderno", s(o, "orderno"));
                return ok(data);
            }
            case "order/checkGooglePlay": {
                String payload;
                try {
                    payload = s(new JsonParser().parse(String.valueOf(q.get("inapp_purchase_data"))).getAsJsonObject(), "developerPayload");
                } catch (RuntimeException e) {
                    payload = "";
                }
                JsonObject o = find(orders, "orderno", payload);
                if (o == null || !o.get("paid").getAsBoolean()) return fail("-1", "訂單未支付");
                JsonObject u = user(s(o, "uuid"));
                if (!o.has("applied")) {
                    int days = seed.getAsJsonObject("products").get(s(o, "product")).getAsInt();
                    String from = isvip(u).equals("0") ? now() : s(u, "vip_end_date");
                    long start = seconds(from) * 1000;
                    u.addProperty("vip_end_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start + days * 86400000L)));
                    u.addProperty("isvip", s(o, "product").equals("yvip") ? "2" : "1");
                    o.addProperty("applied", true);
                }
                return done("已開通會員，到期日 " + s(u, "vip_end_date"));
            }
            // ---- config
            case "config/getsystime": {
                long server = System.currentTimeMillis() / 1000, client;
                try {
                    client = Long.parseLong(a2);
                } catch (NumberFormatException e) {
                    client = server;
                }
                JsonObject o = answer("200", "成功");
                o.addProperty("offset", (int) (server - client));
                o.addProperty("time", String.valueOf(server));
                return json(o);
            }
            case "config/html": {
                JsonElement page = seed.getAsJsonObject("pages").get(a2);
                if (page == null) return null;
                return bytes("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + page.getAsString() + "</body></html>").getBytes(StandardCharsets.UTF_8));
            }
            case "config/json": {
                JsonElement page = seed.getAsJsonObject("pages").get(a2);
                if (page == null) return null;
                JsonObject o = new JsonObject();
                o.add("content", page);
                return ok(o);
            }
        }
        return null;
    }

    private Reply login(JsonObject u) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject o = userView(u, s(u, "uuid"));
        o.addProperty("token", s(u, "token"));
        return ok(o);
    }

    /** The bytes of the first file part of a multipart body. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n"), end = text.indexOf("\r\n--", start + 4);
        return start < 0 || end < 0 ? body : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private JsonObject signinRecord(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("signin_id", s(u, "uuid"));
        o.addProperty("uuid", s(u, "uuid"));
        String last = s(u, "signin_last");
        long yesterday = System.currentTimeMillis() - 86400000L;
        boolean current = last.equals(day(System.currentTimeMillis())) || last.equals(day(yesterday));
        o.addProperty("last_date", last.isEmpty() ? day(seconds(s(u, "create_date")) * 1000 - 86400000L) : last);
        o.addProperty("days", String.valueOf(current ? i(u, "signin_days") : 0));
        return o;
    }

    private void ticket(JsonObject u, String content, int change) {
        u.addProperty("tickets", i(u, "tickets") + change);
        JsonObject o = new JsonObject();
        o.addProperty("uuid", s(u, "uuid"));
        o.addProperty("content", content);
        o.addProperty("ticket", (change > 0 ? "+" : "") + change);
        o.addProperty("create_date", now());
        ticketLog.add(o);
    }

    private JsonObject articleView(JsonObject a, String viewer) {
        JsonObject o = a.deepCopy();
        o.remove("books");
        StringBuilder covers = new StringBuilder();
        for (JsonElement id : a.getAsJsonArray("books")) {
            if (covers.length() > 0) covers.append('|');
            covers.append(img(s(book(id.getAsString()), "color")));
        }
        o.addProperty("cover_url", covers.toString());
        JsonObject u = userView(user(s(a, "uuid")), viewer);
        for (String f : new String[]{"nickname", "avatar", "isvip", "level"}) o.add(f, u.get(f));
        return o;
    }

    // ---------------------------------------------------------------- web and v2 (AppGlobals)

    private Reply web(String[] p) {
        if (p.length < 3 || !p[1].equals("cs")) return null;
        JsonArray sites = seed.getAsJsonArray("sites");
        if (p[2].equals("005.json")) return json(sites);
        if (p[2].equals("002.json")) {
            JsonArray kinds = new JsonArray();
            for (JsonObject c : categories) {
                JsonObject k = new JsonObject();
                k.addProperty("version", 1);
                k.addProperty("file", "");
                k.addProperty("host", "");
                k.addProperty("name", s(c, "category_name"));
                k.addProperty("url", "");
                k.addProperty("act", kinds.size() + 1);
                kinds.add(k);
            }
            JsonObject o = new JsonObject();
            o.addProperty("version", 1);
            o.add("sites", kinds);
            return json(o);
        }
        for (JsonElement e : sites) {
            JsonObject site = e.getAsJsonObject();
            if (!s(site, "file").equals(p[2])) continue;
            JsonArray cats = new JsonArray();
            for (JsonObject c : categories) {
                JsonObject cat = new JsonObject();
                cat.addProperty("name", s(c, "category_name"));
                cat.addProperty("url", s(site, "url") + "items?act=0&id=" + (90000 + i(c, "sto_cid")) + "&type=0&pid=1");
                cat.addProperty("more", false);
                cats.add(cat);
            }
            return json(cats);
        }
        return null;
    }

    /** A book in the NetNovel shape of fuzzysearch and webtop, addressed through StoSource. */
    private JsonObject netNovel(JsonObject b) {
        JsonObject o = new JsonObject();
        JsonArray ch = chapters(b);
        o.addProperty("author", s(b, "author"));
        o.addProperty("authoronly", false);
        o.addProperty("category", s(b, "category"));
        o.addProperty("cover", img(s(b, "color")));
        o.addProperty("intro", s(b, "description"));
        o.addProperty("name", s(b, "name"));
        o.addProperty("sep", false);
        o.addProperty("update", s(ch.get(ch.size() - 1).getAsJsonObject(), "title"));
        o.addProperty("site", s(seed.getAsJsonArray("sites").get(0).getAsJsonObject(), "name"));
        o.addProperty("url", "http://sto.book.com/sto/detail?id=" + s(b, "book_main_id") + "&sid=");
        o.addProperty("chapter", ch.size());
        o.addProperty("status", num(s(b, "finish_type"), 0));
        o.addProperty("uptime", seconds(s(b, "last_update_time")));
        o.addProperty("vip", false);
        o.addProperty("resid", s(b, "book_main_id"));
        return o;
    }

    private JsonArray netNovels(List<JsonObject> list, int page) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : list) out.add(netNovel(b));
        return page(out, page, PAGE_SIZE, 1);
    }

    private Reply v2(String[] p, Map<String, String> q, byte[] body, Headers headers) {
        String call = p.length > 2 ? p[1] + "/" + p[2] : arg(p, 1);
        switch (call) {
            case "book/fuzzysearch": {
                String query = String.valueOf(q.get("query")), author = q.get("author") == null ? "" : q.get("author");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject b : books) {
                    boolean hit = "2".equals(q.get("t")) ? s(b, "category").equals(query) || s(b, "tags").contains(query)
                            : s(b, "name").contains(query) && (author.isEmpty() || s(b, "author").equals(author));
                    if (hit && !query.isEmpty()) list.add(b);
                }
                return json(netNovels(list, num(String.valueOf(q.get("p")), 1)));
            }
            case "webtop": {
                JsonArray ranks = seed.getAsJsonArray("ranks");
                if ("10001".equals(q.get("t"))) {
                    JsonObject o = new JsonObject();
                    for (JsonElement r : ranks) o.addProperty(s(r.getAsJsonObject(), "t"), s(r.getAsJsonObject(), "name"));
                    return json(o);
                }
                for (JsonElement r : ranks) {
                    if (!s(r.getAsJsonObject(), "t").equals(q.get("t"))) continue;
                    List<JsonObject> list = new ArrayList<>(books);
                    sortBy(list, s(r.getAsJsonObject(), "field"));
                    return json(netNovels(list, num(String.valueOf(q.get("p")), 1)));
                }
                return json(new JsonArray());
            }
            case "express/sto":
                return sto(new String(body, StandardCharsets.UTF_8));
            case "express/zha":
                return json(zhaiRules());
            case "sync": {
                // uploads (POST) name their kind in the "type" header, downloads (GET) in the query
                String type = headers.getFirst("type") != null ? headers.getFirst("type") : q.get("type");
                String key = headers.getFirst("did") + "/" + type;
                if (body.length == 0) return json(syncs.containsKey(key) ? syncs.get(key) : new JsonArray());
                JsonElement items = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                syncs.put(key, items);
                JsonObject o = answer("200", "成功");
                o.addProperty("count", items.isJsonArray() ? items.getAsJsonArray().size() : 1);
                return json(o);
            }
            case "report":
            case "feedback": {
                JsonObject r = new JsonObject();
                r.addProperty("kind", call);
                r.addProperty("act", q.get("act"));
                r.addProperty("did", headers.getFirst("did"));
                r.addProperty("body", call.equals("feedback") ? String.valueOf(q.get("msg")) : new String(body, StandardCharsets.UTF_8));
                r.addProperty("create_date", now());
                reports.add(r);
                JsonObject o = answer("200", "成功");
                o.addProperty("count", reports.size());
                return json(o);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- DumSite's API (api.midukanshu.com)

    /**
     * fiction/search/channel, rank and search answer 10 books a page (page from 0); a channel's
     * second << 16 | third channel is the category id the cs/ lists hand out (90000 + sto_cid).
     * resource/book/check and index answer the url of the chapter list or of one chapter's text.
     */
    private Reply midu(String[] p, Map<String, String> q) {
        String call = String.join("/", p);
        if (call.startsWith("resource/list/") || call.startsWith("resource/text/")) {
            JsonObject b = book(p[2]);
            if (b == null) return null;
            JsonArray list = new JsonArray();
            for (int k = 0; k < chapters(b).size(); k++) {
                if (p[1].equals("text") && p[3].equals(String.valueOf(k + 1))) return text(200, s(chapters(b).get(k).getAsJsonObject(), "text"));
                JsonObject c = new JsonObject();
                c.addProperty("chapterId", String.valueOf(k + 1));
                c.addProperty("title", s(chapters(b).get(k).getAsJsonObject(), "title"));
                list.add(c);
            }
            return p[1].equals("list") ? json(list) : null;
        }
        JsonObject o = new JsonObject();
        if (call.startsWith("resource/book/")) {
            if (book(q.get("bookId")) == null) return null;
            JsonObject url = new JsonObject();
            url.addProperty("url", base + "resource/" + (call.endsWith("check") ? "list/" + q.get("bookId") : "text/" + q.get("bookId") + "/" + q.get("chapterId")));
            o.add("data", url);
            return json(o);
        }
        JsonObject c = category("sto_cid", String.valueOf((num(q.get("second_channel"), 0) << 16 | num(q.get("third_channel"), 0)) - 90000));
        String keyword = String.valueOf(q.get("keyword"));
        List<JsonObject> list = new ArrayList<>(), all = new ArrayList<>(books);
        if (call.endsWith("/rank")) sortBy(all, "all_ticket");
        for (JsonObject b : all) {
            boolean hit = call.endsWith("/search") ? s(b, "name").contains(keyword) || s(b, "author").contains(keyword)
                    : !call.endsWith("/channel") || c != null && s(c, "category_name").equals(s(b, "category"));
            if (!hit) continue;
            JsonObject m = new JsonObject();
            m.addProperty("book_id", s(b, "book_main_id"));
            m.addProperty("title", s(b, "name"));
            m.addProperty("author", s(b, "author"));
            m.addProperty("cover", img(s(b, "color")));
            m.addProperty("description", s(b, "description"));
            m.addProperty("category", s(b, "category"));
            list.add(m);
        }
        o.add("data", page(list, num(q.get("page"), 0), 10, 0));
        return json(o);
    }

    // ---------------------------------------------------------------- BookInfoSearch's metadata sites

    /**
     * The book metadata sites BookInfoSearch asks for a detail page's tags, reached as tags/HOST/PATH:
     * the zhuishu fuzzy search, book detail and recommendations, in the simplified script of those
     * sites. The other sites it may fall back to (qq, sogou) find nothing here.
     */
    private Reply tags(String[] p, Map<String, String> q) {
        if (!arg(p, 1).endsWith("zhuishushenqi.com")) return null;
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        o.addProperty("ok", true);
        if (arg(p, 2).equals("books") && arg(p, 3).equals("fuzzy-search")) {
            String word = simple(String.valueOf(q.get("model.query")));
            for (JsonObject b : books) {
                if (!word.isEmpty() && simple(s(b, "name")).contains(word)) list.add(zhuishu(b));
            }
            o.add("books", list);
            return json(o);
        }
        JsonObject b = arg(p, 2).equals("book") ? book(arg(p, 3)) : null;
        if (b == null) return null;
        if (arg(p, 4).equals("recommend")) {
            for (JsonObject other : where(books, "category", s(b, "category"))) {
                if (other != b) list.add(zhuishu(other));
            }
            o.add("books", list);
            return json(o);
        }
        o = zhuishu(b);
        o.addProperty("longIntro", simple(s(b, "description")));
        o.addProperty("chaptersCount", chapters(b).size());
        o.addProperty("isSerial", s(b, "finish_type").equals("0"));
        for (String t : s(b, "tags").split(",")) list.add(simple(t));
        o.add("tags", list);
        return json(o);
    }

    private JsonObject zhuishu(JsonObject b) {
        JsonObject o = new JsonObject();
        JsonArray ch = chapters(b);
        o.addProperty("_id", s(b, "book_main_id"));
        o.addProperty("title", simple(s(b, "name")));
        o.addProperty("author", simple(s(b, "author")));
        o.addProperty("shortIntro", simple(s(b, "description")));
        o.addProperty("cat", simple(s(b, "category")));
        o.addProperty("lastChapter", simple(s(ch.get(ch.size() - 1).getAsJsonObject(), "title")));
        return o;
    }

    // ---------------------------------------------------------------- StoSource's content API

    /**
     * The plain JSON StoSource posts to express/sto. Its signed form (data=..., sent to st_url2)
     * needs the outside API's keys, which the app holds only as placeholders: it is refused, and
     * NovelApi then posts the plain JSON.
     */
    private Reply sto(String body) {
        if (!body.trim().startsWith("{")) return text(400, "signed requests are not read here");
        JsonObject m = new JsonParser().parse(body).getAsJsonObject();
        String module = s(m, "module");
        int page = num(s(m, "page"), 1), limit = num(s(m, "pagelimit"), 10);
        JsonObject data = new JsonObject();
        List<JsonObject> list = new ArrayList<>();
        switch (module) {
            case "novel_search_solr":
            case "novel_search_solr_tag":
            case "getRankList": {
                for (JsonObject b : books) {
                    boolean hit;
                    if (module.equals("novel_search_solr")) {
                        String kw = simple(s(m, "keyword"));
                        hit = !kw.isEmpty() && (s(m, "type").equals("author") ? simple(s(b, "author")).contains(kw)
                                : simple(s(b, "name")).contains(kw) || simple(s(b, "category")).equals(kw) || simple(s(b, "tags")).contains(kw));
                    } else if (module.equals("novel_search_solr_tag")) {
                        JsonObject c = category("sto_cid", s(m, "cid"));
                        hit = c != null && s(c, "category_name").equals(s(b, "category")) && (!s(m, "state").equals("2") || s(b, "finish_type").equals("1"));
                    } else {
                        hit = true;
                    }
                    if (hit) list.add(stoBook(b));
                }
                if (module.equals("getRankList")) {
                    String type = s(m, "ranktype");
                    sortBy(list, type.equals("week") ? "week_ticket" : type.equals("month") ? "month_ticket" : "all_ticket");
                } else if (module.endsWith("_tag")) {
                    sortBy(list, s(m, "orderby").equals("heats") ? "read_num" : "down_num");
                }
                data.add("dataList", page(list, page, limit, 1));
                break;
            }
            case "getNovelById": {
                JsonObject b = book(s(m, "bookid"));
                if (b == null) return null;
                data = stoBook(b);
                break;
            }
            case "getNovelSourceList": {
                JsonObject b = book(s(m, "bookid"));
                if (b == null) return null;
                JsonArray all = new JsonArray();
                for (JsonObject src : sources) {
                    int n = chapterCount(src, b);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s(src, "source_id"));
                    o.addProperty("source", s(src, "name"));
                    o.addProperty("chaptercount", String.valueOf(n));
                    o.addProperty("updatetime", String.valueOf(seconds(s(b, "last_update_time"))));
                    JsonObject last = new JsonObject();
                    last.addProperty("name", n > 0 ? s(chapters(b).get(n - 1).getAsJsonObject(), "title") : "");
                    o.add("newchapter", last);
                    all.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("data", all);
                return json(o);
            }
            case "getNovelChapterList": {
                JsonObject b = book(s(m, "bookid")), src = source(s(m, "sourceid"));
                if (b == null || src == null) return null;
                JsonArray all = new JsonArray();
                for (int k = 0; k < chapterCount(src, b); k++) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", String.valueOf(k + 1));
                    c.addProperty("sort", String.valueOf(k + 1));
                    c.addProperty("name", s(chapters(b).get(k).getAsJsonObject(), "title"));
                    all.add(c);
                }
                data.add("dataList", all);
                break;
            }
            default:
                return text(400, "unknown module " + module);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return json(o);
    }

    private JsonObject stoBook(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(b, "book_main_id"));
        o.addProperty("name", s(b, "name"));
        o.addProperty("author", s(b, "author"));
        o.addProperty("cover", img(s(b, "color")));
        o.addProperty("desc", s(b, "description"));
        o.addProperty("tag_name", s(b, "category"));
        o.addProperty("status", s(b, "finish_type").equals("1") ? "2" : "1");
        o.addProperty("updateTime", String.valueOf(seconds(s(b, "last_update_time"))));
        for (String f : new String[]{"week_ticket", "month_ticket", "all_ticket", "read_num", "down_num"}) o.add(f, b.get(f));
        return o;
    }

    /** st_url1: the chapter text files, saveNovelTxt/book_N/BOOK/SOURCE/BOOK_SOURCE_SORT.txt. */
    private Reply stoText(String[] p) {
        if (p.length < 6) return null;
        JsonObject b = book(p[3]), src = source(p[4]);
        String[] parts = p[5].replace(".txt", "").split("_");
        int index = parts.length == 3 ? num(parts[2], 0) - 1 : -1;
        if (b == null || src == null || index < 0 || index >= chapterCount(src, b)) return null;
        return text(200, s(chapters(b).get(index).getAsJsonObject(), "text"));
    }

    // ---------------------------------------------------------------- ZhaiSource's content API

    private JsonObject zhaiBook(JsonObject b) {
        JsonObject o = new JsonObject();
        int id = num(s(b, "book_main_id"), 0);
        for (String f : new String[]{"platformId", "bookId", "novelId", "id"}) o.addProperty(f, id);
        o.addProperty("bid", s(b, "book_main_id"));
        o.addProperty("bookTitle", s(b, "name"));
        o.addProperty("platformName", s(b, "name"));
        o.addProperty("bookAuthor", s(b, "author"));
        o.addProperty("penName", s(b, "author"));
        o.addProperty("bookCategory", s(b, "category"));
        o.addProperty("platformCover", img(s(b, "color")));
        o.addProperty("platformIntroduce", s(b, "description"));
        o.addProperty("chapterCount", chapters(b).size());
        o.addProperty("typeText", s(b, "finish_type").equals("1") ? "完结" : "连载");
        o.addProperty("isShowBookCircle", false);
        o.addProperty("score", i(b, "all_ticket"));
        return o;
    }

    private JsonObject zhaiAnswer(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", data);
        return o;
    }

    private JsonObject zhaiList(List<JsonObject> list, int page, int size) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : list) out.add(zhaiBook(b));
        JsonObject data = new JsonObject();
        data.add("list", page(out, page, size, 1));
        return zhaiAnswer(data);
    }

    /** zhzi_url2: search, book lists, detail, sources and catalogs; chapter URLs are the source pages. */
    private Reply zhai(String[] p, Map<String, String> q) {
        String call = arg(p, 1) + "/" + arg(p, 2);
        int page = num(String.valueOf(q.get("pageNum")), 1), size = num(String.valueOf(q.get("pageSize")), 50);
        if (call.startsWith("search/")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : books) {
                if (!p[2].isEmpty() && (s(b, "name").contains(p[2]) || s(b, "author").contains(p[2]))) list.add(b);
            }
            return json(zhaiList(list, page, size));
        }
        if (call.startsWith("json/")) return json(zhaiRules());
        if (call.startsWith("booklist/")) {
            int id = num(String.valueOf(q.get("booklistId")), 0);
            JsonObject c = category("sto_cid", String.valueOf(id - 90000));
            List<JsonObject> list = c == null ? new ArrayList<>(books) : where(books, "category", s(c, "category_name"));
            sortBy(list, "all_ticket");
            return json(zhaiList(list, page, size));
        }
        if (call.equals("circles/bookRelatedLinks")) {
            JsonObject b = book(String.valueOf(q.get("bookId")));
            if (b == null) return null;
            JsonArray all = new JsonArray();
            for (JsonObject src : sources) {
                int n = chapterCount(src, b);
                JsonObject o = new JsonObject();
                o.addProperty("source", s(src, "source_id"));
                o.addProperty("catalog_url", siteUrl(src) + s(b, "book_main_id") + "/");
                o.addProperty("first_chapter_url", siteUrl(src) + chapterPath(b, 0));
                JsonArray last = new JsonArray();
                if (n > 0) {
                    JsonObject c = new JsonObject();
                    c.addProperty("chapter_title", s(chapters(b).get(n - 1).getAsJsonObject(), "title"));
                    c.addProperty("chapter_url", siteUrl(src) + chapterPath(b, n - 1));
                    c.addProperty("updated_time", String.valueOf(seconds(s(b, "last_update_time")) * 1000));
                    last.add(c);
                }
                o.add("chapters", last);
                all.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("book_name", s(b, "name"));
            data.addProperty("author_name", s(b, "author"));
            data.add("sources", all);
            return json(zhaiAnswer(data));
        }
        if (call.startsWith("circles/")) {
            JsonObject b = book(p[2]);
            return b == null ? null : json(zhaiAnswer(zhaiBook(b)));
        }
        if (call.equals("book/read") && p.length > 5) {
            JsonObject b = book(p[5]), src = source(String.valueOf(q.get("source")));
            if (b == null || src == null) return null;
            JsonArray list = new JsonArray();
            for (int k = 0; k < chapterCount(src, b); k++) {
                JsonObject url = new JsonObject();
                url.addProperty("isvip", false);
                url.addProperty("source", s(src, "source_id"));
                url.addProperty("url", siteUrl(src) + chapterPath(b, k));
                JsonArray urls = new JsonArray();
                urls.add(url);
                JsonObject c = new JsonObject();
                c.addProperty("chapter_id", k + 1);
                c.addProperty("title", s(chapters(b).get(k).getAsJsonObject(), "title"));
                c.add("urls", urls);
                list.add(c);
            }
            JsonObject volume = new JsonObject();
            volume.addProperty("volume_id", 1);
            volume.addProperty("title", s(b, "name"));
            volume.add("chapters", list);
            JsonArray volumes = new JsonArray();
            volumes.add(volume);
            JsonObject data = new JsonObject();
            data.addProperty("novelId", s(b, "book_main_id"));
            data.addProperty("chapter_index_id", 0);
            data.add("volumes", volumes);
            return json(zhaiAnswer(data));
        }
        return null;
    }

    /** The rules ZhaiSource cuts chapter pages with, one per source (its express/zha fallback). */
    private JsonObject zhaiRules() {
        JsonArray list = new JsonArray();
        for (JsonObject src : sources) {
            JsonObject o = new JsonObject();
            o.addProperty("source", s(src, "source_id"));
            o.addProperty("cName", s(src, "name"));
            o.addProperty("charset", s(src, "encoding"));
            o.addProperty("regContent", s(src, "reg_content"));
            o.addProperty("regTitle", s(src, "reg_title"));
            o.add("illegalWords", new JsonArray());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("LianzaiReaderSettings", list);
        return o;
    }

    // ---------------------------------------------------------------- files

    private Reply file(String[] p) {
        try {
            if (p.length == 3 && p[1].equals("img")) {
                BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(p[2].replace(".png", ""), 16);
                for (int x = 0; x < 90; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                return bytes("image/png", out.toByteArray());
            }
            if (p.length == 3 && p[1].equals("upload")) {
                int k = num(p[2], -1);
                return k < 0 || k >= uploads.size() ? null : bytes("application/octet-stream", uploads.get(k));
            }
            for (JsonElement e : seed.getAsJsonArray("fonts")) {
                String name = s(e.getAsJsonObject(), "file");
                if (p.length == 2 && p[1].equals(name)) return bytes("font/ttf", Files.readAllBytes(new File(dir, name).toPath()));
            }
        } catch (IOException | NumberFormatException e) {
            return text(400, String.valueOf(e));
        }
        return null;
    }
}

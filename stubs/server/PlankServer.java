// Stand-in for the app's server: the record API, user registration, plan, forum, image host, rank, WeChat bind,
// tweet detail and prize endpoints the app calls, on 127.0.0.1:80 with all data in memory. Every host name of the
// app resolves here (stubs/hosts); the fixed-IP prize URL comes through the proxy setting in absolute form.
// The sign-in goes over HTTPS to 127.0.0.1:443, with the self-signed certificate in tls.p12 beside this file,
// which the tests' JVM trusts (javax.net.ssl.trustStore in surefire's argLine).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlankServer {
    /** A registered user (UC/users). */
    public static class User {
        public String uid, openid, name, headUrl;
        public int type;
    }

    /** A stored hold; uid is the `uid` header it came with (a user uid or a device id). */
    public static class Record {
        public int id;
        public String uid, date;
        public long time, score;
    }

    /** A forum thread; the non-transient fields are its JSON. */
    public static class Post {
        public String tid, subject;
        public int topped, ifupload;
        public String created_username;
        public long created_time;
        public int replies;
        public transient String openid, content;
        public transient List<String> replyList = new ArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PLAN = Pattern.compile("/sports_api/Plank/plan/(.+)\\.json");
    private static final Pattern TWEET = Pattern.compile("/api/tweet/(\\d+)/detail");
    private static final Comparator<Post> ORDER = (a, b) -> a.topped != b.topped ? b.topped - a.topped
            : Integer.parseInt(b.tid) - Integer.parseInt(a.tid);

    private static HttpServer server;
    private static final Map<String, User> users = new LinkedHashMap<>(); // by openid
    private static final List<Record> records = new ArrayList<>();
    private static final Map<String, Object[]> plans = new HashMap<>(); // openid -> {start seconds, type}
    private static final List<Post> posts = new ArrayList<>();
    private static final Map<String, String> wxUids = new HashMap<>(); // wx_openid -> forum uid
    private static final Map<String, byte[]> images = new HashMap<>();
    private static final Map<String, Integer> prizes = new HashMap<>();
    private static int nextUid, nextRecord, nextTid;

    /** Binds 127.0.0.1:80 and 127.0.0.1:443 once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", PlankServer::handle);
        server.start();
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/", PlankServer::handle);
        secure.start();
    }

    public static synchronized void reset() {
        users.clear(); records.clear(); plans.clear(); posts.clear(); wxUids.clear(); images.clear(); prizes.clear();
        nextUid = nextRecord = nextTid = 0;
    }

    /** Stores a plan as the plan page does: start in seconds, type the style. */
    public static synchronized void setPlan(String openid, long startSeconds, String type) {
        plans.put(openid, new Object[]{startSeconds, type});
    }

    /** Registers (or finds) a user by openid; returns the uid. */
    public static synchronized String addUser(String openid, String name, String headUrl, int type) {
        User u = users.get(openid);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(++nextUid);
            u.openid = openid;
            users.put(openid, u);
        }
        u.name = name; u.headUrl = headUrl; u.type = type;
        return u.uid;
    }

    public static synchronized User user(String openid) { return users.get(openid); }

    public static synchronized int prizeCount(String uid) { return prizes.getOrDefault(uid, 0); }

    public static synchronized List<Record> records(String uid) {
        List<Record> l = new ArrayList<>();
        for (Record r : records) if (Objects.equals(r.uid, uid)) l.add(r);
        return l;
    }

    /** All threads, topped first then newest first. */
    public static synchronized List<Post> threads() {
        List<Post> l = new ArrayList<>(posts);
        l.sort(ORDER);
        return l;
    }

    public static synchronized Post thread(String tid) {
        for (Post p : posts) if (p.tid.equals(tid)) return p;
        return null;
    }

    public static synchronized byte[] image(String key) { return images.get(key); }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (PlankServer.class) {
                route(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (ct.contains("multipart/form-data")) multipart(body, ct, p, files);
        else if (!ct.contains("json")) form(new String(body, StandardCharsets.UTF_8), p);
        String uid = ex.getRequestHeaders().getFirst("uid");
        Matcher m;

        if (path.equals("/sports_api/UC/users") && method.equals("POST")) {
            String id = addUser(p.get("openid"), p.get("name"), p.get("head_url"),
                    Integer.parseInt(p.getOrDefault("type", "0")));
            json(ex, obj("code", "0", "data", obj("uid", id)));
        } else if (path.equals("/record")) {
            if (method.equals("POST")) {
                JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Record r = new Record();
                r.uid = uid;
                r.date = o.get("scoreGenDate").getAsString();
                r.score = o.get("score").getAsLong();
                try {
                    r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.date).getTime();
                } catch (ParseException e) {
                    json(ex, obj("code", "1"));
                    return;
                }
                r.id = ++nextRecord;
                records.add(r);
                json(ex, obj("code", "0", "data", obj("id", String.valueOf(r.id))));
            } else if (method.equals("DELETE")) {
                records.removeIf(r -> Objects.equals(r.uid, uid));
                json(ex, obj("code", "0"));
            } else {
                List<Object> l = new ArrayList<>();
                for (Record r : records(uid))
                    l.add(obj("id", String.valueOf(r.id), "scoreGenDate", r.date, "score", String.valueOf(r.score)));
                json(ex, obj("code", "0", "data", l));
            }
        } else if (path.equals("/record/stat")) {
            long max = 0, total = 0;
            for (Record r : records(uid)) {
                max = Math.max(max, r.score);
                total += r.score;
            }
            json(ex, obj("code", "0", "data", obj("maxScore", max, "totalScore", total)));
        } else if (path.equals("/record/rank")) {
            json(ex, obj("code", "0", "data", rank(p.getOrDefault("type", "3"))));
        } else if (path.startsWith("/record/") && method.equals("DELETE")) {
            String id = path.substring(8);
            boolean gone = records.removeIf(r -> String.valueOf(r.id).equals(id) && Objects.equals(r.uid, uid));
            json(ex, obj("code", gone ? "0" : "1"));
        } else if ((m = PLAN.matcher(path)).matches()) {
            Object[] plan = null;
            for (User u : users.values()) if (u.uid.equals(m.group(1))) plan = plans.get(u.openid);
            json(ex, plan == null ? obj("code", "1") : obj("code", "0", "data", obj("start", plan[0], "type", plan[1])));
        } else if (path.equals("/index.php") && "PlankApi".equals(p.get("m")) && "addRecord".equals(p.get("a"))) {
            prizes.merge(p.get("uid"), 1, Integer::sum);
            json(ex, obj("code", "0"));
        } else if (path.equals("/index.php") && "plank".equals(p.get("m"))) {
            forum(ex, p);
        } else if (path.equals("/plugin.php") && "plank_wechat:bind".equals(p.get("id"))) {
            String fuid = wxUids.computeIfAbsent(p.get("wx_openid"), k -> String.valueOf(wxUids.size() + 1));
            json(ex, obj("state", "success", "message", obj("uid", fuid)));
        } else if ((m = TWEET.matcher(path)).matches()) {
            Post t = thread(m.group(1));
            json(ex, obj("data", t == null ? List.of() : List.of(obj("id", t.tid, "subject", t.subject))));
        } else if (path.equals("/") && method.equals("POST")) {
            images.put(p.get("key"), files.get("file"));
            json(ex, obj("key", p.get("key")));
        } else if (method.equals("GET") && images.containsKey(path.substring(1))) {
            byte[] b = images.get(path.substring(1));
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b));
            send(ex, 200, type == null ? "application/octet-stream" : type, b);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** index.php?m=plank&c=... : envelope {"state","message"}. */
    private static void forum(HttpExchange ex, Map<String, String> p) throws IOException {
        String c = String.valueOf(p.get("c")), openid = p.containsKey("openid") ? p.get("openid") : p.get("sid");
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        switch (c) {
            case "threadv1":
            case "userpost": {
                List<Post> l = new ArrayList<>();
                for (Post t : threads()) if (c.equals("threadv1") || t.openid.equals(openid)) l.add(t);
                int from = Math.min((page - 1) * 10, l.size());
                forumReply(ex, true, l.subList(from, Math.min(from + 10, l.size())));
                break;
            }
            case "delpost": {
                Post t = thread(p.get("tid"));
                boolean own = t != null && t.openid.equals(openid);
                if (own) posts.remove(t);
                forumReply(ex, own, own ? "deleted" : "not your thread");
                break;
            }
            case "post": {
                User u = users.get(openid);
                if (u == null) {
                    forumReply(ex, false, "no user");
                    break;
                }
                Post t = new Post();
                t.tid = String.valueOf(++nextTid);
                t.subject = p.get("atc_title");
                t.content = p.getOrDefault("atc_content", "");
                t.ifupload = t.content.contains("[img]") ? 1 : 0;
                t.openid = openid;
                t.created_username = u.name;
                t.created_time = System.currentTimeMillis() / 1000;
                posts.add(t);
                forumReply(ex, true, t);
                break;
            }
            case "reply": {
                Post t = thread(p.get("tid"));
                if (t == null) {
                    forumReply(ex, false, "no thread");
                    break;
                }
                t.replyList.add(p.get("atc_content"));
                t.replies++;
                forumReply(ex, true, t);
                break;
            }
            case "21days": {
                Object[] plan = plans.get(openid);
                // the app reads type as the plan's name: style "0" is "fubu", any other "majiaxian"
                if ("getplan".equals(p.get("a")) && plan != null)
                    forumReply(ex, true, obj("startTime", plan[0], "type", "0".equals(plan[1]) ? "fubu" : "majiaxian"));
                else forumReply(ex, false, "no plan");
                break;
            }
            case "read": {
                Post t = thread(p.get("tid"));
                if (t == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    break;
                }
                StringBuilder s = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(t.subject))
                        .append("</title></head><body><h3>").append(esc(t.subject)).append("</h3><div id=\"text\">")
                        .append(esc(t.content)).append("</div><ul>");
                for (String r : t.replyList) s.append("<li>").append(esc(r)).append("</li>");
                send(ex, 200, "text/html; charset=utf-8", s.append("</ul></body></html>").toString()
                        .getBytes(StandardCharsets.UTF_8));
                break;
            }
            default:
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Best single hold per registered user since today 00:00 (1), Monday 00:00 (2) or ever (3), best first. */
    private static List<Object> rank(String type) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        while (type.equals("2") && cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) cal.add(Calendar.DATE, -1);
        long since = type.equals("3") ? Long.MIN_VALUE : cal.getTimeInMillis();
        List<Object[]> rows = new ArrayList<>();
        for (User u : users.values()) {
            long best = -1;
            for (Record r : records(u.uid)) if (r.time >= since) best = Math.max(best, r.score);
            if (best >= 0) rows.add(new Object[]{u, best});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<Object> l = new ArrayList<>();
        for (Object[] r : rows) l.add(obj("name", ((User) r[0]).name, "headUrl", ((User) r[0]).headUrl, "score", r[1]));
        return l;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void forumReply(HttpExchange ex, boolean ok, Object message) throws IOException {
        json(ex, obj("state", ok ? "success" : "fail", "message", message));
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            p.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** multipart/form-data: text parts into p, parts with a filename into files. */
    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        byte[] boundary = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {13, 10, 13, 10};
        int i = find(body, boundary, 0);
        while (i >= 0 && i + boundary.length + 1 < body.length && body[i + boundary.length] != '-') {
            int e = find(body, crlf2, i), next = e < 0 ? -1 : find(body, boundary, e + 4);
            if (next < 0) break;
            String head = new String(body, i + boundary.length, e - i - boundary.length, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] v = Arrays.copyOfRange(body, e + 4, next - 2);
            if (head.contains("filename=")) files.put(name, v);
            else p.put(name, new String(v, StandardCharsets.UTF_8));
            i = next;
        }
    }

    private static int find(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}

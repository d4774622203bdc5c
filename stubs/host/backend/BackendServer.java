/*
 * A stand-in of the app's server, which can't be had here; not the real server. Its contract is
 * BACKEND.md in the project's shared notes. It keeps users, messages (with read and delete flags and
 * times), blocks, uploaded files and subscriptions in memory, loads a seed of profiles from seed.json
 * next to this class, and computes every answer from that state and the request. It routes by path
 * and ignores the host, so a client reaches it as an HTTP proxy; the app's HTTPS comes through a
 * second port's CONNECT tunnels (useAsProxy()), which end TLS with a certificate made here for the
 * hosts the app names, and which the JVM is set to trust.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    /** The user keys the app reads (models/Proposal/Proposal.java less the proposal_* ones). */
    static final String[] KEYS = ("ProfileID UserID CompanyID Fname Lname EmailAddress Gender BDay BMonth BYear dob"
            + " Age Views PlanName PlanUpgradDate HideProfile CreatedBy MaritalStatus Children Height Weight BodyType"
            + " Complexion MLanguage Community FValues Education Profession Smoke Religion Country State City RStatus"
            + " HidePhone DialCode Phone AboutSelf BloodGroup Income PValues BCountry GCountry FatherName FProfession"
            + " MProfession Brothers Sisters MBrothers MSisters AboutFamily Hobbies SLanguage photo_url DefaultPhoto"
            + " photo1 photo2 photo3 photo4 photo5 photo6 HidePhoto facebook_code google_code AutoMatch ConfirmCode"
            + " ApprovalStatus SignupDate EmailStatus user_gcm_id user_position publish_status").split(" ");
    /** Query name, stored key: edit_profile. */
    static final String[] PROFILE = ("brothers Brothers createdby CreatedBy mstatus MaritalStatus children Children"
            + " height Height bodytype BodyType complexion Complexion bloodgroup BloodGroup weight Weight smoke Smoke"
            + " income Income mbrothers MBrothers msisters MSisters fvalue FValues pvalue PValues sisters Sisters"
            + " slanguages SLanguage education Education profession Profession fprofession FProfession mprofession"
            + " MProfession mlanguage MLanguage community Community bcountry BCountry gcountry GCountry fathername"
            + " FatherName aboutme AboutSelf aboutfamily AboutFamily").split(" ");
    /** Query name, stored key: edit_personal. */
    static final String[] PERSONAL = ("Fname Fname Lname Lname gender Gender day BDay month BMonth year BYear age Age"
            + " religion Religion country Country state State city City address Address rstatus RStatus phone Phone")
            .split(" ");
    static final List<String> PHOTOS = Arrays.asList("DefaultPhoto", "photo1", "photo2", "photo3", "photo4", "photo5", "photo6");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final Path files;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Set<String> blocks = new HashSet<>();
    private final Map<String, List<Map<String, String>>> subscriptions = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Reply> answerNext = new HashMap<>();
    private final ServerSocket tunnels;
    private int lastUser, lastMsg, lastFile;
    private String country = System.getProperty("backend.country", "Pakistan");
    private String city = System.getProperty("backend.city", "Lahore");

    private BackendServer(int port) throws IOException {
        files = Files.createTempDirectory("backend-files");
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) {
                List<Map<String, String>> seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<List<Map<String, String>>>() { }.getType());
                for (Map<String, String> u : seed) addUser(u);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptTunnels);
    }

    /** Starts a server on the port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Sends the JVM's HTTPS (OkHttp, HttpURLConnection) to this server, and trusts its certificate.
     * Plain HTTP is not sent here, so a call the app still made in the clear would fail.
     */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASS);
    }

    public void stop() {
        if (String.valueOf(tunnels.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        try {
            tunnels.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        pool.shutdownNow();
        File[] dirs = {files.resolve("uploads").toFile(), files.toFile()};
        for (File d : dirs) {
            File[] list = d.listFiles();
            if (list != null) for (File f : list) f.delete();
            d.delete();
        }
    }

    /** What user/location answers (there is no geolocation here). */
    public synchronized void setLocation(String country, String city) {
        this.country = country;
        this.city = city;
    }

    /** The request lines (path and query) that reached this server, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The next request to the call (e.g. "user/location") gets this answer instead of its own. */
    public synchronized void answerNext(String call, int code, String body) {
        answerNext.put(call, new Reply(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on 127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Part {
        String name, filename;
        byte[] data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            List<Part> parts = multipart(type, body);
            Part file = null;
            for (Part p : parts) {
                if (p.filename != null) file = p;
                else q.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
            synchronized (this) {
                requests.add(ex.getRequestURI().toString());
                r = answer(ex.getRequestURI().getPath(), q, file);
            }
        } catch (Exception e) {
            r = json(500, obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.type.startsWith("application/json")) ex.getResponseHeaders().set("Cache-Control", "no-cache");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.code, head || r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(r.body);
        }
        ex.close();
    }

    private Reply answer(String path, Map<String, String> q, Part file) throws IOException {
        String[] seg = path.split("/");
        String name = seg.length == 0 ? "" : seg[seg.length - 1];
        if (seg.length > 1 && seg[seg.length - 2].equals("user")) name = "user/" + name;
        if (answerNext.containsKey(name)) return answerNext.remove(name);
        Map<String, String> u;
        switch (name) {
            case "login":
                u = byEmail(q.get("email"));
                if (u == null || u.get("Password").isEmpty() || !u.get("Password").equals(q.get("password")))
                    return json(401, obj("error", "Invalid email or password"));
                return json(200, obj("Result", pub(u)));
            case "register": {
                String email = v(q, "email").trim();
                if (email.isEmpty()) return json(200, obj("error", "Email is required"));
                if (byEmail(email) != null) return json(200, obj("error", "Email already exists"));
                u = new HashMap<>();
                String[] from = {"Fname", "Lname", "email", "pass1", "gender", "age", "country", "photo_url", "google_code", "facebook_code"};
                String[] to = {"Fname", "Lname", "EmailAddress", "Password", "Gender", "Age", "Country", "photo_url", "google_code", "facebook_code"};
                for (int i = 0; i < from.length; i++) u.put(to[i], v(q, from[i]));
                u.put("EmailAddress", email);
                u.put("SignupDate", now());
                addUser(u);
                return json(200, obj("is_success", 1, "UserID", u.get("UserID")));
            }
            case "info_social": {
                String id = v(q, "user_id"), net = v(q, "social_network").toLowerCase(Locale.ROOT);
                Map<String, String> found = null;
                for (Map<String, String> x : users.values()) {
                    if (!id.isEmpty() && ((!net.equals("facebook") && id.equals(x.get("google_code")))
                            || (!net.equals("google") && id.equals(x.get("facebook_code"))))) found = x;
                }
                return json(200, obj("Result", found == null ? obj() : pub(found)));
            }
            case "quick_search_new":
                return json(200, search(q));
            case "publish_profile":
                if ((u = users.get(v(q, "user_id"))) == null) return notFound();
                u.put("publish_status", v(q, "publish_status"));
                return ok();
            case "edit_profile":
            case "edit_personal": {
                if ((u = users.get(v(q, "UserID"))) == null) return notFound();
                String[] map = name.equals("edit_profile") ? PROFILE : PERSONAL;
                for (int i = 0; i < map.length; i += 2) if (q.containsKey(map[i])) u.put(map[i + 1], q.get(map[i]));
                return ok();
            }
            case "edit_password":
                if ((u = users.get(v(q, "UserID"))) == null) return notFound();
                if (!u.get("Password").equals(q.get("old_pass"))) return json(400, obj("error", "Old password is wrong"));
                if (v(q, "pass1").isEmpty() || !v(q, "pass1").equals(q.get("pass2")))
                    return json(400, obj("error", "Passwords do not match"));
                u.put("Password", q.get("pass1"));
                return ok();
            case "delete_pic":
                if ((u = users.get(v(q, "UserID"))) == null) return notFound();
                if (!PHOTOS.contains(v(q, "pic_name"))) return json(400, obj("error", "Unknown picture"));
                u.put(q.get("pic_name"), "");
                return ok();
            case "message": {
                String s = v(q, "senderID"), r = v(q, "receiverID");
                if (!users.containsKey(s) || !users.containsKey(r)) return notFound();
                if (blocked(s, r)) return json(403, obj("error", "Blocked"));
                Map<String, String> m = new LinkedHashMap<>();
                m.put("MsgID", String.valueOf(++lastMsg));
                m.put("Title", v(q, "title"));
                m.put("Body", v(q, "body"));
                m.put("SenderID", s);
                m.put("ReceiverID", r);
                m.put("CreatedDate", now());
                for (String k : new String[]{"RViewed", "SDeleted", "RDeleted"}) m.put(k, "0");
                for (String k : new String[]{"RVDate", "SDDate", "RDDate"}) m.put(k, "");
                messages.add(m);
                return json(200, obj("is_success", 1, "MsgID", m.get("MsgID")));
            }
            case "unread_messages": {
                String r = v(q, "receiver");
                Map<String, Object> newest = new LinkedHashMap<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Map<String, String> m = messages.get(i);
                    String s = m.get("SenderID");
                    if (m.get("ReceiverID").equals(r) && !"1".equals(m.get("RDeleted")) && !blocked(s, r) && !newest.containsKey(s))
                        newest.put(s, msgOut(m));
                }
                return json(200, Collections.singletonList(obj("messages", new ArrayList<>(newest.values()))));
            }
            case "check_messages": {
                String s = v(q, "sender"), r = v(q, "receiver");
                List<Object> out = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0 && !blocked(s, r); i--) {
                    Map<String, String> m = messages.get(i);
                    boolean toMe = m.get("SenderID").equals(s) && m.get("ReceiverID").equals(r);
                    boolean fromMe = m.get("SenderID").equals(r) && m.get("ReceiverID").equals(s);
                    if ((toMe && !"1".equals(m.get("RDeleted"))) || (fromMe && !"1".equals(m.get("SDeleted")))) {
                        if (toMe && "0".equals(m.get("RViewed"))) {
                            m.put("RViewed", "1");
                            m.put("RVDate", now());
                        }
                        out.add(msgOut(m));
                    }
                }
                return json(200, Collections.singletonList(obj("messages", out)));
            }
            case "count_messages": {
                String r = v(q, "receiver");
                int n = 0;
                for (Map<String, String> m : messages)
                    if (m.get("ReceiverID").equals(r) && "0".equals(m.get("RViewed")) && !"1".equals(m.get("RDeleted"))
                            && !blocked(m.get("SenderID"), r)) n++;
                return json(200, n);
            }
            case "delMessages": {
                String me = v(q, "user_id"), other = v(q, "delete_user_id");
                for (Map<String, String> m : messages) {
                    if (m.get("SenderID").equals(me) && m.get("ReceiverID").equals(other)) {
                        m.put("SDeleted", "1");
                        m.put("SDDate", now());
                    } else if (m.get("SenderID").equals(other) && m.get("ReceiverID").equals(me)) {
                        m.put("RDeleted", "1");
                        m.put("RDDate", now());
                    }
                }
                return json(200, obj("is_success", 1, "response", new ArrayList<>()));
            }
            case "blockUser": {
                String me = v(q, "user_id"), other = v(q, "block_user_id");
                if (!users.containsKey(me) || !users.containsKey(other) || me.equals(other))
                    return json(200, obj("is_success", 0, "exception", "User not found", "response", new ArrayList<>()));
                blocks.add(me + ">" + other);
                return json(200, obj("is_success", 1, "response", new ArrayList<>()));
            }
            case "delProfile": {
                String id = v(q, "userId");
                if (users.remove(id) == null) return notFound();
                for (Iterator<Map<String, String>> it = messages.iterator(); it.hasNext(); ) {
                    Map<String, String> m = it.next();
                    if (m.get("SenderID").equals(id) || m.get("ReceiverID").equals(id)) it.remove();
                }
                blocks.removeIf(b -> b.startsWith(id + ">") || b.endsWith(">" + id));
                subscriptions.remove(id);
                return ok();
            }
            case "user/delete_user":
                if ((u = users.get(v(q, "user_id"))) == null) return notFound();
                u.put("EmailStatus", "0");
                return ok();
            case "user/location":
                return json(200, obj("is_success", 1, "response", obj("country", country, "city", city)));
            case "subscription": {
                String id = v(q, "UserId");
                if (!users.containsKey(id)) return notFound();
                Map<String, String> rec = new LinkedHashMap<>();
                for (String k : new String[]{"productId", "orderId", "purchaseToken", "purchaseTime"}) rec.put(k, v(q, k));
                rec.put("subscribed", "1");
                List<Map<String, String>> list = subscriptions.get(id);
                if (list == null) subscriptions.put(id, list = new ArrayList<>());
                list.add(rec);
                return ok();
            }
            case "validateSubscription": {
                List<Map<String, String>> list = subscriptions.get(v(q, "user_id"));
                if (list == null || list.isEmpty())
                    return json(200, obj("is_success", "0", "exception", "No subscription found"));
                return json(200, obj("is_success", "1", "exception", "", "response", list.get(list.size() - 1)));
            }
            case "redeemCoupon":
                return json(200, obj("is_success", "0", "exception", "Invalid coupon"));
            case "upload_pic_new":
            case "upload_record_file_new": {
                boolean pic = name.equals("upload_pic_new");
                String slot = pic ? v(q, "photo_id") : "photo6";
                if ((u = users.get(v(q, "UserID"))) == null) return notFound();
                if (file == null || !PHOTOS.contains(slot)) return json(400, obj("error", "Missing file or photo_id"));
                String stored = "uploads/" + (++lastFile) + "_"
                        + (file.filename.isEmpty() ? "file" : new File(file.filename).getName().replaceAll("[^A-Za-z0-9._-]", "_"));
                Files.createDirectories(files.resolve("uploads"));
                Files.write(files.resolve(stored), file.data);
                u.put(slot, stored);
                return json(200, Collections.singletonList(obj(pic ? "image" : "audio", stored)));
            }
            default:
                return serveFile(path);
        }
    }

    // ---------------------------------------------------------------- state

    private void addUser(Map<String, String> u) {
        if (!u.containsKey("UserID")) u.put("UserID", String.valueOf(lastUser + 1));
        lastUser = Math.max(lastUser, Integer.parseInt(u.get("UserID")));
        u.put("ProfileID", u.get("UserID"));
        u.putIfAbsent("EmailStatus", "1");
        u.putIfAbsent("publish_status", "1");
        u.putIfAbsent("Password", "");
        users.put(u.get("UserID"), u);
    }

    private Map<String, String> byEmail(String email) {
        for (Map<String, String> u : users.values())
            if (email != null && u.get("EmailAddress").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    /** A user as the app reads it: every key present, no nulls, no password, Age from the birth year. */
    private Map<String, Object> pub(Map<String, String> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : KEYS) out.put(k, u.containsKey(k) && u.get(k) != null ? u.get(k) : "");
        int age = age(u);
        if (age >= 0) out.put("Age", String.valueOf(age));
        return out;
    }

    private static int age(Map<String, String> u) {
        int by = num(u.get("BYear"), -1);
        return by > 1900 ? Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) - by : num(u.get("Age"), -1);
    }

    private Map<String, Object> msgOut(Map<String, String> m) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        Map<String, String> s = users.get(m.get("SenderID"));
        out.put("FName", s == null ? "" : s.get("Fname"));
        out.put("LName", s == null ? "" : s.get("Lname"));
        out.put("DefaultPhoto", s == null || s.get("DefaultPhoto") == null ? "" : s.get("DefaultPhoto"));
        return out;
    }

    private Map<String, Object> search(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        if (q.containsKey("user_id")) {
            Map<String, String> u = users.get(q.get("user_id"));
            if (u == null) return obj("is_success", 0, "exception", "User not found", "response", out);
            out.add(pub(u));
            return obj("is_success", 1, "response", out);
        }
        int limit = num(q.get("limit"), 10), start = Math.max(0, num(q.get("start_index"), 0));
        int from = num(q.get("from"), -1), to = num(q.get("to"), -1), seen = 0;
        String lang = v(q, "language").trim().toLowerCase(Locale.ROOT), name = v(q, "fullname").trim().toLowerCase(Locale.ROOT);
        for (Map<String, String> u : users.values()) {
            if ("2".equals(u.get("publish_status")) || !v(u, "EmailStatus").contains("1")) continue;
            if (!eq(q, "country", u, "Country") || !eq(q, "gender", u, "Gender") || !eq(q, "mstatus", u, "MaritalStatus")
                    || !eq(q, "religion", u, "Religion")) continue;
            if (!lang.isEmpty() && !v(u, "MLanguage").equalsIgnoreCase(lang) && !v(u, "SLanguage").toLowerCase(Locale.ROOT).contains(lang))
                continue;
            if (!name.isEmpty() && !(v(u, "Fname") + " " + v(u, "Lname")).toLowerCase(Locale.ROOT).contains(name)) continue;
            int age = age(u);
            if ((from >= 0 && (age < 0 || age < from)) || (to >= 0 && (age < 0 || age > to))) continue;
            if (seen++ >= start && out.size() < limit) out.add(pub(u));
        }
        return obj("is_success", 1, "response", out);
    }

    private static boolean eq(Map<String, String> q, String param, Map<String, String> u, String key) {
        String f = v(q, param).trim();
        return f.isEmpty() || f.equalsIgnoreCase(v(u, key).trim());
    }

    // ---------------------------------------------------------------- files

    private Reply serveFile(String path) throws IOException {
        int i = path.indexOf("uploads/");
        if (i >= 0) {
            Path f = files.resolve(path.substring(i)).normalize();
            if (f.startsWith(files) && Files.isRegularFile(f)) {
                String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
                String type = n.endsWith(".png") ? "image/png" : n.matches(".*\\.jpe?g") ? "image/jpeg"
                        : n.endsWith(".webp") ? "image/webp" : n.endsWith(".mp3") ? "audio/mpeg"
                        : n.matches(".*\\.(m4a|mp4|aac)") ? "audio/mp4" : n.endsWith(".3gp") ? "audio/3gpp"
                        : "application/octet-stream";
                return new Reply(200, type, Files.readAllBytes(f));
            }
        }
        if ((path.contains("/seed/") && path.endsWith(".png")) || path.endsWith("/images/user.png"))
            return new Reply(200, "image/png", png(path));
        return json(404, obj("error", "Not found: " + path));
    }

    /** A small generated portrait for seed photo paths (a plain grey one for the user.png placeholder). */
    private static byte[] png(String key) throws IOException {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (key.hashCode() & 0xffff) / 65536f, sat = key.endsWith("user.png") ? 0f : 0.4f;
        g.setColor(Color.getHSBColor(hue, sat, 0.75f));
        g.fillRect(0, 0, 160, 160);
        g.setColor(Color.getHSBColor(hue, sat / 3, 0.97f));
        g.fillOval(52, 26, 56, 56);
        g.fillOval(24, 94, 112, 110);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Reply ok() {
        return json(200, obj("is_success", 1));
    }

    private Reply notFound() {
        return json(404, obj("error", "User not found"));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String v(Map<String, String> m, String k) {
        String s = m.get(k);
        return s == null ? "" : s;
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---------------------------------------------------------------- HTTPS

    /** The hosts the app names; the certificate is made for them. */
    static final String[] HOSTS = {"api-host", "api", "app-server", "app", "backend", "geo", "images-host", "media-host",
            "nikah", "services", "site-host", "site", "static"};
    private static final String KEY_PASS = "stand-in";
    private static File keyStore;
    private static SSLSocketFactory tls;

    /**
     * A key store with a self-signed certificate for HOSTS (.example), made with the JDK's keytool once
     * per JVM (its path is kept in a system property, as each test sandbox loads this class anew).
     */
    private static synchronized File keyStore() {
        if (keyStore != null) return keyStore;
        try {
            String made = System.getProperty("backend.keyStore");
            File f = made != null ? new File(made) : makeKeyStore();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(f.toPath())) {
                ks.load(in, KEY_PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASS.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
            return keyStore = f;
        } catch (Exception e) {
            throw new IllegalStateException("no certificate for the stand-in", e);
        }
    }

    private static File makeKeyStore() throws Exception {
        File f = File.createTempFile("backend-tls", ".p12");
        f.delete();
        f.deleteOnExit();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String h : HOSTS) san.append(",dns:").append(h).append(".example");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=backend stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", f.getPath(), "-storepass", KEY_PASS, "-keypass", KEY_PASS)
                .redirectErrorStream(true).start();
        readAll(p.getInputStream());
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        System.setProperty("backend.keyStore", f.getPath());
        return f;
    }

    /** Answers each CONNECT with 200, ends TLS on the tunnel and passes the plain requests to the HTTP server. */
    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket s = tunnels.accept();
                pool.execute(() -> {
                    try {
                        InputStream in = s.getInputStream();
                        for (int last = 0; last != 0x0d0a0d0a; ) {
                            int b = in.read();
                            if (b < 0) throw new IOException("tunnel closed");
                            last = (last << 8) | b;
                        }
                        s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        keyStore();
                        SSLSocket secure = (SSLSocket) tls.createSocket(s, null, s.getPort(), true);
                        secure.setUseClientMode(false);
                        Socket plain = new Socket(InetAddress.getLoopbackAddress(), port());
                        pool.execute(() -> pipe(secure, plain));
                        pipe(plain, secure);
                    } catch (IOException e) {
                        close(s);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        close(from);
        close(to);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    /** The parts of a multipart/form-data body (none for any other body). */
    private static List<Part> multipart(String type, byte[] body) {
        List<Part> parts = new ArrayList<>();
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) return parts;
        Matcher b = BOUNDARY.matcher(type);
        if (!b.find()) return parts;
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + b.group(1);
        for (int pos = s.indexOf(delim); pos >= 0; ) {
            int start = pos + delim.length();
            int head = s.indexOf("\r\n\r\n", start);
            int next = head < 0 ? -1 : s.indexOf("\r\n" + delim, head + 4);
            if (s.startsWith("--", start) || next < 0) break;
            String h = s.substring(start, head);
            Part p = new Part();
            p.name = attr(h, "name");
            p.filename = attr(h, "filename");
            p.data = s.substring(head + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (p.name != null) parts.add(p);
            pos = next + 2;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}

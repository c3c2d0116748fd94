// Replacement server for tries and tests: a small working stand-in for the doctor app's backend
// (the HTTP API of docs/server-contract.md, the object store behind the OSS replacement, websocket push).
// State lives in memory; seed data is only the dictionary (stubs/server/dictionary.json).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ReplacementServer {
    static final String BUCKET = "doctor-oss", IMG = "mobile/image/", THUMB = "mobile/thumb/", TXT = "mobile/txt/";
    static final String EXPIRED = "登录过期,请重新登录!", PAID = "该订单已支付";
    static final int SERVICE_PRICE = 50, OUTPATIENT_PRICE = 20, CLOSE_DAYS = 7;
    static final String[] DOCTOR_FIELDS = {"userName", "email", "sexId", "idCard", "province", "city", "town", "workOrg",
            "workBigDep", "workDep", "workTitle", "certTip", "headImg", "certImg", "birthDate"};
    static final String[] DOCTOR_TEXTS = {"dmotto", "personalSpecialty", "dresume", "dachievement"};
    static final String[] CASE_TEXTS = {"symptomText", "processText", "diacrisisText", "otherCheckText"};
    static final String[] PRICES = {"imgOrderPrice", "telOrderPrice", "videoOrderPrice", "followUpPrice"};
    static final String[] ORDER_STATES = {"imgOrderState", "telOrderState", "videoOrderState", "begOrderState"};

    private interface Handler { Object handle(JsonObject b, Integer me) throws Exception; }

    private static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    private static final class Reply {
        boolean ok = true;
        String message = "";
        JsonElement data = JsonNull.INSTANCE;
        Integer total, page;
    }

    private record Obj(byte[] data, String type) { }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random rnd = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private WebSocketServer ws;
    private JsonObject config;
    private boolean forcedVersion;
    private JsonArray dictionary;
    private String sid;
    private int seq = 1000;

    private final Map<String, Obj> objects = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();
    private final Map<Integer, JsonObject> doctors = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>(), inviteCodes = new HashMap<>();
    private final Map<Integer, Integer> inviters = new HashMap<>();
    private final Map<Integer, JsonArray> certImgs = new HashMap<>(), workTimes = new HashMap<>();
    private final Map<Integer, JsonObject> accounts = new HashMap<>(), templates = new HashMap<>();
    private final Map<Integer, JsonObject> hospitalAccounts = new HashMap<>();
    private final Map<Integer, JsonObject> patients = new LinkedHashMap<>(), links = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> cases = new LinkedHashMap<>(), consults = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> outpatients = new LinkedHashMap<>(), registrations = new LinkedHashMap<>();
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> undelivered = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>(), referrals = new ArrayList<>();
    private final Map<WebSocket, Integer> sockets = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- start / stop

    public static ReplacementServer start() throws IOException {
        ReplacementServer s = new ReplacementServer();
        s.dictionary = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/dictionary.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        s.startWebSocket();
        s.config = s.makeConfig();
        s.routes();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + ws.getPort() + "/mesSocket.do?Cookie=";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private JsonObject makeConfig() {
        return obj("ossEndPointIsApp", "127.0.0.1:" + http.getAddress().getPort(), "ossBucket", BUCKET,
                "ossAccessKeyID", "replacement-key-id", "ossAccessKeySecret", "replacement-key-secret",
                "ossImagePath", IMG, "ossThumbnailPath", THUMB, "ossSoundPath", "mobile/sound/",
                "ossVideoPath", "mobile/video/", "ossTxtPath", TXT, "thumbnailDomain", baseUrl() + "/" + BUCKET + "/",
                "dicVersion", "1", "serverVersion", "1", "androidDownLoad", baseUrl() + "/download/doctor.apk",
                "serviceAgreement", "医生服务协议：您注册即表示同意如实填写执业信息，遵守医疗法规，保护患者隐私，会诊意见仅供参考。",
                "imgOrderPrice", 500, "telOrderPrice", 800, "videoOrderPrice", 1000, "followUpPrice", 300,
                "servicePrice", SERVICE_PRICE);
    }

    // ---------------------------------------------------------------- admin calls (back office, patients' app)

    /** The back office publishes a new app version; a forced one must be installed before the app goes on. */
    public synchronized void publishVersion(int version, boolean forced) {
        config.addProperty("serverVersion", String.valueOf(version));
        forcedVersion = forced;
    }

    /** Review passed: checkState 3, settings push (mesType 5). */
    public synchronized void approveDoctor(String phone) {
        JsonObject d = known(phone);
        d.addProperty("checkState", 3);
        push(i(d, "userId"), 5, "审核通知", "您的资料已审核通过");
    }

    public synchronized JsonObject giveCoupon(String phone, int sum) {
        JsonObject d = known(phone);
        String id = String.valueOf(++seq);
        JsonObject c = obj("couponId", id, "userId", i(d, "userId"), "userName", s(d, "userName"), "couponSum",
                String.valueOf(sum), "state", "1", "couponBeginTime", LocalDate.now().toString(),
                "couponEndTime", LocalDate.now().plusMonths(1).toString());
        coupons.put(id, c);
        return c;
    }

    /** The back office opens a hospital account (name and pay password) for a doctor. */
    public synchronized void openHospitalAccount(String phone, String hospitalName, String payPassword) {
        JsonObject d = known(phone);
        hospitalAccounts.put(i(d, "userId"), obj("hospitalAccountId", ++seq, "hospitalName", hospitalName,
                "userId", i(d, "userId"), "payPassword", payPassword));
    }

    /** A patient books a slot (unpaid, regState "1"); raises the booked count. */
    public synchronized JsonObject bookOutpatient(int outpatientId, String patientName, String patientTel, String patientBirthDate) {
        JsonObject o = outpatients.get(outpatientId);
        if (o == null) throw new IllegalArgumentException("no outpatient " + outpatientId);
        int booked = i(o, "outpatientNumber");
        if (booked >= i(o, "outpatientTotal")) throw new IllegalStateException("号源已满");
        o.addProperty("outpatientNumber", booked + 1);
        int id = ++seq;
        JsonObject r = obj("registrationId", id, "outpatientId", outpatientId, "userId", i(o, "userId"),
                "userName", s(doctors.get(i(o, "userId")), "userName"), "hospitalName", s(o, "hospitalName"),
                "hospitalAddress", s(o, "hospitalAddress"), "price", i(o, "price"), "outpatientTime", s(o, "outpatientTime"),
                "timeState", s(o, "timeState"), "regState", "1", "patientName", patientName, "patientTel", patientTel,
                "patientBirthDate", patientBirthDate);
        registrations.put(id, r);
        return r;
    }

    /** The live order record; set "paid" true to play the pay platform. */
    public synchronized JsonObject order(String outTradeNo) {
        return orders.get(outTradeNo);
    }

    /** The live registration record; set regState "2" to play the patient's payment. */
    public synchronized JsonObject registration(int id) {
        return registrations.get(id);
    }

    /** The referral requests the back office has to handle. */
    public synchronized List<JsonObject> referrals() {
        return new ArrayList<>(referrals);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The live doctor record of a registered phone (null when none). */
    public synchronized JsonObject doctor(String phone) {
        for (JsonObject d : doctors.values()) if (phone.equals(s(d, "userTel"))) return d;
        return null;
    }

    private JsonObject known(String phone) {
        JsonObject d = doctor(phone);
        if (d == null) throw new IllegalArgumentException("no doctor with phone " + phone);
        return d;
    }

    /** Sends a text frame to every open connection of the user; kept for getUserUnread when none is open. */
    public synchronized void push(int userId, int mesType, String mesTitle, String message) {
        JsonObject m = obj("mesType", mesType, "sendTime", now(), "mesTitle", mesTitle, "message", message);
        String text = gson.toJson(m);
        boolean sent = false;
        for (Map.Entry<WebSocket, Integer> e : sockets.entrySet()) {
            if (e.getValue() == userId && e.getKey().isOpen()) {
                e.getKey().send(text);
                sent = true;
            }
        }
        if (!sent) undelivered.computeIfAbsent(userId, k -> new ArrayList<>()).add(m);
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (!path.endsWith(".do")) {
                object(ex, path, in);
                return;
            }
            Reply r;
            synchronized (this) {
                tick();
                sid = sessionId(ex);
                if (path.equals("/logincheck.do")) {
                    r = login(form(new String(in, StandardCharsets.UTF_8)), ex);
                } else {
                    Handler h = routes.get(path);
                    if (h == null) {
                        send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    String text = new String(in, StandardCharsets.UTF_8).trim();
                    JsonObject b = ex.getRequestMethod().equals("GET") ? form(String.valueOf(ex.getRequestURI().getRawQuery()))
                            : text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                    Integer me = sessions.get(sid);
                    r = me == null && !path.startsWith("/login/") ? fail(EXPIRED) : call(h, b, me);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("optFlag", r.ok);
            out.addProperty("message", r.message);
            out.add("data", r.data);
            if (r.total != null) {
                out.addProperty("total", r.total);
                out.addProperty("page", r.page);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Reply call(Handler h, JsonObject b, Integer me) {
        try {
            Object o = h.handle(b, me);
            if (o instanceof Reply) return (Reply) o;
            Reply r = new Reply();
            r.data = gson.toJsonTree(o);
            return r;
        } catch (Fail f) {
            return fail(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return fail("服务器错误：" + e.getMessage());
        }
    }

    /** Object store: PUT/GET /<bucket>/<key>; "@!style" suffixes are dropped, thumbs fall back to images. */
    private void object(HttpExchange ex, String path, byte[] in) throws IOException {
        String key = path.substring(1);
        // Anything from "@!" on is cut off, so the stored original is returned whatever style is
        // named; OSS image styles would return the processed image.
        int at = key.indexOf("@!");
        if (at >= 0) key = key.substring(0, at);
        String method = ex.getRequestMethod();
        Obj o;
        synchronized (this) {
            // The body is stored as sent and no request signature is checked, whereas OSS rejects
            // a request whose signature does not match and takes POST uploads as multipart form
            // fields rather than a raw body.
            if (method.equals("PUT") || method.equals("POST")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                objects.put(key, new Obj(in, type == null || !type.contains("/") ? "application/octet-stream" : type));
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            o = objects.get(key);
            int slash = key.indexOf('/');
            // A thumbnail key that was never stored falls back to the same name under the image
            // folder, where OSS would answer 404 NoSuchKey.
            if (o == null && slash > 0 && key.startsWith(THUMB, slash + 1)) {
                o = objects.get(key.substring(0, slash + 1) + IMG + key.substring(slash + 1 + THUMB.length()));
            }
        }
        if (o == null) send(ex, 404, "text/plain", ("no object " + key).getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, o.type(), o.data());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private static String sessionId(HttpExchange ex) {
        for (List<String> values : ex.getRequestHeaders().values()) {
            for (String v : values) {
                int at = v.indexOf("JSESSIONID=");
                if (at >= 0) return v.substring(at + 11).split("[;,\\s]")[0];
            }
        }
        return null;
    }

    private static JsonObject form(String body) {
        JsonObject b = new JsonObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) b.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return b;
    }

    private void startWebSocket() throws IOException {
        final CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String desc = handshake.getResourceDescriptor();
                int at = desc.indexOf("Cookie=");
                Integer user;
                synchronized (ReplacementServer.this) {
                    user = at < 0 ? null : sessions.get(desc.substring(at + 7).split("&")[0]);
                }
                if (user == null) conn.close(1008, "unknown session");
                else sockets.put(conn, user);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                sockets.remove(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                conn.send(now().getBytes(StandardCharsets.UTF_8));  // heartbeat answer: a binary frame
                synchronized (ReplacementServer.this) {
                    tick();
                }
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
                System.err.println("websocket: " + e);
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Reply fail(String message) {
        Reply r = new Reply();
        r.ok = false;
        r.message = message;
        return r;
    }

    private Reply page(List<JsonObject> all, JsonObject b) {
        int page = Math.max(1, i(b, "page", 1)), row = Math.max(1, i(b, "row", 10));
        int from = Math.min(all.size(), (page - 1) * row);
        Reply r = new Reply();
        r.data = gson.toJsonTree(all.subList(from, Math.min(all.size(), from + row)));
        r.total = all.size();
        r.page = page;
        return r;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) put(o, (String) kv[k], kv[k + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.remove(k);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v.toString());
    }

    /** A value as text; absent, JSON null and the text "null" (the app's null+"") are null. */
    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return v.equals("null") ? null : v;
    }

    static Integer i(JsonObject o, String k) {
        String v = s(o, k);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数格式错误：" + k);
        }
    }

    static int i(JsonObject o, String k, int def) {
        Integer v = i(o, k);
        return v == null ? def : v;
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equals(s(o, k));
    }

    static String need(JsonObject b, String k) {
        String v = s(b, k);
        if (v == null || v.trim().isEmpty()) throw new Fail("参数不完整：" + k);
        return v;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static <T> List<T> where(Iterable<T> all, Predicate<T> p) {
        List<T> l = new ArrayList<>();
        for (T t : all) if (p.test(t)) l.add(t);
        return l;
    }

    private static List<JsonObject> sortBy(List<JsonObject> l, String idKey, boolean desc) {
        Comparator<JsonObject> c = Comparator.comparingInt(o -> i(o, idKey));
        l.sort(desc ? c.reversed() : c);
        return l;
    }

    /** Free text the app reads back as an OSS text key: keep a key already in the store, else store the text. */
    private String text(String v) {
        if (v == null || v.isEmpty() || objects.containsKey(BUCKET + "/" + v)) return v;
        String key = TXT + "srv" + stamp() + (++seq) + ".txt";
        objects.put(BUCKET + "/" + key, new Obj(v.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"));
        return key;
    }

    private void texts(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            String v = s(from, k);
            if (v != null && !v.isEmpty()) to.addProperty(k, text(v));
        }
    }

    /** What the app sees of a doctor: the record plus onLineState from open websocket connections. */
    private JsonObject dview(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.addProperty("onLineState", sockets.containsValue(i(d, "userId")) ? "1" : "2");
        return v;
    }

    private List<JsonObject> dviews(List<JsonObject> l) {
        return l.stream().map(this::dview).collect(Collectors.toList());
    }

    private JsonObject loginData(int userId) {
        JsonObject c = config.deepCopy();
        c.addProperty("tls_Sin", "sig-" + userId);
        return obj("dcDoctor", dview(doctors.get(userId)), "sysConfig", c);
    }

    private void checkCode(String tel, String code) {
        Long t = smsTimes.get(tel);
        if (code == null || !code.equals(smsCodes.get(tel)) || System.currentTimeMillis() - t > 20 * 60 * 1000L) {
            throw new Fail("验证码错误或已过期");
        }
        smsCodes.remove(tel);
        smsTimes.remove(tel);
    }

    private JsonObject consult(JsonObject b) {
        JsonObject c = consults.get(i(b, "consultId", -1));
        if (c == null) throw new Fail("会诊不存在");
        return c;
    }

    private void state(JsonObject c, String state) {
        c.addProperty("consultState", state);
        JsonObject cs = cases.get(i(c, "caseId", -1));
        if (cs != null) cs.addProperty("consultState", state);
    }

    /** Consult event push (mesType 3, ZxMessage). */
    private void event(JsonObject c, int to, String content) {
        push(to, 3, "会诊消息", gson.toJson(obj("consultId", i(c, "consultId"), "content", content)));
    }

    private static void party(JsonObject c, Integer me, String role) {
        if (!me.equals(i(c, role))) throw new Fail("无权操作此会诊");
    }

    private static void inState(JsonObject c, String states) {
        if (!states.contains(s(c, "consultState"))) throw new Fail("会诊当前状态不允许此操作");
    }

    /** Paid orders settle once; expired coupons turn "3"; opinions past their deadline close ("7"). */
    private void tick() {
        for (JsonObject o : orders.values()) if (bool(o, "paid") && !bool(o, "settled")) settle(o);
        String today = LocalDate.now().toString();
        for (JsonObject c : coupons.values()) {
            if ("1".equals(s(c, "state")) && s(c, "couponEndTime").compareTo(today) < 0) c.addProperty("state", "3");
        }
        String t = now();
        for (JsonObject c : consults.values()) {
            if ("4".equals(s(c, "consultState")) && s(c, "endTime").compareTo(t) < 0) state(c, "7");
        }
    }

    private void settle(JsonObject o) {
        o.addProperty("settled", true);
        o.addProperty("settleTime", now());
        JsonObject c = consults.get(i(o, "consultId"));
        JsonObject coupon = s(o, "couponId") == null ? null : coupons.get(s(o, "couponId"));
        if (coupon != null) coupon.addProperty("state", "2");
        if ("3".equals(s(c, "consultState"))) state(c, "5");
        event(c, i(c, "toDcId"), "对方已支付，会诊开始");
        if (s(o, "payType").endsWith("Qr")) {
            push(i(c, "fromDcId"), 4, "支付消息", gson.toJson(obj("consultId", i(c, "consultId"), "content", "支付成功")));
        }
    }

    /** The consult the caller may pay now, with the coupon's sum checked. */
    private JsonObject payable(JsonObject b, Integer me) {
        JsonObject c = consult(b);
        party(c, me, "fromDcId");
        if ("457".contains(s(c, "consultState"))) throw new Fail(PAID);
        inState(c, "3");
        return c;
    }

    private int couponSum(String couponId, Integer me) {
        if (couponId == null) return 0;
        JsonObject cp = coupons.get(couponId);
        if (cp == null || !me.equals(i(cp, "userId")) || !"1".equals(s(cp, "state"))) throw new Fail("优惠券不可用");
        return i(cp, "couponSum");
    }

    private JsonObject newOrder(JsonObject b, Integer me, String payType) {
        JsonObject c = payable(b, me);
        String couponId = s(b, "couponId");
        int amount = i(c, "consultPrice") - couponSum(couponId, me);
        if (amount <= 0) throw new Fail("订单金额为0，无需支付");
        String no = "T" + stamp() + (++seq);
        JsonObject o = obj("outTradeNo", no, "consultId", i(c, "consultId"), "couponId", couponId, "payType", payType,
                "amount", amount, "paid", false, "cancelled", false, "settled", false, "ctime", now());
        orders.put(no, o);
        return o;
    }

    private JsonObject knownOrder(JsonObject b) {
        JsonObject o = orders.get(need(b, "outTradeNo"));
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    private Object queryOrder(JsonObject b) {
        if (!bool(knownOrder(b), "paid")) throw new Fail("订单未支付");
        return null;
    }

    private Object cancelOrder(JsonObject b) {
        JsonObject o = knownOrder(b);
        if (bool(o, "paid")) throw new Fail(PAID);
        o.addProperty("cancelled", true);
        return null;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private Object qr(JsonObject b, Integer me, String payType) {
        JsonObject o = newOrder(b, me, payType);
        return obj("codeUrl", baseUrl() + "/pay/" + payType + "/" + s(o, "outTradeNo"), "outTradeNo", s(o, "outTradeNo"));
    }

    // ---------------------------------------------------------------- endpoints

    private Reply login(JsonObject b, HttpExchange ex) {
        JsonObject d = doctor(String.valueOf(s(b, "mUserName")));
        if (d == null || !passwords.get(i(d, "userId")).equals(s(b, "mPassWord"))) return fail("用户名或密码错误");
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, i(d, "userId"));
        ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        Reply r = new Reply();
        r.data = loginData(i(d, "userId"));
        return r;
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    private void routes() {
        // §1 session / account
        on("/sysusers/getSession.do", (b, me) -> null);
        on("/sysusers/logout.do", (b, me) -> {
            sessions.remove(sid);
            return null;
        });
        on("/login/updateVersion.do", (b, me) -> {
            boolean newer = i(b, "clientVersion", 0) < i(config, "serverVersion");
            return obj("isUpdate", newer, "isForceUpdate", newer && forcedVersion, "downloadUrl", s(config, "androidDownLoad"));
        });
        on("/login/getSmsVerifyCode.do", (b, me) -> {
            String tel = need(b, "userTel");
            if (tel.length() != 11) throw new Fail("手机号码应为11位");
            String code = String.format("%06d", rnd.nextInt(1000000));
            smsCodes.put(tel, code);
            smsTimes.put(tel, System.currentTimeMillis());
            System.out.println("SMS code for " + tel + ": " + code);
            return null;
        });
        on("/login/regDoctor.do", (b, me) -> {
            String tel = need(b, "userTel"), password = need(b, "userPassword");
            if (doctor(tel) != null) throw new Fail("该手机号已注册");
            checkCode(tel, s(b, "checkCode"));
            int id = ++seq;
            JsonObject d = obj("userId", id, "userTel", tel, "checkState", 1, "dcRole", 1, "imgOrderState", 2,
                    "telOrderState", 2, "videoOrderState", 2, "begOrderState", 2, "imgOrderPrice", 100,
                    "telOrderPrice", 200, "videoOrderPrice", 300, "followUpPrice", 100);
            String code;
            do {
                code = Integer.toString(100000 + rnd.nextInt(900000), 36).toUpperCase();
            } while (inviteCodes.containsValue(code));
            String invite = s(b, "inviteCode");
            for (Map.Entry<Integer, String> e : inviteCodes.entrySet()) {
                if (invite != null && e.getValue().equalsIgnoreCase(invite.trim())) inviters.put(id, e.getKey());
            }
            doctors.put(id, d);
            passwords.put(id, password);
            inviteCodes.put(id, code);
            return dview(d);
        });
        on("/login/findUserPassword.do", (b, me) -> {
            String tel = need(b, "userTel"), password = need(b, "userPassword");
            JsonObject d = doctor(tel);
            if (d == null) throw new Fail("该手机号未注册");
            checkCode(tel, s(b, "checkCode"));
            passwords.put(i(d, "userId"), password);
            return null;
        });
        on("/sysusers/updateUserPassword.do", (b, me) -> {
            if (!passwords.get(me).equals(s(b, "oldUserPassword"))) throw new Fail("原密码错误");
            passwords.put(me, need(b, "userPassword"));
            return null;
        });
        on("/sysusers/getLoginData.do", (b, me) -> loginData(me));
        on("/sysusers/sysusersFindById.do", (b, me) -> {
            JsonObject d = doctors.get(i(b, "userId", -1));
            if (d == null) throw new Fail("用户不存在");
            return obj("userId", i(d, "userId"), "userName", s(d, "userName"), "userTel", s(d, "userTel"),
                    "loginName", s(d, "userTel"), "ccpVoipaccount", "voip" + i(d, "userId"));
        });

        // §2 doctor profile
        on("/sysdic/allDic.do", (b, me) -> dictionary);
        on("/dcdoctor/dcDoctorUpd.do", (b, me) -> profile(b, me, 2));
        on("/dcdoctor/dcDoctorSave.do", (b, me) -> profile(b, me, null));
        on("/dcdoctor/dcDoctorCompleteUpd.do", (b, me) -> profile(b, me, null));
        on("/dcdoctor/consultStateUpd.do", (b, me) -> {
            JsonObject d = doctors.get(me);
            for (String k : ORDER_STATES) {
                Integer v = i(b, k);
                if (v != null && v != 1 && v != 2) throw new Fail("状态值错误");
                if (v != null) d.addProperty(k, v);
            }
            return dview(d);
        });
        on("/dcdoctor/consultPriceUpd.do", (b, me) -> {
            JsonObject d = doctors.get(me);
            for (String k : PRICES) {
                Integer v = i(b, k);
                if (v != null && (v < 0 || v > i(config, k))) throw new Fail("价格超出范围（0-" + i(config, k) + "元）");
            }
            for (String k : PRICES) if (i(b, k) != null) put(d, k, i(b, k));
            return dview(d);
        });
        on("/dcdoctor/dcdoctorList.do", (b, me) -> {
            String q = s(b, "queryStr");
            return page(dviews(where(doctors.values(), d -> i(d, "checkState") == 3
                    && (q == null || String.valueOf(s(d, "userName")).contains(q) || String.valueOf(s(d, "workOrg")).contains(q))
                    && same(b, d, "province") && same(b, d, "city") && same(b, d, "workBigDep")
                    && same(b, d, "workDep") && same(b, d, "workTitle"))), b);
        });
        on("/dcdoctor/dcdoctorFind.do", (b, me) -> {
            if (b.has("userId")) return dviews(where(doctors.values(), d -> i(d, "userId").equals(i(b, "userId"))));
            return dviews(where(doctors.values(), d -> i(b, "displayHomeState", 0) == 1 && i(d, "checkState") == 3));
        });
        on("/doctorcertimg/doctorcertimgInsert.do", (b, me) -> {
            JsonArray set = new JsonArray();
            JsonElement in = b.get("certImgs");
            if (in != null && in.isJsonArray()) {
                for (JsonElement e : in.getAsJsonArray()) {
                    String img = s(e.getAsJsonObject(), "certImg");
                    if (img != null) set.add(obj("userId", me, "certImg", img, "showOrder", set.size() + 1));
                }
            }
            certImgs.put(me, set);
            return set;
        });
        on("/doctorcertimg/doctorcertimgFind.do", (b, me) -> certImgs.getOrDefault(i(b, "userId", me), new JsonArray()));
        on("/doctoraccount/doctoraccountFindById.do", (b, me) -> accounts.get(i(b, "userId", me)));
        on("/doctoraccount/updateDoctorAccount.do", (b, me) -> {
            int type = i(b, "accountType", 0);
            if (type != 1 && type != 3) throw new Fail("请选择账户类型");
            JsonObject a = obj("userId", me, "userName", need(b, "userName"), "userTel", s(doctors.get(me), "userTel"),
                    "idCard", s(b, "idCard"), "account", need(b, "account"), "accountType", type,
                    "accountName", type == 3 ? need(b, "accountName") : null);
            accounts.put(me, a);
            return a;
        });
        on("/doctorworktime/doctorworktimeFind.do", (b, me) -> workTimes.get(i(b, "userId", me)));
        on("/doctorworktime/saveDoctorworktime.do", (b, me) -> {
            JsonElement wt = b.get("workTimes");
            if (wt == null || !wt.isJsonArray() || wt.getAsJsonArray().size() != 42) throw new Fail("在线时间数据不完整");
            workTimes.put(me, wt.getAsJsonArray().deepCopy());
            return null;
        });
        on("/doctorinvite/doctorInviteGet.do", (b, me) -> {
            int id = i(b, "userId", me);
            List<JsonObject> invited = dviews(where(doctors.values(), d -> Integer.valueOf(id).equals(inviters.get(i(d, "userId")))));
            String code = inviteCodes.get(id);
            return obj("inviteCode", code, "webUrl", baseUrl() + "/invite.html?inviteCode=" + code,
                    "inviteActivity", "邀请同行医生注册，注册时填写您的邀请码 " + code + "，已成功邀请 " + invited.size() + " 位医生。",
                    "doctorInvites", gson.toJsonTree(invited));
        });
        on("/doctorincome/doctorincomeGet.do", (b, me) -> income(i(b, "userId", me)));
        on("/acdoctorcoupon/acdoctorcouponFind.do", (b, me) -> {
            int id = i(b, "userId", me);
            String st = s(b, "state");
            List<JsonObject> l = where(coupons.values(), c -> i(c, "userId") == id && (st == null || st.equals(s(c, "state"))));
            return l.isEmpty() ? null : l;
        });

        // §3 patients and case histories
        on("/dcpatientdoctor/dcpatientdoctorList.do", (b, me) -> {
            int id = i(b, "userId", me);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : sortBy(where(links.values(), l -> i(l, "userId") == id), "pdId", "desc".equals(s(b, "order")))) {
                JsonObject row = patients.get(i(l, "patientId")).deepCopy();
                row.remove("patientHeadImg");
                put(row, "pdId", i(l, "pdId"));
                put(row, "userId", id);
                put(row, "userName", s(doctors.get(id), "userName"));
                rows.add(row);
            }
            return page(rows, b);
        });
        on("/papatient/dcInsPapatient.do", (b, me) -> {
            int id = ++seq;
            JsonObject p = obj("patientId", id, "patientName", need(b, "patientName"), "patientTel", need(b, "patientTel"),
                    "patientSexId", s(b, "patientSexId") == null ? "1" : s(b, "patientSexId"),
                    "patientIdCard", s(b, "patientIdCard"), "patientBirthDate", s(b, "patientBirthDate"),
                    "patientHeadImg", i(b, "patientHeadImg", 0));
            patients.put(id, p);
            int pd = ++seq;
            links.put(pd, obj("pdId", pd, "userId", me, "patientId", id, "ctime", now()));
            return p;
        });
        on("/papatient/dcDelPapatient.do", (b, me) -> {
            int id = i(b, "patientId", -1);
            if (!links.values().removeIf(l -> i(l, "userId").equals(me) && i(l, "patientId") == id)) throw new Fail("患者不存在");
            return null;
        });
        on("/papatient/papatientFind.do", (b, me) -> where(patients.values(), p -> i(p, "patientId").equals(i(b, "patientId"))));
        on("/pacasehistory/pacasehistoryFind.do", (b, me) -> {
            Integer pid = i(b, "patientId");
            return where(cases.values(), c -> i(c, "caseId").equals(i(b, "caseId")) && (pid == null || pid.equals(i(c, "patientId"))));
        });
        on("/pacasehistory/pacasehistoryList.do", (b, me) -> sortBy(where(cases.values(), c -> i(c, "patientId").equals(i(b, "patientId"))), "caseId", true));
        on("/pacasehistory/pacasehistoryInsert.do", (b, me) -> {
            JsonObject c = b.deepCopy();
            int pid = i(c, "patientId", -1), id = ++seq;
            if (!patients.containsKey(pid)) throw new Fail("患者不存在");
            JsonObject d = doctors.get(me);
            put(c, "caseId", id);
            put(c, "ctime", now());
            put(c, "cname", s(d, "userName") == null ? s(d, "userTel") : s(d, "userName"));
            put(c, "cuser", String.valueOf(me));
            put(c, "consultState", "1");
            texts(b, c, CASE_TEXTS);
            JsonArray ps = new JsonArray();
            if (b.has("casePsList") && b.get("casePsList").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("casePsList")) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    put(p, "psId", ++seq);
                    put(p, "caseId", id);
                    put(p, "patientId", pid);
                    if (s(p, "psType") == null) put(p, "psType", "inspect");
                    ps.add(p);
                }
            }
            c.add("casePsList", ps);
            cases.put(id, c);
            return c;
        });
        on("/pacasehistory/paCaseHistoryDelete.do", (b, me) -> {
            JsonObject c = cases.get(i(b, "caseId", -1));
            if (c == null) throw new Fail("病历不存在");
            if (!String.valueOf(me).equals(s(c, "cuser"))) throw new Fail("只能删除自己创建的病历");
            cases.remove(i(c, "caseId"));
            return null;
        });

        // §4 consultations and chat
        on("/zxconsultinfo/addAndBeginConsult.do", (b, me) -> {
            JsonObject to = doctors.get(i(b, "toDcId", -1)), from = doctors.get(me), p = patients.get(i(b, "patientId", -1));
            if (to == null) throw new Fail("医生不存在");
            if (to == from) throw new Fail("不能向自己发起咨询，请选择其他医师！");
            if (p == null) throw new Fail("患者不存在");
            int id = ++seq;
            JsonObject c = obj("consultId", id, "caseId", i(b, "caseId", 0), "consultType", s(b, "consultType") == null ? "4" : s(b, "consultType"),
                    "consultPrice", i(to, "followUpPrice"), "consultDep", s(to, "workDep"), "consultBigDep", s(to, "workBigDep"),
                    "consultState", "2", "orderNumber", "ZX" + stamp() + id, "ctime", now(),
                    "patientId", i(p, "patientId"), "patientName", s(p, "patientName"), "patientTel", s(p, "patientTel"),
                    "patientSexId", s(p, "patientSexId"), "patientBirthDate", s(p, "patientBirthDate"));
            for (String side : new String[]{"from", "to"}) {
                JsonObject d = side.equals("from") ? from : to;
                put(c, side + "DcId", i(d, "userId"));
                put(c, side + "DcName", s(d, "userName"));
                put(c, side + "DcTel", s(d, "userTel"));
                put(c, side + "DcHospital", s(d, "workOrg"));
                put(c, side + "DcHeadImg", s(d, "headImg"));
            }
            consults.put(id, c);
            state(c, "2");
            event(c, i(to, "userId"), "您有一条新的会诊请求，患者：" + s(p, "patientName"));
            return c;
        });
        on("/zxconsultinfo/zxconsultinfoList.do", (b, me) -> {
            Integer from = i(b, "fromDcId"), to = i(b, "toDcId");
            String st = s(b, "consultState");
            boolean history = st == null && s(b, "consultStateEnd") != null;
            return page(sortBy(where(consults.values(), c -> (from == null || from.equals(i(c, "fromDcId")))
                    && (to == null || to.equals(i(c, "toDcId")))
                    && (from != null || to != null || me.equals(i(c, "fromDcId")) || me.equals(i(c, "toDcId")))
                    && (st != null ? st.equals(s(c, "consultState")) : !history || !"345".contains(s(c, "consultState")))),
                    "consultId", true), b);
        });
        on("/zxconsultinfo/zxconsultinfoFind.do", (b, me) -> {
            if (b.has("consultId")) return List.of(consult(b));
            return sortBy(where(consults.values(), c -> i(c, "caseId").equals(i(b, "caseId"))), "consultId", true);
        });
        on("/zxconsultinfo/acceptConsult.do", (b, me) -> {
            JsonObject c = consult(b);
            party(c, me, "toDcId");
            inState(c, "2");
            state(c, "3");
            event(c, i(c, "fromDcId"), "对方已接受会诊，请尽快支付");
            return c;
        });
        on("/zxconsultinfo/notAcceptConsult.do", (b, me) -> {
            JsonObject c = consult(b);
            party(c, me, "toDcId");
            inState(c, "2");
            denial(b, c, "6");
            event(c, i(c, "fromDcId"), "对方拒绝了您的会诊请求");
            return c;
        });
        on("/zxconsultinfo/cancelConsult.do", (b, me) -> {
            JsonObject c = consult(b);
            party(c, me, "fromDcId");
            inState(c, "23");
            denial(b, c, "8");
            for (JsonObject o : orders.values()) if (i(o, "consultId").equals(i(c, "consultId")) && !bool(o, "paid")) o.addProperty("cancelled", true);
            event(c, i(c, "toDcId"), "对方取消了会诊");
            return c;
        });
        on("/zxconsultinfo/submitConsultOpinion.do", (b, me) -> {
            JsonObject c = consult(b);
            party(c, me, "toDcId");
            inState(c, "5");
            texts(b, c, "consultOpinionText");
            put(c, "consultOpinionSound", s(b, "consultOpinionSound"));
            JsonArray images = new JsonArray();
            if (b.has("consultOpinionImgList") && b.get("consultOpinionImgList").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("consultOpinionImgList")) {
                    String img = s(e.getAsJsonObject(), "consultOpinionImage");
                    if (img != null) images.add(obj("consultId", i(c, "consultId"), "consultOpinionImage", img));
                }
            }
            c.add("consultOpinionImgList", images);
            put(c, "endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + CLOSE_DAYS * 86400000L)));
            state(c, "4");
            event(c, i(c, "fromDcId"), "会诊意见已提交，请查看");
            return c;
        });
        on("/zxconsultopinionimage/zxconsultopinionimageFind.do", (b, me) -> {
            JsonObject c = consult(b);
            return c.has("consultOpinionImgList") ? c.get("consultOpinionImgList") : new JsonArray();
        });
        on("/zxconsultinfo/referral.do", (b, me) -> {
            JsonObject r = b.deepCopy();
            put(r, "userId", me);
            put(r, "ctime", now());
            referrals.add(r);
            return null;
        });
        on("/zxconsultmeshis/zxconsultmeshisFind.do", (b, me) -> sortBy(where(messages, m -> i(m, "consultId").equals(i(b, "consultId"))), "mesId", false));
        on("/zxconsultmeshis/sendMes.do", (b, me) -> {
            JsonObject c = consult(b);
            String path = need(b, "mesPath");
            int to = me.equals(i(c, "fromDcId")) ? i(c, "toDcId") : i(c, "fromDcId");
            if (!me.equals(i(c, "fromDcId")) && !me.equals(i(c, "toDcId"))) throw new Fail("无权操作此会诊");
            for (JsonObject m : messages) if (i(m, "consultId").equals(i(c, "consultId")) && path.equals(s(m, "mesPath"))) return m;
            JsonObject m = obj("mesId", ++seq, "consultId", i(c, "consultId"), "sendId", me, "toId", to,
                    "fileType", i(b, "fileType", 1), "mes", s(b, "mes"), "mesPath", path, "sendTime", now(),
                    "fileName", s(b, "fileName"), "recordTime", s(b, "recordTime"), "status", 0);
            messages.add(m);
            push(to, 2, "聊天消息", gson.toJson(m));
            return m;
        });
        on("/mesuserunread/getUserUnread.do", (b, me) -> {
            List<JsonObject> l = undelivered.remove(me);
            return l == null ? new ArrayList<JsonObject>() : l;
        });

        // §5 payments (billing is not rebuilt: orders stay unpaid unless a test sets "paid")
        on("/hospitalAccountPay/isHavePay.do", (b, me) -> {
            JsonObject a = hospitalAccounts.get(me);
            if (a == null) throw new Fail("您所在医院尚未开通医院账户，请选择其他支付方式");
            JsonObject v = a.deepCopy();
            v.remove("payPassword");
            return v;
        });
        on("/hospitalAccountPay/submitPay.do", (b, me) -> {
            payable(b, me);
            JsonObject a = hospitalAccounts.get(me);
            if (a == null) throw new Fail("医院账户未开通，无法使用账户支付");
            if (!s(a, "payPassword").equals(s(b, "payPassword"))) throw new Fail("支付密码错误");
            throw new Fail("医院账户余额不足");
        });
        on("/hospitalAccountPay/consultPayZero.do", (b, me) -> {
            JsonObject c = payable(b, me);
            String couponId = s(b, "couponId");
            if (i(c, "consultPrice") - couponSum(couponId, me) > 0) throw new Fail("订单金额不为0，请选择支付方式");
            String no = "Z" + stamp() + (++seq);
            JsonObject o = obj("outTradeNo", no, "consultId", i(c, "consultId"), "couponId", couponId, "payType", "zero",
                    "amount", 0, "paid", true, "cancelled", false, "settled", false, "ctime", now());
            orders.put(no, o);
            settle(o);
            return null;
        });
        on("/weiXinPay/getPayOrder.do", (b, me) -> {
            JsonObject o = newOrder(b, me, "weixin");
            String nonce = Long.toHexString(rnd.nextLong()), time = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "prepay-" + s(o, "outTradeNo");
            return obj("appId", "wx-replacement", "partnerId", "replacement-partner", "prepayId", prepay, "nonceStr", nonce,
                    "timeStamp", time, "packageValue", "Sign=WXPay", "outTradeNo", s(o, "outTradeNo"),
                    "sign", md5("appid=wx-replacement&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=replacement-partner&prepayid="
                            + prepay + "&timestamp=" + time + "&key=" + s(config, "ossAccessKeySecret")).toUpperCase());
        });
        on("/weiXinPay/getNativePayOrder.do", (b, me) -> qr(b, me, "weixinQr"));
        on("/weiXinPay/queryPayOrderInfo.do", (b, me) -> queryOrder(b));
        on("/weiXinPay/cancelPay.do", (b, me) -> cancelOrder(b));
        on("/alipayPayCtr/getAlipayPayOrder.do", (b, me) -> {
            JsonObject o = newOrder(b, me, "alipay");
            String info = "partner=\"replacement-partner\"&out_trade_no=\"" + s(o, "outTradeNo") + "\"&subject=\"会诊咨询费\"&body=\"consult "
                    + s(o, "consultId") + "\"&total_fee=\"" + s(o, "amount") + ".00\"";
            Reply r = new Reply();
            r.data = gson.toJsonTree(info + "&sign=\"" + md5(info + s(config, "ossAccessKeySecret")) + "\"&sign_type=\"MD5\"");
            r.message = s(o, "outTradeNo");
            return r;
        });
        on("/alipayPayCtr/getNativeAlipayPayOrder.do", (b, me) -> qr(b, me, "alipayQr"));
        on("/alipayPayCtr/queryAlipayPayOrderInfo.do", (b, me) -> queryOrder(b));
        on("/alipayPayCtr/cancelAlipayPay.do", (b, me) -> cancelOrder(b));

        // §6 outpatient
        on("/doctoroutpatient/doctoroutpatientFind.do", (b, me) -> where(outpatients.values(),
                o -> i(o, "userId").equals(i(b, "userId", me)) && s(o, "outpatientTime").equals(s(b, "outpatientTime"))));
        on("/doctoroutpatient/doctoroutpatientGetMonth.do", (b, me) -> where(outpatients.values(),
                o -> i(o, "userId").equals(i(b, "userId", me)) && s(o, "outpatientTime").startsWith(need(b, "monthTime"))));
        on("/doctoroutpatient/doctoroutpatientSet.do", (b, me) -> {
            JsonObject t = b.has("doctorOutpatient") ? b.getAsJsonObject("doctorOutpatient") : new JsonObject();
            String hospital = need(t, "hospitalName"), address = need(t, "hospitalAddress"), half = need(t, "timeState");
            int total = i(t, "outpatientTotal", 0);
            if (total <= 0) throw new Fail("发放数量不可为0");
            JsonArray days = b.has("timestamps") ? b.getAsJsonArray("timestamps") : new JsonArray();
            List<JsonObject> set = new ArrayList<>();
            for (JsonElement e : days) {
                String v = e.getAsString().trim();
                LocalDate day = LocalDate.parse(v.length() > 10 ? v.substring(0, 10) : v);
                JsonObject o = null;
                for (JsonObject x : outpatients.values()) {
                    if (i(x, "userId").equals(me) && s(x, "outpatientTime").equals(day.toString()) && s(x, "timeState").equals(half)) o = x;
                }
                if (o == null) {
                    int id = ++seq;
                    o = obj("outpatientId", id, "userId", me, "outpatientTime", day.toString(), "timeState", half,
                            "outpatientNumber", 0, "price", OUTPATIENT_PRICE, "outpatientWeek",
                            "星期" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1));
                    outpatients.put(id, o);
                } else if (total < i(o, "outpatientNumber")) {
                    throw new Fail("发放数量不能小于已预约数");
                }
                put(o, "hospitalName", hospital);
                put(o, "hospitalAddress", address);
                put(o, "outpatientTotal", total);
                set.add(o);
            }
            templates.put(me, obj("userId", me, "hospitalName", hospital, "hospitalAddress", address, "outpatientTotal", total));
            return set;
        });
        on("/doctoroutpatient/outpatientTotalAdd.do", (b, me) -> {
            JsonObject o = outpatients.get(i(b, "outpatientId", -1));
            if (o == null || !me.equals(i(o, "userId"))) throw new Fail("门诊不存在");
            int total = i(b, "outpatientTotal", 0);
            if (total < i(o, "outpatientNumber")) throw new Fail("加号数量不能小于已预约数");
            put(o, "outpatientTotal", total);
            return o;
        });
        on("/doctoroutpatient/outpatientTemplate.do", (b, me) -> templates.get(i(b, "userId", me)));
        on("/patientregistration/patientregistrationFind.do", (b, me) -> where(registrations.values(),
                r -> i(r, "userId").equals(i(b, "userId", me)) && s(r, "outpatientTime").equals(s(b, "outpatientTime"))
                        && s(r, "timeState").equals(s(b, "timeState"))));
        on("/patientregistration/patientregistrationSign.do", (b, me) -> {
            JsonObject r = registrations.get(i(b, "registrationId", -1));
            if (r == null || !me.equals(i(r, "userId"))) throw new Fail("预约不存在");
            if (!"2".equals(s(r, "regState"))) throw new Fail("1".equals(s(r, "regState")) ? "等待患者支付" : "该患者已签到");
            put(r, "regState", "3");
            return r;
        });
    }

    private static boolean same(JsonObject b, JsonObject d, String k) {
        String v = s(b, k);
        return v == null || v.isEmpty() || v.equals(s(d, k));
    }

    /** dcDoctorUpd / Save / CompleteUpd: the profile fields and texts; checkState set when given. */
    private JsonObject profile(JsonObject b, Integer me, Integer checkState) {
        JsonObject d = doctors.get(me);
        for (String k : DOCTOR_FIELDS) if (s(b, k) != null) put(d, k, s(b, k));
        texts(b, d, DOCTOR_TEXTS);
        if (checkState != null) put(d, "checkState", checkState);
        return dview(d);
    }

    private void denial(JsonObject b, JsonObject c, String state) {
        put(c, "denialType", need(b, "denialType"));
        texts(b, c, "denialText");
        put(c, "denialSound", s(b, "denialSound"));
        state(c, state);
    }

    /** Income computed from settled consult orders (receiver) and checked-in registrations. */
    private JsonObject income(int userId) {
        LocalDate today = LocalDate.now(), week = today.with(DayOfWeek.MONDAY), month = today.withDayOfMonth(1);
        JsonArray list = new JsonArray();
        int[] sums = new int[3];
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            JsonObject c = consults.get(i(o, "consultId"));
            if (!bool(o, "settled") || !i(c, "toDcId").equals(userId)) continue;
            rows.add(new Object[]{i(c, "consultId"), s(c, "orderNumber"), "2", Math.max(0, i(c, "consultPrice") - SERVICE_PRICE),
                    "47".contains(s(c, "consultState")) ? "2" : "1", s(o, "settleTime")});
        }
        for (JsonObject r : registrations.values()) {
            if (!i(r, "userId").equals(userId) || !"37".contains(s(r, "regState"))) continue;
            rows.add(new Object[]{i(r, "registrationId"), "MZ" + i(r, "registrationId"), "3", i(r, "price", 0), "2", s(r, "outpatientTime")});
        }
        for (Object[] row : rows) {
            int price = (Integer) row[3];
            LocalDate day = LocalDate.parse(((String) row[5]).substring(0, 10));
            sums[0] += price;
            if (!day.isBefore(week)) sums[1] += price;
            if (!day.isBefore(month)) sums[2] += price;
            list.add(obj("orderId", row[0], "userId", userId, "orderNum", row[1], "incomeCause", row[2],
                    "incomePrice", String.valueOf(price), "incomeState", row[4]));
        }
        JsonObject d = doctors.get(userId);
        return obj("userId", userId, "userName", s(d, "userName"), "userTel", s(d, "userTel"), "workOrg", s(d, "workOrg"),
                "incomeTotal", String.valueOf(sums[0]), "incomeWeek", String.valueOf(sums[1]),
                "incomeMonth", String.valueOf(sums[2]), "incomeOrders", list);
    }
}

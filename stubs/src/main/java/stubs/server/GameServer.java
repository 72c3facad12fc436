/*
 * Stand-in for the game's server and its cashier (billing) service: a small in-memory HTTP server
 * on 127.0.0.1 used by the tests, the README's runs and the example. Not the real service.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameServer {
    private static final String SECRET_SALT = "YOUR_HK_SECRET_SALT";
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
    private static final String PWD_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";

    /** Error answer: HTTP 200 with a non-zero code. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Account {
        long userId;
        String username, password, phone = "", idName = "", idNumber = "", source;
        String token = "", accessToken = "";
        boolean needRealName, forbidLogin;
        int logins;
        long regTime = System.currentTimeMillis();
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();   // phone + "|" + type -> code
    private final Map<String, String> lastSms = new HashMap<>();    // phone -> last code sent
    private final Map<String, String> thirdParty = new HashMap<>(); // rapidauth/wechat key -> username
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, JSONObject> trackRules = new HashMap<>();
    private final List<JSONObject> eventLogs = new ArrayList<>();
    private JSONObject latestRelease;
    private long nextUserId = 100001;
    private long nextOrderId = 1;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static GameServer start() {
        try {
            GameServer server = new GameServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start GameServer", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public String apiHost() { return baseUrl() + "/api"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Manual runs: start, print the api host, and keep serving (the pool's threads keep the JVM up). */
    public static void main(String[] args) {
        System.out.println(start().apiHost());
    }

    // ---- test-side calls ----

    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    public synchronized void markPaid(String orderId) {
        JSONObject order = Objects.requireNonNull(orders.get(orderId), "no order " + orderId);
        put(order, "payment_status", 1);
        put(order, "paid_time", System.currentTimeMillis());
    }

    public synchronized void setTrackRules(String mediaId, JSONObject rules) {
        trackRules.put(mediaId, copy(rules));
    }

    public synchronized List<JSONObject> eventLogs() {
        return new ArrayList<>(eventLogs);
    }

    public synchronized void setAccountFlags(String username, boolean needRealName, boolean forbidLogin) {
        Account account = Objects.requireNonNull(accounts.get(username), "no account " + username);
        account.needRealName = needRealName;
        account.forbidLogin = forbidLogin;
    }

    public synchronized void setLatestRelease(JSONObject release) {
        latestRelease = release == null ? null : copy(release);
    }

    public synchronized JSONObject findOrder(String orderId) {
        JSONObject order = orders.get(orderId);
        return order == null ? null : copy(order);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        int status = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            JSONObject body = raw.startsWith("{") ? new JSONObject(raw) : new JSONObject(parseForm(raw));
            if (path.equals("/cashier") && "GET".equals(exchange.getRequestMethod())) {
                type = "text/html; charset=utf-8";
                answer = cashierPage(query);
            } else if (path.equals("/uc") && "GET".equals(exchange.getRequestMethod())) {
                type = "text/html; charset=utf-8";
                answer = UC_PAGE;
            } else {
                JSONObject data;
                synchronized (this) {
                    data = route(path, body, query, exchange.getRequestHeaders().getFirst("hk-secret"));
                }
                answer = envelope(0, "ok", data);
            }
        } catch (Fail f) {
            status = f.code == 40400 ? 404 : 200;
            answer = envelope(f.code, f.getMessage(), null);
        } catch (JSONException e) {
            answer = envelope(10000, "bad request body", null);
        } catch (RuntimeException e) {
            status = 500;
            answer = envelope(50000, "server error: " + e, null);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject b, Map<String, String> q, String secret) {
        switch (path) {
            case "/api/user/register": return register(b);
            case "/api/auth/login/account": return accountLogin(b);
            case "/api/auth/login/phone": return phoneLogin(b);
            case "/api/auth/login/rapidauth":
                return thirdPartyLogin("rapidauth:" + b.optString("carrier") + ":", b.optString("rapiauth_token"));
            case "/api/auth/login/wechat": return thirdPartyLogin("wechat:", b.optString("code"));
            case "/api/auth/token/verify": return login(auth(b));
            case "/api/user/account/regular": return regular();
            case "/api/sms/send": return sendSms(b);
            case "/api/user/password-reset": return resetPassword(b);
            case "/api/user/real-name-verify": return realName(b);
            case "/api/order/preview": return preview(b);
            case "/api/order/check/status": return orderStatus(b);
            case "/cashier/order": return createOrder(b, "hk");
            case "/adp-api/callback-event-logs": return eventLog(b, secret);
            case "/adp-api/v1/callback-rules": return copy(trackRules.getOrDefault(q.get("media_id"), new JSONObject()));
            case "/api/tap/login/verify": return tapLogin(b);
            case "/api/tap/order/create": return createOrder(b, "tap");
            case "/api/tap/pay/limit": return payLimit(b);
            case "/api/app/latest-release": return latestRelease(q);
            default: throw new Fail(40400, "no such endpoint " + path);
        }
    }

    // ---- accounts and logins ----

    private JSONObject register(JSONObject b) {
        String username = b.optString("username");
        String password = b.optString("password");
        require(username.length() >= 6 && username.length() <= 30, 10008, "username must be 6-30 characters");
        checkPassword(password);
        require(!accounts.containsKey(username), 10001, "account already exists");
        return login(newAccount(username, password, "hk"));
    }

    private JSONObject accountLogin(JSONObject b) {
        Account account = accounts.get(b.optString("username"));
        require(account != null && !account.password.isEmpty() && account.password.equals(b.optString("password")),
                10002, "wrong username or password");
        return login(account);
    }

    private JSONObject phoneLogin(JSONObject b) {
        String phone = b.optString("phone");
        useSmsCode(phone, "LOGIN", b.optString("code"));
        Account account = byPhone(phone);
        if (account == null) {
            account = accounts.containsKey(phone) ? accounts.get(phone) : newAccount(phone, "", "hk");
            account.phone = phone;
        }
        return login(account);
    }

    /** Rapidauth (key carries the carrier) and WeChat: the same token or code gives the same account. */
    private JSONObject thirdPartyLogin(String kind, String token) {
        require(!token.isEmpty(), 10011, "missing " + kind.substring(0, kind.indexOf(':')) + " token");
        String username = thirdParty.get(kind + token);
        if (username == null) {
            username = freshUsername();
            newAccount(username, "", "hk");
            thirdParty.put(kind + token, username);
        }
        return login(accounts.get(username));
    }

    private JSONObject tapLogin(JSONObject b) {
        String openid = b.optString("openid");
        require(!openid.isEmpty() && !b.optString("tap_token").isEmpty(), 10012, "missing tap token or openid");
        Account account = accounts.get("tap_" + openid);
        if (account == null) {
            account = newAccount("tap_" + openid, "", "taptap");
            account.needRealName = false;
        }
        return login(account);
    }

    private JSONObject regular() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(PWD_CHARS.charAt(random.nextInt(PWD_CHARS.length())));
        }
        return obj("username", freshUsername(), "password", password.toString());
    }

    private JSONObject sendSms(JSONObject b) {
        String phone = b.optString("phone");
        String type = b.optString("type");
        checkPhone(phone);
        require(!type.isEmpty(), 10006, "missing sms type");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "|" + type, code);
        lastSms.put(phone, code);
        System.out.println("[GameServer] sms code for " + phone + " (" + type + "): " + code);
        return obj("phone", phone, "type", type);
    }

    private JSONObject resetPassword(JSONObject b) {
        String phone = b.optString("phone");
        String password = b.optString("password");
        checkPassword(password);
        useSmsCode(phone, "PASSWORD_RESET", b.optString("code"));
        Account account = byPhone(phone);
        require(account != null, 10007, "no account bound to this phone");
        account.password = password;
        return obj("username", account.username);
    }

    private JSONObject realName(JSONObject b) {
        Account account = auth(b);
        String idName = b.optString("id_name").trim();
        String idNumber = b.optString("id_number").trim().toUpperCase();
        require(!idName.isEmpty() && idNumber.matches("\\d{17}[\\dX]"), 10005, "invalid id name or id number");
        account.idName = mask(idName, 1, 0);
        account.idNumber = mask(idNumber, 4, 4);
        account.needRealName = false;
        // Age from the birth date (yyyyMMdd at 6..13) decides the play type.
        Calendar now = Calendar.getInstance(ZONE);
        int birth = Integer.parseInt(idNumber.substring(6, 14));
        int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
        String playType = (today - birth) / 10000 >= 18 ? "adult" : "minor";
        return obj("play_type", playType, "timestamp", System.currentTimeMillis() / 1000);
    }

    private Account newAccount(String username, String password, String source) {
        Account account = new Account();
        account.userId = nextUserId++;
        account.username = username;
        account.password = password;
        account.source = source;
        account.needRealName = true;
        accounts.put(username, account);
        return account;
    }

    /** Issues a fresh token pair and answers the user JSON. */
    private JSONObject login(Account a) {
        a.token = randomHex(16);
        a.accessToken = randomHex(16);
        boolean isOld = a.logins++ > 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(ZONE);
        return obj("user_id", a.userId, "username", a.username, "token", a.token,
                "access_token", a.accessToken, "phone", a.phone, "id_name", a.idName,
                "id_number", a.idNumber, "need_real_name", a.needRealName, "forbid_login", a.forbidLogin,
                "is_old", isOld, "reg_time", format.format(new Date(a.regTime)), "source", a.source);
    }

    /** user_id + token must match (and username, when sent). */
    private Account auth(JSONObject b) {
        long userId = b.optLong("user_id");
        String token = b.optString("token");
        for (Account a : accounts.values()) {
            if (a.userId == userId && !token.isEmpty() && token.equals(a.token)
                    && (!b.has("username") || a.username.equals(b.optString("username")))) {
                return a;
            }
        }
        throw new Fail(10101, "login invalid");
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private void useSmsCode(String phone, String type, String code) {
        checkPhone(phone);
        require(!code.isEmpty() && code.equals(smsCodes.get(phone + "|" + type)), 10003, "wrong sms code");
        smsCodes.remove(phone + "|" + type);
    }

    private static void checkPhone(String phone) { require(phone.matches("\\d{11}"), 10004, "phone must be 11 digits"); }

    private static void checkPassword(String password) {
        require(password.length() >= 6 && password.length() <= 18, 10009, "password must be 6-18 characters");
    }

    private static void require(boolean ok, int code, String msg) {
        if (!ok) {
            throw new Fail(code, msg);
        }
    }

    private String freshUsername() {
        String name;
        do {
            name = String.format("hk%08d", random.nextInt(100_000_000));
        } while (accounts.containsKey(name));
        return name;
    }

    // ---- orders and payment ----

    private JSONObject preview(JSONObject b) {
        auth(b);
        String cashier = baseUrl() + "/cashier";
        return obj("key", Base64.getEncoder().encodeToString(cashier.getBytes(StandardCharsets.UTF_8)));
    }

    private JSONObject createOrder(JSONObject b, String channel) {
        Account account = auth(b);
        long amount = b.optLong("amount");
        String cpOrderId = b.optString("cp_order_id");
        require(amount > 0 && !cpOrderId.isEmpty(), 20003, "order needs cp_order_id and a positive amount");
        String orderId = String.format("%s%08d", channel.toUpperCase(), nextOrderId++);
        JSONObject order = obj("order_id", orderId, "user_id", account.userId, "channel", channel,
                "cp_order_id", cpOrderId, "amount", amount, "product_id", b.optString("product_id"),
                "product_name", b.optString("product_name"), "delivery_url", b.optString("delivery_url"),
                "ext_info", b.optString("ext_info"), "character", b.opt("character"), "payment_status", 0,
                "created_time", System.currentTimeMillis());
        orders.put(orderId, order);
        return obj("order_id", orderId, "amount", amount);
    }

    private JSONObject orderStatus(JSONObject b) {
        Account account = auth(b);
        JSONObject order = order(b.optString("order_id"));
        require(order.optLong("user_id") == account.userId, 20002, "order belongs to another user");
        return obj("order_id", order.optString("order_id"), "payment_status", order.optInt("payment_status"));
    }

    /** Sum (cents) of the account's paid orders whose paid time falls in the current month, GMT+8. */
    private JSONObject payLimit(JSONObject b) {
        Account account = auth(b);
        Calendar now = Calendar.getInstance(ZONE);
        Calendar paid = Calendar.getInstance(ZONE);
        long sum = 0;
        for (JSONObject order : orders.values()) {
            if (order.optLong("user_id") != account.userId || order.optInt("payment_status") != 1) {
                continue;
            }
            paid.setTimeInMillis(order.optLong("paid_time"));
            if (paid.get(Calendar.YEAR) == now.get(Calendar.YEAR) && paid.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                sum += order.optLong("amount");
            }
        }
        return obj("amount", sum);
    }

    private JSONObject order(String orderId) {
        JSONObject order = orders.get(orderId);
        require(order != null, 20001, "order not found");
        return order;
    }

    /** The user center's plain page: shows the player and offers a few calls through the SDK's bridge. */
    private static final String UC_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>User center</title></head><body><h1>User center (stand-in)</h1><pre id=\"user\"></pre>"
            + "<button onclick=\"HKBridge.call('openCSPage','{}','cs')\">Customer service</button>"
            + "<button onclick=\"HKBridge.call('checkVersion','{}','version')\">Check version</button>"
            + "<button onclick=\"HKBridge.call('logout','{}','logout')\">Log out</button>"
            + "<script>window.onHKCallback=function(id,data){if(id==='user')"
            + "document.getElementById('user').textContent=JSON.stringify(data)};"
            + "HKBridge.call('getUserInfo','{}','user')</script></body></html>";

    private static String cashierPage(Map<String, String> query) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Cashier</title></head><body><h1>Cashier (stand-in)</h1><ul>");
        for (Map.Entry<String, String> e : query.entrySet()) {
            html.append("<li>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    // ---- ad events, rules, releases ----

    private JSONObject eventLog(JSONObject b, String secret) {
        String atid = b.optString("atid");
        require(!atid.isEmpty() && md5Hex(atid + SECRET_SALT).equals(secret), 403, "invalid secret");
        eventLogs.add(copy(b));
        return new JSONObject();
    }

    private JSONObject latestRelease(Map<String, String> q) {
        require(q.getOrDefault("version_code", "").matches("\\d+"), 10013, "version_code must be a number");
        require(latestRelease != null, 404, "no release");
        return copy(latestRelease);
    }

    // ---- helpers ----

    private static String envelope(int code, String msg, JSONObject data) {
        return obj("code", code, "msg", msg, "data", data == null ? JSONObject.NULL : data).toString();
    }

    private static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            put(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String mask(String s, int head, int tail) {
        return s.length() <= head + tail ? s
                : s.substring(0, head) + "*".repeat(s.length() - head - tail) + s.substring(s.length() - tail);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String randomHex(int bytes) {
        byte[] buf = new byte[bytes];
        random.nextBytes(buf);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, buf));
    }

    private static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

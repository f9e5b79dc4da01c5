// Stand-in for the SDK's sign-in and billing server, which can't be had here: a small HTTP server
// on 127.0.0.1 with in-memory state (accounts, tokens, SMS codes, gifts, orders, YSDK balances).
package com.cybefen.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the paths of HttpConstants, YsdkConstants and the SdkHelper / ClusterSdk literals, plus
 * the WeChat pay page a {@code v1/pay/wechatpay} answer points at. Answers are
 * {@code {"code":0,"message":"…","data":…}}; a business error has a non-zero code (HTTP 200), an
 * unknown path gets HTTP 404. Every request is logged ({@link #requests()}) and every answer is
 * printed as {@code [sdk-server] METHOD /path -> body}.
 */
public class SdkServer {

    /** The conversion rate handed out with orders and balances (game coins per yuan). */
    private static final int RATE = 10;
    private static final String TENPAY_PATH = "cgi-bin/mmpayweb-bin/checkmweb";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String GIFT_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static class User {
        String slug, account, password, nick, tel = "";
        boolean guest, authenticated, used;
        String registerGiftCode;
        final Map<Integer, String> giftCodes = new HashMap<>();
    }

    private static class Order {
        String no, propsName, yybGame;
        int fen;
        boolean paid;
    }

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8", body, token;
    }

    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code, status;

        ApiError(int code, String message, int status) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();      // by account name
    private final Map<String, User> sessions = new HashMap<>();         // by token
    private final Map<String, User> yybUsers = new HashMap<>();         // by openid
    private final Map<String, User> deviceGuests = new HashMap<>();     // by the Info header's unique_id
    private final Map<String, String> smsCodes = new HashMap<>();       // by phone
    private final Map<String, Order> orders = new LinkedHashMap<>();    // by order number
    private final Map<String, String> prepays = new HashMap<>();        // prepay id -> order number
    private final Map<String, Integer> balances = new HashMap<>();      // by openid
    private final Map<String, String> yybTokens = new HashMap<>();      // openid -> token of its last login
    private final Map<Integer, String[]> gifts = new LinkedHashMap<>(); // id -> {name, content}
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> crashLog = Collections.synchronizedList(new ArrayList<String>());
    private int nextSlug = 10001;
    private int orderSeq;
    private boolean channelReport = true;
    private int rate = RATE;
    private HttpServer server;
    private ExecutorService executor;

    public SdkServer() {
        gifts.put(1, new String[]{"新手礼包", "元宝x100，铜钱x5000"});
        gifts.put(2, new String[]{"进阶礼包", "强化石x20，经验丹x10"});
        gifts.put(3, new String[]{"每日礼包", "体力x50，金币x2000"});
    }

    /** Starts a server on an ephemeral port of 127.0.0.1. */
    public static SdkServer start() throws IOException {
        SdkServer s = new SdkServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code sent to this phone (null when none is pending). */
    public synchronized String smsCode(String tel) {
        return smsCodes.get(tel);
    }

    /** Marks an order paid, as the Alipay / WeChat notification would. */
    public synchronized void markPaid(String orderNo) {
        order(orderNo).paid = true;
    }

    public synchronized void setBalance(String openid, int balance) {
        balances.put(openid, balance);
    }

    public synchronized int balance(String openid) {
        return balances.getOrDefault(openid, 0);
    }

    /** The rate handed out from now on (RATE until set). */
    public synchronized void setRate(int rate) {
        this.rate = rate;
    }

    public synchronized void setChannelReport(boolean state) {
        channelReport = state;
    }

    /** Takes every gift off the list, so the gift list comes back empty. */
    public synchronized void clearGifts() {
        gifts.clear();
    }

    /** One line per request, e.g. "POST /v1/jzac fs_value=600&game_fs_num=...". */
    public List<String> requests() {
        return new ArrayList<>(requestLog); // the synchronized list copies under its lock
    }

    /** The bodies posted to v1/log/crash. */
    public List<String> crashes() {
        return new ArrayList<>(crashLog);
    }

    // ------------------------------------------------------------------ plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            // The raw target, since URI parses "//v1/order/..." as an authority.
            URI uri = ex.getRequestURI();
            String target = uri.getScheme() == null ? uri.toString()
                    : uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            int q = target.indexOf('?');
            String path = normalise(q < 0 ? target : target.substring(0, q));
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> p = new TreeMap<>();
            parseForm(q < 0 ? null : target.substring(q + 1), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean form = type != null && type.contains("x-www-form-urlencoded");
            if (form) {
                parseForm(body, p);
            }
            requestLog.add(method + " /" + path + (!p.isEmpty() ? " " + join(p) : body.isEmpty() ? "" : " " + body));

            Reply r;
            synchronized (this) {
                try {
                    r = route(method, path, p, form ? "" : body, ex.getRequestHeaders());
                } catch (ApiError e) {
                    r = json(e.code, e.getMessage(), null);
                    r.status = e.status;
                }
            }
            System.out.println("[sdk-server] " + method + " /" + path + " -> " + r.body);
            byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (r.token != null) {
                ex.getResponseHeaders().set("Authorization", r.token);
            }
            ex.sendResponseHeaders(r.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** "//v1//order/" and "v1/order" are the same path: no leading, trailing or repeated slashes. */
    static String normalise(String rawPath) {
        return decode(rawPath).replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(Map<String, String> sorted) {
        StringJoiner j = new StringJoiner("&");
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            j.add(e.getKey() + "=" + e.getValue());
        }
        return j.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private static Reply json(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        Reply r = new Reply();
        r.body = GSON.toJson(m);
        return r;
    }

    private static Reply ok(String message, Object data) {
        return json(0, message, data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void failIf(boolean failed, int code, String message) {
        if (failed) {
            throw new ApiError(code, message, 200);
        }
    }

    /** Fails unless every key has a non-blank value; answers the first key's value. */
    private static String need(Map<String, String> p, String... keys) {
        for (String key : keys) {
            String v = p.get(key);
            failIf(v == null || v.trim().isEmpty(), 422, "缺少参数 " + key);
        }
        return p.get(keys[0]);
    }

    private static String phone(Map<String, String> p, String key) {
        String tel = need(p, key).trim();
        failIf(!tel.matches("1\\d{10}"), 422, "手机号格式不正确");
        return tel;
    }

    private static String newAccountName(String account) {
        failIf(!account.trim().matches("[A-Za-z0-9_]{4,20}"), 422, "账号须为4-20位字母、数字或下划线");
        return account.trim();
    }

    private static String newPassword(String password) {
        failIf(password.length() < 6 || password.length() > 20, 422, "密码长度须为6-20位");
        return password;
    }

    private void checkCode(String tel, String code) {
        String sent = smsCodes.get(tel);
        failIf(sent == null || !sent.equals(code == null ? "" : code.trim()), 1003, "验证码错误或已失效");
    }

    private User byTel(String tel) {
        for (User u : users.values()) {
            if (u.tel.equals(tel)) {
                return u;
            }
        }
        return null;
    }

    private User auth(Headers headers) {
        String token = token(headers);
        User u = token == null ? null : sessions.get(token);
        failIf(u == null, 401, "未登录或登录已过期");
        return u;
    }

    /** The device's unique_id from the Info header (null when there is none). */
    private static String device(Headers headers) {
        try {
            Map<?, ?> info = GSON.fromJson(headers.getFirst("Info"), Map.class);
            return info != null && info.get("unique_id") != null ? info.get("unique_id").toString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String token(Headers headers) {
        String token = headers.getFirst("Authorization");
        return token != null && token.startsWith("Bearer ") ? token.substring(7).trim() : token == null ? null : token.trim();
    }

    private User newUser(String account, String password) {
        User u = new User();
        u.slug = String.valueOf(nextSlug++);
        u.account = account;
        u.password = password;
        u.nick = account;
        users.put(account, u);
        return u;
    }

    private String freeAccount(String prefix) {
        String account;
        do {
            account = prefix + randomString("0123456789", 8);
        } while (users.containsKey(account));
        return account;
    }

    /** A login answer: a fresh token in the data and in the Authorization header. */
    private Reply login(User u, String message) {
        u.used = true;
        String token = md5(u.slug + System.nanoTime() + random.nextLong());
        sessions.put(token, u);
        return loginReply(u, token, message);
    }

    private static Reply loginReply(User u, String token, String message) {
        Reply r = ok(message, map("slug", u.slug, "token", token, "account", u.account, "tel", u.tel,
                "nick_name", u.nick, "is_authenticated", u.authenticated));
        r.token = token;
        return r;
    }

    private Order order(String no) {
        Order o = no == null ? null : orders.get(no);
        failIf(o == null, 404, "订单不存在");
        return o;
    }

    /** A non-negative int, or -1 when the text is not one. */
    private static int intValue(String s) {
        return s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : -1;
    }

    private String sms(String tel) {
        // No text message goes out, unlike a real SMS gateway: the code is printed and kept so
        // that smsCode() can hand it to a test.
        String code = randomString("0123456789", 6);
        smsCodes.put(tel, code);
        System.out.println("[sdk-server] SMS code for " + tel + ": " + code);
        return "验证码已发送";
    }

    // ------------------------------------------------------------------ paths

    private Reply route(String method, String path, Map<String, String> p, String rawBody, Headers h) {
        switch (path) {
            // ---- accounts
            case "v1/user/account": {
                // One guest per device: a device that has one gets the same account again.
                String device = device(h);
                User u = deviceGuests.get(device);
                if (u == null) {
                    u = newUser(freeAccount("yk"), randomString(CHARS, 8));
                    u.guest = true;
                    if (device != null) {
                        deviceGuests.put(device, u);
                    }
                }
                return ok("游客账号创建成功", map("account", u.account, "password", u.password));
            }
            case "v1/user": {
                String account = newAccountName(need(p, "account"));
                String password = newPassword(need(p, "password"));
                // The register page offers this device's guest name ("random"): an unused one is claimed.
                User guest = deviceGuests.get(device(h));
                if (guest != null && guest.account.equals(account) && !guest.used) {
                    deviceGuests.remove(device(h));
                    guest.guest = false;
                    guest.password = password;
                    return login(guest, "注册成功");
                }
                failIf(users.containsKey(account) || byTel(account) != null, 409, "账号已存在");
                return login(newUser(account, password), "注册成功");
            }
            case "v1/user/type/tel": {
                String tel = phone(p, "tel");
                String password = newPassword(need(p, "password"));
                failIf(byTel(tel) != null || users.containsKey(tel), 409, "该手机号已注册");
                checkCode(tel, p.get("code"));
                smsCodes.remove(tel);
                User u = newUser(tel, password);
                u.tel = tel;
                return login(u, "注册成功");
            }
            case "v1/login": {
                String name = need(p, "username").trim();
                User u = users.containsKey(name) ? users.get(name) : byTel(name);
                failIf(u == null || !u.password.equals(p.get("password")), 403, "账号或密码错误");
                return login(u, "登录成功");
            }
            case "v1/login/code": {
                String tel = phone(p, "tel");
                checkCode(tel, p.get("code"));
                smsCodes.remove(tel);
                User u = byTel(tel);
                if (u == null) {
                    // A first code login registers the phone, as phone sign-in usually does.
                    u = newUser(users.containsKey(tel) ? freeAccount("u") : tel, randomString(CHARS, 12));
                    u.tel = tel;
                }
                return login(u, "登录成功");
            }
            case "v1/info":
                return loginReply(auth(h), token(h), "获取成功");
            case "v1/logout": {
                auth(h);
                sessions.remove(token(h));
                return ok("已退出登录", null);
            }
            case "v1/password": {
                User u = auth(h);
                failIf(!u.password.equals(p.get("password")), 403, "旧密码错误");
                String pw = newPassword(need(p, "password_new"));
                failIf(!pw.equals(p.get("password_new_confirmation")), 422, "两次输入的新密码不一致");
                u.password = pw;
                return ok("密码修改成功", null);
            }
            case "v1/password/sms/logout": {
                String tel = phone(p, "tel");
                User u = byTel(tel);
                failIf(u == null, 404, "该手机号未绑定账号");
                String pw = newPassword(need(p, "password"));
                checkCode(tel, p.get("code"));
                smsCodes.remove(tel);
                u.password = pw;
                return ok("密码重置成功", null);
            }
            // ---- SMS codes, one per phone, replaced on each send
            case "v1/sms/register":
            case "v1/sms/tel":
            case "v1/sms/tel/new":
            case "v1/user/sendSms": {
                String tel = phone(p, "tel");
                failIf(byTel(tel) != null, 409, "该手机号已被绑定");
                return ok(sms(tel), null);
            }
            case "v1/sms/login":
                return ok(sms(phone(p, "tel")), null);
            case "v1/sms/tel/old":
            case "v1/sms/password/logout": {
                String tel = phone(p, "tel");
                failIf(byTel(tel) == null, 404, "该手机号未绑定账号");
                return ok(sms(tel), null);
            }
            // ---- phone binding, real name
            case "v1/user/tel": {
                User u = auth(h);
                if ("GET".equals(method) && p.containsKey("account")) {
                    // Guest upgrade: the signed-in guest takes the new name and password.
                    String account = newAccountName(p.get("account"));
                    String password = newPassword(need(p, "password"));
                    failIf(users.containsKey(account) || byTel(account) != null, 409, "账号已存在");
                    users.remove(u.account);
                    deviceGuests.values().remove(u);
                    u.account = account;
                    u.password = password;
                    u.guest = false;
                    users.put(account, u);
                    return ok("账号升级成功", null);
                }
                if ("GET".equals(method)) {
                    return ok("获取成功", map("tel", u.tel));
                }
                failIf(!u.tel.isEmpty(), 409, "账号已绑定手机号");
                String tel = phone(p, "tel");
                failIf(byTel(tel) != null, 409, "该手机号已被绑定");
                checkCode(tel, p.get("code"));
                smsCodes.remove(tel);
                u.tel = tel;
                u.guest = false;
                return ok("手机号绑定成功", null);
            }
            case "v1/user/tel/new": {
                User u = auth(h);
                String old = phone(p, "tel_old");
                String tel = phone(p, "tel_new");
                failIf(!old.equals(u.tel), 403, "原手机号不正确");
                failIf(byTel(tel) != null, 409, "该手机号已被绑定");
                checkCode(old, p.get("code_old"));
                checkCode(tel, p.get("code_new"));
                smsCodes.remove(old);
                smsCodes.remove(tel);
                u.tel = tel;
                return ok("手机号修改成功", null);
            }
            case "v1/user/accountPhone":
                return ok("查询成功", map("bound", byTel(phone(p, "tel")) != null));
            case "v1/real/name": {
                User u = auth(h);
                String id = need(p, "id_code", "real_name").trim();
                failIf(!id.matches("\\d{17}[\\dXx]"), 422, "身份证号格式不正确");
                u.authenticated = true;
                return ok("实名认证成功", null);
            }
            case "v1/real/name/finish":
                return ok("查询成功", map("is_authenticated", auth(h).authenticated));
            // ---- gifts
            case "v1/gift/list": {
                auth(h);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, String[]> g : gifts.entrySet()) {
                    list.add(map("id", g.getKey(), "name", g.getValue()[0], "content", g.getValue()[1]));
                }
                return ok("获取成功", list);
            }
            case "v1/gift/code": {
                User u = auth(h);
                int id = intValue(need(p, "id"));
                failIf(!gifts.containsKey(id), 404, "礼包不存在");
                String code = u.giftCodes.get(id);
                if (code == null) {
                    code = randomString(GIFT_CHARS, 12);
                    u.giftCodes.put(id, code);
                }
                return ok("领取成功", map("code", code));
            }
            case "v1/gift/register/code": {
                User u = auth(h);
                failIf(u.tel.isEmpty(), 403, "请先绑定手机号");
                if (u.registerGiftCode == null) {
                    u.registerGiftCode = randomString(GIFT_CHARS, 12);
                }
                return ok("领取成功", map("code", u.registerGiftCode));
            }
            // ---- orders and payment
            case "v1/jzac":
                auth(h);
                return createOrder(p);
            case "v1/pay/alipay": {
                Order o = unpaid(p);
                String yuan = BigDecimal.valueOf(o.fen).movePointLeft(2).toPlainString();
                String biz = GSON.toJson(map("out_trade_no", o.no, "total_amount", yuan,
                        "subject", o.propsName == null ? "商品" : o.propsName, "product_code", "QUICK_MSECURITY_PAY"));
                String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                // The order string is signed with a plain MD5 of its own text and no key, unlike
                // Alipay's app payment, whose order strings carry an RSA2 or RSA signature made
                // with the merchant's key.
                String s = "biz_content=" + encode(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                        + "&sign_type=MD5&timestamp=" + encode(ts) + "&version=1.0";
                return ok("下单成功", Collections.singletonList(s + "&sign=" + md5(s)));
            }
            case "v1/pay/wechatpay": {
                Order o = unpaid(p);
                String prepay = "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + randomString("0123456789abcdef", 16);
                prepays.put(prepay, o.no);
                return ok("下单成功", map("url", "https://wx.tenpay.com/" + TENPAY_PATH + "?prepay_id=" + prepay,
                        "referer", baseUrl()));
            }
            case TENPAY_PATH:
                return tenpayPage(p.get("prepay_id"), h.getFirst("Referer"));
            case "v1/order/sdk/report": {
                Order o = order(need(p, "order_num", "channel"));
                Object money = o.paid ? BigDecimal.valueOf(o.fen).movePointLeft(2) : 0;
                return ok("查询成功", map("money", money));
            }
            // ---- YSDK
            case "v1/login/yyb": {
                String openid = need(p, "openid", "access_token");
                User u = yybUsers.get(openid);
                if (u == null) {
                    u = newUser(freeAccount("yyb"), randomString(CHARS, 12));
                    yybUsers.put(openid, u);
                }
                yybTokens.put(openid, p.get("access_token"));
                return login(u, "登录成功");
            }
            case "v1/balance/yyb": {
                String openid = need(p, "openid", "access_token", "pay_type");
                // The YSDK token must be the one the user signed in with (YSDK renews it).
                failIf(!p.get("access_token").equals(yybTokens.get(openid)), 1018, "登录态已失效，请重新登录");
                return ok("查询成功", map("balance", balance(openid), "rate", rate));
            }
            case "v1/pay/yyb":
                return yybDeliver(p);
            // ---- reports
            case "v1/sdk/report":
                return ok("ok", map("state", channelReport));
            case "v1/activation":
                return ok("激活成功", null);
            case "v1/role":
                need(p, "role_name", "server");
                return ok("上报成功", null);
            case "v1/role/level":
                need(p, "role_name", "server", "level");
                return ok("上报成功", null);
            case "v1/log/crash":
                crashLog.add(p.isEmpty() ? rawBody : join(p));
                return ok("已记录", null);
            default:
                throw new ApiError(404, "not found: /" + path, 404);
        }
    }

    private Reply createOrder(Map<String, String> p) {
        String sign = need(p, "sign");
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.remove("sign");
        for (String k : new String[]{"game_fs_num", "fs_value", "role_name", "server", "props_name",
                "callback_url", "extend_data"}) {
            if (!signed.containsKey(k)) {
                signed.put(k, "");
            }
        }
        failIf(!md5(join(signed)).equals(sign), 1001, "签名错误");
        int fen = intValue(need(p, "fs_value"));
        failIf(fen <= 0, 422, "金额须为正整数（分）");
        Order o = new Order();
        o.no = "FS" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", ++orderSeq);
        o.fen = fen;
        o.propsName = p.get("props_name");
        o.yybGame = p.get("yyb_game");
        orders.put(o.no, o);
        return ok("下单成功", map("fs_number", o.no, "rate", rate));
    }

    private Order unpaid(Map<String, String> p) {
        Order o = order(need(p, "fs_number"));
        failIf(o.paid, 409, "订单已支付");
        return o;
    }

    private Reply tenpayPage(String prepay, String referer) {
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        String orderNo = prepay == null ? null : prepays.get(prepay);
        String content;
        if (orderNo == null) {
            content = "<p>订单不存在或已过期</p>";
        } else if (referer == null || !referer.startsWith(baseUrl())) {
            content = "<p>商家参数格式有误，请联系商家解决</p>";
        } else if (orders.get(orderNo).paid) {
            content = "<p>订单已支付</p>";
        } else {
            String nonce = randomString(CHARS, 16);
            String link = "weixin://wap/pay?prepayid%3D" + prepay + "&package=" + randomString("0123456789", 10)
                    + "&noncestr=" + nonce + "&sign=" + md5(prepay + nonce);
            content = "<p>正在跳转微信支付</p><a id=\"pay\" href=\"" + link + "\">打开微信支付</a>";
        }
        r.body = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>微信支付</title></head><body>"
                + content + "</body></html>";
        return r;
    }

    /** YSDK delivery: the coins come off the balance (which must cover them) and the order becomes paid. */
    private Reply yybDeliver(Map<String, String> p) {
        String openid = need(p, "openid", "access_token", "pay_type");
        // The token the user signed in with, as on the balance path: QQ's is the pay token.
        String token = "qq".equals(p.get("pay_type")) ? p.get("pay_token") : p.get("access_token");
        failIf(token == null || !token.equals(yybTokens.get(openid)), 1018, "登录态已失效，请重新登录");
        Order o = order(need(p, "billno"));
        failIf(o.yybGame != null && !o.yybGame.equals(p.get("game")), 422, "游戏不匹配");
        if (o.paid) {
            return ok("已发货", null);
        }
        int amt = intValue(need(p, "amt"));
        failIf(amt != o.fen / (100 / rate), 422, "金额与订单不符");
        int balance = balance(openid);
        failIf(balance < amt, 1004, "余额不足");
        balances.put(openid, balance - amt);
        o.paid = true;
        return ok("发货成功", null);
    }
}

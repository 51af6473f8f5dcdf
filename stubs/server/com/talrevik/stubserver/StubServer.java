/*
 * Stand-in for the SDK's backend, test code: a small in-memory HTTP server on the JDK's
 * com.sun.net.httpserver, started by the tests and the start example. Every reply is computed
 * from the posted form; nothing is canned.
 */
package com.talrevik.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The SDK's backend on 127.0.0.1:18923, the configured service URL. Requests are form-encoded
 * POSTs on the paths of AccountClient, PaymentClient and FacebookGiftClient; every one must carry
 * a registered {@code appid}. JSON replies hold {@code errorCode} (0 success, else one of the
 * {@code E_*} codes) and {@code errorMessage}, plus the fields the SDK's beans read. The payment
 * and order list pages are text/html. All state lives in static maps guarded by the class lock.
 */
public final class StubServer {
    /** Port of the configured service URL. */
    private static final int PORT = 18923;
    /** The configured service URL. */
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    /** Error codes of the replies. */
    private static final int OK = 0;
    /** Unknown appid, or wrong appkey at init. */
    private static final int E_UNKNOWN_APP = 1;
    /** A required parameter is missing or malformed. */
    private static final int E_BAD_PARAMS = 2;
    /** Unknown account, unknown e-mail or wrong password. */
    public static final int E_ACCOUNT = 11;
    /** The token sent is not the account's current token. */
    private static final int E_TOKEN = 12;
    /** Already exists: e-mail taken, account already bound, order already confirmed. */
    private static final int E_EXISTS = 13;
    /** Wrong reset code or reset token. */
    private static final int E_CODE = 14;
    /** Reward not claimable: event not done, already claimed, or wrong award type / id. */
    private static final int E_NOT_CLAIMABLE = 15;
    /** Unknown goods, order or notification. */
    private static final int E_NOT_FOUND = 16;
    /** The order belongs to another user, or the purchase is of other goods. */
    private static final int E_ORDER = 17;
    /** The path is down (HTTP 503), see setOutage. */
    private static final int E_UNAVAILABLE = 18;

    /** Facebook's account channel id. */
    public static final String FACEBOOK_CHANNEL = "100000";
    /** Gift event ids; the share reward names the share message id instead. */
    private static final int LIKE_EVENT_ID = 1, SHARE_EVENT_ID = 2, INVITE_EVENT_ID = 3, SHARE_MESSAGE_ID = 21;

    /** A registered app and the init params its init reply carries; setters return the app. */
    public static final class App {
        final String appId, appKey;
        volatile int[] payChannels = {};
        volatile String googleKey = "", supportMail = "", appsFlyerKey = "";
        volatile String[] loginChannels = {};
        volatile boolean giftCentre = true;

        App(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        /** Pay channel ids of the init reply (200001 Google Play, 200003 third-party payment). */
        public App setPayChannels(int... ids) { payChannels = ids.clone(); return this; }
        /** Google Play public key of the init reply. */
        public App setGoogleKey(String key) { googleKey = key; return this; }
        /** Third-party login channel ids of the init reply (100000 Facebook). */
        public App setThirdPartyLoginChannels(String... channels) { loginChannels = channels.clone(); return this; }
        /** Customer-service mail of the init reply. */
        public App setSupportMail(String mail) { supportMail = mail; return this; }
        /** AppsFlyer key of the init reply. */
        public App setAppsFlyerKey(String key) { appsFlyerKey = key; return this; }
        /** The gift centre's switch (on unless turned off): gift status "enable" and each event's "enabled". */
        public App setGiftCentre(boolean on) { giftCentre = on; return this; }
    }

    /** One registered order as a test reads it. */
    public static final class Order {
        public final String orderId, userId, goodsId, serverId, cpOrderId, extData, payChannel;
        final double price;
        public volatile boolean confirmed;
        /** The store's purchase JSON and signature sent with the confirmation, null before. */
        public volatile String purchaseData, signature;

        Order(String orderId, String userId, String goodsId, double price, String serverId,
              String cpOrderId, String extData, String payChannel) {
            this.orderId = orderId; this.userId = userId; this.goodsId = goodsId; this.price = price;
            this.serverId = serverId; this.cpOrderId = cpOrderId; this.extData = extData;
            this.payChannel = payChannel;
        }
    }

    private static final class Account {
        String userId, loginName, password, email, idfa, token;
        String thirdChannel, thirdUid, thirdToken, thirdName, thirdEmail;
        /** Like, share and invite progress: 0 not done, 1 done, 2 claimed. */
        final int[] gifts = new int[3];

        int status() { return email != null ? 2 : thirdUid != null ? 1 : 0; }
    }

    private static final class Notification {
        final String id, type, title, content;
        final int time;

        Notification(String id, String type, String title, String content, int time) {
            this.id = id; this.type = type; this.title = title; this.content = content; this.time = time;
        }
    }

    /** A 1x1 PNG served as every gift image. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    private static HttpServer server;
    private static final Map<String, App> apps = new HashMap<>();
    private static final Map<String, Double> goods = new LinkedHashMap<>();
    private static final Map<String, Notification> notifications = new LinkedHashMap<>();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> pendingCodes = new HashMap<>(), mailedCodes = new HashMap<>();
    private static final Map<String, String> resetTokens = new HashMap<>();
    private static final List<Map<String, String>> roleData = new ArrayList<>(), deviceTokens = new ArrayList<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, List<String>> invites = new HashMap<>();
    private static int nextUserId = 10001, nextOrderId = 1;

    private StubServer() {
    }

    // ---- test-facing API ----

    /** Starts listening on 127.0.0.1:18923; does nothing when already started. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            throw new IllegalStateException("stub server: port " + PORT + " is taken (another copy of StubServer, e.g. in another class loader?)", e);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot listen on " + BASE_URL, e);
        }
        server.createContext("/", StubServer::handle);
        server.start();
        log("listening on " + BASE_URL);
    }

    /** Forgets everything: apps, goods, notifications, accounts, codes, orders, role data, device tokens, invites, gifts. */
    public static synchronized void reset() {
        apps.clear(); goods.clear(); notifications.clear(); accounts.clear(); pendingCodes.clear();
        mailedCodes.clear(); resetTokens.clear(); roleData.clear(); deviceTokens.clear(); orders.clear();
        invites.clear();
        outage = null;
    }

    /** Requests on this path (null: none) get HTTP 503 and a JSON error body, as in a server outage. */
    public static void setOutage(String path) {
        outage = path;
    }

    /** Registers (or replaces) an app with empty init params; set them on the returned app. */
    public static synchronized App registerApp(String appId, String appKey) {
        App app = new App(appId, appKey);
        apps.put(appId, app);
        return app;
    }

    /** Adds (or reprices) goods in the catalogue. */
    public static synchronized void addGoods(String goodsId, double price) {
        goods.put(goodsId, price);
    }

    /** Adds a local notification of a push type ("1" timing, "2" trigger, "3" manual), time in seconds after midnight. */
    public static synchronized void addNotification(String id, String type, String title, String content, int timeSecondsAfterMidnight) {
        notifications.put(id, new Notification(id, type, title, content, timeSecondsAfterMidnight));
    }

    /** The last reset code mailed to the address, or null. */
    public static synchronized String resetCode(String email) {
        return mailedCodes.get(email.toLowerCase());
    }

    /** Role data received (each the posted form: roleId, roleName, zoneId, zoneName, level, userId...), in order. */
    public static synchronized List<Map<String, String>> roleData() {
        return new ArrayList<>(roleData);
    }

    /** Device tokens received (each the posted form: deviceToken, idfa, platform...), in order. */
    public static synchronized List<Map<String, String>> deviceTokens() {
        return new ArrayList<>(deviceTokens);
    }

    /** The registered orders, in order. */
    public static synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    /** Facebook friend ids the user (userId) has invited, in order. */
    public static synchronized List<String> invites(String userId) {
        return new ArrayList<>(invites.getOrDefault(userId, List.of()));
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int status = 200;
            String type;
            byte[] body;
            if (path.startsWith("/img/")) {
                type = "image/png";
                body = PNG;
            } else {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), form);
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
                Object reply = path.equals(outage) ? OUTAGE : dispatch(path, form);
                if (reply instanceof String) {
                    type = "text/html; charset=utf-8";
                    body = ((String) reply).getBytes(StandardCharsets.UTF_8);
                } else {
                    type = "application/json; charset=utf-8";
                    body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                    if (reply == UNKNOWN_PATH) status = 404;
                    if (reply == OUTAGE) status = 503;
                }
                log(path + " " + form.keySet() + " -> " + (reply instanceof String ? "page" : GSON.toJson(reply)));
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static final Map<String, Object> UNKNOWN_PATH = error(E_BAD_PARAMS, "unknown path");
    private static final Map<String, Object> OUTAGE = error(E_UNAVAILABLE, "service unavailable");
    private static volatile String outage;

    /** Parses key=value pairs; values posted unencoded (RequestParams.toString()) are kept as they are. */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), decode(i < 0 ? "" : pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static synchronized Object dispatch(String path, Map<String, String> p) {
        boolean page = path.equals("/order/reqthirdpayment") || path.equals("/order/orderlist");
        App app = apps.get(p.getOrDefault("appid", ""));
        if (app == null) {
            return page ? page("Error", "<p>errorCode " + E_UNKNOWN_APP + ": unknown app</p>")
                    : error(E_UNKNOWN_APP, "unknown app " + p.get("appid"));
        }
        switch (path) {
            case "/sdk/init": return init(app, p);
            case "/user/quickregister": return quickRegister(p);
            case "/user/register": return register(p);
            case "/user/login": return login(p);
            case "/user/quicklogin": return quickLogin(p);
            case "/user/thirdpartylogin": return thirdPartyLogin(p);
            case "/user/bind": return bind(p);
            case "/user/revisepassword": return revisePassword(p);
            case "/user/sendresetcode": return sendResetCode(p);
            case "/user/confirmresetcode": return confirmResetCode(p);
            case "/user/resetpassword": return resetPassword(p);
            case "/user/extdata": return extData(p);
            case "/push/devicetoken": return deviceToken(p);
            case "/push/notificationbyid": return notificationById(p);
            case "/push/notificationbytype": return notificationByType(p);
            case "/order/regorder": return registerOrder(p);
            case "/order/confirmorder": return confirmOrder(p);
            case "/order/reqthirdpayment": return paymentPage(p);
            case "/order/orderlist": return orderListPage(p);
            case "/gift/status": return giftStatus(app, p);
            case "/gift/info": return giftInfo(app, p);
            case "/gift/like": return like(app, p);
            case "/gift/invite": return invite(app, p);
            case "/gift/reward": return reward(app, p);
            default: return UNKNOWN_PATH;
        }
    }

    // ---- app and accounts ----

    private static Map<String, Object> init(App app, Map<String, String> p) {
        if (!app.appKey.equals(p.get("appkey"))) return error(E_UNKNOWN_APP, "wrong app key");
        List<Map<String, Object>> third = new ArrayList<>();
        for (String channel : app.loginChannels) {
            third.add(map("uid", "", "channel", channel, "thirdparty_uid", "", "thirdparty_token", "",
                    "thirdparty_name", "", "thirdparty_email", ""));
        }
        return ok("payChannelList", app.payChannels, "googleKey", app.googleKey, "third", third,
                "supportMail", app.supportMail, "appsFlyerKey", app.appsFlyerKey);
    }

    private static Map<String, Object> quickRegister(Map<String, String> p) {
        String idfa = p.getOrDefault("idfa", "");
        Account a = null;
        for (Account each : accounts.values()) {
            if (!idfa.isEmpty() && idfa.equals(each.idfa) && each.status() == 0) a = each;
        }
        if (a == null) {
            a = newAccount(idfa);
            a.loginName = a.userId;
        }
        return loggedIn(a);
    }

    private static Map<String, Object> register(Map<String, String> p) {
        String email = p.get("email"), password = p.get("password");
        if (!isEmail(email) || isEmpty(password)) return error(E_BAD_PARAMS, "e-mail and password required");
        if (byEmail(email) != null) return error(E_EXISTS, "e-mail already registered");
        Account a = newAccount(p.get("idfa"));
        a.email = email;
        a.loginName = email;
        a.password = password;
        return loggedIn(a);
    }

    private static Map<String, Object> login(Map<String, String> p) {
        Account a = byEmail(p.get("email"));
        if (a == null || a.password == null || !a.password.equals(p.get("password"))) {
            return error(E_ACCOUNT, "wrong e-mail or password");
        }
        return loggedIn(a);
    }

    private static Map<String, Object> quickLogin(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null) return error(E_ACCOUNT, "unknown account");
        if (!a.token.equals(p.get("token"))) return error(E_TOKEN, "bad token");
        return loggedIn(a);
    }

    private static Map<String, Object> thirdPartyLogin(Map<String, String> p) {
        String channel = p.get("channel"), uid = p.get("thirdpartyuserId");
        if (isEmpty(channel) || isEmpty(uid)) return error(E_BAD_PARAMS, "channel and thirdpartyuserId required");
        Account a = null;
        for (Account each : accounts.values()) {
            if (channel.equals(each.thirdChannel) && uid.equals(each.thirdUid)) a = each;
        }
        String name = p.getOrDefault("thirdpartyuserName", ""), mail = p.getOrDefault("thirdpartyEmail", "");
        if (a == null) {
            a = newAccount(null);
            a.thirdChannel = channel;
            a.thirdUid = uid;
            a.loginName = name.isEmpty() ? channel + "_" + uid : name;
        }
        a.thirdToken = p.getOrDefault("thirdpartytoken", "");
        if (!name.isEmpty() || a.thirdName == null) a.thirdName = name;
        if (!mail.isEmpty() || a.thirdEmail == null) a.thirdEmail = mail;
        return loggedIn(a);
    }

    private static Map<String, Object> bind(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null) return error(E_ACCOUNT, "unknown account");
        if (!a.token.equals(p.get("token"))) return error(E_TOKEN, "bad token");
        String email = p.get("email"), password = p.get("password");
        if (!isEmail(email) || isEmpty(password)) return error(E_BAD_PARAMS, "e-mail and password required");
        if (a.email != null) return error(E_EXISTS, "account already bound to an e-mail");
        if (byEmail(email) != null) return error(E_EXISTS, "e-mail already registered");
        a.email = email;
        a.loginName = email;
        a.password = password;
        return user(a);
    }

    private static Map<String, Object> revisePassword(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null || a.password == null || !a.password.equals(p.get("oldPassword"))) {
            return error(E_ACCOUNT, "unknown account or wrong password");
        }
        if (isEmpty(p.get("newPassword"))) return error(E_BAD_PARAMS, "newPassword required");
        a.password = p.get("newPassword");
        return user(a);
    }

    private static Map<String, Object> sendResetCode(Map<String, String> p) {
        Account a = byEmail(p.get("email"));
        if (a == null) return error(E_ACCOUNT, "unknown e-mail");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        pendingCodes.put(a.email.toLowerCase(), code);
        mailedCodes.put(a.email.toLowerCase(), code);
        log("mail to " + a.email + ": your password reset code is " + code);
        return ok();
    }

    private static Map<String, Object> confirmResetCode(Map<String, String> p) {
        String key = p.getOrDefault("email", "").toLowerCase(), code = pendingCodes.get(key);
        if (code == null || !code.equals(p.get("code"))) return error(E_CODE, "wrong code");
        pendingCodes.remove(key);
        String resetToken = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(key, resetToken);
        return ok("resetToken", resetToken);
    }

    private static Map<String, Object> resetPassword(Map<String, String> p) {
        String key = p.getOrDefault("email", "").toLowerCase(), resetToken = resetTokens.get(key);
        if (resetToken == null || !resetToken.equals(p.get("resetPwdToken"))) return error(E_CODE, "wrong reset token");
        if (isEmpty(p.get("newPassword"))) return error(E_BAD_PARAMS, "newPassword required");
        resetTokens.remove(key);
        Account a = byEmail(key);
        if (a == null) return error(E_ACCOUNT, "unknown e-mail");
        a.password = p.get("newPassword");
        return loggedIn(a);
    }

    private static Account newAccount(String idfa) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.idfa = idfa;
        accounts.put(a.userId, a);
        return a;
    }

    private static Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    /** A login: a new token, then the account as User reads it. */
    private static Map<String, Object> loggedIn(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return user(a);
    }

    private static Map<String, Object> user(Account a) {
        List<Map<String, Object>> third = new ArrayList<>();
        if (a.thirdUid != null) {
            third.add(map("uid", a.userId, "channel", a.thirdChannel, "thirdparty_uid", a.thirdUid,
                    "thirdparty_token", a.thirdToken, "thirdparty_name", a.thirdName, "thirdparty_email", a.thirdEmail));
        }
        return ok("userId", a.userId, "loginName", a.loginName, "token", a.token,
                "email", a.email == null ? "" : a.email, "status", a.status(),
                "formalBind", a.email != null ? 1 : 0, "third", third);
    }

    // ---- role data, device tokens, notifications ----

    private static Map<String, Object> extData(Map<String, String> p) {
        if (!accounts.containsKey(p.getOrDefault("userId", ""))) return error(E_ACCOUNT, "unknown account");
        roleData.add(new LinkedHashMap<>(p));
        return ok();
    }

    private static Map<String, Object> deviceToken(Map<String, String> p) {
        if (isEmpty(p.get("deviceToken"))) return error(E_BAD_PARAMS, "deviceToken required");
        deviceTokens.add(new LinkedHashMap<>(p));
        return ok();
    }

    private static Map<String, Object> notificationById(Map<String, String> p) {
        Notification n = notifications.get(p.getOrDefault("id", ""));
        if (n == null) return error(E_NOT_FOUND, "unknown notification");
        return ok("notificationType", n.type, "notifications", List.of(notificationJson(n)));
    }

    private static Map<String, Object> notificationByType(Map<String, String> p) {
        String type = p.get("type");
        if (isEmpty(type)) return error(E_BAD_PARAMS, "type required");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notification n : notifications.values()) {
            if (n.type.equals(type)) list.add(notificationJson(n));
        }
        return ok("notificationType", type, "notifications", list);
    }

    private static Map<String, Object> notificationJson(Notification n) {
        return map("title", n.title, "content", n.content, "time", n.time);
    }

    // ---- orders ----

    private static Map<String, Object> registerOrder(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        if (!accounts.containsKey(userId)) return error(E_ACCOUNT, "unknown account");
        Double price = goods.get(p.getOrDefault("goodsId", ""));
        if (price == null) return error(E_NOT_FOUND, "unknown goods " + p.get("goodsId"));
        Order o = new Order(String.format("ORD%06d", nextOrderId++), userId, p.get("goodsId"), price,
                p.getOrDefault("serverId", ""), p.getOrDefault("cpOrderId", ""), p.getOrDefault("extParams", ""),
                p.getOrDefault("payChannel", ""));
        orders.put(o.orderId, o);
        return ok("orderId", o.orderId, "gameGoodsId", o.goodsId, "goodsPrice", o.price, "serverId", o.serverId,
                "cpOrderId", o.cpOrderId, "extData", o.extData, "userId", o.userId);
    }

    private static Map<String, Object> confirmOrder(Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("orderId", ""));
        if (o == null) return error(E_NOT_FOUND, "unknown order");
        if (!o.userId.equals(p.get("userId"))) return error(E_ORDER, "order of another user");
        if (o.confirmed) return error(E_EXISTS, "order already confirmed");
        String productId;
        try {
            productId = JsonParser.parseString(p.get("purchaseData")).getAsJsonObject().get("productId").getAsString();
        } catch (RuntimeException e) {
            return error(E_BAD_PARAMS, "purchaseData is not the store's purchase JSON");
        }
        if (!o.goodsId.equals(productId) || (p.containsKey("goodsId") && !o.goodsId.equals(p.get("goodsId")))) {
            return error(E_ORDER, "purchase of other goods");
        }
        o.confirmed = true;
        o.purchaseData = p.get("purchaseData");
        o.signature = p.get("transactionNumber");
        return ok("orderId", o.orderId);
    }

    private static String paymentPage(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null) return page("Error", "<p>errorCode " + E_ACCOUNT + ": unknown account</p>");
        StringBuilder b = new StringBuilder("<p>User " + esc(a.userId) + ", server " + esc(p.get("serverId"))
                + ", channel " + esc(p.get("payChannel")) + ", language " + esc(p.get("language")) + "</p>\n<ul>\n");
        for (Map.Entry<String, Double> g : goods.entrySet()) {
            b.append("<li>").append(esc(g.getKey())).append(": ").append(g.getValue()).append("</li>\n");
        }
        return page("Payment", b.append("</ul>").toString());
    }

    private static String orderListPage(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null) return page("Error", "<p>errorCode " + E_ACCOUNT + ": unknown account</p>");
        StringBuilder b = new StringBuilder("<table>\n<tr><th>Order</th><th>Goods</th><th>Price</th><th>Server</th>"
                + "<th>Game order</th><th>Status</th></tr>\n");
        int n = 0;
        for (Order o : orders.values()) {
            if (!o.userId.equals(a.userId)) continue;
            n++;
            b.append("<tr><td>").append(esc(o.orderId)).append("</td><td>").append(esc(o.goodsId))
                    .append("</td><td>").append(o.price).append("</td><td>").append(esc(o.serverId))
                    .append("</td><td>").append(esc(o.cpOrderId)).append("</td><td>")
                    .append(o.confirmed ? "confirmed" : "pending").append("</td></tr>\n");
        }
        b.append("</table>\n<p>").append(n).append(" orders</p>");
        return page("Orders of " + a.userId, b.toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n<h1>"
                + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    // ---- gifts ----

    private static Map<String, Object> giftStatus(App app, Map<String, String> p) {
        String facebookId = p.getOrDefault("userId", "");
        for (Account a : accounts.values()) {
            if (FACEBOOK_CHANNEL.equals(a.thirdChannel) && facebookId.equals(a.thirdUid)) return giftCount(app, a);
        }
        return error(E_ACCOUNT, "unknown Facebook id");
    }

    private static Map<String, Object> giftCount(App app, Account a) {
        int newCount = 0;
        for (int s : a.gifts) if (s != 2) newCount++;
        return ok("enable", app.giftCentre, "newCount", newCount);
    }

    private static Map<String, Object> giftInfo(App app, Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        return a == null ? error(E_ACCOUNT, "unknown account") : giftList(app, a);
    }

    private static Map<String, Object> giftList(App app, Account a) {
        Map<String, Object> share = event(app, a, SHARE_EVENT_ID, "share", "Share the game on Facebook, then claim your reward.");
        share.put("share", map("id", SHARE_MESSAGE_ID, "title", "Come and play", "description",
                "Join me in the game.", "contentUrl", BASE_URL + "/", "imageUrl", BASE_URL + "/img/share.png"));
        return ok("likeEvent", event(app, a, LIKE_EVENT_ID, "like", "Like our Facebook page, then claim your reward."),
                "shareEvent", share,
                "inviteEvent", event(app, a, INVITE_EVENT_ID, "invite", "Invite Facebook friends, then claim your reward."));
    }

    private static Map<String, Object> event(App app, Account a, int id, String name, String help) {
        int status = a.gifts[id - 1];
        return map("id", id, "isNew", status == 2 ? 0 : 1, "enabled", app.giftCentre ? 1 : 0, "status", status,
                "eventImageUrl", BASE_URL + "/img/" + name + ".png", "help", help);
    }

    private static Map<String, Object> like(App app, Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null) return error(E_ACCOUNT, "unknown account");
        if (a.gifts[LIKE_EVENT_ID - 1] == 0) a.gifts[LIKE_EVENT_ID - 1] = 1;
        return giftCount(app, a);
    }

    private static Map<String, Object> invite(App app, Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null) return error(E_ACCOUNT, "unknown account");
        List<String> friends = new ArrayList<>();
        for (String f : p.getOrDefault("friends", "").split(",")) {
            if (!f.trim().isEmpty()) friends.add(f.trim());
        }
        if (friends.isEmpty()) return error(E_BAD_PARAMS, "friends required");
        invites.computeIfAbsent(a.userId, k -> new ArrayList<>()).addAll(friends);
        if (a.gifts[INVITE_EVENT_ID - 1] == 0) a.gifts[INVITE_EVENT_ID - 1] = 1;
        return giftCount(app, a);
    }

    private static Map<String, Object> reward(App app, Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("userId", ""));
        if (a == null) return error(E_ACCOUNT, "unknown account");
        String type = p.getOrDefault("awardType", ""), id = p.getOrDefault("awardId", "");
        int index;
        boolean claimable;
        if (type.equals("1") && id.equals(String.valueOf(LIKE_EVENT_ID))) {
            index = LIKE_EVENT_ID - 1;
            claimable = a.gifts[index] == 1;
        } else if (type.equals("3") && id.equals(String.valueOf(INVITE_EVENT_ID))) {
            index = INVITE_EVENT_ID - 1;
            claimable = a.gifts[index] == 1;
        } else if (type.equals("2") && id.equals(String.valueOf(SHARE_MESSAGE_ID))) {
            index = SHARE_EVENT_ID - 1;
            claimable = a.gifts[index] != 2; // the SDK claims right after sharing
        } else {
            return error(E_NOT_CLAIMABLE, "unknown award " + type + "/" + id);
        }
        if (!claimable) return error(E_NOT_CLAIMABLE, "reward not claimable");
        a.gifts[index] = 2;
        log("reward " + type + "/" + id + " for user " + a.userId + " on server " + p.get("serverId"));
        return giftList(app, a);
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("errorCode", OK, "errorMessage", "ok");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> error(int code, String message) {
        return map("errorCode", code, "errorMessage", message);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void log(String line) {
        System.out.println("[StubServer] " + line);
    }
}

/*
 * Stand-in for the game's backend server (every URL in com.bradaria.sdkplay.net.ApiUrls and the token paths in
 * TokenUtils). A small HTTP server on this machine that keeps its state in memory: accounts, tokens, verification
 * codes, orders, page events, cloud saves and uploaded files, scores, gained rewards and used gift codes. What a
 * game's operator would configure (malls, goods, props, rewards, gift codes, almanac, notices, the update package)
 * comes from game-data.json beside this file. It does not check signatures or tokens. An Alipay order's info
 * carries the notify address where Alipay's server (here the PayTask stand-in) tells of its payment.
 * Every answer is {"code":"0","msg":"","obj":{...}}; another code is a failure with its msg.
 * Run alone: java ... com.jalvevia.litthetorch.server.GameServer [port]
 */
package com.jalvevia.litthetorch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

    public static final int DEFAULT_PORT = 18080;
    private static final File DIR = new File("stubs/server");
    private static GameServer sRunning;

    /** one failed answer */
    private static class Failure extends Exception {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class Account {
        String userId, userName = "", password = "", nickName = "", phone = "", mail = "", avatorUrl = "",
                description = "", userType = "normal", sex = "0";

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("userId", userId).put("userName", userName)
                    .put("nickName", nickName.isEmpty() && "tourist".equals(userType) ? JSONObject.NULL : nickName).put("phone", phone)
                    .put("mail", mail).put("avatorUrl", avatorUrl).put("description", description)
                    .put("userType", userType).put("sex", sex);
        }
    }

    private final JSONObject data;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> deviceTourists = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final Map<String, JSONObject> archives = new HashMap<>();
    private final Map<String, JSONObject> fileArchives = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, Double>> scores = new HashMap<>();
    private final Set<String> gained = new HashSet<>();
    private final Set<String> notified = new HashSet<>();
    private final Set<String> usedGifts = new HashSet<>();
    private final Set<String> shownNotices = new HashSet<>();

    private GameServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "game-data.json").toPath()), StandardCharsets.UTF_8));
    }

    /** starts the server on the port once in this JVM; a later call answers the running one */
    public static synchronized GameServer start(int port) throws IOException, JSONException {
        if (sRunning == null) {
            GameServer server = new GameServer();
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(port), 50);
            } catch (BindException e) {
                throw new IOException("port " + port + " is taken: stop what runs there first", e);
            }
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
            sRunning = server;
        }
        return sRunning;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in game server on port " + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    // ---------------------------------------------------------------- what a phone or mailbox would receive

    /** the last verification code sent to this phone, as the player would read it in the SMS */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    public synchronized List<String> mailsSent() {
        return new ArrayList<>(mails);
    }

    public synchronized List<JSONObject> pageEvents() {
        return new ArrayList<>(events);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/icefiles/") || path.startsWith("/icepackage/") || path.startsWith("/icons/")) {
                serveFile(exchange, path, body);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), p);
            if ("POST".equals(exchange.getRequestMethod())) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            JSONObject obj;
            synchronized (this) {
                obj = answer(path, p, host);
            }
            send(exchange, 200, "application/json", new JSONObject().put("code", "0").put("msg", "").put("obj", obj));
        } catch (Failure f) {
            send(exchange, 200, "application/json", json("code", f.code, "msg", f.getMessage()));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "application/json", json("code", "-1", "msg", String.valueOf(e)));
        }
    }

    private synchronized void serveFile(HttpExchange exchange, String path, byte[] body) throws IOException {
        if ("PUT".equals(exchange.getRequestMethod()) || "POST".equals(exchange.getRequestMethod())) {
            files.put(path, body);
            send(exchange, 200, "application/json", json("code", "0", "msg", ""));
            return;
        }
        byte[] content = files.get(path);
        String type = "application/octet-stream";
        String packageFile = data.optJSONObject("packages").optString(path, null);
        if (packageFile != null) {
            content = Files.readAllBytes(new File(DIR, packageFile).toPath());
            type = "application/vnd.android.package-archive";
        }
        File icon = new File(DIR, path);  // the data file's icons, "/icons/..."
        if (path.startsWith("/icons/") && icon.isFile()) {
            content = Files.readAllBytes(icon.toPath());
            type = "image/png";
        }
        if (content == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, content);
        }
    }

    private static JSONObject json(String... pairs) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                obj.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    static void send(HttpExchange exchange, int status, String type, JSONObject obj) throws IOException {
        send(exchange, status, type + "; charset=utf-8", obj.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- the API

    private JSONObject answer(String path, Map<String, String> p, String host) throws Failure, JSONException {
        switch (path) {
            case "/iceauthz/oauth/login/auth":
            case "/iceauthz/oauth/annoy":
                return tokens(new JSONObject(), "");
            case "/iceauthz/oauth/refresh/token": {
                String userId = refreshTokens.remove(p.getOrDefault("refresh_token", ""));
                if (userId == null) {
                    throw new Failure("100040", "unknown refresh token");
                }
                return tokens(new JSONObject(), userId);
            }
            case "/iceauthz/oauth/token":
                return login(find(p.get("username")), p.get("password"));
            case "/iceauthz/oauth/thirdpart":
                return thirdPartLogin(need(p, "thirdpart_type"), need(p, "user_id"), p);
            case "/iceuser/tourist":
                return tourist(p.getOrDefault("device_id", ""), "stang_along".equals(p.get("login_type")));
            case "/iceuser/register/ordinal":
                return register(need(p, "username"), need(p, "password"), p.getOrDefault("mail", ""), "", null);
            case "/iceuser/register/phone": {
                String phone = p.containsKey("phone") ? p.get("phone") : need(p, "username");
                return register(phone, need(p, "password"), "", phone, p.get("verification_code"));
            }
            case "/iceuser/verifycode": {
                String phone = p.containsKey("credential") ? p.get("credential") : need(p, "rec_num");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                return new JSONObject().put("captcha", code);
            }
            case "/iceuser/bind/mail":
                return bind(p, "mail", need(p, "mail"));
            case "/iceuser/bind/phone":
                return bind(p, "phone", need(p, "phone"));
            case "/iceuser/reset/phone": {
                String phone = p.containsKey("credential") ? p.get("credential") : need(p, "phone");
                checkCode(phone, p.get("verification_code"));
                Account account = find(phone);
                if (account == null || !phone.equals(account.phone)) {
                    throw new Failure("100031", "no account has this phone number");
                }
                account.password = need(p, "password");
                return new JSONObject();
            }
            case "/iceuser/reset/mail": {
                Account account = find(need(p, "mail"));
                if (account == null || !p.get("mail").equals(account.mail)) {
                    throw new Failure("100031", "no account has this email");
                }
                mails.add(account.mail);
                return new JSONObject();
            }
            case "/iceuser/modify/password": {
                Account account = user(p);
                if (!account.password.equals(p.get("old_password"))) {
                    throw new Failure("100032", "the old password is wrong");
                }
                account.password = need(p, "new_password");
                return new JSONObject();
            }
            case "/iceuser/modify/info": {
                Account account = user(p);
                account.nickName = p.getOrDefault("nickname", account.nickName);
                account.description = p.getOrDefault("description", account.description);
                account.phone = p.getOrDefault("phone", account.phone);
                account.mail = p.getOrDefault("mail", account.mail);
                account.avatorUrl = p.getOrDefault("avator_url", account.avatorUrl);
                return account.toJson();
            }
            case "/icepay/alipay":
            case "/icepay/wechat":
                return order(path.endsWith("alipay"), user(p), need(p, "prop_id"), host);
            case "/icepay/alipay/notify": {
                // Alipay's server tells of a payment at the notify address of the order info
                JSONObject order = orders.get(need(p, "out_trade_no"));
                if (order == null) {
                    throw new Failure("100060", "unknown order");
                }
                order.put("paid", "TRADE_SUCCESS".equals(p.get("trade_status")) ? 1 : order.getInt("paid"));
                return new JSONObject();
            }
            case "/icepay/orders": {
                JSONArray list = new JSONArray();
                for (JSONObject order : orders.values()) {
                    if (order.getString("user_id").equals(p.get("user_id"))) {
                        list.put(order);
                    }
                }
                return new JSONObject().put("orders", list.length() == 0 ? JSONObject.NULL : list);
            }
            case "/icepay/paid": {
                JSONObject order = orders.get(p.getOrDefault("outtradeno", ""));
                if (order == null) {
                    throw new Failure("100060", "unknown order");
                }
                return new JSONObject().put("outtradeno", order.getString("outtradeno")).put("paid", order.getInt("paid"));
            }
            case "/iceevent/page":
                events.add(new JSONObject(p));
                return new JSONObject();
            case "/icetime":
                return new JSONObject().put("currentTime", System.currentTimeMillis());
            case "/icecloud/archive/update":
            case "/icecloud/file/update": {
                JSONObject archive = new JSONObject().put("data_packet", need(p, "data_packet"))
                        .put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                if (path.contains("/file/")) {
                    fileArchives.put(archiveKey(p), archive.put("file_url", need(p, "file_url")));
                } else {
                    archives.put(archiveKey(p), archive);
                }
                return new JSONObject().put("createtime", archive.getString("createtime"));
            }
            case "/icecloud/archive/download":
            case "/icecloud/archive/other":
            case "/icecloud/file/download": {
                JSONObject archive = (path.contains("/file/") ? fileArchives : archives).get(archiveKey(p));
                if (archive == null) {
                    throw new Failure("100050", "no cloud archive");
                }
                return new JSONObject(archive.toString());
            }
            case "/icecloud/sts":
                return new JSONObject().put("file_url", host + "/icefiles/" + need(p, "user_id") + "/"
                        + need(p, "game_id") + "/" + need(p, "filename"));
            case "/icereward/list":
                return new JSONObject().put("rewards", rewards(p.getOrDefault("user_id", ""), false, false, host));
            case "/icereward/new":
                return new JSONObject().put("rewards",
                        rewards(p.getOrDefault("user_id", ""), true, "true".equals(p.get("ischange")), host));
            case "/icereward/gain":
                return gain(p.getOrDefault("user_id", ""), p.getOrDefault("reward_id", ""), host);
            case "/icereward/almanac": {
                JSONObject almanac = data.getJSONObject("almanac").optJSONObject(p.getOrDefault("date", ""));
                if (almanac == null) {
                    throw new Failure("100100", "no almanac for this date");
                }
                return absolute(almanac, host);
            }
            case "/icerank/score": {
                Map<String, Double> board = scores.computeIfAbsent(need(p, "gtid"), k -> new HashMap<>());
                double score = Double.parseDouble(need(p, "score"));
                board.merge(need(p, "uid"), score, Math::max);
                return new JSONObject();
            }
            case "/icerank/list": {
                List<JSONObject> ranks = ranks(p);
                JSONArray list = new JSONArray();
                int stop = Integer.parseInt(p.getOrDefault("stop", "-1"));
                stop = stop < 0 ? ranks.size() + stop : Math.min(stop, ranks.size() - 1);
                for (int i = Math.max(0, Integer.parseInt(p.getOrDefault("start", "0"))); i <= stop; i++) {
                    list.put(ranks.get(i));
                }
                return new JSONObject().put("ranklist", list);
            }
            case "/icerank/user": {
                List<JSONObject> ranks = ranks(p);
                return ranks.get(rankIndex(ranks, p));
            }
            case "/icerank/range": {
                List<JSONObject> ranks = ranks(p);
                int index = rankIndex(ranks, p);
                int from = Math.max(0, index - Integer.parseInt(p.getOrDefault("preRank", "0")));
                int to = Math.min(ranks.size() - 1, index + Integer.parseInt(p.getOrDefault("nextRank", "0")));
                return new JSONObject().put("info_list", new JSONArray(ranks.subList(from, to + 1)))
                        .put("user_index", index - from);
            }
            case "/icemall/malls":
                return absolute(new JSONObject().put("malls", data.getJSONArray("malls")), host);
            case "/icemall/goods":
                return absolute(new JSONObject().put("goods", listIn("goods", p.get("mall_id"))), host);
            case "/icemall/props":
                return absolute(new JSONObject().put("props", listIn("props", p.get("goods_id"))), host);
            case "/icenotice/list": {
                JSONArray notices = new JSONArray();
                JSONArray all = data.getJSONArray("notices");
                String game = p.getOrDefault("game_id", "");
                for (int i = 0; i < all.length(); i++) {
                    if ("1".equals(p.get("isForceShow")) || shownNotices.add(game + "/" + i)) {
                        notices.put(all.getJSONObject(i));
                    }
                }
                return absolute(new JSONObject().put("notices", notices), host);
            }
            case "/icegift/exchange": {
                String code = need(p, "gift_code");
                JSONArray gifts = data.getJSONObject("gift_codes").optJSONArray(code);
                if (gifts == null || !usedGifts.add(p.getOrDefault("user_id", "") + "/" + code)) {
                    throw new Failure("108001", "unknown or used gift code");
                }
                return absolute(new JSONObject().put("gifts", gifts), host);
            }
            default:
                throw new Failure("404", "no such path: " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject tokens(JSONObject into, String userId) throws JSONException {
        String refresh = "r" + Long.toHexString(random.nextLong());
        refreshTokens.put(refresh, userId);
        return into.put("access_token", "a" + Long.toHexString(random.nextLong())).put("refresh_token", refresh)
                .put("expires_in", 7200);
    }

    private JSONObject login(Account account, String password) throws Failure, JSONException {
        if (account == null || !account.password.equals(password)) {
            throw new Failure("100010", "wrong account or password");
        }
        return tokens(new JSONObject(), account.userId).put("user", account.toJson());
    }

    /** the account of this third party's user, created at its first login; a login that brings the profile keeps it */
    private JSONObject thirdPartLogin(String type, String openId, Map<String, String> p) throws Failure, JSONException {
        Account account = find(type + ":" + openId);
        if (account == null) {
            account = create(type + ":" + openId, Long.toHexString(random.nextLong()));
            account.userType = type;
        }
        if (!p.getOrDefault("nickname", "").isEmpty()) {
            account.nickName = p.get("nickname");
            account.avatorUrl = p.getOrDefault("avator_url", account.avatorUrl);
            account.sex = p.getOrDefault("sex", account.sex);
        }
        return login(account, account.password);
    }

    private JSONObject tourist(String deviceId, boolean unique) throws JSONException {
        Account account = unique ? accounts.get(deviceTourists.getOrDefault(deviceId, "")) : null;
        if (account == null) {
            account = create("guest" + (10000000 + random.nextInt(90000000)), Long.toHexString(random.nextLong()));
            account.userType = "tourist";
            if (unique) {
                deviceTourists.put(deviceId, account.userId);
            }
        }
        return new JSONObject().put("username", account.userName).put("password", account.password);
    }

    private JSONObject register(String name, String password, String mail, String phone, String code)
            throws Failure, JSONException {
        checkCode(phone, code);
        if (find(name) != null) {
            throw new Failure(phone.isEmpty() ? "100021" : "100020",
                    phone.isEmpty() ? "this account name is taken" : "this phone number is already used");
        }
        if (!mail.isEmpty() && find(mail) != null) {
            throw new Failure("100020", "this email is already used");
        }
        Account account = create(name, password);
        account.mail = mail;
        account.phone = phone;
        return account.toJson();
    }

    private JSONObject bind(Map<String, String> p, String field, String value) throws Failure, JSONException {
        Account account = user(p);
        if ("phone".equals(field)) {
            checkCode(value, p.get("verification_code"));
        }
        Account owner = find(value);
        if (owner != null && owner != account) {
            throw new Failure("100020", "already used by another account");
        }
        if ("phone".equals(field)) {
            account.phone = value;
        } else {
            account.mail = value;
        }
        account.password = p.getOrDefault("password", account.password);
        return account.toJson();
    }

    private void checkCode(String phone, String code) throws Failure {
        if (code != null && !code.equals(codes.get(phone))) {
            throw new Failure("100030", "wrong verification code");
        }
        if (code != null) {
            codes.remove(phone);
        }
    }

    private Account create(String name, String password) {
        Account account = new Account();
        account.userId = String.valueOf(100000 + accounts.size() + 1);
        account.userName = name;
        account.password = password;
        accounts.put(account.userId, account);
        return account;
    }

    /** the account whose name, phone or email is this */
    private Account find(String name) {
        for (Account account : accounts.values()) {
            if (name != null && !name.isEmpty()
                    && (name.equals(account.userName) || name.equals(account.phone) || name.equals(account.mail))) {
                return account;
            }
        }
        return null;
    }

    private Account user(Map<String, String> p) throws Failure {
        Account account = accounts.get(p.getOrDefault("user_id", ""));
        if (account == null) {
            throw new Failure("100031", "unknown user");
        }
        return account;
    }

    private static String need(Map<String, String> p, String key) throws Failure {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Failure("100022", "missing " + key);
        }
        return value;
    }

    // ---------------------------------------------------------------- orders, saves, rewards, ranks, data

    private JSONObject order(boolean alipay, Account account, String propId, String host) throws JSONException {
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + orders.size());
        orders.put(no, new JSONObject().put("outtradeno", no).put("user_id", account.userId).put("prop_id", propId)
                .put("paid", 0));
        if (alipay) {
            // This order info is an unsigned form with four fields, unlike an Alipay app payment,
            // whose order string carries app_id, method, biz_content and a sign over them.
            return new JSONObject().put("outtradeno", no)
                    .put("orderInfo", "out_trade_no=" + no + "&subject=" + propId + "&buyer=" + account.userId
                            + "&notify_url=" + encode(host + "/icepay/alipay/notify"));
        }
        String nonce = Long.toHexString(random.nextLong());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign here is a Java hash code of order number, nonce and timestamp, and the prepay
        // id is built locally, unlike WeChat Pay, whose prepay id comes from its order API and
        // whose sign is an MD5 or HMAC-SHA256 digest made with the merchant key.
        return new JSONObject().put("outtradeno", no).put("appid", "wx-litthetorch").put("partnerid", "litthetorch")
                .put("prepayid", "wx" + no).put("noncestr", nonce).put("timestamp", timestamp)
                .put("sign", Integer.toHexString((no + nonce + timestamp).hashCode()));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String archiveKey(Map<String, String> p) throws Failure {
        return need(p, "user_id") + "/" + p.getOrDefault("game_id", "");
    }

    private JSONArray rewards(String userId, boolean onlyNew, boolean markSeen, String host) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = data.getJSONArray("rewards");
        for (int i = 0; i < all.length(); i++) {
            String key = userId + "/" + all.getJSONObject(i).getString("id");
            if (!gained.contains(key) && !(onlyNew && notified.contains(key))) {
                list.put(absolute(all.getJSONObject(i), host));
                if (markSeen) {
                    notified.add(key);
                }
            }
        }
        return list;
    }

    private JSONObject gain(String userId, String rewardId, String host) throws Failure, JSONException {
        JSONArray all = data.getJSONArray("rewards");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(rewardId) && gained.add(userId + "/" + rewardId)) {
                return absolute(new JSONObject().put("props", all.getJSONObject(i).getJSONArray("props")), host);
            }
        }
        throw new Failure("100070", "no such reward to gain");
    }

    /** the board in rank order: "true" for isReverse puts the highest score first */
    private List<JSONObject> ranks(Map<String, String> p) throws Failure, JSONException {
        Map<String, Double> board = scores.get(need(p, "gtId"));
        if (board == null || board.isEmpty()) {
            throw new Failure("100080", "no scores on this board");
        }
        List<Map.Entry<String, Double>> entries = new ArrayList<>(board.entrySet());
        boolean highestFirst = "true".equals(p.get("isReverse"));
        entries.sort((a, b) -> highestFirst ? Double.compare(b.getValue(), a.getValue()) : Double.compare(a.getValue(), b.getValue()));
        List<JSONObject> ranks = new ArrayList<>();
        for (Map.Entry<String, Double> entry : entries) {
            Account account = accounts.get(entry.getKey());
            ranks.add(new JSONObject().put("rank", ranks.size() + 1).put("user_id", entry.getKey())
                    .put("nickname", account == null ? "" : account.nickName.isEmpty() ? account.userName : account.nickName)
                    .put("score", entry.getValue()));
        }
        return ranks;
    }

    private static int rankIndex(List<JSONObject> ranks, Map<String, String> p) throws Failure, JSONException {
        for (int i = 0; i < ranks.size(); i++) {
            if (ranks.get(i).getString("user_id").equals(p.get("userId"))) {
                return i;
            }
        }
        throw new Failure("100080", "this user has no score on this board");
    }

    private JSONArray listIn(String table, String key) throws JSONException {
        JSONArray list = data.getJSONObject(table).optJSONArray(key == null ? "" : key);
        return list == null ? new JSONArray() : list;
    }

    /** makes the data file's paths ("/icons/...") into addresses on this server */
    private static JSONObject absolute(JSONObject obj, String host) throws JSONException {
        JSONObject copy = new JSONObject(obj.toString());
        makeAbsolute(copy, host);
        return copy;
    }

    private static void makeAbsolute(JSONObject obj, String host) throws JSONException {
        for (java.util.Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = obj.get(key);
            if (value instanceof String && ((String) value).startsWith("/")) {
                obj.put(key, host + value);
            } else if (value instanceof JSONObject) {
                makeAbsolute((JSONObject) value, host);
            } else if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    Object item = ((JSONArray) value).get(i);
                    if (item instanceof JSONObject) {
                        makeAbsolute((JSONObject) item, host);
                    }
                }
            }
        }
    }
}

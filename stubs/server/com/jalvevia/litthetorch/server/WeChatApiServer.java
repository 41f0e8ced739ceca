/*
 * Stand-in for WeChat's sign-in API (the OAuth2 calls that wxapi.WXEntryActivity makes through
 * HttpUtils.getWechat). A small HTTP server on this machine that keeps its state in memory:
 * - issueCode is what happens when a WeChat user agrees to the game's login in the WeChat app: it issues a code
 *   for that user, which the WeChat app hands back to the game;
 * - /sns/oauth2/access_token?appid&secret&code&grant_type exchanges a code it issued, once, for an access token
 *   and the user's openid; an unknown or used code is refused;
 * - /sns/userinfo?access_token&openid answers that token's user's profile (nickname, sex, headimgurl).
 * A refusal is {"errcode": ..., "errmsg": ...}, as WeChat's API answers one.
 */
package com.jalvevia.litthetorch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatApiServer {

    public static final int DEFAULT_PORT = 18081;
    private static WeChatApiServer sRunning;

    private final Random random = new Random();
    private final Map<String, JSONObject> users = new HashMap<>();      // by nickname
    private final Map<String, JSONObject> codes = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();

    /** starts the server on the port once in this JVM; a later call answers the running one */
    public static synchronized WeChatApiServer start(int port) throws IOException {
        if (sRunning == null) {
            WeChatApiServer server = new WeChatApiServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 10);
            http.createContext("/sns/", server::handle);
            http.start();
            sRunning = server;
        }
        return sRunning;
    }

    /** the WeChat user (one openid per nickname) agrees to the login: a code for them */
    public synchronized String issueCode(String nickname, int sex, String headImgUrl) throws JSONException {
        JSONObject user = users.get(nickname);
        if (user == null) {
            user = new JSONObject().put("openid", "o" + Long.toHexString(random.nextLong())).put("nickname", nickname);
            users.put(nickname, user);
        }
        user.put("sex", sex).put("headimgurl", headImgUrl);
        String code = "c" + Long.toHexString(random.nextLong());
        codes.put(code, user);
        return code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        GameServer.parseForm(exchange.getRequestURI().getRawQuery(), p);
        try {
            GameServer.send(exchange, 200, "application/json", answer(exchange.getRequestURI().getPath(), p));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.equals("/sns/oauth2/access_token")) {
            // appid, secret and grant_type are ignored in this stub, unlike WeChat, which refuses
            // an unknown appid or a wrong secret.
            JSONObject user = codes.remove(p.getOrDefault("code", ""));
            if (user == null) {
                return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
            }
            String token = "t" + Long.toHexString(random.nextLong());
            // Tokens never expire here, though expires_in gives WeChat's 7200 seconds, after which
            // WeChat refuses them.
            tokens.put(token, user);
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("openid", user.getString("openid")).put("scope", "snsapi_userinfo");
        }
        if (path.equals("/sns/userinfo")) {
            JSONObject user = tokens.get(p.getOrDefault("access_token", ""));
            if (user == null || !user.getString("openid").equals(p.get("openid"))) {
                return new JSONObject().put("errcode", 40014).put("errmsg", "invalid access_token");
            }
            return new JSONObject(user.toString());
        }
        return new JSONObject().put("errcode", 404).put("errmsg", "no such path: " + path);
    }
}

/*
 * Exercises the SDK's callback API with no screens: IceSdkHelper for setup, LoginPayHelper for
 * accounts, login and payment, and WeakNetworkHelper for saves, shop, ranks, rewards, gifts and
 * notices. Each call gets a fresh Recorder, await runs the main looper until an answer arrives,
 * and the first argument of "succeed" or "failed" is checked. user() registers and logs in a new
 * account, and most tests start from it. SdkTestBase resets the SDK's static state before each
 * test, so every test calls init itself.
 */
package com.bradaria.sdkplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bradaria.sdkplay.activity.QQLoginActivity;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.api.IceSdkHelper;
import com.bradaria.sdkplay.open.api.LoginPayHelper;
import com.bradaria.sdkplay.open.api.WeakNetworkHelper;
import com.jalvevia.litthetorch.GameActivity;
import com.jalvevia.litthetorch.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The callback API without screens. */
public class OpenApiTest extends SdkTestBase {

    /**
     * Wraps one API call that is handed the Recorder to answer into; it may throw Exception so
     * lambdas can use org.json getters, whose JSONException is checked.
     */
    private interface Call {
        void with(Recorder callback) throws Exception;
    }

    /** the call's answer: succeed's JSON, or failed's code */
    private static Object answer(Call call) throws Exception {
        // A fresh Recorder per call, so an answer left over from an earlier call cannot satisfy
        // the wait.
        Recorder callback = new Recorder();
        call.with(callback);
        // Waits until either event arrives, within await's ten-second limit.
        await(() -> callback.has("succeed") || callback.has("failed"));
        // If both events were recorded, succeed wins; the value is the JSONObject from succeed or
        // the error code string from failed.
        return callback.has("succeed") ? callback.first("succeed") : callback.first("failed");
    }

    /**
     * Turns any failure into an AssertionError that names the code, so tests can read the JSON
     * result directly.
     */
    private static JSONObject ok(Call call) throws Exception {
        Object answer = answer(call);
        if (!(answer instanceof JSONObject)) {
            throw new AssertionError("failed with " + answer);
        }
        return (JSONObject) answer;
    }

    /**
     * Initialises through the API entry point with the game's client id and secret and fixed
     * WeChat and QQ app values.
     */
    private void init() {
        IceSdkHelper.sdkInit(RuntimeEnvironment.getApplication(), GameActivity.CLIENT_ID, GameActivity.CLIENT_SECRET,
                "wx-app", "wx-secret", "qq-app", "qq-key");
    }

    /** a registered account, logged in through the api: its user JSON and its password */
    private JSONObject user() throws Exception {
        // init must come first, because account() registers through LoginPayHelper.
        init();
        String[] account = account();
        JSONObject user = ok(c -> LoginPayHelper.login(account[0], account[1], c));
        // put changes and returns the same login JSON, so tests that change the password still
        // know the old one.
        return user.put("password", account[1]);
    }

    // IceSdkHelper and LoginPayHelper
    @Test
    public void sdkInitNeedsAnAppAndFetchesAToken() {
        // A null application is refused at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> IceSdkHelper.sdkInit(null, "a", "b", "", "", "", ""));
        init();
        // The token is fetched after sdkInit returns, so the test waits until it is not empty.
        await(() -> !TokenUtils.getToken().isEmpty());
        assertNotNull(App.api);
    }

    @Test
    public void registrationRefusesATakenNameAndRegistersByPhone() throws Exception {
        // A unique name keeps this test clear of accounts left on the server by earlier runs.
        String[] account = {unique("taken"), "password1"};
        init();
        ok(c -> LoginPayHelper.ordinalRegister(account[0], account[1], "", c));
        // A second registration of the same name with a different password must fail with the
        // server's code, not succeed.
        assertEquals("100021", answer(c -> LoginPayHelper.ordinalRegister(account[0], "other1234", "", c)));

        String phone = phone();
        // Measures how long the call takes to return; 300_000_000 ns is 300 ms, so the request
        // must not block the caller.
        long asked = System.nanoTime();
        Recorder answered = new Recorder();
        LoginPayHelper.requestVerifyCode("86", phone, answered);
        assertTrue("the call waits for nothing", System.nanoTime() - asked < 300_000_000L);
        await(() -> answered.has("succeed"));
        JSONObject code = answered.first("succeed");
        // The server keys sent codes by country code joined to the number, for example "86"
        // followed by the eleven digits that phone() builds.
        assertEquals(server.codeSentTo("86" + phone), code.getString("captcha"));
        ok(c -> LoginPayHelper.phoneRegister(phone, "password2", c));
        assertEquals(phone, ok(c -> LoginPayHelper.login(phone, "password2", c)).getString("userName"));
    }

    @Test
    public void aTokenExpiredAnswerFailsTheCallAndRefreshesTheToken() throws Exception {
        // A private server answers modify-info with the expired-token body and the refresh path
        // with a new token, "fresh"; any other path gets code -1.
        serverAnswers(Map.of("/iceuser/modify/info", "{\"code\":\"100039\",\"msg\":\"token expired\"}",
                "/iceauthz/oauth/refresh/token",
                "{\"code\":\"0\",\"msg\":\"\",\"obj\":{\"access_token\":\"fresh\",\"refresh_token\":\"r\",\"expires_in\":7200}}"));
        init();
        // The expired-token code reaches the callback as a failure, and the SDK refreshes the
        // token on its own.
        assertEquals("100039", answer(c -> LoginPayHelper.modifyUserInfo("u1", "Ember", null, null, null, c)));
        await(() -> TokenUtils.getToken().equals("fresh"));
    }

    @Test
    public void guestLoginsCreateAnAccountAndTheUniqueOneIsKept() throws Exception {
        init();
        assertEquals("tourist", ok(LoginPayHelper::touristLogin).getString("userType"));
        // Two unique tourist logins must give the same userId, while touristLogin is only checked
        // for its userType.
        String unique = ok(LoginPayHelper::uniqueTouristLogin).getString("userId");
        assertEquals(unique, ok(LoginPayHelper::uniqueTouristLogin).getString("userId"));
    }

    @Test
    public void accountChangesReachTheServer() throws Exception {
        JSONObject user = user();
        String id = user.getString("userId");
        String password = user.getString("password");
        // A wrong old password is refused with the server's code before the correct one is tried.
        assertEquals("100032", answer(c -> LoginPayHelper.modifyPas(id, "not-the-password", "newpass1", c)));
        ok(c -> LoginPayHelper.modifyPas(id, password, "newpass1", c));
        ok(c -> LoginPayHelper.modifyUserInfo(id, "Ember", "warm", null, null, c));
        String mail = unique("api") + "@mail.example";
        assertEquals(mail, ok(c -> LoginPayHelper.bindEmail(id, mail, "newpass1", c)).getString("mail"));
        String phone = phone();
        assertEquals(phone, ok(c -> LoginPayHelper.bindPhone(id, phone, "newpass1", c)).getString("phone"));
        // Logging in by the new mail with the new password and reading the nickname confirms that
        // the password, info and mail changes were all stored.
        assertEquals("Ember", ok(c -> LoginPayHelper.login(mail, "newpass1", c)).getString("nickName"));

        JSONObject other = user();
        // A second account may not bind a phone that is already bound.
        assertEquals("100020", answer(c -> LoginPayHelper.bindPhone(other.getString("userId"), phone, "x", c)));
        ok(c -> LoginPayHelper.resetPhone(user.getString("userName"), phone, "resetpass1", c));
        ok(c -> LoginPayHelper.login(phone, "resetpass1", c));
        // resetEmail answers success and the server records a mail sent to that address.
        ok(c -> LoginPayHelper.resetEmail(mail, c));
        assertTrue(server.mailsSent().contains(mail));
    }

    @Test
    public void serverTimeOrdersAndPageEvents() throws Exception {
        JSONObject user = user();
        String id = user.getString("userId");
        assertTrue(ok(LoginPayHelper::getServerTime).getLong("currentTime") > 0);
        // A new user has no orders; isNull is true when the key is missing or holds JSON null.
        assertTrue(ok(c -> LoginPayHelper.queryOrders(id, c)).isNull("orders"));
        // pageEvent takes no callback, so the test polls the server's recorded events for this
        // user id and event id.
        LoginPayHelper.pageEvent(id, "ice_api_event", "api");
        await(() -> server.pageEvents().stream().anyMatch(e -> e.optString("uid").equals(id)
                && e.optString("euid").equals("ice_api_event")));
    }

    @Test
    public void alipayCreatesTheOrderAndAnswersUnpaid() throws Exception {
        String id = user().getString("userId");
        Recorder pay = new Recorder();
        // SdkTestBase sets the Alipay task to answer unpaid, so the order is created and then the
        // call fails with "6001".
        LoginPayHelper.payByAlipay(host(), id, "p1", pay);
        await(() -> pay.has("failed"));
        assertEquals("6001", pay.failure()[0]);
        String order = pay.first("orderCreated");
        // The created order exists on the server and is reported unpaid.
        assertEquals(0, ok(c -> LoginPayHelper.queryPaid(order, c)).getInt("paid"));
        JSONArray orders = ok(c -> LoginPayHelper.queryOrders(id, c)).getJSONArray("orders");
        assertEquals(order, orders.getJSONObject(0).getString("outtradeno"));
    }

    @Test
    public void wechatPayHandsThePayRequestToWechat() throws Exception {
        String id = user().getString("userId");
        // Makes the WeChat package look installed, otherwise the SDK would not hand the request
        // on.
        installWechat();
        Recorder pay = new Recorder();
        LoginPayHelper.payByWechat(id, "p2", pay);
        await(() -> pay.has("orderCreated"));
        // The SDK starts WeChat from the application context, so the intent is read from the
        // application's shadow.
        Intent toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        // The prepay id handed over is "wx" followed by the order id from orderCreated.
        assertEquals("wx" + pay.first("orderCreated"), toWechat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", toWechat.getStringExtra("_wxapi_payreq_packagevalue"));
    }

    /**
     * Builds the result intent the QQ SDK reads, with the JSON answer under its response key.
     */
    private static Intent qqAnswer(String json) {
        return new Intent().putExtra(Tencent.KEY_RESPONSE, json);
    }

    @Test
    public void qqLoginAnswersTheThirdPartLoginOrFails() throws Exception {
        init();
        String openId = unique("openid");
        // Three answers: success with ret 0, a refusal with ret 100044, and null for a cancelled
        // screen.
        String[] answers = {
                new JSONObject().put("ret", 0).put("openid", openId).put("access_token", "t").put("expires_in", "60")
                        .put("nickname", "Lamplighter").toString(),
                new JSONObject().put("ret", 100044).put("msg", "denied").toString(), null};
        // Success yields the nickname, the refusal passes its ret through as the code, and
        // cancelling fails with "-1".
        Object[] expected = {"Lamplighter", "100044", "-1"};
        for (int i = 0; i < answers.length; i++) {
            Activity game = host();
            Recorder callback = new Recorder();
            LoginPayHelper.qqLogin(game, callback);
            // qqLogin starts QQLoginActivity, and next creates it as Android would.
            QQLoginActivity qq = next(game);
            Intent toQq = shadowOf(qq).getNextStartedActivityForResult().intent;
            // A null answer is delivered as RESULT_CANCELED with no data.
            shadowOf(qq).receiveResult(toQq, answers[i] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    answers[i] == null ? null : qqAnswer(answers[i]));
            await(() -> callback.has("succeed") || callback.has("failed"));
            Object got = callback.has("succeed")
                    ? callback.<JSONObject>first("succeed").getJSONObject("user").getString("nickName") : callback.failure()[0];
            assertEquals(expected[i], got);
            // QQLoginActivity finishes itself after each outcome.
            assertTrue(qq.isFinishing());
        }
    }

    @Test
    public void wechatLoginExchangesWechatsCodeOnceOrFails() throws Exception {
        init();
        installWechat();
        // Registers a login code with the WeChat API server, which gives it out once.
        String code = wechat.issueCode(unique("Ember"), 2, "http://img.example/ember.png");
        // Row one logs in; row two sends the same code again and must be refused; rows three and
        // four send no code with errcode -4 and -2.
        int[][] answers = {{0, 1}, {0, 1}, {-4, 0}, {-2, 0}};  // errcode, with the code
        Object[] expected = {null, "40029", "-4", "-1"};
        for (int i = 0; i < answers.length; i++) {
            Recorder callback = new Recorder();
            LoginPayHelper.wechatLogin(callback);
            // Command 1 makes the entry activity treat the answer as a login.
            wechatAnswers(WXEntryActivity.class, 1, answers[i][0], answers[i][1] == 1 ? code : null);
            await(() -> callback.has("succeed") || callback.has("failed"));
            if (i == 0) {
                JSONObject user = callback.<JSONObject>first("succeed").getJSONObject("user");
                assertEquals("weixin", user.getString("userType"));
                // The avatar URL given to issueCode reaches the user's avatorUrl field.
                assertEquals("http://img.example/ember.png", user.getString("avatorUrl"));
            } else {
                // errcode -4 is passed through as "-4", while -2 becomes "-1".
                assertEquals(expected[i], callback.failure()[0]);
            }
        }
    }

    // WeakNetworkHelper
    @Test
    public void weakNetworkCloudSaveRoundTrip() throws Exception {
        String id = user().getString("userId");
        ok(c -> WeakNetworkHelper.createCloudArchive(id, "{\"torches\":7}", c));
        // The packet saved by createCloudArchive comes back unchanged under data_packet.
        assertEquals("{\"torches\":7}", ok(c -> WeakNetworkHelper.getCloudArchive(id, c)).getString("data_packet"));
        // A null callback is refused at once with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> WeakNetworkHelper.getCloudArchive(id, null));
    }

    @Test
    public void weakNetworkMallRankAndRewards() throws Exception {
        String id = user().getString("userId");
        // These ids come from the server's fixed catalogue: first mall m1, first goods of m2 g3,
        // first prop of g2 p3.
        assertEquals("m1", ok(WeakNetworkHelper::getMalls).getJSONArray("malls").getJSONObject(0).getString("id"));
        assertEquals("g3", ok(c -> WeakNetworkHelper.getGoods("m2", c)).getJSONArray("goods").getJSONObject(0).getString("id"));
        assertEquals("p3", ok(c -> WeakNetworkHelper.getGoodsProps("g2", c)).getJSONArray("props").getJSONObject(0).getString("id"));

        // A fresh board name, so only this user's score is on it.
        String board = unique("api-board");
        ok(c -> WeakNetworkHelper.submitUserScore(id, board, 12, c));
        // Asks for ranks 0 to 9; the only entry is this user.
        assertEquals(id, ok(c -> WeakNetworkHelper.getRankList(board, 0, 9, "true", c)).getJSONArray("ranklist")
                .getJSONObject(0).getString("user_id"));
        assertEquals(1, ok(c -> WeakNetworkHelper.getUserRank(id, board, "true", c)).getInt("rank"));

        assertEquals("r1", ok(c -> WeakNetworkHelper.checkNewReward(true, id, c)).getJSONArray("rewards")
                .getJSONObject(0).getString("id"));
        // checkNewReward with true lists r1, and with false the list is empty.
        assertEquals(0, ok(c -> WeakNetworkHelper.checkNewReward(false, id, c)).getJSONArray("rewards").length());
        assertEquals("p4", ok(c -> WeakNetworkHelper.gainReward(id, "r2", c)).getJSONArray("props")
                .getJSONObject(0).getString("id"));
        // A reward is given once; claiming r2 again is refused with the server's code.
        assertEquals("100070", answer(c -> WeakNetworkHelper.gainReward(id, "r2", c)));
        assertEquals(1, ok(c -> WeakNetworkHelper.requestRewardList(id, c)).getJSONArray("rewards").length());
    }

    @Test
    public void weakNetworkAlmanacGiftsAndNotices() throws Exception {
        String id = user().getString("userId");
        // The almanac URL ends with the requested date and ".html".
        assertTrue(ok(c -> WeakNetworkHelper.queryAlmanac("2026-12-11", c)).getString("almanac_url").endsWith("2026-12-11.html"));
        assertEquals("p3", ok(c -> WeakNetworkHelper.giftExchange(id, "NIGHTOWL", c)).getJSONArray("gifts")
                .getJSONObject(0).getString("id"));
        // An unknown gift code fails with the server's code rather than succeeding with no gifts.
        assertEquals("108001", answer(c -> WeakNetworkHelper.giftExchange(id, "NO-SUCH-CODE", c)));
        JSONArray notices = ok(c -> WeakNetworkHelper.getNoticeContent(true, c)).getJSONArray("notices");
        assertEquals(2, notices.getJSONObject(1).getInt("type"));
        // The second notice carries an update URL on the game server's package path.
        assertTrue(notices.getJSONObject(1).getString("update_url").startsWith("http://localhost:18080/icepackage/"));
    }

    @Test
    public void withoutNetworkTheApiAnswersFailedAtOnce() throws Exception {
        init();
        // With no active network the SDK must not send the request.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Recorder callback = new Recorder();
        WeakNetworkHelper.getMalls(callback);
        // failure() is read without await, so the failure must be answered inside getMalls itself.
        assertEquals("-1001", callback.failure()[0]);
    }
}

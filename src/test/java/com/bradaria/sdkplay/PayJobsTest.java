/*
 * Drives the SDK's screen-facing entry points, ICESDK and IIceLogin, through their dialogs:
 * editing the user, the nickname dialog, the pay dialog with Alipay and WeChat, orders and page
 * events. Tests start from loggedIn() in SdkTestBase, which saves an account and logs it in
 * without a dialog. relogin logs in again through LoginPayHelper to read what the server now
 * holds. screen gives a dialog's root view, so view and tap can find its widgets by resource name.
 */
package com.bradaria.sdkplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.open.api.LoginPayHelper;
import com.bradaria.sdkplay.open.usual.ICESDK;
import com.bradaria.sdkplay.open.usual.IIceLogin;
import com.bradaria.sdkplay.open.usual.info.OrderInfo;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.view.ModifyNicknameDialog;
import com.bradaria.sdkplay.view.PayDialog;
import com.jalvevia.litthetorch.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User info, payment, orders and events. */
public class PayJobsTest extends SdkTestBase {

    /**
     * Uses the name and the password that loggedIn stored on the User; a failed login ends in
     * await's timeout, not an assertion.
     */
    private static JSONObject relogin(User user) {
        Recorder login = new Recorder();
        LoginPayHelper.login(user.getUserName(), user.getPas(), login);
        await(() -> login.has("succeed"));
        return login.first("succeed");
    }

    /**
     * The decor view is the root under which view looks up widgets by resource name.
     */
    private static View screen(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    // user info
    @Test
    public void modifyUserInfoChangesTheUserOnTheServer() throws Exception {
        User user = loggedIn();
        Recorder callback = new Recorder();
        // IIceLogin takes no user id, so it acts for the user loggedIn logged in.
        IIceLogin.modifyUserInfo("Torchbearer", "keeps the flame", null, null, null, callback);
        await(() -> callback.has("succeed"));
        JSONObject changed = relogin(user);
        assertEquals("Torchbearer", changed.getString("nickName"));
        assertEquals("keeps the flame", changed.getString("description"));
    }

    @Test
    public void modifyNicknameDialogFiltersChecksThenChangesIt() throws Exception {
        User user = loggedIn();
        Recorder callback = new Recorder();
        Activity game = host();
        // Requires that a dialog built by InitDialog can be collected once nothing refers to it,
        // so InitDialog keeps no strong reference to it.
        collected(() -> ModifyNicknameDialog.InitDialog(game));
        IIceLogin.modifyNickname(game, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // modifyNickname shows its dialog as the latest one.
        assertTrue(dialog instanceof ModifyNicknameDialog);
        EditText nickname = view(screen(dialog), "uet_user_nickname");
        nickname.setText("Torch<script>");
        // The input filter drops the whole text, not only the markup.
        assertEquals("", nickname.getText().toString());
        tap(view(screen(dialog), "btn_modify_nickname"));
        // Submitting an empty name shows the empty-name toast.
        assertEquals(string("bradaria_prompt_nickname_null"), ShadowToast.getTextOfLatestToast());

        nickname.setText("Lamplighter");
        tap(view(screen(dialog), "btn_modify_nickname"));
        await(() -> callback.has("succeed"));
        // After the change succeeds the dialog is dismissed.
        assertFalse(dialog.isShowing());
        assertEquals("Lamplighter", relogin(user).getString("nickName"));

        Recorder closing = new Recorder();
        IIceLogin.modifyNickname(host(), closing);
        tap(view(screen(ShadowDialog.getLatestDialog()), "close"));
        // The close button answers closed on the callback.
        assertTrue(closing.has("closed"));
    }

    @Test
    public void serverTimeIsTheServers() {
        Recorder callback = new Recorder();
        // Only initialisation is needed, with no login.
        initSdk();
        long before = System.currentTimeMillis();
        IIceLogin.getServerTime(callback);
        await(() -> callback.has("succeed"));
        long time = callback.first("succeed");
        // The server runs in this process, so its time in milliseconds falls between the two local
        // readings.
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }

    @Test
    public void userInfoNeedsAnInitialisedSdkAndALoggedInUser() {
        Recorder callback = new Recorder();
        IIceLogin.modifyUserInfo("x", null, null, null, null, callback);
        // Before initialisation the SDK only shows a toast.
        assertEquals(SDKStringConfig.SDK_NOT_INIT, ShadowToast.getTextOfLatestToast());
        initSdk();
        IIceLogin.modifyNickname(host(), callback);
        // After initialisation but with no login the nickname dialog is not shown, and the toast
        // says so.
        assertEquals(SDKStringConfig.USER_NOT_LOGIN, ShadowToast.getTextOfLatestToast());
        // Neither refusal answers the callback.
        assertFalse(callback.has("succeed") || callback.has("failed"));
    }

    // payment
    private Dialog payFor(Activity game, Recorder callback) {
        // Product p1 named Torch, with "Three torches" as the second text and a price of "6"; the
        // dialog is read back from PayDialog's single instance.
        ICESDK.doPay(game, "p1", "Torch", "Three torches", "6", callback);
        return PayDialog.getInstance();
    }

    @Test
    public void alipayCreatesAnOrderAndReportsItUnpaid() {
        loggedIn();
        Recorder callback = new Recorder();
        Dialog dialog = payFor(host(), callback);
        assertTrue(dialog.isShowing());
        assertEquals("Torch", this.<TextView>view(screen(dialog), "itemName").getText().toString());
        // The second text passed to doPay is shown in the itemPrice field.
        assertEquals("Three torches", this.<TextView>view(screen(dialog), "itemPrice").getText().toString());
        // The price "6" is shown with a currency sign and two decimals.
        assertEquals("¥6.00", this.<TextView>view(screen(dialog), "pay_cost").getText().toString());

        tap(view(screen(dialog), "alipayBtn"));
        // With the Alipay task set to answer unpaid, orderCreated arrives and then failed with
        // "6001".
        await(() -> callback.has("failed"));
        String order = callback.first("orderCreated");
        assertEquals("6001", callback.failure()[0]);
        Recorder paid = new Recorder();
        ICESDK.queryPaid(order, paid);
        await(() -> paid.has("succeed"));
        // The server reports the created order unpaid.
        assertFalse(paid.<OrderInfo>first("succeed").isPaid());
    }

    @Test
    public void aPaidAlipayAnswerSucceedsAndClosesTheDialog() {
        loggedIn();
        // Makes the Alipay task answer paid for this test; SdkTestBase sets it back before the
        // next one.
        PayTask.answerPaid(true);
        Recorder callback = new Recorder();
        Dialog dialog = payFor(host(), callback);
        tap(view(screen(dialog), "alipayBtn"));
        await(() -> callback.has("succeed"));
        String order = callback.first("orderCreated");
        // On success the callback gets the same order id that orderCreated gave.
        assertEquals(order, callback.<String>first("succeed"));
        assertFalse(dialog.isShowing());
        Recorder paid = new Recorder();
        ICESDK.queryPaid(order, paid);
        await(() -> paid.has("succeed"));
        assertTrue(paid.<OrderInfo>first("succeed").isPaid());
    }

    @Test
    public void wechatPayAnswersPaidOrCanceled() {
        loggedIn();
        installWechat();
        Recorder callback = new Recorder();
        Dialog dialog = payFor(host(), callback);
        tap(view(screen(dialog), "wechatBtn"));
        await(() -> callback.has("orderCreated"));
        // Command 5 makes WXPayEntryActivity treat the answer as a payment, and ERR_OK answers
        // succeed with the order id.
        wechatAnswers(WXPayEntryActivity.class, 5, BaseResp.ErrCode.ERR_OK, null);
        assertEquals(callback.<String>first("orderCreated"), callback.<String>first("succeed"));
        assertFalse(dialog.isShowing());

        Recorder canceled = new Recorder();
        // A new dialog is opened, because the paid one was dismissed.
        tap(view(screen(payFor(host(), canceled)), "wechatBtn"));
        await(() -> canceled.has("orderCreated"));
        wechatAnswers(WXPayEntryActivity.class, 5, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // A user cancel reaches canceled with "-2" and never succeed.
        assertEquals("-2", canceled.get("canceled")[0]);
        assertFalse(canceled.has("succeed"));
    }

    @Test
    public void wechatAnswersTheCallThatHandedItTheLatestPayment() {
        User user = loggedIn();
        installWechat();
        Recorder dialogPay = new Recorder();
        Dialog dialog = payFor(host(), dialogPay);
        Recorder apiPay = new Recorder();
        // The dialog is open but untapped, so the API call is the latest payment handed to WeChat.
        LoginPayHelper.payByWechat(user.getUserId(), "p2", apiPay);
        await(() -> apiPay.has("orderCreated"));
        wechatAnswers(WXPayEntryActivity.class, 5, BaseResp.ErrCode.ERR_OK, null);
        assertEquals(apiPay.<String>first("orderCreated"), apiPay.first("succeed"));
        // Only the API call answers; the dialog's callback is left untouched.
        assertFalse(dialogPay.has("succeed"));

        tap(view(screen(dialog), "wechatBtn"));
        await(() -> dialogPay.has("orderCreated"));
        // Tapping the dialog's button makes it the latest payment, so errcode -1 fails dialogPay
        // only.
        wechatAnswers(WXPayEntryActivity.class, 5, -1, null);
        assertEquals("-1", dialogPay.failure()[0]);
        assertFalse(apiPay.has("failed"));
    }

    @Test
    public void wechatPayWithoutWechatAndCloseCancels() {
        loggedIn();
        Recorder callback = new Recorder();
        Dialog dialog = payFor(host(), callback);
        tap(view(screen(dialog), "wechatBtn"));
        // With no WeChat installed only a toast is shown, and the dialog stays open.
        assertEquals(string("bradaria_prompt_no_wechat_app"), ShadowToast.getTextOfLatestToast());
        tap(view(screen(dialog), "close"));
        // Closing the dialog answers canceled and dismisses it.
        assertTrue(callback.has("canceled"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payNeedsALoggedInUser() {
        initSdk();
        Recorder callback = new Recorder();
        ICESDK.doPay(host(), "p1", "Torch", "", "6", callback);
        // The refusal comes at once, with the message as the second argument of failed.
        assertEquals(SDKStringConfig.USER_NOT_LOGIN, callback.failure()[1]);
    }

    // orders and events
    @Test
    public void ordersListWhatTheUserBoughtAndPaidAnswersForOne() {
        loggedIn();
        Recorder none = new Recorder();
        ICESDK.queryOrders(none);
        await(() -> none.has("succeed"));
        // A new user's order list is an empty list of order ids.
        assertTrue(none.<List<String>>first("succeed").isEmpty());

        Recorder pay = new Recorder();
        tap(view(screen(payFor(host(), pay)), "alipayBtn"));
        // An unpaid Alipay attempt still leaves its order on the server.
        await(() -> pay.has("failed"));
        Recorder orders = new Recorder();
        ICESDK.queryOrders(orders);
        await(() -> orders.has("succeed"));
        // The list holds exactly the one created order id.
        assertEquals(List.of(pay.<String>first("orderCreated")), orders.first("succeed"));

        Recorder unknown = new Recorder();
        ICESDK.queryPaid("no-such-order", unknown);
        await(() -> unknown.has("failed"));
        // An unknown order id fails with the server's code.
        assertEquals("100060", unknown.failure()[0]);
    }

    @Test
    public void pageEventReachesTheServerWithTheUserAndGame() {
        User user = loggedIn();
        ICESDK.pageEvent("ice_shop_open", "shop");
        // The SDK adds the logged-in user's id and the game id itself; the call passes only the
        // event id and name.
        await(() -> server.pageEvents().stream().anyMatch(e -> e.optString("euid").equals("ice_shop_open")
                && e.optString("uid").equals(user.getUserId()) && e.optString("gid").equals("litthetorch")
                && e.optString("ename").equals("shop")));
    }
}

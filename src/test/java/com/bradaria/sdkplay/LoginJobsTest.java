/*
 * Drives the SDK's login, registration, account and binding flows under Robolectric and checks
 * what each one reports. Each test reaches the SDK through ICESDK or LoginPayHelper, or through
 * the screens those calls open. It finds fields and buttons by resource name, then types into them
 * and taps them. Results arrive on a Recorder callback and are checked against what PasswordUtils,
 * TokenUtils, ThirdPart and IceConfig hold afterwards. Answers come back in the background, so
 * tests wait with await, advance the scheduler with idleFor or run it out with drain, instead of
 * asserting straight after a tap. Saved accounts, tokens and third-party records sit in static
 * helpers that tests seed directly, and what is seeded decides the path: a saved account makes
 * doLogin log in by itself instead of opening the login screen.
 */
package com.bradaria.sdkplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradaria.sdkplay.activity.BindActivity;
import com.bradaria.sdkplay.activity.FastRegisterActivity;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.activity.ModifyPasswordActivity;
import com.bradaria.sdkplay.activity.PhoneRegisterActivity;
import com.bradaria.sdkplay.activity.ResetPasswordActivity;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.api.LoginPayHelper;
import com.bradaria.sdkplay.open.usual.ICESDK;
import com.bradaria.sdkplay.open.usual.info.ScreenOrientationType;
import com.bradaria.sdkplay.open.usual.info.ThirdPart;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.utils.ConfigUtils;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.view.AccountListDialog;
import com.bradaria.sdkplay.view.AgreementDialog;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.bradaria.sdkplay.view.SwitchAccountDialog;
import com.jalvevia.litthetorch.GameActivity;
import com.jalvevia.litthetorch.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.tauth.Tencent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Setup, login, registration, saved accounts, QQ and WeChat, switch account, reset, bind, cancel. */
public class LoginJobsTest extends SdkTestBase {

    /**
     * Starts a login from a new host activity and returns the screen it started. The LoginActivity
     * type comes only from the generic return of next. It holds when nothing is saved for
     * automatic login, because then doLogin opens the login screen.
     */
    private LoginActivity loginScreen(Recorder callback) {
        Activity game = host();
        ICESDK.doLogin(game, callback);
        return next(game);
    }

    /**
     * Waits for a success on the callback and returns the User carried as the second value of that
     * record. It can be called again on the same callback, as loginWithNameAndPassword does, and
     * reads the same record each time.
     */
    private static User user(Recorder callback) {
        await(() -> callback.has("succeed"));
        return (User) callback.get("succeed")[1];
    }

    /** auto login: logged in, the loading view now offers to switch account during the short delay */
    private static void awaitLoginDelay() {
        // The view is polled because the loading dialog appears in the background. The hint text
        // must also read HINT_CLICK_CHECKOUT, because in that state a tap on the view opens the
        // switch dialog instead of letting the login finish, which switchDialog relies on.
        await(() -> LoadingDialog.getView() != null && SDKStringConfig.HINT_CLICK_CHECKOUT.equals(
                ((TextView) view(LoadingDialog.getView(), "loading_hint_text")).getText().toString()));
    }

    // initsdk
    @Test
    public void initsdkKeepsTheConfigFetchesATokenAndReportsTheLaunch() throws Exception {
        initSdk();
        // Before any login the device token serves as the login user id, so the two must be equal.
        String device = DeviceUtils.getDeviceToken(RuntimeEnvironment.getApplication());
        assertTrue(IceConfig.mIsSDKInit);
        assertEquals("litthetorch", IceConfig.client_id);
        assertEquals(device, PasswordUtils.getLoginUserId());
        assertEquals("official", IceConfig.channel);
        // The token and the launch event both arrive in the background. The event is matched by
        // its euid and by the device token as uid, so an event sent by another test does not end
        // the wait.
        await(() -> !TokenUtils.getToken().isEmpty() && server.pageEvents().stream()
                .anyMatch(e -> e.optString("euid").equals("ice_launch") && e.optString("uid").equals(device)));

        metaData().putInt("CHANNEL", 1001);  // a numeric channel, as the platform keeps it
        // Initialising again after the metadata changes shows the channel is read on each initsdk
        // call, and an integer is turned into its decimal string: 1001 becomes "1001".
        initSdk();
        assertEquals("1001", IceConfig.channel);
    }

    @Test
    public void aSavedTokenIsRefreshedWhenItRunsOutAndOnlyAnAnsweredRefreshRenewsIt() throws Exception {
        // Seeds a saved token that has a 60000 ms lifetime and a refresh token the fake server
        // does not know. The issue time of 1 makes the token look long past its life.
        TokenUtils.setToken("saved-token");
        TokenUtils.setRefreshToken("unknown-to-the-server");
        TokenUtils.setTokenUselessTime(60000);
        ConfigUtils.getConfig().setProperty("new_token_time", 1L);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the first initSdk cannot get an answer. The assertion after drain
        // shows that new_token_time stays at 1 when no refresh was answered.
        shadowOf(network).setActiveNetworkInfo(null);
        initSdk();
        drain();
        assertEquals(1L, ConfigUtils.getConfig().getPropertyAsLong("new_token_time", 0));

        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back and the issue time set to now, the token is still inside its 60000
        // ms lifetime, so the second initSdk keeps saved-token.
        TokenUtils.setNewTokenTime();
        Thread.sleep(5);
        initSdk();
        drain();
        assertEquals("saved-token", TokenUtils.getToken());
        // The token changes only after the scheduler has run for the full 60000 ms lifetime. So
        // the refresh is timed from the lifetime set above, not done at initialisation.
        idleFor(60000);
        await(() -> !TokenUtils.getToken().equals("saved-token"));
    }

    @Test
    public void withoutAClientIdTheSdkIsNotInitialisedAndLoginFails() {
        // The client id, the second argument, is empty. The failure record's second value then
        // carries SDK_NOT_INIT, and it is read right after doLogin with no await.
        ICESDK.initsdk(RuntimeEnvironment.getApplication(), "", "secret", "", "", "", "", true);
        Recorder callback = new Recorder();
        ICESDK.doLogin(host(), callback);
        assertEquals(SDKStringConfig.SDK_NOT_INIT, callback.failure()[1]);
    }

    // screen orientation
    @Test
    public void theSdkScreensOpenInTheOrientationSet() {
        initSdk();
        // The orientation set on the SDK is applied to the screens the SDK opens. LANDSCAPE gives
        // the sensor-driven landscape request, not a fixed landscape.
        ICESDK.setScreenOrientation(ScreenOrientationType.LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, loginScreen(new Recorder()).getRequestedOrientation());
    }

    // doLogin
    @Test
    public void aSavedAccountLogsInAutomaticallyAfterTheLoadingDelay() {
        initSdk();
        String[] account = account();
        // A saved account is what makes doLogin log in by itself instead of opening the login
        // screen.
        PasswordUtils.addOneUser(account[0], account[1]);
        Recorder callback = new Recorder();
        ICESDK.doLogin(host(), callback);
        // While the loading dialog shows the switch hint, no success has been reported yet,
        // because the result is held back for the delay.
        awaitLoginDelay();
        assertTrue(LoadingDialog.getMDialog().isShowing());
        assertFalse(callback.has("succeed"));
        // After 2000 ms of scheduler time the delay ends. The callback then gets the saved user,
        // and the static dialog reference is cleared to null.
        idleFor(2000);
        assertEquals(account[0], user(callback).getUserName());
        assertEquals(null, LoadingDialog.getMDialog());
    }

    @Test
    public void aSavedThirdPartLoginLogsInWithItAgain() {
        initSdk();
        // A saved QQ record alone is enough for doLogin to log in by the third-party route, and
        // the user type comes back as "qq".
        ThirdPart.saveThirdPartInfo(ThirdPart.Type.QQ, unique("openid"), true);
        Recorder callback = new Recorder();
        ICESDK.doLogin(host(), callback);
        awaitLoginDelay();
        idleFor(2000);
        assertEquals("qq", user(callback).getUserType());
    }

    @Test
    public void aFailedAutoLoginOpensTheLoginScreen() {
        initSdk();
        // The fake server has never seen this account, so the automatic login fails with code
        // 100010. The SDK then opens the login screen and clears the saved login user name to "".
        PasswordUtils.addOneUser(unique("nobody"), "whatever1");
        Recorder callback = new Recorder();
        Activity game = host();
        ICESDK.doLogin(game, callback);
        await(() -> callback.has("failed"));
        assertEquals("100010", callback.failure()[0]);
        assertTrue(next(game) instanceof LoginActivity);
        assertEquals("", PasswordUtils.getLoginUserName());
    }

    // login with name and password
    @Test
    public void loginWithNameAndPassword() {
        initSdk();
        String[] account = account();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        type(login.getWindow().getDecorView(), "login_name", account[0]);
        type(login.getWindow().getDecorView(), "login_password", account[1]);
        tap(view(login, "login"));
        // No nickname was given for the account, so the nickname equals the user name. The login
        // also becomes the saved login user and closes the login screen.
        assertEquals(account[0], user(callback).getUserName());
        assertEquals(account[0], user(callback).getNickname());
        assertEquals(account[0], PasswordUtils.getLoginUserName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsAndReportsAWrongPassword() {
        initSdk();
        String[] account = account();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        // With both fields empty, tapping login shows the toast for a missing name or password.
        tap(view(login, "login"));
        assertEquals(string("bradaria_null_name_password"), ShadowToast.getTextOfLatestToast());
        type(login.getWindow().getDecorView(), "login_name", account[0]);
        type(login.getWindow().getDecorView(), "login_password", "wrong-password");
        // A wrong password reaches the failed callback with code 100010, the same code an unknown
        // account gets, and the SDK stays not logged in.
        tap(view(login, "login"));
        await(() -> callback.has("failed"));
        assertEquals("100010", callback.failure()[0]);
        assertFalse(ICESDKRequest.isLogined());
    }

    @Test
    public void withoutNetworkLoginFailsAtOnce() {
        initSdk();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        // The network is removed after the screen is open, so the check happens when login is
        // tapped. The failure is read right after the tap, with no await.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        type(login.getWindow().getDecorView(), "login_name", "someone1");
        type(login.getWindow().getDecorView(), "login_password", "password1");
        tap(view(login, "login"));
        assertEquals(SDKStringConfig.NETWORK_UNAVAILABLE, callback.failure()[1]);
    }

    // guest login
    @Test
    public void loginWithoutScreensUsesTheDevicesGuestAccount() {
        initSdk();
        Recorder first = new Recorder();
        // doLoginNoDialog opens no screens. It logs in as the device's guest, of type tourist, and
        // that guest is stored as the first saved account.
        ICESDK.doLoginNoDialog(first);
        User guest = user(first);
        assertEquals("tourist", guest.getUserType());
        assertEquals(guest.getUserName(), PasswordUtils.queryUsers().get(0).getUserName());
        // The saved login user is cleared, yet the next login returns the same user id, so the
        // guest account follows the device and not the saved login.
        PasswordUtils.saveLoginUser("", "");
        Recorder again = new Recorder();
        ICESDK.doLoginNoDialog(again);
        assertEquals(guest.getUserId(), user(again).getUserId());
    }

    // fast register
    @Test
    public void fastRegisterChecksItsFieldsThenRegistersAndLogsIn() throws Exception {
        initSdk();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        tap(view(login, "fast_register"));
        FastRegisterActivity register = next(login);
        View screen = register.getWindow().getDecorView();

        // Each row holds a name, a password, an email and the string resource of the expected
        // toast. In order: a three-letter name, a name with punctuation, the password "short", and
        // an email with no at sign, for example "player12" with "short" giving the password error.
        String[][] rejected = {{"abc", "password1", "", "bradaria_prompt_name_error"},
                {"player_1!", "password1", "", "bradaria_prompt_name_error"},
                {"player12", "short", "", "bradaria_prompt_password_error"},
                {"player12", "password1", "not-an-email", "bradaria_prompt_email_error"}};
        for (String[] input : rejected) {
            type(screen, "username_register", input[0]);
            type(screen, "password_register", input[1]);
            type(screen, "email_register", input[2]);
            tap(view(register, "btn_fast_login"));
            // The resource name is passed as the assertion message, so a failing row can be told
            // apart.
            assertEquals(input[3], string(input[3]), ShadowToast.getTextOfLatestToast());
        }

        EditText password = view(register, "password_register");
        // The eye icon toggles the field between the visible-password type and the masked password
        // type. A second tap brings back TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
        tap(view(register, "iv_fast_pas_eye"));
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        tap(view(register, "iv_fast_pas_eye"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // Builds the agreement dialog for the register screen before its link is tapped, so the
        // first tap shows an AgreementDialog.
        collected(() -> AgreementDialog.InitDialog(register));
        tap(view(register, "agreement"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        ShadowDialog.getLatestDialog().dismiss();
        AgreementDialog.InitDialog(host());  // made on a screen that has closed since
        tap(view(register, "agreement"));
        // The dialog was last built on another activity, yet the one shown after the tap has the
        // register screen as its base context, so the link shows it on the current screen.
        assertSame(register, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        ShadowDialog.getLatestDialog().dismiss();
        // Unticking the agreement makes the register button unclickable, and ticking it again
        // restores it, which the final registration below needs.
        tap(view(register, "agreement_checkbox"));
        assertFalse(view(register, "btn_fast_login").isClickable());
        tap(view(register, "agreement_checkbox"));
        assertTrue(view(register, "btn_fast_login").isClickable());

        String name = unique("newbie");
        type(screen, "username_register", name);
        type(screen, "password_register", "password1");
        type(screen, "email_register", name + "@mail.example");
        tap(view(register, "btn_fast_login"));
        assertEquals(name, user(callback).getUserName());
        // A valid registration logs the new name in and closes both the register screen and the
        // login screen under it.
        assertTrue(register.isFinishing() && login.isFinishing());
    }

    // phone register
    @Test
    public void phoneRegisterSendsACodeCountsDownThenRegistersAndLogsIn() {
        initSdk();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        tap(view(login, "phone_register"));
        PhoneRegisterActivity register = next(login);
        View screen = register.getWindow().getDecorView();
        String phone = phone();

        // A four-digit number is rejected with the phone error toast when a code is asked for.
        type(screen, "uet_phone_account", "2345");
        tap(view(register, "tv_verification_code_timer"));
        assertEquals(string("bradaria_prompt_phone_error"), ShadowToast.getTextOfLatestToast());

        enterCode(screen, phone);
        TextView timer = view(register, "tv_verification_code_timer");
        // The timer shows 60 once the code request is answered. After 3000 ms of scheduler time it
        // shows less than 60, so it counts down as time passes.
        await(() -> timer.getText().toString().equals("60"));
        idleFor(3000);
        assertTrue(Integer.parseInt(timer.getText().toString()) < 60);
        // Only the confirmation field gets a password here, because enterCode has put the code
        // into uet_phone_password.
        type(screen, "uet_phone_password_ensure", "password1");
        tap(view(register, "btn_phone_register"));
        // Phone registration uses the phone number as the user name.
        assertEquals(phone, user(callback).getUserName());
    }

    /** the player asks for a code by SMS and types the one received */
    private void enterCode(View screen, String phone) {
        type(screen, "uet_phone_account", phone);
        tap(view(screen, "tv_verification_code_timer"));
        // The code is read from the fake server's record for this phone, so the wait lasts until
        // the request has reached the server.
        await(() -> server.codeSentTo(phone) != null);
        type(screen, "uet_phone_password", server.codeSentTo(phone));
    }

    // saved accounts
    @Test
    public void theSavedAccountsListLogsInWithOneAndDeletesAnother() {
        initSdk();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        String[] older = account();
        String[] newer = account();
        // Accounts are added after the login screen is open, and the list still shows both. The
        // selector reads the stored accounts when it is tapped.
        PasswordUtils.addOneUser(older[0], older[1]);
        PasswordUtils.addOneUser(newer[0], newer[1]);

        tap(view(login, "iv_account_checkout"));
        Dialog dialog = AccountListDialog.getMDialog();
        ListView list = view(dialog.getWindow().getDecorView(), "lv_account_select");
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The account added last is listed first.
        assertEquals(newer[0], this.<TextView>view(first, "tv_account_name").getText().toString());
        // Only a five-character prefix of the label resource is compared, so whatever the label
        // holds after it does not affect the check.
        assertTrue(this.<TextView>view(first, "tv_last_login_time").getText().toString()
                .startsWith(string("bradaria_last_login_time").substring(0, 5)));

        // Deleting the first row removes it from both the adapter and the stored accounts, leaving
        // the older one as the only entry.
        tap(view(first, "iv_account_delete"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(older[0], PasswordUtils.queryUsers().get(0).getUserName());
        assertEquals(1, PasswordUtils.queryUsers().size());

        // Clicking the one remaining row logs in with that stored account. The row view passed in
        // is built fresh from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(older[0], user(callback).getUserName());
    }

    @Test
    public void withStorageAllowedTheSavedAccountsOutliveTheAppsData() {
        // Write access to external storage is granted before initialisation, and the saved
        // accounts are expected to survive a wipe of the shared preferences named after the
        // package.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        initSdk();
        Recorder callback = new Recorder();
        tap(view(loginScreen(callback), "tourist_login"));
        // After a guest login from the screen and the wipe below, the stored list still holds the
        // guest, with an empty password.
        String guest = user(callback).getUserName();
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE)
                .edit().clear().commit();
        assertEquals(guest, PasswordUtils.queryUsers().get(0).getUserName());
        assertEquals("", PasswordUtils.queryUsers().get(0).getPas());
    }

    // QQ login
    @Test
    public void qqLoginTakesTheQqAppsAnswerToAThirdPartLogin() throws Exception {
        // Passes a QQ app id and key as the sixth and seventh arguments, which initSdk does not,
        // so QQ login is allowed.
        ICESDK.initsdk(RuntimeEnvironment.getApplication(), GameActivity.CLIENT_ID, GameActivity.CLIENT_SECRET, "", "", "qq-app", "qq-key", true);
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        String openId = unique("openid");
        qqAgrees(login, openId);
        // The user takes the nickname from the QQ answer. ThirdPart then records a third-party
        // login under the open id.
        User user = user(callback);
        assertEquals("qq", user.getUserType());
        assertEquals("Torchbearer", user.getNickname());
        assertTrue(ThirdPart.isThirdPartLogin());
        assertEquals(openId, ThirdPart.getThirdPartId());
    }

    /** the player taps QQ login and agrees in the QQ app */
    private static void qqAgrees(LoginActivity login, String openId) throws Exception {
        tap(view(login, "btn_qq_login"));
        // The tap starts an activity for result aimed at the QQ app's package, and the test
        // answers that request as the QQ app would.
        Intent toQq = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, toQq.getPackage());
        // The answer is a JSON string under KEY_RESPONSE. It holds ret 0, the open id, a token,
        // the lifetime in seconds as a string, and the nickname.
        Intent answer = new Intent().putExtra(Tencent.KEY_RESPONSE, new JSONObject().put("ret", 0).put("openid", openId)
                .put("access_token", "qq-token").put("expires_in", "7776000").put("nickname", "Torchbearer").toString());
        // Delivering the result with RESULT_LOGIN returns it to the login screen as if the QQ app
        // had closed.
        shadowOf(login).receiveResult(toQq, Tencent.RESULT_LOGIN, answer);
    }

    @Test
    public void aThirdPartLoginAnswerWithoutTheUserFailsTheLogin() throws Exception {
        // The fake server's third-party endpoint is made to answer code "0" with tokens but no
        // user object. The login then fails with -1000 and the SDK stays not logged in.
        serverAnswers(Map.of("/iceauthz/oauth/thirdpart",
                "{\"code\":\"0\",\"msg\":\"\",\"obj\":{\"access_token\":\"a\",\"refresh_token\":\"r\",\"expires_in\":7200}}"));
        ICESDK.initsdk(RuntimeEnvironment.getApplication(), GameActivity.CLIENT_ID, GameActivity.CLIENT_SECRET, "", "", "qq-app", "qq-key", true);
        Recorder callback = new Recorder();
        qqAgrees(loginScreen(callback), unique("openid"));
        await(() -> callback.has("failed"));
        assertEquals("-1000", callback.failure()[0]);
        assertFalse(ICESDKRequest.isLogined());
    }

    @Test
    public void qqLoginWithoutAQqAppIdIsNotAllowed() {
        initSdk();
        LoginActivity login = loginScreen(new Recorder());
        // Without a QQ app id, tapping QQ login only shows the not-allowed toast.
        tap(view(login, "btn_qq_login"));
        assertEquals(string("bradaria_prompt_app_not_allow"), ShadowToast.getTextOfLatestToast());
    }

    // WeChat login
    @Test
    public void wechatLoginWithoutWechatSaysSo() {
        initSdk();
        LoginActivity login = loginScreen(new Recorder());
        // With no WeChat app installed the button shows a toast, and calling wechatLogin directly
        // fails with code "-1".
        tap(view(login, "btn_wechat_login"));
        assertEquals(string("bradaria_prompt_no_wechat_app"), ShadowToast.getTextOfLatestToast());
        Recorder callback = new Recorder();
        LoginPayHelper.wechatLogin(callback);
        assertEquals("-1", callback.failure()[0]);
    }

    @Test
    public void wechatLoginTakesWechatsAnswerToAThirdPartLogin() throws Exception {
        initSdk();
        installWechat();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        tap(view(login, "btn_wechat_login"));
        // The auth request sent to WeChat asks for the snsapi_userinfo scope.
        Intent toWechat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("snsapi_userinfo", toWechat.getStringExtra("_wxapi_sendauth_req_scope"));
        // A cancel answer through the entry activity shows the cancel prompt and closes the
        // loading dialog. The login screen stays usable for the second try.
        wechatAnswers(WXEntryActivity.class, 1, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals(SDKStringConfig.PROMPT_LOGIN_CANCEL, ShadowToast.getTextOfLatestToast());
        assertEquals(null, LoadingDialog.getMDialog());

        tap(view(login, "btn_wechat_login"));
        String nickname = unique("Ember");
        // The fake WeChat service issues a code tied to a new nickname. The login reports user
        // type "weixin" with that nickname, records WECHAT as the third-party type and closes the
        // login screen.
        wechatAnswers(WXEntryActivity.class, 1, BaseResp.ErrCode.ERR_OK, wechat.issueCode(nickname, 1, ""));
        User user = user(callback);
        assertEquals("weixin", user.getUserType());
        assertEquals(nickname, user.getNickname());
        assertEquals(ThirdPart.Type.WECHAT, ThirdPart.getThirdPartType());
        assertTrue(login.isFinishing());
    }

    // switch account
    private SwitchAccountDialog switchDialog(Activity game, Recorder callback) {
        // Each call sets up a new automatic login on the given host: it initialises, saves a new
        // account, starts doLogin and taps the loading view while the switch hint shows. After
        // 2000 ms there is still no success, so the tap holds the login back, and the newest
        // dialog is the switch dialog.
        initSdk();
        String[] account = account();
        PasswordUtils.addOneUser(account[0], account[1]);
        ICESDK.doLogin(game, callback);
        awaitLoginDelay();
        LoadingDialog.getView().performClick();
        idleFor(2000);
        assertFalse(callback.has("succeed"));
        return (SwitchAccountDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappingTheLoadingViewOffersToSwitchOrBindTheAccount() {
        Activity game = host();
        Recorder callback = new Recorder();
        // Each row is tapped on a new switch dialog. The switch row opens the login screen, and
        // the bind row opens the bind screen.
        tap(view(switchDialog(game, callback).getWindow().getDecorView(), "rl_switch_checkout"));
        assertTrue(next(game) instanceof LoginActivity);
        tap(view(switchDialog(game, callback).getWindow().getDecorView(), "rl_switch_bind"));
        assertTrue(next(game) instanceof BindActivity);
        // Closing the dialog lets the held login finish, so a success is now recorded.
        tap(view(switchDialog(game, callback).getWindow().getDecorView(), "close"));
        assertTrue(callback.has("succeed"));
    }

    @Test
    public void closingModifyPasswordOrBindFromTheSwitchDialogGoesOnWithTheLogin() {
        closeFromTheSwitchDialog("rl_switch_modify", ModifyPasswordActivity.class);
        closeFromTheSwitchDialog("rl_switch_bind", BindActivity.class);
    }

    /**
     * Opens the given row's screen from a new switch dialog and builds it with a controller from
     * the intent the host started, so its lifecycle can be driven. After close is tapped, the
     * screen is paused and the scheduler runs 100 ms, the held login must have succeeded.
     */
    private <T extends Activity> void closeFromTheSwitchDialog(String row, Class<T> screen) {
        Activity game = host();
        Recorder callback = new Recorder();
        tap(view(switchDialog(game, callback).getWindow().getDecorView(), row));
        ActivityController<T> opened = Robolectric.buildActivity(screen, shadowOf(game).getNextStartedActivity()).setup();
        tap(view(opened.get(), "close"));
        opened.pause();
        idleFor(100);
        assertTrue(callback.has("succeed"));
    }

    @Test
    public void modifyPasswordFromTheSwitchDialogChecksThenChangesIt() {
        Activity game = host();
        Recorder callback = new Recorder();
        tap(view(switchDialog(game, callback).getWindow().getDecorView(), "rl_switch_modify"));
        ModifyPasswordActivity modify = next(game);
        View screen = modify.getWindow().getDecorView();
        // The current password is the one saved for the account that logged in by itself.
        String old = PasswordUtils.getLoginUserPassword();
        // Empty fields give the null-password toast. New passwords that differ, newpassword1 and
        // newpassword2, give the toast for different passwords.
        tap(view(modify, "btn_modify_password"));
        assertEquals(string("bradaria_prompt_password_null"), ShadowToast.getTextOfLatestToast());
        type(screen, "uet_password_old", old);
        type(screen, "uet_password_new", "newpassword1");
        type(screen, "uet_password_new_ensure", "newpassword2");
        tap(view(modify, "btn_modify_password"));
        assertEquals(string("bradaria_prompt_password_different"), ShadowToast.getTextOfLatestToast());
        type(screen, "uet_password_new_ensure", "newpassword1");
        tap(view(modify, "btn_modify_password"));

        // A successful change lets the held login finish and updates both the saved login and the
        // stored account. The server then accepts the new password in a new login.
        await(() -> callback.has("succeed"));
        assertEquals("newpassword1", PasswordUtils.getLoginUserPassword());
        assertEquals("newpassword1", PasswordUtils.queryUsers().get(0).getPas());
        Recorder relogin = new Recorder();
        LoginPayHelper.login(PasswordUtils.getLoginUserName(), "newpassword1", relogin);
        await(() -> relogin.has("succeed"));
    }

    // forgotten password
    @Test
    public void forgottenPasswordIsResetByPhoneCode() {
        initSdk();
        String phone = phone();
        Recorder registered = new Recorder();
        // Registers the phone directly through LoginPayHelper, so there is an account to reset.
        LoginPayHelper.phoneRegister(phone, "oldpassword", registered);
        await(() -> registered.has("succeed"));

        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        tap(view(login, "forgetPassword"));
        ResetPasswordActivity reset = next(login);
        View fragment = reset.getSupportFragmentManager().getFragments().get(0).getView();
        enterCode(fragment, phone);
        // The real code is kept aside and the wrong code abcdef is tried first. The server's error
        // text comes back as a toast after the request, so it is awaited.
        String code = server.codeSentTo(phone);
        type(fragment, "uet_phone_password", "abcdef");
        type(fragment, "uet_phone_password_ensure", "newpassword");
        tap(view(fragment, "btn_phone_reset"));
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(fragment, "uet_phone_password", code);
        tap(view(fragment, "btn_phone_reset"));
        // With the real code, the reset also logs the phone in and saves the new password.
        assertEquals(phone, user(callback).getUserName());
        assertEquals("newpassword", PasswordUtils.getLoginUserPassword());
    }

    @Test
    public void forgottenPasswordIsResetByMail() {
        initSdk();
        String mail = unique("mail") + "@mail.example";
        Recorder registered = new Recorder();
        LoginPayHelper.ordinalRegister(unique("player"), "password1", mail, registered);
        await(() -> registered.has("succeed"));

        LoginActivity login = loginScreen(new Recorder());
        tap(view(login, "forgetPassword"));
        ResetPasswordActivity reset = next(login);
        tap(view(reset, "tv_reset_switch"));
        List<android.support.v4.app.Fragment> fragments = reset.getSupportFragmentManager().getFragments();
        // After the switch, the mail form is taken as the last fragment in the manager's list.
        View fragment = fragments.get(fragments.size() - 1).getView();
        type(fragment, "uet_email_account", "no-at-sign");
        tap(view(fragment, "btn_email_reset"));
        // An address with no at sign is rejected on screen.
        assertEquals(string("bradaria_prompt_email_error"), ShadowToast.getTextOfLatestToast());
        type(fragment, "uet_email_account", mail);
        tap(view(fragment, "btn_email_reset"));
        // The fake server's sent-mail record and the success toast both arrive in the background,
        // so each one is awaited.
        await(() -> server.mailsSent().contains(mail));
        await(() -> string("bradaria_send_mail_success").equals(ShadowToast.getTextOfLatestToast()));
    }

    // bind
    @Test
    public void bindByPhoneCodeUpdatesTheSavedAccount() {
        // loggedIn leaves a user logged in, which doBind needs, as bindNeedsALoggedInUser shows.
        loggedIn();
        Recorder callback = new Recorder();
        Activity game = host();
        ICESDK.doBind(game, callback);
        BindActivity bind = next(game);
        View fragment = bind.getSupportFragmentManager().getFragments().get(0).getView();
        String phone = phone();
        enterCode(fragment, phone);
        type(fragment, "uet_phone_password_ensure", "myTorch2024");
        tap(view(fragment, "btn_phone_binding"));
        // After binding, the callback's user has the phone. The saved login user and the stored
        // account are renamed to the phone, and the bind screen closes.
        assertEquals(phone, user(callback).getPhone());
        assertEquals(phone, PasswordUtils.getLoginUserName());
        assertEquals(phone, PasswordUtils.queryUsers().get(0).getUserName());
        assertTrue(bind.isFinishing());
        Recorder relogin = new Recorder();
        // The bound phone logs in with the password set during binding.
        LoginPayHelper.login(phone, "myTorch2024", relogin);
        await(() -> relogin.has("succeed"));
    }

    @Test
    public void aCodeThatArrivesAfterTheBindScreenClosedStartsNoCountdown() throws Exception {
        loggedIn();
        Activity game = host();
        ICESDK.doBind(game, new Recorder());
        // The bind screen is built with a controller, so it can be destroyed while the code
        // request is still in flight.
        ActivityController<BindActivity> bind = Robolectric.buildActivity(BindActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        View fragment = bind.get().getSupportFragmentManager().getFragments().get(0).getView();
        String phone = phone();
        type(fragment, "uet_phone_account", phone);
        tap(view(fragment, "tv_verification_code_timer"));
        // The screen is destroyed before the code reaches the fake server. drain then runs the
        // late answer, and since nothing is asserted afterwards, the test passes as long as
        // handling that answer throws nothing.
        bind.pause().stop().destroy();
        await(() -> server.codeSentTo(phone) != null);
        drain();
    }

    @Test
    public void bindByMailChecksThenBinds() {
        User user = loggedIn();
        Recorder callback = new Recorder();
        Activity game = host();
        ICESDK.doBind(game, callback);
        BindActivity bind = next(game);
        tap(view(bind, "tv_binding_switch"));
        List<android.support.v4.app.Fragment> fragments = bind.getSupportFragmentManager().getFragments();
        // As with the reset screen, the mail form is the last fragment after the switch.
        View fragment = fragments.get(fragments.size() - 1).getView();
        String mail = unique("bound") + "@mail.example";
        type(fragment, "uet_email_account", mail);
        type(fragment, "uet_email_password", "myTorch2024");
        // A confirmation that differs from the password is rejected with the toast for different
        // passwords.
        type(fragment, "uet_email_password_ensure", "different1");
        tap(view(fragment, "btn_email_binding"));
        assertEquals(string("bradaria_prompt_password_different"), ShadowToast.getTextOfLatestToast());
        type(fragment, "uet_email_password_ensure", "myTorch2024");
        tap(view(fragment, "btn_email_binding"));
        // Binding by mail keeps the same user id and renames the saved login to the mail. The mail
        // and the new password then log in.
        assertEquals(user.getUserId(), user(callback).getUserId());
        assertEquals(mail, PasswordUtils.getLoginUserName());
        Recorder relogin = new Recorder();
        LoginPayHelper.login(mail, "myTorch2024", relogin);
        await(() -> relogin.has("succeed"));
    }

    @Test
    public void bindNeedsALoggedInUser() {
        initSdk();
        Recorder callback = new Recorder();
        ICESDK.doBind(host(), callback);
        // With the SDK initialised but no login, doBind fails with USER_NOT_LOGIN.
        assertEquals(SDKStringConfig.USER_NOT_LOGIN, callback.failure()[1]);
    }

    // close and back
    @Test
    public void closeOrBackOnTheScreensCancels() {
        initSdk();
        Recorder callback = new Recorder();
        LoginActivity login = loginScreen(callback);
        tap(view(login, "close"));
        // The close button reports a cancel whose first value is "canceled" and finishes the
        // screen.
        assertEquals("canceled", callback.get("canceled")[0]);
        assertTrue(login.isFinishing());

        Recorder back = new Recorder();
        LoginActivity again = loginScreen(back);
        // The back key goes straight to onKeyDown. It reports a cancel whose first value is
        // "back", which tells it apart from close.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("back", back.get("canceled")[0]);

        // A user must be logged in before doBind. The bind screen's close also reports "canceled".
        loggedIn();
        Recorder bound = new Recorder();
        Activity game = host();
        ICESDK.doBind(game, bound);
        BindActivity bind = next(game);
        tap(view(bind, "close"));
        assertEquals("canceled", bound.get("canceled")[0]);
    }
}

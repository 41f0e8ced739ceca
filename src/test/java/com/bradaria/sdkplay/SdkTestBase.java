package com.bradaria.sdkplay;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bradaria.sdkplay.activity.ActivityManager;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.open.api.LoginPayHelper;
import com.bradaria.sdkplay.open.usual.ICESDK;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.ConfigUtils;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.jalvevia.litthetorch.GameActivity;
import com.jalvevia.litthetorch.server.GameServer;
import com.jalvevia.litthetorch.server.WeChatApiServer;

import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Runs each test against the stand-in game server, with the SDK's static state as on a fresh start. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected GameServer server;
    protected WeChatApiServer wechat;

    @Before
    public void freshSdk() throws Exception {
        // Fresh servers on fixed ports for every test.
        server = GameServer.start(GameServer.DEFAULT_PORT);
        wechat = WeChatApiServer.start(WeChatApiServer.DEFAULT_PORT);
        // The SDK's static fields outlive a test in the same JVM, so they are reset here through
        // reflection.
        field(App.class, "mAppContext").set(null, null);
        ActivityManager.finishAllActivity();
        LoadingDialog.close();
        ((Map<?, ?>) field(ConfigUtils.class, "S_CONFIGS").get(null)).clear();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();  // holds an earlier test's storage paths
        // Zeroed so no earlier test's click time carries over; tap moves the clock a second before
        // each click.
        field(CommonUtils.class, "lastClickTime").set(null, 0L);
        // The dialog singletons are dropped so each test builds its own.
        for (String dialog : new String[]{"PayDialog", "GiftCodeDialog", "ModifyNicknameDialog", "AgreementDialog"}) {
            field(Class.forName("com.bradaria.sdkplay.view." + dialog), "mInstance").set(null, null);
        }
        IceConfig.mIsSDKInit = false;
        IceConfig.isAutoLogin = false;
        IceConfig.isSetScreenOrientation = false;
        ICESDKRequest.setLogined(false);
        ICESDKRequest.mUser = null;
        ICESDKRequest.mLoginCallback = null;
        ICESDKRequest.mBindCallback = null;
        ICESDKRequest.callLoginAct = null;
        // Unpaid unless a test asks for paid.
        PayTask.answerPaid(false);
        PasswordUtils.setPermission(false);
    }

    /** lets the answers to this test's requests arrive before the next test starts */
    @After
    public void drain() throws InterruptedException {
        // About 300 ms: 15 rounds of 20 ms, running the main looper each time.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** initialises the SDK as the game does */
    protected void initSdk() {
        ICESDK.initsdk(RuntimeEnvironment.getApplication(), GameActivity.CLIENT_ID, GameActivity.CLIENT_SECRET,
                "wx-app", "wx-secret", "", "", true);
    }

    protected static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** the WeChat app answers (command 1 a login, 5 a payment) by starting the game's entry activity */
    protected static void wechatAnswers(Class<? extends Activity> entry, int command, int errCode, String code) {
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), entry).putExtra("_wxapi_command_type", command)
                .putExtra("_wxapi_baseresp_errcode", errCode).putExtra("_wxapi_sendauth_resp_code", code);
        Robolectric.buildActivity(entry, answer).create();
    }

    protected static final Random RANDOM = new Random();

    /**
     * Starts at a random multiple of 1000 below 1,000,000, so a rerun against a server that kept
     * its accounts is unlikely to reuse names.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger(RANDOM.nextInt(1000) * 1000);

    /** a name no earlier test used: the server keeps its accounts while the tests run */
    protected static String unique(String prefix) {
        // E.g. with SEQUENCE at 42000, unique("player") gives "player142001".
        return prefix + (100000 + SEQUENCE.incrementAndGet());
    }

    protected static String phone() {
        // "13" plus nine digits from 100000000 to 999999999: an 11-digit number.
        return "13" + (100000000 + RANDOM.nextInt(900000000));
    }

    /** a plain activity of the game's, as the host the SDK's calls get */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** an account registered on the server: name, password */
    protected static String[] account() {
        String[] account = {unique("player"), "secret" + RANDOM.nextInt(1000)};
        Recorder registered = new Recorder();
        LoginPayHelper.ordinalRegister(account[0], account[1], "", registered);
        await(() -> registered.has("succeed") || registered.has("failed"));
        if (registered.has("failed")) {
            throw new AssertionError("registration failed: " + java.util.Arrays.toString(registered.failure()));
        }
        return account;
    }

    /** the SDK initialised and logged in with a new saved account, as a returning player */
    protected User loggedIn() {
        initSdk();
        String[] account = account();
        // Saved as the last login, so doLoginNoDialog logs in without showing a screen.
        PasswordUtils.addOneUser(account[0], account[1]);
        PasswordUtils.saveLoginUser(account[0], account[1]);
        Recorder login = new Recorder();
        ICESDK.doLoginNoDialog(login);
        await(() -> login.has("succeed"));
        // The User is the second argument of succeed(info, user). Its password is set so relogin
        // can use getPas().
        User user = (User) login.get("succeed")[1];
        user.setPas(account[1]);
        return user;
    }

    /** runs the main looper until the condition holds; the server answers on other threads */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 10 s. Each round first runs what the other threads posted to the main
        // looper, then checks the condition.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** lets time pass on the main looper (delayed messages run) */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** the activity that this one started, created as Android would */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Activities started from the application context show up there, not on the activity.
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        try {
            return (T) Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(CommonUtils.getResourceById(activity, id));
    }

    protected static <T extends View> T view(View root, String id) {
        return root.findViewById(CommonUtils.getResourceById(root.getContext(), id));
    }

    /** a player's tap, a moment after the last one */
    protected static void tap(View view) {
        // Runs what the click posted before returning.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View root, String id, String text) {
        TextView field = view(root, id);
        field.setText(text);
    }

    /** the game's manifest meta-data (server address, channel), as the SDK reads it */
    protected static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
    }

    /** points the SDK at a server of the test's own that answers each path with its body, others with a failure */
    protected static void serverAnswers(Map<String, String> bodies) throws Exception {
        // Port 0 takes any free port.
        HttpServer http = HttpServer.create(new InetSocketAddress(0), 0);
        http.createContext("/", exchange -> {
            // Unknown paths still answer HTTP 200 with code -1, so the SDK sees a server failure
            // rather than a network error.
            byte[] body = bodies.getOrDefault(exchange.getRequestURI().getPath(), "{\"code\":\"-1\",\"msg\":\"no\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // Changes the meta-data in place, so it affects only SDK reads made after this call.
        metaData().putString("com.bradaria.sdkplay.SERVER_URL", "http://localhost:" + http.getAddress().getPort());
    }

    /** makes something, keeps no reference to it, and waits until the garbage collector took it */
    protected static void collected(Supplier<Object> make) throws InterruptedException {
        WeakReference<Object> made = new WeakReference<>(make.get());
        // Up to 50 collections 20 ms apart, about a second, before the assertion fails.
        for (int i = 0; i < 50 && made.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull("still held", made.get());
    }

    protected static String string(String name) {
        return RuntimeEnvironment.getApplication().getString(
                CommonUtils.getResourceByString(RuntimeEnvironment.getApplication(), name));
    }
}

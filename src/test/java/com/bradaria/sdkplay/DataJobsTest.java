/*
 * Robolectric tests that drive the SDK's cloud save, mall, ranking, reward, gift code and notice
 * entry points against the local server used by the tests, and check what reaches callbacks,
 * toasts and dialogs. Each test sets up state through SdkTestBase helpers such as initSdk,
 * loggedIn and host, makes the call, then waits with await until a Recorder or a list holds the
 * answer. Dialog tests take the latest shown dialog from ShadowDialog, look up views by resource
 * name and tap them, so they depend on the layout names the dialogs use. Many checks rely on fixed
 * server data such as reward titles, prop names and failure codes.
 */
package com.bradaria.sdkplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.open.api.WeakNetworkHelper;
import com.bradaria.sdkplay.open.usual.IIceCloudArchive;
import com.bradaria.sdkplay.open.usual.IIceGiftExchange;
import com.bradaria.sdkplay.open.usual.IIceMall;
import com.bradaria.sdkplay.open.usual.IIceNotice;
import com.bradaria.sdkplay.open.usual.IIceRank;
import com.bradaria.sdkplay.open.usual.IIceReward;
import com.bradaria.sdkplay.open.usual.callback.GoodsCallback;
import com.bradaria.sdkplay.open.usual.callback.MallCallback;
import com.bradaria.sdkplay.open.usual.callback.PropCallback;
import com.bradaria.sdkplay.open.usual.callback.RankListCallback;
import com.bradaria.sdkplay.open.usual.info.GameUpdateInfo;
import com.bradaria.sdkplay.open.usual.info.GoodsInfo;
import com.bradaria.sdkplay.open.usual.info.MallInfo;
import com.bradaria.sdkplay.open.usual.info.PropInfo;
import com.bradaria.sdkplay.open.usual.info.RankListInfo;
import com.bradaria.sdkplay.open.usual.info.RewardInfo;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.view.GameNoticeDialog;
import com.bradaria.sdkplay.view.GameUpdateDialog;
import com.bradaria.sdkplay.view.GiftCodeDialog;
import com.bradaria.sdkplay.view.NewRewardDialog;
import com.bradaria.sdkplay.view.RewardsDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud saves, mall, ranking, rewards, gift codes and notices. */
public class DataJobsTest extends SdkTestBase {

    /**
     * The decor view is the root of the dialog's window, so lookups by name search the whole
     * dialog layout.
     */
    private static View screen(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * Waits for either outcome, so a test goes on after a failure too and its assertion shows
     * which answer arrived.
     */
    private static Recorder awaitAnswer(Recorder recorder) {
        await(() -> recorder.has("succeed") || recorder.has("failed"));
        return recorder;
    }

    // cloud saves
    @Test
    public void aCloudSaveComesBackAsItWasSaved() {
        User user = loggedIn();
        String save = "{\"level\":3,\"name\":\"火炬\"}";
        Recorder created = new Recorder();
        IIceCloudArchive.createCloudArchive(save, created);
        // The second argument of the create answer is the creation time, which the later load must
        // return unchanged.
        String createTime = (String) awaitAnswer(created).get("succeed")[1];

        Recorder loaded = new Recorder();
        IIceCloudArchive.getCloudArchive(loaded);
        // Load answers with the same save text and the creation time of the create call.
        assertArrayEquals(new Object[]{save, createTime}, awaitAnswer(loaded).get("succeed"));

        // From here the current user is expected to have no save of their own: reading the first
        // user's save by id succeeds while reading one's own fails with 100050.
        loggedIn();
        Recorder others = new Recorder();
        IIceCloudArchive.getCloudOthersArchive(user.getUserId(), others);
        assertEquals(save, awaitAnswer(others).get("succeed")[0]);
        Recorder none = new Recorder();
        IIceCloudArchive.getCloudArchive(none);
        assertEquals("100050", awaitAnswer(none).failure()[0]);
    }

    @Test
    public void aCloudFileIsUploadedRecordedAndDownloadedAgain() throws Exception {
        loggedIn();
        // The file is written to the app cache dir so it can be written and read back in
        // Robolectric.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File saveFile = new File(dir, "slot1.sav");
        Files.write(saveFile.toPath(), "torch save bytes".getBytes(StandardCharsets.UTF_8));
        Recorder created = new Recorder();
        IIceCloudArchive.createCloudFileArchive(host(), "slot1.sav", saveFile.getPath(), "slot 1", created);
        awaitAnswer(created);
        assertEquals("succeed", created.first("succeed"));

        Recorder record = new Recorder();
        IIceCloudArchive.getCloudData(record);
        assertEquals("slot 1", awaitAnswer(record).first("succeed"));
        // getCloudData leaves the file URL in the shared IceConfig.cloudUrl; downloadFile is then
        // called with only a folder and a name.
        assertTrue(IceConfig.cloudUrl.startsWith("http://localhost:18080/icefiles/"));

        Recorder downloaded = new Recorder();
        File copies = new File(dir, "copies");
        IIceCloudArchive.downloadFile(copies.getPath(), "slot1.copy", downloaded);
        String path = (String) awaitAnswer(downloaded).get("succeed")[1];
        // The second argument of the download answer is the local path, and that copy must match
        // the uploaded bytes exactly.
        assertArrayEquals(Files.readAllBytes(saveFile.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cloudSavesFailWithoutAFileOrALoggedInUser() {
        // Before initsdk, and later before login, the call is refused with a toast instead of a
        // callback answer, so the Recorder is never awaited.
        IIceCloudArchive.getCloudArchive(new Recorder());
        assertEquals(string("bradaria_sdk_not_init"), ShadowToast.getTextOfLatestToast());
        initSdk();
        IIceCloudArchive.createCloudArchive("x", new Recorder());
        assertEquals(string("bradaria_user_not_login"), ShadowToast.getTextOfLatestToast());
        loggedIn();
        Recorder missing = new Recorder();
        IIceCloudArchive.createCloudFileArchive(host(), "a", "/no/such/file", "", missing);
        // After init and login, a path that does not exist fails through the callback with code
        // -2001.
        assertEquals("-2001", missing.failure()[0]);
    }

    @Test
    public void rankAndRewardsBeforeInitsdkSaySo() {
        // Here the toast is compared with SDKStringConfig.SDK_NOT_INIT rather than with a string
        // resource.
        IIceRank.getUserRank("g1", "true", new Recorder());
        assertEquals(SDKStringConfig.SDK_NOT_INIT, ShadowToast.getTextOfLatestToast());
        IIceReward.checkNewRewardNoDialog(new Recorder());
        assertEquals(SDKStringConfig.SDK_NOT_INIT, ShadowToast.getTextOfLatestToast());
    }

    // mall
    @Test
    public void mallsGoodsAndPropsAreWhatTheServerHolds() {
        initSdk();
        // The three requests answer into one list in any order, so each answer is recognised by
        // the type of its first element; a String entry is a failure code.
        List<Object> answers = new ArrayList<>();
        IIceMall.getMalls(new MallCallback() {
            public void succeed(String info, ArrayList<MallInfo> malls) { answers.add(malls); }
            public void failed(String errorNo, String errorMsg) { answers.add(errorNo); }
        });
        IIceMall.getGoods("m1", new GoodsCallback() {
            public void succeed(String info, ArrayList<GoodsInfo> goods) { answers.add(goods); }
            public void failed(String errorNo, String errorMsg) { answers.add(errorNo); }
        });
        IIceMall.getGoodsProps("g1", new PropCallback() {
            public void succeed(String info, ArrayList<PropInfo> props) { answers.add(props); }
            public void failed(String errorNo, String errorMsg) { answers.add(errorNo); }
        });
        await(() -> answers.size() == 3);
        for (Object answer : answers) {
            if (answer instanceof String) throw new AssertionError("failed: " + answer);
            List<?> list = (List<?>) answer;
            if (list.get(0) instanceof MallInfo) {
                assertEquals(2, list.size());
                assertEquals("Torch shop", ((MallInfo) list.get(0)).getMallName());
                assertEquals("http://localhost:18080/icons/torch-shop.png", ((MallInfo) list.get(0)).getMallIcon());
            } else if (list.get(0) instanceof GoodsInfo) {
                assertEquals("6.00", ((GoodsInfo) list.get(0)).getGoodsPrice());
            } else {
                assertEquals(3, ((PropInfo) list.get(0)).getPropCount());
                assertEquals("Flint", ((PropInfo) list.get(1)).getPropName());
            }
        }
    }

    // ranking
    private static List<RankListInfo> rankList(String board, int start, int stop, String reverse, Recorder failure) {
        // The same Recorder gets a succeed marker or the failure, so awaitAnswer returns on both
        // and the caller can read the failure code afterwards.
        List<RankListInfo> ranks = new ArrayList<>();
        IIceRank.getRankList(board, start, stop, reverse, new RankListCallback() {
            public void succeed(String name, ArrayList<RankListInfo> lists) { ranks.addAll(lists); failure.on("succeed"); }
            public void failed(String errorNo, String errorMsg) { failure.failed(errorNo, errorMsg); }
        });
        awaitAnswer(failure);
        return ranks;
    }

    @Test
    public void submittedScoresRankInScoreOrder() {
        // A unique board name keeps scores from other tests out of the ranking.
        String board = unique("board");
        User low = loggedIn();
        Recorder submitted = new Recorder();
        // The first user scores 50; the second loggedIn switches to another user, who scores 80.5.
        IIceRank.submitUserScore(board, 50, submitted);
        awaitAnswer(submitted);
        User high = loggedIn();
        Recorder again = new Recorder();
        IIceRank.submitUserScore(board, 80.5f, again);
        awaitAnswer(again);

        // With reverse true, the 80.5 user is first and the 50 user second.
        List<RankListInfo> ranks = rankList(board, 0, -1, "true", new Recorder());
        assertEquals(high.getUserId(), ranks.get(0).getUserId());
        assertEquals(80.5, ranks.get(0).getScore(), 0.001);
        assertEquals(low.getUserId(), ranks.get(1).getUserId());
        // With reverse false and the range 0 to 0, the single entry is the lowest score.
        assertEquals(low.getUserId(), rankList(board, 0, 0, "false", new Recorder()).get(0).getUserId());

        Recorder mine = new Recorder();
        IIceRank.getUserRank(board, "true", mine);
        // The current user is the 80.5 scorer, so their rank is 1.
        assertEquals(1, awaitAnswer(mine).<RankListInfo>first("succeed").getRank());
        Recorder range = new Recorder();
        // One entry on each side of the current user is asked for; the top user has only a
        // neighbour below, so the list holds two entries.
        IIceRank.getUserRangeRank(1, 1, board, "true", range);
        Object[] around = awaitAnswer(range).get("succeed");
        assertEquals(0, around[0]);
        assertEquals(2, ((List<?>) around[1]).size());
    }

    @Test
    public void anEmptyBoardAnswersFailed() {
        loggedIn();
        Recorder failure = new Recorder();
        // An empty board answers no entries and code 100080, both for a page and for the user's
        // own rank.
        assertTrue(rankList(unique("empty"), 0, 10, "true", failure).isEmpty());
        assertEquals("100080", failure.failure()[0]);
        Recorder mine = new Recorder();
        IIceRank.getUserRank(unique("empty"), "true", mine);
        assertEquals("100080", awaitAnswer(mine).failure()[0]);
    }

    // rewards
    @Test
    public void theRewardsDialogListsRewardsAndGainsOne() throws Exception {
        User user = loggedIn();
        Recorder callback = new Recorder();
        // requestRewardList shows a RewardsDialog that loads the list itself, so the test waits
        // first for the dialog and then for two rows.
        IIceReward.requestRewardList(host(), callback);
        await(() -> ShadowDialog.getLatestDialog() instanceof RewardsDialog);
        ListView list = view(screen(ShadowDialog.getLatestDialog()), "lv_rewards");
        await(() -> list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter inflate a fresh row.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Welcome gift", this.<TextView>view(first, "tv_gain_title").getText().toString());

        // Tapping the first row's button claims that reward; the second argument of gainReward is
        // the prop list.
        tap(view(first, "btn_gain_reward"));
        await(() -> callback.has("gainReward"));
        List<?> props = (List<?>) callback.get("gainReward")[1];
        assertEquals("Torch", ((PropInfo) props.get(0)).getPropName());
        // The claimed reward is gone from the adapter, and the server then lists one reward as
        // well.
        assertEquals(1, list.getAdapter().getCount());
        Recorder left = new Recorder();
        // WeakNetworkHelper answers with the raw JSON, so the rewards array is read directly.
        WeakNetworkHelper.requestRewardList(user.getUserId(), left);
        assertEquals(1, awaitAnswer(left).<JSONObject>first("succeed").getJSONArray("rewards").length());
    }

    @Test
    public void aNewRewardIsShownAndItsDetailOpensTheRewards() {
        loggedIn();
        Recorder quiet = new Recorder();
        IIceReward.checkNewRewardNoDialog(quiet);
        assertEquals("Welcome gift", awaitAnswer(quiet).<RewardInfo>first("succeed").getRewardTitle());

        IIceReward.checkNewReward(host(), new Recorder());
        await(() -> ShadowDialog.getLatestDialog() instanceof NewRewardDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Welcome gift", this.<TextView>view(screen(dialog), "tv_new_reward_title").getText().toString());
        assertEquals("Thanks for lighting the torch", this.<TextView>view(screen(dialog), "tv_new_reward_content").getText().toString());
        // The detail link closes the new-reward dialog and shows the rewards dialog at once, which
        // is checked without waiting.
        tap(view(screen(dialog), "tv_new_reward_detail"));
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof RewardsDialog);
    }

    @Test
    public void theAlmanacOfADate() {
        loggedIn();
        Recorder almanac = new Recorder();
        // A date with data answers with a page URL and its props; a date without data fails with
        // 100100.
        IIceReward.queryAlmanac("2026-12-10", almanac);
        Object[] answer = awaitAnswer(almanac).get("succeed");
        assertEquals("http://localhost:18080/almanac/2026-12-10.html", answer[0]);
        assertEquals("Torch", ((PropInfo) ((List<?>) answer[1]).get(0)).getPropName());
        Recorder none = new Recorder();
        IIceReward.queryAlmanac("1999-01-01", none);
        assertEquals("100100", awaitAnswer(none).failure()[0]);
    }

    // gift codes
    @Test
    public void aGiftCodeGivesItsGiftsOnce() throws Exception {
        loggedIn();
        Recorder callback = new Recorder();
        Activity game = host();
        collected(() -> GiftCodeDialog.InitDialog(game));
        IIceGiftExchange.giftExchange(game, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same code is typed into both dialogs: the first exchange succeeds and closes the
        // dialog, the second fails with 108001 and stays open until close is tapped.
        type(screen(dialog), "uet_gift_code", "TORCH2026");
        tap(view(screen(dialog), "btn_gift_exchange"));
        List<?> gifts = awaitAnswer(callback).first("succeed");
        assertEquals("Flint", ((PropInfo) gifts.get(0)).getPropName());
        assertFalse(dialog.isShowing());

        Recorder again = new Recorder();
        IIceGiftExchange.giftExchange(host(), again);
        Dialog second = ShadowDialog.getLatestDialog();
        type(screen(second), "uet_gift_code", "TORCH2026");
        tap(view(screen(second), "btn_gift_exchange"));
        assertEquals("108001", awaitAnswer(again).failure()[0]);
        tap(view(screen(second), "close"));
        // Close reports closed to the callback and dismisses the dialog.
        assertTrue(again.has("closed"));
        assertFalse(second.isShowing());
    }

    // notices
    @Test
    public void noticesShowAndTheMandatoryUpdateDownloadsAndInstalls() throws Exception {
        initSdk();
        Activity game = host();
        // With true, a notice and an update dialog are both shown, the update one last, so the two
        // newest shown dialogs are taken.
        IIceNotice.showNoticeDialog(game, true);
        await(() -> ShadowDialog.getShownDialogs().size() >= 2);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        GameNoticeDialog notice = (GameNoticeDialog) shown.get(shown.size() - 2);
        assertEquals("Welcome to Lit the Torch", this.<TextView>view(screen(notice), "tv_center_title").getText().toString());
        GameUpdateDialog update = (GameUpdateDialog) shown.get(shown.size() - 1);
        assertEquals(1, IceConfig.updateModule);

        // Tapping update is expected to save the package under cacheEx in the external cache dir,
        // finish the game activity and start an install intent whose data comes from the file
        // provider.
        tap(view(screen(update), "btn_game_notice_update"));
        await(game::isFinishing);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.bradaria.fileProvider", install.getData().getAuthority());
        File apk = new File(new File(game.getExternalCacheDir(), "cacheEx"), "litthetorch-1.1.apk");
        // The saved package must equal the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/litthetorch-1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    /**
     * Builds the update dialog from a hand-made GameUpdateInfo so feasibility and mandatory can be
     * set directly, then shows it.
     */
    private static GameUpdateDialog update(Activity game, int feasibility, int mandatory) throws Exception {
        GameUpdateDialog dialog = GameUpdateDialog.InitDialog(game).setNotice(new GameUpdateInfo(new JSONObject()
                .put("title", "1.1").put("content", "<p>new</p>").put("feasibility", feasibility)
                .put("mandatory", mandatory).put("update_url", "http://localhost:18080/icepackage/litthetorch-1.1.apk")));
        dialog.show();
        return dialog;
    }

    @Test
    public void cancellingAMandatoryUpdateClosesTheGameAnOptionalOneJustCloses() throws Exception {
        Activity game = host();
        // With mandatory 1, cancelling finishes the host activity at once.
        tap(view(screen(update(game, 1, 1)), "btn_game_update_cancel"));
        assertTrue(game.isFinishing());

        Activity other = host();
        GameUpdateDialog optional = update(other, 1, 0);
        view(screen(optional), "btn_game_notice_update").performClick();  // cancelled while it downloads
        tap(view(screen(optional), "btn_game_update_cancel"));
        // Drains up to seven times, stopping early if the activity starts finishing; a cancelled
        // optional update must neither finish the activity nor start an install.
        for (int i = 0; i < 7 && !other.isFinishing(); i++) {
            drain();  // time enough for the download to have finished
        }
        assertFalse(optional.isShowing());
        assertFalse(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());

        // With feasibility 0 the dialog holds the notice web view but no cancel button.
        GameUpdateDialog outside = update(host(), 0, 0);
        assertTrue(view(screen(outside), "wv_game_notice") != null);
        assertNull(view(screen(outside), "btn_game_update_cancel"));
    }
}

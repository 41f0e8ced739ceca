/*
 * Drives the first start under Robolectric with guest login. Setting up GameActivity leads to the
 * LoginActivity that next(game) gives. The test then swaps the SDK's static login callback for a
 * wrapper that records the User and passes every result on to the game's own callback. It taps the
 * guest button, waits for the User, and checks its id, nickname and name and that the login screen
 * is closing.
 */
package com.bradaria.sdkplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.open.usual.callback.LoginCallback;
import com.bradaria.sdkplay.open.usual.info.User;
import com.jalvevia.litthetorch.GameActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the game initialises the SDK and logs in; on a fresh install the player taps guest login. */
public class StartTest extends SdkTestBase {

    @Test
    public void guestLoginOnAFreshInstallReachesTheGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        LoginActivity login = next(game);
        AtomicReference<User> received = new AtomicReference<>();
        // The game's own callback is kept so the wrapper can forward each result, and the game
        // still gets its login; the wrapper has to be in place before the tap, or the answer would
        // skip it.
        LoginCallback gameCallback = ICESDKRequest.mLoginCallback;
        ICESDKRequest.mLoginCallback = new LoginCallback() {
            public void succeed(String info, User user) {
                received.set(user);
                gameCallback.succeed(info, user);
            }

            public void failed(String errorNo, String errorMsg) {
                gameCallback.failed(errorNo, errorMsg);
            }

            public void canceled(String errorNo, String errorMsg) {
                gameCallback.canceled(errorNo, errorMsg);
            }
        };

        tap(view(login, "tourist_login"));
        // Only succeed sets received, so a failed or canceled login leaves it null and this wait
        // does not end.
        await(() -> received.get() != null);

        User user = received.get();
        assertTrue(user.getUserId().matches("\\d+"));
        assertEquals(string("bradaria_text_tourist_login"), user.getNickname());
        assertTrue(user.getUserName().startsWith("guest"));
        assertTrue(login.isFinishing());
    }
}

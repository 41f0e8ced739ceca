package com.jalvevia.litthetorch;

import android.app.Activity;
import android.os.Bundle;

import com.bradaria.sdkplay.open.usual.ICESDK;
import com.bradaria.sdkplay.open.usual.callback.LoginCallback;
import com.bradaria.sdkplay.open.usual.info.User;

/**
 * Stands in for the Unity game that hosts the SDK: it does the game's part and no more, initialising the SDK
 * and logging in, and prints what the login callback receives.
 */
public class GameActivity extends Activity {

    /**
     * These values are passed to initsdk as the client id and secret.
     */
    public static final String CLIENT_ID = "litthetorch";
    public static final String CLIENT_SECRET = "litthetorch-secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initsdk runs before doLogin and any other ICESDK call. The four empty strings and the
        // flag are passed as they stand.
        ICESDK.initsdk(getApplication(), CLIENT_ID, CLIENT_SECRET, "", "", "", "", true);
        ICESDK.doLogin(this, new LoginCallback() {
            @Override
            public void succeed(String info, User user) {
                // The results only go to standard output. Nothing is handed back to the SDK.
                System.out.println("login " + info + ": user id " + user.getUserId() + ", nickname " + user.getNickname());
            }

            @Override
            public void failed(String errorNo, String errorMsg) {
                System.out.println("login failed: " + errorNo + " " + errorMsg);
            }

            @Override
            public void canceled(String errorNo, String errorMsg) {
                System.out.println("login canceled: " + errorNo + " " + errorMsg);
            }
        });
    }
}

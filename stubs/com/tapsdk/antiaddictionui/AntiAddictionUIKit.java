/*
 * Stand-in for TapTap anti-addiction. No identity check is reached: startup passes (code 500) a
 * non-empty user id and refuses an empty one, at once, through the callback given to init.
 */
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionUIKit {

    public static final int LOGIN_SUCCESS = 500;
    public static final int NO_USER = 1000;

    private static Config sConfig;
    private static AntiAddictionUICallback sCallback;

    public static void init(Activity activity, Config config, AntiAddictionUICallback callback) {
        sConfig = config;
        sCallback = callback;
    }

    public static void startup(Activity activity, String userId) {
        Map<String, Object> extra = new HashMap<>();
        if (userId == null || userId.isEmpty()) {
            extra.put("message", "no user id");
            sCallback.onCallback(NO_USER, extra);
        } else {
            extra.put("client_id", sConfig.clientId);
            sCallback.onCallback(LOGIN_SUCCESS, extra);
        }
    }
}

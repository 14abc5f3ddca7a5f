/*
 * Stand-in for TapTap login. No TapTap page is shown: the account a person would enter there comes
 * from the system properties taptap.name and taptap.openid; with no openid the person backed out.
 * The result goes at once to the callback registered last.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

public class TapLoginHelper {

    private static String sClientId;
    private static TapLoginResultCallback sCallback;
    private static Profile sProfile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError accountGlobalError);
    }

    public static void init(Context context, String clientId) {
        sClientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        sCallback = callback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        String openid = System.getProperty("taptap.openid", "");
        if (sClientId == null || sClientId.isEmpty()) {
            sCallback.onLoginError(new AccountGlobalError("TapLoginHelper is not initialised with a client id"));
        } else if (openid.isEmpty()) {
            sCallback.onLoginCancel();
        } else {
            sProfile = new Profile(System.getProperty("taptap.name", ""), openid);
            sCallback.onLoginSuccess(new AccessToken());
        }
    }

    public static Profile getCurrentProfile() {
        return sProfile;
    }
}

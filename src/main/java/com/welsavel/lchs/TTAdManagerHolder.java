/*
 * Gives access to the ad SDK's manager at any time and initialises the SDK at most once per
 * process, guarded by the static sInit flag.
 */
package com.welsavel.lchs;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the CSJ ad SDK. get() works before init, as CSJInit asks it for permissions first.
 */
public class TTAdManagerHolder {

    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            // 穿山甲后台的应用 ID
            TTAdSdk.init(context, new TTAdConfig.Builder().appId("YOUR_CSJ_APP_ID").build());
            // Set only after init returns, so an init that throws is tried again on the next call.
            sInit = true;
        }
    }
}

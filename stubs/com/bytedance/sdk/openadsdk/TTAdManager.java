/* Stand-in for the CSJ ad SDK's manager. No ad server is reached; ads are made here. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public void requestPermissionIfNecessary(Context context) {
        // The stand-in needs no runtime permission.
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}

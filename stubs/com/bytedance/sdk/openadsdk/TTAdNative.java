/*
 * Stand-in for the CSJ ad SDK's loader. Callbacks come at once, on the caller's thread: an error
 * before init or for an empty code id, else the ad is loaded and then cached.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdNative {

    public static final int ERROR_NOT_INIT = 4000;
    public static final int ERROR_NO_CODE_ID = 40006;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (TTAdSdk.sConfig == null) {
            listener.onError(ERROR_NOT_INIT, "TTAdSdk is not initialised");
        } else if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
            listener.onError(ERROR_NO_CODE_ID, "ad slot has no code id");
        } else {
            TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        }
    }
}

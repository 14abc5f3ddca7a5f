/*
 * Stand-in for the CSJ ad SDK's reward video. Showing it plays it through at once; the reward is
 * valid only when the slot names a user.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The activity is ignored in this stub, unlike the CSJ SDK, which shows the video from it.
     */
    public void showRewardVideoAd(Activity activity) {
        boolean valid = mSlot.userId != null && !mSlot.userId.isEmpty();
        Bundle extra = new Bundle();
        if (!valid) {
            extra.putInt("reward_extra_key_error_code", 60007);
            extra.putString("reward_extra_key_error_msg", "no user id in the ad slot");
        }
        mListener.onAdShow();
        mListener.onVideoComplete();
        mListener.onRewardArrived(valid, 0, extra);
        mListener.onAdClose();
    }
}

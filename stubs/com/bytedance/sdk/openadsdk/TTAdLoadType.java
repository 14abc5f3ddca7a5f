package com.bytedance.sdk.openadsdk;

/** Stand-in for the CSJ ad SDK: how an ad is loaded. */
public enum TTAdLoadType {
    LOAD
}

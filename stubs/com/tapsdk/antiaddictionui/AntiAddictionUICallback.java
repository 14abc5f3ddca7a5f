package com.tapsdk.antiaddictionui;

import java.util.Map;

/** Stand-in for TapTap anti-addiction: hears the outcome of a startup. */
public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extra);
}

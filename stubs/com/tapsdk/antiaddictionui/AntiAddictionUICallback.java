/* Stand-in for TapTap anti-addiction: hears the outcome of a startup. */
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extra);
}

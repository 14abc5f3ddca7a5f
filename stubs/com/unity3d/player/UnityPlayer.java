/*
 * Stand-in for the Unity engine's player. UnitySendMessage delivers a message to the game; here
 * the game is whoever reads the log, so each message is logged under tag "Unity" as
 * "gameObject.method: message".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}

/*
 * Stand-in for the Unity engine's player activity: a plain Activity. The game's view belongs to
 * the engine and is not rebuilt here.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

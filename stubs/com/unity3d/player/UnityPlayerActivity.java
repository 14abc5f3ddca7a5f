package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity: a plain Activity. The game's view belongs to
 * the engine and is not rebuilt here.
 */
public class UnityPlayerActivity extends Activity {
}

package com.wellevia.global.bridge;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The SDK bridge's Unity activity, which the game's MainActivity extends.
 */
public class GlobalUnityActivity extends UnityPlayerActivity {
}

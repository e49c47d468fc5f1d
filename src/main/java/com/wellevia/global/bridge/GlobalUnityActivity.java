package com.wellevia.global.bridge;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.wellevia.global.bridge.manager.InternalCache;

/**
 * The SDK bridge's Unity activity, which the game's MainActivity extends. It hands itself to InternalCache, so the
 * SDK's parts find the running activity.
 */
public class GlobalUnityActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternalCache.getInstance().setActivity(this);
    }
}

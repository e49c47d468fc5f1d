// Stand-in for the Unity engine's activity, which is not rebuilt here: a plain Activity, so that the
// game app's MainActivity starts and its overrides run as they do under Unity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

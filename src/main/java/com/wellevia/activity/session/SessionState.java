/*
 * Static session helpers: an orientation flag read from the current activity, and a process-wide
 * start time that is recorded once and returned as text encoded by TextCodec. The string constants
 * are shared keys.
 */
package com.wellevia.activity.session;

import android.content.res.Configuration;

import com.wellevia.global.bridge.manager.InternalCache;
import com.wellevia.activity.utils.TextCodec;

public class SessionState {
    /**
     * -1 means not yet recorded; getStartTimeText before recordStartTime encodes "-1".
     */
    private static long startTimeMillis = -1L;
    public static final String SESSION_KEY = "session";
    public static final String GAME_LANGUAGE_KEY = "gameLanguage";
    public static final String PORTRAIT_KEY = "portrait";
    public static final String BOARD_MATERIAL_HOST_KEY = "boardMaterialHost";
    public static final String BLUETOOTH_NAME_KEY = "bluetoothName";

    public static String getOrientationFlag() {
        // Gives "1" when an activity exists and its orientation is anything but landscape, and "0"
        // when it is landscape or there is no activity.
        return InternalCache.getInstance().getActivity() != null && InternalCache.getInstance().getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? "1" : "0";
    }

    public static void recordStartTime() {
        // Only the first call stores a time; later calls keep the original.
        if (startTimeMillis < 0) {
            startTimeMillis = System.currentTimeMillis();
        }
    }

    public static String getStartTimeText() {
        return TextCodec.encode(String.valueOf(startTimeMillis));
    }
}

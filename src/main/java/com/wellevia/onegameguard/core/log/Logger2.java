/*
 * Sets up a file-based Xlog logger in a one_game_guard folder under the app cache and writes debug
 * lines to it. On x86 devices init only records the folder path and log does nothing, so no Xlog
 * files are written there. CosUploader later zips whatever this folder holds.
 */
package com.wellevia.onegameguard.core.log;

import android.content.Context;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.wellevia.onegameguard.utils.DeviceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class Logger2 {
    private static Xlog xlog = new Xlog();
    private static String logDir;
    /**
     * Stops Xlog from being opened twice. On x86 the flag is never set, so each init call only
     * recomputes the directory.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static String getLogDir() {
        return logDir;
    }

    public static void init(Context context) {
        if (DeviceInfo.isX86Arch()) {
            logDir = context.getCacheDir().getAbsolutePath() + "/one_game_guard";
        } else {
            if (initialized.compareAndSet(false, true)) {
                logDir = context.getCacheDir().getAbsolutePath() + "/one_game_guard";
                Xlog.open(true, 2, 0, "", logDir,
                        "OneGuard",
                        "51fa768b6576afd5c37ed78fa603324fbc55012d4015147147bd2861468cf610b9bdcf1080c755b4eb1264c29a018227b0cf6b1df77292049af9e5633636a325");
                // Log files are kept for 86400 seconds, one day, and capped at 120 * 1024 = 122880
                // bytes each.
                xlog.setMaxAliveTime(0, 86400);
                xlog.setMaxFileSize(0, 120 * 1024);
                xlog.setConsoleLogOpen(0, false);
                // Routes the static Log calls used by log() to this Xlog instance.
                Log.setLogImp(xlog);
            }
        }
    }

    public static void log(String message) {
        if (DeviceInfo.isX86Arch()) {
            return;
        }
        Log.d("OneGuard", message);
        // Flushing after each message puts every line on disk before the folder is zipped for
        // upload, at the cost of one flush per call.
        Log.appenderFlush();
    }
}

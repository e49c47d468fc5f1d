package com.wellevia.activity.log.util;

import android.app.Activity;
import android.util.Log;

import com.wellevia.activity.log.entry.ConsoleLogEntry;

/**
 * Reports each console entry to logcat, naming the activity it was shown over.
 */
public class ConsoleLogReporter {
    private static final String TAG = "ConsoleLog";
    private static final ConsoleLogReporter INSTANCE = new ConsoleLogReporter();

    public static ConsoleLogReporter getInstance() {
        return INSTANCE;
    }

    public void report(Activity activity, ConsoleLogEntry log) {
        Log.i(TAG, activity.getClass().getSimpleName() + " " + log);
    }
}

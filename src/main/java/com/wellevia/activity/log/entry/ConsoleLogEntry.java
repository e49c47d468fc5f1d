package com.wellevia.activity.log.entry;

/**
 * One line of the console: who logged it, what, and from which side ("apk" or "sdk").
 */
public class ConsoleLogEntry {
    private final String tag;
    private final String message;
    private final String logType;

    public ConsoleLogEntry(String tag, String message, String logType) {
        this.tag = tag;
        this.message = message;
        this.logType = logType;
    }

    @Override
    public String toString() {
        return "[" + logType + "] " + tag + ": " + message;
    }
}

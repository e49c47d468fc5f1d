package com.wellevia.global.core.utils;

/**
 * Switches of the SDK's tracking.
 */
public class TrackSwitch {
    /** Whether EventRecorder records. */
    public static volatile boolean recordEnabled = true;
}

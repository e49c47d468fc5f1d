/*
 * Static setters that flip global switches: TrackSwitch.recordEnabled for event recording,
 * Logger2's enabled state and DebugLog's; enableLog is the same as setLogEnabled(true).
 */
package com.wellevia.global.core.facade;

import com.wellevia.global.base.utils.DebugLog;
import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.utils.TrackSwitch;

public class SdkSettings {

  public static void setRecordEnabled(boolean isOpen) {
    TrackSwitch.recordEnabled = isOpen;
  }

  public static void enableLog() {
    Logger2.setEnabled(true);
  }

  public static void setLogEnabled(boolean enable) {
    Logger2.setEnabled(enable);
  }

  public static void setDebugEnabled(boolean debugEnabled) {
    DebugLog.setEnabled(debugEnabled);
  }
}

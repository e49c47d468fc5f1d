/*
 * The SMS and confirm buttons share one look: a disabled button stops taking clicks and is drawn
 * at half opacity.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.widget.Button;

/**
 * How the SDK's screens show a button that can't be used yet.
 */
public class UiUtils {
    public static void setSmsButtonEnabled(Context context, Button button, boolean enabled) {
        setEnabled(button, enabled);
    }

    public static void setConfirmButtonEnabled(Context context, Button button, boolean enabled) {
        setEnabled(button, enabled);
    }

    private static void setEnabled(Button button, boolean enabled) {
        // Clickable follows enabled, and an alpha of 0.5 or 1 dims or restores the button.
        button.setEnabled(enabled);
        button.setClickable(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }
}

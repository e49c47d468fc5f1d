/*
 * Dims the current activity window's brightness on request or restores it. Values run from 0 to 1,
 * and -1 means the window follows the system setting. m_bIsDark records whether a custom value is
 * active, so onResume can lower the window again if the system setting dropped while the app was
 * away.
 */
package com.brimemex.syzdint;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class BrightManager {
    private Activity m_Activity;
    private boolean m_bIsDark = false;

    public BrightManager(Activity activity) {
        m_Activity = activity;
        m_bIsDark = false;
    }

    /**
     * Clamps the value, so 1.4 becomes 1 and -0.3 becomes 0. Unless bForce is set, setBrightness
     * also caps the value at the system level.
     */
    public void BrightnessSetValue(float f, boolean bForce) {
        m_bIsDark = true;
        if (f < 0) {
            f = 0;
        } else if (f > 1) {
            f = 1;
        }
        setBrightness(m_Activity, f, bForce);
    }

    public void BrightnessRecover() {
        m_bIsDark = false;
        // With bForce false the cap test fSysBright < -1 never holds, so -1 is applied and the
        // window returns to the system brightness.
        setBrightness(m_Activity, -1f, false);
    }

    public void onResume() {
        if (m_bIsDark) {
            float fSysBright = getSystemBrightness(m_Activity);
            if (fSysBright < getAppBrightness(m_Activity)) {
                BrightnessSetValue(fSysBright, false);
            }
        }
    }

    private static float getSystemBrightness(Activity activity) {
        if (activity == null) {
            return 0f;
        }
        int systemBrightness = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try  {
            systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // Converts the 0..255 setting to 0..1, so 128 gives about 0.502; a missing setting yields
        // 0.
        return systemBrightness/255f;
    }

    private static float getAppBrightness(Activity activity) {
        if (activity == null) {
            return 0f;
        }
        Window mywindow = activity.getWindow();
        WindowManager.LayoutParams lp = mywindow.getAttributes();
        return lp.screenBrightness;
    }


    private static void setBrightness(Activity activity, float brightness, boolean bForce) {
        if (activity == null) {
            return;
        }

        if (!bForce) {
            // 得到系统亮度
            float fSysBright = getSystemBrightness(activity);
            // For example, a system level of 0.4 and a request of 0.8 give 0.4, so the app never
            // goes brighter than the user's setting.
            if (fSysBright < brightness && fSysBright >= 0) {
                brightness = fSysBright;
            }
        }

        Window mywindow = activity.getWindow();

        WindowManager.LayoutParams lp = mywindow.getAttributes();
        lp.screenBrightness = brightness;

        activity.getWindow().setAttributes(lp);
    }
}

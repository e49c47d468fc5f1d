package com.brimemex.syzdint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start(long totalMemMb) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMemMb * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static String last() {
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return m[0] + "." + m[1] + ":" + m[2];
    }

    @Before
    public void clear() {
        UnityPlayer.messages.clear();
    }

    @Test
    public void startsAndSendsPhoneInfo() {
        MainActivity activity = start(4096);
        assertFalse(activity.isFinishing());
        activity.SyncPhoneInfoToUnity();
        assertTrue(last(), last().startsWith("OneSDKListener.SDKCallbackUnity:userinfo_result:channelId=1,"));
        assertTrue(last(), last().contains(",Ram=4096MB,Mac="));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("OneSDKListener.SDKCallbackUnity:keycode_back", last());
    }
}

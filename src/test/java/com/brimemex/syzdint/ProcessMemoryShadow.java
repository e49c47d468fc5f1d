/*
 * Test shadow for ActivityManager that makes getProcessMemoryInfo fill in one MemoryInfo for each
 * requested pid, for tests that list it in @Config.
 */
package com.brimemex.syzdint;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Robolectric's ActivityManager answers no process memory; this one answers each pid with the JVM's figures. */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // An empty pid array gives an empty result array.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Used JVM heap in KiB, the same figure for every pid: 8,388,608 bytes in use / 1024 =
            // 8192.
            infos[i].dalvikPrivateDirty = (int) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
        }
        return infos;
    }
}

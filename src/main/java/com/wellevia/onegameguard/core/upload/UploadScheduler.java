/*
 * Keeps a per-day upload counter in ConfigStore and decides whether another upload may run.
 * shouldUpload first clears the counter when the stored start date is not today. It then compares
 * the counter with the server-supplied daily limit and GuardController's block flag. CosUploader
 * increments the counter after each reported upload, and the methods share the store keys
 * "inited_date" and "uploaded_times".
 */
package com.wellevia.onegameguard.core.upload;

import android.content.Context;

import com.wellevia.onegameguard.bean.UploadConfig;
import com.wellevia.onegameguard.core.GuardController;
import com.wellevia.onegameguard.utils.ConfigStore;
import com.wellevia.onegameguard.utils.TimeUtils;

public class UploadScheduler {

    private static class InstanceHolder {
        private static final UploadScheduler instance = new UploadScheduler();
    }

    private UploadScheduler() {

    }

    public synchronized static UploadScheduler getInstance() {
        return InstanceHolder.instance;
    }

    void resetState(Context context) {
        ConfigStore.remove(context, "inited_date");
        ConfigStore.remove(context, "uploaded_times");
    }

    long getInitedDate(Context context) {
        return ConfigStore.get(context, "inited_date", -1L);
    }

    /**
     * Schedules the anti-cheating task with a 2 second delay.
     */
    public synchronized void scheduleAntiCheating() {
        CosUploader.schedule(TaskType.ANTI_CHEATING, 2_000);
    }

    int getUploadedTimes(Context context) {
        return ConfigStore.get(context, "uploaded_times", 0);
    }

    /**
     * Returns false without a context. Example: with a limit of 3 and 3 uploads today it returns
     * false; the next day checkInitDate clears the count, so it returns true again. A limit of 0
     * blocks every upload.
     */
    public synchronized boolean shouldUpload(Context context) {
        if (context == null) {
            return false;
        }
        checkInitDate(context);
        UploadConfig config = ConfigStore.getUploadConfig(context);
        int uploadedTimes = getUploadedTimes(context);
        int planUploadedTimes = config.getUploadTimesPerDay();
        return uploadedTimes < planUploadedTimes && !GuardController.getInstance().isUploadBlocked();
    }

    void incrementUploadedTimes(Context context) {
        int uploadedTimes = getUploadedTimes(context);
        ConfigStore.put(context, "uploaded_times", uploadedTimes + 1);
    }

    /**
     * With no stored date it stores now. On the same day it leaves both keys alone. On a different
     * day it removes both keys and stores now, so the counter restarts at its default of 0.
     */
    void checkInitDate(Context context) {
        long now = System.currentTimeMillis();
        if (ConfigStore.contains(context, "inited_date")) {
            if (TimeUtils.isSameDay(getInitedDate(context), now)) {
                return;
            } else {
                resetState(context);
            }
        }
        ConfigStore.put(context, "inited_date", now);
    }
}

/*
 * Holds the daily upload limit read from the "upload_period_time_day" JSON field, which
 * UploadScheduler compares with its stored counter.
 */
package com.wellevia.onegameguard.bean;

import com.wellevia.google.gson.annotations.Expose;
import com.wellevia.google.gson.annotations.SerializedName;

public class UploadConfig {
    @SerializedName("upload_period_time_day")
    @Expose
    private int uploadTimesPerDay;

    public int getUploadTimesPerDay() {
        return uploadTimesPerDay;
    }
}

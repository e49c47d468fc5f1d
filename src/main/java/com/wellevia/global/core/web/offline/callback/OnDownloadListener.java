/*
 * Three callbacks for a download: progress as a percentage, success, or failure with a message.
 */
package com.wellevia.global.core.web.offline.callback;

/**
 * The outcome of OfflineManager.downloadFile.
 */
public interface OnDownloadListener {
    void onDownLoadProgress(double percent);

    void onDownLoadSuccess();

    void onDownLoadFail(String message);
}

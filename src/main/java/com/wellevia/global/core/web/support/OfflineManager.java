/*
 * Downloads a URL over HTTP into a file path, reporting percentage progress, and accepts the
 * result only if the file's MD5 matches the expected hash. downloadFile blocks the calling thread
 * until the stream ends. Each path through it ends with onDownLoadSuccess or onDownLoadFail on the
 * listener, which may be null. Any exception, including Android's refusal of network access on the
 * main thread, is reported through onDownLoadFail with its message. formatSize turns byte counts
 * into the readable sizes used in the progress log.
 */
package com.wellevia.global.core.web.support;

import android.text.TextUtils;

import com.wellevia.global.base.log.Logger2;
import com.wellevia.global.core.web.offline.callback.OnDownloadListener;
import com.wellevia.global.core.web.utils.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class OfflineManager {
    private OfflineManager() {
    }

    public static OfflineManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final OfflineManager INSTANCE = new OfflineManager();
    }

    /**
     * @param url：下载路径
     * @param filePath:保存文件的路径
     */
    public void downloadFile(String url, String filePath, String md5, OnDownloadListener onDownloadListener) {
        // The input stream is opened before the file is touched, so an unreachable URL fails
        // before any directory or file is created.
        try {
            //url路径
            URL url_ = new URL(url);
            //打开连接
            HttpURLConnection urlConnection =
                    (HttpURLConnection) url_.openConnection();
            //创建输入流
            InputStream inputStream = urlConnection.getInputStream();
            //创建文件
            File file = new File(filePath);
            Logger2.info("OfflineManager Download file=" + file.getAbsolutePath());
            //判断文件夹是否存在
            if (!file.getParentFile().exists()) {
                Logger2.info("OfflineManager creating parent directory: " + file.getParentFile().getAbsolutePath());
                boolean ret = file.getParentFile().mkdirs();
                if (!ret) {
                    Logger2.error("OfflineManager created parent directory failed.");
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownLoadFail("created parent directory failed.");
                    }
                    return;
                }
            }
            //创建文件
            if (!file.exists()) {
                boolean ret = file.createNewFile();
                if (!ret) {
                    Logger2.error("OfflineManager created download file failed.");
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownLoadFail("created download file failed.");
                    }
                    return;
                }
            }
            // FileOutputStream truncates an existing file, so an earlier download at the same path
            // is overwritten from byte 0.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            //文件的大小
            long fileSize = urlConnection.getContentLength();
            //每次下载的大小
            byte[] b = new byte[1024];
            //已下载的大小
            long downLength = 0;
            // Holds the byte count of the latest read. The loop stops when read returns 0 or -1.
            int temp = 0;
            //每读取50次回调一次进度
            int readCount = 0;
            // Reads in 1 KB chunks and reports progress on read 0, 50, 100 and so on, so the first
            // chunk always reports but the last may not. For example, a 1 MB file needs 1024
            // reads; the last report is read 1000, at 1001/1024 = 97.75%.
            while ((temp = inputStream.read(b)) > 0) {
                fileOutputStream.write(b, 0, temp);
                //累加已下载好的
                downLength += temp;
                // The percentage is rounded half up to two places. For example, 512 of 3072 bytes
                // is 16.666…, reported as 16.67.
                BigDecimal decimal = BigDecimal.valueOf(downLength * 100.0 / fileSize);
                //保留两位小数位
                decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                if (readCount % 50 == 0) {
                    Logger2.info("OfflineManager Progress：" + decimal.doubleValue() + " currentSize: " + formatSize(downLength) + " fileSize: " + formatSize(fileSize));
                    if (onDownloadListener != null) {
                        onDownloadListener.onDownLoadProgress(decimal.doubleValue());
                    }
                }
                readCount++;
            }
            inputStream.close();
            fileOutputStream.close();
            urlConnection.disconnect();
            // The hash is taken after both streams are closed, so every written byte is included.
            // The comparison ignores case, and a null or empty local hash counts as a mismatch.
            String fileMd5 = HashUtils.fileMd5(file);
            Logger2.info("OfflineManager Download file fileMd5 = " + fileMd5);
            Logger2.info("OfflineManager Download file remoteMd5 = " + md5);
            if (fileMd5 == null || TextUtils.isEmpty(fileMd5) || !fileMd5.equalsIgnoreCase(md5)) {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownLoadFail("onDownLoadFail md5 not same.");
                }
                return;
            }
            if (onDownloadListener != null) {
                onDownloadListener.onDownLoadSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onDownloadListener != null) {
                onDownloadListener.onDownLoadFail(e.getMessage());
            }
        }
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "b";
        } else if (size >= 1024 && size < 1024 * 1024) {
            double k = size / 1024.0;
            BigDecimal decimal = BigDecimal.valueOf(k);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return decimal.floatValue() + "kb";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            double m = size / 1024.0 / 1024;
            BigDecimal decimal = BigDecimal.valueOf(m);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return decimal.floatValue() + "mb";
        } else {
            double k = size / 1024.0 / 1024 / 1024;
            BigDecimal decimal = BigDecimal.valueOf(k);
            decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            return decimal.floatValue() + "gb";
        }
    }
}

/*
 * Uploads and downloads files in an Alibaba Cloud OSS bucket for the game and reports each outcome
 * back through UnitySendMessage. InitAliYunByData must run first: it builds the OSSClient from the
 * access key pair, endpoint and timeouts, and it stores the default bucket that UploadFile uses.
 * Transfers are asynchronous and their progress goes only to the log. On completion the game
 * receives "aliyun_upload:" or "aliyun_download:" followed by key=<object key>, with result=0 on
 * success or result=5 on failure.
 */
package com.brimemex.syzdint;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AliYunSDK {
    /**
     * Null until InitAliYunByData runs. UpLoadFileBucket checks for this, and DownloadFile expects
     * the client to be set already.
     */
    private OSS oss;
    private String bucketName;

    private MainActivity mContext = null;


    public AliYunSDK(MainActivity context)
    {
        mContext = context;
        Init();
    }

    private void Init()
    {
    }

    public void InitAliYunByData(String strAccessKeyId, String strAccessKeySecret, String strEndPoint, String strBucketName) {
        bucketName = strBucketName;
        // Builds the credentials for the client below from the given key pair.
        OSSStsTokenCredentialProvider provider = new OSSStsTokenCredentialProvider(strAccessKeyId, strAccessKeySecret, "");

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

        this.oss = new OSSClient(mContext.getApplicationContext(), strEndPoint, provider, conf);
    }

    /**
     * Returns at once when no client exists and tells the game nothing. Otherwise it only queues
     * the upload, and the outcome arrives later in one of the two callbacks.
     */
    public void UpLoadFileBucket(String strBucketName, String strKey, String strFilePath) {
        if (oss == null) {
            mContext.LogPhone("阿里云未初始化就上传");
            return;
        }

        mContext.LogPhone("开始上传，filePath = " +strFilePath);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(strBucketName, strKey, strFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {
                mContext.LogPhone("currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String key = request.getObjectKey();
                mContext.LogPhone("上传成功");
                // For example, key "save/1.dat" produces "aliyun_upload:key=save/1.dat,result=0".
                String message = "aliyun_upload:" +
                        "key=" + key +
                        ",result=0";
                mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", message);
                System.gc();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                mContext.LogPhone("上传失败");
                final String key = request.getObjectKey();
                // Failure is reported as result=5 whether the cause was local, such as no network,
                // or came from the server.
                String message = "aliyun_upload:" +
                        "key=" + key +
                        ",result=5";
                mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", message);
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the bucket saved by InitAliYunByData. Before that call bucketName is null, and
     * UpLoadFileBucket stops at its client check.
     */
    public void UploadFile(String strKey, String strFilePath) {
        mContext.LogPhone("上传 bucketName" + bucketName);
        UpLoadFileBucket(bucketName, strKey, strFilePath);
    }

    /**
     * The download is queued asynchronously; FileOutputStream creates the file at strFilePath or
     * truncates an existing one when the data arrives.
     */
    public void DownloadFile(String strBucketName, String strKey, String strFilePath, boolean isOverride) {
        mContext.LogPhone("DownloadFile key = " + strKey);
        GetObjectRequest get = new GetObjectRequest(strBucketName, strKey);

        // 设置下载进度回调
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                mContext.LogPhone(" currentSize = " + currentSize + " totalSize = " + totalSize);
            }
        });

        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                InputStream inputStream = result.getObjectContent();

                //将inputStream写入本地文件
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(strFilePath);    //设置写入的文件
                    // Copies in 2048-byte chunks and writes only the bytes each read returned. A
                    // 5000-byte object is written as 2048, 2048 and 904 bytes, and read returns -1
                    // at the end.
                    final int BUFFER_SIZE = 2048;
                    byte[] buf = new byte[BUFFER_SIZE];
                    int bytesRead = 0;
                    try {
                        while ((bytesRead = inputStream.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, bytesRead);    //写入文件
                        }
                        inputStream.close();
                        fileOutputStream.close();

                        // The success message goes out only after both streams are closed, so the
                        // file is complete on disk when the game is told.
                        String message = "aliyun_download:" +
                                "key=" + request.getObjectKey() +
                                ",result=0";
                        mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", message);
                    } catch (IOException e) {
                        // Read and write errors are wrapped in a ClientException and passed
                        // through onFailure, so the game gets the same result=5 message as for a
                        // network failure.
                        onFailure(request, new ClientException(e), null);
                    }
                } catch (FileNotFoundException e) {
                    // A path that cannot be opened for writing takes the same route to onFailure.
                    onFailure(request, new ClientException(e), null);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                String message = "aliyun_download:" +
                        "key=" + request.getObjectKey() +
                        ",result=5";
                mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", message);
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }

            }
        });

    }


}

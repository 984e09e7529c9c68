/*
 * Puts a local file into one fixed OSS bucket through the given client. End-of-upload handling
 * moves onto the main thread through a Handler bound to the main looper. On success the optional
 * displayer is told to show the image first, then the optional callback gets the request and
 * result. On failure only the callback is told, with both exception values exactly as the SDK
 * passed them.
 */
package com.zenraro.upload;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads files into one OSS bucket. The end of an upload is reported on the main thread.
 */
public class OssService {

    private final OSS oss;
    private final String bucket;
    private final ImageDisplayer displayer;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the SDK
     * completes on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OssService(OSS oss, String bucket, ImageDisplayer displayer) {
        this.oss = oss;
        this.bucket = bucket;
        this.displayer = displayer;
    }

    /**
     * Puts the file at localPath under objectKey. The callbacks report progress and the end; on
     * success the displayer (if any) is told to show the image.
     */
    public void asyncPutImage(final String objectKey, final String localPath,
                              final UICallback<PutObjectRequest, PutObjectResult> callback,
                              UIProgressCallback<PutObjectRequest> progressCallback) {
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, localPath);
        if (progressCallback != null) {
            // The progress callback is attached to the request as given; this method does not
            // repost progress to the main thread.
            put.setProgressCallback(progressCallback);
        }
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (displayer != null) {
                            displayer.displayImage(objectKey, localPath);
                        }
                        if (callback != null) {
                            callback.onSuccess(request, result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(request, clientException, serviceException);
                        }
                    }
                });
            }
        });
    }
}

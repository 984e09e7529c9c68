package com.zenraro.upload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.QiNiuResult;
import com.zenraro.model.QiNiuToken;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.MD5Utils;
import com.zenraro.tools.ToastUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Uploads an image to Qiniu storage: asks the API server for an upload token for the key, then
 * puts the file. The token answer also gives the URL prefix of stored files and, optionally, the
 * upload host (host[:port]) to use instead of the default zone.
 */
public class ImageUploadManager {

    private static final String TAG = "qiniu_upload_image";

    private Context mContext;
    private Request mRequest;

    public ImageUploadManager(Context context, Request request) {
        mContext = context;
        mRequest = request;
    }

    /**
     * The same owner id and file path always give the same key.
     */
    public String getAvatarMd5Key(String id, String path) {
        return MD5Utils.getMD5String(String.format("%s_%s", id, path));
    }

    /**
     * A new key on every call.
     */
    public String getVideoThumbnailMd5Key(String uid) {
        return MD5Utils.getMD5String(String.format("%s_%d_%s.png", uid, System.currentTimeMillis(),
                UUID.randomUUID().toString()));
    }

    /**
     * Uploads the file at path under key. callback gets onComplete(key, url) on success and onFail()
     * when the file is missing, no token was given or the upload failed.
     */
    public void upload(final String path, final String key, final UploadCallBack callback) {
        final File file = new File(path);
        if (!file.exists()) {
            LogUtils.e(TAG, "file not found: " + path);
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        mRequest.getImgToken(key, new ResultCallback<QiNiuResult>() {
            @Override
            public void onCallback(QiNiuResult result) {
                QiNiuToken token = result.getResult_data();
                if (!result.isSuccess() || token == null || TextUtils.isEmpty(token.getToken())) {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    if (callback != null) {
                        callback.onFail();
                    }
                    return;
                }
                put(file, key, token, callback);
            }
        });
    }

    private void put(File file, String key, final QiNiuToken token, final UploadCallBack callback) {
        Configuration.Builder builder = new Configuration.Builder();
        if (!TextUtils.isEmpty(token.getUp_host())) {
            builder.zone(new FixedZone(new String[]{token.getUp_host()})).useHttps(false);
        }
        new UploadManager(builder.build()).put(file, key, token.getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info != null && info.isOK()) {
                    if (callback != null) {
                        callback.onComplete(key, joinUrl(token.getDomain(), key));
                    }
                } else {
                    LogUtils.e(TAG, "upload failed: " + info);
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }
        }, null);
    }

    private static String joinUrl(String domain, String key) {
        if (TextUtils.isEmpty(domain)) {
            return key;
        }
        return domain.endsWith("/") ? domain + key : domain + "/" + key;
    }

    public interface UploadCallBack {
        void onFail();

        /**
         * @param key    the stored key
         * @param imgUrl the file's URL (domain + "/" + key)
         */
        void onComplete(String key, String imgUrl);
    }
}

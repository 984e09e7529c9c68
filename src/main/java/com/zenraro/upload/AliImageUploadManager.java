/*
 * Uploads a local image file to an object storage bucket and reports the object key and image URL
 * through UploadCallBack. upload(type, path, callback) stores the path and callback in fields and
 * builds objectKey from the type. It then asks the server through mRequest for the endpoint,
 * domain and bucket, builds an OSS client, and starts an asynchronous put. That client signs each
 * request by sending the content to the server. The put's result ends in onComplete or onFail.
 * Every step reads the current upload's state from these fields, so a new call to upload replaces
 * what an earlier one set.
 */
package com.zenraro.upload;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.http.AliUploadSign;
import com.zenraro.http.AliUploadSignResult;
import com.zenraro.http.Request;
import com.zenraro.http.ResultCallback;
import com.zenraro.model.User;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.MD5Utils;
import com.zenraro.tools.ToastUtil;

import java.io.File;
import java.util.UUID;

public class AliImageUploadManager {
    /**
     * 头像
     */
    public final static int USER_HEAD_TYPE = 1;
    /**
     * 视频封面
     */
    public final static int VIDEO_COVER_IMAGE_TYPE = 2;
    /**
     * 图片
     */
    public final static int IMAGE_TYPE = 3;
    private static final String TAG = "oos_upload_image";
    private Context mContext;
    private Request mRequest;
    private String domain;
    private String endpoint;
    private String bucket;
    private OssService ossService;
    private UIDispatcher uIDispatcher;
    private String objectKey;
    private String mFilePath;
    private UploadCallBack mCallBack;
    /**
     * Signer handed to the OSS client: the text to sign goes to the server, and the signature it
     * sends back is returned.
     */
    OSSCustomSignerCredentialProvider ossCustomSignerCredentialProvider = new OSSCustomSignerCredentialProvider() {

        /** 返回的签名值 */
        private String sign = "";
        @Override
        public String signContent(String content) {
            return getSign(content);
        }
        // Starts the server request and then blocks the calling thread for 3 seconds before
        // reading sign, which the response callback writes. An empty or failed response leaves
        // sign holding its previous value, which is "" before any success.
        private String getSign(String content) {

            mRequest.getUploadSign(content, new ResultCallback<AliUploadSignResult>() {
                @Override
                public void onCallback(AliUploadSignResult result) {
                    if (result.isSuccess()) {
                        if (!result.isEmpty()) {
                            AliUploadSign aliUploadSign = result.getResult_data();
                            sign = aliUploadSign.getSign();
                        }
                    }else {
                        // On failure the server message is shown and sign is left unchanged.
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });

            // 等待服务端签名返回
           try {
                // This wait gives the server reply time to set sign before it is read; a reply
                // that arrives after 3000 ms is not picked up by this call.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // On interrupt the trace is printed and sign is returned as it stands.
                e.printStackTrace();
            }
            return sign;
        }
    };

    public AliImageUploadManager(Context context, Request request) {
        mContext = context;
        mRequest = request;
        // Binding the dispatcher to the main looper makes progress runnables run on the UI thread.
        uIDispatcher = new UIDispatcher(Looper.getMainLooper());
    }

    /**
     * Hashes "uid_time_uuid.png", for example "42_<time>_<uuid>.png" for uid 42, so the random
     * UUID gives a different key on every call even within the same second.
     */
    public String getVideoThumbnailMd5Key(String uid){
        String time = DateUtil.getDateFormat( System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss");
        String fromat = String.format("%s_%s_%s.png",uid,time, UUID.randomUUID().toString());
        return MD5Utils.getMD5String(fromat);
    }

    /**
     * Unlike the thumbnail key, this is deterministic: the same uid and avatar always give the
     * same hash.
     */
    public String getAvatarMd5Key(String uid,String avatar){
        String fromat = String.format("%s_%s",uid,avatar);
        return MD5Utils.getMD5String(fromat);
    }

    /**
     * Sets the objectKey field as prefix/yyyy/MM/dd_HH:mm:ss/hash.png, where the slashes in the
     * date pattern become nested path segments. Any type outside 1 to 3 leaves objectKey as the
     * last call left it.
     */
    private void getObjectKeyWithType(int type){

        // A user must be available here, since getUid is called on the result without a check.
        User user = Controller.getInstance(mContext).getUser();
        String md5Uid = MD5Utils.getMD5String(user.getUid());
        String md5 = MD5Utils.getMD5String(UUID.randomUUID().toString());

        String time = "";

        switch (type){
            case USER_HEAD_TYPE:
                // Head images use the hash of the uid rather than a random one, so two uploads by
                // one user in the same second get the same key.
                time = String.format("head/%s/", DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy/MM/dd_HH:mm:ss"));
                objectKey = String.format("%s%s.png",time,md5Uid);
                break;
            case VIDEO_COVER_IMAGE_TYPE:
                time = String.format("video/%s/",DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy/MM/dd_HH:mm:ss"));
                objectKey = String.format("%s%s.png",time,md5);
                break;
            case IMAGE_TYPE:
                time = String.format("image/%s/",DateUtil.getDateFormat( System.currentTimeMillis(), "yyyy/MM/dd_HH:mm:ss"));
                objectKey = String.format("%s%s.png",time,md5);
                break;
            default:
                break;
        }
    }

    /**
     * Entry point. It chains three steps: fetch the upload settings from the server, build the OSS
     * service, then put the file. Each step starts only after the asynchronous reply from the
     * previous one.
     */
    public void upload(int type,String filePath, final UploadCallBack callback){

        mFilePath = filePath;

        // The key is built before the settings request so it is ready when upload() runs in the
        // callback.
        getObjectKeyWithType(type);

        // 保存上传回调
        mCallBack = callback;

        //1、获取阿里云OOS上传凭证
        mRequest.getUploadSign("", new ResultCallback<AliUploadSignResult>() {
            @Override
            public void onCallback(AliUploadSignResult result) {
                // A successful but empty result, or a failure (after a toast), is reported to
                // mCallBack through onFail.
                if (result.isSuccess()) {
                    if (!result.isEmpty()) {
                        AliUploadSign aliUploadSign = result.getResult_data();
                        // These settings are kept in fields; domain is later joined with objectKey
                        // to form the image URL.
                        endpoint = aliUploadSign.getEndpoint();
                        domain = aliUploadSign.getDomain();
                        bucket = aliUploadSign.getBucket();

                        // 2、初始化oos服务
                        ossService = initOSS(endpoint, bucket, null);

                        // 3、上传文件
                        upload();
                    } else if (mCallBack != null) {
                        mCallBack.onFail();
                    }
                }else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    if (mCallBack != null) {
                        mCallBack.onFail();
                    }
                }
            }
        });
    }

    /**
     * The timeouts and retries apply to every request this client makes. Because the signer above
     * is attached, each signed request also waits on a server round trip and the 3-second sleep.
     * displayer is passed straight to OssService, and upload passes null.
     */
    public OssService initOSS(String endpoint, String bucket, ImageDisplayer displayer) {

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次
        // The application context is used for the client instead of mContext.
        OSS oss = new OSSClient(DamiTVAPP.getInstance().getApplicationContext(), endpoint, ossCustomSignerCredentialProvider, conf);

        OssService ossService = new OssService(oss, bucket, displayer);
        return ossService;
    }

    /**
     * Relies on mFilePath, objectKey and ossService having been set by upload(type, filePath,
     * callback).
     */
    private void upload() {
        File uploadFile = new File(mFilePath);
        if (!uploadFile.exists()) {
            ToastUtil.showToast(mContext,"文件不存在!",Toast.LENGTH_LONG);
            if (mCallBack != null) {
                mCallBack.onFail();
            }
        } else {
            // A new progress callback is made for each put.
            ossService.asyncPutImage(objectKey, mFilePath, getPutCallback(), new ProgressCallbackFactory<PutObjectRequest>().get());
        }
    }
    private class ProgressCallbackFactory<T> {
        public UIProgressCallback<T> get(){
            return new UIProgressCallback<T>(uIDispatcher) {
                @Override
                public void onProgress(T request, long currentSize, long totalSize) {
                    // Multiplying before dividing keeps the integer result: 512 of 2048 bytes
                    // gives 100*512/2048 = 25.
                    int progress = (int) (100 * currentSize / totalSize);
                    LogUtils.e("devlog", "progress = " + progress);

                    // The parent call posts the callback group to the UI dispatcher.
                    super.onProgress(request, currentSize, totalSize);
                }
            };
        }
    }
    /**
     * Both outcomes are handled through uIDispatcher, and each then notifies mCallBack.
     */
    public UICallback<PutObjectRequest, PutObjectResult> getPutCallback(){
        UICallback<PutObjectRequest, PutObjectResult> callback = new UICallback<PutObjectRequest, PutObjectResult>(uIDispatcher) {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());
                String object = request.getObjectKey();
                String ETag = result.getETag();
                String requestid = result.getRequestId();
                String callback = result.getServerCallbackReturnBody();
                // No separator is inserted: a domain D and a key K give DK.
                String imageUrl = String.format("%s%s", domain, objectKey);
                LogUtils.e("devlog", "imageUrl = " + imageUrl);
                LogUtils.e("devlog", String.format("Bucket: %s\nObject: %s\nETag: %s\nRequestId: %s\nCallback: %s", "", object, ETag, requestid, callback));

                // The parent handling runs before the caller is told of completion.
                super.onSuccess(request, result);

                if (mCallBack != null) {
                    mCallBack.onComplete(objectKey, imageUrl);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // If both exceptions are present, info ends up as the service exception text,
                // because it is assigned second.
                String info = "";
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }

                String outputinfo = new String(info);
                LogUtils.e("devlog", "Failure : " + outputinfo);
                // The parent failure handling runs before mCallBack.onFail.
                super.onFailure(request, clientExcepion, serviceException);

                if (mCallBack != null) {
                    mCallBack.onFail();
                }
            }
        };
        return callback;
    }

    /**
     * Callers get exactly one of these per upload path shown: onFail for a settings failure, a
     * missing file or a put failure, and otherwise onComplete.
     */
    public interface UploadCallBack {
        /**
         * 上传失败
         */
        void onFail();

        /**
         * 上传完成
         *
         * @param objectkey 返回objectkey
         * @param imgUrl    返回OOS图片URL地址(格式 : domain + objectkey)
         */
        void onComplete(String objectkey, String imgUrl);
    }
}

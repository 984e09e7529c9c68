/*
 * Wraps every backend call of the app in one process-wide object. Each public method packs its
 * arguments into a string map and passes it to a private postRequest, which prefixes the path with
 * Constants.API_HOST, wraps the response class and the caller's callback in a ResponseListener,
 * and queues the request on Volley. Form requests go to the queue shared from DamiTVAPP, while
 * file uploads go to a separate multipart queue built in the constructor. Requests are tagged with
 * the simple class name of the Context most recently passed to getInstance, so cancel(context)
 * drops what that screen queued. Login carries the side effects: LoginResultCallback stores the
 * returned user and queues the push-token, gift, room, detail, IM and video-config requests before
 * notifying the caller.
 */
package com.zenraro.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ds.xmpp.XMPPConfigureInfo;
import com.google.gson.Gson;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.config.Constants;
import com.zenraro.http.rs.ActiveInfoResultList;
import com.zenraro.http.rs.AdCateResultList;
import com.zenraro.http.rs.AdResultList;
import com.zenraro.http.rs.AddUpResult;
import com.zenraro.http.rs.AlbumListResult;
import com.zenraro.http.rs.AlbumResult;
import com.zenraro.http.rs.AnchorInfoResult;
import com.zenraro.http.rs.AnchorResultList;
import com.zenraro.http.rs.AnchorVideoListResult;
import com.zenraro.http.rs.AuthTypeResultList;
import com.zenraro.http.rs.BankInfoResult;
import com.zenraro.http.rs.BgImageResult;
import com.zenraro.http.rs.CallInfoResult;
import com.zenraro.http.rs.ChallengeResult;
import com.zenraro.http.rs.CheckinResult;
import com.zenraro.http.rs.CloudVideoResultList;
import com.zenraro.http.rs.CommentResult;
import com.zenraro.http.rs.CommentResultList;
import com.zenraro.http.rs.EndCallResult;
import com.zenraro.http.rs.EndLiveAfterInfoResult;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.http.rs.FousLiveListResult;
import com.zenraro.http.rs.FsConfigResult;
import com.zenraro.http.rs.GetNoticeResult;
import com.zenraro.http.rs.GiftResultList;
import com.zenraro.http.rs.GiveGiftResult;
import com.zenraro.http.rs.GoddessIndexResultList;
import com.zenraro.http.rs.GoddessNewsResultList;
import com.zenraro.http.rs.GoddessStoryDetailResult;
import com.zenraro.http.rs.GuessYouLikeResultList;
import com.zenraro.http.rs.HotActivityResult;
import com.zenraro.http.rs.LiveInfoResult;
import com.zenraro.http.rs.LiveVideoResult;
import com.zenraro.http.rs.LiveVideoResultList;
import com.zenraro.http.rs.MessageResultList;
import com.zenraro.http.rs.MessageTypeResult;
import com.zenraro.http.rs.NearFriendResultList;
import com.zenraro.http.rs.OrderDetailResult;
import com.zenraro.http.rs.OrderRecordResultList;
import com.zenraro.http.rs.OrderResult;
import com.zenraro.http.rs.PaperDetailResult;
import com.zenraro.http.rs.PaperListResult;
import com.zenraro.http.rs.PushTokenResult;
import com.zenraro.http.rs.QiNiuResult;
import com.zenraro.http.rs.RandomServerInfoResult;
import com.zenraro.http.rs.RankResultList;
import com.zenraro.http.rs.RechargeTypeResultList;
import com.zenraro.http.rs.RecommentTagResultList;
import com.zenraro.http.rs.Result;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.StartCallResult;
import com.zenraro.http.rs.TagResultList;
import com.zenraro.http.rs.UpdateVersionResult;
import com.zenraro.http.rs.UserCompleteInfoResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.http.rs.UserResultList;
import com.zenraro.http.rs.VerifiedAnchorResult;
import com.zenraro.http.rs.VideoCallDetailResult;
import com.zenraro.http.rs.VideoCallListResult;
import com.zenraro.http.rs.VideoChatLoginInfoRequest;
import com.zenraro.http.rs.VideoInfoResult;
import com.zenraro.http.rs.VideoResultList;
import com.zenraro.http.rs.VideoRoomResult;
import com.zenraro.http.rs.WxPayInfoResult;
import com.zenraro.http.rs.XmppConfigResult;
import com.zenraro.http.rs.XmppInfoResult;
import com.zenraro.model.Gift;
import com.zenraro.model.PushToken;
import com.zenraro.model.User;
import com.zenraro.ngn.NgnUtils;
import com.zenraro.ngn.SipConfig;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.xmpp.XmppHandler;
import com.norrofen.NorroFenEngine;
import com.norrofen.model.NorroFenConfig;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every endpoint method only builds a form and queues it, then returns. The parsed result reaches
 * the caller later through the callback, so no method here returns data directly.
 */
public class Request {

    /**
     * Log tag used by postRequest when it logs each outgoing URL.
     */
    private static final String TAG = Request.class.getSimpleName();
    /**
     * The single shared instance, created on the first getInstance call and never cleared by this
     * class.
     */
    private static Request sRequest;

    /**
     * Holds the application context rather than the caller's, so the long-lived singleton does not
     * keep the first Activity alive.
     */
    private Context mContext;
    /**
     * Taken from DamiTVAPP rather than created here, so any stop or cancel on it also reaches
     * every other user of that queue.
     */
    private RequestQueue mRequestQueue;
    /**
     * Separate queue built on a MultiPartStack. Only the multipart postRequest adds to it, so
     * uploads do not wait behind ordinary form requests.
     */
    private RequestQueue mFileRequestQueue;

    /**
     * Form keys reused by the endpoint methods. Several methods spell the same keys as literals
     * instead, and both spellings reach the server identically.
     */
    private static final String CID = "cid";
    private static final String UID = "uid";
    private static final String PID = "pid";
    private static final String AID = "aid";
    private static final String OID = "oid";
    private static final String CONTENT = "content";
    private static final String CATE_ID = "cate_id";
    private static final String TYPE = "type";
    private static final String ID = "id";

    /**
     * Tag stamped on every request queued through the tagged postRequest overloads. It is
     * overwritten by each getInstance or setRequestTag call, so the latest caller wins.
     */
    private String mRequestTag;

    /**
     * Package-private, so other classes in com.zenraro.http can build paging forms with the same
     * keys.
     */
    static final String LIMIT = "limit";
    static final String OFFSET = "offset";

    static final String ORDER = "order";

    /**
     * Creates the instance lazily and then re-tags it on every call. The returned object is the
     * same for all callers, and only the tag differs between calls.
     */
    public static Request getInstance(Context context) {

        if (sRequest == null) {
            sRequest = new Request(context);
        }
        // For example, if screen A calls getInstance and then screen B does, requests queued
        // afterwards carry B's class name, and cancel(A) no longer matches them.
        sRequest.setRequestTag(context.getClass().getSimpleName());
        return sRequest;
    }

    /**
     * Lets a caller choose the tag directly. This affects every request queued afterwards, whoever
     * sends it.
     */
    public void setRequestTag(String tag) {
        mRequestTag = tag;
    }

    private Request(Context context) {
        // Any Context works as the argument, because only its application context is kept.
        mContext = context.getApplicationContext();
        MultiPartStack that = new MultiPartStack();
        mFileRequestQueue = Volley.newRequestQueue(context, that, 1);
        // Relies on DamiTVAPP having created its queue before the first getInstance call. If it
        // were still null here, every later form request would fail when it is added.
        mRequestQueue = DamiTVAPP.getInstance().mRequestQueue;
    }

    /**
     * Volley cancels by tag equality, so only requests tagged with this Context's exact simple
     * class name are dropped. Requests queued while another tag was set keep running.
     */
    public void cancel(Context context) {
        mRequestQueue.cancelAll(context.getClass().getSimpleName());
        mFileRequestQueue.cancelAll(context.getClass().getSimpleName());
    }

    /**
     * Stops both queues, including the app-wide one owned by DamiTVAPP. The singleton keeps these
     * stopped queues, so requests added afterwards wait until the queues are started again.
     */
    public void terminate() {
        mRequestQueue.stop();
        mFileRequestQueue.stop();
    }

    /**
     * Fire-and-forget variant: it passes a null callback and sets no tag, so nothing is reported
     * back and cancel cannot match the request.
     */
    private <T, V extends Result<T>> void postRequest2(String type, Map<String, String> requestBody, Class<V> clazz) {
        DamitvRequest<T, V> gameShowRequest = new DamitvRequest<T, V>(mContext, Constants.API_HOST + type, requestBody,
                new ResponseListener(clazz, null));
        mRequestQueue.add(gameShowRequest);
    }

    /**
     * T is the payload type carried by the Result subclass V. clazz tells ResponseListener which
     * class to parse the response into, and the callback then receives that parsed V.
     */
    private <T, V extends Result<T>> void postRequest(String type, Map<String, String> requestBody, Class<V> clazz,
            ResultCallback<V> callback) {
        // Logs the full URL at error level on every call, which makes each request visible in
        // filtered logs.
        LogUtils.e(TAG, Constants.API_HOST + type);
        DamitvRequest<T, V> gameShowRequest = new DamitvRequest<T, V>(mContext, Constants.API_HOST + type, requestBody,
                new ResponseListener(clazz, callback));
        // The tag must be set before adding, otherwise cancel(context) cannot find the request.
        gameShowRequest.setTag(mRequestTag);
        mRequestQueue.add(gameShowRequest);
    }

    /**
     * Sends the form fields plus one file under the part name given by name. It goes through the
     * upload queue and sets no tag, so cancel does not reach uploads.
     */
    private <T, V extends Result<T>> void postRequest(String type, Map<String, String> requestBody, String name,
            File file, Class<V> clazz, ResultCallback<V> callback) {
        MultiPartRequest<T, V> request = new MultiPartRequest<>(mContext, Constants.API_HOST + type, requestBody,
                new ResponseListener(clazz, callback));
        request.addFile(name, file);
        mFileRequestQueue.add(request);
    }

    /**
     * The password is optional: userpwd is added only when StringUtils.isEmpty reports it as
     * non-empty, so a bare mobile check sends a single field.
     */
    public void checkMobileAndPwd(String mobile, String userpwd, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        if (!StringUtils.isEmpty(userpwd))
            map.put("userpwd", String.valueOf(userpwd));
        postRequest("/user/check_mob_register", map, SimpleResult.class, callback);
    }

    /**
     * The numeric type is sent as its decimal string, e.g. 2 becomes "2".
     */
    public void sendSMSToMobile(String mobile, int type, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("type", String.valueOf(type));
        postRequest("/send_sms/send", map, SimpleResult.class, callback);
    }

    /**
     * All five values are forwarded as given. No local comparison of userpwd with con_userpwd
     * happens here, so the server alone decides whether they match.
     */
    public void checkCodeAndSave(String mobile, String type, String code, String userpwd, String con_userpwd,
            ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("type", type);
        map.put("code", code);
        map.put("userpwd", userpwd);
        map.put("con_userpwd", con_userpwd);
        postRequest("/send_sms/check_code_and_save", map, SimpleResult.class, callback);
    }

    /**
     * The number to check travels under the key "mobile", the same key the SMS send call uses.
     */
    public void checkSMSCode(String send_no, String code, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", send_no);
        map.put("code", code);
        postRequest("/send_sms/check_code", map, SimpleResult.class, callback);
    }

    /**
     * Builds the login form from the User plus the Umeng app key and the device registration id.
     * The response is routed through LoginResultCallback, which stores the user and starts the
     * post-login requests before the caller's callback runs.
     */
    public void login(User user, ResultCallback<UserResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        String username = user.getUsername();
        // The username is sent under "mobile", so phone logins and third-party logins share one
        // key.
        map.put("mobile", username);
        map.put("userpwd", user.getUserpwd());
        map.put("type", user.getType());
        map.put("openid", user.getOpenid());
        map.put("sso_type", user.getSso_type());
        map.put("nick", user.getNick());
        map.put("sex", user.getSex());
        map.put("head_image_url", user.getHead_image_url());
        map.put("umeng_app_key", AndroidUtils.getUmengAppKey(mContext));
        // The registration id is read at login time, so the server gets whatever UmengRegistrar
        // holds at that moment.
        String device_token = UmengRegistrar.getRegistrationId(mContext);
        LogUtils.d("xx", "device_token = " + device_token);
        map.put("umeng_device_token", device_token);
        // mi_uid is the only field guarded by a null check. All the other User fields are put into
        // the map even when their getters return null.
        if (user.getMi_uid() != null) {
            map.put("mi_uid", user.getMi_uid());
        }
        postRequest("/user/login", map, UserResult.class, new LoginResultCallback(callback, user));
    }

    /**
     * Inner rather than static, so the chained requests can call the enclosing Request's methods
     * and read its mContext.
     */
    class LoginResultCallback implements ResultCallback<UserResult> {

        ResultCallback<UserResult> callback;
        /**
         * Starts as the User submitted for login. On success it is replaced by the merged server
         * user, whose uid getAnchorHouseForLogin then uses.
         */
        private User mUser;

        public LoginResultCallback(ResultCallback<UserResult> c, User user) {
            callback = c;
            mUser = user;
        }

        /**
         * Remembers the response so the wrapped callback receives exactly what the server
         * returned.
         */
        private UserResult userResult;

        @Override
        public void onCallback(UserResult result) {
            // The result code is recorded for every response, success or failure, before the
            // success check.
            DamiTVAPP.getInstance().loginCode = result.getResult_code();
            userResult = result;
            if (result.isSuccess()) {
                LogUtils.d("~~~~~ business server login success");
                // The server's user object is the one kept. The next four setters copy username,
                // userpwd, openid and type from the submitted user, so the stored user keeps the
                // login credentials whatever the response contained.
                User user = result.getResult_data();
                user.setUsername(mUser.getUsername());
                user.setUserpwd(mUser.getUserpwd());
                user.setOpenid(mUser.getOpenid());
                user.setType(mUser.getType());
                mUser = user;
                // The user must be stored in both places before the follow-ups below, because
                // getUserDetailInfo reads it back from Controller.
                DamiTVAPP.getInstance().setUser(user);
                Controller.getInstance(mContext).setUser(user);

                // Each follow-up only queues its request here. Their responses arrive
                // independently and in no fixed order, and the detail-info response later replaces
                // the user stored just above.
                LogUtils.d("~~~~~ fetch push token");
                loadPushTokenForLogin(user);
                LogUtils.d("~~~~~ fetch gift");
                getGiftForLogin();
                LogUtils.d("~~~~~ fetch Anchor House");
                getAnchorHouseForLogin();
                LogUtils.d("~~~~~ fetch Current Login User info");
                getUserDetailInfo();
                LogUtils.d("~~~~~ fetch IM server info ");
                loginXmpp();
                // The video config is requested only when DamiTVAPP.disableNgnModule is false.
                if (!DamiTVAPP.disableNgnModule) {
                    LogUtils.d("~~~~~ fetch romdon Video Config");
                    getFsConfig(user.getUid());
                }
            }
            // The caller is notified for failures as well as successes. On success the follow-ups
            // have only been queued at this point, so the caller cannot assume push token, gifts
            // or IM are ready.
            if (callback != null) {
                callback.onCallback(userResult);
            }
        }

        /**
         * Fetches SIP registration details, keeps them in DamiTVAPP.mSigConfig and registers them
         * through NgnUtils with false as the second argument. A failed response is dropped without
         * a message.
         */
        private void getMySipLoginInfo() {
            getSipLoginInfo(new ResultCallback<VideoChatLoginInfoRequest>() {
                @Override
                public void onCallback(VideoChatLoginInfoRequest result) {
                    if (result.isSuccess()) {
                        SipConfig sipConfig = result.getResult_data();
                        DamiTVAPP.getInstance().mSigConfig = sipConfig;
                        NgnUtils.getInstance().register(sipConfig, false);
                    }
                }
            });
        }

        /**
         * 登录XMPP
         */
        private void loginXmpp() {
            // Going through getInstance with mContext also sets the shared request tag to the
            // application context's class name, so requests queued afterwards carry that tag until
            // another caller re-tags them.
            Request.getInstance(mContext).getXmppInfo(new ResultCallback<XmppConfigResult>() {
                @Override
                public void onCallback(XmppConfigResult result) {
                    // A failed IM config response is ignored silently, and login still counts as
                    // successful for the caller.
                    if (result.isSuccess()) {
                        LogUtils.d("~~~~~ fetch IM server info success");
                        XMPPConfigureInfo xmppInfo = result.getResult_data();
                        //登录IM
                        LogUtils.d("~~~~~ do IM login");
                        // The configuration is handed to XmppHandler.getInstance, and the returned
                        // handler is not kept here.
                        XmppHandler.getInstance(xmppInfo);
                    }
                }
            });
        }

        /**
         * 获取更多用户信息
         */
        private void getUserDetailInfo() {
            // Reads the user that onCallback has just stored, so this must run after
            // Controller.setUser there. Otherwise the uid would come from a previous or missing
            // user.
            Controller controller = Controller.getInstance(mContext);
            final User loginUser = controller.getUser();

            String uid = loginUser.getUid();
            // On success this replaces the stored user, in both DamiTVAPP and Controller, with the
            // detail user; DamiTVAPP.setUser keeps the login details the detail user lacks.
            Request.this.loadDetailInfo(uid, new ResultCallback<UserResult>() {
                @Override
                public void onCallback(UserResult result) {
                    if (result.isSuccess()) {
                        LogUtils.d("~~~~~ fetch Current Login User info success");
                        User user = result.getResult_data();
                        DamiTVAPP.getInstance().setUser(user);
                        controller.setUser(user);
                    }
                }
            });
        }

        /**
         * Stores the publish URL and CDN in SpUtils for later live streaming. A network error
         * shows the short network hint from resources, and any other failure shows the server
         * message as a long toast.
         */
        public void loadPushTokenForLogin(User user) {
            Request.this.loadPushToken(user.getUid(), new ResultCallback<PushTokenResult>() {

                @Override
                public void onCallback(PushTokenResult tokenResulte) {
                    if (tokenResulte.isSuccess()) {
                        LogUtils.d("~~~~~ fetch push token success");
                        PushToken result_data = tokenResulte.getResult_data();
                        String liveUrl = result_data.getPublish_url();
                        String cdn = result_data.getCdn();
                        SpUtils.setLiveUrl(liveUrl);
                        SpUtils.setCdn(cdn);
                    } else if (tokenResulte.isNetworkErr()) {
                        ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(mContext, tokenResulte.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        }

        /**
         * Caches the whole gift list as one JSON string built by Gson. Readers of SpUtils must
         * parse it back as a list of Gift. Any failure, network or server, shows the server
         * message as a long toast.
         */
        public void getGiftForLogin() {
            // The arguments are positional: getGiftList takes limit first and offset second.
            Request.this.getGiftList(0, 100, new ResultCallback<GiftResultList>() {

                @Override
                public void onCallback(GiftResultList result) {

                    if (result.isSuccess()) {
                        LogUtils.d("~~~~~ fetch gift success");
                        List<Gift> gifts = result.getResult_data();
                        Gson gson = new Gson();
                        SpUtils.setGiftList(gson.toJson(gifts));
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        }

        /**
         * Uses mUser's uid. After a successful login this is the uid from the server's user, not
         * the submitted one.
         */
        public void getAnchorHouseForLogin() {
            Request.this.getAnchorHouse(mUser.getUid(), new ResultCallback<LiveInfoResult>() {

                @Override
                public void onCallback(LiveInfoResult result) {
                    if (result.isSuccess()) {
                        LogUtils.d("~~~~~ fetch Anchor House success");
                        User liveInfo = result.getLiveInfo();
                        String share_url = liveInfo.getShare_url();
                        String title = liveInfo.getTitle();
                        String image_url = liveInfo.getImage_url();
                        // Of the fields read above, only the share URL is persisted.
                        SpUtils.setLiveSharedUrl(share_url);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Same one-key form as loadDetailInfo, but sent to the simple-info endpoint.
     */
    public void loadSimpleInfo(String uid, ResultCallback<UserResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/user/simple_info", map, UserResult.class, callback);
    }

    /**
     * Also used by LoginResultCallback to refresh the stored user right after login.
     */
    public void loadDetailInfo(String uid, ResultCallback<UserResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/user/detail_info", map, UserResult.class, callback);
    }

    /**
     * Paging form: limit is the page size and offset the starting position, both sent as decimal
     * strings.
     */
    public void loadFollowList(String uid, int limit, int offset, ResultCallback<UserResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/user/follow_list", map, UserResultList.class, callback);
    }

    /**
     * Same paging shape as loadFollowList, aimed at the fans list endpoint.
     */
    public void loadFanSiList(String uid, int limit, int offset, ResultCallback<UserResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/user/fansi_list", map, UserResultList.class, callback);
    }

    /**
     * The state query, addFollow and cancleFollow all return FocusStateResultList, so a screen can
     * refresh its follow button from any of the three responses.
     */
    public void loadFocusState(String to_uid, ResultCallback<FocusStateResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("to_uid", to_uid);
        postRequest("/user/focus_state", map, FocusStateResultList.class, callback);
    }

    public void addFollow(String to_uid, ResultCallback<FocusStateResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("to_uid", to_uid);
        postRequest("/user/add_follow", map, FocusStateResultList.class, callback);
    }

    public void cancleFollow(String to_uid, ResultCallback<FocusStateResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("to_uid", to_uid);
        postRequest("/user/cancle_follow", map, FocusStateResultList.class, callback);
    }

    /**
     * Sends the full editable profile. All eleven keys are put even when the User getters return
     * null.
     */
    public void updateInfo(User user, ResultCallback<UserCompleteInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("nick", user.getNick());
        map.put("sex", user.getSex());
        map.put("birthday", user.getBirthday());
        map.put("head_image_url", user.getHead_image_url());
        map.put("province", user.getProvince());
        map.put("city", user.getCity());
        map.put("signature", user.getSignature());
        map.put("tag", user.getTag());
        map.put("get_notice", user.getGet_notice());
        map.put("character", user.getCharacter());
        map.put("profession", user.getProfession());
        postRequest("/user/update_info", map, UserCompleteInfoResult.class, callback);
    }

    /**
     * Hits the same update endpoint with only the four first-run fields, so the other profile
     * fields are absent from the form.
     */
    public void updateFirstInfo(User user, ResultCallback<UserCompleteInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("nick", user.getNick());
        map.put("sex", user.getSex());
        map.put("birthday", user.getBirthday());
        map.put("head_image_url", user.getHead_image_url());
        postRequest("/user/update_info", map, UserCompleteInfoResult.class, callback);
    }

    /**
     * Same endpoint again, carrying only the tag string.
     */
    public void updateTagInfo(User user, ResultCallback<UserCompleteInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag", user.getTag());
        postRequest("/user/update_info", map, UserCompleteInfoResult.class, callback);
    }

    public void loadRecommentTag(ResultCallback<RecommentTagResultList> callback) {
        // Passes a null map instead of an empty one, and DamitvRequest receives it as is.
        postRequest("/tag/get_recomment_tag", null, RecommentTagResultList.class, callback);
    }

    /**
     * 主播修改直播间
     *
     * @param uid
     * @param title
     * @param imageUrl
     * @param orientation 直播方向：0竖屏 1横屏
     * @param callback
     */
    public void updateAnchorHouse(String uid, String title, String imageUrl, String orientation, String cate_id,
            ResultCallback<SimpleResult> callback) {
        // cate_id is sent alongside the documented parameters. All five keys go out on every call.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("title", title);
        map.put("image_url", imageUrl);
        map.put("orientation", orientation);
        map.put("cate_id", cate_id);
        postRequest("/anchor/update_house_info", map, SimpleResult.class, callback);
    }

    /**
     * 获取当前正在直播的房间信息
     *
     * @param uid
     * @param callback
     */
    public void getAnchorHouse(String uid, ResultCallback<LiveInfoResult> callback) {
        // Also called once after login, by getAnchorHouseForLogin, to cache the room's share URL.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/anchor/get_last_house_info", map, LiveInfoResult.class, callback);
    }

    /**
     * The response carries the publish URL and CDN that loadPushTokenForLogin stores in SpUtils.
     */
    public void loadPushToken(String uid, ResultCallback<PushTokenResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/anchor/get_push_token", map, PushTokenResult.class, callback);
    }

    public void entryHouseInfo(String uid, ResultCallback<LiveInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/anchor/entry_house_info", map, LiveInfoResult.class, callback);
    }

    /**
     * beat_status is forwarded unchanged; no values are checked here.
     */
    public void loadHouseInfo(String uid, String beat_status, ResultCallback<LiveInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("beat_status", beat_status);
        postRequest("/anchor/get_house_info", map, LiveInfoResult.class, callback);
    }

    /**
     * The cdn and send_notice strings are passed through as given. The response type is
     * XmppInfoResult, not a plain status.
     */
    public void startLive(String uid, String cdn, String send_notice, ResultCallback<XmppInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("cdn", cdn);
        map.put("send_notice", send_notice);
        postRequest("/anchor/start_live", map, XmppInfoResult.class, callback);
    }

    /**
     * is_video is an int sent as its decimal string.
     */
    public void endLive(String uid, int is_video, ResultCallback<EndLiveAfterInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("is_video", String.valueOf(is_video));
        postRequest("/anchor/end_live", map, EndLiveAfterInfoResult.class, callback);
    }

    /**
     * Lists followed anchors through the anchor endpoint, whereas loadFocusUserVideo lists their
     * videos through the video endpoint.
     */
    public void loadFocusList(String uid, int limit, int offset, ResultCallback<FousLiveListResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/anchor/get_focus_list", map, FousLiveListResult.class, callback);
    }

    /**
     * Extends the focus paging form with src_type and cycle, both always sent.
     */
    public void loadFocusUserVideo(String uid, int limit, int offset, int src_type, int cycle,
            ResultCallback<FousLiveListResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        map.put("src_type", String.valueOf(src_type));
        map.put("cycle", String.valueOf(cycle));
        postRequest("/video/follow_user_vlist", map, FousLiveListResult.class, callback);
    }

    /**
     * project_type goes out as given along with the paging pair.
     */
    public void loadAdCate(String project_type, int limit, int offset, ResultCallback<AdCateResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("project_type", project_type);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/advertising/get_ad_cate", map, AdCateResultList.class, callback);
    }

    /**
     * ad_position_sign selects the ad slot; here it is always sent, unlike in the list loaders
     * below.
     */
    public void loadAdList(String ad_position_sign, int limit, int offset, ResultCallback<AdResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ad_position_sign", ad_position_sign);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/advertising/get_ad_list", map, AdResultList.class, callback);
    }

    /**
     * Takes offset before limit, the reverse of most paging methods here, so arguments must be
     * passed in this order.
     */
    public void loadLiveList(int offset, int limit, int order_type, int order_sort, String ad_position_sign,
            int verified_anchor, ResultCallback<LiveVideoResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(OFFSET, String.valueOf(offset));
        map.put(LIMIT, String.valueOf(limit));
        map.put("order_type", String.valueOf(order_type));
        map.put("order_sort", String.valueOf(order_sort));
        map.put("verified_anchor", String.valueOf(verified_anchor));

        // The ad slot key is added only for a non-empty sign, so plain lists carry no ad position.
        if (!TextUtils.isEmpty(ad_position_sign)) {
            map.put("ad_position_sign", ad_position_sign);
        }
        postRequest("/anchor/get_live_list", map, LiveVideoResultList.class, callback);
    }

    /**
     * Base overload: no cycle, src_type or cate_id keys are sent, and the server applies whatever
     * it does when they are absent.
     */
    public void loadVideoList(int offset, int limit, int sort, int desc, String ad_position_sign, String activity_id,
            ResultCallback<LiveVideoResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(OFFSET, String.valueOf(offset));
        map.put(LIMIT, String.valueOf(limit));
        map.put("sort", String.valueOf(sort));
        map.put("desc", String.valueOf(desc));
        if (!TextUtils.isEmpty(ad_position_sign)) {
            map.put("ad_position_sign", ad_position_sign);
        }
        if (!TextUtils.isEmpty(activity_id)) {
            map.put("activity_id", activity_id);
        }
        postRequest("/video/get_list", map, LiveVideoResultList.class, callback);
    }

    /**
     * Adds cycle and src_type unconditionally. The two optional string filters keep their
     * non-empty checks.
     */
    public void loadVideoList(int offset, int limit, int sort, int desc, String ad_position_sign, String activity_id,
            int cycle, int src_type, ResultCallback<LiveVideoResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(OFFSET, String.valueOf(offset));
        map.put(LIMIT, String.valueOf(limit));
        map.put("sort", String.valueOf(sort));
        map.put("desc", String.valueOf(desc));
        if (!TextUtils.isEmpty(ad_position_sign)) {
            map.put("ad_position_sign", ad_position_sign);
        }
        if (!TextUtils.isEmpty(activity_id)) {
            map.put("activity_id", activity_id);
        }
        map.put("cycle", String.valueOf(cycle));
        map.put("src_type", String.valueOf(src_type));
        postRequest("/video/get_list", map, LiveVideoResultList.class, callback);
    }

    /**
     * Adds cate_id, but only when it is non-empty. This differs from saveVideoData, which always
     * sends it.
     */
    public void loadVideoList(int offset, int limit, int sort, int desc, String ad_position_sign, String activity_id,
            int cycle, int src_type, String cate_id, ResultCallback<LiveVideoResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(OFFSET, String.valueOf(offset));
        map.put(LIMIT, String.valueOf(limit));
        map.put("sort", String.valueOf(sort));
        map.put("desc", String.valueOf(desc));
        if (!TextUtils.isEmpty(ad_position_sign)) {
            map.put("ad_position_sign", ad_position_sign);
        }
        if (!TextUtils.isEmpty(activity_id)) {
            map.put("activity_id", activity_id);
        }
        if (!TextUtils.isEmpty(cate_id)) {
            map.put(CATE_ID, cate_id);
        }
        map.put("cycle", String.valueOf(cycle));
        map.put("src_type", String.valueOf(src_type));
        postRequest("/video/get_list", map, LiveVideoResultList.class, callback);
    }

    /**
     * Looks up one video by vid.
     */
    public void videoDetail(String vid, ResultCallback<LiveVideoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("vid", vid);
        postRequest("/video/detail", map, LiveVideoResult.class, callback);
    }

    /**
     * Paging pair plus the uid whose best-of-week videos are wanted.
     */
    public void loadBestWeekVideo(int offset, int limit, String uid, ResultCallback<LiveVideoResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(OFFSET, String.valueOf(offset));
        map.put(LIMIT, String.valueOf(limit));
        map.put("uid", uid);
        postRequest("/video/get_best_week_video", map, LiveVideoResultList.class, callback);
    }

    public void loadHotActivity(ResultCallback<HotActivityResult> callback) {
        // Like loadRecommentTag, it passes a null map rather than an empty one.
        postRequest("/hot_activity", null, HotActivityResult.class, callback);
    }

    /**
     * Asks the server for an image upload token tied to the given object key.
     */
    public void getImgToken(String key, ResultCallback<QiNiuResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        postRequest("/upload/get_img_token", map, QiNiuResult.class, callback);
    }

    /**
     * Same as getImgToken but for video uploads. The key presumably matches the one later given to
     * saveVideoData.
     */
    public void getVideoToken(String key, ResultCallback<QiNiuResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        postRequest("/upload/get_video_token", map, QiNiuResult.class, callback);
    }

    /**
     * Registers an uploaded video with the server by its key and persistentId.
     */
    public void saveVideoData(String key, String persistentId, String title, String duration, String image_url,
            String size, String orientation, String activity_id, String cate_id,
            ResultCallback<LiveVideoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        map.put("persistentId", persistentId);
        map.put("title", title);
        map.put("duration", duration);
        map.put("image_url", image_url);
        map.put("size", size);
        // activity_id is optional and is omitted when empty. cate_id below is always sent, even
        // when null.
        if (!StringUtils.isEmpty(activity_id)) {
            map.put("activity_id", activity_id);
        }
        map.put("orientation", orientation);
        map.put(CATE_ID, cate_id);
        postRequest("/upload/save_video_data", map, LiveVideoResult.class, callback);
    }

    /**
     * 排行榜首页
     *
     */
    public void loadRankingIndex(int type, int cycle, int limit, int offset, ResultCallback<RankResultList> callback) {
        // TYPE and cycle are forwarded as decimal strings together with the paging pair.
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, String.valueOf(type));
        map.put("cycle", String.valueOf(cycle));
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/ranking/index", map, RankResultList.class, callback);
    }

    /**
     * 猜你喜欢
     *
     */
    public void loadGuessYouLike(int limit, int offset, ResultCallback<GuessYouLikeResultList> callback) {
        // Pure paging request; the server decides what to recommend.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/recommend/guess_you_like", map, GuessYouLikeResultList.class, callback);
    }

    /**
     * 查询附近的人
     *
     */
    public void loadClosest(int limit, int offset, ResultCallback<NearFriendResultList> callback) {
        // Pure paging request; no location is sent from here.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/recommend/get_closest", map, NearFriendResultList.class, callback);
    }

    /**
     * 用户认证
     *
     */
    public void checkVerified(String uid, ResultCallback<VerifiedAnchorResult> callback) {
        // Single uid lookup returning the verification state.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/user/check_verified", map, VerifiedAnchorResult.class, callback);
    }

    /**
     * 用户认证
     *
     */
    public void verified(String uid, String full_name, String id_card, String card_photo1, String card_photo2,
            String phone, String bk_url, String zp_url, String type_id, ResultCallback<SimpleResult> callback) {
        // phone is sent under the key "mobile". The two card photos and the bk_url and zp_url
        // values are passed through as strings, normally URLs from earlier uploads.
        Map<String, String> map = new HashMap<String, String>();
        map.put("full_name", full_name);
        map.put("id_card", id_card);
        map.put("card_photo1", card_photo1);
        map.put("card_photo2", card_photo2);
        map.put("bk_url", bk_url);
        map.put("zp_url", zp_url);
        map.put("mobile", phone);
        map.put("type_id", type_id);
        postRequest("/user/verified", map, SimpleResult.class, callback);
    }

    /**
     * Fetches the video config and, on success, overrides parts of it before handing it to
     * NorroFenEngine. A failed response is ignored without any message.
     */
    public void getFsConfig(String uid) {
        getFsConfigInfo(uid, new ResultCallback<FsConfigResult>() {

            @Override
            public void onCallback(FsConfigResult result) {
                // A failed response does nothing at all, so the engine keeps whatever
                // configuration it had before.
                if (result.isSuccess()) {
                    LogUtils.d("~~~~~ fetch romdon Video Config success");
                    NorroFenConfig info = result.getResult_data();
                    LogUtils.e("sip", info.toString());

                    // 保存Sip 配置
                    info.setVideoSizeType(13);
                    info.setVideoFps(15);
                    // 1024 * 300 gives 307200.
                    info.setVideoBitRate(1024 * 300);
                    // The SipConfig built from the config's uid and password replaces any earlier
                    // DamiTVAPP.mSigConfig, including one set by getMySipLoginInfo.
                    SipConfig sipConfig = new SipConfig(info.getUid(), info.getPassword());
                    // Uses the same value 13 that is passed to setVideoSizeType and
                    // changeVideoSize. These are three separate literals, so all of them must be
                    // changed together.
                    Controller.getInstance(mContext).configType = 13;
                    DamiTVAPP.getInstance().mSigConfig = sipConfig;

                    // Order matters: debug flag, transport, setConfig, then changeVideoSize, and
                    // register last, so registration runs with the adjusted configuration.
                    NorroFenEngine.getInstance().setDebug(true);
                    info.setTransport("tcp");
                    NorroFenEngine.getInstance().setConfig(info);
                    NorroFenEngine.getInstance().changeVideoSize(13);
                    NorroFenEngine.getInstance().register();
                }

            }
        });
    }

    /**
     * 女神风采首页
     *
     */
    public void getGoddessIndex(int limit, int offset, ResultCallback<GoddessIndexResultList> callback) {

        // Paging pair only.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/goddess/index", map, GoddessIndexResultList.class, callback);
    }

    /**
     * Paging pair only, aimed at the news list.
     */
    public void getGoddessNews(int limit, int offset, ResultCallback<GoddessNewsResultList> goddessNewsCallback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/goddess/news_list", map, GoddessNewsResultList.class, goddessNewsCallback);
    }

    /**
     * The news id travels under the generic key "id".
     */
    public void getGoddessNewsDetail(String newsId, ResultCallback<GoddessStoryDetailResult> goddessNewsCallback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(ID, newsId);
        postRequest("/goddess/news_detail", map, GoddessStoryDetailResult.class, goddessNewsCallback);
    }

    /**
     * Always sends pid, even empty. addComment, by contrast, omits pid unless it parses to a
     * positive number.
     */
    public void getCommentList(int limit, int offset, String type, String top_id, String pid,
            ResultCallback<CommentResultList> goddessNewsCallback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        map.put(TYPE, type);
        map.put("top_id", top_id);
        map.put(PID, pid);
        postRequest("/comment/get_comment_list", map, CommentResultList.class, goddessNewsCallback);
    }

    /**
     * 加入评论
     *
     * @param type
     * @param top_id
     * @param content
     * @param pid
     * @param addCommentCallback
     */
    public void addComment(String type, String top_id, String content, String pid,
            ResultCallback<CommentResult> addCommentCallback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, type);
        map.put("top_id", top_id);
        map.put(CONTENT, content);
        // For example, pid "15" is sent as a reply target, while "0" is left out. How non-numeric
        // text is treated depends on StringUtils.toInt.
        if (StringUtils.toInt(pid) > 0)
            map.put(PID, pid);
        postRequest("/comment/add", map, CommentResult.class, addCommentCallback);
    }

    /**
     * Sends both the anchor uid and oid every call.
     */
    public void getAnchorInfo(String uid, String oid, ResultCallback<AnchorInfoResult> anchorInfoCallback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        map.put(OID, oid);
        postRequest("/anchor/get_anchor_info", map, AnchorInfoResult.class, anchorInfoCallback);
    }

    /**
     * 点赞
     *
     * @param type       0,直播回放 1,评论 2,主播
     * @param top_id
     * @param callback
     */
    public void addUp(int type, String top_id, ResultCallback<AddUpResult> callback) {

        // The int type is stringified. top_id names the liked item.
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, String.valueOf(type));
        map.put("top_id", top_id);
        postRequest("/up/add", map, AddUpResult.class, callback);
    }

    /**
     * Cloud video list for a uid. The map is filled offset first, which does not matter for a
     * HashMap.
     */
    public void getCloudVideo(String uid, int limit, int offset,
            ResultCallback<CloudVideoResultList> cloudVideoCallback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        map.put(OFFSET, String.valueOf(offset));
        map.put(LIMIT, String.valueOf(limit));
        postRequest("/video/vlist", map, CloudVideoResultList.class, cloudVideoCallback);
    }

    /**
     * 获取用户相册
     *
     * @param uid
     * @param limit
     * @param offset
     * @param albumListCallback
     */
    public void loadAlbumList(String uid, int limit, int offset, ResultCallback<AlbumListResult> albumListCallback) {
        // The album is paged with the usual limit and offset keys.
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/user/album_list", map, AlbumListResult.class, albumListCallback);
    }

    /**
     * 保存用户相册
     */
    public void saveAlbumData(String key, String title, String description,
            ResultCallback<AlbumResult> albumListCallback) {
        // Records a photo already uploaded under key, with its title and description.
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", key);
        map.put("title", title);
        map.put("description", description);
        postRequest("/upload/save_album_data", map, AlbumResult.class, albumListCallback);
    }

    /**
     * 删除照片
     */
    public void delUserAlbum(String album_id, ResultCallback<SimpleResult> callback) {
        // Deletes one album entry by its id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id", album_id);
        postRequest("/user/del_user_album", map, SimpleResult.class, callback);
    }

    /**
     * 标签列表
     */
    public void loadTagList(int limit, int offset, ResultCallback<TagResultList> callback) {
        // Paging pair only.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/tag/tlist", map, TagResultList.class, callback);
    }

    /**
     * 获取消息类型
     *
     * @param uid
     * @param callback
     */
    public void loadMessageType(String uid, ResultCallback<MessageTypeResult> callback) {
        // Single uid form returning the available message types.
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        postRequest("/user/message_type", map, MessageTypeResult.class, callback);
    }

    /**
     * 获取消息列表
     *
     * @param uid
     * @param msg_type
     * @param limit
     * @param offset
     * @param callback
     */
    public void loadUserMessageList(String uid, String msg_type, int limit, int offset,
            ResultCallback<MessageResultList> callback) {
        // msg_type is forwarded as given, normally one of the values returned by loadMessageType.
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        map.put("msg_type", msg_type);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/user/get_user_message_list", map, MessageResultList.class, callback);
    }

    public void loadPriceOption(ResultCallback<RechargeTypeResultList> callback) {
        // Sends an empty map rather than null, unlike the null-body calls above.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/order/get_price_option", map, RechargeTypeResultList.class, callback);
    }

    /**
     * 生成平台内部订单号
     *
     * @param item_id
     * @param callback
     */
    public void createOrder(String item_id, ResultCallback<OrderResult> callback) {
        // Creates the internal order. Its order number is what loadWeixinOrderInfo,
        // loadOrderDetail and returnWxInfo expect as order_no.
        Map<String, String> map = new HashMap<String, String>();
        map.put("item_id", item_id);
        postRequest("/order/create_order", map, OrderResult.class, callback);
    }

    /**
     * Fetches payment parameters for an existing internal order number.
     */
    public void loadWeixinOrderInfo(String order_no, ResultCallback<WxPayInfoResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_no", order_no);
        postRequest("/order/get_weixin_order_info", map, WxPayInfoResult.class, callback);
    }

    /**
     * Single order_no lookup.
     */
    public void loadOrderDetail(String order_no, ResultCallback<OrderDetailResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_no", order_no);
        postRequest("/order/detail", map, OrderDetailResult.class, callback);
    }

    /**
     * Paging pair only.
     */
    public void loadOrderRecord(int limit, int offset, ResultCallback<OrderRecordResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/order/record", map, OrderRecordResultList.class, callback);
    }

    /**
     * 聚合支付接口
     *
     * @param callback
     */
    public void getPaymentType(ResultCallback<RechargeTypeResultList> callback) {
        // Empty form; it returns the same list type as loadPriceOption.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/order/get_payment_type", map, RechargeTypeResultList.class, callback);
    }

    /**
     * 聚合支付接口
     * 
     * @param order_no
     * @param callback
     */
    public void returnWxInfo(String order_no, String amount, ResultCallback<WxPayInfoResult> callback) {
        // order_no and amount are both forwarded as the caller's strings, with no formatting done
        // here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_no", order_no);
        map.put("amount", amount);
        postRequest("/order/return_wx_info", map, WxPayInfoResult.class, callback);
    }

    /**
     * 全部礼物列表
     * 
     */
    public void getGiftList(int limit, int offset, ResultCallback<GiftResultList> callback) {
        // LoginResultCallback calls this with arguments 0 and 100 in limit, offset order.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/gift/glist", map, GiftResultList.class, callback);

    }

    /**
     * 礼物接口
     * 
     * @param uid
     * @param gid
     * @param quantity
     * @param callback
     */
    public void giveGift(String uid, String roomId, String gid, String quantity, ResultCallback<GiveGiftResult> callback) {
        // All four values are forwarded as strings. quantity is not parsed locally.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("room_id", roomId);
        map.put("gid", gid);
        map.put("quantity", quantity);
        postRequest("/gift/give", map, GiveGiftResult.class, callback);

    }

    /**
     * 礼物接口
     * 
     * @param uid
     * @param gid
     * @param quantity
     * @param callback
     */
    public void giveGift(String uid, String gid, String quantity, ResultCallback<GiveGiftResult> callback) {

        // Delegates with an empty room id, so the form still contains room_id, with an empty
        // value.
        giveGift(uid, "", gid, quantity, callback);
    }

    /**
     * 版本更新接口
     * 
     * @param version_code
     * @param os
     * @param callback
     */
    public void updateVersion(String version_code, int os, ResultCallback<UpdateVersionResult> callback) {
        // os is an int sent as its decimal string alongside the caller's version string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", version_code);
        map.put("os", String.valueOf(os));
        postRequest("/version/index", map, UpdateVersionResult.class, callback);

    }

    /**
     * 每日签到
     * 
     * @param callback
     */
    public void checkin(ResultCallback<CheckinResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // Empty form; the server identifies the user by other means.
        postRequest("/user/user_checkin", map, CheckinResult.class, callback);
    }

    /**
     * 获取用户接收消息推送的设置
     * 
     * @param callback
     */
    public void getNoticeStatus(ResultCallback<GetNoticeResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // Empty form, like checkin.
        postRequest("/user/get_notice_status", map, GetNoticeResult.class, callback);
    }

    /**
     * 删除自己的云上视频
     * 
     * 
     * @param vid
     *            视频ID
     * @param callback
     */
    public void deleteVideo(String vid, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // Deletes one of the user's own videos by vid.
        map.put("vid", vid);
        postRequest("/video/delete", map, SimpleResult.class, callback);
    }

    // 举报
    public void addReport(int type, String report_id, String report_type, String content, String url,
            ResultCallback<SimpleResult> callback) {
        // The snapshot URL is sent under snapshot_url, and the free-text reason under content.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        map.put("report_id", report_id);
        map.put("report_type", report_type);
        map.put(CONTENT, content);
        map.put("snapshot_url", url);
        postRequest("/report/add_report", map, SimpleResult.class, callback);
    }

    /**
     * 我关注的人
     * 
     * @param uid
     * @param oid
     * @param offset
     * @param limit
     * @param aid
     * @param type
     *            0关注 1被关注,
     * @param addCommentCallback
     */
    public void getFocusList(String uid, String oid, String offset, String limit, String aid, String type,
            ResultCallback<SimpleResult> addCommentCallback) {
        // Each of oid, offset, limit and aid is sent only when StringUtils.toInt gives a value
        // above zero. For example, offset "0" and limit "20" send only limit, so the first page
        // relies on the server's default offset.
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        map.put(TYPE, type);
        if (StringUtils.toInt(oid) > 0)
            map.put(OID, oid);
        if (StringUtils.toInt(offset) > 0)
            map.put(OFFSET, offset);
        if (StringUtils.toInt(limit) > 0)
            map.put(LIMIT, limit);
        if (StringUtils.toInt(aid) > 0)
            map.put(AID, aid);
        postRequest("/alliance/focus_user", map, SimpleResult.class, addCommentCallback);
    }

    /**
     * 我关注的所有人,或者粉丝
     * 
     * @param uid
     * @param oid
     * @param offset
     * @param limit
     * @param type
     *            0关注 1被关注,
     * @param addCommentCallback
     */
    public void getUserList(String uid, String oid, String offset, String limit, String type,
            ResultCallback<SimpleResult> addCommentCallback) {
        // Same optional rule as getFocusList without aid: oid, offset and limit are added only
        // when they parse above zero, while uid and type are always sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        map.put(TYPE, type);
        if (StringUtils.toInt(oid) > 0)
            map.put(OID, oid);
        if (StringUtils.toInt(offset) > 0)
            map.put(OFFSET, offset);
        if (StringUtils.toInt(limit) > 0)
            map.put(LIMIT, limit);
        postRequest("/user/get_user_list", map, SimpleResult.class, addCommentCallback);
    }

    public void checkNickname(String uid, String nick, ResultCallback<SimpleResult> addCommentCallback) {
        // Sends uid and nick so the server can check the nickname for that user.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("nick", nick);
        postRequest("/user/check_nick", map, SimpleResult.class, addCommentCallback);
    }

    /**
     * 获取活动信息
     * 
     * @param type
     *            list 全部活动 now 当前不能滚动的活动 roll 可用滚动的活动
     * @param offset
     * @param limit
     * @param activity_video_list_limit
     * @param callback
     */
    public void getActiveList(String type, int offset, int limit, int activity_video_list_limit,
            ResultCallback<ActiveInfoResultList> callback) {
        // Builds the same "offset" and "limit" keys as the constants, just written as literals and
        // via string concatenation.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("offset", "" + offset);
        map.put("limit", "" + limit);
        map.put("activity_video_list_limit", "" + activity_video_list_limit);
        postRequest("/hot_activity/index", map, ActiveInfoResultList.class, callback);
    }

    /**
     * 好友动态
     * 
     * @param limit
     * @param offset
     * @param sort
     * @param desc
     * @param cycle
     * @param comment_limit
     * @param callback
     */
    public void getDynamicList(int limit, int offset, int sort, int desc, int cycle, int comment_limit,
            ResultCallback<VideoResultList> callback) {
        // All six ints are stringified and always sent. comment_limit is passed alongside the
        // paging pair.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        map.put("sort", String.valueOf(sort));
        map.put("desc", String.valueOf(desc));
        map.put("cycle", String.valueOf(cycle));
        map.put("comment_limit", String.valueOf(comment_limit));
        postRequest("/relation/get_dynamic_lists", map, VideoResultList.class, callback);

    }

    // position=0 获取登录和注册界面的背景
    // position=1 获取首页顶栏的图标
    // position=2 获取连续签到1天领取页面的图标背景
    // position=3 获取连续签到其他天数领取页面的图标背景
    // position=4 获取连续签到7天领取页面的图标背景
    public void getBgImages(int position, ResultCallback<BgImageResult> callback) {
        // position is sent as its decimal string; the comments above list which screen each value
        // serves.
        Map<String, String> map = new HashMap<String, String>();
        map.put("position", String.valueOf(position));
        postRequest("/advertising/get_bg_images", map, BgImageResult.class, callback);
    }

    /**
     * 分享接口
     * 
     * @param type 0直播回放 1评论 2主播
     * @param top_id
     * @param share_type 1 QQ, 2 QZONE,3 WEIXIN,4 WEIXIN_CIRCLE,5 SINA
     * @param callback
     */
    public void addShareMsg(int type, String top_id, SHARE_MEDIA share_type, ResultCallback<Result> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(TYPE, String.valueOf(type));
        map.put("top_id", top_id);
        // Starts at 0, so any SHARE_MEDIA value not handled by the switch is reported as 0.
        int serviceShareType = 0;
        switch (share_type) {
        case QQ:
            serviceShareType = 1;
            break;
        case QZONE:
            serviceShareType = 2;
            break;
        case WEIXIN:
            serviceShareType = 3;
            break;
        case WEIXIN_CIRCLE:
            serviceShareType = 4;
            break;
        case SINA:
            serviceShareType = 5;
            break;
        default:
            break;
        }
        map.put("share_type", String.valueOf(serviceShareType));
        // Uses the base Result class, so the callback receives the generic Result type rather than
        // a specific subclass.
        postRequest("/share_record/add_share_msg", map, Result.class, callback);
    }

    /**
     * 获取用户分类信息
     * 
     * @param limit
     * @param offset
     * @param getType
     * @param video_limit
     * @param callback
     */
    public void GetUserTypeList(int limit, int offset, String getType, String video_limit,
            ResultCallback<AuthTypeResultList> callback) {
        // getType is used as the endpoint path and appended to Constants.API_HOST, so the caller
        // must pass a path such as "/..." with its leading slash.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        map.put("video_limit", video_limit);
        postRequest(getType, map, AuthTypeResultList.class, callback);
    }

    /**
     * 主播搜索
     */
    public void loadAnchorSearchList(String search_text, int limit, int offset,
            ResultCallback<AnchorResultList> callback) {
        // The search text goes under the key "text".
        Map<String, String> map = new HashMap<String, String>();
        map.put("text", search_text);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/anchor/search", map, AnchorResultList.class, callback);
    }

    /**
     * 直播间贡献榜
     */
    public void GetHouseContributionList(String uid, int limit, int offset, int cycle,
            ResultCallback<RankResultList> callback) {
        // The contribution ranking for one anchor uid, with paging and cycle, all always sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        map.put("cycle", String.valueOf(cycle));
        postRequest("/anchor/get_house_contribution_list", map, RankResultList.class, callback);
    }

    public void getBankInfo(ResultCallback<BankInfoResult> callback) {
        // Empty form; the bank info is looked up for the current session.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/user/get_bank_info", map, BankInfoResult.class, callback);

    }

    public void addBankInfo(String card_holder, String card_number, ResultCallback<SimpleResult> callback) {
        // card_number and card_holder are forwarded as given; no format checks are made here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("card_number", card_number);
        map.put("card_holder", card_holder);
        postRequest("/user/add_bank_info", map, SimpleResult.class, callback);

    }

    public void exchangeYb(String exchange_num, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // exchange_num is forwarded as the caller's string, unparsed.
        map.put("exchange_num", exchange_num);
        postRequest("/user/exchange_yb", map, SimpleResult.class, callback);
    }

    /**
     * 兑换记录
     * 
     */
    public void exchangeRecord(int limit, int offset, ResultCallback<PaperListResult> callback) {
        // This overload takes paging ints and lists records, while the String overload below
        // fetches one record's detail. Java picks between them by argument types.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/user/exchange_record", map, PaperListResult.class, callback);
    }

    /**
     * 兑换详情
     * 
     */

    public void exchangeRecord(String order_no, ResultCallback<PaperDetailResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf on a String argument yields the literal "null" when order_no is null.
        map.put("order_no", String.valueOf(order_no));
        postRequest("/user/exchange_detail", map, PaperDetailResult.class, callback);
    }

    /**
     * 支付后返回签名和支付宝信息
     * 
     * @param orderId
     * @param callback
     */
    public void returnAlipayInfo(String orderId, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // The order id is sent under out_trade_no.
        map.put("out_trade_no", orderId);
        postRequest("/order/return_alipay_info", map, SimpleResult.class, callback);
    }

    /**
     * 发送错误日志
     * 
     * @param user
     * @param errFile
     * @param callback
     */
    public void sendErrorLogs(User user, File errFile, ResultCallback<SimpleResult> callback) {
        // uid is added only for a non-null user with a non-empty uid, so an anonymous user can
        // still upload a log.
        Map<String, String> map = new HashMap<String, String>();
        if (null != user && !StringUtils.isEmpty((user.getUid()))) {
            map.put(UID, String.valueOf(user.getUid()));
        }
        // Without an existing file nothing is queued at all, and the callback is never invoked, so
        // callers must not wait on it in that case.
        if (errFile != null && errFile.exists()) {
            postRequest("/user/save_user_error_file_log", map, "file", errFile, SimpleResult.class, callback);
        }
    }

    /**
     * 发送错误日志
     * 
     * @param uid
     * @param errFile
     * @param callback
     */
    public void sendErrorLogs(String uid, File errFile, ResultCallback<SimpleResult> callback) {
        // Unlike the User overload, this one checks neither uid nor file before queuing the
        // upload.
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID, uid);
        postRequest("/user/save_user_error_file_log", map, "file", errFile, SimpleResult.class, callback);
    }

    public void getConfigInfo(ResultCallback<VideoInfoResult> callback) {
        // Empty form returning VideoInfoResult.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/config/get_config_info", map, VideoInfoResult.class, callback);
    }

    public void getFsConfigInfo(String uid, ResultCallback<FsConfigResult> callback) {
        // Called by getFsConfig, which applies its own overrides to the returned config.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/config/get_fs_config_info", map, FsConfigResult.class, callback);
    }

    public void getSipLoginInfo(ResultCallback<VideoChatLoginInfoRequest> callback) {
        // Empty form. getMySipLoginInfo consumes this result.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/rand_video/get_register_info", map, VideoChatLoginInfoRequest.class, callback);
    }

    /**
     * @param sex 0 男,1 女,2 不限制
     * @param callback
     */
    public void getRandUser(int sex, ResultCallback<UserResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // 2 means no preference and is expressed by omitting sex entirely. For example, 0 sends
        // "0" and 2 sends nothing.
        if (sex != 2) {
            map.put("sex", "" + sex);
        }
        postRequest("/rand_video/rand_user", map, UserResult.class, callback);
    }

    public void startVideo(String uid, ResultCallback<VideoRoomResult> callback) {
        // Opens a random-video room with the given uid. The returned room id is what endVideo and
        // randVideoUp expect.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/rand_video/start_video", map, VideoRoomResult.class, callback);
    }

    public void endVideo(String roomId, ResultCallback<SimpleResult> callback) {
        // The room id travels under room_id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("room_id", roomId);
        postRequest("/rand_video/end_video", map, SimpleResult.class, callback);
    }

    public void getXmppInfo(ResultCallback<XmppConfigResult> callback) {
        // Empty form. loginXmpp uses this to obtain the IM configuration.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/user/get_xmpp_info", map, XmppConfigResult.class, callback);
    }

    public void randVideoUp(String roomId, ResultCallback<SimpleResult> callback) {
        // Same room_id form as endVideo, aimed at the up endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("room_id", roomId);
        postRequest("/rand_video/up", map, SimpleResult.class, callback);
    }

    /**
     * Builds the paging values with string concatenation, which gives the same text as
     * String.valueOf.
     */
    public void getUserFriends(int limit, int offset, ResultCallback<UserResultList> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, "" + limit);
        map.put(OFFSET, "" + offset);
        postRequest("/rand_video/get_user_friends", map, UserResultList.class, callback);
    }

    /**
     * Adds the given uid as a friend.
     */
    public void addFriend(String uid, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/rand_video/add_user_friends", map, SimpleResult.class, callback);
    }

    /**
     * Removes the given uid from friends.
     */
    public void deleteFriend(String uid, ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/rand_video/delete_user_friends", map, SimpleResult.class, callback);
    }

    public void getRandomServerInfo(ResultCallback<RandomServerInfoResult> callback) {
        // Empty form.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/rand_video/get_server_info", map, RandomServerInfoResult.class, callback);
    }

    public void startRand(int sex, ResultCallback<SimpleResult> callback) {
        // Always sends sex, unlike getRandUser, which omits the value 2.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sex", "" + sex);
        postRequest("/rand_video/start_rand", map, SimpleResult.class, callback);
    }

    public void endRand(ResultCallback<SimpleResult> callback) {
        // Ends the current user's match with an empty form. The uid overload instead calls the
        // force-end endpoint for a given user.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/rand_video/end_rand", map, SimpleResult.class, callback);
    }

    public void endRand(String uid, ResultCallback<SimpleResult> callback) {
        // Different endpoint from the no-argument overload, so the two are not interchangeable.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/rand_video/force_end_rand", map, SimpleResult.class, callback);
    }

    public void batchUserInfo(String uids, ResultCallback<UserResultList> callback) {
        // The caller supplies all uids in one string under batch_uid; its format is not built or
        // checked here.
        Map<String, String> map = new HashMap<String, String>();
        map.put("batch_uid", uids);
        postRequest("/user/batch_user_info", map, UserResultList.class, callback);
    }

    public void challenge(ResultCallback<ChallengeResult> callback) {
        // Empty form returning ChallengeResult.
        Map<String, String> map = new HashMap<String, String>();
        postRequest("/config/challenge", map, ChallengeResult.class, callback);
    }

    public void getVideoCallList(int column_id, int limit, int offset, ResultCallback<VideoCallListResult> callback) {
        // column_id is stringified and sent with the paging pair.
        Map<String, String> map = new HashMap<String, String>();
        map.put("column_id", String.valueOf(column_id));
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/video_call/get_video_call_list", map, VideoCallListResult.class, callback);
    }

    public void getVideoCalDetail(String uid, ResultCallback<VideoCallDetailResult> callback) {
        // Single uid lookup for call details.
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        postRequest("/video_call/get_video_call_detail", map, VideoCallDetailResult.class, callback);
    }

    public void getAnchorVideo(int limit, int offset, ResultCallback<AnchorVideoListResult> callback) {
        // Paging pair only.
        Map<String, String> map = new HashMap<String, String>();
        map.put(LIMIT, String.valueOf(limit));
        map.put(OFFSET, String.valueOf(offset));
        postRequest("/video/get_anchor_video", map, AnchorVideoListResult.class, callback);
    }

    public void startCall(String toUid, ResultCallback<StartCallResult> callback) {
        // The call target goes under to_uid. The returned result's call id is what endCall
        // expects.
        Map<String, String> map = new HashMap<String, String>();
        map.put("to_uid", toUid);
        postRequest("/video_call/start_call", map, StartCallResult.class, callback);
    }

    public void endCall(String callId, ResultCallback<EndCallResult> callback) {
        // The call id goes under call_id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("call_id", callId);
        postRequest("/video_call/end_call", map, EndCallResult.class, callback);
    }

    /**
     * 获取视频通话信息
     */
    public void getCallInfo(String toUid, ResultCallback<CallInfoResult> callback) {
        // Same to_uid form and result type as getCallPayment, but a different endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("to_uid", toUid);
        postRequest("/video_call/get_call_info", map, CallInfoResult.class, callback);
    }

    /**
     * 支付视频通话费用
     */
    public void getCallPayment(String toUid, ResultCallback<CallInfoResult> callback) {
        // Shares CallInfoResult with getCallInfo, so one handler can process both responses.
        Map<String, String> map = new HashMap<String, String>();
        map.put("to_uid", toUid);
        postRequest("/video_call/payment", map, CallInfoResult.class, callback);
    }

    public void sendFeedback(String uid, int type, String title, String content, String contact_info,
            ResultCallback<SimpleResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        // title and content go through String.valueOf, so null arrives as "null". contact_info is
        // added only when non-empty.
        map.put("uid", uid);
        map.put("type", String.valueOf(type));
        map.put("title", String.valueOf(title));
        map.put("content", String.valueOf(content));
        if (!StringUtils.isEmpty(contact_info))
            map.put("contact_info", String.valueOf(contact_info));
        // Built as the phone info, then " Android-", then the OS version, all read from
        // AndroidUtils at send time.
        map.put("mobile_type", AndroidUtils.getPhoneInfo() + " Android-" + AndroidUtils.getAndroidVersion());
        map.put("version_code", AndroidUtils.getAppVersion(mContext));
        postRequest("/lrs_feedback/add_feedback", map, SimpleResult.class, callback);
    }

    /**
     * Public overload for the NewResultCallback flow. It passes path to NewRequest without
     * prefixing Constants.API_HOST, uses NewResponseListener, and still tags the request on the
     * shared queue.
     */
    public <T> void postRequest(String path, Map<String, String> param, Class<?> clazz, NewResultCallback<T> callback) {
        NewResponseListener listener = new NewResponseListener(clazz, callback);
        com.android.volley.Request<String> request = new NewRequest(mContext, path, param, listener);
        request.setTag(mRequestTag);
        mRequestQueue.add(request);
    }

    /**
     * Uses the ResultCallback overload of postRequest, so this path is prefixed with
     * Constants.API_HOST.
     */
    public void getUploadSign(String content, ResultCallback<AliUploadSignResult> callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        postRequest("/upload/get_upload_sign", map, AliUploadSignResult.class, callback);

    }

}

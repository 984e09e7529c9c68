/*
 * Login screen that first makes sure microphone and camera permissions are granted and only then
 * builds the UI and a background HandlerThread. Account login reads the trimmed name and password
 * and sends a type "1" login handled by mUserCallback2. QQ or WeChat login asks the share SDK for
 * the platform profile and posts it to MyHandle on the worker thread. MyHandle maps the profile
 * fields to a User of type "2" with an openid and sends the login handled by mUserCallback. Fields
 * such as userName, pw, open_id, mNick, mHeadImage and mSex carry values from the request side to
 * these callbacks. A successful login stores the user on the app singleton, clears the "isFirst"
 * preference, opens MainActivity or FirstUserActivity, and finishes.
 */
package com.zenraro.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.log.LogUtil;
import com.zenraro.model.User;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.JsonUtil;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;
import java.util.Map;

public class FirstLoginActivity extends BaseActivity implements TextView.OnEditorActionListener,PermissionListener {
    /**
     * 标识是否已经登录，如果没登录类型为false；否则为true；
     */
    private boolean islogin = false;
    private Button mLoginBtn, mRegisterTv;
    private EditText mUserNameEt, mPassWordEt;
    /**
     * Kept so mUserCallback2 can write what the user typed onto the user object the server
     * returns.
     */
    private String userName, pw;
    private User loginUser;
    private TextView mForgetPasswordTv;
    /**
     * Worker thread whose looper backs myHandler; both stay null until init runs after permissions
     * are granted.
     */
    private HandlerThread ht;
    private MyHandle myHandler;
    private ImageView mQQ, mWeiXin, iv_weibo;
    private boolean isFirst;
    /**
     * Profile values copied in handleMessage and passed to FirstUserActivity when the server
     * reports a first login.
     */
    private String mNick;
    private String mHeadImage;
    private String mSex;


    /**
     * Server result code for a disabled account, checked in mUserCallback2.
     */
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;//用户已被禁用

    /**
     * Request code of the system settings dialog; onActivityResult re-checks permissions when it
     * comes back.
     */
    private static final int REQUEST_CODE_SETTING = 104;

    /**
     * Request code given to AndPermission and matched in onSucceed before init runs.
     */
    private static final int PERMISSION_REQ_AV_PERMISSION = 103;

    /**
     * Set by MyHandle on the worker thread and read in mUserCallback to stamp the returned user.
     */
    protected String open_id;

    /**
     * Used as Message.what values that tell MyHandle which platform's field names to read.
     */
    private static final int TYPE_QQ_LOGIN = 0x1;

    private static final int TYPE_WEIXIN_LOGIN = 0x2;

    private static final int TYPE_WEIBO_LOGIN = 0x3;

    public static void actives(Context context) {
        context.startActivity(new Intent(context, FirstLoginActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);
        loginUser = DamiTVAPP.getInstance().getLoginUser();
        // Reads true when nothing has been saved; each successful login writes false.
        isFirst = GPreferencesUtils.getBoolean(mContext, "isFirst", true);
        LogUtils.d("~~~~~ WelcomeActivity isFirst=" + isFirst);
        // Views, listeners and myHandler are set up only inside init, which this call runs once
        // both permissions are held.
        checkPermissionAndshowDescDialog();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting stops the worker looper so the thread does not outlive the screen.
        if (ht != null) {
            ht.quit();
        }
    }

    private void init(){
        LogUtils.d("~~~~~ init");
        /**activity初始化
         */
        initView();

        //初始化handler，异步加载数据
        if (ht != null) {
            // A thread from an earlier init is stopped before a new one is made, so repeat calls
            // do not leave extra threads running.
            ht.quit();
        }
        ht = new HandlerThread("thread");
        ht.start();
        // The handler is bound to the worker looper, so handleMessage and the third-party login
        // request it sends run off the main thread.
        myHandler = new MyHandle(ht.getLooper());
    }

    private void initView() {
        // Declared as a Button even though the field name ends in "Tv".
        mRegisterTv = (Button) findViewById(R.id.tv_register);
        mUserNameEt = (EditText) findViewById(R.id.et_login_username);
        mPassWordEt = (EditText) findViewById(R.id.et_login_password);
        //自带绑定键盘‘前往’按钮
        mPassWordEt.setOnEditorActionListener(this);
        //第三方登录按钮
        mQQ = (ImageView) findViewById(R.id.iv_qq);
        mWeiXin = (ImageView) findViewById(R.id.iv_winxin);
        iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
        //注册
        mRegisterTv.setOnClickListener(this);
        //QQ
        mQQ.setOnClickListener(this);
        //微信
        mWeiXin.setOnClickListener(this);
        //新浪微博
        iv_weibo.setOnClickListener(this);
        //登录按钮
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        //忘记密码
        mForgetPasswordTv = (TextView) findViewById(R.id.tv_forget_password);
        mForgetPasswordTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // RegisterActivity is opened with mode 1 for sign-up and mode 2 for the forgotten-password
        // flow.
        if (v == mRegisterTv) {//新用户注册
            RegisterActivity.actives(mContext, 1);
        } else if (v == mQQ) {//QQ登录
            QQAndWinXinLogin(SHARE_MEDIA.QQ, TYPE_QQ_LOGIN);
        } else if (v == mWeiXin) {//微信登录
            QQAndWinXinLogin(SHARE_MEDIA.WEIXIN, TYPE_WEIXIN_LOGIN);
        } else if (v == iv_weibo) {//新浪微博登录

            // The Weibo button only shows a "not supported yet" toast and starts no login.
            ToastUtil.showToast(mContext, "暂不支持！", Toast.LENGTH_SHORT);
        } else if (v == mLoginBtn) {//登陆
            login();
        } else if (v == mRegisterTv) {//注册
            RegisterActivity.actives(mContext, 1);
        } else if (v == mForgetPasswordTv) {//忘记密码
            RegisterActivity.actives(mContext, 2);
        }
    }


    /**
     * QQ,微信登录
     */
    public void QQAndWinXinLogin(SHARE_MEDIA type, final int loginType) {

        // An existing authorization is revoked first; the revoke callbacks are empty, and
        // getPlatformInfo is called right away without waiting for the revoke to finish.
        final boolean authorize = UMShareAPI.get(mContext).isAuthorize(this, type);
        LogUtils.w("authorize: "+ authorize);

        if (authorize) {
            UMShareAPI.get(mContext).deleteOauth(this, type, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {

                }

            });
        }

        UMShareAPI.get(mContext).getPlatformInfo(this, type, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> info) {
                LogUtils.w("onComplete: share_media="+ share_media.name());
                // Only a non-null profile map goes on; loginType travels in msg.what so MyHandle
                // knows which keys to read.
                if (info != null) {
                    LogUtils.d("---------info : "+ i + "::" + info.toString());
                    Message msg = new Message();
                    msg.obj = info;
                    msg.what = loginType;
                    // myHandler is non-null here because the buttons only get listeners in
                    // initView, which runs inside init after the handler setup path.
                    myHandler.sendMessage(msg);
                    Log.d("TestData", info.toString());
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, final Throwable throwable) {
                LogUtils.d("xx","onError code="+i+",msg ="+ throwable.getMessage());
                // Error and cancel both end with a toast, and no login request is sent.
                Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LogUtils.w("onCancel: share_media="+ share_media.name());
                Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 键盘绑定‘前往’按钮响应事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME "Go" action triggers login; returning false leaves the editor's default
        // handling in place.
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:  //EditorInfo.IME_ACTION_SEARCH、EditorInfo.IME_ACTION_SEND等分别对应输入法上放回车键样子
                login();
                break;

            default:
                break;
        }
        return false;
    }


    private void login() {
        userName = mUserNameEt.getText().toString().trim();
        pw = mPassWordEt.getText().toString().trim();
        // Both fields must be non-empty after trimming, so a password of only spaces counts as
        // empty and shows the hint toast.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pw)) {
            showWaitDialog();
            User user = new User();
            user.setUsername(userName);
            user.setUserpwd(pw);
            // Type "1" with an empty openid marks an account login, while the third-party path
            // uses type "2".
            user.setType("1");
            user.setOpenid("");
            mRequest.login(user, mUserCallback2);

        } else {
            ToastUtil.showToast(mContext, R.string.hint_empty_name_pwd, Toast.LENGTH_SHORT);
        }
    }

    private ResultCallback<UserResult> mAutoLoginCallback = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
        }
    };

    private ResultCallback<UserResult> mUserCallback2 = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
            // The wait dialog is hidden first on every outcome.
            hideWaitDialog();
            if (result.isSuccess()) {

                User u = result.getUser();
                // A success result with no user does nothing further, and the screen stays open.
                if (u != null) {
                    //保存已经登录状态信息
                    GPreferencesUtils.putBoolean(mContext, "isFirst", false);
                    // The returned user gets the locally typed password and name before it is
                    // stored on the singleton.
                    u.setUserpwd(pw);
                    u.setUsername(userName);
                    //保存登录用户数据
                    DamiTVAPP.getInstance().setUser(u);
                    //跳转到MainActivity
                    MainActivity.actives(mContext);
                    finish();
                }


            } else if (result.isNetworkErr()) {//网络异常
                ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);

            } else {
                // 1029 and the disabled-account code get specific messages; any other failure
                // shows the server message in a long toast.
                if (result.getResult_code() == 1029) { // 账号或密码不存在
                    ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, Toast.LENGTH_SHORT);
                } else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
                    ToastUtil.showToast(mContext, R.string.hint_account_disabled, Toast.LENGTH_SHORT);
                } else {
                    LogUtils.w("2 result.getMsg(): "+ result.getMsg(mContext));
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        }
    };

    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
            // No wait dialog is shown on the third-party path, so this hide call does nothing when
            // none is open.
            hideWaitDialog();
            LogUtils.d("~~~~~request.login result=" + result.toString());
            if (result.isSuccess()) {
                User u = result.getUser();
                if (u != null) {
                    //保存已经登录状态信息
                    GPreferencesUtils.putBoolean(mContext, "isFirst", false);
                    // Stamps the openid captured in MyHandle, since the returned user is stored
                    // with it.
                    u.setOpenid(open_id);
                    //保存登录用户数据
                    DamiTVAPP.getInstance().setUser(u);

                    // A value of 1 sends the user to FirstUserActivity with the platform nick,
                    // avatar and sex; any other value goes to MainActivity.
                    int firstLogin = StringUtils.toInt(u.getFirst_login());
                    if (firstLogin == 1) {//第一次登录
                        FirstUserActivity.actives(mContext, u.getUid(), mNick, mHeadImage, mSex);
                        finish();

                    } else {
                        //跳转到MainActivity
                        MainActivity.actives(mContext);
                        finish();
                    }
                }


            } else if (result.isNetworkErr()) {//网络异常
                ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);

            } else {
                LogUtils.w("result.getMsg(): "+ result.getMsg(mContext));
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };

    private void checkPermissionAndshowDescDialog(){
        // The normal entry point, which shows the explanation dialog before the system request.
        checkPermissionAndshowDescDialog(true);
    }

    private void checkPermissionAndshowDescDialog(boolean showDescDialog){
        LogUtils.d("~~~~~ checkPermissionAndshowDescDialog");
        // If either permission is missing, both are requested together.
        if (!checkPermission(Manifest.permission.RECORD_AUDIO) || !checkPermission(Manifest.permission.CAMERA)) {
            LogUtils.d("~~~~~ 未授权，请求授权请求 showDescDialog="+showDescDialog);
            // Passing false, as after returning from settings, goes straight to the system request
            // without the explanation dialog.
            if(showDescDialog){
                AlertDialog.build(this)
                        .setTitle(R.string.app_permission_dialog_title)
                        .setMessage(R.string.app_permission_dialog_message)
                        .setPositiveButton(R.string.app_permission_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermission();
                            }
                        })
                        .setNegativeButton(R.string.app_permission_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining ends the screen, so there is no login path without the
                                // permissions; setCancelable(false) below also blocks dismissing
                                // it with back.
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }else{
                requestPermission();
            }
        } else {
            LogUtils.d("~~~~~ 已授权");
            init();
        }
    }

    private void requestPermission() {
        // Results come back through onRequestPermissionsResult, which hands them to AndPermission,
        // which then calls onSucceed or onFailed.
        AndPermission.with(this)
                .requestCode(PERMISSION_REQ_AV_PERMISSION)
                .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .rationale(rationaleListener)
                .send();
    }

    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Shown when the system wants a rationale: yes resumes the pending request and no
            // cancels it, which leads to onFailed.
            AlertDialog.build(FirstLoginActivity.this)
                    .setTitle(R.string.rationale_title_dialog)
                    .setMessage(R.string.rationale_permission_message)
                    .setPositiveButton(R.string.rationale_permission_btn_dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.resume();
                        }
                    })
                    .setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.cancel();
                        }
                    })
                    .show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Without this forwarding, AndPermission would never call onSucceed or onFailed for this
        // activity.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        LogUtils.d("~~~~~ 授权成功 ");
        // Only this screen's request code triggers init.
        switch (requestCode) {
            case PERMISSION_REQ_AV_PERMISSION:
                init();
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        LogUtils.d("~~~~~ 授权失败 ");
        // For permanently denied permissions it offers system settings with REQUEST_CODE_SETTING,
        // and "no" finishes the screen; otherwise it loops back to the explanation dialog.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING)
                    .setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            checkPermissionAndshowDescDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);
        // A result code of 10 from any launched activity opens MainActivity and finishes this
        // screen; the request-code check below still runs afterward.
        switch(resultCode){
            case 10:
                MainActivity.actives(mContext);
                finish();
                break;
        }
        // 从系统设置页返回后重新检查权限
        if (requestCode == REQUEST_CODE_SETTING) {
            // Skips the explanation dialog, since the user has just come back from settings.
            checkPermissionAndshowDescDialog(false);
        }
    }

    /**
     * Runs on the worker looper and turns a platform profile map into a User before sending the
     * login request.
     */
    class MyHandle extends Handler {
        public MyHandle() {
        }

        public MyHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The map's keys depend on the platform: QQ and Weibo use screen_name and
            // profile_image_url, and WeChat uses name and iconurl.
            Map<String, Object> response = (Map<String, Object>) msg.obj;
            Log.i("tag", "-----------response======>>>" + response.toString());
            User user = new User();
            if (msg.what == TYPE_QQ_LOGIN) {
                String nickName = (String) response.get("screen_name");
                String imgUrl = (String) response.get("profile_image_url");
                String sex = (String) response.get("gender");


                // Only a gender of "男" (male) maps to "1"; any other value, null included, maps to
                // "0".
                if ("男".equals(sex)) {
                    user.setSex("1");
                } else {
                    user.setSex("0");
                }


                user.setNick(nickName);
                user.setHead_image_url(imgUrl);
                user.setSso_type("qq");

                // String.valueOf turns a missing key into the text "null" instead of a null
                // reference.
                open_id = String.valueOf(response.get("openid"));

            } else if (msg.what == TYPE_WEIXIN_LOGIN) {
                open_id = String.valueOf(response.get("openid"));
                String nickName = (String) response.get("name");
                String imgUrl = (String) response.get("iconurl");
                String sex = (String) response.get("gender");

                user.setNick(nickName);
                user.setHead_image_url(imgUrl);
                user.setSso_type("weixin");

                if ("男".equals(sex)) {
                    user.setSex("1");
                } else {
                    user.setSex("0");
                }

            } else if (msg.what == TYPE_WEIBO_LOGIN) {
                String nickName = (String) response.get("screen_name");
                String imgUrl = (String) response.get("profile_image_url");
                String sex = (String) response.get("gender");

                user.setNick(nickName);
                user.setHead_image_url(imgUrl);
                user.setSso_type("weibo");

                // Weibo reads its id from the "uid" key rather than "openid".
                open_id = String.valueOf(response.get("uid"));

                if ("男".equals(sex)) {
                    user.setSex("1");
                } else {
                    user.setSex("0");
                }
            }

            // Every platform takes the same tail: an empty password, type "2", and the openid
            // captured above.
            user.setUserpwd("");
            user.setType("2");
            user.setOpenid(open_id);
            LogUtils.d("~~~~~request.login user=" + user.toString());
            // Saved so mUserCallback can pass them to FirstUserActivity on a first login.
            mNick = user.getNick();
            mHeadImage = user.getHead_image_url();
            mSex = user.getSex();

            LogUtil.d("LRM", "USER="+ JsonUtil.toJson(user));

            // The login request is sent from the worker thread, and its result is handled by
            // mUserCallback.
            mRequest.login(user, mUserCallback);
        }
    }


}

/*
 * Shows the app's splash screen and, when no usable stored session exists, its login form.
 * onCreate first compares the installed version code with the saved one and sends a newer install
 * to GuideActivity; otherwise it asks for audio and camera permissions and only calls init once
 * both are granted. init either starts a returning user's auto-login with a one-second countdown
 * toward MainActivity, or reveals the login form after two seconds. Password login replies arrive
 * in mUserCallback2. Social login runs through UMShareAPI, then through a background HandlerThread
 * that builds a User, and replies arrive in mUserCallback.
 */
package com.zenraro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.log.LogUtil;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.JsonUtil;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.SpUtils;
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

import java.io.File;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements TextView.OnEditorActionListener, PermissionListener {

    /**
     * Server result code that onCallback in mUserCallback2 maps to the account-disabled message.
     */
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;
    private LinearLayout mDurationLayout;
    private TextView mDurationTv;
    private ImageView bgIv, mQQ, mWeiXin,iv_weibo;

    /**
     * Versions compared in onCreate; a stored versionCode lower than the installed one routes to
     * the guide screen instead of this one.
     */
    private int currentVersionCode, versionCode;
    /**
     * Read from preferences with a default of true, so a fresh install counts as first run; it is
     * set to false once the login form is shown or a login succeeds.
     */
    private boolean isFirst;
    private User loginUser;
    private String userName, pw;
    private Button mRegisterTv;
    private EditText mUserNameEt, mPassWordEt;
    private Button mLoginBtn;
    private View view;
    private TextView mForgetPasswordTv;
    private long mDuration;
    /**
     * Built on the main thread, so every tick can touch views. Each message with what 0 is one
     * countdown step. The step decrements first and then checks. Example with mDuration 3: the
     * first message shows "2s", the next shows "1s", and the third reaches 0 and opens
     * MainActivity. The init path for new users also posts its two-second reveal Runnable here, so
     * onDestroy's clear removes both.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mDuration--;
            if (mDuration>0){
                LogUtils.e("aa",mDuration+"::");
                mDurationTv.setText(mDuration+"s");
                mHandler.sendEmptyMessageDelayed(0,1000);
            }else {
                MainActivity.actives(mContext);
                finish();
            }
        }
    };
    /**
     * True only on the auto-login branch of init; it decides whether onResume runs the countdown
     * and whether a tap on the background image opens its link.
     */
    private boolean islogin =false;
    /**
     * Handles replies to the username/password login built in login(). On success, the returned
     * User receives the typed username and password before it is stored as the app user. Failures
     * are split into network error, code 1029 (account/password-not-found message), the
     * disabled-account code, and a generic server message.
     */
    private ResultCallback<UserResult> mUserCallback2 = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                User u = result.getUser();
                if (u != null) {
                    GPreferencesUtils.putBoolean(mContext, "isFirst", false);

                    u.setUserpwd(pw);
                    u.setUsername(userName);
                    DamiTVAPP.getInstance().setUser(u);
                    MainActivity.actives(mContext);
                    finish();
                }
            } else if (result.isNetworkErr()) {
                ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);
            } else if (result.getResult_code() == 1029) {
                ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, Toast.LENGTH_SHORT);
            } else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
                ToastUtil.showToast(mContext, R.string.hint_account_disabled, Toast.LENGTH_SHORT);
            } else {
                LogUtils.w("2 result.getMsg(): " + result.getMsg(mContext));
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };
    private ResultCallback<UserResult> mAutoLoginCallback = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {

        }
    };

    /**
     * Used as Message.what when forwarding platform info to myHandler, and read back in MyHandle
     * to pick which response keys to use.
     */
    private static final int TYPE_QQ_LOGIN = 1;
    private static final int TYPE_WEIXIN_LOGIN = 2;
    private static final int TYPE_WEIBO_LOGIN = 3;

    /**
     * AndPermission request code; onSucceed only calls init when it sees this value.
     */
    private static final int PERMISSION_REQ_AV_PERMISSION = 103;
    /**
     * Request code of the system settings page opened from onFailed; onActivityResult uses it to
     * re-check permissions.
     */
    private static final int REQUEST_CODE_SETTING = 104;
    /**
     * Profile values captured in MyHandle so mUserCallback can pass them to FirstUserActivity on a
     * first social login.
     */
    private String mNick;
    private String mHeadImage;
    private String mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // loginUser is dereferenced on the next lines, so the application object must always
        // return a non-null login user here.
        loginUser = DamiTVAPP.getInstance().getLoginUser();
        isFirst = GPreferencesUtils.getBoolean(mContext, "isFirst", true);
        LogUtils.d("~~~~~ WelcomeActivity" + " isFirst=" + isFirst);
        LogUtils.d("~~ getSso_type=" + loginUser.getSso_type());
        currentVersionCode = AndroidUtils.getAppVersionCode(mContext);
        versionCode = GPreferencesUtils.getInt(mContext, "version_code");
        // An installed version greater than the stored one means first launch after install or
        // upgrade. Example: stored 5 and installed 6 goes to GuideActivity and finishes, and
        // permissions are not requested here.
        if (currentVersionCode > versionCode) {
            mHandler.removeMessages(0);
            startActivity(new Intent(mContext, GuideActivity.class));
            finish();
        } else {
            checkPermissionAndshowDescDialog();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (islogin){
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);

        }
    }

    @Override
    protected void onDestroy() {
        // Passing null clears both pending countdown ticks and the delayed form-reveal Runnable,
        // so neither fires after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        // ht is only created in init, so it stays null if the user never granted permissions.
        if (ht != null) {
            ht.quit();
        }
        super.onDestroy();
    }

    /**
     * Runs only after both permissions are granted, either straight from onCreate or from
     * onSucceed.
     */
    private void init() {
        LogUtils.d("~~~~~ init");
        mDurationLayout = (LinearLayout) findViewById(R.id.ll_duration);
        // Drawable alpha runs from 0 to 255, so 160 leaves the countdown background roughly 63%
        // opaque.
        mDurationLayout.getBackground().setAlpha(160);
        mDurationLayout.setOnClickListener(this);
        bgIv = (ImageView) findViewById(R.id.imageView);
        bgIv.setVisibility(View.VISIBLE);
        bgIv.setOnClickListener(this);
        mDurationTv = (TextView) findViewById(R.id.tv_duration);
        view = findViewById(R.id.layout_login);
        LogUtil.d("lrm","isFirst="+isFirst+"---loginUser==null"+(loginUser==null));
        // Auto-login needs three things: this is not a first run, a login user exists, and its uid
        // converts to a positive number. Anything else falls through to the login form.
        if (!isFirst && loginUser != null && StringUtils.toInt(loginUser.getUid()) > 0) {
            mDurationLayout.setVisibility(View.VISIBLE);
            islogin = true;
            // A splash image cached as "welcome" in the app's internal files directory replaces
            // the default background only if the file exists and is non-empty.
            File file = new File(getFilesDir(),"welcome");
            if (file.exists() && file.length()>0) {
                String fielPath = file.getAbsolutePath();
              Bitmap bitmap = BitmapFactory.decodeFile(fielPath);
                bgIv.setImageBitmap(bitmap);
            }
            // No callback is passed, so the reply to this background login is not handled on this
            // screen. Navigation is driven only by the countdown or a tap.
            mRequest.login(loginUser, null);
            mDuration = StringUtils.toLong(SpUtils.getDuration());
            // A stored duration of 0 falls back to 3 seconds. Because the handler decrements
            // before displaying, the label starts at "3s" but the first tick shows "2s".
            if (mDuration==0)
                mDuration=3;
            mDurationTv.setText(String.valueOf(mDuration)+"s");
        } else {
            // After two seconds the splash image is hidden and the login form is shown and wired.
            // isFirst is cleared at that moment, so later launches skip the first-run state even
            // if no login happens.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GPreferencesUtils.putBoolean(mContext, "isFirst", false);
                    view.setVisibility(View.VISIBLE);
                    islogin = false;
                    bgIv.setVisibility(View.INVISIBLE);
                    initView();
                }
            }, 2000);
        }
        // Social login results are processed on this background looper. initView, which wires the
        // social buttons, only runs after init, so myHandler exists before any social login
        // message is sent.
        ht = new HandlerThread("thread");
        ht.start();
        myHandler = new MyHandle(ht.getLooper());
    }

    /**
     * The social icons are looked up inside the login layout; the other controls are found on the
     * whole content view. Clicks route through onClick, and the password field's IME action routes
     * through onEditorAction.
     */
    private void initView() {
        mRegisterTv = (Button) findViewById(R.id.tv_register);
        mUserNameEt = (EditText) findViewById(R.id.et_login_username);
        mPassWordEt = (EditText) findViewById(R.id.et_login_password);
        mPassWordEt.setOnEditorActionListener(this);
        mQQ = (ImageView) view.findViewById(R.id.iv_qq);
        mWeiXin = (ImageView) view.findViewById(R.id.iv_winxin);
        iv_weibo = (ImageView) view.findViewById(R.id.iv_weibo);
        mRegisterTv.setOnClickListener(this);
        mQQ.setOnClickListener(this);
        mWeiXin.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mForgetPasswordTv = (TextView) findViewById(R.id.tv_forget_password);
        mForgetPasswordTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mRegisterTv) {
            RegisterActivity.actives(mContext, 1);
        } else if (v == mQQ) {
            QQAndWinXinLogin(SHARE_MEDIA.QQ, TYPE_QQ_LOGIN);
        } else if (v == mWeiXin) {
            QQAndWinXinLogin(SHARE_MEDIA.WEIXIN, TYPE_WEIXIN_LOGIN);
        } else if (v == iv_weibo) {
            QQAndWinXinLogin(SHARE_MEDIA.SINA, TYPE_WEIBO_LOGIN);
        } else if (v == mDurationLayout){
            mHandler.removeMessages(0);
            MainActivity.actives(mContext);
            finish();
        } else if (v == bgIv){
            // On the auto-login path, a tap on the splash image opens the saved link in
            // ForumActivity if one is stored. Pending ticks are removed so the countdown pauses
            // until onResume restarts it.
            if (islogin){
                String imageHref = SpUtils.getImageHref();
                LogUtils.d("imageHref.url="+imageHref);
                if (!TextUtils.isEmpty(imageHref)){
                    mHandler.removeMessages(0);
                    ForumActivity.start(mContext,imageHref,
                            AndroidUtils.getStringResouce(mContext,
                                    R.string.splash_share_info_title),
                            AndroidUtils.getStringResouce(mContext,
                                    R.string.splash_share_info_content));
                }
            }
        } else if (v == mLoginBtn) {
            login();
        } else if (v == mRegisterTv) {
            RegisterActivity.actives(mContext, 1);
        } else if (v == mForgetPasswordTv) {
            RegisterActivity.actives(mContext, 2);
        }
    }

    /**
     * If the platform already holds an authorization, it is deleted first; the deletion's listener
     * does nothing. Platform info is then requested with a new listener. On completion, the info
     * map is forwarded to myHandler with what set to loginType, so MyHandle knows which keys to
     * read. A null info map is dropped with no message.
     */
    public void QQAndWinXinLogin(final SHARE_MEDIA type, final int loginType) {
        boolean authorize = UMShareAPI.get(mContext).isAuthorize(this, type);
        LogUtils.w("authorize: " + authorize);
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
            public void onComplete(SHARE_MEDIA share_media, int code, Map<String, String> info) {
                LogUtils.w("onComplete: share_media=" + share_media.name());
                if (info != null) {
                    LogUtils.d("---------info : "+code+"::"+info.toString());
                    Message msg = new Message();
                    msg.obj = info;
                    msg.what = loginType;
                    myHandler.sendMessage(msg);
                    Log.d("TestData", info.toString());
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int code, Throwable throwable) {
                // Errors and cancellations only log and show a short toast; the form stays open
                // for another try.
                LogUtils.d("xx", "onError code="+code+",msg ="+throwable.getMessage());
                Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int code) {
                LogUtils.w("onCancel: share_media=" + share_media.name());
                Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //qq、微信、微博登录的 openid
    protected String open_id;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //监听密码框的软键盘事件
        switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                login();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Input is trimmed, so a field holding only spaces counts as empty and shows the hint instead
     * of sending a request. Password logins use type "1" and an empty openid, while social logins
     * in MyHandle use type "2".
     */
    private void login() {
        userName = mUserNameEt.getText().toString().trim();
        pw = mPassWordEt.getText().toString().trim();
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pw)) {
            showWaitDialog();
            User user = new User();
            user.setUsername(userName);
            user.setUserpwd(pw);
            user.setType("1");
            user.setOpenid("");
            mRequest.login(user, mUserCallback2);
        } else {
            ToastUtil.showToast(mContext, R.string.hint_empty_name_pwd, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Check permission and show description dialog.
     */
    private void checkPermissionAndshowDescDialog() {
        checkPermissionAndshowDescDialog(true);
    }

    /**
     * Check permission and show description dialog.
     *
     * @param showDescDialog true show description dialog, otherwise false.
     */
    private void checkPermissionAndshowDescDialog(boolean showDescDialog) {
        LogUtils.d("~~~~~ checkPermissionAndshowDescDialog");
        // Both RECORD_AUDIO and CAMERA must be granted before init runs; the screen does nothing
        // further until then.
        if (checkPermission(android.Manifest.permission.RECORD_AUDIO) && checkPermission(android.Manifest.permission.CAMERA)) {
            LogUtils.d("~~~~~ 已授权");
            init();
        } else {
            LogUtils.d("~~~~~ 未授权，请求授权请求 showDescDialog=" + showDescDialog);
            if (showDescDialog) {
                // The explanation dialog cannot be dismissed by back or outside taps. OK starts
                // the system request, and Cancel closes the activity.
                AlertDialog.build(this)
                        .setTitle(R.string.app_permission_dialog_title)
                        .setMessage(R.string.app_permission_dialog_message)
                        .setPositiveButton(R.string.app_permission_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermission();
                            }
                        })
                        .setNegativeButton(R.string.app_permission_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            } else {
                // Reached when returning from the settings page, where the explanation was already
                // given.
                requestPermission();
            }
        }
    }

    /**
     * Request permission.
     */
    private void requestPermission() {
        // The result comes back through onRequestPermissionsResult, which AndPermission turns into
        // onSucceed or onFailed on this activity.
        AndPermission.with(this)
                .requestCode(PERMISSION_REQ_AV_PERMISSION)
                .permission(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
                .rationale(rationaleListener)
                .send();
    }

    /**
     * Rationale listener.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // resume() continues the pending request and cancel() abandons it. In both cases the
            // dialog is closed first.
            AlertDialog.build(WelcomeActivity.this).setTitle(R.string.rationale_title_dialog)
                    .setMessage(R.string.rationale_permission_message)
                    .setPositiveButton(R.string.rationale_permission_btn_dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.resume();
                        }
                    }).setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.cancel();
                }
            }).show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what lets AndPermission call this activity's onSucceed and onFailed.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        LogUtils.d("~~~~~ 授权成功 ");
        switch (requestCode) {
            case PERMISSION_REQ_AV_PERMISSION:
                init();
                // Successfully.
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        LogUtils.d("~~~~~ 授权失败 ");
        // If a permission was denied with "don't ask again", only the settings page can grant it,
        // so the settings dialog is shown; its negative button closes the activity. Otherwise the
        // flow loops back to the explanation dialog, repeating until the user grants or cancels.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_SETTING).setNegativeButton(R.string.rationale_permission_btn_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        } else {
            checkPermissionAndshowDescDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returning from the system settings page opened by the setting dialog
        if (requestCode == REQUEST_CODE_SETTING) {
            // Re-checks without the explanation dialog. If permissions are still missing, the
            // system request is shown again directly.
            checkPermissionAndshowDescDialog(false);
            return;
        }
        // A result code of 10 from an activity started from here is taken as done, and the user
        // goes to MainActivity.
        switch (resultCode) {
            case 10:
                MainActivity.actives(mContext);
                finish();
                break;
        }
    }

    HandlerThread ht;
    private MyHandle myHandler;

    //用户信息回调
    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {
            hideWaitDialog();
            LogUtils.d("~~~~~request.login result=" + result.toString());
            if (result.isSuccess()) {
                GPreferencesUtils.putBoolean(mContext, "isFirst", false);
                User u = result.getUser();
                if (u != null) {
                    u.setOpenid(open_id);
                    DamiTVAPP.getInstance().setUser(u);
                    int first_login = StringUtils.toInt(u.getFirst_login());
                    if (first_login == 1) {
                        FirstUserActivity.actives(mContext, u.getUid(), mNick, mHeadImage, mSex);
                        finish();
                    } else {
                        MainActivity.actives(mContext);
                        finish();
                    }
                }
            } else if (result.isNetworkErr()) {
                ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_SHORT);
            } else {
                LogUtils.w("result.getMsg(): " + result.getMsg(mContext));
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Bound to ht's looper, so handleMessage runs off the main thread and must not touch views. It
     * turns one platform info map into a type "2" User and sends the login request.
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
            // msg.obj is always the info map placed by the getPlatformInfo completion listener.
            Map<String, Object> response = (Map<String, Object>) msg.obj;
            Log.i("tag", "-----------response======>>>" + response.toString());
            User user = new User();
            if (msg.what == TYPE_QQ_LOGIN) {
                //qq登录
                String nick_name = (String) response.get("screen_name");
                String img_url = (String) response.get("profile_image_url");
                String sex = ((String) response.get("gender"));
                // Sex is "1" only when gender equals the compared literal; any other value,
                // including a missing gender, gives "0".
                if ("男".equals(sex)) {
                    user.setSex("1");
                } else {
                    user.setSex("0");
                }
                user.setNick(nick_name);
                user.setHead_image_url(img_url);
                user.setSso_type("qq");
                // String.valueOf turns a missing key into the text "null" rather than a null
                // reference. QQ and WeChat read "openid", while Weibo reads "uid".
                open_id = String.valueOf(response.get("openid"));
            } else if (msg.what == TYPE_WEIXIN_LOGIN) {
                //微信登录
                open_id = String.valueOf(response.get("openid"));
                String nick_name = (String) response.get("name");
                String img_url = (String) response.get("iconurl");
                String sex = (String) response.get("gender");
                user.setNick(nick_name);
                user.setHead_image_url(img_url);
                user.setSso_type("weixin");
                if ("男".equals(sex)) {
                    user.setSex("1");
                } else {
                    user.setSex("0");
                }
            }else if (msg.what == TYPE_WEIBO_LOGIN){
                //微博登录
                String nick_name = (String) response.get("screen_name");
                String img_url = (String) response.get("profile_image_url");
                String sex = (String) response.get("gender");
                user.setNick(nick_name);
                user.setHead_image_url(img_url);
                user.setSso_type("weibo");
                open_id = String.valueOf(response.get("uid"));
                if ("男".equals(sex)) {
                    user.setSex("1");
                } else {
                    user.setSex("0");
                }
            }
            user.setUserpwd("");
            user.setType("2");
            user.setOpenid(open_id);
            LogUtils.d("~~~~~request.login user=" + user.toString());
            // These fields must be set before login is sent, because mUserCallback reads them when
            // the reply arrives.
            mNick = user.getNick();
            mHeadImage = user.getHead_image_url();
            mSex = user.getSex();
            LogUtil.d("LRM", JsonUtil.toJson(user));
            mRequest.login(user, mUserCallback);
        }
    }

}

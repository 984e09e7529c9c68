/*
 * Shows the logged-in user's profile page and routes its many click actions. Each resume fetches
 * the user's details by uid, stores the returned User in a field and fills the avatar, background,
 * name with sex icon, ID, signature, level, coin balance, claimable money and check-in icon. Most
 * click handlers pass through sessionValidate, so they only act once that fetch has succeeded at
 * least once. The feedback path shows a dialog that can rename and upload today's log before
 * opening the feedback screen. When storage permissions are missing it requests them with code
 * 101, and the flow resumes in onPermissionGranted or stops in onPermissionDenied.
 */
package com.zenraro.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.config.Constants;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.dialog.RedPaperDialogFragment;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.CheckinResult;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.Checkin;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.FileUtil;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ShareUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yanzhenjie.permission.AndPermission;
import com.ixsatro.FenJian.wxapi.WXPayEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的界面
 *
 */
public class MyUserCenterActivity extends BaseActivity {

    private ImageView headCiv;
    private ImageView bgIv;
    private ImageView signIv;
    private TextView levelTv;
    /**
     * Uid of the login user, read once in onCreate; initData sends it to the detail request and
     * the album click passes it on.
     */
    private String uid;
    /**
     * Null until the first successful detail response; sessionValidate and uploadLogFile test it,
     * and the click handlers read coupon and uid from it.
     */
    private User user;
    private TextView isplayNumTV;
    private TextView pickNumTV;
    private TextView nameSexTv;
    private TextView idTv;
    private TextView signatureTv;
    private TextView codeTv;

    /**
     * Starts this screen with no extras, since the user is read from the app's login state rather
     * than passed in.
     */
    public static void actives(Context context) {
        Intent intent = new Intent(context, MyUserCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initView();
        // Set in onCreate, which always runs before onResume, so initData never sees it
        // unassigned.
        uid = DamiTVAPP.getInstance().getLoginUser().getUid();
        codeTv.setText("当前版本:" + getVersionName());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes balances, profile data and check-in
        // state each time the user returns from pay, profile edit or any other screen.
        initData();
    }


    private void initData() {
        // Only a successful result touches the views and the user field; a failed one is ignored
        // without a message, so earlier values stay on screen.
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult userResult) {
                if (userResult.isSuccess()) {
                    user = userResult.getResult_data();
                    ImageLoader.getInstance().displayImage(user.getHead_image_url(), headCiv);
                    ImageUtils.setBg(bgIv, user.getHead_image_url());
                    // The avatar listener is attached only here, after user is set, so tapping the
                    // avatar before the first successful load does nothing.
                    headCiv.setOnClickListener(MyUserCenterActivity.this);
                    Drawable rDrawable;
                    if ("1".equals(user.getSex())) {
                        //根据性别显示性别图标
                        rDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_1);
                    } else {
                        rDrawable = mContext.getResources().getDrawable(R.drawable.sex_women_1);
                    }
                    // Compound drawables set with setCompoundDrawables draw at their bounds, so
                    // the intrinsic size is applied first or the icon would not appear.
                    rDrawable.setBounds(0, 0, rDrawable.getIntrinsicWidth(), rDrawable.getIntrinsicHeight());
                    levelTv.setText(user.getUser_level_name());
                    // The trailing space keeps the name text from touching the sex icon drawn at
                    // its right.
                    nameSexTv.setText(user.getNick() + " ");
                    nameSexTv.setCompoundDrawables(null, null, rDrawable, null);
                    idTv.setText("ID: " + user.getUid());
                    String sign = user.getSignature();
                    signatureTv.setText(TextUtils.isEmpty(sign) ? getResources().getString(R.string.str_empty_signature) : sign);
                    // Coin and money arrive as strings and are parsed with Double.valueOf, so they
                    // must be numeric text for these two lines to succeed.
                    isplayNumTV.setText(Tools.formatNum(Double.valueOf(user.getCoin())) + " 潮币");
                    pickNumTV.setText("可领取 ￥" + Tools.formatNum(Double.valueOf(user.getMoney())));
                    // The check-in icon follows the server state on every reload, which also
                    // resets any local change made after a check-in.
                    setCheckinStatus(user.getCheckin_state());
                }
            }
        });
    }

    private void initView() {
        headCiv = (ImageView) findViewById(R.id.civ_my_head);
        bgIv = (ImageView) findViewById(R.id.iv_bg);
        signIv = (ImageView) findViewById(R.id.iv_sign);
        nameSexTv = (TextView) findViewById(R.id.tv_name_sex);
        idTv = (TextView) findViewById(R.id.tvId);
        signatureTv = (TextView) findViewById(R.id.tv_signature);
        codeTv = (TextView) findViewById(R.id.tv_code);
        levelTv = (TextView) findViewById(R.id.tv_level);
        isplayNumTV = (TextView) findViewById(R.id.tv_isplay_num);
        pickNumTV = (TextView) findViewById(R.id.tv_profit_num);
        signIv.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_album).setOnClickListener(this);
        findViewById(R.id.tv_rank).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.rl_buy_isplay).setOnClickListener(this);
        findViewById(R.id.rl_profit).setOnClickListener(this);
        findViewById(R.id.tv_invite_friends).setOnClickListener(this);
        // Sizes the background image from the anchor view, whose height is only known after
        // layout.
        final View anchorView = findViewById(R.id.anchor);
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Read inside the global-layout callback because measured height is zero before
                // the first layout pass.
                int height = anchorView.getMeasuredHeight();
                ViewGroup.LayoutParams params = bgIv.getLayoutParams();
                params.height = height;

                bgIv.setLayoutParams(params);
                // The listener removes itself after one run, so later layouts do not keep
                // resetting the background height.
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * 验证是否登录成功
     *
     * @return
     */
    private boolean sessionValidate() {
        // A null user means no detail response has succeeded yet, and it is reported to the user
        // as an expired session.
        if (user == null) {
            Toast.makeText(mContext, R.string.hint_session_out_of_date, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.civ_my_head:
                if (sessionValidate()) {
                    UserDataActivity.actives(mContext, user, Constants.REQUEST_CODE_REFRESH_DATE);
                }
                break;
            case R.id.rl_buy_isplay:
                if (sessionValidate()) {
                    WXPayEntryActivity.active(this);
                }
                break;
            case R.id.rl_profit:
                if (sessionValidate()) {
                    // The red-packet amount is the coupon string run through Tools.formatNum and
                    // then Long.valueOf, so the formatted text has to parse as a whole number.
                    showDialog(Long.valueOf(Tools.formatNum(Double.valueOf(user.getCoupon()))));
                }
                break;
            case R.id.tv_rank:
                if (sessionValidate()) {
                    ContributeAnchorActivity.actives(mContext, user.getUid());
                }
                break;
            case R.id.tv_album:
                if (sessionValidate()) {
                    CloudAlbumActivity.actives(mContext, uid);
                }
                break;
            case R.id.tv_invite_friends:
                //邀请好友
                String shareTitle = getResources().getString(R.string.invite_share_info_title);
                String shareContent = getResources().getString(R.string.invite_share_info_content);
                ShareUtils.inviteFriend(this, shareTitle, shareContent);
                break;
            case R.id.tv_help:
                // The help page opens in ForumActivity, with its address built from
                // Constants.WAP_HOST and its title passed as intent extras.
                Intent intent = new Intent(mContext, ForumActivity.class);
                intent.putExtra("url", Constants.WAP_HOST + "/notices/faq");
                intent.putExtra("title", "帮助信息");
                mContext.startActivity(intent);
                break;
            // Feedback also skips the session check; uploadLogFile does its own user test later.
            case R.id.tv_feedback:
                feedbackShowDialog();
                break;

            case R.id.tv_setting:
                SettingActivity.active(mContext);
                break;
            case R.id.iv_sign:
                if (sessionValidate()) {
                    // On success the icon switches to checked-in and the coin label is updated
                    // from the response instead of reloading the whole profile; on failure the
                    // server's message is toasted.
                    mRequest.checkin(new ResultCallback<CheckinResult>() {
                        @Override
                        public void onCallback(CheckinResult result) {
                            if (result.isSuccess()) {
                                Checkin checkin = result.getResult_data();
                                String tip = checkin.getTip();
                                ToastUtil.showToast(mContext, tip, Toast.LENGTH_LONG);
                                setCheckinStatus("1");
                                isplayNumTV.setText(Tools.formatNum(Double.valueOf(checkin.getCoin())) + " 潮币");
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
                break;
        }
    }

    //领取红包的dialog
    public void showDialog(Long money) {
        // Creates a new dialog on each call and shows it under the tag "redPaper" with the given
        // amount.
        RedPaperDialogFragment redPaperDialogFragment = new RedPaperDialogFragment();
        redPaperDialogFragment.setTotalMoneyMoney(money);
        redPaperDialogFragment.show(getFragmentManager(), "redPaper");
    }

    //0:可签到 1:已签到
    private void setCheckinStatus(String checkin_state) {
        // Any value other than "1", null included, shows the normal not-yet-signed icon.
        if ("1".equals(checkin_state)) {
            signIv.setImageResource(R.drawable.iv_sign_selected);
        } else {
            signIv.setImageResource(R.drawable.iv_sign_normal);
        }
    }

    /**
     * Returns this package's versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    private String getVersionName() {
        PackageManager manager = this.getPackageManager();
        String versionName = null;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Built lazily on the first feedback tap and reused afterwards, so its listeners and texts are
     * set up only once per activity instance.
     */
    private GeneralDialogFragment generalDialogFragment;


    private void feedbackShowDialog() {
        if (generalDialogFragment == null) {
            GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(mContext);
            generalDialogFragment = builder.create();
            // Cancel skips any log upload and goes straight to the feedback screen.
            builder.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFeedbackActivity();

                }
            });
            builder.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both storage permissions must already be held; otherwise they are requested
                    // with code 101 and onPermissionGranted repeats the same upload-then-open
                    // steps.
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // 已有权限
                        if (FileUtil.hasAVLogFile(mContext, DateUtil.getToday())) {
                            uploadLogFile();
                        } else {
                            LogUtils.w("没有日志需要上传");
                        }
                        // The feedback screen opens whether or not a log file existed for today.
                        startFeedbackActivity();
                    } else {
                        AndPermission.with(MyUserCenterActivity.this).requestCode(101).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .rationale(rationaleListener).send();
                    }

                }
            });
            builder.setConfirmStr("上传");
            builder.setContent("是否上传相关日志以帮助我们解决问题");
            // Not cancelable, so the user has to choose upload or cancel to dismiss it.
            builder.setCancelable(false);
        }

        // The fallback branch only runs if the builder returned null, in which case feedback opens
        // without asking about logs.
        if (generalDialogFragment != null) {
            generalDialogFragment.show(getFragmentManager(), "tipsDialog");
        } else {
            startFeedbackActivity();
        }
    }

    private void startFeedbackActivity() {
        // Opens the feedback screen provided by the Alibaba feedback SDK.
        FeedbackAPI.openFeedbackActivity();
    }


    /**
     * Folder where uploadErrorFile writes its zip; the zip name is a timestamp followed by
     * ZIP_FILE_ENDS.
     */
    public static final String IXSATRO_PATH = "/sdcard/ixsatro/";
    public static final String ZIP_FILE_ENDS = "_error.zip";

    /**
     * Zips the filtered error folder, when error files exist, together with the latest log into a
     * timestamped "_error.zip" under IXSATRO_PATH. Then it uploads the zip for the session user.
     */
    public void uploadErrorFile() {
        // Without a network connection only a toast is shown and nothing is zipped or sent.
        if (!AndroidUtils.isConnect(mContext)) {
            ToastUtil.noConnectToast(mContext.getApplicationContext());
        } else {
            final List<File> files = new ArrayList<File>();
            // The error folder is added to the zip only when checkErrorFiles reports error files;
            // the latest log is always added.
            if (FileUtil.checkErrorFiles()) {
                FileUtil.filterErrorFiles(0);
                File errorFile = new File("/sdcard/ixsatro/.error/");
                files.add(errorFile);
            }
            File logFile = new File("/sdcard/log/Lastest_log.log");
            String date = DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss");
            final String zipFileName = date + ZIP_FILE_ENDS;
            final String pathName = IXSATRO_PATH + zipFileName;
            files.add(logFile);
            final File zipFile = FileUtil.zipFile(pathName, files);
            // If zipping returns null or leaves no file, the method stops without any message.
            if (zipFile == null || !zipFile.exists()) {
                return;
            }
            User user = DamiTVAPP.getInstance().getLoginUser();

            mRequest.sendErrorLogs(user, zipFile, new ResultCallback<SimpleResult>() {

                @Override
                public void onCallback(SimpleResult simpleResult) {
                    if (simpleResult.isSuccess()) {
                        // The success toast is posted through runOnUiThread so the view work runs
                        // on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(mContext, R.string.hint_upload_log_succeed, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                    // The zip and the error folder are removed after any response, whether or not
                    // the upload succeeded.
                    if (zipFile != null && zipFile.exists()) {
                        zipFile.delete();
                    }
                    FileUtil.removeFile("/sdcard/ixsatro/.error/");
                }
            });
        }
    }

    /**
     * 上传日志
     */
    public void uploadLogFile() {
        // The fetched user is needed because its uid goes into the uploaded file name; without it
        // only a toast is shown.
        if (user == null) {
            ToastUtil.showToast(mContext, R.string.hint_user_not_exist, Toast.LENGTH_SHORT);
            return;
        } else if (!AndroidUtils.isConnect(mContext)) {
            ToastUtil.noConnectToast(mContext.getApplicationContext());
        } else {
            // Fetches today's log file, whose presence callers check first with hasAVLogFile.
            final File logFile = FileUtil.getAVLogFile(mContext, DateUtil.getToday());

            String logFileName = logFile.getName();
            // Keeps the part before the first dot as the base name, so a file named report.log
            // gives report.
            String localFileName = logFileName.split("\\.")[0];
            localFileName = FileUtil.buildLogFileName(localFileName, user.getUid(), 1);
            final File newFile = new File(FileUtil.getAVideoLogFolder(mContext), localFileName + ".log");
            // The file is moved into the log folder under the new name, and the existence check
            // below decides whether to go on.
            logFile.renameTo(newFile);
            if (!newFile.exists()) {
                return;
            }
            mRequest.sendErrorLogs(user.getUid(), newFile, new ResultCallback<SimpleResult>() {

                @Override
                public void onCallback(SimpleResult simpleResult) {
                    // The renamed log is deleted only after a successful upload; on failure it
                    // stays and the server message is shown.
                    if (simpleResult.isSuccess()) {
                        ToastUtil.showToast(mContext, R.string.hint_thank_for_feedback, Toast.LENGTH_SHORT);
                        FileUtil.deleteLogFile(newFile);
                    } else {
                        ToastUtil.showToast(mContext, simpleResult.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode, List<String> grantPermissions) {
        // Code 101 matches the storage request made from the feedback dialog, and on grant the
        // upload-then-open sequence runs again.
        if (requestCode == 101) {
            if (FileUtil.hasAVLogFile(mContext, DateUtil.getToday())) {
                uploadLogFile();
            } else {
                LogUtils.w("av log file does not exist.");
            }
            startFeedbackActivity();
        }
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        // On denial for code 101 only a toast is shown, and the feedback screen is not opened.
        if (requestCode == 101) {
            ToastUtil.showToast(mContext, R.string.hint_no_permission_for_feedback, Toast.LENGTH_LONG);
        }
    }
}

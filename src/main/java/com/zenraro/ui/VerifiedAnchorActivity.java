/*
 * Runs the identity verification form for the logged-in user, or for uid "0" when nobody is logged
 * in. On open it asks the server for the current verification state and sets up the form to match:
 * locked and filled when passed, hidden behind a retry button when refused. The user types a name,
 * ID number, phone number and two links, picks a type in SelectAuthTypeActivity and supplies a
 * front and a back image through a picture dialog. Submit checks the fields, then chains three
 * calls, each started only from the previous one's success callback: front upload, back upload,
 * then the verification request. The wait dialog shown at submit is hidden at whichever step
 * fails, or when the final response arrives.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.http.rs.VerifiedAnchorResult;
import com.zenraro.model.User;
import com.zenraro.model.VerifiedAnchor;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.MD5Utils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Validator;
import com.zenraro.upload.ImageUploadManager;
import com.zenraro.view.dialog.SheetDialogFactory;

import java.io.File;

public class VerifiedAnchorActivity extends BaseActivity {

    private EditText mNameEt;

    private EditText mNameCard;
    private Button mVerifyBtn;
    /**
     * Set by tapping the front or the back image just before the picture dialog opens;
     * getBundleInfo reads it to decide which side the returned bitmap fills.
     */
    private boolean isFront = false;
    private ImageView mFrontImg;
    private ImageView mVersoImg;
    //FrontImageUrl

    private String mFrontIdCardImageUrl;
    /**
     * This field and mFrontIdCardImageUrl hold local file paths written by getBundleInfo, not
     * remote addresses; submit refuses to start while either is empty.
     */
    private String mBackIdCardImageUrl;
    /**
     * This field and mBackImgUrl hold the remote URLs returned by the upload callbacks, filled
     * front first, then back, and sent by verified().
     */
    private String mFontImgUrl;
    private String mBackImgUrl;
    private String userphone;
    private String userwork_link;
    private String userbike_link;
    /**
     * Request code matched in onActivityResult to recognise the type picker's result.
     */
    private static final int SELECT_AUTH_CODE=1;
    private String mTypeName;
    /**
     * Set only from the type picker's result; submit refuses to continue while it is empty, even
     * when a type name is on screen.
     */
    private String mTypeid;
    private EditText et_phone;
    private EditText et_work_link;
    private EditText et_bike_link;
    private TextView et_auth_type;
    private TextView mVerifiedInfoTv;
    private User mLoginUser;
    private ImageView mIdentityCardImg;
    private Button mAgainCheckBtn;
    private TextView mProtocolTv;
    private CheckBox checkBox;
    protected String agreement_url;
    private LinearLayout mContentLayout;
    private LinearLayout mTwoCardLayout;
    private LinearLayout mProtocolLL;
    private FrameLayout fl;
    /**
     * idCard and name are captured at submit and read later by verified(), after both uploads
     * finish.
     */
    private String idCard;
    private String name;
    public static void actives(Context context) {
        Intent intent = new Intent(context, VerifiedAnchorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verified_anchor);
        // May be null; every later call then sends "0" as the uid.
        mLoginUser = Controller.getInstance(mContext).getUser();
        initView();
        // Needs the image views that initView has just looked up.
        initLiveImageLayout();
        initData();
    }

    private void initView() {

        setBarTitle(R.string.verify_application);
        mIdentityCardImg = findViewById(R.id.iv_identity_card);
        mFrontImg = findViewById(R.id.iv_front);
        mVersoImg = findViewById(R.id.iv_verso);
        findViewById(R.id.tv_right_title).setVisibility(View.GONE);

        mNameEt =  findViewById(R.id.et_name);
        mNameCard = findViewById(R.id.et_card);
        mVerifiedInfoTv = (TextView) findViewById(R.id.tv_verified_info);

        fl = (FrameLayout) findViewById(R.id.fl);
        mTwoCardLayout = (LinearLayout) findViewById(R.id.ll_two_card);
        mContentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mAgainCheckBtn = (Button) findViewById(R.id.btn_again_check);

        checkBox = (CheckBox)findViewById(R.id.cb_protocol);
        mProtocolTv = (TextView) findViewById(R.id.tv_protocol);
        mProtocolLL = (LinearLayout) findViewById(R.id.ll_protocol);
        et_auth_type = (TextView)findViewById(R.id.tv_auth_type);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_work_link = (EditText)findViewById(R.id.et_work_link);
        et_bike_link = (EditText)findViewById(R.id.et_bike_link);

        mVerifyBtn = findViewById(R.id.btn_verified_submit);

        mFrontImg.setOnClickListener(this);
        mVersoImg.setOnClickListener(this);
        mAgainCheckBtn.setOnClickListener(this);
        mProtocolTv.setOnClickListener(this);
        et_auth_type.setOnClickListener(this);
        mVerifyBtn.setOnClickListener(this);

    }

    private void initData() {

        if (mLoginUser != null) {
            et_phone.setText(mLoginUser.getMobile());
        }
        // The status callback hides this dialog again.
        showWaitDialog();
        checkVerify(mLoginUser == null ? "0" : mLoginUser.getUid());
    }

    private void checkVerify(String uid) {
        mRequest.checkVerified(uid, new ResultCallback<VerifiedAnchorResult>() {
            @Override
            public void onCallback(VerifiedAnchorResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    VerifiedAnchor verifiedAnchor= result.getResult_data();
                    if(verifiedAnchor==null){
                        return;
                    }
                    agreement_url=verifiedAnchor.getAgreement_url();
                    // 0, 1, 2 and 9 each get their own layout below; any other value keeps only
                    // the resets that follow.
                    int verified_anchor_result=StringUtils.toInt(verifiedAnchor.getVerified_anchor());
                    // The fields are made editable and the protocol row visible first; only the
                    // passed state locks them again.
                    mNameEt.setEnabled(true);
                    mNameCard.setEnabled(true);
                    mProtocolLL.setVisibility(View.VISIBLE);
                    if (verified_anchor_result == 0) { //正在审核
                        mIdentityCardImg.setImageResource(R.drawable.ic_checking_top);
                        verifiedInfo(R.drawable.ic_checking,getString(R.string.str_identity_info_checking));
                        fl.setVisibility(View.GONE);
                    } else if (verified_anchor_result == 1) {
                        mNameEt.setText(verifiedAnchor.getFull_name());
                        String id_card= verifiedAnchor.getId_card();
                        StringBuilder stringBuilder=new StringBuilder();
                        // Keeps the first four and the last three characters and masks the rest:
                        // 18 characters masks indexes 4 to 14, giving 4 visible, 11 stars and 3
                        // visible. Fewer than five characters are shown unmasked.
                        for(int i=0;i<id_card.length();i++){
                            if(i>=4&&i<=id_card.length()-4){
                                stringBuilder.append("*");
                            }else {
                                stringBuilder.append(id_card.charAt(i));
                            }
                        }
                        mNameCard.setText(stringBuilder.toString());
                        et_phone.setText(verifiedAnchor.getMobile());
                        et_work_link.setText(verifiedAnchor.getZp_url());
                        et_bike_link.setText(verifiedAnchor.getBk_url());
                        et_auth_type.setText(verifiedAnchor.getType_name());
                        mNameEt.setEnabled(false);
                        mNameCard.setEnabled(false);
                        et_phone.setEnabled(false);
                        et_work_link.setEnabled(false);
                        et_bike_link.setEnabled(false);
                        // Removing the listener stops the type picker from opening once
                        // verification has passed.
                        et_auth_type.setOnClickListener(null);
                        mProtocolLL.setVisibility(View.INVISIBLE);
                        mTwoCardLayout.setVisibility(View.GONE);
                        mIdentityCardImg.setImageResource(R.drawable.ic_check_pass_top);
                        verifiedInfo(R.drawable.ic_check_pass,getString(R.string.str_identity_info_pass));
                    } else if (verified_anchor_result == 2) {
                        mIdentityCardImg.setImageResource(R.drawable.ic_checked_refuse_top);
                        verifiedInfo(R.drawable.ic_checked_refuse,getString(R.string.str_identity_info_no_pass));
                        // The form stays hidden until the retry button reveals it again in
                        // onClick.
                        mAgainCheckBtn.setVisibility(View.VISIBLE);
                        mContentLayout.setVisibility(View.GONE);
                    } else if (verified_anchor_result == 9) {
                        mIdentityCardImg.setImageResource(R.drawable.ic_verified_anchor_nor);
                        verifiedInfo(R.drawable.ic_checked_no,getString(R.string.str_identity_info_no_check));
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }


    private void verifiedInfo(int resId,String id){
        // setCompoundDrawables draws a drawable only within bounds already set, so the bounds are
        // taken from the drawable's own minimum size before it is placed left of the text.
        Drawable drawable = this.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mVerifiedInfoTv.setCompoundDrawablePadding(AndroidUtils.dip2px(mContext, 5));
        mVerifiedInfoTv.setCompoundDrawables(drawable, null ,null, null);
        mVerifiedInfoTv.setText(id);
    }




    private void initLiveImageLayout() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();  //屏幕宽度
        int padding=AndroidUtils.dip2px(mContext, 5);
        // Half the screen width minus four paddings: with a 1080-pixel screen and a 15-pixel
        // padding, width is 540 - 60 = 480 and height is 480 / 1.36 = 352 after truncation.
        int width = metrics.widthPixels / 2 - padding*4;
        int height = (int) (width / 1.36f);
        LogUtils.d("xx","width="+width+",height="+height);
        // One params object is shared by both images, so front and back get the same size and
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = padding;
        params.topMargin = padding;
        params.rightMargin = padding;
        params.bottomMargin = padding;
        mFrontImg.setLayoutParams(params);
        mFrontImg.setPadding(0, 0, 0, 0);
        mFrontImg.setScaleType(ImageView.ScaleType.FIT_XY);

        mVersoImg.setLayoutParams(params);
        mVersoImg.setPadding(0, 0, 0, 0);
        mVersoImg.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected boolean hasNeedCut() {
        return false;
    }


    //显示选择图片来源的对话框
    private void showBottomDialog() {
        // The chosen picture comes back through getBundleInfo, which uses isFront to pick the
        // slot.
        SheetDialogFactory.createChoosePicDialog(mContext).show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_again_check:
                mAgainCheckBtn.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_auth_type:
                Intent intent=new Intent(mContext,SelectAuthTypeActivity.class);
                // Tells the picker which screen opened it; its answer comes back in
                // onActivityResult under SELECT_AUTH_CODE.
                intent.putExtra("page","VerifiedAnchorActivity");
                startActivityForResult(intent,SELECT_AUTH_CODE);
                break;
            case R.id.iv_front:
                isFront = true;
                showBottomDialog();
                break;
            case R.id.iv_verso:
                isFront = false;
                showBottomDialog();
                break;
            case R.id.tv_protocol:
                ForumActivity.start(mContext, agreement_url);
                break;
            case R.id.btn_verified_submit:

                // Each check shows a message and breaks, so only the first problem is reported and
                // nothing is sent; the two link fields are never checked.
                if (!checkBox.isChecked()) {
                    ToastUtil.showToast(mContext, R.string.agree_identity_protocol, Toast.LENGTH_LONG);
                    break;
                }
                name = mNameEt.getText().toString().trim();


                idCard = mNameCard.getText().toString().trim();
                userphone = et_phone.getText().toString().trim();
                userwork_link= et_work_link.getText().toString().trim();
                userbike_link=et_bike_link.getText().toString().trim();


                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(mContext, R.string.hint_empty_real_name, Toast.LENGTH_LONG);
                    break;
                }
                // Names longer than 40, as StringUtils.calcTextSize measures them, are refused.
                if (StringUtils.calcTextSize(name)>40) {
                    Toast.makeText(mContext,R.string.hint_real_name_rule, Toast.LENGTH_LONG).show();
                    break;
                }

                if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.showToast(mContext, R.string.hint_empty_ID, Toast.LENGTH_LONG);
                    break;
                }

                if (!Validator.IDCardValidate(idCard)){
                    ToastUtil.showToast(mContext, R.string.hint_illegal_ID_rule, Toast.LENGTH_LONG);
                    break;
                }

                if (TextUtils.isEmpty(mTypeid)) {
                    ToastUtil.showToast(mContext, R.string.hint_select_verify_way, Toast.LENGTH_LONG);
                    break;
                }

                if (TextUtils.isEmpty(userphone)) {
                    ToastUtil.showToast(mContext, R.string.hint_empty_phone, Toast.LENGTH_LONG);
                    break;
                }
                if (!Validator.isMobileNum(userphone)) {
                    ToastUtil.showToast(mContext, R.string.hint_illegal_phone_rule, Toast.LENGTH_LONG);
                    break;
                }
                if(TextUtils.isEmpty(mFrontIdCardImageUrl)||TextUtils.isEmpty(mBackIdCardImageUrl)){
                    ToastUtil.showToast(mContext, R.string.hint_upload_both_sides, Toast.LENGTH_LONG);
                    break;
                }

                // This dialog stays up through both uploads and the final request; each failure
                // path and the final callback hide it.
                showWaitDialog();
                uploadFrontImg();
                break;
        }
    }
    private void uploadFrontImg(){
        // The key depends only on the uid and a fixed suffix, so the same user always gets the
        // same front key; uploadBackImg uses "_identity_2".
        final String key1 = MD5Utils.getMD5String((mLoginUser == null ? "0" : mLoginUser.getUid()) + "_identity_1");
        ImageUploadManager uploadManager=new ImageUploadManager(mContext,mRequest);
        uploadManager.upload(mFrontIdCardImageUrl, key1, new ImageUploadManager.UploadCallBack() {
            @Override
            public void onFail() {
                // Failing here ends the chain, so the back image is not uploaded and nothing is
                // submitted.
                ToastUtil.showToast(mContext, R.string.hint_upload_failed, Toast.LENGTH_LONG);
                hideWaitDialog();
            }

            @Override
            public void onComplete(String key, String url) {
                mFontImgUrl = url;
                // The back upload starts only after the front one completes, so the two never run
                // at once.
                uploadBackImg();

            }
        });
    }
    private void uploadBackImg(){
        final String key2 = MD5Utils.getMD5String((mLoginUser == null ? "0" : mLoginUser.getUid()) + "_identity_2");
        ImageUploadManager uploadManager=new ImageUploadManager(mContext,mRequest);
        uploadManager.upload(mBackIdCardImageUrl, key2, new ImageUploadManager.UploadCallBack() {
            @Override
            public void onFail() {
                ToastUtil.showToast(mContext, R.string.hint_upload_failed, Toast.LENGTH_LONG);
                hideWaitDialog();
            }

            @Override
            public void onComplete(String key, String url) {
                mBackImgUrl = url;
                // Submission starts only once both remote URLs are stored.
                verified();
            }
        });
    }
    private void verified(){

        // Sends the values captured at submit together with both remote URLs; the links go in the
        // order bike link, then work link.
        mRequest.verified(mLoginUser == null ? "0" : mLoginUser.getUid(), name, idCard, mFontImgUrl,mBackImgUrl, userphone, userbike_link, userwork_link, mTypeid, new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    ToastUtil.showToast(mContext, R.string.hint_commit_succeed, Toast.LENGTH_LONG);
                    // The screen closes only on success; after a failure it stays open with the
                    // form as entered, so the user can submit again.
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    protected void getBundleInfo(Bitmap bitmap) {
        // Each side is saved under a fixed file name in the app's external files directory, so a
        // new picture for the same side replaces the stored path. The stored path is set before
        // rotation, and the rotated bitmap is the one shown.
        if (isFront) {
            ImageUtils.saveBitmap(getExternalFilesDir(null), "id_card_front_.png", bitmap);
            mFrontIdCardImageUrl = getExternalFilesDir(null) + File.separator + "id_card_front_.png";
            Bitmap bitmap1 =ImageUtils.setrotaingImage(getExternalFilesDir(null), mFrontIdCardImageUrl ,bitmap);

            mFrontImg.setImageBitmap(bitmap1);

        } else {
            ImageUtils.saveBitmap(getExternalFilesDir(null), "id_card_back_.png", bitmap);
            mBackIdCardImageUrl = getExternalFilesDir(null) + File.separator + "id_card_back_.png";
            Bitmap bitmap1 = ImageUtils.setrotaingImage(getExternalFilesDir(null), mBackIdCardImageUrl, bitmap);

            mVersoImg.setImageBitmap(bitmap1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK for this request code leave the selected type unchanged.
        if(requestCode==SELECT_AUTH_CODE&&resultCode==Activity.RESULT_OK){
            mTypeName=data.getStringExtra("name");
            mTypeid=data.getStringExtra("id");
            et_auth_type.setText(mTypeName);
        }
    }
}

/*
 * Collects a required nickname and sex, plus an optional new avatar, from a user whose profile is
 * incomplete, with the fields prefilled from the intent extras that initData reads. The confirm
 * button runs checkInfo, which validates the input, uploads a newly picked avatar first if there
 * is one, and then sends the profile through updateInfo. On success this chains into
 * getUserDetailInfo, which stores the refreshed user in both the application and the controller
 * before opening the main screen. The wait dialog stays up across the whole chain and is hidden on
 * each failure branch or in the final callback.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserCompleteInfoResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.upload.AliImageUploadManager;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.CustomNavigation;
import com.zenraro.view.dialog.SheetDialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirstUserActivity extends BaseActivity implements  CustomNavigation.OnSelectedChangeListener{

	/**
	 * Intent extra keys shared by actives, which writes them, and initData, which reads them; both
	 * sides must use the same strings.
	 */
	private final static String EXTRA_HEAD="headimg";
	private final static String EXTRA_NICK="nick";
	private final static String EXTRA_SEX="sex";
	private final static String EXTRA_UID="uid";
	private EditText mNickTv;
	private TextView mBoyTv,mGirlTv;
	private ArrayList<View> childs;
	private CircleImageView mUserHeadIv;
	private CustomNavigation mCustomNavigation;
	protected String headimgUrl;
	private Button btn_sure;
	private TextView mBackTv;
	/**
	 * Sex code sent to the server: 1 for the first option, 0 for the second, and below zero when
	 * none is chosen, which checkInfo rejects.
	 */
	private int mSex=-1;
	private String uploadFilePath="";//头像得上传对应所在本地的路径;
	/**
	 * Set by getBundleInfo once a picture is picked; it decides whether checkInfo uploads an image
	 * before saving.
	 */
	private boolean isUpload=false;
	private String uid,nick,headimg,sex;
	/**
	 * All four values travel as strings, and updateView treats a sex of "1" as the first option.
	 */
	public static void actives(Context context,String uid,String nick,String headimg,String sex){
		Intent intent=new Intent(context, FirstUserActivity.class);
		intent.putExtra(EXTRA_UID, uid);
		intent.putExtra(EXTRA_NICK, nick);
		intent.putExtra(EXTRA_HEAD, headimg);
		intent.putExtra(EXTRA_SEX, sex);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_user_info);
		childs = new ArrayList<View>();
		// initView must run before initData, because updateView writes into the views and the
		// navigation object that initView creates.
		initView();
		initData();
	}

	private void initData() {
		uid=getIntent().getStringExtra(EXTRA_UID);
		nick=getIntent().getStringExtra(EXTRA_NICK);
		headimg=getIntent().getStringExtra(EXTRA_HEAD);
		sex=getIntent().getStringExtra(EXTRA_SEX);
		updateView();
	}

	private void initView() {
		mUserHeadIv = (CircleImageView) findViewById(R.id.ic_avatar);
		mNickTv = (EditText)  findViewById(R.id.et_nick);
		mBoyTv = (TextView)  findViewById(R.id.tv_boy);
		mGirlTv = (TextView)findViewById(R.id.tv_girl);
		childs.add(mBoyTv);
		childs.add(mGirlTv);
		mCustomNavigation = new CustomNavigation();
		mCustomNavigation.setChlid(childs);
		mCustomNavigation.setOnSelectedChangeListener(this);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		mBackTv=(TextView) findViewById(R.id.iv_back);
		mBackTv.setOnClickListener(this);
		// The back control is hidden and onBackPressed swallows the back key, so saving the
		// profile is the only way off this screen.
		mBackTv.setVisibility(View.GONE);
		mUserHeadIv.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	/**
	 * Left empty without calling super, so the system back key does nothing here.
	 */
	@Override
	public void onBackPressed() {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MainActivity.actives(mContext);
			finish();
			break;
		case R.id.ic_avatar:
			SheetDialogFactory.createChoosePicDialog(mContext).show();
			break;
		case R.id.btn_sure:
			checkInfo();
			break;
		default:
			break;
		}
	}
	
	private void checkInfo() {
		// An empty nick and the literal placeholder text both count as missing.
		final String nick=mNickTv.getText().toString().trim();
		if (TextUtils.isEmpty(nick)||"昵称".equals(nick)) {
			Toast.makeText(mContext, R.string.hint_empty_nick, Toast.LENGTH_SHORT).show();
			return;
		}
		// Rejects any nick containing one of the listed ASCII or full-width punctuation marks;
		// find() matches anywhere in the string, so "ab#c" fails.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher=pattern.matcher(nick);
		if (matcher.find()) {
			ToastUtil.showToast(mContext, R.string.hint_nick_rule, Toast.LENGTH_LONG);
			return;
		}
		if (mSex<0) {
			ToastUtil.showToast(mContext, R.string.hint_empty_sex, Toast.LENGTH_SHORT);
			return;
		}
		showWaitDialog();
		// Without a newly picked picture, headimgUrl still holds the avatar passed in at launch,
		// so that avatar is sent again unchanged.
		if (!isUpload) {
			updateInfo(nick);
		}else{
			AliImageUploadManager imageUploadManager=new AliImageUploadManager(mContext,mRequest);
			imageUploadManager.upload(1,uploadFilePath,new AliImageUploadManager.UploadCallBack() {
				
				@Override
				public void onComplete(String objectKey, String imageUrl) {
					// The object key, not the full image URL, is what gets saved as the avatar.
					headimgUrl=objectKey;
					updateInfo(nick);
				}

				@Override
				public void onFail() {
					hideWaitDialog();
					ToastUtil.showToast(mContext, "头像上传失败，请重试！", Toast.LENGTH_LONG);
				}
			});
		}
		
	}
	/**完善信息***/
	private void updateInfo(String nick) {
		// headimgUrl is either the original avatar or the uploaded object key, and mSex is sent as
		// its decimal string, so 1 becomes "1".
		final User user=new User();
		user.setNick(nick);
		user.setHead_image_url(headimgUrl);
		user.setSex(String.valueOf(mSex));
		mRequest.updateInfo(user, new ResultCallback<UserCompleteInfoResult>() {

			@Override
			public void onCallback(UserCompleteInfoResult result) {
				if (result.isSuccess()) {
					ToastUtil.showToast(mContext, "保存成功！", Toast.LENGTH_LONG);
					// The wait dialog is not hidden on this branch; getUserDetailInfo shows it
					// again and hides it when its own request returns.
					getUserDetailInfo();
				}else{
					hideWaitDialog();
					ToastUtil.showToast(mContext,result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}
	private void updateView() {
		//将传入的信息显示出来
		mNickTv.setText(nick);
		// "1" selects position 0, and any other value, including null, selects position 1;
		// onSelected maps positions back to codes the same way.
		mCustomNavigation.setSelectedPosition(("1".equals(sex)?0:1));
		headimgUrl=headimg;
		// mSex is taken directly from the extra rather than from the selected position.
		mSex=StringUtils.toInt(sex);
		if(!TextUtils.isEmpty(headimgUrl)){
			Glide.with(mContext).load(headimgUrl).error(R.drawable.icon_first_avatar).into(mUserHeadIv);
		}
	}
	/**获取用户详情**/
	private void getUserDetailInfo() {
		showWaitDialog();
		mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {

			@Override
			public void onCallback(UserResult result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					User user=result.getResult_data();
					// The fresh user is stored in two places so that both the application object
					// and the controller see the completed profile.
					DamiTVAPP.getInstance().setUser(user);
					Controller.getInstance(mContext).setUser(user);
					MainActivity.actives(mContext);
					finish();
				}else{
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}
	@Override
	protected void getBundleInfo(Bitmap bitmap) {
		// The picked bitmap is written under a fixed file name in app storage, so each new pick
		// overwrites the last, and uploadFilePath points at that file for the later upload.
		ImageUtils.saveBitmap(getFilesDir(), "user_head_.png", bitmap);
		uploadFilePath=getFilesDir()+File.separator+"user_head_.png";
		// The view shows the rotation-corrected bitmap returned by ImageUtils, not the raw one.
		Bitmap httpBitmap=ImageUtils.setrotaingImage(getFilesDir(), uploadFilePath,bitmap);
		mUserHeadIv.setImageBitmap(httpBitmap);
		isUpload=true;
	}
	
	@Override
	public void onSelected(int position) {
		// Position 0, the first child and the boy label, maps to 1; position 1 maps to 0.
		if (position==0) {
			mSex=1;
		}else{
			mSex=0;
		}
	}
}

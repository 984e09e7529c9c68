/*
 * Lets a streamer set a live title, cover image and category, and opt in to a start notice, before
 * going live. On create it uses the login user's head image as the default cover and blurs it into
 * the background. It also loads the category list and fetches the anchor room to get its share
 * link. Start runs a permission check, then check(), then a share, then uploadImage() and
 * updateAnchorHouse(). It finishes in mSimpleResult, which reuses liveUrl or requests a push token
 * and opens CameraLiveActivity with the publish URL. The fields title, mImageUrl, mTypeid,
 * share_url and liveUrl are written by these steps and callbacks and read by the later ones.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrofen.NorroFenEngine;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.PPWListAdapter;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AuthTypeResultList;
import com.zenraro.http.rs.LiveInfoResult;
import com.zenraro.http.rs.PushTokenResult;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.model.AuthType;
import com.zenraro.model.PushToken;
import com.zenraro.model.User;
import com.zenraro.tools.FastBlurUtil;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.ShareUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.upload.ImageUploadManager;
import com.zenraro.view.dialog.ChoosePicDialogFactory;
import com.zenraro.view.popup.CustomerPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开始直播界面（主播信息修改）
 * 
 */
public class LiveInfoActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private EditText mEtLivingTitle;
	private TextView mTvGetLivingCover;
	private TextView mStartLiveTv;
	private TextView txv_select_type;
	private ListView listview;
	private CheckBox mCheckBox;
	private ImageView mIvLivingCover;
	private ImageView ivFast, mHeaderBackImg;
	/**
	 * Publish URL from the push-token response; null until the first token fetch succeeds, after
	 * which later starts skip the token request.
	 */
	protected String liveUrl;
	/**
	 * Either an http URL (head image or uploaded cover) or a local file path after a capture;
	 * uploadImage() branches on the "http" prefix.
	 */
	protected String mImageUrl;
	private String uid;
	/**
	 * Filled as a side effect of check(), so share and update calls read the title last validated
	 * there.
	 */
	private String title;
	private User mUser;
	private String mHeadImagePath;
	private ImageView iv_weixin;
	private ImageView iv_circle;
	private ImageView iv_qq;
	private ImageView iv_qzone;
	private ImageView iv_weibo;
	/**
	 * Category id set by the popup or onActivityResult; check() refuses to start while it is
	 * empty.
	 */
	private String mTypeid;
	private String mTypeName;
	/**
	 * Set by mLiveInfoResult, so it stays null until the anchor-room response arrives.
	 */
	protected String share_url;
	/**
	 * Preference key holding the notice checkbox as 1 (checked) or 0.
	 */
	public static final String KEY_SEND_NOTICE = "send_notice";
	private DisplayImageOptions displayImageOptions;
	private RelativeLayout rlLive;
	/**
	 * Category rows keyed "id", "text", "rid" and, after showPopType, "check"; popup positions
	 * index this list directly.
	 */
	private ArrayList<HashMap<String, Object>> listChooseInfo;
	private static final int SELECT_TYPE_CODE = 1;
	private long uploadFileLength;
	private int uploadLastOffset;
	private long uploadLastTimePoint;
	private UploadManager uploadManager;
	private String uploadFilePath;
	private int anchorId;
	private boolean isComplete = false;
	private PopupWindow choosepanel = null;

	/**
	 * Response to getAnchorHouse; on success it only keeps the room's share link for later shares.
	 */
	private ResultCallback<LiveInfoResult> mLiveInfoResult = new ResultCallback<LiveInfoResult>() {

		@Override
		public void onCallback(LiveInfoResult result) {

			hideWaitDialog();

			if (result.isSuccess()) {

				User liveInfo = result.getLiveInfo();
				share_url = liveInfo.getShare_url();

			} else {
				ToastUtil.showToast(mContext, result.getMsg(mContext),
						Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * Stores the publish URL before opening the camera screen, so a second start goes straight to
	 * the camera. Network errors get a short fixed toast; other failures show the server message
	 * for longer.
	 */
	private ResultCallback<PushTokenResult> mPullTokenResult = new ResultCallback<PushTokenResult>() {

		@Override
		public void onCallback(PushTokenResult result) {

			hideWaitDialog();

			if (result.isSuccess()) {

				PushToken result_data = result.getResult_data();
				liveUrl = result_data.getPublish_url();
				CameraLiveActivity.active(mContext, liveUrl);

			} else {
				if (result.isNetworkErr()) {
					ToastUtil.showToast(mContext,
							R.string.hint_inactive_network, Toast.LENGTH_SHORT);
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),
							Toast.LENGTH_LONG);
				}
			}
		}
	};
	/**
	 * Response to updateAnchorHouse. On success it persists title and cover URL, then either
	 * requests a push token (first start) or reuses liveUrl. Both failure branches hide the wait
	 * dialog that uploadImage() showed.
	 */
	private ResultCallback<SimpleResult> mSimpleResult = new ResultCallback<SimpleResult>() {

		@Override
		public void onCallback(SimpleResult result) {

			if (result.isSuccess()) {

				SpUtils.setLiveImgTitle(title);
				SpUtils.setLiveImgUrl(mImageUrl);
				if (liveUrl == null) {
					mRequest.loadPushToken(uid, mPullTokenResult);
				} else {
					CameraLiveActivity.active(mContext, liveUrl);
				}
			} else {
				if (result.isNetworkErr()) {
					ToastUtil.showToast(mContext,
							R.string.hint_inactive_network, Toast.LENGTH_SHORT);
					hideWaitDialog();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext),
							Toast.LENGTH_LONG);
					hideWaitDialog();
				}
			}
		}
	};
	/**
	 * Each share icon carries its own platform; check() runs first, so sharing needs the same
	 * title, cover and category as starting.
	 */
	private class ShareOnClickListener implements View.OnClickListener {
		private SHARE_MEDIA media;
		public ShareOnClickListener(SHARE_MEDIA media) {
			this.media = media;
		}

		@Override
		public void onClick(View v) {
			if (check()) {
				User loginUser = Controller.getInstance(mContext)
						.getUser();
				String nick = loginUser.getNick();
				ShareUtils.shareUploadedVideo(LiveInfoActivity.this, media, nick, title, mImageUrl, share_url);
			}
		}
	}
	private AdapterView.OnItemClickListener listview_ItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The panel is dismissed first; the selected row's "text" and "id" become the shown
			// name and the stored type id.
			choosepanel.dismiss();
			Map<String, Object> map = listChooseInfo.get(position);
			mTypeName = map.get("text").toString();
			mTypeid = map.get("id").toString();
			txv_select_type.setText(mTypeName);
		}
	};

	public static void active(Context context) {
		Intent intent = new Intent(context, LiveInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_live_info);
		// Memory and disk caching are off, so a re-captured cover saved under the same file name
		// is shown fresh rather than from cache.
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(false).build();
		User user = DamiTVAPP.getInstance().getLoginUser();
		// The head image URL starts as the cover; being http, it is sent as-is unless a new cover
		// is captured.
		mImageUrl = user.getHead_image_url();
		initView();
		// Must follow initView(), which binds ivFast, the view this method draws into.
		showFastImage(mImageUrl);
		initData();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_circle = (ImageView) findViewById(R.id.iv_circle);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_qzone = (ImageView) findViewById(R.id.iv_qzone);
		ivFast = (ImageView) findViewById(R.id.fast_bg_icon);
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		mHeaderBackImg = (ImageView) findViewById(R.id.iv_back);
		mHeaderBackImg.setOnClickListener(this);
		mEtLivingTitle = (EditText) findViewById(R.id.et);
		mIvLivingCover = (ImageView) findViewById(R.id.iv_live_cover);
		mTvGetLivingCover = (TextView) findViewById(R.id.tv_modify_cover);
		mTvGetLivingCover
				.getBackground().setAlpha(120);// 拍摄封面透明度

		mStartLiveTv = (TextView) findViewById(R.id.tv_start_live);
		txv_select_type = (TextView) findViewById(R.id.txv_select_type);
		mCheckBox = (CheckBox) findViewById(R.id.check_box);
		mTvGetLivingCover.setOnClickListener(this);
		mStartLiveTv.setOnClickListener(this);
		txv_select_type.setOnClickListener(this);
		mCheckBox.setOnCheckedChangeListener(this);
		iv_weixin.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.WEIXIN));
		iv_circle.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.WEIXIN_CIRCLE));
		iv_qq.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.QQ));
		iv_qzone.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.QZONE));
		iv_weibo.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.SINA));
		boolean checked = mCheckBox.isChecked(); // 如果为true 选中状态
		// The listener only fires on changes, so the starting state is written here once.
		GPreferencesUtils.putInt(mContext, KEY_SEND_NOTICE, checked ? 1 : 0);
		mUser = Controller.getInstance(mContext).getUser();
		// With no logged-in user, requests go out with uid "0".
		uid = (mUser == null) ? "0" : mUser.getUid();
	}

	private void initData() {
		initPopTypeDate();
		mRequest.getAnchorHouse(uid, mLiveInfoResult);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);

		if (v == mTvGetLivingCover) {
			ChoosePicDialogFactory.createDialog(mContext, 0,
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The click handed to the picker reloads the current cover into the
							// preview; a newly captured bitmap arrives through getBundleInfo().
							Glide.with(mContext)
							.load(mImageUrl).into(mIvLivingCover);
						}
					}).show();
		}
		else if (v == txv_select_type) {
			showPopType(v);
		}
		else if (v == mStartLiveTv) {
			// 检测权限
			if (!checkAuthorization()) {
				return;
			}
			// The button is disabled while validating and starting the share, then re-enabled when
			// liveShare() returns. The share and upload continue asynchronously after that.
			mStartLiveTv.setEnabled(false);
			if (!check()) {
				mStartLiveTv.setEnabled(true);
				return;
			}
			liveShare();
			mStartLiveTv.setEnabled(true);
		}
	}

	/**
	 * 检测权限
	 * 
	 * @return
	 */
	private boolean checkAuthorization() {
		boolean checkCamera = NorroFenEngine.getInstance().checkVideoAuthorization();
		boolean checkAudio = NorroFenEngine.getInstance().checkAudioAuthorization();
		if (!checkCamera && !checkAudio) {// 摄像头和麦克风均未设置权限
			ToastUtil.showToast(mContext, R.string.str_audio_camera_disabled_tip,
					Toast.LENGTH_LONG);
		} else if (!checkCamera) {// 摄像头未设置权限
			ToastUtil.showToast(mContext, R.string.str_camera_disabled_tip,
					Toast.LENGTH_LONG);
		} else if (!checkAudio) {// 麦克风未设置权限
			ToastUtil.showToast(mContext, R.string.str_audio_disabled_tip,
					Toast.LENGTH_LONG);
		} else {// 摄像头和麦克风均设置权限
			return true;
		}
		return false;
	}

	/**
	 * Checks run in order and only the first failure is toasted. For example, an empty title
	 * reports the title, even if the category is also missing. A title whose calcTextSize exceeds
	 * 50 is rejected.
	 */
	private boolean check() {
		// 检测参数
		title = mEtLivingTitle.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtil.showToast(mContext, "请输入房间标题", Toast.LENGTH_LONG);
		} else if (StringUtils.calcTextSize(title) > 50) {
			ToastUtil.showToast(mContext, "房间标题长度不能超过50个字符",
					Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(mImageUrl)) {
			ToastUtil.showToast(mContext, "请上传直播封面图", Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(mTypeid)) {
			ToastUtil.showToast(mContext, "请选择分类", Toast.LENGTH_LONG);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * All three share outcomes (result, error, cancel) call uploadImage(), so the live start does
	 * not depend on the share succeeding.
	 */
	private void liveShare() {// 分享朋友圈后,上传图片
		User loginUser = Controller.getInstance(mContext).getUser();
		String nick = loginUser.getNick();
		ShareUtils.shareUploaded(LiveInfoActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, nick, title, mImageUrl, share_url, new UMShareListener() {

			@Override
			public void onResult(SHARE_MEDIA platform) {
				uploadImage();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				uploadImage();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				uploadImage();
			}
		});
		
	}

	// 上传图片
	private void uploadImage() {
		// The wait dialog stays up through upload and update; mPullTokenResult or a failure branch
		// hides it.
		showWaitDialog();
		if (mImageUrl.startsWith("http")) {
			updateAnchorHouse();
		} else {
			final ImageUploadManager imageUploadManager = new ImageUploadManager(
					mContext, mRequest);
			String key = imageUploadManager.getVideoThumbnailMd5Key(uid);
			imageUploadManager.upload(mImageUrl, key,
					new ImageUploadManager.UploadCallBack() {

						@Override
						public void onComplete(String key, String imageUrl) {
							// Replacing the local path with the uploaded URL means a retry after a
							// later failure skips the upload.
							mImageUrl = imageUrl;
							updateAnchorHouse();
						}

						@Override
						public void onFail() {
							// On upload failure only the dialog is hidden; no update is sent.
							hideWaitDialog();
						}
					});
		}
	}

	// 更新直播信息
	private void updateAnchorHouse() {
		// Sends title, cover URL, the constant "1" and the category id; the answer goes to
		// mSimpleResult.
		mRequest.updateAnchorHouse(uid, title,
				mImageUrl, String.valueOf(1)
				, mTypeid,
				mSimpleResult);

	}

	/**
	 * Returns the trimmed title with CR/LF removed when it has 1 to 30 chars, otherwise null; this
	 * limit differs from check().
	 */
	private String checkTitle() {
		String title = mEtLivingTitle.getText().toString().trim();
		if (!TextUtils.isEmpty(title) && title.length() <= 30) {
			title = title.trim().replaceAll("\r|\n", "");
		} else {
			title = null;
		}
		return title;

	}

	@Override
	protected void getBundleInfo(Bitmap bitmap) {

		// Each capture overwrites the same file in the app's files dir, and mImageUrl becomes that
		// local path, so the next start uploads it.
		mHeadImagePath = ImageUtils.saveBitmap(getFilesDir(), "live_cover_.png",
				bitmap);
		mImageUrl = getFilesDir() + File.separator + "live_cover_.png";
		ImageUtils.getExifOrientation(mImageUrl);

		Uri uri = Uri.fromFile(new File(mHeadImagePath));
		String string = uri.toString();
		mTvGetLivingCover.setText(TextUtils.isEmpty(string)?"拍摄封面":"重新拍摄");//拍摄封面
		// The file URI is used for both the preview and the blurred background, which
		// showFastImage() resolves back to the file.
		ImageUtils.getImageLoader().displayImage(string, mIvLivingCover, displayImageOptions);
		showFastImage(string);

	}

	/**
	 * Confirm closes this screen; cancel leaves it open.
	 */
	private void showDialog() {
		GeneralDialogFragment create = new GeneralDialogFragment.Builder(
				mContext).setContent(getString(R.string.str_live_info_dialog_tips))
				.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				}).setCancelListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}).create();
		Dialog createDialog = create.createDialog(mContext, null, false);
		createDialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Keeps the stored notice flag in step with the checkbox on every toggle.
		GPreferencesUtils.putInt(mContext, KEY_SEND_NOTICE,
				isChecked ? 1 : 0); // 如果为true 选中状态，则值为1
	}

	@Override
	protected void onDestroy() {
		// Drops this activity's references to the three callbacks after the base teardown.
		super.onDestroy();
		if (mLiveInfoResult != null)
			mLiveInfoResult = null;
		if (mPullTokenResult != null) {
			mPullTokenResult = null;
		}
		if (mSimpleResult != null) {
			mSimpleResult = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the type-selection request with RESULT_OK is handled; the extras "name" and "id"
		// replace the current category.
		if (SELECT_TYPE_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			mTypeName = data.getStringExtra("name");
			mTypeid = data.getStringExtra("id");
			txv_select_type.setText(mTypeName);
		}

	}

	private void initPopTypeDate() {

		// The list is created empty before the request, so opening the popup before the response
		// shows no rows instead of failing.
		listChooseInfo = new ArrayList<HashMap<String, Object>>();
		mRequest.GetUserTypeList(0, 100, "/cate/get_list", "0",
				new ResultCallback<AuthTypeResultList>() {

					@Override
					public void onCallback(AuthTypeResultList result) {

						if (result.isSuccess()) {
							List<AuthType> result_data = (List<AuthType>) result.getResult_data();
							for (AuthType authType : result_data) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", authType.getId());
								// Every row gets "rid" as "-1".
								map.put("rid", "-1");
								map.put("text", authType.getName());
								listChooseInfo.add(map);
							}
						}
					}
				});
	}

	private void showPopType(View anchor) {
		// With a chosen type, each row gets "check" "1" if its id equals mTypeid and "0"
		// otherwise; with none chosen, the flags are left as they were.
		for (int i = 0; i < listChooseInfo.size(); i++) {
			if (mTypeid != null) {
				
				listChooseInfo.get(i).put("check",listChooseInfo.get(i).get("id").equals(mTypeid) ? "1" : "0");
			}
		}

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		// A new popup is built on each open and kept in choosepanel so the item click can dismiss
		// it.
		choosepanel = CustomerPopWindow.makePopupWindowLayout(mContext,
				R.layout.choose_list_view, R.style.AnimationChooseitemotherFade_down);
		choosepanel.showAsDropDown(anchor);

		listview = (ListView) choosepanel.getContentView().findViewById(
				R.id.list);
		listview.setOnItemClickListener(listview_ItemClick);

		PPWListAdapter adapter = new PPWListAdapter(mContext, listChooseInfo);
		listview.setAdapter(adapter);
		

	}

	/**
	 * The blurred background comes from the image loader's disk cache entry for imagePath, or from
	 * the local file itself when imagePath is a file URI. If
	 * there is no entry, the default icon is blurred instead. Images over 500 px in both width and
	 * height are first reduced through getImageThumbnail(imagePath, 300, 500).
	 */
	public void showFastImage(String imagePath) {

		Bitmap bitmap = null;

		File file = ImageUtils.getImageLoader().getDiskCache().get(imagePath);
		// A file: URI with no cache entry falls back to the file it points to, as with the
		// captured cover.
		if ((file == null || !file.exists()) && imagePath != null && imagePath.startsWith("file:")) {
			file = new File(Uri.parse(imagePath).getPath());
		}
		if (file != null && file.exists()) {
			imagePath = file.getPath();
			bitmap = BitmapFactory.decodeFile(imagePath);
			// For example, 800x600 is reduced through getImageThumbnail, while 800x400 or 400x400
			// is decoded at full size.
			if (bitmap.getHeight() > 500 & bitmap.getWidth() > 500) {
				bitmap = ImageUtils.getImageThumbnail(imagePath, 300, 500);
			} else {
				bitmap = BitmapFactory.decodeFile(imagePath);
			}
			Bitmap fastbgbitmap = FastBlurUtil.toBlur(bitmap, 5);

			ivFast.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivFast.setImageBitmap(fastbgbitmap);
			// The source bitmap is recycled after blurring; only the blurred copy is shown.
			bitmap.recycle();
		} else {

			bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon_default);
			Bitmap fastbgbitmap = FastBlurUtil.toBlur(bitmap, 5);
			ivFast.setImageBitmap(fastbgbitmap);
			bitmap.recycle();
		}
	}
}

/*
 * Lets the user report an item, identified by the id and type extras, by choosing one of seven
 * reasons, adding text and optionally attaching a screenshot that is already saved in the app's
 * external files folder. The screenshot is previewed once after the first layout. Submitting
 * either uploads the screenshot first and reports with the returned URL, or reports at once with
 * an empty picture URL. The shared reportFile reference drives the preview, delete, back and
 * submit paths. The file is deleted on success, on a confirmed quit and in onDestroy.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.dialog.GeneralDialogFragment;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.SimpleResult;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.upload.ImageUploadManager;
import com.zenraro.view.MyRadioGroup;
import com.zenraro.view.dialog.GeneralCenterDialogFactory;

import java.io.File;

public class ReportActivity extends BaseActivity {
	private static final String EXTRA_ID = "report_id";
	private static final String EXTRA_TYPE = "type";
	private String mReportId;
	private TextView mTvRight;
	private int type;
	private int mReportType = 1;
	/**
	 * Only the value live makes a successful login set RESULT_OK; active never puts this extra, so
	 * screens it opens see null.
	 */
	private String mFrom = null;
	private ImageView iv_report;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		Intent intent = getIntent();
		mReportId = intent.getStringExtra(EXTRA_ID);
		type = intent.getIntExtra(EXTRA_TYPE, 0);
		mFrom = intent.getStringExtra("from");
		initView();
		if (DamiTVAPP.isVisitor()) {
			// Visitors are sent to login first; onLoginRefresh finishes this screen on both
			// success and failure.
			startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_CODE);
		}
	}

	private void initView() {
		setBarTitle(getString(R.string.report));
		setBackClick();
		mTvRight = (TextView) findViewById(R.id.tv_header_right);
		mTvRight.setOnClickListener(this);
		mTvRight.setText("确定");
		mEtReportContent = (EditText) findViewById(R.id.et_report);
		mEtReportContent.setTextColor(Color.BLACK);
		mRadioGroup = (MyRadioGroup) findViewById(R.id.rg_report);
		mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		iv_report = (ImageView) findViewById(R.id.iv_report);
		findViewById(R.id.ib_report).setOnClickListener(this);
		// Fixed path of the screenshot; this activity only reads and deletes it, so a picture is
		// offered only if the file already exists here.
		reportFile = new File(getExternalFilesDir(null), "IMG_report.JPEG");
		// Waits for layout so iv_report has a real width and height to scale the thumbnail to.
		iv_report.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!reportFileExists()){
					LogUtils.w("report", "截屏失败了");
				}else{
					Bitmap bitmap = ImageUtils.getImageThumbnail(reportFile.getPath(), iv_report.getWidth(),
							iv_report.getHeight());
					//这里设置显示
					findViewById(R.id.rl_report).setVisibility(View.VISIBLE);
					iv_report.setImageBitmap(bitmap);
				}
				// Removing the listener keeps the preview from loading again on later layout
				// passes.
				iv_report.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Quitting deletes the picture, so leaving with one attached asks for confirmation;
			// without one the screen just closes.
			if (reportFileExists()) {
				showQuitComfirmDialog();
			} else {
				finish();
			}
			break;
		case R.id.ib_report:
			showConfirmDialog();
			break;
		// Click from the delete dialog, which has this activity as its confirm listener; hides the
		// preview and deletes the file so the report goes out without a picture.
		case R.id.confirm:
			findViewById(R.id.rl_report).setVisibility(View.GONE);
			iv_report.setImageBitmap(null);
			clearCacheFile();
			break;
		case R.id.tv_header_right:
			showWaitDialog();
			final String content = mEtReportContent.getText().toString().trim();
			String picurl = "";
			// With a picture, the report is sent only after the upload returns its URL; otherwise
			// picurl stays empty.
			if(reportFileExists()){//先上传图片然后在举报
				picurl = reportFile.getPath();
				uploadPicToQiniu(picurl, content);
			}else{//直接举报
				
				report(content, picurl);
			}
			break;
		}
	}

	/**
	 * 确认取消举报的dialog
	 */
	private void showQuitComfirmDialog() {
		
		GeneralCenterDialogFactory.createConfirmDialog(mContext, "取消举报", "确定放弃这次举报吗?", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iv_report.setImageBitmap(null);
				clearCacheFile();
				finish();
			}
		}).show();
	}
	
	
	/**
	 * 确认删除图片的dialog
	 */
	private void showConfirmDialog() {
		GeneralDialogFragment.Builder builder = new GeneralDialogFragment.Builder(
				ReportActivity.this);
		builder.setTitle("删除图片").setContent("确定删除举报图片么")
				.setConfirmListener(this).create()
				.createDialog(ReportActivity.this, null, false).show();
	}

	//上传七牛,然后用图片url举报
	private void uploadPicToQiniu(String picurl,final String content) {
		showWaitDialog();
		ImageUploadManager mImageUploadManager = new ImageUploadManager(mContext, mRequest);
		final String key = mImageUploadManager.getAvatarMd5Key(mReportId, picurl);
		
		mImageUploadManager.upload(picurl, key, new ImageUploadManager.UploadCallBack() {
			@Override
			public void onFail() {
				// No report is sent after a failed upload; the file stays in place, so tapping
				// confirm again retries.
				hideWaitDialog();
			}

			@Override
			public void onComplete(String key, String imageUrl) {
				// The returned remote URL, not the local path, goes into the report.
				report(content, imageUrl);
			}
		});
	}


	//举报
	private void report(String content,String picurl) {
		mRequest.addReport( type, mReportId, String.valueOf(mReportType), content,picurl,
				new ResultCallback<SimpleResult>() {
					@Override
					public void onCallback(com.zenraro.http.rs.SimpleResult result) {
						hideWaitDialog();
						// Only success deletes the file and closes the screen; on failure the
						// server message is shown and the inputs are kept for another try.
						if(result.isSuccess()){
							ToastUtil.showToast(mContext, R.string.report_succeed, Toast.LENGTH_SHORT);
							clearCacheFile();
							finish();
						}else{
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
						}
					};
				});
	
	}

	private MyRadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(MyRadioGroup group, int checkedId) {
			// Reads the group's current checked id; an id not listed leaves the previous code,
			// which starts at 1.
			switch (group.getCheckedRadioButtonId()) {
			case R.id.rb_trash_sale:
				mReportType = 1;
				break;
			case R.id.rb_obscene_porn:
				mReportType = 2;
				break;
			case R.id.rb_false_info:
				mReportType = 3;
				break;
			case R.id.rb_sensitive_info:
				mReportType = 4;
				break;
			case R.id.rb_version_violation:
				mReportType = 5;
				break;
			case R.id.rb_false_winning:
				mReportType = 6;
				break;
			case R.id.rb_other:
				mReportType = 7;
				break;
			}
		}
	};

	private EditText mEtReportContent;
	private MyRadioGroup mRadioGroup;
	private File reportFile;

	public static void active(Context context, String id, int type) {
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TYPE, type);
		context.startActivity(intent);
	}

	/**
	 * Nulls the reference only after deleting an existing file, so later reportFileExists calls
	 * return false and back no longer asks to confirm.
	 */
	private void clearCacheFile() {
		if (reportFile != null && reportFile.exists()) {
			reportFile.delete();
			reportFile = null;
		}
	}


	@Override
	public void onLoginRefresh(boolean isSuccess) {
		if (isSuccess) {
			if ("live".equals(mFrom)) {
				setResult(RESULT_OK);
			}
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Fixed numeric codes 1 to 6 for the kinds of item that can be reported, read through getType.
	 */
	public enum TypeEnum {
		USER(1), PHOTO(2), VIDEO(3), COMMENT(4), ACTIVITY(5), NEWS(6);

		private int type;

		TypeEnum(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes any leftover screenshot so the next opening of this screen does not preview it
		// again.
		clearCacheFile();
	}
	@Override
	public void onBackPressed() {
		if(reportFileExists()){
			showQuitComfirmDialog();
		}else{
			super.onBackPressed();
		}
	}
	private boolean reportFileExists() {
		return (reportFile != null ? reportFile.exists() : false);
	}
}

/*
 * Lets the signed-in user edit their profile: head image, nick, sex, birthday, area and signature.
 * onCreate loads the controller's current user, initView binds the views and builds two popups,
 * and refreshData fills the form and seeds the mSelected* date fields. The date and area wheels
 * push each pick into the mSelected* fields through the two onScrollResult callbacks. The confirm
 * button copies those picks to the labels, and for the date also into mBirth as epoch seconds. A
 * new head image goes from a gallery pick (request 1) to a crop (request 3) to a saved PNG path;
 * on save, checkUserData validates, uploads that file if one exists, then saveUserData sends the
 * update and finishes on success.
 */
package com.zenraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.adapter.HobbyTagAdapter;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserCompleteInfoResult;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Validator;
import com.zenraro.upload.AliImageUploadManager;
import com.zenraro.view.AddressWheelView;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.DateWheelView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Implements the radio-group and both wheel listener interfaces itself, so the sex group and the
 * two wheel views report straight into this activity's fields. Clicks arrive through the onClick
 * override, because each view is registered with setOnClickListener(this).
 */
public class EditUserInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, DateWheelView.WhellViewScrollListener,
        AddressWheelView.WhellViewScrollListener {
    private Controller mController;
    private ImageView mIvBack;
    private TextView mTvSave;
    private LinearLayout mLlLayout;
    private CircleImageView mIvUserIcon;
    private EditText mEtUserNick;

    // 个性标签
    private LinearLayout mLlHobbyLabel;
    private ListView mLvHobbyTag;
    private Button mBtnFirstLabel;
    private Button mBtnSecondLabel;
    private HobbyTagAdapter mAdapterFirstTag;
    private HobbyTagAdapter mAdapterSecondTag;
    /**
     * One instance serves as the dismiss listener of both popups, so closing either popup clears
     * the selected state of both label buttons.
     */
    private TagDismissListener mTagListener;
    private PopupWindow mPopHobbyTag;
    private String mUId;

    // 性别选择
    private RadioGroup mRgSexSelector;
    private RadioButton mRbMan;
    private RadioButton mRbWoman;
    /**
     * 1 when the man button is checked, otherwise 0. Only onCheckedChanged sets it, and save sends
     * it as the sex.
     */
    private int mSex;

    // 生日选择
    private LinearLayout mLlBirth;
    private TextView mTvBirth;
    private ImageButton mIbtnBirth;
    private DateWheelView mBirthWheelView;
    private String mBirth;
    private PopupWindow mPopBirthOrArea;
    private TextView mTvConfirm;

    // 地区选择
    private LinearLayout mLlArea;
    private TextView mTvUserArea;
    private ImageButton mIbtnArea;
    private AddressWheelView mAreaWheelView;
    private String mUserArea;

    // 用户签名
    private EditText mEtSignature;
    private User mUser;

    /**
     * Internal-storage path of the cropped PNG. It stays null until a crop returns, and a
     * non-empty value makes save upload the file before sending the profile.
     */
    private String mHeadImagePath;

    /**
     * Extra keys shared by activeForResult, which writes them, and onCreate, which reads them.
     */
    private static final String INFO = "info";
    private static final String AREA = "area";
    
    // 保存刷新最新的日期、地区
    private int mSelectedYear;
    private int mSelectedMonth;
    private int mSelectedDay;
    /**
     * The ids are sent on save and the names are only shown. All four stay null until the area
     * wheel reports a pick, so a save before that sends a null province and city.
     */
    private String mSelectedProvinceId;
    private String mSelectedProvinceName;
    private String mSelectedCityId;
    private String mSelectedCityName;

    /**
     * Starts the screen with no extras, so the area extra is null and the area label keeps its
     * layout text.
     */
    public static void active(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        context.startActivity(intent);
    }
    
    /**
     * Packs the user and the area text under INFO and AREA, then starts the screen for a result
     * with the caller's request id.
     */
    public static void activeForResult(Activity context, User info, String area, int RequestId) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(INFO, info);
        bundle.putString(AREA, area);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, RequestId);
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        Intent intent = getIntent();
        // The user read from the extras is replaced three lines on by the controller's user; only
        // the area extra is kept.
        mUser = (User) intent.getParcelableExtra(INFO);
        mUserArea = intent.getStringExtra(AREA);
        this.mController = Controller.getInstance(mContext);
        // getUser must return a user here, because its uid is read at once and refreshData reads
        // its fields.
        mUser = mController.getUser();
        this.mUId = mUser.getUid();
        // initView must run before refreshData, because the sex listener it registers is what
        // turns refreshData's radio checks into mSex.
        initView();
        refreshData();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvSave = (TextView) findViewById(R.id.tv_save);
        mLlLayout = (LinearLayout) findViewById(R.id.layout);
        mIvUserIcon = (CircleImageView) findViewById(R.id.cv_user_icon);
        mIvUserIcon.setHaveBorder(true);
        mIvUserIcon.setBorderColor(getResources().getColor(R.color.half_of_write));
        // The 2dp border width is converted to pixels for the current screen density.
        mIvUserIcon.setBorderWidth(AndroidUtils.dip2px(mContext, 2));
        mEtUserNick = (EditText) findViewById(R.id.et_user_name);
        // 标签
        mLlHobbyLabel = (LinearLayout) findViewById(R.id.ll_label);
        mBtnFirstLabel = (Button) findViewById(R.id.btn_first_personal_label);
        mBtnSecondLabel = (Button) findViewById(R.id.btn_second_personal_label);
        // 性别
        mRgSexSelector = (RadioGroup) findViewById(R.id.rg_sex_selector);
        mRbMan = (RadioButton) findViewById(R.id.rb_man);
        mRbWoman = (RadioButton) findViewById(R.id.rb_woman);
        // 生日
        mLlBirth = (LinearLayout) findViewById(R.id.ll_birthday);
        mTvBirth = (TextView) findViewById(R.id.tv_birthday);
        mIbtnBirth = (ImageButton) findViewById(R.id.ibtn_birthday);
        // 地区
        mLlArea = (LinearLayout) findViewById(R.id.ll_area);
        mTvUserArea = (TextView) findViewById(R.id.et_user_area);
        mIbtnArea = (ImageButton) findViewById(R.id.ibtn_area);
        // 个性签名
        mEtSignature = (EditText) findViewById(R.id.et_signature);


        // All these clicks land in onClick, which tells the views apart by comparing identity
        // against each field.
        mIvBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mIvUserIcon.setOnClickListener(this);
        mBtnFirstLabel.setOnClickListener(this);
        mBtnSecondLabel.setOnClickListener(this);
        mRgSexSelector.setOnCheckedChangeListener(this);
        mIbtnBirth.setOnClickListener(this);
        mIbtnArea.setOnClickListener(this);
        
        // Order matters here. initHobbyTabPop creates mTagListener, which initTimeOrAreaPop then
        // sets on the second popup; swapped, that popup would get a null listener.
        initHobbyTabPop();
        initTimeOrAreaPop();
    }

    private void refreshData() {
        // icon
        if (!TextUtils.isEmpty(mUser.getHead_image_url())) {
            // The shared image loader fills the view asynchronously; an empty URL shows the
            // bundled default head instead.
            ImageLoader.getInstance().displayImage(mUser.getHead_image_url(), mIvUserIcon);
        } else {
            mIvUserIcon.setImageResource(R.drawable.ic_head);
        }

        // sex
        if (StringUtils.toInt(mUser.getSex()) == 0) {
            // A sex that parses to 0 checks the woman button and any other value checks the man
            // button. With the group's listener already set, this check also sets mSex to match.
            mRbMan.setChecked(false);
            mRbWoman.setChecked(true);
        } else {
            mRbMan.setChecked(true);
            mRbWoman.setChecked(false);
        }

        // nick
        mEtUserNick.setText(mUser.getNick());

        // birthday
        long userBirthday = StringUtils.toLong(mUser.getBirthday());
        // A birthday of zero or below, or one that does not parse, counts as unset. In that case
        // the shown default date seeds mSelected* and the date wheel.
        if (userBirthday > 0) {
            // Example: the formatted text 1995-03-07 splits into year 1995, month 3 and day 7, so
            // mSelectedMonth is one-based from here on.
            mBirth = DateUtil.formatDate(userBirthday, "yyyy-MM-dd");
            mTvBirth.setText(mBirth);
            String[] times = mBirth.split("-");
            mSelectedYear = StringUtils.toInt(times[0]);
            mSelectedMonth = StringUtils.toInt(times[1]);
            mSelectedDay = StringUtils.toInt(times[2]);
        } else {
            // The same split seeds the date wheel from the shown default; mBirth is left as it was
            // in this branch.
            String defaultBirth = DateUtil.formatDate(631123200, "yyyy-MM-dd");
            mTvBirth.setText(defaultBirth);
            String[] times = defaultBirth.split("-");
            mSelectedYear = StringUtils.toInt(times[0]);
            mSelectedMonth = StringUtils.toInt(times[1]);
            mSelectedDay = StringUtils.toInt(times[2]);
        }

        // area
        if (!TextUtils.isEmpty(mUserArea)) {
             // Empty or absent area text leaves the label as it was laid out.
             mTvUserArea.setText(mUserArea);
        }

        // signature
        mEtSignature.setText(mUser.getSignature());
    }

    public void onClick(View v) {
        super.onClick(v);
        if (v == mIvBack) {
            finish();
        } else if (v == mTvSave) {
            checkUserData();
        } else if (v == mIvUserIcon) {
            changeUserIcon();
        } else if (v == mBtnFirstLabel) {
            // The button stays selected while its popup is open; TagDismissListener clears it on
            // dismiss.
            showHobbyTabPop(true);
            mBtnFirstLabel.setSelected(true);
        } else if (v == mBtnSecondLabel) {
            showHobbyTabPop(false);
            mBtnSecondLabel.setSelected(true);
        } else if (v == mIbtnBirth) {
            DamiTVAPP app = DamiTVAPP.getInstance();
            User user = app.getLoginUser();
            // mBirth is reset from the app's login user every time the date picker opens, before
            // the popup reads it.
            mBirth = user.getBirthday();
            showBirthOrAreaPop(true);
        } else if (v == mIbtnArea) {
            showBirthOrAreaPop(false);
        } else if (v == mTvConfirm) {
            // Both wheels share one popup and one confirm button, so whichever wheel is visible
            // tells which value to apply.
            if (mBirthWheelView.getVisibility() == View.VISIBLE) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, hence the minus one. A pick of 1995, 3, 7 sets
                // March 7, 1995, and the time of day stays that of the moment of the call.
                calendar.set(mSelectedYear, mSelectedMonth - 1, mSelectedDay);
                // Dividing milliseconds by 1000 gives epoch seconds, the form that save sends as
                // the birthday.
                mBirth = String.valueOf(calendar.getTime().getTime() / 1000);
                StringBuffer sb = new StringBuffer("");
                // %02d pads the month and day, so 1995, 3, 7 shows as 1995-03-07, the same format
                // refreshData uses.
                sb.append(mSelectedYear).append("-").append(String.format("%02d", mSelectedMonth))
                        .append("-").append(String.format("%02d", mSelectedDay));
                mTvBirth.setText(sb.toString());
            } else if (mAreaWheelView.getVisibility() == View.VISIBLE) {
                // The names stay null until the area wheel has reported a pick, so confirming
                // before that leaves the label unchanged.
                if (mSelectedProvinceName != null && mSelectedCityName != null) {
                    // The province and city names are joined with no separator.
                    mTvUserArea.setText(mSelectedProvinceName + mSelectedCityName);
                }
            }
            if (mPopBirthOrArea != null && mPopBirthOrArea.isShowing()) {
                mPopBirthOrArea.dismiss();
            }
        }
        // Runs after every click, whichever branch handled it.
        AndroidUtils.hideKeyboard(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
    /**
     * 初始化个性标签弹窗
     */
    private void initHobbyTabPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.list_hobby_tab, null);
        mLvHobbyTag = (ListView) view.findViewById(R.id.lv_hobby);
        mLvHobbyTag.setSelector(R.color.color_ff497c);
        mAdapterFirstTag = new HobbyTagAdapter(mContext);
        mAdapterSecondTag = new HobbyTagAdapter(mContext);
        // The first-label adapter is attached now; showHobbyTabPop swaps adapters for each button.
        mLvHobbyTag.setAdapter(mAdapterFirstTag);
        
        mTagListener = new TagDismissListener();
        mLvHobbyTag.setOnItemClickListener(this);

        // The popup width is the display width less 50dp, converted to pixels.
        int width = getWindowManager().getDefaultDisplay().getWidth() - AndroidUtils.dip2px(mContext, 50);
        mPopHobbyTag = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT);
        mPopHobbyTag.setOnDismissListener(mTagListener);
        mPopHobbyTag.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopHobbyTag.setFocusable(true);
        mPopHobbyTag.setOutsideTouchable(false);
    }

    /**
     * 弹框时的popupwindow
     */
    private void initTimeOrAreaPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_birth_or_area, null);
        mBirthWheelView = (DateWheelView) view.findViewById(R.id.view_wheel_date);
        mBirthWheelView.setScrollListener(this);
        mAreaWheelView = (AddressWheelView) view.findViewById(R.id.view_wheel_address);
        mAreaWheelView.setScrollListener(this);
        mTvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        mTvConfirm.setOnClickListener(this);
        // A full-screen popup holding both wheels; showBirthOrAreaPop chooses which wheel is
        // visible.
        mPopBirthOrArea = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Reuses the hobby popup's listener, so mTagListener must already exist.
        mPopBirthOrArea.setOnDismissListener(mTagListener);
        mPopBirthOrArea.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopBirthOrArea.setFocusable(true);
        mPopBirthOrArea.setOutsideTouchable(false);
    }

    private void changeUserIcon() {
        // Request code 1 routes the gallery result to the crop step in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    private void showHobbyTabPop(boolean isFirst) {
        if (isFirst) {
            // Swapping the list's adapter lets one popup serve both label buttons.
            mLvHobbyTag.setAdapter(mAdapterFirstTag);
            mAdapterFirstTag.notifyDataSetChanged();
        } else {
            mLvHobbyTag.setAdapter(mAdapterSecondTag);
            mAdapterSecondTag.notifyDataSetChanged();
        }
        // The popup drops down under the whole label row, not under the button that was pressed.
        mPopHobbyTag.showAsDropDown(mLlHobbyLabel);
    }

    private void showBirthOrAreaPop(boolean isBirth) {
        if (isBirth) {
            mBirthWheelView.setVisibility(View.VISIBLE);
            mAreaWheelView.setVisibility(View.GONE);
            // The parsed time is only logged; the wheel is seeded from the mSelected* fields, not
            // from mBirth.
            long time = DateUtil.getDateTime(mBirth);
            LogUtils.d("test", "time == " + time + ", mBirth = " + mBirth);
            mBirthWheelView.setTime(mSelectedYear, mSelectedMonth, mSelectedDay);
        } else {
            // The address wheel reloads its data every time the popup opens.
            mAreaWheelView.initData();
            mBirthWheelView.setVisibility(View.GONE);
            mAreaWheelView.setVisibility(View.VISIBLE);
        }

        mPopBirthOrArea.showAtLocation(mLlLayout, Gravity.CENTER, 0, 0);
    }

    private void checkUserData() {
        // The nick is trimmed before every check and before it is sent.
        String nick = mEtUserNick.getText().toString().trim();

        if (TextUtils.isEmpty(nick)) {
            ToastUtil.showToast(mContext, R.string.nick_not_empty, Toast.LENGTH_LONG);
        } else {
            int size = StringUtils.calcTextSize(nick);
            // The size from calcTextSize must lie from 4 to 16 inclusive, so sizes of 3 and 17
            // both fail.
            if (size < 4 || size > 16) {
                ToastUtil.showToast(mContext, R.string.nick_length_check_err,
                        Toast.LENGTH_LONG);
            } else if (!Validator.isCheckName(nick)) {
                ToastUtil.showToast(mContext, R.string.nick_wrongful, Toast.LENGTH_LONG);
            } else {
                String signature = mEtSignature.getText().toString().trim();
                // A signature over 92 is rejected; an empty one passes.
                if (StringUtils.calcTextSize(signature) > 92) {
                    ToastUtil.showToast(mContext, R.string.character_not_more_than_92,
                            Toast.LENGTH_LONG);
                } else {
                    // The wait dialog is hidden on upload failure or when the update callback
                    // returns.
                    showWaitDialog();
                    // Birthday and area go only once picked; the head image goes once uploaded.
                    final User newUser = new User();
                    newUser.setUid(mUId);
                    newUser.setNick(nick);
                    // mSex goes out as the text 1 or 0.
                    newUser.setSex(String.valueOf(mSex));
                    newUser.setSignature(signature);
                    // mBirth holds epoch seconds once the date picker opened; before that it
                    // holds the shown "yyyy-MM-dd" text.
                    if (StringUtils.toLong(mBirth) > 0) {
                        newUser.setBirthday(mBirth);
                    }
                    newUser.setProvince(mSelectedProvinceId);
                    newUser.setCity(mSelectedCityId);
                    File headImage = null;
                    LogUtils.d("test", "mHeadImagePath = " + mHeadImagePath);
                    if (!TextUtils.isEmpty(mHeadImagePath)) {
                        headImage = new File(mHeadImagePath);
                    }
                    if (headImage == null) {
                        saveUserData(newUser);
                    } else {
                        // The upload runs first, and when an image was picked the update is sent
                        // only from the upload's success callback.
                        new AliImageUploadManager(mContext, mRequest).upload(
                                AliImageUploadManager.USER_HEAD_TYPE, headImage.getPath(),
                                new AliImageUploadManager.UploadCallBack() {
                                    @Override
                                    public void onComplete(String objectKey, String imgUrl) {
                                        // The object key, not the returned URL, is stored as the
                                        // head image value.
                                        newUser.setHead_image_url(objectKey);
                                        saveUserData(newUser);
                                    }

                                    @Override
                                    public void onFail() {
                                        hideWaitDialog();
                                        ToastUtil.showToast(mContext, "头像上传失败，请重试！",
                                                Toast.LENGTH_LONG);
                                    }
                                });
                    }
                }
            }
        }
    }

    private void saveUserData(User user) {
        // On success the screen just finishes; on failure the server's message is shown and the
        // form stays open for another try.
        mRequest.updateInfo(user, new ResultCallback<UserCompleteInfoResult>() {

            @Override
            public void onCallback(UserCompleteInfoResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras;
        Bitmap bitmap;
        Uri uri;
        switch (requestCode) {
            // Gallery pick: the chosen image's uri goes on to the crop intent under request 3.
            case 1:// 从相册选择图片回调
                if (data != null) {
                    uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;
            // Crop result: because return-data was set, the cropped bitmap arrives in the extras
            // under data.
            case 3:// 取得裁剪后的图片
                if (data != null) {
                    extras = data.getExtras();
                    if (extras != null) {
                        bitmap = extras.getParcelable("data");
                        // The bitmap is saved in the app's files dir under a time-stamped name, so
                        // each crop gets a new file; this path is what save uploads.
                        mHeadImagePath = ImageUtils.saveBitmap(getFilesDir(),
                                "user_icon_" + System.currentTimeMillis() + ".png", bitmap);
                        // The new head is shown from the saved file through a file uri.
                        String imageUrl = Uri.fromFile(new File(mHeadImagePath)).toString();
                        ImageUtils.getImageLoader().displayImage(imageUrl, mIvUserIcon);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Uses the camera app's crop action and asks for a square crop with a 1:1 aspect.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // The whole image is decoded here only to read its width.
            bitmap = BitmapFactory.decodeStream(in);
            // Example: an image 1080 pixels wide asks for a 300x300 output. One 200 pixels wide,
            // or one that fails to decode, sets no output size.
            if (bitmap != null && bitmap.getWidth() > 300) {
                intent.putExtra("outputX", 300);
                intent.putExtra("outputY", 300);
            }
        } catch (FileNotFoundException e) {
            // If the uri cannot be opened, the 300x300 size is asked for anyway.
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            e.printStackTrace();
        } finally {
            // The probe bitmap is recycled and the stream closed whatever happened above.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Makes the crop app return the bitmap in the result extras, which case 3 reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private class TagDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Both buttons are cleared because the listener does not know which one opened the
            // popup; closing the birth or area popup clears them too.
            mBtnFirstLabel.setSelected(false);
            mBtnSecondLabel.setSelected(false);
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the man button, the woman button included, gives 0.
        if (checkedId == R.id.rb_man) {
            mSex = 1;
        } else {
            mSex = 0;
        }
    }

    @Override
    public void onScrollResult(String provinceId, String provinceName, String cityId, String cityName) {
        // The address wheel calls this as it scrolls; the values wait here until confirm shows
        // them or save sends the ids.
        mSelectedProvinceId = provinceId;
        mSelectedProvinceName = provinceName;
        mSelectedCityId = cityId;
        mSelectedCityName = cityName;
    }

    @Override
    public void onScrollResult(int year, int month, int day) {
        // The month is stored as the wheel reports it, and both confirm and setTime treat it as
        // one-based.
        mSelectedYear = year;
        mSelectedMonth = month;
        mSelectedDay = day;
    }
}

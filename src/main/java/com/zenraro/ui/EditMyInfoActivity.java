/*
 * Lets the signed-in user edit their profile and save it to the server. On creation it loads the
 * full profile for the login uid into mUser and fills the views. Taps on the rows open pickers or
 * child activities. Their results change mUser, the sex, tags and person fields, or only a view's
 * text. Saving checks the nick and the required fields, uploads a new head image first if one was
 * picked, sends a newly built User, then reloads the profile, publishes it app-wide and finishes.
 * Birthday, place, signature and profession are read from mUser, so the handlers that touch it
 * need a successful first load.
 */
package com.zenraro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserCompleteInfoResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.Tag;
import com.zenraro.model.User;
import com.zenraro.tools.AddressUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.upload.AliImageUploadManager;
import com.zenraro.view.AddressWheelView;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.DateWheelView;
import com.zenraro.view.SingWheelView;
import com.zenraro.view.TagWheelView;
import com.zenraro.view.dialog.SheetDialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each picker reports back through one of the listener methods at the end of the class. Those
 * methods update a row's text and the pending data, and nothing is sent until the save button runs
 * checkInfo.
 */
public class EditMyInfoActivity extends BaseActivity implements DateWheelView
        .WhellViewScrollListener,
        AddressWheelView.WhellViewScrollListener, TagWheelView.WhellViewScrollListener,
        SingWheelView.WhellViewScrollListener {

    private TextView mBackTv;
    private TextView mTvRight;
    private CircleImageView mUserHeadIv;
    private LinearLayout mNickLl;
    private LinearLayout mSexLl;
    private LinearLayout mBirthdayLl;
    private LinearLayout mHobbyLl;
    private LinearLayout mConstellationLl;
    private LinearLayout mOccupationLl;
    private LinearLayout mComefromLl;
    private LinearLayout mMySignLl;
    private LinearLayout mTagLl;
    private TextView mNickTv;
    private TextView mSexTv;
    private TextView mBirthdayTv;
    private TextView mHobbyTv;
    private TextView mConstellationTv;
    private TextView mOccupationTv;
    private TextView mComefromTv;
    private TextView mMySignTv;
    private TextView mTag1Tv;
    private TextView mTag2Tv;

    /**
     * Null until loadDetailInfo succeeds. Pickers and onActivityResult then change it in place as
     * a draft, and updateInfo copies fields out of it.
     */
    private User mUser;
    /**
     * The address, tag and occupation dialogs are created on first use and then reused, so each
     * keeps its last wheel position between taps.
     */
    private Dialog mAddressWheelDialog;
    private AddressWheelView mAddressWheelView;
    private DateWheelView mDateWheelView;
    private Dialog mTagWheelDialog;
    private Dialog mSingWheelDialog;

    /**
     * Set in initView from the Controller's login user; it keys every profile load.
     */
    private String uid;
    /**
     * -1 until the sex sheet is used, then 1 for "男" and 0 for "女". updateInfo() sends this field
     * once it is set, else mUser's sex.
     */
    private int sex = -1;
    /**
     * Hobby tags returned by HobbyTagActivity. It stays null until that activity returns, and
     * updateInfo sends a tag string only when this list is non-empty.
     */
    private ArrayList<Tag> tags;
    /**
     * Holds the server image URL after setData and a local file path after getBundleInfo. It is
     * uploaded only when isUpload is true.
     */
    private String uploadFilePath = "";
    private boolean isUpload = false;
    /**
     * Set to the upload's object key. It stays null when no new image was picked, and updateInfo
     * sends it as is.
     */
    protected String headimgUrl;

    /**
     * The ids of the two personality tags, in slot order. setData or the tag wheel fill them, and
     * they are sent only when both are set.
     */
    private String[] person = new String[2];

    public static final int REQUEST_CODE_NICK = 5;
    public static final int REQUEST_CODE_SIGN = 6;
    public static final int REQUEST_HOBBY_TAG = 7;
    public static final String KEY_GET_TAG = "tags";


    /**
     * Starts the screen with no extras; all data is loaded by uid.
     */
    public static void actives(Context context) {
        Intent intent = new Intent(context, EditMyInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_info);
        // initView must run first because it sets uid, which getUserDetailInfo needs.
        initView();
        initData();
    }

    private void initData() {
        getUserDetailInfo(true);
    }

    private void initView() {
        setBarTitle("编辑资料");
        mTvRight = (TextView) findViewById(R.id.tv_header_right);
        mTvRight.setText("保存");

        mUserHeadIv = (CircleImageView) findViewById(R.id.ic_avatar);
        mNickTv = (TextView) findViewById(R.id.tv_nick);
        mSexTv = (TextView) findViewById(R.id.tv_sex);
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
        mHobbyTv = (TextView) findViewById(R.id.tv_hobby);
        mConstellationTv = (TextView) findViewById(R.id.tv_constellation);
        mOccupationTv = (TextView) findViewById(R.id.tv_occupation);
        mComefromTv = (TextView) findViewById(R.id.tv_area);
        mMySignTv = (TextView) findViewById(R.id.tv_signature);

        mTag1Tv = (TextView) findViewById(R.id.tv_tag1);
        mTag2Tv = (TextView) findViewById(R.id.tv_tag2);

        mBackTv = (TextView) findViewById(R.id.iv_back);
        mBackTv.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mUserHeadIv.setOnClickListener(this);

        mNickLl = (LinearLayout) findViewById(R.id.ll_nick);
        mSexLl = (LinearLayout) findViewById(R.id.ll_sex);
        mBirthdayLl = (LinearLayout) findViewById(R.id.ll_birthday);
        mHobbyLl = (LinearLayout) findViewById(R.id.ll_hobby);
        mConstellationLl = (LinearLayout) findViewById(R.id.ll_constellation);
        mOccupationLl = (LinearLayout) findViewById(R.id.ll_occupation);
        mComefromLl = (LinearLayout) findViewById(R.id.ll_area);
        mMySignLl = (LinearLayout) findViewById(R.id.ll_signature);
        mTagLl = (LinearLayout) findViewById(R.id.ll_tag);
        mNickLl.setOnClickListener(this);
        mSexLl.setOnClickListener(this);
        mBirthdayLl.setOnClickListener(this);
        mHobbyLl.setOnClickListener(this);
        mConstellationLl.setOnClickListener(this);
        mOccupationLl.setOnClickListener(this);
        mComefromLl.setOnClickListener(this);
        mMySignLl.setOnClickListener(this);
        mTagLl.setOnClickListener(this);


        // The Controller must already hold a logged-in user here, or the getUid call fails.
        User mLoginUser = Controller.getInstance(mContext).getUser();
        uid = mLoginUser.getUid();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (mUser == null && (id == R.id.tv_header_right || id == R.id.ll_area
                || id == R.id.ll_signature || id == R.id.ll_birthday || id == R.id.ll_occupation)) {
            // These actions read or write mUser, so load it again first.
            getUserDetailInfo(true);
            return;
        }
        switch (id) {
            case R.id.ll_hobby:
                // The chosen tags come back through onActivityResult under REQUEST_HOBBY_TAG.
                HobbyTagActivity.start(mContext, uid, true, REQUEST_HOBBY_TAG);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ic_avatar:
                Dialog picDialog = SheetDialogFactory.createChoosePicDialog(mContext);
                picDialog.show();
                break;
            case R.id.ll_nick:
                ModifyNickActivity.actives(EditMyInfoActivity.this, mNickTv.getText().toString()
                        .trim(), REQUEST_CODE_NICK);
                break;
            case R.id.ll_birthday:
                // Unlike the other pickers, the date wheel and its dialog are rebuilt on every
                // tap.
                mDateWheelView = new DateWheelView(mContext);
                mDateWheelView.setScrollListener(this);
                mDateWheelView.setUserData();

                Dialog testDialog = SheetDialogFactory.createDialog
                        (mContext, mDateWheelView);
                testDialog.show();

                break;
            case R.id.ll_sex:
                showSexDialog();
                break;
            case R.id.ll_constellation:
                ToastUtil.showToast(mContext, "修改出生日期才能自动修改星座！", Toast.LENGTH_SHORT);
                break;
            case R.id.ll_area:
                // The wheel is seeded with mUser's province and city only when it is first
                // created; after that it keeps its own position.
                if (mAddressWheelDialog == null) {
                    mAddressWheelView = new AddressWheelView(mContext);
                    mAddressWheelView.setScrollListener(this);
                    mAddressWheelDialog = SheetDialogFactory.createDialog
                            (mContext, mAddressWheelView);

                    mAddressWheelView.setUserData(mUser.getProvince(),mUser.getCity());
                }
                mAddressWheelDialog.show();
                break;
            case R.id.ll_occupation:
                if (mSingWheelDialog == null) {
                    SingWheelView singWheelView = new SingWheelView(mContext);
                    singWheelView.setScrollListener(this);

                    // If the profession list is null or empty, the break leaves mSingWheelDialog
                    // null, so the next tap tries to load the list again.
                    List<Tag> tags = TagData.getInstance(mContext).getProfessionList();
                    if (tags == null || tags.size() == 0) {
                        ToastUtil.showToast(mContext, ",没获取到职业数据或职业数据为空!", Toast.LENGTH_SHORT);
                        break;
                    } else {
                        Dialog singDialog = SheetDialogFactory.createDialog(mContext, singWheelView);
                        mSingWheelDialog = singDialog;
                        Tag[] tagData = tags.toArray(new Tag[tags.size()]);
                        singWheelView.setData(tagData);

                    }

                }
                mSingWheelDialog.show();
                break;
            case R.id.ll_signature:
                ModifyNickActivity.actives(EditMyInfoActivity.this, mUser.getSignature(),
                        REQUEST_CODE_SIGN);

                break;
            case R.id.ll_tag:
                if (mTagWheelDialog == null) {
                    TagWheelView tagWheelView = new TagWheelView(mContext);
                    tagWheelView.setScrollListener(this);
                    List<Tag> tags = TagData.getInstance(mContext).getPersonList();
                    // The same person list feeds both wheels. The two choices arrive separately
                    // through onTagScrollResult and onTagScrollResult2.
                    tagWheelView.setData(tags.toArray(new Tag[tags.size()]),tags.toArray(new Tag[tags.size()]));
                    mTagWheelDialog = SheetDialogFactory.createDialog
                            (mContext, tagWheelView);
                }
                mTagWheelDialog.show();
                break;
            case R.id.tv_header_right:
                checkInfo();
                break;
        }
    }

    private void showSexDialog() {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.view_sex, null);
        final Dialog testDialog = SheetDialogFactory.createDialog
                (mContext, view);
        view.findViewById(R.id.tv_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSexTv.setText("男");
                sex = 1;
                testDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_woman).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSexTv.setText("女");
                sex = 0;
                testDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_canel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testDialog.dismiss();
            }
        });

        testDialog.show();
    }


    /**
     * Runs the checks in order. The first one that fails shows its toast and returns, so nothing
     * is sent.
     */
    private void checkInfo() {
        final String nick = mNickTv.getText().toString().trim();
        // The placeholder text "昵称" counts as an empty nick.
        if ((TextUtils.isEmpty(nick) || "昵称".equals(nick))) {
            Toast.makeText(mContext, R.string.hint_empty_nick, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A character class of ASCII and full-width punctuation; one match anywhere rejects
            // the nick. For example, "Tom!" fails on '!', while letters, digits, underscore and
            // inner spaces pass.
            String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
            Pattern p = Pattern.compile(regEx);
            Matcher matcher = p.matcher(nick);
            if (matcher.find()) {//如果有特殊字符
                ToastUtil.showToast(mContext, R.string.hint_nick_rule, Toast.LENGTH_LONG);
                return;
            }
        }
        // Sex passes if it was chosen in the sheet, or if mUser's stored sex converts to 0 or
        // more.
        if (sex < 0 && StringUtils.toInt(mUser.getSex()) < 0) {
            ToastUtil.showToast(mContext, R.string.hint_empty_sex, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mUser.getBirthday())) {
            ToastUtil.showToast(mContext, R.string.hint_empty_birthday, Toast.LENGTH_SHORT);
            return;
        }

        // Hobbies are checked through the view's text, not tags, so hobbies shown from the loaded
        // profile also count.
        String hobby = mHobbyTv.getText().toString().trim();
        if (TextUtils.isEmpty(hobby)) {
            ToastUtil.showToast(mContext, R.string.hint_empty_hobby, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mUser.getProfession())) {
            ToastUtil.showToast(mContext, R.string.hint_empty_occupation, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mUser.getCity())) {
            ToastUtil.showToast(mContext, R.string.hint_empty_comeform, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mUser.getSignature())) {
            ToastUtil.showToast(mContext, R.string.hint_empty_signature, Toast.LENGTH_SHORT);
            return;
        }
        // The wait dialog stays up until the request chain ends: it is hidden on an upload
        // failure, an update failure, or inside getUserDetailInfo's callback.
        showWaitDialog();
        if (!isUpload) {
            updateInfo(nick);
        } else {
            AliImageUploadManager imageUploadManager = new AliImageUploadManager(mContext,
                    mRequest);
            imageUploadManager.upload(1, uploadFilePath, new AliImageUploadManager.UploadCallBack() {
                @Override
                public void onComplete(String objectKey, String imgUrl) {
                    // The object key is kept, not imgUrl, so the object key is what gets sent as
                    // the head image URL.
                    headimgUrl = objectKey;
                    updateInfo(nick);
                }

                @Override
                public void onFail() {
                    // An upload failure hides the dialog and shows a message; nothing is saved.
                    hideWaitDialog();
                    ToastUtil.showToast(mContext, "头像上传失败，请重试！", Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * Builds a new User from the views and pending fields instead of sending mUser itself.
     */
    private void updateInfo(String nick) {
        User user = new User();
        user.setNick(nick);
        user.setHead_image_url(headimgUrl);
        // With sex still -1 and mUser's sex "1", "1" is sent. After picking 女 in the sheet, "0" is
        // sent.
        user.setSex(sex < 0 ? mUser.getSex() : String.valueOf(sex));
        user.setBirthday(mUser.getBirthday());
        Log.d("EditInfo", "set birthday=" + mUser.getBirthday());
        user.setProvince(mUser.getProvince());
        user.setCity(mUser.getCity());
        user.setSignature(mUser.getSignature());

        if (tags != null && tags.size() > 0) {
            // Tags are sent only after the hobby picker has returned a non-empty list; otherwise
            // no tag field is set.
            user.setTag(buildTagStr(tags));
        }
        if (person[0] != null && person[1] != null) {
            // Sent as a JSON array of the two ids, for example ["12","34"].
            user.setCharacter(new Gson().toJson(person));
        }

        user.setProfession(mUser.getProfession());
        mRequest.updateInfo(user, new ResultCallback<UserCompleteInfoResult>() {
            @Override
            public void onCallback(UserCompleteInfoResult result) {
                if (result.isSuccess()) {
                    ToastUtil.showToast(mContext, "修改成功！", Toast.LENGTH_LONG);
                    // On success it reloads with isInit false, which hides the wait dialog, stores
                    // the new profile and finishes the screen.
                    getUserDetailInfo(false);
                } else {
                    hideWaitDialog();
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast
                            .LENGTH_LONG);
                }
            }
        });
    }

    @NonNull
    private String buildTagStr(ArrayList<Tag> tags) {
        String[] tagArray = new String[tags.size()];
        for(int i=0,size=tags.size();i<size;i++){
            tagArray[i] = tags.get(i).getId();
        }

        return new Gson().toJson(tagArray);
    }

    /**
     * With isInit true, a successful load fills the views. With false, it publishes the fresh
     * profile to DamiTVAPP and the Controller, sets MainActivity.REQUEST_CODE_INFO as the result
     * code, and finishes. A failed load leaves mUser unchanged and only shows the server message.
     */
    private void getUserDetailInfo(final boolean isInit) {
        showWaitDialog();
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    mUser = result.getUser();
                    if (!isInit) {
                        DamiTVAPP.getInstance().setUser(mUser);
                        Controller.getInstance(mContext).setUser(mUser);
                        setResult(MainActivity.REQUEST_CODE_INFO);
                        finish();
                    } else {
                        setData(mUser);
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast
                            .LENGTH_LONG);
                }

            }
        });
    }

    /**
     * Reads mUser rather than its parameter; the only caller passes mUser.
     */
    private void setData(User user) {
        uploadFilePath = mUser.getHead_image_url();
        if (!TextUtils.isEmpty(uploadFilePath)) {
            Glide.with(this).load(uploadFilePath)
                    .error(R.drawable.icon_first_avatar)
                    .into(mUserHeadIv);
        }
        mNickTv.setText(mUser.getNick());
        // Any value other than "1", including an empty one, is shown as 女.
        mSexTv.setText("1".equals(mUser.getSex()) ? "男" : "女");
        mMySignTv.setText(mUser.getSignature());
        AddressUtils addressUtils = new AddressUtils();

        mComefromTv.setText(addressUtils.getCityName(mUser.getProvince(), mUser.getCity()));
        mConstellationTv.setText(mUser.getCxname());

        Calendar c = Calendar.getInstance();
        // The birthday is stored as Unix seconds, hence the * 1000. Month and day are not padded
        // here, giving "2000-1-5", while onScrollResult shows "2000-01-05".
        c.setTimeInMillis(StringUtils.toLong(mUser.getBirthday()) * 1000);
        String data = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar
                .DATE);
        mBirthdayTv.setText(data);

        // This list must not be null, because size() is called on it directly.
        ArrayList<Tag> tags = mUser.getTag_list();

        if (tags.size() > 0) {
            String hobbys = "";
            boolean isFirstTag = true;
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = tags.get(i);
                // Type 2 tags are joined with a leading space, giving " Music Film". The first
                // type 3 tag fills slot one, and each later one overwrites slot two, so the last
                // one wins. Type 4 sets the occupation and writes its id into mUser, which lets
                // the profession check in checkInfo pass.
                if (tag.getType() == 2) {
                    hobbys = hobbys + " " + tag.getName();
                } else if (tag.getType() == 3) {
                    if (isFirstTag) {
                        mTag1Tv.setText(tag.getName());
                        person[0] = tag.getId();
                        isFirstTag = false;
                    } else if (!isFirstTag) {
                        mTag2Tv.setText(tag.getName());
                        person[1] = tag.getId();
                    }
                } else if (tag.getType() == 4) {
                    mOccupationTv.setText(tag.getName());
                    mUser.setProfession(tag.getId());
                }
            }

            mHobbyTv.setText(hobbys);
        }

    }


    @Override
    protected void getBundleInfo(final Bitmap head_bitmap) {
        ImageUtils.saveBitmap(getFilesDir(), "user_head_.png", head_bitmap);
        uploadFilePath = getFilesDir() + File.separator + "user_head_.png";
        Bitmap newBitmap = ImageUtils.setrotaingImage(getFilesDir(), uploadFilePath,
                head_bitmap);
        mUserHeadIv.setImageBitmap(newBitmap);
        isUpload = true;
    }

    @Override
    public void onScrollResult(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        String birthday = String.valueOf(calendar.getTimeInMillis() / 1000);
        StringBuffer sb = new StringBuffer("");
        sb.append(year)
                .append("-")
                .append(String.format("%02d", month))
                .append("-")
                .append(String.format("%02d", day));
        mBirthdayTv.setText(sb.toString());
        mUser.setBirthday(birthday);
    }

    @Override
    public void onScrollResult(String provinceId, String provinceName, String cityId,
                               String cityName) {
        mUser.setProvince(provinceId);
        mUser.setCity(cityId);
        mComefromTv.setText(provinceName + " " + cityName);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_NICK:
                    // Only the view is updated, because checkInfo reads the nick from mNickTv.
                    if (intent.hasExtra("name")) {
                        String name = intent.getStringExtra("name");
                        if (!TextUtils.isEmpty(name)) {
                            mNickTv.setText(name);
                        }
                    }
                    break;
                case REQUEST_CODE_SIGN:
                    if (intent.hasExtra("name")) {
                        String name = intent.getStringExtra("name");
                        // An empty result shows the placeholder but leaves mUser's old signature
                        // in place, so that old value is what gets checked and sent.
                        if (TextUtils.isEmpty(name)) {
                            mMySignTv.setText(getResources().getString(R.string.str_empty_signature));
                        } else {
                            mMySignTv.setText(name);
                            mUser.setSignature(name);
                        }
                    } else {
                        mMySignTv.setText(getResources().getString(R.string.str_empty_signature));
                    }
                    break;
                case REQUEST_HOBBY_TAG:
                    if (intent.hasExtra(KEY_GET_TAG)) {
                        // Replaces the pending tags. An empty list keeps the old text on screen
                        // but means no tag field is sent.
                        tags = intent.getParcelableArrayListExtra(KEY_GET_TAG);
                        if (tags != null && tags.size() > 0) {
                            StringBuilder strBuilder = new StringBuilder();
                            for (int i = 0, size = tags.size(); i < size; i++) {
                                strBuilder.append(tags.get(i).getName() + " ");
                            }
                            mHobbyTv.setText(strBuilder.toString());
                        }
                    } else {
                        LogUtils.w(TAG, "没有兴趣");
                    }
                    break;
            }
        }
    }

    @Override
    public void onTagScrollResult(String tagId1, String tagName1) {
        person[0]=tagId1;
        mTag1Tv.setText(tagName1);
    }

    @Override
    public void onTagScrollResult2(String tagId2, String tagName2) {
        person[1]=tagId2;
        mTag2Tv.setText(tagName2);
    }

    @Override
    public void onSingScrollResult(String tagId1, String tagName1) {
        mOccupationTv.setText(tagName1);
        mUser.setProfession(tagId1);
    }


}

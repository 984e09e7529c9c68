/*
 * Shows another user's profile page: the header, stats, hobby tags, up to the first few album
 * photos and a friend/video-chat button. onCreate binds the views, then getUserInfo fetches the
 * profile; its success callback fills the views with setData and then calls getAlbums, which calls
 * loadAlbum. Clicks and the "more" sheet read the shared fields mUser, uid and friendState. A
 * receiver registered in onCreate and removed in onDestroy resets friendState when a friend is
 * deleted.
 */
package com.zenraro.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.event.OnItemClickListener;
import com.zenraro.fashion.FashionVideoConnectActivity;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AlbumListResult;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.AlbumInfo;
import com.zenraro.model.Tag;
import com.zenraro.model.User;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.tools.Tools;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.dialog.SheetDialogFactory;
import com.zenraro.view.dialog.SinglePhotoDialogFactory;
import com.zenraro.xmpp.XmppHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AnotherUserCenterActivity extends BaseActivity {

    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_USER = "user";

    /**
     * Opens the page with only a user id; the profile is then fetched in onCreate through
     * getUserInfo.
     */
    public static void actives(Context mContext, String uid) {
        Intent intent = new Intent(mContext, AnotherUserCenterActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        mContext.startActivity(intent);
    }

    /**
     * The user travels as the User extra, and the full profile is loaded again in onCreate.
     */
    public static void actives(Context mContext, User user) {
        Intent intent = new Intent(mContext, AnotherUserCenterActivity.class);
        intent.putExtra(EXTRA_USER, user);
        mContext.startActivity(intent);
    }

    private ImageView bgIv;
    private CircleImageView mAvatar;
    private ImageView mBackImg;
    private TextView mNickTv, mSignatureTv;
    private TextView tv_follow;
    private LinearLayout ll_albums, ll_hobby;
    private TextView tv_isplay_num, tv_like_count, tv_age, tv_constellation, tv_area, tv_level, txv_wc_no;
    private View rl_album;
    private String uid;
    private User mUser;

    private Dialog dialog;

    private DeleteFriendReceiver deleteFriendReceiver;

    /**
     * A value of 1 means the viewed user is already a friend, and any other value means not a
     * friend. setData writes it from the profile, and DeleteFriendReceiver resets it to 0; the
     * follow button and the more sheet branch on it.
     */
    private int friendState = 0;

    /**
     * Listens for the friend-deleted broadcast registered in register(), so the button goes back
     * to the add state without reloading the profile.
     */
    private class DeleteFriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The friend state and the button label are reset here.
            friendState = 0;
            tv_follow.setText(R.string.add_freind);
            ToastUtil.showToast(context, R.string.friend_deleted, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_another_user_center);

        // When both extras are present, the User extra wins, because its uid overwrites the one
        // read here.
        uid = getIntent().getStringExtra(EXTRA_UID);
        mUser = (User) getIntent().getParcelableExtra(EXTRA_USER);
        if (mUser != null) {
            uid = mUser.getUid();
        }
        // The views must be bound before getUserInfo starts, since its callback writes into them
        // through setData.
        initView();
        getUserInfo();
        register();
    }

    private void register() {
        IntentFilter filter = new IntentFilter("com.zenraro.config.deletefriend");
        deleteFriendReceiver = new DeleteFriendReceiver();
        registerReceiver(deleteFriendReceiver, filter);
    }

    private void unRegister() {
        unregisterReceiver(deleteFriendReceiver);
    }

    private void initView() {
        bgIv = (ImageView) findViewById(R.id.iv_bg);
        final View anchor = findViewById(R.id.anchor);
        // The anchor's height is only known after layout, so the background image is resized to
        // match it on the first layout pass. The listener then removes itself so that later layout
        // passes do not set the height again.
        anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = bgIv.getLayoutParams();
                layoutParams.height = anchor.getMeasuredHeight();
                bgIv.setLayoutParams(layoutParams);
                anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mAvatar = (CircleImageView) findViewById(R.id.civ_my_head);
        tv_level = (TextView) findViewById(R.id.tv_level);
        mNickTv = (TextView) findViewById(R.id.tv_name_sex);
        mSignatureTv = (TextView) findViewById(R.id.tv_signature);
        txv_wc_no = (TextView) findViewById(R.id.txv_wc_no);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        rl_album = findViewById(R.id.rl_album);
        ll_albums = (LinearLayout) findViewById(R.id.ll_albums);

        tv_isplay_num = (TextView) findViewById(R.id.tv_isplay_num);
        tv_like_count = (TextView) findViewById(R.id.tv_like_count);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_constellation = (TextView) findViewById(R.id.tv_constellation);
        tv_area = (TextView) findViewById(R.id.tv_area);
        ll_hobby = (LinearLayout) findViewById(R.id.ll_hobby);

        mAvatar.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
    }

    /**
     * Fills the header and stats from one profile. A sex value that parses to 1 shows the male
     * icon and any other value shows the female icon. An empty signature falls back to a
     * placeholder string.
     */
    public void setData(User user) {
        String signature = user.getSignature();
        String headUrl = user.getHead_image_url();
        Drawable drawableSex = mContext.getResources().getDrawable(StringUtils.toInt(user.getSex()) == 1 ? R.drawable.icon_male : R.drawable.icon_female);
        // setCompoundDrawables draws a drawable only inside its bounds, so the bounds are set to
        // the intrinsic size first.
        drawableSex.setBounds(0, 0, drawableSex.getIntrinsicWidth(), drawableSex.getIntrinsicHeight());
        mNickTv.setText(user.getNick());
        mNickTv.setCompoundDrawables(null, null, drawableSex, null);
        if (TextUtils.isEmpty(signature)) {
            mSignatureTv.setText(R.string.str_empty_signature);
        }else{
            mSignatureTv.setText(signature);
        }
        ImageLoader.getInstance().displayImage(headUrl, mAvatar, ImageUtils.getAvatarOptions());
        tv_level.setText(user.getUser_level_name());
        txv_wc_no.setText("ID: " + user.getUid());

        tv_isplay_num.setText(Tools.formatNum(Double.valueOf(user.getCoupon())) + " 潮票");
        // A null count shows a bare "0" with no unit, while a value such as 7 shows "7 次".
        tv_like_count.setText(user.getRand_up_count() == null ? "0" : user.getRand_up_count() + " 次");
        // Age is filled only when a birthday is present. The birthday is parsed as a long and
        // passed to Tools.getAge, so a non-numeric value would throw here.
        if (!TextUtils.isEmpty(user.getBirthday())) {
            tv_age.setText(Tools.getAge(Long.valueOf(user.getBirthday())) + "");
        }
        if (!TextUtils.isEmpty(user.getCxname())) {
            tv_constellation.setText(user.getCxname());
        }
        String area = Controller.getInstance(mContext).getUserArea(user);
        tv_area.setText(area);

        ArrayList<Tag> tag_list = user.getTag_list();
        // Tag views are only ever added, and none are removed here, so the hobby row starts empty
        // only on the first call.
        if (tag_list != null && tag_list.size() > 0) {
            setHobbyTags(tag_list);
        }
        // 是否是好友
        friendState = user.getIs_friend();
        if (friendState == 1) {
            tv_follow.setText(R.string.been_freind);
        } else {
            tv_follow.setText(R.string.add_freind);
        }
        tv_follow.setOnClickListener(this);
        ImageUtils.setBg(bgIv, headUrl);
    }

    /**
     * Inflates one text view for each tag and appends it to the hobby row with a 12dp right
     * margin, so the tags sit in a single line spaced apart.
     */
    private void setHobbyTags(ArrayList<Tag> tags) {
        int size = tags.size();
        for (int i = 0; i < size; i++) {
            TextView tv = (TextView) View.inflate(this, R.layout.item_tv_hobby, null);
            tv.setText(tags.get(i).getName());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.setMargins(0, 0, AndroidUtils.dip2px(this, 12), 0);
            tv.setLayoutParams(llp);
            ll_hobby.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click is ignored while mUser is null, which is the case before the profile loads
        // when the page was opened with only a uid.
        if (mUser != null){
            switch (v.getId()) {
                case R.id.civ_my_head:// 查看头像大图
                    if (!TextUtils.isEmpty(mUser.getHead_image_url())) {
                        Dialog dialog = SinglePhotoDialogFactory.createDialog(mContext, mUser.getUid(), mUser.getHead_image_url());
                        dialog.show();
                    }
                    break;
                case R.id.tv_follow:
                    final User mLoginUser = Controller.getInstance(mContext).getUser();
                    // Three outcomes follow. A logged-in viewer who is not a friend goes to the
                    // friend request screen. A friend goes to the video chat whether or not a
                    // login user exists. A non-friend with no login user gets no action.
                    if (mLoginUser != null && friendState != 1) {
                        FriendSendActivity.actives(mContext, mUser.getUid());
                    } else if (friendState == 1) {
                        // a friend is called to a video chat
                        FashionVideoConnectActivity.activies(mContext, mUser, 0);
                    }
                    break;
                case R.id.rl_album:
                case R.id.ll_albums:
                    CloudAlbumActivity.actives(this, uid);
                    break;
                case R.id.iv_more:
                    showMoreDialog();
                    break;
                // These ids belong to the sheet's item views, and each case closes the shared
                // dialog field before acting.
                case R.id.tv_report:
                    dialog.dismiss();
                    doReport();
                    break;
                case R.id.tv_cancel:
                    dialog.dismiss();
                    break;
                case R.id.tv_delete:
                    dialog.dismiss();
                    // 删除好友
                    XmppHandler handler = XmppHandler.getInstance(null);
                    handler.deleteFriend(uid);
                    break;
                case R.id.tv_go_home:
                    dialog.dismiss();
                    goHome();
                    break;

            }
        }
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward and closes the activities above it.
     * finish() also closes this page.
     */
    private void goHome() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void doReport() {
        // The screen is captured before ReportActivity starts, so the image shows this profile and
        // not the report form.
        ImageUtils.clipScreen(AnotherUserCenterActivity.this, "IMG_report.JPEG");
        ReportActivity.active(mContext, mUser.getUid(), ReportActivity.TypeEnum.USER.getType());
    }

    /**
     * The sheet is built once and reused. Its item list is picked from friendState at that moment:
     * the relative list when the users are friends, otherwise the plain one. The click handler
     * reads friendState again when an item is tapped.
     */
    private void showMoreDialog() {

        if (dialog == null) {
            String[] dataSource = getResources().getStringArray(R.array.more_center);
            if (friendState == 1) {
                dataSource = getResources().getStringArray(R.array.more_center_relative);
            }
            dialog = SheetDialogFactory.createDialog(mContext, dataSource, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            // 举报
                            doReport();
                            break;
                        case 1:
                            // Position 1 means "delete friend" in the relative list and "go home"
                            // in the plain one, so the branch must follow the same friendState
                            // test used to pick the list.
                            if (friendState == 1) {
                                // 删除好友
                                XmppHandler handler = XmppHandler.getInstance(null);
                                handler.deleteFriend(uid);
                            } else {// 回首页
                                goHome();
                            }
                            break;
                        case 2:
                            // 回首页
                            goHome();
                            break;
                    }
                }
            });
        }
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed here, keeping the register and unregister
        // calls paired over the activity's life.
        dialog = null;
        unRegister();
    }

    private void getUserInfo() {
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult userResult) {
                // On success the fetched profile replaces any User passed in the intent. The album
                // request is chained from here, so albums load only after the profile has loaded.
                if (userResult.isSuccess()) {
                    mUser = userResult.getResult_data();
                    setData(mUser);

                    getAlbums(uid);
                } else {
                    ToastUtil.showToast(mContext, userResult.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void getAlbums(String userId) {
        // The arguments 0 and 5 are passed as given. An empty or null list only logs a warning and
        // leaves the album row hidden.
        mRequest.loadAlbumList(userId, 0, 5, new ResultCallback<AlbumListResult>() {
            @Override
            public void onCallback(AlbumListResult albumListResult) {
                if (albumListResult.isSuccess()) {
                    ArrayList<AlbumInfo> albumList = albumListResult.getResult_data();
                    if (albumList != null && albumList.size() > 0) {
                        loadAlbum(albumList);
                    } else {
                        LogUtils.w("用户没有相册。");
                    }
                } else {
                    ToastUtil.showToast(mContext, albumListResult.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The album row is made visible and clickable only when at least one album exists. Each photo
     * is a square of calculatePhotoSize() pixels, cropped to fill the square.
     */
    private void loadAlbum(ArrayList<AlbumInfo> albumList) {
        rl_album.setVisibility(View.VISIBLE);
        rl_album.setOnClickListener(this);
        ll_albums.setOnClickListener(this);
        int photoSize = calculatePhotoSize();
        LogUtils.w("photoSize:" + photoSize);
        int albumSize = albumList.size();
        for (int i = 0; i < albumSize; i++) {
            ImageView iv = new ImageView(AnotherUserCenterActivity.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
            ImageLoader.getInstance().displayImage(albumList.get(i).getImage_url(), iv);
            ll_albums.addView(iv);
        }
    }

    /**
     * Fits four squares across the screen after two 12dp outer paddings and three 6dp gaps. For
     * example, at 1080px width with padding 36px and gap 18px, the result is (1080 - 72 - 54) / 4
     * = 238 after integer division.
     */
    private int calculatePhotoSize() {
        final DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int max = outMetrics.widthPixels;
        int padding = AndroidUtils.dip2px(this, 12);
        int space = AndroidUtils.dip2px(this, 6);
        return (max - 2 * padding - 3 * space) / 4;
    }
}

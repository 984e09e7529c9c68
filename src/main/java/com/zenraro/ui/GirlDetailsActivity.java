/*
 * Shows another user's profile for a uid taken from the launching Intent, and lets the viewer
 * start a video call, open a chat, follow or unfollow, or report them. onCreate binds the views
 * and runs initData, which starts the detail request. That request's callback feeds setData, which
 * builds tag chips, fills the text fields and splits the video list between the banner pager and
 * the photo grid adapter. A separate follow-state request drives the follow button through the
 * shared focusCallback and the isFollowed flag. The call button first checks the allowed call time
 * and falls back to a recharge dialog; a successful recharge result reruns the check.
 */
package com.zenraro.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenraro.Controller;
import com.zenraro.R;
import com.zenraro.adapter.DetialVideoAdapter;
import com.zenraro.autoviewpager.PersonAutoViewPager;
import com.zenraro.dialog.NeedRechargeDialog;
import com.zenraro.fashion.ChatActivity;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.CallInfoResult;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.http.rs.VideoCallDetailResult;
import com.zenraro.model.CallInfo;
import com.zenraro.model.DetailVideo;
import com.zenraro.model.FocusState;
import com.zenraro.model.User;
import com.zenraro.model.VideoCallAlbum;
import com.zenraro.model.VideoCallDetail;
import com.zenraro.tools.AddressUtils;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.dialog.SheetDialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 女神详情
 */
public class GirlDetailsActivity extends BaseActivity implements NeedRechargeDialog.OnNeedPayClickListener {

    /**
     * Intent extra key for the target uid. initData reads the same key back as a literal.
     */
    private final static String UID = "uid";

    private DetialVideoAdapter mAdapter;
    private GridView mGvPhotos;
    private ImageView mIvUserHead;
    private TextView mTvNick;
    private TextView mTvAge;
    private LinearLayout mTagContainer;
    private TextView mTvCurrentJinbi;
    private TextView mTvCity;
    private TextView mTvConstellation;
    private TextView mTvOccupation;
    private TextView mTvHobby;
    private TextView mTvDetialVideo;
    private TextView mTvDetialChat;
    private TextView mTvDetialGuanzhu;
    private PersonAutoViewPager mAvVideo;
    private ImageView mIvMore;
    private ImageView mIvBack;

    private String uid;//他人id

    /**
     * Items for the auto-scrolling pager. Pinned videos are added first, then album photos, in the
     * order setData calls operateVideo and operateAlbum.
     */
    private List<User> banner = new ArrayList<>();

    /**
     * Follow state written by focusCallback. followUser reads it to choose between the unfollow
     * and follow requests.
     */
    private boolean isFollowed = false;
    /**
     * Logged-in user, read in initData to tell whether the profile on screen is the viewer's own.
     */
    private User loginUser;

    /**
     * Starts this screen for the given uid, stored under UID.
     */
    public static void actives(Context context, String uid) {
        Intent intent = new Intent(context, GirlDetailsActivity.class);
        intent.putExtra(UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_girl_details);
        initView();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mTvDetialVideo = (TextView) findViewById(R.id.tv_detial_video);
        mAvVideo = (PersonAutoViewPager) findViewById(R.id.av_video);
        mIvUserHead = (ImageView) findViewById(R.id.iv_user_head);
        mTvNick = (TextView) findViewById(R.id.tv_nick);
        mTvAge = (TextView) findViewById(R.id.tv_age);
        mTagContainer = (LinearLayout) findViewById(R.id.tag_container);
        mTvCurrentJinbi = (TextView) findViewById(R.id.tv_current_jinbi);
        mTvCity = (TextView) findViewById(R.id.tv_city);
        mTvConstellation = (TextView) findViewById(R.id.tv_constellation);
        mTvOccupation = (TextView) findViewById(R.id.tv_occupation);
        mTvHobby = (TextView) findViewById(R.id.tv_hobby);
        mGvPhotos = (GridView) findViewById(R.id.gv_photos);
        mTvDetialVideo = (TextView) findViewById(R.id.tv_detial_video);
        mTvDetialChat = (TextView) findViewById(R.id.tv_detial_chat);
        mTvDetialGuanzhu = (TextView) findViewById(R.id.tv_detial_guanzhu);

        mIvMore.setOnClickListener(this);
        mTvDetialVideo.setOnClickListener(this);
        mTvDetialChat.setOnClickListener(this);
        mTvDetialGuanzhu.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        // The pager starts with auto-scroll stopped; its items only arrive later through setData.
        mAvVideo.stopAutoScroll();
        // initData must run after the views are bound, because it sets the grid adapter and may
        // hide the action buttons.
        initData();
    }

    private void initData() {
        uid = getIntent().getStringExtra("uid");

        mAdapter = new DetialVideoAdapter(mContext);
        // The adapter gets the profile uid as well as the non-pinned videos that operateVideo
        // passes to it later.
        mAdapter.setUid(uid);
        mGvPhotos.setAdapter(mAdapter);

        // The detail load starts whatever the own-profile check decides; that check only affects
        // the action buttons and the follow request.
        getDetial();

        loginUser = Controller.getInstance(mContext).getUser();
        // On one's own profile, follow, call and chat are hidden and no follow state is requested,
        // so isFollowed stays false.
        if (uid.equals(loginUser.getUid())) {
            mTvDetialGuanzhu.setVisibility(View.GONE);
            mTvDetialVideo.setVisibility(View.GONE);
            mTvDetialChat.setVisibility(View.GONE);
        } else {
            initFollowState();
        }
    }

    /**
     * Requests the profile. Success passes the payload to setData, a network error shows the
     * inactive-network hint, and any other failure shows the server message.
     */
    private void getDetial() {
        mRequest.getVideoCalDetail(uid, new ResultCallback<VideoCallDetailResult>() {
            @Override
            public void onCallback(VideoCallDetailResult result) {
                if (result.isSuccess()) {
                    setData(result.getResult_data());
                } else if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, R.string.hint_inactive_network, Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the views bound in initView.
        if (v == mTvDetialVideo) {
            getCallInfo();
        } else if (v == mTvDetialChat) {
            // Chat opens only once setData has stored userDetail; a tap before the detail loads
            // does nothing. The chat screen receives a minimal User built from the uid, head
            // image, sex and nick.
            if (userDetail != null) {
                User user = new User();
                user.setUid(uid);
                user.setHead_image_url(userDetail.getHead_image_url());
                user.setSex(userDetail.getSex());
                user.setNick(userDetail.getNick());
                ChatActivity.activities(mContext, user);
            }
        } else if (v == mTvDetialGuanzhu) {
            followUser();
        } else if (v == mIvBack) {
            finish();
        } else if (v == mIvMore) {
            showReportDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Last non-null profile payload passed to setData. It stays null until the detail request
     * succeeds.
     */
    private VideoCallDetail userDetail;

    /**
     * 为View设置数据
     *
     * @param data 女神详情数据
     */
    public void setData(VideoCallDetail data) {
        // Null data leaves every view as it was.
        if (data != null) {
            userDetail = data;
            ImageUtils.displayImage(this, userDetail.getHead_image_url(), mIvUserHead, R.drawable.default_head);
            mTvNick.setText(userDetail.getNick());
            mTvAge.setText(String.valueOf(userDetail.getAge()));
            //设置标签
            mTagContainer.removeAllViews();
            String tags = userDetail.getTag();
            String tagColor = userDetail.getCharact_color();
            // Colors form a comma-separated list matched to tags by index. For example, tags
            // "a,b,c" with colors "ff0000,00ff00" color the first two chips, and the third keeps
            // the default background.
            String[] colors = new String[0];
            if (tagColor != null) {
                colors = tagColor.split(",");
            }
            if (tags != null && !TextUtils.isEmpty(tags)) {
                String[] tag = tags.split(",");
                if (tag.length > 0) {
                    for (int i = 0; i < tag.length; i++) {
                        String t = tag[i];
                        TextView textView = new TextView(mContext);
                        textView.setText(t);
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        textView.setTextSize(12);
                        textView.setPadding(AndroidUtils.dip2px(mContext, 4), AndroidUtils.dip2px(mContext, 4),
                                AndroidUtils.dip2px(mContext, 4), AndroidUtils.dip2px(mContext, 4));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                                .LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, AndroidUtils.dip2px(mContext, 8), 0);
                        textView.setLayoutParams(lp);

                        textView.setBackgroundResource(R.drawable.girl_type_bg);
                        mTagContainer.addView(textView);
                        // Tags past the end of the color list keep the default girl_type_bg
                        // background.
                        if (i < colors.length) {
                            // mutate gives this chip its own drawable state, so setting its color
                            // does not change the other chips that share girl_type_bg. Each color
                            // entry has "#" prefixed before parsing.
                            GradientDrawable drawable = (GradientDrawable) textView.getBackground().mutate();
                            drawable.setColor(Color.parseColor("#" + colors[i]));
                        }
                    }
                }
            }
            mTvCurrentJinbi.setText(userDetail.getPrice() + "");
            mTvHobby.setText(userDetail.getHobby());
            AddressUtils addressUtils = new AddressUtils();
            // The city label is built from both the province and the city values.
            mTvCity.setText(addressUtils.getCityName(userDetail.getProvince(), userDetail.getCity()));
            mTvConstellation.setText(userDetail.getCxname());
            mTvOccupation.setText(userDetail.getProfession());

            // Videos are processed before albums, so pinned videos lead the pager.
            operateVideo(userDetail.getVideo_list());
            operateAlbum(userDetail.getAlbum_list());
            // An empty pager gets one blank User as a placeholder.
            if (banner.size() == 0) {
                banner.add(new User());    //占位
            }

            mAvVideo.setChild(banner);
        }
    }

    /**
     * Converts each album entry to a User tagged with ad type "6" and appends it to banner. A null
     * or empty list adds nothing.
     */
    private void operateAlbum(ArrayList<VideoCallAlbum> albums) {
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                User user = albums.get(i).toUser();
                user.setAd_type("6");
                banner.add(user);
            }
        }
    }

    /**
     * Splits the videos. Entries with is_top 1 become pager items tagged ad type "3" and carrying
     * the profile uid; all other entries go to the grid adapter. For example, is_top values 1,0,0
     * give one pager item and a grid of two. A null or empty list leaves the adapter untouched.
     */
    private void operateVideo(ArrayList<DetailVideo> videos) {
        if (videos != null) {
            ArrayList<DetailVideo> playVid = new ArrayList();
            if (videos.size() > 0) {
                for (int i = 0; i < videos.size(); i++) {
                    if (videos.get(i).getIs_top() == 1) {
                        User user = videos.get(i).toUser();
                        user.setUid(uid);
                        user.setAd_type("3");
                        banner.add(user);
                    } else {
                        playVid.add(videos.get(i));
                    }
                }
                mAdapter.setData(playVid);
            }
        }
    }

    /**
     * Sends unfollow or follow depending on isFollowed. Both requests report the resulting state
     * through focusCallback, which updates the button and the flag.
     */
    private void followUser() {
        if (isFollowed) {
            mRequest.cancleFollow(uid, focusCallback);
        } else {
            mRequest.addFollow(uid, focusCallback);
        }
    }

    private void initFollowState() {
        mRequest.loadFocusState(uid, focusCallback);
    }

    /**
     * Shared by the initial load, follow and unfollow. Status 1 or 4 shows the followed text with
     * no icon and sets isFollowed; any other value shows the follow text with its icon and clears
     * the flag. Any exception while reading the state leaves the button and the flag unchanged.
     */
    ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {
        @Override
        public void onCallback(FocusStateResultList result) {
            if (result.isSuccess()) {
                try {
                    FocusState focusState = result.getResult_data();
                    String focus_state = focusState.getFocus_state();

                    int status = StringUtils.toInt(focus_state);
                    if (status == 1 || status == 4) {
                        mTvDetialGuanzhu.setText("已关注");
                        mTvDetialGuanzhu.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        isFollowed = true;
                    } else {
                        mTvDetialGuanzhu.setText("关注");
                        mTvDetialGuanzhu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fusee_detial_guanzhu, 0, 0, 0);
                        isFollowed = false;
                    }
                } catch (Exception e) {

                }
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
            }

        }
    };

    /**
     * Bottom sheet with two actions: report opens ReportActivity for this uid with the user type
     * and closes the sheet, and cancel only closes it.
     */
    private void showReportDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_report, null);
        final Dialog testDialog = SheetDialogFactory.createDialog(mContext, view);

        view.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.active(mContext, uid, ReportActivity.TypeEnum.USER.getType());
                testDialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_canel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testDialog.dismiss();
            }
        });

        testDialog.show();
    }

    /**
     * Created on the first need and reused afterwards, with this activity registered as its pay
     * listener.
     */
    private NeedRechargeDialog mNeedRechargeDialog;

    /**
     * Asks how long a call to this user may last. On success, a max_time of 1 or more starts the
     * call with that limit, 0 opens the recharge dialog, and a negative value shows the server
     * message. On failure, code 10110 also opens the recharge dialog, codes 10 and 11 show fixed
     * toasts, and any other code shows the server message.
     */
    private void getCallInfo() {
        mRequest.getCallInfo(uid, new ResultCallback<CallInfoResult>() {
            @Override
            public void onCallback(CallInfoResult result) {
                if (result.isSuccess()) {
                    CallInfo info = result.getResult_data();
                    int max = StringUtils.toInt(info.getMax_time());
                    if (max >= 1) {
                        FashionFaceChatActivity.call(mContext, uid, max);
                    } else if (max == 0) {
                        showNeedRecharge();
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                } else {
                    if (result.getResult_code() == 10110) {
                        showNeedRecharge();
                    } else if (result.getResult_code() == 10) {
                        ToastUtil.showToast(mContext, "用户不存在", Toast.LENGTH_LONG);
                    } else if (result.getResult_code() == 11) {
                        ToastUtil.showToast(mContext, "不能给自己拨号", Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    private void showNeedRecharge(){
        if (mNeedRechargeDialog == null) {
            mNeedRechargeDialog = new NeedRechargeDialog(mContext);
            mNeedRechargeDialog.setOnNeedPayClickListener(this);
        }
        mNeedRechargeDialog.show(true);
    }

    /**
     * Opens recharge with request code 1, which onActivityResult matches.
     */
    @Override
    public void needPay() {
        RechargeActivity.active(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After a successful recharge, the call-time check runs again, so the call can proceed
        // without another tap.
        if(requestCode == 1 && resultCode == RESULT_OK){
            getCallInfo();
        }
    }
}

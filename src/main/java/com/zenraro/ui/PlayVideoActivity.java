/*
 * Plays a recorded video or pages through a list of album pictures, with comments, likes, gifts,
 * sharing and following of the owning user layered over the media. onCreate reads the launch
 * extras built by the actives overloads and builds the views in initView. It then picks album mode
 * (item_type 2: pictures in a ViewPager, no player) or video mode (a StreamingPlayer started
 * through initVideoPlay), after which initData loads the detail, gift list, comments and follow
 * state. mUid, topId, item_type and upKey are shared by every request and are rewritten when an
 * album page is selected, so later comment, like and share calls follow the current page. Player
 * callbacks from the base class drive the loading tips and the end-of-play screen, and a Handler
 * drains a queue of sent gifts one animation at a time.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenraro.Controller;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.down.GifDown;
import com.zenraro.gif.FasterAnimationsContainer;
import com.zenraro.gift.GiftDialog;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.AddUpResult;
import com.zenraro.http.rs.CommentResult;
import com.zenraro.http.rs.CommentResultList;
import com.zenraro.http.rs.FocusStateResultList;
import com.zenraro.http.rs.GiftResultList;
import com.zenraro.http.rs.GiveGiftResult;
import com.zenraro.http.rs.LiveVideoResult;
import com.zenraro.http.rs.Result;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.ChatItem;
import com.zenraro.model.Comment;
import com.zenraro.model.FocusState;
import com.zenraro.model.Gift;
import com.zenraro.model.GiveGift;
import com.zenraro.model.User;
import com.zenraro.recycleradapter.CommentAdapter;
import com.zenraro.recycleradapter.MyLinearLayoutManager;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.FastBlurUtil;
import com.zenraro.tools.GPreferencesUtils;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.tools.ShareUtils;
import com.zenraro.tools.SpUtils;
import com.zenraro.tools.StringUtils;
import com.zenraro.tools.ToastUtil;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.HideKeyboardLayout;
import com.zenraro.view.MyViewPager;
import com.zenraro.view.dialog.AnchorInfoDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ixsatro.streamingplayer.StreamingPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

public class PlayVideoActivity extends BasePlayerActivity{

    /**
     * Intent extra keys shared by the actives overloads and onCreate. A launch sets either the
     * uid, vid and vodUrl strings or a parcelable video, optionally with the list and the start
     * position.
     */
    private static final String EXTRA_UID = "uid";
    private static final String EXTRA_VID = "vid";
    private static final String EXTRA_VOD_URL = "vodUrl";
    private static final String EXTRA_VIDEO = "video";
    private static final String EXTRA_LIST = "list";
    private static final String EXTRA_HIDEINTERACTION = "extra_hideinteraction";
    private static final String EXTRA_POSITION = "position";
    /**
     * Used as the Message what value for the gift animation handler, not as a time. onDestroy
     * removes pending messages with this id.
     */
    private static final int GIFT_TIME_INTAL = 3;

    private String mUid;
    private String mVid;
    private String mVodUrl;

    private ImageView iv_close;

    /**
     * Pages shown by PicAdapter. It is replaced by the list extra when one is passed; otherwise it
     * stays empty, so the pager has no pages.
     */
    private List<User> mPicList = new ArrayList<User>();

    private MyViewPager mViewpager;
    private Animation mRotateAnimation;

    private LinearLayout mOperateLayout;

    private LinearLayout mMsgInputLayout;
    private RecyclerView mRecyclerView;
    private FrameLayout mTipLayout;

    private ImageButton mGiftBtn;
    private ImageButton mLikeBtn;
    private ImageButton mShareBtn;

    private FrameLayout mAnimLikeFl;

    private TextView mCommentBtn;
    /**
     * 发送消息
     */
    private TextView mSendTv;
    /**
     * 聊天输入框
     */
    private EditText mChatInputEt;
    private TextView mNickTv;
    private TextView mBackTv;
    private TextView mWatchCountTv;
    private CircleImageView mUserHeadImg;

    private GiftDialog mGiftDialog;

    /**
     * Current item. It comes from the video extra, is replaced by the videoDetail response, and in
     * album mode is replaced by the selected page's entry.
     */
    protected User mVideo;
    /**
     * Gift catalogue handed to the gift dialogs. It is filled from the cached JSON in SpUtils or,
     * when that yields nothing, from getGiftList.
     */
    protected List<Gift> mGifts;
    @Override
    protected int getMainLayout() {
        return R.layout.activity_play_video;
    }


    /**
     * Sent with comment, like and share requests together with item_type: the album id in album
     * mode and the vid in video mode.
     */
    private String topId;//类容ID

    private int item_type = 3;//2为图集,3为视频

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Selecting a page switches every later request to album mode for that entry: mUid, topId
        // and item_type follow it, comments reload, and dialog is cleared so the next tap on the
        // user info view builds an AnchorInfoDialog for the new uid. The like button is reselected
        // from the stored count under the rebuilt key; for example, uid "7" with album "42" reads
        // key "7_3_42".
        @Override
        public void onPageSelected(int position) {
            mVideo = mPicList.get(position);
            String head_image_url = mVideo.getHead_image_url();
            mVideo.getUp_count();
            mUid = mVideo.getUid();
            item_type = 2;
            topId = mVideo.getAlbum_id();
            ImageUtils.getImageLoader().displayImage(head_image_url,mUserHeadImg );
            getComments();
            dialog = null;
            // The middle "_3_" is fixed rather than taken from item_type, so album and video keys
            // differ only by the trailing id.
            upKey = mUid + "_3_"+topId;
            int upNum = SpUtils.getUpNum(upKey);
            if (upNum > 0) {
                mLikeBtn.setSelected(true);
            }else{
                mLikeBtn.setSelected(false);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    /**
     * Closes the input bar and brings back the operate bar, then returns false so the RecyclerView
     * still receives the touch and can scroll.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            AndroidUtils.hideKeyboard(mChatInputEt);
            mMsgInputLayout.setVisibility(View.GONE);
            mOperateLayout.setVisibility(View.VISIBLE);
            return false;
        }
    };

    /**
     * Starts the screen with plain ids and a URL. With no video extra, onCreate takes video mode
     * and later fills in details from videoDetail(vid).
     */
    public static void actives(Context context, String uid, String vid, String vodUrl) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_VID, vid);
        intent.putExtra(EXTRA_VOD_URL, vodUrl);
        context.startActivity(intent);
    }

    /**
     * Same as the three-string overload, plus a flag that makes initView hide the comment button,
     * gift image, follow icon and comment list.
     */
    public static void actives(Context context, String uid, String vid, String vodUrl, boolean hideInteraction) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_VID, vid);
        intent.putExtra(EXTRA_VOD_URL, vodUrl);
        intent.putExtra(EXTRA_HIDEINTERACTION, hideInteraction);
        context.startActivity(intent);
    }

    /**
     * Starts with a parcelable item; its item_type decides in onCreate whether album or video mode
     * is used.
     */
    public static void actives(Context context, User video) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        context.startActivity(intent);
    }

    /**
     * Starts album paging. The list goes as a Serializable ArrayList and is read back with
     * getSerializableExtra, the current item as a parcelable and the page index as an int. The
     * cast requires the passed list to be an ArrayList instance.
     */
    public static void actives(Context context,List<User> list,User video,int positon){
        Intent intent = new Intent(context,PlayVideoActivity.class);
        intent.putExtra(EXTRA_LIST,(ArrayList)list);
        intent.putExtra(EXTRA_VIDEO,video);
        intent.putExtra(EXTRA_POSITION,positon);
        context.startActivity(intent);

    }

    /**
     * The parcelable item from the launch, kept so initData can tell whether an avatar URL was
     * already supplied.
     */
    private User tempVideo;
    private String head_image_url;
    boolean hideInteraction;

    /**
     * Set in onCreate and compared with the time of onPlaying to log how long playback took to
     * start.
     */
    private long startTime;
    /**
     * Page index from the launch, default 0, applied to the pager in initView.
     */
    private int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        LogUtils.d("xx", "startTime:" + startTime);

        // The list is read before initView so mPicList is in place when the pager adapter and its
        // current item are set.
        List<User> list = (List<User>) getIntent().getSerializableExtra(EXTRA_LIST);
        mCurrentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        hideInteraction = getIntent().getBooleanExtra(EXTRA_HIDEINTERACTION,false);
        if (list != null){
            mPicList = list;
        }
        tempVideo = (User) getIntent().getParcelableExtra(EXTRA_VIDEO);

        // With the video extra, its fields supply uid, vid, URL and avatar. Otherwise the three
        // plain string extras are used and head_image_url stays null.
        if (tempVideo != null) {
            mVideo = tempVideo;
            mUid = mVideo.getUid();
            mVid = mVideo.getVid();
            mVodUrl = mVideo.getVideo_url();
            head_image_url = mVideo.getHead_image_url();


        }else {
            mUid = getIntent().getStringExtra(EXTRA_UID);
            mVid = getIntent().getStringExtra(EXTRA_VID);
            mVodUrl = getIntent().getStringExtra(EXTRA_VOD_URL);
        }

        // initView runs before the mode is chosen, so it sees mVideo from the extras only; it
        // shows the blurred cover tip unless the item is an album.
        initView();
        if (mVideo != null){
            // The local item_type shadows the field. Only an album value of 2 is copied into the
            // field; any other value leaves the field at its default of 3.
            int item_type = StringUtils.toInt(mVideo.getItem_type());
            if (item_type == 2) {
                this.item_type = item_type;
                topId = mVideo.getAlbum_id();
                upKey = mUid + "_3_" + topId;
                // Album mode shows the pager, hides the player's bottom panel and play/pause
                // control, and pins the operate bar to the bottom. No player is created in this
                // mode.
                mViewpager.setVisibility(View.VISIBLE);
                mBottomPannel.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mOperateLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mOperateLayout.setLayoutParams(lp);
                mVideo.getAlbum_url();
            } else {

                // Video mode and the no-extra case both key likes and comments by the vid and
                // start playback at once.
                upKey = mUid + "_3_" + mVid;
                topId = mVid;
                initVideoPlay();
            }
        }else{
            upKey = mUid + "_3_" + mVid;
            topId = mVid;
            initVideoPlay();
        }
        // The requests run after the mode is fixed because initData and getComments branch on
        // item_type and topId.
        initData();
        // A stored count above zero means this item was liked here before, so the like button
        // starts selected and a later tap sends nothing.
        int upNum = SpUtils.getUpNum(upKey);
        if (upNum > 0) {
            mLikeBtn.setSelected(true);
        }
    }

    private ImageView mReplayImg;
    private ImageView mIvFollow;
    private TextView mTipTv;

    /**
     * Looks up and wires every view, registering this activity as the click listener.
     * mLiveUserInfoView, mPlayPause and other fields it reads without assigning come from the base
     * class.
     */
    private void initView() {
        mBottomPannel = (LinearLayout) findViewById(R.id.bottomPannel);
        mChatInputEt = (EditText) findViewById(R.id.et_chat_input);
        mSendTv = (TextView) findViewById(R.id.tv_send);
        mNickTv = (TextView) findViewById(R.id.tv_nick);
        mOperateLayout = (LinearLayout) findViewById(R.id.ll_operate);
        mCommentBtn = (TextView) findViewById(R.id.ib_comment);
        mIvFollow = (ImageView) findViewById(R.id.iv_follow);
        mMsgInputLayout = (LinearLayout) findViewById(R.id.ll_msg_input);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(this,MyLinearLayoutManager.VERTICAL,false));
        mTipLayout = (FrameLayout) findViewById(R.id.fl_tip);
        ivGift = (ImageView) findViewById(R.id.iv_gift);
        ivGift.setOnClickListener(this);
        gimagv_gift = (ImageView) findViewById(R.id.gimagv_gift);
        mFasterAnimationsContainer = new FasterAnimationsContainer(gimagv_gift);
        mBlurIv = (ImageView) findViewById(R.id.iv_blur);
        mReplayLayout = (RelativeLayout) findViewById(R.id.rl_replay);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.ll_tip_ref);
        // Returning true consumes every touch on the loading layout, so views beneath it can't be
        // tapped while it is shown.
        mLoadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        close = (ImageView) findViewById(R.id.iv_record_close);
        close.setOnClickListener(this);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        mTipTv = (TextView) findViewById(R.id.tv_tip);
        // For a video item the tip layout shows a blurred cover: the cover is decoded from the
        // image loader's disk cache and blurred with radius 5. An exception reading the cache, a
        // missing file or an undecodable file all fall back to icon_default.
        if (mVideo != null && StringUtils.toInt(mVideo.getItem_type()) != 2) {
            mTipLayout.setVisibility(View.VISIBLE);
            image_url = mVideo.getImage_url();
            File file = null;
            try {
                file = ImageUtils.getImageLoader().getDiskCache().get(image_url);
            } catch (Exception e) {

            }

            if (file != null && file.exists()) {
                String path = file.getPath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if(bitmap != null){
                    Bitmap toBlur = FastBlurUtil.toBlur(bitmap, 5);
                    mBlurIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mBlurIv.setImageBitmap(toBlur);
                }else {
                    mBlurIv.setImageResource(R.drawable.icon_default);
                }
            }else {
                mBlurIv.setImageResource(R.drawable.icon_default);
            }

        } else {
            mTipLayout.setVisibility(View.GONE);
        }

        mBackTv = (TextView) findViewById(R.id.tv_back);
        mWatchCountTv = (TextView) findViewById(R.id.tv_watch_count);

        mReplayImg = (ImageView) findViewById(R.id.iv_replay_1);
        iv_replay = (ImageView) findViewById(R.id.iv_replay);
        mUserHeadImg = (CircleImageView) findViewById(R.id.iv_user_head);
        mShareBtn = (ImageButton) findViewById(R.id.ib_share);
        mGiftBtn = (ImageButton) findViewById(R.id.ib_gift);
        mLikeBtn = (ImageButton) findViewById(R.id.ib_like);
        mAnimLikeFl = (FrameLayout) findViewById(R.id.fl_like_anim);
        mGiftBtn.setOnClickListener(this);
        mLikeBtn.setOnClickListener(this);
        mLiveUserInfoView.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        findViewById(R.id.tv_more_comment).setOnClickListener(this);
        mIvFollow.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        mReplayImg.setOnClickListener(this);
        // Takes effect once per activity, because startRotateAnimation does nothing after
        // mRotateAnimation is set.
        startRotateAnimation("主播正在赶来的路上...");
        mBackTv.setOnClickListener(this);
        // head_image_url is only set from the video extra, so the avatar is loaded here only for
        // that launch; initData covers the others.
        if (!TextUtils.isEmpty(head_image_url)) {
            ImageLoader.getInstance().displayImage(head_image_url, mUserHeadImg, ImageUtils.getAvatarOptions());
        }

        HideKeyboardLayout hideKeyboardLayout = (HideKeyboardLayout) findViewById(R.id.layout_hidekeyboard);
        hideKeyboardLayout.setCallBack(new HideKeyboardLayout.CallBack() {

            @Override
            public void onCallBack() {
                mMsgInputLayout.setVisibility(View.GONE);
                mOperateLayout.setVisibility(View.VISIBLE);
            }
        });
        mRecyclerView.setOnTouchListener(mOnTouchListener);
        mViewpager = (MyViewPager) findViewById(R.id.viewpager);
        mViewpager.setAdapter(new PicAdapter());
        mViewpager.setOnPageChangeListener(mOnPageChangeListener);

        // The adapter is set first so the launch position has pages to select.
        mViewpager.setCurrentItem(mCurrentPosition);
        // Touching the pager closes the input bar and re-enables paging, which the comment button
        // turns off while the keyboard is open. Returning false lets the pager still handle the
        // swipe.
        mViewpager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AndroidUtils.hideKeyboard(mChatInputEt);
                mMsgInputLayout.setVisibility(View.GONE);
                mViewpager.setScrollble(true);
                mOperateLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
        if (hideInteraction) {
            mCommentBtn.setVisibility(View.GONE);
            ivGift.setVisibility(View.GONE);
            mIvFollow.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }



    }

    /**
     * Album mode fetches the owner's profile for the nick and avatar. Video mode fetches the video
     * detail, which replaces mVideo, mUid and mVodUrl and shows the view count. The gift list,
     * comments and follow state are requested right after, using mUid and topId as they stand at
     * that moment.
     */
    private void initData() {
        if (item_type == 2) {
            mRequest.loadDetailInfo(mUid, new ResultCallback<UserResult>() {

                @Override
                public void onCallback(UserResult res) {
                    if (res.isSuccess()) {
                        User resData = res.getResult_data();
                        if (resData != null) {
                            mUid = resData.getUid();
                            mNickTv.setText(resData.getNick());
                            ImageLoader.getInstance().displayImage(resData.getHead_image_url(), mUserHeadImg,
                                    ImageUtils.getAvatarOptions());
                        }
                    } else {
                        ToastUtil.showToast(mContext, res.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            mRequest.videoDetail(mVid, new ResultCallback<LiveVideoResult>() {

                @Override
                public void onCallback(LiveVideoResult res) {
                    if (res.isSuccess()) {
                        mVideo = res.getResult_data();
                        if (mVideo != null) {
                            mUid = mVideo.getUid();
                            // Later onPlayPause restarts use this refreshed URL, while the
                            // playback started in onCreate used the URL from the extras.
                            mVodUrl = mVideo.getVideo_url();
                            String click_num = mVideo.getClick_num();
                            mNickTv.setText(mVideo.getNick());
                            // A null click count shows as "0", giving "0人看过".
                            mWatchCountTv.setText((click_num == null ? "0" : click_num) + "人看过");
                            // The avatar is loaded here only when the extras gave none, so it
                            // isn't loaded twice.
                            if (tempVideo == null || head_image_url == null){
                                ImageLoader.getInstance().displayImage(mVideo.getHead_image_url(), mUserHeadImg,
                                        ImageUtils.getAvatarOptions());
                            }
                        }
                    } else {
                        ToastUtil.showToast(mContext, res.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        }
        String giftStr = SpUtils.getGiftList();
        Gson gson = new Gson();
        mGifts = gson.fromJson(giftStr,new TypeToken<List<Gift>>(){}.getType());
        // When the cache yields no gifts the list is fetched from the server. Until that reply
        // arrives, mGifts stays empty or null and the gift image reports that gifts can't be sent.
        if (mGifts == null || mGifts.size() == 0){
            getGiftList();
        }
        getComments();
        initFollowState();
    }

    /**
     * Replaces mGifts on success. A failure only shows the server message, and the gift image
     * branch of onClick keeps refusing to open the dialog.
     */
    private void getGiftList() {
        mRequest.getGiftList(0, 100, new ResultCallback<GiftResultList>() {
            @Override
            public void onCallback(GiftResultList res) {
                if (res.isSuccess()) {
                    mGifts = res.getResult_data();
                } else {
                    ToastUtil.showToast(mContext, res.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Fetches comments for item_type and topId and resizes the list to fit them. Under five
     * comments the height is 45dp each, so 3 comments give 135dp and none gives 0; five or more
     * cap it at 150dp. A null list keeps the previous height and still gets a new adapter.
     */
    private void getComments() {
        mRequest.getCommentList(0, 50, String.valueOf(item_type),topId, "0", new ResultCallback<CommentResultList>() {
            @Override
            public void onCallback(CommentResultList res) {
                if (res.isSuccess()) {
                    List<Comment> comments = res.getResult_data();
                    if (comments != null){
                        if (comments.size() < 5){
                            ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
                            lp.height = AndroidUtils.dip2px(mContext,45 * comments.size());
                            mRecyclerView.setLayoutParams(lp);
                        }else{
                            ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
                            lp.height = AndroidUtils.dip2px(mContext, 150);
                            mRecyclerView.setLayoutParams(lp);
                        }
                    }
                    mRecyclerView.setAdapter(new CommentAdapter(comments));
                } else {
                    ToastUtil.showToast(mContext, res.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * 初始化播放器
     */
    private void initStreamingPlayer() {
        // The null check keeps one player per activity, and the container is cleared before the
        // player attaches to it.
        if (mStreamingPlayer == null) {
            mVideoPlayerView.removeAllViews();
            mStreamingPlayer = new StreamingPlayer(this, mVideoPlayerView);
            mStreamingPlayer.init();
            mStreamingPlayer.setStreamingPlayerListener(this);
        }
    }

    /**
     * Plays only when the URL is set and the player isn't already playing. On a mobile network
     * playback starts only if the "3gcanplayvideo" preference is true; otherwise nothing starts
     * and mIsPlayerStoped keeps its value.
     */
    private void initVideoPlay() {
        initStreamingPlayer();
        if (TextUtils.isEmpty(mVodUrl)) {
            ToastUtil.showToast(mContext, "视频地址为空！不能播放！", Toast.LENGTH_SHORT);
        } else {
            if (!mStreamingPlayer.isPlaying()) {
                if (AndroidUtils.isMobileNetwork(mContext)) {
                    boolean flag = GPreferencesUtils.getBoolean(this,"3gcanplayvideo");
                    if (flag) {
                        mStreamingPlayer.play(mVodUrl, false, mPlayerLogPath);
                        mIsPlayerStoped = false;
                    }
                } else {
                    mStreamingPlayer.play(mVodUrl, false, mPlayerLogPath);
                    mIsPlayerStoped = false;
                }
            }

        }
    }

    // 在非流量+不允许播放的状态下点击播放时，不会实时检测流量
    @Override
    protected void onPlayPause() {
    	 LogUtils.d("onPlayPause son");
        // A stopped player is started again with mVodUrl and the seek bar duration is reset; any
        // other state goes to the base class handling.
        if (isPlayerStoped()) {
            if (mStreamingPlayer != null) {
                mStreamingPlayer.play(mVodUrl, false, mPlayerLogPath);
            }
            mIsPlayerStoped = false;
            initSeekBarDura();
        } else {
            super.onPlayPause();
        }
    }

    private String image_url;
    private ImageView iv_replay;

    private AnimationDrawable animaitionPlayLoading;

    @Override
    public void onConnecting() {
        LogUtils.d("xx", "onConnecting");
        super.onConnecting();
        // Player callbacks are wrapped in runOnUiThread so the view changes run on the UI thread,
        // whichever thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 mTipLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPlaying() {
        LogUtils.d("xx", "onPlaying");
        super.onPlaying();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                stopLoadAnimation();
                mTipLayout.setVisibility(View.GONE);

                // The gap in milliseconds from onCreate to first playback is only logged.
                long endTime = System.currentTimeMillis();
                LogUtils.d("xx", "endTime:" + endTime);
                long betweenTime = endTime - startTime;
                LogUtils.d("xx", "betweenTime:" + betweenTime);
            }
        });
    }

    @Override
    protected void setPlayerTips() {
        super.setPlayerTips();
        // The mobile network notice reuses the tip layout and makes it visible if playback had
        // hidden it.
        if (mTipLayout.getVisibility() == View.GONE) {
            stopLoadAnimation();
            mTipLayout.setVisibility(View.VISIBLE);
        }
        mTipTv.setText("当前为2G/3G/4G网络,可以到设置页里开启允许哦!");
    }

    /**
     * 网络准备完毕
     */
    @Override
    public void onConnected() {
        super.onConnected();
        // A positive resume time from the base class seeks the newly connected stream there, so
        // playback continues where it stopped.
        float time = getResumeTime();
        LogUtils.d("test", "time == " + time + " ," + mStreamingPlayer.isPlaying());
        if (mStreamingPlayer != null && time > 0) {
            mStreamingPlayer.seek(time);
        }
    }

    /**
     * 播放结束
     */
    @Override
    public void onStoppedByEOF() {
        LogUtils.d("xx", "onStoppedByEOF");
        super.onStoppedByEOF();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // At the end of playback the dialogs and keyboard are closed and the tip and
                // loading layouts are shown; the loading layout then eats all touches. The close
                // icon is hidden and onPlayPause is called before the count is bumped and the
                // spinner stopped.
                if (mGiftDialog != null && mGiftDialog.isShowing()) {
                    mGiftDialog.dismiss();
                }
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                AndroidUtils.hideKeyboard(mChatInputEt);
                mTipLayout.setVisibility(View.VISIBLE);
                stopLoadAnimation();
                mLoadingLayout.setVisibility(View.VISIBLE);
                iv_close.setVisibility(View.GONE);
                onPlayPause();
                // This bumps the displayed count locally by one, for example "12" becomes "13
                // 人看过". Without mVideo the count is left as it is.
                if (mVideo != null) {
                    int watchCount = StringUtils.toInt(mVideo.getClick_num()) + 1;
                    mWatchCountTv.setText(watchCount + "人看过");
                }
                stopRotateAnimation();
            }
        });

    }

    @Override
    public void onStoppedByError() {
        super.onStoppedByError();
    }

    @Override
    public void onPlayTimeChanged(float currentTime) {
        super.onPlayTimeChanged(currentTime);
    }

    @Override
    public void allowPlay() {
        super.allowPlay();
        onPlayPause();
    }

    @Override
    protected void onPause() {
        // Gift animation is stopped and its frames dropped when leaving the screen. Queued gifts
        // stay in plays, and a later handler message can start the next one.
        if (mFasterAnimationsContainer != null) {
            gimagv_gift.setVisibility(View.GONE);
            mFasterAnimationsContainer.stop();
            mFasterAnimationsContainer.removeAllFrames();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        // The anchor dialog is built once per item and reused. onFollowed keeps isFollowed and the
        // follow icon in step with follow changes made inside it, and each show resets it and
        // reloads data for the current mUid.
        if (v == mLiveUserInfoView) {
            if (dialog == null) {
                dialog = new AnchorInfoDialog(this, mRequest, true) {
                    @Override
                    public void onFollowed(boolean hint) {
                        isFollowed = hint;
                        mIvFollow.setSelected(hint);
                    }

                    @Override
                    public void onAnchorManager(ChatItem item, Affiliation affiliation, String op) {
                    }
                };
                dialog.setReportType(ReportActivity.TypeEnum.USER.getType());
            }
            dialog.setLoading();
            dialog.loadData(mUid, null, null);
            dialog.show();
        } else if (v.getId() == R.id.tv_more_comment) {
            CircleCommentActivity.actives(mContext, String.valueOf(item_type), topId);
        } else if (v == mShareBtn) {
            // Sharing needs mVideo. Album items use the picture strings, with a separate no-title
            // text when the title is empty, and the album URL as the image. Videos use the video
            // strings and the cover URL, and the outcome goes to mShareListener.
            if (mVideo == null) {
                return;
            }
            String nick = mVideo.getNick();
            String title = mVideo.getTitle();
            String videoTitle;
            String videoContent;
            if (item_type == 2){
                videoTitle = String.format(getResources().getString(R.string.pic_share_info_title),nick);
                if (TextUtils.isEmpty(title)){
                    videoContent = String.format(getResources().getString(R.string.pic_no_title_share_info_content),nick);
                }else {
                    videoContent = String.format(getResources().getString(R.string.pic_share_info_content),nick,title);
                }

            }else{
                videoTitle = String.format(getResources().getString(R.string.video_share_info_title), title);
                videoContent = String.format(getResources().getString(R.string.video_share_info_content), nick);
            }

            String shareImage = null;
            if (item_type == 2){
                shareImage = mVideo.getAlbum_url();
            }else{
                shareImage = mVideo.getImage_url();
            }
            String shareUrl = mVideo.getShare_url();
            ShareUtils.shareVideo(this, videoTitle, videoContent, shareImage, shareUrl, mShareListener);
        }else if (v == mGiftBtn) {
            // This gift button and the gift image share mGiftDialog, and whichever creates it
            // first fixes its send behaviour. This version sends to mVideo's uid, refreshes the
            // coin and coupon balances and queues no animation. The catalogue is set on every
            // open, and result code 11 gets the message about gifting oneself.
            if (mGiftDialog == null || !mGiftDialog.isShowing()){
                if (mGiftDialog == null){
                    mGiftDialog = new GiftDialog(this, mRequest) {

                        @Override
                        protected void onSendGift(String gid, Gift gift, boolean right) {
                            super.onSendGift(gid, gift, right);
                            ResultCallback<GiveGiftResult> callback = new ResultCallback<GiveGiftResult>() {

                                @Override
                                public void onCallback(GiveGiftResult res) {
                                    if (res.isSuccess()) {
                                        ToastUtil.showToast(mContext, "礼物赠送成功", Toast.LENGTH_LONG);
                                        GiveGift giveResult = res.getResult_data();
                                        String money = giveResult.getUser_coin();
                                        String score = giveResult.getUser_coupon();
                                        mGiftDialog.refreshData(money, score);
                                    } else if (res.getResult_code() == 11) {
                                        ToastUtil.showToast(mContext, "不能给自己送礼物哦", Toast.LENGTH_LONG);
                                    } else {
                                        ToastUtil.showToast(mContext, res.getMsg(mContext), Toast.LENGTH_LONG);
                                    }
                                }
                            };

                            if (mVideo != null) {
                                mRequest.giveGift(mVideo.getUid(), gid, "1", callback);
                            }

                        }
                    };
                }
                mGiftDialog.setData(mGifts);
                mGiftDialog.show();
            }

        } else if (v == mLikeBtn) {
            // Likes go out only while the button is unselected. Success selects it, stores 1 under
            // upKey so later visits of the same item start selected, plays three floats and sets
            // DamiTVAPP.isUpdateplayCircle.
            if (!mLikeBtn.isSelected()) {
                mRequest.addUp(item_type,topId, new ResultCallback<AddUpResult>() {
                    @Override
                    public void onCallback(AddUpResult result) {
                        if (result.isSuccess()) {
                            mLikeBtn.setSelected(true);
                            SpUtils.setUpNum(upKey,1);
                            startLikeAnim(3);
                            DamiTVAPP.isUpdateplayCircle = true;
                        }else{
                            ToastUtil.showToast(mContext,result.getMsg(mContext),Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }else if (v == mCommentBtn) {
            // Paging is disabled while typing so a swipe doesn't change the page; touching the
            // pager turns it back on.
            mViewpager.setScrollble(false);
            mChatInputEt.requestFocus();
            AndroidUtils.showKeyboard(this, mChatInputEt);
            mMsgInputLayout.setVisibility(View.VISIBLE);
            mOperateLayout.setVisibility(View.GONE);
        } else if (v == mSendTv) {
            // The send button stays disabled until the server replies, so repeated taps can't send
            // one comment twice, and it is re-enabled on both outcomes. Success clears the input
            // and reloads the comments.
            String content = mChatInputEt.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast(mContext, "请输入评论内容", Toast.LENGTH_LONG);
            } else {
                mSendTv.setEnabled(false);
                mRequest.addComment(String.valueOf(item_type), topId, content, "0", new ResultCallback<CommentResult>() {

                    @Override
                    public void onCallback(CommentResult res) {
                        if (res.isSuccess()) {
                            DamiTVAPP.isUpdateplayCircle = true;
                            mSendTv.setEnabled(true);
                            mChatInputEt.setText("");
                            getComments();
                        } else {
                            mSendTv.setEnabled(true);
                            ToastUtil.showToast(mContext, res.getResult_mag(), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }else if (v == mReplayImg){
            onPlayPause();
        }else if (v == mBackTv){
            finish();
        }else if (v == iv_close ||v == close){
            finish();
        }else if (v == mIvFollow){
            followUser();
        }else if (v == ivGift) {
            // This path opens the dialog only when gifts are loaded; otherwise a toast asks the
            // user to retry later.
            if (mGiftDialog == null || !mGiftDialog.isShowing()) {
                if (mGifts != null && mGifts.size() > 0) {
                    showGiftDialog();
                } else {
                    ToastUtil.showToast(mContext, "可能是网络问题，暂时无法发送礼物，请稍候再试", Toast.LENGTH_SHORT);
                }
            }
        }

    }

    /**
     * On a share result the share is reported for the current item_type and topId, and the app
     * flag is set on success. Errors and cancels are ignored.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            mRequest.addShareMsg(item_type,topId,platform, new ResultCallback<Result>() {

                @Override
                public void onCallback(Result result) {
                    if (result.isSuccess()) {
                        DamiTVAPP.isUpdateplayCircle = true;
                        ToastUtil.showToast(mContext,"分享成功",Toast.LENGTH_LONG);
                    }
                }
            });

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Creates the dialog on first use with the catalogue at that moment; later opens reuse it
     * without updating its gifts. Gifts sent from it go through sendGift.
     */
    private void showGiftDialog() {
        if (mGiftDialog == null) {
            mGiftDialog = new GiftDialog(this, mRequest) {

                @Override
                protected void onSendGift(String gid, final Gift gift, boolean isHitCombo) {
                    super.onSendGift(gid, gift, isHitCombo);
                    sendGift(gid, gift, isHitCombo);
                }
            };
            mGiftDialog.setData(mGifts);
        }
        mGiftDialog.show();

    }

    /**
     * Gives one gift to mUid. On success the gift joins the animation queue through showSendGift.
     */
    private void sendGift(String gid, final Gift gift, boolean isHitCombo) {
        ResultCallback<GiveGiftResult> callback = new ResultCallback<GiveGiftResult>() {

            @Override
            public void onCallback(GiveGiftResult res) {
                if (res.isSuccess()) {
                    ToastUtil.showToast(mContext, gift.getName() + "赠送成功！",
                            Toast.LENGTH_LONG);
                    showSendGift(gift);
                } else if (res.getResult_code() == 11) {
                    ToastUtil.showToast(mContext, "不能给自己送礼物哦", Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showToast(mContext, res.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        };

        mRequest.giveGift(mUid, gid, "1", callback);
    }

    /**
     * 点赞动画
     */
    public void startLikeAnim(int num) {
        // One layout params object is shared by all the floats and anchors each to the bottom
        // right of mAnimLikeFl.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        for (int i = 0; i < num; i++) {
            final ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.img_like_float);
            iv.setLayoutParams(params);
            mAnimLikeFl.addView(iv);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_like_click);
            // Each float starts 300ms after the previous one, so num 3 starts them at 0, 300 and
            // 600ms.
            animation.setStartOffset(i * 300);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted so it runs after the animation callback returns rather
                    // than inside it.
                    mAnimLikeFl.post(new Runnable() {

                        @Override
                        public void run() {
                            mAnimLikeFl.removeView(iv);
                        }
                    });
                }
            });
            iv.startAnimation(animation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending gift messages are removed so playAnimation isn't called after the activity is
        // destroyed.
        handler.removeMessages(GIFT_TIME_INTAL);
    }

    /**
     * 加载视频iv进入iv的动画
     */
    public void startRotateAnimation(String start) {
        // mRotateAnimation is assigned only here and never cleared, so the tip text is set and the
        // spinning started only on the first call.
        if (mRotateAnimation == null){
            mRotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_view);
            iv_replay.startAnimation(mRotateAnimation);
            mTipTv.setText(start);
        }
    }

    /**
     * 停止加载视频的旋转动画并隐藏提示
     */
    public void stopRotateAnimation() {
        // Hides the spinner and the tip text, leaving mTipLayout itself as it is.
        iv_replay.clearAnimation();
        iv_replay.setVisibility(View.GONE);
        mTipTv.setVisibility(View.GONE);
    }

    public void startLoadAnimation() {
    }

    public void stopLoadAnimation() {
    }


    private FasterAnimationsContainer mFasterAnimationsContainer;

    private ImageView ivGift;


    /**
     * Adds or removes the follow depending on isFollowed. Both replies go to focusCallback, which
     * sets isFollowed from the returned state.
     */
    private void followUser() {
        if (isFollowed) {
            mRequest.cancleFollow(mUid, focusCallback);
        } else {
            mRequest.addFollow(mUid, focusCallback);
        }
    }

    /**
     * The follow icon is hidden on one's own items; otherwise the current follow state is loaded.
     */
    private void initFollowState() {
        User user = Controller.getInstance(mContext).getUser();
        String my_uid = user.getUid();
        if (mUid.equals(my_uid)) {
            mIvFollow.setVisibility(View.GONE);
        }else {
            mRequest.loadFocusState(mUid,focusCallback);
        }

    }

    /**
     * Shared by the load, add and cancel requests. A focus state of 1 or 4 counts as followed and
     * any other value as not followed. An exception while reading the result, such as null data,
     * leaves the state unchanged.
     */
    ResultCallback<FocusStateResultList> focusCallback = new ResultCallback<FocusStateResultList>() {
        @Override
        public void onCallback(FocusStateResultList res) {
            if (res.isSuccess()) {
                try {
                    FocusState focusState = res.getResult_data();
                    String state = focusState.getFocus_state();
                    int stateInt = StringUtils.toInt(state);
                    if (stateInt == 1 || stateInt == 4) {
                        mIvFollow.setSelected(true);
                        isFollowed = true;
                    } else {
                        mIvFollow.setSelected(false);
                        isFollowed = false;
                    }
                } catch (Exception e) {

                }
            } else {
                ToastUtil.showToast(mContext,res.getMsg(mContext),Toast.LENGTH_LONG);
            }
        }
    };


    /**
     * Follow state behind mIvFollow, set by focusCallback and by the anchor dialog's onFollowed.
     */
    private boolean isFollowed = false;
    /**
     * Key for the stored like count, built as uid + "_3_" + topId and rebuilt whenever topId
     * changes.
     */
    private String upKey;


    /**
     * Created with the activity on the UI thread, so playAnimation runs there. The only message
     * handled is the gift queue check.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GIFT_TIME_INTAL:
                    playAnimation();
                    break;
            }

        }
    };
    /**
     * Gifts waiting to animate, in arrival order: showSendGift appends and playAnimation removes
     * from the front.
     */
    private List<Gift> plays = new ArrayList<Gift>();
    private ImageView gimagv_gift;
    private RelativeLayout mReplayLayout;
    private RelativeLayout mLoadingLayout;
    private ImageView close;
    private FrameLayout test_fl;
    private LinearLayout mBottomPannel;
    private ImageView mBlurIv;

    private AnchorInfoDialog  dialog;

    public void showSendGift(Gift send) {
        plays.add(send);
        playAnimation();

    }

    /**
     * While an animation runs, the check is retried after 500ms; otherwise the oldest gift is
     * started. An empty queue does nothing, which ends the message loop.
     */
    private void playAnimation() {
        if (plays.size() > 0){
            if (mFasterAnimationsContainer.isRunning()){
                handler.sendEmptyMessageDelayed(GIFT_TIME_INTAL,500);
            }else{
                Gift poll = plays.remove(0);

                startGif(poll.getGid());

            }
        }
    }

    /**
     * Loads the frames recorded for the gift id in SpUtils, restarts the container with them and
     * schedules the next queue check after 3000ms.
     */
    private void startGif(String gid) {

        GifDown gifDown = SpUtils.getGifDown(gid);
        gimagv_gift.setVisibility(View.VISIBLE);
        mFasterAnimationsContainer.stop();
        mFasterAnimationsContainer.removeAllFrames();
        mFasterAnimationsContainer.addAllFrames(gifDown.gifPath, 3000);
        mFasterAnimationsContainer.start();
        handler.sendEmptyMessageDelayed(GIFT_TIME_INTAL,3000);
    }

    /**
     * One ImageView per album entry, loaded from its album URL. The view itself is the page key,
     * so isViewFromObject compares by identity and destroyItem removes it.
     */
    private class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPicList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(mContext);
            iv.setAdjustViewBounds(true);
            User user = mPicList.get(position);
            String url = user.getAlbum_url();

            ImageUtils.getImageLoader().displayImage(url,iv);
            container.addView(iv);
            return iv;
        }
    }

}

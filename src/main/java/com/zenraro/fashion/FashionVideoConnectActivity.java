/*
 * Runs the caller side of a video call invite. initData shows the callee's avatar, name and a
 * blurred background. If XMPP is connected and no call is marked, it sets the app-wide call state,
 * sends type 1000, and starts a 15 second no-answer timer and a one-second elapsed counter on
 * mHandler. Replies arrive on the main thread as AVMessageEvent through EventBus, registered in
 * onCreate and unregistered in onDestroy. Type 1002 sends 1004 and moves on to
 * FashionVideoChatActivity, while 1001 and 1003 clear the call state and close after two seconds.
 * If the screen is destroyed with no reply counted, onDestroy sends 1005 and clears the state.
 */
package com.zenraro.fashion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.event.AVMessageEvent;
import com.zenraro.model.User;
import com.zenraro.tools.FastBlurUtil;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.view.CircleImageView;
import com.zenraro.xmpp.XmppHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FashionVideoConnectActivity extends AVBaseActivity {

    /**
     * Message codes for mHandler: one fires once as the no-answer timeout, the other reposts
     * itself every second to drive the elapsed counter.
     */
    public static final int FLAG_UNRESPONSE = 1;
    public static final int FLAG_TIME_COUNT = 2;
    /**
     * True from sending the invite until a counted reply or the timeout; onDestroy reads it to
     * decide whether to send 1005.
     */
    private boolean unResponse = false;

    private CircleImageView circleImageView;
    private RelativeLayout bgRl;
    private TextView nameTv;
    private TextView connectTimeTv;
    private CheckBox xuhuaCheck;
    private ImageView jumpIv;
    /**
     * Seconds since the invite was sent, shown as "00:ss".
     */
    private int timeCount;
    private boolean isBlur;
    private TextView avStatus;

    private User user;
    private long time;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLAG_UNRESPONSE: // 15秒无响应
                    LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=ConnectActivity FLAG_UNRESPONSE");
                    DamiTVAPP.isAVCalling = false;
                    DamiTVAPP.currentRemoteCallerUid = "";
                    avStatus.setText(R.string.hint_opposite_out);
                    // Cleared so the later onDestroy does not also send 1005 after a timeout.
                    unResponse = false;
                    finishDelay();
                    break;
                case FLAG_TIME_COUNT:
                    timeCount++;
                    // Pads single digits: timeCount 7 shows "00:07", while 12 shows "00:12".
                    connectTimeTv.setText("00:" + (timeCount > 9 ? timeCount : "0" + timeCount));
                    // Reposts itself, so the counter keeps ticking until onDestroy removes
                    // FLAG_TIME_COUNT.
                    mHandler.sendEmptyMessageDelayed(FLAG_TIME_COUNT, 1000L);
                    break;
                default:
                    break;
            }
        }
    };

    public static void activies(Context context, User user, double time) {
        Intent intent = new Intent(context, FashionVideoConnectActivity.class);
        intent.putExtra("user", user);
        // The double is cast to long, truncating it (12.9 becomes 12); the value is later handed
        // unchanged to FashionVideoChatActivity.
        intent.putExtra("time", (long) time);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContextViewId() {
        return R.layout.fashion_video_connect;
    }

    @Override
    protected void parseIntentData() {
        super.parseIntentData();
        // With a call already marked, the screen finishes before the user and time extras are
        // read.
        if (DamiTVAPP.isAVCalling) {//如果正在通话，则退出
            Toast.makeText(this, R.string.hint_picking_call, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            user = (User) getIntent().getParcelableExtra("user");
            time = getIntent().getLongExtra("time", 0);
            // A missing user extra also finishes the screen, since initData and onDestroy read
            // user's fields.
            if (user == null) {
                Toast.makeText(this, R.string.hint_invalid_user, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void initView() {
        circleImageView = (CircleImageView) findViewById(R.id.civ_user_head);
        bgRl = (RelativeLayout) findViewById(R.id.rl_bg);
        nameTv = (TextView) findViewById(R.id.tv_name);
        connectTimeTv = (TextView) findViewById(R.id.tv_connect_time);
        xuhuaCheck = (CheckBox) findViewById(R.id.cb_xuhua);
        xuhuaCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isBlur is only read when an accept arrives and is passed on to the chat screen.
                isBlur = xuhuaCheck.isChecked();
            }
        });

        jumpIv = (ImageView) findViewById(R.id.iv_jump);
        jumpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 表示自己取消了对方的视频聊天邀请
                LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=ConnectActivity jumpIv");
                // Cancelling clears the shared call state here, but unResponse stays true, so
                // onDestroy still sends 1005 to the callee.
                DamiTVAPP.isAVCalling = false;
                DamiTVAPP.currentRemoteCallerUid = "";
                finish();
            }
        });
        avStatus = (TextView) findViewById(R.id.av_status);
    }

    @Override
    protected void initData() {
        super.initData();
        ImageLoader.getInstance().displayImage(user.getHead_image_url(), circleImageView, ImageUtils.getAvatarOptions());
        if (!TextUtils.isEmpty(user.getNick())) {
            nameTv.setText(user.getNick());
        } else if (!TextUtils.isEmpty(user.getUsername())) {
            nameTv.setText(user.getUsername());
        }

        //设置背景
        try {
            // The background reuses the avatar from ImageLoader's disk cache. If the file is not
            // there, or decoding or blurring throws, the default bg drawable is used.
            File file = ImageUtils.getImageLoader().getDiskCache().get(user.getHead_image_url());
            if (file != null && file.exists()) {
                String path = file.getPath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                bitmap = FastBlurUtil.toBlur(bitmap, 5);

                bgRl.setBackground(new BitmapDrawable(bitmap));
            } else {
                bgRl.setBackgroundResource(R.drawable.bg);
            }
        } catch (Exception e) {
            bgRl.setBackgroundResource(R.drawable.bg);
        }

        // When disconnected, or when a call is already marked, no invite is sent and neither timer
        // starts.
        if (XmppHandler.getInstance().isConnected()) {
            //发送对视频聊天邀请
            if (!DamiTVAPP.isAVCalling) { // 没有在聊天状态
                LogUtils.d("AVideo", "~~~~~ set isAVCalling true flag=ConnectActivity initData");
                // Marks the app-wide call state before inviting. Timeout, reject, busy, cancel and
                // destroy without a reply all reset it; only accept leaves it set, carrying the
                // call into FashionVideoChatActivity.
                DamiTVAPP.isAVCalling = true;
                DamiTVAPP.currentRemoteCallerUid = user.getUid();
                unResponse = true;
                LogUtils.d("AVideo", "~~~~~ 发送request message toUser=" + user.getUid());
                sendAVMessage(1000, user.getUid());
                //15秒无响应
                mHandler.sendEmptyMessageDelayed(FLAG_UNRESPONSE, 1000 * 15);
                //计时
                timeCount = 0;
                mHandler.sendEmptyMessageDelayed(FLAG_TIME_COUNT, 1000);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAVMessageEvent(AVMessageEvent event) {
        LogUtils.d("AVideo", "~~~~~ onAVMessageEvent type=" + event.type + ", fromUserId=" + event.fromUserId);
        // Only an accept, reject or busy answer counts as a response, so onDestroy will not send
        // 1005.
        if (1002 == event.type || 1001 == event.type || 1003 == event.type) {
            unResponse = false;
        }
            // 被邀请方已经接收
        if (1002 == event.type) {
            LogUtils.d("AVideo", "~~~~~ 对方已接收");
            // The room step runs only on an accept, and it finishes this screen at once instead of
            // through finishDelay.
            createAVRoom(event.fromUserId);
        } else if (1001 == event.type) {
            LogUtils.d("AVideo", "~~~~~ 对方拒绝,通话结束");
            LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=ConnectActivity TYPE_REJECT");
            DamiTVAPP.isAVCalling = false;
            DamiTVAPP.currentRemoteCallerUid = "";
            avStatus.setText(R.string.hint_opposite_refuse);
            // The two-second delay keeps the refusal status on screen before closing; the same
            // holds for the busy case below.
            finishDelay();
        } else if (1003 == event.type) {
            LogUtils.d("AVideo", "~~~~~ 对方正忙，继续匹配");
            LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=ConnectActivity TYPE_BUSY");
            DamiTVAPP.isAVCalling = false;
            DamiTVAPP.currentRemoteCallerUid = "";
            avStatus.setText(R.string.hint_opposite_busy);
            finishDelay();
        }
    }

    /**
     * 主叫创建聊天房间
     *
     * @param toUser
     */
    private boolean createAVRoom(String toUser) {
        // Tells the accepting side with type 1004, then opens the chat screen as CHALLENGE_1 with
        // the blur choice and the time from the intent.
        sendAVMessage(1004, toUser);
        LogUtils.d("AVideo", "~~~~~ 房间创建成功，等待对方的加入");
        FashionVideoChatActivity.start(this, toUser, FashionVideoChatActivity.CHALLENGE_1, isBlur, time);
        finish();
        return false;
    }

    /**
     * Sends nothing and returns false when XMPP is disconnected. The message carries only its
     * type, and the sender comes from getLoginUser().
     */
    private boolean sendAVMessage(int type, String remoteUid) {
        boolean result = false;
        if (XmppHandler.getInstance().isConnected()) {
            Msg msg = new Msg();
            msg.setType(type);
            // The sender identity comes from the logged-in user, not from this screen's user.
            XmppUser xmppUser = new XmppUser(DamiTVAPP.getInstance().getLoginUser());
            XmppHandler.getInstance().sendChatMsg(remoteUid, "", msg, xmppUser);
            LogUtils.d("AVideo", "~~~~~ send message type=" + type + " to remoteUid=" + remoteUid + " success! wait receiver response message");
            result = true;
        }
        return result;
    }

    private void finishDelay() {
        // mHandler is null after onDestroy, so a delayed finish asked for after that point is
        // skipped.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtils.d("AVideo", "~~~~~ ConnectActivity onDestroy unResponse=" + unResponse);
        if (mHandler != null) {
            // Drops the pending timeout and tick so they cannot touch views after destroy, then
            // nulls mHandler so finishDelay does nothing from here on.
            mHandler.removeMessages(FLAG_UNRESPONSE);
            mHandler.removeMessages(FLAG_TIME_COUNT);
            mHandler = null;
        }
        // Still true only when no accept, reject or busy reply arrived and the timeout has not
        // fired, for example after a cancel through jumpIv.
        if (unResponse) {
            sendAVMessage(1005, user.getUid());
            // 还没有收到对方的回复
            LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=ConnectActivity onDestroy");
            DamiTVAPP.isAVCalling = false;
            DamiTVAPP.currentRemoteCallerUid = "";
        }
    }
}

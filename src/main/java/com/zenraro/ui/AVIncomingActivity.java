/*
 * Full-screen incoming-call screen for the uid passed through start. onCreate registers for
 * EventBus, plays a looping sound, loads the caller's name and avatar, and arms a 15-second
 * timeout. The screen ends in one of four ways: reject sends type 1001, accept sends 1002 and
 * opens FashionVideoChatActivity, a 1005 event arrives, or the timeout fires. Every path except
 * accept clears DamiTVAPP.isAVCalling and currentRemoteCallerUid before finishing. onDestroy
 * cancels the timeout, unsubscribes, and releases the player.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ds.xmpp.extend.node.Msg;
import com.ds.xmpp.extend.node.XmppUser;
import com.google.gson.Gson;
import com.zenraro.DamiTVAPP;
import com.zenraro.R;
import com.zenraro.event.AVMessageEvent;
import com.zenraro.fashion.FashionVideoChatActivity;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.UserResult;
import com.zenraro.model.User;
import com.zenraro.tools.ImageUtils;
import com.zenraro.tools.LogUtils;
import com.zenraro.view.CircleImageView;
import com.zenraro.xmpp.XmppHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AVIncomingActivity extends BaseActivity {

    private String fromUserId;
    public static final String EXTRA_UID = "fromUserId";
    private TextView titleView;
    private CircleImageView civ_user_head;
    private Handler handler;
    /**
     * The message code posted for the timeout, checked in handleMessage and removed in onDestroy.
     */
    private int FLAG_BUSY = 1;

    public static void start(Context context, String fromUserId) {
        // Built on the application instance with FLAG_ACTIVITY_NEW_TASK, so the caller's context
        // need not be an Activity.
        Intent intent = new Intent(DamiTVAPP.getInstance(), AVIncomingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_UID, fromUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_av_incoming);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Registration comes before the uid check, so even the early-finish path has a matching
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        fromUserId = getIntent().getStringExtra(EXTRA_UID);
        if (TextUtils.isEmpty(fromUserId)) {
            // On this path handler and backAudio stay null, which the null checks in onDestroy
            // allow for.
            finish();
        } else {
            titleView = (TextView) findViewById(R.id.tv_name);
            civ_user_head = (CircleImageView) findViewById(R.id.civ_user_head);
            //发送忙音事件
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == FLAG_BUSY) {
                        LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=InComing FLAG_BUSY");
                        DamiTVAPP.isAVCalling = false;
                        DamiTVAPP.currentRemoteCallerUid = "";
                        finish();//如果15s无操作，自动挂断
                    }
                }
            };
            // 1000 * 15 = 15000 ms; if no button or cancel event arrives first, handleMessage
            // clears the call state and closes the screen.
            handler.sendEmptyMessageDelayed(FLAG_BUSY, 1000 * 15);


            getFromUserInfo(fromUserId);
            backAudio = MediaPlayer.create(this, R.raw.anim_praise);
            backAudio.setLooping(true);
            backAudio.start();
        }
    }

    private void getFromUserInfo(String uid) {
        mRequest.loadDetailInfo(uid, new ResultCallback<UserResult>() {

            @Override
            public void onCallback(UserResult result) {
                // On failure the name and avatar keep whatever the layout shows by default.
                if (result.isSuccess()) {
                    User user = result.getUser();
                    LogUtils.w(new Gson().toJson(user));
                    ImageUtils.getImageLoader().displayImage(user.getHead_image_url(), civ_user_head);
                    titleView.setText(user.getNick());
                }
            }
        });
    }

    public void reject(View view) {
        LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=InComing reject");
        DamiTVAPP.isAVCalling = false;
        DamiTVAPP.currentRemoteCallerUid = "";
        // Call state is cleared before the message is sent, and sending is skipped when XMPP is
        // offline, but the screen closes either way.
        sendAVMessage(1001, fromUserId);
        LogUtils.d("AVideo", "~~~~~ reject, fromUserId=" + fromUserId);
        finish();
    }

    public void accept(View view) {
        sendAVMessage(1002, fromUserId);
        // Unlike reject, accept leaves the call flags in DamiTVAPP set when it hands over to the
        // chat screen.
        FashionVideoChatActivity.start(this, fromUserId, FashionVideoChatActivity.CHALLENGE_2,false,0);
        LogUtils.d("AVideo", "~~~~~ enter fashion videochat activity");
        finish();
    }

    private void sendAVMessage(int type, String remoteUid) {
        // When disconnected, nothing is sent and no error is raised; the callers go on to finish
        // regardless.
        if (XmppHandler.getInstance().isConnected()) {
            Msg msg = new Msg();
            msg.setType(type);
            // The body is empty; the receiver learns the meaning only from the type, and the
            // sender is the logged-in user wrapped as an XmppUser.
            XmppUser xmppUser = new XmppUser(DamiTVAPP.getInstance().getLoginUser());
            XmppHandler.getInstance().sendChatMsg(remoteUid, "", msg, xmppUser);
            LogUtils.d("AVideo", "~~~~~ send to remoteUid=" + remoteUid + " success! wait receiver response message");
        }
    }

    /**
     * MAIN delivery runs finish and the state changes on the main thread, whatever thread posted
     * the event; types other than 1005 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAVMessageEvent(AVMessageEvent event) {
        if (1005 == event.type) {//对方已取消
            LogUtils.d("AVideo", "~~~~~ set isAVCalling false flag=InComing TYPE_CANCEL");
            DamiTVAPP.isAVCalling = false;
            DamiTVAPP.currentRemoteCallerUid = "";
            LogUtils.d("AVideo", "~~~~~ 对方已取消");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void applyCommonOverridePendingTransition() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the pending timeout stops it firing after another path has ended the
            // screen, for example clearing isAVCalling during a call that was just accepted.
            handler.removeMessages(FLAG_BUSY);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
        if (backAudio != null) {
            // The player is stopped, then released, then nulled, so it is freed exactly once.
            backAudio.stop();
            backAudio.release();
            backAudio = null;
        }
    }

    /**
     * Set only on the non-empty-uid path in onCreate.
     */
    private MediaPlayer backAudio;
}

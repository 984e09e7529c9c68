/*
 * Shows one anchor's live room, starting from the User in the intent. It draws the anchor's face
 * and name at once, then asks the server for the room. When the room arrives it redraws with the
 * room's data, joins the chat and starts the StreamingPlayer on the stream url. Player events
 * reach the listener methods, and showState turns them into a notice on the UI thread. onDestroy
 * stops the player and nulls it, and the room callback checks for null before playing.
 */
package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsatro.streamingplayer.StreamingPlayer;
import com.zenraro.R;
import com.zenraro.fragment.LiveFragment;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.LiveInfoResult;
import com.zenraro.model.ChatItem;
import com.zenraro.model.User;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.dialog.AnchorInfoDialog;
import com.zenraro.view.dialog.ContributeAnchorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import tigase.jaxmpp.core.client.xmpp.modules.muc.Affiliation;

/**
 * Watches an anchor's live stream: enters the room (/anchor/entry_house_info) for its title and
 * stream url, then plays the stream with the StreamingPlayer; shows a notice when the anchor is
 * not live or the stream fails. A tap on the anchor opens the user card. The room's chat is a
 * LiveFragment, which enters the room's chat once the room is known.
 */
public class LiveClientActivity extends BaseActivity implements StreamingPlayer.StreamingPlayerListener {

    /**
     * Key under which actives() puts the parcelable User and onCreate reads it back.
     */
    private static final String EXTRA_USER = "user";

    /**
     * The User from the intent. Its uid drives the room request, the user card and the contribute
     * dialog, and its url is the fallback stream.
     */
    private User mAnchor;
    /**
     * Null after onDestroy, so a late room reply does not start playback.
     */
    private StreamingPlayer mPlayer;
    private TextView mStateTv;
    private AnchorInfoDialog mInfoDialog;
    private LiveFragment mRoomFragment;

    public static void actives(Context context, User user) {
        Intent intent = new Intent(context, LiveClientActivity.class);
        intent.putExtra(EXTRA_USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_client);
        mAnchor = getIntent().getParcelableExtra(EXTRA_USER);
        mStateTv = (TextView) findViewById(R.id.tv_state);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.civ_user_head).setOnClickListener(this);
        mPlayer = new StreamingPlayer(this, (ViewGroup) findViewById(R.id.fl_video));
        mPlayer.init();
        mPlayer.setStreamingPlayerListener(this);
        findViewById(R.id.tv_contribute).setOnClickListener(this);
        mRoomFragment = new LiveFragment();
        // commitNow adds the fragment at once, so it is in place before the room reply can call
        // joinRoom.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_live_room, mRoomFragment).commitNow();
        // Draws what the intent carried while the room request is still in flight.
        showAnchor(mAnchor);
        mRequest.entryHouseInfo(mAnchor.getUid(), new ResultCallback<LiveInfoResult>() {
            @Override
            public void onCallback(LiveInfoResult result) {
                // A failed reply or missing info counts as no room; the chat is then not joined.
                User room = result.isSuccess() ? result.getLiveInfo() : null;
                if (room != null) {
                    showAnchor(room);
                    mRoomFragment.joinRoom(room.getXmpp_live_chat_id(), room.getXmpp_room_domain());
                }
                // Example: the room request fails and the intent user has no url, so the notice
                // says not started. If the room comes back with a url, that url plays.
                String url = room != null ? room.getLive_url() : mAnchor.getLive_url();
                if (TextUtils.isEmpty(url)) {
                    showState(R.string.live_not_started);
                } else if (mPlayer != null) {
                    // The second and third arguments are a flag and the path of a log file in the
                    // app cache directory.
                    mPlayer.play(url, false, new File(getCacheDir(), "player.log").getPath());
                }
            }
        });
    }

    /**
     * Each field is set only when non-empty, so the room reply cannot blank what the intent user
     * already showed.
     */
    private void showAnchor(User user) {
        if (!TextUtils.isEmpty(user.getHead_image_url())) {
            ImageLoader.getInstance().displayImage(user.getHead_image_url(),
                    (CircleImageView) findViewById(R.id.civ_user_head));
        }
        if (!TextUtils.isEmpty(user.getNick())) {
            ((TextView) findViewById(R.id.tv_nick)).setText(user.getNick());
        }
        if (!TextUtils.isEmpty(user.getTitle())) {
            ((TextView) findViewById(R.id.tv_title)).setText(user.getTitle());
        }
    }

    /** Shows the notice with the given text, or hides it for 0. */
    private void showState(final int text) {
        // Player callbacks may arrive off the main thread, so the view changes are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStateTv.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
                if (text != 0) {
                    mStateTv.setText(text);
                }
            }
        });
    }

    private void showUserCard(String uid) {
        // The dialog is built once and reused. Each open resets it to loading and loads the given
        // uid again.
        if (mInfoDialog == null) {
            mInfoDialog = new AnchorInfoDialog(this, mRequest, true) {
                @Override
                public void onFollowed(boolean hint) {
                    // the card shows the new state itself
                }

                @Override
                public void onAnchorManager(ChatItem item, Affiliation affiliation, String op) {
                }
            };
            mInfoDialog.setReportType(ReportActivity.TypeEnum.USER.getType());
        }
        mInfoDialog.setLoading();
        mInfoDialog.loadData(uid, null, null);
        mInfoDialog.show();
    }

    /**
     * Player states map to the notice: connecting shows it, playing hides it, end of stream shows
     * not started, and an error shows play failed.
     */
    @Override
    public void onConnecting() {
        showState(R.string.connecting);
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onPlaying() {
        showState(0);
    }

    @Override
    public void onStoppedByEOF() {
        showState(R.string.live_not_started);
    }

    @Override
    public void onStoppedByError() {
        showState(R.string.live_play_failed);
    }

    @Override
    public void onPlayTimeChanged(float currentTime) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        } else if (v.getId() == R.id.civ_user_head) {
            showUserCard(mAnchor.getUid());
        } else if (v.getId() == R.id.tv_contribute) {
            // Uses the uid of the intent user, not that of the room reply.
            new ContributeAnchorDialog(mContext, mRequest, mAnchor.getUid(), true).show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops playback before the views go away. Nulling the field tells a pending room callback
        // not to play.
        mPlayer.stop();
        mPlayer = null;
        super.onDestroy();
    }
}

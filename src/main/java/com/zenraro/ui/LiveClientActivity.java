package com.zenraro.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenraro.R;
import com.zenraro.http.ResultCallback;
import com.zenraro.http.rs.LiveInfoResult;
import com.zenraro.model.User;
import com.zenraro.view.CircleImageView;
import com.zenraro.view.dialog.ContributeAnchorDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Watches an anchor's live stream: enters the room (/anchor/entry_house_info) for its title and
 * stream url, then plays the stream; shows a notice when the anchor is not live.
 */
public class LiveClientActivity extends BaseActivity {

    private static final String EXTRA_USER = "user";

    private User mAnchor;
    private VideoView mVideoView;
    private TextView mStateTv;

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
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mStateTv = (TextView) findViewById(R.id.tv_state);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.civ_user_head).setOnClickListener(this);
        findViewById(R.id.tv_contribute).setOnClickListener(this);
        showAnchor(mAnchor);
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mStateTv.setVisibility(View.VISIBLE);
                mStateTv.setText(R.string.live_play_failed);
                return true;
            }
        });
        mRequest.entryHouseInfo(mAnchor.getUid(), new ResultCallback<LiveInfoResult>() {
            @Override
            public void onCallback(LiveInfoResult result) {
                User room = result.isSuccess() ? result.getLiveInfo() : null;
                if (room != null) {
                    showAnchor(room);
                }
                String url = room != null && !TextUtils.isEmpty(room.getLive_url()) ? room.getLive_url() : mAnchor.getLive_url();
                play(url);
            }
        });
    }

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

    private void play(String url) {
        if (TextUtils.isEmpty(url)) {
            mStateTv.setVisibility(View.VISIBLE);
            mStateTv.setText(R.string.live_not_started);
            return;
        }
        mStateTv.setVisibility(View.GONE);
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            finish();
        } else if (v.getId() == R.id.civ_user_head) {
            GirlDetailsActivity.actives(mContext, mAnchor.getUid());
        } else if (v.getId() == R.id.tv_contribute) {
            new ContributeAnchorDialog(mContext, mRequest, mAnchor.getUid(), true).show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}

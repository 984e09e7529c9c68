/*
 * Ties a StreamingPlayer's listener callbacks to the player controls: each callback updates the
 * stop flag or times directly and posts its view changes through runOnUiThread, so views are only
 * touched on the UI thread. The seek bar works in whole seconds; initSeekBarDura sets it up on
 * onConnected, onPlayTimeChanged moves it, and user drags seek the player. mIsPlayerStoped,
 * mCurrentTime and mResumeTime are shared between the callbacks and onPause, which copies the last
 * time into mResumeTime only while playback is running.
 */
package com.zenraro.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsatro.streamingplayer.StreamingPlayer;
import com.zenraro.R;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.tools.DateUtil;
import com.zenraro.tools.GPreferencesUtils;

import java.io.File;

/**
 * Base of video playback screens: the player frame (main_player: video area, play/pause button,
 * seek bar, times) with the subclass layout (getMainLayout) on top. The subclass creates
 * mStreamingPlayer in mVideoPlayerView; this class follows its states. Leaving the screen stops
 * the player and remembers the position, which getResumeTime gives back for the next start.
 * On mobile data playing needs the "3gcanplayvideo" preference; setPlayerTips asks for it.
 */
public abstract class BasePlayerActivity extends BaseActivity implements StreamingPlayer.StreamingPlayerListener {

    /**
     * Preference key for consent to play on mobile data; allowPlay sets it and onPlayPause reads
     * it.
     */
    private static final String PREF_MOBILE_PLAY = "3gcanplayvideo";

    protected StreamingPlayer mStreamingPlayer;
    protected FrameLayout mVideoPlayerView;
    protected ImageButton mPlayPause;
    protected View mLiveUserInfoView;
    protected String mPlayerLogPath;
    /**
     * Starts true so a screen that never played saves no resume position in onPause.
     */
    protected boolean mIsPlayerStoped = true;

    private TextView mInfoTv;
    private SeekBar mSeekBar;
    private TextView mCurTimeTv;
    private TextView mAllTimeTv;
    /**
     * Last time reported by onPlayTimeChanged; onPause copies it into mResumeTime.
     */
    private float mCurrentTime;
    /**
     * Reset to 0 when the video reaches its end, so the next start gets 0 from getResumeTime.
     */
    private float mResumeTime;

    protected abstract int getMainLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_player);
        // Inflates with attachToRoot true into imgBg's parent, adding the subclass views as that
        // parent's last children.
        ViewGroup root = (ViewGroup) findViewById(R.id.imgBg).getParent();
        LayoutInflater.from(this).inflate(getMainLayout(), root, true);
        mPlayerLogPath = new File(getCacheDir(), "player.log").getPath();
        mVideoPlayerView = (FrameLayout) findViewById(R.id.videoFrameLayout);
        mInfoTv = (TextView) findViewById(R.id.txtInfo);
        mLiveUserInfoView = findViewById(R.id.ll_live_user_info);
        mPlayPause = (ImageButton) findViewById(R.id.btnPlay);
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mCurTimeTv = (TextView) findViewById(R.id.txtcurTime);
        mAllTimeTv = (TextView) findViewById(R.id.txtAllTime);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPause();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; progress set by onPlayTimeChanged also reaches this
                // listener, but with fromUser false, so it never seeks the player.
                if (fromUser && mStreamingPlayer != null) {
                    mStreamingPlayer.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Pauses a playing video, otherwise resumes it (on mobile data only once allowed). */
    protected void onPlayPause() {
        // Nothing happens until a subclass has created the player.
        if (mStreamingPlayer == null) {
            return;
        }
        if (mStreamingPlayer.isPlaying()) {
            mStreamingPlayer.pause();
            mPlayPause.setImageResource(R.drawable.btn_playerplay);
        } else if (AndroidUtils.isMobileNetwork(mContext) && !GPreferencesUtils.getBoolean(mContext, PREF_MOBILE_PLAY)) {
            setPlayerTips();
        } else {
            mStreamingPlayer.resume();
            mPlayPause.setImageResource(R.drawable.btn_playerpause);
        }
    }

    protected boolean isPlayerStoped() {
        return mIsPlayerStoped;
    }

    /** Position, in seconds, where the last playback was left. */
    protected float getResumeTime() {
        return mResumeTime;
    }

    /** Sets the seek bar and time labels to the opened video's length, at its start. */
    protected void initSeekBarDura() {
        // The duration is truncated to whole seconds for the bar maximum, e.g. 95.8 gives 95;
        // without a player both bar and label show 0.
        float duration = mStreamingPlayer == null ? 0 : mStreamingPlayer.getDuration();
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress(0);
        mCurTimeTv.setText(DateUtil.secToTime(0));
        mAllTimeTv.setText(DateUtil.secToTime((int) duration));
    }

    /** Asks whether to play over mobile data; yes calls allowPlay. */
    protected void setPlayerTips() {
        new AlertDialog.Builder(this).setMessage(R.string.hint_play_on_mobile)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        allowPlay();
                    }
                }).show();
    }

    /** Remembers that playing over mobile data is allowed. */
    public void allowPlay() {
        GPreferencesUtils.putBoolean(mContext, PREF_MOBILE_PLAY, true);
    }

    @Override
    public void onConnecting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfoTv.setText(R.string.connecting);
            }
        });
    }

    @Override
    public void onConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSeekBarDura();
            }
        });
    }

    @Override
    public void onPlaying() {
        // Set before the UI post, so isPlayerStoped changes before the button image does.
        mIsPlayerStoped = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfoTv.setText("");
                mPlayPause.setImageResource(R.drawable.btn_playerpause);
            }
        });
    }

    @Override
    public void onStoppedByEOF() {
        mIsPlayerStoped = true;
        mResumeTime = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayPause.setImageResource(R.drawable.btn_playerplay);
            }
        });
    }

    @Override
    public void onStoppedByError() {
        // Unlike the end-of-file case, an error keeps the previous resume position.
        mIsPlayerStoped = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInfoTv.setText(R.string.error);
                mPlayPause.setImageResource(R.drawable.btn_playerplay);
            }
        });
    }

    @Override
    public void onPlayTimeChanged(final float currentTime) {
        mCurrentTime = currentTime;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The float time is truncated to whole seconds for both the bar and the label.
                mSeekBar.setProgress((int) currentTime);
                mCurTimeTv.setText(DateUtil.secToTime((int) currentTime));
            }
        });
    }

    @Override
    protected void onPause() {
        // The player is stopped rather than paused, so the next start relies on getResumeTime to
        // continue where it left off.
        if (mStreamingPlayer != null && !mIsPlayerStoped) {
            mResumeTime = mCurrentTime;
            mStreamingPlayer.stop();
            mIsPlayerStoped = true;
            mPlayPause.setImageResource(R.drawable.btn_playerplay);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mStreamingPlayer != null) {
            mStreamingPlayer.stop();
            // Dropping the reference makes onPlayPause and seeking do nothing afterwards.
            mStreamingPlayer = null;
        }
        super.onDestroy();
    }
}

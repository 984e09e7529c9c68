/*
 * Plays short sound resources through one MediaPlayer held by a process-wide singleton. Each play
 * call releases the previous player and creates a new one, so only the latest sound plays. A mute
 * flag blocks play and resets the current player.
 */
package com.norrofen.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundUtils {

    private static SoundUtils instance;

    private final Context context;

    private MediaPlayer mediaPlayer;

    private boolean mMusicMute;

    private SoundUtils(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates one instance. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static SoundUtils getInstance(Context context) {

        if (instance == null) {
            synchronized (SoundUtils.class) {
                if (instance == null) {
                    instance =new SoundUtils(context);
                }
            }

        }
        return instance;
    }

    public void end() {
        if (mediaPlayer != null) {
            // reset keeps the player object, so the next play still releases it before creating
            // another.
            mediaPlayer.reset();
        }
    }

    public boolean isMusicMute() {
        return mMusicMute;
    }

    public void play(int soundID) {
        /** 全局音频开关*/
        if (mMusicMute){
            return;
        }

        if (mediaPlayer != null) {
            // Releasing before replacing frees the old player's resources; otherwise every call
            // would leave one behind.
            mediaPlayer.release();
        }

        mediaPlayer = MediaPlayer.create(context, soundID);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogU.e("sound","" + (what + extra));
                return false;
            }
        });
        mediaPlayer.start();
    }

    /**
     * Muting stops any sound through end(); unmuting plays nothing until the next play call.
     */
    public void setMusicMute(boolean mute){
        mMusicMute = mute;
        if (mMusicMute) {
            end();
        }
    }

}

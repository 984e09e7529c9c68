// Stand-in for the StreamingPlayer library (not served): plays the url with the platform
// MediaPlayer in a SurfaceView placed in the given container, and reports its states to the
// listener (connecting, connected, playing, time, end of stream, error).
package com.ixsatro.streamingplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.FileWriter;
import java.io.IOException;

public class StreamingPlayer {

    public interface StreamingPlayerListener {
        void onConnecting();

        void onConnected();

        void onPlaying();

        void onStoppedByEOF();

        void onStoppedByError();

        void onPlayTimeChanged(float currentTime);
    }

    private final Activity activity;
    private final ViewGroup container;
    private final Handler main = new Handler(Looper.getMainLooper());
    private SurfaceView surface;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private StreamingPlayerListener listener;
    private boolean prepared;
    private boolean playing;
    private String logPath;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && playing) {
                if (listener != null) {
                    listener.onPlayTimeChanged(player.getCurrentPosition() / 1000f);
                }
                main.postDelayed(this, 1000);
            }
        }
    };

    public StreamingPlayer(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void init() {
        surface = new SurfaceView(activity);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                holder = h;
                if (player != null) {
                    player.setDisplay(h);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                holder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setStreamingPlayerListener(StreamingPlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Opens and plays the url; loop repeats it at the end. States are appended to logPath. */
    public void play(String url, boolean loop, String logPath) {
        this.logPath = logPath;
        stop();
        log("connecting " + url);
        if (listener != null) {
            listener.onConnecting();
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setLooping(loop);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                prepared = true;
                log("connected");
                if (listener != null) {
                    listener.onConnected();
                }
                p.start();
                playing = true;
                log("playing");
                if (listener != null) {
                    listener.onPlaying();
                }
                main.post(ticker);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    playing = false;
                    log("end of stream");
                    if (listener != null) {
                        listener.onStoppedByEOF();
                    }
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    fail("error " + what + "/" + extra);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(activity, Uri.parse(url));
            if (holder != null) {
                mp.setDisplay(holder);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            fail("cannot open " + url + ": " + e);
        }
    }

    private void fail(String why) {
        log(why);
        stop();
        if (listener != null) {
            listener.onStoppedByError();
        }
    }

    /** Seeks to the time in seconds. */
    public void seek(float seconds) {
        if (player != null && prepared) {
            player.seekTo((int) (seconds * 1000));
        }
    }

    public void pause() {
        if (player != null && playing) {
            player.pause();
            playing = false;
        }
    }

    public void resume() {
        if (player != null && prepared && !playing) {
            player.start();
            playing = true;
            main.post(ticker);
        }
    }

    /** Duration in seconds, 0 before the stream is open. */
    public float getDuration() {
        return player != null && prepared ? player.getDuration() / 1000f : 0f;
    }

    public void stop() {
        main.removeCallbacks(ticker);
        playing = false;
        prepared = false;
        if (player != null) {
            MediaPlayer p = player;
            player = null;
            p.release();
        }
    }

    private void log(String line) {
        if (logPath == null) {
            return;
        }
        try (FileWriter w = new FileWriter(logPath, true)) {
            w.write(System.currentTimeMillis() + " " + line + "\n");
        } catch (IOException ignored) {
        }
    }
}

/*
 * Wraps Agora's VideoCanvas for setupLocalVideo and setupRemoteVideo. Both constructors pass
 * straight to the superclass.
 */
package com.zenraro.av;

import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class AVVideoCanvas extends VideoCanvas {

    public AVVideoCanvas(SurfaceView view) {
        super(view);
    }

    public AVVideoCanvas(SurfaceView view, int renderMode, int uid) {
        super(view, renderMode, uid);
    }
}

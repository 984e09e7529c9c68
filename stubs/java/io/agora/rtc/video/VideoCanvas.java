// Stand-in for the Agora video SDK (not served in this form): the view a stream is shown in.
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {

    public SurfaceView view;
    public int renderMode;
    public int uid;

    public VideoCanvas(SurfaceView view) {
        this(view, 1, 0);
    }

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}

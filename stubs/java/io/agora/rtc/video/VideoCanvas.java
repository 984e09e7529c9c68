// Stand-in for the Agora video SDK (not served in this form): the view a stream is shown in (no frames are drawn: the engine keeps none).
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {

    public VideoCanvas(SurfaceView view) {
    }

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
    }
}

// Stand-in for the Agora video SDK (not served in this form): the video pre-processing switch. The native
// pre-processing library is not here, so it only keeps the on/off state.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {

    private final Context context;
    private boolean active;

    public AgoraYuvEnhancer(Context context) {
        this.context = context;
    }

    public synchronized int StartPreProcess() {
        active = true;
        return 0;
    }

    public synchronized int StopPreProcess() {
        active = false;
        return 0;
    }
}

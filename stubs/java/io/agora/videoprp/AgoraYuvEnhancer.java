// Stand-in for the Agora video SDK (not served in this form): the video pre-processing switch. The native
// pre-processing library is not here, so it does nothing.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {

    public AgoraYuvEnhancer(Context context) {
    }

    public synchronized int StartPreProcess() {
        return 0;
    }

    public synchronized int StopPreProcess() {
        return 0;
    }
}

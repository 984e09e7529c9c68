// Stand-in for the kuplay camera SDK (not served): the capture bridge and its frame listener.
package com.kuplay.jniwrap;

import java.nio.ByteBuffer;

public class KuPlayOpenGLCaptureNative {

    public interface Listener {
        void onPreviewFrame(ByteBuffer data, int width, int height, long timestamp);
    }
}

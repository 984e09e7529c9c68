// Stand-in for the SIP/media SDK wrapper (not served): the video producer. Settings and pushed frames
// are dropped, as there is no media stack to send them.
package org.fenvavia.tinyWRAP;

import java.nio.ByteBuffer;

public class ProxyVideoProducer extends ProxyPlugin {

    public void setCallback(ProxyVideoProducerCallback callback) {
    }

    public boolean setActualCameraOutputSize(int width, int height) {
        return true;
    }

    public void pushExternImage(byte[] data, int stride, int width, int height, int format, boolean flip) {
    }

    public int push(ByteBuffer buffer, long size) {
        return 0;
    }

    public boolean setRotation(int rotation) {
        return true;
    }

    public boolean setMirror(boolean mirror) {
        return true;
    }

    public void setOnlyExternImage(boolean only) {
    }
}

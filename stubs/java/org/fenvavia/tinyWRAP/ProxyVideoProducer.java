// Stand-in for the SIP/media SDK wrapper (not served): the video producer. It keeps its settings; pushed frames
// are counted and dropped, as there is no media stack to send them.
package org.fenvavia.tinyWRAP;

import java.nio.ByteBuffer;

public class ProxyVideoProducer extends ProxyPlugin {

    private ProxyVideoProducerCallback callback;
    private int width, height, rotation;
    private boolean mirror, onlyExternImage;
    private byte[] externImage;
    private long pushed;

    public void setCallback(ProxyVideoProducerCallback callback) {
        this.callback = callback;
    }

    public boolean setActualCameraOutputSize(int width, int height) {
        this.width = width;
        this.height = height;
        return true;
    }

    public void pushExternImage(byte[] data, int stride, int width, int height, int format, boolean flip) {
        externImage = data;
    }

    public int push(ByteBuffer buffer, long size) {
        pushed++;
        return 0;
    }

    public boolean setRotation(int rotation) {
        this.rotation = rotation;
        return true;
    }

    public boolean setMirror(boolean mirror) {
        this.mirror = mirror;
        return true;
    }

    public void setOnlyExternImage(boolean only) {
        onlyExternImage = only;
    }
}

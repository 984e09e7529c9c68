// Stand-in for the SIP/media SDK (not served): receiver of camera frames.
package org.fenvavia.ngn.media;

public interface FrameListener {
    void onFrame(byte[] data, int width, int height);
}

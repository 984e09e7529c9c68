// Stand-in for the SIP/media SDK (not served): receiver of decoded frames (a: remote, b: local).
package org.fenvavia.ngn.media;

public interface k {
    void a(byte[] data, int width, int height);

    void b(byte[] data, int width, int height);
}

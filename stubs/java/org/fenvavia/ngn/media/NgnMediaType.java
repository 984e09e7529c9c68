// Stand-in for the SIP/media SDK (not served): media types.
package org.fenvavia.ngn.media;

public enum NgnMediaType {
    Audio, AudioVideo
}

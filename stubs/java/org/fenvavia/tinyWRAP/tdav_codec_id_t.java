// Stand-in for the SIP/media SDK wrapper (not served): codec ids, combinable as bit flags.
package org.fenvavia.tinyWRAP;

public enum tdav_codec_id_t {
    tdav_codec_id_opus(1 << 14), tdav_codec_id_h264_bp(1 << 19);

    private final int value;

    tdav_codec_id_t(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}

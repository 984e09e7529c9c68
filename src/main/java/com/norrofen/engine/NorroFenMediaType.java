/*
 * Maps the two call media kinds, audio only and audio with video, to the integer codes 1 and 2 and
 * back.
 */
package com.norrofen.engine;

public enum  NorroFenMediaType {
    NorroFenMediaTypeAudio(1),
    NorroFenMediaTypeAudioVideo(2);
    private int type;

    private NorroFenMediaType(int type) {
        this.type = type;
    }

    /**
     * Any code other than 1 or 2 returns null, so callers must check the result.
     */
    public static NorroFenMediaType valueOf(int type) {

        NorroFenMediaType meidaType = null;
        if (type == NorroFenMediaTypeAudio.getType()) {
            meidaType = NorroFenMediaTypeAudio;
        }else if (type == NorroFenMediaTypeAudioVideo.getType()){
            meidaType = NorroFenMediaTypeAudioVideo;
        }
        return meidaType;
    }

    public int getType() {
        return type;
    }
}

// Stand-in for the kuplay camera SDK (not served): the microphone recorder.
package com.kuplay;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecorder {

    public interface AudioBufferListener {
        void onOutputAudioBuffer(byte[] audio, int size);
    }

    private static final int RATE = 44100;

    /**
     * The listener is not kept, so this stub never calls onOutputAudioBuffer and hands no recorded
     * audio to the caller.
     */
    public AudioRecorder(AudioBufferListener listener) {
    }

    /** True when the microphone can be opened and starts recording. */
    public boolean hasPermission() {
        AudioRecord record = null;
        try {
            int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            boolean ok = record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            record.stop();
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}

/*
 * Captures microphone audio on a worker thread: startRecord spawns a thread that opens an
 * AudioRecord at AudioPlayer's rate and loops reading CHUNK bytes into the callback until
 * stopRecord clears the volatile flag and joins. The thread resets the flag and releases the
 * recorder itself, so one whose AudioRecord fails to initialize just ends.
 */
package com.zendenia.bluecamlib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads the microphone (8 kHz, mono, 16-bit PCM) on its own thread and hands each chunk of
 * CHUNK bytes (40 ms) to the AudioRecordResult.
 */
public class CustomAudioRecorder {
    /**
     * 640 bytes are 320 16-bit samples, which is 40 ms at 8000 Hz.
     */
    private static final int CHUNK = 640;

    /** Called on the recording thread. */
    public interface AudioRecordResult {
        void AudioRecordData(byte[] data, int len);
    }

    private final AudioRecordResult result;
    private volatile boolean recording;
    private Thread thread;

    public CustomAudioRecorder(AudioRecordResult result) {
        this.result = result;
    }

    public synchronized void startRecord() {
        if (recording) return;
        recording = true;
        thread = new Thread("CustomAudioRecorder") {
            @Override
            public void run() {
                record();
            }
        };
        thread.start();
    }

    /** Returns once the recording thread has let go of the microphone. */
    public synchronized void stopRecord() {
        // Checks the thread rather than the flag, so a thread that already ended on its own is
        // still joined and cleared.
        if (thread == null) return;
        // There is no interrupt; the loop exits once the read in progress returns, about one chunk
        // later.
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    private void record() {
        int min = AudioRecord.getMinBufferSize(AudioPlayer.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioPlayer.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, CHUNK * 4));
        try {
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) return;
            rec.startRecording();
            while (recording) {
                // A new array each pass, so the callback may keep the one it was handed.
                byte[] data = new byte[CHUNK];
                int len = rec.read(data, 0, CHUNK);
                // Zero and negative results (error codes) are skipped; len may be below CHUNK.
                if (len > 0) result.AudioRecordData(data, len);
            }
            rec.stop();
        } finally {
            recording = false;
            rec.release();
        }
    }
}

/*
 * Plays PCM on a background thread: AudioPlayStart spawns a thread that opens a streaming
 * AudioTrack and keeps pulling chunks from the shared CustomBuffer, and AudioPlayStop clears the
 * flag, interrupts and joins it. The volatile playing flag is the only state the caller and the
 * thread share; the thread also clears it when it ends, so a track that fails to initialize leaves
 * the player ready to start again.
 */
package com.zendenia.bluecamlib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays the camera's PCM (8 kHz, mono, 16-bit) taken in order from a CustomBuffer. */
public class AudioPlayer {
    /**
     * 8000 16-bit mono samples a second are 16000 bytes a second; CustomAudioRecorder uses the
     * same rate.
     */
    static final int SAMPLE_RATE = 8000;

    private final CustomBuffer buffer;
    private volatile boolean playing;
    private Thread thread;

    public AudioPlayer(CustomBuffer buffer) {
        this.buffer = buffer;
    }

    public boolean isAudioPlaying() {
        return playing;
    }

    public synchronized void AudioPlayStart() {
        // A second start while playing is ignored, so at most one play thread runs.
        if (playing) return;
        playing = true;
        thread = new Thread("AudioPlayer") {
            @Override
            public void run() {
                play();
            }
        };
        thread.start();
    }

    /** Returns once the play thread has let go of the AudioTrack. */
    public synchronized void AudioPlayStop() {
        if (!playing) return;
        playing = false;
        // The interrupt wakes the thread from removeData's poll, so stopping doesn't wait for the
        // 100 ms timeout.
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            // Restores the caller's interrupt flag; the play thread may still be running at that
            // point.
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    private void play() {
        // The buffer is at least 4096 bytes, about 128 ms at 16000 bytes a second, even when the
        // platform minimum is smaller.
        int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096), AudioTrack.MODE_STREAM);
        try {
            if (track.getState() != AudioTrack.STATE_INITIALIZED) return;
            track.play();
            while (playing) {
                // The 100 ms timeout lets the loop check playing again when no audio arrives.
                CustomBufferData data = buffer.removeData(100);
                // The byte count is the smaller of the two lengths, e.g. a head of length 320 with
                // 640 data bytes writes 320.
                if (data != null) track.write(data.data, 0, Math.min(data.head.length, data.data.length));
            }
            track.stop();
        } catch (InterruptedException e) {
            // AudioPlayStop
        } finally {
            // Reset here as well, so a thread that ended through a failed track or an interrupt
            // reads as stopped.
            playing = false;
            track.release();
        }
    }
}

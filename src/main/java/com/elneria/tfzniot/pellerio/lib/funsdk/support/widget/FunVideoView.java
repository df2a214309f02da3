package com.elneria.tfzniot.pellerio.lib.funsdk.support.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.lib.FunSDK;

/**
 * Plays a camera's live stream through the SDK. The MediaPlayer listeners are called on the main
 * thread with a null player: prepared (then info "rendering start") once the stream is open, or
 * error with the SDK's error code as extra.
 */
public class FunVideoView extends SurfaceView {
    private int handle;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnErrorListener errorListener;

    public FunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops what plays and opens the live stream of camera sn on channel ch. */
    public void setRealDevice(String sn, int ch) {
        stopPlayback();
        final int result = FunSDK.MediaRealPlay(sn, ch);
        if (result > 0) {
            handle = result;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (result <= 0) {
                    if (errorListener != null) {
                        errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, result);
                    }
                } else if (handle == result) { // not stopped meanwhile
                    if (preparedListener != null) {
                        preparedListener.onPrepared(null);
                    }
                    if (infoListener != null) {
                        infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            }
        });
    }

    public void stopPlayback() {
        if (handle > 0) {
            FunSDK.MediaStop(handle);
            handle = 0;
        }
    }

    public boolean isPlaying() {
        return handle > 0;
    }

    /** Turns the stream's sound on or off; does nothing when nothing plays. */
    public void setMediaSound(boolean on) {
        if (handle > 0) {
            FunSDK.MediaSetSound(handle, on);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /** A live stream has no end, so this listener is never called. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }
}

package com.elneria.tfzniot.pellerio.lib.funsdk.support.utils;

import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;
import com.lib.FunSDK;

/**
 * Push-to-talk to one camera. Talking needs the talk thread started; stopping the thread ends
 * any talk.
 */
public class TalkManager {
    private final FunDevice device;
    private boolean threadRunning;
    private int talkHandle;

    public TalkManager(FunDevice device) {
        this.device = device;
    }

    public synchronized void onStartThread() {
        threadRunning = true;
    }

    public synchronized void onStopThread() {
        onStopTalk();
        threadRunning = false;
    }

    /** Opens a talk session to the camera, unless one is open or the thread is stopped. */
    public synchronized void onStartTalk() {
        if (threadRunning && talkHandle <= 0) {
            talkHandle = FunSDK.DevStarTalk(device.devSn);
        }
    }

    public synchronized void onStopTalk() {
        if (talkHandle > 0) {
            FunSDK.DevStopTalk(talkHandle);
        }
        talkHandle = 0;
    }
}

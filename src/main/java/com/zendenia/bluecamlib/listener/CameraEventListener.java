package com.zendenia.bluecamlib.listener;

import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;

/**
 * Events of the "blue" P2P cameras, passed on by CameraManager. They arrive on the native
 * library's threads, not on the UI thread.
 */
public interface CameraEventListener {
    void onGetParamsEvent(long camHandler, long paramKey, String json);

    void onSetParamsEvent(long camHandler, long paramKey, int result);

    /** status as shown by CameraUtils.getOnlineStatusString, 100 being online. */
    void onCameraStatusChangeEvent(long camHandler, int status);

    void onCameraSnapShotEvent(long camHandler, byte[] imgBuf, int imgSize);

    void onCameraAddEvent(DevInfo camera);

    void onSerchEvent(CameraInfo camera);

    void onRecordFileList(long camHandler, int count, String fileName, String fileTime, int fileSize);

    void onRecordPlayPos(long camHandler, int pos);

    void onAudioDataEvent(long camHandler, byte[] pcm, int len);

    void onAlarmEvent(long camHandler, int msgId);
}

/*
 * Keeps one lazily created instance that relays native DeviceAPI events to the registered
 * listeners. Native setup happens once: initialize and initSearchCamera set flags under the
 * instance lock, and exitSearchCamera clears the search flag so search can be set up again. Both
 * getCamera lookups scan whatever list setCameraList last gave, with no copy of their own.
 */
package com.zendenia.bluecamlib;

import android.content.Context;

import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.renretia.api.DeviceAPI;
import com.zendenia.bluecamlib.listener.CameraEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one object the native library calls back (DeviceAPI.registerCallBack and
 * registerSearchCallBack); it has one method per CameraEventListener event and passes each on to
 * every registered listener. It also finds cameras of the list the room screen gives it.
 */
public class CameraManager implements CameraEventListener {
    /**
     * Created on the first getDeviceManager call; the Context argument is not used.
     */
    private static CameraManager instance;

    /**
     * Copy-on-write, so each dispatch loop walks a snapshot and a listener that unregisters itself
     * during a callback doesn't disturb the loop.
     */
    private final List<CameraEventListener> listeners = new CopyOnWriteArrayList<CameraEventListener>();
    /**
     * Read without a lock; each getCamera takes the reference once, so a setCameraList during a
     * scan doesn't mix two lists.
     */
    private ArrayList<DevInfo> cameras = new ArrayList<DevInfo>();
    /**
     * Becomes true after the first initializeApiLib and is never reset.
     */
    private boolean libReady;
    /**
     * True between initSearchCamera and exitSearchCamera.
     */
    private boolean searchReady;

    private CameraManager() {
    }

    public static synchronized CameraManager getDeviceManager(Context context) {
        // Synchronized so two first callers can't create two instances.
        if (instance == null) instance = new CameraManager();
        return instance;
    }

    public void registerEventListener(CameraEventListener listener) {
        // Null and duplicate registrations are ignored, so each listener gets each event once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterEventListener(CameraEventListener listener) {
        listeners.remove(listener);
    }

    /** Keeps the caller's list itself, so cameras it adds later are found too. */
    public void setCameraList(ArrayList<DevInfo> cameraList) {
        // A null list becomes an empty one, so the lookups return null instead of throwing.
        cameras = cameraList != null ? cameraList : new ArrayList<DevInfo>();
    }

    /** Starts the native library once and routes its events here. */
    public synchronized void initialize() {
        if (!libReady) {
            DeviceAPI.initializeApiLib();
            libReady = true;
        }
        // Unlike the library setup, the callback is registered again on every call.
        DeviceAPI.registerCallBack(this);
    }

    public synchronized void initSearchCamera() {
        if (searchReady) return;
        DeviceAPI.initSearchCamera();
        DeviceAPI.registerSearchCallBack(this);
        // Set only after both native calls have returned.
        searchReady = true;
    }

    /** Each camera found on the LAN comes back through onSerchEvent. */
    public void searchCamera() {
        DeviceAPI.searchCamera();
    }

    public synchronized void exitSearchCamera() {
        if (!searchReady) return;
        DeviceAPI.destorySearchCamera();
        searchReady = false;
    }

    /** The camera whose current handle is camHandler, or null. */
    public DevInfo getCamera(long camHandler) {
        ArrayList<DevInfo> list = cameras;
        for (int i = 0; i < list.size(); i++) {
            DevInfo camera = list.get(i);
            // The first camera with a matching handle wins if handles repeat.
            if (camera.camHandler == camHandler) return camera;
        }
        return null;
    }

    /** The camera with this DID, or null. */
    public DevInfo getCamera(String camId) {
        ArrayList<DevInfo> list = cameras;
        for (int i = 0; i < list.size(); i++) {
            DevInfo camera = list.get(i);
            // A null camId never matches; a camera with a null strDid is safe because equals is
            // called on camId.
            if (camId != null && camId.equals(camera.strDid)) return camera;
        }
        return null;
    }

    @Override
    public void onGetParamsEvent(long camHandler, long paramKey, String json) {
        // Each relay method calls listeners in registration order on the calling native thread; a
        // listener that throws stops the rest from hearing that event.
        for (CameraEventListener l : listeners) l.onGetParamsEvent(camHandler, paramKey, json);
    }

    @Override
    public void onSetParamsEvent(long camHandler, long paramKey, int result) {
        for (CameraEventListener l : listeners) l.onSetParamsEvent(camHandler, paramKey, result);
    }

    @Override
    public void onCameraStatusChangeEvent(long camHandler, int status) {
        for (CameraEventListener l : listeners) l.onCameraStatusChangeEvent(camHandler, status);
    }

    @Override
    public void onCameraSnapShotEvent(long camHandler, byte[] imgBuf, int imgSize) {
        for (CameraEventListener l : listeners) l.onCameraSnapShotEvent(camHandler, imgBuf, imgSize);
    }

    @Override
    public void onCameraAddEvent(DevInfo camera) {
        for (CameraEventListener l : listeners) l.onCameraAddEvent(camera);
    }

    @Override
    public void onSerchEvent(CameraInfo camera) {
        for (CameraEventListener l : listeners) l.onSerchEvent(camera);
    }

    @Override
    public void onRecordFileList(long camHandler, int count, String fileName, String fileTime, int fileSize) {
        for (CameraEventListener l : listeners) l.onRecordFileList(camHandler, count, fileName, fileTime, fileSize);
    }

    @Override
    public void onRecordPlayPos(long camHandler, int pos) {
        for (CameraEventListener l : listeners) l.onRecordPlayPos(camHandler, pos);
    }

    @Override
    public void onAudioDataEvent(long camHandler, byte[] pcm, int len) {
        for (CameraEventListener l : listeners) l.onAudioDataEvent(camHandler, pcm, len);
    }

    @Override
    public void onAlarmEvent(long camHandler, int msgId) {
        for (CameraEventListener l : listeners) l.onAlarmEvent(camHandler, msgId);
    }
}

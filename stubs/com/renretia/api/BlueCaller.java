/* Stand-in for the "blue" P2P camera's native library (com.renretia.api.BlueCaller, natives in a vendor library that no
 * registry serves), as plain Java: keeps the cameras DeviceAPI creates and the cameras a run or test puts on a
 * simulated LAN, and calls back the objects registered through registerCallBack and registerSearchCallBack by
 * method name, as DeviceAPI's callers (CameraManager) expect. There is no video, audio or file data. */
package com.renretia.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BlueCaller {
    /** Statuses reported to onCameraStatusChangeEvent, as the app's CameraUtils reads them. */
    private static final int CONNECTING = 0, USER_PWD_ERR = 1, DISCONNECTED = 11, ONLINE = 100, CONNECT_FAILED = 101;
    /** Each search reports every camera twice, as repeated probes would: the app's dialog opens on a second answer. */
    private static final int SEARCH_ROUNDS = 2;

    /** One camera made by createCamera, with the login it was made with. */
    private static final class Camera {
        final String id, user, pwd;
        volatile int status = -1;
        volatile boolean talking, audio;
        /** Voice bytes sent to it while talking. */
        volatile int voiceBytes;
        final Map<Integer, Integer> params = new ConcurrentHashMap<Integer, Integer>();

        Camera(String id, String user, String pwd) {
            this.id = id;
            this.user = user;
            this.pwd = pwd;
        }
    }

    /** A camera on the simulated LAN: its login and what a search reports for it. */
    private static final class LanCamera {
        final String user, pwd;
        final Object searchInfo;

        LanCamera(String user, String pwd, Object searchInfo) {
            this.user = user;
            this.pwd = pwd;
            this.searchInfo = searchInfo;
        }
    }

    private static final Map<Long, Camera> cameras = new ConcurrentHashMap<Long, Camera>();
    private static final Map<String, LanCamera> lanCameras = new ConcurrentHashMap<String, LanCamera>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile boolean searchReady;
    private static volatile Object callBack;
    private static volatile Object searchCallBack;

    /**
     * For runs and tests: puts camera camId, which takes this user and password, on the simulated LAN. A search hands
     * searchInfo (the app's CameraInfo, not null) to onSerchEvent; a camera created with this id and login goes online
     * on openCamera, with another login it reports a user or password error, and any other id fails to connect.
     */
    public static void addLanCamera(String camId, String user, String pwd, Object searchInfo) {
        lanCameras.put(camId, new LanCamera(user, pwd, searchInfo));
    }

    /** For runs and tests: takes camera camId off the simulated LAN. */
    public static void removeLanCamera(String camId) {
        lanCameras.remove(camId);
    }

    /** For runs and tests: whether the app listens to camera camId, and the voice bytes it sent it while talking. */
    public static boolean audioOpen(String camId) {
        Camera camera = byId(camId);
        return camera != null && camera.audio;
    }

    public static int voiceBytes(String camId) {
        Camera camera = byId(camId);
        return camera == null ? 0 : camera.voiceBytes;
    }

    public static int initializeApiLib() {
        return 0;
    }

    /** Forgets every camera. */
    public static int destoryApiLib() {
        cameras.clear();
        return 0;
    }

    public static int checkNet() {
        return 0;
    }

    public static int initSearchApi() {
        searchReady = true;
        return 0;
    }

    public static int registerSearchCallBack(Object obj) {
        searchCallBack = obj;
        return 0;
    }

    /** Hands every LAN camera to onSerchEvent, once per round. */
    public static int searchCamera() {
        Object target = searchCallBack;
        if (!searchReady || target == null) return -1;
        for (int round = 0; round < SEARCH_ROUNDS; round++) {
            for (LanCamera lan : lanCameras.values()) call(target, "onSerchEvent", lan.searchInfo);
        }
        return 0;
    }

    public static int destorySearchApi() {
        searchReady = false;
        searchCallBack = null;
        return 0;
    }

    public static int registerCallBack(Object obj) {
        callBack = obj;
        return 0;
    }

    /** Returns a handle above 0, or -1 when there is no camera id. */
    public static long createCamera(String user, String pwd, String ip, int port, String camId) {
        if (camId == null || camId.isEmpty()) return -1;
        long handle = nextHandle.getAndIncrement();
        cameras.put(handle, new Camera(camId, user, pwd));
        return handle;
    }

    public static int destroyCamera(long handle) {
        return cameras.remove(handle) == null ? -1 : 0;
    }

    /** Reports connecting, then online if the camera is on the LAN and takes its login, else why not. */
    public static int openCamera(long handle) {
        Camera camera = cameras.get(handle);
        if (camera == null) return -1;
        setStatus(handle, camera, CONNECTING);
        LanCamera lan = lanCameras.get(camera.id);
        setStatus(handle, camera, lan == null ? CONNECT_FAILED
                : orEmpty(lan.user).equals(orEmpty(camera.user)) && orEmpty(lan.pwd).equals(orEmpty(camera.pwd))
                ? ONLINE : USER_PWD_ERR);
        return 0;
    }

    public static int closeCamera(long handle) {
        Camera camera = cameras.get(handle);
        if (camera == null) return -1;
        camera.talking = false;
        camera.audio = false;
        setStatus(handle, camera, DISCONNECTED);
        return 0;
    }

    /** Replies {"flip":..,"ircut":..} (parameters 5 and 14 as set, else 0) to onGetParamsEvent. */
    public static int getCameraParam(long handle, int paramKey) {
        Camera camera = online(handle);
        if (camera == null) return -1;
        String reply;
        try {
            reply = new JSONObject().put("flip", value(camera, 5)).put("ircut", value(camera, 14)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        call(callBack, "onGetParamsEvent", handle, (long) paramKey, reply);
        return 0;
    }

    /** Keeps {"param":p,"value":v} and reports the result (0, or -1 for bad JSON) to onSetParamsEvent. */
    public static int setCameraParam(long handle, int paramKey, String param) {
        Camera camera = online(handle);
        if (camera == null) return -1;
        int result = 0;
        try {
            JSONObject json = new JSONObject(param);
            camera.params.put(json.getInt("param"), json.getInt("value"));
        } catch (JSONException e) {
            result = -1;
        }
        call(callBack, "onSetParamsEvent", handle, (long) paramKey, result);
        return result;
    }

    /** Pan and tilt commands: accepted (0) by an online camera. */
    public static int controlCamera(long handle, int cmd) {
        return online(handle) == null ? -1 : 0;
    }

    public static int openStream(long handle, int streamId, int resolution) {
        return online(handle) == null ? -1 : 0;
    }

    public static int closeStream(long handle) {
        return known(handle);
    }

    public static int registerStreamCallBack(long handle, Object obj) {
        return known(handle);
    }

    public static int openAudio(long handle, int audioId) {
        Camera camera = online(handle);
        if (camera == null) return -1;
        camera.audio = true;
        return 0;
    }

    public static int closeAudio(long handle) {
        Camera camera = cameras.get(handle);
        if (camera == null) return -1;
        camera.audio = false;
        return 0;
    }

    public static int openSpeek(long handle) {
        Camera camera = online(handle);
        if (camera == null) return -1;
        camera.talking = true;
        return 0;
    }

    public static int closeSpeek(long handle) {
        Camera camera = cameras.get(handle);
        if (camera == null) return -1;
        camera.talking = false;
        return 0;
    }

    /** Accepts the voice data (returns size) only while talking. */
    public static int sendVoiceData(long handle, byte[] data, int size) {
        Camera camera = cameras.get(handle);
        if (camera == null || !camera.talking) return -1;
        camera.voiceBytes += size;
        return size;
    }

    public static int registerRecordCallBack(long handle, Object obj) {
        return known(handle);
    }

    /** The camera holds no recordings. */
    public static int openPlayRecord(long handle, String filename, int position) {
        return -1;
    }

    public static int closePlayRecord(long handle, String filename) {
        return known(handle);
    }

    public static int changeRecordIndex(long handle, String filename, int position) {
        return -1;
    }

    /** The camera holds no recordings, so none is listed. */
    public static int queryRecordFileList(long handle, int bYear, int bMon, int bDay, int bHour, int bMin, int bSec,
            int eYear, int eMon, int eDay, int eHour, int eMin, int eSec) {
        return known(handle);
    }

    /** No video, so nothing is recorded. */
    public static int recordStart(long handle, String filename, int width, int height, int frameRate) {
        return -1;
    }

    public static int recordStop(long handle) {
        return known(handle);
    }

    /** No video, so no picture is taken. */
    public static int takePicture(long handle, String filename) {
        return -1;
    }

    /** The camera holds no files. */
    public static int downloadFromCamera(long handle, String srcFilename, String dstFilename) {
        return -1;
    }

    public static int queryDownloadPosition(long handle) {
        return -1;
    }

    public static int stopDownload(long handle) {
        return known(handle);
    }

    /** The last camera made with this id, or null. */
    private static Camera byId(String camId) {
        Camera found = null;
        long last = 0;
        for (Map.Entry<Long, Camera> e : cameras.entrySet()) {
            if (e.getValue().id.equals(camId) && e.getKey() > last) {
                last = e.getKey();
                found = e.getValue();
            }
        }
        return found;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static int known(long handle) {
        return cameras.containsKey(handle) ? 0 : -1;
    }

    private static Camera online(long handle) {
        Camera camera = cameras.get(handle);
        return camera != null && camera.status == ONLINE ? camera : null;
    }

    private static int value(Camera camera, int param) {
        Integer value = camera.params.get(param);
        return value == null ? 0 : value;
    }

    private static void setStatus(long handle, Camera camera, int status) {
        camera.status = status;
        call(callBack, "onCameraStatusChangeEvent", handle, status);
    }

    /** Calls the public method name of target with one argument per arg, as the native library does by name. */
    private static void call(Object target, String name, Object... args) {
        if (target == null) return;
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterTypes().length != args.length) continue;
            try {
                method.setAccessible(true);
                method.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
    }
}

/* Stand-in for the XM camera FunSDK (com.lib, a vendor jar and native library that no registry serves): only what
 * the app calls. The app's funsdk layer (com.elneria.tfzniot.pellerio.lib.funsdk) may add the static methods it
 * drives. */
package com.lib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FunSDK {
    /** Errors returned below: devSn is not on the simulated LAN, or the user or password is wrong. */
    public static final int EE_DEV_NOT_FOUND = -1, EE_LOGIN_FAILED = -2;

    /** One camera a run or test put on the LAN: its login and the config values set on it. */
    private static final class Camera {
        final String user, pwd;
        final Map<String, Integer> configs = new ConcurrentHashMap<String, Integer>();

        Camera(String user, String pwd) {
            this.user = user;
            this.pwd = pwd;
        }
    }

    private static final Map<String, Camera> lan = new LinkedHashMap<String, Camera>();
    /** Open play and talk handles, each with its camera's serial. */
    private static final Map<Integer, String> handles = new ConcurrentHashMap<Integer, String>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    /** Sets the password the SDK logs in to device devSn with; there is no device, so it only returns 0. */
    public static int DevSetLocalPwd(String devSn, String user, String pwd) {
        return 0;
    }

    /** For runs and tests: puts camera devSn, which takes this user and password, on the simulated LAN. */
    public static synchronized void addLanDevice(String devSn, String user, String pwd) {
        lan.put(devSn, new Camera(user, pwd));
    }

    /** Serials of the cameras on the LAN, in the order they were put there. */
    public static synchronized String[] DevSearchLan() {
        return new ArrayList<String>(lan.keySet()).toArray(new String[0]);
    }

    private static synchronized Camera camera(String devSn) {
        return devSn == null ? null : lan.get(devSn);
    }

    /** 0 when devSn is on the LAN and takes this user and password (null counts as ""). */
    public static int DevLogin(String devSn, String user, String pwd) {
        Camera c = camera(devSn);
        if (c == null) return EE_DEV_NOT_FOUND;
        return orEmpty(c.user).equals(orEmpty(user)) && orEmpty(c.pwd).equals(orEmpty(pwd)) ? 0 : EE_LOGIN_FAILED;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The value of config name on the camera (0 until set), or an error. The channel is not told apart. */
    public static int DevGetConfig(String devSn, String name, int ch) {
        Camera c = camera(devSn);
        if (c == null) return EE_DEV_NOT_FOUND;
        Integer value = c.configs.get(name);
        return value == null ? 0 : value;
    }

    /** Sets config name (value >= 0) on the camera: 0, or an error. */
    public static int DevSetConfig(String devSn, String name, int ch, int value) {
        Camera c = camera(devSn);
        if (c == null) return EE_DEV_NOT_FOUND;
        c.configs.put(name, value);
        return 0;
    }

    /** Starts (stop false) or stops a pan/tilt move; there is no motor, so only the device is checked. */
    public static int DevPTZControl(String devSn, int ch, int cmd, boolean stop) {
        return camera(devSn) == null ? EE_DEV_NOT_FOUND : 0;
    }

    /** Opens the live stream of a camera on the LAN: a handle above 0, or an error. No frames come. */
    public static int MediaRealPlay(String devSn, int ch) {
        return open(devSn);
    }

    /** Turns the stream's sound on or off: 0, or -1 for a handle that is not open. */
    public static int MediaSetSound(int handle, boolean on) {
        return handles.containsKey(handle) ? 0 : -1;
    }

    /** Closes a stream: 0, or -1 for a handle that is not open. */
    public static int MediaStop(int handle) {
        return handles.remove(handle) == null ? -1 : 0;
    }

    /** Opens a talk session to a camera on the LAN: a handle above 0, or an error. No audio goes out. */
    public static int DevStarTalk(String devSn) {
        return open(devSn);
    }

    /** Closes a talk session: 0, or -1 for a handle that is not open. */
    public static int DevStopTalk(int handle) {
        return MediaStop(handle);
    }

    private static int open(String devSn) {
        if (camera(devSn) == null) return EE_DEV_NOT_FOUND;
        int handle = nextHandle.getAndIncrement();
        handles.put(handle, devSn);
        return handle;
    }
}

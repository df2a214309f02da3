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

    /** One camera a run or test put on the LAN: its login, the config values set on it, its pan/tilt and talk. */
    private static final class Camera {
        final String user, pwd;
        final Map<String, Integer> configs = new ConcurrentHashMap<String, Integer>();
        /** The pan/tilt command it is moving by, -1 while still. */
        volatile int ptz = -1;
        volatile boolean talking;

        Camera(String user, String pwd) {
            this.user = user;
            this.pwd = pwd;
        }
    }

    private static final Map<String, Camera> lan = new LinkedHashMap<String, Camera>();
    /** Open play and talk handles, each with its camera's serial. */
    private static final Map<Integer, String> handles = new ConcurrentHashMap<Integer, String>();
    private static final Map<Integer, String> talks = new ConcurrentHashMap<Integer, String>();
    /** The user and password the SDK logs in to each camera with, as DevSetLocalPwd set them. */
    private static final Map<String, String[]> localLogins = new ConcurrentHashMap<String, String[]>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);

    /** Sets the user and password the SDK logs in to device devSn with when it plays its stream. */
    public static int DevSetLocalPwd(String devSn, String user, String pwd) {
        localLogins.put(String.valueOf(devSn), new String[] {user, pwd});
        return 0;
    }

    /** For runs and tests: puts camera devSn, which takes this user and password, on the simulated LAN. */
    public static synchronized void addLanDevice(String devSn, String user, String pwd) {
        lan.put(devSn, new Camera(user, pwd));
    }

    /** For runs and tests: takes camera devSn off the simulated LAN. */
    public static synchronized void removeLanDevice(String devSn) {
        lan.remove(devSn);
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

    /** Starts (stop false) or stops pan/tilt move cmd: 0, or an error. */
    public static int DevPTZControl(String devSn, int ch, int cmd, boolean stop) {
        Camera c = camera(devSn);
        if (c == null) return EE_DEV_NOT_FOUND;
        c.ptz = stop ? -1 : cmd;
        return 0;
    }

    /** For runs and tests: the pan/tilt command camera devSn is moving by, -1 while still. */
    public static int ptzMoving(String devSn) {
        Camera c = camera(devSn);
        return c == null ? -1 : c.ptz;
    }

    /**
     * Opens the live stream of a camera on the LAN, logging in with the local password set for it: a
     * handle above 0, or an error. No frames come.
     */
    public static int MediaRealPlay(String devSn, int ch) {
        Camera c = camera(devSn);
        String[] login = localLogins.get(String.valueOf(devSn));
        if (c != null && (login == null || !orEmpty(c.user).equals(orEmpty(login[0]))
                || !orEmpty(c.pwd).equals(orEmpty(login[1])))) {
            return EE_LOGIN_FAILED;
        }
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
        Camera c = camera(devSn);
        if (c == null) return EE_DEV_NOT_FOUND;
        int handle = nextHandle.getAndIncrement();
        talks.put(handle, devSn);
        c.talking = true;
        return handle;
    }

    /** Closes a talk session: 0, or -1 for a handle that is not open. */
    public static int DevStopTalk(int handle) {
        String devSn = talks.remove(handle);
        if (devSn == null) return -1;
        Camera c = camera(devSn);
        if (c != null) c.talking = false;
        return 0;
    }

    /** For runs and tests: whether a talk session to camera devSn is open. */
    public static boolean talking(String devSn) {
        Camera c = camera(devSn);
        return c != null && c.talking;
    }

    private static int open(String devSn) {
        if (camera(devSn) == null) return EE_DEV_NOT_FOUND;
        int handle = nextHandle.getAndIncrement();
        handles.put(handle, devSn);
        return handle;
    }
}

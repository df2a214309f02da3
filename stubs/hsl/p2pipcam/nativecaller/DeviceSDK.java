/* Stand-in for the hsl P2P camera SDK (hsl.p2pipcam.nativecaller, a vendor jar and native library that no registry
 * serves): keeps the devices the app creates and the cameras a run or test puts on a simulated LAN. */
package hsl.p2pipcam.nativecaller;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DeviceSDK {
    /** Statuses reported through DeviceStatusListener, as the callers read them. */
    static final int STATUS_CONNECTING = 0, STATUS_ONLINE = 100, STATUS_CONNECT_FAILED = 101;
    /** Each search reports every camera twice, as repeated probes would: the app's dialog opens on a second answer. */
    private static final int SEARCH_ROUNDS = 2;

    /** One device made by createDevice or NativeCaller.CreateInstance. */
    static final class Device {
        final String did;
        volatile int status = -1;
        final JSONObject params = new JSONObject();

        Device(String did) {
            this.did = did;
        }
    }

    static final Map<Long, Device> devices = new ConcurrentHashMap<Long, Device>();
    private static final List<String> lanDevices = new CopyOnWriteArrayList<String>();
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile boolean searchReady;
    private static volatile Object searchCallback;

    /**
     * For runs and tests: puts a camera on the simulated LAN. The JSON is what a search hands to
     * CallBack_SearchDevice, e.g. {"DeviceID":"VSTA-1","DeviceName":"door","IP":"127.0.0.1","Port":80,"Mac":"..."};
     * a device created with this DeviceID goes online on Start, any other fails to connect.
     */
    public static void addLanDevice(String json) {
        lanDevices.add(json);
    }

    /** For runs and tests: takes the camera with this DeviceID off the simulated LAN. */
    public static void removeLanDevice(String deviceId) {
        for (String json : lanDevices) {
            if (deviceId.equals(deviceId(json))) lanDevices.remove(json);
        }
    }

    public static void initSearchDevice() {
        searchReady = true;
    }

    /** searchDevice calls back {@code CallBack_SearchDevice(String)} on this object. */
    public static void setSearchCallback(Object callback) {
        searchCallback = callback;
    }

    public static void searchDevice() {
        Object callback = searchCallback;
        if (!searchReady || callback == null) return;
        for (int round = 0; round < SEARCH_ROUNDS; round++) {
            for (String json : lanDevices) call(callback, "CallBack_SearchDevice", json);
        }
    }

    public static void unInitSearchDevice() {
        searchReady = false;
        searchCallback = null;
    }

    /** Returns a handle above 0, or 0 when there is no device id. */
    public static long createDevice(String user, String pwd, String ip, int port, String did, int type) {
        if (did == null || did.isEmpty()) return 0;
        long handle = nextHandle.getAndIncrement();
        devices.put(handle, new Device(did));
        return handle;
    }

    /** There is no stream to stop: -1 for an unknown handle, else 0. */
    public static int stopPlayStream(long handle) {
        return devices.containsKey(handle) ? 0 : -1;
    }

    /** Forgets the device: its handle is no longer valid. */
    public static int closeDevice(long handle) {
        return devices.remove(handle) == null ? -1 : 0;
    }

    /** Connects: reports connecting, then online if the device is on the LAN, else connect failed. */
    static int start(long handle) {
        Device device = devices.get(handle);
        if (device == null) return -1;
        report(handle, device, STATUS_CONNECTING);
        report(handle, device, onLan(device.did) ? STATUS_ONLINE : STATUS_CONNECT_FAILED);
        return 0;
    }

    private static void report(long handle, Device device, int status) {
        device.status = status;
        DeviceStatusListener listener = BridgeService.deviceStatusListener;
        if (listener != null) listener.receiveDeviceStatus(handle, status);
    }

    private static boolean onLan(String did) {
        for (String json : lanDevices) {
            if (did.equals(deviceId(json))) return true;
        }
        return false;
    }

    /** The DeviceID of a camera description, or null when it is not one. */
    private static String deviceId(String json) {
        try {
            return new JSONObject(json).optString("DeviceID");
        } catch (JSONException e) {
            return null;
        }
    }

    /** Calls the public method {@code name} with one argument per arg, as the native library does by name. */
    private static void call(Object target, String name, Object... args) {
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

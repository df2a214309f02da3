/* Stand-in for the hsl P2P camera SDK's NativeCaller (hsl.p2pipcam.nativecaller, a vendor jar and native library that
 * no registry serves): the same devices as DeviceSDK, reached through these entry points. */
package hsl.p2pipcam.nativecaller;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCaller {
    /** Same as DeviceSDK.createDevice. */
    public static long CreateInstance(String user, String pwd, String ip, int port, String did, int type) {
        return DeviceSDK.createDevice(user, pwd, ip, port, did, type);
    }

    /** Reports connecting, then online or connect failed, to BridgeService's listener; -1 for an unknown handle. */
    public static int Start(long handle) {
        return DeviceSDK.start(handle);
    }

    /** Keeps {"param":p,"value":v} as parameter p of the device. */
    public static int SetParam(long handle, int type, String json) {
        DeviceSDK.Device device = DeviceSDK.devices.get(handle);
        if (device == null) return -1;
        try {
            JSONObject param = new JSONObject(json);
            synchronized (device.params) {
                device.params.put(String.valueOf(param.getInt("param")), param.get("value"));
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    /** Hands the kept parameters, as JSON keyed by parameter number, to the PlayListener's cameraGetParamsResult. */
    public static int GetParam(long handle, int type) {
        DeviceSDK.Device device = DeviceSDK.devices.get(handle);
        if (device == null) return -1;
        String result;
        synchronized (device.params) {
            result = device.params.toString();
        }
        PlayListener listener = BridgeService.playListener;
        if (listener != null) listener.cameraGetParamsResult(handle, result);
        return 0;
    }

    /** There are no frames to render: -1 for an unknown handle, else 0. */
    public static int SetRender(long handle, MyRender render) {
        return DeviceSDK.devices.containsKey(handle) ? 0 : -1;
    }

    /** Only an online device streams (0, else -1); there are no frames, so no video data is called back. */
    public static int StartStream(long handle, int streamType, int substream) {
        DeviceSDK.Device device = DeviceSDK.devices.get(handle);
        return device != null && device.status == DeviceSDK.STATUS_ONLINE ? 0 : -1;
    }
}

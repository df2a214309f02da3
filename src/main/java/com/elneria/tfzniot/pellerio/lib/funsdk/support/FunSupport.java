package com.elneria.tfzniot.pellerio.lib.funsdk.support;

import android.content.Context;

import com.elneria.tfzniot.pellerio.lib.funsdk.support.config.CameraParam;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevType;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunLoginType;
import com.lib.FunSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's entry to the XM camera SDK (com.lib.FunSDK): LAN search, login, config and pan/tilt.
 * Each request is answered at once: the registered listeners are called back on the calling
 * thread. The registered OnFunDeviceOptListeners get the results of login and config requests.
 * Listeners are held weakly, so one that is never unregistered is not kept alive.
 */
public class FunSupport {
    private static final FunSupport INSTANCE = new FunSupport();
    /** Bits of the "Camera.Param" value the SDK keeps. */
    private static final int MIRROR = 1, FLIP = 2;
    /** Error reported for a config name other than "Camera.Param". */
    private static final int EE_CONFIG_UNKNOWN = -100;

    private final List<WeakReference<Object>> listeners = new CopyOnWriteArrayList<>();
    private final List<WeakReference<Object>> optListeners = new CopyOnWriteArrayList<>();
    /** The devices of the last LAN search and the ones logged in to since. */
    private final List<FunDevice> lanDevices = new CopyOnWriteArrayList<>();

    public static FunSupport getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: the SDK under this layer keeps its state in memory. */
    public void init(Context context) {
    }

    /** Only local (LAN) login exists, so there is nothing to choose. */
    public void setLoginType(FunLoginType type) {
    }

    public void registerOnFunDeviceListener(OnFunDeviceListener listener) {
        register(listeners, listener);
    }

    public void registerOnAddSubDeviceResultListener(OnAddSubDeviceResultListener listener) {
        register(listeners, listener);
    }

    public void registerOnFunDeviceOptListener(OnFunDeviceOptListener listener) {
        register(optListeners, listener);
    }

    public void removeOnFunDeviceListener(OnFunDeviceListener listener) {
        unregister(listeners, listener);
    }

    public void removeOnFunDeviceOptListener(OnFunDeviceOptListener listener) {
        unregister(optListeners, listener);
    }

    private synchronized void unregister(List<WeakReference<Object>> list, Object listener) {
        for (WeakReference<Object> ref : list) {
            if (ref.get() == listener) {
                list.remove(ref);
            }
        }
    }

    /** A listener registered again is still called once. */
    private synchronized void register(List<WeakReference<Object>> list, Object listener) {
        if (listener != null && !live(list).contains(listener)) {
            list.add(new WeakReference<>(listener));
        }
    }

    /** The live listeners; drops the ones collected. */
    private List<Object> listeners() {
        return live(listeners);
    }

    private static List<Object> live(List<WeakReference<Object>> list) {
        List<Object> result = new ArrayList<>();
        for (WeakReference<Object> ref : list) {
            Object l = ref.get();
            if (l == null) {
                list.remove(ref);
            } else {
                result.add(l);
            }
        }
        return result;
    }

    /** Searches the LAN, then calls onLanDeviceListChanged. A device found again keeps its object. */
    public void requestLanDeviceList() {
        List<FunDevice> found = new ArrayList<>();
        for (String sn : FunSDK.DevSearchLan()) {
            FunDevice device = findDeviceBySn(sn);
            if (device == null) {
                device = new FunDevice();
                device.devSn = sn;
                device.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
            }
            found.add(device);
        }
        synchronized (this) {
            lanDevices.clear();
            lanDevices.addAll(found);
        }
        for (Object l : listeners()) {
            if (l instanceof OnFunDeviceListener) {
                ((OnFunDeviceListener) l).onLanDeviceListChanged();
            }
        }
    }

    /** A copy of the LAN devices: the caller may change it without changing them. */
    public List<FunDevice> getLanDeviceList() {
        return new ArrayList<>(lanDevices);
    }

    /** The LAN device with this serial, or null. */
    public FunDevice findDeviceBySn(String sn) {
        for (FunDevice device : lanDevices) {
            if (device.devSn != null && device.devSn.equals(sn)) {
                return device;
            }
        }
        return null;
    }

    /** Logs in with the device's loginName and loginPsw; on success the device is kept as a LAN device. */
    public void requestDeviceLogin(FunDevice device) {
        int result = FunSDK.DevLogin(device.devSn, device.loginName, device.loginPsw);
        if (result >= 0) {
            synchronized (this) {
                if (findDeviceBySn(device.devSn) == null) {
                    lanDevices.add(device);
                }
            }
        }
        for (OnFunDeviceOptListener l : optListeners()) {
            if (result >= 0) {
                l.onDeviceLoginSuccess(device);
            } else {
                l.onDeviceLoginFailed(device, result);
            }
        }
    }

    /**
     * Reads config name ("Camera.Param" is the only one known) into the device, where
     * checkConfig(name) returns it, then reports it with the channel as nSeq.
     */
    public void requestDeviceConfig(FunDevice device, String name, int ch) {
        int result = !CameraParam.CONFIG_NAME.equals(name) ? EE_CONFIG_UNKNOWN
                : device == null ? FunSDK.EE_DEV_NOT_FOUND : FunSDK.DevGetConfig(device.devSn, name, ch);
        if (result >= 0) {
            CameraParam param = new CameraParam();
            param.setPictureMirror((result & MIRROR) != 0);
            param.setPictureFlip((result & FLIP) != 0);
            device.setConfig(name, param);
        }
        for (OnFunDeviceOptListener l : optListeners()) {
            if (result >= 0) {
                l.onDeviceGetConfigSuccess(device, name, ch);
            } else {
                l.onDeviceGetConfigFailed(device, result);
            }
        }
    }

    /** Writes mirror and flip to the device's current channel and keeps the param in the device. */
    public void requestDeviceSetConfig(FunDevice device, CameraParam param) {
        String name = CameraParam.CONFIG_NAME;
        int value = (param.getPictureMirror() ? MIRROR : 0) | (param.getPictureFlip() ? FLIP : 0);
        int result = device == null ? FunSDK.EE_DEV_NOT_FOUND
                : FunSDK.DevSetConfig(device.devSn, name, device.CurrChannel, value);
        if (result >= 0) {
            device.setConfig(name, param);
        }
        for (OnFunDeviceOptListener l : optListeners()) {
            if (result >= 0) {
                l.onDeviceSetConfigSuccess(device, name);
            } else {
                l.onDeviceSetConfigFailed(device, name, result);
            }
        }
    }

    /** Starts (stop false) or stops pan/tilt command cmd on channel ch. */
    public void requestDevicePTZControl(FunDevice device, int cmd, boolean stop, int ch) {
        FunSDK.DevPTZControl(device.devSn, ch, cmd, stop);
    }

    private List<OnFunDeviceOptListener> optListeners() {
        List<OnFunDeviceOptListener> result = new ArrayList<>();
        for (Object l : live(optListeners)) {
            result.add((OnFunDeviceOptListener) l);
        }
        return result;
    }
}

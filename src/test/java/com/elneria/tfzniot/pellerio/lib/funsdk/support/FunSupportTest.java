/*
 * Exercises FunSupport against FunSDK with three flows: a LAN device search, a login, and setting
 * a camera config and reading it back. activity is a dynamic proxy for both listener interfaces
 * that records every callback name in calls, so a test can assert that a callback happened. Each
 * test uses its own serial, because support comes from getInstance and devices are added to FunSDK
 * through static calls.
 */
package com.elneria.tfzniot.pellerio.lib.funsdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elneria.tfzniot.pellerio.lib.funsdk.support.config.CameraParam;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;
import com.lib.FunSDK;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class FunSupportTest {
    private final FunSupport support = FunSupport.getInstance();
    private final List<String> calls = new ArrayList<>();
    /** Stands for XmCameraPlayActivity: registered as device and option listener. */
    private final Object activity = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {OnFunDeviceListener.class, OnFunDeviceOptListener.class}, (proxy, m, args) -> {
                // equals and hashCode use identity so the proxy behaves as a distinct listener
                // object. Every other method is recorded by name and returns null.
                if (m.getName().equals("equals")) return proxy == args[0];
                if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
                calls.add(m.getName());
                return null;
            });

    /**
     * Sets only the serial and login fields, which the login and config calls use.
     */
    private static FunDevice device(String sn) {
        FunDevice device = new FunDevice();
        device.devSn = sn;
        device.loginName = "admin";
        device.loginPsw = "";
        return device;
    }

    @Test
    public void lanDeviceStaysFindableWhenTheCallerEditsTheReturnedList() {
        FunSDK.addLanDevice("XM-LAN-1", "admin", "");
        support.requestLanDeviceList();
        List<FunDevice> found = support.getLanDeviceList();
        found.clear(); // XmCameraDevice drops the serials it already has
        // The device is still found after clear, so the list handed out must not be FunSupport's
        // own record.
        assertEquals("XM-LAN-1", support.findDeviceBySn("XM-LAN-1").devSn);
    }

    @Test
    public void loggedInDeviceIsFoundWithoutASearch() {
        FunSDK.addLanDevice("XM-LOGIN-1", "admin", "");
        FunDevice device = device("XM-LOGIN-1");
        support.registerOnFunDeviceOptListener((OnFunDeviceOptListener) activity);
        // The login result reaches the test through the registered option listener.
        support.requestDeviceLogin(device);
        assertTrue(calls.contains("onDeviceLoginSuccess"));
        // assertSame means the lookup returns the very object that logged in, with no search
        // having run.
        assertSame(device, support.findDeviceBySn("XM-LOGIN-1"));
    }

    @Test
    public void mirrorAndFlipSetAreReadBack() {
        FunSDK.addLanDevice("XM-CFG-1", "admin", "");
        FunDevice device = device("XM-CFG-1");
        support.registerOnFunDeviceOptListener((OnFunDeviceOptListener) activity);
        support.requestDeviceLogin(device);
        CameraParam param = new CameraParam();
        param.setPictureMirror(true);
        param.setPictureFlip(false);
        // Writes mirror on and flip off to the device.
        support.requestDeviceSetConfig(device, param);

        FunDevice again = device("XM-CFG-1"); // a fresh object: the value comes from the device
        support.requestDeviceConfig(again, CameraParam.CONFIG_NAME, 0);
        assertTrue(calls.contains("onDeviceGetConfigSuccess"));
        // The read stores the config on again, and checkConfig returns it for the cast to
        // CameraParam.
        CameraParam read = (CameraParam) again.checkConfig(CameraParam.CONFIG_NAME);
        assertTrue(read.getPictureMirror());
        assertFalse(read.getPictureFlip());
    }
}

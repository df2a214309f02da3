package com.elneria.tfzniot.utils.linxin;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Joins the phone to a given Wi-Fi network; getSSID() reads the network it is on. */
public class WifiAutoConnectManager {
    public enum WifiCipherType {
        WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    private static WifiManager wifiManager;

    public WifiAutoConnectManager(WifiManager wifiManager) {
        WifiAutoConnectManager.wifiManager = wifiManager;
    }

    /** The current network's SSID without quotes, or null when unknown. */
    public static String getSSID() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? null : info.getSSID().replace("\"", "");
    }

    /** Turns Wi-Fi on, joins ssid and reports whether the phone is on it within timeoutMs. */
    public boolean connect(String ssid, String pwd, WifiCipherType type, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        while (!wifiManager.isWifiEnabled()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(500);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + pwd + "\"";
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        if (netId < 0 || !wifiManager.enableNetwork(netId, true)) {
            return false;
        }
        while (!ssid.equals(getSSID())) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(500);
        }
        return true;
    }
}

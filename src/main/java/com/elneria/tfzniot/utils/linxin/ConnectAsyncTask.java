/*
 * Runs WifiAutoConnectManager.connect off the main thread. setWifiManager must be called before
 * execute, because doInBackground uses the manager it creates. The listener, if set, gets success
 * or fail on the main thread.
 */
package com.elneria.tfzniot.utils.linxin;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

/** Joins a Wi-Fi network in the background and reports the result on the main thread. */
public class ConnectAsyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * A single 30 s budget covers both switching Wi-Fi on and waiting to join the network.
     */
    private static final long TIMEOUT_MS = 30000;

    private final String ssid;
    private final String pwd;
    private final WifiAutoConnectManager.WifiCipherType type;
    private WifiAutoConnectManager manager;
    private OnConnectCompleteListener listener;

    public ConnectAsyncTask(String ssid, String pwd, WifiAutoConnectManager.WifiCipherType type) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.type = type;
    }

    public void setWifiManager(WifiManager wifiManager) {
        manager = new WifiAutoConnectManager(wifiManager);
    }

    public void setOnConnectCompleteListener(OnConnectCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            return manager.connect(ssid, pwd, type, TIMEOUT_MS);
        } catch (InterruptedException | SecurityException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (listener == null) {
            return;
        }
        if (connected) {
            listener.success();
        } else {
            listener.fail();
        }
    }
}

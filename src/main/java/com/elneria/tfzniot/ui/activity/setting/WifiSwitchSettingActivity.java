/*
 * Shows the nearby Wi-Fi networks whose SSID starts with "SX". When one is tapped, it joins that
 * network with a fixed password and opens WifiDevConfigWifiActivity with the SSID. initView builds
 * the list and its adapter with the tap handler. initData and onResume both call refreshWifiList,
 * which turns Wi-Fi on if needed, requests a scan and loads the scan results WifiManager currently
 * holds into the adapter. Because startScan only requests a scan, the list shows the results
 * available at call time, not those of the scan just started.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.SimpleItemAdapter;
import com.elneria.tfzniot.utils.linxin.OnConnectCompleteListener;
import com.elneria.tfzniot.utils.linxin.WifiDeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  WIFI界面
 */
public class WifiSwitchSettingActivity extends BaseActivity {


    ListView itemList;
    SimpleItemAdapter adapter;
    /**
     * Starts empty and is handed to the adapter in initView; refreshWifiList replaces it with a
     * new list on each call.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    Handler simpleHandler = new Handler();

    @Override
    public void initView() {
        this.setContentView(R.layout.setting_wifi_switch_setting_list);
        this.itemList = ((ListView) this.findViewById(R.id.item_list));
        this.adapter = new SimpleItemAdapter(this, this.dataList);
        this.adapter.setOnItemClickListener(new SimpleItemAdapter.OnClickListener() {
            @Override
            public void onClick(View v, final Map<String, String> dev) {
                // The dialog stays up until one of the two connect callbacks closes it.
                WifiSwitchSettingActivity.this.showMyProgressDialog("正在连接设备，请稍等...");
                WifiDeviceUtil.wifiDeviceConnect((String) dev.get("ssid"), "1234567890", new OnConnectCompleteListener() {
                    @Override
                    public void success() {
                        WifiSwitchSettingActivity.this.closeMyProgressDialog();
                        WifiSwitchSettingActivity.this.showRightPopToast(WifiSwitchSettingActivity.this.topLayout, "连接设备成功", Color.GREEN);
                        Bundle bundle = new Bundle();
                        bundle.putString("ssid", (String) dev.get("ssid"));
                        WifiSwitchSettingActivity.this.jumpToPage(WifiDevConfigWifiActivity.class, bundle, false);
                    }

                    @Override
                    public void fail() {
                        WifiSwitchSettingActivity.this.closeMyProgressDialog();
                        Toast.makeText(WifiSwitchSettingActivity.this, "连接设备失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        this.itemList.setAdapter(this.adapter);
    }

    @Override
    public void initData() {
        this.refreshWifiList((View) null);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the list is rebuilt from the latest scan results
        // before the base class resumes.
        this.refreshWifiList((View) null);
        super.onResume();
    }

    //刷新Wifi列表
    public void refreshWifiList(View v) {
        // Uses the application context; "wifi" is the Wi-Fi service name. The method requires
        // initView to have created the adapter first, since its last step calls it.
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService("wifi");
        if (wifiManager != null) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            wifiManager.startScan();
            List<ScanResult> wifiList = wifiManager.getScanResults();
            this.dataList = new ArrayList<>();
            if (wifiList != null) {
                for (int i = 0; i < wifiList.size(); ++i) {
                    ScanResult result = wifiList.get(i);
                    // Only "SX" networks are kept, and the SSID serves both as the shown label and
                    // as the value used to connect.
                    if (result.SSID.startsWith("SX")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("label", result.SSID);
                        map.put("ssid", result.SSID);
                        this.dataList.add(map);
                    }
                }
            }

            // Called even when no network matched, in which case it passes an empty list.
            this.adapter.replaceAll(this.dataList);
        }
    }

    public void back(View v) {
        this.onBackPressed();
    }
}

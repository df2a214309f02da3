/*
 * Scans Wi-Fi and lists only networks whose SSID starts with "SX". On a tap it connects to that
 * network through WifiDeviceUtil.wifiDeviceConnect. On success it opens WifiDevConfigWifiActivity
 * with the SSID as the "ssid" extra, and that screen checks the same prefix. The list is rebuilt
 * in initData and again on every onResume, so it is refreshed when the user returns from the next
 * screen.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.content.Context;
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

public class WifiDevListActivity extends BaseActivity {

    ListView itemList;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    SimpleItemAdapter adapter;

    Handler simpleHandler = new Handler();

    @Override
    public void initView() {
        setContentView(R.layout.setting_wifi_dev_list);

        itemList = (ListView) findViewById(R.id.item_list);


        adapter = new SimpleItemAdapter(WifiDevListActivity.this, dataList);
        adapter.setOnItemClickListener(new SimpleItemAdapter.OnClickListener() {
            @Override
            public void onClick(View view, final Map<String, String> item) {
                showMyProgressDialog("正在连接设备，请稍等...");

                // The same fixed key is used for every device network that is tapped.
                WifiDeviceUtil.wifiDeviceConnect(item.get("ssid"), "1234567890", new OnConnectCompleteListener() {
                    @Override
                    public void success() {
                        closeMyProgressDialog();
                        showRightPopToast(topLayout, "连接设备成功", Color.GREEN);

                        Bundle bundle = new Bundle();
                        bundle.putString("ssid", item.get("ssid"));
                        // The SSID goes under "ssid", the key WifiDevConfigWifiActivity reads in
                        // initView. The false argument is passed through to jumpToPage unchanged.
                        jumpToPage(WifiDevConfigWifiActivity.class, bundle, false);
                    }

                    @Override
                    public void fail() {
                        closeMyProgressDialog();
                        Toast.makeText(WifiDevListActivity.this, "连接设备失败",Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        itemList.setAdapter(adapter);

    }

    @Override
    public void initData() {
        refreshWifiList(null);
    }

    @Override
    protected void onResume() {
        // Rescans whenever the screen comes back to the foreground, for example after returning
        // from the configuration screen.
        refreshWifiList(null);
        super.onResume();
    }

    public void refreshWifiList(View view) {

        WifiManager m = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (m != null) {
            if (!m.isWifiEnabled()) {
                // Wi-Fi is switched on if it is off, so that the scan below can run.
                m.setWifiEnabled(true);
            }

            m.startScan();

            List<ScanResult> listb = m.getScanResults();

            // A new list replaces the old one through replaceAll, so entries from earlier scans do
            // not pile up.
            dataList = new ArrayList<Map<String, String>>();
            if (listb != null){
                for (int k = 0; k < listb.size(); k++) {
                    ScanResult aListb = listb.get(k);
                    // Only the device access points are listed
                    if (aListb.SSID.startsWith("SX")) {
                        // The SSID serves as both the shown label and the value read back on a
                        // tap.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("label", aListb.SSID);
                        map.put("ssid", aListb.SSID);
                        dataList.add(map);
                    }
                }
            }
            adapter.replaceAll(dataList);
        }
    }

    public void back(View view) {
        onBackPressed();
    }

}

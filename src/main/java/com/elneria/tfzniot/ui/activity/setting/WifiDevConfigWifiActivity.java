/*
 * Joins a device to a Wi-Fi network. It scans for nearby networks, lists every SSID and, on a tap,
 * asks for that network's password and passes SSID and password to
 * WifiDeviceUtil.wifiDeviceJoinNet. It expects the device's own SSID, starting with "SX", in the
 * "ssid" extra of the starting intent; without it, a tap only shows an error. On success the
 * screen closes, and on failure it stays open for another attempt.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.SimpleItemAdapter;
import com.elneria.tfzniot.ui.widget.customview.SimpleEditorDlg;
import com.elneria.tfzniot.utils.linxin.OnWifiDeviceJoinNetCompleteListener;
import com.elneria.tfzniot.utils.linxin.WifiDeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDevConfigWifiActivity extends BaseActivity {

    ListView itemList;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    SimpleItemAdapter adapter;

    Handler simpleHandler = new Handler();

    /**
     * Stays null when the starting intent has no extras.
     */
    String wifiDevSSID = null;

    @Override
    public void initView() {
        setContentView(R.layout.setting_wifi_dev_list);

        itemList = (ListView) findViewById(R.id.item_list);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            wifiDevSSID = intent.getStringExtra("ssid");
        }


        adapter = new SimpleItemAdapter(WifiDevConfigWifiActivity.this, dataList);
        adapter.setOnItemClickListener(new SimpleItemAdapter.OnClickListener() {
            @Override
            public void onClick(View view, final Map<String, String> item) {
                // The check runs on each tap, not at start, so the network list still shows even
                // when the extra is missing or wrong.
                if (wifiDevSSID == null || !wifiDevSSID.startsWith("SX")){
                    Toast.makeText(WifiDevConfigWifiActivity.this,"参数异常，请返回重试",Toast.LENGTH_LONG).show();
                    return;
                }
                final SimpleEditorDlg simpleEditorDlg = new SimpleEditorDlg(
                        WifiDevConfigWifiActivity.this, "输入Wifi密码");

                simpleEditorDlg.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        simpleEditorDlg.dismiss();
                    }
                });
                simpleEditorDlg.setOnOkListener(new SimpleEditorDlg.OnDlgOkListener() {
                    @Override
                    public void onClick(View v, String content) {
                        // WPA passwords need at least 8 characters
                        if (content != null && content.length() >= 8) {
                            // This progress dialog is closed by both the success and the fail
                            // callback.
                            showMyProgressDialog("正在配网，请稍等...");
                            WifiDeviceUtil.wifiDeviceJoinNet(item.get("ssid"), content, new OnWifiDeviceJoinNetCompleteListener() {
                                @Override
                                public void success() {
                                    closeMyProgressDialog();
                                    Toast.makeText(WifiDevConfigWifiActivity.this, "配网成功",Toast.LENGTH_LONG).show();
                                    // Passing null works because back ignores its view argument.
                                    back(null);
                                }

                                @Override
                                public void fail() {
                                    closeMyProgressDialog();
                                    Toast.makeText(WifiDevConfigWifiActivity.this, "配网失败，请检查密码是否正确",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // The dialog is dismissed in every case. A password shorter than 8
                        // characters is therefore dropped without any message and no join is
                        // attempted.
                        simpleEditorDlg.dismiss();
                    }
                });
                simpleEditorDlg.showPopupWindow();
            }
        });
        itemList.setAdapter(adapter);

    }

    @Override
    public void initData() {
        refreshWifiList(null);
    }

    /**
     * Takes a View so it can serve as a click handler from the layout, while initData calls it
     * with null.
     */
    public void refreshWifiList(View view) {

        WifiManager m = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (m != null) {
            if (!m.isWifiEnabled()) {
                // Wi-Fi is switched on first if it is off, since scanning needs it.
                m.setWifiEnabled(true);
            }

            m.startScan();

            // startScan only starts a scan, and getScanResults returns the latest completed
            // results, so a fresh scan may not show until refresh is pressed again.
            List<ScanResult> listb = m.getScanResults();

            // A new list is built each time and handed to replaceAll. Every result is kept, so one
            // SSID seen from several access points appears more than once.
            dataList = new ArrayList<Map<String, String>>();
            if (listb != null){
                for (int k = 0; k < listb.size(); k++) {
                    ScanResult aListb = listb.get(k);

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("label", aListb.SSID);
                    map.put("ssid", aListb.SSID);
                    dataList.add(map);
                }
            }
            adapter.replaceAll(dataList);
        }
    }

    public void back(View view) {
        onBackPressed();
    }

}

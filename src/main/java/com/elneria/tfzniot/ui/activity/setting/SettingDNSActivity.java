/*
 * Lets the user type an IPv4 address, checks it, packs it into four bytes and sends it through
 * ApiClient as a DNS setting request. The reply comes back to MyHandler under SET_DNS. initView
 * must run before toSettingDNS, because it creates the handler and finds the text field and the
 * top layout that the toasts attach to. When the reply arrives, a success popup is shown and the
 * activity finishes one second later.
 */
package com.elneria.tfzniot.ui.activity.setting;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ToolUtil;

public class SettingDNSActivity extends BaseActivity {
    /**
     * Message code given to settingDNSReq and matched in MyHandler, so the two uses must stay the
     * same value.
     */
    public static final int SET_DNS = 0x50003;

    EditText dnsText;

    @Override
    public void initView() {
        setContentView(R.layout.setting_dns);
        handler = new MyHandler();

        dnsText = (EditText) findViewById(R.id.serverip_text);

        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
    }

    @Override
    public void initData() {

    }

    public void toSettingDNS(View view) {

        if (StringUtils.isEmpty(dnsText.getText().toString())) {
            showRightPopToast(topLayout, "请输入IP", Color.GREEN);
            return;
        }
        // Both checks return before the progress dialog is shown, so an empty or rejected entry
        // leaves no dialog open.
        if (!ToolUtil.isLegalIP(dnsText.getText().toString())) {
            showRightPopToast(topLayout, "无效的IP", Color.GREEN);
            return;
        }

        showProgressDialog("设置服务器DNS");
        // Each octet as a two-digit hex string, then packed into 4 bytes
        String[] ips = dnsText.getText().toString().split("\\.");
        // Reading ips[0] to ips[3] and calling parseInt assume four numeric parts, which is the
        // form the isLegalIP check above is there to screen.
        String ipx1 = Integer.toHexString(Integer.parseInt(ips[0]));
        // Pads single-digit hex to two digits, e.g. 10 gives "a" and then "0a", so each octet adds
        // exactly two characters and the joined string has eight.
        if (ipx1.length() < 2) {
            ipx1 = "0" + ipx1;
        }
        String ipx2 = Integer.toHexString(Integer.parseInt(ips[1]));
        if (ipx2.length() < 2) {
            ipx2 = "0" + ipx2;
        }
        String ipx3 = Integer.toHexString(Integer.parseInt(ips[2]));
        if (ipx3.length() < 2) {
            ipx3 = "0" + ipx3;
        }
        String ipx4 = Integer.toHexString(Integer.parseInt(ips[3]));
        if (ipx4.length() < 2) {
            ipx4 = "0" + ipx4;
        }
        byte[] iphex = BoniApplication.hexStringToBytes(ipx1 + ipx2 + ipx3 + ipx4);
        // A connectType of 4098 sends to netHost and netRemoteport, and any other value sends to
        // host and remoteport. hostport, zk and the address bytes are the same in both calls.
        if (Constants.getInstance().connectType == 4098) {
            ApiClient.settingDNSReq(handler, SET_DNS, application.netHost, application.netRemoteport, application.hostport, zk, iphex);
        } else {
            ApiClient.settingDNSReq(handler, SET_DNS, application.host, application.remoteport, application.hostport, zk, iphex);
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_DNS:
                    showRightPopToast(topLayout, "DNS设置成功", Color.GREEN);
                    // The one-second delay keeps the success popup on screen. Then any popup is
                    // dismissed before finish() closes the activity.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mPopup != null) {
                                mPopup.dismiss();
                            }
                            finish();
                        }
                    }, 1000);
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Shows a two-button control panel for one device passed in through the launching Intent, and in
 * pattern-edit mode lets the user confirm and return a result to the caller. initData reads the
 * device, the pattern and the edit flag from the extras, maps key codes to the buttons and sends a
 * brightness query whose reply reaches the handler as GET_LIGHT_BRIGHT. initView has to run before
 * initData, because initData writes into the views it finds and passes on the handler it creates.
 * Static helpers pack a long into 2 big-endian or 4 little-endian bytes.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.logic.request.inner.InnerLightGetBrightReq;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;

import java.util.HashMap;

public class TGQRCPanelActivity extends BaseActivity {
    private final String TAG = "TGQRCPanelActivity";
    Button openBtn;
    Button closeBtn;
    private Button lastSelectedView;
    private final int LIGHT_CMD_SEND_FINISH = 1003;
    /**
     * Message code that the brightness request's reply carries when it reaches the handler.
     */
    public static final int GET_LIGHT_BRIGHT = 0X1001;
    /**
     * Result code that toSaveDev hands back to the calling activity.
     */
    public static final int PATTERN_RESULT_CODE=10002;
    /**
     * Holds the "recstr" entry from the map returned by the last sendPhoneReq call.
     */
    public String recstr;
    TextView devNameText;
    Bundle data;
    DevInfo devInfo;
    Button statusBtn;
    View topLayout;

    private boolean isEditPattern;
    private SceneInfo pattern;
    /**
     * Maps key codes to their buttons: 0x01 to open and 0x03 to close; filled in initData.
     */
    HashMap<Integer, Button> keyBtnMap = new HashMap<Integer, Button>();

    @Override
    public void initView() {
        setContentView(R.layout.tgq_config_dev);
        // The handler has to exist before initData, which passes it to the brightness request.
        handler = new MyHandler();

        closeBtn = (Button) findViewById(R.id.close_btn);
        openBtn = (Button) findViewById(R.id.open_btn);
        topLayout = findViewById(R.id.top_rlayout);
        statusBtn = (Button) findViewById(R.id.status_btn);
        devNameText = (TextView) findViewById(R.id.dev_name);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            // The name is shown only when the extras carried a device.
            if (devInfo != null) {
                devNameText.setText(devInfo.deviceName);
            }
            pattern = (SceneInfo) data.getSerializable("pattern");
            isEditPattern = data.getBoolean("isEditPattern", false);
        }

        // Edit mode shows the status button and relabels it as the save button.
        if (isEditPattern) {
            statusBtn.setText("保存");
            statusBtn.setVisibility(View.VISIBLE);
        }

        keyBtnMap.put(0x01, openBtn);
        keyBtnMap.put(0x03, closeBtn);
        // When connectType equals 4098 the query goes to netHost and netRemoteport, otherwise to
        // host and remoteport; the other arguments are the same.
        if (Constants.getInstance().connectType == 4098) {
            new InnerLightGetBrightReq(devInfo, handler, GET_LIGHT_BRIGHT, application.netHost, application.netRemoteport, application.hostport, zk, devInfo.deviceCode, devInfo.deviceRouteIndex,devInfo.deviceStorageIndex,devInfo.deviceIp).sendRequest();
        }else {
            new InnerLightGetBrightReq(devInfo, handler, GET_LIGHT_BRIGHT, application.host, application.remoteport, application.hostport, zk, devInfo.deviceCode, devInfo.deviceRouteIndex,devInfo.deviceStorageIndex,devInfo.deviceIp).sendRequest();
        }

    }

    /**
     * Messages are only passed on to CommonHandler, so the GET_LIGHT_BRIGHT reply is not handled
     * by this class.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }

    /**
     * Acts only in edit mode: it returns the device's room id under "roomId" with
     * PATTERN_RESULT_CODE and closes. Outside edit mode the tap does nothing.
     */
    public void toSaveDev(View v) {
        if (isEditPattern) {
            Intent data = new Intent();
            Bundle b = new Bundle();
            b.putLong("roomId", devInfo.roomId);
            data.putExtras(b);
            setResult(PATTERN_RESULT_CODE, data);
            finish();
        }
    }

    public void keyOpen(View v) {

    }

    public void keyClose(View v) {

    }

    /**
     * Sends one command for all routes of deviceId, with one entry per route in value. It returns
     * silently when no dam key has been negotiated, and the reply arrives as
     * LIGHT_CMD_SEND_FINISH.
     */
    private void conPressLightKeylogic(String deviceId, String[] value, String ip) {
        if (application.getDamKey() == null) {
            return;
        }
        if (Constants.getInstance().connectType == 4098) {
            ApiClient.innerLightOperatorAllCmd(handler, LIGHT_CMD_SEND_FINISH, application.netHost, application.netRemoteport, application.hostport,
                    zk, deviceId, value, ip);
        } else {
            ApiClient.innerLightOperatorAllCmd(handler, LIGHT_CMD_SEND_FINISH, application.host, application.remoteport, application.hostport,
                    zk, deviceId, value, ip);

        }
    }

    /**
     * Keeps the low 16 bits, high byte first, by filling from the last index backwards; 0x1234
     * gives {0x12, 0x34}, and 0x12345 gives {0x23, 0x45} because the higher bits are dropped.
     */
    public static byte[] longToByte2(long number) {

        long temp = number;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = new Long(temp & 0xff).byteValue();
            // 将最高位保存在最低位

            temp = temp >> 8;
            // 向右移8位
        }
        return b;
    }

    /**
     * Stores only the "recstr" entry of the map that SocketClient returns for this send; the fixed
     * 5000 is passed along with the caller's timeOut.
     */
    public void sendPhoneReq(byte[] phone, String desIP, int port, int timeOut, String flag) {
        recstr = (String) SocketClient.getInstance().sendAndReceice(phone, desIP, port, timeOut, 5000, flag).get("recstr");
    }

    /**
     * Low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}, and bits above 32 are dropped.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();
            // 将最低位保存在最低位

            temp = temp >> 8;
            // 向右移8位
        }
        return b;
    }

    /**
     * Button handler that closes the screen.
     */
    public void back(View v) {
        finish();
    }
}

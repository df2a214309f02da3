/*
 * Shows a curtain remote with open, stop and close buttons for the device passed in the launching
 * intent, and turns each press into an encrypted UDP frame sent on a background thread. A press
 * goes pressCurtainKeyLogic → sendCmd, which packs a fixed hex command and its CRC16 into a
 * seven-byte body, encrypts it with the application's dam key, prefixes a header and a two-byte
 * length, and sends it through sendPhoneReq. The reply lands in the shared recstr field; a
 * matching reply type makes studyReading read one more packet, check its CRC and decrypt it. In
 * pattern-edit mode, initData highlights stored buttons and toSaveDev returns the selection to the
 * caller.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.CRC16;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 窗帘遥控面板
 *
 */
public class DoyaCurtainRCPanelActivity extends BaseActivity {
    /**
     * Result code set by toSaveDev so the calling screen can recognise a returned pattern
     * selection.
     */
    public static final int PATTERN_RESULT_CODE = 10002;

    private final String TAG = "CurtainRCPanelActivity";

    /**
     * Passed as the what argument of sendCmd for every key press, and from there into
     * studyReading.
     */
    private final int LIGHT_CMD_SEND_FINISH = 1003;

    Button openBtn, closeBtn, stopBtn;
    TextView devNameText;
    View topLayout;
    Button statusBtn;
    DevInfo devInfo;

    Bundle data;

    private boolean isEditPattern;

    private SceneInfo pattern;

    /**
     * Function-to-scene links handed back to the caller by toSaveDev under the key
     * curtainConFuncs.
     */
    ArrayList<AssFuncScene> curtainConFuncs = new ArrayList<AssFuncScene>();

    /**
     * Maps a function code to its button: 1 open, 2 stop, 3 close, the same codes keyOpen, keyStop
     * and keyClose pass to pressCurtainKeyLogic.
     */
    HashMap<Integer, Button> keyBtnMap = new HashMap<Integer, Button>();

    @Override
    public void initView() {
        setContentView(R.layout.curtain_config_dev);
        // The handler must exist before any send, because the send thread posts message 0 to it
        // when no usable reply arrives.
        handler = new MyHandler();
        closeBtn = (Button) findViewById(R.id.close_btn);
        openBtn = (Button) findViewById(R.id.open_btn);
        stopBtn = (Button) findViewById(R.id.stop_btn);
        topLayout = findViewById(R.id.top_rlayout);
        statusBtn = (Button) findViewById(R.id.status_btn);
        devNameText = (TextView) findViewById(R.id.dev_name);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Without extras, devInfo and pattern stay null and isEditPattern stays false, so the edit
        // branch below is skipped.
        if (intent.getExtras() != null) {
            data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            if (devInfo != null) {
                devNameText.setText(devInfo.deviceName);
            }
            pattern = (SceneInfo) data.getSerializable("pattern");
            isEditPattern = data.getBoolean("isEditPattern", false);
        }
        // The map is filled before the edit branch because that branch looks buttons up by the
        // function code read from the database.
        keyBtnMap.put(1, openBtn);
        keyBtnMap.put(2, stopBtn);
        keyBtnMap.put(3, closeBtn);
        if (isEditPattern) {
            statusBtn.setText("保存");
            statusBtn.setVisibility(View.VISIBLE);
            // Edit mode reads pattern.sceneId and devInfo.deviceId with no null check, so a caller
            // setting isEditPattern must also pass both pattern and dev_info.
            ArrayList<AssFuncScene> afsList = DBManager.getInstance()
                    .qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
            Logg.e("SPOON", afsList.size() + "  ---------------");
            for (AssFuncScene afs : afsList) {
                FuncInfo afsFuncInfo = DBManager.getInstance().qryFuncById(
                        afs.funcId);
                // Functions whose code is not 1, 2 or 3 are ignored; each match is drawn pressed
                // and tagged with its link record, and lastSelectedView ends on the last match in
                // list order.
                if (keyBtnMap.get(afsFuncInfo.funcCode) != null) {
                    keyBtnMap.get(afsFuncInfo.funcCode).setBackgroundResource(
                            R.drawable.btn_rect_bg_press);
                    lastSelectedView = keyBtnMap.get(afsFuncInfo.funcCode);
                    lastSelectedView.setTag(afs);
                }
            }
        }
    }

    /**
     * Outside edit mode this does nothing; otherwise it returns curtainConFuncs with the device's
     * room and device ids under PATTERN_RESULT_CODE and closes the screen.
     */
    public void toSaveDev(View view) {
        if (isEditPattern) {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putSerializable("curtainConFuncs", curtainConFuncs);
            data.putLong("roomId", devInfo.roomId);
            data.putLong("deviceId", devInfo.deviceId);
            intent.putExtras(data);
            setResult(PATTERN_RESULT_CODE, intent);
            finish();
        }
    }

    private Button lastSelectedView;

    public void keyOpen(View view) {
        pressCurtainKeyLogic(devInfo, 1);
    }

    public void keyClose(View view) {
        pressCurtainKeyLogic(devInfo, 3);
    }

    public void keyStop(View view) {
        pressCurtainKeyLogic(devInfo, 2);
    }

    /**
     * Sends nothing until the application holds a dam key, since sendCmd encrypts the body with
     * it; the devInfo argument is not read.
     */
    public void pressCurtainKeyLogic(DevInfo devInfo, int keyCode) {
        if (application.getDamKey() != null) {
            String content = "";
            switch (keyCode) {
                case 1:
                    // 打开
                    content = "5500000301";
                    break;
                case 2:
                    // 停止
                    content = "5500000303";
                    break;
                case 3:
                    // 关闭
                    content = "5500000302";
                    break;
            }
            // Connection type 4098 sends to the net host and net remote port, any other type to
            // the local host and remote port; the local port is hostport in both cases.
            if (Constants.getInstance().connectType == 4098) {
                sendCmd(LIGHT_CMD_SEND_FINISH,
                        application.netHost, application.netRemoteport,
                        application.hostport, zk, null, null, content,
                        content);
            } else {
                sendCmd(LIGHT_CMD_SEND_FINISH,
                        application.host, application.remoteport,
                        application.hostport, zk, null, null, content,
                        content);
            }

        }
    }

    public void sendCmd(final int what, final String host,
                        final int sendport, final int localport, ZK zk, String innerAdress, String outerAdress, String cmd, String hexStringContent) {

        // Frame header; in connection type 4098 index 10 is replaced by the byte parsed below and,
        // when a serial number is set, its bytes are copied from index 9, so a two-byte serial
        // also overwrites index 10.
        byte[] frontcmd = {1, 1, 0, 0, 5, -1, 37, -128, 0, 8, 0};
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }

        if (TextUtils.isEmpty(hexStringContent)) {
            // Single-digit addresses are left-padded with 0 so each parses as one whole byte, e.g.
            // "5" becomes "05".
            if (innerAdress.length() < 2) {
                innerAdress = "0" + innerAdress;
            }
            if (outerAdress.length() < 2) {
                outerAdress = "0" + outerAdress;
            }
            BoniApplication.hexStringToBytes(innerAdress);
            BoniApplication.hexStringToBytes(outerAdress);
        }
        // Seven-byte bodies: a five-byte content fills indices 0–4 and the CRC takes the last two
        // slots, low byte at index 5 and high byte at index 6.
        byte[] data = {1, 80, 1, 1, 0, 0, 94};
        byte[] controlData = {1, 80, 1, 1, 0, 0, 94};
        byte[] injectRemoteBody;
        // pressCurtainKeyLogic passes the same string as cmd and hexStringContent, so key presses
        // take this branch.
        if (!TextUtils.isEmpty(cmd)) {
            Logg.d(TAG, "send cmd");
            // 模拟遥控发送得控制数据
            if (!TextUtils.isEmpty(hexStringContent)) {
                byte[] sdas = BoniApplication.hexStringToBytes(hexStringContent);
                // The CRC is left-padded to four hex digits so it parses into two bytes; e.g.
                // 0x3C5 gives "3c5", padded to "03c5", and 0x1A2B gives bytes {0x1A, 0x2B}, stored
                // as controlData[5]=0x2B and controlData[6]=0x1A.
                int crcInt = CRC16.calcCrc16(sdas);
                String hexString = Integer.toHexString(crcInt);
                if (hexString.length() == 3) {
                    hexString = "0" + hexString;
                } else if (hexString.length() == 2) {
                    hexString = "00" + hexString;
                }
                Logg.d(TAG, "hexString = " + hexString);
                byte[] crcValue = BoniApplication.hexStringToBytes(hexString);
                Logg.d(TAG, "crcData.length = " + crcValue.length);
                System.arraycopy(sdas, 0, controlData, 0, sdas.length);
                System.arraycopy(crcValue, 0, controlData, 6, 1);
                if (crcValue.length > 1) {
                    System.arraycopy(crcValue, 1, controlData, 5, 1);
                }
            }

            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(controlData));
            // 加密模拟遥控数据
            injectRemoteBody = zk.encrypt(controlData, controlData.length, BoniApplication.getInstance().getDamKey());
        } else {
            // 模拟遥控发送得控制数据
            if (!TextUtils.isEmpty(hexStringContent)) {
                // Same CRC packing as above, written into data instead of controlData.
                byte[] sdas = BoniApplication.hexStringToBytes(hexStringContent);
                int crcInt = CRC16.calcCrc16(sdas);
                String hexString = Integer.toHexString(crcInt);
                if (hexString.length() == 3) {
                    hexString = "0" + hexString;
                } else if (hexString.length() == 2) {
                    hexString = "00" + hexString;
                }
                Logg.d(TAG, "hexString = " + hexString);
                byte[] crcValue = BoniApplication.hexStringToBytes(hexString);
                Logg.d(TAG, "crcData.length = " + crcValue.length);
                System.arraycopy(sdas, 0, data, 0, sdas.length);
                System.arraycopy(crcValue, 0, data, 6, 1);
                if (crcValue.length > 1) {
                    System.arraycopy(crcValue, 1, data, 5, 1);
                }
            }

            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));
            // 加密模拟遥控数据
            injectRemoteBody = zk.encrypt(data, data.length, BoniApplication.getInstance().getDamKey());
        }

        // 数据长度位,两位
        byte[] injectRemoteLen = ZK.shortToBytesG((short) injectRemoteBody.length);

        // Header, two-byte body length and encrypted body are joined in that order, then
        // zk.getSendBytes builds the final send buffer from them.
        byte[] tempBytes = ZK.byteMerger3(frontcmd, injectRemoteLen, injectRemoteBody);

        final byte[] sendBytes = zk.getSendBytes(tempBytes,
                tempBytes.length);
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(sendBytes));
        // The blocking send and receive run off the UI thread; locking on the activity makes
        // concurrent presses queue, so one thread's reply in recstr is read before another thread
        // overwrites it.
        new Thread() {
            @Override
            public void run() {
                synchronized (DoyaCurtainRCPanelActivity.this) {
                Logg.e(TAG, "before send ----------");
                // Waits up to 5000 ms for a reply, passing 6f as the expected reply type.
                sendPhoneReq(sendBytes,
                        host, sendport,
                        localport, "6f");
                Logg.e(TAG, recstr + "----------");
                if (recstr != null) {
                    // Hex characters 10–11 are the sixth reply byte; a 6f reply leads to reading
                    // one more packet, while any other type or no reply posts message 0 to the
                    // handler.
                    if (recstr.substring(10, 12).equalsIgnoreCase("6f")) {
                        studyReading(what);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
                }
            }
        }.start();
    }

    /**
     * 发送命令后接收到返回
     *
     * @param what
     */
    private void studyReading(int what) {
        // Sleeps 500 ms, then blocks on the shared SocketClient socket for one more datagram of up
        // to 150 bytes; a receive error is only printed and parsing then runs on the buffer as it
        // stands.
        byte[] buff = new byte[150];
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);
        try {
            Thread.sleep(500);
            DatagramSocket socket = SocketClient.socket;
            socket.receive(packetByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packetByte != null) {
            try {
                byte[] recbyte = packetByte.getData();
                packetByte.getLength();
                // The whole 150-byte buffer is converted, not just the received length, and the
                // result replaces recstr.
                recstr = BoniApplication.bytesToHexString(recbyte);
                Logg.e(TAG, recstr);
                String packetTrue = recstr.substring(10, 12);
                // Only type 81 replies are parsed: hex characters 32–35 give the body length in
                // bytes, the body starts at character 36, and the next four characters are the CRC
                // over characters 10 to the body end; for length 0x0010 the body is characters
                // 36–67 and the CRC 68–71.
                if (packetTrue.equalsIgnoreCase("81")) {
                    // 校验CRC后解密数据
                    int len2 = Integer.parseInt(recstr.substring(32, 36), 16);
                    String crc = recstr.substring(len2 * 2 + 36,
                            len2 * 2 + 36 + 4);
                    String crcStr = recstr.substring(10, len2 * 2 + 36);
                    byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                    String crcCheck = BoniApplication.bytesToHexString(
                            application.zk.getcrc(crcByte, crcByte.length));
                    // The body is decrypted with the dam key only when the received CRC equals the
                    // one zk computes; the plain text is only logged.
                    if (crc.equalsIgnoreCase(crcCheck)) {
                        String mingStr = recstr.substring(36,
                                len2 * 2 + 36);
                        Logg.e(TAG, "mingStr = " + mingStr);
                        byte[] cipherByte = BoniApplication
                                .hexStringToBytes(mingStr);
                        byte[] temp = application.zk.decrypt(
                                cipherByte, BoniApplication.hexStringToBytes(mingStr).length, application.getDamKey());
                        String packetData = BoniApplication
                                .bytesToHexString(temp);
                        Logg.d(TAG, " bytesToHexString  " + packetData);
                        TextUtils.isEmpty(packetData);
                    }
                }
            } catch (Exception e) {
                // Any parse failure, such as a reply shorter than the offsets above, posts message
                // 0.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Lowest two bytes of number, most significant first: 0x1234 gives {0x12, 0x34}, and 0x12345
     * keeps only {0x23, 0x45}.
     */
    public static byte[] longToByte2(long number) {
        long temp = number;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = new Long(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    /**
     * Last reply as a hex string, written by sendPhoneReq and again by studyReading, both inside
     * the activity lock on the send thread.
     */
    public String recstr;

    /**
     * Stores the "recstr" entry of SocketClient's result map, which sendCmd treats as possibly
     * null, after sending with a 5000 ms timeout.
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport,
                             int localport, String backType) {
        recstr = (String) SocketClient.getInstance().sendAndReceice(
                phone, host, sendport, localport, 5000, backType).get("recstr");
    }

    /**
     * Lowest four bytes of number, least significant first: 0x12345678 gives {0x78, 0x56, 0x34,
     * 0x12}.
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
     * Passes every message, including message 0 from the send thread, to CommonHandler.
     */
    private class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }

    /**
     * Bound to the back button; closes the screen without setting a result.
     */
    public void back(View view) {
        finish();
    }
}

/*
 * Runs a control panel for one networked heating device: it shows power state, a set temperature
 * kept within 5 to 35, and the measured room temperature, and in pattern-edit mode it records one
 * chosen key instead of sending it. Each request goes through sendCmd, which builds and encrypts a
 * frame with zk and the app's damKey and sends it on a background thread. studyReading then
 * decodes the reply and posts it to MyHandler, which updates the views on the UI thread. Loading
 * chains calls: queryStatus, then invalidateKeyStatus and querySettingTemp, then queryEnv. Key
 * presses, replies and the handler all share currentSettingTemp, isOpen and lastSelectedView.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.CircleProgressBar;
import com.elneria.tfzniot.utils.CRC16;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Key codes 0 to 3 mean power on, power off, temperature up and temperature down. They are stored
 * per device as FuncInfo rows and mapped to the buttons in several switch statements that must
 * stay in step.
 */
public class DevWarmRCPanelActivity extends BaseActivity {

    private final String TAG = "DevWarmRCPanelActivity";

    public static final int RESULT_CODE = 10001;
    public static final int PATTERN_RESULT_CODE = 10002;
    /**
     * These request codes travel as wwhat through sendCmd and studyReading and come back as
     * Message.what in MyHandler. A what of 0 is used for failure, with the request code in arg1,
     * so none of these codes may be 0.
     */
    public static final int QUERY_ENV_TEMP = 0x2001;
    public static final int QUERY_SETTING_TEMP = 0x2008;
    public static final int QUERY_STATUS = 0x2009;
    public static final int POWER = 0x2010;
    public static final int SET_TEMP = 0x2011;
    /**
     * True when the screen was opened to pick a key for a scene; key presses then change icons and
     * airConFuncs instead of sending commands.
     */
    private boolean isEditPattern;
    Bundle data;
    TextView devNameText;
    TextView envTempText;
    TextView envTempTip;
    ImageButton qryTempBtn;
    ImageButton powerBtn;
    ImageButton refreshBtn;
    TextView statusText;
    TextView settingTempText;
    CircleProgressBar settingTempBar;
    ImageButton tempIncBtn;
    ImageButton tempDecBtn;

    /**
     * Scene being edited; it is read only when isEditPattern is true, for its sceneId.
     */
    private SceneInfo pattern;

    /**
     * 设备信息
     */
    DevInfo devInfo;
    /**
     * 设备按键
     */
    ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();

    /**
     * Holds at most one entry, the key picked in edit mode, because each pick clears the list
     * first.
     */
    ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();

    /**
     * Known set temperature, or -1 while unknown; temperature keys ask the device first when it is
     * still -1.
     */
    int currentSettingTemp = -1;

    String roomIrIndex;
    /**
     * Button whose icon is highlighted in edit mode; its tag holds the AssFuncScene for that pick,
     * which is read back to restore its icon later.
     */
    private ImageButton lastSelectedView;//上一次点击的View
    /**
     * Last power state from a status or power reply; it decides whether the power key sends off
     * (1) or on (0).
     */
    boolean isOpen;
    View topLayout;

    /**
     * Filled in order from the static arrays byte0 to byte7. Static fields are set before any
     * instance exists, so the list holds those same array objects.
     */
    public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>() {
        {
            add(byte0);
            add(byte1);
            add(byte2);
            add(byte3);
            add(byte4);
            add(byte5);
            add(byte6);
            add(byte7);
        }
    };

    @Override
    public void initView() {
        // The handler must exist before initData runs, because replies from the send threads are
        // posted to it.
        setContentView(R.layout.dev_warm_config_dev);
        handler = new MyHandler();
        statusText = (TextView) findViewById(R.id.status_text);
        settingTempText = (TextView) findViewById(R.id.setting_temp_text);
        devNameText = (TextView) findViewById(R.id.dev_name);
        qryTempBtn = (ImageButton) findViewById(R.id.qry_temp_btn);
        envTempText = (TextView) findViewById(R.id.env_temp_text);
        envTempTip = (TextView) findViewById(R.id.env_temp_tip);
        powerBtn = (ImageButton) findViewById(R.id.power_btn);
        refreshBtn = (ImageButton) findViewById(R.id.qry_temp_btn);
        tempIncBtn = (ImageButton) findViewById(R.id.temp_inc_btn);

        tempDecBtn = (ImageButton) findViewById(R.id.temp_dec_btn);
        settingTempBar = (CircleProgressBar) findViewById(R.id.setting_temp_bar);
    }

    @Override
    public void initData() {

        // Every extra is optional. Without "dev_info", devInfo stays null, and the DB calls below
        // dereference it.
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            if (devInfo != null) {
                devNameText.setText(devInfo.deviceName);
            }
            roomIrIndex = data.getString("roomIrIndex");
            pattern = (SceneInfo) data.getSerializable("pattern");
            isEditPattern = data.getBoolean("isEditPattern", false);
        }
        // Without a damKey or a dev_key no frame can be encrypted or stored, so nothing is seeded
        // or queried.
        if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key))
            return;

        // Makes sure the four key rows (codes 0 to 3) exist for this device, because
        // pressInfraredKeylogic looks each one up by code and uses the result without a null
        // check.
        FuncInfo FuncInfo = DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId);
        if (FuncInfo == null) {
            //开启
            FuncInfo FuncInfo1 = new FuncInfo(0, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
            DBManager.getInstance().addDevFunc(FuncInfo1);

            //关闭
            FuncInfo1 = new FuncInfo(1, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
            DBManager.getInstance().addDevFunc(FuncInfo1);

            //升温
            FuncInfo1 = new FuncInfo(2, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
            DBManager.getInstance().addDevFunc(FuncInfo1);

            //降温
            FuncInfo1 = new FuncInfo(3, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
            DBManager.getInstance().addDevFunc(FuncInfo1);
        } else {
            FuncInfo FuncInfo1;
            ArrayList<FuncInfo> list = DBManager.getInstance().qryFuncs(devInfo.deviceId);
            // A partial set is dropped and rebuilt in full, so the device ends up with exactly the
            // four codes; with four or more rows nothing changes.
            if (list.size() < 4) {
                DBManager.getInstance().removeDevFunc(devInfo.deviceId);

                //开启
                FuncInfo1 = new FuncInfo(0, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(FuncInfo1);

                //关闭
                FuncInfo1 = new FuncInfo(1, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(FuncInfo1);

                //升温
                FuncInfo1 = new FuncInfo(2, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(FuncInfo1);

                //降温
                FuncInfo1 = new FuncInfo(3, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(FuncInfo1);
            }
        }


        if (isEditPattern) {
        }

        if (devInfo != null) {
            // Shows the neutral "unknown" look before the status reply arrives; a device with no
            // deviceCode keeps that look, since no query is sent.
            rollbackStatus();
            String deviceCode = devInfo.deviceCode;
            Logg.d(TAG, "deviceCode = " + deviceCode);
            if (!TextUtils.isEmpty(deviceCode)) {
                queryStatus(null);
            }
        }
    }

    /**
     * Applies a power state to the views. When the device is on, progress comes from the set
     * temperature, for example 20 gives (20-4)*100/30 = 53, and a value outside 5 to 35 (including
     * the -1 "unknown") gives 0. In edit mode the icon of the key saved for this scene is then
     * re-applied on top, and that button becomes lastSelectedView so a later pick can restore it.
     */
    void invalidateKeyStatus(boolean isOpen) {
        this.isOpen = isOpen;
        if (isOpen) {
            if (currentSettingTemp >= 5 && currentSettingTemp <= 35) {
                settingTempBar.setProgress((currentSettingTemp - 4) * 100 / 30);
            } else {
                settingTempBar.setProgress(0);
            }
            // The power button shows the opposite action: the off icon while on, the on icon while
            // off.
            powerBtn.setImageResource(R.drawable.ic_btn_power_off);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add);
            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);

            statusText.setVisibility(View.GONE);
            settingTempText.setVisibility(View.VISIBLE);
            qryTempBtn.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.GONE);
        } else {
            settingTempBar.setProgress(0);
            powerBtn.setImageResource(R.drawable.ic_btn_power_on);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);

            statusText.setVisibility(View.VISIBLE);
            settingTempText.setVisibility(View.GONE);
            qryTempBtn.setVisibility(View.GONE);
            refreshBtn.setVisibility(View.GONE);
        }

        if (isEditPattern) {
            // funcInfo is used without a null check, so each AssFuncScene here must point to an
            // existing FuncInfo row.
            ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
            for (AssFuncScene afs : afsList) {
                FuncInfo funcInfo = DBManager.getInstance().qryFuncById(afs.funcId);
                switch (funcInfo.funcCode) {
                    case 0:
                        powerBtn.setImageResource(R.drawable.ic_btn_power_on);
                        lastSelectedView = powerBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 1:
                        powerBtn.setImageResource(R.drawable.ic_btn_power_off);
                        lastSelectedView = powerBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 2:
                        tempIncBtn.setImageResource(R.drawable.btn_rc_add);
                        lastSelectedView = tempIncBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 3:
                        tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
                        lastSelectedView = tempDecBtn;
                        lastSelectedView.setTag(afs);
                        break;
                }

            }
        }
    }

    /**
     * Neutral look used before any status is known: power button empty, temperature keys dimmed,
     * both temperature texts hidden, and the query button visible.
     */
    private void rollbackStatus() {
        settingTempBar.setProgress(0);
        powerBtn.setImageResource(R.drawable.ic_btn_power_null);
        refreshBtn.setVisibility(View.VISIBLE);

        tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
        tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
        statusText.setVisibility(View.GONE);
        settingTempText.setVisibility(View.GONE);
        qryTempBtn.setVisibility(View.VISIBLE);
    }


    /**
     * 开关机
     *
     * @param view
     */
    public void power(View view) {
        // Toggles by sending the opposite of the last known state: code 1 (off) when open, code 0
        // (on) otherwise.
        if (isOpen) {
            pressInfraredKeylogic(devInfo, 1);
        } else {
            pressInfraredKeylogic(devInfo, 0);
        }
    }

    /**
     * 升温
     *
     * @param view
     */
    public void tempInc(View view) {
        pressInfraredKeylogic(devInfo, 2);
    }

    /**
     * 降温
     *
     * @param view
     */
    public void tempDec(View view) {
        pressInfraredKeylogic(devInfo, 3);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Static single-byte constants used only to fill roomIrIndexList.
     */
    public static byte[] byte0 = new byte[]{(byte) 0x1c};
    public static byte[] byte1 = new byte[]{(byte) 0x1b};
    public static byte[] byte2 = new byte[]{(byte) 0x1a};
    public static byte[] byte3 = new byte[]{(byte) 0x19};
    public static byte[] byte4 = new byte[]{(byte) 0x18};
    public static byte[] byte5 = new byte[]{(byte) 0x17};
    public static byte[] byte6 = new byte[]{(byte) 0x16};
    public static byte[] byte7 = new byte[]{(byte) 0x15};

    /**
     * 通过红外按键逻辑
     *
     * @param dev
     * @param keyCode 按钮逻辑code
     */
    private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
        if (application.getDamKey() == null) {
            return;
        }
        FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);


        Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
        if (isEditPattern) {
            // Only the latest pick is kept: the list is cleared, and the previous button's icon is
            // reset from the funcCode stored in its tag before the new one is highlighted.
            AssFuncScene assFuncScene = new AssFuncScene(func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0L);
            airConFuncs.clear();
            airConFuncs.add(assFuncScene);
            if (lastSelectedView != null) {
                AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
                //还原上一次选中按钮的图标
                FuncInfo funcInfo = DBManager.getInstance().qryFuncById(tmpCon.funcId);
                switch (funcInfo.funcCode) {
                    case 0:
                        lastSelectedView.setImageResource(R.drawable.ic_btn_power_null);
                        break;
                    case 1:
                        lastSelectedView.setImageResource(R.drawable.ic_btn_power_null);
                        break;
                    case 2:
                        lastSelectedView.setImageResource(R.drawable.btn_rc_add_d);
                        break;
                    case 3:
                        lastSelectedView.setImageResource(R.drawable.btn_rc_reduce_d);
                        break;
                }
            }
            //设置点击按钮图标
            switch (keyCode) {
                case 0:
                    lastSelectedView = powerBtn;
                    lastSelectedView.setImageResource(R.drawable.ic_btn_power_on);
                    break;
                case 1:
                    lastSelectedView = powerBtn;
                    lastSelectedView.setImageResource(R.drawable.ic_btn_power_off);
                    break;
                case 2:
                    lastSelectedView = tempIncBtn;
                    lastSelectedView.setImageResource(R.drawable.btn_rc_add);
                    break;
                case 3:
                    lastSelectedView = tempDecBtn;
                    lastSelectedView.setImageResource(R.drawable.btn_rc_reduce);
                    break;
            }
            // The tag lets the next pick, or invalidateKeyStatus, find which code this button
            // stands for.
            lastSelectedView.setTag(assFuncScene);
        } else {
            String deviceCode = devInfo.deviceCode;
            if (!TextUtils.isEmpty(deviceCode))
                switch (keyCode) {
                    case 0:
                        // The power value goes in the last of the four payload bytes: 1 for on, 0
                        // for off.
                        power(POWER, new byte[]{0x0, 0x0, 0x0, 0x1}, -1);
                        break;
                    case 1:
                        power(POWER, new byte[]{0x0, 0x0, 0x0, 0x0}, -1);
                        break;
                    case 2:
                        // Steps from the known value and clamps to 5 to 35. For example, 35 plus 1
                        // gives 36, which clamps back to 35, so the same value is sent again.
                        if (currentSettingTemp > -1) {
                            int setTemp = currentSettingTemp + 1;
                            if (setTemp < 5) {
                                setTemp = 5;
                            } else if (setTemp > 35) {
                                setTemp = 35;
                            }
                            // The temperature becomes two hex digits and then one byte in the last
                            // payload slot: 21 gives "15", which becomes {0,0,0,0x15}; 9 gives
                            // "9", padded to "09".
                            String hex = Integer.toHexString(setTemp);
                            if (hex.length() < 2) {
                                hex = "0" + hex;
                            }
                            byte[] hexByte = BoniApplication.hexStringToBytes(hex);
                            byte[] cmd = new byte[4];
                            System.arraycopy(hexByte, 0, cmd, 3, hexByte.length);
                            power(SET_TEMP, cmd, setTemp);
                        } else {
                            // While the set temperature is unknown, the press only fetches it; the
                            // user must press again after the reply sets currentSettingTemp.
                            showProgressDialog("");
                            querySettingTemp(null);
                        }
                        break;
                    case 3:
                        if (currentSettingTemp > -1) {
                            // Same encoding as the increase path, stepping down and clamping, so 5
                            // minus 1 stays at 5.
                            int setTemp = currentSettingTemp - 1;
                            if (setTemp < 5) {
                                setTemp = 5;
                            } else if (setTemp > 35) {
                                setTemp = 35;
                            }
                            String hex = Integer.toHexString(setTemp);
                            if (hex.length() < 2) {
                                hex = "0" + hex;
                            }
                            byte[] hexByte = BoniApplication.hexStringToBytes(hex);
                            byte[] cmd = new byte[4];
                            System.arraycopy(hexByte, 0, cmd, 3, hexByte.length);
                            power(SET_TEMP, cmd, setTemp);
                        } else {
                            showProgressDialog("");
                            querySettingTemp(null);
                        }
                        break;
                }
        }
    }


    /**
     * Asks for the room temperature with function code "04" and an empty payload. Connect type
     * 4098 selects the netHost and netRemoteport pair; any other type uses host and remoteport.
     */
    public void queryEnv(View view) {
        if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key))
            return;
        String deviceCode = devInfo.deviceCode;
        Logg.d(TAG, "deviceCode = " + deviceCode);
        if (!TextUtils.isEmpty(deviceCode))
            if (Constants.getInstance().connectType == 4098) {
                sendCmd(QUERY_ENV_TEMP, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, "04", new byte[]{}, -1, null, -1);
            } else {
                sendCmd(QUERY_ENV_TEMP, application.host, application.remoteport, application.hostport, zk, deviceCode, "04", new byte[]{}, -1, null, -1);
            }
    }

    /**
     * Sends function code "03" with an empty payload; the reply is read as the set temperature
     * because of the QUERY_SETTING_TEMP code. Each early exit closes the progress dialog that a
     * temperature key press may have opened.
     */
    public void querySettingTemp(View view) {
        if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key)) {
            closeProgressDialog();
            return;
        }
        String deviceCode = devInfo.deviceCode;
        Logg.d(TAG, "deviceCode = " + deviceCode);
        if (!TextUtils.isEmpty(deviceCode))
            if (Constants.getInstance().connectType == 4098) {
                sendCmd(QUERY_SETTING_TEMP, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, "03", new byte[]{}, -1, null, -1);
            } else {
                sendCmd(QUERY_SETTING_TEMP, application.host, application.remoteport, application.hostport, zk, deviceCode, "03", new byte[]{}, -1, null, -1);
            }
        else
            closeProgressDialog();
    }

    /**
     * Sends the same "03" frame as querySettingTemp; only the wwhat code differs, so the reply is
     * read as the power state. The progress dialog stays open until the handler or CommonHandler
     * deals with the result.
     */
    public void queryStatus(View view) {
        if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key))
            return;
        String deviceCode = devInfo.deviceCode;
        Logg.d(TAG, "deviceCode = " + deviceCode);
        if (!TextUtils.isEmpty(deviceCode)) {
            showProgressDialog("");
            if (Constants.getInstance().connectType == 4098) {
                sendCmd(QUERY_STATUS, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, "03", new byte[]{}, -1, null, -1);
            } else {
                sendCmd(QUERY_STATUS, application.host, application.remoteport, application.hostport, zk, deviceCode, "03", new byte[]{}, -1, null, -1);
            }
        }
    }

    /**
     * Sends a write with function code "06" and a four-byte payload. setTemp is passed through to
     * studyReading so a SET_TEMP reply can update the view with the value sent; power commands
     * pass -1.
     */
    public void power(int wwhat, byte[] byteConstant, int setTemp) {
        if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key))
            return;
        String deviceCode = devInfo.deviceCode;
        Logg.d(TAG, "deviceCode = " + deviceCode);
        if (!TextUtils.isEmpty(deviceCode)) {
            showProgressDialog("");
            if (Constants.getInstance().connectType == 4098) {
                sendCmd(wwhat, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, "06", byteConstant, -1, null, setTemp);
            } else {
                sendCmd(wwhat, application.host, application.remoteport, application.hostport, zk, deviceCode, "06", byteConstant, -1, null, setTemp);
            }
        }
    }

    /**
     * Writes the low 16 bits high byte first, for example 0x1234 gives {0x12, 0x34}.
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
     * Blocks until the socket call returns or its 5000 timeout passes, so it is called only from
     * the thread in sendCmd. It returns the "recstr" entry of the result map, and a null there is
     * treated as failure.
     */
    public String sendPhoneReq(byte[] phone, String host, int sendport, int localport) {
        String recstr = (String) SocketClient.getInstance().sendAndReceice(phone, host, sendport, localport, 5000, "81").get("recstr");
        return recstr;
    }

    /**
     * Writes the low 32 bits low byte first, for example 0x12345678 gives {0x78, 0x56, 0x34,
     * 0x12}.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    public void back(View view) {
        finish();
    }

    /**
     * Builds one request frame: the 11-byte header, then a length, then the encrypted 8-byte body
     * (address, function code, four payload bytes and a two-byte CRC). It sends the frame on a new
     * thread. Every caller in this class passes cmdPosition -1 and a null cmd, so the encoding
     * branch is the one that runs.
     */
    public void sendCmd(final int wwhat, final String host, final int sendport, final int localport, final ZK zk, String address, String funcode, final byte[] byteConstant, final int cmdPosition, final String cmd, final int setTemp) {
        byte[] frontcmd = new byte[11];
        frontcmd[0] = 0x01;
        frontcmd[1] = 0x01;
        frontcmd[2] = 0x00;
        frontcmd[3] = 0x00;
        frontcmd[4] = 0x05;
        frontcmd[5] = (byte) 0xFF;
        frontcmd[6] = 0x25;
        frontcmd[7] = (byte) 0x80;
        frontcmd[8] = 0x01;
        frontcmd[9] = 0x08;
        frontcmd[10] = 0x00;
        // For connect type 4098, byte 10 is taken from "32" and, when seriNum is set, its bytes
        // are copied in from index 9 over the fixed values.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }

        // Pads one hex digit to two, so each of address and funcode gives one byte at data[0] and
        // data[1].
        if (address.length() < 2) {
            address = "0" + address;
        }
        if (funcode.length() < 2) {
            funcode = "0" + funcode;
        }
        byte[] addressData = BoniApplication.hexStringToBytes(address);
        byte[] funcData = BoniApplication.hexStringToBytes(funcode);
        // 帧内容与参与CRC计算的前6字节一致，后两字节为CRC
        byte[] data = new byte[]{0x00, 0x04, 0x00, 0x00, 0x00, 0x02, 0x00, 0x00};
        byte[] enming = null;
        if (cmdPosition > -1 && !TextUtils.isEmpty(cmd)) {
            Logg.d(TAG, "send cmd");
        } else {
            try {
                // An empty payload, as in the queries, leaves data[2..5] at 00 00 00 02; a
                // four-byte payload replaces all four.
                System.arraycopy(addressData, 0, data, 0, addressData.length);
                System.arraycopy(funcData, 0, data, 1, funcData.length);
                System.arraycopy(byteConstant, 0, data, 2, byteConstant.length);

                // Copy of the first six body bytes, so the CRC covers exactly what data holds
                // before the CRC is written.
                byte[] tempData = new byte[6];
                tempData[0] = 0x00;
                tempData[1] = 0x04;
                tempData[2] = 0x00;
                tempData[3] = 0x00;
                tempData[4] = 0x00;
                tempData[5] = 0x02;
                System.arraycopy(addressData, 0, tempData, 0, addressData.length);
                System.arraycopy(funcData, 0, tempData, 1, funcData.length);
                System.arraycopy(byteConstant, 0, tempData, 2, byteConstant.length);

                int crc = CRC16.calcCrc16(tempData);
                String hexString = Integer.toHexString(crc);
                Logg.d(TAG, "hexString = " + hexString);
                // Pads to four hex digits so the CRC always gives two bytes, for example 0xA2B
                // gives "0a2b".
                if (hexString.length() == 3) {
                    hexString = "0" + hexString;
                } else if (hexString.length() == 2) {
                    hexString = "00" + hexString;
                }
                byte[] crcData = BoniApplication.hexStringToBytes(hexString);

                Logg.d(TAG, "crcData.length = " + crcData.length);
                // The CRC is stored low byte first: for 0x1A2B, data[6] = 0x2B and data[7] = 0x1A.
                System.arraycopy(crcData, 0, data, 7, 1);
                if (crcData.length > 1) {
                    System.arraycopy(crcData, 1, data, 6, 1);
                }
                Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));
                enming = zk.encrypt(data, data.length, BoniApplication.getInstance().getDamKey());
                Logg.e(TAG, "enming :" + BoniApplication.bytesToHexString(enming));
            } catch (Exception e) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = wwhat;
                handler.sendMessage(msg);
                return;
            }
        }
        byte[] minglen = ZK.shortToBytesG((short) enming.length);
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
        // Only the final bytes are used by the thread, which reads them from the final local.
        final byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, "" + BoniApplication.bytesToHexString(send_imsi));
        new Thread() {
            @Override
            public void run() {
                Logg.e(TAG, "before send ----------");
                String recstr = sendPhoneReq(send_imsi, host, sendport, localport);
                Logg.e(TAG, "" + recstr + "----------");
                if (recstr != null) {
                    // Characters 10 to 11 of the hex reply are its sixth byte, and only "81" there
                    // counts as a valid answer; anything else is reported as failure.
                    if ((recstr.substring(10, 12)).equalsIgnoreCase("81")) {
                        studyReading(recstr, wwhat, setTemp);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = wwhat;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Decodes a reply with application.zk and the damKey, then picks fields by request code. It
     * runs on the send thread, so view changes go through the handler or runOnUiThread.
     */
    private void studyReading(String recstr, int wwhat, final int setTemp) {
        if (recstr != null) {
            byte[] d = UdpServerTool.checkRelayStatus_getMingDataB(application.zk, recstr, application.getDamKey());
            String hexString = UdpServerTool.bytesToHexString(d);
            if (null != hexString) {
                Logg.d(TAG, " bytesToHexString  " + hexString);
                if (!TextUtils.isEmpty(hexString))
                    switch (wwhat) {
                        case QUERY_ENV_TEMP: {
                            // Bytes d[3..6] are reversed and then read low byte first, which
                            // amounts to reading them as a high-byte-first float.
                            byte[] newbyte = new byte[4];
                            for (int i = 3; i <= 6; i++) {
                                newbyte[i - 3] = d[i];
                            }
                            byte[] reversebyte = reverse(newbyte);
                            // The pattern ".0" keeps one decimal and needs no integer digit, so
                            // 23.456 gives "23.5" and 0.5 gives ".5".
                            DecimalFormat decimalFormat = new DecimalFormat(".0");
                            float fValue = byte2float(reversebyte, 0);

                            String tempString = decimalFormat.format(fValue);
                            Message msg = Message.obtain();
                            msg.what = wwhat;
                            msg.obj = tempString;
                            handler.sendMessage(msg);
                        }
                        break;

                        case QUERY_SETTING_TEMP:
                            Message msg = Message.obtain();
                            msg.what = wwhat;
                            // The value byte is d[4], boxed as Integer; MyHandler casts it back to
                            // int.
                            msg.obj = (int) d[4];
                            handler.sendMessage(msg);
                            break;

                        case QUERY_STATUS:
                            msg = Message.obtain();
                            msg.what = wwhat;
                            msg.obj = (int) d[4];
                            handler.sendMessage(msg);
                            break;

                        case POWER:
                            msg = Message.obtain();
                            msg.what = wwhat;
                            // The power reply carries its state in d[5], unlike the status reply,
                            // which uses d[4].
                            msg.obj = (int) d[5];
                            handler.sendMessage(msg);

                            break;

                        case SET_TEMP:
                            // The reply content is not read. The value that was sent is taken as
                            // the new set temperature, and currentSettingTemp is written here on
                            // the send thread. A value outside 5 to 35, including the -1 used by
                            // power commands, asks the device again.
                            if (setTemp >= 5 && setTemp <= 35) {
                                currentSettingTemp = setTemp;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                        settingTempText.setText(String.valueOf(setTemp) + "");
                                        settingTempBar.setProgress((setTemp - 4) * 100 / 30);
                                    }
                                });
                            } else {
                                querySettingTemp(null);
                            }
                            break;
                        default:
                            msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = wwhat;
                            handler.sendMessage(msg);
                            break;

                    }
            } else {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = wwhat;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;
            handler.sendMessage(msg);
        }
    }


    /**
     * Returns a new array in reverse order and leaves the input unchanged, for example {1,2,3,4}
     * gives {4,3,2,1}.
     */
    byte[] reverse(byte[] myByte) {
        byte[] newByte = new byte[myByte.length];
        for (int i = 0; i < myByte.length; i++) {
            newByte[i] = myByte[myByte.length - 1 - i];
        }
        return newByte;
    }

    /**
     * Turns a float into four bytes, low byte first, by writing the bits high byte first and then
     * swapping ends; for example 22.0f (bits 0x41B00000) gives {0x00, 0x00, 0xB0, 0x41}.
     */
    public static byte[] float2byte(float f) {
        // 把float转换为byte[]

        int fbit = Float.floatToIntBits(f);

        byte[] b = new byte[4];
        int i = 0;
        for (i = 0; i < 4; i++) {
            b[i] = (byte) (fbit >> (24 - i * 8));
        }


        // 翻转数组

        int len = b.length;
        // 建立一个与源数组元素类型相同的数组
        // 为了防止修改源数组，将源数组拷贝一份副本
        byte[] dest = new byte[len];
        // 将顺位第i个位置的元素与倒数第i个位置交换
        // 就是将源数组的第len-i个元素放到目标第i个位置
        System.arraycopy(b, 0, dest, 0, len);
        byte temp;
        // 需要交换的次数是总数除以2，只要达到中点就全部交换完了
        for (i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }


        return dest;

    }

    /**
     * Reads four bytes from index as a low-byte-first float. Each mask clears the sign extension
     * of the byte just added, and the long shifts are narrowed back to int by the compound
     * assignment. For example {0x00, 0x00, 0xB0, 0x41} gives 0x41B00000, which is 22.0.
     */
    public static float byte2float(byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    private class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            // CommonHandler sees every message first; failure messages (what 0) get no case below
            // and are left to it.
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_ENV_TEMP:
                    envTempText.setText(msg.obj + "");
                    envTempText.setVisibility(View.VISIBLE);
                    envTempTip.setVisibility(View.VISIBLE);
                    break;

                case QUERY_SETTING_TEMP:
                    // Clamps to 5 to 35, so a raw 40 shows as 35. The bar moves only while the
                    // device is on, and the room temperature is then asked for as the last step of
                    // the loading chain.
                    currentSettingTemp = (int) msg.obj;
                    if (currentSettingTemp < 5) {
                        currentSettingTemp = 5;
                    } else if (currentSettingTemp > 35) {
                        currentSettingTemp = 35;
                    }
                    settingTempText.setText(String.valueOf(currentSettingTemp) + "");
                    if (isOpen) {
                        settingTempBar.setProgress((currentSettingTemp - 4) * 100 / 30);
                    } else {
                        settingTempBar.setProgress(0);
                    }
                    queryEnv(null);
                    break;

                case QUERY_STATUS:
                    // The decimal text of the byte is parsed as hex: 1 gives 1, which means on,
                    // while 16 gives "16", which parses as 22, so only a byte of exactly 1 counts
                    // as open.
                    int status = Integer.parseInt(String.valueOf(msg.obj), 16);
                    invalidateKeyStatus(1 == status);
                    // The status is applied first so that isOpen is set before the set-temperature
                    // reply decides whether to fill the bar.
                    querySettingTemp(null);
                    break;

                case POWER:
                    // Same decoding as QUERY_STATUS, but no follow-up query is sent after a power
                    // change.
                    status = Integer.parseInt(String.valueOf(msg.obj), 16);
                    invalidateKeyStatus(1 == status);
                    break;

                default:
                    break;
            }
        }
    }
}

/*
 * Panel that controls one bus-addressed air-conditioning unit (power, cool/heat/fan mode, fan
 * speed, set temperature) and shows its reported status. In normal mode, pressInfraredKeylogic
 * turns a key code into a register code and value, taken from cacMap or from the clamped
 * temperature. sendCmd then builds an addressed, CRC-checked frame and starts a worker thread that
 * sends it and runs studyReading over the replies. studyReading checks and decodes a reply and
 * posts either a message code from whatMap or a parsed WKQData to MyHandler, which redraws the
 * views through invalidateKeyStatus. In pattern-edit mode, key presses are recorded as one scene
 * entry that query() returns to the caller instead of being sent. cacData and currentTemp are
 * shared between the worker thread and the handler, and initData needs the views and handler that
 * initView creates.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.WKQCMD;
import com.elneria.tfzniot.models.WKQData;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.CircleProgressBar;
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
 * 空调控制面板
 */
public class HLWKQPanelActivity extends BaseActivity {
    private final String TAG = "HLWKQPanelActivity";
    public static final int RESULT_CODE = 10001;
    /**
     * Result code used by query() when it returns the recorded scene entry in pattern-edit mode.
     */
    public static final int PATTERN_RESULT_CODE = 10002;
    /**
     * Extras bundle of the launching intent, kept only when the intent carried extras.
     */
    Bundle data;
    /**
     * Device being controlled: its deviceId keys the function and scene rows in the database, and
     * its deviceCode is the decimal bus address written into every frame.
     */
    DevInfo devInfo;
    CircleProgressBar settingTempBar;
    TextView realtempText;
    TextView realtempTip;
    TextView statusText;
    TextView settingtempText;
    TextView devNameText;
    ImageButton powerBtn;
    ImageButton tempIncBtn;
    ImageButton tempDecBtn;
    ImageButton blowingInBtn;

    ImageButton coolBtn;
    ImageButton hotBtn;
    SeekBar seekbar;
    ImageView windLImg;
    ImageView windHImg;
    View topLayout;
    ImageButton qryBtn;

    /**
     * Message codes: sendCmd hands one to studyReading, which posts it to MyHandler once a control
     * reply checks out; QUERY_CAC also tags status queries and carries the parsed WKQData.
     */
    public static final int KEY_OPEN = 0x7DA;
    public static final int KEY_CLOSE = 0x7DB;
    public static final int HIGH_WIND = 0x7DC;
    public static final int MIDDLE = 0x7DD;
    public static final int LOW = 0x7DE;
    public static final int BLOWING_IN = 0x7DF;
    public static final int COOL = 0x7E0;
    public static final int AUTO = 0x7E1;
    public static final int HOT = 0x7E2;
    public static final int TEMP_DEC = 0x7E3;
    public static final int TEMP_INC = 0x7E4;
    public static final int QUERY_CAC = 0x7D7;

    /**
     * Last known power state; while false the seekbar swallows touches, and power() uses it to
     * choose between the close key (1) and the open key (0).
     */
    boolean isOpen;
    /**
     * Status from the most recent valid query reply, null until one arrives; temperature keys do
     * nothing while it is null, and studyReading updates its tempSetting on the worker thread
     * after a successful temperature command.
     */
    WKQData cacData;
    /**
     * Read from the launching intent's extras.
     */
    String roomIrIndex;
    /**
     * The eight single-byte arrays byte0 to byte7, in that order; the static arrays are
     * initialised when the class loads, before this instance initialiser reads them.
     */
    public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>(){
        {
            add(HLWKQPanelActivity.byte0);
            add(HLWKQPanelActivity.byte1);
            add(HLWKQPanelActivity.byte2);
            add(HLWKQPanelActivity.byte3);
            add(HLWKQPanelActivity.byte4);
            add(HLWKQPanelActivity.byte5);
            add(HLWKQPanelActivity.byte6);
            add(HLWKQPanelActivity.byte7);
        }
    };

    /**
     * Hex string of the last received datagram, written by sendPhoneReq and by studyReading on the
     * worker thread.
     */
    public String recstr;
    /**
     * Each worker thread holds this lock for its whole send plus receive loop, so two commands
     * never read replies from the shared socket at the same time.
     */
    private final Object sendLock = new Object();

    /**
     * When true, key presses build AssFuncScene entries for the scene being edited and send
     * nothing to the unit.
     */
    private boolean isEditPattern;
    /**
     * Scene being edited; its sceneId ties the recorded entries to it.
     */
    private SceneInfo pattern;
    /**
     * Button highlighted as the current scene choice; its tag holds the AssFuncScene it stands
     * for, so its icon can be reset when another key is picked.
     */
    private ImageButton lastSelectedView;

    /**
     * Target temperature from the last +/- press, clamped to 5..35; it is copied into cacData only
     * after the unit acknowledges the command.
     */
    int currentTemp;
    /**
     * Maps a key code to the message code posted after a successful control reply, e.g. key 2
     * gives TEMP_INC; it covers all eleven codes created by initKeyFuncs.
     */
    HashMap<Integer, Integer> whatMap = new HashMap<Integer, Integer>() {
        {
            put(0, KEY_OPEN);
            put(1, KEY_CLOSE);
            put(8, HIGH_WIND);
            put(9, MIDDLE);
            put(10, LOW);
            put(4, BLOWING_IN);
            put(5, COOL);
            put(11, AUTO);
            put(7, HOT);
            put(3, TEMP_DEC);
            put(2, TEMP_INC);
        }
    };

    /**
     * Register code and two-byte value, as hex strings, for every key except 2 and 3; sendCmd
     * writes the code into byte 3 and the value into bytes 4-5 of the control frame, e.g. key 5
     * gives "03"/"0001". Keys 2 and 3 are absent because their value is the computed temperature.
     */
    HashMap<Integer, WKQCMD> cacMap = new HashMap<Integer, WKQCMD>() {
        {
            put(0, new WKQCMD("02", "0001"));
            put(1, new WKQCMD("02", "0000"));
            put(4, new WKQCMD("03", "0003"));
            put(5, new WKQCMD("03", "0001"));
            put(11, new WKQCMD("05", "0000"));
            put(7, new WKQCMD("03", "0002"));
            put(8, new WKQCMD("05", "0001"));
            put(9, new WKQCMD("05", "0002"));
            put(10, new WKQCMD("05", "0003"));
        }
    };

    /**
     * Inflates the layout, creates the handler that receives worker-thread results, and wires the
     * fan-speed seekbar; it must run before initData, which writes to these views and may start a
     * query.
     */
    @Override
    public void initView() {
        setContentView(R.layout.hailin_condition_config_dev);
        handler = new MyHandler();
        qryBtn = (ImageButton) findViewById(R.id.qry_btn);
        powerBtn = (ImageButton) findViewById(R.id.power_btn);
        settingTempBar = (CircleProgressBar) findViewById(R.id.setting_temp_bar);
        tempIncBtn = (ImageButton) findViewById(R.id.temp_inc_btn);
        tempDecBtn = (ImageButton) findViewById(R.id.temp_dec_btn);
        blowingInBtn = (ImageButton) findViewById(R.id.blowing_in_btn);
        coolBtn = (ImageButton) findViewById(R.id.cool_btn);
        hotBtn = (ImageButton) findViewById(R.id.hot_btn);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        windLImg = (ImageView) findViewById(R.id.wind_l_img);
        windHImg = (ImageView) findViewById(R.id.wind_h_img);
        topLayout = findViewById(R.id.top_rlayout);

        devNameText = (TextView) findViewById(R.id.dev_name);
        realtempText = (TextView) findViewById(R.id.env_temp_text);
        realtempTip = (TextView) findViewById(R.id.env_temp_tip);
        statusText = (TextView) findViewById(R.id.status_text);
        settingtempText = (TextView) findViewById(R.id.setting_temp_text);

        // Returning true consumes the touch, so the seekbar cannot be dragged while the unit is
        // believed to be off.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isOpen;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send commands; the setProgress calls in invalidateKeyStatus
                // report fromUser as false, so redrawing the status never echoes a command.
                // Positions 0-3 map to auto (11), low (10), middle (9) and high (8).
                if (fromUser) {
                    switch (progress) {
                        case 0:
                            auto(null);
                            break;
                        case 1:
                            lowWind(null);
                            break;
                        case 2:
                            middleWind(null);
                            break;
                        case 3:
                            highWind(null);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Reads the device, scene and edit flag from the extras, makes sure the device's function rows
     * exist, resets the panel to its unknown look, and asks the unit for its status.
     */
    @Override
    public void initData() {
        Intent intent = getIntent();
        if (null != intent.getExtras()) {
            data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            if (devInfo != null) {
                devNameText.setText(devInfo.deviceName);
            }
            roomIrIndex = data.getString("roomIrIndex");
            pattern = (SceneInfo) data.getSerializable("pattern");
            isEditPattern = data.getBoolean("isEditPattern", false);
        }

        // Without the dam key or dev_key nothing below runs: no function rows are created and no
        // query is sent, so the panel keeps its initial look.
        if (application.getDamKey() == null ||
                TextUtils.isEmpty(application.dev_key))
            return;

        //获取功能
        FuncInfo funcInfo = DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId);
        // The device needs eleven function rows; with none they are created, and with fewer than
        // eleven the existing rows are removed and all eleven are recreated, which avoids
        // duplicates.
        if(funcInfo == null) {
            initKeyFuncs();
        }else{
            ArrayList<FuncInfo> funcInfos = DBManager.getInstance().qryFuncs(devInfo.deviceId);
            if(funcInfos.size() < 11){
                DBManager.getInstance().removeDevFunc(devInfo.deviceId);
                initKeyFuncs();
            }
        }
        if (devInfo != null) {
            // Shows the neutral look until the status reply redraws the panel through QUERY_CAC.
            rollbackStatus();
            String deviceCode = devInfo.deviceCode;
            Logg.e(TAG, "deviceCode = " + deviceCode);
            // A null cmdCode and cmd make sendCmd build the status-query frame instead of a
            // control frame; connectType 4098 selects netHost/netRemoteport instead of
            // host/remoteport.
            if (!TextUtils.isEmpty(deviceCode)) {
                // 查询空调状态
                if (Constants.getInstance().connectType == 4098) {
                    Logg.d(TAG, "net request...");
                    sendCmd(QUERY_CAC, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, null, null);
                } else {
                    sendCmd(QUERY_CAC, application.host, application.remoteport, application.hostport, zk, deviceCode, null, null);
                }
            }
        }
    }

    /**
     * Inserts the device's eleven function rows, numbered 0-5 and 7-11 (there is no 6), the same
     * numbers used as key codes by whatMap, cacMap and pressInfraredKeylogic, each tagged with the
     * device id and application.dev_key.
     */
    private void initKeyFuncs(){
        FuncInfo keyFuncInfo0 = new FuncInfo(0, 0, "开", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo0);
        FuncInfo keyFuncInfo1 = new FuncInfo(1, 0, "关", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo1);
        FuncInfo keyFuncInfo2 = new FuncInfo(2, 0, "温度+", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo2);
        FuncInfo keyFuncInfo3 = new FuncInfo(3, 0, "温度-", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo3);
        FuncInfo keyFuncInfo4 = new FuncInfo(4, 0, "送风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo4);
        FuncInfo keyFuncInfo5 = new FuncInfo(5, 0, "制冷", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo5);
        FuncInfo keyFuncInfo11 = new FuncInfo(11, 0, "自动", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo11);
        FuncInfo keyFuncInfo7 = new FuncInfo(7, 0, "制热", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo7);
        FuncInfo keyFuncInfo8 = new FuncInfo(8, 0, "高风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo8);
        FuncInfo keyFuncInfo9 = new FuncInfo(9, 0, "中风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo9);
        FuncInfo keyFuncInfo10 = new FuncInfo(10, 0, "低风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
        DBManager.getInstance().addDevFunc(keyFuncInfo10);

    }

    /**
     * Redraws the whole panel from the power flag and cacData, and in edit mode overlays the
     * choices already stored for the scene; the handler calls it on KEY_OPEN, KEY_CLOSE and every
     * status reply.
     */
    void invalidateKeyStatus(boolean isOpen) {
        this.isOpen = isOpen;
        if (isOpen) {
            powerBtn.setImageResource(R.drawable.ic_btn_power_off);
            statusText.setVisibility(View.GONE);
            settingtempText.setVisibility(View.VISIBLE);
            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add);
            windLImg.setImageResource(R.drawable.btn_wind_l);
            windHImg.setImageResource(R.drawable.btn_wind_h);
        } else {
            powerBtn.setImageResource(R.drawable.ic_btn_power_on);
            statusText.setVisibility(View.VISIBLE);
            settingtempText.setVisibility(View.GONE);
            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
            windLImg.setImageResource(R.drawable.ic_wind_l_off);
            windHImg.setImageResource(R.drawable.ic_wind_h_off);
        }

        // An out-of-range set temperature is replaced with 25 inside cacData itself, so the next
        // +/- press starts from 25.
        if (cacData != null) {
        	if(cacData.tempSetting < 5 || cacData.tempSetting > 35){
        		cacData.tempSetting = 25;
        	}
            realtempText.setText(String.valueOf(cacData.tempReal) + "℃");
            realtempText.setVisibility(View.VISIBLE);
            realtempTip.setVisibility(View.VISIBLE);
            settingtempText.setText(String.valueOf(cacData.tempSetting) + "℃");
            if (isOpen) {
                // Maps the set temperature onto the arc with integer arithmetic: 25 gives
                // (25-4)*100/30 = 70, 5 gives 3, and 35 gives 103. TEMP_INC and TEMP_DEC use the
                // same formula.
                settingTempBar.setProgress((cacData.tempSetting - 4) * 100 / 30);
                // Reported pattern 1 highlights cool, 2 hot and 3 fan; any other value leaves the
                // mode icons as they were.
                switch (cacData.pattern) {
                    case 1:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_on);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);

                        break;
                    case 2:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_on);
                        break;
                    case 3:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                        break;
                    default:
                        break;
                }

                // Reported wind speed maps back onto the seekbar order used by the touch listener:
                // 0 auto to position 0, 1 to position 3 (high), 2 to 2 (middle), 3 to 1 (low).
                switch (cacData.windSpeed) {
                    case 0:
                        seekbar.setProgress(0);
                        break;
                    case 1:
                        seekbar.setProgress(3);
                        break;
                    case 2:
                        seekbar.setProgress(2);
                        break;
                    case 3:
                        seekbar.setProgress(1);
                        break;
                    default:
                        break;
                }
            } else {
                settingTempBar.setProgress(0);
                seekbar.setProgress(0);
                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
                coolBtn.setImageResource(R.drawable.ic_cool_dis);
                hotBtn.setImageResource(R.drawable.ic_hot_dis);
            }

        } else {
            settingTempBar.setProgress(0);
            seekbar.setProgress(0);
            blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
            coolBtn.setImageResource(R.drawable.ic_cool_dis);
            hotBtn.setImageResource(R.drawable.ic_hot_dis);
        }

        // Re-applies the stored scene choices after every redraw; the last matching entry becomes
        // lastSelectedView with its entry as tag. Codes 8-11 have no case, so fan-speed choices
        // are never highlighted.
        if (isEditPattern) {
            ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
            for (AssFuncScene afs : afsList) {
                FuncInfo funcInfo = DBManager.getInstance().qryFuncById(afs.funcId);
                switch (funcInfo.funcCode) {
                    case 0:
                        powerBtn.setImageResource(R.drawable.ic_btn_power_off);
                        lastSelectedView = powerBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 1:
                        powerBtn.setImageResource(R.drawable.ic_btn_power_on);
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
                    case 4:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                        lastSelectedView = blowingInBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 5:
                        coolBtn.setImageResource(R.drawable.ic_cool_on);
                        lastSelectedView = coolBtn;
                        lastSelectedView.setTag(afs);
                        break;

                    case 7:
                        hotBtn.setImageResource(R.drawable.ic_hot_on);
                        lastSelectedView = hotBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Neutral look used before any status is known: power shows its null icon, neither status text
     * nor set temperature is visible, and all mode and temperature controls show their disabled
     * icons.
     */
    private void rollbackStatus() {
        powerBtn.setImageResource(R.drawable.ic_btn_power_null);
        settingTempBar.setProgress(0);
        statusText.setVisibility(View.GONE);
        settingtempText.setVisibility(View.GONE);
        tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
        tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
        coolBtn.setImageResource(R.drawable.ic_cool_dis);
        hotBtn.setImageResource(R.drawable.ic_hot_dis);
        seekbar.setProgress(0);
        windLImg.setImageResource(R.drawable.ic_wind_l_off);
        windHImg.setImageResource(R.drawable.ic_wind_h_off);
    }

    /**
     * Sends close (key 1) when the panel believes the unit is on, otherwise open (key 0); in edit
     * mode this records that key instead.
     */
    public void power(View view) {
        if (isOpen) {
            pressInfraredKeylogic(devInfo, 1);
        } else {
            pressInfraredKeylogic(devInfo, 0);
        }
    }

    public void tempInc(View view) {
        pressInfraredKeylogic(devInfo, 2);
    }

    public void tempDec(View view) {
        pressInfraredKeylogic(devInfo, 3);
    }

    ArrayList<FuncInfo> devKeys = new ArrayList<>();
    /**
     * Holds at most one entry: each key press in edit mode clears it and adds the new choice, and
     * query() returns it.
     */
    ArrayList<AssFuncScene> airConFuncs = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Common path for every key: in edit mode it records the key as the scene's single choice and
     * moves the highlight; otherwise it builds the register code and value for the key and calls
     * sendCmd with the matching message code.
     */
    private void pressInfraredKeylogic(DevInfo dev, int keyCode) {

        // Quietly does nothing when the application has no dam key.
        if (application.getDamKey() == null)
            return;
        // Looks up the function row for this device and key code; in edit mode its funcId
        // identifies the recorded choice.
        FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);

        boolean isRes = false;

        if (!isRes) {
            Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
            // Edit mode sends nothing: it stores an AssFuncScene for this function in the edited
            // scene, replacing any earlier choice.
            if (isEditPattern) {
                AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0);
                airConFuncs.clear();
                airConFuncs.add(confunc);

                // Restores the previously highlighted button to its unselected icon, using the
                // funcCode of the entry in its tag so the right image is chosen even when the same
                // button (power) served two codes.
                if (lastSelectedView != null) {
                    AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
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

                        case 4:
                            lastSelectedView.setImageResource(R.drawable.ic_blowing_in_dis);
                            break;
                        case 5:
                            lastSelectedView.setImageResource(R.drawable.ic_cool_dis);
                            break;
                        case 7:
                            lastSelectedView.setImageResource(R.drawable.ic_hot_dis);
                            break;
                        default:
                            break;
                    }
                }

                // Highlights the button for the new key and remembers it; codes 8-11 have no
                // button icon, so lastSelectedView becomes null while their entry is still
                // recorded.
                switch (keyCode) {
                    case 0:
                        lastSelectedView = powerBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_btn_power_off);
                        break;
                    case 1:
                        lastSelectedView = powerBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_btn_power_on);
                        break;

                    case 2:
                        lastSelectedView = tempIncBtn;
                        lastSelectedView.setImageResource(R.drawable.btn_rc_add);
                        break;
                    case 3:
                        lastSelectedView = tempDecBtn;
                        lastSelectedView.setImageResource(R.drawable.btn_rc_reduce);
                        break;

                    case 4:
                        lastSelectedView = blowingInBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_blowing_in_on);
                        break;
                    case 5:
                        lastSelectedView = coolBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_cool_on);
                        break;
                    case 7:
                        lastSelectedView = hotBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_hot_on);
                        break;
                    default:
                        lastSelectedView = null;
                        break;
                }
                if (lastSelectedView != null) {
                    lastSelectedView.setTag(confunc);
                }
            } else {
                // Send mode needs a device address; with an empty deviceCode nothing is sent.
                String deviceCode = devInfo.deviceCode;
                if (!TextUtils.isEmpty(deviceCode)) {
                    String cmdPosition = "";
                    String cmd = "";

                    // Temperature +: starts from the last reported setting, adds one and clamps to
                    // 5..35, then writes it as two hex digits, e.g. 25 gives 26 and "1a". cacData
                    // is not changed here, only after the unit acknowledges.
                    if (keyCode == 2) {
                        if (cacData == null) {
                            return;
                        }
                        currentTemp = cacData.tempSetting + 1;
                        if (currentTemp > 35) {
                            currentTemp = 35;
                        } else if (currentTemp < 5) {
                            currentTemp = 5;
                        }
                        cmdPosition = "04";
                        cmd = Integer.toHexString(currentTemp);
                        if(cmd.length() < 2){
                            cmd = "0"+cmd;
                        }
                    } else if (keyCode == 3) {
                        if (cacData == null) {
                            return;
                        }
                        // Temperature - works the same way with one subtracted, e.g. 5 gives 4,
                        // which is clamped back to 5 and written as "05".
                        currentTemp = cacData.tempSetting - 1;
                        if (currentTemp > 35) {
                            currentTemp = 35;
                        } else if (currentTemp < 5) {
                            currentTemp = 5;
                        }
                        cmdPosition = "04";
                        cmd = Integer.toHexString(currentTemp);
                        if(cmd.length() < 2){
                            cmd = "0"+cmd;
                        }
                    }else{
                        // Every other key takes its register code and value from cacMap.
                        cmdPosition = cacMap.get(keyCode).code;
                        cmd = cacMap.get(keyCode).cmd;
                    }

                    // The key's message code from whatMap travels with the frame, so the matching
                    // UI update is posted only when the reply confirms it.
                    if (Constants.getInstance().connectType == 4098) {
                        sendCmd(whatMap.get(keyCode), application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, cmdPosition, cmd);
                    } else {
                        sendCmd(whatMap.get(keyCode), application.host, application.remoteport, application.hostport, zk, deviceCode, cmdPosition, cmd);
                    }
                }
            }
        }
    }

    /**
     * In edit mode returns the recorded entry with the room and device ids under
     * PATTERN_RESULT_CODE and closes; otherwise it sends a fresh status query, under the same
     * guards as initData.
     */
    public void query(View view) {

        if (isEditPattern) {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putSerializable("airConFuncs", airConFuncs);
            data.putLong("roomId", devInfo.roomId);
            data.putLong("deviceId", devInfo.deviceId);
            intent.putExtras(data);
            setResult(PATTERN_RESULT_CODE, intent);
            this.finish();
        } else {
            if (application.getDamKey() == null ||
                    TextUtils.isEmpty(application.dev_key))
                return;

            String deviceCode = devInfo.deviceCode;
            Logg.d(TAG, "deviceCode = " + deviceCode);
            if (!TextUtils.isEmpty(deviceCode)) {
                // 查询空调状态
                if (Constants.getInstance().connectType == 4098) {
                    sendCmd(QUERY_CAC, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, null, null);
                } else {
                    sendCmd(QUERY_CAC, application.host, application.remoteport, application.hostport, zk, deviceCode, null, null);
                }

            }
        }
    }

    /**
     * Each wrapper below presses one fixed key code; the seekbar listener also calls auto,
     * lowWind, middleWind and highWind with a null view.
     */
    public void blowingIn(View view) {
        pressInfraredKeylogic(devInfo, 4);
    }

    public void cool(View view) {
        pressInfraredKeylogic(devInfo, 5);
    }

    public void auto(View view) {
        pressInfraredKeylogic(devInfo, 11);
    }

    public void hot(View view) {
        pressInfraredKeylogic(devInfo, 7);
    }

    public void highWind(View view) {
        pressInfraredKeylogic(devInfo, 8);
    }

    public void middleWind(View view) {
        pressInfraredKeylogic(devInfo, 9);
    }

    public void lowWind(View view) {
        pressInfraredKeylogic(devInfo, 10);
    }


    /**
     * Big-endian low 16 bits of the number: 0x1234 gives {0x12, 0x34}; higher bits are dropped.
     */
    public static byte[] longToByte2(long number) {
        long temp = number;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            Long valueOf = Long.valueOf(temp & 0xff);
            b[i] = valueOf.byteValue();
            temp = temp >> 8;
        }
        return b;
    }



    /**
     * Blocking send and receive through SocketClient with a 5000 timeout and the given backType;
     * stores the "recstr" entry of the returned map in recstr for the worker thread to inspect.
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport, int localport, String backType) {
        recstr = (String) SocketClient.getInstance().sendAndReceice(phone, host, sendport, localport, 5000, backType).get("recstr");
    }

    /**
     * Little-endian low 32 bits of the number: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            Long valueOf = Long.valueOf(temp & 0xff);
            b[i] = valueOf.byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    /**
     * Applies worker-thread results to the views. Power codes redraw everything, the mode codes
     * only swap the three mode icons, QUERY_CAC stores the new status and treats status 1 as on,
     * and the temperature codes redraw from the setting studyReading has just stored. The
     * fan-speed codes and the empty message 0 sent after a failed exchange reach only the
     * superclass handler.
     */
    private class MyHandler extends  CommonHandler {

        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
            switch (msg.what) {
                case KEY_OPEN:
                    invalidateKeyStatus(true);
                    break;
                case KEY_CLOSE:
                    invalidateKeyStatus(false);
                    break;
                case BLOWING_IN:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);
                    break;
                case COOL:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_on);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);
                    break;
                case HOT:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_on);
                    break;
                case QUERY_CAC:
                    // The field takes the parsed status here; a null object leaves the panel as it
                    // was.
                    cacData = (WKQData) msg.obj;
                    if (cacData != null) {
                        invalidateKeyStatus(cacData.status == 1);
                    }
                    break;
                case TEMP_DEC:
                case TEMP_INC:
                    // Relies on studyReading having written currentTemp into cacData before
                    // posting this code.
                    settingtempText.setText(String.valueOf(cacData.tempSetting) + "℃");
                    settingTempBar.setProgress((cacData.tempSetting - 4) * 100 / 30);
                    break;
                default:
                    break;
            }
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Single-byte arrays collected, in order, into roomIrIndexList.
     */
    public static byte[] byte0 = {0x1C};
    public static byte[] byte1 = {0x1B};
    public static byte[] byte2 = {0x1A};
    public static byte[] byte3 = {0x19};
    public static byte[] byte4 = {0x18};
    public static byte[] byte5 = {0x17};
    public static byte[] byte6 = {0x16};
    public static byte[] byte7 = {0x15};


    /**
     * Builds one request frame and sends it on a worker thread. Non-empty cmdCode and cmd give an
     * 8-byte control frame carrying the address, register code, value and CRC; otherwise an 8-byte
     * status query carrying the address and CRC is built. The frame is then passed through zk with
     * the application's dam key and prefixed with the 11-byte header. wwhat and cmd go to
     * studyReading to choose how the reply is read.
     */
    public void sendCmd(final int wwhat,final String host, final int sendport, final int localport, ZK zk, String address, String cmdCode, String cmd) {
        byte[] frontcmd = new byte[11];
        frontcmd[0] = 0x01;
        frontcmd[1] = 0x03;
        frontcmd[2] = 0x00;
        frontcmd[3] = 0x00;
        frontcmd[4] = 0x05;
        frontcmd[5] = (byte) 0xFF;
        frontcmd[6] = 0x12;
        frontcmd[7] = (byte) 0xC0;
        frontcmd[8] = 0x01;
        frontcmd[9] = 0x08;
        frontcmd[10] = 0x00;
        // For connectType 4098 the header's last byte is set, and a non-empty seriNum overwrites
        // bytes from index 9 on; its hex must decode to at most two bytes or the copy fails.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // The device address is stored as a decimal string and sent as one hex byte: "12" gives
        // "c", padded to "0c", i.e. 0x0C. A non-numeric code throws NumberFormatException, and
        // only 0-255 fit in one byte.
        String s = Integer.toHexString(Integer.parseInt(address));
        if (s.length() < 2) {
            s = "0" + s;
        }
        byte[] addressData = BoniApplication.hexStringToBytes(s);
        // Templates for the query and control frames; byte 0 becomes the address, and the last two
        // bytes are overwritten with the CRC of the first six.
        byte[] data = {(byte) 0x01, (byte) 0x41, (byte) 0x00, (byte) 0x02, (byte) 0x00, (byte) 0x11, (byte) 0x5C, (byte) 0x09};
        byte[] controlData = {(byte) 0x01, (byte) 0x06, (byte) 0x00, (byte) 0x02, (byte) 0x00, (byte) 0x01, (byte) 0xE9, (byte) 0xCA};
        byte[] enming;

        if (!TextUtils.isEmpty(cmdCode) && !TextUtils.isEmpty(cmd)) {
            String hexCmd = cmd;
            Logg.d(TAG, "send cmd");


            // Byte 0 takes the address, byte 3 the one-byte register code, and bytes 4 onward the
            // value bytes.
            System.arraycopy(addressData, 0, controlData, 0, addressData.length);

            byte[] cmdCodeData = BoniApplication.hexStringToBytes(cmdCode);
            System.arraycopy(cmdCodeData, 0, controlData, 3, cmdCodeData.length);

            byte[] cmdData = BoniApplication.hexStringToBytes(hexCmd);
            System.arraycopy(cmdData, 0, controlData, 4, cmdData.length);

            // The first six bytes are rebuilt in a separate array because the CRC covers only
            // those six, not the two CRC bytes at the end of controlData.
            byte[] tempData = new byte[6];
            tempData[0] = (byte) 0x01;
            tempData[1] = (byte) 0x06;
            tempData[2] = (byte) 0x00;
            tempData[3] = (byte) 0x02;
            tempData[4] = (byte) 0x00;
            tempData[5] = (byte) 0x01;

            System.arraycopy(addressData, 0, tempData, 0, addressData.length);

            System.arraycopy(cmdCodeData, 0, tempData, 3, cmdCodeData.length);
            System.arraycopy(cmdData, 0, tempData, 4, cmdData.length);

            Logg.e(TAG, "tempData :" + BoniApplication.bytesToHexString(tempData));
            // The CRC is formatted as exactly four hex digits by left-padding with zeros, e.g.
            // 0x1a2 becomes "01a2".
            String hexString = Integer
                    .toHexString(CRC16.calcCrc16(tempData));

            int len = hexString.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 4 - len; i++) {
                sb.append("0");
            }
            if (sb.toString().length() > 0) {
                hexString = sb.toString() + hexString;
            }
            // The CRC goes in low byte first: "abcd" puts 0xCD at index 6 and 0xAB at index 7.
            // studyReading checks query replies in the same swapped order.
            byte[] lastData = BoniApplication.hexStringToBytes(hexString);
            System.arraycopy(lastData, 0, controlData, 7, 1);
            if (lastData.length > 1) {
                System.arraycopy(lastData, 1, controlData, 6, 1);
            }
            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(controlData));
            enming = zk.encrypt(controlData, controlData.length, BoniApplication.getInstance()
                    .getDamKey());
            Logg.e(TAG, "enming :" + BoniApplication.bytesToHexString(enming));
        } else {

            System.arraycopy(addressData, 0, data, 0, addressData.length);

            // Same CRC steps as the control branch, over the first six bytes of the query frame
            // after the address is placed.
            byte[] tempData1 = new byte[6];
            tempData1[0] = (byte) 0x01;
            tempData1[1] = (byte) 0x41;
            tempData1[2] = (byte) 0x00;
            tempData1[3] = (byte) 0x02;
            tempData1[4] = (byte) 0x00;
            tempData1[5] = (byte) 0x11;
            System.arraycopy(addressData, 0, tempData1, 0, addressData.length);
            String hexString = Integer
                    .toHexString(CRC16.calcCrc16(tempData1));

            int len = hexString.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 4 - len; i++) {
                sb.append("0");
            }
            if (sb.toString().length() > 0) {
                hexString = sb.toString() + hexString;
            }
            byte[] lastData = BoniApplication.hexStringToBytes(hexString);
            System.arraycopy(lastData, 0, data, 7, 1);
            if (lastData.length > 1) {
                System.arraycopy(lastData, 1, data, 6, 1);
            }
            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));
            //查询
            enming = zk.encrypt(data, data.length, BoniApplication.getInstance().getDamKey());
            Logg.e(TAG, "enming :" + BoniApplication.bytesToHexString(enming));
        }

        byte[] minglen = ZK.shortToBytesG((short) enming.length);
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        // Kept final so the worker thread below can read it.
        final byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));

        // Network I/O runs off the calling thread; results come back to the UI only through
        // handler messages.
        new Thread()
        {
            public void run() {
                synchronized (sendLock) {
                Logg.e(TAG, "before send ----------");
                sendPhoneReq(send_imsi, host, sendport, localport, "6f");
                Logg.e(TAG, recstr + "----------");
                if (recstr != null) {
                    // Characters 10-11 of the hex reply are its byte 5; "6f" means the request was
                    // taken and the reply packets are read next. Any other value, or no reply,
                    // posts an empty message 0.
                    if (recstr.substring(10, 12).equalsIgnoreCase("6f")) {
                        studyReading(wwhat,cmd);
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
     * Reads datagrams from the shared SocketClient socket until one passes all checks, a receive
     * fails, or parsing throws. A reply of type "81" carries an encrypted body whose decoded form
     * is either an 8-byte control acknowledgement, when cmd is set, or a status record, when cmd
     * is empty. Each outcome is posted to the handler.
     */
    private void studyReading(int wwhat, String cmd) {
        while (true) {
        byte[] buff = new byte[150];
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);
        // 接收返回包
        try {
            // Waits 500 before each receive; a receive error or interruption ends the loop without
            // posting anything.
            Thread.sleep(500);
            DatagramSocket socket = SocketClient.socket;
            socket.receive(packetByte);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (packetByte != null) {
            try {
                byte[] recbyte = packetByte.getData();
                packetByte.getLength();
                // The whole 150-byte buffer becomes hex, so the offsets below index into a
                // 300-character string.
                recstr = BoniApplication.bytesToHexString(recbyte);
                Logg.e(TAG, recstr);
                String packetTrue = recstr.substring(10, 12);
                // Only packets whose byte 5 is 0x81 carry a reply body; others are skipped and the
                // loop waits for the next one.
                if (packetTrue.equalsIgnoreCase("81")) {//查询返回

                    // Bytes 16-17 hold the body length in bytes, doubled to hex characters: "0010"
                    // gives 16 bytes, i.e. 32 characters starting at character 36, followed by a
                    // 4-character check value.
                    int buchang = Integer.parseInt(recstr.substring(32, 36), 16) * 2;
                    // Skips packets whose stated length would run past the received data.
                    if (buchang < 0 || 36 + buchang + 4 > recstr.length()) {
                        continue;
                    }
                    String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                    // The check covers everything from byte 5 through the end of the body.
                    byte[] crcByte = BoniApplication.hexStringToBytes(recstr.substring(10, 36 + buchang));
                    String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                    // The loop ends at a receive error (return above) or at the return below,
                    // reached by the first packet whose CRC matches or by any exception while
                    // parsing. Other reply types and CRC mismatches go back to waiting.
                    if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                        String mingStr = recstr.substring(36, 36 + buchang);
                        Logg.e(TAG, "mingStr = " + mingStr);
                        String hexString = BoniApplication.bytesToHexString(zk
                                .decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication
                                                .hexStringToBytes(mingStr).length,
                                        BoniApplication.getInstance().getDamKey()));
                        Logg.e(TAG, " bytesToHexString : " + hexString);
                        if (!TextUtils.isEmpty(hexString)) {
                            // A non-empty cmd means this answers a control frame, and only a
                            // 16-character (8-byte) acknowledgement counts as success. For
                            // temperature keys the new setting is stored before posting, so the
                            // handler can draw it.
                            if (!TextUtils.isEmpty(cmd)) {//控制返回
                                if (hexString.length() == 16) {
                                	if(wwhat == TEMP_INC || wwhat == TEMP_DEC){//如果是温度调节，则立即更新缓存数据
                                		cacData.tempSetting = currentTemp;
                                	}
                                	Message msg = Message.obtain();
            						msg.what = wwhat;
            						handler.sendMessage(msg);
                                }
                            } else {//查询返回
                                // A status record ends with its own two-byte CRC; the check below
                                // compares it against CRC16 of the rest with the bytes swapped,
                                // e.g. a computed "abcd" must appear as "cdab".
                                if (hexString.length() > 3) {
                                    byte[] buffbyte = BoniApplication.hexStringToBytes(hexString.substring(0, hexString.length() - 4));//得到控制码
                                    String hexStringcmd = Integer
                                            .toHexString(CRC16.calcCrc16(buffbyte));

                                    int len = hexStringcmd.length();
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < 4 - len; i++) {
                                        sb.append("0");
                                    }
                                    if (sb.toString().length() > 0) {
                                        hexStringcmd = sb.toString() + hexStringcmd;
                                    }
                                    String cmdCheck = hexString.substring(hexString.length() - 4);
                                    if (Integer.parseInt(cmdCheck.substring(0, 2), 16) == Integer
                                            .parseInt(hexStringcmd.substring(2), 16) && Integer.parseInt(cmdCheck.substring(2), 16) == Integer
                                            .parseInt(hexStringcmd.substring(0, 2), 16)) {
                                        // Field offsets in the decoded hex: status is chars 6-9,
                                        // pattern 10-13, set temperature the single byte at chars
                                        // 14-15, wind speed 18-21, room temperature 34-35. This
                                        // local object shadows the field, which MyHandler assigns
                                        // on QUERY_CAC.
                                        WKQData cacData = new WKQData();
                                        cacData.status = Integer.parseInt(hexString.substring(6, 10), 16);
                                        cacData.pattern = Integer.parseInt(hexString.substring(10, 14), 16);
                                        cacData.windSpeed = Integer.parseInt(hexString.substring(18, 22), 16);
                                        cacData.tempSetting = Integer.parseInt(hexString.substring(14, 16), 16);
                                        cacData.tempReal = Integer.parseInt(hexString.substring(34, 36), 16);
                                        Message msg = Message.obtain();
                                        msg.what = QUERY_CAC;
                                        msg.obj = cacData;
                                        handler.sendMessage(msg);
                                    }
                                }

                            }
                            DatagramSocket socket = SocketClient.socket;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            continue;
        }
        // Reached once a packet passed both checks, whether or not a message was posted, or after
        // a parsing exception; either way the loop stops.
        return;
        }
    }

    /**
     * Adds up the bytes of a hex string and returns the sum modulo 256 as two hex digits: "0102ff"
     * gives 1+2+255 = 258, then 2, then "02". An empty input returns "", and an odd-length string
     * throws when the last substring runs past the end.
     */
    public static String makeChecksum(String hexdata) {
        if (StringUtils.isEmpty(hexdata)) {
            return "";
        }
        int total = 0;
        int len = hexdata.length();
        int num = 0;
        while (num < len) {
            String s = hexdata.substring(num, num + 2);
            System.out.println(s);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        /**
         * 用256求余最大是255，即16进制的FF
         */
        int mod = total % 256;
        // Pads one-digit results so the checksum is always two characters, e.g. 10 becomes "0a".
        String hexString = Integer.toHexString(mod);
        if (hexString.length() < 2) {
            hexString = "0" + hexString;
        }
        return hexString;
    }
}

/*
 * Drives a control panel for one air-conditioning unit, addressed by a two-part device code, in
 * one of two modes chosen by the launching intent. In live mode, each key press becomes a hex
 * frame with a CRC-16 tail. UdpServerTool wraps the frame and SocketClient exchanges it on a
 * worker thread. A full status reply is parsed into a CACDJData and posted to MyHandler, which
 * stores it in cacData and redraws the controls through invalidateKeyStatus. In scene-edit mode
 * (isEditPattern), presses send nothing: the pressed key becomes one AssFuncScene in airConFuncs,
 * and query returns it to the caller.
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

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.CACDJData;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.CircleProgressBar;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * initData writes to views that initView looks up, so initView must run first. The key codes 0 to
 * 10 link the database function rows, the button handlers, whatMap, cacMap and the frame builder
 * in sendCmd, so they must stay in step.
 */
public class CACSXRCPanelActivity extends BaseActivity {
    private final String TAG = "CACSXRCPanelActivity";

    public static final int RESULT_CODE = 10001;

    /**
     * Result code set by query when it returns the edited scene entry to the calling screen.
     */
    public static final int PATTERN_RESULT_CODE = 10002;

    /**
     * Message code posted by sendCmd's worker thread, with a parsed CACDJData as obj, when a reply
     * of at least 48 characters arrives.
     */
    public static final int QUERY_CAC = 2007;

    /**
     * KEY_OPEN through TEMP_INC are the values whatMap assigns to key codes 0 to 10. MyHandler has
     * a branch for each of them except the three wind codes.
     */
    public static final int KEY_OPEN = 2010;

    public static final int KEY_CLOSE = 2011;

    public static final int HIGH_WIND = 2012;

    public static final int MIDDLE = 2013;

    public static final int LOW = 2014;

    public static final int BLOWING_IN = 2015;

    public static final int COOL = 2016;

    public static final int DEHUMIDIFICATION = 2017;

    public static final int HOT = 2018;

    public static final int TEMP_DEC = 2019;

    public static final int TEMP_INC = 2020;

    View topLayout;

    TextView devNameText;

    TextView realtempText;

    TextView realtempTip;

    TextView statusText;

    TextView settingtempText;

    SeekBar seekbar;

    ImageView windLImg;

    ImageView windHImg;

    ImageButton powerBtn;

    ImageButton tempDecBtn;

    ImageButton tempIncBtn;

    ImageButton coolBtn;

    CircleProgressBar settingTempBar;

    ImageButton blowingInBtn;

    ImageButton dehumidityBtn;

    ImageButton hotBtn;

    ImageButton qryBtn;

    /**
     * Extras of the launching intent, kept as given.
     */
    Bundle data;

    DevInfo devInfo;

    CACDJData cacData;

    /**
     * Power state last drawn by invalidateKeyStatus. While it is false, the seek bar's touch
     * listener consumes touches, and power() sends the on key (0) instead of the off key (1).
     */
    boolean isOpen;

    /**
     * Maps each key code to its message constant; pressInfraredKeylogic passes the result to
     * sendCmd as keyValue.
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
            put(6, DEHUMIDIFICATION);
            put(7, HOT);
            put(3, TEMP_DEC);
            put(2, TEMP_INC);
        }
    };

    /**
     * Key codes 4 to 10 map to the codes CACDJData uses: pattern codes 04 (blowing in), 01 (cool),
     * 02 (dehumidify) and 08 (heat), and wind codes 01 (high), 02 (middle) and 04 (low). Keys 2
     * and 3 are absent because their value is computed from the set temperature.
     */
    HashMap<Integer, String> cacMap = new HashMap<Integer, String>() {
        {
            put(0, "01");
            put(1, "02");
            put(8, "01");
            put(9, "02");
            put(10, "04");
            put(4, "04");
            put(5, "01");
            put(6, "02");
            put(7, "08");
        }
    };

    ArrayList<FuncInfo> devKeys = new ArrayList<>();

    /**
     * Scene entries handed back by query in edit mode. Each press clears the list first, so it
     * holds at most one entry.
     */
    ArrayList<AssFuncScene> airConFuncs = new ArrayList<>();

    /**
     * Scene being edited. Its sceneId is read only when isEditPattern is true.
     */
    private SceneInfo pattern;

    private boolean isEditPattern;

    /**
     * Button currently highlighted as the scene's chosen key. Its tag carries the matching
     * AssFuncScene, so the next press can look up the funcCode and restore that button's disabled
     * icon.
     */
    private ImageButton lastSelectedView;

    @Override
    public void initView() {
        setContentView(R.layout.center_air_condition_config_dev);
        // Replaces the shared handler field, so results posted from sendCmd's worker thread reach
        // MyHandler's handleMessage.
        handler = new MyHandler();
        qryBtn = (ImageButton) findViewById(R.id.qry_btn);
        powerBtn = (ImageButton) findViewById(R.id.power_btn);
        settingTempBar = (CircleProgressBar) findViewById(R.id.setting_temp_bar);
        tempIncBtn = (ImageButton) findViewById(R.id.temp_inc_btn);
        tempDecBtn = (ImageButton) findViewById(R.id.temp_dec_btn);
        blowingInBtn = (ImageButton) findViewById(R.id.blowing_in_btn);
        coolBtn = (ImageButton) findViewById(R.id.cool_btn);
        dehumidityBtn = (ImageButton) findViewById(R.id.dehumidity_btn);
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
        // Returning true consumes the event, so the slider ignores drags while the unit is shown
        // as off. Returning false lets SeekBar handle the touch normally.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isOpen;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // invalidateKeyStatus calls setProgress, which also fires this listener with
                // fromUser false. Without this guard, redrawing from a status reply would send a
                // new wind command. Positions 0, 1 and 2 mean low, middle and high, matching the
                // windSpeed mapping in invalidateKeyStatus.
                if (fromUser) {
                    switch (progress) {
                    case 0:
                        lowWind(null);
                        break;
                    case 1:
                        middleWind(null);
                        break;
                    case 2:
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

    @Override
    public void initData() {
        Intent intent = this.getIntent();
        // With no extras, devInfo, pattern and device_code stay null, and isEditPattern stays
        // false.
        if (intent.getExtras() != null) {
            data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            if (null != devInfo) {
                devNameText.setText(devInfo.deviceName);
            }
            roomIrIndex = data.getString("roomIrIndex");

            pattern = (SceneInfo) data.getSerializable("pattern");
            // Defaults to false, which means live control.
            isEditPattern = data.getBoolean("isEditPattern", false);
            device_code = devInfo.deviceCode;
        }

        // Both the key returned by getDamKey and dev_key must be present; otherwise no function
        // rows are prepared and no status query is sent.
        if (application.getDamKey() != null
                && !TextUtils.isEmpty(application.dev_key)) {
            // pressInfraredKeylogic reads one function row per key code. A device with no rows
            // gets all eleven. A device with fewer than eleven has its rows deleted and recreated,
            // so the codes 0 to 10 all exist.
            if (DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId) == null) {
                initKeyFuncs();
            } else {
                ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
                if (funcs.size() < 11) {
                    DBManager.getInstance().removeDevFunc(devInfo.deviceId);
                    initKeyFuncs();
                }
            }
            if (devInfo != null && device_code != null) {
                // Shows a neutral, all-disabled panel until the first QUERY_CAC reply redraws it
                // from real data.
                rollbackStatus();
                Logg.d(TAG, "device_code = "+device_code);
                // Key code -1 is the status query. needRefush is false, so a short acknowledgement
                // triggers no further query.
                sendCmd(-1,-1, null, false);
            }
        }
    }

    /**
     * Stores one function row per key code, with the labels on, off, temperature up, temperature
     * down, blowing in, cool, dehumidify, heat, high wind, middle wind and low wind. The first
     * argument runs 0 to 10 in the same order as the key codes used by the button handlers.
     */
    private void initKeyFuncs() {
        FuncInfo func = null;
        func = new FuncInfo(0, 0, "开", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(1, 0, "关", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(2, 0, "温度+", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(3, 0, "温度-", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(4, 0, "送风", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(5, 0, "制冷", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(6, 0, "除湿", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(7, 0, "制热", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(8, 0, "高风", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(9, 0, "中风", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(10, 0, "低风", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0);
        DBManager.getInstance().addDevFunc(func);
    }

    /**
     * Redraws the whole panel. Power, temperature and wind icons follow isOpen. Readings come from
     * cacData when present. Mode and wind are shown only while the unit is on. In edit mode, the
     * scene's stored selection is painted over the result last.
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

        if (cacData != null) {
            // A set point outside 16 to 30 is rewritten to 25 inside cacData itself, so later
            // temperature keys step from 25. For example, a reported 0 is shown as 25, and
            // temperature up then sends 26.
            if (cacData.tempSetting < 16 || cacData.tempSetting > 30) {
                cacData.tempSetting = 25;
            }

            realtempText.setText(cacData.tempReal + "℃");
            realtempText.setVisibility(View.VISIBLE);
            realtempTip.setVisibility(View.VISIBLE);
            settingtempText.setText(cacData.tempSetting + "℃");
            if (isOpen) {
                // Maps the set point onto the circle with integer division: 16 gives 12*100/30 =
                // 40, 25 gives 2100/30 = 70, and 30 gives 2600/30 = 86.
                settingTempBar.setProgress((cacData.tempSetting - 4) * 100 / 30);
                // Only one of the four mode buttons is lit. An unknown pattern leaves all four
                // icons as they were.
                switch (cacData.pattern) {
                case 0x04:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);
                    break;
                case 0x01:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_on);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);
                    break;
                case 0x08:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_on);
                    break;
                case 0x02:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);
                    break;
                default:
                    break;
                }

                // windSpeed 1, 2 and 4 move the slider to 2, 1 and 0. Any other value leaves the
                // slider where it was.
                switch (cacData.windSpeed) {
                case 0x01:
                    seekbar.setProgress(2);// 高风
                    break;
                case 0x02:
                    seekbar.setProgress(1);// 中风
                    break;
                case 0x04:
                    seekbar.setProgress(0);// 低风
                    break;
                }
            } else {
                // When the unit is off, the progress ring and slider are reset and the mode
                // buttons show their disabled look.
                settingTempBar.setProgress(0);
                seekbar.setProgress(0);
                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
                coolBtn.setImageResource(R.drawable.ic_cool_dis);
                hotBtn.setImageResource(R.drawable.ic_hot_dis);
            }
        } else {
            // With no data yet, the panel gets the same reset as when the unit is off.
            settingTempBar.setProgress(0);
            seekbar.setProgress(0);
            blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
            dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
            coolBtn.setImageResource(R.drawable.ic_cool_dis);
            hotBtn.setImageResource(R.drawable.ic_hot_dis);
        }

        // Runs on every redraw, so stored scene entries override the live icons. Each entry with
        // funcCode 0 to 7 lights its button and becomes lastSelectedView, so the last matching
        // entry in the list wins. Codes 8 to 10 light nothing.
        if (isEditPattern) {
            ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId,
                    devInfo.deviceId);
            FuncInfo tmp;
            for (AssFuncScene afs : afsList) {
                tmp = DBManager.getInstance().qryFuncById(afs.funcId);
                switch (tmp.funcCode) {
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
                case 6:
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                    lastSelectedView = dehumidityBtn;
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
     * Neutral state shown before any reply arrives. Unlike invalidateKeyStatus, which always shows
     * either the status text or the set temperature, this hides both and uses the unset power
     * icon.
     */
    private void rollbackStatus() {
        powerBtn.setImageResource(R.drawable.ic_btn_power_null);
        settingTempBar.setProgress(0);
        statusText.setVisibility(View.GONE);
        settingtempText.setVisibility(View.GONE);
        tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
        tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
        coolBtn.setImageResource(R.drawable.ic_cool_dis);
        hotBtn.setImageResource(R.drawable.ic_hot_dis);
        seekbar.setProgress(0);
        windLImg.setImageResource(R.drawable.ic_wind_l_off);
        windHImg.setImageResource(R.drawable.ic_wind_h_off);

    }

    /**
     * Before the first reply isOpen is false, so the first press sends the on key.
     */
    public void power(View view) {
        if (isOpen) {// 关
            pressInfraredKeylogic(devInfo, 1);
        } else {// 开
            pressInfraredKeylogic(devInfo, 0);
        }

    }

    /**
     * In live mode, the new set point is cacData.tempSetting plus one, so nothing is sent until a
     * status reply has filled cacData.
     */
    public void tempInc(View view) {
        pressInfraredKeylogic(devInfo, 2);
    }

    public void tempDec(View view) {
        pressInfraredKeylogic(devInfo, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Central dispatcher for every button and the slider. Nothing happens unless the key returned
     * by getDamKey is present. In edit mode, the press is recorded as a scene entry. Otherwise, a
     * frame value is computed for the key and sendCmd is called with needRefush true.
     */
    private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
        boolean isRes = false;
        if (application.getDamKey() != null) {
            // 查询按键
            FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
            if (!isRes) {
                Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
                if (isEditPattern) {
                    AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId,
                            pattern.sceneId, dev.deviceId, 0, 0,
                            application.dev_key, 0);
                    // Clearing first means a scene keeps only the most recent press for this
                    // device.
                    airConFuncs.clear();
                    airConFuncs.add(confunc);

                    // Restores the previous selection to its disabled icon, chosen by the funcCode
                    // stored in its tag.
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
                        case 6:
                            lastSelectedView.setImageResource(R.drawable.ic_dehumidity_dis);
                            break;
                        case 7:
                            lastSelectedView.setImageResource(R.drawable.ic_hot_dis);
                            break;
                        }
                    }

                    // Keys 8 to 10 fall to default and clear lastSelectedView. No wind button is
                    // highlighted, and the next press has no earlier highlight to restore.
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
                    case 6:
                        lastSelectedView = dehumidityBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_dehumidity_on);
                        break;
                    case 7:
                        lastSelectedView = hotBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_hot_on);
                        break;
                    default:
                        lastSelectedView = null;
                        break;
                    }

                    // Storing confunc in the tag lets the next press find this selection's
                    // funcCode.
                    if (lastSelectedView != null) {
                        lastSelectedView.setTag(confunc);
                    }
                } else {
                    String deviceCode = devInfo.deviceCode;
                    // Live sending needs a device code containing "-", the same two-part form that
                    // sendCmd splits.
                    if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                        String[] device_codeN = deviceCode.split("-");
                        String cmd = null;
                        // Worked values: a set point of 25 gives 26 and "1a". 30 plus one clamps
                        // to 30, giving "1e". 16 minus one clamps to 16, giving "10". The step
                        // starts from cacData, which changes only when a reply arrives, so
                        // repeated presses before then send the same value.
                        if(keyCode == 2){
                            if(cacData==null) return;
                            currentTemp = cacData.tempSetting+1;
                            if(currentTemp>30){
                                currentTemp = 30;
                            }else if(currentTemp<16){
                                currentTemp = 16;
                            }
                            cmd = Integer.toHexString(currentTemp);
                            if(cmd.length()<2){
                                cmd = "0"+cmd;
                            }
                        }else if(keyCode == 3){
                            if(cacData==null) return;
                            currentTemp = cacData.tempSetting-1;
                            if(currentTemp>30){
                                currentTemp = 30;
                            }else if(currentTemp<16){
                                currentTemp = 16;
                            }
                            cmd = Integer.toHexString(currentTemp);
                            if(cmd.length()<2){
                                cmd = "0"+cmd;
                            }
                        }else{
                            cmd = cacMap.get(keyCode);
                        }
                        // needRefush true makes a short acknowledgement trigger a follow-up status
                        // query, which then redraws the panel.
                        sendCmd(keyCode,whatMap.get(keyCode), cmd, true);
                    }
                }
            }
        }
    }

    /**
     * In edit mode, returns the single recorded entry with room and device ids and closes the
     * screen. In live mode, it only re-reads the unit's status.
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
            finish();
        } else {
            if (application.getDamKey() != null
                    && !TextUtils.isEmpty(application.dev_key)) {
                sendCmd(-1,-1, null, false);
            }
        }
    }

    public void blowingIn(View view) {
        pressInfraredKeylogic(devInfo, 4);
    }

    public void cool(View view) {
        pressInfraredKeylogic(devInfo, 5);
    }

    public void dehumidity(View view) {
        pressInfraredKeylogic(devInfo, 6);
    }

    public void hot(View view) {
        pressInfraredKeylogic(devInfo, 7);
    }

    /**
     * These wind handlers are also called with a null view from the seek bar listener. None of
     * them reads the view.
     */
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
     * Calls super first, then applies the message to the views. This is the only place in the file
     * where the cacData field is replaced.
     */
    private class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case QUERY_CAC:
                // Status 1 counts as on, and every other value as off. A null obj still clears the
                // field but leaves the screen unchanged.
                cacData = (CACDJData) msg.obj;
                if (cacData != null) {
                    invalidateKeyStatus(cacData.status == 1);
                }
                break;
            case KEY_OPEN:
                invalidateKeyStatus(true);
                break;
            case KEY_CLOSE:
                invalidateKeyStatus(false);
                break;
            case BLOWING_IN:
                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                coolBtn.setImageResource(R.drawable.ic_cool_off);
                hotBtn.setImageResource(R.drawable.ic_hot_off);
                break;
            case COOL:
                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                coolBtn.setImageResource(R.drawable.ic_cool_on);
                hotBtn.setImageResource(R.drawable.ic_hot_off);
                break;
            case DEHUMIDIFICATION:
                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                coolBtn.setImageResource(R.drawable.ic_cool_off);
                hotBtn.setImageResource(R.drawable.ic_hot_off);
                break;
            case HOT:
                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                coolBtn.setImageResource(R.drawable.ic_cool_off);
                hotBtn.setImageResource(R.drawable.ic_hot_on);
                break;
            // Both temperature messages redraw from cacData, which must be non-null. They show the
            // stored set point, not the value that was sent.
            case TEMP_DEC:
            case TEMP_INC:
                settingtempText.setText(cacData.tempSetting + "℃");
                settingTempBar.setProgress((cacData.tempSetting - 4) * 100 / 30);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Writes the low 16 bits big-endian. For example, 0x1234 gives {0x12, 0x34}, and 0x12345 gives
     * {0x23, 0x45} because the higher bits are dropped.
     */
    public static byte[] longToByte2(long number) {
        long temp = number;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            Long l = new Long(temp & 0xffL);
            b[i] = l.byteValue();
            temp = temp >> 8;
        }
        return b;
    }
    
    String device_code;
    String roomIrIndex;
        
    /**
     * Written only by sendPhoneReq. sendCmd keeps its reply in a local variable instead.
     */
    public String recstr;

    public static byte[] byte0 = {0x1c};
    public static byte[] byte1 = {0x1b};
    public static byte[] byte2 = {0x1a};
    public static byte[] byte3 = {0x19};
    public static byte[] byte4 = {0x18};
    public static byte[] byte5 = {0x17};
    public static byte[] byte6 = {0x16};
    public static byte[] byte7 = {0x15};

    /**
     * Holds byte0 to byte7 in that order, so index i returns the same static array named byte i.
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

    /**
     * Scratch value for the temperature keys, recomputed from cacData on every press.
     */
    int currentTemp;

    /**
     * Blocks the calling thread for up to the same 5000 timeout that sendCmd uses, then keeps the
     * reply text in recstr.
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport, int localport,
            String backType) {
        Map<String, String> resultMap = SocketClient.getInstance().sendAndReceice(phone, host,
                sendport, localport, 5000, backType);
        recstr = resultMap.get("recstr");
    }

    /**
     * Writes the low 32 bits little-endian. For example, 0x12345678 gives {0x78, 0x56, 0x34,
     * 0x12}, and -1 gives four 0xff bytes because the shift keeps the sign.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            Long l = new Long(temp & 0xffL);
            b[i] = l.byteValue();
            temp = temp >> 8;
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatagramSocket socket = SocketClient.socket;
    }

    /**
     * Finishes without calling setResult, so unlike query in edit mode, no scene entry is
     * returned.
     */
    public void back(View v) {
        finish();
    }
    

    // 求CRC校验码
    public static int getCRC_16(byte[] bytes) {
        // Bitwise reflected CRC-16. Each byte is folded into the low 8 bits, then eight right
        // shifts follow, XOR-ing 0xa001 whenever the bit shifted out is 1. The result stays within
        // 0 to 0xffff, and an empty array returns the starting 0xffff.
        int CRC = 0x0000ffff; // CRC寄存器
        int POLYNOMIAL = 0x0000a001; // 多项式校验值
        int i, j;
        for (i = 0; i < bytes.length; i++) {
            CRC ^= ((int) bytes[i] & 0x000000ff); // 将数据与CRC寄存器的低8位进行异或，并把结果存入CRC寄存器
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0) // 如果LSB为1
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                else
                   CRC = CRC >> 1;
            }
        }
        return CRC;
    }

    /**
     * Decodes the hex text, computes the CRC and writes the low byte before the high byte. For
     * example, a CRC of 0x1234 yields intToHex(0x34) followed by intToHex(0x12). sendCmd appends
     * this to the frame, so the byte order matters.
     */
    public static String getCRC_16_hex(String byteS) {
        byte[] bytes = UdpServerTool.hexStringToBytes(byteS);
        int CRC = getCRC_16(bytes);
        // 分出两个字节
        int k1 = CRC & 0x00FF;
        int k2 = (CRC & 0xFF00) >> 8;

        String crc16 = UdpServerTool.intToHex(k1) + UdpServerTool.intToHex(k2);

        return crc16;
    }

    // connectType 为 4098 时，保留命令头前20位并以 31 结尾
    public static String getCmd(String cmd) {
        // When connectType is 4098, cmd must be at least 20 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String cmd_new = cmd;
        if (Constants.getInstance().connectType == 4098) {
            cmd_new = cmd.substring(0, 20) + "31";
        }
        return cmd_new;
    }

    /**
     * Builds a hex frame for the unit addressed by device_code and sends it from a worker thread
     * that waits for one reply. keyCode -1 is a status query and 0–10 are the panel keys. temp is
     * read only for keys 2 and 3. keyValue is not read here; the panel is redrawn only from the
     * QUERY_CAC message posted below.
     */
    public void sendCmd(int keyCode, int keyValue,String temp, final boolean needRefush) {
        // device_code is set only by initData. Without it, nothing is sent.
        if (device_code == null) {
            return;
        }
        // Both parts are parsed as decimal, so a non-numeric part throws NumberFormatException.
        // Each part is written as hex padded to two digits: "12-3" gives an in index of "0c" and
        // an out index of "03". Values above 255 produce three or more digits and are not padded.
        String[] device_codeN = device_code.split("-");
        if (device_codeN != null && device_codeN.length >= 2) {
            String _inIndex = Integer.toHexString(Integer.parseInt(device_codeN[0]));
            String _outIndex = Integer.toHexString(Integer.parseInt(device_codeN[1]));
            if (_inIndex.length() < 2) {
                _inIndex = "0" + _inIndex;
            }
            if (_outIndex.length() < 2) {
                _outIndex = "0" + _outIndex;
            }
            String sendStr = null;
            // Every frame shares the same prefix and puts the out index before the in index. The
            // query differs in its fourth field and has a short tail. Keys 0 and 1 differ in one
            // digit. Keys 4 to 7 fill one four-digit field and keys 8 to 10 the next, using the
            // same codes the reply parser below maps back.
            switch (keyCode) {
            case -1:
                sendStr = "0100" + "01" + "03" + "0001" + _outIndex
                        + _inIndex + "ffff";
                break;
            case 0:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff00100001ffffffffffffffffffffffffffff";
                break;
            case 1:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff00100000ffffffffffffffffffffffffffff";
                break;
            // temp is spliced in unchanged, so it must be exactly two hex digits, like "1a", to
            // keep the later fields at their fixed positions.
            case 2:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                + _inIndex + "ffff0010ffffffffffffffff" + temp + "00ffffffffffff";
                break;
            case 3:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                + _inIndex + "ffff0010ffffffffffffffff" + temp + "00ffffffffffff";
                break;
            case 4:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff0010ffff0003ffffffffffffffffffffffff";
                break;
            case 5:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff0010ffff0001ffffffffffffffffffffffff";
                break;
            case 6:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff0010ffff0004ffffffffffffffffffffffff";
                break;
            case 7:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff0010ffff0002ffffffffffffffffffffffff";
                break;
            case 8:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff0010ffffffff0001ffffffffffffffffffff";
                break;
            case 9:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff0010ffffffff0002ffffffffffffffffffff";
                break;
            case 10:
                sendStr = "0100" + "01" + "06" + "0001" + _outIndex
                        + _inIndex + "ffff0010ffffffff0003ffffffffffffffffffff";
                break;
            }
            // A keyCode outside -1 to 10 leaves sendStr null, so nothing is sent.
            if (sendStr != null) {
                String fmd1 = UdpServerTool.createFrontCMDWithChannel(3, 9600, 2,
                        8, 1);
                String fmd = getCmd(fmd1);
                // The CRC covers only the hex body. The front header fmd is passed separately to
                // packetToSendWithSendData.
                String sendStrS = sendStr + getCRC_16_hex(sendStr);
                
                System.out.println("fmd："+fmd);
                System.out.println("生成码："+sendStrS);
                
                byte[] send_imsi = UdpServerTool.packetToSendWithSendData(zk, sendStrS,
                        fmd,
                        application.getDamKey(),false);
                
                System.out.println("发送数据："+UdpServerTool.bytesToHexString(send_imsi));
                
                // The exchange blocks for up to 5 s, so it runs off the main thread; its result
                // reaches the screen through the handler.
                new Thread() {
                    @Override
                    public void run() {
                // connectType 4098 selects netHost and netRemoteport; any other value selects host
                // and remoteport. The local port is hostport in both cases.
                String host = "";
                int sendport = 0;
                if (Constants.getInstance().connectType == 4098) {
                    host = application.netHost;
                } else {
                    host = application.host;
                }
                if (Constants.getInstance().connectType == 4098) {
                    sendport = application.netRemoteport;
                } else {
                    sendport = application.remoteport;
                }
                int localport = application.hostport;
                Map<String, String> resultMap = SocketClient.getInstance().sendAndReceice(send_imsi,
                        host, sendport,
                        localport, 5000, "81");
                final String recstr = resultMap
                        .get("recstr");
                // With no reply text, nothing is posted and the panel keeps its previous state.
                if (recstr != null) {
                        String result = UdpServerTool
                                .checkRelayStatus_getMingDataS(zk, recstr,
                                        application.getDamKey());
                        if (result != null) {
                            // A result of 48 or more characters is read as status. Fields sit at
                            // fixed offsets: switch at 24 to 28, mode at 28 to 32, wind at 32 to
                            // 36, set point at 40 to 42 and current temperature at 44 to 46.
                            if(result.length()>=48){
                                String switchStr = result.substring(24, 28);
                                String modeStr = result.substring(28, 32);
                                String speedStr = result.substring(32, 36);
                                String setTempStr = result.substring(40, 42);
                                String curTempStr = result.substring(44, 46);
                                String curTempStr2 = result.substring(46, 48);
                                int setTemp = UdpServerTool.bytesOnlyToInt(setTempStr);
                                int curTemp1 = UdpServerTool.bytesOnlyToInt(curTempStr);
                                int curTemp2 = UdpServerTool.bytesOnlyToInt(curTempStr2);
                                double d = curTemp1+curTemp2/10;
                                // These defaults apply when a field is not recognised. Status 2 is
                                // drawn as off, because the handler treats only 1 as on. Pattern 4
                                // and wind 4 are the blowing-in and low settings.
                                int status = 2 , pattern = 4 , windSpeed = 4;
                                if("0001".equals(switchStr)){
                                    status = 1;
                                }
                                // The mode mapping mirrors the send frames: 0003 (sent by key 4)
                                // gives 4, 0004 (key 6) gives 2, 0002 (key 7) gives 8, and 0001
                                // (key 5) gives 1.
                                if(modeStr.contains("0003")){
                                    pattern = 4;
                                }else if(modeStr.contains("0004")){
                                    pattern = 2;
                                }else if(modeStr.contains("0002")){
                                    pattern =8;
                                }else if(modeStr.contains("0001")){
                                    pattern = 1;
                                }
                                
                                // The wind mapping mirrors keys 8 to 10: 0001 gives 1 (high), 0002
                                // gives 2 (middle) and 0003 gives 4 (low).
                                if(speedStr.contains("0001")){
                                    windSpeed = 1;
                                }else if(speedStr.contains("0002")){
                                    windSpeed = 2;
                                }else if(speedStr.contains("0003")){
                                    windSpeed = 4;
                                }
                                CACDJData cacData = new CACDJData();
                                cacData.status = status;
                                cacData.pattern = pattern;
                                cacData.windSpeed = windSpeed;
                                cacData.tempSetting = setTemp;
                                // tempReal receives only the whole-degree byte at offsets 44 to
                                // 46.
                                cacData.tempReal = curTemp1;
                                Logg.d(TAG, cacData.status+","+cacData.pattern+","+cacData.windSpeed+","+cacData.tempSetting+","+cacData.tempReal);
                                // The reply is parsed on the worker thread, but the field cacData
                                // is replaced and the views are touched only in the handler.
                                Message msg = Message.obtain();
                                msg.what = QUERY_CAC;
                                msg.obj = cacData;
                                handler.sendMessage(msg);
                            }else{
                                // A shorter result starting with "0100" counts as an
                                // acknowledgement. Only a control press (needRefush true and
                                // keyCode not -1) then starts a status query, on another new
                                // thread. Queries pass false, so each press causes at most one
                                // extra exchange.
                                if(result.startsWith("0100")){
                                    if(needRefush){
                                        if(keyCode!=-1){
                                            System.out.println("控制成功，发起-查询，当前结果："+result);
                                            sendCmd(-1,-1, null, false);
                                        }
                                    }
                                }
                            }
                            
                        }
                }
                    }
                }.start();
            }
        }
    }
    
    
    /**
     * Same steps and constants as getCRC_16, so both return equal values for any input.
     */
    public static int getCRC(byte[] bytes) {
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < bytes.length; i++) {
            CRC ^= ((int) bytes[i] & 0x000000ff);
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) != 0)
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                else
                    CRC >>= 1;
            }
        }
        return CRC;
    }
    
    /**
     * Produces the same text as getCRC_16_hex for the same input: the low byte first, then the
     * high byte.
     */
    public static String getCRC_hex(String byteS) {
        byte[] bytes = UdpServerTool.hexStringToBytes(byteS);
        int CRC = getCRC(bytes);
        int k1 = CRC & 0x00FF;
        int k2 = (CRC & 0xFF00) >> 8;
        String crc16 = UdpServerTool.intToHex(k1) + UdpServerTool.intToHex(k2);

        return crc16;
    }
    
}

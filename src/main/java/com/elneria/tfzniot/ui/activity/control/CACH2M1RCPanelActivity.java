/*
 * Shows a control panel for one air-conditioning unit reached over the network: it reads the
 * unit's state, shows power, mode, fan speed and setpoint, and writes one value to the unit when a
 * key is pressed. The buttons and the fan SeekBar all pass a function code from 0 to 10 to
 * pressInfraredKeylogic. That method looks up the stored FuncInfo and then either records the
 * choice for the scene being edited, or turns it into a register address plus a 2-byte value and
 * calls sendCmd. sendCmd builds a CRC-checked frame, encrypts it with the application key and
 * sends it on a worker thread, waiting up to 5 s. On a verified reply it updates the shared status
 * fields and posts a message to MyHandler, which redraws the views on the handler's thread.
 * initData uses the views that initView binds.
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
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.CircleProgressBar;
import com.elneria.tfzniot.utils.CRC16;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Panel state lives in plain fields that two threads share: sendCmd's worker thread writes the
 * parsed status and the acknowledged setpoint, then posts a message, and the handler reads those
 * fields when it redraws.
 */
public class CACH2M1RCPanelActivity extends BaseActivity {
    private final String TAG = CACH2M1RCPanelActivity.class.getSimpleName();

    ImageButton tempIncBtn;
    ImageButton tempDecBtn;
    ImageButton blowingInBtn;
    ImageButton coolBtn;
    ImageButton dehumidityBtn;
    ImageButton hotBtn;
    TextView realtempText;
    TextView realtempTip;
    TextView settingtempText;
    TextView statusText;
    ImageButton powerBtn;
    ImageButton qryBtn;

    ImageView windLImg;
    ImageView windHImg;
    SeekBar seekbar;

    /**
     * True while the unit is drawn as powered on. Only invalidateKeyStatus sets it. It decides
     * whether power sends close (code 1) or open (code 0), and whether the fan SeekBar accepts
     * touches.
     */
    boolean isOpen;

    TextView devNameText;
    View topLayout;
    CircleProgressBar settingTempBar;

    /**
     * In edit-pattern mode, this is the button last highlighted for the scene. Its tag holds the
     * AssFuncScene for that choice, so the next press can reset its icon to the disabled look. It
     * becomes null after a fan-speed key.
     */
    private ImageButton lastSelectedView;

    /**
     * Each code is both the key passed to sendCmd and the msg.what posted back to MyHandler, so a
     * reply to a write lands on the handler case for the key that was sent.
     */
    public final static int KEY_OPEN = 2010;
    public final static int KEY_CLOSE = 2011;
    public static final int HIGH_WIND = 2012;
    public static final int MIDDLE = 2013;
    public static final int LOW = 2014;
    public static final int BLOWING_IN = 2015;
    public static final int COOL = 2016;
    public static final int DEHUMIDIFICATION = 2017;
    public static final int HOT = 2018;
    public static final int TEMP_DEC = 2019;
    public static final int TEMP_INC = 2020;
    /**
     * Used only for the status read. It is not a value in whatMap, because no function code leads
     * to a read.
     */
    public static final int QUERY_CAC = 2007;


    public static byte[] byte0 = new byte[]{0x1c};
    public static byte[] byte1 = new byte[]{0x1b};
    public static byte[] byte2 = new byte[]{0x1a};
    public static byte[] byte3 = new byte[]{0x19};
    public static byte[] byte4 = new byte[]{0x18};
    public static byte[] byte5 = new byte[]{0x17};
    public static byte[] byte6 = new byte[]{0x16};
    public static byte[] byte7 = new byte[]{0x15};
    public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>() {{
        add(byte0);
        add(byte1);
        add(byte2);
        add(byte3);
        add(byte4);
        add(byte5);
        add(byte6);
        add(byte7);
    }};


    /**
     * Maps a stored funcCode (0–10, the numbers initKeyFuncs writes) to its message code.
     * pressInfraredKeylogic unboxes the result in a switch, so the function code must be one of
     * these eleven keys.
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
     * The 2-byte value written for each switch-type key. Values repeat (high fan and cool are both
     * 0x0002) because each group goes to its own register address in pressInfraredKeylogic. Codes
     * 2 and 3 are absent because the temperature value is computed. invalidateKeyStatus matches
     * these same values in the status reply to choose the lit mode button and the fan position.
     */
    HashMap<Integer, byte[]> controlMap = new HashMap<Integer, byte[]>() {{
        put(0, new byte[]{0x00, 0x01});//开
        put(1, new byte[]{0x00, 0x00});//关
        put(8, new byte[]{0x00, 0x02});//高风
        put(9, new byte[]{0x00, 0x04});//中风
        put(10, new byte[]{0x00, 0x08});//低风
        put(4, new byte[]{0x00, 0x08});//吹风
        put(5, new byte[]{0x00, 0x02});//制冷
        put(6, new byte[]{0x00, 0x04});//除湿
        put(7, new byte[]{0x00, 0x10});//制热
    }};


    DevInfo devInfo;

    Bundle data;

    /**
     * 状态
     */
    int statusInt;
    /**
     * 工作模式
     */
    String patternStr;
    /***
     * 风速
     */
    String windSpeed;

    /**
     * 真实温度
     */
    int tempReal;

    /**
     * 设置温度
     */
    int tempSetting;

    /**
     * Setpoint computed for the last temperature press, clamped to 16–30. sendCmd copies it into
     * tempSetting only once the write gets a verified reply, so the displayed setpoint changes
     * only after the unit answers.
     */
    int currentTemp;

    /**
     * Holds the "recstr" entry of the map returned by the last sendPhoneReq call.
     */
    public String recstr;
    ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();

    /**
     * The choice recorded in edit-pattern mode. Each press clears the list first, so it holds at
     * most one AssFuncScene, and query hands it back to the caller.
     */
    ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();
    private SceneInfo pattern;
    /**
     * Read from the "isEditPattern" extra, false by default. When true, key presses only record a
     * scene entry, and nothing is written to the unit.
     */
    private boolean isEditPattern;
    public static final int RESULT_CODE = 10001;
    /**
     * Result code that query sets when it returns the scene choice to the caller.
     */
    public static final int PATTERN_RESULT_CODE = 10002;

    String roomIrIndex;

    @Override
    public void initView() {
        setContentView(R.layout.center_air_condition_config_dev);
        // The handler is created here, before initData can start a status read that posts to it.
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

        // Returning true consumes the touch, so while the unit is off the SeekBar cannot be
        // dragged and no fan command is sent. When the unit is on, false lets the SeekBar handle
        // the touch normally.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isOpen;
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send commands. The setProgress calls in invalidateKeyStatus and
                // rollbackStatus report fromUser as false, so redrawing the position never loops
                // back into a write.
                if (fromUser) {
                    // Positions 0, 1 and 2 mean low, middle and high fan. These are the same
                    // positions invalidateKeyStatus sets from the fan values 0x08, 0x04 and 0x02
                    // in a status reply.
                    switch (progress) {
                        case 0: {
                            // 低风
                            lowWind(null);
                            break;
                        }
                        case 1: {
                            // 中风
                            middleWind(null);
                            break;
                        }
                        case 2: {
                            //高风
                            highWind(null);
                            break;
                        }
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

        Intent intent = getIntent();
        // The extras carry the DevInfo under "dev_info", the scene under "pattern" and the edit
        // flag under "isEditPattern".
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

        // Without the key from getDamKey or a dev_key, nothing is stored and no status read is
        // sent, so the panel keeps its layout defaults.
        if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key)) {
            return;
        }

        // 初始化按键
        FuncInfo funcInfo = DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId);
        // pressInfraredKeylogic looks up one FuncInfo for each code from 0 to 10, so all eleven
        // rows must exist. When none is stored yet, they are created here.
        if (funcInfo == null) {
            initKeyFuncs();

        } else {
            ArrayList<FuncInfo> list = DBManager.getInstance().qryFuncs(devInfo.deviceId);
            // A partial set (fewer than 11 rows) is removed and rebuilt, so that each code from 0
            // to 10 is present.
            if (list.size() < 11) {
                DBManager.getInstance().removeDevFunc(devInfo.deviceId);
                initKeyFuncs();
            }
        }

        if (devInfo != null) {
            // Every control is greyed out until a status reply arrives. invalidateKeyStatus then
            // redraws the panel from the parsed values.
            rollbackStatus();
            String deviceCode = devInfo.deviceCode;
            Logg.d(TAG, "deviceCode = " + deviceCode);

            // deviceCode has the form "a-b" with two decimal parts, and parseInt throws if either
            // part is not a number. The client number is b*64+a, and each client spans 91
            // addresses. For "3-1": 1*64+3 = 67, so the read starts at 40002 + 67*91 = 46099
            // (0xB413). A code without "-" sends nothing.
            if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                String[] deviceCodeArr = deviceCode.split("-");
                int clientAddressInt = Integer.parseInt(deviceCodeArr[1]) * 64 + Integer.parseInt(deviceCodeArr[0]);

                int addressInt = 40002 + clientAddressInt * 91;

                // connectType 4098 selects the netHost/netRemoteport pair, and any other type uses
                // host/remoteport. Every send in this class makes the same choice.
                if (Constants.getInstance().connectType == 4098) {
                    sendCmd(QUERY_CAC, application.netHost, application.netRemoteport, application.hostport, zk, addressInt, null);
                } else {
                    sendCmd(QUERY_CAC, application.host, application.remoteport, application.hostport, zk, addressInt, null);
                }

            }
        }

    }

    /**
     * Inserts one FuncInfo per key, with funcCode 0 to 10 in the numbering that whatMap and
     * controlMap use: 0 open, 1 close, 2 temperature up, 3 temperature down, 4 to 7 the four
     * modes, and 8 to 10 high, middle and low fan.
     */
    private void initKeyFuncs() {
        FuncInfo power = new FuncInfo(0, 0, "开", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(power);
        FuncInfo power2 = new FuncInfo(1, 0, "关", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(power2);
        FuncInfo inc = new FuncInfo(2, 0, "温度+", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(inc);
        FuncInfo dec = new FuncInfo(3, 0, "温度-", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(dec);
        FuncInfo blowingIn = new FuncInfo(4, 0, "送风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(blowingIn);
        FuncInfo cool = new FuncInfo(5, 0, "制冷", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(cool);
        FuncInfo dehumidity = new FuncInfo(6, 0, "除湿", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(dehumidity);

        FuncInfo hot = new FuncInfo(7, 0, "制热", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(hot);
        FuncInfo high = new FuncInfo(8, 0, "高风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(high);

        FuncInfo middle = new FuncInfo(9, 0, "中风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(middle);
        FuncInfo low = new FuncInfo(10, 0, "低风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(low);


    }

    /**
     * Redraws the panel from isOpen, patternStr, windSpeed, tempSetting and tempReal, which
     * sendCmd fills in from a status reply. In edit-pattern mode it then lights the buttons
     * already stored for the scene on top of that view.
     */
    void invalidateKeyStatus(boolean isOpen) {
        // Stored first, because power and the SeekBar touch listener read this field.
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
        // Both strings are empty only when no status reply has been parsed yet. In that case every
        // mode button is shown disabled and both gauges go to zero.
        if (TextUtils.isEmpty(patternStr) && TextUtils.isEmpty(windSpeed)) {
            settingTempBar.setProgress(0);
            seekbar.setProgress(0);

            blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
            dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
            coolBtn.setImageResource(R.drawable.ic_cool_dis);
            hotBtn.setImageResource(R.drawable.ic_hot_dis);
        } else {

            // A setpoint outside 16–30 is replaced by 25 before display. The field itself is
            // overwritten, so a later +/- press starts from 25 and sends 26 or 24.
            if (tempSetting < 16 || tempSetting > 30) {
                tempSetting = 25;
            }

            realtempText.setText(tempReal + "℃");

            realtempText.setVisibility(View.VISIBLE);
            realtempTip.setVisibility(View.VISIBLE);

            settingtempText.setText(tempSetting + "℃");

            if (isOpen) {
                // Maps the setpoint onto the ring's 0–100 range using integer division: 16 gives
                // 12*100/30 = 40, 25 gives 70 and 30 gives 86, so the ring never reaches 100.
                settingTempBar.setProgress((tempSetting - 4) * 100 / 30);

                // The mode word is a 4-digit hex string such as "0002". The tests match the values
                // controlMap writes: 0x08 blowing-in, 0x04 dehumidify, 0x10 hot and 0x02 cool. A
                // word matching none of them leaves the mode icons as they were.
                if (!TextUtils.isEmpty(patternStr)) {
                    if (patternStr.contains("08")) {
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                    } else if (patternStr.contains("04")) {
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                    } else if (patternStr.contains("10")) {
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_on);
                    } else if (patternStr.contains("02")) {
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_on);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                    }
                }


                // The fan word uses the values controlMap writes for the fan keys: 0x02 high moves
                // the SeekBar to 2, 0x04 middle to 1 and 0x08 low to 0.
                if (!TextUtils.isEmpty(windSpeed)) {
                    if (windSpeed.contains("02")) {
                        seekbar.setProgress(2);
                    } else if (windSpeed.contains("04")) {
                        seekbar.setProgress(1);
                    } else if (windSpeed.contains("08")) {
                        seekbar.setProgress(0);

                    }
                }

            } else {
                // While the unit is off, the ring, the fan position and the mode buttons all show
                // the disabled state, even though the values were parsed.
                settingTempBar.setProgress(0);
                seekbar.setProgress(0);


                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
                coolBtn.setImageResource(R.drawable.ic_cool_dis);
                hotBtn.setImageResource(R.drawable.ic_hot_dis);

            }
        }

        // The scene's stored entries for this device are applied over the status view. Each entry
        // overwrites lastSelectedView, so the last entry in the list is the one that the next
        // press resets.
        if (isEditPattern) {
            ArrayList<AssFuncScene> sceneList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);


            for (AssFuncScene afs : sceneList) {
                FuncInfo fi = DBManager.getInstance().qryFuncById(afs.funcId);
                // Fan codes 8 to 10 have no case here, so such an entry changes no icon and does
                // not become lastSelectedView.
                switch (fi.funcCode) {
                    case 0: {
                        powerBtn.setImageResource(R.drawable.ic_btn_power_off);
                        lastSelectedView = powerBtn;
                        lastSelectedView.setTag(afs);
                        break;

                    }
                    case 1: {
                        powerBtn.setImageResource(R.drawable.ic_btn_power_on);
                        lastSelectedView = powerBtn;
                        lastSelectedView.setTag(afs);
                        break;

                    }
                    case 2: {
                        tempIncBtn.setImageResource(R.drawable.btn_rc_add);
                        lastSelectedView = tempIncBtn;
                        lastSelectedView.setTag(afs);

                        break;

                    }
                    case 3: {
                        tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
                        lastSelectedView = tempDecBtn;
                        lastSelectedView.setTag(afs);
                        break;

                    }
                    case 4: {
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                        lastSelectedView = blowingInBtn;
                        lastSelectedView.setTag(afs);
                        break;

                    }
                    case 5: {
                        coolBtn.setImageResource(R.drawable.ic_cool_on);
                        lastSelectedView = coolBtn;
                        lastSelectedView.setTag(afs);

                        break;

                    }
                    case 6: {
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                        lastSelectedView = dehumidityBtn;
                        lastSelectedView.setTag(afs);

                        break;

                    }
                    case 7: {
                        hotBtn.setImageResource(R.drawable.ic_hot_on);
                        lastSelectedView = hotBtn;
                        lastSelectedView.setTag(afs);

                        break;

                    }
                }


            }


        }
    }

    /**
     * 打开关闭回滚回原始状态
     */
    private void rollbackStatus() {
        // Puts every control into its neutral or disabled look. The power icon uses the null
        // variant, which is neither on nor off, until a status reply is known.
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
     * Sends close (code 1) when the panel shows the unit as on, and open (code 0) otherwise. The
     * choice follows isOpen as last drawn, not a fresh status read.
     */
    public void power(View v) {
        if (isOpen) {
            pressInfraredKeylogic(devInfo, 1);

        } else {
            pressInfraredKeylogic(devInfo, 0);

        }
    }

    /**
     * Code 2. pressInfraredKeylogic computes the new setpoint as tempSetting + 1.
     */
    public void tempInc(View v) {
        pressInfraredKeylogic(devInfo, 2);

    }

    /**
     * Code 3. pressInfraredKeylogic computes the new setpoint as tempSetting - 1.
     */
    public void tempDec(View v) {
        pressInfraredKeylogic(devInfo, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Handles one key press by function code. It looks up the stored FuncInfo for this device and
     * code, then either records that choice for the scene being edited, or converts it into a
     * register address plus a 2-byte value and passes both to sendCmd.
     */
    private void pressInfraredKeylogic(DevInfo dev, int vir_key) { //虚拟按键index传过来
        // Without the key, nothing happens, and that includes edit-pattern mode.
        if (application.getDamKey() == null) {
            return;
        }

        // Relies on initData having stored codes 0 to 10 for this device, because funcInfo is
        // dereferenced just below.
        FuncInfo funcInfo = DBManager.getInstance().qryFunc(devInfo.deviceId, vir_key);

        boolean isRes = false;
        if (!isRes) {

            Logg.e("SPOON", funcInfo.funcStorageVal + "  func.funcStorageVal");

            // In edit mode nothing is sent. The press becomes the scene's only entry, the previous
            // highlight is reset to its disabled icon, and the new button is lit.
            if (isEditPattern) {
                AssFuncScene confunc = new AssFuncScene(funcInfo.funcId, dev.roomId, pattern.sceneId,
                        dev.deviceId, 0, 0, application.dev_key, 0L);
                airConFuncs.clear();
                airConFuncs.add(confunc);
                // Resets the previously chosen button. Its tag, set at the earlier selection or in
                // invalidateKeyStatus, gives the function whose disabled icon to restore.
                if (lastSelectedView != null) {
                    AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
                    FuncInfo fi = DBManager.getInstance().qryFuncById(tmpCon.funcId);
                    switch (fi.funcCode) {
                        case 0: {
                            lastSelectedView.setImageResource(R.drawable.ic_btn_power_null);
                            break;

                        }
                        case 1: {
                            lastSelectedView.setImageResource(R.drawable.ic_btn_power_null);
                            break;
                        }

                        case 2: {
                            lastSelectedView.setImageResource(R.drawable.btn_rc_add_d);
                            break;
                        }
                        case 3: {
                            lastSelectedView.setImageResource(R.drawable.btn_rc_reduce_d);

                            break;
                        }
                        case 4: {
                            lastSelectedView.setImageResource(R.drawable.ic_blowing_in_dis);

                            break;
                        }
                        case 5: {
                            lastSelectedView.setImageResource(R.drawable.ic_cool_dis);

                            break;
                        }
                        case 6: {
                            lastSelectedView.setImageResource(R.drawable.ic_dehumidity_dis);

                            break;
                        }
                        case 7: {
                            lastSelectedView.setImageResource(R.drawable.ic_hot_dis);

                            break;
                        }
                    }
                }

                // Lights the new choice. Fan codes 8 to 10 have no button of their own, so
                // lastSelectedView becomes null and the next press has nothing to reset.
                switch (vir_key) {
                    case 0: {
                        lastSelectedView = powerBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_btn_power_off);
                        break;

                    }
                    case 1: {
                        lastSelectedView = powerBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_btn_power_on);
                        break;

                    }
                    case 2: {
                        lastSelectedView = tempIncBtn;
                        lastSelectedView.setImageResource(R.drawable.btn_rc_add);
                        break;

                    }
                    case 3: {
                        lastSelectedView = tempDecBtn;
                        lastSelectedView.setImageResource(R.drawable.btn_rc_reduce);
                        break;

                    }
                    case 4: {
                        lastSelectedView = blowingInBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_blowing_in_on);
                        break;

                    }
                    case 5: {
                        lastSelectedView = coolBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_cool_on);
                        break;

                    }
                    case 6: {
                        lastSelectedView = dehumidityBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_dehumidity_on);
                        break;

                    }
                    case 7: {
                        lastSelectedView = hotBtn;
                        lastSelectedView.setImageResource(R.drawable.ic_hot_on);
                        break;

                    }
                    case 8:
                    case 9:
                    case 10: {
                        lastSelectedView = null;
                        break;
                    }
                }

                // The tag lets the next press find which function this button currently stands
                // for.
                if (lastSelectedView != null) {
                    lastSelectedView.setTag(confunc);
                }

                // Returns so that edit mode never reaches the network branch.
                return;
            } else {
                String deviceCode = devInfo.deviceCode;

                // Write addresses use the same client number as the status read. For "3-1" (client
                // 67, offset 6097): open/close go to 46175, mode to 46176, fan to 46177 and
                // setpoint to 46179. A deviceCode without "-" sends nothing.
                if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                    String[] deviceCodeArr = deviceCode.split("-");
                    int clientAddressInt = Integer.parseInt(deviceCodeArr[1]) * 64 + Integer.parseInt(deviceCodeArr[0]);

                    // The setpoint address is only the starting value, because every case below
                    // assigns its own address.
                    int addressInt = 40082 + clientAddressInt * 91;
                    byte[] cmd = null;
                    // Unboxing whatMap.get(vir_key) requires vir_key to be from 0 to 10.
                    switch (whatMap.get(vir_key)) {
                        case KEY_OPEN:
                        case KEY_CLOSE: {
                            addressInt = 40078 + clientAddressInt * 91;
                            cmd = controlMap.get(vir_key);
                        }
                        break;

                        case HIGH_WIND:
                        case MIDDLE:
                        case LOW: {
                            addressInt = 40080 + clientAddressInt * 91;
                            cmd = controlMap.get(vir_key);
                        }
                        break;

                        case BLOWING_IN: //送风
                        case COOL: //制冷
                        case DEHUMIDIFICATION: //除湿
                        case HOT: { //制热
                            addressInt = 40079 + clientAddressInt * 91;
                            cmd = controlMap.get(vir_key);
                        }
                        break;

                        case TEMP_DEC: {
                            addressInt = 40082 + clientAddressInt * 91;

                            // Steps down from the current setpoint and clamps the result to 16–30,
                            // so at 16 the value sent stays 16. currentTemp is only a candidate
                            // until the reply arrives.
                            currentTemp = tempSetting - 1;
                            if (currentTemp > 30) {
                                currentTemp = 30;
                            } else if (currentTemp < 16) {
                                currentTemp = 16;
                            }

                            // Pads the hex to four digits so that hexStringToBytes yields two
                            // bytes, high byte first: 24 gives "18", then "0018", then {0x00,
                            // 0x18}.
                            String countStr = Integer.toHexString(currentTemp);
                            int counutStrLen = countStr.length();
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < 4 - counutStrLen; i++) {
                                sb.append("0");
                            }
                            if (sb.toString().length() > 0) {
                                countStr = sb.toString() + countStr;
                            }

                            cmd = BoniApplication.hexStringToBytes(countStr);
                        }
                        break;

                        case TEMP_INC: {
                            addressInt = 40082 + clientAddressInt * 91;

                            // Same steps as the decrease case, but with +1. At 30 the value sent
                            // stays 30. For example, 25 becomes 26, then "001a", then {0x00,
                            // 0x1a}.
                            currentTemp = tempSetting + 1;
                            if (currentTemp > 30) {
                                currentTemp = 30;
                            } else if (currentTemp < 16) {
                                currentTemp = 16;
                            }

                            String countStr = Integer.toHexString(currentTemp);
                            int counutStrLen = countStr.length();
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < 4 - counutStrLen; i++) {
                                sb.append("0");
                            }
                            if (sb.toString().length() > 0) {
                                countStr = sb.toString() + countStr;
                            }

                            cmd = BoniApplication.hexStringToBytes(countStr);

                        }
                        break;
                    }


                    // Passes the message code as the key, so the reply handler redraws the control
                    // that matches this press.
                    if (Constants.getInstance().connectType == 4098) {
                        sendCmd(whatMap.get(vir_key), application.netHost, application.netRemoteport, application.hostport, zk, addressInt, cmd);
                    } else {
                        sendCmd(whatMap.get(vir_key), application.host, application.remoteport, application.hostport, zk, addressInt, cmd);

                    }
                }


            }

        }

    }

    /**
     * In edit mode this is the confirm action: it returns airConFuncs along with the room and
     * device ids under PATTERN_RESULT_CODE, then closes. Otherwise it repeats the status read that
     * initData starts, using the same address rule and the same host choice.
     */
    public void query(View view) {
        if (isEditPattern) {
            Intent i = new Intent();
            Bundle data = new Bundle();
            data.putSerializable("airConFuncs", airConFuncs);
            data.putLong("roomId", devInfo.roomId);
            data.putLong("deviceId", devInfo.deviceId);
            i.putExtras(data);

            setResult(PATTERN_RESULT_CODE, i);
            finish();
            return;

        } else {
            if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key)) {
                return;
            }
            String deviceCode = devInfo.deviceCode;
            Logg.d(TAG, "deviceCode = " + deviceCode);

            if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                String[] deviceCodeArr = deviceCode.split("-");
                int clientAddressInt = Integer.parseInt(deviceCodeArr[1]) * 64 + Integer.parseInt(deviceCodeArr[0]);

                int addressInt = 40002 + clientAddressInt * 91;

                if (Constants.getInstance().connectType == 4098) {
                    sendCmd(QUERY_CAC, application.netHost, application.netRemoteport, application.hostport, zk, addressInt, null);
                } else {
                    sendCmd(QUERY_CAC, application.host, application.remoteport, application.hostport, zk, addressInt, null);
                }

            }
        }

    }

    /**
     * Keys 4 to 7 all write to the mode register, at base 40079. controlMap gives the value each
     * one writes.
     */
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
     * Keys 8 to 10 write to the fan register, at base 40080. The SeekBar also calls these methods,
     * passing a null view, which the methods never read.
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
     * sendCmd's worker thread posts here, so view changes happen on the handler's thread. By the
     * time a message arrives, the worker has already updated the fields that the message's case
     * reads.
     */
    private class MyHandler extends CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_CAC:
                    // The status value keeps only the last hex digit of the status word. An odd
                    // value means on.
                    invalidateKeyStatus(statusInt % 2 == 0 ? false : true);
                    break;

                case KEY_OPEN:
                    invalidateKeyStatus(true);

                    break;

                case KEY_CLOSE:
                    invalidateKeyStatus(false);

                    break;

                // Mode replies light only the sent mode and show the other three as off. These
                // cases do not check isOpen.
                case BLOWING_IN: { //送风
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);

                    break;
                }
                case COOL: {//制冷
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_on);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);
                    break;

                }
                case DEHUMIDIFICATION: {//除湿
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);
                    break;
                }
                case HOT: { //制热
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_on);

                    break;
                }

                // The worker set tempSetting to currentTemp before posting this message, so the
                // text and the ring show the acknowledged setpoint.
                case TEMP_INC: {
                    settingtempText.setText(tempSetting + "℃");
                    settingTempBar.setProgress((tempSetting - 4) * 100 / 30);

                    break;

                }
                case TEMP_DEC: {


                    settingtempText.setText(tempSetting + "℃");
                    settingTempBar.setProgress((tempSetting - 4) * 100 / 30);

                    break;
                }
            }
        }
    }

    /**
     * Closes without setting a result.
     */
    public void back(View view) {
        finish();
    }

    int countFailed;

    /**
     * With cmd null, this reads 21 registers starting at addressInt and parses the unit's state.
     * With cmd set, it writes the 2-byte cmd to the single register addressInt. The network round
     * trip runs on a worker thread, and only UI changes are posted to handler.
     */
    public void sendCmd(int key, String host, int sendport, int localport, ZK zk, int addressInt, byte[] cmd) {

        countFailed = 0;
        // The exchange blocks for up to 5 s, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
        // Fixed 11-byte header. byteMerger3 places it before the length field and the encrypted
        // body.
        byte[] frontcmd = new byte[11];

        frontcmd[0] = 0x01;
        frontcmd[1] = 0x03;
        frontcmd[2] = 0x00;
        frontcmd[3] = 0x00;
        frontcmd[4] = 0x05;
        frontcmd[5] = (byte) 0xff;
        frontcmd[6] = 0x25;
        frontcmd[7] = (byte) 0x80;
        frontcmd[8] = 0x00;
        frontcmd[9] = 0x08;
        frontcmd[10] = 0x01;

        // For connectType 4098, byte 10 becomes 0x32. When seriNum is set, its decoded bytes are
        // copied in from index 9 onward, so seriNum must decode to at most two bytes to fit.
        if (Constants.getInstance().connectType == 4098) {
            byte[] modeByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(modeByte, 0, frontcmd, 10, modeByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] redByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(redByte, 0, frontcmd, 9, redByte.length);

            }
        }

        // Read frame. Bytes 2–3 take the start address, bytes 4–5 hold 0x0015 (21, the register
        // count), and bytes 6–7 take the CRC. The address and CRC bytes written here are replaced
        // before sending.
        byte[] data = new byte[8];

        data[0] = (byte) 0x32;
        data[1] = (byte) 0x03;
        data[2] = (byte) 0x00; //地址
        data[3] = (byte) 0x00; //地址
        data[4] = 0x00;
        data[5] = 0x15;
        data[6] = (byte) 0xC5;
        data[7] = (byte) 0xF4;
        // Write frame of the same shape. Bytes 2–3 take the register address, bytes 4–5 the 2-byte
        // value from cmd, and bytes 6–7 the CRC.
        byte[] controlData = new byte[]{0x32, 0x06, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00};//控制命令

        if (cmd != null) {

            Logg.d(TAG, "send cmd");


            // Pads the address to four hex digits so that it fills exactly bytes 2–3: 46175
            // becomes "b45f", then {0xb4, 0x5f}. An address above 0xFFFF produces more than four
            // digits, which two bytes cannot hold.
            String addressStr = Integer.toHexString(addressInt);
            int addressStrLen = addressStr.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 4 - addressStrLen; i++) {
                sb.append("0");
            }
            if (sb.toString().length() > 0) {
                addressStr = sb.toString() + addressStr;
            }

            byte[] addressByte = BoniApplication.hexStringToBytes(addressStr);

            System.arraycopy(addressByte, 0, controlData, 2, addressByte.length);

            // cmd must be exactly two bytes. Both the controlMap values and the temperature
            // encoding produce two bytes.
            System.arraycopy(cmd, 0, controlData, 4, cmd.length);

            // The CRC covers only the first six bytes of the frame, so a 6-byte copy holding the
            // same address and value is built for it.
            byte[] crcdata1 = new byte[6];

            crcdata1[0] = (byte) 0x32;
            crcdata1[1] = (byte) 0x06;
            crcdata1[2] = (byte) 0x00; //地址
            crcdata1[3] = (byte) 0x00; //地址
            crcdata1[4] = 0x00;
            crcdata1[5] = (byte) 0x01;

            System.arraycopy(addressByte, 0, crcdata1, 2, addressByte.length);

            System.arraycopy(cmd, 0, crcdata1, 4, cmd.length);
            Logg.e(TAG, "tempData :" + BoniApplication.bytesToHexString(crcdata1));

            // The 16-bit CRC is padded to four hex digits, and its two bytes are stored swapped.
            // For a CRC of 0x1234, byte 7 gets 0x12 and byte 6 gets 0x34, so the low byte comes
            // first in the frame.
            String counterCRC16 = Integer.toHexString(CRC16.calcCrc16(crcdata1));
            int uCounterCRC16Len = counterCRC16.length();
            StringBuffer sb1 = new StringBuffer();
            for (int i = 0; i < 4 - uCounterCRC16Len; i++) {
                sb1.append("0");
            }
            if (sb1.toString().length() > 0) {
                counterCRC16 = sb1.toString() + counterCRC16;
            }
            byte[] crcByte = BoniApplication.hexStringToBytes(counterCRC16);

            System.arraycopy(crcByte, 0, controlData, 7, 1);

            if (crcByte.length > 1) {
                System.arraycopy(crcByte, 1, controlData, 6, 1);

            }

            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(controlData));

            // The key is checked again on the worker thread. When it is null, the frame is dropped
            // and no message is posted, so the panel is not redrawn.
            if (BoniApplication.getInstance().getDamKey() == null) {
                return;

            }

            // The encrypted body is prefixed by its length as a short from shortToBytesG, with the
            // header in front of that. getSendBytes then produces the bytes that are actually
            // sent.
            byte[] enming = zk.encrypt(controlData,
                    controlData.length, BoniApplication.getInstance().getDamKey());

            byte[] minglen = ZK.shortToBytesG((short) enming.length);
            byte[] result = ZK.byteMerger3(frontcmd, minglen, enming);

            byte[] send_imsi = zk.getSendBytes(result,
                    result.length);

            // Blocks this worker thread for up to 5000 ms. "81" is passed through to
            // sendAndReceice as its check value.
            Map<String, String> map = SocketClient.getInstance()
                    .sendAndReceice(send_imsi, host, sendport, localport, 5 * 1000, "81");
            String recString = map.get("recstr");
            // When no reply comes back (recstr is null), the thread ends without posting anything.
            if (recString != null) {

                // The reply is a hex string. Chars 32–35 give the body length in bytes, which is
                // doubled to count hex chars. The CRC covers chars 10 up to the end of the body,
                // and the next 4 chars hold the received CRC. For a length of 0x0030 = 48, mingLen
                // is 96, the body is chars 36–131 and the CRC is chars 132–135.
                int staToEnd = Integer.parseInt(recString.substring(32, 36), 16);
                int mingLen = staToEnd * 2;

                String crcStr1 = recString.substring(10 + 26 + mingLen, 10 + 30 + mingLen);

                String crcStr = recString.substring(10, 10 + 26 + mingLen);

                byte[] bmingtext = BoniApplication.hexStringToBytes(crcStr);
                String crcStr2 = BoniApplication.bytesToHexString(zk.getcrc(bmingtext,
                        bmingtext.length));

                // The received and computed CRCs are compared ignoring case. On a mismatch the
                // reply is dropped without posting a message.
                if (crcStr1.equalsIgnoreCase(crcStr2)) {
                    String mingStr = recString.substring(10 + 26, 10 + 26 + mingLen);

                    Logg.e(TAG, "mingStr = " + mingStr);

                    if (BoniApplication.getInstance().getDamKey() == null) {
                        return;
                    }


                    // The body is decrypted with the same key used to send. The field offsets used
                    // below refer to the hex form of this decrypted data.
                    byte[] decodedata = zk.decrypt(
                            BoniApplication.hexStringToBytes(mingStr),
                            BoniApplication.hexStringToBytes(mingStr).length,
                            BoniApplication.getInstance().getDamKey()
                    );
                    String str = BoniApplication
                            .bytesToHexString(decodedata);
                    Logg.e(TAG, " bytesToHexString :: " + str);

                    if (!TextUtils.isEmpty(str)) {


                        // Any non-empty decrypted reply counts as the acknowledgement, and its
                        // content is not inspected.
                        if (cmd != null) {
                            // currentTemp holds the last setpoint sent and is never cleared. Only
                            // an acknowledged +/- write assigns that value to tempSetting. Before
                            // the first +/- it is 0, and tempSetting is left alone.
                            if ((key == TEMP_INC || key == TEMP_DEC) && currentTemp > 0) {
                                tempSetting = currentTemp;
                            }

                            // Posts the sent key so that MyHandler redraws the matching control.
                            Message msg = Message.obtain();
                            msg.what = key;
                            handler.sendMessage(msg);
                        } else {

                            if (str.length() >= 82) {
                                String statusStr = str.substring(6, 10);
                                patternStr = str.substring(10, 14);
                                windSpeed = str.substring(14, 18);
                                String settingTempStr = str.substring(30, 34);
                                String tempStr = str.substring(78, 82);
                                statusInt = Integer.parseInt(statusStr.substring(3), 16);
                                tempSetting = Integer.parseInt(settingTempStr.substring(2), 16);
                                tempReal = Integer.parseInt(tempStr.substring(2), 16);

                                Logg.e(statusInt + "," + patternStr + "," + windSpeed + "," + tempSetting + "," + tempReal, true);

                                Message msg = Message.obtain();
                                msg.what = QUERY_CAC;
                                handler.sendMessage(msg);
                            }
                        }


                    }

                }
            }
        } else {

            // Status read. It uses the same address padding and CRC steps as the write path, with
            // the 21-register count included in the CRC input. For "3-1" the start address 46099
            // becomes "b413".
            String addressStr = Integer.toHexString(addressInt);
            int addressStrLen = addressStr.length();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 4 - addressStrLen; i++) {
                sb.append("0");
            }
            if (sb.toString().length() > 0) {
                addressStr = sb.toString() + addressStr;
            }

            byte[] addressByte = BoniApplication.hexStringToBytes(addressStr);
            System.arraycopy(addressByte, 0, data, 2, addressByte.length);

            byte[] tempData = new byte[6];

            tempData[0] = (byte) 0x32;
            tempData[1] = (byte) 0x03;
            tempData[2] = (byte) 0x00; //地址
            tempData[3] = (byte) 0x00; //地址
            tempData[4] = 0x00;
            tempData[5] = 0x15;
            System.arraycopy(addressByte, 0, tempData, 2, addressByte.length);
            // The CRC is computed over the six request bytes and stored low byte first at index 6,
            // as in the write path.
            String counterCRC16 = Integer.toHexString(CRC16.calcCrc16(tempData));
            int uCounterCRC16Len = counterCRC16.length();
            StringBuffer sb1 = new StringBuffer();
            for (int i = 0; i < 4 - uCounterCRC16Len; i++) {
                sb1.append("0");
            }
            if (sb1.toString().length() > 0) {
                counterCRC16 = sb1.toString() + counterCRC16;
            }
            byte[] crcByte = BoniApplication.hexStringToBytes(counterCRC16);

            System.arraycopy(crcByte, 0, data, 7, 1);

            if (crcByte.length > 1) {
                System.arraycopy(crcByte, 1, data, 6, 1);

            }

            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));


            byte[] enming = zk.encrypt(data,
                    data.length, BoniApplication.getInstance().getDamKey());

            byte[] minglen = ZK.shortToBytesG((short) enming.length);
            byte[] result = ZK.byteMerger3(frontcmd, minglen, enming);

            byte[] send_imsi = zk.getSendBytes(result,
                    result.length);

            Map<String, String> map = SocketClient.getInstance()
                    .sendAndReceice(send_imsi, host, sendport, localport, 5 * 1000, "81");
            String recString = map.get("recstr");
            // Uses the same reply framing, CRC check and decryption as the write path.
            if (recString != null) {

                int staToEnd = Integer.parseInt(recString.substring(32, 36), 16);
                int mingLen = staToEnd * 2;

                String crcStr1 = recString.substring(10 + 26 + mingLen, 10 + 30 + mingLen);

                String crcStr = recString.substring(10, 10 + 26 + mingLen);

                byte[] bmingtext = BoniApplication.hexStringToBytes(crcStr);
                String crcStr2 = BoniApplication.bytesToHexString(zk.getcrc(bmingtext,
                        bmingtext.length));

                if (crcStr1.equalsIgnoreCase(crcStr2)) {
                    String mingStr = recString.substring(10 + 26, 10 + 26 + mingLen);

                    Logg.e(TAG, "mingStr = " + mingStr);

                    if (BoniApplication.getInstance().getDamKey() == null) {
                        return;
                    }

                    byte[] decodedata = zk.decrypt(
                            BoniApplication.hexStringToBytes(mingStr),
                            BoniApplication.hexStringToBytes(mingStr).length,
                            BoniApplication.getInstance().getDamKey()
                    );
                    String str = BoniApplication
                            .bytesToHexString(decodedata);
                    Logg.e(TAG, " bytesToHexString :: " + str);

                    if (!TextUtils.isEmpty(str)) {


                        if (cmd != null) {
                            if (currentTemp > 0) {
                                tempSetting = currentTemp;
                            }

                            Message msg = Message.obtain();
                            msg.what = key;
                            handler.sendMessage(msg);
                        } else {

                            // A status reply needs at least 82 hex chars (41 bytes), and shorter
                            // replies are ignored. Fields are read as 4-digit words at fixed
                            // offsets: status at chars 6–9, mode at 10–13, fan at 14–17, setpoint
                            // at 30–33 and room temperature at 78–81.
                            if (str.length() >= 82) {
                                String statusStr = str.substring(6, 10);
                                patternStr = str.substring(10, 14);
                                windSpeed = str.substring(14, 18);
                                String settingTempStr = str.substring(30, 34);
                                String tempStr = str.substring(78, 82);
                                // The status value keeps only the word's last hex digit, while the
                                // setpoint and room temperature keep the last two. A setpoint word
                                // "0019" gives 0x19 = 25, and a status word "0001" gives 1, which
                                // is drawn as on.
                                statusInt = Integer.parseInt(statusStr.substring(3), 16);
                                tempSetting = Integer.parseInt(settingTempStr.substring(2), 16);
                                tempReal = Integer.parseInt(tempStr.substring(2), 16);

                                Logg.e(statusInt + "," + patternStr + "," + windSpeed + "," + tempSetting + "," + tempReal, true);

                                // All fields are written before the message is posted, so the
                                // QUERY_CAC case redraws from this reply.
                                Message msg = Message.obtain();
                                msg.what = QUERY_CAC;
                                handler.sendMessage(msg);
                            }
                        }


                    }

                }
            }
        }
            }
        }.start();
    }


    /**
     * Adds up the bytes given as hex pairs and returns the sum mod 256 as two lowercase hex
     * digits. For example, "0102ff" sums to 1+2+255 = 258, which mod 256 is 2, so it returns "02".
     * Empty input returns an empty string. The input needs an even number of hex chars, because
     * substring takes two at a time.
     */
    public static String makeChecksum(String data) {
        if (StringUtils.isEmpty(data)) {
            return "";
        }

        int total = 0;
        int len = data.length();
        int num = 0;
        while (num < len) {
            String s = data.substring(num, num + 2);
            System.out.println(s);

            total += Integer.parseInt(s, 16);

            num = num + 2;
        }

        /**
         * 用256求余最大是255，即16进制的FF
         */
        int mod = total % 256;
        String hexStr = Integer.toHexString(mod);
        len = hexStr.length();
        // 如果不够校验位的长度，补0,这里用的是两位校验
        if (len < 2) {
            hexStr = "0" + hexStr;
        }
        return hexStr;
    }

    /**
     * long 转byte
     */
    public static byte[] longToByte2(long l) {
        byte[] bt = null;
        long temp = l;
        bt = new byte[2];
        // Fills the array from the last index backward, so the result is big-endian and keeps only
        // the low 16 bits: 0x12345 gives {0x23, 0x45}.
        for (int i = bt.length - 1; i > -1; i--) {
            bt[i] = (new Long(temp & 0xff)).byteValue();
            temp = temp >> 8; // 向右移8位
        }
        return bt;
    }

    /**
     * Sends the bytes and waits on the calling thread for up to 5000 ms, then stores the reply's
     * "recstr" entry in the recstr field. checkCmd is passed through to sendAndReceice.
     */
    public void sendPhoneReq(byte[] sendbuf, final String host, final int sendport, final int localport, String checkCmd) {
        Map<String, String> map = SocketClient.getInstance().sendAndReceice(
                sendbuf, host, sendport, localport, 5 * 1000, checkCmd);
        String recString = map.get("recstr");
        recstr = recString;
    }

    public static byte[] longToByte(long l) {
        byte[] bt = null;
        long temp = l;
        bt = new byte[4];
        // Fills the array from index 0 upward, so the result is little-endian and keeps the low 32
        // bits: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}. This is the opposite byte order from
        // longToByte2.
        for (int i = 0; i < bt.length; i++) {
            bt[i] = (new Long(temp & 0xff)).byteValue();
            temp = temp >> 8; // 向右移8位
        }
        return bt;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatagramSocket socket = SocketClient.socket;
    }
}

/*
 * Drives the remote-control panel for one central air-conditioning unit in one of two modes,
 * chosen by the "isEditPattern" extra. In live mode each key press goes through
 * pressInfraredKeylogic to sendCmd, which builds a frame and sends it on a worker thread through
 * SocketClient. studyReading then parses the reply and posts a message to MyHandler, which
 * repaints the buttons. In scene-edit mode a key press only records one AssFuncScene in
 * airConFuncs and lights that button, and query() returns the list to the caller. On start,
 * initData sends a temperature query; its reply triggers a status query, so the panel fills in
 * over two round trips. settingTemp, currentTemp, envTemp, recstr and countFailed are written on
 * worker threads and read by the handler.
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
import com.elneria.tfzniot.models.CACDJData;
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

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 遥控器界面
 */
public class CACMediaRCPanelActivity extends BaseActivity {
    private final String TAG = "CACMediaRCPanelActivity";
    DevInfo devInfo;
    /**
     * Only invalidateKeyStatus assigns this. The seekbar touch listener reads it, and power() uses
     * it to choose between key code 1 (off) and key code 0 (on).
     */
    boolean isOpen;//是否正在开机状态
    /**
     * Replaced on each QUERY_CAC message. invalidateKeyStatus reads pattern as 1, 2, 4 or 8 and
     * windSpeed as 1, 2 or 4; any other value leaves those icons as they were.
     */
    CACDJData cacData;//包含当前空调的状态，模式，风速等
    /**
     * Hex text of the last datagram, two characters per byte. sendPhoneReq and studyReading write
     * it on the worker thread, and the substring offsets used later assume this encoding.
     */
    public String recstr;
    ImageButton
            powerBtn,//开关键
            tempIncBtn,//温度加
            tempDecBtn,//温度减
            blowingInBtn,//送风键
            coolBtn,//制冷键
            dehumidityBtn,//除湿键
            hotBtn,//制热键
            qryBtn;//单独返回到控制界面，不做保存，是典型界面查看之前状态而设置的按钮
    ImageView windLImg, windHImg;
    TextView devNameText;//显示设备名称
    TextView statusText;//关机状态时显示
    TextView realtempText;//显示当前环境温度
    TextView realtempTip;//当前环境温度的单位°C
    TextView settingtempText;//当开机时，设置需要达到的温度
    CircleProgressBar settingTempBar;//表示要达到的温度所对应的比例，进度条动态展示某个百分比
    SeekBar seekbar;//用于显示低中高某风速对应的滑动块位置
    View topLayout;//显示中央空调顶部区域布局图
    /**
     * Six-byte query templates that sendCmd copies over the start of its eight-byte query buffer;
     * bytes 2 and 3 are then overwritten with the address derived from innerAdress.
     */
    byte[] qryStatusData = new byte[]{0x01, 0x01, 0x00, 0x00, 0x00, 0x51};
    byte[] qryTempData = new byte[]{0x01, 0x04, 0x00, 0x00, 0x00, 0x02};
    int envTemp = 25;//默认环境温度
    /**
     * Stays 0 until a temperature reply arrives. MyHandler resets any value outside 17..30 to 25
     * when it handles QUERY_TEMP.
     */
    int settingTemp;//设置温度
    /**
     * Holds the target for a pending temperature step. studyReading copies it into settingTemp
     * only after a valid reply, so a lost reply leaves settingTemp unchanged.
     */
    int currentTemp;//待设置的温度
    String roomIrIndex;
    Bundle data;

    private SceneInfo pattern;
    /**
     * In edit mode this is the button currently lit, and its tag holds the AssFuncScene that lit
     * it. pressInfraredKeylogic reads that tag to dim the button before lighting the next one.
     */
    private ImageButton lastSelectedView;//使用该按钮来判定已经选择的功能模式
    public static final int RESULT_CODE = 10001;
    public static final int PATTERN_RESULT_CODE = 10002;
    /**
     * Read from the extras, default false. When true, no command is sent; key presses only build
     * the scene entry that query() returns.
     */
    private boolean isEditPattern;
    ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();
    /**
     * Cleared before every add, so it holds at most one entry: the last key pressed while editing.
     */
    ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();//关联中央空调的功能批量追加到列表
    //对应的指令
    HashMap<Integer, Integer> whatMap = new HashMap<Integer, Integer>() {
        {
            // Keys are the funcCode values 0..10 that the key methods pass to
            // pressInfraredKeylogic. Values become wwhat in sendCmd and msg.what in MyHandler, so
            // a successful reply repaints by key type.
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
    //对应的状态码
    HashMap<Integer, String> cacMap = new HashMap<Integer, String>() {
        {
            // Binary strings that pressInfraredKeylogic turns into a one-byte command with
            // Integer.valueOf(..., 2). For example, key 5 "10001000" gives 136, which becomes
            // "88". studyReading also compares status bits against entries 4..7 to recover the
            // mode. Keys 2 and 3 have no entry because temperature commands are built from
            // currentTemp.
            put(0, "10010000");
            put(1, "00000000");
            put(8, "00000001");
            put(9, "00000010");
            put(10, "00000100");
            put(4, "10000001");
            put(5, "10001000");
            put(6, "10000010");
            put(7, "10000100");
        }
    };
    //按键或者状态对应的地址码
    HashMap<Integer, Integer> cacAddressMap = new HashMap<Integer, Integer>() {
        {
            // Offset that sendCmd adds to innerAdress * 0x20 for control frames and temperature
            // queries. For example, innerAdress "2" with key 5 gives 0x40 + 1 = 0x41, padded to
            // "0041". Temperature queries use the entry for key 2, which is 3.
            put(0, 1);
            put(1, 1);
            put(8, 2);
            put(9, 2);
            put(10, 2);
            put(4, 1);
            put(5, 1);
            put(6, 1);
            put(7, 1);
            put(3, 3);
            put(2, 3);
        }
    };

    /**
     * These values travel as wwhat and msg.what. QUERY_CAC and QUERY_TEMP are absent from whatMap;
     * only initData, query and queryStatus pass them, directly.
     */
    public static final int KEY_OPEN = 0x07DA;//开机键
    public static final int KEY_CLOSE = 0x07DB;//关机键
    public static final int QUERY_CAC = 0x07D7;//查询空调状态功能
    public static final int QUERY_TEMP = 0x07D9;//查询温度功能
    public static final int BLOWING_IN = 0x07DF;//进风键
    public static final int COOL = 0x07E0;//制冷键
    public static final int DEHUMIDIFICATION = 0x07E1;//除湿键
    public static final int HOT = 0x07E2;//制热键
    public static final int HIGH_WIND = 0x07DC;//中央空调高风
    public static final int MIDDLE = 0x07DD;//中央空调中风
    public static final int LOW = 0x07DE;//中央空调低风
    public static final int TEMP_DEC = 0x07E3;//温度减
    public static final int TEMP_INC = 0x07E4;//温度加

    public static byte[] byte0 = new byte[]{0x1C};
    public static byte[] byte1 = new byte[]{0x1B};
    public static byte[] byte2 = new byte[]{0x1A};
    public static byte[] byte3 = new byte[]{0x19};
    public static byte[] byte4 = new byte[]{0x18};
    public static byte[] byte5 = new byte[]{0x17};
    public static byte[] byte6 = new byte[]{0x16};
    public static byte[] byte7 = new byte[]{0x15};
    /**
     * Holds the eight one-byte arrays in order, so index n yields byteN.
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
     * Reset to 0 at the start of each send and on every type-"81" reply. studyReading increments
     * it once per read attempt and returns once it exceeds 15, so one exchange makes at most 15
     * receive calls.
     */
    int countFailed = 0;//用于socket网络连接计数
    /**
     * Each worker thread holds this for its whole send-and-read. Commands from quick taps
     * therefore run one at a time, and their updates to recstr and countFailed do not interleave.
     */
    private final Object sendLock = new Object();

    /**
     * Binds the views and creates handler before initData can start any send, because worker
     * threads post their results to it.
     */
    @Override
    public void initView() {
        setContentView(R.layout.center_air_condition_config_dev);
        handler = new MyHandler();
        qryBtn = (ImageButton) findViewById(R.id.qry_btn);
        powerBtn = (ImageButton) findViewById(R.id.power_btn);
        settingTempBar = (CircleProgressBar) findViewById(R.id.setting_temp_bar);
        tempIncBtn = (ImageButton) findViewById(R.id.temp_inc_btn);
        tempDecBtn = (ImageButton) findViewById(R.id.temp_dec_btn);
        blowingInBtn = (ImageButton) findViewById(R.id.blowing_in_btn);
        coolBtn = (ImageButton) findViewById(R.id.cool_btn);
        dehumidityBtn = (ImageButton) findViewById(R.id.dehumidity_btn);
        // The dehumidify button is hidden, yet invalidateKeyStatus and MyHandler still set its
        // image, so its state stays in step if it is shown again.
        dehumidityBtn.setVisibility(View.GONE);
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
        //以下代码块是为了让拖动块在关机状态下无法滑动
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the slider cannot move while the unit is
                // off. Returning false lets the SeekBar handle the drag.
                if (!isOpen) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send commands, so the setProgress calls in invalidateKeyStatus
                // and rollbackStatus do not loop back into the network. Position 0 is low, 1
                // middle and 2 high, the reverse of the windSpeed mapping in invalidateKeyStatus.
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
        // With no extras, devInfo, pattern and isEditPattern keep their defaults.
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


        // Function rows and queries are set up only when getDamKey() is non-null and dev_key is
        // non-empty; otherwise the panel keeps its layout defaults.
        if ((application.getDamKey() != null) && (!TextUtils.isEmpty(application.dev_key))) {
            // If the device has no function rows, they are created. If it has fewer than 10, which
            // is the count initKeyFuncs inserts, the rows are deleted and recreated, so a partly
            // written set is rebuilt.
            if (DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId) == null) {
                initKeyFuncs();
            } else {
                ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
                if (funcs.size() < 10) {
                    DBManager.getInstance().removeDevFunc(devInfo.deviceId);
                    initKeyFuncs();
                }
            }
            if (devInfo != null) {
                // The neutral look stays until the temperature reply. That reply reaches
                // QUERY_TEMP, which calls queryStatus, whose reply reaches QUERY_CAC and calls
                // invalidateKeyStatus.
                rollbackStatus();
                String deviceCode = devInfo.deviceCode;
                Logg.d(TAG, "deviceCode = " + deviceCode);
                // deviceCode must look like "3-1": the part before the dash becomes innerAdress
                // and the part after becomes outerAdress. A code without a dash sends nothing.
                if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                    String[] codeArr = deviceCode.split("-");
                    // When connectType is 4098, netHost and netRemoteport are used; otherwise host
                    // and remoteport. hostport is the local port in both cases.
                    if (Constants.getInstance().connectType == 4098) {
                        // A null cmd with keyCode -1 sends sendCmd down its query branch. For
                        // QUERY_TEMP the address offset comes from cacAddressMap entry 2, not from
                        // keyCode.
                        sendCmd(QUERY_TEMP, application.netHost, application.netRemoteport, application.hostport, zk, codeArr[0], codeArr[1], null, -1,qryTempData);
                    } else {
                        sendCmd(QUERY_TEMP, application.host, application.remoteport, application.hostport, zk, codeArr[0], codeArr[1], null, -1,qryTempData);
                    }
                }
            }

        }

    }

    /*
    *初始化空调各个功能
     */
    private void initKeyFuncs() {
        //开
        FuncInfo func1 = new FuncInfo(0, 0, "开", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        // The first constructor argument is the funcCode that qryFunc(deviceId, keyCode) matches
        // later. Codes 0..5 and 7..10 are inserted, ten rows in all, which is the count initData
        // checks.
        DBManager.getInstance().addDevFunc(func1);

        //关
        FuncInfo func11 = new FuncInfo(1, 0, "关", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func11);

        //温度加
        FuncInfo func12 = new FuncInfo(2, 0, "温度+", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func12);

        //温度减
        FuncInfo func13 = new FuncInfo(3, 0, "温度-", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func13);

        //送风
        FuncInfo func14 = new FuncInfo(4, 0, "送风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func14);

        //制冷
        FuncInfo func15 = new FuncInfo(5, 0, "制冷", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func15);

        //制热
        FuncInfo func16 = new FuncInfo(7, 0, "制热", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func16);

        //高风
        FuncInfo func17 = new FuncInfo(8, 0, "高风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func17);

        //中风
        FuncInfo func18 = new FuncInfo(9, 0, "中风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func18);

        //低风
        FuncInfo func19 = new FuncInfo(10, 0, "低风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func19);

    }

    /*
    *
      刷新各功能按钮状态
     */
    void invalidateKeyStatus(boolean isOpen) {
        // Repaints every control from the flag and cacData, then in edit mode overlays the saved
        // scene selection. The flag is stored first so the seekbar listener and power() see the
        // new state.
        this.isOpen = isOpen;
        if (isOpen) {
            // While on, the power button shows the off image because the next press sends key code
            // 1.
            powerBtn.setImageResource(R.drawable.ic_btn_power_off);
            statusText.setVisibility(View.GONE);
            settingtempText.setVisibility(View.VISIBLE);
            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add);
            windLImg.setImageResource(R.drawable.btn_wind_l);
            windHImg.setImageResource(R.drawable.btn_wind_h);

            // Progress is (settingTemp - 4) * 100 / 30 with integer division. For example, 17
            // gives 43, 25 gives 70 and 30 gives 86. Outside 17..30 the bar drops to 0 and the
            // text keeps its old value.
            if (settingTemp >= 17 && settingTemp <= 30) {
                settingtempText.setText(String.valueOf(settingTemp) + "℃");
                settingTempBar.setProgress((settingTemp - 4) * 100 / 30);
            } else {
                settingTempBar.setProgress(0);
            }
        } else {
            powerBtn.setImageResource(R.drawable.ic_btn_power_on);
            statusText.setVisibility(View.VISIBLE);
            settingtempText.setVisibility(View.GONE);

            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
            windLImg.setImageResource(R.drawable.ic_wind_l_off);
            windHImg.setImageResource(R.drawable.ic_wind_h_off);

            settingTempBar.setProgress(0);
        }
        if (cacData != null) {

            if (isOpen) {
                // Pattern codes come from studyReading: 1 cool, 2 dehumidify, 4 blowing-in, 8
                // heat.
                switch (cacData.pattern) {
                    case 0x01:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_on);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                        break;
                    case 0x02:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                        break;
                    case 0x04:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                        break;
                    case 0x08:
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_on);
                        break;

                }

                // windSpeed 1, 2 and 4 match the cacMap strings of keys 8 (high), 9 (middle) and
                // 10 (low). They map to slider positions 2, 1 and 0.
                switch (cacData.windSpeed) {
                    case 0x01:
                        seekbar.setProgress(2);
                        break;
                    case 0x02:
                        seekbar.setProgress(1);
                        break;
                    case 0x04:
                        seekbar.setProgress(0);
                        break;
                }

            } else {
                seekbar.setProgress(0);

                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
                coolBtn.setImageResource(R.drawable.ic_cool_dis);
                hotBtn.setImageResource(R.drawable.ic_hot_dis);
            }
        } else {
            seekbar.setProgress(0);
            blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
            dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
            coolBtn.setImageResource(R.drawable.ic_cool_dis);
            hotBtn.setImageResource(R.drawable.ic_hot_dis);
        }
        // Lights each function already saved for this scene and device. lastSelectedView ends on
        // the last entry whose funcCode is 0..7, tagged with its AssFuncScene; wind codes 8..10
        // light nothing.
        if (isEditPattern) {
            ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
            for (AssFuncScene afs : afsList) {
                FuncInfo funcInfo = DBManager.getInstance().qryFuncById(afs.funcId);
                switch (funcInfo.funcCode) {//把原有已经编辑过的功能按钮点亮
                    case 0://开
                        powerBtn.setImageResource(R.drawable.ic_btn_power_off);
                        lastSelectedView = powerBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 1://关
                        powerBtn.setImageResource(R.drawable.ic_btn_power_on);
                        lastSelectedView = powerBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 2://温度加
                        tempIncBtn.setImageResource(R.drawable.btn_rc_add);
                        lastSelectedView = tempIncBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 3://温度减
                        tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
                        lastSelectedView = tempDecBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 4://送风
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                        lastSelectedView = blowingInBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 5://制冷
                        coolBtn.setImageResource(R.drawable.ic_cool_on);
                        lastSelectedView = coolBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 6://除湿
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                        lastSelectedView = dehumidityBtn;
                        lastSelectedView.setTag(afs);
                        break;
                    case 7://制热
                        hotBtn.setImageResource(R.drawable.ic_hot_on);
                        lastSelectedView = hotBtn;
                        lastSelectedView.setTag(afs);
                        break;

                }
            }
        }
    }

    /**
     * Shows a neutral panel while the unit's state is unknown: power shows the null image, both
     * temperature texts are hidden, and the mode and wind controls appear disabled.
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

    /*
    *开关键处理；
    * 注意需要区分两种情况：编辑场景界面和遥控器直接控制界面
    * 包括开与关时，按键状态刷新
     */
    public void power(View view) {
        // isOpen comes from the last status reply, so a press sends the opposite of the state last
        // reported.
        if (isOpen) {
            pressInfraredKeylogic(devInfo, 1);
        } else {
            pressInfraredKeylogic(devInfo, 0);
        }

    }

    /*
    *温度加操作
     */
    public void tempInc(View view) {
        pressInfraredKeylogic(devInfo, 2);
    }

    /*
    *温度减操作
     */
    public void tempDec(View view) {
        pressInfraredKeylogic(devInfo, 3);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles every panel key by funcCode. In edit mode it only updates airConFuncs and the
     * highlight. In live mode it converts the key into a command string and calls sendCmd. The
     * function lookup uses the devInfo field, while the scene entry uses dev; all callers pass
     * devInfo.
     */
    private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
        if (application.getDamKey() != null) {
            // The row is matched by device and funcCode, as created in initKeyFuncs.
            FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
            boolean isRes = false;
            if (!isRes) {
                Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
                if (isEditPattern) {//编辑场景界面处理；非编辑场景界面处理
                    // Links the function to this room, scene and device. Clearing first means only
                    // the latest press is returned to the caller.
                    AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0L);
                    airConFuncs.clear();
                    airConFuncs.add(confunc);

                    // The previous button is dimmed to its disabled image, chosen from the
                    // funcCode of the row its tag points to.
                    if (lastSelectedView != null) {//非第一次点时，先灭前一个亮点
                        //选中的功能按钮灭下来灰色
                        AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
                        //取出对应的功能信息
                        FuncInfo funcInfo = DBManager.getInstance().qryFuncById(tmpCon.funcId);
                        switch (funcInfo.funcCode) {
                            case 0://开
                                lastSelectedView.setImageResource(R.drawable.ic_btn_power_null);
                                break;
                            case 1://关
                                lastSelectedView.setImageResource(R.drawable.ic_btn_power_null);
                                break;
                            case 2://温度加
                                lastSelectedView.setImageResource(R.drawable.btn_rc_add_d);
                                break;
                            case 3://温度减
                                lastSelectedView.setImageResource(R.drawable.btn_rc_reduce_d);
                                break;
                            case 4://送风
                                lastSelectedView.setImageResource(R.drawable.ic_blowing_in_dis);
                                break;
                            case 5://制冷
                                lastSelectedView.setImageResource(R.drawable.ic_cool_dis);
                                break;
                            case 6://除湿
                                lastSelectedView.setImageResource(R.drawable.ic_dehumidity_dis);
                                break;
                            case 7://制热
                                lastSelectedView.setImageResource(R.drawable.ic_hot_dis);
                                break;

                        }
                    }

                    //新选中的功能按钮点亮；并替换lastSelectedView
                    switch (keyCode) {
                        case 0://开
                            lastSelectedView = powerBtn;
                            lastSelectedView.setImageResource(R.drawable.ic_btn_power_off);
                            break;
                        case 1://关
                            lastSelectedView = powerBtn;
                            lastSelectedView.setImageResource(R.drawable.ic_btn_power_on);
                            break;
                        case 2://温度加
                            lastSelectedView = tempIncBtn;
                            lastSelectedView.setImageResource(R.drawable.btn_rc_add);
                            break;
                        case 3://温度减
                            lastSelectedView = tempDecBtn;
                            lastSelectedView.setImageResource(R.drawable.btn_rc_reduce);
                            break;
                        case 4://送风
                            lastSelectedView = blowingInBtn;
                            lastSelectedView.setImageResource(R.drawable.ic_blowing_in_on);
                            break;
                        case 5://制冷
                            lastSelectedView = coolBtn;
                            lastSelectedView.setImageResource(R.drawable.ic_cool_on);
                            break;
                        case 6://除湿
                            lastSelectedView = dehumidityBtn;
                            lastSelectedView.setImageResource(R.drawable.ic_dehumidity_on);
                            break;
                        case 7://制热
                            lastSelectedView = hotBtn;
                            lastSelectedView.setImageResource(R.drawable.ic_hot_on);
                            break;
                        // Wind keys clear the highlight, so no button stays lit and the next press
                        // skips the dimming step. Their scene entry is still kept in airConFuncs.
                        case 8://高风
                        case 9://中风
                        case 10://低风
                            lastSelectedView = null;
                            break;

                    }
                    // The tag lets a later press, or a re-entry into invalidateKeyStatus, find
                    // which function lit this button.
                    if (lastSelectedView != null) {
                        lastSelectedView.setTag(confunc);
                    }

                } else {
                    //向中央空调发送控制指令
                    String deviceCode = devInfo.deviceCode;
                    if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                        String[] codeArr = deviceCode.split("-");
                        String cmd = "";
                        // A temperature key moves one step from settingTemp, clamps the result to
                        // 17..30, and sends it as two hex digits. For example, 25 plus 1 gives 26,
                        // sent as "1a". Before any reply, settingTemp 0 plus 1 clamps to 17, sent
                        // as "11". settingTemp itself changes only after a successful reply.
                        if (keyCode == 2) {
                            currentTemp = settingTemp + 1;
                            if (currentTemp > 30) {
                                currentTemp = 30;
                            } else if (currentTemp < 17) {
                                currentTemp = 17;
                            }
                            cmd = Integer.toHexString(currentTemp);
                            if (cmd.length() < 2) {
                                cmd = "0" + cmd;
                            }
                        } else if (keyCode == 3) {
                            currentTemp = settingTemp - 1;
                            if (currentTemp > 30) {
                                currentTemp = 30;
                            } else if (currentTemp < 17) {
                                currentTemp = 17;
                            }
                            cmd = Integer.toHexString(currentTemp);
                            if (cmd.length() < 2) {
                                cmd = "0" + cmd;
                            }
                        } else
                            cmd = Integer.toHexString(Integer.valueOf(cacMap.get(keyCode), 2));
                        // Other keys use the cacMap byte. Key 0 "10010000" gives "90". Key 1
                        // "00000000" gives "0", which sendCmd pads to "00". whatMap supplies the
                        // wwhat that MyHandler later receives.
                        if (Constants.getInstance().connectType == 4098) {
                            sendCmd(whatMap.get(keyCode), application.netHost, application.netRemoteport, application.hostport, zk, codeArr[0], codeArr[1], cmd, keyCode, null);
                        } else {
                            sendCmd(whatMap.get(keyCode), application.host, application.remoteport, application.hostport, zk, codeArr[0], codeArr[1], cmd, keyCode, null);
                        }
                    }

                }
            }
        }
    }

    /*
    * 状态查询退出
    * 在编辑情景模式和具体操作空调面板2种形式下，进行不同的处理。
     */
    public void query(View view) {

        // In edit mode the single recorded entry goes back with the room and device ids under
        // PATTERN_RESULT_CODE. In live mode the key only re-sends the temperature query, which in
        // turn leads to a status query.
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
            if ((application.getDamKey() != null) && (!TextUtils.isEmpty(application.dev_key))) {
                //向中央空调发送查询指令
                String deviceCode = devInfo.deviceCode;
                Logg.d(TAG, "deviceCode = " + deviceCode);
                if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                    String[] codeArr = deviceCode.split("-");
                    if (Constants.getInstance().connectType == 4098) {
                        sendCmd(QUERY_TEMP, application.netHost, application.netRemoteport, application.hostport, zk, codeArr[0], codeArr[1], null, -1,qryTempData);
                    } else {
                        sendCmd(QUERY_TEMP, application.host, application.remoteport, application.hostport, zk, codeArr[0], codeArr[1], null, -1,qryTempData);
                    }
                }

            }
        }
    }

    /*
    *直接查询空调状态
     */
    private void queryStatus() {
        // Called from MyHandler after a temperature reply, so the status query starts only once
        // that exchange has released sendLock.
        if ((application.getDamKey() != null) && (!TextUtils.isEmpty(application.dev_key))) {
            //向中央空调发送查询指令
            String deviceCode = devInfo.deviceCode;
            Logg.d(TAG, "deviceCode = " + deviceCode);
            if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                String[] codeArr = deviceCode.split("-");
                if (Constants.getInstance().connectType == 4098) {

                    sendCmd(QUERY_CAC, application.netHost, application.netRemoteport, application.hostport, zk, codeArr[0], codeArr[1], null,-1, qryStatusData);
                } else {
                    sendCmd(QUERY_CAC, application.host, application.remoteport, application.hostport, zk, codeArr[0], codeArr[1], null,-1, qryStatusData);

                }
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
     * The seekbar listener calls the three wind methods with a null view, so their parameter must
     * stay unused.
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
     * Handles the msg.what values posted by the worker threads in sendCmd and studyReading, and
     * repaints views from the fields those threads set.
     */
    private class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A confirmed on or off repaints the whole panel, keeping the cacData mode and
                // wind speed from the last status reply.
                case KEY_OPEN://开
                    invalidateKeyStatus(true);
                    break;
                case KEY_CLOSE://关
                    invalidateKeyStatus(false);

                    break;
                case QUERY_TEMP://查询温度
                    // Corrects settingTemp when the reply held an out-of-range value, then shows
                    // both temperatures and chains the status query.
                    if (settingTemp < 17 || settingTemp > 30) {
                        settingTemp = 25;
                    }
                    realtempText.setText(String.valueOf(envTemp) + "℃");
                    realtempText.setVisibility(View.VISIBLE);
                    realtempTip.setVisibility(View.VISIBLE);
                    settingtempText.setText(String.valueOf(settingTemp) + "℃");
                    if (isOpen) {
                        settingTempBar.setProgress((settingTemp - 4) * 100 / 30);
                    } else {
                        settingTempBar.setProgress(0);
                    }
                    //同时继续查询空调状态
                    queryStatus();
                    break;
                case QUERY_CAC://查询空调

                    cacData = (CACDJData) msg.obj;
                    if (cacData != null) {
                        // A status bit of 1 means on, and any other value means off.
                        invalidateKeyStatus(cacData.status == 1 ? true : false);
                    }

                    break;
                // Mode replies only swap the four mode icons. cacData keeps its old pattern until
                // the next status query replaces it.
                case BLOWING_IN://送风
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);

                    break;
                case COOL://制冷
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_on);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);

                    break;
                //除湿
                case DEHUMIDIFICATION:
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_off);

                    break;
                case HOT://制热
                    blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                    dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                    coolBtn.setImageResource(R.drawable.ic_cool_off);
                    hotBtn.setImageResource(R.drawable.ic_hot_on);

                    break;

                // studyReading has already copied currentTemp into settingTemp before posting this
                // message. Wind replies have no case; the slider already shows the user's drag.
                case TEMP_DEC://温度减
                case TEMP_INC://温度加

                    settingtempText.setText(String.valueOf(settingTemp) + "℃");
                    if (isOpen) {
                        settingTempBar.setProgress((settingTemp - 4) * 100 / 30);
                    } else {
                        settingTempBar.setProgress(0);
                    }


                    break;

            }
        }
    }

    /**
     * Writes the lowest 16 bits big-endian. For example, 0x1234 gives {0x12, 0x34}, and higher
     * bits are dropped.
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
     * 发送请求并保存返回的数据
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport, int localport, String backType) {

        // Blocks the calling worker thread, passing 5000 and backType to SocketClient. Only the
        // map's "recstr" entry is kept, and the send thread tests it next.
        recstr = (String) SocketClient.getInstance().sendAndReceice(phone, host, sendport, localport, 5000, backType).get("recstr");


    }

    /**
     * Writes the lowest 32 bits little-endian. For example, 0x12345678 gives {0x78, 0x56, 0x34,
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
     * Builds one frame in two parts. First comes the 11-byte frontcmd header. Then comes enming's
     * length packed by ZK.shortToBytesG, and enming itself, which is either the 11-byte control
     * body or the 8-byte query body after zk.encrypt. The merged bytes go through zk.getSendBytes
     * and are sent on a new thread. A non-empty cmd selects the control body, and keyCode is only
     * used to look up the address offset.
     */
    public void sendCmd(final int wwhat, final String host, final int sendport, final int localport, final ZK zk, final String innerAdress, final String outerAdress, final String cmd, final int keyCode, final byte[] qryData) {
        // When connectType is 4098, byte 10 becomes 0x32. If seriNum is set, its bytes are copied
        // in from byte 9 onward.
        final byte[] frontcmd = {1, 1, 0, 0, 5, -1, 37, -128, 0, 8, 1};
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        int ii;
        String s;
        // Control frames use innerAdress * 0x20 plus the key's offset, and temperature queries use
        // innerAdress * 0x20 plus 3. Status queries use innerAdress * 0x80 alone; for example, "2"
        // gives 0x100, which is padded to "0100".
        if (!TextUtils.isEmpty(cmd)) {
            ii = Integer.parseInt(innerAdress) * 0x20;
            s = Integer.toHexString(cacAddressMap.get(keyCode) + ii);

        } else if (wwhat == QUERY_TEMP) {//查询温度
            ii = Integer.parseInt(innerAdress) * 0x20;
            s = Integer.toHexString(cacAddressMap.get(2) + ii);
        } else {//查询状态
            ii = Integer.parseInt(innerAdress) * 0x0080;
            s = Integer.toHexString(ii);
        }
        // Padding to four hex digits makes inData exactly two bytes, the width reserved at index 2
        // of both bodies.
        if (s.length() == 3) {
            s = "0" + s;
        } else if (s.length() == 2) {
            s = "00" + s;
        } else if (s.length() == 1) {
            s = "000" + s;
        }

        final byte[] inData = BoniApplication.hexStringToBytes(s);
        // Query body: bytes 0..5 come from qryData, bytes 2..3 are then overwritten with the
        // address, and bytes 6..7 receive the CRC.
        final byte[] data = {1, 1, 0, 0, 0, 0x51,0x00,0x00};

        // Control body: the address goes into bytes 2..3, the command byte into byte 8, and the
        // CRC into bytes 9..10.
        final byte[] controlData = {1, 0x10, 1, 1, 0, 1, 2, 0, 0, 0, 0};

        final byte[] enming;
        if (!TextUtils.isEmpty(cmd)) {
            Logg.d(TAG, "send cmd");
            String hexCmd = cmd;
            if (hexCmd.length() < 2) {
                hexCmd = "0" + hexCmd;
            }
            System.arraycopy(inData, 0, controlData, 2, inData.length);
            final byte[] cmdData = BoniApplication.hexStringToBytes(hexCmd);
            System.arraycopy(cmdData, 0, controlData, 8, cmdData.length);
            // The CRC covers the same first nine bytes as controlData, so it is computed on a
            // separate nine-byte copy.
            byte[] tempData = {1, 0x10, 1, 1, 0, 1, 2, 0, 0};
            System.arraycopy(inData, 0, tempData, 2, inData.length);
            System.arraycopy(cmdData, 0, tempData, 8, cmdData.length);
            Logg.e(TAG, "tempData :" + BoniApplication.bytesToHexString(tempData));
            int crc = CRC16.calcCrc16(tempData);
            String hexString = Integer.toHexString(crc);
            //计算校验和之后低位在前，高位在后 01 02 需要转换成02 01
            Logg.d(TAG, "hexString = " + hexString);
            //补齐为4位
            if (hexString.length() == 3) {
                hexString = "0" + hexString;
            } else if (hexString.length() == 2) {
                hexString = "00" + hexString;
            }
            // For example, crc 0x1A2B becomes "1a2b", then {0x1A, 0x2B}. controlData[9] gets 0x2B
            // and controlData[10] gets 0x1A.
            byte[] lastData = BoniApplication.hexStringToBytes(hexString);
            System.arraycopy(lastData, 0, controlData, 10, 1);
            if (lastData.length > 1) {
                System.arraycopy(lastData, 1, controlData, 9, 1);
            }
            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(controlData));
            enming = zk.encrypt(controlData, controlData.length, BoniApplication.getInstance().getDamKey());
        } else {

            //状态查询和温度查询
            if(qryData != null){
                System.arraycopy(qryData, 0, data,0, qryData.length);
            }

            System.arraycopy(inData, 0, data, 2, inData.length);
            byte[] tempData = {1, 1, 0, 0, 0, 0x51};

            if(qryData != null){
                System.arraycopy(qryData, 0, tempData,0, qryData.length);
            }
            System.arraycopy(inData, 0, tempData, 2, inData.length);
            int crc = CRC16.calcCrc16(tempData);

            String hexString = Integer.toHexString(crc);
            //计算校验和之后低位在前，高位在后 01 02 需要转换成02 01
            Logg.d(TAG, "hexString = " + hexString);
            //补齐为4位
            if (hexString.length() == 3) {
                hexString = "0" + hexString;
            } else if (hexString.length() == 2) {
                hexString = "00" + hexString;
            }
            // As in the control branch, the CRC bytes are swapped: the second hex byte goes to
            // index 6 and the first to index 7.
            byte[] lastData = BoniApplication.hexStringToBytes(hexString);
            System.arraycopy(lastData, 0, data, 7, 1);
            if (lastData.length > 1) {
                System.arraycopy(lastData, 1, data, 6, 1);
            }
            Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));

            enming = zk.encrypt(data, data.length, BoniApplication.getInstance().getDamKey());

        }
        final byte[] minglen = ZK.shortToBytesG((short) enming.length);
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
        // The whole exchange runs under sendLock off the UI thread. A first reply whose sixth byte
        // is 0x6f leads to studyReading for the real answer; anything else posts what 0, which
        // MyHandler's own switch does not handle.
        new Thread() {
            @Override
            public void run() {
                synchronized (sendLock) {
                countFailed = 0;

                Logg.e(TAG, "before send ----------");
                sendPhoneReq(send_imsi, host, sendport, localport, "6f");

                Logg.e(TAG, recstr + "----------");
                if (recstr != null) {
                    // Hex characters 10..12 are byte 5 of the reply.
                    String packetTrue = recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("6f")) {
                        studyReading(wwhat, cmd);
                    } else {//服务器端返回错误，socket请求失败
                        handler.sendEmptyMessage(0);
                    }
                } else {//服务器端无响应，socket请求失败
                    handler.sendEmptyMessage(0);
                }
                }
            }

        }.start();
    }

    /**
     * Receives datagrams on SocketClient.socket until one has type byte 0x81. For any other type
     * it calls itself again, and each call first sleeps 100 ms and counts toward countFailed's
     * limit. It then checks the CRC, decodes the body, and posts either the command's wwhat or a
     * parsed query result.
     */
    private void studyReading(final int wwhat, final String cmd) {
        //学习读取
        final byte[] buff = new byte[150];
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            Thread.sleep(100);
            countFailed++;
            if (countFailed > 15) {
                return;
            }
            DatagramSocket socket = SocketClient.socket;
            socket.receive(packetByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packetByte != null) {
            try {
                byte[] recbyte = packetByte.getData();
                int length = packetByte.getLength();
                recstr = BoniApplication.bytesToHexString(recbyte);
                Logg.e(TAG, recstr);
                String packetTrue = recstr.substring(10, 12);
                if (packetTrue.equalsIgnoreCase("81")) {
                    countFailed = 0;
                    // Bytes 16..17 give the body length in bytes, and doubling gives hex
                    // characters. The body starts at character 36, followed by a four-character
                    // CRC computed over bytes 5 through the end of the body. For example, length
                    // 0x0010 gives 32 characters: body at 36..68 and CRC at 68..72.
                    int buchang = Integer.parseInt(recstr.substring(32, 36), 16) * 2;
                    String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                    byte[] crcByte = BoniApplication.hexStringToBytes(recstr.substring(10, 36 + buchang));
                    String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                    if (crcValue.equalsIgnoreCase(crcStrCheck)) {

                        String mingStr = recstr.substring(36, 36 + buchang);
                        Logg.e(TAG, "mingStr = " + mingStr);
                        // The body goes through zk.decrypt with the same getDamKey value that
                        // sendCmd passed to zk.encrypt.
                        String hexString = BoniApplication.bytesToHexString(zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().getDamKey()));
                        Logg.e(TAG, " bytesToHexString :: " + hexString);
                        if (!TextUtils.isEmpty(hexString)) {

                            // For a command, any non-empty decoded body counts as success. The
                            // currentTemp > 0 test skips the copy when no temperature step was
                            // prepared.
                            if (!TextUtils.isEmpty(cmd)) {
                                //控制设备成功
                                Message msg = Message.obtain();
                                // A successful temperature command copies currentTemp into
                                // settingTemp.
                                if((wwhat == TEMP_INC || wwhat == TEMP_DEC) && currentTemp>0) {
                                    settingTemp = currentTemp;
                                }
                                msg.what = wwhat;
                                handler.sendMessage(msg);
                            } else {//查询
                                // The decoded length picks the reply type: 32 hex characters (16
                                // bytes) is a status reply and 18 (9 bytes) is a temperature
                                // reply. Other lengths post nothing.
                                if (hexString.length() == 32) {//查询空调状态成功返回状态信息
                                    // Byte 3 is widened to eight bits, and its top bit is the
                                    // on/off flag. Replacing that bit with 1 lets the mode match
                                    // cacMap entries 4..7 whether on or off. For example, 0x08
                                    // gives "00001000", so status 0 and "10001000" matches entry
                                    // 5, giving pattern 1 (cool).
                                    String status = hexString.substring(6, 8);
                                    //进行２进制转换并补位
                                    String bString = Integer.toBinaryString(Integer.parseInt(status, 16));
                                    if (bString.length() < 8) {
                                        int padCount = 8 - bString.length();
                                        for (int i = 0; i < padCount; i++) {
                                            bString = "0" + bString;
                                        }
                                    }
                                    CACDJData cacData = new CACDJData();
                                    //获取工作状态（开或关）
                                    cacData.status = Integer.parseInt(bString.substring(0, 1));
                                    //获取工作模式及风速
                                    //除第１位其他按原样保存,第一位恒设置为1
                                    String tmpPattern = "1" + bString.substring(1);
                                    if (cacMap.get(4).equals(tmpPattern)) {
                                        cacData.pattern = 4;
                                    } else if (cacMap.get(5).equals(tmpPattern)) {
                                        cacData.pattern = 1;
                                    } else if (cacMap.get(6).equals(tmpPattern)) {
                                        cacData.pattern = 2;
                                    } else if (cacMap.get(7).equals(tmpPattern)) {
                                        cacData.pattern = 8;
                                    }
                                    //获取风速
                                    String speed = hexString.substring(8, 10);
                                    // Byte 4 is kept raw. Only 1, 2 and 4 move the slider in
                                    // invalidateKeyStatus.
                                    cacData.windSpeed = Integer.parseInt(speed, 16);
                                    Logg.d(TAG, cacData.status + "," + cacData.pattern + "," + cacData.windSpeed + ",");
                                    Message msg = Message.obtain();
                                    msg.what = QUERY_CAC;
                                    msg.obj = cacData;
                                    handler.sendMessage(msg);

                                } else if (hexString.length() == 18) {//返回温度
                                    // Bytes 3..4 hold the set temperature and bytes 5..6 the raw
                                    // ambient value. For example, raw 0x005A is 90, and 90 / 2 -
                                    // 20 = 25. Integer division makes 91 also give 25.
                                    String sTemp = hexString.substring(6, 10);
                                    settingTemp = Integer.parseInt(sTemp, 16);//当前设置的温度值
                                    String eTemp = hexString.substring(10, 14);
                                    envTemp = Integer.parseInt(eTemp, 16) / 2 - 20;//需要进行运算
                                    handler.sendEmptyMessage(QUERY_TEMP);//进行查询返回页面回调结果处理
                                }
                            }
                        }
                    }
                    DatagramSocket socket = SocketClient.socket;
                } else {
                    // Packets of another type are skipped by reading again. The recursion ends
                    // when countFailed passes 15.
                    studyReading(wwhat, cmd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            studyReading(wwhat, cmd);
        }

    }

    /**
     * 校验和就是把数据包中的数据加起来（采用累加和的方式），对256求余后截取一个字节的十六进制字符串
     */

    public static String makeChecksum(String data) {
        // Expects an even number of hex digits, since an odd length makes the last substring run
        // past the end and throw. Empty or null input returns "".
        if (StringUtils.isEmpty(data)) {
            return "";
        }
        int total = 0;
        int len = data.length();
        int num = 0;
        while (num < len) {
            String s = data.substring(num, num + 2);
            System.out.println(s);
            // Each two-character pair adds one byte value, and every pair is also printed to
            // standard output.
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        /**
         * 用256求余最大是255，正好一个字节，超出的数据会被截断
         */
        int mod = total % 256;
        String hex = Integer.toHexString(mod);
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatagramSocket socket = SocketClient.socket;
    }
}

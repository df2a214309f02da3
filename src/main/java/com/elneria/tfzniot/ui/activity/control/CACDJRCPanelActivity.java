/*
 * Drives a central air-conditioner panel: each button becomes a function code 0–10, which either
 * sends a control frame to the unit through the gateway or, while a scene is being edited, only
 * records that function as the scene's single action for this device. sendCmd builds and encrypts
 * the frame and runs the socket exchange on a worker thread. That thread checks and decrypts the
 * reply, then posts a message to MyHandler, which redraws the controls on the handler's thread.
 * Screen state is shared through cacData (last decoded status), isOpen, currentTemp and, in edit
 * mode, lastSelectedView and airConFuncs. initView must run before initData, because initData
 * writes to the views and may send a query whose reply is posted to the handler that initView
 * creates.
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
 * Uses application, zk, handler and CommonHandler without declaring them, so these come from
 * BaseActivity's hierarchy; every network path here needs application.getDamKey() to be non-null.
 */
public class CACDJRCPanelActivity extends BaseActivity {
    /**
     * Handler message codes: QUERY_CAC carries a decoded status, and 2010–2020 confirm individual
     * keys after whatMap has translated the function code.
     */
    public static final int QUERY_CAC = 2007;//查询空调状态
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
    public static final int RESULT_CODE = 10001;
    /**
     * Result code that query() sets when it returns the chosen scene action to the caller in edit
     * mode.
     */
    public static final int PATTERN_RESULT_CODE = 10002;
    private final String TAG = CACDJRCPanelActivity.class.getSimpleName();
    /**
     * Turns a function code (the keyCode passed by the button handlers) into the message code
     * posted after a confirmed reply, e.g. keyCode 9 gives MIDDLE (2013); every code from 0 to 10
     * must have an entry because the value is unboxed into sendCmd's int parameter.
     */
    HashMap<Integer, Integer> whatMap = new HashMap<Integer, Integer>() {{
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
    }};
    /**
     * Value byte, as two hex digits, that goes into the control frame for each fixed key; the mode
     * values 01/02/04/08 and wind values 01/02/04 are the same numbers that invalidateKeyStatus
     * reads back from a status reply, and codes 2 and 3 are absent because their value is the
     * computed target temperature.
     */
    HashMap<Integer, String> cacMap = new HashMap<Integer, String>() {{
        put(0, "01");//开
        put(1, "02");//关
        put(8, "01");//高风
        put(9, "02");//中风
        put(10, "04");//低风
        put(4, "04");//送风
        put(5, "01");//制冷
        put(6, "02");//除湿
        put(7, "08");//制热
    }};
    /**
     * Control code placed at index 1 of the control frame; several keys share one code (power,
     * temperature, mode, wind) and are told apart only by the value byte taken from cacMap or the
     * temperature.
     */
    HashMap<Integer, byte[]> controlMap = new HashMap<Integer, byte[]>() {{
        put(0, new byte[]{(byte) 0x31});//电源ON/OFF
        put(1, new byte[]{(byte) 0x31});
        put(8, new byte[]{(byte) 0x34});//风速高
        put(9, new byte[]{(byte) 0x34});//风速中
        put(10, new byte[]{(byte) 0x34});//风速低
        put(2, new byte[]{(byte) 0x32});//温度+
        put(3, new byte[]{(byte) 0x32});//温度-
        put(4, new byte[]{(byte) 0x33});//运行模式送风
        put(5, new byte[]{(byte) 0x33});//运行模式制冷
        put(6, new byte[]{(byte) 0x33});//运行模式除湿
        put(7, new byte[]{(byte) 0x33});//运行模式制热
    }};
    public String recstr;
    ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();
    View topLayout;
    ImageView windLImg, windHImg;
    /**
     * Edit-mode result list; pressInfraredKeylogic clears it before each add, so it holds at most
     * one association, the last key pressed, and query() returns it.
     */
    ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();
    Bundle data;
    DevInfo devInfo;
    /**
     * Last known power state: power() uses it to choose between close (1) and open (0), and the
     * seekbar's touch listener blocks dragging while it is false.
     */
    boolean isOpen;
    private boolean isEditPattern;
    private SceneInfo pattern;
    ImageButton powerBtn, tempIncBtn, tempDecBtn, blowingInBtn, coolBtn, dehumidityBtn;
    ImageButton hotBtn;
    TextView devNameText, realtempText, realtempTip, statusText, settingtempText;
    CircleProgressBar settingTempBar;
    ImageButton qryBtn;
    SeekBar seekbar;
    /**
     * Last status decoded from a query reply, replaced only on the handler thread; temperature
     * keys do nothing while it is null, and its tempSetting is the base for the next ±1 step.
     */
    CACDJData cacData;
    String roomIrIndex;
    /**
     * In edit mode, the button currently highlighted as the scene's action; its tag holds the
     * AssFuncScene, so the next press can find which icon to dim again.
     */
    private ImageButton lastSelectedView;
    /**
     * This instance initializer runs after the class's static fields are set, so the list holds
     * the byte0..byte7 arrays declared below, not nulls.
     */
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
    public static byte[] byte0 = new byte[]{0x1c};
    public static byte[] byte1 = new byte[]{0x1b};
    public static byte[] byte2 = new byte[]{0x1a};
    public static byte[] byte3 = new byte[]{0x19};
    public static byte[] byte4 = new byte[]{0x18};
    public static byte[] byte5 = new byte[]{0x17};
    public static byte[] byte6 = new byte[]{0x16};
    public static byte[] byte7 = new byte[]{0x15};
    int countFailed = 0;
    /**
     * Clamped target (16–30) computed by the last temperature key press; it stays 0 until such a
     * press, and the reply thread copies it into cacData only once the gateway answers.
     */
    int currentTemp;//当前调节的温度

    @Override
    public void initView() {
        setContentView(R.layout.center_air_condition_config_dev);
        // The handler has to exist before any sendCmd call, since the worker thread posts its
        // results to it.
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
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the bar cannot be dragged while the unit
                // is off; returning false lets SeekBar handle it normally while the unit is on.
                return !isOpen;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from invalidateKeyStatus and rollbackStatus also fire this
                // callback with fromUser false; the guard keeps those redraws from sending wind
                // commands, and progress 0/1/2 maps to low/middle/high, the reverse of
                // invalidateKeyStatus's mapping.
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
        Intent intent = this.getIntent();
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
        if (application.getDamKey() != null && !TextUtils.isEmpty(application.dev_key)) {//有密钥，添加按键功能
            FuncInfo funcInfo = DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId);
            if (funcInfo == null) {
                initKeyFuncs();
            } else {
                ArrayList<FuncInfo> funcInfos = DBManager.getInstance().qryFuncs(devInfo.deviceId);
                // initKeyFuncs writes 11 rows (codes 0–10), so a smaller count means an incomplete
                // set; all rows for the device are removed and rewritten, e.g. 8 stored rows are
                // replaced by a fresh 11, so qryFunc(deviceId, keyCode) can find every code.
                if(funcInfos.size()<11){//功能数量不全时，清除老的功能并重新添加
                    DBManager.getInstance().removeDevFunc(devInfo.deviceId);
                    initKeyFuncs();
                }
            }
            if (devInfo != null) {
                // Shows the neutral, unknown-state look until a status reply arrives and
                // invalidateKeyStatus redraws with real values.
                rollbackStatus();
                String deviceCode = devInfo.deviceCode;
                Logg.d(TAG, "deviceCode = " + deviceCode);
                // deviceCode must look like "inner-outer", e.g. "3-12": codeArr[0] is passed as
                // innerAdress and codeArr[1] as outerAdress, and sendCmd parses both as decimal
                // numbers; without a '-' no query is sent.
                if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")){
                    String[] codeArr = deviceCode.split("-");
                    // Same connectType test that sendCmd uses to add the serial number to the
                    // header; it selects the netHost/netRemoteport pair instead of
                    // host/remoteport.
                    if(Constants.getInstance().connectType == 4098){
                        sendCmd(QUERY_CAC,application.netHost,application.netRemoteport,application.hostport, zk, codeArr[0], codeArr[1],null,-1);
                    }else {
                        sendCmd(QUERY_CAC,application.host,application.remoteport,application.hostport, zk, codeArr[0], codeArr[1],null,-1);
                    }
                }
            }
        }
    }

    /**
     * Stores one function row per key; the first constructor argument runs 0 through 10 and is the
     * same number the button handlers pass as keyCode and that the switches on funcCode test, so
     * all three maps and the database lookups depend on this numbering.
     */
    private void initKeyFuncs() {
        FuncInfo f_open = new FuncInfo(0, 0, "开", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_open);

        FuncInfo f_close = new FuncInfo(1, 0, "关", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_close);

        FuncInfo f_plus = new FuncInfo(2, 0, "温度+", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_plus);

        FuncInfo f_minus = new FuncInfo(3, 0, "温度-", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_minus);

        FuncInfo f_sf = new FuncInfo(4, 0, "送风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_sf);

        FuncInfo f_coo = new FuncInfo(5, 0, "制冷", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_coo);

        FuncInfo f_chushi = new FuncInfo(6, 0, "除湿", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_chushi);

        FuncInfo f_zhire = new FuncInfo(7, 0, "制热", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_zhire);

        FuncInfo f_gaofeng = new FuncInfo(8, 0, "高风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_gaofeng);

        FuncInfo f_middle = new FuncInfo(9, 0, "中风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_middle);

        FuncInfo f_low = new FuncInfo(10, 0, "低风", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(f_low);
    }

    /**
     * Redraws every control from the given power state and cacData, and stores that state in
     * isOpen; in edit mode it then re-highlights the actions already saved for this scene and
     * device.
     */
    void invalidateKeyStatus(boolean isOpen) {
        this.isOpen = isOpen;
        if (isOpen) {//开
            powerBtn.setImageResource(R.drawable.ic_btn_power_off);
            statusText.setVisibility(View.GONE);
            settingtempText.setVisibility(View.VISIBLE);
            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add);
            windLImg.setImageResource(R.drawable.btn_wind_l);
            windHImg.setImageResource(R.drawable.btn_wind_h);
        } else {//关
            powerBtn.setImageResource(R.drawable.ic_btn_power_on);
            statusText.setVisibility(View.VISIBLE);
            settingtempText.setVisibility(View.GONE);
            tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
            tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
            windLImg.setImageResource(R.drawable.ic_wind_l_off);
            windHImg.setImageResource(R.drawable.ic_wind_h_off);
        }
        if (cacData != null) {
            // An out-of-range setting is overwritten in cacData itself, not only on screen, so a
            // reported 0 becomes 25 and the next "+" press computes 26.
            if (cacData.tempSetting < 16 || cacData.tempSetting > 30) {
                cacData.tempSetting = 25;
            }
            realtempText.setText(String.valueOf(cacData.tempReal) + "℃");
            realtempText.setVisibility(View.VISIBLE);
            realtempTip.setVisibility(View.VISIBLE);
            settingtempText.setText(String.valueOf(cacData.tempSetting) + "℃");
            if (isOpen) {
                // Integer arithmetic maps the setting onto the ring: 16 gives (12*100)/30 = 40, 25
                // gives 70 and 30 gives 86.
                settingTempBar.setProgress(((cacData.tempSetting - 4) * 100 / 30));
                // Any pattern value other than 1, 2, 4 or 8 matches no case and leaves the mode
                // icons as they were.
                switch (cacData.pattern) {
                    case 1://制冷
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_on);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                        break;
                    case 2://除湿
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                        break;
                    case 4://送风
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_off);
                        break;
                    case 8://制热
                        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
                        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
                        coolBtn.setImageResource(R.drawable.ic_cool_off);
                        hotBtn.setImageResource(R.drawable.ic_hot_on);
                        break;
                }
                // windSpeed 1/2/4 becomes progress 2/1/0; because this is a programmatic
                // setProgress, the listener sees fromUser false and sends nothing.
                switch (cacData.windSpeed) {
                    case 1:
                        seekbar.setProgress(2);//高
                        break;
                    case 2:
                        seekbar.setProgress(1);//中
                        break;
                    case 4:
                        seekbar.setProgress(0);//低
                        break;
                }
            } else {
                settingTempBar.setProgress(0);//设置温度
                seekbar.setProgress(0);//风速
                blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
                dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
                coolBtn.setImageResource(R.drawable.ic_cool_dis);
                hotBtn.setImageResource(R.drawable.ic_hot_dis);
            }
        } else {
            settingTempBar.setProgress(0);//设置温度
            seekbar.setProgress(0);//风速
            blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
            dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
            coolBtn.setImageResource(R.drawable.ic_cool_dis);
            hotBtn.setImageResource(R.drawable.ic_hot_dis);
        }
        // Every saved association re-highlights its button, and the last one processed becomes
        // lastSelectedView; codes 8–10 have no case here, so a saved wind action leaves no button
        // highlighted.
        if (isEditPattern) {//如果是编辑模式，则需要遍历已添加的功能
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
                }
            }
        }
    }

    /**
     * Sets placeholder icons and clears the temperature ring and wind bar; isOpen and cacData are
     * left unchanged.
     */
    private void rollbackStatus() {
        powerBtn.setImageResource(R.drawable.ic_btn_power_null);
        settingTempBar.setProgress(0);//设置温度
        statusText.setVisibility(View.GONE);
        settingtempText.setVisibility(View.GONE);
        tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
        tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
        blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
        dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
        coolBtn.setImageResource(R.drawable.ic_cool_dis);
        hotBtn.setImageResource(R.drawable.ic_hot_dis);
        seekbar.setProgress(0);//风速
        windLImg.setImageResource(R.drawable.ic_wind_l_off);
        windHImg.setImageResource(R.drawable.ic_wind_h_off);
    }

    /**
     * Before any status reply isOpen is false, so the first press sends open (code 0).
     */
    public void power(View v) {
        if (isOpen)
            pressInfraredKeylogic(devInfo, 1);//关
        else
            pressInfraredKeylogic(devInfo, 0);//开
    }

    public void tempInc(View v) {
        pressInfraredKeylogic(devInfo, 2);//温度+
    }

    public void tempDec(View v) {
        pressInfraredKeylogic(devInfo, 3);//温度-
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single path for every button: it needs the key, loads the function row for keyCode, then in
     * edit mode records the key as the scene action and swaps highlights, and otherwise builds the
     * value byte and sends a control frame.
     */
    private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
        if (application.getDamKey() != null) {//获得到密钥，才发指令
            FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
            boolean isRes = false;
            if (!isRes) {//不成功，才发netLink控制
                Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
                if (isEditPattern) {
                    // pattern must be non-null in edit mode, because its sceneId goes into the new
                    // association; func.funcId links it to the row stored for this keyCode.
                    AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0L);
                    // Clearing first keeps one action per visit, so each press replaces the
                    // previous choice instead of adding to it.
                    airConFuncs.clear();
                    airConFuncs.add(confunc);
                    // The previous selection's tag tells which function it was, so its button is
                    // returned to the dimmed icon matching that code.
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
                    // Codes 8–10 fall to default and set lastSelectedView to null, so a wind
                    // choice is still stored in airConFuncs but no button is highlighted and the
                    // next press has nothing to dim.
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
                    if (lastSelectedView != null) {
                        // The tag is what the next press reads back at the lastSelectedView check
                        // above.
                        lastSelectedView.setTag(confunc);
                    }
                } else {
                    String deviceCode = devInfo.deviceCode;
                    if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                        String[] codeArr = deviceCode.split("-");
                        String cmd = "";
                        // The new target is the current setting plus or minus 1, clamped to 16–30
                        // and written as two hex digits, e.g. 25 → 26 → "1a", while 30 with "+"
                        // stays 30 → "1e".
                        if (keyCode == 2) {//温度+
                            // Returning while no status is known sends nothing, and it also means
                            // cacData is non-null when the reply thread later writes the confirmed
                            // temperature.
                            if (cacData == null) return;
                            currentTemp = cacData.tempSetting + 1;
                            if (currentTemp > 30) {
                                currentTemp = 30;
                            } else if (currentTemp < 16) {
                                currentTemp = 16;
                            }
                            // Every value in 16–30 already has two hex digits (10–1e), so the
                            // padding only matters if the clamp range changes.
                            cmd = Integer.toHexString(currentTemp);
                            if (cmd.length() < 2) {
                                cmd = "0" + cmd;
                            }
                        } else if (keyCode == 3) {//温度-
                            if (cacData == null) return;
                            currentTemp = cacData.tempSetting - 1;
                            if (currentTemp > 30) {
                                currentTemp = 30;
                            } else if (currentTemp < 16) {
                                currentTemp = 16;
                            }
                            cmd = Integer.toHexString(currentTemp);
                            if (cmd.length() < 2) {
                                cmd = "0" + cmd;
                            }
                        } else {
                            // All other codes use the fixed value byte from cacMap.
                            cmd = cacMap.get(keyCode);
                        }
                        if(Constants.getInstance().connectType == 4098){
                            sendCmd(whatMap.get(keyCode), application.netHost, application.netRemoteport, application.hostport, zk, codeArr[0], codeArr[1], cmd, keyCode);
                        }else {
                            sendCmd(whatMap.get(keyCode), application.host, application.remoteport, application.hostport, zk, codeArr[0], codeArr[1], cmd, keyCode);
                        }
                    }
                }
            }
        }
    }

    /**
     * In edit mode it returns the recorded action (possibly an empty list) with the room and
     * device ids and closes the screen; otherwise it sends a fresh status query.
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
        } else {
            if (application.getDamKey() != null && !TextUtils.isEmpty(application.dev_key)) {
                String deviceCode = devInfo.deviceCode;
                Logg.d(TAG, "deviceCode = " + deviceCode);
                if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
                    String[] codeArr = deviceCode.split("-");
                    if(Constants.getInstance().connectType == 4098){
                        sendCmd(QUERY_CAC, application.netHost, application.netRemoteport, application.hostport, zk, codeArr[0], codeArr[1], null, -1);
                    }else{
                        sendCmd(QUERY_CAC, application.host, application.remoteport, application.hostport, zk, codeArr[0], codeArr[1], null, -1);
                    }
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
     * Writes the low 16 bits in big-endian order, filling from the last index back: 0x1234 gives
     * {0x12, 0x34}, and higher bits are dropped.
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
     * Writes the low 32 bits in little-endian order: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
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
     * Builds the packet as an 11-byte header, a 2-byte payload length and an encrypted 7-byte
     * frame, then exchanges it on a worker thread; an empty cmd sends a query frame, a non-empty
     * cmd sends a control frame whose code comes from controlMap[keyCode].
     */
    public void sendCmd(int what, String host, int sendport, int localport, ZK zk,String innerAdress,String outerAdress,String cmd,int keyCode){
        countFailed = 0;
        // Fixed header; only indices 9 and 10 change, and only in the connectType 4098 branch
        // below.
        byte[] frontcmd = new byte[]{
                0x01, // 数据包的开始
                0x03, // 命令代码
                0x00,
                0x00,
                0x05, // 命令操作的对象 [usertype]
                (byte) 0xff, // 发送设备 [from]
                0x25,
                (byte) 0x80,
                0x02,//网关
                0x08,
                0x00
        };
        byte[] data;//对应的控制指令
        if (Constants.getInstance().connectType == 4098) {//广域网
            // The "32" byte goes to index 10 first, and the serial number is copied from index 9
            // afterwards, so a two-byte serial overwrites it; a serial longer than two bytes would
            // run past the 11-byte array and make arraycopy throw.
            byte[] seri = BoniApplication.hexStringToBytes("32");
            System.arraycopy(seri, 0, frontcmd, 10, seri.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] key = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(key, 0, frontcmd, 9, key.length);//添加网关序列号
            }
        }
        byte ONE = 0x00;
        // Each address is parsed as decimal and re-rendered as hex, padded to two digits, so 0–255
        // becomes one byte, e.g. "12" → "c" → "0c" → 0x0C; each frame has one byte slot per
        // address.
        String io = Integer.toHexString(Integer.parseInt(outerAdress));
        String in = Integer.toHexString(Integer.parseInt(innerAdress));

        if (io.length() < 2) {
            io = "0" + io;
        }
        if (in.length() < 2) {
            in = "0" + in;
        }
        byte[] iobyte = BoniApplication.hexStringToBytes(io);
        byte[] inbyte = BoniApplication.hexStringToBytes(in);


        // Query frame: start byte, command 0x50, two fixed bytes, outer address at 4, inner
        // address at 5 and checksum at 6; the initial zeros and 0x5e are overwritten below.
        byte[] sendByte = new byte[7];
        sendByte[0] = 0x01;//
        sendByte[1] = 0x50;// 命令
        sendByte[2] = 0x01;//
        sendByte[3] = 0x01;//
        sendByte[4] = ONE;//
        sendByte[5] = ONE;
        sendByte[6] = 0x5e;
        // Control frame with the same layout: control code at 1, value at 2, outer and inner
        // addresses at 4 and 5, checksum at 6.
        byte[] sendByte1 = {0x01, 0x31, 0x01, 0x01, (byte) 0xFF, (byte) 0xFF, 0x00};
        String crcjiaoyan0 = "";
        String crcjiaoyan = "";
        String crcjiaoyan2 = "";
        if (!android.text.TextUtils.isEmpty(cmd)){//控制
            Logg.d(TAG,"send cmd");
            if (cmd.length() < 2) {
                cmd = "0" + cmd;
            }
            // keyCode must be 0–10 here, because a missing entry leaves controlCmd null; queries
            // pass -1 but never reach this branch because their cmd is null.
            byte[] controlCmd = controlMap.get(keyCode);
            System.arraycopy(controlCmd, 0, sendByte1, 1, controlCmd.length);//控制码
            System.arraycopy(iobyte, 0, sendByte1, 4, iobyte.length);
            System.arraycopy(inbyte, 0, sendByte1, 5, inbyte.length);
            byte[] cccmm = BoniApplication.hexStringToBytes(cmd);
            System.arraycopy(cccmm, 0, sendByte1, 2, cccmm.length);
            //--------
            byte[] sendByte0 = { 0x01, 0x31, 0x01, 0x01, (byte) 0xFF, (byte) 0xFF };
            System.arraycopy(controlCmd, 0, sendByte0, 1, controlCmd.length);//控制码
            System.arraycopy(iobyte, 0, sendByte0, 4, iobyte.length);
            System.arraycopy(inbyte, 0, sendByte0, 5, inbyte.length);
            System.arraycopy(cccmm, 0, sendByte0, 2, cccmm.length);
            Logg.e(TAG,"tempData :" + BoniApplication.bytesToHexString(sendByte0));
            crcjiaoyan2 = makeChecksum(BoniApplication.bytesToHexString(sendByte0));
            byte[] m2 = BoniApplication.hexStringToBytes(crcjiaoyan2);
            System.arraycopy(m2, 0, sendByte1, 6, m2.length);
            Logg.e(TAG,"data :" + BoniApplication.bytesToHexString(sendByte1));
            // The checksummed plaintext is encrypted with the application key before framing; the
            // callers have already checked that the key is non-null.
            byte[] minging = zk.encrypt(sendByte1, sendByte1.length, BoniApplication.getInstance().getDamKey());
            data = minging;
        }else{//查询
            System.arraycopy(iobyte, 0, sendByte, 4, iobyte.length);//外部地址
            System.arraycopy(inbyte, 0, sendByte, 5, inbyte.length);//内部地址
            // Same six-byte checksum input for the query, e.g. 01 50 01 01 0C 03 sums to 98,
            // giving "62".
            byte[] ming = { 0x01, 0x50, 0x01, 0x01, 0x00, 0x00 };
            System.arraycopy(iobyte, 0, ming, 4, iobyte.length);
            System.arraycopy(inbyte, 0, ming, 5, inbyte.length);
            crcjiaoyan0 = makeChecksum(BoniApplication.bytesToHexString(ming));
            byte[] m = BoniApplication.hexStringToBytes(crcjiaoyan0);
            System.arraycopy(m, 0, sendByte, 6, m.length);//校验和
            Logg.e(TAG,"data :" + BoniApplication.bytesToHexString(sendByte));
            byte[] minging = zk.encrypt(sendByte, sendByte.length, BoniApplication.getInstance().getDamKey());
            data = minging;
        }
        // The length written here describes the encrypted payload, not the plaintext; replies
        // carry a length field in the same position, which the thread reads at hex characters
        // 32–36.
        byte[] minglen = ZK.shortToBytesG((short) (data.length));
        byte[] send = ZK.byteMerger3(frontcmd, minglen, data);
        byte[] send_imsi = zk.getSendBytes(send, send.length);
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
        // Copied into a final local for the thread; whether it is empty decides whether a reply is
        // treated as a control acknowledgement or as status data.
        final String control = cmd;
        // The exchange blocks for up to 5 s, so it runs off the main thread; its result reaches
        // the screen through the handler.
        new Thread() {
            @Override
            public void run() {
        Map<String, String> result = SocketClient.getInstance().sendAndReceice(send_imsi, host, sendport, localport, 5000, "81");
        // A null recstr (no reply within the timeout) posts nothing, so the screen keeps its
        // current state.
        String recstr = result.get("recstr");

        if (recstr != null) {
            Logg.e(TAG, recstr);
            // Offsets count hex characters, two per byte: characters 10–12 are byte 5, the packet
            // type that must equal the "81" also passed to sendAndReceice.
            String packetTrue = recstr.substring(10, 12);
            if (packetTrue.equalsIgnoreCase("81")) {//控制器回复的包
                // With payload length L read from bytes 16–17, the payload occupies characters 36
                // to 36+2L, the 4-character CRC follows it, and the CRC covers characters 10 to
                // 36+2L; e.g. L=16 puts the payload at 36–68 and the CRC at 68–72.
                String lenstr = recstr.substring(32, 36);
                int len = Integer.parseInt(lenstr, 16);
                int buchang = len * 2;
                String crc = recstr.substring(36 + buchang, 36 + buchang + 4);
                String crcjiaoyan4 = recstr.substring(10, 36 + buchang);

                byte[] crcjiaoyan5 = BoniApplication.hexStringToBytes(crcjiaoyan4);

                String crcjiaoyan6 = BoniApplication.bytesToHexString(zk.getcrc(crcjiaoyan5, crcjiaoyan5.length));
                // A CRC mismatch drops the reply without any message to the handler.
                if (crc.equalsIgnoreCase(crcjiaoyan6)) {
                    String mingstr = recstr.substring(36, 36 + buchang);
                    Logg.e(TAG, "mingStr = " + mingstr);
                    // 解密
                    if (BoniApplication.getInstance().getDamKey() != null) {
                        byte[] mingwen = zk.decrypt(BoniApplication.hexStringToBytes(mingstr), BoniApplication.hexStringToBytes(mingstr).length, BoniApplication.getInstance().getDamKey());
                        String res = BoniApplication.bytesToHexString(mingwen);
                        Logg.e(TAG, " bytesToHexString :: " + res);
                        if (!android.text.TextUtils.isEmpty(res)) {
                            // For a control frame, any non-empty decrypted reply counts as
                            // confirmation; its content is not examined.
                            if(!android.text.TextUtils.isEmpty(control)){//控制
                                // currentTemp only becomes positive after a temperature key, and
                                // those keys return early while cacData is null, so cacData is set
                                // here. It is stored only when a temperature key is confirmed.
                                if ((what == TEMP_INC || what == TEMP_DEC) && currentTemp > 0) {
                                    cacData.tempSetting = currentTemp;
                                }
                                Message status = Message.obtain();
                                status.what = what;
                                handler.sendMessage(status);
                            }else{//查询
                                // A status reply must be 15 bytes (30 hex characters), and its
                                // last byte must equal makeChecksum of the first 14; fields are
                                // status at byte 6, set temperature at 7, mode at 8, wind at 9 and
                                // room temperature at 10.
                                if (res.length() == 30) {//空调数据（类型CAC）
                                    int totalint = Integer.parseInt(res.substring(res.length() - 2, res.length()), 16);
                                    String hexCheckSum = makeChecksum(res.substring(0, res.length() - 2));
                                    int x = Integer.parseInt(hexCheckSum, 16);
                                    if (totalint == x) {
                                        // This local shadows the field, so the worker thread never
                                        // replaces the activity's cacData; the handler does that
                                        // when it receives QUERY_CAC.
                                        CACDJData cacData = new CACDJData();
                                        cacData.status = Integer.parseInt(res.substring(12, 14), 16);//状态
                                        cacData.pattern = Integer.parseInt(res.substring(16, 18), 16);//模式
                                        cacData.windSpeed = Integer.parseInt(res.substring(18, 20), 16);//风速
                                        cacData.tempSetting = Integer.parseInt(res.substring(14, 16), 16);//设置温度
                                        cacData.tempReal = Integer.parseInt(res.substring(20, 22), 16);//实际温度
                                        Logg.d(TAG, cacData.status  + "," +cacData.pattern  + "," +cacData.windSpeed  + "," +cacData.tempSetting  + "," +cacData.tempReal);
                                        Message msg = Message.obtain();
                                        msg.what = QUERY_CAC;
                                        msg.obj = cacData;
                                        handler.sendMessage(msg);
                                    }
                                }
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
     * Adds up the string's two-character hex bytes and keeps the total mod 256 as two lowercase
     * hex digits, e.g. "0150" → 1+80 = 81 → "51"; empty input returns "", and an odd-length string
     * makes substring throw.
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
        String hex = Integer.toHexString(mod);
        len = hex.length();
        // 如果不够校验位的长度，补0,这里用的是两位数，
        if (len < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DatagramSocket socket = SocketClient.socket;
    }

    /**
     * Receives the worker thread's results; wind confirmations (HIGH_WIND, MIDDLE, LOW) have no
     * case because the seekbar already shows the position the user dragged to.
     */
    private class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEY_OPEN:
                    // Redraws with the existing cacData, so power confirmations before any status
                    // reply show the mode icons disabled.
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
                case TEMP_DEC:
                case TEMP_INC:
                    // The reply thread has already copied currentTemp into cacData.tempSetting
                    // before posting, so this shows the confirmed value using the same ring
                    // formula as invalidateKeyStatus.
                    settingtempText.setText(String.valueOf(cacData.tempSetting) + "℃");
                    settingTempBar.setProgress(((cacData.tempSetting - 4) * 100 / 30));
                    break;
                case QUERY_CAC:
                    // Replaces the shared status; status 1 counts as on, and any other value
                    // redraws the panel as off.
                    cacData = (CACDJData) msg.obj;
                    if (cacData != null) {
                        invalidateKeyStatus(cacData.status == 1);
                    }
                    break;
            }
        }
    }
}

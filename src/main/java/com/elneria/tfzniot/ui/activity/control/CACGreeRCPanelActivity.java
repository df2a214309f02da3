/*
 * Drives a panel for one central air conditioner unit: it queries the unit's status, shows it, and
 * sends power, temperature, mode and fan commands to a host over UDP. Each button maps to a key
 * code from 0 to 10. pressInfraredKeylogic turns that code into a register address and a value,
 * and sendCmd builds a CRC-checked frame, encrypts it with the application's key and sends it on a
 * background thread. studyReading waits for the reply, checks and decrypts it, and posts a message
 * to MyHandler, which updates cacData and redraws the controls on the main thread. In scene-edit
 * mode nothing is sent: the chosen key is recorded and returned to the caller by query.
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
 * Button handlers named in the layout (power, tempInc, cool, query and so on) all lead to
 * pressInfraredKeylogic or query; the view state lives in isOpen, cacData, currentTemp and
 * lastSelectedView.
 */
public class CACGreeRCPanelActivity extends BaseActivity{
	
    /**
     * Result code that query passes to setResult when it returns the recorded scene keys in edit
     * mode.
     */
    public final static int PATTERN_RESULT_CODE = 10002;
	
    /**
     * Hex text of the last reply. sendPhoneReq sets it on the sending thread, and studyReading
     * overwrites it with each packet it reads.
     */
    public String recstr;

	View topLayout;
	//原始温度
	TextView realtempText;

	TextView realtempTip;
	//设定温度
	TextView settingtempText;
	//开关按钮
	ImageButton powerBtn;
	//查询
	ImageButton qryBtn;
	//开关状态文字
	TextView statusText;
	//温度增加
	ImageButton tempIncBtn;
	//温度减少
	ImageButton tempDecBtn;
	//温度进度
	CircleProgressBar settingTempBar;
	//鼓风
	ImageButton blowingInBtn;
	//制冷
	ImageButton coolBtn;
	//除湿
	ImageButton dehumidityBtn;
	//制热
	ImageButton hotBtn;
	//风扇调节
	SeekBar seekbar;
	//风扇L
	ImageView windLImg;
	//风扇H
	ImageView windHImg;
	//设备名称
	TextView devNameText;

	String roomIrIndex;
	DevInfo devInfo;
	Bundle data;
	private SceneInfo pattern;
	/**
	 * True when the caller opened the panel to pick a key for a scene; presses are then recorded
	 * instead of sent.
	 */
	private boolean isEditPattern;
	/**
	 * Button currently highlighted in edit mode; its tag holds the AssFuncScene that will be
	 * returned, so the next press can dim it again by that tag's funcCode.
	 */
	private ImageButton lastSelectedView;
	/**
	 * Power state last drawn by invalidateKeyStatus; it decides whether power sends key 1 or key 0
	 * and whether the seek bar accepts touches.
	 */
	boolean isOpen;
	
	private final String TAG = "CACGreeRCPanelActivity";
	
	public final static int RESULT_CODE = 10001;

	/**
	 * Message codes that studyReading posts to the handler once a reply confirms a key; QUERY_CAC
	 * carries a freshly parsed status object.
	 */
	public final static int KEY_OPEN = 2010;
	public final static int KEY_CLOSE = 2011;
	public final static int HIGH_WIND = 2012;
	public final static int MIDDLE = 2013;
	public final static int LOW = 2014;
	public final static int BLOWING_IN = 2015;
	public final static int COOL = 2016;
	public final static int DEHUMIDIFICATION = 2017;
	public final static int HOT = 2018;
	public final static int TEMP_DEC = 2019;
	public final static int TEMP_INC = 2020;
	public final static int QUERY_CAC = 2007;
	
    /**
     * Maps a key code (0 to 10) to the handler message code that sendCmd passes on, so a confirmed
     * press redraws the right controls. Key 0 becomes KEY_OPEN, for example.
     */
    HashMap<Integer,Integer> whatMap = new HashMap<Integer,Integer>(){
    	private static final long serialVersionUID = 1L;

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
     * Two-byte register value written for each key. Temperature keys 2 and 3 have no entry because
     * their value is computed from the current setting. The same values come back in
     * cacData.pattern and windSpeed: cool writes 0x0001, and a pattern of 1 lights the cool
     * button.
     */
    HashMap<Integer,byte[]> controlMap = new HashMap<Integer,byte[]>(){
    	private static final long serialVersionUID = 1L;

	{
    		put(0, new byte[]{0x00,0x01});
    		put(1, new byte[]{0x00,0x02});
    		put(8, new byte[]{0x00,0x01});
    		put(9, new byte[]{0x00,0x02});
    		put(10, new byte[]{0x00,0x04});
    		put(4, new byte[]{0x00,0x04});
    		put(5, new byte[]{0x00,0x01});
    		put(6, new byte[]{0x00,0x02});
    		put(7, new byte[]{0x00,0x08});
    	}
    };

	public static byte[] byte0 = new byte[]{0x1c};
	public static byte[] byte1 = new byte[]{0x1b};
	public static byte[] byte2 = new byte[]{0x1a};
	public static byte[] byte3 = new byte[]{0x19};
	public static byte[] byte4 = new byte[]{0x18};
	public static byte[] byte5 = new byte[]{0x17};
	public static byte[] byte6 = new byte[]{0x16};
	public static byte[] byte7 = new byte[]{0x15};
	
	ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();
//	空调控件集合
	ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();
	public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>() {
		private static final long serialVersionUID = 1L;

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
		setContentView(R.layout.center_air_condition_config_dev);
		// The handler must exist before any send, because the sending thread and studyReading post
		// all their results to it.
		handler = new MyHandler();

		qryBtn = (ImageButton)findViewById(R.id.qry_btn);
		powerBtn = (ImageButton)findViewById(R.id.power_btn);

		settingTempBar = (CircleProgressBar)findViewById(R.id.setting_temp_bar);
		tempIncBtn = (ImageButton)findViewById(R.id.temp_inc_btn);
		tempDecBtn = (ImageButton)findViewById(R.id.temp_dec_btn);
		blowingInBtn = (ImageButton)findViewById(R.id.blowing_in_btn);
		coolBtn = (ImageButton)findViewById(R.id.cool_btn);
		dehumidityBtn = (ImageButton)findViewById(R.id.dehumidity_btn);
		hotBtn = (ImageButton)findViewById(R.id.hot_btn);
		
		seekbar = (SeekBar)findViewById(R.id.seekbar);
		windLImg = (ImageView)findViewById(R.id.wind_l_img);
		windHImg = (ImageView)findViewById(R.id.wind_h_img);
		
		topLayout = findViewById(R.id.top_rlayout);
		devNameText = (TextView) findViewById(R.id.dev_name);
		
		realtempText = (TextView) findViewById(R.id.env_temp_text);
		realtempTip = (TextView) findViewById(R.id.env_temp_tip);
		statusText = (TextView) findViewById(R.id.status_text);
		settingtempText = (TextView) findViewById(R.id.setting_temp_text);
		
		// 关机时拦截拖动条的触摸
		seekbar.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the seek bar cannot be dragged while the
				// unit is shown as off.
				return !isOpen;
			}
		});
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//拖动条改变监视器

		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {  //当进度改变时触发此方法，progress是当前进度  
		        // Only user drags send commands. The setProgress calls in invalidateKeyStatus and
		        // rollbackStatus also fire this listener with fromUser false and must not send
		        // anything.
		        if (fromUser) {
		        	// Progress 0, 1 and 2 select low, middle and high fan, which are key codes 10,
		        	// 9 and 8.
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
		  
		    public void onStartTrackingTouch(SeekBar seekBar) {  //当开始拖动时触发此方法
		  
		    }  
		  
		    public void onStopTrackingTouch(SeekBar seekBar) {  //当停止拖动时触发此方法
		    }  
		}); 
	};
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		// Without extras, devInfo stays null and later code that reads devInfo.deviceId or
		// deviceCode cannot proceed.
		if (intent.getExtras() != null) {
			data = intent.getExtras();
			devInfo = (DevInfo)data.getSerializable("dev_info");
			if (devInfo != null) {
				devNameText.setText(devInfo.deviceName);
			}
			roomIrIndex = data.getString("roomIrIndex");
			pattern = (SceneInfo)data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern",false);
		}

		
		// Status is read only when an encryption key and a device key exist, because every frame
		// is encrypted with getDamKey.
		if(application.getDamKey() != null && !TextUtils.isEmpty(application.dev_key)){
			// Eleven function rows, codes 0 to 10, back the keys. A device with none gets them
			// created, and one with fewer than eleven has its rows removed and recreated, so
			// qryFunc in pressInfraredKeylogic finds a row for every code.
			if(DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId) == null){
				//第一次添加格力空调控件
				initKeyFuncs();
			}else{
				ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
				if(funcs.size() < 11){
					DBManager.getInstance().removeDevFunc(devInfo.deviceId);	
					initKeyFuncs();
				}
			}
			
			if (devInfo != null) {
				// Controls are first drawn in a neutral, unknown state; the QUERY_CAC reply later
				// redraws them with the real status.
				rollbackStatus();
				String deviceCode = devInfo.deviceCode;
				Logg.d(TAG, "deviceCode = " + deviceCode);
				if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
					String[] codeArr = deviceCode.split("-");
					// deviceCode is two decimal numbers joined by a dash. For "1-3", address =
					// 1*32+3 = 35, and the status registers start at 35*6 = 210 (0x00D2).
					int address = Integer.parseInt(codeArr[0]) * 32 + Integer.parseInt(codeArr[1]);
					int startAddressInt = address * 6;
					// With connectType 4098 the frame goes to netHost and netRemoteport, otherwise
					// to host and remoteport; the local port is hostport either way.
					if(Constants.getInstance().connectType == 4098){
						sendCmd(QUERY_CAC, application.netHost, application.netRemoteport,
								application.hostport, zk, startAddressInt,null);
					}else{
						sendCmd(QUERY_CAC, application.host, application.remoteport,
								application.hostport, zk, startAddressInt,null);
					}
				}
			}
		}
	}
	/**
	 * Creates the function rows with codes 0 to 10 in the order pressInfraredKeylogic, whatMap and
	 * controlMap use: on, off, temp+, temp-, blow, cool, dehumidify, heat, then high, middle and
	 * low fan.
	 */
	private void initKeyFuncs(){
		FuncInfo func = new FuncInfo(0,0,"开", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(1,0,"关", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(2,0,"温度+", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);		
		func = new FuncInfo(3,0,"温度-", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(4,0,"送风", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(5,0,"制冷", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(6,0,"除湿", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(7,0,"制热", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(8,0,"高风", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(9,0,"中风", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);
		func = new FuncInfo(10,0,"低风", "ir_normal", "",1,"",devInfo.deviceId,0,application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func);	
	}
	
	/**
	 * Redraws every control from the power flag and, when known, from cacData, then in edit mode
	 * draws the stored scene selection on top.
	 */
	void invalidateKeyStatus(boolean isOpen){
//		开关
		this.isOpen = isOpen;
		if(isOpen){
			powerBtn.setImageResource(R.drawable.ic_btn_power_off);
			statusText.setVisibility(View.GONE);
			settingtempText.setVisibility(View.VISIBLE);
			tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
			tempIncBtn.setImageResource(R.drawable.btn_rc_add);
			windLImg.setImageResource(R.drawable.btn_wind_l);
			windHImg.setImageResource(R.drawable.btn_wind_h);
		}else{
			powerBtn.setImageResource(R.drawable.ic_btn_power_on);
			statusText.setVisibility(View.VISIBLE);
			settingtempText.setVisibility(View.GONE);
			tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
			tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
			windLImg.setImageResource(R.drawable.ic_wind_l_off);
			windHImg.setImageResource(R.drawable.ic_wind_h_off);
		}
		
		if(cacData != null){
			// Settings outside 16 to 30 are replaced by 25 in cacData itself, so a later temp+ or
			// temp- starts from 25.
			if(cacData.tempSetting < 16 ||cacData.tempSetting > 30){
				cacData.tempSetting = 25;
			}
			realtempText.setText(String.valueOf(cacData.tempReal) + "℃");
			realtempText.setVisibility(View.VISIBLE);
			realtempTip.setVisibility(View.VISIBLE);
			settingtempText.setText(String.valueOf(cacData.tempSetting) + "℃");
			if(isOpen){
				// Maps the setting onto the circular bar with integer division: 25 gives
				// (21*100)/30 = 70, 16 gives 40 and 30 gives 86.
				settingTempBar.setProgress((cacData.tempSetting - 4) * 100 / 30);
				// Pattern values 1, 2, 4 and 8 light cool, dehumidify, blow and heat, matching the
				// values controlMap writes for keys 5, 6, 4 and 7. Any other value leaves the
				// images as they were.
				switch (cacData.pattern) {
				case 1:
					blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_on);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				case 2:
					blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				case 4:
					blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
					dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				case 8:
					blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_on);
					break;
				default:
					break;
				}
				
				// windSpeed 1, 2 and 4 put the seek bar at high (2), middle (1) and low (0), the
				// reverse of the order the values are written for keys 8, 9 and 10.
				switch (cacData.windSpeed) {
				case 1:
					seekbar.setProgress(2);
					break;
				case 2:
					seekbar.setProgress(1);
					break;
				case 4:
					seekbar.setProgress(0);
					break;
				default:
					break;
				}
			}else{
				settingTempBar.setProgress(0);
				seekbar.setProgress(0);
				blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
				dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
				coolBtn.setImageResource(R.drawable.ic_cool_dis);
				hotBtn.setImageResource(R.drawable.ic_hot_dis);
			}
		}else{
			settingTempBar.setProgress(0);
			seekbar.setProgress(0);
			blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
			dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
			coolBtn.setImageResource(R.drawable.ic_cool_dis);
			hotBtn.setImageResource(R.drawable.ic_hot_dis);
		}
		
		// Each stored scene association lights its button. The last one processed becomes
		// lastSelectedView with its association as tag. Fan codes 8 to 10 light nothing.
		if(isEditPattern){
			ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
			for (AssFuncScene afs : afsList) {
				FuncInfo fi = DBManager.getInstance().qryFuncById(afs.funcId);
				switch (fi.funcCode) {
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
				case 2://温度+
					tempIncBtn.setImageResource(R.drawable.btn_rc_add);
					lastSelectedView = tempIncBtn;
					lastSelectedView.setTag(afs);
					break;
				case 3://温度-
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
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread and is the only place the controls change after a reply;
	 * studyReading supplies msg.what and, for QUERY_CAC, the parsed object.
	 */
	private class MyHandler extends CommonHandler{
		private MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case QUERY_CAC:
				// The parsed status replaces cacData, and a status of 1 is drawn as on.
				cacData = (CACDJData)msg.obj;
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
			// studyReading has already put the confirmed value into cacData.tempSetting, so only
			// the text and the bar are redrawn. Fan messages reach default because the seek bar
			// already shows the user's choice.
			case TEMP_DEC:
			case TEMP_INC:
				settingtempText.setText(String.valueOf(cacData.tempSetting) + "℃");
				settingTempBar.setProgress((cacData.tempSetting - 4) * 100 / 30);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Neutral look shown before any status is known: power drawn as unknown, every mode and
	 * temperature control disabled, fan at its lowest position.
	 */
	private void rollbackStatus(){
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
	 * Toggles from the drawn state: if the panel shows on it sends key 1 (off), otherwise key 0
	 * (on).
	 */
	public void power(View view){
		if(isOpen){
			pressInfraredKeylogic(devInfo,1);
		}else{
			pressInfraredKeylogic(devInfo,0);
		}
	}
	public void tempInc(View view){
		pressInfraredKeylogic(devInfo,2);
	}
	public void tempDec(View view){
		pressInfraredKeylogic(devInfo,3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Handles one key press. It needs the encryption key and a function row for keyCode; in edit
	 * mode it only records and highlights the press, otherwise it builds the register address and
	 * value and calls sendCmd.
	 */
	private void pressInfraredKeylogic(final DevInfo dev,int keyCode){
		if(application.getDamKey() != null){
			FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);//查询空调控件

			boolean isRes = false;
			if(!isRes){
				Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
				// Edit mode records only the newest press: airConFuncs is cleared before the add,
				// so the result carries a single association.
				if(isEditPattern){//如果编辑模式，则记录选中的控件
					AssFuncScene confunc = new AssFuncScene(func.funcId,dev.roomId,pattern.sceneId,dev.deviceId,0,0,application.dev_key,0L);
					airConFuncs.clear();
					airConFuncs.add(confunc);
					// The previous highlight is dimmed using the function code stored in its tag,
					// because several key codes share one button (0 and 1 both use powerBtn).
					if(lastSelectedView != null){//改变上一个控件状态
						AssFuncScene tmpCon = (AssFuncScene)lastSelectedView.getTag();
						FuncInfo funcInfo = DBManager.getInstance().qryFuncById(tmpCon.funcId);//找到上一个控件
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
						default:
							break;
						}
					}
					//重选控件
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
						break;
			    	}
					// The tag holds the association so that the next press can find and dim this
					// button.
					if(lastSelectedView != null){
						lastSelectedView.setTag(confunc);
					}
					
				}else{
					
					// Control registers are four per unit from 4000: for deviceCode "1-3",
					// 35*4+4000 = 4140 (0x102C) is power, +1 temperature, +2 mode, +3 fan.
					String deviceCode = devInfo.deviceCode;
					if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
						String[] codeArr = deviceCode.split("-");
						int address = Integer.parseInt(codeArr[0]) * 32 + Integer.parseInt(codeArr[1]);
						int startAddressInt = address * 4 + 4000;
						byte[] cmd = null;
						switch (keyCode) {
						case 0://开
						case 1://关
							cmd = controlMap.get(keyCode);
							break;
						case 3://温度-
							// Without a known status there is no setting to step from, so the
							// press is dropped without sending.
							if(cacData != null){
								startAddressInt += 1;
								currentTemp = cacData.tempSetting - 1;
								if(currentTemp > 30){
									currentTemp = 30;
								}else if(currentTemp < 16){
									currentTemp = 16;
								}
								
								// The clamped value becomes a four-digit hex string and then two
								// bytes: 26 gives "1a", padded to "001a", then {0x00, 0x1A}.
								String cmdString = Integer.toHexString(currentTemp);
								int length = cmdString.length();
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < 4 - length; i++) {
									sb.append("0");
								}
								if (sb.toString().length() > 0) {
									cmdString = sb.toString() + cmdString;
								}
								
								cmd = BoniApplication.hexStringToBytes(cmdString);
							}else{
								return;
							}
							break;
						case 2://温度+
							if(cacData != null){
								startAddressInt += 1;
								currentTemp = cacData.tempSetting + 1;
								if(currentTemp > 30){
									currentTemp = 30;
								}else if(currentTemp < 16){
									currentTemp = 16;
								}
								String cmdString = Integer.toHexString(currentTemp);
								int length = cmdString.length();
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < 4 - length; i++) {
									sb.append("0");
								}
								if (sb.toString().length() > 0) {
									cmdString = sb.toString() + cmdString;
								}
								
								cmd = BoniApplication.hexStringToBytes(cmdString);
							}else{
								return;
							}
							break;
						// Mode keys write the controlMap value one register further on, at address
						// + 2.
						case 4://送风
						case 5://制冷
						case 6://除湿
						case 7://制热
							startAddressInt += 0x002;
							cmd = controlMap.get(keyCode);
							break;
						// Fan keys write at address + 3; high, middle and low write 0x0001, 0x0002
						// and 0x0004.
						case 8://高风
						case 9://中风
						case 10://低风
							startAddressInt += 0x003;
							cmd = controlMap.get(keyCode);
							break;
						default:
							break;
						}
						// whatMap turns keyCode into the message the handler will receive after a
						// confirmed reply.
						if(Constants.getInstance().connectType == 4098){
							sendCmd(whatMap.get(keyCode),application.netHost,application.netRemoteport,application.hostport,zk,startAddressInt,cmd);
						}else{
							sendCmd(whatMap.get(keyCode),application.host,application.remoteport,application.hostport,zk,startAddressInt,cmd);
						}
					}						
				}
			}
		}
	}
	public void query(View view){
		// In edit mode this button confirms the selection: it returns the recorded association
		// with the room and device ids, then closes.
		if(isEditPattern){
			//			传值并退出
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("airConFuncs", airConFuncs);
			data.putLong("roomId", devInfo.roomId);
			data.putLong("deviceId", devInfo.deviceId);
			intent.putExtras(data);
			setResult(PATTERN_RESULT_CODE, intent);
			finish();
		}else{
			if(application.getDamKey() != null && !TextUtils.isEmpty(application.dev_key)){
				String deviceCode = devInfo.deviceCode;
				Logg.d(TAG, "deviceCode = " + deviceCode);
				if (!TextUtils.isEmpty(deviceCode) && deviceCode.contains("-")) {
					String[] codeArr = deviceCode.split("-");
					int address = Integer.parseInt(codeArr[0]) * 32 + Integer.parseInt(codeArr[1]);
					int startAddressInt = address * 6;
					if(Constants.getInstance().connectType == 4098){
						sendCmd(QUERY_CAC, application.netHost, application.netRemoteport,
								application.hostport, zk, startAddressInt,null);
					}else{
						sendCmd(QUERY_CAC, application.host, application.remoteport,
								application.hostport, zk, startAddressInt,null);
					}
				}
			}
		}
	}
	public void blowingIn(View view){
		pressInfraredKeylogic(devInfo,4);
	}
	public void cool(View view){
		pressInfraredKeylogic(devInfo,5);
	}
	public void dehumidity(View view){
		pressInfraredKeylogic(devInfo,6);
	}
	public void hot(View view){
		pressInfraredKeylogic(devInfo,7);
	}
	public void highWind(View view){
		pressInfraredKeylogic(devInfo,8);
	}
	public void middleWind(View view){
		pressInfraredKeylogic(devInfo,9);
	}
	public void lowWind(View view){
		pressInfraredKeylogic(devInfo,10);
	}
	
    /**
     * Big-endian low 16 bits of number; 0x1234 gives {0x12, 0x34}, and higher bits are dropped.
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
     * Blocking exchange through SocketClient with a 5000 timeout and the expected reply type; it
     * keeps only the "recstr" entry of the returned map. Call it from a background thread, as
     * sendCmd does.
     */
    public void sendPhoneReq(final byte[] phone,String host,int sendport,int localport,String backType){
        recstr = (String) SocketClient.getInstance().sendAndReceice(phone,host, sendport, localport, 5000, backType).get("recstr");
    }
	/**
	 * Little-endian low 32 bits of number; 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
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
	public void back(View view){
		finish();
	}

	/**
	 * With cmd set, it builds an 11-byte write frame carrying that two-byte value at
	 * startAddressInt; with cmd null, it builds an 8-byte status read at startAddressInt. Either
	 * frame gets a CRC, is encrypted with the application key, has the header and length put in
	 * front, and is sent on a new thread. wwhat and cmd go on to studyReading.
	 */
	public void sendCmd(final int wwhat, final String host,final int sendport,final int localport, final ZK zk,int startAddressInt,final byte[] cmd){
		// Fixed 11-byte header put in front of every encrypted frame; only offsets 9 and 10 may
		// change below.
		byte frontcmd[] = new byte[]{0x01,0x03,0x00,0x00,0x05,(byte)0xff,0x25,(byte)0x80,0x02,0x08,0x01};
		// Under connectType 4098, offset 10 takes the byte parsed from "32", and when seriNum is
		// set its bytes are copied in from offset 9.
		if(Constants.getInstance().connectType == 4098){
			//替换最后一位的modelId
			byte[] lastByte = BoniApplication.hexStringToBytes("32");
			System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
			//替换seriNum
			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
			}
		}
		byte endcmd[] = new byte[]{0x1,0x3,0x0,(byte)0xC0,0x0,0x6,(byte)0xC5,(byte)0xF4};
		// Write frame layout: bytes 2-3 hold the register address, 7-8 the value and 9-10 the CRC;
		// each send overwrites them.
		byte[] controlCmd = new byte[]{0x1,0x10,0xF,(byte)0xA0,0x0,1,2,0,1,0x2c,(byte)0xb5};
		final byte[] send_imsi;
		byte[] endReady;
		byte[] temp;
		if(cmd != null){
			Logg.d(TAG, "send cmd");
			// The address becomes four hex digits and then two bytes, high first: 4140 gives
			// "102c", then {0x10, 0x2C}.
			String startAddress = Integer.toHexString(startAddressInt);
			int length = startAddress.length();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 4 - length; i++) {
				sb.append("0");
			}
			if (sb.toString().length() > 0) {
				startAddress = sb.toString() + startAddress;
			}
			byte[] startAddressData = BoniApplication.hexStringToBytes(startAddress);
			System.arraycopy(startAddressData, 0, controlCmd, 2, startAddressData.length);
			System.arraycopy(cmd, 0, controlCmd, 7, cmd.length);
			
			// The CRC covers the first nine frame bytes, so the same bytes, address and value
			// included, are rebuilt here for calcCrc16.
			temp = new byte[9];
			temp[0] = 0x01;
			temp[1] = 0x10;
			temp[2] = 0x0F;
			temp[3] = (byte) 0xA0;
			temp[4] = 0x00;
			temp[5] = 0x01;
			temp[6] = 0x02;
			temp[7] = 0x00;
			temp[8] = 0x01;
			System.arraycopy(startAddressData, 0, temp, 2, startAddressData.length);
			System.arraycopy(cmd, 0, temp, 7, cmd.length);
			
			Logg.e(TAG, "tempData :" + BoniApplication.bytesToHexString(temp));
			
			// The CRC is padded to four hex digits so that hexStringToBytes always yields two
			// bytes.
			String hexString = Integer.toHexString(CRC16.calcCrc16(temp));
			int len = hexString.length();
			StringBuffer sb1 = new StringBuffer();
			for (int i = 0; i < 4 - len; i++) {
				sb1.append("0");
			}
			if (sb1.toString().length() > 0) {
				hexString = sb1.toString() + hexString;
			}
			
			// CRC低字节在前
			byte[] lastData = BoniApplication.hexStringToBytes(hexString);
			// hexStringToBytes puts the high byte first, so it goes to offset 10 and the low byte
			// to offset 9. A CRC of 0xB52C gives controlCmd[9]=0x2C and controlCmd[10]=0xB5.
			System.arraycopy(lastData, 0, controlCmd, 10, 1);
			if (lastData.length > 1) {
				System.arraycopy(lastData, 1, controlCmd, 9, 1);
			}
			
			Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(controlCmd));
			// Only the inner frame is encrypted, over its full 11 bytes.
			endReady = zk.encrypt(controlCmd,controlCmd.length, BoniApplication.getInstance().getDamKey());
		}else{
			// Status read: the start address goes into bytes 2-3 of the 8-byte frame and the CRC
			// into bytes 6-7, again low byte first.
			String startAddress = Integer.toHexString(startAddressInt);
			int length = startAddress.length();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 4 - length; i++) {
				sb.append("0");
			}
			if (sb.toString().length() > 0) {
				startAddress = sb.toString() + startAddress;
			}
			byte[] startAddressData = BoniApplication.hexStringToBytes(startAddress);
			System.arraycopy(startAddressData, 0, endcmd, 2, startAddressData.length);
			
			temp = new byte[6];
			temp[0] = 0x01;
			temp[1] = 0x03;
			temp[2] = 0x0;
			temp[3] = (byte) 0xC0;
			temp[4] = 0x0;
			temp[5] = 0x6;
			System.arraycopy(startAddressData, 0, temp, 2, startAddressData.length);
			
			String hexString = Integer.toHexString(CRC16.calcCrc16(temp));
			int len = hexString.length();
			StringBuffer sb1 = new StringBuffer();
			for (int i = 0; i < 4 - len; i++) {
				sb1.append("0");
			}
			if (sb1.toString().length() > 0) {
				hexString = sb1.toString() + hexString;
			}
			
			// CRC低字节在前
			byte[] lastData = BoniApplication.hexStringToBytes(hexString);
			System.arraycopy(lastData, 0, endcmd, 7, 1);
			if (lastData.length > 1) {
				System.arraycopy(lastData, 1, endcmd, 6, 1);
			}
			
			Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(endcmd));
			
			endReady = zk.encrypt(endcmd,endcmd.length, BoniApplication.getInstance().getDamKey());
		}
		
		// The cipher length as bytes from ZK.shortToBytesG goes between the header and the cipher;
		// getSendBytes then wraps the whole buffer for sending.
		byte minglen[] = ZK.shortToBytesG((short) endReady.length);
		byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, endReady);
		send_imsi = zk.getSendBytes(dataReady,dataReady.length);
		Logg.e(TAG," 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
		// The network exchange runs off the main thread; any result reaches the UI only through
		// handler.
		new Thread(){
            @Override
            public void run() {
            	// Locking on the activity lets only one send-and-wait run at a time, so
            	// countFailed, recstr and the shared socket belong to one exchange.
            	synchronized (CACGreeRCPanelActivity.this) {
            	// The retry count is reset before each exchange; studyReading gives up once it
            	// passes 15.
            	countFailed = 0;
            	Logg.e(TAG,"before send ----------");
                sendPhoneReq(send_imsi,host, sendport, localport,"6f");
                Logg.e(TAG,recstr + "----------");
                if(recstr != null){
                	// Hex characters 10-11 are reply byte 5. Only "6f" leads to waiting for the
                	// data packet, and any other value, or no reply, posts message 0.
                	if(recstr.substring(10, 12).equalsIgnoreCase("6f")){
                		studyReading(wwhat,cmd);
                	}else{
                		handler.sendEmptyMessage(0);
                	}
                }else{
                	handler.sendEmptyMessage(0);
                }
            	}
                
            }
        }.start();

	}
	
	/**
	 * Receive attempts made in the current exchange, shared by the sending thread and
	 * studyReading.
	 */
	int countFailed;
	
    /**
     * Waits for the data packet that follows an accepted send. Each call sleeps 100 ms and reads
     * one packet; a packet whose byte 5 is not 0x81 leads to another call, so at most 15 reads
     * happen before it returns without posting.
     */
    private void studyReading(int wwhat,byte[] cmd){
    	 byte[] buff = new byte[150];
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);
        try {
        	// The count rises before the read, so the 16th call returns at once and ends the
        	// retries.
        	Thread.sleep(100);
        	countFailed ++ ;
        	if(countFailed > 15)
        		return;
        	DatagramSocket socket = SocketClient.socket;
        	// A receive failure is only printed; the code below then reads whatever the 150-byte
        	// buffer holds.
        	socket.receive(packetByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(packetByte != null){
    		try {
    		     byte[] recbyte = packetByte.getData();
    		     packetByte.getLength();
    		     //数据
    		     String recstr = BoniApplication.bytesToHexString(recbyte);
    		     this.recstr = recstr;
    		     Logg.e(TAG, recstr);
    		     //判断返回后
    		     String packetTrue = recstr.substring(10, 12);
    		     if(packetTrue.equalsIgnoreCase("81")){
    		    	    countFailed = 0;
    		    	    // Bytes 16-17 give the payload length in bytes, doubled to hex characters:
    		    	    // "0010" means 16 bytes, 32 characters, the payload at characters 36-67
    		    	    // and the CRC at 68-71.
    		    	    int buchang = Integer.parseInt(recstr.substring(32, 36), 16) * 2;
    		    	    
    		    	    String crcValue = recstr.substring(36+buchang, (36+buchang) + 4);
    		    	    
    		    	    // The expected CRC is computed by zk.getcrc over everything from byte 5 to
    		    	    // the end of the payload and compared as hex text with the four characters
    		    	    // that follow.
    		    	    byte[] crcByte = BoniApplication.hexStringToBytes(recstr.substring(10, buchang+36));
    		    	    String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte,crcByte.length));
    		    	    
    		    	    if(crcValue.equalsIgnoreCase(crcStrCheck)){
    		    		   
    		    		    // The encrypted payload is decrypted with the same application key
    		    		    // that sendCmd used to encrypt.
    		    		    String mingStr = recstr.substring(36, buchang+36); 
    		 	    	    
    		    		    Logg.e(TAG, "mingStr = " + mingStr);
    		    			
    		    		    if(BoniApplication.getInstance().getDamKey() != null){
    		   	    			String hexString = BoniApplication.bytesToHexString(zk.decrypt(BoniApplication.hexStringToBytes(mingStr), 
    		   	    					BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().getDamKey()));
    		   	    			
    		   	    			Logg.e(TAG," bytesToHexString :: " + hexString);
    		   	    			if(!TextUtils.isEmpty(hexString)){
    		   	    				
			    		    		// Any decrypted reply to a write counts as success: the cached
			    		    		// state takes the written value and the key's message is
			    		    		// posted.
			    		    		if(cmd != null){
			    		    			//控制成功
			    		    			if(currentTemp > 0 && (wwhat == TEMP_INC || wwhat == TEMP_DEC)){
			    		    				// currentTemp is set only by the temperature keys, so it
			    		    				// is stored only when one of them is confirmed.
			    		    				cacData.tempSetting = currentTemp;
			    		    			}
			    		    			// The second command byte becomes the new mode or fan
			    		    			// value, using the same codes invalidateKeyStatus reads.
			    		    			if(cacData != null && wwhat >= BLOWING_IN && wwhat <= HOT){
			    		    				cacData.pattern = cmd[1];
			    		    			}else if(cacData != null && wwhat >= HIGH_WIND && wwhat <= LOW){
			    		    				cacData.windSpeed = cmd[1];
			    		    			}
			    		    			Message msg = Message.obtain();
			    		    			msg.what = wwhat;
			    		    			handler.sendMessage(msg);
			    		    		}else if(hexString.length() == 34){
			    		    			// A status reply is 17 bytes (34 hex characters): 3 header
			    		    			// bytes, 6 registers and a CRC. The CRC comes low byte
			    		    			// first, as every frame sent above puts it, and is compared with
			    		    			// CRC16 of the first 15 bytes.
			    		    			int totalint = Integer.parseInt(hexString.substring(hexString.length()-2) + hexString.substring(hexString.length()-4, hexString.length()-2), 16);
			    		    			
			    		    			// Example: a reply ending "…2cb5" gives totalint = 0xB52C,
			    		    			// which must equal calcCrc16 of the first 30 hex
			    		    			// characters.
			    		    			int crc16Int = CRC16.calcCrc16(BoniApplication.hexStringToBytes(hexString.substring(0,hexString.length()-4)));
			    		    			if(totalint == crc16Int){
				    		   	    			Message msg = Message.obtain();
													CACDJData cacData = new CACDJData();
													// Each field is a 16-bit big-endian register after
													// the 3-byte header: status at bytes 3-4, setting
													// 5-6, mode 7-8, fan 9-10, room temperature 11-12.
													cacData.status = Integer.parseInt(hexString.substring(6,10), 16);
													cacData.pattern = Integer.parseInt(hexString.substring(14,18), 16);
													cacData.windSpeed = Integer.parseInt(hexString.substring(18,22), 16);
													cacData.tempSetting = Integer.parseInt(hexString.substring(10,14), 16);
													cacData.tempReal = Integer.parseInt(hexString.substring(22,26), 16);
													
													Logg.d(TAG, cacData.status + "," + cacData.pattern + 
															"," + cacData.windSpeed + "," + cacData.tempSetting + 
															"," + cacData.tempReal);
													
													msg.what = QUERY_CAC;
													msg.obj = cacData;
													// The new object is posted rather than stored here;
													// the handler assigns the field on the main thread.
													handler.sendMessage(msg);
			    		    			}
			    		    		}
    		   	    			}
    		   			    }
    		    		    
						}
    		     }else{//失败后再次继续接受信息
    		    	 // A packet that is not the data reply leads to another read, still bounded by
    		    	 // countFailed.
    		    	 studyReading(wwhat,cmd);
    		     }
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{//为null == 发送失败==重新再来。
        	studyReading(wwhat,cmd);
        }
    }
    
    /**
     * Sums the hex byte pairs modulo 256 and returns two hex digits: "0102FF" gives 1+2+255 = 258,
     * then 2, then "02". It expects an even number of hex digits, since each step takes two
     * characters.
     */
    public static String makeChecksum(String data)
    {
      if (StringUtils.isEmpty(data))
      {
        return "";
      }
      int total = 0;
      int len = data.length();
      int num = 0;
      while (num < len)
      {
        String s = data.substring(num, num + 2);
        // Every byte pair is also printed to standard output.
        System.out.println(s);
        total += Integer.parseInt(s, 16);
        num += 2;
      }
      
      int mod = total % 256;
      
      String hex = Integer.toHexString(mod);
      len = hex.length();
      
      if (len < 2) {
        hex = "0" + hex;
      }
      return hex;
    }
    /**
     * Last known unit state. The handler replaces it with each status reply, studyReading updates
     * it after confirmed writes, and invalidateKeyStatus clamps its setting.
     */
    CACDJData cacData;
	/**
	 * Target temperature, clamped to 16-30, set by the temp keys before sending and copied into
	 * cacData once the write is confirmed.
	 */
	int currentTemp;
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	DatagramSocket socket = SocketClient.socket;
    }
}

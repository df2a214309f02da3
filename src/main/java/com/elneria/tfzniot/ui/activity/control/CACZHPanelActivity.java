/*
 * Drives a control panel for one central air-conditioning unit, working in one of two modes chosen
 * by the launching intent. In normal mode, each key press becomes a hex command string built from
 * the two indexes in the device code, with a checksum appended. That string is packed and sent
 * over UDP on a background thread, and any status reply is parsed into a CACDJData and posted to
 * MyHandler. MyHandler stores that reply in cacData and repaints through invalidateKeyStatus;
 * after a control command that asks for a refresh, the thread waits 500 ms and sends a status
 * query. In scene-edit mode nothing is sent: each press records one AssFuncScene for the scene and
 * highlights its key, and query() hands that record back as the activity result.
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
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 中央空调面板
 */
public class CACZHPanelActivity extends BaseActivity {
	/**
	 * Log tag passed to Logg in initData and query.
	 */
	private final String TAG = "CACZHPanelActivity";


	/**
	 * Message code MyHandler receives with a parsed CACDJData in obj; sendCmd's reply thread posts
	 * it after every reply long enough to decode.
	 */
	public static final int QUERY_CAC = 2007;

	/**
	 * Message codes handled by MyHandler; whatMap pairs each key code with one of them.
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

	public static boolean needRefush = false;

	TextView devNameText, realtempText, realtempTip, statusText,
			settingtempText;
	ImageButton qryBtn, powerBtn, tempIncBtn, tempDecBtn, coolBtn, hotBtn,
			dehumidityBtn, blowingInBtn;
	SeekBar seekbar;
	CircleProgressBar settingTempBar;
	ImageView windLImg, windHImg;
	View topLayout;
	/**
	 * Set only by invalidateKeyStatus. It decides whether power() sends key 0 or key 1, and while
	 * false the seek bar ignores touches.
	 */
	boolean isOpen;
	/**
	 * Result codes; query() finishes with PATTERN_RESULT_CODE in edit mode.
	 */
	public static final int RESULT_CODE = 10001;// 返回码
	public static final int PATTERN_RESULT_CODE = 10002;// 返回码
	/**
	 * Read from the intent extra "isEditPattern" and false when absent; when true, key presses
	 * edit the scene in pattern instead of sending commands.
	 */
	private boolean isEditPattern;
	/**
	 * Scene being edited; its sceneId keys the AssFuncScene rows read and created in edit mode.
	 */
	private SceneInfo pattern;

	DevInfo devInfo;
	Bundle data;
	CACDJData cacData;
	String roomIrIndex;
	/**
	 * Maps key codes 0 to 10, the same funcCode values initKeyFuncs stores, to MyHandler message
	 * codes, e.g. key 2 gives TEMP_INC. The result is passed to sendCmd as keyValue.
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
	ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();

	/**
	 * In edit mode, the button showing the chosen key; its tag holds that key's AssFuncScene so
	 * the next press can look up its funcCode and restore its icon.
	 */
	private ImageButton lastSelectedView;// 临时保存被替换图标键
	/**
	 * Cleared on every edit-mode press, so it holds at most one entry: the last key chosen.
	 */
	ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();// 保存功能键信息

	/**
	 * Mode values as they arrive in the status reply. They match the mode byte sendCmd sends for
	 * keys 5, 6, 4 and 7, and refushView and invalidateKeyStatus light the cool icon for
	 * PATTERN_DEFAULT.
	 */
	private final static int PATTERN_DEFAULT = 1;
	private final static int PATTERN_DEHUMIDIFICATION = 2;
	private final static int PATTERN_BLOWING_IN = 4;
	private final static int PATTERN_HOT = 8;
	/**
	 * Wind speed values from the status reply, matching the wind byte sent for keys 8, 9 and 10;
	 * the repaint maps 1, 2 and 4 to seek bar positions 2, 1 and 0.
	 */
	private final static int WIND_SPPED_HIGH = 1;
	private final static int WIND_SPPED_MIDDLE = 2;
	private final static int WIND_SPPED_LOW = 4;

	/**
	 * Copied from devInfo.deviceCode. sendCmd splits it on '-' and reads the first part as the
	 * indoor index and the second as the outdoor index, both as decimal integers.
	 */
	String device_code;
	/**
	 * Target temperature for the last temperature key, clamped to 16..30 before it is hex-encoded.
	 */
	int currentTemp;
	
	/**
	 * Static fields are initialized when the class loads, before any instance exists, so this
	 * instance initializer adds the eight byteN arrays themselves, not nulls, in the order byte0
	 * to byte7.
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
	
	public static byte[] byte0 = { 0x1C, };
	public static byte[] byte1 = { 0x1B, };
	public static byte[] byte2 = { 0x1A, };
	public static byte[] byte3 = { 0x19, };
	public static byte[] byte4 = { 0x18, };
	public static byte[] byte5 = { 0x17, };
	public static byte[] byte6 = { 0x16, };
	public static byte[] byte7 = { 0x15, };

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

		// 关机状态下禁止拖动风速条
		seekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the thumb cannot be dragged while the unit
				// is shown as off.
				return !isOpen;
			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// refushView and invalidateKeyStatus call setProgress themselves, which also fires
				// this callback with fromUser false; the check stops a repaint from sending a wind
				// command back.
				if (fromUser) {
					// Positions 0, 1 and 2 send low, middle and high wind, the reverse of the
					// mapping used when the reply is repainted.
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
		});
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			data = intent.getExtras();
			devInfo = (DevInfo) data.getSerializable("dev_info");
			if (null != devInfo) {
				devNameText.setText(devInfo.deviceName);
			}
			roomIrIndex = data.getString("roomIrIndex");
			pattern = (SceneInfo) data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern", false);
			
			device_code = devInfo.deviceCode;
			
		}
		// Without a dam key no rows are seeded and no query is sent, so the panel keeps its layout
		// defaults.
		if (application.getDamKey() == null) {
			return;
		}
		// Key presses look up their row with qryFunc(deviceId, keyCode), so all eleven codes must
		// exist. If there are no rows they are seeded; if fewer than 11 exist they are all removed
		// and reseeded.
		if (!TextUtils.isEmpty(application.dev_key)) {
			if (DBManager.getInstance()
					.qryFuncByDeviceId(devInfo.deviceId) == null) {
				initKeyFuncs();
			} else {
				ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(
						devInfo.deviceId);
				if (funcs.size() < 11) {
					DBManager.getInstance().removeDevFunc(devInfo.deviceId);
					initKeyFuncs();
				}
			}

			// rollbackStatus shows a neutral panel until the first reply arrives and
			// invalidateKeyStatus repaints it.
			if (devInfo != null && device_code != null) {
				rollbackStatus();
				Logg.d(TAG, "device_code = "+device_code);
				
				String seriNum1 = BoniApplication.getInstance().seriNum;
				System.out.println("seriNum1:" + seriNum1);
				
				String seriNum2 = BoniApplication.getInstance().seriNum2;
				System.out.println("seriNum2:" + seriNum2);
				
				// When connectType is 4098 the net host and net remote port are used, otherwise
				// host and remoteport; hostport and seriNum2 are passed in either case.
				UdpServerTool.getInstance().initIpAndPort(
						Constants.getInstance().connectType == 4098 ? application.netHost
								: application.host,
						Constants.getInstance().connectType == 4098 ? application.netRemoteport
								: application.remoteport,
						application.hostport, seriNum2);
				
				// Key code -1 is the status query; refresh is false because a query reply already
				// repaints the panel.
				sendCmd(-1, -1, false);
			}
		}
	}

	/**
	 * Inserts one FuncInfo per key with funcCode 0 to 10: on, off, temperature up, temperature
	 * down, fan, cool, dehumidify, heat, high wind, middle wind and low wind. These codes are the
	 * keyCode values passed to pressInfraredKeylogic.
	 */
	private void initKeyFuncs() {
		FuncInfo func1 = new FuncInfo(0, 0, "开", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func1);
		FuncInfo func11 = new FuncInfo(1, 0, "关", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func11);
		FuncInfo func12 = new FuncInfo(2, 0, "温度+", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func12);
		FuncInfo func13 = new FuncInfo(3, 0, "温度-", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func13);
		FuncInfo func14 = new FuncInfo(4, 0, "送风", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func14);
		FuncInfo func15 = new FuncInfo(5, 0, "制冷", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func15);
		FuncInfo func16 = new FuncInfo(6, 0, "除湿", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func16);
		FuncInfo func17 = new FuncInfo(7, 0, "制热", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func17);
		FuncInfo func18 = new FuncInfo(8, 0, "高风", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func18);
		FuncInfo func19 = new FuncInfo(9, 0, "中风", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func19);
		FuncInfo func110 = new FuncInfo(10, 0, "低风", "ir_normal", "",
				1, "", devInfo.deviceId,
				0, application.dev_key, 0L);
		DBManager.getInstance().addDevFunc(func110);
	}

	/**
	 * Paints the given status in the same way as invalidateKeyStatus does for cacData, but uses
	 * the stored isOpen instead of setting it.
	 */
	void refushView(CACDJData data) {
		if (data != null) {
			// An out-of-range setting is overwritten with 25 in the passed object itself, so later
			// reads of that object see 25.
			if (data.tempSetting < 16 || data.tempSetting > 30) {
				data.tempSetting = 25;
			}
			this.realtempText.setText(String.valueOf(data.tempReal) + "℃");
			realtempText.setVisibility(View.VISIBLE);
			realtempTip.setVisibility(View.VISIBLE);
			settingtempText.setText(String.valueOf(data.tempSetting) + "℃");
			if (this.isOpen) {
				// Maps the setting to a ring percentage with integer division: 16 gives 40, 25
				// gives 70 and 30 gives 86.
				settingTempBar.setProgress((((data.tempSetting - 4) * 100) / 30));
				// A mode value not listed leaves the four mode icons as they were.
				switch (data.pattern) {
				case PATTERN_BLOWING_IN:
					blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
					dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				case PATTERN_DEHUMIDIFICATION:
					blowingInBtn
							.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn
							.setImageResource(R.drawable.ic_dehumidity_on);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				case PATTERN_HOT:
					blowingInBtn
							.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn
							.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_on);
					break;
				case PATTERN_DEFAULT:
					blowingInBtn
							.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn
							.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_on);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				default:
					break;
				}

				switch (data.windSpeed) {
				case WIND_SPPED_HIGH:
					seekbar.setProgress(2);
					break;
				case WIND_SPPED_MIDDLE:
					seekbar.setProgress(1);
					break;
				case WIND_SPPED_LOW:
					seekbar.setProgress(0);
					break;

				default:
					break;
				}

			} else {
				settingTempBar.setProgress(0);
				seekbar.setProgress(0);

				blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
				dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
				coolBtn.setImageResource(R.drawable.ic_cool_dis);
				hotBtn.setImageResource(R.drawable.ic_hot_dis);
			}

		}
	}

	/**
	 * Stores the on/off state and sets the power, temperature and wind images. It then paints
	 * cacData, or disabled mode icons if there is no status yet. In edit mode it finally
	 * re-applies the keys already saved in the scene.
	 */
	void invalidateKeyStatus(boolean isOpen) {
		this.isOpen = isOpen;
		if (isOpen) {
			this.powerBtn.setImageResource(R.drawable.ic_btn_power_off);
			statusText.setVisibility(View.GONE);
			settingtempText.setVisibility(View.VISIBLE);
			tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
			tempIncBtn.setImageResource(R.drawable.btn_rc_add);

			windLImg.setImageResource(R.drawable.btn_wind_l);
			windHImg.setImageResource(R.drawable.btn_wind_h);
		} else {
			this.powerBtn.setImageResource(R.drawable.ic_btn_power_on);
			statusText.setVisibility(View.VISIBLE);
			settingtempText.setVisibility(View.GONE);
			tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);
			tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
			windLImg.setImageResource(R.drawable.ic_wind_l_off);
			windHImg.setImageResource(R.drawable.ic_wind_h_off);
		}
		if (cacData != null) {
			// Same 16..30 guard as refushView. It overwrites cacData.tempSetting, which sendCmd
			// later reads for keys 2 and 3.
			if (cacData.tempSetting < 16 || cacData.tempSetting > 30) {
				cacData.tempSetting = 25;
			}
			this.realtempText.setText(String.valueOf(cacData.tempReal) + "℃");
			realtempText.setVisibility(View.VISIBLE);
			realtempTip.setVisibility(View.VISIBLE);
			settingtempText.setText(String.valueOf(cacData.tempSetting) + "℃");
			if (isOpen) {
				settingTempBar
						.setProgress((((cacData.tempSetting - 4) * 100) / 30));
				switch (cacData.pattern) {
				case PATTERN_BLOWING_IN:
					blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
					dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				case PATTERN_DEHUMIDIFICATION:
					blowingInBtn
							.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn
							.setImageResource(R.drawable.ic_dehumidity_on);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				case PATTERN_HOT:
					blowingInBtn
							.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn
							.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_off);
					hotBtn.setImageResource(R.drawable.ic_hot_on);
					break;
				case PATTERN_DEFAULT:
					blowingInBtn
							.setImageResource(R.drawable.ic_blowing_in_off);
					dehumidityBtn
							.setImageResource(R.drawable.ic_dehumidity_off);
					coolBtn.setImageResource(R.drawable.ic_cool_on);
					hotBtn.setImageResource(R.drawable.ic_hot_off);
					break;
				default:
					break;
				}

				switch (cacData.windSpeed) {
				case WIND_SPPED_HIGH:
					seekbar.setProgress(2);
					break;
				case WIND_SPPED_MIDDLE:
					seekbar.setProgress(1);
					break;
				case WIND_SPPED_LOW:
					seekbar.setProgress(0);
					break;

				default:
					break;
				}

			} else {
				settingTempBar.setProgress(0);
				seekbar.setProgress(0);

				blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
				dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
				coolBtn.setImageResource(R.drawable.ic_cool_dis);
				hotBtn.setImageResource(R.drawable.ic_hot_dis);
			}

		} else {
			// No status yet: the ring and seek bar are reset and the mode icons are shown disabled
			// whatever isOpen is.
			settingTempBar.setProgress(0);
			seekbar.setProgress(0);

			blowingInBtn.setImageResource(R.drawable.ic_blowing_in_dis);
			dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_dis);
			coolBtn.setImageResource(R.drawable.ic_cool_dis);
			hotBtn.setImageResource(R.drawable.ic_hot_dis);
		}

		// Each saved AssFuncScene lights its key and is stored as the button's tag. The last entry
		// in the list becomes lastSelectedView; codes 8 to 10 have no case, so no button is
		// changed for them.
		if (isEditPattern) {
			ArrayList<AssFuncScene> afsList = DBManager.getInstance()
					.qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
			for (AssFuncScene afs : afsList) {
				FuncInfo funcInfo = DBManager.getInstance().qryFuncById(
						afs.funcId);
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
				default:
					break;
				}
			}
		}
	}

	/**
	 * Neutral look before any reply: the power button has its null image, both the status and
	 * setting texts are hidden, and every mode and wind control looks disabled.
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

	public void power(View view) {
		// The shown state picks the key: on sends key 1, off sends key 0.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles every key. In edit mode it records the key for the scene and moves the highlight.
	 * Otherwise it sends the command, provided the device code contains '-'.
	 */
	private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
		// 判定当前红外按键和键名
		FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId,
				keyCode);
		// Because isRes is false, the else branch is the one that runs.
		boolean isRes = false;
		if (isRes) {
		} else {
			Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
			if (isEditPattern) {
				AssFuncScene confunc = new AssFuncScene(func.funcId,
						dev.roomId, pattern.sceneId, dev.deviceId, 0, 0,
						application.dev_key, 0L);
				// Clearing first keeps one key per device in the scene: a new press replaces the
				// earlier choice.
				airConFuncs.clear();
				airConFuncs.add(confunc);
				// 还原上一个选中键的图标
				if (lastSelectedView != null) {
					AssFuncScene tmpCon = (AssFuncScene) lastSelectedView
							.getTag();
					FuncInfo funcInfo = DBManager.getInstance().qryFuncById(
							tmpCon.funcId);
					switch (funcInfo.funcCode) {
					case 0:
						lastSelectedView
								.setImageResource(R.drawable.ic_btn_power_null);
						break;
					case 1:
						lastSelectedView
								.setImageResource(R.drawable.ic_btn_power_null);
						break;
					case 2:
						lastSelectedView.setImageResource(R.drawable.btn_rc_add_d);
						break;
					case 3:
						lastSelectedView.setImageResource(R.drawable.btn_rc_reduce_d);
						break;
					case 4:
						lastSelectedView
								.setImageResource(R.drawable.ic_blowing_in_dis);
						break;
					case 5:
						lastSelectedView.setImageResource(R.drawable.ic_cool_dis);
						break;
					case 6:
						lastSelectedView
								.setImageResource(R.drawable.ic_dehumidity_dis);
						break;
					case 7:
						lastSelectedView.setImageResource(R.drawable.ic_hot_dis);
						break;
					default:
						break;
					}
				}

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
					lastSelectedView
							.setImageResource(R.drawable.ic_dehumidity_on);
					break;
				case 7:
					lastSelectedView = hotBtn;
					lastSelectedView.setImageResource(R.drawable.ic_hot_on);
					break;
				default:
					break;
				}

				// Tagging the button lets the next press and invalidateKeyStatus find which key it
				// stands for.
				if (lastSelectedView != null) {
					lastSelectedView.setTag(confunc);
				}
			} else {
				// ---------------------不编辑状态下调用----------------------------
				
				String deviceCode = devInfo.deviceCode;
				if (!TextUtils.isEmpty(deviceCode)) {
					if (deviceCode.contains("-")) {
						String[] split = deviceCode.split("-");
						
						String cmd = null;
						if(keyCode == 2){//温度+
							// Returns before sending while no status has arrived, because sendCmd
							// computes the new temperature from cacData.tempSetting.
							if(cacData == null) return;
							currentTemp = cacData.tempSetting+1;
							if (currentTemp>30) {
								currentTemp = 30;
							} else if (currentTemp<16) {
								currentTemp = 16;
							}
							
							cmd = Integer.toHexString(currentTemp);
							if(cmd.length()<2) {
								cmd = "0"+cmd;
							}
							
							// needRefush true makes the reply thread send a status query 500 ms
							// after the reply, so the panel shows the unit's new state.
							sendCmd(keyCode,whatMap.get(keyCode), true);
						} else if(keyCode == 3){//温度-
							if(cacData == null) return;
							currentTemp = cacData.tempSetting-1;
							if (currentTemp>30) {
								currentTemp = 30;
							} else if (currentTemp<16) {
								currentTemp = 16;
							}
							
							cmd = Integer.toHexString(currentTemp);
							if(cmd.length()<2) {
								cmd = "0"+cmd;
							}
							sendCmd(keyCode,whatMap.get(keyCode), true);
							
						} else {//启动 关闭 送风  制冷 除湿 制热 高风 中风 底风
							sendCmd(keyCode,whatMap.get(keyCode), true);
						}
					}
				}
			}

		}
	}

	/**
	 * In edit mode, returns airConFuncs with the room and device ids under PATTERN_RESULT_CODE and
	 * closes. Otherwise it asks the unit for its status again, provided both keys are present.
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
			if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key)) {
				return;
			}
			sendCmd(-1, -1, false);
			String deviceCode = devInfo.deviceCode;
			Logg.d(TAG, "deviceCode = "+deviceCode);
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
	
	public void back(View view){
		finish();
	}
	
	/**
	 * 计算checkSum
	 * @param cmd
	 * @return
	 */
	public static String makeChecksum(String cmd){
		String makeChecksum = null;
		if(cmd != null){
			int makeChecksumN = 0;
			for (int i = 0; i < cmd.length(); i=i+2) {
				if(i+2 <= cmd.length() ) {
					String substring = cmd.substring(i, i+2);
					int bytesOnlyToInt = UdpServerTool.bytesOnlyToInt(substring);
					makeChecksumN+=bytesOnlyToInt;
				}
			}
			makeChecksum = UdpServerTool.intToHex(makeChecksumN);
		}
		return makeChecksum;
	}
	/**
	 * 指令转化
	 * @param cmd
	 * @return
	 */
	public static String getCmd(String cmd) {
			
		// For connectType 4098, keeps the first 20 characters and appends "31"; otherwise the
		// string is returned unchanged. The cmd must be at least 20 characters long in that case.
		String cmd_new = cmd;
		if (Constants.getInstance().connectType == 4098) {
			cmd_new = cmd.substring(0,20)+"31";
		}
		
		return cmd_new;
	}
	
	/**
	 * Builds the command for keyCode and starts a thread that sends it and decodes the reply;
	 * keyValue is accepted but not read. The method returns null on every path, and nothing is
	 * sent unless device_code splits on '-' into at least two parts.
	 */
	public String sendCmd(final int keyCode, final int keyValue, boolean needRefush) {
		String sendStr = null;
		
		if (device_code != null) {
			final String[] device_codeN = device_code.split("-");
			if (device_codeN != null && device_codeN.length >= 2) {
				// Each index is parsed as decimal and turned into two hex digits: "3-12" gives in
				// "03" and out "0c".
				String _inIndex = Integer.toHexString(Integer.parseInt(device_codeN[0]));
				String _outIndex = Integer.toHexString(Integer.parseInt(device_codeN[1]));

				if (_inIndex.length() < 2) {
					// Concatenating the int 0 with the String prefixes the character '0', so "3"
					// becomes "03".
					_inIndex = 0 + _inIndex;
				}
				if (_outIndex.length() < 2) {
					_outIndex = 0 + _outIndex;
				}
				// The second byte selects the function: 50 query, 31 power (01 on, 02 off), 32
				// temperature, 33 mode and 34 wind. For "3-12" the query string is "01500101"
				// followed by "0c" and "03".
				switch (keyCode) {
				case -1:
					sendStr = "0150010"+1 + _outIndex + _inIndex;
					break;
				case 0:
					sendStr = "0131010"+ 1 + _outIndex + _inIndex;
					break;
				case 1:
					sendStr = "0131020"+ 1 + _outIndex + _inIndex;
					break;
				case 2:
					// For temperature keys cacData must already be set; 25 plus one gives 26, hex
					// "1a", so the string starts "01321a01".
					currentTemp = cacData.tempSetting+1;
					if (currentTemp>30) {
						currentTemp = 30;
					} else if (currentTemp<16) {
						currentTemp = 16;
					}
					String hexTemp = Integer.toHexString(currentTemp);
					if(hexTemp.length()<2) {
						hexTemp = "0"+hexTemp;
					}
					sendStr = "0132"+hexTemp+"01" + _outIndex + _inIndex;
					break;
				case 3:
					currentTemp = cacData.tempSetting-1;
					if (currentTemp>30) {
						currentTemp = 30;
					} else if (currentTemp<16) {
						currentTemp = 16;
					}
					String hexTemp2 = Integer.toHexString(currentTemp);
					if(hexTemp2.length()<2) {
						hexTemp2 = "0"+hexTemp2;
					}
					sendStr = "0132"+hexTemp2+"01" + _outIndex + _inIndex;
					break;
				case 4:
					sendStr = "0133040" + 1 + _outIndex + _inIndex;
					break;
				case 5:
					sendStr = "0133010" + 1 + _outIndex + _inIndex;
					break;
				case 6:
					sendStr = "0133020" + 1 + _outIndex + _inIndex;
					break;
				case 7:
					sendStr = "0133080"+ 1 + _outIndex + _inIndex;
					break;
				case 8:
					sendStr = "0134010"+ 1 + _outIndex + _inIndex;
					break;
				case 9:
					sendStr = "0134020"+ 1 + _outIndex + _inIndex;
					break;
				case 10:
					sendStr = "0134040"+ 1 + _outIndex + _inIndex;
					break;
				}
				
				// A keyCode outside -1..10 leaves sendStr null and only prints a failure message.
				if(sendStr != null){
					final String sendStr2 = sendStr;
					String fmd1 = UdpServerTool.createFrontCMDWithChannel(0x03, 9600,
							0x02, 0x08, 0);
					String fmd = getCmd(fmd1);
					// The checksum covers only the command string, not the header from
					// createFrontCMDWithChannel, and it is appended after the header is built.
					sendStr = sendStr + makeChecksum(sendStr);
					System.out.println("fmd："+fmd);
					System.out.println("生成码："+sendStr);
					final byte[] sendData = UdpServerTool.packetToSendWithSendData(zk,
							sendStr, fmd, application.getDamKey(), false);
					System.out.println("发送数据："+UdpServerTool.bytesToHexString(sendData));
					// The anonymous thread can only capture final locals, so the needRefush
					// argument is copied into one.
					final boolean v_needRefush = needRefush;
					new Thread(){
						@Override
						public void run() {
							System.out.println("发送数据："+UdpServerTool.bytesToHexString(sendData));
							// Sending and waiting for the reply block, so they run off the main
							// thread, where Android does not allow network access.
							DatagramSocket socket = SocketClient.socket;
							String recstr = UdpServerTool.getInstance().sendData(socket, sendData, "81");
							System.out.println("返回数据："+recstr);
							if (recstr != null) {
								String result = UdpServerTool
										.checkRelayStatus_getMingDataS(zk, recstr, application.getDamKey());
								if (result != null) {
									// A decodable reply has at least 22 hex characters. From
									// character 12, byte by byte, they hold the status, set
									// temperature, mode, wind speed and room temperature.
									if (result.length() >= 22) {
										System.out.println("返回数据result："+result);
										String substring = result.substring(12, 14);
										String substring_T = result.substring(14, 16);
										
										String substring_pattern = result.substring(16, 18);
										String substring_wind_speed = result.substring(18, 20);
										
										String substring_T_real = result.substring(20, 22);
										
										int parseInt_T = UdpServerTool.bytesOnlyToInt(substring_T);
										int parseInt_T_real = UdpServerTool.bytesOnlyToInt(substring_T_real);
										
										//刷新数据：
										CACDJData cacDJData = new CACDJData();
				
										cacDJData.tempSetting = parseInt_T;
										cacDJData.tempReal = parseInt_T_real;
										cacDJData.status = Integer.parseInt(substring,
												16);
										cacDJData.pattern = Integer.parseInt(
												substring_pattern, 16);
										cacDJData.windSpeed = Integer.parseInt(
												substring_wind_speed, 16);
										System.out.println("刷新数据result："+result);
										// Views may only be changed on the UI thread, so the
										// decoded status goes through the handler instead of being
										// painted here.
										Message msg = Message.obtain();
										msg.what = QUERY_CAC;
										msg.obj = cacDJData;
										handler.sendMessage(msg);
										
									}
									// Only commands other than a query ("0150...") trigger the
									// follow-up query, so queries do not repeat each other.
									// Nothing follows if the reply is null or cannot be decoded.
									if(!sendStr2.startsWith("0150")){
									
										if(v_needRefush){
											try {
												Thread.sleep(500);
											} catch (Exception e) {
												e.printStackTrace();
											}
											System.out.println("控制成功，发起-查询，当前结果："+result);
											CACZHPanelActivity.this.sendCmd(-1, -1, false);
											
										}
										
									}
								}
							}
						}
					}.start();
				} else {
					System.out.println("生成失败");
				}
			}
		}

		return null;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread. It repaints for on/off, lights a single mode icon for the mode codes,
	 * and ignores the three wind codes. It re-displays cacData for temperature codes and stores a
	 * new status for QUERY_CAC.
	 */
	private class MyHandler extends CommonHandler {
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
			case HIGH_WIND:
				break;
			case MIDDLE:
				break;
			case LOW:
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
				// Reads cacData directly, so it needs a status to have arrived first.
				settingtempText.setText(String.valueOf(cacData.tempSetting)
						+ "℃");
				settingTempBar
						.setProgress((((cacData.tempSetting - 4) * 100) / 30));
				break;
			case QUERY_CAC:
				cacData = (CACDJData) msg.obj;// 获取到数据
				if (cacData != null) {
					// Only status 1 counts as on; any other value paints the panel as off.
					invalidateKeyStatus(cacData.status == 1 ? true : false);
				}
				break;
			}
		}
	}

}

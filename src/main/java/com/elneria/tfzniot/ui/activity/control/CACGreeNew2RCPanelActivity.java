/*
 * Drives a remote-control panel for one air conditioner, where each button maps to a key code from
 * 0 to 10. A press first changes the locally held status, then sends an encrypted UDP command on a
 * new background thread and redraws at once. Replies are decrypted, parsed and posted back to the
 * main thread through myHandler. A successful read replaces the held status, while a successful
 * write schedules a fresh read four seconds later. The open or closed layout is drawn only once a
 * parsed status has its status flag set; otherwise every control shows its disabled look.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.CircleProgressBar;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.TcpUdpMsgUtils;
import com.elneria.tfzniot.utils.ZKFun;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.devs.Air_greeDLJ;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Locale;

public class CACGreeNew2RCPanelActivity extends BaseActivity {
	private final String TAG = CACGreeNew2RCPanelActivity.class.getSimpleName();
	
	public final static int PATTERN_RESULT_CODE = 10002;
	public final static int RESULT_CODE = 10001;
	public final static int QUERY_CAC = 2007;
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

	CircleProgressBar settingTempBar; 
	TextView realtempText,settingtempText,statusText,realtempTip,devNameText;
	ImageButton powerBtn,tempIncBtn,tempDecBtn,qryBtn;
	ImageButton coolBtn, blowingInBtn, dehumidityBtn;
	ImageButton hotBtn, windHBtn, windMBtn, windLBtn;
	View topLayout;
	public String recstr;
	Bundle data;

	DevInfo devInfo;
	String device_code;
	/**
	 * Holds both the last status read from the device and any changes made locally by key presses
	 * before a reply arrives; a successful read reply replaces the whole object.
	 */
	private Air_greeDLJ.StatusBean curStatus = new Air_greeDLJ.StatusBean();

	ArrayList<FuncInfo> devKeys = new ArrayList<>();
	ArrayList<AssFuncScene> airConFuncs = new ArrayList<>();
	/**
	 * Runs posted reply handling and the delayed read on the main thread, because the
	 * communication threads never touch views directly.
	 */
	Handler myHandler = new Handler();
	/**
	 * Runs query on the handler's thread rather than a new one, and unlike refreshViewData it
	 * shows no progress dialog.
	 */
	private Runnable queryThread = new Runnable() {
		@Override public void run() {
			query(null);
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.center_air_condition_new_panel);

		qryBtn = (ImageButton) findViewById(R.id.qry_btn);
		powerBtn = (ImageButton) findViewById(R.id.power_btn);
		settingTempBar = (CircleProgressBar) findViewById(R.id.setting_temp_bar);
		tempIncBtn = (ImageButton) findViewById(R.id.temp_inc_btn);
		tempDecBtn = (ImageButton) findViewById(R.id.temp_dec_btn);

		blowingInBtn = (ImageButton) findViewById(R.id.blowing_in_btn);
		coolBtn = (ImageButton) findViewById(R.id.cool_btn);
		dehumidityBtn = (ImageButton) findViewById(R.id.dehumidity_btn);
		hotBtn = (ImageButton) findViewById(R.id.hot_btn);
		windHBtn = (ImageButton) findViewById(R.id.wind_high_btn);
		windMBtn = (ImageButton) findViewById(R.id.wind_middle_btn);
		windLBtn = (ImageButton) findViewById(R.id.wind_low_btn);

		topLayout = findViewById(R.id.top_rlayout);
		devNameText = (TextView) findViewById(R.id.dev_name);
		realtempText = (TextView) findViewById(R.id.env_temp_text);
		realtempTip = (TextView) findViewById(R.id.env_temp_tip);
		statusText = (TextView) findViewById(R.id.status_text);
		settingtempText = (TextView) findViewById(R.id.setting_temp_text);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (null != intent.getExtras()) {
			data = intent.getExtras();
			devInfo = (DevInfo)data.getSerializable("dev_info");
			if (null != devInfo) {
				devNameText.setText(devInfo.deviceName);
				device_code = devInfo.deviceCode;
			}
		}

		// Key records and the in/out setup happen only when both a device key and dev_key are
		// present, the same check that gates query.
		if (application.getDamKey() != null&&!TextUtils.isEmpty(application.dev_key)) {
			// With no stored function the keys are seeded; with fewer than 11 stored records the
			// set is incomplete, so it is removed and reseeded so that key codes 0–10 all exist.
			if (DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId) == null) {
				initKeyFuncs();
			} else {
				ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
				if (funcs.size() < 11) {
                    DBManager.getInstance().removeDevFunc(devInfo.deviceId);
					initKeyFuncs();
				}
			}
		        if (null != devInfo && null != device_code) {
					// Hands the device code to Air_greeDLJ before any order is built from it.
					Air_greeDLJ.set_in_out(devInfo.deviceCode);
			}
		}
	}

	@Override
	protected void onResume() {
		// Resets the panel to its disabled look first, so stale values are not shown while the
		// read started by refreshViewData is pending.
		rollbackStatus();
		refreshViewData(null);
		super.onResume();
	}

	private void refreshView() {
        // The status flag only comes from a parsed reply, so before the first successful read the
        // panel stays disabled even after key presses.
        if (null != curStatus && curStatus.status) {
            if (curStatus.isOpen)
           		onOpenViewPageShow();
            else
            	onCloseViewPageShow();
        } else{
	        rollbackStatus();
        }
    }

	//初始化空调的按键功能, 按键编号 0-10 依次对应下列按键
	private void initKeyFuncs () {
		// Post-increment gives ids 0 through 10 in the order written, matching the keyCode cases
		// in pressInfraredKeylogic; for example "制冷" gets 5.
		int keyId = 0;

		FuncInfo oKeyInfo = new FuncInfo(keyId ++, 0, "开", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
		DBManager.getInstance().addDevFunc(oKeyInfo);
		FuncInfo cKeyInfo = new FuncInfo(keyId ++, 0, "关", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(cKeyInfo);
		FuncInfo incKeyInfo = new FuncInfo(keyId ++, 0, "温度+", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0);
		DBManager.getInstance().addDevFunc(incKeyInfo);
		FuncInfo decKeyInfo = new FuncInfo(keyId ++, 0, "温度-", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(decKeyInfo);
		FuncInfo mode1KeyInfo = new FuncInfo(keyId ++, 0, "送风", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(mode1KeyInfo);
		FuncInfo mode2KeyInfo = new FuncInfo(keyId ++, 0, "制冷", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(mode2KeyInfo);
		FuncInfo mode3KeyInfo = new FuncInfo(keyId ++, 0, "除湿", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(mode3KeyInfo);
		FuncInfo mode4KeyInfo = new FuncInfo(keyId ++, 0, "制热", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(mode4KeyInfo);
		FuncInfo speed1KeyInfo = new FuncInfo(keyId ++, 0, "高风", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(speed1KeyInfo);
		FuncInfo speed2KeyInfo = new FuncInfo(keyId ++, 0, "中风", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(speed2KeyInfo);
		FuncInfo speed3KeyInfo = new FuncInfo(keyId ++, 0, "低风", "ir_normal", "", 1, "", devInfo.deviceId, 0,application.dev_key,  0);
		DBManager.getInstance().addDevFunc(speed3KeyInfo);
	}

	private void rollbackStatus() {
		// Puts every control back to its disabled drawable and hides the set temperature, but
		// leaves the environment temperature text as it was.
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

		windMBtn.setImageResource(R.drawable.ic_middle_newwind_default_dis);
		windLBtn.setImageResource(R.drawable.ic_low_newwind_default_dis);
		windHBtn.setImageResource(R.drawable.ic_high_newwind_default_dis);
	}
	private void onOpenViewPageShow() {
		// An out-of-range set temperature is replaced by 25 in curStatus itself, so the next +/-
		// starts from 25; for example 0 becomes 25, and a following tempInc sends 26.
		if (curStatus.temp < 16 || curStatus.temp > 30)
			curStatus.temp = 25;
		realtempText.setText(String.format(Locale.CHINA, "%d℃", curStatus.envTemp));
		realtempText.setVisibility(View.VISIBLE);
		realtempTip.setVisibility(View.VISIBLE);
		settingtempText.setText(String.format(Locale.CHINA, "%d℃", curStatus.temp));
		powerBtn.setImageResource(R.drawable.ic_btn_power_off);
		statusText.setVisibility(View.GONE);
		settingtempText.setVisibility(View.VISIBLE);
		tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);
		tempIncBtn.setImageResource(R.drawable.btn_rc_add);
		// Maps the set temperature to a 0–100 progress with integer division: 25 gives 21*100/30 =
		// 70, 16 gives 40, and 30 gives 86.
		settingTempBar.setProgress((curStatus.temp - 4) * 100 / 30);

		// All four mode buttons are first set to off and the switch lights only the matching one,
		// so an unrecognised mode leaves all of them off.
		blowingInBtn.setImageResource(R.drawable.ic_blowing_in_off);
		dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_off);
		coolBtn.setImageResource(R.drawable.ic_cool_off);
		hotBtn.setImageResource(R.drawable.ic_hot_off);
		switch (curStatus.mode) {
			case "ModeWind":
				blowingInBtn.setImageResource(R.drawable.ic_blowing_in_on);
				break;
			case "ModeHot":
				hotBtn.setImageResource(R.drawable.ic_hot_on);
				break;
			case "ModeCold":
				coolBtn.setImageResource(R.drawable.ic_cool_on);
				break;
			case "ModeWet":
				dehumidityBtn.setImageResource(R.drawable.ic_dehumidity_on);
				break;
		}

		// The wind buttons follow the same pattern: all are reset to their default look, then only
		// the matching speed is highlighted.
		windLBtn.setImageResource(R.drawable.ic_low_newwind_default);
		windMBtn.setImageResource(R.drawable.ic_middle_newwind_default);
		windHBtn.setImageResource(R.drawable.ic_high_newwind_default);

		switch (curStatus.speed) {
			case "WindHigh":
				windHBtn.setImageResource(R.drawable.ic_high_newwind);
				break;
			case "WindMiddle":
				windMBtn.setImageResource(R.drawable.ic_middle_newwind);
				break;
			case "WindLow":
				windLBtn.setImageResource(R.drawable.ic_low_newwind);
				break;
		}
	}
	private void onCloseViewPageShow() {
		rollbackStatus();
		// The closed layout shows the power-on icon, so the next press of the power button sends
		// the on key.
		powerBtn.setImageResource(R.drawable.ic_btn_power_on);
	}

	public void power(View v) {
		// Chooses from the locally held isOpen rather than a fresh reading: when open it sends key
		// 1 (off), otherwise key 0 (on).
		if (curStatus.isOpen) {
			pressInfraredKeylogic(devInfo, 1);
		} else {
			pressInfraredKeylogic(devInfo, 0);
		}
	}
	public void tempInc(View v) {
		pressInfraredKeylogic(devInfo, 2);
	}
	public void tempDec(View v) {
		pressInfraredKeylogic(devInfo, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class DeviceCommunicateRunnable implements Runnable {
        String order;

        public DeviceCommunicateRunnable(String order) {
            this.order = order;
        }

		@Override
		public synchronized void run() {
			String receiveData = null;
			// A connectType of 4098 selects netHost and netRemoteport, and any other value selects
			// host and remoteport; the local port is hostport either way.
			if (Constants.getInstance().connectType == 4098) {
                receiveData = sendCmd(application.netHost, application.netRemoteport, application.hostport, order);
			} else {
                receiveData = sendCmd(application.host, application.remoteport, application.hostport, order);
            }
			// With no reply only the progress dialog is closed, and curStatus keeps its locally
			// set values.
			if (receiveData != null) {
				final Air_greeDLJ.StatusBean statusBean = Air_greeDLJ.parseData(receiveData);
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						handleCommandRes(statusBean);
						closeProgressDialog();
					}
				});
			} else {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						closeProgressDialog();
					}
				});
			}
		}
	}

	public void handleCommandRes(Air_greeDLJ.StatusBean statusBean) {
		// A read reply with its status flag set replaces curStatus and redraws the panel.
		if (statusBean != null && statusBean.isQuery && statusBean.status){
			curStatus = statusBean;
			refreshView();
		} else if (statusBean != null && !statusBean.isQuery && statusBean.status) {
			if (queryThread != null && myHandler != null) {
                myHandler.removeCallbacks(queryThread);
                myHandler.postDelayed(queryThread, 4*1000);
            }
        }
	}

	public void refreshViewData(View view) {
		// The dialog is closed by the communication thread's posted callback, or at once by query
		// when it returns early.
		showProgressDialog("查询中");
		query(view);
	}

	private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
		String order = null;
		// Each case changes curStatus before the order is sent, so the redraw below reflects the
		// press without waiting for the device.
		switch (keyCode) {
			case 0: //开
				curStatus.isOpen = true;
				order = Air_greeDLJ.getWriteTurnOnOrder();
				break;
			case 1: //关
				curStatus.isOpen = false;
				order = Air_greeDLJ.getWriteTurnOffOrder();
				break;
			case 2: {
				// The increment is clamped to 16–30: 29 becomes 30, 30 becomes 31 and then 30, and
				// 10 becomes 11 and then 16.
				int temp = curStatus.temp + 1;
				if (temp >= 30) temp = 30;
				if (temp < 16) temp = 16;
				curStatus.temp = temp;
				order = Air_greeDLJ.getWriteTempOrderWithTemp(temp);
			} break;
			case 3: {
				// The decrement is floored at 16: 17 becomes 16, and 16 becomes 15 and then 16.
				int temp = curStatus.temp - 1;
				if (temp <= 16) temp = 16;
				curStatus.temp = temp;
				order = Air_greeDLJ.getWriteTempOrderWithTemp(temp);
			} break;
			case 4: //送风
				curStatus.mode = "ModeWind";
				order = Air_greeDLJ.getWriteModeWindOrder();
				break;
			case 5: //制冷
				curStatus.mode = "ModeCold";
				order = Air_greeDLJ.getWriteModeColdOrder();
				break;
			case 6: //除湿
				curStatus.mode = "ModeWet";
				order = Air_greeDLJ.getWriteModeWetOrder();
				break;
			case 7: //制热
				curStatus.mode = "ModeHot";
				order = Air_greeDLJ.getWriteModeHotOrder();
				break;
			case 8: //风速高
				curStatus.speed = "WindHigh";
				order = Air_greeDLJ.getWriteSpeedHighOrder();
				break;
			case 9: //风速中
				curStatus.speed = "WindMiddle";
				order = Air_greeDLJ.getWriteSpeedMidOrder();
				break;
			case 10: //风速低
				curStatus.speed = "WindLow";
				order = Air_greeDLJ.getWriteSpeedLowOrder();
				break;
			default:
				break;
		}

		// An unrecognised key code leaves order null, so nothing is sent and nothing is redrawn.
		if (order != null) {
			DeviceCommunicateRunnable deviceCommunicateRunnable = new DeviceCommunicateRunnable(order);
			(new Thread(deviceCommunicateRunnable)).start();
			// Runs on the main thread right after the thread starts, before any reply, so it draws
			// the optimistic values, and only if curStatus.status is already set.
			refreshView();
		}
		if (application.getDamKey() != null) {
			DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
		}
	}
	public void query(View view) {
		// Without a device key or dev_key nothing is sent, and the dialog opened by
		// refreshViewData is closed here.
		if (application.getDamKey() == null||TextUtils.isEmpty(application.dev_key)) {
            closeProgressDialog();
            return;
		}else {
			String order = Air_greeDLJ.getReadOrder();
			if (order != null) {
				DeviceCommunicateRunnable deviceCommunicateRunnable = new DeviceCommunicateRunnable(order);
				(new Thread(deviceCommunicateRunnable)).start();
			}
		}
	}

	public void blowingIn (View view) {
		pressInfraredKeylogic(devInfo, 4);
	}

	public void cool (View view) {
		pressInfraredKeylogic(devInfo, 5);
	}

	public void dehumidity (View view) {
		pressInfraredKeylogic(devInfo, 6);
	}

	public void hot (View view) {
		pressInfraredKeylogic(devInfo, 7);
	}

	public void highWind (View view) {
		pressInfraredKeylogic(devInfo, 8);
	}

	public void middleWind (View view) {
		pressInfraredKeylogic(devInfo, 9);
	}

	public void lowWind (View view) {
		pressInfraredKeylogic(devInfo, 10);
	}

	public void back (View view) {
		finish();
	}

	public String sendCmd(String host, int sendport, int localport, String data) {
		// Packs the order with the command and device key and sends it as one request through the
		// shared SocketClient.socket. The hex reply is turned into bytes, decrypted and re-encoded
		// as hex, and the method returns null when sendReq gives none.
		String cmd = Air_greeDLJ.getCMD();
		byte[] damKey = BoniApplication.getInstance().getDamKey();
		final byte[] enData = UdpServerTool.packetToSendWithSendData(zk, data, cmd, damKey, false);
		DatagramSocket socket = SocketClient.socket;
		String resData = TcpUdpMsgUtils.sendReq(socket, "81", enData, host, sendport, localport);
		String s = null;
		if (resData != null) {
			byte[] resultByte;
			resultByte = comm_descrypt(TcpUdpMsgUtils.hexStringToBytes(resData), damKey);
			s = TcpUdpMsgUtils.bytesToHexString(resultByte);
		}
		return s;
	}

	public byte[] comm_descrypt(byte[] sourceData, byte[] key) {

		// The reply carries a 2-byte payload length at offset 16 and the encrypted payload from
		// offset 18; if the length bytes give 32, bytes 18 to 49 are decrypted with the same key.
		byte[] dataLenBytes = ZKFun.subdataWithRange(sourceData, 16, 2);
		int dataLen = ZKFun.bytesOnly2ToInt(dataLenBytes);
		// 加密数据
		byte[] encryptedData = ZKFun.subdataWithRange(sourceData, 18, dataLen);
		byte[] resultData = null;
		resultData = zk.decrypt(encryptedData, encryptedData.length, key);
		return resultData;
	}

	@Override
	protected void onDestroy() {
		// Removing queryThread keeps a pending delayed read from running after the activity is
		// destroyed.
		myHandler.removeCallbacks(queryThread);
		super.onDestroy();
		DatagramSocket socket = SocketClient.socket;
	}


}

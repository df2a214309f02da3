/*
 * Lets the user run a temperature-control device over UDP, or, in scene-edit mode, choose which of
 * its keys a scene should trigger. initView binds the views and handler, and initData makes sure
 * four key rows exist for the device, resets the display and asks for the power state. A button
 * press in normal mode becomes a frame built and encrypted in sendCmd and sent on a worker thread.
 * studyReading then polls the shared SocketClient socket for an encrypted reply and posts the
 * decoded result to MyHandler, which updates the screen. A power-state reply triggers a follow-up
 * query for the set temperature. Request codes double as Message.what values, and the worker
 * thread and the UI share isOpen, currentSettingTemp, recstr and studyReadingCount.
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
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 温控遥控面板
 */
public class DevYLTempRCPanelActivity extends BaseActivity {
	private final String TAG = "DevYLTempRCPanelActivity";

	// 退出传值resultCode
	public static final int RESULT_CODE = 10001;

	// 场景传值resultCode
	public static final int PATTERN_RESULT_CODE = 10002;

	// 查询环境温度
	public static final int QUERY_ENV_TEMP = 0x2001;

	// 查询设定温度
	public static final int QUERY_SETTING_TEMP = 0x2008;

	// 查询开关机状态
	public static final int QUERY_STATUS = 0x2009;

	// 电源
	public static final int POWER = 0x2010;

	// 设置温度
	public static final int SET_TEMP = 0x2011;

	/**
	 * Hex text of the last reply, written by sendPhoneReq and studyReading on the worker thread
	 * and read straight after inside the synchronized block in sendCmd.
	 */
	public String recstr;

	// 设备
	DevInfo devInfo;

	// 视图
	TextView devNameText, statusText, settingTempText, envTempText, envTempTip;
	
	/**
	 * Progress is (temperature - 4) * 100 / 30 in integer math, so 5 gives 3, 20 gives 53 and 25
	 * gives 70.
	 */
	CircleProgressBar settingTempBar;

	View topLayout;

	ImageButton powerBtn, qryTempBtn, refreshBtn, tempIncBtn, tempDecBtn;

	/**
	 * Extras bundle of the launching intent, kept only when the intent has extras.
	 */
	Bundle data;

	String roomIrIndex;

	/**
	 * Socket reads made in the current poll; sendCmd sets it to 0 before each poll and
	 * studyReading resets it after its tenth unmatched read.
	 */
	int studyReadingCount;

	ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();

	/**
	 * In scene-edit mode this holds only the most recent key choice, because it is cleared before
	 * each add.
	 */
	ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();

	/**
	 * Last power state decoded from a reply; it starts false, so a power press before any reply
	 * sends the "on" key.
	 */
	boolean isOpen;

	/**
	 * Scene passed in the extras; its sceneId is read whenever isEditPattern is true, so it must
	 * be present in that mode.
	 */
	private SceneInfo pattern;

	/**
	 * When true, key presses record an AssFuncScene and change icons instead of sending commands.
	 */
	private boolean isEditPattern;

	/**
	 * Button showing the key currently chosen for the scene; its tag holds that choice's
	 * AssFuncScene so the next press can reset its icon.
	 */
	private ImageButton lastSelectedView;
	
	//当前设定温度
	int currentSettingTemp = -1;

	@Override
	public void initView() {
		setContentView(R.layout.dev_warm_config_dev);

		// The handler must exist before any command is sent, because sendCmd and studyReading
		// report every result through it.
		handler = new MyHandler();

		statusText = (TextView) findViewById(R.id.status_text);
		settingTempText = (TextView) findViewById(R.id.setting_temp_text);
		devNameText = (TextView) findViewById(R.id.dev_name);
		qryTempBtn = (ImageButton) findViewById(R.id.qry_temp_btn);
		envTempText = (TextView) findViewById(R.id.env_temp_text);
		envTempTip = (TextView) findViewById(R.id.env_temp_tip);
		powerBtn = (ImageButton) findViewById(R.id.power_btn);
		// Uses the same view id as qryTempBtn, so both fields point to one button and their
		// visibility calls act on the same view.
		refreshBtn = (ImageButton) findViewById(R.id.qry_temp_btn);
		tempIncBtn = (ImageButton) findViewById(R.id.temp_inc_btn);
		tempDecBtn = (ImageButton) findViewById(R.id.temp_dec_btn);
		settingTempBar = (CircleProgressBar) findViewById(R.id.setting_temp_bar);
	}

	/**
	 * Order matters: extras give devInfo, the key guard can stop everything, key rows are seeded,
	 * then the display is reset before the status query whose reply fills it in.
	 */
	@Override
	public void initData() {
		// get the Intent object
		Intent intent = getIntent();
		// With no extras, devInfo stays null and the device name is not set.
		if (intent.getExtras() != null) {
			data = intent.getExtras();
			devInfo = (DevInfo) data.getSerializable("dev_info");
			if (devInfo != null) {
				devNameText.setText(devInfo.deviceName);
			}
			roomIrIndex = data.getString("roomIrIndex");

			pattern = (SceneInfo)data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern", false);
		}
		// Without a key or dev_key nothing is seeded or queried, and the layout keeps its default
		// look.
		if (application.getDamKey() == null
				|| TextUtils.isEmpty(application.dev_key)) {
			return;
		}

		// 加按键信息
		if (DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId) == null) {
			// 依次添加
			FuncInfo temp = new FuncInfo(0, 0, "开", "ir_normal", "", 1, "",
					devInfo.deviceId, 0, application.dev_key, 0L);
			// Key rows use funcCode 0 for on, 1 for off, 2 for temp+ and 3 for temp-;
			// pressInfraredKeylogic looks them up by deviceId and these codes, so all four must
			// exist.
			DBManager.getInstance().addDevFunc(temp);
			temp = new FuncInfo(1, 0, "关", "ir_normal", "", 1, "",
					devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(temp);
			temp = new FuncInfo(2, 0, "温度+", "ir_normal", "", 1, "",
					devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(temp);
			temp = new FuncInfo(3, 0, "温度-", "ir_normal", "", 1, "",
					devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(temp);

		} else {
			ArrayList<FuncInfo> tmpList = DBManager.getInstance().qryFuncs(
					devInfo.deviceId);
			// A partial set of fewer than four rows is cleared through removeDevFunc and rebuilt,
			// so codes 0 to 3 each appear once.
			if (tmpList.size() < 4) {
				DBManager.getInstance().removeDevFunc(devInfo.deviceId);
				// 依次添加
				FuncInfo temp = new FuncInfo(0, 0, "开", "ir_normal", "", 1, "",
						devInfo.deviceId, 0, application.dev_key, 0L);
				DBManager.getInstance().addDevFunc(temp);
				temp = new FuncInfo(1, 0, "关", "ir_normal", "", 1, "",
						devInfo.deviceId, 0, application.dev_key, 0L);
				DBManager.getInstance().addDevFunc(temp);
				temp = new FuncInfo(2, 0, "温度+", "ir_normal", "", 1, "",
						devInfo.deviceId, 0, application.dev_key, 0L);
				DBManager.getInstance().addDevFunc(temp);
				temp = new FuncInfo(3, 0, "温度-", "ir_normal", "", 1, "",
						devInfo.deviceId, 0, application.dev_key, 0L);
				DBManager.getInstance().addDevFunc(temp);

			}
		}

		if (isEditPattern) {
		}

		if (devInfo != null) {
			// Shows the neutral "unknown" state until the status reply arrives and
			// invalidateKeyStatus replaces it.
			rollbackStatus();

			// deviceAddr
			String deviceCode = devInfo.deviceCode;
			Logg.d(TAG, "deviceCode = " + deviceCode);
			if (!TextUtils.isEmpty(deviceCode)) {
				queryStatus(null);
			}
		}
	}

	/**
	 * Called from MyHandler with the power bit from a reply. It stores the state read by
	 * power(View) and enables or greys the keys. In scene-edit mode it then re-highlights each
	 * stored association; when there are several, the last one processed becomes lastSelectedView.
	 */
	void invalidateKeyStatus(boolean isOpen) {		
		
		this.isOpen = isOpen;

		if(isOpen){
			// A temperature outside 5 to 35 (including the initial -1) leaves the gauge at 0.
			if(currentSettingTemp >= 5 && currentSettingTemp <= 35){
				settingTempBar.setProgress((currentSettingTemp-4)*100/30);
			}else{
				settingTempBar.setProgress(0);
			}
			
			powerBtn.setImageResource(R.drawable.ic_btn_power_off);
			tempIncBtn.setImageResource(R.drawable.btn_rc_add);
			tempDecBtn.setImageResource(R.drawable.btn_rc_reduce);

			statusText.setVisibility(View.GONE);
			settingTempText.setVisibility(View.VISIBLE);
			qryTempBtn.setVisibility(View.GONE);
			refreshBtn.setVisibility(View.GONE);
		}else{
			settingTempBar.setProgress(0);
			
			powerBtn.setImageResource(R.drawable.ic_btn_power_on);
			tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
			tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);

			statusText.setVisibility(View.VISIBLE);
			settingTempText.setVisibility(View.GONE);
			qryTempBtn.setVisibility(View.GONE);
			refreshBtn.setVisibility(View.GONE);
		}

		// Reads pattern.sceneId and devInfo.deviceId, so both must be set when this mode is on.
		if (isEditPattern) {
			// 查询场景对应
			ArrayList<AssFuncScene> afsList = DBManager.getInstance()
					.qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
			for (AssFuncScene afs : afsList) {
				FuncInfo funcInfo = DBManager.getInstance().qryFuncById(
						afs.funcId);
				// The icons match the ones pressInfraredKeylogic sets for the same codes, so a
				// restored choice looks the same as a fresh press.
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
	 * Resets to the look used before any reply: a blank power icon, greyed +/- keys, no status or
	 * temperature text, and the query button shown.
	 */
	private void rollbackStatus() {
		// 温度仪表盘
		settingTempBar.setProgress(0);
		
		// 开关
		powerBtn.setImageResource(R.drawable.ic_btn_power_null);
		
		refreshBtn.setVisibility(View.VISIBLE);

		// 加减
		tempIncBtn.setImageResource(R.drawable.btn_rc_add_d);
		tempDecBtn.setImageResource(R.drawable.btn_rc_reduce_d);

		statusText.setVisibility(View.GONE);
		settingTempText.setVisibility(View.GONE);
		qryTempBtn.setVisibility(View.VISIBLE);
	}

	// 开关
	public void power(View view) {
		// The key code follows the last known state: 1 (off) when open, otherwise 0 (on).
		if (isOpen) {
			// 关闭
			pressInfraredKeylogic(devInfo, 1);
		} else {
			// 打开
			pressInfraredKeylogic(devInfo, 0);
		}
	}

	// 温度+
	public void tempInc(View view) {
		pressInfraredKeylogic(devInfo, 2);
	}

	// 温度-
	public void tempDec(View view) {
		pressInfraredKeylogic(devInfo, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Looks up the FuncInfo for keyCode among the seeded rows. In scene-edit mode it only records
	 * and highlights the choice; otherwise it maps the key to a command for the device address.
	 */
	private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
		if (application.getDamKey() == null) {
			return;
		}
		FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId,
				keyCode);
		boolean isRes = false;

		if(!isRes){
			// 直接向设备发送控制命令
			Logg.e("SPOON", func.funcStorageVal+"  func.funcStorageVal");
			
			
			if(isEditPattern){
				// The association links the key's funcId with the device's room, the scene and the
				// device.
				AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0L);
				
				airConFuncs.clear();
				airConFuncs.add(confunc);
				
				
				//先把过往的关联复位，就是功能按键取消，然后这个view对应加入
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
					}
				}
				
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
				
				// Tagging the new button lets the next press find and reset it.
				lastSelectedView.setTag(confunc);
			}else{
				
				// 设备地址
				String deviceCode = devInfo.deviceCode;
				
				// Without a device address, no command is built.
				if (!TextUtils.isEmpty(deviceCode)) {
					switch (keyCode) {
					case 0:
						// Function "A4" with payload 0x10 for on and 0x00 for off. 0x10 is the
						// same bit MyHandler reads back as the power state, and setTemp is -1
						// because no temperature is set.
						power("A4", POWER, new byte[] { (byte) 0x10 }, -1);
						break;
					case 1:						
						power("A4", POWER, new byte[] { (byte) 0x0 }, -1);
						break;
					case 2:
						// Steps from the last known temperature and clamps it to 5 to 35, so 35 +
						// 1 stays 35 and is still sent.
						if(currentSettingTemp > -1){
							int setTemp = currentSettingTemp+1;
							if(setTemp < 5){
								setTemp = 5;
							}else if(setTemp > 35){
								setTemp = 35;
							}
							// Pads to two hex digits so hexStringToBytes gives one byte: 9 becomes
							// "09" (0x09) and 20 becomes "14" (0x14).
							String hex = Integer.toHexString(setTemp);
							if(hex.length() <2 ){
								hex ="0"+hex;
							}
							byte[] hexByte = BoniApplication.hexStringToBytes(hex);
							byte[] cmd = new byte[] { (byte) 0x0 };
							System.arraycopy(hexByte, 0, cmd, 0, hexByte.length);
							
							// setTemp travels with the request so that, once the reply is
							// confirmed, studyReading can show the new value without a further
							// query.
							power("A9", SET_TEMP, cmd, setTemp);
						}else{
							// While the temperature is unknown (-1), the press only asks for it;
							// the step is not repeated when the answer arrives.
							showProgressDialog("处理中");
							querySettingTemp(null);
						}
						break;
					case 3:
						if(currentSettingTemp > -1){
							int setTemp = currentSettingTemp-1;
							if(setTemp < 5){
								setTemp = 5;
							}else if(setTemp > 35){
								setTemp = 35;
							}
							String hex = Integer.toHexString(setTemp);
							if(hex.length() <2 ){
								hex ="0"+hex;
							}
							
							byte[] hexByte = BoniApplication.hexStringToBytes(hex);
							byte[] cmd = new byte[] { (byte) 0x0 };
							System.arraycopy(hexByte, 0, cmd, 0, hexByte.length);
							
							power("A9", SET_TEMP, cmd, setTemp);
						}else{
							showProgressDialog("处理中");
							querySettingTemp(null);
						}
						
						break;
					}
				}
			}
		
		}
		
		
	}

	// 查询环境温度（空实现）
	public void queryEnv(View view) {
		if (application.getDamKey() == null
				|| TextUtils.isEmpty(application.dev_key)) {
			return;
		}
	}

	// 查询设定温度
	public void querySettingTemp(View view) {
		// Closes the dialog on early exit because pressInfraredKeylogic opens one before calling
		// here with a null view.
		if (application.getDamKey() == null
				|| TextUtils.isEmpty(application.dev_key)) {
			closeProgressDialog();
			return;
		}
		// deviceAddr
		String deviceCode = devInfo.deviceCode;
		Logg.d(TAG, "deviceCode = " + deviceCode);
		if (!TextUtils.isEmpty(deviceCode)) {
			// 仅手动查询时显示进度
			if (view != null) {
				showProgressDialog("查询中");
			}
			// Connect type 4098 sends through netHost and netRemoteport, any other type through
			// host and remoteport; the local port is hostport either way. Function "A0" carries no
			// payload.
			if (Constants.getInstance().connectType == 4098) {
				sendCmd(QUERY_SETTING_TEMP, application.netHost,
						application.netRemoteport, application.hostport, zk,
						deviceCode, "A0", null, -1, null, -1);
			} else {
				sendCmd(QUERY_SETTING_TEMP, application.host,
						application.remoteport, application.hostport, zk,
						deviceCode, "A0", null, -1, null, -1);
			}
		} else {
			closeProgressDialog();
		}
	}

	// 查询开关机状态
	public void queryStatus(View view) {
		if (application.getDamKey() == null
				|| TextUtils.isEmpty(application.dev_key)) {
			return;
		}
		// deviceAddr
		String deviceCode = devInfo.deviceCode;
		Logg.d(TAG, "deviceCode = " + deviceCode);
		if (!TextUtils.isEmpty(deviceCode)) {
			// The dialog is always shown here; the reply leads MyHandler to call querySettingTemp,
			// which keeps the same flow going.
			showProgressDialog("查询中");
			if (Constants.getInstance().connectType == 4098) {
				sendCmd(QUERY_STATUS, application.netHost,
						application.netRemoteport, application.hostport, zk,
						deviceCode, "A0", null, -1, null, -1);
			} else {
				sendCmd(QUERY_STATUS, application.host, application.remoteport,
						application.hostport, zk, deviceCode, "A0", null, -1,
						null, -1);
			}
		}
	}

	// 发送控制命令
	public void power(String funCode, int wwhat, byte[] byteConstant,
			int setTemp) {
		// Shared sender for the "A4" power and "A9" set-temperature commands; wwhat decides where
		// sendCmd puts the payload.
		if (application.getDamKey() == null
				|| TextUtils.isEmpty(application.dev_key)) {
			return;
		}
		// deviceAddr
		String deviceCode = devInfo.deviceCode;
		Logg.d(TAG, "deviceCode = " + deviceCode);
		if (!TextUtils.isEmpty(deviceCode)) {
			showProgressDialog("处理中");
			if (Constants.getInstance().connectType == 4098) {
				sendCmd(wwhat, application.netHost, application.netRemoteport,
						application.hostport, zk, deviceCode, funCode,
						byteConstant, -1, null, setTemp);
			} else {
				sendCmd(wwhat, application.host, application.remoteport,
						application.hostport, zk, deviceCode, funCode,
						byteConstant, -1, null, setTemp);
			}
		}

	}

	/**
	 * Takes the low 16 bits in big-endian order by filling from the last index, so 0x1234 gives
	 * {0x12, 0x34}.
	 */
	public static byte[] longToByte2(long number) {
		long temp = number;
		byte[] b = new byte[2];
		for (int i = b.length - 1; i > -1; i--) {
			Long mylong = new Long(temp & 0xff);
			b[i] = mylong.byteValue();
			temp = temp >> 8;// 向右移8位

		}
		return b;
	}

	/**
	 * Runs on the worker thread inside the synchronized block in sendCmd. It passes 5000 and
	 * backType to SocketClient and keeps the "recstr" entry of the returned map, which may be
	 * null.
	 */
	public void sendPhoneReq(byte[] phone, String host, int sendport,
			int localport, String backType) {
		recstr = (String) SocketClient.getInstance()
				.sendAndReceice(phone, host, sendport, localport, 5000,
						backType).get("recstr");
	}

	/**
	 * Takes the low 32 bits in little-endian order, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			Long mylong = new Long(temp & 0xff);
			b[i] = mylong.byteValue();
			temp = temp >> 8;// 向右移8位
		}
		return b;
	}

	// 退出
	public void back(View view) {
		finish();
	}

	/**
	 * A frame is the 11-byte header, the encrypted body's length as two bytes, and then the
	 * encrypted 8-byte body, wrapped by zk.getSendBytes. The body puts the function code at index
	 * 0 and the address from index 1, a POWER payload at index 3 or a SET_TEMP payload at index 6,
	 * and the checksum of the first seven bytes at index 7.
	 */
	public void sendCmd(final int wwhat, final String host, final int sendport,
			final int localport, final ZK zk, String address,
			String funcode, byte[] byteConstant, int cmdPosition, String cmd,
			final int setTemp) {
		// 前一部分固定的
		byte[] frontcmd = { 0x01, 0x01, 0x0, 0x0, 0x05, (byte) 0xFF,
				0x25, (byte) 0x80, 0x00, 0x08, 0x00 };

		// 在线连接时，末尾字节固定为0x32，并写入序列号
		if (Constants.getInstance().connectType == 4098) {
			String hex2 = "32";
			byte[] byte2 = BoniApplication.hexStringToBytes(hex2);
			// The serial number is copied afterwards from index 9, so a one-byte serial sits
			// before the 0x32 and a two-byte serial replaces it.
			System.arraycopy(byte2, 0, frontcmd, 10, byte2.length);

			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] firstCmdByte = BoniApplication.hexStringToBytes(BoniApplication
						.getInstance().seriNum);
				System.arraycopy(firstCmdByte, 0, frontcmd, 9,
						firstCmdByte.length);
			}

		}

		// Pads a one-digit hex value to a full byte, so "5" becomes "05"; the same applies to
		// funcode.
		if (address.length() < 2) {
			address = "0" + address;
		}

		if (funcode.length() < 2) {
			funcode = "0" + funcode;
		}

		byte[] enming = null;

		byte[] addressData = BoniApplication.hexStringToBytes(address);
		byte[] funcData = BoniApplication.hexStringToBytes(funcode);

		// 7个字节，用于计算校验值
		byte[] tempRelayData = new byte[] { 0x0, 0x04, 0x0, 0x0, 0x0, 0x0, 0x0 };

		// 8个字节
		byte[] relayData = new byte[] { 0x0, 0x04, 0x0, 0x0, 0x0, 0x0, 0x0,
				0x0 };

		// Every caller shown passes -1 and null, so the body is built in the else branch.
		if (cmdPosition > -1 && !TextUtils.isEmpty(cmd)) {
			Logg.d(TAG, "send cmd");
		} else {
			try {
				// 写入功能码和地址
				System.arraycopy(funcData, 0, relayData, 0, funcData.length);
				System.arraycopy(addressData, 0, relayData, 1,
						addressData.length);

				if (byteConstant != null) {
					switch (wwhat) {
					case POWER:
						System.arraycopy(byteConstant, 0, relayData, 3,
								byteConstant.length);
						break;
					case SET_TEMP:
						System.arraycopy(byteConstant, 0, relayData, 6,
								byteConstant.length);
						break;
					}
				}

				// 用前7个字节计算校验值，然后赋值给relayData最后一个字节
				System.arraycopy(funcData, 0, tempRelayData, 0, funcData.length);
				System.arraycopy(addressData, 0, tempRelayData, 1,
						addressData.length);

				if (byteConstant != null) {
					switch (wwhat) {
					case POWER:
						System.arraycopy(byteConstant, 0, tempRelayData, 3,
								byteConstant.length);
						break;
					case SET_TEMP:
						System.arraycopy(byteConstant, 0, tempRelayData, 6,
								byteConstant.length);
						break;
					}
				}

				String hexString = BoniApplication.bytesToHexString(tempRelayData);
				hexString = makeChecksum(hexString);
				byte[] lastbyte = BoniApplication.hexStringToBytes(hexString);

				Logg.d(TAG, "hexString = " + hexString);
				System.arraycopy(lastbyte, 0, relayData, relayData.length - 1,
						lastbyte.length);
				Logg.e(TAG,
						"data :" + BoniApplication.bytesToHexString(relayData));

				enming = zk.encrypt(relayData, relayData.length,
						BoniApplication.getInstance().getDamKey());
				Logg.e(TAG, "enming :" + BoniApplication.bytesToHexString(enming));
			} catch (Exception e2) {
				// Any failure while building the body posts what=0 with the request code in arg1,
				// the failure signal used throughout this class.
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = wwhat;
				handler.sendMessage(msg);
				return;
			}

		}

		byte[] mingdata_len = ZK.shortToBytesG((short) enming.length);

		byte[] dataReady = ZK.byteMerger3(frontcmd, mingdata_len, enming);
		byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
		final byte[] send_imsi1 = send_imsi;
		Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
		// The network exchange runs off the UI thread, and locking on the activity stops two
		// commands from mixing their reads of the shared socket or of recstr.
		Thread t = new Thread() {

			@Override
			public void run() {
				synchronized (DevYLTempRCPanelActivity.this) {
				Logg.e(TAG, "before send ----------");
				// 设定内容
				String backType = "6f";
				sendPhoneReq(send_imsi1, host, sendport, localport, backType);
				Logg.e(TAG, recstr + "----------");
				if (recstr != null) {
					String packetTrue = "";
					// Hex characters 10 to 12 are reply byte 5; "6f" means the request was
					// accepted and the data reply should follow on the socket.
					packetTrue = recstr.substring(10, 12);
					if (packetTrue.equalsIgnoreCase("6f")) {
						// 固定延迟查询
						studyReadingCount = 0;
						studyReading(wwhat, setTemp);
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
			}

		};
		t.start();

	}

	/**
	 * The shared SocketClient socket is read after a 500 ms pause. Packets of any type other than
	 * 0x81 are skipped by recursing, up to 10 reads in all. After that the count is reset and a
	 * failure message is posted.
	 */
	private void studyReading(final int wwhat, final int setTemp) {
		// The count goes up before the read, so the tenth unmatched packet ends the poll.
		studyReadingCount++;
		byte[] buff = new byte[150];
		DatagramPacket packetByte = new DatagramPacket(buff, buff.length);
		try {
			Thread.sleep(500);
			DatagramSocket socket = SocketClient.socket;
			// The read blocks on the shared socket; any exception, such as a timeout, ends the
			// poll with a failure message.
			socket.receive(packetByte);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = wwhat;
			handler.sendMessage(msg);
			return;
		}
		if (packetByte != null) {
			try {
				// getData returns the whole 150-byte buffer whatever the packet length, so recstr
				// always has 300 hex characters.
				byte[] recbyte = packetByte.getData();
				packetByte.getLength();
				recstr = BoniApplication.bytesToHexString(recbyte);
				Logg.e(TAG, recstr);
				String packetTrue = "";
				packetTrue = recstr.substring(10, 12);
				if (packetTrue.equalsIgnoreCase("81")) {
					// Bytes 16 and 17 hold the body length. For 0x0010, 16 bytes are 32
					// characters, so the body spans characters 36 to 68 and the CRC spans 68 to
					// 72. The CRC is checked over everything from byte 5 to the end of the body.
					int datelen = Integer.parseInt(recstr.substring(32, 36),
							16);
					datelen = datelen * 2;
					String crcValue = recstr.substring(36 + datelen,
							36 + datelen + 4);
					String crcStrFront = recstr.substring(10, 36 + datelen);
					byte[] crcByte = BoniApplication.hexStringToBytes(crcStrFront);
					String crcStrCheck = BoniApplication
							.bytesToHexString(application.zk.getcrc(crcByte,
									crcByte.length));
					if (crcValue.equalsIgnoreCase(crcStrCheck)) {
						String mingStr = recstr.substring(36, 36 + datelen);
						Logg.e(TAG, "mingStr = " + mingStr);
						if (application.getDamKey() == null) {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.arg1 = wwhat;
							handler.sendMessage(msg);
						} else {
							// The body is decrypted with the same key that encrypted the request.
							byte[] d = application.zk.decrypt(
									BoniApplication.hexStringToBytes(mingStr),
									BoniApplication.hexStringToBytes(mingStr).length,
									application.getDamKey());
							String hexString = BoniApplication.bytesToHexString(d);
							Logg.d(TAG, " bytesToHexString  " + hexString);
							if (!TextUtils.isEmpty(hexString)) {
								byte[] newbyte = new byte[4];
								switch (wwhat) {
								case QUERY_ENV_TEMP: {
									// Bytes 3 to 6 are reversed and then read low-first, so they
									// are in effect read as a big-endian float; 23.5 is shown as
									// "23.50".
									for (int i = 3; i <= 6; i++) {
										newbyte[i - 3] = d[i];
									}
									byte[] reversebyte = reverse(newbyte);
									DecimalFormat decimalFormat = new DecimalFormat(
											".00"); // 构造方法的字符格式这里如果小数不足2位,会以0补足
									String tempString = decimalFormat
											.format(byte2float(reversebyte, 0));
									Message msg = Message.obtain();
									msg.what = wwhat;
									msg.obj = tempString;
									handler.sendMessage(msg);
									break;
								}
								case QUERY_STATUS: {
									Message msg = Message.obtain();
									msg.what = wwhat;
									msg.obj = d;
									handler.sendMessage(msg);
									break;
								}
								case QUERY_SETTING_TEMP: {
									Message msg = Message.obtain();
									msg.what = wwhat;
									// Byte 6 is the set temperature as a signed byte, so 0x14
									// gives 20; MyHandler clamps it to 5 to 35.
									msg.obj = (int)d[6];
									handler.sendMessage(msg);
									break;
								}
								case POWER: {
									Message msg = Message.obtain();
									msg.what = wwhat;
									msg.obj = d;
									handler.sendMessage(msg);
									break;
								}
								// This case updates currentSettingTemp on the worker thread and
								// the UI through runOnUiThread rather than through the handler.
								case SET_TEMP: {
									//如果设定的温度值不在范围内，那就重新查询
									if(setTemp >= 5 && setTemp<=35){
										currentSettingTemp = setTemp;
										runOnUiThread(new Runnable(){

											@Override
											public void run() {
												closeProgressDialog();
												
												settingTempText.setText(String.valueOf(setTemp) + "℃");
												settingTempBar.setProgress((setTemp-4)*100/30);											
											}
											
										});
									}else{
										//重新查询
										querySettingTemp(null);
									}
									
									
									break;
								}
								default: {
									// Request codes without a case here are reported as failures.
									Message msg = Message.obtain();
									msg.what = 0;
									msg.arg1 = wwhat;
									handler.sendMessage(msg);
									break;
								}
								}

							}
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = wwhat;
						handler.sendMessage(msg);
					}
				} else {
					if (studyReadingCount < 10) {
						studyReading(wwhat, setTemp);
					} else {
						studyReadingCount = 0;
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = wwhat;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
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

	public static byte[] byte0 = { 0x1C };
	public static byte[] byte1 = { 0x1B };
	public static byte[] byte2 = { 0x1A };
	public static byte[] byte3 = { 0x19 };
	public static byte[] byte4 = { 0x18 };
	public static byte[] byte5 = { 0x17 };
	public static byte[] byte6 = { 0x16 };
	public static byte[] byte7 = { 0x15 };

	/**
	 * Index i holds the single byte 0x1C - i, so index 3 holds 0x19.
	 */
	public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>() {
		{
			this.add(byte0);
			this.add(byte1);
			this.add(byte2);
			this.add(byte3);
			this.add(byte4);
			this.add(byte5);
			this.add(byte6);
			this.add(byte7);
		}
	};

	// 字节数组翻转
	byte[] reverse(byte[] myByte) {
		// Fills a new array, so the input is left unchanged; {1, 2, 3, 4} gives {4, 3, 2, 1}.
		byte[] newByte = new byte[myByte.length];
		for (int i = 0; i < myByte.length; i++) {
			newByte[i] = myByte[myByte.length - 1 - i];
		}
		return newByte;
	}

	/**
	 * 浮点转换为字节
	 */
	public static byte[] float2byte(float f) {

		// 把float转换为byte[]
		int fbit = Float.floatToIntBits(f);

		// Bits are written most significant byte first and then reversed, giving little-endian
		// order: 1.0f (0x3F800000) becomes {0x00, 0x00, 0x80, 0x3F}.
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (fbit >> (24 - i * 8));
		}

		// 翻转数组
		int len = b.length;
		// 建立一个与源数组元素类型相同的数组
		byte[] dest = new byte[len];
		// 为了防止修改源数组，将源数组拷贝一份副本
		System.arraycopy(b, 0, dest, 0, len);
		for (int i = 0; i < len / 2; i++) {
			byte temp = dest[i];
			dest[i] = dest[len - i - 1];
			dest[len - i - 1] = temp;
		}

		return dest;

	}

	/**
	 * 字节转换为浮点 字节数组低字节在前，高字节在后
	 */
	public static float byte2float(byte[] b, int index) {
		// Each mask clears the sign extension that a negative byte spreads over the higher bits;
		// for example 0x80 would otherwise become 0xFFFFFF80. {0x00, 0x00, 0x80, 0x3F} reads back
		// as 1.0f.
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

	/**
	 * 求和后取低8位并与0xA5异或
	 */
	public static String makeChecksum(String data) {

		// Reads the text two hex digits at a time, so an odd-length string runs out of range on
		// its last pair. "A9010000000014" sums to 0xBE, and 0xBE XOR 0xA5 gives "1b".
		int total = 0;
		int len = data.length();
		int num = 0;
		while (num < len) {
			String s = data.substring(num, num + 2);
			System.out.println(s);

			total += Integer.parseInt(s, 16);
			num = num + 2;

		}

		int mod = (total & 0xff) ^ 0xA5;
		int mod2 = mod % 256;
		String hex = Integer.toHexString(mod2);
		len = hex.length();
		// 如果不够校验位的长度，补0,这里用的是两位校验
		if (len < 2) {
			hex = "0" + hex;
		}
		return hex;
	}

	public static String makeChecksum2(String data) {

		// A plain sum modulo 256 without the XOR; "FF02" sums to 0x101, giving "01", and empty
		// input gives "".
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
		// 如果不够校验位的长度，补0,这里用的是两位校验
		if (len < 2) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * Receives results posted by the worker thread and applies them to the views; CommonHandler
	 * handles each message first.
	 */
	private class MyHandler extends CommonHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 查询环境温度
			case QUERY_ENV_TEMP: {
				envTempText.setText(msg.obj + "℃");
				envTempText.setVisibility(View.VISIBLE);
				envTempTip.setVisibility(View.VISIBLE);

				break;
			}
			//查询设定温度
			case QUERY_SETTING_TEMP:{
				// Clamps to 5 to 35, so 40 shows as 35 and 0 as 5; the gauge moves only while the
				// device is on.
				currentSettingTemp = (int)msg.obj;
				if(currentSettingTemp < 5){
					currentSettingTemp = 5;
				}else if(currentSettingTemp > 35){
					currentSettingTemp = 35;
				}
				settingTempText.setText(String.valueOf(currentSettingTemp) + "℃");
				
				if(isOpen){
					settingTempBar.setProgress((currentSettingTemp-4)*100/30);
				}else{
					settingTempBar.setProgress(0);
				}
				
				break;
			}
			// 查询开关机
			case QUERY_STATUS:
			case POWER: {
				// 查询状态
				if (msg.obj instanceof byte[]) {
					byte[] resByte = (byte[]) msg.obj;
					String hexString = BoniApplication.bytesToHexString(resByte);
					// At least eight hex characters means the body has at least four bytes, so
					// byte 3 exists.
					if (hexString.length() >= 8) {
						// 第4个字节中0x10位表示开关机状态
						String byte10 = hexString.substring(6, 8);
						int int10 = Integer.parseInt(byte10, 16);
						String binary2String = Integer.toBinaryString(int10);
						int len = binary2String.length();
						if (len < 8) {
							for (int i = 0; i < 8 - len; i++) {
								binary2String = "0" + binary2String;
							}
						}
						Logg.d(TAG, "binary2String = " + binary2String);
						String valueStr = binary2String.substring(3, 4);
						int status = Integer.parseInt(valueStr);
						Logg.d(TAG, "status = " + status);
						invalidateKeyStatus(1 == status);
						
						// Only a status query chains the temperature query; a POWER reply updates
						// the keys without reading the temperature again.
						if(msg.what == QUERY_STATUS){
							//查询成功后，还需要拿到设定温度
							querySettingTemp(null);
						}
					}
				}

				break;
			}

			}
		}
	}
}

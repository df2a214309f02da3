/*
 * Shows a three-key curtain panel (open, stop, close) for the device passed in the launching
 * intent. In normal mode each key builds an eight-slot value array and sends it through ApiClient
 * to the local or remote host. In scene-edit mode a key instead looks up the device's function for
 * that key code, highlights its button, and keeps that one choice in curtainConFuncs. initData
 * relies on the buttons found in initView, and toSaveDev returns the choice to the caller with
 * PATTERN_RESULT_CODE.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CurtainRCPanelActivity extends BaseActivity {

	private final String TAG = CurtainRCPanelActivity.class.getSimpleName();
	public final static int PATTERN_RESULT_CODE = 10002;
	Button closeBtn;
	Button openBtn;
	Button stopBtn;
	Button statusBtn;
	View topLayout;
	TextView devNameText;

	DevInfo devInfo;

	private final int LIGHT_CMD_SEND_FINISH = 1003;

	private boolean isEditPattern;

	/**
	 * Holds the scene association built from the last key pressed in edit mode; it has at most one
	 * entry.
	 */
	ArrayList<AssFuncScene> curtainConFuncs = new ArrayList<AssFuncScene>();

	Bundle data;

	private SceneInfo pattern;

	private Button lastSelectedView;

	/**
	 * Maps key codes to buttons: 1 open, 2 stop, 3 close. The same numbers are matched against
	 * FuncInfo.funcCode from the database.
	 */
	HashMap<Integer, Button> keyBtnMap = new HashMap<Integer, Button>();

	@Override
	public void initView() {
		setContentView(R.layout.curtain_config_dev);
		handler = new MyHandler();

		// 所有按键
		closeBtn = (Button) findViewById(R.id.close_btn);
		openBtn = (Button) findViewById(R.id.open_btn);
		stopBtn = (Button) findViewById(R.id.stop_btn);

		topLayout = (View) findViewById(R.id.top_rlayout);

		statusBtn = (Button) findViewById(R.id.status_btn);

		devNameText = (TextView) findViewById(R.id.dev_name);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			data = intent.getExtras();
			devInfo = (DevInfo) data.getSerializable("dev_info");

			if (devInfo != null)
				devNameText.setText(devInfo.deviceName);

			pattern = (SceneInfo) data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern", false);
		}

		keyBtnMap.put(1, openBtn);
		keyBtnMap.put(2, stopBtn);
		keyBtnMap.put(3, closeBtn);

		// Edit mode dereferences pattern and devInfo, so the intent must carry both "pattern" and
		// "dev_info" when "isEditPattern" is true.
		if (isEditPattern) {
			statusBtn.setText("保存");
			statusBtn.setVisibility(View.VISIBLE);
			ArrayList<AssFuncScene> afsList = DBManager.getInstance()
					.qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
			Logg.e("SPOON", afsList.size() + "  ---------------");
			for (AssFuncScene afs : afsList) {
				FuncInfo afsFuncInfo = DBManager.getInstance().qryFuncById(
						afs.funcId);
				// Only stored functions whose code is 1, 2 or 3 mark a button. The last match
				// becomes lastSelectedView, tagged with its association so a later key press can
				// reset its background.
				if (keyBtnMap.get(afsFuncInfo.funcCode) != null) {
					keyBtnMap.get(afsFuncInfo.funcCode).setBackgroundResource(
							R.drawable.btn_rect_bg_press);
					lastSelectedView = keyBtnMap.get(afsFuncInfo.funcCode);
					lastSelectedView.setTag(afs);
				}
			}
		}
	}

	/**
	 * Does nothing outside edit mode; if no key was pressed, an empty list is returned.
	 */
	public void toSaveDev(View view) {
		if (isEditPattern) {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("curtainConFuncs", curtainConFuncs);
			data.putLong("roomId", devInfo.roomId);
			data.putLong("deviceId", devInfo.deviceId);
			intent.putExtras(data);
			this.setResult(PATTERN_RESULT_CODE, intent);
			this.finish();
		}
	}

	public void keyOpen(View view) {
		pressCurtainKeyLogic(devInfo, 1);
	}

	public void keyClose(View view) {
		pressCurtainKeyLogic(devInfo, 3);
	}

	public void keyStop(View view) {
		pressCurtainKeyLogic(devInfo, 2);
	}

	/**
	 * Returns without effect when there is no key, or the device code, route index or storage
	 * index is empty.
	 */
	public void pressCurtainKeyLogic(DevInfo devInfo, int keyCode) {
		if (application.getDamKey() == null
				|| StringUtils.isEmpty(devInfo.deviceCode))
			return;
		if (StringUtils.isEmpty(devInfo.deviceRouteIndex)
				|| StringUtils.isEmpty(devInfo.deviceStorageIndex))
			return;
		if (isEditPattern) {
			FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId,
					keyCode);
			if (func != null) {
				AssFuncScene confunc = new AssFuncScene(func.funcId,
						devInfo.roomId, pattern.sceneId, devInfo.deviceId, 0,
						0, application.dev_key, 0L);
				// Clearing first keeps only the newest selection.
				curtainConFuncs.clear();
				curtainConFuncs.add(confunc);

				if (lastSelectedView != null) {
					AssFuncScene tmpCon = (AssFuncScene) lastSelectedView
							.getTag();
					FuncInfo funcInfo = DBManager.getInstance().qryFuncById(
							tmpCon.funcId);

					// Restores the previously highlighted button's normal background, chosen by
					// its stored function code.
					switch (funcInfo.funcCode) {
					case 0:
						lastSelectedView.setBackgroundResource(R.drawable.btn_3_selector);
						break;
					case 1:
						lastSelectedView.setBackgroundResource(R.drawable.btn_4_selector);
						break;
					default:
						lastSelectedView.setBackgroundResource(R.drawable.btn_2_selector);
					}
				}

				// keyCode comes from the key handlers as 1 to 3, so the map lookup finds a button.
				lastSelectedView = keyBtnMap.get(keyCode);
				lastSelectedView.setTag(confunc);
				lastSelectedView
						.setBackgroundResource(R.drawable.btn_rect_bg_press);
			}
		} else {
			switch (keyCode) {
			case 1://开
				// Route index is 1-based and drives two adjacent slots; the rest stay "2". For
				// example, route "3" with open gives {2,2,0,1,2,2,2,2}. Stop writes 0,0 and close
				// writes 1,0. The route index must be 1 to 7 so that both slots fit in the array.
				String[] value = { "2", "2", "2", "2", "2", "2", "2", "2" };
				value[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
						.valueOf(0);
				value[Integer.parseInt(devInfo.deviceRouteIndex)] = String
						.valueOf(1);
				conPressLightKeylogic(devInfo.deviceCode, value, devInfo.deviceIp);
				break;
			case 2://停
				String[] value1 = { "2", "2", "2", "2", "2", "2", "2", "2" };
				value1[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
						.valueOf(0);
				value1[Integer.parseInt(devInfo.deviceRouteIndex)] = String
						.valueOf(0);
				conPressLightKeylogic(devInfo.deviceCode, value1, devInfo.deviceIp);
				break;
			case 3://关
				String[] value2 = { "2", "2", "2", "2", "2", "2", "2", "2" };
				value2[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String
						.valueOf(1);
				value2[Integer.parseInt(devInfo.deviceRouteIndex)] = String
						.valueOf(0);
				conPressLightKeylogic(devInfo.deviceCode, value2, devInfo.deviceIp);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the device code as deviceId. Uses the net host and remote port when connectType is
	 * 4098, else the local host and port. Completion is reported to handler as
	 * LIGHT_CMD_SEND_FINISH.
	 */
	private void conPressLightKeylogic(String deviceId, String[] value, String ip) {
		if (application.getDamKey() != null) {
			// 4098: remote connection
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.innerLightOperatorAllCmd(handler,
						LIGHT_CMD_SEND_FINISH, application.netHost,
						application.netRemoteport, application.hostport,
						zk, deviceId, value, ip);
			} else {
				ApiClient.innerLightOperatorAllCmd(handler,
						LIGHT_CMD_SEND_FINISH, application.host,
						application.remoteport, application.hostport, zk,
						deviceId, value, ip);
			}
		}
	}

	/**
	 * Big-endian low two bytes: 0x1234 gives {0x12, 0x34}; higher bits are dropped.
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

	public String recstr;

	public void sendPhoneReq(byte[] phone, String host, int sendport, int localport, String backType) {
		// Blocks for up to 5000 on the socket round trip, then keeps the "recstr" entry of the
		// returned map.
		recstr = (String) SocketClient.getInstance().sendAndReceice(
				phone, host, sendport, localport, 5000, backType).get("recstr");

	}

	/**
	 * Little-endian low four bytes: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		return b;
	}

	public void back(View view) {
		this.finish();
	}

	private class MyHandler extends BaseActivity.CommonHandler {
		@Override
		public void handleMessage(Message msg) {
			// Passes every message to the base handler; this class adds no per-message handling.
			super.handleMessage(msg);
			int what = msg.what;
		}
	}
}

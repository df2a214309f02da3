/*
 * Runs a remote-control page whose keys either replay a stored infrared code or, when none is
 * stored or the key is flagged for relearning, ask the host to learn one. initView binds the
 * buttons into keyBtnMap, then initData reads the intent extras, seeds function rows for a device
 * that has none, and paints every key from the database. Each press goes through
 * pressInfraredKeylogic, which sends the stored code via ApiClient, records a scene pick, or
 * starts sendInfraredStudyReading. That method talks to the host on a background thread and
 * reports to MyHandler, which repaints keys. In pattern-edit mode presses only pick one learned
 * key, and the status button returns that pick to the caller.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.InfraredStorage;
import com.elneria.tfzniot.models.MilletReStudyFlag;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PadBotControlActivity extends BaseActivity {

	public static final int RESULT_CODE = 10001;
	public static final int PATTERN_RESULT_CODE = 10002;

	private final String TAG = "PadBotControlActivity";

	/**
	 * Message codes posted by the learning thread; INFRARED_SEND is handed to ApiClient and has no
	 * case in MyHandler.
	 */
	private final int INFRARED_SEND = 1002;
	private final int INFRARED_STUDY_FINISH = 1003;
	private final int INFRARED_RE_STUDY_FINISH = 1004;

	// 按键
	Button powerBtn;
	Button homeBtn;
	Button backBtn;
	Button menuBtn;
	Button volumeInBtn;
	Button volumeDeBtn;
	Button okBtn;
	Button upBtn;
	Button downBtn;
	Button leftBtn;
	Button rightBtn;

	

	Button statusBtn;
	TextView devNameText;
	View topLayout;
	/**
	 * Holds the per-key relearn flags that pressInfraredKeylogic reads; toSaveDev arms and clears
	 * them as a group, and studyFinish clears one key.
	 */
	public MilletReStudyFlag reStudy;
	/**
	 * Tracks whether the status button is in its relearn state; toSaveDev flips it on each press
	 * outside pattern-edit mode.
	 */
	boolean isBtnReS;
	private boolean isEditPattern;
	private SceneInfo pattern;
	/**
	 * In pattern-edit mode, the single highlighted key, tagged with its AssFuncScene so the
	 * previous key can be restored when another is picked.
	 */
	private Button lastSelectedView;
	
	/**
	 * Keyed by function code: codes 0 to 5 and 10 have buttons, while the arrow codes 6 to 9 do
	 * not, so repaint code must null-check for them.
	 */
	HashMap<Integer, Button> keyBtnMap = new HashMap<Integer, Button>();

	boolean isHaveZJT = false;
	DevInfo devZJT = null;

	
	/**
	 * Holds at most one scene association, since each pick clears it first; toSaveDev returns it
	 * to the caller.
	 */
	ArrayList<AssFuncScene> xiaomiConFuncs = new ArrayList<AssFuncScene>();

	Bundle data;
	DevInfo devInfo;
	String roomIrIndex;
	public static byte[] byte0 = new byte[] { 28 };
	public static byte[] byte1 = new byte[] { 27 };
	public static byte[] byte2 = new byte[] { 26 };
	public static byte[] byte3 = new byte[] { 25 };
	public static byte[] byte4 = new byte[] { 24 };
	public static byte[] byte5 = new byte[] { 23 };
	public static byte[] byte6 = new byte[] { 22 };
	public static byte[] byte7 = new byte[] { 21 };

	/**
	 * Indexed by the parsed roomIrIndex extra, so that extra must be a decimal string from 0 to 7,
	 * or the lookup in sendInfraredStudyReading throws.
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

	@Override
	public void initView() {
		setContentView(R.layout.millet_box_config_dev);

		// The handler must exist before any press, because learning threads post their results to
		// it.
		handler = new MyHandler();
		reStudy = new MilletReStudyFlag();
		topLayout = findViewById(R.id.top_rlayout);
		statusBtn = (Button) findViewById(R.id.status_btn);
		devNameText = (TextView) findViewById(R.id.dev_name);

		powerBtn = (Button) findViewById(R.id.close_btn);
		homeBtn = (Button) findViewById(R.id.home_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
		menuBtn = (Button) findViewById(R.id.menu_btn);
		volumeInBtn = (Button) findViewById(R.id.volumeIn_Btn);
		volumeDeBtn = (Button) findViewById(R.id.volumeDe_Btn);

		okBtn = (Button) findViewById(R.id.ok_btn);
		upBtn = (Button) findViewById(R.id.up_btn);
		downBtn = (Button) findViewById(R.id.down_btn);
		leftBtn = (Button) findViewById(R.id.left_btn);
		rightBtn = (Button) findViewById(R.id.right_btn);
		
		// Function code to button; these codes match the ones the click methods below pass to
		// pressInfraredKeylogic.
		keyBtnMap.put(0, powerBtn);
		keyBtnMap.put(1, homeBtn);
		keyBtnMap.put(2, backBtn);
		keyBtnMap.put(3, menuBtn);
		keyBtnMap.put(4, volumeInBtn);
		keyBtnMap.put(5, volumeDeBtn);
		keyBtnMap.put(10, okBtn);

	}

	@Override
	public void initData() {
		
		Intent intent=getIntent();
		if(intent.getExtras()!=null){
			data = intent.getExtras();			
			devInfo = (DevInfo)data.getSerializable("dev_info");
			if(devInfo!=null){
				devNameText.setText(devInfo.deviceName);
			}
			
			isHaveZJT = data.getBoolean("isHaveZJT");
			devZJT = (DevInfo)data.getSerializable("zjt");
			pattern = (SceneInfo) data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern",false);
			roomIrIndex = data.getString("roomIrIndex");
		
			
		}
		Logg.e("CNM", "isHaveZJT = "+isHaveZJT+"  devZJT= "+devZJT);
		// A device with no function rows gets eleven, codes 0 to 10, so qryFunc finds a row for
		// every key when it is first pressed.
		if(DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId)==null){
			FuncInfo func = null;
			func = new FuncInfo(0, 0, "电源", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			
			func = new FuncInfo(1, 0, "主页", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(2, 0, "返回", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(3, 0, "菜单", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(4, 0, "音量+", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(5, 0, "音量-", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(6, 0, "频道加", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(7, 0, "频道减", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(8, 0, "音量减", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(9, 0, "音量加", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
			func = new FuncInfo(10, 0, "确认", "ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0L);
			DBManager.getInstance().addDevFunc(func);
		}
		// Runs after the seeding above, so a newly seeded device paints with every key unlearned.
		invalidateKeyStatus();
		if (isEditPattern) {
			statusBtn.setText("保存");
		}
	}


	/**
	 * Repaints every key from the database: first all keys as unlearned, then each row with a
	 * non-empty stored value as learned, with its own background for codes 0 and 1. In
	 * pattern-edit mode it then highlights the keys already linked to the scene; when several are
	 * linked, the last one becomes lastSelectedView.
	 */
	void invalidateKeyStatus() {
		rollbackStatus();
		ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
		for(FuncInfo func : funcs)
		{
			if(!StringUtils.isEmpty(func.funcStorageVal))
			{
				if(keyBtnMap.get(func.funcCode)!=null)keyBtnMap.get(func.funcCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
				switch (func.funcCode)
				{
					case 0:
						keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_3_selector);
						break;
					case 1:
						keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_4_selector);
						break;

					default:
						if(keyBtnMap.get(func.funcCode)!=null)keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_2_selector);
						break;
				}
			}
		}

		// Highlighting is only applied to linked functions that still have a stored value and a
		// button.
		if(isEditPattern)
		{
			ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId,devInfo.deviceId);
			for(AssFuncScene afs : afsList)
			{
				FuncInfo afsFuncInfo = DBManager.getInstance().qryFuncById(afs.funcId);
				if(!StringUtils.isEmpty(afsFuncInfo.funcStorageVal))
				{
					if(keyBtnMap.get(afsFuncInfo.funcCode)!=null)
					{
						keyBtnMap.get(afsFuncInfo.funcCode).setBackgroundResource(R.drawable.btn_rect_bg_press);
						lastSelectedView = keyBtnMap.get(afsFuncInfo.funcCode);
						lastSelectedView.setTag(afs);
					}
				}
			}
		}
	}

	/**
	 * Used after a relearn succeeds: it clears that key's relearn flag and repaints only that key,
	 * so the other keys keep the unlearned look that relearn mode gave them.
	 */
	void invalidateKeyStatus(int keyCode)
	{
		reStudy.studyFinish(keyCode);
		if(keyBtnMap.get(keyCode)!=null)keyBtnMap.get(keyCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
		switch (keyCode)
		{
			case 0:
				keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_3_selector);
				break;
			case 1:
				keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_4_selector);
				break;
			default:
				if(keyBtnMap.get(keyCode)!=null)keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_2_selector);
				break;
		}
	}

	//将所有按钮设置为未学习状态
	private void rollbackStatus() {
		// Paints all seven mapped buttons with the plain background and unlearned text color.
		// invalidateKeyStatus relies on this so that a key whose stored value is gone does not
		// keep its learned look.
		Set<Integer> keys = keyBtnMap.keySet();
		Iterator<Integer> it = keys.iterator();
		while (it.hasNext()) {
			int key = it.next();
			keyBtnMap.get(key).setBackgroundResource(R.drawable.btn_1_rect_bg);
			keyBtnMap.get(key).setTextColor(getResources().getColor(R.color.un_study_text_color));
		}
	}

	/**
	 * Receives the learning results. A success with a new code repaints every key, and a relearn
	 * success repaints only msg.arg1; failures post what 0, which falls to the default case after
	 * CommonHandler has seen it.
	 */
	private class MyHandler extends BaseActivity.CommonHandler {

		private MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DatagramSocket socket = SocketClient.socket;
			switch (msg.what) {
			case INFRARED_STUDY_FINISH:
				// 红外学习成功
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				invalidateKeyStatus();
				break;
			case INFRARED_RE_STUDY_FINISH:
				// 红外重新学习
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				invalidateKeyStatus(msg.arg1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * In pattern-edit mode it returns the picked association and the device's room and device ids
	 * under PATTERN_RESULT_CODE, then closes. Otherwise it toggles relearn mode: entering arms
	 * every relearn flag and shows all keys unlearned, and leaving restores the flags and repaints
	 * from the database.
	 */
	public void toSaveDev(View view) { // "编辑"
		if (isEditPattern) {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("xiaomiConFuncs", xiaomiConFuncs);
			data.putLong("roomId", devInfo.roomId);
			data.putLong("deviceId", devInfo.deviceId);
			intent.putExtras(data);
			setResult(PATTERN_RESULT_CODE, intent);
			finish();
		} else {
			if (!isBtnReS) {
				statusBtn.setText("完成");
				reStudy.reStudy();
				rollbackStatus();
			} else {
				statusBtn.setText("编辑");
				reStudy.reCover();
				invalidateKeyStatus();
			}
			isBtnReS = !isBtnReS;
		}
	}

	/**
	 * Picks the action for one key press from three facts: whether the key is flagged for
	 * relearning, whether its row has a stored value, and whether the page is editing a pattern.
	 * Nothing happens until the application has a DAM key.
	 */
	private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
		if (application.getDamKey() == null) {
			return;
		}
		FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
		boolean isRes = false;
		// Only the mapped keys have relearn flags; arrow codes 6 to 9 leave isRes false, so they
		// never enter the relearn path.
		switch (keyCode)
		{
			case 0:
				isRes = reStudy.isPowerRe;
				break;
			case 1:
				isRes = reStudy.isHomeRe;
				break;
			case 2:
				isRes = reStudy.isBackRe;
				break;
			case 3:
				isRes = reStudy.isMenuRe;
				break;
			case 4:
				isRes = reStudy.isVolumeInRe;
				break;
			case 5:
				isRes = reStudy.isVolumeDeRe;
				break;
			case 6:
				break;
			case 7:
				break;
			case 8:
				break;
			case 9:
				break;
			case 10:
				isRes = reStudy.isOKRe;
				break;
		}
		// Not relearning: a stored value is either picked for the scene or sent as a command; with
		// no stored value, learning starts with func null, so the reply is saved as a new code.
		if (!isRes)
		{
			// 判断是否存在功能键库
			if (func != null && !StringUtils.isEmpty(func.funcStorageVal))
			{
				// 直接调用现有的接口发送学习码，形成并执行控制指令即可
				if(isEditPattern)
				{
					// Replacing the list contents keeps exactly one selected function per pick.
					AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0L);
					xiaomiConFuncs.clear();
					xiaomiConFuncs.add(confunc);
					// Restores the previous pick's normal learned background, chosen by its
					// function code in the same way invalidateKeyStatus chooses it.
					if(lastSelectedView!=null) {
						AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
						FuncInfo funcInfo = DBManager.getInstance().qryFuncById(tmpCon.funcId);
						switch (funcInfo.funcCode)
						{
							case 0:
								lastSelectedView.setBackgroundResource(R.drawable.btn_3_selector);
								break;
							case 1:
								lastSelectedView.setBackgroundResource(R.drawable.btn_4_selector);
								break;
							default:
								lastSelectedView.setBackgroundResource(R.drawable.btn_2_selector);
								break;
						}
					}
					lastSelectedView = keyBtnMap.get(keyCode);
					if(lastSelectedView!=null) {
						lastSelectedView.setTag(confunc);
						lastSelectedView.setBackgroundResource(R.drawable.btn_rect_bg_press);
					}
				}else{
					// Connection type 4098 uses the application's net host and port, and any other
					// type uses the plain host and port; sendInfraredStudyReading makes the same
					// choice.
					if (Constants.getInstance().connectType == 4098) {
						ApiClient.innerIROperator(handler, INFRARED_SEND, application.netHost, application.netRemoteport, application.hostport, zk, func, null);
					} else {
						ApiClient.innerIROperator(handler, INFRARED_SEND, application.host, application.remoteport, application.hostport, zk, func, null);
					}
				}
			} else {
				// In pattern-edit mode a key with nothing learned is ignored, since a scene can
				// only link stored codes.
				if(!isEditPattern){
					showProgressDialog(getString(R.string.confirm_study));
					sendInfraredStudyReading(roomIrIndex, devInfo, keyCode, null, func);
				}
			}
		} else {//该按钮处于重学习状态，需要走重学习流程
			// Relearning passes the existing row as func when it has a stored value, so the header
			// carries the old code and the reply leads to a single-key repaint.
			if(!isEditPattern) {
				showProgressDialog(getString(R.string.confirm_study));
				if (func != null && !StringUtils.isEmpty(func.funcStorageVal)) {
					sendInfraredStudyReading(roomIrIndex, devInfo, keyCode, func, func);
				} else {
					sendInfraredStudyReading(roomIrIndex, devInfo, keyCode, null, func);
				}
			}
		}
	}

	// 重新学习中的解码
	public void sendInfraredStudyReading(String roomIrIndex, DevInfo dev, final int keyCode, final FuncInfo func,
											final FuncInfo customFunc) {
		// An eleven-byte header that the following steps patch in place: offset 1 takes the room
		// index byte, offsets 3 and 4 take an existing code, and offsets 9 and 10 depend on the
		// connection type.
		byte[] frontcmd = new byte[] { 0x03, 0x1c, 0x00, 0x17, 0x70, 0x00, (byte) 0x96, 0x00, 0x00, 0x08, 0x00 };
		byte[] irIndex = roomIrIndexList.get(Integer.parseInt(roomIrIndex));
		
		// Only one byte is copied, because every entry of roomIrIndexList is one byte long.
		System.arraycopy(irIndex, 0, frontcmd, 1, irIndex.length);

		// For connection type 4098, byte 10 is set from hex "32", and a non-empty serial number is
		// then copied from offset 9, overlapping byte 10 when it is two or more bytes long.
		if (Constants.getInstance().connectType == 4098) {
			byte[] lastByte = BoniApplication.hexStringToBytes("32");
			System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
			}
		}

		final byte[] data = new byte[]{7,1,0,0,0};
		if(func!=null) {
			// The stored value is hex: for "1A2B", Integer.valueOf gives 6699, and longToByte2
			// gives {0x1A, 0x2B}, which go into header offsets 3 and 4.
			byte[] tempData = longToByte2(Long.parseLong(Integer.valueOf(func.funcStorageVal, 16).toString()));
			System.arraycopy(tempData, 0, frontcmd, 3, tempData.length);
		}




		Logg.e("RoomDevActivity", "data :" + new String(data));
		// The fixed five-byte payload goes through zk.encrypt with the DAM key, then gets a
		// two-byte length prefix from ZK.shortToBytesG and is appended after the header.
		byte[] enming = zk.encrypt(data, data.length, application.getDamKey());
		byte[] minglen = ZK.shortToBytesG((short) enming.length);
		byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
		final byte[] sendData = zk.getSendBytes(dataReady, dataReady.length);

		// Network work runs off the UI thread; results go back only through handler messages,
		// because the views must be touched on the main thread.
		new Thread() {
			public void run() {
				if (Constants.getInstance().connectType == 4098) {
					sendPhoneReq(sendData, application.netHost, application.netRemoteport, application.hostport, "7f");
				} else {
					sendPhoneReq(sendData, application.host, application.remoteport, application.hostport, "7f");
				}
				Logg.e(TAG, recstr+"----------");
				if (recstr != null) {
					// The reply is a hex string: characters 10 and 11 hold the type byte and must
					// read "7f", the type also passed to sendPhoneReq.
					if (recstr.substring(10, 12).equalsIgnoreCase("7f")) {
						Message msg = Message.obtain();
						if (func != null) {
							// 更新该键的ui显示
							msg.what = INFRARED_RE_STUDY_FINISH;
						} else {
							// 存入该键数据
							InfraredStorage isInfo = new InfraredStorage();
							// For a new code, the port comes from characters 12 to 13 and the
							// two-byte code from characters 16 to 19, so a reply of
							// "...7f05xx1A2B" stores "1A2B".
							isInfo.emitPort = recstr.substring(12, 14);
							isInfo.storageVal = recstr.substring(16, 20);
							Logg.e(TAG, "sendPort : " + isInfo.emitPort);
							Logg.e(TAG, "key1 : " + isInfo.storageVal);
							// Every caller in this class passes a code from 0 to 10, so the
							// learned value is always written into customFunc's row.
							if (keyCode>=0) {
								customFunc.funcStorageVal = isInfo.storageVal;
								DBManager.getInstance().updateDevFunc(customFunc);
							}
							DBManager.getInstance().addDevFunc(func);
							msg.what = INFRARED_STUDY_FINISH;
						}
						msg.arg1 = keyCode;
						handler.sendMessage(msg);

					}else{
						// A reply with another type posts what 0, the same as when there is no
						// reply at all.
						handler.sendEmptyMessage(0);
					}
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * The click handlers map each on-screen key to its function code: the arrows are 6 to 9,
	 * confirm is 10, power is 0, volume is 4 and 5, back is 2, home is 1, menu is 3.
	 */
	public void arrowUp(View view) {
		pressInfraredKeylogic(devInfo, 6);
	}

	public void arrowDown(View view) {
		pressInfraredKeylogic(devInfo, 7);
	}

	public void arrowLeft(View view) {
		pressInfraredKeylogic(devInfo, 8);
	}

	public void arrowRight(View view) {
		pressInfraredKeylogic(devInfo, 9);
	}

	public void confirm(View view) {
		pressInfraredKeylogic(devInfo, 10);
	}

	public void controlClose(View view) {
		pressInfraredKeylogic(devInfo, 0);
	}

	public void volumeIn(View view) {
		pressInfraredKeylogic(devInfo, 4);
	}

	public void volumeDe(View view) {
		pressInfraredKeylogic(devInfo, 5);
	}

	public void controlBack(View view) {
		pressInfraredKeylogic(devInfo, 2);
	}

	public void home(View view) {
		pressInfraredKeylogic(devInfo, 1);
	}
	public void menu(View view) {
		pressInfraredKeylogic(devInfo, 3);
	}


	/**
	 * Keeps the low 16 bits in big-endian order, filling from the last index: 0x12345 gives {0x23,
	 * 0x45}.
	 */
	public static byte[] longToByte2(long number) {
		long temp = number;
		byte[] b = new byte[2];
		for (int i = b.length - 1; i > -1; i--) {
			Long l = new Long(temp & 0xff);
			b[i] = l.byteValue();
			temp = temp >> 8;

		}

		return b;

	}
	public String recstr;
	/**
	 * Blocks on SocketClient with a timeout argument of 5000 and the expected reply type, then
	 * stores the "recstr" entry in recstr, which the calling thread reads right after.
	 */
	public void sendPhoneReq(byte[] phone, String host, int sendport, int localport, String backType) {
		SocketClient sc = SocketClient.getInstance();
		Map<String, Object> sendParams = sc.sendAndReceice(phone, host, sendport, localport, 5000, backType);
		recstr = (String) sendParams.get("recstr");
	}
	/**
	 * Writes the low 32 bits in little-endian order: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
	 */
	public static byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			Long l = new Long(temp & 0xff);
			b[i] = l.byteValue();
			temp = temp >> 8;
		}
		return b;
	}

	/**
	 * Closes the page without setting a result.
	 */
	public void back(View view) {
		finish();
	}
}

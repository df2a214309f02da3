/*
 * Shows a remote-control panel for one air-conditioner device and learns, sends or picks its
 * infrared keys. The panel has four fixed keys with codes 0 to 3 and custom keys numbered from 100
 * upward, each stored as a FuncInfo row through DBManager. A key press does one of three things:
 * it sends the key's stored value through ApiClient, it asks the device to learn the key when no
 * value is stored or re-learn mode is on, or, in scene-editing mode, it selects the key as this
 * device's action in the scene. Learning runs a blocking socket exchange on a background thread
 * and posts the outcome to MyHandler, which recolors the keys. initData relies on the views,
 * handler and reStudy that initView creates.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.AirCondReStudyFlag;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.InfraredStorage;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class AirConditionRCPanelActivity extends BaseActivity{
	
	private final String TAG = AirConditionRCPanelActivity.class.getSimpleName();
	
	Button statusBtn;
	Button closeBtn;
	Button openBtn;
	Button autoBtn;
	Button ventilateBtn;
	LinearLayout customKeyLayout;
	
	Bundle data;
	TextView devNameText;
	DevInfo devInfo;
	View topLayout;
	/**
	 * Reply from the last sendPhoneReq call, as a hex string, or null when nothing came back. The
	 * learning thread writes it and then reads it.
	 */
	public String recstr;
	
	/**
	 * Message codes for the handler. A first learning posts INFRARED_STUDY_FINISH, and a re-learn
	 * posts INFRARED_RE_STUDY_FINISH with the key code in arg1.
	 */
	private final int INFRARED_STUDY_FINISH = 1002;
	private final int INFRARED_RE_STUDY_FINISH = 1003;
	public static final int INFRARED_SEND = 2006;
	
	/**
	 * In scene-editing mode, the button currently chosen for the scene. Its tag holds the
	 * AssFuncScene that links the key to the scene.
	 */
	private Button lastSelectedView;
	private boolean isEditPattern;
	private SceneInfo pattern;
	
	/**
	 * Request code for the custom-key picker. RESULT_CODE is the code the picker must return, and
	 * PATTERN_RESULT_CODE is what toSaveDev returns to this screen's caller.
	 */
	public static final int CUSTOM_KEY_REQ = 4096;	
	public static final int RESULT_CODE = 10001;
	public static final int PATTERN_RESULT_CODE = 10002;
	
	/**
	 * Custom keys loaded for this device, plus any added while the screen is open.
	 */
	ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();
	/**
	 * Only custom keys have entries here, keyed by function code. The fixed keys 0 to 3 use their
	 * own fields.
	 */
	HashMap<Integer, Button> keyBtnMap = new HashMap<Integer, Button>();
	/**
	 * Holds at most one entry, the latest key picked in scene-editing mode, because each pick
	 * clears it first.
	 */
	ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();
	
	public static byte[] byte0 ={(byte) 0x1C};
	public static byte[] byte1 ={(byte) 0x1B};
	public static byte[] byte2 ={(byte) 0x1A};
	public static byte[] byte3 ={(byte) 0x19};
	public static byte[] byte4 ={(byte) 0x18};
	public static byte[] byte5 ={(byte) 0x17};
	public static byte[] byte6 ={(byte) 0x16};
	public static byte[] byte7 ={(byte) 0x15};
	/**
	 * Indexed by the parsed roomIrIndex extra. The chosen array is copied into byte 1 of the
	 * command frame in sendInfraredStudyReading.
	 */
	public ArrayList<byte[]> roomIrIndexList =  new ArrayList<byte[]>(){{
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
	 * Decimal index into roomIrIndexList, parsed with Integer.parseInt only when learning starts.
	 */
	String roomIrIndex;
	
	@Override
	public void initView() {
		setContentView(R.layout.air_condition_config_dev);
		// handler and reStudy must exist before initData runs, because addCustomDevKey writes to
		// reStudy.isCustRe.
		handler = new MyHandler();
		
		reStudy = new AirCondReStudyFlag();
		statusBtn = (Button) findViewById(R.id.status_btn);
		closeBtn = (Button) findViewById(R.id.close_btn);
		openBtn = (Button) findViewById(R.id.open_btn);
		autoBtn = (Button) findViewById(R.id.auto_btn);
		ventilateBtn = (Button) findViewById(R.id.ventilate_btn);
		customKeyLayout = (LinearLayout) findViewById(R.id.custom_key_layout);
		topLayout = findViewById(R.id.top_rlayout);
		devNameText = (TextView) findViewById(R.id.dev_name);
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		if(intent.getExtras() != null){
			data = intent.getExtras();
			devInfo = (DevInfo) data.getSerializable("dev_info");
			if(devInfo != null) devNameText.setText(devInfo.deviceName);
			roomIrIndex=data.getString("roomIrIndex");
			
			// Loads custom keys with the bound 100, the same value that onActivityResult starts
			// numbering custom codes from.
			devKeys.addAll(DBManager.getInstance().qryCustomFunc(devInfo.deviceId, 100));
			
			pattern = (SceneInfo) data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern" , false);
		}
		// When the device has no function rows yet, seeds the four fixed keys with codes 0 to 3 as
		// ir_normal functions.
		if(null == DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId)){
			FuncInfo funcInfo = new FuncInfo(0, 0, "开", 
					"ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0l);
			DBManager.getInstance().addDevFunc(funcInfo);
			funcInfo = new FuncInfo(1, 0, "关", 
					"ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0l);
			DBManager.getInstance().addDevFunc(funcInfo);
			funcInfo = new FuncInfo(2, 0, "自动", 
					"ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0l);
			DBManager.getInstance().addDevFunc(funcInfo);
			funcInfo = new FuncInfo(3, 0, "通风", 
					"ir_normal", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0l);
			DBManager.getInstance().addDevFunc(funcInfo);
		}
		if(isEditPattern){
			// In scene-editing mode this button saves and returns to the caller instead of
			// toggling re-learn mode.
			statusBtn.setText("保存");
		}
		// Custom buttons must be created before invalidateKeyStatus, because it reaches them
		// through keyBtnMap.
		for (FuncInfo func : devKeys) addCustomDevKey(func);
		invalidateKeyStatus();
	}
	
	/**
	 * The base handler sees every message first. Other codes, such as the 0 that the learning
	 * thread sends on failure, get only the base handling.
	 */
	private class MyHandler extends BaseActivity.CommonHandler{
		private MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			DatagramSocket socket = SocketClient.socket;
			super.handleMessage(msg);
			switch (msg.what) {
			case INFRARED_STUDY_FINISH:
				// Both cases close the dialog opened in pressInfraredKeylogic. A first learning
				// redraws everything from the database, while a re-learn recolors only the key in
				// arg1.
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				invalidateKeyStatus();
				break;
			case INFRARED_RE_STUDY_FINISH:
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
	 * Per-key re-learn flags. isBtnReS is true while the panel is in re-learn mode, and toSaveDev
	 * toggles it.
	 */
	public AirCondReStudyFlag reStudy;
	boolean isBtnReS;
	
	/**
	 * Resets every button to the unlearned look, then marks as learned each function whose storage
	 * value is non-empty. In scene-editing mode it also highlights the keys linked to the scene.
	 * When several are linked, the last one becomes lastSelectedView.
	 */
	void invalidateKeyStatus() {
		rollbackStatus();
		ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
		for (FuncInfo func : funcs) {
			if(!StringUtils.isEmpty(func.funcStorageVal)){
				switch (func.funcCode) {
				case 0:
					openBtn.setBackgroundResource(R.drawable.btn_3_selector);
					openBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
					break;
				case 1:
					closeBtn.setBackgroundResource(R.drawable.btn_4_selector);
					closeBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
					break;
				case 2:
					autoBtn.setBackgroundResource(R.drawable.btn_2_selector);
					autoBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
					break;
				case 3:
					ventilateBtn.setBackgroundResource(R.drawable.btn_2_selector);
					ventilateBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
					break;
				default:
					if(keyBtnMap.get(func.funcCode) != null){
						keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_2_selector);
						keyBtnMap.get(func.funcCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
					}
					break;
				}
			}
		}
		if(isEditPattern){
			ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
			for (AssFuncScene afs : afsList) {
				FuncInfo afsFuncInfo = DBManager.getInstance().qryFuncById(afs.funcId);
				if(!StringUtils.isEmpty(afsFuncInfo.funcStorageVal)){
					switch (afsFuncInfo.funcCode) {
					case 0:
						openBtn.setBackgroundResource(R.drawable.btn_rect_bg_press);
						lastSelectedView = openBtn;
						lastSelectedView.setTag(afs);
						break;
					case 1:
						closeBtn.setBackgroundResource(R.drawable.btn_rect_bg_press);
						lastSelectedView = closeBtn;
						lastSelectedView.setTag(afs);
						break;
					case 2:
						autoBtn.setBackgroundResource(R.drawable.btn_rect_bg_press);
						lastSelectedView = autoBtn;
						lastSelectedView.setTag(afs);
						break;
					case 3:
						ventilateBtn.setBackgroundResource(R.drawable.btn_rect_bg_press);
						lastSelectedView = ventilateBtn;
						lastSelectedView.setTag(afs);
						break;
					default:
						if(keyBtnMap.get(afsFuncInfo.funcCode) != null){
							keyBtnMap.get(afsFuncInfo.funcCode).setBackgroundResource(R.drawable.btn_rect_bg_press);
							lastSelectedView = keyBtnMap.get(afsFuncInfo.funcCode);
							lastSelectedView.setTag(afs);
						};
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Marks one key as learned without a database read, and clears its re-learn flag through
	 * reStudy.studyFinish.
	 */
	void invalidateKeyStatus(int keyCode) {
		reStudy.studyFinish(keyCode);
		switch (keyCode) {
		case 0:
			openBtn.setBackgroundResource(R.drawable.btn_3_selector);
			openBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
			break;
		case 1:
			closeBtn.setBackgroundResource(R.drawable.btn_4_selector);
			closeBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
			break;
		case 2:
			autoBtn.setBackgroundResource(R.drawable.btn_2_selector);
			autoBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
			break;
		case 3:
			ventilateBtn.setBackgroundResource(R.drawable.btn_2_selector);
			ventilateBtn.setTextColor(getResources().getColor(R.color.studyed_text_color));
			break;
		default:
			if(keyBtnMap.get(keyCode) != null){
				keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_2_selector);
				keyBtnMap.get(keyCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
			}
			break;
		}
	}
	
	/**
	 * Gives every fixed and custom button the unlearned background and text color. This is used
	 * before a redraw and when entering re-learn mode.
	 */
	private void rollbackStatus(){
		closeBtn.setBackgroundResource(R.drawable.btn_1_rect_bg);
		openBtn.setBackgroundResource(R.drawable.btn_1_rect_bg);
		autoBtn.setBackgroundResource(R.drawable.btn_1_rect_bg);
		ventilateBtn.setBackgroundResource(R.drawable.btn_1_rect_bg);
		closeBtn.setTextColor(getResources().getColor(R.color.un_study_text_color));
		openBtn.setTextColor(getResources().getColor(R.color.un_study_text_color));
		autoBtn.setTextColor(getResources().getColor(R.color.un_study_text_color));
		ventilateBtn.setTextColor(getResources().getColor(R.color.un_study_text_color));
		
		Set<Integer> keys = keyBtnMap.keySet();
		for (int key : keys) {
			keyBtnMap.get(key).setBackgroundResource(R.drawable.btn_1_rect_bg);
			keyBtnMap.get(key).setTextColor(getResources().getColor(R.color.un_study_text_color));
		}
	}
	
	/**
	 * Handlers for the fixed buttons. Codes 0 to 3 match the rows seeded in initData and the
	 * switch cases throughout.
	 */
	public void keyOpen(View v) { pressInfraredKeylogic(devInfo,0); }
	public void keyClose(View v) { pressInfraredKeylogic(devInfo,1); }
	public void auto(View v) { pressInfraredKeylogic(devInfo,2); }
	public void ventilate(View v) { pressInfraredKeylogic(devInfo,3); }
	
	/**
	 * The chosen pattern comes back through onActivityResult under CUSTOM_KEY_REQ.
	 */
	public void addCustomKey(View v){
		Intent intent = new Intent(AirConditionRCPanelActivity.this, AirConditionPickerActivity.class);
		startActivityForResult(intent, CUSTOM_KEY_REQ);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CUSTOM_KEY_REQ:
			// A result is used only if both extras are present. Otherwise no key is added.
			if (resultCode == RESULT_CODE && data != null 
					&& data.hasExtra("pattern_name") && data.hasExtra("temp_value")) {
				
				ArrayList<Integer> funcCodes = DBManager.getInstance().qryCustomFuncCodes(devInfo.deviceId, 100);
				// For example, with stored codes 100, 101 and 103 the search stops at 102, so gaps
				// left in the numbering are reused.
				int i;
				
				// first free custom function code, starting at 100
				for (i = 100; funcCodes.contains(Integer.parseInt(i + "")); i++) {
					
				}
				
				// The key name joins the two extras with "/", for example "X/26". The row is saved
				// before the button is built, so later searches treat the code as taken.
				FuncInfo funcInfo = new FuncInfo(i, 0, data.getStringExtra("pattern_name") + "/" + data.getStringExtra("temp_value"), 
						"ir_custom", "", 1, "", devInfo.deviceId, 0, application.dev_key, 0l);
				if (funcInfo != null) {
					DBManager.getInstance().addDevFunc(funcInfo);
					devKeys.add(funcInfo);
					addCustomDevKey(funcInfo);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Lays out custom buttons two per row, each row a RelativeLayout inside customKeyLayout. If
	 * the last row holds one button, the new one is right-aligned beside it; otherwise a new row
	 * starts with a 10 dp top margin. For example, the third key opens the second row. The key's
	 * re-learn flag is set from isBtnReS, so a key added during re-learn mode learns again when
	 * pressed.
	 */
	private void addCustomDevKey(final FuncInfo keyInfo){
		
		reStudy.isCustRe.put(keyInfo.funcCode, isBtnReS);
		
		if(customKeyLayout.getChildCount() > 0){
			RelativeLayout rlayout = (RelativeLayout) customKeyLayout.getChildAt(customKeyLayout.getChildCount() - 1);
			Button btn = new Button(ctx);
			btn.setText(keyInfo.funcName);
			btn.setTextColor(getResources().getColor(R.color.un_study_text_color));
			btn.setTextSize(16);
			btn.setBackgroundResource(R.drawable.btn_1_rect_bg);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(ctx, 120), DensityUtil.dip2px(ctx, 35));
			if(rlayout.getChildCount() == 1){
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlayout.addView(btn, lp);
			}else{
				RelativeLayout rlayout1 = new RelativeLayout(ctx);
				rlayout1.addView(btn, lp);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.topMargin = DensityUtil.dip2px(ctx, 10);
				customKeyLayout.addView(rlayout1, llp);
			}
			// The listener captures keyInfo, so each button sends its own function code.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pressInfraredKeylogic(devInfo, keyInfo.funcCode);
				}
			});
			keyBtnMap.put(keyInfo.funcCode, btn);
		}else{
			RelativeLayout rlayout = new RelativeLayout(ctx);
			Button btn = new Button(ctx);
			btn.setText(keyInfo.funcName);
			btn.setTextColor(getResources().getColor(R.color.un_study_text_color));
			btn.setTextSize(16);
			btn.setBackgroundResource(R.drawable.btn_1_rect_bg);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(ctx, 120), DensityUtil.dip2px(ctx, 35));
			rlayout.addView(btn, lp);
			customKeyLayout.addView(rlayout , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pressInfraredKeylogic(devInfo ,keyInfo.funcCode);
				}
			});
			keyBtnMap.put(keyInfo.funcCode, btn);
		}
	}
	
	
	/**
	 * Acts only when application.getDamKey() returns a key, the same key that
	 * sendInfraredStudyReading encrypts with. If the key is not flagged for re-learn and has a
	 * stored value, it is either picked for the scene or sent. If it has no value, learning
	 * starts, except in scene-editing mode. If it is flagged for re-learn, learning starts again,
	 * with func passed as the first argument only when a value is stored.
	 */
	private void pressInfraredKeylogic(DevInfo dev, int keyCode) {
		if(null==application.getDamKey()){
			
		}else{
			FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
			boolean isRes = false;
			switch (keyCode) {
			case 0:
				isRes = reStudy.isOpenRe;
				break;
			case 1:
				isRes = reStudy.isCloseRe;
				break;
			case 2:
				isRes = reStudy.isAutoRe;
				break;
			case 3:
				isRes = reStudy.isVentilateRe;
				break;
			default:
				// Every custom button registers its flag in addCustomDevKey before it can be
				// clicked.
				isRes = reStudy.isCustRe.get(keyCode);
				break;
			}
			
			if(!isRes) {
				if(func != null && !StringUtils.isEmpty(func.funcStorageVal)){
					 Logg.e("SPOON", func.funcStorageVal+"  func.funcStorageVal");
					if(isEditPattern){
						// The scene link records the function, room, scene and device. Clearing
						// airConFuncs first leaves one action per device in the scene.
						AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0l);
						airConFuncs.clear();
						airConFuncs.add(confunc);
						// Restores the previous pick to its learned look, chosen by its function
						// code. Code 2, code 3 and custom keys share btn_2_selector.
						if(lastSelectedView != null){
							AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
							FuncInfo funcInfo = DBManager.getInstance().qryFuncById(tmpCon.funcId);
							switch (funcInfo.funcCode) {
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
						switch (keyCode) {
						case 0:
							lastSelectedView = openBtn;
							break;
						case 1:
							lastSelectedView = closeBtn;
							break;
						case 2:
							lastSelectedView = autoBtn;
							break;
						case 3:
							lastSelectedView = ventilateBtn;
							break;
						default:
							lastSelectedView = keyBtnMap.get(keyCode);
							break;
						}
						// The tag lets the next pick find and restore this button.
						lastSelectedView.setTag(confunc);
						lastSelectedView.setBackgroundResource(R.drawable.btn_rect_bg_press);
						
					} else {
						// When connectType is 4098, netHost and netRemoteport are used instead of
						// host and remoteport. The learning thread makes the same choice.
						if(Constants.getInstance().connectType==4098){
							ApiClient.innerIROperator(handler, INFRARED_SEND, application.netHost,
									application.netRemoteport, application.hostport,zk, func,null);
						}else{
							ApiClient.innerIROperator(handler, INFRARED_SEND, application.host,
									application.remoteport, application.hostport, zk, func, null);
						}
						
					}
				}else{
						// In scene-editing mode, pressing an unlearned key does nothing.
						if(!isEditPattern){
							showProgressDialog(getString(R.string.confirm_study));
							sendInfraredStudyReading(roomIrIndex,dev,keyCode, null ,func);
						}
				}
			} else {
				if(!isEditPattern){
					showProgressDialog(getString(R.string.confirm_study));
					if(func != null && !StringUtils.isEmpty(func.funcStorageVal)){
						sendInfraredStudyReading(roomIrIndex,dev,keyCode, func , func);
					} else {
						sendInfraredStudyReading(roomIrIndex,dev,keyCode, null , func);
					}
				}
			}
		
		}
		
	}
	
	/**
	 * Builds the command frame and writes the room IR index at offset 1. When connectType is 4098,
	 * it writes the byte from hex "32" at offset 10 and, if seriNum is non-empty, the serial bytes
	 * from offset 9. For a re-learn, the stored value goes at offset 3. A short payload is
	 * encrypted, prefixed with its length, appended to the frame and wrapped by zk.getSendBytes
	 * before sending.
	 */
	public void sendInfraredStudyReading( String roomIrIndex,final DevInfo dev,final int keyCode , final FuncInfo func , final FuncInfo customFunc){
		
		byte[] frontcmd = {0x03, 0x1c, 0x00, 0x17, 0x70,(byte) 0x00,
		         (byte) 0x96,(byte) 0x00, 0x00, 0x08, 0x00}; 
		final	byte[] irIndex=roomIrIndexList.get(Integer.parseInt(roomIrIndex));
		System.arraycopy(irIndex, 0, frontcmd, 1, irIndex.length);
		
		if(Constants.getInstance().connectType==4098){
			byte[] lastByte =BoniApplication.hexStringToBytes("32");
			System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
			if(!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)){
				byte[] seriByte=BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(seriByte,0, frontcmd, 9, seriByte.length);
			}
			
		}
			byte[] data = {
                    (byte) 0x07, (byte) 0x01, 0x00, 0x00,0x00
            };
			if(func!=null){
				// The stored value is parsed as hex and written as two big-endian bytes. For
				// example, "1A2B" becomes 6699 and then {0x1A, 0x2B}.
				byte[] tempData=longToByte2(Long.parseLong(Integer.valueOf(func.funcStorageVal, 16).toString()));
				System.arraycopy(tempData, 0, frontcmd, 3, tempData.length);
			}
			Logg.e("RoomDevActivity", "data :" + new String(data));
			byte[] enming = zk.encrypt(data, data.length, application.getDamKey());
			byte[] minglen = ZK.shortToBytesG((short) enming.length);
			byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
			final byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
			// The socket call blocks, so it runs off the UI thread, and results go back only
			// through handler.
			new Thread() {
				public void run() {
					if(Constants.getInstance().connectType==4098){
						sendPhoneReq(send_imsi, application.netHost ,application.netRemoteport ,application.hostport,"7f");
					}else{
						sendPhoneReq(send_imsi, application.host ,application.remoteport ,application.hostport,"7f");
					}
					Logg.e(TAG, recstr+"----------");
					if (recstr != null) {
						// Success means characters 10 to 12 of the hex reply read "7f". The emit
						// port is at characters 12 to 14, and the learned value is the four hex
						// digits at 16 to 20, the same width longToByte2 writes back.
						String packetTrue = recstr.substring(10, 12);
						Logg.e("SPOON","--packetTrue-------------  "+ packetTrue );
						if (packetTrue.equalsIgnoreCase("7f")) {													
							Message msg = Message.obtain();
							// A non-null func marks a re-learn. The handler gets the key code, and
							// no database row is written here.
							if(func != null){
								msg.what = INFRARED_RE_STUDY_FINISH;
							} else {
								InfraredStorage isInfo = new InfraredStorage();
								isInfo.emitPort = recstr.substring(12, 14);
								isInfo.storageVal = recstr.substring(16, 20);
								
								Logg.e(TAG, "sendPort : " + isInfo.emitPort);
								Logg.e(TAG, "key1 : " + isInfo.storageVal);
								
								if(keyCode >= 0){
									// The new value is saved before the handler redraws from the
									// database, so the key shows as learned.
									customFunc.funcStorageVal = isInfo.storageVal;
									DBManager.getInstance().updateDevFunc(customFunc);
								}
								msg.what = INFRARED_STUDY_FINISH;
							}
							msg.arg1 = keyCode;
							handler.sendMessage(msg);
						} else {
							// A wrong reply type or a missing reply both post code 0, which
							// MyHandler leaves to the base handler.
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}

				}
			}.start();
	}
	
	/**
	 * In scene-editing mode, returns airConFuncs (empty if nothing was picked), roomId and
	 * deviceId with PATTERN_RESULT_CODE. Otherwise it toggles re-learn mode: entering sets the
	 * flags and shows every key as unlearned, and leaving restores the flags and redraws from the
	 * database.
	 */
	public void toSaveDev(View v){
		if(isEditPattern){
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("airConFuncs", airConFuncs);
			data.putLong("roomId", devInfo.roomId);
			data.putLong("deviceId", devInfo.deviceId);
			intent.putExtras(data);
			setResult(PATTERN_RESULT_CODE, intent); 
			finish(); 
		}else{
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
	 * Keeps the low 16 bits in big-endian order and drops higher bits. For example, 0x12345 gives
	 * {0x23, 0x45}.
	 */
	public static byte[] longToByte2(long number) {
	    long temp = number;
	    byte[] b = new byte[2];
	    for (int i = b.length - 1; i > -1; i--) {
	    	b[i] =new Long(temp & 0xff).byteValue();
	        temp = temp >> 8;
	    }
	    return b;
	}
	
	/**
	 * Passes 5000 as the timeout and "7f" as the expected reply type, then stores the map's
	 * "recstr" entry for the caller to read.
	 */
	public void sendPhoneReq(byte[] phone, String host, int sendport, int localport,String backType) {
		recstr = (String) SocketClient.getInstance().sendAndReceice(phone, host,sendport, localport, 5000,backType)
				.get("recstr");
	}
	
	/**
	 * Writes the low 32 bits in little-endian order. For example, 0x01020304 gives {0x04, 0x03,
	 * 0x02, 0x01}.
	 */
	public static byte[] longToByte(long number) {
	    long temp = number;
	    byte[] b = new byte[4];
	    for (int i = 0; i < b.length; i++) {
	    	b[i] =new Long(temp & 0xff).byteValue();
	        temp = temp >> 8;
	    }
	    return b;
	}
	
	/**
	 * Finishes without setting a result, so in scene-editing mode the caller receives no
	 * airConFuncs.
	 */
	public void back(View view) {
		finish();
	}
	
	
}

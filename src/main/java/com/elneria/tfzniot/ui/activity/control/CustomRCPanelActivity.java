/*
 * Runs a flexible remote-control panel for one infrared device. The extras choose the device, its
 * room IR index, and whether a scene is being edited; MainView draws the key tiles from the
 * device's functions. pressInfraredKeylogic handles a key press in one of three ways: it starts
 * learning, sends the learned code, or, during scene editing, marks the key as the scene's action.
 * Learning builds an encrypted packet and sends it on a worker thread. It then stores the returned
 * value in the database and posts to MyHandler, which restyles the keys. New keys are added
 * through dialogs that insert functions with the lowest free code from 100 upward.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.InfraredStorage;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.customview.MainView;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 灵活面板（包含场景和普通设备）
 *
 */
public class CustomRCPanelActivity extends BaseActivity {
	private final String TAG = "CustomRCPanelActivity";
	/**
	 * Codes posted to MyHandler. The worker in sendInfraredStudyReading posts the two finish
	 * codes, or 0 on failure, which this class's switch leaves to its default branch.
	 */
	private final int INFRARED_SEND = 1002;// 红外发送命令
	private final int INFRARED_STUDY_FINISH =1003;// 红外学习命令完成 1003
	private final int INFRARED_RE_STUDY_FINISH = 1004;// 复研学习完毕
	public final static int RESULT_CODE = 10001;
	public final static int PATTERN_RESULT_CODE = 10002;
	DevInfo devInfo;
	MainView currentView;
	TextView devNameText;
	Bundle data;
	Button statusBtn;
	/**
	 * True when the panel is opened to pick a key for a scene. Then unlearned keys are ignored on
	 * press, learned keys are selected instead of sent, and the status button becomes a save
	 * button.
	 */
	public boolean isEditPattern;
	private SceneInfo pattern;
	boolean isHaveZJT;// 是否存在增减调 红外设备
	String roomIrIndex;
	DevInfo devZJT;
	/**
	 * Reply of the last socket exchange as a hex string, or null when none came. sendPhoneReq
	 * writes it on the worker thread, and the same thread reads it right after.
	 */
	public String recstr;
	/**
	 * Names for the five parts of a combined key, by position. Position 4 is the confirm key,
	 * which is why invalidateKeyStatus reads element 4 of a five-entry group.
	 */
	HashMap<Integer, String> complexKeyMap = new HashMap<Integer, String>() {
		{
			put(0, "频道加");
			put(1, "频道减");
			put(2, "音量减");
			put(3, "音量加");
			put(4, " 确认");
		}
	};
	/**
	 * Scene actions chosen while editing. pressInfraredKeylogic clears the list before each add,
	 * so it holds at most one entry, which toSaveDev returns to the caller.
	 */
	ArrayList<AssFuncScene> customAFuncs = new ArrayList<AssFuncScene>();

	@Override
	public void initView() {
		Intent intent = this.getIntent();
		// Without extras every field keeps its default and the title is left unset.
		if (intent.getExtras() != null) {
			data = intent.getExtras();
			devInfo = (DevInfo) data.getSerializable("dev_info");
			isHaveZJT = data.getBoolean("isHaveZJT");
			devZJT = (DevInfo) data.getSerializable("zjt");
			pattern = (SceneInfo) data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern", false);
			roomIrIndex = data.getString("roomIrIndex");
		}
		// The panel view is created and given the device before statusBtn is looked up inside it.
		currentView = (MainView) MainView.createView(this);
		currentView.onCreate(devInfo);
		handler = new MyHandler();
		topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
		devNameText = (TextView) findViewById(R.id.dev_name);
		if (devInfo != null)
			devNameText.setText(devInfo.deviceName);
		statusBtn = (Button) currentView.findViewById(R.id.status_btn);
	}

	@Override
	public void initData() {
		// Uses statusBtn found in initView, so initView must have run first.
		if (isEditPattern) {
			statusBtn.setVisibility(View.VISIBLE);
			statusBtn.setText("保存");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		currentView.onViewTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeds every event to MainView before normal dispatch, so the panel sees touches even
		// when a child view consumes them.
		onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentView.onDestroy();
	}

	/**
	 * 按学习状态刷新各按键的样式，编辑场景时标出已选中的按键
	 */
	public void invalidateKeyStatus() {
		HashMap<Long, View> metroViewMap = currentView.getMetroViewMap();
		Set<Long> keys = metroViewMap.keySet();
		Iterator<Long> it = keys.iterator();
		while (it.hasNext()) {
			long key = it.next();
			View metroView = metroViewMap.get(key);
			FuncInfo fInfo = (FuncInfo) metroView.getTag();
			// Custom keys show grey text on a plain background until a value is learned. Learned
			// keys take the selector matching their colour, with white text for the three known
			// colours; any other colour keeps its text colour. A learned key with no colour is
			// left as it was.
			if ("ir_custom".equals(fInfo.funcType)) {
				RelativeLayout metroContent = (RelativeLayout) metroView.findViewById(R.id.metro_content);
				TextView title = (TextView) metroView.findViewById(R.id.metro_title);
				if (StringUtils.isEmpty(fInfo.funcStorageVal)) {
					title.setTextColor(this.getResources().getColor(R.color.un_study_text_color));
					metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
				} else {
					if (!StringUtils.isEmpty(fInfo.funcbgcolor)) {
						if (fInfo.funcbgcolor.contains("ab2530")) {
							title.setTextColor(Color.parseColor("#ffffff"));
							metroContent.setBackgroundResource(R.drawable.custom_btn_1_selector);
						} else if (fInfo.funcbgcolor.contains("256ba7")) {
							title.setTextColor(Color.parseColor("#ffffff"));
							metroContent.setBackgroundResource(R.drawable.custom_btn_2_selector);
						} else if (fInfo.funcbgcolor.contains("2f2f2f")) {
							title.setTextColor(Color.parseColor("#ffffff"));
							metroContent.setBackgroundResource(R.drawable.custom_btn_3_selector);
						} else {
							metroContent.setBackgroundResource(R.drawable.custom_btn_3_rect_bg);
						}
					}
				}
			} else if ("ir_ok_direct".equals(fInfo.funcType)) {
				Button okBtn = (Button) metroView.findViewById(R.id.ok_btn);
				HashMap<Long, ArrayList<FuncInfo>> funcMap = currentView.getFuncMap();
				if (funcMap.containsKey(fInfo.funcId)) {
					ArrayList<FuncInfo> funcList = funcMap.get(fInfo.funcId);
					// Only a complete five-part combined key is styled. Its button reflects
					// whether the confirm part, element 4, has been learned.
					if (funcList.size() == 5) {
						FuncInfo okFunc = funcList.get(4);
						if (StringUtils.isEmpty(okFunc.funcStorageVal)) {
							okBtn.setTextColor(this.getResources().getColor(R.color.un_study_text_color));
							okBtn.setBackgroundResource(R.drawable.btn_1_rect_bg);
						} else {
							okBtn.setTextColor(this.getResources().getColor(R.color.white));
							okBtn.setBackgroundResource(R.drawable.custom_btn_3_selector);
						}
					}
				}
			}
		}
		// In scene editing, each key already tied to this scene and device is highlighted.
		// lastSelectedView ends on the last such key, and its tag holds the link so a later press
		// can restore its style.
		if (isEditPattern) {
			// 选中该场景已经有的一键触发的item
			ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
			for (AssFuncScene afs : afsList) {// 有关联关系
				FuncInfo afsFuncInfo = DBManager.getInstance().qryFuncById(afs.funcId);
				if (!StringUtils.isEmpty(afsFuncInfo.funcStorageVal)) {// 为自定义已学习过的功能
					View metroView = metroViewMap.get(afsFuncInfo.funcId);
					if (metroView != null) {
						FuncInfo funcInfo = (FuncInfo) metroView.getTag();
						if ("ir_custom".equals(funcInfo.funcType)) {
							RelativeLayout metroContent = (RelativeLayout) metroView.findViewById(R.id.metro_content);
							metroContent.setBackgroundResource(R.drawable.btn_rect_bg_press);
							lastSelectedView = metroContent;
							lastSelectedView.setTag(afs);
						} else if ("ir_ok_direct".equals(funcInfo.funcType)) {
							Button okBtn = (Button) metroView.findViewById(R.id.ok_btn);
							HashMap<Long, ArrayList<FuncInfo>> funcMap = currentView.getFuncMap();
							Set<Long> set = funcMap.keySet();
							Iterator<Long> iter = set.iterator();
							int index = 0;
							// Walks every group list, counting positions from 0 in each list. The
							// button is highlighted only when this view's function is found at
							// position 4, the confirm key; a match at position 2, for example, is
							// passed over.
							a: while (iter.hasNext()) {
								ArrayList<FuncInfo> funcList = funcMap.get(iter.next());
								for (FuncInfo info : funcList) {
									if (funcInfo.funcId == info.funcId) {
										if (index == 4) {
											okBtn.setBackgroundResource(R.drawable.btn_rect_bg_press);
											lastSelectedView = okBtn;
											lastSelectedView.setTag(afs);
											break a;
										}
									}
									index++;
								}
								index = 0;
							}

						}
					}
				}
			}
		}

	}

	void invalidateKeyStatus(int keyCode) {
	}

	private void rollbackStatus() {
		HashMap<Long, View> metroViewMap = currentView.getMetroViewMap();
		Set<Long> keys = metroViewMap.keySet();
		Iterator<Long> it = keys.iterator();
		while (it.hasNext()) {
			long key = it.next();
			View metroView = metroViewMap.get(key);
			FuncInfo fInfo = (FuncInfo) metroView.getTag();
			if ("ir_custom".equals(fInfo.funcType)) {
				RelativeLayout metroContent = (RelativeLayout) metroView.findViewById(R.id.metro_content);
				TextView title = (TextView) metroView.findViewById(R.id.metro_title);
				title.setTextColor(this.getResources().getColor(R.color.un_study_text_color));
				metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
			} else if ("ir_ok_direct".equals(fInfo.funcType)) {
				Button okBtn = (Button) metroView.findViewById(R.id.ok_btn);
				okBtn.setTextColor(this.getResources().getColor(R.color.un_study_text_color));
				okBtn.setBackgroundResource(R.drawable.btn_1_rect_bg);
			}
		}
	}

	/**
	 * 添加键按钮触发
	 * 
	 * @param view
	 */
	public void addKey(View view) {
		// Shows the key templates. The first two colours make 1x1 tiles, the third a 2x1 tile, and
		// the combined key a 4x3 tile made of five functions.
		View keyTempLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_key_temp_layout, null);
		final Dialog dialog = CommonUtil.showFullScreenDialog(this, keyTempLayout, 400, 1);
		dialog.setCanceledOnTouchOutside(true);
		Button cancleBtn = (Button) keyTempLayout.findViewById(R.id.cancle_btn);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		Button key1Btn = (Button) keyTempLayout.findViewById(R.id.key_1_btn);
		key1Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showEditNameDialog(1, "ab2530", "ir_custom");
			}
		});
		Button key2Btn = (Button) keyTempLayout.findViewById(R.id.key_2_btn);
		key2Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showEditNameDialog(1, "256ba7", "ir_custom");
			}
		});
		Button key3Btn = (Button) keyTempLayout.findViewById(R.id.key_3_btn);
		key3Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showEditNameDialog(2, "2f2f2f", "ir_custom");
			}
		});
		Button complexKeyBtn = (Button) keyTempLayout.findViewById(R.id.complex_key_btn);
		complexKeyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HashMap<Long, ArrayList<FuncInfo>> funcMap = currentView.getFuncMap();
				FuncInfo upkeyFunc = null;
				// Each pass re-queries the used codes after the previous insert and takes the
				// lowest free one from 100. With 100, 101 and 103 taken it picks 102, so the five
				// parts get separate codes as long as the query sees the new rows.
				for (int start = 0; start < 5; start++) {
					ArrayList<Integer> funcCodes = DBManager.getInstance().qryCustomFuncCodes(devInfo.deviceId, 100);
					// 自定义功能键代码值最小为100
					int i = 100;
					while (funcCodes.contains(Integer.parseInt("" + i))) {
						i++;
					}
					int sort = 0;
					FuncInfo funcInfo = new FuncInfo(i, sort, complexKeyMap.get(start), "ir_ok_direct", "2f2f2f", 1, "", devInfo.deviceId, 0,
							application.dev_key, 0L);
					if (funcInfo != null) {
						DBManager.getInstance().addDevFunc(funcInfo);
						funcInfo.mWidthT = 4;
						funcInfo.mHeightT = 3;
						// The first part heads the group: its funcId keys the list in funcMap, and
						// the next four parts are appended in complexKeyMap order. Position 4 is
						// therefore the confirm key.
						if (0 == start) {
							upkeyFunc = funcInfo;
							if (!funcMap.containsKey(upkeyFunc.funcId)) {
								ArrayList<FuncInfo> funcList = new ArrayList<FuncInfo>();
								funcMap.put(upkeyFunc.funcId, funcList);
							}
							funcMap.get(upkeyFunc.funcId).add(upkeyFunc);
						} else {
							funcMap.get(upkeyFunc.funcId).add(funcInfo);
						}
					}

				}

				// Only the head goes to addMetroLogic; the other parts live in its funcMap list.
				if (upkeyFunc != null) {
					currentView.addMetroLogic(upkeyFunc);
				}
			}
		});
	}

	/**
	 * 保存设备控制
	 */
	public void toSaveDev(View view) {
		// Outside scene editing nothing happens. In editing, the chosen action plus the device's
		// room id and device id go back with PATTERN_RESULT_CODE.
		if (isEditPattern) {
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("customAFuncs", customAFuncs);
			data.putLong("roomId", devInfo.roomId);
			data.putLong("deviceId", devInfo.deviceId);
			intent.putExtras(data);
			setResult(PATTERN_RESULT_CODE, intent);
			finish();
		}

	}

	/**
	 * Asks for a key name. On a non-empty trimmed name it inserts an ir_custom function with the
	 * lowest free code from 100 and adds its tile. funcSize 1 gives 1x1 and 2 gives 2x1; other
	 * sizes leave mWidthT and mHeightT untouched. An empty name keeps the dialog open.
	 */
	private void showEditNameDialog(final int funcSize, final String bgColor, final String type) {
		View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);
		final TextView nameEdit = (TextView) view.findViewById(R.id.name_edit);
		titleText.setText("添加按键");
		tipText.setText("请输入按键名称");
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				if (!StringUtils.isEmpty(name)) {
					closeDialog();
					if ("ir_custom".equals(type)) {
						ArrayList<Integer> funcCodes = DBManager.getInstance().qryCustomFuncCodes(devInfo.deviceId, 100);
						// 自定义功能键代码值最小为100
						int i = 100;
						while (funcCodes.contains(Integer.parseInt("" + i))) {
							i++;
						}
						int sort = 0;
						FuncInfo funcInfo = new FuncInfo(i, sort, nameEdit.getText().toString().trim(), type, bgColor, funcSize, "", devInfo.deviceId, 0,
								application.dev_key, 0L);
						if (funcInfo != null) {
							DBManager.getInstance().addDevFunc(funcInfo);
							if (funcSize == 1) {
								funcInfo.mWidthT = 1;
								funcInfo.mHeightT = 1;
							} else if (funcSize == 2) {
								funcInfo.mWidthT = 2;
								funcInfo.mHeightT = 1;
							}
							currentView.addMetroLogic(funcInfo);
						}
					} else if ("ir_ok_direct".equals(type)) {

					}

				}
			}
		});
		// Uses the inherited dialog field, so closeDialog can dismiss it. The width is 80% of the
		// stored screen width and the height is 200dp.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new android.view.ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200.0F)));
		// 触摸外部不会消失
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private View lastSelectedView;

	/**
	 * 按键点击：已学习时发送红外指令或在场景编辑中选中该键，未学习时开始学习
	 * 
	 * @param mFunc
	 * @param keyCode
	 */
	public void pressInfraredKeylogic(final FuncInfo mFunc, final int keyCode) {
		// getDamKey is the key that encrypts learning packets, so nothing is done without it.
		if (application.getDamKey() == null) {// 为空返回
			return;
		}
		FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
		// A key counts as learned only when its stored function has a non-empty funcStorageVal.
		// The stored function goes in as customFunc so the learned value can be written back to
		// the database; func stays null, which makes this a first learning.
		if (func == null || (StringUtils.isEmpty(func.funcStorageVal))) {// 未学习
			if (!isEditPattern) {// 不是场景编辑，则先执行学习
				showProgressDialog(getString(R.string.confirm_study));
				sendInfraredStudyReading(roomIrIndex, devInfo, keyCode, null, func, mFunc);
				Logg.e("SPOON", devInfo.deviceName + "  =   " + keyCode + " \n " + mFunc.funcCode + "  , " + mFunc.funcName);
			}
			return;
		}
		if (isEditPattern) {//编辑情形下执行   点亮或熄灭场景情形下的按键
			AssFuncScene confunc = new AssFuncScene(func.funcId, devInfo.roomId, pattern.sceneId, devInfo.deviceId, 0, 0, application.dev_key, 0L);
			customAFuncs.clear();
			customAFuncs.add(confunc);
			// Before the new key is highlighted, the previous selection gets back its normal style
			// from its stored colour and learned state. A combined key in the third colour always
			// gets the plain rectangle.
			if (lastSelectedView != null) {
				AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
				FuncInfo met = DBManager.getInstance().qryFuncById(tmpCon.funcId);
				RelativeLayout metroContent = (RelativeLayout) lastSelectedView.findViewById(R.id.metro_content);
				if (StringUtils.isEmpty(met.funcbgcolor)) {
					metroContent.setBackgroundResource(R.drawable.custom_btn_3_rect_bg);
				} else {
					if (met.funcbgcolor.contains("ab2530")) {
						if (StringUtils.isEmpty(met.funcStorageVal)) {
							metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
						} else {
							metroContent.setBackgroundResource(R.drawable.custom_btn_1_selector);
						}
					} else if (met.funcbgcolor.contains("256ba7")) {
						if (StringUtils.isEmpty(met.funcStorageVal)) {
							metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
						} else {
							metroContent.setBackgroundResource(R.drawable.custom_btn_2_selector);
						}
					} else if (met.funcbgcolor.contains("2f2f2f")) {
						if ("ir_ok_direct".equals(met.funcType)) {// "+"
							metroContent.setBackgroundResource(R.drawable.custom_btn_3_rect_bg);
						} else {
							if (StringUtils.isEmpty(met.funcStorageVal)) {
								metroContent.setBackgroundResource(R.drawable.btn_1_rect_bg);
							} else {
								metroContent.setBackgroundResource(R.drawable.custom_btn_3_selector);
							}
						}
					} else {
						metroContent.setBackgroundResource(R.drawable.custom_btn_3_rect_bg);
					}
				}
			}
			// The new selection is looked up by funcId in MainView's tile map and tagged with the
			// new link, ready for the next restore.
			lastSelectedView = currentView.miLogic.metroViewMap.get(func.funcId);
			if (lastSelectedView != null) {
				lastSelectedView.setTag(confunc);
				RelativeLayout metroContent = (RelativeLayout) lastSelectedView.findViewById(R.id.metro_content);
				metroContent.setBackgroundResource(R.drawable.btn_rect_bg_press);
			}
		} else {
			Logg.e("SPOON", func.funcStorageVal + "  func.funcStorageVal");
			// Sends the learned code through ApiClient together with the room's dev_WXWenShiDu
			// device. connectType 4098 uses the net host and port, otherwise the local host; the
			// reply reaches the handler as INFRARED_SEND.
			DevInfo transf = DBManager.getInstance().qryDevByTypeInRoom(devInfo.roomId, "dev_WXWenShiDu");
			if(Constants.getInstance().connectType == 4098){
				ApiClient.innerIROperator(handler, INFRARED_SEND, application.netHost, application.netRemoteport, application.hostport, zk, func, transf);
			}
			else{
				ApiClient.innerIROperator(handler, INFRARED_SEND, application.host, application.remoteport, application.hostport, zk, func, transf);
			}
			
		}
	}// pressInfraredKeylogic

	/**
	 * 红外按键的学习
	 * 
	 * @param roomIrIndex
	 * @param dev
	 * @param keyCode
	 * @param func 不为空时为重新学习
	 * @param customFunc
	 * @param mFunc
	 */
	public void sendInfraredStudyReading(String roomIrIndex, final DevInfo dev, final int keyCode, final FuncInfo func, final FuncInfo customFunc, final FuncInfo mFunc) {
		// Eleven-byte header. Byte 1 is replaced by the room's IR index byte. Under connectType
		// 4098, byte 10 is set from hex 32 and byte 9 from the serial number bytes when one is
		// set.
		byte[] frontcmd = { 3, 0x1c, 0, 0x17, (byte) 0x70, 0, (byte) 0x96, 0, 0, 0x8, 0 };
		// roomIrIndex must parse to a value from 0 to 7, the positions in roomIrIndexList.
		byte[] irIndex = roomIrIndexList.get(Integer.parseInt(roomIrIndex));
		System.arraycopy(irIndex, 0, frontcmd, 1, irIndex.length);
		if(Constants.getInstance().connectType == 4098){
			byte[] lastByte = BoniApplication.hexStringToBytes("32");
			System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
			if(!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)){
				byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
			}
			
		}
		
		byte[] data = { 7, 0x1, 0, 0, 0 };
		// For re-learning, the old stored value, a hex string, goes into header bytes 3 and 4
		// big-endian: "00a5" is 165 and becomes 0x00, 0xA5.
		if (func != null) {
			byte[] back = longToByte2(Long.parseLong(java.lang.Integer.valueOf(func.funcStorageVal, 16).toString()));
			System.arraycopy(back, 0, frontcmd, 3, back.length);
		}
		Logg.e("RoomDevActivity", "data :" + new String(data));
		// The packet is the header, then the encrypted payload length as a short, then the
		// encrypted payload, all wrapped by getSendBytes.
		byte[] enming = zk.encrypt(data, data.length, application.getDamKey());

		byte[] data1 = ZK.shortToBytesG((short) enming.length);
		byte[] datas = ZK.byteMerger3(frontcmd, data1, enming);
		final byte[] send_imsi = zk.getSendBytes(datas, datas.length);
		// The exchange can block for up to 5000 ms, so it runs off the main thread and reports
		// only through handler messages.
		new Thread() {
			public void run() {
				if (Constants.getInstance().connectType == 4098) {
					sendPhoneReq(send_imsi, application.netHost, application.netRemoteport, application.hostport, "7f");
				} else {
					sendPhoneReq(send_imsi, application.host, application.remoteport, application.hostport, "7f");
				}
				Logg.e(TAG, recstr + "----------");
				if (recstr != null) {
					// Hex characters 10 and 11 hold the reply type, which must equal 7f, the type
					// passed to sendPhoneReq. Any other type, or no reply, posts 0.
					String ckStr = recstr.substring(10, 12);
					if (ckStr.equalsIgnoreCase("7f")) {// 7f
						Message msg = Message.obtain();
						if (func != null) {
							msg.what = INFRARED_RE_STUDY_FINISH;
						} else {
							InfraredStorage isInfo = new InfraredStorage();
							// Characters 12 and 13 are the emit port, and 16 to 19 the learned
							// value: four hex characters, or two bytes, the same width longToByte2
							// writes back when re-learning.
							isInfo.emitPort = recstr.substring(12, 14);
							isInfo.storageVal = recstr.substring(16, 20);

							Logg.e(TAG, "sendPort : " + isInfo.emitPort);
							Logg.e(TAG, "key1 : " + isInfo.storageVal);
							// mFunc gets the value in memory only; customFunc, the stored copy, is
							// also saved to the database.
							if (keyCode >= 0) {
								mFunc.funcStorageVal = isInfo.storageVal;
								if (customFunc != null) {
									customFunc.funcStorageVal = isInfo.storageVal;
									DBManager.getInstance().updateDevFunc(customFunc);
								}
							}
							msg.what = INFRARED_STUDY_FINISH;
						}
						msg.arg1 = keyCode;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(0);
					}

				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Keeps the low 16 bits, big-endian: 4660 (0x1234) gives {0x12, 0x34}, and higher bits are
	 * dropped.
	 */
	public static byte[] longToByte2(long number) {
		long temp = number;
		byte[] b = new byte[2];
		for (int i = b.length - 1; i > -1; i--) {
			Long l = new Long(temp & 0xff);
			b[i] = l.byteValue();
			temp = temp >> 8;// 向右移8位
		}
		return b;
	}

	public void sendPhoneReq(final byte[] phone, String host, int sendport, int localport, String backType) {
		// Takes the recstr entry from SocketClient's result map after an exchange with a 5000 ms
		// timeout, passing backType along.
		recstr = (String) SocketClient.getInstance().sendAndReceice(phone, host, sendport, localport, 5000, backType).get("recstr");
	}

	/**
	 * Four bytes, little-endian: 0x01020304 gives {4, 3, 2, 1}.
	 */
	public static byte[] longToByte(long number) {
		long temp = number;
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			Long l = new Long(temp & 0xff);
			b[i] = l.byteValue();
			temp = temp >> 8;// 向右移8位
		}
		return b;
	}

	/** 返回按钮 **/
	public void back(View view) {
		finish();
	}

	public static byte[] byte0 = { 28 };
	public static byte[] byte1 = { 27 };
	public static byte[] byte2 = { 26 };
	public static byte[] byte3 = { 25 };
	public static byte[] byte4 = { 24 };
	public static byte[] byte5 = { 23 };
	public static byte[] byte6 = { 22 };
	public static byte[] byte7 = { 21 };
	/**
	 * Eight one-byte room IR indexes, looked up by position in sendInfraredStudyReading.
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
	 * Created in initView, so its messages run on that thread. Results from the learning worker
	 * reach the views only through here.
	 */
	private class MyHandler extends CommonHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DatagramSocket socket = SocketClient.socket;
			switch (msg.what) {
			// A first learning ends by closing the progress dialog, showing a green toast, and
			// restyling all keys from their current values.
			case INFRARED_STUDY_FINISH:
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				invalidateKeyStatus();
				break;
			// Re-learning passes the key code in arg1 to invalidateKeyStatus(int).
			case INFRARED_RE_STUDY_FINISH:
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				invalidateKeyStatus(msg.arg1);
				break;
			default:
				break;
			}
		};
	}

}

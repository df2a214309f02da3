/*
 * Shows the settings screen as four fixed lists whose rows open other settings pages or start
 * dialogs, and drives the security-mode toggle and the cloud configuration sync. Security state is
 * read in onResume through anfangHandler and changed through settingSecur, whose replies reach
 * MyHandler; both paths update application.isSecur, row 1 of the first list and the connect button
 * or broadcasts. Uploading gathers rooms, devices, functions, scenes and their links from
 * DBManager into one UploadConfigInfo, and the reply's server ids are written back locally.
 * Downloading fetches the tables for the encoded dev_key, then on a worker thread clears the local
 * rooms and reinserts every table before posting INSERT_CONFIG_FINISH. The factory reset path
 * wipes app data and kills the process once the typed password matches the stored one.
 */
package com.al.elneria.ui.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.al.elneria.R;
import com.al.elneria.logic.ApiClient;
import com.al.elneria.models.AssFuncScene;
import com.al.elneria.models.DevInfo;
import com.al.elneria.models.FuncInfo;
import com.al.elneria.models.RoomInfo;
import com.al.elneria.models.SceneInfo;
import com.al.elneria.models.SettingInfo;
import com.al.elneria.models.SwitchScene;
import com.al.elneria.models.ZkInfo;
import com.al.elneria.models.http.DonwloadConfigInfo;
import com.al.elneria.models.http.SceneFunc;
import com.al.elneria.models.http.TableDevEle;
import com.al.elneria.models.http.TableFunc;
import com.al.elneria.models.http.TableRoom;
import com.al.elneria.models.http.TableScene;
import com.al.elneria.models.http.TableSwchScene;
import com.al.elneria.models.http.param.USceneFunc;
import com.al.elneria.models.http.param.USceneFunc2;
import com.al.elneria.models.http.param.UTableDev;
import com.al.elneria.models.http.param.UTableDev2;
import com.al.elneria.models.http.param.UTableFunc;
import com.al.elneria.models.http.param.UTableFunc2;
import com.al.elneria.models.http.param.UTableRoom;
import com.al.elneria.models.http.param.UTableRoom2;
import com.al.elneria.models.http.param.UTableScene;
import com.al.elneria.models.http.param.UTableScene2;
import com.al.elneria.models.http.param.UploadConfigInfo;
import com.al.elneria.models.http.param.UploadConfigResult;
import com.al.elneria.security.v2.Des3;
import com.al.elneria.service.asynctask.AsyncImageLoaderManager;
import com.al.elneria.ui.activity.BaseActivity;
import com.al.elneria.ui.activity.HomeActivity;
import com.al.elneria.ui.activitymanage.ActivityTaskManager;
import com.al.elneria.ui.adapter.SettingAdapter;
import com.al.elneria.ui.widget.BonyConnBtn;
import com.al.elneria.utils.CommonUtil;
import com.al.elneria.utils.Constants;
import com.al.elneria.utils.DataCleanManager;
import com.al.elneria.utils.DensityUtil;
import com.al.elneria.utils.Logg;
import com.al.elneria.utils.StringUtils;
import com.al.elneria.utils.SystemPreference;
import com.al.elneria.utils.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

	/** 大门外门安防成功 **/
	public static final int OUTER_ANFANG_SUCCESS = 0x40003;
	/** 大门内门安防成功 **/
	public static final int INNER_ANFANG_SUCCESS = 0x40004;
	/** 打开安防模式 **/
	public static final int OPEN_ANFANG_SUCCESS = 0x40005;
	/** 关闭安防模式 **/
	public static final int CLOSE_ANFANG_SUCCESS = 0x40006;

	/**
	 * Reply code for getTableByKey, and also re-sent as an empty message by the download worker
	 * when it fails; with no obj, MyHandler takes that as a null reply and shows the sync failure.
	 */
	private static final int DOWN_LOAD_CONFIG = 0x010001;
	/** 保存表完成 **/
	private static final int SAVE_MANY = 0x010002;
	/** 插入配置完成 **/
	private static final int INSERT_CONFIG_FINISH = 0x010003;
	/**
	 * Broadcast action heard by HostExchangeReceiver, which asks the parent HomeActivity to
	 * reconnect.
	 */
	public static final String EXCHANGE_HOST = "com.al.elneria.ui.exchangehost";

	/**
	 * Each list is given a fixed height in invalidateHeight rather than scrolling by its own
	 * content.
	 */
	ListView list1;
	ListView list2;
	ListView list3;
	ListView list4;
	/**
	 * Registered in initData and unregistered in onDestroy, so the two calls must stay paired.
	 */
	HostExchangeReceiver receiver;
	// **************************************************************************************************
	// *******************************************下载配置的
	// start*********************************************************
	HashMap<String, HashMap<String, Long>> devKeyCodeFuncIdMap = new HashMap<String, HashMap<String, Long>>();
	/** 房间序号 **/
	HashMap<Long, Integer> roomSortNumMap = new HashMap<Long, Integer>();
	/** key：设备id；vaue:roomid **/
	HashMap<Long, Long> devRoomMap = new HashMap<Long, Long>();
	HashMap<Long, TableDevEle> tDevMap = new HashMap<Long, TableDevEle>();

	/** key:功能id；value:设备id **/
	HashMap<Long, Long> funcDevIdMap = new HashMap<Long, Long>();
	/** key:功能id；value:存储值 **/
	HashMap<Long, Integer> funcStatusMap = new HashMap<Long, Integer>();
	HashMap<Long, TableScene> tSceneMap = new HashMap<Long, TableScene>();
	// **************************************************************************************************

	ArrayList<SettingInfo> settingInfos1 = null;
	/**
	 * The size of each list sets its ListView height in invalidateHeight, so all four must be
	 * filled before that method runs.
	 */
	ArrayList<SettingInfo> settingInfos2 = null;
	ArrayList<SettingInfo> settingInfos3 = null;
	ArrayList<SettingInfo> settingInfos4 = null;

	/**
	 * Rebuilt nowhere after initView; security changes edit settingInfos1 in place and then call
	 * notifyDataSetChanged on adapter1.
	 */
	SettingAdapter adapter1 = null;
	SettingAdapter adapter2 = null;
	SettingAdapter adapter3 = null;
	SettingAdapter adapter4 = null;

	/** 安防设置Handler **/
	private Handler anfangHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onResume posts INNER_ANFANG_SUCCESS for both connection types, and
			// OUTER_ANFANG_SUCCESS shares the same branch, so both reply codes are handled the
			// same way.
			switch (msg.what) {
			case INNER_ANFANG_SUCCESS:
			case OUTER_ANFANG_SUCCESS:
				Bundle bundle = msg.getData();
				// Only a Security value of 1 turns the mode on; any other value, or a bundle
				// without that key, turns it off, so a missing answer reads as off.
				if (bundle != null && bundle.containsKey("Security")) {
					int secur = bundle.getInt("Security");
					if (1 == secur) {
						application.isSecur = true;
						settingInfos1.get(1).isOpen = true;
						adapter1.notifyDataSetChanged();
						Intent in = new Intent();
						in.setAction("com.al.elneria.security");
						// Only the on transition broadcasts here; the off branches update the row
						// silently, unlike CLOSE_ANFANG_SUCCESS in MyHandler.
						sendBroadcast(in);
					} else {
						application.isSecur = false;
						settingInfos1.get(1).isOpen = false;
						adapter1.notifyDataSetChanged();
					}
				} else {
					application.isSecur = false;
					settingInfos1.get(1).isOpen = false;
					adapter1.notifyDataSetChanged();
				}

				// Repeats the connect-button refresh from onResume so the status text follows the
				// isSecur value just received.
				if (application.isGettedDamKey) {

					// A connectType of 4098 selects the connect_sucess icon; any other value
					// selects the inner icon.
					if (Constants.getInstance().connectType == 4098) {
						connectBtn.setIcon(R.drawable.connect_sucess);
					} else {
						connectBtn.setIcon(R.drawable.inner_connect_sucess);
					}
					if (application.isSecur) {
						connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
					} else {
						connectBtn.setStatus("", Color.parseColor("#666666"));
					}

				} else {
					connectBtn.setIcon(R.drawable.connect_failed);
					connectBtn.setStatus("", Color.parseColor("#666666"));
				}
				break;
			}
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.setting);

		list1 = (ListView) findViewById(R.id.setting_list1);
		settingInfos1 = new ArrayList<SettingInfo>();
		// Row order is relied on: the click positions 0, 3, 4, 5 and 6 below and the security flag
		// at index 1 all index into this list, so inserting a row shifts every one of them.
		settingInfos1.add(new SettingInfo("主机管理", "", R.drawable.ic_host));
		settingInfos1.add(new SettingInfo("安防模式", "", R.drawable.ic_anfang));
		settingInfos1.add(new SettingInfo("语音唤醒", "", R.drawable.ic_voice_power));
		settingInfos1.add(new SettingInfo("情景模式配置", "",
				R.drawable.ic_contextual));
		settingInfos1.add(new SettingInfo("情景开关配置", "",
				R.drawable.ic_contextual_switch));
		settingInfos1.add(new SettingInfo("上传配置", "将配置数据导入",
				R.drawable.ic_upload));
		settingInfos1.add(new SettingInfo("下载配置", "", R.drawable.ic_download));

		adapter1 = new SettingAdapter(this, settingInfos1);
		// Only the first adapter is given a setting index; the other three use the adapter's
		// default.
		adapter1.setSettingIndex(4097);
		list1.setAdapter(adapter1);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Positions 1 and 2 have no case, so a tap on those rows does nothing in this
				// listener.
				switch (position) {
				case 0:
					jumpToPage(HostManagerActivity.class);
					break;
				case 3: // 情景模式配置

					jumpToPage(SettingContextualActivity.class);
					break;
				case 4: // 情景开关配置

					jumpToPage(SettingSwitchContextualActivity.class);
					break;
				case 5: // 上传配置

					confirmUploadDialog();
					break;
				case 6: // 下载配置
					confirmDownloadDialog();
					break;
				}
			}
		});

		list2 = (ListView) findViewById(R.id.setting_list2);
		settingInfos2 = new ArrayList<SettingInfo>();
		settingInfos2.add(new SettingInfo("密码管理", "修改管理密码",
				R.drawable.ic_pwd_manager));
		settingInfos2.add(new SettingInfo("临时密码", "为您的访客创建临时密码",
				R.drawable.ic_temp_pwd));

		adapter2 = new SettingAdapter(this, settingInfos2);
		list2.setAdapter(adapter2);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				switch (position) {
				case 0:
					jumpToPage(ModifyPwdActivity.class);
					break;
				case 1:
					jumpToPage(TempPwdActivity.class);
					break;
				}
			}
		});

		list3 = (ListView) findViewById(R.id.setting_list3);
		settingInfos3 = new ArrayList<SettingInfo>();
		settingInfos3.add(new SettingInfo("连接模式", "根据您的实际情况选择合适的连接方式",
				R.drawable.ic_connect_pattern));
		settingInfos3.add(new SettingInfo("恢复出厂设置", "", R.drawable.ic_rollback));

		adapter3 = new SettingAdapter(this, settingInfos3);
		list3.setAdapter(adapter3);
		list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				switch (position) {
				case 0:
					jumpToPage(ConnectPatternListActivity.class);
					break;
				case 1:
					confirmCleanData();
					break;
				}
			}
		});

		list4 = (ListView) findViewById(R.id.setting_list4);
		settingInfos4 = new ArrayList<SettingInfo>();
		settingInfos4.add(new SettingInfo("关于", "", R.drawable.ic_version));

		adapter4 = new SettingAdapter(this, settingInfos4);
		list4.setAdapter(adapter4);
		list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				switch (position) {
				case 0:
					jumpToPage(AboutActivity.class);
					break;
				}
			}
		});

		connectBtn = (BonyConnBtn) findViewById(R.id.bony_connect_btn);
		// The click casts getParent() to HomeActivity, so this screen only works when hosted as a
		// child of HomeActivity; the receiver below makes the same cast.
		connectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((HomeActivity) getParent()).toConnect();
			}
		});
		// Assigned here so settingSecur, the download request and the upload request all deliver
		// their replies to MyHandler.
		handler = new MyHandler();

		topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);

		// Called last because it reads the sizes of all four info lists filled above.
		invalidateHeight();
	}

	@Override
	public void initData() {
		// Only EXCHANGE_HOST is added, so the receiver gets no other actions.
		IntentFilter filter = new IntentFilter();
		filter.addAction(EXCHANGE_HOST);

		receiver = new HostExchangeReceiver();
		registerReceiver(receiver, filter);
	}

	/**
	 * 动态计算item高度 联合listview使用
	 **/
	private void invalidateHeight() {

		// Each list height is 60dp times its row count; for example list1's 7 rows at a density of
		// 2.0 give 120 px × 7 = 840 px. This assumes every row is 60dp tall.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) list1
				.getLayoutParams();
		lp.height = (DensityUtil.dip2px(ctx, 60) * settingInfos1.size());
		list1.setLayoutParams(lp);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) list2
				.getLayoutParams();
		lp2.height = (DensityUtil.dip2px(ctx, 60) * settingInfos2.size());
		list2.setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) list3
				.getLayoutParams();
		lp3.height = (DensityUtil.dip2px(ctx, 60) * settingInfos3.size());
		list3.setLayoutParams(lp3);

		LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) list4
				.getLayoutParams();
		lp4.height = (DensityUtil.dip2px(ctx, 60) * settingInfos4.size());
		list4.setLayoutParams(lp4);
	}

	/**
	 * 安防控制
	 * 
	 * @param isOpen
	 */
	public void settingSecur(boolean isOpen) {
		// Without the device key no request is sent and no reply arrives, so the row keeps its
		// previous state.
		if (application.isGettedDamKey) {
			if (Constants.getInstance().connectType == 4098) {

				// The reply code carries the requested state, so MyHandler knows whether to apply
				// on or off; connectType 4098 sends to netHost and netRemoteport, any other value
				// to host and remoteport.
				ApiClient.settingSecurity(handler, isOpen ? OPEN_ANFANG_SUCCESS
						: CLOSE_ANFANG_SUCCESS,
						application.netHost, application.netRemoteport,
						application.hostport, application.zk, isOpen);
			} else {

				ApiClient.settingSecurity(handler, isOpen ? OPEN_ANFANG_SUCCESS
						: CLOSE_ANFANG_SUCCESS,
						application.host, application.remoteport,
						application.hostport, application.zk, isOpen);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The button is first drawn from the cached isSecur, and the query below then refreshes it
		// when anfangHandler gets the answer.
		if (application.isGettedDamKey) {
			if (Constants.getInstance().connectType == 4098) {
				connectBtn.setIcon(R.drawable.connect_sucess);
			} else {
				connectBtn.setIcon(R.drawable.inner_connect_sucess);
			}
			if (application.isSecur) {
				connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
			} else {
				connectBtn.setStatus("", Color.parseColor("#666666"));
			}

			if (Constants.getInstance().connectType == 4098) {
				ApiClient.querySecurity(anfangHandler, INNER_ANFANG_SUCCESS,
						application.netHost, application.netRemoteport,
						application.hostport, application.zk);
			} else {
				ApiClient.querySecurity(anfangHandler, INNER_ANFANG_SUCCESS,
						application.host, application.remoteport,
						application.hostport, application.zk);
			}
		} else {
			// Without the device key the failure icon is shown and no security query is made.
			connectBtn.setIcon(R.drawable.connect_failed);
			connectBtn.setStatus("", Color.parseColor("#666666"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering after super.onDestroy still works, because the receiver stays registered
		// until this call.
		unregisterReceiver(receiver);
	}

	@Override
	public void onBackPressed() {
		// Back never leaves this screen directly; confirmExit decides what happens.
		confirmExit();
	}

	/**
	 * 下载配置
	 */
	private void confirmDownloadDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.com_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);

		titleText.setText("提示");
		tipText.setText("抹掉数据以同步云端配置?");

		// The dialog is 80% of the stored screenWidth wide, e.g. 1080 gives 864 px, and 200dp
		// high; it goes into the shared dialog field that closeDialog closes.
		this.dialog = CommonUtil.showDialog(this, view,
				(int) (SystemPreference.getInt(this, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200));

		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setText("同步");
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();

				// With a null key the dialog simply closes and no progress is shown.
				if (application.dev_key != null) {
					showMyProgressDialog("同步配置");

					try {

						// The key is Des3-encoded before sending, and the reply comes back to
						// MyHandler as DOWN_LOAD_CONFIG.
						ApiClient.getTableByKey(handler, DOWN_LOAD_CONFIG,
								Des3.encode(application.dev_key),
								Constants.GET_TABLE_URL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 上传配置
	 */
	private void confirmUploadDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog,
				null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);
		final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);

		titleText.setText("上传配置信息");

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
				// With an empty key nothing happens and the dialog stays open.
				if (!StringUtils.isEmpty(application.dev_key)) {
					try {
						ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(
								application.dev_key);

						// zkPwd is kept in encoded form, so the typed text is encoded with Des3
						// before comparing; an empty stored password is replaced by an encoded
						// default so the check can still pass.
						String pwd = zkInfo.zkPwd;
						if (StringUtils.isEmpty(pwd)) {
							pwd = Des3.encode("123456");
						}

						if (pwd.equals(Des3.encode(pwdEdit.getText().toString()))) {
							closeDialog();
							showMyProgressDialog("上传配置");
							UploadConfigInfo param = new UploadConfigInfo();
							param.zk_id = Des3.encode(application.dev_key);
							// The password is sent in its encoded form, just as stored.
							param.password = pwd;
							// All six lists are created up front, so a table with no local rows is
							// sent as an empty list.
							param.table_room = new ArrayList<UTableRoom>();
							param.table_device = new ArrayList<UTableDev>();
							param.table_func = new ArrayList<UTableFunc>();
							param.table_scene = new ArrayList<UTableScene>();
							param.table_ass_func_scene = new ArrayList<USceneFunc>();
							param.table_switch_scene = new ArrayList<TableSwchScene>();
							ArrayList<RoomInfo> roomList = DBManager
									.getInstance().obtainRoomList(
											application.dev_key);
							UTableRoom tableRoom = null;
							// Devices are fetched per uploaded room and functions per uploaded
							// device, so only devices reachable from a room of this key are sent.
							for (RoomInfo room : roomList) {
								tableRoom = new UTableRoom(room.roomIrIndex,
										room.roomId, null, room.roomDevCount,
										room.roomIcon, room.roomName, room.zkId);
								param.table_room.add(tableRoom);

								ArrayList<DevInfo> devList = DBManager
										.getInstance().obtainDevList(
												room.roomId);
								UTableDev tableDev = null;
								for (DevInfo devInfo : devList) {
									// Several arguments are fixed as "", 0 or null; they are
									// positional, so their order must match the UTableDev
									// constructor.
									tableDev = new UTableDev(devInfo.zkId,
											devInfo.deviceType,
											devInfo.deviceIp,
											devInfo.deviceStudyStatus, "", "",
											0, null,
											devInfo.deviceStorageIndex,
											devInfo.deviceCode, devInfo.roomId,
											devInfo.deviceId,
											devInfo.deviceRouteIndex, 0,
											devInfo.deviceName,
											devInfo.deviceIcon,
											devInfo.deviceOrderNum, "",
											devInfo.strDid, devInfo.port);

									param.table_device.add(tableDev);

									ArrayList<FuncInfo> funcInfoList = DBManager
											.getInstance().qryFuncs(
													devInfo.deviceId);

									UTableFunc tableFunc = null;
									for (FuncInfo func : funcInfoList) {
										tableFunc = new UTableFunc(
												String.valueOf(func.funcSize),
												func.zkId, func.funcName,
												func.funcbgcolor, func.funcType,
												null,
												String.valueOf(func.funcCode),
												func.deviceId,
												func.funcStorageVal,
												func.funcId,
												String.valueOf(func.funcIndex),
												func.position, func.orderIndex);
										param.table_func.add(tableFunc);
									}
								}
							}

							// Scenes and their function links are read separately from rooms,
							// keyed by the same device key.
							ArrayList<SceneInfo> patternList = DBManager
									.getInstance().obtainSceneList(
											application.dev_key);

							UTableScene tableScene = null;
							for (SceneInfo scene : patternList) {
								tableScene = new UTableScene(scene.sceneId,
										String.valueOf(scene.sceneIndex),
										scene.sceneExeTime, scene.sceneIcon,
										scene.sceneName, null, scene.zkId);

								param.table_scene.add(tableScene);

								// Each scene's function links are numeric in the local model and
								// are turned into strings for the upload type.
								ArrayList<AssFuncScene> afsList = DBManager
										.getInstance().qryAssFuncScene(
												scene.sceneId);
								USceneFunc tableSceneFunc = null;
								for (AssFuncScene afs : afsList) {
									tableSceneFunc = new USceneFunc(
											afs.afsId, String
													.valueOf(afs.afsInterval),
											afs.sceneId, afs.roomId, String
													.valueOf(afs.afsExeOrder),
											String.valueOf(afs.deviceId),
											afs.funcId, null, afs.zkId);
									param.table_ass_func_scene
											.add(tableSceneFunc);
								}
							}

							// Switch scenes are sent as TableSwchScene, the same type the download
							// path reads back.
							ArrayList<SwitchScene> ssList = DBManager
									.getInstance().qrySwitchScene(
											application.dev_key);

							TableSwchScene tableSwitchScene = null;
							for (SwitchScene ss : ssList) {
								tableSwitchScene = new TableSwchScene(String
										.valueOf(ss.switchSceneId),
										ss.serverId, String.valueOf(ss.roomId),
										ss.switchDeviceId, ss.funcDes, String
												.valueOf(ss.deviceId), ss.dId,
										ss.deviceType, ss.orderIndex, ss.rId);
								param.table_switch_scene.add(tableSwitchScene);
							}
							Logg.d("BaseActivity", "saveMany....");
							// The server's answer arrives as SAVE_MANY, where the returned server
							// ids are stored.
							ApiClient.saveMany(handler, SAVE_MANY, param,
									Constants.SAVE_MANY_URL);

						} else {
							// On a wrong password the dialog stays open so the user can type
							// again.
							CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
						}
					} catch (Exception e) {
					}
				}

			}
		});

		// Built directly rather than through CommonUtil.showDialog, and stored in the shared
		// dialog field so closeDialog can dismiss it; touching outside does not close it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(
				view,
				new ViewGroup.LayoutParams(
						(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
						DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 清除数据
	 */
	private void confirmCleanData() {
		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog,
				null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);
		final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);

		titleText.setText("恢复出厂设置");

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
				if (!StringUtils.isEmpty(application.dev_key)) {
					try {
						ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(
								application.dev_key);

						String pwd = zkInfo.zkPwd;
						if (StringUtils.isEmpty(pwd)) {
							pwd = Des3.encode("123456");
						}

						// Uses the same encoded comparison and default-password fallback as the
						// upload dialog.
						if (pwd.equals(Des3.encode(pwdEdit.getText().toString()))) {
							
							closeDialog();
							// Order matters: data is wiped and the image loader released, then
							// every tracked activity is finished, the name list is cleared and the
							// task manager closes the rest, and only then is the process killed.
							DataCleanManager.cleanApplicationData(ctx);
							AsyncImageLoaderManager.getInstance().release();
							for (Activity act : Constants.getInstance().activityList) {
								act.finish();
							}
							Constants.getInstance().activityNameList.clear();
							ActivityTaskManager.getInstance().closeAllActivity();
							// Nothing after this call runs, so there is no toast or dialog cleanup
							// on success.
							CommonUtil.killProcess();
						} else {
							CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
						}
					} catch (Exception e) {
					}
				}

			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(
				view,
				new ViewGroup.LayoutParams(
						(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
						DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 查询安防信息（消息）
	 * 
	 * @param view
	 */
	public void querySecurityMsg(View view) {
		jumpToPage(MessageListActivity.class);
	}

	protected class HostExchangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only EXCHANGE_HOST, and this check keeps the reconnect limited
			// to that action.
			if (intent.getAction().equals(EXCHANGE_HOST)) {
				((HomeActivity) getParent()).toConnect();
			}
		}

	}

	@SuppressWarnings("unused")
	class MyHandler extends CommonHandler {

		@Override
		public void handleMessage(Message msg) {
			// CommonHandler's own handling runs first for every message, before the cases below.
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWN_LOAD_CONFIG: {// 为0时成功
				final DonwloadConfigInfo configInfo = (DonwloadConfigInfo) msg.obj;
				// Only a reply whose code is "0" counts as success; a null reply, including the
				// empty message the worker re-sends on failure, closes the progress and shows the
				// sync failure.
				if (configInfo != null && "0".equals(configInfo.code)) {
					// Database work runs off the UI thread; the thread reports back only through
					// handler messages, so UI calls stay on the main thread.
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
							// 删除当前主键的所有信息
							DBManager.getInstance().clearAllRooms(
									application.dev_key);
							DBManager.getInstance().updateZkPwd(
									application.dev_key, configInfo.pass);
							
							if (configInfo.table_room != null) {
								ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();
								RoomInfo room = null;
								for (TableRoom tableRoom : configInfo.table_room) {
									// Count and ids arrive as strings; a value that is not a
									// number throws NumberFormatException, which ends the whole
									// thread in the outer catch.
									room = new RoomInfo(
											tableRoom.room_name,
											tableRoom.room_icon,
											tableRoom.room_ir_index,
											Integer.parseInt(tableRoom.room_dev_count),
											Long.parseLong(tableRoom.server_id),
											application.dev_key,
											Long.parseLong(tableRoom.room_id));

									rooms.add(room);
								}

								if (rooms.size() > 0) {
									DBManager.getInstance().addRoom(rooms);
								}
							}

							if (configInfo.table_device != null) {

								ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
								DevInfo dev = null;
								for (TableDevEle tableDev : configInfo.table_device) {
									// Devices missing a room, server or device id are skipped, and
									// the inner catch means one device with a bad number is
									// dropped without stopping the rest.
									if (StringUtils.isEmpty(tableDev.room_id)
											|| StringUtils
													.isEmpty(tableDev.server_id)
											|| StringUtils
													.isEmpty(tableDev.device_id)) {
										continue;
									}
									try {
										// A non-empty storage index is parsed and turned back into
										// a string, so "07" is stored as "7"; an empty one is
										// stored as null.
										dev = new DevInfo(
												tableDev.device_name,
												Long.parseLong(tableDev.room_id),
												tableDev.device_type,
												tableDev.device_study_status,
												tableDev.device_route_index,
												tableDev.device_ip,
												tableDev.device_icon,
												Long.parseLong(tableDev.server_id),
												application.dev_key,
												tableDev.device_code,
												StringUtils
														.isEmpty(tableDev.device_storage_index) ? null
														: String.valueOf(Integer
																.parseInt(tableDev.device_storage_index)),
												Long.parseLong(tableDev.device_id),
												tableDev.device_did,
												tableDev.device_port);

										devs.add(dev);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								if (devs.size() > 0) {
									try {
										// Errors from addDev are caught here, so the sync goes on
										// to functions even if devices were not saved.
										DBManager.getInstance().addDev(devs);
									} catch (Exception e) {
									}
								}
							}

							if (configInfo.table_func != null) {
								ArrayList<FuncInfo> funcs = new ArrayList<FuncInfo>();
								FuncInfo func = null;
								for (TableFunc tableFunc : configInfo.table_func) {

									// Empty code, size and position become 0 and an empty
									// order_index becomes ""; func_index, device_id, server_id and
									// func_id are parsed with no such guard.
									func = new FuncInfo(
											StringUtils
													.isEmpty(tableFunc.func_code) ? 0
													: Integer.parseInt(tableFunc.func_code),
											Integer.parseInt(tableFunc.func_index),
											tableFunc.func_name,
											tableFunc.func_type,
											tableFunc.func_bgcolor,
											StringUtils
													.isEmpty(tableFunc.func_size) ? 0
													: Integer.parseInt(tableFunc.func_size),
											tableFunc.func_storage_val, Long
													.parseLong(tableFunc.device_id),
											StringUtils
													.isEmpty(tableFunc.func_position) ? 0
													: Integer.parseInt(tableFunc.func_position),
											application.dev_key, Long
													.parseLong(tableFunc.server_id),
											Long.parseLong(tableFunc.func_id),
											TextUtils
													.isEmpty(tableFunc.order_index) ? ""
													: tableFunc.order_index);

									Logg.d("WOWO", "tableFunc.orderIndex = "
											+ (TextUtils
													.isEmpty(tableFunc.order_index) ? ""
													: tableFunc.order_index));
									funcs.add(func);
								}

								if (funcs.size() > 0) {
									DBManager.getInstance().addDevFunc(funcs);
								}
							}

							if (configInfo.table_scene != null) {
								ArrayList<SceneInfo> scenes = new ArrayList<SceneInfo>();
								SceneInfo sceneInfo = null;
								for (TableScene tableScene : configInfo.table_scene) {

									// scene_id is parsed for two arguments, and a fixed 0 fills
									// the argument between them.
									sceneInfo = new SceneInfo(
											tableScene.scene_name,
											tableScene.scene_icon,
											Long.parseLong(tableScene.scene_id),
											application.dev_key,
											0,
											Long.parseLong(tableScene.scene_id));
									scenes.add(sceneInfo);
								}

								if (scenes.size() > 0) {
									DBManager.getInstance().addScene(scenes);
								}
							}

							if (configInfo.table_ass_func_scene != null) {
								ArrayList<AssFuncScene> assfs = new ArrayList<AssFuncScene>();
								AssFuncScene assfScene = null;
								for (SceneFunc assf : configInfo.table_ass_func_scene) {

									// Every id is parsed from its string, and two fixed zeros fill
									// the numeric arguments between device id and key.
									assfScene = new AssFuncScene(
											Long.parseLong(assf.func_id),
											Long.parseLong(assf.room_id),
											Long.parseLong(assf.scene_id),
											Long.parseLong(assf.device_id),
											0,
											0,
											application.dev_key,
											Long.parseLong(assf.server_id),
											Long.parseLong(assf.afs_id));
									assfs.add(assfScene);
								}

								if (assfs.size() > 0) {
									DBManager.getInstance().saveAssFuncScene(
											assfs);
								}
							}
							if (configInfo.table_switch_scene != null) {
								ArrayList<SwitchScene> sws = new ArrayList<SwitchScene>();
								SwitchScene sw = null;
								for (TableSwchScene tsw : configInfo.table_switch_scene) {
									// device_id and room_id are parsed, while switch_device_id,
									// d_id and r_id are passed as received.
									sw = new SwitchScene(
											Long.parseLong(tsw.switch_scene_id),
											application.dev_key,
											tsw.switch_device_id,
											tsw.order_index, tsw.device_type,
											Long.parseLong(tsw.device_id), 0L,
											Long.parseLong(tsw.room_id),
											tsw.func_des, tsw.d_id, tsw.r_id,
											tsw.server_id);

									sws.add(sw);
								}

								if (sws.size() > 0) {
									DBManager.getInstance().saveSwitchScene(
											sws);
								}
							}
							// Reached only when every table above was handled without an exception
							// escaping to the outer catch.
							handler.sendEmptyMessage(INSERT_CONFIG_FINISH);
							} catch (Exception e) {
								e.printStackTrace();
								// Any escaped exception is reported as a DOWN_LOAD_CONFIG message
								// with no obj, which the case above shows as failure.
								handler.sendEmptyMessage(DOWN_LOAD_CONFIG);
							}
						}
					};
					thread.start();
				} else {
					closeMyProgressDialog();
					showRightPopToast(topLayout, "同步失败", Color.GREEN);
				}
			}
				break;
			// After the UI shows success, two broadcasts tell other screens to reload rooms and
			// scenes.
			case INSERT_CONFIG_FINISH:
				closeMyProgressDialog();
				showRightPopToast(topLayout, "同步完成", Color.GREEN);

				Intent intent = new Intent();
				intent.setAction("com.al.elneria.ui.updateroom");
				sendBroadcast(intent);

				Intent intent2 = new Intent();
				intent2.setAction("com.al.elneria.ui.updatepattern");
				sendBroadcast(intent2);
				break;
			case SAVE_MANY:
				UploadConfigResult result = (UploadConfigResult) msg.obj;
				// A row of zero or more means success; each returned entry pairs a local id with
				// its new server id, and rooms and scenes are updated one at a time.
				if (result.row >= 0) {
					for (UTableRoom2 uroom : result.table_room) {
						DBManager.getInstance().updateRoomServerId(
								Long.parseLong(uroom.room_id),
								Long.parseLong(uroom.server_id));
					}

					// Index i of device_ids belongs with index i of device_server_ids, so both
					// lists must always be appended together.
					ArrayList<Long> device_ids = new ArrayList<Long>();

					ArrayList<Long> device_server_ids = new ArrayList<Long>();
					for (UTableDev2 udev : result.table_device) {
						device_ids.add(Long.parseLong(udev.device_id));
						device_server_ids.add(Long.parseLong(udev.server_id));
					}

					DBManager.getInstance().updateDevServerId(device_ids,
							device_server_ids);

					ArrayList<Long> func_ids = new ArrayList<Long>();

					ArrayList<Long> func_server_ids = new ArrayList<Long>();
					for (UTableFunc2 func : result.table_func) {
						func_ids.add(Long.parseLong(func.func_id));
						func_server_ids.add(Long.parseLong(func.server_id));
					}

					DBManager.getInstance().updateFuncServerId(func_ids,
							func_server_ids);

					for (UTableScene2 scene : result.table_scene) {
						DBManager.getInstance().updateSceneServerId(
								Long.parseLong(scene.scene_id),
								Long.parseLong(scene.server_id));
					}

					// Function links use the same parallel-list pairing as devices and functions.
					ArrayList<Long> afs_ids = new ArrayList<Long>();

					ArrayList<Long> afs_server_ids = new ArrayList<Long>();
					for (USceneFunc2 afs : result.table_ass_func_scene) {
						afs_ids.add(Long.parseLong(afs.afs_id));
						afs_server_ids.add(Long.parseLong(afs.server_id));
					}
					DBManager.getInstance().updateAsfServerId(afs_ids,
							afs_server_ids);

					closeMyProgressDialog();
					showRightPopToast(topLayout, "上传完成", Color.GREEN);
				} else {
					closeMyProgressDialog();
					// Concatenating with "" makes the message a String even when mess is null.
					showRightPopToast(topLayout, result.mess + "", Color.GREEN);
				}

				break;
			// Mirrors the anfangHandler on branch but driven by settingSecur; it broadcasts
			// "com.al.elneria.security" just as that branch does.
			case OPEN_ANFANG_SUCCESS:
				application.isSecur = true;
				settingInfos1.get(1).isOpen = true;
				adapter1.notifyDataSetChanged();
				Intent in = new Intent();
				in.setAction("com.al.elneria.security");
				sendBroadcast(in);
				break;
			// Unlike the query path, turning off also broadcasts, using the separate closesecurity
			// action.
			case CLOSE_ANFANG_SUCCESS:
				application.isSecur = false;
				settingInfos1.get(1).isOpen = false;
				adapter1.notifyDataSetChanged();
				Intent in2 = new Intent();
				in2.setAction("com.al.elneria.closesecurity");
				sendBroadcast(in2);
				break;
			}
		}
	}
}

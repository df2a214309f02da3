/*
 * Shows the home screen grid of scene tiles: two fixed tiles (air health and video intercom)
 * followed by the user's scenes loaded from DBManager, and runs a scene when its tile is
 * confirmed. Running a scene starts a background thread that reads the scene's function entries
 * and the room and device tables, filters devices, and buckets the entries by device type into the
 * shared maps. sendPatternCMD then replays those maps as light, dimming, infrared and curtain
 * commands through ApiClient, pausing 500 ms between sends. A broadcast receiver and
 * onActivityResult keep the tile list in sync with added or updated scenes. The intercom tile
 * connects a camera through NativeCaller and opens TopPlayActivity once BridgeService reports
 * status 100.
 */
package com.elneria.tfzniot.ui.activity.contextual;

import android.os.Build;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.adapter.UsedAdapter;
import com.elneria.tfzniot.ui.widget.BonyConnBtn;
import com.elneria.tfzniot.ui.widget.SpacesItemDecoration2;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import hsl.p2pipcam.nativecaller.BridgeService;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.nativecaller.TopPlayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Registered with BridgeService as the device status listener only when the intercom tile is
 * tapped, so status callbacks arrive only after that tap.
 */
public class ContextualActivity extends BaseActivity implements DeviceStatusListener {
	RecyclerView mList = null;
	GridLayoutManager layoutManager;
	UsedAdapter mAdapter;
	/**
	 * Tiles shown by mAdapter; indexes 0 and 1 are always the two fixed tiles and user scenes
	 * start at index 2, which the click handlers and toAddPattern rely on.
	 */
	ArrayList<SceneInfo> mPatternInfos;
	/**
	 * Request code for AddPatternActivity, matched in onActivityResult.
	 */
	private static final int ADD_PATTERN_REQUEST_CODE = 16;
	private static final int UPDATE_PATTERN_INDEX = 17;
	/**
	 * Extra key under which a serialized SceneInfo arrives, both in the activity result and in the
	 * ADD_PATTERN broadcast.
	 */
	public static final String ADD_PATTERN_KEY = "add_pattern";
	public static final String PATTERN_SIZE = "pattern_size";
	public static final String ADD_PATTERN = "com.elneria.tfzniot.ui.addpattern";
	public static final String UPDATE_PATTERN = "com.elneria.tfzniot.ui.updatepattern";
	PatternReceiver receiver;
	/**
	 * Room id to the lights and dimmers the running scene sets; filled by excute and read by
	 * sendPatternCMD under the configMap lock.
	 */
	HashMap<Long, ArrayList<DevInfo>> configMap = new HashMap<Long, ArrayList<DevInfo>>();
	/**
	 * Room id to the scene's function entries, grouped from qryAssFuncScene; a room reaches
	 * configMap only if it has a key here.
	 */
	HashMap<Long, ArrayList<AssFuncScene>> lastConfigMap = new HashMap<Long, ArrayList<AssFuncScene>>();
	/**
	 * These per-type maps hold the scene entries by room for infrared and curtain devices; each is
	 * cleared at the start of every run and replayed in sendPatternCMD.
	 */
	HashMap<Long, ArrayList<AssFuncScene>> airConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();
	HashMap<Long, ArrayList<AssFuncScene>> tvConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();
	HashMap<Long, ArrayList<AssFuncScene>> curtainConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();
	HashMap<Long, ArrayList<AssFuncScene>> xiaomiConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();
	HashMap<Long, ArrayList<AssFuncScene>> customConFuncsMap = new HashMap<Long, ArrayList<AssFuncScene>>();
	private static final int CHECK_VERSION = 33;
	/**
	 * Intercom camera for this dev_key; looked up again on each onResume, and null makes the
	 * intercom tile show a not-found toast.
	 */
	DevInfo mCameraInfo = null;

	@Override
	public void initView() {
		setContentView(R.layout.contextual);
		handler = new MyHandler();
		mList = (RecyclerView) findViewById(R.id.contextual_list);
		mPatternInfos = new ArrayList<>();
		// The two fixed tiles are added before any database scenes so that they always sit at
		// positions 0 and 1.
		mPatternInfos.add(new SceneInfo("环境健康", "env_health", 0, application.dev_key));
		mPatternInfos.add(new SceneInfo("可视对讲", "ic_video_intercom", 0, application.dev_key));
		mAdapter = new UsedAdapter(ctx, mPatternInfos);
		// Three-column grid; the span lookup below widens some rows.
		layoutManager = new GridLayoutManager(this,3);
		mList.setLayoutManager(layoutManager);
		mList.setAdapter(mAdapter);
		mList.setItemAnimator(new DefaultItemAnimator());
		// Items whose view type is 4097 fill all three columns; every other type takes one cell.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int spanSize = 1;
				switch (mAdapter.getItemViewType(position)) {
					case 4097:
						spanSize = 3;
						break;
				}
				return spanSize;
			}
		});
		// Space of 5 dp between grid items, converted to pixels for this screen.
		SpacesItemDecoration2 decoration = new SpacesItemDecoration2(DensityUtil.dip2px(ctx,5));
		mList.addItemDecoration(decoration);
		mAdapter.setOnItemClickListener(new UsedAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Position 0 opens PM25Activity only after a key has been obtained (getDamKey
				// non-null and isGettedDamKey set); otherwise a toast asks the user to negotiate
				// first.
				if(position == 0){
					if(application.getDamKey() != null && application.isGettedDamKey) {
						startActivity(new Intent(ContextualActivity.this, PM25Activity.class));
					} else {
						showRightPopToast(topLayout, "请先协商", Color.GREEN);
					}
				} else if(position == 1){
					// Listener is set before the instance is created so that status callbacks for
					// the new userId reach receiveDeviceStatus.
					if(mCameraInfo != null) {
						BridgeService.setDeviceStatusListener(ContextualActivity.this);
						showProgressDialog("正在连接");
						// CreateInstance returns the native session id kept in application.userId;
						// a value of 0 or less means failure and the progress dialog is closed at
						// once.
						application.userId = NativeCaller.CreateInstance("admin", "", mCameraInfo.deviceIp, mCameraInfo.port, mCameraInfo.strDid, 1);
						if(application.userId > 0) {
							// Start is called off the UI thread; the progress dialog stays open
							// until PPPPMsgHandler gets a status other than 0.
							new Thread(){
								@Override
								public void run() {
									super.run();
									StartCameraPPPP();
								}
							}.start();
						} else {
							closeProgressDialog();
							showRightPopToast(topLayout, "可视对讲打开失败", Color.GREEN);
						}
					} else {
						showRightPopToast(topLayout, "沒有找到可视对讲", Color.GREEN);
					}
				} else {
					// Any position from 2 up is a user scene and needs confirmation before it
					// runs.
					showExcuteDialog(position);
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
				// The fixed tiles at 0 and 1 cannot be edited; long-pressing a user scene opens
				// the edit dialog.
				if(position > 1) {
					showEditDialog(mPatternInfos.get(position));
				}
			}
		});
		topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
		connectBtn = (BonyConnBtn) findViewById(R.id.bony_connect_btn);
		// The connect button works only while this activity is hosted inside HomeActivity, because
		// getParent is cast to it.
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((HomeActivity) ContextualActivity.this.getParent()).toConnect();
			}
		});
		RelativeLayout ivokaLayout = (RelativeLayout) findViewById(R.id.ivoka_layout);
		// Voice recording is started by a broadcast, not a direct call, so any registered receiver
		// of that action handles it.
		ivokaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("com.elneria.tfzniot.BEGIN_REC"));
			}
		});
	}

	@Override
	public void initData() {
		((HomeActivity)getParent()).toConnect(258);
		// Database scenes are appended after the two fixed tiles added in initView, so initView
		// must run first.
		ArrayList<SceneInfo> patterns = DBManager.getInstance().obtainSceneList(application.dev_key);
		if(patterns != null && patterns.size() > 0){
			mPatternInfos.addAll(patterns);
			mAdapter.notifyDataSetChanged();
		}
		// One receiver handles both the add action and the reload action; it is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ADD_PATTERN);
		filter.addAction(UPDATE_PATTERN);
		receiver = new PatternReceiver();
		// On API 33 and up a runtime receiver must declare its export flag; RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Icon follows the connection kind: connectType 4098 uses the connect_sucess drawable,
		// other types the inner one, and without a key the failed icon is shown.
		if(application.isGettedDamKey){
			if(Constants.getInstance().connectType == 4098){
				connectBtn.setIcon(R.drawable.connect_sucess);
			} else {
				connectBtn.setIcon(R.drawable.inner_connect_sucess);
			}
			if(application.isSecur) {
				connectBtn.setStatus("安防模式",Color.parseColor("#666666"));
			} else {
				connectBtn.setStatus("",Color.parseColor("#666666"));
			}
		} else {
			connectBtn.setIcon(R.drawable.connect_failed);
			connectBtn.setStatus("",Color.parseColor("#666666"));
		}
		// Clears every tile's selection flag so that a return to this screen shows no tile
		// highlighted.
		for(int i=0; i<mPatternInfos.size(); i++) {
			mPatternInfos.get(i).isChoose = false;
		}
		mAdapter.notifyDataSetChanged();
		// Re-read on each resume, so a camera added elsewhere is picked up without restarting the
		// activity.
		mCameraInfo = DBManager.getInstance().qryDevTopCamera(application.dev_key, "可视对讲");
	}

	/**
	 * The 100 ms pause comes before Start for the instance just created; the result id is only
	 * logged.
	 */
	private void StartCameraPPPP() {
		// Interruption or any other exception during the pause is ignored and Start still runs.
		try { Thread.sleep(100);} catch (Exception e) {}
		int startId = NativeCaller.Start(application.userId);
		Logg.e("SPOON", " startId =" + startId);
	}

	@Override
	public void receiveDeviceStatus(long userid, int status) {
		if (application.userId == userid) {
			Message msg = PPPPMsgHandler.obtainMessage(0, status, 0);
			PPPPMsgHandler.sendMessage(msg);
		}
	}

	/**
	 * For what 0, status 100 closes the dialog and opens TopPlayActivity, status 0 leaves the
	 * dialog showing, and any other status closes it; what 1 just closes the dialog.
	 */
	private Handler PPPPMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgType = msg.what;
			int msgParam = msg.arg1;
			switch (msgType) {
				case 0:
					switch (msgParam) {
						case 0: // 正在连接
							Logg.e("SPOON", "connecting");
							break;
						case 100: // 在线
							Logg.e("SPOON", "online");
							break;
						case 101:
							break;
						default:
							int resid = R.string.pppp_status_unknown;
							Logg.e("SPOON", getString(resid));
							break;
					}
					// Example: 0 then 100 keeps the dialog through the first status and opens
					// playback on the second; 0 then 101 closes the dialog with no playback.
					if (msgParam == 100) {
						closeProgressDialog();
						startActivity(new Intent(ContextualActivity.this, TopPlayActivity.class));
					} else if (msgParam != 100 && msgParam != 0) {
						closeProgressDialog();
					}
					break;
				case 1:
					closeProgressDialog();
					break;
				default:
			}
		}
	};

	/**
	 * On what 99999 it broadcasts a room update and then UPDATE_PATTERN, which makes
	 * PatternReceiver reload the scene list from the database.
	 */
	private Handler testHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 99999:
					Intent intent = new Intent();
					intent.setAction("com.elneria.tfzniot.ui.updateroom");
					sendBroadcast(intent);
					Intent intent2 = new Intent();
					intent2.setAction(UPDATE_PATTERN);
					sendBroadcast(intent2);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Passes the count of user scenes only, the list size minus the two fixed tiles; for example 5
	 * tiles gives 3.
	 */
	public void toAddPattern(View view){
		Bundle bundle = new Bundle();
		bundle.putInt(PATTERN_SIZE, (mPatternInfos.size()-2));
		jumpToPage(AddPatternActivity.class, bundle, true, ADD_PATTERN_REQUEST_CODE, false);
	}

	/**
	 * Builds the shared maps on a new thread and sends the commands from that same thread, so
	 * database reads and the 500 ms pauses stay off the UI thread.
	 */
	private void excute(final int position) {
		new Thread() {
			@Override
			public void run() {
				// All the maps are cleared and refilled under the configMap lock, so two runs
				// started close together cannot interleave their build and send steps.
				synchronized (configMap) {
				configMap.clear();
				lastConfigMap.clear();
				tvConFuncsMap.clear();
				airConFuncsMap.clear();
				curtainConFuncsMap.clear();
				xiaomiConFuncsMap.clear();
				customConFuncsMap.clear();
				// position is read from mPatternInfos inside the thread, so it must still point at
				// the same scene when the thread runs.
				ArrayList<AssFuncScene> contextuals = DBManager.getInstance().qryAssFuncScene(
						mPatternInfos.get(position).sceneId);
				// Groups the scene's entries by roomId, creating each room list on first sight.
				for (AssFuncScene cont : contextuals) {
					if (!lastConfigMap.containsKey(cont.roomId)) {
						ArrayList<AssFuncScene> devList = new ArrayList<>();
						lastConfigMap.put(cont.roomId, devList);
					}
					lastConfigMap.get(cont.roomId).add(cont);
				}
				// Every room for this dev_key is scanned, whether or not the scene touches it.
				ArrayList<RoomInfo> roomList = DBManager.getInstance().obtainRoomList(application.dev_key);
				for (RoomInfo room : roomList) {
					ArrayList<DevInfo> devList = DBManager.getInstance().obtainDevList(room.roomId);
					int i = 0;
					// Each remove is followed by i-- so that the element shifted into slot i is
					// not skipped.
					for (i = 0; i < devList.size(); i++) {
						DevInfo tempDev = devList.get(i);
						// Sensor types are never part of a scene and are removed first.
						if ("dev_GanYing".equals(tempDev.deviceType) ||
								"dev_WXWenShiDu".equals(tempDev.deviceType) ||
								"dev_JiaQuan".equals(tempDev.deviceType) ||
								"dev_GasSensor".equals(tempDev.deviceType) ||
								"dev_WXGasSensor".equals(tempDev.deviceType)) {
							devList.remove(tempDev);
							i--;
							continue;
						}
						// Lights, curtains and dimmers stay only if their study status is not "N".
						if ("dev_Light".equals(tempDev.deviceType) ||
								"dev_HotelLight".equals(tempDev.deviceType) ||
								"dev_Curtain".equals(tempDev.deviceType) ||
								"dev_WireLessCurtain".equals(tempDev.deviceType) ||
								"dev_DimmingLight".equals(tempDev.deviceType)) {
							// Example: a dev_Curtain with deviceStudyStatus "N" is dropped here;
							// any other value, null included, keeps it.
							if ("N".equals(tempDev.deviceStudyStatus)) {
								devList.remove(tempDev);
								i--;
								continue;
							}
						} else if ("dev_TV".equals(tempDev.deviceType) ||
								"dev_AirCondition".equals(tempDev.deviceType) ||
								"dev_XiaoMi".equals(tempDev.deviceType) ||
								"dev_Custom".equals(tempDev.deviceType)) {
							// Infrared-style devices stay only if at least one of their functions
							// has a non-empty stored value.
							ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(tempDev.deviceId);
							boolean isStudyed = false;
							for (FuncInfo func : funcs) {
								if (!StringUtils.isEmpty(func.funcStorageVal)) {
									isStudyed = true;
									break;
								}
							}
							if (!isStudyed) {
								devList.remove(tempDev);
								i--;
							}
						} else {
							// Device types not named above are dropped.
							devList.remove(tempDev);
							i--;
							continue;
						}
					}
					// Rooms with no usable devices are skipped, so they never enter configMap.
					if (devList.size() > 0) {
						Logg.e("SPOON", " devList.size() = " + devList.size());
						Logg.e("SPOON", " room.roomId = " + room.roomId);
						// Holds this room's final device list, stored into configMap only when the
						// scene has entries for the room.
						ArrayList<DevInfo> mRoomDevInfos = new ArrayList<>();
						// Without scene entries for the room nothing below runs and the room is
						// not added to configMap.
						if (lastConfigMap.containsKey(room.roomId)) {
							ArrayList<AssFuncScene> mContextuals = lastConfigMap.get(room.roomId);
							Logg.e("SPOON", " mContextuals.size() = " + mContextuals.size());
							for (i = 0; i < devList.size(); i++) {
								DevInfo dev = devList.get(i);
								// A light the scene does not reference is removed; one it
								// references takes isRunning from the first matching entry's
								// function, true only for the func type "light_on".
								if ("dev_Light".equals(dev.deviceType) ||
										"dev_HotelLight".equals(dev.deviceType)) {
									boolean isAddPattern = false;
									for (AssFuncScene con : mContextuals) {
										if (dev.deviceId == con.deviceId) {
											isAddPattern = true;
											FuncInfo func = DBManager.getInstance().qryFuncById(con.funcId);
											if ("light_on".equals(func.funcType)) {
												dev.isRunning = true;
											} else {
												dev.isRunning = false;
											}
											Logg.e("SPOON", " dev.isRunning = " + dev.isRunning);
											break;
										}
									}
									if(!isAddPattern){
										devList.remove(i);
										i--;
									}
								} else if ("dev_DimmingLight".equals(dev.deviceType)) {
									// Dimmers follow the same rule as lights, but the first
									// matching entry's stored value is parsed as the brightness in
									// dev.progress.
									boolean isAddPattern = false;
									for (AssFuncScene con : mContextuals) {
										if (dev.deviceId == con.deviceId) {
											isAddPattern = true;
											FuncInfo func = DBManager.getInstance().qryFuncById(con.funcId);
											if (!TextUtils.isEmpty(func.funcStorageVal)) {
												// An empty stored value leaves dev.progress as it
												// was, so a value from an earlier run on the same
												// object can remain.
												dev.progress = Integer.parseInt(func.funcStorageVal);
											}
											Logg.e("SPOON", " dev.progress = " + dev.progress);
											break;
										}
									}
									if(!isAddPattern){
										devList.remove(i);
										i--;
									}
								}
							}
							// Entries for air conditioners, TVs, curtains, XiaoMi and custom
							// devices go to their type maps keyed by this room; entries for lights
							// and dimmers go to none of them.
							for (AssFuncScene conFunc : mContextuals) {
								DevInfo devInfo = DBManager.getInstance().qryDevInfo(conFunc.deviceId);
								// Entries whose device is no longer in the database are skipped.
								if(devInfo != null) {
									if ("dev_AirCondition".equals(devInfo.deviceType)) {
										if (!airConFuncsMap.containsKey(room.roomId)) {
											airConFuncsMap.put(room.roomId, new ArrayList<AssFuncScene>());
										}
										airConFuncsMap.get(room.roomId).add(conFunc);
									} else if ("dev_TV".equals(devInfo.deviceType)) {
										if (!tvConFuncsMap.containsKey(room.roomId)) {
											tvConFuncsMap.put(room.roomId, new ArrayList<AssFuncScene>());
										}
										tvConFuncsMap.get(room.roomId).add(conFunc);
									} else if ("dev_Curtain".equals(devInfo.deviceType) ||
											"dev_WireLessCurtain".equals(devInfo.deviceType)) {
										if (!curtainConFuncsMap.containsKey(room.roomId)) {
											curtainConFuncsMap.put(room.roomId, new ArrayList<AssFuncScene>());
										}
										curtainConFuncsMap.get(room.roomId).add(conFunc);
									} else if ("dev_XiaoMi".equals(devInfo.deviceType)) {
										if (!xiaomiConFuncsMap.containsKey(room.roomId)) {
											xiaomiConFuncsMap.put(room.roomId, new ArrayList<AssFuncScene>());
										}
										xiaomiConFuncsMap.get(room.roomId).add(conFunc);
									} else if ("dev_Custom".equals(devInfo.deviceType)) {
										if (!customConFuncsMap.containsKey(room.roomId)) {
											customConFuncsMap.put(room.roomId, new ArrayList<AssFuncScene>());
										}
										customConFuncsMap.get(room.roomId).add(conFunc);
									}
								}
							}
						}
						// Curtains and infrared devices that passed the filter also stay in this
						// list, but sendPatternCMD takes only lights and dimmers from configMap.
						mRoomDevInfos.addAll(devList);
						if (lastConfigMap.containsKey(room.roomId)) {
							configMap.put(room.roomId, mRoomDevInfos);
						}
					}
				}

				// Sending happens inside the lock, on this worker thread, after all maps are
				// complete.
				sendPatternCMD();
				}
			}
		}.start();
	}

	/**
	 * Sends an 8-slot dimming command to one device code, using the net host and port when
	 * connectType is 4098 and the local host and port otherwise; nothing is sent without a key.
	 */
	public void sendOperatorCmd(final String deviceId, final String[] value, final String ip) {
			if(application.getDamKey() != null) {
				if(Constants.getInstance().connectType == 4098){
					ApiClient.innerDimmingOperatorAllCmdReq(
							handler,
							39321,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk, deviceId, value,ip);
				} else {
					ApiClient.innerDimmingOperatorAllCmdReq(
							handler,
							39321,
							application.host,
							application.remoteport,
							application.hostport,
							zk, deviceId, value,ip);
				}
			}
	}

	/**
	 * Sends in a fixed order: on/off lights, dimmers, TVs, air conditioners, XiaoMi, custom
	 * devices, then curtains, with 500 ms after each command. It must run on a worker thread
	 * because of these pauses.
	 */
	public void sendPatternCMD() {
		Set<Long> keys = configMap.keySet();
		Iterator<Long> it = keys.iterator();
		ArrayList<DevInfo> lightCon = new ArrayList<>();
		ArrayList<DevInfo> dimmingCon = new ArrayList<>();
		// Collects lights and dimmers from every room into two flat lists.
		while (it.hasNext()) {
			long key = it.next();
			ArrayList<DevInfo> devList = configMap.get(key);
			for (DevInfo dev : devList) {
				if ("dev_Light".equals(dev.deviceType) ||
						"dev_HotelLight".equals(dev.deviceType)) {
					lightCon.add(dev);
					Logg.e("SPOON", dev.deviceName + "  =dev.name ");
				} else if ("dev_DimmingLight".equals(dev.deviceType)) {
					dimmingCon.add(dev);
				}
			}
		}

		// Lights are regrouped by deviceCode so that one command covers all channels of a single
		// controller.
		HashMap<String, ArrayList<DevInfo>> devCodeMaps = new HashMap<>();
		for (DevInfo info : lightCon) {
			if (!devCodeMaps.containsKey(info.deviceCode)) {
				devCodeMaps.put(info.deviceCode, new ArrayList<DevInfo>());
			}
			devCodeMaps.get(info.deviceCode).add(info);
		}
		Set<String> strKeys = devCodeMaps.keySet();
		Iterator<String> strIt = strKeys.iterator();
		String key;
		ArrayList<DevInfo> lightCon1;
		while (strIt.hasNext()) {
			key = strIt.next();
			lightCon1 = devCodeMaps.get(key);
			// Slot n-1 is channel n; "2" leaves a channel as it is, "1" turns it on and "0" turns
			// it off. Example: running route 3 and stopped route 5 give 2,2,1,2,0,2,2,2.
			String value[] = new String[]{"2", "2", "2", "2", "2", "2", "2", "2"};
			String ip = null;
			for (DevInfo dev : lightCon1) {
				// The first device in the group with an address supplies the IP for the whole
				// group.
				if(StringUtils.isEmpty(ip)){
					ip = dev.deviceIp;
				}
				// deviceRouteIndex is parsed as decimal and must be 1 to 8 to fit the array.
				if (dev.isRunning) {
					value[Integer.parseInt(dev.deviceRouteIndex) - 1] = String.valueOf(1);
				} else {
					value[Integer.parseInt(dev.deviceRouteIndex) - 1] = String.valueOf(0);
				}
				Logg.e("SPOON", dev.deviceName + "  ||||=dev.name ");
			}
			// One command per device code, then a 500 ms pause before the next group.
			conPressLightKeylogic(key, value, ip);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Dimmers are grouped by deviceCode in the same way as lights.
		HashMap<String, ArrayList<DevInfo>> dimmingDevCodeMaps = new HashMap<>();
		for (DevInfo info1 : dimmingCon) {
			if (!dimmingDevCodeMaps.containsKey(info1.deviceCode)) {
				dimmingDevCodeMaps.put(info1.deviceCode, new ArrayList<DevInfo>());
			}
			dimmingDevCodeMaps.get(info1.deviceCode).add(info1);
		}
		strIt = dimmingDevCodeMaps.keySet().iterator();
		while (strIt.hasNext()) {
			key = strIt.next();
			ArrayList<DevInfo> dimmingCon1 = dimmingDevCodeMaps.get(key);
			// Slots a dimmer does not set stay "255".
			String value[] = new String[]{"255", "255", "255", "255", "255", "255", "255", "255"};
			String ip = null;
			for(DevInfo dev : dimmingCon1) {
				if(StringUtils.isEmpty(ip)){
					ip = dev.deviceIp;
				}
				// Only brightness above -1 is sent; a dimmer with a negative progress keeps "255"
				// in its slot.
				if (dev.progress > -1) {
					String cmd = null;
					Logg.e("BaseActivity", "progress :" + dev.progress);
					// Brightness is sent as three digits: 7 becomes "007", 45 becomes "045", and
					// 100 becomes "100".
					if (dev.progress >= 10 && dev.progress < 100) {
						cmd = "0" + dev.progress;
					} else if (dev.progress < 10) {
						cmd = "00" + dev.progress;
					} else if (dev.progress == 100) {
						cmd = "100";
					}
					Logg.e("BaseActivity", "progress :end " + cmd);
					// Here deviceRouteIndex is parsed as hexadecimal, unlike the decimal parse
					// used for lights, and values outside 1 to 8 are ignored.
					int pos = Integer.parseInt(dev.deviceRouteIndex, 16);
					if (pos >= 1 && pos <= 8) {
						value[pos - 1] = cmd;
					}
				}
			}
			// The deviceCode key is passed as the device id of the dimming command.
			sendOperatorCmd(key, value, ip);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Each infrared entry is sent alone, so a room with three TV entries produces three
		// commands 1.5 seconds apart in total.
		it = tvConFuncsMap.keySet().iterator();
		while (it.hasNext()) {
			long roomId = it.next();
			ArrayList<AssFuncScene> conFuncs = tvConFuncsMap.get(roomId);
			for (AssFuncScene afs : conFuncs) {
				conPressInfraredKeylogic(afs.deviceId, afs.funcId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		it = airConFuncsMap.keySet().iterator();
		while (it.hasNext()) {
			long roomId = it.next();
			ArrayList<AssFuncScene> conFuncs = airConFuncsMap.get(roomId);
			for (AssFuncScene afs : conFuncs) {
				conPressInfraredKeylogic(afs.deviceId, afs.funcId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		it = xiaomiConFuncsMap.keySet().iterator();
		while (it.hasNext()) {
			long roomId = it.next();
			ArrayList<AssFuncScene> xiaomiFuncs = xiaomiConFuncsMap.get(roomId);
			for (AssFuncScene afs : xiaomiFuncs) {
				conPressInfraredKeylogic(afs.deviceId, afs.funcId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		it = customConFuncsMap.keySet().iterator();
		while (it.hasNext()) {
			long roomId = it.next();
			ArrayList<AssFuncScene> customFuncs = customConFuncsMap.get(roomId);
			for (AssFuncScene afs : customFuncs) {
				conPressInfraredKeylogic(afs.deviceId, afs.funcId);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Curtains use the light command on two adjacent channels: route r sets slot r-1 and slot
		// r, so r must be from 1 to 7.
		it = curtainConFuncsMap.keySet().iterator();
		while (it.hasNext()) {
			long curKey = it.next();
			ArrayList<AssFuncScene> curFuncList = curtainConFuncsMap.get(curKey);
			for (AssFuncScene afs : curFuncList) {
				DevInfo devInfo = DBManager.getInstance().qryDevInfo(afs.deviceId);
				FuncInfo func = DBManager.getInstance().qryFuncById(afs.funcId);
				// funcCode 1 gives r-1 = 0 and r = 1, code 2 gives 0 and 0, and code 3 gives 1 and
				// 0; any other code sends nothing but still pauses.
				switch (func.funcCode) {
					// Example for route 3 and code 1: slots 2 and 3 become "0" and "1", so the
					// command is 2,2,0,1,2,2,2,2.
					case 1:
						String value[] = new String[]{"2", "2", "2", "2", "2", "2", "2", "2"};
						value[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String.valueOf(0);
						value[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(1);
						conPressLightKeylogic(devInfo.deviceCode, value, devInfo.deviceIp);
						break;
					case 2:
						String value1[] = new String[]{"2", "2", "2", "2", "2", "2", "2", "2"};
						value1[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String.valueOf(0);
						value1[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
						conPressLightKeylogic(devInfo.deviceCode, value1, devInfo.deviceIp);
						break;
					case 3:
						String value2[] = new String[]{"2", "2", "2", "2", "2", "2", "2", "2"};
						value2[Integer.parseInt(devInfo.deviceRouteIndex) - 1] = String.valueOf(1);
						value2[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
						conPressLightKeylogic(devInfo.deviceCode, value2, devInfo.deviceIp);
						break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends an 8-slot on/off array for one device code, routing by connectType as in
	 * sendOperatorCmd; nothing is sent without a key.
	 */
	private void conPressLightKeylogic(final String deviceId, final String[] value, final String ip) {
		if(application.getDamKey() != null) {
			if(Constants.getInstance().connectType == 4098){
				ApiClient.innerLightOperatorAllCmd(
						handler,
						39321,
						application.netHost,
						application.netRemoteport,
						application.hostport,
						zk, deviceId, value, ip);
			} else {
				ApiClient.innerLightOperatorAllCmd(
						handler,
						39321,
						application.host,
						application.remoteport,
						application.hostport,
						zk, deviceId, value, ip);
			}
		}
	}

	/**
	 * Looks up the function by id and sends its stored infrared value; functions that are missing
	 * or have no stored value are skipped quietly.
	 */
	private void conPressInfraredKeylogic(final long devId, final long funcId) {
		if(application.getDamKey() != null) {
			FuncInfo func = DBManager.getInstance().qryFuncById(funcId);
			if(func != null && !StringUtils.isEmpty(func.funcStorageVal)) {
				// connectType 4098 selects the net host and port, and any other value selects the
				// local host and port.
				if (Constants.getInstance().connectType == 4098) {
					ApiClient.innerIROperator(
							handler,
							39320,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk, func, null);
				} else {
					ApiClient.innerIROperator(
							handler,
							39320,
							application.host,
							application.remoteport,
							application.hostport,
							zk, func, null);
				}
			}
		}
	}

	/**
	 * 执行情景模式的提示框
	 *
	 * @param position
	 */
	private void showExcuteDialog(final int position) {
		// Reuses the password dialog layout with its input hidden, so only the title, the question
		// and two buttons show.
		View view = LayoutInflater.from(ContextualActivity.this).inflate(R.layout.com_pwd_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);
		TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
		pwdEdit.setVisibility(View.GONE);
		titleText.setText("提示");
		tipText.setText("确认执行情景模式:'" + mPatternInfos.get(position).sceneName + "'么?");
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setText("执行");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the run starts; excute only starts a thread, so
				// later failures happen on that thread, outside this try.
				try {
					closeDialog();
					excute(position);
				} catch (Exception e) {
				}
			}
		});
		dialog = new Dialog(ContextualActivity.this, R.style.dialog);
		// Width is 80 percent of the stored screenWidth preference and height is 200 dp.
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 编辑界面的提示框
	 *
	 * @param pattern
	 */
	@SuppressWarnings("deprecation")
	private void showEditDialog(final SceneInfo pattern) {
		// Offers rename or close for one scene; the rename button closes this dialog before
		// opening the name dialog, because both share the dialog field.
		View view = LayoutInflater.from(ContextualActivity.this).inflate(R.layout.dev_edit_dialog, null);
		// 找各控件
		Button editNameBtn = (Button) view.findViewById(R.id.edit_name_btn);
		editNameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				showModifyNameDialog(pattern);
			}
		});
		Button delBtn = (Button) view.findViewById(R.id.del_btn);
		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		// Height wraps the content, unlike the fixed 200 dp of the other two dialogs.
		dialog = new Dialog(ContextualActivity.this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 修改名字弹出框
	 *
	 * @param pattern
	 */
	@SuppressWarnings("deprecation")
	private void showModifyNameDialog(final SceneInfo pattern) {
		View view = LayoutInflater.from(ContextualActivity.this).inflate(R.layout.modify_name_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);
		final TextView nameEdit = (TextView) view.findViewById(R.id.name_edit);
		titleText.setText("修改该模式名称");
		tipText.setText("请输入设备名称");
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
				// Blank or whitespace-only input keeps the dialog open and changes nothing;
				// otherwise the trimmed name updates the tile and is saved with updateSceneName.
				if (!StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
					closeDialog();
					pattern.sceneName = nameEdit.getText().toString().trim();
					mAdapter.notifyDataSetChanged();
					DBManager.getInstance().updateSceneName(pattern);
				}
			}
		});
		dialog = new Dialog(ContextualActivity.this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ADD_PATTERN_REQUEST_CODE:
				// Only result code 10001 with a SceneInfo under ADD_PATTERN_KEY appends a tile;
				// any other result leaves the list unchanged.
				if (resultCode == 10001 && data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null && bundle.containsKey(ADD_PATTERN_KEY)) {
						mPatternInfos.add((SceneInfo) bundle.getSerializable(ADD_PATTERN_KEY));
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
		}
	}

	/**
	 * Runs the shared handling from CommonHandler first; what 0 then closes the progress dialog.
	 */
	class MyHandler extends BaseActivity.CommonHandler {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			msg.getData();
			switch (msg.what) {
				case 0:
					closeMyProgressDialog();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through confirmExit instead of finishing this activity directly.
		confirmExit();
	}

	/**
	 * Registered in initData and removed in onDestroy; its callbacks run on the main thread, so it
	 * can change mPatternInfos and the adapter directly.
	 */
	protected class PatternReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The add action appends one scene without reading the database; it has no duplicate
			// check, so the same scene broadcast twice appears twice.
			if (action.equals(ADD_PATTERN)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.containsKey(ADD_PATTERN_KEY)) {
					mPatternInfos.add((SceneInfo) bundle.getSerializable(ADD_PATTERN_KEY));
					mAdapter.notifyDataSetChanged();
				}
			} else if (action.equals(UPDATE_PATTERN)) {
				// The update action rebuilds the whole list: the two fixed tiles first, then every
				// scene from the database, which keeps user scenes starting at index 2.
				ArrayList<SceneInfo> patterns = DBManager.getInstance().obtainSceneList(application.dev_key);
				mPatternInfos.clear();
				mPatternInfos.add(new SceneInfo("环境健康", "env_health", 0, application.dev_key));
				mPatternInfos.add(new SceneInfo("可视对讲", "ic_video_intercom", 0, application.dev_key));
				if(patterns != null && patterns.size() > 0){
					mPatternInfos.addAll(patterns);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData.
		unregisterReceiver(receiver);
	}
}

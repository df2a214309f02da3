/*
 * Lets the user choose, room by room, which devices belong to a stored scene and what each should
 * do, then either send those actions to the hardware at once or save them back to the database.
 * initData reads the scene's stored device-function links and cuts each room's devices down to the
 * ones that can be configured. It builds one card per room, with a device list and a cover that
 * shows whether the room is included. Included rooms live in configMap. Lights keep their choice
 * in DevInfo flags, while infrared and curtain devices keep theirs in per-type maps keyed by room
 * id and then device id; these maps are filled at load time and replaced by onActivityResult when
 * a control panel returns. exper sends the selection on a background thread with half-second
 * pauses, and toSaveContextual rewrites the scene's links in the database and finishes.
 */
package com.elneria.tfzniot.ui.activity.contextual;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.elneria.tfzniot.ui.activity.control.AirConditionRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.CurtainRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.CustomRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.MilletBoxRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.TVRCPanelActivity;
import com.elneria.tfzniot.ui.adapter.PatternDevAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ContextualConfigActivity extends BaseActivity {
	public static final String TAG = "ContextualConfigActivity";
	/**
	 * Request codes passed to jumpToPage when a device panel is opened; onActivityResult matches
	 * them to decide which per-type map the returned list belongs in.
	 */
	public static final int 
		TV_REQ_CODE = 0x1000,// 电视机
		AIR_REQ_CODE = 0x1001,// 空调
		CURTAIN_REQ_CODE = 0x1002,// 电动窗帘
		CUSTOM_REQ_CODE = 0x1003,//自定义
		XIAOMI_BOX_REQ_CODE = 0x1004;//小米机顶盒
	/**
	 * Returns the live map itself, so any change a caller makes alters which rooms exper and
	 * toSaveContextual treat as included.
	 */
	public ConcurrentHashMap<Long, ArrayList<DevInfo>> getConfigMap() {
		return configMap;
	}

	/**
	 * Room id mapped to that room's shown device list; a key is present exactly while the room's
	 * cover is hidden. The value is the same list object the room's adapter displays, so flags
	 * toggled in the UI are what exper and toSaveContextual read.
	 */
	ConcurrentHashMap<Long, ArrayList<DevInfo>> configMap = new ConcurrentHashMap<Long, ArrayList<DevInfo>>();
	/**
	 * The scene's previously stored links, grouped by room id. It is filled once in initData and
	 * only used to pick each room's starting cover state and to restore earlier choices.
	 */
	ConcurrentHashMap<Long, ArrayList<AssFuncScene>> lastConfigMap = new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>();
	
	/**
	 * Each per-type map nests room id, then device id, then a list of links. exper and
	 * toSaveContextual only ever use the first element of each list, and they skip rooms that are
	 * not currently in configMap even though their entries stay here.
	 */
	ConcurrentHashMap<Long, ConcurrentHashMap<Long, ArrayList<AssFuncScene>>> airConFuncsMap = new ConcurrentHashMap<Long, ConcurrentHashMap<Long,ArrayList<AssFuncScene>>>(); 
	ConcurrentHashMap<Long, ConcurrentHashMap<Long, ArrayList<AssFuncScene>>> tvConFuncsMap = new ConcurrentHashMap<Long, ConcurrentHashMap<Long,ArrayList<AssFuncScene>>>();
	ConcurrentHashMap<Long, ConcurrentHashMap<Long, ArrayList<AssFuncScene>>> curtainConFuncsMap = new ConcurrentHashMap<Long, ConcurrentHashMap<Long,ArrayList<AssFuncScene>>>();
	ConcurrentHashMap<Long, ConcurrentHashMap<Long, ArrayList<AssFuncScene>>> customConFuncsMap = new ConcurrentHashMap<Long, ConcurrentHashMap<Long,ArrayList<AssFuncScene>>>();
	ConcurrentHashMap<Long, ConcurrentHashMap<Long, ArrayList<AssFuncScene>>> xiaomiConFuncsMap = new ConcurrentHashMap<Long, ConcurrentHashMap<Long,ArrayList<AssFuncScene>>>();

	
	RelativeLayout mTopLayout;
	LinearLayout mSourceContainer;
	
	TextView patterNameText;

	@Override
	public void initView() {
		
		// The layout must be set before any findViewById call, or those lookups have nothing to
		// search.
		setContentView(R.layout.pattern_source);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
		mSourceContainer = (LinearLayout) findViewById(R.id.pattern_source_container);
		
		patterNameText = (TextView) findViewById(R.id.patter_name);
		
		// The handler must exist before initData runs, because initData hands it to every room's
		// adapter, and the command calls post their replies to it.
		handler = new MyHandler();
	}
	
	/**
	 * The scene being edited, read from the intent extras. Its sceneId keys both the query of
	 * stored links and the delete-then-save in toSaveContextual.
	 */
	SceneInfo pattern;
	@Override
	public void initData() {
		// Without extras, lastConfigMap stays empty, so every room starts covered and no earlier
		// choice is restored.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			pattern = (SceneInfo) bundle.getSerializable("pattern");
			
			patterNameText.setText(pattern.sceneName);
			
			// Groups the stored links by room: the first link seen for a room creates its list,
			// and later links for that room are appended to it.
			ArrayList<AssFuncScene> contextuals = DBManager.getInstance().qryAssFuncScene(pattern.sceneId);
			for (AssFuncScene cont : contextuals) {
				if (!lastConfigMap .containsKey(cont.roomId)) {
					ArrayList<AssFuncScene> devList = new ArrayList<AssFuncScene>();
					lastConfigMap.put(cont.roomId, devList);
				}
				lastConfigMap.get(cont.roomId).add(cont);
			}
		}
		
		// 获取所有的房间信息
		for (RoomInfo room : DBManager.getInstance().obtainRoomList(application.dev_key)) {
			ArrayList<DevInfo> devList = DBManager.getInstance().obtainDevList(room.roomId);
			// 过滤
			for (int i = 0; i < devList.size(); i++) {
				DevInfo tempDev = devList.get(i);
				// These sensor types are always dropped, since no scene action is built for them
				// anywhere in this activity.
				if ("dev_GanYing".equals(tempDev.deviceType) 
						|| "dev_WXWenShiDu".equals(tempDev.deviceType)
						|| "dev_GasSensor".equals(tempDev.deviceType)
						|| "dev_WXGasSensor".equals(tempDev.deviceType)
						|| "dev_JiaQuan".equals(tempDev.deviceType)) {
					devList.remove(tempDev);
					i--;
				} else if ("dev_Light".equals(tempDev.deviceType) 
						|| "dev_HotelLight".equals(tempDev.deviceType)) {
					// Lights are kept unless deviceStudyStatus is exactly "N"; a null or any other
					// value keeps them.
					if ("N".equals(tempDev.deviceStudyStatus)) {
						devList.remove(tempDev);
						i--;
					}
				} else if ("dev_TV".equals(tempDev.deviceType) 
						|| "dev_AirCondition".equals(tempDev.deviceType)
						|| "dev_Custom".equals(tempDev.deviceType)
						|| "dev_XiaoMi".equals(tempDev.deviceType)) {
					// An infrared device stays only if at least one of its functions has a
					// non-empty funcStorageVal. A device with no functions at all is dropped.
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
				} else if ("dev_Curtain".equals(tempDev.deviceType) 
						|| "dev_WireLessCurtain".equals(tempDev.deviceType)) {
					// Curtains follow the same "N" rule as lights.
					if ("N".equals(tempDev.deviceStudyStatus)) {
						devList.remove(tempDev);
						i--;
					}
				} else {
					// Any type not named above is removed, so only lights, curtains and the four
					// infrared types reach the cards.
					devList.remove(tempDev);
					i--;
				}
			}
			
			// 添加至当室列表中
			if (devList.size() > 0) {
				View patternView = LayoutInflater.from(ctx).inflate(R.layout.pattern_source_item, null);
				TextView roomName = (TextView) patternView.findViewById(R.id.room_name);
				roomName.setText(room.roomName);
				ListView devListView = (ListView) patternView.findViewById(R.id.dev_list);
				
				final View coverLayout = (View) patternView.findViewById(R.id.pattern_item_cover);
				LinearLayout chooseLayout = (LinearLayout) patternView.findViewById(R.id.choose_layout);
				
				// 对于以前配置过的情景模式，加载该位置
				final ArrayList<DevInfo> mRoomDevInfos = new ArrayList<DevInfo>();
				
				if (lastConfigMap.containsKey(room.roomId)) {
					ArrayList<AssFuncScene> mContextuals = lastConfigMap.get(room.roomId);
					for (DevInfo dev : devList) {
						if ("dev_Light".equals(dev.deviceType) 
								|| "dev_HotelLight".equals(dev.deviceType)) {
							// Cleared first so that only lights with a stored link in this room
							// end up marked as added.
							dev.isAddtoPattern = false;
							for (AssFuncScene con : mContextuals) {
								// The first stored link for this device decides the state:
								// isRunning is true only when that link's function type is
								// "light_on", and false for any other type.
								if (dev.deviceId == con.deviceId) {
									dev.isAddtoPattern = true;
									FuncInfo funcInfo = DBManager.getInstance().qryFuncById(con.funcId);
									if ("light_on".equals(funcInfo.funcType)) {
										dev.isRunning = true;
									} else {
										dev.isRunning = false;
									}
									break;
								}
							}
						} else if ("dev_TV".equals(dev.deviceType)) {
							// For infrared and curtain devices, the first stored link for the
							// device replaces whatever its list held. The break means only one
							// link per device is restored, even if several were stored.
							for (AssFuncScene con : mContextuals) {
								if (dev.deviceId == con.deviceId) {
									if (!tvConFuncsMap.containsKey(con.roomId)) {
										tvConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
									}
									if (!tvConFuncsMap.get(con.roomId).containsKey(con.deviceId)) {
										tvConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<AssFuncScene>());
									}
									tvConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									tvConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						} else if ("dev_AirCondition".equals(dev.deviceType)) {
							for (AssFuncScene con : mContextuals) {
								if (dev.deviceId == con.deviceId) {
									if (!airConFuncsMap.containsKey(con.roomId)) {
										airConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
									}
									if (!airConFuncsMap.get(con.roomId).containsKey(con.deviceId)) {
										airConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<AssFuncScene>());
									}
									airConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									airConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						} else if ("dev_Custom".equals(dev.deviceType)) {
							for (AssFuncScene con : mContextuals) {
								if (dev.deviceId == con.deviceId) {
									if (!customConFuncsMap.containsKey(con.roomId)) {
										customConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
									}
									if (!customConFuncsMap.get(con.roomId).containsKey(con.deviceId)) {
										customConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<AssFuncScene>());
									}
									Logg.d(TAG, "con.roomId = "+con.roomId+" , con.deviceId =  "+con.deviceId);
									customConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									customConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						} else if ("dev_XiaoMi".equals(dev.deviceType)) {
							for (AssFuncScene con : mContextuals) {
								if (dev.deviceId == con.deviceId) {
									if (!xiaomiConFuncsMap.containsKey(con.roomId)) {
										xiaomiConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
									}
									if (!xiaomiConFuncsMap.get(con.roomId).containsKey(con.deviceId)) {
										xiaomiConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<AssFuncScene>());
									}
									xiaomiConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									xiaomiConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						} else if ("dev_Curtain".equals(dev.deviceType) 
								|| "dev_WireLessCurtain".equals(dev.deviceType)) {
							for (AssFuncScene con : mContextuals) {
								if (dev.deviceId == con.deviceId) {
									if (!curtainConFuncsMap.containsKey(con.roomId)) {
										curtainConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
									}
									if (!curtainConFuncsMap.get(con.roomId).containsKey(con.deviceId)) {
										curtainConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<AssFuncScene>());
									}
									curtainConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									curtainConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						}
					}
				}
				// Copied only after the restore above, so the flags set on the DevInfo objects are
				// already in place when the adapter first draws them.
				mRoomDevInfos.addAll(devList);
				 
				
				final PatternDevAdapter adapter = new PatternDevAdapter(ContextualConfigActivity.this, mRoomDevInfos , handler);
				devListView.setAdapter(adapter);
				
				devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
						// Taps only take effect while the room is in configMap, so a covered room
						// ignores them. The function list is queried on every tap, although only
						// the infrared branches use it.
						DevInfo dev = mRoomDevInfos.get(position);
						if (configMap.containsKey(dev.roomId)) {
							Bundle bundle = new Bundle();
							ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(dev.deviceId);
							if ("dev_TV".equals(dev.deviceType)) {
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if (!StringUtils.isEmpty(func.funcStorageVal)) {
										isStudyed = true;
										break;
									}
								}
								// The panel opens only if the device still has a learned function.
								// It receives the device, the scene and isEditPattern=true, and
								// its result comes back through onActivityResult under
								// TV_REQ_CODE.
								if (isStudyed) {
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern", pattern);
									bundle.putBoolean("isEditPattern", true);// 针对情景模式的操作
									jumpToPage(TVRCPanelActivity.class, bundle, true , TV_REQ_CODE, false);
								}
								
							} else if ("dev_AirCondition".equals(dev.deviceType)) {
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if (!StringUtils.isEmpty(func.funcStorageVal)) {
										isStudyed = true;
										break;
									}
								}
								if (isStudyed) {
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern", pattern);
									bundle.putBoolean("isEditPattern", true);// 针对情景模式的操作
									jumpToPage(AirConditionRCPanelActivity.class, bundle, true , AIR_REQ_CODE , false);
								}
							}  else if ("dev_Custom".equals(dev.deviceType)) {
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if (!StringUtils.isEmpty(func.funcStorageVal)) {
										isStudyed = true;
										break;
									}
								}
								if (isStudyed) {
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern", pattern);
									bundle.putBoolean("isEditPattern", true);// 针对情景模式的操作
									jumpToPage(CustomRCPanelActivity.class, bundle, true , CUSTOM_REQ_CODE , false);
								}
							} else if ("dev_Curtain".equals(dev.deviceType) 
									|| "dev_WireLessCurtain".equals(dev.deviceType)) {
								// Curtains open their panel without the learned-function check
								// that the infrared types need.
								bundle.putSerializable("dev_info", dev);
								bundle.putSerializable("pattern", pattern);
								bundle.putBoolean("isEditPattern", true);// 针对情景模式的操作
								jumpToPage(CurtainRCPanelActivity.class, bundle,true, CURTAIN_REQ_CODE , false);
								
							} else if ("dev_Light".equals(dev.deviceType) 
									|| "dev_HotelLight".equals(dev.deviceType)) {
								// A tap on a light only flips whether it is in the scene; the
								// on/off choice in isRunning is left as it is, and the adapter is
								// refreshed to show the new state.
								if (dev.isAddtoPattern) {
									dev.isAddtoPattern = false;
								} else {
									dev.isAddtoPattern = true;
								}
								adapter.notifyDataSetChanged();
							} else if ("dev_XiaoMi".equals(dev.deviceType)) {
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if (!StringUtils.isEmpty(func.funcStorageVal)) {
										isStudyed = true;
										break;
									}
								}
								if (isStudyed) {
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern", pattern);
									bundle.putBoolean("isEditPattern", true);// 针对情景模式的操作
									jumpToPage(MilletBoxRCPanelActivity.class, bundle, true , XIAOMI_BOX_REQ_CODE , false);
								}
							}
						}
					}
				});
				
				// Toggles the room's cover. Hiding it puts the room's shared list into configMap,
				// and showing it removes the key. Because the same list object comes back when the
				// room is re-included, per-device flags and per-type map entries survive a toggle
				// off and on.
				chooseLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (coverLayout.getVisibility() == View.VISIBLE) {
							coverLayout.setVisibility(View.INVISIBLE);
							if (!configMap.containsKey(room.roomId)) {
								configMap.put(room.roomId, mRoomDevInfos);
							}
						} else {
							coverLayout.setVisibility(View.VISIBLE);
							if (configMap.containsKey(room.roomId)) {
								configMap.remove(room.roomId);
							}
						}
					}
				});
				// Starting state: rooms that had stored links begin included and uncovered, and
				// all others begin covered and excluded.
				if (lastConfigMap.containsKey(room.roomId)) {
					coverLayout.setVisibility(View.INVISIBLE);
					configMap.put(room.roomId, mRoomDevInfos);
				} else {
					coverLayout.setVisibility(View.VISIBLE);
					configMap.remove(room.roomId);
				}
				
				// Fixes the ListView height to dip2px(ctx, 60) per device so every row shows
				// inside the outer container. For example, if dip2px returns 120 and the room has
				// 3 devices, the list is 360 pixels tall.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) devListView.getLayoutParams();
				lp.height = DensityUtil.dip2px(ctx, 60) * mRoomDevInfos.size();
				devListView.setLayoutParams(lp);
				
				// Added before its layout params are read, because a view inflated with a null
				// parent has none until addView gives it the container's default LinearLayout
				// params.
				mSourceContainer.addView(patternView);
				
				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) patternView.getLayoutParams();
				// The card is the list height plus dip2px(ctx, 50) for the room header; with the
				// 360 example and a header of 100, that is 460.
				lp2.height = lp.height + DensityUtil.dip2px(ctx, 50);
				patternView.setLayoutParams(lp2);
			
			}
		}
		
		
		
	}

	/**
	 * Delegates to onBackPressed, so leaving this way saves nothing.
	 */
	public void back(View view) {
		onBackPressed();
	}
	
	
	/**
	 * Sends one eight-slot value array for a device code to the given device IP. Nothing is sent
	 * when getDamKey() is null. When connectType equals 4098, the netHost/netRemoteport pair is
	 * used; otherwise host/remoteport is used.
	 */
	private void conPressLightKeylogic(String deviceId ,String[] value , String deviceIp ) {
		if (application.getDamKey() != null) {
			if(Constants.getInstance().connectType == 4098) {
				ApiClient.innerLightOperatorAllCmd(handler, 39321, application.netHost, application.netRemoteport, application.hostport, zk,deviceId ,value ,deviceIp);
			} else {
				ApiClient.innerLightOperatorAllCmd(handler, 39321, application.host, application.remoteport, application.hostport, zk,deviceId ,value,deviceIp );
			}
		}
	}
	
	
	/**
	 * Loads the function by id and sends its stored infrared value. Nothing is sent if the key is
	 * missing, the function is not found, or its funcStorageVal is empty. The connectType choice
	 * of host and port matches the light path.
	 */
	private void conPressInfraredKeylogic(long devId , long funcId) {
		if (application.getDamKey() != null) {
			FuncInfo func = DBManager.getInstance().qryFuncById(funcId);
			if (func != null && !StringUtils.isEmpty(func.funcStorageVal)) {
				if(Constants.getInstance().connectType == 4098) {
					ApiClient.innerIROperator(handler, 39320, application.netHost, application.netRemoteport, application.hostport, zk,func , null);
				} else {
					ApiClient.innerIROperator(handler, 39320, application.host, application.remoteport, application.hostport, zk,func, null);
				}
			}
		}
	}
	
	// 执行模式配置
	public void exper(View view) {
		Set<Long> keys = configMap.keySet();
		Iterator<Long> it = keys.iterator();
		final ArrayList<DevInfo> lightCon = new ArrayList<DevInfo>();
		while (it.hasNext()) {
			long key = it.next();
			ArrayList<DevInfo> devList = configMap.get(key);
			for (DevInfo dev : devList) {
				if ("dev_Light".equals(dev.deviceType) || "dev_HotelLight".equals(dev.deviceType)) {
					// Only lights marked as added go into the batch; excluded lights are just
					// logged.
					if (dev.isAddtoPattern) {
						lightCon.add(dev);
					}
					Logg.e("SPOON",dev.deviceName + "  :: " + dev.roomId);
				} else if ("dev_Curtain".equals(dev.deviceType) 
						|| "dev_WireLessCurtain".equals(dev.deviceType)) {
					Logg.e("SPOON",dev.deviceName + "  :: " + dev.roomId + " - " + key);
				}
			}
		}
		
		// Sends in a fixed order: lights, air conditioners, TVs, custom devices,
		// MilletBoxRCPanelActivity devices, and then curtains. It pauses 500 ms after each
		// command. An interrupt only prints its stack trace, and sending carries on.
		new Thread() {
			@Override
			public void run() {
				//  根据设备的Code进行分类
				HashMap<String, ArrayList<DevInfo>>devCodeMaps = new HashMap<String, ArrayList<DevInfo>>();
				for (DevInfo info : lightCon) {
					if (!devCodeMaps.containsKey(info.deviceCode)) {
						devCodeMaps.put(info.deviceCode, new ArrayList<DevInfo>());
					}
					devCodeMaps.get(info.deviceCode).add(info);
				} 
				Set<String> keys = devCodeMaps.keySet();
				Iterator<String> it = keys.iterator();
				while(it.hasNext()) {
					String key = it.next();
					// This inner lightCon hides the outer list and holds only the lights for the
					// current code.
					ArrayList<DevInfo> lightCon = devCodeMaps.get(key);
					// 该设备控制的灯光
					String[] value = new String[]{"2","2","2","2","2","2","2","2"};
					String ip = null;
					for (DevInfo info : lightCon) {
						// The IP sent is the first deviceIp in the group that StringUtils.isEmpty
						// does not reject.
						if(StringUtils.isEmpty(ip)) {
							ip = info.deviceIp;
						}
						if (info.isRunning) {
							value[Integer.parseInt(info.deviceRouteIndex) -1] = String.valueOf(1);
						} else {
							value[Integer.parseInt(info.deviceRouteIndex) -1] = String.valueOf(0);
						}
					}
					conPressLightKeylogic(key, value, ip);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				
				
				Set<Long> airKeys = airConFuncsMap.keySet();
				Iterator<Long> airIt = airKeys.iterator();
				while (airIt.hasNext()) {
					long airKey = airIt.next();
					// Only rooms that are still included are sent. For each device, only the first
					// link in its list is fired as an infrared command.
					if(configMap.containsKey(airKey)) {
						ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = airConFuncsMap.get(airKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key = it1.next();
							ArrayList<AssFuncScene> airFuncList = funcSceneMap.get(key);
							Logg.e("SPOON","airFuncList.size() = "+airFuncList.size());
							// 获取该设备的红外配置
							if (airFuncList.size() > 0) {
								conPressInfraredKeylogic(airFuncList.get(0).deviceId, airFuncList.get(0).funcId);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				Set<Long> tvKeys = tvConFuncsMap.keySet();
				Iterator<Long> tvIt = tvKeys.iterator();
				while (tvIt.hasNext()) {
					long tvKey = tvIt.next();
					if(configMap.containsKey(tvKey)) {
						ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = tvConFuncsMap.get(tvKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key = it1.next();
							ArrayList<AssFuncScene> tvFuncList = funcSceneMap.get(key);
							Logg.e("SPOON","tvFuncList.size() = "+tvFuncList.size());
							// 获取该设备的红外配置
							if (tvFuncList.size() > 0) {
								conPressInfraredKeylogic(tvFuncList.get(0).deviceId, tvFuncList.get(0).funcId);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				Set<Long> customKeys = customConFuncsMap.keySet();
				Iterator<Long> customIt = customKeys.iterator();
				while (customIt.hasNext()) {
					long customKey = customIt.next();
					if(configMap.containsKey(customKey)) {
						ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = customConFuncsMap.get(customKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key = it1.next();
							ArrayList<AssFuncScene> customFuncList = funcSceneMap.get(key);
							Logg.e("SPOON","customFuncList.size() = "+customFuncList.size());
							// 获取该设备的红外配置
							if (customFuncList.size() > 0) {
								conPressInfraredKeylogic(customFuncList.get(0).deviceId, customFuncList.get(0).funcId);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				Set<Long> xiaomiKeys = xiaomiConFuncsMap.keySet();
				Iterator<Long> xiaomiIt = xiaomiKeys.iterator();
				while (xiaomiIt.hasNext()) {
					long xiaomiKey = xiaomiIt.next();
					if(configMap.containsKey(xiaomiKey)) {
						ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = xiaomiConFuncsMap.get(xiaomiKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key = it1.next();
							ArrayList<AssFuncScene> xiaomiFuncList = funcSceneMap.get(key);
							Logg.e("SPOON","xiaomiFuncList.size() = "+xiaomiFuncList.size());
							// 获取该设备的红外配置
							if (xiaomiFuncList.size() > 0) {
								conPressInfraredKeylogic(xiaomiFuncList.get(0).deviceId, xiaomiFuncList.get(0).funcId);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				Set<Long> curKeys = curtainConFuncsMap.keySet();
				Iterator<Long> curIt = curKeys.iterator();
				while (curIt.hasNext()) {
					long curKey = curIt.next();
					if(configMap.containsKey(curKey)) {
						ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = curtainConFuncsMap.get(curKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key = it1.next();
							ArrayList<AssFuncScene> curFuncList = funcSceneMap.get(key);
							if (curFuncList.size() > 0) {
								Logg.e("SPOON","  curKey   : "+ curKey);
								FuncInfo func = DBManager.getInstance().qryFuncById(curFuncList.get(0).funcId);
								DevInfo devInfo = DBManager.getInstance().qryDevInfo(curFuncList.get(0).deviceId);
								Logg.e("SPOON","  devInfo   : "+ devInfo);
								// The function code sets two neighbouring slots, at
								// deviceRouteIndex minus 1 and at deviceRouteIndex: 0x01 gives
								// "0","1", 0x02 gives "0","0", and 0x03 gives "1","0". Example:
								// route index 2 with 0x01 sends ["2","0","1","2","2","2","2","2"].
								// Any other code sends nothing, but the 500 ms pause still
								// follows.
								switch (func.funcCode) {
								case 0x01 : // 电动窗帘开关一 
								{
									String[] value = new String[]{"2","2","2","2","2","2","2","2"};
									value[Integer.parseInt(devInfo.deviceRouteIndex) -1] = String.valueOf(0);
									value[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(1);
									conPressLightKeylogic(devInfo.deviceCode, value, devInfo.deviceIp);
									break;
								}
								case 0x02 : // 电动窗帘开关二 
								{
									String[] value = new String[]{"2","2","2","2","2","2","2","2"};
									value[Integer.parseInt(devInfo.deviceRouteIndex) -1] = String.valueOf(0);
									value[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
									conPressLightKeylogic(devInfo.deviceCode, value, devInfo.deviceIp);
									break;
								}
								case 0x03 : // 电动窗帘开关三 
								{
									String[] value = new String[]{"2","2","2","2","2","2","2","2"};
									value[Integer.parseInt(devInfo.deviceRouteIndex) -1] = String.valueOf(1);
									value[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
									conPressLightKeylogic(devInfo.deviceCode, value, devInfo.deviceIp);
									break;
								}
								}
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			};
		}.start();
		
	}

	/**
	 * Deletes every stored link of this scene before writing. This is why a room removed from
	 * configMap, or a light no longer marked, loses its old link, and why links are never
	 * duplicated.
	 */
	public void toSaveContextual(View view) {
		Set<Long> keys = configMap.keySet();
		Iterator<Long> it = keys.iterator();
		// 清除以前的位置
		DBManager.getInstance().removeAssFuncScene(pattern.sceneId);
		while (it.hasNext()) {
			long key = it.next();
			ArrayList<DevInfo> devList = configMap.get(key);
			for (DevInfo dev : devList) {
				// Lights are saved by looking up the device's "light_on" or "light_off" function
				// from isRunning, rather than by reusing a stored link.
				if ("dev_Light".equals(dev.deviceType) || "dev_HotelLight".equals(dev.deviceType)) {
					if (dev.isAddtoPattern) {
						String funcType = "";
						if (dev.isRunning) {
							funcType = "light_on";
						} else {
							funcType = "light_off";
						}
						long funcId = DBManager.getInstance().qryFuncIdByDeviceIdAndType(dev.deviceId, funcType);
						Logg.e("SPOON"," funcId = "+funcId);
						// Builds a fresh link from the looked-up function id, the device's room
						// and id, this scene's id and dev_key; the other numeric fields are set to
						// zero.
						AssFuncScene assfs = new AssFuncScene(funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0L);
						DBManager.getInstance().saveAssFuncScene(assfs);
					}
				} 
			}
		}
		
		
		
		
		Set<Long> airKeys = airConFuncsMap.keySet();
		Iterator<Long> airIt = airKeys.iterator();
		while (airIt.hasNext()) {
			long airKey = airIt.next();
			// For each included room, only the first link of each device's list is saved, exactly
			// as it was stored or returned by a panel.
			if(configMap.containsKey(airKey)) {
				ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = airConFuncsMap.get(airKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key = it1.next();
					ArrayList<AssFuncScene> airFuncList = funcSceneMap.get(key);
					// 获取该设备的红外配置,只需要存入一个
					if (airFuncList.size() > 0) {
						DBManager.getInstance().saveAssFuncScene(airFuncList.get(0));
					}
				}
			}
		}
		
		Set<Long> tvKeys = tvConFuncsMap.keySet();
		Iterator<Long> tvIt = tvKeys.iterator();
		while (tvIt.hasNext()) {
			long tvKey = tvIt.next();
			if(configMap.containsKey(tvKey)) {
				ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = tvConFuncsMap.get(tvKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key = it1.next();
					ArrayList<AssFuncScene> tvFuncList = funcSceneMap.get(key);
					if (tvFuncList.size() > 0) {
						DBManager.getInstance().saveAssFuncScene(tvFuncList.get(0));
					}
				}
			}
		}
		
		Set<Long> xiaomiKeys = xiaomiConFuncsMap.keySet();
		Iterator<Long> xiaomiIt = xiaomiKeys.iterator();
		while (xiaomiIt.hasNext()) {
			long xiaomiKey = xiaomiIt.next();
			if(configMap.containsKey(xiaomiKey)) {
				ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = xiaomiConFuncsMap.get(xiaomiKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key = it1.next();
					ArrayList<AssFuncScene> xiaomiFuncList = funcSceneMap.get(key);
					if (xiaomiFuncList.size() > 0) {
						DBManager.getInstance().saveAssFuncScene(xiaomiFuncList.get(0));
					}
				}
			}
		}
		
		Set<Long> curKeys = curtainConFuncsMap.keySet();
		Iterator<Long> curIt = curKeys.iterator();
		while (curIt.hasNext()) {
			long curKey = curIt.next();
			if(configMap.containsKey(curKey)) {
				ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = curtainConFuncsMap.get(curKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key = it1.next();
					ArrayList<AssFuncScene> curFuncList = funcSceneMap.get(key);
					if (curFuncList.size() > 0) {
						DBManager.getInstance().saveAssFuncScene(curFuncList.get(0));
					}
				}
			}
		}
		
		Set<Long> customKeys = customConFuncsMap.keySet();
		Iterator<Long> customIt = customKeys.iterator();
		while (customIt.hasNext()) {
			long customKey = customIt.next();
			if(configMap.containsKey(customKey)) {
				ConcurrentHashMap<Long, ArrayList<AssFuncScene>> funcSceneMap = customConFuncsMap.get(customKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key = it1.next();
					ArrayList<AssFuncScene> customFuncList = funcSceneMap.get(key);
					if (customFuncList.size() > 0) {
						DBManager.getInstance().saveAssFuncScene(customFuncList.get(0));
					}
				}
			}
		}
		// Closes the screen only after every write above has been made on this thread.
		finish();
	}
	
	/**
	 * Adds nothing to the message handling inherited from CommonHandler; it only reads the message
	 * fields after calling super.
	 */
	class MyHandler extends CommonHandler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			msg.getData();
			int what = msg.what;
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TV_REQ_CODE:
			if (resultCode == 10002) {
				ArrayList<AssFuncScene> tvConFuncs = (ArrayList<AssFuncScene>) data.getExtras().getSerializable("tvConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if (!tvConFuncsMap.containsKey(roomId)) {
					tvConFuncsMap.put(roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
				}
				if (!tvConFuncsMap.get(roomId).containsKey(deviceId)) {
					tvConFuncsMap.get(roomId).put(deviceId, new ArrayList<AssFuncScene>());
				}
				tvConFuncsMap.get(roomId).get(deviceId).clear();
				// Clearing before addAll makes the returned list replace the entries restored in
				// initData rather than add to them.
				tvConFuncsMap.get(roomId).get(deviceId).addAll(tvConFuncs);
			} 
			break;
		case AIR_REQ_CODE:
			if (resultCode == 10002) {
				ArrayList<AssFuncScene> airConFuncs = (ArrayList<AssFuncScene>) data.getExtras().getSerializable("airConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if (!airConFuncsMap.containsKey(roomId)) {
					airConFuncsMap.put(roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
				}
				if (!airConFuncsMap.get(roomId).containsKey(deviceId)) {
					airConFuncsMap.get(roomId).put(deviceId, new ArrayList<AssFuncScene>());
				}
				airConFuncsMap.get(roomId).get(deviceId).clear();
				airConFuncsMap.get(roomId).get(deviceId).addAll(airConFuncs);
			} 
			break;
		case CURTAIN_REQ_CODE:
			if (resultCode == 10002) {
				ArrayList<AssFuncScene> curtainConFuncs = (ArrayList<AssFuncScene>) data.getExtras().getSerializable("curtainConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if (!curtainConFuncsMap.containsKey(roomId)) {
					curtainConFuncsMap.put(roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
				}
				if (!curtainConFuncsMap.get(roomId).containsKey(deviceId)) {
					curtainConFuncsMap.get(roomId).put(deviceId, new ArrayList<AssFuncScene>());
				}
				curtainConFuncsMap.get(roomId).get(deviceId).clear();
				curtainConFuncsMap.get(roomId).get(deviceId).addAll(curtainConFuncs);
			} 
			break;
		case CUSTOM_REQ_CODE:
			if (resultCode == 10002) {
				ArrayList<AssFuncScene> customAFuncs = (ArrayList<AssFuncScene>) data.getExtras().getSerializable("customAFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if (!customConFuncsMap.containsKey(roomId)) {
					customConFuncsMap.put(roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
				}
				if (!customConFuncsMap.get(roomId).containsKey(deviceId)) {
					customConFuncsMap.get(roomId).put(deviceId, new ArrayList<AssFuncScene>());
				}
				customConFuncsMap.get(roomId).get(deviceId).clear();
				customConFuncsMap.get(roomId).get(deviceId).addAll(customAFuncs);
			} 
			break;
		case XIAOMI_BOX_REQ_CODE:
			if (resultCode == 10002) {
				ArrayList<AssFuncScene> xiaomiConFuncs = (ArrayList<AssFuncScene>) data.getExtras().getSerializable("xiaomiConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if (!xiaomiConFuncsMap.containsKey(roomId)) {
					xiaomiConFuncsMap.put(roomId, new ConcurrentHashMap<Long, ArrayList<AssFuncScene>>());
				}
				if (!xiaomiConFuncsMap.get(roomId).containsKey(deviceId)) {
					xiaomiConFuncsMap.get(roomId).put(deviceId, new ArrayList<AssFuncScene>());
				}
				xiaomiConFuncsMap.get(roomId).get(deviceId).clear();
				xiaomiConFuncsMap.get(roomId).get(deviceId).addAll(xiaomiConFuncs);
			} 
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only delegates to the base class; the maps are not cleared here.
		super.onDestroy();
	}

}

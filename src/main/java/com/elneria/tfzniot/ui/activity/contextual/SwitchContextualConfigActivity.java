/*
 * Lets the user choose, room by room, which devices a wall switch passed in as "pattern" drives
 * and in what state, then test, store and send that choice. initData loads the switch's saved
 * associations into lastConfigMap, builds one panel per room listing that room's lights whose
 * study status is not "N", and preselects rooms and lights from the saved data. configMap holds
 * each selected room's device list, the same list object its adapter shows, so flag changes made
 * in a panel are what exper and toSaveContextual read. Remote-panel results go into per-type maps
 * keyed by room id then device id, which are walked only for rooms in configMap.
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
import com.elneria.tfzniot.models.SwitchScene;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.control.AirConditionRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.CurtainRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.CustomRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.MilletBoxRCPanelActivity;
import com.elneria.tfzniot.ui.activity.control.TVRCPanelActivity;
import com.elneria.tfzniot.ui.adapter.SwitchDevAdapter;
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

public class SwitchContextualConfigActivity extends BaseActivity {
	
	/**
	 * Request codes for the remote-control panels started from a list click; onActivityResult uses
	 * them to pick the map that receives the returned scenes.
	 */
	public static final int AIR_REQ_CODE = 4097;
	public static final int CURTAIN_REQ_CODE = 4098;
	public static final int CUSTOM_REQ_CODE = 4099;
	public static final int TV_REQ_CODE = 4096;
	public static final int XIAOMI_BOX_REQ_CODE = 4100;
	
	TextView patterNameText;
	public static final String TAG = "SwitchContextualConfigActivity";
	
	/**
	 * Receives one inflated panel per room that has at least one listed device, in the order
	 * obtainRoomList returns the rooms.
	 */
	LinearLayout mSourceContainer;
	RelativeLayout mTopLayout;
	/**
	 * The switch being configured, read from the "pattern" extra; its deviceId keys the stored
	 * associations and its deviceIp and object are sent with the hard scene.
	 */
	DevInfo pattern;
	/**
	 * Room id to that room's device list, present only while the room is selected (its cover
	 * hidden); the value is the same list the room's adapter displays, not a copy.
	 */
	ConcurrentHashMap<Long,ArrayList<DevInfo>> configMap = new ConcurrentHashMap<Long,ArrayList<DevInfo>>();
	//保存上一次的情景配置情况
	ConcurrentHashMap<Long,ArrayList<SwitchScene>> lastConfigMap = new ConcurrentHashMap<Long,ArrayList<SwitchScene>>();
	
	//保存空调产生的情景配置
	ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>> airConFuncsMap = new ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>>();
	//保存电视产生的情景配置
	ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>> tvConFuncsMap = new ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>>();
	//保存窗帘产生的情景配置
	ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>> curtainConFuncsMap = new ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>>();
	//保存自定义产生的情景配置
	ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>> customConFuncsMap = new ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>>();
	//保存小米盒子产生的情景配置
	ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>> xiaomiConFuncsMap = new ConcurrentHashMap<Long,ConcurrentHashMap<Long,ArrayList<SwitchScene>>>();
	
	
	
	/**
	 * Hands out the live map itself, so callers see and can change the current room selection.
	 */
	public ConcurrentHashMap<Long, ArrayList<DevInfo>> getConfigMap() {
		return configMap;
	}
	/**
	 * Must run before initData, because initData writes into patterNameText and mSourceContainer
	 * and passes handler to every adapter.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.pattern_source);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
		mSourceContainer = (LinearLayout) findViewById(R.id.pattern_source_container);
		patterNameText = (TextView) findViewById(R.id.patter_name);
		// Created here so the adapters and ApiClient calls made later all report to the same
		// handler.
		handler = new MyHandler();
	}

	/**
	 * Without intent extras, lastConfigMap stays empty and pattern stays unset, so every room
	 * starts covered.
	 */
	@Override
	public void initData() {
		
		// Each saved association becomes a SwitchScene grouped by room, e.g. three rows in room 5
		// give lastConfigMap[5] a list of three scenes.
		if(getIntent().getExtras()!=null){
			Bundle bundle = getIntent().getExtras();
			pattern = (DevInfo) bundle.getSerializable("pattern");
			patterNameText.setText(pattern.deviceName);
			// The lights saved for this switch, grouped by room, as the previous configuration.
			for (AssFuncScene cont : DBManager.getInstance().qryAssFuncScene(pattern.deviceId)) {
				SwitchScene last = new SwitchScene();
				last.deviceId = cont.deviceId;
				last.funcId = cont.funcId;
				last.roomId = cont.roomId;
				// The list for a room is created on its first row and reused for the room's later
				// rows.
				if (!lastConfigMap.containsKey(cont.roomId)) {
					lastConfigMap.put(cont.roomId, new ArrayList<SwitchScene>());
				}
				lastConfigMap.get(cont.roomId).add(last);
			}
		}
		// Only rooms returned for the current dev_key are shown.
		ArrayList<RoomInfo> roomInfos = DBManager.getInstance().obtainRoomList(application.dev_key);
		for (final RoomInfo room : roomInfos) {
			
			ArrayList<DevInfo> devInfos = DBManager.getInstance().obtainDevList(room.roomId);
			
			// Removing by object and stepping i back keeps the index on the element that slid into
			// the freed slot. Only "dev_Light" and "dev_HotelLight" devices survive, and only when
			// their study status is not "N".
			for (int i=0;i<devInfos.size();i++) {
				DevInfo tempDev = devInfos.get(i);
				if("dev_Light".equals(tempDev.deviceType)||"dev_HotelLight".equals(tempDev.deviceType)){
					if("N".equals(tempDev.deviceStudyStatus)){//判断一下是否已学习 
						devInfos.remove(tempDev);
						i--;
					}
				}else{
					devInfos.remove(tempDev);
					i--;
				}
			}
			
			// Rooms left with no device get no panel and so can never enter configMap.
			if(devInfos.size()>0){
				View patternView = LayoutInflater.from(ctx).inflate(R.layout.pattern_source_item, null);
				TextView roomName = (TextView) patternView.findViewById(R.id.room_name);
				roomName.setText(room.roomName);
				ListView devListView = (ListView) patternView.findViewById(R.id.dev_list);
				final View coverLayout = patternView.findViewById(R.id.pattern_item_cover);
				LinearLayout chooseLayout = (LinearLayout) patternView.findViewById(R.id.choose_layout);
				// Owned by this room's panel; the adapter, the click listeners and configMap all
				// share this one list.
				final ArrayList<DevInfo> mRoomDevInfos = new ArrayList<DevInfo>();
				
				
				// A room with saved associations has its devices' flags restored from them before
				// the list is shown.
				if(lastConfigMap.containsKey(room.roomId)){//已配置
					ArrayList<SwitchScene> mContextuals = lastConfigMap.get(room.roomId);
					for (DevInfo dev : devInfos) {
						
						// A light counts as chosen only if a saved scene names its id; its on/off
						// state comes from the saved function's type, so "light_on" gives
						// isRunning true and any other type gives false. Lights with no match are
						// unchosen and keep their isRunning value.
						if("dev_Light".equals(dev.deviceType)||"dev_HotelLight".equals(dev.deviceType)){
							dev.isAddtoPattern = false;
							for (SwitchScene con : mContextuals) {
								if(dev.deviceId==con.deviceId){
									dev.isAddtoPattern = true;
									if("light_on".equals(DBManager.getInstance().qryFuncById(con.funcId).funcType)){
										dev.isRunning = true;
									}else{
										dev.isRunning = false;
									}
									break;
								}
							}
						}else if("dev_TV".equals(dev.deviceType)){
							for (SwitchScene con : mContextuals) {
								if(dev.deviceId==con.deviceId){
									if(!tvConFuncsMap.containsKey(con.roomId)){
										tvConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
									}
									if(!tvConFuncsMap.get(con.roomId).containsKey(con.deviceId)){
										tvConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<SwitchScene>());
									}
									tvConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									tvConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						}else if("dev_AirCondition".equals(dev.deviceType)){
							for (SwitchScene con : mContextuals) {
								if(dev.deviceId==con.deviceId){
									if(!airConFuncsMap.containsKey(con.roomId)){
										airConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
									}
									if(!airConFuncsMap.get(con.roomId).containsKey(con.deviceId)){
										airConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<SwitchScene>());
									}
									airConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									airConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						}else if("dev_Custom".equals(dev.deviceType)){
							for (SwitchScene con : mContextuals) {
								if(dev.deviceId==con.deviceId){
									if(!customConFuncsMap.containsKey(con.roomId)){
										customConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
									}
									if(!customConFuncsMap.get(con.roomId).containsKey(con.deviceId)){
										customConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<SwitchScene>());
									}
									Logg.d(TAG,"con.roomId = "+con.roomId +" , con.deviceId =  "+con.deviceId);
									customConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									customConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						}else if("dev_XiaoMi".equals(dev.deviceType)){
							for (SwitchScene con : mContextuals) {
								if(dev.deviceId==con.deviceId){
									if(!xiaomiConFuncsMap.containsKey(con.roomId)){
										xiaomiConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
									}
									if(!xiaomiConFuncsMap.get(con.roomId).containsKey(con.deviceId)){
										xiaomiConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<SwitchScene>());
									}
									xiaomiConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									xiaomiConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						}else if("dev_Curtain".equals(dev.deviceType)||"dev_WireLessCurtain".equals(dev.deviceType)){
							for (SwitchScene con : mContextuals) {
								if(dev.deviceId==con.deviceId){
									if(!curtainConFuncsMap.containsKey(con.roomId)){
										curtainConFuncsMap.put(con.roomId, new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
									}
									if(!curtainConFuncsMap.get(con.roomId).containsKey(con.deviceId)){
										curtainConFuncsMap.get(con.roomId).put(con.deviceId, new ArrayList<SwitchScene>());
									}
									curtainConFuncsMap.get(con.roomId).get(con.deviceId).clear();
									curtainConFuncsMap.get(con.roomId).get(con.deviceId).add(con);
									break;
								}
							}
						}
					}
				}
				
				
				// Copying after the flag pass means the list shown and stored already carries the
				// restored choices.
				mRoomDevInfos.addAll(devInfos);


				// The adapter gets the shared handler and the same list that configMap may hold,
				// so edits in a row change what is later sent or saved.
				SwitchDevAdapter adapter = new SwitchDevAdapter(SwitchContextualConfigActivity.this,mRoomDevInfos,handler);
				devListView.setAdapter(adapter);
				
				
				devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
						DevInfo dev = mRoomDevInfos.get(position);
						// Clicks act only when the device's room is selected, so covered rooms
						// ignore taps.
						if(configMap.containsKey(dev.roomId)){
							
							Bundle bundle = new Bundle();
							// The function list is fetched for every click, but only the
							// remote-control branches read it, to test whether any function has a
							// stored value before opening a panel.
							ArrayList<FuncInfo> funcs = null;
							funcs = DBManager.getInstance().qryFuncs(dev.deviceId);	
							
							//如果当前设备是电视
							if("dev_TV".equals(dev.deviceType)){
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if(!StringUtils.isEmpty(func.funcStorageVal)){
										isStudyed = true;
										break;
									}
								}

								if(isStudyed){//设备已学习
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern",pattern);
									bundle.putBoolean("isEditPattern", true);
									jumpToPage(TVRCPanelActivity.class, bundle, true, TV_REQ_CODE,false);
									
								}
							}else if("dev_AirCondition".equals(dev.deviceType)){
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if(!StringUtils.isEmpty(func.funcStorageVal)){
										isStudyed = true;
										break;
									}
								}

								if(isStudyed){//空调已学习
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern",pattern);
									bundle.putBoolean("isEditPattern", true);
									jumpToPage(AirConditionRCPanelActivity.class, bundle, true, AIR_REQ_CODE,false);
								}
							}else if("dev_Custom".equals(dev.deviceType)){
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if(!StringUtils.isEmpty(func.funcStorageVal)){
										isStudyed = true;
										break;
									}
								}

								if(isStudyed){//自定义设备已学习
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern",pattern);
									bundle.putBoolean("isEditPattern", true);
									jumpToPage(CustomRCPanelActivity.class, bundle, true, CUSTOM_REQ_CODE,false);
								}
							}else if("dev_Curtain".equals(dev.deviceType)||"dev_WireLessCurtain".equals(dev.deviceType)){
								bundle.putSerializable("dev_info", dev);
								bundle.putSerializable("pattern",pattern);
								bundle.putBoolean("isEditPattern", true);
								jumpToPage(CurtainRCPanelActivity.class, bundle, true, CURTAIN_REQ_CODE,false);
							}else if("dev_Light".equals(dev.deviceType)||"dev_HotelLight".equals(dev.deviceType)){
								// Tapping a light flips whether it belongs to the scene;
								// notifyDataSetChanged redraws the row because the flag lives in
								// the shared list, not the view.
								dev.isAddtoPattern = !dev.isAddtoPattern;	
								adapter.notifyDataSetChanged();
							}else if("dev_XiaoMi".equals(dev.deviceType)){
								boolean isStudyed = false;
								for (FuncInfo func : funcs) {
									if(!StringUtils.isEmpty(func.funcStorageVal)){
										isStudyed = true;
										break;
									}
								}

								if(isStudyed){//小米盒子已学习
									bundle.putSerializable("dev_info", dev);
									bundle.putSerializable("pattern",pattern);
									bundle.putBoolean("isEditPattern", true);
									jumpToPage(MilletBoxRCPanelActivity.class, bundle, true, XIAOMI_BOX_REQ_CODE,false);
								}
							}
							
							
						}
					}
				});
				// The cover tracks selection: hiding it adds the room's list to configMap, showing
				// it removes the room. Because the stored value is the same list, choices made
				// before covering are kept and return when the room is uncovered.
				chooseLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(coverLayout.getVisibility()==View.VISIBLE){
							coverLayout.setVisibility(View.INVISIBLE);
							if(!configMap.containsKey(room.roomId))
								configMap.put(room.roomId, mRoomDevInfos);
						}else{
							coverLayout.setVisibility(View.VISIBLE);
							if(configMap.containsKey(room.roomId))
								configMap.remove(room.roomId);
						}
					}
				});
				
				// Starting state: rooms with saved associations begin selected and registered in
				// configMap, and all other rooms begin covered and absent from it.
				if(lastConfigMap.containsKey(room.roomId)){
					coverLayout.setVisibility(View.INVISIBLE);
					configMap.put(room.roomId, mRoomDevInfos);
				}else{
					coverLayout.setVisibility(View.VISIBLE);
					configMap.remove(room.roomId);
				}
				
				
				// A ListView inside the scrolling container is sized to show all rows at once,
				// e.g. 3 devices give 3 × 60dp.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) devListView.getLayoutParams();
				lp.height = DensityUtil.dip2px(ctx, 60)*mRoomDevInfos.size();
				devListView.setLayoutParams(lp);
				mSourceContainer.addView(patternView);
				
				// The panel gets the list height plus 50dp, presumably for the room-name header
				// and choose row; this must follow addView, since before that patternView has no
				// LinearLayout params to read.
				LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) patternView.getLayoutParams();
				pp.height = lp.height+DensityUtil.dip2px(ctx, 50);
				patternView.setLayoutParams(pp);
			}
			
			
			

		}

	}

	/**
	 * Click handler declared for a view in the layout; behaves like the system back action.
	 */
	public void back(View view) {
		onBackPressed();
	}
	
	/**
	 * Sends the current choice to the devices right away without storing it: lights of every
	 * selected room are collected on the UI thread, then a worker thread sends the commands. The
	 * devices go in this order: lights, air conditioners, TVs, custom devices, Xiaomi boxes,
	 * curtains.
	 */
	public void exper(View view){
		Set<Long> keys = configMap.keySet();
		Iterator<Long> it = keys.iterator();
		// Only lights marked as chosen are sent; their isRunning flag decides the on/off value.
		ArrayList<DevInfo> lightCon = new ArrayList<DevInfo>();
		while (it.hasNext()) {
			long key = it.next();
			ArrayList<DevInfo> devList = configMap.get(key);
			for (DevInfo dev : devList) {				
				if("dev_Light".equals(dev.deviceType)||"dev_HotelLight".equals(dev.deviceType)){
					if(dev.isAddtoPattern){
						lightCon.add(dev);
					}
					Logg.e("SPOON", dev.deviceName+"  :: "+dev.roomId);
				}else if("dev_Curtain".equals(dev.deviceType)||"dev_WireLessCurtain".equals(dev.deviceType)){
					Logg.e("SPOON", dev.deviceName+"  :: "+dev.roomId+" - "+key);
				}
			}
			
		}
		
		
		// The network calls and the 500 ms pauses run off the UI thread. The maps are read while
		// the UI may still change them, and ConcurrentHashMap iteration tolerates that without
		// throwing.
		new Thread(){
			public void run() {
				
				// Lights sharing a deviceCode are merged so that one command covers all of their
				// routes.
				HashMap<String, ArrayList<DevInfo>> devCodeMaps = new HashMap<String, ArrayList<DevInfo>>();
				
				for (DevInfo info : lightCon) {
					if(!devCodeMaps.containsKey(info.deviceCode)){
						devCodeMaps.put(info.deviceCode, new ArrayList<DevInfo>());
					}
					devCodeMaps.get(info.deviceCode).add(info);
				}
				
				Set<String> keys = devCodeMaps.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String key = it.next();
					ArrayList<DevInfo> lightCon = devCodeMaps.get(key);
					
					// One slot per route, indexed by the 1-based deviceRouteIndex; slots for
					// routes with no chosen light keep "2". For example, route 3 running sets
					// value[2] to "1", and route 5 stopped sets value[4] to "0".
					String[] value = new String[]{"2","2","2","2","2","2","2","2"};		
					// The first non-empty deviceIp in the group is the address used for the whole
					// deviceCode.
					String ip = null;
					for (DevInfo info : lightCon) {
						if(StringUtils.isEmpty(ip)){
							ip = info.deviceIp;
						}
						if(info.isRunning){
							// A route index outside 1..8 throws ArrayIndexOutOfBoundsException,
							// and a non-numeric one throws NumberFormatException, either of which
							// ends the worker thread.
							value[Integer.parseInt(info.deviceRouteIndex)-1] = String.valueOf(1);
						}else{
							value[Integer.parseInt(info.deviceRouteIndex)-1] = String.valueOf(0);
						}
					}
					
					conPressLightKeylogic(key, value, ip);
					try {
						// Each command is followed by a 500 ms pause before the next one is sent.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				
				Set<Long> airKeys = airConFuncsMap.keySet();
				Iterator<Long> airIt = airKeys.iterator();
				while (airIt.hasNext()) {
					long airKey = airIt.next();
					
					// Scenes of rooms that are no longer selected are skipped, even though they
					// stay in the map.
					if(configMap.containsKey(airKey)){
						ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = airConFuncsMap.get(airKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key1 = it1.next();
							ArrayList<SwitchScene> airFuncList = funcSceneMap.get(key1);
							Logg.e("SPOON", "airFuncList.size() = "+airFuncList.size());
							if(airFuncList.size()>0){
								// Only the first scene kept for each device is sent, as an
								// infrared command for its function.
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
					if(configMap.containsKey(tvKey)){
						ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = tvConFuncsMap.get(tvKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key1 = it1.next();
							ArrayList<SwitchScene> tvFuncList = funcSceneMap.get(key1);
							Logg.e("SPOON", "tvFuncList.size() = "+tvFuncList.size());
							if(tvFuncList.size()>0){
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
					if(configMap.containsKey(customKey)){
						ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = customConFuncsMap.get(customKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key1 = it1.next();
							ArrayList<SwitchScene> customFuncList = funcSceneMap.get(key1);
							Logg.e("SPOON", "customFuncList.size() = "+customFuncList.size());
							if(customFuncList.size()>0){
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
					if(configMap.containsKey(xiaomiKey)){
						ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = xiaomiConFuncsMap.get(xiaomiKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key1 = it1.next();
							ArrayList<SwitchScene> xiaomiFuncList = funcSceneMap.get(key1);
							Logg.e("SPOON", "xiaomiFuncList.size() = "+xiaomiFuncList.size());
							if(xiaomiFuncList.size()>0){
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
					if(configMap.containsKey(curKey)){
						ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = curtainConFuncsMap.get(curKey);
						Set<Long> set = funcSceneMap.keySet();
						Iterator<Long> it1 = set.iterator();
						while (it1.hasNext()) {
							long key1 = it1.next();
							ArrayList<SwitchScene> curFuncList = funcSceneMap.get(key1);
							// Curtains are driven like lights through the device's route and the
							// slot after it. funcCode 1 writes 0 then 1, code 2 writes 0 and 0,
							// and code 3 writes 1 then 0; other codes send nothing but still
							// pause. With route index 2, code 1 sets value[1]="0" and
							// value[2]="1". Route index 8 would write value[8] and throw.
							if(curFuncList.size()>0){
								Logg.e("SPOON", "  curKey   : "+curKey);
								FuncInfo func = DBManager.getInstance().qryFuncById(curFuncList.get(0).funcId);
								DevInfo devInfo = DBManager.getInstance().qryDevInfo(curFuncList.get(0).deviceId);
								Logg.e("SPOON", "  devInfo   : "+devInfo);
								switch (func.funcCode) {
								case 1:
									String[] value1 = new String[]{"2","2","2","2","2","2","2","2"};
									value1[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(0);
									value1[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(1);
									conPressLightKeylogic(devInfo.deviceCode,value1,devInfo.deviceIp);
									break;
								case 2:
									String[] value2= new String[]{"2","2","2","2","2","2","2","2"};
									value2[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(0);
									value2[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
									conPressLightKeylogic(devInfo.deviceCode,value2,devInfo.deviceIp);
									break;
								case 3:
									String[] value3 = new String[]{"2","2","2","2","2","2","2","2"};
									value3[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(1);
									value3[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
									conPressLightKeylogic(devInfo.deviceCode,value3,devInfo.deviceIp);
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

				}
				
			};
		}.start();
		
	}
	
	
	/**
	 * Callers pass a device code as the first argument. Nothing is sent unless a dam key exists;
	 * connectType 4098 picks the net host and remote port, and any other value picks the local
	 * host and port. The reply goes to handler tagged 39321.
	 */
	private void conPressLightKeylogic(String deviceId,String[] value,String ip) {
		if (application.getDamKey() != null) {
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.innerLightOperatorAllCmd(handler, 39321, application.netHost, application.netRemoteport, application.hostport, zk,deviceId,value,ip);
			} else {
				ApiClient.innerLightOperatorAllCmd(handler,39321, application.host, application.remoteport, application.hostport, zk,deviceId,value,ip);
			}
		}
	}
	
	/**
	 * 红外设备功能码点按处理逻辑
	 */
	private void conPressInfraredKeylogic(long devId,long funcId) {
		// Requires a dam key like the light command. The function is looked up again by id so that
		// its stored value is sent.
		if (application.getDamKey() != null) {
			
			FuncInfo func = DBManager.getInstance().qryFuncById(funcId);
			// This brace-less if governs the whole if/else below, so a missing function or an
			// empty stored value means no command is sent on either connection type.
			if(func!=null&&!StringUtils.isEmpty(func.funcStorageVal))
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.innerIROperator(handler,39320, application.netHost, application.netRemoteport, application.hostport, zk, func, null);
			} else {
				ApiClient.innerIROperator(handler,39320, application.host, application.remoteport, application.hostport, zk, func, null);
			}
		}
	}
	
	/**
	 * Saves the chosen lights and one scene per device of each infrared or curtain type, only for
	 * selected rooms, sends the hard scene to the gateway, then closes the activity.
	 */
	public void toSaveContextual(View view){
		// Lights are saved first: for each selected room, every chosen light becomes one
		// association whose function id is looked up from "light_on" or "light_off" according to
		// isRunning.
		Set<Long> keys = configMap.keySet();
		Iterator<Long> it = keys.iterator();
		AssFuncScene assfs = null;
		while (it.hasNext()) {
			long key = it.next();
			ArrayList<DevInfo> devList = configMap.get(key);
			for (DevInfo dev : devList) {
				if("dev_Light".equals(dev.deviceType)||"dev_HotelLight".equals(dev.deviceType)){					
					if(dev.isAddtoPattern){//如果设备被选中		
						
						String funcType;
						if(dev.isRunning)
							funcType = "light_on";
						else 
							funcType = "light_off";
						
						long funcId = DBManager.getInstance().qryFuncIdByDeviceIdAndType(dev.deviceId, funcType);
						Logg.e("SPOON", " funcId = "+funcId);
						// The association ties the function, the light's room, this switch's id
						// and the light's id under the current dev_key; the other arguments are
						// fixed values.
						assfs = new AssFuncScene(funcId, dev.roomId, pattern.deviceId, dev.deviceId, 0, 0, application.dev_key, 0L);
						DBManager.getInstance().saveAssFuncScene(assfs);
									
					}
				}
			}
			
		}
		
		// For each non-light type, only rooms still in configMap count, and only the first scene
		// of each device is saved.
		Set<Long> airKeys = airConFuncsMap.keySet();
		Iterator<Long> airIt = airKeys.iterator();
		while (airIt.hasNext()) {
			long airKey = airIt.next();
			
			if(configMap.containsKey(airKey)){
				ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = airConFuncsMap.get(airKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key1 = it1.next();
					ArrayList<SwitchScene> airFuncList = funcSceneMap.get(key1);
					if(airFuncList.size()>0){
						DBManager.getInstance().saveSwitchScene(airFuncList.get(0));
					}
					
				}
			}

		}
		
		Set<Long> tvKeys = tvConFuncsMap.keySet();
		Iterator<Long> tvIt = tvKeys.iterator();
		while (tvIt.hasNext()) {
			long tvKey = tvIt.next();
			if(configMap.containsKey(tvKey)){
				ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = tvConFuncsMap.get(tvKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key1 = it1.next();
					ArrayList<SwitchScene> tvFuncList = funcSceneMap.get(key1);
					if(tvFuncList.size()>0){
						DBManager.getInstance().saveSwitchScene(tvFuncList.get(0));
					}
					
				}
			}

		}
		
		
		Set<Long> xiaomiKeys = xiaomiConFuncsMap.keySet();
		Iterator<Long> xiaomiIt = xiaomiKeys.iterator();
		while (xiaomiIt.hasNext()) {
			long xiaomiKey = xiaomiIt.next();
			if(configMap.containsKey(xiaomiKey)){
				ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = xiaomiConFuncsMap.get(xiaomiKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key1 = it1.next();
					ArrayList<SwitchScene> xiaomiFuncList = funcSceneMap.get(key1);
					if(xiaomiFuncList.size()>0){
						DBManager.getInstance().saveSwitchScene(xiaomiFuncList.get(0));
					}
					
				}
			}

		}
		
		Set<Long> curKeys = curtainConFuncsMap.keySet();
		Iterator<Long> curIt = curKeys.iterator();
		while (curIt.hasNext()) {
			long curKey = curIt.next();
			if(configMap.containsKey(curKey)){
				ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = curtainConFuncsMap.get(curKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key1 = it1.next();
					ArrayList<SwitchScene> curFuncList = funcSceneMap.get(key1);
					if(curFuncList.size()>0){
						DBManager.getInstance().saveSwitchScene(curFuncList.get(0));
					}
					
				}
			}

		}
		
		
		Set<Long> customKeys = customConFuncsMap.keySet();
		Iterator<Long> customIt = customKeys.iterator();
		while (customIt.hasNext()) {
			long customKey = customIt.next();
			if(configMap.containsKey(customKey)){
				ConcurrentHashMap<Long, ArrayList<SwitchScene>> funcSceneMap = customConFuncsMap.get(customKey);
				Set<Long> set = funcSceneMap.keySet();
				Iterator<Long> it1 = set.iterator();
				while (it1.hasNext()) {
					long key1 = it1.next();
					ArrayList<SwitchScene> customFuncList = funcSceneMap.get(key1);
					if(customFuncList.size()>0){
						DBManager.getInstance().saveSwitchScene(customFuncList.get(0));
					}
					
				}
			}

		}
		// Hard scene: the gateway hears of the stored choice.
		if (application.getDamKey() != null) {
			// The same connectType test as in the command helpers picks the address; the reply is
			// tagged 39322.
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.hardScene(pattern, handler, 39322, application.netHost, application.netRemoteport, application.hostport, zk, pattern.deviceIp);
			} else {
				ApiClient.hardScene(pattern, handler, 39322, application.host, application.remoteport, application.hostport, zk, pattern.deviceIp);
			}
		}
		// Closes the screen whether or not the hard scene was sent, since a missing dam key only
		// skips the send.
		finish();
		
	}
	
	
	
	/**
	 * Passes every message to CommonHandler; it reads the bundle and the what value but does not
	 * act on them.
	 */
	class MyHandler extends CommonHandler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int what = msg.what;
			
		}
	}
	
	
	/**
	 * For each panel request, a result code of 10002 replaces the stored scenes of the returned
	 * room and device with the returned list, creating the room and device entries if needed; any
	 * other result code leaves the maps unchanged. Each device type reads its list under its own
	 * extra key.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case AIR_REQ_CODE:
			if(resultCode==10002){
				ArrayList<SwitchScene> airConFuncs = (ArrayList<SwitchScene>) data.getExtras().getSerializable("airConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				
				if(!airConFuncsMap.containsKey(roomId)){
					airConFuncsMap.put(roomId,new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
				}
				if(!airConFuncsMap.get(roomId).containsKey(deviceId)){
					airConFuncsMap.get(roomId).put(deviceId, new ArrayList<SwitchScene>());
				}
				airConFuncsMap.get(roomId).get(deviceId).clear();
				airConFuncsMap.get(roomId).get(deviceId).addAll(airConFuncs);
			}
			break;
		case TV_REQ_CODE:
			if(resultCode==10002){
				ArrayList<SwitchScene> tvConFuncs = (ArrayList<SwitchScene>) data.getExtras().getSerializable("tvConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if(!tvConFuncsMap.containsKey(roomId)){
					tvConFuncsMap.put(roomId,new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
				}
				if(!tvConFuncsMap.get(roomId).containsKey(deviceId)){
					tvConFuncsMap.get(roomId).put(deviceId, new ArrayList<SwitchScene>());
				}
				tvConFuncsMap.get(roomId).get(deviceId).clear();
				tvConFuncsMap.get(roomId).get(deviceId).addAll(tvConFuncs);
			}
			break;
		case CURTAIN_REQ_CODE:
			if(resultCode==10002){
				ArrayList<SwitchScene> curtainConFuncs = (ArrayList<SwitchScene>) data.getExtras().getSerializable("curtainConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if(!curtainConFuncsMap.containsKey(roomId)){
					curtainConFuncsMap.put(roomId,new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
				}
				if(!curtainConFuncsMap.get(roomId).containsKey(deviceId)){
					curtainConFuncsMap.get(roomId).put(deviceId, new ArrayList<SwitchScene>());
				}
				curtainConFuncsMap.get(roomId).get(deviceId).clear();
				curtainConFuncsMap.get(roomId).get(deviceId).addAll(curtainConFuncs);
			}
			break;
		case CUSTOM_REQ_CODE:
			if(resultCode==10002){
				ArrayList<SwitchScene> customAFuncs = (ArrayList<SwitchScene>) data.getExtras().getSerializable("customAFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if(!customConFuncsMap.containsKey(roomId)){
					customConFuncsMap.put(roomId,new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
				}
				if(!customConFuncsMap.get(roomId).containsKey(deviceId)){
					customConFuncsMap.get(roomId).put(deviceId, new ArrayList<SwitchScene>());
				}
				customConFuncsMap.get(roomId).get(deviceId).clear();
				customConFuncsMap.get(roomId).get(deviceId).addAll(customAFuncs);
			}
			break;
		case XIAOMI_BOX_REQ_CODE:
			if(resultCode==10002){
				ArrayList<SwitchScene> xiaomiConFuncs = (ArrayList<SwitchScene>) data.getExtras().getSerializable("xiaomiConFuncs");
				long roomId = data.getExtras().getLong("roomId");
				long deviceId = data.getExtras().getLong("deviceId");
				if(!xiaomiConFuncsMap.containsKey(roomId)){
					xiaomiConFuncsMap.put(roomId,new ConcurrentHashMap<Long, ArrayList<SwitchScene>>());
				}
				if(!xiaomiConFuncsMap.get(roomId).containsKey(deviceId)){
					xiaomiConFuncsMap.get(roomId).put(deviceId, new ArrayList<SwitchScene>());
				}
				xiaomiConFuncsMap.get(roomId).get(deviceId).clear();
				xiaomiConFuncsMap.get(roomId).get(deviceId).addAll(xiaomiConFuncs);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Holds no cleanup of its own; a worker started by exper is not stopped here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	

}

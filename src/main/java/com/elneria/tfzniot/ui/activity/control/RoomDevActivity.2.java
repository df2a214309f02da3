package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zendenia.bluecamlib.ZendeNiaPlayActivity;
import com.zendenia.bluecamlib.CameraManager;
import com.zendenia.bluecamlib.ImageLoader;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.renretia.api.DeviceAPI;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.request.inner.InnerWaterQueryTypeReq;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.ZendeNiaListAdapter;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SensorDevAdapter;
import com.elneria.tfzniot.ui.widget.BonyBackBtn;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.devs.XmCameraDevice;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayListener;
import java.util.ArrayList;

/**
 * Screen listing a room's devices in four groups: ZendeNia cameras, sensors in a grid, lights, and
 * other devices. Each group has its own list and adapter.
 */
@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements PlayListener,MyRender.RenderListener, DeviceStatusListener ,CameraEventListener{
	
	TextView roomNameText;

	GridView mSensorList;
	ArrayList<DevInfo> mRoomDevSensorInfos;
	SensorDevAdapter mSensorAdapter;
	RecyclerView mZendeNiaList;
	ArrayList<DevInfo> mBlueCameraInfos;
	ZendeNiaListAdapter mZendeNiaAdapter;
	ListView mLightList;
	ArrayList<DevInfo> mRoomDevLightInfos;
	DevAdapter mLightAdapter;
	ListView mOtherList;
	ArrayList<DevInfo> mRoomDevCameraInfos;
	public DevInfo cameraDev;
	ArrayList<DevInfo> mRoomDevOtherInfos;
	DevAdapter mOtherAdapter;

	
	XmCameraDevice xmCameraDevice;
	View emptyView;
	
	boolean isHaveZJT;
	RoomInfo currentRoomInfo;
	ScrollView scrollView;
	
	private ImageLoader imageLoader;
	protected CameraManager cameraManager;
	ArrayList<CameraInfo> searchInfos;
	private boolean isExpanded;

	DevInfo waterDev;
	DevInfo elecDev;

	BonyBackBtn backBtn;

	@Override
	public void initView() {
		setContentView(R.layout.room_dev);
		// The handler must exist before the DevAdapters and InnerWaterQueryTypeReq calls below,
		// because they receive this reference at construction.
		handler = new MyHandler();
		imageLoader = ImageLoader.getInstance();
		roomNameText = (TextView) findViewById(R.id.room_name);
		xmCameraDevice = new XmCameraDevice(this, application);
		xmCameraDevice.initCameraView();
		initCameraView();
		mRoomDevCameraInfos = new ArrayList<DevInfo>();

		mZendeNiaList = (RecyclerView) findViewById(R.id.blue_cam_list);
		mSensorList = (GridView) findViewById(R.id.room_dev_sensor_list);
		mLightList = (ListView) findViewById(R.id.room_dev_light_list);
		mOtherList = (ListView) findViewById(R.id.room_dev_other_list);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		
		mBlueCameraInfos = new ArrayList<DevInfo>();
		mZendeNiaAdapter = new ZendeNiaListAdapter(this, mBlueCameraInfos, new ZendeNiaListAdapter.OnItemClickListener() {
			@Override
			public void onSearchCamera(DevInfo camera) {
				showProgressDialog("正在搜索");
				// Results from a previous search are cleared, and the camera is remembered in
				// cameraDev before searching, so new results are not mixed with old ones.
				searchInfos.clear();
				cameraDev = camera;
				cameraManager.initSearchCamera();
				cameraManager.searchCamera();
			}

			@Override
			public void onItemClick(DevInfo camera) {
				Logg.d("RoomDevActivity", "camera.status = " + camera.status);
				// 100: camera online
				if(camera.status == 100 ){
					Intent intent = new Intent(RoomDevActivity.this, ZendeNiaPlayActivity.class);
					intent.putExtra("camID", camera.strDid);
					startActivity(intent);
				}

			}

			@Override
			public void onShowHideClick(DevInfo camera) {
				if(camera.isExpanded){
					camera.isExpanded = false;
					mZendeNiaAdapter.notifyDataSetChanged();
					// The height is given in pixels: 60dp when collapsed and 225dp when expanded.
					// For example, at density 2.0 these are 120px and 450px.
					setBlueListHeight(DensityUtil.dip2px(RoomDevActivity.this,60));
				}else{
					camera.isExpanded = true;
					mZendeNiaAdapter.notifyDataSetChanged();
					setBlueListHeight(DensityUtil.dip2px(RoomDevActivity.this,225));
                    Logg.d("RoomDevActivity", "camera.status = " + camera.status+" , camera.camHandler = "+camera.camHandler+" , "+camera.username +" , "+camera.deviceIp+" , "+camera.port+" , "+camera.strDid);
                    // Any handle from an earlier expand is closed first, so each expand starts
                    // from a fresh connection instead of leaving the old one open.
                    if(camera.camHandler > 0L) {
                        DeviceAPI.closeCamera(camera.camHandler);
                    }
                    // 9: connecting, 21: open failed, 20: create failed
                    camera.status = 9;
                    camera.camHandler = DeviceAPI.createCamera(camera.username, camera.password, camera.deviceIp, camera.port, camera.strDid);
                    // Only a non-negative handle is opened. A negative handle is kept in
                    // camHandler with status 20, and the check above skips closing it on the next
                    // expand.
                    if(camera.camHandler >= 0L){
                        int start = DeviceAPI.openCamera(camera.camHandler);
                        if(start < 0){
                            camera.status = 21;
                        }
                    }else{
                        camera.status = 20;
                    }
				}

			}

			@Override
			public void onLongItemClick(DevInfo camera) {
				showEditDialog(mBlueCameraInfos.get(0));
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		mZendeNiaList.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mZendeNiaList.setAdapter(mZendeNiaAdapter);

		
		
		mRoomDevSensorInfos = new ArrayList<DevInfo>();
		mSensorAdapter = new SensorDevAdapter(this, mRoomDevSensorInfos);
		mSensorList.setAdapter(mSensorAdapter);
		mSensorList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The index is valid for this list because the adapter was built on the same
				// ArrayList instance.
				DevInfo rInfo = mRoomDevSensorInfos.get(index);
				// Only devices with study status "N" are dispatched by type. For any other status,
				// only a gas sensor reacts, by being closed. Unlisted types do nothing.
				if ("N".equals(rInfo.deviceStudyStatus)) {
					switch (rInfo.deviceType) {
					case "dev_WXWenShiDu":
					case "dev_GanYing":
					case "dev_pm2.5":
						tempHumPressKeyLogic(rInfo);
						break;
					case "dev_voc":
						vocPressKeyLogic(rInfo);
						break;
					case "dev_JiaQuan":
						hchoPressKeyLogic(rInfo);
						break;
					case "dev_guanggan":
						pressLightSenceKeyLogic(rInfo);
						break;
					case "dev_BodyInduction":
						pressBodyInductionKeylogic(rInfo);
						break;
					case "dev_GasSensor":
						pressGasKeyLogic(rInfo);
						break;
					case "dev_WXGasSensor":
						pressWxGasSensorKeylogic(rInfo);
						break;
				case "dev_nh3":
					nh3PressKeyLogic(rInfo);
					break;
				case "dev_h2s":
					h2sPressKeyLogic(rInfo);
					break;
						case "dev_doorContact":
							pressDoorInductionKeylogic(rInfo);
							// falls through
						case "dev_waterLogging":
							pressWaterInductionKeylogic(rInfo);
							break;
						case "dev_WaterMeter":
							// Metering needs the negotiated key. Without it the method returns
							// before the progress dialog, so no dialog is left showing.
							if (application.getDamKey() == null) {
								showRightPopToast(topLayout, "请先协商", Color.GREEN);
								return;
							}
							// The meter is stored before the request is sent, so it is already set
							// when the reply for code 4001 arrives. Code 5001 below does the same
							// for the electricity meter.
							waterDev = rInfo;
							showMyProgressDialog("正在学习");
							// With connectType 4098 the request goes through
							// netHost/netRemoteport; every other type uses host/remoteport. Both
							// send hostport and zk.
							if (Constants.getInstance().connectType == 4098) {
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, 4001, application.netHost, application.netRemoteport,
										application.hostport, zk);
								req.sendRequest();
							}else{
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, 4001, application.host, application.remoteport,
										application.hostport, zk);
								req.sendRequest();
							}
							break;
						case  "dev_ElecMeter":
							if (application.getDamKey() == null) {
								showRightPopToast(topLayout, "请先协商", Color.GREEN);
								return;
							}
							elecDev = rInfo;
							showMyProgressDialog("正在学习");
							if (Constants.getInstance().connectType == 4098) {
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, 5001, application.netHost, application.netRemoteport,
										application.hostport, zk);
								req.sendRequest();
							} else {
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, 5001, application.host, application.remoteport,
										application.hostport, zk);
								req.sendRequest();
							}
							break;
					}
				} else if ("dev_GasSensor".equals(rInfo.deviceType)) {
					closeGas(rInfo);
				}
			}
		});
		mSensorList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				showEditDialog(mRoomDevSensorInfos.get(index));
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		
		mRoomDevLightInfos = new ArrayList<DevInfo>();
		mLightAdapter = new DevAdapter(this, mRoomDevLightInfos, handler);
		mLightList.setAdapter(mLightAdapter);
		mLightList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				
			}
		});
		mLightList.setOnItemLongClickListener(new OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				showEditDialog(mRoomDevLightInfos.get(index));
				return true;
			}
		});
		
		mRoomDevOtherInfos = new ArrayList<DevInfo>();
		mOtherAdapter = new DevAdapter(this, mRoomDevOtherInfos, handler);
		mOtherList.setAdapter(mOtherAdapter);
		mOtherList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				DevInfo rInfo = mRoomDevOtherInfos.get(index);
				// Every panel receives the same bundle: isHaveZJT, the device as "dev_info", and
				// the room's roomIrIndex. currentRoomInfo must be set before any item is clicked.
				Bundle bundle = new Bundle();
				bundle.putBoolean("isHaveZJT", isHaveZJT);
				bundle.putSerializable("dev_info", rInfo);
				bundle.putString("roomIrIndex", currentRoomInfo.roomIrIndex);
				if ("dev_Custom".equals(rInfo.deviceType)) {
					jumpToPage(CustomRCPanelActivity.class, bundle, false);
				} else if("dev_CenterAirCondition".equals(rInfo.deviceType)){
					jumpToPage(CACRCPanelActivity.class, bundle, false);
				}
				else if("dev_CenterAirConditionSX".equals(rInfo.deviceType)){
					jumpToPage(CACSXRCPanelActivity.class, bundle, false);
				}
				else if("dev_GreeAirCondition_DLJ".equals(rInfo.deviceType)){
					jumpToPage(CACGreeNew2RCPanelActivity.class, bundle, false);
				} else if ("dev_CenterAirCondition_DAKIN".equals(rInfo.deviceType)) {
					jumpToPage(CACDJRCPanelActivity.class, bundle, false);
				}else if("dev_CenterAirConditionZH".equals(rInfo.deviceType)){
					jumpToPage(CACZHPanelActivity.class, bundle, false);
				}  else if ("dev_CenterAirCondition_YiLin".equals(rInfo.deviceType)) {
					// no panel for this type
				} else if ("dev_Warm".equals(rInfo.deviceType)) {
					jumpToPage(DevWarmRCPanelActivity.class, bundle, false);
				} else if ("dev_YLTemp".equals(rInfo.deviceType)) {
					jumpToPage(DevYLTempRCPanelActivity.class, bundle, false);
				}else if("dev_warm_ferroli".equals(rInfo.deviceType)){
					jumpToPage(DevFERROLITempRCPanelActivity.class, bundle, false);
				}  else if("dev_Warm_HL".equals(rInfo.deviceType)){
					jumpToPage(DevWarmHLRCPanelActivity.class, bundle, false);
				}else if("dev_newwind_aidishi".equals(rInfo.deviceType)){
					jumpToPage(DevNewwindAidishiPanelActivity.class, bundle, false);
				}else if("dev_LanSheNewWind".equals(rInfo.deviceType)){
					jumpToPage(DevLanSheWindNewPanelActivity.class, bundle, false);
				}else if("dev_LanSheNewWind_KD".equals(rInfo.deviceType)){
					// no panel for this type
				}
				else if("dev_BGMusic".equals(rInfo.deviceType)){
					jumpToPage(DevBGMusicRCPanelActivity.class, bundle, false);
				}else if ("dev_CenterAirCondition_MEDIA".equals(rInfo.deviceType)) {
					jumpToPage(CACMediaRCPanelActivity.class, bundle, false);
				}else if("dev_GreeAirCondition".equals(rInfo.deviceType)){
					jumpToPage(CACGreeRCPanelActivity.class, bundle, false);
				}else if("dev_CenterAirConditionH2M1C".equals(rInfo.deviceType)){
					jumpToPage(CACH2M1RCPanelActivity.class, bundle, false);
				}else if("dev_BGMusic2".equals(rInfo.deviceType)){
					jumpToPage(DevBGMusic2RCPanelActivity.class, bundle, false);
				}else if("dev_HaiLinAirCondition".equals(rInfo.deviceType)){
					jumpToPage(HLWKQPanelActivity.class, bundle, false);
				}else if("dev_Custom_infrare2".equals(rInfo.deviceType)){
					// The infrared custom panel opens only for a studied device ("Y"). Unmatched
					// types and the two types marked above do nothing.
					if ("Y".equals(rInfo.deviceStudyStatus)) {
						jumpToPage(CustInfraredCtrlPanelActivity.class, bundle, false);
					}
				}
			}
		});		
		mOtherList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				showEditDialog(mRoomDevOtherInfos.get(index));
				return true;
			}
		});

		// topLayout is assigned only here, at the end. Code that reads it, such as the meter
		// toasts, runs only from click callbacks after initView returns.
		topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
		emptyView = findViewById(R.id.empty_layout);
		backBtn = (BonyBackBtn)findViewById(R.id.bony_back_btn);
		backBtn.setIcon(R.drawable.ic_back_white);
		backBtn.setColor(Color.parseColor("#ffffff"));
	}
	
	/**
	 * The list's parent must use RelativeLayout params, otherwise the cast throws. The height is
	 * in pixels, so callers convert from dp first.
	 */
	public void setBlueListHeight(int height){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mZendeNiaList.getLayoutParams();
		lp.height = height;
		mZendeNiaList.setLayoutParams(lp);
	}

}

/*
 * Shows one room's devices and drives them. initView builds the views, lists and adapters.
 * initData then fills the lists from DBManager by deviceType, registers DevReceiver, installs the
 * ControlService callbacks and starts the camera SDKs, so initView must run first. Taps become
 * ApiClient requests or ControlService learning requests that carry one of the int codes declared
 * below, and the replies come back as Messages to MyHandler, which is installed in the inherited
 * handler field. Most success cases schedule highVersionQueryStatusReq, whose reply runs
 * handleParseAndSetDevValue to copy the application's shared storage/route maps into each DevInfo
 * before the adapters are redrawn. Nearly every request uses netHost and netRemoteport when
 * Constants connectType is 4098, and host and remoteport otherwise.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;
import com.BluetoothService;
import com.zendenia.bluecamlib.CameraManager;
import com.zendenia.bluecamlib.ImageLoader;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.TempHum;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.FunSupport;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.ZendeNiaListAdapter;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SearchBTAdapter;
import com.elneria.tfzniot.ui.adapter.SearchCameraAdapter;
import com.elneria.tfzniot.ui.adapter.SensorDevAdapter;
import com.elneria.tfzniot.ui.widget.BonyBackBtn;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ToolUtil;
import com.elneria.tfzniot.utils.devs.XmCameraDevice;
import com.BluetoothControlActivity;
import com.BluetoothListener;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.logic.request.inner.InnerWaterQueryIdReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterQueryTypeReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterWriteIdReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterWriteTypeReq;
import com.elneria.tfzniot.models.CameraDevInfo;
import com.elneria.tfzniot.models.Elec;
import com.elneria.tfzniot.models.H2S;
import com.elneria.tfzniot.models.Hcho;
import com.elneria.tfzniot.models.LightSence;
import com.elneria.tfzniot.models.NH3;
import com.elneria.tfzniot.models.PM25;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.models.Voc;
import com.elneria.tfzniot.models.Water;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.models.http.RecordClientResult;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.utils.CRC16;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.SensorUtil;
import com.elneria.tfzniot.utils.StatusBarUtil;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renretia.api.DeviceAPI;
import com.zendenia.bluecamlib.ZendeNiaPlayActivity;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayActivity;
import hsl.p2pipcam.nativecaller.PlayListener;
import hsl.p2pipcam.nativecaller.SystemValue;
import hsl.p2pipcam.nativecaller.BridgeService;
import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.NativeCaller;
import java.util.ArrayList;
import java.util.Arrays;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * 房间设备列表
 * 单个房间内所有的已添加的设备
 * 包括云眼摄像头、插座、灯、空调、电视等
 * <p>
 * Screen listing a room's devices in four groups: ZendeNia cameras, sensors in a grid, lights, and
 * other devices. Each group has its own list and adapter.
 * <p>
 * Room device screen that turns device status from the application's maps into display values and
 * sends light, valve, lock, curtain and door commands or learning requests.
 */
@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements PlayListener,
		MyRender.RenderListener, DeviceStatusListener, CameraEventListener {
	/**
	 * Light rows: every dev_Light or dev_HotelLight of the room. The DevAdapter of this list, and
	 * the one of mOtherList, is constructed with handler, so both must be built after initView
	 * assigns MyHandler to that field.
	 */
	ListView mLightList;
	DevAdapter mLightAdapter;
	ListView mOtherList;
	DevAdapter mOtherAdapter;
	/**
	 * Sensor tiles. invalidateHeight sets the grid's height by hand: one 120 dp row per four
	 * sensors, plus 20 dp.
	 */
	GridView mSensorList;
	SensorDevAdapter mSensorAdapter;
	/**
	 * Cameras of type dev_Camera_NewFeature. Their items open and close cameras through DeviceAPI,
	 * and onCameraStatusChangeEvent writes each camera's status back before the adapter is
	 * redrawn.
	 */
	RecyclerView mZendeNiaList;
	ZendeNiaListAdapter mZendeNiaAdapter;
	/**
	 * Room passed in the "room" extra. Its roomId keys the device query and every
	 * updateRoomDevCount call, and its roomIrIndex goes into the bundle for each control panel.
	 * Taps on the other list and every count update therefore assume it was set in initData.
	 */
	RoomInfo currentRoomInfo;
	String strName;
	String strDID;
	TextView roomNameText;
	BonyBackBtn backBtn;
	public static final String TAG = "RoomDevActivity";
	/**
	 * Meter currently being learned. A sensor tap stores it here, and the four replies of the
	 * type/id table exchange in MyHandler read it to set deviceStorageIndex, save it and finally
	 * mark it learned. A second meter tap before the chain ends replaces the stored device.
	 */
	DevInfo elecDev;
	DevInfo waterDev;
	/**
	 * Per-group device lists. The adapters are constructed with these lists, and the code changes
	 * rows by editing a list and then calling notifyDataSetChanged. mRoomDevCameraInfos only feeds
	 * the single cameraLayout, which always shows element 0.
	 */
	ArrayList<DevInfo> mRoomDevLightInfos;
	ArrayList<DevInfo> mRoomDevCameraInfos;
	ArrayList<DevInfo> mRoomDevSensorInfos;
	ArrayList<DevInfo> mRoomDevOtherInfos;
	ScrollView scrollView;
	View emptyView;
	public static final String ADD_DEV = "com.elneria.tfzniot.ui.adddev";
	/**
	 * Request code for AddDevActivity. onActivityResult has no case for it; a new device reaches
	 * this screen through the adddev broadcast that DevReceiver handles.
	 */
	private static final int ADD_DEV_REQUEST = 0x3e9;
	public static final String CONNECTED = "com.elneria.tfzniot.connected";
	/**
	 * Last device a command was sent for; both sendOperatorCmd overloads write it.
	 */
	private DevInfo currentLight;
	/**
	 * True while a light on/off command is pending. onLightStatusChanged drops every pushed frame
	 * while it is set. Message 0, LIGHT_STUDY_FINISH and LIGHT_CMD_SEND_FINISH clear it.
	 */
	public boolean isLightOperating;
	ArrayList<DevInfo> mBlueCameraInfos;
	/**
	 * Message and request codes. Most are handed to ApiClient, ControlService or a request object
	 * and come back as msg.what in MyHandler. SEARCH_PADBOT_FINISH below shares 40001 with
	 * SEARCH_BLUE_CAMERA_FINISH, so the meaning depends only on the receiving handler:
	 * robotSearchHandler treats 40001 as a Bluetooth scan hit, and MyHandler treats it as a camera
	 * search result.
	 */
	public static final int ROOM_DEV_TAG = 20001;
	public static final int SEARCH_CAMERA_FINISH = 20002;
	public static final int CAMERA_PLAY_REQUEST = 30001;
	public static final int XM_CAMERA_PLAY_REQUEST = 50001;
	public static final int SEARCH_BLUE_CAMERA_FINISH = 40001;
	public static final int SEARCH_PADBOT_FINISH = 40001;	//搜索机器人
	/**
	 * Learning-finished codes. Each learn starter passes its own code, so the matching MyHandler
	 * case closes the dialogs, closes the learning socket and, in most cases, schedules a status
	 * query.
	 */
	public static final int VOC_STUDY_FINISH = 0x7d1;
	public static final int INFRARED_STUDY_FINISH = 0x3ed;
	public static final int DOYA_CURTAIN_CMD=3002;
	public static final int CURTAIN_CMD=3001;
	public static final int LIGHT_STUDY_FINISH = 0x3ee;
	private final int STUDY_FINISH = 0x3ea;
	public static final int TH_STUDY_FINISH = 0x3ef;
	public static final int ON_LIGHT_STATUS_CHANGED=0x3f0;
	public static final int LIGHT_CMD_SEND_FINISH=0x3f1;
	public static final int CURTAIN_STUDY_FINISH=0x3f2;
	public static final int HCHO_STUDY_FINISH=0x3f3;
	public static final int QUERY_HCHO=0x3f4;
	public static final int BODY_INDUCTION=0x3f5;
	public static final int LIGHT_SENCE=0x3f6;
	public static final int QUERY_LIGHT_SENCE=0x3f7;
	public static final int QUERY_SENSOR=0x3f8;
	public static final int GAS_SENSOR_STUDY=0x3f9;
	public static final int GAS_CLOSE_SUCCESS=0x3fa;
	public static final int GAS_CLOSE=0x3fb;
	public static final int RECORD_CLIENT_INFO=0x3fd;
	public static final int DEL_SENSOR=0x3fc;
	public static final int WIFI_LOCK_STUDY=0x3ff;
	public static final int WIFI_LOCK_CMD=0x400;
	public static final int ON_TGQ_PROGRESS_CHANGED=0x401;
	public static final int PM25_STUDY_FINISH=0x402;
	public static final int QUERY_PM25=0x403;
	public static final int HIGH_VERSION_QUERY_STATUS_REQ=0x406;
	public static final int PRESS_LIGHT_KEYLOGIC=0x405;
	public static final int NEW_WIND_STUDY=0x404;
	public static final int NH3_STUDY_FINISH=0x408;
	public static final int H2S_STUDY_FINISH=0x409;
	public static final int BINDING_LOCK=0x407;

	/**
	 * Reply code for the hotel fresh-air command; its case only schedules a status query 1000 ms
	 * later.
	 */
	public static final int HOTEL_NEWWIND_SUCCESS=0x138d;

	/**
	 * Finish code shared by door contacts, water-logging sensors and wireless gas sensors.
	 * MyHandler handles it in the same case as BODY_INDUCTION.
	 */
	public static final int DOOR_INDUCTION=0x138e;

	/**
	 * Code for the first status query after the screen opens or reconnects. Unlike
	 * HIGH_VERSION_QUERY_STATUS_REQ, its success clears mFailedLightMap and then pokes the first
	 * dimming light. A failure, seen as message 0 with this arg1, pokes that light after 500 ms.
	 */
	public static final int HIGH_VERSION_QUERY_STATUS_REQ_INIT=0x46a;

	/**
	 * Electric-meter learning chain: query the type table, write it, query the id table, write it.
	 * Each reply's code starts the next step in MyHandler. The codes 0x1389 to 0x138c are 5001 to
	 * 5004.
	 */
	public static final int ELEC_QUERY_TYPE_REQ=0x1389;
	public static final int ELEC_WRITE_TYPE_REQ=0x138a;
	public static final int ELEC_QUERY_ID_REQ=0x138b;
	public static final int ELEC_WRITE_ID_REQ=0x138c;

	/**
	 * The same chain for the water meter uses codes 4001 to 4004. Apart from the codes, the only
	 * difference is the marker byte written into the type table.
	 */
	public static final int WATER_QUERY_TYPE_REQ=0xfa1;
	public static final int WATER_WRITE_TYPE_REQ=0xfa2;
	public static final int WATER_QUERY_ID_REQ=0xfa3;
	public static final int WATER_WRITE_ID_REQ=0xfa4;

	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	DevReceiver devReceiver;
	/**
	 * Cameras reported by the running search. The first report of a camera only adds it. A
	 * repeated report, matched by CameraInfo equality, posts the finish message that opens the
	 * result dialog over this list.
	 */
	ArrayList<CameraInfo> searchInfos = new ArrayList<>();
	/**
	 * Device that the chosen search result is written into; onSearchCamera and searchCameraLogic
	 * set it.
	 */
	public DevInfo cameraDev = null;
	private LinearLayout cameraLayout;
	private RelativeLayout cameraTopLayout;
	public ImageView devImg;
	public TextView devName;
	public ImageView devPower;
	/**
	 * When true, a status of 100 in PPPPMsgHandler calls playActivity to embed the video under
	 * cameraLayout.
	 */
	private boolean isExpanded = false;
	protected CameraManager cameraManager;
	private ImageLoader imageLoader;
	public GLSurfaceView myGlSurfaceView;
	public TextView showHideText;

	public LinearLayout powerLayout;
	public LinearLayout studyLayout;

	SearchCameraAdapter cameraAdapter;
	SearchBTAdapter btAdapter;
	XmCameraDevice xmCameraDevice;

	/**
	 * BLE devices found by the current scan, deduplicated by name; showSearchPadBotResult's
	 * adapter is built on this list.
	 */
	ArrayList<BluetoothDevice> btDevInfos = new ArrayList<>();
	/**
	 * Passed to AddDevActivity and to every control panel in the bundle.
	 */
	boolean isHaveZJT = false;
	TempHum th = null;
	/**
	 * Dimming lights (dev_DimmingLight) loaded in initData. After the initial status query,
	 * MyHandler sends pressTGQKeyLogic(-1) to the first one that has a deviceCode.
	 */
	ArrayList<DevInfo> tgqs = new ArrayList<>();
	Intent bridgeIntent = null;

	public static final int SEND_TGQ_CMD = 8022;
	private boolean isPTZPrompt;

	private int option = 0xFFFF;

	private int CameraType = 1;

	/*播放相关*/
	MyRender myRender;

	/**
	 * Receives connection statuses from receiveDeviceStatus for the dev_Camera instance held in
	 * application.userId.
	 */
	private Handler PPPPMsgHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// receiveDeviceStatus always posts what 0, so only the inner switch on arg1, the SDK
			// status, makes a difference.
			int msgParam = msg.what;
			int msgCmd = msg.arg1;
			switch(msgParam) {
				case 0:
					switch(msgCmd) {
						case 0:
							Logg.e("SPOON", "connecting");
							break;
						case 100:
							Logg.e("SPOON", "online");
							break;
						case 101:
							break;
						default:
							Logg.e("SPOON", getString(R.string.pppp_status_unknown));
							break;
					}
					// Status 100 closes the progress dialog and, if the user asked to expand,
					// embeds the player. Any other non-zero status also closes the dialog. Status
					// 0 leaves the dialog open while the connection is still being made.
					if(msgCmd == 100)
					{
						closeProgressDialog();
						if (isExpanded) {
							showHideText.setText("收起");
							playActivity();
						}
					}
					else if(msgCmd != 0)
					{
						// Error statuses end the wait without embedding anything.
						closeProgressDialog();
					}

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Camera that toLogin was started for. After a successful RECORD_CLIENT_INFO reply it is shown
	 * through showHideCameraLogic; on a rejected login it is passed to enterPwdDialog.
	 */
	DevInfo currentCameraDev = null;
	private int nSurfaceHeight = 0;
	private int streamType = 0;
	/**
	 * Binds cameraLayout to element 0 of mRoomDevCameraInfos, so the list must not be empty. It
	 * runs each time a dev_Camera is added; a second camera rebinds the same view to the first one
	 * again.
	 */
	public void initCameraData() {
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DevInfo rInfo = mRoomDevCameraInfos.get(0);
				// A tap opens the full-screen player only for a configured camera (strDid set)
				// that has a live native instance (userId > 0). SystemValue is filled before
				// PlayActivity starts, and the result returns as CAMERA_PLAY_REQUEST.
				if (!StringUtils.isEmpty(rInfo.strDid)) {
					SystemValue.deviceName = "admin";
					SystemValue.deviceId = rInfo.strDid;
					SystemValue.devicePass = "";
					if (application.userId > 0) {
						// With isExpanded false, a later status 100 no longer embeds the inline
						// player.
						isExpanded = false;
						Intent intent = new Intent(RoomDevActivity.this, PlayActivity.class);
						startActivityForResult(intent, CAMERA_PLAY_REQUEST);
					}
				}
			}
		});
		cameraLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showEditDialog(mRoomDevCameraInfos.get(0));
				return true;
			}
		});
		// Element 0 is the only dev_Camera this layout ever shows.
		final DevInfo info = mRoomDevCameraInfos.get(0);
		devName.setText(info.deviceName);
		// A non-positive id leaves the layout's default icon.
		int iconId = ToolUtil.getDrawableIdByName(info.deviceIcon);
		if (iconId > 0) {
			devImg.setBackgroundResource(iconId);
		}
		// These listeners capture this info object; calling initCameraData again replaces them.
		addListener(info);
		addStudyListener(info);
		invalidateCameraView(info);
		cameraLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * Chooses the buttons for the bound camera. An unlearned camera ("N") shows only the learn
	 * button, which starts a LAN search. A learned one shows the power button, whose text follows
	 * isCameraRunning. Other device types show neither.
	 */
	private void invalidateCameraView(final DevInfo info) {

		if ("dev_Camera".equals(info.deviceType)) {

			if (info.isCameraRunning) {
				showHideText.setText("收起");
			} else {
				showHideText.setText("展开");
			}
			// The study status decides which of the two layouts is visible; exactly one is shown
			// for a dev_Camera.
			if ("N".equals(info.deviceStudyStatus)) {
				studyLayout.setVisibility(View.VISIBLE);
				powerLayout.setVisibility(View.GONE);
			} else {
				studyLayout.setVisibility(View.GONE);
				powerLayout.setVisibility(View.VISIBLE);
			}
		} else {
			powerLayout.setVisibility(View.GONE);
			studyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The power button toggles the embedded view through showHideCamera, which may ask for a login
	 * first.
	 */
	private void addListener(final DevInfo info) {
		powerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHideCamera(info);
			}
		});
	}

	/**
	 * The learn button searches the LAN for dev_Camera devices; hits come back through
	 * CallBack_SearchDevice.
	 */
	private void addStudyListener(final DevInfo info) {
		studyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("dev_Camera".equals(info.deviceType)) {
					searchCameraLogic(info);
				}
			}
		});
	}

	/**
	 * True from the moment searchPadBotLogic starts a BLE scan until a second call or the 4097
	 * timeout stops it.
	 */
	private boolean mScanning;
	/**
	 * Runs for each advertisement on the Bluetooth thread and moves the work to the UI thread,
	 * where btDevInfos and padBotDev are also read.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
						byte[] scanRecord) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Nameless devices are skipped. A name already in btDevInfos is
							// ignored, so two devices sharing a name appear once.
							if (device != null && !TextUtils.isEmpty(device.getName())) {
								boolean isHas = false;
								Logg.d(TAG,device.getName() +" , " + device.getAddress()
										+ " , " + device.getBondState() + ","
										+ device.getType() + ","
										+ Arrays.toString(device.getUuids()));
								for (BluetoothDevice bluetoothDevice : btDevInfos) {
									if (device.getName().equals(bluetoothDevice.getName())) {
										isHas = true;
										break;
									}
								}
								// For each new name, padBotDev takes the latest name and address,
								// and 40001 is posted to robotSearchHandler, where it matches
								// SEARCH_PADBOT_FINISH. padBotDev must already have been set by
								// searchPadBotLogic.
								if (!isHas) {
									padBotDev.deviceName = device.getName();
									padBotDev.address = device.getAddress();
									btDevInfos.add(device);
									robotSearchHandler.sendEmptyMessage(SEARCH_BLUE_CAMERA_FINISH);
								}
							}
						}
					});
				}
			};

	/**
	 * Robot device being configured. It also receives the name and address of the latest scan hit.
	 */
	public DevInfo padBotDev = null;
	/**
	 * Owns the BLE scan lifecycle for the robot search.
	 */
	private Handler robotSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 0x1001 is 4097, the delayed message searchPadBotLogic posts 5000 ms after it
				// starts, so a scan stops about five seconds later unless it was stopped earlier.
				case 0x1001:
					mScanning = false;
					closeProgressDialog();
					BluetoothService.getInstance().bluetoothAdapter.stopLeScan(
							mLeScanCallback);
					break;
				// The first hit opens the result dialog when no dialog is recorded. Later hits
				// only refresh btAdapter, which was built on btDevInfos.
				case SEARCH_PADBOT_FINISH:
					closeProgressDialog();
					if (padBotDev != null) {
						if (dialog == null) {
							showSearchPadBotResult(btDevInfos, padBotDev);
						} else {
							if (btAdapter != null) {
								btAdapter.notifyDataSetChanged();
							}
						}
					}

					break;
			}
		}
	};

	/**
	 * Looks up the dev_Camera views; initView calls it before initData binds data to them.
	 */
	public void initCameraView() {
		cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
		cameraTopLayout = (RelativeLayout) findViewById(R.id.camera_top);
		devName = (TextView) findViewById(R.id.device_name);
		devImg = (ImageView) findViewById(R.id.ic_dev);
		devPower = (ImageView) findViewById(R.id.ic_power);
		powerLayout = (LinearLayout) findViewById(R.id.power_layout);
		studyLayout = (LinearLayout) findViewById(R.id.study_layout);
		showHideText = (TextView) findViewById(R.id.show_hide_text);
	}

	/**
	 * Builds the views and the four adapters with their click handlers. Nothing is loaded here;
	 * initData fills the lists afterwards.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.room_dev);
		// handler must be assigned before the DevAdapters below are built, because they receive
		// the field's value at construction time.
		handler = new MyHandler();
		imageLoader = ImageLoader.getInstance();
		roomNameText = (TextView) findViewById(R.id.room_name);
		// XmCameraDevice manages the dev_Camera_xm layout. initData adds its devices, and
		// onDestroy removes it as a FunSupport listener.
		xmCameraDevice = new XmCameraDevice(this, application);
		xmCameraDevice.initCameraView();
		initCameraView();
		// Created here because initData and DevReceiver add to it and then call initCameraData.
		mRoomDevCameraInfos = new ArrayList<DevInfo>();

		mZendeNiaList = (RecyclerView) findViewById(R.id.blue_cam_list);
		mSensorList = (GridView) findViewById(R.id.room_dev_sensor_list);
		mLightList = (ListView) findViewById(R.id.room_dev_light_list);
		mOtherList = (ListView) findViewById(R.id.room_dev_other_list);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		
		mBlueCameraInfos = new ArrayList<DevInfo>();
		// Callbacks for the dev_Camera_NewFeature list: search, open the player, expand or
		// collapse, and edit.
		mZendeNiaAdapter = new ZendeNiaListAdapter(this, mBlueCameraInfos, new ZendeNiaListAdapter.OnItemClickListener() {
			@Override
			public void onSearchCamera(DevInfo camera) {
				showProgressDialog("正在搜索");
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
				// Toggles one camera. Collapsing only shrinks the RecyclerView to 60 dp. Expanding
				// grows it to 225 dp and reopens the stream: an existing handle above 0 is closed
				// first, then a new handle is created and opened. The height applies to the whole
				// list, not to one item.
				if(camera.isExpanded){
					camera.isExpanded = false;
					mZendeNiaAdapter.notifyDataSetChanged();
					setBlueListHeight(DensityUtil.dip2px(RoomDevActivity.this,60));
				}else{
					camera.isExpanded = true;
					mZendeNiaAdapter.notifyDataSetChanged();
					setBlueListHeight(DensityUtil.dip2px(RoomDevActivity.this,225));
                    Logg.d("RoomDevActivity", "camera.status = " + camera.status+" , camera.camHandler = "+camera.camHandler+" , "+camera.username +" , "+camera.deviceIp+" , "+camera.port+" , "+camera.strDid);
                    if(camera.camHandler > 0L) {
                        DeviceAPI.closeCamera(camera.camHandler);
                    }
                    // 9: connecting, 21: open failed, 20: create failed
                    camera.status = 9;
                    // The status set here is provisional; onCameraStatusChangeEvent overwrites it
                    // when the SDK reports on the same handle.
                    camera.camHandler = DeviceAPI.createCamera(camera.username, camera.password, camera.deviceIp, camera.port, camera.strDid);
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
				showEditDialog(camera);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		mZendeNiaList.setLayoutManager(layoutManager);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mZendeNiaList.setAdapter(mZendeNiaAdapter);

		
		
		mRoomDevSensorInfos = new ArrayList<DevInfo>();
		mSensorAdapter = new SensorDevAdapter(this, mRoomDevSensorInfos);
		mSensorList.setAdapter(mSensorAdapter);
		// An unlearned sensor ("N") starts learning by its type. A tap on a learned dev_GasSensor
		// calls closeGas. A tap on a learned sensor of any other type does nothing.
		mSensorList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				DevInfo rInfo = mRoomDevSensorInfos.get(index);
				if ("N".equals(rInfo.deviceStudyStatus)) {
					switch (rInfo.deviceType) {
					case "dev_WXWenShiDu":
					case "dev_GanYing":
					// dev_pm2.5 takes the temperature/humidity path, so its learning ends in the
					// TH_STUDY_FINISH case, not in PM25_STUDY_FINISH.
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
							break;
						case "dev_waterLogging":
							pressWaterInductionKeylogic(rInfo);
							break;
						// Meters need the negotiated key (getDamKey). The tapped meter is stored
						// in waterDev, and the type-table query starts the four-step chain of the
						// WATER_ codes.
						case "dev_WaterMeter":
							if (application.getDamKey() == null) {
								showRightPopToast(topLayout, "请先协商", Color.GREEN);
								return;
							}
							waterDev = rInfo;
							showMyProgressDialog("正在学习");
							// The request target follows the usual connectType choice; the reply
							// WATER_QUERY_TYPE_REQ carries the current type table in msg.obj, or
							// an empty value.
							if (Constants.getInstance().connectType == 4098) {
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, WATER_QUERY_TYPE_REQ, application.netHost, application.netRemoteport,
										application.hostport, zk);
								req.sendRequest();
							}else{
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, WATER_QUERY_TYPE_REQ, application.host, application.remoteport,
										application.hostport, zk);
								req.sendRequest();
							}
							break;
						// Same chain with the ELEC_ codes. It reuses InnerWaterQueryTypeReq, so
						// the request is the same and only the reply code differs.
						case  "dev_ElecMeter":
							if (application.getDamKey() == null) {
								showRightPopToast(topLayout, "请先协商", Color.GREEN);
								return;
							}
							elecDev = rInfo;
							showMyProgressDialog("正在学习");
							if (Constants.getInstance().connectType == 4098) {
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, ELEC_QUERY_TYPE_REQ, application.netHost, application.netRemoteport,
										application.hostport, zk);
								req.sendRequest();
							} else {
								InnerWaterQueryTypeReq req = new InnerWaterQueryTypeReq(handler, ELEC_QUERY_TYPE_REQ, application.host, application.remoteport,
										application.hostport, zk);
								req.sendRequest();
							}
							break;
					}
				} else if ("dev_GasSensor".equals(rInfo.deviceType)) {
					// Learned gas sensors get a close command instead of a learning request.
					closeGas(rInfo);
				}
			}
		});
		// A long press on any list opens showEditDialog for rename, delete and, for wireless door
		// locks, binding.
		mSensorList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				showEditDialog(mRoomDevSensorInfos.get(index));
				return true;
			}
		});
		
		mRoomDevLightInfos = new ArrayList<DevInfo>();
		mLightAdapter = new DevAdapter(this, mRoomDevLightInfos, handler);
		mLightList.setAdapter(mLightAdapter);
		// A plain click on a light row does nothing in this listener.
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
		// Opens the control panel that matches deviceType and passes it the device, isHaveZJT and
		// the room's roomIrIndex. Types without a branch, and the two branches left empty, stay on
		// this screen.
		mOtherList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				DevInfo rInfo = mRoomDevOtherInfos.get(index);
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
					// An infrared forwarder opens its panel only once it has been learned ("Y").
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

		// topLayout anchors every showRightPopToast and receives the status-bar margin in
		// initData.
		topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
		emptyView = findViewById(R.id.empty_layout);
		backBtn = (BonyBackBtn)findViewById(R.id.bony_back_btn);
		backBtn.setIcon(R.drawable.ic_back_white);
		backBtn.setColor(Color.parseColor("#ffffff"));
	}
	
	/**
	 * The list's parent must be a RelativeLayout, or the cast throws.
	 */
	public void setBlueListHeight(int height){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mZendeNiaList.getLayoutParams();
		lp.height = height;
		mZendeNiaList.setLayoutParams(lp);
	}

	/**
	 * Loads the room, registers for broadcasts, installs the ControlService callbacks, and starts
	 * the first status query and the camera SDKs. It uses the lists, adapters and views that
	 * initView created.
	 */
	@Override
	public void initData() {
		// 实现沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setTranslucentForImageView(this, 0, emptyView);
			// On API 21 and later the status bar is made translucent, so topLayout is pushed down
			// by the bar's height.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
			lp.topMargin = StatusBarUtil.getStatusBarHeight(this);
			topLayout.setLayoutParams(lp);
		}

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			Bundle data = intent.getExtras();

			if (data != null) {
				// Without a "room" extra the lists stay empty and emptyView stays visible. The
				// receiver, callbacks and SDKs are still set up.
				if (data.containsKey("room")) {
					currentRoomInfo = (RoomInfo) data
							.getSerializable("room");
					roomNameText.setText(currentRoomInfo.roomName);

					// 从数据库中获取设备
					ArrayList<DevInfo> devs = DBManager.getInstance()
							.obtainDevList(currentRoomInfo.roomId);

					if (devs != null && devs.size() > 0) {
						for (DevInfo dInfo : devs) {
							// Similar type lists in DevReceiver, showDelConfirmDialog,
							// showModifyNameDialog and the DEL_SENSOR case decide where added,
							// deleted and renamed devices go. They are kept separately, so a new
							// sensor type has to be added to each of them.
							if ("dev_Light".equals(dInfo.deviceType)
									|| "dev_HotelLight".equals(dInfo.deviceType)) {// 灯、酒店灯
								mRoomDevLightInfos.add(dInfo);
								
								Logg.d("RoomDevActivity", dInfo.deviceCode+ " , "+ dInfo.deviceOrderNum
										+ " , "+ dInfo.deviceRouteIndex+ " ," + dInfo.deviceStorageIndex);
							} else if ("dev_GanYing".equals(dInfo.deviceType)
									|| "dev_WXWenShiDu".equals(dInfo.deviceType)
									|| "dev_JiaQuan".equals(dInfo.deviceType)
									|| "dev_BodyInduction".equals(dInfo.deviceType)
									|| "dev_guanggan".equals(dInfo.deviceType)
									|| "dev_GasSensor".equals(dInfo.deviceType)
									|| "dev_WXGasSensor".equals(dInfo.deviceType)
									|| "dev_pm2.5".equals(dInfo.deviceType)
									|| "dev_voc".equals(dInfo.deviceType)
									|| "dev_waterLogging".equals(dInfo.deviceType)
									|| "dev_doorContact".equals(dInfo.deviceType)
									|| "dev_WaterMeter".equals(dInfo.deviceType)
									|| "dev_ElecMeter".equals(dInfo.deviceType)
									|| "dev_nh3".equals(dInfo.deviceType)
									|| "dev_h2s".equals(dInfo.deviceType)
									) {
								// The sensor group holds fifteen types here; they share the grid
								// and the per-type parsing in handleParseAndSetDevValue.
								mRoomDevSensorInfos.add(dInfo);
							} else if ("dev_Camera".equals(dInfo.deviceType)) {
								mRoomDevCameraInfos.add(dInfo);
								// Each dev_Camera rebinds cameraLayout to element 0 of the camera
								// list.
								initCameraData();
							} else if ("dev_Camera_NewFeature".equals(dInfo.deviceType)) {
								mBlueCameraInfos.add(dInfo);
							} else if ("dev_Camera_xm".equals(dInfo.deviceType)) {
								xmCameraDevice.add(dInfo);
								xmCameraDevice.initCameraData();
							}
							else {
								mRoomDevOtherInfos.add(dInfo);

								// Dimming lights also stay in the other list; tgqs is used only
								// for the initial pressTGQKeyLogic.
								if("dev_DimmingLight".equals(dInfo.deviceType)){//可调光设备
									tgqs.add(dInfo);
								}
								
							}

						}

						// 通知更新
						mZendeNiaAdapter.notifyDataSetChanged();
						mSensorAdapter.notifyDataSetChanged();
						mLightAdapter.notifyDataSetChanged();
						mOtherAdapter.notifyDataSetChanged();
						// The list heights are recomputed after the counts change, because the
						// heights are set by hand.
						invalidateHeight();

						// 设置可见
						if (mBlueCameraInfos.size() > 0)
							mZendeNiaList.setVisibility(View.VISIBLE);
						// The sensor grid is shown only when it has items. The light and other
						// lists are always shown here, and invalidateHeight gives an empty one 0
						// dp.
						if(mRoomDevSensorInfos.size()>0)
						mSensorList.setVisibility(View.VISIBLE);
						mLightList.setVisibility(View.VISIBLE);
						mOtherList.setVisibility(View.VISIBLE);

						scrollView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

					}

				}
			}

		}

		// Actions handled by DevReceiver: a device was added, a status refresh was requested, or
		// the connection came back.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elneria.tfzniot.ui.adddev");
		filter.addAction("com.elneria.tfzniot.GET_LIGHT_STATUS");
		filter.addAction("com.elneria.tfzniot.connected");

		devReceiver = new DevReceiver();
		// From API 33 the receiver flag is passed; RECEIVER_NOT_EXPORTED limits delivery to this
		// app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(devReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(devReceiver, filter);
		}

		// 刷新控制指令广播业务的回调处理。
		if (ControlService.instance != null) {
			// Both callbacks are installed only when ControlService is running; otherwise pushed
			// frames and learning replies are not handled by this screen.
			ControlService.instance.initData(handler,new ControlService.LightStatusCallBack() {
				@Override
				public void onLightStatusChanged(String recstrCall) {
					// Frames are strings of hex characters. Chars 10 to 11 give the reply type and
					// chars 32 to 35 the payload length in bytes. The encrypted payload starts at
					// char 36 and is followed by four CRC chars computed over chars 10 up to the
					// payload end. While a light command is pending, every frame is dropped.
					if (!isLightOperating) {
						if (recstrCall != null && recstrCall.length() >= 12) {// 不为空
							String of = recstrCall.substring(10,12);// ** 是否是83回复数据
							// Types 83 and 85 carry the full status table. The decrypted bytes go
							// to pararHighVersionLightResultWithdata. When their hex form has at
							// least 320 chars (160 bytes), chars 64 to 319, that is bytes 32 to
							// 159, go to the sensor parser. HIGH_VERSION_QUERY_STATUS_REQ then
							// refreshes the lists from those maps.
							if (of.equalsIgnoreCase("83")|| of.equalsIgnoreCase("85")) {
								/***************** 校验CRC后保存灯的状态 ***************/
								int buchang = payloadHexLength(recstrCall);
								// A short frame or a bad length field gives -1; message 0 then
								// closes the dialogs.
								if (buchang < 0) {
									handler.sendEmptyMessage(0);
									return;
								}
								// Example: a length field of 0010 means 16 bytes and buchang 32,
								// so the CRC sits at chars 68 to 71 and the checked span is chars
								// 10 to 67.
								String crcValue = recstrCall.substring(buchang + 36,buchang + 36 + 4);
								// 开始解密出明文数据
								String  crcStr = recstrCall.substring(10, buchang + 36);
								// The CRC is computed over the raw bytes of the header and the
								// encrypted payload, not over the decrypted data.
								byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
								String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));

								if (crcValue.equalsIgnoreCase(crcStrCheck)) {
									// The payload is taken from the frame only after the CRC
									// matches; a mismatch sends message 0.
									String mingStr = recstrCall.substring(36,buchang + 36);
									Logg.e("RoomDevActivity", "mingStr = " + mingStr);
									// Without a key the frame is dropped and no message is sent.
									if (BoniApplication.getInstance().getDamKey() != null) {
										byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),BoniApplication.hexStringToBytes(mingStr).length,BoniApplication.getInstance().getDamKey());
										Logg.e("RoomDevActivity", " bytesToHexString :: " + BoniApplication.bytesToHexString(d));

										// 当前状态数据
										String hexString = BoniApplication.bytesToHexString(d);
										// 保存灯和传感器的状态（高版本协议）
										BoniApplication.getInstance().pararHighVersionLightResultWithdata(d);
										if (hexString != null && hexString.length() >= 320) {
											BoniApplication.getInstance().pararHighVersionSensorResult(hexString.substring(64, 320));
										}

										// The refresh reads the maps that the two parser calls
										// above have just filled.
										handler.sendEmptyMessage(HIGH_VERSION_QUERY_STATUS_REQ);
									}
								} else {
									handler.sendEmptyMessage(0);
								}
							} else if (of.equalsIgnoreCase("82")) {
								// 解析地址
								int buchang = payloadHexLength(recstrCall);
								// Here type 82 reports dimming levels. A decrypted text starting
								// with RPSI is split on '-': the second field is the device code
								// and the last field its status, so RPSI-AB12-0102 gives AB12 and
								// 0102. After the map is updated, ON_TGQ_PROGRESS_CHANGED copies
								// the levels into the rows.
								if (buchang < 0) {
									handler.sendEmptyMessage(0);
									return;
								}
								// 获取crc值
								String crcValue = recstrCall.substring(buchang + 36,buchang + 36 + 4);
								// 开始解密出明文数据
								String  crcStr = recstrCall.substring(10, buchang + 36);
								byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
								String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));

								if (crcValue.equalsIgnoreCase(crcStrCheck)) {
									String mingStr = recstrCall.substring(36,buchang + 36);
									Logg.e("RoomDevActivity", "mingStr = " + mingStr);
									byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),BoniApplication.hexStringToBytes(mingStr).length,BoniApplication.getInstance().getDamKey());
									// 开始解析明文数据，取得状态数据
									String dataStr = "";
									// ISO-8859-1 maps each byte to exactly one char, so string
									// offsets equal byte offsets.
									try {
										dataStr = new String(d, "ISO-8859-1");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									Logg.e("RoomDevActivity"," dataStr =  " + dataStr);

									if (!TextUtils.isEmpty(dataStr)) {								
										if (dataStr.startsWith("RPSI")) {// 读取主机返回
											String[] upsiArr = dataStr.split("-");
											String upsiStr = upsiArr[upsiArr.length -1];
											
											 String deviceCode = upsiArr[1];//设备编号
											// 保存返回值
											BoniApplication.getInstance().pararTGQResultWithdata( deviceCode, upsiStr);
										
											handler.sendEmptyMessage(ON_TGQ_PROGRESS_CHANGED);
										} else {

											handler.sendEmptyMessage(0);
										}
									} else {
										handler.sendEmptyMessage(0);
									}
								} else {
									handler.sendEmptyMessage(0);
								}
							} else if (of.equalsIgnoreCase("c1")) {
								// 解析地址
								of = recstrCall.length() >= 14 ? recstrCall.substring(10, 14) : "";// ** 是否是c109回复数据
								// Among c1 frames only c109 is handled; other c1 subtypes are
								// ignored without any message.
								if ("c109".equals(of)) {
									int buchang = payloadHexLength(recstrCall);
									if (buchang < 0) {
										handler.sendEmptyMessage(0);
										return;
									}
									// 获取crc值
									String crcValue = recstrCall.substring(
											buchang + 36, buchang + 36 + 4);
									// 开始解密出明文数据
									String crcStr = recstrCall.substring(10,
											buchang + 36);

									/***************************** 解密数据 ********************************/
									byte[] crcByte = BoniApplication
											.hexStringToBytes(crcStr);// 需要检验的字节
									String crcStrCheck = BoniApplication
											.bytesToHexString(zk.getcrc(
													crcByte, crcByte.length));

									// 校验通过，取到返回值，进行保存，通过Handler刷新传感器的值。
									if (crcValue
											.equalsIgnoreCase(crcStrCheck)) {
										// 开始解密出明文数据
										String mingStr = recstrCall.substring(
												36, buchang + 36);
										Logg.e("RoomDevActivity", "mingStr = "
												+ mingStr);
										// The decrypted bytes are turned back into hex for the
										// length check and for pararSensorResult.
										byte[] d = zk
												.decrypt(BoniApplication
														.hexStringToBytes(mingStr),
														BoniApplication
																.hexStringToBytes(
																		mingStr)
																.length,
														BoniApplication
																.getInstance()
																.getDamKey());
										Logg.e("RoomDevActivity",
												" bytesToHexString :: "
														+ BoniApplication
																.bytesToHexString(d));

										// 当前状态数据
										String hexString = BoniApplication
												.bytesToHexString(d);

										// A sensor table is accepted only at exactly 192 hex chars
										// (96 bytes). Other sizes are ignored without a message,
										// while a CRC mismatch sends message 0.
										Logg.d("RoomDevActivity", "hexString.length =" + hexString.length());
										// 确保不为空，做空判断
										if (!StringUtils.isEmpty(hexString)
												&& hexString.length() == 192) {

											/***************************** 解析传感器的值 ********************************/
											BoniApplication.getInstance()
													.pararSensorResult(
															hexString);

											// QUERY_SENSOR refreshes the pm2.5, light and gas
											// tiles from their own maps.
											handler.sendEmptyMessage(QUERY_SENSOR);
										}

									} else {
										handler.sendEmptyMessage(0);
									}

								}

							} else {
								// Unknown reply types also send message 0, which only closes the
								// dialogs because arg1 is 0.
								handler.sendEmptyMessage(0);
							}

						} else {
							handler.sendEmptyMessage(0);
						}
					}
				}
			}, new ControlService.StudyCallBack() {
				// Learning replies. Only type 82 with a matching CRC is parsed, and the parsed ids
				// go to ControlService.instance.studyFinish together with the type passed in.
				@Override
				public void onStudyFinish(String recstrCall,
										  DevInfo studyDev, int type) {
					Logg.e("RoomDevActivity", "recstrCall = " + recstrCall);
					/***************************** 解析地址 ********************************/
					// 解析地址
					if (recstrCall != null && recstrCall.length() >= 12) {
						String of = recstrCall.substring(10, 12);
						// 是否是82回复数据
						if (of.equalsIgnoreCase("82")) {
							// The same length rule as the pushed frames; an incomplete reply is
							// dropped without a message.
							int buchang = payloadHexLength(recstrCall);
							if (buchang < 0) {
								return;
							}
							// 获取crc值
							String crcValue = recstrCall.substring(buchang + 36,buchang + 36 + 4);
							// 开始解密出明文数据
							String crcStr = recstrCall.substring(10, buchang + 36);

							/***************************** 解密数据 ********************************/
							byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);// 需要检验的字节
							String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte,crcByte.length));

							// 校验通过，取到返回值，完成设备的学习。
							if (crcValue.equalsIgnoreCase(crcStrCheck)) {
								// 开始解密出明文数据
								String mingStr = recstrCall.substring(36,buchang + 36);
								Logg.e("RoomDevActivity", "mingStr = "+ mingStr);
								// The same key as getDamKey elsewhere decrypts the reply; a null
								// key reaches zk.decrypt unchanged.
								byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
														BoniApplication.hexStringToBytes(mingStr).length,
														application.getDamKey());
								// 开始解析明文数据，取得状态数据
								String dataStr = "";
								try {
									dataStr = new String(d, "ISO-8859-1");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								
								Logg.e("RoomDevActivity", "回码1:" + dataStr);
								// Door contacts and water-logging sensors with more than 34
								// decrypted bytes get a mixed text: bytes 0 to 33 as characters,
								// the rest as hex. Shorter replies fall through to the generic
								// branch below.
								if (("dev_doorContact".equals(studyDev.deviceType) || "dev_waterLogging".equals(studyDev.deviceType))
										&& d.length > 34) {
									//报文的字节以34为分割线，分前后两部分，前部分为ASCII码，后部分为十六进制数，拼接前后两部分，再对字节分割，进行解析
									dataStr = new String(UdpServerTool.subdataWithRange(d, 0,34))+ UdpServerTool.bytesToHexString(UdpServerTool.subdataWithRange(d, 34,d.length - 34));
									if (dataStr.startsWith("READ")) {//如果是门磁设备返回 READ 
										String[] strArr = dataStr.split("-");
										// From a READ reply, the second '-' field is the device
										// id, chars 29 to 30 the route, chars 34 to 35 the storage
										// index and chars 36 to 43 the address in hex. position,
										// address and deviceId are activity fields that
										// studyReading also writes.
										deviceId = strArr[1];
										position = dataStr.substring(29, 31); //路由
										address = dataStr.substring(34, 36);  //存储
										String ip = dataStr.substring(36, 44);//主机ip地址
										ControlService.instance.studyFinish(studyDev,deviceId, position,address,new StringBuffer(ip), type);
									}
								}
								else {
									StringBuffer ip = new StringBuffer();
									// Generic replies must start with READ, or UPSI for dimming
									// lights; any other text ends learning without a message.
									String startsW = "READ";
									if ("dev_DimmingLight".equals(studyDev.deviceType) ) {
										//解码
										startsW = "UPSI";
									}
									if (dataStr.startsWith(startsW)) {// 读取主机返回
										String byteStr = BoniApplication.bytesToHexString(d);
										Logg.e("RoomDevActivity", "--byteStr-" + byteStr);
										// The route is chars 4 to 5 of the last '-' field, or of
										// the second-to-last field for dimming lights, so a field
										// 0A0B03 gives 03.
										String[] strArr = dataStr.split("-");
										Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
										if ("dev_DimmingLight".equals(studyDev.deviceType)) {
											position = strArr[strArr.length - 2];//路由编号
										}else{
											position = strArr[strArr.length - 1];//路由编号
										}
										
										position = position.substring(4, 6);
										// The storage index is the last payload byte. When the hex
										// is at least 78 chars (39 bytes), the last four bytes are
										// the address and the byte before them is the storage
										// index, so ...07aabbccdd gives 07 and aabbccdd.
										address = byteStr.substring(byteStr.length()-2,byteStr.length());//存储编号
										if(byteStr.length()>=78){
											String strIP = byteStr.substring(byteStr.length()-8,byteStr.length());//IP
											Logg.d("RoomDevActivity", "strIP:"+strIP);
											ip.append(strIP);
											address = byteStr.substring(byteStr.length()-10, byteStr.length()-8);
										}
										Logg.e("RoomDevActivity", "positon : " + position);
										Logg.e("RoomDevActivity", "address :" + address);
										deviceId = strArr[1]; //设备编号							
										
										// The route is read as decimal here. A route below 1 ends
										// without studyFinish; only the field is reset to 01.
										if (Integer.parseInt(position) < 1) {
											position = "01";
										} else {
											Logg.d("RoomDevActivity", "*********1");
											ControlService.instance.studyFinish(studyDev,deviceId, position,address,ip, type);
										}
									}
								}
							}
						}
					}
				}
			});
		}
	       //是不是高版本
		if(application.isGettedDamKey) {
			// Runs only once a key was negotiated. After 100 ms the first status query goes out
			// with the INIT code, and mFailedLightMap holds a single QUERY entry. The INIT success
			// case clears that entry, so if no reply arrives, the next connected broadcast repeats
			// the query.
			Logg.d("RoomDevActivity", "high version...");
			handler.postDelayed(new Runnable() {
				public void run() {
					/**************** 高版本协议的查询报文 ************************/
					if (Constants.getInstance().connectType == 4098) {
						ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ_INIT,
								application.netHost, application.netRemoteport, application.hostport, zk);
					} else {
						ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ_INIT,
								application.host, application.remoteport,application.hostport, zk);
					}
					
					application.mFailedLightMap.clear();
					application.mFailedLightMap.put("QUERY", new DevInfo());
				}
			}, 100L);
		}
	       //注册可视门铃回调接口
		BridgeService.setDeviceStatusListener(RoomDevActivity.this);
		// The search subsystem is started here and released in onDestroy by unInitSearchDevice.
		DeviceSDK.initSearchDevice();
		DeviceSDK.setSearchCallback(RoomDevActivity.this);
		//注册监控摄像头回调接口
		cameraManager = CameraManager.getDeviceManager(getApplicationContext());
		// CameraEventListener events (status, snapshots, search hits) arrive in the on...Event
		// methods. initialize runs on a worker thread below, off the UI thread.
		cameraManager.registerEventListener(this);
		//设置监控摄像头列表
		cameraManager.setCameraList(mBlueCameraInfos);
		//初始化监控摄像头数据
		new Thread() {
			public void run() {
				super.run();
				cameraManager.initialize();
			}
		}.start();
		
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * 发送高版本协议的状态查询报文
	 * 
	 * @param dev
	 */
	public void queryLightSence(DevInfo dev) {
		// The reply arrives as HIGH_VERSION_QUERY_STATUS_REQ and refreshes every list.
		Logg.d("RoomDevActivity", "high version...");
		
			/**************** 高版本协议的查询报文 ************************/
			if (Constants.getInstance().connectType == 4098) {
				ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ,
						application.netHost, application.netRemoteport, application.hostport, zk);
			} else {
				ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ,
						application.host, application.remoteport,application.hostport, zk);
			}
		
		
	}
	
	/**
	 * 解析报文中的数据长度，返回数据部分的十六进制字符数；报文不完整时返回 -1
	 */
	private static int payloadHexLength(String recstr) {
		// Example: chars 32 to 35 = 0020 give 32 bytes, or 64 hex chars, so the frame needs at
		// least 104 chars. A non-hex length field also gives -1.
		if (recstr == null || recstr.length() < 36) {
			return -1;
		}
		int len;
		try {
			len = Integer.parseInt(recstr.substring(32, 36), 16);
		} catch (NumberFormatException e) {
			return -1;
		}
		int buchang = len * 2;
		if (recstr.length() < buchang + 36 + 4) {
			return -1;
		}
		return buchang;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The XM camera is detached from FunSupport before the other teardown steps.
		if (xmCameraDevice != null) {
			FunSupport.getInstance().removeOnFunDeviceListener(xmCameraDevice);
		}
		try {
			// Removing callbacks drops pending delayed status queries and dimming pokes, so none
			// of them runs after destroy. Every step in this try shares one silent catch, so a
			// throw from unregisterReceiver skips the SDK calls after it.
			if (handler != null){
				handler.removeCallbacksAndMessages(null);
			}

			unregisterReceiver(devReceiver);

			DeviceSDK.unInitSearchDevice();
			DeviceSDK.stopPlayStream(application.userId);
			DeviceSDK.closeDevice(application.userId);
			
			// The search is stopped and the listener removed, so no event reaches this destroyed
			// activity.
			if(cameraManager!=null){
				cameraManager.exitSearchCamera();
				//取消监听异动消息
				cameraManager.unRegisterEventListener(this);
			}
		} catch (Exception e) {
		}
	}

// 给界面的dev对象的状态信息赋值
    // 更新设备信息
    private void handleParseAndSetDevValue(Message msg) {
        // The storage index is decimal and the route index hex: storage "3" with route "0a" reads
        // devStorageRouIndexMap.get(3).get(10). For lights, status 1 means on. Unlearned devices
        // and devices missing either index keep their previous values.
        for (DevInfo dinfo : mRoomDevLightInfos) {
            Logg.d("RoomDevActivity", dinfo.deviceStorageIndex + " ===, " + dinfo.deviceRouteIndex);
            //学习过的
            if (!"N".equals(dinfo.deviceStudyStatus)) {
                if ("dev_Light".equals(dinfo.deviceType) || "dev_HotelLight".equals(dinfo.deviceType)) {
                    if (StringUtils.isEmpty(dinfo.deviceStorageIndex) || StringUtils.isEmpty(dinfo.deviceRouteIndex)) {
                        continue;
                    }
                    if (application.devStorageRouIndexMap.containsKey(Integer.parseInt(dinfo.deviceStorageIndex)) && application.devStorageRouIndexMap.get
                            (Integer.parseInt(dinfo.deviceStorageIndex)).containsKey(Integer.parseInt(dinfo.deviceRouteIndex, 16))) {
                        int devStatus = application.devStorageRouIndexMap.get(Integer.parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt(dinfo
                                .deviceRouteIndex, 16));
                        if (devStatus == 1) {
                            dinfo.isRunning = true;
                        } else {
                            dinfo.isRunning = false;
                        }
                    }
                }
                Logg.e("SPOON", dinfo.deviceName + " = " + dinfo.isRunning);
            }
        }
        // A local th; each temperature/humidity sensor gets its own TempHum below.
        TempHum th;
        for (DevInfo dinfo : mRoomDevSensorInfos) {
            // Body sensors use the same storage/route lookup; status 1 sets hasHuman to 1 and
            // anything else to 0.
            if ("dev_BodyInduction".equals(dinfo.deviceType)) {
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    if (StringUtils.isEmpty(dinfo.deviceStorageIndex) || StringUtils.isEmpty
                            (dinfo.deviceRouteIndex)) {
                        continue;
                    }
                    if (application.devStorageRouIndexMap.containsKey
                            (Integer.parseInt(dinfo.deviceStorageIndex)) && application
                            .devStorageRouIndexMap.get
                            (Integer.parseInt(dinfo.deviceStorageIndex)).containsKey
                            (Integer.parseInt(dinfo.deviceRouteIndex, 16))) {
                        int devStatus = application.devStorageRouIndexMap.get(Integer
                                .parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt
                                (dinfo.deviceRouteIndex, 16));
                        if (devStatus == 1) {
                            dinfo.hasHuman = 1;
                        } else {
                            dinfo.hasHuman = 0;
                        }
                    }
                }
            } else if ("dev_waterLogging".equals(dinfo.deviceType)) {
                // Status 0 shows the normal text and any other status the submerged text.
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    if (StringUtils.isEmpty(dinfo.deviceStorageIndex) || StringUtils.isEmpty
                            (dinfo.deviceRouteIndex)) {
                        continue;
                    }
                    if (application.devStorageRouIndexMap.containsKey
                            (Integer.parseInt(dinfo.deviceStorageIndex)) && application
                            .devStorageRouIndexMap.get
                            (Integer.parseInt(dinfo.deviceStorageIndex)).containsKey
                            (Integer.parseInt(dinfo.deviceRouteIndex, 16))) {
                        int devStatus = application.devStorageRouIndexMap.get(Integer
                                .parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt
                                (dinfo.deviceRouteIndex, 16));
                        if (devStatus == 0) {
                            dinfo.commonValue = "正常";
                        } else {
                            dinfo.commonValue = "浸没";
                        }
                    }
                }
            } else if ("dev_doorContact".equals(dinfo.deviceType)) {
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    if (StringUtils.isEmpty(dinfo.deviceStorageIndex) || StringUtils.isEmpty
                            (dinfo.deviceRouteIndex)) {
                        continue;
                    }
                    // Door contacts also need the route, read as decimal, to equal 8. tempValue
                    // comes from the whole storage entry through prseDoorContactV.
                    if (application.devStorageRouIndexMap.containsKey
                            (Integer.parseInt(dinfo.deviceStorageIndex)) && Integer.parseInt(
                            dinfo.deviceRouteIndex) == 8 && application
                            .devStorageRouIndexMap.get
                                    (Integer.parseInt(dinfo.deviceStorageIndex)).containsKey
                                    (Integer.parseInt(dinfo.deviceRouteIndex, 16))) {
                        int devStatus = application.devStorageRouIndexMap.get(Integer
                                .parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt
                                (dinfo.deviceRouteIndex, 16));
                        if (devStatus == 1) {
                            dinfo.hasHuman = 1;
                        } else {
                            dinfo.hasHuman = 0;
                        }
                        int storageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                        dinfo.tempValue = UdpServerTool.prseDoorContactV(application
                                .devStorageRouIndexMap.get(storageIndex));
                        Logg.d("RoomDevActivity", "DEV_DOOR_CONTACT = " +
                                dinfo.hasHuman);
                    }
                }
            } else if ("dev_pm2.5".equals(dinfo.deviceType)) {
                //pm25
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    // allSensorDevStorageMap maps a decimal storage index to an 8-hex-char
                    // reading, whose first four chars are the value: 00230000 gives 35. Readings
                    // of any other length are ignored.
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String pm25 =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        if (pm25.length() == 8) {
                            int value = Integer.parseInt(pm25.substring(0, 4), 16);
                            dinfo.pm25 = new PM25(String.valueOf(value), String.valueOf(value));
                        }
                    }
                }
            } else if ("dev_guanggan".equals(dinfo.deviceType)) {
                //光感
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String sensor = application.allSensorDevStorageMap.get
                                (deviceStorageIndex);
                        if (sensor.length() == 8) {
                            int value = Integer.parseInt(sensor.substring(0, 4), 16);
                            dinfo.ls = new LightSence(String.valueOf(value), String.valueOf(value));
                        }
                    }
                }
            } else if ("dev_GasSensor".equals(dinfo.deviceType)) {
                //学习过的
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String gas =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        if (gas.length() == 8) {
                            int value = Integer.parseInt(gas.substring(0, 4), 16);
                            dinfo.gasValue = String.valueOf(value);
                        }
                    }
                }
            } else if ("dev_WXGasSensor".equals(dinfo.deviceType)) {
                //学习过的
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    // The wireless gas sensor's value is its raw status from
                    // devStorageRouIndexMap, not an 8-char reading.
                    if (StringUtils.isEmpty(dinfo.deviceStorageIndex) || StringUtils.isEmpty
                            (dinfo.deviceRouteIndex)) {
                        continue;
                    }
                    if (application.devStorageRouIndexMap.containsKey(Integer.parseInt
                            (dinfo.deviceStorageIndex)) && application.devStorageRouIndexMap.get
                            (Integer.parseInt(dinfo.deviceStorageIndex)).containsKey(Integer
                            .parseInt(dinfo.deviceRouteIndex, 16))) {
                        int gas = application.devStorageRouIndexMap.get(Integer.parseInt(dinfo
                                .deviceStorageIndex)).get(Integer.parseInt(dinfo
                                .deviceRouteIndex, 16));
                        dinfo.gasValue = String.valueOf(gas);
                    }
                }
            } else if ("dev_voc".equals(dinfo.deviceType)) {
                //voc
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String voc =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        if (voc.length() == 8) {
                            int value1 = Integer.parseInt(voc.substring(0, 2), 16);
                            int value2 = Integer.parseInt(voc.substring(2, 4), 16);
                            // The reading holds two big-endian 16-bit values: 01020304 gives 258
                            // and 772.
                            int realValue1 = value1 * 256 + value2;
                            int value3 = Integer.parseInt(voc.substring(4, 6), 16);
                            int value4 = Integer.parseInt(voc.substring(6, 8), 16);
                            int realValue2 = value3 * 256 + value4;
                            dinfo.voc = new Voc(String.valueOf(realValue1), String.valueOf
                                    (realValue2));
                        }
                    }
                }
            } else if ("dev_WaterMeter".equals(dinfo.deviceType)) {
                //水表
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String water =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        if (water.length() == 8) {
                            String value1 = water.substring(0, 2);
                            String value2 = water.substring(2, 4);
                            String value3 = water.substring(4, 6);
                            String value4 = water.substring(6, 8);
                            // The last three bytes are read in reverse order as hex, and the first
                            // byte gives hundredths. 32010000 gives 0x000001 = 1 plus 0x32 = 50
                            // hundredths, so 1.50.
                            int valueInt = Integer.parseInt(value4+value3+value2, 16);
                            double decimal = Integer.parseInt(value1, 16)/100.;
                            dinfo.water = new Water();
                            dinfo.water.value = valueInt+decimal;
                        }
                    }
                }
            } else if ("dev_ElecMeter".equals(dinfo.deviceType)) {
                //插座电量
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String elec =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        if (elec.length() == 8) {
                            String value1 = elec.substring(0, 2);
                            String value2 = elec.substring(2, 4);
                            String value3 = elec.substring(4, 6);
                            String value4 = elec.substring(6, 8);
                            // Same layout as the water meter, but each pair is read as decimal
                            // digits: 25120000 gives 000012 = 12 plus 25/100, so 12.25. A pair
                            // holding a hex letter throws NumberFormatException.
                            int valueInt = Integer.parseInt(value4+value3+value2);
                            double decimal = Integer.parseInt(value1)/100.;
                            dinfo.elec = new Elec();
                            dinfo.elec.value = valueInt+decimal;
                        }
                    }
                }
            } else if ("dev_h2s".equals(dinfo.deviceType)) {
                //硫化氢
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String h2s =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        // H2S and NH3 values come from SensorUtil applied to the raw entry, with
                        // no length check.
                        dinfo.h2s = new H2S();
                        dinfo.h2s.value = SensorUtil.calcH2S(h2s);
                    }
                }
            } else if ("dev_nh3".equals(dinfo.deviceType)) {
                //氨
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String nh3 =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        dinfo.nh3 = new NH3();
                        dinfo.nh3.value = SensorUtil.calcNH3(nh3);
                    }
                }
            } else if ("dev_GanYing".equals(dinfo.deviceType) || "dev_WXWenShiDu".equals
                    (dinfo.deviceType)) {
                //温湿度
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String tempHum =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        // Four hex chars each: 00fa01f4 gives temperature 250, shown as 25.0, and
                        // humidity 500, shown as 50.0.
                        th = new TempHum();
                        th.temp = tempHum.substring(0, 4);
                        th.hum = tempHum.substring(4, 8);
                        int temp = Integer.parseInt(th.temp, 16);
                        int hum = Integer.parseInt(th.hum, 16);
                        // 最高位为符号位
                        if (temp > 0x8000) {
                            // Example: 0x8064 is 32868, so 32768 − 32868 = −100, shown as −10.0.
                            // Exactly 0x8000 is not converted.
                            temp = 0x8000-temp;
                        }
                        double dtemp = (double) temp/10;
                        double dhum = (double) hum/10;
                        th.temp = String.valueOf(dtemp);
                        th.hum = String.valueOf(dhum);
                        dinfo.th = new TempHum(th.temp,th.hum);
                    }
                }
            } else if ("dev_JiaQuan".equals(dinfo.deviceType)) {
                //甲醛
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    // Formaldehyde is not in the shared maps. Each refresh sends one
                    // innerQueryHCHO per learned sensor, and the value arrives as QUERY_HCHO.
                    if (Constants.getInstance().connectType == 4098) {
                        ApiClient.innerQueryHCHO(handler, QUERY_HCHO, application.netHost, application.netRemoteport, application.hostport, zk, dinfo.deviceCode, dinfo);
                    } else {
                        ApiClient.innerQueryHCHO(handler, QUERY_HCHO, application.host, application.remoteport, application.hostport, zk, dinfo.deviceCode, dinfo);
                    }
                }
            }
        }
        /*******************************************************************
         * 其它类设备（阀门、新风、调光、窗帘）
         ******************************************************************/
        for (DevInfo dinfo : mRoomDevOtherInfos) {
            //学习过的
            if (!"N".equals(dinfo.deviceStudyStatus)) {
                // Valves, fresh-air units and dimming lights use the same storage/route lookup as
                // lights.
                if ("dev_WateringValve".equals(dinfo.deviceType) || "dev_newwind".equals(dinfo.deviceType)
                        || "dev_newwind_hotel".equals(dinfo.deviceType) ||
                        "dev_DimmingLight".equals(dinfo.deviceType)) {
                    if (StringUtils.isEmpty(dinfo.deviceStorageIndex) || StringUtils.isEmpty
                            (dinfo.deviceRouteIndex)) {
                        continue;
                    }
                    if (application.devStorageRouIndexMap.containsKey
                            (Integer.parseInt(dinfo.deviceStorageIndex)) && application
                            .devStorageRouIndexMap.get
                                    (Integer.parseInt(dinfo.deviceStorageIndex)).containsKey
                                    (Integer.parseInt(dinfo.deviceRouteIndex, 16))) {
                        int devStatus = application.devStorageRouIndexMap.get(Integer
                                .parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt
                                (dinfo.deviceRouteIndex, 16));
						if ("dev_newwind".equals(dinfo.deviceType)||"dev_newwind_hotel".equals(dinfo.deviceType)) {
							// A fresh-air unit with route r of at most 5 owns four consecutive map
							// keys: r low, r+1 middle, r+2 high, r+3 pattern. Route 2 reads keys
							// 2, 3, 4 and 5. powerNewwind is 1 if any speed is on, and isRunning
							// follows the pattern key. Units on routes above 5 are skipped.
							if (Integer.parseInt(dinfo.deviceRouteIndex, 16) <= 5) {
								dinfo.lowNewwind = devStatus;
								dinfo.middleNewwind = application.devStorageRouIndexMap.get(Integer
										.parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt
										(dinfo.deviceRouteIndex, 16)+1);
                                dinfo.highNewwind = application.devStorageRouIndexMap.get(Integer
                                        .parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt
                                        (dinfo.deviceRouteIndex, 16)+2);
                                dinfo.patternNewwind = application.devStorageRouIndexMap.get(Integer
                                        .parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt
                                        (dinfo.deviceRouteIndex, 16)+3);
                                dinfo.powerNewwind = (dinfo.lowNewwind + dinfo.middleNewwind + dinfo
                                        .highNewwind) == 0 ? 0 : 1;

                                if (dinfo.patternNewwind == 1) {
                                    dinfo.isRunning = true;
                                }else{
                                    dinfo.isRunning = false;
                                }
                                Logg.d("RoomDevActivity", dinfo.lowNewwind + " , " + dinfo.middleNewwind + " , " +
                                        "" + dinfo.highNewwind+ " , " + dinfo.patternNewwind
										+ " , " + dinfo.powerNewwind);
							}
						} else {
							if (devStatus == 1) {
								dinfo.isRunning = true;
							} else {
								dinfo.isRunning = false;
							}
						}
					}
				} else if ("dev_WireLessCurtain".equals(dinfo.deviceType) || "dev_Curtain".equals(dinfo.deviceType)) {
                    // Curtains use two routes, r and r+1, and only routes up to 7 are read. Both
                    // statuses are kept as text; the pair 0 and 0 sets isRunning false, while
                    // {3:0, 4:1} gives "01", which counts as running.
                    if (Integer.parseInt(dinfo.deviceRouteIndex, 16) > 7) {
                        continue;
                    }

                    ConcurrentHashMap<Integer, Integer> statMap = application
                            .devStorageRouIndexMap.get
                                    (Integer.parseInt(dinfo.deviceStorageIndex));

                    int routeIndex = Integer.parseInt(dinfo.deviceRouteIndex, 16);
                    if (null != statMap) {
                        if (statMap.containsKey(routeIndex) && statMap.containsKey(routeIndex +
                                1)) {
                            dinfo.commonValue = "" + statMap.get(routeIndex) + "";
                            dinfo.tempValue = "" + statMap.get(routeIndex + 1) + "";
                            if ("00".equals(dinfo.commonValue + dinfo.tempValue)) {
                                dinfo.isRunning = false;
                            } else {
                                dinfo.isRunning = true;
                            }
                            Logg.d("RoomDevActivity", dinfo.commonValue + " , " + dinfo.tempValue);
                        }
                    }
                }
            }
        }
    }

	public void pressLightKeylogic(DevInfo info) {
        //未连接，提示正在重新连接
		if (application.getDamKey() == null) {
			// Without a key, a TO_CONNECT broadcast asks for a reconnect and carries this device
			// with what PRESS_LIGHT_KEYLOGIC. DevReceiver calls this method again when a connected
			// broadcast arrives with those extras and nothing is pending in mFailedLightMap.
			showRightPopToast(topLayout, "正在尝试重新连接", Color.GREEN);
        Intent intent = new Intent("com.elneria.tfzniot.TO_CONNECT");
        intent.putExtra("what", PRESS_LIGHT_KEYLOGIC);
        intent.putExtra("devInfo", info);
        sendBroadcast(intent);
		} else {
		    Logg.d("RoomDevActivity", "application.getDamKey() = "+BoniApplication.bytesToHexString(application.getDamKey()));
			// Only lights set isLightOperating, which keeps pushed frames from changing the row
			// until the reply arrives.
			if ("dev_Light".equals(info.deviceType) ||
					"dev_HotelLight".equals(info.deviceType)) {
				isLightOperating = true;
			}
            Logg.e("SPOON", " info.deviceCode = " +
                    info.deviceCode);
            // A learned device with a code is controlled. Otherwise the tap starts learning with
            // reply type 82, which ends as LIGHT_STUDY_FINISH.
            if (!StringUtils.isEmpty(info.deviceCode) && "Y".equals(info.deviceStudyStatus)) {
                showProgressDialog("");
                // A valve uses two adjacent entries of the eight-entry route array, route−1 and
                // route, both set to 0 to close or 1 to open; route "3" sets entries 2 and 3. The
                // route must be 1 to 7 for both entries to fit. The reply is
                // LIGHT_CMD_SEND_FINISH.
                if ("dev_WateringValve".equals(info.deviceType)) {
                    if (info.isRunning) {
                        String[] value = {"2", "2", "2", "2", "2", "2", "2", "2"};
                        value[Integer.parseInt(info.deviceRouteIndex, 16) - 1] = String.valueOf(0);// 对应回路关闭
                        value[Integer.parseInt(info.deviceRouteIndex, 16)] = String.valueOf(0);
                        conPressLightKeylogic(LIGHT_CMD_SEND_FINISH, info.deviceCode, value, info.deviceIp);
                    } else {
                        String[] value = {"2", "2", "2", "2", "2", "2", "2", "2"};
                        value[Integer.parseInt(info.deviceRouteIndex, 16) - 1] = String.valueOf(1);// 对应回路开启
                        value[Integer.parseInt(info.deviceRouteIndex, 16)] = String.valueOf(1);
                        conPressLightKeylogic(LIGHT_CMD_SEND_FINISH, info.deviceCode, value, info.deviceIp);
                    }
                } else if ("dev_Elock".equals(info.deviceType)) {
					// An electronic lock always gets the command with isOpen false;
					// showOpenElockConfirmDialog checks the password before calling here.
					sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex, info.deviceStorageIndex,
							Integer.parseInt(info.deviceRouteIndex, 16), info.deviceIp, false);
				} else {
                    // Other devices toggle. The device is stored under OPEN or CLOSE in
                    // mFailedLightMap so that a connected broadcast can resend it, and
                    // LIGHT_CMD_SEND_FINISH clears the map. A parse error only closes the dialog.
                    if (info.isRunning) {
                        try {
							sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex,
									info.deviceStorageIndex, Integer.parseInt(info
                                            .deviceRouteIndex,
											16), info.deviceIp, false);
							application.mFailedLightMap.clear();
							application.mFailedLightMap.put("CLOSE", info);
                        } catch (Exception e) {
                            closeProgressDialog();
                        }
				    } else {
                        try {
							sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex,
									info.deviceStorageIndex, Integer.parseInt
											(info.deviceRouteIndex,
													16), info.deviceIp, true);
							application.mFailedLightMap.clear();
							application.mFailedLightMap.put("OPEN", info);
                        } catch (Exception e) {
                            closeProgressDialog();
                        }
				    }
				}
            } else {// 学习
                // Learning goes through ControlService, which listens for a type-82 reply; without
                // the service only the dialog appears.
                showProgressDialog("正在学习");
                if (null != ControlService.instance) {
                    ControlService.instance.sendStudyReading(info, LIGHT_STUDY_FINISH,
                            "82");// 通知服务开始学习
                }
            }
        }
    }

    /**
     * 0x1002 equals 4098, the same test used elsewhere. Without a key nothing is sent.
     */
    private void conPressLightKeylogic(int wwhat, String deviceId, String[] value, String ip) {
        if (application.getDamKey() != null) {
            if(Constants.getInstance().connectType == 0x1002){
                ApiClient.innerLightOperatorAllCmd(handler, wwhat, application.netHost, application
                        .netRemoteport, application.hostport, zk, deviceId, value, ip);
            }else{
                ApiClient.innerLightOperatorAllCmd(handler, wwhat, application.host, application
                        .remoteport, application.hostport, zk, deviceId, value, ip);
            }
        }
    }

	/******************************************************************************************************************************************************************************************************************************
	 * 窗帘的点击事件
	 * *************************************************************************************************************************************************************************************************************************/

	/**
	 * info 设备信息
	 */
	public void curtainPressKeylogic(DevInfo info) {
	    // Curtains only learn from here; their commands go through pressCurtainKeyLogic or
	    // pressDoyaCurtainKeyLogic. Without a key nothing happens.
	    if(application.getDamKey() != null) {
            showProgressDialog("正在学习");
			if (null != ControlService.instance) {
				ControlService.instance.sendStudyReading(info, CURTAIN_STUDY_FINISH,
						"82");// 通知服务开始学习
			}
		}
	}

	/******************************************************************************************************************************************************************************************************************************
	 * 红外入侵设备| 门磁设备 的点击事件
	 * *************************************************************************************************************************************************************************************************************************/
	public void pressDoorInductionKeylogic(DevInfo info) {
	    // Door contacts use the door learning request. pressWaterInductionKeylogic and
	    // pressWxGasSensorKeylogic below send the same request and code, so all three finish in
	    // the DOOR_INDUCTION case.
	    if (application.getDamKey() != null) {
	    showProgressDialog("正在学习");
			if (null != ControlService.instance) {
				ControlService.instance.sendDoorStudyReading(info, DOOR_INDUCTION,
						"82");// 通知服务开始学习
	    }
		}
	}

    public void pressWaterInductionKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendDoorStudyReading(di, DOOR_INDUCTION, "82");
        }

    }

    public void pressWxGasSensorKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendDoorStudyReading(di, DOOR_INDUCTION, "82");

        }

    }

    /**
     * Body sensors use the general learning request, and their finish code shares a MyHandler case
     * with DOOR_INDUCTION.
     */
    public void pressBodyInductionKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendStudyReading(di, BODY_INDUCTION, "82");

        }

    }

    /**
     * These starters differ only in the ControlService request and the finish code; without a key
     * they do nothing, and without the service only the dialog appears.
     */
    public void tempHumPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, TH_STUDY_FINISH);

        }

    }

    public void nh3PressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, NH3_STUDY_FINISH);

        }

    }

    public void h2sPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, H2S_STUDY_FINISH);

        }

    }

    public void pm25PressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, PM25_STUDY_FINISH);

        }

    }

    public void vocPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, VOC_STUDY_FINISH);

        }

    }

    public void hchoPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendHchoStudyReading(di, HCHO_STUDY_FINISH);

        }

    }

    public void pressLightSenceKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendLightSenceStudyReading(di, LIGHT_SENCE);

        }

    }

    /**
     * Gas sensors and wifi locks show a prompt to negotiate first instead of silently doing
     * nothing.
     */
    public void pressGasKeyLogic(DevInfo di) {
        if (application.getDamKey() == null) {
            showRightPopToast(topLayout, "请先协商", Color.GREEN);
        } else {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendGasStudyReading(di, GAS_SENSOR_STUDY);

        }
    }

    public void pressWifiLockLogic(DevInfo di) {
        if (application.getDamKey() == null) {
            showRightPopToast(topLayout, "请先协商", Color.GREEN);
        } else {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendWifiLockStudyReading(di, WIFI_LOCK_STUDY);
        }
    }

    /**
     * A dimming light learns only while it has no code, and passes a null reply type where lights
     * pass "82". A learned dimming light does nothing here.
     */
    public void pressTgqKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            if (StringUtils.isEmpty(di.deviceCode)) {
                showProgressDialog("正在学习");
                if (ControlService.instance != null)
                    ControlService.instance.sendStudyReading(di, LIGHT_STUDY_FINISH, null);

            }
        }

    }

    /**
     * kind 1 turns the unit off, 2 selects low, 3 middle, 4 high, and 5 toggles the pattern.
     * Without a code the unit learns first. Hotel units send stored function codes instead of
     * route entries.
     */
    public void newwindPressKeyLogic(DevInfo di, int kind) {
        if (application.getDamKey() == null) {
            showRightPopToast(topLayout, "请先协商", Color.GREEN);
        } else {
            if (StringUtils.isEmpty(di.deviceCode)) {
                showProgressDialog("正在学习");
                if (ControlService.instance != null)
                    ControlService.instance.sendNewwindStudyReading(di, NEW_WIND_STUDY,
                            "82");
            } else {

                if ("dev_newwind".equals(di.deviceType)) {
                    // Routes above 5 are ignored so that entries r−1 to r+2 of the eight-entry
                    // array fit.
                    if (Integer.parseInt(di.deviceRouteIndex, 16) > 5)
                        return;
                    /**
                     * save newwind state
                     */
                    String[] value = new String[]{"2", "2", "2", "2", "2",
                            "2", "2", "2"};
                    // Entries r−1, r and r+1 hold low, middle and high, and r+2 holds the pattern;
                    // entries left at "2" are not set by this press. Route 2, kind 3, with middle
                    // off sets index 2 to 1 and indices 1 and 3 to 0. kind 1 writes only when
                    // powerNewwind is 1, so an off unit is sent an all-"2" array.
                    switch (kind) {
                        case 1:

                            if (di.powerNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16)
                                        - 1] = String.valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)
                                        + 1] = String.valueOf(0);
                            }
                            break;
                        case 2:

                            if (di.lowNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(1);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(0);
                            }
                            break;
                        case 3:

                            if (di.middleNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(1);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(0);
                            }
                            break;
                        case 4:
                            if (di.highNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(1);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                            }

                            break;
                        case 5:
                            if (di.patternNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 2] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 2] = String
                                        .valueOf(1);
                            }
                            break;
                    }
                    // The result goes out as one route-array command, and the reply is
                    // LIGHT_CMD_SEND_FINISH.
                    conPressLightKeylogic(LIGHT_CMD_SEND_FINISH, di.deviceCode, value,
                            di.deviceIp);
                } else if ("dev_newwind_hotel".equals(di.deviceType)) {
                    // The function code is looked up by name among the device's stored functions,
                    // and kind 5 picks manual or auto from the current pattern. An empty code
                    // sends nothing.
                    String code = null;
                    switch (kind) {
                        case 1:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_off");
                            break;
                        case 2:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_low");
                            break;
                        case 3:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_middle");
                            break;
                        case 4:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_high");
                            break;
                        case 5:
                            if (di.patternNewwind == 1) {
                                code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                        di.deviceId, "newwind_manually");
                            } else {
                                code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                        di.deviceId, "newwind_auto");
                            }
                            break;
                    }
                    if (!TextUtils.isEmpty(code)) {
                        if (Constants.getInstance().connectType == 4098) {
                            ApiClient.hotelNewwindOperatorCmd(di, handler,
                                    HOTEL_NEWWIND_SUCCESS,
                                    application.netHost,
                                    application.netRemoteport,
                                    application.hostport, zk, code);

                        } else {

                            ApiClient.hotelNewwindOperatorCmd(di, handler,
                                    HOTEL_NEWWIND_SUCCESS,
                                    application.host, application.remoteport,
                                    application.hostport, zk, code);
                        }
                    }
                }

            }
        }

    }

    /**
     * Sends the gas command twice: at once with GAS_CLOSE_SUCCESS, whose case shows the success
     * toast, and 1500 ms later with GAS_CLOSE, which has no case in MyHandler.
     */
    public void closeGas(final DevInfo di) {
        showProgressDialog("");
        if (Constants.getInstance().connectType == 4098) {
            ApiClient.gasOperatorCmd(di, handler,
                    GAS_CLOSE_SUCCESS, application.netHost,
                    application.netRemoteport, application.hostport, zk,
                    di.deviceCode);

        } else {

            ApiClient.gasOperatorCmd(di, handler,
                    GAS_CLOSE_SUCCESS, application.host,
                    application.remoteport, application.hostport, zk,
                    di.deviceCode);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.getInstance().connectType == 4098) {
                    ApiClient.gasOperatorCmd(di, handler,
                            GAS_CLOSE, application.netHost,
                            application.netRemoteport, application.hostport, zk,
                            di.deviceCode);

                } else {

                    ApiClient.gasOperatorCmd(di, handler,
                            GAS_CLOSE, application.host,
                            application.remoteport, application.hostport, zk,
                            di.deviceCode);
                }
            }
        }, 1500);

    }

    /**
     * Blocking send and wait through SocketClient; callers run it on a worker thread. The default
     * timeout is 3000 ms.
     */
    public void sendPhoneReq(final byte[] phone, String host, int sendport,
                             int localport, String backType) {
        sendPhoneReq(phone, host, sendport, localport, backType, 3000);
    }

    /**
     * send phone request
     */
    public void sendPhoneReq(final byte[] phone, String host, int sendport,
                             int localport, String backType, int timeout) {
        // The reply hex, or null, is written to the shared recstr field, and callers read it right
        // after on the same thread. sendDoyaCmd holds doyaReqLock around this pair.
        recstr = (String) SocketClient.getInstance()
                .sendAndReceice(phone, host, sendport, localport, timeout,
                        backType).get("recstr");
    }

    /**
     * 接收学习回码
     */
    private void studyReading(DevInfo studyDev) {
        // Waits for one learning reply on SocketClient.socket with a 150-byte buffer. The whole
        // buffer is hex-encoded, unused bytes included, so sizes come from the length field, not
        // from the string.
        byte[] buff = new byte[150];
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);
        try {
            SocketClient.socket.receive(packetByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (packetByte != null) {

            byte[] recbyte = packetByte.getData();
            recstr = BoniApplication.bytesToHexString(recbyte);
            Logg.e("recstr! :", recstr);

            if (recstr == null || recstr.length() < 36) {
                return;
            }
            String packetTrue = recstr.substring(10, 12);
            // A frame that is not type 82 makes this method wait again by recursion on the same
            // thread.
            if (packetTrue.equalsIgnoreCase("82")) {

                String len = recstr.substring(32, 36);
                int rec_len = Integer.parseInt(len, 16); // 加密部分长度
                int buchang = rec_len * 2;
                if (recstr.length() < 36 + buchang + 4) {
                    return;
                }
                // 含补偿的crc
                String crcValue = recstr.substring(36 + buchang, 36 + buchang
                        + 4);

                // 自己生成crc
                String crcStr = recstr.substring(10, 36 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);

                byte[] crcCheck = zk.getcrc(crcByte, crcByte.length);
                String crcStrCheck = BoniApplication.bytesToHexString(crcCheck);

                if (crcValue.equalsIgnoreCase(crcStrCheck)) {

                    String mingStr = recstr
                            .substring(36, 36 + buchang);
                    Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                    byte[] mingByte = BoniApplication
                            .hexStringToBytes(mingStr);

                    byte[] mingValue = zk.decrypt(mingByte, mingByte.length,
                            application.getDamKey());
                    String str = new String("");
                    try {
                        str = new String(mingValue, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logg.e("RoomDevActivity", "回码2:" + str);
                    Logg.e("RoomDevActivity", "回码:" + "---------"
                            + BoniApplication.bytesToHexString(mingValue));
                    String jammingCode = BoniApplication
                            .bytesToHexString(mingValue);

                    // A "Reading" reply means the gateway is still waiting, so this method waits
                    // again.
                    if ("Reading".equals(str)) {
                        studyReading(studyDev);
                    } else {

                        String[] strArr1 = str.split("-");
                        // Needs at least two '-' fields and a last field of at least 6 chars. The
                        // route is chars 4 to 5 of the last field, the storage index the last
                        // payload byte, and the id the second field.
                        if (strArr1.length < 2 || jammingCode == null
                                || jammingCode.length() < 2) {
                            return;
                        }
                        Logg.e("RoomDevActivity", "--strArr1-" + strArr1[1]);

                        position = strArr1[strArr1.length - 1];
                        if (position.length() < 6) {
                            return;
                        }

                        position = position.substring(4, 6);

                        address = jammingCode.substring(
                                jammingCode.length() - 2, jammingCode.length());
                        Logg.e("RoomDevActivity", "positon : " + position);
                        Logg.e("RoomDevActivity", "address :" + address);
                        deviceId = strArr1[1];

                        studyFinish(studyDev, deviceId, position, address);
                    }

                }
            } else {
                studyReading(studyDev);
            }
        }
    }

    /**
     * Writes the learned ids and study status "1" into the device and posts 1002. MyHandler has no
     * case for 1002, so only CommonHandler.handleMessage, which runs first, can act on it.
     */
    private void studyFinish(DevInfo studyDev, String deviceId,
                             String position, String address) {
        studyDev.deviceCode = deviceId;
        studyDev.deviceStudyStatus = "1";
        studyDev.deviceRouteIndex = position;
        studyDev.deviceStorageIndex = address;
        Message msg = Message.obtain();
        msg.what = 1002;
        msg.obj = studyDev;
        handler.sendMessage(msg);
    }

    /**
     * Builds two 2-byte masks, each starting at 0xFF with one bit pair changed. Route 1: y2 = 6,
     * aa[0] becomes 0xBF and bb[0] 0x7F, returned as [bb, aa]. Route 5: y1 = 6, aa[1] becomes 0x7F
     * and bb[1] 0xBF, returned as [aa, bb]. Routes 9 and above leave both entries null.
     */
    private String[] formatCmd(int position) {
        String[] strArr = new String[2];

        byte[] aa = new byte[2];
        aa[0] = (byte) 0xff;
        aa[1] = (byte) 0xff;

        byte[] bb = new byte[2];
        bb[0] = (byte) 0xff;
        bb[1] = (byte) 0xff;

        if (position < 5) {
            byte y2 = (byte) (8 - (position * 2));
            byte x = 1;

            // A shift binds more loosely than +, so x << y2 + 1 means x << (y2 + 1).
            aa[0] |= x << y2 + 1;
            aa[0] &= ~(x << y2);

            bb[0] |= x << y2;
            bb[0] &= ~(x << y2 + 1);

            strArr[0] = BoniApplication.bytesToHexString(bb);
            strArr[1] = BoniApplication.bytesToHexString(aa);
        } else if (position < 9) {
            byte y1 = (byte) (16 - (position * 2));
            byte x1 = 1;

            aa[1] |= x1 << y1;
            aa[1] &= ~(x1 << y1 + 1);

            bb[1] |= x1 << y1 + 1;
            bb[1] &= ~(x1 << y1);

            strArr[0] = BoniApplication.bytesToHexString(aa);
            strArr[1] = BoniApplication.bytesToHexString(bb);
        }

        return strArr;
    }

    /**
     * 发送请求
     */
    public void sendOperatorCmd(DevInfo di, String deviceCodeStr,
                                String positionStr, String addressStr, int operatorCode, String ip, boolean isOpen) {
        // On/off command. Its reply, LIGHT_CMD_SEND_FINISH, flips isRunning of a light or scene
        // switch carried in msg.obj, then queries status again after 1000 ms.
        currentLight = di;
        if (Constants.getInstance().connectType == 4098)
            ApiClient.innerLightOperatorCmd(di, handler,
                    LIGHT_CMD_SEND_FINISH, application.netHost,
                    application.netRemoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip, isOpen);
        else
            ApiClient.innerLightOperatorCmd(di, handler,
                    LIGHT_CMD_SEND_FINISH, application.host,
                    application.remoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip, isOpen);

    }

    public void sendOperatorCmd(DevInfo di, String deviceCodeStr,
                                String positionStr, String addressStr, int operatorCode, String ip,
                                int progress) {
        // Level variant used by dimming lights. progress is sent as given, and the reply
        // SEND_TGQ_CMD leads to ON_TGQ_PROGRESS_CHANGED.
        currentLight = di;
        if (Constants.getInstance().connectType == 4098)
            ApiClient.innerLightOperatorCmd(di, handler,
                    SEND_TGQ_CMD, application.netHost,
                    application.netRemoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip,
                    progress);
        else

            ApiClient.innerLightOperatorCmd(di, handler,
                    SEND_TGQ_CMD, application.host,
                    application.remoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip,
                    progress);

    }

    /**
     * 发送学习
     */
    private void sendStudyReading(final DevInfo studyDev) {
        // 前导部分
        byte[] frontcmd = new byte[]{0x04, (byte) 0xff, (byte) 0xc0,
                (byte) 0xa8,
                0x01,
                0x05,
                0x27, 0x66,

                0x00, 0x08, 0x32,

        };

        // The serial number is copied into the header starting at offset 9, so it must decode to
        // at most two bytes to fit the 11-byte array.
        byte[] seriByte = BoniApplication.hexStringToBytes(application.seriNum);
        System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);

        // The fixed READ text is encrypted with the key, prefixed with its 2-byte length and
        // wrapped by getSendBytes.
        String mingStr = "READ-1234";
        byte[] data = mingStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));

        byte[] enming = this.zk.encrypt(data, data.length,
                application.getDamKey());

        byte[] minglen = ZK.shortToBytesG((short) enming.length);

        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        final byte[] send_imsi = this.zk.getSendBytes(dataReady,
                dataReady.length);

        // Waits up to 15 s for a reply from netHost. A Reading reply hands over to studyReading on
        // this worker thread, and a null reply sends message 0.
        new Thread() {
            @Override
            public void run() {
                sendPhoneReq(send_imsi, application.netHost,
                        application.netRemoteport, application.hostport, "82",
                        15000);

                Logg.e("RoomDevActivity", recstr + "----------");

                if (recstr != null) {
                    if (recstr.length() < 36) {
                        return;
                    }
                    String packetTrue = recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("82")) {
                        String len = recstr.substring(32, 36);
                        int rec_len = Integer.parseInt(len, 16); // 加密部分长度
                        int buchang = rec_len * 2;
                        if (recstr.length() < 36 + buchang + 4) {
                            return;
                        }
                        // 含补偿的crc
                        String crcValue = recstr.substring(36 + buchang,
                                36 + buchang + 4);

                        // 自己生成crc
                        String crcStr = recstr.substring(10, 36
                                + buchang);
                        byte[] crcByte = BoniApplication
                                .hexStringToBytes(crcStr);

                        byte[] crcCheck = zk.getcrc(crcByte, crcByte.length);
                        String crcStrCheck = BoniApplication
                                .bytesToHexString(crcCheck);

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            String mingStr = recstr.substring(36,
                                    36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            byte[] mingByte = BoniApplication
                                    .hexStringToBytes(mingStr);

                            byte[] mingValue = zk.decrypt(mingByte,
                                    mingByte.length, application.getDamKey());
                            String str = new String("");
                            try {
                                str = new String(mingValue, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码3:" + str);

                            if (("Reading").equals(str)) {
                                studyReading(studyDev);
                            }
                        }
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * 发送学习
     */
    private void sendZJTStudyReading(final DevInfo studyDev) {
        // 前导部分
        byte[] frontcmd = new byte[]{0x04, (byte) 0xff, (byte) 0xc0,
                (byte) 0xa8,
                0x01,
                0x05,
                0x27, 0x66,

                0x00, 0x08, 0x32,

        };

        byte[] seriByte = BoniApplication.hexStringToBytes(application.seriNum);
        System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);

        String mingStr = "READ-1234";
        byte[] data = mingStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));

        byte[] enming = this.zk.encrypt(data, data.length,
                application.getDamKey());

        byte[] minglen = ZK.shortToBytesG((short) enming.length);

        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        final byte[] send_imsi = this.zk.getSendBytes(dataReady,
                dataReady.length);

        new Thread() {
            @Override
            public void run() {

                // Same request as sendStudyReading, but it goes to host and remoteport with the
                // 3000 ms default timeout.
                sendPhoneReq(send_imsi, application.host,
                        application.remoteport, application.hostport, "82");
                Logg.e("RoomDevActivity", recstr + "----------");
                if (recstr != null) {
                    if (recstr.length() < 36) {
                        return;
                    }

                    String packetTrue = recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("82")) {
                        String len = recstr.substring(32, 36);
                        int rec_len = Integer.parseInt(len, 16); // 加密部分长度
                        int buchang = rec_len * 2;
                        if (recstr.length() < 36 + buchang + 4) {
                            return;
                        }
                        // 含补偿的crc
                        String crcValue = recstr.substring(36 + buchang,
                                36 + buchang + 4);

                        // 自己生成crc
                        String crcStr = recstr.substring(10, 36
                                + buchang);
                        byte[] crcByte = BoniApplication
                                .hexStringToBytes(crcStr);

                        byte[] crcCheck = zk.getcrc(crcByte, crcByte.length);
                        String crcStrCheck = BoniApplication
                                .bytesToHexString(crcCheck);

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            String mingStr = recstr.substring(36,
                                    36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            byte[] mingByte = BoniApplication
                                    .hexStringToBytes(mingStr);

                            byte[] mingValue = zk.decrypt(mingByte,
                                    mingByte.length, application.getDamKey());
                            String str = new String("");
                            try {
                                str = new String(mingValue, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码4:" + str);

                            if (("Reading").equals(str)) {
                                studyReading(studyDev);
                            }
                        }
                    }

                } else {
                    handler.sendEmptyMessage(0);
                }
            }

        }.start();
    }


	// 点击添加设备按扭入口

	public void toAddDev(View v) {
		// ROOM_DEV_TAG tells AddDevActivity where it was opened from; the new device returns by
		// broadcast.
		Bundle bundle = new Bundle();
		bundle.putSerializable("room", currentRoomInfo);
		bundle.putBoolean("isHaveZJT", isHaveZJT);
		bundle.putInt("tag", ROOM_DEV_TAG);
		jumpToPage(AddDevActivity.class, bundle, true,
				ADD_DEV_REQUEST, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CAMERA_PLAY_REQUEST:
				// A result of 4097 from the player makes this screen the play listener again and
				// restarts the stream into myRender.
				if (resultCode == 4097) {
					BridgeService.setPlayListener(this);
					new LoadTask().execute();
				}
				break;
		}
	}

	public void back(View v) {
		this.finish();
	}

	/** 返回 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	// 显示修改设命删除框
	public void showEditDialog(final DevInfo dev) {
		// Each dialog is stored in the shared dialog field, and its buttons call closeDialog
		// before opening the next one. The width is 80% of the stored screenWidth.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dev_edit_dialog, null);
		Button editNameBtn = (Button) view.findViewById(R.id.edit_name_btn);
		editNameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
				showModifyNameDialog(dev);
			}
		});

		// Wireless door locks also get a bind button that sends wifiLock with code 06; the reply
		// BINDING_LOCK clears isEdit.
		if ("dev_Wireless_DoorLock".equals(dev.deviceType)) {
			Button bindingBtn = (Button) view.findViewById(R.id.binding_btn);
			bindingBtn.setVisibility(View.VISIBLE);

			bindingBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeDialog();

					if (null != application.getDamKey()) {
						if (Constants.getInstance().connectType == 4098) {
							ApiClient.wifiLock(dev, handler,
									BINDING_LOCK,
									application.netHost,
									application.netRemoteport,
									application.hostport, zk, dev.deviceCode,
									"06");
						} else {
							ApiClient.wifiLock(dev, handler,
									BINDING_LOCK,
									application.host, application.remoteport,
									application.hostport, zk, dev.deviceCode,
									"06");
						}
					}
				}
			});

		}

		Button delBtn = (Button) view.findViewById(R.id.del_btn);
		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
				showDelConfirmDialog(dev);
			}
		});

		ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();

			}
		});

		// Touches outside do not cancel the dialog; only its buttons close it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

	// 显示删除密码输入框
	private void showDelConfirmDialog(final DevInfo dev) {

		// Deleting needs the gateway password. The input is Des3-encoded and compared with the
		// stored encoded password, or with an encoded fixed default when none is stored.
		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog,
				null);

		/** 标题 */
		TextView titleText = (TextView) view.findViewById(R.id.title);

		/** 密码输入 */
		final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);

		titleText.setText("删除该设备");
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
				// With no dev_key, or no ZkInfo for it, the confirm button does nothing and the
				// dialog stays open.
				if (!StringUtils.isEmpty(application.dev_key)) {
					// 获取密码
					ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(
							application.dev_key);
					if (zkInfo != null) {
						String pwd = zkInfo.zkPwd;
						try {
							if (StringUtils.isEmpty(pwd)) {
								pwd = Des3.encode("123456");
							}
							String inputpwd = Des3.encode(pwdEdit.getText().toString());

							if (pwd.equals(inputpwd)) {
								closeDialog();
								// An infrared forwarder that has an address must be removed
								// through the device, and only success removes the row. Both
								// callbacks post their UI work to handler.
								if ("dev_Custom_infrare2".equals(dev.deviceType)) {
									//红外转发器特殊处理
									if (DevInfraredHelper.isAddrGot(dev)) {
										//已获取到地址，通过设备删除
										showMyProgressDialog("正在删除设备，请稍候...");
										DevInfraredHelper.removeDev(RoomDevActivity.this, dev, new DevInfraredHelper.UdpCallbackListener() {
											@Override
											public void success(final DevInfo devInfo) {
												handler.post(new Runnable() {
													@Override
													public void run() {
														closeMyProgressDialog();
														mRoomDevOtherInfos.remove(dev);
														mOtherAdapter.notifyDataSetChanged();
														invalidateHeight();
														Toast.makeText(RoomDevActivity.this, "删除设备成功", Toast.LENGTH_LONG).show();
													}
												});

											}

											@Override
											public void fail(UdpBackBean backBean) {
												handler.post(new Runnable() {
													@Override
													public void run() {
														closeMyProgressDialog();
														Toast.makeText(RoomDevActivity.this, "删除设备失败", Toast.LENGTH_LONG).show();
													}
												});

											}
										});
									} else {
										//尚未获取到地址，直接删除设备
										DBManager.getInstance().delDev(dev);
										// A forwarder without an address is removed from the
										// database and the list directly.
										mRoomDevOtherInfos.remove(dev);
										mOtherAdapter.notifyDataSetChanged();
										invalidateHeight();
										Toast.makeText(RoomDevActivity.this, "删除设备成功", Toast.LENGTH_LONG).show();
									}
								} else {
									// A device is removed locally when it has no storage index, or
									// when its type is not one of the six gateway-stored sensor
									// types listed. A stored sensor of those types is removed
									// through ApiClient.delSensor and finishes in DEL_SENSOR. A
									// learned dev_GanYing with storage "5" goes to the gateway; a
									// dev_voc is always removed locally.
									if (StringUtils.isEmpty(dev.deviceStorageIndex)
											|| (!"dev_GanYing".equals(dev.deviceType)
											&& !"dev_WXWenShiDu".equals(dev.deviceType)
											&& !"dev_JiaQuan".equals(dev.deviceType)
											&& !"dev_guanggan".equals(dev.deviceType)
											&& !"dev_GasSensor".equals(dev.deviceType)
											&& !"dev_WXGasSensor".equals(dev.deviceType))) {
										// 删除
										DBManager.getInstance().delDev(dev);

										if ("dev_Light".equals(dev.deviceType) || "dev_HotelLight".equals(dev.deviceType)) {
											mRoomDevLightInfos.remove(dev);
											mLightAdapter.notifyDataSetChanged();
										} else if ("dev_GanYing".equals(dev.deviceType)
												|| "dev_WXWenShiDu".equals(dev.deviceType)
												|| "dev_JiaQuan".equals(dev.deviceType)
												|| "dev_guanggan".equals(dev.deviceType)
												|| "dev_GasSensor".equals(dev.deviceType)
												|| "dev_WXGasSensor".equals(dev.deviceType)
												|| "dev_pm2.5".equals(dev.deviceType)
												|| "dev_BodyInduction".equals(dev.deviceType)
												|| "dev_doorContact".equals(dev.deviceType)
												|| "dev_voc".equals(dev.deviceType)
												|| "dev_h2s".equals(dev.deviceType)
												|| "dev_nh3".equals(dev.deviceType)) {
											// Sensor removals also broadcast addremoveroom.
											mRoomDevSensorInfos.remove(dev);
											mSensorAdapter.notifyDataSetChanged();
											Intent intent = new Intent();
											intent.setAction("com.elneria.tfzniot.ui.addremoveroom");
											sendBroadcast(intent);
										} else if ("dev_Camera".equals(dev.deviceType)) {
											mRoomDevCameraInfos.remove(dev);
											cameraLayout.setVisibility(View.GONE);
										} else if ("dev_Camera_xm".equals(dev.deviceType)) {
											xmCameraDevice.remove(dev);
											xmCameraDevice.layoutDisappear();
										} else if ("dev_Camera_NewFeature".equals(dev.deviceType)) {
											mBlueCameraInfos.remove(dev);
											mZendeNiaAdapter.notifyDataSetChanged();
										} else {
											mRoomDevOtherInfos.remove(dev);
											mOtherAdapter.notifyDataSetChanged();
										}
										invalidateHeight();
										if (mBlueCameraInfos.size() < 1) {
											mZendeNiaList.setVisibility(View.GONE);
										}
										// 更新数量
										int count = mRoomDevCameraInfos.size() + mBlueCameraInfos.size() + mRoomDevLightInfos.size() +
												mRoomDevSensorInfos.size()
												+ mRoomDevOtherInfos.size();
										// The room count is the sum of the five lists and is
										// stored through updateRoomDevCount.
										DBManager.getInstance().updateRoomDevCount(
												currentRoomInfo.roomId, count);
									} else {
										// 已存储的传感器通过网关删除
										if (null != application.getDamKey()) {
											if (Constants
													.getInstance().connectType == 4098) {
												showProgressDialog("删除设备");
												ApiClient.delSensor(dev, handler,
														DEL_SENSOR,
														application.netHost,
														application.netRemoteport,
														application.hostport, zk);
											} else {
												showProgressDialog("删除设备");
												ApiClient.delSensor(dev, handler,
														DEL_SENSOR,
														application.host,
														application.remoteport,
														application.hostport, zk);
											}
										}
									}
								}
							} else {
								CommonUtil.showToast(ctx, "密码输入有误",
										Color.GREEN);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtil.showToast(ctx, "删除失败", Color.GREEN);
						}

					}
				}
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}


	private void showModifyNameDialog(final DevInfo dev) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.modify_name_dialog, null);

		/** 标题 */
		TextView titleText = (TextView) view.findViewById(R.id.title);

		/** 提示 */
		TextView tipText = (TextView) view.findViewById(R.id.tip);

		/** 名称输入 */
		final TextView nameEdit = (TextView) view.findViewById(R.id.name_edit);

		titleText.setText("修改该设备名称");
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
				// Blank names are ignored. Otherwise the row's list is redrawn by type and the
				// name is saved.
				if (!StringUtils
						.isEmpty(nameEdit.getText().toString().trim())) {
					closeDialog();
					dev.deviceName = nameEdit.getText().toString().trim();
					if ("dev_Light".equals(dev.deviceType)
							|| "dev_HotelLight".equals(dev.deviceType)) {
						mLightAdapter.notifyDataSetChanged();
					} else if ("dev_GanYing".equals(dev.deviceType)
							|| "dev_WXWenShiDu".equals(dev.deviceType)
							|| "dev_JiaQuan".equals(dev.deviceType)
							|| "dev_voc".equals(dev.deviceType)
							|| "dev_pm2.5".equals(dev.deviceType)
							|| "dev_GasSensor".equals(dev.deviceType)
							|| "dev_WXGasSensor".equals(dev.deviceType)
							|| "dev_BodyInduction".equals(dev.deviceType)
					|| "dev_doorContact".equals(dev.deviceType)
							|| "dev_guanggan".equals(dev.deviceType)
							|| "dev_nh3".equals(dev.deviceType)
							|| "dev_h2s".equals(dev.deviceType)) {
						mSensorAdapter.notifyDataSetChanged();
					} else if ("dev_Camera".equals(dev.deviceType)) {
						devName.setText(dev.deviceName);
					} else if ("dev_Camera_xm".equals(dev.deviceType)) {
						xmCameraDevice.changeName(dev.deviceName);
					} else {
						mOtherAdapter.notifyDataSetChanged();
					}
					invalidateHeight();
					DBManager.getInstance().updateDevName(dev);

				}
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}

	// 显示智能电子锁输入密码框
	public void showOpenElockConfirmDialog(final DevInfo info) {

		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog,
				null);

		/** 标题 */
		TextView titleText = (TextView) view.findViewById(R.id.title);

		/** 密码输入 */
		final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);

		titleText.setText("智能电子锁");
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
				// Same password rule as deletion; on a match pressLightKeylogic sends the lock
				// command. Any exception, such as a missing ZkInfo, is ignored and the dialog
				// stays open.
				if (!StringUtils.isEmpty(application.dev_key)) {
					// 获取密码
					ZkInfo zkInfo = null;
					try {
						zkInfo = DBManager.getInstance().qryZkInfoById(
								application.dev_key);
						String pwd = zkInfo.zkPwd;
						if (StringUtils.isEmpty(pwd)) {
							pwd = Des3.encode("123456");
						}
						String inputpwd = Des3.encode(pwdEdit.getText().toString());

						if (pwd.equals(inputpwd)) {
							closeDialog();
							pressLightKeylogic(info);

						} else {
							CommonUtil.showToast(ctx, "密码输入有误",
									Color.GREEN);
						}
					} catch (Exception e) {
					}
				}
			}
		});

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));

		dialog.setCanceledOnTouchOutside(false);

		dialog.show();

	}
   
   
  public void showOpenWifiLockConfirmDialog(final DevInfo info) {
      View view = LayoutInflater.from(RoomDevActivity.this).inflate(R.layout.com_pwd_dialog, null);
      TextView titleText = (TextView) view.findViewById(R.id.title);
      final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
      titleText.setText("无线门锁");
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
            // Same password check; on a match the lock gets wifiLock with code 01, and the reply
            // WIFI_LOCK_CMD has no case in MyHandler.
            if (!StringUtils.isEmpty(application.dev_key)) {
               try {
                  ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                  String pwd = zkInfo.zkPwd;
                  if (StringUtils.isEmpty(pwd)) {
                     pwd = Des3.encode("123456");
                  }
                  if (pwd.equals(Des3.encode(pwdEdit.getText().toString()))) {
                     closeDialog();
                     if (Constants.getInstance().connectType == 4098) {
                     ApiClient.wifiLock(info, handler, WIFI_LOCK_CMD, application.netHost, application.netRemoteport, application.hostport, zk, info.deviceCode, "01");
                  } else {
                     ApiClient.wifiLock(info, handler, WIFI_LOCK_CMD, application.host, application.remoteport, application.hostport, zk, info.deviceCode, "01");
                  }
                     
                  } else {
                     CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
                  }
               } catch (Exception e) {
               }
            }
         }
      });

      dialog = new Dialog(this, R.style.dialog);
      int screenWidth = SystemPreference.getInt(ctx, "screenWidth");
      int height = DensityUtil.dip2px(ctx, 200);
      int width = (int) ((double) screenWidth * 0.8);
      dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
  }


   /**
    * Sets each list's height by hand. Sensors take 120 dp per row of four plus 20 dp, so 5 sensors
    * give 2 rows and 260 dp, and 0 sensors give (−1/4)+1 = 1 row and 140 dp, because Java integer
    * division truncates toward zero. Light and other rows take 60 dp each, 0 dp when empty. All
    * three lists must have LinearLayout parents.
    */
   private void invalidateHeight() {
      //  注意：上面用的是 GridView，下面用的是 ListView。

      //  传感器（如果存在）的间隔是10dip
      LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mSensorList.getLayoutParams();
      //  传感器，每4条是一组
      lp1.height = DensityUtil.dip2px(ctx, 120) * ((mRoomDevSensorInfos.size()-1)/4+1) + DensityUtil.dip2px(ctx, 10) * 2;   //  上下各有10的空白
      mSensorList.setLayoutParams(lp1);
      
      LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mLightList.getLayoutParams();
      lp2.height = DensityUtil.dip2px(ctx, 60) * mRoomDevLightInfos.size();
      mLightList.setLayoutParams(lp2);
      
      LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mOtherList.getLayoutParams();
      lp3.height = DensityUtil.dip2px(ctx, 60) * mRoomDevOtherInfos.size();
      mOtherList.setLayoutParams(lp3);
   }
   
   public void searchCameraLogic(DevInfo info) {
      showProgressDialog("正在搜索");
      searchInfos.clear();
      cameraDev = info;
      // The native search runs on a worker thread, and each hit arrives in CallBack_SearchDevice.
      new Thread() {
         @Override
            public void run() {
                DeviceSDK.searchDevice();
            }
        }.start();
  }
   
   public void CallBack_SearchDevice(String result) { //  摄像机搜索回调
      Gson gson = new GsonBuilder().create();
      // The JSON is mapped to CameraDevInfo, whose Mac, DeviceName, DeviceID, IP and Port build
      // the CameraInfo.
      CameraDevInfo cdevInfo = gson.fromJson(result, CameraDevInfo.class);
      CameraInfo camera = new CameraInfo(cdevInfo.Mac, cdevInfo.DeviceName,
            cdevInfo.DeviceID, cdevInfo.IP, cdevInfo.Port);
      // A first report only collects the camera. A repeat copies strDid and port into cameraDev
      // and posts SEARCH_CAMERA_FINISH, so the dialog opens on the first duplicate and later
      // duplicates only refresh it.
      if (searchInfos.contains(camera)) {
         if(cameraDev!=null) {
            cameraDev.strDid = camera.strDid;
            cameraDev.port = camera.port;
         }

         Message msg = Message.obtain();
         msg.obj = cameraDev;
         msg.what = SEARCH_CAMERA_FINISH;
         handler.sendMessage(msg);
      } else {
         searchInfos.add(camera);
      }

   }
   
   /**
    * Choosing a camera saves its name, address, port and did and marks it learned, then creates
    * the native instance and starts the connection. With isExpanded true, status 100 then embeds
    * the player.
    */
   private void showSearchResult(final ArrayList<CameraInfo> infos, final DevInfo dev) {
      View view = LayoutInflater.from(RoomDevActivity.this).inflate(R.layout.search_camera_result_dialog, null);
      TextView titleText = (TextView) view.findViewById(R.id.title);
      titleText.setText("搜索到的设备");
      ListView listview = (ListView) view.findViewById(R.id.camera_list);
      cameraAdapter = new SearchCameraAdapter(ctx, infos);
      listview.setAdapter(cameraAdapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            closeDialog();
            final CameraInfo camera = infos.get(position);
            
            dev.deviceName = camera.strName;
            dev.deviceIp = camera.strIP;
            dev.port = camera.port;
            dev.strDid = camera.strDid;
            dev.deviceStudyStatus = "Y";
            DBManager.getInstance().updateCameraConfig(dev);
            
            invalidateCameraView(dev);
            
            SystemValue.deviceName = "admin";
            SystemValue.deviceId = camera.strDid;
            SystemValue.devicePass = "";
            
            // userId is shared through the application. A value of 0 or less means no instance,
            // and nothing further happens.
            application.userId = NativeCaller.CreateInstance("admin", "", camera.strIP,
               camera.port, camera.strDid, 1);
            if (application.userId > 0) {
               showProgressDialog("正在连接");
               isExpanded = true;
               dev.isCameraRunning = true;
               new Thread(new StartPPPPThread()).start();
            }
         }
      });
      Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
      cancelBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            closeDialog();
         }
      });

      dialog = new Dialog(this, R.style.dialog);
      int screenWidth = SystemPreference.getInt(ctx, "screenWidth");
      int height = DensityUtil.dip2px(ctx, 300);
      int width = (int) ((double) screenWidth * 0.8);
      dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
   }
   
   /**
    * Waits 100 ms before Start; the outcome arrives as statuses in receiveDeviceStatus.
    */
   private void StartCameraPPPP() {
      try {
         Thread.sleep(100);
      } catch (Exception e) {
      }

      //  启动设备连接
      int startId = NativeCaller.Start(application.userId);
      Logg.e("SPOON", " startId =" + startId);
   }
   
   /**
    * Adds the video view as a child of cameraLayout. showHideCameraLogic later removes child 1, so
    * the player must be the second child.
    */
   private void playActivity() {
      strName = SystemValue.deviceName;
      strDID = SystemValue.deviceId;
      
      View cameraContent = LayoutInflater.from(ctx).inflate(R.layout.camera_content, null);
      myGlSurfaceView = (GLSurfaceView) cameraContent.findViewById(R.id.myhsurfaceview);
      cameraLayout.addView(cameraContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ctx, 200)));
      // The render is attached before LoadTask binds it to the native instance and starts the
      // stream.
      BridgeService.setPlayListener(this);
      myRender = new MyRender(myGlSurfaceView);
      myRender.setListener(this);
      myGlSurfaceView.setRenderer(myRender);
      
      getCameraParams();
      new LoadTask().execute();
      
      // The first play sets the ptzcontrol preference to true.
      SharedPreferences sharePreferences = getSharedPreferences("ptzcontrol", Context.MODE_PRIVATE);
      isPTZPrompt = sharePreferences.getBoolean("ptzcontrol", false);
      if (!isPTZPrompt) {    //  不再提醒
         SharedPreferences.Editor edit = sharePreferences.edit();
         edit.putBoolean("ptzcontrol", true);
         edit.commit();
      }
   }
   
   /**
    * Requests parameter 8229 from the current native instance.
    */
   private void getCameraParams() {
      NativeCaller.GetParam(application.userId, 8229);
   }
   
   @Override
   protected void onStop() {
      super.onStop();
   }

   /**
    * Asks again for the gateway password after a rejected login, stores it Des3-encoded for
    * dev_key and retries toLogin. An empty input does nothing.
    */
   private void enterPwdDialog(final DevInfo currentDev) {
      closeDialog();
      View view = LayoutInflater.from(RoomDevActivity.this).inflate(R.layout.com_pwd_dialog, null);
      TextView titleText = (TextView) view.findViewById(R.id.title);
      TextView tipText = (TextView) view.findViewById(R.id.tip);
      final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
      titleText.setText("登录密码");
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
            if (!StringUtils.isEmpty(pwdEdit.getText().toString())) {
               closeDialog();

               try {
                  DBManager.getInstance().updateZkPwd(application.dev_key, Des3.encode(pwdEdit.getText().toString()));
               } catch (Exception e) {
               }

               toLogin(currentDev);
            }
         }
      });

      dialog = new Dialog(this, R.style.dialog);
      int screenWidth = SystemPreference.getInt(ctx, "screenWidth");
      int height = DensityUtil.dip2px(ctx, 200);
      int width = (int) ((double) screenWidth * 0.8);
      dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
   }
   
   /**
    * 记录主机信息
    */
   private void recordClientInfo(int what) {
      // Registers this client for the current gateway. The token falls back to TEMP plus the
      // device id. The role is admin when the decoded password has exactly six characters,
      // otherwise cust. Any exception closes the progress dialog; the reply is RECORD_CLIENT_INFO.
      try {
         if (!StringUtils.isEmpty(application.dev_key)) {
            ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
            String pwd = zkInfo.zkPwd;
            if (StringUtils.isEmpty(pwd)) {
               //  默认密码为：123456
               pwd = Des3.encode("123456");
            }
            String tempToken = application.pushToken != null && !"".equals(application.pushToken)
                  ? application.pushToken : "TEMP" + ToolUtil.getDeviceId();
            ApiClient.recordClientInfo(handler, what, Des3.encode(application.dev_key), tempToken, pwd,
                  ToolUtil.getDeviceId(), (Des3.decode(pwd).length() == 6) ? "admin" : "cust",
                  "souxin", Constants.RECORD_CLIENT_INFO);
         }
      } catch (Exception e) {
         closeProgressDialog();
      }
   }

   public void toLogin(DevInfo currentDev) {
      if (StringUtils.isEmpty(application.pushToken)) {
         application.pushToken = SystemPreference.getString(ctx, Constants.getInstance().PUSH_TOKEN);
      }

      // Needs a ZkInfo flagged Y that has an id. Host and dev_key then switch to that gateway, and
      // the camera is remembered for after login.
      ZkInfo zkInfo = DBManager.getInstance().qryZkInfo("Y");
      if (null != zkInfo && !StringUtils.isEmpty(zkInfo.zkId)) {
         showProgressDialog("登录");
         application.host = zkInfo.zkInIp;
         application.dev_key = zkInfo.zkId;
         currentCameraDev = currentDev;
         recordClientInfo(RECORD_CLIENT_INFO);
      }
   }

    private void showHideCameraLogic(DevInfo currentDev) {
       // Only one dev_Camera plays: every other camera is marked stopped before this one toggles.
       for (DevInfo iDev : mRoomDevCameraInfos) {
          if(iDev.deviceId != currentDev.deviceId) {
             iDev.isCameraRunning = false;
          }
       }
       currentDev.isCameraRunning = !currentDev.isCameraRunning;
       if (currentDev.isCameraRunning) {
          try {
             // Turning on creates a native instance for strDid and starts the connection thread.
             // Turning off removes child 1 of cameraLayout, the embedded player, and ignores the
             // failure when there is none.
             application.userId = DeviceSDK.createDevice("admin", "", "", 0, currentDev.strDid, 1);

             if (application.userId > 0) {
                showProgressDialog("正在连接");
                isExpanded = true;
                new Thread(new StartPPPPThread()).start();
             }
          } catch (Exception e) {
          }
       } else {
          //  断开并移除监控画面
          isExpanded = false;
          try {
             cameraLayout.removeViewAt(1);
             showHideText.setText("展开");
          } catch (Exception e) {
          }
       }
    }
    
    public void showHideCamera(DevInfo currentDev) {
       // A login is needed only to turn a camera on while the stored connect pattern is 8194 and
       // the session is not yet verified. Turning off, and every other pattern, skip the login.
       int connectPattern = SystemPreference.getInt(ctx, Constants.getInstance().CONNECT_PATTERN);
       if (currentDev.isCameraRunning || connectPattern != 8194 || application.isVerified) {
          showHideCameraLogic(currentDev);
       } else {
          toLogin(currentDev);
       }
    }
   
   public void infraredMoreClickStudyLogic (final DevInfo devInfo) {
         // Without an address the helper first stores the device. Its success marks the device
         // learned, saves it and swaps it into the other list by deviceId.
         if (!DevInfraredHelper.isAddrGot(devInfo)) {
            showMyProgressDialog("正在获取地址，请稍候。。。");
            DevInfraredHelper.storage(this, devInfo, new DevInfraredHelper.UdpCallbackListener () {
               @Override
               public void success(DevInfo result) {
                  closeMyProgressDialog();
                  result.deviceStudyStatus = "Y";
                  DBManager.getInstance().updateDevConfig(result);
                  for (int i = 0; i < mRoomDevOtherInfos.size(); i++) {
                     DevInfo iDev = mRoomDevOtherInfos.get(i);
                     if (result.deviceId == iDev.deviceId) {
                        mRoomDevOtherInfos.set(i, result);
                     }
                  }
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        mOtherAdapter.notifyDataSetChanged();
                     }
                  });
               }
               @Override
               public void fail(final UdpBackBean backBean) {
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        closeMyProgressDialog();
                        Toast.makeText(RoomDevActivity.this, "获取地址失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                     }
                  });
               }
            });
            return;
         }

         // A device that already has an address is simply marked learned.
         devInfo.deviceStudyStatus = "Y";
         DBManager.getInstance().updateDevConfig(devInfo);
         for (int i = 0; i < mRoomDevOtherInfos.size(); i++) {
            DevInfo iDev = mRoomDevOtherInfos.get(i);
            if (devInfo.deviceId == iDev.deviceId) {
               mRoomDevOtherInfos.set(i, devInfo);
            }
         }
         mOtherAdapter.notifyDataSetChanged();
   }

   public void infraredOneClickStudyLogic (final DevInfo devInfo) {
      // One-click learning also needs the address first, and both paths end in
      // handleOneClickStudy.
      if (!DevInfraredHelper.isAddrGot(devInfo)) {
         showMyProgressDialog("正在获取地址，请稍候。。。");
         DevInfraredHelper.storage(this, devInfo, new DevInfraredHelper.UdpCallbackListener () {
            @Override
            public void success(DevInfo result) {
               handleOneClickStudy(result);
            }
            @Override
            public void fail(final UdpBackBean backBean) {
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     closeMyProgressDialog();
                     Toast.makeText(RoomDevActivity.this, "获取地址失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                  }
               });
            }
         });
         return;
      }

      handleOneClickStudy(devInfo);
   }

   @Override
   public void initComplete(int size, int width, int height) {

   }

   @Override
   public void receiveDeviceStatus(long userId, int status) {
      Logg.e("SPOON", "receiveDeviceStatus===" + status);
      // Only statuses of the current native instance are forwarded, as what 0 with the status in
      // arg1.
      if (application.userId == userId) {
         Message msg = PPPPMsgHandler.obtainMessage(0, status, 0);
         PPPPMsgHandler.sendMessage(msg);
      }
   }

   @Override
   public void callBackVideoData(long userId, byte[] videobuf, int h264Data, int length) {

   }

   @Override
   public void callBackAudioData(long userId, byte[] pcm, int length) {

   }

   @Override
   public void takePicture(byte[] buffer, int width, int height) {

   }

   @Override
   public void cameraGetParamsResult(long userId, String result) {

   }

   @Override
   public void smartAlarmCodeGetParamsResult(long userId, String result) {

   }

   @Override
   public void smartAlarmNotify(long userId, String result) {

   }

    /***
     * 红外一键学习
     */
    private void handleOneClickStudy(DevInfo devInfo) {
        // Shows the prompt on the UI thread, then starts learning. On success the returned DevInfo
        // is swapped into the other list by deviceId.
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeMyProgressDialog();
                showMyProgressDialog("学习中，请按遥控器电源键");
            }
        });
        DevInfraredHelper.oneClickStudy(this, devInfo, new DevInfraredHelper.UdpCallbackListener() {
            @Override
            public void success(final DevInfo studiedInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeMyProgressDialog();
                        for (int i = 0; i < mRoomDevOtherInfos.size(); i++) {
                            DevInfo otherInfo = mRoomDevOtherInfos.get(i);
                            if (studiedInfo.deviceId == otherInfo.deviceId) {
                                mRoomDevOtherInfos.set(i, studiedInfo);
                            }
                        }
                        mOtherAdapter.notifyDataSetChanged();
                        Toast.makeText(RoomDevActivity.this, "学习成功", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void fail(final UdpBackBean backBean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeMyProgressDialog();
                        Toast.makeText(RoomDevActivity.this,
                                "学习失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public void pressTGQKeyLogic(final DevInfo devInfo, int keyCode) {
        // Needs the key, code, route and storage. The route is parsed as decimal here, and keyCode
        // is sent as the progress value; the initial-query path sends -1.
        if (application.getDamKey()==null|| StringUtils.isEmpty(devInfo.deviceCode)||StringUtils.isEmpty(devInfo.deviceRouteIndex) || StringUtils.isEmpty(devInfo.deviceStorageIndex)){
            return;
        }
        sendOperatorCmd(devInfo,devInfo.deviceCode,devInfo.deviceRouteIndex,devInfo.deviceStorageIndex,Integer.parseInt(devInfo.deviceRouteIndex),devInfo.deviceIp,keyCode);
    }

    /***
     * 窗帘
     */
    public void pressCurtainKeyLogic(final DevInfo devInfo, int keyCode) {
        if (application.getDamKey()==null|| StringUtils.isEmpty(devInfo.deviceCode)||StringUtils.isEmpty(devInfo.deviceRouteIndex) || StringUtils.isEmpty(devInfo.deviceStorageIndex)){
            return;
        }

        // Eight entries of "2", with the curtain's two entries, route−1 and route (decimal), set
        // by key: keyCode 1 gives 0,1, keyCode 2 gives 0,0, and keyCode 3 gives 1,0. Route "3"
        // uses entries 2 and 3, so routes 1 to 7 fit. The reply CURTAIN_CMD queries status again
        // after 200 ms.
        switch (keyCode){
            case 1:
                String[] openCur = {"2","2","2","2","2","2","2","2"};
                openCur[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(0);
                openCur[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(1);
                conPressLightKeylogic(CURTAIN_CMD,devInfo.deviceCode,openCur,devInfo.deviceIp);
                break;
            case 2:
                String[] stopCur = {"2","2","2","2","2","2","2","2"};
                stopCur[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(0);
                stopCur[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
                conPressLightKeylogic(CURTAIN_CMD,devInfo.deviceCode,stopCur,devInfo.deviceIp);
                break;
            case 3:
                String[] closeCur = {"2","2","2","2","2","2","2","2"};
                closeCur[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(1);
                closeCur[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
                conPressLightKeylogic(CURTAIN_CMD,devInfo.deviceCode,closeCur,devInfo.deviceIp);
                break;
        }
    }

    /***
     * doya窗帘
     */
    public void pressDoyaCurtainKeyLogic(final DevInfo devInfo, int keyCode) {
        if (application.getDamKey()==null){
            return;
        }
        String doyaCurCode = "";
        // keyCode 1 to 3 pick one of three fixed codes, and any other key leaves the code empty.
        // The code is passed both as connectDev and as device_did_value.
        switch (keyCode){
            case 1:
               doyaCurCode = "5500000301";
                break;
            case 2:
                doyaCurCode = "5500000303";
                break;
            case 3:
                doyaCurCode = "5500000302";
                break;
        }
        //发送指令
        if (Constants.getInstance().connectType == 4098) {
            sendDoyaCmd(DOYA_CURTAIN_CMD, application.netHost, application.netRemoteport, application.hostport, zk, null, null,doyaCurCode, doyaCurCode);
        } else {
            sendDoyaCmd(DOYA_CURTAIN_CMD, application.host, application.remoteport, application.hostport, zk, null, null,doyaCurCode, doyaCurCode);
        }
    }

    public void searchPadBotLogic(DevInfo info) {
        // A second call while scanning stops the scan and leaves the progress dialog open.
        // Otherwise the list is cleared and a 5000 ms timeout is queued before scanning starts.
        if (mScanning) {
            mScanning = false;
            BluetoothService.getInstance().bluetoothAdapter.stopLeScan(mLeScanCallback);
        } else {
            showProgressDialog("正在搜索");
            btDevInfos.clear();
            mScanning = true;
            padBotDev = info;
            new Thread() {
                @Override
                public void run() {
                    robotSearchHandler.sendEmptyMessageDelayed(4097, 5000);
                    BluetoothService.getInstance().bluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }.start();



        }
    }

    private void showSearchPadBotResult(final ArrayList<BluetoothDevice> infos, final DevInfo dev) {
        View view = LayoutInflater.from(this).inflate(R.layout.search_camera_result_dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText("搜索到的设备");
        ListView listview = (ListView) view.findViewById(R.id.camera_list);
        btAdapter = new SearchBTAdapter(ctx, infos);
        listview.setAdapter(btAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                closeDialog();
                BluetoothDevice bt = infos.get(position);
                dev.deviceName = bt.getName();
                dev.address = bt.getAddress();
                dev.deviceStudyStatus = "Y";
                DBManager.getInstance().updatePadBotConfig(dev);
                mOtherAdapter.notifyDataSetChanged();
                // Choosing a robot saves it as learned and connects, and only a successful connect
                // opens BluetoothControlActivity.
                if(BluetoothService.getInstance().connect(bt.getAddress(), new BluetoothListener() {
                    @Override
                    public void setupTextView(String value) {
                    }
                })){
                    Logg.d("RoomDevActivity","connect success.");
                    startActivity(new Intent(RoomDevActivity.this, BluetoothControlActivity.class));
                }
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx,"screenWidth") * 0.8), DensityUtil.dip2px(ctx, 300)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Keeps sendDoyaCmd senders from overlapping while they share recstr.
     */
    private final Object doyaReqLock = new Object();

    /**
     * 发送doya指令及处理
     */
    public void sendDoyaCmd(int wwhat, final String host, final int sendport,final  int localport, ZK zk, String innerAdress, String outerAdress, String connectDev, String device_did_value) {
        // Header bytes. When connectType is 4098 the last byte is replaced and the serial is
        // copied at offset 9, so the serial must fit inside the 11-byte array.
        byte frontcmd[] = {1,1,0,0,5,(byte)255,37,(byte)128,0,8,0};

        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte,0,frontcmd, frontcmd.length-1,lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte,0,frontcmd,9,seriByte.length);
            }
        }

        if (TextUtils.isEmpty(device_did_value)) {
            if (innerAdress.length() <2){//不足2位在前面补0
                innerAdress = "0" + innerAdress;
            }
            if (outerAdress.length() <2){//不足2位在前面补0
                outerAdress = "0" + outerAdress;
            }
            byte[] deviceid = BoniApplication.hexStringToBytes(innerAdress);
            byte[] groupid =BoniApplication.hexStringToBytes(outerAdress);
        }

        // Seven-byte payload. With a device code, the code's bytes fill the front, and the CRC16
        // of those bytes goes into bytes 5 and 6, low byte at 5 and high byte at 6. CRC 0x1A2B
        // becomes hex 1a2b, so byte 6 is 0x1A and byte 5 is 0x2B. Hex strings of 2 or 3 digits are
        // left-padded to 4.
        byte[] data = {1, 80, 1, 1, 0, 0, (byte) 94};
        byte[] controlData = {1, 80, 1, 1, 0, 0, (byte) 94};
        byte[] enming;
        // Both branches fill a payload the same way; the chosen array is then encrypted with the
        // application's key.
        if (!TextUtils.isEmpty(connectDev)) {//发送指令
            Logg.d("RoomDevActivity","send cmd");
            byte [] tempData;
            if (!TextUtils.isEmpty(device_did_value)) {
                tempData = BoniApplication.hexStringToBytes(device_did_value);
                int crc = CRC16.calcCrc16(tempData);
                String hexString = Integer.toHexString(crc);
                if (hexString.length() ==3){
                    hexString = "0"+hexString;
                }else if (hexString.length() ==2){
                    hexString = "00"+hexString;
                }
                Logg.d("RoomDevActivity", "hexString = " + hexString);
                byte[] crcData = BoniApplication.hexStringToBytes(hexString);
                Logg.d("RoomDevActivity", "crcData.length = " + crcData.length);
                System.arraycopy(tempData, 0, controlData, 0, tempData.length);
                System.arraycopy(crcData, 0, controlData, 6, 1);
                if (crcData.length > 1) {
                    System.arraycopy(crcData, 1, controlData, 5, 1);
                }
            }
            Logg.e("RoomDevActivity", "data :" + BoniApplication.bytesToHexString(controlData));
            enming = zk.encrypt(controlData, controlData.length, BoniApplication.getInstance().getDamKey());
        } else {
            if (!TextUtils.isEmpty(device_did_value)) {
                byte[] tempData = BoniApplication.hexStringToBytes(device_did_value);
                int crc = CRC16.calcCrc16(tempData);
                String hexString = Integer.toHexString(crc);
                if (hexString.length() ==3){
                    hexString = "0"+hexString;
                }else if (hexString.length() ==2){
                    hexString = "00"+hexString;
                }
                Logg.d("RoomDevActivity", "hexString = " + hexString);
                byte[] crcData = BoniApplication.hexStringToBytes(hexString);
                Logg.d("RoomDevActivity", "crcData.length = " + crcData.length);
                System.arraycopy(tempData, 0, data, 0, tempData.length);
                System.arraycopy(crcData, 0, data, 6, 1);
                if (crcData.length > 1) {
                    System.arraycopy(crcData, 1, data, 5, 1);
                }
            }
            Logg.e("RoomDevActivity", "data :" + BoniApplication.bytesToHexString(data));

            enming = zk.encrypt(data, data.length, BoniApplication.getInstance().getDamKey());
        }
        // The encrypted length goes in front as two bytes, and getSendBytes wraps the header,
        // length and payload.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);
        byte[] bytes = ZK.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = zk.getSendBytes(bytes,bytes.length);
        Logg.e("RoomDevActivity", " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
        // Sends on a worker thread. A reply whose type, chars 10 to 11, is not 6f, or no reply at
        // all, sends message 0.
        new Thread() {
            @Override
            public void run() {
                synchronized (doyaReqLock) {
                Logg.e("RoomDevActivity","before send ----------");
                sendPhoneReq(send_imsi, host, sendport, localport, "6f");
                Logg.e("RoomDevActivity",recstr+"----------");
                if (RoomDevActivity.this.recstr != null) {
                    String realcmd = recstr.substring(10, 12);
                    if (!realcmd.equalsIgnoreCase("6f")) {
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    handler.sendEmptyMessage(0);
                }
                }
            }
        }.start();


    }


    /**
     * Returns the current epoch milliseconds moved back by the zone and daylight offsets. At UTC+8
     * without DST the result is 28,800,000 ms below System.currentTimeMillis().
     */
    public static long getUTCTime() {
        // 1、取得本地时间：
        Calendar cal = Calendar.getInstance();
        // 2、取得时间偏移量：
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // 3、取得夏令时差：
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // 4、从本地时间里扣除这些差量，即可以取得UTC时间：
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return cal.getTimeInMillis();
    }

    /***
     * 进入广播系景的指令整数
     */
    public int sceneNum(int deviceRouteIndex, int deviceStorageIndex) {
        // Scene code: route 0, storage 0 gives 200 + 1·2·1 − 1 = 201; route 1, storage 2 gives 200
        // + 2·2·3 − 1 = 211.
        int i = 200 + (deviceRouteIndex + 1) * 2 * (deviceStorageIndex + 1) - 1;
        return i;
    }

    /**
     * 按键事件广播指令
     */
    public int cmdNum(int deviceRouteIndex, int deviceStorageIndex) {
        // Key code with base 512, so route 0, storage 0 gives 513.
        int i = 512 + (deviceRouteIndex + 1) * 2 * (deviceStorageIndex + 1) - 1;
        return i;
    }

    /**
     * 调光按键
     */
    public int tiaoguangCmdNum(int deviceRouteIndex, int deviceStorageIndex) {
        // Dimming key code with base 1100 and factor 11, so route 0, storage 0 gives 1110 and
        // route 1, storage 0 gives 1121.
        int i = 1100 + (deviceRouteIndex + 1) * 11 * (deviceStorageIndex + 1) - 1;
        return i;
    }

    /*************485指令*******************/
    public int cmd485Num(int deviceRouteIndex, int deviceStorageIndex) {
        // Same formula with base 1500, so route 0, storage 0 gives 1510.
        int i = 1500 + (deviceRouteIndex + 1) * 11 * (deviceStorageIndex + 1) - 1;
        return i;
    }

    /**
     * Choosing a result for a dev_Camera_NewFeature saves its configuration, opens it through
     * DeviceAPI with the same status codes as expanding, and shows it expanded.
     */
    private void showBlueSearchResult(final ArrayList<CameraInfo> infos, final DevInfo dev) {

        View view = LayoutInflater.from(this).inflate(R.layout.search_camera_result_dialog, null);
        ((TextView) view.findViewById(R.id.title)).setText("搜索到的设备");
        ListView listview = (ListView) view.findViewById(R.id.camera_list);
        cameraAdapter = new SearchCameraAdapter(ctx, infos);
        listview.setAdapter(cameraAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                closeDialog();
                CameraInfo camera = infos.get(position);
                dev.deviceName = camera.strName;
                dev.deviceIp = camera.strIP;
                dev.port = camera.port;
                dev.strDid = camera.strDid;
                dev.deviceStudyStatus = "Y";
                DBManager.getInstance().updateCameraConfig(dev);

                dev.status = 9;
                dev.camHandler = DeviceAPI.createCamera(dev.username, dev.password, dev.deviceIp, dev.port, dev.strDid);
                if (dev.camHandler >= 0) {
                    int start = DeviceAPI.openCamera(dev.camHandler);
                    if (start < 0) {
                        dev.status = 21;
                    }
                } else {
                    dev.status = 20;
                }
                dev.isExpanded = true;
                mZendeNiaAdapter.notifyDataSetChanged();
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx,"screenWidth") * 0.8), DensityUtil.dip2px(ctx, 300)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onResumeFragments() {
        // The XM camera resumes before the fragments do.
        xmCameraDevice.onResumeInCamera();
        super.onResumeFragments();
    }

    /**
     * Runs StartCameraPPPP off the UI thread because it sleeps; errors are dropped.
     */
    class StartPPPPThread implements Runnable {

        @Override
        public void run() {
            try {
                StartCameraPPPP();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Binds myRender to the native instance, starts the stream and applies two parameter updates
     * under command 8230 on a background thread.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            NativeCaller.SetRender(application.userId, myRender);
            NativeCaller.StartStream(application.userId, 10, 1);
            try {
                JSONObject obj = new JSONObject();
                obj.put("param", 13);
                obj.put("value", 1024);
                NativeCaller.SetParam(application.userId, 8230, obj.toString());
                JSONObject obj1 = new JSONObject();
                obj1.put("param", 6);
                obj1.put("value", 15);
                NativeCaller.SetParam(application.userId, 8230, obj1.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onGetParamsEvent(long id, long param, String data) {

    }

    @Override
    public void onSetParamsEvent(long id, long param, int result) {

    }

    @Override
    public void onCameraStatusChangeEvent(final long camHandler, final int status) {
        Logg.d("RoomDevActivity", "=====onCameraStatusChangeEvent===== "+camHandler +" , "+ status);
        // Events arrive on an SDK thread. The update runs on the UI thread and stops at the first
        // camera with this handle.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DevInfo camera : mBlueCameraInfos) {
                    Logg.d("RoomDevActivity",camera.camHandler +" , "+camHandler);
                    if (camera.camHandler == camHandler) {
                        camera.status = status;
                        mZendeNiaAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }


    @Override
    public void onCameraSnapShotEvent(final long camHandler, final byte[] imgBuf, final int imgSize) {
        // Snapshots are cached in ImageLoader by strDid and the list is redrawn; a handle unknown
        // to cameraManager only triggers the redraw.
        DevInfo camera = cameraManager.getCamera(camHandler);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgSize);
        if (camera != null && !TextUtils.isEmpty(camera.strDid)) {
            imageLoader.putImage(camera.strDid, bitmap);
            Logg.d("RoomDevActivity", camera.strDid + " ， bitmap = " + bitmap);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mZendeNiaAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onCameraAddEvent(final DevInfo camera) {
    }

    @Override
    public void onSerchEvent(final CameraInfo cameraBean) {
        // Same first-then-repeat rule as CallBack_SearchDevice, but it copies the address, name,
        // type, credentials and smartConnect, and posts SEARCH_BLUE_CAMERA_FINISH.
        if (searchInfos.contains(cameraBean)) {
            //更新cameraDev
            if(cameraDev!=null){
                cameraDev.strDid = cameraBean.strDid;
                cameraDev.port = cameraBean.port;
                cameraDev.deviceIp = cameraBean.strIP;
                cameraDev.deviceName = cameraBean.strName;
                cameraDev.cameraDeviceType = cameraBean.cameraDeviceType;
                cameraDev.username = cameraBean.username;
                cameraDev.password = cameraBean.password;
                cameraDev.smartConnect = cameraBean.smartConnect;
            }
            Message msg = Message.obtain();
            msg.obj = cameraDev;
            msg.what = SEARCH_BLUE_CAMERA_FINISH;
            handler.sendMessage(msg);
        } else {
            searchInfos.add(cameraBean);
        }
    }

    @Override
    public void onRecordFileList(long camId, int nCount, String file_name, String file_time, int file_size) {

    }

    @Override
    public void onRecordPlayPos(long camId, int pos) {

    }

    @Override
    public void onAudioDataEvent(long camId, byte[] pcm, int len) {

    }

    @Override
    public void onAlarmEvent(long camId, int msgId) {

    }
	
	/**
	 * One switch for every reply code, with CommonHandler handling each message first. Cases that
	 * refresh status usually post highVersionQueryStatusReq after 200 or 1000 ms.
	 */
	private class MyHandler extends CommonHandler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DatagramSocket socket = SocketClient.socket;

			switch (msg.what) {
			
			// Failure or reset: clears isLightOperating and both dialogs, and arg1 names the
			// failed request. A failed light command retries the status query after 200 ms, and a
			// failed initial query still pokes the first dimming light after 500 ms.
			case 0:
				isLightOperating = false;
				closeMyProgressDialog();
				closeProgressDialog();
				
				if(msg.arg1 == LIGHT_CMD_SEND_FINISH)
				{
					handler.postDelayed(new Runnable() {
						public void run() {
							Logg.d("RoomDevActivity", "high version...");
							if(Constants.getInstance().connectType == 4098)
							{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.netHost,
									application.netRemoteport,
									application.hostport,
									zk
									);
							}else{
								ApiClient.highVersionQueryStatusReq(handler,
										HIGH_VERSION_QUERY_STATUS_REQ,
										application.host,
										application.remoteport,
										application.hostport,
										zk
										);
							}
						}
					}, 200);
					break;
				}
				if(msg.arg1 == HIGH_VERSION_QUERY_STATUS_REQ_INIT){
					Logg.d("RoomDevActivity", "HIGH_VERSION_QUERY_STATUS_REQ_INIT error.");
					
					handler.postDelayed(new Runnable() {
						public void run() {
							for(DevInfo di : tgqs)
							{
								if(!TextUtils.isEmpty(di.deviceCode))
								{
									pressTGQKeyLogic(di, -1);
									break;
								}
							}
						}
					}, 500);
				}
				break;
				
			// A light was learned: the learning socket is closed and status is queried after 1000
			// ms.
			case LIGHT_STUDY_FINISH:
				closeProgressDialog();
				closeMyProgressDialog();
				
				if(ControlService.instance != null)
				{
					ControlService.instance.closeStudySocket();
				}
				isLightOperating = false;
				mLightAdapter.notifyDataSetChanged();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				Logg.e("RoomDevActivity", "学习完成");
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			// Temperature/humidity (and pm2.5) learning is done. addremoveroom is broadcast and
			// status is queried after 200 ms.
			case TH_STUDY_FINISH:
			{
				closeMyProgressDialog();
				
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null){
					ControlService.instance.closeStudySocket();
				}
				Logg.e("RoomDevActivity", "学习完成");
				Intent intent2 = new Intent();
				intent2.setAction("com.elneria.tfzniot.ui.addremoveroom");
				sendBroadcast(intent2);
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 200);
				break;
			}
				
			// 9001 fills temperature and humidity from temphumDevStorageMap for learned GanYing
			// and WXWenShiDu sensors, decoded as in handleParseAndSetDevValue: 00fa01f4 gives 25.0
			// and 50.0.
			case 9001:
				for(DevInfo dInfo:mRoomDevSensorInfos)
				{
					if((!"dev_GanYing".equals(dInfo.deviceType) && !"dev_WXWenShiDu".equals(dInfo.deviceType))
							|| "N".equals(dInfo.deviceStudyStatus))
					{
						continue;
					}
					
					int dsi = Integer.parseInt(dInfo.deviceStorageIndex);
					
					if(application.temphumDevStorageMap.containsKey(dsi))
					{
						String txCode = application.temphumDevStorageMap.get(dsi);
						TempHum th = new TempHum();
						th.temp = txCode.substring(0, 4);
						th.hum = txCode.substring(4, 8);
						int tempValue = Integer.parseInt(th.temp,16);
						int humValue = Integer.parseInt(th.hum,16);
						
						// the high bit marks a negative temperature
						if(tempValue > 32768)
						{
							// Example: 0x8064 becomes −100, shown as −10.0.
							tempValue = 32768 - tempValue;
						}
						
						double dtempValue = (tempValue/10.0);
						double dhumValue = (humValue/10.0);
						
						th.temp = dtempValue+"";
						th.hum = dhumValue+"";
						
						dInfo.th = new TempHum(th.temp, th.hum);
					}
				}
				mSensorAdapter.notifyDataSetChanged();
				// falls through to refresh all device values
			case ON_LIGHT_STATUS_CHANGED:
				handleParseAndSetDevValue(msg);
				
				mSensorAdapter.notifyDataSetChanged();
				mLightAdapter.notifyDataSetChanged();
				mOtherAdapter.notifyDataSetChanged();
				break;
				
			// The light row flips locally as soon as the command is acknowledged, and the query
			// 1000 ms later overwrites it with the reported state.
			case LIGHT_CMD_SEND_FINISH:
			{
				isLightOperating = false;
				closeMyProgressDialog();
				application.mFailedLightMap.clear();
				
				DevInfo lastDevInfo = (DevInfo) msg.obj;
				if(null != lastDevInfo)
				{
					if("dev_Light".equals(lastDevInfo.deviceType)
							||"dev_HotelLight".equals(lastDevInfo.deviceType)
							||"dev_SwitchScene".equals(lastDevInfo.deviceType))
					{
						lastDevInfo.isRunning = !lastDevInfo.isRunning;
						mLightAdapter.notifyDataSetChanged();
					}
				}
				
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
			}
				
			// Curtain learned; no status query follows.
			case CURTAIN_STUDY_FINISH:
				closeMyProgressDialog();
				mOtherAdapter.notifyDataSetChanged();
				
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null)
				{
					ControlService.instance.closeStudySocket();
				}
				Logg.e("RoomDevActivity", "学习完成");
				break;
				
			// msg.obj must be the learned DevInfo; only a dev_JiaQuan triggers an immediate status
			// query.
			case HCHO_STUDY_FINISH:
			{
				closeMyProgressDialog();
				
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null){
				
				ControlService.instance.closeStudySocket();
				}
				Logg.e("RoomDevActivity", "学习完成");
				
				Intent intent12 = new Intent();
				intent12.setAction("com.elneria.tfzniot.ui.addremoveroom");
				sendBroadcast(intent12);
				
				DevInfo jiaquanDevInfo = (DevInfo) msg.obj;
				if("dev_JiaQuan".equals(jiaquanDevInfo.deviceType))
				{
					mSensorAdapter.notifyDataSetChanged();
					Logg.d("RoomDevActivity", "high version...");
					if(Constants.getInstance().connectType == 4098)
					{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
					}else{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.host,
								application.remoteport,
								application.hostport,
								zk
								);
					}
				}
				break;
			}
				
			// msg.obj holds the Hcho reading and the data bundle holds the device. value1 is hex,
			// so 001a is shown as 26.
			case QUERY_HCHO:
			{
				Hcho hc = (Hcho) msg.obj;
				int value = Integer.parseInt(hc.value1, 16);
				DevInfo hcDev = (DevInfo) msg.getData().getSerializable("dev_info");
				hcDev.hc = new Hcho(String.valueOf(value), String.valueOf(value));
				mSensorAdapter.notifyDataSetChanged();
				break;
			}
				
			// Learning finished for body, door, water-logging or wireless gas sensors; status is
			// queried after 1000 ms.
			case BODY_INDUCTION:
			case DOOR_INDUCTION:
				closeProgressDialog();
				closeMyProgressDialog();
				
				if(ControlService.instance != null)
				{
					ControlService.instance.closeStudySocket();
				}
				mSensorAdapter.notifyDataSetChanged();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			case LIGHT_SENCE:
			{
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null){
					ControlService.instance.closeStudySocket();
				}
				
				Intent intent14 = new Intent();
				intent14.setAction("com.elneria.tfzniot.ui.addremoveroom");
				sendBroadcast(intent14);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 200);
				break;
			}
				
			// Same pattern as QUERY_HCHO for the light sensor: the hex value1 is shown in decimal.
			case QUERY_LIGHT_SENCE:
			{
				LightSence ls = (LightSence) msg.obj;
				int value = Integer.parseInt(ls.value1, 16);
				DevInfo lsDev = (DevInfo) msg.getData().getSerializable("dev_info");
				lsDev.ls = new LightSence(String.valueOf(value), String.valueOf(value));
				mSensorAdapter.notifyDataSetChanged();
				break;
			}
				
			// After a c109 push, pm2.5, light and gas sensors read their 8-char entries from their
			// own maps and use the first four hex chars as the value.
			case QUERY_SENSOR:
				Logg.d("RoomDevActivity", "QUERY_SENSOR success");
				for(DevInfo dInfo:mRoomDevSensorInfos)
				{
					Logg.d("RoomDevActivity", "dInfo.deviceType = "+dInfo.deviceType);
					
					if("dev_pm2.5".equals(dInfo.deviceType))
					{
						if("N".equals(dInfo.deviceStudyStatus)){
							continue;
						}
						int dsi = Integer.parseInt(dInfo.deviceStorageIndex);
						
						if(application.pm25DevStorageMap.containsKey(dsi))
						{
							String txCode = application.pm25DevStorageMap.get(dsi);
							if(txCode.length() == 8)
							{
								int pmValue = Integer.parseInt(txCode.substring(0,4), 16);
								dInfo.pm25 = new PM25(String.valueOf(pmValue), String.valueOf(pmValue));
							}
						}
					}else if("dev_guanggan".equals(dInfo.deviceType))
					{
						if("N".equals(dInfo.deviceStudyStatus)){
							continue;
						}
						int dsi = Integer.parseInt(dInfo.deviceStorageIndex);
						
						if(application.lightSensorDevStorageMap.containsKey(dsi))
						{
							String txCode = application.lightSensorDevStorageMap.get(dsi);
							if(txCode.length() == 8)
							{
								int pmValue = Integer.parseInt(txCode.substring(0,4), 16);
								dInfo.ls = new LightSence(String.valueOf(pmValue), String.valueOf(pmValue));
							}
						}
					}else if("dev_GasSensor".equals(dInfo.deviceType))
					{
						if("N".equals(dInfo.deviceStudyStatus)){
							continue;
						}
						int dsi = Integer.parseInt(dInfo.deviceStorageIndex);
						
						if(application.gasDevStorageMap.containsKey(dsi))
						{
							String txCode = application.gasDevStorageMap.get(dsi);
							if(txCode.length() == 8)
							{
								int pmValue = Integer.parseInt(txCode.substring(0,4), 16);
								dInfo.gasValue = String.valueOf(pmValue);
							}
						}
					}
				}
				mSensorAdapter.notifyDataSetChanged();
				
				break;
				
			case GAS_SENSOR_STUDY:
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null){
					ControlService.instance.closeStudySocket();
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 200);
				break;
				
			case GAS_CLOSE_SUCCESS:
				showRightPopToast(topLayout, "关闭成功", Color.GREEN);
				break;
				
			// The gateway confirmed the deletion. The device always leaves the database, but it
			// leaves the sensor list only for the eight listed types; the count is then
			// recomputed.
			case DEL_SENSOR:
			{
				Bundle data = msg.getData();
				if(data != null)
				{
					DevInfo delInfo = (DevInfo) data.getSerializable("dev_info");
					if(delInfo != null)
					{
						DBManager.getInstance().delDev(delInfo);
						if("dev_GanYing".equals(delInfo.deviceType)
								||"dev_WXWenShiDu".equals(delInfo.deviceType)
								||"dev_JiaQuan".equals(delInfo.deviceType)
								||"dev_guanggan".equals(delInfo.deviceType)
								||"dev_GasSensor".equals(delInfo.deviceType)
								||"dev_WXGasSensor".equals(delInfo.deviceType)
								||"dev_h2s".equals(delInfo.deviceType)
								||"dev_nh3".equals(delInfo.deviceType))
						{
							mRoomDevSensorInfos.remove(delInfo);
							mSensorAdapter.notifyDataSetChanged();
							Intent delIntent = new Intent();
							delIntent.setAction("com.elneria.tfzniot.ui.addremoveroom");
							sendBroadcast(delIntent);
						}
						invalidateHeight();
						int count = mRoomDevCameraInfos.size()
								+ mBlueCameraInfos.size()
								+ mRoomDevLightInfos.size()
								+ mRoomDevSensorInfos.size()
								+ mRoomDevOtherInfos.size();
						DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, count);
					}
				}
				break;
			}
				
			// Codes 1 and 2 count as success, and anything else asks for the password again. A
			// returned server address replaces NET_HOST, netHost and the base URL before the
			// camera toggle continues.
			case RECORD_CLIENT_INFO:
			{
				RecordClientResult rcResult = (RecordClientResult) msg.obj;
				if(rcResult != null)
				{
					if(!"1".equals(rcResult.code) && !"2".equals(rcResult.code))
					{
						enterPwdDialog(currentCameraDev);
						break;
					}
					String lastIp = rcResult.zk_lastserip;
					if(!TextUtils.isEmpty(lastIp))
					{
						Constants.NET_HOST = lastIp;
						application.netHost = Constants.NET_HOST;
						Constants.BASE_URL = "http://" + Constants.NET_HOST + ":8989/elneria/";
						Constants.updateUrls();
					}
					application.isVerified = true;
					showRightPopToast(topLayout, "登录成功", Color.GREEN);
					if(currentCameraDev != null)
					{
						showHideCameraLogic(currentCameraDev);
					}
				}
				break;
			}
				
			// A wifi lock was learned; only the other list is redrawn.
			case WIFI_LOCK_STUDY:
				closeProgressDialog();
				closeMyProgressDialog();
				
				if(ControlService.instance != null)
				{
					ControlService.instance.closeStudySocket();
				}
				mOtherAdapter.notifyDataSetChanged();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				Logg.e("RoomDevActivity", "学习完成");
				break;
				
			// Copies each dimming light's level from tgqDeviceCodeStatusMap by code and hex route.
			// An exception stops the loop, but the list is still redrawn.
			case ON_TGQ_PROGRESS_CHANGED:
				if(null != mRoomDevOtherInfos && mRoomDevOtherInfos.size() > 0)
				{
					try {
						for(DevInfo tgqDev:mRoomDevOtherInfos)
						{
							if("dev_DimmingLight".equals(tgqDev.deviceType))
							{
								if(application.tgqDeviceCodeStatusMap.containsKey(tgqDev.deviceCode))
								{
									ConcurrentHashMap<Integer, Integer> progressMap = application.tgqDeviceCodeStatusMap.get(tgqDev.deviceCode);
									int route = Integer.parseInt(tgqDev.deviceRouteIndex,16);
									tgqDev.progress = progressMap.get(route);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Logg.d("RoomDevActivity", "---ON_TGQ_PROGRESS_CHANGED--");
					mOtherAdapter.notifyDataSetChanged();
				}
				break;
				
			// The three gas-sensor learning codes share one ending: a toast, an addremoveroom
			// broadcast and a status query after 200 ms.
			case PM25_STUDY_FINISH:
			case NH3_STUDY_FINISH:
			case H2S_STUDY_FINISH:
			{
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null){
					
					ControlService.instance.closeStudySocket();
				}
				Logg.e("RoomDevActivity", "学习完成");
				
				Intent intent5 = new Intent();
				intent5.setAction("com.elneria.tfzniot.ui.addremoveroom");
				sendBroadcast(intent5);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 200);
				break;
			}
				
			// Fresh-air unit learned; status is queried after 1000 ms.
			case NEW_WIND_STUDY:
				closeMyProgressDialog();
				mOtherAdapter.notifyDataSetChanged();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null){
					ControlService.instance.closeStudySocket();
				}
				Logg.e("RoomDevActivity", "学习完成");
				
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			// Only rebroadcasts TO_CONNECT, without the device extras.
			case PRESS_LIGHT_KEYLOGIC:
			{
				DevInfo obj = (DevInfo) msg.obj;
				sendBroadcast(new Intent("com.elneria.tfzniot.TO_CONNECT"));
				break;
			}
				
			// The first full query succeeded, so the QUERY retry marker is dropped.
			case HIGH_VERSION_QUERY_STATUS_REQ_INIT:
				application.mFailedLightMap.clear();
				// falls through to refresh all device values
			case HIGH_VERSION_QUERY_STATUS_REQ:
				handleParseAndSetDevValue(msg);
				
				mSensorAdapter.notifyDataSetChanged();
				mLightAdapter.notifyDataSetChanged();
				mOtherAdapter.notifyDataSetChanged();
				
				// After the first query, the first dimming light that has a code is sent
				// pressTGQKeyLogic(-1) 1000 ms later.
				if(HIGH_VERSION_QUERY_STATUS_REQ_INIT == msg.what)
				{
					handler.postDelayed(new Runnable() {
						public void run() {
							for(DevInfo di : tgqs)
							{
								if(!TextUtils.isEmpty(di.deviceCode))
								{
									pressTGQKeyLogic(di, -1);
									break;
								}
							}
						}
					}, 1000);
				}
				break;
				
			// Lock bound: isEdit becomes false, the dialogs close and the row is redrawn.
			case BINDING_LOCK:
			{
				DevInfo devInfo = (DevInfo) msg.obj;
				devInfo.isEdit = false;
				closeProgressDialog();
				closeMyProgressDialog();
				mOtherAdapter.notifyDataSetChanged();
				
				showRightPopToast(topLayout, "绑定成功", Color.GREEN);
				break;
			}
				
			case VOC_STUDY_FINISH:
			{
				closeMyProgressDialog();
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null){
					
					ControlService.instance.closeStudySocket();
				}
				Logg.e("RoomDevActivity", "学习完成");
				
				Intent intent18 = new Intent();
				intent18.setAction("com.elneria.tfzniot.ui.addremoveroom");
				sendBroadcast(intent18);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 200);
				break;
			}
				
			// Curtain command acknowledged; status is queried again after 200 ms.
			case CURTAIN_CMD:
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 200);
				break;
				
			//water meter: write the device type table
			case WATER_QUERY_TYPE_REQ:
			{
				// No type table came back, so a fresh 36-byte table gets marker 0x41 at byte 4,
				// which corresponds to storage index 32.
				if(TextUtils.isEmpty((String) msg.obj))
				{
					byte[] bs = new byte[36];
					for(int i=0;i<bs.length;i++)
					{
						bs[i] = 0;
						if(i==4)
						{
							bs[i] = (byte) 0x41;
							if(waterDev != null)
							{
								waterDev.deviceStorageIndex = String.valueOf(32);
							}
						}
					}
					
					if(Constants.getInstance().connectType == 4098)
					{
						new InnerWaterWriteTypeReq(handler,
								WATER_WRITE_TYPE_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteTypeReq(handler,
								WATER_WRITE_TYPE_REQ,
								application.host,
								application.remoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}
					break;
				}
				
				byte[] bwt = BoniApplication.hexStringToBytes((String) msg.obj);
				
				// take the first free or already used slot
				for(int i=4;i<bwt.length;i++)
				{
					// Slot i maps to storage index i + 28, so byte 4 is 32 and byte 6 is 34. The
					// first qualifying byte wins, whether free or already marked. If no byte
					// qualifies, the table is written back unchanged and the storage index keeps
					// its old value.
					if(bwt[i] == 0||bwt[i]==((byte)0xFF)||bwt[i] == ((byte) 0x41))
					{
						bwt[i] = ((byte) 0x41);
						if(waterDev != null)
						{
							waterDev.deviceStorageIndex = String.valueOf((i+32-4));
						}
						break;
					}
				}
				if(Constants.getInstance().connectType == 4098)
				{
					new InnerWaterWriteTypeReq(handler,
							WATER_WRITE_TYPE_REQ,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwt).sendRequest();
				}else{
					
					new InnerWaterWriteTypeReq(handler,
							WATER_WRITE_TYPE_REQ,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwt).sendRequest();
				}
				break;
			}
			case WATER_WRITE_TYPE_REQ:
				// Saves the chosen storage index, then asks for the id table.
				DBManager.getInstance().updateDevConfig(waterDev);
				
				if(Constants.getInstance().connectType == 4098)
				{
					new InnerWaterQueryIdReq(handler,
							WATER_QUERY_ID_REQ,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk).sendRequest();
				}else{
					
					new InnerWaterQueryIdReq(handler,
							WATER_QUERY_ID_REQ,
							application.host,
							application.remoteport,
							application.hostport,
							zk).sendRequest();
				}
				break;
			//water meter: write the device code into its slot of the id table
			case WATER_QUERY_ID_REQ:
			{
				int index = 0;
				String code0 = "00";
				String code1 = "00";
				String code2 = "00";
				String code3 = "00";
				if(waterDev != null)
				{
					// The slot index is storage − 32, and the 8-char deviceCode is written
					// byte-reversed at 128 + 4·index. Storage 34 with code 0A0B0C0D puts 0D, 0C,
					// 0B and 0A at bytes 136 to 139. A missing table is replaced by 256 zero
					// bytes.
					index = Integer.parseInt(waterDev.deviceStorageIndex)-32;
					
					String deviceCode = waterDev.deviceCode;
					
					code0 = deviceCode.substring(0, 2);
					code1 = deviceCode.substring(2, 4);
					code2 = deviceCode.substring(4, 6);
					code3 = deviceCode.substring(6, 8);
				}
				if(TextUtils.isEmpty((String) msg.obj))
				{
					byte[] bs = new byte[256];
					
					for(int i=0;i<bs.length;i++)
					{
						bs[i] = (byte) 0x00;
						if(i == ((index)*4)+128)
						{
							bs[i] = BoniApplication.hexStringToBytes(code3)[0];
						}else if(i == ((index)*4+1)+128){
							bs[i] = BoniApplication.hexStringToBytes(code2)[0];
						}
						else if(i == ((index)*4+2)+128){
							bs[i] = BoniApplication.hexStringToBytes(code1)[0];
						}
						else if(i == ((index)*4+3)+128){
							bs[i] = BoniApplication.hexStringToBytes(code0)[0];
						}
					}
					
					if(Constants.getInstance().connectType == 4098)
					{
						new InnerWaterWriteIdReq(handler,
								WATER_WRITE_ID_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteIdReq(handler,
								WATER_WRITE_ID_REQ,
								application.host,
								application.remoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}
					break;
				}
				
				byte[] bwi = BoniApplication.hexStringToBytes((String) msg.obj);
				
				// An existing table keeps its other slots; only these four bytes change.
				bwi[((index)*4)+128] = BoniApplication.hexStringToBytes(code3)[0];
				bwi[((index)*4+1)+128] = BoniApplication.hexStringToBytes(code2)[0];
				bwi[((index)*4+2)+128] = BoniApplication.hexStringToBytes(code1)[0];
				bwi[((index)*4+3)+128] = BoniApplication.hexStringToBytes(code0)[0];
				
				
				if(Constants.getInstance().connectType == 4098)
				{
					new InnerWaterWriteIdReq(handler,
							WATER_WRITE_ID_REQ,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwi).sendRequest();
				}else{
					
					new InnerWaterWriteIdReq(handler,
							WATER_WRITE_ID_REQ,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwi).sendRequest();
				}
				break;
			}
			case WATER_WRITE_ID_REQ:
				closeMyProgressDialog();
				
				if(waterDev != null)
				{
					// Learning completes only after the id table is written. Status is then
					// queried with the INIT code, so the dimming poke follows as well.
					waterDev.deviceStudyStatus = "Y";
					DBManager.getInstance().updateDevConfig(waterDev);
					showRightPopToast(topLayout, "学习成功", Color.GREEN);
				}
				if(Constants.getInstance().connectType == 4098)
				{
				ApiClient.highVersionQueryStatusReq(handler,
						HIGH_VERSION_QUERY_STATUS_REQ_INIT,
						application.netHost,
						application.netRemoteport,
						application.hostport,
						zk
						);
				}else{
					ApiClient.highVersionQueryStatusReq(handler,
							HIGH_VERSION_QUERY_STATUS_REQ_INIT,
							application.host,
							application.remoteport,
							application.hostport,
							zk
							);
				}
				break;
				
			//electric meter: write the device type table
			case ELEC_QUERY_TYPE_REQ:
			{
				// Electric meters mirror the water-meter steps, using marker 0x42, their own codes
				// and elecDev.
				if(TextUtils.isEmpty((String) msg.obj))
				{
					byte[] bs = new byte[36];
					for(int i=0;i<bs.length;i++)
					{
						bs[i] = 0;
						if(i==4)
						{
							bs[i] = (byte) 0x42;
							if(elecDev != null)
							{
								elecDev.deviceStorageIndex = String.valueOf(32);
							}
						}
					}
					
					if(Constants.getInstance().connectType == 4098)
					{
						new InnerWaterWriteTypeReq(handler,
								ELEC_WRITE_TYPE_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteTypeReq(handler,
								ELEC_WRITE_TYPE_REQ,
								application.host,
								application.remoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}
					break;
				}
				
				byte[] bwt2 = BoniApplication.hexStringToBytes((String) msg.obj);
				
				// take the first free or already used slot
				for(int i=4;i<bwt2.length;i++)
				{
					// Same slot rule with marker 0x42: byte i gives storage index i + 28.
					if(bwt2[i] == 0||bwt2[i]==((byte)0xFF)||bwt2[i] == ((byte) 0x42))
					{
						bwt2[i] = ((byte) 0x42);
						if(elecDev != null)
						{
							elecDev.deviceStorageIndex = String.valueOf((i+32-4));
						}
						break;
					}
				}
				if(Constants.getInstance().connectType == 4098)
				{
					new InnerWaterWriteTypeReq(handler,
							ELEC_WRITE_TYPE_REQ,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwt2).sendRequest();
				}else{
					
					new InnerWaterWriteTypeReq(handler,
							ELEC_WRITE_TYPE_REQ,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwt2).sendRequest();
				}
				break;
			}
			case ELEC_WRITE_TYPE_REQ:
				DBManager.getInstance().updateDevConfig(elecDev);
				if(Constants.getInstance().connectType == 4098)
				{
				new InnerWaterQueryIdReq(handler,
						ELEC_QUERY_ID_REQ,
						application.netHost,
						application.netRemoteport,
						application.hostport,
						zk).sendRequest();
				}else{
					
					new InnerWaterQueryIdReq(handler,
							ELEC_QUERY_ID_REQ,
							application.host,
							application.remoteport,
							application.hostport,
							zk).sendRequest();
				}
				break;
			//electric meter: write the device code into its slot of the id table
			case ELEC_QUERY_ID_REQ:
			{
				int index2 = 0;
				String code0 = "00";
				String code1 = "00";
				String code2 = "00";
				String code3 = "00";
				if(elecDev != null)
				{
					// Same id-table layout as the water meter, written at 128 + 4·(storage − 32).
					index2 = Integer.parseInt(elecDev.deviceStorageIndex)-32;
					
					String deviceCode = elecDev.deviceCode;
					
					code0 = deviceCode.substring(0, 2);
					code1 = deviceCode.substring(2, 4);
					code2 = deviceCode.substring(4, 6);
					code3 = deviceCode.substring(6, 8);
				}
				
				if(TextUtils.isEmpty((String) msg.obj))
				{
					byte[] bs = new byte[256];
					
					for(int i=0;i<bs.length;i++)
					{
						bs[i] = (byte) 0x00;
						if(i == ((index2)*4)+128)
						{
							bs[i] = BoniApplication.hexStringToBytes(code3)[0];
						}else if(i == ((index2)*4+1)+128){
							bs[i] = BoniApplication.hexStringToBytes(code2)[0];
						}
						else if(i == ((index2)*4+2)+128){
							bs[i] = BoniApplication.hexStringToBytes(code1)[0];
						}
						else if(i == ((index2)*4+3)+128){
							bs[i] = BoniApplication.hexStringToBytes(code0)[0];
						}
					}
					
					if(Constants.getInstance().connectType == 4098)
					{
						new InnerWaterWriteIdReq(handler,
								ELEC_WRITE_ID_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteIdReq(handler,
								ELEC_WRITE_ID_REQ,
								application.host,
								application.remoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}
					break;
				}
				
				byte[] bwi2 = BoniApplication.hexStringToBytes((String) msg.obj);
				
				bwi2[((index2)*4)+128] = BoniApplication.hexStringToBytes(code3)[0];
				bwi2[((index2)*4+1)+128] = BoniApplication.hexStringToBytes(code2)[0];
				bwi2[((index2)*4+2)+128] = BoniApplication.hexStringToBytes(code1)[0];
				bwi2[((index2)*4+3)+128] = BoniApplication.hexStringToBytes(code0)[0];
				
				if(Constants.getInstance().connectType == 4098)
				{
					new InnerWaterWriteIdReq(handler,
							ELEC_WRITE_ID_REQ,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwi2).sendRequest();
				}else{
					
					new InnerWaterWriteIdReq(handler,
							ELEC_WRITE_ID_REQ,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwi2).sendRequest();
				}
				break;
			}
			case ELEC_WRITE_ID_REQ:
				closeMyProgressDialog();
				
				if(elecDev != null)
				{
					// The electric meter is marked learned only after its id table is written.
					elecDev.deviceStudyStatus = "Y";
					DBManager.getInstance().updateDevConfig(elecDev);
					showRightPopToast(topLayout, "学习成功", Color.GREEN);
				}
				if(Constants.getInstance().connectType == 4098)
				{
				ApiClient.highVersionQueryStatusReq(handler,
						HIGH_VERSION_QUERY_STATUS_REQ_INIT,
						application.netHost,
						application.netRemoteport,
						application.hostport,
						zk
						);
				}else{
					ApiClient.highVersionQueryStatusReq(handler,
							HIGH_VERSION_QUERY_STATUS_REQ_INIT,
							application.host,
							application.remoteport,
							application.hostport,
							zk
							);
				}
				break;
				
			// Hotel fresh-air command acknowledged; status is queried after 1000 ms.
			case HOTEL_NEWWIND_SUCCESS:
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								HIGH_VERSION_QUERY_STATUS_REQ,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									HIGH_VERSION_QUERY_STATUS_REQ,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			// A level command's reply redraws the levels from the current map.
			case SEND_TGQ_CMD:
				sendEmptyMessage(ON_TGQ_PROGRESS_CHANGED);
				break;
				
			case SEARCH_CAMERA_FINISH:
			{
				closeProgressDialog();
				DevInfo camera = (DevInfo) msg.obj;
				if(camera != null)
				{
					// The first finish opens the result dialog. While a dialog is recorded, later
					// finishes only refresh cameraAdapter.
					if(dialog == null)
					{
						showSearchResult(searchInfos, camera);
					}
					else
					{
						if(cameraAdapter != null)
						{
							cameraAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
				
			// Same for the list cameras, using showBlueSearchResult.
			case SEARCH_BLUE_CAMERA_FINISH:
			{
				closeProgressDialog();
				DevInfo camera = (DevInfo) msg.obj;
				if(camera != null)
				{
					if(dialog == null)
					{
						showBlueSearchResult(searchInfos, camera);
					}
					else
					{
						if(cameraAdapter != null)
						{
							cameraAdapter.notifyDataSetChanged();
						}
					}
				}
	            break;
			}
	            
	            default:
	                break;
			}
			
		}
	}


    /**
     * Handles the three actions registered in initData, on the main thread.
     */
    protected class DevReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.elneria.tfzniot.ui.adddev")) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    if (bundle.containsKey("add_dev")) {
                        DevInfo addDevInfo = (DevInfo) bundle.getSerializable("add_dev");
                        // The added device goes to the list for its type, with the same type
                        // groups as initData, but dimming lights are not added to tgqs here.
                        if ("dev_Light".equals(addDevInfo.deviceType) || "dev_HotelLight".equals(addDevInfo.deviceType)) {
                            mRoomDevLightInfos.add(addDevInfo);
                        } else if ("dev_GanYing".equals(addDevInfo.deviceType) || "dev_WXWenShiDu".equals(addDevInfo.deviceType)
                                || "dev_JiaQuan".equals(addDevInfo.deviceType) || "dev_BodyInduction".equals(addDevInfo.deviceType)
                                || "dev_guanggan".equals(addDevInfo.deviceType) || "dev_GasSensor".equals(addDevInfo.deviceType)
                                || "dev_WXGasSensor".equals(addDevInfo.deviceType) || "dev_pm2.5".equals(addDevInfo.deviceType)
                                || "dev_voc".equals(addDevInfo.deviceType) || "dev_WaterMeter".equals(addDevInfo.deviceType)
                                || "dev_waterLogging".equals(addDevInfo.deviceType) || "dev_doorContact".equals(addDevInfo.deviceType)
                                || "dev_ElecMeter".equals(addDevInfo.deviceType) || "dev_nh3".equals(addDevInfo.deviceType)
                                || "dev_h2s".equals(addDevInfo.deviceType)) {
                            mRoomDevSensorInfos.add(addDevInfo);
                        } else if ("dev_Camera".equals(addDevInfo.deviceType)) {
                            mRoomDevCameraInfos.add(addDevInfo);
                            // A new dev_Camera rebinds cameraLayout to element 0, as in initData.
                            initCameraData();
                        } else if("dev_Camera_NewFeature".equals(addDevInfo.deviceType)){//脱机TF卡摄像头
                            mBlueCameraInfos.add(addDevInfo);
                        } else if ("dev_Camera_xm".equals(addDevInfo.deviceType)) {
                            xmCameraDevice.add(addDevInfo);
                            xmCameraDevice.initCameraData();
                        }else {
                            mRoomDevOtherInfos.add(addDevInfo);
                        }
                        // After any add, all lists are redrawn and shown, the empty view is hidden
                        // and the room count is saved.
                        invalidateHeight();
                        mZendeNiaAdapter.notifyDataSetChanged();

                        mSensorAdapter.notifyDataSetChanged();
                        mLightAdapter.notifyDataSetChanged();
                        mOtherAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        if(mBlueCameraInfos.size() > 0){
                            mZendeNiaList.setVisibility(View.VISIBLE);
                        }
                        if (mRoomDevSensorInfos.size() > 0) {
                            mSensorList.setVisibility(View.VISIBLE);
                        }

                        mLightList.setVisibility(View.VISIBLE);
                        mOtherList.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        int count = mRoomDevCameraInfos.size() + mBlueCameraInfos.size() + mRoomDevSensorInfos.size() + mRoomDevLightInfos.size() + mRoomDevOtherInfos.size();
                        DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, count);
                        showRightPopToast(topLayout, "\u6dfb\u52a0\u6210\u529f", Color.GREEN);
                    }
                }
            } else if ("com.elneria.tfzniot.GET_LIGHT_STATUS".equals(action)) {

                    // Refresh request: a status query whose reply refreshes every list.
                    Logg.d("RoomDevActivity","high version...");
                    // 获取灯组状态
                    if (com.elneria.tfzniot.utils.Constants.getInstance().connectType == 4098) {

                        ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ, application.netHost,
                                application.netRemoteport, application.hostport, zk);
                    } else {


                        ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ, application.host,
                                application.remoteport, application.hostport, zk);

                    }


            } else if ("com.elneria.tfzniot.connected".equals(action)) {
                //socket请求曾失败过，重新请求
                if (application.mFailedLightMap.size() > 0) {
                    // Reconnected: one pending action is resent, checked in the order OPEN, CLOSE,
                    // QUERY. A light command is resent with the same on/off flag, and QUERY issues
                    // the initial query again after 100 ms.
                    if (application.mFailedLightMap.containsKey("OPEN")) {
                        Logg.d("RoomDevActivity", "OPEN--------------->");
                        DevInfo info = application.mFailedLightMap.get("OPEN");
                        if (info != null) {
                            showProgressDialog("");
                            sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex,
                                    info.deviceStorageIndex, Integer.parseInt(info.deviceRouteIndex, 16), info.deviceIp,
                                    true);
                        }
                    } else if (application.mFailedLightMap.containsKey("CLOSE")) {
                        Logg.d("RoomDevActivity", "CLOSE--------------->");
                        DevInfo info = application.mFailedLightMap.get("CLOSE");
                        if (info != null) {
                            showProgressDialog("");
                            sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex,
                                    info.deviceStorageIndex, Integer.parseInt(info.deviceRouteIndex, 16), info.deviceIp,
                                    false);
                        }
                    } else if (application.mFailedLightMap.containsKey("QUERY")) {
                        Logg.d("RoomDevActivity", "QUERY--------------->");

                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 获取灯组状态
                                if (Constants.getInstance().connectType == 4098) {

                                    ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ_INIT, application.netHost,
                                            application.netRemoteport, application.hostport, zk);
                                } else {

                                    ApiClient.highVersionQueryStatusReq(handler, HIGH_VERSION_QUERY_STATUS_REQ_INIT, application.host,
                                            application.remoteport, application.hostport, zk);

                                }

                            }
                        }, 100);
                    }

                } else {

                    // Nothing failed, so the broadcast may carry a deferred action. For
                    // PRESS_LIGHT_KEYLOGIC, the light press is repeated for the device it carries.
                    DevInfo devinfo = (DevInfo) intent.getSerializableExtra("devInfo");
                    int wwhat = intent.getIntExtra("what", -1);
                    switch (wwhat) {
                        case PRESS_LIGHT_KEYLOGIC:// 点击事件

                            pressLightKeylogic(devinfo);
                            break;
                        default:
                            break;
                    }
                }


            }
        }
    }

}

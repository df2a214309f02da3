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
import com.BluetoothService;
import com.zendenia.bluecamlib.CameraManager;
import com.zendenia.bluecamlib.ImageLoader;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.TempHum;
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
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayActivity;
import hsl.p2pipcam.nativecaller.PlayListener;
import hsl.p2pipcam.nativecaller.SystemValue;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements PlayListener,
		MyRender.RenderListener, DeviceStatusListener, CameraEventListener {
	ListView mLightList;
	DevAdapter mLightAdapter;
	ListView mOtherList;
	DevAdapter mOtherAdapter;
	GridView mSensorList;
	SensorDevAdapter mSensorAdapter;
	RecyclerView mZendeNiaList;
	ZendeNiaListAdapter mZendeNiaAdapter;
	RoomInfo currentRoomInfo;
	String strName;
	String strDID;
	TextView roomNameText;
	BonyBackBtn backBtn;
	public static final String TAG = "RoomDevActivity";
	DevInfo elecDev;
	DevInfo waterDev;
	ArrayList<DevInfo> mRoomDevLightInfos;
	ArrayList<DevInfo> mRoomDevCameraInfos;
	ArrayList<DevInfo> mRoomDevSensorInfos;
	ArrayList<DevInfo> mRoomDevOtherInfos;
	ScrollView scrollView;
	View emptyView;
	public static final String ADD_DEV = "com.elneria.tfzniot.ui.adddev";
	private static final int ADD_DEV_REQUEST = 0x3e9;
	public static final String CONNECTED = "com.elneria.tfzniot.connected";
	private DevInfo currentLight;
	public boolean isLightOperating;
	ArrayList<DevInfo> mBlueCameraInfos;
	public static final int ROOM_DEV_TAG = 20001;
	public static final int SEARCH_CAMERA_FINISH = 20002;
	public static final int CAMERA_PLAY_REQUEST = 30001;
	public static final int XM_CAMERA_PLAY_REQUEST = 50001;
	public static final int SEARCH_BLUE_CAMERA_FINISH = 40001;
	/**
	 * Shares the value 40001 with SEARCH_BLUE_CAMERA_FINISH. The scan callback sends
	 * SEARCH_BLUE_CAMERA_FINISH, and robotSearchHandler matches it only through this case, so the
	 * two must stay equal.
	 */
	public static final int SEARCH_PADBOT_FINISH = 40001;	//搜索机器人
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

	public static final int HOTEL_NEWWIND_SUCCESS=0x138d;

	public static final int DOOR_INDUCTION=0x138e;

	public static final int HIGH_VERSION_QUERY_STATUS_REQ_INIT=0x46a;

	/**
	 * These codes run in decimal sequences: ELEC 5001 to 5004, HOTEL_NEWWIND_SUCCESS 5005 and
	 * DOOR_INDUCTION 5006. The WATER codes below are 4001 to 4004.
	 */
	public static final int ELEC_QUERY_TYPE_REQ=0x1389;
	public static final int ELEC_WRITE_TYPE_REQ=0x138a;
	public static final int ELEC_QUERY_ID_REQ=0x138b;
	public static final int ELEC_WRITE_ID_REQ=0x138c;

	public static final int WATER_QUERY_TYPE_REQ=0xfa1;
	public static final int WATER_WRITE_TYPE_REQ=0xfa2;
	public static final int WATER_QUERY_ID_REQ=0xfa3;
	public static final int WATER_WRITE_ID_REQ=0xfa4;

	DevReceiver devReceiver;
	ArrayList<CameraInfo> searchInfos = new ArrayList<>();
	public DevInfo cameraDev = null;
	private LinearLayout cameraLayout;
	private RelativeLayout cameraTopLayout;
	public ImageView devImg;
	public TextView devName;
	public ImageView devPower;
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

	ArrayList<BluetoothDevice> btDevInfos = new ArrayList<>();
	boolean isHaveZJT = false;
	TempHum th = null;
	ArrayList<DevInfo> tgqs = new ArrayList<>();
	Intent bridgeIntent = null;

	public static final int SEND_TGQ_CMD = 8022;
	private boolean isPTZPrompt;

	private int option = 0xFFFF;

	private int CameraType = 1;

	/*播放相关*/
	MyRender myRender;

	/**
	 * msg.what 0 carries a connection status in arg1. 0 means connecting, 100 means online, and
	 * 101 is ignored by the log.
	 */
	private Handler PPPPMsgHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
					// Any settled status other than 0 closes the progress dialog. Only 100 starts
					// playback, and only while the panel is expanded.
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
						closeProgressDialog();
					}

					break;
				default:
					break;
			}
		}
	};

	DevInfo currentCameraDev = null;
	private int nSurfaceHeight = 0;
	private int streamType = 0;
	/**
	 * Requires initCameraView to have run and mRoomDevCameraInfos to be non-empty, because get(0)
	 * throws on an empty list.
	 */
	public void initCameraData() {
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads get(0) at click time rather than using the info captured below, so it
				// follows the list's current first entry.
				DevInfo rInfo = mRoomDevCameraInfos.get(0);
				if (!StringUtils.isEmpty(rInfo.strDid)) {
					// The shared SystemValue fields are filled in before PlayActivity is launched.
					// The launch happens only when the device has a did and a user is logged in
					// (userId > 0).
					SystemValue.deviceName = "admin";
					SystemValue.deviceId = rInfo.strDid;
					SystemValue.devicePass = "";
					if (application.userId > 0) {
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
		// This first camera is captured once. The power and study listeners keep acting on it even
		// if the list changes later.
		final DevInfo info = mRoomDevCameraInfos.get(0);
		devName.setText(info.deviceName);
		int iconId = ToolUtil.getDrawableIdByName(info.deviceIcon);
		// A non-positive id leaves the existing background in place.
		if (iconId > 0) {
			devImg.setBackgroundResource(iconId);
		}
		addListener(info);
		addStudyListener(info);
		invalidateCameraView(info);
		cameraLayout.setVisibility(View.VISIBLE);
	}


	private void invalidateCameraView(final DevInfo info) {

		// Non-camera devices hide both the power and the study controls. For cameras, study status
		// "N" shows the study control instead of power.
		if ("dev_Camera".equals(info.deviceType)) {

			if (info.isCameraRunning) {
				showHideText.setText("收起");
			} else {
				showHideText.setText("展开");
			}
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

	private void addListener(final DevInfo info) {
		powerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHideCamera(info);
			}
		});
	}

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

	private boolean mScanning;
	/**
	 * This one final instance is passed to stopLeScan, so stopping matches the scan it started.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi,
						byte[] scanRecord) {
					// Work is moved to the UI thread so btDevInfos, padBotDev and the handler are
					// only touched there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Unnamed devices are skipped. Duplicates are detected by name, not
							// address, so two devices with the same name count once.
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
								if (!isHas) {
									// padBotDev must already be non-null here. It is overwritten
									// with the latest new device, so it always reflects the most
									// recent find.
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

	public DevInfo padBotDev = null;
	private Handler robotSearchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Ends the scan. It clears mScanning and stops LE scanning on the shared adapter.
				case 0x1001:
					mScanning = false;
					closeProgressDialog();
					BluetoothService.getInstance().bluetoothAdapter.stopLeScan(
							mLeScanCallback);
					break;
				case SEARCH_PADBOT_FINISH:
					closeProgressDialog();
					if (padBotDev != null) {
						// The first result opens the result dialog. Later results only refresh its
						// adapter instead of opening another dialog.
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
	 * Must run after the content view is set and before initCameraData, which uses these views.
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

}

package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zendenia.bluecamlib.CameraManager;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.ZendeNiaListAdapter;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SensorDevAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StatusBarUtil;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.devs.XmCameraDevice;

import hsl.p2pipcam.nativecaller.BridgeService;
import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 房间设备列表
 */
@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements
		PlayListener, MyRender.RenderListener,
		DeviceStatusListener, CameraEventListener {
	DevAdapter mLightAdapter;
	DevAdapter mOtherAdapter;

	ArrayList<DevInfo> mRoomDevLightInfos;
	ArrayList<DevInfo> mRoomDevOtherInfos;

	TextView roomNameText;
	RoomInfo currentRoomInfo;
	ArrayList<DevInfo> mRoomDevSensorInfos;

	ListView mLightList;
	ListView mOtherList;
	ScrollView scrollView;
	View emptyView;
	SensorDevAdapter mSensorAdapter;
	GridView mSensorList;

	public boolean isLightOperating;

	protected CameraManager cameraManager;
	DevReceiver devReceiver;
	ZendeNiaListAdapter mZendeNiaAdapter;
	RecyclerView mZendeNiaList;
	ArrayList<DevInfo> mBlueCameraInfos;
	ArrayList<DevInfo> mRoomDevCameraInfos;
	XmCameraDevice xmCameraDevice;
	ArrayList<DevInfo> tgqs;

	@Override
	public void initData() {
		// 实现沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later the status bar is translucent, so topLayout is pushed down by
			// its height to keep it visible.
			StatusBarUtil.setTranslucentForImageView(this, 0, emptyView);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
			lp.topMargin = StatusBarUtil.getStatusBarHeight(this);
			topLayout.setLayoutParams(lp);
		}

		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			Bundle data = intent.getExtras();

			if (data != null) {
				// Without a "room" extra, all lists stay empty, but the receiver, callbacks and
				// camera setup below still run.
				if (data.containsKey("room")) {
					currentRoomInfo = (RoomInfo) data
							.getSerializable("room");
					roomNameText.setText(currentRoomInfo.roomName);

					// 从数据库中获取设备
					ArrayList<DevInfo> devs = DBManager.getInstance()
							.obtainDevList(currentRoomInfo.roomId);

					// An empty room leaves scrollView and emptyView as laid out.
					if (devs != null && devs.size() > 0) {
						for (DevInfo dInfo : devs) {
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
								mRoomDevSensorInfos.add(dInfo);
							} else if ("dev_Camera".equals(dInfo.deviceType)) {
								mRoomDevCameraInfos.add(dInfo);
								// Camera data is initialised again for every camera device found.
								initCameraData();
							} else if ("dev_Camera_NewFeature".equals(dInfo.deviceType)) {
								mBlueCameraInfos.add(dInfo);
							} else if ("dev_Camera_xm".equals(dInfo.deviceType)) {
								xmCameraDevice.add(dInfo);
								xmCameraDevice.initCameraData();
							}
							else {
								mRoomDevOtherInfos.add(dInfo);

								// Dimming lights go into both the other-devices list and tgqs.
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
						invalidateHeight();

						// 设置可见
						if (mBlueCameraInfos.size() > 0)
							mZendeNiaList.setVisibility(View.VISIBLE);
						if(mRoomDevSensorInfos.size()>0)
						mSensorList.setVisibility(View.VISIBLE);
						// The light and other lists are shown even when empty, unlike the sensor
						// and camera lists above.
						mLightList.setVisibility(View.VISIBLE);
						mOtherList.setVisibility(View.VISIBLE);

						scrollView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

					}

				}
			}

		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elneria.tfzniot.ui.adddev");
		filter.addAction("com.elneria.tfzniot.GET_LIGHT_STATUS");
		filter.addAction("com.elneria.tfzniot.connected");

		devReceiver = new DevReceiver();
		// This receiver is unregistered in onDestroy.
		registerReceiver(devReceiver, filter);

		// 刷新控制指令广播业务的回调处理。
		if (ControlService.instance != null) {
			ControlService.instance.initData(handler,new ControlService.LightStatusCallBack() {
				@Override
				public void onLightStatusChanged(String recstrCall) {
					// While a light is being operated, every status reply is dropped, and no
					// handler message is sent for it.
					if (!isLightOperating) {
						// At least 12 characters are needed so the type code at 10..12 can be
						// read.
						if (recstrCall != null && recstrCall.length() >= 12) {// 不为空
							String of = recstrCall.substring(10,12);// ** 是否是83回复数据
							if (of.equalsIgnoreCase("83")|| of.equalsIgnoreCase("85")) {
								/***************** 校验CRC后保存灯的状态 ***************/
								int buchang = payloadHexLength(recstrCall);
								if (buchang < 0) {
									handler.sendEmptyMessage(0);
									return;
								}
								// The CRC covers everything from offset 10, the reply type code,
								// through the end of the payload. Only the payload at
								// 36..buchang+36 is decrypted.
								String crcValue = recstrCall.substring(buchang + 36,buchang + 36 + 4);
								// 开始解密出明文数据
								String  crcStr = recstrCall.substring(10, buchang + 36);
								byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
								String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));

								if (crcValue.equalsIgnoreCase(crcStrCheck)) {
									String mingStr = recstrCall.substring(36,buchang + 36);
									Logg.e("RoomDevActivity", "mingStr = " + mingStr);
									// Without a key, a reply that passes the CRC check is skipped
									// and no handler message is sent. The 82 and c109 branches
									// decrypt without this check.
									if (BoniApplication.getInstance().getDamKey() != null) {
										byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),BoniApplication.hexStringToBytes(mingStr).length,BoniApplication.getInstance().getDamKey());
										Logg.e("RoomDevActivity", " bytesToHexString :: " + BoniApplication.bytesToHexString(d));

										// 当前状态数据
										String hexString = BoniApplication.bytesToHexString(d);
										// 保存灯和传感器的状态（高版本协议）
										BoniApplication.getInstance().pararHighVersionLightResultWithdata(d);
										// 320 hex characters is 160 bytes. The sensor part is hex
										// 64..320, which is bytes 32..160 of the decrypted data.
										if (hexString != null && hexString.length() >= 320) {
											BoniApplication.getInstance().pararHighVersionSensorResult(hexString.substring(64, 320));
										}

										handler.sendEmptyMessage(1030);
									}
								} else {
									handler.sendEmptyMessage(0);
								}
							} else if (of.equalsIgnoreCase("82")) {
								// 解析地址
								int buchang = payloadHexLength(recstrCall);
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
									try {
										// ISO-8859-1 maps each byte to one character, so string
										// offsets match byte offsets. If decoding fails, dataStr
										// stays empty and message 0 is sent.
										dataStr = new String(d, "ISO-8859-1");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									Logg.e("RoomDevActivity"," dataStr =  " + dataStr);

									if (!TextUtils.isEmpty(dataStr)) {								
										if (dataStr.startsWith("RPSI")) {// 读取主机返回
											// The device code is the second dash-separated field,
											// and the saved value is the last field.
											String[] upsiArr = dataStr.split("-");
											String upsiStr = upsiArr[upsiArr.length -1];
											
											 String deviceCode = upsiArr[1];//设备编号
											// 保存返回值
											BoniApplication.getInstance().pararTGQResultWithdata( deviceCode, upsiStr);
										
											handler.sendEmptyMessage(1025);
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

										Logg.d("RoomDevActivity", "hexString.length =" + hexString.length());
										// 确保不为空，做空判断
										if (!StringUtils.isEmpty(hexString)
												&& hexString.length() == 192) {

											/***************************** 解析传感器的值 ********************************/
											BoniApplication.getInstance()
													.pararSensorResult(
															hexString);

											handler.sendEmptyMessage(1016);
										}

									} else {
										handler.sendEmptyMessage(0);
									}

								}

							} else {
								handler.sendEmptyMessage(0);
							}

						} else {
							handler.sendEmptyMessage(0);
						}
					}
				}
			}, new ControlService.StudyCallBack() {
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
								// Door contacts and water sensors need more than 34 bytes. Shorter
								// replies from these types are ignored and do not fall through to
								// the generic parsing below.
								if (("dev_doorContact".equals(studyDev.deviceType) || "dev_waterLogging".equals(studyDev.deviceType))
										&& d.length > 34) {
									//报文的字节以34为分割线，分前后两部分，前部分为ASCII码，后部分为十六进制数，拼接前后两部分，再对字节分割，进行解析
									dataStr = new String(UdpServerTool.subdataWithRange(d, 0,34))+ UdpServerTool.bytesToHexString(UdpServerTool.subdataWithRange(d, 34,d.length - 34));
									if (dataStr.startsWith("READ")) {//如果是门磁设备返回 READ 
										String[] strArr = dataStr.split("-");
										deviceId = strArr[1];
										position = dataStr.substring(29, 31); //路由
										address = dataStr.substring(34, 36);  //存储
										String ip = dataStr.substring(36, 44);//主机ip地址
										ControlService.instance.studyFinish(studyDev,deviceId, position,address,new StringBuffer(ip), type);
									}
								}
								else {
									StringBuffer ip = new StringBuffer();
									String startsW = "READ";
									if ("dev_DimmingLight".equals(studyDev.deviceType) ) {
										//解码
										startsW = "UPSI";
									}
									if (dataStr.startsWith(startsW)) {// 读取主机返回
										String byteStr = BoniApplication.bytesToHexString(d);
										Logg.e("RoomDevActivity", "--byteStr-" + byteStr);
										String[] strArr = dataStr.split("-");
										Logg.e("RoomDevActivity", "--strArr1-" + strArr[1]);
										if ("dev_DimmingLight".equals(studyDev.deviceType)) {
											// Dimming lights carry the route in the second-to-last
											// field, other devices in the last. In both cases the
											// route is characters 4..6 of that field.
											position = strArr[strArr.length - 2];//路由编号
										}else{
											position = strArr[strArr.length - 1];//路由编号
										}
										
										position = position.substring(4, 6);
										// With no IP present, the storage number is the last byte.
										// If byteStr is 78 or more hex characters (39 bytes or
										// more), the last 4 bytes are the IP and the storage
										// number is the byte before them. For example, at length
										// 78 the IP is 70..78 and the address is 68..70.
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
										
										// The route is parsed as decimal. A route below 1 is
										// replaced by "01" and studyFinish is not called, so that
										// study does not complete.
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
			Logg.d("RoomDevActivity", "high version...");
			// The query is sent 100 ms after setup. A connectType of 4098 selects netHost and
			// netRemoteport; any other value uses host and remoteport.
			handler.postDelayed(new Runnable() {
				public void run() {
					/**************** 高版本协议的查询报文 ************************/
					if (Constants.getInstance().connectType == 4098) {
						ApiClient.highVersionQueryStatusReq(handler, 1130,
								application.netHost, application.netRemoteport, application.hostport, zk);
					} else {
						ApiClient.highVersionQueryStatusReq(handler, 1130,
								application.host, application.remoteport,application.hostport, zk);
					}
					
					// The failed-light map is reset and then marked with a "QUERY" entry for this
					// query.
					application.mFailedLightMap.clear();
					application.mFailedLightMap.put("QUERY", new DevInfo());
				}
			}, 100L);
		}
	       //注册可视门铃回调接口
		BridgeService.setDeviceStatusListener(RoomDevActivity.this);
		DeviceSDK.initSearchDevice();
		DeviceSDK.setSearchCallback(RoomDevActivity.this);
		//注册监控摄像头回调接口
		cameraManager = CameraManager.getDeviceManager(getApplicationContext());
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
		Logg.d("RoomDevActivity", "high version...");
		
			/**************** 高版本协议的查询报文 ************************/
			if (Constants.getInstance().connectType == 4098) {
				// This uses the same 1030 code as the message sent after a parsed 83 or 85 reply.
				ApiClient.highVersionQueryStatusReq(handler, 1030,
						application.netHost, application.netRemoteport, application.hostport, zk);
			} else {
				ApiClient.highVersionQueryStatusReq(handler, 1030,
						application.host, application.remoteport,application.hostport, zk);
			}
		
		
	}
	
	/**
	 * 解析报文中的数据长度，返回数据部分的十六进制字符数；报文不完整时返回 -1
	 */
	private static int payloadHexLength(String recstr) {
		// Offsets are in hex characters. The 4 characters at 32..36 give the payload length in
		// bytes. The payload starts at 36 and is followed by a 4-character CRC. For example,
		// "0010" means 16 bytes, so buchang is 32, the CRC is at 68..72, and the frame must be at
		// least 72 characters long.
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
		// Any exception here is swallowed, so a throw in one step skips the remaining teardown
		// steps.
		try {
			if (handler != null){
				// Removing all pending callbacks stops the delayed status query and queued reply
				// messages from running after destroy.
				handler.removeCallbacksAndMessages(null);
			}

			unregisterReceiver(devReceiver);

			DeviceSDK.unInitSearchDevice();
			DeviceSDK.stopPlayStream(application.userId);
			DeviceSDK.closeDevice(application.userId);
			
			if(cameraManager!=null){
				cameraManager.exitSearchCamera();
				//取消监听异动消息
				cameraManager.unRegisterEventListener(this);
			}
		} catch (Exception e) {
		}
	}

	
}

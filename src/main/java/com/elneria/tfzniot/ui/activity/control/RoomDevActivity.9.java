package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.logic.request.inner.InnerWaterQueryIdReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterWriteIdReq;
import com.elneria.tfzniot.logic.request.inner.InnerWaterWriteTypeReq;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.Hcho;
import com.elneria.tfzniot.models.LightSence;
import com.elneria.tfzniot.models.PM25;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.models.TempHum;
import com.elneria.tfzniot.models.http.RecordClientResult;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SearchCameraAdapter;
import com.elneria.tfzniot.ui.adapter.SensorDevAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.db.DBManager;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayListener;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

// This file shows part of the RoomDevActivity class: its message handler, which routes
// device, sensor, water, electric and camera-search events to UI refreshes and requests.
// Members used here but declared in other parts of the class:
//   private void handleParseAndSetDevValue(Message msg)
//   private void invalidateHeight()
//   private void showSearchResult(ArrayList<CameraInfo> infos, DevInfo dev)
//   private void enterPwdDialog(DevInfo currentDev)
//   private void showHideCameraLogic(DevInfo currentDev)
//   public void pressTGQKeyLogic(DevInfo devInfo, int progress)
//   private void showBlueSearchResult(ArrayList<CameraInfo> infos, DevInfo dev)
@SuppressLint("NewApi") public class RoomDevActivity extends BaseActivity implements PlayListener,MyRender.RenderListener,DeviceStatusListener,CameraEventListener{

	ArrayList<DevInfo> mRoomDevSensorInfos,mRoomDevCameraInfos,mRoomDevLightInfos,mRoomDevOtherInfos;
	RoomInfo currentRoomInfo;
	
	DevAdapter mLightAdapter;
	ArrayList<DevInfo> mBlueCameraInfos;
	
	DevAdapter mOtherAdapter;
	public boolean isLightOperating;
	ArrayList<DevInfo> tgqs;

	SensorDevAdapter mSensorAdapter;
	
	TempHum th;
	
	DevInfo currentCameraDev;
	
	DevInfo waterDev;
	DevInfo elecDev;
	
	SearchCameraAdapter cameraAdapter;
	ArrayList<CameraInfo> searchInfos;
	
	/**
	 * Replies to requests come back here by their what code, so many cases chain into each other.
	 * Water learning runs 4001 to 4004 and electric learning runs 5001 to 5004. 1008 and 1030
	 * refresh values, 8022 reposts as 1025, and most learn-success cases end in a delayed status
	 * query that replies with 1030.
	 */
	private class MyHandler extends CommonHandler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DatagramSocket socket = SocketClient.socket;

			switch (msg.what) {
			
			case 0:
				isLightOperating = false;
				closeMyProgressDialog();
				closeProgressDialog();
				
				// arg1 picks the follow-up. 1009 re-queries status after 200 ms, and 1130 retries
				// the first dimmer key press after 500 ms. Any other arg1 only clears the dialogs.
				if(msg.arg1 == 1009)
				{
					handler.postDelayed(new Runnable() {
						public void run() {
							Logg.d("RoomDevActivity", "high version...");
							// With connectType 4098 the request goes to netHost and netRemoteport,
							// and with any other value it goes to host and remoteport. Every
							// request in this handler repeats the same choice.
							if(Constants.getInstance().connectType == 4098)
							{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
									application.netHost,
									application.netRemoteport,
									application.hostport,
									zk
									);
							}else{
								ApiClient.highVersionQueryStatusReq(handler,
										1030,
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
				if(msg.arg1 == 1130){
					Logg.d("RoomDevActivity", "HIGH_VERSION_QUERY_STATUS_REQ_INIT error.");
					
					handler.postDelayed(new Runnable() {
						public void run() {
							// Only the first tgqs entry with a non-empty deviceCode is pressed.
							// Progress -1 is passed as is.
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
				
			case 1006:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			case 1007:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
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
				
			case 9001:
				for(DevInfo dInfo:mRoomDevSensorInfos)
				{
					if((!"dev_GanYing".equals(dInfo.deviceType) && !"dev_WXWenShiDu".equals(dInfo.deviceType))
							|| "N".equals(dInfo.deviceStudyStatus))
					{
						continue;
					}
					
					// deviceStorageIndex must be a decimal string or this throws, which ends the
					// whole loop. The stored code needs at least 8 hex characters: 4 for
					// temperature, then 4 for humidity.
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
							// For example, "80C8" is 32968, giving 32768 - 32968 = -200, which is
							// shown as -20.0. Humidity "0258" is 600, shown as 60.0.
							tempValue = 32768 - tempValue;
						}
						
						// Both readings arrive in tenths of a unit.
						double dtempValue = (tempValue/10.0);
						double dhumValue = (humValue/10.0);
						
						th.temp = dtempValue+"";
						th.hum = dhumValue+"";
						
						dInfo.th = new TempHum(th.temp, th.hum);
					}
				}
				mSensorAdapter.notifyDataSetChanged();
				// falls through to refresh all device values
			case 1008:
				handleParseAndSetDevValue(msg);
				
				mSensorAdapter.notifyDataSetChanged();
				mLightAdapter.notifyDataSetChanged();
				mOtherAdapter.notifyDataSetChanged();
				break;
				
			case 1009:
			{
				isLightOperating = false;
				closeMyProgressDialog();
				application.mFailedLightMap.clear();
				
				// Only lights, hotel lights and scene switches are flipped here, before the device
				// confirms. The status query 1000 ms later brings the real state back through case
				// 1030.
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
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
				
			case 1010:
				closeMyProgressDialog();
				mOtherAdapter.notifyDataSetChanged();
				
				showRightPopToast(topLayout, "学习成功", Color.GREEN);
				if(ControlService.instance != null)
				{
					ControlService.instance.closeStudySocket();
				}
				Logg.e("RoomDevActivity", "学习完成");
				break;
				
			case 1011:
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
				// msg.obj must be a DevInfo here. Only dev_JiaQuan triggers the immediate status
				// query, with no delay.
				if("dev_JiaQuan".equals(jiaquanDevInfo.deviceType))
				{
					mSensorAdapter.notifyDataSetChanged();
					Logg.d("RoomDevActivity", "high version...");
					if(Constants.getInstance().connectType == 4098)
					{
						ApiClient.highVersionQueryStatusReq(handler,
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
					}else{
						ApiClient.highVersionQueryStatusReq(handler,
								1030,
								application.host,
								application.remoteport,
								application.hostport,
								zk
								);
					}
				}
				break;
			}
				
			case 1012:
			{
				Hcho hc = (Hcho) msg.obj;
				// value1 is hex and is stored as a decimal string in both fields. For example,
				// "0064" becomes "100". The DevInfo to update comes from the "dev_info" extra, not
				// from msg.obj.
				int value = Integer.parseInt(hc.value1, 16);
				DevInfo hcDev = (DevInfo) msg.getData().getSerializable("dev_info");
				hcDev.hc = new Hcho(String.valueOf(value), String.valueOf(value));
				mSensorAdapter.notifyDataSetChanged();
				break;
			}
				
			case 1013:
			case 5006:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			case 1014:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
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
				
			case 1015:
			{
				LightSence ls = (LightSence) msg.obj;
				int value = Integer.parseInt(ls.value1, 16);
				DevInfo lsDev = (DevInfo) msg.getData().getSerializable("dev_info");
				lsDev.ls = new LightSence(String.valueOf(value), String.valueOf(value));
				mSensorAdapter.notifyDataSetChanged();
				break;
			}
				
			case 1016:
				Logg.d("RoomDevActivity", "QUERY_SENSOR success");
				for(DevInfo dInfo:mRoomDevSensorInfos)
				{
					Logg.d("RoomDevActivity", "dInfo.deviceType = "+dInfo.deviceType);
					
					if("dev_pm2.5".equals(dInfo.deviceType))
					{
						// Devices not yet learned are skipped for every sensor type.
						if("N".equals(dInfo.deviceStudyStatus)){
							continue;
						}
						int dsi = Integer.parseInt(dInfo.deviceStorageIndex);
						
						if(application.pm25DevStorageMap.containsKey(dsi))
						{
							String txCode = application.pm25DevStorageMap.get(dsi);
							// Only codes of exactly 8 characters are used, and the first 4 hex
							// characters give the value. For example, "01F40000" gives 500. Other
							// lengths leave the previous reading in place.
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
				
			case 1017:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 200);
				break;
				
			case 1018:
				showRightPopToast(topLayout, "关闭成功", Color.GREEN);
				break;
				
			case 1020:
			{
				Bundle data = msg.getData();
				if(data != null)
				{
					DevInfo delInfo = (DevInfo) data.getSerializable("dev_info");
					if(delInfo != null)
					{
						// The device is removed from the database for every type. The in-memory
						// list and the room broadcast are updated only for the sensor types
						// listed.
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
							// remove matches by equals, so delInfo must compare equal to the entry
							// held in the list.
							mRoomDevSensorInfos.remove(delInfo);
							mSensorAdapter.notifyDataSetChanged();
							Intent delIntent = new Intent();
							delIntent.setAction("com.elneria.tfzniot.ui.addremoveroom");
							sendBroadcast(delIntent);
						}
						invalidateHeight();
						// The stored room count is the sum of all five lists after the removal.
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
				
			case 1021:
			{
				RecordClientResult rcResult = (RecordClientResult) msg.obj;
				if(rcResult != null)
				{
					// Only codes "1" and "2" count as a login. Anything else reopens the password
					// dialog and stops here.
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
						// replace only has an effect while BASE_URL still contains
						// "server.example". Once the placeholder is gone, a different lastIp
						// leaves BASE_URL as it is.
						Constants.BASE_URL = Constants.BASE_URL.replace("server.example", lastIp);
						Constants.updateUrls();
					}
					application.isVerified = true;
					showRightPopToast(topLayout, "登录成功", Color.GREEN);
					// currentCameraDev may be null here. In that case the login is still recorded
					// but no camera view changes.
					if(currentCameraDev != null)
					{
						showHideCameraLogic(currentCameraDev);
					}
				}
				break;
			}
				
			case 1023:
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
				
			case 1025:
				if(null != mRoomDevOtherInfos && mRoomDevOtherInfos.size() > 0)
				{
					// One try covers the whole loop, so the first failure skips the remaining
					// dimmers. The adapter is still refreshed afterwards.
					try {
						for(DevInfo tgqDev:mRoomDevOtherInfos)
						{
							if("dev_DimmingLight".equals(tgqDev.deviceType))
							{
								if(application.tgqDeviceCodeStatusMap.containsKey(tgqDev.deviceCode))
								{
									ConcurrentHashMap<Integer, Integer> progressMap = application.tgqDeviceCodeStatusMap.get(tgqDev.deviceCode);
									// deviceRouteIndex is read as hex, and it selects this
									// dimmer's entry in the per-code progress map.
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
				
			case 1026:
			case 1032:
			case 1033:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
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
				
			case 1028:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			case 1029:
			{
				DevInfo obj = (DevInfo) msg.obj;
				sendBroadcast(new Intent("com.elneria.tfzniot.TO_CONNECT"));
				break;
			}
				
			case 1130:
				application.mFailedLightMap.clear();
				// falls through to refresh all device values
			case 1030:
				handleParseAndSetDevValue(msg);
				
				mSensorAdapter.notifyDataSetChanged();
				mLightAdapter.notifyDataSetChanged();
				mOtherAdapter.notifyDataSetChanged();
				
				// Only the 1130 path, reached when a learning chain finishes, retries the dimmer
				// key press, and it does so after the refresh above.
				if(1130 == msg.what)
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
				
			case 1031:
			{
				DevInfo devInfo = (DevInfo) msg.obj;
				// The item is taken out of edit mode before the list is redrawn.
				devInfo.isEdit = false;
				closeProgressDialog();
				closeMyProgressDialog();
				mOtherAdapter.notifyDataSetChanged();
				
				showRightPopToast(topLayout, "绑定成功", Color.GREEN);
				break;
			}
				
			case 2001:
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
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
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
				
			case 3001:
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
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
			case 4001:
			{
				// An empty or null reply builds a fresh 36-byte type table. Only byte 4 gets the
				// type, and that slot maps to storage index 32.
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
								4002,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteTypeReq(handler,
								4002,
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
							4002,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwt).sendRequest();
				}else{
					
					new InnerWaterWriteTypeReq(handler,
							4002,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwt).sendRequest();
				}
				break;
			}
			case 4002:
				// This persists the storage index that case 4001 put on waterDev before the id
				// table is queried. Case 4003 reads that index back, so this step has to come
				// first.
				DBManager.getInstance().updateDevConfig(waterDev);
				
				if(Constants.getInstance().connectType == 4098)
				{
					new InnerWaterQueryIdReq(handler,
							4003,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk).sendRequest();
				}else{
					
					new InnerWaterQueryIdReq(handler,
							4003,
							application.host,
							application.remoteport,
							application.hostport,
							zk).sendRequest();
				}
				break;
			//water meter: write the device code into its slot of the id table
			case 4003:
			{
				int index = 0;
				String code0 = "00";
				String code1 = "00";
				String code2 = "00";
				String code3 = "00";
				if(waterDev != null)
				{
					// This undoes the +32 applied in case 4001, so it depends on case 4002 having
					// saved the index chosen there. deviceCode needs at least 8 characters or the
					// substrings throw. With no waterDev, index 0 is used and "00" bytes land at
					// 128 to 131.
					index = Integer.parseInt(waterDev.deviceStorageIndex)-32;
					
					String deviceCode = waterDev.deviceCode;
					
					code0 = deviceCode.substring(0, 2);
					code1 = deviceCode.substring(2, 4);
					code2 = deviceCode.substring(4, 6);
					code3 = deviceCode.substring(6, 8);
				}
				// An empty or null reply builds a zeroed 256-byte table. Otherwise the device's
				// table is patched in place, so the other meters' ids are kept.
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
								4004,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteIdReq(handler,
								4004,
								application.host,
								application.remoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}
					break;
				}
				
				byte[] bwi = BoniApplication.hexStringToBytes((String) msg.obj);
				
				bwi[((index)*4)+128] = BoniApplication.hexStringToBytes(code3)[0];
				bwi[((index)*4+1)+128] = BoniApplication.hexStringToBytes(code2)[0];
				bwi[((index)*4+2)+128] = BoniApplication.hexStringToBytes(code1)[0];
				bwi[((index)*4+3)+128] = BoniApplication.hexStringToBytes(code0)[0];
				
				
				if(Constants.getInstance().connectType == 4098)
				{
					new InnerWaterWriteIdReq(handler,
							4004,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwi).sendRequest();
				}else{
					
					new InnerWaterWriteIdReq(handler,
							4004,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwi).sendRequest();
				}
				break;
			}
			// This is the last step of water learning. The status query replies with 1130 rather
			// than 1030, so failed lights are cleared and the first dimmer key press is retried
			// once values are parsed.
			case 4004:
				closeMyProgressDialog();
				
				if(waterDev != null)
				{
					// "Y" marks the meter as learned, so value updates no longer skip it.
					waterDev.deviceStudyStatus = "Y";
					DBManager.getInstance().updateDevConfig(waterDev);
					showRightPopToast(topLayout, "学习成功", Color.GREEN);
				}
				if(Constants.getInstance().connectType == 4098)
				{
				ApiClient.highVersionQueryStatusReq(handler,
						1130,
						application.netHost,
						application.netRemoteport,
						application.hostport,
						zk
						);
				}else{
					ApiClient.highVersionQueryStatusReq(handler,
							1130,
							application.host,
							application.remoteport,
							application.hostport,
							zk
							);
				}
				break;
				
			//electric meter: write the device type table
			case 5001:
			{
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
								5002,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteTypeReq(handler,
								5002,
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
							5002,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwt2).sendRequest();
				}else{
					
					new InnerWaterWriteTypeReq(handler,
							5002,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwt2).sendRequest();
				}
				break;
			}
			case 5002:
				DBManager.getInstance().updateDevConfig(elecDev);
				if(Constants.getInstance().connectType == 4098)
				{
				new InnerWaterQueryIdReq(handler,
						5003,
						application.netHost,
						application.netRemoteport,
						application.hostport,
						zk).sendRequest();
				}else{
					
					new InnerWaterQueryIdReq(handler,
							5003,
							application.host,
							application.remoteport,
							application.hostport,
							zk).sendRequest();
				}
				break;
			//electric meter: write the device code into its slot of the id table
			case 5003:
			{
				// Same layout as case 4003, using elecDev and the 5xxx chain. It writes the slot
				// chosen in case 5001.
				int index2 = 0;
				String code0 = "00";
				String code1 = "00";
				String code2 = "00";
				String code3 = "00";
				if(elecDev != null)
				{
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
								5004,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk,
								bs).sendRequest();
					}else{
					
						new InnerWaterWriteIdReq(handler,
								5004,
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
							5004,
							application.netHost,
							application.netRemoteport,
							application.hostport,
							zk,
							bwi2).sendRequest();
				}else{
					
					new InnerWaterWriteIdReq(handler,
							5004,
							application.host,
							application.remoteport,
							application.hostport,
							zk,
							bwi2).sendRequest();
				}
				break;
			}
			case 5004:
				closeMyProgressDialog();
				
				if(elecDev != null)
				{
					elecDev.deviceStudyStatus = "Y";
					DBManager.getInstance().updateDevConfig(elecDev);
					showRightPopToast(topLayout, "学习成功", Color.GREEN);
				}
				if(Constants.getInstance().connectType == 4098)
				{
				ApiClient.highVersionQueryStatusReq(handler,
						1130,
						application.netHost,
						application.netRemoteport,
						application.hostport,
						zk
						);
				}else{
					ApiClient.highVersionQueryStatusReq(handler,
							1130,
							application.host,
							application.remoteport,
							application.hostport,
							zk
							);
				}
				break;
				
			case 5005:
				handler.postDelayed(new Runnable() {
					public void run() {
						Logg.d("RoomDevActivity", "high version...");
						if(Constants.getInstance().connectType == 4098)
						{
						ApiClient.highVersionQueryStatusReq(handler,
								1030,
								application.netHost,
								application.netRemoteport,
								application.hostport,
								zk
								);
						}else{
							ApiClient.highVersionQueryStatusReq(handler,
									1030,
									application.host,
									application.remoteport,
									application.hostport,
									zk
									);
						}
					}
				}, 1000);
				break;
				
			case 8022:
				// This reposts through this same handler so that progress updates share the case
				// 1025 path.
				sendEmptyMessage(1025);
				break;
				
			case 20002:
			{
				closeProgressDialog();
				DevInfo camera = (DevInfo) msg.obj;
				if(camera != null)
				{
					// The first result opens the search dialog. Later results only refresh the
					// open dialog's adapter, which shows searchInfos.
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
				
			case 40001:
			{
				closeProgressDialog();
				DevInfo camera = (DevInfo) msg.obj;
				if(camera != null)
				{
					// Same as case 20002, but this opens the blue search result dialog.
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
}

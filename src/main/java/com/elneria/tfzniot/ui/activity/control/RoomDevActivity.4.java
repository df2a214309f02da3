package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.Elec;
import com.elneria.tfzniot.models.H2S;
import com.elneria.tfzniot.models.LightSence;
import com.elneria.tfzniot.models.NH3;
import com.elneria.tfzniot.models.PM25;
import com.elneria.tfzniot.models.TempHum;
import com.elneria.tfzniot.models.Voc;
import com.elneria.tfzniot.models.Water;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.SensorUtil;
import com.elneria.tfzniot.utils.StringUtils;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayListener;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Room device screen that turns device status from the application's maps into display values and
 * sends light, valve, lock, curtain and door commands or learning requests.
 */
@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements PlayListener, MyRender.RenderListener,
        DeviceStatusListener,CameraEventListener {

	public boolean isLightOperating = false;
    /**
     * Lists are filled elsewhere and must be non-null before status parsing runs.
     */
    ArrayList<DevInfo> mRoomDevLightInfos;// 灯光类
    ArrayList<DevInfo> mRoomDevSensorInfos;// 传感器类
    ArrayList<DevInfo> mRoomDevOtherInfos;// 其它类
    TempHum th;
// 给界面的dev对象的状态信息赋值
    // 更新设备信息
    private void handleParseAndSetDevValue(Message msg) {
        for (DevInfo dinfo : mRoomDevLightInfos) {
            Logg.d("RoomDevActivity", dinfo.deviceStorageIndex + " ===, " + dinfo.deviceRouteIndex);
            //学习过的
            if (!"N".equals(dinfo.deviceStudyStatus)) {
                if ("dev_Light".equals(dinfo.deviceType) || "dev_HotelLight".equals(dinfo.deviceType)) {
                    if (StringUtils.isEmpty(dinfo.deviceStorageIndex) || StringUtils.isEmpty(dinfo.deviceRouteIndex)) {
                        continue;
                    }
                    // Storage indexes are parsed as decimal but route indexes as hex, so route
                    // "0A" looks up key 10. An unparsable index throws NumberFormatException.
                    if (application.devStorageRouIndexMap.containsKey(Integer.parseInt(dinfo.deviceStorageIndex)) && application.devStorageRouIndexMap.get
                            (Integer.parseInt(dinfo.deviceStorageIndex)).containsKey(Integer.parseInt(dinfo.deviceRouteIndex, 16))) {
                        int devStatus = application.devStorageRouIndexMap.get(Integer.parseInt(dinfo.deviceStorageIndex)).get(Integer.parseInt(dinfo
                                .deviceRouteIndex, 16));
                        // Any status other than 1, including 0, counts as off.
                        if (devStatus == 1) {
                            dinfo.isRunning = true;
                        } else {
                            dinfo.isRunning = false;
                        }
                    }
                }
                // This logs every learned entry in the light list, whatever its type.
                Logg.e("SPOON", dinfo.deviceName + " = " + dinfo.isRunning);
            }
        }
        // This local shadows the field th, so the temperature and humidity parsing below never
        // updates the field.
        TempHum th;
        for (DevInfo dinfo : mRoomDevSensorInfos) {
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
                        // The meaning is reversed from the other types: 0 is normal and any other
                        // status means immersed.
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
                    // The route is also parsed as decimal and must equal 8, so only a route
                    // written as 8 reaches the status lookup. A route containing a hex letter
                    // throws here.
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
                        int storateI = Integer.parseInt(dinfo.deviceStorageIndex);
                        // The door value is derived from every route status under this storage
                        // index, not just route 8.
                        dinfo.tempValue = UdpServerTool.prseDoorContactV(application
                                .devStorageRouIndexMap.get(storateI));
                        Logg.d("RoomDevActivity", "DEV_DOOR_CONTACT = " +
                                dinfo.hasHuman);
                    }
                }
            } else if ("dev_pm2.5".equals(dinfo.deviceType)) {
                //pm25
                if (!"N".equals(dinfo.deviceStudyStatus)) {
                    // Sensor types read from allSensorDevStorageMap skip the empty-index check, so
                    // an empty storage index throws NumberFormatException.
                    int deviceStorageIndex = Integer.parseInt(dinfo.deviceStorageIndex);
                    if (application.allSensorDevStorageMap.containsKey(deviceStorageIndex)) {
                        String pm25 =
                                application.allSensorDevStorageMap.get(deviceStorageIndex);
                        if (pm25.length() == 8) {
                            // Only the first 4 hex characters are used, and the same number fills
                            // both PM25 arguments. "01F40000" gives 500.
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
                        // The raw route status is stored as the gas value, with no scaling.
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
                            // VOC holds two big-endian 16-bit values. "00C80064" gives 0x00C8 =
                            // 200 and 0x0064 = 100.
                            int value1 = Integer.parseInt(voc.substring(0, 2), 16);
                            int value2 = Integer.parseInt(voc.substring(2, 4), 16);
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
                            // Water meter bytes run least-significant first after a leading
                            // hundredths byte, so "32010000" gives hundredths 0x32 = 50 and
                            // integer "000001" = 1, for a value of 1.50.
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
                            // Same byte order as the water meter, but each byte is read as decimal
                            // digits, so "25120000" gives 0.25 plus "000012" = 12, for 12.25. A
                            // byte with a hex letter in it throws NumberFormatException.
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
                        // No length check is made, so the whole stored string goes to SensorUtil
                        // as it is.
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
                        th = new TempHum();
                        // The reading needs at least 8 hex characters, since there is no length
                        // check here. The first 4 are temperature and the next 4 humidity, both in
                        // tenths.
                        th.temp = tempHum.substring(0, 4);
                        th.hum = tempHum.substring(4, 8);
                        int temp = Integer.parseInt(th.temp, 16);
                        int hum = Integer.parseInt(th.hum, 16);
                        // 最高位为符号位
                        if (temp > 0x8000) {
                            temp = 0x8000-temp;
                        }
                        double dtemp = (double) temp/10;
                        double dhum = (double) hum/10;
                        th.temp = String.valueOf(dtemp);
                        th.hum = String.valueOf(dhum);
                        dinfo.th = new TempHum(th.temp,th.hum);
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
							// A fresh-air unit spans four consecutive routes starting at its own:
							// low, middle, high, then pattern. Routes above 5 are left untouched.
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
                                // Power counts as on when any of the three speed routes is
                                // nonzero. isRunning follows the pattern route, not power.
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
                    // Curtains with a hex route above 7 are skipped. A curtain uses its route and
                    // route + 1.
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
                            // The two statuses are joined as text, so only 0 and 0 give "00" and
                            // read as stopped. Any other pair reads as running.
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
			// With no DAM key nothing is sent. A reconnect is requested by broadcast carrying what
			// 1029 and the device.
			showRightPopToast(topLayout, "正在尝试重新连接", -16711936);
        Intent intent = new Intent("com.elneria.tfzniot.TO_CONNECT");
        intent.putExtra("what", 1029);
        intent.putExtra("devInfo", info);
        sendBroadcast(intent);
		} else {
		    Logg.d("RoomDevActivity", "application.getDamKey() = "+BoniApplication.bytesToHexString(application.getDamKey()));
			if ("dev_Light".equals(info.deviceType) ||
					"dev_HotelLight".equals(info.deviceType)) {
				// Set before the command is sent and never reset in this class.
				isLightOperating = true;
			}
            Logg.e("SPOON", " info.deviceCode = " +
                    info.deviceCode);
            // A command is sent only for status exactly "Y" with a device code. Anything else,
            // including an empty code, starts learning, whereas parsing treats every status except
            // "N" as learned.
            if (!StringUtils.isEmpty(info.deviceCode) && "Y".equals(info.deviceStudyStatus)) {
                showProgressDialog("");
                if ("dev_WateringValve".equals(info.deviceType)) {
                    if (info.isRunning) {
                        String[] value = {"2", "2", "2", "2", "2", "2", "2", "2"};
                        // Route r sets slots r - 1 and r of the 8-slot array, and every other slot
                        // stays "2". The hex route must be 1 to 7, or an index falls outside the
                        // array. Route "03" sets slots 2 and 3.
                        value[Integer.parseInt(info.deviceRouteIndex, 16) - 1] = String.valueOf(0);// 对应回路关闭
                        value[Integer.parseInt(info.deviceRouteIndex, 16)] = String.valueOf(0);
                        conPressLightKeylogic(1009, info.deviceCode, value, info.deviceIp);
                    } else {
                        String[] value = {"2", "2", "2", "2", "2", "2", "2", "2"};
                        value[Integer.parseInt(info.deviceRouteIndex, 16) - 1] = String.valueOf(1);// 对应回路开启
                        value[Integer.parseInt(info.deviceRouteIndex, 16)] = String.valueOf(1);
                        conPressLightKeylogic(1009, info.deviceCode, value, info.deviceIp);
                    }
                } else if ("dev_Elock".equals(info.deviceType)) {
					// Electric locks always go out with false and are not recorded in
					// mFailedLightMap.
					sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex, info.deviceStorageIndex,
							Integer.parseInt(info.deviceRouteIndex, 16), info.deviceIp, false);
				} else {
                    if (info.isRunning) {
                        try {
							sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex,
									info.deviceStorageIndex, Integer.parseInt(info
                                            .deviceRouteIndex,
											16), info.deviceIp, false);
							// The map keeps only the most recent light command, keyed "CLOSE" or
							// "OPEN". It is written only when sendOperatorCmd returns without
							// throwing.
							application.mFailedLightMap.clear();
							application.mFailedLightMap.put("CLOSE", info);
                        } catch (Exception e) {
                            // On failure only the dialog is closed, and mFailedLightMap keeps its
                            // earlier entry.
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
                showProgressDialog("正在学习");
                // If the service instance is null, the dialog still shows but no learning request
                // is sent.
                if (null != ControlService.instance) {
                    ControlService.instance.sendStudyReading(info, 1006,
                            "82");// 通知服务开始学习
                }
            }
        }
    }

    /**
     * Sends the full route array to the lighting controller. Connect type 0x1002 uses netHost and
     * netRemoteport, otherwise host and remoteport. Nothing is sent while the DAM key is null.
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
	    // Always starts curtain learning with code 1010, whatever the study status. It does
	    // nothing while the DAM key is null.
	    if(application.getDamKey() != null) {
            showProgressDialog("正在学习");
			if (null != ControlService.instance) {
				ControlService.instance.sendStudyReading(info, 1010,
						"82");// 通知服务开始学习
			}
		}
	}

	/******************************************************************************************************************************************************************************************************************************
	 * 红外入侵设备| 门磁设备 的点击事件
	 * *************************************************************************************************************************************************************************************************************************/
	public void pressDoorInductionKeylogic(DevInfo info) {
	    // Door contact and infrared intrusion devices always go to door learning with code 5006.
	    // Nothing happens while the DAM key is null.
	    if (application.getDamKey() != null) {
	    showProgressDialog("正在学习");
			if (null != ControlService.instance) {
				ControlService.instance.sendDoorStudyReading(info, 5006,
						"82");// 通知服务开始学习
	    }
		}
	}
}

package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.RoomInfo;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.ZendeNiaListAdapter;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SensorDevAdapter;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.devs.XmCameraDevice;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayListener;
import java.util.ArrayList;

/**
 * 单个房间内所有的已添加的设备
 * 包括云眼摄像头、插座、灯、空调、电视等
 */
@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements PlayListener, MyRender.RenderListener, DeviceStatusListener, CameraEventListener {

    // 房间设备列表
    GridView mSensorList;
    ListView mLightList, mOtherList;

    RecyclerView mZendeNiaList;

    // 当前房间
    RoomInfo currentRoomInfo;

    ScrollView scrollView;
    View emptyView;

    ArrayList<DevInfo> mRoomDevSensorInfos; //环境监测仪
    ArrayList<DevInfo> mRoomDevCameraInfos; //摄像头
    ArrayList<DevInfo> mRoomDevLightInfos; //智能灯
    ArrayList<DevInfo> mRoomDevOtherInfos; //其他设备（空调）

    ArrayList<DevInfo> mBlueCameraInfos; //脱机TF卡摄像头

    SensorDevAdapter mSensorAdapter;
    ZendeNiaListAdapter mZendeNiaAdapter;
    DevAdapter mLightAdapter;
    DevAdapter mOtherAdapter;

    //xm
    XmCameraDevice xmCameraDevice;


    /**
     * Handles three broadcasts: a newly added device, a request to refresh light status, and the
     * connection coming back.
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
                        // Type names are compared constant-first, so a null deviceType falls
                        // through every branch and lands in the other-devices list.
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
                            initCameraData();
                        } else if("dev_Camera_NewFeature".equals(addDevInfo.deviceType)){//脱机TF卡摄像头
                            mBlueCameraInfos.add(addDevInfo);
                        } else if ("dev_Camera_xm".equals(addDevInfo.deviceType)) {
                            // These cameras go to xmCameraDevice rather than a list here, so they
                            // are left out of the room count below.
                            xmCameraDevice.add(addDevInfo);
                            xmCameraDevice.initCameraData();
                        }else {
                            mRoomDevOtherInfos.add(addDevInfo);
                        }
                        invalidateHeight();
                        // Every adapter is refreshed whichever list grew, so the branch above need
                        // not track which one changed.
                        mZendeNiaAdapter.notifyDataSetChanged();

                        mSensorAdapter.notifyDataSetChanged();
                        mLightAdapter.notifyDataSetChanged();
                        mOtherAdapter.notifyDataSetChanged();
                        // Any successful add hides the empty placeholder. Sensor and
                        // offline-camera lists show only when non-empty, while the light and other
                        // lists are always shown.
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
                        // The stored count is the sum of the five lists. For example 1 camera, 0
                        // offline, 2 sensors, 3 lights and 1 other gives 7.
                        int count = mRoomDevCameraInfos.size() + mBlueCameraInfos.size() + mRoomDevSensorInfos.size() + mRoomDevLightInfos.size() + mRoomDevOtherInfos.size();
                        DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, count);
                        showRightPopToast(topLayout, "\u6dfb\u52a0\u6210\u529f", Color.GREEN);
                    }
                }
            } else if ("com.elneria.tfzniot.GET_LIGHT_STATUS".equals(action)) {

                    Logg.d("RoomDevActivity","high version...");
                    // 获取灯组状态
                    if (com.elneria.tfzniot.utils.Constants.getInstance().connectType == 4098) {

                        // With connectType 4098 the query goes to netHost/netRemoteport, otherwise
                        // to host/remoteport. The reply comes back on the handler as 1030.
                        ApiClient.highVersionQueryStatusReq(handler, 1030, application.netHost,
                                application.netRemoteport, application.hostport, zk);
                    } else {


                        ApiClient.highVersionQueryStatusReq(handler, 1030, application.host,
                                application.remoteport, application.hostport, zk);

                    }


            } else if ("com.elneria.tfzniot.connected".equals(action)) {
                //socket请求曾失败过，重新请求
                if (application.mFailedLightMap.size() > 0) {
                    // Only one failed request is retried per broadcast, checked in the order OPEN,
                    // CLOSE, QUERY. Entries are not removed from the map here.
                    if (application.mFailedLightMap.containsKey("OPEN")) {
                        Logg.d("RoomDevActivity", "OPEN--------------->");
                        DevInfo info = application.mFailedLightMap.get("OPEN");
                        if (info != null) {
                            showProgressDialog("");
                            // The route index is parsed as hexadecimal, so "0A" gives 10 and "1F"
                            // gives 31. A non-hex value throws NumberFormatException.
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

                        // The retried query runs on the handler 100 ms later and replies as 1130.
                        // The plain status refresh above uses 1030.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 获取灯组状态
                                if (Constants.getInstance().connectType == 4098) {

                                    ApiClient.highVersionQueryStatusReq(handler, 1130, application.netHost,
                                            application.netRemoteport, application.hostport, zk);
                                } else {

                                    ApiClient.highVersionQueryStatusReq(handler, 1130, application.host,
                                            application.remoteport, application.hostport, zk);

                                }

                            }
                        }, 100);
                    }

                } else {

                    // Reached only when no failed request is pending. The sender supplies devInfo
                    // and a "what" code. A missing code reads as -1 and, like any code other than
                    // 1029, is ignored.
                    DevInfo devinfo = (DevInfo) intent.getSerializableExtra("devInfo");
                    int wwhat = intent.getIntExtra("what", -1);
                    switch (wwhat) {
                        case 1029:// 点击事件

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

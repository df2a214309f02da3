/*
 * Lists the lights that are currently on and lets the user switch one or all of them off. On
 * resume it loads every light from two database tables, registers a status callback with
 * ControlService and asks the controller for status. Each status reply, pushed or polled, ends as
 * ON_LIGHT_STATUS_CHANGED in MyHandler, which rebuilds mRunningInfos from
 * application.devStorageRouIndexMap and refreshes the adapter. Switch commands report back as
 * LIGHT_CMD_SEND_FINISH, after which a new status query is scheduled, so any local change is
 * replaced by the next status reply. The bulk close runs on a worker thread over a copy of the
 * list.
 */
package com.elneria.tfzniot.ui.activity.running;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.activity.HomeActivity;
import com.elneria.tfzniot.ui.adapter.RunningAdapter;
import com.elneria.tfzniot.ui.widget.BonyConnBtn;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RunningActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "RunningActivity";
    /**
     * Codes the handler switches on; LIGHT_CMD_SEND_FINISH also returns as arg1 of message 0 when
     * a send fails.
     */
    public final int NOTIFY_DATA_CHANGED = 1001;
    public static final int LIGHT_CMD_SEND_FINISH = 1009;
    public static final int ON_LIGHT_STATUS_CHANGED = 1008;
    public static final int ALL_LIGHT_CMD_SEND_FINISH = 1010;
    public String recstr;
    /**
     * Backing list of the adapter, holding only the lights whose status was 1 in the latest status
     * map.
     */
    ArrayList<DevInfo> mRunningInfos = null;
    RunningAdapter mAdapter = null;
    /**
     * Every light from both tables, loaded in onResume; the status handler filters this pool into
     * mRunningInfos.
     */
    ArrayList<DevInfo> lights = new ArrayList<DevInfo>();
    /**
     * Last light passed to sendOperatorCmd.
     */
    private DevInfo currentLight;

    @Override
    public void initView() {
        setContentView(R.layout.running);
        handler = new MyHandler();
        topLayout = (RelativeLayout) findViewById(R.id.top_rlayout);
        ListView list = (ListView) findViewById(R.id.running_list);
        mRunningInfos = new ArrayList<DevInfo>();
        mAdapter = new RunningAdapter(this, handler, mRunningInfos);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        connectBtn = (BonyConnBtn) findViewById(R.id.bony_connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((HomeActivity) getParent()).toConnect();
            }
        });

        handler = new MyHandler();

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ControlService.instance != null) {
            // The callback is registered again on every resume so that the service posts to this
            // activity's current handler.
            ControlService.instance.initData(handler, new ControlService.LightStatusCallBack() {  //初始化普通灯光的监听
                        @Override
                        public void onLightStatusChanged(String aliveRecstrCall) {
                            if (aliveRecstrCall != null) {
                                // Packet layout in hex characters: 10..12 holds the type, 32..36
                                // the payload length in bytes, then 2×len characters of payload
                                // from 36, then a 4-character CRC. For example, a length field of
                                // "0010" is 16 bytes, so the payload spans 36..68 and the CRC
                                // spans 68..72.
                                String packetTrue = aliveRecstrCall.substring(10, 12);
                                if (packetTrue.equalsIgnoreCase("83") || packetTrue.equalsIgnoreCase("85")) {
                                    int len = Integer.parseInt(aliveRecstrCall.substring(32, 36), 16);
                                    int buchang = len * 2;
                                    String crcValue = aliveRecstrCall.substring(36 + buchang, 36 + 4 + buchang);
                                    // The CRC covers everything from the type field at character
                                    // 10 through the end of the payload, and the comparison
                                    // ignores case.
                                    String crcStr = aliveRecstrCall.substring(10, 36 + buchang);

                                    byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                                    String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                                    if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                                        String mingStr = aliveRecstrCall.substring(36, 36 + buchang);
                                        Logg.e(TAG, "mingStr = " + mingStr);
                                        // The payload is decrypted with the negotiated dam key.
                                        // The bytes go to the light status parser, and hex
                                        // characters 64..320 (bytes 32 to 159) go to the sensor
                                        // parser, so the decrypted payload has to be at least 160
                                        // bytes long or the substring throws.
                                        byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().getDamKey());
                                        Logg.e(TAG, " bytesToHexString :: " + BoniApplication.bytesToHexString(d));
                                        String hexString = BoniApplication.bytesToHexString(d);
                                        BoniApplication.getInstance().pararHighVersionLightResultWithdata(d);
                                        BoniApplication.getInstance().pararHighVersionSensorResult(hexString.substring(64, 320));
                                        handler.sendEmptyMessage(ON_LIGHT_STATUS_CHANGED);
                                    } else {
                                        // Each failed check posts message 0 with arg1 0, which the
                                        // handler's case 0 ignores because arg1 is not
                                        // LIGHT_CMD_SEND_FINISH.
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                handler.sendEmptyMessage(0);
                            }

                        }
                    },
                    new ControlService.StudyCallBack() {
                        @Override
                        public void onStudyFinish(String recstrCall, DevInfo studyDev, int type) {

                        }
                    }
            );
        }
        // Without a negotiated key the light list is neither loaded nor queried.
        if (application.isGettedDamKey) {
            if (Constants.getInstance().connectType == 4098) {
                connectBtn.setIcon(R.drawable.connect_sucess);
            } else {
                connectBtn.setIcon(R.drawable.inner_connect_sucess);
            }

            if (application.isSecur) {
                connectBtn.setStatus("安防模式", Color.parseColor("#666666"));
            } else {
                connectBtn.setStatus("", Color.parseColor("#666666"));
            }
            // The list is cleared before reloading so that repeated resumes don't duplicate
            // entries.
            lights.clear();
            ArrayList<DevInfo> devList = DBManager.getInstance().obtainLightList(
                    "dev_Light", application.dev_key);
            ArrayList<DevInfo> hotelDevList = DBManager.getInstance().obtainLightList(
                    "dev_HotelLight", application.dev_key);
            // Room names are looked up one query per device.
            for (DevInfo dev : devList) {
                dev.roomName = DBManager.getInstance().qryRoomNameById(dev.roomId);
            }
            for (DevInfo dev : hotelDevList) {
                dev.roomName = DBManager.getInstance().qryRoomNameById(dev.roomId);
            }
            lights.addAll(devList);
            lights.addAll(hotelDevList);
            // Initial status query; its reply arrives as ON_LIGHT_STATUS_CHANGED and fills the
            // list.
            if (Constants.getInstance().connectType == 4098) {
                ApiClient.highVersionQueryStatusReq(handler, ON_LIGHT_STATUS_CHANGED, application.netHost,
                        application.netRemoteport, application.hostport, zk);
            } else {
                ApiClient.highVersionQueryStatusReq(handler, ON_LIGHT_STATUS_CHANGED, application.host,
                        application.remoteport, application.hostport, zk);
            }
        } else {
            connectBtn.setIcon(R.drawable.connect_failed);
            connectBtn.setStatus("", Color.parseColor("#666666"));
        }

    }

    /**
     * 关闭所有正在运行的灯
     */
    public void closeAllRunningDev(View v) {
        // Reuses the password dialog layout as a plain confirmation by hiding the password field.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.com_pwd_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView tipText = (TextView) view.findViewById(R.id.tip);
        TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
        pwdEdit.setVisibility(View.GONE);
        titleText.setText("提示");
        tipText.setText(R.string.confirm_close_all_running);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setText(R.string.ok);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                showMyProgressDialog("");
                // The copy is taken on the main thread so that the worker never iterates
                // mRunningInfos while the handler clears and refills it.
                final ArrayList<DevInfo> runningSnapshot = new ArrayList<DevInfo>(mRunningInfos);
                new Thread() {
                    public void run() {
                        /**
                         * 包装成devCode对应的dev列表，再包装成key为devCode,
                         * value为list的map
                         */
                        HashMap<String, ArrayList<DevInfo>> devCodeMaps = new HashMap<String, ArrayList<DevInfo>>();
                        // Grouping by deviceCode sends one command per code instead of one per
                        // light.
                        for (DevInfo info : runningSnapshot) {
                            if (!devCodeMaps.containsKey(info.deviceCode)) {//表示是新的devCode
                                devCodeMaps.put(info.deviceCode, new ArrayList<DevInfo>());
                            }
                            devCodeMaps.get(info.deviceCode).add(info);
                        }
                        //取得所有的dev的devCode对应的key列表
                        Set<String> strKeys = devCodeMaps.keySet();
                        Iterator<String> strIt = strKeys.iterator();
                        String key;
                        while (strIt.hasNext()) {
                            key = strIt.next();
                            //取出同一协议套下的所有灯
                            ArrayList<DevInfo> lightCon = devCodeMaps.get(key);
                            // One entry per route, eight in all: "2" for routes left alone and "0"
                            // at route index minus 1 for each running light. For example, running
                            // lights on routes "1" and "3" give {"0","2","0","2","2","2","2","2"}.
                            // The route index is read as decimal here and has to be 1 to 8.
                            String[] value = new String[]{"2",
                                    "2", "2", "2", "2",
                                    "2", "2", "2"};
                            // The first non-empty IP in a group is used for the whole group's
                            // command.
                            String ip = null;
                            for (DevInfo devinfo : lightCon) {
                                if (StringUtils.isEmpty(ip)) {
                                    ip = devinfo.deviceIp;
                                }
                                if (devinfo.isRunning) {
                                    value[Integer.parseInt(devinfo.deviceRouteIndex) - 1] = String.valueOf(0);
                                }
                                Logg.e("SPOON", devinfo.deviceName + "  ||||=dev.name ");
                            }
                            // Each send's reply comes back as LIGHT_CMD_SEND_FINISH, which
                            // triggers its own status query, and the 500 ms sleep spaces the
                            // commands out.
                            conPressLightKeylogic(key, value, ip);
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // Posted once every group has been sent, not acknowledged, and it only
                        // closes the progress dialog.
                        handler.sendEmptyMessage(ALL_LIGHT_CMD_SEND_FINISH);

                    }

                    ;
                }.start();
            }
        });
        dialog = new Dialog(this, R.style.dialog);
        // Width is 80% of the stored screenWidth and height is 200 dp.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference
                .getInt(ctx, "screenWidth") * 0.80), DensityUtil.dip2px(ctx,
                200)));
        // 设置按空白处不能取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Returns silently without a dam key, so the bulk loop still sleeps and finishes even when
     * nothing is sent.
     */
    private void conPressLightKeylogic(String deviceId, String[] value, String ip) {
        if (application.getDamKey() == null) {
            return;
        }
        if (Constants.getInstance().connectType == 4098) {

            ApiClient.innerLightOperatorAllCmd(handler, LIGHT_CMD_SEND_FINISH, application.netHost,
                    application.netRemoteport, application.hostport, zk, deviceId, value, ip);

        } else {
            ApiClient.innerLightOperatorAllCmd(handler, LIGHT_CMD_SEND_FINISH, application.host,
                    application.remoteport, application.hostport, zk, deviceId, value, ip);
        }
    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 reports a failure; only a failed light command (arg1
                // LIGHT_CMD_SEND_FINISH) triggers a status query 200 ms later, so the list
                // reflects the actual state.
                case 0:
                    if (msg.arg1 == LIGHT_CMD_SEND_FINISH) {
                        // 发送失败后稍后重新查询状态
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Constants.getInstance().connectType == 4098) {

                                    ApiClient.highVersionQueryStatusReq(handler, ON_LIGHT_STATUS_CHANGED, application.netHost,
                                            application.netRemoteport, application.hostport, zk);
                                } else {
                                    ApiClient.highVersionQueryStatusReq(handler, ON_LIGHT_STATUS_CHANGED, application.host,
                                            application.remoteport, application.hostport, zk);
                                }

                            }
                        }, 200);
                    }
                    break;
                case ON_LIGHT_STATUS_CHANGED:
                // Code 9001 is handled the same way as a status change.
                case 9001:
                    // A light is listed only if its type is dev_Light or dev_HotelLight, both
                    // indices are set, and the map holds its storage index (read as decimal) and
                    // its route index (read as hex). For example, storage "2" and route "0A" read
                    // map.get(2).get(10). Status 1 marks the light running and lists it, and any
                    // other value marks it off. Lights absent from the map keep their old
                    // isRunning flag and are left out.
                    mRunningInfos.clear();
                    for (DevInfo info : lights) {
                        if (("dev_Light".equals(info.deviceType) ||
                                "dev_HotelLight".equals(info.deviceType))
                                && !StringUtils.isEmpty(info.deviceStorageIndex)
                                && !StringUtils.isEmpty(info.deviceRouteIndex)
                                && application.devStorageRouIndexMap.containsKey(Integer.parseInt(info.deviceStorageIndex))
                                && application.devStorageRouIndexMap.get(Integer.parseInt(info.deviceStorageIndex)).containsKey(Integer.parseInt(info.deviceRouteIndex, 16))) {

                            int devStatus = application.devStorageRouIndexMap.get(Integer.parseInt(info.deviceStorageIndex)).get(Integer.parseInt(info.deviceRouteIndex, 16));
                            if (devStatus == 1) {
                                info.isRunning = true;
                                mRunningInfos.add(info);
                            } else {
                                info.isRunning = false;
                            }
                        }

                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case NOTIFY_DATA_CHANGED:
                    // Removes by equals, without waiting for a status reply.
                    mRunningInfos.remove(msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                // The light in msg.obj has its flag flipped at once for visible feedback, and the
                // query 1000 ms later replaces that flag with the controller's state.
                case LIGHT_CMD_SEND_FINISH:
                    DevInfo lastDevInfo = (DevInfo) msg.obj;
                    if (lastDevInfo != null && ("dev_Light".equals(lastDevInfo.deviceType) || "dev_HotelLight".equals(lastDevInfo.deviceType))) {
                        lastDevInfo.isRunning = !lastDevInfo.isRunning;
                        mAdapter.notifyDataSetChanged();
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Constants.getInstance().connectType == 4098) {

                                ApiClient.highVersionQueryStatusReq(handler, ON_LIGHT_STATUS_CHANGED, application.netHost,
                                        application.netRemoteport, application.hostport, zk);
                            } else {
                                ApiClient.highVersionQueryStatusReq(handler, ON_LIGHT_STATUS_CHANGED, application.host,
                                        application.remoteport, application.hostport, zk);
                            }

                        }
                    }, 1000);
                    break;
                case ALL_LIGHT_CMD_SEND_FINISH:
                    closeMyProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Taps on rows are not handled here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion,
                            long id) {
    }

    @Override
    public void onBackPressed() {
        // Back goes through confirmExit instead of finishing directly.
        confirmExit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog so that it doesn't stay attached to a destroyed window.
        closeMyProgressDialog();
    }

    /**
     * 单次点击时操作照明lightKey事件
     *
     * @param info 开关Key
     */
    public void pressLightKeylogic(DevInfo info) {
        // Without a negotiated key the user gets a toast and nothing is sent.
        if (application.getDamKey() == null) {
            showRightPopToast(topLayout, "请先协商", Color.GREEN);
            return;
        }
        // Only running lights that have a device code are acted on, and because isOpen is false a
        // tap always sends switch-off. The value is the route index read as hex, so "0A" gives 10.
        if (StringUtils.isEmpty(info.deviceCode) || !info.isRunning) {
            return;
        }
        showProgressDialog("");
        sendOperatorCmd(info, info.deviceCode, info.deviceRouteIndex, info.deviceStorageIndex, Integer
                .parseInt(info.deviceRouteIndex, 16), info.deviceIp, false);
    }

    /**
     * Records the light as currentLight and sends one command to the host chosen by connectType;
     * the reply arrives as LIGHT_CMD_SEND_FINISH.
     */
    public void sendOperatorCmd(DevInfo info, String deviceId, String postion, String address, int value, String ip, boolean isOpen) {
        currentLight = info;
        if (Constants.getInstance().connectType == 4098) {
            ApiClient.innerLightOperatorCmd(info, handler, LIGHT_CMD_SEND_FINISH, application.netHost, application.netRemoteport,
                    application.hostport, zk, deviceId, postion, address, value, ip, isOpen);
        } else {
            ApiClient.innerLightOperatorCmd(info, handler, LIGHT_CMD_SEND_FINISH, application.host, application.remoteport,
                    application.hostport, zk, deviceId, postion, address, value, ip, isOpen);

        }
    }
}

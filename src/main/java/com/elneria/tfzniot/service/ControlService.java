/*
 * Runs as an Android service that keeps a static reference to itself, forwards keep-alive,
 * light-status and device-learning calls to the ControlLogic object it gets in onCreate, and turns
 * a finished learning result into saved device settings and command records. onCreate must run
 * before initData, because initData reads the application object that onCreate sets. initData must
 * supply the Handler before studyFinish runs, since studyFinish reports its outcome through that
 * Handler. studyFinish fills in the DevInfo, saves it through DBManager, and builds FuncInfo
 * command records from formatCmd or formatAllCmd, with generateOrderIndex for the stored index
 * where one is set; it then posts the DevInfo back.
 */
package com.elneria.tfzniot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.control.ControlLogic;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;

public class ControlService extends Service {
    private static final String TAG = ControlService.class.getSimpleName();
    /**
     * Set to this service in onCreate; since onBind returns null, other components reach the
     * running service through this field.
     */
    public static ControlService instance;
    /**
     * Copied from the application in initData, so it stays null until initData has been called.
     */
    public ZK zk;
    public String recstr;
    public String aliveRecstr;
    public String deviceId;

    /**
     * Receives studyFinish results: a Message whose what is the study status and whose obj is the
     * DevInfo, or empty message 0 when a fresh-air result is discarded. initData must set it
     * before studyFinish runs.
     */
    public Handler handler;
    public String position;
    public String address;

    public BoniApplication application;
    /**
     * Obtained in onCreate; each method that forwards to it checks for null and does nothing when
     * it is missing.
     */
    ControlLogic control;

    public void keepAliveSocket_close(){
        if(control != null){
            control.keepAliveSocket_close();
        }
    }

    public void keepAliveSocket_run(){
        if(control != null){
            // The port comes from the application object set in onCreate.
            control.keepAliveSocket_restart(application.hostport);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        application = (BoniApplication)getApplication();
        // Created after application is assigned; lightStatusListener on the next line only acts
        // once control is non-null.
        control = ControlLogic.getInstance(this);
        lightStatusListener();
    }
    /**
     * Reads application.zk, so it needs onCreate to have run first; calling it again replaces the
     * stored Handler.
     */
    public void initData(Handler mHandler, LightStatusCallBack callBack, StudyCallBack callBack2) {
        this.zk = application.zk;
        handler = mHandler;
        if(control != null){
            control.setCallback(callBack);
        }
        if(control != null){
            control.setStudyCallback(callBack2);
        }
    }

    public void lightStatusListener(){
        if(control != null){
            control.lightStatusListener();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered, so callers use the static instance instead of a binder.
        return null;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(control != null){
            // Only sets a flag on the logic object; no socket is closed directly here.
            control.isDestroyAliveSocket = true;
        }
    }


    /**
     * These study-reading methods pass the device, the key index and, where given, the reply type
     * straight to the logic object; none of them change state in this service.
     */
    public void sendDoorStudyReading(DevInfo studyDev, int whichKey, String backType) {
        if (control != null) {
            control.sendDoorStudyReading(studyDev, whichKey, backType);
        }
    }

    public void sendStudyReading(DevInfo studyDev, int whichKey, String backType) {
        if (control != null) {
            control.sendStudyReading(studyDev, whichKey, backType);
        }
    }

    public void sendZJTStudyReading(DevInfo studyDev, int whichKey) {
        if (control != null) {
            control.sendZJTStudyReading(studyDev, whichKey);
        }
    }

    public void sendHchoStudyReading(DevInfo studyDev, int whichKey) {
        if (control != null) {
            control.sendHchoStudyReading(studyDev, whichKey);
        }
    }

    public void sendLightSenceStudyReading(DevInfo studyDev, int whichKey) {
        if (control != null) {
            control.sendLightSenceStudyReading(studyDev, whichKey);
        }
    }

    public void sendGasStudyReading(DevInfo studyDev, int whichKey) {
        if (control != null) {
            control.sendGasStudyReading(studyDev, whichKey);
        }
    }

    public void sendWifiLockStudyReading(DevInfo studyDev, int whichKey) {
        if (control != null) {
            control.sendWifiLockStudyReading(studyDev, whichKey);
        }
    }

    public void sendNewwindStudyReading(DevInfo studyDev, int whichKey, String backType) {
        if (control != null) {
            control.sendNewwindStudyReading(studyDev, whichKey, backType);
        }
    }

    public void closeStudySocket() {
            // The socket is a static field shared through SocketClient, so closing it affects any
            // code that holds the same field; nothing happens when it is null.
            DatagramSocket socket = SocketClient.socket;
            if (socket != null) {
                socket.close(); // ends the study read's loop
            }
    }

    /**
     * Marks the device as learned and records its code and route; position is the route number as
     * a string, storageIndex is a hex string, and deviceIp replaces the stored address only when
     * it is non-empty.
     */
    public void studyFinish(DevInfo studyDev, String deviceCode, String position, String storageIndex, StringBuffer deviceIp, int studyStatus) {
        studyDev.deviceCode = deviceCode;
        studyDev.deviceStudyStatus = "Y";
        studyDev.deviceRouteIndex = position;
        try {
            // Converts the hex storage slot to a decimal string, e.g. "1A" becomes "26"; a value
            // that does not parse leaves deviceStorageIndex as it was, and generateOrderIndex
            // later parses it as decimal.
            studyDev.deviceStorageIndex = String.valueOf(Integer.parseInt(storageIndex, 16));
        } catch (Exception e) {
        }
        if (deviceIp != null && deviceIp.length() > 0) {
            studyDev.deviceIp = deviceIp.toString();
        }

        // 新风路数大于5时不保存学习结果
        if ("dev_newwind".equals(studyDev.deviceType) && Integer.parseInt(position) > 5) {
            // The fields set above are reset, nothing is written to the database, and the Handler
            // gets empty message 0 instead of the DevInfo. The limit also keeps route+2, used by
            // the fresh-air branch below, inside its 8-entry array; position is parsed here only
            // for that type, because && short-circuits.
            studyDev.deviceCode = null;
            studyDev.deviceStudyStatus = "N";
            studyDev.deviceRouteIndex = null;
            studyDev.deviceStorageIndex = null;
            studyDev.deviceIp = null;
            handler.sendEmptyMessage(0);
        } else {
            // Device settings are saved before any command record is added, including for device
            // types that have no branch below.
            DBManager.getInstance().updateDevConfig(studyDev);

            // 更新功能
            if ("dev_Light".equals(studyDev.deviceType) || "dev_HotelLight".equals(studyDev.deviceType)) {
                // formatCmd returns the on bytes at index 0 and the off bytes at index 1; for
                // route 1 these are {0x7F,0xFF} and {0xBF,0xFF}, appended as hex after the device
                // code. Routes above 8 give null entries.
                FuncInfo funcInfo0 = new FuncInfo(0, 0, "开", "light_on", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatCmd(Integer.parseInt(position))[0],
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo0.orderIndex = generateOrderIndex(studyDev, "light_on");
                DBManager.getInstance().addDevFunc(funcInfo0);

                FuncInfo funcInfo1 = new FuncInfo(0, 0, "关", "light_off", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatCmd(Integer.parseInt(position))[1],
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo1.orderIndex = generateOrderIndex(studyDev, "light_off");
                DBManager.getInstance().addDevFunc(funcInfo1);
            } else if ("dev_SwitchScene".equals(studyDev.deviceType)) {
                // Scene switches get the same on/off pair and the same order indexes as lights.
                FuncInfo funcInfo0 = new FuncInfo(0, 0, "开", "light_on", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatCmd(Integer.parseInt(position))[0],
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo0.orderIndex = generateOrderIndex(studyDev, "light_on");
                DBManager.getInstance().addDevFunc(funcInfo0);

                FuncInfo funcInfo1 = new FuncInfo(0, 0, "关", "light_off", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatCmd(Integer.parseInt(position))[1],
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo1.orderIndex = generateOrderIndex(studyDev, "light_off");
                DBManager.getInstance().addDevFunc(funcInfo1);
            } else if ("dev_Curtain".equals(studyDev.deviceType)) {

                // Each curtain action sets the two entries at route-1 and route and leaves the
                // rest at "2", which formatAllCmd keeps as 11 bits. For route 1, open is 0 then 1,
                // which gives {0x9F,0xFF}. The route must be 1 to 7 so that both indexes stay
                // inside the 8 entries.
                String[] cmdFlaArr0 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(0);
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(1);

                FuncInfo funcInfo0 = new FuncInfo(1, 0, "开", "curtain_on", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr0),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo0.orderIndex = generateOrderIndex(studyDev, "curtain_on");
                DBManager.getInstance().addDevFunc(funcInfo0);

                // Stop sets both entries to 0.
                String[] cmdFlaArr1 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(0);;
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);;

                FuncInfo funcInfo1 = new FuncInfo(2, 0, "停", "curtain_stop", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr1),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo1.orderIndex = generateOrderIndex(studyDev, "curtain_stop");
                DBManager.getInstance().addDevFunc(funcInfo1);

                String[] cmdFlaArr2 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                // Close reverses open: 1 then 0.
                cmdFlaArr2[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(1);
                cmdFlaArr2[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);

                FuncInfo funcInfo2 = new FuncInfo(3, 0, "关", "curtain_off", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr2),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo2.orderIndex = generateOrderIndex(studyDev, "curtain_off");
                DBManager.getInstance().addDevFunc(funcInfo2);
            } else if ("dev_WireLessCurtain".equals(studyDev.deviceType)) {

                String[] cmdFlaArr0 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                // The wireless curtain swaps the wired pattern, so open is 1 then 0 and close is 0
                // then 1, while stop is still 0, 0. Its order indexes are computed the same way as
                // for the wired curtain.
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(1);
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);

                FuncInfo funcInfo0 = new FuncInfo(1, 0, "开", "curtain_on", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr0),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo0.orderIndex = generateOrderIndex(studyDev, "curtain_on");
                DBManager.getInstance().addDevFunc(funcInfo0);

                String[] cmdFlaArr1 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(0);;
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);;

                FuncInfo funcInfo1 = new FuncInfo(2, 0, "停", "curtain_stop", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr1),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo1.orderIndex = generateOrderIndex(studyDev, "curtain_stop");
                DBManager.getInstance().addDevFunc(funcInfo1);

                String[] cmdFlaArr2 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr2[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(0);
                cmdFlaArr2[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(1);

                FuncInfo funcInfo2 = new FuncInfo(3, 0, "关", "curtain_off", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr2),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo2.orderIndex = generateOrderIndex(studyDev, "curtain_off");
                DBManager.getInstance().addDevFunc(funcInfo2);
            } else if ("dev_WateringValve".equals(studyDev.deviceType)) {
                // 关阀门(跟灯命令一样)
                String[] cmdFlaArr0 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                // A valve uses two entries for one route: close sets both to 0 and open sets both
                // to 1, while a light's on/off pair covers one entry.
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(0);
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(0);

                FuncInfo funcInfo0 = new FuncInfo(0, 0, "关", "light_off", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr0),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo0.orderIndex = generateOrderIndex(studyDev, "light_off");
                DBManager.getInstance().addDevFunc(funcInfo0);

                // 开阀门
                String[] cmdFlaArr1 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex) - 1] = String.valueOf(1);;
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex)] = String.valueOf(1);;

                FuncInfo funcInfo1 = new FuncInfo(0, 0, "开", "light_on", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr1),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                //通过公式算出来的
                funcInfo1.orderIndex = generateOrderIndex(studyDev, "light_on");
                DBManager.getInstance().addDevFunc(funcInfo1);
            } else if ("dev_GasSensor".equals(studyDev.deviceType)) {   // 气感
                // Gas sensors get a single record with a fixed IRCC command suffix and no order
                // index.
                FuncInfo funcInfo0 = new FuncInfo(0, 0, "关", "light_off", "", 0,
                        "IRCC-1234-" + deviceCode + "-1234-1200",
                        studyDev.deviceId, 0, application.dev_key, 0L);

                DBManager.getInstance().addDevFunc(funcInfo0);
            } else if ("dev_WXGasSensor".equals(studyDev.deviceType)) {   // 气感
                // Same single record as the other gas sensor type.
                FuncInfo funcInfo0 = new FuncInfo(0, 0, "关", "light_off", "", 0,
                        "IRCC-1234-" + deviceCode + "-1234-1200",
                        studyDev.deviceId, 0, application.dev_key, 0L);

                DBManager.getInstance().addDevFunc(funcInfo0);
            } else if ("dev_newwind".equals(studyDev.deviceType)) {
                String[] cmdFlaArr0 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                // Fresh air reads the route as hex, which agrees with the decimal parse above for
                // routes 1 to 5. Low, middle and high each set one of the entries at route-1,
                // route and route+1 to 1 and the other two to 0; for route 1, low is 1, 0, 0,
                // which gives {0x6B,0xFF}.
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex, 16) - 1] = String.valueOf(1);
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex, 16)] = String.valueOf(0);
                cmdFlaArr0[Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1] = String.valueOf(0);

                FuncInfo funcInfo0 = new FuncInfo(0, 0, "低", "newwind_low", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr0),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(funcInfo0);

                String[] cmdFlaArr1 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex, 16)] = String.valueOf(1);
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex, 16) - 1] = String.valueOf(0);
                cmdFlaArr1[Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1] = String.valueOf(0);

                FuncInfo funcInfo1 = new FuncInfo(0, 0, "中", "newwind_middle", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr1),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(funcInfo1);

                String[] cmdFlaArr2 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr2[Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1] = String.valueOf(1);
                cmdFlaArr2[Integer.parseInt(studyDev.deviceRouteIndex, 16) - 1] = String.valueOf(0);
                cmdFlaArr2[Integer.parseInt(studyDev.deviceRouteIndex, 16)] = String.valueOf(0);

                FuncInfo funcInfo2 = new FuncInfo(0, 0, "高", "newwind_high", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr2),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(funcInfo2);

                String[] cmdFlaArr3 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                // Manual and auto change only the entry at route+2, 0 for manual and 1 for auto,
                // leaving the speed entries at 2. None of the fresh-air records sets an order
                // index.
                cmdFlaArr3[Integer.parseInt(studyDev.deviceRouteIndex, 16) + 2] = String.valueOf(0);

                FuncInfo funcInfo3 = new FuncInfo(0, 0, "手动", "newwind_manually", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr3),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(funcInfo3);

                String[] cmdFlaArr4 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                cmdFlaArr4[Integer.parseInt(studyDev.deviceRouteIndex, 16) + 2] = String.valueOf(1);

                FuncInfo funcInfo4 = new FuncInfo(0, 0, "自动", "newwind_auto", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr4),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(funcInfo4);

                //全关
                String[] cmdFlaArr5 = {"2", "2", "2", "2", "2", "2", "2", "2"};
                // All three speed entries go to 0, while the mode entry at route+2 stays at 2.
                cmdFlaArr5[Integer.parseInt(studyDev.deviceRouteIndex, 16) - 1] = String.valueOf(0);
                cmdFlaArr5[Integer.parseInt(studyDev.deviceRouteIndex, 16)] = String.valueOf(0);
                cmdFlaArr5[Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1] = String.valueOf(0);

                FuncInfo funcInfo5 = new FuncInfo(0, 0, "关", "newwind_off", "", 0,
                        "SPTP-1234-" + deviceCode + "-1234-" + formatAllCmd(cmdFlaArr5),
                        studyDev.deviceId, 0, application.dev_key, 0L);
                DBManager.getInstance().addDevFunc(funcInfo5);


            }

            // Reached for every saved result, including device types with no branch above, which
            // are saved without command records.
            Message msg = Message.obtain();
            msg.what = studyStatus;
            msg.obj = studyDev;
            handler.sendMessage(msg);
        }
    }

    /**
     * Computes storage*16 + y*2 + 512 + n, so each storage slot spans 16 values, y picks a bit
     * pair and n picks one of its two values. Example: a light with storage "2", route "3" and
     * light_off gives y=2 and n=1, so 32+4+512+1 = 549. Unknown types or actions keep y and n at
     * 0.
     */
    private String generateOrderIndex(DevInfo studyDev, String publicStatus) {
        int offSetIndex = 512;
        int n = 0;
        int y = 0;
        if ("dev_Light".equals(studyDev.deviceType) || "dev_HotelLight".equals(studyDev.deviceType)
                || "dev_SwitchScene".equals(studyDev.deviceType)) {

            // Lights use y = route-1, reading the route as hex, with n=0 for on and n=1 for off.
            y = Integer.parseInt(studyDev.deviceRouteIndex, 16) - 1;
            if ("light_on".equals(publicStatus)) {
                n = 0;
            } else if ("light_off".equals(publicStatus)) {
                n = 1;
            }
        } else if ("dev_Curtain".equals(studyDev.deviceType)) {
            // Open uses y=route with n=1; stop and close share y=route+1, with n=1 for stop and
            // n=0 for close.
            if ("curtain_on".equals(publicStatus)) {
                n = 1;
                y = Integer.parseInt(studyDev.deviceRouteIndex, 16);
            } else if ("curtain_stop".equals(publicStatus)) {
                n = 1;
                y = Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1;
            } else if ("curtain_off".equals(publicStatus)) {
                n = 0;
                y = Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1;
            }
        } else if ("dev_WireLessCurtain".equals(studyDev.deviceType)) {
            // Same indexes as the wired curtain, even though its command bits are swapped.
            if ("curtain_on".equals(publicStatus)) {
                n = 1;
                y = Integer.parseInt(studyDev.deviceRouteIndex, 16);
            } else if ("curtain_stop".equals(publicStatus)) {
                n = 1;
                y = Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1;
            } else if ("curtain_off".equals(publicStatus)) {
                n = 0;
                y = Integer.parseInt(studyDev.deviceRouteIndex, 16) + 1;
            }
        } else if ("dev_WateringValve".equals(studyDev.deviceType)) {
            // Valves use y=route without the -1, with n=0 for open and n=1 for close.
            y = Integer.parseInt(studyDev.deviceRouteIndex, 16);
            if ("light_on".equals(publicStatus)) {
                n = 0;
            } else if ("light_off".equals(publicStatus)) {
                n = 1;
            }

        }

        // The storage index is parsed as decimal because studyFinish has already converted it from
        // hex.
        int orderIndex = Integer.parseInt(studyDev.deviceStorageIndex) * 16 + y * 2 + offSetIndex + n;
        Logg.d("WOWO", "orderIndex = " + orderIndex);
        return String.valueOf(orderIndex);
    }

    /**
     * Builds two-byte on/off commands for a single route i, starting with all bits set. Each route
     * owns two bits: routes 1 to 4 sit in byte 0 from the top down, and routes 5 to 8 sit in byte
     * 1. On is written as 01, off as 10, and other routes stay 11.
     */
    private String[] formatCmd(int i) {

        String[] cmdStrArr = new String[2];

        byte[] aa = new byte[]{(byte) 0xff, (byte) 0xff};
        byte[] bb = new byte[]{(byte) 0xff, (byte) 0xff};

        if (i < 5) {
            // Example i=1: y=6, so bits 7 and 6 form the pair; bb clears bit 7 to give 0x7F and aa
            // clears bit 6 to give 0xBF.
            int y = 8 - i * 2;
            // The byte is promoted to an int with all high bits set, so only the low 8 bits matter
            // and the cast drops the rest.
            aa[0] = (byte) (((aa[0] | (1 << (y + 1)))) & ~(1 << (y)));
            bb[0] = (byte) (((bb[0] | (1 << (y)))) & ~(1 << (y + 1)));

            cmdStrArr[0] = BoniApplication.bytesToHexString(bb);    //开
            cmdStrArr[1] = BoniApplication.bytesToHexString(aa);    //关
        } else if (i < 9) {
            // Here aa and bb swap roles, so aa gets 01 and is returned as on; for example, i=5
            // gives y=6 and on bytes {0xFF,0x7F}.
            int y = 16 - i * 2;
            aa[1] = (byte) (((aa[1] | (1 << (y)))) & ~(1 << (y + 1)));
            bb[1] = (byte) (((bb[1] | (1 << (y + 1)))) & ~(1 << (y)));

            cmdStrArr[0] = BoniApplication.bytesToHexString(aa);    //开
            cmdStrArr[1] = BoniApplication.bytesToHexString(bb);    //关
        }

        // For i of 9 or more neither branch runs, so both entries stay null.
        return cmdStrArr;

    }

    /**
     * Encodes eight route entries into two bytes using the same bit pairs as formatCmd: "0" writes
     * 10, "1" writes 01, and any other number leaves 11. Every entry must parse as an int, and the
     * array needs at least 8 entries.
     */
    private String formatAllCmd(String[] strArr) {

        byte[] cmdArr = new byte[]{(byte) 0xff, (byte) 0xff};
        // i runs from 1 to 8 and reads entry i-1; y is the lower bit of that entry's pair.
        for (int i = 1; i < 9; i++) {
            if (i < 5) {
                int y = 8 - i * 2;
                int ii = Integer.parseInt(strArr[i - 1]);
                switch (ii) {
                    case 0:
                        cmdArr[0] = (byte) ((cmdArr[0] | (1 << (y + 1))) & ~(1 << (y)));
                        break;
                    case 1:
                        cmdArr[0] = (byte) ((cmdArr[0] | (1 << (y))) & ~(1 << (y + 1)));
                        break;
                    default:
                        break;
                }
            } else if (i < 9) {

                int y = 16 - i * 2;
                int ii = Integer.parseInt(strArr[i - 1]);
                switch (ii) {
                    case 0:
                        cmdArr[1] = (byte) ((cmdArr[1] | (1 << (y + 1))) & ~(1 << (y)));
                        break;
                    case 1:
                        cmdArr[1] = (byte) ((cmdArr[1] | (1 << (y))) & ~(1 << (y + 1)));
                        break;
                    default:
                        break;
                }

            }
        }
        // The two bytes are returned as hex text through BoniApplication.bytesToHexString.
        return BoniApplication.bytesToHexString(cmdArr);
    }

    /**
     * Passed through initData to the logic object's study callback; this service hands it on but
     * never invokes it itself.
     */
    public interface StudyCallBack {
        /**
         * 学习完成
         *
         * @param studyResult
         */
        void onStudyFinish(String studyResult, DevInfo studyDev, int studyStatus);
    }

    /**
     * Passed through initData to the logic object; this service only hands it on.
     */
    public interface LightStatusCallBack {
        /**
         * 灯状态改变
         */
        void onLightStatusChanged(String message);
    }
}

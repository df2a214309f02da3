/*
 * Holds the process-wide Application singleton, which starts the app's libraries and keeps shared
 * device state: connection endpoints, keys, and maps of light, sensor and window-contact readings.
 * onCreate tracks started activities to spot a return to the foreground. It also sets up crash
 * handling and the push and speech libraries, then starts a log upload service. The request
 * methods build frames with zk's helpers and send them on worker threads through sendPhoneReq,
 * which leaves each reply as hex text in the shared recstr field. They check the reply's marker
 * byte and checksum, then report to the caller's Handler with successWhat or with what 0. The
 * FE/FD handshakes store the damkey that queryLightStatus needs, bcQuery derives and saves a
 * default key, and the parse methods fill the shared maps from reply payloads.
 */
package com.elneria.tfzniot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.service.LogUploadService;
import com.elneria.tfzniot.ui.activity.basic.WelcomeActivity;
import com.elneria.tfzniot.ui.activitymanage.ActivityTaskManager;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.CrashHandler;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.PreferencesHelper;
import com.iflytek.cloud.SpeechUtility;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends MultiDexApplication, so the platform creates one instance per process; onCreate
 * publishes it through getInstance, and the worker threads below reach fields both through this
 * and through that singleton.
 */
public class BoniApplication extends MultiDexApplication {

    /**
     * Assigned only after onCreate's own setup, so getInstance returns null to anything that asks
     * earlier.
     */
    private static BoniApplication application;

    private final String TAG = "BoniApplication";

    /**
     * Starts as a default LayoutParams and changes only through the setter; the getter hands out
     * this same object, so a caller that edits it edits the shared one.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Hex text of the latest reply, written by sendPhoneReq. It is reset to null before each
     * exchange and shared by every worker thread, so it holds only the most recent reply and is
     * read right after each call.
     */
    public String recstr;
    /**
     * Device address for local exchanges. sendPhoneReq replaces it with any "host" entry in
     * SocketClient's result, such as one from bcQuery's broadcast, and getdamkeySO and
     * queryLightStatus send to it.
     */
    public String host;
    /**
     * Target port for the local handshake, the broadcast in bcQuery and queryLightStatus.
     */
    public int remoteport = 55555;//发送UDP目标端口
    /**
     * netHost and netRemoteport are used only by getdamkeySOFromServer in this class.
     */
    public String netHost = Constants.NET_HOST;//目标IP地址
    public int netRemoteport = 3345;
    /**
     * Passed as the localport argument of every exchange made here.
     */
    public int hostport = 10086;//本地监听端口
    /**
     * Hex string copied into request headers at offset 9 by getdamkeySOFromServer and
     * queryLightStatus. It must hold at most four hex characters, because a longer value overruns
     * the 11-byte header. A null or empty one makes hexStringToBytes return null, and arraycopy
     * then throws.
     */
    public String seriNum;//本地串口号
    public String seriNum2;//目标串口号,暂时没用
    public int screenWidth;//屏幕宽度
    public int screenHeight;//屏幕高度
    public int top;//状态栏高度
    /**
     * Used as the row key when a new damkey is written through DBManager.updateDamKey.
     */
    public String dev_key;//云端传回来的key
    public String pushToken;//渠道ID
    /**
     * Set from hex by obtainDamkey and obtainNetDamkey, and passed to zk in both FE/FD steps.
     * setZkKey receives this same array, so zkkey and key share one instance.
     */
    public byte[] key;//发给本地设备的key
    /**
     * Filled through setDamKey when an FD step completes. queryLightStatus uses it for both the
     * request and the reply, so a handshake must finish first.
     */
    byte[] damkey;//发给本地设备的damkey
    byte[] zkkey;//发给加解密库的key
    public boolean isGettedDamKey;//是否已经获取到damkey，为后续判断是否是非法设备做准备
    //    时间信息
    public String servTime;//本地设备回传的时间

    public String waterValue;//本地回传的水电表数据
    public String ammeterValue;

    public long userId;//用户id
    public ZK zk;
    public boolean isSecur;//判断是否为安全版本
    public boolean isVerified;//判断是否已验证
    public String versionName;//版本号

    public String flip;//门把手开关标志

    /**
     * The outer key is a status position: 0–23 from the 27-byte reply, 0–31 from the 168-byte one.
     * The inner key is a channel from 1 to 8, mapped to 1 for on and 0 for off. Both light parsers
     * write into this one map.
     */
    public ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> devStorageRouIndexMap = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>>();//设备存储对应的灯状态信息
    public static final int QUERY_LIGHT_STATUS_SUCCESS = 9001;
    public static final int QUERY_LIGHT_STATUS_SUCCESS_INIT = 9011;

    //温湿度查询存放
    public ConcurrentHashMap<Integer, String> temphumDevStorageMap = new ConcurrentHashMap<Integer, String>();//二代设备存储对应的温湿度信息
    /**
     * Keys start at 32, one per 8-hex-character chunk, filled by pararHighVersionSensorResult.
     */
    public ConcurrentHashMap<Integer, String> allSensorDevStorageMap = new ConcurrentHashMap<Integer, String>();//三代设备 存储所有sensor数据

    //各环境数据查询存放
    public ConcurrentHashMap<Integer, String> gasDevStorageMap = new ConcurrentHashMap<Integer, String>();//二代设备存储对应的燃气信息
    public ConcurrentHashMap<Integer, String> hchoDevStorageMap = new ConcurrentHashMap<Integer, String>();//二代设备存储对应的hcho信息
    /**
     * Filled by pararSensorResult together with the gas and light-sensor maps, all three under the
     * same key for one 24-character group.
     */
    public ConcurrentHashMap<Integer, String> pm25DevStorageMap = new ConcurrentHashMap<Integer, String>();//pm2.5
    public ConcurrentHashMap<Integer, String> lightSensorDevStorageMap = new ConcurrentHashMap<Integer, String>();//二代设备存储对应的光感信息

    //窗纱窗户状态存放
    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, Integer>> tgqDeviceCodeStatusMap = new ConcurrentHashMap<String, ConcurrentHashMap<Integer, Integer>>();//设备存储对应的门磁窗户状态信息

    //是否直接进入手机UI操控判断标志
    public boolean phoneUIDisplay = false;

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public static BoniApplication getInstance() {
        return application;
    }

    public byte[] getDamKey() {
        return damkey;
    }

    public void setDamKey(byte[] damkey) {
        this.damkey = damkey;
    }

    public void setZkKey(byte[] zkkey) {
        this.zkkey = zkkey;
    }

    /** The F9 broadcast address: the pref "broadcastip" where one is set (runs and tests point it at 127.0.0.1), else 255.255.255.255. */
    public String getBroadcastHost() {
        String ip = SystemPreference.getString(this, "broadcastip");
        return StringUtils.isEmpty(ip) ? "255.255.255.255" : ip;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These callbacks keep ActivityTaskManager holding the activities that have started and
        // not yet stopped, by local class name, which lets onActivityStarted tell when the app
        // comes back from the background.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // The entry is dropped without finishing the activity, so the count reaches zero
                // once every tracked activity has stopped.
                if (ActivityTaskManager.getInstance().containsName(activity.getLocalClassName())) {
                    ActivityTaskManager.getInstance().removeActivityNotFinish(activity.getLocalClassName());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) {
            }

            @Override
            public void onActivityResumed(Activity arg0) {
            }

            @Override
            public void onActivityPaused(Activity arg0) {
            }

            @Override
            public void onActivityDestroyed(Activity arg0) {
            }

            @Override
            public void onActivityCreated(Activity arg0, Bundle arg1) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // This check must come before the put below. An empty tracker here means no
                // activity was running, so this start is a return to the foreground. Starts whose
                // local class name contains WelcomeActivity's simple name send no TO_CONNECT
                // broadcast.
                if (ActivityTaskManager.getInstance().size() == 0 && !activity.getLocalClassName().contains(WelcomeActivity.class.getSimpleName())) {//应用切换到前台
                    Logg.d(TAG, "swith to foreground");
                    sendBroadcast(new Intent("com.elneria.tfzniot.TO_CONNECT"));
                }

                // The name check keeps the first entry per class name, so a second instance of the
                // same class does not replace it.
                if (!ActivityTaskManager.getInstance().containsName(activity.getLocalClassName())) {
                    ActivityTaskManager.getInstance().putActivity(activity.getLocalClassName(), activity);
                }
            }
        });

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());

        Logg.e(TAG, "--init()---");
        // getInstance still returns null at this point, so init and the ZK it builds run before
        // the singleton is published.
        init();
        application = this;

        //极光推送相关初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        //讯飞
        StringBuffer param = new StringBuffer();
        // Builds "appid=<app_id resource>,engine_mode=msc" as the SpeechUtility parameter string.
        param.append("appid=" + getString(R.string.app_id));
        param.append(",");
        param.append("engine_mode=" + "msc");
        SpeechUtility.createUtility(BoniApplication.this, param.toString());

        //linxin lib
        PreferencesHelper.init(BoniApplication.this);

        uploadCrashLog();
    }

    /**
     * 上传之前的异常
     */
    private void uploadCrashLog() {
        // The Intent names LogUploadService by class and also carries an action string; onCreate
        // calls this on every process start.
        Intent intent = new Intent(this, LogUploadService.class);
        intent.setAction("com.elneria.tfzniot.service.LogUploadService");

        startService(intent);
    }

    private void init() {
        // Both timeouts are string resources parsed as ints, so a non-numeric resource throws
        // NumberFormatException and onCreate fails.
        Constants.getInstance().connTimeout = Integer.parseInt(getResources().getString(R.string.CONNECTION_TIMEOUT));
        Constants.getInstance().soTimeout = Integer.parseInt(getResources().getString(R.string.SOCKET_TIMEOUT));
        // This single ZK instance does all the frame building and reply checking in this class.
        zk = new ZK();
    }

    /**
     * Sets key before starting the handshake thread, because that thread reads the field rather
     * than a parameter. The hex is converted pairwise, so "0a0b" becomes {0x0A, 0x0B}.
     */
    public void obtainDamkey(final String hexStringDFKey, final Handler handler, final int successWhat) {
        key = ZK.hexStringToBytes(hexStringDFKey);  //设置离线通信key
        BoniApplication.getInstance().setZkKey(key);
        getdamkeySO(handler, successWhat);
    }

    /**
     * 通过FE/FD握手从本地设备获取damkey
     */
    public void getdamkeySO(final Handler handler, final int successWhat) {
        //获取时间字符串
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDateTime = new Date(System.currentTimeMillis());
        // The clock is read once, on the caller's thread. The 14 digits are then read as hex, so
        // each pair becomes one byte (seconds "30" becomes 0x30) and the FE payload is 7 bytes.
        final String strTime = formatter.format(curDateTime);

        // The exchanges block on the socket, so they run on their own thread and report only
        // through handler: successWhat once damkey is stored, what 0 otherwise. arg1 is set to
        // successWhat only when the FE reply carries the wrong marker.
        new Thread() {

            @Override
            public void run() {
                byte[] soming = hexStringToBytes(strTime);
                // Fixed 11-byte header. Byte 1 is the command, 0xfe here and 0xfd in the second
                // step; the other bytes are sent as they stand.
                byte[] frontcmd = new byte[11];

                frontcmd[0] = 0x01;
                frontcmd[1] = (byte) 0xfe; //cmd
                frontcmd[2] = 0x00;
                frontcmd[3] = 0x00;
                frontcmd[4] = 0x05;
                frontcmd[5] = (byte) 0xff;
                frontcmd[6] = (byte) 0x96;
                frontcmd[7] = 0x00;
                frontcmd[8] = 0x00;
                frontcmd[9] = 0x08;
                frontcmd[10] = 0x00;

                Logg.d("SPOONLEE", "soming = " + bytesToHexString(soming));
                Logg.d("SPOONLEE", "frontcmd = " + bytesToHexString(frontcmd));
                // Frame order: the header, then the length of enming from zk.shortToBytesG, then
                // enming. The merged bytes go through zk.getSendBytes before sending.
                byte[] enming = zk.encrypt(soming, soming.length, key);
                byte[] minglen = zk.shortToBytesG((short) (enming.length));
                byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
                byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
                Logg.e("send_imsi :", bytesToHexString(send_imsi));
                Logg.e("SPOONLEE", bytesToHexString(send_imsi));
                // Everything from the first send onward sits inside this try, so any exception
                // there, including index errors from a short reply, sends what 0.
                try {
                    // backType "**fe" goes to SocketClient with a 3000 wait; the return value and
                    // recstr are the same string.
                    recstr = sendPhoneReq(send_imsi, host, remoteport, hostport, "**fe");

                    if (recstr != null) {
                        // recstr holds two characters per byte, so characters 12–14 are reply byte
                        // 6. This method expects "fe" or "fd" there, while the server and light
                        // queries check byte 5 (characters 10–12).
                        String packetTrue = recstr.substring(12, 14);  //本地回传是否为成功标志

                        if (packetTrue.equalsIgnoreCase("fe")) {
                            // Characters 32–36 are bytes 16–17, the payload length in bytes. With
                            // len 16, buchang is 32: the payload is characters 36–68, the checksum
                            // is 68–72, and the checksum input is characters 10–68, which covers
                            // byte 5 through the payload's end.
                            int len = Integer.parseInt(recstr.substring(32, 36), 16);
                            int buchang = len * 2;
                            String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                            String crcStr = recstr.substring(10, buchang + 36);

                            byte[] crcByte = hexStringToBytes(crcStr);
                            String crcStrCheck = bytesToHexString(zk.getcrc(crcByte, crcByte.length));

                            // bytesToHexString gives lowercase, while the reply's case is not
                            // fixed, so the comparison ignores case.
                            if (crcValue.equalsIgnoreCase(crcStrCheck)) {//真机校验
                                //获取时间字符串
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                Date curDateTime = new Date(System.currentTimeMillis());
                                String strTime = formatter.format(curDateTime);

                                // The FD payload is the new time's 14 digits, then "0000fffffffe",
                                // then the hex from CommonUtil.ipToHexString, or 00000000 when no
                                // IP is found.
                                strTime = strTime + "0000fffffffe";
                                String ip = CommonUtil.getIp(BoniApplication.this.getApplicationContext());
                                if (StringUtils.isEmpty(ip)) {
                                    strTime = strTime + "00000000";
                                } else {
                                    strTime = strTime + CommonUtil.ipToHexString(ip);
                                }

                                soming = hexStringToBytes(strTime);
                                byte[] frontcmdFD = new byte[11];

                                frontcmdFD[0] = 0x01;
                                frontcmdFD[1] = (byte) 0xfd; //cmd
                                frontcmdFD[2] = 0x00;
                                frontcmdFD[3] = 0x00;
                                frontcmdFD[4] = 0x05;
                                frontcmdFD[5] = (byte) 0xff;
                                frontcmdFD[6] = (byte) 0x96;
                                frontcmdFD[7] = 0x00;
                                frontcmdFD[8] = 0x00;
                                frontcmdFD[9] = 0x08;
                                frontcmdFD[10] = 0x00;

                                Logg.d("SPOONLEE", "soming = " + bytesToHexString(soming));
                                Logg.d("SPOONLEE", "frontcmd = " + bytesToHexString(frontcmd));
                                enming = zk.encrypt(soming, soming.length, key);
                                minglen = zk.shortToBytesG((short) (enming.length));
                                dataReady = zk.byteMerger3(frontcmdFD, minglen, enming);
                                send_imsi = zk.getSendBytes(dataReady, dataReady.length);

                                // Same exchange as FE; recstr now holds the FD reply.
                                recstr = sendPhoneReq(send_imsi, host, remoteport, hostport, "**fd");
                                Logg.e("FC main:", bytesToHexString(send_imsi));
                                Logg.e("SPOONLEE", bytesToHexString(send_imsi));
                                sleep(100);

                                if (recstr != null) {
                                    packetTrue = recstr.substring(12, 14);

                                    // Only this branch, reached after both markers and both
                                    // checksums match, stores a key.
                                    if (packetTrue.equalsIgnoreCase("fd")) {
                                        len = Integer.parseInt(recstr.substring(32, 36), 16);
                                        buchang = len * 2;
                                        crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                                        crcByte = hexStringToBytes(recstr.substring(10, buchang + 36));
                                        crcStrCheck = bytesToHexString(zk.getcrc(crcByte, crcByte.length));

                                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                                            String mingStr = recstr.substring(36, buchang + 36);

                                            try {
                                                // Characters 36 to 36+buchang are handed to
                                                // zk.decrypt with key. Exceptions from it are caught
                                                // here, so the handler still gets what 0.
                                                byte[] decryptedKey = zk.decrypt(hexStringToBytes(mingStr), hexStringToBytes(mingStr).length, key);
                                                // damkey is set and recstr cleared before the
                                                // database write and the success message, so a
                                                // handler that reacts to successWhat already sees
                                                // the new key.
                                                application.setDamKey(decryptedKey);
                                                application.recstr = null;

                                                // The row for dev_key is marked "Y" and given the
                                                // key as lowercase hex.
                                                DBManager.getInstance().updateDamKey(application.dev_key, "Y", bytesToHexString(decryptedKey));

                                                handler.sendEmptyMessage(successWhat);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                handler.sendEmptyMessage(0);
                                            }
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }

                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }

                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            // This is the only failure in this method that carries arg1 =
                            // successWhat; it happens when the FE reply's byte 6 is not "fe".
                            Message msg = new Message();
                            msg.what = 0;
                            msg.arg1 = successWhat;
                            handler.sendMessage(msg);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    //====================================通过网络处理的操作函数========================================
    public void obtainNetDamkey(final String hexStringDFKey, final Handler handler, final int successWhat) {
        // Same key setup as obtainDamkey, followed by the server variant of the handshake.
        key = ZK.hexStringToBytes(hexStringDFKey);  //设置离线通信key
        BoniApplication.getInstance().setZkKey(key);
        getdamkeySOFromServer(handler, successWhat);
    }

    /**
     * 通过FE/FD握手经服务器获取damkey
     */
    public void getdamkeySOFromServer(final Handler handler, final int successWhat) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // Uses servTime rather than the clock. If servTime is null, hexStringToBytes returns null
        // and soming.length throws on the worker thread before the try, so the handler receives no
        // message.
        final String strTime = servTime;
        new Thread() {
            @Override
            public void run() {
                byte[] soming = hexStringToBytes(strTime);
                byte[] frontcmd = new byte[11];

                frontcmd[0] = 0x01;
                frontcmd[1] = (byte) 0xfe; //cmd
                frontcmd[2] = 0x00;
                frontcmd[3] = 0x00;
                frontcmd[4] = 0x05;
                frontcmd[5] = (byte) 0xff;
                frontcmd[6] = (byte) 0x96;
                frontcmd[7] = 0x00;
                frontcmd[8] = 0x00;
                frontcmd[9] = 0x08;
                frontcmd[10] = 0x32;

                byte[] seriByte = hexStringToBytes(seriNum);
                Logg.d("SPOON", " seriNum = " + seriNum);
                // Byte 10 was set to 0x32, but this copy overwrites from offset 9 onward, so a
                // two-byte seriNum replaces both byte 9 and byte 10.
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);

                byte[] enming = zk.encrypt(soming, soming.length, key);
                byte[] minglen = zk.shortToBytesG((short) (enming.length));
                byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
                byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);

                Logg.d("send_imsi[getdamkeySOFromServer] :", bytesToHexString(send_imsi));
                Logg.d("SPOON", "FE = " + bytesToHexString(send_imsi));

                try {
                    // The return value is ignored; the reply is read from recstr, which
                    // sendPhoneReq sets to the same string, or to null on failure.
                    sendPhoneReq(send_imsi, netHost, netRemoteport, hostport, "**fe");

                    if (recstr != null) {
                        Logg.d("SPOON", "FE = " + recstr);
                        // The server reply must carry "8f" at byte 5 (characters 10–12) for both
                        // the FE and the FD step, unlike the local handshake, which checks byte 6.
                        String packetTrue = recstr.substring(10, 12);  //本地回传是否为成功标志

                        if (packetTrue.equalsIgnoreCase("8f")) {
                            int len = Integer.parseInt(recstr.substring(32, 36), 16);
                            int buchang = len * 2;
                            String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                            String crcStr = recstr.substring(10, buchang + 36);

                            byte[] crcByte = hexStringToBytes(crcStr);
                            String crcStrCheck = bytesToHexString(zk.getcrc(crcByte, crcByte.length));

                            if (crcValue.equalsIgnoreCase(crcStrCheck)) {//真机校验
                                // The FD payload reuses servTime and ends in eight zero hex digits
                                // where the local handshake puts the phone's IP.
                                String strTime1 = servTime + "0000fffffffe00000000";

                                soming = hexStringToBytes(strTime1);
                                byte[] frontcmdFD = new byte[11];

                                frontcmdFD[0] = 0x01;
                                frontcmdFD[1] = (byte) 0xfd; //cmd
                                frontcmdFD[2] = 0x00;
                                frontcmdFD[3] = 0x00;
                                frontcmdFD[4] = 0x05;
                                frontcmdFD[5] = (byte) 0xff;
                                frontcmdFD[6] = (byte) 0x96;
                                frontcmdFD[7] = 0x00;
                                frontcmdFD[8] = 0x00;
                                frontcmdFD[9] = 0x08;
                                frontcmdFD[10] = 0x32;

                                seriByte = hexStringToBytes(application.seriNum);
                                System.arraycopy(seriByte, 0, frontcmdFD, 9, seriByte.length);

                                enming = zk.encrypt(soming, soming.length, key);
                                minglen = zk.shortToBytesG((short) (enming.length));
                                dataReady = zk.byteMerger3(frontcmdFD, minglen, enming);
                                send_imsi = zk.getSendBytes(dataReady, dataReady.length);

                                Logg.d("FC main:", bytesToHexString(send_imsi));
                                Logg.d("SPOON", "FD   =" + bytesToHexString(send_imsi));

                                sendPhoneReq(send_imsi, netHost, netRemoteport, hostport, "**fd");
                                if (recstr != null) {
                                    packetTrue = recstr.substring(10, 12);

                                    if (packetTrue.equalsIgnoreCase("8f")) {
                                        len = Integer.parseInt(recstr.substring(32, 36), 16);
                                        buchang = len * 2;
                                        crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                                        crcByte = hexStringToBytes(recstr.substring(10, buchang + 36));
                                        crcStrCheck = bytesToHexString(zk.getcrc(crcByte, crcByte.length));

                                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                                            String mingStr = recstr.substring(36, buchang + 36);

                                            // Unlike getdamkeySO, this decrypt has no inner try,
                                            // so a failure falls to the outer catch and sends what
                                            // 0 with arg1.
                                            byte[] decryptedKey = zk.decrypt(hexStringToBytes(mingStr), hexStringToBytes(mingStr).length, key);
                                            application.setDamKey(decryptedKey);
                                            application.recstr = null;

                                            DBManager.getInstance().updateDamKey(application.dev_key, "Y", bytesToHexString(decryptedKey));

                                            handler.sendEmptyMessage(successWhat);

                                        } else {
                                            // Every failure path in this method sends what 0 with
                                            // arg1 = successWhat, using Message.obtain.
                                            Message msg = Message.obtain();
                                            msg.what = 0;
                                            msg.arg1 = successWhat;
                                            handler.sendMessage(msg);
                                        }
                                    } else {
                                        Message msg = Message.obtain();
                                        msg.what = 0;
                                        msg.arg1 = successWhat;
                                        handler.sendMessage(msg);
                                    }
                                } else {

                                    Message msg = Message.obtain();
                                    msg.what = 0;
                                    msg.arg1 = successWhat;
                                    handler.sendMessage(msg);
                                }
                            } else {

                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.arg1 = successWhat;
                                handler.sendMessage(msg);
                            }
                        } else {

                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = successWhat;
                            handler.sendMessage(msg);
                        }
                    } else {

                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = successWhat;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = successWhat;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }

        }.start();
    }

    //==================================================================================================


    public String sendPhoneReq(byte[] phone, String host, int sendport, int localport, String backType) {
        // Cleared first, so a missing reply leaves null instead of an older reply.
        recstr = null;

        // The result map carries the reply under "recstr" and an optional "host" entry; a null map
        // means there was no reply.
        Map<String, String> result = SocketClient.getInstance().sendAndReceice(phone, host, sendport, localport, 3000, backType);
        if (result != null) {
            recstr = result.get("recstr");
            // When present, the host entry replaces this.host, so later local exchanges go to that
            // address; the host parameter itself is not used afterwards.
            if (result.get("host") != null) {
                this.host = result.get("host");
                Logg.e("host IP", this.host);
            }
            return recstr;
        } else {
            return null;
        }
    }

    public void sendPhone(byte[] phone, String host, int sendport, int localport) {
        // socket starts as SocketClient.socket. If binding localport fails, the finally still sees
        // that shared socket and leaves it open; otherwise the new socket is closed after its
        // single send.
        DatagramSocket socket = SocketClient.socket;
        try {
            socket = new DatagramSocket(localport);
            InetAddress ia = InetAddress.getByName(host);

            DatagramPacket dp = new DatagramPacket(phone, phone.length, ia, sendport);
            socket.send(dp);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null && socket != SocketClient.socket) {
                socket.close();
            }
        }
    }

    public static byte charToByte(char c) {
        // indexOf gives the digit value for uppercase hex characters and -1 for anything else;
        // hexStringToBytes uppercases its input first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Returns null for null or empty input. Otherwise it emits two lowercase hex characters per
     * byte, masking with 0xFF so negative bytes print unsigned: {0x05, (byte) 0xAB} gives "05ab".
     */
    public static String bytesToHexString(byte[] src) {
        String s = null;
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        s = stringBuilder.toString();

        return s;
    }

    /**
     * Returns null for null or empty input. Otherwise it uppercases, then reads pairs with the
     * high nibble first, so "0aFF" gives {0x0A, (byte) 0xFF}; an odd trailing character is
     * dropped.
     */
    public static byte[] hexStringToBytes(String hexString) {

        byte[] d = null;
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        String s = hexString.toUpperCase();
        int length = s.length() / 2;
        char[] hexChars = s.toCharArray();
        d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }

        return d;
    }


    /**
     * Keeps only the low 8 bits: 300 & 0xff is 44, so intToHex(300) returns "2c".
     */
    public static byte[] intToByte(int k) {
        byte[] ret = new byte[1];
        ret[0] = (byte) (k & 0xff);
        return ret;
    }

    public static String intToHex(int k) {
        return bytesToHexString(intToByte(k));
    }

    /**
     * Broadcasts an F9 request to getBroadcastHost. On a valid "aa" reply it derives a default key
     * once and stores its hex under Constants' DEFAULT_KEY preference, then sends successWhat;
     * every other outcome in the reply checks sends what 0.
     */
    public void bcQuery(final Handler handler, final int successWhat) {
        //获取时间字符串
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDateTime = new Date(System.currentTimeMillis());
        final String strTime = formatter.format(curDateTime);
        byte[] soming = hexStringToBytes(strTime);
        // The request and the reply payload both use this fixed local skey, not key or damkey.
        final byte[] skey = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // Index 5 is the minute pair of yyyyMMddHHmmss and index 6 the second pair, both read as
        // hex. Minutes "45" give 0x45 = 69, so Tminute is 120; seconds "30" give 0x30 = 48, so
        // Tsecond is 99.
        final long Tminute = soming[5] + 51;
        final long Tsecond = soming[6] + 51;
        Logg.e("Tminute :", Long.toString(Tminute));
        Logg.e("Tsecond :", Long.toString(Tsecond));

        new Thread() {
            @Override
            public void run() {
                // Converted again from the same strTime, so the payload and Tminute/Tsecond come
                // from one clock reading.
                byte[] soming = hexStringToBytes(strTime);
                byte[] frontcmd = new byte[11];

                frontcmd[0] = (byte) 0xf9;
                frontcmd[1] = (byte) 0xf9; //cmd
                frontcmd[2] = 0x00;
                frontcmd[3] = 0x00;
                frontcmd[4] = 0x05;
                frontcmd[5] = (byte) 0xff;
                frontcmd[6] = (byte) 0x96;
                frontcmd[7] = 0x00;
                frontcmd[8] = 0x00;
                frontcmd[9] = 0x08;
                frontcmd[10] = 0x00;

                byte[] enming = zk.encrypt(soming, soming.length, skey);

                byte[] minglen = zk.shortToBytesG((short) (enming.length));
                byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
                byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
                Logg.e("\u5e7f\u64ad send_imsi :", bytesToHexString(send_imsi));
                sendPhoneReq(send_imsi, getBroadcastHost(), remoteport, hostport, "**aa");

                if (recstr != null) {
                    // Reply byte 5 must be "aa"; after that, the same length and checksum layout
                    // as the other replies applies.
                    String packetTrue = recstr.substring(10, 12);

                    if (packetTrue.equalsIgnoreCase("aa")) {
                        int len = Integer.parseInt(recstr.substring(32, 36), 16);
                        int buchang = len * 2;
                        String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                        String crcStr = recstr.substring(10, buchang + 36);

                        byte[] crcByte = hexStringToBytes(crcStr);
                        String crcStrCheck = bytesToHexString(zk.getcrc(crcByte, crcByte.length));

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {//真机校验
                            String encodeKey = SystemPreference.getString(BoniApplication.this.getApplicationContext(), Constants.getInstance().DEFAULT_KEY);
                            // A stored key short-circuits to success without decoding, so the
                            // derivation below runs only while the preference is empty.
                            if (!StringUtils.isEmpty(encodeKey)) {
                                handler.sendEmptyMessage(successWhat);
                                return;
                            }
                            String mingStr = recstr.substring(36, buchang + 36);
                            byte[] decryptedKey = zk.decrypt(hexStringToBytes(mingStr), hexStringToBytes(mingStr).length, skey);

                            String miniKeyHexStr;
                            long[] aKey = new long[4];
                            StringBuffer sb = new StringBuffer();

                            // Splits the first 16 decoded bytes into four groups and reads each
                            // one little-endian: bytes 01 02 03 04 give "01020304", reordered to
                            // "04030201", the value 0x04030201. A decoded key shorter than 16
                            // bytes makes arraycopy throw, and with no catch in this thread, no
                            // message is sent.
                            for (int i = 0; i < 4; i++) {
                                byte[] MiniKey = new byte[4];

                                System.arraycopy(decryptedKey, i * 4, MiniKey, 0, MiniKey.length);
                                miniKeyHexStr = bytesToHexString(MiniKey);

                                sb.delete(0, sb.length());
                                //按字节倒序
                                sb.append(miniKeyHexStr.substring(6, 8));
                                sb.append(miniKeyHexStr.substring(4, 6));
                                sb.append(miniKeyHexStr.substring(2, 4));
                                sb.append(miniKeyHexStr.substring(0, 2));
                                String reverseMiniKey = sb.toString();
                                aKey[i] = Long.valueOf(reverseMiniKey, 16);
                            }
                            //如果进行高版本更改OKEY，在此修改
                            aKey[0] = aKey[0] - (Tminute * Tsecond);
                            aKey[1] = aKey[1] - Tminute - Tsecond;
                            aKey[2] = aKey[2] - Tminute - 1979L;
                            aKey[3] = aKey[3] - Tsecond - 809L;

                            byte[] RealKey;
                            StringBuffer sbKey = new StringBuffer();
                            for (int i = 0; i < 4; i++) {
                                // uLongToNSDataChange writes the low byte first, so 0x04030126
                                // becomes 26 01 03 04, and the 16 bytes join back into byteKey in
                                // the order they were read.
                                RealKey = uLongToNSDataChange(aKey[i]);
                                sbKey.append(bytesToHexString(RealKey));
                            }
                            byte[] byteKey = hexStringToBytes(sbKey.toString());
                            // The preference stores the hex of zk.setkey's result for byteKey, not
                            // byteKey itself.
                            SystemPreference.setString(BoniApplication.this.getApplicationContext(), Constants.getInstance().DEFAULT_KEY, bytesToHexString(zk.setkey(byteKey)));
                            handler.sendEmptyMessage(successWhat);

                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }


    /**
     * 解析门窗磁状态结果
     *
     * @param deviceCode 设备号
     * @param tgqStatus  每路的状态 0  1
     */
    public void pararTGQResultWithdata(String deviceCode, String tgqStatus) {
        // Splits on single spaces, and token i goes to channel i+1 under deviceCode: "1 0 1"
        // stores {1:1, 2:0, 3:1}. A token that is not an integer, including the empty token from a
        // double space, is skipped without shifting later channels. Channels missing from the
        // string keep their old values.
        String[] statusArr = tgqStatus.split(" ");

        for (int i = 0; i < statusArr.length; i++) {
            String progress = statusArr[i];
            try {
                int progressInt = Integer.parseInt(progress);
                Logg.d(TAG, " progressInt = " + progressInt);
                if (!tgqDeviceCodeStatusMap.containsKey(deviceCode)) {
                    tgqDeviceCodeStatusMap.put(deviceCode, new ConcurrentHashMap<Integer, Integer>());
                }

                tgqDeviceCodeStatusMap.get(deviceCode).put(i + 1, progressInt);
                Logg.d(TAG, deviceCode + " ," + (i + 1) + " , " + progressInt);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析温湿度结果
     *
     * @param tempHumHexString 温湿度16机制字节码  xxxxxxxx xxxxxxxx xxxxxxxx
     */
    public void pararTempHumResult(String tempHumHexString) {

        // Each 8-hex-character chunk becomes one entry, with keys counting from 24, so a
        // 24-character string fills keys 24, 25 and 26. A length that is not a multiple of 8 makes
        // the last substring throw, after the earlier chunks are stored.
        int devStorageIndex = 24;
        for (int i = 0; i < tempHumHexString.length(); i += 8) {
            temphumDevStorageMap.put(devStorageIndex, tempHumHexString.substring(i, i + 8));
            devStorageIndex++;
        }
    }

    /**
     * 解析温湿度结果(三代格式)
     *
     * @param sensorHexString 温湿度16机制字节码
     */
    public void pararHighVersionSensorResult(String sensorHexString) {
        // Same chunking as pararTempHumResult, but keys start at 32: 16 characters fill keys 32
        // and 33.
        int devStorageIndex = 32;
        for (int i = 0; i < sensorHexString.length(); i += 8) {
            allSensorDevStorageMap.put(devStorageIndex, sensorHexString.substring(i, i + 8));
            devStorageIndex++;
        }
    }

    /**
     * 解析各类环境传感器数值结果
     */
    public void pararSensorResult(String sensorHexString) {

        // Each 24-character group splits into three 8-character values, for the gas, pm2.5 and
        // light-sensor maps, all under one key counting from 24; 48 characters fill keys 24 and 25
        // in all three maps. A length that is not a multiple of 24 throws on the last group.
        int devStorageIndex = 24;
        for (int i = 0; i < sensorHexString.length(); i += 24) {
            String group = sensorHexString.substring(i, i + 24);
            gasDevStorageMap.put(devStorageIndex, group.substring(0, 8));
            pm25DevStorageMap.put(devStorageIndex, group.substring(8, 16));
            lightSensorDevStorageMap.put(devStorageIndex, group.substring(16, 24));
            devStorageIndex++;
            Logg.d(TAG, "pm25DevStorageMap = " + pm25DevStorageMap.get(devStorageIndex - 1));
        }
    }

    /**
     * 解析灯状态结果
     *
     * @param data 每路的状态 0  1
     */
    public void pararLightResultWithdata(byte[] data) {
        // Only a 27-byte payload is parsed: 24 status bytes followed by 3 presence bytes. Any
        // other length leaves the map unchanged.
        if (data.length != 27) {//24+3 --路数+单位路数

        } else {
            byte[] statusBytes = new byte[24];
            byte[] unitBytes = new byte[3];
            System.arraycopy(data, 0, statusBytes, 0, statusBytes.length);
            System.arraycopy(data, statusBytes.length, unitBytes, 0, unitBytes.length);

            byte[] bitMasks = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte) 0x80};//每一位的掩码，从右到左
            int unit = 0;
            for (int i = 0; i < unitBytes.length; i++) {
                for (int j = 0; j < 8; j++) {
                    // Presence bits are read most significant bit first: bit 7 of presence byte 0
                    // is position 0, and bit 0 of presence byte 2 is position 23. Each position
                    // selects one status byte.
                    int pos = i * 8 + (7 - j);

                    // Both operands are promoted to int with sign extension, so for bit 7 the
                    // shift gives -1 rather than 1; Math.abs turns either result into 1.
                    byte unitBit = (byte) ((unitBytes[i] & bitMasks[j]) >> j);
                    int unitFlag = Math.abs(unitBit);
                    // Positions whose presence bit is clear are not touched, so any earlier
                    // entries for them stay in the map.
                    if (unitFlag == 1) {//有灯存在
                        unit++;

                        for (int k = 0; k < 8; k++) {
                            // Status bit k sets channel 8-k. With status byte 0x81 at a present
                            // position, channels 1 and 8 become 1 and channels 2 to 7 become 0.
                            byte bit = (byte) ((statusBytes[pos] & bitMasks[k]) >> k);
                            if (!devStorageRouIndexMap.containsKey(pos)) {
                                ConcurrentHashMap<Integer, Integer> rouStatusMap = new ConcurrentHashMap<Integer, Integer>();
                                devStorageRouIndexMap.put(pos, rouStatusMap);
                            }
                            ConcurrentHashMap<Integer, Integer> rouStatusMap = devStorageRouIndexMap.get(pos);

                            int bitFlag = Math.abs(bit);
                            if (bitFlag == 1) {
                                Logg.d("SPOON", " ON: " + Integer.toString(7 - k + 1));
                                rouStatusMap.put(7 - k + 1, 1);
                            } else {
                                rouStatusMap.put(7 - k + 1, 0);
                                Logg.d("SPOON", " OFF: " + Integer.toString(7 - k + 1));
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 解析三代灯状态结果
     *
     * @param data 每路的状态 0  1
     */
    public void pararHighVersionLightResultWithdata(byte[] data) {
        // Only a 168-byte payload is parsed: status bytes 0–31 and presence bytes 160–163, while
        // bytes 32–159 and 164–167 are not read. Four presence bytes give positions 0–31, written
        // into the same map as the 27-byte format.
        if (data.length != 168) {

        } else {
            byte[] statusBytes = new byte[32];
            byte[] unitBytes = new byte[4];
            System.arraycopy(data, 0, statusBytes, 0, statusBytes.length);
            System.arraycopy(data, statusBytes.length + 128, unitBytes, 0, unitBytes.length);

            byte[] bitMasks = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte) 0x80};//每一位的掩码，从右到左
            int unit = 0;
            for (int i = 0; i < unitBytes.length; i++) {
                for (int j = 0; j < 8; j++) {
                    int pos = i * 8 + (7 - j);

                    byte unitBit = (byte) ((unitBytes[i] & bitMasks[j]) >> j);
                    int unitFlag = Math.abs(unitBit);
                    if (unitFlag == 1) {//有灯存在
                        unit++;

                        for (int k = 0; k < 8; k++) {
                            byte bit = (byte) ((statusBytes[pos] & bitMasks[k]) >> k);
                            if (!devStorageRouIndexMap.containsKey(pos)) {
                                ConcurrentHashMap<Integer, Integer> rouStatusMap = new ConcurrentHashMap<Integer, Integer>();
                                devStorageRouIndexMap.put(pos, rouStatusMap);
                            }
                            ConcurrentHashMap<Integer, Integer> rouStatusMap = devStorageRouIndexMap.get(pos);

                            int bitFlag = Math.abs(bit);
                            if (bitFlag == 1) {
                                Logg.d("SPOON", " ON: " + Integer.toString(7 - k + 1));
                                rouStatusMap.put(7 - k + 1, 1);
                            } else {
                                rouStatusMap.put(7 - k + 1, 0);
                                Logg.d("SPOON", " OFF: " + Integer.toString(7 - k + 1));
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Writes the low four bytes of data, least significant first, so higher bits and the sign are
     * discarded: 0x04030126 gives {0x26, 0x01, 0x03, 0x04}, and -1 gives four 0xFF bytes.
     */
    byte[] uLongToNSDataChange(long data) {
        int len = 4;
        byte[] buf = new byte[len];

        if (len == 4) {

            for (int i = 0; i < 4; i++) {
                buf[i] = (byte) (0xFF & data);
                data >>= 8;
            }
        }
        return buf;
    }

    /**
     * Builds the request on the caller's thread with damkey, so a handshake must have set it
     * first. A worker thread parses the reply into devStorageRouIndexMap before successWhat is
     * sent.
     */
    public void queryLightStatus(final Handler handler, final int successWhat) {

        // Fixed 11-byte header sent as it stands, except that seriNum overwrites the bytes from
        // offset 9 onward.
        byte[] frontcmd = new byte[]{(byte) 0xc0, (byte) 0x06,
                (byte) 0xc0, (byte) 0xa8, (byte) 0x01, (byte) 0x05, 0x27, 0x66,
                0x00, 0x08, 0x32};

        byte[] seriByte = hexStringToBytes(application.seriNum);//本地通讯时用的串口号
        System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);

        // Fixed 5-byte body, passed to zk.encrypt with damkey.
        byte[] data = new byte[]{0x15, 0x01, 0x00, 0x00, 0x00};
        Logg.e(TAG, "data :" + new String(data));
        byte[] enming = zk.encrypt(data, data.length, application.getDamKey());
        byte[] minglen = zk.shortToBytesG((short) (enming.length));
        byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);


        new Thread() {
            @Override
            public void run() {
                // Waits for backType "c1" and reads recstr afterwards; host and ports come from
                // the fields on application.
                sendPhoneReq(send_imsi, application.host, application.remoteport, application.hostport, "c1");
                Logg.e(TAG, recstr + "----------");
                if (recstr != null) {
                    // Reply byte 5 must be "c1"; the length and checksum fields sit at the same
                    // offsets as in the handshakes.
                    String backValue = recstr.substring(10, 12);

                    if (backValue.equalsIgnoreCase("c1")) {
                        int len = Integer.parseInt(recstr.substring(32, 36), 16);
                        int buchang = len * 2;
                        String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                        String crcStr = recstr.substring(10, buchang + 36);

                        byte[] crcByte = hexStringToBytes(crcStr);
                        String crcStrCheck = bytesToHexString(zk.getcrc(crcByte, crcByte.length));

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {//真机校验

                            String mingStr = recstr.substring(36, buchang + 36);
                            Logg.e(TAG, "mingStr = " + mingStr);
                            byte[] decryptedKey = zk.decrypt(hexStringToBytes(mingStr), hexStringToBytes(mingStr).length, application.getDamKey());

                            // The decoded payload goes to the 27-byte parser only, and success is
                            // reported even when that parser's length check leaves the map
                            // unchanged.
                            application.pararLightResultWithdata(decryptedKey);

                            Logg.e("CNM", " bytesToHexString :: " + bytesToHexString(decryptedKey));
                            handler.sendEmptyMessage(successWhat);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();

    }

    public ConcurrentHashMap<String, DevInfo> mFailedLightMap = new ConcurrentHashMap<String, DevInfo>();

}

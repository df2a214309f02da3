package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BluetoothControlActivity;
import com.BluetoothListener;
import com.BluetoothService;
import com.zendenia.bluecamlib.CameraManager;
import com.zendenia.bluecamlib.ImageLoader;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.renretia.api.DeviceAPI;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.ZendeNiaListAdapter;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SearchBTAdapter;
import com.elneria.tfzniot.ui.adapter.SearchCameraAdapter;
import com.elneria.tfzniot.utils.CRC16;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.devs.XmCameraDevice;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.nativecaller.PlayListener;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements PlayListener, MyRender.RenderListener, DeviceStatusListener, CameraEventListener {

    String strName;

    /***
     * 红外一键学习
     */
    private void handleOneClickStudy(DevInfo devInfo) {
        // The progress dialog is swapped on the handler thread; both result callbacks also post
        // back to it.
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
                        // Every entry with the studied deviceId is replaced, since the loop does
                        // not stop at the first match.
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
        if (application.getDamKey()==null|| StringUtils.isEmpty(devInfo.deviceCode)||StringUtils.isEmpty(devInfo.deviceRouteIndex) || StringUtils.isEmpty(devInfo.deviceStorageIndex)){
            return;
        }
        // deviceRouteIndex must be numeric here, or Integer.parseInt throws NumberFormatException.
        sendOperatorCmd(devInfo,devInfo.deviceCode,devInfo.deviceRouteIndex,devInfo.deviceStorageIndex,Integer.parseInt(devInfo.deviceRouteIndex),devInfo.deviceIp,keyCode);
    }

    /***
     * 窗帘
     */
    public void pressCurtainKeyLogic(final DevInfo devInfo, int keyCode) {
        if (application.getDamKey()==null|| StringUtils.isEmpty(devInfo.deviceCode)||StringUtils.isEmpty(devInfo.deviceRouteIndex) || StringUtils.isEmpty(devInfo.deviceStorageIndex)){
            return;
        }

        // Key codes other than 1, 2 and 3 send nothing.
        switch (keyCode){
            // Open sets the pair to (0,1), stop to (0,0) and close to (1,0); every other slot
            // stays "2".
            case 1:
                String[] openCur = {"2","2","2","2","2","2","2","2"};
                // deviceRouteIndex is 1-based and drives a pair of adjacent slots, index-1 and
                // index. Route 1 sets slots 0 and 1, so the index must be 1 to 7 to stay inside
                // the 8-slot array.
                openCur[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(0);
                openCur[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(1);
                conPressLightKeylogic(3001,devInfo.deviceCode,openCur,devInfo.deviceIp);
                break;
            case 2:
                String[] stopCur = {"2","2","2","2","2","2","2","2"};
                stopCur[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(0);
                stopCur[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
                conPressLightKeylogic(3001,devInfo.deviceCode,stopCur,devInfo.deviceIp);
                break;
            case 3:
                String[] closeCur = {"2","2","2","2","2","2","2","2"};
                closeCur[Integer.parseInt(devInfo.deviceRouteIndex)-1] = String.valueOf(1);
                closeCur[Integer.parseInt(devInfo.deviceRouteIndex)] = String.valueOf(0);
                conPressLightKeylogic(3001,devInfo.deviceCode,closeCur,devInfo.deviceIp);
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
        // Any key code other than 1 to 3 leaves doyaCurCode as an empty string.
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
            // The same code is passed as both connectDev and device_did_value, so sendDoyaCmd
            // builds controlData from these code bytes.
            sendDoyaCmd(3002, application.netHost, application.netRemoteport, application.hostport, zk, null, null,doyaCurCode, doyaCurCode);
        } else {
            sendDoyaCmd(3002, application.host, application.remoteport, application.hostport, zk, null, null,doyaCurCode, doyaCurCode);
        }
    }

    SearchCameraAdapter cameraAdapter;
    SearchBTAdapter btAdapter;
    private boolean mScanning;
    private Handler robotSearchHandler;
    public DevInfo padBotDev;
    public DevInfo cameraDev;
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public synchronized void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The scan callback arrives off the UI thread, so list and dialog updates are posted
            // to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Scan results are ignored unless a robot device to look for has been set.
                    if (padBotDev != null) {
                        if (!btDevInfos.contains(device)) {
                            btDevInfos.add(device);
                        }

                        // BluetoothDevice.toString returns the MAC address, so this matches the
                        // configured address.
                        if (padBotDev.address != null && String.valueOf(device).contains(padBotDev.address)) {//找到已配置的机器人
                            if(robotSearchHandler != null) {
                                // The pending 4097 timeout is dropped so it cannot fire after a
                                // match.
                                robotSearchHandler.removeMessages(4097);
                            }
                            closeMyProgressDialog();
                            showSearchPadBotResult(btDevInfos, padBotDev);
                            mScanning = false;
                        }
                    }
                }
            });
        }
    };

    public void searchPadBotLogic(DevInfo info) {
        // A second call while scanning stops the scan instead of starting another.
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
                    // The 5000 ms timeout message 4097 is queued before the scan starts, so a
                    // search with no match still ends.
                    robotSearchHandler.sendEmptyMessageDelayed(4097, 5000);
                    BluetoothService.getInstance().bluetoothAdapter.startLeScan(mLeScanCallback);
                }
            }.start();



        }
    }

    ArrayList<BluetoothDevice> btDevInfos = new ArrayList<BluetoothDevice>();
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
                // The chosen robot's name and address are saved and marked studied before
                // connecting. The control screen opens only if connect returns true.
                BluetoothDevice bt = infos.get(position);
                dev.deviceName = bt.getName();
                dev.address = bt.getAddress();
                dev.deviceStudyStatus = "Y";
                DBManager.getInstance().updatePadBotConfig(dev);
                mOtherAdapter.notifyDataSetChanged();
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
        // Width is 80% of the stored screen width, so 1080 px gives 864; height is fixed at 300
        // dp.
        dialog.setContentView(view, new ViewGroup.LayoutParams((int) (SystemPreference.getInt(ctx,"screenWidth") * 0.8), DensityUtil.dip2px(ctx, 300)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 发送doya指令及处理
     */
    public void sendDoyaCmd(int wwhat, final String host, final int sendport,final  int localport, ZK zk, String innerAdress, String outerAdress, String connectDev, String device_did_value) {
        byte frontcmd[] = {1,1,0,0,5,(byte)255,37,(byte)128,0,8,0};

        // When connectType is 4098, the last header byte becomes 0x32 and the serial-number bytes
        // are then written from index 9. The header has 11 bytes, so the serial number can be at
        // most 2 bytes, and a 2-byte one overwrites the 0x32 just written.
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

        byte[] data = {1, 80, 1, 1, 0, 0, (byte) 94};
        byte[] controlData = {1, 80, 1, 1, 0, 0, (byte) 94};
        byte[] enming;
        if (!TextUtils.isEmpty(connectDev)) {//发送指令
            Logg.d("RoomDevActivity","send cmd");
            byte [] tempData;
            if (!TextUtils.isEmpty(device_did_value)) {
                tempData = BoniApplication.hexStringToBytes(device_did_value);
                // The CRC is taken over the code bytes alone, before they are placed in the
                // template.
                int crc = CRC16.calcCrc16(tempData);
                String hexString = Integer.toHexString(crc);
                // CRC hex is left-padded to four digits so hexStringToBytes yields two bytes;
                // 0x3A7 becomes "03a7", giving bytes 0x03 and 0xA7.
                if (hexString.length() ==3){
                    hexString = "0"+hexString;
                }else if (hexString.length() ==2){
                    hexString = "00"+hexString;
                }
                Logg.d("RoomDevActivity", "hexString = " + hexString);
                byte[] crcData = BoniApplication.hexStringToBytes(hexString);
                Logg.d("RoomDevActivity", "crcData.length = " + crcData.length);
                // The hex code is copied over the start of the 7-byte template, so it must be at
                // most 7 bytes. A 10-digit code such as "5500000301" fills indices 0 to 4, and the
                // CRC then overwrites indices 5 and 6.
                System.arraycopy(tempData, 0, controlData, 0, tempData.length);
                // The CRC goes in low byte first: crcData[1] lands at index 5 and crcData[0] at
                // index 6. For 0x03A7 that gives controlData[5]=0xA7 and controlData[6]=0x03.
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
        // Frame layout: the 11-byte header, then the encrypted length as a short, then the
        // encrypted payload.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);
        byte[] bytes = ZK.byteMerger3(frontcmd, minglen, enming);
        final byte[] send_imsi = zk.getSendBytes(bytes,bytes.length);
        Logg.e("RoomDevActivity", " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
        // Sending and checking the reply run on a worker thread; the outcome reaches the UI only
        // through handler message 0.
        new Thread() {
            @Override
            public void run() {
                Logg.e("RoomDevActivity","before send ----------");
                sendPhoneReq(send_imsi, host, sendport, localport, "6f");
                Logg.e("RoomDevActivity",recstr+"----------");
                if (RoomDevActivity.this.recstr != null) {
                    // recstr is read only after sendPhoneReq returns. Hex characters 10 to 11 (the
                    // sixth byte) must equal the expected "6f". A mismatch, or no reply at all,
                    // sends message 0, and the reply needs at least 12 characters.
                    String realcmd = recstr.substring(10, 12);
                    if (!realcmd.equalsIgnoreCase("6f")) {
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();


    }


    /**
     * Calendar.getTimeInMillis is already epoch time, so subtracting both offsets shifts the
     * result by the local offset. In UTC+8 it returns 28,800,000 ms less than
     * System.currentTimeMillis().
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
        // Route 0 with storage 0 gives 201, and route 1 with storage 2 gives 200+2*2*3-1 = 211.
        int i = 200 + (deviceRouteIndex + 1) * 2 * (deviceStorageIndex + 1) - 1;
        return i;
    }

    /**
     * 按键事件广播指令
     */
    public int cmdNum(int deviceRouteIndex, int deviceStorageIndex) {
        // Route 0 with storage 0 gives 513, and route 1 with storage 2 gives 523.
        int i = 512 + (deviceRouteIndex + 1) * 2 * (deviceStorageIndex + 1) - 1;
        return i;
    }

    /**
     * 调光按键
     */
    public int tiaoguangCmdNum(int deviceRouteIndex, int deviceStorageIndex) {
        // Step of 11 per unit of the product: route 0 with storage 0 gives 1110, and route 1 with
        // storage 0 gives 1121.
        int i = 1100 + (deviceRouteIndex + 1) * 11 * (deviceStorageIndex + 1) - 1;
        return i;
    }

    /*************485指令*******************/
    public int cmd485Num(int deviceRouteIndex, int deviceStorageIndex) {
        // Same formula as the dimmer keys with base 1500: route 0 with storage 0 gives 1510.
        int i = 1500 + (deviceRouteIndex + 1) * 11 * (deviceStorageIndex + 1) - 1;
        return i;
    }


    private boolean isExpanded = true;
    ArrayList<CameraInfo> searchInfos = new ArrayList<>();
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

                // Status stays 9 only if both create and open succeed. A negative create handle
                // gives 20, and a negative open result gives 21.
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

    ZendeNiaListAdapter mZendeNiaAdapter;
    ArrayList<DevInfo> mBlueCameraInfos;
    ArrayList<DevInfo> mRoomDevOtherInfos;
    DevAdapter mOtherAdapter;
    XmCameraDevice xmCameraDevice;
    @Override
    protected void onResumeFragments() {
        // The camera is resumed before the superclass resumes its fragments.
        xmCameraDevice.onResumeInCamera();
        super.onResumeFragments();
    }

    class StartPPPPThread implements Runnable {

        @Override
        public void run() {
            // Exceptions from StartCameraPPPP are swallowed, so a failed start leaves no trace
            // here.
            try {
                StartCameraPPPP();
            } catch (Exception e) {

            }
        }
    }

    MyRender myRender;

    private class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // The renderer is attached before the stream starts.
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

    protected CameraManager cameraManager;
    private ImageLoader imageLoader;

    @Override
    public void onGetParamsEvent(long id, long param, String data) {

    }

    @Override
    public void onSetParamsEvent(long id, long param, int result) {

    }

    @Override
    public void onCameraStatusChangeEvent(final long camHandler, final int status) {
        Logg.d("RoomDevActivity", "=====onCameraStatusChangeEvent===== "+camHandler +" , "+ status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first camera whose handle matches is updated.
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
        DevInfo camera = cameraManager.getCamera(camHandler);
        // decodeByteArray returns null when the bytes do not decode, so a null bitmap can be
        // cached.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, imgSize);
        // The snapshot is cached only for a known camera with a non-empty DID, but the list is
        // refreshed either way.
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
        // The first sighting of a camera is only recorded. A repeat (by equals) copies its data
        // into cameraDev and sends message 40001 with cameraDev, which may be null.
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
            msg.what = 40001;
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
    private class MyHandler extends CommonHandler {
    }
}

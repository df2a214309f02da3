/*
 * Drives the XM camera panel on a room screen. It keeps the room's camera entries in a list, finds
 * the panel views in initCameraView, and wires click, long-click and touch handlers in
 * initCameraData, which needs initCameraView done and at least one entry added. Tapping the power
 * area flips isCameraRunning, and invalidateCameraView then starts or stops live video in the
 * FunVideoView. Tapping the scan area asks FunSupport for a LAN device list;
 * onLanDeviceListChanged then binds the first unsaved serial to an entry that lacks one and saves
 * it. A touch-up on the video opens a separate play screen for that serial.
 */
package com.elneria.tfzniot.utils.devs;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.FunSupport;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.OnAddSubDeviceResultListener;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.OnFunDeviceListener;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunLoginType;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.widget.FunVideoView;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.activity.control.RoomDevActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ToolUtil;
import com.elneria.tfzniot.utils.db.DBManager;
import com.lib.FunSDK;
import com.lib.MsgContent;

import pellerio.funsdkdemo.devices.XmCameraPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class XmCameraDevice implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, View.OnTouchListener, OnAddSubDeviceResultListener, OnFunDeviceListener{

    /**
     * Camera entries for this room. The panel's name, icon and handlers come from entry 0; the
     * other entries matter only to the toggle in showHideCameraLogic and the serial checks in
     * onLanDeviceListChanged.
     */
    List<DevInfo> mXmCameraInfos = new ArrayList<>();
    //所有摄像头设备布局
    LinearLayout cameraLayout;
    //摄像头视频层
    RelativeLayout cameraTopLayout;
    //设备名称显示
    TextView devName;
    //设备图标
    ImageView devImg;
    //设备开关指示灯
    ImageView devPower;
    //设备开关布局
    LinearLayout powerLayout;
    //扫描布局
    LinearLayout studyLayout;
    //展开隐藏布局
    TextView showHideText;
    //播放窗口
    FunVideoView funVideoView;
    //视频容器
    LinearLayout videoContainer;
    RoomDevActivity roomActivity;
    BoniApplication application;

    /**
     * Sets up the FunSupport singleton with the application context, selects local login, and
     * registers this object for device callbacks such as onLanDeviceListChanged. No views are
     * looked up here, so initCameraView must run before any method that touches a view.
     */
    public XmCameraDevice(RoomDevActivity roomDevActivity, BoniApplication application) {
        this.roomActivity = roomDevActivity;
        this.application = application;
        FunSupport.getInstance().init(application);
        // 使用本地登录类型
        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
        FunSupport.getInstance().registerOnFunDeviceListener(this);
    }

    /**
     * 添加摄像头设备
     * @param devInfo
     */
    public void add(DevInfo devInfo) {
        mXmCameraInfos.add(devInfo);
    }

    /**
     * 移除摄像头设备
     * @param devInfo
     */
    public void remove(DevInfo devInfo) {
        // An entry matches on an equal deviceId or, when the given entry has a serial, an equal
        // strDid. Only the first match is removed, and the break ends the loop before the fixed
        // length could index past the shortened list.
        int length = mXmCameraInfos.size();
        for (int i = 0; i < length; i++) {
            DevInfo temp = mXmCameraInfos.get(i);
            boolean isSame = devInfo.deviceId == temp.deviceId || (devInfo.strDid!=null&&devInfo.strDid.equals(temp.strDid));
            if(isSame){
                mXmCameraInfos.remove(i);
                break;
            }
        }
    }

    /**
     * 移除摄像头布局
     */
    public void layoutDisappear() {
        cameraLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化摄像头视图
     */
    public void initCameraView() {
        // Each lookup searches the room activity's current content view, so the activity's layout
        // must be set first. Every later method reads these fields.
        cameraLayout = (LinearLayout) roomActivity.findViewById(R.id.camera_xm_layout);
        cameraTopLayout = (RelativeLayout)roomActivity.findViewById(R.id.camera_xm_top);
        devName = (TextView)roomActivity.findViewById(R.id.device_xm_name);
        devImg = (ImageView) roomActivity.findViewById(R.id.ic_xm_dev);
        devPower = (ImageView) roomActivity.findViewById(R.id.ic_power);
        powerLayout = (LinearLayout) roomActivity.findViewById(R.id.power_xm_layout);
        studyLayout = (LinearLayout)roomActivity.findViewById(R.id.study_xm_layout);
        showHideText = (TextView) roomActivity.findViewById(R.id.show_xm_hide_text);
        funVideoView = (FunVideoView) roomActivity.findViewById(R.id.funVideoView);
        videoContainer = (LinearLayout) roomActivity.findViewById(R.id.video_view_container);
    }


    /**
     * 修改设备名称显示
     * @param name
     */
    public void changeName(String name) {
        devName.setText(name);
    }

    private void jumpToPlayPage(DevInfo rInfo){
        // The inline preview is stopped before the play screen starts. The serial travels as the
        // FUN_DEVICE_SN extra, and NEW_TASK is added because the intent is built with the
        // application context.
        funVideoView.stopPlayback();
        Intent intent = new Intent();
        intent.setClass(roomActivity.getApplicationContext(), XmCameraPlayActivity.class);
        intent.putExtra("FUN_DEVICE_SN", rInfo.strDid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        roomActivity.startActivity(intent);
    }

    /**
     * 初始化摄像头数据
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initCameraData() {
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        cameraLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Entry 0 is read at click time. The reinsertion at the same index in
                // onLanDeviceListChanged keeps this the same entry after a search.
                roomActivity.showEditDialog(mXmCameraInfos.get(0));
                return true;
            }
        });

        // Needs a non-empty list, because get(0) throws IndexOutOfBoundsException otherwise. The
        // final local is captured by the touch handler below.
        final DevInfo info = mXmCameraInfos.get(0);

        //设置设备名称
        devName.setText(info.deviceName);

        // A result of 0 or less means no drawable matched the icon name, and the image keeps its
        // current background.
        int drawableId = ToolUtil.getDrawableIdByName(info.deviceIcon);
        if(drawableId > 0) {
            devImg.setBackgroundResource(drawableId);
        }

        // 设置电源开关点击事件
        addListener(info);

        //添加能学习的点击事件
        addStudyListener(info);

        // 根据设备状态来更改开关图标
        invalidateCameraView(info);

        funVideoView.setOnCompletionListener(this);
        funVideoView.setOnErrorListener(this);
        funVideoView.setOnInfoListener(this);
        funVideoView.setOnPreparedListener(this);
        // Only ACTION_UP opens the play page, so one tap opens it once rather than on both down
        // and up. Returning true consumes every event, which keeps the later events of the gesture
        // coming to this listener.
        funVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        jumpToPlayPage(info);
                        break;
                }
                view.performClick();
                return true;
            }
        });

        //添加摄像头布局
        cameraLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置电源开关点击事件
     * @param info 开关信息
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
     * 设置扫描点击事件
     * @param info 设备信息
     */
    private void addStudyListener(final DevInfo info) {
        studyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning runs only for the dev_Camera_xm type; a tap on any other type does
                // nothing.
                if("dev_Camera_xm".equals(info.deviceType)){
                    searchCameraLogic(info);
                }
            }
        });
    }

    /**
     * 自动搜索摄像头设备
     * @param info
     */
    private void searchCameraLogic(DevInfo info){
        // The dialog is closed in onLanDeviceListChanged or onPrepared. The search result itself
        // arrives through the OnFunDeviceListener registered in the constructor.
        showProgressDialog("正在搜索");
        FunSupport.getInstance().registerOnAddSubDeviceResultListener(
                this);
        // 启动查询
        FunSupport.getInstance().requestLanDeviceList();
    }

    /**
     * 房间恢复时重新初始化摄像头状态
     */
    public void onResumeInCamera() {
        // The null and size checks make this do nothing before any camera has been added.
        if(mXmCameraInfos != null && mXmCameraInfos.size() > 0) {
            invalidateCameraView(mXmCameraInfos.get(0));
        }
    }

    /**
     * 根据设备状态来处理相应的图标及摄像头的打开与关闭
     * @param info
     */
    private void invalidateCameraView(DevInfo info){
        // There are three states. Study status N shows only the scan area. Any other status shows
        // the power area and plays or hides the video according to isCameraRunning. A type other
        // than dev_Camera_xm hides both areas. The bind in onLanDeviceListChanged sets the status
        // to Y.
        if("dev_Camera_xm".equals(info.deviceType)){
            if("N".equals(info.deviceStudyStatus)){
                studyLayout.setVisibility(View.VISIBLE);
                powerLayout.setVisibility(View.GONE);
            }else {
                studyLayout.setVisibility(View.GONE);
                powerLayout.setVisibility(View.VISIBLE);
                if (info.isCameraRunning) {
                    try {
                        // Playback starts only when the view is not already playing, so repeated
                        // refreshes such as onResumeInCamera do not restart the stream. The local
                        // password is set for the serial before setRealDevice is called.
                        if(!funVideoView.isPlaying()) {
                            //打开摄像头
                            FunSDK.DevSetLocalPwd(info.strDid, "admin", "");
                            funVideoView.setRealDevice(info.strDid, 0);
                        }
                        videoContainer.setVisibility(View.VISIBLE);
                        showHideText.setText("收起");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    try {
                        //关闭摄像头
                        videoContainer.setVisibility(View.GONE);
                        showHideText.setText("展开");
                        funVideoView.stopPlayback();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else {
            powerLayout.setVisibility(View.GONE);
            studyLayout.setVisibility(View.GONE);
        }
    }

    private void showHideCamera(DevInfo currentDev){
        // When the pattern is 8194 and the application is not verified, switching a stopped camera
        // on goes to the login screen instead. Switching a running camera off is never sent there,
        // because the condition needs isCameraRunning to be false.
        int connectPattern = SystemPreference.getInt(roomActivity.getApplicationContext(), Constants.getInstance().CONNECT_PATTERN);
        //局域网模式下
        if (!currentDev.isCameraRunning && connectPattern == 8194 && !application.isVerified) {
            roomActivity.toLogin(currentDev);
        }else {
            showHideCameraLogic(currentDev);
        }
    }

    /**
     * 显示收起摄像头处理逻辑
     */
    private void showHideCameraLogic(DevInfo currentDev){
        // Every entry with a different deviceId is marked stopped before the flip, so only entries
        // that share currentDev's deviceId can still be running afterwards. Only currentDev's view
        // is refreshed.
        for (DevInfo info : mXmCameraInfos) {
            if(info.deviceId != currentDev.deviceId)
                info.isCameraRunning = false;
        }
        currentDev.isCameraRunning = !currentDev.isCameraRunning;
        invalidateCameraView(currentDev);
    }

    /*
     *******************MediaPlayer.OnCompletionListener 监听事件********************
     */

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    /*
     *******************MediaPlayer.OnErrorListener 监听事件*******************
     */

    @Override//播放错误监听事件
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Under the MediaPlayer listener contract, returning false means the error was not
        // handled, which lets the completion callback follow.
        roomActivity.showRightPopToast(roomActivity.topLayout, "连接设备失败", Color.RED);
        return false;
    }
    /*
     ************************MediaPlayer.OnInfoListener*******************
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        // Every info event is reported as handled and otherwise ignored.
        return true;
    }

    /*
     ************************MediaPlayer.OnPreparedListener*******************
     */
    @Override//播放器监听设备
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Closes the search dialog, if one is open, once the stream is prepared.
        closeProgressDialog();
    }

    /*
     *******************View.OnTouchListener 监听事件*******************
     */

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * 自动搜索摄像头设备数据处理
     */

    @Override
    public void onAddSubDeviceFailed(FunDevice funDevice, MsgContent msgContent) {
        // Only the message text is logged; the list and the panel are not changed.
        Log.e("=====search device fall", msgContent.str);
    }

    @Override
    public void onAddSubDeviceSuccess(FunDevice funDevice, MsgContent msgContent) {
        Log.e("==search device success", msgContent.str);
    }

    /**
     * Holds the last LAN result. onLanDeviceListChanged prunes it in place.
     */
    private List<FunDevice> findedFunDevice;

    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer integer) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer integer) {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    public void onLanDeviceListChanged() {
        closeProgressDialog();
        // The list is pruned in place below, so serials that are already saved are never counted
        // as new.
        findedFunDevice = FunSupport.getInstance().getLanDeviceList();
        if(findedFunDevice!=null&&findedFunDevice.size()>0){
            // Only non-empty serials are collected, so entries still waiting for a serial match
            // nothing.
            List<String> savedSnList = new ArrayList<>();
            for(DevInfo tempInfo : mXmCameraInfos){
                if(tempInfo.strDid != null&&!"".equals(tempInfo.strDid)) {
                    savedSnList.add(tempInfo.strDid);
                }
            }

            int i = 0;
            int length = findedFunDevice.size();
            // After a removal, i and length both step back, so the element that shifted into slot
            // i is checked next. Example: with A, B, C where B is saved, at i=1 B is removed,
            // length becomes 2, i returns to 1 after the increment, and C at index 1 is checked.
            while (i < length){
                FunDevice tempFunDevice = findedFunDevice.get(i);
                if(savedSnList.contains(tempFunDevice.devSn)){
                    findedFunDevice.remove(i);
                    i--;
                    length--;
                }
                i++;
            }

            //如果扫描到新的摄像头，将其加入列表
            if(findedFunDevice!=null && findedFunDevice.size()>0){
                //摄像头
                FunDevice funDevice = findedFunDevice.get(0);
                // Only the first new device is bound per search. It goes to the first entry whose
                // serial is null or empty; any further new devices wait for a later scan.
                DevInfo devInfo = null;
                int boundIndex = -1;
                int length1 = mXmCameraInfos.size();
                for(int k=0; k<length1; k++){
                    DevInfo tempDev = mXmCameraInfos.get(k);
                    if(tempDev.strDid==null || "".equals(tempDev.strDid)){
                        devInfo = tempDev;
                        devInfo.strDid = funDevice.devSn;
                        // The bound entry is taken out here and put back at the same index below, so
                        // entry 0, which onResumeInCamera and the long-click use, stays the same after
                        // a search.
                        boundIndex = k;
                        mXmCameraInfos.remove(k);
                        break;
                    }
                }

                // No entry waits for a serial (every room screen's XmCameraDevice hears the search,
                // also one with no unbound XM camera): there is nothing to bind here.
                if (devInfo == null) {
                    return;
                }
                // Setting Y moves the panel from the scan area to the power area in
                // invalidateCameraView. The entry is written to the database before it goes back
                // into the list.
                devInfo.deviceStudyStatus = "Y";

                DBManager.getInstance().updateCameraConfig(devInfo);
                roomActivity.showRightPopToast(roomActivity.topLayout, "添加摄像头成功", Color.RED);

                //添加进来，并更新UI组件
                mXmCameraInfos.add(boundIndex, devInfo);
                invalidateCameraView(devInfo);
            }else {
                // Devices were found, but every one of them carries a serial already saved in this
                // room.
                roomActivity.showRightPopToast(roomActivity.topLayout, "找不到新设备", Color.RED);
            }
        }else {
            // The LAN list was null or empty.
            roomActivity.showRightPopToast(roomActivity.topLayout, "找不到设备", Color.RED);
        }
    }

    /**
     * 进度条弹窗
     */
    private ProgressDialog pdDialog = null;
    public void showProgressDialog(String msg) {
        // The dialog is indeterminate and can be cancelled with back, but not by touching outside
        // it.
        pdDialog = ProgressDialog.show(roomActivity, "", msg, true, true);
        pdDialog.setCanceledOnTouchOutside(false);
    }

    public void closeProgressDialog() {
        // Because of the null check, a second call does nothing. Both onLanDeviceListChanged and
        // onPrepared call this method.
        if (pdDialog != null) {
            pdDialog.dismiss();
            pdDialog = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Stops playback when the object is finalized; the garbage collector decides when this
        // runs, if it runs at all.
        funVideoView.stopPlayback();
    }
}

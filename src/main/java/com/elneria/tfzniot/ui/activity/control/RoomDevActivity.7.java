package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.CameraDevInfo;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.UdpBackBean;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.adapter.DevAdapter;
import com.elneria.tfzniot.ui.adapter.SearchCameraAdapter;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ToolUtil;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hsl.p2pipcam.nativecaller.BridgeService;
import hsl.p2pipcam.nativecaller.DeviceSDK;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.NativeCaller;
import hsl.p2pipcam.nativecaller.PlayListener;
import hsl.p2pipcam.nativecaller.SystemValue;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("NewApi") public class RoomDevActivity extends BaseActivity implements PlayListener,
      MyRender.RenderListener, DeviceStatusListener, CameraEventListener {
   /**
    * 灯列表
    */
   ListView mLightList;
   /**
    * 其它设备列表
    */
   ListView mOtherList;
   /**
    * 传感器列表
    */
   GridView mSensorList;
   /**
    * 灯列表数据
    */
   ArrayList<DevInfo>     mRoomDevLightInfos;
   /**
    * 其他设备列表数据
    */
   ArrayList<DevInfo>     mRoomDevOtherInfos;
   /**
    * 摄像机列表数据
    */
   ArrayList<DevInfo>     mRoomDevCameraInfos;
   /**
    * 传感器列表数据
    */
   ArrayList<DevInfo>     mRoomDevSensorInfos;
   /**
    * 其它设备适配器
    */
   DevAdapter mOtherAdapter;
   
   private LinearLayout cameraLayout;                              //  显示监控视频的容器
   public  TextView     showHideText;                              //  「展开」「收起」文字
   private boolean      isExpanded;                                //  监控是否显示（是否展开）
   private boolean      isPTZPrompt;                               //  云台操作提示
   public  DevInfo      cameraDev;
   public  GLSurfaceView  myGlSurfaceView;
   MyRender myRender;
   private Handler      PPPPMsgHandler;
   DevInfo currentCameraDev;

    /**
     * 摄像机适配器
     */
    SearchCameraAdapter cameraAdapter;
    /**
     * 搜索到的摄像机信息
     */
    ArrayList<CameraInfo> searchInfos;
    String strDID;
    String strName;
   
   private class LoadTask extends AsyncTask<Void, Void, Void> {
      @Override
      protected Void doInBackground(Void... params) {
         NativeCaller.SetRender(application.userId, myRender);
         NativeCaller.StartStream(application.userId, 10, 1);
         
         try {
            JSONObject jsonobj1 = new JSONObject();
            jsonobj1.put("param", 13);
            jsonobj1.put("value", 1024);
            NativeCaller.SetParam(application.userId, 8230, jsonobj1.toString());

            JSONObject jsonobj2 = new JSONObject();
            jsonobj2.put("param", 6);
            jsonobj2.put("value", 15);
            NativeCaller.SetParam(application.userId, 8230, jsonobj2.toString());
         } catch (Exception e) {
            e.printStackTrace();
         }

         return null;
      }
   }
   
   
  public void showOpenWifiLockConfirmDialog(final DevInfo info) {
      View view = LayoutInflater.from(RoomDevActivity.this).inflate(R.layout.com_pwd_dialog, null);
      TextView titleText = (TextView) view.findViewById(R.id.title);
      final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
      titleText.setText("无线门锁");
      Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
      cancelBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            closeDialog();
         }
      });
      Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
      confirmBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!StringUtils.isEmpty(application.dev_key)) {
               try {
                  ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                  String pwd = zkInfo.zkPwd;
                  if (StringUtils.isEmpty(pwd)) {
                     pwd = Des3.encode("123456");
                  }
                  if (pwd.equals(Des3.encode(pwdEdit.getText().toString()))) {
                     closeDialog();
                     if (Constants.getInstance().connectType == 4098) {
                     ApiClient.wifiLock(info, handler, 1024, application.netHost, application.netRemoteport, application.hostport, zk, info.deviceCode, "01");
                  } else {
                     ApiClient.wifiLock(info, handler, 1024, application.host, application.remoteport, application.hostport, zk, info.deviceCode, "01");
                  }
                     
                  } else {
                     CommonUtil.showToast(ctx, "密码输入有误", Color.GREEN);
                  }
               } catch (Exception e) {
               }
            }
         }
      });

      dialog = new Dialog(this, R.style.dialog);
      int screenWidth = SystemPreference.getInt(ctx, "screenWidth");
      int height = DensityUtil.dip2px(ctx, 200);
      int width = (int) ((double) screenWidth * 0.8);
      dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
  }


   private void invalidateHeight() {
      //  注意：上面用的是 GridView，下面用的是 ListView。

      //  传感器（如果存在）的间隔是10dip
      LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mSensorList.getLayoutParams();
      //  传感器，每4条是一组
      lp1.height = DensityUtil.dip2px(ctx, 120) * ((mRoomDevSensorInfos.size()-1)/4+1) + DensityUtil.dip2px(ctx, 10) * 2;   //  上下各有10的空白
      mSensorList.setLayoutParams(lp1);
      
      LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mLightList.getLayoutParams();
      lp2.height = DensityUtil.dip2px(ctx, 60) * mRoomDevLightInfos.size();
      mLightList.setLayoutParams(lp2);
      
      LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mOtherList.getLayoutParams();
      lp3.height = DensityUtil.dip2px(ctx, 60) * mRoomDevOtherInfos.size();
      mOtherList.setLayoutParams(lp3);
   }
   
   public void searchCameraLogic(DevInfo info) {
      showProgressDialog("正在搜索");
      searchInfos.clear();
      cameraDev = info;
      new Thread() {
         @Override
            public void run() {
                DeviceSDK.searchDevice();
            }
        }.start();
  }
   
   public void CallBack_SearchDevice(String result) { //  摄像机搜索回调
      Gson gson = new GsonBuilder().create();
      CameraDevInfo cdevInfo = gson.fromJson(result, CameraDevInfo.class);
      CameraInfo camera = new CameraInfo(cdevInfo.Mac, cdevInfo.DeviceName,
            cdevInfo.DeviceID, cdevInfo.IP, cdevInfo.Port);
      if (searchInfos.contains(camera)) {
         if(cameraDev!=null) {
            cameraDev.strDid = camera.strDid;
            cameraDev.port = camera.port;
         }

         Message msg = Message.obtain();
         msg.obj = cameraDev;
         msg.what = 20002;
         handler.sendMessage(msg);
      } else {
         searchInfos.add(camera);
      }

   }
   
   private void showSearchResult(final ArrayList<CameraInfo> infos, final DevInfo dev) {
      View view = LayoutInflater.from(RoomDevActivity.this).inflate(R.layout.search_camera_result_dialog, null);
      TextView titleText = (TextView) view.findViewById(R.id.title);
      titleText.setText("搜索到的设备");
      ListView listview = (ListView) view.findViewById(R.id.camera_list);
      cameraAdapter = new SearchCameraAdapter(ctx, infos);
      listview.setAdapter(cameraAdapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            closeDialog();
            final CameraInfo camera = infos.get(position);
            
            dev.deviceName = camera.strName;
            dev.deviceIp = camera.strIP;
            dev.port = camera.port;
            dev.strDid = camera.strDid;
            dev.deviceStudyStatus = "Y";
            DBManager.getInstance().updateCameraConfig(dev);
            
            invalidateCameraView(dev);
            
            SystemValue.deviceName = "admin";
            SystemValue.deviceId = camera.strDid;
            SystemValue.devicePass = "";
            
            application.userId = NativeCaller.CreateInstance("admin", "", camera.strIP,
               camera.port, camera.strDid, 1);
            if (application.userId > 0) {
               showProgressDialog("正在连接");
               isExpanded = true;
               dev.isCameraRunning = true;
               new Thread(new StartPPPPThread()).start();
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
      int screenWidth = SystemPreference.getInt(ctx, "screenWidth");
      int height = DensityUtil.dip2px(ctx, 300);
      int width = (int) ((double) screenWidth * 0.8);
      dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
   }
   
   class StartPPPPThread implements Runnable {
      @Override
      public void run() {
         try {
            StartCameraPPPP();
         } catch (Exception e) {
         }
      }
   }
   
   private void StartCameraPPPP() {
      try {
         Thread.sleep(100);
      } catch (Exception e) {
      }

      //  启动设备连接
      int startId = NativeCaller.Start(application.userId);
      Logg.e("SPOON", " startId =" + startId);
   }
   
   private void playActivity() {
      strName = SystemValue.deviceName;
      strDID = SystemValue.deviceId;
      
      View cameraContent = LayoutInflater.from(ctx).inflate(R.layout.camera_content, null);
      myGlSurfaceView = (GLSurfaceView) cameraContent.findViewById(R.id.myhsurfaceview);
      cameraLayout.addView(cameraContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ctx, 200)));
      BridgeService.setPlayListener(this);
      myRender = new MyRender(myGlSurfaceView);
      myRender.setListener(this);
      myGlSurfaceView.setRenderer(myRender);
      
      getCameraParams();
      new LoadTask().execute();
      
      SharedPreferences sharePreferences = getSharedPreferences("ptzcontrol", Context.MODE_PRIVATE);
      isPTZPrompt = sharePreferences.getBoolean("ptzcontrol", false);
      if (!isPTZPrompt) {    //  不再提醒
         SharedPreferences.Editor edit = sharePreferences.edit();
         edit.putBoolean("ptzcontrol", true);
         edit.commit();
      }
   }
   
   private void getCameraParams() {
      NativeCaller.GetParam(application.userId, 8229);
   }
   
   @Override
   protected void onStop() {
      super.onStop();
   }

   private void enterPwdDialog(final DevInfo currentDev) {
      closeDialog();
      View view = LayoutInflater.from(RoomDevActivity.this).inflate(R.layout.com_pwd_dialog, null);
      TextView titleText = (TextView) view.findViewById(R.id.title);
      TextView tipText = (TextView) view.findViewById(R.id.tip);
      final TextView pwdEdit = (TextView) view.findViewById(R.id.pwd_edit);
      titleText.setText("登录密码");
      Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
      cancelBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            closeDialog();
         }
      });
      Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
      confirmBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!StringUtils.isEmpty(pwdEdit.getText().toString())) {
               closeDialog();

               try {
                  DBManager.getInstance().updateZkPwd(application.dev_key, Des3.encode(pwdEdit.getText().toString()));
               } catch (Exception e) {
               }

               toLogin(currentDev);
            }
         }
      });

      dialog = new Dialog(this, R.style.dialog);
      int screenWidth = SystemPreference.getInt(ctx, "screenWidth");
      int height = DensityUtil.dip2px(ctx, 200);
      int width = (int) ((double) screenWidth * 0.8);
      dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
   }
   
   /**
    * 记录主机信息
    */
   private void recordClientInfo(int what) {
      try {
         if (!StringUtils.isEmpty(application.dev_key)) {
            ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
            String pwd = zkInfo.zkPwd;
            if (StringUtils.isEmpty(pwd)) {
               //  默认密码为：123456
               pwd = Des3.encode("123456");
            }
            String tempToken = application.pushToken != null && !"".equals(application.pushToken)
                  ? application.pushToken : "TEMP" + ToolUtil.getDeviceId();
            ApiClient.recordClientInfo(handler, what, Des3.encode(application.dev_key), tempToken, pwd,
                  ToolUtil.getDeviceId(), (Des3.decode(pwd).length() == 6) ? "admin" : "cust",
                  "souxin", Constants.RECORD_CLIENT_INFO);
         }
      } catch (Exception e) {
         closeProgressDialog();
      }
   }

   public void toLogin(DevInfo currentDev) {
      if (StringUtils.isEmpty(application.pushToken)) {
         application.pushToken = SystemPreference.getString(ctx, Constants.getInstance().PUSH_TOKEN);
      }

      ZkInfo zkInfo = DBManager.getInstance().qryZkInfo("Y");
      if (null != zkInfo && !StringUtils.isEmpty(zkInfo.zkId)) {
         showProgressDialog("登录");
         application.host = zkInfo.zkInIp;
         application.dev_key = zkInfo.zkId;
         currentCameraDev = currentDev;
         recordClientInfo(1021);
      }
   }

    private void showHideCameraLogic(DevInfo currentDev) {
       for (DevInfo iDev : mRoomDevCameraInfos) {
          if(iDev.deviceId != currentDev.deviceId) {
             iDev.isCameraRunning = false;
          }
       }
       currentDev.isCameraRunning = !currentDev.isCameraRunning;
       if (currentDev.isCameraRunning) {
          try {
             application.userId = DeviceSDK.createDevice("admin", "", "", 0, currentDev.strDid, 1);

             if (application.userId > 0) {
                showProgressDialog("正在连接");
                isExpanded = true;
                new Thread(new StartPPPPThread()).start();
             }
          } catch (Exception e) {
          }
       } else {
          //  断开并移除监控画面
          isExpanded = false;
          try {
             cameraLayout.removeViewAt(1);
             showHideText.setText("展开");
          } catch (Exception e) {
          }
       }
    }
    
    public void showHideCamera(DevInfo currentDev) {
       int connectPattern = SystemPreference.getInt(ctx, Constants.getInstance().CONNECT_PATTERN);
       if (currentDev.isCameraRunning || connectPattern != 8194 || application.isVerified) {
          showHideCameraLogic(currentDev);
       } else {
          toLogin(currentDev);
       }
    }
   
   public void infraredMoreClickStudyLogic (final DevInfo devInfo) {
         if (!DevInfraredHelper.isAddrGot(devInfo)) {
            showMyProgressDialog("正在获取地址，请稍候。。。");
            DevInfraredHelper.storage(this, devInfo, new DevInfraredHelper.UdpCallbackListener () {
               @Override
               public void success(DevInfo result) {
                  closeMyProgressDialog();
                  result.deviceStudyStatus = "Y";
                  DBManager.getInstance().updateDevConfig(result);
                  for (int i = 0; i < mRoomDevOtherInfos.size(); i++) {
                     DevInfo iDev = mRoomDevOtherInfos.get(i);
                     if (result.deviceId == iDev.deviceId) {
                        mRoomDevOtherInfos.set(i, result);
                     }
                  }
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        mOtherAdapter.notifyDataSetChanged();
                     }
                  });
               }
               @Override
               public void fail(final UdpBackBean backBean) {
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        closeMyProgressDialog();
                        Toast.makeText(RoomDevActivity.this, "获取地址失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                     }
                  });
               }
            });
            return;
         }

         devInfo.deviceStudyStatus = "Y";
         DBManager.getInstance().updateDevConfig(devInfo);
         for (int i = 0; i < mRoomDevOtherInfos.size(); i++) {
            DevInfo iDev = mRoomDevOtherInfos.get(i);
            if (devInfo.deviceId == iDev.deviceId) {
               mRoomDevOtherInfos.set(i, devInfo);
            }
         }
         mOtherAdapter.notifyDataSetChanged();
   }

   public void infraredOneClickStudyLogic (final DevInfo devInfo) {
      if (!DevInfraredHelper.isAddrGot(devInfo)) {
         showMyProgressDialog("正在获取地址，请稍候。。。");
         DevInfraredHelper.storage(this, devInfo, new DevInfraredHelper.UdpCallbackListener () {
            @Override
            public void success(DevInfo result) {
               handleOneClickStudy(result);
            }
            @Override
            public void fail(final UdpBackBean backBean) {
               handler.post(new Runnable() {
                  @Override
                  public void run() {
                     closeMyProgressDialog();
                     Toast.makeText(RoomDevActivity.this, "获取地址失败，" + backBean.resultCode + ":" + backBean.resultMess, Toast.LENGTH_LONG).show();
                  }
               });
            }
         });
         return;
      }

      handleOneClickStudy(devInfo);
   }

   @Override
   public void initComplete(int size, int width, int height) {

   }

   @Override
   public void receiveDeviceStatus(long userId, int status) {
      Logg.e("SPOON", "receiveDeviceStatus===" + status);
      if (application.userId == userId) {
         Message msg = PPPPMsgHandler.obtainMessage(0, status, 0);
         PPPPMsgHandler.sendMessage(msg);
      }
   }

   @Override
   public void callBackVideoData(long userId, byte[] videobuf, int h264Data, int length) {

   }

   @Override
   public void callBackAudioData(long userId, byte[] pcm, int length) {

   }

   @Override
   public void takePicture(byte[] buffer, int width, int height) {

   }

   @Override
   public void cameraGetParamsResult(long userId, String result) {

   }

   @Override
   public void smartAlarmCodeGetParamsResult(long userId, String result) {

   }

   @Override
   public void smartAlarmNotify(long userId, String result) {

   }
}

/*
 * Lets the user pick one device type for a room, give it a name and store it. initView sets the
 * layout and handler, then initData reads the room from the launch extras and fills five grids
 * (lights, infrared/custom, sensors, scenes, others) with DevInfo templates. Each grid's click
 * handler keeps exactly one template marked chosen across all five lists, records it in
 * curSelectedDev and copies its default name into the name field. toSaveDev either saves straight
 * away or defers to a picker activity (finished in onActivityResult) or an address dialog. Every
 * save path stores the device when roomId > -1, then either broadcasts it or raises the room's
 * device count, and finishes.
 */
package com.al.elneria.ui.activity.control;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.al.elneria.R;
import com.al.elneria.models.DevInfo;
import com.al.elneria.models.RoomInfo;
import com.al.elneria.ui.activity.BaseActivity;
import com.al.elneria.ui.adapter.AddDevAdapter;
import com.al.elneria.utils.DensityUtil;
import com.al.elneria.utils.StringUtils;
import com.al.elneria.utils.SystemPreference;
import com.al.elneria.utils.db.DBManager;

import java.util.ArrayList;

/**添加设备
 * @ClassName: AddDevActivity
 */
public class AddDevActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * 中央空调（日立、大金共用）
	 */
	public final  static int CAC_REQ = 0x1001;
	
	/**
	 * 地暖对象
	 */
	public final static int DEV_WARM_REQ = 0x1002;
	
	/**
	 * 温控器
	 */
	public final static int DEV_YLTEMP_REQ = 0x1003;
	
	/**
	 * 海林地暖
	 */
	public final static int DEV_WARM_HL_REQ = 0x1004;
	
	/**
	 * 兰舍新风
	 */
	public final static int DEV_LAN_SHE_WIND_REQ = 0x1005;
	
	/**
	 * 美的空调
	 */
	public final static int CAC_MEDIA_REQ = 0x1006;
	
	/**
	 *结果码
	 */
	public final static int RESULT_CODE = 10001;
	
	/**
	 * Name input; a grid click fills it with the template's default name, and toSaveDev reads it
	 * back as the final device name.
	 */
	EditText devNameText;
	
	/**
	 * Anchor view for the popup toasts shown by toSaveDev.
	 */
	View topLayout;
	
	/**
	 * 设备列表
	 */
	ArrayList<DevInfo> mDevList;
	
	private AddDevAdapter mAdapter;
	/**
	 * 自定义列表
	 */
	ArrayList<DevInfo> mRcList;
	
	private AddDevAdapter mRcAdapter;
	/**
	 * 传感器列表
	 */
	ArrayList<DevInfo> mSensorList;
	
	AddDevAdapter mSensorAdapter;
	
	/**
	 *场景 
	 */
	ArrayList<DevInfo> mSceneList;
	
	AddDevAdapter mSceneAdapter;
	/**
	 * 其他
	 */
	ArrayList<DevInfo> mOtherList;
	
	AddDevAdapter mOtherAdapter;
	
	/**
	 * Int extra "tag" from the launching intent; the value 20001 makes every save path broadcast
	 * the new device instead of updating the room's device count.
	 */
	int fromTag;
	
	/**
	 * Room from the "room" extra; its roomId and roomIrIndex go into every template, and its
	 * roomDevCount is the base for the count update after a save.
	 */
	RoomInfo currentRoomInfo;
	
	/**
	 * The template chosen last in any of the five grids, or null before the first click;
	 * toSaveDev, the address dialog and onActivityResult all complete and save this same object.
	 */
	DevInfo curSelectedDev;
	
	/**
	 * 是否有中继器
	 */
	boolean isHaveZJT = false;
	
	/**
	 * 中继器对象
	 */
	DevInfo devZJT = null;
	
	@Override
	public void initView() {
		setContentView(R.layout.add_dev);
		// The handler is created here, before initData runs, so it exists once the grids are
		// built.
		handler = new MyHandler();
		devNameText = (EditText)findViewById(R.id.dev_name_text);
		topLayout = findViewById(R.id.top_rlayout);
	}
    
	/**
	 * 计算校验和
	 */
   public static String makeChecksum(String data)  
    {
        // Empty input gives an empty string and skips the summing loop.
        if (StringUtils.isEmpty(data))  
        {  
            return "";  
        }  
        // Sums the input two characters at a time, reading each pair as one hex byte, so the input
        // must hold an even number of hex digits.
        int total = 0;  
        int len = data.length();  
        int num = 0;  
        while (num < len)  
        {  
           String   s = data.substring(num, num + 2); 
           System.out.println(s);
           // Example: "0A0B" gives 0x0A + 0x0B = 21.
           total = total + Integer.parseInt(s, 16);  
            num = num + 2;  
        }  
        /** 
         * 用256求余最大是255，即16进制的FF 
         */  
        int mod = total % 256;  
        // toHexString drops leading zeros, so the padding below keeps the result two digits wide:
        // 21 is "15", while 10 would become "a" and is padded to "0a".
        String hex = Integer.toHexString(mod);  
        len = hex.length();  
        if (len < 2)  
        {  
            hex = "0" + hex;  
        }  
        return hex;  
    } 
	
	@Override
	public void initData() {
		// The extras are read before the grids are built because every template below uses
		// currentRoomInfo.
		Bundle bundle = getIntent().getExtras();
		if(null != bundle){
			currentRoomInfo = (RoomInfo) bundle.getSerializable("room");
			isHaveZJT = bundle.getBoolean("isHaveZJT");
			devZJT = (DevInfo)bundle.getSerializable("zjt");
			fromTag = bundle.getInt("tag");
		}
		//添加灯具
		GridView lightGv = (GridView)findViewById(R.id.light_dev_grid);
		// Light templates are built without roomIrIndex (empty string), unlike the other four
		// lists; this grid uses the activity itself as its click listener.
		mDevList = new ArrayList<DevInfo>();
			mDevList.add(new DevInfo("吊灯",currentRoomInfo.roomId,"dev_Light","N","","","ic_d_light",0,application.dev_key));
			mDevList.add(new DevInfo("节能灯",currentRoomInfo.roomId,"dev_Light","N","","","ic_jn_llight",0,application.dev_key));
		    mDevList.add(new DevInfo("射灯",currentRoomInfo.roomId,"dev_Light","N","","","ic_s_light",0,application.dev_key));
		    mDevList.add(new DevInfo("灯带",currentRoomInfo.roomId,"dev_Light","N","","","ic_dd_light",0,application.dev_key));
       // Each adapter wraps the live list, so changing isChoose and then calling
       // notifyDataSetChanged redraws the highlight.
       mAdapter = new AddDevAdapter(ctx, mDevList);
       lightGv.setAdapter(mAdapter);
       lightGv.setOnItemClickListener(this);
       
       //红外设备添加
       GridView rcGv = (GridView)findViewById(R.id.rc_dev_grid);
       mRcList = new ArrayList<DevInfo>();
       // The infrared templates carry the room's roomIrIndex; the deviceType string here picks
       // which branch toSaveDev takes.
       mRcList.add(new DevInfo("设备自定义", currentRoomInfo.roomId,"dev_Custom","N",currentRoomInfo.roomIrIndex,"","ic_dev_custom_4",0,application.dev_key));
       mRcList.add(new DevInfo("日立中央空调", currentRoomInfo.roomId,"dev_CenterAirCondition","N",currentRoomInfo.roomIrIndex,"","ic_center_aircondition_hitachi",0,application.dev_key));
       mRcList.add(new DevInfo("大金中央空调", currentRoomInfo.roomId,"dev_CenterAirCondition_DAKIN","N",currentRoomInfo.roomIrIndex,"","ic_center_aircondition_dajin",0,application.dev_key));
       mRcList.add(new DevInfo("西蒙地暖", currentRoomInfo.roomId,"dev_Warm","N",currentRoomInfo.roomIrIndex,"","ic_simon_warm",0,application.dev_key));
       mRcList.add(new DevInfo("中央空调", currentRoomInfo.roomId,"dev_CenterAirCondition_YiLin","N",currentRoomInfo.roomIrIndex,"","ic_center_aircondition",0,application.dev_key));
       mRcList.add(new DevInfo("海林地暖", currentRoomInfo.roomId,"dev_Warm_HL","N",currentRoomInfo.roomIrIndex,"","ic_simon_warm",0,application.dev_key));
       mRcList.add(new DevInfo("兰舍新风", currentRoomInfo.roomId,"dev_LanSheNewWind","N",currentRoomInfo.roomIrIndex,"","ic_newwind",0,application.dev_key));
       mRcList.add(new DevInfo("杜亚窗帘", currentRoomInfo.roomId,"dev_dooyaCurtain","N",currentRoomInfo.roomIrIndex,"","ic_curtain",0,application.dev_key));
       mRcList.add(new DevInfo("美的中央空调", currentRoomInfo.roomId,"dev_CenterAirCondition_MEDIA","N",currentRoomInfo.roomIrIndex,"","ic_center_aircondition",0,application.dev_key));
       mRcAdapter = new AddDevAdapter(ctx, mRcList);
       LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rcGv.getLayoutParams();
       // Sizes the grid to fit every row, with 4 columns, 80dp per row and 20dp between rows. With
       // the 9 infrared entries: rows = (9-1)/4+1 = 3, gaps = (9-1)/4 = 2, so the height is 3*80dp
       // + 2*20dp = 280dp, converted to pixels.
       lp.height = DensityUtil.dip2px(ctx, 80)*((mRcList.size()-1)/4+1) + DensityUtil.dip2px(ctx, 20)*((mRcList.size()-1)/4);
       rcGv.setLayoutParams(lp);
       rcGv.setAdapter(mRcAdapter);
       // Every grid listener follows the same pattern: mark the clicked item in its own list,
       // clear the flag in the other four lists, then refresh all five adapters.
       rcGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			DevInfo info = mRcList.get(position);
		     devNameText.setText(info.deviceName);
		     // Puts the cursor at the end of the prefilled name so the user can append text.
		     devNameText.setSelection(devNameText.getText().toString().length());
		     
			// After this loop only the clicked item is flagged, and curSelectedDev points to it.
			for(int i=0;i<mRcList.size();i++){//点击谁就把谁的ischoose置为ture，其余的为false
				DevInfo info1 = mRcList.get(i);
				if(i == position){
					info1.isChoose = true;
					curSelectedDev = info1;
				}else{
					info1.isChoose = false;
				}
			}
			
			// The other lists are cleared too, because the single-selection rule spans all five
			// grids and not just one.
			for(DevInfo dev : mDevList){//清空其余的按钮状态
				dev.isChoose = false;
			}
			
			// mSensorList, mOtherList and mSceneList are built further down in this method; this
			// works because the listener only runs on a later click, by which time all lists
			// exist.
			for(DevInfo dev : mSensorList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mOtherList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mSceneList){
				dev.isChoose = false;
			}
			
			// All five adapters are refreshed, since any of them may have lost a highlight.
			mAdapter.notifyDataSetChanged();
			mRcAdapter.notifyDataSetChanged();
			mSensorAdapter.notifyDataSetChanged();
			mSceneAdapter.notifyDataSetChanged();
			mOtherAdapter.notifyDataSetChanged();
		}
    	   
       });
       
       // Sensor grid; the "dev_GanYing", "dev_GasSensor" and "dev_guanggan" types here are limited
       // to one per room by the checks in toSaveDev.
       GridView sensorGv = (GridView)findViewById(R.id.sensor_dev_grid);
       mSensorList = new ArrayList<DevInfo>();
       mSensorList.add(new DevInfo("温湿度", currentRoomInfo.roomId,"dev_GanYing","N",currentRoomInfo.roomIrIndex,"","ic_temp_hum_sensor",0,application.dev_key));
       mSensorList.add(new DevInfo("燃气", currentRoomInfo.roomId,"dev_GasSensor","N",currentRoomInfo.roomIrIndex,"","ic_gas",0,application.dev_key));
       mSensorList.add(new DevInfo("人体",currentRoomInfo.roomId, "dev_BodyInduction", "N", currentRoomInfo.roomIrIndex, "", "ic_body_sensor", 0,application.dev_key));
       mSensorList.add(new DevInfo("光感",currentRoomInfo.roomId, "dev_guanggan", "N", currentRoomInfo.roomIrIndex, "", "ic_guanggan", 0,application.dev_key));
     mSensorList.add(new DevInfo("PM2.5",currentRoomInfo.roomId, "dev_pm2.5", "N", currentRoomInfo.roomIrIndex, "", "ic_pm25_djs", 0,application.dev_key));
     mSensorList.add(new DevInfo("VOC",currentRoomInfo.roomId, "dev_voc", "N", currentRoomInfo.roomIrIndex, "", "ic_voc", 0,application.dev_key));
     mSensorList.add(new DevInfo("无线温湿度",currentRoomInfo.roomId, "dev_WXWenShiDu", "N", currentRoomInfo.roomIrIndex, "", "ic_infread_transfer", 0,application.dev_key));
       // Same row-height formula as the infrared grid: 7 sensors give (7-1)/4+1 = 2 rows and 1
       // gap, so 2*80dp + 20dp = 180dp.
       LinearLayout.LayoutParams lpSensor = (LinearLayout.LayoutParams) sensorGv.getLayoutParams();
       lpSensor.height = DensityUtil.dip2px(ctx, 80)*((mSensorList.size()-1)/4+1) + DensityUtil.dip2px(ctx, 20)*((mSensorList.size()-1)/4);
       sensorGv.setLayoutParams(lpSensor);
       mSensorAdapter = new AddDevAdapter(ctx, mSensorList);
       sensorGv.setAdapter(mSensorAdapter);
       sensorGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			
			DevInfo info = mSensorList.get(position);
		     devNameText.setText(info.deviceName);
		     devNameText.setSelection(devNameText.getText().toString().length());
		     
			for(int i=0;i<mSensorList.size();i++){
				DevInfo info1 = mSensorList.get(i);
				if(i == position){
					info1.isChoose = true;
					curSelectedDev = info1;
				}else{
					info1.isChoose = false;
				}
			}
			
			for(DevInfo dev : mDevList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mRcList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mOtherList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mSceneList){
				dev.isChoose = false;
			}
			
			mAdapter.notifyDataSetChanged();
			mRcAdapter.notifyDataSetChanged();
			mSensorAdapter.notifyDataSetChanged();
			mSceneAdapter.notifyDataSetChanged();
			mOtherAdapter.notifyDataSetChanged();
		}
       	   
          });
       
       // Scene grid with one entry: (1-1)/4+1 = 1 row and 0 gaps, so the height is 80dp.
       GridView sceneGv = (GridView)findViewById(R.id.scene_dev_grid);
       mSceneList= new ArrayList<DevInfo>();
       mSceneList.add(new DevInfo("回家模式", currentRoomInfo.roomId, "dev_SwitchScene", "N", currentRoomInfo.roomIrIndex, "", "scene_04", 0,application.dev_key));
       LinearLayout.LayoutParams lpScene = (LinearLayout.LayoutParams) sceneGv.getLayoutParams();
       lpScene.height = DensityUtil.dip2px(ctx, 80)*((mSceneList.size()-1)/4+1) + DensityUtil.dip2px(ctx, 20)*((mSceneList.size()-1)/4);
       sceneGv.setLayoutParams(lpScene);
       mSceneAdapter = new AddDevAdapter(ctx, mSceneList);
       sceneGv.setAdapter(mSceneAdapter);
       sceneGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			DevInfo info = mSceneList.get(position);
		     devNameText.setText(info.deviceName);
		     devNameText.setSelection(devNameText.getText().toString().length());
		     
			for(int i=0;i<mSceneList.size();i++){
				DevInfo info1 = mSceneList.get(i);
				if(i == position){
					info1.isChoose = true;
					curSelectedDev = info1;
				}else{
					info1.isChoose = false;
				}
			}
			
			for(DevInfo dev : mDevList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mRcList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mSensorList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mOtherList){
				dev.isChoose = false;
			}
			
			mAdapter.notifyDataSetChanged();
			mRcAdapter.notifyDataSetChanged();
			mSensorAdapter.notifyDataSetChanged();
			mSceneAdapter.notifyDataSetChanged();
			mOtherAdapter.notifyDataSetChanged();
		}
       	   
          });
       
       // "Other" grid; its "dev_YLTemp" entry opens the address dialog when saved, and
       // "dev_Camera" is limited to one per room.
       GridView otherGv = (GridView)findViewById(R.id.other_dev_grid);
       mOtherList= new ArrayList<DevInfo>();
       mOtherList.add(new DevInfo("窗帘",currentRoomInfo.roomId, "dev_Curtain", "N",currentRoomInfo.roomIrIndex, "", "ic_curtain", 0,application.dev_key));
       mOtherList.add(new DevInfo("调光灯", currentRoomInfo.roomId,"dev_DimmingLight", "N", currentRoomInfo.roomIrIndex, "", "ic_dimminglight", 0,application.dev_key));
       mOtherList.add(new DevInfo("智能电子锁", currentRoomInfo.roomId,"dev_Elock", "N", currentRoomInfo.roomIrIndex, "", "ic_zn_djs", 0,application.dev_key));
       mOtherList.add(new DevInfo("浇花", currentRoomInfo.roomId,"dev_WateringValve", "N", currentRoomInfo.roomIrIndex, "", "ic_jiaohua", 0,application.dev_key));
       mOtherList.add(new DevInfo("摄像头",currentRoomInfo.roomId, "dev_Camera", "N", currentRoomInfo.roomIrIndex, "", "ic_camera", 0,application.dev_key));
       mOtherList.add(new DevInfo("无线门锁",currentRoomInfo.roomId, "dev_Wireless_DoorLock", "N", currentRoomInfo.roomIrIndex, "", "ic_wireless_zn_djs", 0,application.dev_key));
       mOtherList.add(new DevInfo("新风",currentRoomInfo.roomId, "dev_newwind", "N", currentRoomInfo.roomIrIndex, "", "ic_newwind", 0,application.dev_key));
       mOtherList.add(new DevInfo("机器人",currentRoomInfo.roomId, "dev_padbot", "N", currentRoomInfo.roomIrIndex, "", "ic_padbot", 0,application.dev_key));
       mOtherList.add(new DevInfo("地暖",currentRoomInfo.roomId, "dev_YLTemp", "N", currentRoomInfo.roomIrIndex, "", "ic_warm", 0,application.dev_key));
       mOtherList.add(new DevInfo("背景音乐",currentRoomInfo.roomId, "dev_BGMusic", "N", currentRoomInfo.roomIrIndex, "", "bg_music", 0,application.dev_key));
       mOtherAdapter = new AddDevAdapter(ctx, mOtherList);
       otherGv.setAdapter(mOtherAdapter);
       LinearLayout.LayoutParams lpOther = (LinearLayout.LayoutParams) otherGv.getLayoutParams();
       // 10 entries give (10-1)/4+1 = 3 rows and 2 gaps, so 3*80dp + 2*20dp = 280dp.
       lpOther.height = DensityUtil.dip2px(ctx, 80)*((mOtherList.size()-1)/4+1) + DensityUtil.dip2px(ctx, 20)*((mOtherList.size()-1)/4);
       otherGv.setLayoutParams(lpOther);
       otherGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			DevInfo info = mOtherList.get(position);
		     devNameText.setText(info.deviceName);
		     devNameText.setSelection(devNameText.getText().toString().length());
		     
			for(int i=0;i<mOtherList.size();i++){
				DevInfo info1 = mOtherList.get(i);
				if(i == position){
					info1.isChoose = true;
					curSelectedDev = info1;
				}else{
					info1.isChoose = false;
				}
			}
			
			for(DevInfo dev : mDevList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mRcList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mSensorList){
				dev.isChoose = false;
			}
			
			for(DevInfo dev : mSceneList){
				dev.isChoose = false;
			}
			
			mAdapter.notifyDataSetChanged();
			mRcAdapter.notifyDataSetChanged();
			mSensorAdapter.notifyDataSetChanged();
			mSceneAdapter.notifyDataSetChanged();
			mOtherAdapter.notifyDataSetChanged();
		}
       	   
          });
	}

	/**
	 * Click handler for the save button. It checks for a selection and a name, blocks a second
	 * sensor or camera of the same type in a room, then either saves directly or hands off to a
	 * picker or dialog that finishes the save later.
	 */
	public void toSaveDev(View view){
		// Stays false only when nothing is selected, which is what triggers the "choose a device"
		// toast at the end.
		boolean isSaved = false;
		if(null != curSelectedDev){
			// Clears the highlight flag on the template before its fields are overwritten for
			// storage.
			curSelectedDev.isChoose = false;
			curSelectedDev.roomId = currentRoomInfo.roomId;
			// The edited text replaces the template's default name; an empty field stops the save
			// here.
			curSelectedDev.deviceName = devNameText.getText().toString();
			if(StringUtils.isEmpty(curSelectedDev.deviceName)){
				showRightPopToast(topLayout, "请输入设备名称", Color.GREEN);
				return;
			}
			if("dev_GanYing".equals(curSelectedDev.deviceType)){
				// queryZjt returns the devices of the given type already in this room; any
				// non-empty result blocks the add.
				ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_GanYing", curSelectedDev.roomId);
				if(null != zjtDev && zjtDev.size()>0){
					showRightPopToast(topLayout, "不能重复添加温湿度", Color.GREEN);
					return;
				}
			}
			
			if("dev_GasSensor".equals(curSelectedDev.deviceType)){
				ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_GasSensor", curSelectedDev.roomId);
				if(null != zjtDev && zjtDev.size()>0){
					showRightPopToast(topLayout, "不能重复添加燃气", Color.GREEN);
					return;
				}
			}
			
			if("dev_guanggan".equals(curSelectedDev.deviceType)){
				ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_guanggan", curSelectedDev.roomId);
				if(null != zjtDev && zjtDev.size()>0){
					showRightPopToast(topLayout, "不能重复添加光感", Color.GREEN);
					return;
				}
			}
			
			if("dev_Camera".equals(curSelectedDev.deviceType)){
				ArrayList<DevInfo> zjtDev = DBManager.getInstance().queryZjt("dev_Camera", curSelectedDev.roomId);
				if(null != zjtDev && zjtDev.size()>0){
					showRightPopToast(topLayout, "不能重复添加摄像头", Color.GREEN);
					return;
				}
			}
			
			// Types that need extra data return here without saving; the save resumes in
			// onActivityResult under the matching request code once the picker returns.
			if("dev_CenterAirCondition".equals(curSelectedDev.deviceType) || "dev_CenterAirCondition_DAKIN".equals(curSelectedDev.deviceType)){//日立中央空调，大金中央空调
				Intent intent = new Intent(this,CenterConditionPickerActivity.class);
				startActivityForResult(intent, CAC_REQ);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				return;
			}
			
			if("dev_CenterAirCondition_MEDIA".equals(curSelectedDev.deviceType)){//美的中央空调
				Intent intent = new Intent(this,MediaPickerActivity.class);
				startActivityForResult(intent, CAC_MEDIA_REQ);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				return;
			}
			
			// Address types open the dialog instead, and the dialog's confirm button performs the
			// save.
			if("dev_CenterAirCondition_YiLin".equals(curSelectedDev.deviceType)){//中央空调
			showAddressEditDialog("空调地址");
			return;
		   }
			
			if("dev_Warm".equals(curSelectedDev.deviceType)){//西蒙地暖
				Intent intent = new Intent(this,DevWarmPickerActivity.class);
				startActivityForResult(intent, DEV_WARM_REQ);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				return;
			}
			
			if("dev_Warm_HL".equals(curSelectedDev.deviceType)){//海林地暖
				Intent intent = new Intent(this,DevWarmHLPickerActivity.class);
				startActivityForResult(intent, DEV_WARM_HL_REQ);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				return;
			}
			
			if("dev_LanSheNewWind".equals(curSelectedDev.deviceType)){//兰舍新风
				Intent intent = new Intent(this,DevLanSheWindPickerActivity.class);
				startActivityForResult(intent, DEV_LAN_SHE_WIND_REQ);
				overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				return;
			}
			
			if("dev_YLTemp".equals(curSelectedDev.deviceType)){
			   showAddressEditDialog("输入温控器地址");
			   return;
		   }
		  // A roomId of -1 or lower skips the database insert, but the broadcast or count update
		  // and finish below still run.
		  if(curSelectedDev.roomId > -1){
			 DBManager.getInstance().addDev(curSelectedDev);	 
		  }
		  
		  // When the tag is 20001, the caller learns of the new device through the
		  // "com.al.elneria.ui.adddev" broadcast instead of a room count update.
		  if(fromTag == 20001){
			  Intent intent = new Intent();
			  Bundle bundle = new Bundle();
			  intent.setAction("com.al.elneria.ui.adddev");
			  bundle.putSerializable("add_dev", curSelectedDev);
			  intent.putExtras(bundle);
			  sendBroadcast(intent);
		  }else{
			  // Stores the count as the roomDevCount read at launch plus one.
			  DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount+1);
		  }
			// Finishing closes the screen; isSaved is set afterwards only so the "choose a device"
			// toast below is skipped.
			finish();	
			isSaved = true;
		}
		if(!isSaved){
			showRightPopToast(topLayout, "请选择设备", Color.GREEN);
		}
	}
	
	/**
	 * Shows a modal dialog asking for a four-character address and, on confirm, completes the save
	 * of curSelectedDev with that address.
	 */
	private void showAddressEditDialog(String title) {
		View view = LayoutInflater.from(this).inflate(R.layout.modify_name_dialog, null);
		TextView titleText = (TextView)view.findViewById(R.id.title);
		TextView tipText = (TextView)view.findViewById(R.id.tip);
		final TextView addressEdit = (TextView)view.findViewById(R.id.name_edit);
		titleText.setText(title);
		// The hint asks for four characters made only of 0 and 1, but only the length of four is
		// checked below.
		tipText.setText("四个字符,请不要输入0或1以外的字符");
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
			}

		});
		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Input that is empty or not exactly four characters after trimming leaves the
				// dialog open and saves nothing.
				if(StringUtils.isEmpty(addressEdit.getText().toString().trim()) || addressEdit.getText().toString().trim().length() != 4){
					return;
				}
				closeDialog();
				
					// 地址高低字节互换
					curSelectedDev.deviceCode = addressEdit.getText().toString().trim().substring(2, 4)+ addressEdit.getText().toString().trim().substring(0, 2);
					// The name gets the address as typed, in parentheses, while deviceCode holds
					// the two halves swapped: input "0110" is stored as code "1001", and the name
					// gets "(0110)" appended.
					curSelectedDev.deviceName = curSelectedDev.deviceName + "("+addressEdit.getText().toString().trim()+")";
					  if(curSelectedDev.roomId > -1){
							 DBManager.getInstance().addDev(curSelectedDev);
						  }
					  
					  // Same ending as the direct save in toSaveDev: a broadcast for tag 20001,
					  // otherwise the room count update, then finish.
					  if(fromTag == 20001){
                           Intent intent = new Intent();
						  Bundle bundle = new Bundle();
                          intent.setAction("com.al.elneria.ui.adddev");
                          bundle.putSerializable("add_dev", curSelectedDev);
                          intent.putExtras(bundle);
                          sendBroadcast(intent);
                      }else{
						  DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount+1);
                      }
					finish();	
			}
		});
		dialog = new Dialog(this, R.style.dialog);
		// The dialog is 80% of the stored "screenWidth" preference wide and 200dp tall, and
		// touching outside does not close it.
		dialog.setContentView(view, new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth")*0.8), DensityUtil.dip2px(ctx, 200)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
    
    /**
     * Click handler for the back button; it behaves like the system back key.
     */
    public void back(View view){
    	onBackPressed();
    }

	/**
	 * Click handler for the light grid, registered in initData with this activity as listener; it
	 * keeps the same single-selection rule as the other four grid listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		DevInfo info = mDevList.get(position);
		devNameText.setText(info.deviceName);
		devNameText.setSelection(devNameText.getText().toString().length());
		
		for(int i=0;i<mDevList.size();i++){
			DevInfo info1 = mDevList.get(i);
			if(i == position){
				info1.isChoose = true;
				curSelectedDev = info1;
			}else{
				info1.isChoose = false;
			}
		}
		
		for(DevInfo cust : mRcList){
			cust.isChoose = false;
		}
		
		for(DevInfo dev : mSensorList){
			dev.isChoose = false;
		}
		
		for(DevInfo dev : mSceneList){
			dev.isChoose = false;
		}
		
		for(DevInfo dev : mOtherList){
			dev.isChoose = false;
		}
		
		mAdapter.notifyDataSetChanged();
		mRcAdapter.notifyDataSetChanged();
		mSensorAdapter.notifyDataSetChanged();
		mSceneAdapter.notifyDataSetChanged();
		mOtherAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Finishes saves that toSaveDev passed to a picker activity. Each case checks the result code
	 * and the extras it needs; a missing extra or another result code saves nothing and leaves
	 * this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAC_REQ:
			if(resultCode == RESULT_CODE){
				if(null != data && data.hasExtra("pattern_name") && data.hasExtra("temp_value")){
					String innterAdress = data.getStringExtra("pattern_name");
					String outerAdress = data.getStringExtra("temp_value");
					// Both central air-conditioner pickers send an inner address as "pattern_name"
					// and an outer one as "temp_value". The code joins them inner-first and the
					// name suffix outer-first: inner "01" and outer "02" give code "01-02" and
					// name suffix "02-01".
					curSelectedDev.deviceCode = innterAdress+"-"+outerAdress;
					curSelectedDev.deviceName = curSelectedDev.deviceName+outerAdress+"-"+innterAdress;
					
					  if(curSelectedDev.roomId > -1){
							 DBManager.getInstance().addDev(curSelectedDev);
						  }
					  
					  if(fromTag == 20001){
						  Intent intent = new Intent();
						  Bundle bundle = new Bundle();
						  intent.setAction("com.al.elneria.ui.adddev");
						  bundle.putSerializable("add_dev", curSelectedDev);
						  intent.putExtras(bundle);
						  sendBroadcast(intent);
					  }else{
						  DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount+1);
					  }
				      finish();
				}
			}
			break;
        // The floor-heating picker returns one address, used as deviceCode and also appended to
        // the name with no separator.
        case DEV_WARM_REQ://西蒙地暖
        	if(resultCode == RESULT_CODE){
        		if(null != data && data.hasExtra("pattern_name")){
        			String address = data.getStringExtra("pattern_name");
        			curSelectedDev.deviceCode = address;
					curSelectedDev.deviceName = curSelectedDev.deviceName+curSelectedDev.deviceCode;
					  if(curSelectedDev.roomId > -1){
							 DBManager.getInstance().addDev(curSelectedDev);
						  }
					  if(fromTag == 20001){
						  Intent intent = new Intent();
						  Bundle bundle = new Bundle();
						  intent.setAction("com.al.elneria.ui.adddev");
						  bundle.putSerializable("add_dev", curSelectedDev);
						  intent.putExtras(bundle);
						  sendBroadcast(intent);
					  }else{
						  DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount+1);
					  }
					finish();
        		}
        	}
			break;
			// This case and the next one accept result code 1001, not RESULT_CODE.
			case DEV_WARM_HL_REQ://海林地暖
				if(resultCode == 1001){
					if(null != data && data.hasExtra("pattern_name")){
						String address = data.getStringExtra("pattern_name");
						curSelectedDev.deviceCode = address;
						curSelectedDev.deviceName = curSelectedDev.deviceName+curSelectedDev.deviceCode;
						if(curSelectedDev.roomId > -1){
							DBManager.getInstance().addDev(curSelectedDev);
						}
						if(fromTag == 20001){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.setAction("com.al.elneria.ui.adddev");
							bundle.putSerializable("add_dev", curSelectedDev);
							intent.putExtras(bundle);
							sendBroadcast(intent);
						}else{
							DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount+1);
						}
						finish();
					}
				}
				break;
			case DEV_LAN_SHE_WIND_REQ://兰舍新风
				if(resultCode == 1001){
					if(null != data && data.hasExtra("pattern_name")){
						String address = data.getStringExtra("pattern_name");
						curSelectedDev.deviceCode = address;
						curSelectedDev.deviceName = curSelectedDev.deviceName+curSelectedDev.deviceCode;
						if(curSelectedDev.roomId > -1){
							DBManager.getInstance().addDev(curSelectedDev);
						}
						if(fromTag == 20001){
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							intent.setAction("com.al.elneria.ui.adddev");
							bundle.putSerializable("add_dev", curSelectedDev);
							intent.putExtras(bundle);
							sendBroadcast(intent);
						}else{
							DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount+1);
						}
						finish();
					}
				}
				break;
			// Handled the same way as CAC_REQ; only the picker activity that produced the result
			// differs.
			case CAC_MEDIA_REQ:
			if(resultCode == RESULT_CODE){
				if(null != data && data.hasExtra("pattern_name") && data.hasExtra("temp_value")){
					String innterAdress = data.getStringExtra("pattern_name");
					String outerAdress = data.getStringExtra("temp_value");
					curSelectedDev.deviceCode = innterAdress+"-"+outerAdress;
					curSelectedDev.deviceName = curSelectedDev.deviceName+outerAdress+"-"+innterAdress;
					
					if(curSelectedDev.roomId > -1){
						DBManager.getInstance().addDev(curSelectedDev);
					}
					
					if(fromTag == 20001){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setAction("com.al.elneria.ui.adddev");
						bundle.putSerializable("add_dev", curSelectedDev);
						intent.putExtras(bundle);
						sendBroadcast(intent);
					}else{
						DBManager.getInstance().updateRoomDevCount(currentRoomInfo.roomId, currentRoomInfo.roomDevCount+1);
					}
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handler created in initView; handleMessage only passes each message to the inherited
	 * CommonHandler.
	 */
	class MyHandler extends CommonHandler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	}
	
}

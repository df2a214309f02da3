/*
 * Binds a list of DevInfo records to the rows of a room device list. Each row shows one control
 * strip chosen from the device type string and its study status: power toggle, study/search
 * button, dimmer bar, fresh-air buttons, curtain buttons, Bluetooth row or a plain arrow. getView
 * inflates or reuses a row through ViewHolder, sets the visibility of every strip, then
 * addListener and addStudyListener attach click handlers that call into the host activity. Dimmer
 * drags are delayed through mHandler so only the last value of a drag is sent. The click handlers
 * and mHandler cast the context to RoomDevActivity, so the adapter needs that activity as its
 * context.
 */
package com.elneria.tfzniot.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BluetoothControlActivity;
import com.BluetoothListener;
import com.BluetoothService;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.ui.activity.control.RoomDevActivity;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.ToolUtil;
import com.elneria.tfzniot.utils.linxin.DevInfraredHelper;

import java.util.ArrayList;

public class DevAdapter extends BaseAdapter {
	
	private final String TAG = "DevAdapter";
	/**
	 * Backing list, shared with the caller; it may be null, which getCount reports as an empty
	 * list.
	 */
	private ArrayList<DevInfo> elements;
	public static final int STUDY = 99999;
	private Context context;
	private Handler handler;
	
	public  DevAdapter(Context c, ArrayList<DevInfo> e,Handler h) {
		this.context = c;
		this.elements = e;
		this.handler = h;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never asked for a row of a null list.
		return elements == null ? 0 : elements.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null list; a position outside the list throws from
		// ArrayList.get.
		return elements == null ? null : elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no recycled row is available: inflate a new one and cache its
		// child views in a holder; otherwise reuse the cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the root's layout parameters from the XML, which
			// is why the next line sets them in code.
			convertView = LayoutInflater.from(context).inflate(R.layout.room_dev_item, null);

			// Forces full width and a fixed 60dp height, converted to pixels for the screen
			// density by DensityUtil.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
			// 设备
			holder.devName = (TextView) convertView.findViewById(R.id.device_name);
			holder.devImg = (ImageView) convertView.findViewById(R.id.ic_dev);
			holder.devPower = (ImageView) convertView.findViewById(R.id.ic_power);
			// 底栏
			holder.powerLayout = (LinearLayout) convertView.findViewById(R.id.power_layout);
			holder.studyLayout = (LinearLayout) convertView.findViewById(R.id.study_layout);
			// 调光
			holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar);
			// 新风
			holder.newwindLayout = (LinearLayout) convertView.findViewById(R.id.newwind_layout);
			holder.newwindPowerImg = (ImageView) convertView.findViewById(R.id.power_img);
			holder.newwindLowImg = (ImageView) convertView.findViewById(R.id.low_light_img);
			holder.newwindMiddleImg = (ImageView) convertView.findViewById(R.id.middle_light_img);
			holder.newwindHighImg = (ImageView) convertView.findViewById(R.id.high_light_img);
			holder.newwindAutoImg = (ImageView) convertView.findViewById(R.id.auto_img);
			// 红外-学习
			holder.studyTextView = (TextView) convertView.findViewById(R.id.study_textview);
			//扫地机
			holder.padbotLayout = (LinearLayout) convertView.findViewById(R.id.padbot_layout);
			// 窗帘
			holder.curtainLayout = (LinearLayout) convertView.findViewById(R.id.curtain_layout);
			holder.cOpenImg = (ImageView) convertView.findViewById(R.id.open_img);
			holder.cStopImg = (ImageView) convertView.findViewById(R.id.stop_img);
			holder.cCloseImg = (ImageView) convertView.findViewById(R.id.close_img);
			
			// 设置模式 箭头
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrow_img);
			// The holder is stored as the view's tag so the else branch below can fetch it when
			// this row view is recycled.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
	    // Every view set below belongs to a possibly recycled row, so each branch must set all
	    // strips' visibility or a strip from the previous device would stay on screen.
	    final DevInfo info = elements.get(position);
	    
	    holder.devName.setText(info.deviceName);
	    
	    // 图标刷新
	   int resId = ToolUtil.getDrawableIdByName(info.deviceIcon.toLowerCase());
	   // The icon is only applied for a positive id. Otherwise it is cleared.
	   if(resId > 0)
		holder.devImg.setBackgroundResource(resId);
	   else
		holder.devImg.setBackgroundResource(0);
	   
	  //底栏刷新  如果是灯，显示开关状态
		if ("dev_Light".equals(info.deviceType) ||
				"dev_HotelLight".equals(info.deviceType) || 
				"dev_SwitchScene".equals(info.deviceType) ||
				"dev_Curtain".equals(info.deviceType) ||
				"dev_WireLessCurtain".equals(info.deviceType) || 
				"dev_Curtain_hotel".equals(info.deviceType)||
				"dev_DimmingLight".equals(info.deviceType) ||
				"dev_Elock".equals(info.deviceType)||
				"dev_Wireless_DoorLock".equals(info.deviceType)||
				"dev_WateringValve".equals(info.deviceType)||
				"dev_Camera".equals(info.deviceType)||
				"dev_newwind".equals(info.deviceType)||
				"dev_newwind_hotel".equals(info.deviceType)||
				"dev_padbot".equals(info.deviceType)||
				"dev_Custom_infrare2".equals(info.deviceType)) {
			// Only the exact value "N" shows the study button; any other status, null included,
			// falls through to the device's normal controls.
			if("N".equals(info.deviceStudyStatus)){
				//显示"学习"
				holder.studyLayout.setVisibility(View.VISIBLE);
				
				// Hides every other strip, including the arrow, so only the study button is left.
				holder.powerLayout.setVisibility(View.GONE);
				holder.seekBar.setVisibility(View.GONE);
				holder.newwindLayout.setVisibility(View.GONE);
				holder.curtainLayout.setVisibility(View.GONE);
				holder.padbotLayout.setVisibility(View.GONE);
				holder.arrowImg.setVisibility(View.GONE);
				
				// The Bluetooth sweeping device shows "search" on the same button that the other
				// types label "study".
				if("dev_padbot".equals(info.deviceType)){
					holder.studyTextView.setText("搜索");
				}else{
					holder.studyTextView.setText("学习");
				}
				
			}else{
				//显示“开关”
				holder.arrowImg.setVisibility(View.GONE);
				// Plain on/off devices share the single power image; which on or off drawable is
				// used depends on isRunning and on whether the device is a watering valve.
				if("dev_Light".equals(info.deviceType) ||
						"dev_HotelLight".equals(info.deviceType) || 
						"dev_SwitchScene".equals(info.deviceType) ||
						"dev_Elock".equals(info.deviceType)||
						"dev_Wireless_DoorLock".equals(info.deviceType)||
						"dev_WateringValve".equals(info.deviceType)){
					
					holder.studyLayout.setVisibility(View.GONE);
					holder.powerLayout.setVisibility(View.VISIBLE);
					holder.seekBar.setVisibility(View.GONE);
					holder.newwindLayout.setVisibility(View.GONE);
					holder.curtainLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.GONE);
					// The watering valve has its own on/off pair; every other on/off type uses the
					// generic pair.
					if(info.isRunning){
						if("dev_WateringValve".equals(info.deviceType)){
							holder.devPower.setImageResource(R.drawable.watering_on);
						}else{
							holder.devPower.setImageResource(R.drawable.dev_on);
						}
					}else{
						if("dev_WateringValve".equals(info.deviceType)){
							holder.devPower.setImageResource(R.drawable.watering_off);
						}else{
							holder.devPower.setImageResource(R.drawable.dev_off);
						}
					}
				}else if("dev_DimmingLight".equals(info.deviceType)){
					holder.studyLayout.setVisibility(View.GONE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.seekBar.setVisibility(View.VISIBLE);
					holder.newwindLayout.setVisibility(View.GONE);
					holder.curtainLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.GONE);
					
					// The bar runs from 0 to 100, so progress is a percentage.
					holder.seekBar.setMax(100);//最小为0
					// A negative progress leaves the bar untouched, so a recycled row keeps the
					// previous device's position.
					if (info.progress >= 0) {
						holder.seekBar.setProgress(info.progress);
					}
					// Each key press moves the bar by one step.
					holder.seekBar.setKeyProgressIncrement(1);
					// A new listener is set on every bind, replacing the one from the row's
					// previous device, so drags always refer to the current info.
					holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							Logg.d("RoomDevActivity", "--onProgressChanged----" + progress + " , " + fromUser);
							// setProgress during binding also calls this with fromUser false, so
							// only real drags send a command.
							if (fromUser) {
								Logg.d("RoomDevActivity", "user drag...");
								// 延迟发送，拖动中只保留最后一次
								mHandler.removeMessages(999, info);
								Message msg1 = Message.obtain();
								msg1.what = 999;
								msg1.arg1 = progress;
								msg1.obj = info;
								mHandler.sendMessageDelayed(msg1,1000);
							} else {
								// Programmatic changes are only logged and sent nowhere.
								Logg.d("RoomDevActivity", "auto drag...");
								// 舍弃
							}
						}
					});
					
					
					
				}else if("dev_newwind".equals(info.deviceType)){//新风
					holder.studyLayout.setVisibility(View.GONE);
					holder.seekBar.setVisibility(View.GONE);
					holder.newwindLayout.setVisibility(View.VISIBLE);
					holder.curtainLayout.setVisibility(View.GONE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.GONE);
					
					// Each fresh-air flag equal to 1 selects the highlighted icon; any other value
					// shows the default icon.
					if(info.patternNewwind == 1){
						holder.newwindAutoImg.setImageResource(R.drawable.btn_auto_s);
					}else{
						holder.newwindAutoImg.setImageResource(R.drawable.btn_auto_n);
					}
					
					if(info.lowNewwind == 1){
						holder.newwindLowImg.setImageResource(R.drawable.ic_low_newwind_60);
					}else{
						holder.newwindLowImg.setImageResource(R.drawable.ic_low_newwind_default_60);
					}
					
					if(info.middleNewwind == 1){
						holder.newwindMiddleImg.setImageResource(R.drawable.ic_middle_newwind_60);
					}else{
						holder.newwindMiddleImg.setImageResource(R.drawable.ic_middle_newwind_default_60);
					}
					
					if(info.highNewwind == 1){
						holder.newwindHighImg.setImageResource(R.drawable.ic_high_newwind_60);
					}else{
						holder.newwindHighImg.setImageResource(R.drawable.ic_high_newwind_default_60);
					}
					
					if(info.powerNewwind == 1){
						holder.newwindPowerImg.setImageResource(R.drawable.ic_wind_on);
					}else{
						holder.newwindPowerImg.setImageResource(R.drawable.ic_wind_off);
					}
					
				}else if("dev_newwind_hotel".equals(info.deviceType)){//酒店新风
					
					
					// The hotel fresh-air type is drawn exactly like dev_newwind, with the same
					// flags and icons.
					holder.studyLayout.setVisibility(View.GONE);
					holder.seekBar.setVisibility(View.GONE);
					
					holder.newwindLayout.setVisibility(View.VISIBLE);
					holder.curtainLayout.setVisibility(View.GONE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.GONE);
					
					if(info.patternNewwind == 1){
						holder.newwindAutoImg.setImageResource(R.drawable.btn_auto_s);
					}else{
						holder.newwindAutoImg.setImageResource(R.drawable.btn_auto_n);
					}
					
					if(info.lowNewwind == 1){
						holder.newwindLowImg.setImageResource(R.drawable.ic_low_newwind_60);
					}else{
						holder.newwindLowImg.setImageResource(R.drawable.ic_low_newwind_default_60);
					}
					
					if(info.middleNewwind == 1){
						holder.newwindMiddleImg.setImageResource(R.drawable.ic_middle_newwind_60);
					}else{
						holder.newwindMiddleImg.setImageResource(R.drawable.ic_middle_newwind_default_60);
					}
					
					if(info.highNewwind == 1){
						holder.newwindHighImg.setImageResource(R.drawable.ic_high_newwind_60);
					}else{
						holder.newwindHighImg.setImageResource(R.drawable.ic_high_newwind_default_60);
					}
					
					if(info.powerNewwind == 1){
						holder.newwindPowerImg.setImageResource(R.drawable.ic_wind_on);
					}else{
						holder.newwindPowerImg.setImageResource(R.drawable.ic_wind_off);
					}
					
				}					
				else if ("dev_Curtain".equals(info.deviceType) || "dev_Curtain_hotel".equals(info.deviceType)){ // 联信窗帘
					holder.studyLayout.setVisibility(View.GONE);
					holder.seekBar.setVisibility(View.GONE);
					holder.newwindLayout.setVisibility(View.GONE);
					holder.curtainLayout.setVisibility(View.VISIBLE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.GONE);
					
					// All three buttons are reset to their plain selectors first, so a highlight
					// left by a recycled row cannot remain.
					holder.cOpenImg.setImageResource(R.drawable.curtain_open_selector);
					holder.cCloseImg.setImageResource(R.drawable.curtain_close_selector);
					holder.cStopImg.setImageResource(R.drawable.curtain_stop_selector);
					
					// For this curtain type commonValue "1" highlights close and tempValue "1"
					// highlights open; when neither is "1", stop is highlighted.
					if("1".equals(info.commonValue)){
						holder.cCloseImg.setImageResource(R.drawable.curtain_close_focus_selector);
					}else if("1".equals(info.tempValue)){
						holder.cOpenImg.setImageResource(R.drawable.curtain_open_focus_selector);
					}else{
						holder.cStopImg.setImageResource(R.drawable.curtain_stop_focus_selector);
					}
					
				}else if ("dev_WireLessCurtain".equals(info.deviceType)){ // 智胜窗帘
					holder.studyLayout.setVisibility(View.GONE);
					holder.seekBar.setVisibility(View.GONE);
					holder.newwindLayout.setVisibility(View.GONE);
					holder.curtainLayout.setVisibility(View.VISIBLE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.GONE);
					
					holder.cOpenImg.setImageResource(R.drawable.curtain_open_selector);
					holder.cCloseImg.setImageResource(R.drawable.curtain_close_selector);
					holder.cStopImg.setImageResource(R.drawable.curtain_stop_selector);
					
					// This curtain type uses the reverse mapping: commonValue "1" highlights open
					// and tempValue "1" highlights close.
					if("1".equals(info.commonValue)){
						holder.cOpenImg.setImageResource(R.drawable.curtain_open_focus_selector);
					}else if("1".equals(info.tempValue)){
						holder.cCloseImg.setImageResource(R.drawable.curtain_close_focus_selector);
					}else{
						holder.cStopImg.setImageResource(R.drawable.curtain_stop_focus_selector);
					}
					
				}else if("dev_padbot".equals(info.deviceType)){
					//蓝牙搜索
					holder.studyLayout.setVisibility(View.GONE);
					holder.seekBar.setVisibility(View.GONE);
					holder.newwindLayout.setVisibility(View.GONE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.curtainLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.VISIBLE);
				}
				else{
					// Types in the list without a dedicated strip, such as a studied
					// dev_Custom_infrare2, show only the arrow.
					holder.arrowImg.setVisibility(View.VISIBLE);
					holder.powerLayout.setVisibility(View.GONE);
					holder.studyLayout.setVisibility(View.GONE);
					holder.seekBar.setVisibility(View.GONE);
					holder.newwindLayout.setVisibility(View.GONE);
					holder.curtainLayout.setVisibility(View.GONE);
					holder.padbotLayout.setVisibility(View.GONE);
				}
			}
		}
		else if("dev_dooyaCurtain".equals(info.deviceType)){
			 // 得意得窗帘
			holder.cOpenImg.setImageResource(R.drawable.curtain_open_selector);
			holder.cCloseImg.setImageResource(R.drawable.curtain_close_selector);
			holder.cStopImg.setImageResource(R.drawable.curtain_stop_selector);
			holder.studyLayout.setVisibility(View.GONE);
			holder.seekBar.setVisibility(View.GONE);
			holder.newwindLayout.setVisibility(View.GONE);
			holder.curtainLayout.setVisibility(View.VISIBLE);
			holder.powerLayout.setVisibility(View.GONE);
			holder.padbotLayout.setVisibility(View.GONE);
			holder.arrowImg.setVisibility(View.GONE);
		}
		else{
			// Any type not named above shows only the arrow.
			holder.arrowImg.setVisibility(View.VISIBLE);
			holder.powerLayout.setVisibility(View.GONE);
			holder.studyLayout.setVisibility(View.GONE);
			holder.seekBar.setVisibility(View.GONE);
			holder.newwindLayout.setVisibility(View.GONE);
			holder.curtainLayout.setVisibility(View.GONE);
			holder.padbotLayout.setVisibility(View.GONE);
		}
		
		// Listeners are reattached on every bind, even on hidden strips, so each handler sees the
		// DevInfo currently shown in the row.
		addListener(holder, info);
		addStudyListener(holder, info);
		
		return convertView;
	}
	
	@SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				DevInfo deviceInfo = (DevInfo) msg.obj;
				((RoomDevActivity)context).pressTGQKeyLogic(deviceInfo,msg.arg1);
				break;
			}
		};
	};
	
	/**
	 * Sets the click handlers for the power, fresh-air, curtain and Bluetooth controls; the device
	 * type decides which activity method runs and with which key code.
	 */
	private void addListener(ViewHolder holder,final DevInfo info) {
		
		// 电源键事件
		holder.powerLayout.setOnClickListener(new View.OnClickListener() {

			// Both lock types open a confirmation dialog instead of switching at once; every other
			// type goes to pressLightKeylogic.
			@Override
			public void onClick(View v) {
				// 开关
				 if("dev_Elock".equals(info.deviceType)){
					((RoomDevActivity)context).showOpenElockConfirmDialog(info);
				}else if ("dev_Wireless_DoorLock".equals(info.deviceType)){
					((RoomDevActivity)context).showOpenWifiLockConfirmDialog(info);
				}else{
					((RoomDevActivity)context).pressLightKeylogic(info);
				}
			}
		});
		
		//新风事件
		holder.newwindAutoImg.setOnClickListener(new View.OnClickListener() {
			// Fresh-air key codes passed to newwindPressKeyLogic: 1 power, 2 low, 3 middle, 4
			// high, 5 auto.
			@Override
			public void onClick(View v) {
				((RoomDevActivity)context).newwindPressKeyLogic(info,5);
			}
		});
		
		holder.newwindPowerImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The power key is sent only while powerNewwind is 1; a click while it is off does
				// nothing here.
				if(info.powerNewwind == 1){
					((RoomDevActivity)context).newwindPressKeyLogic(info,1);
				}
			}
		});
		
		holder.newwindLowImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RoomDevActivity)context).newwindPressKeyLogic(info,2);
			}
		});
		
		holder.newwindMiddleImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RoomDevActivity)context).newwindPressKeyLogic(info,3);
			}
		});
		
		holder.newwindHighImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RoomDevActivity)context).newwindPressKeyLogic(info,4);
			}
		});
		
		//窗帘事件
		holder.cOpenImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open sends 1 for the first curtain kind and for dooya, but 3 for the wireless
				// kind, matching the mirrored highlight mapping used in getView.
				if ("dev_Curtain".equals(info.deviceType) || "dev_Curtain_hotel".equals(info.deviceType)) {
					((RoomDevActivity)context).pressCurtainKeyLogic(info,1);
				}else if ("dev_dooyaCurtain".equals(info.deviceType)){ // 得意得窗帘
					((RoomDevActivity)context).pressDoyaCurtainKeyLogic(info,1);
				}else if ("dev_WireLessCurtain".equals(info.deviceType)){ // 智胜窗帘
					((RoomDevActivity)context).pressCurtainKeyLogic(info,3);
				}
			}
		});
		
		holder.cStopImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop sends key code 2 for all three curtain kinds.
				if ("dev_Curtain".equals(info.deviceType) || "dev_Curtain_hotel".equals(info.deviceType)) {
					((RoomDevActivity)context).pressCurtainKeyLogic(info,2);
				}else if ("dev_dooyaCurtain".equals(info.deviceType)){ // 得意得窗帘
					((RoomDevActivity)context).pressDoyaCurtainKeyLogic(info,2);
				}else if ("dev_WireLessCurtain".equals(info.deviceType)){ // 智胜窗帘
					((RoomDevActivity)context).pressCurtainKeyLogic(info,2);
				}
			}
		});
		
		holder.cCloseImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close sends 3 for the first curtain kind and for dooya, but 1 for the wireless
				// kind.
				if ("dev_Curtain".equals(info.deviceType) || "dev_Curtain_hotel".equals(info.deviceType)) {
					((RoomDevActivity)context).pressCurtainKeyLogic(info,3);
				}else if ("dev_dooyaCurtain".equals(info.deviceType)){ // 得意得窗帘
					((RoomDevActivity)context).pressDoyaCurtainKeyLogic(info,3);
				}else if ("dev_WireLessCurtain".equals(info.deviceType)){ // 智胜窗帘
					((RoomDevActivity)context).pressCurtainKeyLogic(info,1);
				}
			}
		});
		
		//扫地机工作模式
		holder.padbotLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The Bluetooth control screen opens only when connect returns true; a failed
				// connect leaves the user on this list.
				if(BluetoothService.getInstance().connect(info.address, new BluetoothListener() {
					@Override
					public void setupTextView(String value) {
						// The listener only logs the values it receives.
						Logg.d(TAG, "value :" + value);
						
					}
				})){
					Logg.d(TAG, "connect success.");
					context.startActivity(new Intent(
							context,
							BluetoothControlActivity.class));
				}
			}
		});
		
		
		
	}
	
	/**
	 * Sets the study/search handler. The device type picks the activity method to call, and a type
	 * matching none of the branches makes the click do nothing.
	 */
	private void addStudyListener(ViewHolder holder,final DevInfo info){
		holder.studyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// These on/off types reuse the normal switch logic when their study button is
				// pressed.
				if("dev_Light".equals(info.deviceType) ||
						"dev_HotelLight".equals(info.deviceType) || 
						"dev_Elock".equals(info.deviceType)||
						"dev_WateringValve".equals(info.deviceType)||
						"dev_SwitchScene".equals(info.deviceType)){//开关灯
					((RoomDevActivity)context).pressLightKeylogic(info);
				}else if ("dev_WireLessCurtain".equals(info.deviceType) || "dev_Curtain".equals(info.deviceType) 
						 || "dev_Curtain_hotel".equals(info.deviceType)) {//窗帘
					((RoomDevActivity)context).curtainPressKeylogic(info);
				}else if ("dev_DimmingLight".equals(info.deviceType)) {//调光灯
					((RoomDevActivity)context).pressTgqKeylogic(info);
				}else if ("dev_Camera".equals(info.deviceType)) {//可视门铃
					((RoomDevActivity)context).searchCameraLogic(info);
				}else if ("dev_Wireless_DoorLock".equals(info.deviceType)) {//WIFI锁
					((RoomDevActivity)context).pressWifiLockLogic(info);
				}else if ("dev_newwind".equals(info.deviceType)) {//新风
					((RoomDevActivity)context).newwindPressKeyLogic(info,-1);
				}else if("dev_padbot".equals(info.deviceType)){
					((RoomDevActivity)context).searchPadBotLogic(info);
				}
				//infrared 2.0
				else if ("dev_Custom_infrare2".equals(info.deviceType)) {
					// For the infrared type the helper chooses between the one-click and
					// multi-click study flows; if neither matches, nothing happens.
					if(DevInfraredHelper.isOneClickDev(info)){
						((RoomDevActivity)context).infraredOneClickStudyLogic(info);
					}else if (DevInfraredHelper.isMoreClickDev(info)){
						((RoomDevActivity)context).infraredMoreClickStudyLogic(info);
					}
				}
			}
		});
	}

	/**
	 * Caches the child views of one inflated row so rebinding a recycled row skips the
	 * findViewById lookups; getView creates one holder for each newly inflated row.
	 */
	public class ViewHolder {
		
		public TextView devName;
		public ImageView devImg;
		public ImageView devPower;
		
		/**
		 * Tapping this strip runs the on/off or lock action, and its devPower image shows the
		 * current state.
		 */
		public LinearLayout powerLayout;
		
		/**
		 * 模式箭头
		 */
		public ImageView arrowImg;

		/**
		 * 红外-学习
		 * */
		public LinearLayout studyLayout;
		public TextView studyTextView;//学习/搜索
		
		/**
		 * 窗帘事件
		 * */
		public LinearLayout curtainLayout;
		/**
		 * The three curtain buttons are shared by all curtain kinds; their key codes depend on the
		 * device type.
		 */
		public ImageView cOpenImg;
		public ImageView cStopImg;
		public ImageView cCloseImg;
		
		/**
		 * 调光灯事件
		 * */
		public SeekBar seekBar;
		
		/**
		 * 新风事件
		 * */
		public LinearLayout newwindLayout;
		
		/**
		 * Power image; its click sends a command only while the device reports power 1.
		 */
		public ImageView newwindPowerImg;
		
		public ImageView newwindLowImg;
		
		public ImageView newwindMiddleImg;
		
		public ImageView newwindHighImg;
		
		/**
		 * Auto mode image; it shows the selected drawable when patternNewwind is 1.
		 */
		public ImageView newwindAutoImg;
		
		
		//padbot
		public LinearLayout padbotLayout;
		
	}

}

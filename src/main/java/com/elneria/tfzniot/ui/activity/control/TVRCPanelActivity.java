/*
 * Drives a TV remote screen for one device. Each key tap either replays a learned infrared code,
 * asks the gateway to learn one, or, in scene-edit mode, picks that key as the scene's action.
 * Keys are identified by integer codes that link the buttons in keyBtnMap, the per-device FuncInfo
 * rows in DBManager and the re-study flags in reStudy. Learning builds an encrypted frame and
 * sends it on a worker thread through sendPhoneReq. The reply is read from the shared recstr
 * field, and a result is posted to MyHandler, which repaints the buttons. initView must run before
 * initData, because initData and every repaint use the views and map it fills.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.InfraredStorage;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.models.TVReStudyFlag;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**  
 * @ClassName: TVRCPanelActivity 
 * @Description: 电视遥控器
 */
public class TVRCPanelActivity extends BaseActivity{

	public static final int RESULT_CODE = 10001;
	
	/**
	 *       进入模式界面返回Code
	 */
	public static final int PATTERN_RESULT_CODE = 10002;
	/**
	 * Log tag, also used by the study worker thread.
	 */
	final String TAG = TVRCPanelActivity.class.getSimpleName();
	/**
	 * 发送红外指令
	 */
	final int INFRARED_SEND = 1002;
	/**
	 * Message codes posted by the study thread: 1003 follows a first-time study and triggers a
	 * full repaint, 1004 follows re-study of an already learned key and repaints only that key.
	 */
	final int INFRARED_STUDY_FINISH = 1003;
	final int INFRARED_RE_STUDY_FINISH = 1004;
	
	DevInfo devInfo;
	/**
	 * All intent extras, kept for the activity's life; initData reads the device, ZJT, scene, edit
	 * flag and room IR index from it.
	 */
	Bundle data ;
	View topLayout;
	
	Button backBtn;	 //返回
	Button exitBtn;  //退出
	
	Button powerBtn;  //开关按钮   0x00
	
	Button tv_avBtn;   //TV_AV键 0x03
	
	Button standbyBtn; //待机键  0x02
	
	Button muteBtn;  //静音 0x05
	
	Button channelInBtn;  //频道加  0x06
	Button channelDeBtn;  //频道减 0x08
	Button volumeInBtn;   //音量加  0x07
	Button volumeDeBtn;  //音量减  0x09
	
	Button oneBtn;  //0x0c
	Button twoBtn;  //0x0d
	Button threeBtn; //0x0e
	Button fourBtn;   //0x0f
	Button fiveBtn;     //0x10
	Button sixBtn; //0x11
	Button sevenBtn;   //0x12
	Button eightBtn; //0x13
	Button nineBtn;  //0x14
	Button tenBtn;   //0x15
	
	Button okBtn;    //确认 0x1A
	
	Button statusBtn;
	TextView devNameText;
	/**
	 * Toggled by toSaveDev outside edit mode: false means normal use, true means re-study has been
	 * entered and the next tap on the status button leaves it.
	 */
	boolean isBtnReS;
	/**
	 * Decimal string from the "roomIrIndex" extra, parsed in sendInfraredStudyReading as an index
	 * into roomIrIndexList, so it must be "0" to "7"; for example "2" selects {26}.
	 */
	String roomIrIndex;
	
	/**
	 * Maps key code to its button; codes 22 to 25 sent by the arrow keys have no entry, which is
	 * why lookups outside the fixed 0 and 2 cases are null-checked.
	 */
	HashMap<Integer,Button> keyBtnMap = new HashMap<Integer, Button>();//所有的key按钮集合 
	
	private boolean isEditPattern;  // true:编辑模式  false:普通选择
	/**
	 * Scene being edited; read only when isEditPattern is true, where its sceneId scopes the
	 * AssFuncScene query and new entries.
	 */
	private SceneInfo pattern;

	/**
	 * One-byte values copied into position 1 of the study frame; entry i of roomIrIndexList holds
	 * 28 minus i, so index 0 gives 28 and index 7 gives 21.
	 */
	public static byte[] byte0 = {28};
    public static byte[] byte1 = {27};
    public static byte[] byte2 = {26};
    public static byte[] byte3 = {25};
    public static byte[] byte4 = {24};
    public static byte[] byte5= {23};
    public static byte[] byte6 = {22};
    public static byte[] byte7 = {21};

	/**
	 * Filled by an instance initializer of an anonymous subclass; insertion order is the index
	 * order that roomIrIndex selects from.
	 */
	public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>(){{
	add(byte0);    add(byte1); add(byte2);
	add(byte3);    add(byte4); add(byte5);
    add(byte6);    add(byte7);
    }};
    
	/**
	 * Both are read from the intent in initData and within this class are only logged.
	 */
	boolean isHaveZJT = false;
	DevInfo devZJT = null;
	
	//临时保存编辑模式下的功能信息
	ArrayList<AssFuncScene> tvConFuncs = new ArrayList<AssFuncScene>();
	
	//临时保存上次点击的View
	private Button lastSelectedView;
	
	/**
	 * Per-key re-study flags: pressInfraredKeylogic reads one boolean per key code, toSaveDev
	 * switches the whole set with reStudy() and reCover(), and studyFinish(keyCode) runs after a
	 * re-study reply.
	 */
	public TVReStudyFlag reStudy;
	
    /**
     * 红外数据
     */
    public String recstr;
	/**
	 * Inflates the layout, creates MyHandler and a fresh TVReStudyFlag, then registers each button
	 * under the key code used by pressInfraredKeylogic and the DB, so a repaint can find a button
	 * from a FuncInfo.funcCode.
	 */
	@Override
	public void initView() {
		setContentView(R.layout.config_dev);
		handler=new MyHandler();
		reStudy =  new TVReStudyFlag();
		
		topLayout = findViewById(R.id.top_rlayout);
		
		statusBtn = (Button)findViewById(R.id.status_btn);
		devNameText = (TextView)findViewById(R.id.dev_name);
		
		powerBtn = (Button)findViewById(R.id.close_btn);
		
		tv_avBtn = (Button)findViewById(R.id.tv_av_btn);
		
		standbyBtn = (Button)findViewById(R.id.standby_btn);
		
		muteBtn = (Button)findViewById(R.id.mute_btn);
		
		channelInBtn = (Button)findViewById(R.id.channelIn_Btn);
		channelDeBtn = (Button)findViewById(R.id.channelDe_Btn);
		volumeInBtn = (Button)findViewById(R.id.volumeIn_Btn);
		volumeDeBtn = (Button)findViewById(R.id.volumeDe_Btn);
		
		backBtn=(Button)findViewById(R.id.back_btn);
		exitBtn=(Button)findViewById(R.id.exit_btn);
		
		oneBtn=(Button)findViewById(R.id.one_btn);
		twoBtn=(Button)findViewById(R.id.two_btn);
		threeBtn=(Button)findViewById(R.id.three_btn);
		fourBtn=(Button)findViewById(R.id.four_btn);
		fiveBtn=(Button)findViewById(R.id.five_btn);
		sixBtn=(Button)findViewById(R.id.six_btn);
		sevenBtn=(Button)findViewById(R.id.seven_btn);
		eightBtn=(Button)findViewById(R.id.eight_btn);
		nineBtn=(Button)findViewById(R.id.nine_btn);
		tenBtn=(Button)findViewById(R.id.ten_btn);
		
		okBtn=(Button)findViewById(R.id.ok_btn);
		
		
		//遥控器所有功能按钮集合
		keyBtnMap.put(0, powerBtn);
		keyBtnMap.put(3, tv_avBtn);
		keyBtnMap.put(2, standbyBtn);
		keyBtnMap.put(5, muteBtn);
		keyBtnMap.put(6, channelInBtn);
		keyBtnMap.put(8, channelDeBtn);
		keyBtnMap.put(7, volumeInBtn);
		keyBtnMap.put(9, volumeDeBtn);
		keyBtnMap.put(10, backBtn);
		keyBtnMap.put(11, exitBtn);
		
		keyBtnMap.put(12, oneBtn);
		keyBtnMap.put(13, twoBtn);
		keyBtnMap.put(14, threeBtn);
		keyBtnMap.put(15, fourBtn);
		keyBtnMap.put(16, fiveBtn);
		keyBtnMap.put(17, sixBtn);
		keyBtnMap.put(18, sevenBtn);
		keyBtnMap.put(19, eightBtn);
		keyBtnMap.put(20, nineBtn);
		keyBtnMap.put(21, tenBtn);
		keyBtnMap.put(26, okBtn);
		
		
		

	}

	

	/**
	 * Reads the extras, and if the device has no function row yet, seeds one FuncInfo per key code
	 * (25 rows: 0, 2, 3 and 5 to 26) so later qryFunc lookups find a row to update after learning.
	 * It then paints the buttons; in edit mode the status button becomes the save action of
	 * toSaveDev.
	 */
	@Override
	public void initData() {
		Intent intent = this.getIntent();
		if(intent.getExtras() != null){
			data = intent.getExtras();
			devInfo = (DevInfo) data.getSerializable("dev_info");
			if(devInfo!=null)devNameText.setText(devInfo.deviceName);
			isHaveZJT = data.getBoolean("isHaveZJT");
	        devZJT = (DevInfo) data.getSerializable("zjt");
	        
	        pattern = (SceneInfo) data.getSerializable("pattern");
	        isEditPattern = data.getBoolean("isEditPattern",false);
	        roomIrIndex=data.getString("roomIrIndex");
		}

		Logg.e("CNM", "isHaveZJT = "+isHaveZJT+"  devZJT= "+devZJT);
		
		//首次进入时添加默认按键功能
		FuncInfo  funcInfo = DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId);
		// Seeding is skipped whenever qryFuncByDeviceId already finds a row for this device.
		if(funcInfo==null){
			//保存电源 定位0x00
			FuncInfo funcInfo2 = new FuncInfo(0,//电源键低位0x00
					0,"电源",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存待机 定位0x02
			 funcInfo2 = new FuncInfo(2,//待机键低位0x02
					0,"待机",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存tv/av 定位0x03
			 funcInfo2 = new FuncInfo(3,//tv/av键低位0x03
					0,"TV/AV",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存静音 定位0x05
			funcInfo2 = new FuncInfo(5,//静音键低位0x05
					0,"静音",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存频道+ 定位0x06
			funcInfo2 = new FuncInfo(6,//频道+键低位0x06
					0,"频道加",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存音量+ 定位0x07
			funcInfo2 = new FuncInfo(7,//音量+键低位0x07
					0,"音量加",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存频道- 定位键低位0x08
			funcInfo2 = new FuncInfo(8,//频道-键低位0x08
					0,"频道减",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存音量- 定位键低位0x09
			funcInfo2 = new FuncInfo(9,//音量-键低位0x09
					0,"音量减",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存返回 定位键低位0x0a
			funcInfo2 = new FuncInfo(10,//返回键低位0x0a
					0,"返回",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存exit 定位键低位0x0b
			funcInfo2 = new FuncInfo(11,//退出键低位0x0b
					0,"退出",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存1 定位键低位0x0c
			 funcInfo2 = new FuncInfo(12,//1键低位0x0c
					0,"1",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存2 定位键低位0x0d
			funcInfo2 = new FuncInfo(13,//2键低位0x0d
					0,"2",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存3 定位键低位0x0e
			funcInfo2 = new FuncInfo(14,//3键低位0x0e
					0,"3",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存4 定位键低位0x0f
			funcInfo2 = new FuncInfo(15,//4键低位0x0f
					0,"4",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存5 定位键低位0x10
			funcInfo2 = new FuncInfo(16,//5键低位0x10
					0,"5",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存6 定位键低位0x11
			funcInfo2 = new FuncInfo(17,//6键低位0x11
					0,"6",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存7 定位键低位0x12
			funcInfo2 = new FuncInfo(18,//7键低位0x12
					0,"7",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存8 定位键低位0x13
			funcInfo2 = new FuncInfo(19,//8键低位0x13
					0,"8",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存9 定位键低位0x14
			funcInfo2 = new FuncInfo(20,//9键低位0x14
					0,"9",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存10 定位键低位0x15
			funcInfo2 = new FuncInfo(21,//10键低位0x15
					0,"0",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存 频道++ 定位键低位0x16
			funcInfo2 = new FuncInfo(22,//频道++键低位0x16
					0,"频道加",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存 频道_- 定位键低位0x17
			funcInfo2 = new FuncInfo(23,//频道_-键低位0x17
					0,"频道减",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存 音量__ 定位键低位0x18
			funcInfo2 = new FuncInfo(24,//音量_-键低位0x18
					0,"音量减",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存 音量++ 定位键低位0x19
			funcInfo2 = new FuncInfo(25,//音量++键低位0x19
					0,"音量加",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);
			
			//保存 确定 定位键低位0x1A
			funcInfo2 = new FuncInfo(26,//确定低位0x1A
					0,"确认",
					"ir_normal", "", 
					1, "", devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(funcInfo2);

		}
		
		//功能按钮状态适配
		invalidateKeyStatus();
		if(isEditPattern){
			statusBtn.setText("保存");
		}

	}
	
	/**
	 * 根据功能的状态设置按钮状态
	 */
	void invalidateKeyStatus(){
		// Resets every mapped button first so keys without a stored value keep the unlearned look;
		// the loop below only recolors learned ones.
		rollbackStatus();
		
		//根据功能状态适配按钮状态
		ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
		// A key counts as learned when funcStorageVal is non-empty; power (0) and standby (2) get
		// their own backgrounds, other mapped keys a shared one, and codes without a button are
		// skipped.
		for(FuncInfo func:funcs){
			if(!StringUtils.isEmpty(func.funcStorageVal)){
				//功能已被学习
				if(keyBtnMap.get(func.funcCode)!=null)
				keyBtnMap.get(func.funcCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
				
				switch(func.funcCode){
				case 0:     //电源
					keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_3_selector);
					break;
				case 2:    //待机
					keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_4_selector);
					break;
				default:
					if(keyBtnMap.get(func.funcCode)!=null)
					keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_2_selector);
					break;
				}
				
			}
		}
		
		//编辑模式下特殊处理
		if(isEditPattern){
			// In edit mode, learned keys already bound to this scene and device are shown pressed;
			// lastSelectedView ends on the last such key in list order and carries its
			// AssFuncScene as tag, which pressInfraredKeylogic reads to restore its look.
			ArrayList<AssFuncScene> afsList = 
					DBManager.getInstance().qryAssFuncScene(pattern.sceneId, devInfo.deviceId);
			for(AssFuncScene afs:afsList){
				FuncInfo afsFuncInfo = DBManager.getInstance().qryFuncById(afs.funcId);
				if(!StringUtils.isEmpty(afsFuncInfo.funcStorageVal)){
					//功能已被学习
					if(keyBtnMap.get(afsFuncInfo.funcCode)!=null){
						keyBtnMap.get(afsFuncInfo.funcCode)
						.setBackgroundResource(R.drawable.btn_rect_bg_press);
						lastSelectedView = keyBtnMap.get(afsFuncInfo.funcCode);
						lastSelectedView.setTag(afs);
					}
				}
			}
		}
	}
	
	/**
	 * 根据功能的状态设置按钮状态
	 */
	void invalidateKeyStatus(int keyCode){
		
		// Repaints a single key after a successful re-study and clears its re-study flag through
		// studyFinish; unlike the no-argument version it does not read the DB.
		reStudy.studyFinish(keyCode);
		
		if(keyBtnMap.get(keyCode)!=null)
		keyBtnMap.get(keyCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
		
		switch(keyCode){
		case 0:     //电源
			keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_3_selector);
			break;
		case 2:    //待机
			keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_4_selector);
			break;
		default:
			if(keyBtnMap.get(keyCode)!=null)
			keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_2_selector);
			break;
		}
		
	}
	
	/**
	 * 按钮还原默认状态
	 */
	private void rollbackStatus(){
		// Puts every key in keyBtnMap back to the unlearned background and text color; used before
		// a full repaint and when entering re-study.
		Set<Integer> keys = keyBtnMap.keySet();
		Iterator<Integer> it = keys.iterator();
		while(it.hasNext()){
			int key = it.next();
			
			//还原默认
			keyBtnMap.get(key).setBackgroundResource(R.drawable.btn_1_rect_bg);
			keyBtnMap.get(key).setTextColor(getResources().getColor(R.color.un_study_text_color));
		}
	}

	/**
	 * In edit mode, returns the chosen function (tvConFuncs holds at most one entry, or none if
	 * nothing was tapped) with the room and device ids under PATTERN_RESULT_CODE and closes.
	 * Otherwise each tap toggles re-study: entering clears all key looks, and leaving restores
	 * them from the DB.
	 */
	public void toSaveDev(View view){
		if(isEditPattern){
			Intent intent = new Intent();
			Bundle data = new Bundle();
			
			data.putSerializable("tvConFuncs", tvConFuncs);
			data.putLong("roomId", devInfo.roomId);
			data.putLong("deviceId", devInfo.deviceId);
			
			intent.putExtras(data);
			setResult(PATTERN_RESULT_CODE,intent);
			finish();
		}else{
			if(!isBtnReS){
				statusBtn.setText("完成");
				reStudy.reStudy();
				rollbackStatus();
			}else{
				statusBtn.setText("编辑");
				reStudy.reCover();
				invalidateKeyStatus();
			}
			isBtnReS = !isBtnReS;
		}
	}
	
	/**
	 * Common path for every key tap; without a DAM key from application the tap is ignored. isRes
	 * is the key's re-study flag, and codes 22 to 25 have no case, so they stay false.
	 */
	private void pressInfraredKeylogic(DevInfo dev,int keyCode){
		if(application.getDamKey() == null)
			return;
		
		FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);

		boolean isRes = false;
		switch(keyCode){
		case 0:     //电源
			isRes = reStudy.isPowerRe;
			break;
		case 2:    //待机
			isRes = reStudy.isStandbyRe;
			break;
		case 3:     //TV/AV
			isRes = reStudy.isTV_AVRe;
			break;
		case 5:         //静音
			isRes = reStudy.isMuteRe;
			break;
		case 6:   //频道加
			isRes = reStudy.isChannelInRe;
			break;
		case 8:     //频道减
			isRes = reStudy.isChannelDeRe;
			break;
		case 7:      //音量加
			isRes = reStudy.isVolumeInRe;
			break;
		case 9:      //音量减
			isRes = reStudy.isVolumeDeRe;
			break;
		case 10:          //返回
			isRes = reStudy.isBackRe;
			break;
		case 11:      //退出
			isRes = reStudy.isExitRe;
			break;
		case 12:      //1
			isRes = reStudy.isOneRe;
			break;
		case 13:      //2
			isRes = reStudy.isTwoRe;
			break;
		case 14:      //3
			isRes = reStudy.isThreeRe;
			break;
		case 15:      //4
			isRes = reStudy.isFourRe;
			break;
		case 16:      //5
			isRes = reStudy.isFiveRe;
			break;
		case 17:      //6
			isRes = reStudy.isSixRe;
			break;
		case 18:      //7
			isRes = reStudy.isSevenRe;
			break;
		case 19:      //8
			isRes = reStudy.isEightRe;
			break;
		case 20:     //9
			isRes = reStudy.isNiNERe;
			break;
		case 21:     //10
			isRes = reStudy.isTENRe;
			break;
		case 26:      //确认
			isRes = reStudy.isOKRe;
			break;
		default:
			break;
		}
		
		// Not in re-study: an unlearned key starts learning (ignored in edit mode), and a learned
		// key is either selected for the scene or sent. For example, mute (5) with stored value
		// "1A2B" is sent via innerIROperator, while with an empty value it shows the progress
		// dialog and studies.
		if(!isRes){
			if(func ==null || StringUtils.isEmpty(func.funcStorageVal)){
				/**
				 * 学习 此功能后操作此功能
				 */
				if(!isEditPattern){
					showProgressDialog(getString(R.string.confirm_study));
					sendInfraredStudyReading(roomIrIndex,devInfo,keyCode,null,func);
				}
				
			}else{
				/**
				 * 直接操作
				 */
				if(isEditPattern){
					//编辑模式
					AssFuncScene confunc = new AssFuncScene(func.funcId, dev.roomId, 
							pattern.sceneId, dev.deviceId, 0, 0, application.dev_key, 0L);
					// Only one function per device is kept for the scene, so the list is cleared
					// before adding.
					tvConFuncs.clear();
					tvConFuncs.add(confunc);
					
					// Restores the previous selection's normal look, choosing the background from
					// the func code of the AssFuncScene in its tag.
					if(lastSelectedView !=null){
						AssFuncScene tmpCon = (AssFuncScene)lastSelectedView.getTag();
						FuncInfo funcInfo = DBManager.getInstance().qryFuncById(tmpCon.funcId);
						
						switch(funcInfo.funcCode){
						case 0:     //电源
							lastSelectedView.setBackgroundResource(R.drawable.btn_3_selector);
							break;
						case 2:    //待机
							lastSelectedView.setBackgroundResource(R.drawable.btn_4_selector);
							break;
						default:
							lastSelectedView.setBackgroundResource(R.drawable.btn_2_selector);
							break;
						}
						
					}

					// Codes 22 to 25 have no button, so selecting one leaves lastSelectedView null
					// and shows no highlight, while tvConFuncs still holds the choice.
					lastSelectedView = keyBtnMap.get(keyCode);
					if(lastSelectedView != null){
						lastSelectedView.setTag(confunc);
						//改变按钮状态
						lastSelectedView.setBackgroundResource(R.drawable.btn_rect_bg_press);
					}
	
				}else{
					// connectType 4098 picks the netHost and netRemoteport pair, and any other
					// value picks host and remoteport; both pass handler with INFRARED_SEND, which
					// MyHandler leaves to CommonHandler.
					if(Constants.getInstance().connectType==4098){
						ApiClient.innerIROperator(handler, INFRARED_SEND,
								application.netHost,application.netRemoteport, 
								application.hostport,	zk, func,null);
					}
					else{
						ApiClient.innerIROperator(handler, INFRARED_SEND,
								application.host,application.remoteport, 
								application.hostport,	zk, func,null);
					}
				}
			}
		}else{
			// In re-study the key is learned again even if it was already learned. Passing func as
			// the third argument makes the worker report INFRARED_RE_STUDY_FINISH and puts the
			// stored value into the frame. Edit mode ignores re-study.
			if(!isEditPattern){
				
				showProgressDialog(getString(R.string.confirm_study));
				
				if(func == null || StringUtils.isEmpty(func.funcStorageVal)){
					/**
					 * 普遍学习功能
					 */
					sendInfraredStudyReading(roomIrIndex, devInfo,keyCode,null,func);
				}else{
					/**
					 * 自定义学习功能
					 */
					sendInfraredStudyReading(roomIrIndex, devInfo,keyCode,func,func);
				}
			}
		}
	}
	
    /**
     * 发送红外学习指令
     * @param roomIrIndex
     * @param devInfo
     * @param keyCode
     * @param func
     * @param customFunc
     */
    public void sendInfraredStudyReading(final String roomIrIndex,final DevInfo devInfo,final int keyCode,
    										final FuncInfo func,final FuncInfo customFunc){

        // Fixed 11-byte header whose positions are overwritten below: position 1 gets the room IR
        // byte, positions 3 and 4 the stored value when func is given, and for connectType 4098
        // position 10 plus, if seriNum is set, the positions from 9 on.
        byte[] frontcmd = {0x03,0x1c,0x00,0x17,0x70,0x00,(byte) 0x96,0x00,0x00,0x08,0x00};
        byte[] irIndex=roomIrIndexList.get(Integer.parseInt(roomIrIndex));
        System.arraycopy(irIndex, 0, frontcmd, 1, irIndex.length);
        if(Constants.getInstance().connectType==4098){
        	byte[] lastByte=BoniApplication.hexStringToBytes("32");
        	System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
        	if(!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)){
        		byte[] seriByte=BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
        		System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
        	}        	
        }
        byte[] data = new byte[]{0x07,0x01,0x00,0x00,0x00};
        
        if(func!=null){
            // Parses the stored value as hex, then keeps its low 16 bits big-endian; for example
            // "1A2B" parses to 6699 and becomes {0x1A, 0x2B} at positions 3 and 4.
            byte[] tempData=longToByte2(Long.parseLong(Integer.valueOf(func.funcStorageVal,16).toString()));
            System.arraycopy(tempData, 0, frontcmd, 3, tempData.length);
        }
        
        Logg.e("RoomDevActivity", "data :" + new String(data));
        // Only the 5-byte payload is encrypted, with the DAM key. Its encrypted length goes in as
        // a 2-byte short between header and payload, and getSendBytes wraps the merged frame. The
        // log above prints the payload before encryption.
        data = zk.encrypt(data, data.length, application.getDamKey());
        byte[] datalength = ZK.shortToBytesG((short) data.length);
        byte[] dataReady = ZK.byteMerger3(frontcmd, datalength, data);
        final byte[] sendBytes = zk.getSendBytes(dataReady,dataReady.length);

        // The network wait runs off the UI thread, and results reach the UI only as handler
        // messages. The reply arrives through recstr, a field shared by all sends, so this thread
        // reads whatever the latest sendPhoneReq stored.
        new Thread(){
            public void run() {
              if(Constants.getInstance().connectType==4098)
                	sendPhoneReq(sendBytes,application.netHost, application.netRemoteport, application.hostport,"7f");
              else
                	sendPhoneReq(sendBytes,application.host, application.remoteport, application.hostport,"7f");
              Logg.e(TAG, recstr+"----------");
              if(recstr!=null){
                    // Characters 10 and 11 of the reply must equal "7f", ignoring case; otherwise,
                    // as when recstr is null, message 0 is sent, which MyHandler does not handle
                    // itself.
                    if(recstr.substring(10,12).equalsIgnoreCase("7f")){
            	        Message msg = Message.obtain();
                // With func given (re-study), nothing is saved here. Otherwise characters 12 and
                // 13 become the emit port and characters 16 to 19 the stored value; a reply with
                // "1A2B" there stores "1A2B" in customFunc and the DB.
                if(func!=null){
                	msg.what = INFRARED_RE_STUDY_FINISH;
                }else{
  
                		InfraredStorage isInfo = new InfraredStorage();
                		isInfo.emitPort = recstr.substring(12,14);
                		isInfo.storageVal = recstr.substring(16,20);
                        Logg.e(TAG,"sendPort : "+isInfo.emitPort);
                        Logg.e(TAG,"key1 : "+isInfo.storageVal);


                	// Every caller in this class passes a code from 0 to 26, so this branch always
                	// runs.
                	if(keyCode>=0){
                    		//保存短码值
                    		customFunc.funcStorageVal=isInfo.storageVal;
                    		DBManager.getInstance().updateDevFunc(customFunc);
                	}
                    
                    msg.what = INFRARED_STUDY_FINISH;
                }
                // arg1 carries the key code so the handler can repaint the right key.
                msg.arg1 = keyCode;
                handler.sendMessage(msg);
            }else{
            	handler.sendEmptyMessage(0);
            }

                  }else{
                	  handler.sendEmptyMessage(0);
                  }
             
            }
        }.start();
    }
	

    /**
     * The arrow and confirm handlers send codes 22 to 26; codes 22 to 25 have no button in
     * keyBtnMap, so their learned state is never shown.
     */
    public void arrowUp(View view ){


        pressInfraredKeylogic(devInfo,22);
    }

    public void arrowDown(View view ){

        pressInfraredKeylogic(devInfo,23);
    }

    public void arrowLeft(View view ){

        pressInfraredKeylogic(devInfo,24);
    }

    public void arrowRight(View view ){

        pressInfraredKeylogic(devInfo,25);
    }

    public void confirm(View view ){

        pressInfraredKeylogic(devInfo,26);
    }
	
	/**
	 * Each click handler from here down forwards one fixed key code, matching the keyBtnMap
	 * entries and the seeded FuncInfo rows.
	 */
	public void controlClose(View view){

		pressInfraredKeylogic(devInfo,0);
	}
	
    public void switchTVOrAV(View view ){
        
        pressInfraredKeylogic(devInfo,3);
    }
	
	public void standby(View view){
	    
		pressInfraredKeylogic(devInfo,2);
	}
	//静音
	public void mute(View view){

		pressInfraredKeylogic(devInfo,5);
	}
	//频道加
	public void channelIn(View view){
	    
		pressInfraredKeylogic(devInfo,6);
	}
	//频道减
	public void channelDe(View view){

		pressInfraredKeylogic(devInfo,8);
	}
	//音量加
	public void volumeIn(View view){

		pressInfraredKeylogic(devInfo,7);
	}
	//音量减
	public void volumeDe(View view){

		pressInfraredKeylogic(devInfo,9);
	}
	//返回
	public void keyBack(View view){

		pressInfraredKeylogic(devInfo,10);
	}
	//退出
	public void keyExit(View view){

		pressInfraredKeylogic(devInfo,11);
	}
	//1
	public void channelOne(View view){

		pressInfraredKeylogic(devInfo,12);
	}
	//2
	public void channelTwo(View view){

		pressInfraredKeylogic(devInfo,13);
	}
	//3
	public void channelThree(View view){

		pressInfraredKeylogic(devInfo,14);
	}
	//4
	public void channelFour(View view){

		pressInfraredKeylogic(devInfo,15);
	}
	//5
	public void channelFive(View view){

		pressInfraredKeylogic(devInfo,16);
	}
	//6
	public void channelSix(View view){

		pressInfraredKeylogic(devInfo,17);
	}
	//7
	public void channelSeven(View view){

		pressInfraredKeylogic(devInfo,18);
	}
	//8
	public void channelEight(View view){

		pressInfraredKeylogic(devInfo,19);
	}
	//9
	public void channelNine(View view){
		
		pressInfraredKeylogic(devInfo,20);
	}
	//10
	public void channelTen(View view){
		
		pressInfraredKeylogic(devInfo,21);
	}
	
    /**
     * Writes the low 16 bits big-endian and drops higher bits; for example 0x12345 gives {0x23,
     * 0x45}.
     */
    public static byte[] longToByte2(long number) {
        long temp = number;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = new Long(temp & 0xff).byteValue();
            temp = temp >> 8; 
        }
        return b;
    }
	
	
    /**
     * Blocking send and receive with a 5000 ms timeout argument and reply type "7f"; the map's
     * "recstr" value is stored in the shared field, and in this class it is called only from the
     * study worker thread.
     */
    public void sendPhoneReq(byte[] list,String host,int sendport,int localport,String backType){
		recstr = (String) SocketClient.getInstance()
		.sendAndReceice(list,host, sendport, localport,5000,backType).get("recstr");
    
    }
	
	/**
	 * Writes 4 bytes little-endian, low byte first, and drops bits above 32; for example
	 * 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
	 */
	public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位 
            temp = temp >> 8; // 向右移8位 
        }
        return b;
    }
	
	/**
	 * Closes the screen without setting a result.
	 */
	public void back(View view){
		finish();
	}

	/**
	 * Created in initView on the UI thread, so button repaints from study replies run there. After
	 * CommonHandler's handling, only the two study-finish codes are acted on: both close the
	 * progress dialog and show a green toast. A first-time study repaints every key from the DB; a
	 * re-study repaints only msg.arg1.
	 */
	private class MyHandler extends CommonHandler{

		@Override
		public void handleMessage( Message msg) {
			super.handleMessage(msg);
			DatagramSocket socket = SocketClient.socket;
			switch(msg.what){
			case INFRARED_RE_STUDY_FINISH:
				closeMyProgressDialog();
				showRightPopToast(topLayout,"学习成功", Color.GREEN);
				invalidateKeyStatus(msg.arg1);
				break;
			case INFRARED_STUDY_FINISH:
				closeMyProgressDialog();
				showRightPopToast(topLayout,"学习成功", Color.GREEN);
				invalidateKeyStatus();
				break;
			}
		}
	}
}

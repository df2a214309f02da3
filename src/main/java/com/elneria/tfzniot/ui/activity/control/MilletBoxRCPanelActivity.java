/*
 * Runs an infrared remote-control panel for one device, where each key press learns a code, sends
 * a learned code or picks a scene action. initView maps the buttons, and initData seeds function
 * rows when the device has none before invalidateKeyStatus paints the keys from stored values. The
 * key handlers all call pressInfraredKeylogic, which picks study, send or selection from
 * isEditPattern and the reStudy flags. sendInfraredStudyReading encrypts a study request and sends
 * it on a worker thread, and the reply reaches MyHandler so keys are repainted on the UI thread.
 * toSaveDev either returns the chosen scene action to the caller or toggles re-study mode.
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
import com.elneria.tfzniot.models.MilletReStudyFlag;
import com.elneria.tfzniot.models.SceneInfo;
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
 * 
 * @ClassName: MilletBoxRCPanelActivity 
 * @Description: 小米盒子遥控器配置 
 *
 */
public class MilletBoxRCPanelActivity extends BaseActivity {

	/**
	 * 场景区中的动作属性
	 * */
	public static final int PATTERN_RESULT_CODE=10002;
	public static final int RESULT_CODE=10001;
	private final String TAG=MilletBoxRCPanelActivity.class.getSimpleName();
	/**
	 * Message codes: INFRARED_SEND tags replies from direct sends, which MyHandler's switch
	 * ignores, while the two finish codes come from the study thread.
	 */
	private final int INFRARED_SEND=0x3ea;
	private final int INFRARED_STUDY_FINISH=0x3eb;
	private final int INFRARED_RE_STUDY_FINISH=0x3ec;
	
    Button menuBtn;
    Button backBtn;
    Button homeBtn;
    Button powerBtn;
    Button upBtn;
    Button downBtn;
    Button leftBtn;
    Button rightBtn;
    Button okBtn;
    Button volumeDeBtn;
    Button volumeInBtn;
    Button statusBtn;
    TextView devNameText;
    /** 顶部浮动的view **/
	View topLayout;
    
	/**
	 * 代表遥控器的button对象map
	 * */
	HashMap<Integer,Button> keyBtnMap=new HashMap<Integer,Button>();

    DevInfo devInfo;
    
    /**
     * Button now highlighted as the scene action in edit mode; its tag holds the matching
     * AssFuncScene so the next press can restore its learned style.
     */
    private Button			  lastSelectedView;
	/**
	 * When true, a press selects a scene action instead of sending or studying, and an unlearned
	 * key does nothing.
	 */
	private boolean 		  isEditPattern;
	private SceneInfo		  pattern;
	
	/**
	 * Decimal string parsed in sendInfraredStudyReading as a position in roomIrIndexList, so it
	 * must parse to 0 through 7.
	 */
	String roomIrIndex;
	
	public MilletReStudyFlag reStudy;
	boolean isHaveZJT=false;
	DevInfo devZJT=null;
	/**
	 * Holds at most one association, because each edit-mode press clears it before adding;
	 * toSaveDev returns it to the caller.
	 */
	ArrayList<AssFuncScene> xiaomiConFuncs = new ArrayList<AssFuncScene>();
    
	Bundle data;
	
	/**
	 * True while re-study mode is on; toSaveDev flips it on each press outside edit mode.
	 */
	boolean isBtnReS;
	
	public static byte[] byte0=new byte[]{0x1C};
    public static byte[] byte1=new byte[]{0x1B};
    public static byte[] byte2=new byte[]{0x1A};
    public static byte[] byte3=new byte[]{0x19};
    public static byte[] byte4=new byte[]{0x18};
    public static byte[] byte5=new byte[]{0x17};
    public static byte[] byte6=new byte[]{0x16};
    public static byte[] byte7=new byte[]{0x15};
    
    /**
     * Position i holds byte i, so the parsed roomIrIndex picks one byte, which
     * sendInfraredStudyReading copies into header byte 1.
     */
    public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>(){{
    	
    	add(byte0);
    	add(byte1);
    	add(byte2);
    	add(byte3);
    	add(byte4);
    	add(byte5);
    	add(byte6);
    	add(byte7);
    }};
    
	@Override
	public void initView() {
		setContentView(R.layout.millet_box_config_dev);
		
		// Assigned before any request can start, because the study thread posts its result through
		// this handler.
		handler=new MyHandler();
		
		reStudy = new MilletReStudyFlag();
		
		topLayout = findViewById(R.id.top_rlayout);
		statusBtn = (Button) findViewById(R.id.status_btn);
    	devNameText = (TextView) findViewById(R.id.dev_name);
    	
    	powerBtn = (Button) findViewById(R.id.close_btn);
    	homeBtn = (Button) findViewById(R.id.home_btn);
    	backBtn = (Button) findViewById(R.id.back_btn);
    	menuBtn = (Button) findViewById(R.id.menu_btn);
    	volumeInBtn = (Button) findViewById(R.id.volumeIn_Btn);
    	volumeDeBtn = (Button) findViewById(R.id.volumeDe_Btn);
    	okBtn = (Button) findViewById(R.id.ok_btn);
    	
    	upBtn = (Button) findViewById(R.id.up_btn);
    	downBtn = (Button) findViewById(R.id.down_btn);
    	leftBtn = (Button) findViewById(R.id.left_btn);
    	rightBtn = (Button) findViewById(R.id.right_btn);
    	
    	
    	// Only these seven codes have buttons; arrow codes 6 to 9 have no entry, so the null
    	// checks in the styling code skip them.
    	keyBtnMap.put(0, powerBtn);
    	keyBtnMap.put(1, homeBtn);
    	keyBtnMap.put(2, backBtn);
    	keyBtnMap.put(3, menuBtn);
    	keyBtnMap.put(4, volumeInBtn);
    	keyBtnMap.put(5, volumeDeBtn);
    	keyBtnMap.put(10, okBtn);
    	
	}


	@Override
	public void initData() {
		
		Intent intent=getIntent();
		if(intent.getExtras()!=null){
			data=intent.getExtras();
			devInfo=(DevInfo)data.getSerializable("dev_info");
			
			if(devInfo!=null){
    			devNameText.setText(devInfo.deviceName);
    		}
			isHaveZJT=data.getBoolean("isHaveZJT");
			devZJT=(DevInfo)data.getSerializable("zjt");
			pattern=(SceneInfo)data.getSerializable("pattern");
			
			// Defaults to false, so a caller that omits the extra gets normal send and study
			// behaviour.
			isEditPattern = data.getBoolean("isEditPattern", 
					false);
			
			roomIrIndex=data.getString("roomIrIndex");
		}
		
		// In the code shown, isHaveZJT and devZJT are only logged.
		Logg.e("CNM","isHaveZJT = "+isHaveZJT+ "  "+"devZJT= "+devZJT);
		
		// Seeds rows only when the device has no function yet: eleven rows with codes 0 to 10, the
		// same codes the key handlers pass.
		if (null==DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId)) {
			FuncInfo customFunc = new FuncInfo(0,0,
					"\u7535\u6e90","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc = new FuncInfo(1,0,
					"\u4e3b\u9875","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(2,0,
					"\u8fd4\u56de","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(3,0,
					"\u83dc\u5355","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(4,0,
					"\u97f3\u91cf+","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(5,0,
					"\u97f3\u91cf-","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(6,0,
					"\u9891\u9053\u52a0","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(7,0,
					"\u9891\u9053\u51cf","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(8,0,
					"\u97f3\u91cf\u51cf","ir_normal",
					"",1,"",devInfo.deviceId,0,
					application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(9,0,
					"\u97f3\u91cf\u52a0","ir_normal","",1,
					"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
			
			customFunc =new FuncInfo(10,0,"\u786e\u8ba4","ir_normal",
					"",1,"",devInfo.deviceId,0,application.dev_key,0L);
			DBManager.getInstance().addDevFunc(customFunc);
		}
		
		// Runs after seeding, so the first render matches the database.
		invalidateKeyStatus();
		
		if (isEditPattern) {
			statusBtn.setText("\u4fdd\u5b58");
		}
		
	}
	
	/**
	 * 根据已学习的功能刷新按键状态
	 * 
	 * */
	void invalidateKeyStatus(){
		// Resets every mapped button first, so a key whose stored value is now empty falls back to
		// the unlearned style.
		rollbackStatus();
		ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
		for(FuncInfo func:funcs){
			if(!StringUtils.isEmpty(func.funcStorageVal)){
				if (null!=keyBtnMap.get(func.funcCode)) {
					keyBtnMap.get(func.funcCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
				}
				
				// Codes 0 and 1 get their own selectors; any other mapped code gets the common
				// learned background.
				switch (func.funcCode) {
				case 0:
					keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_3_selector);
					break;
				
				case 1:
					keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_4_selector);
					break;
					
				default:
					if (null!=keyBtnMap.get(func.funcCode)) {
						keyBtnMap.get(func.funcCode).setBackgroundResource(R.drawable.btn_2_selector);
					}
					break;
				}
				
			}
		}
		
		// In edit mode, highlights buttons already linked to the scene; the last one found becomes
		// lastSelectedView and is tagged with its association.
		if (isEditPattern) {
			ArrayList<AssFuncScene> afsList = DBManager.getInstance().qryAssFuncScene(
					pattern.sceneId, devInfo.deviceId);
			for(AssFuncScene afs :afsList){
				FuncInfo afsFuncInfo = DBManager.getInstance().qryFuncById(afs.funcId);
				if (!StringUtils.isEmpty(afsFuncInfo.funcStorageVal)) {
					if (null!=keyBtnMap.get(afsFuncInfo.funcCode)) {
						keyBtnMap.get(afsFuncInfo.funcCode).setBackgroundResource(R.drawable.btn_rect_bg_press);
						lastSelectedView=keyBtnMap.get(afsFuncInfo.funcCode);	
						lastSelectedView.setTag(afs);
					}
					
				}
			}
		}
		
	}

	/**
	 * 单个按键学习完成后刷新其状态
	 * 
	 * */
	void invalidateKeyStatus(int keyCode){
		
		// Reports the finished key to reStudy before only this key is restyled, leaving the others
		// untouched.
		reStudy.studyFinish(keyCode);
		
		if (null!=keyBtnMap.get(keyCode)) {
			keyBtnMap.get(keyCode).setTextColor(getResources().getColor(R.color.studyed_text_color));
		}
		
		switch (keyCode) {
		case 0:
			keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_3_selector);
			break;
		
		case 1:
			keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_4_selector);
			break;
			
		default:
			if (null!=keyBtnMap.get(keyCode)) {
				keyBtnMap.get(keyCode).setBackgroundResource(R.drawable.btn_2_selector);
			}
			break;
		}
		
	}
	
	/**
	 * 恢复功能按键状态
	 * 
	 * */
	private void rollbackStatus() {
		// Walks every mapped button and applies the unlearned background and text colour.
		Set<Integer> keys=keyBtnMap.keySet();
		Iterator<Integer> itor=keys.iterator();
		while (itor.hasNext()) {
			int key = itor.next();
			keyBtnMap.get(key).setBackgroundResource(R.drawable.btn_1_rect_bg);
			keyBtnMap.get(key).setTextColor(getResources().getColor(R.color.un_study_text_color));
		}
		
	}

	/**
	 * 
	 * 保存小米盒子
	 * 
	 * */
	public void toSaveDev(View v){
		
		// Edit mode hands the selected association plus room and device ids back through the
		// result intent, then closes.
		if (isEditPattern) {
			
			Intent data = new Intent();
	        Bundle bd = new Bundle();
			bd.putSerializable("xiaomiConFuncs", xiaomiConFuncs);
			bd.putLong("roomId", devInfo.roomId);
			bd.putLong("deviceId", devInfo.deviceId);
			
			data.putExtras(bd);
			  
	        setResult(PATTERN_RESULT_CODE, data);
			finish();
			
		}else {
			// Outside edit mode the button toggles re-study mode: entering clears all key styles,
			// leaving restores them from the database.
			if (!isBtnReS) {
				statusBtn.setText("\u5b8c\u6210");
				reStudy.reStudy();
				rollbackStatus();
			}else {
				statusBtn.setText("\u7f16\u8f91");
				reStudy.reCover();
				invalidateKeyStatus();
			}
			
			isBtnReS=!isBtnReS;
		}
		
	}
	
	private void pressInfraredKeylogic(DevInfo dev,int keyCode){
		// Nothing happens until the dam key is present, because study requests are encrypted with
		// it.
		if (null!=application.getDamKey()) {
			FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId,keyCode);
			
			boolean isRes = false;
			
			// isRes is true when this key is flagged for re-study; codes 6 to 9 hit the default
			// and stay false.
			switch (keyCode) {
			case 0:
				isRes = reStudy.isPowerRe;
				break;
				
			case 1:
				isRes = reStudy.isHomeRe;
				break;
				
			case 2:
				isRes = reStudy.isBackRe;
				break;
				
			case 3:
				isRes = reStudy.isMenuRe;
				break;
				
			case 4:
				isRes = reStudy.isVolumeInRe;
				break;
				
			case 5:
				isRes = reStudy.isVolumeDeRe;
				break;
				
			case 10:
				isRes = reStudy.isOKRe;
				break;

			default:
				break;
			}
			
			if (!isRes) {
				// A missing row or empty stored value means the key is unlearned, so outside edit
				// mode it starts a first study with funcInfo null.
				if (null==func||StringUtils.isEmpty(func.funcStorageVal)) {
					if (!isEditPattern) {
						
						showProgressDialog(getString(R.string.confirm_study));
						sendInfraredStudyReading(roomIrIndex,devInfo,keyCode,null,func);
					}
				}else {
					//场景编辑
					if (isEditPattern) {
						// Links the learned function to the scene being edited, using the current
						// device's room and id.
						AssFuncScene confunc = new AssFuncScene(
								func.funcId, dev.roomId, pattern.sceneId, dev.deviceId, 0, 0, 
								application.dev_key,0L);
						
						xiaomiConFuncs.clear();
						xiaomiConFuncs.add(confunc);
						//上次按钮状态回滚
						if (null!=lastSelectedView) {
							
							// Restores the old highlight to its learned style by looking up its
							// function code from the tagged association.
							AssFuncScene tmpCon = (AssFuncScene) lastSelectedView.getTag();
							FuncInfo funcInfo = DBManager.getInstance().qryFuncById(tmpCon.funcId);
							switch (funcInfo.funcCode) {
							case 0:
								lastSelectedView.setBackgroundResource(R.drawable.btn_3_selector);
								break;
							
							case 1:
								lastSelectedView.setBackgroundResource(R.drawable.btn_4_selector);
								break;
								
							default:
								lastSelectedView.setBackgroundResource(R.drawable.btn_2_selector);
								break;
							}
							
						}
						// Arrow codes have no button, so for them the association is kept but
						// nothing is highlighted.
						lastSelectedView=keyBtnMap.get(keyCode);
						if (null!=lastSelectedView) {
							lastSelectedView.setTag(confunc);
							lastSelectedView.setBackgroundResource(R.drawable.btn_rect_bg_press);
						}
						
					}else {
						// connectType 4098 sends to the net host and port; any other value uses
						// the local host and port.
						if(Constants.getInstance().connectType==4098){
		   					ApiClient.innerIROperator(handler, INFRARED_SEND, application.netHost, application.netRemoteport, 
		   							application.hostport, zk, func, null);
		   				}else {
		   					ApiClient.innerIROperator(handler, INFRARED_SEND, application.host, application.remoteport, 
		   							application.hostport, zk, func, null);
		   				}
					}
				}
			}else {
				// Re-study mode passes func as funcInfo when a value is stored, so the request
				// carries that value; otherwise it is a first study.
				if (!isEditPattern) {
					if (null!=func && !StringUtils.isEmpty(func.funcStorageVal)) {
						showProgressDialog(getString(R.string.confirm_study));
						sendInfraredStudyReading(roomIrIndex,devInfo,keyCode,func,func);
						
					}else{
						showProgressDialog(getString(R.string.confirm_study));
						sendInfraredStudyReading(roomIrIndex,devInfo,keyCode,null,func);
					}
				}
				
			}
			
			
		}
		
	}
	   
	 /**
     * 学习已配置设备进行校验
     * Send infrared study reading.
     *
     * @param roomIrIndex 当前房间红外模块索引
     * @param devInfo 既有小米盒子设备信息
     * @param key 按键码
     * @param funcInfo 已存储的功能，重新学习时传入（第一次置空）
     * @param customFunc 学习成功后写入存储值的功能
     */
	public void sendInfraredStudyReading(String roomIrIndex,DevInfo devInfo,int key,FuncInfo funcInfo,FuncInfo customFunc) {
		// Eleven-byte header: byte 1 takes the room index, bytes 3 and 4 the stored code on
		// re-study, and bytes 9 and 10 change when connectType is 4098.
		byte[] frontcmd = {3,28,0,23,0x70,0,(byte)0x96,0,0,8,0};

		byte[] irIndex =roomIrIndexList.get(Integer.parseInt(roomIrIndex));
		System.arraycopy(irIndex,0,frontcmd,1,irIndex.length);
		
		if(Constants.getInstance().connectType==4098){
			byte[] lastByte = BoniApplication.hexStringToBytes("32");//消息发送的健值属性为50
	   		System.arraycopy(lastByte, 0,frontcmd, 10, lastByte.length);
	   		// The serial bytes are copied from byte 9 onward, so the serial must be short enough
	   		// to fit the header.
	   		if(!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)){
		   		byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
		   		System.arraycopy(seriByte, 0,frontcmd, 9, seriByte.length);
		   	}
		}
		
		// Same five-byte payload for study and re-study; only the header tells them apart.
		byte[] data = new byte[]{7,1,0,0,0};
		
		// The stored value is read as hex and written big-endian into bytes 3 and 4, e.g. "01A3"
		// gives 419, then bytes 0x01 and 0xA3.
		if(null!=funcInfo){
			byte[] tempData = longToByte2(
					Long.parseLong(Integer.valueOf(funcInfo.funcStorageVal, 16).toString()));
			System.arraycopy(tempData, 0, frontcmd, 3, tempData.length);
		}
		
		Logg.e("RoomDevActivity", "data :"+new String(data));
		// Packet layout: header, then the ciphertext length as two bytes, then the ciphertext,
		// wrapped by getSendBytes.
		byte[] enming = zk.encrypt(data,data.length,application.getDamKey());
		byte[] minglen = ZK.shortToBytesG((short)enming.length);
		byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
		final byte[] send_imsi=zk.getSendBytes(dataReady, dataReady.length);
		
		// The network call blocks, so it runs off the UI thread, and every outcome is reported
		// through handler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				if(Constants.getInstance().connectType==4098){
					sendPhoneReq(send_imsi, application.netHost, application.netRemoteport, 
		   					application.hostport, "7f");
		   		}else {
		   			sendPhoneReq(send_imsi, application.host, application.remoteport,
							application.hostport, "7f");
		   		}
		   		Logg.e(TAG, recstr +"----------");
		   		
		   		// The reply is read as a hex string; characters 10 and 11 must be "7f",
		   		// case-insensitive, for success, so it needs at least 12 characters.
		   		if(recstr!=null){
		   			if(recstr.substring(10,12).equalsIgnoreCase("7f")){
		   				Message msg = Message.obtain();
		   				//重新学习
		   				if (null!=funcInfo) {
		   					msg.what = INFRARED_RE_STUDY_FINISH;
						}else {
							
		   					// A first-study reply must be at least 20 characters: the emit port
		   					// sits at 12 to 13 and the four-hex-digit stored value at 16 to 19.
		   					InfraredStorage isInfo = new InfraredStorage();
							isInfo.emitPort = recstr.substring(12,14);
							isInfo.storageVal = recstr.substring(16,20);
							
							Logg.e(TAG, "sendPort : "+isInfo.emitPort);
							Logg.e(TAG, "key1 : "+isInfo.storageVal);
							
							// Every shown caller passes a key from 0 to 10, so the learned value
							// is written into customFunc and saved here on the worker thread.
							if (key>=0) {
								//更新funcInfo
		   						customFunc.funcStorageVal = isInfo.storageVal;
		   						DBManager.getInstance().updateDevFunc(customFunc);
							}
							DBManager.getInstance().addDevFunc(funcInfo);
							
		   					msg.what = INFRARED_STUDY_FINISH;
						}
	   					
	   					// arg1 carries the key code so a re-study repaints only that key.
	   					msg.arg1 = key;
						handler.sendMessage(msg);
					}else{
						// what 0 matches no case in MyHandler's switch, so a failed or empty reply
						// leaves the keys unchanged.
						handler.sendEmptyMessage(0);
					}
		   		}else {
					handler.sendEmptyMessage(0);
				}
		   		
			}

		};
		thread.start();
		
	}
	
	public void arrowUp(View view){
		pressInfraredKeylogic(devInfo,6);
	}
	
	public void arrowDown(View view){
		pressInfraredKeylogic(devInfo,7);
	}
	
	public void arrowLeft(View view){
		pressInfraredKeylogic(devInfo,8);
	}
	
	public void arrowRight(View view){
		pressInfraredKeylogic(devInfo,9);
	}
	
	public void confirm(View view){
		pressInfraredKeylogic(devInfo,10);
	}
	
	public void controlClose(View view){
		pressInfraredKeylogic(devInfo,0);
	}
	
	public void volumeIn(View view){
		pressInfraredKeylogic(devInfo,4);
	}
	
	public void volumeDe(View view){
		pressInfraredKeylogic(devInfo,5);
	}
	
	
	public void controlBack(View view){
		pressInfraredKeylogic(devInfo,2);
	}
	
	public void home(View view){
		pressInfraredKeylogic(devInfo,1);
	}
	
	public void menu(View view){
		pressInfraredKeylogic(devInfo,3);
	}
	
	/**
	 * Little-endian, low four bytes only: 0x01020304 gives 04, 03, 02, 01.
	 */
	public static byte[] longToByte(long number) {    
        long temp = number;    
        byte[] b = new byte[4]; 
        for (int i = 0; i < b.length; i++) {    
            b[i] = new Long(temp & 0xff).byteValue();    
            temp = temp >> 8;   
        }    
        return b;    
    }
	
	/**
	 * Big-endian, low two bytes only: 0x12345 gives 0x23, 0x45, and the higher bits are dropped.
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
	 * Blocks until sendAndReceice returns, passing 5000 as its wait and the expected reply type;
	 * the reply string lands in recstr for the caller to read.
	 */
	public void sendPhoneReq(byte[] phone,String host,int sendport,int localport,String backType){
		HashMap<String, Object> map= SocketClient.getInstance().sendAndReceice(phone, host, sendport, localport, 5000, backType);
   		recstr = (String)map.get("recstr");
	}
	
	public String recstr;
	public void back(View view){
		finish();
	}
	
	private class MyHandler extends CommonHandler{

		private MyHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs the base handler's processing before the study-specific cases.
			super.handleMessage(msg);
			DatagramSocket socket=SocketClient.socket;
			switch (msg.what) {
			
			// A first study changed the database on the worker thread, so every key is repainted
			// from stored values.
			case INFRARED_STUDY_FINISH:
				closeMyProgressDialog();
				
				showRightPopToast(topLayout, "\u5b66\u4e60\u6210\u529f", Color.GREEN);
				
				invalidateKeyStatus();
				break;
				
			// A re-study changes only one key, so only the key in arg1 is restyled and reported to
			// reStudy.
			case INFRARED_RE_STUDY_FINISH:
				closeMyProgressDialog();
				
				showRightPopToast(topLayout, "\u5b66\u4e60\u6210\u529f", Color.GREEN);
				
				invalidateKeyStatus(msg.arg1);
				break;
			default:
				break;
			}
			
		}
		
	}

}

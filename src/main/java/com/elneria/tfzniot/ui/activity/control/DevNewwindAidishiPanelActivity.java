/*
 * Drives a control panel for one networked fresh-air device. Buttons and a three-step wind SeekBar
 * become key codes. handleCommandSend starts a DeviceCommunicateRunnable thread, which builds,
 * encrypts and sends a UDP frame in sendCmd, decrypts the reply in comm_descrypt, parses it in
 * parseData and posts it through myHandler to handleCommandRes. The fields currentAction and
 * currentFunction hold the shared state: a control command sets currentAction, and its reply
 * triggers a fresh query. A query leaves currentAction null, so its reply repaints the mode
 * buttons, wind bar, temperature bar and CO2 text and stores the reported mode in currentFunction.
 * initData relies on the views bound in initView, because it writes devNameText and sends the
 * first query.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.AssFuncScene;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.CircleProgressBar;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.TcpUdpMsgUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;

public class DevNewwindAidishiPanelActivity extends BaseActivity {
	
	private final String TAG = DevNewwindAidishiPanelActivity.class.getSimpleName();

	/**
	 * A Handler binds to the looper of the thread that constructs it; worker threads post parsed
	 * replies through this shared instance so handleCommandRes runs on that thread.
	 */
	private static Handler myHandler = new Handler();
	// =========================================
	public static final String KEY_QUERY = "03000B0004";
	/**
	 * Control keys are sent as the cmdCode part of a frame; keyFunctionMap pairs each one with a
	 * dic_function or dic_wind code, which handleCommandSend compares with currentFunction.
	 */
	public static final String KEY_POWER         = "0600010000";
	public static final String KEY_AUTO          = "0600010001";
	public static final String KEY_MANUAL       = "0600010002";
	public static final String KEY_TIMING        = "0600010003";
	public static final String KEY_THICKNESS   = "060003";
	public static final String KEY_WIND_LOW  = "0600020001";
	public static final String KEY_WIND_HIGH  = "0600020003";
	public static final String KEY_WIND_STOP = "0600020000";
	// =========================================
    //====== function goes here ================
    interface dic_function{
        /**
         * Four-hex-digit function codes as they appear at characters 6 to 10 of a parsed reply;
         * handleCommandRes switches on them to pick which mode button is lit.
         */
        String 关机 = "0000";
        String 自动 = "0001";
        String 手动 = "0002";
        String 定时 = "0003";
    }
    //====== wind status goes here ===============
    interface dic_wind{
        /**
         * Wind codes as found at characters 10 to 14 of a reply; handleCommandRes maps 停止, 低速 and
         * 高速 to seekbar positions 0, 1 and 2.
         */
        String 停止 = "0000";
        String 低速 = "0001";
        String 高速 = "0003";
    }
    // =========================================
	
	TextView devNameText;
	/**
	 * isEditPattern, pattern and roomIrIndex are filled from the launching Intent's extras in
	 * initData.
	 */
	private boolean isEditPattern;
	boolean isOpen;
	private SceneInfo pattern;
	String roomIrIndex;
	ImageButton qryBtn,switchBtn,automaticBtn,manualBtn,timingBtn;
	CircleProgressBar settingTempBar;
	TextView settingtempText;
	TextView settingtempUnit;
	TextView thicknessText;
	TextView thicknessUnit;
	TextView windText;
	SeekBar seekbar;
	ImageView windLImg,windHImg;
	View topLayout;
	
	Bundle data;
	DevInfo devInfo;
	public static final int RESULT_CODE = 10001;
	public static final int PATTERN_RESULT_CODE = 10002;
	public static final int QUERY_CAC = 2007;
    
	
	@Override
	public void initView() {
		setContentView(R.layout.xinfeng_aidishi_condition_dev);
		qryBtn = (ImageButton) findViewById(R.id.qry_btn);
		settingTempBar = (CircleProgressBar) findViewById(R.id.setting_temp_bar);
		switchBtn = (ImageButton) findViewById(R.id.switch_btn);
		automaticBtn = (ImageButton) findViewById(R.id.automatic_btn);
		manualBtn = (ImageButton) findViewById(R.id.manual_btn);
		timingBtn = (ImageButton) findViewById(R.id.timing_btn);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		windLImg = (ImageView) findViewById(R.id.wind_l_img);
		windHImg = (ImageView) findViewById(R.id.wind_h_img);
		topLayout = findViewById(R.id.top_rlayout);
		devNameText = (TextView) findViewById(R.id.dev_name);
		windText = (TextView) findViewById(R.id.setting_wind_text);
		thicknessText  = (TextView) findViewById(R.id.setting_thickness_text);
		thicknessUnit  = (TextView) findViewById(R.id.setting_thickness_unit);
		settingtempText  = (TextView) findViewById(R.id.setting_temp_text);
		settingtempUnit  = (TextView) findViewById(R.id.setting_temp_unit);
		
		// 仅手动模式下允许拖动风速条
		seekbar.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so touches are also swallowed before the
				// first status reply, while currentFunction is still null.
				return !dic_function.手动.equals(currentFunction);
			}
			
		});
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from handleCommandRes also fire this listener, but with
                // fromUser false, so repainting from a reply never sends a new command.
                if(fromUser) {
                    switch (progress) {
                        case 0:
                            stopWind(null);
                            break;
                        case 1:
                            lowWind(null);
                            break;
                        case 2:
                            highWind(null);
                            break;
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		if(intent.getExtras() != null){
			data = intent.getExtras();
			devInfo = (DevInfo) data.getSerializable("dev_info");
			if(devInfo != null){
				devNameText.setText(devInfo.deviceName);
			}
			roomIrIndex = data.getString("roomIrIndex");
			pattern = (SceneInfo) data.getSerializable("pattern");
			isEditPattern = data.getBoolean("isEditPattern", false);
		}
		
		// Setup runs only when a device was passed and both keys are present; otherwise no initial
		// query is sent and the panel keeps its layout defaults.
		if(devInfo != null && application.getDamKey() != null && !TextUtils.isEmpty(application.dev_key)){
			// Stored function records for this device are deleted when there are fewer than 11 of
			// them; 11 or more are left alone.
			if(DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId) != null){
				ArrayList<FuncInfo> funcs2 = DBManager.getInstance().qryFuncs(devInfo.deviceId);
				if(funcs2.size() < 11){
					DBManager.getInstance().removeDevFunc(devInfo.deviceId);
				}
			}
			//查询状态
			if(devInfo != null){
				handleCommandSend(KEY_QUERY);
			}
		}
	}

	/**
	 * Maps each control key to the code compared against currentFunction; lookups of KEY_QUERY or
	 * KEY_THICKNESS return null.
	 */
	HashMap<String, String> keyFunctionMap = new HashMap<String, String>(){
        { 
        	put(KEY_POWER,dic_function.关机);
        	put(KEY_AUTO,dic_function.自动);
        	put(KEY_MANUAL,dic_function.手动);
        	put(KEY_TIMING,dic_function.定时);
        	put(KEY_WIND_STOP,dic_wind.停止);
        	put(KEY_WIND_LOW,dic_wind.低速);
        	put(KEY_WIND_HIGH,dic_wind.高速);
        }
    };
	
	/**
	 * currentAction holds the mapped code of the last key passed to handleCommandSend (null after
	 * a query); currentFunction holds the mode code from the last displayed status reply.
	 */
	String currentAction,currentFunction;
    ArrayList<AssFuncScene> airConFuncs = new ArrayList<AssFuncScene>();
    
    //处理控制
 	public void handleCommandSend(String keyCode) {
 		// currentAction is replaced even when the check below suppresses the send.
 		currentAction = keyFunctionMap.get(keyCode);
        // 当前功能与目标动作相同时不再发送
        if( currentFunction == null || !currentFunction.equals(currentAction)){
            // For KEY_QUERY, currentAction is null and currentFunction.equals(null) is false, so
            // queries are always sent. In manual mode currentFunction is 0002, which matches none
            // of the wind codes 0000, 0001 and 0003, so wind commands from the bar always go out.
            new Thread(new DeviceCommunicateRunnable(keyCode, null, devInfo.deviceCode)).start();
        }
 	}
 	public void handleCommandRes(AldesBean aldesBean) {
 		// Only a successful parse after a query repaints the panel. After a control command the
 		// reply content is ignored and a query is sent, whose own reply then lands in this branch.
 		// A failed parse after a query does nothing.
 		if(currentAction == null && aldesBean.status) {
            // Every mode button and wind icon is first reset to its off image so only the reported
            // mode ends up lit.
            switchBtn.setImageResource(R.drawable.ic_switch_dis);
            automaticBtn.setImageResource(R.drawable.ic_automatic_dis);
            manualBtn.setImageResource(R.drawable.ic_manual_dis);
            timingBtn.setImageResource(R.drawable.ic_timing_dis);
            windLImg.setImageResource(R.drawable.ic_wind_l_off);
            windHImg.setImageResource(R.drawable.ic_wind_h_off);
            currentFunction = aldesBean.function;
            switch(aldesBean.function) {
			case dic_function.关机:
				switchBtn.setImageResource(R.drawable.ic_switch_off);
				break;
			case dic_function.自动:
				automaticBtn.setImageResource(R.drawable.ic_automatic);
				break;
			case dic_function.手动:
				manualBtn.setImageResource(R.drawable.ic_manual);
				// Wind icons are lit only in manual mode, matching the touch rule on the seekbar.
				windLImg.setImageResource(R.drawable.btn_wind_l);
				windHImg.setImageResource(R.drawable.btn_wind_h);
				break;
			case dic_function.定时:
				timingBtn.setImageResource(R.drawable.ic_timing_off);
				break;
			}
            // An unknown wind code leaves this at -1, so the seekbar and wind text keep their
            // previous state.
            int windLevel = -1;
            switch(aldesBean.wind){
	    		case dic_wind.停止:
	    			windLevel = 0;
	    			break;
	    		case dic_wind.低速:
	    			windLevel = 1;
	    			break;
	    		case dic_wind.高速:
	    			windLevel = 2;
	    			break;
            }
            switch(windLevel) {
    			case 0:
    				//停机
    				seekbar.setProgress(0);
    				windText.setText("已停止");
    				break;
    			case 1:
    				//低风
    				seekbar.setProgress(1);
    				windText.setText("低速");
    				break;
    			case 2:
    				//高风
    				seekbar.setProgress(2);
    				windText.setText("高速");
    				break;
            }
            // warm is the decimal string from parseData, and the bar maps 4..34 onto 0..100: warm
            // 19 gives (19 - 4) * 100 / 30 = 50. Values outside that range give progress outside
            // 0..100.
            settingTempBar.setProgress((Integer.valueOf(aldesBean.warm).intValue() - 4) * 100 / 30);
            settingtempText.setTextColor(Color.rgb(0xFF,0x00,0x00)); 
            settingtempUnit.setTextColor(Color.rgb(0xFF,0x00,0x00)); 
            thicknessText.setTextColor(Color.rgb(0xFF,0x00,0x00)); 
            thicknessUnit.setTextColor(Color.rgb(0xFF,0x00,0x00)); 
            settingtempText.setText(aldesBean.warm);
            // The CO2 value from the reply is shown in the thickness text field.
            thicknessText.setText(aldesBean.co2);
 		}else if(currentAction != null) {
 			handleCommandSend(KEY_QUERY);
 		}
    }


	// 开关机
	public void power(View view) {
		handleCommandSend(KEY_POWER);
	}
	// 自动
	public void auto(View view) {
		handleCommandSend(KEY_AUTO);
	}
	// 手动
	public void manual(View view) {
		handleCommandSend(KEY_MANUAL);
	}
	// 定时
	public void timing(View view) {
		handleCommandSend(KEY_TIMING);
	}
	// 高风
	public void highWind(View view) {
		// The view argument is never read, so the seekbar listener can call this method, stopWind
		// and lowWind with null.
		handleCommandSend(KEY_WIND_HIGH);
	}
	// 停风
	public void stopWind(View view) {
		handleCommandSend(KEY_WIND_STOP);
	}
	// 低风
	public void lowWind(View view) {
		handleCommandSend(KEY_WIND_LOW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 查询
	public void query(View view) {
		handleCommandSend(KEY_QUERY);
	}
	public void back(View view) {
		finish();
	}

	/**
	 * Runs one request/response exchange off the UI thread; thickThreshold becomes the optional
	 * four-hex-digit value that sendCmd appends, and handleCommandSend always passes null.
	 */
	public class DeviceCommunicateRunnable implements Runnable  {
        String cmdType;
        String thickThreshold;
        String deviceCode;
		DeviceCommunicateRunnable(String cmdType, String thickThreshold,  String deviceCode) {
			this.cmdType = cmdType;
            this.thickThreshold = thickThreshold;
            this.deviceCode = deviceCode;
		}
		
		@Override
		public synchronized void run() {
			String receiveData = null;
			// Connection type 4098 uses the netHost/netRemoteport pair and any other value uses
			// host/remoteport; hostport is the local port in both cases.
			if(Constants.getInstance().connectType == 4098){
				receiveData = sendCmd(1, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, cmdType, thickThreshold);
			}else{
				receiveData = sendCmd(1, application.host, application.remoteport, application.hostport, zk, deviceCode, cmdType, thickThreshold);
			}
			// A null result, from no answer or a rejected reply frame, posts nothing, so the UI
			// keeps its last state.
			if(receiveData != null) {
				final AldesBean resultAldes = parseData(receiveData);
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						handleCommandRes(resultAldes);
					}
				});
			}
		}
	}
	
	/**
	 * Parsed reply; status stays false unless parseData received at least 22 hex characters.
	 */
	class AldesBean{
		boolean status = false;
		String function;
		String wind;
		String co2;
		String warm;
	}
	
    //处理返回数据
    public AldesBean parseData(String data){
        AldesBean aldesBean = new AldesBean();
        // Decrypted reply as hex text: characters 6-10 hold the function code and 10-14 the wind
        // code, while 14-18 (CO2) and 18-22 (warm) are converted by TcpUdpMsgUtils.bytesOnly2ToInt
        // and kept as decimal strings.
        if(data != null && data.length() >= 22){
            String function = data.substring(6, 10);
            String wind = data.substring(10, 14);
            String co2 = "" + TcpUdpMsgUtils.bytesOnly2ToInt(data.substring(14, 18));
            String warm = "" + TcpUdpMsgUtils.bytesOnly2ToInt(data.substring(18, 22));
            aldesBean.status = true;
            aldesBean.function = function;
            aldesBean.wind = wind;
            aldesBean.co2 = co2;
            aldesBean.warm = warm;
        }
        return aldesBean;
    }
	
    /**
     * Builds the hex header placed before the encrypted payload: a fixed 01, the channel, a fixed
     * 000005ff block, the rate, two line-setting values and a closing 32.
     */
    public static String createFrontCMDWithChannel(int channel, int rate,int ver_port_bit,int data_bit,int stop_bit){
        String frontcmdkey ="01";
        frontcmdkey += TcpUdpMsgUtils.intToHex(channel);//通道 0-0xf
        frontcmdkey += "000005ff";
        frontcmdkey += TcpUdpMsgUtils.intToHex2(rate);
        frontcmdkey += TcpUdpMsgUtils.intToHex(ver_port_bit);
        frontcmdkey += TcpUdpMsgUtils.intToHex(data_bit);
        frontcmdkey += "32";
        return frontcmdkey;
    }
	
	public String sendCmd(int wwhat,String host,int sendport,int localport,ZK zk,
                          String address,String cmdCode,String cmd) {
    	String frontcmdS = createFrontCMDWithChannel(2, 9600, 0, 8, 0);
		byte[] frontcmd = ZKFun.hexStringToBytes(frontcmdS);
		// For connectType 4098, byte 10 of the channel-2, 9600 header is rewritten with 0x32, and
		// when a serial number is set its bytes overwrite the header from byte 9 onward.
		if(Constants.getInstance().connectType == 4098){
			byte[] lastByte = TcpUdpMsgUtils.hexStringToBytes("32");
			System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
			if(!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)){
				byte[] seriByte = TcpUdpMsgUtils.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
			}
		}

        // 将地址从10进制转换成16进制。
        String hexAddress = Integer.toHexString(Integer.parseInt(address));
        // 补齐两个16进制位置
        if (hexAddress.length() < 2) {
            // For example, address 5 becomes 5 and is padded to 05, while 26 becomes 1a with no
            // padding. An address over 255 keeps more than two digits, and a non-numeric address
            // makes parseInt throw on the worker thread.
            hexAddress = "0" + hexAddress;
        }
    	System.out.println("wwhat="+wwhat+",cmdCode="+cmdCode+",cmd="+cmd+",address="+hexAddress);
        String order = "";
        // order is the address plus the key code, with the cmd value appended as four hex digits
        // only when cmd is given; cmd must be a decimal string for parseInt.
        if(cmd == null){
        	order=hexAddress+cmdCode;
        }else{
        	int num = Integer.parseInt(cmd);
        	String hex4 = TcpUdpMsgUtils.intToHex2(num);
        	order=hexAddress+cmdCode+hex4;
        }
        String valueStr=order;
        // Both CRC8 forms of order are appended, the reversed one first, and the whole frame is
        // uppercased before conversion to bytes.
        String reversedCRC8 =TcpUdpMsgUtils.createCRC8WarnOrderWithValue(order,true);
        String crc8=TcpUdpMsgUtils.createCRC8WarnOrderWithValue(order,false);
        valueStr =valueStr + reversedCRC8 +crc8;
        valueStr = valueStr.toUpperCase();
        System.out.println("valueStr="+valueStr);
        byte[] data = TcpUdpMsgUtils.hexStringToBytes(valueStr);

        // The first 16 bytes of the dam key serve both to encrypt the request and to decrypt the
        // reply; subdataWithRange throws if the key is shorter.
        byte[] damkey = ZKFun.subdataWithRange(BoniApplication.getInstance().getDamKey(), 0, 16);
        Logg.e(TAG, "===== jdoe == miyao1 == length " + damkey.length);
        byte[] enming = zk.encrypt(data, data.length, damkey);
        // Outer frame: the header, then the ciphertext length as a 2-byte short, then the
        // ciphertext, and zk.getSendBytes wraps all of it again before sending.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, "=== jdoe == before send ----------");
        DatagramSocket socket = SocketClient.socket;

        // Sent on the shared SocketClient socket; the reply comes back as a hex string or null.
        String recstr = TcpUdpMsgUtils.sendReq(socket,"81",send_imsi,host,sendport,localport);
        Logg.e(TAG, "=== jdoe == yuan ==" + recstr + "----------");
        if(recstr == null) {
            recstr = null;
        } else {
            //解密
            byte[] souDataB = TcpUdpMsgUtils.hexStringToBytes(recstr);
            byte[] rdataB = comm_descrypt(souDataB,damkey);

            recstr = rdataB == null ? null : TcpUdpMsgUtils.bytesToHexString(rdataB);
            Logg.e(TAG, "=== jdoe ==" + recstr + "----------");
        }
        return recstr;
    }


    /**
     * Bytes 16-17 of the reply frame give the payload length, and the encrypted payload starts at
     * byte 18. For example, a 30-byte frame with length 0x000C yields bytes 18-29, while a length
     * above souDataB.length - 18 returns null instead of reading past the end.
     */
    public byte[] comm_descrypt(byte[] souDataB,byte[] dmKey){
        // 第16、17字节为数据长度
        if (souDataB == null || souDataB.length < 18) {
            return null;
        }
        byte[] detaLenB = ZKFun.subdataWithRange(souDataB, 16, 2);
        int dataLen = ZKFun.bytesOnly2ToInt(detaLenB);
        if (dataLen > souDataB.length - 18) {
            return null;
        }

        byte[] dDataB = ZKFun.subdataWithRange(souDataB, 18, dataLen);

        byte[] rdataB = zk.decrypt(dDataB,dDataB.length,dmKey);
        return rdataB;
    }
	
    static class ZKFun {
        /**
         * Copies count bytes starting at begin; System.arraycopy throws IndexOutOfBoundsException
         * if the range runs past src.
         */
        public static byte[] subdataWithRange(byte[] src, int begin, int count) {
            byte[] bs = new byte[count];
            System.arraycopy(src, begin, bs, 0, count);
            return bs;

        }
        /**
         * Two hex characters make each byte, high nibble first; an odd trailing character is
         * dropped, and null or empty input returns null.
         */
        public static byte[] hexStringToBytes(String hexString) {
            if (hexString == null || hexString.equals("")) {
                return null;
            }
            hexString = hexString.toUpperCase();
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
            }
            return d;
        }

        /**
         * Returns the position in the uppercase hex alphabet, so '0' to 'F' give 0 to 15.
         */
        public static byte charToByte(char c) {
            return (byte) "0123456789ABCDEF".indexOf(c);
        }
        /**
         * Decodes the hex text and reads its first two bytes, so "012C" gives 300; fewer than four
         * hex characters fails on the array access.
         */
        public static int bytesOnly2ToInt(String hex){
            byte[] b = hexStringToBytes(hex);
            return bytesOnly2ToInt(b);
        }
        /**
         * Reads the first two elements as an unsigned big-endian 16-bit value, masking each to its
         * low 8 bits, so {0x01, 0x2C} gives 300.
         */
        public static int bytesOnly2ToInt(char[] b) {
            int mask=0xff;
            int temp=0;
            int res=0;
            res <<=8;
            temp=b[0]&mask;
            res|=temp;
            res <<=8;
            temp=b[1]&mask;
            res|=temp;
            return res;
        }

        /**
         * Same big-endian read over bytes; comm_descrypt uses it for the payload length field.
         */
        public static int bytesOnly2ToInt(byte[] b) {
            int mask=0xff;
            int temp=0;
            int res=0;
            res <<=8;
            temp=b[0]&mask;
            res|=temp;
            res <<=8;
            temp=b[1]&mask;
            res|=temp;
            return res;
        }

    }
	
}

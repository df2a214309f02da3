/*
 * Hosts four tab pages as embedded activities and drives the connection to a stored control unit
 * over mobile data or Wi‑Fi. toConnect picks a path from the active network and the saved connect
 * pattern. One path records client info, logs in and runs a 30-second heartbeat whose first reply
 * requests the outer dam key. The other sends a LAN broadcast whose reply leads to connect and the
 * inner dam key. Each network reply returns as a message to innerHandler, which advances the
 * chain, updates the visible page and schedules retries; MyHandler handles the update check and
 * voice wake-up.
 */
package com.al.elneria.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.BluetoothService;
import com.al.elneria.BoniApplication;
import com.al.elneria.R;
import com.al.elneria.logic.ApiClient;
import com.al.elneria.logic.media.MusicData;
import com.al.elneria.models.DevInfo;
import com.al.elneria.models.ZkInfo;
import com.al.elneria.models.http.RecordClientResult;
import com.al.elneria.models.http.VersionInfo;
import com.al.elneria.security.v2.Des3;
import com.al.elneria.service.TaichuanService;
import com.al.elneria.ui.activity.contextual.ContextualActivity;
import com.al.elneria.ui.activity.control.RoomListActivity;
import com.al.elneria.ui.activity.running.RunningActivity;
import com.al.elneria.ui.activity.setting.SettingActivity;
import com.al.elneria.utils.CommonUtil;
import com.al.elneria.utils.Constants;
import com.al.elneria.utils.DensityUtil;
import com.al.elneria.utils.FileUtils;
import com.al.elneria.utils.Logg;
import com.al.elneria.utils.StringUtils;
import com.al.elneria.utils.SystemPreference;
import com.al.elneria.utils.ToolUtil;
import com.al.elneria.utils.ZK;
import com.al.elneria.utils.db.DBManager;
import com.al.elneria.utils.setup.AutoUpdate;
import com.al.elneria.vr.VoiceUI;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.elneria.musiclogic.OnlinePlayerProxy;
import com.githang.statusbar.StatusBarCompat;

import hsl.p2pipcam.nativecaller.BridgeService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeActivity extends BaseActivityGroup{

	public static final String TAG = "HomeActivity";

	/**
	 * Broadcast actions: TO_CONNECT is received by ToConnectReceiver and the other four by
	 * WakeUpListenerReceiver, both registered in onCreate.
	 */
	public static final String TO_CONNECT = "com.al.elneria.TO_CONNECT";
	public static final String BEGIN_REC = "com.al.elneria.BEGIN_REC";
	public static final String OPEN_WAKE = "com.al.elneria.OPEN_WAKE";
	public static final String CLOSE_WAKE = "com.al.elneria.CLOSE_WAKE";
	public static final String WAKE_UP = "com.al.elneria.WAKEUP";
	
	/**
	 * Screen size in pixels, read from the default display metrics in onCreate.
	 */
	public int screenWidth;
	public int screenHeight;

	/**
	 * Holds only the decor view of the page now shown; switchPage empties it before adding the
	 * next one.
	 */
	public RelativeLayout pageContainer;
	private Window pageView;
	
	ImageView contextualImg;
	ImageView runningImg;
	ImageView controlImg;
	ImageView  settingImg;
	
	TextView contextualText;
	TextView runningText;
	TextView controlText;
	TextView settingText;
	
	/**
	 * Page ids accepted by switchPage; each tab click method passes its own.
	 */
	public final static int CONTEXTUAL_PATTERN = 1;
	public final static int CONTROL = 2;
	public final static int RUNNING = 3;
	public final static int SETTING = 4;
	
	NetChangeReceiver receiver;
	WakeUpListenerReceiver wakeUPReceiver;
	ToConnectReceiver connectReceiver;
	
	int countHTFailed = 0;
	/**
	 * Counts failed automatic attempts in a row: heartbeat failures always add one, login failures
	 * only in daemon mode, and any dam key success resets it to 0. A retry is scheduled only while
	 * the count is below 10, so at most nine retries follow an unbroken run of failures.
	 */
	private int countFailed = 0;
	/**
	 * Set on every toConnect call; when an outer dam key request fails, only the value CLICK leads
	 * to the disconnect broadcast.
	 */
	public int clickTag;
	/**
	 * True for automatic reconnects; it suppresses the progress dialogs and most success toasts.
	 */
	boolean mIsDeamon;
	/**
	 * Heartbeat timer, null whenever no heartbeat is running.
	 */
	private Timer timer;

	/**
	 * Receives the version-check reply and wake-up events; all connection replies go to
	 * innerHandler instead.
	 */
	private MyHandler handler;
	private ZK zk;

	AutoUpdate autoUpdate;
	/**
	 * True from startHeartbeat until the first successful heartbeat reply, so the outer dam key is
	 * requested once per heartbeat run.
	 */
	boolean firstBeat;
	
	/**
	 * Null until registerWakeUpListener runs, which happens at launch only when the "wakeup"
	 * preference is 1.
	 */
	private EventManager mWpEventManager;
	private String mSampleDirPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white),false);
			CommonUtil.statusBarLightMode(this);
        }

		zk = application.zk;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		handler = new MyHandler();

		// Views must be looked up before switchPage uses pageContainer; the contextual page is the
		// first one shown.
		initViews();
		switchPage(CONTEXTUAL_PATTERN);
		initData();
		
		// Kept in a field so onDestroy can stop the same service with the same intent.
		bridgeIntent = new Intent();
		bridgeIntent.setClass(this, BridgeService.class);
        startService(bridgeIntent);
                
        // The connectivity receiver gets a delivery straight away because this broadcast is
        // sticky; NetChangeReceiver skips that first one.
        receiver = new NetChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        
        connectReceiver = new ToConnectReceiver();
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(TO_CONNECT);
        registerReceiver(connectReceiver, connectFilter);
        
        wakeUPReceiver = new WakeUpListenerReceiver();
        IntentFilter wakeFilter = new IntentFilter();
        wakeFilter.addAction(WAKE_UP);
        wakeFilter.addAction(BEGIN_REC);
        wakeFilter.addAction(OPEN_WAKE);
        wakeFilter.addAction(CLOSE_WAKE);
        registerReceiver(wakeUPReceiver, wakeFilter);
        
        // A TaichuanService instance that exists but reports it is not initialised is stopped
        // before the startService call below.
        if (TaichuanService.instance != null&& !TaichuanService.instance.isInit()) {
			Intent stopIntent = new Intent(this,TaichuanService.class);
			stopService(stopIntent);
		}
		
		Intent startIntent = new Intent(this, TaichuanService.class);
		startService(startIntent);

		// With any other value, wake-up is registered only later, when an OPEN_WAKE broadcast
		// arrives.
		int wakeup = SystemPreference.getInt(ctx, "wakeup");
		if (wakeup == 1) registerWakeUpListener();
		//获取音乐列表
		MusicData.getMusicList(ctx);
		OnlinePlayerProxy.getInstance().init(this, getPackageName());
		
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// An adapter already held by the shared BluetoothService is kept; the system adapter is
		// only taken when that field is null, and if it is still null the toast below reports
		// failure.
		if (BluetoothService.getInstance().bluetoothAdapter == null) {
			BluetoothService.getInstance().bluetoothAdapter = bluetoothManager.getAdapter();
		}

		// Checks if Bluetooth is supported on the device.
		if (BluetoothService.getInstance().bluetoothAdapter == null) {
			Toast toast = Toast.makeText(getApplicationContext(),R.string.init_failed, Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newer intent instead
		// of the launch one.
		setIntent(intent);
		Logg.d(TAG, "---onNewIntent---");
	}

	@Override
	protected void onResume() {	
		super.onResume();
		// JPush onResume here pairs with onPause in onPause.
		JPushInterface.onResume(this);
		Logg.d(TAG, "---onResume()---");
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		Logg.d(TAG, "---onPause()---");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logg.d(TAG, "---onStart()---");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logg.d(TAG, "---onStop()---");
	}
	/**
	 * 唤醒
	 */
	private void wakeUp(){
		// The wake-word engine is stopped before VoiceUI opens, and STOP_TTS is broadcast so other
		// components receiving it can stop speaking while recognition runs.
		if (mWpEventManager != null) mWpEventManager.send("wp.stop", null, null, 0, 0);		
		 Intent intent = new Intent("com.al.elneria.STOP_TTS");
		 sendBroadcast(intent);
		  Intent i = new Intent(HomeActivity.this,VoiceUI.class);
          // The flag starts VoiceUI in a new task.
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(i);
	}
	/**
	 * 唤醒
	 */
	private void registerWakeUpListener() {
		// 创建唤醒事件管理器
		mWpEventManager = EventManagerFactory.create(this, "wp");

		// 唤醒的事件监听器
		EventListener yourListener = new EventListener() {
			@Override
			public void onEvent(String name, String params, byte[] data,
					int offset, int length) {
				Logg.d(TAG,String.format("event: name=%s, params=%s", name, params));
				
				JSONObject json;
				try {
				    json = new JSONObject(params);
				    // A wake-word hit sends STOP_WAKE_UP to handler, so MyHandler calls wakeUp on
				    // that handler's thread rather than inside this callback.
				    if ("wp.data".equals(name)) { // 每次唤醒成功, 将会回调name=wp.data的时间, 被激活的唤醒词在params的word字段
				    	String word = json.getString("word");
				    	Logg.d(TAG,"唤醒成功, 唤醒词: " + word + "\r\n");
				    	handler.sendEmptyMessage(STOP_WAKE_UP);
				    } else if ("wp.exit".equals(name)) {
				    	Logg.d(TAG,"唤醒已经停止: " + params + "\r\n");
				    } else if ("wp.enter".equals(name)) {
				    	Logg.d(TAG,"唤醒服务就绪: " + params + "\r\n");
				    }
				} catch (JSONException e) {
				    // Params that are not valid JSON are rethrown unchecked, so the event crashes
				    // the app instead of being skipped.
				    throw new AndroidRuntimeException(e);
				}
			}
		};

		// 注册唤醒事件
		mWpEventManager.registerListener(yourListener);

		// 加载唤醒的资源，调用唤醒
		Map params = new HashMap();
		// WakeUpListenerReceiver rebuilds these same start parameters for WAKE_UP and OPEN_WAKE.
		params.put("kws-file", "assets:///WakeUp.bin"); // 设置唤醒资源
		mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);	
	}

	private void initViews() {
		pageContainer = (RelativeLayout) findViewById(R.id.pageContainer);
		contextualImg = (ImageView) findViewById(R.id.ic_contextual);
		runningImg = (ImageView) findViewById(R.id.ic_running);
		controlImg = (ImageView) findViewById(R.id.ic_control);
		settingImg = (ImageView) findViewById(R.id.ic_setting);
		
		contextualText = (TextView) findViewById(R.id.contextual_text);
		runningText = (TextView) findViewById(R.id.running_text);
		controlText = (TextView) findViewById(R.id.control_text);
		settingText = (TextView) findViewById(R.id.setting_text);
	}
	
	private void initData() {
		
		// Starts copying the speech resources on a background thread, so initData does not wait
		// for it.
		initialEnv();

		// The registration id is also saved in preferences; toConnect reads that copy back when
		// application.pushToken is empty.
		application.pushToken = JPushInterface.getRegistrationID(getApplicationContext());
		Logg.d(TAG, "application.pushToken = " + application.pushToken);
		SystemPreference.setString(ctx, Constants.getInstance().PUSH_TOKEN,application.pushToken);
		
		// The version check runs 2000 ms later on handler, and its reply reaches MyHandler as
		// CHECK_VERSION. autoUpdate is only assigned inside this runnable, and MyHandler uses it
		// when the reply arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoUpdate = new AutoUpdate(HomeActivity.this,handler);
				autoUpdate.getCurrentVersion();
				((BoniApplication) getApplication()).versionName = autoUpdate.versionName;
				ApiClient.checkVersion(handler, CHECK_VERSION,
						String.valueOf(autoUpdate.versionCode), "android",
						"tongfang", Constants.GET_VERSION);
			}
		}, 2000L);
		
		// Clearing first keeps the static list from growing when the activity is created again;
		// the loop adds 21 entries, ending in 1.txt through 21.txt.
		Constants.jokeUrls.clear();
		for (int i = 1; i <= 21; i++) {// 笑话文件从1.txt开始连续编号
			Constants.jokeUrls.add("http://message.app.example:8989/joke/" + i + ".txt");
		}
	}
	
	/**
	 * Sends client details for the current dev_key, and the reply comes back to innerHandler with
	 * type as its what, either RECORD_CLIENT_INFO_2_3G or RECORD_CLIENT_INFO_WIFI. Nothing is sent
	 * when dev_key is empty.
	 */
	private void recordClientInfo(int type) {
		
		try {
			if (!StringUtils.isEmpty(application.dev_key)) {
				ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
				String pwd = zkInfo.zkPwd;
				
				// An empty stored password is replaced by a fixed default password, encoded with
				// Des3.
				if(StringUtils.isEmpty(pwd)) pwd = Des3.encode("123456");
				
				// The role string depends on the length of the decoded password: exactly six
				// characters sends "admin", any other length sends "cust".
				ApiClient.recordClientInfo(innerHandler, type,
						Des3.encode(application.dev_key),
						application.pushToken, pwd,
						ToolUtil.getDeviceId(), Des3.decode(pwd).length() == 6 ? "admin" : "cust",
						"tongfang", Constants.RECORD_CLIENT_INFO);
			}
		} catch (Exception e) {
			// Any exception in the lookup or encoding only closes the progress dialog; no request
			// is sent and no reply message follows.
			closeMyProgressDialog();
		}
	}
	
	/**
	 * Shows the contextual page and marks its tab: the chosen tab gets its focus drawable and
	 * #f82709 text, and the other three get their default drawable and #666666. running, control
	 * and setting repeat this pattern for their own tab.
	 */
	public void contextualPattern(View v) {
		switchPage(CONTEXTUAL_PATTERN);
		
		contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_focus));
		contextualText.setTextColor(Color.parseColor("#f82709"));
		
		runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_default));	
		runningText.setTextColor(Color.parseColor("#666666"));
		controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_menu_default));	
		controlText.setTextColor(Color.parseColor("#666666"));
		settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_default));
		settingText.setTextColor(Color.parseColor("#666666"));
	}
	
	public void running(View v) {
		switchPage(RUNNING);
		
		contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_default));	
		contextualText.setTextColor(Color.parseColor("#666666"));
		runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_focus));
		runningText.setTextColor(Color.parseColor("#f82709"));
		controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_menu_default));	
		controlText.setTextColor(Color.parseColor("#666666"));
		settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_default));
		settingText.setTextColor(Color.parseColor("#666666"));	
	}
	
	public void control(View v) {
		switchPage(CONTROL);
		
		contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_default));	
		contextualText.setTextColor(Color.parseColor("#666666"));
		runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_default));	
		runningText.setTextColor(Color.parseColor("#666666"));
		controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_menu_focus));	
		controlText.setTextColor(Color.parseColor("#f82709"));
		settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_default));
		settingText.setTextColor(Color.parseColor("#666666"));
	}
	
	public void setting(View v) {
		switchPage(SETTING);
		
		contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_default));	
		contextualText.setTextColor(Color.parseColor("#666666"));
		runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_default));	
		runningText.setTextColor(Color.parseColor("#666666"));
		controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_menu_default));	
		controlText.setTextColor(Color.parseColor("#666666"));
		settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_focus));
		settingText.setTextColor(Color.parseColor("#f82709"));
	}

	/**
	 * Starts the page through the LocalActivityManager with its class name as id and places that
	 * window's decor view so it fills pageContainer. Reusing the same id lets the manager return a
	 * page it has already started instead of building a new one.
	 */
	public void switchPage(int id) {
		// Emptying the container first keeps only one page's view in it.
		pageContainer.removeAllViews();
		switch (id) {
		case CONTEXTUAL_PATTERN:
			Intent intent1 = new Intent(this, ContextualActivity.class);
			pageView = getLocalActivityManager().startActivity(ContextualActivity.class.getName(), intent1);
			break;
		case CONTROL:
			Intent intent2 = new Intent(this, RoomListActivity.class);
			pageView = getLocalActivityManager().startActivity(RoomListActivity.class.getName(), intent2);
			break;
		case RUNNING:
			Intent intent3 = new Intent(this, RunningActivity.class);
			pageView = getLocalActivityManager().startActivity(RunningActivity.class.getName(), intent3);
			break;
		case SETTING:
			Intent intent4 = new Intent(this, SettingActivity.class);
			pageView = getLocalActivityManager().startActivity(SettingActivity.class.getName(), intent4);
			break;
		default:
			break;
		}

		pageContainer.addView(pageView.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void onBackPressed() {
		// Back is passed to the embedded page; with no current page, CommonUtil.systemExit is
		// called.
		if (getCurrentActivity() == null) {
			CommonUtil.systemExit(this);
		}
		getCurrentActivity().onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the heartbeat and clearing innerHandler drops the timer and any queued
		// reconnect runnables, which would otherwise call toConnect after destruction.
		destroyHeartbeat();
		innerHandler.removeCallbacksAndMessages(null);
		// Exceptions from stopping the service or unregistering are caught and ignored.
		try {
			if(bridgeIntent!=null)stopService(bridgeIntent);
			if(receiver!=null)unregisterReceiver(receiver);
			if(wakeUPReceiver!=null)unregisterReceiver(wakeUPReceiver);
			if(connectReceiver!=null)unregisterReceiver(connectReceiver);
			if (mWpEventManager != null) mWpEventManager.send("wp.stop", null, null, 0, 0);
		} catch (Exception e) {}
	}
	
	/**
	 * A connection started by the user: not in daemon mode, tagged CLICK.
	 */
	public void toConnect() {
		toConnect(false,CLICK);
	}
	
	public void toConnect(int clickTag) {
		toConnect(false,clickTag);
	}
	
	/**
	 * On mobile data, a stored record with a non-empty zkId plus connect pattern 8194 leads to
	 * recordClientInfo for 2/3G. On Wi‑Fi, pattern 8194 plus such a record does the same with the
	 * Wi‑Fi type, and any other pattern sends a query to the broadcast address 255.255.255.255.
	 * With no active network, or a missing record, only a message is shown.
	 */
	public void toConnect(boolean isDeamon, int clickTag) {
		// Falls back to the token saved in initData when the application field is empty.
		if (StringUtils.isEmpty(application.pushToken)) {
			application.pushToken = SystemPreference.getString(ctx, Constants.getInstance().PUSH_TOKEN);
		}
		this.clickTag = clickTag;
		mIsDeamon = isDeamon;//守护
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		connectMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        int connectPattern = SystemPreference.getInt(ctx, Constants.getInstance().CONNECT_PATTERN);//连接模式
		// The record flagged "Y" is the current unit; its zkInIp and zkId become application.host
		// and dev_key before any branch runs, and recordClientInfo reads dev_key.
		ZkInfo zkInfo = DBManager.getInstance().qryZkInfo("Y");
		if (zkInfo != null && !StringUtils.isEmpty(zkInfo.zkId)) {
			application.host = zkInfo.zkInIp;
			application.dev_key = zkInfo.zkId;
		}
		if (info != null) {//当前网络不为空，包含wifi，3G，2G
			if (info.getType() == ConnectivityManager.TYPE_MOBILE){//移动网络
				if (zkInfo != null&& !StringUtils.isEmpty(zkInfo.zkId)) {
					if (connectPattern == 8194){
						if (!mIsDeamon) showMyProgressDialog("登录");
						application.host = zkInfo.zkInIp;
						application.dev_key = zkInfo.zkId;
						application.isGettedDamKey = false;
						recordClientInfo(RECORD_CLIENT_INFO_2_3G);//登录2G或者3G
					} else {
						CommonUtil.showMessage(ctx, "请选择合适的连接方式");
					}
				} else {
					CommonUtil.showMessage(ctx, "请选择合适的连接方式");
				}
			} else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (connectPattern == 8194) {
					if (zkInfo != null&& !StringUtils.isEmpty(zkInfo.zkId)) {
						if (!mIsDeamon) showMyProgressDialog("登录");
						application.host = zkInfo.zkInIp;
						application.dev_key = zkInfo.zkId;
						application.isGettedDamKey = false;
						recordClientInfo(RECORD_CLIENT_INFO_WIFI);//登录无线
					} else {
						CommonUtil.showMessage(ctx, "请选择合适的连接方式");
					}
				}else {
					
					// On the broadcast path, host and dev_key are only overwritten when the record
					// also has an inner IP.
					if (zkInfo != null && !StringUtils.isEmpty(zkInfo.zkId) && !StringUtils.isEmpty(zkInfo.zkInIp)) {
						application.host = zkInfo.zkInIp;
						application.dev_key = zkInfo.zkId;
					}
					// Marks the dam key as missing until a dam key success message sets it true
					// again.
					application.isGettedDamKey = false;
					if (!mIsDeamon)showProgressDialog("广播");
					// The reply arrives as BROADCAST_SEND_SUCCESS, whose bundle carries the unit's
					// key under DEFAULT_KEY.
					ApiClient.bcQuery(innerHandler, BROADCAST_SEND_SUCCESS,
							"255.255.255.255", application.remoteport,
							application.hostport, application.zk);
				}
			}
		} else {
			CommonUtil.showMessage(ctx, "请设置可用网络");
		}
		
	}
	/**
	 * Starts inner dam key negotiation with the key saved from the last broadcast reply. clickTag
	 * is the message id obtainDamkey reports back on, and both callers pass
	 * INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS. Both the saved key and application.host must be
	 * present, otherwise only a message is shown.
	 */
	public void connect(int clickTag) {
		String encodeKey = SystemPreference.getString(ctx,Constants.getInstance().DEFAULT_KEY);
		if (StringUtils.isEmpty(encodeKey)) {
			CommonUtil.showMessage(ctx, "请先获取固定key");
		} else if (StringUtils.isEmpty(application.host)) {
			CommonUtil.showMessage(ctx, "请先获取中控ip");
		} else {
			// dev_key is replaced by the saved key before negotiation.
			BoniApplication.getInstance().dev_key = encodeKey;
			if (!mIsDeamon) showProgressDialog("协商");
			application.obtainDamkey(encodeKey, innerHandler, clickTag);
		}
	}
	
	/**
	 * Replaces any running heartbeat. The Timer thread calls ApiClient.heartbeat 500 ms after
	 * start and then every 30 000 ms, with type as the reply id, so replies reach innerHandler as
	 * HEART_BEAT_2_3G_SUCCESS or HEART_BEAT_WIFI_SUCCESS.
	 */
	public void startHeartbeat(final int type) {
		destroyHeartbeat();
		firstBeat = true;
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				ApiClient.heartbeat(innerHandler, type,
						application.netHost, application.netRemoteport,
						application.hostport, application.zk);
			}
		}, 500, 30 * 1000);
		Logg.i("HomeActivity", "timer start...");
	}
	/**
	 * Does nothing to the timer when it is null. Clearing firstBeat means a late heartbeat reply
	 * no longer requests the outer dam key.
	 */
	private void destroyHeartbeat() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			Logg.i("HomeActivity", "timer destroy");
		}
		firstBeat = false;
	}
	
	/***********************message****************************/
	public static final int CHECK_VERSION = 0x60001;
	
	public static final int GET_VOICE_LIST = 0x50001;
	public static final int GET_VERSION = 0x50002;
	
	public static final int LOGIN_2_3G_SUCCESS = 0x20000;
	public static final int LOGIN_WIFI_SUCCESS = 0x20001;
	
	private static final int HEART_BEAT_2_3G_SUCCESS = 0x30001;
	private static final int HEART_BEAT_WIFI_SUCCESS = 0x30002;
	
	public static final int RECORD_CLIENT_INFO_2_3G = 0x20002;
	public static final int RECORD_CLIENT_INFO_WIFI = 0x20003;
	
	public static final int DERECT_OBTAIN_INNER_DAM_KEY_SUCCESS = 0x10010;
	public static final int INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS = 0x10011;
	
	public static final int OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS = 0x40001;
	public static final int OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS = 0x40002;
	
	public static final int BROADCAST_SEND_SUCCESS = 0x10000;
	
	public static final int STOP_WAKE_UP = 0x60002;
	
	/**
	 * Tags for user-started and automatic attempts, stored in clickTag.
	 */
	public static final int NO_CLICK = 0x102;
	public static final int CLICK = 0x101;
	
	/**
	 * Each message first closes the progress dialog. baseAct is the embedded page on screen; its
	 * toast and connect button show the result, and it may be null.
	 */
	protected Handler innerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			final BaseActivity baseAct = (BaseActivity) HomeActivity.this
					.getCurrentActivity();
			switch (msg.what) {
			case BROADCAST_SEND_SUCCESS:// 广播成功
				Bundle b = msg.getData();
				// Replies without the key in their bundle change nothing.
				if (b != null&& b.containsKey(Constants.getInstance().DEFAULT_KEY)) {
					String b_encodeKey = b.getString(Constants.getInstance().DEFAULT_KEY);
					String oldEncodeKey = SystemPreference.getString(
							HomeActivity.this.ctx,Constants.getInstance().DEFAULT_KEY);
					String dev_pwd = DBManager.getInstance().qryZkPwdId(b_encodeKey);
					if(TextUtils.isEmpty(dev_pwd)) dev_pwd = "";
					// The unit is saved with flag "Y", the same flag toConnect looks up with
					// qryZkInfo("Y"), together with the current host and ports;
					// updateZkInfosExceptId is then called with its id for the other records.
					ZkInfo zkInfo = new ZkInfo(b_encodeKey,
							dev_pwd, "", "Y",
							application.host, "", "",
							application.hostport, application.netRemoteport, "",
							"","", 0L);
					DBManager.getInstance().addZkInfo(zkInfo);
					DBManager.getInstance().updateZkInfosExceptId(zkInfo.zkId);
					// A key that differs from the saved one is stored, and the user is asked in a
					// dialog before connecting; the same key connects at once.
					if (!b_encodeKey.equals(oldEncodeKey)) {
						SystemPreference.setString(HomeActivity.this.ctx,Constants.getInstance().DEFAULT_KEY, b_encodeKey);
						showNewDeviceDialog();
					} else {
						connect(INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS);
					}
				}
				break;
			case INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS:
			case DERECT_OBTAIN_INNER_DAM_KEY_SUCCESS:// 中控获得damkey成功
				application.isGettedDamKey = true;
				countFailed = 0;
				closeMyProgressDialog();
				if (baseAct != null) {
					if (!mIsDeamon) baseAct.showRightPopToast(baseAct.topLayout, "连接成功",Color.GREEN);
					if (baseAct.connectBtn != null) {
						baseAct.connectBtn.setIcon(R.drawable.inner_connect_sucess);
						baseAct.connectBtn.setStatus("",Color.parseColor("#666666"));
					}
				}
				application.isSecur = false;
				// connectType is set to 4097 just before the check below, so the version request
				// goes to host and remoteport.
				Constants.getInstance().connectType = 4097;
				// A pending request from ToConnectReceiver is answered once with the connected
				// broadcast; resetting wwhat to -1 stops it being sent again.
				if (devinfo != null && wwhat > -1) {
					Intent intent = new Intent("com.al.elneria.connected");
					intent.putExtra("what", wwhat);
					intent.putExtra("devInfo", devinfo);
					sendBroadcast(intent);
					wwhat = -1;
				}
				if (Constants.getInstance().connectType == 4098) {
					ApiClient.getVersionCmdReq(innerHandler, GET_VERSION,
							application.netHost, application.netRemoteport,
							application.hostport, zk);
				} else {
					ApiClient.getVersionCmdReq(innerHandler, GET_VERSION,
							application.host, application.remoteport,
							application.hostport, zk);
				}
				break;
			case OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS:
			case OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS:
				application.isGettedDamKey = true;
				countFailed = 0;
				application.isSecur = false;
				// Marks the outer connection: connectType 4098 and the success icon for outer
				// connects.
				Constants.getInstance().connectType = 4098;
				if (baseAct != null) {
					baseAct.showRightPopToast(baseAct.topLayout, "连接成功",Color.GREEN);
					if (baseAct.connectBtn != null) {
						baseAct.connectBtn.setIcon(R.drawable.connect_sucess);
						baseAct.connectBtn.setStatus("",Color.parseColor("#666666"));
					}
				}
				
				// If the current record holds a hex dam key, it is converted to bytes and set as
				// the application key; the flags just above are set again with the same values.
				ZkInfo zkInfo = DBManager.getInstance().qryZkInfo("Y");
				if (zkInfo != null && !StringUtils.isEmpty(zkInfo.damKey)) {
					application.setDamKey(BoniApplication.hexStringToBytes(zkInfo.damKey));
					Logg.d("SPOONLEE", "setDamKey = " + application.getDamKey());
					application.isGettedDamKey = true;
					countFailed = 0;
					application.isSecur = false;
					Constants.getInstance().connectType = 4098;
				}

				if (devinfo != null && wwhat > -1) {
					Intent intent = new Intent("com.al.elneria.connected");
					intent.putExtra("what", wwhat);
					intent.putExtra("devInfo", devinfo);
					sendBroadcast(intent);
					wwhat = -1;
				}
				// connectType is 4098 at this point, so the version request goes to netHost and
				// netRemoteport.
				if (Constants.getInstance().connectType == 4098) {
					ApiClient.getVersionCmdReq(innerHandler, GET_VERSION,
							application.netHost, application.netRemoteport,
							application.hostport, zk);
				} else {
					ApiClient.getVersionCmdReq(innerHandler, GET_VERSION,
							application.host, application.remoteport,
							application.hostport, zk);
				}
				break;
			case HEART_BEAT_2_3G_SUCCESS:
				// Only the first successful reply of a heartbeat run requests the outer dam key,
				// using the saved key and this network type's OBTAIN id as the reply id.
				if(firstBeat){
					String dfKey = SystemPreference.getString(getApplicationContext(),Constants.getInstance().DEFAULT_KEY);
					application.obtainNetDamkey(dfKey,this, OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS);
					firstBeat = false;
				}
				break;
			case HEART_BEAT_WIFI_SUCCESS:
				if(firstBeat){
					String dfKey = SystemPreference.getString(getApplicationContext(),Constants.getInstance().DEFAULT_KEY);
					application.obtainNetDamkey(dfKey,this, OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS);
					firstBeat = false;
				}
				break;
			case LOGIN_2_3G_SUCCESS:// 登录成功
				if (baseAct != null) {
					closeMyProgressDialog();
					if (!mIsDeamon) baseAct.showRightPopToast(baseAct.topLayout, "登录成功",Color.GREEN);
				} else {
					closeMyProgressDialog();
				}
				// The heartbeat type matches the login network, so its replies land in the
				// matching case above.
				startHeartbeat(HEART_BEAT_2_3G_SUCCESS);
				break;
			case LOGIN_WIFI_SUCCESS:// 登录成功
				if (baseAct != null) {
					closeMyProgressDialog();
					if (!mIsDeamon) baseAct.showRightPopToast(baseAct.topLayout, "登录成功",Color.GREEN);
				} else {
					closeMyProgressDialog();
				}
				startHeartbeat(HEART_BEAT_WIFI_SUCCESS);
				break;
			case RECORD_CLIENT_INFO_2_3G: {// 登陆2,3G
				RecordClientResult rcResult = (RecordClientResult) msg.obj;
				if (rcResult != null) {
					// Codes "1" and "2" are accepted. If the unit is online, the client logs in;
					// if not, the server message is shown. Any other code opens the password
					// dialog.
					if ("1".equals(rcResult.code) || "2".equals(rcResult.code)) {
						if ("yes".equals(rcResult.devIsOnLine)) {// 中控在线
							application.isVerified = true;
							String lastIp = rcResult.zk_lastserip;
							Logg.d(TAG, "lastIp = "	+ lastIp);
							if (!TextUtils.isEmpty(lastIp)) {
								// The last server IP replaces baseUrlHost inside BASE_URL, and
								// baseUrlHost then takes the new value so the next replacement
								// still matches. For example, BASE_URL built on host A with lastIp
								// B becomes built on B, and baseUrlHost becomes B.
								Constants.NET_HOST = lastIp;
								application.netHost=Constants.NET_HOST;
								Constants.BASE_URL = Constants.BASE_URL.replace(baseUrlHost, lastIp);
								baseUrlHost = lastIp;
								Constants.updateUrls();
							}
							ApiClient.login(innerHandler,LOGIN_2_3G_SUCCESS, application.netHost,
									application.netRemoteport,application.hostport,
									application.dev_key, application.zk);
						} else {//中控不在线
							closeMyProgressDialog();
							if (baseAct != null) baseAct.showRightPopToast(baseAct.topLayout, rcResult.mess+"",Color.GREEN);
						}
					} else {
						closeMyProgressDialog();
						enterPwdDialog();
						if (baseAct != null) {
							baseAct.showRightPopToast(baseAct.topLayout,rcResult.mess + "", Color.GREEN);
						} 
					}
				} else {
					closeMyProgressDialog();
				}
				break;
			}
			case RECORD_CLIENT_INFO_WIFI: {// 登录wifi
				RecordClientResult rcResult = (RecordClientResult) msg.obj;
				if (rcResult != null) {
					if ("1".equals(rcResult.code) || "2".equals(rcResult.code)) {
						if ("yes".equals(rcResult.devIsOnLine)) {
							application.isVerified = true;
							String lastIp = rcResult.zk_lastserip;
							Logg.d(TAG, "lastIp = "+ lastIp);
							if (!TextUtils.isEmpty(lastIp)) {
								Constants.NET_HOST = lastIp;
								application.netHost=Constants.NET_HOST;
								Constants.BASE_URL = Constants.BASE_URL.replace(baseUrlHost, lastIp);
								baseUrlHost = lastIp;
								Constants.updateUrls();
							}
							ApiClient.login(innerHandler,LOGIN_WIFI_SUCCESS, application.netHost,
									application.netRemoteport,application.hostport,
									application.dev_key, application.zk);
						} else {
							closeMyProgressDialog();
							if (baseAct != null) baseAct.showRightPopToast(baseAct.topLayout, rcResult.mess+"",Color.GREEN);
						}
					} else {
						closeMyProgressDialog();
						enterPwdDialog();
						if (baseAct != null) {
							baseAct.showRightPopToast(baseAct.topLayout, rcResult.mess+"",Color.GREEN);
						} 
					}
				} else {
					closeMyProgressDialog();
				}
				break;
			}
			case GET_VERSION:
				// The version the unit reports is carried in arg1.
				application.versionCode = msg.arg1;
				Logg.d("HomeActivity", "application.versionCode = "+application.versionCode);
				break;
			case 0:// connect failed
				closeMyProgressDialog();
				application.isSecur = false;
				// Failures are acted on only when the saved connect pattern is 8194; otherwise the
				// dialog is closed and nothing else happens.
				if (SystemPreference.getInt(ctx,Constants.getInstance().CONNECT_PATTERN) == 8194) {
					switch (msg.arg1) {
					case LOGIN_2_3G_SUCCESS: // 移动网络登录
					case LOGIN_WIFI_SUCCESS:
						// 断开连接
						Intent intent = new Intent("com.al.elneria.disconnect");
						sendBroadcast(intent);
						// A failed login retries after 2000 ms only in daemon mode; a failed user
						// login just broadcasts disconnect.
						if (mIsDeamon) {
							countFailed++;
							if (countFailed < 10) {
								innerHandler.postDelayed(new Runnable() {
									public void run() {
										destroyHeartbeat();
										toConnect(true,NO_CLICK);
									}
								}, 2000);
							}
						}
						break;
					case OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS:
					case OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS:
						// A failed outer dam key request sends no retry; only a user-started
						// attempt broadcasts disconnect.
						if (clickTag == CLICK) {
							Intent intent2 = new Intent("com.al.elneria.disconnect");
							sendBroadcast(intent2);
						}
						break;
					case HEART_BEAT_2_3G_SUCCESS:// 移动网络心跳
					case HEART_BEAT_WIFI_SUCCESS:// wifi心跳包
						// 断开连接
						countFailed++;
						Intent intent1 = new Intent("com.al.elneria.disconnect");
						sendBroadcast(intent1);
						if (countFailed < 10) {
							innerHandler.postDelayed(new Runnable() {
								public void run() {
									destroyHeartbeat();
									toConnect(true,NO_CLICK);
								}
							}, 2000);
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * -1 means no request is pending; ToConnectReceiver sets it and the connected broadcast resets
	 * it.
	 */
	int wwhat = -1;
	Intent bridgeIntent = null;
	DevInfo devinfo;
	/**
	 * Static, so it is shared by all instances; it tracks which host text BASE_URL currently
	 * contains.
	 */
	private static String baseUrlHost = "api.app.example";

	/**
	 * Stores the requesting device and its what for the connected broadcast, stops the heartbeat,
	 * then starts a user-style connection.
	 */
	public class ToConnectReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			destroyHeartbeat();
			devinfo = (DevInfo) intent.getSerializableExtra("devInfo");
			wwhat = intent.getIntExtra("what", -1);
			toConnect();
		}
	}
	
	/**
	 * WAKE_UP restarts detection only on an existing manager; OPEN_WAKE also creates one when none
	 * exists; CLOSE_WAKE stops detection; BEGIN_REC opens VoiceUI directly.
	 */
	public class WakeUpListenerReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			Logg.d(TAG,intent.getAction());
			if (WAKE_UP.equals(intent.getAction())){
				if(mWpEventManager != null) {
					Map params = new HashMap();
					params.put("kws-file", "assets:///WakeUp.bin"); // 设置唤醒资源
					mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);
				}
			} else if (BEGIN_REC.equals(intent.getAction())){
				wakeUp();
			} else if (OPEN_WAKE.equals(intent.getAction())){
				if(mWpEventManager != null) {
					Map params = new HashMap();
					params.put("kws-file", "assets:///WakeUp.bin"); // 设置唤醒资源
					mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);
				} else {
					registerWakeUpListener();
				}
				
				
			} else if (CLOSE_WAKE.equals(intent.getAction())) {
				if(mWpEventManager != null) mWpEventManager.send("wp.stop", null, null, 0, 0);
			}
		}
	}
	
	/**
	 * After the sticky first delivery, each change that leaves an active network stops the
	 * heartbeat and reconnects in daemon mode; changes to no network are ignored.
	 */
	public class NetChangeReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			countNetChanged++;
			if(info != null && countNetChanged > 1){
				destroyHeartbeat();
				Logg.d(TAG, "---NetChangeReceiver");
				toConnect(true,NO_CLICK);
			}

		}
	}
	/**
	 * Counts every delivery; only a count above 1 acts, which skips the delivery made at
	 * registration.
	 */
	int countNetChanged;

	/**
	 * Handles the version-check reply and the wake-word hit, both sent to handler.
	 */
	public class MyHandler extends CommonHandler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			msg.getData();
			switch (msg.what) {
			case CHECK_VERSION:
				VersionInfo result = (VersionInfo) msg.obj;
				// Only code "0" with a non-empty download URL goes on to an update.
				if (result != null && "0".equals(result.code)) {
					if (result.data != null&& !StringUtils.isEmpty(result.data.url)) {
						Constants.getInstance().apkUrl = result.data.url;
						// A forced update always prompts. For an optional update, a versioncode
						// equal to the "ignore" preference calls update(false, false, null); any
						// other versioncode prompts.
						if ("Y".equals(result.data.forced)) {
							Logg.e(TAG, "发现新版本"+"("+result.data.versionnumber+")"+"[强制更新]");
							autoUpdate.update(true, true,result.data);
						} else {
							Logg.d(TAG, "发现新版本"+"("+result.data.versionnumber+")"+"[非强制更新]");
							String ignoreVcode = SystemPreference.getString(ctx,"ignore");
							if (!result.data.versioncode.equals(ignoreVcode)) {
								autoUpdate.update(true,false,result.data);
							} else {
								autoUpdate.update(false, false,null);
							}
						}
					}
				}
				break;
			case STOP_WAKE_UP:
				wakeUp();
				break;
			}
		}
	}
	/**
	 * Built with a width of 80% of the stored "screenWidth" preference and a height of 200 dp.
	 * Confirm closes the dialog and starts inner dam key negotiation; cancel only closes it.
	 */
	private void showNewDeviceDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.com_dialog, null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipText = (TextView) view.findViewById(R.id.tip);

		titleText.setText("提示");
		tipText.setText("发现新的中控主机，是否接入");
		
		dialog = CommonUtil.showDialog(this, view,(int) (SystemPreference.getInt(this, "screenWidth") * 0.8),DensityUtil.dip2px(ctx, 200));
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		confirmBtn.setText("连接");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				connect(INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS);
			}
		});
	}

	private void enterPwdDialog() {
		// Any open dialog is closed first, so dialog refers only to this one.
		closeDialog();
		View view = LayoutInflater.from(this).inflate(R.layout.com_pwd_dialog,null);
		TextView titleText = (TextView) view.findViewById(R.id.title);
		TextView tipView = (TextView) view.findViewById(R.id.tip);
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
				// Empty input leaves the dialog open. Otherwise the Des3-encoded password is
				// stored for dev_key, with errors ignored, and a user-started connection begins
				// again.
				if (!StringUtils.isEmpty(pwdEdit.getText().toString())) {
					closeDialog();
					try {
						DBManager.getInstance().updateZkPwd(application.dev_key, Des3.encode(pwdEdit.getText().toString()));
					} catch (Exception e) {}
					toConnect();
				}
			}
		});
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (SystemPreference.getInt(ctx, "screenWidth") * 0.8),
				DensityUtil.dip2px(ctx, 200)));
		// The dialog can be closed only by its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	private void initialEnv() {
        // The directory path is built once per instance and then reused.
        if (mSampleDirPath == null) {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            mSampleDirPath = sdcardPath + "/BONY//baiduTTS";
        }
        makeDir(mSampleDirPath);

        // 将assets中的语音合成资源拷贝到SD卡
        new Thread() {
            public void run() {
                FileUtils.copyFromAssetsToSdcard(ctx, false, "bd_etts_speech_female.dat",mSampleDirPath + "/bd_etts_speech_female.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "bd_etts_speech_male.dat",mSampleDirPath + "/bd_etts_speech_male.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "bd_etts_text.dat", mSampleDirPath + "/bd_etts_text.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "temp_license", mSampleDirPath + "/temp_license");
                
                FileUtils.copyFromAssetsToSdcard(ctx, false, "english/bd_etts_speech_female_en.dat",
                        mSampleDirPath + "/bd_etts_speech_female_en.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "english/bd_etts_speech_male_en.dat",
                		mSampleDirPath + "/bd_etts_speech_male_en.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "english/bd_etts_text_en.dat",
                		mSampleDirPath + "/bd_etts_text_en.dat");
                }
        }.start();
	}
	    
  /**
   * 文件夹创建
   *
   * @param dirPath
   */
  private void makeDir(String dirPath) {
      // mkdirs also creates any missing parent directories; nothing happens if the directory
      // exists.
      File file = new File(dirPath);
      if (!file.exists()) {
          file.mkdirs();
      }
  }
}

/*
 * Runs the app's main screen: a four-tab bar whose pages are child activities embedded in
 * pageContainer, plus the logic that connects the phone to a controller host. toConnect picks a
 * path from the active network and the saved connect pattern, and each request is handed
 * innerHandler so that its reply selects the next step: client record, login, repeating heartbeat,
 * key negotiation, and finally a "connected" broadcast. A broadcast discovery path stores the host
 * it finds and negotiates a key without logging in. Separately, MyHandler receives the delayed
 * version check and wake-word hits from the speech event manager. Receivers for network changes,
 * connect requests and wake control all lead into toConnect or the wake-word helpers, and
 * onDestroy undoes what onCreate registered and started.
 */
package com.elneria.tfzniot.ui.activity;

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
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.elneria.musiclogic.OnlinePlayerProxy;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.logic.media.MusicData;
import com.elneria.tfzniot.logic.request.outer.ExitReq;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.ZkInfo;
import com.elneria.tfzniot.models.http.RecordClientResult;
import com.elneria.tfzniot.models.http.VersionInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.security.v2.Des3;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.service.TaichuanService;
import com.elneria.tfzniot.ui.activity.contextual.ContextualActivity;
import com.elneria.tfzniot.ui.activity.control.RoomListActivity;
import com.elneria.tfzniot.ui.activity.running.RunningActivity;
import com.elneria.tfzniot.ui.activity.setting.SettingActivity;
import com.elneria.tfzniot.utils.CommonUtil;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.FileUtils;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ToolUtil;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.setup.AutoUpdate;
import com.elneria.tfzniot.vr.VoiceUI;
import com.githang.statusbar.StatusBarCompat;

import hsl.p2pipcam.nativecaller.BridgeService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeActivity extends BaseActivityGroup {
    public static final String TAG = "HomeActivity";
    /**
     * Kept as fields so onDestroy can stop the same services that onCreate started; null means the
     * service was never started.
     */
    Intent           bridgeIntent = null;
    Intent           controlIntent  = null;

    /**
     * Receives the version-check reply and the wake-word message; it must be created before
     * initData, which posts a delayed task to it.
     */
    private MyHandler handler;
    NetChangeReceiver    receiver;
    WakeUpListenerReceiver wakeUPReceiver;
    ToConnectReceiver connectReceiver;
    /**
     * True when the connect was started without a user action (network change, retry, hidden
     * connect); it suppresses progress dialogs and the inner success toast, and decides whether a
     * failed login is retried.
     */
    boolean mIsDeamon;
    /**
     * Set together with wwhat from a TO_CONNECT broadcast, then attached to the next "connected"
     * broadcast so the requester learns which device and action to resume.
     */
    DevInfo devinfo;
    AutoUpdate autoUpdate;
    /**
     * Message codes handled by MyHandler, not by innerHandler.
     */
    public static final int CHECK_VERSION            = 393217;
    public static final int STOP_WAKE_UP              = 393218;


    /**
     * Reply codes for innerHandler. Each is passed with its request, and the switch below also
     * reads them from arg1 of a what-0 message to tell which request failed.
     */
    public static final int LOGIN_2_3G_SUCCESS       = 131072;
    public static final int LOGIN_WIFI_SUCCESS       = 131073;
    public static final int RECORD_CLIENT_INFO_2_3G  = 131074;
    public static final int RECORD_CLIENT_INFO_WIFI  = 131075;
    private static final int HEART_BEAT_2_3G_SUCCESS = 196609;
    private static final int HEART_BEAT_WIFI_SUCCESS = 196610;
    public static final int OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS  = 262145;
    public static final int OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS  = 262146;
    public static final int BROADCAST_SEND_SUCCESS             = 65536;
    public static final int DERECT_OBTAIN_INNER_DAM_KEY_SUCCESS    = 65552;
    public static final int INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS    = 65553;

    /**
     * Page ids accepted by switchPage; ids outside 1 to 4 load no new page.
     */
    public static final int CONTEXTUAL_PATTERN   = 1;
    public static final int CONTROL              = 2;
    public static final int RUNNING              = 3;
    public static final int SETTING              = 4;

    /**
     * Stored in clickTag by toConnect; a failed outer-key reply sends the disconnect broadcast
     * only when the value is CLICK.
     */
    public static final int CLICK                  = 257;
    public static final int NO_CLICK               = 258;
    public int clickTag;

    /**
     * Actions for the two in-app receivers; on Android 13 and later the receivers are registered
     * as not exported.
     */
    public static final String TO_CONNECT               = "com.elneria.tfzniot.TO_CONNECT";
    public static final String TO_HIDE_CONNECT               = "com.elneria.tfzniot.TO_HIDE_CONNECT";
    public static final String WAKE_UP                  = "com.elneria.tfzniot.WAKEUP";
    public static final String BEGIN_REC                  = "com.elneria.tfzniot.BEGIN_REC";
    public static final String OPEN_WAKE                  = "com.elneria.tfzniot.OPEN_WAKE";
    public static final String CLOSE_WAKE                  = "com.elneria.tfzniot.CLOSE_WAKE";

    /**
     * Holds exactly one page at a time: switchPage empties it, then adds the decor view of the
     * chosen child activity.
     */
    public RelativeLayout pageContainer;
    ImageView contextualImg,runningImg,controlImg,settingImg;
    TextView contextualText,runningText,controlText,settingText;

   /**
    * Window of the most recently embedded child activity; it keeps its value when switchPage gets
    * an unknown id, so that page is added back.
    */
   private Window pageView;//页面
    /**
     * True from startHeartbeat until the first heartbeat reply starts key negotiation;
     * destroyHeartbeat clears it so a late reply after cancelling starts nothing.
     */
    boolean firstBeat;


    /**
     * Null whenever no heartbeat is running; startHeartbeat always cancels the old timer first, so
     * at most one timer sends heartbeats.
     */
    private Timer timer; // 定时器

    /**
     * Counts every connectivity broadcast; NetChangeReceiver reacts only once the count passes 1.
     */
    int countNetChanged;
    int countHTFailed=0;
    /**
     * Measured in onCreate from the default display, in pixels.
     */
    public int screenWidth,screenHeight;

    /**
     * Target folder for the speech data files; initialEnv builds it once, on first use.
     */
    private String mSampleDirPath;
    /**
     * Stays null until registerWakeUpListener runs, so each send on it elsewhere is guarded by a
     * null check.
     */
    private EventManager mWpEventManager;
    private ZK  zk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout setup must come before initViews, because findViewById needs the inflated home
        // layout.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);

        // On Lollipop and later the status bar is painted white and switched to light mode so its
        // icons stay visible.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), false);
            CommonUtil.statusBarLightMode(HomeActivity.this);
        }

        zk = application.zk;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        handler = new MyHandler();
        // A saved server IP overrides the default host: NET_HOST, the application's netHost and
        // BASE_URL are all rewritten, and updateUrls rebuilds the URLs derived from them.
        String serverIp = SystemPreference.getString(ctx, "serverip");
        if(!TextUtils.isEmpty(serverIp)){
            Constants.NET_HOST = serverIp;
            application.netHost = Constants.NET_HOST;
            Constants.BASE_URL = "http://" + Constants.NET_HOST + ":8989/elneria/";
            Constants.updateUrls();
        }

        // initViews must run before switchPage, which needs pageContainer; the first tab shown is
        // the contextual page.
        initViews();
        switchPage(CONTEXTUAL_PATTERN);

        initData();

        // Starts the control and bridge services; their intents are kept for onDestroy.
        controlIntent = new Intent(HomeActivity.this, ControlService.class);
        startService(controlIntent);

        bridgeIntent = new Intent();
        bridgeIntent.setClass(HomeActivity.this, BridgeService.class);
        startService(bridgeIntent);

        // Connectivity changes drive automatic reconnects through NetChangeReceiver.
        receiver = new NetChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);

        connectReceiver = new ToConnectReceiver();
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(TO_CONNECT);
        connectFilter.addAction(TO_HIDE_CONNECT);
        // Android 13 and later require an export flag for runtime receivers; these actions are
        // sent only within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectReceiver, connectFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(connectReceiver, connectFilter);
        }

        wakeUPReceiver = new WakeUpListenerReceiver();
        IntentFilter wakeFilter = new IntentFilter();
        wakeFilter.addAction(WAKE_UP);
        wakeFilter.addAction(BEGIN_REC);
        wakeFilter.addAction(OPEN_WAKE);
        wakeFilter.addAction(CLOSE_WAKE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wakeUPReceiver, wakeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wakeUPReceiver, wakeFilter);
        }

        // An existing service instance that reports not initialised is stopped first, so the
        // following start creates a fresh one; otherwise the start goes to the running instance.
        if(TaichuanService.instance!=null && !TaichuanService.instance.isInit()){
            stopService(new Intent(HomeActivity.this,TaichuanService.class));
        }
        startService(new Intent(HomeActivity.this,TaichuanService.class));

        // Wake-word listening starts at launch only when the saved "wakeup" preference equals 1;
        // OPEN_WAKE can start it later.
        int wakeup = SystemPreference.getInt(ctx,"wakeup");
        if(wakeup==1){
            registerWakeUpListener();
        }

        MusicData.getMusicList(ctx);
        OnlinePlayerProxy.getInstance().init(this, getPackageName());

        // Fills the shared Bluetooth service's adapter only if it has none yet, so an adapter set
        // earlier is kept.
        BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        if(BluetoothService.getInstance().bluetoothAdapter==null){
            BluetoothService.getInstance().bluetoothAdapter = bluetoothManager.getAdapter();
        }

        // A device without Bluetooth gives a null adapter; the user sees a centred failure toast
        // and the activity carries on.
        if(BluetoothService.getInstance().bluetoothAdapter==null){
            Toast toast = Toast.makeText(getApplicationContext(), R.string.init_failed, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one rather than
        // the launch intent.
        setIntent(intent);
        Logg.d(TAG,"---onNewIntent---");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The push SDK's onResume and onPause calls are made in matching lifecycle methods so it
        // can track when the activity is in the foreground.
        JPushInterface.onResume(this);
        Logg.d(TAG,"---onResume()---");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        Logg.d(TAG,"---onPause()---");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logg.d(TAG,"---onStart()---");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logg.d(TAG,"---onStop()---");

    }


    /**
     * Runs when a wake word is heard or BEGIN_REC arrives: it stops wake listening so the two do
     * not compete for the microphone, asks TTS to stop by broadcast, then opens VoiceUI in a new
     * task. Listening resumes only when a WAKE_UP or OPEN_WAKE broadcast arrives.
     */
    private void wakeUp() {

        if(mWpEventManager!=null){
            mWpEventManager.send("wp.stop", null, null, 0, 0);
        }
        sendBroadcast(new Intent("com.elneria.tfzniot.STOP_TTS"));
        Intent mi = new Intent(HomeActivity.this,VoiceUI.class);
        mi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mi);

    }

    /**
     * Creates the wake-word event manager, registers a listener, then starts listening with the
     * bundled keyword file; a second call replaces the field with a new manager.
     */
    private void registerWakeUpListener() {

        mWpEventManager = EventManagerFactory.create(this, "wp");
        mWpEventManager.registerListener(new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                Logg.d(TAG, String.format("event: name=%s, params=%s", name, params));
                try {
                    JSONObject json = new JSONObject(params);
                    // The listener runs on the speech SDK's callback, so a hit is passed to
                    // MyHandler as STOP_WAKE_UP and wakeUp then runs on the main thread.
                    if ("wp.data".equals(name)) {
                        // 每次唤醒成功, 将会回调name=wp.data的时间, 被激活的唤醒词在params的word字段
                        String word = json.getString("word");
                        Logg.d(TAG, "唤醒成功, 唤醒词: " + word + "\r\n");
                        handler.sendEmptyMessage(STOP_WAKE_UP);

                    } else if ("wp.exit".equals(name)) {
                        // 唤醒已经停止
                        Logg.d(TAG, "唤醒已经停止: " + params + "\r\n");
                    } else if ("wp.enter".equals(name)) {
                        // 唤醒已经开始
                        Logg.d(TAG, "唤醒服务就绪: " + params + "\r\n");
                    }
                } catch (JSONException e) {
                    // json 异常
                    throw new AndroidRuntimeException(e);
                }
            }
        });

        // Start parameters are sent as a JSON object holding only the keyword resource path.
        Map<String, Object> params = new HashMap<>();
        params.put("kws-file", "assets:///WakeUp.bin"); // 设置唤醒资源

        mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);

    }

    /**
     * Looks up the tab container and the four icon and label pairs that the tab methods recolour.
     */
    private void initViews(){
        pageContainer = (RelativeLayout)findViewById(R.id.pageContainer);

        contextualImg = (ImageView)findViewById(R.id.ic_contextual);
        runningImg = (ImageView)findViewById(R.id.ic_running);
        controlImg = (ImageView)findViewById(R.id.ic_control);
        settingImg = (ImageView)findViewById(R.id.ic_setting);
        contextualText = (TextView)findViewById(R.id.contextual_text);
        runningText = (TextView)findViewById(R.id.running_text);
        controlText = (TextView)findViewById(R.id.control_text);
        settingText = (TextView)findViewById(R.id.setting_text);

    }

    /**
     * Sets up speech files, saves the push registration id and schedules the version check; the id
     * is saved so toConnect can reload it when the in-memory value is empty.
     */
    private void initData(){
        initialEnv();
        application.pushToken = JPushInterface.getRegistrationID(getApplicationContext());
        Logg.d(TAG, "application.pushToken = " + application.pushToken + ";factory=souxin");
        SystemPreference.setString(ctx, Constants.getInstance().PUSH_TOKEN,application.pushToken);

        // The version check waits 2000 ms after launch. AutoUpdate reads the installed version
        // code and name, the name is copied to the application, and the reply comes back to
        // MyHandler as CHECK_VERSION.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoUpdate = new AutoUpdate(HomeActivity.this,handler);
                autoUpdate.getCurrentVersion();
                ((BoniApplication) HomeActivity.this.getApplication()).versionName=autoUpdate.versionName;
                ApiClient.checkVersion(handler, CHECK_VERSION,
                        String.valueOf(autoUpdate.versionCode), "android", "souxin", Constants.GET_VERSION);
            }
        },2000);

        // The joke list is cleared and then refilled, so repeated calls always leave exactly 21
        // entries, numbered 1 to 21.
        Constants.jokeUrls.clear();
        for(int i=1;i<=21;i++){
            Constants.jokeUrls.add("http://message.example:8989/joke/"+i+".txt");
        }

    }

    /**
     * Sends this phone's record for the current host key, then expects innerHandler to get a reply
     * whose code is type (wifi or mobile). Nothing is sent when dev_key is empty, and any
     * exception only closes the progress dialog.
     */
    private void recordClientInfo(final int type) {
        try {
            if (!StringUtils.isEmpty(application.dev_key)) {
                ZkInfo zkInfo = DBManager.getInstance().qryZkInfoById(application.dev_key);
                String pwd = zkInfo.zkPwd;
                // With no stored password, a built-in default is encoded in its place, so the
                // request always carries a password.
                if (StringUtils.isEmpty(pwd)) {
                    pwd = Des3.encode("123456");
                }
                String tempToken = "";
                // Without a push token the device id, prefixed with "TEMP", is sent instead, so
                // the server still gets a value unique to this phone.
                if (application.pushToken != null && !"".equals(application.pushToken)) {
                    tempToken = application.pushToken;
                } else {
                    tempToken = "TEMP" + ToolUtil.getDeviceId();
                }

                // The key is sent encoded; the role is "admin" when the decoded password has six
                // characters and "cust" otherwise.
                ApiClient.recordClientInfo(innerHandler, type,
                        Des3.encode(application.dev_key), tempToken, pwd, ToolUtil.getDeviceId(),
                        Des3.decode(pwd).length() == 6 ? "admin" : "cust", "souxin", Constants.RECORD_CLIENT_INFO);
            }
        }catch(Exception e){
            closeMyProgressDialog();
        }
    }

    /**
     * Each tab method loads its page, gives its own icon the focus drawable and its label #f82709,
     * and resets the other three tabs to default drawables and #666666.
     */
    public void contextualPattern(View view)
    {
       switchPage(CONTEXTUAL_PATTERN);
        contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_focus));
        contextualText.setTextColor(Color.parseColor("#f82709"));
        runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_default));
        runningText.setTextColor(Color.parseColor("#666666"));
        controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_n));
        controlText.setTextColor(Color.parseColor("#666666"));
        settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_default));
        settingText.setTextColor(Color.parseColor("#666666"));

    }

    public void running(View view)
    {
        switchPage(RUNNING);
        contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_default));
        contextualText.setTextColor(Color.parseColor("#666666"));
        runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_focus));
        runningText.setTextColor(Color.parseColor("#f82709"));
        controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_n));
        controlText.setTextColor(Color.parseColor("#666666"));
        settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_default));
        settingText.setTextColor(Color.parseColor("#666666"));
    }

    public void control(View view)
    {
        switchPage(CONTROL);
        contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_default));
        contextualText.setTextColor(Color.parseColor("#666666"));
        runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_default));
        runningText.setTextColor(Color.parseColor("#666666"));
        controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_s));
        controlText.setTextColor(Color.parseColor("#f82709"));
        settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_default));
        settingText.setTextColor(Color.parseColor("#666666"));
    }

    public void setting(View view)
    {
        switchPage(SETTING);
        contextualImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_contextual_default));
        contextualText.setTextColor(Color.parseColor("#666666"));
        runningImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_running_menu_default));
        runningText.setTextColor(Color.parseColor("#666666"));
        controlImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_control_n));
        controlText.setTextColor(Color.parseColor("#666666"));
        settingImg.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.ic_setting_menu_focus));
        settingText.setTextColor(Color.parseColor("#f82709"));
    }

    /**
     * Shows one tab by starting (or resuming) the child activity through the local activity
     * manager under its class name, then placing that activity's window decor view in the
     * container at full size.
     */
    public void switchPage(int id)
    {
        // Emptying the container first keeps only one page's views attached.
        pageContainer.removeAllViews();
        switch(id) {
            case CONTEXTUAL_PATTERN://首页
                Intent homeIntent = new Intent(this, ContextualActivity.class);
                pageView = getLocalActivityManager().startActivity(ContextualActivity.class.getName(), homeIntent);
                break;
            case CONTROL://设备
                Intent deviceIntent= new Intent(this, RoomListActivity.class);
                pageView = getLocalActivityManager().startActivity(RoomListActivity.class.getName(), deviceIntent);
                break;
            case RUNNING://发现
                Intent discoveryIntent = new Intent(this, RunningActivity.class);
                pageView = getLocalActivityManager().startActivity(RunningActivity.class.getName(), discoveryIntent);
                break;
            case SETTING://我的
                Intent settingIntent = new Intent(this, SettingActivity.class);
                pageView = getLocalActivityManager().startActivity(SettingActivity.class.getName(), settingIntent);
                break;
        }
        pageContainer.addView(pageView.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onBackPressed() {

        // With no embedded activity, back exits the app; otherwise back is handled by the current
        // child page.
        if (getCurrentActivity() == null) {
            CommonUtil.systemExit(HomeActivity.this);
        }
        getCurrentActivity().onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the heartbeat and drops pending innerHandler work, including the 2000 ms retry
        // tasks, so none run after the activity is gone.
        super.onDestroy();
        destroyHeartbeat();
        innerHandler.removeCallbacksAndMessages(null);
        // connectType 4098 is set only after the outer-key path succeeds, so an exit request is
        // sent only after that kind of connection.
        if (Constants.getInstance().connectType == 4098) {
            new ExitReq(innerHandler, BaseActivity.LOGIN_OUT_TYPE, application.netHost, application.netRemoteport, application.hostport, application.zk).sendRequest();
        }
        // Stopping services, unregistering receivers and stopping wake listening share one try
        // block; an exception there ends the cleanup silently.
        try {
            if(controlIntent!=null) {
                stopService(controlIntent);
            }
            if(bridgeIntent!=null) {
                stopService(bridgeIntent);
            }

            if(receiver!=null) {
                unregisterReceiver(receiver);
            }
            if(wakeUPReceiver!=null) {
                unregisterReceiver(wakeUPReceiver);
            }
            if(connectReceiver!=null) {
                unregisterReceiver(connectReceiver);
            }
            if(mWpEventManager!=null){
                mWpEventManager.send("wp.stop", null, null, 0, 0);
            }
        }catch(Exception e){}
    }


    /**
     * Action code from the last TO_CONNECT broadcast; -1 means none is pending, and it is reset to
     * -1 once added to a "connected" broadcast.
     */
    int wwhat=-1;
    /**
     * Created when the activity object is built, so its messages run on the main thread; replies
     * from the timer thread are therefore safe to apply to views here.
     */
    protected Handler innerHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Every reply closes the plain progress dialog first; the other two dialog kinds are
            // closed per case.
            closeProgressDialog();
            // The current tab page, used for toasts and the connect button; it can be null, so
            // most uses are guarded.
            BaseActivity baseAct = (BaseActivity) HomeActivity.this.getCurrentActivity();
            switch (msg.what) {
                // A what-0 message reports a failed request, and arg1 says which one. Only the
                // login connect pattern (8194) reacts; under other patterns failures only close
                // dialogs.
                case 0:
                    closeMyProgressDialog();
                    application.isSecur = false;
                    int connectPattern = SystemPreference.getInt(ctx, Constants.getInstance().CONNECT_PATTERN);
                    if(connectPattern==8194) {

                        // A failed outer-key request disconnects only when the user started the
                        // connect; automatic attempts fail quietly.
                        if (msg.arg1 == OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS || msg.arg1 == OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS) {

                            if (clickTag == CLICK) {

                                Intent intent = new Intent();
                                intent.setAction("com.elneria.tfzniot.disconnect");
                                sendBroadcast(intent);
                            }

                        } else if (msg.arg1 == HEART_BEAT_2_3G_SUCCESS || msg.arg1 == HEART_BEAT_WIFI_SUCCESS) {

                            // A failed heartbeat always broadcasts disconnect and retries after
                            // 2000 ms. Example: countFailed goes 1, 2, ... 9 with a retry each
                            // time; at 10 the test fails and retries stop until a key success
                            // resets it to 0.
                            countFailed++;

                            Intent intent = new Intent();
                            intent.setAction("com.elneria.tfzniot.disconnect");
                            sendBroadcast(intent);

                            if (countFailed < 10) {

                                innerHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The retry cancels any heartbeat timer before
                                        // reconnecting as automatic and not clicked, so the old
                                        // timer cannot send more heartbeats.
                                        destroyHeartbeat();
                                        toConnect(true, NO_CLICK);
                                    }
                                }, 2000);
                            }

                        } else if (msg.arg1 == LOGIN_2_3G_SUCCESS || msg.arg1 == LOGIN_WIFI_SUCCESS) {

                            Intent intent = new Intent();
                            intent.setAction("com.elneria.tfzniot.disconnect");
                            sendBroadcast(intent);


                            // A failed login always broadcasts disconnect, but is retried only
                            // when the attempt was automatic; a clicked attempt just stops.
                            if(mIsDeamon) {
                                countFailed++;

                                if (countFailed < 10) {

                                    innerHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            destroyHeartbeat();
                                            toConnect(true, NO_CLICK);
                                        }
                                    }, 2000);
                                }
                            }

                        }

                    }
                    break;
                // A successful login starts the 30-second heartbeat, and the heartbeat code
                // matches the network used to log in.
                case LOGIN_2_3G_SUCCESS:
                    startHeartbeat(HEART_BEAT_2_3G_SUCCESS);
                    break;
                case LOGIN_WIFI_SUCCESS:
                    startHeartbeat(HEART_BEAT_WIFI_SUCCESS);
                    break;
                // The record reply decides the next step: codes "1" and "2" with the device online
                // continue to login; an offline device shows the server message; any other code
                // asks for the password again.
                case RECORD_CLIENT_INFO_2_3G:
                {
                    RecordClientResult rcResult = (RecordClientResult) msg.obj;
                    if (rcResult != null) {
                        if ("1".equals(rcResult.code) || "2".equals(rcResult.code)) {
                            if ("yes".equals(rcResult.devIsOnLine)) {
                                application.isVerified = true;
                                String lastIp = rcResult.zk_lastserip;
                                Logg.d(TAG, "lastIp = " + lastIp);
                                // The server's last known IP for the controller, when given,
                                // replaces the current host and all derived URLs before login uses
                                // application.netHost.
                                if (!TextUtils.isEmpty(lastIp)) {
                                    Constants.NET_HOST = lastIp;
                                    application.netHost = Constants.NET_HOST;
                                    Constants.BASE_URL = "http://" + Constants.NET_HOST + ":8989/elneria/";
                                    Constants.updateUrls();
                                }
                                ApiClient.login(innerHandler, LOGIN_2_3G_SUCCESS,
                                        application.netHost, application.netRemoteport, application.hostport, application.dev_key, application.zk);

                            } else {
                                closeMyProgressDialog();
                                if (baseAct != null) {
                                    baseAct.showRightPopToast(baseAct.topLayout, ""+rcResult.mess, Color.GREEN);
                                }
                            }
                        } else {
                            // A rejected record (code not "1" or "2") opens the password dialog,
                            // whose confirm button saves the new password and reconnects.
                            closeMyProgressDialog();
                            enterPwdDialog();
                            if (baseAct != null) {
                                baseAct.showRightPopToast(baseAct.topLayout, ""+rcResult.mess, Color.GREEN);
                            }

                        }
                    } else {
                        closeMyProgressDialog();
                    }
                }
                    break;
                case RECORD_CLIENT_INFO_WIFI:
                {
                    RecordClientResult rcResult = (RecordClientResult) msg.obj;
                    if (rcResult != null) {
                        if ("1".equals(rcResult.code) || "2".equals(rcResult.code)) {
                            if ("yes".equals(rcResult.devIsOnLine)) {
                                application.isVerified = true;
                                String lastIp = rcResult.zk_lastserip;
                                Logg.d(TAG, "lastIp = " + lastIp);
                                if (!TextUtils.isEmpty(lastIp)) {
                                    Constants.NET_HOST = lastIp;
                                    application.netHost = Constants.NET_HOST;
                                    Constants.BASE_URL = "http://" + Constants.NET_HOST + ":8989/elneria/";
                                    Constants.updateUrls();
                                }
                                ApiClient.login(innerHandler, LOGIN_WIFI_SUCCESS,
                                        application.netHost, application.netRemoteport, application.hostport, application.dev_key, application.zk);
                            } else {
                                closeMyProgressDialog();
                                if (baseAct != null) {
                                    baseAct.showRightPopToast(baseAct.topLayout, ""+rcResult.mess, Color.GREEN);
                                }

                            }
                        } else {
                            closeMyProgressDialog();
                            enterPwdDialog();
                            if (baseAct != null) {
                                baseAct.showRightPopToast(baseAct.topLayout, ""+rcResult.mess, Color.GREEN);
                            }
                        }
                    } else {
                        closeMyProgressDialog();
                    }
                }
                    break;
                // Reply to the broadcast discovery: the bundle carries the found controller's key
                // under DEFAULT_KEY; a reply without it does nothing.
                case BROADCAST_SEND_SUCCESS:
                {
                    Bundle bundle = msg.getData();
                    if (bundle != null && bundle.containsKey(Constants.getInstance().DEFAULT_KEY)) {

                        String newDfKey = bundle.getString(Constants.getInstance().DEFAULT_KEY);
                        String encodeKey = SystemPreference.getString(ctx, Constants.getInstance().DEFAULT_KEY);

                        // A password already saved for this key is carried into the new record so
                        // it is not lost; an empty result is normalised to "".
                        String exsitPwd = DBManager.getInstance().qryZkPwdId(newDfKey);

                        if (TextUtils.isEmpty(exsitPwd)) {
                            exsitPwd = "";
                        }
                        // The found controller is saved with flag "Y", the flag toConnect uses to
                        // find the current controller, then updateZkInfosExceptId is called for
                        // every other record.
                        ZkInfo zkInfo = new ZkInfo(newDfKey, exsitPwd, "", "Y", application.host, "", "", application.hostport, application.netRemoteport, "", "", "", 0L);
                        DBManager.getInstance().addZkInfo(zkInfo);
                        DBManager.getInstance().updateZkInfosExceptId(zkInfo.zkId);
                        // A key different from the saved one is stored and the user is asked
                        // whether to join; the same key connects at once without asking.
                        if (!newDfKey.equals(encodeKey)) {
                            SystemPreference.setString(ctx, Constants.getInstance().DEFAULT_KEY, newDfKey);
                            showNewDeviceDialog();
                        } else {
                            connect(INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS);
                        }
                    }
                }
                    break;
                // Both inner-key replies mean the local connection is ready: failures reset,
                // dialogs closed, connectType set to 4097, and listeners told by a "connected"
                // broadcast.
                case DERECT_OBTAIN_INNER_DAM_KEY_SUCCESS:
                case INDERECT_OBTAIN_INNER_DAM_KEY_SUCCESS:
                {
                    application.isGettedDamKey = true;
                    countFailed=0;
                    closeMyProgressDialog();
                    closeMyProgressDialog2();
                    if (baseAct != null) {
                        // The success toast is shown only for connects the user started; automatic
                        // reconnects only update the button.
                        if(!mIsDeamon)
                            baseAct.showRightPopToast(baseAct.topLayout, "连接成功", Color.GREEN);
                        if(baseAct.connectBtn!=null){
                            baseAct.connectBtn.setIcon(R.drawable.inner_connect_sucess);
                            baseAct.connectBtn.setStatus("", Color.parseColor("#666666"));
                        }
                    }
                    application.isSecur = false;
                    Constants.getInstance().connectType = 4097;
                    Intent intent = new Intent("com.elneria.tfzniot.connected");
                    // The pending action and device from TO_CONNECT are attached only when both
                    // exist, then cleared so they go out once.
                    if (devinfo != null && wwhat > -1) {
                        intent.putExtra("what", wwhat);
                        intent.putExtra("devInfo", devinfo);
                        wwhat = -1;
                    }
                    sendBroadcast(intent);
                    Logg.d(TAG, "sendBroadcast CONNECTED");
                }
                    break;
                // Outer-key success marks the remote connection with connectType 4098, which
                // onDestroy checks before sending an exit request.
                case OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS:
                case OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS:
                {
                    application.isGettedDamKey = true;
                    countFailed=0;
                    application.isSecur = false;
                    closeMyProgressDialog();
                    closeMyProgressDialog2();
                    Constants.getInstance().connectType = 4098;
                    if (baseAct != null) {
                        baseAct.showRightPopToast(baseAct.topLayout, "连接成功", Color.GREEN);
                    }
                    if(baseAct.connectBtn!=null){
                        baseAct.connectBtn.setIcon(R.drawable.connect_sucess);
                        baseAct.connectBtn.setStatus("", Color.parseColor("#666666"));
                    }

                    // When the current ("Y") controller record holds a stored key, it is loaded
                    // from its hex text into the application as bytes; a record without one leaves
                    // the key as set by obtainNetDamkey.
                    ZkInfo zkInfo = DBManager.getInstance().qryZkInfo("Y");
                    if (zkInfo != null && !StringUtils.isEmpty(zkInfo.damKey)) {
                        application.setDamKey(BoniApplication.hexStringToBytes(zkInfo.damKey));
                        Logg.d("DamKey", "setDamKey = " + application.getDamKey());
                        application.isGettedDamKey = true;
                        countFailed=0;
                        application.isSecur = false;
                        Constants.getInstance().connectType = 4098;
                    }
                    Intent intent = new Intent("com.elneria.tfzniot.connected");
                    if (devinfo != null && wwhat > -1) {
                        intent.putExtra("what", wwhat);
                        intent.putExtra("devInfo", devinfo);
                        wwhat = -1;
                    }
                    sendBroadcast(intent);
                    Logg.d(TAG, "sendBroadcast CONNECTED");
                }
                    break;
                case HEART_BEAT_2_3G_SUCCESS:
                {
                    // Only the first heartbeat reply after startHeartbeat starts outer-key
                    // negotiation with the saved default key; later replies are ignored because
                    // firstBeat is cleared.
                    if (firstBeat) {
                        String encodeKey = SystemPreference.getString(getApplicationContext(), Constants.getInstance().DEFAULT_KEY);
                        String dfKey = encodeKey;

                        application.obtainNetDamkey(dfKey, this, OBTAIN_OUTER_DAM_KEY_2_3G_SUCCESS);
                        firstBeat = false;
                    }
                }
                    break;
                case HEART_BEAT_WIFI_SUCCESS:
                {
                    if (firstBeat) {
                        String encodeKey = SystemPreference.getString(getApplicationContext(), Constants.getInstance().DEFAULT_KEY);
                        String dfKey = encodeKey;

                        application.obtainNetDamkey(dfKey, this, OBTAIN_OUTER_DAM_KEY_WIFI_SUCCESS);
                        firstBeat = false;
                    }
                }
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Extends the common handler, so the parent's handleMessage runs first for every message
     * before the version and wake cases here.
     */
    public class MyHandler extends BaseActivityGroup.CommonHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch(msg.what){

            case CHECK_VERSION:
                VersionInfo result =(VersionInfo)msg.obj;
                // Only code "0" with a non-empty download URL counts as an update; the URL is
                // saved for the download.
                if(result!=null&&"0".equals(result.code)){
                    if(result.data!=null&&!StringUtils.isEmpty(result.data.url)) {
                        Constants.getInstance().apkUrl = result.data.url;
                        // A forced update ("Y") is always offered. Otherwise the offer is skipped
                        // when the new version code equals the one saved as "ignore", and update
                        // is called with false, false and null.
                        if("Y".equals(result.data.forced)){
                            Logg.e(TAG,"发现新版本("+result.data.versionnumber+")[强制更新]");
                            autoUpdate.update(true,true,result.data);
                        }else{
                            Logg.d(TAG,"发现新版本("+result.data.versionnumber+")[非强制更新]");
                            String ignoreVcode = SystemPreference.getString(ctx,"ignore");
                            if(!result.data.versioncode.equals(ignoreVcode)) {
                                autoUpdate.update(true,false,result.data);
                            }else{
                                autoUpdate.update(false,false,null);
                            }
                        }
                    }
                }
                break;
                // Wake-word hits reach here from the speech callback so wakeUp runs on the main
                // thread.
                case STOP_WAKE_UP:{
                    wakeUp();
                }
                break;
            }

        }


    }

    /**
     * Cancels and drops the heartbeat timer when present, and always clears firstBeat so a late
     * reply cannot start key negotiation.
     */
    private void destroyHeartbeat(){
        if (timer != null) {
            timer.cancel();
            timer = null;
            Logg.i(TAG, "timer destroy");
        }
        firstBeat = false;
    }



    /**
     * TO_CONNECT starts a user-style connect and stores the requester's device and action;
     * TO_HIDE_CONNECT reconnects as automatic. Both cancel the heartbeat first.
     */
    public class ToConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                destroyHeartbeat();
                if(TO_CONNECT.equals(intent.getAction())){
                    devinfo=(DevInfo)intent.getSerializableExtra("devInfo");
                    wwhat = intent.getIntExtra("what",-1);

                    toConnect();
                }else if(TO_HIDE_CONNECT.equals(intent.getAction())){
                    // A hidden connect still shows the second progress dialog when the
                    // application's map of failed lights has entries.
                    if(application.mFailedLightMap.size()>0){
                        showMyProgressDialog2("");
                    }
                    toConnect(true, NO_CLICK);
                }
            }
        }

    }
    /**
     * Controls wake listening by broadcast: WAKE_UP and OPEN_WAKE restart it, BEGIN_REC goes
     * straight to voice input, CLOSE_WAKE stops it.
     */
    public class WakeUpListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logg.d(TAG,intent.getAction());
            if(WAKE_UP.equals(intent.getAction())){
               if(mWpEventManager!=null){
                   Map<String, Object> params = new HashMap<>();
                   params.put("kws-file", "assets:///WakeUp.bin"); // 设置唤醒资源

                   mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);
               }
            }else if(BEGIN_REC.equals(intent.getAction())){
                wakeUp();
            }else if(OPEN_WAKE.equals(intent.getAction())){
                // OPEN_WAKE creates the manager when wake listening was never registered, while
                // WAKE_UP does nothing in that case.
                if(mWpEventManager!=null){
                    Map<String, Object> params = new HashMap<>();
                    params.put("kws-file", "assets:///WakeUp.bin"); // 设置唤醒资源
                    mWpEventManager.send("wp.start", new JSONObject(params).toString(), null, 0, 0);
                }else{
                    registerWakeUpListener();
                }
            }else if(CLOSE_WAKE.equals(intent.getAction())){
                if(mWpEventManager!=null){
                    mWpEventManager.send("wp.stop", null, null, 0, 0);
                }
            }

        }
    }

    /**
     * Reconnects automatically when the network changes to one that is available; a change that
     * leaves no active network is counted but ignored.
     */
    public class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            countNetChanged++;
            if(info!=null){
                // The first delivery after registration is skipped, so only later changes
                // reconnect. Example: count 1 skipped, count 2 reconnects.
                if(countNetChanged>1){
                    destroyHeartbeat();
                    Logg.d(TAG, "---NetChangeReceiver");
                    toConnect(true, NO_CLICK);
                }
            }
        }
    }

    /**
     * Failure counter for the automatic retries above; a key success resets it to 0.
     */
    private int countFailed=0;

    /**
     * The one-argument forms treat the connect as user-started (not automatic); toConnect() also
     * marks it CLICK.
     */
    public void toConnect() {
        toConnect(false,CLICK);
    }public void toConnect(int clickTag) {
        toConnect(false,clickTag);
    }

    /**
     * Starts a connect attempt. It resets the shared socket, records how the attempt was started,
     * loads the current controller record and picks login or broadcast discovery from the network
     * and connect pattern. With no active network it does nothing and shows no message.
     */
    public void toConnect(boolean isDeamon,int isClick) {
        // Falls back to the saved push token so recordClientInfo can send it.
        if(StringUtils.isEmpty(application.pushToken)) {
            application.pushToken = SystemPreference.getString(ctx,Constants.getInstance().PUSH_TOKEN);
        }

        // The shared socket is closed and then set to null after a 200 ms pause, so the next
        // request opens a fresh socket instead of reusing the old one.
        if(SocketClient.socket != null && !SocketClient.socket.isClosed()){
            try {
                SocketClient.socket.close();
            } catch (Exception e) {
                // the socket is dropped below either way
            }
        }
        try {
            Thread.sleep(200);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        SocketClient.socket = null;


        // These two fields decide failure handling and whether dialogs show for every reply to
        // this attempt, until the next toConnect.
        clickTag = isClick;
        this.mIsDeamon = isDeamon;
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        NetworkInfo mWiFiNetworkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        connectMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        int connectPattern = SystemPreference.getInt(ctx, Constants.getInstance().CONNECT_PATTERN);

        // The record flagged "Y" is the current controller; its inner IP and id become the host
        // and key used by the requests below.
        ZkInfo zkInfo = DBManager.getInstance().qryZkInfo("Y");
        if(zkInfo!=null&&!StringUtils.isEmpty(zkInfo.zkId)){
            application.host = zkInfo.zkInIp;
            application.dev_key = zkInfo.zkId;
        }
        if (info != null) {
            // A non-null Wi-Fi info selects this branch; the mobile branch is reached only when it
            // is null and the active network is mobile.
            if (mWiFiNetworkInfo != null) {// 判断是否是wifi网络

                    // Under pattern 8194 the server login path runs, and it needs a saved
                    // controller id; without one the user is asked to choose a connection method.
                    if (connectPattern==8194) {// 登陆
                        if (zkInfo != null && !StringUtils.isEmpty(zkInfo.zkId)) {
                            if(!mIsDeamon)
                            showMyProgressDialog("登录");
                            application.host = zkInfo.zkInIp;
                            application.dev_key = zkInfo.zkId;
                            application.isGettedDamKey = false;
                            recordClientInfo(RECORD_CLIENT_INFO_WIFI);
                        }else{
                            CommonUtil.showMessage(ctx,"请选择合适的连接方式[1]");
                        }
                    } else {
                        // The broadcast discovery path does not need a saved controller; when one
                        // exists with both id and IP, its values are used as the current host and
                        // key.
                        if (zkInfo != null && !StringUtils.isEmpty(zkInfo.zkId)&&!StringUtils.isEmpty(zkInfo.zkInIp)) {
                            application.host = zkInfo.zkInIp;
                            application.dev_key = zkInfo.zkId;
                        }
                        application.isGettedDamKey = false;
                        if(!mIsDeamon)
                        showProgressDialog("广播");
                        // The discovery reply returns as BROADCAST_SEND_SUCCESS and may start key
                        // negotiation or the new-device dialog.
                        ApiClient.bcQuery(innerHandler, BROADCAST_SEND_SUCCESS,
                                application.getBroadcastHost(), application.remoteport, application.hostport, application.zk);
                    }

            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 手机网络
                // On mobile data only the login pattern works; any other state only shows a
                // message.
                if (zkInfo != null && !StringUtils.isEmpty(zkInfo.zkId)) {
                    if (connectPattern == 8194) {
                        if(!mIsDeamon)
                        showMyProgressDialog("登录");
                        application.host = zkInfo.zkInIp;
                        application.dev_key = zkInfo.zkId;
                        application.isGettedDamKey = false;
                        recordClientInfo(RECORD_CLIENT_INFO_2_3G);
                    }else{
                        CommonUtil.showMessage(ctx,"请选择合适的连接方式[2]");
                    }
                } else {
                    CommonUtil.showMessage(ctx,"请选择合适的连接方式[3]");
                }
            } else {
                CommonUtil.showMessage(ctx,"请设置可用网络");
            }
        }
    }


    /**
     * Negotiates the inner key with the saved default key, which also becomes dev_key. It needs
     * both that key and a host IP; if either is missing it shows a message and sends nothing. The
     * reply arrives on innerHandler with code type.
     */
    public void connect(int type) {
        String encodeKey = SystemPreference.getString(ctx, Constants.getInstance().DEFAULT_KEY);
        if(StringUtils.isEmpty(encodeKey)){
            CommonUtil.showMessage(ctx,"请先获取固定key");
        }else if(StringUtils.isEmpty(application.host)){
            CommonUtil.showMessage(ctx,"请先获取中控ip");
        }else{
            BoniApplication.getInstance().dev_key=encodeKey;
            if(!mIsDeamon)
            showProgressDialog("协商");
            application.obtainDamkey(encodeKey, innerHandler ,type);
        }
    }

    /**
     * Starts a heartbeat that first fires after 500 ms and then every 30000 ms on the timer's own
     * thread. Each reply goes to innerHandler with code type, and firstBeat lets only the first
     * reply start key negotiation.
     */
    public void startHeartbeat(final int type) {
        destroyHeartbeat();
        firstBeat = true;

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                ApiClient.heartbeat(innerHandler, type,
                        application.netHost, application.netRemoteport, application.hostport, application.zk);


            }
        }, 500,
                30000L); //定时任务

        Logg.i(TAG, "timer start...");
    }

    /**
     * Asks whether to join a newly found controller: cancel only closes the dialog, while connect
     * closes it and starts inner-key negotiation.
     */
    private void showNewDeviceDialog() {
        final View view = LayoutInflater.from(this).inflate(
                R.layout.com_dialog, null);
        TextView titleText = (TextView)view.findViewById(R.id.title);
        TextView tipText = (TextView)view.findViewById(R.id.tip);
        titleText.setText("提示");
        tipText.setText("发现新的中控主机，是否接入");

        // The dialog is 80% of the saved screen width by 200 dp. Example: a saved width of 1080 px
        // gives 864 px.
        dialog = CommonUtil.showDialog(HomeActivity.this, view, (int)(SystemPreference.getInt(HomeActivity.this, "screenWidth")*0.8),
                DensityUtil.dip2px(ctx, 200.0F));

        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        // 监听确认按钮事件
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

    /**
     * Asks for the controller password after a rejected record. Any open dialog is closed first so
     * only one is shown, and touching outside does not cancel it.
     */
    private void enterPwdDialog() {
        closeDialog();

        final View view = LayoutInflater.from(this).inflate(
                R.layout.com_pwd_dialog, null);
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
        // 监听确认按钮事件
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is ignored and the dialog stays open. Otherwise the encoded password
                // is saved for the current key, and the retry starts as a clicked connect. A
                // failed save is ignored and the retry still runs.
                if(!StringUtils.isEmpty(pwdEdit.getText().toString())){
                    closeDialog();
                    try {
                        DBManager.getInstance().updateZkPwd(application.dev_key, Des3.encode(pwdEdit.getText().toString()));
                    } catch (Exception e) {

                    }
                    toConnect();
                }
            }
        });
        // The dialog is built here instead of through CommonUtil so its size can be set directly:
        // 80% of the saved screen width by 200 dp.
        dialog=new Dialog(this, R.style.dialog);


        dialog.setContentView(view,
                new ViewGroup.LayoutParams((int)(SystemPreference.getInt(ctx, "screenWidth")*0.8), DensityUtil.dip2px(ctx, 200)));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Makes sure the speech data folder exists, then copies the bundled speech model, text and
     * license files into it.
     */
    private void initialEnv() {
        if (mSampleDirPath == null) {
            String sdcardPath = Environment.getExternalStorageDirectory().toString();
            mSampleDirPath = sdcardPath + "/BONY/"+"/"+"baiduTTS";
        }
        makeDir(mSampleDirPath);
        // The copies run on a background thread so the large asset reads do not block onCreate;
        // callers are not told when they finish.
        new Thread(){
            @Override
            public void run() {
                FileUtils.copyFromAssetsToSdcard(ctx, false, "bd_etts_speech_female.dat",
                        mSampleDirPath + "/" + "bd_etts_speech_female.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "bd_etts_speech_male.dat",
                        mSampleDirPath + "/" + "bd_etts_speech_male.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "bd_etts_text.dat", mSampleDirPath + "/" + "bd_etts_text.dat");

                FileUtils.copyFromAssetsToSdcard(ctx, false, "temp_license",
                        mSampleDirPath + "/" + "temp_license");

                FileUtils.copyFromAssetsToSdcard(ctx, false, "english/" + "bd_etts_speech_female_en.dat",
                        mSampleDirPath + "/" + "bd_etts_speech_female_en.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "english/" + "bd_etts_speech_male_en.dat",
                        mSampleDirPath + "/" + "bd_etts_speech_male_en.dat");
                FileUtils.copyFromAssetsToSdcard(ctx, false, "english/" + "bd_etts_text_en.dat",
                        mSampleDirPath + "/" + "bd_etts_text_en.dat");
            }
        }.start();

    }

    /**
     * Creates the folder and any missing parents; the result of mkdirs is not checked.
     */
    private void makeDir(String dirPath){
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

}

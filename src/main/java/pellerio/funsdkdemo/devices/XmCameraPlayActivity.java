/*
 * Shows full-screen live video for one camera, identified by the serial passed in the intent, and
 * adds controls for pan/tilt, sound, push-to-talk, mirror and flip. onCreate registers this
 * activity with the FunSupport singleton before it starts any login, config or playback request,
 * and onDestroy removes it. One FunDevice built in onCreate is shared by the talk manager, the PTZ
 * requests and the config requests. Mirror and flip are round trips: a button toggles a local
 * flag, fetches "Camera.Param", and onDeviceGetConfigSuccess either copies the device's values
 * into the flags (first sync) or writes the flags back.
 */
package pellerio.funsdkdemo.devices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.FunSupport;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.OnFunDeviceListener;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.OnFunDeviceOptListener;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.config.CameraParam;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevType;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunDevice;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.models.FunLoginType;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.utils.TalkManager;
import com.elneria.tfzniot.pellerio.lib.funsdk.support.widget.FunVideoView;
import com.elneria.tfzniot.pellerio.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.FunSDK;

public class XmCameraPlayActivity extends Activity implements OnFunDeviceListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, OnFunDeviceOptListener {

    /**
     * Video surface; its error, info and prepared callbacks come back to this activity.
     */
    FunVideoView funVideoView;
    LinearLayout activityVideoViewContainer;
    /**
     * Device object created in onCreate from mDevSn, channel 0; every talk, PTZ and config request
     * uses it.
     */
    FunDevice mFunDevice;
    String mDevSn;
    private long userid;
    /**
     * Tracks the mute toggle and starts muted; true means live sound is on and the talk button is
     * shown.
     */
    private boolean isAudio = false;
    private TalkManager mTalkManager = null;
    /**
     * Desired flip and mirror state; seeded from the device by the first Camera.Param result, then
     * toggled by the buttons and pushed back to the device.
     */
    boolean isFlip = false;
    boolean isMirror = false;
    /**
     * True while the first Camera.Param fetch is pending, so that its result is read into the
     * flags instead of being written over.
     */
    boolean isSyncTrans = false;
    private LinearLayout upImg;
    private LinearLayout downImg;
    private LinearLayout leftImg;
    private LinearLayout rightImg;
    private LinearLayout muteLayout;
    private LinearLayout progressLayout;
    private ImageView muteImg;
    private ImageView recordImg;
    /**
     * Result code this activity returns when it is left with back, either the key or the
     * back(View) handler.
     */
    public static final int PLAY_RESULT = 0x1001;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Fullscreen flag set on the window before any content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_xm_play);
        mDevSn = getIntent().getStringExtra("FUN_DEVICE_SN");
        initView();
        // Local login mode is set before the login requests made by syncViewTrans and the toggle
        // buttons.
        FunSupport.getInstance().setLoginType(FunLoginType.LOGIN_BY_LOCAL);
        FunSupport.getInstance().registerOnFunDeviceListener(this);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);

        // Registers the local credentials for this serial with the SDK before playback is started
        // on channel 0.
        FunSDK.DevSetLocalPwd(mDevSn, "admin", "");
        funVideoView.setRealDevice(mDevSn, 0);

        mFunDevice = new FunDevice();
        mFunDevice.devSn = mDevSn;
        mFunDevice.CurrChannel = 0;

        // The talk thread is started and stopped at once here; startTalk starts it again before
        // each talk session.
        mTalkManager = new TalkManager(mFunDevice);
        mTalkManager.onStartThread();
        mTalkManager.onStopThread();
        // Starts the first login and Camera.Param fetch so the mirror/flip flags match the device.
        syncViewTrans();
    }

    @Override
    public void onBackPressed() {
        // PLAY_RESULT is set before finish so the caller receives it.
        setResult(PLAY_RESULT);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops video and talk, then unregisters the listeners added in onCreate so the singleton
        // stops calling into this finished activity.
        this.funVideoView.stopPlayback();
        mTalkManager.onStopThread();
        FunSupport.getInstance().removeOnFunDeviceListener(this);
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        funVideoView = (FunVideoView) findViewById(R.id.funVideoView);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        upImg = (LinearLayout) findViewById(R.id.up_img);
        downImg = (LinearLayout) findViewById(R.id.down_img);
        leftImg = (LinearLayout) findViewById(R.id.left_img);
        rightImg = (LinearLayout) findViewById(R.id.right_img);
        muteLayout = (LinearLayout) findViewById(R.id.mute_layout);
        muteImg = (ImageView) findViewById(R.id.mute_img);
        recordImg = (ImageView) findViewById(R.id.record_img);
        activityVideoViewContainer = (LinearLayout) findViewById(R.id.activity_video_view_container);
        // The empty click listeners make each arrow layout clickable; because the touch listeners
        // return false, the view's own touch handling then claims the gesture, so later move and
        // up events still reach the PTZ listeners.
        upImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        upImg.setOnTouchListener(onPtz_up);
        downImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        downImg.setOnTouchListener(onPtz_down);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        leftImg.setOnTouchListener(onPtz_left);
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rightImg.setOnTouchListener(onPtz_right);
        // Toggles live sound; the talk button is only visible while sound is on.
        muteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAudio = !isAudio;
                if (isAudio) {
                    muteImg.setBackgroundResource(R.drawable.ic_unmute);
                    recordImg.setVisibility(View.VISIBLE);

                    openAudio();
                } else {
                    muteImg.setBackgroundResource(R.drawable.ic_mute);
                    recordImg.setVisibility(View.GONE);
                    closeAudio();
                }
            }
        });
        recordImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Push-to-talk: pressing starts talking, and lifting stops it with the sound
                // restored after a delay.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startTalk();
                } else if (event.getAction() == KeyEvent.ACTION_UP) {

                    stopTalk(500);
                }
                return false;
            }
        });
        funVideoView.setOnErrorListener(this);
        funVideoView.setOnInfoListener(this);
        funVideoView.setOnPreparedListener(this);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Playback sound is muted during talk, presumably so the speaker's voice is not picked up back
     * from the camera; both null checks guard calls made before setup or after teardown.
     */
    private void startTalk() {

        if (mTalkManager == null || funVideoView == null) {
            return;
        }
        mTalkManager.onStartThread();
        funVideoView.setMediaSound(false);
        mTalkManager.onStartTalk();
    }

    //xx毫秒后发停止说话
    private void stopTalk(int delayTime) {

        if (mTalkManager == null || funVideoView == null) {
            return;
        }
        mTalkManager.onStopTalk();
        // Live sound is switched back on 500 ms after talk stops, on the main thread via
        // frushHandler.
        frushHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                funVideoView.setMediaSound(true);
            }
        }, 500);
    }

    /**
     * Every PTZ listener funnels here; bStop false starts a move in the given direction and true
     * stops it, always on the device's current channel.
     */
    private void onContrlPTZ1(int nPTZCommand, boolean bStop) {
        FunSupport.getInstance().requestDevicePTZControl(mFunDevice, nPTZCommand, bStop, mFunDevice.CurrChannel);
    }

    /**
     * Up arrow, command 0. KeyEvent's ACTION_DOWN, ACTION_UP and ACTION_MULTIPLE share values with
     * MotionEvent's down, up and move, so these cases handle press, release and drag.
     */
    private View.OnTouchListener onPtz_up = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bstop = true;
            int nPTZCommand = -1;
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    Log.i("test", "onPtz_up -- KeyEvent.ACTION_DOWN");
                    bstop = false;
                    nPTZCommand = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case KeyEvent.ACTION_UP:
                    Log.i("test", "onPtz_up -- KeyEvent.ACTION_UP");
                    nPTZCommand = 0;
                    bstop = true;
                    break;
                // On a drag, leaving the view stops the motion: with a width of 100, x = 130 sends
                // a stop, while x = 60 keeps moving.
                case KeyEvent.ACTION_MULTIPLE:
                    nPTZCommand = 0;
                    if (Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight()) {
                        bstop = true;
                    } else {
                        bstop = false;
                    }
                    break;

            }
            // Any other action reaches this call with command -1 and bstop true.
            onContrlPTZ1(nPTZCommand, bstop);
            // Returns false so the event is not consumed here and the view's own handling still
            // runs.
            return false;
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler frushHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Down arrow, command 1; same press, release and drag rules as the up arrow.
     */
    private View.OnTouchListener onPtz_down = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bstop = true;
            int nPTZCommand = -1;
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:

                    bstop = false;
                    nPTZCommand = 1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case KeyEvent.ACTION_UP:
                    bstop = true;
                    nPTZCommand = 1;
                    onContrlPTZ1(nPTZCommand, bstop);
                    break;
                case KeyEvent.ACTION_MULTIPLE:
                    nPTZCommand = 1;
                    if (Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight()) {
                        bstop = true;
                    } else {
                        bstop = false;
                    }
                    break;

            }
            onContrlPTZ1(nPTZCommand, bstop);
            return false;
        }
    };

    /**
     * Left arrow, command 2; same press, release and drag rules as the up arrow.
     */
    private View.OnTouchListener onPtz_left = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bstop = true;
            int nPTZCommand = -1;
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    bstop = false;
                    nPTZCommand = 2;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case KeyEvent.ACTION_UP:
                    bstop = true;
                    nPTZCommand = 2;
                    break;
                case KeyEvent.ACTION_MULTIPLE:
                    nPTZCommand = 2;
                    if (Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight()) {
                        bstop = true;
                    } else {
                        bstop = false;
                    }
                    break;

            }
            onContrlPTZ1(nPTZCommand, bstop);
            return false;
        }
    };

    /**
     * Right arrow, command 3; same press, release and drag rules as the up arrow.
     */
    private View.OnTouchListener onPtz_right = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bstop = true;
            int nPTZCommand = -1;
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    bstop = false;
                    nPTZCommand = 3;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case KeyEvent.ACTION_UP:
                    bstop = true;
                    nPTZCommand = 3;
                    break;
                case KeyEvent.ACTION_MULTIPLE:
                    nPTZCommand = 3;
                    if (Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight()) {
                        bstop = true;
                    } else {
                        bstop = false;
                    }
                    break;

            }
            onContrlPTZ1(nPTZCommand, bstop);
            return false;
        }
    };

    //查询设备状态
    public void syncViewTrans() {
        // Set before the request so the matching config callback copies the device's values
        // instead of overwriting them.
        isSyncTrans = true;
        mFunDevice.loginName = "admin";
        mFunDevice.loginPsw = "";
        mFunDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
        // The config request goes to the device FunSupport holds for this serial, looked up right
        // after the login request, not to mFunDevice itself.
        FunDevice targetDev = FunSupport.getInstance().findDeviceBySn(mFunDevice.devSn);
        FunSupport.getInstance().requestDeviceConfig(targetDev, "Camera.Param", 0);
    }

    //镜像按钮
    public void leftRight(View view) {
        mFunDevice.loginName = "admin";
        mFunDevice.loginPsw = "";
        mFunDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
        FunDevice targetDev = FunSupport.getInstance().findDeviceBySn(mFunDevice.devSn);
        // Only the flag changes here; the new value reaches the device when the fetched
        // Camera.Param is written back in onDeviceGetConfigSuccess. For example, false becomes
        // true, and the returned config is set to mirror true and then saved.
        isMirror = !isMirror;
        FunSupport.getInstance().requestDeviceConfig(targetDev, "Camera.Param", 0);
    }

    //翻转按钮
    public void upDown(View view) {
        mFunDevice.loginName = "admin";
        mFunDevice.loginPsw = "";
        mFunDevice.devType = FunDevType.EE_DEV_NORMAL_MONITOR;
        // Same round trip as leftRight, for the flip flag.
        isFlip = !isFlip;
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
        FunDevice targetDev = FunSupport.getInstance().findDeviceBySn(mFunDevice.devSn);
        FunSupport.getInstance().requestDeviceConfig(targetDev, "Camera.Param", 0);
    }

    private void openAudio() {
        funVideoView.setMediaSound(true);
    }

    private void closeAudio() {
        funVideoView.setMediaSound(false);
    }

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
    public void onDeviceAddedFailed(Integer errCode) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer errCode) {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    @Override
    public void onLanDeviceListChanged() {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Hides the loading indicator once the stream is ready to play.
        progressLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
        // The first Camera.Param result after syncViewTrans copies the device's mirror and flip
        // settings into the flags and clears the sync flag. Each later Camera.Param result applies
        // the current flags to the fetched config and sends it back to the device.
        if (isSyncTrans && configName != null && configName.equals("Camera.Param")) {
            // The cast relies on the SDK having stored a CameraParam under this name when the
            // fetch succeeded.
            CameraParam cameraParam = (CameraParam) funDevice.checkConfig("Camera.Param");
            isMirror = cameraParam.getPictureMirror();
            isFlip = cameraParam.getPictureFlip();
            isSyncTrans = false;
        } else if (configName != null && configName.equals("Camera.Param")) {
            CameraParam cameraParam = (CameraParam) funDevice.checkConfig("Camera.Param");
            cameraParam.setPictureMirror(isMirror);
            cameraParam.setPictureFlip(isFlip);
            FunSupport.getInstance().requestDeviceSetConfig(funDevice, cameraParam);
        }
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {

    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String option) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas) {

    }

    @Override
    public void onDeviceFileListGetFailed(FunDevice funDevice) {

    }

    /**
     * Goes through onBackPressed so PLAY_RESULT is set the same way as for the back key.
     */
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Asks before leaving. OK finishes without setting PLAY_RESULT, and the cancel button, having
     * no listener, only dismisses the dialog.
     */
    public void showSureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XmCameraPlayActivity.this);
        builder.setIcon(R.drawable.app);
        builder.setTitle(getResources().getString(R.string.exit) +
                getResources().getString(R.string.app_name));
        builder.setMessage(R.string.exit_alert);
        builder.setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }
}

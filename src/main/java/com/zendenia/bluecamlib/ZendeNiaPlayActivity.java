/*
 * Shows a live camera stream and lets the user listen, talk back, record, take snapshots, mirror
 * the image, toggle ircut and pan the camera. onCreate finds the device by the "camID" extra
 * through CameraManager and registers itself for device events. It then hands the stream to the
 * ShaderRender, opens the stream and requests parameter 8229; the reply in onGetParamsEvent seeds
 * flip, ircut and the mirror flags. Incoming PCM from onAudioDataEvent is queued in audioBuffer
 * for the AudioPlayer, and microphone data from CustomAudioRecorder goes out through
 * AudioRecordData while talk is open. onDestroy closes the stream, stops audio and unregisters the
 * listener.
 */
package com.zendenia.bluecamlib;

import android.app.Activity;
import android.app.Service;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elneria.tfzniot.R;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.renretia.api.DeviceAPI;
import com.elneria.tfzniot.models.CameraInfo;
import com.elneria.tfzniot.models.DevInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ZendeNiaPlayActivity extends Activity implements ShaderRender.RenderListener, CustomAudioRecorder.AudioRecordResult, CameraEventListener {
    /**
     * Tag written into every audio packet header built in onAudioDataEvent.
     */
    private static final int AUDIO_BUFFER_START_CODE = 0xFF00FF;
    /**
     * Snapshots and recordings are saved under the external storage root; takePicture and
     * recordVideo create these directories when they are missing.
     */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cameraDemo/image/";
    public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cameraDemo/video/";

    private CameraManager cameraManager;
    private GLSurfaceView gls_view;
    private ShaderRender render;
    private DevInfo camera;
    private LinearLayout muteLayout;
    private ImageView muteImg;
    /**
     * Guards loadComplete so that only the first reported frame size is kept in videoW and videoH.
     */
    private boolean isLoaded = false;
    private ImageView recordImg;
    /**
     * Stay 0 until loadComplete runs; recordVideo passes them to the recorder as they are.
     */
    private int videoW, videoH;
    /**
     * Created lazily by playAudio and set back to null by stopPlayAudio, so null means nothing is
     * playing.
     */
    private AudioPlayer audioPlayer;
    private CustomBuffer audioBuffer;
    private CustomAudioRecorder audioRecorder = null;
    /**
     * Tracks the mute toggle, which also decides whether the talk button is visible.
     */
    private boolean isOpenAudio = false;
    /**
     * Flips on each recordVideo call: the first call starts recording and the next one stops it.
     */
    private boolean isStartRecord = false;

    /**
     * Mirror state as last reported by the camera; the flip setters build the new combined value
     * from these flags.
     */
    private boolean m_bUpDownMirror = false;
    private boolean m_bLeftRightMirror = false;
    /**
     * Raw values from the parameter reply; both stay 0 until that reply arrives.
     */
    private int flip, ircut;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.blue_cam_play);
        // initView must run first, because it creates render, which registerStreamCallBack below
        // needs.
        initView();
        String camID = getIntent().getStringExtra("camID");
        cameraManager = CameraManager.getDeviceManager(this.getApplicationContext());
        cameraManager.registerEventListener(this);
        camera = cameraManager.getCamera(camID);
        // An unknown id ends the activity here, but onDestroy still runs, so its null checks on
        // camera, audioBuffer and cameraManager matter.
        if (camera == null) {
            finish();
            return;
        }

        audioBuffer = new CustomBuffer();
        audioRecorder = new CustomAudioRecorder(this);
        // Stream data goes to the renderer; this activity learns only the frame size, through
        // loadComplete.
        DeviceAPI.registerStreamCallBack(camera.camHandler, render);
        int streamType = 0x0A;
        DeviceAPI.openStream(camera.camHandler, streamType, 1);

        // The reply to this request lands in onGetParamsEvent.
        DeviceAPI.getCameraParam(camera.camHandler, 8229);

        muteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playAudio does nothing unless the camera status is 100, yet the flag, mute icon
                // and talk button change anyway.
                if(!isOpenAudio){
                    isOpenAudio = true;
                    playAudio();
                    muteImg.setBackgroundResource(R.drawable.ic_unmute);
                    recordImg.setVisibility(View.VISIBLE);
                }else{
                    isOpenAudio = false;
                    stopPlayAudio();
                    muteImg.setBackgroundResource(R.drawable.ic_mute);
                    recordImg.setVisibility(View.GONE);
                }
            }
        });

        // push-to-talk: hold to send microphone audio, release to listen again
        recordImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // On press, playback stops before the talk channel opens and recording starts; on
                // release, playback restarts first, then talk closes and the recorder stops.
                // Returning false leaves the touch event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    virbate();
                    stopPlayAudio();
                    DeviceAPI.openTalk(camera.camHandler);
                    if (audioRecorder != null) audioRecorder.startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    playAudio();
                    DeviceAPI.closeTalk(camera.camHandler);
                    if (audioRecorder != null) audioRecorder.stopRecord();
                }
                return false;
            }
        });
    }


    public void back(View view){
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step is null-checked because onCreate may have finished before these were
        // set.
        if (camera != null) DeviceAPI.closeStream(camera.camHandler);
        stopPlayAudio();
        if (cameraManager != null) {
            cameraManager.unRegisterEventListener(this);
        }
    }

    private void initView() {
        muteLayout = (LinearLayout) findViewById(R.id.mute_layout);
        muteImg = (ImageView) findViewById(R.id.mute_img);
        recordImg = (ImageView) findViewById(R.id.record_img);
        gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        // The renderer draws into this GL view and reports frame size back through setListener.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        render.setListener(this);
    }

    protected void virbate() {
        // Gives a 200 ms vibration when the talk button is pressed.
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    public void upDownFun(View view){
        setUpDownFlip();
    }

    public void leftRightFun(View view){
        setLefgRightFlip();
    }

    public void openIrcut(View view){
        // Sends parameter 14 under set key 8230 with the opposite of the stored ircut: 0 sends 1,
        // and any other value sends 0. ircut is not updated here, so repeated taps send the same
        // value until onGetParamsEvent stores a new one.
        if(ircut == 0x00){
            try {
                JSONObject obj = new JSONObject();
                obj.put("param", 14);
                obj.put("value", 0x01);
                DeviceAPI.setCameraParam(camera.camHandler, 8230, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject obj = new JSONObject();
                obj.put("param", 14);
                obj.put("value", 0x00);
                DeviceAPI.setCameraParam(camera.camHandler, 8230, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void selectResolution(View view){
    }

    public void recordVideo(final View view) {
        // Files are named by the local time in yyyyMMdd_HHmmss form, an underscore, the device id
        // and .mp4.
        if (camera == null) return;
        if (!isStartRecord) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String strDate = f.format(new Date());

            File myDir = new File(VIDEO_PATH);

            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            String fileName = VIDEO_PATH + strDate + "_" + camera.strDid + ".mp4";
            System.out.println("----------------fileName == " + fileName);
            // Width and height are whatever loadComplete stored, which is 0 if no frame has loaded
            // yet.
            DeviceAPI.startRecorder(camera.camHandler, fileName, videoW, videoH, 15);
            isStartRecord = true;
        } else {
            DeviceAPI.stopRecorder(camera.camHandler);
            isStartRecord = false;
        }
    }


    public void takePicture(final View view) {
        // Needs camera to be set, since it is used without a null check; files get the same
        // timestamp naming as recordings, with a .jpg ending.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strDate = f.format(new Date());
        String fileName = strDate + "_" + camera.strDid + ".jpg";

        File myDir = new File(IMAGE_PATH);

        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String path = IMAGE_PATH + fileName;
        System.out.println("path ==" + path);
        DeviceAPI.takePicture(camera.camHandler, path);
    }

    public void playAudio() {
        // Starts only when the camera status is 100. The buffer is emptied first so that stale
        // packets are not played, an existing player is reused, and then device audio is
        // requested.
        if (camera != null && camera.status == 100) {
            audioBuffer.ClearAll();
            if(audioPlayer == null) audioPlayer = new AudioPlayer(audioBuffer);
            audioPlayer.AudioPlayStart();
            DeviceAPI.openAudio(camera.camHandler, 1);
        }
    }

    public void stopPlayAudio() {
        // Can be called repeatedly: after the first call audioPlayer is null, so later calls only
        // clear the buffer, and closeAudio is sent only while a player exists.
        if ( audioBuffer != null ) audioBuffer.ClearAll();
        if ( audioPlayer != null ) {
            if ( camera != null )  DeviceAPI.closeAudio(camera.camHandler);
            audioPlayer.AudioPlayStop();
            audioPlayer = null;
        }

    }

    public void setUpDownFlip() {
        // Toggles the vertical mirror and keeps the horizontal one, sending parameter 5 with 0 for
        // none, 1 for vertical, 2 for horizontal and 3 for both. With neither mirrored it sends 1.
        // The flags are not changed here, so they stay as last read from the camera.
        int value;
        if (m_bUpDownMirror) {
            if (m_bLeftRightMirror)
                value = 0x02;  // left -> right
            else value = 0x00; // normal
        } else {
            if (m_bLeftRightMirror)
                value = 0x03; // left->right up->down
            else value = 0x01; // up->down
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("param", 5);
            obj.put("value", value);
            DeviceAPI.setCameraParam(camera.camHandler, 8230, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLefgRightFlip() {
        // Same scheme, toggling the horizontal mirror instead. With only vertical mirrored it
        // sends 3, and with only horizontal mirrored it sends 0.
        int value;
        if (m_bLeftRightMirror) {
            if (m_bUpDownMirror)
                value = 0x01;
            else value = 0x00;
        } else {
            if (m_bUpDownMirror)
                value = 0x03;
            else value = 0x02;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("param", 5);
            obj.put("value", value);
            DeviceAPI.setCameraParam(camera.camHandler, 8230, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadComplete(int size, int W, int H) {
        // Only the first call is stored; later size changes are ignored.
        if (!isLoaded) {
            isLoaded = true;
            videoW = W;
            videoH = H;
        }
    }


    @Override
    public void AudioRecordData(byte[] data, int len) {
        // Microphone chunks from CustomAudioRecorder go to the talk channel that the touch-down
        // handler opened.
        if (camera != null) {
            DeviceAPI.sendTalkData(camera.camHandler, data, len);
        }
    }

    @Override
    public void onAlarmEvent(long l, int i) {

    }

    @Override
    public void onAudioDataEvent(long camHandler, byte[] pcm, int len) {
        // The handle check drops events for any other camera the manager reports.
        if (camera != null && camHandler == camera.camHandler) {
            CustomBufferHead head = new CustomBufferHead();
            CustomBufferData data = new CustomBufferData();

            head.length = len;
            head.startcode = AUDIO_BUFFER_START_CODE;
            data.head = head;
            data.data = pcm;
            // Packets are queued only while a player is playing, so audio that arrives while muted
            // or during talk is discarded rather than buffered.
            if (null != audioPlayer && audioPlayer.isAudioPlaying())
                audioBuffer.addData(data);
        }
    }

    @Override
    public void onCameraStatusChangeEvent(long l, int i) {

    }

    @Override
    public void onCameraSnapShotEvent(long l, byte[] bytes, int i) {

    }

    @Override
    public void onSerchEvent(CameraInfo cameraInfo) {

    }

    @Override
    public void onRecordFileList(long l, int i, String s, String s1, int i1) {

    }

    @Override
    public void onGetParamsEvent(long camHandler, long paramKey, String json) {
        if (camera != null && camHandler == camera.camHandler) {
            // Only reply 8229 is handled. It must carry integer flip and ircut fields, and a
            // missing field throws JSONException before the mirror flags are updated.
            if (paramKey == 8229) {
                try {
                    JSONObject obj = new JSONObject(json);
                    flip = obj.getInt("flip");
                    ircut = obj.getInt("ircut");
                    // The mirror flags are set on the UI thread, where the flip buttons read them;
                    // a flip value outside 0 to 3 leaves the flags unchanged.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (flip == 0x00) {
                                m_bUpDownMirror = false;
                                m_bLeftRightMirror = false;
                            } else if (flip == 0x01) {
                                m_bUpDownMirror = true;
                                m_bLeftRightMirror = false;
                            } else if (flip == 0x02) {
                                m_bUpDownMirror = false;
                                m_bLeftRightMirror = true;
                            } else if (flip == 0x03) {
                                m_bUpDownMirror = true;
                                m_bLeftRightMirror = true;
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onSetParamsEvent(long l, long l1, int i) {

    }

    @Override
    public void onRecordPlayPos(long l, int i) {

    }

    @Override
    public void onCameraAddEvent(DevInfo devInfo) {

    }

    public void up(View view){
        // Direction codes are up 0, down 2, left 4 and right 6, and each press runs a fresh task.
        new ControlCameraTask(0).execute();
    }

    public void down(View view){
        new ControlCameraTask(2).execute();
    }

    public void left(View view){
        new ControlCameraTask(4).execute();
    }

    public void right(View view){
        new ControlCameraTask(6).execute();
    }

    // sends a move command, then the matching stop command after 1.5 seconds
    private class ControlCameraTask extends AsyncTask<Void, Void, Integer> {
        private int type;
        public ControlCameraTask(int type){
            this.type = type;
        }
        /**
         * Sends type, then type + 1 after the pause; right, for example, sends 6 and then 7. Any
         * type other than 0, 2, 4 or 6 sends nothing. The 1.5 s sleep is why this runs off the UI
         * thread, and an interrupt ends the sleep early while the second command is still sent.
         */
        @Override
        protected Integer doInBackground(Void... arg0) {
            if (type == 6){
                DeviceAPI.control(camera.camHandler, 6);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceAPI.control(camera.camHandler, 7);
            }else if (type == 4){
                DeviceAPI.control(camera.camHandler, 4);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceAPI.control(camera.camHandler, 5);
            }else if (type == 0){
                DeviceAPI.control(camera.camHandler, 0);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceAPI.control(camera.camHandler, 1);
            }else if(type == 2){
                DeviceAPI.control(camera.camHandler, 2);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DeviceAPI.control(camera.camHandler, 3);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}

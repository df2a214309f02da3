/*
 * Drives a remote-control screen for a background-music device. Each button maps to a key code
 * from 0 to 9, which becomes a one-byte function code. That code is framed with the device address
 * and a checksum, encrypted with zk and the application key, and sent through SocketClient on a
 * background thread. initData reads the views that initView looks up, so it must run after
 * initView. A queued play, previous or next shows a random album cover with a needle and spin
 * animation, and a queued stop pauses it.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.SystemPreference;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

 public class DevBGMusic2RCPanelActivity extends BaseActivity {

    private final String TAG = DevBGMusic2RCPanelActivity.class.getSimpleName();

    ImageButton startBtn;

    ImageButton powerOffBtn;

    Button outSourceBtn;

    Button onlineBtn;

    ImageButton playBtn;

    ImageButton stopBtn;

    ImageButton preBtn;

    ImageButton nextBtn;

    ImageButton volIncBtn;

    ImageButton volDecBtn;

    TextView devNameText;

    ImageView albumImg;

    LinearLayout albumLayout;

    ImageView mNeedle;

    DevInfo devInfo;

    Bundle data;

    ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();

    View topLayout;

    public static final int RESULT_CODE = 10001;

    private SceneInfo pattern;

    private boolean isEditPattern;

    private ImageButton lastSelectedView;

    private ObjectAnimator mRotateAnim;

    private ObjectAnimator mNeedleAnim;

    private AnimatorSet mAnimatorSet;

    /**
     * Only handed to mRotateAnim right after creation; the strong mRotateAnim field is what keeps
     * the animator alive.
     */
    private WeakReference<ObjectAnimator> animatorWeakReference;

    /**
     * Album drawable in use; -1 means no album has been picked yet, so the first play chooses one
     * and later plays keep it.
     */
    int resId = -1;

    /**
     * Eight one-byte arrays whose values step down by one from 0x1c to 0x15; they are collected in
     * order into roomIrIndexList.
     */
    public static byte[] byte0 = {0x1c};
    public static byte[] byte1 = {0x1b};
    public static byte[] byte2 = {0x1a};
    public static byte[] byte3 = {0x19};
    public static byte[] byte4 = {0x18};
    public static byte[] byte5 = {0x17};
    public static byte[] byte6 = {0x16};
    public static byte[] byte7 = {0x15};

    /**
     * Holds byte0 through byte7 in order, so index 0 is {0x1c} and index 7 is {0x15}.
     */
    public ArrayList<byte[]> roomIrIndexList = new ArrayList<byte[]>() {
        {
            add(byte0);
            add(byte1);
            add(byte2);
            add(byte3);
            add(byte4);
            add(byte5);
            add(byte6);
            add(byte7);
        }
    };

    /**
     * Copied from the "roomIrIndex" extra in initData and stays null when the intent has no
     * extras.
     */
    String roomIrIndex;
    public static final int PATTERN_RESULT_CODE = 10002;

    /**
     * Key handle message.
     */
    private class MyHandler extends CommonHandler {

        /**
         * Adds nothing to CommonHandler; sendCmd and studyReading post message 0 here on failure,
         * and its handling is left to the parent.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }

    }

    @Override
    public void initView() {
        setContentView(R.layout.dev_bgmusic2_config_dev);
        // handler comes from BaseActivity and must be set before any send, because background
        // threads report failures through it.
        handler = new MyHandler();
        devNameText = (TextView) findViewById(R.id.dev_name);
        startBtn = (ImageButton) findViewById(R.id.power_on_btn);
        powerOffBtn = (ImageButton) findViewById(R.id.power_off_btn);
        outSourceBtn = (Button) findViewById(R.id.out_source_btn);
        onlineBtn = (Button) findViewById(R.id.online_btn);

        playBtn = (ImageButton) findViewById(R.id.play_btn);
        stopBtn = (ImageButton) findViewById(R.id.stop_btn);

        preBtn = (ImageButton) findViewById(R.id.pre_btn);
        nextBtn = (ImageButton) findViewById(R.id.next_btn);

        volIncBtn = (ImageButton) findViewById(R.id.vol_inc_btn);
        volDecBtn = (ImageButton) findViewById(R.id.vol_dec_btn);
        albumImg = (ImageView) findViewById(R.id.album_view);
        albumLayout = (LinearLayout) findViewById(R.id.album_layout);
        mNeedle = (ImageView) findViewById(R.id.needle);
    }

    @Override
    public void initData() {
        // Makes the album area a square that fills the stored screen width minus 40 dp of margin
        // on each side; for example a width of 1080 and dip2px returning 120 give 1080 − 240 = 840
        // pixels for both sides.
        int albumLayoutWidth = SystemPreference.getInt(this, "screenWidth") - DensityUtil.dip2px(ctx, 40.0F) * 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) albumLayout.getLayoutParams();
        lp.width = albumLayoutWidth;
        lp.height = albumLayoutWidth;
        albumLayout.setLayoutParams(lp);
        Intent intent = getIntent();
        // Without extras, devInfo, pattern and roomIrIndex stay null and isEditPattern stays
        // false.
        if (intent.getExtras() != null) {
            data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            if (devInfo != null) {
                devNameText.setText(devInfo.deviceName);
            }
            roomIrIndex = data.getString("roomIrIndex");
            pattern = (SceneInfo) data.getSerializable("pattern");
            isEditPattern = data.getBoolean("isEditPattern", false);
        }
        // Function rows are only seeded when both the encryption key and dev_key are present,
        // because each FuncInfo row stores dev_key.
        if (application.getDamKey() != null && !TextUtils.isEmpty
                (application.dev_key)) {
            if (DBManager
                 .getInstance().qryFuncByDeviceId(devInfo.deviceId) == null) {
                initKeyFuncs();
            } else {
                ArrayList<FuncInfo> funcs = DBManager
                     .getInstance().qryFuncs(devInfo.deviceId);
                // A device with fewer than the ten expected rows is wiped and reseeded, so a
                // partial earlier insert cannot leave some key codes missing.
                if (funcs.size() < 10) {
                    //先清楚在添加
                    DBManager.getInstance().removeDevFunc(devInfo.deviceId);
                    initKeyFuncs();
                }
            }
            if (null != devInfo) {
                invalidateKeyStatus(true);
                String deviceCode = devInfo.deviceCode;
                Logg.d(TAG, "deviceCode = " + deviceCode);
            }
        }
    }

    /**
     * Inserts one FuncInfo row per button; the first argument is the key code (0 to 9) that the
     * click handlers pass to pressInfraredKeylogic, and the label is the Chinese button name.
     */
    private void initKeyFuncs() {
        FuncInfo func = new FuncInfo(0, 0,
                "开始播放", "ir_normal", "", 1, "",
                devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(7, 0,
                "关机", "ir_normal", "", 1, "",
                devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(8, 0,
                "外源", "ir_normal", "", 1, "",
                devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(9, 0,
                "在线", "ir_normal", "", 1, "",
                devInfo.deviceId, 0, application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(1, 0, "播放",
                "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(2, 0, "停止",
                "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(3, 0,
                "音量+", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(4, 0,
                "音量-", "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(5, 0, "上一首",
                "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);

        func = new FuncInfo(6, 0, "下一首",
                "ir_normal", "", 1, "", devInfo.deviceId, 0,
                application.dev_key, 0L);
        DBManager.getInstance().addDevFunc(func);
    }

    private void rollbackStatus() {

    }

    /**
     * Resets the power, previous, next and volume buttons to their default images; isOpen does not
     * change the result.
     */
    void invalidateKeyStatus(boolean isOpen) {
        startBtn
                .setImageResource(R.drawable.ic_btn_power_on);
        powerOffBtn
                .setImageResource(R.drawable.ic_btn_power_off);
        preBtn.setImageResource(R.drawable.btn_previous);
        nextBtn.setImageResource(R.drawable.btn_next);
        volIncBtn.setImageResource(R.drawable.btn_rc_add);
        volDecBtn.setImageResource(R.drawable.btn_rc_reduce);
    }

    /**
     * Each click handler has the public void (View) shape an android:onClick layout attribute
     * needs, and it sends its fixed key code for devInfo.
     */
    public void startPlay(View view){
        pressInfraredKeylogic(devInfo, 0);
    }

    public void powerOff(View view){
        pressInfraredKeylogic(devInfo, 7);
    }

    public void outSource(View view){
        pressInfraredKeylogic(devInfo, 8);
    }

    public void online(View view){
        pressInfraredKeylogic(devInfo, 9);
    }

    public void play(View view){
        // The result only means the command was queued, since the send itself runs on a background
        // thread.
        boolean isPlaySuccess = pressInfraredKeylogic(devInfo, 1);
        if (isPlaySuccess){
            // The album is only picked once, so pressing play again after stop keeps the same
            // cover and resumes the spin.
            if (resId < 0){
                // nextInt(3) yields 0, 1 or 2, so each of the three album drawables is equally
                // likely; the assignment before the switch is the fallback.
                int index = new Random().nextInt(3);
                resId = R.drawable.music_album_1;
                switch (index){
                    case 0:
                        resId = R.drawable.music_album_1;
                        break;
                    case 1:
                        resId = R.drawable.music_album_2;
                        break;
                    case 2:
                        resId = R.drawable.music_album_3;
                        break;
                }
            }
            loadingAlbum(resId);
            playingAnim(true);
        }
    }

    public void stop(View view){
        boolean isStopSuccess = pressInfraredKeylogic(devInfo, 2);
        if (isStopSuccess){
            playingAnim(false);
        }
    }

    public void volumeInc(View view){
        pressInfraredKeylogic(devInfo, 3);
    }

    public void volumeDesc(View view){
        pressInfraredKeylogic(devInfo, 4);
    }

    /**
     * Unlike play, previous and next always pick a fresh random cover and overwrite resId before
     * restarting the animation.
     */
    public void pre(View view){
        boolean isPrehonSuccess = pressInfraredKeylogic(devInfo, 5);
        if (isPrehonSuccess){
            int index = new Random().nextInt(3);
            resId = R.drawable.music_album_1;
            switch (index){
                case 0:
                    resId = R.drawable.music_album_1;
                    break;
                case 1:
                    resId = R.drawable.music_album_2;
                    break;
                case 2:
                    resId = R.drawable.music_album_3;
                    break;
            }
            loadingAlbum(resId);
            playingAnim(true);
        }
    }

    public void next(View view){
        boolean isNextSuccess = pressInfraredKeylogic(devInfo, 6);
        if (isNextSuccess){
            int index = new Random().nextInt(3);
            resId = R.drawable.music_album_1;
            switch (index){
                case 0:
                    resId = R.drawable.music_album_1;
                    break;
                case 1:
                    resId = R.drawable.music_album_2;
                    break;
                case 2:
                    resId = R.drawable.music_album_3;
                    break;
            }
            loadingAlbum(resId);
            playingAnim(true);
        }
    }

    /**
     * Glide decodes the drawable as a bitmap, center-crops it to albumImg and wraps it in an
     * anti-aliased RoundedBitmapDrawable before display.
     */
    private void loadingAlbum(int resId){
        Glide.with(this)
            .load(resId)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(albumImg) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(),
                                        resource);
                        circularBitmapDrawable.getPaint().setAntiAlias(true);
                        albumImg.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }


    /**
     * Shared by play and stop: true drops the needle and then starts the endless spin, and false
     * lifts the needle and pauses the spin where it is.
     */
    private void playingAnim(boolean isPlaying){
        if (mRotateAnim == null){
            // One full turn takes 25000 ms at constant speed and repeats without end; it is built
            // lazily and reused until stopAnim clears it.
            animatorWeakReference = new WeakReference<>(ObjectAnimator.ofFloat(albumImg, "rotation", 0, 360));
            mRotateAnim = animatorWeakReference.get();

            mRotateAnim.setRepeatCount(ObjectAnimator.INFINITE);
            mRotateAnim.setDuration(25000);
            mRotateAnim.setInterpolator(new LinearInterpolator());
        }
        // A fresh AnimatorSet is made on every call, and mAnimatorSet only tracks the latest one
        // for stopAnim.
        mAnimatorSet = new AnimatorSet();
        if (isPlaying){
            // The isRunning check stops a second play from chaining another needle drop while the
            // record is still spinning.
            if(mAnimatorSet != null && mRotateAnim != null && !mRotateAnim.isRunning()) {
                if (mNeedleAnim == null){
                    // Needle swings from 50 to 0 degrees in 200 ms; play(...).before(...) makes
                    // the spin start only after this finishes.
                    mNeedleAnim = ObjectAnimator.ofFloat(mNeedle, "rotation",50, 0);
                    mNeedleAnim.setDuration(200);
                    mNeedleAnim.setRepeatMode(0);
                    mNeedleAnim.setInterpolator(new LinearInterpolator());
                }
                mAnimatorSet.play(mNeedleAnim).before(mRotateAnim);
                mAnimatorSet.start();
            }
        } else {
            if (mNeedleAnim != null){
                // reverse() followed by end() jumps the reversed run straight to its finish
                // instead of animating it.
                mNeedleAnim.reverse();
                mNeedleAnim.end();
            }
            if (mRotateAnim != null && mRotateAnim.isRunning()) {
                // After cancel, the current angle is read and the spin range is shifted to start
                // there; for example a stop at 120 degrees makes the next play spin 120 to 480, so
                // the disc resumes without snapping back to 0.
                mRotateAnim.cancel();
                float valueAvatar = (Float) mRotateAnim.getAnimatedValue();
                mRotateAnim.setFloatValues(valueAvatar, 360f + valueAvatar);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends and drops both animators so an infinite animation is not left running after the
        // activity is gone.
        stopAnim();
    }

    private void stopAnim() {
        if (mRotateAnim != null) {
            mRotateAnim.end();
            mRotateAnim = null;
        }
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
            mAnimatorSet = null;
        }
    }

    /**
     * 发送一键执行
     * keyCode: 0,开始播放 7,关机 8,外源 9,在线 1,播放 2,停止
     * 3,音量加 4,音量减 5,上一首 6,下一首
     *
     * @return 是否已发送
     */
    private boolean pressInfraredKeylogic(DevInfo dev, int keyCode) {
        // Returns true whenever the encryption key exists, even for a key code outside 0 to 9,
        // which sends nothing; it never reports whether the device answered.
        boolean isRes = false;
        if (application.getDamKey() != null) {
            // The row is looked up with the devInfo field rather than dev, and it may be missing.
            FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId, keyCode);
            if (!isRes) {
                Logg.e("SPOON", (func != null ? func.funcStorageVal : null) + "  func.funcStorageVal");
                // Every key is sent as message type 11 with a single function byte and no
                // temperature value (-1).
                switch (keyCode) {
                    case 0:
                        power(11, new byte[]{0x51}, -1);
                        break;
                    case 1:
                        power(11, new byte[]{0x37}, -1);
                        break;
                    case 2:
                        power(11, new byte[]{0x38}, -1);
                        break;
                    case 3:
                        power(11, new byte[]{0x41}, -1);
                        break;
                    case 4:
                        power(11, new byte[]{0x42}, -1);
                        break;
                    case 5:
                        power(11, new byte[]{0x31}, -1);
                        break;
                    case 6:
                        power(11, new byte[]{0x32}, -1);
                        break;
                    case 7:
                        power(11, new byte[]{0x52}, -1);
                        break;
                    case 8:
                        power(11, new byte[]{0x77}, -1);
                        break;
                    case 9:
                        power(11, new byte[]{0x7a}, -1);
                        break;
                }
            }
            isRes = true;
        }
        return isRes;
    }

    /**
     * Silently does nothing without the key, dev_key or a device code; otherwise it picks the
     * remote network host and port when connectType is 0x1002 and the local host and port in any
     * other case.
     */
    public void power(int wwhat, byte[] funcode,
                      int setTemp) {
        if (application.getDamKey() == null || TextUtils.isEmpty(application.dev_key))
            return;
        // deviceCode must be a decimal number string, because sendCmd parses it with
        // Integer.parseInt outside its try block.
        String deviceCode = devInfo.deviceCode;
        Logg.d(TAG, "deviceCode = " + deviceCode);
        if (!TextUtils.isEmpty(deviceCode)) {
            if (Constants.getInstance().connectType == 0x1002) {
                sendCmd(wwhat, application.netHost,
                        application.netRemoteport, application.hostport,
                        zk, deviceCode,
                        funcode, -1, null, -1);
            } else {
                sendCmd(wwhat, application.host,
                        application.remoteport, application.hostport,
                        zk, deviceCode,
                        funcode, -1, null, -1);
            }
        }
    }

    /**
     * Writes the low 16 bits big-endian, for example 0x1234 gives {0x12, 0x34}; higher bits are
     * dropped.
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
     * Blocks for up to 5000 ms in SocketClient, then stores the "recstr" entry of the result map
     * in the shared recstr field.
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport,
                             int localport, String backType) {
        Map result = SocketClient.getInstance().sendAndReceice(phone, host,
                sendport, localport, 5000, backType);
        recstr = (String) result.get("recstr");
    }

    /**
     * Writes the low 32 bits little-endian, for example 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();
            // 将最低位保存在最低位
            temp = temp >> 8;
            // 向右移8位
        }
        return b;
    }

    /**
     * Hex text of the last reply; it is written by sendPhoneReq and studyReading on the sender
     * thread and read right after under the activity lock.
     */
    public String recstr;

    public void back(View view) {
        finish();
    }

    /**
     * Builds an 11-byte header, then a 6-byte body made of 0xfa, address, function code, 0x00,
     * checksum and 0xfe. It encrypts the body and appends its length, then sends everything off
     * the UI thread. cmd and cmdPosition are only logged; a send normally passes -1 and null.
     */
    public void sendCmd(final int wwhat, final String host,
                        final int sendport, final int localport, final ZK zk,
                        String address, byte[] funcode, int cmdPosition,
                        String cmd, final int setTemp) {

        // 帧头
        byte[] frontcmd = new byte[11];
        // Fixed header bytes; only index 10 and, with a serial number, indices 9 and up change
        // below.
        frontcmd[0] = 0x01;
        frontcmd[1] = 0x02;

        frontcmd[2] = 0x00;
        frontcmd[3] = 0x00;

        frontcmd[4] = 0x05;

        frontcmd[5] = (byte) 0xff;

        frontcmd[6] = 0x25;
        frontcmd[7] = (byte) 0x80;

        frontcmd[8] = 0x00;
        frontcmd[9] = 0x08;

        frontcmd[10] = 0x01;

        // For connectType 0x1002 byte 10 becomes 0x32 and the serial number's bytes are copied
        // from index 9, so seriNum must decode to at most two bytes or arraycopy throws.
        if (Constants.getInstance().connectType == 0x1002) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils
                    .isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication
                        .hexStringToBytes(BoniApplication
                                .getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9,
                        seriByte.length);
            }
        }

        byte[] encrypt = null;
        // The decimal device code is turned into hex and padded to two digits, for example "1"
        // becomes "01" and "26" becomes "1a", giving the one-byte address.
        String hexAdress = Integer.toHexString(Integer.parseInt(address));
        if (hexAdress.length() < 2) {
            hexAdress = "0" + hexAdress;
        }
        byte[] addressData = BoniApplication.hexStringToBytes(hexAdress);
        byte[] data = new byte[6];
        // 协议头
        data[0] = (byte) 0xfa;
        data[5] = (byte) 0xfe;

        data[1] = 0x00;
        data[2] = 0x00;
        data[3] = 0x00;
        data[4] = 0x00;

        if (cmdPosition > -1 && !TextUtils.isEmpty(cmd)) {
            Logg.d(TAG, "send cmd");

        } else {
            try {
                // Address goes to data[1] and the one-byte function code to data[2]; data[3] stays
                // 0x00.
                System.arraycopy(addressData, 0, data, 1, addressData.length);

                System.arraycopy(funcode, 0, data, 2, funcode.length);
                // 参与校验和计算的数据
                byte[] tempData = new byte[3];
                // The checksum covers only the header 0xfa, the address and the function code, not
                // the trailing 0xfe.
                tempData[0] = (byte) 0xfa;
                tempData[1] = 0x00;
                tempData[2] = 0x00;
                System.arraycopy(addressData, 0, tempData, 1, addressData.length);

                System.arraycopy(funcode, 0, tempData, 2, funcode.length);

                Logg.e(TAG, "tempData :" + BoniApplication.bytesToHexString(tempData));
                // For example, a tempData of fa 01 37 sums to 250 + 1 + 55 = 306, and 306 mod 256
                // = 50, giving "32".
                String checksum = makeChecksum(BoniApplication.bytesToHexString(tempData));
                int length = checksum.length();
                StringBuffer sb = new StringBuffer();
                // The checksum is left-padded to four hex digits, and digits 2 and 3 form the
                // single byte stored in data[4]; "32" becomes "0032" and gives 0x32.
                for (int i = 0; i < 4 - length; i++) {
                    sb.append("0");
                }
                if (sb.toString().length() > 0) {
                    checksum = sb.toString() + checksum;
                }
                Logg.d(TAG, "checksum = " + checksum);
                byte[] checksumData = BoniApplication.hexStringToBytes(checksum.substring(2, 4));
                System.arraycopy(checksumData, 0, data, 4, checksumData.length);
                Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));
                // Any exception while building or encrypting the body posts message 0 and abandons
                // the send.
                encrypt = zk.encrypt(data, data.length,
                        BoniApplication.getInstance().getDamKey());
                Logg.e(TAG, "enming :" + BoniApplication.bytesToHexString(encrypt));

            } catch (Exception e) {
                handler.sendEmptyMessage(0);
                return;
            }
        }
        // The frame is header, then the encrypted length as two bytes from shortToBytesG, then the
        // encrypted body, which zk.getSendBytes wraps once more.
        final byte[] minglen = ZK.shortToBytesG((short) encrypt.length);
        final byte[] dataReady = ZK.byteMerger3(frontcmd, minglen,
                encrypt);
        final byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
        new Thread() {
            @Override
            public void run() {
                // Locking on the activity serializes concurrent sends, so one thread's reply in
                // the shared recstr is not overwritten by another.
                synchronized (DevBGMusic2RCPanelActivity.this) {
                Logg.e(TAG, "before send ----------");
                sendPhoneReq(send_imsi, host, sendport, localport, "6f");
                Logg.e(TAG, recstr + "----------");
                if (recstr != null) {
                    // Characters 10 and 11 are the sixth reply byte; only 6f leads on to reading a
                    // second packet, and anything else, or no reply, posts message 0.
                    String recstrnum = recstr.substring(10, 12);
                    if (recstrnum.equalsIgnoreCase("6f")) {
                        studyReading(wwhat, setTemp);
                    } else {
                        handler.sendEmptyMessage(0);
                    }

                } else {
                    handler.sendEmptyMessage(0);
                }
                }

            }
        }.start();

    }


    /**
     * Waits 500 ms, then reads one more datagram of up to 150 bytes from SocketClient's shared
     * socket; a receive error is only printed and parsing still goes on.
     */
    private void studyReading(int wwhat, int setTemp) {
        byte[] buff = new byte[150];

        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);

        try {
            Thread.sleep(500);
            DatagramSocket socket = SocketClient.socket;
            socket.receive(packetByte);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (packetByte != null) {
            try {
                byte[] recbyte = packetByte.getData();
                packetByte.getLength();
                // The whole 150-byte buffer is converted, not just the received length, so recstr
                // is always 300 hex characters.
                recstr = BoniApplication.bytesToHexString(recbyte);
                Logg.e(TAG, recstr);

                // Only a sixth byte of 81 is parsed further; any other value leaves the packet
                // ignored apart from the log.
                String packetTrue = recstr.substring(10, 12);

                if (packetTrue.equalsIgnoreCase("81")) {
                    // Bytes 16 and 17 hold the payload length; for example 0x0008 gives 16 hex
                    // characters of payload at characters 36 to 51 and a four-character CRC at 52
                    // to 55.
                    String lenStr = recstr.substring(32, 36);
                    int len = Integer.parseInt(lenStr, 16);
                    int buchang = len * 2;
                    String crcValue = recstr.substring(36 + buchang, 36 + buchang
                            + 4);
                    // The CRC covers everything from the sixth byte through the end of the
                    // payload, and zk.getcrc recomputes it for comparison.
                    String crcStr = recstr.substring(10, 36 + buchang);

                    byte[] crcByte = BoniApplication
                            .hexStringToBytes(crcStr);
                    String crcStrCheck = BoniApplication
                            .bytesToHexString((application.zk
                                    .getcrc(crcByte, crcByte.length)));
                    if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                        String mingStr = recstr.substring(36, 36 + buchang);
                        Logg.e(TAG, "mingStr = " + mingStr);
                        byte[] recbyteming = BoniApplication
                                .hexStringToBytes(mingStr);
                        // A payload whose CRC matches is decrypted with the same application key
                        // used for sending, and the result is only logged.
                        byte[] decryptedBytes = application.zk.decrypt(recbyteming,
                                recbyteming.length, application.getDamKey());
                        String XStr = BoniApplication
                                .bytesToHexString(decryptedBytes);
                        Logg.d(TAG, " bytesToHexString  " + XStr);
                        TextUtils.isEmpty(XStr);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }

        }
    }

    /**
     * Returns a new array with the bytes in reverse order and leaves the input unchanged.
     */
    byte[] reverse(byte[] myByte) {
        byte[] newByte = new byte[myByte.length];
        for (int i = 0; i < myByte.length; i++) {
            newByte[i] = myByte[myByte.length - 1 - i];
        }
        return newByte;
    }

    /**
     * Produces the float's IEEE 754 bits little-endian; for example 1.0f has bits 0x3f800000 and
     * gives {0x00, 0x00, 0x80, 0x3f}.
     */
    public static byte[] float2byte(float f) {
        int fbit = Float.floatToIntBits(f);
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The loop first lays the bits out big-endian, and the swap loop below then reverses
            // them.
            b[i] = (byte) (fbit >> (24 - i * 8));
        }
        int len = b.length;
        byte[] dest = new byte[len];
        System.arraycopy(b, 0, dest, 0, len);
        byte temp;
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
        return dest;
    }

    /**
     * Inverse of float2byte: it reads four little-endian bytes starting at index, so index + 3
     * must be inside the array.
     */
    public static float byte2float(byte[] b, int index) {
        int l;
        // Each mask after an OR clears the sign-extended high bits that the previous signed byte
        // brought in, before the next byte is added.
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * Sums the string as two-digit hex bytes and returns the sum mod 256 as two lowercase hex
     * digits; empty input returns "", and the length must be even or substring throws.
     */
    public static String makeChecksum(String data) {
        if (StringUtils.isEmpty(data)) {
            return "";
        }

        int total = 0;
        int len = data.length();
        int num = 0;
        while (num < len) {
            String s = data.substring(num, num + 2);
            System.out.println(s);
            total += Integer.parseInt(s, 16);
            num = num + 2;
        }
        /**
         * 用256求余最大是255，即16进制的FF
         */
        int mod = total % 256;
        // The result is always two characters, for example a sum of 261 gives 5, which is padded
        // to "05".
        String hex = Integer.toHexString(mod);
        len = hex.length();
        // 如果不够校验位的长度，补0,这里用的是两位校验
        if (len < 2) {
            hex = "0" + hex;
        }
        return hex;
    }
}

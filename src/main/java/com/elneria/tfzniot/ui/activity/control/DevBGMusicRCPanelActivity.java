/*
 * Drives a remote-control screen for a background-music device. It reads the device, room index,
 * scene and edit flag from the launching intent, and makes sure the database holds seven key
 * records (codes 0 to 6) for the device. Each button handler calls pressInfraredKeylogic, which
 * calls power, which calls sendCmd. sendCmd builds an eleven-byte header and a nine-byte
 * CRC-checked payload encrypted with the application key, then sends the frame on a background
 * thread; a matching reply leads to studyReading, which reads and checks one more datagram from
 * the shared socket. Play, previous and next also show an album picture and start a spinning-disc
 * animation, and stop pauses it.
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
import com.elneria.tfzniot.utils.CRC16;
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
import java.util.Random;

public class DevBGMusicRCPanelActivity extends BaseActivity {

    private final String TAG = "DevBGMusicRCPanelActivity";
    public static final int RESULT_CODE = 10001;
    public static final int PATTERN_RESULT_CODE = 10002;
    DevInfo devInfo;

    ArrayList<FuncInfo> devKeys = new ArrayList<FuncInfo>();
    ImageButton startBtn;
    ImageButton playBtn,stopBtn,preBtn,nextBtn,volIncBtn,volDecBtn;

    Bundle data;
    ImageView albumImg;
    LinearLayout albumLayout;
    TextView devNameText;
    private ImageButton lastSelectedView;
    /**
     * A value of -1 means no album picture has been chosen yet; play picks one only while it is
     * still negative, but pre and next pick a new one on every press.
     */
    int resId = -1;
    private ObjectAnimator mRotateAnim,mNeedleAnim;
    private AnimatorSet mAnimatorSet;

    /**
     * Holds the rotation animator only while it is created; mRotateAnim keeps the strong reference
     * that keeps the animator alive.
     */
    private WeakReference<ObjectAnimator> animatorWeakReference;
    ImageView mNeedle;
    /**
     * 是否以编辑模式进入
     */
    private boolean isEditPattern;
    private SceneInfo pattern;
    String roomIrIndex;
    /**
     * Hex text of the last reply. sendPhoneReq writes it and studyReading overwrites it, both on
     * the sending thread while it holds the activity lock.
     */
    public String recstr;

    public static byte[] byte0={28};
    public static byte[] byte1={27};
    public static byte[] byte2={26};
    public static byte[] byte3={25};
    public static byte[] byte4={24};
    public static byte[] byte5={23};
    public static byte[] byte6={22};
    public static byte[] byte7={21};
    View topLayout;

    /**
     * Instance initializer of an anonymous subclass that fills the list at construction, so index
     * i holds the array byteI, e.g. index 3 holds byte3.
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

    /**
     * Binds every view this screen uses; initData resizes albumLayout and sets devNameText, so
     * both need these bindings first.
     */
    @Override
    public void initView() {
        setContentView(R.layout.dev_bgmusic_config_dev);
        // sendCmd and studyReading post message 0 through this handler whenever building, sending
        // or parsing fails.
        handler = new MyHandler();
        devNameText = (TextView) findViewById(R.id.dev_name);
        startBtn = (ImageButton) findViewById(R.id.power_btn);
        playBtn= (ImageButton) findViewById(R.id.play_btn);
        stopBtn= (ImageButton) findViewById(R.id.stop_btn);
        preBtn= (ImageButton) findViewById(R.id.pre_btn);
        nextBtn= (ImageButton) findViewById(R.id.next_btn);
        volIncBtn= (ImageButton) findViewById(R.id.vol_inc_btn);
        volDecBtn= (ImageButton) findViewById(R.id.vol_dec_btn);
        albumImg = (ImageView) findViewById(R.id.album_view);
        albumLayout = (LinearLayout) findViewById(R.id.album_layout);
        mNeedle = (ImageView) findViewById(R.id.needle);


    }

    @Override
    public void initData() {
        // The album area is a square, the screen width minus 40 dp on each side. For example, a
        // 1080 px screen at 3x density gives 1080 - 120 * 2 = 840 px for both width and height.
        int albumLayoutWidth = SystemPreference.getInt(this, "screenWidth") - DensityUtil.dip2px(ctx, 40) * 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) albumLayout.getLayoutParams();
        lp.width = albumLayoutWidth;
        lp.height = albumLayoutWidth;
        albumLayout.setLayoutParams(lp);
        Intent intent = getIntent();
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
        // Key records store dev_key, so they are only created when both the application key and
        // dev_key are present.
        if ((application.getDamKey() != null) &&
                (!TextUtils.isEmpty(application.dev_key))) {
            if (DBManager.getInstance().qryFuncByDeviceId(devInfo.deviceId) == null) {
                initKeyFuncs();
            } else {
                ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
                // A partial set is replaced rather than completed: all records for the device are
                // removed and the seven are inserted again, so the device never keeps fewer than
                // seven.
                if (funcs.size()<7){
                    DBManager.getInstance().removeDevFunc(devInfo.deviceId);
                    initKeyFuncs();
                }

            }
            if (devInfo != null) {
                // Sets the fixed button images; the isOpen argument does not change which images
                // are used.
                invalidateKeyStatus(true);
                String deviceCode = devInfo.deviceCode;
                Logg.d(TAG, "deviceCode = " + deviceCode);

            }
        }
    }

    /**
     * Inserts one record for each key code from 0 to 6, matching the codes the handlers pass in: 0
     * power, 1 play, 2 stop, 3 volume up, 4 volume down, 5 previous, 6 next. Apart from the code,
     * every record holds the same values, plus the device id and dev_key.
     */
    private void initKeyFuncs() {
        FuncInfo func1 = new FuncInfo(0, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application
                .dev_key, 0);
        DBManager.getInstance().addDevFunc(func1);
        FuncInfo func11 = new FuncInfo(1, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application
                .dev_key, 0);
        DBManager.getInstance().addDevFunc(func11);
        FuncInfo func12 = new FuncInfo(2, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application
                .dev_key, 0);
        DBManager.getInstance().addDevFunc(func12);
        FuncInfo func13 = new FuncInfo(3, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application
                .dev_key, 0);
        DBManager.getInstance().addDevFunc(func13);
        FuncInfo func14 = new FuncInfo(4, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application
                .dev_key, 0);
        DBManager.getInstance().addDevFunc(func14);
        FuncInfo func15 = new FuncInfo(5, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application
                .dev_key, 0);
        DBManager.getInstance().addDevFunc(func15);
        FuncInfo func16 = new FuncInfo(6, 0, "", "ir_normal", "", 1, "", devInfo.deviceId, 0, application
                .dev_key, 0);
        DBManager.getInstance().addDevFunc(func16);
    }

    void invalidateKeyStatus(boolean isOpen) {
        startBtn.setImageResource(R.drawable.ic_btn_power_on);
        preBtn.setImageResource(R.drawable.btn_previous);
        nextBtn.setImageResource(R.drawable.btn_next);
        volIncBtn.setImageResource(R.drawable.btn_rc_add);
        volDecBtn.setImageResource(R.drawable.btn_rc_reduce);

    }

    private void rollbackStatus() {

    }

    /**
     * Power button: sends key 0 and leaves the visuals unchanged.
     */
    public void startPlay(View view){
        pressInfraredKeylogic(devInfo, 0);
    }
    /**
     * A picture is chosen only on the first successful play after launch, so later plays keep it.
     * nextInt(3) yields 0, 1 or 2; for example, 1 selects music_album_2.
     */
    public void play(View view){
        if (pressInfraredKeylogic(devInfo, 1)) {
            if (resId < 0) {
                Random ra = new Random();
                int id = ra.nextInt(3);
                resId = R.drawable.music_album_1;
                switch (id) {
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
    /**
     * The disc animation pauses only when pressInfraredKeylogic reports true.
     */
    public void stop(View view){
        if (pressInfraredKeylogic(devInfo, 2)) {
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
     * Unlike play, this always draws a new random picture, so the same one comes back with a
     * one-in-three chance.
     */
    public void pre(View view){
        if (pressInfraredKeylogic(devInfo, 5)) {

                Random ra = new Random();
                int id = ra.nextInt(3);
                resId = R.drawable.music_album_1;
                switch (id) {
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
     * Same flow as pre, but with key code 6.
     */
    public void next(View view){
        if (pressInfraredKeylogic(devInfo, 6)) {

                Random ra = new Random();
                int id = ra.nextInt(3);
                resId = R.drawable.music_album_1;
                switch (id) {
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
     * Glide loads the resource held in the resId field; every caller sets resId just before the
     * call, so it matches albumId. The bitmap is centre-cropped and wrapped in an anti-aliased
     * RoundedBitmapDrawable before it is shown.
     */
    private void loadingAlbum(int albumId) {
        Glide.with(this).load(resId).asBitmap().centerCrop().into(new BitmapImageViewTarget(albumImg) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.getPaint().setAntiAlias(true);
                albumImg.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    private void playingAnim(boolean isPlaying) {
        // The rotation is built once and then reused: 0 to 360 degrees every 25 s at constant
        // speed, and a repeat count of -1 makes it repeat forever.
        if (mRotateAnim == null) {
            animatorWeakReference = new WeakReference<ObjectAnimator>(ObjectAnimator
                    .ofFloat(albumImg, "rotation", new float[]{0f, 360}));
            mRotateAnim = animatorWeakReference.get();
            mRotateAnim.setRepeatCount(-1);
            mRotateAnim.setDuration(25000);
            mRotateAnim.setInterpolator(new LinearInterpolator());
        }
        // A new set is made on every call, but the needle and rotation animators inside it are
        // shared across calls.
        mAnimatorSet = new AnimatorSet();
        if (isPlaying) {
            // When the disc is already spinning, a second play starts nothing, so the needle does
            // not swing again.
            if (mAnimatorSet != null && mRotateAnim != null && !mRotateAnim.isRunning()) {
                if (mNeedleAnim == null) {
                    mNeedleAnim = ObjectAnimator.ofFloat(mNeedle, "rotation", new float[]{50f, 0f});
                    mNeedleAnim.setDuration(200);
                    mNeedleAnim.setRepeatMode(ObjectAnimator.RESTART);
                    mNeedleAnim.setInterpolator(new LinearInterpolator());
                }
                // The needle drops from 50 to 0 degrees in 200 ms, and the rotation starts after
                // it.
                mAnimatorSet.play(mNeedleAnim).before(mRotateAnim);
                mAnimatorSet.start();
            }
        } else {
            // The needle animator exists only after the first play has started the disc.
            if (mNeedleAnim != null) {
                mNeedleAnim.reverse();
                mNeedleAnim.end();
            }
            if (mRotateAnim != null && mRotateAnim.isRunning()) {
                mRotateAnim.cancel();
                // Rebases the range to start at the angle where the disc stopped, so the next play
                // resumes from there. For example, cancelled at 90 degrees, the next run turns
                // from 90 to 450.
                float valueAvatar = (float) mRotateAnim.getAnimatedValue();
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
        stopAnim();
    }

    /**
     * Ends and drops the rotation and the last set when the screen is destroyed; a later
     * playingAnim would rebuild the rotation starting from 0.
     */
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


    /*************************************
     * 红外界面关键操作逻辑
     *********************************/

    private class MyHandler extends BaseActivity.CommonHandler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Returns false only when the application key is missing. Otherwise it looks up and logs the
     * stored value of the key's record, sends through power, and returns true, so the caller
     * changes the visuals whether or not the send succeeds. Codes 0 to 6 all send the same
     * command, message code 11 with an empty payload; the key code only decides which record is
     * looked up.
     */
    private boolean pressInfraredKeylogic(DevInfo dev, int keyCode) {
        boolean isRes = false;
            if (application.getDamKey() == null) {
                return false;
            } else {
                FuncInfo func = DBManager.getInstance().qryFunc(devInfo.deviceId,keyCode);
                if (!isRes) {
                    Logg.e("SPOON",(func != null ? func.funcStorageVal : null)+"  func.funcStorageVal");
                    switch (keyCode) {
                        case 0:
                            power(11, new byte[]{}, -1);
                            break;
                        case 1:
                            power(11, new byte[]{}, -1);
                            break;
                        case 2:
                            power(11, new byte[]{}, -1);
                            break;
                        case 3:
                            power(11, new byte[]{}, -1);
                            break;
                        case 4:
                            power(11, new byte[]{}, -1);
                            break;
                        case 5:
                            power(11, new byte[]{}, -1);
                            break;
                        case 6:
                            power(11, new byte[]{}, -1);
                            break;
                    }
                }
            }


        return true;
    }

    /**
     * Sends only when both keys exist and the device has a code. connectType 4098 selects netHost
     * and netRemoteport, and any other type uses host and remoteport. The function code is fixed
     * to 06, and wwhat and setTemp go on to the reply handling.
     */
    public void power(int wwhat, byte[] byteConstant, int setTemp) {

        if (application.getDamKey() != null && !TextUtils.isEmpty(application.dev_key)) {
                String deviceCode = devInfo.deviceCode;
                Logg.d(TAG, "deviceCode = " + deviceCode);
                if (!TextUtils.isEmpty(deviceCode)) {
                    if (Constants.getInstance().connectType == 4098) {
                        sendCmd(wwhat, application.netHost, application.netRemoteport, application.hostport, zk, deviceCode, "06", byteConstant, -1, null, -1);
                    } else {
                        sendCmd(wwhat, application.host, application.remoteport, application.hostport, zk, deviceCode, "06", byteConstant, -1, null, -1);
                    }
                }
        }
    }

    /**
     * Big-endian low 16 bits, filled from the last index backwards. For example, 0x1234 gives
     * {0x12, 0x34}, and any higher bits are dropped.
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
     * SocketClient sends the frame and waits up to 5 s for a reply; the result's recstr entry goes
     * into the field, and the sending thread treats null as failure.
     */
    public void sendPhoneReq(byte[] phone, String host, int sendport, int localport, String backType) {
        recstr = (String) SocketClient.getInstance().sendAndReceice(phone, host, sendport, localport, 5 * 1000, backType)
                .get("recstr");
    }



    /**
     * Little-endian low 32 bits. For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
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


    public void back(View view) {
        finish();
    }


    /**
     * The frame is the 11-byte header, the two-byte length of the encrypted block, and the
     * encrypted block, all then passed through zk.getSendBytes. The plain payload is nine bytes:
     * the address, the function code, the constant bytes, and the CRC at indices 7 and 8, low byte
     * first.
     */
    public void sendCmd(final int wwhat, final String host, final int sendport, final int localport, ZK zk, String address, String funcode,
                        byte[] byteConstant, final int cmdPosition, final String cmd, final int setTemp) {
        byte[] frontcmd = new byte[11];
        frontcmd[0] = 1;
        frontcmd[1] = 2;
        frontcmd[2] = 0;
        frontcmd[3] = 0;
        frontcmd[4] = 5;
        frontcmd[5] = (byte) 255;
        frontcmd[6] = 18;
        frontcmd[7] = (byte) 192;
        frontcmd[8] = 0;
        frontcmd[9] = 8;
        frontcmd[10] = 0;

        // With connectType 4098, the last header byte is replaced, and the serial number bytes, if
        // present, are copied starting at index 9.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, frontcmd.length - 1, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, frontcmd.length - 2, seriByte.length);
            }
        }


        String s = "";
        // A one-character code is left-padded, e.g. 6 becomes 06, so it converts to one whole
        // byte.
        if (funcode.length() < 2) {
            s = "0" + funcode;
        } else {
            s = funcode;
        }

        byte[] addressData = BoniApplication.hexStringToBytes(address);
        byte[] funcData = BoniApplication.hexStringToBytes(s);

        byte[] data = new byte[9];
        byte[] enming = null;
        // The payload is built unless both a command position and command text are given; power
        // always passes -1 and null, so this branch always runs for it.
        if (!(cmdPosition > -1 && !(TextUtils.isEmpty(cmd)))) {
            try {
                System.arraycopy(addressData, 0, data, 0, addressData.length);
                System.arraycopy(funcData, 0, data, addressData.length, funcData.length);
                System.arraycopy(byteConstant, 0, data, addressData.length + funcData.length, byteConstant.length);

                // The CRC input is a four-byte buffer preset to 0, 2, 1, 1, with its front
                // overwritten by the function code and the constant bytes. With function 06 and no
                // constant bytes it becomes 06, 02, 01, 01.
                byte[] tempData = new byte[4];
                tempData[0] = 0;
                tempData[1] = 2;
                tempData[2] = 1;
                tempData[3] = 1;
                System.arraycopy(funcData, 0, tempData, 0, funcData.length);
                System.arraycopy(byteConstant, 0, tempData, funcData.length, byteConstant.length);
                Logg.e(TAG, "tempData :" + BoniApplication.bytesToHexString(tempData));
                int crc = CRC16.calcCrc16(tempData);
                String hexString = Integer.toHexString(crc);
                Logg.d(TAG, "hexString = " + hexString);
                // Pads the hex CRC to four digits before it is split. For example, 0x3a7 becomes
                // 03a7: a7 goes to index 7 and 03 to index 8.
                if (hexString.length() == 3) {
                    hexString = "0" + hexString;
                } else if (hexString.length() == 2) {
                    hexString = "00" + hexString;
                }

                byte[] crc1Data = BoniApplication.hexStringToBytes(hexString.substring(0, 2));
                byte[] crc2Data = BoniApplication.hexStringToBytes(hexString.substring(2, 4));

                System.arraycopy(crc2Data, 0, data, 7, crc2Data.length);

                System.arraycopy(crc1Data, 0, data, 8, crc1Data.length);
                Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));
                // All nine bytes are encrypted with the application key, including any zero bytes
                // between the constant and the CRC.
                enming = zk.encrypt(data, data.length, BoniApplication.getInstance().getDamKey());
                Logg.e(TAG, "enming :" + BoniApplication.bytesToHexString(enming));

            } catch (Exception e) {
                // Any failure while building the payload posts message 0 and sends nothing.
                handler.sendEmptyMessage(0);
                return;
            }
        } else {
            Logg.d(TAG, "send cmd");
        }
        byte[] minglen = ZK.shortToBytesG((short) enming.length);
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
        //计算出需要发送的数据
        final byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, "" + BoniApplication.bytesToHexString(send_imsi));
        // Network work runs off the UI thread. Locking on the activity lets only one exchange from
        // this screen at a time use recstr and the shared socket.
        new Thread() {
            @Override
            public void run() {
                synchronized (DevBGMusicRCPanelActivity.this) {
                Logg.e(TAG, "before send ----------");
                sendPhoneReq(send_imsi, host, sendport, localport, "6f");
                Logg.e(TAG, recstr + "----------");
                if (recstr != null) {
                    // Hex characters 10 and 11 are the reply's sixth byte. The value 6f, the same
                    // backType passed in, leads to reading a follow-up packet; any other value, or
                    // no reply at all, posts message 0.
                    if (recstr.substring(10, 12).equalsIgnoreCase("6f")) {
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
     * Waits 500 ms, then blocks on the shared SocketClient socket for one datagram of up to 150
     * bytes. A receive error is only printed, and parsing then runs on the zero-filled buffer,
     * whose type byte is not 81.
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

                // The whole 150-byte buffer is converted, so recstr is 300 hex characters whatever
                // the datagram's real length.
                recstr = BoniApplication.bytesToHexString(recbyte);
                Logg.e(TAG, recstr);
                String packetTrue = recstr.substring(10, 12);
                // Byte 5 must be 81. Bytes 16 and 17 (characters 32 to 35) give the payload length
                // in bytes, the payload starts at character 36, and the two-byte CRC follows it.
                // For example, length 0010 is 16 bytes: the payload is characters 36 to 67, the
                // CRC is 68 to 71, and the CRC is computed over characters 10 to 67.
                if (packetTrue.equalsIgnoreCase("81")) {
                    String lenStr = recstr.substring(32, 36);
                    int len = Integer.parseInt(lenStr, 16);

                    int buchang = len * 2;
                    String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                    String crcStr = recstr.substring(10, 36 + buchang);
                    byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                    String crcStrCheck = BoniApplication.bytesToHexString(application.zk.getcrc(crcByte, crcByte.length));
                    if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                        String mingStr = recstr.substring(36, 36 + buchang);
                        Logg.e(TAG,"mingStr = " + mingStr);
                        // The decrypted payload is only converted to hex and logged; nothing else
                        // is done with it.
                        byte[] result = application.zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, application.getDamKey());
                        String requestStr = BoniApplication.bytesToHexString(result);
                        Logg.d(TAG, " bytesToHexString  " + requestStr);
                        TextUtils.isEmpty(requestStr);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(0);
            }
        }
    }


    /**
     * Returns a new array in reverse order and leaves the input unchanged.
     */
    byte[] reverse(byte[] myByte) {
        byte[] newByte = new byte[myByte.length];
        for (int i = 0; i < myByte.length; i++) {
            newByte[i] = myByte[myByte.length - 1 - i];
        }
        return newByte;
    }

    /**
     * Gives the IEEE 754 bits of the float in little-endian order: it builds them big-endian, then
     * swaps the ends. For example, 1.0f (0x3F800000) gives {0x00, 0x00, 0x80, 0x3F}.
     */
    public static byte[] float2byte(float f) {

        int fbit = Float.floatToIntBits(f);
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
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
     * Reads four bytes from index as a little-endian int and reinterprets the bits as a float, the
     * inverse of float2byte, so {0, 0, 0x80, 0x3F} gives 1.0f. The mask after each step clears the
     * sign bits that widening a byte adds.
     */
    public static float byte2float(byte[] b, int index) {
        int l;
        l = b[index + 0];
        l &= 0xff;
        l |= ((long) b[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) b[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) b[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }
}

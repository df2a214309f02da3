/*
 * Shows and controls one wind device through a panel of buttons, a three-step seek bar and
 * temperature and status views. Each user action maps to a key constant. handleCommandSend turns
 * that key into an order string from Wind_LanShe and runs it on a new thread through
 * DeviceCommunicateRunnable, which calls sendCmd over the shared UDP socket and decrypts the
 * reply. Parsed replies return to the UI thread through myHandler into handleCommandRes, which
 * keeps a successful query reply as curStatus and redraws with refreshView. A successful command
 * is followed by a fresh query, so the panel is redrawn only from query replies, never from the
 * command that was sent.
 */
package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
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
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.models.SceneInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.ui.widget.CircleProgressBar;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.TcpUdpMsgUtils;
import com.elneria.tfzniot.utils.ZKFun;
import com.elneria.tfzniot.utils.db.DBManager;
import com.elneria.tfzniot.utils.devs.Wind_LanShe;

import java.net.DatagramSocket;
import java.util.ArrayList;

public class DevLanSheWindNewPanelActivity extends BaseActivity {

    TextView tempText;
    TextView statusText;
    TextView devNameText;

    ImageButton refreshBtn;

    ImageButton powerBtn;
    ImageButton autoBtn;
    ImageButton manualBtn;
    ImageButton blowingBtn;

    ImageView windLImg;
    ImageView windHImg;

    CircleProgressBar windBar;
    SeekBar seekbar;

    private String roomIrIndex;
    private SceneInfo pattern;
    private boolean isEditPattern;
    /**
     * Last device state from a successful query reply. KEY_POWER, KEY_BLOWING and the seek bar's
     * touch guard read it to decide what to send.
     */
    Wind_LanShe.StatusBean curStatus = new Wind_LanShe.StatusBean();

    /**
     * Keys passed to handleCommandSend. Each one selects a Wind_LanShe order builder; KEY_POWER
     * and KEY_BLOWING choose between two builders based on curStatus.
     */
    public static final String KEY_QUERY = "KEY_QUERY";
    public static final String KEY_POWER = "KEY_POWER";
    public static final String KEY_AUTO = "KEY_AUTO";

    public static final String KEY_MANUAL = "KEY_MANUAL";

    public static final String KEY_BLOWING = "KEY_BLOWING";

    public static final String KEY_WIND_LOW = "KEY_WIND_LOW";
    public static final String KEY_WIND_MIDDLE = "KEY_WIND_MIDDLE";
    public static final String KEY_WIND_HIGH = "KEY_WIND_HIGH";

    private DevInfo devInfo;
    /**
     * Created on the UI thread in initView, so runnables posted from the worker thread run their
     * view updates on the UI thread.
     */
    private Handler myHandler;

    @Override
    public void initView() {
        setContentView((int) R.layout.dev_lanshe_wind_config_dev);
        this.tempText = (TextView) findViewById(R.id.temp);
        this.statusText = (TextView) findViewById(R.id.status_text);
        this.devNameText = (TextView) findViewById(R.id.dev_name);
        this.refreshBtn = (ImageButton) findViewById(R.id.refresh_btn);
        this.powerBtn = (ImageButton) findViewById(R.id.power_btn);
        this.autoBtn = (ImageButton) findViewById(R.id.auto_btn);
        this.manualBtn = (ImageButton) findViewById(R.id.manual_btn);
        this.blowingBtn = (ImageButton) findViewById(R.id.blowing_btn);
        this.windLImg = (ImageView) findViewById(R.id.wind_l_img);
        this.windHImg = (ImageView) findViewById(R.id.wind_h_img);
        this.windBar = (CircleProgressBar) findViewById(R.id.wind_bar);
        this.seekbar = (SeekBar) findViewById(R.id.seekbar);
        myHandler = new Handler();
        // Listeners are attached only after every view field has been looked up, because the
        // listeners reference those fields.
        initViewComponent();
    }

    protected void onResume() {
        // Each return to the foreground starts a query, so the panel shows current device state.
        // The progress dialog stays up until the worker posts closeProgressDialog.
        refreshViewData(null);
        super.onResume();
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            devInfo = (DevInfo) data.getSerializable("dev_info");
            if (devInfo != null) {
                devNameText.setText(devInfo.deviceName);
            }
            roomIrIndex = data.getString("roomIrIndex");
            pattern = (SceneInfo) data.getSerializable("pattern");
            isEditPattern = data.getBoolean("isEditPattern", false);
        }
        // The device-specific setup below runs only when a device was passed in and both the dam
        // key and dev_key are present.
        if (devInfo != null && application.getDamKey() != null && !TextUtils.isEmpty(application.dev_key)) {
            ArrayList<FuncInfo> funcs = DBManager.getInstance().qryFuncs(devInfo.deviceId);
            // If the device has fewer than 11 stored function records, those records are removed.
            if (funcs.size() < 11) {
                DBManager.getInstance().removeDevFunc(devInfo.deviceId);
            }
            if (devInfo != null) {
                // The route index and storage value are handed to Wind_LanShe statically, before
                // this screen builds any order.
                Wind_LanShe.set_route_index(devInfo.deviceCode);
                Wind_LanShe.set_storage_val(devInfo.deviceStorageIndex);
            }
        }
    }

    private void refreshView() {
        if (curStatus != null && curStatus.isQuery) {
            if (curStatus.status) {
                // The device is reachable but switched off. Mode buttons and wind icons show their
                // off images, the status line shows 无数据 in grey, and the slider resets to 0.
                if (!curStatus.isOpen) {
                    this.powerBtn.setImageResource(R.drawable.ic_btn_power_on);
                    this.windBar.setProgress(0);

                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("无数据");
                    statusText.setTextColor(Color.parseColor("#999999"));

                    this.blowingBtn.setImageResource(R.drawable.ic_blowing_off);
                    this.autoBtn.setImageResource(R.drawable.ic_automatic_off);
                    this.manualBtn.setImageResource(R.drawable.ic_manual_off);
                    this.windLImg.setImageResource(R.drawable.ic_wind_l_off);
                    this.windHImg.setImageResource(R.drawable.ic_wind_h_off);
                    this.seekbar.setProgress(0);
                } else {
                    this.powerBtn.setImageResource(R.drawable.ic_btn_power_off);
                    tempText.setVisibility(View.VISIBLE);
                    this.tempText.setText(curStatus.temp + "℃");
                    this.blowingBtn.setImageResource(R.drawable.ic_blowing_dis);
                    this.autoBtn.setImageResource(R.drawable.ic_automatic_dis);
                    this.manualBtn.setImageResource(R.drawable.ic_manual_dis);
                    // Temperature is mapped onto a 0–100 dial scaled to 35 degrees. For example,
                    // 28 gives 100.0*28/35.0 = 80, and 35 gives 100.
                    this.windBar.setProgress((int) (100.0 * curStatus.temp / 35.0));
                    
                    int progress = 0;
                    String windLevel = "";
                    // WIND_CLOSE greys both wind icons and sets the level text to 关. It matches
                    // none of the checks below, so progress stays 0 and that text is kept.
                    if ("WIND_CLOSE".equals(curStatus.wind)) {
                        this.windLImg.setImageResource(R.drawable.ic_wind_l_off);
                        this.windHImg.setImageResource(R.drawable.ic_wind_h_off);
                        windLevel = "关";
                    } else {
                        this.windLImg.setImageResource(R.drawable.btn_wind_l);
                        this.windHImg.setImageResource(R.drawable.btn_wind_h);
                    }
                    // Slider positions follow the wind level: low is 0, middle is 1 and high is 2.
                    if ("WIND_LOW".equals(curStatus.wind)) {
                        progress = 0;
                        windLevel = "低风";
                    } else if ("WIND_MIDDLE".equals(curStatus.wind)) {
                        progress = 1;
                        windLevel = "中风";
                    } else if ("WIND_HIGH".equals(curStatus.wind)) {
                        progress = 2;
                        windLevel = "高风";
                    }
                    String modStr = "";
                    if ("MODE_AUTO".equals(curStatus.mode)) {
                        modStr = "自动";
                    } else if ("MODE_HAND".equals(curStatus.mode)) {
                        modStr = "手动";
                    }
                    // Mode and level are joined by one space; for example, MODE_AUTO with
                    // WIND_MIDDLE shows 自动 中风. An unknown mode leaves a leading space.
                    String statusStr = String.format("%s %s", modStr, windLevel);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(statusStr);
                    statusText.setTextColor(Color.parseColor("#ab2531"));
                    // onProgressChanged ignores changes that do not come from the user, so setting
                    // progress here sends no command.
                    this.seekbar.setProgress(progress);
                }
            } else {
                this.powerBtn.setImageResource(R.drawable.ic_btn_power_null);
                this.windBar.setProgress(0);
                
                statusText.setVisibility(View.GONE);

                this.blowingBtn.setImageResource(R.drawable.ic_blowing_off);
                this.autoBtn.setImageResource(R.drawable.ic_automatic_off);
                this.manualBtn.setImageResource(R.drawable.ic_manual_off);
                this.windLImg.setImageResource(R.drawable.ic_wind_l_off);
                this.windHImg.setImageResource(R.drawable.ic_wind_h_off);
                this.seekbar.setProgress(0);
            }
        }
    }

    private void refreshViewData(View source) {
        // The dialog opened here is closed by the worker's post, whether or not a reply arrives.
        showProgressDialog("查询中");
        handleCommandSend(KEY_QUERY);
    }

    private void lowWind() {
        handleCommandSend(KEY_WIND_LOW);
    }

    private void middleWind() {
        handleCommandSend(KEY_WIND_MIDDLE);
    }

    private void highWind() {
        handleCommandSend(KEY_WIND_HIGH);
    }

    private void handlePowerClick(View v) {
        handleCommandSend(KEY_POWER);
    }

    private void handleAutoModeClick(View v) {
        handleCommandSend(KEY_AUTO);
    }

    private void handleManualModeClick(View v) {
        handleCommandSend(KEY_MANUAL);
    }

    private void handleBlowingClick(View v) {
        handleCommandSend(KEY_BLOWING);
    }

    /**
     * The order is built on the calling thread and the network round trip runs on a new thread. An
     * unknown key leaves order null, and nothing is sent.
     */
    public void handleCommandSend(String keyCode) {
        String order = null;
        switch (keyCode) {
            case KEY_QUERY:
                order = Wind_LanShe.qry_tmp_param();
                break;

            case KEY_POWER:
                // Power works as a toggle based on the last queried state: if the device is open,
                // close is sent; otherwise open is sent.
                if (curStatus.isOpen) {
                    order = Wind_LanShe.set_close_param();
                } else {
                    order = Wind_LanShe.set_open_param();
                }
                break;

            case KEY_BLOWING:
                // Blowing is also a toggle. When the wind is WIND_CLOSE it starts at low wind;
                // otherwise it stops the wind.
                if ("WIND_CLOSE".equals(curStatus.wind)) {
                    order = Wind_LanShe.set_windLow_param();
                } else {
                    order = Wind_LanShe.set_windStop_param();
                }
                break;
            
            case KEY_AUTO:
                order = Wind_LanShe.set_windAuto_param();
                break;
                
            case KEY_MANUAL:
                order = Wind_LanShe.set_windHand_param();
                break;
            
            case KEY_WIND_LOW:
                order = Wind_LanShe.set_windLow_param();
                break;
                
            case KEY_WIND_MIDDLE:
                order = Wind_LanShe.set_windMid_param();
                break;
                
            case KEY_WIND_HIGH:
                order = Wind_LanShe.set_windHigh_param();
                break;
            
            default:
                break;
        }
        if (order != null) {
            DeviceCommunicateRunnable deviceCommunicateRunnable = new DeviceCommunicateRunnable(order);
            // Each command gets its own thread. Their replies are handled in the order their posts
            // arrive, which need not match the order they were sent.
            new Thread(deviceCommunicateRunnable).start();
        }
    }

    public void handleCommandRes(Wind_LanShe.StatusBean statusBean) {
        // A successful query reply replaces curStatus and is drawn.
        if (statusBean != null && statusBean.isQuery && statusBean.status) {
            curStatus = statusBean;
            refreshView();
        } else if (statusBean != null && !statusBean.isQuery && statusBean.status) {
            refreshViewData(null);
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initViewComponent() {
        // Returning true consumes the touch, so the slider cannot be dragged while the last
        // queried state is off.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !curStatus.isOpen;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Slider positions 0, 1 and 2 send low, middle and high wind; any other
                    // position sends nothing.
                    switch (progress) {
                        case 0:
                            lowWind();
                            break;

                        case 1:
                            middleWind();
                            break;

                        case 2:
                            highWind();
                            break;

                        default:
                            break;
                    }
                }
            }
        });
        powerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePowerClick(v);
            }
        });
        autoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAutoModeClick(v);
            }
        });
        manualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleManualModeClick(v);
            }
        });
        blowingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBlowingClick(v);
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshViewData(v);
            }
        });
    }

    public class DeviceCommunicateRunnable implements Runnable {

        String order;

        public DeviceCommunicateRunnable(String order) {
            this.order = order;
        }

        public synchronized void run() {
            String receiveData;
            // Connection type 4098 uses the netHost and netRemoteport pair, and any other type
            // uses host and remoteport. The local port is hostport in both cases.
            if (Constants.getInstance().connectType == 4098) {
                receiveData = DevLanSheWindNewPanelActivity.this.sendCmd(application.netHost, application.netRemoteport, application.hostport, order);
            } else {
                receiveData = DevLanSheWindNewPanelActivity.this.sendCmd(application.host, application.remoteport, application.hostport, order);
            }
            // A null reply posts only closeProgressDialog, so handleCommandRes does not run
            // for it.
            if (receiveData != null) {
                // The held bean's status flag is cleared before parsing. curStatus is replaced
                // only if the parsed reply is a successful query.
                curStatus.status = false;
                Wind_LanShe.StatusBean statusBean = Wind_LanShe.parseData(receiveData);
                // View updates and the dialog close are posted to myHandler so that they run on
                // the UI thread.
                myHandler.post(new Runnable() {
                    public void run() {
                        handleCommandRes(statusBean);
                        closeProgressDialog();
                    }
                });
            } else {
                myHandler.post(new Runnable() {
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }
        }
    }

    /**
     * 发送udp命令
     *
     * @param domain
     * @param sendPort
     * @param myPort
     * @return
     */
    public String sendCmd(String domain, int sendPort, int myPort, String cmdStr) {

        // Frames cmdStr with Wind_LanShe's command value and the dam key, then sends it on the
        // shared SocketClient socket. A reply is decrypted and returned as a hex string; null
        // means no reply came back.
        String cmd = Wind_LanShe.getCMD();
        byte[] damKey = BoniApplication.getInstance().getDamKey();
        byte[] pData = UdpServerTool.packetToSendWithSendData(zk, cmdStr, cmd, damKey, false);
        //	发送数据
        DatagramSocket lanSocket = SocketClient.socket;
        String newCmdDataString = TcpUdpMsgUtils.sendReq(lanSocket, "81", pData, domain, sendPort, myPort);
        // A null reply skips decryption and is returned as null, which the runnable treats as no
        // response.
        if (newCmdDataString != null) {
            byte[] newCmdData = TcpUdpMsgUtils.hexStringToBytes(newCmdDataString);
            byte[] temp = comm_descrypt(newCmdData, damKey);
            newCmdDataString = TcpUdpMsgUtils.bytesToHexString(temp);
        }

        return newCmdDataString;
    }

    public byte[] comm_descrypt(byte[] sou_data_b, byte[] dm_key) {
        // Bytes 16–17 hold the payload length, and the payload starts at offset 18. For example, a
        // length of 32 decrypts bytes 18 to 49.
        byte[] deta_len_b = ZKFun.subdataWithRange(sou_data_b, 16, 2);
        int data_len = ZKFun.bytesOnly2ToInt(deta_len_b);

        byte[] ddata_b = ZKFun.subdataWithRange(sou_data_b, 18, data_len);

        byte[] rdata_b = zk.decrypt(ddata_b, ddata_b.length, dm_key);

        return rdata_b;
    }

    public void back(View v) {
        finish();
    }
}

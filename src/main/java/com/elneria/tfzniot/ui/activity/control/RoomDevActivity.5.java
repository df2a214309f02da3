package com.elneria.tfzniot.ui.activity.control;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import com.zendenia.bluecamlib.listener.CameraEventListener;
import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.ApiClient;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.net.SocketClient;
import com.elneria.tfzniot.service.ControlService;
import com.elneria.tfzniot.ui.activity.BaseActivity;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;
import com.elneria.tfzniot.utils.db.DBManager;
import hsl.p2pipcam.nativecaller.DeviceStatusListener;
import hsl.p2pipcam.nativecaller.MyRender;
import hsl.p2pipcam.nativecaller.PlayListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;

@SuppressLint("NewApi")
public class RoomDevActivity extends BaseActivity implements
        PlayListener, MyRender.RenderListener, DeviceStatusListener, CameraEventListener {

    /**
     * Learning starts only once a key has been negotiated (getDamKey non-null); without one this
     * press does nothing, while the gas and Wi-Fi lock presses show a toast instead.
     */
    public void pressWaterInductionKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendDoorStudyReading(di, 5006, "82");
        }

    }

    public void pressWxGasSensorKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendDoorStudyReading(di, 5006, "82");

        }

    }

    public void pressBodyInductionKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendStudyReading(di, 1013, "82");

        }

    }

    public void tempHumPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, 1007);

        }

    }

    public void nh3PressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, 1032);

        }

    }

    public void h2sPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, 1033);

        }

    }

    public void pm25PressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, 1026);

        }

    }

    public void vocPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendZJTStudyReading(di, 2001);

        }

    }

    public void hchoPressKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendHchoStudyReading(di, 1011);

        }

    }

    public void pressLightSenceKeyLogic(DevInfo di) {
        if (application.getDamKey() != null) {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendLightSenceStudyReading(di, 1014);

        }

    }

    public void pressGasKeyLogic(DevInfo di) {
        if (application.getDamKey() == null) {
            showRightPopToast(topLayout, "请先协商", Color.GREEN);
        } else {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendGasStudyReading(di, 1017);

        }
    }

    public void pressWifiLockLogic(DevInfo di) {
        if (application.getDamKey() == null) {
            showRightPopToast(topLayout, "请先协商", Color.GREEN);
        } else {
            showProgressDialog("正在学习");
            if (ControlService.instance != null)
                ControlService.instance.sendWifiLockStudyReading(di, 1023);
        }
    }

    /**
     * Learning starts only for a unit with no deviceCode; a learned unit is ignored here.
     */
    public void pressTgqKeylogic(DevInfo di) {
        if (application.getDamKey() != null) {
            if (StringUtils.isEmpty(di.deviceCode)) {
                showProgressDialog("正在学习");
                if (ControlService.instance != null)
                    ControlService.instance.sendStudyReading(di, 1006, null);

            }
        }

    }

    public void newwindPressKeyLogic(DevInfo di, int kind) {
        if (application.getDamKey() == null) {
            showRightPopToast(topLayout, "请先协商", Color.GREEN);
        } else {
            // An empty deviceCode means the unit has not been learned yet, so the press starts
            // learning instead of sending a command.
            if (StringUtils.isEmpty(di.deviceCode)) {
                showProgressDialog("正在学习");
                if (ControlService.instance != null)
                    ControlService.instance.sendNewwindStudyReading(di, 1028,
                            "82");
            } else {

                if ("dev_newwind".equals(di.deviceType)) {
                    // The route index is hex, and the writes below reach index+2 in an 8-slot
                    // array, so indexes above 5 are ignored. Example: route "3" uses slot 2 for
                    // low, 3 for middle, 4 for high and 5 for pattern.
                    if (Integer.parseInt(di.deviceRouteIndex, 16) > 5)
                        return;
                    /**
                     * save newwind state
                     */
                    String[] value = new String[]{"2", "2", "2", "2", "2",
                            "2", "2", "2"};
                    // Slots that are not written keep "2"; only this unit's slots are set to 0 or
                    // 1.
                    switch (kind) {
                        // Off clears all three speed slots, but only when the unit is currently
                        // on; otherwise every slot is sent as "2".
                        case 1:

                            if (di.powerNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16)
                                        - 1] = String.valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)
                                        + 1] = String.valueOf(0);
                            }
                            break;
                        // Speeds are exclusive. Switching one off clears only its own slot, while
                        // switching one on also clears the other two.
                        case 2:

                            if (di.lowNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(1);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(0);
                            }
                            break;
                        case 3:

                            if (di.middleNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(1);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(0);
                            }
                            break;
                        case 4:
                            if (di.highNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 1] = String
                                        .valueOf(1);
                                value[Integer.parseInt(di.deviceRouteIndex, 16) - 1] = String
                                        .valueOf(0);
                                value[Integer.parseInt(di.deviceRouteIndex, 16)] = String
                                        .valueOf(0);
                            }

                            break;
                        // Pattern toggles its own slot and leaves the speeds as they are.
                        case 5:
                            if (di.patternNewwind == 1) {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 2] = String
                                        .valueOf(0);
                            } else {
                                value[Integer.parseInt(di.deviceRouteIndex, 16) + 2] = String
                                        .valueOf(1);
                            }
                            break;
                    }
                    conPressLightKeylogic(1009, di.deviceCode, value,
                            di.deviceIp);
                } else if ("dev_newwind_hotel".equals(di.deviceType)) {
                    String code = null;
                    // Hotel units use a stored function code per action, looked up by device id.
                    // Kind 5 picks manual when the pattern flag is 1, otherwise auto.
                    switch (kind) {
                        case 1:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_off");
                            break;
                        case 2:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_low");
                            break;
                        case 3:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_middle");
                            break;
                        case 4:
                            code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                    di.deviceId, "newwind_high");
                            break;
                        case 5:
                            if (di.patternNewwind == 1) {
                                code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                        di.deviceId, "newwind_manually");
                            } else {
                                code = DBManager.getInstance().qryFuncByDeviceIdAndType(
                                        di.deviceId, "newwind_auto");
                            }
                            break;
                    }
                    // If no code is stored for this action, nothing is sent.
                    if (!TextUtils.isEmpty(code)) {
                        // connectType 4098 routes through netHost/netRemoteport, otherwise through
                        // host/remoteport; both use hostport locally.
                        if (Constants.getInstance().connectType == 4098) {
                            ApiClient.hotelNewwindOperatorCmd(di, handler,
                                    5005,
                                    application.netHost,
                                    application.netRemoteport,
                                    application.hostport, zk, code);

                        } else {

                            ApiClient.hotelNewwindOperatorCmd(di, handler,
                                    5005,
                                    application.host, application.remoteport,
                                    application.hostport, zk, code);
                        }
                    }
                }

            }
        }

    }

    /**
     * Sends command 1018, then 1019 through the same route 1.5 s later on handler. di is final
     * because the delayed Runnable reads it.
     */
    public void closeGas(final DevInfo di) {
        showProgressDialog("");
        if (Constants.getInstance().connectType == 4098) {
            ApiClient.gasOperatorCmd(di, handler,
                    1018, application.netHost,
                    application.netRemoteport, application.hostport, zk,
                    di.deviceCode);

        } else {

            ApiClient.gasOperatorCmd(di, handler,
                    1018, application.host,
                    application.remoteport, application.hostport, zk,
                    di.deviceCode);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // connectType is read again when the delayed step runs, so a change during the 1.5
                // s gap switches its route.
                if (Constants.getInstance().connectType == 4098) {
                    ApiClient.gasOperatorCmd(di, handler,
                            1019, application.netHost,
                            application.netRemoteport, application.hostport, zk,
                            di.deviceCode);

                } else {

                    ApiClient.gasOperatorCmd(di, handler,
                            1019, application.host,
                            application.remoteport, application.hostport, zk,
                            di.deviceCode);
                }
            }
        }, 1500);

    }

    public void sendPhoneReq(final byte[] phone, String host, int sendport,
                             int localport, String backType) {
        sendPhoneReq(phone, host, sendport, localport, backType, 3000);
    }

    /**
     * send phone request
     */
    public void sendPhoneReq(final byte[] phone, String host, int sendport,
                             int localport, String backType, int timeout) {
        // The reply is stored in the shared field recstr, replacing the previous one, and callers
        // read recstr right after this call.
        recstr = (String) SocketClient.getInstance()
                .sendAndReceice(phone, host, sendport, localport, timeout,
                        backType).get("recstr");
    }

    /**
     * 接收学习回码
     */
    private void studyReading(DevInfo studyDev) {
        byte[] buff = new byte[150];
        DatagramPacket packetByte = new DatagramPacket(buff, buff.length);
        try {
            SocketClient.socket.receive(packetByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (packetByte != null) {

            // getData returns the whole 150-byte buffer, not just the received length, and bytes
            // past the datagram stay zero. The length field, not the string length, marks where
            // the data ends.
            byte[] recbyte = packetByte.getData();
            recstr = BoniApplication.bytesToHexString(recbyte);
            Logg.e("recstr! :", recstr);

            // Reply layout in hex characters: chars 10-11 hold the packet type byte, and chars
            // 32-35 hold the big-endian length in bytes of the encrypted part. The encrypted part
            // follows, then a 2-byte CRC. Anything shorter than the 18-byte header is dropped.
            if (recstr == null || recstr.length() < 36) {
                return;
            }
            String packetTrue = recstr.substring(10, 12);
            if (packetTrue.equalsIgnoreCase("82")) {

                // Example: a length of "0010" means 16 bytes, which is 32 hex chars at 36-67. The
                // CRC then sits at 68-71, so at least 72 chars are needed.
                String len = recstr.substring(32, 36);
                int rec_len = Integer.parseInt(len, 16); // 加密部分长度
                int buchang = rec_len * 2;
                if (recstr.length() < 36 + buchang + 4) {
                    return;
                }
                // 含补偿的crc
                String crcValue = recstr.substring(36 + buchang, 36 + buchang
                        + 4);

                // 自己生成crc
                String crcStr = (String) recstr.substring(10, 36 + buchang);
                // The CRC covers everything from the type byte (char 10) through the end of the
                // encrypted part; the first five bytes are not included.
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);

                byte[] crcCheck = zk.getcrc(crcByte, crcByte.length);
                String crcStrCheck = BoniApplication.bytesToHexString(crcCheck);

                // Hex is compared ignoring case, so the case used on either side does not matter.
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {

                    String mingStr = (String) recstr
                            .substring(36, 36 + buchang);
                    Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                    byte[] mingByte = BoniApplication
                            .hexStringToBytes(mingStr);

                    byte[] mingValue = zk.decrypt(mingByte, mingByte.length,
                            application.getDamKey());
                    String str = new String("");
                    try {
                        // ISO-8859-1 maps each byte to exactly one char, so the "Reading" compare
                        // and the split below work byte for byte.
                        str = new String(mingValue, "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logg.e("RoomDevActivity", "回码2:" + str);
                    Logg.e("RoomDevActivity", "回码:" + "---------"
                            + BoniApplication.bytesToHexString(mingValue));
                    String jammingCode = BoniApplication
                            .bytesToHexString(mingValue);

                    // "Reading" means the device is still learning. The method calls itself to
                    // block for the next datagram, as it does for any non-82 packet, so each wait
                    // adds a stack frame until a final reply arrives.
                    if ("Reading".equals(str)) {
                        studyReading(studyDev);
                    } else {

                        // A final reply is dash-separated. The second field becomes the device
                        // code, chars 4-5 of the last field become the route position, and the
                        // last decrypted byte, as hex, becomes the storage address. Example: a
                        // last field of "1234AB" gives position "AB".
                        String[] strArr1 = str.split("-");
                        if (strArr1.length < 2 || jammingCode == null
                                || jammingCode.length() < 2) {
                            return;
                        }
                        Logg.e("RoomDevActivity", "--strArr1-" + strArr1[1]);

                        position = strArr1[strArr1.length - 1];
                        if (position.length() < 6) {
                            return;
                        }

                        position = position.substring(4, 6);

                        address = jammingCode.substring(
                                jammingCode.length() - 2, jammingCode.length());
                        Logg.e("RoomDevActivity", "positon : " + position);
                        Logg.e("RoomDevActivity", "address :" + address);
                        deviceId = strArr1[1];

                        studyFinish(studyDev, deviceId, position, address);
                    }

                }
            } else {
                studyReading(studyDev);
            }
        }
    }

    /**
     * Marks the device learned, then passes it to handler with what 1002. The fields are filled
     * before sending, so the receiver sees them set.
     */
    private void studyFinish(DevInfo studyDev, String deviceId,
                             String position, String address) {
        studyDev.deviceCode = deviceId;
        studyDev.deviceStudyStatus = "1";
        studyDev.deviceRouteIndex = position;
        studyDev.deviceStorageIndex = address;
        Message msg = Message.obtain();
        msg.what = 1002;
        msg.obj = studyDev;
        handler.sendMessage(msg);
    }

    /**
     * Encodes a route position 1..8 as two 2-byte hex masks that differ only in that position's
     * bit pair, with every other bit left at 1. Positions 1-4 use the first byte and 5-8 the
     * second, two bits each, counting from the top. Element 0 always carries the pair as 01 and
     * element 1 as 10, which is why the two branches assign aa and bb in opposite order. Example:
     * position 1 gives bytes {7F FF} and {BF FF}, and position 5 gives {FF 7F} and {FF BF}.
     * Position 9 or above leaves both elements null.
     */
    private String[] formatCmd(int position) {
        String[] strArr = new String[2];

        byte[] aa = new byte[2];
        aa[0] = (byte) 0xff;
        aa[1] = (byte) 0xff;

        byte[] bb = new byte[2];
        bb[0] = (byte) 0xff;
        bb[1] = (byte) 0xff;

        if (position < 5) {
            // This is the shift of the pair's low bit. Position 1 gives 6 (bits 7-6) and position
            // 4 gives 0 (bits 1-0).
            byte y2 = (byte) (8 - (position * 2));
            byte x = 1;

            // "x << y2 + 1" parses as x << (y2 + 1), so this line sets the pair's high bit.
            aa[0] |= x << y2 + 1;
            aa[0] &= ~(x << y2);

            bb[0] |= x << y2;
            bb[0] &= ~(x << y2 + 1);

            strArr[0] = BoniApplication.bytesToHexString(bb);
            strArr[1] = BoniApplication.bytesToHexString(aa);
        } else if (position < 9) {
            byte y1 = (byte) (16 - (position * 2));
            byte x1 = 1;

            aa[1] |= x1 << y1;
            aa[1] &= ~(x1 << y1 + 1);

            bb[1] |= x1 << y1 + 1;
            bb[1] &= ~(x1 << y1);

            strArr[0] = BoniApplication.bytesToHexString(aa);
            strArr[1] = BoniApplication.bytesToHexString(bb);
        }

        return strArr;
    }

    private DevInfo currentLight;

    /**
     * 发送请求
     */
    public void sendOperatorCmd(DevInfo di, String deviceCodeStr,
                                String positionStr, String addressStr, int operatorCode, String ip, boolean isOpen) {
        // Remembers the light being operated; both overloads set it before sending. The replies
        // come back as 1009 for on/off and 8022 for the progress variant.
        currentLight = di;
        if (Constants.getInstance().connectType == 4098)
            ApiClient.innerLightOperatorCmd(di, handler,
                    1009, application.netHost,
                    application.netRemoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip, isOpen);
        else
            ApiClient.innerLightOperatorCmd(di, handler,
                    1009, application.host,
                    application.remoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip, isOpen);

    }

    public void sendOperatorCmd(DevInfo di, String deviceCodeStr,
                                String positionStr, String addressStr, int operatorCode, String ip,
                                int progress) {
        currentLight = di;
        if (Constants.getInstance().connectType == 4098)
            ApiClient.innerLightOperatorCmd(di, handler,
                    8022, application.netHost,
                    application.netRemoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip,
                    progress);
        else

            ApiClient.innerLightOperatorCmd(di, handler,
                    8022, application.host,
                    application.remoteport, application.hostport, zk,
                    deviceCodeStr, positionStr, addressStr, operatorCode, ip,
                    progress);

    }

    /**
     * 发送学习
     */
    private void sendStudyReading(final DevInfo studyDev) {
        // 前导部分
        byte[] frontcmd = new byte[]{0x04, (byte) 0xff, (byte) 0xc0,
                (byte) 0xa8,
                0x01,
                0x05,
                0x27, 0x66,

                0x00, 0x08, 0x32,

        };

        byte[] seriByte = BoniApplication.hexStringToBytes(application.seriNum);
        // The serial is written from byte 9 onward, replacing the trailing 08 32. It must decode
        // to at most 2 bytes, or the copy overruns the 11-byte array.
        System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);

        String mingStr = "READ-1234";
        // "READ-1234" is plain ASCII, so the default charset yields the same bytes.
        byte[] data = mingStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));

        byte[] enming = this.zk.encrypt(data, data.length,
                application.getDamKey());

        // The frame handed to getSendBytes is the 11-byte prefix, a 2-byte length of the encrypted
        // part, then the encrypted part.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);

        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        final byte[] send_imsi = this.zk.getSendBytes(dataReady,
                dataReady.length);

        // The network wait runs off the calling thread, and the reply is parsed the same way as in
        // studyReading.
        new Thread() {
            @Override
            public void run() {
                // This variant uses the net host pair and a 15 s timeout, while
                // sendZJTStudyReading uses host/remoteport with the default 3000 ms.
                sendPhoneReq(send_imsi, application.netHost,
                        application.netRemoteport, application.hostport, "82",
                        15000);

                Logg.e("RoomDevActivity", recstr + "----------");

                if (recstr != null) {
                    if (recstr.length() < 36) {
                        return;
                    }
                    String packetTrue = recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("82")) {
                        String len = recstr.substring(32, 36);
                        int rec_len = Integer.parseInt(len, 16); // 加密部分长度
                        int buchang = rec_len * 2;
                        if (recstr.length() < 36 + buchang + 4) {
                            return;
                        }
                        // 含补偿的crc
                        String crcValue = recstr.substring(36 + buchang,
                                36 + buchang + 4);

                        // 自己生成crc
                        String crcStr = (String) recstr.substring(10, 36
                                + buchang);
                        byte[] crcByte = BoniApplication
                                .hexStringToBytes(crcStr);

                        byte[] crcCheck = zk.getcrc(crcByte, crcByte.length);
                        String crcStrCheck = BoniApplication
                                .bytesToHexString(crcCheck);

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            String mingStr = (String) recstr.substring(36,
                                    36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            byte[] mingByte = BoniApplication
                                    .hexStringToBytes(mingStr);

                            byte[] mingValue = zk.decrypt(mingByte,
                                    mingByte.length, application.getDamKey());
                            String str = new String("");
                            try {
                                str = new String(mingValue, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码3:" + str);

                            // An initial "Reading" reply hands over to studyReading, which blocks
                            // on SocketClient.socket for the final code. Any other reply ends here
                            // without sending a message.
                            if (("Reading").equals(str)) {
                                studyReading(studyDev);
                            }
                        }
                    }
                } else {
                    // No reply at all is reported to handler as message 0.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * 发送学习
     */
    private void sendZJTStudyReading(final DevInfo studyDev) {
        // 前导部分
        byte[] frontcmd = new byte[]{0x04, (byte) 0xff, (byte) 0xc0,
                (byte) 0xa8,
                0x01,
                0x05,
                0x27, 0x66,

                0x00, 0x08, 0x32,

        };

        byte[] seriByte = BoniApplication.hexStringToBytes(application.seriNum);
        System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);

        String mingStr = "READ-1234";
        byte[] data = mingStr.getBytes();
        Logg.e("RoomDevActivity", "data :" + new String(data));

        byte[] enming = this.zk.encrypt(data, data.length,
                application.getDamKey());

        byte[] minglen = ZK.shortToBytesG((short) enming.length);

        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        final byte[] send_imsi = this.zk.getSendBytes(dataReady,
                dataReady.length);

        new Thread() {
            @Override
            public void run() {

                sendPhoneReq(send_imsi, application.host,
                        application.remoteport, application.hostport, "82");
                Logg.e("RoomDevActivity", recstr + "----------");
                if (recstr != null) {
                    if (recstr.length() < 36) {
                        return;
                    }

                    String packetTrue = recstr.substring(10, 12);
                    if (packetTrue.equalsIgnoreCase("82")) {
                        String len = recstr.substring(32, 36);
                        int rec_len = Integer.parseInt(len, 16); // 加密部分长度
                        int buchang = rec_len * 2;
                        if (recstr.length() < 36 + buchang + 4) {
                            return;
                        }
                        // 含补偿的crc
                        String crcValue = recstr.substring(36 + buchang,
                                36 + buchang + 4);

                        // 自己生成crc
                        String crcStr = (String) recstr.substring(10, 36
                                + buchang);
                        byte[] crcByte = BoniApplication
                                .hexStringToBytes(crcStr);

                        byte[] crcCheck = zk.getcrc(crcByte, crcByte.length);
                        String crcStrCheck = BoniApplication
                                .bytesToHexString(crcCheck);

                        if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                            String mingStr = (String) recstr.substring(36,
                                    36 + buchang);
                            Logg.e("RoomDevActivity", "mingStr = " + mingStr);
                            byte[] mingByte = BoniApplication
                                    .hexStringToBytes(mingStr);

                            byte[] mingValue = zk.decrypt(mingByte,
                                    mingByte.length, application.getDamKey());
                            String str = new String("");
                            try {
                                str = new String(mingValue, "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Logg.e("RoomDevActivity", "回码4:" + str);

                            if (("Reading").equals(str)) {
                                studyReading(studyDev);
                            }
                        }
                    }

                } else {
                    handler.sendEmptyMessage(0);
                }
            }

        }.start();
    }

}

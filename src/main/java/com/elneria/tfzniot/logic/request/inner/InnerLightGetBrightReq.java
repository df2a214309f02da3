/*
 * Asks a light controller for its brightness state and returns the decrypted reply to the handler
 * as hex text. appendPackBody builds a text body naming deviceId, encrypts it with the key from
 * getDamKey and frames it behind an 11-byte header whose address bytes can be replaced by ip.
 * onSuccess accepts reply types 83 or 85, checks length and CRC, decrypts the payload and posts it
 * in msg.obj with what set to wwhat; failures post what 0 with wwhat in arg1.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

/**
 * 查询灯的亮度状态
 */
public class InnerLightGetBrightReq extends SocketRequest {
    public static final String TAG = InnerLightGetBrightReq.class.getSimpleName();

    String deviceId;
    String postion;
    String address;
    /**
     * Hex text copied into the request header from index 2.
     */
    String ip;
    DevInfo info;

    public InnerLightGetBrightReq(DevInfo info, Handler handler, int wwhat, String host,
                                  int sendport, int localport, ZK zk,
                                  String deviceId, String postion, String address, String ip) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.deviceId = deviceId;
        this.postion = postion;
        this.address = address;
        this.ip = ip;
        this.info = info;

    }

    @Override
    public void onSuccess(String resultStr) {

    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        // Hex reply: type byte at characters 10-11, payload byte count at 32-35.
        if (recstr != null && recstr.length() >= 32 + 4) {
            String packetTrue = recstr.substring(10, 12);

            if (!packetTrue.equalsIgnoreCase("83") && !packetTrue.equalsIgnoreCase("85")) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = wwhat;
                handler.sendMessage(msg);
            } else {
                // Example: length field 0010 is 16 bytes or 32 hex characters, so the payload is
                // 36-67, the CRC 68-71, and at least 72 characters are required.
                int len = Integer.parseInt(recstr.substring(32, 32 + 4), 16);
                int buchang = len * 2;
                if (recstr.length() < 32 + 4 + buchang + 4) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                    return;
                }
                String crcValue = recstr.substring(32 + 4 + buchang, 32 + 4 + buchang + 4);
                // The CRC spans the type byte through the end of the payload.
                String crcStr = recstr.substring(10, 32 + 4 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte,
                        crcByte.length));
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {

                    String mingStr = recstr.substring(32 + 4, 32 + 4 + buchang);
                    Logg.e(TAG, "mingStr = " + mingStr);
                    byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                    // With no key, nothing is posted.
                    if (tmpKey != null) {
                        //对其进行解密，得到的是明文
                        byte[] decrypted = zk.decrypt(BoniApplication
                                .hexStringToBytes(mingStr), BoniApplication.hexStringToBytes
                                (mingStr).length, tmpKey);
                        Logg.e(TAG, BoniApplication.bytesToHexString(decrypted));
                        Message msg = Message.obtain();
                        msg.what = wwhat;
                        // The decrypted state is not parsed here; the handler receives it as hex
                        // text.
                        msg.obj = BoniApplication.bytesToHexString(decrypted);
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                }
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {
                (byte) 0x04, (byte) 0x03, (byte) 0xc0, (byte) 0xa8, 0x01, (byte) 0xeb,
                (byte) 0x27, (byte) 0x66, 0x00, 0x08, 0x01
        };
        Logg.e(TAG, "ip = " + ip);
        // A four-byte address such as c0a801eb fills header bytes 2-5.
        if (!StringUtils.isEmpty(ip)) {
            byte[] ipByte = BoniApplication.hexStringToBytes(ip);
            System.arraycopy(ipByte, 0, frontcmd, 2, ipByte.length);
        }
        // 远程
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // The body is ASCII text SPTP-1234-<deviceId>-1234-0000-FFFF FFFF, the space included; the
        // StringBuffer only copies brightness.
        String readStr = "SPTP-1234-" + deviceId + "-1234-";
        String brightness = "FFFF FFFF";
        StringBuffer sb = new StringBuffer(brightness);
        readStr += ("0000" + "-" + sb.toString());
        Logg.e(TAG, "readStr = " + readStr);
        byte[] data = readStr.getBytes();
        Logg.e(TAG, "data :" + new String(data));
        byte[] send_imsi = null;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return send_imsi;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        // The length field counts encrypted bytes, not the text length.
        byte[] minglen = zk.shortToBytesG((short) (enming.length));
        byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
        send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        return send_imsi;

    }
}

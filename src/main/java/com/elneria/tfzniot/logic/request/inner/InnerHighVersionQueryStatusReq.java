/*
 * Builds an encrypted status query for a device and parses its reply, handing decrypted light data
 * and a sensor block to the application object. appendPackBody assembles the outgoing frame: an
 * 11-byte header, a two-byte length, the encrypted two-byte body, all passed through
 * zk.getSendBytes. onSuccess reads the reply as hex text, checks its type byte, length field and
 * CRC, decrypts the payload with the key from getDamKey, and posts the outcome to the handler.
 * Both directions depend on that key being present.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

/**
 * 查询高版本设备的灯光及传感器状态
 */
public class InnerHighVersionQueryStatusReq extends SocketRequest {
    public static final String TAG = InnerHighVersionQueryStatusReq.class.getSimpleName();

    public InnerHighVersionQueryStatusReq(Handler handler, int wwhat, String host,
                                          int sendport, int localport, ZK zk) {
        super(handler, wwhat, host, sendport, localport, zk);
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        // Replies are hex text, two characters per byte: the type byte sits at characters 10-11
        // and a two-byte payload length at 32-35, so 36 characters is the least that can be read.
        if (recstr != null && recstr.length() >= 32 + 4) {
            if (recstr.substring(10, 12).equalsIgnoreCase("c1")) {
                // len counts bytes and buchang counts hex characters. Example: length field 00A0
                // gives 160 bytes and 320 characters, so the payload spans 36-355, the CRC
                // 356-359, and the reply must hold at least 360 characters.
                int len = Integer.parseInt(recstr.substring(32, 32 + 4), 16);
                int buchang = len * 2;
                Logg.d(TAG, "len = " + len);
                if (recstr.length() < 32 + 4 + buchang + 4) {
                    // Each failure path posts what 0 with this request's wwhat in arg1; success
                    // posts wwhat itself.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                    return;
                }
                String crcValue = recstr.substring(32 + 4 + buchang, 32 + 4 + buchang + 4);
                // The CRC covers everything from the type byte through the end of the payload and
                // is compared case-insensitively with the four hex characters after it.
                String crcStr = recstr.substring(10, 32 + 4 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte,
                        crcByte.length));
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    String mingStr = recstr.substring(32 + 4, 32 + 4 + buchang);
                    Logg.e(TAG, "mingStr = " + mingStr);
                    if (!TextUtils.isEmpty(mingStr)) {
                        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                        // Without a key the method returns without posting any message.
                        if (tmpKey != null) {
                            // 对其进行解密，得到的是明文
                            byte[] decrypted = zk.decrypt(BoniApplication
                                    .hexStringToBytes(mingStr), BoniApplication.hexStringToBytes
                                    (mingStr).length, tmpKey);
                            Logg.e(TAG, " bytesToHexString :: " + BoniApplication.bytesToHexString
                                    (decrypted));
                            String hexString = BoniApplication.bytesToHexString(decrypted);
                            // The whole decrypted block reaches the light parser before its length
                            // is checked, so light state is updated even when the sensor part
                            // below is too short.
                            BoniApplication.getInstance().pararHighVersionLightResultWithdata
                                    (decrypted);
                            // 320 hex characters means 160 decrypted bytes; characters 64-319 are
                            // bytes 32 through 159, the block handed to the sensor parser.
                            if (hexString != null && hexString.length() >= 320) {
                                BoniApplication.getInstance().pararHighVersionSensorResult(hexString.substring
                                        (64, 320));
                                handler.sendEmptyMessage(wwhat);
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
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = wwhat;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onSuccess(String resultStr) {

    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {
                (byte) 0xc0, (byte) 0x06, (byte) 0xc0, (byte) 0xa8, 0x01, 0x05,
                0x27, 0x66, 0x00, 0x08, 0x00
        };
        // For connectType 4098 byte 10 becomes 0x32 first, then a set seriNum is copied from index
        // 9, so a two-byte serial also overwrites that 0x32.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        byte[] data = {0x01, 0x02};
        Logg.e(TAG, "data :" + new String(data));
        byte[] send_imsi = null;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            // With no key, null is returned and no frame is built.
            return send_imsi;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        // The length field counts the encrypted bytes, not the two plain ones.
        byte[] minglen = zk.shortToBytesG((short) (enming.length));
        byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
        send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
        return send_imsi;

    }
}

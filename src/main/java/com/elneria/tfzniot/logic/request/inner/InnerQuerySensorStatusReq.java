/*
 * Builds a fixed sensor-status query, sends it through the SocketRequest base and parses the
 * hex-string reply into a sensor result. appendPackBody puts together an 11-byte header, a
 * two-byte length and a payload passed through zk.encrypt with the key from getDamKey, then hands
 * the whole to zk.getSendBytes. onSuccess checks the reply's type field and data length, compares
 * its four check characters with the zk.getcrc value, decrypts the data and passes a 96-byte
 * result to pararSensorResult. A bad type, length or check value is reported to the handler as
 * what 0 with arg1 set to wwhat.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

/** 内网查询传感器状态请求 */
public class InnerQuerySensorStatusReq extends SocketRequest{

    public InnerQuerySensorStatusReq(Handler handler, int wwhat, String ip, int tcpPort, int sendMoth, ZK zk) {
        super(handler, wwhat, ip, tcpPort, sendMoth, zk);
    }

    public static final String TAG = InnerQuerySensorStatusReq.class.getSimpleName();

    /**
     * The reply is a hex string: characters 10 to 14 hold the type, 32 to 36 the data length, and
     * the data starts at 36, followed by four check characters.
     */
    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        if (recstr != null) {
            // The length test keeps substring from throwing on a short reply; any type other than
            // c109 takes the failure branch below.
            if (recstr.length() >= 14 && recstr.substring(10, 14).equalsIgnoreCase("c109")) {
                // 获取数据段的长度
                int len = frameDataLength(recstr);
                if (len < 0) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                    return;
                }
                // 用这个长度去截取校验和的值

                // 数据段的长度*2
                int buchang = len * 2;
                // Example: a length field of 0030 gives 48 bytes and buchang 96, so the data spans
                // characters 36 to 132 and the check value spans 132 to 136.
                String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                // The checked range runs from the type field at character 10 to the end of the
                // data, so it also covers the length field and the header bytes in between.
                String crcStr = recstr.substring(10, buchang + 36);

                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);

                // The zk.getcrc value is hex-encoded so it can be compared, ignoring case, with
                // the four received characters.
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                // 校验CRC
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    // 这里的mingStr已经是16进制
                    String mingStr = recstr.substring(36, buchang + 36);
                    Logg.e(TAG, "mingStr = " + mingStr);

                    byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                    if (tmpKey == null) {
                        return;
                    }

                    // The hex data segment is decoded to bytes and passed with its byte count and
                    // the same key that appendPackBody uses.
                    byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
                            BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
                    Logg.e(TAG, " bytesToHexString :: " + BoniApplication.bytesToHexString(d));
                    String hexString = BoniApplication.bytesToHexString(d);
                    Logg.d(TAG, "hexString.length =" + hexString.length());
                    // Only a result of exactly 192 hex characters, which is 96 bytes, is parsed;
                    // success is reported as a bare message whose what is wwhat.
                    if(!StringUtils.isEmpty(hexString) && hexString.length() == 192) {
                        BoniApplication.getInstance().pararSensorResult(hexString);
                        handler.sendEmptyMessage(wwhat);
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

    /**
     * The body is empty, so anything delivered through the one-argument callback is ignored.
     */
    @Override
    public void onSuccess(String resultStr) {

    }

    /** 读取数据段长度, 报文不完整时返回 -1 */
    private static int frameDataLength(String recstr) {
        if (recstr.length() < 36) {
            return -1;
        }
        try {
            // The length field is four hex characters, so len runs from 0 to 65535; a non-hex
            // field throws, is logged and yields -1.
            int len = Integer.parseInt(recstr.substring(32, 36), 16);
            // The whole data segment and the four check characters must be present: a len of 16
            // needs at least 36 + 32 + 4 = 72 characters.
            if (len >= 0 && len * 2 + 36 + 4 <= recstr.length()) {
                return len;
            }
        } catch (NumberFormatException e) {
            Logg.e(TAG, "length field: " + e.getMessage());
        }
        return -1;
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = new byte[]{(byte) 0xC0, 0x09, (byte) 0xC0, (byte) 0xA8, 0x01, 0x05, 0x27, 0x66, 0x00, 0x08,
                0x00};

        // When connectType is 4098, index 10 is set to 0x32 first and seriNum's bytes are then
        // copied from index 9. A two-byte serial therefore overwrites the 0x32, and the serial
        // must fit in the last two slots.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication
                        .hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }

        }

        // The payload is a fixed five bytes, so this request takes no parameters.
        byte[] data = new byte[] { 0x15, 0x01, 0x00, 0x00, 0x00 };

        Logg.e(TAG, "data :" + new String(data));

        // Without a key no packet is built and null is returned.
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return null;
        }

        byte[] enming = zk.encrypt(
                data, data.length, tmpKey);// 加密数据

        // The length written between the header and the data is that of the encrypted bytes, not
        // of the plain payload, cast to short.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);// 加密数据的长度
        byte[] dataReady = ZK.byteMerger3(frontcmd,
                minglen, enming);

        byte[] send_imsi = zk.getSendBytes(
                dataReady, dataReady.length);// 获取完整的信息
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));

        return send_imsi;
    }

}

/*
 * Asks a device for its temperature and humidity and turns the reply into a TempHum.
 * appendPackBody sends the ASCII text built around deviceId, encrypted with the key from getDamKey
 * and framed like the other inner requests. onSuccess checks type 84, the data length and the
 * zk.getcrc check value, then decrypts the data and reads fixed character ranges from it. The
 * result goes to the handler as what wwhat, with the TempHum in obj and devInfo in a Bundle. A
 * null reply is the only case that produces a failure message, and that message is a bare what 0
 * with no arg1.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.TempHum;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

import java.io.UnsupportedEncodingException;

/** 内网查询温湿度请求 */
public class InnerQueryTempHumReq extends SocketRequest {

    public static final String TAG = InnerQueryTempHumReq.class.getSimpleName();
    /**
     * Inserted between the fixed text pieces of the request payload.
     */
    String deviceId;
    /**
     * Returned unchanged in the result Bundle under the key dev_info.
     */
    private DevInfo devInfo;

    public InnerQueryTempHumReq(Handler handler, int wwhat, String ip, int tcpPort, int sendMoth, ZK zk,String deviceId,DevInfo devInfo) {
        super(handler, wwhat, ip, tcpPort, sendMoth, zk);
        this.deviceId = deviceId;
        this.devInfo = devInfo;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        if (recstr != null) {
            // The type field here is one byte, hex characters 10 to 12; a reply too short to hold
            // it compares as an empty string and matches nothing.
            String packetTrue = recstr.length() >= 12 ? recstr.substring(10, 12) : "";
            if (packetTrue.equalsIgnoreCase("84")) {
                // 获取数据段的长度
                int len = frameDataLength(recstr);
                if (len < 0) {
                    return;
                }

                //用这个长度去截取校验和 的值
                int buchang = len * 2; //数据段的长度*2
                // Example: a length field of 0020 gives 32 bytes and buchang 64, so the data spans
                // characters 36 to 100 and the check value spans 100 to 104.
                String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                // The check covers everything from the type field through the end of the data.
                String crcStr = recstr.substring(10, buchang + 36);

                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);

                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                //校验CRC
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    //这里的mingStr已经是16进制
                    String mingStr = recstr.substring(36, buchang + 36);
                    Logg.e(TAG, "mingStr = " + mingStr);

                    byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                    if (tmpKey == null) {
                        return;
                    }

                    // The hex data segment is decoded and passed with its byte count and the same
                    // key that appendPackBody uses.
                    byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
                            BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
                    Logg.e(TAG, "回码: " + BoniApplication.bytesToHexString(d));
                    String resultCode = null;
                    try {
                        // ISO-8859-1 maps each byte to exactly one char, so character positions in
                        // resultCode equal byte offsets in the decrypted data.
                        resultCode = new String(d, "ISO-8859-1");
                        Logg.e(TAG, "回码:" + resultCode);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Thirty-one characters are needed because humidity ends at index 31; a
                    // shorter result is dropped without a message.
                    if (resultCode == null || resultCode.length() < 31) {
                        return;
                    }

                    TempHum th = new TempHum();
                    // Characters 23 to 27 are temperature and 27 to 31 are humidity, both kept as
                    // the raw four-character text.
                    th.temp = resultCode.substring(23,27);
                    th.hum = resultCode.substring(27,31);

                    Message msg = Message.obtain();
                    msg.what = wwhat;
                    msg.obj = th;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dev_info", devInfo);
                    msg.setData(bundle);

                    handler.sendMessage(msg);
                }
            }
        } else {
            // The failure message here carries what 0 only, so the handler cannot tell from arg1
            // which request failed.
            handler.sendEmptyMessage(0);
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
            // Four hex characters give a len from 0 to 65535; a non-hex field throws, is logged
            // and yields -1.
            int len = Integer.parseInt(recstr.substring(32, 36), 16);
            // The data and the four check characters must all fit: a len of 16 needs at least 72
            // characters.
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

        byte[] frontcmd = new byte[]{0x04, (byte) 0xFF, (byte) 0xC0, (byte) 0xA8, 0x01, 0x05, 0x27, 0x66, 0x00, 0x08,
                0x00};

        // For connectType 4098, 0x32 goes to index 10 and seriNum is then copied from index 9, so
        // a two-byte serial replaces the 0x32 and the serial must fit in two slots.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if(!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)){
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }


        }

        String readStr = "IRAA-1234-" + deviceId + "-1234-1200";
        // getBytes() uses the platform default charset, so deviceId characters outside ASCII may
        // encode to more than one byte each.
        byte[] data = readStr.getBytes();

        Logg.e(TAG, "data :" + new String(data));

        // Without a key no packet is built and null is returned.
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return null;
        }

        byte[] enming = zk.encrypt(data, data.length, tmpKey);//加密数据

        // The two-byte length is that of the encrypted payload, cast to short, placed between the
        // header and the data.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);//加密数据的长度
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);//获取完整的信息
        return send_imsi;
    }
}

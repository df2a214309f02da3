/*
 * Asks the device for an ID and passes back the decrypted reply as a hex string. appendPackBody
 * encrypts a one-byte payload with the key from getDamKey and frames it through zk.getSendBytes
 * behind an 11-byte header. onSuccess tells apart two reply types: dc0d is ignored, and dc0b is
 * checked for length and a matching zk.getcrc value, then decrypted. The hex result goes to the
 * handler in obj with what set to wwhat. Other types and bad frames become what 0 with arg1 set to
 * wwhat.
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

/** 内网查询停水阀ID号请求 */
public class InnerWaterQueryIdReq extends SocketRequest {

    public static final String TAG = InnerWaterQueryIdReq.class.getSimpleName();

    public InnerWaterQueryIdReq(Handler handler, int wwhat, String ip, int tcpPort, int sendMoth, ZK zk) {
        super(handler, wwhat, ip, tcpPort, sendMoth, zk);
    }

    @Override
    public void onSuccess(String recstr, String ipStr) {
        Logg.e(TAG, recstr + "----------");
        if (recstr != null) {
            // The type here is two bytes, hex characters 10 to 14; a reply too short for it
            // compares as an empty string and falls to the failure branch.
            String packetTrue = recstr.length() >= 14 ? recstr.substring(10, 14) : "";
            // A dc0d reply sends no message at all, so the handler keeps waiting for a later dc0b
            // reply or gets nothing.
            if (packetTrue.equalsIgnoreCase("dc0d")) {
                // dc0d 包不做处理
            } else if (packetTrue.equalsIgnoreCase("dc0b")) {
                // 获取数据段的长度
                int len = frameDataLength(recstr);
                if (len < 0) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;// 记录是哪个的请求失败了
                    handler.sendMessage(msg);
                    return;
                }
                // 用这个长度去截取校验和 的值
                // 数据段的长度*2
                int buchang = len * 2;
                Logg.d(TAG,"len = " + len);
                // Example: a length field of 0008 gives buchang 16, so the data spans characters
                // 36 to 52 and the check value spans 52 to 56.
                String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                // The check covers the type field through the end of the data, including the
                // length field.
                String crcStr = recstr.substring(10, buchang + 36);

                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);

                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                // 校验CRC
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    // 这里的mingStr已经是16进制
                    String mingStr = recstr.substring(36, buchang + 36);
                    Logg.e(TAG, "mingStr = " + mingStr);

                    // A length field of 0000 leaves mingStr empty; after a matching check value
                    // this still counts as success, sent as a bare what wwhat with a null obj.
                    if (!TextUtils.isEmpty(mingStr)) {
                        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                        if (tmpKey == null) {
                            return;
                        }

                        // The hex data segment is decoded and passed with its byte count and the
                        // same key that appendPackBody uses.
                        byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
                                BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
                        Logg.e(TAG, " bytesToHexString :: " + BoniApplication.bytesToHexString(d));
                        String hexString = BoniApplication.bytesToHexString(d);
                        Message msg = Message.obtain();
                        msg.what = wwhat;
                        // The handler receives the decrypted data as hex text and must parse the
                        // ID from it itself.
                        msg.obj = hexString;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(wwhat);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;// 记录是哪个的请求失败了
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = wwhat;// 记录是哪个的请求失败了
                handler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;// 记录是哪个的请求失败了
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
            // Four hex characters give a len from 0 to 65535; a non-hex field throws, is logged
            // and yields -1.
            int len = Integer.parseInt(recstr.substring(32, 36), 16);
            // The data and the four check characters must be present: a len of 8 needs at least 36
            // + 16 + 4 = 56 characters.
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

        byte[] frontcmd = new byte[]{(byte) 0xCB, 0x0B, 0x0B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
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

        // A single zero byte is sent as the payload; the query carries no parameters.
        byte[] data = new byte[]{0x00};

        // Without a key no packet is built and null is returned.
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return null;
        }

        byte[] enming = zk.encrypt(data, data.length, tmpKey);// 加密数据

        // The length is that of the encrypted bytes, cast to short, not that of the one-byte plain
        // payload.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);// 加密数据的长度
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);// 获取完整的信息
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));

        return send_imsi;
    }

}

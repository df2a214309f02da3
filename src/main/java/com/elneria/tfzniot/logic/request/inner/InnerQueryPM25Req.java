/*
 * Requests the PM2.5 reading and passes the decrypted payload, as a hex string, to a Handler.
 * appendPackBody encrypts a two-byte command, prefixes an 11-byte header and the ciphertext
 * length, and finalises it with zk.getSendBytes. onSuccess accepts only a type "c1" frame with a
 * valid length field and CRC and a non-empty payload. It leaves interpretation of the plain bytes
 * to the handler. Failures use what 0 with arg1 wwhat; success uses what wwhat with the hex text
 * in obj.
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

public class InnerQueryPM25Req extends SocketRequest {

    public static final String TAG = InnerQueryPM25Req.class.getSimpleName();

    public InnerQueryPM25Req(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        super(handler, wwhat, host, sendport, localport, zk);
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        if (recstr != null) {
            // hex frame: type at 10..12, payload length at 32..36, payload from 36, CRC after payload
            int len = frameLength(recstr);
            // Frames rejected by frameLength get an empty type, which fails the check and produces
            // the failure message.
            String packetTrue = len < 0 ? "" : recstr.substring(10, 12);
            if (packetTrue.equalsIgnoreCase("c1")) {
                // Two hex chars per byte. Example: len 8 gives buchang 16, the payload at 36..52
                // and the CRC at 52..56.
                int buchang = len * 2;
                Logg.d(TAG, "len = " + len);
                String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                // The CRC input spans the type byte through the last payload byte.
                String crcStr = recstr.substring(10, buchang + 36);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    String mingStr = recstr.substring(36, buchang + 36);
                    Logg.e(TAG, "mingStr = " + mingStr);
                    // A zero length field passes frameLength but leaves an empty payload, which is
                    // reported as a failure here.
                    if (!TextUtils.isEmpty(mingStr)) {
                        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                        // When the key is null, no message of either kind is posted.
                        if (tmpKey != null) {
                            byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
                                    BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
                            Logg.e(TAG, " bytesToHexString :: " + BoniApplication.bytesToHexString(d));

                            // The handler receives the decrypted bytes as hex text, two chars per
                            // byte, unparsed.
                            String newStr = BoniApplication.bytesToHexString(d);
                            Message msg = Message.obtain();
                            msg.what = wwhat;
                            msg.obj = newStr;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        // what 0 marks failure, and arg1 keeps the request code so the handler can
                        // tell which query failed.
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

    /**
     * Returns the payload byte count taken from hex chars 32..36, or -1 if the string is under 36
     * chars, the field is not hex or is negative, or the string cannot hold the payload plus four
     * CRC chars. Callers rely on a non-negative result to slice safely.
     */
    private static int frameLength(String recstr) {
        if (recstr.length() < 36) {
            return -1;
        }
        int len;
        try {
            len = Integer.parseInt(recstr.substring(32, 36), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
        if (len < 0 || 36 + len * 2 + 4 > recstr.length()) {
            return -1;
        }
        return len;
    }

    @Override
    protected byte[] appendPackBody() {

        // Eleven header bytes; local mode may overwrite bytes 9 and 10.
        byte[] frontcmd = new byte[]{(byte) 0xC0, (byte) 0xA1, (byte) 0xC0, (byte) 0xA8, 0x01, 0x05, 0x27, 0x66, 0x00,
                0x08, (byte) 0x00};
        // in local connection mode, put the info code and serial number into the header
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // The plain command repeats the first two header bytes, 0xC0 0xA1.
        byte[] data = new byte[]{(byte) 0xC0, (byte) 0xA1};
        Logg.e(TAG, "data :" + new String(data));
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        // Unlike the other queries, a missing key reports failure to the handler before returning
        // null, so the caller still hears back.
        if (tmpKey == null) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;
            handler.sendMessage(msg);
            return null;
        } else {

            byte[] enming = zk.encrypt(data, data.length, tmpKey);

            // The length field reflects the ciphertext size, not the two plain bytes.
            byte[] minglen = ZK.shortToBytesG((short) enming.length);
            byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
            byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
            Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));

            return send_imsi;
        }
    }

    /**
     * No-op; replies come through the two-argument overload.
     */
    @Override
    public void onSuccess(String resultStr) {

    }
}

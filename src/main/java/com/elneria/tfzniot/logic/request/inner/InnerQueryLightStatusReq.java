/*
 * Queries the light and temperature/humidity status and hands the decrypted result to
 * BoniApplication for parsing. appendPackBody encrypts a fixed five-byte command behind an 11-byte
 * header and passes it through zk.getSendBytes. onSuccess expects a hex frame of type "c1" with a
 * valid CRC, decrypts its payload and splits the plain text. Results are stored through
 * BoniApplication rather than in the message. Failures post what 0 with arg1 set to wwhat, while
 * success posts an empty message with what wwhat.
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

public class InnerQueryLightStatusReq extends SocketRequest {

    public static final String TAG = InnerQueryLightStatusReq.class.getSimpleName();

    public InnerQueryLightStatusReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        super(handler, wwhat, host, sendport, localport, zk);
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {

        Logg.e(TAG, recstr + "----------");
        if (recstr != null) {
            // hex frame: type at 10..12, payload length at 32..36, payload from 36, CRC after payload
            int len = frameLength(recstr);
            // An invalid frame becomes "", fails the "c1" test and falls through to the failure
            // message.
            String packetTrue = len < 0 ? "" : recstr.substring(10, 12);

            if (packetTrue.equalsIgnoreCase("c1")) {
                // Bytes to hex chars. Example: len 64 gives buchang 128, the payload at 36..164
                // and the CRC at 164..168.
                int buchang = len * 2;
                String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                // The CRC is computed over the type byte through the payload end, i.e., hex chars
                // 10 to buchang+36.
                String crcStr = recstr.substring(10, buchang + 36);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    String mingStr = recstr.substring(36, buchang + 36);
                    Logg.e(TAG, "mingStr = " + mingStr);
                    byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                    // With a null key, nothing is posted, neither success nor failure.
                    if (tmpKey != null) {
                        byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
                        Logg.e(TAG, " bytesToHexString :: " + BoniApplication.bytesToHexString(d));

                        // Offsets below are in hex chars, two per decrypted byte.
                        String newStr = BoniApplication.bytesToHexString(d);
                        int newStrLen = newStr.length();
                        // Needs at least 118 hex chars (59 bytes) so that every slice below is in
                        // range; shorter replies count as failures.
                        if (newStrLen < 118) {
                            Message msg = Message.obtain();
                            // The failure form carries the request code in arg1 so the handler can
                            // tell which query failed.
                            msg.what = 0;
                            msg.arg1 = wwhat;
                            handler.sendMessage(msg);
                            return;
                        }
                        // Hex chars 0..48 (bytes 0..24) and 112..118 (bytes 56..59) are joined
                        // into one 27-byte array for pararLightResultWithdata.
                        String lightInfo = newStr.substring(0, 48);
                        String showType = newStr.substring(112, 118);
                        Logg.e(TAG, lightInfo + "   , " + showType);
                        BoniApplication.getInstance().pararLightResultWithdata(BoniApplication.hexStringToBytes(lightInfo + showType));

                        // Bytes 24..56 in between are passed as a 64-char hex string to
                        // pararTempHumResult.
                        String tempInfo = newStr.substring(48, 112);
                        BoniApplication.getInstance().pararTempHumResult(tempInfo);

                        // Success carries no data; the handler reads the parsed results from
                        // BoniApplication.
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
     * Extracts the payload length from hex chars 32..36. It returns -1 unless the string has at
     * least 36 chars, the field is hex and non-negative, and 36 + 2·len + 4 chars are present.
     * This keeps every later substring in bounds.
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

        // The first two header bytes differ from the sensor queries; the rest match them.
        byte[] frontcmd = new byte[]{(byte) 0xC0, 0x06, (byte) 0xC0, (byte) 0xA8, 0x01, 0x05, 0x27, 0x66, 0x00, 0x08, (byte) 0x00};
        // in local connection mode, put the info code and serial number into the header
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // Fixed five-byte plain command; unlike the sensor queries, it names no device.
        byte[] data = new byte[]{0x15, 0x01, 0x00, 0x00, 0x00};
        Logg.e(TAG, "data :" + new String(data));
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        // A missing key yields null and posts no failure message here.
        if (tmpKey == null) {
            return null;
        } else {

            byte[] enming = zk.encrypt(data, data.length, tmpKey);
            // The ciphertext length is what precedes the encrypted data.
            byte[] minglen = ZK.shortToBytesG((short) enming.length);
            byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

            byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
            Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));

            return send_imsi;
        }

    }

    /**
     * No-op; the two-argument onSuccess handles replies.
     */
    @Override
    public void onSuccess(String resultStr) {

    }

}

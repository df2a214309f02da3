/*
 * Asks the device for its version. appendPackBody encrypts a single byte 1 with the dam key, under
 * a header that gets the connect-type serial patch. onSuccess validates a reply with type code
 * "56" and a CRC, decrypts its payload with the dam key, and posts wwhat with parts of the
 * decrypted hex in arg1 and obj. A missing dam key makes the packet null, and a bad or null reply
 * posts what 0 with arg1 wwhat.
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

public class InnerGetVersionCmdReq extends SocketRequest {
    public static final String TAG = InnerGetVersionCmdReq.class.getSimpleName();

    public InnerGetVersionCmdReq(Handler handler, int wwhat, String sendip, int sendport, int localport, ZK zk) {
        super(handler, wwhat, sendip, sendport, localport, zk);
    }


    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.d(TAG, recstr + "----------");

        if (recstr != null) {
            if (recstr.substring(10, 12).equalsIgnoreCase("56")) {
                // Same frame layout as the key replies: the length is in characters 32–35, the
                // payload starts at 36 and four CRC characters follow it. The CRC is computed over
                // characters 10 up to the payload end.
                int len = Integer.parseInt(recstr.substring(32, 36), 16);
                int buchang = len * 2;
                String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                String crcStr = recstr.substring(10, 36 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));

                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    String mingStr = recstr.substring(36, 36 + buchang);
                    Logg.d(TAG, "mingStr = " + mingStr);
                    byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                    // If the dam key is missing after the CRC check passes, no message of any kind
                    // is posted.
                    if (tmpKey != null) {
                        String hexString = BoniApplication.bytesToHexString(zk.decrypt(
                                BoniApplication.hexStringToBytes(mingStr),
                                BoniApplication.hexStringToBytes(mingStr).length,
                                tmpKey));
                        Logg.d(TAG, "hexString = " + hexString);
                        Message msg = Message.obtain();
                        msg.what = wwhat;
                        // The two hex characters of the second decrypted byte are parsed as
                        // decimal, so "12" gives 12 rather than 18, and a byte with a letter digit
                        // such as "0a" throws NumberFormatException.
                        msg.arg1 = Integer.parseInt(hexString.substring(2, 4));
                        // obj gets the first four decrypted bytes as hex only when at least eight
                        // characters exist; otherwise it stays null.
                        if (hexString.length() >= 8) {
                            msg.obj = hexString.substring(0, 8);
                        }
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
     * Builds a pair of two-byte masks for one channel. Each mask starts at 0xFF and has one
     * two-bit field set. For values 1–4 the field is in the first byte at offset 8 − 2·value, and
     * for 5–8 it is in the second byte at offset 16 − 2·value. result[0] holds the 01 pattern and
     * result[1] holds the 10 pattern; for example, value 1 gives 7F FF and BF FF. Value 0 shifts
     * past the byte and leaves FF FF in both, and values of 9 or more leave both entries null.
     */
    private String[] formatCmd(int value) {
        String[] result = new String[2];
        byte[] state = {(byte) 0xff, (byte) 0xff};
        byte[] inverse = {(byte) 0xff, (byte) 0xff};
        if (value < 5) {
            int offset = 8 - value * 2;
            state[0] |= ((1) << ((offset + 1)));
            state[0] &= (~((1) << (offset)));

            inverse[0] |= ((1) << (offset));
            inverse[0] &= (~((1) << (offset + 1)));
            result[0] = BoniApplication.bytesToHexString(inverse);
            result[1] = BoniApplication.bytesToHexString(state);
        } else if (value < 9) {
            int offset = 16 - value * 2;
            state[1] |= ((1) << ((offset)));
            state[1] &= (~((1) << (offset + 1)));

            inverse[1] |= ((1) << (offset + 1));
            inverse[1] &= (~((1) << (offset)));
            result[0] = BoniApplication.bytesToHexString(state);
            result[1] = BoniApplication.bytesToHexString(inverse);
        }
        return result;
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {0x56, 0x03, (byte) 0xC0, (byte) 0xA8, 0x01, (byte) 0xEB, 0x27,
                0x66, 0x00, 0x08, 0x01};

        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, frontcmd.length - 1, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, frontcmd.length - 2, seriByte.length);
            }
        }
        // The plaintext is just the byte 1; nothing device-specific is sent beyond the header.
        byte[] data = {1};
        byte[] send_imsi;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            send_imsi = null;
        } else {
            byte[] enming = zk.encrypt(data, data.length, tmpKey);
            byte[] minglen = zk.shortToBytesG((short) (enming.length));
            byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
            send_imsi = zk.getSendBytes(dataReady, dataReady.length);
            Logg.d(TAG, "send_imsi = " + BoniApplication.bytesToHexString(send_imsi));
        }
        return send_imsi;
    }

    @Override
    public void onSuccess(String resultStr) {
    }

}

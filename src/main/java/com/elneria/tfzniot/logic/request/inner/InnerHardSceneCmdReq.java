/*
 * Builds a scene-template request whose header depends on the type constant, sends a fixed
 * three-byte plaintext encrypted with the dam key, and reports the reply. If characters 10–13 are
 * "8f00" it posts wwhat; anything else, or null, posts what 0 with arg1 wwhat. The header is
 * patched per type first, then with 0x32 and the serial number for connect type 4098, and there is
 * no packet without a dam key.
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

public class InnerHardSceneCmdReq extends SocketRequest {
    public static final String TAG = InnerHardSceneCmdReq.class.getSimpleName();

    private int type;

    /**
     * Values accepted as type. Only CMD_COUNT and CMD_NUM change the header; CMD_PORT and
     * CMD_CONTENT send the template unchanged.
     */
    public static class Type {
        public static final int CMD_COUNT = 0x1001;
        public static final int CMD_NUM = 0x1002;
        public static final int CMD_PORT = 0x1003;
        public static final int CMD_CONTENT = 0x1004;
    }

    public InnerHardSceneCmdReq(DevInfo info, Handler handler, int wwhat, String sendip, int sendport, int localport, ZK zk, int type) {
        super(handler, wwhat, sendip, sendport, localport, zk);
        this.type = type;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");

        if (recstr != null) {
            // Success needs the four characters "8f00" at positions 10–13, which is wider than the
            // two-character type checks of the other requests, and no CRC is verified.
            if (recstr.substring(10, 14).equalsIgnoreCase("8f00")) {
                Message msg = Message.obtain();
                msg.what = wwhat;
                handler.sendMessage(msg);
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
    protected byte[] appendPackBody() {
        byte[] frontcmd = {(byte) 0xCA, 0x00, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03, 0x00,}; //场景模板
        switch (type) {
            case Type.CMD_COUNT: {
                StringBuffer sb = new StringBuffer();
                // Trace: 262 is hex "106", which is padded on the right to "1060", and reversing
                // the characters gives "0601". Its bytes 06 01 overwrite header indexes 3 and 4.
                // The reversal works on characters, not bytes, so a different count would not just
                // have its bytes swapped.
                String hex = Integer.toHexString(262);
                while (hex.length() < 4) {
                    hex = hex + "0";
                }

                sb.append(hex);
                Logg.d(TAG, "hex : " + sb.toString());

                String hexReverse = sb.reverse().toString();
                Logg.d(TAG, "hex reverse : " + hexReverse);
                byte[] cmdNum = BoniApplication.hexStringToBytes(hexReverse);
                System.arraycopy(cmdNum, 0, frontcmd, 3, cmdNum.length);
            }
            break;
            case Type.CMD_NUM: {
                // CMD_NUM only replaces header index 2, changing it from 0x04 to 0x05.
                byte[] fc = {(byte) 0x5};
                System.arraycopy(fc, 0, frontcmd, 2, fc.length);
            }
            break;
            default:
                break;
        }

        // Runs after the type patch but touches only the last two bytes, so it does not clash with
        // indexes 2–4 written above. A two-byte serial still overwrites the 0x32.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, frontcmd.length - 1, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, frontcmd.length - 2, seriByte.length);
            }
        }

        Logg.d(TAG, "frontcmd = " + BoniApplication.bytesToHexString(frontcmd));
        byte[] data = {1, (byte) 0xff, (byte) 0xff};
        byte[] send_imsi;
        Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));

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

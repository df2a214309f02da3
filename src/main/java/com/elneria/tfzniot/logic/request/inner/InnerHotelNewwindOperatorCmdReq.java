/*
 * Sends a hex-encoded command to a fresh-air module as an encrypted frame and reports whether the
 * device answered with the expected reply type. appendPackBody decodes cmd, encrypts it with the
 * key from getDamKey and frames it behind an 11-byte header and a length field; onSuccess inspects
 * only the reply's type byte.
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
 * 控制新风模块
 */
public class InnerHotelNewwindOperatorCmdReq extends SocketRequest {
    public static final String TAG = InnerHotelNewwindOperatorCmdReq.class.getSimpleName();

    /**
     * Command body as hex text, decoded to bytes before encryption.
     */
    String cmd;
    DevInfo info;

    public InnerHotelNewwindOperatorCmdReq(DevInfo info, Handler handler, int wwhat, String host,
                                           int sendport, int localport, ZK zk, String cmd) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.cmd = cmd;
        this.info = info;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        // Only the byte at characters 10-11 is checked. The reply gets no CRC check and no
        // decryption. A reply shorter than 12 characters is treated as a failure.
        if (recstr != null && recstr.length() >= 12) {
            if (recstr.substring(10, 12).equalsIgnoreCase("6f")) {
                // Success posts wwhat; both failure paths post a bare 0 with no arg1, unlike the
                // status queries in this package that put wwhat in arg1.
                Message msg = Message.obtain();
                msg.what = wwhat;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(0);
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onSuccess(String resultStr) {

    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {
                (byte) 0x01, (byte) 0x02, (byte) 0xc0, (byte) 0xa8, 0x01, (byte) 0xeb,
                (byte) 0x09, (byte) 0x60, 0x00, 0x08, 0x01
        };
        // For connectType 4098 byte 10 becomes 0x32, then a set seriNum is copied from index 9, so
        // a two-byte serial overwrites that 0x32.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        byte[] data = BoniApplication.hexStringToBytes(cmd);
        Logg.e(TAG, "data :" + cmd);
        byte[] send_imsi = null;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            // With no key, null is returned and no frame is built.
            return send_imsi;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        // The length field counts encrypted bytes and is placed between the header and the
        // ciphertext by byteMerger3.
        byte[] minglen = zk.shortToBytesG((short) (enming.length));
        byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
        send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        return send_imsi;
    }
}

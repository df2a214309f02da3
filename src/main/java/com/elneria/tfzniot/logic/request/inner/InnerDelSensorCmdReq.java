/*
 * Builds and reads one exchange with the gateway: appendPackBody encrypts a text command naming
 * the sensor's deviceCode with the gateway key and frames it, and onSuccess checks the reply's
 * type byte and hands back the same DevInfo that was given.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Bundle;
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
 * Asks the gateway to forget a learned wireless sensor. On a "6f" reply the handler gets wwhat with
 * the DevInfo under "dev_info"; anything else is what 0 with arg1 = wwhat.
 */
// Wire: front 01 0B C0 A8 01 EB 09 60 00 08 01 (as the gas command), plaintext "IRDE-1234-<deviceCode>-1234-0000", reply type 6f.
public class InnerDelSensorCmdReq extends SocketRequest {
    public static final String TAG = InnerDelSensorCmdReq.class.getSimpleName();

    /**
     * Used only to read deviceCode for the body and to return in the success message.
     */
    private final DevInfo info;

    public InnerDelSensorCmdReq(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.info = info;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        Message msg = Message.obtain();
        // Sixth reply byte, hex characters 10 and 11; the length check keeps substring from
        // throwing on a short reply.
        if (recstr != null && recstr.length() >= 12 && recstr.substring(10, 12).equalsIgnoreCase("6f")) {
            Bundle data = new Bundle();
            data.putSerializable("dev_info", info);
            msg.what = wwhat;
            msg.setData(data);
        } else {
            msg.what = 0;
            msg.arg1 = wwhat;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(String resultStr) {
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {0x01, 0x0B, (byte) 0xC0, (byte) 0xA8, 0x01, (byte) 0xEB, 0x09, 0x60, 0x00, 0x08, 0x01};
        // With connectType 4098, byte 10 becomes 0x32 before the serial is copied in from byte 9,
        // so overlapping serial bytes win.
        if (Constants.getInstance().connectType == 4098) {
            frontcmd[10] = 0x32;
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // getBytes uses the platform default charset; a null deviceCode would be sent as the text
        // "null".
        byte[] data = ("IRDE-1234-" + info.deviceCode + "-1234-0000").getBytes();
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        // No body is built without the gateway key.
        if (tmpKey == null) {
            return null;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        byte[] dataReady = ZK.byteMerger3(frontcmd, ZK.shortToBytesG((short) enming.length), enming);
        return zk.getSendBytes(dataReady, dataReady.length);
    }
}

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
 * Sends a command to a wireless door lock: cmdType "01" opens it, "06" binds it. On an "81" reply
 * the handler gets wwhat with msg.obj = the DevInfo; anything else is what 0 with arg1 = wwhat.
 */
// Wire: front 01 02 00 00 05 FF 25 80 00 08 01 (as the lock's learn read), plaintext 02 <deviceId, 3 bytes> <cmdType> 00 FF, reply type 81.
public class InnerWifiLockCmdReq extends SocketRequest {
    public static final String TAG = InnerWifiLockCmdReq.class.getSimpleName();

    private final DevInfo info;
    private final String deviceId;
    private final String cmdType;

    public InnerWifiLockCmdReq(DevInfo info, Handler handler, int wwhat, String host, int sendport, int localport, ZK zk,
                               String deviceId, String cmdType) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.info = info;
        this.deviceId = deviceId;
        this.cmdType = cmdType;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        Message msg = Message.obtain();
        if (recstr != null && recstr.length() >= 12 && recstr.substring(10, 12).equalsIgnoreCase("81")) {
            msg.what = wwhat;
            msg.obj = info;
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
        byte[] frontcmd = {0x01, 0x02, 0x00, 0x00, 0x05, (byte) 0xFF, 0x25, (byte) 0x80, 0x00, 0x08, 0x01};
        if (Constants.getInstance().connectType == 4098) {
            frontcmd[10] = 0x32;
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // deviceId is the 6 hex digits the lock reported when it was learned.
        byte[] data = BoniApplication.hexStringToBytes("02" + deviceId + cmdType + "00ff");
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return null;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        byte[] dataReady = ZK.byteMerger3(frontcmd, ZK.shortToBytesG((short) enming.length), enming);
        return zk.getSendBytes(dataReady, dataReady.length);
    }
}

/*
 * Sends an encrypted IRCC command for one device and reports the reply to the handler. A reply
 * whose characters 10–11 are "6f" posts a message with what = wwhat, while a null or any other
 * reply posts empty message 0. The header gets the serial-number patch for connect type 4098, and
 * the body is encrypted with the application's dam key, so the packet is null when there is no dam
 * key.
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

public class InnerGasOperatorCmdReq extends SocketRequest {
    public static final String TAG = InnerGasOperatorCmdReq.class.getSimpleName();

    DevInfo info;
    String deviceId;

    public InnerGasOperatorCmdReq(DevInfo info, Handler handler, int wwhat, String sendip, int sendport, int localport, ZK zk, String deviceId) {
        super(handler, wwhat, sendip, sendport, localport, zk);
        this.deviceId = deviceId;
        this.info = info;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        if (recstr != null) {
            // Characters 10–11 of the hex reply are compared ignoring case, and a reply shorter
            // than 12 characters throws here. Unlike the key and version requests, the failure
            // message carries no arg1.
            if (recstr.substring(10, 12).equalsIgnoreCase("6f")) {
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
    protected byte[] appendPackBody() {
        byte[] frontcmd = {0x01, 0x0B, (byte) 0xC0, (byte) 0xA8, 0x01, (byte) 0xEB, 0x09, 0x60, 0x00, 0x08, 0x01};
        // Same order as the other inner requests: 0x32 goes into the last byte before the serial
        // number is written, so a two-byte serial overwrites it.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, frontcmd.length - 1, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, frontcmd.length - 2, seriByte.length);
            }
        }
        // The body is fixed text apart from deviceId: IRCC-1234-<deviceId>-1234-1200 before
        // encryption.
        String readStr = "IRCC-1234-" + this.deviceId + "-1234-1200";
        byte[] data = readStr.getBytes();
        Logg.e(TAG, "data :" + new String(data));
        byte[] send_imsi;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            send_imsi = null;
        } else {
            byte[] enming = this.zk.encrypt(data, data.length, tmpKey);
            byte[] minglen = this.zk.shortToBytesG((short) (enming.length));
            byte[] dataReady = this.zk.byteMerger3(frontcmd, minglen, enming);
            send_imsi = this.zk.getSendBytes(dataReady, dataReady.length);
        }
        return send_imsi;
    }

    @Override
    public void onSuccess(String resultStr) {
    }

}

/*
 * Second step of getting the device decryption key. It sends the current time plus a fixed suffix,
 * encrypted with BoniApplication.key. A reply that passes the type and CRC checks is decrypted
 * with that same key, and the result is installed as the dam key. Because it reads
 * BoniApplication.key, it depends on something, such as step 1's appendPackBody, having set that
 * key first.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.ZK;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InnerGetDamKeyStep2Req extends SocketRequest {
    public static final String TAG = InnerGetDamKeyStep2Req.class.getSimpleName();

    public InnerGetDamKeyStep2Req(Handler handler, int wwhat, String sendip, int sendport, int localport, ZK zk) {
        super(handler, wwhat, sendip, sendport, localport, zk);
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        if (recstr != null) {
            if (recstr.substring(10, 12).equalsIgnoreCase("8f")) {
                int len = Integer.parseInt(recstr.substring(32, 36), 16);
                int buchang = len * 2;
                String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                String crcStr = recstr.substring(10, 36 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte,
                        crcByte.length));
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    // Payload characters 36 up to 36 + 2×length hold the encrypted new key.
                    // Decrypting them with the step-1 key and passing the result to setDamKey
                    // replaces the key that later command requests encrypt with, and only after
                    // that is wwhat posted.
                    String mingStr = recstr.substring(36, 36 + buchang);
                    byte[] decrypted = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
                            BoniApplication.hexStringToBytes(mingStr).length, BoniApplication.getInstance().key);
                    BoniApplication.getInstance().setDamKey(decrypted);
                    handler.sendEmptyMessage(wwhat);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.what = 0;
                // A CRC mismatch and a wrong type code both leave the current dam key untouched
                // and report what 0 with arg1 wwhat.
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
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDateTime = new Date(System.currentTimeMillis());

        String strTime = formatter.format(curDateTime);
        // The 14-digit yyyyMMddHHmmss time plus the 12-digit suffix gives a 26-digit string, which
        // is passed to hexStringToBytes.
        strTime = strTime + "000000015180";
        byte[] soming = BoniApplication.hexStringToBytes(strTime);

        // This header differs from the step-1 header only in its second byte, 0xFD instead of
        // 0xFE, and it gets no connect-type patching.
        byte[] frontcmdFD = {0x01, (byte) 0xfd, 0x00, 0x00, 0x05, (byte) 0xff,
                (byte) 0x96, 0x00, 0x00, 0x08, 0x00};

        byte[] enming;
        enming = this.zk.encrypt(soming, soming.length, BoniApplication.getInstance().key);

        byte[] minglen = this.zk.shortToBytesG((short) (enming.length));

        byte[] dataReady = this.zk.byteMerger3(frontcmdFD, minglen, enming);

        byte[] send_imsi = this.zk.getSendBytes(dataReady, dataReady.length);
        Logg.e("FC main:", BoniApplication.bytesToHexString(send_imsi));
        return send_imsi;
    }

    @Override
    public void onSuccess(String resultStr) {
    }

}

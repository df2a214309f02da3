/*
 * First step of getting the device decryption key. appendPackBody installs the supplied hex key as
 * both BoniApplication.key and the dam key, then sends the current time encrypted with that key.
 * onSuccess checks the reply's type code and CRC, then posts wwhat on success or a message with
 * what 0 and arg1 wwhat on any failure; it does not use the reply payload. InnerGetDamKeyStep2Req
 * encrypts and decrypts with the BoniApplication.key set here.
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

/**
 * 获得设备的解密钥匙的第一步
 */
public class InnerGetDamKeyStep1Req extends SocketRequest {
    public static final String TAG = InnerGetDamKeyStep1Req.class.getSimpleName();

    private String hexStringDFKey;

    public InnerGetDamKeyStep1Req(Handler handler, int wwhat, String sendip, int sendport, int localport, ZK zk, String hexStringDFKey) {
        super(handler, wwhat, sendip, sendport, localport, zk);
        this.hexStringDFKey = hexStringDFKey;

    }


    @Override
    public void onSuccess(String recstr, String hostIP) {
        if (recstr != null) {
            if (recstr.substring(10, 12).equalsIgnoreCase("8f")) {
                // Reply layout in hex characters: 32–35 hold the payload length in bytes, the
                // payload starts at 36, and four CRC characters follow it. The CRC is recomputed
                // over characters 10 up to the payload end. Example: a length field of 0010 means
                // 16 bytes, so the payload is 36–67, the CRC is 68–71 and the CRC input is 29
                // bytes.
                int len = Integer.parseInt(recstr.substring(32, 36), 16);
                int buchang = len * 2;
                String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
                String crcStr = recstr.substring(10, 36 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    handler.sendEmptyMessage(wwhat);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    // arg1 carries wwhat so that a handler receiving what 0 can tell which request
                    // failed.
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

    @Override
    protected byte[] appendPackBody() {
        //获取密钥
        byte[] keytmp = ZK.hexStringToBytes(this.hexStringDFKey);
        BoniApplication.getInstance().key = keytmp;
        // Setting the dam key here means requests that check getDamKey can encrypt even before
        // step 2 replaces the key.
        BoniApplication.getInstance().setDamKey(BoniApplication.getInstance().key);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDateTime = new Date(System.currentTimeMillis());

        String strTime = formatter.format(curDateTime);
        byte[] soming = BoniApplication.hexStringToBytes(strTime);


        byte[] frontcmd = {0x01, (byte) 0xfe, 0x00, 0x00, 0x05, (byte) 0xff,
                (byte) 0x96, 0x00, 0x00, 0x08, 0x00};

        byte[] enming;
        enming = this.zk.encrypt(soming, soming.length, BoniApplication.getInstance().key);

        byte[] minglen = this.zk.shortToBytesG((short) (enming.length));

        byte[] dataReady = this.zk.byteMerger3(frontcmd, minglen, enming);

        byte[] send_imsi = this.zk.getSendBytes(dataReady, dataReady.length);

        Logg.e("send_imsi :", BoniApplication.bytesToHexString(send_imsi));

        return send_imsi;
    }

    @Override
    public void onSuccess(String resultStr) {
    }

}

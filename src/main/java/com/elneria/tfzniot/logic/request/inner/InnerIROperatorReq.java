/*
 * Sends an infrared action to a device: the function's stored value and a device code are packed
 * into a small body, encrypted with the key from getDamKey and framed behind an 11-byte header and
 * a length field. The reply's content is not examined; any reply posts wwhat to the handler.
 * longToByte packs the stored value least significant byte first.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.FuncInfo;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

/**
 * 红外操作：上传功能存储值及设备编码
 */
public class InnerIROperatorReq extends SocketRequest {
    public static final String TAG = InnerIROperatorReq.class.getSimpleName();

    FuncInfo func;
    DevInfo devZJT;

    public InnerIROperatorReq(Handler handler, int wwhat, String host, int sendport, int localport,
                              ZK zk, FuncInfo func, DevInfo devZJT) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.func = func;
        this.devZJT = devZJT;
    }

    @Override
    public void onSuccess(String resultStr) {

    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        // Any reply counts as success; nothing is checked or decrypted.
        handler.sendEmptyMessage(wwhat);
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {(byte) 0xec, 0x1c, 0x00, 0x00,
                0x05, 0x00, (byte) 0x96, 0x00, 0x00, 0x08, 0x00};
        // 远程
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // Fallback 15-byte code used when devZJT is null or has no deviceCode.
        byte[] temp = {0x30, 0x30, 0x30, 0x2e, 0x30, 0x30, 0x30, 0x2e,
                0x30, 0x30, 0x30, 0x2e, 0x30, 0x30, 0x30};
        if (devZJT != null && !StringUtils.isEmpty(devZJT.deviceCode)) {
            temp = devZJT.deviceCode.getBytes();
        }

        byte[] baseData = {0x07, 0x00, 0x00, 0x00, 0x01};
        byte[] data = new byte[baseData.length + temp.length];
        System.arraycopy(baseData, 0, data, 0, baseData.length);
        // funcStorageVal is read as hex, and the round trip through a decimal string keeps that
        // value; hex values above 7FFFFFFF make Integer.valueOf throw NumberFormatException.
        byte[] tempData = longToByte(Long.parseLong(Integer.valueOf(func
                .funcStorageVal, 16).toString()));
        Logg.e(TAG, "tempData :" + BoniApplication.bytesToHexString(tempData));
        // The four bytes land in data[1..4], overwriting all of baseData except the leading 0x07.
        // Example: funcStorageVal 1A2B is 6699, giving 2B 1A 00 00, so data starts 07 2B 1A 00 00
        // followed by the code bytes.
        System.arraycopy(tempData, 0, data, 1, tempData.length);
        System.arraycopy(temp, 0, data, baseData.length, temp.length);
        Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));
        Logg.e(TAG, "data[4] :" + data[4]);
        byte[] send_imsi = null;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return send_imsi;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        byte[] minglen = zk.shortToBytesG((short) (enming.length));
        byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
        send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e("send_imsi", BoniApplication.bytesToHexString(send_imsi));
        return send_imsi;
    }

    /**
     * Least significant byte first; bits above the lowest 32 are dropped. Example: 0x12345678
     * gives 78 56 34 12.
     */
    public static byte[] longToByte(long number) {
        long temp = number;
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = new Long(temp & 0xff).byteValue();
            // 将最低位保存在最低位
            temp = temp >> 8;
            // 向右移8位
        }
        return b;
    }

    /**
     * Two bytes, most significant first; higher bits are dropped. Example: 0x1234 gives 12 34.
     */
    public static byte[] longToByte2(long number) {
        long temp = number;
        byte[] b = new byte[2];
        for (int i = b.length - 1; i > -1; i--) {
            b[i] = new Long(temp & 0xff).byteValue();
            // 将最低位保存在末位
            temp = temp >> 8;
            // 向右移8位
        }
        return b;
    }
}

/*
 * Sends an IP address to the device inside an encrypted, framed packet. appendPackBody overlays
 * byteIp on a 16-byte payload template and encrypts and frames it like the other inner requests.
 * onSuccess does not parse the reply: any non-null reply counts as success, and null is reported
 * as what 0 with arg1 set to wwhat.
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

/** 内网设置DNS请求 */
public class InnerSettingDNSReq extends SocketRequest {


    public InnerSettingDNSReq(Handler handler, int wwhat, String ip, int tcpPort, int sendMoth, ZK zk, byte[] byteIp) {
        super(handler, wwhat, ip, tcpPort, sendMoth, zk);
        this.byteIp = byteIp;
    }

    public static final String TAG = InnerSettingDNSReq.class.getSimpleName();
    /**
     * Copied over the start of the payload template, so it must be at most 16 bytes long.
     */
    private byte[] byteIp;

    @Override
    public void onSuccess(String recstr, String ipStr) {
        Logg.e(TAG, recstr + "----------");
        if (recstr != null) {
            handler.sendEmptyMessage(wwhat);
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;// 记录是哪个的请求失败了
            handler.sendMessage(msg);

        }

    }

    /**
     * The body is empty, so anything delivered through the one-argument callback is ignored.
     */
    @Override
    public void onSuccess(String resultStr) {

    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = new byte[]{0x64, 0x05, 0x72, 0x37, 0x37, (byte) 0xbf, 0x27, 0x66, 0x00, 0x08,
                0x00};

        // For connectType 4098, 0x32 goes to index 10 and seriNum is then copied from index 9, so
        // a two-byte serial replaces the 0x32.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if(!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)){
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }

        byte[] data = new byte[]{0x01, 0x01, 0x01, 0x02, 0x10, 0x0D, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        // Only the first byteIp.length bytes are replaced; for a 4-byte address, indexes 4 to 15
        // keep their template values.
        System.arraycopy(byteIp, 0, data, 0, byteIp.length);

        Logg.e(TAG, "data :" + new String(data));

        // Without a key no packet is built and null is returned.
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if(tmpKey == null){
            return null;
        }

        byte[] enming = zk.encrypt(data, data.length, tmpKey);//加密数据

        // The length is that of the encrypted payload, cast to short, placed between the header
        // and the data.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);//加密数据的长度
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);//获取完整的信息
        Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));

        return send_imsi;
    }

}

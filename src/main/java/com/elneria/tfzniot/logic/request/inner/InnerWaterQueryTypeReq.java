package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

/**
 * 内网查询水电表类型表请求. The reply is handled as in InnerWaterQueryIdReq: msg.obj = the table as
 * hex, or no obj when the gateway has none yet (the caller then builds a fresh one).
 */
// Wire, the CB 0B family (reply dc0b): front CB 0B <sub> 00 00 00 00 00 00 00 00, sub 0A query type table (plaintext 00),
// 0B query id table (InnerWaterQueryIdReq), 0C write type table, 0D write id table (plaintext = the table).
public class InnerWaterQueryTypeReq extends InnerWaterQueryIdReq {

    private final byte sub;
    private final byte[] data;

    public InnerWaterQueryTypeReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        this(handler, wwhat, host, sendport, localport, zk, (byte) 0x0A, new byte[]{0x00});
    }

    /** For the write requests of the same family. */
    protected InnerWaterQueryTypeReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk,
                                     byte sub, byte[] data) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.sub = sub;
        this.data = data;
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {(byte) 0xCB, 0x0B, sub, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        if (Constants.getInstance().connectType == 4098) {
            frontcmd[10] = 0x32;
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return null;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        byte[] dataReady = ZK.byteMerger3(frontcmd, ZK.shortToBytesG((short) enming.length), enming);
        return zk.getSendBytes(dataReady, dataReady.length);
    }
}

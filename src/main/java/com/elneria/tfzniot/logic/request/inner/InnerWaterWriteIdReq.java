package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;

import com.elneria.tfzniot.utils.ZK;

/** 内网写水电表ID表请求: a dc0b reply sends wwhat. */
// Wire: front CB 0B 0D 00.., plaintext = the 256-byte id table, reply dc0b (see InnerWaterQueryTypeReq).
public class InnerWaterWriteIdReq extends InnerWaterQueryTypeReq {

    public InnerWaterWriteIdReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, byte[] table) {
        super(handler, wwhat, host, sendport, localport, zk, (byte) 0x0D, table);
    }
}

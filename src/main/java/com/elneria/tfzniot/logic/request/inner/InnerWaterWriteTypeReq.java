package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;

import com.elneria.tfzniot.utils.ZK;

/** 内网写水电表类型表请求: a dc0b reply sends wwhat. */
// Wire: front CB 0B 0C 00.., plaintext = the 36-byte type table, reply dc0b (see InnerWaterQueryTypeReq).
public class InnerWaterWriteTypeReq extends InnerWaterQueryTypeReq {

    public InnerWaterWriteTypeReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, byte[] table) {
        super(handler, wwhat, host, sendport, localport, zk, (byte) 0x0C, table);
    }
}

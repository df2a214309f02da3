package com.elneria.tfzniot.logic.request.inner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.ZK;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LAN discovery, the request form of BoniApplication.bcQuery: an F9 broadcast whose reply (byte 5
 * "aa") carries the gateway's fixed key. On success the handler gets wwhat with the derived key hex
 * under Constants.DEFAULT_KEY (the caller stores it), and the replying address becomes the
 * application's host. Any failure is what 0 with arg1 = wwhat.
 */
public class BCQueryReq extends SocketRequest {
    public static final String TAG = BCQueryReq.class.getSimpleName();

    private static final byte[] ZERO_KEY = new byte[16];

    /** Minute and second bytes of the request time, plus 51; set when the frame is built. */
    private long tMinute;
    private long tSecond;

    public BCQueryReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        super(handler, wwhat, host, sendport, localport, zk);
    }

    @Override
    public void onSuccess(String resultStr) {
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        byte[] key = recstr == null ? null : gatewayKey(recstr);
        if (key == null) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;
            handler.sendMessage(msg);
            return;
        }
        if (hostIP != null) {
            BoniApplication.getInstance().host = hostIP;
        }
        Bundle data = new Bundle();
        data.putString(Constants.getInstance().DEFAULT_KEY, BoniApplication.bytesToHexString(zk.setkey(key)));
        Message msg = Message.obtain();
        msg.what = wwhat;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Checks an "aa" reply's length and CRC, decrypts its 16 bytes with the zero key and undoes
     * the time offsets on the four little-endian words. Returns null for any other reply.
     */
    byte[] gatewayKey(String recstr) {
        if (recstr.length() < 36 || !recstr.substring(10, 12).equalsIgnoreCase("aa")) {
            return null;
        }
        int len;
        try {
            len = Integer.parseInt(recstr.substring(32, 36), 16) * 2;
        } catch (NumberFormatException e) {
            return null;
        }
        if (recstr.length() < 36 + len + 4) {
            return null;
        }
        byte[] crcByte = BoniApplication.hexStringToBytes(recstr.substring(10, 36 + len));
        String crcCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
        if (len == 0 || !recstr.substring(36 + len, 40 + len).equalsIgnoreCase(crcCheck)) {
            return null;
        }
        byte[] enc = BoniApplication.hexStringToBytes(recstr.substring(36, 36 + len));
        byte[] plain = zk.decrypt(enc, enc.length, ZERO_KEY);
        if (plain == null || plain.length < 16) {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(plain, 0, 16).order(ByteOrder.LITTLE_ENDIAN);
        long[] k = new long[4];
        for (int i = 0; i < 4; i++) {
            k[i] = in.getInt() & 0xFFFFFFFFL;
        }
        k[0] -= tMinute * tSecond;
        k[1] -= tMinute + tSecond;
        k[2] -= tMinute + 1979L;
        k[3] -= tSecond + 809L;
        ByteBuffer out = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 4; i++) {
            out.putInt((int) k[i]);
        }
        return out.array();
    }

    @Override
    protected byte[] appendPackBody() {
        // The time goes as BCD: "20240102030405" becomes 20 24 01 02 03 04 05.
        byte[] time = BoniApplication.hexStringToBytes(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        tMinute = time[5] + 51;
        tSecond = time[6] + 51;
        byte[] frontcmd = {(byte) 0xF9, (byte) 0xF9, 0x00, 0x00, 0x05, (byte) 0xFF, (byte) 0x96, 0x00, 0x00, 0x08, 0x00};
        byte[] enming = zk.encrypt(time, time.length, ZERO_KEY);
        byte[] dataReady = ZK.byteMerger3(frontcmd, ZK.shortToBytesG((short) enming.length), enming);
        byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        Logg.e(TAG, "广播 send_imsi " + BoniApplication.bytesToHexString(send_imsi));
        return send_imsi;
    }
}

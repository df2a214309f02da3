/*
 * Builds and reads one exchange with the gateway: appendPackBody encrypts a seven-byte set command
 * with the gateway key and frames it behind the fixed header, and onSuccess turns the reply's type
 * byte into a handler message. Its fields are fixed at construction, so each instance sends one
 * command.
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

/**
 * Sets one value of a central air-conditioner unit, the write twin of InnerQueryCACReq. A "81"
 * reply sends wwhat; anything else is what 0 with arg1 = wwhat.
 */
// Wire: front 01 02 00 00 05 FF 25 80 00 08 00 (as InnerQueryCACReq), plaintext 00 06 <outer> <inner> <cmdPosition> <cmd> <sum mod 256>, reply type 81.
public class InnerCACMD extends SocketRequest {
    public static final String TAG = InnerCACMD.class.getSimpleName();

    private final String innerAdress;
    private final String outerAdress;
    private final int cmdPosition;
    private final String cmd;

    /** Addresses are decimal strings; cmd is one byte as hex text. */
    public InnerCACMD(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk,
                      String innerAdress, String outerAdress, int cmdPosition, String cmd) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.innerAdress = innerAdress;
        this.outerAdress = outerAdress;
        this.cmdPosition = cmdPosition;
        this.cmd = cmd;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        Message msg = Message.obtain();
        // The type byte is the sixth byte of the reply, hex characters 10 and 11; the length check
        // keeps substring from throwing on a short or empty reply.
        if (recstr != null && recstr.length() >= 12 && recstr.substring(10, 12).equalsIgnoreCase("81")) {
            msg.what = wwhat;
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
        byte[] frontcmd = {0x01, 0x02, 0x00, 0x00, 0x05, (byte) 0xFF, 0x25, (byte) 0x80, 0x00, 0x08, 0x00};
        // With connectType 4098, byte 10 becomes 0x32, then the serial's bytes are copied in from
        // byte 9, so they overwrite anything they overlap.
        if (Constants.getInstance().connectType == 4098) {
            frontcmd[10] = 0x32;
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] serial = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(serial, 0, frontcmd, 9, serial.length);
            }
        }
        // Addresses are parsed as decimal and cmd as hex, then cast to bytes, so values above 255
        // keep only their low byte and non-numeric text throws NumberFormatException.
        byte[] data = {0x00, 0x06, (byte) Integer.parseInt(outerAdress), (byte) Integer.parseInt(innerAdress),
                (byte) cmdPosition, (byte) Integer.parseInt(cmd, 16), 0x00};
        // Checksum example: outer 1, inner 2, position 3, cmd "1A" gives 0+6+1+2+3+26 = 38, so the
        // last byte is 0x26.
        for (int i = 0; i < 6; i++) {
            data[6] += data[i]; // the byte sum wraps mod 256, as InnerQueryCACReq.makeChecksum
        }
        byte[] key = BoniApplication.getInstance().getDamKey();
        // Without the gateway key no body is built.
        if (key == null) {
            return null;
        }
        byte[] enming = zk.encrypt(data, data.length, key);
        // The ciphertext's length sits between the header and the ciphertext as the two bytes from
        // ZK.shortToBytesG.
        byte[] dataReady = ZK.byteMerger3(frontcmd, ZK.shortToBytesG((short) enming.length), enming);
        return zk.getSendBytes(dataReady, dataReady.length);
    }
}

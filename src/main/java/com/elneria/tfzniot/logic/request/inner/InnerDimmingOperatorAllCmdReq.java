/*
 * Builds and sends an encrypted command that carries a list of dimming values for one device, and
 * only logs the reply. appendPackBody starts from an 11-byte header and can patch it with the
 * target IP and the serial number. It then builds a text body naming the device and the
 * space-joined values, encrypts it with the application's dam key, prefixes the ciphertext length
 * and wraps the result with zk.getSendBytes. If BoniApplication has no dam key, the packet is
 * null.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

public class InnerDimmingOperatorAllCmdReq extends SocketRequest {
    public static final String TAG = InnerDimmingOperatorAllCmdReq.class.getSimpleName();

    String deviceId;
    String value[];
    String ip;

    public InnerDimmingOperatorAllCmdReq(Handler handler, int wwhat, String sendip, int sendport, int localport, ZK zk, String deviceId, String[] value, String ip) {
        super(handler, wwhat, sendip, sendport, localport, zk);
        this.deviceId = deviceId;
        this.value = value;
        this.ip = ip;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
    }

    /**
     * Packs eight values into two bytes, two bits per value, starting from 0xFF. Values 1–4 fill
     * state[0] from the high pair down (offsets 6, 4, 2, 0), and values 5–8 fill state[1] the same
     * way. "0" gives the pair 10, "1" gives 01 and any other number leaves 11. Example: 1,0,2,1
     * gives 01 10 11 01 = 0x6D. Fewer than eight entries, or an entry that does not parse, throws.
     */
    private String formatAllCmd(String[] value) {
        byte[] state = {(byte) 0xff, (byte) 0xff};
        for (int i = 1; i < 9; i++) {
            if (i < 5) {
                int offset = 8 - i * 2;
                int temp = Integer.parseInt(value[i - 1]);
                switch (temp) {
                    case 0:
                        state[0] |= ((1) << ((offset + 1)));
                        state[0] &= (~((1) << (offset)));
                        break;
                    case 1:
                        state[0] |= ((1) << (offset));
                        state[0] &= (~((1) << (offset + 1)));
                        break;
                }
            } else if (i < 9) {
                int offset = 16 - i * 2;
                int temp = Integer.parseInt(value[i - 1]);
                switch (temp) {
                    case 0:
                        state[1] |= ((1) << ((offset + 1)));
                        state[1] &= (~((1) << (offset)));
                        break;
                    case 1:
                        state[1] |= ((1) << (offset));
                        state[1] &= (~((1) << (offset + 1)));
                        break;
                }
            }
        }
        return BoniApplication.bytesToHexString(state);
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {0x04, 0x03, (byte) 0xC0, (byte) 0xA8, 0x01, (byte) 0xEB, 0x27, 0x66, 0x00, 0x08, 0x01};
        // A non-empty ip is read as hex and overwrites the header from index 2 onward, so it must
        // decode to at most nine bytes to fit the 11-byte array.
        if (!StringUtils.isEmpty(ip)) {
            byte[] ipByte = BoniApplication.hexStringToBytes(ip);
            System.arraycopy(ipByte, 0, frontcmd, 2, ipByte.length);
        }
        // For connect type 4098, 0x32 is written to the last header byte first and the serial
        // number is written from the second-to-last byte after it. A two-byte serial therefore
        // overwrites the 0x32, and anything longer overflows the array.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, frontcmd.length - 1, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, frontcmd.length - 2, seriByte.length);
            }
        }
        String readStr = "SPSI-1234-" + this.deviceId + "-1234-";
        StringBuffer sb = new StringBuffer();
        try {
            // If value is null the loop throws and the empty catch swallows it, so the body ends
            // at "0000-".
            for (String dimm : value) {
                sb.append(dimm + " ");
            }
            // Drops the trailing space. A single empty value leaves a lone space, because the
            // length is then exactly 1.
            if (sb.length() > 1) {
                sb.delete(sb.length() - 1, sb.length());
            }

        } catch (Exception e) {
        }
        Logg.e(TAG, sb.toString());
        // Example: value {"1","0"} gives the body SPSI-1234-<deviceId>-1234-0000-1 0.
        readStr = readStr + "0000-" + sb.toString();
        byte[] data = readStr.getBytes();
        byte[] send_imsi;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        // Without a dam key nothing is encrypted and the method returns null.
        if (tmpKey == null) {
            send_imsi = null;
        } else {
            Logg.e(TAG, "data :" + new String(data));
            byte[] enming = this.zk.encrypt(data, data.length, tmpKey);
            byte[] minglen = this.zk.shortToBytesG((short) (enming.length));
            // The frame order is header, then the two-byte ciphertext length from shortToBytesG,
            // then the ciphertext; getSendBytes wraps the merged array.
            byte[] dataReady = this.zk.byteMerger3(frontcmd, minglen, enming);
            send_imsi = this.zk.getSendBytes(dataReady, dataReady.length);
        }
        return send_imsi;
    }

    @Override
    public void onSuccess(String resultStr) {
    }

}

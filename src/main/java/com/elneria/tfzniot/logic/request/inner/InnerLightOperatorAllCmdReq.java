/*
 * Switches all eight light channels of a controller in one encrypted request and feeds the
 * decrypted reply to the application's light-state parser. formatAllCmd turns the eight
 * per-channel values into two hex-encoded bytes, appendPackBody appends them to a text body naming
 * deviceId and frames it behind an 11-byte header and a length field, and onSuccess checks type,
 * length and CRC before decryption. Success posts wwhat after pararLightResultWithdata has run;
 * failures post what 0 with wwhat in arg1.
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
 * 控制全部灯路的开关
 */
public class InnerLightOperatorAllCmdReq extends SocketRequest {
    public static final String TAG = InnerLightOperatorAllCmdReq.class.getSimpleName();

    String deviceId;
    /**
     * Per-channel states as integer strings; formatAllCmd reads the first eight, so a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    String[] value;
    String ip;

    public InnerLightOperatorAllCmdReq(Handler handler, int wwhat, String host, int sendport,
                                       int localport, ZK zk, String deviceId, String[]
                                               value, String ip) {
        super(handler, wwhat, host, sendport, localport, zk);
        this.deviceId = deviceId;
        this.value = value;
        this.ip = ip;

    }

    @Override
    public void onSuccess(String resultStr) {

    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        Logg.e(TAG, recstr + "----------");
        if (recstr != null && recstr.length() >= 32 + 4) {
            String packetTrue = recstr.substring(10, 12);

            if (!packetTrue.equalsIgnoreCase("83") && !packetTrue.equalsIgnoreCase("85")) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = wwhat;
                handler.sendMessage(msg);
            } else {
                // Example: length field 0020 means 32 bytes, so the payload is 36-99, the CRC
                // 100-103, and at least 104 characters are needed.
                int len = Integer.parseInt(recstr.substring(32, 32 + 4), 16);
                int buchang = len * 2;
                if (recstr.length() < 32 + 4 + buchang + 4) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                    return;
                }
                String crcValue = recstr.substring(32 + 4 + buchang, 32 + 4 + buchang + 4);
                String crcStr = recstr.substring(10, 32 + 4 + buchang);
                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte,
                        crcByte.length));
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {

                    String mingStr = recstr.substring(32 + 4, 32 + 4 + buchang);
                    Logg.e(TAG, "mingStr = " + mingStr);
                    // With no key, nothing is posted.
                    byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                    if (tmpKey != null) {
                        //对其进行解密，得到的是明文
                        byte[] decrypted = zk.decrypt(BoniApplication
                                .hexStringToBytes(mingStr), BoniApplication.hexStringToBytes
                                (mingStr).length, tmpKey);

                        // Parsing runs before wwhat is posted, so the state is already updated
                        // when the handler gets the message.
                        BoniApplication.getInstance().pararLightResultWithdata(decrypted);
                        handler.sendEmptyMessage(wwhat);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);
                }
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;
            handler.sendMessage(msg);
        }
    }

    /**
     * Each channel owns a two-bit pair: channels 1-4 in the first byte, 5-8 in the second, most
     * significant pair first. Starting from FF FF, 0 makes the pair 10, 1 makes it 01, and any
     * other number leaves it 11.
     */
    private String formatAllCmd(String[] value) {
        int ii = 0;
        int y = 0;
        byte[] aa = {(byte) 0xFF, (byte) 0xFF};
        for (int uu = 1; uu < 9; uu++) {
            if (uu < 5) {
                // uu 1-4 give y 6, 4, 2, 0; the second branch does the same for uu 5-8 in aa[1].
                y = 8 - uu * 2;
                // Non-numeric values throw NumberFormatException.
                ii = Integer.parseInt(value[uu - 1]);
                switch (ii) {
                    case 0: // 表示关
                        aa[0] |= 1 << (y + 1);
                        aa[0] &= ~(1 << (y));
                        break;
                    case 1: // 表示开
                        aa[0] |= 1 << (y);
                        aa[0] &= ~(1 << (y + 1));
                        break;
                    default:
                        break;
                }
            } else if (uu < 9) {
                y = 16 - uu * 2;
                ii = Integer.parseInt(value[uu - 1]);

                switch (ii) {
                    case 0: // 表示关
                        aa[1] |= 1 << (y + 1);
                        aa[1] &= ~(1 << (y));
                        break;
                    case 1: // 表示开
                        aa[1] |= 1 << (y);
                        aa[1] &= ~(1 << (y + 1));
                        break;
                    default:
                        break;
                }
            }
        }
        // Example: values 1,0,2,1,0,0,1,1 give pairs 01 10 11 01 = 6D and 10 10 01 01 = A5, so the
        // command is the hex of 6D A5.
        return BoniApplication.bytesToHexString(aa);
    }

    @Override
    protected byte[] appendPackBody() {
        byte[] frontcmd = {
                (byte) 0x04, (byte) 0x03, (byte) 0xc0, (byte) 0xa8, 0x01, (byte) 0xeb,
                (byte) 0x27, (byte) 0x66, 0x00, 0x08, 0x01
        };
        // A four-byte hex address replaces header bytes 2-5.
        if (!StringUtils.isEmpty(ip)) {
            byte[] ipByte = BoniApplication.hexStringToBytes(ip);
            System.arraycopy(ipByte, 0, frontcmd, 2, ipByte.length);
        }
        // 远程
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }
        // Body text is SPTP-1234-<deviceId>-1234- followed by the four hex characters from
        // formatAllCmd.
        String readStr = "SPTP-1234-" + deviceId + "-1234-";
        readStr += (formatAllCmd(value));
        byte[] data = readStr.getBytes();

        Logg.e(TAG, "data :" + new String(data));
        byte[] send_imsi = null;
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return send_imsi;
        }
        byte[] enming = zk.encrypt(data, data.length, tmpKey);
        // The length field counts encrypted bytes, not the text length.
        byte[] minglen = zk.shortToBytesG((short) (enming.length));
        byte[] dataReady = zk.byteMerger3(frontcmd, minglen, enming);
        send_imsi = zk.getSendBytes(dataReady, dataReady.length);
        return send_imsi;

    }
}

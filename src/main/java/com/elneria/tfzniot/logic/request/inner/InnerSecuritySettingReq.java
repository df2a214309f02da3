/*
 * Switches the device's security mode on or off and reports whether the device confirmed the
 * change. The constructor's isOpen flag picks the command byte that appendPackBody puts first in
 * the header. That builder then encrypts a zero-filled payload with the getDamKey key and frames
 * it through zk.getSendBytes. onSuccess accepts only a type 63 reply with a consistent length and
 * a matching zk.getcrc check value, then decrypts the data. It reports success only when the
 * result starts with sixteen 5 characters. Every other path except a missing key sends what 0 with
 * arg1 set to wwhat.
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

/** 内网设置安防状态请求 */
public class InnerSecuritySettingReq extends SocketRequest {
    public static final String TAG = InnerSecuritySettingReq.class.getSimpleName();
    /**
     * Placed in header byte 0 when isOpen is true; CMD_TYPE_CLOSE_ANFANG (0x62) is used otherwise.
     */
    private static final byte CMD_TYPE_OPEN_ANFANG = (byte) 0x61;

    private static final byte CMD_TYPE_CLOSE_ANFANG = (byte) 0x62;

    /**
     * Fixed at construction and read only by appendPackBody, so each instance always sends the
     * same command.
     */
    private boolean isOpen;

    public InnerSecuritySettingReq(Handler handler, int wwhat, String ip, int tcpPort, int sendMoth, ZK zk,
                                   boolean isOpen) {
        super(handler, wwhat, ip, tcpPort, sendMoth, zk);
        this.isOpen = isOpen;
    }

    @Override
    public void onSuccess(String recstr, String hostIP) {
        if (recstr != null) {
            // Logged under the tag SPOON, not TAG, like the other log lines in this class.
            Logg.e("SPOON", "recstr = " + recstr);
            // Type 63 is one byte at hex characters 10 to 12; the length test keeps substring from
            // throwing on a short reply.
            if (recstr.length() >= 12 && recstr.substring(10, 12).equalsIgnoreCase("63")) {
                // 获取数据段的长度
                int len = frameDataLength(recstr);
                if (len < 0) {
                    Message msg = Message.obtain();
                    msg.arg1 = wwhat;
                    msg.what = 0;
                    handler.sendMessage(msg);
                    return;
                }

                //用这个长度去截取校验和 的值
                //数据段的长度*2
                int buchang = len * 2;
                // Example: a length field of 0010 gives 16 bytes and buchang 32, so the data spans
                // characters 36 to 68 and the check value spans 68 to 72.
                String crcValue = recstr.substring(buchang + 36, buchang + 36 + 4);
                // The check covers the type field through the end of the data, including the
                // length field.
                String crcStr = recstr.substring(10, buchang + 36);

                byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);

                String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
                //校验CRC
                if (crcValue.equalsIgnoreCase(crcStrCheck)) {
                    //这里的mingStr已经是16进制
                    String mingStr = recstr.substring(36, buchang + 36);
                    Logg.e(TAG, "mingStr = " + mingStr);

                    // This is the same key appendPackBody uses; if it is missing, no message is
                    // sent.
                    byte[] tmpKey = BoniApplication.getInstance().getDamKey();
                    if (tmpKey == null) {
                        return;
                    }

                    byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
                            BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
                    Logg.e("SPOON", " = " + BoniApplication.bytesToHexString(d));

                    // The decrypted bytes are turned back into hex so the confirmation can be
                    // tested as text.
                    String resultCode = BoniApplication.bytesToHexString(d);
                    String code = "5555555555555555";
                    // Sixteen hex characters are eight bytes; a shorter result cannot hold the
                    // confirmation and is treated as a failure.
                    if (resultCode.length() >= 16) {
                        // Success is a bare message with what set to wwhat and no arg1.
                        if (resultCode.startsWith(code)) {//返回码以5555555555555555开头表示设置成功

                            Message msg = Message.obtain();
                            msg.what = wwhat;
                            handler.sendMessage(msg);
                        } else {
                            // The device answered but did not confirm, and the handler gets the
                            // same failure message as for a malformed frame.
                            Message msg = Message.obtain();
                            msg.arg1 = wwhat;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.arg1 = wwhat;
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain();
                    msg.arg1 = wwhat;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            } else {
                Message msg = Message.obtain();
                msg.arg1 = wwhat;
                msg.what = 0;
                handler.sendMessage(msg);
            }
        } else {
            Message msg = Message.obtain();
            msg.arg1 = wwhat;
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * The body is empty, so anything delivered through the one-argument callback is ignored.
     */
    @Override
    public void onSuccess(String resultStr) {

    }

    /** 读取数据段长度, 报文不完整时返回 -1 */
    private static int frameDataLength(String recstr) {
        if (recstr.length() < 36) {
            return -1;
        }
        try {
            // Four hex characters give a len from 0 to 65535; a non-hex field throws, is logged
            // and yields -1.
            int len = Integer.parseInt(recstr.substring(32, 36), 16);
            // The data and the four check characters must be present: a len of 16 needs 72
            // characters or more.
            if (len >= 0 && len * 2 + 36 + 4 <= recstr.length()) {
                return len;
            }
        } catch (NumberFormatException e) {
            Logg.e(TAG, "length field: " + e.getMessage());
        }
        return -1;
    }

    @Override
    protected byte[] appendPackBody() {
        // The close command is the default and is replaced only when isOpen is set.
        byte cmd = CMD_TYPE_CLOSE_ANFANG;
        if (isOpen) {
            cmd = CMD_TYPE_OPEN_ANFANG;
        }

        // Byte 0 carries the command and the other ten header bytes start at zero.
        byte[] frontcmd = new byte[]{cmd, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00};

        // For connectType 4098, 0x32 goes to index 10 and seriNum is then copied from index 9, so
        // a two-byte serial replaces the 0x32 and the serial must fit in two slots.
        if (Constants.getInstance().connectType == 4098) {
            byte[] lastByte = BoniApplication.hexStringToBytes("32");
            System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);
            if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
                byte[] seriByte = BoniApplication
                        .hexStringToBytes(BoniApplication.getInstance().seriNum);
                System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
            }
        }

        // The payload is sixteen zero bytes; the command alone, carried in the header, selects on
        // or off.
        byte[] data = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        Logg.e("SPOON", " data.lenth = " + data.length);

        // Without a key, null is returned and no packet is built.
        byte[] tmpKey = BoniApplication.getInstance().getDamKey();
        if (tmpKey == null) {
            return null;
        }

        byte[] enming = zk.encrypt(data, data.length, tmpKey);//加密数据

        // The two-byte length is that of the encrypted payload, cast to short.
        byte[] minglen = ZK.shortToBytesG((short) enming.length);//加密数据的长度
        byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);

        byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);//获取完整的信息
        Logg.e("SPOON", "SETTING ANFANG = " + BoniApplication.bytesToHexString(send_imsi));

        return send_imsi;
    }

}

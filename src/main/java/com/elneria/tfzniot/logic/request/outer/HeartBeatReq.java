/*
 * Sends an encrypted heartbeat frame carrying the fixed text HELLO2014TOBONEY and checks the
 * hex-encoded reply. The reply passes only with command byte ca, a length field that fits, a
 * matching zk CRC and a decrypted payload starting with HELLO2014OKBONEY. On success the text
 * after that prefix is stored as the application's servTime and an empty message with what set to
 * wwhat is sent. Any other result sends what 0 with arg1 set to wwhat.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.ZK;

import java.io.UnsupportedEncodingException;

public class HeartBeatReq extends SocketRequest {
    public static final String TAG = HeartBeatReq.class.getSimpleName();

    public HeartBeatReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
        super(handler, wwhat, host, sendport, localport, zk);
    }

    @Override
    public void onSuccess(String response, String hostIP) {
        Logg.e(TAG, "[heartbeat]回包: " + response + "----------");
        Logg.e("SPOON", "[heartbeat]回包: " + response + "----------");
        String recstr = response;


        // A null reply, or one under 36 hex characters, cannot contain the length field and is
        // reported as a failure.
        if(recstr!=null && recstr.length() >= 36)
        {

            // Byte 5 counting from 0, at hex characters 10–11, is the command. The two bytes at
            // characters 32–35 give the payload length in bytes.
            String recstr_cmd=recstr.substring(10, 12);
            int minglen_temp = parseHexLength(recstr.substring(32, 36));

            // For example, length 0008 means 8 bytes. The payload then spans characters 36–51 and
            // the CRC 52–55, so the string needs at least 56 characters.
            if(recstr_cmd.equalsIgnoreCase("ca") && minglen_temp >= 0
                    && recstr.length() >= 36 + 2 * minglen_temp + 4)
            {

                String crc_string=recstr.substring(36 + 2 * minglen_temp, 36 + 2 * minglen_temp + 4);
                // The CRC input runs from the command byte through the end of the payload, and the
                // match ignores hex letter case.
                String crc_check_orgin=recstr.substring(10, 36 + 2*minglen_temp);
                byte[] crc_check_orgin_bt=BoniApplication.hexStringToBytes(crc_check_orgin);
                String crc_check=BoniApplication.bytesToHexString(zk.getcrc(crc_check_orgin_bt, crc_check_orgin_bt.length));
                if(crc_string.equalsIgnoreCase(crc_check)){

                    String minglen_string=recstr.substring(36, 36 + 2 * minglen_temp);
                    Logg.e(TAG, "mingStr = " + minglen_string);
                    // The 12 bytes at hex characters 8–31 feed zk.GetDSKey, matching the size of
                    // the key input built in appendPackBody.
                    String ds_key = recstr.substring(8,32);
                    Logg.e(TAG, "[heartbeat]回码decodeKey:" + ds_key);
                    byte[] retbytes = zk.decrypt(BoniApplication.hexStringToBytes(minglen_string), BoniApplication.hexStringToBytes(minglen_string).length, zk.GetDSKey(BoniApplication.hexStringToBytes(ds_key), 2));

                    Logg.e(TAG, "[heartbeat]回码:" + BoniApplication.bytesToHexString(retbytes));

                    String str = "";

                    try {
                        // ISO-8859-1 maps each byte to exactly one char, so the decrypted bytes
                        // compare one to one against the ASCII prefix.
                        str = new String(retbytes,"ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Logg.e(TAG, "[heartbeat]回码:" + str);

                    if(str != null && str.startsWith("HELLO2014OKBONEY")){
                        // The remainder after the 16-character prefix is stored unchanged, and it
                        // may be empty.
                        BoniApplication.getInstance().servTime = str.substring("HELLO2014OKBONEY".length());

                        handler.sendEmptyMessage(wwhat);
                    }else{

                        // what 0 marks failure, and arg1 names which request failed; each
                        // rejecting branch sends the same message.
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = wwhat;
                        handler.sendMessage(msg);

                    }
                }else{

                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = wwhat;
                    handler.sendMessage(msg);

                }
            }else{

                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = wwhat;
                handler.sendMessage(msg);

            }
        }else{

            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = wwhat;
            handler.sendMessage(msg);

        }
    }

    /**
     * Non-hex input such as 00zz yields -1 and is rejected by the minglen_temp >= 0 check; 0008
     * gives 8.
     */
    private static int parseHexLength(String hex) {
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onSuccess(String s) {

    }

    @Override
    protected byte[] appendPackBody() {

        byte[] frontcmd_head ={(byte) 0xCA, (byte) 0xCC, (byte) 0xC0, (byte) 0xA8,1,5,0x27,0x66,0,8,0};

        // One byte parsed from this literal is the key number. It is placed before the 11 header
        // bytes to fill the 12-byte key input.
        byte []temp_imsi=BoniApplication.hexStringToBytes("89"); // 填密钥编号
        byte [] temp_stun_key=new byte[12];
        System.arraycopy(temp_imsi, 0, temp_stun_key, 0, temp_imsi.length);
        System.arraycopy(frontcmd_head, 0, temp_stun_key, temp_imsi.length, frontcmd_head.length);

        // The plaintext is a fixed 16-character string, so the ciphertext depends only on it and
        // the fixed key input.
        String beatTxt = "HELLO2014TOBONEY";
        byte[] ming_imsi= beatTxt.getBytes();
        byte []send_minwen_imsi=zk.encrypt(ming_imsi,ming_imsi.length, zk.GetDSKey(temp_stun_key, 2));
        byte []send_minwen_len=zk.shortToBytesG((short)send_minwen_imsi.length);
        // The header, then the 2-byte ciphertext length, then the ciphertext are joined, and
        // getSendBytes builds the returned frame from them.
        byte[] send_str_n = zk.byteMerger3(frontcmd_head, send_minwen_len, send_minwen_imsi);
        byte[] send_imsi = zk.getSendBytes(send_str_n, send_str_n.length);
        Logg.e(TAG, "[heartbeat] send_imsi = " + BoniApplication.bytesToHexString(send_imsi));
        return send_imsi;
    }
}

/*
 * Builds an encrypted query for one device, named by deviceId, and turns the reply into an Hcho
 * reading for a Handler. appendPackBody assembles an 11-byte header, the ciphertext length and the
 * encrypted request text, then passes them to zk.getSendBytes. onSuccess later gets the reply as a
 * hex string, checks its frame type and CRC, decrypts the payload with the same application key
 * and posts the parsed reading. Both directions need BoniApplication.getInstance().getDamKey();
 * without a key, no request is built and no reply is decoded.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.Hcho;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

import java.io.UnsupportedEncodingException;

public class InnerQueryHCHOReq extends SocketRequest {

	public static final String TAG = InnerQueryHCHOReq.class.getSimpleName();
    /**
     * Inserted into the request text between fixed fields; the reply parsing never reads it.
     */
    String deviceId;
    /**
     * Returned unchanged in the reply message's Bundle under "dev_info".
     */
    private DevInfo devInfo;

	public InnerQueryHCHOReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk,String deviceId,DevInfo devInfo) {
		super(handler, wwhat, host, sendport, localport, zk);
		this.deviceId = deviceId;
		this.devInfo = devInfo;
	}

	@Override
	public void onSuccess(String recstr, String hostIP) {
		if (recstr != null) {
			// hex frame: type at 10..12, payload length at 32..36, payload from 36, CRC after payload
			int len = frameLength(recstr);
			// An invalid frame maps to "", which fails the type test, so a malformed reply posts
			// nothing; only a null reply reaches the what-0 message.
			String packetTrue = len < 0 ? "" : recstr.substring(10, 12);
			if (packetTrue.equalsIgnoreCase("84")) {
				// The length field counts bytes, and each byte is two hex characters. Example:
				// field "0010" gives len 16 and buchang 32, so the payload is at 36..68 and the
				// CRC at 68..72.
				int buchang = len * 2;
				String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
				// The CRC covers hex chars 10 through the end of the payload, from the type byte
				// on; the first five bytes are not checked.
				String crcStr = recstr.substring(10, buchang + 36);
				byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
				String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
				if (crcValue.equalsIgnoreCase(crcStrCheck)) {
					String mingStr = recstr.substring(36, buchang + 36);
					Logg.e(TAG, "mingStr = " + mingStr);
					byte[] tmpKey = BoniApplication.getInstance().getDamKey();
					if(tmpKey != null){
				        byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
						Logg.e(TAG, "回码: " + BoniApplication.bytesToHexString(d));
				        
				        
				        String resultCode = null;
				        try {
				        	// ISO-8859-1 maps each byte to exactly one char, so the char offsets
				        	// below equal byte offsets in the decrypted payload.
				        	resultCode = new String(d, "ISO-8859-1");
				        	Logg.e(TAG, "回码:" + resultCode);
				        	
				        } catch (UnsupportedEncodingException e) {
				            e.printStackTrace();
				        }
				        
				        // Chars up to index 31 must exist; a shorter or undecodable payload is
				        // dropped without any message.
				        if (resultCode == null || resultCode.length() < 31) {
				        	return;
				        }
				        // The four-char slices at bytes 23..27 and 27..31 go to the Hcho
				        // constructor in that order.
				        Hcho hc = new Hcho(resultCode.substring(23, 27),resultCode.substring(27, 31));
				        Message msg = Message.obtain();
				        msg.what = wwhat;
				        msg.obj = hc;
				        Bundle bundle = new Bundle();
				        bundle.putSerializable("dev_info", devInfo);
				        msg.setData(bundle);
						handler.sendMessage(msg);								
					}

				}
			}
		}else{
            handler.sendEmptyMessage(0);
        }
		
	}

	/**
	 * Parses the payload length from hex chars 32..36 and returns it only if the string also holds
	 * that payload plus four CRC chars. It returns -1 for fewer than 36 chars, a non-hex field or
	 * a negative value (a leading '-' parses), so callers can slice without further bounds checks.
	 */
	private static int frameLength(String recstr) {
		if (recstr.length() < 36) {
			return -1;
		}
		int len;
		try {
			len = Integer.parseInt(recstr.substring(32, 36), 16);
		} catch (NumberFormatException e) {
			return -1;
		}
		if (len < 0 || 36 + len * 2 + 4 > recstr.length()) {
			return -1;
		}
		return len;
	}

	@Override
	protected byte[] appendPackBody() {

		byte[] frontcmd = new byte[] { 0x04, (byte) 0xFF, (byte) 0xC0, (byte) 0xA8, 0x01, 0x05, 0x27, 0x66, 0x00, 0x08, (byte) 0x00 };
		// in local connection mode, put the info code and serial number into the header
		if (Constants.getInstance().connectType == 4098) {
			byte[] lastByte = BoniApplication.hexStringToBytes("32");
			System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);
			}
		}
		// String.getBytes uses the platform default charset for this text.
		String readStr = "IRAD-1234-" + deviceId + "-1234-1200";
		
		byte[] data = readStr.getBytes();
		Logg.e(TAG, "data :" + new String(data));
		byte[] tmpKey = BoniApplication.getInstance().getDamKey();
		if(tmpKey == null){
			return null;
		}else{

			byte[] enming = zk.encrypt(data, data.length, tmpKey);
			// The length placed before the data is the ciphertext length, not the plain-text
			// length.
			byte[] minglen = ZK.shortToBytesG((short) enming.length);
			byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
			
			byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
			return send_imsi;
		}

	}

    /**
     * No-op; replies arrive through the two-argument overload.
     */
    @Override
    public void onSuccess(String resultStr) {

    }

}

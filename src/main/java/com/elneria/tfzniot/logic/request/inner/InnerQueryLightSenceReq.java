/*
 * Sends an encrypted query for one device's light-sensor reading and converts the answer into a
 * LightSence object posted to a Handler. appendPackBody wraps the request text in a fixed header,
 * the ciphertext length and zk.getSendBytes. onSuccess validates the hex reply by type "84", its
 * length field and its CRC, then decrypts the payload with the key held by BoniApplication. The
 * request and the reply use the same key lookup, so both steps stop when the key is null.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.models.LightSence;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

import java.io.UnsupportedEncodingException;

public class InnerQueryLightSenceReq extends SocketRequest {

	public static final String TAG = InnerQueryLightSenceReq.class.getSimpleName();
    /**
     * Only used to build the request text; the reply carries no device id that is checked.
     */
    String deviceId;
    /**
     * Echoed back to the handler in the Bundle key "dev_info".
     */
    private DevInfo devInfo;

    public InnerQueryLightSenceReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk, String deviceId, DevInfo devInfo) {
		super(handler, wwhat, host, sendport, localport, zk);
		this.deviceId = deviceId;
		this.devInfo = devInfo;
	}

	@Override
	public void onSuccess(String recstr, String hostIP) {
		if (recstr != null) {
			// hex frame: type at 10..12, payload length at 32..36, payload from 36, CRC after payload
			int len = frameLength(recstr);
			// A frame that fails frameLength gets an empty type and is ignored without notifying
			// the handler.
			String packetTrue = len < 0 ? "" : recstr.substring(10, 12);
			if (packetTrue.equalsIgnoreCase("84")) {
				// Converts the byte count to hex chars. Example: len 20 gives buchang 40, the
				// payload at 36..76 and the CRC at 76..80.
				int buchang = len * 2;
				String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
				// The checksum input starts at the type byte (hex char 10) and runs to the end of
				// the payload.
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
				        	// One char per byte under ISO-8859-1, so substring indices below are
				        	// byte positions.
				        	resultCode = new String(d, "ISO-8859-1");
				        	Logg.e(TAG, "回码:" + resultCode);
				        	
				        } catch (UnsupportedEncodingException e) {
				            e.printStackTrace();
				        }

                        // Requires at least 31 bytes of plain text; anything shorter, or a failed
                        // decode, returns with no message.
                        if (resultCode == null || resultCode.length() < 31) {
                            return;
                        }
                        // Bytes 23..27 and 27..31 of the decrypted text become the two LightSence
                        // constructor arguments.
                        LightSence hc = new LightSence(resultCode.substring(23, 27),resultCode.substring(27, 31));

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
	 * Returns the payload byte count from hex chars 32..36, or -1 when the string is under 36
	 * chars, the field is not hex or negative, or the string is too short for payload plus a
	 * four-char CRC. A valid result guarantees the slices in onSuccess stay in range.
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
		// Same layout as the formaldehyde query but with the "IRAE" prefix; the bytes come from
		// the default charset.
		String readStr = "IRAE-1234-" + deviceId + "-1234-1200";
		
		byte[] data = readStr.getBytes();
		Logg.e(TAG, "data :" + new String(data));
		byte[] tmpKey = BoniApplication.getInstance().getDamKey();
		// With no key, null is returned and the caller gets no request body.
		if(tmpKey == null){
			return null;
		}else{

			byte[] enming = zk.encrypt(data, data.length, tmpKey);
			// The encoded length is that of the ciphertext.
			byte[] minglen = ZK.shortToBytesG((short) enming.length);
			byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
			
			byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
			return send_imsi;
		}

	}

    /**
     * No-op; the reply is handled by the overload that also receives the host IP.
     */
    @Override
    public void onSuccess(String resultStr) {

    }

}

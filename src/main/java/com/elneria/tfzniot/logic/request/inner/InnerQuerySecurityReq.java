/*
 * Asks the device for its security status and posts the first decrypted byte as an int to a
 * Handler. appendPackBody encrypts 16 zero bytes behind a header whose first byte is the command
 * type 0x63, and the reply must carry the same type "63". onSuccess checks the length field and
 * CRC, decrypts the payload with BoniApplication's key and reads one byte. Failed frames, CRC
 * mismatches and null replies post what 0 with arg1 wwhat; a success puts the value under
 * "Security" in the message Bundle.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

public class InnerQuerySecurityReq extends SocketRequest {

	public static final String TAG = InnerQuerySecurityReq.class.getSimpleName();
    /**
     * Used as the first header byte; onSuccess tests the reply type against the same value, 0x63,
     * written as "63".
     */
    private static final byte CMD_TYPE_ASK_ANFANG = (byte) 0x63;

	public InnerQuerySecurityReq(Handler handler, int wwhat, String host, int sendport, int localport, ZK zk) {
		super(handler, wwhat, host, sendport, localport, zk);
	}

	@Override
	public void onSuccess(String recstr, String hostIP) {

		if (recstr != null) {

			// hex frame: type at 10..12, payload length at 32..36, payload from 36, CRC after payload
			int len = frameLength(recstr);
			// A frame rejected by frameLength yields "", which fails the type test and triggers
			// the failure message.
			String packetTrue = len < 0 ? "" : recstr.substring(10, 12);

			if (packetTrue.equalsIgnoreCase("63")) {

				// The byte length doubled for hex. Example: len 16 gives buchang 32, the payload
				// at 36..68 and the CRC at 68..72.
				int buchang = len * 2;
				String crcValue = recstr.substring(36 + buchang, 36 + buchang + 4);
				// The checksum is taken over hex chars 10 through the payload end, starting at the
				// type byte.
				String crcStr = recstr.substring(10, buchang + 36);

				byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
				String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));
				if (crcValue.equalsIgnoreCase(crcStrCheck)) {

					String mingStr = recstr.substring(36, buchang + 36);

					Logg.e(TAG, "mingStr = " + mingStr);
					byte[] tmpKey = BoniApplication.getInstance().getDamKey();
					// With no key, the reply is dropped and nothing is posted.
					if (tmpKey != null) {
						byte[] d = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, tmpKey);
						Logg.e("SPOON", " = " + BoniApplication.bytesToHexString(d));

						String resultCode = BoniApplication.bytesToHexString(d);
						try {
							// Needs more than one decrypted byte (over two hex chars); a one-byte
							// payload posts nothing.
							if (resultCode.length() > 2) {

								Message msg = Message.obtain();
								msg.what = wwhat;
								Bundle bundle = new Bundle();
								// The first decrypted byte, read as unsigned hex, becomes the
								// value 0..255. Example: "0a…" gives 10.
								bundle.putInt("Security", Integer.parseInt(resultCode.substring(0, 2), 16));
								msg.setData(bundle);
								handler.sendMessage(msg);
							}

						} catch (Exception e) {
						}
					}

				} else {
					Message msg = Message.obtain();
					msg.arg1 = wwhat;
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}else{
				 Message msg = Message.obtain();
				 msg.arg1 = wwhat;
				 msg.what = 0;
				 handler.sendMessage(msg);
			}
		}else{
			 Message msg = Message.obtain();
			 msg.arg1 = wwhat;
		     msg.what = 0;
			 handler.sendMessage(msg);
		}

	}

	/**
	 * Gives the payload length from hex chars 32..36. It returns -1 when the string is under 36
	 * chars, the field is not hex or is negative, or fewer than 36 + 2·len + 4 chars exist.
	 * onSuccess's substrings are in range only for a non-negative result.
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

		// Apart from the leading type byte, the header is all zeros and changes only in local
		// mode.
		byte[] frontcmd = new byte[] { CMD_TYPE_ASK_ANFANG, 0x00,0x00,0x00,0x00,0x00,0x00, 0x00, 0x00, 0x00, 0x00};

		// in local connection mode, put the info code and serial number into the header
		if (Constants.getInstance().connectType == 4098) {
			byte[] lastByte = BoniApplication.hexStringToBytes("32");
			System.arraycopy(lastByte, 0, frontcmd, 10, lastByte.length);

			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] seriByte = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(seriByte, 0, frontcmd, 9, seriByte.length);

			}
		}
		// The request body is 16 zero bytes, which are encrypted before sending.
		byte[] data = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		Logg.e("SPOON"," data.lenth = " + data.length);
		byte[] tmpKey = BoniApplication.getInstance().getDamKey();

		// A null key means no request body is produced and no failure is posted.
		if(tmpKey == null){
			return null;
		}else{
			byte[] enming = zk.encrypt(data, data.length, tmpKey);
			byte[] minglen = ZK.shortToBytesG((short) enming.length);
			byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
			byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
			Logg.e("SPOON","ANFANG = " + BoniApplication.bytesToHexString(send_imsi));
			return send_imsi;
		}

	}

	/**
	 * No-op; all reply handling is in the two-argument overload.
	 */
	@Override
	public void onSuccess(String resultStr) {
		
	}

}

/*
 * Sends a fixed query and reads back one encrypted value. appendPackBody encrypts the two-byte
 * payload 01 02 with the key from getDamKey and frames it behind an 11-byte header. onSuccess
 * accepts only reply type c1 with a complete, non-empty body and a matching CRC, and sends the
 * decrypted body as a hex string under wwhat. Each rejection sends what 0 with wwhat in arg1, so
 * the receiver can tell which request failed.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

public class InnerQueryDNSReq extends SocketRequest {
	public static final String TAG = InnerQueryDNSReq.class.getSimpleName();

	public InnerQueryDNSReq(Handler handler, int wwhat, String host,
			int sendport, int localport, ZK zk) {
		super(handler, wwhat, host, sendport, localport, zk);

	}

	@Override
	public void onSuccess(String resultStr) {

	}

	@Override
	public void onSuccess(String recstr, String hostIP) {

		Logg.e(TAG, recstr + "----------");
		// Type is at characters 10–11 and the body length in bytes at 32–35; the body starts at 36
		// and is followed by four CRC characters over characters 10 to the body end.
		if (recstr != null && recstr.length() >= 36) {
			String Str1 = recstr.substring(10, 12);
			if (Str1.equalsIgnoreCase("c1")) {
				// 查询包回复
				// 对方包的长度
				String bodyLenstr = recstr.substring(32, 36);
				int bodyLen = Integer.parseInt(bodyLenstr, 16);
				Logg.d(TAG, "len = " + bodyLen);

				// Example: a length of 0x0008 gives realLen 16, so the body is characters 36–51
				// and the CRC 52–55.
				int realLen = bodyLen * 2;
				if (!hasCompleteBody(recstr, realLen)) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = wwhat;
					handler.sendMessage(msg);
					return;
				}
				String recCrc = recstr.substring(36 + realLen, 36 + realLen + 4);
				String mingStr = recstr.substring(10, 36 + realLen);
				byte[] mingByte = BoniApplication.hexStringToBytes(mingStr);
				String checkCrc = BoniApplication.bytesToHexString(zk.getcrc(
						mingByte, mingByte.length));
				if (recCrc.equalsIgnoreCase(checkCrc)) {
					// crc 校验通过
					mingStr = recstr.substring(36, 36 + realLen);
					Logg.e(TAG, "mingStr = " + mingStr);
					// A zero body length passes the CRC check with nothing to decrypt, so it is
					// reported as a failure here.
					if (TextUtils.isEmpty(mingStr)) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = wwhat;
						handler.sendMessage(msg);
					} else {
						// 明文部分
						byte[] key = BoniApplication.getInstance()
								.getDamKey();
						// Without a key no message is sent, so the handler hears neither success
						// nor failure.
						if (key != null) {
							// 解密
							byte[] ming = zk.decrypt(
									BoniApplication.hexStringToBytes(mingStr),
									BoniApplication.hexStringToBytes(mingStr).length,
									key);
							Logg.e(TAG, " bytesToHexString :: "
									+ BoniApplication.bytesToHexString(ming));
							String dns = BoniApplication.bytesToHexString(ming);
							Message msg = Message.obtain();
							msg.what = wwhat;
							msg.obj = dns;
							handler.sendMessage(msg);
						}
					}
				} else {
					// 失败
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = wwhat;
					handler.sendMessage(msg);
				}
			} else {
				// 不是预期结果包
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = wwhat;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = wwhat;
			handler.sendMessage(msg);
		}
	}

	private static boolean hasCompleteBody(String recstr, int realLen) {
		return realLen >= 0 && recstr.length() >= 36 + realLen + 4;
	}

	@Override
	protected byte[] appendPackBody() {

		byte[] frontcmd = new byte[] { (byte) 0xc0, 0x05, (byte) 0xc0,
				(byte) 0xa8, 0x01, 0x05, 0x27, 0x66, 0x00, 0x08, 0x00 };

		// Index 10 takes the connection-type marker; the serial number, if set, is then copied
		// from index 9 and can overwrite it.
		if (Constants.getInstance().connectType == 4098) {
			byte[] connType = BoniApplication.hexStringToBytes("32");
			System.arraycopy(connType, 0, frontcmd, 10, connType.length);

			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] serial = BoniApplication.hexStringToBytes(BoniApplication
						.getInstance().seriNum);
				System.arraycopy(serial, 0, frontcmd, 9, serial.length);
			}
		}

		// The payload is fixed; only the header varies between calls.
		byte[] data = new byte[] { 0x01, 0x02 };

		Logg.e(TAG, "data :" + new String(data));
		byte[] send_imsi = null;
		byte[] key = BoniApplication.getInstance().getDamKey();
		// A missing key yields null instead of a packet.
		if (key == null) {
			return null;
		} else {
			byte[] newbody = zk.encrypt(data, data.length, key);
			byte[] bminglen = ZK.shortToBytesG((short) newbody.length);
			byte[] map = ZK.byteMerger3(frontcmd, bminglen, newbody);
			send_imsi = zk.getSendBytes(map, map.length);
			Logg.e(TAG,
					" 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
		}

		return send_imsi;
	}

}

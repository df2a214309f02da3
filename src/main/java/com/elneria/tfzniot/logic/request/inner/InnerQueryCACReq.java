/*
 * Queries by an outer and an inner address. appendPackBody packs the two decimal addresses as
 * single bytes into a five-byte payload with a sum checksum, encrypts it with the key from
 * getDamKey and frames it behind an 11-byte header. onSuccess accepts only reply type 81 with a
 * complete body and a matching CRC, and passes the decrypted body on as a hex string. Every
 * rejection sends an empty message 0.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

public class InnerQueryCACReq extends SocketRequest {
	public static final String TAG = InnerQueryCACReq.class.getSimpleName();

	/**
	 * Decimal strings, converted by toEvenHex; each is expected to fit in one byte.
	 */
	private String innerAdress;
	private String outerAdress;

	public InnerQueryCACReq(Handler handler, int wwhat, String host,
							int sendport, int localport, ZK zk, String innerAdress,
							String outerAdress) {
		super(handler, wwhat, host, sendport, localport, zk);
		this.innerAdress = innerAdress;
		this.outerAdress = outerAdress;
	}

	@Override
	public void onSuccess(String recstr, String hostIP) {

		Logg.e(TAG, recstr + "----------");
		// Type is at characters 10–11 and the body length in bytes at 32–35; the body starts at 36
		// and is followed by a four-character CRC over characters 10 to the body end.
		if (recstr != null && recstr.length() >= 36) {
			String Str1 = recstr.substring(10, 12);
			if (Str1.equalsIgnoreCase("81")) {
				// 查询包回复
				// 对方包的长度
				String bodyLenstr = recstr.substring(32, 36);
				int bodyLen = Integer.parseInt(bodyLenstr, 16);
				int realLen = bodyLen * 2;
				if (!hasCompleteBody(recstr, realLen)) {
					handler.sendEmptyMessage(0);
					return;
				}
				String recCrc = recstr.substring(36 + realLen, 36 + realLen + 4);
				String mingStr = recstr.substring(10, 36 + realLen);
				byte[] mingByte = BoniApplication.hexStringToBytes(mingStr);
				String checkCrc = BoniApplication.bytesToHexString(zk.getcrc(mingByte, mingByte.length));
				if (recCrc.equalsIgnoreCase(checkCrc)) {
					// crc 校验通过
					mingStr = recstr.substring(36, 36 + realLen);
					Logg.e(TAG, "mingStr = " + mingStr);
					// 明文部分
					byte[] key = BoniApplication.getInstance().getDamKey();
					// A valid reply goes to the handler as its decrypted hex; a missing key sends
					// no message.
					if (key != null) {
						// 解密
						byte[] ming = zk.decrypt(BoniApplication.hexStringToBytes(mingStr),
								BoniApplication.hexStringToBytes(mingStr).length, key);
						Logg.e(TAG, " bytesToHexString :: " + BoniApplication.bytesToHexString(ming));
						handler.obtainMessage(wwhat, BoniApplication.bytesToHexString(ming)).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			} else{
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onSuccess(String resultStr) {

	}

	@Override
	protected byte[] appendPackBody() {

		byte[] frontcmd = new byte[]{0x01, 0x02, 0x00, 0x00, 0x05, (byte) 0xFF, 0x25, (byte) 0x80, 0x00, 0x08, 0x00};

		// Index 10 takes the connection-type marker; the serial number, if set, is then copied
		// from index 9 and can overwrite it.
		if (Constants.getInstance().connectType == 4098) {
			byte[] connType = BoniApplication.hexStringToBytes("32");
			System.arraycopy(connType, 0, frontcmd, 10, connType.length);

			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] serial = BoniApplication.hexStringToBytes(BoniApplication.getInstance().seriNum);
				System.arraycopy(serial, 0, frontcmd, 9, serial.length);
			}
		}

		byte[] innerCode = BoniApplication.hexStringToBytes(toEvenHex(innerAdress));
		byte[] outerCode = BoniApplication.hexStringToBytes(toEvenHex(outerAdress));

		// Index 2 takes the outer address and index 3 the inner one. A value over 255 spills into
		// later indexes, and index 4 is then overwritten by the checksum.
		byte[] data = { 0x00, 0x03, 0x01, 0x00, 0x04 };
		System.arraycopy(outerCode, 0, data, 2, outerCode.length);
		System.arraycopy(innerCode, 0, data, 3, innerCode.length);
		// 根据源码计算数据校验码
		String str = BoniApplication.bytesToHexString(data);
		str = makeChecksum(str);
		byte[] checksum = BoniApplication.hexStringToBytes(str);
		System.arraycopy(checksum, 0, data, 4, checksum.length);

		Logg.e(TAG, "data :" + BoniApplication.bytesToHexString(data));

		byte[] send_imsi = null;
		byte[] key = BoniApplication.getInstance().getDamKey();
		if (key == null) {
			return null;
		} else {
			byte[] newbody = zk.encrypt(data, data.length, key);
			byte[] bminglen = ZK.shortToBytesG((short) newbody.length);
			byte[] map = ZK.byteMerger3(frontcmd, bminglen, newbody);
			send_imsi = zk.getSendBytes(map, map.length);
			Logg.e(TAG, " 查询状态send_imsi " + BoniApplication.bytesToHexString(send_imsi));
		}

		return send_imsi;
	}

	/**
	 * Parses a decimal string and left-pads its hex to an even length so hexStringToBytes gets
	 * whole bytes: "10" gives "0a" and "300" gives "012c".
	 */
	private static String toEvenHex(String decimal) {
		String hex = Integer.toHexString(Integer.parseInt(decimal));
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	/**
	 * Rejects a negative length or a string too short for the 36-character header, the body and
	 * the 4-character CRC.
	 */
	private static boolean hasCompleteBody(String recstr, int realLen) {
		return realLen >= 0 && recstr.length() >= 36 + realLen + 4;
	}

	/**
	 * Adds each pair of hex digits as one byte and returns the total mod 256 as two lowercase hex
	 * digits. For example, "FF02" gives 257 % 256 = 1, returned as "01". The input must have an
	 * even length, and an empty input returns "".
	 */
	public static String makeChecksum(String data) {
		if (StringUtils.isEmpty(data)) {
			return "";
		}

		int total = 0;
		int len = data.length();
		int num = 0;
		while (num < len) {
			String s = data.substring(num, num + 2);
			System.out.println(s);
			total += Integer.parseInt(data.substring(num, num + 2), 16);
			num = num + 2;
		}

		/**
		 * 用256求余最大是255，即16进制的FF
		 */
		int mod = total % 256;
		String hexStr = Integer.toHexString(mod);
		len = hexStr.length();
		// 如果不够校验位的长度，补0,这里用的是两位校验
		if (len < 2) {
			hexStr = "0" + hexStr;
		}

		return hexStr;
	}

}

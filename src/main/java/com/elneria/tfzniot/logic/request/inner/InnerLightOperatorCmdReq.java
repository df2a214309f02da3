/*
 * Builds and reads the encrypted socket exchange that switches one light channel on or off, or
 * sets a dimming level at one of eight positions. appendPackBody turns the fields into command
 * text: "SPTP" with a two-byte switch mask, or "SPSI" with eight level slots for dimming devices.
 * It passes that text through zk.encrypt with the key from getDamKey and frames it behind an
 * 11-byte header and a length from ZK.shortToBytesG. A reply reaches onSuccess as a hex string,
 * and its type code, declared length and CRC decide which Handler message is sent. Both directions
 * read the key, the connection type and the serial number from shared application state at call
 * time.
 */
package com.elneria.tfzniot.logic.request.inner;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.models.DevInfo;
import com.elneria.tfzniot.utils.Constants;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.StringUtils;
import com.elneria.tfzniot.utils.ZK;

import java.io.UnsupportedEncodingException;

public class InnerLightOperatorCmdReq extends SocketRequest {
	public static final String TAG = InnerLightOperatorCmdReq.class
			.getSimpleName();
	String ip;

	String deviceId;
	String postion;
	String address;
	int value;
	boolean isOpen;
	/**
	 * -1 means no level was given, so the dimming command keeps every slot at "255"; only the
	 * first constructor sets it.
	 */
	int progress = -1;
	DevInfo info;

	/**
	 * Level variant: progress carries the dimming value and isOpen keeps its default false.
	 */
	public InnerLightOperatorCmdReq(DevInfo info, Handler handler, int wwhat,
			String host, int sendport, int localport, ZK zk, String deviceId,
			String postion, String address, int value, String ip, int progress) {
		super(handler, wwhat, host, sendport, localport, zk);
		this.deviceId = deviceId;
		this.postion = postion;
		this.address = address;
		this.value = value;
		this.progress = progress;
		this.ip = ip;
		this.info = info;
	}

	public InnerLightOperatorCmdReq(DevInfo info, Handler handler, int wwhat,
			String host, int sendport, int localport, ZK zk, String deviceId,
			String postion, String address, int value, String ip,
			boolean isOpen) {
		super(handler, wwhat, host, sendport, localport, zk);
		this.deviceId = deviceId;
		this.postion = postion;
		this.address = address;
		this.value = value;
		this.isOpen = isOpen;
		this.ip = ip;
		this.info = info;
	}

	/**
	 * Reports wwhat with the DevInfo, the same message that short or unknown replies in onSuccess
	 * send.
	 */
	@Override
	public void onFail(Exception e) {
		Message msg = Message.obtain();
		msg.what = wwhat;
		msg.obj = info;
		handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(String resultStr) {

	}

	/**
	 * recstr is hex, two characters per byte. Characters 10–11 hold the reply type, 32–35 the body
	 * length in bytes, the body starts at 36, and four CRC characters follow it; the CRC covers
	 * everything from character 10 to the end of the body.
	 */
	@Override
	public void onSuccess(String recstr, String hostIP) {

		Logg.e(TAG, recstr + "----------");
		if (recstr != null && recstr.length() >= 36) {
			String Str1 = recstr.substring(10, 12);
			if (Str1.equalsIgnoreCase("83") || Str1.equalsIgnoreCase("85")) {
				// 对方包的长度
				String bodyLenstr = recstr.substring(32, 36);
				// Example: "0010" is 16 bytes, so realLen is 32, the body spans characters 36–67,
				// the CRC spans 68–71, and recstr needs at least 72 characters.
				int bodyLen = Integer.parseInt(bodyLenstr, 16);
				int realLen = bodyLen * 2;
				// A declared length longer than the data would make the substrings below throw, so
				// it is first reported as a failure with what 0 and wwhat in arg1.
				if (!hasCompleteBody(recstr, realLen)) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = wwhat;
					handler.sendMessage(msg);
					return;
				}
				String recCrc = recstr.substring(36 + realLen,
						36 + realLen + 4);
				String mingStr = recstr.substring(10, 36 + realLen);
				byte[] mingByte = BoniApplication.hexStringToBytes(mingStr);
				String checkCrc = BoniApplication.bytesToHexString(zk.getcrc(
						mingByte, mingByte.length));
				// For types 83 and 85, a matching CRC and a present key lead to wwhat with the
				// DevInfo; a missing key sends no message.
				if (recCrc.equalsIgnoreCase(checkCrc)) {
					// crc 校验通过
					mingStr = recstr.substring(36, 36 + realLen);
					Logg.e(TAG, "mingStr = " + mingStr);
					// 明文部分
					byte[] key = BoniApplication.getInstance().getDamKey();
					if (key != null) {
						// 解密
						byte[] ming = zk.decrypt(
								BoniApplication.hexStringToBytes(mingStr),
								BoniApplication.hexStringToBytes(mingStr).length,
								key);
						Message msg = Message.obtain();
						msg.what = wwhat;
						msg.obj = info;
						handler.sendMessage(msg);
					}

				} else {
					// 失败
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = wwhat;
					handler.sendMessage(msg);
				}
			} else if (Str1.equalsIgnoreCase("82")) {
				// 对方包的长度
				String bodyLenstr = recstr.substring(32, 36);
				int bodyLen = Integer.parseInt(bodyLenstr, 16);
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
					// 明文部分
					byte[] key = BoniApplication.getInstance().getDamKey();
					if (key != null) {
						// 解密
						byte[] ming = zk.decrypt(
								BoniApplication.hexStringToBytes(mingStr),
								BoniApplication.hexStringToBytes(mingStr).length,
								key);
						String resp = "";
						try {
							resp = new String(ming, "ISO-8859-1");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						Logg.e(TAG, " dataStr =  " + resp);
						// ISO-8859-1 maps each byte to one char, so the text reads back byte for
						// byte; only text starting with "RPSI" counts as a status.
						if (!TextUtils.isEmpty(resp)
								&& resp.startsWith("RPSI")) {
							// Fields are split on "-": the second is taken as the device id and
							// the last as its state. For example, "RPSI-7-1" gives id "7" and
							// state "1", which are stored through pararTGQResultWithdata before
							// the empty wwhat message.
							String[] keys = resp.split("-");
							String deviseState = keys[keys.length - 1];
							String deviseId = keys[1];
							BoniApplication.getInstance()
									.pararTGQResultWithdata(deviseId,
											deviseState);
							handler.sendEmptyMessage(wwhat);
						} else {
							Message msg = Message.obtain();
							msg.what = 0;
							msg.arg1 = wwhat;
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
				// Unknown type codes get the wwhat-with-DevInfo message, not the what 0 failure
				// message.
				msg.what = wwhat;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		} else {
			// 失败
			Message msg = Message.obtain();
			msg.what = wwhat;
			msg.obj = info;
			handler.sendMessage(msg);

		}

	}

	/**
	 * Rejects a negative length and any string shorter than the 36-character header plus the body
	 * plus the 4-character CRC.
	 */
	private static boolean hasCompleteBody(String recstr, int realLen) {
		return realLen >= 0 && recstr.length() >= 36 + realLen + 4;
	}

	/**
	 * Returns two hex masks for channel value: index 0 is used to switch on and index 1 to switch
	 * off. Each channel owns two bits, channels 1–4 in the first byte from the top and 5–8 in the
	 * second; on writes bits 01, off writes 10, and all other bits stay 1.
	 */
	private String[] formatCmd(int value) {
		//0开1关
		String[] aa = new String[2];
		byte[] byte_aa = new byte[] { (byte) 0xff, (byte) 0xff };
		byte[] byte_bb = new byte[] { (byte) 0xff, (byte) 0xff };
		if (value < 5) {
			// Example value 1: pos is 6, so the on mask is bytes 7F FF and the off mask is BF FF.
			int pos = 8 - value * 2;
			byte_aa[0] |= (1 << (pos + 1));
			
			byte_aa[0] &= ~(1 << pos);
			

			byte_bb[0] |= (1 << pos);

			byte_bb[0] &= ~(1 << (pos + 1));
			aa[0] = BoniApplication.bytesToHexString(byte_bb);
			aa[1] = BoniApplication.bytesToHexString(byte_aa);
		} else if (value < 9) {
			// Example value 5: pos is 6 in the second byte, giving on FF 7F and off FF BF; here
			// byte_aa holds the on mask, the reverse of the branch above.
			int pos = 16 - value * 2;

			byte_aa[1] |= (1 << pos);

			byte_aa[1] &= ~(1 << (pos + 1));
			
			
			byte_bb[1] |= (1 << (pos + 1));

			byte_bb[1] &= ~(1 << (pos));
			aa[0] = BoniApplication.bytesToHexString(byte_aa);
			aa[1] = BoniApplication.bytesToHexString(byte_bb);
		}
		return aa;
	}

	@Override
	protected byte[] appendPackBody() {
		byte[] frontcmd = new byte[] { 0x04, 0x03, (byte) 0xc0, (byte) 0xa8,
				0x01, (byte) 0xeb, 0x27, 0x66, 0x00, 0x08, 0x01 };

		Logg.e(TAG, "ip = " + ip);
		// ip is hex, and its bytes overwrite the header from index 2, so it must fit in the 9
		// bytes from there.
		if (!StringUtils.isEmpty(ip)) {
			byte[] ipByte = BoniApplication.hexStringToBytes(ip);
			System.arraycopy(ipByte, 0, frontcmd, 2, ipByte.length);
		}
		// The marker is written to index 10 before the serial is copied to index 9, so a serial
		// longer than one byte also overwrites the marker.
		if (Constants.getInstance().connectType == 4098) {
			byte[] connType = BoniApplication.hexStringToBytes("32");
			System.arraycopy(connType, 0, frontcmd, 10, connType.length);

			if (!StringUtils.isEmpty(BoniApplication.getInstance().seriNum)) {
				byte[] serial = BoniApplication.hexStringToBytes(BoniApplication
						.getInstance().seriNum);
				System.arraycopy(serial, 0, frontcmd, 9, serial.length);

			}
		}

		String devCode = null;
		String front = "SPTP-1234-" + deviceId + "-1234-";

		if ("dev_DimmingLight".equals(info.deviceType)) {
			front = "SPSI-1234-" + deviceId + "-1234-";
			// One slot per position 1–8; each slot holds "255" unless it is set below.
			String[] strs = new String[] { "255", "255", "255", "255", "255",
					"255", "255", "255" };
			StringBuffer bui = new StringBuffer();
			try {
				if (progress > -1) {

					Logg.e(TAG, "progress :" + progress);
					// Levels are padded to three digits: 7 gives "007", 45 gives "045", and 100
					// stays "100".
					if (progress >= 10 && progress < 100) {
						devCode = "0" + progress;
						
					} else if (progress < 10) {
						devCode = "00" + progress;
						
					}else if(progress == 100){
						devCode = "100";
					}
					
					Logg.e(TAG, "progress :end " + progress);

					// A position outside 1–8 leaves every slot at "255". A non-numeric position
					// throws here, and the catch leaves the slot text empty.
					int pos = Integer.parseInt(postion);
					if(pos<1 || pos > 8){
					}else{
						strs[pos - 1] = devCode;
					}
				}
				// Example: progress 7 at position 3 gives "255 255 007 255 255 255 255 255" once
				// the trailing space is trimmed.
				for (String content : strs) {
					bui.append(content).append(" ");
				}
				if (bui.length() > 1) {
					bui.delete(bui.length() - 1, bui.length());
				}
			} catch (Exception e) {

			}
			Logg.e(TAG, bui.toString());
			front = front + "0000-" + bui.toString();
		} else {
			if (isOpen) {
				front = front + formatCmd(value )[0];
			} else {
				front = front + formatCmd(value)[1];
			}
		}

		byte[] data = front.getBytes();

		Logg.e(TAG, "data :" + new String(data));

		byte[] send_imsi = null;
		byte[] key = BoniApplication.getInstance().getDamKey();
		// Without a key no packet is built and null is returned.
		if (key == null) {
			return null;
		} else {
			// Only the command text is encrypted; the header stays in clear, followed by the
			// length and the encrypted body, and the merged bytes go through zk.getSendBytes.
			byte[] newbody = zk.encrypt(data, data.length, key);
			byte[] bminglen = ZK.shortToBytesG((short) newbody.length);
			byte[] map = ZK.byteMerger3(frontcmd, bminglen, newbody);
			send_imsi = zk.getSendBytes(map, map.length);
			Logg.d(TAG,
					"send_imsi ==" + BoniApplication.bytesToHexString(send_imsi));
		}

		return send_imsi;
	}

}

/*
 * Builds the login packet sent over the socket and checks the hex reply. appendPackBody joins a
 * fixed 11-byte header, a two-byte length and the bytes zk.setkey returns for encodeKey, then
 * passes them through zk.getSendBytes. onSuccess(recstr, hostIP) checks the reply's marker, length
 * field and checksum, then decrypts the body and stores two serial values on the BoniApplication
 * instance. It then sends wwhat to the handler; a rejected reply sends what 0 with arg1 wwhat
 * instead.
 */
package com.elneria.tfzniot.logic.request.outer;

import android.os.Handler;
import android.os.Message;

import com.elneria.tfzniot.BoniApplication;
import com.elneria.tfzniot.logic.SocketRequest;
import com.elneria.tfzniot.utils.Logg;
import com.elneria.tfzniot.utils.ZK;

import java.io.UnsupportedEncodingException;

public class LoginReq extends SocketRequest
{

	public static final String TAG = LoginReq.class.getSimpleName();

	private String encodeKey;

	public LoginReq(Handler handler, int wwhat, String host, int sendport, int localport, String encodeKey, ZK zk)
	{
		super(handler, wwhat, host, sendport, localport, zk);

		this.encodeKey = encodeKey;
	}

	@Override
	public void onSuccess(String recstr, String hostIP)
	{
		Logg.e(TAG, "登录回包: " + recstr + "----------");
		// The reply is hex text, two characters per byte; 36 characters reach the end of the
		// length field that bodyLength reads.
		if (recstr != null && recstr.length() >= 36)
		{
			int len;
			int buchang;
			// Hex characters 10-11 must be the marker cc, and bodyLength returns -1 for an
			// unparsable length or a reply too short to hold body and checksum.
			if (recstr.substring(10, 12).equalsIgnoreCase("cc") && (len = bodyLength(recstr)) >= 0)
			{
				// Body length in hex characters: for len 8, buchang is 16, so the body spans 36-51
				// and the checksum 52-55.
				buchang = len * 2;

				final String crcValue = recstr.substring(36 + buchang, 40 + buchang);
				// The checksum covers the marker through the end of the body and is compared,
				// ignoring case, with the hex of zk.getcrc over those bytes.
				String crcStr = recstr.substring(10, 36 + buchang);

				byte[] crcByte = BoniApplication.hexStringToBytes(crcStr);
				String crcStrCheck = BoniApplication.bytesToHexString(zk.getcrc(crcByte, crcByte.length));

				if (crcValue.equalsIgnoreCase(crcStrCheck))
				{
					String mingStr = recstr.substring(36, 36 + buchang);
					Logg.e(TAG, "mingStr = " + mingStr);
					String decodeKey = recstr.substring(8, 32);
					Logg.e(TAG, "回码decodeKey:" + decodeKey);
					byte[] decrypted = zk.decrypt(BoniApplication.hexStringToBytes(mingStr), BoniApplication.hexStringToBytes(mingStr).length, zk.GetDSKey(BoniApplication.hexStringToBytes(decodeKey), 2));
					Logg.e(TAG, "回码:" + BoniApplication.bytesToHexString(decrypted));
					String dataStr = "";
					try
					{
						dataStr = new String(decrypted, "ISO-8859-1");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

					Logg.e(TAG, "回码:" + dataStr);

					// seriNum takes the last two characters; seriNum2 takes characters 16-17 only
					// when there are at least 18, so a shorter body keeps the earlier seriNum2.
					if (dataStr != null && dataStr.length() >= 2)
					{
						// 回码成功，取 seriNum 和 seriNum2
						BoniApplication.getInstance().seriNum = dataStr.substring(dataStr.length() - 2);
						if (dataStr.length() >= 18)
						{
							System.out.println("seriNum2 = dataStr.substring(16,18) ;" + dataStr.substring(16, 18));
							BoniApplication.getInstance().seriNum2 = dataStr.substring(16, 18);
						}

					}
					handler.sendEmptyMessage(wwhat);
				}
				else
				{
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = wwhat;
					handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = wwhat;
				handler.sendMessage(msg);
			}
		}
		else
		{
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = wwhat;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Reads hex characters 32-35 as the body length in bytes; for example 0008 gives 8, accepted
	 * only if recstr has at least 40 + 16 = 56 characters.
	 */
	private static int bodyLength(String recstr)
	{
		try
		{
			int len = Integer.parseInt(recstr.substring(32, 36), 16);
			return (len >= 0 && recstr.length() >= 40 + len * 2) ? len : -1;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	@Override
	public void onSuccess(String resultStr)
	{
		// do nothing
	}

	@Override
	protected byte[] appendPackBody()
	{
		// 包体组包
		byte[] frontcmd =
		{ (byte) 0xCC, (byte) 0xCC, (byte) 0xC0, (byte) 0xA8, (byte) 0x01, (byte) 0x05, (byte) 0x27, (byte) 0x66, (byte) 0x00, (byte) 0x08, (byte) 0x00 };
		byte[] enming = zk.setkey(BoniApplication.hexStringToBytes(encodeKey));
		byte[] minglen = ZK.shortToBytesG((short) enming.length);
		byte[] dataReady = ZK.byteMerger3(frontcmd, minglen, enming);
		byte[] send_imsi = zk.getSendBytes(dataReady, dataReady.length);
		Logg.e("登录send_imsi :", BoniApplication.bytesToHexString(send_imsi));
		return send_imsi;
	}

}

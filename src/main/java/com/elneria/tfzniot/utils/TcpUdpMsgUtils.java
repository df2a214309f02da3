package com.elneria.tfzniot.utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Hex helpers and a one-shot UDP exchange with the gateway for the RS-485 panels. */
public class TcpUdpMsgUtils {
    private static final int TIMEOUT_MS = 5000;

    public static byte[] hexStringToBytes(String hex) {
        return ZK.hexStringToBytes(hex);
    }

    public static String bytesToHexString(byte[] src) {
        return ZK.bytesToHexString(src);
    }

    /** Low byte as 2 hex chars: 300 gives "2c". */
    public static String intToHex(int k) {
        return String.format("%02x", k & 0xFF);
    }

    /** Low 2 bytes as 4 hex chars, big-endian: 9600 gives "2580". */
    public static String intToHex2(int k) {
        return String.format("%04x", k & 0xFFFF);
    }

    public static int bytesOnly2ToInt(String hex) {
        return ZKFun.bytesOnly2ToInt(hex);
    }

    /**
     * One byte of the Modbus CRC of the hex order: the low byte when reversed, else the high one,
     * so order + (true) + (false) is a Modbus RTU frame.
     */
    public static String createCRC8WarnOrderWithValue(String order, boolean reversed) {
        int crc = CRC16.calcCrc16(hexStringToBytes(order));
        return intToHex(reversed ? crc : crc >> 8);
    }

    /**
     * Sends frame to host:port and returns the first reply (lowercase hex) that starts with
     * fefefefe89, is at least 22 bytes long and matches backType from hex char 10 on, '*'
     * matching any char ("81", "**fe", "82**"). "****" only sends. Returns null for "****", for a
     * null frame or host, on timeout (5 s) or on an I/O error. A null or closed socket is replaced by one bound to
     * localPort (SO_REUSEADDR) and closed afterwards.
     */
    public static String sendReq(DatagramSocket socket, String backType, byte[] frame, String host, int port, int localPort) {
        if (frame == null || host == null) {
            return null;
        }
        DatagramSocket s = socket;
        boolean own = s == null || s.isClosed();
        try {
            if (own) {
                s = new DatagramSocket(null);
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(localPort));
            }
            s.send(new DatagramPacket(frame, frame.length, InetAddress.getByName(host), port));
            if ("****".equals(backType)) {
                return null;
            }
            byte[] buf = new byte[2000];
            long end = System.currentTimeMillis() + TIMEOUT_MS;
            for (long left = TIMEOUT_MS; left > 0; left = end - System.currentTimeMillis()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.setSoTimeout((int) left);
                s.receive(p);
                String hex = bytesToHexString(ZKFun.subdataWithRange(buf, 0, p.getLength()));
                if (matches(hex, backType)) {
                    return hex;
                }
            }
        } catch (IOException e) {
            // timeout or network error: no reply
        } finally {
            if (own && s != null) {
                s.close();
            }
        }
        return null;
    }

    private static boolean matches(String hex, String backType) {
        if (hex == null || !hex.startsWith("fefefefe89") || hex.length() < 44
                || hex.length() < 10 + backType.length()) {
            return false;
        }
        for (int i = 0; i < backType.length(); i++) {
            char c = backType.charAt(i);
            if (c != '*' && c != hex.charAt(10 + i)) {
                return false;
            }
        }
        return true;
    }
}

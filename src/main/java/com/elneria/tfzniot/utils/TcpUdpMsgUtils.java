package com.elneria.tfzniot.utils;

import com.elneria.tfzniot.net.SocketClient;

import java.net.DatagramSocket;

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
     * Sends frame to host:port through SocketClient's exchange (socket is the shared SocketClient.socket
     * that exchange uses) and returns the first reply (lowercase hex) that matches backType ("81"),
     * or null for "****", for a null frame or host, or on timeout (5 s).
     */
    public static String sendReq(DatagramSocket socket, String backType, byte[] frame, String host, int port, int localPort) {
        if (frame == null || host == null) {
            return null;
        }
        return (String) SocketClient.getInstance().sendAndReceice(frame, host, port, localPort, TIMEOUT_MS, backType).get("recstr");
    }
}

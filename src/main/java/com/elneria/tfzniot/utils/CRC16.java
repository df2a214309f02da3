package com.elneria.tfzniot.utils;

/** CRC-16/MODBUS (start 0xFFFF, reflected polynomial 0xA001), as used by the RS-485 devices. */
public class CRC16 {

    /** The CRC as a value 0..0xFFFF; Modbus frames carry it low byte first. */
    public static int calcCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** The CRC of a hex frame as 4 lowercase hex chars, low byte first: 01 03 00 00 00 01 gives "840a". */
    public static String crc16_turnOrder(String hex) {
        int crc = calcCrc16(ZK.hexStringToBytes(hex));
        return String.format("%02x%02x", crc & 0xFF, crc >> 8);
    }
}

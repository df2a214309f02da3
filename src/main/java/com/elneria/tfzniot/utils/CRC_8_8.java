package com.elneria.tfzniot.utils;

/** The Modbus CRC appended to the fresh-air unit's frames. */
public class CRC_8_8 {

    /** 4 hex chars, low byte first; see CRC16.crc16_turnOrder. */
    public static String crc16(String hex) {
        return CRC16.crc16_turnOrder(hex);
    }
}

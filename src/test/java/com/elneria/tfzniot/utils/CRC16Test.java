package com.elneria.tfzniot.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** CRC-16/MODBUS and the byte orders its callers put on the wire. */
public class CRC16Test {
    private static final String READ_ONE = "010300000001"; // Modbus CRC bytes on the wire: 84 0a

    @Test
    public void calcCrc16GivesTheModbusValue() {
        assertEquals(0x0A84, CRC16.calcCrc16(ZK.hexStringToBytes(READ_ONE)));
        assertEquals(0x4B37, CRC16.calcCrc16("123456789".getBytes()));
    }

    @Test
    public void hexFormsAreLowByteFirst() {
        assertEquals("840a", CRC16.crc16_turnOrder(READ_ONE));
        assertEquals("840a", CRC_8_8.crc16(READ_ONE));
        assertEquals("840a", TcpUdpMsgUtils.createCRC8WarnOrderWithValue(READ_ONE, true)
                + TcpUdpMsgUtils.createCRC8WarnOrderWithValue(READ_ONE, false));
    }
}

/*
 * Round-trips payloads through ZK's frame building and a copy of the reply parsing. frame encrypts
 * the plaintext with a key, appends a two-byte length to the fixed header front, and turns the
 * result into a hex frame with getSendBytes. read expects that frame to begin with fefefefe89 and
 * end with a four-digit CRC; it checks the type byte, length and CRC, then decrypts. Tests cover
 * exact recovery, one altered hex digit, a wrong key, and a key derived by GetDSKey from the
 * header on both sides.
 */
package com.elneria.tfzniot.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.Charset;

import org.junit.Test;

/** Builds frames the way the requests do and reads them back the way the replies are read. */
public class ZKTest {
    private final ZK zk = new ZK();
    private final byte[] key = ZK.hexStringToBytes("00112233445566778899aabbccddeeff");
    /**
     * Eleven header bytes. The first, C1, is the type byte that read checks at hex 10..12, right
     * after the 10-digit prefix.
     */
    private final byte[] front = {(byte) 0xC1, 0x06, (byte) 0xC0, (byte) 0xA8, 1, 5, 0x27, 0x66, 0, 8, 0};

    private String frame(byte[] plain, byte[] k) {
        byte[] enc = zk.encrypt(plain, plain.length, k);
        // The length counts ciphertext bytes, not plaintext bytes, and lands at hex 32..36 after
        // the 22-digit header.
        byte[] len = ZK.shortToBytesG((short) enc.length);
        byte[] ready = ZK.byteMerger3(front, len, enc);
        return ZK.bytesToHexString(zk.getSendBytes(ready, ready.length));
    }

    /** Mirrors InnerQueryDNSReq.onSuccess: type, length, CRC, then decrypt; null when refused. */
    private byte[] read(String recstr, byte[] k) {
        if (!recstr.startsWith("fefefefe89") || !recstr.substring(10, 12).equals("c1")) {
            return null;
        }
        // Hex layout is 8 digits of fe, 2 of 89, 22 of header and 4 of length, so the body starts
        // at 36. Doubling the byte count turns it into a count of hex digits.
        int realLen = Integer.parseInt(recstr.substring(32, 36), 16) * 2;
        String recCrc = recstr.substring(36 + realLen, 36 + realLen + 4);
        // The CRC covers everything from the type byte through the body, but not the fefefefe89
        // prefix.
        byte[] checked = ZK.hexStringToBytes(recstr.substring(10, 36 + realLen));
        if (!recCrc.equalsIgnoreCase(ZK.bytesToHexString(zk.getcrc(checked, checked.length)))) {
            return null;
        }
        byte[] body = ZK.hexStringToBytes(recstr.substring(36, 36 + realLen));
        return zk.decrypt(body, body.length, k);
    }

    @Test
    public void binaryAndTextPayloadsComeBackExactly() {
        byte[] bin = {0x15, 0x01, 0x00, 0x00, 0x00};
        assertArrayEquals(bin, read(frame(bin, key), key));
        byte[] text = "IRAA-1234-0001-1234-1200".getBytes(Charset.forName("ISO-8859-1"));
        String recstr = frame(text, key);
        // The frame is 36 leading digits, the body and 4 CRC digits, so nothing follows the CRC.
        assertEquals(recstr.length(), 36 + 4 + 2 * Integer.parseInt(recstr.substring(32, 36), 16));
        assertArrayEquals(text, read(recstr, key));
    }

    @Test
    public void damagedFrameFailsTheCrc() {
        String recstr = frame(new byte[]{0x01, 0x02}, key);
        // Hex 40 lies past the length field, in the body or the CRC. Toggling that digit between 0
        // and 1 makes the CRC comparison fail in either case.
        char c = recstr.charAt(40);
        String damaged = recstr.substring(0, 40) + (c == '0' ? '1' : '0') + recstr.substring(41);
        assertNull(read(damaged, key));
    }

    @Test
    public void wrongKeyDoesNotRecoverThePlaintext() {
        byte[] plain = "HELLO2014TOBONEY".getBytes(Charset.forName("ISO-8859-1"));
        byte[] other = key.clone();
        // Only the lowest bit of the first key byte differs.
        other[0] ^= 1;
        assertNotEquals(ZK.bytesToHexString(plain), ZK.bytesToHexString(read(frame(plain, key), other)));
    }

    /** HeartBeatReq encrypts with GetDSKey(89 + front) and decrypts with GetDSKey(reply hex 8..32). */
    @Test
    public void relayKeyIsDerivedFromTheHeaderOnBothSides() {
        // The twelve bytes are 89 followed by front. In the received frame the same bytes sit at
        // hex 8..32, so both sides derive the key from equal input.
        byte[] hdr12 = ZK.byteMerger3(new byte[]{(byte) 0x89}, front, new byte[0]);
        byte[] plain = "HELLO2014OKBONEY".getBytes(Charset.forName("ISO-8859-1"));
        String recstr = frame(plain, zk.GetDSKey(hdr12, 2));
        assertArrayEquals(plain, read(recstr, zk.GetDSKey(ZK.hexStringToBytes(recstr.substring(8, 32)), 2)));
        assertNotEquals(ZK.bytesToHexString(zk.GetDSKey(hdr12, 2)), ZK.bytesToHexString(hdr12));
    }
}

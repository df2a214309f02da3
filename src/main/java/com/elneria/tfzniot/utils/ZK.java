package com.elneria.tfzniot.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher, check value and envelope of the gateway frame. The wire frame is
 * FE FE FE FE 89, then the data (11 front bytes, 2-byte big-endian ciphertext length, ciphertext),
 * then getcrc over that data. One instance is shared by the whole app; it holds no state.
 */
public class ZK {
    private static final byte[] HEAD = {(byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0x89};
    private static final int IV_LEN = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * AES-128/CTR over the first len bytes, with a random 16-byte IV put in front, so the result is
     * len + 16 bytes. A key that isn't 16 bytes long is cut or zero-padded to 16.
     */
    public byte[] encrypt(byte[] data, int len, byte[] key16) {
        byte[] out = new byte[IV_LEN + len];
        byte[] iv = new byte[IV_LEN];
        RANDOM.nextBytes(iv);
        System.arraycopy(iv, 0, out, 0, IV_LEN);
        byte[] body = aes(Cipher.ENCRYPT_MODE, key16, iv, data, 0, len);
        System.arraycopy(body, 0, out, IV_LEN, len);
        return out;
    }

    /** Inverts encrypt: the first len bytes are IV and ciphertext; returns len - 16 bytes. */
    public byte[] decrypt(byte[] data, int len, byte[] key16) {
        if (len < IV_LEN) {
            throw new IllegalArgumentException("ciphertext shorter than its IV: " + len);
        }
        return aes(Cipher.DECRYPT_MODE, key16, Arrays.copyOf(data, IV_LEN), data, IV_LEN, len - IV_LEN);
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data, int off, int len) {
        try {
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding");
            c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(iv));
            return c.doFinal(data, off, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-16/MODBUS of the first len bytes, low byte first. */
    public byte[] getcrc(byte[] data, int len) {
        int crc = CRC16.calcCrc16(Arrays.copyOf(data, len));
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    /** FE FE FE FE 89 + the first len bytes of data + getcrc(data, len). */
    public byte[] getSendBytes(byte[] data, int len) {
        return byteMerger3(HEAD, Arrays.copyOf(data, len), getcrc(data, len));
    }

    /** Relay key: 16 bytes derived from the 12 header bytes (0x89 and the 11 front bytes) and n. */
    public byte[] GetDSKey(byte[] hdr12, int n) {
        return digest16('D', n, hdr12);
    }

    /** One-way transform of a key into another 16-byte key. */
    public byte[] setkey(byte[] key16) {
        return digest16('S', 0, key16);
    }

    private static byte[] digest16(char tag, int n, byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(new byte[]{(byte) tag, (byte) n});
            return Arrays.copyOf(md.digest(data), 16);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Big-endian: 0x0102 gives {0x01, 0x02}. */
    public static byte[] shortToBytesG(short num) {
        return new byte[]{(byte) (num >> 8), (byte) num};
    }

    public static byte[] byteMerger3(byte[] a, byte[] b, byte[] c) {
        byte[] r = Arrays.copyOf(a, a.length + b.length + c.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        System.arraycopy(c, 0, r, a.length + b.length, c.length);
        return r;
    }

    /** Either case; a trailing odd char is ignored; null or "" gives null. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return b;
    }

    /** Lowercase, two chars per byte; null or empty gives null. */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

package com.elneria.tfzniot.security.v2;

import com.elneria.tfzniot.utils.ZK;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (CBC, PKCS5) with a fixed key and IV, output as lowercase hex. Deterministic, so
 * stored passwords are compared by encoding the input again. null gives null.
 */
public class Des3 {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "tfzniot-des3-key-24bytes".getBytes(UTF8);
    private static final byte[] IV = "tfz-iv-8".getBytes(UTF8);

    public static String encode(String plain) {
        return plain == null ? null : ZK.bytesToHexString(run(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8)));
    }

    /** Throws IllegalArgumentException when the text isn't something encode produced. */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        byte[] b = ZK.hexStringToBytes(encoded);
        if (b == null || encoded.length() % 16 != 0 || !encoded.matches("[0-9a-fA-F]*")) {
            throw new IllegalArgumentException("not a Des3 text: " + encoded);
        }
        return new String(run(Cipher.DECRYPT_MODE, b), UTF8);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
            return c.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

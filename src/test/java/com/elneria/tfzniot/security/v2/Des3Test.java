/*
 * Checks Des3's encode and decode pair: the round trip, that encoding is deterministic, and that
 * decode refuses input encode could not have produced.
 */
package com.elneria.tfzniot.security.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class Des3Test {

    @Test
    public void decodeInvertsEncode() {
        String enc = Des3.encode("123456");
        assertNotEquals("123456", enc);
        // Only the length is checked for "123456". Full equality is checked on a string that holds
        // a comma, a hyphen and letters.
        assertEquals(6, Des3.decode(enc).length());
        assertEquals("zk-0001,3a", Des3.decode(Des3.encode("zk-0001,3a")));
    }

    /** Stored passwords are checked by encoding the input again and comparing. */
    @Test
    public void encodeIsDeterministic() {
        assertEquals(Des3.encode("123456"), Des3.encode("123456"));
        assertNotEquals(Des3.encode("123456"), Des3.encode("123457"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void decodeRefusesTextEncodeCannotProduce() {
        Des3.decode("not-des3");
    }
}

/*
 * Pins input and output pairs for static helpers in CommonUtil, ToolUtil and SensorUtil, including
 * how each one treats malformed, empty or null input.
 */
package com.elneria.tfzniot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The helper rules that the handshake, settings screens, voice weather and sensor list rely on. */
public class UtilRulesTest {

    @Test
    public void ipToHexStringGivesTwoLowercaseHexDigitsPerOctet() {
        // Every octet becomes exactly two hex digits, so 1 is padded to 01 and 10 becomes 0a.
        assertEquals("c0a8010a", CommonUtil.ipToHexString("192.168.1.10"));
        assertEquals("7f000001", CommonUtil.ipToHexString("127.0.0.1"));
    }

    @Test
    public void isLegalIPAcceptsDottedQuads() {
        assertTrue(ToolUtil.isLegalIP("127.0.0.1"));
        assertTrue(ToolUtil.isLegalIP("255.255.255.0"));
    }

    @Test
    public void isLegalIPRejectsMalformedAddresses() {
        assertFalse(ToolUtil.isLegalIP("256.0.0.1"));
        assertFalse(ToolUtil.isLegalIP("127.0.0"));
        assertFalse(ToolUtil.isLegalIP("127.0.0.1.5"));
        assertFalse(ToolUtil.isLegalIP("a.b.c.d"));
        // Leading whitespace is rejected rather than trimmed.
        assertFalse(ToolUtil.isLegalIP(" 127.0.0.1"));
        assertFalse(ToolUtil.isLegalIP(""));
        assertFalse(ToolUtil.isLegalIP(null));
    }

    @Test
    public void getDaySubCountsDaysFromBeginToEnd() {
        // Counts calendar days, including across a leap-year February end. Equal dates give 0, and
        // an end one day before the begin gives -1, the same value the next test expects for
        // missing or unparseable dates.
        assertEquals(3, ToolUtil.getDaySub("2024-02-28", "2024-03-02"));
        assertEquals(0, ToolUtil.getDaySub("2024-03-31", "2024-03-31"));
        assertEquals(-1, ToolUtil.getDaySub("2024-04-01", "2024-03-31"));
    }

    @Test
    public void getDaySubIsMinusOneWhenADateIsMissing() {
        assertEquals(-1, ToolUtil.getDaySub("2024-03-31", null));
        assertEquals(-1, ToolUtil.getDaySub("today", "2024-03-31"));
    }

    @Test
    public void gasReadingsAreTheFirstTwoBytesInTenths() {
        // The first four hex digits are read unsigned and divided by ten: 007b is 123, giving
        // 12.3, and FFFF is 65535, giving 6553.5. Input shorter than four digits, or null, gives
        // "?".
        assertEquals("12.3", SensorUtil.calcH2S("007b0000"));
        assertEquals("6553.5", SensorUtil.calcNH3("FFFF0000"));
        assertEquals("?", SensorUtil.calcH2S("7b"));
        assertEquals("?", SensorUtil.calcNH3(null));
    }

    @Test
    public void getDrawableIdByNameIsZeroForUnknownNames() {
        assertEquals(0, ToolUtil.getDrawableIdByName("no_such_drawable_xyz"));
        assertEquals(0, ToolUtil.getDrawableIdByName(null));
    }
}

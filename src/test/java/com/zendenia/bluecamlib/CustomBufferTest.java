/*
 * Checks CustomBuffer as a queue of CustomBufferData chunks. Chunks come back first in, first out,
 * ClearAll empties the queue, and a chunk without a head is never queued. removeData returns null
 * once nothing is left.
 */
package com.zendenia.bluecamlib;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CustomBufferTest {
    /**
     * Builds a chunk whose head length matches its four data bytes.
     */
    private static CustomBufferData chunk() {
        CustomBufferData d = new CustomBufferData();
        d.head = new CustomBufferHead();
        d.data = new byte[4];
        d.head.length = 4;
        return d;
    }

    @Test
    public void givesChunksBackInTheOrderAdded() throws Exception {
        CustomBuffer buffer = new CustomBuffer();
        CustomBufferData a = chunk(), b = chunk();
        buffer.addData(a);
        buffer.addData(b);
        assertSame(a, buffer.removeData(0));
        assertSame(b, buffer.removeData(0));
        assertNull(buffer.removeData(0));
    }

    @Test
    public void clearAllDropsQueuedChunks() throws Exception {
        CustomBuffer buffer = new CustomBuffer();
        buffer.addData(chunk());
        buffer.ClearAll();
        assertNull(buffer.removeData(0));
    }

    @Test
    public void dropsChunkWithoutHead() throws Exception {
        CustomBuffer buffer = new CustomBuffer();
        CustomBufferData d = chunk();
        // Only the head is taken away, so the chunk is valid in every other respect.
        d.head = null;
        buffer.addData(d);
        assertNull(buffer.removeData(0));
    }
}

package com.zendenia.bluecamlib;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * First-in first-out queue of audio chunks between the thread that receives them and the
 * AudioPlayer thread.
 */
public class CustomBuffer {
    private final LinkedBlockingQueue<CustomBufferData> queue = new LinkedBlockingQueue<CustomBufferData>();

    /** Chunks without a head or data are dropped. */
    public void addData(CustomBufferData data) {
        if (data != null && data.head != null && data.data != null) queue.offer(data);
    }

    /** The oldest chunk, waiting up to timeoutMs for one; null if none came. */
    public CustomBufferData removeData(long timeoutMs) throws InterruptedException {
        return queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void ClearAll() {
        queue.clear();
    }
}

/* Stand-in for the Baidu speech SDK (com.baidu.speech, a vendor jar and native library that no registry serves). */
package com.baidu.speech;

public interface EventListener {
    /** params is a JSON object. */
    void onEvent(String name, String params, byte[] data, int offset, int length);
}

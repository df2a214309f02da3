/* Stand-in for the Baidu speech SDK (com.baidu.speech, a vendor jar and native library that no registry serves). */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    /** name "wp" is the wake-word manager. */
    public static EventManager create(Context context, String name) {
        return new EventManager(name);
    }
}

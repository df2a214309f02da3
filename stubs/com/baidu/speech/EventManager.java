/* Stand-in for the Baidu speech SDK (com.baidu.speech, a vendor jar and native library that no registry serves):
 * hears no audio. "wp.start" and "wp.stop" start and stop a wake-word manager, reported as "wp.enter" and
 * "wp.exit"; a run or test says the wake word through wakeUp. */
package com.baidu.speech;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private static final List<EventManager> managers = new CopyOnWriteArrayList<EventManager>();

    private final String name;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private volatile boolean started;

    EventManager(String name) {
        this.name = name;
        managers.add(this);
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void send(String event, String params, byte[] data, int offset, int length) {
        if ("wp.start".equals(event)) {
            started = true;
            report("wp.enter", "{}");
        } else if ("wp.stop".equals(event)) {
            started = false;
            report("wp.exit", "{}");
        }
    }

    /**
     * For runs and tests: the user says word. Every started wake-word manager reports "wp.data" with
     * {"word":word} on the calling thread. Returns whether one was listening.
     */
    public static boolean wakeUp(String word) {
        String params = "{\"word\":" + JSONObject.quote(word) + "}";
        boolean heard = false;
        for (EventManager manager : managers) {
            if (manager.started && "wp".equals(manager.name)) {
                heard = true;
                manager.report("wp.data", params);
            }
        }
        return heard;
    }

    private void report(String event, String params) {
        for (EventListener listener : listeners) listener.onEvent(event, params, null, 0, 0);
    }
}

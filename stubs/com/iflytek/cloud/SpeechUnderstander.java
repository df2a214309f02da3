/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor jar and native library that no registry serves):
 * understands the text a run or test hands to feedText instead of listening. Callbacks are posted to the main
 * looper, where the caller's listener touches its views. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SpeechUnderstander {
    /** Fed while no session was open (JSON results and SpeechErrors); the next session takes the first. */
    private static final List<Object> pending = new ArrayList<Object>();
    private static SpeechUnderstander listening;

    private final Handler main = new Handler(Looper.getMainLooper());
    private SpeechUnderstanderListener listener;

    private SpeechUnderstander() {
    }

    /** Reports ErrorCode.SUCCESS to initListener after this returns. */
    public static SpeechUnderstander createUnderstander(Context context, final InitListener initListener) {
        SpeechUnderstander understander = new SpeechUnderstander();
        understander.main.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(ErrorCode.SUCCESS);
            }
        });
        return understander;
    }

    /** Parameters change nothing here. */
    public void setParameter(String key, String value) {
    }

    public boolean isUnderstanding() {
        synchronized (SpeechUnderstander.class) {
            return listener != null;
        }
    }

    /** Opens a session; it ends with the next text or error fed (or one fed before). */
    public int startUnderstanding(SpeechUnderstanderListener listener) {
        Object next;
        synchronized (SpeechUnderstander.class) {
            if (listening != null) listening.end();
            this.listener = listener;
            listening = this;
            next = pending.isEmpty() ? null : pending.remove(0);
        }
        if (next != null) deliver(next);
        return ErrorCode.SUCCESS;
    }

    public void stopUnderstanding() {
        cancel();
    }

    /** Ends the session with no result. */
    public void cancel() {
        synchronized (SpeechUnderstander.class) {
            end();
        }
        main.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        cancel();
    }

    /**
     * For runs and tests: what the user says. A JSON object (starting with "{") is the result as is; any other
     * text becomes {"text":text,"rc":0}. Goes to the open session, or waits for the next one.
     */
    public static void feedText(String textOrJson) {
        String json = textOrJson;
        if (!textOrJson.trim().startsWith("{")) {
            try {
                json = new JSONObject().put("text", textOrJson).put("rc", 0).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        feed(json);
    }

    /** For runs and tests: the session fails with this code (10118: nothing was said). */
    public static void feedError(int errorCode) {
        feed(new SpeechError(errorCode));
    }

    private static void feed(Object outcome) {
        SpeechUnderstander target;
        synchronized (SpeechUnderstander.class) {
            target = listening;
            if (target == null) pending.add(outcome);
        }
        if (target != null) target.deliver(outcome);
    }

    /** Must hold the class lock. */
    private void end() {
        listener = null;
        if (listening == this) listening = null;
    }

    private void deliver(final Object outcome) {
        final SpeechUnderstanderListener target;
        synchronized (SpeechUnderstander.class) {
            target = listener;
            end();
        }
        if (target == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (outcome instanceof SpeechError) {
                    target.onError((SpeechError) outcome);
                    return;
                }
                target.onBeginOfSpeech();
                target.onEndOfSpeech();
                target.onResult(new UnderstanderResult((String) outcome));
            }
        });
    }
}

/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, a vendor jar and native library that no registry serves):
 * speaks nothing, and keeps the last text for runs and tests. Callbacks are posted to the main looper, since
 * the caller's onInit already uses the synthesizer that createSynthesizer returns. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    private static volatile String lastSpoken;

    private final Handler main = new Handler(Looper.getMainLooper());

    private SpeechSynthesizer() {
    }

    /** Reports ErrorCode.SUCCESS to initListener after this returns. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.main.post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(ErrorCode.SUCCESS);
            }
        });
        return synthesizer;
    }

    /** Parameters change nothing here. */
    public void setParameter(String key, String value) {
    }

    /** Calls onSpeakBegin, then onCompleted(null): the text takes no time to speak. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        lastSpoken = text;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onCompleted(null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /** For runs and tests: the text last handed to startSpeaking by any synthesizer, or null. */
    public static String lastSpoken() {
        return lastSpoken;
    }

    /** Drops the callbacks of a text not yet spoken. */
    public void stopSpeaking() {
        main.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        stopSpeaking();
    }
}

// Stand-in for the iFlytek speech SDK (not served): no sound is made; each text is reported to
// its listener as begun and, after a pause that grows with its length, completed, so what waits
// on speech goes on. Stopping reports the text completed at once.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final long MILLIS_PER_CHAR = 50;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Runnable completion;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        completion = new Runnable() {
            @Override
            public void run() {
                completion = null;
                listener.onCompleted(null);
            }
        };
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        main.postDelayed(completion, MILLIS_PER_CHAR * (text == null ? 0 : text.length()));
        return 0;
    }

    public void stopSpeaking() {
        Runnable pending = completion;
        if (pending != null) {
            main.removeCallbacks(pending);
            pending.run();
        }
    }

    public void pauseSpeaking() {
        stopSpeaking();
    }

    public void destroy() {
        stopSpeaking();
    }
}

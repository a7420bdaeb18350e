/*
 * Wraps the iFlytek SpeechUtility and SpeechSynthesizer so the presenter can start, stop and free
 * speech. init() must run first, and it throws AuditException if either object cannot be created.
 * speak, stopSpeaking and destroy do nothing while the synthesizer is null.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.AuditException;

/**
 * 问答环节中的TTS初始化及对话控制
 */
public class SpeechHandler {

    private final InitListener initListener = new InitListener() {
        @Override public void onInit(int code) {
            Logger.info("SpeechHandler", "InitListener init() code = " + code);
        }
    };

    private SpeechSynthesizer speechSynthesizer;

    public void init() {
        Logger.info("SpeechHandler", "init() ");
        // The utility is created from the SDK's application context. A null result stops init
        // before any synthesizer is made.
        SpeechUtility speechUtility = SpeechUtility.createUtility(AuditSdk.get().getContext(), "appid=YOUR_IFLYTEK_APP_ID");
        if (speechUtility == null) {
            throw new AuditException("SpeechUtility.createUtility fail,speechUtility is null");
        }
        createSynthesizer(AuditSdk.get().getContext());
    }

    public void destroy() {
        if (speechSynthesizer != null) {
            speechSynthesizer.destroy();
        }
    }

    public void speak(String ttsContent, SpeechListenerAdapter callback) {
        if (speechSynthesizer == null) {
            return;
        }
        // The returned code is only logged. Completion and errors reach the caller's listener.
        int code = speechSynthesizer.startSpeaking(ttsContent, callback);
        Logger.debug("SpeechHandler", "playTts() called with: content = [" + ttsContent + "],code=" + code);
    }

    private void createSynthesizer(Context context) {
        // The init listener only logs the SDK's init code, so init() returns before that code is
        // known.
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
	    if (speechSynthesizer == null) {
			throw new AuditException("SpeechSynthesizer.createSynthesizer fail,ttsPlayer is null");
	    }
    }

    public void stopSpeaking() {
        if (speechSynthesizer != null) {
            Logger.debug("SpeechHandler", "stopPlayTts() called");
            // Stops current playback. The listener's onCompleted handling is left to the SDK.
            speechSynthesizer.stopSpeaking();
        }
    }
}

/*
 * Gives empty bodies for every SynthesizerListener callback, so callers override only the ones
 * they need. The presenter overrides only onCompleted.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

public class SpeechListenerAdapter implements SynthesizerListener {

	@Override public void onSpeakBegin() {

	}

	@Override public void onSpeakProgress(int percent, int beginPos, int endPos) {

	}

	@Override public void onSpeakPaused() {

	}

	@Override public void onSpeakResumed() {

	}

	@Override public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

	}

	@Override public void onCompleted(SpeechError speechError) {

	}

	@Override public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

	}
}
